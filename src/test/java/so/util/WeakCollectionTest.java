package so.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WeakCollectionTest {

	@Test
	public void collectedElementReadsNullAndLeavesCollectionEmpty() throws Exception {
		WeakCollection wc = new WeakCollection();
		wc.add(new Object());
		for (int i = 0; i < 50 && wc.get(0) != null; i++) {
			System.gc();
			Thread.sleep(20);
		}
		assertEquals(1, wc.size());
		assertNull(wc.get(0));
		assertTrue(wc.isEmpty());
	}

	@Test
	public void removeTakesTheFirstIdenticalElementAndShiftsTheRest() {
		WeakCollection wc = new WeakCollection();
		String a = new String("x");
		String b = new String("x");
		wc.add(a);
		wc.add(b);
		wc.add(a);
		assertFalse(wc.contains(new String("x")));
		wc.remove(a);
		assertEquals(2, wc.size());
		assertSame(b, wc.get(0));
		assertSame(a, wc.get(1));
		assertFalse(wc.isEmpty());
	}
}
