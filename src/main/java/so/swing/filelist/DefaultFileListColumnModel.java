/*
 * Picks which model columns a table shows and in what order, either by model index or by column
 * name. Each constructor copies the chosen names and re-indexes the model's progress flags to
 * table positions. It then calls initIndex to build the table-to-model mappings. No custom
 * renderers, editors or column classes are supplied.
 */
package so.swing.filelist;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class DefaultFileListColumnModel extends AbstractFileListColumnModel {

  private final String[] columnNames;
  private final BitSet progressColumns;

  public DefaultFileListColumnModel(FileListModel model) {
    // By default the first two model columns are shown in model order.
    this(model, new int[] { 0, 1 });
  }

  /**
   * Example: for a model with columns ["File name","Status"] where column 1 is progress, visible
   * {1,0} gives columnNames ["Status","File name"], progressColumns {0} and a table-to-model map
   * of [1,0]. A repeated index makes initIndex throw IllegalArgumentException.
   */
  public DefaultFileListColumnModel(FileListModel model, int... visibleColumns) {
    List<String> columns = new ArrayList<String>();
    List<Integer> modelIndexes = new ArrayList<Integer>();

    progressColumns = new BitSet();

    for (int i : visibleColumns) {
      modelIndexes.add(i);
      columns.add(model.getColumnName(i));

      if (model.isProgressColumn(i)) {
        // The progress flag is set at the table position of the name. When the name repeats,
        // indexOf returns its first position.
        progressColumns.set(columns.indexOf(model.getColumnName(i)));
      }
    }

    columnNames = columns.toArray(new String[columns.size()]);
    initIndex(model.getColumnCount(), modelIndexes);
  }

  public DefaultFileListColumnModel(FileListModel model, String... visibleColumns) {
    List<String> columns = new ArrayList<String>();
    List<Integer> modelIndexes = new ArrayList<Integer>();

    progressColumns = new BitSet();

    Map<String, Integer> n2index = new HashMap<String, Integer>();

    for (int i = 0; i < model.getColumnCount(); i++) {
      // If the model has two columns with the same name, the later index wins in this map.
      n2index.put(model.getColumnName(i), i);
    }

    for (String cname : visibleColumns) {
      Integer index = n2index.get(cname);

      modelIndexes.add(index);

      if (index == null) {
        // An unknown name fails with a message that lists the model's column names.
        throw new IllegalArgumentException("Cannot find column " + cname + " in model. Model column names are " + n2index.keySet());
      }

      columns.add(cname);

      if (model.isProgressColumn(index)) {
        progressColumns.set(columns.indexOf(cname));
      }
    }

    columnNames = columns.toArray(new String[columns.size()]);
    initIndex(model.getColumnCount(), modelIndexes);
  }

  @Override
  public void initColumn(int columnIndex, TableColumn column) {

  }

  @Override
  public TableCellRenderer getOverriderCellRender(int columnIndex) {
    return null;
  }

  @Override
  public TableCellEditor getOverriderCellEditor(int columnIndex) {
    return null;
  }

  @Override
  public boolean isProgressColumn(int columnIndex) {
    // Takes a table column position, not a model index.
    return progressColumns.get(columnIndex);
  }

  @Override
  public int getColumnCount() {
    return columnNames.length;
  }

  @Override
  public String getColumnName(int column) {
    return columnNames[column];
  }

  @Override
  public Class<?> getColumnClass(int column) {
    return null;
  }

}
