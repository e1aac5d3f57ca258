/*
 * These tests cover KOptionPane dialogs, whose calls block until the dialog is answered. A dialog
 * is opened from a worker thread or posted to the event thread. The test thread then polls
 * Window.getWindows for it, clicks a button found by action command or text, and reads the result
 * from a Future. tearDown stops the workers, resets the static decoration default and top-level
 * frame, and disposes all windows.
 */
package so.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Drives KOptionPane dialogs from a worker thread and answers them from the test thread.
 */
public class KOptionPaneTest {

	/**
	 * A cached pool makes a new thread whenever none is free. shutdownNow interrupts any worker
	 * still blocked in a dialog call.
	 */
	private final ExecutorService worker = Executors.newCachedThreadPool();
	private JFrame frame;

	@After
	public void tearDown() throws Exception {
		worker.shutdownNow();
		JDialog.setDefaultLookAndFeelDecorated(false);
		KOptionPane.setTopLevelFrame(null);
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}


	/** Waits for a showing dialog other than the given one. */
	static JDialog awaitDialog(JDialog other) throws InterruptedException {
		// The loop polls up to 200 times at 50 ms, about 10 seconds, and returns the first showing
		// JDialog that is not other; passing null accepts any dialog.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w != other && w.isShowing()) {
					return (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog appeared");
	}

	/** Presses the button whose action command or text is name, as a user click would. */
	static void press(JDialog dialog, String name) throws Exception {
		// isShowing skips hidden buttons. A button matches if either its action command or its
		// text equals the name.
		AbstractButton b = (AbstractButton) ComponentSearch.find(dialog, c -> c instanceof AbstractButton
				&& c.isShowing()
				&& (name.equals(((AbstractButton) c).getActionCommand())
						|| name.equals(((AbstractButton) c).getText())));
		assertNotNull("button " + name, b);
		// doClick is Swing work, so it runs on the event thread, and the press has completed
		// before this method returns.
		SwingUtilities.invokeAndWait(b::doClick);
	}

	/**
	 * The call is submitted, its dialog answered, and the result awaited for at most 10 seconds; a
	 * call that does not return fails with a TimeoutException.
	 */
	private <T> T answer(Callable<T> call, String button) throws Exception {
		Future<T> result = worker.submit(call);
		press(awaitDialog(null), button);
		return result.get(10, TimeUnit.SECONDS);
	}

	@Test(timeout = 30000)
	public void plainMessageDialogFromWorkerThreadShowsNoIconAndReturnsAfterOk() throws Exception {
		Future<?> shown = worker.submit(() -> KOptionPane.showMessageDialog(null, "Done", "Message",
				KOptionPane.PLAIN_MESSAGE));
		JDialog dialog = awaitDialog(null);
		// The call is still blocked while its dialog is showing.
		assertFalse(shown.isDone());
		// A PLAIN_MESSAGE dialog has no component named "OptionPane.iconLabel".
		assertNull(ComponentSearch.find(dialog, c -> "OptionPane.iconLabel".equals(c.getName())));
		press(dialog, "OK");
		shown.get(10, TimeUnit.SECONDS);
		assertFalse(dialog.isShowing());
	}

	@Test(timeout = 30000)
	public void dialogWithoutParentPumpsForTheTopLevelFrameAndKeepsTheDecorationDefault() throws Exception {
		// The frame is never shown; it only serves as the top-level frame for dialogs opened with
		// a null parent.
		SwingUtilities.invokeAndWait(() -> frame = new JFrame("top"));
		KOptionPane.setTopLevelFrame(frame);
		JDialog.setDefaultLookAndFeelDecorated(true);
		AtomicBoolean pumped = new AtomicBoolean();
		CompletableFuture<Boolean> pumpedBeforeReturn = new CompletableFuture<>();
		// Here the dialog is opened on the event thread itself. pumpedBeforeReturn records whether
		// the task posted on the value change ran before showMessageDialog returned.
		SwingUtilities.invokeLater(() -> {
			KOptionPane.showMessageDialog(null, "Done");
			pumpedBeforeReturn.complete(pumped.get());
		});
		JDialog dialog = awaitDialog(null);
		// Posted by the click, so only the pumping after the dialog closes runs it in time.
		ComponentSearch.find(dialog, c -> c instanceof JOptionPane).addPropertyChangeListener(
				JOptionPane.VALUE_PROPERTY, e -> SwingUtilities.invokeLater(() -> pumped.set(true)));
		press(dialog, "OK");
		assertTrue(pumpedBeforeReturn.get(10, TimeUnit.SECONDS));
		assertTrue(JDialog.isDefaultLookAndFeelDecorated());
		// The input dialog, answered No, must also leave the decoration default at true.
		answer(() -> KOptionPane.showInputDialog(null, "Name?"), "No");
		assertTrue(JDialog.isDefaultLookAndFeelDecorated());
	}

	@Test(timeout = 30000)
	public void confirmDialogReturnsTheConstantOfTheClickedButton() throws Exception {
		// Each button maps to its constant: No gives NO_OPTION, Cancel gives CANCEL_OPTION (also
		// with SEARCH_CANCEL_OPTION), and OK gives OK_OPTION.
		assertEquals(KOptionPane.NO_OPTION, (int) answer(() -> KOptionPane.showConfirmDialog(
				null, "Sure?", "Q", KOptionPane.YES_NO_OPTION), "No"));
		assertEquals(KOptionPane.CANCEL_OPTION, (int) answer(() -> KOptionPane.showConfirmDialog(
				null, "Sure?", "Q", KOptionPane.OK_CANCEL_OPTION), "Cancel"));
		assertEquals(KOptionPane.OK_OPTION, (int) answer(() -> KOptionPane.showConfirmDialog(
				null, "Sure?", "Q", KOptionPane.OK_CANCEL_OPTION), "OK"));
		assertEquals(KOptionPane.CANCEL_OPTION, (int) answer(() -> KOptionPane.showConfirmDialog(
				null, "Find?", "Q", KOptionPane.SEARCH_CANCEL_OPTION), "Cancel"));
	}

	@Test(timeout = 30000)
	public void inputDialogReturnsTypedTextOnYesAndNullOnNo() throws Exception {
		// The same dialog runs twice. Yes returns the typed text, while No returns null even
		// though text was typed.
		for (String button : new String[] {"Yes", "No"}) {
			Future<String> result = worker.submit(() -> KOptionPane.showInputDialog(null, "Name?"));
			JDialog dialog = awaitDialog(null);
			JTextField field = (JTextField) ComponentSearch.find(dialog, c -> c instanceof JTextField);
			// The field is filled on the event thread before the button is pressed.
			SwingUtilities.invokeAndWait(() -> field.setText("typed " + button));
			press(dialog, button);
			String typed = result.get(10, TimeUnit.SECONDS);
			if (button.equals("Yes")) {
				assertEquals("typed Yes", typed);
			} else {
				assertNull(typed);
			}
		}
	}

	@Test(timeout = 30000)
	public void optionDialogWithCallerOptionsReturnsTheIndex() throws Exception {
		Object[] plain = {"Left", "Right", "Up"};
		// The result is the index of the clicked option: "Right" is index 1.
		assertEquals(1, (int) answer(() -> KOptionPane.showOptionDialog(null, "Where?", "Q",
				KOptionPane.DEFAULT_OPTION, KOptionPane.QUESTION_MESSAGE, null, plain, plain[0]),
				"Right"));
		// "Cancel" is swapped for the shared Cancel button, yet still answers with its index
		Object[] mixed = {"Left", "Cancel"};
		assertEquals(1, (int) answer(() -> KOptionPane.showOptionDialog(null, "Where?", "Q",
				KOptionPane.DEFAULT_OPTION, KOptionPane.QUESTION_MESSAGE, null, mixed, null),
				"Cancel"));
	}

	@SuppressWarnings("unchecked")
	private static boolean isProtected(JDialog dialog) throws Exception {
		// This reads the private static map by reflection; the outer dialog counts as protected
		// while it is a key of that map.
		Field f = KOptionPane.class.getDeclaredField("hProtectedDialogs");
		f.setAccessible(true);
		return ((Map<Object, Object>) f.get(null)).containsKey(dialog);
	}

	@Test(timeout = 30000)
	public void dialogOpenedFromInsideAnotherReturnsToIt() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame("owner");
			frame.setBounds(50, 50, 400, 300);
			frame.setVisible(true);
		});
		// The outer confirm dialog runs on a worker thread and is owned by the visible frame.
		Future<Integer> outerResult = worker.submit(() -> KOptionPane.showConfirmDialog(
				frame, "Outer", "Q", KOptionPane.YES_NO_OPTION));
		JDialog outer = awaitDialog(null);
		// the inner dialog is opened on the event thread while the outer one is modal
		SwingUtilities.invokeLater(() -> KOptionPane.showMessageDialog(frame, "Inner"));
		JDialog inner = awaitDialog(outer);
		// The test polls up to 5 seconds for the outer dialog to enter the map.
		for (int i = 0; i < 100 && !isProtected(outer); i++) {
			Thread.sleep(50);
		}
		assertTrue("outer dialog is hidden behind the inner one", isProtected(outer));

		press(inner, "OK");
		// After the inner dialog closes, the outer one must leave the map, yet its call stays
		// blocked until Yes is pressed.
		for (int i = 0; i < 100 && isProtected(outer); i++) {
			Thread.sleep(50);
		}
		assertFalse("outer dialog is shown again", isProtected(outer));
		assertFalse(outerResult.isDone());
		press(outer, "Yes");
		assertEquals(KOptionPane.YES_OPTION, (int) outerResult.get(10, TimeUnit.SECONDS));
	}
}
