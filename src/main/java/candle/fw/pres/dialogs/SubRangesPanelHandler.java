/*
 * Lets the user edit the sub ranges defined for each attribute, keeping them as property sets in a
 * sequence that `state` holds under "-4450". Each set carries its attribute ("-4451"), name
 * ("-4452") and field values. setData fills the attribute combo from the model's columns. Choosing
 * an attribute lists its sub ranges through setSubRangesListFromState, and choosing a sub range
 * loads its fields through setSubRangePropertiesFromState. Edits set isDirty, so leaving a sub
 * range, changing attribute or creating a new one prompts to save, and updateStateFromComponent
 * then swaps the stored set for one built from the fields. afterPanelBuilt must run before
 * setData, because it resolves every component the other methods use.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.predicates.LessString;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * One object serves as item, change and document listener. Item events from the attribute combo
 * switch the listed sub ranges. Every other event only marks the fields dirty.
 */
public class SubRangesPanelHandler extends CPanelBaseHandler implements KfwIds, ItemListener, ChangeListener, DocumentListener
{
	/**
	 * Static so that the nested ColorCellRenderer can trace through the same unit.
	 */
	private static Unit unit = null;
	private CPanel cPanel = null;
	private Bundle bundle;
	private ResourceBundle msgBundle;
	private JPanel rootPanel;
	private PBasedPanelDataPool	thePool;

	/**
	 * The sequence under "-4450" in this object is edited in place by the save, rename and delete
	 * paths.
	 */
	private MutablePBased		state;
	private PBasedModel		    model;
	/**
	 * Follows the list selection and is the name under which the fields are saved or deleted; an
	 * emptied selection leaves the old name in place.
	 */
	private String				currentSubRangeName;
	private String				attrInContext; // Attribute preselected in the attribute list
	/**
	 * At DESELECTED time the combo already reports the newly chosen item, so the save must be
	 * filed under this value instead.
	 */
	private Object				leavingAttribute = null; // Attribute being left while its edits are saved
	
	private SubRangesDialog dlg;
	/**
	 * Set by every edit event, including those fired when fields are filled programmatically, so
	 * each loading path clears it again afterwards.
	 */
	private boolean isDirty = false;
	
	private JComboBox attributeList = null;
	private JList subRangesList = null;
	
	private JButton createNew = null;
	private JButton rename = null;
	private JButton delete = null;
	
	private JComboBox color = null;
	private JButton customColor = null;
	private JTextField startValue = null;
	private JTextField stopValue = null;
	
	private JSlider innerExtent = null;
	private JSlider outerExtent = null;
	private JCheckBox activateSubRange = null;
	private SubRangeKeyListener subRangeKeyListener = null;
	
	/**
	 * Both sliders span 0 to 120, so the default extents of 80 and 100 lie inside the range.
	 */
	final static int EXTENT_MIN = 0;
	final static int EXTENT_MAX = 120;
	
	final static int MAJOR_TICK_SPACING = 20;
	final static int MINOR_TICK_SPACING = 5;

	/**
	 * Applied by setSubRangeDefaults when a sub range is created or when the state holds no
	 * sequence yet.
	 */
	final static String DEFAULT_SUBRANGE_START = "80";
	final static String DEFAULT_SUBRANGE_STOP = "100";
	final static int DEFAULT_INNER_EXTENT = 80;
	final static int DEFAULT_OUTER_EXTENT = 100;
	/**
	 * Kept in the same string form as the color combo items, so setSubRangeColor can match it with
	 * equals.
	 */
	final static String DEFAULT_SUBRANGE_COLOR = Colors.buildColorString(Color.red);
	final static boolean DEFAULT_SUBRANGE_ACTIVATE = true;
	
	static 
    {  
        unit = new Unit("SubRangesPanelHandler", "candle.fw.pres.dialogs","1.11");
    }  
	private static final String IBMCopyright = FW_Globals.IBMCopyright;
	    
	/**
	 * Paints the closed combo's current value through the combo's renderer, which is
	 * ColorCellRenderer. The item is passed as selected only when the combo has focus and its
	 * popup is closed.
	 */
	class MyComboUI extends BasicComboBoxUI
	{
	       public MyComboUI() {}

	        /**
	         * Paints the selected item through the combo box renderer.
	         */
	       public void paintCurrentValue(Graphics g,Rectangle bounds,boolean hasFocus)
	       {
	           try
	           {
	               ListCellRenderer renderer = comboBox.getRenderer();
	               if ( renderer != null )
	               {
	                   Component c;

	                   if ( hasFocus && !isPopupVisible(comboBox) )
	                       c = renderer.getListCellRendererComponent( listBox,
	                                                                  comboBox.getSelectedItem(),
	                                                                  -1,
	                                                                  true,
	                                                                  false );

	                   else
	                       c = renderer.getListCellRendererComponent( listBox,
	                                                                  comboBox.getSelectedItem(),
	                                                                  -1,
	                                                                  false,
	                                                                  false );

	                   // Draws the renderer component into the value area; any exception during
	                   // painting is swallowed and leaves that area unpainted.
	                   currentValuePane.paintComponent( g,
	                                                    c,
	                                                    comboBox,
	                                                    bounds.x,
	                                                    bounds.y,
	                                                    bounds.width,
	                                                    bounds.height );
	               }
	           }
	           catch(Exception e)
	           {}
	       }
	}
  	
	/**
	 * bundle supplies the KFWz titles and prompts, and msgBundle supplies the GAUGE_SUB_RANGES
	 * message texts.
	 */
	public SubRangesPanelHandler()
  	{ 	  		
    	super();
  		bundle = KfwBundle.getBundle();
  		msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
  	}
  	
	public void beforePanelBuilt(CPanelDialog dialog)
	{
		Object o = null;
		final String msg 		= "beforePanelBuilt()";
		Function f = unit.entry(entryOf.Public,msg);
		super.beforePanelBuilt(dialog);		
		f.exit();
	}
	public void afterPanelBuilt()
  	{
		Object o = null;
		final String msg 		= "afterPanelBuilt()";
		Function f = unit.entry(entryOf.Public,msg);
		
  		//call super first
		super.afterPanelBuilt();
		
  		// Components are looked up by their names in the built panel, and every later method
  		// relies on these fields being set here.
  		cPanel = tPanel();
  		rootPanel = (JPanel) cPanel.getComponent("Root");
    	attributeList = (JComboBox) cPanel.getComponent("Attribute");
    	subRangesList = (JList) cPanel.getComponent("Sub_Ranges_List_Pane");
    	createNew = (JButton) cPanel.getComponent("Create_New_Button");
    	rename = (JButton) cPanel.getComponent("Rename_Button");
    	delete = (JButton) cPanel.getComponent("Delete_Button");
    	
    	color = (JComboBox) cPanel.getComponent("Color_ComboBox");
    	customColor = (JButton) cPanel.getComponent("Custom_Color_Button");
    	startValue = (JTextField) cPanel.getComponent("Start_Value_Field");
    	stopValue = (JTextField) cPanel.getComponent("Stop_Value_Field");

    	innerExtent = (JSlider) cPanel.getComponent("Inner_Extent_Slider");
    	outerExtent = (JSlider) cPanel.getComponent("Outer_Extent_Slider");
    	activateSubRange = (JCheckBox) cPanel.getComponent("Activate_Sub_Range");
    	    	
    	// The custom UI goes in before the items and the renderer are added.
    	color.setUI(new MyComboUI());
    	
    	int i;
    	// Preloads the default colors; setSubRangeColor and doCustomColor later insert other
    	// colors at index 0.
    	int len = ChartConstants.DefaultGaugeSubrangesColors.length;
    	for(i=0;i<len;i++)
    	{
    		color.addItem(ChartConstants.DefaultGaugeSubrangesColors[i]);
    	}
    		
    	color.setRenderer(new ColorCellRenderer(color));
    	
        //set up the majorTicks and minorTicks
    	innerExtent.setMinimum(EXTENT_MIN);
    	// With snap to ticks and minor ticks every 5, a slider settles on a multiple of 5, so a
    	// drag to 83 ends at 85.
    	innerExtent.setMaximum(EXTENT_MAX);
    	innerExtent.setMajorTickSpacing(MAJOR_TICK_SPACING);
    	innerExtent.setMinorTickSpacing(MINOR_TICK_SPACING);
    	innerExtent.setOrientation(SwingConstants.HORIZONTAL);
    	innerExtent.setPaintTicks(true);
    	innerExtent.setPaintLabels(true);
    	innerExtent.setSnapToTicks(true);
    	
    	outerExtent.setMinimum(EXTENT_MIN);
    	outerExtent.setMaximum(EXTENT_MAX);
    	outerExtent.setMajorTickSpacing(MAJOR_TICK_SPACING);
    	outerExtent.setMinorTickSpacing(MINOR_TICK_SPACING);
    	outerExtent.setOrientation(SwingConstants.HORIZONTAL);
    	outerExtent.setPaintTicks(true);
    	outerExtent.setPaintLabels(true);
    	outerExtent.setSnapToTicks(true);
    	
    	subRangesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    	// Other methods cast getModel() to DefaultListModel, so the list must hold this model
    	// type.
    	subRangesList.setModel(new DefaultListModel());
    	
    	subRangesList.getSelectionModel().addListSelectionListener
    	( 
    		new ListSelectionListener() 
    		{ 
				// The prompt runs before currentSubRangeName changes, so a save still goes to the
				// sub range being left. If the user declines, the list is rebuilt, which fires
				// nested selection events.
				public void valueChanged(ListSelectionEvent event) { 
					
					if(isDirty)
					{
						promptToSave();
					}
					
					// On an empty selection the previous name stays, and the fields reload for it.
					if(!subRangesList.isSelectionEmpty())
					{
						currentSubRangeName = (String) subRangesList.getSelectedValue();
					}
					setSubRangePropertiesFromState();
					syncButtons();
				}
    		} 
    	); 
		
		// Registered last, so the combo items and slider settings made above don't mark anything
		// dirty.
		registerComponentListeners();
  		f.exit();
  	}
	
	/**
	 * Yes saves the fields under the current sub range. Any other answer discards them by
	 * rebuilding the list for the selected attribute, which reselects the first entry.
	 */
	public void promptToSave()
	{
		Object o = null;
		final String msg = "promptToSave()";
    	Function f = unit.entry(entryOf.Private,msg);
		
		// Prompt to save
		int option = JOptionPane.showConfirmDialog(WindowAdapter.getFrame(cPanel), msgBundle.getString("GAUGE_SUB_RANGES_SAVE_PROMPT_MSG"),bundle.getString("KFWz001452"),JOptionPane.YES_NO_OPTION);
		// Cleared before either branch, so the selection events fired while rebuilding the list
		// don't prompt again.
		isDirty = false;
	
		if (option == JOptionPane.YES_OPTION) 
		{
			updateStateFromComponent();
		} 
		else
		{
			setSubRangesListFromState((String)attributeList.getSelectedItem());
		}
		f.exit();
	}
	
	public void setAttributeListFromState()
	{
		Object o = null;
		final String msg = "setAttributeListFromState()";
    	Function f = unit.entry(entryOf.Private,msg);
    	
  		// The model must be a PBasedTable that setModel has already supplied.
  		PBasedTable t = (PBasedTable) model;
  		Sequence columns = t.getColumns();
  		int columnCount = t.getColumnCount();
  		if (columns != null && columnCount > 0)
  		{
  			Enumeration enu = columns.elements();
  			while(enu.hasMoreElements())
  			{
  		    	if ( enu.hasMoreElements() )
  		    	{
  		    		PBased p = (PBased) enu.nextElement();
  		  			String s = null;
  		  			s = (String)p.getProperty("-1022");
  		  			// Adding the first item selects it and fires SELECTED, which lists that
  		  			// attribute's sub ranges. Each column's "-1022" value becomes an item in
  		  			// column order.
  		  			attributeList.addItem(s);  	  		    		
  		    	}	
  			}
  			
  			
  			if (attrInContext!=null)
  			{
  				// Fires a second SELECTED for the preselected attribute; a value not among the
  				// items leaves the non-editable combo's selection unchanged.
  				attributeList.setSelectedItem(attrInContext);
  			}
  		}
		f.exit();
	}
	
	/**
	 * The attribute must not be null, since equals is called on it. For example, entries
	 * (A,"high"), (B,"x") and (A,"alarm") with attribute A list "alarm" then "high", and "alarm"
	 * becomes selected. A null state only refreshes the buttons, and a missing sequence loads the
	 * defaults without touching the list.
	 */
	public void setSubRangesListFromState(String attribute)
	{
		Object o = null;
		final String msg = "setSubRangesListFromState(String)";
    	Function f = unit.entry(entryOf.Private,msg);
		
    	if(state!=null)
    	{
    		Sequence oldSeq = (Sequence) state.getProperty("-4450");
    		
    		if(oldSeq!=null)
    		{
    			DefaultListModel listModel = (DefaultListModel) subRangesList.getModel();
    			// Cleared first so that repeated calls don't add duplicate names.
    			listModel.clear();

    			Enumeration eseq = oldSeq.elements();
    			
    			if ( eseq != null )
    			{
    				while( eseq.hasMoreElements() )
    				{
    					PBased propSet = (PBased)eseq.nextElement();
    					String prop = (String)propSet.getProperty("-4451");
    					
    					if(attribute.equals(prop))
    					{
    						listModel.addElement((String)propSet.getProperty("-4452"));
    					}
    				}
    			}
    			
    			subRangesList.setModel(listModel);
    			
    			// Sort the list
    			Array a = new Array(listModel.toArray());
    			sortList((Sequence) a, null);
    			listModel.removeAllElements();
    			
    			Enumeration aEnu = a.elements();
    			while(aEnu.hasMoreElements())
    			{
    				listModel.addElement(aEnu.nextElement());
    			}
    			
    			if(!listModel.isEmpty())
    			{
    				// Selecting index 0 fires the selection listener, which sets
    				// currentSubRangeName and loads that entry's fields.
    				subRangesList.setSelectedIndex(0);
    			}
    		}
    		else
    		{
    			// No subranges are defined.  Select default values.
    			setSubRangeDefaults();
    		}
    	}
    	syncButtons();
    	f.exit();
	}
	
	/**
	 * Rewrites `a` in place. Its elements go into an OrderedSet ordered by p, or by LessString
	 * when p is null, and come back out in set order.
	 */
	private void sortList(Sequence a, BinaryPredicate p)
	{
		Object o = null;
		final String msg = "sortList(Sequence,BinaryPredicate)";
    	Function f = unit.entry(entryOf.Private,msg);
    	if(p == null)
    	{
    		p = new LessString();
    	}
    	OrderedSet TreeSet = new OrderedSet(p);
    	Enumeration e = a.elements();
    	while(e.hasMoreElements())
    	{
    		TreeSet.add(e.nextElement());
    	}
    	a.clear();

    	Enumeration et = TreeSet.elements();
    	while(et.hasMoreElements())
    	{
    		a.pushBack(et.nextElement());
    	}
    	f.exit();
	}
	
	/**
	 * Returns false when a stored entry for the selected attribute already has this name, and true
	 * otherwise, including when the state or the sequence is absent. Names that are in the list
	 * but not yet saved are not checked.
	 */
	public boolean validateSubRangeName(String newSubRangeName)
	{
		Object o = null;
		boolean validity = true;
		final String msg = "validateSubRangeName(String)";
    	Function f = unit.entry(entryOf.Private,msg);
		
    	if(state!=null)
    	{
    		Sequence oldSeq = (Sequence) state.getProperty("-4450");
    		
    		if(oldSeq!=null)
    		{
    			
    			Enumeration eseq = oldSeq.elements();
    			
    			if ( eseq != null )
    			{
    				while( eseq.hasMoreElements() )
    				{
    					PBased propSet = (PBased)eseq.nextElement();
    					String propAttr = (String)propSet.getProperty("-4451");
    					String propRange = (String)propSet.getProperty("-4452");
    					if(propAttr.equals(attributeList.getSelectedItem()) && propRange.equals(newSubRangeName))
    					{
    						validity = false;
    					}
    				}
    			}
    		}
    	}
    	
    	return f.exitFunction(validity);
	}
	
	/**
	 * Copies the entry matching both currentSubRangeName and the selected attribute into the
	 * fields. If nothing matches, the fields keep their previous values.
	 */
	public void setSubRangePropertiesFromState()
	{
		Object o = null;
		final String msg = "setSubRangePropertiesFromState()";
    	Function f = unit.entry(entryOf.Private,msg);
		
    	o = null;
    	
    	
    	if(state!=null)
    	{
    		Sequence oldSeq = (Sequence) state.getProperty("-4450");
    		
    		if(oldSeq!=null)
    		{
    			Enumeration eseq = oldSeq.elements();
    			
    			if ( eseq != null )
    			{
    				while( eseq.hasMoreElements() )
    				{
    					PBased propSet = (PBased)eseq.nextElement();
    					String propAttr = (String)propSet.getProperty("-4451");
    					String propRange = (String)propSet.getProperty("-4452");
    					if(propRange!=null && currentSubRangeName!=null && propRange.equals(currentSubRangeName) && propAttr!=null && propAttr.equals(attributeList.getSelectedItem()))
    					{
    						setSubRangeColor((String)propSet.getProperty("-4453"));
    						
    						startValue.setText((String)propSet.getProperty("-4455"));
    						
    						stopValue.setText((String)propSet.getProperty("-4456"));
    						
    			    		// The extents and the activate flag are expected as the Integer and
    			    		// Boolean objects that updateStateFromComponent stores.
    			    		innerExtent.setValue((Integer)propSet.getProperty("-4457"));
    			    		outerExtent.setValue((Integer)propSet.getProperty("-4458"));
    			    		activateSubRange.setSelected((Boolean)propSet.getProperty("-4454"));
    					}
    				}
    				// Filling the fields fired dirty events, so the flag is reset here whenever a
    				// sequence exists.
    				isDirty = false;
    			}
    		}    		
    	}

    	f.exit();
	}

	/**
	 * Removes the first entry matching both the attribute and the name; when nothing matches, the
	 * sequence is unchanged.
	 */
	public void deleteSubRangePropertiesFromState(String attribute, String oldSubRangeName)
	{
		Object o = null;
		final String msg = "deleteSubRangePropertiesFromState(String, String)";
    	Function f = unit.entry(entryOf.Private,msg);
    	
    	if(state!=null)
    	{
    		Sequence oldSeq = (Sequence) state.getProperty("-4450");
    		
    		if(oldSeq!=null)
    		{
    			
    			Enumeration eseq = oldSeq.elements();
    			
    			if ( eseq != null )
    			{
    				while( eseq.hasMoreElements() )
    				{
    					PBased propSet = (PBased)eseq.nextElement();
    					String propAttr = (String)propSet.getProperty("-4451");
    					String propRange = (String)propSet.getProperty("-4452");
    					if(propAttr!=null && propAttr.equals(attribute) && propRange!=null && propRange.equals(oldSubRangeName))
    					{
    						// Returns right after the removal, so the enumeration is not advanced
    						// over the changed sequence.
    						oldSeq.remove(propSet);	
    						f.exit();
    						return;
    					}
    				}
    			}
    		}    		
    	}

    	f.exit();
	}
	
	/**
	 * A single ActionListener handles all four buttons by checking the event source. The value
	 * fields also get a key filter and document listeners.
	 */
	private void registerComponentListeners()
	{
		Object o = null;
		final String msg = "registerComponentListeners()";
    	Function f = unit.entry(entryOf.Private,msg);
		
		ActionListener al = new ActionListener() 
		{
			public void actionPerformed( ActionEvent ae ) 
			{	
				Component component = (Component)ae.getSource();
				
				if(component==createNew)
				{
					// A pending edit is resolved first, because creating changes the selection and
					// therefore the name a save would use.
					if(isDirty)
					{
						promptToSave();
					}
					createNewSubRange();
				}
				else if(component==rename)
				{
					renameSubRange();
				}
				else if(component==delete)
				{
					deleteSubRange();
				}
				else if(component==customColor)
				{
					doCustomColor();
				}
			}
		};
		
		createNew.addActionListener(al);
		rename.addActionListener(al);
		delete.addActionListener(al);
		customColor.addActionListener(al);
		activateSubRange.addItemListener(this);
		color.addItemListener(this);
		attributeList.addItemListener(this);
		
		innerExtent.addChangeListener(this);
		outerExtent.addChangeListener(this);
		
		subRangeKeyListener = new SubRangeKeyListener();
		startValue.addKeyListener(subRangeKeyListener);
		stopValue.addKeyListener(subRangeKeyListener);
		startValue.getDocument().addDocumentListener(this);
		stopValue.getDocument().addDocumentListener(this);
		
		f.exit();
	}
	
	/**
	 * Mirrors registerComponentListeners with null checks, so it can run on partly built panels.
	 * The buttons' action listeners are not removed.
	 */
	private void deregisterComponentListeners()
	{
		Object o = null;
		final String msg = "deregisterComponentListeners()";
    	Function f = unit.entry(entryOf.Private,msg);
    	
    	if(activateSubRange!=null)
    	{
    		activateSubRange.removeItemListener(this);
    	}

    	if(color!=null)
    	{
    		color.removeItemListener(this);
    	}

    	if(attributeList!=null)
    	{
    		attributeList.removeItemListener(this);
    	}

    	if(innerExtent!=null)
    	{
    		innerExtent.removeChangeListener(this);
    	}
    	
    	if(outerExtent!=null)
    	{
    		outerExtent.removeChangeListener(this);
    	}

    	if(startValue!=null)
    	{
    		if(subRangeKeyListener!=null)
    		{
    			startValue.removeKeyListener(subRangeKeyListener);
    		}
    		startValue.getDocument().removeDocumentListener(this);
    	}

    	if(stopValue!=null)
    	{
    		if(subRangeKeyListener!=null)
    		{
    			stopValue.removeKeyListener(subRangeKeyListener);
    		}
    		stopValue.getDocument().removeDocumentListener(this);
    	}
		
		f.exit();
	}
	
	/**
	 * A null color becomes the default. A color already among the items is selected, and any other
	 * is inserted at index 0 and then selected. Selecting fires an item event, so callers reset
	 * isDirty where needed.
	 */
	public void setSubRangeColor(String subRangeColor)
	{
		Object o = null;
		final String msg = "setSubRangeColor()";
    	Function f = unit.entry(entryOf.Private,msg);
		
		if ( subRangeColor == null )
  		{
			subRangeColor = DEFAULT_SUBRANGE_COLOR;
  		}
  		int i = 0;
  		boolean colorInComboBox = false;
 		for ( i=0 ; i < color.getItemCount() ; i++ )
  		{
 			colorInComboBox = color.getItemAt(i).equals(subRangeColor);
  			if ( colorInComboBox )
  				break;
  		}
  		if ( colorInComboBox )
  		{
  			color.setSelectedItem(subRangeColor);
  		}
  		else
  		{
  			color.insertItemAt(subRangeColor,0);
  			color.setSelectedItem(subRangeColor);
  		}
  		f.exit();
	}
	
	/**
	 * Fired by user drags and by programmatic setValue calls alike.
	 */
	public void stateChanged( ChangeEvent event  )
  	{
  		Object o = null;
  		final String msg = "stateChanged(ChangeEvent)";
    	Function f = unit.entry(entryOf.Private,msg);
  		
    	isDirty = true;    	
    	
  		f.exit();
  	}
	
	/**
	 * Lets through digits, '.', '-' and control characters; any other typed character beeps and is
	 * consumed before the field inserts it.
	 */
	private class SubRangeKeyListener extends KeyAdapter 
	{
	  	public void keyTyped( KeyEvent e ) 
	  	{
	  		char key = e.getKeyChar();
	  		
	  		boolean isWhiteSpace = false;
  			switch(e.getKeyCode())
	  		{
		  		case KeyEvent.VK_BACK_SPACE:
		  		case KeyEvent.VK_DELETE:
		  		case KeyEvent.VK_INSERT:
		  		case KeyEvent.VK_RIGHT:
		  		case KeyEvent.VK_LEFT:
		  		case KeyEvent.VK_HOME:  
		  		case KeyEvent.VK_CLEAR: 
		  			isWhiteSpace = true;
		  			break;
		  		default:
		  			// Character.CONTROL covers typed control characters such as backspace, so
		  			// editing keys are not blocked.
		  			int keyType = Character.getType(key);
		  			if(keyType == Character.CONTROL)
		  			{
		  				isWhiteSpace = true;
		  			}
		  	}
	
	  		switch( key ) 
	  		{
	  			case 49: // '1'
	  			case 50: // '2'
	  			case 51: // '3'
	  			case 52: // '4'
	  			case 53: // '5'
	  			case 54: // '6'
	  			case 55: // '7'
	  			case 56: // '8'
	  			case 57: // '9'
	  			case 48: // '0'
	  			case 46: // '.'
	  			case 45: // '-'
		  			break;
		  		
	  			default:
		  			if(!isWhiteSpace)
		  			{
		  				((JTextField)e.getSource()).getToolkit().beep();
		  				// Consuming the event keeps the character out of the field.
		  				e.consume();
		  			}
		  			break;
	  		}
	  	}
	}

	/**
	 * The chooser opens with the panel background as its starting color. A chosen color is built
	 * into a string, passed through Colors.mapColor, inserted at index 0 and selected, even when
	 * an equal item exists. The fields are marked dirty even if the chooser is cancelled.
	 * Exceptions are only traced.
	 */
	public void doCustomColor()
	{
		Object o = null;
		final String msg = "doCustomColor()";
    	Function f = unit.entry(entryOf.Public,msg);
    	String s;
    	try 
    	{
	    	cPanel = tPanel();
	        Color color2 = 
	        	JColorChooser.showDialog(WindowAdapter.getFrame(cPanel),bundle.getString("KFWz001460"), cPanel.getBackground());
	        if( color2 != null )
	        {
	             s = Colors.buildColorString(color2);
	             String mappedColor = Colors.mapColor(s);
	             color.insertItemAt(mappedColor,0);
	             color.setSelectedItem(mappedColor);
	        }        
	        isDirty = true;
    	}
    	catch (Exception e)
    	{
        	if( f.isTracing(classOf.Error) )
        	{
        		f.print("Exception: " + e.toString());
			}
    	}
    	f.exit();
	}
	
	/**
	 * Resets isDirty because the field setters above fire dirty events.
	 */
	private void setSubRangeDefaults()
	{
		Object o = null;
		final String msg = "createNewSubRange()";
    	Function f = unit.entry(entryOf.Private,msg);
    	
    	setSubRangeColor(DEFAULT_SUBRANGE_COLOR);
    	startValue.setText(DEFAULT_SUBRANGE_START);
    	stopValue.setText(DEFAULT_SUBRANGE_STOP);
    	innerExtent.setValue(DEFAULT_INNER_EXTENT);
		outerExtent.setValue(DEFAULT_OUTER_EXTENT);
		activateSubRange.setSelected(DEFAULT_SUBRANGE_ACTIVATE);
		isDirty = false;
		
		f.exit();
	}
	
	/**
	 * Asks again until the user cancels (null) or enters a name that is not blank and not already
	 * stored for this attribute; a name such as "  " shows the empty-name error and repeats the
	 * prompt.
	 */
	private void createNewSubRange()
	{
		Object o = null;
		final String msg = "createNewSubRange()";
    	Function f = unit.entry(entryOf.Private,msg);
    	
    	String newSubRangeName = null;
    	boolean showDialog = true;
		
		while(showDialog)
		{
			newSubRangeName = JOptionPane.showInputDialog(WindowAdapter.getFrame(cPanel),bundle.getString("KFWz001455"), bundle.getString("KFWz001454"), JOptionPane.QUESTION_MESSAGE);
			showDialog = false;
			if(newSubRangeName!=null && newSubRangeName.toString().trim().length()==0)
			{
				JOptionPane.showMessageDialog(WindowAdapter.getFrame(cPanel), msgBundle.getString("GAUGE_SUB_RANGES_NAME_EMPTY_MSG"), bundle.getString("KFWz001463"), JOptionPane.ERROR_MESSAGE);
				showDialog = true;
			}
			if(newSubRangeName!=null && !validateSubRangeName(newSubRangeName))
			{
				JOptionPane.showMessageDialog(WindowAdapter.getFrame(cPanel), msgBundle.getString("GAUGE_SUB_RANGES_NAME_INVALID_MSG"), bundle.getString("KFWz001463"), JOptionPane.ERROR_MESSAGE);
				showDialog = true;
			}		
		}
		
		if(newSubRangeName == null)
		{
			f.exit();
		}
		else
		{
			DefaultListModel listModel = (DefaultListModel) subRangesList.getModel();
			// Appended at the end of the list, not in sorted order. Selecting it fires the
			// listener, which sets currentSubRangeName to the new name.
			listModel.addElement(newSubRangeName);
			subRangesList.setModel(listModel);
			subRangesList.setSelectedValue(newSubRangeName, true);
			setSubRangeDefaults();
			// Marked dirty after the defaults, so the new sub range, which so far exists only in
			// the list, is offered for saving when the user leaves it.
			isDirty = true;
		}
		
		f.exit();
	}

	private void renameSubRange()
	{
		Object o = null;
		final String msg = "renameSubRange()";
    	Function f = unit.entry(entryOf.Private,msg);
    	
    	String newSubRangeName = null;
    	boolean showDialog = true;		

		while(showDialog)
		{
			// The input is prefilled with the current name. Keeping that name unchanged skips the
			// duplicate check and changes nothing.
			newSubRangeName = (String) JOptionPane.showInputDialog(WindowAdapter.getFrame(cPanel), bundle.getString("KFWz001457"),bundle.getString("KFWz001456"), JOptionPane.QUESTION_MESSAGE, null, null, currentSubRangeName);
			showDialog = false;
			if(newSubRangeName!=null && newSubRangeName.toString().trim().length()==0)
			{
				JOptionPane.showMessageDialog(WindowAdapter.getFrame(cPanel), msgBundle.getString("GAUGE_SUB_RANGES_NAME_EMPTY_MSG"), bundle.getString("KFWz001463"), JOptionPane.ERROR_MESSAGE);
				showDialog = true;
			}
			if(newSubRangeName!=null && !newSubRangeName.toString().equals(currentSubRangeName) && !validateSubRangeName(newSubRangeName))
			{
				JOptionPane.showMessageDialog(WindowAdapter.getFrame(cPanel), msgBundle.getString("GAUGE_SUB_RANGES_NAME_INVALID_MSG"), bundle.getString("KFWz001463"), JOptionPane.ERROR_MESSAGE);
				showDialog = true;
			}
		}
		
		if(newSubRangeName!=null && !newSubRangeName.toString().equals(currentSubRangeName))
		{
			// Cleared so that the selection change below doesn't prompt to save under the old
			// name, whose stored entry is removed next.
			isDirty = false;
			deleteSubRangePropertiesFromState((String)attributeList.getSelectedItem(), currentSubRangeName);
			DefaultListModel listModel = (DefaultListModel) subRangesList.getModel();
			// Rename is enabled only while something is selected, so the index is not -1 here.
			int i = subRangesList.getSelectedIndex();
			listModel.remove(i);
			listModel.add(i,newSubRangeName);
			subRangesList.setModel(listModel);
			subRangesList.setSelectedValue(newSubRangeName, true);
			// The fields still hold the old values, and marking them dirty makes the next prompt
			// store them under the new name.
			isDirty = true;
		}
		else
		{
			f.exit();
		}
		
		f.exit();
	}
	
	private void deleteSubRange()
	{
		Object o = null;
		final String msg = "deleteSubRange()";
    	Function f = unit.entry(entryOf.Public,msg);
		

		// Ask to delete
		int option = JOptionPane.showConfirmDialog(WindowAdapter.getFrame(cPanel), msgBundle.getString("GAUGE_SUB_RANGES_DELETE_DIALOG_MSG"),bundle.getString("KFWz001458"),JOptionPane.YES_NO_OPTION);

		if (option == JOptionPane.YES_OPTION) {
			// Cleared so that the selection listener doesn't prompt to save the sub range being
			// deleted.
			isDirty = false;
			deleteSubRangePropertiesFromState((String)attributeList.getSelectedItem(), currentSubRangeName);
			DefaultListModel listModel = (DefaultListModel) subRangesList.getModel();
			listModel.removeElementAt(subRangesList.getSelectedIndex());
			subRangesList.setModel(listModel);
			if(!listModel.isEmpty())
			{
				subRangesList.setSelectedIndex(0);
			}
			// With the list now empty, nothing is selected and the editing controls become
			// disabled.
			syncButtons();
		}
		
		f.exit();
	}

	/**
	 * All editing controls and two of the dialog's buttons follow whether a sub range is selected.
	 */
	private void syncButtons()
	{
		Object o = null;
		final String msg = "syncButtons ()";
    	Function f = unit.entry(entryOf.Public,msg);
		
		if( !subRangesList.isSelectionEmpty() ) 
		{
			syncDialogButtonPanel( true );
			rename.setEnabled( true );
			delete.setEnabled( true );
			
			color.setEnabled( true );
			customColor.setEnabled( true );
			startValue.setEnabled( true );
			stopValue.setEnabled( true );
			
			innerExtent.setEnabled( true );
			outerExtent.setEnabled( true );
			activateSubRange.setEnabled( true );
		} 
		else 
		{
			syncDialogButtonPanel( false );
			rename.setEnabled( false );
			delete.setEnabled( false );
			
			color.setEnabled( false );
			customColor.setEnabled( false );
			startValue.setEnabled( false );
			stopValue.setEnabled( false );
			
			innerExtent.setEnabled( false );
			outerExtent.setEnabled( false );
			activateSubRange.setEnabled( false );
		}
		f.exit();
	}

	private void syncDialogButtonPanel( boolean selected )
	{
		Object o = null;
		final String msg = "syncDialogButtonPanel (boolean)";
		Function f = unit.entry(entryOf.Public,msg);
		// Does nothing until setDialog has supplied the dialog.
		if ( dlg != null )
		{
			dlg.getButtonPanel().getButton(1).setEnabled(selected);
			dlg.getButtonPanel().getButton(4).setEnabled(selected);
		}
		f.exit();
	}
	
	/**
	 * When the attribute is left with pending edits, the prompt files or discards them under that
	 * attribute. A newly selected attribute rebuilds the list. Events from every other source,
	 * whether SELECTED or DESELECTED, mark the fields dirty.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		Object o = null;
		final String msg = "stateChanged( ChangeEvent )";
		Function f = unit.entry(entryOf.Public,msg);
		
		if((Component)e.getSource()==attributeList)
		{
			if(e.getStateChange()==ItemEvent.DESELECTED)
			{
				if(isDirty)
				{
					// getItem() here is the attribute being deselected, which
					// updateStateFromComponent uses instead of the combo's new selection.
					leavingAttribute = e.getItem();
					promptToSave();
					leavingAttribute = null;
				}
			}
			else
			{
				DefaultListModel listModel = (DefaultListModel) subRangesList.getModel();
				listModel.clear();
				subRangesList.setModel(listModel);
				setSubRangesListFromState((String)attributeList.getSelectedItem());
			}
		}
		else
		{
			isDirty = true;
		}
		
		f.exit();
	}
	
	/**
	 * Typing or deleting in the start or stop field marks the fields dirty, and so does setText
	 * when loading.
	 */
	public void insertUpdate(DocumentEvent e)
	{
		isDirty = true;
	}

	public void removeUpdate(DocumentEvent e)
	{
		isDirty = true;
	}
	
	public void changedUpdate(DocumentEvent e){}
    
    /**
     * Keeps the pool only when it is a PBasedPanelDataPool, but fills the attribute combo in every
     * case.
     */
    public void setData(Object data)
    {
		Object o = null;
		final String msg = "setData(Object)";
		Function f = unit.entry(entryOf.Public,msg);
		if ( data instanceof PBasedPanelDataPool )
		{
	   		thePool = (PBasedPanelDataPool) data;
	   		super.setData(data);
		}
    	setAttributeListFromState();
		f.exit();
   	}

  	public void getData()
  	{
		Object o = null;
		final String msg = "getData()";
		Function f = unit.entry(entryOf.Public,msg);
  		super.getData();
  		f.exit();
  	}    	
  	/**
  	 * setState and setModel must come before setData. Without a state, the first listing stays
  	 * empty until the attribute changes.
  	 */
  	public void setState(MutablePBased state)
  	{
  		this.state = state;
  	}
	public void setModel(PBasedModel model)
	{
		this.model = model;
	}
	public void setAttrFromContext(String attrInContext)
	{
		this.attrInContext = attrInContext;
	}
	public void setDialog(SubRangesDialog dlg )
	{
		this.dlg = dlg;
	}
	/**
	 * Saves under leavingAttribute when it is set, and otherwise under the selected attribute,
	 * with currentSubRangeName as the name. Any matching stored entry is removed, and a new set
	 * holding the field values is appended. Start and stop are stored as raw text. For example,
	 * saving A/"high" with fields 80 and 100 replaces the old A/"high" set with one holding "80"
	 * and "100".
	 */
	public void updateStateFromComponent()
	{
		Object o = null;
		final String msg = "updateStateFromComponent()";
		Function f = unit.entry(entryOf.Private,msg);
  	
  	  	if(state!=null)
	  	{
  	  		Sequence propSets = null;
  	  		
  	  		propSets = (Sequence) state.getProperty("-4450");
  	  		
  	  		if(propSets == null)
  	  		{
  	  			// No sequence exists yet, so there is nothing to delete before appending.
  	  			propSets = (Sequence) new Array();
  	  		}
  	  		else
  	  		{
  	  			deleteSubRangePropertiesFromState((String)(leavingAttribute!=null ? leavingAttribute : attributeList.getSelectedItem()), currentSubRangeName);
  	  		}
  	  		PropertySet p = new PropertySet();
  	  		p.putProperty("-4451",leavingAttribute!=null ? leavingAttribute : attributeList.getSelectedItem());
  	  		p.putProperty("-4452",currentSubRangeName);
  	  		p.putProperty("-4453",(String)color.getSelectedItem());
	  		p.putProperty("-4455",startValue.getText());
	  		p.putProperty("-4456",stopValue.getText());
	  		p.putProperty("-4457",innerExtent.getValue());
	  		p.putProperty("-4458",outerExtent.getValue());
	  		p.putProperty("-4454",activateSubRange.isSelected());

	  		propSets.add(p);
	  		
  	  		// Needed when the Array was newly created; an existing sequence is already the stored
  	  		// object.
  	  		state.putProperty("-4450",propSets);
  	  		isDirty = false;
	  	}
		f.exit();
	}
	
	/**
	 * Returns true only when both fields are non-blank, parse with the default-locale
	 * NumberFormat, and start does not exceed stop after truncation to int. For example,
	 * "80"/"100" is valid and "100"/"80" is not. "12.7"/"12.2" passes because both truncate to 12.
	 */
	protected boolean validateMinMaxValue() 
	{
		Object o = null;
		final String msg = "validateMinMaxValue()";
		Function f = unit.entry(entryOf.Public,msg);
		
		boolean	valid = true;
		
		if ( startValue.getText().toString().trim().length()!=0 && stopValue.getText().toString().trim().length()!=0)
		{
			String lowValue = startValue.getText();
			String highValue = stopValue.getText();
			NumberFormat formatter = NumberFormat.getInstance();
			
			try
			{
				// parse reads the leading number only, so "8x" parses as 8; text with no leading
				// number throws ParseException.
				Number minNumber = formatter.parse(lowValue);
				Number maxNumber = formatter.parse(highValue);
				
				int minInt = minNumber.intValue();
				int maxInt = maxNumber.intValue();
				if (minInt > maxInt || minInt < Integer.MIN_VALUE ||  minInt > Integer.MAX_VALUE ||
						maxInt < Integer.MIN_VALUE || maxInt > Integer.MAX_VALUE)
				{
					valid = false;
				}
			}
			catch(ParseException e)
			{
				valid = false;
				if ( f.isTracing(classOf.Error) )
				{
					f.print("Exception parsing min/max values : " + e);
				}
            }
			
			return f.exitFunction(valid);
		}
		else
		{
			return f.exitFunction(false);		
		}
	}
    
	/**
	 * Cleans up the panel first and drops every reference before the base class cleanup, so no
	 * method here may run afterwards.
	 */
	public void cleanup() 
	{
		Object o = null;
		final String msg = "cleanup()";
		Function f = unit.entry(entryOf.Public,msg);
		
		cPanel.cleanup();
		cPanel = null;
		bundle = null;
		msgBundle = null;
		rootPanel = null;
		thePool = null;
		state = null;
		model = null;
		dlg = null;
		attributeList = null;
		subRangesList = null;
		createNew = null;
		rename = null;
		delete = null;
		color = null;
		customColor = null;
		startValue = null;
		stopValue = null;
		innerExtent = null;
		outerExtent = null;
		activateSubRange = null;
		subRangeKeyListener = null;
		currentSubRangeName = null;
		attrInContext = null;
		
		super.cleanup();
		
		f.exit();
	}
	
	/**
	 * Shows each color string as a blank label whose background is the color that
	 * Colors.parseColor reads from the string.
	 */
	static class ColorCellRenderer extends JLabel implements ListCellRenderer	{
		JComboBox combo;
		public ColorCellRenderer(JComboBox comp) {
			combo = comp;
			setOpaque(true);
		}

		public Component getListCellRendererComponent(JList list, Object obj, int index, boolean selected, boolean hasFocus){
			Object o = null;
			final String msg = "getListCellRendererComponent";
	    	Function f = unit.entry(entryOf.Private,msg);	    	
	    	if(f.isTracing(classOf.Detail))
	    	{
	    		f.print("list: "+list);
		    	f.print("obj: "+obj.toString());
		    	f.print("index: "+index);
		    	f.print("isSelected: "+selected);
		    	f.print("cellHasFocus: "+hasFocus);
	    	}
	    	
	    	// A single space keeps the label at a text line's height instead of collapsing it.
	    	setText(" ");
	    	String colorName = obj.toString();
	    	Color color = Colors.parseColor(colorName);
	    	setBackground(color);
            	        	
			if (selected) {
				// Setting the list's selection background to the cell's own color keeps a
				// highlighted row showing that color.
				list.setSelectionBackground(color);
			} 

            if( hasFocus ){
				list.setSelectionBackground(color);
			}
    		return (ColorCellRenderer) f.exitFunction(this);			
		}
	}
	
}
