/*
 * Extends JTable with tooltips that show a cell's full value when its rendered width is wider than
 * the cell, anchored at the cell's top corner. getToolTipLocation calls getToolTipText, so both
 * use the same cell test. A flag can make the table refuse key bindings pressed with Ctrl.
 */
package so.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class KTable extends JTable {
  public KTable() {
    super();
  }

  public KTable(TableModel dm) {
    super(dm);
  }

  public KTable(TableModel dm, TableColumnModel cm) {
    super(dm, cm);
  }

  public KTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
    super(dm, cm, sm);
  }

  public KTable(int numRows, int numColumns) {
    super(numRows, numColumns);
  }

  public KTable(Vector rowData, Vector columnNames) {
    super(rowData, columnNames);
  }

  public KTable(Object[][] rowData, Object[] columnNames) {
    super(rowData, columnNames);
  }

  @Override
  public String getToolTipText(MouseEvent event) {
    Point point = event.getPoint();

    int row = rowAtPoint(point);
    int column = columnAtPoint(point);
    
    // rowAtPoint and columnAtPoint give -1 outside any cell, so no tooltip shows there.
    if (row == -1 || column == -1) {
      return null;
    }

    Object value = getValueAt(row, column);
    TableCellRenderer renderer = super.getCellRenderer(row, column);
    // The renderer component is built unselected and unfocused only to measure its preferred
    // width.
    Component comp = renderer.getTableCellRendererComponent(this, value, false, false,
        row, column);

    Dimension psize = comp.getPreferredSize();
    Rectangle cellBounds = super.getCellRect(row, column, false);

    // Example: a value rendering at 120 px in an 80 px cell returns "" + value, which is "null"
    // for a null value; otherwise the plain tooltip applies.
    if (psize.width > cellBounds.width) {
      return "" + value;
    } else {
      return super.getToolTipText(event);
    }
  }

  @Override
  public Point getToolTipLocation(MouseEvent event) {
    // A null tooltip returns null here, leaving Swing's default placement.
    String tt = getToolTipText(event);
    if (tt != null) {
      Point point = event.getPoint();
      int row = super.rowAtPoint(point);
      int column = super.columnAtPoint(point);

      Rectangle cellBounds = super.getCellRect(row, column, false);

      // In right-to-left orientation, x moves past the cell's left edge by the rendered width of
      // the tooltip text.
      if (getComponentOrientation().isLeftToRight()) {
        return new Point(cellBounds.x, cellBounds.y);
      } else {
        TableCellRenderer renderer = super.getCellRenderer(row, column);
        Component comp = renderer.getTableCellRendererComponent(this, tt, false, false,
            row, column);
        Dimension psize = comp.getPreferredSize();
        return new Point(cellBounds.x + psize.width, cellBounds.y);
      }
    }
    return null;
  }

  @Override
  public void setToolTipText(String text) {
    // Null is ignored, so setToolTipText(null) leaves any earlier tooltip in place.
    if (text != null) {
      super.setToolTipText(text);
    }
  }
  
  protected boolean processKeyStroke_Ctrl_Mask = true; 
  
  public void setProcessKeyStroke_Ctrl_Mask(boolean processKeyStroke_Ctrl_Mask) {
    this.processKeyStroke_Ctrl_Mask = processKeyStroke_Ctrl_Mask;  
  }
  
  public boolean isProcessKeyStroke_Ctrl_Mask() {
    return this.processKeyStroke_Ctrl_Mask;
  }
  
  @Override
  protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
    // With the flag false, every Ctrl binding returns false and is not handled by the table.
    if (!processKeyStroke_Ctrl_Mask && e.isControlDown()) {
      return false;
    } else {
      return super.processKeyBinding(ks, e, condition, pressed);
    }
  } 
     
}
