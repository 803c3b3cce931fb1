package candle.fw.model;

import candle.fw.Accessor;
import candle.fw.AccessorAdapter;
import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Typed;

import com.objectspace.jgl.BinaryPredicate;

import java.util.Enumeration;

/**
* This is the accessor to get attribute list of selected managed objects
* It returns objects of type PBasedModel
*
*/

public class AttributeAccessor extends AccessorAdapter
{

	public static final String copyright = FW_Globals.IBMCopyright;

	public final static String ATTRIBUTE_ACCESSOR_PREFIX = "ATTRIBUTE";


	private static AttributeAccessor self;

  /**
   * Public static accessor to create Accessor object
   */
  public static Accessor make ()
  {
	Function   ending = unit.entry( entryOf.Public, "make()" );
	// The instance is built in the static initializer below, so every call returns the same object
	// and none is ever created lazily here.
	return ( Accessor )ending.exitFunction( self );
  }


  /**
   * Creates a new AttributeAccessor object. Private to implement singleton
   */
  private AttributeAccessor ()
  {
	Function   ending = unit.entry( entryOf.Private, "AttributeAccessor()" );
	SingletonManager.add( this );
	ending.exit();
  }


  /**
   * Gets single property of the target object. Each "@#@" marker in the
   * property name is turned back into a double quote first.
   * @param  object  The relation descriptor (not used)
   * @param  p       The property name of interest
   * @param  target  The object to which the property applies
   * @return         The value of the property, or null if target is not PBased
   */
  public Object getValue( PBased object, String p, Object target )
  {
	Function   ending = unit.entry( entryOf.Public, "getValue(PBased,String,Object)" );
	Object	retval	= null;
	// Turns every "@#@" marker back into a double quote, so a name built as TYPE:ATTRIBUTE.@#@a
	// b@#@.x is looked up as TYPE:ATTRIBUTE."a b".x.
	int i = p.indexOf("@#@");
	if (i>=0) {
	  do {
		String before = p.substring(0, i);
		String after  = p.substring(i+3);
		p = before + "\"" + after;
		i = p.indexOf("@#@");
	  } while (i>=0);
	}
	// Any target that is not PBased gives null, and so does a null target.
	if ( target instanceof PBased )
	  retval	= ((PBased)target).getProperty(dropAccessorPrefix(p,ATTRIBUTE_ACCESSOR_PREFIX));
	return( ending.exitFunction(retval) );
  }

  /**
   * Adds a property group node under pnode, with one child node for every
   * attribute property of the target, and returns the group node
   */
  public Object getProperties( PBasedTree tree, Object pnode, PBased reldesc, Object target,
							  BinaryPredicate filter )
  {
	// The traced signature lists a String parameter the method does not have; it is only a trace
	// label.
	Function   ending = unit.entry( entryOf.Public, "getProperties(PBasedTree,Object,PBased,String,Object,BinaryPredicate)" );
	Object	retval	= null;
	PBasedModel	 node	= null;

	// With a null tree, parent node or descriptor nothing is added and null is returned; a hidden
	// descriptor also returns null.
	if ( tree != null && pnode != null && reldesc != null )
	{
	  //first get the pointer to attr group
	  if (!isHidden(reldesc)) {
		// Target must implement both Typed and PBased here, or the casts throw ClassCastException.
		String obname   = ((Typed ) target ).getType();
		String name = (String ) reldesc.getProperty( "-1020" );
		String label = BundleManager.getString( (String ) reldesc.getProperty( "-1022" ) );
		node = new PBasedModel();
	  
		// The group id is made unique within the tree, so repeated groups under one tree do not
		// clash.
		node.putProperty( "-1020", tree.generateUniqueElementId( name ));
		node.putProperty( "-1022", label );
		node.putProperty( "-1021", node.getClass().getName() );
		node.putProperty( "-1021A", "kfw.PropGrp" );
		node.putProperty( "-3000", BundleManager.getImage ( (String ) reldesc.getProperty( "-3000" ) ));
	  
		// The group node is attached before its children, so each child edge has a parent already
		// in the tree.
		tree.addEdge( pnode, node, null, filter, null, null );
	  
		Object	delayedproperty	= null;

		Enumeration propenum = ((PBased ) target ).propertyElements();
		while (propenum.hasMoreElements()) {
		  PropertyElement pe = (PropertyElement ) propenum.nextElement();
		  String pname = pe.getName();
		  Attribute  attribute = null;
		  // Only dotted property names are looked up as attributes; a failed lookup is swallowed
		  // and the property is skipped.
		  if (pname.indexOf('.')!=-1) {
			try {
			  attribute = Attribute.getAttribute(pname);
			} catch (Exception exception) {
			}
		  }
		  if (attribute != null) {
			// An empty name here throws StringIndexOutOfBoundsException from charAt(0).
			String prop1 =  attribute.getProperty("-16002").toString();
			// quoted names are stored with "@#@" markers in place of the quotes
			if (prop1.charAt(0)=='"') {
			  // The closing quote is dropped only when present, so "abc" and "abc both become
			  // @#@abc@#@.
			  int end = (prop1.endsWith("\"")) ? prop1.length()-1 : prop1.length();
			  prop1 = prop1.substring(1, end);
			  prop1 = "@#@" + prop1 + "@#@";
			}
			String prop2 = attribute.getProperty("-16003").toString();
			if (prop2.charAt(0)=='"') {
			  int end = (prop2.endsWith("\"")) ? prop2.length()-1 : prop2.length();
			  prop2 = prop2.substring(1, end);
			  prop2 = "@#@" + prop2 + "@#@";
			}
			// Child ids follow type:ATTRIBUTE.part1.part2, the same form getValue strips back
			// through dropAccessorPrefix.
			name = obname + ":" + ATTRIBUTE_ACCESSOR_PREFIX + "." + prop1 + "." +  prop2 ;
			label = FW_Utility.removeControlCharacters(( String ) attribute.getProperty("-16009"));
			String value = pe.getValue().toString();
			PBasedModel childnode = new PBasedModel();
			childnode.putProperty( "-1020", name );
			childnode.putProperty( "-1022", label );
			childnode.putProperty( "-1023", value );
			childnode.putProperty( "-1021", childnode.getClass().getName() );
			childnode.putProperty( "-1021A", "kfw.AttrPropDesc" );
			tree.addEdge(node, childnode, null, filter, null, null);
		  }
		}
	  
	  }
	}
	
	// Null unless the group node was built.
	retval	= node;

	return( ending.exitFunction(retval) );
  }


  static Unit	unit	= null;

  static
  {
	// The instance must be created after unit is set, since the constructor traces through unit.
	unit	= new Unit( "AttributeAccessor", "candle.fw.model", "1.6" );
	self	= new AttributeAccessor();
  }

}
