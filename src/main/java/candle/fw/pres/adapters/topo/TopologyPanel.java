package candle.fw.pres.adapters.topo;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.reuse.RuStatusLine;

import com.ibm.ps.reuse.gen.IRuHouseKeeping;
import com.ibm.ps.tv.api.ITvApp;
import com.ibm.ps.tv.api.ITvViewer;
import com.ibm.ps.tv.api.TvViewerContentList;
import com.ibm.ps.tv.api.TvViewerProperties;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class TopologyPanel extends JPanel
	implements IRuHouseKeeping, RuStatusLine.ContextMenuListener
{
	private static final String COPYRIGHT = FW_Globals.IBMCopyright;

	public TopologyPanel(TopologyAdapter adapter)
	{
		super(new BorderLayout());

		TopologyBasedProduct tbp = adapter.getProduct();
		ITvApp app = tbp.getAppSingleton(adapter);

		// Create the viewer
		viewer_ = app.createViewer(app.getLocale(),
			adapter,
			tbp.getInitialViewerProperties(adapter));

		// Insert the adapter's state properties as a layer of the viewer properties
		TvViewerProperties tvp = adapter.getStateViewerProperties();
		// Inserted at index 1 so these state properties sit as a layer inside the viewer's layered
		// properties.
		viewer_.getViewerProperties().insertLayer(tvp, 1);

		// The GUI component must be realized before it can be added to the panel.
		viewer_.realizeGuiComponent();
		add(viewer_.getGuiComponent(), BorderLayout.CENTER);

		// create the status line, none for the properties preview
		status_ = adapter.isPropertiesPreview() ? null : tbp.makeStatusLine();
		if (status_ != null)
		{
			add(status_, BorderLayout.PAGE_END);
			status_.setContextMenuListener(this);
		}
	} // ctor

	public void slotRequestedContextMenu(MouseEvent me)
	{
		// Request the context menu with an empty selection
		TvViewerContentList vcl = new TvViewerContentList();
		// An empty content list asks for the menu with no selected objects.
		getViewer().getViewerCallbacks().contextMenuRequested(vcl, me);
	} // slotRequestedContextMenu

	public final ITvViewer getViewer()
	{
		return viewer_;
	} // getViewer

	public final RuStatusLine getStatusLine()
	{
		return status_;
	} // getStatusLine

	public final void showStatusLine(boolean show)
	{
		if (usingStatusLine())
			status_.setVisible(show);
	} // showStatusLine

	public final boolean usingStatusLine()
	{
		return status_ != null;
	} // usingStatusLine

	/**
	 * Afterwards getViewer and getStatusLine return null and the panel is empty.
	 */
	public final void objectHouseKeeping()
	{
		removeAll(); // remove our components
		viewer_ = null;
		status_ = null;
	} // objectHouseKeeping
	
	private ITvViewer viewer_;
	private RuStatusLine status_;
} // TopologyPanel
