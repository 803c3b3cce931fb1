package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedModel;
import candle.fw.pres.PresentationAdapter;

import java.awt.Container;

/**
 * The chart view. Smallest form, for the situation actions on charts; the chart itself is
 * written with its own feature.
 */
public abstract class JCChartAdapter extends PresentationAdapter
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/** The model plotted over the chart's own, or null. */
	public abstract PBasedModel getOverlayModel();

	public boolean hasOverlay()
	{
		return getOverlayModel() != null;
	}

	/** The baseline a chart draws for a situation that monitors a managed system's value. */
	public static class MonitoredBaseline
	{
		private final String name;
		private final String displayName;
		private final String node;
		private final Container container;

		public MonitoredBaseline(String name, String displayName, String node, Container container)
		{
			this.name = name;
			this.displayName = displayName;
			this.node = node;
			this.container = container;
		}

		/** The situation's name. */
		public String getName()
		{
			return name;
		}

		public String getDisplayName()
		{
			return displayName;
		}

		/** The managed system the situation is monitored on. */
		public String getNode()
		{
			return node;
		}

		/** The chart's component, the parent of the dialogs opened on the baseline. */
		public Container getContainer()
		{
			return container;
		}
	}
}
