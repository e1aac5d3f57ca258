package so.swing;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JLabel;

/**
* Panel holding a label, indented from the left edge; optional insets
* can be given for the label.
*/
public class KTitleStripe extends KPanel {

  private transient JLabel label;

  /**
   * Constructor
   * @param label label to show
   */
  public KTitleStripe(JLabel label) {
    this(label, null);    
  }

  /**
   * Constructor
   * @param label label to show
   * @param insets insets of the label, or null
   */
  public KTitleStripe(JLabel label, Insets insets) {
    this.label = label;
    setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    // The small weight lets the 12-pixel strut keep its width, while nearly all extra width goes
    // to the label.
    c.weightx = 0.01;
    add(Box.createHorizontalStrut(12), c);
    c.fill = GridBagConstraints.HORIZONTAL;
    // REMAINDER ends the row, so the label is the last cell in it.
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.WEST;
    c.weightx = 1;
    if (insets != null) {
      c.insets = insets;
    }
    add(label, c);    
    // The label is made non-opaque so the panel's own background shows through it.
    label.setOpaque(false);
  }
  
  public JLabel getLabel() {
    return label;
  }
  
}
