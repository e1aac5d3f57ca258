/*
 * Describes a two-list selector: source and destination models, per-element enabled and hidden
 * queries, and an update call.
 */
package so.swing.model;

import javax.swing.ListModel;

public interface ListSelectorModel {
  public ListModel getSourceListModel();
  public ListModel getDestinationListModel();
  public boolean isSupportAdvancedRender();
  public boolean isEnabled(ListModel model, int index);
  public boolean supportHidden(ListModel model);
  public boolean isHidden(ListModel model, int index);
  public void update();
}
