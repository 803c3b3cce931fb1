package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.AdapterType;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResImage;
import candle.fw.pres.adapters.topo.ITopologyMultipleProviders;
import candle.fw.pres.adapters.topo.TopologyBackground;
import candle.fw.pres.adapters.topo.TopologyBasedProduct;
import candle.fw.pres.adapters.topo.TopologyCache;
import candle.fw.pres.adapters.topo.TopologyManager;
import candle.fw.pres.adapters.topo.TopologyObject;
import candle.fw.pres.adapters.topo.TopologyPanel;
import candle.fw.pres.adapters.topo.TopologyPopulater;
import candle.fw.pres.adapters.topo.TopologyUIContext;
import candle.fw.pres.adapters.topo.TopologyViewContext;
import candle.fw.pres.adapters.topo.toolbar.CommonUI;
import candle.fw.pres.adapters.topo.tv.ATvTopologyAdapterCmd;
import candle.fw.pres.dialogs.TopologyPropertiesPanel;
import candle.fw.pres.dialogs.TopologyProviderDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.resources.KjrBundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Typed;

import com.ibm.ps.reuse.data.RuAttributes;
import com.ibm.ps.reuse.data.RuColor;
import com.ibm.ps.reuse.data.RuDataMap;
import com.ibm.ps.reuse.data.RuEnum;
import com.ibm.ps.reuse.data.RuFont;
import com.ibm.ps.tv.api.ITvDisplayableElementInfo;
import com.ibm.ps.tv.api.ITvViewer;
import com.ibm.ps.tv.api.ITvViewerCallbacks;
import com.ibm.ps.tv.api.TvViewerContentList;
import com.ibm.ps.tv.api.TvViewerProperties;
import com.ibm.ps.tv.api.cmd.ATvCmd;
import com.ibm.ps.tv.api.cmd.TvAnySelectionQuery;
import com.ibm.ps.tv.api.cmd.TvAnyStatusSnapshot;
import com.ibm.ps.tv.api.cmd.TvCmdData;
import com.ibm.ps.tv.api.cmd.TvCmdUtil;
import com.ibm.tivoli.tep.itmtopo.impl.Product;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A view showing a topology: the objects and relations a topology based product (registered with
 * the TopologyManager) gives, in the product's viewer, as a graphic or a table, with the product's
 * tool bar and status line. The product is the one the state names ("-5604", its provider
 * "-5606"); a view without one asks, when first shown, which provider is to give its topology.
 * The view fills itself (TopologyPopulater) from its view context; its context's model does not
 * drive it. The viewer's context menu offers the product's actions and those of the object types
 * of what it is asked on: the topology objects, or the view's background.
 */
public class TopologyAdapter extends PresentationAdapter implements ITvViewerCallbacks {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("TopologyAdapter", "candle.fw.pres.adapters", "1.0");

	private static final String KEY_PRODUCT = "-5604", KEY_PROVIDER = "-5606", KEY_VIEWER = "TV_VIEWER_PROPERTIES",
		KEY_CONTEXT = "TV_VIEW_CONTEXT";

	static {
		// Registered once, when the class loads, so that getProduct can find this product by its
		// tag.
		TopologyManager.getSingleton().register(new Product());
	}

	private final JPanel outer_ = new JPanel(new BorderLayout());
	private final ToolBarAdapter toolBar_ = new ToolBarAdapter();
	private final TopologyUIContext uic_ = new TopologyUIContext();
	private JComponent ui_;
	private TopologyPanel panel_;
	private TopologyViewContext tvc_;
	private TvViewerProperties stateVP_;
	private PopupContext popup_;
	private String mode_;
	private Date refreshed_;
	private boolean populating_, cleanedUp_, restored_;
	private JDialog overview_;

	public TopologyAdapter() {
		outer_.add((Component) toolBar_.getComponent(), BorderLayout.PAGE_START);
	}

	//=========================== resources ==================================

	public static Bundle getBundle() {
		return KfwBundle.getBundle();
	}

	public static Bundle getImageBundle() {
		return KfwImageBundle.getBundle();
	}

	/** The texts of the viewer library's own keys. */
	public static Bundle getPSBundle() {
		return KjrBundle.getBundle();
	}

	public static Locale getLocale() {
		return BundleManager.getCurrentLocale();
	}

	public static String nls(String key) {
		return getBundle().getString(key);
	}

	public static String msg(String key) {
		return ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle").getString(key);
	}

	public static String getTopologyIconKey() {
		return "KFWtv01_ICON";
	}

	public static ImageIcon getTopologyIcon() {
		return new ImageIcon(ResImage.getImage(getTopologyIconKey()));
	}

	//=========================== product and viewer =========================

	/** The product giving the topology; null until one is chosen. */
	public TopologyBasedProduct getProduct() {
		String tag = getState() == null ? null : (String) getState().getProperty(KEY_PRODUCT);
		return tag == null ? null : TopologyManager.getSingleton().findProduct(tag);
	}

	public ITvViewer getViewer() {
		return panel_ == null ? null : panel_.getViewer();
	}

	public TopologyPanel getTopologyPanel() {
		return panel_;
	}

	/** The product's user interface holding the topology panel. */
	public JComponent getJComponent() {
		return ui_;
	}

	public Object getComponent() {
		return outer_;
	}

	public ToolBarAdapter getToolBarAdapter() {
		return toolBar_;
	}

	public TopologyUIContext getTopologyUIContext() {
		return uic_;
	}

	/** Whether this view is the preview of the properties dialog of the view in "-4066". */
	public boolean isPropertiesPreview() {
		return getProperty("-4066") != null;
	}

	public boolean cleanupPerformed() {
		return cleanedUp_;
	}

	public String getViewerMode() {
		return mode_;
	}

	public boolean inGraphicMode() {
		return "graphic".equals(mode_);
	}

	public boolean inTableMode() {
		return "table".equals(mode_);
	}

	public boolean isPopulationInProgress() {
		return populating_;
	}

	public void setBusy(boolean busy) {
		populating_ = busy;
		outer_.setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}

	/** The viewer properties of the state: a layer of the viewer's properties, kept in the state. */
	public TvViewerProperties getStateViewerProperties() {
		if (stateVP_ == null) {
			// Needs a product, so this is only valid once one is chosen. The layer sits over the
			// product's metadata viewer properties.
			stateVP_ = new TvViewerProperties(getProduct().getAppSingleton(this).getMetaDataList().getViewerProperties());
			fromState(stateVP_, (PBased) (getState() == null ? null : getState().getProperty(KEY_VIEWER)));
		}
		return stateVP_;
	}

	/** Keeps the viewer properties in the state and shows the view with them. */
	public void putStateViewerProperties(TvViewerProperties vp) {
		Function f = unit.entry(entryOf.Public, "putStateViewerProperties(TvViewerProperties)");
		getState().putProperty(KEY_VIEWER, toState(vp));
		if (getWorkspace() != null)
			getWorkspace().setWorkspaceChanged(true);
		updateComponentFromState();
		f.exit();
	}

	//=========================== view context and population ================

	public TopologyViewContext getTopologyViewContext() {
		if (tvc_ == null) {
			tvc_ = new TopologyViewContext();
			Object saved = getState() == null ? null : getState().getProperty(KEY_CONTEXT);
			if (saved instanceof PropertySet)
				tvc_.addProperties((PropertySet) saved);
		}
		return tvc_;
	}

	public void putTopologyViewContext(TopologyViewContext tvc) {
		tvc_ = tvc;
	}

	/**
	 * Fills the viewer anew for the view context, in a thread of its own. A new context not reached
	 * through the navigation history puts the one shown before into the history.
	 */
	public void initiateViewContentPopulation(TopologyViewContext tvc) {
		Function f = unit.entry(entryOf.Public, "initiateViewContentPopulation(TopologyViewContext)");
		// The shown context is taken before it is replaced, so the history receives the one being
		// left. Moves made through the history only clear their flag and add nothing. The same
		// context passed again is not added either.
		TopologyViewContext old = tvc_;
		if (tvc.wasNavigationInitiated())
			tvc.setNavigationInitiated(false);
		else if (old != null && old != tvc && uic_.hasNavigation())
			uic_.getNavigation(this).addToHistory(old, tvc);
		tvc_ = tvc;
		// The busy flag is set before the thread starts. While it is set, updateComponentFromModel
		// and updateComponentFromState start no second fill.
		setBusy(true);
		new Thread(new TopologyPopulater(this, tvc), "TopologyPopulater").start();
		f.exit();
	}

	/** The viewer has its content: restores what the cache kept, shows it, updates the status line. */
	public void viewContentPopulated(TopologyPopulater populater) {
		Function f = unit.entry(entryOf.Public, "viewContentPopulated(TopologyPopulater)");
		// A fill may finish after the view was cleaned up or before it has a viewer. Its result is
		// then ignored.
		if (!cleanedUp_ && getViewer() != null) {
			refreshed_ = new Date();
			getTopologyViewContext().setName(getViewer().getViewerProperties().getString("name"));
			getProduct().postViewContentPopulated(this);
			TopologyCache.restoreFromCache(this, true);
			getProduct().uiInitialDisplay(this, restored_ ? 2 : 0, 0);
			// restored_ is set from the cache in activate and serves a single fill only.
			restored_ = false;
			updateStatusLine();
		}
		f.exit();
	}

	/** The counts of the status line: modNodes, selNodes, hidNodes, and refresh, the time filled. */
	public void updateStatusLine() {
		if (panel_ == null || !panel_.usingStatusLine())
			return;
		ITvViewer v = getViewer();
		int all = v.getModel().getModelData().getNodeForResCount();
		int shown = ((List) v.executeCmd(new TvAnyStatusSnapshot()).getObject("cd.statusSnapshot")).size();
		Map m = new HashMap();
		m.put("modNodes", Integer.valueOf(all));
		m.put("selNodes", Integer.valueOf(getCurrentlySelected().getNodeForResCount()));
		// Nodes in the model minus those in the status snapshot. For example, 10 in the model and
		// 7 in the snapshot show 3 hidden.
		m.put("hidNodes", Integer.valueOf(all - shown));
		// Stays empty until the first fill completes.
		m.put("refresh", refreshed_ == null ? "" : getProduct().getTimestampFormatter().format(refreshed_));
		getProduct().updateStatusLine(this, m);
	}

	public TvViewerContentList getCurrentlySelected() {
		return TvCmdUtil.getVCL(getViewer().executeCmd(new TvAnySelectionQuery()));
	}

	/** The first object of the viewer's selection, as a topology object; null when none is selected. */
	public TopologyObject getSelectedTopologyObject() {
		List deis = getViewer().getModel().getDEIs(getCurrentlySelected());
		// The first element in the order getDEIs returns.
		return deis.isEmpty() ? null : makeTopologyObject((ITvDisplayableElementInfo) deis.get(0));
	}

	public PopupContext getPopupContext() {
		return popup_;
	}

	/** Shows or hides a window with the whole graphic, scaled to fit it. */
	public ATvCmd getOverviewCommand() {
		return new ATvTopologyAdapterCmd() {
			public void myImpl(TvCmdData cmdData, TopologyAdapter vca) {
				vca.toggleOverview();
			}
		};
	}

	private void toggleOverview() {
		// A second call closes the window opened by the first.
		if (overview_ != null) {
			overview_.dispose();
			overview_ = null;
			return;
		}
		final JComponent gui = getViewer().getGuiComponent();
		overview_ = new JDialog(SwingUtilities.getWindowAncestor(outer_), nls("KFWtvP03"));
		overview_.getContentPane().add(new JComponent() {
			protected void paintComponent(Graphics g) {
				Graphics2D g2 = (Graphics2D) g.create();
				// The smaller of the two ratios keeps the aspect. A 960×540 graphic in the 240×180
				// window gives min(0.25, 0.33) = 0.25. Math.max(1, …) avoids dividing by zero
				// before the viewer has a size.
				double s = Math.min((double) getWidth() / Math.max(1, gui.getWidth()), (double) getHeight() / Math.max(1, gui.getHeight()));
				g2.scale(s, s);
				gui.print(g2);
				g2.dispose();
			}
		});
		overview_.setSize(240, 180);
		overview_.setLocationRelativeTo(outer_);
		overview_.setVisible(true);
	}

	//=========================== lifecycle ==================================

	/**
	 * On the first activation the product is chosen if the state names none, then the view is
	 * built and filled; later activations fill it again from what the cache kept.
	 */
	public void activate() {
		Function f = unit.entry(entryOf.Public, "activate()");
		super.activate();
		// If the dialog is cancelled the view stays unbuilt, and the next activation asks again.
		if (getProduct() == null && !chooseProduct()) {
			f.exit();
			return;
		}
		// A missing panel means the view has not been built yet. The product is told whether this
		// is a later activation.
		boolean first = panel_ == null;
		if (first)
			buildUI();
		// This is read before the fill starts, since viewContentPopulated uses it.
		restored_ = TopologyCache.hasCache(this);
		getProduct().activate(this, !first);
		initiateViewContentPopulation(getTopologyViewContext());
		f.exit();
	}

	/** Asks which provider gives the topology of the view; false when none was chosen. */
	private boolean chooseProduct() {
		TopologyProviderDialog dialog = new TopologyProviderDialog(this);
		dialog.pack();
		dialog.setLocationRelativeTo(outer_);
		dialog.setVisible(true);
		ITopologyMultipleProviders.Provider p = dialog.getProvider();
		if (p == null)
			return false;
		// A state is made if there is none, so the choice can be kept in it.
		if (getState() == null)
			setState(new PBasedModel());
		getState().putProperty(KEY_PRODUCT, p.getProduct().getTag());
		getState().putProperty(KEY_PROVIDER, p.getId());
		return true;
	}

	private void buildUI() {
		TopologyBasedProduct product = getProduct();
		panel_ = new TopologyPanel(this);
		// getViewer needs panel_, so the panel must exist before the mode is read and before the
		// product configures the UI.
		mode_ = getViewer().getViewerProperties().getString("mode");
		ui_ = product.configureUI(this);
		outer_.add(ui_, BorderLayout.CENTER);
		rebuildToolBar();
		product.applyKeyboardAccelerators(this);
		outer_.revalidate();
	}

	private void rebuildToolBar() {
		// The snapshot is taken before the tool bar is emptied and is then handed to the product.
		CommonUI.Snapshot snapshot = new CommonUI.Snapshot(this);
		toolBar_.removeAll();
		// A properties dialog's preview gets an empty tool bar.
		if (!isPropertiesPreview())
			getProduct().populateToolBar(this, snapshot);
		toolBar_.getToolBar().revalidate();
		toolBar_.getToolBar().repaint();
	}

	public void deactivate() {
		Function f = unit.entry(entryOf.Public, "deactivate()");
		if (panel_ != null) {
			// The cache is saved before the product is deactivated. The next activate reads it
			// through hasCache.
			TopologyCache.saveToCache(this);
			getProduct().deactivate(this);
		}
		super.deactivate();
		f.exit();
	}

	public void cleanup() {
		Function f = unit.entry(entryOf.Public, "cleanup()");
		// Set first, so callbacks posted with invokeLater and fills that complete later find the
		// view cleaned up and do nothing.
		cleanedUp_ = true;
		super.cleanup();
		// The overview window is closed together with the view.
		if (overview_ != null)
			overview_.dispose();
		if (panel_ != null)
			panel_.objectHouseKeeping();
		if (uic_.hasNavigation())
			uic_.getNavigation(this).objectHouseKeeping();
		toolBar_.cleanup();
		f.exit();
	}

	/** Fills the view again (the model of the context does not drive it); a properties dialog's preview is built by it. */
	public void updateComponentFromModel(PBasedModel model) {
		// The first update of a preview builds it. A built view is filled again unless a fill is
		// running. An unbuilt view that is not a preview is left alone.
		if (panel_ == null && isPropertiesPreview())
			activate();
		else if (panel_ != null && !populating_)
			initiateViewContentPopulation(getTopologyViewContext());
	}

	/** Shows the viewer properties the state holds now. */
	public void updateComponentFromState() {
		// Until the layer is first asked for, there is nothing to refresh.
		// getStateViewerProperties reads the state at that point.
		if (stateVP_ == null)
			return;
		// The keys are copied first because removing from the layer while iterating its own key
		// set would fail. Emptying the layer before reading the state back drops values the state
		// no longer holds.
		for (Iterator i = new ArrayList(stateVP_.keySet()).iterator(); i.hasNext();)
			stateVP_.remove((String) i.next());
		fromState(stateVP_, (PBased) getState().getProperty(KEY_VIEWER));
		if (panel_ != null && !populating_)
			initiateViewContentPopulation(getTopologyViewContext());
	}

	/** Keeps the view context and what the product saves in the state. */
	public void updateStateFromComponent() {
		if (panel_ != null) {
			getState().putProperty(KEY_CONTEXT, getTopologyViewContext().exportPersistedStateAsPBased());
			getProduct().saveState(this, getState());
		}
	}

	/** The sheets of the view's properties: the type's, the topology properties, and those the product adds. */
	protected String[] getEditSheets(AdapterType type) {
		List sheets = new ArrayList();
		if (super.getEditSheets(type) != null)
			sheets.addAll(Arrays.asList(super.getEditSheets(type)));
		// The topology sheet is added only once, even when the type already lists it.
		if (!sheets.contains(TopologyPropertiesPanel.class.getName()))
			sheets.add(TopologyPropertiesPanel.class.getName());
		if (getProduct() != null)
			sheets.addAll(getProduct().getPropertiesData(this).getSheets());
		return (String[]) sheets.toArray(new String[sheets.size()]);
	}

	public Vector getSubstitutableItems() {
		return getProduct().getSubstitutableItems(this);
	}

	public Object getSubstitutableValue(String key) {
		return getProduct().getSubstitutableValue(this, key);
	}

	//=========================== viewer callbacks ===========================

	public void contextMenuRequested(TvViewerContentList selection, MouseEvent event) {
		popup_ = new PopupContext(this, selection);
		// This is safe with nothing selected, because slot 0 then holds the background.
		setCursoredObject(popup_.getTyped()[0]);
		popupRequested(new AdapterInputEvent(this, event));
	}

	public void defaultActionRequested(TvViewerContentList selection, MouseEvent event) {
		getProduct().defaultActionRequested(this, selection, event);
	}

	public void selectionChanged(final TvViewerContentList selection) {
		// The viewer may call this from the populater's thread. The call is posted again, with the
		// same selection, to the event thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					selectionChanged(selection);
				}
			});
			return;
		}
		if (cleanedUp_)
			return;
		getProduct().uiSelectionChanged(this);
		updateStatusLine();
	}

	/** Off the event thread (the viewer filled by the populater) this runs later, on it. */
	public void modeChanged(final String mode, final String oldMode) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					modeChanged(mode, oldMode);
				}
			});
			return;
		}
		if (cleanedUp_)
			return;
		Function f = unit.entry(entryOf.Public, "modeChanged(String,String)");
		mode_ = mode;
		rebuildToolBar();
		getProduct().uiModeChanged(this, inGraphicMode(), "graphic".equals(oldMode));
		updateStatusLine();
		f.exit();
	}

	public String toolTipRequested(ITvDisplayableElementInfo dei) {
		switch (dei.getType()) {
		case ITvDisplayableElementInfo.NODE:
			return getProduct().uiTooltipRequestedForNode(this, dei);
		case ITvDisplayableElementInfo.LINK:
			return getProduct().uiTooltipRequestedForLink(this, dei);
		default:
			return getProduct().uiTooltipRequestedForConnection(this, dei);
		}
	}

	//=========================== context menu ===============================

	/**
	 * The product's actions, then the view's own, with the actions of the object type of the first
	 * target (the cursored object); the action context is the popup context.
	 */
	protected void buildPopup(MenuDefinition def, ActionDispatcher dispatcher, AdapterInputEvent context) {
		Function f = unit.entry(entryOf.Public, "buildPopup(MenuDefinition,ActionDispatcher,AdapterInputEvent)");
		// A selection that counts nothing is treated as a click on the background.
		if (popup_.sTotal == 0)
			getProduct().backgroundContextMenuRequested(this, popup_, def, dispatcher);
		else
			getProduct().objectContextMenuRequested(this, popup_, def, dispatcher);
		super.buildPopup(def, dispatcher, context);
		f.exit();
	}

	/** The popup context, holding the action context of the view. */
	public Hashtable getActionContext() {
		if (popup_ == null)
			return super.getActionContext();
		// The view's entries are merged in on every call. Where a key exists in both, the view's
		// value replaces the popup's.
		popup_.putAll(super.getActionContext());
		return popup_;
	}

	protected Object[] getSelectedObjects() {
		// Null until the first context menu is requested.
		return popup_ == null ? null : popup_.getTyped();
	}

	private TopologyObject makeTopologyObject(ITvDisplayableElementInfo dei) {
		TopologyObject to = new TopologyObject(dei);
		to.setActAsTopologyObject(getProduct().actAsTopologyObject());
		getProduct().updateTopologyObject(this, to);
		return to;
	}

	/**
	 * What a context menu of the view is asked on: the selection (its content list and topology
	 * objects, or the view's background when nothing is selected), counted by kind, and the
	 * viewer's mode. As a Hashtable it is the context of the object actions.
	 */
	public static class PopupContext extends Hashtable {
		/** Selected topology objects, other objects, all; nodes, connections and links among them. */
		public final int sTopo, sNonTopo, sTotal, iNode, iConn, iLink;
		public final boolean inGraphicMode_;
		private final TvViewerContentList vcl_;
		private final Typed[] typed_;

		PopupContext(TopologyAdapter topo, TvViewerContentList vcl) {
			vcl_ = vcl;
			inGraphicMode_ = topo.inGraphicMode();
			iNode = vcl.getNodeForResCount();
			iLink = vcl.getLinkForResList().size();
			iConn = vcl.getConnectionLinkList().size();
			// Nodes, links and connections are all counted as topology objects, and sNonTopo is
			// always 0. For example, 2 nodes and 1 link give sTotal 3.
			sTotal = sTopo = iNode + iLink + iConn;
			sNonTopo = 0;
			List deis = topo.getViewer().getModel().getDEIs(vcl);
			// The array always has at least one slot, so getTyped()[0] exists. With no elements it
			// holds only the background. With three elements the three topology objects replace
			// it.
			typed_ = new Typed[Math.max(1, deis.size())];
			typed_[0] = new TopologyBackground(topo);
			for (int i = 0; i < deis.size(); i++)
				typed_[i] = topo.makeTopologyObject((ITvDisplayableElementInfo) deis.get(i));
		}

		public TvViewerContentList getVCL() {
			return vcl_;
		}

		/** The topology objects of the selection, or the view's background alone. */
		public Typed[] getTyped() {
			return typed_;
		}
	}

	//=========================== viewer properties in the state =============

	/** The values set in the layer, as the state can keep them: texts with a kind mark, attributes as sets. */
	private static PropertySet toState(RuDataMap layer) {
		PropertySet ps = new PropertySet();
		for (Iterator i = layer.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			Object v = layer.getObject(key);
			// Each value becomes a text whose first character marks its kind: a Color is "c" and
			// its RGB int (opaque red gives "c-65536"), a Font is "f" with name, style and size
			// ("Dialog", bold, 12 gives "fDialog|1|12"), then "b", "n", "e" and "s" for the
			// others. A nested RuAttributes becomes a nested set. Values of any other kind are not
			// kept.
			Object s = v instanceof RuAttributes ? toState((RuAttributes) v) : v instanceof Color ? "c" + ((Color) v).getRGB()
				: v instanceof Font ? MessageFormat.format("f{0}|{1,number,#}|{2,number,#}", ((Font) v).getName(), ((Font) v).getStyle(), ((Font) v).getSize())
				: v instanceof Boolean ? "b" + v : v instanceof Number ? "n" + v : v instanceof RuEnum ? "e" + v : v instanceof String ? "s" + v : null;
			if (s != null)
				ps.putProperty(key, s);
		}
		return ps;
	}

	private static void fromState(RuDataMap layer, PBased saved) {
		// A null saved set leaves the layer as it is.
		for (Enumeration e = saved == null ? null : saved.propertyNames(); e != null && e.hasMoreElements();) {
			String key = (String) e.nextElement();
			Object s = saved.getProperty(key);
			// A nested set is read back into its own RuAttributes, the reverse of toState.
			if (s instanceof PBased) {
				RuAttributes a = new RuAttributes();
				fromState(a, (PBased) s);
				layer.setObject(key, a);
				continue;
			}
			// The kind mark is dropped here. Only the font case uses the "|" split.
			String v = ((String) s).substring(1);
			String[] font = v.split("\\|");
			switch (((String) s).charAt(0)) {
			case 'c': layer.setObject(key, new RuColor(Integer.parseInt(v))); break;
			case 'f': layer.setObject(key, new RuFont(font[0], Integer.parseInt(font[1]), Integer.parseInt(font[2]))); break;
			case 'b': layer.setObject(key, Boolean.valueOf(v)); break;
			// Numbers always come back as Double, so "n3" is read as 3.0 whatever type was saved.
			case 'n': layer.setObject(key, Double.valueOf(v)); break;
			case 'e': layer.setObject(key, new RuEnum(Long.parseLong(v))); break;
			default: layer.setObject(key, v);
			}
		}
	}
}
