/*
 * Lets the user pick a variable for the link wizard from a tree. buildTree fills a new PBasedTree
 * with a root node and one "Values" group. It asks the workspace model context to populate that
 * group while the wizard's temporary symbol assignments sit on the link, then wraps the tree in a
 * TreeAdapter. isValidSelection decides which picked nodes are accepted, going by their "-1021A"
 * property.
 */
package candle.fw.pres.wizards;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import javax.swing.JDialog;
import javax.swing.JTree;

public class VariableChooser extends TreeChooser
{
    private static final String IBMCopyright = FW_Globals.IBMCopyright;

    private static Unit unit = null;

    static
    {
        unit = new Unit (
            "LinkWizard", "candle.fw.pres.wizards",
            "1.5");
    }

    private Bundle _bundle = KfwBundle.getBundle(); 


    public VariableChooser(JDialog parent, LinkWizardModel model)
    {
        super(parent, model);
        setTitle(_bundle.getString("KFWex_0010"));
    }

    protected TreeAdapter buildTree(LinkWizardModel model) 
    {
        Function f = null;
        Object oldSymAssigns = null;
        f = unit.entry(entryOf.Public, "buildTree(LinkWizardModel)");

        PBasedTree t = new PBasedTree();

        // ROOT NODE first
        PBasedModel rootModel = new PBasedModel();
        rootModel.putProperty("-1020", "ContextPoolRoot");
        rootModel.putProperty("-1021", rootModel.getClass().getName());
        rootModel.putProperty("-1021A", "kfw.CtxPoolRoot");

        // The link's current SYMBOL_ASSIGNS is saved here and put back after population, so
        // model.tmpSymbolAssigns is on the link only while getProperties fills the tree.
        oldSymAssigns = model.getLink().getProperty("SYMBOL_ASSIGNS");
        model.getLink().putProperty("SYMBOL_ASSIGNS", model.tmpSymbolAssigns);

        // This push is paired with the popLinkContext below on the same model context, bracketing
        // only the getProperties call.
        model.getLink().pushLinkContext(model.getWorkspace().getModelContext(), false);

        PBasedModel valuesModel = new PBasedModel();
        valuesModel.putProperty("-1020", "Values");
        valuesModel.putProperty("-1021", valuesModel.getClass().getName());
        valuesModel.putProperty("-1021A", "kfw.ValGrp");

        t.addEdge(rootModel, valuesModel, null, null, null, null);
        model.getWorkspace().getModelContext().getProperties(t, valuesModel, null, null);

        model.getLink().popLinkContext(model.getWorkspace().getModelContext());

        // Removing first and re-putting only a non-null saved value leaves a link that had no
        // SYMBOL_ASSIGNS without one, rather than with the temporary set.
        model.getLink().removeProperty("SYMBOL_ASSIGNS");
        if (oldSymAssigns != null)
        {
            model.getLink().putProperty("SYMBOL_ASSIGNS", oldSymAssigns);
        }

        TreeAdapter result = null;

        result = TreeAdapter.make(model.getWorkspace().getAppContext());
        result.registerComponentListeners();
        result.setPopupEnabled(false);
        result.setModel(t);

        try 
        {
            final JTree tree = (JTree) result.getComponent();
            // JTree counts rows among those currently visible, so each expansion shifts which
            // nodes rows 3 and 4 refer to, and the order of these calls matters; any exception is
            // only traced, and the tree is still returned.
            tree.expandRow(1);
            tree.expandRow(3);
            tree.expandRow(4);
        } 
        catch (Exception ex) 
        {
            if (f.isTracing(classOf.Error))
            {
                f.print("Exception occurred expanding variable tree");
                f.print(ex, true);
            }
        }
        f.exit();
        return result;
       
    }

    protected boolean isValidSelection(Object selection) 
    {
        boolean isValid = false;
        if (selection != null  && selection instanceof PBased)
        {
			// Only PBased nodes whose "-1021A" value is one of the four listed strings are
			// selectable; a null selection, non-PBased objects and nodes without that property are
			// rejected.
			Object type = ((PBased) selection).getProperty("-1021A");
            if (type == null)
            {
                isValid = false;
            }
            else if (type.equals("kfw.PropDesc")
                     || type.equals("kfw.AttrPropDesc")
                     || type.equals("kfw.LinkSymbol")
                     || type.equals("kfw.LinkSourceContextPropertyDescriptor"))
            {
                isValid = true;
            }
            else
            {
                isValid = false;
            }
        }
        return isValid;
    }
    
}
