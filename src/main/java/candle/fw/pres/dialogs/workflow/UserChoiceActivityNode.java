/*
 * Represents a user choice activity in the workflow editor, keeping its work group, escalation
 * group, timeout and message as node properties named by UC_PROPERTY_NAMES. _setPropertiesFromDef
 * fills them from a space-separated definition string, and getDefFromProperties rebuilds that
 * string. promptForActivityParameters edits them through a dialog, optionally through the model's
 * undo support. Two static tables translate link conditions between definition codes and localized
 * labels. The rules element is static, so every instance shares the first non-null element given
 * to a constructor.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.resources.KfwBundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.security.InvalidParameterException;

class UserChoiceActivityNode extends ActivityNodeBase
{
    static Unit unit = null;

    static
    {
        unit = new Unit("UserChoiceActivityNode", "candle.fw.pres.dialogs.workflow", "1.4");
    }


    /**
     * Maps definition condition codes to localized labels; four different codes all map to the
     * error label.
     */
    static PropertySet EC2Cond  = new PropertySet();
    /**
     * Reverse table holding only the choice and timeout labels, so looking up the error label here
     * gives null.
     */
    static PropertySet Cond2EC  = new PropertySet();

    final static String COND_UC_CHOICE  = WorkflowPolicyModel.bundle.getString("WORKFLOW_CONDITIONAL_CHOICE");
    final static String COND_UC_TIMEOUT = WorkflowPolicyModel.bundle.getString("WORKFLOW_CONDITIONAL_TIMEOUT");
    final static String COND_ERROR      = WorkflowPolicyModel.bundle.getString("WORKFLOW_CONDITIONAL_ERROR");

    /**
     * These positions index both UC_PROPERTY_NAMES and the fields of the split definition string,
     * whose position 0 holds "*WRKL". That is why the name at index 0 is empty and never used.
     */
    private final static int WORKGROUP = 1;
    private final static int ESCALATIONGROUP = 2;
    private final static int TIMEOUT = 3;
    private final static int MESSAGE = 4;

    private final static String[] UC_PROPERTY_NAMES = { "", "workGroup", "escalGroup", "timeout", "message" };


    static
    {
        EC2Cond.putProperty("*CHOICE",  UserChoiceActivityNode.COND_UC_CHOICE);
        EC2Cond.putProperty("*TIMEOUT", UserChoiceActivityNode.COND_UC_TIMEOUT);
        EC2Cond.putProperty("*PROBLEM", UserChoiceActivityNode.COND_ERROR);
        EC2Cond.putProperty("*FAILURE", UserChoiceActivityNode.COND_ERROR);
        EC2Cond.putProperty("*SUCCESS", UserChoiceActivityNode.COND_ERROR);
        EC2Cond.putProperty("*OTHERS",  UserChoiceActivityNode.COND_ERROR);

        Cond2EC.putProperty(UserChoiceActivityNode.COND_UC_CHOICE,  "*CHOICE");
        Cond2EC.putProperty(UserChoiceActivityNode.COND_UC_TIMEOUT, "*TIMEOUT");
    }

    /**
     * Shared by all instances and assigned only while still null, so once a non-null element is
     * stored, later constructors ignore their own pe.
     */
    static PropertyElement _activityRules;


    public UserChoiceActivityNode( String flowid, PropertySet ps, PropertyElement pe )
    {
        super(flowid,ps);

        // name is *static*
        setProperty("name", KfwBundle.getBundle().getString("KFWwf022ak"));


        if ( _activityRules == null )
        {
            _activityRules = pe;
        }

        // Uses the shared element, which may have come from an earlier instance rather than from
        // this call's pe.
        _setIconsFromRules(_activityRules);
    }



    public String getWorkGroup()
    {
        return (String) getProperty(UC_PROPERTY_NAMES[WORKGROUP]);
    }

    public String getEscalationGroup()
    {
        return (String) getProperty(UC_PROPERTY_NAMES[ESCALATIONGROUP]);
    }

    public Integer getTimeout()
    {
        return (Integer) getProperty(UC_PROPERTY_NAMES[TIMEOUT]);
    }

    public String getMessage()
    {
        return (String) getProperty(UC_PROPERTY_NAMES[MESSAGE]);
    }



    /**
     * With no undo model, the value is set directly. Otherwise it goes through the undo model only
     * when it differs from the current value, so an unchanged field adds no undo step. The other
     * setters that take an undo model follow the same pattern.
     */
    private void _setWorkGroup( String wg, WorkflowPolicyModel undo )
    {
        if ( undo == null )
        {
            setProperty(UC_PROPERTY_NAMES[WORKGROUP], new String(wg));
        }
        else if (!((String) getProperty(UC_PROPERTY_NAMES[WORKGROUP])).equals(wg))
        {
            undo.setUndoableObjectProperty(this, UC_PROPERTY_NAMES[WORKGROUP], new String(wg));
        }
    }

    private void _setEscalGroup( String eg, WorkflowPolicyModel undo )
    {
        if ( undo == null )
        {
            setProperty(UC_PROPERTY_NAMES[ESCALATIONGROUP], new String(eg));
        }
        else if (!((String) getProperty(UC_PROPERTY_NAMES[ESCALATIONGROUP])).equals(eg))
        {
            undo.setUndoableObjectProperty(this, UC_PROPERTY_NAMES[ESCALATIONGROUP], new String(eg));
        }
    }

    /**
     * Parses decimal text as read from the definition string; non-numeric text makes the Integer
     * constructor throw NumberFormatException, which reaches the caller.
     */
    private void _setTimeout( String to )
    {
        setProperty(UC_PROPERTY_NAMES[TIMEOUT], new Integer(to));
    }

    private void _setTimeout( Integer to, WorkflowPolicyModel undo )
    {
        if ( undo == null )
        {
            setProperty(UC_PROPERTY_NAMES[TIMEOUT], to);
        }
        else if (!((Integer) getProperty(UC_PROPERTY_NAMES[TIMEOUT])).equals(to))
        {
            undo.setUndoableObjectProperty(this, UC_PROPERTY_NAMES[TIMEOUT], to);
        }
    }

    private void _setMessage( String m, WorkflowPolicyModel undo )
    {
        if ( undo == null )
        {
            setProperty(UC_PROPERTY_NAMES[MESSAGE], new String(m));
        }
        else if (!((String) getProperty(UC_PROPERTY_NAMES[MESSAGE])).equals(m))
        {
            undo.setUndoableObjectProperty(this, UC_PROPERTY_NAMES[MESSAGE], new String(m));
        }
    }



    /**
     * Pre-fills a panel data pool with the current values and the group list, shows the dialog,
     * and on OK writes all four fields back. Returns true whenever OK is pressed, even if nothing
     * changed; in undo mode the setters themselves skip unchanged values.
     */
    public boolean promptForActivityParameters( WorkflowPolicyModel wfpm, boolean undo )
             throws Exception
    {
        boolean haveChanges = false;

        //////////////////////////////////////////////////////////////
        //
        // Activity panel handler
        //
        /////////////////////////////////////////////////////////////
        PBasedPanelDataPool ppdp = new PBasedPanelDataPool();

        ppdp.setInitialValue("Message",     getMessage());
        ppdp.setInitialValue("Workgroup",   getWorkGroup());
        ppdp.setInitialValue("EscalGroup",  getEscalationGroup());
        ppdp.setInitialValue("Timeout",     getTimeout());

        // Requested again on every prompt; the result is cast to Array, so any other type throws
        // ClassCastException.
        ppdp.setInitialValue("GroupList",   (Array)WorkflowEditor.makeRequest(
                                       "POLICY",
                                       0,
                                       "16904", null));

        WorkflowEditorUserChoiceDialog dlg = new WorkflowEditorUserChoiceDialog(
                                                null,
                                                null,
                                                ppdp,
                                                wfpm.isEditable());
        dlg.setVisible(true);

        if (dlg.okPressed())
        {
            _setMessage((String) ppdp.getCurrentValue("Message"),   undo?wfpm:null);
            _setWorkGroup((String) ppdp.getCurrentValue("Workgroup"),  undo?wfpm:null);
            _setEscalGroup((String) ppdp.getCurrentValue("EscalGroup"), undo?wfpm:null);
            _setTimeout((Integer) ppdp.getCurrentValue("Timeout"),    undo?wfpm:null);

            // tell undo/redo that this is the last . . . sub-part of this 'new' request
            if ( undo )
            {
                wfpm.setUndoModelAdjusting(false);
            }

            haveChanges = true;
        }

        return haveChanges;
    }



    public String promptForLinkType( String matchType, boolean undoable )
                throws Exception
    {
        boolean linkTypeDefaulted = false;

        // A null or empty match type defaults to the choice label, and the flag tells the shared
        // prompt that the type was defaulted.
        if (( matchType == null ) || ( matchType.length() < 1 ))
        {
            matchType         = UserChoiceActivityNode.COND_UC_CHOICE;
            linkTypeDefaulted = true;
        }

        return _promptForLinkType( matchType, Cond2EC, undoable, linkTypeDefaulted );
    }



    /**
     * Gives null for a code not in EC2Cond; "*FAILURE" and "*SUCCESS", for example, both come back
     * as the error label.
     */
    public String translateConditionFromDef( String fromCond )
    {
        return (String) UserChoiceActivityNode.EC2Cond.getProperty(fromCond);
    }



    /**
     * Only the choice and timeout labels translate; any other label, the error label included,
     * gives null.
     */
    public String translateConditionToDef( String toCond )
    {
        return (String) UserChoiceActivityNode.Cond2EC.getProperty(toCond);
    }



    /**
     * The condition must be non-null, and it is compared with the localized label, not the
     * definition code.
     */
    public boolean isChoiceLink( String condition )
    {
        return condition.equals(UserChoiceActivityNode.COND_UC_CHOICE);
    }



    /**
     * The timeout goes through the String overload, so "0" becomes Integer 0; all four fields are
     * set directly with no undo step.
     */
    public void resetPrototypeDefaults()
    {
        _setWorkGroup("", null);
        _setEscalGroup("", null);
        _setTimeout("0");
        _setMessage("", null);
    }



    protected void _setPropertiesFromDef( PropertySet actHdrPS )
                throws InvalidParameterException
    {
        String atData = (String) actHdrPS.getProperty("16950");

        if (( atData == null ) || ( atData.length() == 0 ))
        {
            throw new InvalidParameterException("ActInfo data missing for User Choice activity");
        }

        // Split at each single space, so an empty work group or escalation group keeps its place.
        String[] st = atData.split(" ", 5);

        // At least four fields are needed: "*WRKL", work group, escalation group and timeout, with
        // the message optional.
        if ( st.length < 4 )
        {
            throw new InvalidParameterException("Invalid User Choice data : "+atData);
        }

        // With exactly four fields the message case is never reached, so the message keeps its
        // earlier value. For example, "*WRKL G1 G2 30" sets only the two groups and the timeout.
        for ( int l=0; (l<st.length); l++ )
        {
            // Field 0 is "*WRKL" and is skipped; field 4 is the rest of the data, so the message
            // keeps its spaces. For example, "*WRKL G1  30 hello world" gives work group "G1", an
            // empty escalation group and message "hello world".
            String vr = st[l];

            switch (l)
            {
                case WORKGROUP:         _setWorkGroup(vr,null);         break;
                case ESCALATIONGROUP:   _setEscalGroup(vr,null);        break;
                case TIMEOUT:           _setTimeout(vr);                break;
                case MESSAGE:           _setMessage(vr,null); break;
                default:                break;
            }
        }

        return;
    }



    /**
     * Rebuilds the definition string in the layout that _setPropertiesFromDef reads. Work group
     * "G1", an empty escalation group, timeout 30 and message "hi there" give "*WRKL G1  30 hi
     * there", which splits back into the same values.
     */
    public PropertySet getDefFromProperties()
    {
        Function f = unit.entry(entryOf.Public, "getDefFromProperties()");

        PropertySet ps;

        ps = super.getDefFromProperties();

        ps.putProperty("16956",    _activityRules.getName());
        ps.putProperty("16957",    "*NO");
        ps.putProperty("16950",   
                                "*WRKL "+getWorkGroup()+" "+
                                         getEscalationGroup()+" "+
                                         getTimeout().toString()+" "+
                                         getMessage());

        return (PropertySet) f.exitFunction(ps);
    }



    /**
     * @return the Base RulesPE for this class
     */
    public PropertyElement getRulesPE()
    {
        return _activityRules;
    }


}
