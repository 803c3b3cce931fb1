package candle.fw.util;

import candle.fw.Accessor;
import candle.fw.AccessorAdapter;
import candle.fw.FW_Utility;
import candle.fw.model.PBased;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Pair;

import java.lang.reflect.Method;
import java.util.Date;

/**
 * This class is used for assigning encoded values to properties. The external
 * value shown to the user does not have to correspond to the internal
 * value.
 * <p>
 * The external value can then be converted back to an internal value.<br>
 * Conversions should be made using the
 * interface methods <code>toInternalValue</code> and
 * <code>getDisplayValue</code>.
 */
public class EncodedValueAccessor extends AccessorAdapter
{
	/**
	 * These stay null when the presentation classes cannot be loaded; every later use checks them
	 * before invoking.
	 */
	public static Class classWorkplace = null;
	public static Class classNavigator = null;
	public static Method methodGetWorkplace = null;
	public static Method methodGetNavigator = null;
	public static Method methodGetPropertyPool = null;
    static Unit unit = null;

	static 
	{
		unit = new Unit ("EncodedValueAccessor", "candle.fw.util", "1.5");
		try 
		{ 
			classWorkplace = Class.forName("candle.fw.pres.Workplace");
			classNavigator = Class.forName("candle.fw.pres.Navigator");   

			if(classWorkplace != null && classNavigator != null)
			{
				methodGetWorkplace = classWorkplace.getMethod("getWorkplace", (Class[])null);
				methodGetNavigator = classWorkplace.getMethod("getNavigator", (Class[])null);
				methodGetPropertyPool = classNavigator.getMethod("getPropertyPool", (Class[])null);
			}
		} 
		catch (Exception ex) 
		{ 
			// A failed lookup is only traced, so this class still loads where the presentation
			// layer is absent.
			Function f = unit.entry(entryOf.Public, "EncodedValueAccessor - STATIC block");
			if (f.isTracing(classOf.Error))
			{
				f.print("EXCEPTION: Dynamic class load attempt has failed: " + ex.toString());
			}
			f.exit();
		}
	}

	private static final String CMD_EVALUATE = "$EVAL";
	private static final String CMD_GET_RESOURCE = "$GETRES";
	/**
	 * The single instance, created while the class loads and handed out by make().
	 */
	private static EncodedValueAccessor self = new EncodedValueAccessor();


    private EncodedValueAccessor()
    {
		Function f = null;
		f = unit.entry(entryOf.Private, "EncodedValueAccessor()");

        SingletonManager.add(this);
		f.exit();
    }

    /**
     * Gets an <code>Accessor</code> that performs encoded and decoded value transformations.
     * The single instance of this <code>Accessor</code>
     * is registered with the <code>SingletonManager</code>.
     * @return the single <code>Accessor</code> instance.
     */

    public static Accessor make() 
	{
		Function f = null;
		f = unit.entry(entryOf.Public, "make()");

        return (Accessor) f.exitFunction(self);
    }

    /**
     * Returns the value for the specified property.
     * For a typed value of type "-1027" the symbol value is returned,
     * reduced to its first element if it is a <code>Pair</code>.
     * @param pbased the <code>PBased</code> object that is being customized.
     * @param propertyName the name of the property.
     * @param value the property value; the value returned by
     * the property accessor <code>getProperty</code> method.
     */

    public Object getValue(PBased pbased, String propertyName, Object value) 
	{
		Function f = null;
		f = unit.entry(entryOf.Public, "getValue(PBased,String,Object)");

        Object result = value;

		// Only "-1027" typed values are unwrapped; any other value is returned as given.
		if (value instanceof Typed)
		{
			if(((Typed)value).getType().equals("-1027"))
			{
				Object pair = ((PBased) value).getProperty("-15040");
				result = pair;

				if(pair instanceof Pair)
				{
					result = ((Pair)pair).first;
				}
			}

		}
		return f.exitFunction(result);
    }

	public String getDisplayValue(PBased pbased, String propertyName, Object value)
	{
		Function f = null;
		f = unit.entry(entryOf.Public, "getDisplayValue(PBased,String,Object)");

		Date date;
        String result = null;
        String key = null;
        Pair pair = null;
		String result_other=null;

		// For "-1027" values the key is the first element of the symbol Pair, with a Date turned
		// into a timestamp string, or the symbol value itself when it is not a Pair; other values
		// use toString(), so a null value fails here.
		if (value instanceof Typed && ((Typed)value).getType().equals("-1027"))
		{
			Object symbolValue = ((PBased)value).getProperty("-15040");
			if(symbolValue instanceof Pair)
			{
				pair = (Pair) symbolValue;
				Object o = pair.first;
				if(o instanceof Date)
				{
					date = (Date) o;
					key = FW_Utility.ctTimeStampFromDate(date);
				}
				else
				{
					key = pair.first.toString();
				}
				if(pair.second!=null)
				{
					result_other = pair.second.toString();
				}
			}
			else if(symbolValue != null)
			{
				key = symbolValue.toString();
			}
		}
		else
		{
			key = value.toString();
		}
        PropertySet values = new PropertySet();
		Object[] names = (Object[]) pbased.getProperty("-2020");
        String name = null;
        String nameDisp = null;
        int ndx = -1;

        // entries have the form "internal=display"
        if (names != null) 
		{
            for (int i = 0; i < names.length; i++) 
			{
                name = (String) names[i];
                ndx = name.indexOf("=");
                nameDisp = name.substring(0, ndx);
                result = name.substring(ndx+1);
                values.putProperty(nameDisp.trim(), result.trim());
            }
        }
        // A key with no matching entry gives a null display value.
        result = (String) values.getProperty(key);
        if (result != null) 
		{
            if (result.startsWith(CMD_EVALUATE)) 
			{
				// The pool comes from the value's own "kfw.CtxPoolRoot" property when set,
				// otherwise from the navigator reached by reflection.
				PropertyContextPool pool = (value instanceof PBased) ? (PropertyContextPool) ((PBased)value).getProperty("kfw.CtxPoolRoot") : null;
				if(pool == null)
				{
					try
					{
						if(methodGetWorkplace != null)
						{
							Object workplaceInstance = methodGetWorkplace.invoke(null, (Object[])null);
							if(workplaceInstance != null && methodGetNavigator != null)
							{
								Object navigatorInstance = methodGetNavigator.invoke(workplaceInstance, (Object[])null);
								if(navigatorInstance != null && methodGetPropertyPool != null)
								{
									pool = (PropertyContextPool) methodGetPropertyPool.invoke(navigatorInstance, (Object[])null);
								}
							}
						}
					}
					catch(Exception ex)
					{
						if (f.isTracing(classOf.Error))
						{
							f.print("EXCEPTION: Failed to get PropertyContextPool from navigator object: " + ex.toString());
						}
					}
				}
                // If evaluation fails, including when no pool was found, the display value becomes
                // null.
                try {
                    result = (String) pool.evaluate(result.substring(CMD_EVALUATE.length()).trim());
                } catch (Exception ex) {
					if (f.isTracing(classOf.Error)) {
						f.print("ERROR: expression evaluation failed for: '"+result+"'");
					}
                    result = null;
                }
            } else if (result.startsWith(CMD_GET_RESOURCE)) {
                result = BundleManager.getString(result.substring(CMD_GET_RESOURCE.length()).trim());
            }
        }

		return (String) f.exitFunction(result);
	}

	public Object toInternalValue(PBased pbased, String propertyName, Object oldValue, String newValue)
	{
		Function f = null;
		f = unit.entry(entryOf.Public, "toInternalValue(PBased,String,Object,String)");

		Object result_value;
        String result = null;
        String value = null;
        PropertySet values = new PropertySet();
        Object[] names = (Object[]) pbased.getProperty("-2020");
        String name;
        int ndx;

        // entries have the form "internal=display"; build the reverse lookup
        if (names != null) {
            for (int i=0;i<names.length;i++) {
                name = (String) names[i];
                ndx = name.indexOf("=");
                value = name.substring(0,ndx).trim();
                result = name.substring(ndx+1).trim();
                if (result.startsWith(CMD_EVALUATE)) {
					PropertyContextPool pool = (oldValue instanceof PBased) ? (PropertyContextPool) ((PBased)oldValue).getProperty("kfw.CtxPoolRoot") : null;
					if(pool == null)
					{
						try
						{
							if(methodGetWorkplace != null)
							{
								Object workplaceInstance = methodGetWorkplace.invoke(null, (Object[])null);
								if(workplaceInstance != null && methodGetNavigator != null)
								{
									Object navigatorInstance = methodGetNavigator.invoke(workplaceInstance, (Object[])null);
									if(navigatorInstance != null && methodGetPropertyPool != null)
									{
										pool = (PropertyContextPool) methodGetPropertyPool.invoke(navigatorInstance, (Object[])null);
									}
								}
							}
						}
						catch(Exception ex)
						{
							if (f.isTracing(classOf.Error))
							{
								f.print("EXCEPTION: Failed to get PropertyContextPool from navigator object: " + ex.toString());
							}
						}
					}
                    // On a failed evaluation result keeps the raw "$EVAL ..." text, so that
                    // literal string becomes the lookup key.
                    try {
                        result = (String) pool.evaluate(result.substring(CMD_EVALUATE.length()).trim());
                    } catch (Exception ex) {
						if (f.isTracing(classOf.Error))
						{
							f.print("ERROR: expression evaluation failed for: '" + names[i] + "'");
						}
                    }
                } else if (result.startsWith(CMD_GET_RESOURCE)) {
                    result = BundleManager.getString(result.substring(CMD_GET_RESOURCE.length()).trim());
                }
                // Entries whose display text resolves to null are skipped and traced.
                if (result != null) {
                    values.putProperty(result, value);
                } else {
					if (f.isTracing(classOf.Error))
					{
						f.print("ERROR: display value could not be resolved for: '"+names[i]+"'");
					}
                }
            }
        }

        // Text that matches no display value gives null.
        result_value = (String) values.getProperty(newValue);

		return f.exitFunction(result_value);


	}

}
