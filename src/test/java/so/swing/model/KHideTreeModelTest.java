/*
 * Tests that KHideTreeModel, wrapping a DefaultTreeModel, drops hidden nodes from the child view
 * and renumbers the rest until showAll brings them back.
 */
package so.swing.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.Test;

public class KHideTreeModelTest {

	@Test
	public void hiddenChildLeavesTheViewUntilShowAll() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
		DefaultMutableTreeNode a = new DefaultMutableTreeNode("a"), b = new DefaultMutableTreeNode("b"),
				c = new DefaultMutableTreeNode("c");
		root.add(a);
		root.add(b);
		root.add(c);
		KHideTreeModel model = new KHideTreeModel(new DefaultTreeModel(root));

		// Hidden twice, b still takes one slot only.
		model.hideNode(b);
		model.hideNode(b);
		// Indexes are compacted: c sits at index 2 in the wrapped model but answers as 1, and
		// hidden b reports -1.
		assertEquals(2, model.getChildCount(root));
		assertSame(a, model.getChild(root, 0));
		assertSame(c, model.getChild(root, 1));
		assertEquals(1, model.getIndexOfChild(root, c));
		assertEquals(-1, model.getIndexOfChild(root, b));

		// Hiding a second child shifts c down again, from view index 1 to 0.
		model.hideNode(a);
		assertEquals(1, model.getChildCount(root));
		assertSame(c, model.getChild(root, 0));
		assertEquals(0, model.getIndexOfChild(root, c));

		// showAll restores both hidden children at their wrapped-model positions, so c is back at
		// index 2.
		model.showAll();
		assertEquals(3, model.getChildCount(root));
		assertSame(b, model.getChild(root, 1));
		assertEquals(2, model.getIndexOfChild(root, c));
	}
}
