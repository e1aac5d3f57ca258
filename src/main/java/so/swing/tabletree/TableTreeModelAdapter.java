/*
 * Presents a JTree's visible rows as the rows of a Swing table model. For each cell it turns the
 * row index into the node the tree shows there, then asks the table tree model for that node's
 * value or editability, or passes an edit to it. Expanding or collapsing refreshes the table at
 * once, while model changes refresh it on a later event-dispatch turn. When the tree has no path
 * for a row, its layout is rebuilt through reflection and the lookup is tried once more.
 */
package so.swing.tabletree;

import java.lang.reflect.Field;
import java.lang.reflect.InaccessibleObjectException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.plaf.TreeUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * TableTreeModelAdapter class
 */
public class TableTreeModelAdapter extends AbstractTableModel
{
    private TableTreeModel tableTreeModel;
    
    private JTree tree;
    
    public TableTreeModelAdapter(TableTreeModel tableTreeModel, JTree tree)
    {
        this.tableTreeModel = tableTreeModel;
        this.tree = tree;
        
        // Expansion changes the row count and the row-to-node mapping, so the whole table is
        // reported changed rather than single rows.
        tree.addTreeExpansionListener(new TreeExpansionListener()
            {
                public void treeExpanded(TreeExpansionEvent event)
                {
                    fireTableDataChanged();
                }
                
                public void treeCollapsed(TreeExpansionEvent event)
                {
                    fireTableDataChanged();
                }
            });
        // Every kind of model change is handled alike: the table is told its whole content
        // changed, after a delay.
        tableTreeModel.addTreeModelListener(new TreeModelListener()
            {
                public void treeNodesChanged(TreeModelEvent e)
                {
                    delayedFireTableDataChanged();
                }
                
                public void treeNodesInserted(TreeModelEvent e)
                {
                    delayedFireTableDataChanged();
                }
                
                public void treeNodesRemoved(TreeModelEvent e)
                {
                    delayedFireTableDataChanged();
                }
                
                public void treeStructureChanged(TreeModelEvent e)
                {
                    delayedFireTableDataChanged();
                }
            });
    }
    
    // Wrappers, delegating to the TableTreeModel.
    
    public int getColumnCount()
    {
        return tableTreeModel.getColumnCount();
    }
    
    public String getColumnName(int column)
    {
        return tableTreeModel.getColumnName(column);
    }
    
    public Class getColumnClass(int column)
    {
        return tableTreeModel.getColumnClass(column);
    }
    
    /**
     * Rows are the tree's visible rows, so children of collapsed nodes are not counted.
     */
    public int getRowCount()
    {
        return tree.getRowCount();
    }
    
    public Node nodeForRow(int row)
    {
        if(row < 0)
        {
            return null;
        }
        
        // When there is no path, the tree's cached layout is rebuilt once and the lookup is
        // retried.
        TreePath treePath = tree.getPathForRow(row);
        if(treePath == null)
        {
            rebuildLayout();
            treePath = tree.getPathForRow(row);
        }                

        // A row still missing after the rebuild, as after a removal the table has not heard of
        // yet, has no node.
        return treePath == null ? null : (Node) treePath.getLastPathComponent();        
    }
    
    public Object getValueAt(int row, int column)
    {
        Node node = nodeForRow(row);
        return node == null ? null : tableTreeModel.getValueAt(node, column);
    }
    
    public boolean isCellEditable(int row, int column)
    {
        Node node = nodeForRow(row);
        return node != null && tableTreeModel.isCellEditable(node, column);
    }
    
    public void setValueAt(Object value, int row, int column)
    {
        Node node = nodeForRow(row);
        // An edit of a row whose node was removed meanwhile is dropped.
        if(node != null)
        {
        	tableTreeModel.setValueAt(value, node, column);
        }
    }
    
    /**
     * invokeLater queues the refresh behind the event being handled, so the table re-reads its
     * rows only after the current listeners, the tree's included, have run. A call made off the
     * event thread also moves the refresh onto that thread.
     */
    protected void delayedFireTableDataChanged()
    {
        SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    fireTableDataChanged();
                }
            });
    }
    
    /**
     * Method to rebuild JTree layout
     */
    protected void rebuildLayout()
    {
        TreeUI ui = tree.getUI();
        try
        {
            
            // treeState is a private field of BasicTreeUI. setAccessible can be refused by the
            // module system, and a UI that is not a BasicTreeUI makes get throw
            // IllegalArgumentException. All of these are caught and printed, leaving nodeForRow
            // with its null path.
            Field treeStateField = BasicTreeUI.class.getDeclaredField("treeState");
            Method rebuildMethod;
            
            if(treeStateField != null)
            {
                treeStateField.setAccessible(true);
                Object treeState = treeStateField.get(ui);
                if(treeState != null)
                {
                    // getDeclaredMethod searches only the concrete class of the stored object, so
                    // rebuild must be declared there rather than inherited.
                    rebuildMethod = treeState.getClass().getDeclaredMethod("rebuild", new Class[]{boolean.class});
                    if(rebuildMethod != null)
                    {
                        rebuildMethod.setAccessible(true);
                        rebuildMethod.invoke(treeState, new Object[]{Boolean.FALSE});
                    }
                }
            }       
            
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            // The exception raised inside rebuild is unwrapped so its own stack trace is printed.
            e.getTargetException().printStackTrace();
        }
        catch (IllegalArgumentException | InaccessibleObjectException e)
        {
            e.printStackTrace();
        }
    }
}
