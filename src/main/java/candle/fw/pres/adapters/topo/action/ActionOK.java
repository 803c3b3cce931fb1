/*
 * Predicates over the selection counts of a pop-up context, used to decide whether an action is
 * offered.
 */
package candle.fw.pres.adapters.topo.action;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.TopologyAdapter;

public class ActionOK {
	private static final String C = FW_Globals.IBMCopyright;

	public final static boolean ifAtLeastOne(final TopologyAdapter.PopupContext pC) {
        // True for one or more topology selections with no non-topology ones.
        return ((pC.sTopo!=0) && (pC.sNonTopo==0));
    }
    public final static boolean ifTwoOrMore(final TopologyAdapter.PopupContext pC) {
        return ((pC.sTopo>=2) && (pC.sNonTopo==0));
    }
    public final static boolean ifJustOne(final TopologyAdapter.PopupContext pC) {
        return ((pC.sTopo==1) && (pC.sNonTopo==0));
    }
    public final static boolean ifJustOneNode(final TopologyAdapter.PopupContext pC) {
        return ((pC.sTotal==1) && (pC.iNode==1));
    }
    public final static boolean ifJustNodes(final TopologyAdapter.PopupContext pC) {
        // True when every selected item is a node, and at least one is selected.
        return ((pC.sTotal!=0) && (pC.sTotal==pC.iNode));
    }
    public final static boolean ifJustEdges(final TopologyAdapter.PopupContext pC) {
        // True when every selected item is a connection or link; sTotal 3 with iConn 1 and iLink 2
        // passes.
        return ((pC.sTotal!=0) && (pC.sTotal==(pC.iConn+pC.iLink)));
    }
}
