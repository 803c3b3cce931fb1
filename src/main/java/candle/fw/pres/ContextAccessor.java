/*
 * Exposes a Context's property values, and the property lists declared for it, through the
 * Accessor interface as one shared instance. getValue and setValue strip the "Context" accessor
 * prefix from a key and then read or write that key on the context object. getProperties picks a
 * builder from the runtime type of the context object: a PropertySet definition or a live context.
 * Each builder hangs one group node under the given tree node. It then adds a child node for each
 * listed property that passes the hiddenParms and "kfw.CtxPoolRoot" pool filters.
 */
package candle.fw.pres;

import candle.fw.Accessor;
import candle.fw.AccessorAdapter;
import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.SegmentedString;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;

/**
 * Provides a <code>{@link Accessor}</code> for
 * <code>{@link Context}</code> based <code>{@link PBased}</code> objects.
 */
public class ContextAccessor extends AccessorAdapter 		
{
	public static final String copyright = FW_Globals.IBMCopyright;
	/**
	 * Trace unit shared by every method here; each method opens a Function through unit.entry and
	 * closes it with exit or exitFunction.
	 */
	static Unit unit;
	static 
	{
		// unit must be assigned before self is built, because the private constructor calls
		// unit.entry; with these two lines swapped the constructor would get a null unit.
		unit = new Unit("ContextAccessor", "candle.fw.pres", "1.2");
		self = new ContextAccessor();
	}

	public static final String ACCESSOR_PREFIX = "Context";
	/**
	 * Ids wrapped in dollar signs; a property id is hidden when "$" + id + "$" occurs in this
	 * string, so "THRUNODE" matches but "THRU" does not.
	 */
	private static final String hiddenParms = "$THRUNODE$";

	private static ContextAccessor self;
	
	/**
	 * Registers the single instance with SingletonManager; only the static initializer can call
	 * this.
	 */
	private ContextAccessor()										{ Function fp = unit.entry(entryOf.Private, "ContextAccessor()"); SingletonManager.add(this); fp.exit(); }

	/**
	 * Hands out the instance created in the static initializer rather than a new object per call.
	 */
	public static Accessor make()									{ Function fp = unit.entry(entryOf.Public, "make()"); return ((Accessor)fp.exitFunction(self)); }
	
	/**
	 * Returns null unless contextObj is a Context; otherwise strips the accessor prefix with
	 * dropAccessorPrefix and reads the remaining key from the context.
	 */
	public Object getValue(PBased model, String key, Object contextObj) {
		Function fp = unit.entry(entryOf.Public, "getValue(PBased,String,Object)");
		Object rv = null;
		if ( contextObj instanceof Context )
		{
			key = dropAccessorPrefix(key,ACCESSOR_PREFIX);
			rv = ((Context)contextObj).getProperty(key,true);
		}
		return (fp.exitFunction(rv));
	}

	/**
	 * Writes only when contextObj is a MutablePBased, after stripping the accessor prefix the same
	 * way getValue does; for any other object the call does nothing.
	 */
	public void setValue(PBased model, String key, Object contextObj, Object value) {
		Function fp = unit.entry(entryOf.Public, "setValue(PBased,String,Object,Object)");
		if ( contextObj instanceof MutablePBased  )
		{
			key = dropAccessorPrefix(key,ACCESSOR_PREFIX);
			((MutablePBased)contextObj).putProperty(key,value,true);
		}		
		fp.exit();
	}

	
	/**
	 * A PropertySet goes to the definition builder; any other object goes to the live-context
	 * builder, which casts it to PBased and Typed once the null and hidden checks pass.
	 */
	public Object getProperties(PBasedTree itmDB, Object node, PBased model, Object contextObj, BinaryPredicate sorter) { 
		Function fp = unit.entry(entryOf.Public, "getProperties(PBasedTree,Object,PBased,String,Object,BinaryPredicate)");
		Object rv = null;
		if (contextObj instanceof PropertySet) 
		{
			rv = getPropertiesFromDef(itmDB,node,model,contextObj,sorter);
		} 
		else 
		{
			rv = getPropertiesFromContext(itmDB,node,model,contextObj,sorter);
		}
		return (fp.exitFunction(rv));
	}

	/**
	 * Throws IllegalArgumentException when the definition's type is not "kfw.Context". Returns
	 * null when itmDB, node or model is null, when model is hidden, or when the definition lists
	 * no properties.
	 */
	private PBasedModel getPropertiesFromDef(PBasedTree itmDB, Object node, PBased model, Object contextObj, BinaryPredicate sorter) {
		Function fp = unit.entry(entryOf.Public, "getPropertiesFromDef(PBasedTree,Object,PBased,String,Object,BinaryPredicate)");
		PBasedModel propsGroup = null;

		if (!(((Typed) contextObj).getType().equals("kfw.Context")))
		{
			throw new IllegalArgumentException();
		}
		else if (itmDB == null || node == null || model == null || isHidden(model)) {}
		else
		{
			PropertySet ctxDef = (PropertySet) contextObj;
			Array properties = null;
			{
				PropertySet propDef = null;
				// The property list is the "-1027" value of the PropertySet stored under "-2000";
				// if "-2000" is absent or not a PropertySet, properties stays null and no nodes
				// are added.
				Object objValue = ctxDef.getProperty("-2000");
				if (objValue instanceof PropertySet) 
				{
					propDef = (PropertySet) objValue;
				}
				if (propDef != null)
				{ properties = (Array) propDef.getProperty("-1027"); }
			}

			if (properties != null && properties.size() > 0)
			{
				String ctxType = ((Typed) contextObj).getType();
				String contextId = (String) ((PBased) contextObj).getProperty("-1020");
				String groupText = BundleManager.getString((String) model.getProperty("-1022"));
				String groupId;
				// The group id joins the segments "-13010" and the context id;
				// generateUniqueElementId then turns it into the id stored on the group node.
				SegmentedString segmentGroupId = new SegmentedString();
				segmentGroupId.pushBack("-13010");
				segmentGroupId.pushBack(contextId);
				StringBuffer keyPrefix = new StringBuffer(ACCESSOR_PREFIX);
				StringBuffer keySuffix = new StringBuffer();
				String propertyId;
				String propId = null;
				PBasedModel propNode;

				propsGroup = new PBasedModel();
				groupId = segmentGroupId.toString();
				propsGroup.putProperty("-1020", itmDB.generateUniqueElementId(groupId));
				propsGroup.putProperty("-1022", groupText);
				propsGroup.putProperty("-1021", propsGroup.getClass().getName());
				propsGroup.putProperty("-1021A", "kfw.PropGrp");
				propsGroup.putProperty("-3000", BundleManager.getImage((String) model.getProperty("-3000")));

				// The group is attached under node before the loop adds its children beneath it.
				itmDB.addEdge(node, propsGroup, null, sorter, null, null);

				PropertyContextPool propPool =  (PropertyContextPool) ((PBased)contextObj).getProperty("kfw.CtxPoolRoot");
				
				for (int k = 0; k < properties.size(); ++k)
				{
					propertyId = (String) properties.at(k);
					if( hiddenParms.indexOf("$"+propertyId+"$") != -1 || 
						propPool == null || propPool.getProperty(propertyId) != null )
					{continue;} //filter out properties already exposed by other parents or otherwise hidden
					// keySuffix is reused on every pass; clearing it stops the previous property's
					// key from piling up in front of the next one.
					keySuffix.setLength(0);
					// For property id "X" this yields "Context.X", and the node id becomes the
					// segments "-13010", the context id and "Context.X".
					keySuffix.append(keyPrefix.toString()).append(".").append(propertyId);
					SegmentedString segmentPropId = new SegmentedString();
					segmentPropId.pushBack("-13010");
					segmentPropId.pushBack(contextId);
					segmentPropId.pushBack(keySuffix.toString());

					propNode = new PBasedModel();
					propId = segmentPropId.toString();
					propNode.putProperty("-1020",propId);
					propNode.putProperty("-1022",propertyId);
					propNode.putProperty("-1021", propNode.getClass().getName());
					propNode.putProperty("-1021A","kfw.LinkTargetProperty");
					propNode.putProperty("-3000",BundleManager.getImage((String) model.getProperty("-3000")));
					itmDB.addEdge(propsGroup, propNode, null, sorter, null, null);
				}
			}
		}
		return ((PBasedModel)fp.exitFunction(propsGroup));
	}

	/**
	 * Works on a live context: the group id is the context type plus ":Context", so type "T" gives
	 * group id "T:Context" and, for property "X", key "T:Context.X". Returns null on the same null
	 * or hidden inputs as the definition builder.
	 */
	private PBasedModel getPropertiesFromContext(PBasedTree itmDB, Object node, PBased model, 
																Object contextObj, BinaryPredicate sorter) { 
		Function fp = unit.entry(entryOf.Public, "getPropertiesFromContext(PBasedTree,Object,PBased,String,Object,BinaryPredicate)");
		PBasedModel propsGroup = null;

		if (itmDB == null || node == null || model == null || isHidden(model)) {}
		else
		{
			PBased ctxBased = (PBased) contextObj;
			Array properties = null;
			{
				PropertySet propDef = null;
				Object objValue = ctxBased.getProperty("-2000");
				if (objValue instanceof PropertySet) 
				{
					propDef = (PropertySet) objValue;
				}
				if (propDef != null)
				{ properties = (Array) propDef.getProperty("-1027"); }
			}

			if (properties != null && properties.size() > 0)
			{
				String ctxType = ((Typed) contextObj).getType();
				String groupText = BundleManager.getString((String) model.getProperty("-1022"));
				String groupId = ctxType + ":" + ACCESSOR_PREFIX;
				StringBuffer keyPrefix = new StringBuffer(groupId);
				StringBuffer keySuffix = new StringBuffer();
				String propertyId;
				StringBuffer propId;
				PBasedModel propNode;
				propsGroup = new PBasedModel();
				propsGroup.putProperty("-1020", itmDB.generateUniqueElementId(groupId));
				propsGroup.putProperty("-1022", groupText);
				propsGroup.putProperty("-1021", propsGroup.getClass().getName());
				propsGroup.putProperty("-1021A","kfw.PropGrp");
				propsGroup.putProperty("-3000",BundleManager.getImage((String) model.getProperty("-3000")));
				itmDB.addEdge(node,propsGroup,null,sorter,null,null);

				PropertyContextPool propPool =  (PropertyContextPool) ((PBased)contextObj).getProperty("kfw.CtxPoolRoot");

				for (int k = 0; k < properties.size(); ++k)
				{
					propertyId = (String) properties.at(k);
					keySuffix.setLength(0);
					keySuffix.append(keyPrefix.toString()).append(".").append(propertyId);
					// Unlike the definition builder, this path looks up the pool by the full
					// prefixed key and keeps a property only when the pool holds it.
					if( hiddenParms.indexOf("$"+propertyId+"$") != -1 || 
						propPool == null || propPool.getProperty(keySuffix.toString()) == null )
					{continue;} //keep only visible properties that are present in the context pool
					propNode = new PBasedModel();
					// propId refers to the same buffer as keySuffix, so its text is copied with
					// toString at once; the next pass's setLength(0) would otherwise change the
					// stored id.
					propId = keySuffix;
					propNode.putProperty("-1020",propId.toString());
					propNode.putProperty("-1022",propertyId);
					propNode.putProperty("-1021", propNode.getClass().getName());
					propNode.putProperty("-1021A","kfw.LinkTargetProperty");
					propNode.putProperty("-3000",BundleManager.getImage((String) model.getProperty("-3000")));
					itmDB.addEdge(propsGroup,propNode,null,sorter,null,null);
				}
			}
		}
		// propsGroup is still null when no group was built.
		return ((PBasedModel)fp.exitFunction(propsGroup));
	}
	
	
	
}
