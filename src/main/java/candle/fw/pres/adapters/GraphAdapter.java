/*
 * Displays a graph model as ILOG grapher nodes and links, optionally drawn over a map background.
 * The map is either a GIF or JPG raster reprojected through a ProjectionFilter, or an IVL vector
 * map whose shapes are re-projected into the grapher. updateComponentFromState reads the state
 * flags (scrolling, layout algorithm, toolbar buttons, grid lines, projection, status bar), and
 * StateListener reacts to later changes of them. A map load finishes asynchronously:
 * showProjection registers this adapter as its own MapLoaderObserver, and the raster path waits
 * for imageUpdate to report ALLBITS. announceLoadComplete then delivers the result on the event
 * dispatch thread, and mapLoadComplete rebuilds the nodes from the model. Node placement by
 * longitude and latitude needs the projection, filter, icon and lineManager that this load sets
 * up.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResString;
import candle.fw.pres.UIFeedbackMgr;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.ImageLoader;
import candle.kjr.util.PropertiesLoader;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.IlvPolyPointsInterface;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvFilledLabel;
import ilog.views.graphic.IlvGraphicPath;
import ilog.views.graphic.IlvIcon;
import ilog.views.graphic.IlvLine;
import ilog.views.graphic.IlvPointArray;
import ilog.views.graphic.IlvPolygon;
import ilog.views.graphic.IlvPolylineLinkImage;
import ilog.views.graphic.IlvReliefLabel;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphLayoutException;
import ilog.views.graphlayout.IlvGraphLayoutReport;
import ilog.views.graphlayout.bus.IlvBusLayout;
import ilog.views.graphlayout.circular.IlvCircularLayout;
import ilog.views.graphlayout.hierarchical.IlvHierarchicalLayout;
import ilog.views.graphlayout.link.IlvLinkLayout;
import ilog.views.graphlayout.random.IlvRandomLayout;
import ilog.views.graphlayout.springembedder.IlvSpringEmbedderLayout;
import ilog.views.graphlayout.topologicalmesh.IlvTopologicalMeshLayout;
import ilog.views.graphlayout.tree.IlvTreeLayout;
import ilog.views.graphlayout.uniformlengthedges.IlvUniformLengthEdgesLayout;
import ilog.views.interactor.IlvPanInteractor;
import ilog.views.interactor.IlvSelectInteractor;
import ilog.views.interactor.IlvZoomViewInteractor;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.projection.IlvEllipsoid;
import ilog.views.maps.projection.IlvEquidistantCylindricalProjection;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.projection.IlvProjectionDictionary;
import ilog.views.maps.projection.IlvProjectionException;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;
import ilog.views.swing.IlvJScrollManagerView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/**
 * <code>GraphAdapter</code> is a presentation adapter that obtains
 * a X-Y coordinate system upon which to lay out its view. It also is
 * an action adapter that filters action events and delivers those to a
 * runnable action context, e.g., the current application.
 *
 * @see candle.fw.pres.PresentationAdapter
 * @see candle.fw.pres.ActionAdapter
 */
public class GraphAdapter extends PresentationAdapter
                          implements ImageObserver,
                                     ActionAdapterListener,
                                     MapLoaderObserver {

  private static final String IBMCopyright = FW_Globals.IBMCopyright;
  /** Function trace unit */
  static Unit unit = null;
  static {
    unit = new Unit("GraphAdapter", "candle.fw.pres.adapters", "1.7");
  }

  /**
   * <code>Action</code> enumerates the types of actions that can be
   * delivered from this view to the containing application.
   *
   */
  public static interface Action {
    static final int  GRAPH_IDENTITY    = 6000;
    static final int  GRAPH_PROJECTION  = 6005;
    static final int  GRAPH_LINES       = 6010; 
    static final int  GRAPH_PAN         = 6015;
    static final int  GRAPH_SELECT      = 6020;
    static final int  GRAPH_ZOOMBOX     = 6025;
    static final int  GRAPH_ZOOMIN      = 6030;
    static final int  GRAPH_ZOOMOUT     = 6035;
    static final int  GRAPH_FILL        = 6040;
  }

  /**
   * Grapher layer indices: the projected map icon in 0, grid lines in 1, nodes and links in 2.
   * GRAPH_LAYERS (3) sizes the IlvGrapher built in the constructor, and each clearing step deletes
   * one of these layers by index.
   */
  protected static final int IMAGE_LAYER  = 0;
  protected static final int LINE_LAYER   = IMAGE_LAYER + 1;
  protected static final int NODE_LAYER   = LINE_LAYER + 1;
  private static final Font popupFont = new Font("SansSerif", Font.PLAIN, 12);
  protected static final int GRAPH_LAYERS = NODE_LAYER + 1;
  /**
   * Alignment values passed with the grid check box to ToolBarAdapter.addComponent.
   */
  static final Float ALIGNX = new Float(0.0f);
  static final Float ALIGNY = new Float(0.5f);

  // properties defining file from which to load the map data

  static final String BOUNDS_PATH = "candle/fw/properties";
  /**
   * maps.properties under BOUNDS_PATH supplies per-image extents to MapExtentProperties; MAPS_PATH
   * prefixes each image, IVL and checksum path.
   */
  static final String BOUNDS_FILE = "maps.properties";
  static final String MAPS_PATH = "candle/fw/resources/maps";

  // this member object is the real display object

  private AdapterExtender basePane;
  /**
   * Observers waiting for the next map load result; fireMapLoaderObservers notifies each one once
   * and then empties the list, so a registration serves a single load.
   */
  private Vector mapLoaderObservers;
  private JPanel graphPanel;
  private JTextField field;
  /**
   * Holds the IVL vector map as read from disk; showProjection() re-projects its contents into the
   * grapher. loadRasterFile empties it and sets it to null.
   */
  private IlvManager sourceManager;
  /**
   * Coordinate system the IVL data is stored in; defaultProjection is used when the file carries
   * none.
   */
  private IlvProjectedCoordinateSystem sourceProjection;
  private IlvProjectedCoordinateSystem defaultProjection;
  private IlvGrapher grapher;
  private IlvManagerView view;
  private IlvJScrollManagerView scrollManView;
  /**
   * Chosen from -4251 in updateComponentFromState; while null, nodes keep the positions that
   * createNode computes.
   */
  private IlvGraphLayout graphLayout;
  private IlvGraphLayoutReport layoutReport;
  private StateListener stateListener;
  private ImageLoader imageLoader;
  /**
   * hasImage is true only after loadImage succeeds; it decides whether convertGraphToNodes clears
   * only the node layer and whether layout fits the view.
   */
  private boolean hasImage;
  private boolean geoImage;
  /**
   * Lets layout fit the view once per adapter.
   */
  private boolean layoutDone;
  private boolean showGrids;
  private boolean showProjection;
  private boolean showButtons;
  private boolean showStatus;
  /**
   * Set whenever the map or the chosen projection changes; mapLoadComplete fits the view to its
   * content only while it is set, then clears it.
   */
  private boolean projectionChanged; 
  /**
   * Starts true so that the first getValidExtents verifies the image checksum. A successful check
   * clears it, and StateListener stores loadImage's result in it after each image change.
   */
  private boolean mapChanged;
  /**
   * True while the loaded map is an IVL file; the grid, tracker and node placement take a
   * different path when it is set.
   */
  private boolean isVectorImage;
  /**
   * Supplies names for nodes whose model has none (see createNode).
   */
  private Random randu;
  private IlvProjection projection;
  private JTextField mapName;
  private Image image;
  private IlvProjectionDictionary dictionary;
  private Toolkit toolkit;
  /**
   * Projection filter of the current raster map; null while a vector map is shown.
   */
  private ProjectionFilter filter;
  private Image projectedImage;
  private IlvIcon icon;
  private String imageName;
  private CoordinateTracker coordinateTracker;
  private LineManager lineManager;
  private Vector projectionList;
  /**
   * Index into projectionList of the projection in use; showProjection callers and the combo box
   * all read it.
   */
  private int projectionIndex;
  private JCheckBox showLines;
  private JComboBox theProjection;
  private ItemListener projectionListener;
  private ItemListener itemListener;
  private ToolBarAdapter tbA;
  private JPanel projectionPanel;
  private JPanel statusPanel;
  /**
   * While a raster image is being projected, updateComponentFromModel ignores calls until the
   * third one; imageUpdate clears the flag once every pixel has arrived.
   */
  private boolean bypassComponentUpdate;
  private int bypassCount;
  //
  // File type capability verification methods
  //
  public static boolean isILOGVectorImageFile(String name) {
    String s = name.substring(name.indexOf('.'));
    s = s.toLowerCase();
    return s.equals(".ivl");
  }

  /**
   * Same first-dot rule as isILOGVectorImageFile; only .gif and .jpg count as raster, so ".jpeg"
   * or ".png" names are not loaded.
   */
  public static boolean isRasterImageFile(String name) {
    int idx = name.indexOf('.');
    String s = name.substring(idx);
    s = s.toLowerCase();    
    return s.equals(".gif") || s.equals(".jpg");
  }

  /**
   * ProjectionMenuItem is a menu item that holds projection
   * information.
   *
   */
  private class ProjectionMenuItem extends  JTextField {
    /**
     * Entry of projectionList and of the projection combo box. It keeps the dictionary name, a
     * projection instance and the position given by the constructor loop; the combo listener
     * copies that position into projectionIndex.
     */
    String projName;
    IlvProjection projection;
    int projIndex;

    ProjectionMenuItem(String projName, IlvProjection projection, int projIndex) {
      super(projName);
      this.projName = projName;
      this.projection = projection;
      this.projIndex = projIndex;
    }

    /**
     * The combo box shows entries through toString, so the user sees the dictionary name.
     */
    public String toString() {
      return projName;
    }

    /**
     * Entries are equal when their projections are of the same class, so a projection made
     * elsewhere finds its entry in projectionList.
     */
    public boolean equals(Object o) {
      return o instanceof ProjectionMenuItem
             && ((ProjectionMenuItem) o).projection.getClass() == projection.getClass();
    }

    /**
     * Hashes the projection class, consistent with equals.
     */
    public int hashCode() {
      return projection.getClass().hashCode();
    }

  }

  /**
   * The default constructor.
   */
  public GraphAdapter() {
    Function f = unit.entry(entryOf.Public,"GraphAdapter()");

    ProjectionMenuItem pMI = null;
    // AdapterExtender wraps graphPanel and is what getLayoutComponent hands out; header and footer
    // are set on it from the state.
    basePane = new AdapterExtender( this );
    graphPanel = new JPanel(new BorderLayout());
    basePane.add(graphPanel);

    hasImage = false;
    geoImage = false;
    layoutDone = false;
    // True so that the first extents lookup checks the checksum.
    mapChanged = true;
    isVectorImage = false;
    mapLoaderObservers = new Vector();
    bypassComponentUpdate = false;
    bypassCount = 0; 
    
    randu = new Random();
    imageLoader = new ImageLoader();
    projectionListener = null;
    itemListener = null;
    showLines = null;
    theProjection = null;
    projection = null;
    tbA = null;
    sourceManager = null;
    sourceProjection = null;
    // Get list of projections
    projectionList = new Vector();
    // Every dictionary name becomes an entry numbered in enumeration order, so an entry's
    // projIndex equals its position in projectionList and in the combo box built from it.
    dictionary = new IlvProjectionDictionary();
    Enumeration e = dictionary.getProjectionNames();
    int i = 0;
    while(e.hasMoreElements()) {
      String name = (String) e.nextElement();
      IlvProjection projection = dictionary.getProjection(name);
      pMI = new ProjectionMenuItem(name, projection, i++);
      projectionList.addElement(pMI);
    }

    // The equidistant cylindrical projection is the fallback coordinate system for IVL files
    // without one. The empty-named entry is only a probe: through equals it finds the list
    // position of the dictionary projection of the same class.
    IlvEquidistantCylindricalProjection eqcp = 
                               new IlvEquidistantCylindricalProjection();

    defaultProjection =
                  new IlvProjectedCoordinateSystem("IlvEquidistantCylindricalProjection", eqcp);
                  pMI = new ProjectionMenuItem("", eqcp, 0);

    // If no dictionary projection shares that class, the first entry becomes the default.
    projectionIndex = projectionList.indexOf(pMI);
    if(projectionIndex < 0) projectionIndex = 0;

    toolkit = Toolkit.getDefaultToolkit();
    // The grapher holds all three layers; the view keeps its aspect ratio so that zooming and
    // fitting do not distort the map.
    grapher = new IlvGrapher(GRAPH_LAYERS);
    view = new IlvManagerView(grapher, new IlvTransformer());
    view.setKeepingAspectRatio(true);

    f.exit();
  }

  /**
   * Bind a Model to the presentation adapter, and build the view component.
   *
   * @param model a PBased object with state data
   *
   * @throws InvalidObjException if the MutablePBased object is not one that can be handled
   *
   */
  public Object initialize(MutablePBased model) throws InvalidObjException {
    Function function =
      unit.entry(entryOf.Public,"initialize(MutablePBased)");

    // A null model leaves the base state untouched; the adapter itself is returned either way.
    if (model != null) super.initialize(model);
    return function.exitFunction(this);
  }

  /**
   * Returns the manager view, not basePane; UIFeedbackMgr busy-cursor calls use this component.
   */
  public Object getComponent() {
    Function function =
      unit.entry(entryOf.Public,"getComponent()");

    return function.exitFunction(view);
  }

  /**
   * The outer component to place in a layout; it holds graphPanel with the view or scroll pane and
   * the status bar.
   */
  public Object getLayoutComponent() {
    return basePane;
  }

  /**
   * Override to set up component listener.
   */  
  public void registerComponentListeners() {
    Function function =
      unit.entry(entryOf.Public,"registerComponentListeners");

    // Base listeners first, then basePane's, then the state listener; deregisterComponentListeners
    // undoes them in reverse order.
    super.registerComponentListeners();
    if (basePane != null) basePane.registerComponentListeners();
    MutablePBased model = getState();
    // The state must also be a PBasedModel, since it is cast to attach StateListener.
    if (model != null) addPropertyListener((PBasedModel)model);
    function.exit();
  }

  /**
   * Override to de-register listeners.
   */
  public void deregisterComponentListeners() {
    Function function =
      unit.entry(entryOf.Public,"deregisterComponentListeners");

    MutablePBased model = getState();
    if (model != null) removePropertyListener((PBasedModel)model);

    if (basePane != null) basePane.deregisterComponentListeners();
    super.deregisterComponentListeners();
    function.exit();
  }

  public void updateComponentFromState() {
    Function function =
      unit.entry(entryOf.Public,"updateComponentFromState()");

    super.updateComponentFromState();

    MutablePBased model = getState();

    // The panel is rebuilt on each call, so the view or scroll pane and the status panel are added
    // again below.
    graphPanel.removeAll();
  
    Boolean b = (Boolean)model.getProperty("-4203a");
    if(b != null && b.booleanValue())
      basePane.setHeaderFromState();

    b = (Boolean)model.getProperty("-4209");
    if(b != null && b.booleanValue())
      basePane.setFooterFromState();

    // When -4252 is true the view is wrapped in a double-buffered scroll pane with as-needed bars;
    // otherwise the bare view fills the panel.
    b = (Boolean)model.getProperty("-4252");
    if (b != null && b.booleanValue()) {
      scrollManView = new IlvJScrollManagerView(view);
      scrollManView.setDoubleBuffered(true);
      scrollManView.setVerticalScrollBarPolicy
         (ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      scrollManView.setHorizontalScrollBarPolicy
        (ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      graphPanel.add(scrollManView, BorderLayout.CENTER);
    }
    else {
      scrollManView = null; 
      graphPanel.add(view, BorderLayout.CENTER);
    }

    // A missing flag reads as false for -4263, -4264, -4265 and -4253 alike.
    b = (Boolean)model.getProperty("-4263");
    geoImage = b!=null?b.booleanValue():false;

    b = (Boolean)model.getProperty("-4264");
    showProjection = b!=null?b.booleanValue():false;
    
    b = (Boolean)model.getProperty("-4265");
    showGrids = b!=null?b.booleanValue():false;
    // Keeps an existing grid check box in step with the state.
    if(showLines != null)
      showLines.setSelected(showGrids);

    b = (Boolean)model.getProperty("-4253");
    showButtons = b!=null?b.booleanValue():false;

    // The image is loaded without fitting. For a raster map nothing is projected yet; the
    // projection step further down does that once the projection index is settled. An IVL map is
    // projected inside loadIvlFile.
    imageName = (String) model.getProperty("-3000");

    if(imageName != null) {
      loadImage(imageName , false);      
    }
    // A missing -4267 is written into the model as FALSE and the status bar stays hidden.
    if(geoImage) {
      b = (Boolean) model.getProperty("-4267");
      if(b != null) {
        showStatus = b.booleanValue();
      } else {
        model.putProperty("-4267", Boolean.FALSE);
        showStatus = false;
      }


      // statusPanel exists only after a successful geo image load has run createStatusPanel.
      if(showStatus && statusPanel != null) {
        graphPanel.add(statusPanel, BorderLayout.SOUTH);
      }
    }
    // A stored name selects the projection; otherwise the current entry's name is written into the
    // state so that it records the projection in use, and the change flag is raised.
    String projectionName =
      (String) model.getProperty("-4266");
    if(projectionName != null)
      setProjectionName(projectionName);
    else {
      model.putProperty("-4266",
            ((ProjectionMenuItem)projectionList.elementAt(projectionIndex)).projName);
      projectionChanged = true;
    }
    //
    // If the image is loaded, show the current projection now. If no
    // image is loaded, processing is deferred until the image load
    // completes successfully.
    //
    if(hasImage && geoImage) {
      // Starts projecting the already loaded image; for a raster map the result arrives later
      // through imageUpdate.
      showProjection((ProjectionMenuItem)projectionList.elementAt(projectionIndex));
      view.fitTransformerToContent();
    }
     
    // -4251 selects the layout: 1 to 9 map to the classes below. 0, which is the default when the
    // property is absent, or any other value leaves graphLayout null, so nodes keep the positions
    // computed in createNode.
    switch(((Integer)
           model.getProperty("-4251",
             new Integer(0))).intValue()) {
      case 1:
        graphLayout = new IlvTreeLayout();
        break;
      case 2:
        graphLayout = new IlvTopologicalMeshLayout();
        break;
      case 3:
        graphLayout = new IlvSpringEmbedderLayout();
        break;
      case 4:
        graphLayout = new IlvUniformLengthEdgesLayout();
        break;
      case 5:
        graphLayout = new IlvBusLayout();
        break;
      case 6:
        graphLayout = new IlvRandomLayout();
        break;
      case 7:
        graphLayout = new IlvCircularLayout();
        break;
      case 8:
        graphLayout =  new IlvHierarchicalLayout();
        break;
      case 9:
        graphLayout =  new IlvLinkLayout();
        break;
      default:
        graphLayout = null;
        break;
    }
    function.exit();
  }

  /**
   * Fits the view to content once, the first time it is called with an image loaded; later calls
   * and calls before an image exist do nothing. The argument is not used.
   */
  public void layout(boolean state) {
    if((layoutDone == false) && (hasImage)) {
      view.fitTransformerToContent();
      view.repaint();
      layoutDone = true;
    }
  }

  //
  // Map loading completion notification section
  //
  public void addMapLoaderObserver(MapLoaderObserver observer) {
    // Null is ignored; duplicates are kept, so an observer added twice is notified twice for the
    // same load.
    if(observer != null) {
      mapLoaderObservers.addElement(observer);
    }
  }

  /**
   * This method will ensure that a MapLoader observer is notified of a map load
   * completion event in the Event Dispatch thread.
   */
  private void announceLoadComplete(String imageName, boolean result) {
    Function function =
      unit.entry(entryOf.Private,"announceLoadComplete(String,boolean)");

    // With a null name nobody is notified and registered observers wait for a later load.
    if(imageName != null) {
      this.imageName = new String(imageName);
      // Off the event dispatch thread the notification is posted with invokeLater; if posting
      // throws, observers are notified on the current thread instead.
      if(!SwingUtilities.isEventDispatchThread()) {
        MyRunnable mr = new MyRunnable(this,result,this.imageName);
        try {
          SwingUtilities.invokeLater(mr);
        } catch(Exception e) {
          if(function.isTracing(classOf.Error))
            function.print("EXCEPTION: Unable to route image load completion event to observers"+e.toString());
          this.fireMapLoaderObservers(this.imageName, result);
        }

      } else {
        // Already on the event dispatch thread, so observers run immediately and synchronously.
        fireMapLoaderObservers(imageName,result);
      }
    }
    function.exit();
  }

  /**
   * Carries one load result to the event dispatch thread; an exception from the notification is
   * swallowed there.
   */
  private class MyRunnable implements Runnable {
    private boolean isLoaded;
    private GraphAdapter ga;
    private String mapName;

    public MyRunnable(GraphAdapter ga, boolean isLoaded, String mapName) {
      this.isLoaded = isLoaded;
      this.mapName = mapName;
      this.ga = ga;
    }

    public void run() {
      try {
        ga.fireMapLoaderObservers(mapName, isLoaded);
      } catch(Exception e) {
        // Ignore it
      }
    }
  }
  
  /**
   * Runs with the list's lock held. Every observer present at the start gets the same event, and
   * an exception from one does not stop the rest.
   */
  private void fireMapLoaderObservers(String imageName, boolean result) {
    synchronized(mapLoaderObservers) {
      if(!mapLoaderObservers.isEmpty()) {
        int nobs = mapLoaderObservers.size();
        String name = new String(imageName);
        MapLoaderEvent event = new MapLoaderEvent(name,result);

        // nobs is fixed before the loop, so an observer registered from inside a callback is not
        // notified now and is dropped by the removeAllElements below.
        for(int idx = 0; idx < nobs; idx++) {
          try {
            MapLoaderObserver observer = 
              (MapLoaderObserver) mapLoaderObservers.elementAt(idx);
           observer.mapLoadComplete(event);
          } catch(Exception e) {
            // Ignore it ??
          }
        }
        // Each registration serves one load; showProjection() registers this adapter again before
        // each projection.
        mapLoaderObservers.removeAllElements();
        event = null;
        name = null;
      }
    }
  }

  /**
   * Called through fireMapLoaderObservers, normally because showProjection() registered this
   * adapter for the load it started.
   */
  public void mapLoadComplete(MapLoaderEvent event) {
    //
    // If the image load succeeded, refresh the component from the model
    // and record the map name. Otherwise, mark the image as not loaded.
    // 
    if(event.isLoaded() == true) {
      // Apply projection information to the model, then do translation
      // to component
    
      updateComponentFromModel(filterModel(getModel()));

      // The view is refitted only after a map or projection change, so a user's zoom survives
      // plain node refreshes.
      if(projectionChanged) view.fitTransformerToContent();

      // Record the map name
      setActiveMapName((String)event.getSource());
    } else {
      // A failed load leaves hasImage false, so later node conversions clear every layer.
      hasImage = false;
    }
    projectionChanged = false;

    // Reset cursor and force to repaint attempting to bring into to
    // foreground
    UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false,
                                    true,  // do update!
                                     false);

    // The view hidden by showProjection() is shown again whatever the result.
    view.setVisible(true);
  }

  /**
   * Load current image listed in the state object. The expectation is that 
   * this routine will be called multiple times with different images during
   * the life of the application.
   */
  private boolean loadImage(String imageName, boolean fitView) {
    Function function =
      unit.entry(entryOf.Public,"loadImage(String,boolean)");

    // hasImage stays false for names matching neither file type; in that case no completion is
    // announced and registered observers keep waiting.
    hasImage = false;

    // Remove the coordinate tracker and clear the status panel of the
    // previous image
    cleanupStatusPanel();
    // A new map always counts as a projection change, so the view is refitted when loading
    // completes.
    projectionChanged = true;
 
    if(isILOGVectorImageFile(imageName))
      hasImage = loadIvlFile(imageName, fitView);
    else if(isRasterImageFile(imageName))
      hasImage = loadRasterFile(imageName, fitView);

    // The coordinate status bar is built only for geo images that loaded.
    if(hasImage && geoImage)
      createStatusPanel();

    return function.exitFunction(hasImage);
  }

  /**
   * loadRasterFile will load a raster image file and set up the view
   * properly for it.
   */
  private boolean loadRasterFile(String imageName, boolean fitView) {
    Function function =
      unit.entry(entryOf.Public,"loadRasterFile(String,boolean)");

    // Discards any previous IVL data, so showProjection() takes the raster branch.
    if (sourceManager != null) {
      sourceManager.deleteAll(false);
      sourceManager = null;
    }

    sourceProjection = null;
    isVectorImage = false;
    boolean hasImage = true;

    // Replaces the tracker that cleanupStatusPanel removed; createStatusPanel attaches it to the
    // view.
    coordinateTracker = new CoordinateTracker(this);
    // Skip model updates until the projected image has been delivered
    bypassComponentUpdate = true;
    image = imageLoader.getImage(MAPS_PATH,imageName);
    if(image != null) {
      // With fitView the projection is started here; otherwise the caller starts it
      // (updateComponentFromState does so once the state is read).
      if(fitView == true) {
        view.fitTransformerToContent();
        // reset to current projection
        showProjection((ProjectionMenuItem)projectionList.elementAt(projectionIndex));
        setActiveMapName(imageName);
      }
      // Grid lines exist only for geo images; showLines applies the current grid flag to the line
      // layer.
      if(geoImage) {
        lineManager = new LineManager(grapher);
        showLines(showGrids);
      }
    } else {
      // A null image fails the load without announcing anything to observers.
      hasImage = false;
      if(function.isTracing(classOf.Error)) 
        function.print("ImageLoad failed for = "+imageName);
    }

    return function.exitFunction(hasImage);
  }

  /**
   * loadIvlFile will load an ILOG vector image file and set up the
   * view properly for it.
   */
  public boolean loadIvlFile(String imageName, boolean fitView)  {
    Function function =
      unit.entry(entryOf.Public,"loadIvlFile(String,boolean)");

    // Grid lines are raster-only, so the line layer is emptied and no LineManager is kept.
    lineManager = null;
    grapher.deleteAll(LINE_LAYER, false);
    boolean result = true;

    // One manager is reused across IVL loads and emptied before each read.
    if(sourceManager == null)
      sourceManager = new IlvManager();

    try {
      sourceManager.deleteAll(false);

      // The file is read from MAPS_PATH/imageName; a read failure ends in the catch block below.
      sourceManager.read(MAPS_PATH+"/"+imageName);
      isVectorImage = true;
      setActiveMapName(imageName);

      // An IVL file without a coordinate system property gets the default one stored on its
      // manager, so sourceProjection is never left null here.
      IlvCoordinateSystemProperty cooSysProp =
       (IlvCoordinateSystemProperty)sourceManager.getNamedProperty("__IlvCoordinateSystemProperty");

      if (cooSysProp == null) {
        sourceProjection = defaultProjection;
        cooSysProp = new IlvCoordinateSystemProperty(sourceProjection);
        sourceManager.setNamedProperty(cooSysProp);
      } else
        sourceProjection = (IlvProjectedCoordinateSystem) cooSysProp.getCoordinateSystem();

      // IVL maps track the mouse through map coordinates rather than the projected raster filter.
      coordinateTracker = new VectorCoordinateTracker(this);

      // Set default projection based on source projection

      ProjectionMenuItem projItem = new ProjectionMenuItem("",
                                                           sourceProjection.getProjection(), 0);

      // Finds, by projection class, the list entry matching the file's projection; falling back to
      // the first entry keeps the index valid.
      projectionIndex = projectionList.indexOf(projItem);
      if(projectionIndex < 0) projectionIndex = 0;

      projItem =  (ProjectionMenuItem) projectionList.
                                        elementAt(projectionIndex);
      // setProjectionName raises projectionChanged, so the completed load refits the view.
      setProjectionName(projItem.projName);
      showProjection(projItem);
    } catch (Exception ex) {
      // Any exception during the read or projection setup is announced at once as a failed load
      // and returns false.
      announceLoadComplete(imageName, false);
      result = false;
      if(function.isTracing(classOf.Error)) {
        function.print("Exception loading ilv file: "+ ex);
        function.print("IvlImage Load failed for = "+imageName);
      }
    }  

    return function.exitFunction(result);
  }

  /**
   * Sets the projection name in current state
   */
  public void setProjectionName(String name) {
    // Only the first entry with an equal name is taken; an unknown name leaves projectionIndex
    // unchanged but still raises the change flag.
    projectionChanged = true; 
    int i=0;
    for (Enumeration e = projectionList.elements(); e.hasMoreElements(); ) {

      ProjectionMenuItem proj = (ProjectionMenuItem)e.nextElement();
      if(proj.projName.equals(name)) {
        projectionIndex = i;
        break;
      }
      i++;
    }
  }


  public void updateComponentFromModel(PBasedModel model) {
    Function function =
      unit.entry(entryOf.Public,"updateComponentFromModel(PBasedModel)");

    // The base class handles the model first; the bypass check below only gates this class's node
    // rebuild.
    super.updateComponentFromModel(model);

    //
    // While bypassComponentUpdate is set (raster image loading), updates
    // are skipped until bypassCount reaches three; then the count is reset
    // and the update is processed.
    // 
    if(bypassComponentUpdate == true && ++bypassCount < 3)
      return;

    // Reached when no bypass is active or on the third bypassed call. For example, calls 1 and 2
    // return early and call 3 resets the count here; while the flag is clear, the && skips the
    // increment and the count stays 0.
    bypassCount = 0;
    
    //------------------------------------------------------------------
    // Get the graph info from the model
    //------------------------------------------------------------------

    MutablePBased state = getState();
    // With no model given, the graph kept in the state under "PBasedGraph" is used and stored as
    // the adapter's model.
    if(model == null) {
      model = (PBasedModel)state.getProperty("PBasedGraph");
      setModel(model);
    }
    // Non-graph models are ignored. The layout is attached before conversion because
    // convertGraphToNodes sets fixed flags and the root on it as nodes are added.
    if ( (model != null) && (model instanceof PBasedGraph) ) {
      //
      //------------------------------------------------------------------
      // Create the corresponding grapher objects
      //------------------------------------------------------------------
      //
      if((graphLayout != null) && (grapher != null))
        graphLayout.attach(grapher);

      convertGraphToNodes( (PBasedGraph)model, state);
      //
      //------------------------------------------------------------------
      // Layout the grapher graph
      //------------------------------------------------------------------
      //
      if (graphLayout != null ) {
        // prepLayout applies the state's layout options, then performLayout runs. The grapher is
        // redrawn and the layout detached afterwards, so each call attaches it afresh.
        prepLayout(state);
        try {
          layoutReport = graphLayout.performLayout( true, true );
          // Any report code other than 5 is only traced; the nodes keep whatever positions they
          // have.
          if(layoutReport.getCode() != 5
             && function.isTracing(classOf.Error))
            function.print("Layout not done, code = "+ layoutReport.getCode());
        } catch (IlvGraphLayoutException ige) {
          if(function.isTracing(classOf.Error)) {
            function.print( "EXCEPTION: Laying out graphic window");
            function.print( "EXCEPTION: "+ ige.toString() );
         }
        }
      }

      //------------------------------------------------------------------
      // Redraw grapher
      //------------------------------------------------------------------
      //
      grapher.reDraw();
      //
      //------------------------------------------------------------------
      // Detach the layout from the grapher
      //------------------------------------------------------------------
      //
      if (graphLayout != null ) 
        graphLayout.detach();
    }

    function.exit();
  }

  /**
   * Add the ToolBarAdapter and ActionAdapter of this object.
   */
  public ToolBarAdapter buildToolBar() {
    ActionAdapter aAHandler;
    Function function =
      unit.entry(entryOf.Public,"buildToolBar()");
    // The first call creates the toolbar; later calls, made by StateListener on flag changes,
    // empty and repaint the same bar before refilling it.
    if(tbA == null) {
      tbA = new ToolBarAdapter(getAppContext());
    } else {
      ((JComponent)tbA.getComponent()).removeAll();
      ((JComponent)tbA.getComponent()).invalidate();
      ((JComponent)tbA.getComponent()).validate();
      ((JComponent)tbA.getComponent()).repaint();
    }

    // Navigation buttons appear only when -4253 is set.
    if(showButtons) {
      // The identity button, which resets the view transform, is left out for geo maps.
      if(!geoImage) { 
        aAHandler = new ActionAdapter(this, Action.GRAPH_IDENTITY,
                         ResString.getString("GRAPH_IDENTITY"),
                         new ImageIcon(ResImage.getImage("GRAPH_IDENTITY")));
        // The object seeded here is what actionPerformed receives back from getObjSource and
        // casts.
        aAHandler.setObject(new IlvTransformer());
        tbA.addAction(aAHandler);
      } 
      
      // Pan, select and zoom-box buttons each carry their own interactor instance, which
      // actionPerformed installs on the view.
      aAHandler = new ActionAdapter(this, Action.GRAPH_PAN,
                      ResString.getString("GRAPH_PAN"), 
                      new ImageIcon(ResImage.getImage("GRAPH_PAN")));
      aAHandler.setObject(new IlvPanInteractor());
      tbA.addAction(aAHandler, null, null, true); 
      
  
      
      // The select interactor shows and moves objects opaquely while they are dragged.
      IlvSelectInteractor selectInteractor = new IlvSelectInteractor();
      selectInteractor.setShowingMovingObject(true);
      selectInteractor.setOpaqueMove(true);
      aAHandler = new ActionAdapter(this, Action.GRAPH_SELECT,
                     ResString.getString("GRAPH_SELECT"),
                       new ImageIcon(ResImage.getImage("GRAPH_SELECT")));
      aAHandler.setObject(selectInteractor);
      tbA.addAction(aAHandler, null, null, true);
      
      aAHandler = new ActionAdapter(this, Action.GRAPH_ZOOMBOX,
                     ResString.getString("GRAPH_ZOOMSELECT"),
                     new ImageIcon(ResImage.getImage("GRAPH_ZOOMSELECT")));
      aAHandler.setObject(new IlvZoomViewInteractor());
      tbA.addAction(aAHandler, null, null, true);

      // Zoom in, zoom out and fit carry no object; actionPerformed computes their effect from the
      // view.
      aAHandler = new ActionAdapter(this, Action.GRAPH_ZOOMIN,
                                    ResString.getString("GRAPH_ZOOM"),
                                    new ImageIcon(ResImage.getImage("GRAPH_ZOOM")));
      tbA.addAction(aAHandler);
      
      aAHandler = new ActionAdapter(this, Action.GRAPH_ZOOMOUT,
                                    ResString.getString("GRAPH_UNZOOM"),
                                    new ImageIcon(ResImage.getImage("GRAPH_UNZOOM")));
      tbA.addAction(aAHandler);            
      
      aAHandler = new ActionAdapter(this, Action.GRAPH_FILL,
                                    ResString.getString("GRAPH_FILL"),
                                    new ImageIcon(ResImage.getImage("GRAPH_FILL")));
      tbA.addAction(aAHandler);
    } // if showButtons
    // The grid check box and the projection menu appear only for geo maps with -4264 set.
    if (geoImage && showProjection) {
      tbA.addSeparator();
      // The check box is created once and reused across rebuilds, keeping the user's selection.
      if(showLines == null) {
        showLines = new JCheckBox(ResString.getString("GRAPH_SHOWGRID"),
                                  showGrids);
        showLines.setToolTipText(ResString.getString("GRAPH_SHOWGRID_L"));
      }
      tbA.addComponent(showLines, ALIGNX, ALIGNY); 
      // On IVL maps the grid cannot be toggled, so the box is disabled and its listener removed.
      if(isVectorImage) {
        showLines.setEnabled(false);
        if(itemListener != null) {
          showLines.removeItemListener(itemListener);
          itemListener = null;
        }
      } else {
        // The listener is created once and maps the box state straight onto line layer visibility.
        if(itemListener == null) {
          itemListener = 
            new ItemListener() {
              public void itemStateChanged(ItemEvent ev) {
                showLines(ev.getStateChange() == ItemEvent.SELECTED);
              }
            };
        }
        showLines.addItemListener(itemListener);
      }
      // Create a menu of map projections
      //
      tbA.addSeparator();

      // A new combo box is filled on each rebuild. Its entries come in list order, so a combo
      // position equals the entry's projIndex.
      theProjection = new JComboBox();
      theProjection.setLightWeightPopupEnabled( false );
      theProjection.setToolTipText(ResString.getString("GRAPH_PROJECTION_L"));
      theProjection.setEditable( false );

      for (Enumeration e = projectionList.elements();
                     e.hasMoreElements(); ) {

        ProjectionMenuItem pMI = (ProjectionMenuItem)e.nextElement();
        theProjection.addItem(pMI);
      }

      // Select default item based on currently set index in the 
      // projection list
      ProjectionMenuItem pMI = (ProjectionMenuItem)
                               projectionList.elementAt(projectionIndex);
      // The combo box holds the entries themselves, so the entry is selected, not its string.
      theProjection.setSelectedItem(pMI);

      // The listener is added after the initial selection, so that selection does not re-project.
      // On a user choice it stores the chosen index, raises the change flag and projects.
      if(projectionListener == null) {
        projectionListener = 
          new ItemListener() {
            public void itemStateChanged(ItemEvent ev) {
              if(ev.getStateChange() == ItemEvent.SELECTED) {
                ProjectionMenuItem pMI = 
                  (ProjectionMenuItem)ev.getItem();
                projectionIndex = pMI.projIndex;
                projectionChanged = true; 
                showProjection( (ProjectionMenuItem)ev.getItem());
              }
            }
          };
      }
      theProjection.addItemListener(projectionListener);
      // The combo box sits in a GridBag cell with no weight or fill, inside the WEST of a
      // BorderLayout, so it keeps its preferred width instead of stretching across the toolbar.
      JPanel projectionPanel = new JPanel(new GridBagLayout());

      JPanel tempPanel = new JPanel(new BorderLayout());
      tempPanel.add(projectionPanel, BorderLayout.WEST);

      GridBagConstraints gbc1 = new GridBagConstraints();
      gbc1.weightx = 0;
      gbc1.weighty = 0;
      gbc1.fill =  GridBagConstraints.NONE;
      gbc1.anchor = GridBagConstraints.WEST;

      projectionPanel.add(theProjection,gbc1);
      tbA.addComponent(tempPanel);
    }
    return (ToolBarAdapter) function.exitFunction(tbA);
  }
  
  /**
   *  ActionHandler event handler.
   */
  public void actionPerformed(ActionAdapterEvent aAEvent) {
    // Invoked through the ActionAdapters built in buildToolBar.
    Function function = 
      unit.entry(entryOf.Public,"actionPerformed(ActionAdapterEvent)");
    Object changer = aAEvent.getObjSource();
    // The zoom actions scale around the visible centre; for a 400 by 300 view that is (200, 150).
    IlvPoint viewCenter = new IlvPoint(view.getWidth()/2, view.getHeight()/2);
    switch(aAEvent.getAction()) {
      // Installs the fresh IlvTransformer seeded in buildToolBar, returning the view to unit
      // scale.
      case Action.GRAPH_IDENTITY: {
        // The worker object was seeded by this object as an IlvTransformer
        view.setTransformer((IlvTransformer) changer);
        view.repaint();
        break;
      }
      // Switching interactors replaces whichever of pan, select or zoom-box was active.
      case Action.GRAPH_PAN: {
        // The worker object was seeded by this object as an IlvPanInteractor
        view.setInteractor((IlvManagerViewInteractor) changer);
        break;
      }
      case Action.GRAPH_SELECT: {
        // The worker object was seeded by this object as an IlvSelectInteractor
        view.setInteractor((IlvManagerViewInteractor) changer);
        break;
      }
      case Action.GRAPH_ZOOMBOX: {
        // The worker object was seeded by this object as an IlvZoomViewInteractor
        view.setInteractor((IlvManagerViewInteractor) changer);
        break;
      }
      // Zoom in doubles and zoom out halves the scale around the centre, redrawing at once.
      case Action.GRAPH_ZOOMIN: {
        view.zoom(viewCenter, 2, 2, true);
        break;
      }
      case Action.GRAPH_ZOOMOUT: {
        view.zoom(viewCenter, 0.5, 0.5, true);
        break;
      }
      // Fit rescales the view so that all grapher content is visible.
      case Action.GRAPH_FILL: {
        view.fitTransformerToContent();
        break;
      }
    }
    function.exit();
  }
 
  //
  //------------------------------------------------------------------
  // Private methods
  //------------------------------------------------------------------
  //

  private void convertGraphToNodes ( PBasedGraph graph, MutablePBased model) {
    Function function =
      unit.entry(entryOf.Public,"updateComponentFromModel(PBasedModel)");

    //
    // The convertGraphToNodes method traverses the model, creating and
    // placing Grapher/ILOG nodes and links into the grapher's NODE layer.
    //

    if(hasImage)
      grapher.deleteAll(NODE_LAYER, true);
    else
      grapher.deleteAll(true);
    //
    //------------------------------------------------------------------
    // If not empty
    //------------------------------------------------------------------
    //
    boolean rootSet = false;
    Boolean b;

    // With a map loaded only the node layer was cleared above, keeping the image and grid; without
    // one every layer was cleared. An empty graph therefore ends with nothing but the map drawn.
    if ( graph.size() > 0 ) {
      // Nodes are visited in the graph iterator's order, which decides the first ROOT node and
      // which node is created first.
      PBasedGraph.Iterator it = new  PBasedGraph.Iterator(graph);
      PBased node = null, parent=null;
      IlvGraphic gnode = null, fnode=null;
      Enumeration en = null;
      String linkType="";
      boolean oriented = true;
  
      // Links are oriented only when -4255 is true; an absent value means unoriented.
      b = (Boolean) model.getProperty("-4255");
      if(b == null) {
        oriented = false;
      } else {
        oriented = b.booleanValue();
      }

      IlvLinkImage lImage;
      lImage = null;
      boolean fixed = false;
      boolean rooted = false;
      while (it.hasMoreElements()) {
        node = (PBased)it.get();

        // Each node may carry its own fixed flag (-4254) and ROOT flag; absent values read as
        // false.
        b = (Boolean) node.getProperty("-4254");
        if(b == null) {
          fixed = false;
        } else {
          fixed = b.booleanValue();
        }

        b = (Boolean) node.getProperty("ROOT");
        if(b == null) {
          rooted = false;
        } else {
          rooted = b.booleanValue();
        }

        // Graphics are matched by name. A node already added earlier, for example as some other
        // node's parent, is reused, and its fixed and ROOT flags are not applied on its own turn.
        gnode = createNode( node );
        fnode = grapher.getObject(gnode.getName());
        if (fnode == null) {
          grapher.addNode( gnode, NODE_LAYER, true );
          if(graphLayout != null) {
            if(graphLayout.supportsPreserveFixedNodes())
              graphLayout.setFixed(gnode, fixed);

            // Only the first ROOT node counts: it becomes the tree root or the mesh starting node,
            // and other layouts ignore it.
            if(rooted == true && rootSet == false) {
              rootSet = true;
              if (graphLayout instanceof IlvTreeLayout) 
                ((IlvTreeLayout)graphLayout).setRoot( gnode );
              else if (graphLayout instanceof IlvTopologicalMeshLayout)
                ((IlvTopologicalMeshLayout)graphLayout).setStartingNode( gnode );
            }
          }
        } else {
          gnode = fnode;
        }
          
        // Each parent node is created or found by name, then linked to the current node.
        en = graph.parentNodes( node );
        if ( en != null ) {
          while ( en.hasMoreElements() ) {
            parent = (PBased)en.nextElement();

            if ( parent != null ) {

              // Determine if we need to create the parent node
              IlvGraphic fgnode = null;
              fnode = null;

              // A parent met for the first time is added without its fixed or ROOT flags.
              fgnode = createNode( parent );
              fnode = grapher.getObject(fgnode.getName());
              if (fnode == null) {
                grapher.addNode( fgnode, NODE_LAYER, true );
                fnode = fgnode;
              }
              // Original node points to the parent node
              Enumeration edges = graph.getEdges(parent, node);
              // With an edge list, one polyline link is drawn per edge whose -1021 is "Link",
              // coloured by -3003; other edges draw nothing. With no edge list, one plain link
              // joins parent to node.
              if (edges != null) {
                // Create links only when needed
                
                while ( edges.hasMoreElements() ) {
                  Object obj = edges.nextElement();
                  if ( obj != null && obj instanceof MutablePBased) {
                    MutablePBased edge = (MutablePBased)obj;
                    linkType = (String)edge.getProperty("-1021");
                    if (linkType != null) {
                      if (linkType.equals("Link") ) {
                        lImage =
                          new IlvPolylineLinkImage( fnode, gnode, true, null );
                        Integer connectColor =
                          (Integer)edge.getProperty("-3003");
                        if(connectColor != null)
                          lImage.setForeground((new Color(connectColor.intValue())));
                        lImage.setOriented(oriented);
                        grapher.addLink(lImage, NODE_LAYER, true);
                      }
                    }
                  }
                } //end while
              } else {
                lImage = new IlvLinkImage( fnode, gnode, true );
                lImage.setOriented(oriented);
                grapher.addLink(lImage, NODE_LAYER, true);
              } // end if edges
            }
          }
        }
        // Advancing only at the end keeps it.get() on the current node for the whole iteration.
        it.advance();
      }
    }
    function.exit();
  }

  /**
   * createNode will given a properly formatted PBased, return a graphic
   * ofject that can be added to the grapher
   *
   * @param thePBased a PBased object to transform into a grapher object
   *
   * @return an ILOG image object that represents the PBased
   *
   */
  private IlvGraphic createNode(PBased thePBased){
    Function function = unit.entry(entryOf.Public,"createNode");
    IlvGraphic result1;
    Color connectColor=null;
    //Name is required, but could be null
    String theName = null;
    IlvPoint location;
    IlvRect dimension=null;
    theName = (String)thePBased.getProperty("-1020");
    // An unnamed node gets a random integer name, written back into the model so that the next
    // conversion finds the same graphic by name.
    if (theName == null ) {
      theName = new String(String.valueOf(randu.nextInt()));
      ((PropertySet)thePBased).putProperty("-1020", theName);
    }
    // -3004 gives the x/y position, (0,0) when absent; it is also the corner used for sized nodes
    // below.
    Point p = (Point)thePBased.getProperty("-3004",
                                           new Point(0,0) );

    // The location property of a node may be specified in long / lat format
    // or x / y format. When long / lat format is given to the object should not
    // have a location. When x / y is specified and longitude / latitude are not,
    // then the object will be positioned relative to it's loadable map.
    location = new IlvPoint(p.x, p.y);
    Object longitude = thePBased.getProperty("longitude");
    Object latitude  = thePBased.getProperty("latitude");
    // Longitude and latitude override the x/y position only for geo maps and only when both are
    // present.
    if(geoImage && longitude != null && latitude != null)  {
      float lon = 0, lat=0;
      if(longitude instanceof String) {
        String l1 = (String)thePBased.getProperty("longitude");
        try {
          // Text containing a dot is read as decimal degrees, e.g. "45.5" becomes 45.5 × π/180 ≈
          // 0.794 radians; other text is parsed as degrees-minutes-seconds. Unparsable text leaves
          // the value at 0.
          if(l1.indexOf('.') >= 0) {
            Double dlon = null;
            try { dlon = new Double(l1); } catch(NumberFormatException ne) { } 
            if(dlon != null) lon = (float) IlvProjectionUtil.DegreeToRadian(dlon.doubleValue());
          } else {
            lon = (float)IlvProjectionUtil.DMSToRadian(l1);
          }
        } catch(Exception e) {
        }
      } else if(longitude instanceof Number) {
        // A numeric value of any Number type is read as decimal degrees.
        lon = (float) IlvProjectionUtil.DegreeToRadian(((Number)longitude).doubleValue());
      }

      if(latitude instanceof String) {
        String l1 = (String)thePBased.getProperty("latitude");
        try {
          if(l1.indexOf('.') >= 0) {
            Double dlat = null; 
            try { dlat = new Double(l1); } catch(NumberFormatException ne) { } 
            if(dlat != null) lat = (float) IlvProjectionUtil.DegreeToRadian(dlat.doubleValue());
          } else {
            lat = (float) IlvProjectionUtil.DMSToRadian(l1);
          }
        } catch(Exception e) {
        }
      } else if(latitude instanceof Number) {
        lat = (float)IlvProjectionUtil.DegreeToRadian(((Number)latitude).doubleValue());
      }

      // The coordinate is in radians and is projected in place; a projection failure is swallowed.
      IlvCoordinate coo = new IlvCoordinate(lon, lat);

      try {
        projection.forward(coo);
      } catch(Exception e) {
      }

      // On raster maps, projected units are turned into icon pixels by the same applyTransform
      // that places grid lines, so nodes line up with the grid.
      if(isVectorImage == false) {
        IlvRect boundingRect = icon.boundingBox(null);
        double unitsPerPixel = filter.getUnitsPerPixel();

        // This is the around which the map is centered
        IlvCoordinate xyCenter = filter.getXYCenter();

        if(xyCenter != null)
          lineManager.applyTransform(coo, 
                                      xyCenter, 
                                      unitsPerPixel,
                                      boundingRect);

        location = new IlvPoint((float)coo.x, (float)coo.y);
      } else { // Apply only projection to generate map coordinates
        // On vector maps the projected coordinate is used directly, with Y inverted as
        // PolylineProjector does for the map shapes.
        location = new IlvPoint( (float) coo.x, (float)coo.y);
        IlvProjectionUtil.invertY(location);
      }
    }
    
    // Width and height ?? If these are specified, you may need to
    // adjust location if specified in coordinates
    Dimension size = (Dimension)thePBased.getProperty("-3005");    
    // A -3005 size turns the node into a rectangle cornered at the -3004 point, not at the geo
    // location.
    if (size != null) {
        dimension = new IlvRect(p.x, p.y, size.width, size.height);
    }
    
    // Check to see if it is an icon
    Object image = thePBased.getProperty("-3000");
    // A -3000 property must be an Image; the node is then an icon.
    if (image != null) {
      result1 = new IlvIcon( (Image)image, dimension);
    } else {
      Color   bkgrndcolor=null;
      // Label text defaults to empty; -3003 sets the foreground and -3002 the background colour.
      String labelText = (String)thePBased.getProperty("-1022", new String(""));
      Integer iText = (Integer)thePBased.getProperty("-3003");
      if(iText != null)
        connectColor = new Color(iText.intValue());
      iText = (Integer)thePBased.getProperty("-3002");
      if(iText != null) 
        bkgrndcolor = new Color(iText.intValue());

      // Sized nodes are relief labels in their rectangle, geo nodes are filled labels at the
      // computed location, and other nodes are relief labels at the x/y point.
      if(dimension != null) {
        result1 = new IlvReliefLabel(dimension, labelText, 3);
      }
      else if (geoImage) {
        result1 = new IlvFilledLabel(location, labelText);
      } else {
        result1 = new IlvReliefLabel(location, labelText, 3);
      }
      if(connectColor != null) {
        result1.setForeground(connectColor);
      }
      if(bkgrndcolor != null)
        result1.setBackground(bkgrndcolor);
    }
    // The name is what later conversions use to find this graphic again.
    result1.setName(theName);
    return (IlvGraphic)function.exitFunction(result1);
  }

  private void prepLayout(MutablePBased model) {
    Function function =
      unit.entry(entryOf.Public,"prepLayout");

    // Preserving fixed nodes (-4254) and animation (-4257) are set only when the layout supports
    // them.
    Boolean b = (Boolean) model.getProperty("-4254");
    if(b != null) {
      if(graphLayout.supportsPreserveFixedNodes())
        graphLayout.setPreserveFixedNodes(b.booleanValue());
    }

    b = (Boolean) model.getProperty("-4257");
    if(b != null) {
      if(graphLayout.supportsAnimation())
        graphLayout.setAnimate(b.booleanValue());
    }

    // Each layout class gets its own preparation; several read no further flags.
    if(graphLayout instanceof IlvTreeLayout)
      prepTreeLayout(model);
    else if(graphLayout instanceof IlvTopologicalMeshLayout)
      prepTopologicalMeshMLayout(model);
    else if(graphLayout instanceof IlvUniformLengthEdgesLayout)
      prepUniformLengthEdgeslayout(model);
    else if(graphLayout instanceof IlvSpringEmbedderLayout)
      prepSpringEmbedderLayout(model);
    else if(graphLayout instanceof IlvBusLayout)
      prepBusLayout(model);
    else if(graphLayout instanceof IlvCircularLayout)
      prepCircularLayout(model);
    else if(graphLayout instanceof IlvRandomLayout)
      prepRandomlayout(model);
    else if(graphLayout instanceof IlvHierarchicalLayout)
      prepHierarchicalLayout(model);
    else if(graphLayout instanceof IlvLinkLayout)
      prepOrthogonalLinkLayout(model);
    function.exit();
  }

  private void prepTreeLayout(MutablePBased model) {
    Function function =
       unit.entry(entryOf.Public,"prepTreeLayout");

    IlvTreeLayout treeLayout = (IlvTreeLayout)graphLayout;
    Integer ii = (Integer) model.getProperty("-4256");
    if(ii != null) { 
      // -4256 values 0, 1 and 2 select a global alignment; other values leave the layout's setting
      // unchanged.
      if(ii.intValue() == 0) treeLayout.setGlobalAlignment(7);
      else if(ii.intValue() == 1) treeLayout.setGlobalAlignment(6);
      else if(ii.intValue() == 2) treeLayout.setGlobalAlignment(0);
    }

    ii = (Integer) model.getProperty("-4002");
    if(ii != null) {
      if(ii.intValue() == 1) treeLayout.setFlowDirection(2);
      else if(ii.intValue() == 1) treeLayout.setFlowDirection(8);
    }

    // Parent-child and sibling spacing are reset to 20 on every layout run.
    treeLayout.setParentChildOffset(20);
    treeLayout.setSiblingOffset(20);

    function.exit();

    
  }

  private void prepHierarchicalLayout(MutablePBased model) {
    Function function =
       unit.entry(entryOf.Public,"prepTreeLayout");

    IlvHierarchicalLayout hLayout = (IlvHierarchicalLayout)graphLayout;
    Integer ii = (Integer) model.getProperty("-4256");
    if(ii != null) { 
      // -4256 values 0 to 2 select the level justification; other values leave it unchanged.
      if(ii.intValue() == 0) hLayout.setLevelJustification(4);
      else if(ii.intValue() == 1) hLayout.setLevelJustification(8);
      else if(ii.intValue() == 2) hLayout.setLevelJustification(16);
    }

    ii = (Integer) model.getProperty("-4002");
    if(ii != null) {
      if(ii.intValue() == 1) hLayout.setFlowDirection(2);
      else if(ii.intValue() == 0) hLayout.setFlowDirection(1);
      else if(ii.intValue() == 1) hLayout.setFlowDirection(8);
      else if(ii.intValue() == 0) hLayout.setFlowDirection(4);
    }

    ii = (Integer) model.getProperty("-4262");
    if(ii != null) {
      // -4262 values 0 to 3 pass straight through as link styles, while 4 maps to 99.
      if(ii.intValue() == 0) hLayout.setGlobalLinkStyle(0);
      else if(ii.intValue() == 1) hLayout.setGlobalLinkStyle(1);
      else if(ii.intValue() == 2) hLayout.setGlobalLinkStyle(2);
      else if(ii.intValue() == 3) hLayout.setGlobalLinkStyle(3);
      else if(ii.intValue() == 4) hLayout.setGlobalLinkStyle(99);
    }
    // The connector style is reset on every run.
    hLayout.setConnectorStyle(0);
    function.exit();
  }

  private void prepTopologicalMeshMLayout(MutablePBased model) {
    /* No layout-specific settings */
  }

  private void prepOrthogonalLinkLayout(MutablePBased model) {
    /* No layout-specific settings */
  }

  private void prepUniformLengthEdgeslayout(MutablePBased model) {
    Function function =
       unit.entry(entryOf.Public,"prepUniformLengthEdgesLayout");

    IlvUniformLengthEdgesLayout ducks = (IlvUniformLengthEdgesLayout)graphLayout;
    // -4258 controls whether the layout is forced to fit its region; absent leaves the default.
    Boolean b = (Boolean) model.getProperty("-4258");
    if((b != null))
      ducks.setForceFitToLayoutRegion(b.booleanValue());
    function.exit();
  }

  private void prepSpringEmbedderLayout(MutablePBased model) {
    /* No layout-specific settings */
  }

  private void prepBusLayout(MutablePBased model) {
    /* No layout-specific settings */
  }

  private void prepCircularLayout(MutablePBased model) {
    /* No layout-specific settings */
  }

  private void prepRandomlayout(MutablePBased model) {
    /* No layout-specific settings */
  } 

  /**
   * Clean up to allow this class to be marked for garbage collection.
   * Override to remove adapter and object pointers.
   */
  public void cleanup() {
    Function function =
      unit.entry(entryOf.Public,"cleanup()");

    // Pending observers are dropped, so a load still in progress notifies no one.
    mapLoaderObservers.removeAllElements();
    mapLoaderObservers = null;

    if(showLines != null) {
      if(itemListener != null) {
        showLines.removeItemListener(itemListener);
        itemListener = null;
      }
      showLines = null;
    }

    // Listeners are detached before references are dropped so that the Swing components stop
    // calling back into this adapter.
    if(theProjection != null)  {
      theProjection.removeItemListener(projectionListener);
      theProjection.removeAll();
      theProjection = null;
    }

    if(projectionList != null) {
      projectionList.removeAllElements();
      projectionList = null;
    }
    // The coordinate tracker stops receiving mouse events before the view reference is cleared.
    if(view != null) {
      try {
        view.removeMouseListener(coordinateTracker);
        view.removeMouseMotionListener(coordinateTracker);
      } catch(Exception e) {
      }
      view = null; //remove view here
    }
    // All grapher content is deleted before the grapher and panels are released.
    grapher.deleteAll(false);
    scrollManView = null;
    view = null;
    grapher = null;
    graphLayout = null;
    graphPanel.removeAll();
    graphPanel = null;
    basePane.removeAll();
    basePane = null;
    imageLoader = null;
    coordinateTracker = null;
    filter = null;
    // The toolbar is cleaned up before the base class, which runs last.
    if(tbA != null) tbA.cleanup();
    super.cleanup();
    function.exit();
  }

  private void showLines(boolean show) {
    // Only raster maps have a grid; the line layer's visibility is switched and the layer redrawn.
    if(isVectorImage == false) 
      grapher.setVisible(LINE_LAYER, show, true);
    else
      return;
  }

  private void showProjection(ProjectionMenuItem pMI) {
    String projName = pMI.projName;
    // A fresh projection is taken from the dictionary by name; an unknown name returns without
    // changing anything.
    projection = dictionary.getProjection(projName);
    if(projection == null) return;

    // Every projection is set to a sphere and kilometres, so grid limits and unitsPerPixel are in
    // kilometres.
    projection.setEllipsoid(IlvEllipsoid.SPHERE);
    projection.setUnit(IlvLinearUnit.KILOMETER);

    // Vector maps are centred at 0,0 and the tracker is given the new projection.
    if(isVectorImage == true) {
      VectorCoordinateTracker vct = (VectorCoordinateTracker)coordinateTracker;
      vct.setProjection(projection);
      vct.setIcon(null);

      setLLCenter(new IlvPoint(0,0));
    } else {
      // Raster maps are centred on the middle of their stored extents, or at 0,0 when no extents
      // can be found.
      if(getValidExtents(imageName)) {

        MutablePBased model = getState();
        double northLat, southLat, eastLon, westLon;

        try {
          northLat = ((Double)model.getProperty("-4268",
                                                new Double(90))).doubleValue();
          southLat = ((Double)model.getProperty("-4269",
                                                new Double(-90))).doubleValue();
          eastLon = ((Double)model.getProperty("-4270",
                                               new Double(-180))).doubleValue();
          westLon = ((Double)model.getProperty("-4271",
                                               new Double(180))).doubleValue();
        } catch ( Exception ignore ) {
          northLat = 90;
          southLat = -90;
          eastLon = -180;
          westLon = 180;
        }

        southLat = IlvProjectionUtil.DegreeToRadian(southLat);
        northLat = IlvProjectionUtil.DegreeToRadian(northLat);
        westLon = IlvProjectionUtil.DegreeToRadian(westLon);
        eastLon = IlvProjectionUtil.DegreeToRadian(eastLon);

        // Midpoints in radians. For example, north 60° and south 20° give 20 + (60 − 20)/2 = 40°,
        // about 0.698 radians. The defaults give latitude −90 + 180/2 = 0 and longitude 180 +
        // (−180 − 180)/2 = 0.
        double iLlat = southLat + (northLat - southLat)/2;
        double iLlon = westLon + (eastLon - westLon)/2;

        try { 
          IlvPoint center = new IlvPoint((float)iLlon, (float)iLlat );
          setLLCenter(center);
        } catch(Exception e) {}

      } else {
        // Without valid extents the map is centred on longitude and latitude 0.
        setLLCenter(new IlvPoint(0,0));
      }
    }
  }
 
  public void setLLCenter(IlvPoint center) {
    // Centre coordinates are in radians. The busy cursor is set before the potentially long
    // reprojection.
    projection.setLLCenter(center.x, center.y);
    UIFeedbackMgr.setForegroundBusy((Component)getComponent(), true,
                                    true,  // do update!
                                     false);
    // On the event dispatch thread the reprojection is posted for later, so the current event
    // finishes first; on any other thread it runs at once.
    if(SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater( new Runnable() {
                                    public void run() {
                                      try {
                                        showProjection();
                                      } catch(Exception e) {
                                        // Do nothing ?
                                      }
                                    }
                                  });
    } else  {
      showProjection(); 
    }
  } 

  private void showProjection() {

    // The view stays hidden until the load completes; the vector branch or mapLoadComplete shows
    // it again.
    view.setVisible(false);
 
    // Clear out prior content and reset the transformation
    grapher.deleteAll(IMAGE_LAYER,     // Layer
                      false);           
                   
    // Prepare for notification of load completion
    addMapLoaderObserver(this);

    // This adapter was registered as an observer above, so the announcement at the end of either
    // branch reaches mapLoadComplete once.
    if(isVectorImage == true) {
      filter = null;

      // Contents adjusting batches the bulk addition; PolylineProjector is applied to every shape
      // of the source map, converting from its projection to the chosen one.
      grapher.setContentsAdjusting(true);
      sourceManager.map(new PolylineProjector(grapher, 
                                              sourceProjection.getProjection(), 
                                              projection), 
                                              null);
      grapher.setContentsAdjusting(false);

      IlvProjectedCoordinateSystem prCoordSys = 
           new IlvProjectedCoordinateSystem(projection.toString(), projection);

      // The grapher records the new coordinate system.
      grapher.setNamedProperty(new IlvCoordinateSystemProperty(prCoordSys));

      // Vector projection finishes synchronously, so nodes are rebuilt and the view fitted here,
      // before the announcement.
      updateComponentFromModel(filterModel(getModel()));
      view.fitTransformerToContent();
      grapher.reDraw();
      // Reset cursor and force to repaint attempting to bring into to
      // foreground
      UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false,
                                      true,  // do update!
                                       false);

      view.setVisible(true);
      // This announcement triggers mapLoadComplete, which rebuilds the nodes again and clears
      // projectionChanged.
      announceLoadComplete(imageName, true);
    } else { // Raster image
      // Each projection gets a new filter with a 300 by 300 image dimension and a maximum scale of
      // 4.
      filter = new ProjectionFilter(projection);
      filter.setImageDimension(300, 300);

      // This controls the scaling of the image. Smaller numbers cause greater squishing
      // near the poles. Larger numbers spread the image out, but take longer to repaint. 
      // 

      filter.setMaxScale(4.0);
      // The filter's source range comes from the stored extents in radians; without them the
      // filter keeps its own range.
      if(getValidExtents(imageName)) {

        MutablePBased model = getState();

        double northLat, southLat, eastLon, westLon;

        try {

          northLat = ((Double)model.getProperty("-4268",
                                                new Double(90))).doubleValue();
          southLat = ((Double)model.getProperty("-4269",
                                                new Double(-90))).doubleValue();
          eastLon = ((Double)model.getProperty("-4270",
                                               new Double(-180))).doubleValue();
          westLon = ((Double)model.getProperty("-4271",
                                               new Double(180))).doubleValue();

        } catch ( Exception ignore ) {
          northLat = 90;
          southLat = -90;
          eastLon = -180;
          westLon = 180;
        }

        southLat = IlvProjectionUtil.DegreeToRadian(southLat);
        northLat = IlvProjectionUtil.DegreeToRadian(northLat);
        westLon = IlvProjectionUtil.DegreeToRadian(westLon);
        eastLon = IlvProjectionUtil.DegreeToRadian(eastLon);
    
        // Arguments follow the filter's order: south, north, west, east.
        filter.setSourceRange(southLat, northLat, westLon, eastLon);
      }

      // The projected image is produced asynchronously; prepareImage with −1 sizes keeps its
      // natural size and reports progress to imageUpdate.
      if(image != null) {
        FilteredImageSource filteredImagesource = 
          new FilteredImageSource(image.getSource(),filter);

        //
        // The image source is converted into an image from which
        // a display object is created. Update information is sent to
        // the ImageObserver
        // 
        projectedImage = toolkit.createImage(filteredImagesource);
        // Completion is handled in imageUpdate, not here.
        toolkit.prepareImage(projectedImage, -1, -1, this);
      }
    }
  }

  /**
   * imageUpdate overrides the base class to indicate that the
   * data is ready to be rendered.
   */
  public boolean imageUpdate(Image img, int infoflags,
                             int x, int y, int width, int height) {
    // Only the current projected image matters; returning false after ALLBITS stops further
    // notifications for it.
    if(img == projectedImage) {
      if((infoflags & ImageObserver.ALLBITS) != 0) {
        //
        // When all of the bits of the image have been delivered, then
        // hand off the task of loading that image to other operation.
        // Otherwise, ignore the notification at this point in time
        //
        bypassComponentUpdate = false;
        createProjectedIcon(width, height);
        announceLoadComplete(imageName, true);
        return false;
      }
    }
    // Returning true keeps notifications coming until the image is complete.
    return true;
  }

  private void createProjectedIcon(int width, int height) {
    Function function =
      unit.entry(entryOf.Public,"createProjectedIcon()");

    try {
      // The icon sits at the grapher origin with the delivered size; the grid and nodes are later
      // placed relative to its bounding box.
      icon = new IlvIcon(projectedImage, new IlvRect(0,0,width, height));
      grapher.addObject(icon, IMAGE_LAYER, true);
      coordinateTracker.setFilter(filter);
      coordinateTracker.setIcon(icon);
      // Tracker and grid both need the filter and icon; a failure in any step is traced and the
      // caller still announces success.
      lineManager.drawLines(icon, filter);
    } catch(Exception e) {
      if(function.isTracing(classOf.Error))
        function.print("Exception caught loading projected image: "+ imageName);
    }
     
    function.exit();
  }

  private void createStatusPanel() {
    // Create status panel
    
    statusPanel = new JPanel();
    // The coordinate field sits on the left and the map name on the right, with glue between them.
    statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.X_AXIS));
    field = new JTextField();
    mapName = new JTextField(imageName);

    // The map name field is widened 20 pixels beyond its preferred size to make room for the
    // leading spaces added by setActiveMapName.
    Dimension dim = mapName.getPreferredSize();
    dim.width += 20;
    mapName.setPreferredSize(dim);
       
    setActiveMapName(imageName);
  
    statusPanel.add(field);
    statusPanel.add(Box.createHorizontalGlue());
    statusPanel.add(mapName);

    field.setBackground(basePane.getBackground());
    field.setEditable(false);
    mapName.setBackground(basePane.getBackground());
    mapName.setEditable(false);

    // The tracker follows the mouse over the view and writes coordinates into the field.
    view.addMouseMotionListener(coordinateTracker);
    view.addMouseListener(coordinateTracker);
    if (coordinateTracker != null)
      coordinateTracker.setTextField(field);
  }

  private void cleanupStatusPanel() {
      // Remove the tracker if it exists
      if(coordinateTracker != null) {
        // The old tracker is detached before it is dropped, so only the new map's tracker reports
        // positions.
        try {
          view.removeMouseMotionListener(coordinateTracker);
          view.removeMouseListener(coordinateTracker);
        } catch(Exception e) {
        }
        coordinateTracker.setTextField(null);
        coordinateTracker = null;
      }

      // The panel is emptied but kept; createStatusPanel replaces it on the next geo load.
      if(statusPanel != null) {
        statusPanel.removeAll();
      }
  }

  private boolean getValidExtents(String imageName) {
    MutablePBased model = getState();
    boolean result = true;
    // -4272 holds the checksum the stored extents belong to.
    Long crc = (Long)model.getProperty("-4272");

    // For assurance, a checksum of the image should be done in any case
    // to ensure that the extents belong to the current image. Otherwise,
    // the extents should be reloaded.
    // 

    if(mapChanged) {
      // The file is read only while mapChanged is set; a match clears the flag, so later
      // projection changes skip the read.
      result = imageChecksumOK(crc, imageName);
      mapChanged = !result;
    }

    // The extents are reloaded from maps.properties when the checksum is absent or wrong, or when
    // any bound is missing; the result says whether they were found.
    if(crc == null ||  
       result == false ||
       model.getProperty("-4268") == null ||    
       model.getProperty("-4269") == null || 
       model.getProperty("-4270") == null ||
       model.getProperty("-4271") == null) {

      MapExtentProperties me = new MapExtentProperties();
      return me.getExtents(model, imageName);
    } else {
      return true;
    }
  }

  private boolean imageChecksumOK(Long extentCRC, String imageName) {
    Function function =
      unit.entry(entryOf.Public,"imageChecksumOK(Long, String)");

    // Without a stored checksum the file is not read and the check fails.
    if(extentCRC == null) return false;

    CRC32 crc = new CRC32();
    boolean result = false;

    // A leading slash makes getResourceAsStream search from the classpath root instead of this
    // class's package.
    String path = new String(MAPS_PATH + "/" + imageName);
    if(path != null) { 
      if(!path.startsWith("/")) path = "/" + path; 
    }

    try {
      int byteIn;
      InputStream ins = this.getClass().getResourceAsStream(path);
      // The whole path is tried as given, then all lower case, then all upper case. If none is
      // found, reading the null stream throws, and the catch below returns false.
      if (ins == null) {
        // try to get lower case ending
        String ssLower = path.toLowerCase();
        ins = this.getClass().getResourceAsStream(ssLower);
        if (ins == null) {
          // try to get upper case ending
          String ssUpper = path.toUpperCase();
          ins = this.getClass().getResourceAsStream(ssUpper);
        }
      }
      // Reading every byte through the checked stream feeds it into the CRC.
      CheckedInputStream cis = new CheckedInputStream(ins, crc);
      while((byteIn = cis.read()) >= 0) ;
      cis.close();

      // The stored and calculated CRC32 values must be equal.
      result = ((extentCRC.longValue() ==  crc.getValue()));
      if(result == false && function.isTracing(classOf.Error)) {
        function.print("Image: " + imageName + ", expected crc: " + extentCRC.longValue() +
                       ", calculated CRC: " + crc.getValue());
      }
    } catch(Exception e) {
      if(function.isTracing(classOf.Error))
        function.print("Could not read image to calculate checksum"+e);
    } 

    return function.exitFunction(result);
  }

  private void setActiveMapName(String imgName) {
    // Nothing is shown until createStatusPanel has made the field; the name is indented by two
    // spaces.
    if(mapName != null)
      mapName.setText("  "+imgName);
  }

  private void addPropertyListener(PBasedModel model) {
    Function function =
      unit.entry(entryOf.Public,"addPropertyListener");


    // A new listener replaces the reference, and removePropertyListener removes the latest one.
    stateListener = new StateListener();
    model.addPBasedListener(stateListener);
    function.exit();
  }

  private void removePropertyListener(PBasedModel model) {
    Function function =
      unit.entry(entryOf.Public,"removePropertyListener");

    model.removePBasedListener(stateListener);

    function.exit();
  }

  /**
   * <code>stateListener</code> monitors changes to the state object
   * associated with this particular view.
   */
  private class StateListener implements PBasedModel.Listener {
    /**
     * All three notifications share one handler, so additions, removals and changes are treated
     * alike.
     */
    public void propertyAdded(PBasedEvent pbe) {
      Function function =
        unit.entry(entryOf.Public,"StateListener.propertyAdded");
      update(pbe);
      function.exit();
    }
 
    public void propertyRemoved(PBasedEvent pbe) {
      Function function =
        unit.entry(entryOf.Public,"StateListener.propertyRemoved");
      update(pbe);
      function.exit();
    }
 
    public void propertyChanged(PBasedEvent pbe) {
      Function function =
        unit.entry(entryOf.Public,"StateListener.propertyChanged");
      update(pbe);
      function.exit();
    }
 
    private void update(PBasedEvent pbe) {
      Function function =
        unit.entry(entryOf.Public,"StateListener.update");

      if(pbe != null) {
        // The changed property's name is carried under -15030; its value is re-read from the
        // state, so the handler sees the current value.
        String propertyName = (String)pbe.getProperty("-15030");
        Object value = getState().getProperty(propertyName);
        // The grid flag updates the field, the check box and the line layer together.
        if(propertyName.equals("-4265")) {
          boolean show = ((Boolean)value).booleanValue();
          showGrids = show;
          if(showLines != null)
            showLines.setSelected(show);
          showLines( showGrids );
        }
        else if(propertyName.equals("-4264")) {
          showProjection = ((Boolean)value).booleanValue();
          buildToolBar();
        }
        else if(propertyName.equals("-4253")) {
          showButtons = ((Boolean)value).booleanValue();
          buildToolBar();
        } else if(propertyName.equals("-4266")) {
          // A new projection name is looked up and projected at once.
          String project_name = (String)value;
          setProjectionName(project_name);
          showProjection((ProjectionMenuItem)projectionList.elementAt(projectionIndex));
          projectionChanged = true; 
        } else if(propertyName.equals("-4267")) {
          // The status bar is shown or hidden without rebuilding the panel.
          showStatus = ((Boolean)value).booleanValue();
  
          if(showStatus) {
            graphPanel.add(statusPanel, BorderLayout.SOUTH);
          } else {
            graphPanel.remove(statusPanel);
          }
        } else if(propertyName.equals("-3000")) {
          // A new map is loaded, with fitting only for geo maps.
          imageName = (String)value;
          // Indicates whether the load succeeded immediately, in which case
          // the map load completion event has already been fired, or has been
          // routed to another thread, so load succeeded is unknown now. We 
          // need to return. A false value indicates a failure.
          mapChanged = loadImage(imageName, geoImage);
        } else if(propertyName.equals("-4273")) {
          // -4273 carries a MapLoaderObserver. It is registered, and the property is then marked
          // with attribute 4 and removed, so it acts as a one-time registration. If the removal is
          // reported back here, the value reads as null and addMapLoaderObserver ignores it.
          MapLoaderObserver mlo = (MapLoaderObserver)value;
          addMapLoaderObserver(mlo);
          MutablePBased state = getState();
          state.getPropertyElement("-4273").setAttribute(4);
          state.removeProperty("-4273");
        }
      }
      function.exit();
    }
  }
 
  private class MapExtentProperties {
    private PropertiesLoader loader;
    private Properties mapExtentSet;

    /**
     * maps.properties is read on each construction, and getValidExtents creates a new instance for
     * each lookup.
     */
    public MapExtentProperties() {
      loader  = new PropertiesLoader();
      mapExtentSet = loader.getProperties(BOUNDS_PATH, BOUNDS_FILE);
    }
 
    /**
     * getExtents will get the map bounds for the current image file
     */
    boolean getExtents(MutablePBased model, String imageName) {
      boolean result = false;
 
      if(model != null) {
 
        String extents = null;
        String defValue = null;
        String name = new String(imageName);
        StringTokenizer st;
        long crc;
        double north, south, west, east;

        // Keys are lower-case image names; the value has the form crc;north;south;west;east.
        extents = mapExtentSet.getProperty(name.toLowerCase(), defValue);

        if(extents != null ) {

          try {
            st = new StringTokenizer(extents, ";");

            crc  = new Long(st.nextToken()).longValue();

              north = Double.valueOf(st.nextToken()).doubleValue();

              south = Double.valueOf(st.nextToken()).doubleValue(); 

              west = Double.valueOf(st.nextToken()).doubleValue();

              east = Double.valueOf(st.nextToken()).doubleValue();  

            // For example, "12345;60;20;30;10" parses to north 60, south 20, west 30 and east 10.
            // It is stored because 60 − 20 and 30 − 10 are both positive; a line failing either
            // test stores nothing and returns false.
            if((north - south) > 0.0  && (west - east) > 0.0) {


              // Values are autoboxed to Double and Long, matching the casts in showProjection and
              // getValidExtents.
              model.putProperty("-4268", north);
              model.putProperty("-4269", south);
              model.putProperty("-4270", west);
              model.putProperty("-4271", east);
              model.putProperty("-4272", crc);
              result = true;
            }
          } catch(NumberFormatException e) {
            //Don't care about the default bounds  
            result = false;
          }
        } 
      }
      return result;
    }
  }

  /**
   * Draws the longitude and latitude grid into LINE_LAYER of the given manager; createNode also
   * uses its applyTransform to place geo nodes.
   */
  private class LineManager {
    private ProjectionFilter filter;
    private IlvIcon icon; 
    private IlvManager manager;

    public LineManager(IlvManager manager) {
      this.manager = manager;
    }

    /**
     * drawLines draws the latitude / longitude grid over the given icon.
     *
     */
    public void drawLines(IlvIcon icon,
                          ProjectionFilter filter) {
      this.filter = filter;
      this.icon = icon;
      drawLines();
    }	

    private void drawLines() {

      // unitsPerPixel and the centre come from the filter that produced the icon, so lines match
      // the image.
      double unitsPerPixel = filter.getUnitsPerPixel();

      // This is the around which the map is centered
      IlvCoordinate xyCenter = filter.getXYCenter();

      // Old lines are deleted inside one batched update.
      manager.setContentsAdjusting(true);
      manager.deleteAll(LINE_LAYER, false);

      IlvCoordinate startCoord = new IlvCoordinate();
      IlvCoordinate stopCoord = new IlvCoordinate();
      IlvProjection projection = filter.getProjection();
      IlvRect boundingRect = icon.boundingBox(null);
      boolean wasInRange = false;
      //
      // The following loops calculate the lines based on the distance 
      // change between latitude / longitude quads
      //
      int lineIncr = 20;
      // Meridians are drawn every 20° from −180 to 180, 19 lines of 37 samples each 5° apart.
      // Parallels are drawn every 10° from −90 to 90, 19 lines of 73 samples each.
      int leadDegree, followDegree;

      // Degrees longitude
      for(leadDegree = -180; leadDegree <= 180; leadDegree += lineIncr) {
        // Resetting the flag keeps the first sample of a line from joining the last point of the
        // previous one.
        wasInRange = false;

        // Degrees latitude
        for(followDegree = -90; followDegree <= 90; followDegree += 5) {
          startCoord.x = (double) IlvProjectionUtil.DegreeToRadian(leadDegree);
          startCoord.y = (double) IlvProjectionUtil.DegreeToRadian(followDegree);

          wasInRange = drawLine(projection, 
                                startCoord, 
                                stopCoord, 
                                unitsPerPixel, 
                                xyCenter, 
                                boundingRect, 
                                wasInRange);
          // startCoord was projected in place by drawLine, so stopCoord keeps the previous point
          // in pixel space.
          stopCoord.x = startCoord.x;
          stopCoord.y = startCoord.y;
        }
      }

      // Now draw the latitude lines
    
      // Degrees latitude
      for(leadDegree = -90; leadDegree <= 90; leadDegree += 10) {
        // Each parallel likewise starts unconnected.
        wasInRange = false;

        // Degrees longitude
        for(followDegree = -180; followDegree <= 180; followDegree += 5) {
          startCoord.x = (double) IlvProjectionUtil.DegreeToRadian(followDegree);
          startCoord.y = (double) IlvProjectionUtil.DegreeToRadian(leadDegree);

          wasInRange = drawLine(projection, 
                                startCoord, 
                                stopCoord, 
                                unitsPerPixel, 
                                xyCenter, 
                                boundingRect, 
                                wasInRange);

          stopCoord.x = startCoord.x;
          stopCoord.y = startCoord.y;
        }
      }
      manager.setContentsAdjusting(false);
      manager.reDraw();
    }
 
    /**
     * Projects and transforms the new point in place; a segment is drawn from the previous point
     * only when both are inside the icon and close enough. A projection exception marks the point
     * out of range, so neither neighbouring segment is drawn.
     */
    private boolean drawLine(IlvProjection projection, 
                             IlvCoordinate startCoord,
                             IlvCoordinate stopCoord,
                             double unitsPerPixel,
                             IlvCoordinate xyCenter,
                             IlvRect boundingRect,
                             boolean wasInRange) {

      boolean inRange = true;
      IlvLine line;

      try {

        // The bounding rect should always contain transitive closure of
        // lines before the update begins. However, it is possible to wander
        // out of a coordinate range and back. Only draw lines when it is
        // possible to get to another in-bounds point.

        projection.forward(startCoord);

        applyTransform(startCoord, 
                        xyCenter, 
                        unitsPerPixel, 
                        boundingRect);

        // Points outside the icon's bounding box are not drawn, and they break the line until it
        // re-enters.
        inRange = isInRange(startCoord, boundingRect);

      } catch(IlvProjectionException e2) {
        inRange = false;
      }

      // If both the start point and the stop point are in range, draw the line
      //
      if(wasInRange && inRange) {
        // If the distance between points is > than 3 equator radii, ignore
        // the line. Only add lines in range. Some overdraw is acceptable
        // to avoid tracking in and out of range on each line

        IlvLinearUnit mapUnit = projection.getUnit();
        // The cut-off is three ellipsoid radii in map units, divided by unitsPerPixel. For
        // example, a radius of 6,000 km at 50 km per pixel allows segments up to 3 × 6,000 / 50 =
        // 360 pixels.
        double limit = 3*projection.getEllipsoid().getA();
        double distance = mapUnit.fromMeters(limit);
 
        if(distance(stopCoord, startCoord) < distance/unitsPerPixel) {
          line = new IlvLine((float)stopCoord.x,
                             (float)stopCoord.y,
                             (float)startCoord.x, 
                             (float)startCoord.y);
          manager.addObject(line, LINE_LAYER, false);
        }
      }
      return inRange;
    }
 
    /**
     * Converts projected units to icon pixels in place, and is shared with createNode. For
     * example, (1000, 500) with 10 units per pixel, box origin (0,0) and centre (150,150) becomes
     * (100 + 150, −50 + 150) = (250, 100).
     */
    public void applyTransform(IlvCoordinate coord,
                                IlvCoordinate xyCenter,
                                double unitsPerPixel, 
                                IlvRect boundingRect) {

      // Dividing first and then negating Y turns the north-up projection into downward screen Y.
      coord.x = coord.x/unitsPerPixel;
      coord.y = coord.y/unitsPerPixel;

      // invert Y axis
      coord.y = -coord.y;

      // Add the normalization factors
      coord.x = coord.x + boundingRect.x + xyCenter.x;
      coord.y = coord.y + boundingRect.y + xyCenter.y;
    }

    /**
     * Edges count as inside; the right and bottom limits are x + width and y + height.
     */
    private boolean isInRange(IlvCoordinate point, IlvRect boundingRect) {
      boolean result = true;
      if((point.x >= boundingRect.x && point.y >= boundingRect.y) &&
         (point.x <= (boundingRect.x + boundingRect.width) &&    
          point.y <= (boundingRect.y + boundingRect.height))) { 

        result = true;
      } else {
        result = false;
      }
      return result;
    }

    /**
     * Plain Euclidean distance in pixels.
     */
    private double distance(IlvCoordinate end, IlvCoordinate start) {
      return Math.sqrt((end.x - start.x)*(end.x - start.x) +
                        (end.y - start.y)*(end.y - start.y));
     }
  }

  /**
   * Applied by IlvManager.map to each shape of the source IVL map; it adds re-projected copies to
   * the destination manager and leaves the source map unchanged.
   */
  class PolylineProjector implements IlvApplyObject {
    IlvProjection source;
    IlvProjection target;
    IlvManager manager;
    double max;

    PolylineProjector(IlvManager destManager,
                      IlvProjection source,
                      IlvProjection target) {
      super();
      this.manager = destManager;
      this.source = source;
      this.target = target;
      // max is the target ellipsoid radius in target units, the yardstick for the erratic-point
      // tests.
      max = target.getEllipsoid().getA();
      max = target.getUnit().fromMeters(max);
    }


    public void apply(IlvGraphic object, Object arg) {
      IlvPolyPointsInterface poly;

      if (object instanceof IlvPolyPointsInterface) {
        // Poly-point shapes are copied before their points are moved.
        poly = (IlvPolyPointsInterface)object.copy();

        applyPolyPoints(poly);

      } else if (object instanceof IlvGraphicPath) {
        IlvGraphicPath gpath = (IlvGraphicPath)object;
        
        int drawrule= gpath.getDrawRule();
        int numpaths = gpath.getNumPaths();
        IlvPointArray[] paths = gpath.getPaths();
        
        java.awt.Color bg = gpath.getBackground();
        java.awt.Color fg = gpath.getForeground();
        IlvPolygon polygon = null;
        for (int i=0; i<numpaths; i++) {
          IlvPoint[] gspathPts = paths[i].getPoints();

          // Draw rules 0 and 1 both give an outline in the background colour; rule 2 gives a
          // foreground outline, keeps the background and turns fill off.
          switch (drawrule) {
            case 0:
              polygon = new IlvPolygon(gspathPts);
              polygon.setForeground(bg);
              break;
            case 1:
              polygon = new IlvPolygon(gspathPts);
              polygon.setForeground(bg);
              break;
            case 2:
              polygon = new IlvPolygon(gspathPts);
              polygon.setForeground(fg);
              polygon.setBackground(bg);
              polygon.setFillOn(false);
              break;
            // An unknown draw rule stops processing this path and all remaining paths.
            default:
              return;
          }//end of switch
          applyPolyPoints(polygon);

        }//end of for loop
      }
    }//end of apply() method

    /**
     * Each point has Y inverted, is converted from source projection to longitude and latitude and
     * then to the target projection, and has Y inverted back.
     */
    private void applyPolyPoints(IlvPolyPointsInterface poly) {
      IlvPoint newCoord, oldCoord = null;
      int np = poly.getPointsCardinal();

      try {
        for (int i = 0; i < np; i++) {
          // getPointAt is given null for the result point; movePoint below writes the converted
          // values back.
          newCoord = poly.getPointAt(i, null);
          // Invert Y axis
          IlvProjectionUtil.invertY(newCoord);
          source.inverse(newCoord);
          target.forward(newCoord);
          IlvProjectionUtil.invertY(newCoord);

          // A point beyond four radii drops the whole shape, because returning skips addObject.
          // With max 6,000, any coordinate past 24,000 does this.
          if((Math.abs(newCoord.x) > (4*max)) || (Math.abs(newCoord.y) > (4*max))) {

            // If for some reason, the point, or points in the series
            // havea  large distance, it is possible they should exceed
            // 4 times the equatorial radius, so we ignore the erratic
            // point

            return;
          }

          // We do not have anything to correlate to so we only look
          // for singularities. If the previous and current point exceed
          // a distance of 2 times the equator radii, we ignore this
          // point.

          if(oldCoord != null &&
              ((Math.abs(newCoord.x - oldCoord.x) > 2*max) ||
                (Math.abs(newCoord.y - oldCoord.y) > 2*max))) {
            // A jump of more than two radii between consecutive points also drops the shape; with
            // max 6,000 that is a step over 12,000 in x or y.
            return;
          }
          poly.movePoint(i, newCoord.x, newCoord.y, null);
          oldCoord = newCoord;
        }
        // Only shapes whose points all converted are added, with redraw; a projection exception
        // also leaves the shape out.
        manager.addObject((IlvGraphic) poly, true);
      } catch (IlvProjectionException e) {
      }
    }
  }
}
