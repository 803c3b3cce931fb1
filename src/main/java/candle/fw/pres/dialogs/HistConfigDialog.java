/*
 * Builds a dialog for browsing and editing historical data collections. On the left is a navigator
 * tree holding a root, one node per application and, loaded only when an application expands, its
 * collection nodes. Beside it an edit adapter shows one of three panels for the selected node.
 * Every selection change passes through modelSelected, which writes the editor's values into the
 * shared historyDataPool, offers to save the node being left and then loads product data for the
 * new one. Saving, creating, copying, deleting and grouping send HISTORY requests through
 * HistConfigHelper and then patch the tree in place.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.ModelEvent;
import candle.fw.model.ObjectGroupManager;
import candle.fw.model.PBased;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestException;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.CollapseExpandEvent;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.EditEvent;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.pres.WorkspaceActions;
import candle.fw.pres.adapters.HistConfigEditAdapter;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.pres.dialogs.HistConfigDistributionPanelHandler.ListObject;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.AffinityHelper;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.FixMessageFormat;
import candle.kjr.util.ObjectWrapper;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.predicates.LessCollator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

public class HistConfigDialog 
		extends BasePropertiesDialog 
		implements WindowListener, 
		CollapseExpandEventListener
{
	  public static final String IBMCopyright = FW_Globals.IBMCopyright;
  
	  public static final Font BorderFont = new java.awt.Font("Dialog", Font.PLAIN, 12);
  
	  // prefix prepended to collection ids
	  public static final String HIST_SIT_PREFIX = "UADVISOR_";
  
	  /**
	   * Key under which modelSelected stores true in historyDataPool once it has dealt with the
	   * previously selected non-root node.
	   */
	  public final static String BRING_BASIC_TO_TOP = "BRING_BASIC_TO_TOP";
	  
	  private static final Bundle bundle = KfwBundle.getBundle();
  
	  private static final Bundle imageBundle = KfwImageBundle.getBundle();
	  
	  /**
	   * Message texts for error and confirmation boxes, loaded once for the class; if the named
	   * bundle cannot be found, class initialisation fails with MissingResourceException.
	   */
	  private static final ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
  
	  /**
	   * Keys into imageBundle for the tree icons; the ImageIcon fields of each dialog instance
	   * load them when the dialog is created.
	   */
	  private static final String ROOT_ICON = "KFW0081";
	  private static final String APP_ICON = "AGENT";
	  private static final String ATTGROUP_ICON = "KFWe060";
	  
	  // icons for historical collections
	  private static final String COLLECT_ICON = "KFWe056";
	  /**
	   * Shown instead of COLLECT_ICON when a collection has at least one distribution, as
	   * updateCollectionDistribution and saveCollectionSettings decide.
	   */
	  private static final String COLLECT_DIST_ICON = "KFWe061";

	  // toolbar icons for creating, copying and deleting a collection
	  private static final String NEW_PROFILE_ICON = "KFWe057";
	  private static final String ANOTHER_PROFILE_ICON = "KFWe058";
	  private static final String DELETE_PROFILE_ICON = "KFWe059";
  
	  static final int BUTTONS = 271;
  	
	  /**
	   * Button labels for a single-item delete prompt; JOptionPane.showOptionDialog returns the
	   * index of the chosen label, so YES comes back as 0 and NO as 1.
	   */
	  private static final String OPTION_BTNS[] = { 	bundle.getString("YES"),
	  												bundle.getString("NO") };
  	
	  /**
	   * Labels for a prompt covering several items; deleteProfiles compares their indexes 0 to 3
	   * with the four option constants below.
	   */
	  private static final String MULT_OPTION_BTNS[] = { 	bundle.getString("YES"),
			  												bundle.getString("NO"),
			  												bundle.getString("YESTOALL"),
			  												bundle.getString("NOTOALL") };
  	
	  private static final int YES_OPTION = JOptionPane.YES_OPTION;
	  private static final int NO_OPTION = JOptionPane.NO_OPTION;
	  /**
	   * YESTOALL sits at index 2 of MULT_OPTION_BTNS, which is the value of
	   * JOptionPane.CANCEL_OPTION.
	   */
	  private static final int YES_TO_ALL_OPTION = JOptionPane.CANCEL_OPTION;
	  /**
	   * NOTOALL sits at index 3, reached as NO_OPTION (1) plus CANCEL_OPTION (2).
	   */
	  private static final int NO_TO_ALL_OPTION = JOptionPane.NO_OPTION + JOptionPane.CANCEL_OPTION;
	  
      /**
       * Key under which getActionContext stores the dialog itself, so that actions run through
       * ObjectTypeMgr can reach it.
       */
      public final static String DIALOG_REFERENCE = "DialogReference";
  
	  /**
	   * Ids of the three toolbar actions; both actionPerformed and PerformActionOnSelections
	   * switch on them.
	   */
	  public interface Action 
	  {
		    public final static int CREATE_PROFILE = 8000;
		    public final static int ANOTHER_PROFILE = 8001;
		    public final static int DELETE_PROFILE = 8002;
	  }
	  
	  /**
	   * Navigator adapter of the dialog. It wraps the tree view in its own panel, builds the
	   * toolbar, turns the tree selection into SelectedTreeNode wrappers and searches the tree
	   * model by property values. As an inner class it reaches the enclosing dialog both through
	   * hcd and through HistConfigDialog.this.
	   */
	  protected class HistoryConfigurationTree 
	  extends TreeAdapter 
	  implements ActionAdapterListener, TreeSelectionListener, KfwIds
	  {
	    private JPanel layoutPanel = null;     // the main panel
	    private HistConfigDialog hcd = null;     // the owning dialog
	    private ToolBarAdapter tba = null;  // the tool bar
	    /**
	     * The array returned by the last getSelections call; it is reset to null at the start of
	     * each call and again in cleanup.
	     */
	    private SelectedTreeNode[] selectedTreeNodes = null;
	    
	    HistoryConfigurationTree(HistConfigDialog hcd)
	    {
	    	this.hcd = hcd;
	    	
	    	// Vertical gap of 5 pixels; the superclass layout component, the tree view, takes the
	    	// center of this panel.
	    	layoutPanel = new JPanel (new BorderLayout(0, 5));
	    	
	    	layoutPanel.add ((JComponent) super.getLayoutComponent(), BorderLayout.CENTER);
	    }
	    
	    /**
	     * Looks up an application node as createAppNode builds it, by matching "-1020" against the
	     * name and "-1021" against "-1028". A null name returns null without searching.
	     */
	    protected PBasedModel findAppNode(final String appName)
	    {
	      	final Function function = unit.entry(entryOf.Public, "findAppNode(String)");

	        PBasedModel node = null;
	      
	        if (appName != null) 
	        {
	          	PropertySet options = new PropertySet();
	          	options.putProperty("-1020", appName);
	          	options.putProperty("-1021", "-1028");
	          	node = findNode(options);
	        }
	        
	        return( (PBasedModel) function.exitFunction( node ) );
	    }
	    
	    /**
	     * Looks up a collection node by matching "-1020" against the id and "-1021" against
	     * "HISTORICAL_CONFIG"; a null id returns null without searching.
	     */
	    protected PBasedModel findCollectionNode(final String collName)
	    {
	      	final Function function = unit.entry(entryOf.Public, "findCollectionNode(String)");

	        PBasedModel node = null;
	      
	        if (collName != null) 
	        {
	          	PropertySet options = new PropertySet();
	          	options.putProperty("-1020", collName);
	          	options.putProperty("-1021", "HISTORICAL_CONFIG");
	          	node = findNode(options);
	        }
	        
	        return( (PBasedModel) function.exitFunction( node ) );
	    }
	    
	    /**
	     * Returns the first node that the model's find yields, or null when properties is null or
	     * find returns null.
	     */
	    protected PBasedModel findNode(final PBased properties)
	    {
	      	final Function function = unit.entry(entryOf.Public, "findNode(String)");

	        PBasedTree model = (PBasedTree) getModel();
	        PBasedModel node = null;

	        if (properties != null) 
	        {
	          	Enumeration found = model.find(properties);
	          
	          	if (found != null)
	            	node = (PBasedModel) found.nextElement();
	        }
	          
	        return( (PBasedModel) function.exitFunction( node ) );
	    }
	    
	    /**
	     * Returns the collection nodes anywhere in the tree whose TABLENAME equals the argument;
	     * modelSelected uses it to find collections that share a table. Callers check the result
	     * for null.
	     */
	    protected Enumeration findAttributeGroupNodes(final String tablename)
	    {
	      	final Function function = unit.entry(entryOf.Public, "findAttributeGroupNodes(String)");

	        Enumeration found = null;
	        
	        PropertySet properties = new PropertySet();
	        PBasedTree model = (PBasedTree) getModel();
	        
	        properties.putProperty("TABLENAME", tablename);
	        properties.putProperty("-1021", "HISTORICAL_CONFIG");
	          
	        found = model.find(properties);
	         
	        return (Enumeration)( function.exitFunction( found ) );
	    }
	    
	    /**
	     * Returns the collection nodes, wherever they sit in the tree, whose "-1077" equals the
	     * application name; createChildren uses it to strip the collections it loaded earlier
	     * before it loads them again.
	     */
	    protected Enumeration findApplicationChildNodes(final String application)
	    {
	     	final Function function = unit.entry(entryOf.Public, "findAttributeGroupNodes(String)");

	        Enumeration found = null;
	        
	        PropertySet properties = new PropertySet();
	        PBasedTree model = (PBasedTree) getModel();
	        
	        properties.putProperty("-1077", application);
	        properties.putProperty("-1021", "HISTORICAL_CONFIG");
	          
	        found = model.find(properties);
	         
	        return (Enumeration)( function.exitFunction( found ) );
	    }
	    
	    // the tree adapter listens to its tree itself: the selection goes on to it, then the tools follow
	    public void valueChanged( TreeSelectionEvent tse )
	    {
	    	super.valueChanged( tse );
	    	// The toolbar state follows every selection change, because enableTools reads the
	    	// selection afresh on each call.
	    	HistConfigDialog.this.enableTools();
	    }
	    
	    /**
	     * When the event's context is a MouseEvent, the node under the pointer becomes the
	     * proposed node; otherwise the proposed node is null and the plain tree selection is
	     * returned. buildPopup relies on this so that a popup menu applies to the node under the
	     * mouse.
	     */
	    protected SelectedTreeNode[] getSelections(final AdapterInputEvent inputEvent)
	    {	
			final Function function = unit.entry(entryOf.Public, "getSelections(AdapterInputEvent)");

			selectedTreeNodes = null;
			
			Object inputObj = (inputEvent != null ? inputEvent.getContext() : null);
	
			PBasedModel node = null;
	
			if ( inputObj != null && 
					(inputObj instanceof MouseEvent) ) 
			{
				Point pt = ((MouseEvent) inputObj).getPoint();
	
				node = (PBasedModel) getObjectUnderMouse( (int) pt.getX(),
														(int) pt.getY() );
	
			}  
			
			return( (SelectedTreeNode[]) function.exitFunction( getSelections( node ) ) );
	    }
	    
	    /**
	     * Wraps the last component of each JTree selection path in a SelectedTreeNode. A proposed
	     * node that is not among them replaces the whole result: with {A, B} selected, proposing C
	     * gives [C] and proposing A gives [A, B]. The method returns null when nothing results. As
	     * a side effect, each collection node whose "-1020" lacks HIST_SIT_PREFIX gets the prefix
	     * prepended in the model, so "ABC" becomes "UADVISOR_ABC".
	     */
	    protected SelectedTreeNode[] getSelections(final PBasedModel proposedNode)
	    {
			final Function function = unit.entry(entryOf.Public, "getSelections(AdapterInputEvent)");

			selectedTreeNodes = null;
			
			Object treePaths[] = ((JTree) getComponent()).getSelectionPaths();
	
			Array selectionsList = new Array();
			
			PBasedTree pbt = (PBasedTree) getModel();
	
			boolean found = false;
			
			if (treePaths != null) 
			{
				for (int i = 0; i < treePaths.length; i++) 
				{
					PBasedModel node =
						(PBasedModel) ((TreePath) treePaths[i]).getLastPathComponent();
	
					// An identity test: the proposed node must be the very object found at the end
					// of a selection path.
					if (node == proposedNode)
						found = true;
	
					selectionsList.add( new SelectedTreeNode( pbt , node ) );
				}
			}
	
			if (!found && proposedNode != null) 
			{
				selectionsList.clear();
	
				selectionsList.add( new SelectedTreeNode( pbt , proposedNode ) );
			}
	
			int numSelections = selectionsList.size();
	
			if (numSelections > 0)
			{
				selectedTreeNodes =
	                new SelectedTreeNode[numSelections];
				
				for (int i = 0; i < numSelections; i++) 
				{
					PBasedModel node =
						((SelectedTreeNode) selectionsList.at(i)).node;
				    
				    String collection_id = (String) node.getProperty( "-1020" );
				    
				    String node_type = (String) node.getProperty( "-1021" );
				    
				    // Only HISTORICAL_CONFIG nodes are renamed; the root and application nodes
				    // keep their "-1020" value.
				    if ( node_type.equals( "HISTORICAL_CONFIG" ) )
				    {  	
				    	if ( !collection_id.startsWith( HIST_SIT_PREFIX ) )
				    	{
				    		String new_name = new StringBuffer( HIST_SIT_PREFIX ).append( collection_id ).toString();
				    	  	node.putProperty( "-1020", new_name );
				    	}	
				    }
					selectedTreeNodes[i] = (SelectedTreeNode) selectionsList.at(i);
				}
		    }
	    	
			// Empties only the working Array; the SelectedTreeNode objects remain reachable
			// through selectedTreeNodes.
			selectionsList.clear();
			
			return( (SelectedTreeNode[]) function.exitFunction( selectedTreeNodes ) );
	    }
	    
	    /**
	     * Creates the three profile actions, stores them in the dialog's newProfile,
	     * anotherProfile and deleteProfile fields and adds them to a new toolbar. enableTools
	     * calls setEnabled on those fields directly, so it depends on this method having run
	     * first.
	     */
	    public ToolBarAdapter buildToolBar()
	    {
			final Function function = unit.entry(entryOf.Public, "buildToolBar()");
	
			ToolBarAdapter tba = new ToolBarAdapter( getAppContext() );

			ImageIcon newProfileImage = new ImageIcon( imageBundle.getImage(NEW_PROFILE_ICON) );
			ImageIcon anotherProfileImage = new ImageIcon( imageBundle.getImage(ANOTHER_PROFILE_ICON) );
			ImageIcon deleteProfileImage = new ImageIcon( imageBundle.getImage(DELETE_PROFILE_ICON) );
			
			String newProfile = bundle.getString( "HISTCONFIG_NEWPROF" );
			String anotherProfile = bundle.getString( "HISTCONFIG_COPYPROF" );
			String deleteProfile = bundle.getString( "HISTCONFIG_DELETEPROF" );

			if (newProfileImage != null)
			{	
			    hcd.newProfile =
				new ActionAdapter( this, HistConfigDialog.Action.CREATE_PROFILE, newProfile, newProfileImage );
			    tba.addAction( hcd.newProfile );
			}
			
			if (anotherProfileImage != null)
			{
			    hcd.anotherProfile =
				new ActionAdapter( this, HistConfigDialog.Action.ANOTHER_PROFILE, anotherProfile, anotherProfileImage );
			    tba.addAction( hcd.anotherProfile );
			}
			
			if (deleteProfileImage != null)
			{
			    hcd.deleteProfile =
				new ActionAdapter( this, HistConfigDialog.Action.DELETE_PROFILE, deleteProfile, deleteProfileImage );
			    tba.addAction( hcd.deleteProfile );
			}
			
			return( (ToolBarAdapter) function.exitFunction( tba ) );
	    }

	    /**
	     * Two kinds of source arrive here. A Pair carries a PropertySet of action properties and a
	     * SelectedTreeNode; it is passed to ObjectTypeMgr with the selection recomputed around
	     * that node. Any other source is one of the toolbar actions, dispatched by its id against
	     * the current tree selection.
	     */
	    public void actionPerformed(final ActionAdapterEvent aae)
	    {
	    	unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");

			Object obj = aae.getObjSource();
			
			if (obj instanceof Pair) 
			{
				PropertySet properties = (PropertySet) ((Pair) obj).first;
				SelectedTreeNode stn = (SelectedTreeNode) ((Pair) obj).second;
				
				ObjectTypeMgr.executeAction( getActionContext(), properties, getSelections( stn != null ? stn.node : null));
			}
			else 
			{
				int action = aae.getAction();
				
				HistoryConfigurationTree tree = (HistoryConfigurationTree) HistConfigDialog.this.getNavigatorAdapter();
				SelectedTreeNode[] stns = tree.getSelections((PBasedModel) null);
				switch (action) 
				{
					case HistConfigDialog.Action.CREATE_PROFILE:
						HistConfigDialog.this.createNewProfile( stns );
						break;
						
					case HistConfigDialog.Action.ANOTHER_PROFILE:
						// Only the first selection is copied; enableTools enables this action only
						// when exactly one collection node is selected.
						HistConfigDialog.this.createAnotherProfile( stns[0] );
						break;
						
					case HistConfigDialog.Action.DELETE_PROFILE:
						HistConfigDialog.this.deleteProfiles( stns );
						break;
				}
			}
		
	    }
	    
	    /**
	     * Returns the wrapping panel rather than the tree view, so the dialog lays out the panel.
	     */
	    public Object getLayoutComponent()
	    {
			return layoutPanel;
	    }

	    /**
	     * invalidate and validate redo the panel's layout before repaint draws it, so label and
	     * icon changes from a model update appear.
	     */
	    public void repaintComponent()
	    {
			Component comp = (Component) getLayoutComponent();

			if (comp != null) 
			{
				comp.invalidate();
				comp.validate();
				comp.repaint();
			}
	    }
	    
	    /**
	     * Detaches this adapter from the tree's selection events before the superclass cleanup,
	     * then empties the panel and drops its references, including the one back to the dialog.
	     */
	    public void cleanup()
	    {
	    	JTree tree = (JTree) getComponent();
	    	
	    	if (tree != null)
	    		tree.removeTreeSelectionListener( this );
		
			super.cleanup();
		
			if (layoutPanel != null) 
			{
				layoutPanel.removeAll();
				layoutPanel = null;
			}
		
			if (tba != null) 
			{
				tba.cleanup();
				tba = null;
			}
		
			selectedTreeNodes = null;
			
			hcd = null;
	    }
	    
	    /**
	     * Starts from the superclass context, or from a new Hashtable when that is null, and adds
	     * the dialog under DIALOG_REFERENCE.
	     */
	    public Hashtable getActionContext()
	    {
	    	final Function function = unit.entry(entryOf.Public, "getActionContext()");

			Hashtable actionContext = super.getActionContext();
			
			if (actionContext == null) 
			{
				actionContext = new Hashtable();
			}
			
			actionContext.put(DIALOG_REFERENCE, HistConfigDialog.this );
			
			return( (Hashtable) function.exitFunction( actionContext ) );
	    }
	    
	    /**
	     * Fills the popup with the object-type actions for the selection that getSelections
	     * derives from the mouse event, in the dialog's action context.
	     */
	    protected void buildPopup(final MenuDefinition menu, 
	    						  final ActionDispatcher actionDispatcher,
	    						  final AdapterInputEvent inputEvent) 
	    {
			ObjectTypeMgr.addObjectActions(	getActionContext(), 
											menu, 
											actionDispatcher, 
											getSelections( inputEvent ), 
										    false );
	    }
	    
	  }
	  
	  /**
	   * Wraps one tree node together with its tree model so the pair can be passed on as a PBased
	   * selection. Every property method delegates to getObject(), which returns the node, or the
	   * tree itself when the node is null. The overloads that take staticObject ignore that flag.
	   */
	  public class SelectedTreeNode 
	  implements PBased, Typed, ObjectWrapper
	  {
		    public SelectedTreeNode(final PBasedTree pbt, final PBasedModel node)
		    {
		      // The tree is required; a null node is accepted, and the wrapper then delegates to
		      // the tree.
		      if (pbt == null)
		        throw new NullPointerException("Required  parameter 'tree' is null");
		
		      this.tree = pbt;
		      this.node = node;
		    }
		    
		    /**
		     * Collection nodes report "HISTORICAL_CONFIG"; the root and application nodes all
		     * report "kfw.HistoryConfigTree".
		     */
		    public String getType()
		    {
		    	final Function function = unit.entry(entryOf.Public, "getType()");

		         String type = (String) node.getProperty( "-1021" );
			
				if (!type.equals( "HISTORICAL_CONFIG" ))
					type = "kfw.HistoryConfigTree";
				
				return( (String) function.exitFunction( type ) );
		    }
		    
		    public Object getObject()
		    {
		    	final Function function = unit.entry(entryOf.Public, "getObject()");
	
		    	Object obj = node != null ? node : tree;
				
				return( function.exitFunction( obj ) ); 
		    }
	
		    public Object getProperty(final String key)
		    {
		    	final Function function = unit.entry(entryOf.Public, "getProperty(String)");

			    Object property = ((PBased)getObject()).getProperty(key);
			    
			    return( function.exitFunction( property ) ); 
		    }
		    
		    public Object getProperty(final String key, final boolean staticObject)
		    {
		    	return( getProperty( key ) ); 
		    }
		    
		    public Object getProperty(final String key, final Object def)
		    {
		    	final Function function = unit.entry(entryOf.Public, "getProperty(String,Object)");

			    Object property = ((PBased)getObject()).getProperty(key, def);
			    
			    return( function.exitFunction( property ) );
		    }
		    
		    public Object getProperty(final String key, final Object def, final boolean staticObject)
		    {
		      	return( getProperty( key, def ) ); 
		    }
		    
		    public PropertyElement getPropertyElement(final String key)
		    {
		    	final Function function = unit.entry(entryOf.Public, "getPropertyElement(String)");

		    	PropertyElement elem = ((PBased)getObject()).getPropertyElement(key);
			    
			    return( (PropertyElement) function.exitFunction( elem ) );
		    }
		    
		    public int propertyCount()
		    {
		    	final Function function = unit.entry(entryOf.Public, "propertyCount()");

		    	int count = ((PBased)getObject()).propertyCount();
			    
			    return( (int) function.exitFunction( count ) );
		    }
		    
		    public boolean containsProperty(final String key)
		    {
		    	final Function function = unit.entry(entryOf.Public, "containsProperty(String)");

		    	boolean contains = ((PBased)getObject()).containsProperty(key);
			    
			    return( function.exitFunction( contains ) );
		    }
		    
		    public Enumeration propertyNames()
		    {
		    	final Function function = unit.entry(entryOf.Public, "propertyNames()");

		    	Enumeration enumeration = ((PBased)getObject()).propertyNames();
			    
			    return( (Enumeration) function.exitFunction( enumeration ) );
		    }
		    
		    public Enumeration propertyElements()
		    {
		    	final Function function = unit.entry(entryOf.Public, "propertyElements()");

		    	Enumeration enumeration = ((PBased)getObject()).propertyElements();
			    
			    return( (Enumeration) function.exitFunction( enumeration ) );
		    }
		    
		    public PBased getProperties()
		    {
		    	final Function function = unit.entry(entryOf.Public, "getProperties()");

		    	PBased propertySet = ((PBased)getObject()).getProperties();
			    
			    return( (PBased) function.exitFunction( propertySet ) );
		    }

		    public PBased getOverridingProperties()
		    {
		    	final Function function = unit.entry(entryOf.Public, "getOverridingProperties()");

		    	PBased propertySet = ((PBased)getObject()).getOverridingProperties();
			    
			    return( (PBased) function.exitFunction( propertySet ) );
		    }
		    
		    /**
		     * Package-private so that HistoryConfigurationTree reads them directly, as in
		     * actionPerformed and getSelections.
		     */
		    PBasedTree tree;
		    
		    PBasedModel node;
	  }

	private boolean deleteInProgress = false;       // set while the selection moves away from a removed node
	/**
	 * Guards cleanup so that its body runs only once, even though windowClosed calls it again
	 * after the dialog has ended.
	 */
	private boolean cleanupDone = false;
	/**
	 * Toolbar actions that HistoryConfigurationTree.buildToolBar assigns and enableTools switches
	 * on and off.
	 */
	private ActionAdapter newProfile = null;
	private ActionAdapter anotherProfile = null;
	private ActionAdapter deleteProfile = null;
	/**
	 * The dialog focus given to the constructor, which passes it on to createHistoryAppTree.
	 */
	private PBasedModel nodeModel = null;       
	private PBasedModel rootModel = null;	
	private Component adapterComp = null;       // layout component of the dialog
	private JButton clearAll = null;
	private PBasedTree navigationTree;                     // the workspace navigation tree model
	private Affinity globalAffinity = Affinity.globalAffinity();
	private Affinity CMSAffinity = AffinityHelper.getCMSAffinity();
	/**
	 * Case-insensitive ordering used by every addEdge and sort on the navigator tree, keyed on
	 * "-1022".
	 */
	private LessCollator ignoreCase =
		    new LessCollator(FW_Utility.makeIgnoreCaseCollator());
	private ImageIcon rootIcon = new ImageIcon( imageBundle.getImage(ROOT_ICON) );
	private ImageIcon appIcon = new ImageIcon( imageBundle.getImage(APP_ICON) );
	private ImageIcon collectionIcon = new ImageIcon( imageBundle.getImage(COLLECT_ICON) );	
	private ImageIcon collectionDistIcon = new ImageIcon( imageBundle.getImage(COLLECT_DIST_ICON) );	
	private ImageIcon attgroupIcon = new ImageIcon( imageBundle.getImage(ATTGROUP_ICON) );	
	/**
	 * Pool shared by the dialog, the edit adapter and HistConfigHelper. It holds server data under
	 * keys such as "Product_ComboBox", "-16848" and "ConfigTables_Table", the edited fields as
	 * initial and current values, and the selection state that modelSelected writes.
	 */
	private PBasedPanelDataPool historyDataPool = null;	
	/**
	 * True while createChildren rebuilds an application's children; willExpand ignores expansion
	 * events in that time, so the rebuild does not trigger itself again.
	 */
	private boolean populatingTree = false;
	/**
	 * Read from the pool's APP_TO_PROD property after the constructor's request. It maps a product
	 * name to a String array whose element 1 updateTree stores on each collection node, and it
	 * stays null if that request fails.
	 */
	private Hashtable appToProd = null;
	private HistConfigEditAdapter histConfigEditAdapter = null;
	/**
	 * These four fields describe the node last accepted by modelSelected; a null name makes the
	 * next modelSelected treat its node as the first selection.
	 */
	private String currentlySelectedNodeName = null;
	private String currentlySelectedProduct = null;
	private String currentlySelectedCollection = null;
	private PBasedModel currentlySelectedNode = null;
	/**
	 * Status-bar fields created once by the constructor: the first shows the selected collection
	 * id, the second only pads the bar.
	 */
	private JTextField collectionIDStatus = null;
	private JTextField spacerStatus = null;

	/**
	 * Trace unit through which each method opens a Function to log its entry and exit.
	 */
	static Unit unit = null;
	static {
	    unit = new Unit( "HistConfigDialog", "candle.fw.pres.dialogs", "1.71" ); 
	}
	
	  /**
	   * Add this tool to the workspace actions.
	   */
	  public static void addTool()
	  {
	    final Function function = unit.entry(entryOf.Public, "addTool()");
	
	    // The action has no listener and takes its label resources from the KFWhc020 group; the
	    // flags and mnemonic are attached as values before it is registered with WorkspaceActions.
	    final ActionAdapter addtool = 
	      new ActionAdapter(null, 230, new ResourceGroup("KFWhc020"));

	    addtool.setEnabled(true);
	    addtool.putValue("-19007", new Boolean(true));
	    addtool.putValue("-19006", new Boolean(true));
	    addtool.putValue("-19008", new Boolean(true));
	    addtool.putValue("-11030", 
	         new Integer( bundle.getMnemonic("KFWs0005") ));
	    addtool.putValue("-11040", bundle.getString("KFWx0012"));
	    WorkspaceActions.addAction(addtool);
	
	    function.exit();
	  }

	/**
	 * Builds the dialog in a fixed order. The navigator adapter must exist before
	 * createHistoryAppTree registers on it and before enableTools reads its selection.
	 * historyDataPool must hold the product list before the tree is built from it. If the initial
	 * request fails, an error is shown but construction goes on with whatever the pool holds.
	 */
	public HistConfigDialog(final Container parent, 
    						final PBasedModel dialogFocus, 
    						final Workspace workspace)
	{
		super(parent, true, BUTTONS, true, null);

		final Function function = unit.entry(entryOf.Public, "HistoryConfigDialog(Container,PBasedModel,Workspace)");

		cleanupDone = false;

		getWindow().addWindowListener(this);
		
		this.workspace = workspace;

		// the model of the workspace navigator's current context
		PBasedTree pbt = (PBasedTree) workspace.getNavigator().getCurrentContext().getModel();

		this.nodeModel = dialogFocus;
	
		// Button 256 starts disabled; enableTools enables it later whenever isGroupEligible holds.
		getButtonPanel().setEnabled( 256, false );

		// remember the navigation tree model
        navigationTree = pbt;
        // Must come before createHistoryAppTree and enableTools, which both cast
        // getNavigatorAdapter() to this adapter type.
        setNavigatorAdapter( new HistoryConfigurationTree(this) );
        setSplittable( false );
        setResizable( true );
        
        // Created before the request so that HistConfigHelper can fill it, and before the tree is
        // built from its product list.
        historyDataPool = new PBasedPanelDataPool();
        
        setWaitPointer( true );

		try
		{
			// Requests HISTORY data with a list holding "-16803" under "-2008"; HistConfigHelper
			// then records the server version from the answer and adds its lists to the pool.
			PropertySet options = new PropertySet();

			Array prodKey = new Array();
			prodKey.add( "-16803" );
			options.putProperty( "-2008", prodKey );
			PBased hcConfigData = (PBased) HistConfigHelper.makeRequest("HISTORY", 0, "-16800", options);
			HistConfigHelper.setHCServerVersion( hcConfigData );
			HistConfigHelper.addCMSListToPool( hcConfigData, historyDataPool );
			HistConfigHelper.addProductListToPool( hcConfigData, historyDataPool );
			// Must be read only after the helper calls above have filled the pool.
			appToProd = (Hashtable) historyDataPool.getProperty("APP_TO_PROD");

		}
		catch( Exception e )
		{
			if (function.isTracing( classOf.Error ))
			{
				function.print( "Cannot access historical configuration data" );
				function.print( "Exception caught: " + e );
			}
			
			// The busy cursor is cleared before the modal error box so that a normal pointer shows
			// while it is open; the finally block clears it again on every path.
			setWaitPointer( false );
			setMessage( bundle.getString("HISTCONFIG_LOADERR") );
			
		}
		finally
		{
			setWaitPointer( false );
		}
		
	
		// create the navigation tree
        PBasedTree treeModel = createHistoryAppTree( nodeModel );
       
        rootModel = (PBasedModel) treeModel.getRootNode();

        if (treeModel != null)
          setNavigatorModel(treeModel);
          
        
        // The tree model and the adapter are placed in the pool so that code holding only the pool
        // can reach them.
        historyDataPool.putProperty("PBasedTree", treeModel);
        historyDataPool.putProperty( "-4013", getNavigatorAdapter() );
        
        setTitle(new String( bundle.getString( "HCONFIG_DLG_TITLE" ) ));

        adapterComp = (Component) getLayoutComponent();
		
		// The edit adapter works on the same pool, so the values it edits are the ones the save
		// methods read back.
		histConfigEditAdapter = new HistConfigEditAdapter(historyDataPool);
		
		setEditAdapter(histConfigEditAdapter);
		
		// By this point the toolbar actions must exist, since enableTools calls setEnabled on them
		// without a null check.
		enableTools();
		
		if (collectionIDStatus == null)
	    {
	    	collectionIDStatus = new JTextField();
	    	collectionIDStatus.setBorder(null);
	    	collectionIDStatus.setOpaque(false);
	    	collectionIDStatus.setEditable(false);
	    	Object slot1 = statusBar().addComponent( collectionIDStatus, 0 );
	    	Dimension dim1 = collectionIDStatus.getPreferredSize();
	
	    	// The id slot is 32 'W' glyphs wide: with a 'W' of 10 pixels that gives 320 pixels.
	    	// Its height is the font height plus 10.
	    	dim1.width =
	    	collectionIDStatus.getFontMetrics( collectionIDStatus.getFont() ).
	    	charWidth( 'W' ) *
	    	32;
	    	dim1.height =
	    	collectionIDStatus.getFontMetrics( collectionIDStatus.getFont() ).
	    	getHeight() + 10;
	
	    	statusBar().setSlotSize( slot1, dim1, 0 );      
	    }

	
	    if (spacerStatus == null)
	    {
	    	spacerStatus = new JTextField();
	    	spacerStatus.setBorder(null);
	    	spacerStatus.setOpaque(false);
	    	spacerStatus.setEditable(false);
	    	Object slot1 = statusBar().addComponent( spacerStatus, 0 );
	    	Dimension dim1 = spacerStatus.getPreferredSize();
	
	    	// The spacer slot has a fixed width of 16 pixels and the same height rule as the id
	    	// slot.
	    	dim1.width = 16; 
	    	dim1.height =
	    	spacerStatus.getFontMetrics( spacerStatus.getFont() ).
	    	getHeight() + 10;
	
	    	statusBar().setSlotSize( slot1, dim1, 0 );      
	    }
		
		TreeAdapter nav_adapter = (TreeAdapter) getNavigatorAdapter();
		
		// Selecting the root makes it the starting selection of the dialog.
		nav_adapter.selectObject(treeModel.getRootNode(), true, true);
		
	   	function.exit();			
	}
	
	/**
	 * Shows msg in a modal error box with an empty title over the client pane. Callers use it for
	 * plain errors and also just before aborting with IllegalStateException.
	 */
	private void setMessage(String msg)
	{
		final Function function = unit.entry(entryOf.Public, "setMessage(String)");
		
		JOptionPane.showMessageDialog( getClientPane(), msg, "", JOptionPane.ERROR_MESSAGE );
				
		function.exit();			
	}
	
	/**
	 * Shows the id in the status field and, as the tooltip, the SITIDENTIFIER message filled with
	 * the id. It does nothing until the constructor has created the field, and an empty string
	 * clears the text, as modelSelected does for application nodes.
	 */
	public void setCollectionIdInStatusArea(String collectionId)
	{
	  	if (collectionIDStatus != null)
	  	{
	  		String [] sArray = new String[1];
	  		sArray[0] = collectionId;
	  		collectionIDStatus.setText(collectionId);
	  		collectionIDStatus.setToolTipText(FixMessageFormat.format( bundle.getString("SITIDENTIFIER"), sArray ));				
	  	}
	}
	
	/**
	 * Turns the busy cursor of the client pane on or off through UIFeedbackMgr.
	 */
	private void setWaitPointer( boolean isWaitCursor )
	{
		UIFeedbackMgr.setForegroundBusy(getClientPane(), isWaitCursor, true, true);
	}
	
	/**
	 * Builds only the top two levels: a root and one application node for each entry of the pool's
	 * "Product_ComboBox" array; a null array leaves the root alone. Each application node gets a
	 * dummy child so that it shows as expandable, and willExpand replaces the dummy with the real
	 * collections the first time it opens. This method also registers the dialog for the adapter's
	 * expand events, once, since only the constructor calls it.
	 */
	PBasedTree createHistoryAppTree( PBasedModel model )
	{
		final Function function = unit.entry(entryOf.Private, "createHistoryyAppTree(PBasedModel)");

		PBasedTree tree = new PBasedTree();
	    PBasedModel root = null;
	    PBasedModel child = null;
	    
	    ((TreeAdapter) getNavigatorAdapter()).addCollapseExpandEventListener( this );
	    
	    String label = bundle.getString("HISTCONFIG_ROOTTXT");
	    String value = "ROOT";
	    
	    root = new PBasedModel( label, value, label );
			
	    root.putProperty("-3007", rootIcon);
		
	    tree.addNode(root);
		
	    // create the application nodes, each with a dummy child until it is expanded
	    String[] APPArray  = null;

	    APPArray  = (String[]) historyDataPool.getInitialValue( "Product_ComboBox" );
	
	    if (APPArray != null)
	    {
	    	for (int i=0; i < APPArray.length; i++)
	    	{
	    		child = createAppNode( APPArray[i] );

	    		// Edges are ordered by "-1022" with the case-insensitive collator, so applications
	    		// appear sorted regardless of case.
	    		tree.addEdge( root, child, null, ignoreCase,
		              PBasedGraph.TO_NODE, "-1022" );

	    		tree.addEdge( child, TreeAdapter.createDummyNode(), null, ignoreCase,
		              PBasedGraph.TO_NODE, "-1022" );
	    	}

	    }	

	    return( (PBasedTree) function.exitFunction( tree ) );
	}
	
	/**
	 * Loads an application's collections just before the application expands. Events that arrive
	 * while populatingTree is set are ignored, so the expansion that createChildren itself
	 * restores does not start another load.
	 */
	public void willExpand( CollapseExpandEvent evt ) throws ExpandVetoException 

	{
		final Function function = unit.entry(entryOf.Public, "willExpand(CollapseExpandEvent)");
	
		if (!populatingTree)
		{
			Object target = evt.getTarget();
		
			if (target instanceof TreePath)
				createChildren( (TreePath) target, (TreeAdapter) evt.getAdapter() );
		}
		
		function.exit();
	}

	/**
	 * Rebuilds the children of an application node, one whose "-1021" is "-1028"; other nodes are
	 * left alone. It removes the dummy child and every loaded collection except those flagged
	 * NEW_COLLECTION, then resets the model while keeping the expanded paths. It then has
	 * updateTree fetch the collections from the server while the tree is disabled and the busy
	 * cursor is on.
	 */
	private void createChildren( TreePath treePath, TreeAdapter adapter )
	{
		final Function function = unit.entry(entryOf.Public, "createChildren(TreePath, TreeAdapter)");

		TreePath path = treePath;
		PBasedTree tree = (PBasedTree) adapter.getModel();
		Object root = tree.getRootNode();
		Object obj = path.getLastPathComponent();
		JTree jtree = (JTree) adapter.getComponent();
	
		if (obj != null)
		{
		    if (obj instanceof PBasedModel)
		    {
		    	PBasedModel node = (PBasedModel) obj;
		    
		    	String nodeType = (String)node.getProperty("-1021", "");

		    	if (nodeType.equals("-1028"))
		    	{
		    		// Set before any change to the model, so expand events raised by the changes
		    		// below are ignored.
		    		populatingTree = true;
				
		    		// remove the dummy child node
		    		if (tree.childNodeCount(node) > 0)
		    		{	
		    			// Only the first child is checked, because createHistoryAppTree adds the
		    			// dummy as the only child.
		    			Object dummyNode = tree.childNodeAt(obj, 0);
					
		    			if ( TreeAdapter.isDummyNode(dummyNode) )
		    				tree.removeNode( dummyNode ); 
		    		}
								
		    		Enumeration childNodes = null;
	    		
		    		HistoryConfigurationTree hcTree = (HistoryConfigurationTree) getNavigatorAdapter();
	    		
		    		childNodes = hcTree.findApplicationChildNodes( (String)node.getProperty("-1077", "") );
					
		    		PBasedModel childNode = null;
			
	    			if ( childNodes != null )
	    			{
	    				while (  childNodes.hasMoreElements() )
	    		    	{
	    		    		childNode = (PBasedModel) childNodes.nextElement();
	    		    		boolean b_new = ((Boolean)childNode.getProperty( "NEW_COLLECTION", new Boolean(false) )).booleanValue();
	    		    		
	    		    		// Collections created in this session but not yet saved exist only in
	    		    		// the tree; a reload from the server would not bring them back, so
	    		    		// they stay.
	    		    		if (!b_new)
	    		    		{	
	    		    			tree.removeNode( childNode ); 
	    		    		}
	    		    	}
	    			}
    		
		    		// setModel can collapse the tree, so the expanded objects are captured before
		    		// it and expanded again after it.
		    		Array expandedTreeState = adapter.getExpandedObjects();
		    	
		    		adapter.setModel(tree);
		    		adapter.expandObjects( expandedTreeState );
			
		    		jtree.setEnabled( false );  // prevent multiple clicks on tree while the collections are loaded
					
		    		setWaitPointer( true );
					
		    		try
		    		{
		    			updateTree( adapter, root, obj ); // add the collections of the application
		    		}
		    		catch( Exception e )
		    		{
		    			// A failed load is only traced; the tree is still enabled again and
		    			// populatingTree cleared below.
		    			function.print(  e, true );
		    		}
					finally
		    		{
		    			setWaitPointer( false ); // housekeeping done
		    		}

		    		populatingTree = false;
		    		jtree.setEnabled( true );
		    		jtree.requestFocusInWindow();
		    		adapter.selectObject( node, false ); // selected again without raising the selection
		      }
		    }
		}
		
		function.exit();
	}
	
	/**
	 * Loads the product's data into the pool and adds a collection node under the application for
	 * each entry of the pool's "-16848" sequence. Each node gets HistConfigHelper's display name
	 * as "-16002" and as its tooltip, the product name as "-1077", and element 1 of the product's
	 * appToProd array as "-1028".
	 */
	private void updateTree( TreeAdapter adapter, Object root, Object application )
	{
		final Function function = unit.entry(entryOf.Public, "updateTree(TreeAdapter,Object,Object)");

		PBasedTree tree = (PBasedTree) adapter.getModel();
	
		String productName = (String) ((PBased) application).getProperty("-1020");
		
		getProductData( productName, historyDataPool );
		Sequence collectionData = ( Sequence )historyDataPool.getInitialValue("-16848");
		
		for (Enumeration e = collectionData.elements(); e.hasMoreElements();) 
		{
	    	PBased pb = (PBased) e.nextElement();
	    	
	    	String collectionName = HistConfigHelper.getDisplayName( pb, productName, appToProd );
	    	
	    	String[] items = (String[]) appToProd.get( productName );
	    	PBasedModel collectionProfile = createCollectionProfileNode(pb, items[1]);
	    	
	    	if (collectionProfile != null)
	    	{
		    	collectionProfile.putProperty( "-16002", collectionName );
		    	collectionProfile.putProperty( "-1077", productName );
		    	collectionProfile.putProperty( "TOOLTIP", collectionName );
		    	collectionProfile.putProperty( "-1028", items[1] );	
		    	
				// Added with the same ordering as the application nodes, so the collections come
				// out sorted by "-1022" regardless of case.
				tree.addEdge( application, collectionProfile, null, ignoreCase,
				              		PBasedGraph.TO_NODE, "-1022" );			        	
	    	}	    	
    	}
	
		function.exit();			
	}
	
	/**
	 * Loads one product's data into the given pool through HistConfigHelper with the busy cursor
	 * on; a null name does nothing. deleteProfiles passes a temporary pool, while the rest of the
	 * dialog passes historyDataPool.
	 */
	private void getProductData( String app, PBasedPanelDataPool hcDataPool )
	{	
		final Function function = unit.entry(entryOf.Public, "getProductData(String,PBasedPanelDataPool)");

		if ( app != null )
		{
	      	setWaitPointer( true );
	      	HistConfigHelper.getProductData(app, hcDataPool, true, getClientPane() );
	      	setWaitPointer( false );
    	}
	
		function.exit();			
	}
	
	/**
	 * Runs on every navigator selection. It first lets the previously selected node keep or drop
	 * its edits, then makes the new node current and activates the panel for its type: 1 for
	 * applications, 2 for collections and 0 otherwise. An IllegalStateException, thrown here or by
	 * the save methods, ends the switch early with the previous node selected again.
	 */
	public void modelSelected(ModelEvent event)
	{
		final Function function = unit.entry(entryOf.Public, "modelSelected(ModelEvent)");

		  PBasedModel node = (PBasedModel) event.getModel();
		  
		  TreeAdapter navigatorAdapter = (TreeAdapter) getNavigatorAdapter();
		  String objectType = (String) node.getProperty("-1021");
		  
		  String nodeName = (String) node.getProperty("-1022");
		
		  // The first selection only records the node and loads its product's data; no previous
		  // node exists to save.
		  if (currentlySelectedNodeName == null)
		  {
			  	historyDataPool.putProperty( "NODE", node );
		    
			  	currentlySelectedNodeName = nodeName;
			  	currentlySelectedNode = node;			    
			  	
			  	if (objectType.equals( "-1028" )) // application
			  		currentlySelectedProduct = nodeName;
			  	else
			  		if (objectType.equals( "HISTORICAL_CONFIG" )) 
			  		{
			  			currentlySelectedCollection = nodeName;		
			  			currentlySelectedProduct = (String) node.getProperty( "-1077" );		
			  		}	

			  	// The root has no product, so no product data is loaded for it.
			  	if (!objectType.equals( "ROOT" ))
			  		getProductData( currentlySelectedProduct, historyDataPool );
		  }

		  String currentlySelectObjectType = (String) currentlySelectedNode.getProperty("-1021");	
		  int choice = JOptionPane.NO_OPTION;

		  // Only moving to a node with a different name counts as leaving a node, and leaving the
		  // root never prompts.
		  if ( !currentlySelectedNodeName.equals(nodeName) && !currentlySelectObjectType.equals("ROOT"))
		  {
			    // Writes the widgets' values into the model before the pool's dirty state and the
			    // formula properties are examined.
			    histConfigEditAdapter.updateModelFromComponent();

			    // Ensure that no edit actions are outstanding on the pre-existing edit adapter.
			    String msg, title;
			    
			    if (currentlySelectObjectType.equals( "-1028" )) // application
			    {	
				    msg = bundle.getString("HCONFIG_SDLGTXT");		
				    title = bundle.getString("HCONFIG_SDLGTTL");
			    }
			    else
			    {	
				    msg = bundle.getString("HCONFIG_SCOLTXT");			
				    title = bundle.getString("HCONFIG_SCOLTTL");
			    }

			    Boolean is_valid = (Boolean) currentlySelectedNode.getProperty("FORMULA_IS_VALID", new Boolean (true) );	
			    Boolean is_too_long = (Boolean) currentlySelectedNode.getProperty("FORMULA_IS_TOO_LONG", new Boolean (false) );	
			    
			    // A formula flagged invalid or too long blocks leaving the node: the previous node
			    // is selected again and the exception stops this method before the new node
			    // becomes current. While deleteInProgress is set, this check is skipped.
			    if (!is_valid || is_too_long)
			    {
			    	if (!deleteInProgress)
			    	{	
			    		setMessage(bundle.getString("HC2_F_FILTER_INVALID_MSG"));
			        
			    		navigatorAdapter.clearSelection();
			    		navigatorAdapter.selectObject( (PBased)currentlySelectedNode, true, false );
			    		throw new IllegalStateException( );
			    	}
			    }
			    		    
			    String oldFormula = (String) currentlySelectedNode.getProperty("-17007a", "");	
			    String newFormula = (String) currentlySelectedNode.getProperty("-17007d", "");	
			    
			    // Pending edits mean either a dirty pool or different "-17007a" and "-17007d"
			    // values. While deleteInProgress is set no prompt is shown, and choice stays at
			    // NO_OPTION.
			    if ( historyDataPool.isDirty() || !oldFormula.equals(newFormula) )
			    {
			      	if (!deleteInProgress)
			      		choice = JOptionPane.showConfirmDialog( getClientPane(), msg, title, JOptionPane.YES_NO_OPTION );

			    }
			    
			    // deleteInProgress lasts for one selection change: the delete and group code sets
			    // it just before reselecting, and it is cleared here.
			    deleteInProgress = false;
			    
			    // choice starts as NO_OPTION, so when nothing is pending or the prompt is
			    // suppressed, the NO branch runs, and an unsaved new collection being left is
			    // removed from the tree. Closing the prompt returns CLOSED_OPTION, which matches
			    // no case, so the node is neither saved nor discarded.
			    switch (choice)
			    {
		        case JOptionPane.YES_OPTION:
		        {
		        	// save the changes of the previously selected node
		        	if (currentlySelectObjectType.equals( "-1028" )) // application
		        	{
		                // The save methods can throw IllegalStateException, which skips the
		                // reselection below and the rest of this method.
		                saveAppSettings();
		            }
		        	else if ( currentlySelectObjectType.equals( "HISTORICAL_CONFIG" )) 
			        {	
			        	saveCollectionSettings();
			        }
		          
		          // now select the newly chosen node
		          navigatorAdapter.selectObject( (PBased)node, true, false );
		
		          break;
		        }
		        case JOptionPane.NO_OPTION:
		        {	
		        	if (currentlySelectedNode != null)
					{
		        		
		        		// A NEW_COLLECTION node exists only in the tree, so discarding its edits
		        		// means removing the node itself.
		        		boolean bNewCollection = ((Boolean)currentlySelectedNode.getProperty( "NEW_COLLECTION", new Boolean(false) )).booleanValue();
					        	
			        	if (bNewCollection)
			        	{	
			        		PBasedTree navigatorTree = (PBasedTree) navigatorAdapter.getModel();
			        		
			        		navigatorTree.removeNode( currentlySelectedNode ); 
			        		
			        		Array expandedTreeState = navigatorAdapter.getExpandedObjects();
			        		
			        		navigatorAdapter.setModel(navigatorTree);
			        		navigatorAdapter.expandObjects( expandedTreeState );
			        	}	
			        	else
			        	{	
					        // Discards a formula edit by copying the "-17007d" value back into
					        // "-17007a".
					        currentlySelectedNode.putProperty("-17007a", newFormula);
			        	}
		        	}
		        	
		        	break;
		        }
		        case JOptionPane.CANCEL_OPTION:
		        {
		        	if (currentlySelectedNode != null)
		        	{
		        		navigatorAdapter = (TreeAdapter) getNavigatorAdapter();
		        		navigatorAdapter.selectObject( (PBased)currentlySelectedNode, true, false );
		        	}
		        	
		        	break;
		        }
		        default:
		        	break;
		      }	

			    historyDataPool.putProperty( BRING_BASIC_TO_TOP, new Boolean(true) );
		  }
		
		 
		  // From here on the new node is current; the pool entries "NODE" and "-4007", and the
		  // edit adapter under "-17050", let code that holds only the pool find them.
		  historyDataPool.putProperty( "NODE", node );

		  currentlySelectedNodeName = nodeName;
		  currentlySelectedNode = node;		
		  historyDataPool.putProperty("-4007", currentlySelectedNode);
		  
		  historyDataPool.putProperty("-17050", histConfigEditAdapter);
		  
		  if (objectType.equals( "-1028" )) // application
		  {
		  	// Application branch: it reloads the collections, lists the running ones and shows
		  	// panel 1 with an empty status id.
		  	currentlySelectedProduct = new String(currentlySelectedNodeName);
		  	  
		  	getProductData( currentlySelectedProduct, historyDataPool );
		  	
		  	TreeAdapter navAdapter = (TreeAdapter) getNavigatorAdapter();
		  	TreePath currentTreePath = navAdapter.getCurrentSelectedTreePath();
		  	
		  	LinkedList runningCollectionList = new LinkedList();
		  	PBasedTree navigatorTree = (PBasedTree) navAdapter.getModel();
		  	Object node1 = currentTreePath.getLastPathComponent();
		  	JTree jtree = (JTree) navAdapter.getComponent();
		  		
		  
		  	// Whether the first selected row was expanded is read before createChildren resets the
		  	// model, and the path is expanded again afterwards if it was.
		  	int[] selectedRows = jtree.getSelectionRows();
		  	boolean ifExpanded = false;
		  		
			 // if expand
		  	if (selectedRows !=null && selectedRows.length > 0)
		  		ifExpanded = jtree.isExpanded( selectedRows[0] );
		  	
		  	
		  	 // add HC Collections under the application
		  	createChildren( currentTreePath, navAdapter );
		  	
		  	 // if expand, do the same thing
		  	if (ifExpanded)
		  		jtree.expandPath( currentTreePath );
		  	  	
		  	 // collect the tables of the running collections of the application
		  	if (node1 instanceof PBased)
		  	{	
		  		// Collects the "-16808" value of each child flagged IS_RUNNING, each value once:
		  		// children A, B and A that are all running give [A, B].
		  		if (navigatorTree.childNodeCount( node1 ) > 0)
		  		{
		  			int numChildren = navigatorTree.childNodeCount( node1 );

		  			PBased childNode;

		  			for ( int i=0; i < numChildren; i++)
		  			{
		  				childNode = (PBased) navigatorTree.childNodeAt( node1, i );
		  				
		  				if ( ((Boolean)childNode.getProperty( "IS_RUNNING", new Boolean(false) )).booleanValue() )
		  				{
		  					String collectionName = (String) childNode.getProperty( "-16808" );
		  					
		  					if (!runningCollectionList.contains( collectionName ))
		  						runningCollectionList.add( collectionName );
		  				}	
		  			}
		  			
		  		}	

		  	}
		  		
		  	historyDataPool.putProperty("RUNNING_LIST", runningCollectionList);
		  		
		  	setCollectionIdInStatusArea("");
		  	
			histConfigEditAdapter.activatePanel(1);	
	
		  }
		  else if (objectType.equals( "HISTORICAL_CONFIG" ))
		  {
			  // Distributions are fetched from ObjectGroupManager first, so IS_RUNNING and the
			  // icon are current before panel 2 shows the node.
			  updateCollectionDistribution( currentlySelectedNode );

			  String nodeShortname = (String) currentlySelectedNode.getProperty( "-1020" );

			  currentlySelectedCollection = new String(currentlySelectedNodeName);
			  currentlySelectedProduct = (String) node.getProperty("-1077");
		
			  getProductData( (String) currentlySelectedNode.getProperty("-1077"), historyDataPool );
			  historyDataPool.putProperty("-1022", node.getProperty("-16002", ""));
			
			  historyDataPool.putProperty("SHORT_NODE_NAME", nodeShortname);  
			  historyDataPool.putProperty("LONG_NODE_NAME", currentlySelectedNode.getProperty("-1022", ""));  
			  historyDataPool.putProperty("NODE_DESCRIPTION", currentlySelectedNode.getProperty("-1023", ""));  
			  historyDataPool.putProperty("-1077", currentlySelectedNode.getProperty("-1077", ""));  
			
			  // The status field shows the id without its prefix: "UADVISOR_ABC" shows as "ABC",
			  // and an id without the prefix shows unchanged.
			  if (nodeShortname.startsWith( HIST_SIT_PREFIX ))
				  nodeShortname = nodeShortname.substring( HIST_SIT_PREFIX.length() );
			  
			  setCollectionIdInStatusArea(nodeShortname);

			  Enumeration attGroupNodes = null;
			  
			  HistoryConfigurationTree configTree = (HistoryConfigurationTree) getNavigatorAdapter();
			
			  // Collections are matched on TABLENAME. The first other collection found, one with a
			  // different "-1020", lends its "-16809" to this node, and
			  // COLLECTION_LOCATION_READ_ONLY_FORCE becomes true.
			  attGroupNodes = configTree.findAttributeGroupNodes( (String)currentlySelectedNode.getProperty("TABLENAME", "") );
				
			  PBasedModel attGroupNode = null;
		
			  int dataMatch = 0;
			 
			  if ( attGroupNodes != null )
			  {
				  while (  attGroupNodes.hasMoreElements() )
			      {
				  	attGroupNode = (PBasedModel) attGroupNodes.nextElement();
	
				  	if ( !(currentlySelectedNode.getProperty("-1020")).equals(attGroupNode.getProperty("-1020")) )
				  	{	  
				  		// another collection shares the same table:
				  		//  take over its location and make the location read only
				  		currentlySelectedNode.putProperty("-16809", attGroupNode.getProperty("-16809"));
				  		currentlySelectedNode.putProperty( "COLLECTION_LOCATION_READ_ONLY_FORCE", new Boolean (true) );
				  		 
				  		dataMatch++;
				  		break;
				  	}		  
			      }	
				  
				  // No other collection shares the table, so the location is editable again; with
				  // a null enumeration the flag keeps its previous value.
				  if (dataMatch == 0)
					  currentlySelectedNode.putProperty( "COLLECTION_LOCATION_READ_ONLY_FORCE", new Boolean (false) );  
			  }

			  histConfigEditAdapter.activatePanel(2);   
		  }
		  else
		  {
			  histConfigEditAdapter.activatePanel(0);
		  }
		  
		function.exit();			

		}	
	
	/**
	 * Saves the current collection. Changed settings go out in a "-16843" HISTORY request, then
	 * the distributions are stopped and started with "-16815" and "-16814" requests. Afterwards
	 * the new values go into the pool's initial values and onto the node, and the tree icon and
	 * order are updated. Invalid formulas, duplicate names and failed requests reselect the node
	 * and throw IllegalStateException, which callers rely on to cancel a selection change or to
	 * keep the dialog open.
	 */
	private void saveCollectionSettings()
	{	
		final Function function = unit.entry(entryOf.Public, "saveCollectionSettings()");

		String newCollectionInterval =(String)historyDataPool.getCurrentValue("INTVL");
		String newCollectionLocation = (String)historyDataPool.getCurrentValue("LOC");
		String newWareHouseInterval =(String)historyDataPool.getCurrentValue("WH_INTVL");
		String newCollectionName = (String)historyDataPool.getCurrentValue("NAME");
		String newCollectionDesc = (String)historyDataPool.getCurrentValue("DESC");
		Array newList = (Array)historyDataPool.getCurrentValue("ASSIGNED_LIST");
		String oldCollectionInterval =(String)historyDataPool.getInitialValue("INTVL");
		String oldCollectionLocation = (String)historyDataPool.getInitialValue("LOC");
		String oldWareHouseInterval =(String)historyDataPool.getInitialValue("WH_INTVL");
		String oldCollectionName = (String)historyDataPool.getInitialValue("NAME");
		String oldCollectionDesc = (String)historyDataPool.getInitialValue("DESC");
		Array oldList = (Array)historyDataPool.getInitialValue("ASSIGNED_LIST");
		String oldHistFilePrefix = (String)historyDataPool.getInitialValue("-16840");
		String historyCollectionNodeName = (String)historyDataPool.getProperty("SHORT_NODE_NAME");
		String newFormula = (String) currentlySelectedNode.getProperty("-17007a", "");	
		String oldFormula = (String) currentlySelectedNode.getProperty("-17007d", "");	
		// dirty covers the five text settings and the formula; ASSIGNED_LIST is left out because
		// the start and stop loops below compare the assignment lists themselves.
		boolean dirty = true;
		
		if ( newCollectionInterval.equals(oldCollectionInterval) &&
			 newCollectionLocation.equals(oldCollectionLocation) &&
			 newWareHouseInterval.equals(oldWareHouseInterval) &&
		     newCollectionName.equals(oldCollectionName) &&
		     newCollectionDesc.equals(oldCollectionDesc) && 
		     newFormula.equals(oldFormula) )
		{	
			dirty = false;
		}
		
		 // build PropertySet for HISTORY method request
		PropertySet options = new PropertySet();

		// add the application name
		options.putProperty( "-16805", (String) currentlySelectedNode.getProperty( "-1077" ) );
		
		// add the table
		Array dataList = new Array();
		// The node's "-16000" value, the table alias set in createCollectionProfileNode, goes to
		// the server as a one-element list under "-16803".
		dataList.add(currentlySelectedNode.getProperty( "-16000" ));
		options.putProperty( "-16803", dataList);	
		
		// add the collection id (historical sit name)
		options.putProperty( "-1020", historyCollectionNodeName );
		
		// add the collection name
		options.putProperty( "-1022", newCollectionName );
		
		// add the collection description
		options.putProperty( "-1023", newCollectionDesc );

		// modelSelected treats a missing FORMULA_IS_VALID as true, but here a missing flag counts
		// as invalid and stops the save.
		boolean formulaIsValidFlag = ( (Boolean)currentlySelectedNode.getProperty("FORMULA_IS_VALID", new Boolean(false) )).booleanValue();
		if (formulaIsValidFlag)
		{	
			;
		}
		else
		{
			setMessage(bundle.getString("HC2_F_FILTER_INVALID_MSG"));
		    
			TreeAdapter navigatorAdapter = (TreeAdapter) getNavigatorAdapter();
			navigatorAdapter.clearSelection();
			navigatorAdapter.selectObject( (PBased)currentlySelectedNode, true, false );
			throw new IllegalStateException( );
		}

		if (function.isTracing( classOf.Detail ) )
		{
			function.print(" *Old Data* Collection interval: " + oldCollectionInterval + ", Location: "+ oldCollectionLocation + 
								", Warehouse interval: " + oldWareHouseInterval + "ID: " + historyCollectionNodeName +
							    "Filter:" + newFormula);
			function.print(" *New Data* Collection interval: " + newCollectionInterval + ", Location: "+ newCollectionLocation + 
								", Warehouse interval: " + newWareHouseInterval + "ID: " + historyCollectionNodeName +
							    "Filter:" + oldFormula);
		}	
			
		// Maps the interval choice to minutes: 1, 5, 15, 30, 60 or 1440, with any other key
		// becoming 60. Because every branch sets at least 1, cInterval is never zero, which keeps
		// the division in the "-16811" update below defined.
		int cInterval = 0;
		
		if (newCollectionInterval.equals("HC2_C_1MIN")) 
		{
			cInterval = 1;
		}
		else if (newCollectionInterval.equals("HC2_C_5MIN")) 
		{
			cInterval = 5;
		}  
		else if (newCollectionInterval.equals("HC2_C_15MIN")) 
		{
			cInterval = 15;
		}  
		else if (newCollectionInterval.equals("HC2_C_30MIN")) 
		{
			cInterval = 30;
		}  
		else if (newCollectionInterval.equals("HC2_C_1HOUR")) 
		{
			cInterval = 60;
		}  
		else if (newCollectionInterval.equals("HC2_C_1DAY")) 
		{
			cInterval = 1440;
		}  
		else
		{
			cInterval = 60;
		}	
	
		// add the collection interval
		options.putProperty( "-16810", (short)cInterval );
		
		// add the collection location
		String lValue = new String( "IRA" );
		
		// Any location other than HC2_C_CMS is sent as "IRA".
		if (newCollectionLocation.equals("HC2_C_CMS"))
			lValue = "CMS";

		// add the collection location
		options.putProperty( "-16809", lValue );
		
		 // Validate warehouse interval against the sampling interval 
		 //     MAINTAIN THE WH = SAMPLE * N  OR  WH=0

		int wInterval = 0;
		int wMinTimeInterval = 0;
		
		// wInterval is the value sent and wMinTimeInterval the same period in minutes: 1 and 60
		// for an hour, 2 and 1440 for a day, 900 and 15, 1800 and 30, and 43200 and 720 for twelve
		// hours. Any other choice leaves both at 0.
		if (newWareHouseInterval.equals("HC2_C_1HOUR")) 
		{
			wInterval = 1;
			wMinTimeInterval = 60;
		}  
		else if (newWareHouseInterval.equals("HC2_C_1DAY")) 
		{
			wInterval = 2;
			wMinTimeInterval = 1440;

		}  
		else if (newWareHouseInterval.equals("HC2_C_15MIN")) 
		{
			wInterval = 900;
			wMinTimeInterval = 15;
		}  
		else if (newWareHouseInterval.equals("HC2_C_30MIN")) 
		{
			wInterval = 1800;
			wMinTimeInterval = 30;
		}  
		else if (newWareHouseInterval.equals("HC2_C_12HOURS")) 
		{
			wInterval = 12 * (60 * 60);
			wMinTimeInterval = 12 * (60);
		}  
		
		// A warehouse period shorter than the collection interval is raised to it. Collecting
		// daily with hourly warehousing gives wMinTimeInterval 1440 and wInterval 2; collecting
		// every 30 minutes with 15-minute warehousing gives 30 and 1800. A zero wInterval is never
		// raised.
		if ((wInterval > 0) && (wMinTimeInterval < cInterval))
		{
			wMinTimeInterval = cInterval;
			if (cInterval == 60)
				wInterval = 1;
			else if (cInterval == 1440)
				wInterval = 2;
			else
				wInterval = cInterval * 60;
		}
		
		// add the warehouse interval
		options.putProperty( "-16811", wInterval );

		
		if (dirty)
		{	
			boolean isNewCollection = ((Boolean)currentlySelectedNode.getProperty( "NEW_COLLECTION", new Boolean(false) )).booleanValue();

			// The long-name check runs only when the name changed or the collection is new; an
			// unchanged name of a stored collection cannot clash with itself.
			if ( !newCollectionName.equals(oldCollectionName) || isNewCollection )
			{	 
				if ( HistConfigHelper.isDuplicateLongName( historyCollectionNodeName, newCollectionName, true, getClientPane()) == true )
				{	
					TreeAdapter navigatorAdapter = (TreeAdapter) getNavigatorAdapter();
					navigatorAdapter.clearSelection();
					navigatorAdapter.selectObject( (PBased)currentlySelectedNode, true, false );
					throw new IllegalStateException( );
				}	
			}	
					
			// A new collection whose id is already taken gets a generated id in options;
			// doStartStop later reads the id from options too.
			if ( isNewCollection && HistConfigHelper.isDuplicateShortName( historyCollectionNodeName ) )
			{
				String product =  (String) currentlySelectedNode.getProperty("-1028", "");
				String alias = (String) currentlySelectedNode.getProperty("-16808", "");
				
				try
				{
					String key = HistConfigHelper.generateCollectionId(product, alias);
					
					options.putProperty( "-1020", key ); // collection id
				
				}	
				catch( Exception e )
				{
					// If generation fails it is only traced, and the request goes out with the
					// original id.
					if (function.isTracing( classOf.Error ) )
						function.print( e, true);
				}	
			}
			
			// add the formula		
			options.putProperty("-17007a", newFormula);	
			
			try
			{
				setWaitPointer( true );
				HistConfigHelper.makeRequest("HISTORY", 1, "-16843", options);
						
			}
			catch( Exception e )
			{
				String[] sArray = null;
				String msg = null;
					
				if (e instanceof RequestException)
				{
					RequestException re = (RequestException) e;
					Integer aCodeObj = (Integer) re.getProperty("-2101");
					Integer aCode2Obj = (Integer) re.getProperty("-2101a");
						
					// The location-specific text is used only when both codes match; any other
					// failure shows the generic text with the exception appended.
					if ( HistConfigHelper.EXCEPTION_ERROR_CODE.equals( aCodeObj ) && 
						 HistConfigHelper.HISTORY_INVALID_COLLECTION_LOCATION.equals( aCode2Obj ) )
					{	
						msg = msgBundle.getString("PANEL_HC2_SAVE_COL_LOCATION_ERR_TEXT");
						sArray = new String[1];
						sArray[0] =	newCollectionName;	// COLLECTION NAME
					}
					else
					{	
						msg = msgBundle.getString("HC_STATUS_CONFIG_FAILED");
						sArray = new String[2];
						sArray[0] =	newCollectionName;	// COLLECTION NAME
						sArray[1] = e.toString();
					}	

				}
				else
				{	
					msg = msgBundle.getString("HC_STATUS_CONFIG_FAILED");
					sArray = new String[2];
					sArray[0] =	newCollectionName;	// COLLECTION NAME
					sArray[1] = e.toString();
				}	
				
				String message = FixMessageFormat.format( msg, sArray); 
				JOptionPane.showMessageDialog(getClientPane(), message, ResString.getString("PANEL_HC2_SAVECOL_ERR_TITLE"), JOptionPane.ERROR_MESSAGE);  		
				
				// The throw below skips everything that follows, so no start or stop request runs
				// after a failed save.
				setWaitPointer( false );

				TreeAdapter navigatorAdapter = (TreeAdapter) getNavigatorAdapter();
				navigatorAdapter.clearSelection();
				navigatorAdapter.selectObject( (PBased)currentlySelectedNode, true, false );
				throw new IllegalStateException( );
				
			}
			finally
			{
				setWaitPointer( false );
			}
			
		}
		
		if (function.isTracing( classOf.Detail ))
		{
			function.print(" *Old Dist* ...");
			for( Enumeration e = (Enumeration) oldList.elements(); e.hasMoreElements(); )
			{
			 	ListObject lObj = (ListObject)e.nextElement();
			 	function.print(" ..." + lObj.name() + " (" + ( lObj.isNode() ? "MS" : "MSL" ) + ")" );
			}	
			
			function.print(" *New Dist* ...");
			for( Enumeration e = (Enumeration) newList.elements(); e.hasMoreElements(); )
			{
			 	ListObject lObj = (ListObject)e.nextElement();
			 	function.print(" ..." + lObj.name() + " (" + ( lObj.isNode() ? "MS" : "MSL" ) + ")" );
			}	
			
		}	
		  
		// stop objects
		boolean doStartStop = false;

		// An old assignment is stopped when the new list lacks it, or holds it only indirectly
		// where it was direct. When dirty, every old assignment is stopped and then restarted by
		// the second loop. Example: old [A], new [A, B], not dirty: nothing is stopped and only B
		// is started.
		Array stopCollectionList = null;
		Array startCollectionList = null;
		ListObject obj = null;
		
		Enumeration e2 = (Enumeration) oldList.elements();
		stopCollectionList = new Array();
	
		while ( e2.hasMoreElements() )
		{
		 	obj = (ListObject)e2.nextElement();
		 	doStartStop = nodesNeedsToBeStoppedOrStarted( newList, obj );
            
            if ( doStartStop || dirty )
            {	
                String name = obj.name();
                stopCollectionList.add( name );
                // Keeps the node's DISTRIBUTIONS in step with what is being stopped.
                removeFromObjectGroupArray( name );
            }   
		}
		
		// All stops go out in one request; the start request later reuses the same options object.
		if (stopCollectionList.size() > 0)
	   		doStartStop( "-16815", stopCollectionList, oldHistFilePrefix, options );
		
		// start objects
		e2 = (Enumeration) newList.elements();
		startCollectionList = new Array();
		
		while ( e2.hasMoreElements() )
		{
		 	obj = (ListObject)e2.nextElement();
		 	doStartStop = nodesNeedsToBeStoppedOrStarted( oldList, obj );

            if ( doStartStop || dirty )
            {  	
                startCollectionList.add( obj.name() );
                
                addToObjectGroupArray( obj );
            }
		}

		if (startCollectionList.size() > 0)
	   		doStartStop( "-16814", startCollectionList, oldHistFilePrefix, options );  	
		
		// Copying the saved values into the initial values makes later comparisons with the
		// current values start from what was saved.
		historyDataPool.setInitialValue( "NAME", newCollectionName ); 
		historyDataPool.setInitialValue( "DESC", newCollectionDesc );
		historyDataPool.setInitialValue( "INTVL", newCollectionInterval );
		historyDataPool.setInitialValue( "LOC", newCollectionLocation );
		historyDataPool.setInitialValue( "WH_INTVL", newWareHouseInterval );
		historyDataPool.setInitialValue( "ASSIGNED_LIST", newList );

		currentlySelectedNode.putProperty( "-1022", newCollectionName ); 
		currentlySelectedNode.putProperty( "-1023", newCollectionDesc );
		currentlySelectedNode.putProperty( "-16809", newCollectionLocation );
		currentlySelectedNode.putProperty( "-16810", String.valueOf(cInterval) );
		// Stored as a multiple of the collection interval: 1440 / 1440 gives 1, 60 / 15 gives 4,
		// and no warehousing gives 0.
		currentlySelectedNode.putProperty( "-16811", String.valueOf(wMinTimeInterval / cInterval) );
		
		currentlySelectedNode.putProperty( "NEW_COLLECTION", new Boolean (false) );
		currentlySelectedNode.putProperty( "ASSIGNED_LIST", newList );
		currentlySelectedNode.putProperty( "-17007d", newFormula );
		currentlySelectedNode.putProperty( "-17007a", newFormula );

		// The icon and IS_RUNNING are set from the new list only when the assignment lists differ,
		// using Array.equals.
		if (!newList.equals(oldList))
		{	
			HistoryConfigurationTree navAdapter =
			      (HistoryConfigurationTree) getNavigatorAdapter();

			PBasedTree configTree = null;
			
			configTree = (PBasedTree) navAdapter.getModel();
			  
			if ( newList.size() > 0 )
			{
				currentlySelectedNode.putProperty( "-3007", collectionDistIcon );
				currentlySelectedNode.putProperty( "IS_RUNNING",  new Boolean(true) );
			}
			else
			{
				currentlySelectedNode.putProperty( "-3007", collectionIcon );
				currentlySelectedNode.putProperty( "IS_RUNNING",  new Boolean(false) );
			}	
				
			navAdapter.setModel( configTree, true );
 
			navAdapter.clearSelection();
			navAdapter.selectObject( (PBased)currentlySelectedNode, true, false );
		}	
		
		HistoryConfigurationTree ntree =  (HistoryConfigurationTree) getNavigatorAdapter(); 
		
		// A renamed collection may now belong elsewhere among its siblings, so the application's
		// children are sorted again by "-1022" ignoring case.
		if (!newCollectionName.equals(oldCollectionName))
		{	
			// resort the collection nodes of the application by name
			PBasedTree pbTree = (PBasedTree) ntree.getModel();	
			
			String product = (String) currentlySelectedNode.getProperty( "-1077" ); 
			
			PBased app = ntree.findAppNode( product );
			
			pbTree.sort( app, ignoreCase, PBasedGraph.TO_NODE, "-1022", true );
			
			ntree.setModel( pbTree, true );
 
			ntree.clearSelection();
			ntree.selectObject( (PBased)currentlySelectedNode, true, false );  
		}	
		
		ntree.repaintComponent();			
	
		function.exit();		
	}
	
	/**
	 * Tells whether node must be started or stopped against list: true when list is empty, when no
	 * entry has the same "-1020", or when a matching entry is not direct while node is. Examples:
	 * an empty list gives true; a direct A against an indirect A gives true; a direct A against a
	 * direct A gives false.
	 */
	public boolean nodesNeedsToBeStoppedOrStarted( Array list, PBased node )
	{
		boolean startOrStop = false;
		boolean doAdd = true;
		Enumeration e = list.elements();
		PBased tempObj = null;
		
		if (list.size() > 0)
		{		
			while ( e.hasMoreElements() )
			{
				tempObj = (PBased)e.nextElement();
	
				if (!tempObj.getProperty( "-1020" ).equals( node.getProperty( "-1020" ) ))
					continue;
	
				// A missing IS_DIRECT counts as false on both sides.
				boolean isNodeDirect = ((Boolean)node.getProperty( "IS_DIRECT", new Boolean (false) )).booleanValue();
				boolean isTempNodeDirect = ((Boolean)tempObj.getProperty( "IS_DIRECT", new Boolean (false) )).booleanValue();
		
				doAdd = false;
				if ( isNodeDirect && !isTempNodeDirect )
				{
					startOrStop = true;
					break;	
				}  
			}	
			
			if (doAdd)
			{	
				startOrStop = true;
			}
		}
		else 
			startOrStop = true;
		
		return startOrStop;
	}
	
	/**
	 * Rebuilds the node's DISTRIBUTIONS without the direct-only entry named nodeName. An entry
	 * with that name that is also indirect stays, with IS_DIRECT cleared; entries with other names
	 * stay as they are. A node without DISTRIBUTIONS is left unchanged.
	 */
	private void removeFromObjectGroupArray(String nodeName)
	{
		final Function function = unit.entry(entryOf.Public, "removeFromObjectGroupArray(String)");

		Array objGroupDist = (Array)currentlySelectedNode.getProperty("DISTRIBUTIONS");
		Array removeDist = new Array();
		PBasedModel model = null;
		String nodeType = null;
		boolean isIndirect = false;
		
		if ( objGroupDist != null )
		{	
			for (Enumeration e = objGroupDist.elements(); e.hasMoreElements();) 
	    	{
				model = (PBasedModel)e.nextElement();
				nodeType = (String) model.getProperty("-1020", "");
				isIndirect = ((Boolean)model.getProperty( "IS_INDIRECT", new Boolean (false) )).booleanValue();
				
				// Keeps an entry when its name differs or it is indirect, so a direct-only entry
				// with the name is dropped.
				if ( !nodeType.equals( nodeName ) || isIndirect )
				{	
					if (nodeType.equals( nodeName ))
						model.putProperty( "IS_DIRECT",  new Boolean(false) );
					
					removeDist.add( model );		
				}	
	    	}
	    	

			currentlySelectedNode.putProperty("DISTRIBUTIONS", removeDist );
		}
		
		function.exit();				
	}
	
	/**
	 * Marks the named entry of the node's DISTRIBUTIONS as direct, or appends a new entry built
	 * from listObj with its direct and indirect flags. A node without DISTRIBUTIONS gets nothing
	 * added.
	 */
	private void addToObjectGroupArray( ListObject listObj )
	{
		final Function function = unit.entry(entryOf.Public, "addToObjectGroupArray(ListObject)");

		PBasedModel model = new PBasedModel( listObj.name(), listObj.getType(), listObj.name() );
		
		boolean isDirect = listObj.isDirect();
		boolean isIndirect = listObj.isIndirect();
		
		model.putProperty( "IS_DIRECT", isDirect ? Boolean.TRUE : Boolean.FALSE );
		model.putProperty( "IS_INDIRECT", isIndirect ? Boolean.TRUE : Boolean.FALSE );
		
		Array objGroupDist = (Array)currentlySelectedNode.getProperty("DISTRIBUTIONS");
		PBasedModel distModel = null;
		String nodeName = null;
		boolean objFound = false;

		// An entry already present keeps its IS_INDIRECT value and only gains IS_DIRECT.
		if ( objGroupDist != null )
		{	
			for (Enumeration e = objGroupDist.elements(); e.hasMoreElements();) 
	    	{
				distModel = (PBasedModel)e.nextElement();
				nodeName = (String) distModel.getProperty("-1020", "");
				
				if ( nodeName.equals( listObj.name()  ) )
				{
					distModel.putProperty( "IS_DIRECT",  new Boolean(true) );
					objFound = true;
					break;
				}
	    	}	
	    	
			if (!objFound)
				objGroupDist.add( model );	// add current object to Distribution list		
			
		}
		
		function.exit();					
	}

	/**
	 * Sends one start or stop request, chosen by iKnow, for all names in listObjs. It writes the
	 * collection id from options under "-1053", the names under "-16851" and fileName under
	 * "-16840" into the shared options. On failure it shows an error, reloads the node's
	 * distributions, reselects the node, shows panel 2 and throws IllegalStateException, so it
	 * only ever returns true.
	 */
	private boolean doStartStop( String iKnow, 
								 Array listObjs, 
								 String fileName,
								 PropertySet options)
	{
		final Function function = unit.entry(entryOf.Public, "doStartStop(String,String,String,PropertySet)");

		boolean isOkay = false;
		Array sitName = new Array();
		sitName.add( options.getProperty( "-1020" ) );
		options.putProperty( "-1053", sitName ); // sit name(s)
		options.putProperty( "-16851", listObjs ); // system name(s) to start or stop
		options.putProperty( "-16840", fileName );  // history file prefix
		
		if (function.isTracing( classOf.Detail ))
		{
			// "-16814" is the start request here; any other value is logged as a stop.
			String what = iKnow.equals( "-16814" ) ? "Starting" : "Stopping";
			String groupType = (fileName.equals( "TEMS" ) ? "Managed System" : "Managed System List");
			
			function.print( what + " collection on: " + listObjs.elements().toString() +
	                      " (" + groupType + ")" );
			
		}
		
		try
       	{
       		setWaitPointer( true );
       		HistConfigHelper.makeRequest("HISTORY", 1, iKnow, options); 
    		isOkay = true;
	    	
	    	if (function.isTracing( classOf.Detail ))
	    		function.print( "---Successful" );
       	}
       	catch( Exception e )
       	{
       		String msg = null;
			String[] sArray = null;
       		
       		if (e instanceof RequestException)
			{
				RequestException re = (RequestException) e;
				Integer aCodeObj = (Integer) re.getProperty("-2101");
				Integer aCode2Obj = (Integer) re.getProperty("-2101a");

				// Group-related errors name the collection by the pool's current NAME; the generic
				// error names the application instead.
				String SIT_NAME = (String) historyDataPool.getCurrentValue( "NAME" );

				if ( HistConfigHelper.EXCEPTION_ERROR_CODE.equals( aCodeObj ) && 
					 HistConfigHelper.HISTORY_INVALID_GROUP_MEMBERSHIP.equals( aCode2Obj ) )
				{	
					
					msg = msgBundle.getString("PANEL_HC2_SAVE_COL_INVALID_FOR_GROUP_ERR_TEXT");
					sArray = new String[1];
					sArray[0] =	SIT_NAME;	// COLLECTION NAME
				}
				else if ( HistConfigHelper.EXCEPTION_ERROR_CODE.equals( aCodeObj ) && 
						  HistConfigHelper.HISTORY_COLLECTION_START_CONFLICT.equals( aCode2Obj ) )
				{	
						msg = msgBundle.getString("PANEL_HC2_SAVE_COL_START_CONFLICT_ERR_TEXT");
						sArray = new String[1];
						sArray[0] =	SIT_NAME;	// COLLECTION NAME
				}
				else
				{
					msg = msgBundle.getString("HC_STATUS_START_STOP_FAILED_TEXT");
					sArray = new String[2];
					sArray[0] = (String) currentlySelectedNode.getProperty( "-1077" );	// APP NAME
					sArray[1] = e.toString(); 
				}
			}
			else
			{	
				msg = msgBundle.getString("HC_STATUS_START_STOP_FAILED_TEXT");
				sArray = new String[2];
				sArray[0] = (String) currentlySelectedNode.getProperty( "-1077" );	// APP NAME
				sArray[1] = e.toString(); 
			}	
			   		
			String erMsg = FixMessageFormat.format( msg, sArray);
			JOptionPane.showMessageDialog(getClientPane(), 
									  erMsg, 
									  ResString.getString("PANEL_HC2_SAVECOL_ERR_TITLE"),
									  JOptionPane.ERROR_MESSAGE);
			
			setWaitPointer( false );
    		if (function.isTracing( classOf.Error ))
    			function.print( "---Unsuccessful, exception: " + e );         
    		
    		TreeAdapter navigatorAdapter = (TreeAdapter) getNavigatorAdapter();
			navigatorAdapter.clearSelection();
			// The distributions are read again before the throw, so the tree and panel 2 show what
			// actually took effect on the server.
			updateCollectionDistribution( currentlySelectedNode );
			navigatorAdapter.selectObject( (PBased)currentlySelectedNode, true, false );				
			histConfigEditAdapter.activatePanel(2);	
			throw new IllegalStateException( );
       	}
       	finally
       	{
       		setWaitPointer( false );
       	}
		
		return( (boolean) function.exitFunction( isOkay ) );
	}
	
	/**
	 * Saves application settings from the pool's current "Config" PropertySet; an empty set sends
	 * nothing. validateAppSettings may throw IllegalStateException before any request. A failed
	 * request only shows a message and does not throw, so callers continue as if the save had
	 * finished.
	 */
	private void saveAppSettings()
	{
		final Function function = unit.entry(entryOf.Public, "saveAppSettings()");

		PropertySet options = (PropertySet)historyDataPool.getCurrentValue("Config");

		if (!options.isEmpty())
		{
			// validate the basic panel values
			validateAppSettings(options);
			
			try
			{
				setWaitPointer( true );
				HistConfigHelper.makeRequest("HISTORY", 1, "-16844", options); 
				// The sent options become the initial value only after the request succeeds, so a
				// failure leaves the pool dirty.
				historyDataPool.setInitialValue("Config", options );
			}
			catch( Exception e )
			{
			  String msg = FixMessageFormat.format( msgBundle.getString("HC_STATUS_CONFIG_FAILED"),
		          new String[] {(String) currentlySelectedNode.getProperty( "-1077" ), "\n" + e.toString() });   
			  
			  setWaitPointer( false );
			  setMessage(msg);
			}
			finally
			{
				setWaitPointer( false );
			}	
			
		}

		function.exit();			
	}

	/**
	 * Checks the "-16824" array, which holds three entries per interval: an entry whose first
	 * value is "-16837" must have a non-empty second value. For [t0, v0, x0, t1, v1, x1] it tests
	 * t0/v0 and t1/v1. A blank value shows an error, reselects the node and throws
	 * IllegalStateException; a missing array passes.
	 */
	private void validateAppSettings(PropertySet data)
	{
		final Function function = unit.entry(entryOf.Public, "validateAppSettings(PropertySet)");
		
		boolean okay = true;
		Array options = (Array) data.getProperty("-16824", new Array());
		String intervalType = null;
		String intervalValue = null;
		
		for (int i=0; i < options.size(); i=i+3) 
		{
			intervalType = (String) options.at(i);
			intervalValue = (String) options.at(i+1);
			
			if ( intervalType.equals( "-16837" ) && intervalValue.equals("") )
			{
				okay = false;
			}
		}	
		  
		if (!okay) 
		{
	            String msg = msgBundle.getString("PANEL_HC_BLANK_INTERVAL_MSG");
	            String msgTitle = bundle.getString("PANEL_HC2_SAVECOL_ERR_TITLE");
	            
	            
				JOptionPane.showMessageDialog(getClientPane(), 
								  msg, 
								  msgTitle,
								  JOptionPane.ERROR_MESSAGE);

				setWaitPointer( false ); // housekeeping done
			    // Select tree node
		        TreeAdapter navigatorAdapter = (TreeAdapter) getNavigatorAdapter();
		        
		        navigatorAdapter.clearSelection();
		        
		        navigatorAdapter.selectObject((PBased)currentlySelectedNode,true,false);
	            
				function.print( msg );
				
				throw new IllegalStateException( );
				
		}
	
		function.exit();			
	}

	  /**
	   * Sets the toolbar and button states from the current selection. New is always enabled. Copy
	   * is enabled only for exactly one collection node. Delete is enabled only when at least one
	   * node is selected and all selected nodes are collections. Button 256 follows
	   * isGroupEligible.
	   */
	  private void enableTools()
	  {
	    final Function function = unit.entry(entryOf.Public, "enableTools()");

	    HistoryConfigurationTree nav_adapter = (HistoryConfigurationTree) getNavigatorAdapter();
	    SelectedTreeNode stns[] = nav_adapter.getSelections((PBasedModel) null);
	    int numSelections = 0;

	    if (stns != null)
	      numSelections = stns.length;

	      newProfile.setEnabled( true );
	      
	      if (numSelections == 1)
	      {
	        anotherProfile.setEnabled(stns[0].getProperty("-1021").equals("HISTORICAL_CONFIG"));
	      }
	      else
	    	  anotherProfile.setEnabled( false );

	      boolean enabled = false;
	      
	      if (numSelections > 0)
	      {
	        enabled = true;
	        
	    	for (int i = 0 ; i < numSelections ; ++i)
	    	{
	          	if (!stns[i].getProperty("-1021").equals("HISTORICAL_CONFIG"))
	          	{
	          		enabled = false;
	    			break;
	          	}
	    	}	
	      }
	      
	      deleteProfile.setEnabled( enabled );

	      getButtonPanel().setEnabled( 256, isGroupEligible() );
	      
	    	function.exit();
	  }
	/**
	 * The other CollapseExpandEventListener callbacks need no work; only willExpand loads
	 * children.
	 */
	public void willCollapse( CollapseExpandEvent evt ) 
	{} 
	  
	public void hasExpanded( CollapseExpandEvent evt ) 
	{} 
	  
	public void hasCollapsed( CollapseExpandEvent evt ) 
	{} 

	public void moreSelected( CollapseExpandEvent evt ) 
	{} 

	public void pageSelected( CollapseExpandEvent evt ) 
	{} 
	
	public void setPagingControls(String modSize, int endRow) 
	{ } 
	  
	  /**
	   * The name, the type "-1028" and the label all take appName. "-1077" also holds the name,
	   * and findApplicationChildNodes matches collection nodes against that value.
	   */
	  private PBasedModel createAppNode(String appName)
	  {
	    final Function function = unit.entry(entryOf.Public, "createAppNode(String)");

	    PBasedModel node = null;

	    node = new PBasedModel( appName , "-1028", appName );
	    node.putProperty("-3007", appIcon );
	    node.putProperty( "-1077", appName );
	    node.putProperty("TOOLTIP", appName);
	    
	    return( (PBasedModel) function.exitFunction( node ) );
	  }
	  
	  /**
	   * Reads one collection entry from the server data. An empty or missing name falls back to
	   * the id with the prefix length cut off, so "UADVISOR_ABC" gives "ABC".
	   */
	  private PBasedModel createCollectionProfileNode(PBased pb, String appCMSName)
	  {
	    final Function function = unit.entry(entryOf.Public, "createCollectionProfileNode(PBased,String)");

	    PBasedModel node = null;

	    String tableAlias = (String) pb.getProperty( "-16816" );
	    String tableName = (String) pb.getProperty( "-16808" );
	    String collectionName = (String) pb.getProperty( "-1022" );
		String collectionId = (String) pb.getProperty( "-1020" );
		String collectionDesc = (String) pb.getProperty( "-1023" );	
		
		if (collectionName == null || collectionName.equals( "" ))
		{
			collectionName = collectionId.substring( HIST_SIT_PREFIX.length() );
		}	

		node = createCollectionProfileNode(tableName, tableAlias, collectionName, collectionId, collectionDesc, new Boolean (false) );
	    
	    return( (PBasedModel) function.exitFunction( node ) );
	  }
	  
	  /**
	   * Builds a HISTORICAL_CONFIG node, copies the table defaults from the pool and fetches its
	   * distributions. A null name comes from the id: "UADVISOR_ABC" gives "ABC", and an id
	   * without the prefix is used whole. replaceFirst reads the prefix as a regular expression,
	   * which matches literally since it contains no special characters.
	   */
	  private PBasedModel createCollectionProfileNode(String tableName, String tableAlias,
	  		String collectionName, String collectionId, String collectionDesc, Boolean isNewCollection)
	  {
	    final Function function = unit.entry(entryOf.Public, "createCollectionProfileNode(String,String)");

	    PBasedModel node = null;

		if (collectionName == null)
		{
			if (collectionId.startsWith( HIST_SIT_PREFIX ))
				collectionName = collectionId.replaceFirst( HIST_SIT_PREFIX, "" );
			else
				collectionName = collectionId;
		}
	    
	    node = new PBasedModel( collectionId , "HISTORICAL_CONFIG", collectionName );
	    
	    node.putProperty( "TABLENAME" , tableName );
	    node.putProperty( "-16000" , tableAlias );
	    node.putProperty( "OBJECT_GROUP_TYPE" , "HISTORICAL_CONFIG" );
		node.putProperty( "-1023", collectionDesc );
		node.putProperty( "NEW_COLLECTION", isNewCollection );
	    
		// Table defaults must be set before the distribution lookup, and isNewCollection true
		// makes that lookup return an empty list without asking the server.
		setDefaultNodeValues( node, tableName );
		updateCollectionDistribution( node );  
		
	    return( (PBasedModel) function.exitFunction( node ) );
	  }
	  
	  /**
	   * Finds the "ConfigTables_Table" entry whose "-16808" equals tableName and copies its
	   * settings onto the node. If the pool's "-16848" list also holds an entry with the node's
	   * "-1020", that entry's "-16809", "-16810" and "-16811" replace the table defaults, and it
	   * adds the "-16855", "-16854" and "-17007a" values. Nothing changes when either list is
	   * missing or no table matches.
	   */
	  private void setDefaultNodeValues(PBasedModel node, String tableName )
	  {
		  Array moreValues = (Array) historyDataPool.getInitialValue("ConfigTables_Table");
	
		  Array maintainedAgents = (Array)historyDataPool.getInitialValue( "-16848" );

		  PropertySet configTableValues = null;
		  String configTableName = null;
		  PropertySet collectionValues = null;
		  String nodeName = null;
		        
		  if ( (maintainedAgents == null) || (moreValues == null) )
			  return;
		  else
		  {		  
			  for ( int i=0; i < moreValues.size(); i++ )
		      {
		        	configTableValues = (PropertySet)moreValues.at(i);
		        	configTableName = (String) configTableValues.getProperty( "-16808" );
		        	if ( tableName.equals( configTableName ) )
		        	{
		        		node.putProperty( "-16808", configTableName );
		        		node.putProperty( "-16816", configTableValues.getProperty( "-16816", "") );		        		
		        		node.putProperty( "-16809a", configTableValues.getProperty( "-16809a", new Boolean(false) ) );
					    node.putProperty( "-16810a", configTableValues.getProperty( "-16810a", new Boolean(false) ) );
					    node.putProperty( "-16811a", configTableValues.getProperty( "-16811a", new Boolean(false) ) );    
		    		    node.putProperty( "-16809", configTableValues.getProperty( "-16809" ) );
					    node.putProperty( "-16810", configTableValues.getProperty( "-16810" ) );
					    node.putProperty( "-16811", configTableValues.getProperty( "-16811" ) );
					    
						nodeName = (String) node.getProperty( "-1020", "" );
						
						for ( int j=0; j < maintainedAgents.size(); j++ )
						{
							collectionValues = (PropertySet) maintainedAgents.at( j );
							
							if ( nodeName.equals( collectionValues.getProperty( "-1020", "" ) ) )
							{
								node.putProperty( "-16809", collectionValues.getProperty( "-16809" ) );
							    node.putProperty( "-16810", collectionValues.getProperty( "-16810" ) );
							    node.putProperty( "-16811", collectionValues.getProperty( "-16811" ) );
							    node.putProperty( "-16855", collectionValues.getProperty( "-16855", new Integer (0) ) );
							    node.putProperty( "-16854", collectionValues.getProperty( "-16854", new Integer (0) ) );
							    node.putProperty( "-17007a", collectionValues.getProperty( "-17007a", "" ) );
							    break;
							}	
							else
							{
								continue;
							}	
			      		}	
				
						// Only the first table with the name is used.
						break;
		        	}
		        	else
		        	{	
		        		continue;
		        	}
		        }
		  }
		 
	  }
	
	  /**
	   * Runs a profile action on the given selections, using the same dispatch as the toolbar;
	   * null selections do nothing.
	   */
	  public void PerformActionOnSelections(int action, Object[] selections)
	  {
		final Function function = unit.entry(entryOf.Public, "PerformActionOnSelected(int,Object[])");
	
		if (selections != null)
	    {
	            switch (action)
	            {
	            case Action.CREATE_PROFILE:
	            {
	                createNewProfile(selections);
	                break;
	            }
	            case Action.ANOTHER_PROFILE:
	            {
	                createAnotherProfile(selections[0]);
	                break;
	            }
	            case Action.DELETE_PROFILE:
	            {
	                deleteProfiles(selections);
	                break;
	            }
	            default:
	                break;
	            } // end switch
	    }
	
		function.exit();
	  }
	  
	/**
	 * Opens the create dialog in create mode, because the first argument is null, with the first
	 * selection, if any, filling in its initial values.
	 */
	private void createNewProfile( Object[] selections ) 
	{
		final Function function = unit.entry(entryOf.Public, "createNewProfile(Object[])");
		
		if (selections != null && (selections.length >= 1))
		{
			createCommon( null, selections[0] );
		}
		else
		{
			createCommon( null, null );
		}
		
		function.exit();
	}
	
	/**
	 * Passing the same object twice puts createCommon into copy mode, with the copied collection's
	 * formula taken over.
	 */
	private void createAnotherProfile( Object object ) 
	{
		final Function function = unit.entry(entryOf.Public, "createAnotherProfile(Object)");

		createCommon( object, object );
		
		function.exit();
	}
	  
	/**
	 * Deletes the selected collections one at a time after asking about each, unless a to-all
	 * answer was given. Product data goes into a temporary pool, and each removed node leaves the
	 * tree with its expansion state kept. Afterwards the parent of the last removed node is
	 * selected with deleteInProgress set, so modelSelected neither checks nor offers to save the
	 * removed node.
	 */
	private void deleteProfiles( Object selectedItems[] )
	{
		final Function function = unit.entry(entryOf.Public, "deleteProfiles(Object[])");
	
		int numSelectedItems = selectedItems.length;
		
		boolean manySelectedItems = (numSelectedItems > 1);
		
		boolean selectionOK = false;
		boolean doToAll = false;
		
		String title = msgBundle.getString("HC2_CONFIRM_DELETE");
		String head = bundle.getString("HISTCONFIG_DELETEPROF");
		String[] sArray = new String[1];
		PBased groupData;

		PBasedPanelDataPool hcDataPool = new PBasedPanelDataPool();
		String lastProductname = null;
			
		PBasedTree configTree = null;	
		HistoryConfigurationTree navAdapter =  (HistoryConfigurationTree) getNavigatorAdapter();
		Object parentNode = null;

		configTree = (PBasedTree) navAdapter.getModel();
		
		for (int i = 0; i < numSelectedItems; ++i)
		{
	    	groupData = (PBased) selectedItems[i];
			String productKey = ((String)groupData.getProperty( "-1020" ));
			String productName = ((String)groupData.getProperty( "-1022" ));

			if (!doToAll)
        	{        		
				sArray[0] = productName;	
				String msg = FixMessageFormat.format(title, sArray);

				// Four buttons are offered when more than one item is selected, two otherwise; the
				// YES label is the default in both cases.
				int option = JOptionPane.showOptionDialog(dialog, msg, head, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
						manySelectedItems	
						? MULT_OPTION_BTNS : OPTION_BTNS, OPTION_BTNS[YES_OPTION]);
				
				switch (option)
				{
				case YES_OPTION: selectionOK = true; doToAll = false; break;
				case NO_OPTION:  selectionOK = false; doToAll = false; break;
				case YES_TO_ALL_OPTION:
				 selectionOK = true;
				 doToAll = true;
				 break;
				case NO_TO_ALL_OPTION:
				 selectionOK = false;
				 doToAll = true;
				 break;
	            }
        	}
			
			// NO TO ALL ends the loop at once; YES TO ALL keeps selectionOK true and skips the
			// prompts for the remaining items.
			if (!selectionOK && doToAll)
				break;
			
			if (selectionOK)
			{
				String product =  ((String)groupData.getProperty( "-1077" ));
				
				// Product data is loaded only when the product differs from the previous item's:
				// items of products P, P and Q load P once and then Q.
				if (lastProductname==null ||
	            	!lastProductname.equals(product))
	            {
					lastProductname = product;
					getProductData(lastProductname, hcDataPool);
					
	            }	
				
				deleteCollection( groupData, hcDataPool);
				
				// The node is found by its "-1020", the same id the delete request used.
				PBasedModel node = navAdapter.findCollectionNode( productKey );
				
				if (node != null)
				{
					parentNode = configTree.getParentNode( node ); 
				
					configTree.removeNode( node );
				
					Array expandedTreeState = navAdapter.getExpandedObjects();
					navAdapter.setModel(configTree);
					navAdapter.expandObjects( expandedTreeState );
				}
				
			}
				
	  }
		
		if ( parentNode != null )
		{
				deleteInProgress = true;
				navAdapter.selectObject( parentNode, true, true );
		}			
				
		function.exit();
    }
	
	/**
	 * Sends a "-16841" delete request for one collection id, except for NEW_COLLECTION nodes,
	 * which the server never stored. It then records an empty, not-running HistDistributionChange
	 * in historyDataPool under "-16813". A failure shows a message and is traced, without
	 * throwing.
	 */
	private void deleteCollection( PBased groupData, PBasedPanelDataPool hcDataPool)
	{
		final Function function = unit.entry(entryOf.Public, "deleteCollection(PBased,PBasedPanelDataPool)");		                          


		PropertySet deletePropertySet;
		
		deletePropertySet = new PropertySet();
		
		String productKey = ((String)groupData.getProperty( "-1020" ));
		String productName = ((String)groupData.getProperty( "-1022" ));
		String appName = ((String)groupData.getProperty( "-1077" ));
		String appCMSName = ((String)groupData.getProperty( "-16002" ));
		
		Array collectionIds = new Array();
		collectionIds.add(productKey);
		deletePropertySet.putProperty("-1053", collectionIds);
		
		try
        {
			setWaitPointer( true );
			
			// a new collection has not been stored on the server yet
			boolean isNewCollection = ((Boolean)groupData.getProperty( "NEW_COLLECTION", new Boolean (false) )).booleanValue();
		
			if ( !isNewCollection )
			{
				HistConfigHelper.makeRequest("HISTORY", 1, "-16841", deletePropertySet);
			}
			
			historyDataPool.putProperty( "-16813", new HistDistributionChange( appName, appCMSName, new Array(), false ));
			
			if (function.isTracing( classOf.Detail  ))
			{
				function.print( "Collection Setting: " + productKey + ", product: " + appName + ", Group: " + appCMSName + ", obj: " + productName + ", DELETED" );
			}
			
        }
		catch( Exception e )
		{
			String msg = msgBundle.getString("HC2_DELETE_FAILED_TEXT");
			String[] sArray = new String[2];
			sArray[0] =	productKey;	// collection id
			sArray[1] = e.toString();
			
			setWaitPointer( false ); // housekeeping done
			String message = FixMessageFormat.format( msg, sArray);
			setMessage(message);
			
			if (function.isTracing( classOf.Detail  ))
			{
				function.print( "Collection Setting: " + productKey + ", product: " + appName + ", Group: " + appCMSName + ", obj: " + productName + ", *DELETE FAIL*" );
				function.print( "Exception caught: " + e );
			}
			
		}
		finally
		{
			setWaitPointer( false );
		}
		
		function.exit();
    }
	
	/**
	 * Asks about pending edits on the current non-root node, then opens the create dialog on a
	 * temporary pool seeded from groupData. A null inputGroupData means create, anything else
	 * means copy. If OK is pressed, processCreate adds the new node; the create dialog is cleaned
	 * up in both cases.
	 */
	private void createCommon( Object inputGroupData, Object groupData )
	{
		final Function function = unit.entry(entryOf.Public, "createCommon(Object,Object)");

	    PBasedPanelDataPool hcDataPool = new PBasedPanelDataPool();
		
		boolean create = ( inputGroupData == null ) ? true : false;
		int choice = JOptionPane.NO_OPTION;
		
		String objectType = (String) currentlySelectedNode.getProperty("-1021");
		
		HistoryConfigurationTree navigatorAdapter = (HistoryConfigurationTree) getNavigatorAdapter();
		
		// a non-root node is selected: offer to save its pending changes first
		if ( !objectType.equals( "ROOT" ) )
		{	
			String msg, title;
			
			if (objectType.equals( "-1028" )) // application
			{	
			    msg = bundle.getString("HCONFIG_SDLGTXT");		
			    title = bundle.getString("HCONFIG_SDLGTTL");
			}
			else
			{	
			    msg = bundle.getString("HCONFIG_SCOLTXT");			
			    title = bundle.getString("HCONFIG_SCOLTTL");
			}
			
		    histConfigEditAdapter.updateModelFromComponent();
		   
		    // Ensure that no edit actions are outstanding on the pre-existing edit adapter.
	
		    Boolean is_valid = (Boolean) currentlySelectedNode.getProperty("FORMULA_IS_VALID", new Boolean (true) );	
		    Boolean is_too_long = (Boolean) currentlySelectedNode.getProperty("FORMULA_IS_TOO_LONG", new Boolean (false) );	
		    
		    // With an invalid formula, the message is shown and nothing is created; unlike
		    // modelSelected, no exception is thrown.
		    if (!is_valid || is_too_long)
		    {
            	setMessage(bundle.getString("HC2_F_FILTER_INVALID_MSG"));
		        return;
		    }
  		    		    
		    String oldFormula = (String) currentlySelectedNode.getProperty("-17007a", "");	
		    String newFormula = (String) currentlySelectedNode.getProperty("-17007d", "");
		    
		    // Pending edits are detected the same way as in modelSelected; the prompt is skipped
		    // while deleteInProgress is set.
		    if ( historyDataPool.isDirty() || !oldFormula.equals(newFormula) )
		    {
		      	if (!deleteInProgress)
		      	{
		      		choice = JOptionPane.showConfirmDialog( getClientPane(), msg, title, JOptionPane.YES_NO_OPTION );
		      	}
		    }
		    
		    // choice starts as NO_OPTION, so with nothing pending the discard branch runs and an
		    // unsaved new collection is removed before the new one is created.
		    switch (choice)
		    {
	        case JOptionPane.YES_OPTION:
	        {
	        	// save the current changes
	        	if (objectType.equals( "-1028" )) // application
    		        saveAppSettings();
	            else
	            	if ( objectType.equals( "HISTORICAL_CONFIG" ) )
	            		saveCollectionSettings();
	          
	          break;
	        }
	        // Closing the prompt returns CLOSED_OPTION and, like cancel, abandons the creation.
	        case JOptionPane.CLOSED_OPTION:
	        case JOptionPane.CANCEL_OPTION:
	        	return;
	        	
	        case JOptionPane.NO_OPTION:
	        {
		        if (currentlySelectedNode != null)
				{
		        	boolean bNewCollection = ((Boolean)currentlySelectedNode.getProperty( "NEW_COLLECTION", new Boolean(false) )).booleanValue();
			        	
		        	if (bNewCollection)
		        	{	
		        		PBasedTree navigatorTree = (PBasedTree) navigatorAdapter.getModel();
		        		
		        		navigatorTree.removeNode( currentlySelectedNode ); 
		        		
		        		Array expandedTreeState = navigatorAdapter.getExpandedObjects();
		        		
		        		navigatorAdapter.setModel(navigatorTree);
		        		navigatorAdapter.expandObjects( expandedTreeState );
		        		// The removed node can no longer be compared by name, so the next
		        		// modelSelected treats its node as the first selection.
		        		currentlySelectedNodeName = null;
		        	}	
		        	else
		        	{	
				        currentlySelectedNode.putProperty("-17007a", newFormula);
						// Restores the pool's current values from the initial ones and redraws the
						// editor, so the discarded edits disappear from the panel too.
						historyDataPool.setCurrentValuesFromInitial();
						
						histConfigEditAdapter.updateComponentFromModel();
						
						if (objectType.equals( "-1028" ))
						{
							histConfigEditAdapter.activatePanel(1);	
						}
						else if (objectType.equals( "HISTORICAL_CONFIG" ))
						{
							histConfigEditAdapter.activatePanel(2);					
						}
		        	}
				}
	        	
	        	break;
	        }
	        } 
			
		}
		
	    // The temporary pool tells the create dialog the mode and gives it historyDataPool under
	    // BASEPOOL.
	    hcDataPool.setInitialValue( "CREATENEW", create ? Boolean.TRUE : Boolean.FALSE );
	    hcDataPool.setInitialValue( "BASEPOOL", historyDataPool );
	    
	    if (groupData instanceof PBased)
	    {	
	    		String prodKey = (String) ((PBased)groupData).getProperty( "-16808" );
	    		if (prodKey != null)	
	    			hcDataPool.setInitialValue( "GROUPNAME", prodKey );
	    	    
	    		String product = (String) ((PBased)groupData).getProperty( "-1077" );
	    		if (product != null)	
	    			hcDataPool.setInitialValue( "APPNAME", product );
	    		
	    		String key = (String) ((PBased)groupData).getProperty( "-1023" );
	    		if (key != null)	
	    			hcDataPool.setInitialValue( "DESCRIPTION", key );
	    		
		    	// A new collection starts with an empty formula; a copy takes over the source's
		    	// "-17007a".
		    	if ( create )
		    		hcDataPool.setInitialValue( "-17007a", "" );
		    	else
		    		hcDataPool.setInitialValue( "-17007a", (String) ((PBased)groupData).getProperty( "-17007a", "" ) );
	    }	
	    
		HistConfigCreateCollectionDialog createCollectionDialog = new HistConfigCreateCollectionDialog(getClientPane(), hcDataPool );
	    createCollectionDialog.setVisible(true);
	
	    // okPressed is read after setVisible returns.
	    if ( createCollectionDialog.okPressed() )
	    {
	    	// add the new collection node
	    	processCreate( groupData, hcDataPool );

	    }	
	    createCollectionDialog.cleanup();
	    
	    function.exit();
	}
	
	/**
	 * Turns the create dialog's pool values into a NEW_COLLECTION node under the application named
	 * by APPNAME. The node is not sent to the server here; it is stored when its settings are
	 * first saved. A null formula becomes "".
	 */
	private void processCreate( Object groupData, PBasedPanelDataPool hcDataPool )
	{
		final Function function = unit.entry(entryOf.Public, "processCreate(Object,PBasedPanelDataPool");
		
		String colID = (String) hcDataPool.getCurrentValue( "ID" );
		String colName = (String) hcDataPool.getCurrentValue( "NAME" );
		String colDesc = (String) hcDataPool.getCurrentValue( "DESCRIPTION" );
		String appName = (String) hcDataPool.getCurrentValue( "APPNAME" );
		String longName = (String) hcDataPool.getCurrentValue( "GROUPNAME" );
		String app = (String) hcDataPool.getCurrentValue( "APP" );
		String tableName = (String) hcDataPool.getCurrentValue( "TABLENAME" );
		String tableAlias = (String) hcDataPool.getCurrentValue( "OBJNAME" );
		Integer wErrorLog = (Integer) hcDataPool.getCurrentValue( "-16855" );
		Integer wMaxLogSize = (Integer) hcDataPool.getCurrentValue( "-16854" );
		String formula = (String) hcDataPool.getCurrentValue( "-17007a" ); 
		
		HistoryConfigurationTree navigatorAdapter = (HistoryConfigurationTree) getNavigatorAdapter();
		PBasedTree navigatorTree = (PBasedTree) navigatorAdapter.getModel();
		PBasedModel parentNode = null;
		// A null result, when no application has that name, is passed on to addEdge as the parent.
		parentNode = navigatorAdapter.findAppNode( appName );
		
	   	// Create new node
		
		PBasedModel newNode = createCollectionProfileNode( tableName, tableAlias, colName, colID, colDesc, new Boolean (true) );
		
	    newNode.putProperty( "-16002" , longName );
	    newNode.putProperty( "-1077" , appName );
	    newNode.putProperty( "TOOLTIP", longName );
	    newNode.putProperty( "-1028", app );
	    newNode.putProperty( "-16855", wErrorLog );
	    newNode.putProperty( "-16854", wMaxLogSize );
	    
	    if (formula == null)
	    	formula = "";
	    
	    newNode.putProperty( "-17007a" , formula );
	    newNode.putProperty( "-16808" , tableName );
	    newNode.putProperty( "-16816" , longName );
	    
	    navigatorTree.addEdge( parentNode, newNode, null, ignoreCase, PBasedGraph.TO_NODE, "-1022" );
	    navigatorAdapter.setModel(navigatorTree);
	
		// The node is selected, the selection cleared, and the node selected again with a
		// different last flag, ending with the new node as the only selection.
		navigatorAdapter.selectObject( (PBased)newNode, true, true ); 
	    navigatorAdapter.clearSelection();
		navigatorAdapter.selectObject( (PBased)newNode, true, false );
		
		function.exit();
		
	}

	/**
	 * If saving throws IllegalStateException, end() is skipped and the dialog stays open on the
	 * node that failed.
	 */
	public void editOK(EditEvent ee)
	{
		final Function function = unit.entry(entryOf.Public, "editOK(EditEvent)");

		performUpdates();
		end();

		function.exit();
	}

	/**
	 * After saving, the product data is reloaded and the editor refreshed, so the panel shows what
	 * the server now holds.
	 */
	public void editApply(EditEvent ee)
	{
		final Function function = unit.entry(entryOf.Public, "editApply(EditEvent)");

		performUpdates();
		getProductData( currentlySelectedProduct, historyDataPool );
		histConfigEditAdapter.refreshEditor();

		function.exit();
	}

	/**
	 * Writes the editor's values into the model, then saves according to the current node's type;
	 * a root selection saves nothing.
	 */
	public void performUpdates()
	{
		final Function function = unit.entry(entryOf.Public, "performUpdates");

		histConfigEditAdapter.updateModelFromComponent();

		String objectType = (String) currentlySelectedNode.getProperty("-1021");

		if (objectType.equals( "-1028" )) // application
			saveAppSettings();
		else if (objectType.equals( "HISTORICAL_CONFIG" ))
			saveCollectionSettings();

		function.exit();
	}

	/**
	 * Ends the dialog without saving or asking about pending edits.
	 */
	public void editCancel(EditEvent ee)
	{
		final Function function = unit.entry(entryOf.Public, "editCancel(EditEvent)");

		end();

		function.exit();
	}
	  
		/**
		 * Opens the object group editor for the selected collections that are eligible. Pending
		 * edits are offered for saving first. With no eligible node an error is shown; with a mix,
		 * the user must agree to go on without the ineligible ones. If the group editor reports
		 * changes, distributions are refreshed in the background and the current node is selected
		 * again.
		 */
		public void editGroup(EditEvent ee)
		{
			
		  final Function function = unit.entry(entryOf.Public, "editGroup(EditEvent)");
	
		  
		  HistoryConfigurationTree navigatorAdapter = (HistoryConfigurationTree) getNavigatorAdapter();
		  JTree jtree = (JTree) navigatorAdapter.getComponent();
		  TreePath[] treePaths = jtree.getSelectionPaths();
		   
		  PBasedModel node = null;
		  Array collections = null;
		  boolean selectionAllowed = true;
		  boolean firstInvalid = false;
		  boolean valid = false;
		  int choice = JOptionPane.NO_OPTION;
		  
		  String msg = bundle.getString("HCONFIG_SCOLTXT");
		  String title = bundle.getString("HCONFIG_SCOLTTL");
		  
	  	  histConfigEditAdapter.updateModelFromComponent();
	  	  
		  // Only a dirty pool prompts here; the formula properties are not compared as
		  // modelSelected does.
		  if ( historyDataPool.isDirty() && !deleteInProgress )	
		  {
		      choice = JOptionPane.showConfirmDialog( getClientPane(), msg, title, JOptionPane.YES_NO_OPTION );
		  }
		  
		  deleteInProgress = false;
		    
		  switch (choice)
		  { 
		    case JOptionPane.YES_OPTION:
		    {
		    	saveCollectionSettings();
		      break;
		    }
		    case JOptionPane.NO_OPTION:
		    {	
		    	if (currentlySelectedNode != null)
				{
		    		boolean bNewCollection = ((Boolean)currentlySelectedNode.getProperty( "NEW_COLLECTION", new Boolean(false) )).booleanValue();
				        	
		        	if (bNewCollection)
		        	{	
		        		PBasedTree navigatorTree = (PBasedTree) navigatorAdapter.getModel();
		        				        		
		        		// The path of the removed node is dropped first; if it was the only path
		        		// selected, treePaths becomes null and the invalid-selection message
		        		// follows.
		        		treePaths = removeDeletedPath( treePaths, currentlySelectedNode );
		        		
		        		navigatorTree.removeNode( currentlySelectedNode ); 
		        		
		        		Array expandedTreeState = navigatorAdapter.getExpandedObjects();
		        		
		        		navigatorAdapter.setModel(navigatorTree);
		        		navigatorAdapter.expandObjects( expandedTreeState );
		        		// deleteInProgress makes the reselection pass through modelSelected
		        		// without prompts.
		        		deleteInProgress = true;
		        		// select the application
		        		PBasedModel application = navigatorAdapter.findAppNode( currentlySelectedProduct );
						navigatorAdapter.selectObject( application, true, true );
		        	}
		        	else
		        	{	
		        		deleteInProgress = true;
		        		navigatorAdapter.selectObject( (PBased)currentlySelectedNode, true, true );
					}	
				}
		      
		      break;
		    }
		    default:
		      break;
		  }
		  
		  if (treePaths != null)
		  {
			  // go through all nodes, if they are collections and 
			  //    eligible for groupable then add to collections array
			  collections = new Array();
			  
			  String nodeName = null;
			  
			  for (int i = 0; i < treePaths.length; i++) 
			  {
			    node = (PBasedModel) treePaths[i].getLastPathComponent();
			    nodeName = (String) node.getProperty( "-1020" );
			    // Each eligible node becomes a PropertySet with its "-1020" and the type
			    // "HISTORICAL_CONFIG" for the group editor.
			    if ( isNodeGroupEligible( node ) )
			    {	
			    	PropertySet propertySet = new PropertySet();
			    	propertySet.putProperty("-1020", nodeName);
			    	propertySet.putProperty("-1021", "HISTORICAL_CONFIG");
			    	collections.add( propertySet );  // Array of all valid HISTORICAL_CONFIG nodes
				  	valid = true;
			    }	
			    else
			    {
			    	firstInvalid = true;	
			    }   	
			  }

			  if (!valid)
			  {
					JOptionPane.showMessageDialog(getWindow(), msgBundle.getString("ONLY_INVALID_SELECTIONS_TO_GROUP"),
					bundle.getString("INVALID_SELECTIONS"), JOptionPane.ERROR_MESSAGE);
			  }
			  else
			  {	
			      // In a mixed selection, any answer but YES cancels opening the group editor.
			      if (firstInvalid)
			      {
					int value = JOptionPane.showOptionDialog(getWindow(),
					        msgBundle.getString("CONTAINS_INVALID_SELECTIONS_TO_GROUP"),
					        bundle.getString("INVALID_SELECTIONS"),
					        JOptionPane.YES_NO_OPTION,
					        JOptionPane.QUESTION_MESSAGE, null, null, null);
					if (value != JOptionPane.YES_OPTION)
					  selectionAllowed = false;
			      }
			  }	
		  }
		  else
		  {
				JOptionPane.showMessageDialog(getWindow(), msgBundle.getString("ONLY_INVALID_SELECTIONS_TO_GROUP"),
				bundle.getString("INVALID_SELECTIONS"), JOptionPane.ERROR_MESSAGE);
		  }
			
		  if ( valid && selectionAllowed )
		  {	
			  // open the object group editor for the eligible collections
			  ObjectGroupOptionsDialog objExclude = new ObjectGroupOptionsDialog(getWindow(), "HISTORICAL_CONFIG", new Pair("MEMBERS", collections));
			  
			  objExclude.setVisible(true); 
		
			  // The current node is reselected after the background refresh has started, not after
			  // it has finished.
			  if (objExclude.changesWereMade())
			  {
				updateConfigSettings();
				
				navigatorAdapter.selectObject( (PBased)currentlySelectedNode, true, true );
			  }
		  }
	
		  
		  function.exit();	
		  

		}

		/**
		 * Opens the help topic of this dialog.
		 */
		public void editHelp(EditEvent ee)
		{
			final Function function = unit.entry(entryOf.Public, "editHelp(EditEvent)");
			
		    HelpManager.loadTopic("kfw.dialog.historyconfiguration", null);
			function.exit();
		}
		
		  /**
		   * Sets the busy cursor and starts a worker thread. The thread refreshes the
		   * distributions of every collection node with server calls outside the event thread,
		   * then uses invokeLater to repaint the tree, refresh the editor and clear the cursor on
		   * the event thread.
		   */
		  private void updateConfigSettings ( )
		  {
			    final Function functionUCS = unit.entry(entryOf.Public, "updateConfigSettings()");
			    						
				Thread objectUpdate = new Thread()
			    {
			      public void run()
			      {
			    	final Function function = unit.entry(entryOf.Public, "updateConfigSettings.run()");

				    // update navigator tree configuration settings 
				  
				    PBasedModel model;
				      
				    // Nodes are read through the navigator adapter at run time, so the thread sees
				    // the model as it is when it runs.
				    PBasedTree tree = (PBasedTree) ((TreeAdapter) getNavigatorAdapter()).getModel();
					
				    for (Enumeration e = tree.getNodes(); e.hasMoreElements();)
					  { 
						Object obj = e.nextElement();
						if (obj instanceof PBasedModel)
						{	
						  model = (PBasedModel) obj;
						  String nodetype = (String)model.getProperty( "-1021" );
						  if ( nodetype.equals( "HISTORICAL_CONFIG" ))
						  {	
						    updateCollectionDistribution( model );
						  }	  
						}
					  }
					  
					//update adapter
					  
				      SwingUtilities.invokeLater
				      (new Runnable()
				      {
				        // Runs on the event thread, after all distributions have been updated.
				        public void run()
				        {
				          HistoryConfigurationTree adapter = (HistoryConfigurationTree) getNavigatorAdapter(); 
				          
				          adapter.repaintComponent();
				          histConfigEditAdapter.refreshEditor();
				          //reset wait cursor
				          setWaitPointer( false );
				        }
				      }
				      );
					function.exit();
					
			      }
		        };
		      	
		      	setWaitPointer( true );
		    	objectUpdate.start();  
				  
			    functionUCS.exit();						  
				  
		  }
		  
		  	  							
		  /**
		   * Reads the collection's distributions from ObjectGroupManager and stores them as
		   * DISTRIBUTIONS. The node is running, with the distributed icon, when at least one
		   * exists. NEW_COLLECTION nodes and failed lookups get an empty list. The result is also
		   * posted to historyDataPool under "-16813" as a HistDistributionChange.
		   */
		  private void updateCollectionDistribution( PBasedModel model )
		  {
			final Function function = unit.entry(entryOf.Public, "updateCollectionDistribution(PBasedModel)");

			  String nodeName = (String) model.getProperty("-1020");
			  String product = (String) model.getProperty("-1077");
			  String groupCMSName= (String) model.getProperty("-16002");
			  boolean bNewCollection = ((Boolean)model.getProperty( "NEW_COLLECTION", new Boolean (false) )).booleanValue();

			  
			  Array distributions = new Array();
			  
			  boolean running = false;
			  
			  if (!bNewCollection)
			  {	  
				  try
				  {
				    distributions =  ObjectGroupManager.getDistributionsForObject( nodeName, "HISTORICAL_CONFIG", null, false );
				  }
				  catch( Exception e )
				  {
					function.print( e, true );  
				  }
			  }	  
			  
			  model.putProperty("DISTRIBUTIONS", distributions);
			  
			  // Example: two distributions make the node running with collectionDistIcon; none
			  // leave it stopped with collectionIcon.
			  running = distributions.size() > 0;
			  
			if ( running )
			{	
			  model.putProperty( "-3007", collectionDistIcon);	
			  model.putProperty( "IS_RUNNING",  new Boolean(true) );
			}
		    else	
			{
			  model.putProperty( "-3007", collectionIcon);
			  model.putProperty( "IS_RUNNING",  new Boolean(false) );
			}
			
			  if (function.isTracing( classOf.Detail ))
			  {
				  function.print( "Object Group Distributions update for node: " + nodeName
	                         + ", running: " + (running ? "yes" : "no") );
			  }
		  		  
			  //update attribute group distribution for the HC View
			  
			  historyDataPool.putProperty( "-16813", new HistDistributionChange( product, groupCMSName, distributions, running ));
	
			  function.exit();
		  }
		
	  /**
	   * Value holder posted under "-16813": the fields take the constructor arguments in order, so
	   * product receives collection and group receives managedSytem.
	   */
	  public final class HistDistributionChange 
      {
    		String product;
    		String group;
    		boolean isRunning;
    		Array distr;
		  
		  
		  public HistDistributionChange( String collection, String managedSytem, Array distribution, boolean running )
		  {
		  	this.product = collection;
		  	this.group = managedSytem;
		  	this.distr = distribution;
		  	this.isRunning = running;
		  }	  
      }
	  
	  /**
	   * Closing the window acts as Cancel, so unsaved edits are dropped without a prompt.
	   */
	  public void windowClosing(WindowEvent event)
      {
  	    final Function function = unit.entry(entryOf.Public, "windowClosing(WindowEvent)");

        editCancel(null);
        
        function.exit();
      }
      
      /**
       * Releases the dialog's resources once the window has closed; cleanupDone keeps a second
       * call from repeating the work.
       */
      public void windowClosed(WindowEvent event)
      {                                                 
  	    final Function function = unit.entry(entryOf.Public, "windowClosed(WindowEvent)");

  	    cleanup();
        
        function.exit();
      }

	  public void windowOpened(WindowEvent event) {}
      public void windowDeactivated(WindowEvent event) {}
      public void windowActivated(WindowEvent event) {}
      public void windowIconified(WindowEvent event) {}       
      public void windowDeiconified(WindowEvent event) {}
	  
	  /**
	   * Runs once: the superclass cleanup, the removal of all adapters and hiding the window, then
	   * all references, including historyDataPool, are dropped. Any later method that reads those
	   * fields would find them null.
	   */
	  public void cleanup()
	  {
		final Function function = unit.entry(entryOf.Public, "cleanup()");

	  	if (!cleanupDone)
	  	{
		    cleanupDone = true;
		
			super.cleanup();
			
			removeAndEndAllAdapters();
			
			if (getComponent() != null)
				this.setVisible( false );
				
			this.newProfile = null;
			this.anotherProfile = null;
			this.deleteProfile = null;
			
	  	    nodeModel = null;       
	        rootModel = null;	
	
	        if (appToProd != null)
	        {
	        	appToProd.clear();
	        	appToProd = null;
	        }
	        
	        navigationTree = null;
	        globalAffinity = null;
	        CMSAffinity = null;
	        ignoreCase = null;
	        adapterComp = null;
	        historyDataPool = null;
	  	}
      
        function.exit();
	  }
		  	  
  		/**
  		 * True only when at least one node is selected and every selected node passes
  		 * isNodeGroupEligible; enableTools uses it for button 256.
  		 */
  		public boolean isGroupEligible ( )
		{
    		final Function function = unit.entry(entryOf.Public, "isGroupEligible()");
	
        	boolean okay = true;
	  		PBasedModel model = null;
	
	    	HistoryConfigurationTree navigatorAdapter = (HistoryConfigurationTree) getNavigatorAdapter();
			
	    	JTree jtree = (JTree) navigatorAdapter.getComponent();

	    	TreePath[] treePaths = jtree.getSelectionPaths();

	    	if (treePaths != null)
	    	{	
	    		for (int i = 0; i < treePaths.length; i++) 
	  			{
	    			model = (PBasedModel) treePaths[i].getLastPathComponent();
	    			if (!isNodeGroupEligible( model ))
	    			{
	    				okay = false;
	    				break;
	    			}	
	  			}	
	    	}	
	    	else
	    	{
	    		okay = false;
	    	}	
	    	
        	return( function.exitFunction( okay ) );
  	}
	  		  
  		/**
  		 * A collection node is eligible unless one of its distributions has the "-1020" of a
  		 * managed system list, as fetched for CMSAffinity. Distributions [X, L1] against lists
  		 * [L1, L2] make it ineligible. A failed distribution lookup is traced and leaves the node
  		 * eligible; any other node type is never eligible.
  		 */
  		public boolean isNodeGroupEligible ( final PBasedModel model )
	    {
    		final Function function = unit.entry(entryOf.Public, "isNodeGroupEligible(PBasedModel)");

     		boolean okay = true;
        	String nodeName = (String) model.getProperty( "-1020" );
        	String nodeType = (String) model.getProperty( "-1021" );
	    	Array managedSystemLists = (Array) ManagedSystemListHelper.GetManagedSystemLists("-16601", CMSAffinity.toString())
	    			.getProperty("-1043");
	        	
        	if (nodeType.equals( "HISTORICAL_CONFIG" ))
			{
	        	try
	        	{
	        		Array distributions = new Array();
	        		distributions = ObjectGroupManager.getDistributionsForObject( nodeName, "HISTORICAL_CONFIG", null, false );
	        		PBased distribution = null;
	        		PBased group = null;
	    			// The outer loop stops as soon as one match has made okay false.
	    			for (Enumeration e1 = distributions.elements(); e1.hasMoreElements() && okay;) 
	    			{
	    				distribution = (PBased)e1.nextElement();
	    				for (Enumeration e2 = managedSystemLists.elements(); e2.hasMoreElements();) 
	    				{
	    					group = (PBased)e2.nextElement();
	    					if ( ( distribution.getProperty("-1020")).equals(group.getProperty("-1020") ))
	    					{
	    						okay = false;
	    						break;
	    					}	
	    				}	
	    			}
	    			
	        	}
	        	catch( Exception e )
	        	{
	        		function.print( e, true );  
	        	}	
			}
	        	else
	        		okay = false;
	        		
	    	return( function.exitFunction( okay ) );
    }	  
  		
  		   /**
  		     * Returns the paths whose node does not have the collection id of the given node,
  		     * or null if no path remains.
  		     */
  		    public TreePath[] removeDeletedPath(TreePath[] paths, PBasedModel node)
  		    {
  		    	final Function function = unit.entry(entryOf.Public, "removeDeletedPath(TreePath[], PBasedModel)");

  		    	ArrayList pathList = new ArrayList();
  		    	
  		        TreePath rval[] = new TreePath[0];
  		        
  		        String CollectionId = (String) node.getProperty("-1020", "");
  		        // Example: paths ending in collections A, B and A, with node A, leave only the
  		        // path to B.
  		        for (int i = 0; i < paths.length; i++) 
  		        {
  		            if (!CollectionId.equals( ((PBasedModel) paths[i].getLastPathComponent()).getProperty("-1020") ))
  		            	pathList.add( paths[i] );
  		        }	
  		        
  		        if (pathList.isEmpty())
  		            rval = null;
  		        else
  		            rval = (TreePath[]) pathList.toArray(rval);

  		        return( (TreePath[]) function.exitFunction( rval ) );
  		    }

}
