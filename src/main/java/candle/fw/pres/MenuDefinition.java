package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.kjr.trace.Unit;

/**
 * A menu: its items are actions, separators and submenus. A submenu is a MenuDefinition with
 * "-1021" "-14000" and its label key under "-1020" (a "bundle.KEY" key names the bundle).
 */
public class MenuDefinition extends ActionListDefinition {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("MenuDefinition", "candle.fw.pres", "1.0");

	private static final long serialVersionUID = 1L;

	/**
	 * A "bundle.KEY" key names its bundle; a key without a dot is resolved as it stands. The new
	 * menu is returned for filling.
	 */
	public MenuDefinition addMenu(String key) {
		return addMenu(menuItem(key));
	}

	public MenuDefinition addMenu(MenuDefinition menu) {
		add(menu);
		return menu;
	}

	public MenuDefinition insertMenu(int position, String key) {
		return insertMenu(position, menuItem(key));
	}

	public MenuDefinition insertMenu(int position, MenuDefinition menu) {
		insert(position, menu);
		return menu;
	}

	public MutablePBased insertAction(int position, int action) {
		MutablePBased item = actionItem(action);
		insert(position, item);
		return item;
	}

	public void insertSeparator(int position) {
		insert(position, separatorItem());
	}

	private static MenuDefinition menuItem(String key) {
		MenuDefinition menu = new MenuDefinition();
		// updateSubMenu relies on these two properties to build a submenu: the type "-14000" and
		// the label key.
		menu.putProperty("-1021", "-14000");
		menu.putProperty("-1020", key);
		return menu;
	}
}
