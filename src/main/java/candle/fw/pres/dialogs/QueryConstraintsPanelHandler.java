package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.FixedLengthTextField;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Latin1DocumentFilter;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.text.AbstractDocument;

/**
   Optional constraints panel handling.
   */
public class QueryConstraintsPanelHandler extends CPanelBaseHandler
                                                    implements KfwIds
{
	private static final String IBMCopyright =  FW_Globals.IBMCopyright;

	private static Unit unit = null;
	static {
	  unit = new Unit( "QueryConstraintsPanelHandler",
						  "candle.fw.pres.dialogs",
						  "1.4");
	}
   /**
    *  Constructor
    */
	public QueryConstraintsPanelHandler ( )
	{
			//      Set up trace controls
		Function func = unit.entry( entryOf.Public,
									"QueryConstraintsPanelHandler");
		this.bundle = KfwBundle.getBundle();
		func.exit();
	}

	/* (non-Javadoc, inherited)
	*/
	public void afterPanelBuilt()
	{
			//      Set up trace controls
		Function func = unit.entry(entryOf.Public, "afterPanelBuilt");
		super.afterPanelBuilt();

		// get useful members
		this.cPanel  = this.tPanel();
		// set up components based on the widgets specified in the designer
		this.name = ( FixedLengthTextField ) this.cPanel.getComponent( "Name" );
		// Both fields are limited to 32 characters; only the name is also limited to Latin-1
		// characters.
		name.setMaxLength( 32 );
		( ( AbstractDocument ) name.getDocument() ).setDocumentFilter(
						new Latin1DocumentFilter());
		this.value = ( FixedLengthTextField ) this.cPanel.getComponent( "Value" );
		value.setMaxLength( 32 );

		func.exit();
	}

   /**
    *  Sets this panel's pool of data.
    *@param obj The pool of data
    *@see #getData
    *@see #afterPanelBuilt
    */
	public void setData(Object obj)
	{
		Function func =
				unit.entry(entryOf.Public,"setData(Object)");

		// Objects of any other type are ignored and leave the current pool in place.
		if( obj instanceof PBasedPanelDataPool )
		{
			this.thePool = ( PBasedPanelDataPool ) obj;
			super.setData( obj );
		}
		func.exit();
	}

	/**
	* Requests container to transfer focus to the specified field.
	*/
	public void setFocus(int field)
	{
		JComponent comp = null; //  target
		switch(field)
		{
		  // The field constants are 0 for name and 1 for value; any other value does nothing.
		  case NAME_FIELD       : comp = this.name; break;
		  case VALUE_FIELD      : comp = this.value; break;
		  default : break;
		}
		if(comp != null) { comp.requestFocus(); }
	}

   /**
    * Refreshes this instance's pool of data
    *  with values from the panel's fields.
    *@see #setData
    */
	public void getData()
	{
		Function func =
				unit.entry(entryOf.Public,"getData");
		super.getData();

		func.exit();
	}

   /**
    * Cleanup the encapsulated resources
	* Override to cleanup other resources.
    */
	public void cleanup()
	{
			//      Set up trace controls
		Function func =
				unit.entry( entryOf.Public,"cleanup()");
		super.cleanup();

		if( this.basePane != null )
		{
			this.basePane.removeAll();
			this.basePane = null;
		}
		if( this.cPanel != null )
		{
			this.cPanel.cleanup();
			this.cPanel = null;
		}

		this.bundle = null;
		this.thePool = null;
		this.name = null;
		this.value = null;

		func.exit();
	}

	/**
	     Attributes.
	*/
	private CPanel cPanel = null;

	private Bundle bundle;
	private JPanel basePane;
	private PBasedPanelDataPool thePool;
	private FixedLengthTextField name;
	private FixedLengthTextField value;
	/**
	 * These are the values accepted by setFocus.
	 */
	public static final int NAME_FIELD = 0;
	public static final int VALUE_FIELD = 1;

}
