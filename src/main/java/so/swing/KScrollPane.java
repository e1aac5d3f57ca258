/*
 * A scroll pane that remembers the borders set through its own setters and puts them back after
 * each look-and-feel UI change. It stores the borders the UI had installed and fires "UIBorder"
 * and "UIViewportBorder" property events.
 */
package so.swing;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollPane;
import javax.swing.border.Border;

/**
 * 在外观更新后保留自定义边框的滚动面板.
 */
public class KScrollPane extends JScrollPane {

  private static final long serialVersionUID = -2477233917567396808L;
  /**
   * Borders to restore; first taken from the construction defaults, then from each setter call.
   */
  private Border oldBorder, oldViewportBorder;
  /**
   * Borders the UI installed just before the saved ones were put back.
   */
  private Border oldBorderUI, oldViewportBorderUI;
  /**
   * @param view
   * @param vsbPolicy
   * @param hsbPolicy
   */
  public KScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
    super(view, vsbPolicy, hsbPolicy);
    init();
  }

  /**
   * @param view
   */
  public KScrollPane(Component view) {
    super(view);
    init();
  }

  /**
   * @param vsbPolicy
   * @param hsbPolicy
   */
  public KScrollPane(int vsbPolicy, int hsbPolicy) {
    super(vsbPolicy, hsbPolicy);
    init();
  }

  public KScrollPane() {
    super();
    init();
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.JScrollPane#setBorder(javax.swing.border.Border)
   */
  public void setBorder(Border border) {
    // Keeps the new border, which the listener puts back after a UI change.
    oldBorder = border;
    super.setBorder(border);
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.JScrollPane#setViewportBorder(javax.swing.border.Border)
   */
  public void setViewportBorder(Border viewportBorder) {
    oldViewportBorder = viewportBorder;
    super.setViewportBorder(viewportBorder);
  }

  /**
   * Each event carries the UI-installed border as the old value and an empty string as the new
   * one.
   */
  private void fireUIBorderChanges(){
    firePropertyChange("UIBorder", oldBorderUI, "");
    firePropertyChange("UIViewportBorder", oldViewportBorderUI, "");    
  }

  private void init() {
    oldBorder = getBorder();
    oldViewportBorder = getViewportBorder();
    this.addPropertyChangeListener(new PropertyChangeListener() {

      public void propertyChange(PropertyChangeEvent evt) {
        if ("UI".equals(evt.getPropertyName())) {
          // Captured before restoring; the restore goes through the overridden setters, which
          // record the same values again.
          oldBorderUI = getBorder();
          oldViewportBorderUI = getViewportBorder();
          KScrollPane.this.setBorder(oldBorder);
          KScrollPane.this.setViewportBorder(oldViewportBorder);
          fireUIBorderChanges();
        }
      }
    });
  }
}
