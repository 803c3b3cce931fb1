/*
 * Models a workflow activity that pauses for a delay. The delay is kept as an Integer "Delay"
 * property, and the node's displayed "name" is derived from it. Loading from a definition, editing
 * in the wait dialog and prototype reset all go through the _setDelay overloads, so Delay and name
 * always change together. getDefFromProperties writes the delay back out. Static tables translate
 * definition exit codes to link condition labels and back, and one statically held rules element
 * is shared by every instance.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.resources.KfwBundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.security.InvalidParameterException;

class WaitActivityNode
	extends ActivityNodeBase
{

	// ---------------------
	// Tracing
	// ---------------------

	static Unit unit = null;

	// *****************************************************
	// STATIC VARIABLES
	// *****************************************************

	static PropertySet	EC2Cond		= new PropertySet();
	/**
	 * Cond2EC reverses EC2Cond with only one code per condition, so a round trip loses detail:
	 * *ALWAYS becomes the resume label, which maps back to *SUCCESS, and *PROBLEM comes back as
	 * *OTHERS.
	 */
	static PropertySet	Cond2EC		= new PropertySet();

	final static String			COND_RESUME	= WorkflowPolicyModel.bundle.getString("WORKFLOW_CONDITIONAL_RESUME");
	final static String			COND_ERROR	= WorkflowPolicyModel.bundle.getString("WORKFLOW_CONDITIONAL_ERROR");

	// runtime embedded rules from definition

	static PropertyElement _activityRules;

	static
	{
		unit = new Unit( "WaitActivityNode", "candle.fw.pres.dialogs.workflow", "1.4" );

		// map definition exit codes to link conditions and back

		EC2Cond.putProperty( "*SUCCESS", COND_RESUME );
		EC2Cond.putProperty( "*ALWAYS", COND_RESUME );
		EC2Cond.putProperty( "*PROBLEM", COND_ERROR );
		EC2Cond.putProperty( "*OTHERS", COND_ERROR );

		Cond2EC.putProperty( COND_RESUME, "*SUCCESS" );
		Cond2EC.putProperty( COND_ERROR, "*OTHERS" );
	}

	//**************************************************************************
	//
	//	ctor
	//
	//	activityName		: the name of this activity
	//	areaProps			: any PropertySet to get values from
	//	rulesPE				: this activity's policy rules, used to set the display icons
	//
	//**************************************************************************

	public WaitActivityNode ( String activityName, PropertySet areaProps, PropertyElement rulesPE )
	{
		super( activityName, areaProps );

		// _activityRules is static, so only the first node's rulesPE is kept; each later rulesPE
		// is ignored, and all nodes share it for icons and saved definitions.
		if ( _activityRules == null )
			_activityRules = rulesPE;

		_setIconsFromRules( _activityRules );
	}

	/**
	 * Delay must be set before name because _getName reads Delay; new Integer throws
	 * NumberFormatException if the text is not a decimal integer.
	 */
	private void _setDelay ( String delayTime )
	{
		this.setProperty( "Delay", new Integer(delayTime) );
		this.setProperty( "name", _getName() );
	}

	private void _setDelay	( Integer	delay
							, WorkflowPolicyModel	model
							)
	{
		if( model == null )
		{
			// no undo currently required during load | prototype

			this.setProperty( "Delay", delay );
			this.setProperty( "name", _getName() );
		}
		else if( ((Integer) getProperty( "Delay" )).equals( delay ) == false )
		{
			// enable undo

			model.setUndoableObjectProperty( this, "Delay", delay );
	
			model.setUndoableObjectProperty( this, "name", _getName() );
		}
	} 

	public Integer getDelay ()
	{
		return( (Integer) getProperty( "Delay" ));
	}

	private String _getName()
	{
		Integer delay = getDelay ();

		String name = "";

		// Picks the label by size, treating the value as seconds: above 3600 it is shown in hours
		// and above 60 in minutes, each rounded to two decimals. For example, 5400 gives
		// round(1.5*100)/100 = 1.5 hours, 90 gives 1.5 minutes, and exactly 3600 falls to the
		// minutes branch as 60.0.
		float t = delay.floatValue();

		if( t == 0.0 )
		{
			name = KfwBundle.getBundle().getString( "KFWwf022ae" );
		}
		else
		{
			if( t > (60.0F * 60.0F)) // more than 1 hr
			{
				t = (Math.round( (t / (60.0F * 60.0F)) * 100.0F)) / 100.0F;
				name = KfwBundle.getBundle().getString( "KFWwf022af", new Float( t ));
			}
			else
			{
				if( t > 60.0F )
				{
					t = (Math.round( (t / 60.0F) * 100.0F)) / 100.0F;
					name = KfwBundle.getBundle().getString( "KFWwf022ag", new Float( t ));
				}
				else
				{
					// Any nonzero value not above 60, including a negative one, is passed on as
					// the raw Integer.
					name = KfwBundle.getBundle().getString( "KFWwf022ah", delay );
				}
			}
		}
		return (name);
	}

	public boolean promptForActivityParameters
		(	WorkflowPolicyModel		model
		,	boolean					undoable
		) throws Exception
	{
		boolean	okPressed = false;

		PBasedPanelDataPool panelDataPool = new PBasedPanelDataPool();

		panelDataPool.setInitialValue( "Delay", getDelay () );

		// prompt for Delay 

		WorkflowEditorWaitDialog waitActivityDialog
			= new WorkflowEditorWaitDialog
				(	null
				,	null
				,	panelDataPool
				,	model.isEditable()
				);

		waitActivityDialog.setVisible( true );

		if( waitActivityDialog.okPressed() == true )
		{
			// get new value used to rebuild activity

			Object dataObj = panelDataPool.getCurrentValue( "Delay" );
			Integer delay = (Integer)dataObj;

			// The model records the change only when undoable, and setUndoModelAdjusting(false)
			// follows it; model must be non-null in either case, because isEditable was read to
			// build the dialog.
			_setDelay( delay, ( undoable == true ? model : null ) );

			if( undoable == true )
			{
				// disable undo

				model.setUndoModelAdjusting( false );
			}
			okPressed = true;
		}
		return( okPressed );
	}

	public String promptForLinkType
		(	String		toActivityLabel
		,	boolean		disableUI
		)
	{
		// disableUI is not used; a non-empty label yields null, and a null or empty label yields
		// the resume condition.
		if( ( toActivityLabel != null ) &&  
			( toActivityLabel.length () >= 1 ) )
		{
			return( null );
		}
		return( COND_RESUME );
	}

	public String translateConditionFromDef
		(	String conditionValue // from definition
		)
	{
		return( (String)EC2Cond.getProperty( conditionValue ) );
	}

	public String translateConditionToDef
		(	String conditionValue // to definition
		)
	{
		return( (String)Cond2EC.getProperty( conditionValue ) );
	}

	//**************************************************************************
	//
	//	reset the wait activity to all default values
	//
	//**************************************************************************

	public void resetPrototypeDefaults ()
	{
		_setDelay( "0" );
	}

	protected void _setPropertiesFromDef
		(	PropertySet defProps
		) throws InvalidParameterException
	{
		// The delay is read as text from definition key 16950; missing or empty text throws
		// InvalidParameterException, and non-numeric text fails inside _setDelay.
		String delayStr = (String)defProps.getProperty( "16950" );

		if( (delayStr == null) || (delayStr.length() == 0) )
			throw new InvalidParameterException( "Delay time missing" );

		_setDelay( delayStr );
	}

	public PropertySet getDefFromProperties()
	{
		Function function = unit.entry
			(	entryOf.Public
			,	"getDefFromProperties()"
			);

		// Adds to the base class's set the delay as decimal text under 16950, the shared rules
		// element's name under 16956 and *NO under 16957, then returns the set through the trace
		// exit.
		PropertySet defProps = super.getDefFromProperties();

		defProps.putProperty( "16950", getDelay().toString() );

		// include EmbeddedRules PE in the definition for write to .def
		
		defProps.putProperty( "16956", _activityRules.getName() );

		// include NeedsEmbeddedRules in the definition for write to .def
		
		defProps.putProperty( "16957", "*NO" );

		return( (PropertySet)function.exitFunction( defProps ) );
	}

	public PropertyElement getRulesPE ()
	{
		return( _activityRules );
	}
}
