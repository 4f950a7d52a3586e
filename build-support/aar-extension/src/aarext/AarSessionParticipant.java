package aarext;

import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.maven.AbstractMavenLifecycleParticipant;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.repository.internal.ArtifactDescriptorReaderDelegate;
import org.eclipse.aether.DefaultRepositorySystemSession;
import org.eclipse.aether.artifact.DefaultArtifactType;
import org.eclipse.aether.artifact.ArtifactType;
import org.eclipse.aether.artifact.ArtifactTypeRegistry;
import org.eclipse.aether.util.graph.transformer.ChainedDependencyGraphTransformer;
import org.eclipse.aether.util.graph.transformer.ConflictResolver;
import org.eclipse.aether.util.graph.transformer.JavaDependencyContextRefiner;
import org.eclipse.aether.util.graph.transformer.JavaScopeDeriver;
import org.eclipse.aether.util.graph.transformer.JavaScopeSelector;
import org.eclipse.aether.util.graph.transformer.SimpleOptionalitySelector;

/**
 * Core extension entry (loaded through -Dmaven.ext.class.path): before any project is read, makes the
 * resolver read modules packaged as AAR as AARs and settle version conflicts of the project's own graph
 * on the highest version, as Gradle does for AndroidX.
 */
@Named("aar-session")
@Singleton
public class AarSessionParticipant extends AbstractMavenLifecycleParticipant {
    @Override
    public void afterSessionStart(MavenSession session) {
        DefaultRepositorySystemSession repo = (DefaultRepositorySystemSession) session.getRepositorySession();
        // an AAR named with <type>aar</type> goes on the class paths like a jar
        ArtifactTypeRegistry types = repo.getArtifactTypeRegistry();
        ArtifactType aar = new DefaultArtifactType("aar", "aar", "", "java", true, false);
        repo.setArtifactTypeRegistry(id -> "aar".equals(id) ? aar : types.get(id));
        repo.setConfigProperty(ArtifactDescriptorReaderDelegate.class.getName(), new AarDescriptorDelegate());
        repo.setDependencyGraphTransformer(new ChainedDependencyGraphTransformer(
                new ConflictResolver(new HighestVersionSelector(), new JavaScopeSelector(),
                        new SimpleOptionalitySelector(), new JavaScopeDeriver()),
                new JavaDependencyContextRefiner()));
    }
}
