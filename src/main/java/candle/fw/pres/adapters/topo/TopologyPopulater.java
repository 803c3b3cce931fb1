/*
 * Runnable that fills a topology adapter's viewer with content and then signals completion to the
 * adapter on the Swing event thread. run skips all work once the adapter has been cleaned up. For
 * a properties preview it fills the viewer itself and calls populationComplete; otherwise it hands
 * itself to the product's populateViewContent and does not call populationComplete itself on that
 * path. If population throws and the view is still open and not a preview, the error text is shown
 * in the center of the viewer and completion is signalled.
 */
package candle.fw.pres.adapters.topo;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.ibm.ps.reuse.data.RuMetaData;
import com.ibm.ps.reuse.data.RuPoint;
import com.ibm.ps.reuse.ras.RuRasUtil;
import com.ibm.ps.tv.api.ITvViewer;
import com.ibm.ps.tv.api.TvListOfMetaData;
import com.ibm.ps.tv.api.TvViewerContentList;
import com.ibm.ps.tv.api.TvViewerProperties;
import com.ibm.ps.tv.api.TvViewerText;

import javax.swing.SwingUtilities;

public class TopologyPopulater implements Runnable
{
	private static final String COPYRIGHT = FW_Globals.IBMCopyright;

	public TopologyPopulater(TopologyAdapter a, TopologyViewContext vc)
	{
		adapter_ = a;
		context_ = vc;
	} // ctor

	public final void run()
	{
		Function f = unit.entry(entryOf.Public, "run");

		// Start time for the elapsed milliseconds reported when the function exits.
		long t1 = System.currentTimeMillis();

		try
		{
			// do not bother to populate view if view has been closed
			if (!getAdapter().cleanupPerformed())
			{
				if (getAdapter().isPropertiesPreview())
				{
					// Wait briefly in case the preview gets closed meanwhile
					if (previewStillAlive())
					{
						populatePreviewContent();
						populationComplete();
					} // if
				}
				else
				{
					getAdapter().getProduct().populateViewContent(this);
				} // else
			}
		}
		catch (Throwable t)
		{
			// do not bother to populate view if view has been closed
			if (!getAdapter().cleanupPerformed() && !getAdapter().isPropertiesPreview())
			{
				if (f.isTracing(classOf.Error)&&f.isTracing(classOf.Detail))
					f.print(t, true);

				// Alert the user
				try
				{
					TvListOfMetaData mdl = getAdapter().getViewer().getApp().getMetaDataList();
					TvViewerContentList vcl = new TvViewerContentList();

					// Put the error text in the center of the viewer
					RuMetaData md = mdl.getViewerText();
					RuMetaData.STRING fd =
						(RuMetaData.STRING)md.getFieldDefinition("name");
					// Error text is cut to the maximum length of the viewer text's name field,
					// ending in an ellipsis: with a max of 40, a 55-character message keeps 37
					// characters plus "...", exactly 40.
					int max = fd.getMaxLength();
					StringBuffer sb = new StringBuffer(t.toString());
					if (sb.length() > max)
					{
						sb.setLength(max - 3);
						sb.append("...");
					}

					TvViewerText vt = new TvViewerText(md, "t1", sb.toString());
					vt.setPoint("pos", new RuPoint("center"));
					vcl.add(vt);

					getAdapter().getViewer().getModel().setModelData(vcl);
				}
				catch (Exception e)
				{
					// nothing to do anymore
				}

				// Completion is signalled even if building the error text failed, so the adapter
				// still leaves the busy state.
				populationComplete();
			}
		}

		long t2 = System.currentTimeMillis();

		f.exitFunction(t2 - t1);
	} // run

	public void populationComplete()
	{
		// Deferred to the Swing event thread, so clearing busy and notifying the adapter happen
		// there whatever thread run is on.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				getAdapter().setBusy(false);
				getAdapter().viewContentPopulated(TopologyPopulater.this);
			} // run
		});
	} // populationComplete

	public final TopologyAdapter getAdapter()
	{
		return adapter_;
	} // getAdapter

	public final TopologyViewContext getContext()
	{
		return context_;
	} // getContext

	private final boolean previewStillAlive()
	{
		// Give a pending cleanup some time to run before checking the state
		try { Thread.sleep(250); } catch (InterruptedException ie) { }

		// The check follows a 250 ms pause; an interrupt only cuts the pause short.
		return !getAdapter().cleanupPerformed();
	} // previewStillAlive

	private final void populatePreviewContent()
	{
		ITvViewer viewer = getAdapter().getViewer();
   		TvListOfMetaData mdl = viewer.getApp().getMetaDataList();
		TvViewerContentList vcl =
			getAdapter().getProduct().getPropertiesPreviewContent(getAdapter());

		TvViewerProperties vp;

		// Uses the viewer properties carried by the preview content if it has any, otherwise a new
		// set built from the metadata's viewer properties; either one replaces the viewer's top
		// property layer before the content is set.
		if (vcl.hasViewerProperties())
		{
			vp = vcl.getViewerProperties();
		}
		else
		{
			vp = new TvViewerProperties(mdl.getViewerProperties());
		} // if

		viewer.getViewerProperties().replaceTopLayer(vp);

		viewer.getModel().setModelData(vcl);
	} // populatePreviewContent

	private TopologyAdapter adapter_;
	private TopologyViewContext context_;

	private static final Unit unit = new Unit(
		RuRasUtil.classOf(TopologyPopulater.class),
		RuRasUtil.packageOf(TopologyPopulater.class), "1.6");
} // TopologyPopulater
