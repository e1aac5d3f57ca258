/*
 * Checks KWaitDialog, a modal dialog over a frame that runs a worker thread. It must close with
 * option 0 when the work ends and with option 2 when Cancel interrupts the work, and either way it
 * must leave the owner frame usable. The frame and dialog are built on the event thread.
 * showAndWait shows the dialog from a later event and polls from the test thread, so the test
 * thread never blocks inside the modal setVisible. The last test checks that a modal KDialog shown
 * off the event thread blocks its caller until it is hidden.
 */
package so.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class KWaitDialogTest {

    /**
     * Set on the event thread by dialog() and disposed after each test. It stays null in the test
     * that never builds one.
     */
    private JFrame frame;

    @After
    public void disposeFrame() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                if (frame != null) {
                    frame.dispose();
                }
            }
        });
    }

    private static Thread sleeper(final long millis) {
        Thread work = new Thread() {
            @Override
            public void run() {
                try {
                    // Interrupting the sleep ends the work early, which is how a cancel shows up.
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    // ends the work
                }
            }
        };
        // The dialog does not wait for a daemon thread, and JUnit's timeout thread is one.
        work.setDaemon(false);
        return work;
    }

    /** Builds a frame and, over it, a wait dialog running the work; shows neither dialog. */
    private KWaitDialog dialog(final Thread work) throws Exception {
        final AtomicReference<KWaitDialog> dialog = new AtomicReference<KWaitDialog>();
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                frame = new JFrame("owner");
                frame.setSize(300, 200);
                frame.setVisible(true);
                // The tests never start the worker themselves, so any run of it comes from
                // KWaitDialog.
                dialog.set(new KWaitDialog(frame, "Wait", new String[] {"Working", " s"}, work));
            }
        });
        return dialog.get();
    }

    private static void flushEvents() throws Exception {
        // An empty invokeAndWait returns only after every event queued before it has run.
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Shows the modal dialog on the event thread and waits until that call returns.
     *
     * @return whether the dialog was opened
     */
    private static boolean showAndWait(final Window dialog) throws Exception {
        final AtomicBoolean opened = new AtomicBoolean();
        final AtomicBoolean returned = new AtomicBoolean();
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                opened.set(true);
            }
        });
        // This uses invokeLater and not invokeAndWait, because the modal setVisible does not
        // return until the dialog closes. The loop below polls for that return instead.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                dialog.setVisible(true);
                returned.set(true);
            }
        });
        while (!returned.get()) {
            Thread.sleep(20);
        }
        // Lets any pending window event be delivered before opened is read.
        flushEvents();
        return opened.get();
    }

    /**
     * Depth-first search that returns the first KButton found. The cancel test clicks the button
     * this returns.
     */
    private static KButton findButton(Container c) {
        for (Component child : c.getComponents()) {
            KButton b = child instanceof KButton ? (KButton) child
                    : child instanceof Container ? findButton((Container) child) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    @Test(timeout = 15000)
    public void closesWhenWorkEndsWithOptionZero() throws Exception {
        Thread work = sleeper(300);
        KWaitDialog dialog = dialog(work);
        assertTrue(showAndWait(dialog));
        // By the time the modal call returns, the work is over and the dialog is no longer
        // displayable.
        assertFalse(work.isAlive());
        assertFalse(dialog.isDisplayable());
        assertTrue(frame.isEnabled());
        assertEquals(0, dialog.getOption());
    }

    @Test(timeout = 15000)
    public void workEndedBeforeShowLeavesTheOwnerUsable() throws Exception {
        // A zero-length sleep ends almost at once, and the loop below waits until the dialog has
        // been disposed.
        KWaitDialog dialog = dialog(sleeper(0));
        // waits until the worker has disposed the dialog
        while (dialog.isDisplayable()) {
            Thread.sleep(20);
        }
        // Showing the already-closed dialog must not open it. It also must not leave the frame
        // disabled or its glass pane visible.
        assertFalse(showAndWait(dialog));
        assertTrue(frame.isEnabled());
        assertFalse(frame.getGlassPane().isVisible());
    }

    @Test(timeout = 15000)
    public void cancelInterruptsWorkWithOptionTwo() throws Exception {
        Thread work = sleeper(10000);
        final KWaitDialog dialog = dialog(work);
        // The test thread is busy in showAndWait, so a separate thread waits until the dialog is
        // showing and then clicks on the event thread.
        Thread clicker = new Thread() {
            @Override
            public void run() {
                try {
                    while (!dialog.isShowing()) {
                        Thread.sleep(20);
                    }
                    SwingUtilities.invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            findButton(dialog).doClick();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        clicker.start();
        showAndWait(dialog);
        // The bounded join turns an interrupt that never arrives into a failed assertion, not a
        // hang.
        work.join(3000);
        assertFalse(work.isAlive());
        assertTrue(frame.isEnabled());
        assertEquals(2, dialog.getOption());
    }

    @Test(timeout = 15000)
    public void kDialogShownModallyOffEventThreadReturnsAfterHide() throws Exception {
        final AtomicReference<KDialog> dialog = new AtomicReference<KDialog>();
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                dialog.set(new KDialog((java.awt.Frame) null, "modal", true));
                dialog.get().setSize(100, 80);
            }
        });
        final AtomicBoolean returned = new AtomicBoolean();
        // setVisible is called off the event thread, so on a modal dialog it must block this
        // thread until the dialog is hidden.
        Thread shower = new Thread() {
            @Override
            public void run() {
                dialog.get().setVisible(true);
                returned.set(true);
            }
        };
        shower.start();
        while (!dialog.get().isShowing()) {
            Thread.sleep(20);
        }
        // Waits a moment after the dialog appears. If returned is still false, the call is still
        // blocked.
        Thread.sleep(100);
        assertFalse(returned.get());
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                dialog.get().setVisible(false);
                dialog.get().dispose();
            }
        });
        // Hiding and disposing on the event thread must release the shower thread within the
        // bounded join.
        shower.join(3000);
        assertTrue(returned.get());
    }
}
