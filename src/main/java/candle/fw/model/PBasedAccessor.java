/*
 * Keeps one shared instance, registered with SingletonManager when the class loads, that reads
 * properties from PBased objects and builds tree nodes describing them. getValue strips the
 * "PBASED" prefix from an attribute name and looks the rest up in the context when it is a PBased.
 * getProperties adds one PBasedModel node for the metric under root, then one link node under it
 * for each remaining property of aPBasedProperty. Each link node gets an id, a bundle-resolved
 * name and the property value as text.
 */
package candle.fw.model;

import candle.fw.Accessor;
import candle.fw.AccessorAdapter;
import candle.fw.FW_Globals;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Typed;

import com.objectspace.jgl.BinaryPredicate;

import java.util.Enumeration;

public class PBasedAccessor extends AccessorAdapter
{
   public final static String copyright=FW_Globals.IBMCopyright;

   static Unit unit=null;
   static {
      unit=new Unit("PBasedAccessor","candle.fw.model","1.7");
   }

   public static final String PBASED_ACCESSOR_PREFIX="PBASED";

   /**
    * Created eagerly; with the private constructor, make is the only way to reach an instance.
    */
   private static PBasedAccessor self=new PBasedAccessor();

   private PBasedAccessor() {
      Object w=null;
      Function f=unit.entry(entryOf.Private,"PBasedAccessor()");
      SingletonManager.add(this);
      f.exit();
   }

   /**
    * Returns the same instance on every call.
    */
   public static Accessor make() {
      Object fred=null;
      Function f=unit.entry(entryOf.Public,"make()");
      return (Accessor)f.exitFunction(self);
   }

   /**
    * A context that is not PBased gives null.
    */
   public Object getValue(PBased metric,String attr,Object context) {
      Object bax=null;
      Function f=unit.entry(entryOf.Public,"getValue(PBased,String,Object)");

      Object o=null;
      if (context instanceof PBased) {
         o=((PBased)context).getProperty(dropAccessorPrefix(attr,PBASED_ACCESSOR_PREFIX),true);
      }

      return f.exitFunction(o);
   }
   /**
    * Returns null and adds nothing when tree, root or metric is null or metric is hidden;
    * aPBasedProperty must be Typed, PBased and a PBasedModel for the casts below.
    */
   public Object getProperties(PBasedTree tree, Object root, PBased metric, Object aPBasedProperty, BinaryPredicate bp)
   {
      Object bax=null;
      Function f=unit.entry(entryOf.Public,"getProperties(PBasedTree,Object,PBased,String,Object,BinaryPredicate)");

      PBasedModel pBasedModel=null;

      // check if we can add this node
      if (tree!=null && root!=null && metric!=null && !isHidden(metric))
      {
         String aPBasedClassName=((Typed)aPBasedProperty).getType();

         String qualifiedKey=(String)metric.getProperty ("-1020");
         String qualifiedValue = BundleManager.getString((String)metric.getProperty("-1022"));

         // build a descriptor and add it to the tree
         pBasedModel = new PBasedModel();
         // The node id is made unique within the tree by generateUniqueElementId, starting from
         // the metric's "-1020" key.
         pBasedModel.putProperty ("-1020",tree.generateUniqueElementId(qualifiedKey));
         pBasedModel.putProperty ("-1022",qualifiedValue);
         pBasedModel.putProperty ("-1021",pBasedModel.getClass().getName());
         pBasedModel.putProperty ("-1021A",aPBasedClassName);
         pBasedModel.putProperty ("-3000", BundleManager.getImage((String)metric.getProperty("-3000")));
         tree.addEdge(root,pBasedModel, null, bp, null, null);

         String ID_SEPARATOR=":";
         // now walk through the PBasedProperty, looking for actuals.
         Enumeration eElements=((PBased)aPBasedProperty).propertyElements();
         while (eElements.hasMoreElements())
         {
            PropertyElement metricProperty=(PropertyElement)eElements.nextElement();
            // skip metricClass properties in the tree
            if (metricProperty.getName().equals("-1021") ||
               metricProperty.getName().equals("-1021A") ||
               ((PBasedModel) aPBasedProperty).propertyHasAttribute(metricProperty.getName(), 17))
            {
            }
            else{
               // For example, type "T" and property "p" give the id "T:PBASED.p".
               String standinId=aPBasedClassName+ID_SEPARATOR+PBASED_ACCESSOR_PREFIX+"."+metricProperty.getName();
               String standInName=BundleManager.getString(metricProperty.getName());
               // The property value must be non-null; it is stored as its toString text.
               String standInValue=metricProperty.getValue().toString();

               PBasedModel standinPBasedModel = new PBasedModel();
               standinPBasedModel.putProperty ("-1020",standinId);
               standinPBasedModel.putProperty ("-1022",standInName);
               standinPBasedModel.putProperty ("-1023",standInValue);
               standinPBasedModel.putProperty ("-1021",standinPBasedModel.getClass().getName());
               standinPBasedModel.putProperty ("-1021A","kfw.LinkSymbol");

               tree.addEdge(pBasedModel,standinPBasedModel, null, bp, null, null);
            }
         }
      }

      return f.exitFunction(pBasedModel);
   }
}
