/*
 * Shows a modal gallery of workspace thumbnails as a grid of buttons, lets the user pick one to
 * switch workspaces, and lets them reorder thumbnails by drag and drop. The constructor builds and
 * sizes the dialog first, then queues init() on the event thread to load thumbnail images and
 * rebuild the grid. GalleryPane owns the grid and the drag state (source, target and current
 * button). Each ThumbNailButton acts as both drag source and drop target and reports drops back to
 * the pane. A swap reorders the gallery IDs and the workspace group entries together and marks the
 * dialog dirty, and GalleryWindowListener saves the gallery on close only when it is dirty.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.AdapterDnDHelper;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.ThumbNail;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.Workspace;
import candle.fw.pres.WorkspaceGallery;
import candle.fw.resources.KfwBundle;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.StatusBar;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DragSourceMotionListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class WorkspaceGalleryDialog extends DialogAdapter
{
   public  static final String      copyright = FW_Globals.IBMCopyright;
   static Unit                      dialogUnit = null;
   static Unit                      galleryUnit = null;
   static Unit                      listenerUnit = null;
   static Bundle                    bundle = KfwBundle.getBundle();
   /**
    * Dashed 3-pixel stroke, with dashes and gaps of 2, that ThumbBorder uses to outline the button
    * of the workspace that is open now.
    */
   static final Stroke              currentThumbBorderStroke;

   static
   {
      dialogUnit = new Unit("WorkspaceGalleryDialog", "candle.fw.pres.dialogs", "1.6.1.1");
      galleryUnit = new Unit("WorkspaceGalleryDialog.GalleryPane", "candle.fw.pres.dialogs", "1.6.1.1");
      listenerUnit = new Unit("WorkspaceGalleryDialog.GalleryWindowListener", "candle.fw.pres.dialogs", "1.6.1.1");

      currentThumbBorderStroke = new BasicStroke(3f,
                                                 BasicStroke.CAP_BUTT,
                                                 BasicStroke.JOIN_MITER,
                                                 2f,
                                                 new float[]{2f},
                                                 0f);
   }

   /*
    * constructor.  Thumb nail images will not be initially available, they are
    * loaded by init(), which is queued on the event thread. This way, the dialog
    * can be built and displayed before image loading takes place.
    */
   public WorkspaceGalleryDialog(Container hostContainer, Workspace ws)
   {
      super(hostContainer, true, 0, false);
      Function function = dialogUnit.entry(entryOf.Public, "WorkspaceGalleryDialog(Container,Workspace)");

      // A fixed 3 by 2 grid sets the minimum slot count and the scroll pane's preferred size; more
      // thumbnails add rows.
      int galleryColumns = 3;
      int galleryRows    = 2;
      // The model's name attribute is used as a bundle key, and the looked-up text goes into the
      // dialog title.
      String wsName = bundle.getString(NamedAttributeHelper.getNAME(ws.getModel()));
      this.ws =  ws;
      this.wsgroup = ws.getWorkspaceGroupElements();
      // The gallery holds workspace IDs in display order; wsgroup holds the matching workspace
      // entries at the same indexes, and swapThumbs keeps the two aligned.
      this.gallery = (WorkspaceGallery)wsgroup.getProperty("WSGALLERY");
      // Always at least 6 slots, so a short gallery is padded with blank labels. With 4 IDs count
      // is 6 and two spacers are added; with 8 IDs count is 8 and no spacer is added.
      this.count = Math.max(gallery.size(), galleryColumns * galleryRows);
      galleryPane = new GalleryPane(galleryRows, galleryColumns);
      windowListener = new GalleryWindowListener();
      actionAdapter = new ActionAdapter(ws, 0);
      glassPane = new WindowAdapter.GlassPane();

      addWindowListener(windowListener);

      // First layout, before any images are loaded; an ID whose thumbnail is missing or has no
      // switching properties adds no component.
      galleryPane.layoutGallery();
      getContentPane().add(galleryPane);

      this.dialog.setTitle(this.bundle.getString("WORKSPACE_GALLERY_DIALOG_TITLE", wsName));
      this.dialog.pack();
      this.dialog.setLocationRelativeTo(this.dialog.getOwner());

      // Shows a busy cursor until init() has loaded the images; init() clears it.
      UIFeedbackMgr.setForegroundBusy(galleryPane, true);
      // Deferring the load lets the dialog be built and shown before the slower image request
      // runs.
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run() { init(); }
      });

      function.exit();
   }

   public void cleanup()
   {
      Function function = dialogUnit.entry(entryOf.Public, "cleanup()");

      // Detaches the close listener before the base cleanup, so a later close event cannot start
      // another gallery save.
      if (windowListener != null)
         removeWindowListener(windowListener);
      super.cleanup();

      function.exit();
   }

   /*
    * load the thumb nails, then lay out the gallery and show the current workspace.
    */
   private void init()
   {
      Function function = dialogUnit.entry(entryOf.Private, "init()");

      // The order matters: thumbnails must be in the gallery before layoutGallery() can create
      // their buttons, and pack() must follow the layout so the dialog fits the new grid.
      updateThumbs();
      galleryPane.layoutGallery();
      dialog.pack();
      // Runs last because currentThumb is only set while the buttons are built.
      galleryPane.showCurrent();
      UIFeedbackMgr.setForegroundBusy(galleryPane, false);

      function.exit();
   }

   /*
    * load thumb nails for all workspaces contained in the workspace gallery.
    */
   private void updateThumbs()
   {
      Function function = dialogUnit.entry(entryOf.Public, "updateThumbs()");

      // The group property stored under "-1021" is passed as the type argument of the request.
      String wsType = (String)this.wsgroup.getProperty("-1021");
      try {
         // One request fetches every gallery item at once. The gallery's ID list is added as the
         // "-1053" constraint, and the result is expected to be an Array of ThumbNail objects.
         PBasedRequest loadGalleryItems = RequestFactory.makeRequest("WSGALLERYITEM", 0, wsType, "");
         loadGalleryItems.putConstraint("-1053", gallery.getIDList());
         loadGalleryItems.execute();
         Array items = (Array)loadGalleryItems.getResult();
         if (items != null)
         {
            for (int i=0; i<items.size(); i++)
            {
               ThumbNail tn = (ThumbNail)items.at(i);
               gallery.addThumbNail(tn);
            }
            if (function.isTracing(classOf.Detail))
               function.print("Gallery items found. count: " + items.size());
         }
         else
         {
            if (function.isTracing(classOf.Detail))
               function.print("no gallery items found for type: " + wsType);
         }
      }
      catch (Exception e)
      {
         if (function.isTracing(classOf.Error))
         {
            function.print("Exception occurred loading gallery items:, IDs: " + gallery.getIDList());
            function.print(e, true);
         }
      }

      function.exit();
   }

   /*
    *  Custom JScrollPane that contains the gallery's thumb nail buttons.
    */
   class GalleryPane extends JScrollPane
   {
      private JPanel galleryPanel = null;
      private ThumbNailButton trgThumb;
      private ThumbNailButton srcThumb;
      private ThumbNailButton currentThumb;

      public GalleryPane(int galleryRows, int galleryColumns)
      {
         Function function = galleryUnit.entry(entryOf.Public, "GalleryPane(int,int)");

         // Zero rows with a fixed column count lets GridLayout add rows as needed, with a 10-pixel
         // gap between cells.
         galleryPanel = new JPanel(new GridLayout(0, galleryColumns, 10, 10));
         galleryPanel.setAutoscrolls(true);
         setViewportView(galleryPanel);
         setViewportBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
         // Width fits three columns and height fits two rows, each with room for gaps. For
         // example, a 100x80 thumbnail size gives (100+20)*3 = 360 wide and 14+(80+10)*2 = 194
         // high.
         setPreferredSize(new java.awt.Dimension((ThumbNail.DEFAULT_SIZE.width + 20) * galleryColumns, 14 + (ThumbNail.DEFAULT_SIZE.height + 10) * galleryRows));

         function.exit();
      }

      public void layoutGallery()
      {
         Function function = galleryUnit.entry(entryOf.Public, "layoutGallery()");

         Enumeration ids = gallery.elements();
         // Clears the grid so each call rebuilds every button from the gallery's present order.
         galleryPanel.removeAll();
         for (int i = 0; i < count; i++)
         {
            if (ids.hasMoreElements())
            {
               String id = (String) ids.nextElement();
               ThumbNail thumbnail = gallery.getThumbNail(id);
               if (thumbnail != null && thumbnail.getSwitchingProperties() != null)
               {
                  // Buttons are numbered from 1 by how many components are already in the panel,
                  // so the number matches the visible position. Skipped IDs do not leave a gap in
                  // the numbering.
                  ThumbNailButton thumbnailBtn = new ThumbNailButton(thumbnail, galleryPanel.getComponentCount() + 1);
                  galleryPanel.add(thumbnailBtn);
                  if (thumbnailBtn.current)
                     currentThumb = thumbnailBtn;
               }
            }
            else
            {
               // Spacers only fill slots after the gallery's IDs run out, so the grid keeps its
               // minimum shape.
               JLabel spacer = new JLabel();
               galleryPanel.add(spacer);
            }
         }
         galleryPanel.revalidate();
         galleryPanel.repaint();

         function.exit();
      }

      public void showCurrent()
      {
         Function function = galleryUnit.entry(entryOf.Public, "showCurrent()");

         // With no current workspace in the gallery, neither a default button nor focus is set.
         if (currentThumb != null)
         {
            // As the default button, the current workspace is chosen when the user presses Enter.
            getRootPane().setDefaultButton(currentThumb);
            currentThumb.requestFocusInWindow();
         }

         function.exit();
      }

      /**
       * Swaps the dragged (source) and dropped-on (target) thumbnails. Their positions are found
       * by the "-1020" ID property. For example, with the source at index 0 and the target at
       * index 2, gallery slot 0 gets the target ID and slot 2 the source ID, and wsgroup entries 0
       * and 2 trade places the same way. The grid is then rebuilt and dirty is set, so the new
       * order is saved on close. Any exception, such as a null source or target, is traced and the
       * gallery is left as it was at that point.
       */
      public void swapThumbs()
      {
         Function function = galleryUnit.entry(entryOf.Public, "swapThumbs()");

         try
         {
            String srcID = (String)srcThumb.getThumbNail().getProperty("-1020", "");
            String trgID = (String)trgThumb.getThumbNail().getProperty("-1020", "");

            int srcIndex = gallery.indexOf(srcID);
            int trgIndex = gallery.indexOf(trgID);

            PropertySet srcWSRD = (PropertySet)wsgroup.at(srcIndex);
            PropertySet trgWSRD = (PropertySet)wsgroup.at(trgIndex);

            gallery.put(srcIndex, trgID);
            gallery.put(trgIndex, srcID);

            wsgroup.put(srcIndex, trgWSRD);
            wsgroup.put(trgIndex, srcWSRD);

            layoutGallery();

            dirty = true;
         }
         catch (Exception e)
         {
            if (function.isTracing(classOf.Error))
            {
               function.print("EXCEPTION: Attempting to swap thumbs: Gallery ID: " +
                              gallery.getProperty("-1020", "unknown"));
               function.print("EXCEPTION: " + e.toString());
            }
         }

         function.exit();
      }

      /*
       * getters and setters for source and target thumb nail buttons,
       * the source thumb nail button is the one being dragged from source
       * and the target thumb nail button is the one being dragged over.
       */
      public void setTargetThumb(ThumbNailButton trgThumb) { this.trgThumb = trgThumb; }
      public ThumbNailButton getTargetThumb() { return this.trgThumb; }
      public void setSourceThumb(ThumbNailButton srcThumb) { this.srcThumb = srcThumb; }
      public ThumbNailButton getSourceThumb() { return this.srcThumb; }
   }


   /*
    * Thumbnail button: all thumbnails in the gallery are JButtons.
    */
   class ThumbNailButton extends JButton implements ActionListener,
                                                    DragSourceListener, DragGestureListener, DragSourceMotionListener,
                                                    DropTargetListener, FocusListener
   {
      ThumbNail tn = null;
      int index    = -1;
      boolean current = false;

      /**
       * Each button holds the scaled image in the centre and a strip at the bottom with its
       * 1-based number in a 20-pixel slot and the caption beside it. It also registers itself for
       * clicks, focus, drags and drops.
       */
      public ThumbNailButton(ThumbNail tn, int index)
      {
         ThumbPanel thumbnailPanel = new ThumbPanel(tn.getThumbNailImage());
         StatusBar toolBar = new StatusBar();
         int c = toolBar.addComponent(new JLabel(String.valueOf(index)), 0, 1);
         toolBar.setSlotSize(c, new Dimension(20, 0), 0);
         toolBar.addComponent(new JLabel(tn.getCaption()), 1);
         addActionListener(this);
         addFocusListener(this);
         setToolTipText(tn.getFlyoverText());
     setMargin(new Insets(2, 2, 2, 2));
     setPreferredSize(ThumbNail.DEFAULT_SIZE);
         setBorder(new CompoundBorder(new ThumbBorder(), getBorder()));
         setLayout(new BorderLayout());
         add(thumbnailPanel, BorderLayout.CENTER);
         add(toolBar, BorderLayout.SOUTH);
         this.tn = tn;
         this.index = index;
         // A button is current when its "-1020" ID equals that of the workspace the dialog was
         // opened for; a missing property compares as "".
         current = tn.getProperty("-1020", "").equals(ws.getRequestDef().getProperty("-1020", ""));
         // The gesture recognizer makes this button a move-only drag source with itself as
         // listener, and the DropTarget makes it a drop target for other buttons.
         new DragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);
         new DropTarget(this, this);
      }

      /*
       * convenience method to return ThumbNail object.
       */
      public PBased getThumbNail() { return this.tn; }

    /*
     * getters and setters for the index of this thumb nail in the gallery.
     */
      public int getIndex() { return this.index; }
      public void setIndex(int index) { this.index = index; }

      /*
       * Event handler for ThumbNailButton: trigger switching dialog.
       */
      public void actionPerformed(ActionEvent e)
      {
         ActionAdapterEvent evt = new ActionAdapterEvent(actionAdapter,
                                                         -2000,
                                                         e,
                                                         tn.getSwitchingProperties());
         if (WorkspaceGalleryDialog.this.windowListener != null)
             WorkspaceGalleryDialog.this.windowListener.windowClosing(null);
         dialog.setVisible(false);
         ws.actionPerformed(evt);
         WorkspaceGalleryDialog.this.end();
      }

      /*
       * focus listeners: scroll the focused thumb nail into view.
       */
      public void focusGained(FocusEvent e)
      {
         JComponent component = (JComponent)getParent();
         if (component != null) {
             component.scrollRectToVisible(getBounds());
         }
      }

      public void focusLost(FocusEvent e) { }

      /**
       * Process events to obtain and cache the aug key state on mouse press
       */
      public void processMouseEvent (MouseEvent e)
      {
        switch (e.getID())
        {
         case MouseEvent.MOUSE_PRESSED :
           actionAdapter.setAugmentationKeyState(e.isControlDown() && e.isShiftDown());
           break;
        }
        super.processMouseEvent(e);
      }


      /****************************************************************
      *
      *  Drag and Drop implementation Functions Start Here
      *
      ****************************************************************/

      /*
       * Drag Listeners
       */
      public void dragGestureRecognized(DragGestureEvent event)
      {
         Transferable t = new AdapterDnDHelper.TransferableObject(null, this);
         dialog.setGlassPane(glassPane);
         galleryPane.setSourceThumb(this);
         galleryPane.setTargetThumb(null);
         // show the dragged thumb nail on the glass pane
         glassPane.setComponent(this);
         event.getDragSource().addDragSourceMotionListener(this);
         event.getDragSource().startDrag(event, Cursor.getDefaultCursor(), t, this);
      }

      /**
       * Moves the glass-pane image with the cursor, and scrolls the viewport so the dragged image
       * stays visible, which lets a drag reach rows that are off screen.
       */
      public void dragMouseMoved(DragSourceDragEvent event)
      {
         glassPane.setPoint(event.getLocation());
         Rectangle glassPaneRect = glassPane.getComponent(0).getBounds();
         galleryPane.getViewport().scrollRectToVisible(glassPaneRect);
      }

      /**
       * The glass pane shows the drag as active only after a drop target's dragEnter has accepted
       * the drag and set a target.
       */
      public void dragEnter(DragSourceDragEvent event)
      {
         if (galleryPane.getTargetThumb() != null)
            glassPane.setDragActive(true);
      }

      public void dragOver(DragSourceDragEvent event) { }

      public void dropActionChanged(DragSourceDragEvent event) { }

      public void dragExit(DragSourceEvent event)
      {
         glassPane.setDragActive(false);
      }

      /**
       * Runs whether the drop succeeded or not. It removes the motion listener added at drag start
       * and clears the glass pane and both drag references, so the next drag starts clean.
       */
      public void dragDropEnd(DragSourceDropEvent event)
      {
         event.getDragSourceContext().getDragSource().removeDragSourceMotionListener(this);
         glassPane.setPoint(null);
         galleryPane.setSourceThumb(null);
         galleryPane.setTargetThumb(null);
      }


      /*
       * Drop Targets
       */
      public void dragEnter(DropTargetDragEvent event)
      {
         ThumbNailButton dragSrc = galleryPane.getSourceThumb();
         if (dragSrc == null || this.equals(dragSrc))
         {
            galleryPane.setTargetThumb(null);
            event.rejectDrag();
         }
         else
         {
            galleryPane.setTargetThumb(this);
            event.acceptDrag(event.getDropAction());
         }
      }

      public void dragOver(DropTargetDragEvent event) { }

      public void dropActionChanged(DropTargetDragEvent event) { }

      public void dragExit(DropTargetEvent event) { }


      /**
       * The source and target were already recorded by the drag handlers, so the drop only has to
       * trigger the swap.
       */
      public void drop(DropTargetDropEvent event)
      {
         galleryPane.swapThumbs();
      }

      /****************************************************************
      *
      *  Drag and Drop implementation Functions End Here
      *
      ****************************************************************/


      // custom painting for thumbnail panel
      class ThumbPanel extends JPanel
      {
         BufferedImage thumb = null;
         Image scaledThumb = null;

         public ThumbPanel(BufferedImage thumb)
         {
            super(true);
            this.thumb = thumb;
            // Starts as the unscaled image so painting works before the first setBounds call.
            this.scaledThumb = thumb;
         }

     /**
      * Rescales on every resize to exactly the new width and height, so the image fills the panel
      * without keeping its aspect ratio.
      */
     public void setBounds(int x, int y, int width, int height)
     {
        scaledThumb = thumb.getScaledInstance(width, height, Image.SCALE_SMOOTH);
        super.setBounds(x, y, width, height);
     }

         public void paintComponent(Graphics g)
         {
             g.drawImage(scaledThumb, 0, 0, null);
         }

      }


      private class ThumbBorder extends EmptyBorder
      {
         public ThumbBorder() { super(2, 2, 2, 2); }

         /**
          * Draws the inherited empty inset, then outlines the current workspace's button with a
          * dashed rounded rectangle.
          */
         public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
         {
            super.paintBorder(c, g, x, y, width, height);
            if (current)
            {
               Graphics2D g2 = (Graphics2D)g;
               // The Graphics object is shared with later painting, so the previous stroke is put
               // back after drawing.
               Stroke previousStroke = g2.getStroke();
               g2.setColor(Color.BLACK);
               g2.setStroke(currentThumbBorderStroke);
               g2.drawRoundRect(x, y, width-1, height-1, 10, 5);
               g2.setStroke(previousStroke);
            }
         }
      }
   }

   /*
    * gallery window listener: save workspace gallery.
    */
   private class GalleryWindowListener extends java.awt.event.WindowAdapter
   {
      public GalleryWindowListener()
      {
         Function function = listenerUnit.entry(entryOf.Private, "GalleryWindowListener()");
         function.exit();
      }


      /**
       * Saves the gallery synchronously only if a swap happened, with a busy cursor on the dialog
       * meanwhile. ThumbNailButton also calls this directly with a null event before switching
       * workspaces.
       */
      public void windowClosing(WindowEvent e)
      {
         Function function = listenerUnit.entry(entryOf.Private, "windowClosing(WindowEvent)");
         if (dirty)
         {
            boolean sync = true;
            UIFeedbackMgr.setForegroundBusy(dialog, true);
            ws.saveWorkspaceGallery(gallery, sync);
            UIFeedbackMgr.setForegroundBusy(dialog, false);
         }
         function.exit();
      }
   }

   /***********************************************************************************************
    *
    * Implementation data
    *
    **********************************************************************************************/
   private Workspace ws = null;
   private ActionAdapter actionAdapter = null;
   private WindowAdapter.GlassPane glassPane = null;
   private GalleryPane galleryPane = null;
   private WorkspaceGallery gallery = null;
   private PBasedSequence wsgroup = null;
   private GalleryWindowListener windowListener = null;
   /**
    * Set only by a successful swap; it decides whether closing saves the gallery.
    */
   private boolean dirty = false;
   /**
    * Number of grid slots: the gallery size or 6, whichever is larger, fixed in the constructor.
    */
   private int count = 0;
}
