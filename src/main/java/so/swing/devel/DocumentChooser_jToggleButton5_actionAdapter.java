package so.swing.devel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events from the fifth toggle button to the chooser's handler.
 */
class DocumentChooser_jToggleButton5_actionAdapter implements ActionListener {
    DocumentChooser adaptee;

    DocumentChooser_jToggleButton5_actionAdapter(DocumentChooser adaptee) {
        this.adaptee = adaptee;
    }
    /**
     * Delegates directly; the adaptee must be set before any event arrives.
     */
    public void actionPerformed(ActionEvent e) {
        adaptee.jToggleButton5_actionPerformed(e);
    }
}
