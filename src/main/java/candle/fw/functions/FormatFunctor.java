/*
 * Produces a message string from a message name and its arguments. The Evaluator takes an array
 * whose first element names the message and whose remaining elements are the arguments. It first
 * looks the name up through the resource bundles. When nothing comes back, or the name comes back
 * unchanged, it formats the name itself as a message pattern.
 */
package candle.fw.functions;

import candle.fw.util.Functor;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

public class FormatFunctor extends AbstractFunctor {
  static Unit unit = null;
  static {
    unit = new Unit("FormatFunctor", "candle.fw.functions", "1.2");  //$NON-NLS-1$ //$NON-NLS-2$
  }

  public static class Evaluator implements Functor.Evaluator {
    public Object execute(Object source) {
      Function entry = unit.entry(entryOf.Public,
          "execute(Object)"); //$NON-NLS-1$
      Object result = null;

      if (source != null && source.getClass().isArray()) {
        Object[] args = (Object[]) source;
          
        int argCount = args.length;
          
        // At least two elements are needed, a name plus one argument. A single-element array, null
        // or non-array input throws IllegalArgumentException.
        if (argCount > 1) {
          String messageName = args[0].toString();
          Object[] messageArgs = new Object[argCount - 1];
          System.arraycopy(args, 1, messageArgs, 0, argCount - 1);
          String message = BundleManager.getString(messageName, messageArgs); 
          // If formatting the name as a pattern throws, the error is only traced and message keeps
          // the lookup result, which may be null or the name itself.
          if (message == null || message.equals(messageName)) {
            try {
              message = 
                FixMessageFormat.format(messageName, messageArgs);
            } catch (IllegalArgumentException iae) {
              if (entry.isTracing(classOf.Error)) {
                entry.print("ERROR: Illegal argument exception for message: " + //$NON-NLS-1$
                             messageName + //$NON-NLS-1$
                             " with " + args.length +  //$NON-NLS-1$
                             " arguments.");  //$NON-NLS-1$
              }
            }
          }
          result = message;
        } else {
          throw new IllegalArgumentException();
        }
      } else {  
        throw new IllegalArgumentException();
      }
      return entry.exitFunction(result);
    }    
  }
}
