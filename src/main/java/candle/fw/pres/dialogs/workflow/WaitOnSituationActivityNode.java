/*
 * Models a workflow activity that waits for a named situation to fire. It keeps the situation in
 * the SituationName property and derives the node's name from it. Definition loading, the
 * situation list dialog and prototype reset all pass through _setSituationName, and
 * getDefFromProperties writes the name back. Static tables translate definition exit codes to link
 * conditions and back, and one statically held rules element is shared by every instance.
 * getProvidedAttrGroups reports the attribute groups of the stored situation for the fired
 * condition.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.SituationHelper;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;

import java.security.InvalidParameterException;

class WaitOnSituationActivityNode
	extends SituationActivityNodeBase
{

	// ---------------------
	// Function tracing
	// ---------------------

	static Unit unit = null;

	// *****************************************************
	// STATIC VARIABLES
	// *****************************************************

	static PropertySet	EC2Cond			= new PropertySet();
	/**
	 * Each condition maps back to a single code, so *ALWAYS returns as *SUCCESS, and *PROBLEM or
	 * *FAILURE return as *OTHERS when a definition is rewritten.
	 */
	static PropertySet	Cond2EC			= new PropertySet();

	final static String			COND_SIT_HAS_FIRED	= WorkflowPolicyModel.bundle.getString("KFWwfl008");
	final static String			COND_ERROR			= WorkflowPolicyModel.bundle.getString("KFWwfl007");

	// runtime embedded rules from definition

	static PropertyElement _activityRules;

	static
	{
		unit = new Unit( "WaitOnSituationActivityNode", "candle.fw.pres.dialogs.workflow", "1.4" );

		// map definition exit codes to link conditions and back

		EC2Cond.putProperty( "*SUCCESS", COND_SIT_HAS_FIRED );
		EC2Cond.putProperty( "*ALWAYS", COND_SIT_HAS_FIRED );
		EC2Cond.putProperty( "*PROBLEM", COND_ERROR );
		EC2Cond.putProperty( "*FAILURE", COND_ERROR );
		EC2Cond.putProperty( "*OTHERS", COND_ERROR );

		Cond2EC.putProperty( COND_SIT_HAS_FIRED, "*SUCCESS" );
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

	public WaitOnSituationActivityNode
		(	String			activityName
		,	PropertySet		areaProps
		,	PropertyElement	rulesPE
		)
	{
		super( activityName, areaProps );

		// Only the first construction stores rulesPE; every later node uses that same static
		// element for its icons and saved definition.
		if ( _activityRules == null )
			_activityRules = rulesPE;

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

		// When long names are enabled and the input is non-empty, the input is mapped to the
		// stored situation name, falling back to the input. The display name is then taken from
		// the helper, or else from the definition's -1022 property. When disabled, both names
		// remain the input.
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

			String catName = WorkflowPolicyModel.bundle.getString( "KFWwf022aaa" );

			String nameTemplate = WorkflowPolicyModel.bundle.getString( "KFWwf022aa" );

			// An empty display name falls back to the stored name in the template; when both are
			// empty, as after resetPrototypeDefaults passes "", the plain catName string is used
			// instead of a formatted template.
			if( sitDisplayName == null || sitDisplayName.length()==0 )
			{
				if( newSitName == null || newSitName.length()==0 )
					fullName = catName;
				else
					fullName = FixMessageFormat.format( nameTemplate, new String[]{ newSitName } );
			}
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

				String catName = WorkflowPolicyModel.bundle.getString( "KFWwf022aaa" );

				String nameTemplate = WorkflowPolicyModel.bundle.getString( "KFWwf022aa" );

				if( sitDisplayName == null || sitDisplayName.length()==0 )
				{
					if( newSitName == null || newSitName.length()==0 )
						fullName = catName;
					else
						fullName = FixMessageFormat.format( nameTemplate, new String[]{ newSitName } );
				}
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
		boolean	okPressed = false;

		PBasedPanelDataPool panelDataPool = new PBasedPanelDataPool();

		panelDataPool.setInitialValue( "SituationName" , getSituationName() );

		// prompt for Situation name

		WorkflowEditorSituationListDialog waitOnSituationActivityDialog
			= new WorkflowEditorSituationListDialog
				(	null
				,	null
				,	panelDataPool
				,	model.isEditable()
				);

		waitOnSituationActivityDialog.setVisible( true );

		if( waitOnSituationActivityDialog.okPressed() == true )
		{
			// get new value used to rebuild activity

			Object dataObj = panelDataPool.getCurrentValue( "SituationName" );
			String sitName = (String)dataObj;

			// The model is passed only when undoable, then undo adjusting is turned off;
			// isEditable was already read from model to build the dialog, so model must be
			// non-null.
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

		// A null or empty label is replaced by the fired condition and flagged restricted before
		// the base class prompts with Cond2EC.
		if(	( toActivityLabel == null ) ||
			( toActivityLabel.length () < 1 ) )
		{
			toActivityLabel = COND_SIT_HAS_FIRED;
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
	//	reset the wait on situation activity to all default values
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

		// The definition must carry a non-empty situation name under 16950, or
		// InvalidParameterException is thrown.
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

		// Adds the situation name under 16950, the shared rules name under 16956 and *NO under
		// 16957 to the base class's definition properties.
		PropertySet defProps = super.getDefFromProperties();

		defProps.putProperty( "16950", getSituationName() );

		// include EmbeddedRules PE in the definition for write to .def

		defProps.putProperty( "16956", _activityRules.getName() );

		// disable EmbeddedRules in the definition for write to .def

		defProps.putProperty( "16957", "*NO" );

		return( (PropertySet)function.exitFunction( defProps ) );
	}

	public Array getProvidedAttrGroups ( String conditionLabel )
	{
		Function function = unit.entry
			(	entryOf.Public
			,	"getProvidedAttrGroups( String )"
			);

		Array provGroups = null;

		// Groups are looked up only for a null label or the fired condition, so the error
		// condition yields null. A failed lookup is printed when error tracing is on and also
		// yields null.
		if(	(  conditionLabel == null  ) || ( conditionLabel.equals( COND_SIT_HAS_FIRED ) ) )
		{
			try
			{
				provGroups =
					(	SituationHelper.GetSituationGroupNames
						(	getSituationName()
						,	false
						)
					);
			}
			catch( Exception e )
			{
				if( function.isTracing( classOf.Error ) )
				{
					function.print
						(	"Error : unable to retrieve group names for <"
							+ getSituationName()+ "> : " + e.toString()
						);
				}
			}
		}
		return( (Array)function.exitFunction( provGroups ) );
	}

	public PropertyElement getRulesPE ()
	{
		return( _activityRules );
	}
}
