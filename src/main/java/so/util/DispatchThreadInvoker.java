package so.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Runs code on the event dispatch thread.
 */
public class DispatchThreadInvoker {

	private DispatchThreadInvoker() {
	}

	/**
	 * Returns at once and runs the code on the event thread after the delay.
	 * @param r the code
	 * @param millis the delay in milliseconds
	 */
	public static void invokeAfterMillis(final Runnable r, long millis) {
		// A Swing Timer fires its listener on the event thread; with repeats off it runs once.
		Timer timer = new Timer((int)millis, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				r.run();
			}
		});
		timer.setRepeats(false);
		timer.start();
	}
}
