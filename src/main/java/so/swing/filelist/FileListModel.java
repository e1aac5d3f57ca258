/*
 * Holds the rows and columns of a file list, notifies listeners of changes, and gives cell access
 * by row and column index.
 */
package so.swing.filelist;

public interface FileListModel {

  void addFileListModelListener(FileListModelListener listener);

  void removeFileListModelListener(FileListModelListener listener);

  int getColumnCount();

  String getColumnName(int columnIndex);

  boolean isProgressColumn(int columnIndex);

  int getRowCount();

  FileListTableRow get(int rowIndex);

  /**
   * Returns -1 when the row is not in the model; DefaultFileListModel matches rows by file name.
   */
  int indexOf(FileListTableRow row);

  void set(int index, FileListTableRow row);

  void add(FileListTableRow row);

  void remove(FileListTableRow row);

  void insertRow(int index, FileListTableRow row);

  boolean isCellEditable(int rowIndex, int columnIndex);

  void setValue(Object aValue, int rowIndex, int columnIndex);

  Object getValue(int rowIndex, int columnIndex);

}
