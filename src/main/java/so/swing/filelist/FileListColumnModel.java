/*
 * Describes the columns a table shows over a FileListModel: their names, progress flags and
 * optional renderers and editors. It also maps table column positions to model column indexes and
 * back.
 */
package so.swing.filelist;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public interface FileListColumnModel {

  void initColumn(int columnIndex, TableColumn column);

  TableCellRenderer getOverriderCellRender(int columnIndex);

  TableCellEditor getOverriderCellEditor(int columnIndex);

  boolean isProgressColumn(int columnIndex);

  int getColumnCount();

  String getColumnName(int column);

  Class<?> getColumnClass(int column);

  int tableToModelIndex(int columnIndex);

  int modelToTableIndex(int index);

}
