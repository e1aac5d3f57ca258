package so.swing.devel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events from the fourth toggle button to the chooser's handler.
 */
class DocumentChooser_jToggleButton4_actionAdapter implements ActionListener {
    DocumentChooser adaptee;

    DocumentChooser_jToggleButton4_actionAdapter(DocumentChooser adaptee) {
        this.adaptee = adaptee;
    }
    /**
     * Delegates directly; the adaptee must be set before any event arrives.
     */
    public void actionPerformed(ActionEvent e) {
        adaptee.jToggleButton4_actionPerformed(e);
    }
}
