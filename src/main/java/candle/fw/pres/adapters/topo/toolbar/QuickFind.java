/*
 * Provides the topology toolbar's quick-find text field. The currently chosen
 * QuickFindImplementation turns the field's text into a command sequence, which runs on the
 * viewer. That sequence calls back into this field to color it for match or no match and to record
 * the hits. contributeToToolbar must run once to add the field, an optional chooser for several
 * implementations, and optional previous/next buttons. Those buttons step hitListIndex_ through
 * hitList_, selecting and zooming to one hit at a time, and their enablement and tooltips are
 * refreshed after every search and every step.
 */
package candle.fw.pres.adapters.topo.toolbar;

import candle.fw.FW_Globals;
import candle.fw.pres.ResString;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.ITopology;
import candle.fw.pres.adapters.topo.TopologyUIContext;
import candle.fw.pres.adapters.topo.reuse.RuCnpFactory;
import candle.fw.pres.adapters.topo.tv.TvActionAdapter;
import candle.fw.pres.adapters.topo.tv.TvTagList;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.swing.ColorPair;
import candle.kjr.swing.ImageUtil;
import candle.kjr.swing.ScrollablePopupMenu;

import com.ibm.ps.reuse.text.RuStringUtil;
import com.ibm.ps.tv.api.ITvViewer;
import com.ibm.ps.tv.api.TvNodeForResList;
import com.ibm.ps.tv.api.TvViewerContentList;
import com.ibm.ps.tv.api.cmd.ATvCmd;
import com.ibm.ps.tv.api.cmd.ATvCmdWithCommonProcessing;
import com.ibm.ps.tv.api.cmd.TvAnyDeselectAll;
import com.ibm.ps.tv.api.cmd.TvAnySelectVCL;
import com.ibm.ps.tv.api.cmd.TvAnySetVCL;
import com.ibm.ps.tv.api.cmd.TvCmdData;
import com.ibm.ps.tv.api.cmd.TvCmdSequence;
import com.ibm.ps.tv.api.cmd.TvCmdUtil;
import com.ibm.ps.tv.api.cmd.TvGraphicZoomToSelected;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Listens to its own document in real-time mode or to its own Enter action otherwise; either
 * trigger runs a fresh search through doFind.
 */
public class QuickFind extends JTextField implements ActionListener, DocumentListener
{
   private static final String C = FW_Globals.IBMCopyright;

   public static final String  NAME = QuickFind.class.getName();

   /**
    * Component name given to the implementation-chooser button so getCurrentQFI can find it again
    * among the toolbar's children.
    */
   private static final String NAME_QF_CURRENT = NAME + "_cur";

   /**
    * Helper class to manage config data.  Note there is only one QuickFind
    * object in a viewer.  To save memory, all of the data needed to configure
    * that object lives in this ConfigData object.
    */
   public static class ConfigData
   {
      /**
       * Starts with only the name-based implementation, so no chooser button is created unless
       * more implementations are added, for example by QuickFindBuiltin.contributeAll.
       */
      public ConfigData()
      {
         qfiList_.add(new QuickFindBuiltin.Name());
      }

      /**
       * When false, contributeToToolbar creates no previous/next buttons and previous_ stays null,
       * which extendedFindEnablement checks.
       */
      public boolean enhancedEnabled_ = true;

      public final QuickFindImplementation.List qfiList_ = new QuickFindImplementation.List();
   }

   /**
    * Recovers the field that doFind stored in the command data under NAME, so commands inside the
    * running sequence can call back into it.
    */
   public static final QuickFind extractQuickFind(TvCmdData cmdData)
   {
      return (QuickFind) cmdData.getObject(NAME);
   }

   /**
    * Value of hitListIndex_ when no hit has been visited yet; a forward step from here lands on
    * index 0.
    */
   private static final int   BEFORE_FIRST_HIT  = -1;

   /**
    * Tooltip argument used while no hit has been visited.
    */
   private static final String INS_PENDING = KfwBundle.getBundle().getString("KFWtvA09c");

   /**
    * Pattern for the visited-hit tooltip, formatted with the one-based hit number and the hit
    * count as its arguments.
    */
   private static final String INS_ACTIVE = KfwBundle.getBundle().getString("KFWtvA09d");

   private final ConfigData config_;

   private final TopologyAdapter adapter_;

   /*
    * These are the configurable colors.
    */
   private ColorPair match_;

   /**
    * Colors shown after a search with no hits: black text on a pale yellow background.
    */
   private ColorPair noMatch_ = new ColorPair(Color.BLACK, new Color(255, 255, 153));

   /**
    * Dropdown marker that is overlaid on an implementation's base image to build the chooser
    * button icon.
    */
   private static final ImageIcon IMG_DROPDOWN = new ImageIcon(KfwImageBundle.getBundle().getImage("BACK_LIST"));

   /**
    * Created only when more than one implementation is configured, and otherwise stays null.
    */
   private ScrollablePopupMenu qfiMenu_;

   public QuickFind(final TopologyAdapter adapter, final String toolTip, final ConfigData config)
   {
      // Sized for 8 columns; getMaximumSize lets the field grow to twice its preferred width.
      super(8);

      adapter_ = adapter;
      config_ = config;

      setName(NAME);
      setToolTipText(toolTip);
      adapter_.setAccessibilityInfo(this, ResString.getString("KFWtvA09"), BundleManager.getString("KFWtvA09"));

      // Captures the field's initial colors so postProcessingWhenMatch restores the normal look
      // after a no-match highlight.
      match_ = new ColorPair(getForeground(), getBackground());

      // Searches as the user types by default.
      setRealTime(true);
   }

   /**
    * Picks the starting implementation and adds the chooser button and menu only when there are at
    * least two implementations. It then adds this field, followed by the previous/next buttons,
    * which add themselves to the toolbar after it.
    */
   void contributeToToolbar()
   {
      ToolBarAdapter tb = adapter_.getToolBarAdapter();
      TopologyUIContext uicontext = adapter_.getTopologyUIContext();
      // An implementation already recorded in the UI context wins; otherwise the first configured
      // one is used, so qfiList_ must not be empty.
      QuickFindImplementation qfi = uicontext.hasQuickFindImplementation() ? uicontext.getQuickFindImplementation() : (QuickFindImplementation) config_.qfiList_.get(0);

      // The chooser button has not been added yet, so this call only records the implementation
      // and clears the text; the call after addAction also sets the button's icon and tooltip.
      setCurrentQFI(qfi, true);

      int count = config_.qfiList_.size();
      if (count > 1)
      {
         /*
          * toolbar button that pops up the list of implementations
          */
         ATvCmdWithCommonProcessing popup = new ATvCmdWithCommonProcessing(ATvCmd.SM_ANY_VIEWER)
         {
            public void commonProcessing(TvCmdData cmdData)
            {
               showQFList();
            }
         };

         // The button is named so that getCurrentQFI and showQFList can locate it later.
         tb.addAction(new TvActionAdapter(qfi.getResourceGroup(), popup, adapter_)).setName(NAME_QF_CURRENT);
         setCurrentQFI(qfi, true);

         ActionListener choice = new ActionListener()
         {
            public void actionPerformed(ActionEvent ae)
            {
               // This listener is attached only to PopupItem entries, so the event source is one
               // of them.
               PopupItem pop = (PopupItem) ae.getSource();
               QuickFindImplementation slct = pop.getQFI();
               setCurrentQFI(slct, true);
            }
         };

         qfiMenu_ = new ScrollablePopupMenu(ToolBarUtil.getFrame(adapter_));
         // Shows at most SCROLL_THRESHOLD rows: 3 implementations give 3 visible rows, while 12
         // give 8 rows with scrolling.
         qfiMenu_.setVisibleElementCount(Math.min(count, SCROLL_THRESHOLD));

         for (Iterator iter = config_.qfiList_.iterator(); iter.hasNext();)
         {
            QuickFindImplementation qfi2 = (QuickFindImplementation) iter.next();

            PopupItem pop = new PopupItem(qfi2);
            pop.addActionListener(choice);
            qfiMenu_.add(pop);
         }
      }

      tb.addComponent(this);

      //
      // enhanced find
      //

      if (config_.enhancedEnabled_)
      {
         // Each xFind adds its own button to the toolbar in its constructor; the KFWtvA09a key
         // marks the forward button in xFindHandler.
         previous_ = new xFind("KFWtvA09b");
         next_ = new xFind("KFWtvA09a");
      }
   }

   /**
    * Makes the given implementation current and updates the toolbar button's icon and tooltip.
    */

   private final void setCurrentQFI(QuickFindImplementation qfi, boolean resetText)
   {
      // The UI context holds the current implementation, which doFind reads again on every search.
      adapter_.getTopologyUIContext().setQuickFindImplementation(qfi);
      AbstractButton button = getCurrentQFI();

      if (button != null)
      {
         ImageIcon c = null;

         // The combined image is built once per implementation and cached on it, so later switches
         // reuse it.
         if (qfi.hasCurrentImage())
         {
            c = qfi.getCurrentImage();
         }
         else
         {
            c = ImageUtil.combine(qfi.getBaseImage(), IMG_DROPDOWN);
            qfi.setCurrentImage(c);
         }

         button.setIcon(c);
         button.setToolTipText(KfwBundle.getBundle().getString("KFWtvA09e", qfi.getResourceGroup().getText()));
      }

      if (resetText)
      {
         // If the field held text, clearing it fires the document listener in real-time mode, so
         // the view is reset through the no-text sequence.
         setText(null);
      }
   }

   /**
    * Menu entry that remembers which implementation it stands for, with the label and icon taken
    * from that implementation's resource group.
    */
   private class PopupItem extends JMenuItem
   {
      private final QuickFindImplementation qfi_;

      PopupItem(QuickFindImplementation qfi)
      {
         super(qfi.getResourceGroup().getText(), qfi.getResourceGroup().getIcon());
         qfi_ = qfi;
      }

      QuickFindImplementation getQFI()
      {
         return qfi_;
      }
   }

   /**
    * Returns null when the chooser button was never added, as with a single implementation.
    */
   private final AbstractButton getCurrentQFI()
   {
      return (AbstractButton) ToolBarUtil.findToolbarComponentByName(adapter_, NAME_QF_CURRENT);
   }

   private void showQFList()
   {
      // Toggles the menu: while it is showing it is dismissed; otherwise it opens just below the
      // chooser button.
      if (qfiMenu_.isShowing())
      {
         qfiMenu_.focusLost(null);
         qfiMenu_.focusLost(null);
      }
      else
      {
         Component xyc = getCurrentQFI();

         int x = 0;
         // With x at 0 and y equal to the button height, the menu's top-left corner sits at the
         // button's bottom-left corner.
         int y = xyc.getHeight() + x;

         qfiMenu_.show(xyc, x, y);
      }
   }

   public final ConfigData getConfigData()
   {
      return config_;
   }

   public void addNotify()
   {
      super.addNotify();
      // Puts the field into its match state once it is in a displayed hierarchy; the content-list
      // null check in postProcessingWhenMatch covers command data that carries none.
      postProcessingWhenMatch(new TvCmdData());
   }

   /* ============================================================================================
    * Real time and non real time handlers. No real difference except how often they execute
    * the search.
    */
   public final QuickFind setRealTime(boolean flag)
   {
      // Swaps which trigger runs doFind: every document edit when flag is true, only the Enter
      // action when it is false.
      if (flag)
      {
         removeActionListener(this);
         getDocument().addDocumentListener(this);
      }
      else
      {
         addActionListener(this);
         getDocument().removeDocumentListener(this);
      }

      return this;
   }

   public final void actionPerformed(final ActionEvent ae)
   {
      doFind();
   }

   public void insertUpdate(DocumentEvent event)
   {
      doFind();
   }

   public void removeUpdate(DocumentEvent event)
   {
      doFind();
   }

   public void changedUpdate(DocumentEvent event)
   {
      doFind();
   }

   // ------------------------------------------------------------

   private final void doFind()
   {
      // Leading and trailing blanks are ignored, so whitespace-only input counts as empty and runs
      // the no-text sequence.
      String stext = getText().trim();
      QuickFindImplementation qfi = adapter_.getTopologyUIContext().getQuickFindImplementation();

      TvCmdSequence cseq = (stext.length() > 0) ? qfi.implementationWhenSomeTextEntered(createFindText(stext)) : qfi.implementationWhenNoTextEntered();

      // A null sequence from the implementation means nothing is run.
      if (cseq != null)
      {
         ITvViewer theViewer = adapter_.getViewer();
         TvCmdData cData = theViewer.createCmdData();

         // Stored so that ExitIfEmptyVCL and ResetEntryField can reach this field through
         // extractQuickFind.
         cData.setObject(NAME, this);

         theViewer.executeCmd(cseq, cData);
      }
   }

   // ------------------------------------------------------------

   private static final int  SCROLL_THRESHOLD = 8;

   /**
    * Hits recorded by the last successful search; expandAt turns the entry at an index back into a
    * content list for stepping.
    */
   private final TvTagList   hitList_         = new TvTagList();

   /**
    * Index of the hit last shown by previous/next; it returns to BEFORE_FIRST_HIT after every
    * search or reset.
    */
   private int               hitListIndex_    = BEFORE_FIRST_HIT;

   /**
    * Appends a wildcard if none was included.
    */
   private final String createFindText(String src)
   {
      // Example: abc becomes abc*, while a?c and ab* are left unchanged.
      String rc = src;

      if (!RuStringUtil.containsAnyChar(src, WILDCARD_CHARS))
      {
         rc += "*";
      }

      return rc;
   }

   private static final String WILDCARD_CHARS = "?*";

   // ============================================================================================

   public final void postProcessingWhenMatch(TvCmdData cData)
   {
      // Called by ResetEntryField at the end of a search sequence and by addNotify; old hits are
      // cleared before the new content list is collapsed into hitList_.
      match_.applyTo(this);
      resetExtendedFindData();

      TvViewerContentList vcl = TvCmdUtil.getVCL(cData);

      if (vcl != null)
      {
         TvNodeForResList nfrl = vcl.getNodeForResList();

         hitList_.collapseTo(nfrl);
      }

      extendedFindEnablement();
   }

   public final void postProcessingWhenNoMatch()
   {
      // Called by ExitIfEmptyVCL when the search selected nothing; with no hits recorded, both
      // step buttons end up disabled.
      noMatch_.applyTo(this);
      resetExtendedFindData();
      extendedFindEnablement();
   }

   public final Dimension getMaximumSize()
   {
      // Example: a preferred size of 90 by 20 allows at most 180 by 20.
      Dimension maxSize = getPreferredSize();
      maxSize.width *= 2;
      return maxSize;
   }

   /**
    * Previous or next toolbar action whose button tooltip is a pattern filled in with the current
    * step position.
    */
   private class xFind extends TvActionAdapter
   {
      private final String rawTT_;

      xFind(String cmdName)
      {
         super(
            RuCnpFactory.makeResGroup(cmdName, "kfw", ITopology.IMAGE_BUNDLE_ID)
            , new xFindHandler(cmdName)
            , QuickFind.this.adapter_);

         // Starts disabled until a search records more than one hit.
         setEnabled(false);

         ToolBarAdapter tb = QuickFind.this.adapter_.getToolBarAdapter();

         // Keeps the button's original tooltip as a MessageFormat pattern; updateTooltip fills in
         // its argument on each refresh.
         rawTT_ = tb.addAction(this).getToolTipText();

         updateTooltip();
      }

      final void updateTooltip()
      {
         AbstractButton b = (AbstractButton) getComponent();
         Object[] ooo = null;

         // Before any step the argument is INS_PENDING; at index 2 of 5 hits it is INS_ACTIVE
         // formatted with 3 and 5.
         if (hitListIndex_ == QuickFind.BEFORE_FIRST_HIT)
         {
            ooo = new Object[]
            {INS_PENDING};
         }
         else
         {
            Object[]  work = new Object[]
            { new Integer(hitListIndex_ + 1), new Integer(hitList_.size()) };
            String active = MessageFormat.format(INS_ACTIVE, work);

            ooo = new Object[]
            { active };
         }

         String realTT = MessageFormat.format(rawTT_, ooo);

         b.setToolTipText(realTT);
      }
   }

   private class xFindHandler extends ATvCmdWithCommonProcessing
   {
      private final boolean isNext_;

      xFindHandler(String xfind)
      {
         super(ATvCmd.SM_ANY_VIEWER);
         // Only the KFWtvA09a action steps forward; any other key steps backward.
         isNext_ = xfind.equals("KFWtvA09a");
      }

      public void commonProcessing(TvCmdData cData)
      {
         extendedWalker(isNext_);
      }
   }

   private xFind previous_;

   private xFind next_;

   public final void restoredFromCache(final String searchText, final String tagKey)
   {
      setText(searchText);
      // Hit positions from an earlier search are not restored, so stepping starts over.
      resetExtendedFindData();
      extendedFindEnablement();

      QuickFindImplementation slct = config_.qfiList_.findQFI(tagKey);

      // An unknown tag keeps the current implementation; false keeps the restored text instead of
      // clearing it.
      if (slct != null)
      {
         setCurrentQFI(slct, false);
      }
   }

   /**
    * With more than one hit, previous is enabled only above index 0 and next only below the last
    * index; with zero or one hit both are disabled. Example with 3 hits: at -1 only next works, at
    * 1 both work, at 2 only previous works.
    */
   private final void extendedFindEnablement()
   {
      // previous_ is null when enhanced find is off, and next_ is created together with it.
      if (previous_ != null)
      {
         int size = hitList_.size();
         boolean beforeFirst_ = false;
         boolean afterLast_ = false;

         if (size > 1)
         {
            beforeFirst_ = (hitListIndex_ <= 0);
            afterLast_ = (hitListIndex_ == (size - 1));
            beforeFirst_ = !beforeFirst_;
            afterLast_ = !afterLast_;
         }

         previous_.setEnabled(beforeFirst_);
         previous_.updateTooltip();

         next_.setEnabled(afterLast_);
         next_.updateTooltip();
      }
   }

   private final void resetExtendedFindData()
   {
      hitList_.clear();
      hitListIndex_ = BEFORE_FIRST_HIT;
   }

   /**
    * Moves one hit forward or backward; the button enablement keeps the result within 0 to size-1,
    * and a forward step from BEFORE_FIRST_HIT lands on 0.
    */
   private final void extendedWalker(boolean dirUp)
   {
      if (dirUp)
      {
         hitListIndex_++;
      }
      else
      {
         hitListIndex_--;
      }

      ITvViewer v = adapter_.getViewer();
      // Rebuilds the chosen hit as a content list against the model's current node list.
      TvViewerContentList vcl = hitList_.expandAt(hitListIndex_, v.getModel().getModelData().getNodeForResList());
      TvCmdSequence cseq = new TvCmdSequence("graphic");

      // Clears the old selection, selects only this hit and zooms the graphic to it.
      cseq.add(new TvAnyDeselectAll()).add(new TvAnySetVCL(vcl)).add(new TvAnySelectVCL()).add(new TvGraphicZoomToSelected());

      v.executeCmd(cseq);

      // Refreshes the buttons and tooltips for the new position.
      extendedFindEnablement();
   }

}
