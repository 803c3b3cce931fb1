package candle.fw.pres.adapters;

import candle.fw.FW_Utility;
import candle.fw.model.PBased;
import candle.fw.pres.Adapter;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.FlyoverTipManager;
import candle.fw.pres.Navigator;
import candle.fw.pres.ThresholdMap;
import candle.fw.pres.ToolTipRenderer;
import candle.fw.resources.KfwTimeFormatsBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.AugmentedImageIcon;
import candle.kjr.swing.AugmentedObject;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.OrderedMap;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * <p>SchedulerTreeCellRenderer should extend TreeCellRendererAdapter as
 * an Adapter. This provides the means of notification that the tree should update
 * status glyphs on events that are a result of triggered thresholds.  Additionally,
 * a JTree can be programmed to use Tool Tips if there exists a non-null return on
 * the <code>getToolTipText()</code> method.</p>
 *
 * <p>Consider changing the setOpenIcon, setClosedIcon, and setIcon methods to return
 * if the passed in icon does not fulfill the instanceof requirement for
 * AugmentedImageIcon.  However, there may be a problem with trying to over-paint a
 * non-AugmentedImageIcon.  For stoplight light events this must be done.</p>
 * @aggregationWith Adapter as adapter
 * @associates <{TreeCellRendererAdapter}>
 */
public class STreeCellRenderer
                extends TreeCellRendererAdapter
                implements ToolTipRenderer, EventFlyoverRenderer.Manager {

    /**
     * The Unit static variable insures that all entries for this
     * unit, get traced using this <code>Unit</code> instance.
     */
    static Unit unit = null;

    static {
        // Created once at class load so all tracing from this class uses one Unit.
        unit = new Unit("STreeCellRenderer", "candle.fw.pres.adapters", "1.3");
    }

    //can static SimpleDateFormat's be used this way? ie...will time zone be right?
/******/   private static final Bundle timeBundle = KfwTimeFormatsBundle.getBundle();
/******/   private static final SimpleDateFormat dFormatShort =
/******/        new SimpleDateFormat(timeBundle.getString("KFW0092"));

    /*
     * Column widths for the event listbox when running in console mode
     */
    static int []maxFieldSizes;
    /**
     * Number of entries used in maxFieldSizes; the EVENT_ constants below index 0 to 3.
     */
    static final int VISIBLE_FIELD_COUNT  = 4;
     /*
     * Columns constants for displaying event - these are index into the maxFieldSizes
     * array above
     */
    static final int EVENT_ID     = 0;
    /**
     * Index constants must stay below VISIBLE_FIELD_COUNT.
     */
    static final int EVENT_SOURCE = 1;
    static final int EVENT_TIME   = 2;
    static final int EVENT_TEXT   = 3;
    /**
     * Border widths in pixels around the event listbox.
     */
    static final int TOP_BORDER = 10;
    static final int BOTTOM_BORDER = 10;
    static final int LEFT_BORDER = 10;
    static final int RIGHT_BORDER = 10;


    /**
     * This value is used as a maximum value if the number of rows on
     * a list box is not specified by the calling method.
     */
 /******/  private static final int MAX_LIST_ROWS = 20;

    /*
     * Since the object performing the flyover must be the same for all uses,
     * the object is held as a static variable.
     */
   /******/    private static EventFlyoverRenderer eventFlyoverRenderer = null;
   /******/    private static Navigator navigator = null;

    // Stores the current tool tip location.
    private static Point currentTipLocation = null;

    // Stores the last row that caused the tooltip text.
    private static int currentTrackedRow = -1;

    // Keeps track of whether showing tooltip or not
    private static boolean toolTipShowing = false;

    /**
     * Creates a new STreeCellRenderer.
     **/
    public STreeCellRenderer() {
    }

    /**
     * Creates a new STreeCellRenderer with the Adapter.
     * The Adapter provides a means of notification that the tree
     * should be redrawn with the augmented glyphs.
     **/
    public STreeCellRenderer(Adapter adapt) {
        // The adapter is passed up so the parent can signal glyph repaints after threshold events.
        super(adapt);
    }

    /**
     * makeToolTip - creates the flyover tool tip, if a flyover renderer exists.
     **/
    public JToolTip makeToolTip(JComponent jc) {
        // Stays null until getToolTipText has created the shared flyover renderer.
        JToolTip jt = null;

        if (eventFlyoverRenderer != null) {
            jt = eventFlyoverRenderer.makeToolTip();
        }

        // Records whether a tip was actually produced; getToolTipPosition relies on this to keep
        // the tip still.
        toolTipShowing = jt != null;
        return jt;
    }

    /**
     * getToolTipPosition - this method implements the "sticky" property when
     * flyovers are enabled.  If the mouse moves within a listitem row, the
     * flyover appears at the location of the flyover the first time if the
     * flyout is still showing.  If the flyover is cancelled or was never
     * showing, the flyover appears at the location of the mouse pointer.
     *
     *
     **/
    public Point getToolTipPosition(JComponent jc, MouseEvent me) {
        Point retPt = null;

        // Without current tooltip text, any sticky location and showing state are dropped so the
        // next flyover starts fresh.
        if (getToolTipText() == null) {
            currentTipLocation = null;
            toolTipShowing = false;
            return null;
        }

        retPt = currentTipLocation;
        JTree jt = (JTree) jc;
        // A new position is taken only on enter or move over a real row while no tip is up;
        // otherwise the previous location is kept, which makes the flyover sticky.
        if ((me.getID() == MouseEvent.MOUSE_ENTERED || me.getID() == MouseEvent.MOUSE_MOVED) &&
            (jt.getRowForLocation(me.getX(), me.getY())) > -1 &&
            !toolTipShowing) {

            Point pt = me.getPoint();
            // Shifted up and left by one pixel, e.g. a mouse at (40,25) gives a tip at (39,24).
            pt.x--;
            pt.y--;
            retPt = pt;
        }

        currentTipLocation = retPt;

        return currentTipLocation;
    }

    /**
     * getToolTipText - returns the flyover text for the tree row under the mouse.
     **/
    public String getToolTipText(JComponent jc, MouseEvent me) {
        String retStr = getToolTipText();

        JTree jt = (JTree) jc;
        int row = jt.getRowForLocation(me.getX(), me.getY());
        if (row > -1) {
            // Same row as last time with text already computed: the cached text is reused so the
            // flyover stays put and the renderer is not re-run.
            if (row == currentTrackedRow && retStr != null) {
                setToolTipText(retStr);
                return retStr;
            } else if (row != currentTrackedRow) {
                // The first call for a new row only records it and returns null; text is computed
                // on the next call over the same row, so moving across rows never flashes a stale
                // flyover.
                currentTrackedRow = row;
                setToolTipText(null);
                return null;
            }

            // Only reached when the row under the mouse is the tracked row and no text is cached
            // yet, so the path for this row is taken from the live tree.
            Object mObj = jt.getPathForRow(row).getLastPathComponent();
            if (mObj instanceof PBased) {
                // Property "-1029" holds the node's event list; a flyover is offered only when it
                // is a non-empty OrderedMap.
                Object elist = ((PBased) mObj).getProperty("-1029");
                if (elist != null && elist instanceof OrderedMap && ((OrderedMap) elist).size() > 0) {
                    // A fresh unselected, unfocused render of the row gives a label whose icon
                    // bounds can be tested against the mouse point.
                    Component comp = super.getTreeCellRendererComponent(jt, mObj, false, false, false, row, false);

                    if (comp instanceof JLabel) {
                        // Text appears only while the pointer is over the row's icon, not over its
                        // label text.
                        if (FW_Utility.pointOverLabelImage((JLabel) comp, jt.getRowBounds(row), me.getPoint())) {
                            if (retStr == null) {
                                // The flyover renderer is created lazily once and then shared by
                                // every tree through the static field.
                                if (eventFlyoverRenderer == null) {
                                    eventFlyoverRenderer = new EventFlyoverRenderer();
                                }
/********************/                           Component c = me.getComponent();
/********************/                           navigator = CNPClientMgr.getNavigator( CNPClientMgr.findAppContext ( (Container)SwingUtilities.getRoot(c) ) );
/********************/                           eventFlyoverRenderer.setNavigator(navigator);
                                // Component, navigator and manager are reset on every lookup
                                // because the shared renderer may last have served a different
                                // tree or window.
                                eventFlyoverRenderer.setComponent(c);
                                eventFlyoverRenderer.setEventFlyoverManager(this);

                                retStr = eventFlyoverRenderer.getToolTipText(mObj);
                            }
                        } else {
                            retStr = null;
                        }
                    } else {
                        retStr = null;
                    }
                } else {
                    retStr = null;
                }
            } else {
                retStr = null;
            }
        } else {
            retStr = null;
        }

        // The result is stored even when null so that later getToolTipPosition calls can see that
        // no flyover applies.
        setToolTipText(retStr);

        return retStr;
    }

    /**
     * setEventFlyoverEnabled - Called to enable or disable flyovers.
     *
     *
     */
    public void setEventFlyoverEnabled(boolean b) {
        // The enable flag lives in the shared FlyoverTipManager, so it applies to every tree using
        // it, not just this renderer.
        FlyoverTipManager.sharedInstance().setEnabled(b);
    }

    // Makes augmented leaf nodes
 /******/  public Component getTreeCellRendererComponent(JTree mTree, Object mValue, boolean sel, boolean expanded,
 /******/     boolean leaf, int row, boolean hasFocus) {
 /******/     super.getTreeCellRendererComponent(mTree, mValue, sel,expanded,leaf, row, hasFocus);
 /******/     if (!(mValue instanceof PBased))
 /******/         return this;
 /******/     PBased defP = (PBased) mValue;
 /******/     Icon tmpI = getIcon();
 /******/     if (!isEnabled()) tmpI = getDisabledIcon();
 /******/     AugmentedImageIcon ihasIcon;
 /******/     ihasIcon = null;
 /******/     Object myOrderedObject = null;
 /******/     myOrderedObject = defP.getProperty("-1029");
 /******/     // representations of thresholds are a derivative of the glyph list
 /******/     if (myOrderedObject == null  || myOrderedObject instanceof OrderedMap)
 /******/     {
 /******/         if (myOrderedObject == null || ((OrderedMap) myOrderedObject).size() < 1)
 /******/         ihasIcon = null;
 /******/         else
 /******/         {
 /******/             Enumeration myElements = ((OrderedMap) myOrderedObject).keys();
 /******/             if (myElements != null && myElements.hasMoreElements())
 /******/             {
 /******/                 Integer thresholdIdKey = (Integer) myElements.nextElement();
 /******/                 if (ThresholdMap.getThreshold(thresholdIdKey) != null)
 /******/                 {
 /******/                     try
 /******/                     {
 /******/                         Object glyphsObject = defP.getProperty("-1042");
 /******/                         int base_index = 0;
 /******/                         if (glyphsObject != null && glyphsObject instanceof AugmentedObject)
 /******/                         {
 /******/                             AugmentedObject glist = (AugmentedObject) glyphsObject;
 /******/                             if (tmpI instanceof AugmentedImageIcon) {
 /******/                                 ihasIcon = (AugmentedImageIcon) tmpI;
 /******/                                 base_index = 0;
 /******/                                 while (base_index < Integer.MAX_VALUE)
 /******/                                 {
 /******/                                     if (ihasIcon.getGlyph(base_index).getGlyph() != null)
 /******/                                         base_index++;
 /******/                                     else
 /******/                                         break;
 /******/                                 }
 /******/                             } else {
 /******/                                 base_index = 0;
 /******/                                 ihasIcon = new AugmentedImageIcon(((ImageIcon) tmpI).getImage());
 /******/                             }
 /******/
 /******/                             for (Enumeration e = glist.glyphs(); e.hasMoreElements();)
 /******/                             {
 /******/                                 AugmentedImageIcon.Glyph newG = (AugmentedImageIcon.Glyph) e.nextElement();
 /******/                                 ihasIcon.setGlyph(base_index++, newG);
 /******/                             }
 /******/                         }
 /******/                     }
                    catch (Exception x)
 /******/                         {
 /******/                             ihasIcon = null;
 /******/                       }
 /******/                       }
 /******/                   }
 /******/                }
 /******/             }
 /******/         if (ihasIcon != null)
 /******/         {
 /******/             //This is really important, its what makes the glyphs appear on the leaf nodes
 /******/           setIcon(ihasIcon);
 /******/           setDisabledIcon(ihasIcon);
 /******/         }
 /******/       return this;
 /******/ }

    /*
     * Accessor methods.
     */

    void setCurrentTrackedRow(int r) { currentTrackedRow = r; }
    /**
     * Package-level setters let other classes in this package reset the static tracking state.
     */
    void setCurrentTipLocation(Point p) { currentTipLocation = p; }


  }
