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
		assertEquals(1, ctx.get("k", Integer.class));
		assertEquals(2, ctx.get("k", Integer.class));
		ctx.set("k", null);
		assertNull(ctx.get("k", Integer.class));
		assertEquals(2, calls.get());
	}

	@Test
	public void checkedExceptionOfProcedureIsWrapped() {
		Context ctx = Context.getThreadContext();
		final Exception cause = new Exception("no");
		ctx.setProcedure("p", new Callable<Object>() {
			public Object call() throws Exception {
				throw cause;
			}
		});
		try {
			ctx.get("p", Object.class);
		} catch (RuntimeException e) {
			assertSame(cause, e.getCause());
			return;
		} finally {
			ctx.set("p", null);
		}
		throw new AssertionError("no exception");
	}

	@Test
	public void eachThreadHasItsOwnContext() throws Exception {
		Context.getThreadContext().set("t", "main");
		final Object[] seen = new Object[1];
		Thread t = new Thread() {
			public void run() {
				seen[0] = Context.getThreadContext().get("t", String.class);
			}
		};
		t.start();
		t.join();
		assertNull(seen[0]);
		Context.getThreadContext().set("t", null);
	}
}
