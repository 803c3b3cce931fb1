package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.MappedEvent;
import candle.fw.model.PBased;
import candle.fw.pres.Navigator;
import candle.fw.pres.ThresholdMap;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.OrderedMap;

import java.awt.Component;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JToolTip;

/**
 * The event flyover of a navigator item: the situation events its event list ("-1029", an
 * OrderedMap from severity to its events) holds, one line each under its severity's name. One renderer
 * serves the trees and graph views of a navigator; each sets itself as the manager before asking.
 */
public class EventFlyoverRenderer
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/** What shows the flyovers (a tree renderer or a graph interactor). */
	public interface Manager
	{
	}

	private Navigator navigator;
	private Component component;
	private Manager manager;

	public void setNavigator(Navigator navigator)
	{
		this.navigator = navigator;
	}

	public void setComponent(Component component)
	{
		this.component = component;
	}

	public void setEventFlyoverManager(Manager manager)
	{
		this.manager = manager;
	}

	/** The flyover text of node, or null when it has no events. */
	public String getToolTipText(Object node)
	{
		Object events = node instanceof PBased ? ((PBased)node).getProperty("-1029") : null;
		// Anything other than a non-empty OrderedMap gives no flyover text, so no tool tip shows.
		if (!(events instanceof OrderedMap) || ((OrderedMap)events).size() == 0)
			return null;
		StringBuffer text = new StringBuffer("<html><b>").append(NamedAttributeHelper.getNAME((PBased)node)).append("</b>");
		OrderedMap map = (OrderedMap)events;
		// Severities appear in the map's own key order.
		for (Enumeration keys = map.keys(); keys.hasMoreElements();)
		{
			Object severity = keys.nextElement();
			// Keys that are not Integer, or that have no threshold, are shown by their string
			// form.
			Threshold t = severity instanceof Integer ? ThresholdMap.getThreshold((Integer)severity) : null;
			Object same = map.get(severity);
			// A severity maps either to a Vector of events or to a single event. A single event is
			// wrapped in a Vector so both cases go through this one loop.
			for (Enumeration e = same instanceof Vector ? ((Vector)same).elements() : new Vector(Collections.singleton(same)).elements(); e.hasMoreElements();)
			{
				Object event = e.nextElement();
				// An event prints as its name if it is PBased, as "id (sourceId)" if it is a
				// MappedEvent, and as its string form otherwise.
				text.append("<br>").append(t != null ? t.name() : String.valueOf(severity)).append(": ")
					.append(event instanceof PBased ? NamedAttributeHelper.getNAME((PBased)event)
						: event instanceof MappedEvent ? ((MappedEvent)event).id + " (" + ((MappedEvent)event).sourceId + ")"
						: String.valueOf(event));
			}
		}
		return text.append("</html>").toString();
	}

	/** The tool tip the flyover text is shown in, on the component last set. */
	public JToolTip makeToolTip()
	{
		JToolTip tip = new JToolTip();
		// Otherwise the tip is left without an owner component.
		if (component instanceof JComponent)
			tip.setComponent((JComponent)component);
		return tip;
	}
}
