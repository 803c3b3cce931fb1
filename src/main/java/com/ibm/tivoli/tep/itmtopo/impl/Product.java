/*
 * Connects a topology viewer to the framework: it builds the shared viewer application, the panel,
 * toolbars, context menus, status line and tooltips, and it reacts to selection, resource and mode
 * changes. State for each adapter (an optional info area and the element it shows) lives in a
 * static map keyed by the adapter's unique ID. getAdapterData creates an entry on first use, and
 * deactivate removes it. The status-line and connection-tooltip formatters are built once from
 * bundle templates when the class loads. The ITvApp is created on the first getAppSingleton call
 * and shared by every Product instance afterwards.
 */
package com.ibm.tivoli.tep.itmtopo.impl;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.PBasedModel;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.Adapter;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.TopologyAppSupport;
import candle.fw.pres.adapters.topo.TopologyBasedProduct;
import candle.fw.pres.adapters.topo.TopologyCache;
import candle.fw.pres.adapters.topo.TopologyObject;
import candle.fw.pres.adapters.topo.TopologyPopulater;
import candle.fw.pres.adapters.topo.TopologyPreviewContent;
import candle.fw.pres.adapters.topo.TopologyViewContext;
import candle.fw.pres.adapters.topo.action.ActionFactory;
import candle.fw.pres.adapters.topo.reuse.RuStatusLine;
import candle.fw.pres.adapters.topo.toolbar.CommonUI;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.resources.KfwImageBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.ibm.ps.reuse.data.RuPoint;
import com.ibm.ps.reuse.ras.RuRasUtil;
import com.ibm.ps.reuse.text.RuFormatter;
import com.ibm.ps.tv.api.ITvApp;
import com.ibm.ps.tv.api.ITvDisplayableElementInfo;
import com.ibm.ps.tv.api.TvAppProperties;
import com.ibm.ps.tv.api.TvConnectionLink;
import com.ibm.ps.tv.api.TvDisplayableElementInfoList;
import com.ibm.ps.tv.api.TvFactory;
import com.ibm.ps.tv.api.TvListOfMetaData;
import com.ibm.ps.tv.api.TvRes;
import com.ibm.ps.tv.api.TvResType;
import com.ibm.ps.tv.api.TvResTypeList;
import com.ibm.ps.tv.api.TvStatusList;
import com.ibm.ps.tv.api.TvViewerContentList;
import com.ibm.ps.tv.api.TvViewerProperties;
import com.ibm.ps.tv.api.cmd.TvAnyStatusSnapshot;
import com.ibm.ps.tv.api.cmd.TvCmdData;
import com.ibm.ps.tv.api.cmd.TvCmdSequence;
import com.ibm.ps.tv.api.cmd.TvGraphicCenterOnPoint;
import com.ibm.ps.tv.api.cmd.TvGraphicZoomToDensity;
import com.ibm.ps.tv.apputil.ITvInfoArea;
import com.ibm.ps.tv.apputil.TvInfoArea;
import com.ibm.ps.tv.apputil.TvInserts;
import com.ibm.tivoli.tep.itmtopo.views.ITVGenerator;
import com.ibm.tivoli.tep.itmtopo.views.ViewFactory;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Topology product extension built on TopologyBasedProduct.
 */
public class Product extends TopologyBasedProduct implements IDefs, KfwIds, ITvInfoArea.formater
{
  public static final String copyright = FW_Globals.IBMCopyright;

  /**
   * Trace unit; defaultActionRequested opens a trace function from it and closes it with f.exit()
   * on every path.
   */
  private static final Unit unit = new Unit(RuRasUtil.classOf(Product.class),
                                            RuRasUtil.packageOf(Product.class), "1.23");

  public static final Bundle MY_BUNDLE = KfwBundle.getBundle();
  public static final Bundle MY_IMG_BUNDLE = KfwImageBundle.getBundle();

  private static final boolean ENABLE_TOPOLOGY_TRACE = false;

  /**
   * Keys of the tooltip inserts.
   */
  public static final String TOOLTIP_VERSION = "version";
  public static final String TOOLTIP_ONLINE = "online";
  public static final String TOOLTIP_IP_ADDRESS = "ipaddress";
  public static final String TOOLTIP_HOSTNAME = "hostname";
  public static final String TOOLTIP_PRODUCT = "product";
  public static final String TOOLTIP_GLOBAL_TIMESTAMP = "globalTimestamp";
  public static final String TOOLTIP_HOSTINFO = "hostinfo";
  public static final String TOOLTIP_SOURCE = "source";
  public static final String TOOLTIP_DESTINATION = "destination";
  public static final String TOOLTIP_CONNECTIONTYPE = "connectionType";

  public static final String WORKSPACE_RESTORE_IN_PROGRESS = "WORKSPACE_RESTORE_IN_PROGRESS"; 
  
  /**
   * Passed to the RuStatusLine constructor and also used as the index of the third slot (after 0
   * and 1) in updateStatusLine, so the two uses must change together.
   */
  private static byte OTHER_STATUS = 2;

  /**
   * Created lazily by getComputerToggleCommand, so each Product instance holds at most one toggle.
   */
  private ComputerToggle computerToggle_ = null;

  public Product()
  {
    // Registers under the product code "kfw" with a localized display name; the description is set
    // afterwards from the same bundle.
    super("kfw", MY_BUNDLE.getString("KFWa0000001"));

    setDescription(MY_BUNDLE.getString("KFWa0000013"));
  }

  public final Bundle getBundle()
  {
    return MY_BUNDLE;
  }

  public String getViewBackgroundTypeID(TopologyAdapter adapter)
  {
    return TYPE_ID_BACKGROUND;
  }

  public boolean acceptViewCreation(Adapter adapter, PBasedModel modelApj)
  {
    return ITVModel.isRelevantContext(modelApj);
  }

  public void deactivate(TopologyAdapter ta)
  {
    removeAdapterData(ta);
  }

  /**
   * Treats double-click as a zoom-pan operation that centers on the clicked
   * point, unless it is handled as a drill-down.
   */
  public void defaultActionRequested(TopologyAdapter ta, TvViewerContentList vcl, MouseEvent evPressedTwice)
  {
    Function f = unit.entry(entryOf.Public, "defaultActionRequested");

    // Drill-down takes precedence, so when it handles the double-click no centering or zooming
    // happens.
    if (SharedContextMenu.handleDrillDown(ta, vcl))
    {
      if (f.isTracing(classOf.Detail))
        f.print("handled as drill-down");
    }
    else
    {
      //
      // Default behavior: center on location and zoom in
      //
      if (ta.inGraphicMode())
      {
        // Zooms only when the selection is empty; a double-click with any element selected does
        // nothing here.
        if (vcl.totalSelectedCount(false) == 0)
        {
          TvCmdData data = ta.getViewer().createCmdData();
          // The clicked mouse coordinates go into the command data under "cd.focus.point", which
          // is passed with the sequence to executeCmd.
          data.setPoint("cd.focus.point", new RuPoint(evPressedTwice.getPoint()));

          TvCmdSequence cs = new TvCmdSequence("graphic");
          cs.add(new TvGraphicCenterOnPoint());
          // Centering runs before zooming, so the zoom to density 10 happens around the clicked
          // point.
          cs.add(new TvGraphicZoomToDensity(10));

          ta.getViewer().executeCmd(cs, data);
        }
      }
    }

    f.exit();
  }

  public void splitterChangeNotification(TopologyAdapter ta, int position)
  {
    // Let info window have a fixed ratio
  }

  /**
   * Rebuilds the holder's contents. With a splitter, the topology panel sits on the left and a new
   * info area on the right. Without one, infoArea_ is cleared, which makes uiSelectionChanged and
   * uiResourceChanged return early.
   */
  private void reconfigureUI(TopologyAdapter ta, boolean splitterRequired)
  {
    AdapterInstanceData aid = getAdapterData(ta);
    JPanel holder = (JPanel) ta.getJComponent();

    // Clears the old children first, because the topology panel is re-added below and must not
    // stay inside an earlier splitter.
    holder.removeAll();
    if (splitterRequired)
    {
      // A fresh info area is made on each reconfiguration, with this Product as its formatter.
      aid.infoArea_ = new TvInfoArea(this);

      JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false, ta
        .getTopologyPanel(), aid.infoArea_);
      splitter.setDividerSize(6);
      splitter.setOneTouchExpandable(true);
      // Sets the divider to 75% on the first two resize events and then removes itself. For
      // example, the countdown goes 2→1 on the first resize and 1→0 on the second, after which the
      // user's divider position is kept.
      splitter.addComponentListener(new ComponentAdapter()
      {
        byte removeCountDown = 2;

        public void componentResized(ComponentEvent e)
        {
          JSplitPane sp = (JSplitPane) e.getComponent();
          // A proportional divider location depends on the pane's current size, which is why it is
          // applied on resize rather than at construction.
          sp.setDividerLocation(0.75);

          if (--removeCountDown == 0)
          {
            sp.removeComponentListener(this);
          }
        }
      });

      holder.add(splitter, BorderLayout.CENTER);

      // Fills the new info area with the current selection immediately, instead of waiting for the
      // next selection event.
      uiSelectionChanged(ta);           // initialize info area window with current selection
    }
    else
    {
      aid.infoArea_ = null;
      holder.add(ta.getTopologyPanel(), BorderLayout.CENTER);
    }
  }

  /**
   * Info area for one adapter, plus the single element it currently shows (null when it shows the
   * status snapshot).
   */
  private static class AdapterInstanceData
  {
    TvInfoArea  infoArea_;
    ITvDisplayableElementInfo infoDEI_;
  }

  private static final String KEY_DATA = Product.class.getName();
  /**
   * Static, so it is shared by all Product instances; an entry stays until deactivate calls
   * removeAdapterData.
   */
  private static final Map adapterData_ = new HashMap(); // keyed by adapter unique ID

  /**
   * Returns the adapter's entry, creating and storing an empty one if absent, so even a lookup
   * adds an entry.
   */
  private final AdapterInstanceData getAdapterData(TopologyAdapter ta)
  {
    String id = ta.getUniqueID();
    AdapterInstanceData aid = (AdapterInstanceData) adapterData_.get(id);

    if (aid == null)
    {
      aid = new AdapterInstanceData();
      adapterData_.put(id, aid);
    }
    
    return aid;
  }

  private final void removeAdapterData(TopologyAdapter ta)
  {
    adapterData_.remove(ta.getUniqueID());
  }

  /**
   * With exactly one element selected, shows that element's details and remembers it for
   * uiResourceChanged. With zero or several selected, shows a status snapshot and forgets the
   * element.
   */
  public void uiSelectionChanged(TopologyAdapter ta)
  {
    AdapterInstanceData aid = getAdapterData(ta);
    if (aid.infoArea_ == null) return;

    TvViewerContentList vcl = ta.getCurrentlySelected();
    if (vcl.totalSelectedCount(false) == 1)
    {
      // A count of 1 means the DEI list for the selection holds that one element at index 0.
      ITvDisplayableElementInfo dei = (ITvDisplayableElementInfo) ta.getViewer().getModel()
        .getDEIs(vcl).get(0);
      aid.infoArea_.updateInfoArea(dei);
      aid.infoDEI_ = dei;
    }
    else
    {
      TvAnyStatusSnapshot.SnapshotList sl = (TvAnyStatusSnapshot.SnapshotList) ta.getViewer()
        .executeCmd(new TvAnyStatusSnapshot()).getObject("cd.statusSnapshot");
      aid.infoArea_.updateInfoArea("    Status Snapshot", getInfoString(sl));
      aid.infoDEI_ = null;
    }
  }

  /**
   * Refreshes only when a single element is being tracked. The updated info is looked up by
   * findDEIBySecondary, and if no match is found the info area keeps its previous content.
   */
  public void uiResourceChanged(TopologyAdapter ta, final TvDisplayableElementInfoList deil)
  {
    AdapterInstanceData aid = getAdapterData(ta);
    if (aid.infoArea_ == null) return;

    if (aid.infoDEI_ != null)
    {
      ITvDisplayableElementInfo dei = deil.findDEIBySecondary(aid.infoDEI_);
      if (dei != null)
      {
        aid.infoArea_.updateInfoArea(dei);
      }
    }
  }
  

  /**
   * HTML attribute sets: font size +1, right alignment and a bold style.
   */
  private static SimpleAttributeSet AS_FONT_1 = new SimpleAttributeSet();
  static
  {
    AS_FONT_1.addAttribute(HTML.Attribute.SIZE, "+1");
  }

  private static SimpleAttributeSet RIGHT_ALIGN = new SimpleAttributeSet();
  static
  {
    RIGHT_ALIGN.addAttribute(HTML.Attribute.ALIGN, "right");
  }

  private static SimpleAttributeSet TD_TITLE = new SimpleAttributeSet();
  static
  {
    TD_TITLE.addAttribute(HTML.Attribute.STYLE, "font-weight:bold;");
  }

  /**
   * Shared by every Product instance and built once in getAppSingleton.
   */
  private static ITvApp app_;

  /**
   * The G and T variants are the graphic-mode and table-mode templates that updateStatusLine
   * chooses between; fTtConn formats connection tooltips.
   */
  private static RuFormatter fStatusSlot1G, fStatusSlot1T, fStatusSlot3G, fStatusSlot3T, fTtConn, fTtNode;

  static
  {
    fStatusSlot1G = new RuFormatter(MY_BUNDLE.getString("INFRASTRUCTURE_STATUS_SLOT1_GRAPHIC")
      );
    fStatusSlot1T = new RuFormatter(MY_BUNDLE.getString("INFRASTRUCTURE_STATUS_SLOT1_TABLE")
      );
    fStatusSlot3G = new RuFormatter(MY_BUNDLE.getString("INFRASTRUCTURE_STATUS_SLOT3_GRAPHIC")
      );
    fStatusSlot3T = new RuFormatter(MY_BUNDLE.getString("INFRASTRUCTURE_STATUS_SLOT3_TABLE")
      );
    fTtConn = new RuFormatter(MY_BUNDLE.getString("INFRASTRUCTURE_TOOLTIP_LINK")
      );
    fTtNode = new RuFormatter(MY_BUNDLE.getString("INFRASTRUCTURE_TOOLTIP_NODE")
      );
  }

  public String getInfoString(ITvDisplayableElementInfo dei, boolean switchText)
  {
    return "";
  }

  public String getInfoString(final TvAnyStatusSnapshot.SnapshotList sl)
  {
    return "";
  }

  /**
   * Starts with only the topology panel in the center of a BorderLayout holder, the same place
   * where reconfigureUI later puts either the panel or a splitter.
   */
  public JPanel configureUI(TopologyAdapter ta)
  {
    String id = ta.getUniqueID();

    JPanel holder = new JPanel(new BorderLayout());
    holder.add(ta.getTopologyPanel(), BorderLayout.CENTER);

    return holder;
  }

  public RuStatusLine makeStatusLine()
  {
    return new RuStatusLine(OTHER_STATUS);
  }

  /**
   * Slot 0 and slot 2 use the formatter for the current mode applied to aux. Slot 1 shows Util's
   * status message, with null turned into an empty string.
   */
  public void updateStatusLine(TopologyAdapter ta, Map aux)
  {
    boolean inGraphicMode = ta.inGraphicMode();

    String slot1 = (inGraphicMode ? fStatusSlot1G.format(aux) : fStatusSlot1T.format(aux));
    ta.getTopologyPanel().getStatusLine().updateSlot((byte) 0,
      slot1);

    final String message = Util.getStatusMessage(ta);
    String slot2 = ((message == null || message.length() == 0) ? "" : message);
    ta.getTopologyPanel().getStatusLine().updateSlot((byte) 1,
      slot2);

    String slot3 = (inGraphicMode ? fStatusSlot3G.format(aux) : fStatusSlot3T.format(aux));
    ta.getTopologyPanel().getStatusLine().updateSlot(OTHER_STATUS, slot3);
  }

  
  public TvViewerContentList getPropertiesPreviewContent(final TopologyAdapter ta)
  {
    // Copies the state of the adapter stored under property "-4066" into this preview adapter's
    // state before building the preview content.
    TopologyAdapter primaryAdapter = (TopologyAdapter)ta.getProperty("-4066");
    ITVState state = Util.getState(primaryAdapter.getTopologyViewContext());
    Util.getState(ta.getTopologyViewContext()).saveState(state);
    return TopologyPreviewContent.make(ta);
  }

  /**
   * Sets the context property "-4070" on every call, even after the app exists. The app itself is
   * built only on the first call, using that call's locale, and later calls return it unchanged.
   */
  public final ITvApp getAppSingleton(TopologyAdapter ta)
  {
    if (ta.getContext() != null)
    {
      ta.getContext().putProperty("-4070", Boolean.TRUE);
    }

    if (app_ == null)
    {
      TvListOfMetaData md = DataFactory.listOfMetaData();
      TvResTypeList rtl = DataFactory.getResTypeList();
      TvStatusList  sl = DataFactory.getStatusList();

      // Both the text lookup and the image lookup use MY_BUNDLE, the value getBundle returns.
      TopologyAppSupport tas = new TopologyAppSupport(false).addBundleForNonQualifiedText(this
        .getBundle()).addBundleForNonQualifiedImage(this.getBundle());

      app_ = TvFactory.makeApp(TopologyAdapter.getLocale(), "kfw", tas, md, sl, rtl);

      TvAppProperties appProperties = DataFactory.productAppProperties();
      // Product property layers are added only when DataFactory supplies them; a null leaves the
      // framework defaults in place.
      if (appProperties != null)
        app_.getAppProperties().addLayer(appProperties);

      TvViewerProperties viewerProperties = DataFactory.productViewerProperties();
      if (viewerProperties != null)
        app_.getViewerProperties().addLayer(viewerProperties);
    }

    return app_;
  }

  /**
   * Populates the toolbar items for the current viewer mode.
   *
   * @param ta TopologyAdapter in use
   * @param s Snapshot of UI component configuration
   */
  public void populateToolBar(TopologyAdapter ta, CommonUI.Snapshot s)
  {
    // Any mode other than graphic gets the table toolbar.
    if (ta.inGraphicMode())
      Toolbar.graphicMode(ta, s, this.getBundle());
    else
      Toolbar.tableMode(ta, s, this.getBundle());
  }

  /**
   * Applies the default view to the adapter's viewer.
   */
  public void populateViewContent(TopologyPopulater p)
  {
    TopologyAdapter ta = p.getAdapter();
    TopologyViewContext c = p.getContext();
    ITVGenerator view = ViewFactory.getSingleton().getDefaultView();

    // The view context must be set before applyTo, and populationComplete is called only after the
    // view has been applied.
    view.setViewContext(c);
    view.applyTo(ta, ta.getViewer());

    p.populationComplete();
  }

  /**
   * @return SimpleDateFormat used by the product to format timestamps, as they appear to end-users
   */
  public SimpleDateFormat getTimestampFormatter()
  {
    // Medium-length date style from the framework utility.
    return FW_Utility.getDateFormatter(DateFormat.MEDIUM);
  }

  public String uiTooltipRequestedForNode(TopologyAdapter ta, ITvDisplayableElementInfo dei)
  {
    // Fills the inserts map from the element, and then lets an ITVElement resource add its own
    // values through export.
    Map aux = TvInserts.makeToolTip(dei, getTimestampFormatter());

    TvRes res = (dei == null) ? null : dei.getRes();
    if (res != null && res instanceof ITVElement)
    {
      ((ITVElement) res).export(aux);
    }

    // split the template into table rows and keep only rows with values
    String[] template = MY_BUNDLE.getString("INFRASTRUCTURE_TOOLTIP_NODE").split(
      "\\<tr\\>");

    StringBuffer sb = new StringBuffer(template[0]).append("<tr>").append(template[1]).append(
      "<tr>").append(template[2]).append((aux.get(TOOLTIP_PRODUCT).equals("")) ? "" : "<tr>" +
      template[3]).append((aux.get(TOOLTIP_VERSION).equals("")) ? "" : "<tr>" + template[4])
      .append((aux.get(TOOLTIP_HOSTINFO).equals("")) ? "" : "<tr>" + template[5]).append(
      (aux.get("loc").equals("")) ? "" : "<tr>" + template[6]).append(
      (aux.get(TOOLTIP_GLOBAL_TIMESTAMP).equals("")) ? "</table></html>" : "<tr>" +
      template[7]);

    // The trimmed template is then filled with the same inserts.
    return new RuFormatter(sb.toString()).format(aux);
  }

  /**
   * Builds the connection tooltip; returns an empty string if the element
   * is not a connection or its resources cannot be resolved.
   */
  public String uiTooltipRequestedForConnection(TopologyAdapter ta, ITvDisplayableElementInfo dei)
  {
    String rc;
    
    // Any exception in this block, such as the element not being a TvConnectionLink or a ref tag
    // with no matching resource, produces an empty tooltip.
    try
    {
      Map aux = TvInserts.makeToolTip(dei, getTimestampFormatter());
      TvConnectionLink cl = (TvConnectionLink) dei.getElement();
      
      // Obtain upstream and downstream resources
      TvViewerContentList vcl = ta.getViewer().getModel().getModelData();
      String resToRefTag = cl.getToRefTag();
      String resFromRefTag = cl.getFromRefTag();
      
      // Both endpoints are resolved by ref tag in the viewer's model data.
      TvRes resFrom = vcl.getResList().findRes(resFromRefTag);
      TvRes resTo = vcl.getResList().findRes(resToRefTag);
      
      aux.put(TOOLTIP_SOURCE, resFrom.getName());
      aux.put(TOOLTIP_DESTINATION, resTo.getName());
      
      String abbrev = dei.getResTypeAbbrev();
      // A connection whose destination has resource type "NODE" is labeled with the bundle string
      // KFWa0000012; any other connection uses the element's resource-type abbreviation.
      if ("NODE".equals(resTo.getResTypeRefTag()))
        abbrev = MY_BUNDLE.getString("KFWa0000012");
      aux.put(TOOLTIP_CONNECTIONTYPE, abbrev);
      rc = fTtConn.format(aux);
    }
    catch (Exception ex)
    {
      rc = "";
    }
    
    return rc;
  }

  /**
   * Uses the element name as tooltip.
   */
  public String uiTooltipRequestedForBus(TopologyAdapter ta, ITvDisplayableElementInfo dei)
  {
    // Bus tooltips are just the element's name.
    return dei.getName();
  }
  
  /**
   * Tooltip requested for selected link
   */
  public String uiTooltipRequestedForLink(TopologyAdapter ta, ITvDisplayableElementInfo dei)
  {
    return "";
  }

  public void backgroundContextMenuRequested(TopologyAdapter ta, TopologyAdapter.PopupContext pc,
      MenuDefinition md, ActionDispatcher ad)
  {
    // Graphic mode offers overview, fit-to-window and view-as-table; table mode offers
    // view-as-graphic. Both then add a separator and the shared background entries, and any other
    // mode adds nothing.
    if (ta.inGraphicMode())
    {
      addAction(ActionFactory.makeOverview(ta), md, ad);
      addAction(ActionFactory.makeFitToWindow(ta), md, ad);
      addAction(ActionFactory.makeViewAsTable(ta), md, ad);

      md.addSeparator();
      SharedContextMenu.forBackground(ta, pc, md, ad, ViewFactory.getSingleton());
    }
    else if (ta.inTableMode())
    {
      addAction(ActionFactory.makeViewAsGraphic(ta), md, ad);

      md.addSeparator();
      SharedContextMenu.forBackground(ta, pc, md, ad, ViewFactory.getSingleton());
    }
  }

  public void objectContextMenuRequested(TopologyAdapter ta, TopologyAdapter.PopupContext pc, MenuDefinition md,
      ActionDispatcher ad)
  {
    // Object menus come entirely from SharedContextMenu.
    SharedContextMenu.forObjects(ta, pc, md, ad);
  }
  
  public final ComputerToggle getComputerToggleCommand()
  {
    if (computerToggle_ == null)
    {
      computerToggle_ = new ComputerToggle();
    }

    return computerToggle_;
  }
 
  /**
   * After the base update, elements of type 100 get their resource's "NODE" value copied into a
   * property when the resource has one. If the resource type is RT_N_CNP_HUB, property "-5603" is
   * set to RT_N_CNP_CMS.
   */
  public void updateTopologyObject(TopologyAdapter ta, TopologyObject to)
  {
    super.updateTopologyObject(ta, to);

    ITvDisplayableElementInfo dei = to.wrappedObject();
    if (dei.getType() == 100)
    {
      TvRes res = dei.getRes();
      if (res.containsKey("NODE"))
      {
        to.putProperty("NODE", res.getString("NODE"));
      }
      TvResType rt = dei.getResType();
      if (RT_N_CNP_HUB.equals(rt.getTag()))
      {
        to.putProperty("-5603", RT_N_CNP_CMS);
      }
    }
  }

  public void uiModeChanged(TopologyAdapter ta, boolean graphicNow, boolean tableNow)
  {
    super.uiModeChanged(ta, graphicNow, tableNow);

    // Records the mode in the view state only outside population, so changes the application makes
    // while populating are not saved as user choices.
    if (ta.isPopulationInProgress() == false)
    {
      // only update ITVState if modifications performed by user
      // modifications performed by the application get applied automatically
      Util.setTopologyMode(ta.getTopologyViewContext(), ta.getViewerMode());
    }
  }
  
  /**
   * Restores the topology from its cache, or sets up the cache on first activation.
   */ 
  public void activate(TopologyAdapter ta, boolean initial)
  {
    ta.getWorkspace();
    // An existing cache is restored. Otherwise a new cache is registered with view-context, find,
    // selection and navigation parts, in that order.
    if (TopologyCache.hasCache(ta))
    {
      TopologyCache.restoreFromCache(ta, false);
    }
    else
    {
      TopologyCache tc = TopologyCache.getCache(ta);

      tc.add(new TopologyCache.ViewContext());
      tc.add(new TopologyCache.Find(false));
      tc.add(new TopologyCache.Selection());
      tc.add(new TopologyCache.Navigation());
    }
  }

  public TopologyBasedProduct.PropertiesData getPropertiesData(final TopologyAdapter ta)
  {
    // The Properties view excludes categories 3 and 5 and includes 50.
    TopologyBasedProduct.PropertiesData pd = new TopologyBasedProduct.PropertiesData();  // our own model for populating the Properties view ...

    pd.exclude((byte) 3)
      .exclude((byte) 5)
      .include((byte) 50);

    return pd;
  }
} // class Product
