package candle.kjr.panel;

import candle.kjr.JR_Globals;
import candle.kjr.swing.DurationSpinner;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.text.JTextComponent;

/**
 * The panel built from a panel definition. Its components are looked up by name; those given a
 * field number in the definition are bound to the data pool key of that number: setData fills them
 * from the pool's initial values and getData writes them back as current values. With a handler
 * both go to the handler, whose base class does the same binding.
 */
public class CPanel extends JPanel
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	static Unit unit = new Unit("CPanel", "candle.kjr.panel", "1.0");

	private Hashtable components = new Hashtable();
	private Hashtable fields = new Hashtable();
	private CPanelHandler handler;
	private PanelDataPool pool;
	private String longName;
	private String iconName;

	public void setClassHandler(CPanelHandler handler)
	{
		this.handler = handler;
	}

	public CPanelHandler getClassHandler()
	{
		return handler;
	}

	public void setLongName(String name)
	{
		longName = name;
	}

	public void setIconName(String name)
	{
		iconName = name;
	}

	public void addComponent(String name, JComponent c)
	{
		// A null name or component is dropped silently. A repeated name replaces the earlier
		// component.
		if (name != null && c != null)
			components.put(name, c);
	}

	/** Returns the component of that name, or null. */
	public JComponent getComponent(String name)
	{
		return name == null ? null : (JComponent)components.get(name);
	}

	/** Binds the named component to the data pool key fieldNumber. */
	public void addFieldNumberReference(String fieldNumber, String name)
	{
		// Each field number holds one name, so binding the number again replaces the earlier name.
		// Hashtable rejects null keys and null values, so both must be non-null.
		fields.put(fieldNumber, name);
	}

	public void setData(Object data)
	{
		// With a handler, the data goes only to the handler. Without one, data other than a
		// PanelDataPool is ignored.
		if (handler != null)
			handler.setData(data);
		else if (data instanceof PanelDataPool)
			load((PanelDataPool)data);
	}

	public void getData()
	{
		if (handler != null)
			handler.getData();
		else
			store();
	}

	public void afterDataLoaded()
	{
		if (handler != null)
			handler.afterDataLoaded();
	}

	/** Drops the handler, the pool and the name tables; the handler is not cleaned up here. */
	public void cleanup()
	{
		// With pool null, store writes nothing until load runs again.
		handler = null;
		pool = null;
		components.clear();
		fields.clear();
	}

	// Fills each bound component whose key has an initial value in the pool.
	void load(PanelDataPool pool)
	{
		Function f = unit.entry(entryOf.Private, "load(PanelDataPool)");
		this.pool = pool;
		// Fields are visited in Hashtable order, not in definition order.
		for (Enumeration e = fields.keys(); e.hasMoreElements();)
		{
			String key = (String)e.nextElement();
			Object v = pool.getInitialValue(key);
			JComponent c = getComponent((String)fields.get(key));
			if (f.isTracing(classOf.Detail))
				f.print(key + " = " + v);
			// A key with no initial value, or a name with no registered component, leaves the
			// component as it was.
			if (v == null || c == null)
				continue;
			// The checks run in this order. A ComboBoxModel or ListModel value replaces the whole
			// model; any other value is selected instead. Only Boolean.TRUE selects a toggle
			// button, so the string "true" clears it. A spinner takes intValue, so 90.7 becomes
			// 90.
			if (c instanceof JTextComponent)
				((JTextComponent)c).setText(v.toString());
			else if (c instanceof JToggleButton)
				((JToggleButton)c).setSelected(Boolean.TRUE.equals(v));
			else if (c instanceof JComboBox && v instanceof ComboBoxModel)
				((JComboBox)c).setModel((ComboBoxModel)v);
			else if (c instanceof JComboBox)
				((JComboBox)c).setSelectedItem(v);
			else if (c instanceof JList && v instanceof ListModel)
				((JList)c).setModel((ListModel)v);
			else if (c instanceof JList)
				((JList)c).setSelectedValue(v, true);
			else if (c instanceof DurationSpinner && v instanceof Number)
				((DurationSpinner)c).setDuration(((Number)v).intValue());
		}
		f.exit();
	}

	// Writes each bound component's value to the pool given last to load.
	void store()
	{
		// Before the first load there is no pool, so nothing is written.
		if (pool == null)
			return;
		for (Enumeration e = fields.keys(); e.hasMoreElements();)
		{
			String key = (String)e.nextElement();
			JComponent c = getComponent((String)fields.get(key));
			// Unregistered names and components of other types write nothing. A toggle button
			// always writes a Boolean. A combo box or list writes its selection, which is null
			// when nothing is selected.
			if (c instanceof JTextComponent)
				pool.setCurrentValue(key, ((JTextComponent)c).getText());
			else if (c instanceof JToggleButton)
				pool.setCurrentValue(key, Boolean.valueOf(((JToggleButton)c).isSelected()));
			else if (c instanceof JComboBox)
				pool.setCurrentValue(key, ((JComboBox)c).getSelectedItem());
			else if (c instanceof JList)
				pool.setCurrentValue(key, ((JList)c).getSelectedValue());
			else if (c instanceof DurationSpinner)
				pool.setCurrentValue(key, Integer.valueOf(((DurationSpinner)c).getDuration()));
		}
	}
}
