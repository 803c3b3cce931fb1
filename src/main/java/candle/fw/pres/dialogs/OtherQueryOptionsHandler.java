/*
 * Lets the user edit a list of query constraints as name/value rows in a read-only table and
 * converts those rows to and from SYSTEM.PARMA expressions. afterPanelBuilt finds the named panel
 * components and wires the buttons, so it must run before setData, which fills the table by
 * parsing the -17019 strings in the pool's current -17025 sequence. The Add and Edit buttons open
 * a QueryConstraintsDialog, and each row change passes through addToConstraintsList or
 * removeConstraint, which keep the Edit and Remove buttons in step with the selection. getData
 * turns the rows back into PropertySets and stores them in the static parma array.
 * getConstraintsList returns that array until cleanup clears it.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class OtherQueryOptionsHandler      
	extends CPanelBaseHandler
	implements KfwIds
{

	public static final String IBMCopyright = FW_Globals.IBMCopyright;
	private static Unit unit = new Unit("OtherQueryOptionsHandler", "candle.fw.pres.dialogs", "1.3");

	private CPanel cPanel = null;
	private Bundle bundle;
	private JPanel rootPanel;
	private PBasedPanelDataPool thePool;

	private JLabel nameLabel = null;
	private JLabel valueLabel = null;
	private JButton addButton = null;
	private JButton editButton = null;
	private JButton removeButton = null;
	/**
	 * Holds whichever button opened the current dialog; it is passed to the dialog and used to
	 * find the window that owns it.
	 */
	private JButton sourceButton = null;
	private JScrollPane scroller = null;
	private JTable constraintsList = null;
	private ActionListener buttonListener = null;

	private String selectedConstraintName;
	private String selectedConstraintValue;

	/**
	 * Static, so every instance shares this array: getData writes it, getConstraintsList reads it,
	 * and cleanup resets it to null.
	 */
	private	static Array 	parma = null;

	//Constants used to build and parse parma expressions
	private static final String PARMA_STRING = "SYSTEM.PARMA";
	/**
	 * The parsing in getParmaName and getParmaValue depends on the positions of this quote
	 * character, and getCurrentParmaValue wraps the name and value in it.
	 */
	private static final char QUOTE = '\"';
	private static final String COMMA = ",";
	private static final String LEFT_PARAN = "(";
	private static final String RIGHT_PARAN = ")";
	private static final String VALUE = "VALUE";
	private static final String AND = "AND";
	
	public OtherQueryOptionsHandler()
	{
		bundle = KfwBundle.getBundle();
	}

	public void beforePanelBuilt(CPanelDialog theDialog)
	{
		super.beforePanelBuilt(theDialog);
	}

	public void afterPanelBuilt()
   	{
		Function who = unit.entry(entryOf.Public,
								 "afterPanelBuilt()");
        super.afterPanelBuilt();

		//Grab panel references
		cPanel = tPanel();
        // Each name must refer to a component of the type it is cast to in the panel definition,
        // or the cast throws ClassCastException.
        rootPanel =(JPanel)cPanel.getComponent("Root");
        nameLabel = (JLabel)cPanel.getComponent("Name");
        valueLabel = (JLabel)cPanel.getComponent("Value");
        addButton = (JButton)cPanel.getComponent("Add_Button");
        editButton = (JButton)cPanel.getComponent("Edit_Button");
        removeButton = (JButton)cPanel.getComponent("Remove_Button");
        scroller = (JScrollPane)cPanel.getComponent("JScrollPane");
        constraintsList = (JTable)cPanel.getComponent("ConstraintsList");

        //Set up constraintsList
        String[] columnNames = new String[] {"Name", "Value"};
        constraintsList.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        constraintsList.setRowSelectionAllowed(true);
        // The model starts with zero rows and the two column headers; CustomTableModel keeps its
        // cells read-only.
        constraintsList.setModel(new CustomTableModel(columnNames, 0));
        // Every selection change re-evaluates whether Edit and Remove may be used.
        constraintsList.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
        	public void valueChanged(ListSelectionEvent lse) {
				syncButtons();
			}
        });

		//Add button listener
		buttonListener = new ActionListener() {
			public void actionPerformed(ActionEvent ae)
			{
				Component currentButton = (Component)ae.getSource();
				if (currentButton == addButton)
					addConstraint();
				else if (currentButton == editButton)
					editConstraint();
				else if (currentButton == removeButton)
					removeConstraint();
			}
		};
		addButton.addActionListener(buttonListener);
		editButton.addActionListener(buttonListener);
		removeButton.addActionListener(buttonListener);

		//Initialize button status
		editButton.setEnabled(false);
		removeButton.setEnabled(false);
		
		//Revalidate panel
		cPanel.invalidate();
		cPanel.validate();
		cPanel.repaint();

		who.exit() ;
	}
	
	/**
	 * Enable or disable buttons based on whether something is selected in the list.
	 */
	private void syncButtons(){
		// getSelectedRow returns -1 when nothing is selected, which disables both buttons;
		// editConstraint and removeConstraint rely on this because they index the table with the
		// selected row.
		Function who = unit.entry(entryOf.Public,
					 			  "syncButtons ()");
		if (constraintsList.getSelectedRow() >= 0){
		    editButton.setEnabled(true);
		    removeButton.setEnabled(true);
		}else{
		    editButton.setEnabled(false);
		    removeButton.setEnabled(false);
		}
		who.exit();
	}
	
	/**
	 * Class used to disable editing in the JTable
	 *
	 */
	private class CustomTableModel extends DefaultTableModel{
	    public CustomTableModel(String[] columnNames, int numRows){
	        super(columnNames, numRows);
	    }
	    
	    public boolean isCellEditable(int row, int column){
	        return false;
	    }
	}

	/**
	 * Add a constraint
	 */
	public void addConstraint()
	{

		Function who = unit.entry(entryOf.Public,
								 "addConstraint()");

		//set local sourceButton
		sourceButton = addButton;

		//Instantiate Add Dialog
		QueryConstraintsDialog dialog = new QueryConstraintsDialog((Container)SwingUtilities.getRoot(sourceButton),
																			sourceButton,bundle.getString("KFWc0098f"),thePool);
		dialog.setVisible(true);

		//Update Constraints List
		if (dialog.okPressed()) {

			String name = (String)thePool.getCurrentValue("Name");
			String value = (String)thePool.getCurrentValue("Value");

			// A null name or value adds nothing, and addToConstraintsList also drops empty
			// strings.
			if (name != null && value != null) addToConstraintsList(name, value);
		}

		dialog.cleanup();
		who.exit();
	   
	}

	/**
	 * Bring up edit dialog for selected constraint
	 */
	public void editConstraint()
	{
		
		Function who = unit.entry(entryOf.Public,
								 "editConstraint()");
			
		//Set local sourceButton
		sourceButton = editButton;

		//Set the currently selected item and pass into dialog
		PBasedPanelDataPool currentConstraint = new PBasedPanelDataPool();
		String tmpName = (String)constraintsList.getModel().getValueAt(constraintsList.getSelectedRow(), 0);
		String tmpValue = (String)constraintsList.getModel().getValueAt(constraintsList.getSelectedRow(), 1);
		if (tmpName != null)
			currentConstraint.setInitialValue("Name",tmpName);
		if (tmpValue != null)
			currentConstraint.setInitialValue("Value",tmpValue);

		
		//Instantiate Edit dialog
		QueryConstraintsDialog dialog = new QueryConstraintsDialog((Container)SwingUtilities.getRoot(sourceButton),
																		   sourceButton,bundle.getString("KFWc0098g"),currentConstraint);
		dialog.setVisible(true);

		//Replace row values in constraints table
		if ( dialog.okPressed() ){
			
			String name = (String)currentConstraint.getCurrentValue("Name");
			String value = (String)currentConstraint.getCurrentValue("Value");
			
			//Remove old row and add new row
			removeConstraint();

			if (name != null && value != null) addToConstraintsList(name, value);			
		}
		
		dialog.cleanup();
		who.exit();
	    
	}

	/**
	 * Remove currently selected constraint
	 */
	public void removeConstraint()
	{
		
		Function who = unit.entry(entryOf.Public,
								 "removeConstraint()");
		
		//Remove selected row from JTable
		DefaultTableModel model = (DefaultTableModel)constraintsList.getModel();
		// This requires a selected row; a -1 index would make removeRow throw.
		model.removeRow(constraintsList.getSelectedRow());
		constraintsList.setModel(model);
	
		//Update button state
		syncButtons();
		
		who.exit();
    	
	}

	/*
	*	add to constraintsList
	*/
	public void addToConstraintsList(String name, String value){

		Function who = unit.entry(entryOf.Public,
								 "addToConstraintsList(String, String)");
		// An empty name or value is ignored, so the table never holds a blank half of a
		// constraint.
		if (!name.equals("") && !value.equals("")){
			
			//Add constraint to JTable
			DefaultTableModel model = (DefaultTableModel)constraintsList.getModel();
			model.addRow(new Object[] {name, value});
			constraintsList.setModel(model);
			
			syncButtons();
			
		}
		
		who.exit();
	}

	/**
	* Sets the data for the panel.
	* @param theData The PBasedPanelDataPool containing the data.
	* This method is called by the framework to initialized the panel for
	* viewing or editing.
	*/
	public void setData(Object theData)
	{
		// A non-pool argument keeps the earlier thePool; each call appends parsed rows to whatever
		// the table already holds.
		Function who = unit.entry(entryOf.Public, "setData(Object)");

		if(theData instanceof PBasedPanelDataPool) {
			thePool = (PBasedPanelDataPool) theData;
			super.setData(theData);
		}
				
		//Grab JTable reference
		DefaultTableModel model = (DefaultTableModel)constraintsList.getModel();
		// One array is reused for every row because DefaultTableModel.addRow copies its elements
		// into a new row vector.
		String[] row = new String[2];
		
		// Grab current Parma
		Sequence parmaList = (Sequence)thePool.getCurrentValue("-17025");
		if (parmaList != null) {
			Enumeration myEnum = parmaList.elements();
			if (myEnum != null) {
				while (myEnum.hasMoreElements()) {
					PBased item = (PBased)myEnum.nextElement();

					//Store the parma value in JTable
					String name = getParmaName((String)item.getProperty("-17019"));
					String value = getParmaValue((String)item.getProperty("-17019"));

					if (name != null && value != null) {
						row[0] = name;
						row[1] = value;
						model.addRow(row);
					}
				}
			}
			// The first row is selected when at least one row was parsed.
			if (model.getRowCount() > 0)
				constraintsList.getSelectionModel().setSelectionInterval(0,0);
			constraintsList.setModel(model);
		}

		who.exit();
	}
	
	/**
	 * The name is the text between the first and second quotes: for SYSTEM.PARMA("HOST","abc",3)
	 * the quotes at indexes 12 and 17 give HOST; without two quotes the result is null.
	 */
	private String getParmaName(String theParmaString) {
		Function who = unit.entry(entryOf.Public, "getParmaName(String)");
		String result = null;
		int one = theParmaString.indexOf(QUOTE, 0);
		int two = theParmaString.indexOf(QUOTE, one + 1);
		if (one >= 0 && two >= 0)
			result = theParmaString.substring(one + 1, two);
		return (String)who.exitFunction(result);
	}
	
	/**
	 * The value is the text between the third and fourth quotes, so SYSTEM.PARMA("HOST","abc",3)
	 * yields abc; a string with no quotes yields null.
	 */
	private String getParmaValue(String theParmaString) {
		Function who = unit.entry(entryOf.Public, "getParmaValue(String)");
		String result = null;
		int three = theParmaString.indexOf(QUOTE, 0);
		int four = theParmaString.indexOf(QUOTE, three + 1);
		int five = theParmaString.indexOf(QUOTE, four + 1);
		int six = theParmaString.indexOf(QUOTE, five + 1);
		if (five >= 0 && six >= 0)
			result = theParmaString.substring(five + 1, six);
		return (String)who.exitFunction(result);
	}

	/**
	 * Retrieves the data from the panel.
	 * Builds the parma constraints from the table rows and keeps them
	 * for getConstraintsList().
	 */
	public void getData()
	{
		Function who = unit.entry(entryOf.Public, "getData()");
		super.getData();
		parma = getCurrentParmaValue();
		who.exit();
	}
	
	/**
	 * Returns null before any getData call and after cleanup.
	 */
	public static Array getConstraintsList(){
		return parma;
	}
	
	private Array getCurrentParmaValue(){
		Function who = unit.entry(entryOf.Public, "getCurrentParmaValue()");
		
		Array constraints = new Array();
		
		//Loop through the JTable
		if (constraintsList.getRowCount() >= 1){
			for (int index = 0; index < constraintsList.getRowCount(); index++) {
				PropertySet tmpConstraint = new PropertySet();
				
				String name = (String)constraintsList.getModel().getValueAt(index, 0);
				String value = (String)constraintsList.getModel().getValueAt(index, 1);
				// The length of the value string becomes the last argument of the expression.
				int valusize = value.length();
				
				StringBuffer expression = new StringBuffer();
				// For name HOST and value abc this builds SYSTEM.PARMA("HOST","abc",3), the same
				// form that getParmaName and getParmaValue parse.
				expression.append(PARMA_STRING).append(LEFT_PARAN).append(QUOTE).append(name).append(QUOTE).append(COMMA).append(QUOTE).append(value).append(QUOTE).append(COMMA).append(valusize).append(RIGHT_PARAN);
				
				// Every constraint gets the same Integer 4 in -17024.
				long datatype = 4;
				Integer type = new Integer((int)datatype);
					
				tmpConstraint.putProperty("-17019", expression.toString());
				tmpConstraint.putProperty("-17024",type);
				tmpConstraint.putProperty("-17018","");
				tmpConstraint.putProperty("-17017","");
				tmpConstraint.putProperty("-17016",VALUE);
				
				//Add the AND property
				if ((constraintsList.getRowCount() > 1) && (index < (constraintsList.getRowCount() - 1)))
					tmpConstraint.putProperty("-17008", AND);
				else
					tmpConstraint.putProperty("-17008", "");
				
				constraints.add(tmpConstraint);
			}
		}
		
		return (Array)who.exitFunction(constraints);
	}
	
	/**
	 * The button listener is detached before the fields are nulled, which requires afterPanelBuilt
	 * to have set the buttons whenever buttonListener is non-null.
	 */
	public void cleanup()
	{
		Function who = unit.entry(entryOf.Public, "cleanup()");

		if (buttonListener != null) {
			addButton.removeActionListener(buttonListener);
			editButton.removeActionListener(buttonListener);
			removeButton.removeActionListener(buttonListener);
			buttonListener = null;
		}
				
		cPanel.cleanup();
		cPanel = null;
		thePool = null;
		bundle = null;
		rootPanel = null;
		nameLabel = null;
		valueLabel = null;
	    addButton = null;
	    editButton = null;
    	removeButton = null;
    	scroller = null;
		constraintsList = null;
	
		// Clearing the static array means getConstraintsList returns null for every instance after
		// any one instance is cleaned up.
		parma = null;
		
		super.cleanup();

		who.exit();
	}

}
