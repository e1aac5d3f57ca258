package so.swing.tabletree;

import javax.swing.tree.TreeModel;

/**
 * TableTreeModel interface. <br>
 * All Tree models should extend the interface TableTreeModel.
 *
 */
public interface TableTreeModel extends TreeModel
{
    /**
     * Returns the number of columns in the tree.
     * @return the number of the columns in the tree.
     */
    public int getColumnCount();

    /**
     * Returns the name for the column.
     * @param columnIndex - the index of the column in tree
     * @return the name for the column
     */
    public String getColumnName(int columnIndex);        
    
    /**
     * Returns the most specific superclass for all the cell values.
     * @param columnIndex
     * @return the most specific superclass for all the cell values.
     */
    public Class getColumnClass(int columnIndex);

    /**
     * Returns true if the cell value can be modified.
     * @param node a node in the tree
     * @param iColumnIndex a column index in the tree
     * @return true if the cell value can be modified.
     */
    public boolean isCellEditable(Node node, int iColumnIndex);

    /**
     * Returns the value of the cell at column and node.
     * @param node the node in the tree.
     * @param columnIndex the column index in the tree.
     * @return the value of the cell.
     */
    public Object getValueAt(Node node, int columnIndex);

    /**
     * Sets the value for the node in column.
     * @param aValue the value of the cell.
     * @param node the node in the tree.
     * @param columnIndex the column index in the tree.
     */
    public void setValueAt(Object aValue, Node node, int columnIndex);
}
