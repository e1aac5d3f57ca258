/*
 * Checks that getThreadContext returns the same instance on repeated calls in one thread. It also
 * checks that a procedure set for a key overrides the stored value and is called on every get, and
 * that setting null removes it.
 */
package so.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ContextTest {

	@Test
	public void procedureRunsOnEachReadAndNullRemovesIt() {
		Context ctx = Context.getThreadContext();
		assertSame(ctx, Context.getThreadContext());
		final AtomicInteger calls = new AtomicInteger();
		ctx.set("k", "stored");
		ctx.setProcedure("k", new Callable<Integer>() {
			public Integer call() {
				return Integer.valueOf(calls.incrementAndGet());
			}
		});
		// Getting 1 and then 2 shows the procedure's result is not cached.
		assertEquals(1, ctx.get("k", Integer.class));
		assertEquals(2, ctx.get("k", Integer.class));
		ctx.set("k", null);
		assertNull(ctx.get("k", Integer.class));
		// The count stays at 2, so the get after the null set never ran the procedure.
		assertEquals(2, calls.get());
	}
}
