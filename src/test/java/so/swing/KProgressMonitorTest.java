/*
 * Checks when KProgressMonitor closes its dialog as progress reaches the maximum. After each step,
 * record notes whether a dialog with the given title is showing. The whole sequence is compared
 * once the event-thread work has returned.
 */
package so.swing;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class KProgressMonitorTest {

    /**
     * Filled on the event thread and read after invokeAndWait returns. It is cleared at the start
     * of the test.
     */
    private static List<Boolean> shown = new ArrayList<Boolean>();

    private static void record(String title) {
        boolean visible = false;
        for (Window w : Window.getWindows()) {
            // True when any showing Dialog carries this exact title.
            visible |= w.isShowing() && w instanceof java.awt.Dialog && title.equals(((java.awt.Dialog) w).getTitle());
        }
        shown.add(visible);
    }

    private static KProgressMonitor monitor(String title, int max) {
        KProgressMonitor m = new KProgressMonitor(null, title, "label", "note", 0, max);
        // Non-modal so that showing the dialog does not block the event thread. The zero delays
        // make the dialog pop up on the first setProgress.
        m.setModal(false);
        m.setMillisToDecideToPopup(0);
        m.setMillisToPopup(0);
        return m;
    }

    @Test(timeout = 10000)
    public void reachingMaximumClosesOnlyWithMeasurableRange() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                shown.clear();
                KProgressMonitor determinate = monitor("det", 2);
                determinate.setProgress(1);
                record("det");
                determinate.setProgress(2);
                record("det");
                KProgressMonitor indeterminate = monitor("indet", -1);
                indeterminate.setProgress(1);
                // With -1 as the maximum there is no measurable range, so even 1000 must not close
                // the dialog. Only close() does, as the fourth entry expects.
                indeterminate.setProgress(1000);
                record("indet");
                indeterminate.close();
                record("indet");
            }
        });
        assertEquals("[true, false, true, false]", shown.toString());
    }
}
