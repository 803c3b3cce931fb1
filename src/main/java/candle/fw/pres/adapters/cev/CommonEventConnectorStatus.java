/*
 * Holds one connector's id, name, type and integer status as a plain serializable value, the type
 * passed to CommonEventConnectorListener.updateCevConnectorStatus. Both constructors log entry and
 * exit through a trace Unit built once in a static block. The four-argument constructor fills the
 * fields through the public setters, so a subclass overriding a setter would run during
 * construction. clone goes through that same constructor instead of Object.clone.
 */
package candle.fw.pres.adapters.cev;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.io.Serializable;

//-----------------------------------------------------------------------------------------

public class CommonEventConnectorStatus implements Serializable, Cloneable
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Shared by all instances; the static block below assigns it when the class loads, so it is
	 * set before any constructor calls unit.entry.
	 */
	static Unit unit = null;

	static
	{
		unit = new Unit("CommonEventConnectorStatus", "candle.fw.pres.adapters.cev", "1.1");
	}

	//-------------------------------------------------------------------------------------

	private String id = null;
	private String type = null;
	private String name = null;
	/**
	 * Starts at 0, the same value as CommonEventConstants.CONNSTATUS_NONE, until setStatus runs.
	 */
	private int status = 0;

	//-------------------------------------------------------------------------------------

	public CommonEventConnectorStatus()
	{
		String ttsActiveList = null;
		ttsActiveList = null;
		// The entry must be paired with function.exit(); nothing between them can throw here.
		Function function = unit.entry(entryOf.Public, "CommonEventConnectorStatus()");
		function.exit();
	}

	//-------------------------------------------------------------------------------------

	public CommonEventConnectorStatus(String id, String name, String type, int status)
	{
		String ttsActiveList = null;
		ttsActiveList = null;
		Function function = unit.entry(entryOf.Public, "CommonEventConnectorStatus(String,String,String,String)");
		// Fields are set through the setters rather than directly, so overridden setters take
		// effect.
		setId(id);
		setName(name);
		setType(type);
		setStatus(status);
		function.exit();
	}

	//-------------------------------------------------------------------------------------

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	//-------------------------------------------------------------------------------------

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	//-------------------------------------------------------------------------------------

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	//-------------------------------------------------------------------------------------

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	//-------------------------------------------------------------------------------------

	public Object clone()
	{
		// Reads each field through its getter into the four-argument constructor, so the copy logs
		// its own trace entry and exit and is always a plain CommonEventConnectorStatus whatever
		// the runtime class of the original.
		return new CommonEventConnectorStatus(getId(), getName(), getType(), getStatus());
	}

	//-------------------------------------------------------------------------------------

	public String toString()
	{
		// For id "c1", name "n", type "t" and status 10 this yields "CommonEventConnectorStatus [
		// id = c1[ name = n[ type = t[ status = 10 ] "; a null field prints as null.
		StringBuffer sb = new StringBuffer();

		sb.append("CommonEventConnectorStatus ");
		sb.append("[ id = ").append(getId());
		sb.append("[ name = ").append(getName());
		sb.append("[ type = ").append(getType());
		sb.append("[ status = ").append(getStatus());
		sb.append(" ] ");
		return sb.toString();
	}

	//-------------------------------------------------------------------------------------
}
