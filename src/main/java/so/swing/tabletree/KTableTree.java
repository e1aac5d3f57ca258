package so.swing.tabletree;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import so.swing.KTable;

/**
 * KTableTree class. <BR>
 * A table which shows the tree of a {@link TableTreeModel} in the column of class
 * TableTreeModel and the other values of each visible node in the other columns.<BR>
 * The root of the tree is not shown. The table and the tree share one selection.
 */
public class KTableTree extends KTable
{
    /**
     * The tree is the renderer of the tree column and also the component its editor hands out. Row
     * i of the tree is row i of the table.
     */
    private TreeRenderer tree;

    /**
     * True while one selection is being copied to the other, so the copy is not sent back.
     */
    private boolean syncing;

    /**
     * True while a mouse press is passed on to the tree; the table decides the selection then.
     */
    private boolean forwarding;

    /**
     * Creates the table tree over the model.
     * @param model the model of the tree and of the columns
     */
    public KTableTree(TableTreeModel model)
    {
        super();
        tree = new TreeRenderer(model);
        // With the root hidden, tree row i and table row i show the same node.
        tree.setRootVisible(false);
        // Root handles let the top-level nodes be expanded and collapsed, as the hidden root can't
        // do it.
        tree.setShowsRootHandles(true);
        // paint shifts the tree by row times row height, so both heights must stay equal.
        tree.setRowHeight(getRowHeight());
        // The tree only paints cells and takes forwarded presses; the focus stays in the table.
        tree.setFocusable(false);

        setModel(new TableTreeModelAdapter(model, tree));
        setDefaultRenderer(TableTreeModel.class, tree);
        setDefaultEditor(TableTreeModel.class, new TreeEditor());

        tree.addTreeSelectionListener(new TreeSelectionListener()
            {
                public void valueChanged(TreeSelectionEvent e)
                {
                    // A press forwarded to the tree may select there. The table's selection wins,
                    // so that change is not copied.
                    if (!forwarding)
                    {
                        copyTreeSelection();
                    }
                }
            });
        getSelectionModel().addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    copyTableSelection();
                }
            });
    }

    /**
     * Returns the tree shown in the tree column.
     * @return the tree
     */
    public JTree getTree()
    {
        return tree;
    }

    /**
     * Selects the node of the path, expands its parents and scrolls its row into view.
     * @param path the path of the node to select
     */
    public void setSelected(TreePath path)
    {
        // makeVisible expands the parents first so that the path gets a row. getRowForPath still
        // gives -1 when the path is not in the tree.
        tree.makeVisible(path);
        tree.setSelectionPath(path);
        int iRow = tree.getRowForPath(path);
        if (iRow != -1)
        {
            // Tree row and table row are the same, so the table cell of that row is scrolled to.
            scrollRectToVisible(getCellRect(iRow, 0, true));
        }
    }

    /**
     * Sets the height of the rows of the table and of the tree.
     * @param rowHeight the new height in pixels
     */
    public void setRowHeight(int rowHeight)
    {
        super.setRowHeight(rowHeight);
        // JTable's constructor sets the height before the tree exists.
        if (tree != null)
        {
            tree.setRowHeight(rowHeight);
        }
    }

    /**
     * The tree column takes the mouse presses for expanding and collapsing, so it counts as
     * editable whatever the model says; its editor never starts an edit.
     */
    public boolean isCellEditable(int row, int column)
    {
        return getColumnClass(column) == TableTreeModel.class || super.isCellEditable(row, column);
    }

    /**
     * The table drops its selection on every data change, and the adapter fires one on each
     * expand, collapse and model change; the tree's selection is put back afterwards.
     */
    public void tableChanged(TableModelEvent e)
    {
        // The old flag is restored, not cleared. A change that arrives during a copy then leaves
        // that copy guarded, and copyTreeSelection below returns at once.
        boolean bSyncing = syncing;
        syncing = true;
        try
        {
            // super.tableChanged clears the table selection; syncing keeps that clearing out of
            // the tree.
            super.tableChanged(e);
        }
        finally
        {
            syncing = bSyncing;
        }
        copyTreeSelection();
    }

    /**
     * Selects in the table the rows of the nodes selected in the tree.
     */
    private void copyTreeSelection()
    {
        // JTable's constructor fires a table change before the tree exists.
        if (syncing || tree == null)
        {
            return;
        }
        syncing = true;
        try
        {
            ListSelectionModel selection = getSelectionModel();
            // Adjusting stays on while the rows are added one by one, so listeners that check it
            // act only on the last event.
            selection.setValueIsAdjusting(true);
            selection.clearSelection();
            // getSelectionRows gives null when nothing is selected; the table then stays cleared.
            int[] rows = tree.getSelectionRows();
            if (rows != null)
            {
                for (int i = 0; i < rows.length; i++)
                {
                    selection.addSelectionInterval(rows[i], rows[i]);
                }
            }
            selection.setValueIsAdjusting(false);
        }
        finally
        {
            syncing = false;
        }
    }

    /**
     * Selects in the tree the nodes of the rows selected in the table.
     */
    private void copyTableSelection()
    {
        if (syncing || tree == null)
        {
            return;
        }
        syncing = true;
        try
        {
            ListSelectionModel selection = getSelectionModel();
            int iMin = selection.getMinSelectionIndex();
            int iMax = selection.getMaxSelectionIndex();
            int iCount = 0;
            // The array spans min to max, and only the selected rows are kept. With rows 2, 3 and
            // 5 selected it has 4 slots and selected becomes [2, 3, 5]. With no selection min is
            // -1, the array is empty and the tree selection is cleared.
            int[] rows = new int[iMin == -1 ? 0 : iMax - iMin + 1];
            for (int iRow = iMin; iMin != -1 && iRow <= iMax; iRow++)
            {
                if (selection.isSelectedIndex(iRow))
                {
                    rows[iCount++] = iRow;
                }
            }
            int[] selected = new int[iCount];
            System.arraycopy(rows, 0, selected, 0, iCount);
            // This fires the tree's selection listener, which returns at once because syncing is
            // set.
            tree.setSelectionRows(selected);
        }
        finally
        {
            syncing = false;
        }
    }

    /**
     * The tree, painted row by row as the renderer of the tree column.
     */
    private class TreeRenderer extends JTree implements TableCellRenderer
    {
        /**
         * The table row being painted.
         */
        private int iVisibleRow;

        public TreeRenderer(TableTreeModel model)
        {
            super(model);
        }

        /**
         * The tree is laid out over the whole height of the table; paint shows the row's part of
         * it in the cell.
         */
        public void setBounds(int x, int y, int w, int h)
        {
            // y is pinned to 0 and the height to the table's, so tree row i lies at the same y as
            // table row i.
            super.setBounds(x, 0, w, KTableTree.this.getHeight());
        }

        public void paint(Graphics g)
        {
            // Shifts the tree up so this row's part lands in the cell: row 3 at height 16 moves it
            // up 48 pixels.
            g.translate(0, -iVisibleRow * getRowHeight());
            super.paint(g);
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
        {
            // Kept for paint, which runs after this call for the same cell.
            iVisibleRow = row;
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            if (getCellRenderer() instanceof DefaultTreeCellRenderer)
            {
                DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) getCellRenderer();
                renderer.setTextSelectionColor(table.getSelectionForeground());
                renderer.setBackgroundSelectionColor(table.getSelectionBackground());
                renderer.setTextNonSelectionColor(table.getForeground());
            }
            // The one tree is returned for every row; only iVisibleRow and the colors differ.
            return this;
        }
    }

    /**
     * Editor of the tree column: it passes each mouse press to the tree, which expands or
     * collapses the row under it, and never starts an edit.
     */
    private class TreeEditor extends AbstractCellEditor implements TableCellEditor
    {
        public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column)
        {
            // Never shown, as isCellEditable always returns false.
            return tree;
        }

        public Object getCellEditorValue()
        {
            return null;
        }

        public boolean isCellEditable(EventObject e)
        {
            if (e instanceof MouseEvent)
            {
                MouseEvent me = (MouseEvent) e;
                int iColumn = columnAtPoint(me.getPoint());
                // Only presses in the tree column go to the tree. The event's x is moved by the
                // column's left edge, and y stays because the tree starts at the table's top.
                if (iColumn != -1 && getColumnClass(iColumn) == TableTreeModel.class)
                {
                    // The button goes with the event: the tree ignores presses of no button.
                    MouseEvent treeEvent = new MouseEvent(tree, me.getID(), me.getWhen(),
                        me.getModifiersEx(), me.getX() - getCellRect(0, iColumn, true).x,
                        me.getY(), me.getClickCount(), me.isPopupTrigger(), me.getButton());
                    // While the tree handles the press, its selection changes are not copied to
                    // the table.
                    forwarding = true;
                    try
                    {
                        tree.dispatchEvent(treeEvent);
                    }
                    finally
                    {
                        forwarding = false;
                    }
                    // The tree may have picked its own selection; the table's stands until the
                    // table handles the press itself.
                    copyTableSelection();
                }
            }
            // false keeps the table out of edit mode, so its own press handling still sets the
            // selection.
            return false;
        }
    }
}
