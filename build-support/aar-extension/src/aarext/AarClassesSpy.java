/*
 * Runs on every MojoStarted event for a project with resolved artifacts. For each artifact whose
 * file still ends in .aar, classesOf extracts the archive into a folder named
 * group-artifact-version and swaps the artifact's file for the merged jar. After the swap the file
 * no longer ends in .aar, so later events leave that artifact alone. Up-to-date extractions are
 * reused by timestamp.
 */
package aarext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.eventspy.AbstractEventSpy;
import org.apache.maven.execution.ExecutionEvent;
import org.apache.maven.project.MavenProject;

/**
 * Before each mojo runs, every resolved AAR of the project is unpacked under target/aar/ and the artifact's
 * file becomes its classes.jar (with the AAR's libs/*.jar folded in), so that compilers and tests see classes.
 */
@Named("aar-classes")
@Singleton
public class AarClassesSpy extends AbstractEventSpy {
    @Override
    public void onEvent(Object event) throws Exception {
        if (!(event instanceof ExecutionEvent)) {
            return;
        }
        ExecutionEvent execution = (ExecutionEvent) event;
        // Only mojo starts that belong to a project are handled; every other event returns at
        // once.
        if (execution.getType() != ExecutionEvent.Type.MojoStarted || execution.getProject() == null) {
            return;
        }
        MavenProject project = execution.getProject();
        if (project.getArtifacts() == null) {
            return;
        }
        File root = new File(project.getBuild().getDirectory(), "aar");
        for (Artifact artifact : project.getArtifacts()) {
            File file = artifact.getFile();
            if (file != null && file.getName().endsWith(".aar")) {
                String name = artifact.getGroupId() + "-" + artifact.getArtifactId() + "-" + artifact.getVersion();
                artifact.setFile(classesOf(file, new File(root, name)));
            }
        }
    }

    private static File classesOf(File aar, File dir) throws IOException {
        File jar = new File(dir, "all-classes.jar");
        // A jar at least as new as the AAR is reused without extracting again, so the res/ and
        // R.txt already in dir are kept as well.
        if (jar.isFile() && jar.lastModified() >= aar.lastModified()) {
            return jar;
        }
        dir.mkdirs();
        try (ZipFile zip = new ZipFile(aar)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                // Entries whose normalized path leaves dir, such as "../x", are skipped.
                if (!out.toPath().normalize().startsWith(dir.toPath().normalize())) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // The jar is built under a temporary name and moved into place, so an interrupted run
        // cannot leave a partial jar that passes the timestamp check.
        File tmp = new File(dir, "all-classes.jar.tmp");
        Set<String> seen = new HashSet<>();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmp))) {
            // classes.jar is copied first, so its entries win over libs/ jars on a name clash; the
            // libs jars follow in listFiles order.
            copyInto(new File(dir, "classes.jar"), out, seen);
            File[] libs = new File(dir, "libs").listFiles((d, n) -> n.endsWith(".jar"));
            if (libs != null) {
                for (File lib : libs) {
                    copyInto(lib, out, seen);
                }
            }
        }
        Files.move(tmp.toPath(), jar.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return jar;
    }

    /**
     * A missing jar adds nothing. seen is shared across all jars of one AAR, so any repeated name
     * is skipped, directories and manifests included. Each new ZipEntry carries only the name, so
     * contents are compressed again with the stream's defaults.
     */
    private static void copyInto(File jar, ZipOutputStream out, Set<String> seen) throws IOException {
        if (!jar.isFile()) {
            return;
        }
        try (ZipFile zip = new ZipFile(jar)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!seen.add(entry.getName())) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(entry.getName()));
                try (InputStream in = zip.getInputStream(entry)) {
                    in.transferTo(out);
                }
                out.closeEntry();
            }
        }
    }
}
