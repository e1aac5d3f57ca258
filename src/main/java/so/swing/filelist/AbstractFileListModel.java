/*
 * Implements listener registration and change notification for file list models, leaving storage
 * and columns to subclasses. Each fire method wraps a row range and a kind (insert, delete or
 * update) in a FileListModelEvent, and fireFileListChanged delivers it to every registered
 * listener. getValue reads a cell by turning the column index into a column name and asking the
 * row for that name.
 */
package so.swing.filelist;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractFileListModel implements FileListModel {

  /**
   * A copy-on-write list lets listeners be added or removed while an event is being delivered
   * without disturbing that delivery.
   */
  private final CopyOnWriteArrayList<FileListModelListener> listeners;

  public AbstractFileListModel() {
    listeners = new CopyOnWriteArrayList<FileListModelListener>();
  }

  @Override
  public void addFileListModelListener(FileListModelListener listener) {
    // The same listener can be added twice and is then notified twice; remove drops one
    // occurrence.
    listeners.add(listener);
  }

  @Override
  public void removeFileListModelListener(FileListModelListener listener) {
    listeners.remove(listener);
  }

  public FileListModelListener[] getTableModelListeners() {
    return listeners.toArray(new FileListModelListener[listeners.size()]);
  }

  public void fireFileListChanged(FileListModelEvent event) {
    if (listeners.isEmpty()) {
      return;
    }

    @SuppressWarnings("unchecked")
    List<FileListModelListener> snapshot = (List<FileListModelListener>) listeners.clone();

    for (FileListModelListener listener : snapshot) {
      listener.fileListChanged(event);
    }
  }

  public void fireFileListDataChanged() {
    // The event built with only a source reports a change to the whole list rather than to
    // specific rows.
    fireFileListChanged(new FileListModelEvent(this));
  }

  public void fireFileListRemoveRow(int row) {
    fireFileListChanged(new FileListModelEvent(this, row, FileListModelEvent.DELETE));
  }

  public void fireFileListRemoveRows(int firstRow, int lastRow) {
    fireFileListChanged(new FileListModelEvent(this, firstRow, lastRow, FileListModelEvent.DELETE));
  }

  public void fireFileListInsertRow(int row) {
    fireFileListChanged(new FileListModelEvent(this, row, FileListModelEvent.INSERT));
  }

  public void fireFileListInsertRows(int firstRow, int lastRow) {
    fireFileListChanged(new FileListModelEvent(this, firstRow, lastRow, FileListModelEvent.INSERT));
  }

  public void fireFileListUpdateRow(int row) {
    fireFileListChanged(new FileListModelEvent(this, row, FileListModelEvent.UPDATE));
  }

  public void fireFileListUpdateRows(int firstRow, int lastRow) {
    fireFileListChanged(new FileListModelEvent(this, firstRow, lastRow, FileListModelEvent.UPDATE));
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return false;
  }

  @Override
  public void setValue(Object aValue, int rowIndex, int columnIndex) {
  }

  @Override
  public Object getValue(int rowIndex, int columnIndex) {
    // The cell is looked up by column name, so a row with no value stored under that name yields
    // whatever its get returns; DefaultFileListTableRow returns null.
    FileListTableRow row = get(rowIndex);
    String columnName = getColumnName(columnIndex);

    return row.get(columnName);
  }

}
