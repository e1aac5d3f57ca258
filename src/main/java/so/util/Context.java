package so.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Named values and procedures of one thread. A procedure registered under a key is run each time
 * the key is read.
 */
public class Context {

	/**
	 * Each thread gets its own Context, so the maps are used by one thread only and take no lock.
	 */
	private static final ThreadLocal<Context> threadContext = new ThreadLocal<Context>() {
		@Override
		protected Context initialValue() {
			return new Context();
		}
	};

	private final Map<String, Object> values = new HashMap<String, Object>();
	private final Map<String, Callable<?>> procedures = new HashMap<String, Callable<?>>();

	/**
	 * @return the context of the current thread, created on first use
	 */
	public static Context getThreadContext() {
		return threadContext.get();
	}

	/**
	 * Stores a value. Null removes the value and any procedure under the key.
	 * @param key the name
	 * @param value the value, or null
	 */
	public void set(String key, Object value) {
		if (value == null) {
			values.remove(key);
			// The procedure is removed too, since get would otherwise still run it.
			procedures.remove(key);
		} else {
			values.put(key, value);
		}
	}

	/**
	 * Registers a procedure that is run each time the key is read.
	 * @param key the name
	 * @param proc the procedure
	 */
	public void setProcedure(String key, Callable<?> proc) {
		// A procedure stays until the key is set to null. While it is there, get ignores the
		// stored value.
		procedures.put(key, proc);
	}

	/**
	 * Reads a key: runs its procedure when one is registered, else gives the stored value.
	 * @param key the name
	 * @param type the type the caller expects
	 * @return the procedure's result, the stored value, or null
	 */
	public Object get(String key, Class<?> type) {
		Callable<?> proc = procedures.get(key);
		if (proc != null) {
			try {
				// Checked exceptions of the procedure come out wrapped in RuntimeException;
				// unchecked ones pass as they are.
				return proc.call();
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return values.get(key);
	}
}
