package com.ibm.tivoli.tep.topology;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.ibm.ps.reuse.data.RuPoint;
import com.ibm.ps.tv.api.TvViewerContentList;
import com.ibm.ps.tv.api.cmd.TvCmdData;
import com.ibm.ps.tv.api.cmd.TvCmdSequence;
import com.ibm.ps.tv.api.cmd.TvGraphicCenterOnPoint;
import com.ibm.ps.tv.api.cmd.TvGraphicZoomToDensity;

import java.awt.event.MouseEvent;

/**
 * Class to handle default functionality when the user double-clicks in a topology view.
 */
public class DefaultAction
{
    public static final String   copyright = FW_Globals.IBMCopyright;
    private static final Unit    unit      = new Unit(DefaultAction.class, "1.3");

    private final TopologyAdapter adapter_;

    /**
     * Constructor.
     * @param theAdapter The adapter for the view to which this default action is associated with.
     */
    public DefaultAction(TopologyAdapter theAdapter)
    {
        Function func = unit.entry(entryOf.Public, "DefaultAction(TopologyAdapter");
        adapter_=theAdapter;
        func.exit();
    }

    /**
     * Perform the default action of the view if the view is not empty.
     * @param contentList The topology view contents.
     * @param withEvent the MouseEvent which identifies point of origin
     */
    public void executeDefaultAction(TvViewerContentList contentList, MouseEvent withEvent)
    {
        // A null adapter or content list means a double-click does nothing.
        if (adapter_ != null && contentList != null)
        {
            if (adapter_.inGraphicMode())
            {
                // graphic view default action
                centerOnPoint(withEvent, contentList);
            }
        }
    }

    /**
     * General purpose method to center on double-click point.
     */
    private void centerOnPoint(MouseEvent mouseEvent, TvViewerContentList currentList)
    {
        Function func = unit.entry(entryOf.Private, "centerOnPoint(MouseEvent,TvViewerContentList)");
        // Don't center if a selection already exists
        if (currentList.totalSelectedCount(false)==0)
        {
            TvCmdData cmdData = adapter_.getViewer().createCmdData();
            // The mouse point passes through the command data so the center command can use it as
            // the focus point.
            cmdData.setPoint("cd.focus.point", new RuPoint(mouseEvent.getPoint()));
            // first cmd is used to force focal point, based on cmd data passed
            // second cmd is used to zoom to a suitable density (int)
            TvCmdSequence tvCmdSeq = new TvCmdSequence("graphic");
            tvCmdSeq.add((new TvGraphicCenterOnPoint()));
            // Centering happens before zooming, so the zoom keeps the clicked point in the middle;
            // 10 is the target density.
            tvCmdSeq.add(new TvGraphicZoomToDensity(10));
            adapter_.getViewer().executeCmd(tvCmdSeq, cmdData);
        }
        func.exit();
    }
}
