package candle.fw.pres;

import candle.fw.Accessor;
import candle.fw.AccessorAdapter;
import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.SegmentedString;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Typed;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Pair;

import java.awt.Image;
import java.util.Enumeration;

/**
* Accessor for link models.  Resolves property values of a link model from
* accessor strings and builds a tree representation of the link's properties
* and source contexts.
* 
* Only ever accessed through its singleton instance.
*/

public class LinkContextAccessor extends AccessorAdapter {
   public final static String copyright = FW_Globals.IBMCopyright;
   
   //  trace support
   static Unit unit = null;
   static {unit = new Unit("LinkContextAccessor", "candle.fw.pres", "1.3");}
   
   //  constants
   public final static String ACCESSOR_PREFIX = "PBASED";
   
   //  private class members
   private static LinkContextAccessor self = new LinkContextAccessor();
   
   //  private constructor for singleton pattern
   private LinkContextAccessor() {
      Function f = unit.entry(entryOf.Private,"LinkContextAccessor()"); 
         SingletonManager.add(this);
         f.exit();
   }
   
   /**
    * Factory method
    * 
    * @return Accessor
    **/
   public static Accessor make() {
      Object result = null;
      Function f = unit.entry(entryOf.Public,"make()"); 
         result = f.exitFunction(self);      
      return (Accessor)result;
   }
   
   /**
    * Returns the value of the property named by the accessor string on the target model.
    * Source context properties are addressed as SOURCE_CONTEXT.index.property.
    * 
    * @return Object the property value, or null for an empty string
    * @param PBased represents the context of the evaluation
    * @param String provides the accessor string associated with the request.
    * @param Object the target model.
    **/   
   public Object getValue(PBased context, String accessor, Object target) {
      Object result = null;
      Function f = unit.entry(entryOf.Public,"getValue(PBased,String,Object)"); 
         if ( target instanceof PBased ) {
            // The prefix is dropped before splitting, so "PBASED.SOURCE_CONTEXT.0.x" and
            // "SOURCE_CONTEXT.0.x" resolve the same way.
            accessor = dropAccessorPrefix(accessor, ACCESSOR_PREFIX);
            SegmentedString ss = new SegmentedString();
            ss.setFromDelimitedString(accessor, '.');
            String testStem = ss.popFront();            
            if (testStem.equals("SOURCE_CONTEXT")) {
               // Source context values come from the SOURCE_CONTEXT list: the second segment
               // parses as the list index and the third names the property, so
               // "SOURCE_CONTEXT.2.Host" reads property Host of entry 2. A non-numeric index
               // throws NumberFormatException, and any accessor with fewer than three segments has
               // nothing left to pop.
               result = ((PBased)((PBasedList)((PBased)target)
               .getProperty("SOURCE_CONTEXT"))
               .at(new Integer(ss.popFront())))
               .getProperty(ss.popFront());
            } else {
               // Plain properties are looked up with the whole unprefixed accessor string, not
               // just its first segment, so dotted property names survive intact.
               result = ((PBased)target).getProperty(accessor);
               // An empty string value is reported as null so callers treat blank and absent
               // properties alike.
               if (result instanceof String && ((String)result).length()==0)result = null; 
            }
         }         
         
      return f.exitFunction(result);
   }
   
   /**
    * Adds a node for the setter under the context node of the tree and a child
    * node for each property of the setee, and returns the added node.
    * 
    * @return Object
    * @param PBasedTree the tree under construction
    * @param Object the model representing the context of interest
    * @param PBased representing the setter
    * @param Object the environment to be traversed
    * @param BinaryPredicate the functor to control tree inserts
    **/      
   public Object getProperties(
               PBasedTree tree, Object context,
      PBased setter,
      Object setee, 
      BinaryPredicate pred) {
      
      Object result = null;
      Function f = unit.entry(entryOf.Public,"getProperties(PBasedTree,Object,PBased,String,Object,BinaryPredicate)"); 
         PBasedModel element0 = null;
         // A hidden setter, or any null tree, context or setter, adds nothing and returns null.
         // The setee is not checked, so a null setee fails on the cast below.
         if (tree != null && context != null && setter != null && !isHidden(setter)) {
            String type = ((Typed)setee).getType();
            String id   = (String)setter.getProperty("-1020");
            String desc = BundleManager.getString((String)setter.getProperty("-1022"));
            element0 = new PBasedModel(); 
            // The setter id is passed through the tree's unique-id generator so the same setter
            // can appear more than once in one tree.
            element0.putProperty("-1020", tree.generateUniqueElementId(id));
            element0.putProperty("-1022", desc);
            element0.putProperty("-1021", element0.getClass().getName());
            element0.putProperty("-1021A", type);
            element0.putProperty("-3000", BundleManager.getImage((String)setter.getProperty("-3000")));
            //***Edge or semantic link relating setter to target***
            tree.addEdge(context, element0, null, pred, null, null);
            //***SETEE PROPERTIES ***
            Enumeration e = ((PBased)setee).propertyElements(); 
            for (; e.hasMoreElements();) { //iterates over PropertySet and creates visitor model
               PropertyElement pe = (PropertyElement)e.nextElement();
               String tag = pe.getName();            
               // The class-name and type tags are bookkeeping copied onto every node, not link
               // properties, so they are not shown as children.
               if (tag.equals("-1021") )continue; //internal use 
               if (tag.equals("-1021A") )continue;
               Object value = pe.getValue();
               if (tag.equals("SOURCE_CONTEXT")) {
                  // The source context list hangs under the context node, not under the setter
                  // node, so it sits beside the link rather than inside it.
                  getSourceContextProperties(tree, context, type, (PBasedList)value, pred);
                  continue;
               }
               // Child ids follow the accessor syntax, for example "T:PBASED.Cost" for type T and
               // tag Cost. This lets a displayed node be traced back to a getValue accessor.
               String combinedId = new StringBuilder().append(type).append(":") 
                  .append(ACCESSOR_PREFIX).append(".").append(tag).toString();
                  PBasedModel element1 = new PBasedModel();
                  element1.putProperty("-1020", combinedId);
                  element1.putProperty("-1022", tag);
                  // A null property value throws here; values are stored as their toString form
                  // with no formatting.
                  element1.putProperty("-1023", value.toString()); //formatting done by user if appropriate
                  element1.putProperty("-1021", element1.getClass().getName());
                  element1.putProperty("-1021A", "kfw.LinkSymbol");
                  tree.addEdge(element0, element1, null, pred, null, null);
            }
            
         }
         
         result = element0;
         
      return f.exitFunction(result);
   }
   
   /**
    * Private builder for the source context group of a link
    * 
    * @return Object
    * @param PBasedTree the tree under construction
    * @param Object representing the context of interest
    * @param String the type name
    * @param PBasedList containing the context model object list
    * @param BinaryPredicate the functor to control tree inserts
    **/   
   private Object getSourceContextProperties(
               PBasedTree tree, Object parentNode,
               String type,
               PBasedList setee,
               BinaryPredicate pred) {
      
      Object result = null;
      Function f = unit.entry(entryOf.Public,"getSourceContextProperties(PBasedTree,Object,String,PBasedList,BinaryPredicate)"); 
         PBasedModel element0 = null;
         // Any null argument yields no group node and a null result.
         if (tree != null && parentNode != null && type != null && setee != null) {
         	String objectToken = "SOURCE_CONTEXT";
            
            element0 = new PBasedModel();
            element0.putProperty("-1020", tree.generateUniqueElementId("SourceContext"));
            element0.putProperty("-1021", element0.getClass().getName());
            element0.putProperty("-1021A", "kfw.LinkSourceContextGroup");
            tree.addEdge(parentNode, element0, null, pred, null, null);
            
            StringBuffer accessorTokenBase = new StringBuffer(type)
               .append(':').append(ACCESSOR_PREFIX).append('.').append(objectToken).append('.');
            StringBuffer accessorToken = new StringBuffer(); 
            StringBuffer combinedId = new StringBuffer();
            for (int i = 0; i< setee.size(); i++) { 
               accessorToken.setLength(0);
               // Each entry's token ends in its list index and a dot, for example
               // "T:PBASED.SOURCE_CONTEXT.0.", which matches the SOURCE_CONTEXT accessor form that
               // getValue parses.
               accessorToken.append(accessorTokenBase.toString()).append(i).append('.');
               PBased sco = (PBased)setee.at(i); //source context object
               PBasedModel contextObject = new PBasedModel();
               contextObject.putProperty("-1020", tree.generateUniqueElementId(accessorToken.toString()));
               String objectType = (String)sco.getProperty("-1021A");
               PropertySet scoPS = ObjectTypeMgr.getObjectType(objectType);
               // Entries whose object type is unknown still take a unique id but are never added
               // to the tree, so their index is skipped in the display.
               if (scoPS != null) {
                  String contextTag = (String)sco.getProperty("-1022");
                  // The type's description key is resolved with the entry's own description as the
                  // fallback argument.
                  contextTag = BundleManager.getString((String)scoPS.getProperty("-1022"),contextTag);
                  Image contextImage = BundleManager.getImage((String)scoPS.getProperty("-3000"));
                  if (contextTag != null) {           	
                     contextObject.putProperty("-1022", contextTag);
                  }
                  if (contextImage != null) {           	
                     contextObject.putProperty("-3000", contextImage);
                  }
                  contextObject.putProperty("-1021", contextObject.getClass().getName());
                  contextObject.putProperty("-1021A", "kfw.LinkSourceContext");
                  // The predicate is passed as null here, so every known entry node is inserted
                  // without filtering; only the property descriptors below are filtered.
                  tree.addEdge(element0, contextObject, null, null, null, null);//not going to filter on contextListEntry
                  Enumeration elements = sco.propertyElements();
                  while (elements.hasMoreElements()) {
                     PropertyElement element = (PropertyElement)elements.nextElement();
                     String attributeName = element.getName();
                     Object attributeValue = element.getValue();
                     combinedId.setLength(0); combinedId.append(accessorToken.toString()).append(attributeName);
                     Pair nameDescPair = ObjectTypeMgr.getAccessorInfo(scoPS,attributeName);
                     // Attributes the object type has no accessor info for are left out of the
                     // tree.
                     if (nameDescPair != null) {
                        String desc = BundleManager.getString((String)(((PBased)(nameDescPair.first)).getProperty("-1022")));
                        PBasedModel sourceContextPropertyDescriptor = new PBasedModel();
                        sourceContextPropertyDescriptor.putProperty("-1020", combinedId.toString());
                        sourceContextPropertyDescriptor.putProperty("-1022", desc);
                        sourceContextPropertyDescriptor.putProperty("-1021", sourceContextPropertyDescriptor.getClass().getName());
                        sourceContextPropertyDescriptor.putProperty("-1021A", "kfw.LinkSourceContextPropertyDescriptor");
                        tree.addEdge(contextObject, sourceContextPropertyDescriptor,null,pred,null,null);
                     }
                  }            
               }
            }
         }
         
         result = element0; 
               
      return f.exitFunction(result);
   }
}
