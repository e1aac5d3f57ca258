package so.swing.filelist;

import java.util.EventObject;

/**
 * Tells listeners which rows of a FileListModel were inserted, updated or deleted.
 */
public class FileListModelEvent extends EventObject {

  private static final long serialVersionUID = -4311726530981416612L;

  /**
   * The sign follows the change in row count: +1 insert, -1 delete, 0 for neither.
   */
  public static final int INSERT = 1;
  public static final int UPDATE = 0;
  public static final int DELETE = -1;

  private final int firstRow;
  private final int lastRow;
  private final int type;

  /**
   * The whole list changed: rows 0 to Integer.MAX_VALUE are updated.
   */
  public FileListModelEvent(FileListModel source) {
    // Integer.MAX_VALUE as last row means up to the end; a listener should cut it down to its own
    // row count, not loop to it.
    this(source, 0, Integer.MAX_VALUE, UPDATE);
  }

  public FileListModelEvent(FileListModel source, int row, int type) {
    // A single row: the first and last row are the same.
    this(source, row, row, type);
  }

  /**
   * Both row bounds are inclusive; type is INSERT, UPDATE or DELETE.
   */
  public FileListModelEvent(FileListModel source, int firstRow, int lastRow, int type) {
    super(source);
    this.firstRow = firstRow;
    this.lastRow = lastRow;
    this.type = type;
  }

  public int getType() {
    return type;
  }

  public int getFirstRow() {
    return firstRow;
  }

  public int getLastRow() {
    return lastRow;
  }

}
