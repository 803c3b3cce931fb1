/*
 * Looks up a property value through the ObjectTypeMgr class, which is reached only by reflection.
 * The static initializer loads that class by name and resolves three public methods into static
 * fields. Evaluator.execute reads those fields for a two-element argument array whose second
 * element is the property name. When the first element is a type name String, it resolves the type
 * with getObjectType and then calls the three-argument getProperty. When it is a Typed instance,
 * it calls the two-argument getProperty. If loading failed or a call throws, the fields stay null
 * or the error is traced, and execute returns null.
 */
package candle.fw.functions;

import candle.fw.model.PropertySet;
import candle.fw.util.Functor;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Typed;

import java.lang.reflect.Method;

/**
 * The <code>GetPropertyFunctor</code> class represents an Evaluator for
 * 	the 'getProperty' function.
 *
 */
public class GetPropertyFunctor extends AbstractFunctor
{ 
	/**
	 * Trace unit shared by the static initializer and every Evaluator call.
	 */
	static Unit unit = null;

	public static
	Class classObjectTypeMgr = null;
	public static
	Method methodGetPropertyFromStaticInstance = null;
	public static
	Method methodGetPropertyFromTypedInstance = null;
	public static
	Method methodGetObjectType = null;		
	
	/**
	 * Filled lazily by the conditional expressions in the static initializer, so each class name
	 * is resolved at most once.
	 */
	static
	Class propertySetClass;
		
	static
	Class stringClass;
	
	static
	Class objectClass;
	
	static
	Class typedClass;
	
	/**
	 * Looks up the <code>ObjectTypeMgr</code> methods reflectively.
	 *
	 */
	static 
	{
		unit = new Unit("GetPropertyFunctor",
						"candle.fw.functions",
						"1.4");
					
		Function tracer = unit.entry(entryOf.Public,"static block");
		
		try
		{
			// Class.forName throws rather than returning null, so any load failure goes to the
			// catch below and leaves every Method field null.
			classObjectTypeMgr = Class.forName("candle.fw.pres.ObjectTypeMgr");
			if (classObjectTypeMgr != null)
			{
				// Matches the public method taking (PropertySet, String, Object); execute passes
				// null for the Object.
				methodGetPropertyFromStaticInstance = 
						classObjectTypeMgr.getMethod("getProperty",
										new Class[]
										{
											(propertySetClass == null) ? (propertySetClass = classForName("candle.fw.model.PropertySet")) : propertySetClass,
											(stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass,
											(objectClass == null) ? (objectClass = classForName("java.lang.Object")) : objectClass
										});
										
				methodGetPropertyFromTypedInstance = 
						classObjectTypeMgr.getMethod("getProperty",
										new Class[]
										{
											(typedClass == null) ? (typedClass = classForName("candle.kjr.util.Typed")) : typedClass,
											(stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass
										});
				
										
				methodGetObjectType = 
						classObjectTypeMgr.getMethod("getObjectType",
										new Class[]
										{
											(stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass
										});
				
			}
		}
		catch (Throwable e)
		{
			// The failure is only traced, so class initialization still completes and execute
			// later sees null method fields.
			tracer.print("EXCEPTION: Dynamic class load attempt has failed: "+e.toString());
		}
		tracer.exit();
	}
	
	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so it can be
	 * called inside expressions; the static initializer catches it as a Throwable.
	 */
	static
	Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException cnfe)
		{
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
		}
	}
	
	public static class Evaluator implements Functor.Evaluator
	{
		public Object execute (Object params)
		{
			Function tracer = unit.entry(entryOf.Public,"execute(Object)");
			
			Object[] args = null;
			
			Object result = null;
			
			if( (params != null) && params.getClass().isArray() )
			{
				args = (Object[]) params;
				
				// Exactly two arguments are required: the type name or Typed instance, then the
				// property name.
				if (args.length != 2) throw new IllegalArgumentException();
				
				if (args[0] instanceof String)
				{
					try //lookup type and return property
					{
						if (classObjectTypeMgr != null)
						{
							if ( (methodGetObjectType != null) && (methodGetPropertyFromStaticInstance != null))
							{
								// Static invocation with a null receiver; a result that is not a
								// PropertySet raises ClassCastException, which the catch below
								// traces.
								PropertySet dto = (PropertySet)methodGetObjectType.invoke(null,new Object[]{(String)args[0]});
							
								result = methodGetPropertyFromStaticInstance.invoke(null,new Object[]{dto, (String)args[1], null});
							}
						}
					}
					catch (Exception e)
					{
						tracer.print("EXCEPTION: Failed to lookup type and return property : "+e.toString());
					}
				}
				else if (args[0] instanceof Typed)
				{
					try //lookup value
					{
						if ((classObjectTypeMgr != null) && (methodGetPropertyFromTypedInstance != null))
							result = methodGetPropertyFromTypedInstance.invoke(null,new Object[]{(Typed)args[0], (String)args[1]});
					}
					catch (Exception e)
					{
						tracer.print("EXCEPTION: Failed to lookup value : "+e.toString());
					}
				}
				else
					throw new IllegalArgumentException();
			}
			else throw new IllegalArgumentException();
			
			// Result is null whenever the reflective methods are missing or the lookup failed.
			return tracer.exitFunction(result);
		}
	}
}
