/*
 * One file in a file list: cell values and tooltips keyed by column name, its file, and a transfer
 * state.
 */
package so.swing.filelist;

import java.io.File;

import so.i18n.IntlObj;

public interface FileListTableRow {

  /**
   * Values for getFileState; DefaultFileListTableRow starts at UNKNOWN.
   */
  public final static int UNKNOWN = 0;

  public final static int DOWNLOAD = 1;

  public final static int UPLOAD = 2;

  void set(String columnName, Object value);

  Object get(String columnName);

  String getFileName();

  void setToolTip(String columnName, IntlObj toolTip);

  String getToolTip(String columnName);

  IntlObj getToolTipLng(String columnName);

  File getFile();

  void setFile(File file);

  void fireUpdate();

  int getFileState();

  void setFileState(int state);
}
