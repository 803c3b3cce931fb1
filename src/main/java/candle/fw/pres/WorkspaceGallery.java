package candle.fw.pres;

import candle.fw.model.PBasedArray;
import candle.fw.model.PropertySet;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

/**
 * The WorkspaceGalley object contains the list of all ThumbNails maintained
 * by a workspace's Gallery
 *
 */

public class WorkspaceGallery extends PBasedArray
{

	/** The Kjr object Flagging interface. */
static Unit unit = null;


    static{
      unit = new Unit( "WorkspaceGallery", "candle.fw.pres", "1.3" );
    }


      private static final long serialVersionUID = 0x40000L;
    /**
     * The map is transient, so it is empty after deserialization while the inherited ID list may
     * still hold IDs; it is created lazily on the first add.
     */
    private transient PropertySet thumbs = null;


    /**
     * Add a ThumbNail descriptor to the thumb property set of the associated workspace instance. The ThumbNail property 
     * is identified by the -1020 instanceID key. If a ThumbNail previously existed
     * for the same instanceId, the new ThumbNail is assigned the switching properties of the old ThumbNail
     * @param aThumbNail the ThumbNail descriptor to add to the collection.
     */
    public void addThumbNail( ThumbNail aThumbNail )
	{
	ContextGroup contextgroup = null;
    Function function = unit.entry(entryOf.Public, "addThumbNail(ThumbNail)");
    // A thumbnail without a -1020 property is keyed under the empty string, so all such thumbnails
    // replace one another.
    String instanceID = (String)aThumbNail.getProperty("-1020","");
    ThumbNail oldThumbNail = null;
    if( thumbs == null )
		thumbs = new PropertySet();
    // putProperty returns the thumbnail previously stored under this ID, if any, which lets its
    // switching properties carry over to the replacement.
    oldThumbNail = (ThumbNail)thumbs.putProperty( instanceID, aThumbNail );
	if (oldThumbNail != null)
    	aThumbNail.setSwitchingProperties(oldThumbNail.getSwitchingProperties());
    	
	// The ID list stays free of duplicates, so replacing a thumbnail keeps its original position
	// in the list.
	if( !contains(instanceID))
		add(instanceID);

	 function.exit();

    }

    /**
     * Remove the indicated ThumbNail from the collection of Thumbnails of the associated workspace.
     * @param	SThumbNailID	String representation of the ID of the ThumbNail to remove from the Collection.
     */
    public void removeThumbNail(String SThumbNailID){

	ContextGroup contextgroup = null;

    Function function = unit.entry(entryOf.Public, "removeThumbNail(String)");

    // The ID is removed from the list even when no map exists yet, so list and map stay in step.
    if( thumbs != null )
		thumbs.removeProperty( SThumbNailID );
    remove(SThumbNailID);

	 function.exit();
    }

    /**
     * Get the ThumbNail descriptor associated with the indicated instance ID.
     * @param	SObjectID	String representation of the instance ID of the ThumbNail instance to be fetched.
     * @return	ThumbNail	The returned value will be the ThumbNail instance associated with the specified instance ID.
     * 							A null value is returned if the specified ThumbNail is not present in the Collection.
     */
    public ThumbNail getThumbNail( String SObjectID )
	{

	ContextGroup contextgroup = null;

    Function function = unit.entry(entryOf.Public, "getThumbNail(String)");

    // Returns null both when nothing was ever added and when the ID is unknown.
    return (ThumbNail)
    	function.exitFunction((ThumbNail)
    	(thumbs != null ? thumbs.getProperty(SObjectID) : null));

    }


    /**
     * Return an array container of the Thumbnail IDs.
     * @return Array	the container of IDs
     */
	public Array getIDList() {


	ContextGroup contextgroup = null;

    Function function = unit.entry(entryOf.Public, "getIDList()");

		 // This is the inherited container itself, so changes made by the caller affect the
		 // gallery's ID list.
		 return(Array)(
		 	function.exitFunction(
		 	(Array)super.getContainer()));
	}
}
