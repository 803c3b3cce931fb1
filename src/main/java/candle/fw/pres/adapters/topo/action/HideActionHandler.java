/*
 * Offers hiding when at least one topology item and nothing else is selected, and builds a hide
 * command whose basic flag comes from the extension arguments. The argument parser is public and
 * static so the unhide handler reads the same words.
 */
package candle.fw.pres.adapters.topo.action;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.TopologyAdapter;

import com.ibm.ps.tv.api.cmd.ATvCmd;
import com.ibm.ps.tv.api.cmd.TvGraphicHideSelected;

import java.util.BitSet;
import java.util.Hashtable;

/**
 * Handler for the Hide action.
 */
public class HideActionHandler extends AActionHandler {
	private static final String C = FW_Globals.IBMCopyright;
	
    public final static int ARG_NONE = 0;
    public final static int ARG_BASIC = 1;
    public final static int ARG_ENHANCED = 2;

    public boolean okInThisContext(TopologyAdapter.PopupContext popupContext, Object[] arguments) {
        return ActionOK.ifAtLeastOne(popupContext);
    }
    public ATvCmd getCmd(TopologyAdapter topoAdapter, Hashtable popupContext, Object[] arguments) {
        BitSet ba = analyzeArguments(arguments);
        // No arguments means basic; otherwise basic is set only if "basic" was given, so
        // ["Enhanced"] gives false.
        boolean basic = ba.get(ARG_NONE) ? true : ba.get(ARG_BASIC);
        return new TvGraphicHideSelected(true, basic);
    }
    public final static BitSet analyzeArguments(Object[] arguments) {
        BitSet ans = new BitSet();
        // An empty array sets only ARG_NONE, and a non-empty one never sets it.
        if (arguments.length == 0)
            ans.set(ARG_NONE);
        else {
            for (int i=0; i<arguments.length; i++) {
                // Matching ignores case, unknown words are skipped, and each argument must be a
                // String.
                String s = ((String)arguments[i]).toLowerCase();
                if (s.equals("basic"))
                    ans.set(ARG_BASIC);
                else if (s.equals("enhanced"))
                    ans.set(ARG_ENHANCED);
            }
        }
        return ans;
    }
}
