/*
 * Receives each change event fired by a file list model.
 */
package so.swing.filelist;

public interface FileListModelListener {

  public void fileListChanged(FileListModelEvent event);
}
