package candle.fw.pres;

import candle.fw.model.ObjectGroupManager;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.RequestFactory;
import candle.fw.model.SituationHelper;
import candle.fw.resources.KfwBundle;
import candle.fw.util.SituationFormula;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

/**
 * DistributionHelper contains the logic to support the coordinating distributions of dependent situations
 * based on the use of a given situation has changed.
 * 
 * Situations embedded in a situation's formula (and its transitive dependent situation, if any) are checked
 * against the parent's distribution.  Any dependent situation whose distribution lacks entries of the parent's
 * distribution is presented to the Situation Editing user for confirmation before it is redistributed.
 */
public class DistributionHelper
{
	private static final String IBMCopyright = candle.fw.FW_Globals.IBMCopyright;

	private static Unit unit = null;

	// Initialize the Unit
	static 
	{
		unit = new Unit("DistributionHelper","candle.fw.model","1.25");
	}
	
    /**
     * Coordination of Distribution of Dependent Situations for the purpose of Situations. It is expected
     * that the model provided contains the SituationFormula component.
     *
     * This method will throw a NullPointerException if a Situation Definition is not provided.
     * This method will throw an IllegalStateException if no SituationFormula Component exists in the 
     * Situation Definition.
     */
    public static boolean CoordinateDistributions(PBasedModel model, JComponent callerGUI)
    throws IllegalStateException, NullPointerException
    {
    	  Function func = unit.entry(entryOf.Public, "CoordinateDistributions(PBasedModel,JComponent)");        
        
        /** Check for non-existence of Situation Definition and overall formula. */
        boolean reDistribute = true;
        if ( model == null )
            throw new NullPointerException("Situation Definition not provided.");
            
        SituationFormula sitFormula = (SituationFormula)model.getProperty("-17007b");
        // The method needs the formula to enumerate the embedded situations, so a missing formula
        // is rejected before any lookup is made.
        if ( sitFormula == null )
            throw new IllegalStateException("SituationFormula Object not found in Situation Definition.");
        
        /** Get the distributions for the the situation, if any. */
        Array parentDistList = (Array)model.getProperty("SIT_DISTRIBUTION_ALL");
        // When the model carries no distribution list of its own, it is looked up by the
        // situation's "-1020" value. If that lookup also returns null, the method skips all checks
        // and returns true.
        if ( parentDistList == null )
        {
            String sitName = (String)model.getProperty("-1020");
            parentDistList = ObjectGroupManager.getDistributionsForObject(sitName, "SITUATION", null, false); 
        }
        if ( parentDistList != null )
        {
            /** Local Variables needed to handle and coordinate distribution needs. */
            String parentSitName = (String)model.getProperty("-1022","* Unknown *");
            PBasedModel tempSit = null;
            Array dependentList = sitFormula.getEmbeddedSitNames();
            String parentTransitive = (String)model.getProperty("-17020");
            if ( (parentTransitive != null) && (parentTransitive.length() > 0) )
            {
                // The transitive situation is added only if the formula does not already embed it,
                // so no dependent is checked or prompted for twice. It is added to the list
                // returned by getEmbeddedSitNames.
                if ( !dependentList.contains(parentTransitive) )
                    dependentList.add(parentTransitive);
            }
            Enumeration depElements = null;
            
            /** Load the Transitive Nature of the Dependent Situations... Based on Distributions */
            Array  sitDefinitions           = new Array();
            Array  sitDefinitionDistNeed    = new Array();
            
            /** Populate the arrays with the dependent situations definitions... as they are found... */
            depElements = dependentList.elements();

            // The busy indicator is switched off again after loading and before the confirmation
            // dialog. This keeps it from staying on while the user is answering.
            UIFeedbackMgr.setForegroundBusy(callerGUI, true, true, false);
            while ( depElements.hasMoreElements() )
            {
               String dependentName = (String)depElements.nextElement();
               tempSit = SituationHelper.GetSituationDefinition(dependentName);
               Array sitDistList = ObjectGroupManager.getDistributionsForObject(dependentName, "SITUATION", null, false);

               /** Populate transitional information for Redistribution... */
               if (tempSit != null)
               {
                  // The dependent's current distribution is reduced to a list of "-1020" names and
                  // stored under "-17005". distributionNeedsCoordination then compares plain
                  // names, not objects. If this lookup returns null, no list is stored, and
                  // distributionNeedsCoordination copies every parent entry into a new list.
                  if ( sitDistList != null )
                  {
                      Array depList = new Array();
                      Enumeration distElements = sitDistList.elements();
                      while ( distElements.hasMoreElements() )
                          depList.add(((PBased)distElements.nextElement()).getProperty("-1020"));
                      tempSit.putProperty("-17005", depList);
                  }
                  // This call changes tempSit's "-17005" list and appends each missing name to
                  // sitDefinitionDistNeed. It does so for every dependent, so that array collects
                  // the missing names across all dependents.
                  if ( distributionNeedsCoordination(parentDistList, tempSit, sitDefinitionDistNeed) )
                      sitDefinitions.add(tempSit);
               }
            }// end while --&gt; dependentList.hasMoreElements()

            /** Done loading distribution situations. */
            UIFeedbackMgr.setForegroundBusy(callerGUI, false, true, false);

            /** Provide the user an opportunity to update these situations
             *  prior to coordinating the distribution transitively.
             */
            if ( sitDefinitions.size() != 0 )
            {
                // The result stays false unless the user confirms and every save succeeds. When
                // no dependent needs changes, the result stays true.
                reDistribute = false;
                if ( warnUserOfDistributionChange(callerGUI, sitDefinitionDistNeed, sitDefinitions, parentSitName) )
                {
                    UIFeedbackMgr.setForegroundBusy(callerGUI, true, true, false);
                    /** Redistribute the dependent situations now. */
                    depElements = sitDefinitions.elements();
                    reDistribute = true;
                    while ( depElements.hasMoreElements() )
                        if ( !putSitAccessList((PBasedModel)depElements.nextElement()) )
                            reDistribute = false;

                    UIFeedbackMgr.setForegroundBusy(callerGUI, false, true, false);
                } // --&gt; User Confirms Distribution
                else 
                {
                    /** If the user does not redistribute, remove all the dependent situations in the cache. */
                    depElements = sitDefinitions.elements();
                    // On cancel, the changed definitions are removed from the cache. Their altered
                    // "-17005" lists are therefore not reused by later lookups.
                    while ( depElements.hasMoreElements() )
                        SituationHelper.RemoveFromCache((String)((PBasedModel)depElements.nextElement()).getProperty("-1020"));
                }
            }
        }// --&gt; if the distribution is null, forget about it
        
        // exitFunction returns its argument, so the traced value and the returned value are the
        // same.
        return func.exitFunction(reDistribute);
    }

    /**
     * Given the modified distribution of the given model, this function will determine if the model's
     * distribution needs to be included in the parent's distribution. 
     */
    private static boolean distributionNeedsCoordination( Array parentDist, PBasedModel model, Array distList )
    {
        Function func = unit.entry(entryOf.Public,"distributionNeedsCoordination(Array,PBasedModel, Array)");
        
        boolean needsCoordination = false;
        String modeledSitName = (String)model.getProperty("-1020","* Unknown *");
        try
        {
            // A non-null list here was stored by CoordinateDistributions. Only parent entries
            // missing from it are added.
            Array modelDist = (Array)model.getProperty("-17005");
            if ( modelDist == null )
            {
                modelDist = new Array();
                model.putProperty("-17005",modelDist);

                /** Add the complete set of parent values...*/
                String localname = null;
                Enumeration elements = parentDist.elements();
                while ( elements.hasMoreElements() )
                {
                    Object obj = elements.nextElement(); 
                    localname = null;
                    // Parent entries are turned into names the same way contains() does: a
                    // PBasedModel gives its "-1020" value, anything else its toString(). This
                    // keeps the comparison consistent.
                    if ( (obj == null) || !(obj instanceof PBasedModel) )
                        localname = obj.toString();
                    else 
                        localname = ((PBasedModel)obj).getProperty("-1020").toString();
                    if ( func.isTracing(classOf.Detail) )
                    {
                        // The header line is printed only before the first addition, while
                        // needsCoordination is still false.
                        if ( needsCoordination != true )
                           func.print("Dependent Situation: "+modeledSitName + " Distribution being Created:");
                        func.print("... adding: "+localname);
                    }
                    modelDist.add(localname);
                    // distList is shared by all dependents and may collect the same name more than
                    // once. The dialog drops the duplicates when it fills its list.
                    distList.add(localname);
                    // The result becomes true once any name is added. An empty parent list still
                    // creates and stores an empty "-17005" list, and the result is false.
                    needsCoordination = true;
                }
            }
            else
            {
                /** Add the elements of the parent list NOT CONTAINED in the existing sit's distList */
                String localname = null;
                Enumeration elements = parentDist.elements();
                while ( elements.hasMoreElements() )
                {
                    Object obj = elements.nextElement(); 
                    localname = null;
                    if ( (obj == null) || !(obj instanceof PBasedModel) )
                        localname = obj.toString();
                    else 
                        localname = ((PBasedModel)obj).getProperty("-1020").toString();
                    
                    if ( !contains(modelDist,localname) )
                    {
                       if ( func.isTracing(classOf.Detail) )
                       {
                           if ( needsCoordination != true )
                              func.print("Dependent Situation: "+modeledSitName + " Distribution being updated:");
                           func.print("... adding: "+localname);
                       }
                       modelDist.add(localname);
                       distList.add(localname);
                       needsCoordination = true;
                    }                    
                }
            }
        }
        catch (Exception e)
        {
            if ( func.isTracing(classOf.Error) )
                func.print("Caught Exception while trying to determine distribution change need for: "
                    + modeledSitName + ", Exception: " + e);
            e.printStackTrace();
        }
        return func.exitFunction(needsCoordination);
    }
    
    /**
     * The caller GUI in this case is expected to be the component this method was called from, and not
     * the JFrame itself; it is used as the parent of the confirmation dialog.
     */
    private static boolean warnUserOfDistributionChange(JComponent callerGUI, Array dependentList, Array sitDefinitions, String parentSitName)
    {
        Function func = unit.entry(entryOf.Private,"warnUserOfDistributionChange(JComponent,Array,Array,String)");
        Bundle rb = KfwBundle.getBundle();
        ResourceBundle kmb = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

        Font labelFont = new Font("Dialog", Font.PLAIN, 12);
        String DEPENDENTS_TITLE = rb.getString("KFWc0212");
        String NEWDISTSITS_TITLE = rb.getString("KFWc0211");

        String topMsg = kmb.getString("PANEL_SIT_REDIST_TOPMSG_TEXT");
        String botMsg = kmb.getString("PANEL_SIT_REDIST_BOTMSG_TEXT");

        StringBuffer titleConfirm = new StringBuffer(rb.getString("KFWc0210"));
        titleConfirm.append("                        ");

        BorderLayout messageLayout = new BorderLayout();
        messageLayout.setVgap(10);
        JPanel topPanel = new JPanel(messageLayout);

        // One renderer instance is shared by both lists. It keeps no per-list state, so sharing is
        // possible.
        IgnoreSelectRenderer rlcp = new IgnoreSelectRenderer();

        /** Setup the dependents-DISPLAY SITUATIONS list */
        JPanel jpDependents = new JPanel(new BorderLayout());
        jpDependents.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),DEPENDENTS_TITLE, TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION,labelFont, Colors.borderTextForeground()));
        DefaultListModel dependentsModel = new DefaultListModel();
        JList jdependents = new JList(dependentsModel);
        jdependents.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jdependents.setCellRenderer(rlcp);
        Enumeration sits = sitDefinitions.elements();
        while (sits.hasMoreElements())
        {
            // The dependents list shows each definition's "-1022" value, listed once even if
            // several definitions share it.
            String dependent = (String)((PBased)sits.nextElement()).getProperty("-1022");
            if (!dependentsModel.contains(dependent))
                dependentsModel.addElement(dependent);
        }

        /** Setup the new situations-CONFLICT list */
        JPanel jpNewDists = new JPanel(new BorderLayout());
        jpNewDists.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),NEWDISTSITS_TITLE, TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION,labelFont, Colors.borderTextForeground()));
        DefaultListModel newDistsModel = new DefaultListModel();
        JList jcurrDists = new JList(newDistsModel);
        jcurrDists.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jcurrDists.setCellRenderer(rlcp);
        sits = dependentList.elements();
        while (sits.hasMoreElements())
        {
            String addSitName = (String)sits.nextElement();
            if ( !newDistsModel.contains(addSitName) )
                newDistsModel.addElement(addSitName);
        }

        jdependents.setVisibleRowCount(10);
        // Both lists get the same row count, so the two panels have equal height.
        jcurrDists.setVisibleRowCount(jdependents.getVisibleRowCount());
        
        Dimension dependentSize = jdependents.getPreferredScrollableViewportSize();
        Dimension currentSitDistSize = jcurrDists.getPreferredScrollableViewportSize();
        // Both scroll panes use the wider of the two list widths, plus 40 pixels.
        if ( dependentSize.width < currentSitDistSize.width )
            dependentSize.width = currentSitDistSize.width;
        
        // Set the width of the scrolling window
        dependentSize.width += 40;

        /** Set the scrollpane of the first component. */
        JScrollPane sPane = new JScrollPane(jdependents);
        sPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        sPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        sPane.getViewport().setPreferredSize(dependentSize);
        jpDependents.add(sPane, BorderLayout.CENTER);

        /** Set the scrollpane of the second component. */
        sPane = new JScrollPane(jcurrDists);
        sPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        sPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        sPane.setPreferredSize(dependentSize);
        jpNewDists.add(sPane, BorderLayout.CENTER);

        BorderLayout listsLayout = new BorderLayout();
        listsLayout.setHgap(4);
        JPanel jpLists = new JPanel(listsLayout);
        jpLists.add(jpDependents, BorderLayout.WEST);
        jpLists.add(jpNewDists, BorderLayout.EAST);

        /** Provide the wrapped text on top of the Panel. */
        JTextArea topTextArea = new JTextArea();
        topTextArea.setBackground(topPanel.getBackground());
        topTextArea.setLineWrap(true);
        topTextArea.setWrapStyleWord(true);
        topTextArea.setFont(labelFont);
        topTextArea.setEditable(false);
        int charWidth = topTextArea.getFontMetrics(labelFont).stringWidth("W");
        // The text areas span the two lists side by side, so the column count comes from twice the
        // list width. For example, a width of 240 with a "W" width of 10 gives 48 columns.
        int numChars = (2 * dependentSize.width) / charWidth;
        topTextArea.setText(topMsg);
        topTextArea.setColumns(numChars);

        /** Provide the wrapped text in the bottom of the Panel. */
        JTextArea botTextArea = new JTextArea();
        botTextArea.setBackground(topPanel.getBackground());
        botTextArea.setLineWrap(true);
        botTextArea.setWrapStyleWord(true);
        botTextArea.setText(botMsg);
        botTextArea.setFont(labelFont);
        botTextArea.setColumns(numChars);
        botTextArea.setEditable(false);

        topPanel.add(topTextArea, BorderLayout.NORTH);
        topPanel.add(jpLists, BorderLayout.CENTER);
        topPanel.add(botTextArea, BorderLayout.SOUTH);

        // The Help button is passed as an option component. Clicking it runs this listener to load
        // the help topic.
        JButton dB = new JButton(new String(ResString.getString("HELP")));
        dB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                HelpManager.loadTopic("kfw.dialog.distributionchange",null);
            }
        });

        Object[] messageHelpCancel = 
        {
            new String(ResString.getString("OK")), 
            new String(ResString.getString("CANCEL")), 
            dB
        };

        /** Display the Option Pane to the end User. */
        boolean proceed = false;
        int userAction = JOptionPane.showOptionDialog(callerGUI,
            topPanel,
            titleConfirm.toString(),
            JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.WARNING_MESSAGE,
            null,
            messageHelpCancel,
            null);

        // The option dialog returns the index of the chosen option. "OK" is at index 0, which
        // equals YES_OPTION. Cancel, and closing the dialog (CLOSED_OPTION, -1), both count as not
        // proceeding.
        if ( userAction == JOptionPane.YES_OPTION )
            proceed = true;
        else
            proceed = false;
            
        if ( func.isTracing(classOf.Detail) )
        {
            func.print("User warning of Distribution Change required for dependents of: "+parentSitName);
            func.print("User has responded : "+(proceed? "'OK'": "'Cancel'")+" to redistribution prompt.");
        }

        /** Clear the list models before leaving. */
        dependentsModel.clear();
        newDistsModel.clear();
        return func.exitFunction(proceed);
    }

    /** 
     * This method persists the provided PBasedModel (in this case, a situation definition).
     */
    private static boolean putSitAccessList(PBasedModel model)
    {
    	  Function func = unit.entry(entryOf.Public,"putSitDef(PBasedModel)");

        /** Set local variables to default values. */
        boolean success         = false;
        String oldSitName       = (String)model.getProperty("-1020");

        try
        {
            /** Setup the Put Object request. */
            PBasedRequest sitRequest = RequestFactory.makeRequest(
                "SITUATION",
                1,
                "",
                oldSitName);
            // The request carries constraint "-2031" with the value 3 and the definition as its
            // object.
            sitRequest.putConstraint("-2031",new Integer(3));
            sitRequest.setObject(model);

            sitRequest.execute();
            // The save counts as successful only when execute() returns without throwing. Failures
            // are traced but not rethrown.
            success = true;
        }
        catch (Exception e)
        {
            if ( func.isTracing(classOf.Error) )
            {
                func.print("Exception while Saving Situation " + oldSitName);
                func.print(e.toString());
            }
        }
        finally 
        {
            if ( func.isTracing(classOf.Detail) )  
                func.print("Attempt to save Situation Definition for Situation: " + oldSitName + ", was: " + (success ? "Successful" : "Failed"));
        } // end try
        return func.exitFunction(success);
    }

    /**
     * This renderer draws every cell in the list's own colors, so a selection never shows as
     * highlighted. The lists are for display only.
     */
    private static class IgnoreSelectRenderer extends DefaultListCellRenderer
    {
        public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus)
        {
            /** Render every cell with the list's own colors so selections are not highlighted. */
            Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            comp.setForeground(list.getForeground());
            comp.setBackground(list.getBackground());
            return comp;
        }
    }
    
    /**
     * Returns true if any element matches checkName by name: a PBasedModel is matched by its
     * "-1020" value, any other element by toString(). Null elements are skipped. An empty array
     * gives false.
     */
    public static boolean contains(Array checkArray, String checkName)
    {
    	for (int iIdx=0; iIdx < checkArray.size(); iIdx++)
    	{
    		Object obj = checkArray.at(iIdx);
    		String setValue = null;
            if (obj != null)
            {
            	if ( (obj instanceof PBasedModel))
               	 setValue = (String)((PBasedModel)obj).getProperty("-1020");
            	else
            		setValue = obj.toString();
            }
            if (setValue != null && setValue.equals(checkName))
            	return true;
    	}
    	return false;
    }
}
