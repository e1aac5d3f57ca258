package so.swing.filelist;

import javax.swing.SwingUtilities;

/**
 * Test code to run on the event dispatch thread; runAndWait hands back what it threw.
 */
public interface EdtTask {

  void run() throws Exception;

  static void runAndWait(final EdtTask task) throws Exception {
    final Throwable[] failure = new Throwable[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        try {
          task.run();
        } catch (Throwable e) {
          failure[0] = e;
        }
      }
    });
    // Errors such as failed asserts come back unchanged, and so do exceptions.
    if (failure[0] instanceof Error) {
      throw (Error) failure[0];
    } else if (failure[0] != null) {
      throw (Exception) failure[0];
    }
  }
}
