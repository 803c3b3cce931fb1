/*
 * Holds one slot's mapping settings in public mutable fields and identifies an entry only by its
 * slot name. equals compares names, and a non-entry object matches when its string form equals the
 * name, which toString also returns. dumpModel renders the fields as indented text, listing each
 * enumeration pair on its own line.
 */
package candle.fw.model;

import candle.fw.FW_Globals;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.util.Enumeration;

public class EIFSlotEntry
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
	
	public	String	slotName;          
	public	String	mappedAttribute;   
	public	boolean	processEnum;       
	public	Array	enumerationMap;    
	public	String	multiplier;       
	public	String	timeFormat;
	public	String	literalValue;
	public  boolean userDefined;
	public  long    slotType;

	public EIFSlotEntry(String name, String literalValue)
	{
		// Builds a literal-only entry with an empty mapped attribute, multiplier and time format,
		// enumeration processing off and an empty map.
		this(name, "", false, new Array(), "", "", literalValue);
	}
	
	public EIFSlotEntry(String name, 
						String mappedAttr, 
						boolean processEnum, 
						Array enumMap, 
						String multiplier,
						String timeFormat,
						String literalValue)
	{
	    // Delegates with userDefined false and slotType 0.
	    this(name, mappedAttr, processEnum, enumMap, multiplier, timeFormat, literalValue, false, 0);
	}
		
	public EIFSlotEntry(String name, 
						String mappedAttr, 
						boolean processEnum, 
						Array enumMap, 
						String multiplier,
						String timeFormat,
						String literalValue, boolean userDefined, long slotType)
	{
	    this.slotName = name;
	    this.mappedAttribute = mappedAttr;
	    this.processEnum = processEnum;
	    this.enumerationMap = enumMap;
	    this.multiplier = multiplier;
	    this.timeFormat = timeFormat;
	    this.literalValue = literalValue;
        this.userDefined = userDefined;
        this.slotType = slotType;
	}
	
	public boolean equals(Object obj)
	{
	    boolean retVal = false;
	    
	    if (obj == this)
	    {
	        retVal = true;
	    }
	    else if (obj instanceof EIFSlotEntry)
	    {
	        // Only slotName is compared, so two entries with different mappings but the same name
	        // are equal.
	        retVal = ((EIFSlotEntry)obj).slotName.equals(slotName);
	    }
	    else if (obj != null)
	    {
	        // Lets an entry match a plain key such as the String "sev" for an entry named "sev";
	        // the reverse call, "sev".equals(entry), is false.
	        retVal = obj.toString().equals(this.slotName);
	    }
	    
	    return retVal;
	}
	
	public	String toString()
	{
		return slotName;
	}
	
	/**
	 * Dumps the model of this slot entry to a string
	 */
	public String dumpModel()
	{
		StringBuffer sb = new StringBuffer("EIFSlotEntry:");
		
		sb.append("\n   Slot name...........: ").append(slotName);
		sb.append("\n   Mapped attribute....: ").append(mappedAttribute);
		sb.append("\n   Process enumerations: ").append(processEnum);
		sb.append("\n   Enumeration Map.....: ");
		
		for (Enumeration e = enumerationMap.elements(); e.hasMoreElements(); )
		{
			// Every enumerationMap element must be a Pair, printed as "first => second".
			Pair p = (Pair)e.nextElement();
			
			sb.append("\n      ").append(p.first).append(" => ").append(p.second);
		}

		sb.append("\n   Multiplier..........: ").append(multiplier);
		sb.append("\n   Time format.........: ").append(timeFormat);
		sb.append("\n   Literal value.......: ").append(literalValue);
		sb.append("\n   Slot Type...........: ").append(slotType);
		return sb.toString();
	}
}
