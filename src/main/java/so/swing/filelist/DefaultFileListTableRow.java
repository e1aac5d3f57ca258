/*
 * A file list row that stores its cell values and tooltips in maps keyed by column name, together
 * with its file and a transfer state. fireUpdate asks its model for its own index and fires an
 * update event for that row.
 */
package so.swing.filelist;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import so.i18n.IntlObj;

public class DefaultFileListTableRow implements FileListTableRow {

  private final FileListModel model;
  private File file;

  private final Map<String, Object> columns = new HashMap<String, Object>();
  private final Map<String, IntlObj> toolTips = new HashMap<String, IntlObj>();

  /**
   * The state starts as UNKNOWN; the interface also defines DOWNLOAD and UPLOAD.
   */
  private int fileState = UNKNOWN;

  public DefaultFileListTableRow(FileListModel model, File file) {
    this.model = model;
    this.file = file;
  }

  @Override
  public void set(String columnName, Object value) {
    columns.put(columnName, value);
  }

  @Override
  public Object get(String columnName) {
    return columns.get(columnName);
  }

  @Override
  public void setToolTip(String columnName, IntlObj toolTip) {
    // A null tooltip removes any tooltip stored for that column.
    if (toolTip == null) {
      toolTips.remove(columnName);
    } else {
      toolTips.put(columnName, toolTip);
    }
  }

  @Override
  public IntlObj getToolTipLng(String columnName) {
    return toolTips.get(columnName);
  }

  @Override
  public String getToolTip(String columnName) {
    IntlObj msg = toolTips.get(columnName);

    return msg != null ? msg.toString() : null;
  }

  @Override
  public String getFileName() {
    // With no file the name is null.
    if (file != null) {
      return file.getName();
    }

    return null;
  }

  @Override
  public File getFile() {
    return file;
  }

  @Override
  public void setFile(File destFile) {
    file = destFile;
  }

  @Override
  public void fireUpdate() {
    // Nothing is fired when the model is not an AbstractFileListModel or does not find the row.
    // With DefaultFileListModel, which finds rows by file name, a call to setFile changes which
    // row is reported.
    if (model instanceof AbstractFileListModel) {
      int rowIndex = model.indexOf(this);

      if (rowIndex != -1) {
        ((AbstractFileListModel) model).fireFileListUpdateRow(rowIndex);
      }
    }
  }

  @Override
  public int getFileState() {
    return fileState;
  }

  @Override
  public void setFileState(int state) {
    fileState = state;
  }

}
