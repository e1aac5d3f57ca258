package so.swing.tabletree;

/**
 * Abstract class - data for table tree component.<BR>
 * Any tree data which use for TableTreeModel should implement
 * this class.<BR>
 * 
 * @see TableTreeModel
 */
public abstract class TableTreeDataAbstract
{
    /**
     * Subclasses must set this root before DefaultTableTreeModel is built, because the model reads
     * it in its constructor.
     */
    protected Node root = null;
    /**
     * Returns the node Root of tree table.<BR>
     * This root exists in the tree even there are no nodes added.
     * Root is none visible in the tree.
     * @return the root Node for the tree.
     */
    public Node getRoot()
    {
        return root;
    }

    /**
     * Add main node to tree.<BR>
     * @param value the values for each column in tree
     * @return the added main node to tree.
     */
    public abstract Node addMainNode(Object value);

    /**
     * Add child node to parent node.<BR>
     * @param parent the parent node to which we wand to add child
     * @param value the values for each column in tree
     * @return the added node
     */
    public abstract Node addChildNode(Node parent, Object value);
}
