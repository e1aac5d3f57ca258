/*
 * Tests WorkTask running a SleepingWorker behind a progress dialog. start registers a listener
 * that records each event's source and calls go on the event thread; dialog and find then poll the
 * open windows for the monitor and its controls. A finished worker's value must arrive as the
 * single event source, with the dialog showing the step note while it runs. A Cancel click while
 * the worker still sleeps must end the task with the worker itself as source and close the dialog.
 */
package so.swing.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class WorkTaskTest {

  /** A worker that sleeps for the given time, unless interrupted, and returns the given value. */
  static class SleepingWorker extends KSwingWorker {
    private final long millis;
    private final Object value;

    SleepingWorker(long millis, Object value) {
      this.millis = millis;
      this.value = value;
    }

    /**
     * When interrupted, the worker returns "interrupted" instead of its value, so an interrupt
     * ends the sleep early.
     */
    @Override
    public Object construct() {
      try {
        Thread.sleep(millis);
      } catch(InterruptedException e) {
        return "interrupted";
      }
      return value;
    }
  }

  /** Starts the task on the event thread, ticking every 50 ms; the list collects event sources. */
  public static List<Object> start(final WorkTask task) throws Exception {
    final List<Object> sources = new CopyOnWriteArrayList<Object>();
    // The task ticks every 50 ms, which gives the step note time to change while the worker
    // sleeps.
    task.setDelayTime(50);
    task.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        sources.add(e.getSource());
      }
    });
    SwingUtilities.invokeAndWait(new Runnable() {
      @Override
      public void run() {
        // go is called on the event thread.
        task.go();
      }
    });
    return sources;
  }

  /**
   * Polls at most 200 times 20 ms, about 4 s, and returns quietly if the size is never reached,
   * leaving the check to the asserts that follow.
   */
  public static void waitFor(List<?> list, int size) throws InterruptedException {
    for(int i = 0; i < 200 && list.size() < size; i++) {
      Thread.sleep(20);
    }
  }

  /** Finds, on the event thread, the visible dialog with the title; null if there is none. */
  private static Dialog dialog(final String title) throws Exception {
    final AtomicReference<Dialog> found = new AtomicReference<Dialog>();
    SwingUtilities.invokeAndWait(new Runnable() {
      @Override
      public void run() {
        for(Window w : Window.getWindows()) {
          // If several matching dialogs are showing, the last one found wins.
          if(w instanceof Dialog && w.isShowing() && title.equals(((Dialog)w).getTitle())) {
            found.set((Dialog)w);
          }
        }
      }
    });
    return found.get();
  }

  private static <T extends Component> T find(Container c, Class<T> type, String regex) {
    for(Component child : c.getComponents()) {
      if(type.isInstance(child)) {
        // Text is read from a JLabel, otherwise through AbstractButton, so only those two types
        // are searched for.
        String text = child instanceof JLabel ? ((JLabel)child).getText() : ((AbstractButton)child).getText();
        // matches must cover the whole text, not just part of it.
        if(text != null && text.matches(regex)) {
          return type.cast(child);
        }
      }
      if(child instanceof Container) {
        T t = find((Container)child, type, regex);
        if(t != null) {
          return t;
        }
      }
    }
    return null;
  }

  @Test(timeout = 15000)
  public void resultReachesListenerOnceWhileMonitorShowsStep() throws Exception {
    // The asserted note "Step \d+ done" shows that [step] in the note is replaced by a number.
    WorkTask task = new WorkTask(null, "Work", "Working", "Step [step] done", new SleepingWorker(1000, "result"));
    // Zero decide and popup times make the monitor appear at once.
    task.setMillisToDecideToPopup(0);
    task.setMillisToPopup(0);
    List<Object> sources = start(task);
    JLabel note = null;
    for(int i = 0; i < 200 && note == null; i++) {
      Dialog d = dialog("Work");
      note = d == null ? null : find(d, JLabel.class, "Step \\d+ done");
      Thread.sleep(20);
    }
    assertNotNull("the monitor shows the note", note);
    waitFor(sources, 1);
    // The extra wait gives a second, unexpected event time to arrive before the count is checked.
    Thread.sleep(200);
    assertEquals(1, sources.size());
    assertEquals("result", sources.get(0));
    // Once the result is delivered, the dialog must be gone.
    assertEquals(null, dialog("Work"));
  }

  @Test(timeout = 15000)
  public void cancelInMonitorEndsTaskWhileWorkerRuns() throws Exception {
    SleepingWorker worker = new SleepingWorker(5000, "late");
    WorkTask task = new WorkTask(null, "Cancel me", "Working", "Step [step]", worker);
    task.setMillisToDecideToPopup(0);
    task.setMillisToPopup(0);
    List<Object> sources = start(task);
    Dialog d = null;
    for(int i = 0; i < 200 && d == null; i++) {
      Thread.sleep(20);
      d = dialog("Cancel me");
    }
    assertNotNull(d);
    // The first button with any text in the dialog is taken as Cancel.
    final AbstractButton cancel = find(d, AbstractButton.class, ".+");
    SwingUtilities.invokeAndWait(new Runnable() {
      @Override
      public void run() {
        cancel.doClick();
      }
    });
    waitFor(sources, 1);
    try {
      assertEquals(1, sources.size());
      assertFalse(worker.isFinished());
      // get() returned null for the unfinished worker, so the worker itself is the source.
      assertSame(worker, sources.get(0));
      assertEquals(null, dialog("Cancel me"));
    } finally {
      // Interrupting cuts the 5 s sleep short, so the worker does not outlive the test.
      worker.interrupt();
    }
  }
}
