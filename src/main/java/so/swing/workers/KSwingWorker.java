package so.swing.workers;

/**
 * Runs construct() on a background thread of its own. The state can be polled from any thread,
 * and get() never blocks, so the event thread may call it at any time.
 */
public abstract class KSwingWorker {
  /**
   * value is written before the volatile finished, so a thread that reads finished as true also
   * sees value.
   */
  private volatile Object value;
  private volatile boolean finished = false;
  private volatile boolean interrupted = false;
  private Thread thread;

  public KSwingWorker() {
    super();
  }

  /**
   * Does the work on the background thread.
   *
   * @return the result of the work, returned later by get()
   */
  public abstract Object construct();

  /**
   * Starts the background thread that calls construct().
   */
  public synchronized void start() {
    // The thread is named after the worker's class.
    thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          value = construct();
        } finally {
          // Also set when construct() throws, so that pollers see the end of the work.
          finished = true;
        }
      }
    }, getClass().getName());
    thread.start();
  }

  /**
   * @return true once construct() has returned
   */
  public boolean isFinished() {
    return finished;
  }

  /**
   * @return true once interrupt() has been called
   */
  public boolean interrupted() {
    return interrupted;
  }

  /**
   * Asks the work to stop by interrupting the background thread.
   */
  public synchronized void interrupt() {
    interrupted = true;
    if(thread != null) {
      // Interruption only sets the thread's flag; construct must check it to stop. Before start
      // there is no thread and only the flag is set.
      thread.interrupt();
    }
  }

  /**
   * @return the value construct() returned, or null while the work is unfinished
   */
  public Object get() {
    // When construct threw, finished is true and null is returned.
    return finished ? value : null;
  }
}
