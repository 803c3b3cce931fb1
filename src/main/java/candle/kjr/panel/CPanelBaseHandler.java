package candle.kjr.panel;

import candle.kjr.JR_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.util.Hashtable;

/**
 * Base of the panel handlers: keeps the context and the built panel, and binds the panel's
 * numbered fields to a PanelDataPool. Subclasses override the hooks and call these.
 */
public class CPanelBaseHandler implements CPanelHandler
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	static Unit unit = new Unit("CPanelBaseHandler", "candle.kjr.panel", "1.0");

	/** The table given to CPanelDialog.create, or null. */
	protected Hashtable context;

	/** The panel being handled, set by savePanelReference. */
	protected CPanel tPanel;

	public void setContext(Hashtable context)
	{
		this.context = context;
	}

	public void beforePanelBuilt(CPanelDialog dialog)
	{
	}

	public void savePanelReference(CPanel panel)
	{
		tPanel = panel;
	}

	public void afterPanelBuilt()
	{
	}

	public CPanel tPanel()
	{
		return tPanel;
	}

	/** A PanelDataPool fills the panel's bound fields from its initial values. */
	public void setData(Object data)
	{
		Function f = unit.entry(entryOf.Public, "setData(Object)");
		// Before savePanelReference runs, tPanel is null and the data is dropped.
		if (tPanel != null && data instanceof PanelDataPool)
			tPanel.load((PanelDataPool)data);
		f.exit();
	}

	/** Writes the bound fields to the pool last given to setData as current values. */
	public void getData()
	{
		// store writes nothing unless setData was first given a PanelDataPool.
		if (tPanel != null)
			tPanel.store();
	}

	public void afterDataLoaded()
	{
	}

	public void cleanup()
	{
		// Only the references are dropped. The panel itself is not cleaned up here.
		context = null;
		tPanel = null;
	}
}
