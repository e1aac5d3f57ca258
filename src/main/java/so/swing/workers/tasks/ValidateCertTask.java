/*
 * Background task that looks up a single name through JNDI, building the initial context from the
 * supplied environment table.
 */
package so.swing.workers.tasks;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import so.swing.workers.KSwingWorker;
import so.util.DebugOutput;

public class ValidateCertTask extends KSwingWorker {
  private String lookupName;
  private Hashtable env;

    public ValidateCertTask() {
        super();
    }

    public ValidateCertTask(Hashtable env, String lookupName) {
        super();
        this.env = env;
        this.lookupName = lookupName;
    }

    @Override
    public Object construct() {
      try {
          Context ctx = new InitialContext(env);
          // The object found becomes the worker's result. On a NamingException the error is logged
          // and null is returned instead.
          return ctx.lookup(lookupName);
      } catch(NamingException ex) {
          DebugOutput.error(ex.getMessage());
          ex.printStackTrace();
          return null;
    }
  }//construct

}//ValidateCertTask class
