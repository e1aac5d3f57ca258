/*
 * Calls updateUI on KTextField, KPasswordField, KTextArea and KScrollPane after changing their
 * settings, to check that the caller's opacity and borders survive. It also checks that KTextArea
 * reports setText as a property change. All of it runs on the event thread.
 */
package so.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import org.junit.Test;

/**
 * KTextField, KPasswordField, KTextArea and KScrollPane keep the caller's settings across a
 * look-and-feel change.
 */
public class KTextSettingsTest {

	@Test(timeout = 20000)
	public void textComponentsStayTransparentAcrossUpdateUI() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JComponent[] fields = { new KTextField(), new KPasswordField(), new KTextArea() };
				for (JComponent c : fields) {
					c.setOpaque(false);
					// updateUI installs a fresh UI delegate. Opacity must stay as the caller set
					// it, and the class name in the message shows which component failed.
					c.updateUI();
					assertFalse(c.getClass().getSimpleName(), c.isOpaque());
				}
			}
		});
	}

	@Test(timeout = 20000)
	public void scrollPaneKeepsItsBordersAcrossUpdateUI() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				KScrollPane pane = new KScrollPane(new KTextArea());
				Border border = new LineBorder(Color.RED, 3);
				Border viewportBorder = new LineBorder(Color.BLUE, 2);
				pane.setBorder(border);
				pane.setViewportBorder(viewportBorder);
				pane.updateUI();
				// assertSame requires the very border objects that were set, not equal copies.
				assertSame(border, pane.getBorder());
				assertSame(viewportBorder, pane.getViewportBorder());
			}
		});
	}

	@Test(timeout = 20000)
	public void textAreaFiresSetText() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				KTextArea area = new KTextArea("old");
				final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
				// The listener is registered for the "setText" property only. The test expects
				// exactly one event from one setText call, carrying the old and new text.
				area.addPropertyChangeListener("setText", new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						events.add(evt);
					}
				});
				area.setText("new");
				assertEquals(1, events.size());
				assertEquals("old", events.get(0).getOldValue());
				assertEquals("new", events.get(0).getNewValue());
				assertEquals("new", area.getText());
			}
		});
	}
}
