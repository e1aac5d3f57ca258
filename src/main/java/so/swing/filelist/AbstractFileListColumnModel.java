/*
 * Keeps two arrays that map table column positions to model column indexes and back. Subclasses
 * fill them through initIndex. Model columns that are not shown map to -1.
 */
package so.swing.filelist;

import java.util.List;

public abstract class AbstractFileListColumnModel implements FileListColumnModel {

  private int[] t2mIndex = new int[0];
  private int[] m2tIndex = new int[0];

  /**
   * Example: len 3 and table2Model [2,0] give t2mIndex [2,0] and m2tIndex [1,-1,0]. A model index
   * that appears twice throws IllegalArgumentException. An index outside 0..len-1 throws
   * ArrayIndexOutOfBoundsException.
   */
  protected void initIndex(int len, List<Integer> table2Model) {
    t2mIndex = new int[table2Model.size()];
    m2tIndex = new int[len];

    for (int i = 0; i < m2tIndex.length; i++) {
      m2tIndex[i] = -1;
    }

    for (int i = 0; i < t2mIndex.length; i++) {
      t2mIndex[i] = table2Model.get(i).intValue();

      if (m2tIndex[t2mIndex[i]] != -1) {
        throw new IllegalArgumentException("Wrong subsitute");
      }

      m2tIndex[t2mIndex[i]] = i;
    }
  }

  @Override
  public int tableToModelIndex(int columnIndex) {
    // An index out of range, or any index before initIndex runs, gives -1.
    return (columnIndex >= 0) && (columnIndex < t2mIndex.length) ? t2mIndex[columnIndex] : -1;
  }

  @Override
  public int modelToTableIndex(int index) {
    return (index >= 0) && (index < m2tIndex.length) ? m2tIndex[index] : -1;
  }

}
