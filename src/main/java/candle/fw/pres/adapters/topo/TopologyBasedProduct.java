/*
 * Base class a product extends to plug into the topology adapter. It carries the product's tag,
 * name, optional affinity and description. It also supplies default callbacks the adapter invokes
 * for display, menus, tooltips, status and properties. Most hooks are empty or drive the adapter's
 * viewer, so a subclass overrides only what it needs, but getBundle, getAppSingleton,
 * updateStatusLine and populateViewContent must be implemented. PropertiesData, returned by
 * getPropertiesData, is a bit set of exclude and include flags plus a list of sheet class names.
 */
package candle.fw.pres.adapters.topo;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.Adapter;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.action.ActionFactory;
import candle.fw.pres.adapters.topo.reuse.RuStatusLine;
import candle.fw.pres.adapters.topo.toolbar.CommonUI;
import candle.fw.pres.adapters.topo.tv.TvActionAdapter;
import candle.fw.pres.adapters.topo.tv.TvViewerUtil;
import candle.fw.pres.dialogs.TopologyPropertiesPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.ibm.ps.reuse.coll.RuTagged;
import com.ibm.ps.reuse.gen.IRuSortable;
import com.ibm.ps.tv.api.ITvApp;
import com.ibm.ps.tv.api.ITvDisplayableElementInfo;
import com.ibm.ps.tv.api.TvDisplayableElementInfoList;
import com.ibm.ps.tv.api.TvViewerContentList;
import com.ibm.ps.tv.api.TvViewerProperties;
import com.ibm.ps.tv.api.cmd.ATvCmd;
import com.ibm.ps.tv.api.cmd.TvGraphicCenterInWindow;
import com.ibm.ps.tv.api.cmd.TvGraphicFitToWindow;

import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JPanel;

public abstract class TopologyBasedProduct extends RuTagged implements
      IRuSortable
{
private static final String IBM_COPYRIGHT = FW_Globals.IBMCopyright;

   public static final String EVENT_DIALOG_OPENED = "dialogOpened"; //$NON-NLS-1$
   public static final String EVENT_DIALOG_CLOSED = "dialogClosed"; //$NON-NLS-1$
   public static final String EVENT_STATE_UPDATED = "stateUpdated"; //$NON-NLS-1$

   public TopologyBasedProduct(String tag, String name)
   {
      this(tag, name, null);
   }

   /**
    * The tag needs at least two characters, because the product code is its last two upper-cased;
    * for example, a tag "abxy" gives "XY". A null affinity means none. The trace exit calls
    * toString, so it must follow the field assignments.
    */
   public TopologyBasedProduct(String tag, String name, String affinity)
   {
      super(tag);
      Function func = unit.entry(entryOf.Public, "TopologyBasedProduct(id,name,affinity)");
      // product code is the last two characters of the tag
      affinity_ = affinity;
      name_ = name;
      productCode_ = tag.substring(tag.length() - 2).toUpperCase();
      func.exitFunction(toString());
   }

   public final String getProductCode()
   {
      return productCode_;
   }

   public final String getAffinity()
   {
      return affinity_;
   }

   public final boolean hasAffinity()
   {
      return affinity_ != null;
   }

   public abstract Bundle getBundle();

   public void activate(TopologyAdapter topo, boolean isReconnect)
   {
   }

   public void deactivate(TopologyAdapter topo)
   {
   }

   public final String getName()
   {
      return name_;
   }

   public final String getDescription()
   {
      return desc_;
   }

   public final void setDescription(String desc)
   {
      desc_ = desc;
   }

   /**
    * Products sort by their display name.
    */
   public final String getSortString()
   {
      return getName();
   }

   /**
    * adapter is needed to get at model properties etc.
    * 
    * @param adapter
    * @param pb
    * @return boolean - false indicates veto
    */
   public boolean acceptViewCreation(Adapter adapter, PBasedModel pb)
   {
      return true;
   }

   /**
    * Background type as a String identifier.
    * 
    * @param topo
    * @return String
    */
   public String getViewBackgroundTypeID(TopologyAdapter topo)
   {
      // TopologyBackground stores this value as its type, so overriding it changes the background
      // type of views for this product.
      return "kfw.TopoBackground"; //$NON-NLS-1$
   }

   public void splitterChangeNotification(TopologyAdapter topo, int dir)
   {
   }

   public abstract ITvApp getAppSingleton(TopologyAdapter topo);

   public TvViewerProperties getInitialViewerProperties(TopologyAdapter topo)
   {
      return null;
   }

   public RuStatusLine makeStatusLine()
   {
      return new RuStatusLine();
   }

   public abstract void updateStatusLine(TopologyAdapter topo, Map whichStatus);

   /**
    * Fills the affinity, product code and tag properties only when the object lacks them, so
    * values already on the object are kept. Affinity is skipped when the product has none; when it
    * is written, it also gets attribute 1.
    */
   public void updateTopologyObject(TopologyAdapter topo, TopologyObject object)
   {
      if (!object.containsProperty("-1032") && hasAffinity())
      {
         object.putProperty("-1032", getAffinity());
         object.setPropertyAttribute("-1032", 1);
      }
      if (!object.containsProperty("-1077"))
      {
         object.putProperty("-1077", getProductCode());
      }
      if (!object.containsProperty("-5604"))
      {
         object.putProperty("-5604", getTag());
      }
   }

   public void applyKeyboardAccelerators(TopologyAdapter topo)
   {
      // Accelerators go only to the graphic viewer; in any other mode nothing happens.
      if (topo.inGraphicMode())
      {
         TvViewerUtil.applyKeyboardAccelerators(topo.getViewer());
      }
   }

   public JPanel configureUI(TopologyAdapter topo)
   {
      return topo.getTopologyPanel();
   }

   public void populateToolBar(TopologyAdapter topo, CommonUI.Snapshot snapshot)
   {
   }

   /**
    * Populate the Topology viewer with all known objects.
    * 
    * @param populater
    */
   public abstract void populateViewContent(TopologyPopulater populater);

   public Vector getSubstitutableItems(TopologyAdapter topo)
   {
      // Delegates to the adapter's selected topology object. The trace exitFunction call passes
      // the value through, which is why its result is cast back to Vector.
      return (Vector) unit.entry(entryOf.Public, "getSubstitutableItems(TopologyAdapter)") //$NON-NLS-1$
            .exitFunction(topo.getSelectedTopologyObject()
                  .getSubstitutableItems());
   }

   public Object getSubstitutableValue(TopologyAdapter topo, String name)
   {
      // Reads the named property from the first typed element of the popup context, which must be
      // an ATopologyObject.
      return unit.entry(entryOf.Public, "getSubstitutableValue(TopologyAdapter,String)") //$NON-NLS-1$
            .exitFunction(((ATopologyObject) topo.getPopupContext()
                  .getTyped()[0]).getProperty(name));
   }

   public void uiInitialDisplay(TopologyAdapter topo, int reason, int state)
   {
      // Only graphic mode gets an initial layout. A reason of 2 routes to
      // initialDisplayAfterRestore; otherwise bit 2 of state chooses the path. For example, state
      // 3 gives 3 & 2 = 2 and centers, while state 1 gives 0 and fits.
      if (topo.inGraphicMode())
      {
         if (reason == 2)
         {
            initialDisplayAfterRestore(topo);
         }
         else
         {
            if ((state & 2) != 0)
            {
               initialDisplayWhenZoomed(topo);
            }
            else
            {
               initialDisplayWhenNotZoomed(topo);
            }
         }
      }
   }

   public void initialDisplayWhenZoomed(TopologyAdapter topo)
   {
      centerInWindow(topo);
   }

   public void initialDisplayWhenNotZoomed(TopologyAdapter topo)
   {
      fitToWindow(topo);
   }

   public void initialDisplayAfterRestore(TopologyAdapter topo)
   {
      fitToWindow(topo);
   }

   /**
    * @param topo
    * @param inGraphicMode
    * @param wasInGraphicMode
    */
   public void uiModeChanged(TopologyAdapter topo, boolean inGraphicMode,
         boolean wasInGraphicMode)
   {
      // wasInGraphicMode is not consulted, so a call made while already in graphic mode fits
      // again.
      if (inGraphicMode)
      {
         // switched to graphic mode: fit the graphic to the window
         fitToWindow(topo);
      }
   }

   public void backgroundContextMenuRequested(TopologyAdapter topo,
         TopologyAdapter.PopupContext ctx, MenuDefinition menu, ActionDispatcher dispatcher)
   {
   }

   public void objectContextMenuRequested(TopologyAdapter topo, TopologyAdapter.PopupContext ctx,
         MenuDefinition menu, ActionDispatcher dispatcher)
   {
      // Outside graphic mode, the menu gains a view-as-graphic action followed by a separator.
      if (!topo.inGraphicMode())
      {
         addAction(ActionFactory.makeViewAsGraphic(topo), menu, dispatcher);
         menu.addSeparator();
      }
   }

   public void defaultActionRequested(TopologyAdapter topo,
         TvViewerContentList affectedObjects, MouseEvent ev)
   {
   }

   public void uiSelectionChanged(TopologyAdapter topo)
   {
   }

   public void uiResizedByOperator(TopologyAdapter topo)
   {
      // After an operator resize the graphic is centered rather than refitted.
      centerInWindow(topo);
   }

   public void uiResourceChanged(TopologyAdapter topo,
         TvDisplayableElementInfoList deviceList)
   {
   }

   public String uiTooltipRequestedForBus(TopologyAdapter topo,
         ITvDisplayableElementInfo objectInfo)
   {
      // Each tooltip hook defaults to the element's name; subclasses can override it per element
      // kind.
      return objectInfo.getName();
   }

   public String uiTooltipRequestedForConnection(TopologyAdapter topo,
         ITvDisplayableElementInfo objectInfo)
   {
      return objectInfo.getName();
   }

   public String uiTooltipRequestedForLink(TopologyAdapter topo,
         ITvDisplayableElementInfo objectInfo)
   {
      return objectInfo.getName();
   }

   public String uiTooltipRequestedForNode(TopologyAdapter topo,
         ITvDisplayableElementInfo objectInfo)
   {
      return objectInfo.getName();
   }

   /**
    * The action must be registered in both places: the menu lists it as selectable, and the
    * dispatcher is handed the adapter itself.
    */
   public static final void addAction(TvActionAdapter action, MenuDefinition menu,
         ActionDispatcher dispatcher)
   {
      menu.addSelectableAction(action.getAction());
      dispatcher.addAction(action);
   }

   /**
    * Runs the product's single shared command on the adapter's viewer, so the adapter must already
    * have a viewer.
    */
   public final void centerInWindow(TopologyAdapter topo)
   {
      topo.getViewer().executeCmd(cmdCenter_);
   }

   public final void fitToWindow(TopologyAdapter topo)
   {
      topo.getViewer().executeCmd(cmdFit_);
   }

   /**
    * @param topo
    * @param saveTo
    */
   public void saveState(TopologyAdapter topo, MutablePBased saveTo)
   {
   }

   public SimpleDateFormat getTimestampFormatter()
   {
      // Takes FW_Utility's formatter for selector 1; override this to change how timestamps are
      // shown.
      return FW_Utility.getDateFormatter(1);
   }

   public void postViewContentPopulated(TopologyAdapter topo)
   {
   }

   public PropertiesData getPropertiesData(TopologyAdapter topo)
   {
      // A fresh, empty bit set: nothing excluded, nothing included, and no sheets.
      return new PropertiesData();
   }

   public TvViewerContentList getPropertiesPreviewContent(TopologyAdapter topo)
   {
      return TopologyPreviewContent.make(topo);
   }

   public void editStyleProperties(TopologyPropertiesPanel.StyleContext styleContext,
         TopologyPropertiesPanel.TopicList topicsToShow)
   {
   }

   public boolean actAsTopologyObject()
   {
      return true;
   }

   public void propertiesDialogLifecycle(TopologyAdapter topo, String which)
   {
   }

   public String toString()
   {
      StringBuffer buffer = new StringBuffer(super.toString());
      buffer.append("["); //$NON-NLS-1$
      buffer.append(" tag=").append(getTag()).append(", code=").append( //$NON-NLS-1$ //$NON-NLS-2$
            getProductCode());
      buffer.append(", name=\"").append(getName()).append("\", affinity=") //$NON-NLS-1$ //$NON-NLS-2$
            .append(getAffinity());
      return buffer.toString();
   }

   /**
    * The constants group bit indices by range: excludes below 50, opt-in includes from 50, and
    * product bits from 100 up. exclude and include both just set the bit, so only the index gives
    * it meaning.
    */
   public static class PropertiesData extends BitSet
   {
private static final String IBM_COPYRIGHT = FW_Globals.IBMCopyright;

      /**
       * Exclude object types.
       */
      public static final byte FIRST_EXCLUDE = 0;
      public static final byte EXCLUDE_TOPOLOGY = 0;
      public static final byte EXCLUDE_VIEWER = 1;
      public static final byte EXCLUDE_NODE = 2;
      public static final byte EXCLUDE_LINK = 3;
      public static final byte EXCLUDE_CONN = 4;
      public static final byte EXCLUDE_TEXT = 5;

      /**
       * Exclude property groups.
       */
      public static final byte EXCLUDE_STATUS = 6;
      public static final byte EXCLUDE_GENERAL = 7;

      /**
       * Includes are opt in only.
       */
      public static final byte FIRST_INCLUDE = 50;
      public static final byte INCLUDE_SCALABILITY = 50;

      /**
       * values >= FIRST_PRODUCT are reserved for products using this class.
       */
      public static final byte FIRST_PRODUCT = 100;

      public final PropertiesData exclude(byte which)
      {
         set(which);
         return this;
      }

      public final PropertiesData include(byte which)
      {
         set(which);
         return this;
      }

      /** 
       * In this configuration, the exclude things are clear, and 
       * the includes are set.
       * 
       * @return PropertiesData
       */
      public final PropertiesData configureForTheWorks()
      {
         // clear(from, to) leaves out the upper bound, so bits 0 through 99 are cleared and
         // product bits from 100 up keep their values. For example, after exclude(EXCLUDE_NODE),
         // this clears bit 2 and leaves only bit 50 set below 100.
         clear(FIRST_EXCLUDE, FIRST_PRODUCT);
         include(INCLUDE_SCALABILITY);
         return this;
      }

      /**
       * Stores the class name rather than the Class, and a class added twice appears twice.
       */
      public final PropertiesData addSheet(Class clazz)
      {
         sheets_.add(clazz.getName());
         return this;
      }

      /**
       * Returns the live list, so changes made by the caller affect this object.
       */
      public final List getSheets()
      {
         return sheets_;
      }

      private final List sheets_ = new ArrayList();
   }

   private final String name_;
   private final String productCode_;
   private final String affinity_;
   private String desc_;

   /**
    * Built once per product and reused for every center or fit call, whichever adapter makes it.
    */
   private final ATvCmd cmdCenter_ = new TvGraphicCenterInWindow();
   private final ATvCmd cmdFit_ = new TvGraphicFitToWindow();

   /**
    * Trace unit used by the constructor and the substitutable-item methods.
    */
   private static final Unit unit = new Unit(TopologyBasedProduct.class, "1.27");
}
