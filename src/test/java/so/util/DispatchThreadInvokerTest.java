/*
 * Checks that invokeAfterMillis runs its Runnable on the Swing event dispatch thread, and no
 * sooner than about the requested delay.
 */
package so.util;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class DispatchThreadInvokerTest {

	@Test(timeout = 10000)
	public void runsLaterOnTheEventThread() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		// The latch's countDown and await make this write visible to the test thread.
		final boolean[] onEdt = new boolean[1];
		final long start = System.currentTimeMillis();
		DispatchThreadInvoker.invokeAfterMillis(new Runnable() {
			public void run() {
				onEdt[0] = SwingUtilities.isEventDispatchThread();
				done.countDown();
			}
		}, 100);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertTrue(onEdt[0]);
		// The 90 ms bound leaves 10 ms slack below the 100 ms delay for timer granularity.
		assertTrue(System.currentTimeMillis() - start >= 90);
	}
}
