package so.swing.treelist;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import so.swing.treelist.NodeInfo.State;

/**
 * A UI component to manage a list of nodes, each of which contains a list of string values.
 * A string value must be unique in the string list of a node.
 */
public class TreeList extends JPanel {
	private static final String ROOT_NODE_NAME = "Nodes";
	private static final String NEW_NODE_NAME = "New nodes";

	private JTextField textField;
	private JTree groupsTree;
	private JList list;
	private EditableTreeModel treeModel;
	private DefaultMutableTreeNode rootNode;
	@SuppressWarnings("rawtypes")
	private DefaultListModel listModel;
	private NodeInfo lastSelectedInfo;
	private ArrayList<NodeInfo> deletedNodes = new ArrayList<NodeInfo>();
	private String newNodeName;
	private JPanel treeButtonsPanel;
	private JPanel listControlPanel;
	private JButton btnDelFromList;
	private JButton btnDelFromTree;

	/**
	 * Creates an empty TreeList, with the root node name set to "Nodes"
	 * and the new node name set to "New nodes"
	 */
	public TreeList() {
		// A null node list leaves the tree with only the root and the tree delete button disabled.
		this(null, ROOT_NODE_NAME, NEW_NODE_NAME);
	}
	
	/**
	 * Creates a TreeList with the given nodes, the root node name set
	 * to "Nodes" and the new node name set to "New nodes"
	 * @param groups a list of nodes to include in the tree
	 * @param editable a flag of editing
	 */
	public TreeList(ArrayList<NodeInfo> groups, boolean editable) {
		this(groups, ROOT_NODE_NAME, NEW_NODE_NAME);
		setEditable(editable);
	}

	/**
	 * Creates a TreeList with the given nodes, root node name and new node value.
	 * @param groups a list of nodes to include in the tree
	 * @param rootNodeName a name of the tree root node
	 * @param newNodeName a name of the node that was added while editing
	 */
	public TreeList(ArrayList<NodeInfo> groups, String rootNodeName, String newNodeName) {
		this.newNodeName = newNodeName;
		// These bounds apply only while no parent layout manager overrides them.
		setBounds(100, 100, 600, 700);
		EmptyBorder border = new EmptyBorder(5, 5, 5, 5);
		setBorder(border);
		setLayout(new BorderLayout(0, 0));

		JPanel treePanel = new JPanel();
		treePanel.setBorder(border);
		add(treePanel, BorderLayout.WEST);
		treePanel.setLayout(new BoxLayout(treePanel, BoxLayout.PAGE_AXIS));

		rootNode = new DefaultMutableTreeNode(rootNodeName);
		treeModel = new EditableTreeModel(rootNode);

		groupsTree = new JTree(treeModel);
		// Single selection keeps lastSelectedInfo tied to one node, which the list and both delete
		// actions rely on.
		groupsTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		groupsTree.addTreeSelectionListener(new TreeListener());
		groupsTree.setVisibleRowCount(10);
		JScrollPane scrollPane = new JScrollPane(groupsTree);
		treePanel.add(scrollPane);

		JPanel listPanel = new JPanel();
		listPanel.setBorder(border);
		add(listPanel, BorderLayout.CENTER);
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.PAGE_AXIS));

		// Add buttons to edit the tree
		treeButtonsPanel = new JPanel();
		treePanel.add(treeButtonsPanel);

		JButton btnAddToTree = new JButton(new AddToTreeAction("+"));
		treeButtonsPanel.add(btnAddToTree);

		// Starts disabled because an empty tree has no node to remove; createTreeNodes and
		// AddToTreeAction enable it.
		btnDelFromTree = new JButton(new RemoveFromTreeAction("-"));
		btnDelFromTree.setEnabled(false);
		treeButtonsPanel.add(btnDelFromTree);

		// The tree and its delete button must exist before nodes are created
		createTreeNodes(groups);

		// Add buttons to edit the list
		listControlPanel = new JPanel();
		listControlPanel.setAlignmentY(0.0F);
		listPanel.add(listControlPanel);
		textField = new JTextField();
		listControlPanel.add(textField);
		textField.setColumns(20);

		JButton btnAddToList = new JButton(new AddInListAction("Add"));
		listControlPanel.add(btnAddToList);

		btnDelFromList = new JButton(new RemoveFromListAction("Delete"));
		btnDelFromList.setEnabled(false);
		listControlPanel.add(btnDelFromList);

		listControlPanel.setMaximumSize(listControlPanel.getPreferredSize());

		list = new JList();
		JScrollPane listScroller = new JScrollPane(list);
		listScroller.setPreferredSize(new Dimension(250, 80));
		listPanel.add(listScroller);

		listPanel.add(Box.createVerticalGlue());
	}
	
	/**
	 * Creates new nodes in the tree
	 * @param groups a list of nodes to include in the tree
	 */
	private void createTreeNodes(ArrayList<NodeInfo> groups) {
		// With null input nothing is inserted, the root is not expanded and the delete button
		// keeps its state.
		if (groups != null) {
			for (NodeInfo nodeInfo : groups) {
				treeModel.insertNodeInto(
						new DefaultMutableTreeNode(nodeInfo), 
						rootNode, 
						rootNode.getChildCount());
			}
			// Row 0 is the root, so expanding it shows the inserted nodes at once.
			groupsTree.expandRow(0);
			if (!groups.isEmpty()) {
				btnDelFromTree.setEnabled(true);
			}
		}		
	}
	
	/**
	 * Defines whether the editing is enabled
	 * @param editable a flag which defines the editing
	 */
	public void setEditable(boolean editable) {
		groupsTree.setEditable(editable);
		treeButtonsPanel.setVisible(editable);
		listControlPanel.setVisible(editable);
	}
	
	/**
	 * Updates the current list for a selected tree node
	 * @param listComponents a new list of the current node
	 */
	@SuppressWarnings("unchecked")
	private void updateList(ArrayList<String> listComponents) {
		// A fresh model is built on each selection, so edits to the list model never reach an
		// earlier node's model.
		listModel = new DefaultListModel();
		for (String element : listComponents) {
			listModel.addElement(element);
		}
		btnDelFromList.setEnabled(!listModel.isEmpty());
		list.setModel(listModel);
	}
	
	/**
	 * Gets the nodes currently in the tree
	 * @return a list of the current nodes
	 */
	public ArrayList<NodeInfo> getCurrentNodes() {
		ArrayList<NodeInfo> nodes = new ArrayList<NodeInfo>();
		Enumeration<TreeNode> defNodes = rootNode.children();
		while (defNodes.hasMoreElements()) {
			DefaultMutableTreeNode defaultMTreeNode = (DefaultMutableTreeNode) defNodes.nextElement();
			NodeInfo infoNode = (NodeInfo) defaultMTreeNode.getUserObject();
			nodes.add(infoNode);
		}
		return nodes;
	}
	
	/**
	 * Gets nodes including all removed nodes
	 * @return a list of nodes
	 */
	public ArrayList<NodeInfo> getAllNodes() {
		// Current nodes come first, followed by deleted ones in the order they were removed.
		ArrayList<NodeInfo> allNodes = new ArrayList<NodeInfo>(getCurrentNodes());
		allNodes.addAll(deletedNodes);
		return allNodes;
	}
	
	/**
	 * Replaces the current nodes with new nodes
	 * @param groups a list of nodes, which must be displayed in the tree
	 */
	public void setTreeNodes(ArrayList<NodeInfo> groups) {
		// The reload after removing children notifies the tree in one step; deletedNodes is kept,
		// so getAllNodes still reports earlier deletions.
		rootNode.removeAllChildren();
		treeModel.reload();
		// As after a removal, no replaced node is left for the list buttons to edit.
		if (listModel != null) {
			listModel.clear();
		}
		listModel = null;
		lastSelectedInfo = null;
		createTreeNodes(groups);
	}
	
	/**
	 * The listener for the tree
	 */
	private class TreeListener implements TreeSelectionListener {
		@SuppressWarnings("rawtypes")
		@Override
		public void valueChanged(TreeSelectionEvent e) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) groupsTree.getLastSelectedPathComponent();
			if (node == null) {
				return;
			}
			Object nodeInfo = node.getUserObject();
			// Only leaves carrying a NodeInfo update the list; selecting the root keeps the
			// previous list and lastSelectedInfo.
			if (nodeInfo != null && 
					node.isLeaf() &&
					nodeInfo instanceof NodeInfo) {
				updateList(((NodeInfo)nodeInfo).getList());
				lastSelectedInfo = (NodeInfo)nodeInfo;
			}
		}
	}

	/**
	 * The action which adds a new node to the tree
	 */
	@SuppressWarnings("serial")
	private class AddToTreeAction extends AbstractAction {
		public AddToTreeAction(String text) {
			super(text);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Every added node takes the same name, so several nodes may share it until renamed.
			NodeInfo infoNode = new NodeInfo(newNodeName, new ArrayList<String>());
			// NEW nodes are never put in deletedNodes, so removing one before it is saved drops it
			// without trace.
			infoNode.setNodeState(State.NEW);
			DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(infoNode);
			treeModel.insertNodeInto(childNode, rootNode, rootNode.getChildCount());
			groupsTree.scrollPathToVisible(new TreePath(childNode.getPath()));
			if (!btnDelFromTree.isEnabled()) {
				btnDelFromTree.setEnabled(true);
			}
		}
	}

	/**
	 * The action which removes a selected node from the tree
	 */
	@SuppressWarnings("serial")
	private class RemoveFromTreeAction extends AbstractAction {
		public RemoveFromTreeAction(String text) {
			super(text);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			TreePath currentSelection = groupsTree.getSelectionPath();
			if (currentSelection != null) {
				DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) currentSelection.getLastPathComponent();
				MutableTreeNode parent = (MutableTreeNode) currentNode.getParent();
				if (parent != null) {
					// This uses lastSelectedInfo, not the node in the path; they match only
					// because a leaf selection always sets it. Selecting the root before any leaf
					// leaves it null.
					if (!lastSelectedInfo.getNodeState().equals(State.NEW)) {
						lastSelectedInfo.setNodeState(State.DELETE);
						deletedNodes.add(lastSelectedInfo);
					}
					treeModel.removeNodeFromParent(currentNode);
					// listModel is null until the first leaf selection.
					listModel.clear();
					// Nothing is left selected for editing, so the list buttons cannot change the
					// removed node.
					listModel = null;
					lastSelectedInfo = null;
					if (rootNode.getChildCount() == 0) {
						btnDelFromTree.setEnabled(false);
					}
				}
			}
		}
	}

	/**
	 * The action which inserts a new value into a selected node list.
	 */
	@SuppressWarnings("serial")
	private class AddInListAction extends AbstractAction {
		public AddInListAction(String text) {
			super(text);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void actionPerformed(ActionEvent e) {
			String newVal = textField.getText().trim();
			if (newVal.isEmpty()) {
				return;
			}
			// The duplicate check keeps each value unique within a node; when no node has been
			// selected yet, the text is just selected for correction.
			if (listModel != null && !listModel.contains(newVal)) {
				listModel.addElement(newVal);
				lastSelectedInfo.addToList(newVal);
				textField.requestFocusInWindow();
				textField.setText("");
				if (!btnDelFromList.isEnabled()) {
					btnDelFromList.setEnabled(true);
				}
				// The new value is appended last, so size - 1 selects and scrolls to it.
				list.setSelectedIndex(listModel.getSize() - 1);
				list.ensureIndexIsVisible(listModel.getSize() - 1);
				// A NEW node stays NEW so a later save still treats it as an insert, not an
				// update.
				if (lastSelectedInfo.getNodeState() != State.NEW) {
					lastSelectedInfo.setNodeState(State.MODIFIED);
				}
			} else {
				textField.requestFocusInWindow();
				textField.selectAll();
			}
		}
	}

	/**
	 * The action which removes a selected value from a selected node
	 */
	@SuppressWarnings("serial")
	private class RemoveFromListAction extends AbstractAction {
		public RemoveFromListAction(String text) {
			super(text);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void actionPerformed(ActionEvent e) {
			int index = list.getSelectedIndex();
			if (index < 0) {
				return;
			}
			String removedVal = (String) listModel.remove(index);
			lastSelectedInfo.removeFromList(removedVal);
			int size = listModel.getSize();
			if (size == 0) {
				btnDelFromList.setEnabled(false);
			} else {
				// When the last row was removed, the index now equals the size, so it steps back
				// one; with 3 values and index 2 removed, size is 2 and index becomes 1.
				if (index == listModel.getSize()) {
					index--;
				}
				list.setSelectedIndex(index);
				list.ensureIndexIsVisible(index);
			}
			if (lastSelectedInfo.getNodeState() != State.NEW) {
				lastSelectedInfo.setNodeState(State.MODIFIED);
			}
		}
	}
	
	/**
	 * A tree model, which allows to edit node names
	 */
	private class EditableTreeModel extends DefaultTreeModel {
		public EditableTreeModel(TreeNode root) {
			super(root);
		}

		@Override
		public void valueForPathChanged(TreePath path, Object newValue) {
			// The edited text is stored as the NodeInfo name, and the NodeInfo itself is passed on
			// as the user object so the node keeps it rather than a plain String.
			Object userObject = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
			if (userObject instanceof NodeInfo) {
				((NodeInfo)userObject).setName(newValue.toString());
				if (((NodeInfo)userObject).getNodeState() != State.NEW) {
					((NodeInfo)userObject).setNodeState(State.MODIFIED);
				}
			}
			super.valueForPathChanged(path, userObject);
		}
	}

}
