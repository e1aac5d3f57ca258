/*
 * A combo box that holds an optional popup editor, firing a "popupEditor" property event on each
 * change, and asks for its look-and-feel UI under the key "KPopupBoxUI".
 */
package so.swing;

import javax.swing.plaf.ComboBoxUI;

/**
 * 弹出下拉框.
 */
public class KPopupBox extends KComboBox {

  private static final long serialVersionUID = 5975810624492702982L;
  private PopupEditor popupEditor;

  /**
   * 获取内嵌编辑器.
   * 
   * @return 内嵌编辑器.
   */
  public PopupEditor getPopupEditor() {
    return popupEditor;
  }

  /**
   * 设定内嵌编辑器.
   * 
   * @param aPopupEditor 内嵌编辑器.
   */
  public void setPopupEditor(PopupEditor aPopupEditor) {
    final PopupEditor oldPopupEditor = popupEditor;
    popupEditor = aPopupEditor;
    // Listeners get both the old and the new editor, so they can detach from the old one.
    firePropertyChange("popupEditor", oldPopupEditor, popupEditor);
  }

  protected ComboBoxUI inferLookAndFeelUI() {
    return inferLookAndFeelUI("KPopupBoxUI");
  }

}
