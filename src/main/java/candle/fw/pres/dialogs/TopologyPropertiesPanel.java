/*
 * Builds a style properties panel for a topology view out of topics, each shown as a toggle
 * button, and tabs, each a lazily built component. createUI makes a StyleContext from the edit
 * adapter, takes the standard topic list and builds a PrimaryPanel. That panel lets the product
 * add its own topics, shows a button for each non-empty topic in sort order, and refills the
 * tabbed pane with a topic's tabs when its button is pressed. The context snapshots the viewer
 * properties when it is built, and extractDataFromUI writes them back only if they changed.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.InvalidObjException;
import candle.fw.model.PropertySet;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.TopologyBasedProduct;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.ibm.ps.reuse.coll.RuTagged;
import com.ibm.ps.reuse.coll.RuTaggedList;
import com.ibm.ps.reuse.coll.RuTaggedListUtil;
import com.ibm.ps.reuse.gen.IRuSortable;
import com.ibm.ps.tv.api.TvViewerProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.border.Border;

public class TopologyPropertiesPanel extends ATopologyPanel
{
   
   private static final String  IBMCopyright = FW_Globals.IBMCopyright;
   private static final boolean DEV_MODE     = false;
   
   static Unit                  unit         =
                                                new Unit(
                                                TopologyPropertiesPanel.class,
                                                "1.17");
   
   /**
    * Factory wrapped in trace entry and exit; exitFunction hands the new panel back for return.
    */
   public static TopologyPropertiesPanel make()
   {
      Function entry = unit.entry(entryOf.Public, "make()");
      TopologyPropertiesPanel panel = null;
      panel = new TopologyPropertiesPanel();
      return (TopologyPropertiesPanel) entry.exitFunction(panel);
   }
   
   /**
    * Set by createUI and cleared by cleanup; placeDataIntoUI and extractDataFromUI dereference it
    * without a check, so they rely on createUI having run and cleanup not having run.
    */
   private StyleContext styleContext_;
   
   protected JPanel createUI()
   {
      Function entry = unit.entry(entryOf.Public, "createUI()");

      // One context serves the primary panel and every topic and tab built from it, so all of them
      // see the same adapter, resolver and viewer properties.
      styleContext_ = new StyleContext(getEditAdapter());
      
      TopicList topics =
         TopologyPropertiesTopics.getStandardTopics(styleContext_);
      
      JPanel contents = new JPanel(new BorderLayout());
      contents
         .setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
      
      PrimaryPanel body = new PrimaryPanel(styleContext_, topics);
      contents.add(body, BorderLayout.CENTER);

      entry.exit();
      return contents;
   }

   /**
    * Only traces the current viewer properties; it moves no data into the components.
    */
   protected void placeDataIntoUI()
   {
      Function entry = unit.entry(entryOf.Public, "placeDataIntoUI()");

      // vp_ is null when no viewer was present when the context was built.
      verboseOut("placeDataIntoUI(): " + (styleContext_.vp_ == null ? null
               : styleContext_.vp_.toInstanceString()));

      entry.exit();
   }
   
   protected void extractDataFromUI()
   {
      Function entry = unit.entry(entryOf.Public, "extracteDataFromUI()");

      verboseOut("extracteDataFromUI(): " + (styleContext_.vp_ == null ? null
               : styleContext_.vp_.toInstanceString()));
      // Properties are written back only when their instance string differs from the snapshot
      // taken at construction, so an unchanged panel, or one with no viewer, pushes nothing.
      if( styleContext_.vp_ != null && styleContext_.vp_.toInstanceString().equals(
               styleContext_.vpBefore_) == false )
      {
         getEditAdapter().putStateViewerProperties(styleContext_.vp_);
      }
      entry.exit();
   }
   
   /**
    * Performs no checks and never throws, so any panel state is accepted.
    */
   protected void validateDataInUI() throws InvalidObjException
   {
      verboseOut("validateDataInUI()");
   }

   public void cleanup()
   {
      Function entry = unit.entry(entryOf.Public, "cleanup()");

      verboseOut("cleanup()");

      // Dropped before super.cleanup, so this panel no longer holds the context or its viewer
      // properties.
      styleContext_ = null;
      
      super.cleanup();
      
      entry.exit();
   }

   /**
    * Fixed identifier for this panel; final, so subclasses cannot change it.
    */
   protected final String getPanelID()
   {
      return "STYLE";
   }
   
   private JTextArea vpTracker_ = new JTextArea("No changes yet...", 4, 80);

   // MISC AIDS
   public static final class StyleContext
   {
      /**
       * Bundles what topics and tabs need: the adapter, the product's properties data, the
       * editable viewer properties layer with its initial instance string, an empty property set
       * and a resource resolver; all are fixed at construction.
       */
      public final TopologyAdapter                      adapter_;
      public final TopologyBasedProduct.PropertiesData  prodData_;
      public final TvViewerProperties                   vp_;
      public final String                               vpBefore_;
      public final PropertySet                          properties_ =
                                                                    new PropertySet();
      public final Resolver                      resolver_   =
                                                                    new Resolver();
      public StyleContext(TopologyAdapter adapter)
      {
         adapter_ = adapter;
         // The product supplies its properties data for this adapter whether or not a viewer
         // exists.
         prodData_ = adapter.getProduct().getPropertiesData(adapter);
         if (adapter.getViewer() != null)
         {
            // Layer 1 of the viewer's properties is the one edited; its instance string, taken
            // right away, is the baseline that extractDataFromUI compares against.
            vp_ = (TvViewerProperties) adapter
                  .getViewer().getViewerProperties().getLayer(1);
            vpBefore_ = vp_.toInstanceString();
         } else
         {
            vp_ = null;
            vpBefore_ = null;
         }
      }
   }

   private class PrimaryPanel extends JPanel implements ActionListener
   {
      /**
       * Tabs show at the bottom; the pane is emptied and refilled on each topic selection.
       */
      private JTabbedPane  tabbedPane_ = new JTabbedPane(JTabbedPane.BOTTOM);
      private StyleContext styleContext_;
      private TopicList                     topics_;
      private JComponent                                tabArea_;

      /**
       * Lays out topic buttons on the left and the tabbed pane on the right, each stacked above
       * vertical glue so they keep to the top.
       */
      PrimaryPanel(StyleContext styleContext, TopicList  topics)
      {
         super(new BorderLayout(4, 4));
         
         styleContext_ = styleContext;
         topics_ = topics;

         Box vbl = TopologyPropertiesPanel.createVerticalBox ();
         Box vbr = TopologyPropertiesPanel.createVerticalBox ();
         // Kept so actionPerformed can revalidate the right-hand box after swapping tabs.
         tabArea_ = vbr;
         add (vbl, BorderLayout.BEFORE_LINE_BEGINS);
         add (vbr, BorderLayout.CENTER);

         // Add topics area
         TopicPanel topicArea = new TopicPanel();
         vbl.add (topicArea);
         vbl.add (Box.createVerticalGlue());
         // Add tab area
         vbr.add(makeRow (tabbedPane_));
         vbr.add(Box.createVerticalGlue());

         TopicButton defaultTopic = null;

         // Let the host application add topics as they see fit
         styleContext_.adapter_.getProduct().editStyleProperties(styleContext, topics_);
         
         // Sorting happens after the product's additions, so its topics are ordered together with
         // the standard ones.
         Iterator topicsIter = topics_.sorted();

         while (topicsIter.hasNext())
         {
            Topic topic = (Topic) topicsIter.next();

            // A topic with no tabs gets no button, since selecting it would leave the pane empty.
            if (topic.isEmpty())
            {
               continue;
            }

            TopicButton button = new TopicButton(topic);
            button.addActionListener(this);
            topicArea.addTopic(button);

            if (defaultTopic == null)
            {
               defaultTopic = button;
            }
         }

         // Clicking the first shown topic fills the tabbed pane before the user acts; with no
         // non-empty topics the pane stays empty.
         if (defaultTopic != null)
         {
            defaultTopic.doClick();
            defaultTopic.requestFocus();
         }
      }
      
      /**
       * The source button's name is its topic's tag, set in TopicButton, and is used to find the
       * topic; its tabs are added in sort order, each wrapped at the top of its own panel and
       * labelled by resolving its base ID.
       */
      public final void actionPerformed(ActionEvent evt)
      {
         String tag = ((JComponent) evt.getSource()).getName();
         Topic topic = topics_.findTopic(tag);
         tabbedPane_.removeAll();
         Iterator iter = topic.getTabs(true);

         while (iter.hasNext())
         {
            Tab tab = (Tab) iter.next();
            // getComponent caches, so revisiting a topic reuses the same tab components rather
            // than rebuilding them.
            JComponent component = tab.getComponent();
            JPanel compArea = new JPanel(new BorderLayout());
            compArea.add(component, BorderLayout.PAGE_START);
            tabbedPane_.addTab(tab.string(tab.getBaseID()), compArea);

            tabArea_.revalidate();
         }
      }
   }
   
   private class TopicPanel extends JPanel
   {
      /**
       * Groups the topic buttons so selecting one deselects the others.
       */
      private ButtonGroup bg_ = new ButtonGroup();

      public TopicPanel()
      {
         // Zero rows with two columns lays the buttons out two per row, adding rows as needed;
         // e.g. five topics take three rows.
         super(new GridLayout(0, 2, 4, 4));
         setBorder(BorderFactory.createCompoundBorder(BorderFactory
               .createRaisedBevelBorder(), BorderFactory.createEmptyBorder(4,
               4, 4, 4)));
         setBackground(new Color(190, 190, 190));
      }

      public TopicPanel addTopic(TopicButton button)
      {
         add(button);
         bg_.add(button);

         return this;
      }

      /**
       * Capping at the preferred size keeps the vertical box from stretching the panel.
       */
      public Dimension getMaximumSize()
      {
         return getPreferredSize();
      }
   }
   
   /**
    * Borders for topic buttons: lowered while selected, raised while the pointer is over an
    * unselected one, empty otherwise.
    */
   private static final Border TB_SELECTED  =
                               BorderFactory.createLoweredBevelBorder();
   private static final Border TB_MOUSE_ON  =
                               BorderFactory.createRaisedBevelBorder();
   private static final Border TB_MOUSE_OFF =
                               BorderFactory.createEmptyBorder(2, 2, 2, 2);
   
   /**
    * Sort key bases: the one-argument makeSortKey uses SK_BASE_BUILTIN, and SK_BASE_BEFORE and
    * SK_BASE_AFTER give a lower and a higher base.
    */
   public static final int SK_BASE_BEFORE = 1;
   public static final int SK_BASE_BUILTIN = 1000;
   public static final int SK_BASE_AFTER = 10000;
   public static final int SK_GAP = 10;

   private class TopicButton extends JToggleButton implements ItemListener,
         MouseListener
   {
      /**
       * The icon comes from the topic's image ID, and the tooltip and accessibility text come from
       * its base ID plus "_S_TEXT"; the name set to the tag is what actionPerformed uses to find
       * the topic.
       */
      public TopicButton(Topic topic)
      {
         super(topic.image(topic.getImageID()));
         String tip =
               topic.string(topic.getBaseID() + "_S_TEXT");
         setToolTipText(tip);
         topic.getStyleContext().adapter_.setAccessibilityInfo(this,
               tip, tip);

         setName(topic.getTag());
         addMouseListener(this);
         addItemListener(this);
      }

      public Dimension getMaximumSize()
      {
         return getPreferredSize();
      }

      /**
       * Fixed at 38 by 38 pixels, which is also returned as the maximum.
       */
      public Dimension getPreferredSize()
      {
         return new Dimension(38, 38);
      }

      public void mouseClicked(MouseEvent e)
      {
      }

      public void mousePressed(MouseEvent e)
      {
      }

      public void mouseReleased(MouseEvent e)
      {
      }

      public void mouseEntered(MouseEvent e)
      {
         conditionallySetBorder(TB_MOUSE_ON);
      }

      public void mouseExited(MouseEvent e)
      {
         conditionallySetBorder(TB_MOUSE_OFF);
      }

      /**
       * Hover borders apply only while the button is unselected, so the lowered selected border
       * stays until deselection.
       */
      private void conditionallySetBorder(Border b)
      {
         if (isSelected() == false)
         {
            setBorder(b);
         }
      }

      /**
       * On deselection the empty border is restored even if the pointer is still over the button.
       */
      public void itemStateChanged(ItemEvent evt)
      {
         setBorder(evt.getStateChange() == ItemEvent.SELECTED ? TB_SELECTED
               : TB_MOUSE_OFF);
      }
   }

   // ----------------
   // TOPIC RELATED
   // ----------------
   
   public interface IResolver 
   {
      public String string(String resId);
      public String string(String resId, Object arg);
      public ImageIcon image(String resId);
   }
   
   public static class Resolver implements IResolver 
   {
      /**
       * Delegates to BundleManager; image wraps the result in an ImageIcon and passes null through
       * when the image is missing.
       */
      public final String string(String resId)
      {
         return BundleManager.getString(resId);
      }
      public final String string(String resId, Object arg)
      {
         return BundleManager.getString(resId, arg);
      }
      public final ImageIcon image(String resId)
      {
         Image image = BundleManager.getImage(resId);
         return image == null ? null : new ImageIcon(image);
      }
   }
   
   /**
    * Spaces sub-keys ten apart from a base; e.g. makeSortKey(SK_BASE_BUILTIN, 3) = 1000 + 30 =
    * 1030.
    */
   public static final int makeSortKey (int skBase, int skSub)
   {
      return skBase + (skSub * 10);
   }
   
   public static final int makeSortKey (int skSub)
   {
      return makeSortKey (SK_BASE_BUILTIN, skSub);
   }

   public static abstract class ABase 
      extends RuTagged implements IResolver, IRuSortable
   {
      private final StyleContext                styleContext_;
      private final Resolver                    resolver_;
      private final String                      sortKey_;

      /**
       * The tag doubles as the base resource ID, and all string and image lookups go through the
       * given resolver.
       */
      public ABase(
         StyleContext                      styleContext,
         Resolver                resolver,
         String                            tag,
         int                               sortKey)
      {
         super(tag);
         this.styleContext_ = styleContext;
         this.resolver_ = resolver;
         // The sort key is kept as a decimal string, e.g. 1030 becomes "1030", and getSortString
         // returns it.
         this.sortKey_ = Integer.toString(sortKey);
      }
      public final String getBaseID ()
      {
         return getTag();
      }
      public final StyleContext getStyleContext ()
      {
         return styleContext_;
      }
      public final String getSortString()
      {
         return sortKey_;
      }
      public final String string(String resId)
      {
         return resolver_.string(resId);
      }
      public final String string(String resId, Object arg)
      {
         return resolver_.string(resId, arg);
      }
      public final ImageIcon image(String resId)
      {
         return resolver_.image(resId);
      }
   }

   public static abstract class Topic extends ABase
   {
      private final TabList tabs_     = new TabList();
      private final String  idImage_;
      public Topic(
         StyleContext                   styleContext,
         String                         tag,
         int                            sortKey)
      {
         this(styleContext, tag, sortKey, (Bundle)null, (Bundle)null);
      }
      public Topic(
         StyleContext                   styleContext,
         String                         tag,
         int                            sortKey,
         Bundle                         bundle,
         Bundle                         bundleIMG)
      {
         // With a bundle, that bundle turns the tag into a resource ID; without one the raw tag is
         // used. The image ID is built the same way from the tag plus "_ICON", using the separate
         // image bundle.
         super(
            styleContext, styleContext.resolver_,
            bundle == null ? tag : bundle.makeResID(tag), sortKey);
         idImage_ = bundleIMG == null ? 
            tag + "_ICON" : bundleIMG.makeResID(tag + "_ICON");
      }
      public final String getImageID()
      {
         return idImage_;
      }
      /**
       * Sorted order follows the tabs' sort keys; unsorted returns the list's own iterator.
       */
      public final Iterator getTabs(boolean sorted)
      {
         return sorted ? tabs_.sorted() : tabs_.iterator();
      }
      public final boolean isEmpty()
      {
         return tabs_.isEmpty();
      }
      /**
       * Returns this topic so addTab calls can be chained.
       */
      public final Topic addTab(Tab tab)
      {
         tabs_.add(tab);
         return this;
      }
   }
   
   public static final class TopicList extends RuTaggedList
   {
      public TopicList()
      {
         super(Topic.class);
      }
      /**
       * Looks a topic up by tag, the same value TopicButton uses as its name.
       */
      public Topic findTopic(String sTag)
      {
         return (Topic)find(sTag);
      }
      public Iterator sorted()
      {
         return RuTaggedListUtil.sort(this, true, false).iterator();
      }
   }
   
   // ----------------
   // TAB RELATED
   // ----------------
   public static abstract class Tab
      extends ABase
   {
      protected JComponent ui_;
      public Tab(StyleContext styleContext, String tag, int sortKey)
      {
         // Tabs use the tag directly as their base ID, without the bundle mapping that Topic
         // offers.
         super(styleContext, styleContext.resolver_, tag, sortKey);
      }
      /**
       * Builds the component on the first call via makeComponent and returns the same instance
       * afterwards.
       */
      public final JComponent getComponent()
      {
         if (ui_ == null)
            ui_ = makeComponent();
         return ui_;
      }
      protected abstract JComponent makeComponent();
   }

   public static final class TabList extends RuTaggedList
   {
      public TabList()
      {
         super(Tab.class);
      }
      /**
       * Looks a tab up by tag, cast from the list's generic find.
       */
      public Tab findTab(String sTag)
      {
         return (Tab)find(sTag);
      }
      public Iterator sorted()
      { 
         return RuTaggedListUtil.sort(this, true, false).iterator();
      }
   }
   
}
