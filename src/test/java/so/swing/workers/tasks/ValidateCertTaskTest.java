/*
 * Checks that ValidateCertTask looks a name up through the JNDI initial context factory named in
 * its environment table. A proxy-backed factory binds only "certs/valid" to a marker object. Each
 * task runs through the WorkTaskTest helpers, and the test compares the first recorded source by
 * identity.
 */
package so.swing.workers.tasks;

import static org.junit.Assert.assertSame;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

import org.junit.Test;

import so.swing.workers.WorkTask;
import so.swing.workers.WorkTaskTest;

public class ValidateCertTaskTest {

  /**
   * Compared with assertSame, so only this exact instance passes, not an equal copy.
   */
  static final Object CERT = new Object();

  /** Gives a context where only "certs/valid" is bound. */
  public static class Factory implements InitialContextFactory {
    @Override
    public Context getInitialContext(Hashtable<?, ?> environment) {
      // Every lookup other than "certs/valid" throws NameNotFoundException, and every non-lookup
      // Context method returns null. String.valueOf covers both the String and the Name forms of
      // lookup.
      return (Context)Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] {Context.class},
        new InvocationHandler() {
          @Override
          public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
            if(method.getName().equals("lookup") && "certs/valid".equals(String.valueOf(args[0]))) {
              return CERT;
            }
            if(method.getName().equals("lookup")) {
              throw new NameNotFoundException(String.valueOf(args[0]));
            }
            return null;
          }
        });
    }
  }

  private static Object run(ValidateCertTask worker) throws Exception {
    List<Object> sources = WorkTaskTest.start(new WorkTask(null, "Validate", "Validating", "Step [step]", worker));
    WorkTaskTest.waitFor(sources, 1);
    return sources.get(0);
  }

  @Test(timeout = 15000)
  public void looksUpThroughFactoryNamedInEnv() throws Exception {
    Hashtable<String, String> env = new Hashtable<String, String>();
    // InitialContext creates the factory from this class name by reflection, which is why Factory
    // is a public static nested class.
    env.put(Context.INITIAL_CONTEXT_FACTORY, Factory.class.getName());
    assertSame(CERT, run(new ValidateCertTask(env, "certs/valid")));
    ValidateCertTask missing = new ValidateCertTask(env, "certs/unknown");
    // When the lookup fails, the first recorded source is the task object itself.
    assertSame(missing, run(missing));
  }
}
