/*
 * Declares a combo box model with index-based selection, lookup, insert position, a ready flag and
 * Runnable task hooks.
 */
package so.swing.model;

import javax.swing.ComboBoxModel;

public interface ComboBoxSlowModel extends ComboBoxModel {
  int getSelectedIndex();
  void setSelectedIndex(int i);
  int indexOf(Object obj);
  int whereInsert(Object obj);
  boolean isReady();
  void addTask(Runnable task);
  void runReaderTask(Runnable task);
  boolean addReaderTask(Runnable task);
}
