package candle.fw.util;

import candle.fw.Accessor;
import candle.fw.AccessorAdapter;
import candle.fw.model.Attribute;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PropertyContextPool;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Pair;

import java.lang.reflect.Method;

/**
This class provides an accessor implementation to retrieve the display value of objects typed as a VaryingTypeValueDomainImplementation.
<p>
This class implements the singleton pattern. An instance is retrieved through the {@link #make()} method.
*/
public class VaryingTypeValueAccessor extends AccessorAdapter
{
  /**
   * These references stay null when the presentation classes cannot be loaded; every reflective
   * use below checks them for null first.
   */
  public static Class  classWorkplace = null;
  public static Class  classNavigator = null;
  public static Method methodGetWorkplace = null;
  public static Method methodGetNavigator = null;
  public static Method methodGetPropertyPool = null;
  static Unit unit = null;

  private static final String ATTRIBUTE_KEYWORD = "attribute=";

  /**
   * Runs before the singleton field below is initialised, so the unit exists when the private
   * constructor traces through it.
   */
  static 
  {
    unit = new Unit("VaryingTypeValueAccessor","candle.fw.util","1.5");

    // Workplace might not be in deployment, so do dynamic class load and 
    // attempt to obtain the reference to the workplace object if successful:
    try
    {
      classWorkplace  = Class.forName("candle.fw.pres.Workplace");
      classNavigator  = Class.forName("candle.fw.pres.Navigator");

      if (classWorkplace != null && classNavigator != null)
      {
        methodGetWorkplace = classWorkplace.getMethod("getWorkplace",(Class[])null);
        // The navigator is reached through the workplace instance, so getNavigator is looked up on
        // the workplace class, not the navigator class.
        methodGetNavigator = classWorkplace.getMethod("getNavigator",(Class[])null);
        methodGetPropertyPool = classNavigator.getMethod("getPropertyPool",(Class[])null);
      }    
    }
    catch (Exception e)
    { 
      // A failed load is only traced; the accessor still works, but without the navigator fallback
      // for the property pool.
      Function t = unit.entry(entryOf.Public,"VaryingTypeValueAccessor - STATIC block");
      if (t.isTracing(classOf.Error))
      {
        t.print("EXCEPTION: Dynamic class load attempt has failed: "+e.toString());
      }
      t.exit();
    }
  }

  /**
   * Created during class initialisation and registered with the singleton manager by the
   * constructor; make() always returns this one instance.
   */
  private static VaryingTypeValueAccessor self = new VaryingTypeValueAccessor();

  private VaryingTypeValueAccessor()
  {
    Function t = null;

    t = unit.entry(entryOf.Private,"VaryingTypeValueAccessor()");

    SingletonManager.add(this);

    t.exit();
  }

  public static Accessor make()
  {
    Function t = null;

    t = unit.entry(entryOf.Public,"make()");

    return (Accessor)t.exitFunction(self);
  }

  public Object getValue(PBased field, String accessorParam, Object instance)
  {
    Function t = null;
    Object retVal = instance;
    
    t = unit.entry(entryOf.Public,"getValue(PBased,String,Object)");
    
    // Only instances typed "-1027" hold a value under "-15040"; any other instance is returned
    // unchanged.
    if (instance instanceof Typed && ((Typed)instance).getType().equals("-1027"))
    {
      PBased objPBased = (PBased)instance;
      retVal = objPBased.getProperty("-15040");
      
      // A Pair holds the value in first and the internal value in second; a value that is not a
      // Pair is returned as it is.
      if (retVal instanceof Pair)
      {
        retVal = ((Pair)retVal).first;
      }
    }      
    
    return (Object)t.exitFunction(retVal);
  }
  
  public String getDisplayValue(PBased field, String accessorParam, Object instance)
  {
    Function t = null;
    String retVal = null;
    Object objValue = null;
    String intValue = null;
    PBased objPBased = null;
    
    t = unit.entry(entryOf.Public,"getDisplayValue(PBased,String,Object)");
    
    // For a "-1027" instance whose "-15040" property is not a Pair, both objValue and intValue
    // stay null.
    if (instance instanceof Typed && ((Typed)instance).getType().equals("-1027"))
    {
      objPBased = (PBased)instance;
      Object baseValue = objPBased.getProperty("-15040");
      
      if (baseValue instanceof Pair)
      {
        objValue = ((Pair)baseValue).first;   // set the value...
        intValue = ((Pair)baseValue).second.toString();   // get the internal value as a String
      }
    }
    else
    {
      objValue = instance;
      // A null instance outside the "-1027" branch throws here, as nothing checks it.
      intValue = objValue.toString();
    }
    
    // Without display definitions the method returns null, as no attribute is formatted.
    Object myDef[] = (Object [])field.getProperty("-2020");
    
    // If display props identify the attribute use that...
    if (myDef!=null && myDef.length > 0 )
    {
      // get the attribute format from the first display format entry...
      String defaultAttr = (String)myDef[0];
      
      if (defaultAttr.startsWith(ATTRIBUTE_KEYWORD))
      {
        // For example "attribute= sizeAttr " becomes "sizeAttr" after the keyword is cut and the
        // rest trimmed.
        defaultAttr = defaultAttr.substring(ATTRIBUTE_KEYWORD.length()).trim();
      }     
     
      // The pool on the instance wins; the navigator's pool is only a fallback.
      PropertyContextPool ctxPool = (instance instanceof PBased) ? (PropertyContextPool)((PBased)instance).getProperty("kfw.CtxPoolRoot") : null;

      // Try to obtain property pool from navigator through reflection
      if (ctxPool == null)
      {
        try
        {
          if (methodGetWorkplace != null)
          {
            // getWorkplace is called with a null target, so it must be static.
            Object workplace = methodGetWorkplace.invoke(null,null);
            if (workplace != null && methodGetNavigator != null)
            { 
              Object navigator = methodGetNavigator.invoke(workplace,null);
              if (navigator != null && methodGetPropertyPool != null)
              {
                ctxPool = (PropertyContextPool)methodGetPropertyPool.invoke(navigator,null);
              }
            }                
          }
        }
        catch (Exception e)
        {
          if (t.isTracing(classOf.Error))
          {
            t.print("EXCEPTION: Failed to get PropertyContextPool from navigator object: "+e.toString());
          }            
        }
      }

      // Evaluate the attribute format expression to get the real attribute:
      try
      {
        // Make the context push and evaluate code inside a synchronized block on
        // the context pool. Thereby ensures that only one thread will manipulate
        // the pool at the time.
        Object parent = ((PBased)instance).getProperty("-1047");
        
        // The parent's context is only pushed while the pool is locked, so no other thread sees or
        // pops it before this evaluation ends.
        if (parent instanceof PBased)
        {
          synchronized(ctxPool)
          {
            ctxPool.pushContext(new PropertyContextPool.PropertyContext((PBased)parent));
            try
            {
              defaultAttr = (String)ctxPool.evaluate(defaultAttr);
            }
            finally
            {
              // The pushed context is popped even when evaluate throws.
              ctxPool.popContext();
            }
          }
        }
        else
        {
          // A null pool throws here and lands in the catch below, leaving the unevaluated
          // attribute text in defaultAttr.
          defaultAttr = (String)ctxPool.evaluate(defaultAttr);
        }
      }
      catch (Exception e)
      {
        if (t.isTracing(classOf.Detail))
        {
          t.print("WARNING: expression evaluation failed for: '"+defaultAttr+"'");
        }
      }
      
      try
      {
        Attribute a = Attribute.getAttribute(defaultAttr);
        
        if (instance instanceof Typed && ((Typed)instance).getType().equals("-1027"))
        {
          // A "-1027" instance is passed to format so the attribute can use its properties.
          retVal = a.format(objValue,false,(MutablePBased)instance);
        }
        else
        {
          retVal = a.format(objValue,false);
        }

        // An empty formatted string is reported as null, the same as no value.
        if (retVal != null && retVal.length() == 0)
        {
          retVal = null;
        }   
      }
      catch (Exception e)
      {
        // Any failure to find or format the attribute falls back to the internal value as a
        // String.
        retVal = intValue;
      }
    }
    
    return (String)t.exitFunction(retVal);    
  }
  
  public Object toInternalValue(PBased field, String accessorParam, Object instance, String stringValue)
  {
    Function  t = null;
    Object  retVal = null;
    Object  intValue = null;
    
    t = unit.entry(entryOf.Public,"toInternalValue(PBased,String,Object,String)");
    
    // If display props identify the attribute use that...
    String defaultAttr = null;
    // Without display definitions the method returns null and stringValue is not converted.
    Object myDef[] = (Object [])(field.getProperty("-2020"));
    if (myDef!=null && myDef.length > 0 )
    {
      // get the attribute format from the first display format entry...
      defaultAttr = (String)myDef[0];
      
      if (defaultAttr.startsWith(ATTRIBUTE_KEYWORD))
      {
        defaultAttr = defaultAttr.substring(ATTRIBUTE_KEYWORD.length()).trim();
      }     
     
      PropertyContextPool ctxPool = (instance instanceof PBased) ? (PropertyContextPool)((PBased)instance).getProperty("kfw.CtxPoolRoot") : null;

      // Try to obtain property pool from navigator through reflection
      if (ctxPool == null)
      {
        try
        {
          if (methodGetWorkplace != null)
          {
            Object workplace = methodGetWorkplace.invoke(null,null);
            if (workplace != null && methodGetNavigator != null)
            { 
              Object navigator = methodGetNavigator.invoke(workplace,null);
              if (navigator != null && methodGetPropertyPool != null)
              {
                ctxPool = (PropertyContextPool)methodGetPropertyPool.invoke(navigator,null);
              }
            }                
          }
        }
        catch (Exception e)
        {
          if (t.isTracing(classOf.Error))
          {
            t.print("EXCEPTION: Failed to get PropertyContextPool from navigator object: "+e.toString());
          }            
        }
      }

      // Evaluate the attribute format expression to get the real attribute:
      try
      {
        // Make the context push and evaluate code inside a synchronized block on
        // the context pool. Thereby ensures that only one thread will manipulate
        // the pool at the time.
        Object parent = ((PBased)instance).getProperty("-1047");     
        
        // Same locked push, evaluate and pop as in getDisplayValue.
        if (parent instanceof PBased)
        {
          synchronized(ctxPool)
          {
            ctxPool.pushContext(new PropertyContextPool.PropertyContext((PBased)parent));
            try
            {
              defaultAttr = (String)ctxPool.evaluate(defaultAttr);
            }
            finally
            {
              ctxPool.popContext();
            }
          }
        }
        else
        {
          defaultAttr = (String)ctxPool.evaluate(defaultAttr);
        }
      }
      catch (Exception e)
      {
        if (t.isTracing(classOf.Detail))
        {
          t.print("WARNING: expression evaluation failed for: '"+defaultAttr+"'");
        }            
      }
      
      try
      {
        Attribute a = Attribute.getAttribute(defaultAttr);
        
        if (instance instanceof Typed && ((Typed)instance).getType().equals("-1027"))
        {
          // A "-1027" instance is passed to unFormat so the attribute can use its properties.
          intValue = a.unFormat(stringValue, (MutablePBased)instance);
        }
        else
        {
          intValue = a.unFormat(stringValue);
        }
      }
      catch (Exception e)
      {
        // Any failure to find the attribute or parse the string returns the input string
        // unchanged.
        intValue = stringValue;
      }
    }

    return (Object)t.exitFunction(intValue);
  }
}
