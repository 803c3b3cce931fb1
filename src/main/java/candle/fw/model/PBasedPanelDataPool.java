package candle.fw.model;

import candle.fw.FW_Utility;
import candle.kjr.panel.PanelDataElement;
import candle.kjr.panel.PanelDataPool;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.Enumeration;

/**
 * This is a data source used to separate data into an initial, default and current value
 * for each key. The PBasedPanelDataPool (derived from PBasedModel) keeps, for each key
 * (usually the attribute name), a PanelDataElement holding the 3 values.
 */
public class PBasedPanelDataPool extends PBasedModel implements PanelDataPool{
   static Unit unit=null;

   static {
      unit=new Unit("PBasedPanelDataPool","candle.fw.model","1.3");
   }

   /**
    * Slot indexes into each PanelDataElement's three-entry array; ELEMENTS must stay at least the
    * largest index plus one.
    */
   private static final int ELEMENTS = 3;
   private static final int INITIAL_VALUE = 0;
   private static final int CURRENT_VALUE = 1;
   private static final int DEFAULT_VALUE = 2;

   private static final long serialVersionUID = 0x40000L;

   public PBasedPanelDataPool (Object objNIQ, String classRes, String actionName)
   {
      super (objNIQ, classRes, actionName);
   }

   public PBasedPanelDataPool ()
   {
   }

   public PBasedPanelDataPool (Object objNIQ, String classRes)
   {
      super (objNIQ, classRes);
   }
   public PBasedPanelDataPool (String type)
   {
      super (type);
   }

   /**
    * returns the default value for the association key
    * @param key the attribute containing a set of default, current and initial values
    * @return the default value of the given key
    */
   public Object getDefaultValue(String key)
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"getDefaultValue(String)");
      return fn.exitFunction(getValue(DEFAULT_VALUE, key));
   }

   /**
    * sets the default value of the given key
    * @param key the attribute containing a set of default, current and initial values
    */
   public void setDefaultValue(String key, Object val)
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"setDefaultValue(String,Object)");
      setValue(DEFAULT_VALUE, key, val);
      fn.exit();
   }

   /**
    * returns the current value for the given key
    * @param key the attribute containing a set of default, current and initial values
    * @return the current value of the given key
    */
   public Object getCurrentValue(String key)
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"getCurrentValue(String)");
      return fn.exitFunction(getValue(CURRENT_VALUE, key));
   }

   /**
    * sets the current value of the given key
    * @param key the attribute containing a set of default, current and initial values
    */
   public void setCurrentValue(String key, Object val)
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"setCurrentValue(String,Object)");
      setValue(CURRENT_VALUE, key, val);
      fn.exit();
   }

   /**
    * returns the initial value for the association key
    * @param key the attribute containing a set of default, current and initial values
    * @return the initial value of the given key
    */
   public Object getInitialValue(String key)
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"getInitialValue(String)");
      return fn.exitFunction(getValue(INITIAL_VALUE, key));
   }

   /**
    * sets the initial value of the given key
    * @param key the attribute containing a set of default, current and initial values
    */
   public void setInitialValue(String key, Object val)
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"setInitialValue(String,Object)");
      setValue(INITIAL_VALUE, key, val);
      fn.exit();
   }

   /**
    * Sets every value in the current value set to its equivalent default value
    */
   public void setCurrentValuesFromDefault()
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"setCurrentValuesFromDefault");
      Enumeration e=propertyElements();
      PropertyElement elem=null;
      String key=null;
      while (e.hasMoreElements()){
         elem=(PropertyElement)e.nextElement();
         key=elem.getName();
         setValue(CURRENT_VALUE, key, getValue(DEFAULT_VALUE, key));
      }
      fn.exit();
   }

   /**
    * Sets every value in the current value set to its equivalent initial value
    */
   public void setCurrentValuesFromInitial()
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"setCurrentValuesFromInitial");
      Enumeration e=propertyElements();
      PropertyElement elem=null;
      String key=null;
      while (e.hasMoreElements()){
         elem=(PropertyElement)e.nextElement();
         key=elem.getName();
         setValue(CURRENT_VALUE, key, getValue(INITIAL_VALUE, key));
      }
      fn.exit();
   }

   /**
    * Sets every value in the initial value set to its equivalent current value
    */
   public void setInitialValuesFromCurrent()
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"setInitialValuesFromCurrent");
      Enumeration e=propertyElements();
      PropertyElement elem=null;
      String key=null;
      while (e.hasMoreElements()){
         elem=(PropertyElement)e.nextElement();
         key=elem.getName();
         setValue(INITIAL_VALUE, key, getValue(CURRENT_VALUE, key));
      }
      fn.exit();
   }

   public boolean isDirty()
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"isDirty");
      boolean isDirty=false;
      Enumeration e=propertyNames();
      String key=null;
      // Stops at the first modified key.
      while (e.hasMoreElements() && !isDirty){
         key=(String)e.nextElement();
         isDirty=isModified (key);
      }

      return fn.exitFunction(isDirty);
   }

   /**
    * A key with no element, or with a value that is not a PanelDataElement, never counts as
    * modified. If only one of the initial and current values is null, the key is dirty; if both
    * are null, it is clean.
    */
   public boolean isModified (String key)
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"isModified(String)");
      boolean dirty=false;
      Object property = getProperty(key);
      Object initial=null;
      Object current=null;

      if((property!=null) && (property instanceof PanelDataElement))
      {
         initial = ((PanelDataElement)property).getInitialValue();
         current = ((PanelDataElement)property).getCurrentValue();
         if ((current!=null)&&(initial!=null)){
            // Sequences and PBased values are compared through their own helpers, and everything
            // else falls back to checkObject. A mixed pair of types goes to checkObject.
            if ((current instanceof Sequence)&&(initial instanceof Sequence)){
               dirty = FW_Utility.checkSequence ((Sequence)current, (Sequence)initial);
            }
            else if ((current instanceof PBased)&& (initial instanceof PBased)){
               dirty = FW_Utility.checkPBased((PBased)current, (PBased)initial);
            }
            else {
               dirty = FW_Utility.checkObject (initial, current);
            }
         }
         else {
            if ((current==null && initial!=null) || (current!=null && initial==null)) dirty=true;
         }
      }
      return fn.exitFunction(dirty);
   } // isModified

   /**
    * Reads one of the 3 values kept in the PanelDataElement stored under the key.
    * @return the value at the 'entry' location of the property for the key
    */
   private Object getValue(int entry, String key)
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"getValue(int,String)");
      Object val = null;
      // Gives null for a missing key, for a property that is not a PanelDataElement, or for an
      // unknown entry.
      Object property = getProperty(key);
      String type = "Unknown";
      if((property!=null) && (property instanceof PanelDataElement))
      {
         switch (entry){
            case INITIAL_VALUE:
               val = ((PanelDataElement)property).getInitialValue();
               type = "Initial";
               break;

            case CURRENT_VALUE:
               val = ((PanelDataElement)property).getCurrentValue();
               type = "Current";
               break;

            case DEFAULT_VALUE:
               val = ((PanelDataElement)property).getDefaultValue();
               type = "Default";
               break;
         }

         // if we are tracing then issue this trace
         if (fn.isTracing(classOf.Detail))
         {
            fn.print("Get "+type+" value for key <"+key+">. It is <"+val+">");
         }
      }

      return fn.exitFunction(val);
   }

   /**
    * Sets one of the 3 values kept in the PanelDataElement stored under the key,
    * creating the element if the key has none yet.
    * @param value is the property value to set at the 'entry' location in the property
    */
   private void setValue(int entry, String key, Object value)
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"setValue(int,String,Object)");
      Object property = getProperty(key);
      // A new element with three empty slots is made on first write, so setting one value leaves
      // the other two null.
      if (property==null){
         property = new PanelDataElement (new Array(ELEMENTS));
      }
      String type = "Unknown";
      // An existing property that is not a PanelDataElement is left unchanged, so the write is
      // silently ignored.
      if((property!=null) && (property instanceof PanelDataElement))
      {
         switch (entry){
            case INITIAL_VALUE:
               ((PanelDataElement)property).setInitialValue (value);
               type = "Initial";
               break;

            case CURRENT_VALUE:
               ((PanelDataElement)property).setCurrentValue (value);
               type = "Current";
               break;

            case DEFAULT_VALUE:
               ((PanelDataElement)property).setDefaultValue (value);
               type = "Default";
               break;
         }
         // set property
         putProperty(key, property);

         // if we are tracing then issue this trace
         if (fn.isTracing(classOf.Detail))
         {
            fn.print("Put "+type+" value for key <"+key+">. It is <"+value+">");
            fn.print("PanelDataElement for key: "+key+" is now: "+property);
         }
      }

      fn.exit();
      return;
   }
}
