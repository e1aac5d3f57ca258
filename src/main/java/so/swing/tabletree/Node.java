package so.swing.tabletree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The Node class in the tree table component. <BR>
 * The class extends DefaultMutableTreeNode class with
 * added columns ability for each node.
 *
 */
public class Node extends DefaultMutableTreeNode
{
    
    public static final int FIRST_COLUMN = 0;
    
    private Object[] values;       
    
    /**
     * Sets the values of the node for each column.
     * The first element in the Object[] will be used as the user object of the node in the tree.
     * 
     * @param values the values for the node in each column
     */
    public void setValues(Object[] values)
    {
        // The array is kept as given, so later changes by the caller show up in this node.
        this.values = values;        
        // An empty array sets no user object, so the tree label stays as it was.
        if(values.length > 0)
        {
            setUserObject(values[FIRST_COLUMN]);
        }
    }
    
    /**
     * Returns Object[] where each element is instance of the column and value in it.
     * @return Object[] where each element is instance of the column and value in it.
     */
    public Object[] getValues()
    {
        return values;
    }
    
    /**
     * Returns the value in the column for the node.
     * @param iIndex the column index in tree
     * @return the value in the column for the node.
     */
    public Object getValueAt(int iIndex)
    {
        Object value = null;
        try
        {
            // A missing index or a null values array reads as null instead of throwing.
            value = values[iIndex];
        }
        catch(ArrayIndexOutOfBoundsException ex)
        {
            value = null;
        }
        catch (NullPointerException ex)
        {
            value = null;
        }
        
        return value;
    }
    
    /**
     * Sets the value in the column for the node.
     * @param iIndex the column index in tree
     * @param value the Object to set in the cell
     */
    public void setValueAt(int iIndex, Object value)
    {
        // Unlike getValueAt, this throws if values is null or the index is out of range.
        values[iIndex] = value;
        
        if(iIndex == FIRST_COLUMN)
        {
            // Column 0 is also the user object, so the tree label follows the edit.
            setUserObject(value);
        }
    }
    
    /**
     * Returns the Class used in the column for the node.
     * @param iIndex the column index in the tree.
     * @return the Class instance used in the column for the node.
     */
    public Class getValueClass(int iIndex)
    {
        // Column 0 always reports TableTreeModel.class, matching the class set in the model
        // constructor.
        if(iIndex == FIRST_COLUMN)
        {
            return TableTreeModel.class;
        }
        
        Class valueClass = null;
        try
        {
            // A null cell value also gives null, through the caught NullPointerException.
            valueClass = values[iIndex].getClass();
        }
        catch(ArrayIndexOutOfBoundsException ex)
        {
            valueClass = null;
        }
        catch (NullPointerException ex)
        {
            valueClass = null;
        }
        return valueClass;
    }        
}
