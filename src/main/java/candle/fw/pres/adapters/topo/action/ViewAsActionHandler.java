package candle.fw.pres.adapters.topo.action;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.TopologyAdapter;

import com.ibm.ps.tv.api.cmd.ATvCmd;
import com.ibm.ps.tv.api.cmd.TvAnyViewAs;

import java.util.Hashtable;

public class ViewAsActionHandler extends AActionHandler {
	private static final String C = FW_Globals.IBMCopyright;
    /** Checks for mode inconsistency. */
    public boolean okInThisMode(boolean hiddenTVisible, Object[] arguments) {
        // Enabled only when the requested mode differs from the current one: table is allowed
        // while hiddenTVisible is true, graphic while it is false.
        final boolean answer = argumentsSayTable(arguments);
        return hiddenTVisible ? answer : !answer;
    }
    /**
     * Gets the command.
     * @param topoAdapter   TopoAdapter to work with.
     * @param popupContext  pop-up context.
     * @param arguments     arguments passed via extension.
     * @return command to execute.
     */
    public ATvCmd getCmd(TopologyAdapter topoAdapter, Hashtable popupContext, Object[] arguments) {
        return argumentsSayTable(arguments) ?
                (ATvCmd)new TvAnyViewAs("table", "graphic") :
                (ATvCmd)new TvAnyViewAs("graphic", "table")
                ;
    }

    // Implementation ================================================================ //
    private final boolean argumentsSayTable(Object[] arguments) {
        // No arguments means table. Otherwise only the first argument counts, compared ignoring
        // case; any word other than "table" means graphic.
        boolean answer = true;
        switch (arguments.length) {
        	case 0:
        		// No arguments: table.
        		break;
            default:
            	answer = ((String)arguments[0]).toLowerCase().
            	 equals("table");
        }
        return answer;
    }
}
