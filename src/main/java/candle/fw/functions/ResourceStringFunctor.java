/*
 * Looks up a resource string by key. The Evaluator accepts an array holding exactly one key and
 * returns the bundle text, or null when the key is not found. Entry and exit are traced through
 * the static unit.
 */
package candle.fw.functions;

import candle.fw.util.Functor;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

public class ResourceStringFunctor extends AbstractFunctor
{
	public static class Evaluator implements Functor.Evaluator
	{
		public Object execute( Object args )
		{
			Function f = unit.entry(entryOf.Public, "execute(Object)");
			Object result = null;
			if ( args != null && args.getClass().isArray() )
			{
				Object[] oList = (Object[]) args;
				int limit = oList.length;
				// Any argument count other than one, or a non-array, gives
				// IllegalArgumentException.
				if ( limit == 1 )
				{
					String key = oList[0].toString();
					
					result = BundleManager.getString(key);
					// A lookup that returns the key itself is treated as not found, so null is
					// returned.
					if ( result == null || result.equals(key) )
					{
						result = null;
						if ( f.isTracing(classOf.Error) )
							f.print("ERROR: Resource: "+key+" could not be found");
					}
				}
				else
					throw new IllegalArgumentException();
			}
			else
				throw new IllegalArgumentException();
			
			return( f.exitFunction(result) );
		}
	}

    static Unit unit = null;
    static 
    {
        unit = new Unit("ResourceStringFunctor", "candle.fw.functions", "1.1");
    }

}
