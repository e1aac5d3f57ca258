package so.swing.filelist;

import java.io.File;
import java.rmi.dgc.VMID;
import java.util.List;

import javax.swing.JFileChooser;

/**
 * Minimal controller: the actions do nothing, no row is ever started or finished, and every file
 * and row is accepted.
 */
public class DefaultFileListControler extends AbstractFileListControler {

  /**
   * Identifies rows copied or cut from a list of this controller; serializable, as it travels
   * inside FileSelection.
   */
  private final VMID sourceId = new VMID();

  @Override
  protected String getI18NBaseName() {
    // Message bundle base name used by translate and lng.
    return "KSwing";
  }

  @Override
  public String translateTooltip(FileListTableRow rec) {
    return null;
  }

  @Override
  public FileListColumnModel createFLColumnModel(FileListModel model) {
    return new DefaultFileListColumnModel(model);
  }

  @Override
  public boolean haveFile(FileListTableRow fltRow) {
    File file = fltRow.getFile();

    // True only for an existing regular file, never for a directory.
    return (file != null) && file.exists() && file.isFile();
  }

  @Override
  public File getFile(FileListTableRow fltRow) {
    return fltRow.getFile();
  }

  @Override
  public void initOpenFileChooser(JFileChooser fileChooser) {
  }

  @Override
  public void initSaveFileChooser(JFileChooser fileChooser) {
  }

  @Override
  public FileListTableRow createRow(KFileList fileList, File file) {
    FileListModel model = fileList.getModel();
    FileListTableRow row = new DefaultFileListTableRow(model, file);

    // The model reads each cell by column name.
    row.set("File name", file.getName());
    row.set("Status", 0);
    return row;
  }

  @Override
  public boolean canOverrideRow(KFileList fileList, FileListTableRow row, FileListTableRow oldRow) {
    // Rows are never replaced by a new row for the same file.
    return false;
  }

  @Override
  public void start(FileListTableRow[] rows) {
  }

  @Override
  public void pause(FileListTableRow[] rows) {
  }

  @Override
  public void stop(FileListTableRow[] rows) {
  }

  @Override
  public void view(FileListTableRow[] rows) {
  }

  @Override
  public void save(FileListTableRow[] rows, File dir) {
  }

  @Override
  public void fileAdded(FileListTableRow row) {
  }

  @Override
  public FileListTableRow copyRow(KFileList fileList, FileListTableRow srcRow, Object sourceId) {
    FileListModel model = fileList.getModel();
    FileListTableRow row = new DefaultFileListTableRow(model, srcRow.getFile());

    // Copies the values of the target model's columns, whatever list the source row came from.
    for (int i = 0; i < model.getColumnCount(); i++) {
      String columnName = model.getColumnName(i);

      row.set(columnName, srcRow.get(columnName));
    }

    row.setFileState(srcRow.getFileState());
    return row;
  }

  @Override
  public Object getSourceId() {
    return sourceId;
  }

  @Override
  public boolean isFinished(FileListTableRow[] row) {
    return false;
  }

  @Override
  public boolean isStarted(FileListTableRow[] row) {
    return false;
  }

  @Override
  public boolean acceptFiles(List<File> files) {
    return true;
  }

  @Override
  public boolean acceptRows(List<FileListTableRow> rows) {
    return true;
  }

  @Override
  public PlayButtons checkPlayButtons(FileListTableRow... row) {
    // Every play button is enabled, whatever rows are given.
    return PlayButtons.ALL;
  }

}
