package so.swing.tabletree;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;


/**
 * DefaultTableTreeModel class. <BR>
 * Implementation of {@link AbstractTableTreeModel} class with ability to add nodes from any thread.<BR>
 *
 */
public class DefaultTableTreeModel extends AbstractTableTreeModel
{
    private String[] columnNames = null;

    private Class[] columnClasses = null;

    private boolean[] isColumnEditable = null;

    protected TableTreeDataAbstract data = null;

    private boolean isNodesAdded = true;

    private int iReloadTreeCount = 1000;

    /**
     * Constructor with abstract data - any data which implement interface
     * {@link TableTreeDataAbstract}
     * @param data the abstract data
     * @param columnNames the array with names of columns
     * @param columnClasses the array with classes used in columns
     * @param isColumnEditable the array with boolean parameters which show what column is editable
     */
    public DefaultTableTreeModel(TableTreeDataAbstract data, String[] columnNames, Class[] columnClasses, boolean[] isColumnEditable)
    {
        // The root is taken from the data once; later calls on the data must keep adding under
        // this same root.
        super(data.getRoot());
        this.data = data;

        this.columnNames = columnNames;

        // The first column always reports TableTreeModel.class whatever the caller passed, and the
        // caller's array is changed in place; an empty array throws here.
        columnClasses[0] = TableTreeModel.class;
        this.columnClasses = columnClasses;

        this.isColumnEditable = isColumnEditable;
    }

    /**
     * Returns the number of columns in the tree.
     * @return the number of the columns in the tree.
     */
    public int getColumnCount()
    {
        // Throws if no column names were given, while getColumnName and getColumnClass return null
        // in that case.
        return this.columnNames.length;
    }

    /**
     * Returns the name for the column in tree.
     * @param iColumnIndex - the index of the column in tree
     * @return the name for the column
     */
    public String getColumnName(int iColumnIndex)
    {
        if (columnNames != null)
        {
            return columnNames[ iColumnIndex];
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns the most specific superclass for all the cell values.
     * @param iColumnIndex
     * @return the most specific superclass for all the cell values.
     */
    public Class getColumnClass(int iColumnIndex)
    {
        if (columnClasses != null)
        {
            return this.columnClasses[iColumnIndex];
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns true if the cell value can be modified.
     * @param aNode a node in the tree
     * @param iColumnIndex a column index in the tree
     * @return true if the cell value can be modified.
     */
    public boolean isCellEditable(Node aNode, int iColumnIndex)
    {
        // The root row is never editable, whatever the column flags say.
        if (aNode.isRoot())
        {
            return false;
        }
        else
        {
            return isColumnEditable[iColumnIndex];
        }
    }

    /**
     * Returns the value of the cell at column and node.
     * @param aNode the node in the tree.
     * @param iColumnIndex the column index in the tree.
     * @return the value of the cell.
     */
    public Object getValueAt(Node aNode, int iColumnIndex)
    {
        return aNode.getValueAt(iColumnIndex);
    }

    /**
     * Sets the value for the node in column.
     * @param aValue the value of the cell.
     * @param aNode the node in the tree.
     * @param iColumnIndex the column index in the tree.
     */
    public void setValueAt(Object aValue, Node aNode, int iColumnIndex)
    {
        // The value is stored first, so the change event raised below already sees the new value.
        aNode.setValueAt(iColumnIndex, aValue);

        TreeNode parent = aNode.getParent();
        // Listeners are always notified on the event dispatch thread; from any other thread the
        // caller blocks until the event has been fired.
        if(SwingUtilities.isEventDispatchThread())
        {
        	// The event names the node by its index under its parent, so the node must already be
        	// attached to a parent.
        	fireTreeNodesChanged(this, this.getPathToRoot(parent),
              new int[] { this.getIndexOfChild(parent, aNode) }, new Object[]{aNode});
        }
        else
        {
        	final TreeNode fParent = parent;
        	final Node fNode = aNode;
        	try
			{
				SwingUtilities.invokeAndWait(new Runnable() 
		        {
		        	public void run()
		        	{
		        		fireTreeNodesChanged(DefaultTableTreeModel.this, 
		        				DefaultTableTreeModel.this.getPathToRoot(fParent), 
			              new int[] { DefaultTableTreeModel.this.getIndexOfChild(fParent, fNode) }, new Object[]{fNode});		        		
		        	}
		        });
			} catch (InterruptedException e)
			{
				// An interrupted or failed notification is only printed; the value stays changed
				// even though listeners may not have heard of it.
				e.printStackTrace();
			} catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
        }
        
    }

    /**
     * Removes nodes from tree model (inluding child nodes for them).
     * @param list the list of nodes for removing
     */
    public void removeNodes(List list)
    {
        // Each node is detached from its own parent; a node without a parent throws, and a node
        // listed twice throws on its second removal.
        Iterator itr = list.iterator();
        while (itr.hasNext())
        {
            Node node = (Node) itr.next();
            TreeNode parentNode = node.getParent();            
            ((Node)parentNode).remove(node);
        }

        // One structure change from the root is fired after all removals rather than one event per
        // node.
        this.fireTreeStructureChanged(this, getPathToRoot((TreeNode) this.getRoot()), null, null);
    }

    /**
     * Removes node from tree model (inluding child nodes for it).
     * @param aNode the node for removing
     */
    public void removeNode(Node aNode)
    {
        TreeNode parentNode = aNode.getParent();
        ((Node)parentNode).remove(aNode);

        this.fireTreeStructureChanged(this, getPathToRoot((TreeNode) this.getRoot()), null, null);
    }

    /**
     * Removes all the nodes from tree tree model.
     */
    public void clearNodes()
    {
        // The root itself stays in place so the tree always has a root; only its subtree is
        // dropped.
        Node nRoot = (Node) this.root;
        nRoot.removeAllChildren();

        this.fireTreeStructureChanged(this, getPathToRoot((TreeNode) this.getRoot()), null, null);
    }

    /**
     * Adds nodes to tree model. <BR>
     * This method add nodes to tree model which will be added after call this
     * method and return.<BR>
     * You can call method waitFinish() to make sure if all nodes are added to model tree.<BR>
     * @param nodes the map which holds nodes for adding to tree. the key in the map is Object[] for adding main nodes -
     *               the values for main node in tree. Each value for key - is list of the
     *               values of child nodes - each node in list is Object[] - values of child node.
     */
    public void addPackNodes(Map nodes)
    {
        // The flag is cleared before the thread starts, so a waitFinish call made right after this
        // returns cannot pass before the adding begins.
        isNodesAdded = false;

        AddPackNodes addNodes = new AddPackNodes(nodes);

        // Nodes are added on a separate thread and this call returns at once; use waitFinish to
        // wait for the end.
        addNodes.start();
    }
    
    /**
     * Adds nodes to tree model synchronously in the calling thread. <BR>
     * @param nodes the map which holds nodes for adding to tree. the key in the map is Object[] for adding main nodes -
     *               the values for main node in tree. Each value for key - is list of the
     *               values of child nodes - each node in list is Object[] - values of child node.
     */
    public void addPackNodesInDispathThread(Map nodes)
    {
    	AddPackNodes addNodes = new AddPackNodes(nodes);

        // run is called directly, so no new thread is started and the nodes are added before this
        // returns.
        addNodes.run();
    }

    /**
     * Adds main node to tree.
     * @param values the values of main node
     * @return the instance of added node
     */
    public Node addMainNode(Object values)
    {
        // The data creates the node under its root; the event below reports it at its index under
        // that parent.
        Node node;
        synchronized (this)
        {
            node = data.addMainNode(values);
        }
        TreeNode parent = node.getParent();
        if(SwingUtilities.isEventDispatchThread())
        {        
        	this.fireTreeStructureChanged(this, getPathToRoot(parent),         
                    new int[]{this.getIndexOfChild(parent, node)}, new Object[]{node});        	        
        }
        else
        {
        	final TreeNode fParent = parent;
        	final Node fNode = node;
        	try
			{
				// The model lock is released before invokeAndWait, so code on the event thread that
				// needs the same lock does not wait for this thread while it waits for that one.
				SwingUtilities.invokeAndWait(new Runnable()
		        {
		        	public void run()
		        	{
		        		fireTreeStructureChanged(DefaultTableTreeModel.this,
		        				DefaultTableTreeModel.this.getPathToRoot(fParent),         
			                    new int[]{DefaultTableTreeModel.this.getIndexOfChild(fParent, fNode)}, new Object[]{fNode});		        				
		        	}
		        });
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			} catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
        }
        
        
        return node;
    }

    /**
     * Adds the Child node to main node in tree.
     * @param parent the parent node
     * @param values the values of added node
     * @return added node
     */
    public Node addChildNode(Node parent, Object values)
    {
        // The parent must be a node already in this tree, or the path sent to listeners will be
        // wrong.
        Node node;
        synchronized (this)
        {
            node = data.addChildNode(parent, values);
        }
        if(SwingUtilities.isEventDispatchThread())
        {
        	this.fireTreeStructureChanged(this, getPathToRoot(parent), new int[]
              {this.getIndexOfChild(parent, node)}, new Object[]{node});        	        
        }
        else
        {
        	final TreeNode fParent = parent;
        	final Node fNode = node;
        	try
			{
				SwingUtilities.invokeAndWait(new Runnable() 
		        {
		        	public void run()
		        	{
		        		fireTreeStructureChanged(DefaultTableTreeModel.this, 
		        				DefaultTableTreeModel.this.getPathToRoot(fParent), new int[]
			              {DefaultTableTreeModel.this.getIndexOfChild(fParent, fNode)}, new Object[]{fNode});		        		
		        	}
		        });
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			} catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
        }
        
        return node;
    }
    
    /**
     * Wait method to notify if the finish happens while adding nodes to the tree model. <BR>
     * One should use this method to know if the adding nodes in tree model ends. <BR>
     * The method will release after all added nodes to tree model.
     */    
    public synchronized void waitFinish()
    {
        // The loop checks the flag again after every wakeup, so an early or spurious wakeup does
        // not end the wait too soon.
        while (!isNodesAdded)
        {
            try
            {
                this.wait();
            }
            catch (InterruptedException e)
            {
                // An interrupt is printed and the wait goes on, so this method only returns once
                // the adding has finished.
                e.printStackTrace();
            }
        }
    }

    private synchronized void nodesAdded()
    {
        isNodesAdded = true;
        this.notifyAll();
    }

    /**
     * Sets the number of added nodes after which the tree structure changes are reloaded. <BR>
     * The default value for this integer is 1000.
     * As bigger is the value as less is often reload. But if the more nodes
     * will be added before reload they may be that the table tree will freeze for a while.
     * @param iCount the integer value to relod trere structure changes.
     */
    public void setReloadTreeCount(int iCount)
    {
        // The value is not checked; zero or less makes every added node trigger a full reload.
        this.iReloadTreeCount = iCount;
    }

    /**
     * Adds a whole map of main nodes and their children, then fires a full structure change every
     * iReloadTreeCount nodes so the view updates in batches.
     */
    private class AddPackNodes extends Thread
    {
        private Map nodes = null;
        private int nodesAdded = 0;

        public AddPackNodes(Map nodes)
        {
            this.nodes = nodes;
        }

        public void run()
        {            
            try
            {             
                // Main nodes are added in the map's key order, so an ordered map keeps rows in
                // insertion order.
                Iterator mainNodes  = nodes.keySet().iterator();
                while (mainNodes.hasNext())
                {
                    Object value = mainNodes.next();
                    Node node = data.addMainNode(value);

                    // Every key must map to a List of child values; a missing entry throws here
                    // after the main node has already been added.
                    Iterator childs = ( (List) nodes.get(value)).iterator();
                    // Main nodes and child nodes both count toward the batch size; with the
                    // default of 1000, a map of 100 keys with 10 children each gives 1100 nodes
                    // and one reload inside the loop.
                    nodesAdded++;//added main node
                    if (nodesAdded >= iReloadTreeCount)
                    {
                        try
                        {
                            // The pause before a reload is only taken when a main node reaches the
                            // limit, not when a child node does.
                            Thread.sleep(500);
                        }
                        catch (InterruptedException ex)
                        {
                            //Nothing to do
                        }

                        notifyForChanges();
                        nodesAdded = 0;
                    }

                    while (childs.hasNext())
                    {
                        value = childs.next();
                        data.addChildNode(node, value);

                        nodesAdded++;
                        if (nodesAdded >= iReloadTreeCount)
                        {
                            notifyForChanges();
                            nodesAdded = 0;
                        }
                    }
                }

                // A last reload covers the nodes left after the final full batch; an empty map
                // fires nothing.
                if (!nodes.isEmpty())
                {
                    notifyForChanges();
                }
            }
            finally
            {
                // Runs even when adding fails, so waitFinish never blocks for ever.
                nodesAdded();
            }
        }

        private void notifyForChanges()
        {
    			if(SwingUtilities.isEventDispatchThread())
    			{
    				fireTreeStructureChanged(DefaultTableTreeModel.this, getPathToRoot((TreeNode)getRoot()), null, null);
    			}
    			else
    			{
    				// The adder does not wait for the event thread, which may itself sit in
    				// waitFinish until the adding ends.
    				SwingUtilities.invokeLater(new Runnable() 
    		        {
    		        	public void run()
    		        	{
    		        		fireTreeStructureChanged(DefaultTableTreeModel.this, getPathToRoot((TreeNode)getRoot()), null, null);
    		        	}
    		        });
    			}
            
        }
    }
}
