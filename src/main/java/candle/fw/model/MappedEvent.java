/*
 * Holds one event's fields as public data and turns its row data and its extra data into
 * PBasedTable form. mapDataToTable() and mapExtraToTable() each build a table once and cache it in
 * dataTable or extraTable. They hand the filling to their overloads, which clear the target, set
 * columns from a type description when the table has none, and add the rows. Column descriptions
 * come from getTypeDescription, which caches them per type name in a static Vector shared by all
 * instances. EqualsComparator and TimestampSorter are JGL predicates for finding matching events
 * and for ordering events by timeStamp.
 */
package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.resources.KfwBundle;
import candle.fw.util.FailedOperationException;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.UnaryPredicate;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public final class MappedEvent implements Serializable
{

  public static final String copyright = FW_Globals.IBMCopyright;

  /**
   * TypePair entries keyed by type name, each holding the Array returned by
   * Attribute.getAttributesInGroup; being private, it is filled only by getTypeDescription and
   * nothing in this class removes entries.
   */
  private static Vector             typeMap;

  private final static Bundle       bundle = KfwBundle.getBundle();

	static Unit unit=null; 

		static { unit=new Unit("MappedEvent","candle.fw.model","1.12"); }

  static final long  serialVersionUID = 262144L;

  public  String    id;
  public  String    uuid;
  /**
   * Compared by EqualsComparator only when timestamp comparison is requested; the Date in
   * timeStamp is what TimestampSorter orders by.
   */
  public  String    CTtimeStamp;
  public  Date      timeStamp;
  public  String    type;
  public  String    supplierId;
  public  String    sourceId;
  public  String    text;
  /**
   * Overwritten by mapDataToTable for STATEEVENT events, ending as the name in the last row that
   * holds a String in column 0.
   */
  public  String    stateName;
  public  int       severity;
  public  String    extraType;
  /**
   * Treated as a single row: mapExtraToTable adds it whole, wrapped in a PBasedArray when it is an
   * Array.
   */
  public  Sequence  extra;
  public  Sequence  extraMap;
  public  PBasedTable extraTable;
  /**
   * Each element is one row, expected to be an Array or another Sequence; mapDataToTable and
   * toString call data.size(), so it must be set before either runs.
   */
  public  Sequence  data;
  public  PBasedTable dataTable;
  public  Object    userArea;

  static 
  {
    typeMap = new Vector(10);
  }

 /** 
  * Return a PBasedTable that represents the data contained in this
  * event.
  *
  * @return PBasedTable - the data within this event 
  * @see PBasedTable
  */
  public final PBasedTable mapDataToTable()
  {
	  Object paramArray[]=null;
	    Function f = unit.entry(entryOf.Restricted,"mapDataToTable()"); 
	    // Once built, the cached table is returned as is, so later changes to data show only after
	    // dataTable is set back to null.
	    if (dataTable != null)
	   	 return (PBasedTable)f.exitFunction(dataTable);

    PBasedTable pbt = new PBasedTable();
    mapDataToTable( pbt );
    dataTable = pbt;

   	 return (PBasedTable)f.exitFunction(dataTable);

  }

 /** 
  * Map the data contained in this event into the supplied
  * PBasedTable instance.
  *
  * @param pbt - a reference to the PBasedTable
  * @see PBasedTable
  */
  public final void mapDataToTable( PBasedTable pbt )
  {
	  Object paramArray[]=null;
	    Function f = unit.entry(entryOf.Restricted,"mapDataToTable(PBasedTable)"); 

    // The table is cleared first, so filling a reused table leaves no earlier rows.
    pbt.clear();

    // setup the column description
    if ( pbt.getColumns()==null )
    {
      // look up typed description
      Array td = getTypeDescription( type );
      pbt.setColumns( td );
    }

    // Makes this event retrievable from the table under key -1025.
    pbt.putProperty("-1025", this); 

    // Room for one row per element of data.
    pbt.ensureRowCapacity( data.size() );
    for (Enumeration en = data.elements(); en.hasMoreElements() ; )
    {
      Object o = en.nextElement();
      if ( o instanceof Array )
      {
        PBasedArray pba = new PBasedArray( (Array)o );
        // For STATEEVENT rows, a String in column 0 is a state name: it becomes stateName and is
        // looked up as name + "_TEXT" (a row starting "OPEN" looks up "OPEN_TEXT"). A non-empty
        // result replaces column 0; any exception leaves the row unchanged and it is still added.
        if ( "STATEEVENT".equals(type) )
        {
          try {
            Object theName = pba.at(0);

            if ( f.isTracing(classOf.Detail) )
            {  f.print( "stateName = " + stateName );
            }

            if ( theName instanceof String )
            {
              stateName = (String)theName;

              String tempResid = stateName + "_TEXT";

              if ( tempResid != null )
              {
                if ( f.isTracing(classOf.Detail) )
                {  f.print( "tempResid = " + tempResid );
                }
                String resolvedName = bundle.getString( tempResid );
                if ( f.isTracing(classOf.Detail) )
                {  f.print( "resolvedName = " + resolvedName );
                }
                if ( resolvedName != null && resolvedName.length() > 0 )
                {
                  pba.put( 0, resolvedName );
                }
              }
            }
          }
          catch (Exception e) {
          }
        }

        pbt.add( pba );
      }
      else if ( o instanceof Sequence )
      {
        pbt.add( (Sequence)o );
      }
      else if(f.isTracing(classOf.Error))
      {
        f.print("Error: event element is not an expected type; being ignored");
      }
    }

	    f.exit(); 
  }

 /** 
  * Return a PBasedTable that represents the extra data contained in this
  * event.
  *
  * @return PBasedTable - the extra data of this event 
  * @see PBasedTable
  */
  public final PBasedTable mapExtraToTable()
  {
	  Object paramArray[]=null;
	    Function f = unit.entry(entryOf.Restricted,"mapExtraToTable()"); 
	    if (extraTable != null) 
	  	 return (PBasedTable)f.exitFunction(extraTable);

    PBasedTable pbt = new PBasedTable();

    mapExtraToTable( pbt );
    extraTable = pbt;
    // Only the cached path tags the table with extraType under key -1021, the same key
    // ObjectFactory.make(MutablePBased) reads as the object type; tables filled through the
    // overload directly lack it.
    extraTable.putProperty("-1021", extraType);

  	 return (PBasedTable)f.exitFunction(extraTable);
  }

 /** 
  * Map the extra data contained in this event into the supplied
  * PBasedTable instance.
  *
  * @param pbt - a reference to the PBasedTable
  * @see PBasedTable
  */
  public final void mapExtraToTable( PBasedTable pbt )
  {
	  Object paramArray[]=null;
		    Function f = unit.entry(entryOf.Restricted,"mapExtraToTable(PBasedTable)"); 

    pbt.clear();

    // No column lookup when extraType is null or empty, so such a table has only the columns it
    // already had.
    if ( pbt.getColumns()==null && extraType != null && 
         extraType.length() > 0 )
    {
      pbt.setColumns( getTypeDescription( extraType ) );
    }

    // Adds at most one row; a null or empty extra leaves the table with no rows.
    if ( extra != null && extra.size() > 0 )
    {
      if ( extra instanceof Array )
      {
        PBasedArray pba = new PBasedArray( (Array)extra );
        pbt.add( pba );
      }
      else
      {
        pbt.add( extra );
      }
    }

	    f.exit(); 
  }

  public final String toString()
  {
	  Object paramArray[]=null;
		    Function f = unit.entry(entryOf.Public,"toString()"); 

    StringBuffer sb = new StringBuffer();
    sb.append("\n");
    sb.append("        --> Id          = " + id          + "\n" );
	  sb.append("        --> uuid        = " + uuid        + "\n" );
    sb.append("        --> CTtimeStamp = " + CTtimeStamp + "\n" );
    sb.append("        --> timeStamp   = " + timeStamp   + "\n" );
    sb.append("        --> type        = " + type        + "\n" );
    sb.append("        --> supplier Id = " + supplierId  + "\n" );
    sb.append("        --> source Id   = " + sourceId    + "\n" );
    sb.append("        --> text        = " + text        + "\n" );
    sb.append("        --> state name  = " + stateName   + "\n" );
    sb.append("        --> severity    = " + severity    + "\n" );
    sb.append("        --> extra type  = " + extraType   + "\n" );
    sb.append("        --> extra data  = " + extra       + "\n" );
    sb.append("        --> extra map   = " + extraMap    + "\n" );
    sb.append("        --> event data  = " + "Array( \n" );
    // Prints each row through its own toString, so data and every element in it must be non-null.
    for (int ix = 0; ix < data.size() ; ix++ )
    {
      sb.append("                     " + ix + ": " + data.at(ix).toString() + "\n");
    }
	    return (String)f.exitFunction(sb.toString()); 



  }

  /**
   * Matches events against a reference event set by setCompareEvent, which must be called before
   * execute. id and sourceId are always compared, so the reference's must be non-null; text is
   * compared only when the reference has non-empty text; CTtimeStamp and uuid only when their
   * flags are set.
   */
  public static class EqualsComparator implements UnaryPredicate
  {
    private MappedEvent compareEvent;
    private boolean     compareTimeStamp;
    private boolean     compareUUID;

    public EqualsComparator() {};
    /**
     * Leaves UUID comparison off.
     */
    public void setCompareEvent( MappedEvent me, boolean cts )
    {
      setCompareEvent( me, cts, false );
    }
    public void setCompareEvent( MappedEvent me, boolean cts, boolean cuuid)
    {
      compareEvent = me;
      compareTimeStamp = cts;
      compareUUID = cuuid;

    }

    public boolean execute ( Object obj )
    {
      MappedEvent me;

      boolean result = false;

      // Anything that is not a MappedEvent never matches.
      if ( obj instanceof MappedEvent )
      {
        me = (MappedEvent)obj;

        result = 
          compareEvent.id.equals( me.id ) &&
          compareEvent.sourceId.equals( me.sourceId );

        if ( result )
        {
          // A reference with null or "" text matches a candidate whatever its text.
          if ( compareEvent.text != null && compareEvent.text.length() > 0 )
          {
            result = compareEvent.text.equals( me.text );
          }
                  
          if ( result && compareTimeStamp )
          {
            result = 
              compareEvent.CTtimeStamp.equals( me.CTtimeStamp );
          }

	  if (result && compareUUID)
	  {
              // A null reference uuid matches only a candidate whose uuid is also null.
              if ( compareEvent.uuid != null )
              {
                result = compareEvent.uuid.equals( me.uuid );
              }
              else
              {
                if ( me.uuid != null ) result = false;
              }
          }
        }
      }

      return result;
    }



  }
  /**
   * Equality looks only at first, so a probe TypePair(type, null) finds the cached entry for that
   * type whatever its second holds.
   */
  private class TypePair extends Pair
  {

    public TypePair( Object f, Object s )
    {
      super( f, s );
    }

    public boolean equals(Object o)
    {
      if ( this == o )
        return true;

      if ( getClass() != o.getClass() )
        return false;

      TypePair tp = (TypePair)o;

      if ( tp.first.equals( first ) )
      {
        return true;
      }

      return false;
    }

  }


  /**
   * Returns the cached description for the type, or queries Attribute.getAttributesInGroup and
   * caches the result. On FailedOperationException it returns null and caches nothing, so the next
   * call for that type queries again.
   */
  private final Array getTypeDescription( String type )
  {
    int rc;
    Array an = null;

    // Vector.indexOf calls the probe's equals against each entry, matching by type name alone.
    rc = MappedEvent.typeMap.indexOf( new TypePair(type,null) );
    if ( rc == -1 )
    {
      try {
        an = Attribute.getAttributesInGroup(null, null, type, null );
        MappedEvent.typeMap.addElement( new TypePair(type,an) );
      }
      catch (FailedOperationException foe)
      {
      }

    }
    else
    {
      an = (Array)((MappedEvent.TypePair)MappedEvent.typeMap.elementAt( rc )).second;
    }

    return an;
  }

  /**
   * Answers true when o1 is later than o2, so as a sort's ordering predicate it puts newer events
   * first; both timeStamp values must be non-null, and a pair that is not two MappedEvents
   * compares false.
   */
  public static class TimestampSorter implements BinaryPredicate 
  {
    public boolean execute(Object o1, Object o2 )
    {
      boolean result = false;

      MappedEvent mir1 = null;
      MappedEvent mir2 = null;

      if ( (o1 instanceof MappedEvent) && (o2 instanceof MappedEvent) )
      {
        mir1 = (MappedEvent)o1;
        mir2 = (MappedEvent)o2;

        result = mir1.timeStamp.after(mir2.timeStamp);


      }
      return result;
    }

  }
}
