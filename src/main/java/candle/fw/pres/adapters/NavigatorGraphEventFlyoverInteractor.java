/*
 * Shows a floating description window for the graph node under the mouse in a diagram view.
 * processEvent receives each event for a graphic. It records the component, the model object and
 * its bounding box, then routes mouse presses to closeEventWindow and mouse moves to mouseMoved.
 * mouseMoved compares the freshly computed text and position against the cached toolTipText and
 * preferredLocation, and it either restarts a timer or shows the window at once. Three one-shot
 * Swing timers drive showing, auto-closing and final cleanup. The ViewMouseListener, registered on
 * the view, closes the window when the pointer leaves the current graphic's box or a drag starts.
 */
package candle.fw.pres.adapters;

import candle.fw.model.PBased;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PropertySet;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.Navigator;
import candle.fw.pres.SGraphContext;

import ilog.views.IlvGraphic;
import ilog.views.IlvObjectInteractorContext;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.prototypes.IlvGraphicGroupInteractor;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.IlvSDMView;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JToolTip;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * This is a Graph Object (Toolkit Based) custom interactor which
 * provides an event flyover description for the graph node under the mouse.
 * The flyover text is looked up through the node's "nodeId" property and
 * rendered by an EventFlyoverRenderer in a separate window.
 */
public class NavigatorGraphEventFlyoverInteractor extends IlvGraphicGroupInteractor implements EventFlyoverRenderer.Manager {

   /**
    * Fires 750 ms after the last restart and runs insideTimerAction, which shows the window if
    * text is still available.
    */
   private Timer enterTimer;
   /**
    * Started by hideEventWindow. After 500 ms it closes everything and unregisters the view
    * listener.
    */
   private Timer exitTimer;
   /**
    * Started when the window appears and restarted while the pointer rests on the same tip. When
    * it fires, it closes the window.
    */
   private Timer insideTimer;
   private JWindow eventWindow;
   private Navigator navigator;
   private EventFlyoverRenderer eventFlyoverRenderer;
   private String toolTipText;
   private IlvSDMView sdmview;
   private IlvSDMEngine engine;
   private ViewMouseListener viewMouseListener;
   private IlvGraphic currentGraphicObject;
   private IlvRect currentGraphicObjectBBox;
   /**
    * priorObject is the model object the cached text belongs to. When currentObject differs from
    * it, getToolTipText drops the cached text.
    */
   private Object currentObject, priorObject;
   private Point currentTipLocation;
   private Point preferredLocation;
   private Component insideComponent;
   /**
    * Set once the enter delay has elapsed, so that a later change of text redisplays at once
    * without waiting again.
    */
   private boolean showImmediately;
   private JToolTip tip;
   
   /**
    * Creates the timers lazily, on the first processEvent, so every later timer call assumes they
    * exist.
    */
   private void init() {
      enterTimer = new Timer(750, new insideTimerAction());
      enterTimer.setRepeats(false);
      exitTimer = new Timer(500, new outsideTimerAction());
      exitTimer.setRepeats(false);
      // The delay is Integer.MAX_VALUE milliseconds, so only the restarts and stops made elsewhere
      // give this timer its effect.
      insideTimer = new Timer(2147483647, new stillInsideTimerAction());
      insideTimer.setRepeats(false);
   }
         
   /**
    * Always refreshes the navigator, renderer wiring and current object before handling the event,
    * because the same interactor can serve several graphics and views.
    */
   public boolean processEvent(IlvGraphic object, AWTEvent event, IlvObjectInteractorContext objectinteractorcontext) {
	      int id = event.getID();
	      if (enterTimer == null)
	              init();
	      if (eventFlyoverRenderer == null)
	         eventFlyoverRenderer = new EventFlyoverRenderer();
	      // Registers the view-wide listener only while none is attached. The listener removes
	      // itself on leaving a graphic, so the next event here re-registers it.
	      if (viewMouseListener == null) {
	         viewMouseListener = new ViewMouseListener();
	         Component component;
	         component = (Component)objectinteractorcontext;
	               component.addMouseMotionListener(viewMouseListener);
	      }
	      currentGraphicObject = object;
	      insideComponent = (Component)objectinteractorcontext;
	      // Resolves the navigator through the application context of the component's root
	      // container. The renderer and getToolTipText use it to reach the current graph model.
	      navigator = CNPClientMgr.getNavigator(CNPClientMgr.findAppContext((Container)SwingUtilities.getRoot(insideComponent)));
          eventFlyoverRenderer.setNavigator(navigator);	 
          eventFlyoverRenderer.setComponent((Component)objectinteractorcontext);
          eventFlyoverRenderer.setEventFlyoverManager(this);
          // The model object and the box in view coordinates are only available from an
          // IlvSDMView. ViewMouseListener compares raw mouse coordinates against this box.
          if (insideComponent instanceof IlvSDMView) {
             sdmview = (IlvSDMView)insideComponent;
             engine = sdmview.getSDMEngine();
             currentObject = engine.getObject(object);
             currentGraphicObjectBBox = object.boundingBox(sdmview.getTransformer());
          }
	      // AWT ids 501 and 503 are MOUSE_PRESSED and MOUSE_MOVED. Both are consumed by returning
	      // true, and every other event is left for other handlers.
	      if ((event instanceof MouseEvent) && id >= 501 && id <= 506 && id == 501) {
	            closeEventWindow();
	            return true;
	      } else if ((event instanceof MouseEvent) && id >= 501 && id <= 506 && id == 503) {
	         mouseMoved(object, (MouseEvent)event, objectinteractorcontext);
	            return true;
	      }
          return false;
   }
   
   /**
    * For example, if the text and the point both match the cached values and no tip is visible,
    * only enterTimer is restarted. The window then appears after 750 ms of no change.
    */
   public void mouseMoved(IlvGraphic ilvgraphic, MouseEvent mouseevent, IlvObjectInteractorContext ilvobjectinteractorcontext) {
      String text = getToolTipText(ilvgraphic, mouseevent, ilvobjectinteractorcontext);
      Point point = getToolTipPosition(ilvgraphic, mouseevent, ilvobjectinteractorcontext);
      if (text == null && point == null)
                      closeEventWindow();
                 else {
                         // A null text or a null point counts as unchanged, so only a real new
                         // value resets the cache and the location.
                         if ((text != null && text.equals(toolTipText) || text == null) && (point != null && point.equals(preferredLocation) || point  == null)) {
                                 if (tipShowing)
                                           insideTimer.restart();
                                 else
                                           enterTimer.restart();
                         } else {
                                toolTipText = text;
                                preferredLocation = point;
                                if (showImmediately) {
                                          hideEventWindow();
                                          showEventWindow();
                                } else {
                                          enterTimer.restart();
                                }
                         }
                 }
   }
   
   /**
    * Resolves the text in two passes. The first call for a new model object records it and returns
    * null. A later call for the same object, with no cached text, looks the text up. After that,
    * the cached value is returned.
    */
   public String getToolTipText(IlvGraphic ilvgraphic, MouseEvent mouseevent, IlvObjectInteractorContext ilvobjectinteractorcontext) {
      String text = toolTipText;
      if (currentObject.equals(priorObject) && text != null) {
          toolTipText = text;
          return text;
      }
      if (!currentObject.equals(priorObject)) {
          priorObject = currentObject;
          String noText = null;
          toolTipText = noText;
          return noText;
      } else {
          String result = null;
          // The node's "nodeId" model property is the link into the navigator's graph. An empty or
          // missing id means no flyover.
          String nodeId = (String)engine.getModel().getObjectProperty(currentObject, "nodeId");
          if (nodeId == null || nodeId.length() == 0) {
              toolTipText = result;
              return result;
          }
          PBasedGraph pbasedgraph = (PBasedGraph)((SGraphContext)navigator.getCurrentContext()).getModel();
          // Builds a one-entry query keyed "-1020" with the node id, and takes the first matching
          // node of the current context's graph. The renderer then turns that node into text.
          PropertySet propertyset = new PropertySet(1);
          propertyset.putProperty("-1020", nodeId);
		  PBased pbased = pbasedgraph.findFirstNode(propertyset);
		  result = eventFlyoverRenderer.getToolTipText(pbased);
          toolTipText = result;
          return result;
      }
    }
   
    /**
     * While a tip is visible, the last location is kept, so the window does not chase the mouse.
     * Otherwise the mouse point is shifted one pixel up and left, for example (100,40) becomes
     * (99,39).
     */
    public Point getToolTipPosition(IlvGraphic ilvgraphic, MouseEvent mouseevent, IlvObjectInteractorContext ilvobjectinteractorcontext) {
        if (toolTipText == null) {
        	currentTipLocation = null;
        	return null;
        }
        Point point = currentTipLocation;
        Point point1 = mouseevent.getPoint();
        if (!tipShowing) {
                point1.x--;
                point1.y--;
                point = point1;
        }
        currentTipLocation = point;
        return point;
    }
    
    /**
     * Returns null before processEvent has created the renderer.
     */
    public JToolTip makeToolTip() {
    	JToolTip jtooltip = null;
        if (eventFlyoverRenderer != null)
                jtooltip = eventFlyoverRenderer.makeToolTip();
        return jtooltip;
    }
    
    /**
     * Does nothing when the view is hidden or the flyover is disabled. Otherwise it rebuilds the
     * tooltip and places it relative to the view's screen origin.
     */
    void showEventWindow() {
        if (insideComponent != null && insideComponent.isShowing())
           if (enabled) {
              Point point;
              Point point1;
              Dimension dimension; 
              point = insideComponent.getLocationOnScreen();
              Toolkit toolkit = Toolkit.getDefaultToolkit();
              Dimension dimension1 = toolkit.getScreenSize();
              point1 = new Point();
              boolean rPopup = true;
              // Any earlier window is disposed first. If one existed, this also starts exitTimer.
              hideEventWindow();
              tip = makeToolTip();
              tip.setTipText(toolTipText);
              Window window = null;
              if (insideComponent != null)
                 window = SwingUtilities.getWindowAncestor(insideComponent);
              if (eventWindow == null)
                      eventWindow = new JWindow(window);
              Container container = eventWindow.getContentPane();
              container.removeAll();
              container.add(tip);
              eventWindow.pack();
              dimension = tip.getPreferredSize();
              if (preferredLocation != null) {
                 // preferredLocation is relative to the view, so adding the view's screen origin
                 // gives screen coordinates.
                 point1.x = point.x + preferredLocation.x;
                 point1.y = point.y + preferredLocation.y;
                 if (!rPopup)
                    point1.x = point1.x - dimension.width;
              }
              if (popupRect == null)
                 popupRect = new Rectangle();
              popupRect.setBounds(point1.x, point1.y, dimension.width, dimension.height);
              // Each fit value is the overflow past the enclosing frame's bottom or right edge
              // plus 5 pixels. Only positive values move the popup up or left.
              int adjustPopHeight = getPopupFitHeight(popupRect, insideComponent);
              int adjustPopWidth = getPopupFitWidth(popupRect, insideComponent);
              if (adjustPopHeight > 0) {
                 point1.y = point1.y - adjustPopHeight;
              }
              if (adjustPopWidth > 0) {
                 point1.x = point1.x - adjustPopWidth;
              }
              eventWindow.setLocation(point1);
              eventWindow.setVisible(true);
              // Starts the auto-close countdown. tipShowing then makes mouseMoved restart this
              // timer instead of enterTimer.
              insideTimer.start();
              tipShowing = true;
              if (viewMouseListener == null) {
                 viewMouseListener = new ViewMouseListener();
                 sdmview.addMouseMotionListener(viewMouseListener);
              }
           }
    }             

    /**
     * Also stops the auto-close timer and starts exitTimer. Once exitTimer fires, the view
     * listener is detached.
     */
    public void hideEventWindow() {
        if (eventWindow != null) {
           eventWindow.setVisible(false);
           eventWindow.dispose();
           eventWindow = null;
           tipShowing = false;
           if (tip != null)
              tip.getUI().uninstallUI(tip);
           tip = null;
           insideTimer.stop();
           exitTimer.start();
        }
    }
       
    /**
     * Clears the cached text and location and stops any pending show. The next mouse move
     * therefore starts a fresh delay.
     */
    public void closeEventWindow() {
        showImmediately = false;
        hideEventWindow();
        toolTipText = null;
        preferredLocation = null;
        enterTimer.stop();
    }

    /**
     * Despite its name, this is the action of enterTimer.
     */
    protected class insideTimerAction implements ActionListener {
       public void actionPerformed(ActionEvent e) {
          if (insideComponent != null && insideComponent.isShowing() && toolTipText != null) {
             showImmediately = true;
             showEventWindow();
          }
       }
       
    }
    
    /**
     * The action of exitTimer. It fully resets the state and detaches the view listener.
     */
    protected class outsideTimerAction implements ActionListener {
       public void actionPerformed(ActionEvent e) {
          showImmediately = false;
          closeEventWindow();
          if (viewMouseListener != null) {
             sdmview.removeMouseMotionListener(viewMouseListener);
             viewMouseListener = null;
          }
       }
       
    }
    
    /**
     * The action of insideTimer.
     */
    protected class stillInsideTimerAction implements ActionListener {
       public void actionPerformed(ActionEvent e) {
          showImmediately = false;
          closeEventWindow();
       }
       
    }
    
    /**
     * Disabling closes any open window at once. Enabling only allows the next showEventWindow call
     * to display.
     */
    public void setEventFlyoverEnabled(boolean enable) {
       if (!enable) {
          enabled = false;
          closeEventWindow();
       } else {
          enabled = true;
       }
    }
         
    /**
     * Walks up the parents to the first frame, dialog, window, applet or internal frame, and
     * measures against its screen rectangle. It returns 0 if no such container is found.
     */
    private int getPopupFitHeight(Rectangle rect, Component comp) {
          int adjust = 0;
          Container pComp = null;
          
          if (comp != null) {
             pComp = comp.getParent();
             while(pComp != null) {
                // getBounds is used directly for these containers, while applets and internal
                // frames take their position from getLocationOnScreen.
                if (pComp instanceof JFrame 
                      || pComp instanceof JDialog
                      || pComp instanceof JWindow) {
                   Rectangle r1 = pComp.getBounds();
                   adjust = getHeightAdjust(r1, rect);
                   break;
                } else if (pComp instanceof JApplet
                     || pComp instanceof JInternalFrame) {
                   if (popupFrameRect == null)
                      popupFrameRect = new Rectangle();
                   Point p = pComp.getLocationOnScreen();
                   popupFrameRect.setBounds(p.x, p.y, pComp.getBounds().width, pComp.getBounds().height);
                   adjust = getHeightAdjust(popupFrameRect, rect);
                   break;
                } else
                   pComp = pComp.getParent();
             }
          }
                 
          return adjust;
    }
    
    /**
     * For example, a frame with y=0 and height 600, and a popup with y=580 and height 40, give
     * diff 620-600=20. The adjustment is 25, moving the popup to y=555.
     */
    private int getHeightAdjust(Rectangle cRect, Rectangle popRect) {
          int adjust = 0;
          int offset = 5;
          int diff;
          if (popRect.y >= cRect.y && (popRect.y + popRect.height) <= (cRect.y + cRect.height))
             ; // popup contained
          else  {
             diff = (popRect.y + popRect.height) - (cRect.y + cRect.height);
             adjust = diff + offset;
          }
                 
          return adjust;
     }
     
     /**
      * Same parent walk as getPopupFitHeight, measuring horizontal overflow instead.
      */
     private int getPopupFitWidth(Rectangle rect, Component comp) {
          int adjust = 0;
          Component pComp = null;
          
          if (comp != null) {
             pComp = comp.getParent();
             while(pComp != null) {
                if (pComp instanceof JFrame 
                      || pComp instanceof JDialog
                      || pComp instanceof JWindow) {
                   Rectangle r1 = pComp.getBounds();
                   adjust = getWidthAdjust(r1, rect);
                   break;
                } else if (pComp instanceof JApplet
                     || pComp instanceof JInternalFrame) {
                   if (popupFrameRect == null)
                      popupFrameRect = new Rectangle();
                   Point p = pComp.getLocationOnScreen();
                   popupFrameRect.setBounds(p.x, p.y, pComp.getBounds().width, pComp.getBounds().height);
                   adjust = getWidthAdjust(popupFrameRect, rect);
                   break;
                } else 
                   pComp = pComp.getParent();
             }
          }
                   
          return adjust;
     }
      
     /**
      * A popup sticking out only on the left yields a zero or negative value, which
      * showEventWindow ignores.
      */
     private int getWidthAdjust(Rectangle cRect, Rectangle popRect) {
          int adjust = 0;
          int offset = 5;
          int diff;
          if (popRect.x >= cRect.x && (popRect.x + popRect.width) <= (cRect.x + cRect.width))
             ; // popup contained
          else  {
             diff = (popRect.x + popRect.width) - (cRect.x + cRect.width);
             adjust = diff + offset;
          }
                 
          return adjust;
     }           
       
     private class ViewMouseListener implements MouseMotionListener {
 	   public void mouseDragged(MouseEvent e) {
 	      closeEventWindow();
 	   }

 	   public void mouseMoved(MouseEvent e) {
 	      IlvPoint p = new IlvPoint(e.getX(), e.getY());
 	      if (currentGraphicObject != null) {
 	         // Leaving the bounding box ends the flyover for this graphic. The listener detaches
 	         // itself until processEvent sees another graphic.
 	         if (!currentGraphicObjectBBox.inside(p.x, p.y)) {
 	            closeEventWindow();
 	            currentGraphicObject = null;
 	            currentObject = null;
 	            if (viewMouseListener != null) {
 	               sdmview.removeMouseMotionListener(viewMouseListener);
 	               viewMouseListener = null;
 	            }
 	         }
 	      }
 	   }
 	       	       
 	}       
            		   		   		   		   									
    /**
     * Both rectangles are reused across calls to avoid allocating one per display.
     */
    private Rectangle popupRect = null;
    private Rectangle popupFrameRect = null;
    private boolean enabled = true;
    private boolean tipShowing = false;
    
}
