/*
 * Runs a background worker while a Swing timer drives a progress monitor dialog. go() builds the
 * monitor from the configured settings, then starts the timer and the worker. Each timer tick
 * raises a step counter, updates the note and the optional print stream, and advances the
 * progress. When the monitor is canceled or the worker reports it has finished or was interrupted,
 * the tick closes the monitor, stops the timer and notifies registered action listeners with the
 * worker's result as the event source.
 */
package so.swing.workers;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintStream;

import javax.swing.Timer;
import javax.swing.event.EventListenerList;

import so.swing.KProgressMonitor;

public class WorkTask {
  public static final int ONE_SECOND = 1000;

  /**
   * Step counter, raised once per timer tick; it is both the progress value and the number
   * substituted into the message.
   */
  private int current = 0;
  private boolean done = false;
  private boolean canceled = false;
  private boolean modal = true;
  protected KSwingWorker worker;
  protected KProgressMonitor progressMonitor;
  protected Component parent;
  private String label;//Message displayed in progressMonitor dialog, beneath the title
  private String message;//Message shown as the progress note and printed to prStream
  private String title;
  private Timer timer;
  protected int millisToDecideToPopup = 500;
  protected int millisToPopup = 2000;
  /**
   * The default of -1 is passed to the monitor as its maximum in go(); call setMax before go() to
   * give the bar a real range.
   */
  protected int max = -1;//For determinate progress

  protected EventListenerList listenerList = new EventListenerList();
  protected PrintStream prStream;
  protected int delayTime =  ONE_SECOND;//Run the progress, updating once every delayTime.

  public WorkTask(Component parent, String title, String label, String message, KSwingWorker worker) {
    super();
    this.parent = parent;
    this.worker = worker;
    this.title = title;
    this.label = label;
    this.message = message;
  }

/**
 * Go !!
 */
  public void go() {
    // The delay, modality and popup settings are read only here, so setters called after go() do
    // not affect the running task.
    timer = new Timer(delayTime, new TimerListener());
    progressMonitor = new KProgressMonitor(parent,
      title, label, "", 0, max);
    progressMonitor.setMaximum(max);
    progressMonitor.setModal(modal);
    progressMonitor.setMillisToDecideToPopup(millisToDecideToPopup);
    progressMonitor.setMillisToPopup(millisToPopup);
    timer.start();
    worker.start();
  }

  public void addActionListener(ActionListener aListener) {
    if(aListener != null) {
      listenerList.add(ActionListener.class, aListener);
    }
  }

  public void removeActionListener(ActionListener listener) {
     listenerList.remove(ActionListener.class, listener);
  }

  public ActionListener[] getActionListeners() {
    return listenerList.getListeners(ActionListener.class);
  }

  protected void fireActionPerformed(ActionEvent e) {
    Object[] listeners = listenerList.getListenerList();
    // The list stores class/listener pairs, so it is walked backwards two slots at a time, and the
    // listeners added last are notified first.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ActionListener.class) {
        ((ActionListener)listeners[i+1]).actionPerformed(e);
      }
    }
  }

  public int getCurrent() {
    return current;
  }

  /**
   * Requires go() to have run first, because the timer is created there. Clearing the message
   * makes any later tick skip the note and print step.
   */
  public void stop() {
    timer.stop();
    canceled = true;
    done = false;//Stopped gives the appearance of cancelled?
    message = null;
  }

  public boolean isDone() {
    return done;
  }

  public String getMessage() {
    return message;
  }

  private class TimerListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent evt) {
      current++;
      // Read before the finish check, so the final tick still reports the message even though
      // stop() clears it afterwards.
      String currentMessage = getMessage();

      if(currentMessage!=null) {
        currentMessage=formatMessage(getCurrent(), currentMessage);
        progressMonitor.setNote(currentMessage);
        println(currentMessage);
      }

      if (progressMonitor.isCanceled() || isDone() || worker.isFinished() || worker.interrupted()) {
        System.out.println("[WorkTask.actionPerformed] ProgressMonitor.close()!");

        progressMonitor.close();
        stop();
        if (isDone() || worker.isFinished()) {
          println("Task completed." + (currentMessage != null?currentMessage:""));
        } else {
          println("Task canceled.");
        }
        // ActionEvent rejects a null source, so a null result falls back to the worker itself.
        Object value = worker.get();
        if(value==null) {
          value=worker;
        }
        fireActionPerformed(new ActionEvent(value, 0, null));
      } else {
        // Progress advances only on ticks that do not end the task.
        progressMonitor.setProgress(getCurrent());
      }
    }
  }//TimerListener class

/**
 * The default is ONE_SECOND, a thousand milliseconds.
 *
 * @param delayTime The delayTime to set.
 */
  public void setDelayTime(int delayTime) {
    this.delayTime = delayTime;
  }

/**
 *
 * @param millisToDecideToPopup The millisToDecideToPopup to set.(default is 500)
 */
  public void setMillisToDecideToPopup(int millisToDecideToPopup) {
    this.millisToDecideToPopup = millisToDecideToPopup;
  }

/**
 *
 * @param millisToPopup The millisToPopup to set.(default is 2000)
 */
  public void setMillisToPopup(int millisToPopup) {
    this.millisToPopup = millisToPopup;
  }

/**
 *
 * @param modal The modal to set.
 */
  public void setModal(boolean modal) {
    this.modal = modal;
  }

  public boolean isModal() {
    return this.modal;
  }

  public void setMax(int max) {
    this.max = max;
  }

  public void setPrStream(PrintStream prStream) {
    this.prStream = prStream;
  }

  public PrintStream getPrStream() {
    return(this.prStream);
  }

  /**
   * Output is dropped without error when no stream has been set.
   */
  protected void print(String message) {
    if(prStream != null) {
      prStream.print(message);
    }
 }

  protected void println(String message) {
    if(prStream != null) {
      prStream.println(message);
    }
  }

  // Replaces each "[step]" in the message with the step number.
  protected String formatMessage(int step, String message) {
    // replaceAll takes a regular expression, so the brackets are escaped. At step 3, "Loaded
    // [step] of 10" becomes "Loaded 3 of 10".
    return message.replaceAll("\\[step\\]", step+"");
  }

}//WorkTask class
