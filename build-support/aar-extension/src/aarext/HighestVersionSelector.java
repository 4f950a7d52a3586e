package aarext;

import org.eclipse.aether.RepositoryException;
import org.eclipse.aether.collection.DependencyGraphTransformationContext;
import org.eclipse.aether.graph.DependencyNode;
import org.eclipse.aether.util.graph.transformer.ConflictResolver;
import org.eclipse.aether.util.graph.transformer.NearestVersionSelector;

/**
 * In a project's own dependency graph the highest version wins and version ranges (AndroidX pins its
 * families with hard ranges such as [2.6.1]) are not enforced; plugin graphs keep Maven's nearest-wins rule.
 */
public class HighestVersionSelector extends ConflictResolver.VersionSelector {
    private final NearestVersionSelector nearest = new NearestVersionSelector();
    private final boolean projectGraph;

    public HighestVersionSelector() {
        this(false);
    }

    private HighestVersionSelector(boolean projectGraph) {
        this.projectGraph = projectGraph;
    }

    @Override
    public ConflictResolver.VersionSelector getInstance(DependencyNode root, DependencyGraphTransformationContext context)
            throws RepositoryException {
        // A project's graph has a root artifact without a dependency; a plugin's graph is rooted at the plugin.
        return root.getDependency() == null ? new HighestVersionSelector(true) : nearest.getInstance(root, context);
    }

    @Override
    public void selectVersion(ConflictResolver.ConflictContext context) throws RepositoryException {
        if (!projectGraph) {
            nearest.selectVersion(context);
            return;
        }
        ConflictResolver.ConflictItem winner = null;
        for (ConflictResolver.ConflictItem item : context.getItems()) {
            if (winner == null) {
                winner = item;
                continue;
            }
            int order = item.getNode().getVersion().compareTo(winner.getNode().getVersion());
            if (order > 0 || (order == 0 && item.getDepth() < winner.getDepth())) {
                winner = item;
            }
        }
        context.setWinner(winner);
    }
}
