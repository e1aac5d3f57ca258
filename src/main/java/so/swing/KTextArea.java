package so.swing;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextArea;
import javax.swing.text.Caret;
import javax.swing.text.Document;

/**
 * Text area. Text component for processing multi-line edit.<br>
 * Use KTextArea when text area is input line. Special use ENTER as Action.<br>
 * Use when input single text. And use others when text area is help and warning info.<br>
 * Use with special focus processing - ENTER and TAB - not move focus, but shift move focus ok.<br>
 * @see javax.swing.JTextArea
 * @see so.swing.BorderForTextComponent
 */
public class KTextArea extends JTextArea implements SpecialFocusProcessing {

  /**
   * Field for store OPAQUE property, fore change in UI.<br>
   */
  private boolean oldOpaque;
 
  /**
   * Creates a new <code>KTextArea</code>.
   */
  public KTextArea() {
    super();
    init();
  }

  /**
   * Creates a new <code>KTextArea</code> with the specified
   * text shown.  A new model is created with an initial document
   * populated with the given text.  If <code>text</code> is
   * <code>null</code> the result will be the same as if the default
   * constructor were called.
   *
   * @param text  the text to be displayed, or <code>null</code>
   */
  public KTextArea(String text) {
    super(text);
    init();
  }
  
  /**
   * Creates a new empty <code>KTextArea</code> that has the
   * specified number of rows and columns.  A default model is created,
   * and the initial string is null.
   *
   * @param rows  the number of rows{@code >= 0}
   * @param columns  the number of columns {@code >= 0}
   * @exception IllegalArgumentException if the rows or columns
   *     arguments are negative.
   */
  public KTextArea(int rows, int columns) {
    super(rows, columns);
    init();
  }
  
  /**
   * Creates a new <code>KTextArea</code> with the specified text
   * and number of rows and columns.  A default model is created, and the
   * initial string is set to the specified string.
   *
   * @param text the text to be displayed, or null
   * @param rows the number of rows {@code >= 0}
   * @param columns the number of columns {@code >= 0}
   * @exception IllegalArgumentException if the rows or columns
   *     arguments are negative.
   */
  public KTextArea(String text, int rows, int columns) {
    super(text, rows, columns);
    init();
  }

  /**
   * Creates a new <code>KTextArea</code> with the specified document
   * model, and defaults for the remaining arguments.
   *
   * @param doc the text to be displayed
   */
  public KTextArea(Document doc) {
    super(doc);
    init();
  }
  
  /**
   * Creates a new <code>KTextArea</code> that displays a
   * specified number of rows and columns.  If the <code>doc</code>
   * argument is <code>null</code>, then a default model is
   * created with the specified initial string.
   *
   * @param doc the text to be displayed
   * @param text the text to be displayed
   * @param rows the number of rows {@code >= 0}
   * @param columns the number of columns {@code >= 0}
   * @exception IllegalArgumentException if the rows or columns
   *     arguments are negative.
   */
  public KTextArea(Document doc, String text, int rows, int columns) {
    super(doc, text, rows, columns);
    init();
  }

  /**
   * Sets the text of this <code>TextComponent</code> to the specified
   * text.  If the text is <code>null</code> or empty, has the effect of
   * simply removing the old text. 
   * When text changes an "setText" property is fired, unless when
   * the component has focus.
   *
   * @param t the new text
   */
  public void setText(String t) {
    // The "setText" property is fired only when the area does not have focus, so text typed by the
    // user in focus never fires it.
    if( !hasFocus() ) {
      String old = getText();
      super.setText(t);
      firePropertyChange( "setText", old, t);
    }
    else {
      super.setText(t);
    }    
  }
  
  
  /**
   * Sets the form to have opaque changes. An opaque component paints every pixel within its bounds.
   */
  public void setOpaque(boolean isOpaque) {
    // The value saved is the new opacity, so restoring after a UI change gives it back.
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
          // Installing a new UI delegate may reset opacity, so the saved value is applied again
          // when the "UI" property changes.
          if("UI".equals(evt.getPropertyName())) {
            setOpaque(oldOpaque);
          }
        }
      }
    );
    
    
    // On plain ENTER reset the caret to its current position
    addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent e) {}
      public void keyReleased(KeyEvent e) {}
      public void keyPressed(KeyEvent e) {
        // Only a plain ENTER counts. With any modifier held the key is processed normally.
        if( ( e.getKeyCode() == KeyEvent.VK_ENTER ) && ( e.getModifiers() == 0 ) ) {
          Caret caret = getCaret();
          if( caret != null ) {
            // Setting the dot to its own position clears any selection before ENTER is processed.
            caret.setDot(caret.getDot());
          }
        }
      }
    });

  } 

  /**
   * Always return <b>false</b>. Because in special mode
   */
  public boolean isManagingFocus() {
    return false;
  }
  
  /**
   * If processes only ENTER key. And process only without modifiers.
   */
  public boolean isManagingFocus(KeyEvent e, int aKeyOne, int aKeyTwo) {
    // trap ENTER keys 
    if( ( e.getKeyCode() == KeyEvent.VK_ENTER ) && ( e.getModifiers() == 0 ) ) {
      // ENTER is kept only if one of the two key codes passed in is ENTER. Every other key, and
      // ENTER with modifiers, returns false.
      if( ( aKeyOne == KeyEvent.VK_ENTER ) || ( aKeyTwo == KeyEvent.VK_ENTER ) ) {
        return true;
      }
    }
    return false;
  }
  
}
