/*
 * Declares one check telling whether a component handles a focus key itself.
 */
package so.swing;

import java.awt.event.KeyEvent;

public interface SpecialFocusProcessing {
  public boolean isManagingFocus(KeyEvent e, int focusDirection, int modifiers);
}
