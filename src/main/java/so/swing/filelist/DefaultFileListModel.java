/*
 * Stores file rows in an ordered list, with a fixed set of column names and progress-column flags.
 * Each change to the list fires the matching insert, delete or update event through
 * AbstractFileListModel. Rows are found by their file name, so the index reported for a row is
 * that of the first row with the same name.
 */
package so.swing.filelist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

public class DefaultFileListModel extends AbstractFileListModel {

  /**
   * With the no-argument constructor, column 1 ("Status") is the progress column.
   */
  private final static List<String> DEFAULT_COLUMN = Arrays.asList(new String[] { "File name", "Status" });

  private final String[] columnNames;
  private final BitSet progressColumns;

  private List<FileListTableRow> fileListRows;

  public DefaultFileListModel() {
    this(DEFAULT_COLUMN, 1);
  }

  public DefaultFileListModel(String[] columnNames, int... progressColumn) {
    this(Arrays.asList(columnNames), progressColumn);
  }

  public DefaultFileListModel(List<String> columnNames, int... progressColumn) {
    fileListRows = new ArrayList<FileListTableRow>();
    this.columnNames = columnNames.toArray(new String[columnNames.size()]);
    progressColumns = new BitSet();

    // Progress indexes are stored as given. An index at or beyond the column count is set in the
    // BitSet but never matches a real column.
    for (int i : progressColumn) {
      progressColumns.set(i);
    }
  }

  @Override
  public int getColumnCount() {
    return columnNames.length;
  }

  @Override
  public String getColumnName(int columnIndex) {
    return columnNames[columnIndex];
  }

  @Override
  public boolean isProgressColumn(int columnIndex) {
    return progressColumns.get(columnIndex);
  }

  @Override
  public int getRowCount() {
    return fileListRows.size();
  }

  @Override
  public FileListTableRow get(int rowIndex) {
    return fileListRows.get(rowIndex);
  }

  @Override
  public int indexOf(FileListTableRow row) {
    return indexOf(row.getFileName());
  }

  /**
   * Linear search by file name. It returns the first matching position, or -1 when no row has that
   * name.
   */
  public int indexOf(String fileName) {
    for (int i = 0; i < fileListRows.size(); i++) {
      if (fileListRows.get(i).getFileName().equals(fileName)) {
        return i;
      }
    }

    return -1;
  }

  @Override
  public void set(int index, FileListTableRow row) {
    fileListRows.set(index, row);
    fireFileListUpdateRow(index);
  }

  @Override
  public void add(FileListTableRow row) {
    fileListRows.add(row);
    // The inserted position is found again by file name. With no duplicate names it is the last
    // index.
    fireFileListInsertRow(indexOf(row));
  }

  @Override
  public void remove(FileListTableRow row) {
    // The index is taken before removal, because afterwards the row can no longer be found.
    int index = indexOf(row);

    if (fileListRows.remove(row)) {
      fireFileListRemoveRow(index);
    }
  }

  public void clear() {
    int size = fileListRows.size();

    fileListRows.clear();
    // Reports rows 0..size-1; clearing an empty list removes no row and fires nothing.
    if (size > 0) {
      fireFileListRemoveRows(0, size - 1);
    }
  }

  @Override
  public void insertRow(int index, FileListTableRow row) {
    // The event reports the index given, which must be 0..size or ArrayList.add throws.
    fileListRows.add(index, row);
    fireFileListInsertRow(index);
  }

}
