package so.swing.tabletree;

/**
 * TableTreeData class to use it with DefaultTableTreeModel <BR>
 * This class extends from the main abstract {@link TableTreeDataAbstract}.<BR>
 * The data provid to add nodes table tree Object[] array.<BR>
 *
 */
public class TableTreeData extends TableTreeDataAbstract
{   
        
    /**
     * The TableTreeData main class used as data to add nodes to
     * tree table model.
     */
    public TableTreeData()
    {
        // The cast picks the Object[] constructor; the root is then made with no values.
        this((Object[])null);
    }
    
    /**
     * The TableTreeData main class used as data to add nodes to
     * tree table model.<BR>
     * The root object in there has values for each column - Object[].
     * @param rootValues the values of root in the tree
     */
    public TableTreeData(Object[] rootValues)
    {
        root = new Node();
        if(rootValues != null)
        {
            // Without root values the root has no values array, and reading a cell from it returns
            // null.
            root.setValues(rootValues);
        }
    }
    
    /**
     * Add main node to tree.<BR>
     * @param value the values of node each object in the Object[] is for each
     *                  column of the tree.
     * @return the added node
     */
    public Node addMainNode(Object value)
    {
        // The value must be an Object[]; any other type throws ClassCastException before a node is
        // made.
        Object[] values = (Object[])value;
        
        Node child = new Node();
        child.setValues(values);
        
        // A new main node always goes last under the root.
        root.add(child);
        
        return child;        
    }
    
    /**
     * Add child node to parent node.<BR>
     * @param parent the parent node in which to add child
     * @param value the values of child node - each object in the Object[] is for each
     *                  column of the tree.
     * @return the added node
     */
    public Node addChildNode(Node parent, Object value)
    {
        Object[] values = (Object[])value;
        
        Node child = new Node();
        child.setValues(values);
        
        // The child always goes last among its parent's children.
        parent.add(child);
        
        return child;        
    }
}
