/*
 * Builds a Swing panel from a tree of CPanelTreeNode descriptions by looking up each node's window
 * type in a table of component producers. The constructor fills that table with defaults, and add
 * and remove let callers override a key while the older producer stays chained behind the new one.
 * Callers set the handler class name, main window tree, name, long name and icon id before calling
 * any create method, and every create path ends in createPanel. createPanel loads and instantiates
 * the optional handler, wraps the root component in a CPanel and calls the handler before and
 * after the build. cleanup releases the panel, context, handler and producer table.
 */
package candle.kjr.panel;

import candle.kjr.JR_Globals;
import candle.kjr.resource.Bundle;
import candle.kjr.resources.KjrBundle;
import candle.kjr.resources.KjrIds;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The attribute fields are only filled through the setters below and are read when createPanel
 * builds the CPanel.
 */
public class CPanelDialog implements KjrIds, Serializable
{
    // ====================================================================
    // Copyright
    // ====================================================================
    public static final String IBMCopyright = JR_Globals.IBMCopyright;

  /**
   * One trace unit is shared by all instances; it is created in the static block and used by
   * cleanup to record its entry and exit.
   */
  private static Unit unit = null;
  /**
   * Supplies the localized labels for the optional reset, default and help buttons; it is
   * transient, so it is not part of the serialized state.
   */
  private transient Bundle bundle = KjrBundle.getBundle();

	/**
	 * Only create(Hashtable, boolean) sets this, so a later create() or createWithButtons reuses
	 * whatever context is already held, possibly null. cleanup clears this same table object,
	 * which also empties the caller's Hashtable.
	 */
	private Hashtable context;


	// Attribute fields
    private String handlerClassName    = null;
    /**
     * Instance of the class named by handlerClassName, made in createPanel; it stays null when no
     * name is set or when loading or the handler's before-build hook fails.
     */
    private CPanelHandler handlerClass = null;
    private String panelName           = null;
    private String prefixName          = null;
    /**
     * Stays 0 unless set; the String setter keeps the old value when the text does not parse.
     */
    private int maxResourceNumber      = 0;

    /**
     * Holds the value exposed through setLongName and getLongName, and becomes the CPanel's long
     * name.
     */
    private String panelToolTipText    = null;
    private String panelIconID         = null;

	// The top element in the hierarchy to start from.
    private CPanelTreeNode mainWindow = null;

	// The top returned Panel
    private CPanel topPanel = null;

	// Where all the producer plugins are
	private Hashtable producers = new Hashtable();

	// The producer of last resort
	private JUnknownProducer theUnknownProducer = null;

	// Layout types
	public final static int FLOW_LAYOUT      = 1;
	public final static int CARD_LAYOUT      = 2;
	public final static int BORDER_LAYOUT    = 3;
	public final static int GRID_LAYOUT      = 4;
	public final static int GRID_BAG_LAYOUT  = 5;

	/**
	 * A fixed version id keeps serialized instances readable as long as this value is unchanged.
	 */
	static final long serialVersionUID = 262144L;

	static
	{
	    // Runs once per class load, before any constructor, so cleanup always finds a trace unit.
	    unit = new Unit("CPanel","candle.kjr.panel","1.1.1.5");
	}

    // ====================================================================
    // CPanelDialog - Default constructor
    // ====================================================================
    public CPanelDialog()
    {
		// Setup the default producer mappings.
	    add(new BackArrowButtonProducer(),           "BackArrowButton");
		// Every default key here is distinct, so none of these calls chains a previous producer; a
		// later add with one of these keys overrides the default and remove brings it back.
		add(new CheckBoxListProducer(),              "CheckBoxList");
		add(new ForwardArrowButtonProducer(),        "ForwardArrowButton");
		add(new UpArrowButtonProducer(),             "UpArrowButton");
		add(new DownArrowButtonProducer(),           "DownArrowButton");
		add(new ColorComboBoxProducer(),             "ColorComboBox");
		add(new DurationSpinnerProducer(),           "DurationSpinner");
		add(new FixedLengthTextAreaProducer(),       "FixedLengthTextArea");
		add(new FixedLengthTextFieldProducer(),      "FixedLengthTextField");
		add(new JButtonProducer(),                   "JButton");
		add(new JCheckBoxProducer(),                 "JCheckBox");
		add(new JComboBoxProducer(),                 "JComboBox");
		add(new JSliderProducer(),                   "JSlider");
		add(new JLabelProducer(),                    "JLabel");
		add(new JListProducer(),                     "JList");
		add(new JPanelProducer(),                    "JPanel");
		add(new JPasswordFieldProducer(),            "JPasswordField");
		add(new JRadioButtonProducer(),              "JRadioButton");
		add(new JScrollPaneProducer(),               "JScrollPane");
		add(new JTextAreaProducer(),                 "JTextArea");
		add(new JTextFieldProducer(),                "JTextField");
		add(new JTreeProducer(),                     "JTree");
		add(new MinuteDurationSpinnerProducer(),     "MinuteDurationSpinner");
		add(new StateLabelProducer(),                "StateLabel");
		add(new JTableProducer(),                    "JTable");
		add(new JTabbedPaneProducer(),               "JTabbedPane");
		add(new JSplitPaneProducer(),                "JSplitPane");
		add(new TivoliSplitPaneProducer(),           "TivoliSplitPane");
		add(new WrappingTextAreaProducer(),          "WrappingTextArea");
		
		// Not stored in the table, so remove and removeAll can never take the fallback away;
		// processWindow uses it for any window type that has no key.
		theUnknownProducer   = new JUnknownProducer();

	}


    // ====================================================================
    // getAllKeys() - Returns an enumeration of the keys
    // ====================================================================
    public Enumeration getAllKeys()
	{
		// Gives one key per entry; producers chained behind an override do not appear separately.
		return producers.keys();
	}

    // ====================================================================
    // add() - Add a new entry into the translation table
    // ====================================================================
	public void add(CPanelComponentProducer producer, String key)
	{
		// Supports overloading by allowing new keys already in the table to use
		// and push down the older definitions.
		if (producers.containsKey(key))
			producer.previous = (CPanelComponentProducer)producers.get(key);

		// Example: with the default JButton producer p1 present, add(p2, "JButton") sets
		// p2.previous to p1 and maps JButton to p2; remove("JButton") then restores p1, and a
		// second remove drops the key.
		producers.put(key,producer);
	}


    // ====================================================================
    // remove() - Remove an entry and replace with preceding entry
    // ====================================================================
	public void remove(String key)
	{
		// Pops only one level of overriding; a key with no previous producer disappears, and an
		// absent key is ignored.
		if (producers.containsKey(key))
		{
			CPanelComponentProducer producer = (CPanelComponentProducer)producers.get(key);
			producers.remove(key);
			if (producer.previous != null)
				producers.put(key, producer.previous);
		}
	}


	// ====================================================================
    // removeAll() - Remove an entry along with all replacements
    // ====================================================================
	public void removeAll(String key)
	{
		// Dropping the top producer also drops the whole chain, because the older producers are
		// reachable only through its previous links.
		if (producers.containsKey(key))
			producers.remove(key);
	}


	// ====================================================================
    // alreadyExists() - Returns true if the producer exists already
    // ====================================================================
	public boolean alreadyExists(String key)
	{
		return producers.containsKey(key);
	}


    // ====================================================================
    // setHandlerClassName() - Set the name of the handler for the panel
    // ====================================================================
    public void setHandlerClassName(String name)
    {
        handlerClassName = name;
    }

    // ====================================================================
    // getHandlerClassName() - Returns the handler class name for the panel
    // ====================================================================
    public String getHandlerClassName()
    {
        return handlerClassName;
    }


    // ====================================================================
    // setMainWindow() - Set the main window object
    // ====================================================================
    public void setMainWindow(CPanelTreeNode root)
    {
        // The root of the description tree; createPanel builds no panel while this is null.
        mainWindow = root;
    }



	// ====================================================================
	// setIconID() - Sets the icon ID
	// ====================================================================
    public void setIconID(String id)
    {
        panelIconID = id;
    }


	// ====================================================================
	// getIconId() - Returns the icon resource id (if any)
	// ====================================================================
    public String getIconId()
    {
        return panelIconID;
    }


	// ====================================================================
	// setLongName() - Set the long name (from attribute)
	// ====================================================================
	public void setLongName(String name)
	{
		 panelToolTipText = name;
	}


	// ====================================================================
	// getLongName() - Returns the long name
	// ====================================================================
	public String getLongName()
	{
		return panelToolTipText;
	}




    // ====================================================================
    // setName() - Set the name of the panel
    // ====================================================================
	public void setName(String name)
    {
        panelName = name;
    }


    // ====================================================================
    // setPrefixName() - Set the prefix of the panel
    // ====================================================================
	public void setPrefixName(String prefix)
    {
        prefixName = prefix;
    }

	/**
	 * Integer.parseInt throws for null or non-numeric text, and the catch keeps the previous
	 * value, so "abc" leaves a value of 5 at 5.
	 */
	public void setMaxResnum(String str)
    {
		try
		{
			maxResourceNumber = Integer.parseInt(str);
		}
		catch (Exception e)
		{
			// Do nothing.
		}

    }

	public void setMaxResnum(int i)
    {
		maxResourceNumber = i;
    }

	public int getMaxResnum()
    {
		return maxResourceNumber;
    }

    // ====================================================================
    // getName() - Returns the name of the panel
    // ====================================================================
    public String getName()
    {
        return panelName;
    }


    // ====================================================================
    // getPrefixName() - Returns the prefix name of the panel
    // ====================================================================
    public String getPrefixName()
    {
        return prefixName;
    }


    // ====================================================================
    // getMainWindow() - Returns the main window object
    // ====================================================================
    public CPanelTreeNode getMainWindow()
    {
        return mainWindow;
    }


    // ====================================================================
    // dump() - Dumps the object
    // ====================================================================
	public void dump()
	{
	    if (handlerClassName != null)
	    {
	        System.out.println("Handler:  "+handlerClassName);
	    } else
	        System.out.println("Unknown handler");

	    // The tree is dumped from depth 0, after the handler line.
	    if (mainWindow != null) mainWindow.dump(0);
	}



	// ====================================================================
	// create() - Builds the panel but doesn't show it
	// ====================================================================
	public void create()
	{
		// Builds without the button row and without touching context.
		boolean resetDefaultHelp = false;
		createPanel(resetDefaultHelp);
	}	

	// ====================================================================
	// create() - Builds the panel but doesn't show it
	// ====================================================================
	public void create(Hashtable context, boolean resetDefaultHelp)
	{
		// The context is stored before building, so createPanel can hand it to the handler before
		// its first hook runs.
		this.context = context;
		createPanel(resetDefaultHelp);
	}


	// ====================================================================
	// createWithButtons() - Builds the panel but doesn't show it
	// ====================================================================
	public void createWithButtons(boolean resetDefaultHelp)
	{
		// Adds the reset, default and help row only when the flag is true; otherwise it builds
		// exactly like create().
		createPanel(resetDefaultHelp);
	}


	// ====================================================================
	// cleanup() - Cleans up before being destroyed
	// ====================================================================
	public void cleanup()
	{
		Object o = null;
		// Paired with f.exit at the end so the trace records the whole cleanup.
		Function f = unit.entry(entryOf.Public,"cleanup()");

		// Child components are removed before the panel's own cleanup, then the reference is
		// dropped.
		if (topPanel!=null)
		{
			topPanel.removeAll();
			topPanel.cleanup();
			topPanel = null;
		}

		if (context != null)
		{
			context.clear();
			context = null;
		}

		if (handlerClass!=null)
		{
			handlerClass.cleanup();
			handlerClass = null;
		}

		// After this the table is null and no producer lookup can succeed; the null checks let a
		// repeated cleanup pass through without error.
		if (producers!=null)
		{
			producers.clear();
			producers = null;
		}

		mainWindow = null;

		f.exit();
	}


	// ====================================================================
	// createPanel() - Builds the panel but doesn't show it
	// ====================================================================
	public void createPanel(boolean resetDefaultHelp)
	{
		// Any exception during the build is printed and swallowed, so a failure can leave topPanel
		// partly filled instead of reaching the caller.
		try
		{
			if (handlerClassName != null)
			{
				CPanelClassLoader loader = new CPanelClassLoader();
				Class classHandler = null;
				try
				{
					// Failures while loading the class, casting it to CPanelHandler, constructing
					// it or running setContext or beforePanelBuilt all end in the catch below,
					// which clears handlerClass so the panel is still built without a handler.
					classHandler = loader.loadClass(handlerClassName,true);

					if (classHandler != null)
					{
						handlerClass = (CPanelHandler)classHandler.newInstance();
						if (handlerClass != null)
						{
							// The context goes in first so the handler already has it during
							// beforePanelBuilt; it may be null when built through create() or
							// createWithButtons.
							handlerClass.setContext(context);
							handlerClass.beforePanelBuilt(this);
						}
					} else handlerClass = null;
				}
				catch (Exception e)
				{
					handlerClass = null;
				}
			} else handlerClass = null;

			// Without a tree, topPanel keeps whatever value it already had.
			if (mainWindow != null)
			{
				// The handler and attributes are set on the panel before processWindow runs, so
				// they are in place when producers receive the panel.
				topPanel = new CPanel();
				topPanel.setClassHandler(handlerClass);
				topPanel.setName(panelName);
				topPanel.setLongName(panelToolTipText);
				topPanel.setIconName(panelIconID);
				topPanel.setLayout(new BorderLayout());

				// The root is built with okMenu false, and its component is registered under the
				// root node's name.
				JComponent top = processWindow(mainWindow,false,topPanel);

				topPanel.addComponent(mainWindow.getName(),top);
				// A field number, when the root has one, is mapped to the root's name so the
				// component can also be found by number.
				if (mainWindow.getFieldNumber() != null)
					topPanel.addFieldNumberReference(mainWindow.getFieldNumber(),mainWindow.getName());

				if(resetDefaultHelp)
				{
					// Labels come from bundle keys; no listeners are attached to these buttons
					// here.
					JButton resetbutton = new JButton(bundle.getString("KJRa046"));
					JButton defaultbutton = new JButton(bundle.getString("KJRa047"));
					JButton helpbutton = new JButton(bundle.getString("KJRa048"));

					// The buttons are registered under fixed names in addition to being placed in
					// the layout.
					topPanel.addComponent("DEFAULT_RESET_BUTTON", resetbutton);
					topPanel.addComponent("DEFAULT_DEFAULT_BUTTON", defaultbutton);
					topPanel.addComponent("DEFAULT_HELP_BUTTON", helpbutton);

					JPanel buttonspanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
					buttonspanel.add(resetbutton);
					buttonspanel.add(defaultbutton);
					buttonspanel.add(helpbutton);
					
					// With buttons the root goes NORTH and the button row fills CENTER; without
					// them the root alone fills CENTER.
					topPanel.add(top,BorderLayout.NORTH);
					topPanel.add(buttonspanel,BorderLayout.CENTER);
				}
				else
					topPanel.add(top,BorderLayout.CENTER);

				// The handler receives the panel reference before afterPanelBuilt, only after the
				// whole layout is in place.
				if (handlerClass != null)
				{
					handlerClass.savePanelReference(topPanel);
					handlerClass.afterPanelBuilt();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}


	// ====================================================================
	// getTopPanel() - Returns the top level panel
	// ====================================================================
	public CPanel getTopPanel()
	{
		return topPanel;
	}



	// ====================================================================
	// processWindow() - Process the CPanelTreeNode information (recursive)
	// ====================================================================
	public JComponent processWindow(CPanelTreeNode node,
									boolean okMenu, CPanel panel)
	{
		// Example: a node whose type is "JSlider" is built by JSliderProducer, while a type with
		// no key, such as "Foo", goes to the fallback producer; the producer receives this dialog
		// and the target panel.
		if (producers.containsKey(node.getWindowType()))
		{
			CPanelComponentProducer p =
				(CPanelComponentProducer)producers.get(node.getWindowType());
			return p.build(node,this,okMenu,panel);
		}


		return theUnknownProducer.build(node,this,okMenu,panel);
	}

}
