/*
 * Exercises KFileList through its public methods and the Swing actions bound to its table,
 * touching components on the event dispatch thread. The list helper builds a filled list with
 * EdtTask.runAndWait. For steps that open a modal JOptionPane, later posts the step without
 * waiting, answer finds the pane from the test thread and clicks a button, and await then checks
 * that the step returned. Assertions read the table through names, which joins the first column,
 * and the rows through getModel. Each test gets its files from the TemporaryFolder rule, which
 * makes a fresh folder per test and deletes it afterwards.
 */
package so.swing.filelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import so.swing.ComponentSearch;

public class KFileListTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Class.cast lets null through, so if ComponentSearch.find returns null the caller gets null,
   * which answer tests for when it checks pane.
   */
  private static <T> T find(Component c, Class<T> type) {
    return type.cast(ComponentSearch.find(c, type::isInstance));
  }

  /** Waits for the showing option pane, reads its message and presses the button with the given text. */
  private static String answer(final String button) throws Exception {
    // Polls up to 100 times with 100 ms pauses, about ten seconds, because the dialog opens
    // asynchronously once the task posted by later runs.
    for (int i = 0; i < 100; i++) {
      for (Window w : Window.getWindows()) {
        // Only showing windows are searched, so hidden or disposed windows left from earlier tests
        // cannot be answered by mistake.
        final JOptionPane pane = w.isShowing() ? find(w, JOptionPane.class) : null;
        if (pane != null) {
          // A one-element array carries the message out of the anonymous task, whose captured
          // locals must be final.
          final String[] message = new String[1];
          // Reading the message and clicking both run on the event thread, and runAndWait returns
          // once the click is done; the click closes the pane and lets the blocked task posted by
          // later go on.
          EdtTask.runAndWait(new EdtTask() {
            public void run() {
              message[0] = String.valueOf(pane.getMessage());
              for (AbstractButton b : buttons(pane)) {
                // Either the visible text or the action command may match, so a caller can name a
                // button either way.
                if (button.equals(b.getText()) || button.equals(b.getActionCommand())) {
                  b.doClick();
                  return;
                }
              }
              throw new AssertionError("no button " + button);
            }
          });
          return message[0];
        }
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no dialog shown");
  }

  /**
   * Collects buttons depth first in component order; a button's own children are not searched,
   * because the else branch only descends into containers that are not buttons.
   */
  private static List<AbstractButton> buttons(Container c) {
    List<AbstractButton> rval = new java.util.ArrayList<AbstractButton>();
    for (Component child : c.getComponents()) {
      if (child instanceof AbstractButton) {
        rval.add((AbstractButton) child);
      } else if (child instanceof Container) {
        rval.addAll(buttons((Container) child));
      }
    }
    return rval;
  }

  /**
   * Posts the task with invokeLater and returns at once, which leaves the test thread free to
   * answer a modal dialog the task opens. done becomes true only when the task returns normally;
   * an exception is rethrown on the event thread and done stays false, so await fails.
   */
  private static void later(final AtomicBoolean done, final EdtTask task) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        try {
          task.run();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
        done.set(true);
      }
    });
  }

  /**
   * Waits up to 100 times 50 ms, five seconds in all, then asserts that the posted task finished.
   */
  private static void await(AtomicBoolean done) throws InterruptedException {
    for (int i = 0; i < 100 && !done.get(); i++) {
      Thread.sleep(50);
    }
    assertTrue(done.get());
  }

  /**
   * Joins column 0 of every row with commas, in view order; an empty table gives an empty string.
   */
  private static String names(JTable table) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < table.getRowCount(); i++) {
      sb.append(sb.length() > 0 ? "," : "").append(table.getValueAt(i, 0));
    }
    return sb.toString();
  }

  /**
   * Creates and fills the list on the event thread; with no files, addFiles gets an empty list.
   */
  private KFileList list(final File... files) throws Exception {
    final KFileList[] list = new KFileList[1];
    EdtTask.runAndWait(new EdtTask() {
      public void run() {
        list[0] = new KFileList();
        list[0].addFiles(Arrays.asList(files));
      }
    });
    return list[0];
  }

  @Test(timeout = 30000)
  public void addFilesGivesRowsNamedAfterTheFiles() throws Exception {
    final File a = tmp.newFile("a.txt");
    final File b = tmp.newFile("b.txt");
    final KFileList list = list();
    final boolean[] added = new boolean[1];
    EdtTask.runAndWait(new EdtTask() {
      public void run() {
        // The temporary folder itself is passed along with the two files; the expected names show
        // that it adds no row while the call still returns true.
        added[0] = list.addFiles(Arrays.asList(a, b, tmp.getRoot()));
      }
    });
    JTable table = find(list, JTable.class);

    assertTrue(added[0]);
    assertEquals("a.txt,b.txt", names(table));
    // The second column of a freshly added row holds 0.
    assertEquals(0, table.getValueAt(1, 1));
    assertEquals(FileListTableRow.UPLOAD, list.getModel().get(0).getFileState());
  }

  @Test(timeout = 30000)
  public void copyPasteAndDropIntoAnotherList() throws Exception {
    final File a = tmp.newFile("a.txt");
    final File b = tmp.newFile("b.txt");
    final KFileList source = list(a, b, tmp.newFile("e.txt"));
    final KFileList target = list();
    final JTable sourceTable = find(source, JTable.class);
    final JTable targetTable = find(target, JTable.class);

    EdtTask.runAndWait(new EdtTask() {
      public void run() {
        // A downloaded row is copied as it is, with its values and state.
        FileListTableRow row = source.getModel().get(1);
        row.setFileState(FileListTableRow.DOWNLOAD);
        row.set("Status", 40);
        // All three rows are selected, so the copy carries the download row b and the upload rows
        // a and e.
        sourceTable.setRowSelectionInterval(0, 2);
        // The standard copy and paste actions call the transfer handler of the table named as the
        // event source and exchange the data through the clipboard.
        TransferHandler.getCopyAction().actionPerformed(new ActionEvent(sourceTable, ActionEvent.ACTION_PERFORMED, "copy"));
        TransferHandler.getPasteAction().actionPerformed(new ActionEvent(targetTable, ActionEvent.ACTION_PERFORMED, "paste"));
      }
    });
    // The download row comes at once; the upload rows follow in their selection order.
    assertEquals("b.txt,a.txt,e.txt", names(targetTable));
    // indexOf finds the target row that the model matches to the source row, so the pasted row can
    // be checked whatever its position.
    FileListTableRow copied = target.getModel().get(target.getModel().indexOf(source.getModel().get(1)));
    assertEquals(b, copied.getFile());
    assertEquals(40, copied.get("Status"));
    assertEquals(FileListTableRow.DOWNLOAD, copied.getFileState());
    // The upload row that was not finished is added again from its file.
    assertEquals(a, target.getModel().get(target.getModel().indexOf(source.getModel().get(0))).getFile());

    // The space in the name turns into %20 in the URI, so the import has to decode it to reach the
    // file.
    final File c = tmp.newFile("c d.txt");
    EdtTask.runAndWait(new EdtTask() {
      public void run() {
        // A file list as another program drops it: only its uri-list text.
        Transferable uris = new Transferable() {
          public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] { uriList() };
          }

          public boolean isDataFlavorSupported(DataFlavor flavor) {
            return uriList().equals(flavor);
          }

          public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            if (!isDataFlavorSupported(flavor)) {
              throw new UnsupportedFlavorException(flavor);
            }
            // Entries in text/uri-list end in CR LF.
            return c.toURI() + "\r\n";
          }
        };
        // A TransferSupport built without a drop location stands for a paste; importData returns
        // true only if the handler accepted the data.
        assertTrue(targetTable.getTransferHandler().importData(new TransferHandler.TransferSupport(targetTable, uris)));
      }
    });
    // The dropped file becomes the fourth row, after the three pasted ones.
    assertEquals("c d.txt", targetTable.getValueAt(3, 0));
  }

  /**
   * Loading java.lang.String cannot fail, so the checked exception is only wrapped.
   */
  private static DataFlavor uriList() {
    try {
      return new DataFlavor("text/uri-list;class=java.lang.String");
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  @Test(timeout = 30000)
  public void existingFileIsAskedAboutByName() throws Exception {
    final KFileList list = list(tmp.newFile("a.txt"), tmp.newFile("b.txt"));
    // This is a new File object for a path already listed, so the test does not depend on object
    // identity.
    final File a = new File(tmp.getRoot(), "a.txt");
    final File c = tmp.newFile("c.txt");
    final boolean[] added = new boolean[1];
    AtomicBoolean done = new AtomicBoolean();

    later(done, new EdtTask() {
      public void run() {
        added[0] = list.addFiles(Arrays.asList(a, c));
      }
    });
    // More files follow, so the dialog offers to skip this one.
    assertEquals("File with name a.txt already exists.", answer("Skip file"));
    await(done);

    // The call still reports success because c.txt is added after a.txt is skipped.
    assertTrue(added[0]);
    assertEquals("a.txt,b.txt,c.txt", names(find(list, JTable.class)));
  }

  @Test(timeout = 30000)
  public void deleteAsksAndRemovesTheSelectedRows() throws Exception {
    final KFileList list = list(tmp.newFile("a.txt"), tmp.newFile("b.txt"), tmp.newFile("c.txt"));
    final JTable table = find(list, JTable.class);
    AtomicBoolean done = new AtomicBoolean();

    later(done, new EdtTask() {
      public void run() {
        // Rows 1 and 2 are selected, which gives the count of 2 in the confirmation text.
        table.setRowSelectionInterval(1, 2);
        table.getActionMap().get("deleteSelectedRows").actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "delete"));
      }
    });
    // Blocks until the confirmation shows, returns its message and presses Yes; only then can the
    // posted task finish.
    String message = answer("Yes");
    await(done);

    assertEquals("Do you want to delete the 2 selected files?", message);
    assertEquals("a.txt", names(table));
  }

  @Test(timeout = 30000)
  public void clearReportsTheRemovedRows() throws Exception {
    final KFileList list = list(tmp.newFile("a.txt"), tmp.newFile("b.txt"));
    final List<String> events = new java.util.ArrayList<String>();
    // The listener and both clears run inside one event-thread task, so events is complete when
    // runAndWait returns and needs no locking.
    EdtTask.runAndWait(new EdtTask() {
      public void run() {
        // The cast assumes that the list's model is a DefaultFileListModel, which owns the
        // listener and clear methods used here.
        DefaultFileListModel model = (DefaultFileListModel) list.getModel();
        model.addFileListModelListener(new FileListModelListener() {
          public void fileListChanged(FileListModelEvent e) {
            events.add(e.getType() + ":" + e.getFirstRow() + ".." + e.getLastRow());
          }
        });
        find(list, JTable.class).setRowSelectionInterval(1, 1);
        model.clear();
        assertEquals(0, find(list, JTable.class).getRowCount());
        // An empty list reports no removed rows.
        model.clear();
      }
    });
    // A single DELETE event spans both former rows, 0 to 1; the second clear adds nothing.
    assertEquals("[" + FileListModelEvent.DELETE + ":0..1]", events.toString());
  }
}
