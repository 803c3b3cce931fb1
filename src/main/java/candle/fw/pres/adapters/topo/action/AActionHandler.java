package candle.fw.pres.adapters.topo.action;

import candle.fw.FW_Globals;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.adapters.TopologyAdapter;

import com.ibm.ps.tv.api.cmd.ATvCmd;
import com.ibm.ps.tv.api.cmd.TvCmdData;

import java.util.Hashtable;

/**
 * Handler of an action of a topology view's context menu (an action of the object types of its
 * objects and background): the action is a command of the view's viewer. Its context is the
 * popup context of the view's menu; the action is enabled where the viewer's mode supports the
 * command and the handler accepts the mode and the selection.
 */
public abstract class AActionHandler extends ActionHandlerAdapter {
	private static final String C = FW_Globals.IBMCopyright;

	/** Whether the action fits the selection of the popup; any by default. */
	public boolean okInThisContext(TopologyAdapter.PopupContext popupContext, Object[] arguments) {
		return true;
	}

	/** Whether the action fits the mode: hiddenTVisible when the graphic shows (the table is hidden); any by default. */
	public boolean okInThisMode(boolean hiddenTVisible, Object[] arguments) {
		return true;
	}

	/** The command that does the action. */
	public abstract ATvCmd getCmd(TopologyAdapter topoAdapter, Hashtable popupContext, Object[] arguments);

	public boolean isEnabled(Hashtable context, Object target, Object[] arguments) {
		// Only a popup context carries the adapter; any other context, null included, disables the
		// action.
		if (!(context instanceof TopologyAdapter.PopupContext))
			return false;
		TopologyAdapter.PopupContext pc = (TopologyAdapter.PopupContext) context;
		// The popup context holds the owning TopologyAdapter under "-4301"; execute reads the same
		// key.
		TopologyAdapter topo = (TopologyAdapter) pc.get("-4301");
		// getCmd builds a command on every enablement check; the mode test on it runs first and
		// short-circuits the handler's own checks.
		return getCmd(topo, pc, arguments).isRuntimeModeSupported(topo.getViewerMode())
			&& okInThisMode(pc.inGraphicMode_, arguments) && okInThisContext(pc, arguments);
	}

	/** Several targets: the context's selection decides, as for one. */
	public boolean isEnabled(Hashtable context, Object[] targets, Object[] arguments, int count) {
		// The array is passed as the single target, and the single-target check ignores target, so
		// the context's selection alone decides.
		return isEnabled(context, (Object) targets, arguments);
	}

	public void execute(Hashtable context, Object target, Object[] arguments) {
		TopologyAdapter topo = (TopologyAdapter) context.get("-4301");
		TvCmdData data = topo.getViewer().createCmdData();
		data.setObject("cd.topoAdapter", topo);
		topo.getViewer().executeCmd(getCmd(topo, context, arguments), data);
	}

	/** The action runs once for all the targets: its command acts on the viewer's selection. */
	public void execute(Hashtable context, Object[] targets, Object[] arguments, int count) {
		execute(context, (Object) targets, arguments);
	}
}
