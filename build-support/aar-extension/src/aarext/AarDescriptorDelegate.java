/*
 * Lets the default reader fill the descriptor result first, then rewrites the artifact when
 * needed. A plain jar request (no classifier) for a module whose POM packaging is aar is swapped
 * for an artifact with extension aar. The coordinates, properties and file stay the same.
 */
package aarext;

import org.apache.maven.model.Model;
import org.apache.maven.repository.internal.ArtifactDescriptorReaderDelegate;
import org.eclipse.aether.RepositorySystemSession;
import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.resolution.ArtifactDescriptorResult;

/** A dependency asked for as a jar whose POM says {@code <packaging>aar</packaging>} is fetched as the AAR. */
public class AarDescriptorDelegate extends ArtifactDescriptorReaderDelegate {
    @Override
    public void populateResult(RepositorySystemSession session, ArtifactDescriptorResult result, Model model) {
        super.populateResult(session, result, model);
        Artifact artifact = result.getArtifact();
        // Only the exact case "aar" packaging plus "jar" extension plus empty classifier is
        // rewritten; classified jars are left as requested.
        if ("aar".equals(model.getPackaging()) && "jar".equals(artifact.getExtension())
                && artifact.getClassifier().isEmpty()) {
            result.setArtifact(new org.eclipse.aether.artifact.DefaultArtifact(artifact.getGroupId(),
                    artifact.getArtifactId(), "", "aar", artifact.getVersion(), artifact.getProperties(),
                    artifact.getFile()));
        }
    }
}
