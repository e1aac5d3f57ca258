package so.swing;

import java.awt.Dimension;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPasswordField;
import javax.swing.border.Border;
import javax.swing.text.Document;

public class KPasswordField extends JPasswordField {

  private static final long serialVersionUID = 1438464715787498897L;
  /**
   * Holds the opacity given to the latest setOpaque call, so it can be put back after a
   * look-and-feel change resets it.
   */
  private boolean oldOpaque;

  public KPasswordField() {
    super();
    init();
  }

  /**
   * @param text
   */
  public KPasswordField(String text) {
    super(text);
    init();
  }

  /**
   * @param columns
   */
  public KPasswordField(int columns) {
    super(columns);
    init();
  }

  /**
   * @param text
   * @param columns
   */
  public KPasswordField(String text, int columns) {
    super(text, columns);
    init();
  }

  /**
   * @param doc
   * @param txt
   * @param columns
   */
  public KPasswordField(Document doc, String txt, int columns) {
    super(doc, txt, columns);
    init();
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.JComponent#setOpaque(boolean)
   */
  @Override
  public void setOpaque(boolean isOpaque) {
    // Records the new value, which the listener applies again after a UI change.
    oldOpaque = isOpaque;
    super.setOpaque(isOpaque);
  }

  private void init() {
    oldOpaque = isOpaque();
    // Installing a UI can reset opacity. On each "UI" property change the saved value is applied
    // again.
    this.addPropertyChangeListener(new PropertyChangeListener() {

      public void propertyChange(PropertyChangeEvent evt) {
        if ("UI".equals(evt.getPropertyName())) {
          setOpaque(oldOpaque);
        }
      }

    });
  }
  
  /**
   * A border whose insets decide the preferred size, while the border actually installed may
   * differ.
   */
  private Border realBorder;
  public void setRealBorder(Border border){
    realBorder=border;
    invalidate();
  }
  public Dimension getPreferredSize() {
    Dimension retval = super.getPreferredSize();
    // An explicitly set preferred size wins, and the inset correction is skipped.
    if (!isPreferredSizeSet() && realBorder!=null) {
      Insets rinsets = realBorder.getBorderInsets(this);
      Insets insets = getInsets();

      // Adds the inset difference on each side. Example: real insets of 3 left and 3 right against
      // installed insets of 1 and 1 give dx = 4.
      int dx = (rinsets.left - insets.left) + (rinsets.right - insets.right);
      int dy = (rinsets.top - insets.top) + (rinsets.bottom - insets.bottom);
      if (dx != 0 || dy != 0) {
        retval = new Dimension(retval.width + dx, retval.height + dy);
      }
    }
    return retval;
  }

}
