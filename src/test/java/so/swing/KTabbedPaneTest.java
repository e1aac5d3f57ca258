/*
 * Checks KTabbedPane built with false, where the inner tab strip appears only from two tabs on.
 * Pages stay reachable by index, title and selection throughout. Adding, removing, inserting and
 * clearing are checked against the tab count and the inner pane.
 */
package so.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * KTabbedPane in single-tab mode shows the tab strip only from two tabs on.
 */
public class KTabbedPaneTest {

	@Test(timeout = 20000)
	public void tabStripShowsFromTwoTabsAndRemoveAllTabsEmptiesThePane() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				KTabbedPane pane = new KTabbedPane(false);
				JPanel a = new JPanel(), b = new JPanel(), c = new JPanel();

				pane.addTab("a", a);
				assertEquals(1, pane.getTabCount());
				// With one tab the inner JTabbedPane stays hidden, yet the page is still reachable
				// through getComponentAt and getTitleAt.
				assertFalse(pane.getTabbedPane().isVisible());
				assertSame(a, pane.getComponentAt(0));
				assertEquals("a", pane.getTitleAt(0));

				pane.addTab("b", b);
				assertEquals(2, pane.getTabCount());
				assertTrue(pane.getTabbedPane().isVisible());
				assertEquals(2, pane.getTabbedPane().getTabCount());

				// Removal is by component, and dropping back to one tab hides the strip again.
				pane.removeTab(b);
				assertEquals(1, pane.getTabCount());
				assertFalse(pane.getTabbedPane().isVisible());
				assertSame(a, pane.getComponentAt(0));

				pane.addTab("b", b);
				pane.addTab("c", c);
				pane.removeAllTabs();
				assertEquals(0, pane.getTabCount());
				assertEquals(0, pane.getTabbedPane().getTabCount());
				// removeAllTabs empties the inner pane and also detaches page a from its parent.
				assertEquals(null, a.getParent());

				pane.addTab("c", c);
				assertEquals(1, pane.getTabCount());
				assertSame(c, pane.getComponentAt(0));
			}
		});
	}

	@Test(timeout = 20000)
	public void singlePageIsSelectedAndATabGoesAfterIt() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				KTabbedPane pane = new KTabbedPane(false);
				JPanel a = new JPanel(), b = new JPanel();

				pane.addTab("a", a);
				assertEquals(0, pane.getSelectedIndex());
				assertSame(a, pane.getSelectedComponent());
				pane.setSelectedComponent(a);

				// Inserting at getTabCount() appends the new page after the single page.
				pane.insertTab("b", null, b, null, pane.getTabCount());
				assertEquals(2, pane.getTabCount());
				assertSame(a, pane.getComponentAt(0));
				assertSame(b, pane.getComponentAt(1));

				// a goes, and b is now the single page.
				pane.removeTab(a);
				// When a goes, the remaining page b becomes the selected one.
				assertSame(b, pane.getSelectedComponent());
			}
		});
	}
}
