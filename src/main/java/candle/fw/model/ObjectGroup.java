/*
 * A PBasedModel built with the string OBJECT_GROUP, keeping its group type, name, description and
 * last-modified data as properties under fixed keys, with typed getters and setters over them.
 * Every setter ignores null, so a stored value cannot be cleared through it. getName turns a
 * stored resource reference into text through NamedAttributeHelper. getGenericProperties lists
 * five of the keys written here, leaving out the id key -1020 and DISPLAY_NAME.
 */
package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.resources.KfwBundle;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;

public class ObjectGroup extends PBasedModel implements Typed
{
  public static final String copyright = FW_Globals.IBMCopyright;
	
	private static Unit unit=null; 
	
		static { unit=new Unit("ObjectGroup","candle.fw.pres.dialogs","1.0"); }
		
  /**
   * resource bundle 
   */	
  private final static Bundle bundle = KfwBundle.getBundle();	
  public final static int MAX_BYTES_NAME = 256;
  public final static int MAX_BYTES_DESCRIPTION = 512;  		
  
  public ObjectGroup()
    /** 
     * Default constructor.
     */
  {
    super( "OBJECT_GROUP" );
  }


  /**
   * DISPLAY_NAME comes from the source's toString, resolved through NamedAttributeHelper, and is
   * not set for a null source.
   */
  public ObjectGroup( Object source, String groupType )
  {
    super( source, "OBJECT_GROUP" );
    this.putProperty( "OBJECT_GROUP_TYPE", groupType );
    if (source != null)
    {
      this.putProperty("DISPLAY_NAME",NamedAttributeHelper.resolveText(source.toString()));	
    }	      	
    
  }	

  /**
   * Here DISPLAY_NAME comes from defname instead of the source, and is not set when defname is
   * null.
   */
  public ObjectGroup( Object source, String groupType, String defname )
  {
    super( source, "OBJECT_GROUP", defname );
    this.putProperty( "OBJECT_GROUP_TYPE", groupType );
    if (defname != null)
    {
      this.putProperty("DISPLAY_NAME",NamedAttributeHelper.resolveText(defname));	
    }	  
  }

  /**
   * No super constructor is named, so PBasedModel's no-argument constructor runs first and all
   * state then comes from copy.
   */
  public ObjectGroup( ObjectGroup objGroup, boolean deepCopy )
     /** 
      * Constructor building an instance from another object group.
      * 
      * @param objGroup - the source object group
      * @param deepCopy - whether to copy deeply
      */ 
   {
 	    copy( (PBasedModel)objGroup, deepCopy );
   }
 	
	public String getId()
	{
    return (String)this.getProperty( "-1020" );  
  }	
	  
  /**
   * Resolved only when containsID finds a resource ID in the stored value; otherwise the raw
   * value, possibly null, is returned.
   */
  public String getName()
  {
		String name = (String) this.getProperty("-1022");		
		
		//resolve thru resid the name
		if (NamedAttributeHelper.containsID(name))
		{
		  name = NamedAttributeHelper.resolveText(name);
		}
		  
    return name;
  }		
  
  public void setName( String name )
  {
    if ( name != null )
    {
      this.putProperty( "-1022", name );
	  }
  }
  
  public String getDescription()
  {
    return (String) this.getProperty( "-1023" );
  }
		  
  public void setDescription( String desc )
  {
    if ( desc != null )
    {
      this.putProperty( "-1023", desc );
    }
  }  
	  
	public String getLastModifiedOn()
	{
		return (String) this.getProperty( "-1040" );
	}
		  
	public void setLastModifiedOn( String anOn )
	{
		if ( anOn != null )
		{
			this.putProperty( "-1040", anOn );
		}
	}
	
	public String getLastModifiedBy()
	{
		return (String) this.getProperty( "-1041" );
	}
		  
	public void setLastModifiedBy( String anOn )
	{
		if ( anOn != null )
		{
			this.putProperty( "-1041", anOn );
		}
	} 
	  
	public String getGroupType()
	{
		return (String) this.getProperty( "OBJECT_GROUP_TYPE" );
	} 
	  
  /**
   * A new Array on each call, so callers may change it without affecting later calls.
   */
  public static Array getGenericProperties()
  {
    Array properties = new Array();
    properties.add( "OBJECT_GROUP_TYPE" );		
    properties.add( "-1022" );
    properties.add( "-1023" );
    properties.add( "-1041" );	    
    properties.add( "-1040" );
	    
    return properties;
  }	
  
  /**
   * Any exception from the copy constructor is swallowed, and the method then returns null instead
   * of a clone.
   */
  public Object cloneDeep()
    throws CloneNotSupportedException
  {
    ObjectGroup clone = null;
    try 
    {
      clone = new ObjectGroup(this, true); 
    } 
    catch (Exception e)
    {
    }

    return clone;
  }		
}
