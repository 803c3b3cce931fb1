package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.UserManager;
import candle.fw.pres.Adapter;
import candle.fw.pres.Navigator;
import candle.fw.resources.KfwBundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.Container;
import java.util.Hashtable;

/**
 * The navigator's actions on its items (the server's object type actions, argument "EDIT" or
 * "LIST"): edit the navigator views, for users who may modify them, and show the list of the
 * navigator views that hold the item.
 */
public class NavigatorViewActionHandler
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("NavigatorViewActionHandler", "candle.fw.pres.dialogs", "1.0");

	/**
	 * args[0] must be present. Any value other than "EDIT" is treated as the list action and needs
	 * no permission. The Adapter stored under "-4301" is checked here because execute casts it
	 * without testing.
	 */
	public boolean isEnabled(Hashtable context, Object target, Object[] args)
	{
		return target instanceof PBased && context.get("-4301") instanceof Adapter
			&& (!"EDIT".equals(args[0]) || UserManager.getCurrentUser().isPermitted("KFW/USER_DEFINED_TOPOLOGY/*/MODIFY"));
	}

	public void execute(Hashtable context, Object target, Object[] args)
	{
		Function f = unit.entry(entryOf.Public, "execute(Hashtable,Object,Object[])");
		Navigator navigator = ((Adapter)context.get("-4301")).getNavigator();
		Container owner = (Container)context.get("-18007");
		// The list dialog receives the navigator view definition found through the current
		// context's "-1020" value.
		if ("EDIT".equals(args[0]))
			new NavigatorViewEditorDialog(owner, KfwBundle.getBundle().getString("KFWz0102"), navigator).run();
		else
			new NavigatorShowNavigatorListDialog(owner, (PBased)target, Navigator.locateNavigatorViewDef(
				(String)navigator.getCurrentContext().getProperty("-1020")));
		f.exit();
	}
}
