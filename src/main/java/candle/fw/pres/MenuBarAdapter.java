package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertyElement;
import candle.fw.pres.adapters.JCheckBoxMenuItemAdapter;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.swing.JMenuPlus;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * Presentation adapter that builds a JMenuBar from a MenuDefinition,
 * using ActionAdapter instances from an ActionDispatcher as the backing
 * Action instances of the menu items.
 */

public class MenuBarAdapter extends PresentationAdapter {

	private static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = null;
	static {unit = new Unit("MenuBarAdapter","candle.fw.pres","1.13");}

	public static Color menuColor = new Color(202,209,215);

	private static Font popupFont = new Font("SansSerif",Font.PLAIN,12);

	private static ImageIcon blankIcon = new ImageIcon(ResImage.getImage("BLANK")); 

	private static AugmentationKeyMouseListener augmentationKeyMouseListener = new AugmentationKeyMouseListener();

	//***END CONSTANTS***

	/**
	 * Create a PresentationAdapter backed menu component
	 * @param ActionDispatcher supplies the actions of the menu items
	 * @param MenuDefinition the top level menu definition
	 * @return MenuBarAdapter the created presentation adapter instance 
	 **/
	public static MenuBarAdapter make(ActionDispatcher actionDispatcher_,MenuDefinition model_) {
		Object result = null;
		Function f = unit.entry(entryOf.Public,"make(ActionDispatcher,MenuDefinition)");
		// The dispatcher must be set before refreshFromModel, because building the items pulls
		// their actions from it.
		MenuBarAdapter menuBarAdapter_ = new MenuBarAdapter(); //begin with constructor
		menuBarAdapter_.actionDispatcher = actionDispatcher_;
		menuBarAdapter_.setModel(model_);
		menuBarAdapter_.refreshFromModel();
		result = f.exitFunction(menuBarAdapter_);
		return (MenuBarAdapter)result;
	}

	//**Create with the JMenuBar**
	public MenuBarAdapter() {
		Object result = null;
		Function f = unit.entry(entryOf.Public,"MenuBarAdapter()");
		menuBar = new JMenuBar();
		menuBar.setBackground(menuColor);
		menuBar.setForeground(Color.black);

		menuBar.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent me){

				if (menuBar != null) {
					//***restore the default cursor when the pointer enters the menu bar***
					menuBar.setCursor(Cursor.getDefaultCursor());
				}
			}
		});
		f.exit();
	}

	//*** PresentationAdapter INTERFACE ***
	public Object getComponent() {
		return menuBar;
	}
	//starting from top level and
	//down to subsequent levels, use
	//depth first traversal of the menu def
	public void updateComponentFromModel(PBasedModel model_) {
		Object result = null;
		Function f = unit.entry(entryOf.Public,"updateComponentFromModel(PBasedModel)");
		MenuDefinition menuDef = (MenuDefinition)model_;
		if (menuDef != null) {
			updateSubMenu(menuBar,menuDef,actionDispatcher);
		}
		f.exit();
	}
	//*** END PresentationAdapter INTERFACE ***

	/**
	 * Populate a submenu
	 * @param Container the container hosting the menu
	 * @param MenuDefinition the definition of the menu contents
	 * @param ActionDispatcher supplies the actions of the menu items
	 **/
	public static void updateSubMenu(Container parent_, MenuDefinition menuDef_,ActionDispatcher actionDispatcher_) {
		Object result = null;
		Function f = unit.entry(entryOf.Private,"updateSubMenu(Container,MenuDefinition,ActionDispatcher)");
		String actionType = null;
		JMenu menu_ = null;
		Object item = null;
		if (parent_ == null) {
			if (f.isTracing(classOf.Error)) f.print("Error: ParentMenu is null");
			f.exit();
			return;
		}
		if (menuDef_ == null) {
			if (f.isTracing(classOf.Error)) f.print("Error: Input MenuDefinition is null");
			f.exit();
			return;
		}

		if (actionDispatcher_ == null) {
			if (f.isTracing(classOf.Error)) f.print("Error: Input ActionDispatcher is null");
			f.exit();
			return;
		}
		parent_.setBackground(menuColor);

		Enumeration e = menuDef_.elements(); 
		int numElements = menuDef_.size();
		int index = -1;
		if (e != null) {
			for (; e.hasMoreElements();) { //for each element "e"
				index++;
				PBased menuComponentDef = (PBased)e.nextElement();
				PropertyElement prop = menuComponentDef.getPropertyElement("-1021");
				if (prop != null) {
					actionType = (String)prop.getValue();
					// "-14000" entries are submenus, "-11000" entries are actions and "-14010"
					// entries are separators; any other type is skipped silently.
					if (actionType != null && actionType.equals("-14000")) {
						String menuId = (String)menuComponentDef.getProperty("-1020");
						String tag = null;
						//***PARSE MESSAGE KEY***
						int separator = menuId.lastIndexOf('.');
						if (separator != -1) {
							tag = menuId.substring(separator+1,menuId.length());
							menuId = menuId.substring(0,separator);
							tag = ResString.getString(tag,menuId);
						} else { //***NOT MSG KEY, LITERAL OR ALREADY RESOLVED***
							tag = (String)menuComponentDef.getProperty("-1020");
							tag = ResString.getString(tag);
						}
						// If the label cannot be resolved, the submenu and its whole subtree are
						// dropped.
						if (tag != null) {
							menu_ = new JMenuPlus(tag);

							//***NULL ALLOWED - FALLS BACK TO THE BLANK ICON***
							Icon menuItemIcon = (Icon)menuComponentDef.getProperty("-3000"); 
							if (menuItemIcon == null) menuItemIcon = blankIcon; 

							menu_.setName(tag);
							menu_.setBackground(menuColor);
							menu_.setForeground(Color.black);
							menu_.setFont(popupFont);
							JPopupMenu popup_ = menu_.getPopupMenu(); //****ACCESS METHOD***
							if (popup_ != null) {
								// Heavyweight popups are forced, so the menus can draw over
								// heavyweight components.
								popup_.setLightWeightPopupEnabled(false);
								popup_.setBackground(menuColor);
							}

							item = null;
							if (parent_ instanceof JMenuBar) {
								item = ((JMenuBar)parent_).add(menu_);
							} else if (parent_ instanceof JMenu) {
								JMenuItem menuItem = ((JMenu)parent_).add(menu_);
								menuItem.setIcon(menuItemIcon);
								menuItem.setFont(popupFont);
								item = menuItem;
							}
							int mnemonic = 0;
							try {
								// A missing or non-Integer mnemonic is swallowed and left as 0,
								// meaning no mnemonic is set.
								mnemonic = ((Integer)menuComponentDef.getProperty("-11030"));
							} catch (Exception ex) {
							}
							// A popup parent gets the submenu added here, before any mnemonic is
							// applied to the new item.
							if (parent_ instanceof JPopupMenu) {
								item = ((JPopupMenu)parent_).add(menu_); //&&&&&***ADD TO POPUP DIRECTLY
								//because popup menu is not a subclass of jmenuitem, we need to get icons set manually 
								((JMenuItem)item).setIcon(menuItemIcon);
								((JMenuItem)item).setFont(popupFont);
							}
							if (item != null && mnemonic != 0 && CNPGlobalAppContext.isDesktopClient())  {
								((JMenuItem)item).setMnemonic(mnemonic); 
							}
							// Recursion fills the new submenu depth first, using the same
							// dispatcher.
							updateSubMenu(menu_, (MenuDefinition)menuComponentDef, actionDispatcher_);
						}
					} else if (actionType != null && actionType.equals("-11000")) {
						ActionAdapter action_ = (ActionAdapter)actionDispatcher_
						.getAction((Integer)menuComponentDef.getProperty("-1020")); 
						item = null;
						if (action_ != null) {
							if (parent_ instanceof JMenu) {
								// Attribute 16 on the type property marks a toggle item, which
								// becomes a checkbox whose selection follows the action's property
								// changes.
								if (prop.hasAttribute(16)) { //toggleable item
									item = new JCheckBoxMenuItemAdapter(); //ActionEvents are fired for Accelerator Keys
									((JMenu)parent_).add((JMenuItem)item);
									((JCheckBoxMenuItemAdapter)item).addActionListener(action_);
									action_.addPropertyChangeListener(((JCheckBoxMenuItemAdapter)item).createActionChangeListener((JCheckBoxMenuItemAdapter)item));
									((JCheckBoxMenuItemAdapter)item).setSelected(action_.isSelected());
								} else {  
									//returned as a JMenuItem
									item = ((JMenu)parent_).add(action_);
								}
								((JMenuItem)item).addMouseListener(augmentationKeyMouseListener);
								int mnemonic = 0;
								try {
									mnemonic = ((Integer)menuComponentDef.getProperty("-11030"));                                             
								} catch (Exception ex) {
								}
								// Mnemonics are applied only on the desktop client; accelerators
								// are applied regardless.
								if (mnemonic != 0 && CNPGlobalAppContext.isDesktopClient()) ((JMenuItem)item).setMnemonic(mnemonic);
								String acceleratorKey = (String)menuComponentDef.getProperty("-11040");
								if (acceleratorKey != null) {
									((JMenuItem)item).setAccelerator(KeyStroke.getKeyStroke(acceleratorKey));
								}
							} else if (parent_ instanceof JPopupMenu) {
								if (prop.hasAttribute(16)) { //toggleable item
									item = new JCheckBoxMenuItemAdapter();
									((JPopupMenu)parent_).add((JMenuItem)item);
									((JCheckBoxMenuItemAdapter)item).addActionListener(action_);
									action_.addPropertyChangeListener(((JCheckBoxMenuItemAdapter)item).createActionChangeListener((JCheckBoxMenuItemAdapter)item));
									((JCheckBoxMenuItemAdapter)item).setSelected(action_.isSelected());
								} else {
									item = ((JPopupMenu)parent_).add(action_);
								}
								((JMenuItem)item).addMouseListener(augmentationKeyMouseListener);
							}

							if (item != null) {
								((JMenuItem)item).setFont(popupFont);
								((JMenuItem)item).setBackground(menuColor);
								((JMenuItem)item).setForeground(Color.black);
								ResourceGroup adapterResources = null;
								String itemlabel_ = null; Icon menuItemIcon = null;
								adapterResources = action_.getResourceGroup();
								if (adapterResources != null) {
									itemlabel_ = adapterResources.getText();
									((JMenuItem)item).setText(itemlabel_);
									menuItemIcon = (Icon)adapterResources.getIcon();
								}
								if (menuItemIcon != null) {
									((JMenuItem)item).setIcon(menuItemIcon);
								} else {
									((JMenuItem)item).setIcon(blankIcon); //shown only if at least one item has an icon for menu 
								}
							}
						}
					} else if ( actionType != null && actionType.equals("-14010") && index != numElements-1) {
						if (parent_ instanceof JPopupMenu) {
							if (actionType != null && actionType.equals("-14010")) {
								((JPopupMenu)parent_).addSeparator();
							}
						} else if (actionType != null && actionType.equals("-14010")) {
							((JMenu)parent_).addSeparator();
						}
					}
				}
			}
		}
		f.exit();
	}

	public void updateMenu(MenuDefinition menuDef_) {
		Object result = null;
		Function f = unit.entry(entryOf.Public,"updateMenu(MenuDefinition)");
		// Menus are located by their displayed text, so the definition's "-1022" value must equal
		// the visible label.
		Container menuComponent = locateMenuComponent(menuBar,(String)menuDef_.getProperty("-1022"));
		if (menuComponent != null) { 
			//***REMOVE OLD COMPONENTS HERE ***
			int childCount = ((JMenu)menuComponent).getItemCount();
			// Items are removed from the end so that the remaining indexes stay valid while
			// removing.
			while (childCount-- > 0) {
				((JMenu)menuComponent).remove(childCount);
			}
			if (menuDef_ != null) {
				// An empty definition leaves the menu cleared but present.
				if (menuDef_.size() > 0) {        
					updateSubMenu(menuComponent, menuDef_, actionDispatcher);
				}
			}
		}
		f.exit();
	}


	/**
	 * This is a depth-first search that returns the first JMenu whose text equals id, or null if
	 * none matches. A JMenu with null text throws on the comparison.
	 */
	public static Container locateMenuComponent(Component root, String id) {
		Container result_ = null;
		Component[] components_ = null;
		// 1. Inspect contents
		if (root instanceof Container) {
			if (root instanceof JMenu) {
				// ***use ((JMenu)menu_).getText instead of getName
				if (((JMenu) root).getText().equals(id))
					{return (Container) root;}
				components_ = ((JMenu) root).getMenuComponents();
			} else {
				components_ = ((Container) root).getComponents();
			}
		}
		// 2. Inspect existing contents
		if (components_ != null && components_.length > 0) {
			for (int i = 0; i < components_.length; i++) {
				result_ = locateMenuComponent(components_[i], id);
				if (result_ != null) break;
			}
		}
		return result_;
	}

	/**
	 * Standard cleanup override - release local handles and terminate inheritance 
	 **/  
	public void cleanup() {
		Object result = null;
		Function f = unit.entry(entryOf.Public,"cleanup()");
		// The parent cleanup runs before the local handles are released.
		super.cleanup();
		menuBar = null;
		actionDispatcher = null;
		f.exit();
	}		

	/**
	 * Mouse listener shared by all menu items.  When a menu item is pressed
	 * with Shift and Ctrl held down, it sets the augmentation key state on the
	 * first ActionAdapter listening to that item.
	 */
	public static class AugmentationKeyMouseListener extends MouseAdapter {
		// ***actionPerformed is called after this, so the action can inspect
		// the augmentation key state when it runs***

		public void mousePressed(MouseEvent me) {
			// Only a press with both Shift and Ctrl held flags the action, and only the first
			// ActionAdapter listener is flagged.
			if (me.isShiftDown() && me.isControlDown()) {
				if (me.getSource() instanceof JMenuItem) {
					ActionListener[] actionListeners = ((JMenuItem) me.getSource()).getActionListeners();
					for (int i = 0; i < actionListeners.length; i++) {
						if (actionListeners[i] instanceof ActionAdapter) {
							((ActionAdapter) actionListeners[i]).setAugmentationKeyState(true);
							break;
						}
					}
				}
			}
		}
	}

	//***COMPONENTS***
	private JMenuBar menuBar;
	private ActionDispatcher actionDispatcher;
	//***END COMPONENTS***
}
