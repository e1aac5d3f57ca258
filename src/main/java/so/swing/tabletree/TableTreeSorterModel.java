package so.swing.tabletree;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * TableTreeSorterModel
 */

public class TableTreeSorterModel extends so.swing.tabletree.DefaultTableTreeModel
{
    /**
	 * columns excluded from sorting
	 */

	protected transient Vector exclude = new Vector(4,4);
    protected transient Map comparators = new HashMap();
    
 
	/**
	 * last sorted column
	 */

	protected transient int iLastSortColumn;
    /**
	 * column used to sort
	 */

	protected transient int iColumnToSort;
    /**
	 * true if sort is ascending
	 */

	protected transient boolean ascending = false;

	public TableTreeSorterModel(TableTreeDataAbstract data, String[] columnNames, Class[] columnClasses,  boolean[] isColumnEditable)
	{
		super( data,  columnNames,  columnClasses, isColumnEditable);
        this.iLastSortColumn = -1;
        initComparators();
	}
    public void addComparator(Class clazz, Comparator comparator)
    {
        comparators.put(clazz.getName(),comparator);
    }
    public boolean isAscending()
    {
        return ascending;
    }

    /**
     * sort data on selected column - reverse order if already sorted on this
     * column
     * 
     * @param iColumn
     */
    public synchronized boolean sortByColumn(int iColumn, boolean ascending)
    {
        // not use the exclude column for sort
        if (!exclude.contains( new Integer(iColumn)) && iColumn != -1)
        {
            // if it's already sorted on this column - sort in reverse order
            if (iLastSortColumn == iColumn)
            {
                // Clicking the column that is already sorted flips the current direction and
                // ignores the requested one, so a repeat click toggles between ascending and
                // descending.
                ascending = !this.ascending;
            }
            this.ascending = ascending;
            iColumnToSort = iColumn;

            // iColumnToSort and this.ascending must be set before sorting, because getComparator
            // reads both fields when it configures the comparator.
            sort(); // do the sort

            // save index of last sort column
            iLastSortColumn = iColumn;

            // A structure change is fired from the root because sort(Node) detaches and re-adds
            // every child at every level, so listeners must rebuild the whole tree.
            super.fireTreeStructureChanged(this, getPathToRoot( (TreeNode)getRoot()), null, null);
            
            return true;
        }
        return false;
    }

	/**
	 * Sorts again with the last column and direction, for use after the data changed; if no column
	 * was ever sorted, iColumnToSort is still 0 and column 0 is used.
	 */
	public synchronized void reSort()
	{
        sort(); // do the sort
		super.fireTreeStructureChanged(this, getPathToRoot( (TreeNode)getRoot()), null, null);
	}
	
    /**
     * Duplicates are not checked, so adding the same column twice needs two removeExclude calls
     * before it can be sorted again.
     */
    public synchronized void addExclude(int iColumn)
    {
        exclude.addElement( new Integer(iColumn));
    }
    
    public synchronized void removeExclude(int iColumn)
    {
        exclude.removeElement( new Integer(iColumn));
    }
    
	public MouseAdapter addMouseListenerToHeaderInTable (final KTableTree tableTree)
	{
		tableTree.setColumnSelectionAllowed (false);
		MouseAdapter mouseAdapter = new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{

				int iViewColumn = tableTree.columnAtPoint(e.getPoint());
				// get index column to sort - need to convert index in case of column moving
				int iColumn = tableTree.convertColumnIndexToModel(iViewColumn);

                // columnAtPoint returns -1 when the click is outside every column, and that value
                // is not sorted on.
                if((e.getClickCount() == 1) && (iColumn != -1))
                {
                    // Locking the model keeps the selection capture and the sort together, so no
                    // other synchronized sort can reorder nodes between them.
                    synchronized (TableTreeSorterModel.this)
                    {
                        // default - ascending order
                        // shift pressed - use the reverse order
                        int iShiftPressed = e.getModifiers() & InputEvent.SHIFT_MASK;
                        // Without Shift the request is ascending and with Shift it is descending,
                        // but sortByColumn still flips it when the column is already sorted.
                        boolean ascending = iShiftPressed == 0;
                        JTree tree = tableTree.getTree();
                        TreePath treepath = tree.getSelectionPath();
                        boolean done = sortByColumn(iColumn, ascending);
                        if(done && treepath != null)
                        {
                            final TreePath fTreepath = treepath;
                            // The selection is restored later on the event thread, after the tree
                            // has processed the structure-changed event that cleared it.
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                public void run()
                                {
                                    tableTree.setSelected(fTreepath);
                                }
                            });
                        }
                    }
                }
			}
		};
		JTableHeader tableHeader = tableTree.getTableHeader();
		tableHeader.addMouseListener (mouseAdapter);
		return (mouseAdapter);
	}

    protected synchronized void sort()
    {
        Node root = (Node)getRoot();
        
        sort(root);
    }

    /**
     * recursively sort the children of the node
     * @param node
     */

    protected synchronized void sort(Node node)
    {
        Object[] children = getChildren(node);
        Object[] sortedChildren = sort(children);
        
        // The sorted array is taken before the children are removed, so the children are re-added
        // in the new order without losing any node.
        node.removeAllChildren();
        for(int i=0; i<children.length; i++)
        {
            Node sortNode = (Node)sortedChildren[i];
            node.add(sortNode);
            // Leaves and nodes without children are not descended into; every deeper level is
            // sorted with the same column and comparator.
            if(!sortNode.isLeaf() && sortNode.getChildCount() > 0)
                sort(sortNode);
        }
        
    }
    /**
     * @param children
     */

    protected synchronized Object[] sort(Object[] children)
    {
        // The sort works on a copy so the children array keeps the old order, and Arrays.sort is
        // stable, so equal values keep their relative order.
        Object[] aChildren = new Object[children.length];
        System.arraycopy(children, 0, aChildren, 0, children.length);
        
        Arrays.sort(aChildren,getComparator(getColumnClass(iColumnToSort)));
        return aChildren;
    }
    /**
     * @param node
     */

    protected Object[] getChildren(Node node)
    {
        Object[] result = new Object[node.getChildCount()];
        for(int i=0; i<node.getChildCount(); i++)
            result[i] = node.getChildAt(i);
        return result;
    }

    /**
     * @param clazz
     */
    
    private Comparator getComparator(Class clazz)
    {
        // Lookup is by the class name of the column class and then of each of its superclasses,
        // so a subclass such as Integer finds the entry under Number.
        Comparator comparator = null;
        for(Class c = clazz; comparator == null && c != null; c = c.getSuperclass())
            comparator = (Comparator)comparators.get(c.getName());
        // Any comparator registered through addComparator must extend TableTreeComparator, or the
        // casts below throw ClassCastException.
        if(comparator == null)
            comparator = new DefaultComparator();
        ((TableTreeComparator)comparator).setAscending(ascending);
        ((TableTreeComparator)comparator).setColumnToSort(iColumnToSort);
        
        return comparator;
    }
    /**
     * fill Map with comparator for differents Java class
     */
    protected void initComparators()
    {
        comparators.put(Number.class.getName(), new NumberComparator());
        comparators.put(Date.class.getName(), new DateComparator());
        comparators.put(String.class.getName(), new StringComparator());
        comparators.put(Boolean.class.getName(), new BooleanComparator());
        // Columns whose class is TableTreeModel are compared as strings, so their values must be
        // String or null.
        comparators.put(TableTreeModel.class.getName(), new StringComparator());
    }

    /**
     * Values are compared by their toString text, so for example 10 sorts before 9; null sorts
     * first in ascending order.
     */
    public static class DefaultComparator extends TableTreeComparator implements Comparator
    {

        public int compare(Object o1, Object o2)
        {
            Node node1 = (Node)o1;
            Node node2 = (Node)o2;
            Object obj1 = node1.getValueAt(iColumnToSort);
            String s1 = null;
            if(obj1 != null)
                s1 = obj1.toString();
            Object obj2 = node2.getValueAt(iColumnToSort);
            String s2 = null;
            if(obj2 != null)
                s2 = obj2.toString();
            
            int iResult = 0;

            // shortcut case - s1 and s2 are null or the same object
            if(s1 == s2)
                iResult = 0;
            else if(s1 == null)
                iResult = -1;
            else if(s2 == null)
                iResult = 1;
            else
                iResult = s1.compareTo(s2);

            // if s1 is equal to s2 -> iResult = 0 the order is not important else we must test ascending
            if(iResult != 0)
                return ascending ? iResult : -iResult;
            else
                return 0;
        }
        
    }

    public static class NumberComparator extends TableTreeComparator implements Comparator
    {

        public int compare(Object o1, Object o2)
        {
            Node node1 = (Node)o1;
            Node node2 = (Node)o2;
            // The cast throws ClassCastException if a value in this column is not a Number.
            Number n1 = (Number)node1.getValueAt(iColumnToSort);
            Number n2 = (Number)node2.getValueAt(iColumnToSort);
            
            int iResult = 0;

            // shortcut case n1 and n2 are null or the same object
            if(n1 == n2)
                iResult = 0;
            else if(n1 == null)
                iResult = -1;
            else if(n2 == null)
                iResult = 1;
            else
            {
                // Comparing as double puts NaN equal to every value, and long values above 2^53
                // can compare equal.
                double d1 = n1.doubleValue();
                double d2 = n2.doubleValue();
                if(d1 < d2)
                    iResult = -1;
                else if(d1 > d2)
                    iResult = 1;
            }
            // if n1 is equal to n2 -> iResult = 0 - the order is not important - else we must test ascending
            if(iResult != 0)
                return ascending ? iResult : -iResult;
            else
                return 0;
        }
    }

    public static class DateComparator  extends TableTreeComparator implements Comparator
    {

        public int compare(Object o1, Object o2)
        {
            Node node1 = (Node)o1;
            Node node2 = (Node)o2;
            Date d1 = (Date)node1.getValueAt(iColumnToSort);
            Date d2 = (Date)node2.getValueAt(iColumnToSort);
            
            int iResult = 0;

            // shortcut case d1 and d2 are null or the same object
            if(d1 == d2)
                iResult = 0;
            else if(d1 == null)
                iResult = -1;
            else if(d2 == null)
                iResult = 1;
            else
            {
                if(d1.before(d2))
                    iResult = -1;
                else if(d1.after(d2))
                    iResult = 1;
            }
            // if d1 is equal to d2 -> iResult = 0 - the order is not important - else we must test ascending
            if(iResult != 0)
                return ascending ? iResult : -iResult;
            else
                return 0;
        }
    }

    public static class StringComparator extends TableTreeComparator implements Comparator
    {

        public int compare(Object o1, Object o2)
        {
            Node node1 = (Node)o1;
            Node node2 = (Node)o2;
            String s1 = (String)node1.getValueAt(iColumnToSort);
            String s2 = (String)node2.getValueAt(iColumnToSort);
            int iResult = 0;

            // shortcut case - s1 and s2 are null or the same object
            if(s1 == s2)
                iResult = 0;
            else if(s1 == null)
                iResult = -1;
            else if(s2 == null)
                iResult = 1;
            else
                iResult = s1.compareTo(s2);

            // if s1 is equal to s2 -> iResult = 0 the order is not important else we must test ascending
            if(iResult != 0)
                return ascending ? iResult : -iResult;
            else
                return 0;
        }

    } 

    public static class BooleanComparator extends TableTreeComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            Node node1 = (Node)o1;
            Node node2 = (Node)o2;
            Boolean b1 = (Boolean)node1.getValueAt(iColumnToSort);
            Boolean b2 = (Boolean)node2.getValueAt(iColumnToSort);
            
            // true sorts before false, and null before both as in the other comparators
            int iResult = 1;

            // shortcut case - b1 and b2 are both null or the same
            if(b1 == null ? b2 == null : b1.equals(b2))
                iResult = 0;
            else if(b1 == null || (b2 != null && b1.booleanValue()))
                iResult = -1;

            // if b1 is equal to b2 -> iResult = 0 - the order is not important - else we must test ascending
            if(iResult != 0)
                return ascending ? iResult : -iResult;
            else
                return 0;
        }

    } 
}
