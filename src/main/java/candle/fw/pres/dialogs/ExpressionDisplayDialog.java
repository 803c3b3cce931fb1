/*
 * A modal Swing dialog that shows the expression of a BasicEditTableAdapter as text and, when a
 * GraphAdapter can be built, as a graph. The constructor runs prepState, which builds the graph
 * adapter definition and an empty tree, and then layoutClientPane, which creates the components,
 * packs and calls renderComponent. displayFormula fills the text area from the table adapter and
 * appends first/last, sort-by and group-by lines from the static helpers. It then updates the
 * graph, either from the formula's logic array or from a rebuilt expression tree. The detail
 * checkbox re-renders with full names, and the OK button runs cleanup and then dispose.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.pres.ResString;
import candle.fw.pres.adapters.BasicEditTableAdapter;
import candle.fw.pres.adapters.GraphAdapter;
import candle.fw.pres.adapters.PredicateTableAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.AbstractFormula;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.SituationFormula;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Acts as the ActionListener for its own detail checkbox and OK button, and tells them apart by
 * event source in actionPerformed.
 */
public class ExpressionDisplayDialog extends JDialog implements ActionListener
{
    /**
     * Supplies the localized labels for the first/last, sort-by and group-by lines and the two
     * sort-order texts.
     */
    private static final Bundle bundle = KfwBundle.getBundle();

    // full size 
    private static final Dimension LARGE_WINDOW_SIZE = new Dimension(650, 450);    
    // used when no graph is available
    private static final Dimension SMALL_WINDOW_SIZE = new Dimension(650, 225);    
    /**
     * Sets the preferred height of the formula text area in rows, which shapes the formula row
     * before weights share out extra space.
     */
    private static final int FORMULA_ROWS = 5;
    private static final Font TextFont = new java.awt.Font("SansSerif", Font.PLAIN, 12);     
    /**
     * FIRST_FUNCTION and LAST_FUNCTION get "(" appended, and the result is searched for as a
     * substring of the decomposed formula text in getFirstLastFunctionText.
     */
    private static final String FIRST_FUNCTION = "FIRST";
    private static final String LAST_FUNCTION = "LAST";
	/**
	 * Shared trace unit created once in the static block; each method opens a Function entry from
	 * it.
	 */
	static Unit unit = null;
    static 
    { unit = new Unit("ExpressionDisplayDialog", "candle.fw.pres.dialogs", "1.11");  }
    
    private BasicEditTableAdapter ta; // adapter whose formula is displayed
    private JCheckBox      detail;    // toggles formula detail
    private JTextArea msg;            // to display formula string
    private MutablePBased   adapterDef; // definition of the graph adapter
    private GraphAdapter    gAdapter;   // DisplayAdapter responsible for displaying the tree
    /**
     * Starts as the empty tree from prepState and is replaced by the result of
     * ta.buildExpressionTree, which receives the current tree.
     */
    private PBasedTree      theTree;    // to store PBasedModel representation of the expression tree
    private JButton         okButt;     // to close dialog
    
    /**
     * Creates a new expression dialog.
     */
    public ExpressionDisplayDialog(Dialog owner, 
                            BasicEditTableAdapter ta, String tabTitle) 
    {
        // Instanciated as a modal dialog
        super(owner, true); 
        
        // The Function opened here is closed by f.exit at the end of the constructor.
        Function f = unit.entry(entryOf.Public, "ExpressionDisplayDialog(Container,BasicEditTableAAdapter,String)");
        this.ta = ta;
        // With a tabTitle, the title becomes the resource text followed by " - " and the tab
        // title; without one, only the resource text.
        String titl = ResString.getString("EXPFORMULADISPLAY");
        if (tabTitle != null)
            titl = titl + " - " + tabTitle;

        setTitle(titl);
        setResizable(true);
        this.theTree = null;
       
        // prepState must run first because layoutClientPane builds the graph adapter from
        // adapterDef and binds it to theTree. Layout also packs the window, so getSize is valid
        // for the centering below.
        prepState();
        layoutClientPane();
        // Centers the packed window on screen; for example, a 1280x1024 screen and a 650x450
        // window give the origin (315, 287).
        Dimension d = getToolkit().getScreenSize( );
	setLocation((d.width-getSize().width)/2, (d.height-getSize().height)/2);
        
        f.exit();
    }

    /**
     * Prepares default set of properties for the data dispaly graph and 
     * creates an instance of the "empty" graph tree
     */
    private void prepState() 
    {  
        // Graph Component Properties
        adapterDef = new PropertySet();
        
        // Component settings stored in adapterDef under "-1029"; this class passes the keys and
        // values through unchanged and never reads them back.
        PropertySet compDef = new PropertySet();
        compDef.putProperty("-4251", 8);
        compDef.putProperty("-4262", 2);
        compDef.putProperty("-4256", 0);
        compDef.putProperty("-4002", 1);
        compDef.putProperty("-4252", true);
        compDef.putProperty("-4253", true);
        compDef.putProperty("-4254", false);
        compDef.putProperty("-4257", false);
        compDef.putProperty("-4255", true);
        compDef.putProperty("-4203a", false);
        compDef.putProperty("-4209", false);
        
        // The definition names the GraphAdapter class, and layoutClientPane hands the whole set to
        // ObjectFactory.make to build the adapter.
        adapterDef.putProperty("-1021", "candle.fw.pres.adapters.GraphAdapter");
        adapterDef.putProperty("-1021A", "kfw.GraphAdapter");
        adapterDef.putProperty("-1029", compDef);
        
        // The empty tree is the graph adapter's first model, in place before any formula is
        // rendered.
        this.theTree =  new PBasedTree();  
    } 
    
    /**
     * Lays out the components composing this dialog.
     */
    private void layoutClientPane() 
    {
    	  Function f = unit.entry(entryOf.Public, "layoutClientPane");
        JPanel clientPanel = new JPanel();
        clientPanel.setLayout(new BorderLayout());
        clientPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        
        //---------------------------------------------------
        // Create the formula panel
        //-------------------------------------------------------------------        
            // Component to display formula 
        msg = new javax.swing.JTextArea();
        // The formula area is read-only and wraps at word boundaries, and the "control" background
        // matches the surrounding panel.
        msg.setEditable(false);
        msg.setLineWrap(true);
        msg.setWrapStyleWord(true);
        msg.setRows(FORMULA_ROWS);
        msg.setBackground(UIManager.getColor("control"));
        msg.setFont(TextFont);

        //---------------------------------------------------
        // Create the Graph component .
        //-------------------------------------------------------------------                
        JPanel    gPanel = null;

        // A failure here is only traced. gAdapter stays null, every later use checks for null, and
        // the dialog falls back to the text-only, smaller layout.
        try
        { gAdapter = (GraphAdapter)ObjectFactory.make(adapterDef); }
        catch (Exception e)
        {
            if (f.isTracing(classOf.Error))
                f.print("EXCEPTION: Error loading GraphAdapter: " + e.toString());
        }

        if (gAdapter != null)
        {
            // Binds the empty tree and syncs the component before the first displayFormula call.
            gAdapter.setModel(theTree);
            gAdapter.updateComponentFromState();

            gPanel = new JPanel(new BorderLayout());
            // The graph component takes the center and the adapter's toolbar sits above it.
            gPanel.add((JComponent)gAdapter.getLayoutComponent(), BorderLayout.CENTER);
            gPanel.add((JComponent)gAdapter.buildToolBar().getComponent(), BorderLayout.NORTH);
        }

        JPanel fPanel = new JPanel(new BorderLayout());
        // The vertical scrollbar is always shown and the horizontal one never; with line wrap on,
        // long formulas wrap instead of scrolling sideways.
        JScrollPane pane = new JScrollPane(msg,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        msg.setBorder(BorderFactory.createTitledBorder( BorderFactory.createEmptyBorder(),  ResString.getString("EXPFORMULATEXT"), 
                TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION,
                 new java.awt.Font("SansSerif", Font.PLAIN, 12),
                Colors.borderTextForeground()  ));
        Border shadowIn = BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.gray);
        pane.setBorder(shadowIn);
        pane.getVerticalScrollBar().setBorder(BorderFactory.createMatteBorder(1,1,1,1,Color.gray));
        fPanel.add(pane, BorderLayout.CENTER);
                
                 
        
    
    // All rows go in column 0, and gridy RELATIVE places each add below the previous one: formula,
    // then graph if present, then the checkbox.
    JPanel    mPanel   = new JPanel(new GridBagLayout());  
     
    detail = new JCheckBox(ResString.getString("SHOWFRMULADTL")); 
    detail.addActionListener(this); 
    
        
            
    GridBagConstraints gbc = new GridBagConstraints();
     
    gbc.gridx = 0;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 0.5;
    // GridBag shares extra height by row weight. With a graph, the rows weigh 0.3, 1.5 and 0, so
    // the formula gets 0.3/1.8, a sixth of the spare height, and the graph gets five sixths.
    if(gPanel != null) 
            gbc.weighty = 0.3;
    else // make formula component larger if graph is not available
            gbc.weighty = 1;
            
    mPanel.add(fPanel, gbc);
    
    if (gPanel != null)
      {
        gbc.weightx = 1;
        gbc.weighty = 1.5;
        mPanel.add(gPanel, gbc);
      }
    
    // The checkbox keeps its natural size at the northwest corner and takes no spare space.
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    gbc.weighty = 0;
    mPanel.add(detail, gbc);
        
    clientPanel.add(mPanel, BorderLayout.CENTER);
    
    
    //---------------------------------------------------
    okButt = new JButton( ResString.getString("OK"));
    okButt.addActionListener(this);
    JPanel pt = new JPanel();
    pt.setLayout(new BoxLayout(pt, BoxLayout.X_AXIS));
    
    // Glue on both sides centers the OK button horizontally.
    pt.add(Box.createHorizontalGlue());
    pt.add(okButt);
    pt.add(Box.createHorizontalGlue());
    
    clientPanel.add(pt,BorderLayout.SOUTH);  
    
   // The preferred size decides the packed window size: large with a graph, small without.
   if (gPanel != null)          
   {
     clientPanel.setPreferredSize(LARGE_WINDOW_SIZE);
   }
   else // smaller window when the graph is not available
     clientPanel.setPreferredSize(SMALL_WINDOW_SIZE);
        
    getContentPane().add(clientPanel);
    pack();        
    // Fills the text and graph before the dialog is shown; the checkbox starts unselected, so the
    // first rendering uses short names.
    renderComponent();
    
    
  }      
    
    /**
     * Updates text area to render formula from the contained table adapter.
     */
    public void renderComponent() 
    {
    	Function f = unit.entry(entryOf.Public, "renderComponent");
     // The checkbox state is the only input: selected means full names in both text and graph.
     displayFormula(detail.isSelected());
     f.exit();
    }

    /**
     * Refreshes display from table adapter
     */
    public void refresh() 
    {  renderComponent();  }    
    
    /**
     * Free resources held by this dialog
     */
    public void cleanup() 
    { 
    	Function f = unit.entry(entryOf.Public, "cleanup");
        // cleanup only hides the dialog; actionPerformed disposes it afterwards. Any exception
        // while releasing is swallowed, so f.exit still runs.
        setVisible(false); 
        try 
        {
            detail.removeActionListener(this);
            okButt.removeActionListener(this);

            if (gAdapter != null)
                gAdapter.cleanup();

            gAdapter = null;
            ta = null;
            detail = null;
            msg = null;
            okButt = null;
        }
        catch (Exception e) {}
    	f.exit();
    }
    
    /**
     *  Builds and displays formula from the contained buffer table
     */
    private void displayFormula(boolean fullNames)
    {
    	Function f = unit.entry(entryOf.Public, "displayFormula(boolean)");
        // The fit values depend on the adapter kind: a threshold gives 0 and 0, a filter gives 1
        // and 0, and anything else keeps 0 and 0. The same pair goes to buildExpressionString and
        // buildExpressionTree.
        int formFitQuant     = 0;
        int formFitNomin     = 0;   
        
        if (ta.isThreshold())
        {
            formFitQuant = 0;
            formFitNomin = 0;
        }
        else if (ta.isFilter())
            formFitQuant = 1;
            
        String formulaText = ta.buildExpressionString(fullNames, formFitQuant , formFitNomin);
        
        PBasedModel mod = ta.getModel();
        if (mod != null)
        {
            // Each helper returns null when its part is absent. Each present part adds a new line
            // with its label and trimmed text, in the order first/last, sort-by, group-by.
            PBasedModel formula = (PBasedModel)mod.getProperty("-1001");
            if (formula != null)
            { 
                StringBuffer buf = new StringBuffer();
                // With retOneFL false, the helper reads the stored first/last string and does not
                // decompose the formula sequence.
                String firstLastFunctionText = getFirstLastFunctionText(formula, fullNames, false);
                String sortByText = getSortByText(formula, fullNames);
                String groupByText = getGroupByText(formula, fullNames);

                if (firstLastFunctionText != null)
                    buf.append("\n" + "" + bundle.getString("KFWc0088c") + ": " + firstLastFunctionText.trim());

                if (sortByText != null)
                    buf.append("\n" + "" + bundle.getString("KFWc0088a") + ": " + sortByText.trim());

                if (groupByText != null)
                    buf.append("\n" + "" + bundle.getString("KFWc0088b") + ": " + groupByText.trim());

                if (buf.length() > 0)
                    formulaText += buf.toString();
            }
        }
        

        msg.setText(formulaText);
        
     // Get formula generation pattern from model
     //------------------------------- 
        PBasedModel formula = (mod != null) ? (PBasedModel)mod.getProperty("-1001") : null;
        boolean usesFormulaPattern = false;
        
        if (formula !=  null) // check if model is in abstract formula form
        {
            // The flag "-17007c" defaults to false when absent, so a formula without it takes the
            // expression-tree path below.
            usesFormulaPattern = ((Boolean)formula.getProperty("-17007c", new Boolean(false))).booleanValue();
            if (usesFormulaPattern && ta instanceof PredicateTableAdapter)
            {
                try         
                {
                    // Convert the table adapter's logic array into a graph for display
                    //-------------------------------------------------------------------------
                    Array predArray = ta.convertTableToLogicArray(0, 0);
                    if (predArray.size() > 0)
                    {
                        // Uses the formula object stored under "-17007b", or a new
                        // SituationFormula when there is none. It builds a graph from the logic
                        // array, stores it as the formula and sets the end node from the adapter's
                        // situation state.
                        AbstractFormula af = (AbstractFormula)formula.getProperty("-17007b", new SituationFormula());
                        PBasedGraph graf = af.formGraphFromLogicArray(predArray);
                        af.setFormula(graf);
                        af.setEndNode(((PredicateTableAdapter)ta).getSitState()); // set end node
                        // The graph is shown only when the graph adapter was created.
                        if (gAdapter != null)
                            gAdapter.setModel(graf);
                        detail.setVisible(!af.isCorrelated()); // hide detail toggle for correlated formulas
                    }
                } // try
                catch (InvalidObjException eio)
                {
                    // ignored
                } 
            }        
        }
        
        // The tree is rebuilt only when the abstract-formula path was not taken.
        if (!usesFormulaPattern) 
            theTree = ta.buildExpressionTree(this.theTree, fullNames, formFitQuant, formFitNomin);
    
        // Redraws whichever model the adapter now holds, the formula graph or the initial tree.
        if (gAdapter != null)
            gAdapter.refreshFromModel();
    

        // Layout is revalidated because the text and the checkbox's visibility may have changed.
        invalidate();
        validate();
        repaint();
        f.exit();
    }
    
    //-----------------------------------------------------
    // ActionListener Implementation
    //-----------------------------------------------------
   /**
    * Invoked when an action occurs.
    */    
    public void actionPerformed(ActionEvent e) 
    {
    	Function f = unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");
        // Events from other sources are ignored. The checkbox re-renders with its new state, and
        // OK releases resources and closes.
        if (e.getSource() == detail)
        {  displayFormula(detail.isSelected()); }
        else if (e.getSource() == okButt)
        {
            cleanup(); 
            // dispose is needed because cleanup only hides the window.
            dispose();  
        }
     f.exit();
    }

    /**
     * Returns the "Sort By" portion of the formula if it exists.
     *
     * @param mod Formula containing entry qualifying  "SortBy"
     * @param fullNames  whether to use full names or not
     */
    public static String getSortByText(PBasedModel mod, boolean fullNames)
    {
    	Function f = unit.entry(entryOf.Public, "getSortByText ( PBasedModel, boolean)");
        // Sort entries are read from the "-1039" sub-model as an Array under "-2550" of
        // PropertySets, each with an attribute name under "-16003" and an order flag under
        // "-2551".
        MutablePBased qsm = (MutablePBased)mod.getProperty("-1039");
        Array sortAttrs = null;
        if (qsm != null)
            sortAttrs = (Array)qsm.getProperty("-2550");

        Enumeration e = null;
        String sortText = null;

        if (sortAttrs != null)
            e = sortAttrs.elements();

        PropertySet ps = null;
        String atName = null;
        Attribute at = null;
        String ascText = null;

        if (e != null)
        {
            while (e.hasMoreElements())
            {
                ps = (PropertySet)e.nextElement();

                atName = (String)ps.getProperty("-16003");

                ascText = (String)ps.getProperty("-2551");
                // Only the exact string "YES" selects bundle text KFWc0098o; null or any other
                // value selects KFWc0098p.
                if (ascText != null && ascText.equals("YES"))
                    ascText = new String(bundle.getString("KFWc0098o"));
                else
                    ascText = new String(bundle.getString("KFWc0098p"));

                // A resolved attribute becomes "#'<-1020 value>' ( order )" with full names, or
                // "<-16009 value> ( order )" otherwise. For example, a short name "Price" with
                // flag "YES" gives "Price ( " + KFWc0098o text + " )". An unresolved name stays
                // raw and has no order text.
                if (atName != null)
                {
                    at = Attribute.getAttribute(atName);
                    if (at != null)
                    {
                        if (fullNames)
                            atName = "#'" + (String)at.getProperty("-1020") + "' ( " + ascText + " )";
                        else
                            atName = (String)at.getProperty("-16009") + " ( " + ascText + " )";
                    }
                }

                // only the last entry is reported
                sortText = atName;
            }
        }     
        // Returns null when there is no "-1039" sub-model, no list or an empty list; the value
        // passes through f.exitFunction and is cast back.
        return (String)f.exitFunction(sortText); 
    }

    /**
     * Returns the "Group By" portion of the formula if it exists.
     *
     * @param mod Formula containing entry qualifying  "GroupBy"
     * @param fullNames  whether to use full names or not
     */
    public static String getGroupByText(PBasedModel mod, boolean fullNames)
    {
    	Function f = unit.entry(entryOf.Public, "getGroupByText ( PBasedModel, boolean)");
        // Group entries are plain attribute names in an Array under "-2552" of the same sub-model,
        // formatted like sort entries but without order text.
        MutablePBased qsm = (MutablePBased)mod.getProperty("-1039");
        Array groupAttrs = null;
        if (qsm != null)
            groupAttrs = (Array)qsm.getProperty("-2552");

        Enumeration e = null;
        String groupText = null;

        if (groupAttrs != null)
            e = groupAttrs.elements();

        String atName = null;
        Attribute at = null;

        if (e != null)
        {
            while (e.hasMoreElements())
            {
                atName = (String)e.nextElement();

                if (atName != null)
                {
                    at = Attribute.getAttribute(atName);
                    if (at != null)
                    {
                        if (fullNames)
                            atName = "#'" + (String)at.getProperty("-1020") + "'";
                        else
                            atName = (String)at.getProperty("-16009");
                    }
                }

                // only the last entry is reported
                groupText = atName;
            }
        }     
        return (String)f.exitFunction(groupText); 
    }

    /**
     * Returns the first/last function portion of the formula if it exists.
     *
     * @param mod Formula possibly containing first/last function
     * @param fullNames  whether to use full names or not
     * @param retOneFL  The formula part of the model is used if flag is true,
     *                  otherwise the string in the properties is used.
     */
    public static String getFirstLastFunctionText(PBasedModel mod, boolean fullNames,
                                                  boolean retOneFL)
    {
    	Function f = unit.entry(entryOf.Public, " getFirstLastFunctionText( PBasedModel, boolean, boolean)");
        String retText = null;
        // Three outcomes: with no "-1039" sub-model the result is null. With retOneFL true, the
        // "-17007" sequence is decomposed. Otherwise the string stored under "-17032" is used if
        // present.
        MutablePBased qsm = (MutablePBased)mod.getProperty("-1039");

        if (qsm == null)
            ;
        else if (retOneFL)
        {
            Sequence formula = (Sequence)qsm.getProperty("-17007");

            if (formula != null)
            {
                ExpressionDefinition formEd = ExpressionHelper.decomposeFormula(formula);
                // The test is a substring search on the decomposed text, so "FIRST(" or "LAST("
                // anywhere qualifies; only then is the extraction delegated to
                // QuerySelectionDialog.
                if (formEd != null
                    && (formEd.toString().indexOf(LAST_FUNCTION+"(") > -1
                        ||
                        formEd.toString().indexOf(FIRST_FUNCTION+"(") > -1))
                    retText = QuerySelectionDialog.extractFirstLastFunction(formula);
            }
        }
        else
        {
            if (qsm.containsProperty("-17032"))
                retText = (String)qsm.getProperty("-17032");
        }
        return (String)f.exitFunction(retText);
    }

    /**
     * allow access to the associated graph adapter
     */
    public GraphAdapter getGraphAdapter()
       { return gAdapter; }   
}
