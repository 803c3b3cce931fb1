package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.pres.AdapterDnDHelper;

/** Drag and drop of the views in a splitter, done as for any adapter. */
class SplitterAdapterDnDHelper extends AdapterDnDHelper
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Passes every drag and drop setting unchanged to the base helper; only a SplitterAdapter can
	 * be handed in here.
	 */
	SplitterAdapterDnDHelper(SplitterAdapter adapter, boolean draggable, int dragActions, boolean droppable,
		int dropActions)
	{
		super(adapter, draggable, dragActions, droppable, dropActions);
	}
}
