/*
 * Shows a KTablePanel in a real frame on the event thread and toggles its header. Both the table's
 * header and the scroll pane's column-header view must follow each toggle.
 */
package so.swing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * KTablePanel hides and shows its table header in the scroll pane.
 */
public class KTablePanelTest {

	@Test(timeout = 20000)
	public void hidingAndShowingTheHeaderChangesTheScrollPaneHeader() throws Exception {
		// An assertion that fails on the event thread reaches the caller wrapped in
		// InvocationTargetException. The catch below unwraps it so that JUnit reports the
		// assertion itself.
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					KTablePanel panel = new KTablePanel(new Object[][] { { "a", "b" } }, new Object[] { "A", "B" });
					JFrame frame = new JFrame("KTablePanelTest");
					try {
						frame.getContentPane().add(panel);
						// The panel is packed and shown before the first check.
						frame.pack();
						frame.setVisible(true);
						assertSame(panel.getTable().getTableHeader(), panel.getScrollPane().getColumnHeader().getView());

						panel.setShowTableHeader(false);
						// Hiding the header clears the table's header and also the scroll pane's
						// column-header view.
						assertNull(panel.getTable().getTableHeader());
						assertNull(panel.getScrollPane().getColumnHeader().getView());

						panel.setShowTableHeader(true);
						assertNotNull(panel.getTable().getTableHeader());
						assertSame(panel.getTable().getTableHeader(), panel.getScrollPane().getColumnHeader().getView());
					} finally {
						// Disposes the frame even when an assertion fails, so no window is left
						// behind.
						frame.dispose();
					}
				}
			});
		} catch (InvocationTargetException e) {
			throw (Error) e.getCause();
		}
	}
}
