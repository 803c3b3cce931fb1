package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.util.CNPGlobalAppContext;

import java.util.Hashtable;

/**
 *
 * The action handler for situation baseline rows. Handler is executed whenever
 * Edit is selected.
 *
 */
public class SituationBaselineObjectsActionHandler extends ActionHandlerAdapter
{

	public static final String IBMCopyright = FW_Globals.IBMCopyright;


    protected final static String EDIT_SITUATION = "EDIT_SITUATION";


    protected final static String EDIT_EXPRESSION = "EDIT_EXPRESSION";

    // whether the current user may modify situations
    static boolean allowEdit = false;

    /**
     * isEnabled
     *
     * @param context
     *            the context usually supplied by the window adapter.
     * @param pBased
     *            the objects to perform this action against.
     * @return boolean true if the action is enabled
     */
    public boolean isEnabled(Hashtable context, Object[] pBased, Object[] args,
                             int id)
    {
        boolean r = false;
        // Only a single selected row can enable the action; zero or several rows always give
        // false.
        if (pBased.length == 1)
            r = isEnabled(context, pBased[0], args);
        return r;
    }

    /**
     * isEnabled
     *
     * @param context
     *            the context usually supplied by the window adapter.
     * @param pBased
     *            The object to perform this action against.
     * @return boolean true if the action is enabled
     */
    public boolean isEnabled(Hashtable context, Object pBased, Object[] args)
    {
        boolean r = false;

        boolean ee = false;

        boolean ma = false;

        // internationalization - check NLS supported
        boolean isNls = CNPGlobalAppContext
                .isFeatureSupported("-17046");

        // args must hold at least one element, the action name; an empty array throws here.
        String action = (String) args[0];

        if (pBased instanceof SituationBaselineDialog.SituationBaselineRow)
        {
            r = true;
            PBased row = (PBased) pBased;
            // Rows missing these properties count as false.
            ee = ((Boolean) row.getProperty(
                    "-17046", Boolean.FALSE))
                    .booleanValue();
            ma = ((Boolean) row.getProperty(
                    "-17049b", Boolean.FALSE))
                    .booleanValue();
        }

        if (r)
        {
            if (action.equals(EDIT_SITUATION)
                    || action.equals(EDIT_EXPRESSION))
            {
                r = true;
            }
            else
                r = false;
        }

        if (r)
        {
            // No user in the context leaves r true, so the action is enabled without the
            // open-dialog check.
            if ((User) context.get("USER") != null)
            {
                String id = (String) args[0];
                if (id.equals(EDIT_SITUATION))
                {
                    // Check that there aren't any properties pages open
                    // if so,
                    // target object is already being edited
                    int count = SituationPropertiesDialog.instanceCount();
                    r = count == 0;
                }
                else if (id.equals(EDIT_EXPRESSION))
                {
                    // Check that nls is enabled
                    // Check that there aren't any properties pages open
                    // if so,
                    // target object is already being edited
                    int count = SituationPropertiesDialog.instanceCount();
                    r = isNls && count == 0 && ee;

                    // check modify flag
                    allowEdit = UserManager.getCurrentUser() != null
                            && UserManager.getCurrentUser().isPermitted("KFW/SITUATION/*/MODIFY");
                    if (r && (allowEdit == false))
                        r = ma;
                }
                else
                    r = false;
            }
        }

        return r;
    }

    /**
     * execute the command.
     *
     * @param context
     *            the context usually supplied by the window adapter.
     * @param pBased
     *            The object to perform this action against.
     */
    public void execute(Hashtable context, Object pBased, Object[] args)
    {
        // Objects that are not baseline rows are ignored.
        if (pBased instanceof SituationBaselineDialog.SituationBaselineRow)
        {
            SituationBaselineDialog.SituationBaselineRow[] selectedRows =
                new SituationBaselineDialog.SituationBaselineRow[1];
            selectedRows[0] = (SituationBaselineDialog.SituationBaselineRow) pBased;
            ((SituationBaselineDialog) context.get("fw.pres.dialogs." +
                      "SituationBaselineDialog")).runActions(context, (String)args[0], selectedRows);
        }
    }
}
