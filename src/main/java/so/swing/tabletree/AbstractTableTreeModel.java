package so.swing.tabletree;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * AbstractTableTreeModel class. <BR>
 * The base of the table tree models: the tree part is the one of {@link DefaultTreeModel}, the
 * columns are left to the subclasses.
 *
 */
public abstract class AbstractTableTreeModel extends DefaultTreeModel implements TableTreeModel
{
    /**
     * Creates a model with the given root.
     * @param root the root of the tree
     */
    public AbstractTableTreeModel(TreeNode root)
    {
        // DefaultTreeModel takes a null root as an empty tree; the subclasses add the column
        // values.
        super(root);
    }
}
