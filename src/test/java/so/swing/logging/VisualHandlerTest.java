/*
 * Sends log records with exceptions through a VisualHandler and checks that they reach one shared
 * MessageDialog error window. That window shows one record at a time, moves on with Next and
 * expands a stack trace on demand. Every Swing lookup and click runs on the event thread through
 * invokeAndWait, and a substitute RepaintManager notes any thread that marks a component dirty off
 * that thread. The dispatcher helper finds the thread running MessageDialog's MessageDispatcher
 * from stack traces, so the test can check that closing the handler ends it.
 */
package so.swing.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import org.jdesktop.swingx.plaf.UIManagerExt;
import javax.swing.text.JTextComponent;

import org.junit.Test;

public class VisualHandlerTest {

    /** The showing "Error Window" dialogs, looked up on the event thread. */
    private static List<Dialog> errorWindows() throws Exception {
        // Filled on the event thread; invokeAndWait returns only after the task has run, so the
        // list is complete and visible to the caller.
        final List<Dialog> found = new ArrayList<Dialog>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Window w : Window.getWindows()) {
                    if (w instanceof Dialog && w.isShowing()
                            && MessageDialog.lng("Error Window").equals(((Dialog) w).getTitle())) {
                        found.add((Dialog) w);
                    }
                }
            }
        });
        return found;
    }

    /** The text of every showing text component under c, read on the event thread. */
    private static String shownText(final Container c) throws Exception {
        final StringBuilder text = new StringBuilder();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                collect(c, text);
            }
        });
        return text.toString();
    }

    private static void collect(Container c, StringBuilder text) {
        for (Component child : c.getComponents()) {
            // Only showing text components count, so text in parts not on screen is left out,
            // which the assertion on the unexpanded cause relies on.
            if (child instanceof JTextComponent && child.isShowing()) {
                text.append(((JTextComponent) child).getText()).append('\n');
            }
            if (child instanceof Container) {
                collect((Container) child, text);
            }
        }
    }

    /** The showing button whose text is the given one, looked up on the event thread. */
    private static AbstractButton button(final Container c, final String label) throws Exception {
        final AtomicReference<AbstractButton> button = new AtomicReference<AbstractButton>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                find(c, label, button);
            }
        });
        return button.get();
    }

    /** Clicks the showing button whose text is the given one. */
    private static void click(final Container c, final String label) throws Exception {
        final AbstractButton button = button(c, label);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /**
     * The search does not stop at a match, so the last showing button with the label, in
     * depth-first order, wins.
     */
    private static void find(Container c, String label, AtomicReference<AbstractButton> button) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && child.isShowing()
                    && label.equals(((AbstractButton) child).getText())) {
                button.set((AbstractButton) child);
            }
            if (child instanceof Container) {
                find((Container) child, label, button);
            }
        }
    }

    /** The thread that runs the message dispatcher, or null. */
    private static Thread dispatcher() {
        // Takes a snapshot of all live threads and returns the first one with a frame from the
        // nested MessageDispatcher class.
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : e.getValue()) {
                if (frame.getClassName().equals(MessageDialog.class.getName() + "$MessageDispatcher")) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    @Test(timeout = 20000)
    public void recordsWithExceptionsShareOneErrorWindow() throws Exception {
        Logger logger = Logger.getLogger("so.swing.logging.VisualHandlerTest");
        // Keeps the records away from parent handlers such as the root console handler.
        logger.setUseParentHandlers(false);
        VisualHandler handler = new VisualHandler();
        // The message on the first line, the stack trace below it.
        handler.setFormatter(new Formatter() {
            @Override
            public String format(LogRecord record) {
                StringWriter trace = new StringWriter();
                // Every record logged here carries a throwable, so getThrown is never null in this
                // formatter.
                record.getThrown().printStackTrace(new PrintWriter(trace));
                return formatMessage(record) + "\n" + trace;
            }
        });
        logger.addHandler(handler);
        // Swing components are touched on the event thread only; the threads that repaint off it
        // are noted.
        final Set<String> offEdt = Collections.synchronizedSet(new TreeSet<String>());
        RepaintManager repaintManager = RepaintManager.currentManager(null);
        // Installed before any record is logged, so every repaint request from the dialog passes
        // through it; the original manager is put back in the finally block.
        RepaintManager.setCurrentManager(new RepaintManager() {
            @Override
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                if (!SwingUtilities.isEventDispatchThread()) {
                    // The set is synchronized and sorted because any thread may add to it and the
                    // final check compares its text.
                    offEdt.add(Thread.currentThread().getName());
                }
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
        // Below the handler's level: no window.
        handler.setLevel(Level.WARNING);
        // INFO is below WARNING and is dropped; the SEVERE and WARNING records pass.
        logger.log(Level.INFO, "Routine note", new Exception("note"));
        logger.log(Level.SEVERE, "First failure", new IllegalStateException("first cause"));
        logger.log(Level.WARNING, "Second failure", new IOException("second cause"));

        List<Dialog> windows = errorWindows();
        // Polls every 20 ms for up to 250 rounds, five seconds in all, for the window to appear.
        for (int i = 0; i < 250 && windows.isEmpty(); i++) {
            Thread.sleep(20);
            windows = errorWindows();
        }
        // Both passing records share one window.
        assertEquals(1, windows.size());
        Dialog window = windows.get(0);
        try {
            // The second record reaches the open window and enables Next.
            AbstractButton next = button(window, MessageDialog.lng("Next"));
            // Next becomes enabled once the second record has reached the window, so this loop
            // waits up to five seconds for that hand-over.
            for (int i = 0; i < 250 && !next.isEnabled(); i++) {
                Thread.sleep(20);
            }
            assertEquals(1, errorWindows().size());
            String first = shownText(window);
            assertTrue(first, first.contains("First failure"));
            // The first view shows only the first record.
            assertFalse(first, first.contains("Routine note"));
            assertFalse(first, first.contains("Second failure"));

            click(window, MessageDialog.lng("Next"));
            String second = shownText(window);
            assertTrue(second, second.contains("Second failure"));
            // The cause text is not shown until the details are expanded.
            assertFalse(second, second.contains("second cause"));

            // The details button's label is the SwingX error pane's expand text for the window's
            // locale.
            click(window, UIManagerExt.getString("JXErrorPane.details_expand_text", window.getLocale()));
            String details = shownText(window);
            assertTrue(details, details.contains("java.io.IOException: second cause"));
            // The trace includes the frame of this test method, where the exception was created.
            assertTrue(details, details.contains("VisualHandlerTest.recordsWithExceptionsShareOneErrorWindow"));
        } finally {
            // Closing in the finally block removes the window even when an assertion fails, and
            // the handler and repaint manager are put back.
            click(window, MessageDialog.lng("Close"));
            logger.removeHandler(handler);
            RepaintManager.setCurrentManager(repaintManager);
        }
        assertTrue(errorWindows().isEmpty());
        // No component was marked for repaint off the event thread during the run.
        assertEquals("[]", offEdt.toString());

        // Closing the handler ends the waiting dispatcher.
        Thread dispatcher = dispatcher();
        handler.close();
        // Waits at most five seconds for the dispatcher thread to end.
        dispatcher.join(5000);
        assertFalse(dispatcher.isAlive());
    }
}
