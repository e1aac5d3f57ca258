/*
 * Tests a TreeList on the event thread, finding its controls by type and button text and clicking
 * them as a user would. The checks follow the NodeInfo states: an edited group becomes MODIFIED, a
 * group added with "+" stays NEW, and a removed old group becomes DELETE. getCurrentNodes is
 * compared with getAllNodes, and the list buttons must not edit a group that was removed or
 * replaced.
 */
package so.swing.treelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Editing the groups of a TreeList through its buttons, with the states NodeInfo records.
 */
public class TreeListTest {

	/**
	 * Searches depth first and returns the first match; a non-null text is read through
	 * AbstractButton, so text is passed only when looking for buttons.
	 */
	private static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)
					&& (text == null || text.equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Assertion failures inside the code are rethrown on the test thread, so they fail the test.
	 */
	private static void onEdt(Runnable code) throws Exception {
		try {
			SwingUtilities.invokeAndWait(code);
		} catch (InvocationTargetException e) {
			throw (Error) e.getCause();
		}
	}

	private static NodeInfo group(String name, String... values) {
		// The values are copied into an ArrayList so the Add button can grow the list.
		return new NodeInfo(name, new ArrayList<String>(Arrays.asList(values)));
	}

	@Test(timeout = 20000)
	public void addToGroupsAndDeleteGroups() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				NodeInfo g1 = group("g1", "a"), g2 = group("g2");
				// The second argument true builds an editable TreeList, unlike the read-only one
				// further down.
				TreeList treeList = new TreeList(new ArrayList<NodeInfo>(Arrays.asList(g1, g2)), true);
				JTree tree = find(treeList, JTree.class, null);
				JTextField text = find(treeList, JTextField.class, null);
				AbstractButton add = find(treeList, AbstractButton.class, "Add");

				// Selecting g1's row makes Add put the text field's value into g1's list.
				tree.setSelectionRow(1);
				text.setText("b");
				add.doClick();
				assertEquals(Arrays.asList("a", "b"), g1.getList());
				assertEquals(NodeInfo.State.MODIFIED, g1.getNodeState());

				// A new group stays NEW while it is filled and renamed, and is dropped without trace.
				find(treeList, AbstractButton.class, "+").doClick();
				// Row 3 is the group "+" just appended after g1 and g2.
				tree.setSelectionRow(3);
				// The new group's list is empty: nothing to delete.
				assertFalse(find(treeList, AbstractButton.class, "Delete").isEnabled());
				NodeInfo added = treeList.getCurrentNodes().get(2);
				text.setText("c");
				add.doClick();
				// Renames the new group through the tree model.
				tree.getModel().valueForPathChanged(tree.getPathForRow(3), "n");
				assertEquals(Arrays.asList("c"), added.getList());
				assertEquals(NodeInfo.State.NEW, added.getNodeState());
				// Removing a NEW group leaves it in neither getCurrentNodes nor getAllNodes, as
				// the asserts below show.
				find(treeList, AbstractButton.class, "-").doClick();

				// A renamed group is modified.
				tree.getModel().valueForPathChanged(tree.getPathForRow(2), "h");
				assertEquals(NodeInfo.State.MODIFIED, g2.getNodeState());
				tree.setSelectionRow(2);
				// Removing an existing group marks it DELETE but keeps it in getAllNodes.
				find(treeList, AbstractButton.class, "-").doClick();
				assertEquals(NodeInfo.State.DELETE, g2.getNodeState());
				assertEquals(Arrays.asList(g1), treeList.getCurrentNodes());
				assertEquals(Arrays.asList(g1, g2), treeList.getAllNodes());

				// The deleted group is no longer the one the list buttons edit.
				text.setText("d");
				add.doClick();
				assertEquals(NodeInfo.State.DELETE, g2.getNodeState());
				assertTrue(g2.getList().isEmpty());
				assertEquals(Arrays.asList("a", "b"), g1.getList());

				// Nor is a group that new groups replaced.
				tree.setSelectionRow(1);
				// New nodes replace the groups while g1 is selected, and the shown list must
				// empty.
				treeList.setTreeNodes(new ArrayList<NodeInfo>(Arrays.asList(group("h"))));
				assertEquals(0, find(treeList, JList.class, null).getModel().getSize());
				add.doClick();
				assertEquals(Arrays.asList("a", "b"), g1.getList());
			}
		});
	}

	@Test(timeout = 20000)
	public void readOnlyTreeListHidesItsEditingControls() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				// false gives a read-only TreeList.
				TreeList treeList = new TreeList(new ArrayList<NodeInfo>(Arrays.asList(group("g"))), false);
				assertFalse(find(treeList, JTree.class, null).isEditable());
				// Whole button panels are hidden, so the parent's visibility is checked.
				assertFalse(find(treeList, AbstractButton.class, "Add").getParent().isVisible());
				assertFalse(find(treeList, AbstractButton.class, "+").getParent().isVisible());
			}
		});
	}
}
