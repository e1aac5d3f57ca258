package so.swing.plaf.basic;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Array;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import so.swing.KComboBox;

/**
 * Popup of a KComboBox: the usual list, or a table when the combo box asks for the table view.
 *
 * The combo box settings are read each time the popup is shown, never when it is built: the
 * popup is built while the JComboBox constructor runs, before KComboBox has its fields.
 */
public class BasicKComboPopup extends BasicComboPopup {

    /**
     * The table shares the list's selection model, so keyboard navigation, which moves the list
     * selection, moves the table row too, and the table scrolls to it.
     */
    protected final JTable table = new JTable();

    /**
     * Kept here because the table drops its header while the header is hidden.
     */
    private final JTableHeader tableHeader = table.getTableHeader();

    public BasicKComboPopup(KComboBox comboBox) {
        super(comboBox);
        // Sharing the model makes list and table selection one and the same; in both, rows are
        // indices of combo box items.
        table.setSelectionModel(list.getSelectionModel());
        // Not focusable, so focus stays on the combo box while the popup is open.
        table.setFocusable(false);
        table.setRequestFocusEnabled(false);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                int row = table.getSelectedRow();
                if (row != -1) {
                    table.scrollRectToVisible(table.getCellRect(row, 0, true));
                }
            }
        });
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // The row is a combo box item index, since ItemTableModel has one row per item; -1
                // means the release was below the last row.
                int row = table.rowAtPoint(e.getPoint());
                if (row != -1) {
                    BasicKComboPopup.this.comboBox.setSelectedIndex(row);
                    BasicKComboPopup.this.comboBox.setPopupVisible(false);
                }
            }
        });
    }

    @Override
    public void show() {
        KComboBox kComboBox = (KComboBox) comboBox;
        if (kComboBox.isTableViewInPopup()) {
            // A new model on each show picks up items added since; it also rebuilds the columns,
            // so the widths below are applied again every time.
            table.setModel(new ItemTableModel());
            KComboBox.TableColumnInfo[] infos = kComboBox.getTableColumnInfo();
            // Entries that were never set are null and leave their column as it is.
            for (int i = 0; i < infos.length && i < table.getColumnCount(); i++) {
                if (infos[i] != null) {
                    TableColumn column = table.getColumnModel().getColumn(i);
                    column.setMinWidth(infos[i].getMinSize());
                    column.setMaxWidth(infos[i].getMaxSize());
                }
            }
            // While hidden, getTableHeader returns null, so the column header view below is
            // cleared.
            table.setTableHeader(kComboBox.isVisibleTableHeader() ? tableHeader : null);
            scroller.setViewportView(table);
            scroller.setColumnHeaderView(table.getTableHeader());
        } else {
            scroller.setViewportView(list);
            scroller.setColumnHeaderView(null);
        }
        super.show();
        // Scrolled after super.show, once the table has its size in the popup.
        if (kComboBox.isTableViewInPopup() && table.getSelectedRow() != -1) {
            table.scrollRectToVisible(table.getCellRect(table.getSelectedRow(), 0, true));
        }
    }

    /**
     * A preferred popup size set on the combo box replaces the size computed from the combo
     * width and the row count.
     */
    @Override
    protected Rectangle computePopupBounds(int px, int py, int pw, int ph) {
        Dimension size = ((KComboBox) comboBox).getPreferredPopupSize();
        if (size != null) {
            // Only the size is replaced; px and py stay, and super still fits the bounds to the
            // screen.
            pw = size.width;
            ph = size.height;
        }
        return super.computePopupBounds(px, py, pw, ph);
    }

    /**
     * One row per combo box item. An array item fills one cell per element; any other item is a
     * single cell.
     */
    private class ItemTableModel extends AbstractTableModel {

        private final int columnCount;

        ItemTableModel() {
            int count = 1;
            for (int i = 0; i < comboBox.getItemCount(); i++) {
                Object item = comboBox.getItemAt(i);
                if (item != null && item.getClass().isArray()) {
                    // The column count is the length of the longest array item, at least 1;
                    // shorter rows read null past their end.
                    count = Math.max(count, Array.getLength(item));
                }
            }
            columnCount = count;
        }

        public int getRowCount() {
            return comboBox.getItemCount();
        }

        public int getColumnCount() {
            return columnCount;
        }

        public Object getValueAt(int row, int column) {
            Object item = comboBox.getItemAt(row);
            if (item != null && item.getClass().isArray()) {
                return column < Array.getLength(item) ? Array.get(item, column) : null;
            }
            return column == 0 ? item : null;
        }
    }
}
