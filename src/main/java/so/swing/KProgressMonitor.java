package so.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Monitors the progress of an operation in a dialog that pops up only when the operation takes
 * a while, as javax.swing.ProgressMonitor does. The dialog shows the label, the changing note, a
 * progress bar and a Cancel button. When the maximum is below the minimum the progress cannot be
 * measured: the bar is indeterminate and only close() ends the monitor. The dialog may be modal;
 * a modal dialog is shown later on the event thread, so setProgress never blocks.
 */
public class KProgressMonitor {
    private final Component parent;
    private final String title;
    private final String label;
    private String note;
    private int min;
    private int max;
    private int progress;
    private boolean modal = false;
    private int millisToDecideToPopup = 500;
    private int millisToPopup = 2000;
    /**
     * The start is taken at construction, so the popup delays count from when the monitor was
     * made, not from the first setProgress.
     */
    private final long start = System.currentTimeMillis();
    private boolean canceled = false;
    private boolean closed = false;

    private JDialog dialog;
    private JLabel noteLabel;
    private JProgressBar bar;

    public KProgressMonitor(Component parent, String title, String label, String note, int min, int max) {
        this.parent = parent;
        this.title = title;
        this.label = label;
        this.note = note;
        this.min = min;
        this.max = max;
        this.progress = min;
    }

    /**
     * Sets the progress. Reaching the maximum closes the monitor; otherwise the dialog pops up once
     * millisToDecideToPopup has passed and the operation is expected to last millisToPopup or
     * longer. Without a measurable range it pops up once millisToPopup has passed.
     */
    public void setProgress(int nv) {
        // After close every call does nothing, so a late setProgress cannot bring the dialog back.
        if (closed) {
            return;
        }
        progress = nv;
        // Reaching the maximum closes the monitor even if the dialog never showed; with max below
        // min this test never fires.
        if (!isIndeterminate() && nv >= max) {
            close();
            return;
        }
        // Once the dialog exists it only follows the progress; the timing below decides the popup
        // just once.
        if (dialog != null) {
            updateBar();
            return;
        }
        long elapsed = System.currentTimeMillis() - start;
        // Before millisToDecideToPopup has passed nothing is estimated.
        if (elapsed < millisToDecideToPopup) {
            return;
        }
        long predicted;
        if (isIndeterminate()) {
            // Without a range the time so far stands for the whole.
            predicted = elapsed;
        } else if (nv > min) {
            // Straight-line estimate from progress so far: 600 ms at 25 of 0..100 predicts 600 *
            // 100 / 25 = 2400 ms, over the default 2000, so the dialog pops up.
            predicted = elapsed * (max - min) / (nv - min);
        } else {
            // No progress past min gives no rate to estimate from; the next call tries again.
            return;
        }
        if (predicted >= millisToPopup) {
            popup();
        }
    }

    private boolean isIndeterminate() {
        return max < min;
    }

    private void popup() {
        // The owner is the parent itself when it is a window, else the window holding it; a null
        // parent gives a dialog with no owner.
        Window owner = parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
        final JDialog d = new JDialog(owner, title, modal ? Dialog.DEFAULT_MODALITY_TYPE : Dialog.ModalityType.MODELESS);
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JPanel texts = new JPanel(new BorderLayout(5, 5));
        texts.add(new JLabel(label), BorderLayout.NORTH);
        // A note of one space keeps the label's height when the note is empty.
        noteLabel = new JLabel(note == null || note.length() == 0 ? " " : note);
        texts.add(noteLabel, BorderLayout.SOUTH);
        panel.add(texts, BorderLayout.NORTH);
        bar = new JProgressBar();
        updateBar();
        panel.add(bar, BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Cancel sets the flag the operation reads through isCanceled, then closes.
                canceled = true;
                close();
            }
        });
        buttons.add(cancel);
        panel.add(buttons, BorderLayout.SOUTH);
        d.setContentPane(panel);
        // The close box goes through the window listener below, so closing the window counts as a
        // cancel.
        d.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        d.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                canceled = true;
                close();
            }
        });
        d.pack();
        d.setLocationRelativeTo(parent);
        // Set before showing, so a close() that comes before the queued show disposes this dialog
        // and the check below skips showing it.
        dialog = d;
        if (modal) {
            // A modal dialog blocks the call that shows it; shown later, it leaves the caller (a
            // timer tick, say) free to return.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // close() clears dialog, so a monitor closed in the meantime never shows.
                    if (dialog == d) {
                        d.setVisible(true);
                    }
                }
            });
        } else {
            d.setVisible(true);
        }
    }

    private void updateBar() {
        // The range is only given to the bar while progress can be measured.
        bar.setIndeterminate(isIndeterminate());
        if (!isIndeterminate()) {
            bar.setMinimum(min);
            bar.setMaximum(max);
            bar.setValue(progress);
        }
    }

    /**
     * Closes the monitor; a dialog not yet shown never appears.
     */
    public void close() {
        closed = true;
        if (dialog != null) {
            dialog.dispose();
            dialog = null;
        }
    }

    /**
     * @return true when the user pressed Cancel or closed the dialog
     */
    public boolean isCanceled() {
        return canceled;
    }

    public void setMaximum(int m) {
        // A maximum below min switches to an indeterminate bar; a maximum already reached only
        // closes on the next setProgress.
        max = m;
        if (dialog != null) {
            updateBar();
        }
    }

    public void setNote(String note) {
        this.note = note;
        if (noteLabel != null) {
            noteLabel.setText(note);
        }
    }

    /**
     * Modality and the two timings are read only up to the popup; changing them later has no
     * effect.
     */
    public void setModal(boolean modal) {
        this.modal = modal;
    }

    public void setMillisToDecideToPopup(int millisToDecideToPopup) {
        this.millisToDecideToPopup = millisToDecideToPopup;
    }

    public void setMillisToPopup(int millisToPopup) {
        this.millisToPopup = millisToPopup;
    }
}
