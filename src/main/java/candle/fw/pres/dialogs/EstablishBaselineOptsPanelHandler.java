package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.pres.adapters.ChartUtility;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;

/**
 * Abstract base for baseline option panels. Subclasses must set handler before calling
 * registerComponentListeners; while handler is null, no listeners are added or removed.
 */
public abstract class EstablishBaselineOptsPanelHandler extends CPanelBaseHandler implements ActionListener
{
    private static Bundle bundle = KfwBundle.getBundle();
    
    private static Unit unit = new Unit(
        "EstablishBaselineOptsPanelHandler", "candle.fw.pres.dialogs", "1.1");

    public static final String copyright = FW_Globals.IBMCopyright;
    
    public static final String VISIBLE_IN_LEGEND_ACTION = ".VISIBLE_IN_LEGEND_ACTION";
    public static final String SHOW_LABEL_ACTION = ".SHOW_LABEL_ACTION";
    public static final String FILL_COLOR_ACTION = ".FILL_COLOR_ACTION";

    protected JCheckBox visibleInLegendCheckBox = null;

    protected JCheckBox showLabelCheckBox = null;

    protected JComboBox colorComboBox = null;
    protected JButton colorButton = null;
    protected EstablishBaselinePanelHandler handler = null;
    protected String actionCommand = null;

    protected ChartUtility.ImageCellRenderer linePatternRenderer =
        new ChartUtility.ImageCellRenderer(ChartConstants.linePatternImages,
        											ChartConstants.linePatternToolTips);
    protected ChartUtility.ImageCellRenderer fillPatternRenderer =
        new ChartUtility.ImageCellRenderer(ChartConstants.fillPatternImages,
        											ChartConstants.fillPatternToolTips);

    protected ChartUtility.ColorCellRenderer colorCellRenderer =
        new ChartUtility.ColorCellRenderer();

    /** Custom L&F for Color ComboBox */
    protected ChartUtility.ColorComboBoxUI colorComboBoxUI =
        new ChartUtility.ColorComboBoxUI();

    protected PBasedPanelDataPool dataPool = null;

    ///////////////////////
    // Service Invocations
    ///////////////////////

    /** Implementation of CPanelBaseHandler method */
    public void afterPanelBuilt()
    {
        Function f = unit.entry(entryOf.Public, "afterPanelBuilt()");

        // The superclass runs first so that tPanel() returns the built panel; the lookups below
        // depend on the component names in the panel definition.
        super.afterPanelBuilt();

        CPanel p = tPanel();

        //visibleInLegendCheckBox
        this.visibleInLegendCheckBox = (JCheckBox)p.getComponent("Visible_In_Legend");
        this.showLabelCheckBox = (JCheckBox)p.getComponent("Show_Label_Checkbox");
        this.colorComboBox = (JComboBox)p.getComponent("Color_ComboBox");
        this.colorButton = (JButton)p.getComponent("Custom_Color_Button");
        
        //populate the color combo box with the default colors
        colorComboBox.setUI(colorComboBoxUI);
        colorComboBox.setRenderer(colorCellRenderer);
        // The combo box is filled with the default gauge colors as strings; setJComboBoxColor
        // relies on every item being a String.
        for (int i = 0; i < ChartConstants.DefaultGaugeColors.length; i++)
        { colorComboBox.addItem(ChartConstants.DefaultGaugeColors[i]); }
        
        f.exit();
    }

    /** Implements the cleanup method of CPanelBaseHandler */
    public void cleanup()
    {
        Function f = unit.entry(entryOf.Public, "cleanup()");

        super.cleanup();

        // help gc
        visibleInLegendCheckBox = null;
        showLabelCheckBox = null;
        colorComboBox = null;
        colorButton = null;
        handler = null;
        linePatternRenderer = null;
        fillPatternRenderer = null;
        colorCellRenderer = null;

        f.exit();
    }

    ///////////////////////////////
    // Public methods of interest
    ///////////////////////////////

    public void setActionCommand(String s)
    {
        if (s != null)
        {
        	// The action command is stored even when the check boxes are not yet built, but it is
        	// applied only to check boxes that already exist. The suffix lets the handler tell
        	// which control fired.
        	actionCommand = s;
	        if (visibleInLegendCheckBox != null)
	        { visibleInLegendCheckBox.setActionCommand( s + VISIBLE_IN_LEGEND_ACTION); }
	    
	        if (showLabelCheckBox != null)
	        { showLabelCheckBox.setActionCommand( s + SHOW_LABEL_ACTION); }
        }
    }

    protected void registerComponentListeners()
    {
        Function f = unit.entry(entryOf.Public, "registerComponentListeners");
		
        if (handler != null)
        {
	        //do visibleInLegendCheckBox
	        if (visibleInLegendCheckBox != null)
	        { visibleInLegendCheckBox.addActionListener(handler); }
	
	        if (showLabelCheckBox != null)
	        { showLabelCheckBox.addActionListener(handler); }
	        
			// The color combo box and check boxes report to handler, while the color button
			// reports to this object, which opens the chooser.
			if (colorComboBox != null)
	        { colorComboBox.addActionListener(handler); }
	        
			if (colorButton != null)
	        {
                // only register once
                if (colorButton.getActionListeners().length == 0)
                {
        	        // Adding the listener only when the button has none prevents a second chooser
        	        // dialog per click after repeated register calls; a listener from elsewhere
        	        // also blocks registration.
        	        colorButton.addActionListener(this);
                }
	        }
        }
        f.exit();
    }

    protected void deregisterComponentListeners()
    {
        Function f =
            unit.entry(entryOf.Public, "deregisterComponentListeners");

        if (handler != null)
        {
	        //do visibleInLegendCheckBox
	        if (visibleInLegendCheckBox != null)
	        { visibleInLegendCheckBox.removeActionListener(handler); }
	
	        if (showLabelCheckBox != null)
	        { showLabelCheckBox.removeActionListener(handler); }
	        
			if (colorComboBox != null)
	        { colorComboBox.removeActionListener(handler); }
	        
			// Removes this object even when the guard above skipped adding it, which is harmless.
			if (colorButton != null)
	        { colorButton.removeActionListener(this); }
        }
        f.exit();
    }

    /** Implementation of ActionListener interface */
    public void actionPerformed(ActionEvent e)
    {
        Function f = unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");

        // This method is only listening to the color button and getting
        // here implies that we should be popping up something like a color
        // chooser to display the custom color chooser.  Make sure it is created
        // and visible.
        try
        {
        	// The chooser opens on the currently selected combo color and is parented to the frame
        	// of the legend check box, so that check box must exist.
        	Color customColor = JColorChooser.showDialog(
                WindowAdapter.getFrame(visibleInLegendCheckBox),
                bundle.getString("KFWcp0347"),
                Colors.parseColor( (String)colorComboBox.getSelectedItem() ));

			/* a null color means the dialog was canceled */
			if (customColor != null)
				setJComboBoxColor( colorComboBox, Colors.buildColorString(customColor) );
        }
        catch (Exception ex)
        { if (f.isTracing(classOf.Error)) { f.print("Exception: " + ex.toString()); } }

        f.exit();
    }


    /**
     * For ColorComboBoxes that only contain colors as Strings.
     * Creates a combobox item for passed in color if not available.
     *
     *  @param box: JComboBox
     *  @param colorString: String -- a R,G,B formatted string.
     */
    protected void setJComboBoxColor(JComboBox box, String colorString)
    {
        Function f =
            unit.entry(entryOf.Public, "setJComboBoxColor( JComboBox, String )");

        if (box != null && colorString != null)
        {
            boolean colorAlreadyInComboBox = false;

            //iterate over all colorComboBox items -- take note if the item we search for is available
            final int numDefaultColors = box.getItemCount();
            Object colorComboBoxWindowText;

            for (int i = 0; i < numDefaultColors; i++)
            {
                // the item at this index
                colorComboBoxWindowText = box.getItemAt(i);

                // Every item is assumed non-null; a null item would throw here.
                colorAlreadyInComboBox = colorComboBoxWindowText.equals(colorString);

                if (colorAlreadyInComboBox)
                    break;
            }
            //if the item was found the be availabe -- select that item    
            if (colorAlreadyInComboBox)
            {
                box.setSelectedItem(colorString);
            }
            else //else create a item and selected that item
            {
                // A new custom color is inserted at index 0 and selected, so repeated custom picks
                // add to the front of the list.
                box.insertItemAt(colorString, 0);
                box.setSelectedItem(colorString);
            }
        }
        f.exit();
    }
}
