/*
 * Drives a tabbed dialog panel that edits chart overlay settings held in a MutablePBased state:
 * which attributes are overlaid, each one's label, line and symbol style, and the overlay axis and
 * axis label options. afterPanelBuilt looks up the named components, fills the combo boxes and
 * registers this object as the single listener for all of them. setState and setModel must be
 * called before setData, which builds the assigned and available attribute lists and the axis
 * controls from the state. Selecting one assigned attribute loads its style through
 * setAttributeStyleFromState, while edits only raise isAttrPanelDirty until promptToSave or
 * updateStateFromComponent writes them back into the overlays sequence. Axis toggles and axis
 * label text go straight into the state from the event methods instead, and
 * updateStateFromComponent also gives new overlays default colors and pushes names and styles onto
 * matching ChartSeries legend entries.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.pres.adapters.ChartSeries;
import candle.fw.pres.adapters.ChartUtility;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.OrderedMap;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.Sequence;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Panel handler for the chart overlay attributes dialog.
 */
public class OverlayPanelHandler extends CPanelBaseHandler implements KfwIds
		, ListSelectionListener
		, ActionListener
		, DocumentListener
		, ItemListener
{
	/**
	 * Trace unit for this class; each traced method opens a Function with unit.entry and closes it
	 * with function.exit on its normal path, so entries and exits stay paired in the trace.
	 */
	private static final	Unit 	unit = new Unit("OverlayPanelHandler", "candle.fw.pres.dialogs", "1.9");

	private static final String		IBMCopyright = FW_Globals.IBMCopyright;

	private CPanel				cPanel = null;				// The CPanel for this panel handler
	private JTabbedPane 		rootPanel			= null;	// The root component of this panel
	private JPanel				attributePanel		= null;	// The first tab panel
	private JPanel				axisLabelPanel		= null;	// The overlay axis label panel
	private JList				assignedAttrList	= null;	// displays the current selected attributes
	private JList				availableAttrList	= null;	// displays the current unselected attributes
	private JButton				moveLeft			= null;	// moves available attributes to assigned
	private JButton				moveRight			= null;	// moves assigned attributes to available
	private JTextField			attributeLabel		= null;	// the current attribute's label
	private JComboBox			linePattern			= null;	// the current attribute's line pattern
	private JComboBox			lineWidth			= null;	// the current attribute's line width
	private JComboBox			lineColor			= null;	// the current attribute's line color
	private JButton				lineCustomColor		= null;	// brings up a color chooser dialog
	private JComboBox			symbolShape			= null;	// the current attribute's symbol shape
	private JComboBox			symbolSize			= null;	// the current attribute's symbol size
	private JComboBox			symbolColor			= null;	// the current attribute's symbol color
	private JButton				symbolCustomColor	= null;	// brings up a color chooser dialog
	// overlay axis
	private JRadioButton		axisHorizontalBtn	= null;	// set axis orientation to horizontal (default)
	private JRadioButton		axisVerticalBtn		= null;	// set axis orientation to vertical
	private JCheckBox			showGridChkBox		= null;	// shows or hides the grid lines
	private JRadioButton		useValueAxisBtn		= null;	// force using value (left) axis instead of overlay (right) axis
	private JRadioButton		useOverlayAxisBtn	= null;	// do not force using overlay axis
	private JComboBox			axisFont			= null;	// axis label font name
	private JComboBox			axisFontSize		= null;	// axis label font size
	private JComboBox			axisFontStyle		= null;	// axis label font style
	// overlay axis label
	private JCheckBox			showAxisLabelChkBox	= null;	// shows or hides the axis label
	private JTextField			axisLabelText		= null;	// the axis label's text
	private JComboBox			axisLabelFont		= null;	// axis label font name
	private JComboBox			axisLabelFontSize	= null;	// axis label font size
	private JComboBox			axisLabelFontStyle	= null;	// axis label font style
	private JRadioButton		axisLblHorizontalBtn= null;	// set axis label orientation to horizontal (default)
	private JRadioButton		axisLblVerticalBtn	= null;	// set axis label orientation to vertical

	/**
	 * Entries are AttributeListEntry objects, and the list is re-sorted through
	 * ChartUtility.sortList after each move or rebuild; both JLists are bound to these models in
	 * afterPanelBuilt.
	 */
	private DefaultListModel	assignedListModel = new DefaultListModel(); // The table model for displaying the list of Attribute names and captions
	private DefaultListModel	availableListModel = new DefaultListModel(); // The table model for displaying the list of Attribute names and captions

	private Bundle				bundle		= KfwBundle.getBundle();		// Our resource bundle
	private Bundle				imageBundle	= KfwImageBundle.getBundle();	// Our image bundle

	private ResourceBundle 		msgBundle	= ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle"); // the message bundle for prompts
	/**
	 * Read only by updateAttributeListsFromState; captions and the available list are built only
	 * when it is a PBasedTable, otherwise attribute names serve as labels.
	 */
	private PBasedModel			model		= null;					// Model containing the PBased to be configured
	/**
	 * Shared with the caller through setState and written in place: axis controls write into it at
	 * once, attribute styles only when saved. Every event method that calls putProperty needs it
	 * to be non-null.
	 */
	private MutablePBased		state		= null;					// This is the state of the properties at any given time.
	private OverlayDialog		dlg			= null;

	private	boolean				isAttrPanelDirty = false;	// set to true when the attribute panel has unsaved edits

	/**
	 * Maps attribute name to caption, already resolved and stripped of control characters; filled
	 * for every supported column by updateAttributeListsFromState and used as the label fallback
	 * for the selected attribute and for newly added overlays. It is created at the end of
	 * afterPanelBuilt.
	 */
	private OrderedMap			attributeCaptions = null;	// saves a reference to the real attribute captions

	/**
	 * Holds the name, not the label, of the single selected assigned attribute; it is null when
	 * the assigned selection is empty or holds several entries. updateStateFromComponent writes
	 * the style panel into the overlay with this name.
	 */
	private String				currentlySelectedAttr = null; // The object of the currently selected attribute.

	/**
	 * Renders a color entry as a blank swatch: each value's toString is parsed by
	 * Colors.parseColor and used as the background, so the items of combos using it must be color
	 * strings that method accepts.
	 */
	static class ColorCellRenderer extends JLabel implements ListCellRenderer {
    	JComboBox		combo;
    	public ColorCellRenderer(JComboBox combo) {
        	this.combo = combo;
        	setOpaque(true);
    	}

    	public Component getListCellRendererComponent( JList list, Object value, int index
				, boolean isSelected, boolean cellHasFocus) {
        	// Set text and color based on selection.
        	setText(" ");
			// The single-space text above gives the label a text-height row even though no text is
			// visible; the parsed color then fills the whole cell as its background.
			Color color = Colors.parseColor(value.toString());
        	setBackground(color);
			// Selection and focus colors are replaced by the item's own color, so a highlighted
			// row still shows its swatch instead of the list's selection color.
			if (isSelected)
				list.setSelectionBackground(color);
			if (cellHasFocus)
				list.setSelectionBackground(color);
        	return this;
    	}
	}

    /**
     * Paints the closed combo's current value through the renderer without the selection colors
     * the base UI would set, so a color swatch keeps its own background in the display area. The
     * renderer is told the item is selected only when the combo has focus and its popup is closed;
     * index -1 marks the display area rather than a list row.
     */
    class MyComboUI extends BasicComboBoxUI {
        public MyComboUI() {
            super();
        }
        public void paintCurrentValue(Graphics g,Rectangle bounds,boolean hasFocus) {
            // Any exception raised while painting is swallowed, so it ends only this paint of the
            // current value and does not propagate into the paint pass.
            try {
                ListCellRenderer renderer = comboBox.getRenderer();
                if(renderer != null) {
                    Component c;
                    if(hasFocus && !isPopupVisible(comboBox))
                        c = renderer.getListCellRendererComponent(listBox, comboBox.getSelectedItem(), -1, true, false);
                    else
                        c = renderer.getListCellRendererComponent(listBox, comboBox.getSelectedItem(), -1, false, false);
                    				currentValuePane.paintComponent(g, c, comboBox, bounds.x, bounds.y, bounds.width, bounds.height);
               }
        	} catch (Exception e) {
        	}
		}
	}
	
	/**
	 * Shows one icon per combo item, where each item is an Integer index into the images loaded in
	 * constructor order from the image bundle; the combos using it are filled with Integers
	 * 0..n-1, so item value, index and icon line up.
	 */
	class ComboBoxRenderer extends JLabel implements ListCellRenderer
    {    	
		ImageIcon[]	images = null;
		
		public ComboBoxRenderer(String[] imgNames)
		{
			// With a null or empty name array, images stays null and no icon is ever set.
			if (imgNames != null && 0 < imgNames.length)
			{
				images = new ImageIcon[imgNames.length]; 
				for (int i = 0; i < imgNames.length; i++)
				{
					images[i] = new ImageIcon(imageBundle.getImage(imgNames[i]));
				}
			}
			setHorizontalAlignment(JLabel.CENTER);
		    setVerticalAlignment(JLabel.CENTER);
		}    
    	
    	public Component getListCellRendererComponent
		( JList list              // the list
        	, Object value            // value to display
        	, int index               // cell index
        	, boolean isSelected      // is the cell selected
        	, boolean cellHasFocus)   // does the cell have focus


    	{
            // The one label is reused for every cell, so a non-Number value or an index outside
            // 0..images.length-1 leaves whatever icon the previous call set.
            if (value instanceof java.lang.Number)
            {
        	    int i = ((Number)value).intValue(); 
        	    if (null != images && 0 <= i && i < images.length)
            	    setIcon(images[i]);
            }
        	return this;
    	}	
    }
	
	/**
	 * List element that pairs an attribute name with its display label; toString gives the label
	 * the JList shows, while equality uses the name alone.
	 */
	class AttributeListEntry {

		private String	name	= null;
		private String	label	= null;

		public AttributeListEntry(String name, String label) {

			this.name = name;
			// The name is required because equals dereferences it; a null label falls back to the
			// name, so lookups can build an entry from a name alone.
			if (this.name == null)
				throw new NullPointerException();
			if (label != null)
				this.label = label;
			else
				this.label = this.name;
		}

		public String getName() {
			return name;
		}
		public String getLabel() {
			return label;
		}

		public String toString() {
			return label;
		}
		/**
		 * Two entries match when their names match, whatever their labels are, which is what lets
		 * contains and indexOf on the list models find an entry built as new
		 * AttributeListEntry(name, null). For example ("x", "X Label") equals ("x", null).
		 */
		public boolean equals(Object obj) {
			boolean isEqual = false;
			if (obj instanceof AttributeListEntry) {
				AttributeListEntry o = (AttributeListEntry) obj;
				if (this.name.equals(o.getName()))
					isEqual = true;
			}
			return isEqual;
		}
	}

	public OverlayPanelHandler() {
	}

	public void beforePanelBuilt( CPanelDialog cPanelDialog ) {
		// Adds only tracing around the base call; the components are looked up later, in
		// afterPanelBuilt.
		Function function =	unit.entry( entryOf.Public, "beforePanelBuilt()" );
		super.beforePanelBuilt(cPanelDialog);
		function.exit();
	}

	/**
	 * Every later method relies on the component fields set here, once the base class has built
	 * the panel.
	 */
	public void afterPanelBuilt() {
		Object obj = null;
		Function function =	unit.entry( entryOf.Public, "afterPanelBuilt()" );
		super.afterPanelBuilt();
		// tPanel returns the built panel; it is kept as a CPanel for getComponent and as the
		// parent for the dialogs this handler opens.
		this.cPanel = (CPanel) this.tPanel();

		// get the attribute panel components
		rootPanel 		 = (JTabbedPane) cPanel.getComponent("Root");
		// Components are found by their names in the panel definition, so a renamed or retyped
		// component makes these casts or later calls on the field fail.
		attributePanel   = (JPanel) cPanel.getComponent("Overlay_Panel");
		axisLabelPanel   = (JPanel) cPanel.getComponent("Overlay_Axis_Label_Panel");
		assignedAttrList = (JList) cPanel.getComponent("Assigned_Attributes_List");
		availableAttrList= (JList) cPanel.getComponent("Available_Attributes_List");
		moveLeft 		 = (JButton) cPanel.getComponent("Shift_Left_Button");
		moveRight 		 = (JButton) cPanel.getComponent("Shift_Right_Button");
		attributeLabel   = (JTextField) cPanel.getComponent("Attribute_Label_TextField");
		linePattern  	 = (JComboBox) cPanel.getComponent("Line_Pattern_ComboBox");
		lineWidth  	 	 = (JComboBox) cPanel.getComponent("Line_Width_ComboBox");
		lineColor  	 	 = (JComboBox) cPanel.getComponent("Line_Color_ComboBox");
		lineCustomColor  = (JButton) cPanel.getComponent("Line_Custom_Color_Button");
		symbolSize  	 = (JComboBox) cPanel.getComponent("Symbol_Size_ComboBox");
		symbolShape  	 = (JComboBox) cPanel.getComponent("Symbol_Shape_ComboBox");
		symbolColor  	 = (JComboBox) cPanel.getComponent("Symbol_Color_ComboBox");
		symbolCustomColor= (JButton) cPanel.getComponent("Symbol_Custom_Color_Button");
		axisHorizontalBtn = (JRadioButton) cPanel.getComponent("Axis_Horizontal_RadioButton"); 
		axisVerticalBtn   = (JRadioButton) cPanel.getComponent("Axis_Vertical_RadioButton"); 
		showGridChkBox    = (JCheckBox)    cPanel.getComponent("ShowGrid_CheckBox");
		useValueAxisBtn   = (JRadioButton) cPanel.getComponent("Use_Value_Axis_RadioButton"); 
		useOverlayAxisBtn = (JRadioButton) cPanel.getComponent("Use_Overlay_Axis_RadioButton"); 
		axisFont       = (JComboBox) cPanel.getComponent("Axis_Font_ComboBox");
		axisFontSize   = (JComboBox) cPanel.getComponent("Axis_FontSize_ComboBox");
		axisFontStyle  = (JComboBox) cPanel.getComponent("Axis_FontStyle_ComboBox");
		// overlay axis label
		showAxisLabelChkBox= (JCheckBox)    cPanel.getComponent("ShowAxisLabel_CheckBox");
		axisLabelText      = (JTextField)   cPanel.getComponent("Axis_Label_TextField");
		axisLabelFont 	   = (JComboBox)    cPanel.getComponent("Axis_Label_Font_ComboBox");
		axisLabelFontSize  = (JComboBox)    cPanel.getComponent("Axis_Label_FontSize_ComboBox");
		axisLabelFontStyle = (JComboBox)    cPanel.getComponent("Axis_Label_FontStyle_ComboBox");
		axisLblHorizontalBtn= (JRadioButton) cPanel.getComponent("Axis_Label_Horizontal_RadioButton"); 
		axisLblVerticalBtn  = (JRadioButton) cPanel.getComponent("Axis_Label_Vertical_RadioButton"); 
		

		// initialize the UI options, etc. from the resource bundle
		rootPanel.setTabPlacement(JTabbedPane.BOTTOM);
		// One border instance is shared by both tab panels.
		EmptyBorder border = new EmptyBorder(4,4,4,4);
		attributePanel.setBorder(border);
		axisLabelPanel.setBorder(border);
	 	// Multiple-interval selection lets several entries move at once; valueChanged treats more
	 	// than one assigned selection as having no current attribute.
	 	assignedAttrList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        assignedAttrList.setModel(assignedListModel);
        availableAttrList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        availableAttrList.setModel(availableListModel);
        attributeLabel.setToolTipText(bundle.getString("KFWz003207r"));
        linePattern.setToolTipText(bundle.getString("KFWz003207h_S_TEXT"));
        // Line pattern items are Integers 0..n-1 drawn as images, so the selected index is the
        // stored pattern value that updateStateFromComponent writes and setAttributeStyleFromState
        // selects.
        ComboBoxRenderer linePatternRenderer = new ComboBoxRenderer(ChartConstants.linePatternImages);
        // A fixed 60x20 cell size, shared by both image renderers.
        Dimension 	size = new Dimension(60, 20);
        linePatternRenderer.setPreferredSize(size);
        linePattern.setRenderer(linePatternRenderer);
       	for (int i = 0; i < ChartConstants.linePatternImages.length; i++)
       	{
       		linePattern.addItem(new Integer(i));
       	}
        lineWidth.setToolTipText(bundle.getString("KFWz003207i_S_TEXT"));
        // Width items come from chartStyleWidths and are later matched by value with
        // setSelectedItem, not by index; symbolSize below is filled from the same list.
        for (int i = 0; i < ChartConstants.chartStyleWidths.length; i++)
        {
     		lineWidth.addItem(ChartConstants.chartStyleWidths[i]);
       	}
        lineColor.setToolTipText(bundle.getString("KFWz003207j"));
        // The custom UI and the swatch renderer make the closed combo show the chosen color; items
        // are the color strings of OverlayDefaultColors in order, which setAttributeStyleDefaults
        // relies on when it selects by index.
        lineColor.setUI(new MyComboUI());
        lineColor.setRenderer(new ColorCellRenderer(lineColor));
        for (int i = 0; i < ChartConstants.OverlayDefaultColors.length; i++)
        {
     		lineColor.addItem(ChartConstants.OverlayDefaultColors[i]);
       	}
        lineCustomColor.getAccessibleContext().setAccessibleName( 
				bundle.getString("KFWcp0137"));
		lineCustomColor.getAccessibleContext().setAccessibleDescription( 
				bundle.getString("KFWcp0138"));   
		lineCustomColor.setToolTipText(bundle.getString("KFWcp0138"));   

        symbolShape.setToolTipText(bundle.getString("KFWz003207l_S_TEXT"));
        // Symbol shapes use the same Integer-index scheme as linePattern, with shape images.
        ComboBoxRenderer symbolShapeRenderer = new ComboBoxRenderer(ChartConstants.symbolShapeImages);
        symbolShapeRenderer.setPreferredSize(size);
        symbolShape.setRenderer(symbolShapeRenderer);
	    for (int i = 0; i < ChartConstants.symbolShapeImages.length; i++)
	    {
	 		symbolShape.addItem(new Integer(i));
	   	}
        symbolSize.setToolTipText(bundle.getString("KFWz003207m_S_TEXT"));
        for (int i = 0; i < ChartConstants.chartStyleWidths.length; i++)
        {
     		symbolSize.addItem(ChartConstants.chartStyleWidths[i]);
       	}
        symbolColor.setToolTipText(bundle.getString("KFWz003207n"));
        symbolColor.setUI(new MyComboUI());
        symbolColor.setRenderer(new ColorCellRenderer(symbolColor));
        for (int i = 0; i < ChartConstants.OverlayDefaultColors.length; i++)
        {
     		symbolColor.addItem(ChartConstants.OverlayDefaultColors[i]);
       	}
        symbolCustomColor.getAccessibleContext().setAccessibleName( 
				bundle.getString("KFWcp0137"));
		symbolCustomColor.getAccessibleContext().setAccessibleDescription( 
				bundle.getString("KFWcp0138"));   
		symbolCustomColor.setToolTipText(bundle.getString("KFWcp0138"));   
        
        useValueAxisBtn.setToolTipText(bundle.getString("KFWz003207o_S_TEXT"));
        useOverlayAxisBtn.setToolTipText(bundle.getString("KFWz003207p_S_TEXT"));
        // The two axis choices are mutually exclusive; the overlay axis is selected at first,
        // until updateOverlayAxisFromState reads -4620 from the state.
        ButtonGroup axisBtnGroup1 = new ButtonGroup();
        axisBtnGroup1.add(useOverlayAxisBtn);
        axisBtnGroup1.add(useValueAxisBtn);
        useOverlayAxisBtn.setSelected(true);
        
		String tooltipText= bundle.getString("KFWcp0112");
		tooltipText = FixMessageFormat.format(bundle.getString("KFWcp0201"), new String[] {tooltipText});
		showGridChkBox.setToolTipText(tooltipText);
		showGridChkBox.getAccessibleContext().setAccessibleName( 
				bundle.getString("KFWcp0200"));
		showGridChkBox.getAccessibleContext().setAccessibleDescription( tooltipText);   
        
		axisHorizontalBtn.setToolTipText(bundle.getString("KFWcp0217"));
		axisHorizontalBtn.getAccessibleContext().setAccessibleName( 
				bundle.getString("KFWcp0109"));
		axisHorizontalBtn.getAccessibleContext().setAccessibleDescription( 
				bundle.getString("KFWcp0217"));   

		axisVerticalBtn.setToolTipText(bundle.getString("KFWcp0216"));
		axisVerticalBtn.getAccessibleContext().setAccessibleName( 
				bundle.getString("KFWcp0108"));
		axisVerticalBtn.getAccessibleContext().setAccessibleDescription( 
				bundle.getString("KFWcp0216"));   

		// Orientation buttons are exclusive, with horizontal preselected, matching the stored
		// value 1 that updateOverlayAxisFromState treats as horizontal.
		ButtonGroup axesBtnGroup2 = new ButtonGroup();
        axesBtnGroup2.add(axisHorizontalBtn);
        axesBtnGroup2.add(axisVerticalBtn);
        axisHorizontalBtn.setSelected(true);

		// overlay axis
        axisFont.setToolTipText(bundle.getString("KFWcp0140"));
		axisFont.getAccessibleContext().setAccessibleName( 
				bundle.getString("KFWcp0104"));
		axisFont.getAccessibleContext().setAccessibleDescription( 
				bundle.getString("KFWcp0140"));   
		for (int i = 0; i < ChartConstants.fontNameList.length; i++)
		{
			axisFont.addItem(ChartConstants.fontNameList[i]);			
		}
		// "Dialog" is also the fallback used when the state has no font name, so the preselection
		// and the state default agree.
		axisFont.setSelectedItem("Dialog");

		axisFontSize.setToolTipText(bundle.getString("KFWcp0141"));
		axisFontSize.getAccessibleContext().setAccessibleName( 
				bundle.getString("KFWcp0105"));
		axisFontSize.getAccessibleContext().setAccessibleDescription( 
				bundle.getString("KFWcp0141"));   
		// Sizes run from 8 through 24 inclusive, 17 Integer items; the default is selected by
		// value, so it only takes effect if DEFAULT_OVERLAY_FONT_SIZE is an Integer in that range.
		for (int i = 8; i <= 24; i++)
		{
			axisFontSize.addItem(new Integer(i));			
		}
		axisFontSize.setSelectedItem(ChartConstants.DEFAULT_OVERLAY_FONT_SIZE);

		axisFontStyle.setToolTipText(bundle.getString("KFWcp0142"));
		axisFontStyle.getAccessibleContext().setAccessibleName( 
				bundle.getString("KFWcp0106"));
		axisFontStyle.getAccessibleContext().setAccessibleDescription( 
				bundle.getString("KFWcp0142"));   
		// Only the first element of each fontStyleList pair is shown; the state stores the pair's
		// position, which updateStateFromComponent recovers by matching this text.
		for (int i = 0; i < ChartConstants.fontStyleList.length; i++)
		{
			axisFontStyle.addItem(ChartConstants.fontStyleList[i].first);			
		}

		// overlay axis label
		showAxisLabelChkBox.setToolTipText(bundle.getString("KFWcp0205"));
		showAxisLabelChkBox.getAccessibleContext().setAccessibleName( 
				bundle.getString("KFWcp0204"));
		showAxisLabelChkBox.getAccessibleContext().setAccessibleDescription( 
				bundle.getString("KFWcp0205"));   

		axisLabelText.setToolTipText(bundle.getString("KFWcp0206"));
		axisLabelText.getAccessibleContext().setAccessibleName( 
				bundle.getString("KFWcp0206"));
		axisLabelText.getAccessibleContext().setAccessibleDescription( 
				bundle.getString("KFWcp0206"));   
		
		// The axis label font controls repeat the axis font setup and share its tooltips,
		// accessible names and item lists.
		axisLabelFont.setToolTipText(bundle.getString("KFWcp0140"));
		axisLabelFont.getAccessibleContext().setAccessibleName( 
				bundle.getString("KFWcp0104"));
		axisLabelFont.getAccessibleContext().setAccessibleDescription( 
				bundle.getString("KFWcp0140"));   
		for (int i = 0; i < ChartConstants.fontNameList.length; i++)
		{
			axisLabelFont.addItem(ChartConstants.fontNameList[i]);			
		}
		axisLabelFont.setSelectedItem("Dialog");

		axisLabelFontSize.setToolTipText(bundle.getString("KFWcp0141"));
		axisLabelFontSize.getAccessibleContext().setAccessibleName( 
				bundle.getString("KFWcp0105"));
		axisLabelFontSize.getAccessibleContext().setAccessibleDescription( 
				bundle.getString("KFWcp0141"));   
		for (int i = 8; i <= 24; i++)
		{
			axisLabelFontSize.addItem(new Integer(i));			
		}
		axisLabelFontSize.setSelectedItem(ChartConstants.DEFAULT_OVERLAY_FONT_SIZE);

		axisLabelFontStyle.setToolTipText(bundle.getString("KFWcp0142"));
		axisLabelFontStyle.getAccessibleContext().setAccessibleName( 
				bundle.getString("KFWcp0106"));
		axisLabelFontStyle.getAccessibleContext().setAccessibleDescription( 
				bundle.getString("KFWcp0142"));   
		for (int i = 0; i < ChartConstants.fontStyleList.length; i++)
		{
			axisLabelFontStyle.addItem(ChartConstants.fontStyleList[i].first);			
		}

        axisLblVerticalBtn.setToolTipText(bundle.getString("KFWcp0210"));
        axisLblVerticalBtn.getAccessibleContext().setAccessibleName( 
				bundle.getString("KFWcp0108"));
		axisLblVerticalBtn.getAccessibleContext().setAccessibleDescription( 
				bundle.getString("KFWcp0210"));   
        
        axisLblHorizontalBtn.setToolTipText(bundle.getString("KFWcp0211"));
        axisLblHorizontalBtn.getAccessibleContext().setAccessibleName( 
				bundle.getString("KFWcp0109"));
		axisLblHorizontalBtn.getAccessibleContext().setAccessibleDescription( 
				bundle.getString("KFWcp0211"));   

		// Label orientation buttons are exclusive, with horizontal preselected to match the stored
		// default of 1.
		ButtonGroup axisLabelBtnGroup3 = new ButtonGroup();
		axisLabelBtnGroup3.add(axisLblHorizontalBtn);
		axisLabelBtnGroup3.add(axisLblVerticalBtn);
		axisLblHorizontalBtn.setSelected(true);
     
        // Listeners are attached before the defaults are applied, so the programmatic selections
        // that follow fire item events that set isAttrPanelDirty; setAttributeStyleDefaults clears
        // the flag again as its last step.
        registerComponentListeners();
        // This works before attributeCaptions exists because currentlySelectedAttr is still null,
        // so the caption map is not read.
        setAttributeStyleDefaults();
        // disable most of the attribute editors
        enableAttributeStylePanel(false);
        // No list entries exist yet, so both move buttons start disabled.
        syncAttrButtons();
        // Created last; updateAttributeListsFromState fills it once setData runs.
        attributeCaptions = new OrderedMap();

		function.exit();
	}

    /*
     * prompt to save the edited attribute
     */
    public void promptToSave()
    {
		// Asks with a yes/no dialog whether to keep the edits made to the attribute that was
		// selected. Yes writes them through updateStateFromComponent; any other answer, including
		// closing the dialog, reloads the style panel from the state for currentlySelectedAttr and
		// so discards the edits.
		Object obj = null;
		Function function =	unit.entry( entryOf.Private, "promptToSave()" );
		int n = JOptionPane.showConfirmDialog(
			WindowAdapter.getFrame(cPanel)
			, msgBundle.getString("CHART_OVERLAY_SAVE_PROMPT_MSG")
			, bundle.getString("KFWz003207a")
			, JOptionPane.YES_NO_OPTION);
		// Cleared up front; the reload branch fires item and document events that set it again,
		// and setAttributeStyleFromState clears it once more as it finishes when a state is set.
		isAttrPanelDirty = false;
		if (n == JOptionPane.YES_OPTION) {
	 		// save the current selection into the state
	 		updateStateFromComponent();
		} 
		else {
			setAttributeStyleFromState();
		}
		function.exit();
    }
	
    /*
     * Update the enable/disable states
     */
	private void enableAttributeStylePanel(boolean enable)
	{
		// Toggles the label field, both enabled and editable, and the width, color and custom
		// color controls for line and symbol; linePattern and symbolShape are left as they are.
		attributeLabel.setEnabled(enable);
		attributeLabel.setEditable(enable);
		lineWidth.setEnabled(enable);
		lineColor.setEnabled(enable);
		lineCustomColor.setEnabled(enable);
		symbolSize.setEnabled(enable);
		symbolColor.setEnabled(enable);
		symbolCustomColor.setEnabled(enable);
	}
	/*
	 * Update enable state of the Overlay Axis panel
	 */
	private void enableOverlayAxisPanel(boolean enable)
	{
		// The last tab of rootPanel is switched along with the axis controls, so the axis label
		// tab must stay last in the panel definition. It is called with false while the value axis
		// is chosen.
		showGridChkBox.setEnabled(enable);
		axisHorizontalBtn.setEnabled(enable);
		axisVerticalBtn.setEnabled(enable);
		axisFont.setEnabled(enable);
		axisFontSize.setEnabled(enable);
		axisFontStyle.setEnabled(enable);
		rootPanel.setEnabledAt(rootPanel.getTabCount()-1, enable);
	}
	/*
	 * update state of assign buttons
	 */
	private void syncAttrButtons()
	{
		// getSelectedIndex is -1 when nothing is selected, so each button is enabled only while
		// its source list has a selection.
		moveLeft.setEnabled(0 <=availableAttrList.getSelectedIndex()); 
		moveRight.setEnabled(0 <=assignedAttrList.getSelectedIndex());
	}
	
	/*
	 * Move the array list items.
	 */
    private void moveAvailableToAssigned()
    {
    	// Walks the selected indices from highest to lowest so that each removal leaves the
    	// remaining lower indices valid: for selected rows 1 and 3, row 3 goes first, then row 1.
    	// The state is untouched; updateStateFromComponent later creates default overlays for the
    	// new entries.
    	int[] fromSelectedItems = availableAttrList.getSelectedIndices();
    	for (int i = fromSelectedItems.length-1; 0 <= i; --i)
    	{
    		assignedListModel.addElement(availableListModel.remove(fromSelectedItems[i]));
    	}
    	// now sort the entries 
    	Array sortedlist = new Array(assignedListModel.toArray());
		ChartUtility.sortList(sortedlist, null); // use default list comparitor
    	assignedListModel.removeAllElements(); 
		java.util.Enumeration e = sortedlist.elements();
		while (e.hasMoreElements())
		{
			assignedListModel.addElement(e.nextElement());
		}
    }
    
    /*
     * Move the array list items.
     */
    private void moveAssignedToAvailable()
    {
    	// Same highest-to-lowest removal as moveAvailableToAssigned; the overlays of moved entries
    	// are dropped from the state only when updateStateFromComponent runs.
    	int[] fromSelectedItems = assignedAttrList.getSelectedIndices();
    	for (int i = fromSelectedItems.length-1; 0 <= i; --i)
    	{
    		availableListModel.addElement(assignedListModel.remove(fromSelectedItems[i]));
    	}
    	// disable most of the attribute editors if nothing selected
    	if (assignedListModel.isEmpty())
    	{
    		enableAttributeStylePanel(false);
    	}
    	// now sort the entries 
    	Array sortedlist = new Array(availableListModel.toArray());
		ChartUtility.sortList(sortedlist, null); // use default list comparitor
    	availableListModel.removeAllElements(); 
		java.util.Enumeration e = sortedlist.elements();
		while (e.hasMoreElements())
		{
			availableListModel.addElement(e.nextElement());
		}
	}
	
    /*
     * Update the overlay axis controls from the state.
     */
    private void updateOverlayAxisFromState()
    {
		// Copies the axis and axis label settings from the state into the controls, and does
		// nothing without a state. A missing Boolean reads as false, a missing font name as
		// "Dialog" and a missing size as DEFAULT_OVERLAY_FONT_SIZE.
		Object obj = null;
		Function function =	unit.entry(entryOf.Private, "updateOverlayAxisFromState()");
		if (this.state != null)
		{
			// True means the value axis is used, which also disables the overlay axis controls and
			// the last tab.
			boolean bval = ((Boolean)this.state.getProperty("-4620", Boolean.FALSE)).booleanValue();
			if (bval)
			{
				this.useValueAxisBtn.setSelected(true);
				this.useOverlayAxisBtn.setSelected(false);
				enableOverlayAxisPanel(false);
			}
			else
			{
				this.useValueAxisBtn.setSelected(false);
				this.useOverlayAxisBtn.setSelected(true);
				enableOverlayAxisPanel(true);
			}
			this.showGridChkBox.setSelected(((Boolean)this.state.getProperty("-4609", Boolean.FALSE)).booleanValue());
			this.axisFont.setSelectedItem((String)this.state.getProperty("-4616", "Dialog"));
			this.axisFontSize.setSelectedItem((Integer)this.state.getProperty("-4617", ChartConstants.DEFAULT_OVERLAY_FONT_SIZE));
			// The stored style is a position in fontStyleList, with null read as 0; the combo is
			// selected by that entry's display text.
			Integer fontStyle = (Integer)this.state.getProperty("-4618");
			if (fontStyle == null) fontStyle = new Integer(0);
			this.axisFontStyle.setSelectedItem(ChartConstants.fontStyleList[fontStyle.intValue()].first);
			// Orientation 1 is horizontal and any other stored value selects vertical; the default
			// is 1.
			fontStyle = (Integer) this.state.getProperty("-4619", new Integer(1));
			if (fontStyle.intValue() == 1)
			{
				this.axisHorizontalBtn.setSelected(true);
				this.axisVerticalBtn.setSelected(false);
			}
			else
			{
				this.axisHorizontalBtn.setSelected(false);
				this.axisVerticalBtn.setSelected(true);
			}
			// update axis label
			this.showAxisLabelChkBox.setSelected(((Boolean)this.state.getProperty("-4610", Boolean.FALSE)).booleanValue());
			// Only non-empty text is resolved and flattened to one line. setText fires the
			// document events, so insertUpdate and removeUpdate write the shown text back to
			// -4611.
			String text = (String) this.state.getProperty("-4611", "");
			if (text != null) { 
				//if there is length to the axislabel then resolve and remove the newlines
				//  otherwise just display the empty string.
				if (0 < text.length()) {
					// resolve and then remove carriage return and newline since figures must
					//  have only one line all the time.
					text = ChartUtility.removeControlCharacters(NamedAttributeHelper.resolveText(text), true);
				}
				this.axisLabelText.setText(text);
			}
			this.axisLabelFont.setSelectedItem((String)this.state.getProperty("-4612", "Dialog"));
			this.axisLabelFontSize.setSelectedItem((Integer)this.state.getProperty("-4613", ChartConstants.DEFAULT_OVERLAY_FONT_SIZE));
			fontStyle = (Integer)this.state.getProperty("-4614");
			if (fontStyle == null) fontStyle = new Integer(0);
			this.axisLabelFontStyle.setSelectedItem(ChartConstants.fontStyleList[fontStyle.intValue()].first);
			// Same orientation rule as the axis: 1 is horizontal, anything else vertical.
			fontStyle = (Integer) this.state.getProperty("-4615", new Integer(1));
			if (fontStyle.intValue() == 1)
			{
				this.axisLblHorizontalBtn.setSelected(true);
				this.axisLblVerticalBtn.setSelected(false);
			}
			else
			{
				this.axisLblHorizontalBtn.setSelected(false);
				this.axisLblVerticalBtn.setSelected(true);
			}
		}
		function.exit();

    }
    
    /*
     * Initialize the attribute lists.
     */
    private void updateAttributeListsFromState()
    {
		// Builds both attribute lists from the state and the model. With stored overlays, the
		// assigned list is replaced by one sorted entry per overlay, labelled with the model
		// attribute's caption when the model is a PBasedTable and holds that attribute, else with
		// the name. Without overlays, the assigned list is left unchanged and only the style
		// defaults are reset.
		Object obj = null;
		Function function =	unit.entry( entryOf.Private, "updateAttributeListsFromState()" );
		if (this.state != null)
		{
			// init/reset avilable and assigned Attribute lists 
			Sequence overlays = (Sequence) this.state.getProperty(" -4600");
			if (overlays != null && !overlays.isEmpty()) {
				this.assignedListModel.clear();
				java.util.Enumeration e = overlays.elements();
				while (e.hasMoreElements()) {
					PBased pbased = (PBased)e.nextElement();
					// -4601 holds the attribute name, which links an overlay to a model column and
					// to a list entry.
					String attrName = (String)pbased.getProperty("-4601");
					// If the model is a PBasedTable, then get the attribute caption, otherwise
					//  just use the attribute name as the label
					String attrCaption = null;
					if (this.model instanceof PBasedTable) {
						// get the attribute caption from the model.
						Attribute attr = ChartUtility.getAttribute((PBasedTable)this.model, attrName);
						if (null != attr) {
							attrCaption = (String) attr.getProperty("-16009");
							if (null == attrCaption)
								attrCaption = attrName;
							else
								// resolve and then remove carriage return and newline since figures must
								//  have only one line all the time.
								attrCaption = ChartUtility.removeControlCharacters(
									NamedAttributeHelper.resolveText(attrCaption), true);
							if (function.isTracing(classOf.Detail))
							 	function.print("found Attribute: " + attr + ", with caption: " + attrCaption);
						}
						else if (function.isTracing(classOf.Detail))
						 	function.print("unable to find Attribute named: " + attrName);
					}
					else if (function.isTracing(classOf.Detail))
                        function.print("unable to find Attribute: " + attrName + " from model: " + this.model);
						
					// Covers both the non-table model and the attribute-not-found cases.
					if (null == attrCaption) {
						attrCaption = attrName;
					}
					this.assignedListModel.addElement(new AttributeListEntry(attrName, attrCaption));
					if (function.isTracing(classOf.Detail))
                        function.print("adding to the assignedListModel Attribute name: " + attrName + ", caption:" + attrCaption);
				}
				// now sort the entries 
				Array sortedlist = new Array(this.assignedListModel.toArray());
				ChartUtility.sortList(sortedlist, null); // use default list comparitor
				this.assignedListModel.removeAllElements(); 
				java.util.Enumeration e1 = sortedlist.elements();
				while (e1.hasMoreElements())
				{
					this.assignedListModel.addElement(e1.nextElement());
				}
				 
			}
			else {
				// set all the defaults again
				setAttributeStyleDefaults();
			}
			
			// done with assigned list, now init (or reset) the available list.
			if (this.model instanceof PBasedTable) {
				// The available list is built only for a PBasedTable: its columns are filtered by
				// the supported types read from the -17500 entry of the -4050 properties,
				// defaulting to java.lang.Number when absent.
				Sequence attrs = ((PBasedTable)this.model).getColumns();
				PBased properties = (PBased) this.state.getProperty("-4050");
				String[] supportedTypes = null;
				if (properties != null)
					supportedTypes = (String[]) properties.getProperty("-17500");
				if (supportedTypes == null) {
					supportedTypes = new String[] { "java.lang.Number" };
					if (function.isTracing(classOf.Detail))
						function.print("WARNING: no FW_Properties.SUPPORTED_TYPES found, using default of java.lang.Number ");
				}			
				// if no supportedTypes or no attrs found, do nothing 
				if (supportedTypes.length > 0 && null != attrs && !attrs.isEmpty())
				{
					// Reset the available list to exclude the assigned attrs and includes all attrs that match the supported types. 
					java.util.Enumeration e = attrs.elements();
					while (e.hasMoreElements())
					{
						Object obj1 = e.nextElement();
						// Column entries that are not Attributes are skipped.
						if (obj1 instanceof Attribute)
						{
							Attribute attr = (Attribute)obj1;
							String name = (String) attr.getProperty("-1022");
							String caption = (String) attr.getProperty("-16009");
							if (null == caption)
								caption = name;

							// Captions are recorded for every supported column, assigned or not,
							// so attributeCaptions can supply labels for either list; only columns
							// not already assigned, matched by name, join the available list.
							if (attr.isSupportedType(supportedTypes)) 
							{
								// resolve and then remove carriage return and newline since figures must
								//  have only one line all the time.
								caption = ChartUtility.removeControlCharacters(NamedAttributeHelper.resolveText(caption), true);
								// save note nof new captions
								this.attributeCaptions.put(name, caption);
								// add to lists if not already assigned
								AttributeListEntry abe = new AttributeListEntry(name, caption);
								if (!this.assignedListModel.contains(abe))
								{
									this.availableListModel.addElement(abe);
									if (function.isTracing(classOf.Detail))
				                        function.print("adding to availableListModel Attribute name: " + name + ", caption:" + caption);
								}
							}
						}						
					}
				}
			}
		}
		
		
		if (function.isTracing(classOf.Detail))
        {
           	function.print("assignedListModel: " + this.assignedListModel);
           	function.print("availableListModel: " + this.availableListModel);
        }
		function.exit();
    }
    
    /*
     * Initialize the attribute panel from the state of the selected attribute.
     */
    private void setAttributeStyleFromState()
    {
		Object obj = null;
		// Loads the style panel from the overlay whose name equals currentlySelectedAttr. The scan
		// does not stop at a match, so with repeated names the last match's values stay in the
		// controls. When no overlay matches, or there are none, the defaults are applied instead.
		Function function =	unit.entry( entryOf.Private, "updateAttributeStyleFromState()" );
		if (this.state != null)
		{
			Sequence overlays = null;
			obj = this.state.getProperty(" -4600");
			if (obj instanceof Sequence)
				overlays = (Sequence) obj;
			if (overlays != null && !overlays.isEmpty())
			{
				// find the properties for the current attribute and set them
				boolean found = false;
				Enumeration e = overlays.elements();
				while (e.hasMoreElements())
				{
					PBased pbased = (PBased)e.nextElement();
					String attrName = (String)pbased.getProperty("-4601");
					if (null != attrName && attrName.equals(this.currentlySelectedAttr))
					{
						found = true;
						String label = (String)pbased.getProperty("-4602");
						// An empty or missing stored label falls back to the resolved caption,
						// then to an empty field.
						if (null == label || label.length() < 1)
							label = (String)this.attributeCaptions.get(attrName);
						this.attributeLabel.setText(label == null ? "" : label);
						// Pattern and shape are stored as item positions and selected by index,
						// while width and size are selected by value among the chartStyleWidths
						// items; a missing value selects the first item.
						Integer intobj = (Integer)pbased.getProperty("-4603");
						if (null == intobj)
							this.linePattern.setSelectedIndex(0);
						else
							this.linePattern.setSelectedIndex(intobj.intValue());
						intobj = (Integer)pbased.getProperty("-4605");
						if (null == intobj)
							this.lineWidth.setSelectedIndex(0);
						else
							this.lineWidth.setSelectedItem(intobj);
						String hexstr = (String)pbased.getProperty("-4604");
						// setColor selects the stored color string and inserts it at the top of
						// the combo when it is not an item yet, as with a custom color picked
						// earlier.
						this.setColor(this.lineColor, hexstr);
						intobj = (Integer)pbased.getProperty("-4606");
						if (null == intobj)
							this.symbolShape.setSelectedIndex(0);
						else
							this.symbolShape.setSelectedIndex(intobj.intValue());
						intobj = (Integer)pbased.getProperty("-4608");
						if (null == intobj)
							this.symbolSize.setSelectedIndex(0);
						else
							this.symbolSize.setSelectedItem(intobj);
						hexstr = (String)pbased.getProperty("-4607");
						this.setColor(this.symbolColor, hexstr);
					}
				}
				if (!found)
				{
					// not found, set to default
					this.setAttributeStyleDefaults();
				}
				// Loading the controls fires events that set the flag; clearing it here keeps a
				// plain selection from counting as an edit.
				this.isAttrPanelDirty = false;
			}
			else {
				setAttributeStyleDefaults();
			}
		}
		function.exit();
    }
    
    /*
     * Remove the specified attribute name from the pbased.
     */
    private void removeAttributeFromState(String name)
    {
		Object obj = null;
		// Removes the first overlay in the state's sequence whose name equals the given one; a
		// null name, a missing state or a missing or empty sequence does nothing. The sequence is
		// read from the state, so only a sequence already stored there is changed.
		Function function =	unit.entry( entryOf.Private, "removeAttributeFromState(String)" );
		if (this.state != null && null != name)
		{
			Sequence overlays = (Sequence) this.state.getProperty(" -4600");
			if (overlays != null && !overlays.isEmpty())
			{
				java.util.Enumeration e = overlays.elements();
				while (e.hasMoreElements())
				{
					PBased pbased = (PBased)e.nextElement();
					String attrName = (String)pbased.getProperty("-4601");
					if (null != attrName && attrName.equals(name))
					{
						// obj doubles as the found marker, and removal happens only after the
						// enumeration ends.
						obj = pbased;
						break;
					}
				}
				if (null != obj)
					overlays.remove(obj);
			}
		}
		function.exit();
    }
    
    /*
     * select the given color in the combo box, adding it if it is not an option yet
     */
    private void setColor(JComboBox combo, String hexColor)
    {
		Object obj = null;
		// Items are compared with equals, so the color string must match an existing item's text
		// exactly to be reused; otherwise it is inserted at position 0 and selected, which shifts
		// every existing item down by one.
		Function function =	unit.entry( entryOf.Private, "setColor(JComboBox, String)" );
	if (null != combo && hexColor != null)
    {
    	// check whether the color is already available
		boolean found = false;
		for (int i = 0; i < combo.getItemCount(); i++)
		{
			found = combo.getItemAt(i).equals(hexColor);
			if (found)
				break;
		}
		if (found)
		{
			combo.setSelectedItem(hexColor);
		}
		else
		{
		    combo.insertItemAt(hexColor, 0);
		    combo.setSelectedItem(hexColor);
		}
	}
		else
		{
		    // With a null color string the first item is selected.
		    combo.setSelectedIndex(0);
		}
			
	function.exit();
    }
    
	/*
	 * Register this handler as listener on the components.
	 */
	private void registerComponentListeners()
	{
		Object obj = null;
		// One handler instance receives every event, and the event methods tell sources apart by
		// identity. The label field and the axis label text get both action (Enter) and document
		// listeners, and every style combo gets an item listener, so any selection change,
		// including one made by code, marks the panel dirty.
		Function function =	unit.entry( entryOf.Private, "registerComponentListeners()" );

	    assignedAttrList.getSelectionModel().addListSelectionListener(this);
		availableAttrList.getSelectionModel().addListSelectionListener(this);
		moveLeft.addActionListener(this);
		moveRight.addActionListener(this);
		attributeLabel.addActionListener(this);
		attributeLabel.getDocument().addDocumentListener(this);
        linePattern.addItemListener(this);
        lineWidth.addItemListener(this);
        lineColor.addItemListener(this);
        lineCustomColor.addActionListener(this);
        symbolShape.addItemListener(this);
        symbolSize.addItemListener(this);
        symbolColor.addItemListener(this);
        symbolCustomColor.addActionListener(this);

        useValueAxisBtn.addActionListener(this);
        useOverlayAxisBtn.addActionListener(this);

	    axisHorizontalBtn.addActionListener(this);
        axisVerticalBtn.addActionListener(this);
        
		showGridChkBox.addActionListener(this);
		
		// overlay axis label
		axisLblHorizontalBtn.addActionListener(this);
        axisLblVerticalBtn.addActionListener(this);

		showAxisLabelChkBox.addActionListener(this);
		
		axisLabelText.addActionListener(this);
		axisLabelText.getDocument().addDocumentListener(this);
		
		function.exit();
	

	}
	
	/*
	 * Remove this handler as listener from the components.
	 */
	private void deregisterComponentListeners()
	{
		Object obj = null;
		// Removes this handler's selection, action, document and item listeners from the lists,
		// buttons, label field, combos and axis controls.
		Function function =	unit.entry( entryOf.Private, "deregisterComponentListeners()" );

		assignedAttrList.getSelectionModel().removeListSelectionListener(this);
		availableAttrList.getSelectionModel().removeListSelectionListener(this);
		moveLeft.removeActionListener(this);
		moveRight.removeActionListener(this);
		attributeLabel.removeActionListener(this);
		attributeLabel.getDocument().removeDocumentListener(this);
		linePattern.removeItemListener(this);
		lineWidth.removeItemListener(this);
		lineColor.removeItemListener(this);
		lineCustomColor.removeActionListener(this);
		symbolShape.removeItemListener(this);
		symbolSize.removeItemListener(this);
		symbolColor.removeItemListener(this);
		symbolCustomColor.removeActionListener(this);

		useValueAxisBtn.removeActionListener(this);
		useOverlayAxisBtn.removeActionListener(this);

		axisHorizontalBtn.removeActionListener(this);
		axisVerticalBtn.removeActionListener(this);
        
		showGridChkBox.removeActionListener(this);
		
		// overlay axis label
		axisLblHorizontalBtn.removeActionListener(this);
		axisLblVerticalBtn.removeActionListener(this);

		showAxisLabelChkBox.removeActionListener(this);
		
		function.exit();

	}
	
	/**
	 * Resets the style panel to defaults for currentlySelectedAttr: its caption as the label, the
	 * default pattern, width, shape and size, and colors chosen to avoid those already in use.
	 * With stored overlays, the line color search starts at the attribute's position in the
	 * assigned list and skips any OverlayDefaultColors entry already used as an overlay line
	 * color; symbol colors are picked the same way. Example: the attribute is at position 2 and
	 * OverlayDefaultColors[2] is already in use, so position 3 is tried next; running past the end
	 * selects DEFAULT_OVERLAY_COLOR.
	 */
	private void setAttributeStyleDefaults()
	{
		Object obj = null;
		Function function =	unit.entry( entryOf.Private, "setAttributeStyleDefaults()" );
		// reset the defaults
		String caption = null;
		if (null != currentlySelectedAttr) {
			caption = (String)this.attributeCaptions.get(currentlySelectedAttr);
		}
		this.attributeLabel.setText(caption == null ? "" : caption);
		this.linePattern.setSelectedIndex(ChartConstants.DEFAULT_OVERLAY_LINE_PATTERN.intValue());
		this.lineWidth.setSelectedItem(ChartConstants.DEFAULT_OVERLAY_LINE_WIDTH);
		this.symbolShape.setSelectedIndex(ChartConstants.DEFAULT_OVERLAY_SYMBOL_SHAPE.intValue());
		this.symbolSize.setSelectedItem(ChartConstants.DEFAULT_OVERLAY_SYMBOL_SIZE);
		if (this.state != null)
		{
			obj = this.state.getProperty(" -4600");
			Sequence existingOverlays = null;
			if (obj instanceof Sequence && !((Sequence)obj).isEmpty())
			{
				existingOverlays = (Sequence) obj;
				
				// build a list of already assigned colors
				Array assignedColors = new Array();
				for (int i = 0; i < existingOverlays.size(); i++)
				{
					PBased pbased = (PBased)existingOverlays.at(i);
					String hexstr = (String)pbased.getProperty("-4604");
					assignedColors.add(hexstr);
				}
				// default to next unassigned color and symbol 
				int index = 0;
				if (null != this.currentlySelectedAttr)
				{
				    // indexOf matches by name, and Math.max turns the -1 of an entry missing from
				    // the list into 0.
				    index = Math.max(0, this.assignedListModel.indexOf(new AttributeListEntry(this.currentlySelectedAttr, null)));
				}
				while (index < ChartConstants.OverlayDefaultColors.length && assignedColors.contains(ChartConstants.OverlayDefaultColors[index]))
				{
					++index;
				}
				// now set the color
				if (index >= ChartConstants.OverlayDefaultColors.length)
					this.lineColor.setSelectedItem(ChartConstants.DEFAULT_OVERLAY_COLOR);
				else
				    this.lineColor.setSelectedIndex(index);

				// now do the symbol
				assignedColors.clear();
				for (int i = 0; i < existingOverlays.size(); i++)
				{
					PBased pbased = (PBased)existingOverlays.at(i);
					String hexstr = (String)pbased.getProperty("-4607");
					assignedColors.add(hexstr);
				}
				// default to next unassigned color
				index = 0;
				if (null != this.currentlySelectedAttr)
				{
				    index = Math.max(0, this.assignedListModel.indexOf(new AttributeListEntry(this.currentlySelectedAttr, null)));
				}
				while (index < ChartConstants.OverlayDefaultColors.length && assignedColors.contains(ChartConstants.OverlayDefaultColors[index]))
				{
					++index;
				}
				// now set the color
				if (index >= ChartConstants.OverlayDefaultColors.length)
					this.symbolColor.setSelectedItem(ChartConstants.DEFAULT_OVERLAY_COLOR);
				else
				    this.symbolColor.setSelectedIndex(index);
				
				existingOverlays = null;
			}
			else if (null != currentlySelectedAttr)
			{
			    // Without stored overlays, both colors are the default color at the attribute's
			    // list position, or DEFAULT_OVERLAY_COLOR when the attribute is absent or lies
			    // past the end of the defaults.
			    int i = this.assignedListModel.indexOf(new AttributeListEntry(this.currentlySelectedAttr, null));
				if (0 <= i && i < ChartConstants.OverlayDefaultColors.length)
				{
				    this.lineColor.setSelectedItem(ChartConstants.OverlayDefaultColors[i]);
				    this.symbolColor.setSelectedItem(ChartConstants.OverlayDefaultColors[i]);
				}
				else
				{
				    this.lineColor.setSelectedItem(ChartConstants.DEFAULT_OVERLAY_COLOR);
				    this.symbolColor.setSelectedItem(ChartConstants.DEFAULT_OVERLAY_COLOR);
				}
			}
			else
			{
			    this.lineColor.setSelectedItem(ChartConstants.DEFAULT_OVERLAY_COLOR);
			    this.symbolColor.setSelectedItem(ChartConstants.DEFAULT_OVERLAY_COLOR);
			}
			
		}
		else
		{
		    this.lineColor.setSelectedItem(ChartConstants.DEFAULT_OVERLAY_COLOR);
		    this.symbolColor.setSelectedItem(ChartConstants.DEFAULT_OVERLAY_COLOR);
		}
		// Cleared last, after the selections above have fired their item events.
		isAttrPanelDirty = false;
		
		function.exit();
	}


/**
 * Implements the ListSelectionListener interface.
 */
  public void valueChanged	(	ListSelectionEvent	e	 ) {

   	// Reacts to selection changes in both lists. For the assigned list, pending edits are offered
   	// for saving first, while currentlySelectedAttr and the controls still describe the previous
   	// attribute, so the save lands on that attribute; only then is the new selection read. Exactly
   	// one selected entry becomes the current attribute and its stored style is loaded, while no
   	// selection or several clear it.
   	Object source = e.getSource();
	
	if (source == availableAttrList.getSelectionModel())
	{
		// since available attributes do not have style info, disable the attribute style panel
		enableAttributeStylePanel(false);
	}

	if (source == assignedAttrList.getSelectionModel())
	{
			if (isAttrPanelDirty)
			{
				promptToSave();
			}
			if (assignedAttrList.isSelectionEmpty())
			{
				this.currentlySelectedAttr = null;
			}
			else if (1 < assignedAttrList.getSelectedIndices().length)
			{
				//clear the attribute style panel since multiple attrs were selected.
				enableAttributeStylePanel(false);
				this.currentlySelectedAttr = null;
			}
			else
			{
	    		// The name, not the label, is kept, since overlays are matched by name.
	    		this.currentlySelectedAttr = ((AttributeListEntry)assignedAttrList.getSelectedValue()).getName();
	    		if (this.currentlySelectedAttr != null)
	    		{
					enableAttributeStylePanel(true);
					// UI must be sync'd so use the state to update the UI
	    			setAttributeStyleFromState();
				}
			}
	}
	
	// update left/right attribute button availability
	syncAttrButtons();

  }

	/**
	* implements java.awt.event.ActionListener
	 */
  public void actionPerformed(ActionEvent event) {
		// Routes button, check box and Enter events by their source. The move and custom color
		// buttons only change the lists or combos, and Enter in the attribute label marks the
		// panel dirty. Axis and axis label choices are written into the state at once, so a state
		// must be set before the panel is used.
		Object source = event.getSource();
		if (source == this.moveLeft)
		{
	  		moveAvailableToAssigned();
		}
		else if (source == this.moveRight)
		{
	  		moveAssignedToAvailable();
		}
		else if (source == this.lineCustomColor)
		{
	    	doCustomColor(this.lineColor);
 		}
		else if (source == this.symbolCustomColor)
		{
			doCustomColor(this.symbolColor);
		}
		else if (source == this.attributeLabel)
		{
			this.isAttrPanelDirty = true;
		}
		else if (source == this.axisHorizontalBtn || source == this.axisVerticalBtn)
		{
		    // Orientation is stored as 1 for horizontal and 2 for vertical.
		    this.state.putProperty("-4619", 
									this.axisHorizontalBtn.isSelected()
									? new Integer(1)
									: new Integer(2));
		}
		else if (source == this.axisLblHorizontalBtn || source == this.axisLblVerticalBtn)
		{
            this.state.putProperty("-4615", 
									this.axisLblHorizontalBtn.isSelected()
									? new Integer(1)
									: new Integer(2));
		}
		else if (source == this.showGridChkBox)
		{
        	this.state.putProperty("-4609", new Boolean(this.showGridChkBox.isSelected()));
		}
		else if (source == this.showAxisLabelChkBox)
		{
        	this.state.putProperty("-4610", new Boolean(this.showAxisLabelChkBox.isSelected()));
		}
		else if (source == this.axisLabelText)
		{
        	this.state.putProperty("-4611", this.axisLabelText.getText() == null ? "" : this.axisLabelText.getText());
		}
		else if (source == this.useValueAxisBtn || source == this.useOverlayAxisBtn)
		{
			// True in -4620 means the value axis; the overlay axis controls are enabled only when
			// it is false.
			boolean enable = this.useValueAxisBtn.isSelected();
        	this.state.putProperty("-4620", enable);
        	enableOverlayAxisPanel(!enable);
		}
	}
	
	/**
	 * Edits to the axis label text are copied into the state on every change; edits to the other
	 * watched document, the attribute label, only mark the style panel dirty.
	 */
	public void insertUpdate(DocumentEvent e) {
		if (e.getDocument() == this.axisLabelText.getDocument()) {
			this.state.putProperty("-4611", 
				this.axisLabelText.getText() == null ? "" : this.axisLabelText.getText());
		}
		else {
			this.isAttrPanelDirty = true;
		}
	}
	/**
	 * Same routing as insertUpdate, for deletions.
	 */
	public void removeUpdate(DocumentEvent e) {
		if (e.getDocument() == this.axisLabelText.getDocument()) {
			this.state.putProperty("-4611", 
				this.axisLabelText.getText() == null ? "" : this.axisLabelText.getText());
		}
		else {
			this.isAttrPanelDirty = true;
		}
	}
	/**
	 * Same routing as insertUpdate, for attribute changes.
	 */
	public void changedUpdate(DocumentEvent e) {
		if (e.getDocument() == this.axisLabelText.getDocument()) {
			this.state.putProperty("-4611", 
				this.axisLabelText.getText() == null ? "" : this.axisLabelText.getText());
		}
		else {
			this.isAttrPanelDirty = true;
		}
	}

	/**
	* implements java.awt.event.ItemListener
	 */
	 public void itemStateChanged(ItemEvent e) {
		// Every item event from a style combo, SELECTED or DESELECTED and including selections
		// made by code, marks the panel dirty; the loading methods clear the flag afterwards.
		this.isAttrPanelDirty = true;
	 }
    
     /* 
      * Lets the user pick a custom color and adds it to the given combo box.
      */
    public void doCustomColor(JComboBox colorbox) {
		// Shows a color chooser that starts from the panel's background color; a chosen color is
		// turned into a color string by Colors, inserted at the top of the given combo and
		// selected. Cancelling returns null and leaves the combo unchanged, but the panel is still
		// marked dirty.
		Object obj = null;
		Function function =	unit.entry( entryOf.Public, "doCustomColor(JComboBox)" );
		
		try
		{
		    // cPanel is fetched again from tPanel before it serves as the chooser's parent.
		    cPanel = (CPanel) this.tPanel();
			Color		color 			= null;
			color = JColorChooser.showDialog(
					WindowAdapter.getFrame(this.cPanel)
					, this.bundle.getString("KFWz003207b")
					, this.cPanel.getBackground());
			if (color != null) {
				String hexstr = Colors.mapColor(Colors.buildColorString(color));
			    colorbox.insertItemAt(hexstr, 0);
				colorbox.setSelectedItem(hexstr);
			}
		this.isAttrPanelDirty = true;
		}
		catch (Exception ex)
		{
			// Failures are logged only when error tracing is on; otherwise they are dropped and
			// the method returns normally.
			if ( function.isTracing( classOf.Error ) )
				function.print( "Exception: " + ex.toString() );
		}
		function.exit();
    }

	/**
	 * Sets the Object containing the data
	 * @param newValue Object containing the data
	 */
	public void setData( Object newValue ) {
		// Only a PBasedPanelDataPool is passed to the base handler, but the lists and axis
		// controls are refreshed from the state in every case, so setState and setModel must be
		// called first.
		Object obj = null;
		Function function =	unit.entry( entryOf.Public, "setData(Object)" );

		if (newValue instanceof PBasedPanelDataPool)
			super.setData(newValue);
		
		// tweak the UI before popup
		updateAttributeListsFromState();
		// fill out the main UI Overlay Axis panel
		updateOverlayAxisFromState();					
        
        function.exit();
	}

	/**
	 * Gets the data of this PanelBaseHandler
	 */
	public void getData() {
		// Only delegates to the base handler; overlay edits reach the state through
		// updateStateFromComponent and the event methods.
		Object	obj 		= null;
		Function function =	unit.entry( entryOf.Public, "getData()" );
		super.getData();
		function.exit();
	}
	
	/**
	 * The state is kept by reference, and this handler writes into that same object.
	 */
	public void setState(MutablePBased state) {
		this.state = state;
	}
	
	public void setModel(PBasedModel model) {
		this.model = model;
	}

	public void setDialog(OverlayDialog dlg) {
		this.dlg = dlg;
	}
	
	/**
	 * Writes the dialog's edits into the state. With at least one assigned attribute, it updates
	 * or adds the overlay for currentlySelectedAttr from the style controls, removes overlays
	 * whose attribute is no longer assigned, adds default overlays with fresh colors for newly
	 * assigned attributes, pushes names and styles to matching legend series and stores every axis
	 * and axis label setting. With none assigned, it removes the overlays property instead; either
	 * way isAttrPanelDirty ends false.
	 */
	public void updateStateFromComponent()
	{
		Object obj = null;
		Function function =	unit.entry( entryOf.Private, "updateStateFromComponent()" );
		if (this.state != null)
		{
			// if the previous sequence was an empty sequence or non-existant, then this must be handled special
			//   so that new captions can be changed and if a new attribute gets added, its color will be 
			//   set correctly.
			boolean hadOverlays = false;
			// Records whether a non-empty sequence existed before this call; legend labels are
			// updated only when one did.
			obj = this.state.getProperty(" -4600");
			if (obj instanceof Sequence)
			{
				if (!((Sequence)obj).isEmpty())
					hadOverlays = true;
			}
			
			if (!this.assignedListModel.isEmpty())
			{ // map the listModel to the state.
				// A new Array is used when the state has none; it reaches the state through the
				// putProperty after the legend update.
				Sequence overlays = (Sequence) this.state.getProperty(" -4600");
				if (overlays == null) {
					overlays = new Array();
				}

				// Updated the state for the current attribute if any is selected.
				if (null != this.currentlySelectedAttr)
				{
				    boolean found = false;
				    int index = -1;
				    MutablePBased currentMapping = null;
				    // index stays at the matching position when found, and overlays.put replaces
				    // the element there.
				    for (index = 0; index < overlays.size(); index ++)
					{
						Object obj2 = overlays.at(index);	
						MutablePBased map = (MutablePBased)obj2;
						obj2 = map.getProperty("-4601");
						String name = (String) obj2;
						if (this.currentlySelectedAttr.equals(name))
						{
							found = true;
							currentMapping = map;
							break;
						}
					}
					if (currentMapping == null) {
						// not found, so this must be a new attribute
						currentMapping = new PropertySet();
					}
					// update the mapping with the current selected attribute settings.
					currentMapping.putProperty("-4601", this.currentlySelectedAttr);
					// A control with no selection (-1) falls back to its default constant; pattern
					// and shape are stored as item positions, while colors, width and size are
					// stored as the selected items themselves.
					currentMapping.putProperty("-4602",attributeLabel.getText() 
                                    	== null ? "" : attributeLabel.getText()); 
					currentMapping.putProperty("-4603",linePattern.getSelectedIndex() 
                                    	< 0 ? ChartConstants.DEFAULT_OVERLAY_LINE_PATTERN : new Integer(linePattern.getSelectedIndex()));
					currentMapping.putProperty("-4604",lineColor.getSelectedIndex() 
                                    	< 0 ? ChartConstants.DEFAULT_OVERLAY_COLOR : lineColor.getSelectedItem());
					currentMapping.putProperty("-4605",lineWidth.getSelectedIndex() 
                                    	< 0 ? ChartConstants.DEFAULT_OVERLAY_LINE_WIDTH : lineWidth.getSelectedItem());
					currentMapping.putProperty("-4606",symbolShape.getSelectedIndex() 
                                    	< 0	? ChartConstants.DEFAULT_OVERLAY_SYMBOL_SHAPE : new Integer(symbolShape.getSelectedIndex()));
					currentMapping.putProperty("-4607",symbolColor.getSelectedIndex() 
                                    	< 0	? ChartConstants.DEFAULT_OVERLAY_COLOR : symbolColor.getSelectedItem());
					currentMapping.putProperty("-4608",symbolSize.getSelectedIndex() 
                                    	< 0	? ChartConstants.DEFAULT_OVERLAY_SYMBOL_SIZE : symbolSize.getSelectedItem());
									
					if (function.isTracing(classOf.Detail))
				        function.print( "adding currentlySelectedAttr to overlay: " + currentMapping );
					 
					// add or update the state.
					if (found)
					{ // this is an existing
						 if (function.isTracing(classOf.Detail))
						 {
						     function.print( "updating " + this.currentlySelectedAttr + ", overlay[" + index + "]= " + currentMapping );
						 }
						 overlays.put(index, currentMapping);
					}
					else
					{
						 if (function.isTracing(classOf.Detail))
						 {
						     function.print( "adding " + this.currentlySelectedAttr + " to overlay: " + currentMapping );
						 }
				     	 overlays.add(currentMapping);
					}
				}
					
				// check the overlays for attributes that have been remmoved, so that they can be deleted.
				Array array = null;
				// Names of overlays whose attribute has left the assigned list are collected first
				// and removed after the enumeration, so the sequence is not changed while it is
				// being walked.
				if (overlays.size() > 0) {
					array = new Array(overlays.size());
				}
				// the algorithm must walk the assigned list and if is a new mapping add it with the next unassigned color mapping.
				// build up a list of already assigned colors
				OrderedSet assignedLineColors = new OrderedSet();
				OrderedSet assignedSymbolColors = new OrderedSet();
				Enumeration e = overlays.elements();
				while (e.hasMoreElements())
				{
					PBased map = (PBased) e.nextElement();
					String attrName = (String)map.getProperty("-4601");
					boolean isInList = this.assignedListModel.contains(new AttributeListEntry(attrName, null));
					// Colors of kept overlays seed the in-use sets that new overlays are checked
					// against.
					if (isInList)
					{
						obj = map.getProperty("-4604");
						if (obj instanceof String)
							assignedLineColors.add((String)obj);
						obj = map.getProperty("-4607");
						if (obj instanceof String)
							assignedSymbolColors.add((String)obj);
					}
					else if (null != array)
					{
						array.add(attrName);
					}
				}
				if (null != array) {
					// array has been init'd 
					if (array.size() > 0)
					{
						e = array.elements();
 						while (e.hasMoreElements())
						{
							String name = (String)e.nextElement();
							if (null != name) {
								// removeAttributeFromState looks the sequence up in the state
								// again and removes the first overlay with this name.
								removeAttributeFromState(name);
							}
						}
					}
					array = null;
				}
					
				
				// Each assigned entry with no overlay yet gets a new PropertySet holding its
				// caption from attributeCaptions, or its name, and the default pattern, width,
				// shape and size.
				e = this.assignedListModel.elements();
				while (e.hasMoreElements())
				{
					String name = ((AttributeListEntry)e.nextElement()).getName();
					boolean found = false;
					Enumeration e1 = overlays.elements();
					while (e1.hasMoreElements() && !found)
					{
						PBased pbased = (PBased)e1.nextElement();
						if (((String)pbased.getProperty("-4601")).equals(name)) {
							found = true;
							break;
						}
					}
					// if not found, then add it to the list
					if (!found)
					{
						PropertySet mapping = new PropertySet();
						mapping.putProperty("-4601", name);
						mapping.putProperty("-4602", this.attributeCaptions.get(name) != null ?
									(String)this.attributeCaptions.get(name) : name); 
						mapping.putProperty("-4603",
									ChartConstants.DEFAULT_OVERLAY_LINE_PATTERN );
						// will update the color later
						mapping.putProperty("-4605",
									ChartConstants.DEFAULT_OVERLAY_LINE_WIDTH);
						mapping.putProperty("-4606",
									ChartConstants.DEFAULT_OVERLAY_SYMBOL_SHAPE);
						// will update the color later
						mapping.putProperty("-4608",
									ChartConstants.DEFAULT_OVERLAY_SYMBOL_SIZE);
						
						// now assign colors
						int n = 0;
						// first line colors
						if (null != assignedLineColors.get(ChartConstants.DEFAULT_OVERLAY_COLOR)) 
						{
							// The first new overlay takes DEFAULT_OVERLAY_COLOR; once that is in
							// use, later ones take the first OverlayDefaultColors entry not in
							// use, or DEFAULT_OVERLAY_COLOR when all are taken. Each pick joins
							// the set, so with DEFAULT and entry [0] in use, the next new
							// attribute gets [1] and the one after it [2].
							while (n < ChartConstants.OverlayDefaultColors.length 
								&& assignedLineColors.get(ChartConstants.OverlayDefaultColors[n]) != null)
								++n;
							if (n < ChartConstants.OverlayDefaultColors.length)
							{
								assignedLineColors.add(ChartConstants.OverlayDefaultColors[n]);
								mapping.putProperty("-4604",
										ChartConstants.OverlayDefaultColors[n]);
							}
							else
							{
								mapping.putProperty("-4604",ChartConstants.DEFAULT_OVERLAY_COLOR);
								assignedLineColors.add(ChartConstants.DEFAULT_OVERLAY_COLOR);
							}
						}
						else 
						{
							mapping.putProperty("-4604",ChartConstants.DEFAULT_OVERLAY_COLOR);
							assignedLineColors.add(ChartConstants.DEFAULT_OVERLAY_COLOR);
						}
						// then symbol colors
						n = 0;
						// Symbol colors follow the same rule against their own in-use set.
						if (null != assignedSymbolColors.get(ChartConstants.DEFAULT_OVERLAY_COLOR)) 
						{
							while (n < ChartConstants.OverlayDefaultColors.length 
								&& assignedSymbolColors.get(ChartConstants.OverlayDefaultColors[n]) != null)
								++n;
							if (n < ChartConstants.OverlayDefaultColors.length)
							{
								assignedSymbolColors.add(ChartConstants.OverlayDefaultColors[n]);
								mapping.putProperty("-4607",
										ChartConstants.OverlayDefaultColors[n]);
							}
							else
							{
								mapping.putProperty("-4607",ChartConstants.DEFAULT_OVERLAY_COLOR);
								assignedSymbolColors.add(ChartConstants.DEFAULT_OVERLAY_COLOR);
							}
						}
						else 
						{
							mapping.putProperty("-4607",ChartConstants.DEFAULT_OVERLAY_COLOR);
							assignedSymbolColors.add(ChartConstants.DEFAULT_OVERLAY_COLOR);
						}
						
						if (function.isTracing(classOf.Detail))
				        	function.print( "adding overlay element from assignedListModel: " + mapping );
					 
						overlays.add(mapping);
					}
				}
				assignedLineColors = null; 
				assignedSymbolColors = null;
				
				// ALSO UPDATE the display names as part of the update states. 
				Vector legendLabels = null;
				// -4220 is read with a second argument of true, and a non-empty Vector there is
				// treated as the legend's list of ChartSeries.
				obj = this.state.getProperty("-4220", true);
				if (obj instanceof Vector)
				{
					if (!((Vector)obj).isEmpty())
						legendLabels = (Vector)obj;
				}

				int count = overlays.size();
				int totalLegendLabels = legendLabels != null ? legendLabels.size() : 0;

				// if had empty overlays prior to this update call, then no need look for legend labels to update
				// also don't try and update if either can't find associated contents
				if (hadOverlays && count > 0 && totalLegendLabels > 0) {
					
					// for each overlay, find its legend label and update it with any name and style changes.
					for(int i = 0; i < count; i++) {
						PBased map = (PBased) overlays.at(i);
						// get the overlay values
						String attribName = (String)map.getProperty("-4601");
						String newCaption = (String)map.getProperty("-4602");
						Object oobj = map.getProperty("-4604");
						String lineColor = (String) oobj;
						oobj = map.getProperty("-4603");
						Integer linePattern = (Integer) oobj;
						oobj = map.getProperty("-4605");
						Integer lineWidth = (Integer) oobj;
						oobj = map.getProperty("-4607");
						String symbolColor = (String) oobj;
						oobj = map.getProperty("-4606");
						Integer symbolShape = (Integer) oobj;
						oobj = map.getProperty("-4608");
						Integer symbolSize = (Integer) oobj;
						// now update the legend series of this attribute
						boolean foundName = false;
						String compareName = ChartConstants.ATTR_SEPARATOR + attribName;
						// For each overlay the legend list is scanned from the end, and only
						// series with data view index 1 are considered. A series named exactly
						// after the attribute gets the caption as its label and all styles, and
						// the scan stops there, so series before it in the list are not visited
						// for this overlay. A series whose name ends with the separator plus the
						// attribute name keeps its label up to the last separator and gets the new
						// caption after it: prefix<sep>Old becomes prefix<sep>New.
						for (int j = totalLegendLabels-1; j >= 0; --j) {
							Object cobj = legendLabels.elementAt(j);
							ChartSeries chartSeries = (ChartSeries) cobj;
							if (chartSeries.getDataViewIndex() == 1)
							{
								String name = chartSeries.getName();
								if (name.equals(attribName)) {
									if (!foundName)
									{
									    foundName = true;
									    chartSeries.setLabel(newCaption);
								    	chartSeries.setColor(symbolColor);
						    			chartSeries.setLineColor(lineColor);
						    			// Null style values leave the series' current setting in
						    			// place.
						    			if (null != linePattern)
						    				chartSeries.setLinePattern(linePattern.intValue());
						    			if (null != lineWidth)
						    				chartSeries.setLineWidth(lineWidth.intValue());
						    			if (null != symbolShape)
						    				chartSeries.setSymbolShape(symbolShape.intValue());
						    			if (null != symbolSize)
						    				chartSeries.setSymbolSize(symbolSize.intValue());
                                    }
								    break;
								} // end if
								else if (name.endsWith(compareName)) {
									// found a ChartSeries associated with this attrib.
									String label = chartSeries.getLabel();
									int ndx = label.lastIndexOf(ChartConstants.ATTR_SEPARATOR);
									if (0 <= ndx) {
										// replace the oldCaption with the newCaption
										// get the existing series id and use it for the name of the series
										StringBuffer sb = new StringBuffer(label.substring(0, ndx));
										sb.append(ChartConstants.ATTR_SEPARATOR).append(newCaption);
									 	chartSeries.setLabel(sb.toString());
									 }
								 	chartSeries.setColor(symbolColor);
						    		chartSeries.setLineColor(lineColor);
						    		if (null != linePattern)
						    			chartSeries.setLinePattern(linePattern.intValue());
						    		if (null != lineWidth)
						    			chartSeries.setLineWidth(lineWidth.intValue());
						    		if (null != symbolShape)
						    			chartSeries.setSymbolShape(symbolShape.intValue());
						    		if (null != symbolSize)
						    			chartSeries.setSymbolSize(symbolSize.intValue());
								} // end if							
							} // end if
						} // end for each legendLabels
					} // end for each overlay
					if (function.isTracing(classOf.Detail)) {
				        function.print("legendLabels=" + legendLabels);
				    }
				} // end if

				// put the Overlay data back to the state
				this.state.putProperty(" -4600", overlays);
				// put the Overlay Axis data back to the state
				this.state.putProperty("-4609", this.showGridChkBox.isSelected() ? Boolean.TRUE : Boolean.FALSE);
				// The axis and axis label controls are stored here as well, but only on this
				// branch; with an empty assigned list, only the direct writes from the event
				// methods reach the state.
				this.state.putProperty("-4620", this.useValueAxisBtn.isSelected() ? Boolean.TRUE : Boolean.FALSE);
				this.state.putProperty("-4616", (String) this.axisFont.getSelectedItem());
				this.state.putProperty("-4617", (Integer) this.axisFontSize.getSelectedItem());
				String fontStyle = (String) this.axisFontStyle.getSelectedItem();
				int fontStyleIndex = 0;
				// The shown style text is mapped back to its position in fontStyleList, and text
				// that is not found stores 0.
				for (int i = 0; i < ChartConstants.fontStyleList.length; i++)
				{
					if (fontStyle.equals(ChartConstants.fontStyleList[i].first))
					{
						fontStyleIndex = i;
						break;
					}
				}
				this.state.putProperty(
						 "-4618",
						 new Integer(fontStyleIndex));
				this.state.putProperty("-4619",
						 this.axisHorizontalBtn.isSelected() 
						 	? new Integer(1)
						 	: new Integer(2));
				// put the axis label data back to the state
				this.state.putProperty("-4610", this.showAxisLabelChkBox.isSelected() ? Boolean.TRUE : Boolean.FALSE);
				this.state.putProperty("-4611", this.axisLabelText.getText() == null ? "" : this.axisLabelText.getText());
				this.state.putProperty("-4612", (String) this.axisLabelFont.getSelectedItem());
				this.state.putProperty("-4613", (Integer) this.axisLabelFontSize.getSelectedItem());
				fontStyle = (String) this.axisLabelFontStyle.getSelectedItem();
				fontStyleIndex = 0;
				for (int i = 0; i < ChartConstants.fontStyleList.length; i++)
				{
					if (fontStyle.equals(ChartConstants.fontStyleList[i].first))
					{
						fontStyleIndex = i;
						break;
					}
				}
				this.state.putProperty(
						 "-4614",
						 new Integer(fontStyleIndex));
				this.state.putProperty("-4615",
						 this.axisLblHorizontalBtn.isSelected() 
						 	? new Integer(1)
						 	: new Integer(2));
      				
			}
			else
			{ // the listModel is empty so remove the overlays from the state if it's there
				// With no assigned attributes the whole overlays property is dropped.
				this.state.removeProperty(" -4600");
			}
			// Cleared whenever a state is set, whether or not anything was assigned.
			this.isAttrPanelDirty = false;
		}
		if (function.isTracing(classOf.Detail))
        {
           	function.print("assignedListModel: " + this.assignedListModel);
           	function.print("availableListModel: " + this.availableListModel);
        }
		function.exit();
	}
	
	/**
	* Releases memory and nullifies object references
	 */
	public void cleanup() {
		// Releases the panel and drops every reference; afterPanelBuilt must have run, since
		// cPanel.cleanup is called first, and no other method of this handler can be used
		// afterwards. The image renderers are detached from the pattern and shape combos before
		// those fields are nulled.
		Object obj = null;
		Function function =	unit.entry( entryOf.Public, "cleanup()" );

		// cleanup the auxiliary objects.
		cPanel.cleanup();
		cPanel = null;
		// release the custom components
		rootPanel 			= null;
		attributePanel 		= null;
		axisLabelPanel      = null;
		assignedAttrList 	= null;
		availableAttrList 	= null;
		moveLeft 			= null;
		moveRight 			= null;
		attributeLabel		= null;
		if (null != linePattern)
		{
		    linePattern.setRenderer(null);
		    linePattern  	 	= null;
	    }
		lineWidth			= null;
		lineColor  	 		= null;
		lineCustomColor  	= null;
		if (null != symbolShape)
        {
	        symbolShape.setRenderer(null);
		    symbolShape  	 	= null;
		}
		symbolSize			= null;
		symbolColor			= null;
		symbolCustomColor	= null;
		// overlay axis
		axisHorizontalBtn = null; 
		axisVerticalBtn   = null; 
		showGridChkBox    = null;
		useValueAxisBtn   = null;
		useOverlayAxisBtn   = null;
		axisFont       = null;
		axisFontSize   = null;
		axisFontStyle  = null;
		// overlay axis label
		showAxisLabelChkBox = null;
		axisLabelText      = null;
		axisLabelFont = null;
		axisLabelFontSize = null;
		axisLabelFontStyle = null;
		axisLblHorizontalBtn = null; 
		axisLblVerticalBtn   = null; 

		assignedListModel = null;
		availableListModel = null;
		currentlySelectedAttr = null;

		// release the Bundle
		bundle 		= null;
		msgBundle 	= null;
		state 		= null;
		model 		= null;
		dlg 		= null;
		
		if (null != attributeCaptions)
		{
			attributeCaptions.clear();
			attributeCaptions = null;
		}

    	// call the super class to cleanup CPanel also. 
		super.cleanup();
		
		function.exit();

	}
}
