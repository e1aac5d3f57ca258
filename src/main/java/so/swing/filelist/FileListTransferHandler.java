/*
 * Lets a file list table act as a drag source, a clipboard source and a drop target for rows and
 * files. Export wraps the selected rows in a FileSelection. A drag MOVE removes those rows in
 * exportDone. A clipboard cut instead passes through isClipExport: exportDone marks the selection
 * CUT_REQUEST and watches the system clipboard. On import, rows from another list are copied
 * through the controller, with an overwrite prompt when a row is already present, while plain
 * files go to addFiles. When a pasted selection carried CUT_REQUEST, the target puts a
 * FileSelection built from it back on the clipboard for the source's listener to check.
 */
package so.swing.filelist;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.InvalidDnDOperationException;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import so.util.Context;

/**
 * Each instance is bound to a single KFileList, and every export and import check compares against
 * that list.
 */
class FileListTransferHandler extends TransferHandler {

    private static final long serialVersionUID = 902797172077926344L;

    private KFileList fileList;
    /**
     * Set only while exportToClipboard runs a MOVE, so exportDone can tell a cut from a drag move.
     */
    private boolean isClipExport = false;

    FileListTransferHandler(KFileList fileList) {
        this.fileList = fileList;
    }

    @Override
    public int getSourceActions(JComponent c) {
        return COPY_OR_MOVE;
    }

    /**
     * The two output lists are filled independently: a file is added only if the controller
     * resolves it to an existing file, and a row only if the list allows dragging it. With two
     * selected rows, one whose file is missing but which can be dragged, files gets 1 entry and
     * rows gets 2.
     */
    private void fillWithSelectedList(int[] selRows, List<File> files, List<FileListTableRow> rows) {
        final FileListControler controler = fileList.getControler();

        for (int i = 0; i < selRows.length; i++) {
            FileListTableRow row = fileList.getFileListTableRow(selRows[i]);
            File file = controler.getFile(row);
            if (file != null && file.exists()) {
                files.add(file);
            }
            if (fileList.canDrag(row)) {
                rows.add(row);
            }
        }
    }

    @Override
    public Transferable createTransferable(JComponent c) {
        // A table from another list that shares this handler exports nothing.
        if (c instanceof KFileList.KTableImpl) {
            KFileList.KTableImpl compTable = (KFileList.KTableImpl) c;
            if (compTable.getFileList() != fileList) {
                return null;
            }

            int[] selRows = compTable.getSelectedRows();
            if (selRows != null) {
                List<File> files = new ArrayList<File>();
                List<FileListTableRow> rows = new ArrayList<FileListTableRow>();

                fillWithSelectedList(selRows, files, rows);

                // Export needs at least one draggable row, but files may be empty; handshaking
                // starts as NONE and only exportDone raises it for a cut.
                if (!rows.isEmpty()) {
                    return new FileSelection(files, rows, FileSelection.CutHandshaking.NONE, compTable.getSourceId(), fileList.getFileListId());
                }
            }
        }

        return null;
    }

    @Override
    public void exportDone(JComponent c, Transferable t, int action) {
        if (c instanceof KFileList.KTableImpl) {
            KFileList.KTableImpl klTable = (KFileList.KTableImpl) c;
            if (fileList != klTable.getFileList()) {
                return;
            }

            // Rows are removed only for MOVE on an enabled, editable list; COPY leaves the list as
            // it is.
            if (fileList.isEnabled() && fileList.isEditable() && action == MOVE) {
                if (isClipExport) {
                    // Cleared at once so the next export from this handler, such as a drag, takes
                    // the direct removal branch.
                    isClipExport = false;
                    FileSelection fileTransef = FileSelection.getTransferable(t);
                    if (fileTransef != null) {
                        fileTransef.setCutHandshaking(FileSelection.CutHandshaking.CUT_REQUEST);
                        attachFlavorListener(fileTransef);
                    }
                } else {
                    //remove resource from FileList (MOVE)
                    List<FileListTableRow> resources = FileSelection.getResources(t);
                    // Editing is stopped before each row leaves the model, so the editor is never
                    // left on a removed row.
                    for (FileListTableRow tRow : resources) {
                        fileList.stopEditiong();
                        fileList.getModel().remove(tRow);
                    }
                }
            }
        }

        super.exportDone(c, t, action);
    }

    @Override
    public void exportToClipboard(JComponent comp, Clipboard clip, int action) throws IllegalStateException {
        // Only a cut sets the flag; a clipboard copy goes through exportDone with COPY and removes
        // nothing.
        if (action == MOVE) {
            isClipExport = true;
        }
        try {
            super.exportToClipboard(comp, clip, action);
        } finally {
            // exportDone has run by now; a cut that ended there without reaching the clipboard
            // path must not leave the flag for a later drag.
            isClipExport = false;
        }
    }

    // Waits for the paste target to agree to the cut, then removes the moved rows
    private void attachFlavorListener(final FileSelection fileSelection) {
        // The listener is attached to the system clipboard, whatever clipboard exportToClipboard
        // was given.
        Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
        
        final FlavorListener flavorListener = new FlavorListener() {
            @Override
            public void flavorsChanged(FlavorEvent e) {
                Clipboard clipboard = (Clipboard)e.getSource();
                Transferable tr = clipboard.getContents(this);
                if (tr != null) {
                    FileSelection fileTransef = FileSelection.getTransferable(tr);
                    // Non-file content, or this same selection still on the clipboard, returns
                    // before the listener is removed, so it keeps waiting for a paste.
                    if (fileTransef == null || fileTransef.eq(fileSelection)) {
                        return;
                    }
                    // Rows are removed only when the new content agrees to the cut and refers back
                    // to this very selection as its original.
                    if (fileTransef.getCutHandshaking() == FileSelection.CutHandshaking.CUT_AGREE &&
                            fileSelection.eq(fileTransef.getOriginal())) {                        
                        List<FileListTableRow> resources = FileSelection.getResources(tr);
                        for (FileListTableRow tRow : resources) {
                            fileList.stopEditiong();
                            fileList.getModel().remove(tRow);
                        }
                    }
                }
                // Any other change, including empty contents, detaches the listener, so copying
                // something else abandons the pending cut.
                clipboard.removeFlavorListener(this);
            }
        };

        clip.addFlavorListener(flavorListener);
    }

    /**
     * A flag is placed in the thread context while the transferable is read and is always cleared
     * in finally. If the data can't be read yet and InvalidDnDOperationException is thrown, the
     * transfer counts as importable.
     */
    private boolean checkForFile(TransferSupport support) {
        boolean importable = true;
        try {
            Context.getThreadContext().set("KFileList.TH.cantImport", isMacOS());

            Transferable t = support.getTransferable();
            List<File> files =  FileSelection.getFiles(t);
            // An empty list also counts as only directories; [dirA, dirB] gives false, [dirA,
            // a.txt] gives true.
            if (files == null || isOnlyDirs(files)) {
                importable = false;
            }
            return importable;
        } catch (InvalidDnDOperationException e) {
            return importable;
        } finally {
            Context.getThreadContext().set("KFileList.TH.cantImport", null);
        }
    }

    private boolean isMacOS() {
        // The empty default means a missing property yields false.
        String osName = System.getProperty("os.name", "").toLowerCase();
        return (osName.indexOf("mac") > -1);
    }

    @Override
    public boolean canImport(TransferSupport support) {
        if (!fileList.isEnabled() || !fileList.isEditable()) {
            return false;
        }
        if (!FileSelection.isSupport(support)) {
            return false;
        }

        // The row flavor skips the file check; otherwise at least one non-directory file is
        // required.
        if (!FileSelection.canUseResFlavor(support.getTransferable()) && !checkForFile(support)) {
            return false;
        }

        // Only drops are accepted here, so a paste is refused by canImport; a drop on its own list
        // is shown as MOVE.
        if (support.isDrop()) {
            if (isSameList(support)) {
                support.setDropAction(MOVE);
            }
            return true;
        }

        return false;
    }

    private boolean isOnlyDirs(List<File> files) {
        for (File file : files) {
            if (!file.isDirectory()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean importData(TransferSupport support) {
        if (!fileList.isEnabled() || !fileList.isEditable()) {
            return false;
        }
        // Rows from this same list are never imported, so a drop back onto its own list changes
        // nothing.
        if (isSameList(support)) {
            return false;
        }

        if (FileSelection.canUseResFlavor(support.getTransferable())) {
            // TRUE means imported and null means aborted; both end here, and only FALSE falls
            // through to the plain file path.
            Boolean imported = importDataRes(support);
            if (!Boolean.FALSE.equals(imported)) {
                return Boolean.TRUE.equals(imported);
            }
        }

        return importDataFiles(support);
    }

    /**
     * Returns FALSE when the data is not acceptable rows, null when the user cancels or skips or
     * addFiles fails, and TRUE on success.
     */
    private Boolean importDataRes(TransferSupport support) {
        Transferable trans = support.getTransferable();
        if (support.getComponent() instanceof KFileList.KTableImpl) {
            List<FileListTableRow> resources = FileSelection.getResources(trans);
            FileSelection fileTransef = FileSelection.getTransferable(trans);
            if (resources != null && fileTransef != null && !resources.isEmpty() &&
                    fileList.getControler().acceptRows(resources)) {

                boolean dontAllowMove = false;
                FileListControler controler = fileList.getControler();
                FileListModel model = fileList.getModel();
                List<File> notUploadedResources = new ArrayList<File>();

                // fileIndex counts the rows handled so far, so singleFile is true only for the
                // last row: with 3 rows, index 2 gives 3 - 2 = 1.
                int fileIndex = -1;
                for (FileListTableRow tRow : resources) {
                    ++fileIndex;
                    int index = model.indexOf(tRow);
                    // Rows not yet in this list are copied in, except UPLOAD rows that the
                    // controller has not finished; their files are re-added by addFiles instead.
                    if (index == -1) {
                        if (tRow.getFileState() == FileListTableRow.UPLOAD &&
                                !controler.isFinished(new FileListTableRow[]{tRow})) {
                            notUploadedResources.add(tRow.getFile());
                        } else {
                            FileListTableRow row = controler.copyRow(fileList, tRow, fileTransef.getSourceId());
                            if (row != null) {
                                model.add(row);
                            }
                        }

                    } else {
                        boolean singleFile = resources.size() - fileIndex == 1;
                        KFileList.FileExistenceChoice choice = fileList.showFileExistenceDialog(tRow.getFileName(), singleFile);
                        switch (choice) {
                            // A skip lets the loop go on with the later rows, but the import as a
                            // whole then returns null.
                            case SKIP:
                                dontAllowMove = true;
                            break;

                            // The existing row is replaced by the copy. If no copy is made and the
                            // row is an UPLOAD that has not started, the existing row is dropped
                            // and its file is queued for addFiles.
                            case OVERIDE:
                                FileListTableRow row = controler.copyRow(fileList, tRow, fileTransef.getSourceId());
                                if (row != null) {
                                    fileList.stopEditiong();
                                    model.remove(model.get(index));
                                    model.add(row);
                                } else if (tRow.getFileState() == FileListTableRow.UPLOAD &&
                                        !controler.isStarted(new FileListTableRow[]{tRow})) {
                                    fileList.stopEditiong();
                                    model.remove(model.get(index));
                                    notUploadedResources.add(tRow.getFile());
                                }
                            break;

                            // Returns at once, keeping any rows already added earlier in this
                            // loop.
                            case CANCE:
                                return null;
                        }
                    }
                }

                if (dontAllowMove) {
                    return null;
                }

                if (support.isDrop()) {
                    // The drop action is taken from the user's gesture rather than forced.
                    support.setDropAction(support.getUserDropAction());
                }

                // Queued files are added in one call, and a failure aborts with null.
                if (!notUploadedResources.isEmpty() && !fileList.addFiles(notUploadedResources)) {
                    return null;
                }

                // Paste side of a cut: a selection built from the received one goes on the system
                // clipboard, where the source's flavor listener sees it.
                if (fileTransef.getCutHandshaking() == FileSelection.CutHandshaking.CUT_REQUEST) {
                    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    FileSelection fs = new FileSelection(null, resources, fileTransef);
                    clipboard.setContents(fs, null);
                }

                return true;
            }
        }
        return false;
    }

    private boolean importDataFiles(TransferSupport support) {
        Transferable t = support.getTransferable();
        List<File> files = FileSelection.getFiles(t);
        // Needs a non-empty file list that the controller accepts.
        if (files != null && !files.isEmpty() && fileList.getControler().acceptFiles(files)) {
            if (support.isDrop()) {
                support.setDropAction(support.getUserDropAction());
            }
            return fileList.addFiles(files);
        }
        return false;
    }

    /**
     * Compares the list ids carried by the transfer with this list's id; unreadable data or no
     * FileSelection counts as a different list.
     */
    private boolean isSameList(TransferSupport support) {
        try {
            FileSelection fileTransef = FileSelection.getTransferable(support.getTransferable());
            if (fileTransef == null || !fileTransef.getFileListId().equals(fileList.getFileListId())) {
                return false;
            }
        } catch (InvalidDnDOperationException e) {
            return false;
        }
        return true;
    }
}
