/*
 * Checks that FileSelection offers its files as text/uri-list text with CRLF line ends. getFiles
 * must read the same files back, both from a FileSelection and from another program's Transferable
 * that offers only that text.
 */
package so.swing.filelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FileSelectionTest {

  @Test
  public void uriListTextRoundTripsTheFiles() throws Exception {
    // A space and a '#' must be escaped in a file URI, so an equal list after the round trip shows
    // the escapes are decoded.
    List<File> files = Arrays.asList(new File("/tmp/a b.txt").getAbsoluteFile(), new File("/tmp/dir/c#1.png").getAbsoluteFile());
    final DataFlavor uriList = new DataFlavor("text/uri-list;class=java.lang.String");
    // Built with null for the other arguments and CutHandshaking.NONE, so only the file list
    // matters.
    FileSelection selection = new FileSelection(files, null, FileSelection.CutHandshaking.NONE, null, null);

    final String text = (String) selection.getTransferData(uriList);
    assertTrue(text, text.startsWith("file:///"));
    assertTrue(text, text.endsWith("\r\n"));
    assertEquals(files, FileSelection.getFiles(selection));

    // Only the text, with a comment line, as another program hands it over.
    Transferable onlyText = new StringSelection("") {
      public boolean isDataFlavorSupported(DataFlavor flavor) {
        return uriList.equals(flavor);
      }

      public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!uriList.equals(flavor)) {
          throw new UnsupportedFlavorException(flavor);
        }
        return "# dropped files\r\n" + text;
      }
    };
    assertEquals(files, FileSelection.getFiles(onlyText));
  }
}
