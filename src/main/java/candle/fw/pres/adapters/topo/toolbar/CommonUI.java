/*
 * Static helpers that fill a topology view's toolbar through the TopologyAdapter they are given,
 * adding filter toggle buttons, a zoom slider, a pan control, quick-find and actions built by
 * ActionFactory. Both filter helpers first empty the adapter's FilterButtonGroup and detach its
 * listeners, then add the new buttons. The apply-pending-changes action is found again later only
 * by its component name, which the enable, toggle and contains helpers and Snapshot all use. A
 * Snapshot taken before the toolbar is rebuilt carries the button's enabled state into
 * addApplyPendingChanges.
 */
package candle.fw.pres.adapters.topo.toolbar;

import candle.fw.FW_Globals;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.ThresholdMap;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.action.ActionFactory;
import candle.fw.pres.adapters.topo.tv.ATvTopologyAdapterCmd;
import candle.fw.pres.adapters.topo.tv.TvActionAdapter;
import candle.fw.resources.KfwImageBundle;
import candle.fw.resources.KfwMessageBundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.util.Threshold;

import com.ibm.ps.tv.api.ITvViewer;
import com.ibm.ps.tv.api.TvStatus;
import com.ibm.ps.tv.api.cmd.TvCmdData;
import com.ibm.ps.tv.apputil.TvPanControl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.SystemColor;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public class CommonUI
{
   private static final String C = FW_Globals.IBMCopyright;

   /////////////////////////////
   //        Constants       //
   ///////////////////////////

   public static final int myH()     { return 20; }
   /**
    * A new Insets is built on each call, so one caller changing its copy cannot alter the margins
    * of other components.
    */
   public static final Insets myInsets() { return new Insets(0,0,0,0); }

   //////////////////////////////
   //      Static Fields       //
   ////////////////////////////

   private static final String[] panControlButtonLabels = new String[] {
      BundleManager.getString("ACTION_TOPO_PAN_NW"),
      BundleManager.getString("ACTION_TOPO_PAN_N"),
      BundleManager.getString("ACTION_TOPO_PAN_NE"),
      BundleManager.getString("ACTION_TOPO_PAN_W"),
      BundleManager.getString("ACTION_TOPO_PAN_C"),
      BundleManager.getString("ACTION_TOPO_PAN_E"),
      BundleManager.getString("ACTION_TOPO_PAN_SW"),
      BundleManager.getString("ACTION_TOPO_PAN_S"),
      BundleManager.getString("ACTION_TOPO_PAN_SE")};

   //////////////
   //  Static  //
   //////////////

   public static final void applyCommonAttributes(JComponent comp)
   {
      // Every component gets the menu background; text components and buttons also get zero
      // margins, and any other component, such as a separator, keeps only the background.
      comp.setBackground( SystemColor.menu );
      if (comp instanceof JTextComponent)
      {
         ((JTextComponent) comp).setMargin( myInsets() );
         return;
      }
      if (comp instanceof AbstractButton)
      {
         AbstractButton ab = (AbstractButton) comp;
         ab.setMargin( myInsets() );
         ab.setBorderPainted( false );
         ab.setRolloverEnabled( true );
         return;
      }
      //example: JToolBar & Separator
      return;
   }


   public static final void addNavigation( TopologyAdapter vca )
   {
      Navigation nav =
         vca.getTopologyUIContext().getNavigation( vca );
      nav.contributeToToolbar();
      return;
   }

   public static final void addCriticalWarningFilters( TopologyAdapter vca )
   {
      // Passes two fixed threshold values; each one becomes a button only if the checks in
      // addThresholdFilters accept it.
      addThresholdFilters( vca, new int[] { 90, 30 } );
      return;
   }

   public static final void addThresholdFilters( TopologyAdapter vca, int[] thresholds )
   {
      Threshold threshold;
      FilterButtonGroup fbg =
         vca.getTopologyUIContext().getFilterButtonGroup( vca );
      // Empties the group and removes its item listener from the old buttons, so stale buttons
      // stop triggering filter commands.
      fbg.objectHouseKeeping();
      for (int t=0, size=thresholds.length; t<size; t++)
      {
         threshold = ThresholdMap.getThreshold( thresholds[t] );
         // Values that ThresholdMap does not know, or whose threshold has no filter image, are
         // skipped without a button.
         if (threshold==null) continue;
         if (!threshold.hasFilterImage()) continue;
         // The button's status value is the threshold number itself; this is the value the group
         // later puts into its find criteria when the button is selected.
         fbg.addToGroup( new FilterButton( threshold.name(),
                                           threshold.filterImage(),
                                           thresholds[t] ) );
      }
      return;
   }

   public static final void addStatusFilters( TopologyAdapter vca )
   {
      FilterButtonGroup fbg =
         vca.getTopologyUIContext().getFilterButtonGroup( vca );
      fbg.objectHouseKeeping();
      // The statuses come sorted from the product's status list, and only those whose attributes
      // say show get a button.
      List          statuses = vca.getProduct().getAppSingleton(vca).getStatusList().getSorted();
      TvStatus      aStatus;
      int nofStatuses = statuses.size();
      for (int s=0; s<nofStatuses; s++)
      {
         aStatus = (TvStatus) statuses.get(s);
         if (aStatus.getStatusAttributes().getShow())
         {
            String txt = BundleManager.getString( aStatus.getFullNLSKey() );
            // If the bundle text is null or blank, the raw NLS key is used as the label, so each
            // button still has text.
            if (txt==null||txt.trim().length()==0)
            txt = aStatus.getFullNLSKey();
            fbg.addToGroup(
               new FilterButton( txt, aStatus.getCachedImage1(),
                  aStatus.getStatus() ) );
         }
      }
      return;
   }


   public static final void addZoomSlider( TopologyAdapter vca )
   {
      ITvViewer viewer = vca.getViewer();
      ToolBarAdapter tba = vca.getToolBarAdapter();

      ZoomSlider zoomSlider = new ZoomSlider( viewer );
      // The accessible name comes from ResString and the description from BundleManager, both
      // using the same key.
      vca.setAccessibilityInfo ( zoomSlider, ResString.getString ("KFWtvA10"), BundleManager.getString("KFWtvA10") );

      tba.addComponent( zoomSlider );
      return;
   }

   public static final void addFitToWindow( TopologyAdapter vca )
   {
      ActionAdapter ta = ActionFactory.makeFitToWindow( vca );
      vca.getToolBarAdapter().addAction( ta );
      return;
   }

   public static final void addOverview( TopologyAdapter vca )
   {
      ActionAdapter ta = ActionFactory.makeOverview( vca );
      vca.getToolBarAdapter().addAction( ta );
      return;
   }

   public static final void addViewAsTable( TopologyAdapter vca )
   {
      ActionAdapter ta = ActionFactory.makeViewAsTable( vca );
      vca.getToolBarAdapter().addAction( ta );
      return;
   }

   public static final void addViewAsGraphic( TopologyAdapter vca )
   {
      ActionAdapter ta = ActionFactory.makeViewAsGraphic( vca );
      vca.getToolBarAdapter().addAction( ta );
      return;
   }

   public static final void addPanControl( TopologyAdapter vca )
   {
      ToolBarAdapter tba = vca.getToolBarAdapter();

      // The nine labels run row by row, NW through SE, and are given to the pan control in that
      // order.
      TvPanControl panControl = new TvPanControl( vca.getViewer(), panControlButtonLabels );
       JPanel panPanel = new JPanel();
       panPanel.setLayout( new BorderLayout() );
       // The control is fixed at 43x43, and the panel copies that as its size and maximum, so a
       // layout that honours maximum size keeps it that small.
       panControl.setSize( 43, 43 );
       panControl.setPreferredSize( panControl.getSize() );
       panPanel.setSize( panControl.getSize() );
       panPanel.setMaximumSize( panControl.getSize() );
       panPanel.add( panControl, BorderLayout.CENTER );

       //Add accessibility
       Component[] components = panControl.getComponents();
       int compsize = components.length;
       for ( int i=0; i<compsize; i++ )
       {
         // Each child is matched by position to a direction label, so the loop relies on having no
         // more children than the nine labels and on each child being a JComponent. The accessible
         // name is the shared prefix plus that direction.
         vca.setAccessibilityInfo ( (JComponent) components[i], ResString.getString ("KFWtvA11") + panControlButtonLabels[i], BundleManager.getString("KFWtvA11") );
       }

      tba.addComponent( panPanel );
      return;
   }

   public static final void addQuickFind( TopologyAdapter vca )
   {
      QuickFind.ConfigData config = new QuickFind.ConfigData();
      // Uses a default-constructed configuration.
      addQuickFind( vca, config );
      return;
   }

   public static final void addQuickFind( TopologyAdapter vca, QuickFind.ConfigData config )
   {
      ToolBarAdapter tba = vca.getToolBarAdapter();
      // The QuickFind is labelled from the adapter bundle's KFWtvA09 entry and adds itself to the
      // toolbar through contributeToToolbar.
      QuickFind quickFind = new QuickFind( vca, TopologyAdapter.getBundle().getString("KFWtvA09"), config );
      quickFind.contributeToToolbar();
      return;
   }

   private static final String NAME_APPLY_PENDING_CHANGES = "ApplyPendingChanges";

   public static final void addApplyPendingChanges( TopologyAdapter vca, Snapshot savedState )
   {
      ToolBarAdapter tba = vca.getToolBarAdapter();
      ResourceGroup  rg = new ResourceGroup();
      ActionAdapter  ta;
      String         desc;

      desc = "APPLY_PENDING_UPDATES";
      // ResourceBundle.getString throws MissingResourceException if the message bundle lacks this
      // key.
      desc = ResourceBundle.getBundle(KfwMessageBundle.class.getName()).getString(desc);
      rg.setText("_S", desc);

      rg.setIcon( new ImageIcon(
         KfwImageBundle.getBundle().getImage("KFWd044") ) );

      ta = new TvActionAdapter( rg, new ApplyPendingChangesImpl(), vca );
      // The initial enabled state comes from the snapshot, so rebuilding the toolbar keeps whether
      // changes were pending.
      ta.setEnabled( savedState.applyPendingChangesEnabled_ );
      // The name is what ToolBarUtil later searches for; without it the enable, toggle and
      // contains helpers and Snapshot would not find this button.
      tba.addAction(ta).setName(NAME_APPLY_PENDING_CHANGES);
      return;
   }//addApplyPendingChanges


   /**
    * When run, it disables the button before asking the adapter to refresh from its model, so the
    * action cannot be pressed again while that refresh runs.
    */
   private static class ApplyPendingChangesImpl extends ATvTopologyAdapterCmd
   {
      public final void myImpl(TvCmdData cmdData, TopologyAdapter vca)
      {
         enableApplyPendingChanges( vca, false );
         vca.updateComponentFromModel(null);
      }
   }//ApplyPendingChangesImpl


   public static final void enableApplyPendingChanges( TopologyAdapter vca, boolean truth )
   {
      ToolBarUtil.enableToolbarComponent ( vca, NAME_APPLY_PENDING_CHANGES, truth );
   }

   public static final void toggleApplyPendingChanges( TopologyAdapter vca )
   {
      ToolBarUtil.toggleToolbarComponent ( vca, NAME_APPLY_PENDING_CHANGES );
   }

   /**
    * True only when a toolbar component with the apply-pending-changes name exists.
    */
   public static final boolean containsApplyPendingChanges( TopologyAdapter vca )
   {
      Component jc = ToolBarUtil.findToolbarComponentByName ( vca, NAME_APPLY_PENDING_CHANGES );
      return jc != null;
   }


   /**
    * Take this before the toolbar is rebuilt. If no such button exists yet, the saved state is
    * false, so a new button starts disabled.
    */
   public static class Snapshot
   {
      public final boolean applyPendingChangesEnabled_;

      public Snapshot( TopologyAdapter vca )
      {
         Component comp = ToolBarUtil.findToolbarComponentByName( vca, NAME_APPLY_PENDING_CHANGES );
         applyPendingChangesEnabled_ = (comp==null) ? false : comp.isEnabled();
         return;
      }
   }//CommonUI.Snapshot

}//CommonUI
