/*
 * Holds the display settings of one chart series: the data view index it plots, its name and
 * label, its symbol colour, shape and size, its line colour, pattern and width, and its fill
 * pattern. The string setters trim their input and the index setter ignores negatives. Every
 * constructor passes through the five-argument one, so those rules also apply at creation. State
 * persists in two ways. Under Java serialization, readObject reads each field by name with a
 * default, so streams lacking a field still load. A property set is written by
 * exportPersistedStateAsPBased and read back by restoreStateFromPBased under the same keys.
 */
package candle.fw.pres.adapters;

import candle.fw.model.MutablePBased;
import candle.fw.model.PropertySet;
import candle.fw.util.StateAsPBasedHandler;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class ChartSeries implements Serializable, StateAsPBasedHandler
{
	static Unit unit = new Unit("ChartSeries","candle.fw.pres.adapters","1.9");
	
	public ChartSeries()
	{
		// Passing 0 and nulls leaves every field at its initializer value.
		this(0, null, null, null, null);
	}

	public ChartSeries(int dvIndex, String name, String label)
	{
		this(dvIndex, name, label, null, null);
	}
	
	public ChartSeries(String name, String label, String color)
	{
		this(0, name, label, color, null);
	}
	
	public ChartSeries(String name, String label, String color, String lineColor)
	{
		this(0, name, label, color,lineColor);
	}
	
	/**
	 * Field initializers run before this body, so the integer style fields keep their defaults,
	 * such as symbol size 4 and line width 1.
	 */
	public ChartSeries(int dvIndex, String name, String label, String color, String lineColor)
	{
		Function f = unit.entry(entryOf.Public,"ChartSeries(int,String,String,String,String)");
		
		setDataViewIndex(dvIndex);
		setName(name);
		setLabel(label);
		setColor(color);
		setLineColor(lineColor);
		f.exit();
	}
	public boolean equals(Object object)
	{
		Function f = unit.entry(entryOf.Public,"equals(Object)");
		
		boolean equal = (this == object);
		if (!equal)
		{
			if (object instanceof ChartSeries)
			{
				ChartSeries series = (ChartSeries) object;
				// The index and the integer style fields must match exactly, while a string field
				// that is null in this object is not compared. For example, a series with a null
				// name equals one named "cpu" if everything else matches.
				equal = true;
				
				if (dataViewIndex != series.dataViewIndex)
					equal = false;
				if (equal && name != null && !name.equals(series.getName()))
					equal = false;
				if (equal && label != null && !label.equals(series.getLabel()))
					equal = false;
				if (equal && color != null && !color.equals(series.getColor()))
					equal = false;
				if (equal && symbolShape != series.getSymbolShape())
					equal = false;
				if (equal && symbolSize != series.getSymbolSize())
					equal = false;
				if (equal && lineColor != null && !lineColor.equals(series.getLineColor()))
					equal = false;
				if (equal && linePattern != series.getLinePattern())
					equal = false;
				if (equal && lineWidth != series.getLineWidth())
					equal = false;
				if (equal && fillPattern != series.getFillPattern())
					equal = false;
			}
		}
					
		return f.<Boolean>exitFunction(equal);
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getLabel()
	{
		return label;
	}
	
	public String getColor()
	{
		return color;
	}
	
	/**
	 * Trimming stores "  cpu " as "cpu", and equals then compares the trimmed value.
	 */
	public void setName(String name)
	{
		if (name != null)
			this.name = name.trim();
		else
			this.name = null;
	}
	
	public void setLabel(String label)
	{
		if (label != null)
			this.label = label.trim();
		else
			this.label = null;
	}
	
	public void setColor(String color)
	{
		if (color != null)
			this.color = color.trim();
		else
			this.color = null;
	}
	
	public void setDataViewIndex(int dvIndex)
	{
		// A negative index is ignored and the previous value kept, so new ChartSeries(-3, "a",
		// "b") keeps index 0.
		if (dvIndex >= 0)
			this.dataViewIndex = dvIndex;
	}
	
	public int getDataViewIndex()
	{
		return dataViewIndex;
	}
	
	public int getFillPattern()
	{
		return fillPattern;
	}

	public void setFillPattern(int fillPattern)
	{
		this.fillPattern = fillPattern;
	}

	public int getSymbolShape()
	{
		return symbolShape;
	}

	public void setSymbolShape(int symbolShape)
	{
		this.symbolShape = symbolShape;
	}

	public int getSymbolSize()
	{
		return symbolSize;
	}

	public void setSymbolSize(int symbolSize)
	{
		this.symbolSize = symbolSize;
	}

	public void setLineColor(String lineColor)
	{
		if (lineColor != null)
			this.lineColor = lineColor.trim();
		else
			this.lineColor = null;

	}

	public String getLineColor()
	{
		return lineColor;
	}

	public int getLinePattern()
	{
		return linePattern;
	}

	public void setLinePattern(int linePattern)
	{
		this.linePattern = linePattern;
	}

	public int getLineWidth()
	{
		return lineWidth;
	}

	public void setLineWidth(int lineWidth)
	{
		this.lineWidth = lineWidth;
	}

	public String toString()
	{
		// The text begins with the runtime class name, so a subclass is shown under its own name.
		StringBuffer buff = new StringBuffer(getClass().getName());

		buff.append("; name=").append(name);
		buff.append("; label=").append(label);
		buff.append("; dataViewIndex=").append(dataViewIndex);
		buff.append("; symbol color=").append(color);
		buff.append("; symbolShape=").append(symbolShape);
		buff.append("; symbolSize=").append(symbolSize);
		buff.append("; lineColor=").append(lineColor);
		buff.append("; linePattern=").append(linePattern);
		buff.append("; lineWidth=").append(lineWidth);
		buff.append("; fillPattern=").append(fillPattern);

		return buff.toString();
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		Function f = unit.entry(entryOf.Public,"readObject(ObjectInputStream)");		
		// Fields are read by name through GetField, so a stream without one gets the default given
		// here, for example symbolSize 4 and lineWidth 1. Values are assigned directly, bypassing
		// the setters' trimming and index check.
		ObjectInputStream.GetField gett = in.readFields();
		name = (String)gett.get("name", null);
		label = (String)gett.get("label", null);
		color = (String)gett.get("color", null);
		dataViewIndex = gett.get("dataViewIndex", 0);
		symbolShape = gett.get("symbolShape", 0);
		symbolSize = gett.get("symbolSize", 4);
		lineColor = (String)gett.get("lineColor", null);
		linePattern = gett.get("linePattern", 0);
		lineWidth = gett.get("lineWidth", 1);
		fillPattern = gett.get("fillPattern", 0);
		f.exit();
		return;
	}

	/**
	Exports the receiver's state as a property set; null strings are left out.
	*/
	public MutablePBased exportPersistedStateAsPBased()
	{
		PropertySet props = new PropertySet();
		
		if (name != null)
		props.putProperty("name", name); 
		if (label != null)
		props.putProperty("label", label); 
		// The colour is stored under the key "symbol color", which is the key
		// restoreStateFromPBased reads.
		if (color != null)
		props.putProperty("symbol color", color); 
		if (lineColor != null)
			props.putProperty("lineColor", lineColor);
		// The six int fields are written unconditionally, and restoreStateFromPBased depends on
		// finding them.
		props.putProperty("dataViewIndex", dataViewIndex);
		props.putProperty("symbolShape", symbolShape);
		props.putProperty("symbolSize", symbolSize);
		props.putProperty("linePattern", linePattern);
		props.putProperty("lineWidth", lineWidth);
		props.putProperty("fillPattern", fillPattern);
		
		return props;
	}

	/**
	Restores the receiver's state from the properties written by exportPersistedStateAsPBased.
	*/
	public void restoreStateFromPBased(MutablePBased mpb)
	{
		// Absent string properties come back as null and pass through the setters, which trim any
		// present value.
		setName((String) mpb.getProperty("name"));
		setLabel((String) mpb.getProperty("label"));
		setColor((String) mpb.getProperty("symbol color"));
		setLineColor((String) mpb.getProperty("lineColor"));
		// Each integer property must be present and be an Integer, since it is cast and unboxed
		// unchecked. The index still goes through setDataViewIndex, so a negative stored value
		// leaves the current index.
		setDataViewIndex(((Integer) mpb.getProperty("dataViewIndex")).intValue());
		setSymbolShape(((Integer) mpb.getProperty("symbolShape")).intValue());
		setSymbolSize(((Integer) mpb.getProperty("symbolSize")).intValue());
		setLinePattern(((Integer) mpb.getProperty("linePattern")).intValue());
		setLineWidth(((Integer) mpb.getProperty("lineWidth")).intValue());
		setFillPattern(((Integer) mpb.getProperty("fillPattern")).intValue());
	}
	
	protected int dataViewIndex = 0;
	protected String name;
	protected String label;
	protected int symbolShape = 0;
	protected String color;
	protected int symbolSize = 4;
	protected String lineColor = null; 
	protected int linePattern = 0;
	protected int lineWidth = 1;
	protected int fillPattern = 0x0B;

	/**
	 * The fixed value lets streams written with other field sets still match this class, with
	 * readObject supplying defaults for missing fields.
	 */
	static final long serialVersionUID = -7481097780361815775L;

}
