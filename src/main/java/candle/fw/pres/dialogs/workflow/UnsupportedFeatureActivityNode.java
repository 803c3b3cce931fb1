package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.resources.KfwIds;

import java.security.InvalidParameterException;

import javax.swing.JOptionPane;

/**
 * This class implements the representation of a workflow activity which
 * is not supported by the current CMS server for the current managed system 
 * type.
 * 
 * Pretty much all of the "WorkflowEditorNodePanel" capability is unsupported.
 *
 */
class UnsupportedFeatureActivityNode extends ActivityNodeBase implements KfwIds
{
    PropertyElement  _activityRules;

    /**
     * When pe is null, the rules are looked up by the activity name held in ps under "16956".
     */
    public UnsupportedFeatureActivityNode( String flowid, PropertySet ps, PropertyElement pe )
         throws InstantiationException
    {
        super(flowid,ps);

        if ( pe == null )
        {
            pe = WorkflowEditorDialog.getRulesForActivity(
                        (String)ps.getProperty("16956"));
        }
        _activityRules = pe;

        setProperty("name", _activityRules.getName());
        PropertySet rulesPS = (PropertySet)_activityRules.getValue();
        // A missing version shows as "Unknown" in the tooltip rather than failing.
        String activityVersion = (String) rulesPS.getProperty("169704","Unknown");
        setProperty("tooltiptext",
                    WorkflowPolicyModel._getUnsupportedFeatureMsg(activityVersion) + 
                    WorkflowPolicyModel.msgBundle.getString("WF_TOOLTIP_BACKLEVELED_CMS_ED_TEXT"));

        // override the "canEdit" icon with the unsupported-feature icon
        rulesPS.putProperty("169706", "../kg0039b.gif");

        // otherwise, "handle" the rules as we would normally, because we're 
        // a kind-of-that-supported base node.
        rulesPS.removeProperty("169707");

        // Icons are taken from the rules only after the two edits above, so the unsupported icon
        // is used.
        _setIconsFromRules(_activityRules);

        // Appends to the existing CSS class, so getProperty("CSSclass") must already be set by the
        // base constructor, otherwise the result starts with "null".
        setProperty("CSSclass", ((String)getProperty("CSSclass"))+" "+"unsupported");
    }

    public String getTag()
    {
        return super.getTag()+"."+_activityRules.getName();
    }

    /**
     * Only shows an information message; the node's properties are never changed.
     */
    public boolean promptForActivityParameters( WorkflowPolicyModel wfpm, boolean undo ) 
        throws Exception
    {
        JOptionPane.showMessageDialog(null,
                WorkflowPolicyModel._getUnsupportedFeatureMsg(getActivityVersion())+
                WorkflowPolicyModel.msgBundle.getString("WF_TOOLTIP_BACKLEVELED_CMS_ED_TEXT"),
                WorkflowPolicyModel.bundle.getString("KFWwfdt00r"),
                JOptionPane.INFORMATION_MESSAGE);

        // return false: no parameters were changed
        return false;
    }

    public String promptForLinkType( String matchType, boolean undoable )
    {
        return null;
    }



    /**
     * since we don't support any "normal" processing of this type of activity
     * we don't bother to implement any of the def/node translational methods
     */
    public String translateConditionFromDef( String fromCond )
    {
        return "";
    }

    
    public String translateConditionToDef( String condition )
    {
        return "";
    }

    public void resetPrototypeDefaults()
    {
        // nothing ...
    }

    protected void _setPropertiesFromDef( PropertySet actHdrPS )
                throws InvalidParameterException
    {
        // nothing ...
    }

    /**
     * Returns null, so callers building a definition from this node get no property set.
     */
    public PropertySet getDefFromProperties() 
    {
        return null;
    }



    /**
     * @return the Base RulesPE for this class
     */
    public PropertyElement getRulesPE()
    {
        return _activityRules;
    }



}
