/*
 * Models a workflow activity that waits until a named situation resets. It stores the situation as
 * the SituationName property and derives the node's name from it. Definition loading, the
 * situation list dialog and prototype reset all route through _setSituationName, and
 * getDefFromProperties writes the name back out. Support is worked out once, together with the
 * rules element, on the first construction and kept statically; when it is false, every node is
 * shown as unsupported and its parameter dialog is blocked. Static tables translate definition
 * exit codes to link conditions and back.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.SituationHelper;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import java.security.InvalidParameterException;

import javax.swing.JOptionPane;

/**
 * The Activity that waits until the specified situation resets.
 */

class WaitForSitResetActivityNode
	extends SituationActivityNodeBase
{

	// ---------------------
	// Tracing
	// ---------------------

	static Unit unit = null;

	// *****************************************************
	// STATIC VARIABLES
	// *****************************************************

	static PropertySet	EC2Cond				= new PropertySet();
	/**
	 * Five exit codes map onto two conditions, but each condition maps back to one code, so
	 * *ALWAYS returns as *SUCCESS, and *PROBLEM or *FAILURE return as *OTHERS.
	 */
	static PropertySet	Cond2EC				= new PropertySet();

	final static String			COND_SIT_HAS_RESET	= WorkflowPolicyModel.bundle.getString("KFWwfl009");
	final static String			COND_ERROR			= WorkflowPolicyModel.bundle.getString("KFWwfl007");

	// runtime embedded rules from definition

	static PropertyElement _activityRules;

	static boolean _supportedByCMS = false;

	static
	{
		unit = new Unit( "WaitForSitResetActivityNode", "candle.fw.pres.dialogs.workflow", "1.4" );

		// map definition exit codes to link conditions and back

		EC2Cond.putProperty( "*SUCCESS", COND_SIT_HAS_RESET );
		EC2Cond.putProperty( "*ALWAYS", COND_SIT_HAS_RESET );
		EC2Cond.putProperty( "*PROBLEM", COND_ERROR );
		EC2Cond.putProperty( "*FAILURE", COND_ERROR );
		EC2Cond.putProperty( "*OTHERS", COND_ERROR );

		Cond2EC.putProperty( COND_SIT_HAS_RESET, "*SUCCESS" );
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

	public WaitForSitResetActivityNode
		(	String			activityName
		,	PropertySet		areaProps
		,	PropertyElement	rulesPE
		)
	{
		super( activityName, areaProps );

		// Both statics are set only by the first construction; later nodes ignore their own
		// rulesPE and reuse that rules element and support flag.
		if ( _activityRules == null )
		{
			_activityRules = rulesPE;

			_supportedByCMS = _isSupportedByCMS();
		}
		if( !_supportedByCMS )
			_showAsUnsupported();

		_setIconsFromRules( _activityRules );
	}

	public String getSituationName()
	{
		String situationName = (String)getProperty( "SituationName" );

		return( situationName );
	}

	private void _setSituationName
		(	String	pSitName
		,	WorkflowPolicyModel	model
		)
	{
		String sitDisplayName = pSitName;

		String newSitName = pSitName;

		String fullName = null;

		// Resolution runs only when long names are enabled and the name is non-empty. The input is
		// mapped to the stored situation name, falling back to the input itself. The display name
		// comes from the helper, or else from the situation definition's -1022 property. Otherwise
		// both names stay as given.
		if( SituationHelper.isSituationLongNameEnabled && pSitName != null && pSitName.length()>0 )
		{
			newSitName = SituationHelper.getSituationName( pSitName );

			if( newSitName == null )
				newSitName = pSitName;

			sitDisplayName = SituationHelper.getSituationDisplayName( newSitName );

			if( sitDisplayName == null )
			{
				PBased sitdef = SituationHelper.GetSituationDefinition( newSitName );
				if( sitdef != null )
				{
					sitDisplayName = (String)sitdef.getProperty( "-1022" );
				}
			}
		}
		if ( model == null )
		{
			// no undo currently required during load | prototype

			this.setProperty( "SituationName", newSitName );

			// set name with situation name included

			String nameTemplate = WorkflowPolicyModel.bundle.getString( "KFWwf022ab" );

			// The template takes the display name when there is one, else the stored name; for an
			// empty name, as set by resetPrototypeDefaults, it is filled with the empty string.
			if( sitDisplayName == null || sitDisplayName.length()==0 )
				fullName = FixMessageFormat.format( nameTemplate, new String[]{ newSitName } );
			else
				fullName = FixMessageFormat.format( nameTemplate, new String[]{ sitDisplayName } );

			this.setProperty( "name", fullName );
		}
		else
		{
			// enable undo

			if( ((String)getProperty("SituationName")).equals( newSitName ) == false )
			{
				model.setUndoableObjectProperty( this, "SituationName", newSitName );

				// set name with situation name included

				WorkflowPolicyModel.bundle.getString( "KFWwf022aab" );

				String nameTemplate = WorkflowPolicyModel.bundle.getString( "KFWwf022ab" );

				if( sitDisplayName == null || sitDisplayName.length()==0 )
					fullName = FixMessageFormat.format( nameTemplate, new String[]{ newSitName } );
				else
					fullName = FixMessageFormat.format( nameTemplate, new String[]{ sitDisplayName } );

				model.setUndoableObjectProperty( this, "name", fullName );
			}
		}
	} // _setSituationName

	public boolean promptForActivityParameters
		(	WorkflowPolicyModel		model
		,	boolean					undoable
		) throws Exception
	{
		// When unsupported, an information message naming the activity version is shown and false
		// is returned without opening the dialog, so nothing changes.
		if( !_supportedByCMS )
		{
			JOptionPane.showMessageDialog
	    		(	null
    			,	WorkflowPolicyModel._getUnsupportedFeatureMsg( super.getActivityVersion() )
				,	WorkflowPolicyModel.bundle.getString( "KFWwfdt00r" )
    			,	JOptionPane.INFORMATION_MESSAGE 
				); 

	    	return false;
		}

		boolean	okPressed = false;

		PBasedPanelDataPool panelDataPool = new PBasedPanelDataPool();

		panelDataPool.setInitialValue( "SituationName" , getSituationName() );

		// prompt for Situation name

		WorkflowEditorSituationListDialog waitForSitResetActivityDialog
			= new WorkflowEditorSituationListDialog
				(	null
				,	null
				,	panelDataPool
				,	model.isEditable()
				);

		waitForSitResetActivityDialog.setVisible( true );

		if( waitForSitResetActivityDialog.okPressed() == true )
		{
			// get new value used to rebuild activity

			Object dataObj = panelDataPool.getCurrentValue( "SituationName" );
			String sitName = (String)dataObj;

			// The model is passed only when undoable, and undo adjusting is switched off
			// afterwards; model must be non-null in any case, because isEditable was read to build
			// the dialog.
			_setSituationName( sitName, ( undoable == true ? model : null ) );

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
		) throws Exception
	{
		boolean restricted = false;

		// A null or empty label becomes the reset condition and is flagged restricted, then the
		// base class prompts using Cond2EC for the choices.
		if(	( toActivityLabel == null ) ||
			( toActivityLabel.length () < 1 ) )
		{
			toActivityLabel = COND_SIT_HAS_RESET;
			restricted = true;
		}
		return( _promptForLinkType
			(	toActivityLabel
			,	Cond2EC
			,	disableUI
			,	restricted
			));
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
	//	reset the situation state activity to all default values
	//
	//**************************************************************************

	public void resetPrototypeDefaults ()
	{
		_setSituationName( "", null );
	}

	protected void _setPropertiesFromDef
		(	PropertySet defProps
		)
	{
		String defSitName = (String)defProps.getProperty( "16950" );

		// The situation name comes from definition key 16950; if it is null or empty,
		// InvalidParameterException is thrown and the load stops.
		if( (defSitName != null) && (defSitName.length() != 0) )
		{
			_setSituationName( defSitName, null );
		}
		else
		{
			throw new InvalidParameterException( "Situation name is missing" );
		}
	}

	public PropertySet getDefFromProperties()
	{

		Function function = unit.entry
			(	entryOf.Public
			,	"getDefFromProperties()"
			);		

		// On top of the base class's properties, writes the stored, possibly resolved, situation
		// name under 16950, the shared rules name under 16956 and *NO under 16957.
		PropertySet defProps = super.getDefFromProperties();

		defProps.putProperty( "16950", getSituationName() );

		// include EmbeddedRules PE in the definition for write to .def

		defProps.putProperty( "16956", _activityRules.getName() );

		// disable EmbeddedRules in the definition for write to .def

		defProps.putProperty( "16957", "*NO" );

		return( (PropertySet)function.exitFunction( defProps ) );
	}

	public PropertyElement getRulesPE ()
	{
		return( _activityRules );
	}
}
