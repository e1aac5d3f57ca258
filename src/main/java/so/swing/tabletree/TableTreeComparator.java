package so.swing.tabletree;

/**
 * Main comparator - each comparator implements this class.<BR>
 *
 */
public abstract class TableTreeComparator
{
    /**
     * Column index used by subclasses when comparing nodes.
     */
    protected int iColumnToSort;
    
    protected boolean ascending;
    
    /**
     * Sets the column in the tree to sort
     * @param iColumn the index of colum to sort
     */
    public void setColumnToSort(int iColumn)
    {
        iColumnToSort = iColumn;
    }
    
    public void setAscending(boolean ascending)
    {
        this.ascending = ascending;
    }
    
    
}
