package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.SituationFormula;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.util.Enumeration;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * This Class provides a class handler to the CPanel  The CPanel is an
 * instance of AtomizePanel representing the GUI layout for panel.  The
 * AtomizePanelHandler provides the data source and notifications to the 
 * CPanel.
 */
public class AtomizePanelHandler extends CPanelBaseHandler implements KfwIds
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
	private static Unit unit = null;
	static
	{
		unit = new Unit("AtomizePanelHandler", "candle.fw.pres.dialogs", "1.3");
	}
	
	private static final Bundle bundle = KfwBundle.getBundle(); 

	private CPanel cPanel = null;
	private JLabel groupLabel;
	private JComboBox itemList;
	
	/**
	 * Text of the "not applicable" entry; it is turned into an empty string when written back.
	 */
	private static final String NA = bundle.getString("KFWj149");
					 	
	/**
	 * The data is provided by an instance of PBasedPanelDataPool
	 */
	private PBasedPanelDataPool thePool;

	/**
	 * Zero arg constructor
	 *
	 */
	public AtomizePanelHandler()
	{
		// must have a default public constructor
		Function uknId = unit.entry(entryOf.Public, "AtomizePanelHandler");
		uknId.exit();
	}
	
	/**
	 * Public method called at build time.  Perform lexical late binds
	 * since built panels are lexically determined and all the components
	 * are present.
	 */
	public void afterPanelBuilt()
	{
		Function ukn = null;
		ukn = unit.entry(entryOf.Public, "afterPanelBuilt");
		super.afterPanelBuilt();
		
		// Get the instance WHOLE panel and the 
		// components via their setNames
		cPanel = tPanel();
		groupLabel = (JLabel)cPanel.getComponent("GROUP_NAME");
		itemList = (JComboBox)cPanel.getComponent("ITEM_LIST");		
		
		ukn.exit();
	}
	
	/**
	 * setData checks to see if the parameter data is an instance of
	 * a PBasedPanelDataPool.  If it is then it intializes the class'
	 * data source and issues the setData message via the super class.
	 * 
	 * The data source supplies the group name, the current item, the
	 * popup object and the list of items to choose from.
	 * 
	 * @param data -- The instance of the PBasePanelDataPool class
	 */
	public void setData(Object data)
	{
		Function ukn = null;
		ukn = unit.entry(entryOf.Public, "setData(Object)");
		// Other data types are ignored; groupLabel and itemList must already exist from
		// afterPanelBuilt.
		if(data instanceof PBasedPanelDataPool)
		{
			thePool = (PBasedPanelDataPool)data;
			super.setData(thePool);

			String group = (String) thePool.getInitialValue("-17028");
			groupLabel.setText(group);
			
			String initialValue = (String) thePool.getInitialValue("-17027");
			if (initialValue == null)
			{
			   initialValue = NA;
			} 

			// Added before the list items, so index 0 is always the "not applicable" entry.
			itemList.addItem(NA);
			String missingAttName = null; 			
			
			PBased popupObject = (PBased) thePool.getInitialValue("-1001");
			if (popupObject != null)
			{
			   // When the popup object's formula names a missing attribute, only that attribute is
			   // offered besides the "not applicable" entry.
			   SituationFormula formula = (SituationFormula)popupObject.getProperty("-17007b");
               Attribute missingAtt = null;			   
               if (formula != null)
               {
                  missingAtt = formula.getMissingAttribute();
                  if (missingAtt != null)
                  {
                     missingAttName = (String) missingAtt.getProperty("-1022");
                     if (ukn.isTracing(classOf.Detail))
                     {
                     	ukn.print("Display Item list constrained to *MISSING attribute: " + missingAttName);
                     }                     
                  }                  
               }   				   
			}			
			
			Array list = (Array) thePool.getInitialValue("PBasedList");
		
			String selection = null;
			if (list != null)
			{
				for (Enumeration e = list.elements(); e.hasMoreElements();)
				{
					String itm = (String) e.nextElement();
					// only the *MISSING attribute is listed when there is one
					if ( ( missingAttName != null && missingAttName != null ) &&
						 ( ! missingAttName.equals(itm)) )
					{
						continue;
					}	
					if (itm.equals(initialValue))
					{
				  		selection = itm;
					}
					itemList.addItem(itm);
				}	
				
				// If the initial value is not in the filtered list, or was absent and became the
				// "not applicable" text, the "not applicable" entry is selected.
				if (selection != null)
				{
					itemList.setSelectedItem(selection);
				}
				else
				{
					itemList.setSelectedIndex(0);
				}	
			}
		}
		ukn.exit();
	}
	
	public void getData()
	{
		Function ukn = null;
        ukn = unit.entry(entryOf.Public, "getData");
    
		super.getData();
		
		Object obj = itemList.getSelectedItem();
		// Assumes an item is selected; setData always adds at least the "not applicable" entry.
		String value = obj.toString();
	
		if (value.equals(NA))
		{
		   // Example: selecting the "not applicable" entry stores "" under the key, not the label
		   // text.
		   value = "";
		}
		
		thePool.setCurrentValue("-17027", value);
		ukn.exit();
	}

	/**
	 * Called when the Handler is being destroyed. This cleans up references.
	 */
	public void cleanup()
	{
		Function ukn = null;
		ukn = unit.entry(entryOf.Public, "cleanup()");
		super.cleanup();
	
		if (cPanel != null)
		{ 
			cPanel.cleanup();
			cPanel = null;
		}
		thePool = null;
		itemList = null;
		groupLabel = null;
		thePool = null;
		
		ukn.exit();
	}
}
