/*
 * Decides how a file list behaves: it translates texts, builds the column model, creates and
 * copies rows for files, confirms removals, and acts on selected rows (start, pause, stop, view,
 * save). It also reports which files and rows it accepts and which play buttons apply.
 */
package so.swing.filelist;

import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;

public interface FileListControler {

  String translate(String name);

  String translateTooltip(FileListTableRow row);

  FileListColumnModel createFLColumnModel(FileListModel model);

  boolean haveFile(FileListTableRow fltRow);

  File getFile(FileListTableRow fltRow);

  void initOpenFileChooser(JFileChooser fileChooser);

  void initSaveFileChooser(JFileChooser fileChooser);

  FileListTableRow createRow(KFileList fileList, File file);

  FileListTableRow copyRow(KFileList fileList, FileListTableRow srcRow, Object sourceId);

  boolean canOverrideRow(KFileList fileList, FileListTableRow row, FileListTableRow oldRow);

  boolean confirmRemoving(KFileList fileList, FileListTableRow[] rows);

  void start(FileListTableRow[] rows);

  void pause(FileListTableRow[] rows);

  void stop(FileListTableRow[] rows);

  void view(FileListTableRow[] rows);

  void save(FileListTableRow[] rows, File dir);

  void fileAdded(FileListTableRow row);

  /**
   * Identifies this controller's lists for copied rows; copyRow receives a source id as its last
   * argument. DefaultFileListControler returns a VMID it creates for each controller instance.
   */
  public Object getSourceId();

  boolean isStarted(FileListTableRow[] rows);

  boolean isFinished(FileListTableRow[] rows);

  boolean acceptFiles(List<File> files);

  boolean acceptRows(List<FileListTableRow> rows);

  PlayButtons checkPlayButtons(FileListTableRow... row);

}
