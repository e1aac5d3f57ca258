package so.swing;

import java.awt.Dimension;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.text.Document;

/**
 * Реализация JTextField.<p>
 * 
 * Use <code>KTextField</code> when text area is input line.<br>Use when input single text. And use others when text area is help and warning info.<br>
 * @see javax.swing.JTextField
 * @see so.swing.BorderForTextComponent
 */
public class KTextField extends JTextField {

  /**
   * Field for store OPAQUE property, fore change in UI.<br>
   */
  private boolean oldOpaque;
 
  /**
   * Creates a new <code>KTextField</code>.
   */
  public KTextField() {
    super();
    init();
  }

  /**
   * Creates a new <code>KTextField</code> with the specified
   * text shown.  A new model is created with an initial document
   * populated with the given text.  If <code>text</code> is
   * <code>null</code> the result will be the same as if the default
   * constructor were called.
   *
   * @param text  the text to be displayed, or <code>null</code>
   */
  public KTextField(String text) {
    super(text);
    init();
  }

  public KTextField(int columns) {
    super(columns);
    init();
  }

  public KTextField(String text, int columns) {
    super(text, columns);
    init();
  }

  public KTextField(Document doc, String text, int columns) {
    super(doc, text, columns);
    init();
  }

  
  /**
   * Sets the form to have opaque changes. An opaque component paints every pixel within its bounds.
   */
  @Override
  public void setOpaque(boolean isOpaque) {
    // The value saved is the new opacity. The listener below applies it again after a UI change.
    oldOpaque = isOpaque;
    super.setOpaque(isOpaque);
  }
  
  /**
   * Init listener struct.
   * 1) UI delagate modify OPAQUE property.
   */
  private void init() {

    oldOpaque = isOpaque();
    addPropertyChangeListener(
      new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
          if("UI".equals(evt.getPropertyName())) {
            setOpaque(oldOpaque);
          }
        }
      }
    );

  } 

  private Border realBorder;
  
  public void setRealBorder(Border border) {
    realBorder = border;
    invalidate();
  }
  
  @Override
  public Dimension getPreferredSize() {
    Dimension retval = super.getPreferredSize();
    // Preferred size is adjusted by the real border's insets minus the current insets. An
    // explicitly set preferred size is never changed.
    if (!isPreferredSizeSet() && realBorder != null) {
      Insets rinsets = realBorder.getBorderInsets(this);
      Insets insets = getInsets();
      int dx = rinsets.left - insets.left + (rinsets.right - insets.right);
      int dy = rinsets.top - insets.top + (rinsets.bottom - insets.bottom);
      if (dx != 0 || dy != 0) {
        retval = new Dimension(retval.width + dx, retval.height + dy);
      }
    }
    return retval;

  }
  
}
