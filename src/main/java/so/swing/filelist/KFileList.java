/*
 * A Swing panel that lists files in a table and drives work on them through a toolbar, a popup
 * menu, keyboard shortcuts and drag and drop. The file rows live in a FileListModel, and a
 * FileListControler creates rows, confirms, saves, starts, pauses, stops, views and translates.
 * The panel listens to the model and passes each change on to the table through an inner
 * TableModel wrapper, which maps table columns to model columns using a column model obtained from
 * the controler. Selection changes, model updates and the enabled and editable flags together
 * decide which actions are enabled. The constructor must set the model and the controler before it
 * builds the table, because the table's columns need both.
 */
package so.swing.filelist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.Serializable;
import java.rmi.dgc.VMID;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BoxLayout;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import so.i18n.IntlObj;
import so.i18n.MultiLinguisticListener;
import so.i18n.Translator;
import so.swing.IconResourcer;
import so.swing.KOptionPane;
import so.swing.KPanel;
import so.swing.KTable;
import so.swing.SButton;
import so.swing.actions.HookAction;
import so.swing.actions.ProxyLngAction;
import so.util.Context;

/**
 * Registers itself as a listener on whichever model is set, so model edits reach the table through
 * fileListChanged.
 */
public class KFileList extends KPanel implements FileListModelListener
{
	private static final long serialVersionUID = 3360255405532318201L;
	
	/**
	 * Shared empty result for getSelectedRows; callers get a clone, so none of them can hand the
	 * shared instance on.
	 */
	private static final FileListTableRow[] EMPTY_ROWS = {};

	public static final String ICON_SIGN_NONE = "img/sign_none.gif";
	public static final String ICON_SIGN_VALID = "img/sign_valid.gif";
	public static final String ICON_SIGN_INVALID = "img/sign_invalid.gif";
	
	public static final String CTX_SHOW_FILE_EXISTENCE_DIALOG = "KFileList.showFileExistenceDialog";
	public static final String CTX_SHOW_FILE_EXISTENCE_DIALOG_FILE_NAME = CTX_SHOW_FILE_EXISTENCE_DIALOG + ".fileName";
	static final String CTX_FILE_COUNTS = "KFileList.fileCounts";
	
	/**
	 * Static, so the folder last used for add or save is shared by every file list in the JVM; it
	 * is applied only when a panel first creates its chooser.
	 */
	private static File lastSelectedFolder = null;
	
	/**
	 * Identity of this panel, created once per instance and comparable across serialization.
	 */
	private final FileListId id = new FileListId();
	private FileListModel model = null;
	private FileListControler controler = null;
	private JTable table = null;
	private Action deleteAction = null;
	private Action addAction = null;
	private Action saveAction = null;
	private Action startAction = null;
	private Action stopAction = null;
	private Action pauseAction = null;
	private Action viewAction = null;
	
	private SButton startButton = null;
	private SButton pauseButton = null;
	private SButton stopButton = null;
	private SButton viewButton = null;
	private JPopupMenu popupMenu = null;
	private JFileChooser fileChooser = null;
	/**
	 * Read by the table wrapper and the popup menu; when false, no cell is editable and add,
	 * delete, cut and paste stay disabled.
	 */
	private boolean editable = true;
	
	/**
	 * These keys equal the Action.NAME values of the TransferHandler cut, copy and paste actions,
	 * so the popup finds them in the table's action map.
	 */
	private static final String CUT = "cut";
	private static final String COPY = "copy";
	private static final String PASTE = "paste";
	
	public enum Buttons
	{
		START,
		PAUSE,
		STOP,
		VIEW
	}

	public KFileList()
	{
		this(null, null);
	}

	public KFileList(final Buttons... disabledButtons)
	{
		this(null, null, disabledButtons);
	}
	
	public KFileList(final FileListModel model)
	{
		this(model, null);
	}

	public KFileList(final FileListModel model, final FileListControler controler)
	{
		this(model, controler, new Buttons[0]);
	}

	/**
	 * Builds the actions and the toolbar first, because setVisibleButtons needs the button fields
	 * that initToolBar fills.
	 */
	public KFileList(final FileListModel model, final FileListControler controler, final Buttons... disabledButtons)
	{
		// Calls the superclass directly because this class overrides setLayout so that it does
		// nothing.
		super.setLayout(new BorderLayout());

		final FileListControler usedControler = (controler != null) ? controler : createDefaultControler();
		initActions();
		initToolBar();
		if((disabledButtons != null) && (disabledButtons.length > 0))
		{
			// Hides the listed toolbar buttons; their actions still exist and remain bound to
			// menus and keys.
			setVisibleButtons(false, disabledButtons);
		}
		final FileListModel usedModel = (model != null) ? model : createDefaultModel();
		setModel(usedModel);
		setControler(usedControler);
		// Must follow setModel and setControler. The reinitTable call made inside setModel returns
		// without doing anything because table is still null, so the columns are first configured
		// here.
		initTable();
		final JScrollPane scrollPane = new JScrollPane(table);
		add(scrollPane, BorderLayout.CENTER);
		// Runs after initTable so that the DELETE key and the clipboard actions go into the action
		// map of the table that is actually shown.
		setMappings(table);
	
		initializeLocalVar();
	}
	
	/**
	 * HookAction is given this panel and a method name, so each toolbar action runs the matching
	 * actionXxx method below; the sbtn keys hold the SButton name and rollover style.
	 */
	private Action createAction(final String name, final String method)
	{
		final Action action = new HookAction(this, method);
		action.putValue("sbtn.name", name);
		action.putValue("sbtn.type", SButton.Type.ROLLOVER_TYPE);
		return action;
	}
	
	/**
	 * Only the sbtn.name key changes; the long description is set separately by the caller.
	 */
	private void changeActionButton(final Action action,final String name)
	{
		action.putValue("sbtn.name", name);
	}
	
	private void initActions()
	{
		addAction = createAction("New", "actionAddFile");
		deleteAction = createAction("Delete","actionDeleteFile");
		saveAction = createAction("Save", "actionSaveFile");
		stopAction = createAction("Stop_Process", "actionStop");//TODO znaleźć ikonkę
		stopAction.putValue(Action.LONG_DESCRIPTION, "Stop");
		startAction = createAction("Up-Down", "actionStart");
		startAction.putValue(Action.LONG_DESCRIPTION, "Download/Upload");
		pauseAction = createAction("Pause", "actionPause");
		viewAction = createAction("View", "actionView");
	}
	
	private static String lng(final String key)
	{
		return IntlObj.createMessage("Desktop", key);
	}

	private void initToolBar()
	{
		final JPanel toolBarPanel = new JPanel();
		toolBarPanel.setLayout(new BorderLayout());

		initButtons(toolBarPanel);

		add(toolBarPanel, BorderLayout.NORTH);
	}

	private void initButtons(final JPanel toolBarPanel)
	{
		final JPanel leftToolPanel = new JPanel();
		leftToolPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		leftToolPanel.add(new SButton(addAction));
		leftToolPanel.add(new SButton(saveAction));
		leftToolPanel.add(new SButton(deleteAction));
		final JPanel rightToolPanel = new JPanel();
		rightToolPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		
		startButton = new SButton(startAction);
		rightToolPanel.add(startButton);
		pauseButton = new SButton(pauseAction);
		rightToolPanel.add(pauseButton);
		stopButton = new SButton(stopAction);
		rightToolPanel.add(stopButton);
		viewButton = new SButton(viewAction);
		rightToolPanel.add(viewButton);

		
		
	
		toolBarPanel.add(leftToolPanel, BorderLayout.WEST);
		if(rightToolPanel.getComponentCount() > 0)
		{
			toolBarPanel.add(rightToolPanel, BorderLayout.EAST);
		}
	}
	
	/**
	 * Ignores buttons already in the wanted state. Calling this with no arguments changes nothing.
	 */
	public void setVisibleButtons(final boolean visible, final Buttons... buttons)
	{
		for(int i = 0; i < buttons.length; i++)
		{
			switch(buttons[i])
			{
			case START:
				setVisibleButton(startButton, visible);
				break;
			case PAUSE:
				setVisibleButton(pauseButton, visible);
				break;
			case STOP:
				setVisibleButton(stopButton, visible);
				break;
			case VIEW:
				setVisibleButton(viewButton, visible);
				break;
			}
		}
	}
	
	private void setVisibleButton(final SButton button, final boolean visible)
	{
		final boolean state = button.isVisible();
		if(visible != state)
		{
			button.setVisible(visible);
		}
	}

	private void setMappings(final JTable table)
	{
		final ActionMap map = table.getActionMap();
		// Cut, copy, paste
		map.put(TransferHandler.getCutAction().getValue(Action.NAME), TransferHandler
				.getCutAction());
		map.put(TransferHandler.getCopyAction().getValue(Action.NAME), TransferHandler
				.getCopyAction());
		map.put(TransferHandler.getPasteAction().getValue(Action.NAME), TransferHandler
				.getPasteAction());
		// Delete
		final KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		// DELETE on the table is routed to deleteAction, so it goes through the same confirmation
		// as the toolbar button.
		table.getInputMap().put(keyStroke, "deleteSelectedRows");
		map.put("deleteSelectedRows", deleteAction);
	}

	private void initTable()
	{
		table = new KTableImpl();
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.addMouseListener(new TableMouseHandler());
		table.getSelectionModel().addListSelectionListener(new SelectionHandler());
		table.setFillsViewportHeight(true);
		table.setTransferHandler(new FileListTransferHandler(this));
		table.setDragEnabled(true);
		// INSERT mode lets a drop land between rows; FileListTransferHandler receives this panel
		// so that it can add the dropped files.
		table.setDropMode(DropMode.INSERT);
		reinitTable();
	}
	
	/**
	 * Builds a new wrapper and a new column model each time the model changes, but only once the
	 * table, controler and model all exist.
	 */
	private void reinitTable()
	{
		if((table != null) && (controler != null) && (model != null))
		{
			final FileListColumnModel flColumnModel = controler.createFLColumnModel(model);
			final TableModel tableModel = new FileListModelWrapper(flColumnModel, model);
			table.setModel(tableModel);
			reinitTable(flColumnModel, tableModel);
		}
	}
	
	private void reinitTable(final FileListColumnModel flColumnModel, final TableModel tableModel)
	{
		// A single progress renderer is shared by every progress column that has no override
		// renderer.
		final DefaultTableCellRenderer statusCellRenderer = new ProgressTableCellRenderer();
		
		// The table no longer shows this model
		if(tableModel != table.getModel())
		{
			return;
		}
		
		// A column-model override renderer takes precedence; a progress column without one gets
		// the progress bar, and all other columns keep the table default.
		for(int i = 0; i < tableModel.getColumnCount(); i++)
		{
			final TableColumn column = table.getColumnModel().getColumn(i);
			flColumnModel.initColumn(i, column);
			TableCellEditor editor = flColumnModel.getOverriderCellEditor(i);
			if(editor != null)
			{
				column.setCellEditor(editor);
			}
			TableCellRenderer render = flColumnModel.getOverriderCellRender(i);
			if((render == null) && flColumnModel.isProgressColumn(i))
			{
				render = statusCellRenderer;
			}
			if(render != null)
			{
				column.setCellRenderer(render);
			}
		}
	}
	
	/**
	 * The selected view indices are looked up directly in the wrapper, so the result follows the
	 * table's row order.
	 */
	public FileListTableRow[] getSelectedRows()
	{
		final int[] rows = table.getSelectedRows();
		if((rows == null) || (rows.length == 0))
		{
			return EMPTY_ROWS.clone();
		}

		final FileListTableRow[] rval = new FileListTableRow[rows.length];
		final FileListModelWrapper flModel = (FileListModelWrapper) table.getModel();
		for(int i = 0; i < rows.length; i++)
		{
			rval[i] = flModel.get(rows[i]);
		}

		return rval;
	}
	
	/**
	 * Adds each readable, non-directory file as a row, asking the controler to build it and to
	 * resolve name clashes. Returns true if at least one row was added or replaced.
	 */
	protected boolean addFiles(final List<File> files)
	{
		table.editingStopped(null);
		final Context ctx = Context.getThreadContext();
		// A one-element array lets the anonymous Callable cache the user's answer, so the dialog
		// appears at most once for each file, however often the choice is requested.
		final FileExistenceChoice[] showedFileExistenceDialog = {
				null};
		// Starts at -1 because it is incremented before the skip check, so skipped directories and
		// missing files are still counted.
		int fileIndex = -1;
		boolean fileAdded = false;
		filesLoop: for(final File file : files)
		{
			fileIndex++;
			if(file.isDirectory() || !file.exists())
			{
				continue;
			}
			showedFileExistenceDialog[0] = null;
			// Number of files left including this one: with 3 files, index 0 gives 3 and index 2
			// gives 1, and only 1 gives the two-button dialog without Skip.
			ctx.set(CTX_FILE_COUNTS, files.size() - fileIndex);
			// Registered before createRow, so the controler can ask the user about a clash while
			// it builds the row.
			ctx.setProcedure(CTX_SHOW_FILE_EXISTENCE_DIALOG, new Callable<FileExistenceChoice>()
			{
				@Override
				public FileExistenceChoice call()
				{
					if(showedFileExistenceDialog[0] == null)
					{
						final String fileName = (String) ctx.get(CTX_SHOW_FILE_EXISTENCE_DIALOG_FILE_NAME,
								String.class);
						final Integer fc = (Integer) ctx.get(CTX_FILE_COUNTS, Integer.class);
						final boolean singleFile = (fc != null) && (fc.intValue() == 1);
						showedFileExistenceDialog[0] = showFileExistenceDialog(fileName, singleFile);
					}
					return showedFileExistenceDialog[0];
				}
			});

			try
			{
				// If createRow returns null after the user chose cancel in the dialog, the loop
				// stops below.
				final FileListTableRow row = controler.createRow(this, file);
				if(row != null)
				{
					// The dialog procedure reads the name of the file it asks about from here.
					ctx.set(CTX_SHOW_FILE_EXISTENCE_DIALOG_FILE_NAME, row.getFileName());
					final int index = model.indexOf(row);
					if(index != -1)
					{
						final FileListTableRow oldRow = model.get(index);
						if(controler.canOverrideRow(this, row, oldRow))
						{
							// The controler allows a silent replace: the new row takes the old
							// row's index, and its file state is left unchanged.
							model.set(index, row);
							controler.fileAdded(row);
							fileAdded = true;
							continue;
						}

						// The choice is read through the context entry registered above, so an
						// answer the user already gave for this file is reused.
						final FileExistenceChoice choice = (FileExistenceChoice) ctx.get(
								CTX_SHOW_FILE_EXISTENCE_DIALOG, FileExistenceChoice.class);

						switch(choice)
						{
						case OVERIDE:
							// Unlike the silent replace, this removes the old row and appends the
							// new one, so the row moves to the end and is marked UPLOAD.
							model.remove(model.get(index));
							model.add(row);
							controler.fileAdded(row);
							row.setFileState(FileListTableRow.UPLOAD);
							fileAdded = true;
							break;

						case CANCE:
							// Cancel ends the whole batch; files already added stay in the model.
							break filesLoop;

						default:
							continue;
						}
					}
					else
					{
						model.add(row);
						controler.fileAdded(row);
						row.setFileState(FileListTableRow.UPLOAD);
						fileAdded = true;
					}
				}
				else if(showedFileExistenceDialog[0] == FileExistenceChoice.CANCE)
				{
					// The user cancelled during createRow, so no further files are processed.
					break;
				}
			}
			finally
			{
				// Runs on every exit, including continue and break, so no context entry carries
				// over to the next file or to later work on this thread.
				ctx.set(CTX_SHOW_FILE_EXISTENCE_DIALOG, null);
				ctx.set(CTX_SHOW_FILE_EXISTENCE_DIALOG_FILE_NAME, null);
				ctx.set(CTX_FILE_COUNTS, null);
			}
		}
		return fileAdded;
	}
	
	public FileListId getFileListId()
	{
		return id;
	}
	
	/**
	 * Button indices differ by mode. For a single file, 0 is Cancel and 1 is Override; for several
	 * files, 0 is Skip, 1 is Cancel and 2 is Override. Closing the dialog returns -1 and therefore
	 * maps to SKIP.
	 */
	protected FileExistenceChoice showFileExistenceDialog(final String fileName,
			final boolean singleFile)
	{
		final String title = controler.translate("File already exists.");
		final String message = controler.translate("File with name " + fileName
				+ " already exists.");
		final String[] buttons;

		if(singleFile)
		{
			buttons = new String[] {"Cancel copy", "Override"};
		}
		else
		{
			buttons = new String[] {"Skip file", "Cancel copy", "Override"};
		}

		final int result = KOptionPane.showOptionDialog(this, message, title, JOptionPane.DEFAULT_OPTION,
				JOptionPane.WARNING_MESSAGE, null, buttons, null);

		// Example: with several files, clicking Override returns 2, which is cancelStart + 1, so
		// the result is OVERIDE.
		final int cancelStart = singleFile ? 0 : 1;
		final FileExistenceChoice rval;
		if(result == cancelStart + 1)
		{
			rval = FileExistenceChoice.OVERIDE;
		}
		else if(result == cancelStart)
		{
			rval = FileExistenceChoice.CANCE;
		}
		else
		{
			rval = FileExistenceChoice.SKIP;
		}

		return rval;
	}

	/**
	 * The chooser is shared with actionSaveFile, so the mode is reset to files-only on every call;
	 * initOpenFileChooser runs only when the chooser is first created.
	 */
	protected void actionAddFile(final ActionEvent event)
	{
		if(fileChooser == null)
		{
			fileChooser = new JFileChooser();
			fileChooser.setMultiSelectionEnabled(true);
			if(lastSelectedFolder != null)
			{
				fileChooser.setCurrentDirectory(lastSelectedFolder);
			}
			controler.initOpenFileChooser(fileChooser);
		}
		fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		final int rval = fileChooser.showOpenDialog(this);
		if(rval == JFileChooser.APPROVE_OPTION)
		{
			final File[] files = fileChooser.getSelectedFiles();
			addFiles(Arrays.asList(files));
			// The folder is stored only after the files have been added, taken from the parent of
			// the first selected file.
			lastSelectedFolder = (files[0] != null) ? files[0].getParentFile() : null;
		}
	}

	/**
	 * editingStopped commits any open cell edit before rows are removed. Play actions are disabled
	 * before the removal loop, and each row is removed individually.
	 */
	protected void actionDeleteFile(final ActionEvent event)
	{
		table.editingStopped(null);
		final FileListTableRow[] rows = getSelectedRows();
		if(rows.length > 0)
		{
			if(controler.confirmRemoving(this, rows))
			{
				enablePlayActions(false, false, false);
				for(FileListTableRow row : rows)
				{
					model.remove(row);
				}
			}
		}
	}

	/**
	 * The chooser is set to directories only with no filter, and the controler may adjust it every
	 * time. The dialog is shown only when rows are selected.
	 */
	protected void actionSaveFile(final ActionEvent event)
	{
		if(fileChooser == null)
		{
			fileChooser = new JFileChooser();
			fileChooser.setMultiSelectionEnabled(true);
			if(lastSelectedFolder != null)
			{
				fileChooser.setCurrentDirectory(lastSelectedFolder);
			}
		}
		fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setFileFilter(null);
		controler.initSaveFileChooser(fileChooser);

		final FileListTableRow[] rows = getSelectedRows();
		if(rows.length > 0)
		{
			final int result = fileChooser.showSaveDialog(this);
			if(result == JFileChooser.APPROVE_OPTION)
			{
				final File directory = fileChooser.getSelectedFile();
				lastSelectedFolder = directory;
				controler.save(rows, directory);
			}
		}

	}

	/**
	 * After starting, start is disabled and pause and stop are allowed, each only as far as the
	 * controler's PlayButtons permit.
	 */
	protected void actionStart(final ActionEvent event)
	{
		final FileListTableRow[] selectedRows = getSelectedRows();
		if(selectedRows.length > 0)
		{
			controler.start(selectedRows);
			checkPlayButtons(false, true, true, selectedRows);
		}
	}

	protected void actionPause(final ActionEvent event)
	{
		final FileListTableRow[] selectedRows = getSelectedRows();
		if(selectedRows.length > 0)
		{
			controler.pause(selectedRows);
			// Pause and stop re-enable only start, so resuming goes through actionStart.
			checkPlayButtons(true, false, false, selectedRows);
		}
	}

	protected void actionStop(final ActionEvent event)
	{
		final FileListTableRow[] selectedRows = getSelectedRows();
		if(selectedRows.length > 0)
		{
			controler.stop(selectedRows);
			checkPlayButtons(true, false, false, selectedRows);
		}
	}

	protected void actionView(final ActionEvent event)
	{
		final FileListTableRow[] selectedRows = getSelectedRows();
		if(selectedRows.length > 0)
		{
			controler.view(selectedRows);
		}
	}
	
	/**
	 * Only actions whose enabled state differs are changed.
	 */
	private void enablePlayActions(final boolean start, final boolean pause,
			final boolean stop)
	{
		if(startAction.isEnabled() != start)
		{
			startAction.setEnabled(start);
		}
		if(pauseAction.isEnabled() != pause)
		{
			pauseAction.setEnabled(pause);
		}
		if(stopAction.isEnabled() != stop)
		{
			stopAction.setEnabled(stop);
		}
	}

	/**
	 * Each requested flag is ANDed with the controler's permission. For example, start=true with
	 * canPlay()=false leaves start disabled. No rows, or a null PlayButtons, disables all three.
	 */
	private void checkPlayButtons(final boolean start, final boolean pause,
			final boolean stop, final FileListTableRow... rows)
	{
		PlayButtons pb = null;
		if(rows.length > 0)
		{
			pb = controler.checkPlayButtons(rows);
		}
		if(pb != null)
		{
			enablePlayActions(start && pb.canPlay(), pause && pb.canPause(), stop && pb.canStop());
		}
		else
		{
			enablePlayActions(false, false, false);
		}
	}
	
	/**
	 * Lets the controler's answer alone decide all three play actions.
	 */
	private void checkPlayButtons(final FileListTableRow... rows)
	{
		checkPlayButtons(true, true, true, rows);
	}
	
	/**
	 * Built once, on the first popup trigger; afterwards only the enabled state of its items is
	 * refreshed.
	 */
	protected JPopupMenu createPopupMenu()
	{
		final JPopupMenu menu = new JPopupMenu();

		addMenueItem(menu, CUT);
		addMenueItem(menu, COPY);
		addMenueItem(menu, PASTE);

		return menu;
	}

	/**
	 * Turns "cut" into "Cut" and translates it for the label. The proxy keeps the label on itself
	 * and makes the table the event source. ACTION_COMMAND_KEY keeps the untranslated key, which
	 * enableProperItems matches.
	 */
	private void addMenueItem(final JPopupMenu menu, final String actionName)
	{
		final ActionMap actionMap = table.getActionMap();
		Action action = actionMap.get(actionName);
		if(action != null)
		{
			final String name = Character.toUpperCase(actionName.charAt(0)) + actionName.substring(1);
			action = new ProxyAction(action, table);
			action.putValue(Action.ACTION_COMMAND_KEY, actionName);
			final String tName = controler.translate(name);
			action.putValue(Action.NAME, tName);
			menu.add(action);
		}
	}
	
	protected FileListModel createDefaultModel()
	{
		return new DefaultFileListModel();
	}
	
	public FileListModel getModel()
	{
		return model;
	}

	/**
	 * Rejects null. Moves the listener from the old model to the new one, rebuilds the table model
	 * and columns when possible, and fires a "model" property change.
	 */
	public void setModel(final FileListModel model)
	{
		if(model == null)
		{
			throw new IllegalArgumentException("Cannot set a null FileListModel");
		}
		if(model != this.model)
		{
			final FileListModel old = this.model;
			if(old != null)
			{
				old.removeFileListModelListener(this);
			}
			this.model = model;
			model.addFileListModelListener(this);
			reinitTable();
			firePropertyChange("model", old, model);
		}
	}
	
	protected FileListControler createDefaultControler()
	{
		return new DefaultFileListControler();
	}

	public FileListControler getControler()
	{
		return controler;
	}

	/**
	 * Rejects null and fires a "controler" property change. The table columns are not rebuilt
	 * here.
	 */
	public void setControler(final FileListControler controler)
	{
		if(controler == null)
		{
			throw new IllegalArgumentException("Cannot set a null FileListControler");
		}
		if(controler != this.controler)
		{
			final FileListControler old = this.controler;
			this.controler = controler;
			firePropertyChange("controler", old, controler);
		}
	}

	/**
	 * Any layout set from outside is ignored, so the BorderLayout chosen in the constructor stays
	 * in place.
	 */
	@Override
	public void setLayout(final LayoutManager mgr)
	{
		//ignore
	}
	
	private void initializeLocalVar()
	{
		
	}

	/**
	 * Add needs only enabled and editable. Delete also needs a selection. Save, start, stop, pause
	 * and view need enabled and a selection but not editable.
	 */
	private void activateActions(final boolean status)
	{
		final boolean enabled = isEnabled();
		final boolean editableNow = isEditable();
		addAction.setEnabled(enabled && editableNow);
		deleteAction.setEnabled(enabled && editableNow && status);
		saveAction.setEnabled(enabled && status);
		startAction.setEnabled(enabled && status);
		stopAction.setEnabled(enabled && status);
		pauseAction.setEnabled(enabled && status);
		viewAction.setEnabled(enabled && status);
	}

	/**
	 * The null check covers calls made before initTable has created the table.
	 */
	@Override
	public void setEnabled(final boolean enabled)
	{
		super.setEnabled(enabled);
		if(table != null)
		{
			table.setEnabled(enabled);
			activateActions((table.getSelectedRowCount() > 0));
		}
	}
	
	public void setEditable(final boolean editable)
	{
		this.editable = editable;
		if(table != null)
		{
			activateActions(table.getSelectedRowCount() > 0);
		}
	}

	public boolean isEditable()
	{
		return editable;
	}
	
	/**
	 * Turns model events into table events. An UPDATE also recomputes the play actions, because a
	 * row's progress or state may have changed.
	 */
	public void fileListChanged(final FileListModelEvent e)
	{
		if(e == null)
		{
			return;
		}
		final FileListModelWrapper flModel = (FileListModelWrapper) table.getModel();

		if(e.getType() == FileListModelEvent.INSERT)
		{
			flModel.fireTableRowsInserted(e.getFirstRow(), e.getLastRow());
		}
		else if(e.getType() == FileListModelEvent.UPDATE)
		{
			flModel.fireTableRowsUpdated(e.getFirstRow(), e.getLastRow());
			updateActions();
		}
		else if(e.getType() == FileListModelEvent.DELETE)
		{
			// Editing is cancelled before the delete is announced, so no open editor writes into a
			// row index that no longer exists.
			table.editingCanceled(null);
			flModel.fireTableRowsDeleted(e.getFirstRow(), e.getLastRow());
			if(flModel.getRowCount() == 0)
			{
				enablePlayActions(false, false, false);
				viewAction.setEnabled(false);
				saveAction.setEnabled(false);
				deleteAction.setEnabled(false);
			}
		}
	}
	
	/**
	 * Tries to commit the current edit and cancels it if the editor refuses, for example when the
	 * value fails validation.
	 */
	public void stopEditiong()
	{
		if(table.isEditing())
		{
			final TableCellEditor editor = table.getCellEditor();
			if(!editor.stopCellEditing())
			{
				editor.cancelCellEditing();
			}
		}
	}
	
	/**
	 * Finished selections disable all play actions; otherwise the controler decides.
	 */
	private void updateActions()
	{
		if(controler.isFinished(getSelectedRows()))
		{
			enablePlayActions(false, false, false);
		}
		else
		{
			checkPlayButtons(getSelectedRows());
		}
	}
	
	FileListTableRow getFileListTableRow(final int row)
	{
		final FileListModelWrapper modelWrapper = (FileListModelWrapper) table.getModel();
		return modelWrapper.get(row);
	}
	
	/**
	 * Every row is reported as draggable.
	 */
	boolean canDrag(final FileListTableRow row)
	{
		return true;
	}

	/**
	 * Adapts the FileListModel to a TableModel. Each table column index is mapped through the
	 * column model to a model column before values are read or written.
	 */
	private class FileListModelWrapper extends AbstractTableModel
			implements MultiLinguisticListener
	{
		private final FileListColumnModel flColumnModel;
		private final FileListModel flModel;

		FileListModelWrapper(final FileListColumnModel flColumnModel, final FileListModel flModel)
		{
			this.flColumnModel = flColumnModel;
			this.flModel = flModel;
			// Each wrapper registers itself with the translator, so wrappers the table no longer
			// shows still receive language changes.
			Translator.getTranslator().addMultiLinguisticListener(this);
		}

		/**
		 * A structure change makes the table rebuild its columns, so renderers, editors and column
		 * setup are applied again afterwards. For wrappers the table no longer shows, reinitTable
		 * returns early.
		 */
		@Override
		public void languageChanged(final Locale newLocale)
		{
			fireTableStructureChanged();
			reinitTable(flColumnModel, this);
		}

		@Override
		public Class<?> getColumnClass(final int columnIndex)
		{
			final int modelIndex = flColumnModel.tableToModelIndex(columnIndex);
			Class<?> clazz = flColumnModel.getColumnClass(modelIndex);
			if(clazz == null)
			{
				// When the column model gives no class, AbstractTableModel's default of
				// Object.class is used.
				clazz = super.getColumnClass(columnIndex);
			}
			return clazz;
		}

		@Override
		public int getColumnCount()
		{
			return flColumnModel.getColumnCount();
		}

		@Override
		public String getColumnName(final int column)
		{
			return flColumnModel.getColumnName(column);
		}

		@Override
		public int getRowCount()
		{
			return flModel.getRowCount();
		}

		private FileListTableRow get(final int rowIndex)
		{
			return flModel.get(rowIndex);
		}

		@Override
		public Object getValueAt(final int rowIndex, final int columnIndex)
		{
			final int modelIndex = flColumnModel.tableToModelIndex(columnIndex);
			return model.getValue(rowIndex, modelIndex);
		}
		
		@Override
		public boolean isCellEditable(final int rowIndex, final int columnIndex)
		{
			// The panel-wide editable flag overrides whatever the model says about a cell.
			if(!editable)
			{
				return false;
			}
			
			final int modelIndex = flColumnModel.tableToModelIndex(columnIndex);
			return model.isCellEditable(rowIndex, modelIndex);
		}

		@Override
		public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex)
		{
			final int modelIndex = flColumnModel.tableToModelIndex(columnIndex);
			model.setValue(aValue, rowIndex, modelIndex);
		}
	}
	
	/**
	 * Table whose tooltip is chosen per row by the controler. getFileList and getSourceId let code
	 * that only holds the table reach this panel and the controler's source id.
	 */
	class KTableImpl extends KTable
	{
		@Override
		public String getToolTipText(final MouseEvent e)
		{
			final Point p = e.getPoint();
			final int rowIndex = rowAtPoint(p);
			final FileListModelWrapper model = (FileListModelWrapper) this.getModel();
			final String tip;

			// Outside any row, for example over the empty area that fillsViewportHeight shows, the
			// table's own tooltip is used.
			if((rowIndex >= 0) && (rowIndex < model.getRowCount()))
			{
				final FileListTableRow rec = model.get(rowIndex);
				tip = controler.translateTooltip(rec);
			}
			else
			{
				tip = super.getToolTipText(e);
			}

			return tip;
		}

		public KFileList getFileList()
		{
			return KFileList.this;
		}

		public Object getSourceId()
		{
			return getControler().getSourceId();
		}
	}
	
	/**
	 * A single JProgressBar is reused for every cell, and a fresh panel with an upload or download
	 * icon is built on each call.
	 */
	private class ProgressTableCellRenderer extends DefaultTableCellRenderer
	{
		private JProgressBar status = new JProgressBar(0, 100);

		public Component getTableCellRendererComponent(final JTable table, final Object value,
				final boolean isSelected, final boolean hasFocus, final int row, final int column)
		{
			status.setOpaque(false);
			status.setBorderPainted(false);
			status.setStringPainted(true);

			// Non-numeric values show 0. A number such as 42.7 is truncated by intValue to 42 and
			// shown as "42 %".
			int progress = 0;

			if(value instanceof Number)
			{
				progress = ((Number) value).intValue();
			}
			
			status.setValue(progress);
			status.setString(progress + " %");

			final JPanel cellPanel = new JPanel();
			cellPanel.setLayout(new BoxLayout(cellPanel, BoxLayout.LINE_AXIS));
			cellPanel.setBackground(Color.white);
			
			ImageIcon icon = null;
			// The row index is passed straight to the model to find the file state that picks the
			// icon; other states leave the label without an icon.
			final int fileState = model.get(row).getFileState();
			if(fileState == FileListTableRow.DOWNLOAD)
			{
				icon = IconResourcer.getIcon("img/icon-download.gif");
			}
			else if(fileState == FileListTableRow.UPLOAD)
			{
				icon = IconResourcer.getIcon("img/icon-upload.gif");
			}	
			
			final JLabel label = new JLabel(icon);
			cellPanel.add(label);
			cellPanel.add(status);
			
			return cellPanel;
		}
	}
	
	/**
	 * Shows the clipboard popup and starts the selection on a double click.
	 */
	private class TableMouseHandler extends MouseAdapter
	{
		/**
		 * The popup trigger is checked on both press and release, because platforms report it on
		 * different events.
		 */
		@Override
		public void mousePressed(final MouseEvent e)
		{
			maybeShowPopup(e);
		}

		@Override
		public void mouseReleased(final MouseEvent e)
		{
			maybeShowPopup(e);
		}

		private void maybeShowPopup(final MouseEvent e)
		{
			if(e.isPopupTrigger())
			{
				if(!isEnabled())
				{
					return;
				}
				if(popupMenu == null)
				{
					popupMenu = createPopupMenu();
				}
				enableProperItems();
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}

		/**
		 * Paste requires editable and clipboard content that either holds resources or holds a
		 * non-empty file list. Copy requires only a selection, and cut additionally requires
		 * editable.
		 */
		private void enableProperItems()
		{
			final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			final Transferable tr = clipboard.getContents(null);
			boolean enablePaste = false;
			boolean enableCutCopy = false;

			if(isEditable() && (tr != null))
			{
				if(FileSelection.getResources(tr) == null)
				{
					final List<File> files = FileSelection.getFiles(tr);
					if((files != null) && !files.isEmpty())
					{
						enablePaste = true;
					}
				}
				else
				{
					enablePaste = true;
				}
			}

			final FileListTableRow[] selRows = getSelectedRows();
			if((selRows != null) && (selRows.length > 0))
			{
				enableCutCopy = true;
		}

		final Component[] menuItems = popupMenu.getComponents();
		for(int i = 0; i < menuItems.length; i++)
		{
			final JMenuItem item = (JMenuItem) menuItems[i];
			final String actionName = item.getActionCommand();
			// Items are matched by the action key set on the proxy, which translation does not
			// change.
			if(actionName.equalsIgnoreCase(CUT))
			{
				item.setEnabled(isEditable() && enableCutCopy);
			}
			else if(actionName.equalsIgnoreCase(COPY))
			{
				item.setEnabled(enableCutCopy);
			}
			else if(actionName.equalsIgnoreCase(PASTE))
			{
				item.setEnabled(enablePaste);
			}
		}
		}
		
		@Override
		public void mouseClicked(final MouseEvent e)
		{
			super.mouseClicked(e);
			// A double click starts whatever rows are currently selected, provided the panel is
			// enabled.
			if(e.getClickCount() > 1)
			{
				if(isEnabled())
				{
				final FileListTableRow[] tableRows = getSelectedRows();
				controler.start(tableRows);
				}
			}
		}
	}
	
	/**
	 * Updates the start label and the enabled actions each time the selection settles.
	 */
	private class SelectionHandler implements ListSelectionListener
	{
		@Override
		public void valueChanged(final ListSelectionEvent e)
		{
			// Events fired while the selection is still being dragged are ignored; only the final
			// selection is evaluated.
			if(e.getValueIsAdjusting())
			{
				return;
			}

			
			final FileListTableRow[] rows = getSelectedRows();
			
			if(rows.length > 0)
			{
				// If every selected row has the same file state, that state picks the Download or
				// Upload label. A mixed selection sets 0, which reaches the default label as long
				// as neither state constant is 0.
				int selectionState = rows[0].getFileState();
				for(int i = 1; i < rows.length; i++)
				{
					if(selectionState != rows[i].getFileState())
					{
						selectionState = 0;
						break;
					}
				}
				switch(selectionState)
				{
					case FileListTableRow.DOWNLOAD:
						startAction.putValue(Action.LONG_DESCRIPTION, "Download");
						changeActionButton(startAction,"Download");
						break;
					case FileListTableRow.UPLOAD:
						startAction.putValue(Action.LONG_DESCRIPTION, "Upload");
						changeActionButton(startAction,"Upload");
						break;
					default:
						startAction.putValue(Action.LONG_DESCRIPTION, "Download/Upload");
						changeActionButton(startAction,"Up-Down");
						break;
				}
				
				final ListSelectionModel lsm = (ListSelectionModel) e.getSource();
				activateActions(!lsm.isSelectionEmpty());

				// Finished rows disable all play actions. Started rows allow pause and stop, and
				// all other rows allow only start, each subject to the controler's PlayButtons.
				if(controler.isFinished(rows))
				{
					enablePlayActions(false, false, false);
				}
				else if(controler.isStarted(rows))
				{
					checkPlayButtons(false, true, true,rows);
				}
				else
				{
					checkPlayButtons(true, false, false,rows);
				}
			}
			else
			{
				enablePlayActions(false,false,false);
				viewAction.setEnabled(false);
				deleteAction.setEnabled(false);
				saveAction.setEnabled(false);
			}
			
		}
	}
	
	/**
	 * Wraps a shared action so that the popup can give it its own name and command. Every key
	 * except "enabled" is stored in a local map and read from there first.
	 */
	private static class ProxyAction extends ProxyLngAction
	{
		private final Map<String, Object> values = new HashMap<String, Object>();
		private final JComponent realComponent;

		private ProxyAction(final Action action, final JComponent realComponent)
		{
			super(action);
			this.realComponent = realComponent;
		}

		@Override
		public void actionPerformed(final ActionEvent e)
		{
			// The event is re-sourced to the table, because TransferHandler actions act on the
			// component given as the event source, not on the menu item.
			final ActionEvent ne = new ActionEvent(realComponent, e.getID(), e.getActionCommand());
			super.actionPerformed(ne);
		}

		@Override
		public void putValue(final String key, final Object newValue)
		{
			if("enabled".equals(key))
			{
				super.putValue(key, newValue);
				return;
			}

			final Object oldValue = values.get(key);
			values.put(key, newValue);
			firePropertyChange(key, oldValue, newValue);
		}

		@Override
		public Object getValue(final String key)
		{
			if(values.containsKey(key))
			{
				return values.get(key);
			}
			return super.getValue(key);
		}
	}
	
	public enum FileExistenceChoice
	{
		OVERIDE, SKIP, CANCE
	}
	
	/**
	 * Identity made from a per-JVM counter starting at Integer.MIN_VALUE and the JVM's VMID. Two
	 * ids are equal only if both parts match, so lists from different JVMs never compare equal;
	 * hashCode uses only the counter value.
	 */
	static class FileListId implements Serializable
	{
		private static final AtomicInteger IDS = new AtomicInteger(Integer.MIN_VALUE);
		private static final VMID vmid = new VMID();

		private int id;
		private VMID cvmid;

		FileListId()
		{
			this.id = IDS.getAndIncrement();
			this.cvmid = vmid;
		}

		@Override
		public int hashCode()
		{
			return id;
		}

		@Override
		public boolean equals(final Object o)
		{
			if(o instanceof FileListId)
			{
				final FileListId other = (FileListId) o;
				return ((id == other.id) && cvmid.equals(other.cvmid));
			}
			return false;
		}
	}
}
