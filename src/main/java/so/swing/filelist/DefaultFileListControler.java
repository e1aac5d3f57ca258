package so.swing.filelist;

import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;

/**
 * Minimal controller: most actions do nothing, and several queries throw
 * UnsupportedOperationException.
 */
public class DefaultFileListControler extends AbstractFileListControler {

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

    return new DefaultFileListTableRow(model, file);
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
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public Object getSourceId() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public boolean isFinished(FileListTableRow[] row) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public boolean isStarted(FileListTableRow[] row) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public boolean acceptFiles(List<File> files) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public boolean acceptRows(List<FileListTableRow> rows) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public PlayButtons checkPlayButtons(FileListTableRow... row) {
    // Every play button is enabled, whatever rows are given.
    return PlayButtons.ALL;
  }

}
