package candle.fw.pres;

import candle.fw.FW_Utility;
import candle.fw.model.PBasedList;
import candle.fw.pres.dialogs.EditButtonPanel;
import candle.fw.util.CNPAppContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.predicates.IdenticalTo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/** 
 * This class serves as a wrapper of JDialog.
 *
 * This is just an adapter providing an easier way to work with a JDialog
 * class.  This brings the JDialog class under control of a
 * EditButtonPanel providing an easy way to build dialogs.
 */
public class DialogAdapter
extends    WindowAdapter
implements EditListener
{
   // default logging
   static Unit unit = null;
   static { unit = new Unit("DialogAdapter", "candle.fw.pres", "1.4"); };

   /** All DialogAdapters in the order they were added **/
   private static PBasedList dialogAdapterList = null;

   /** The JDialog managed by this adapter */
   protected JDialog         dialog;

   /** The button panel to manage EditEvents */
   protected EditButtonPanel buttonPanel;

   /** Action to route help to the dispatch method */
   private AbstractAction helpAction;

   /** Action to route cancel to the dispatch method */
   private AbstractAction cancelAction;

   /**
    * Creates a new dialog without a title and without a specified Frame
    * owner.
    */
   public DialogAdapter()
   {
      // init must follow this(...) because it needs the dialog and button panel that the private
      // constructor has already set up.
      this(new JDialog(), 0, false);
      init(null,null);
   }

   /**
    * Creates a new dialog without a title and without a specified Frame
    * owner.
    *
    * @param style    the rendering style of the button panel
    * @param modeless passed on to the WindowAdapter to select modeless
    *                 behaviour
    */
   public DialogAdapter(int style, boolean modeless)
   {
      this(new JDialog(), style, modeless);
      init(null,null);
   }

   /**
    * Creates a new dialog without a title, owned by the frame of the
    * given container.
    *
    * @param owner    the container owning this dialog or linking back to
    *                 the Applet/VisualSelect the dialog originates from
    * @param style    the rendering style of the button panel
    * @param modeless passed on to the WindowAdapter to select modeless
    *                 behaviour
    */
   public DialogAdapter(Container owner, int style, boolean modeless)
   {
      this(new JDialog(getFrame(owner)), style, modeless);
      init(null,owner);
   }

   /**
    * Creates a new dialog without a title, owned by the frame of the
    * given container.
    *
    * @param owner    the container owning this dialog or linking back to
    *                 the Applet/VisualSelect the dialog originates from
    * @param modal    specifies whether dialog blocks user input to other
    *                 top-level windows when shown. If true, the modality
    *                 type property is set to DEFAULT_MODALITY_TYPE
    *                 otherwise the dialog is modeless
    * @param style    the rendering style of the button panel
    * @param modeless passed on to the WindowAdapter to select modeless
    *                 behaviour
    */
   public DialogAdapter(Container owner, boolean modal, int style, boolean modeless)
   {
      this(new JDialog(getFrame(owner),modal), style, modeless);
      init(null,owner);
   }

   /**
    * Creates a new dialog without a title, owned by the given dialog.
    *
    * @param owner    the dialog owning this dialog
    * @param modal    specifies whether dialog blocks user input to other
    *                 top-level windows when shown. If true, the modality
    *                 type property is set to DEFAULT_MODALITY_TYPE
    *                 otherwise the dialog is modeless
    * @param style    the rendering style of the button panel
    * @param modeless passed on to the WindowAdapter to select modeless
    *                 behaviour
    */
   public DialogAdapter(Dialog owner, boolean modal, int style, boolean modeless)
   {
      this(new JDialog(owner,modal), style, modeless);
      init(null, owner);
   }

   /**
    * Creates a new dialog with a title, owned by the frame of the given
    * container.
    *
    * @param owner    the container owning this dialog or linking back to
    *                 the Applet/VisualSelect the dialog originates from
    * @param title    the String to use in the title bar of the dialog
    * @param modal    specifies whether dialog blocks user input to other
    *                 top-level windows when shown. If true, the modality
    *                 type property is set to DEFAULT_MODALITY_TYPE
    *                 otherwise the dialog is modeless
    * @param style    the rendering style of the button panel
    * @param modeless passed on to the WindowAdapter to select modeless
    *                 behaviour
    */
   public DialogAdapter(Container owner, String title, boolean modal, int style, boolean modeless)
   {
      this(new JDialog(getFrame(owner),title,modal), style, modeless);
      init(null,owner);
   }

   /**
    * Creates a new dialog with a title and a client panel, owned by the
    * frame of the given container.
    *
    * @param owner    the container owning this dialog or linking back to
    *                 the Applet/VisualSelect the dialog originates from
    * @param title    the String to use in the title bar of the dialog
    * @param modal    specifies whether dialog blocks user input to other
    *                 top-level windows when shown. If true, the modality
    *                 type property is set to DEFAULT_MODALITY_TYPE
    *                 otherwise the dialog is modeless
    * @param style    the rendering style of the button panel
    * @param modeless passed on to the WindowAdapter to select modeless
    *                 behaviour
    * @param client   the JPanel containing the internals for the Dialog
    */
   public DialogAdapter(Container owner, String title, boolean modal, int style, boolean modeless, JPanel client)
   {
      this(new JDialog(getFrame(owner),title,modal), style, modeless);
      init(client,owner);
   }

   /**
    * This is a private constructor to take care of the initialization
    * from the JDialog passed in from the public constructors.  This is
    * the primary constructor.
    */
   private DialogAdapter(JDialog jdialog, int style, boolean modeless)
   {
      // The superclass constructor must run first, so the modeless flag reaches WindowAdapter
      // before any of this setup touches the dialog.
      super(modeless);

      final String methodName = "DialogAdapter(JDialog,int,boolean)";
      Function function = unit.entry(entryOf.Public, methodName);

      // setup the member variables
      dialog = jdialog;

      // make sure we add it
      addDialogAdapter(this);

      // setup the options
      dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

      // create the button panel
      buttonPanel = new EditButtonPanel(style);

      function.exit();
   }

   /**
    * This serves as a consolidation to create and push the different
    * operations to keep this adapter encapsulated from the actual JDialog
    * but not necessarily the components or the panels placed into this
    * dialog.
    */
   protected void init(JPanel client, Container owner)
   {
      final String methodName = "init()";
      Function function = unit.entry(entryOf.Public,methodName);

      // get the container
      JPanel content = (JPanel)dialog.getContentPane();

     // pull the client to use
     JPanel temp;
     // A client panel passed in is used as it is; only the default panel gets the 5,5,5,4 empty
     // border and a BorderLayout.
     if (client != null) temp = client;
     else
     {
       temp = new JPanel(new BorderLayout());
       temp.setBorder(BorderFactory.createEmptyBorder(5,5,5,4));
     }

      // setup the WindowAdapter
     setWindow(dialog);
     // The window and panes are handed to WindowAdapter before binding and before initialize,
     // which attaches the WindowListener to that window.
     setContentPane(content);
     setClientPane(temp);

     // bind to the VisualSelect
     if (owner != null)
     {
        // Binding is skipped when there is no owner, so adapters built without one are never
        // attached to a CNPAppContext.
        bind(owner);
     }

      // create the button panel - add to the listener
      if (buttonPanel != null)
      {
         buttonPanel.addEditListener(this);

         // do what we have to do to put the button panel at the bottom
         JPanel stuff = new JPanel(new BorderLayout());
         // The buttons sit along the bottom edge and the client panel takes all the remaining
         // space in the centre.
         stuff.add(buttonPanel.getComponent(),BorderLayout.SOUTH);
         stuff.add(temp,BorderLayout.CENTER);

         // add it to the dialog
         content.add(stuff,BorderLayout.CENTER);
      }
      else
      {
         // if buttonPanel == null, then add the client directly
         content.add(temp,BorderLayout.CENTER);
      }

      // setup the actions on the content pane of the dialog
      helpAction = new HelpHandler();
      cancelAction = new CancelHandler();

      // WHEN_IN_FOCUSED_WINDOW makes these keys fire wherever focus is inside the dialog, not only
      // when the content pane has focus.
      content.registerKeyboardAction(helpAction, KeyStroke.getKeyStroke(KeyEvent.VK_F1,0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);
      // Escape and Shift+Escape share one cancel action, so both route to editCancel.
      content.registerKeyboardAction(cancelAction,KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);
      content.registerKeyboardAction(cancelAction,KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,InputEvent.SHIFT_MASK,false), JComponent.WHEN_IN_FOCUSED_WINDOW);

      // attach the WindowListener
      super.initialize();

      function.exit();
   }

   // ============================================================
   // ==
   // == BEGIN CNPAppContext as the bindContainer to CNPClientMgr
   // ==

   /**
    * Bind the DialogAdapter to the CNPAppContext found for the owner
    * container through the CNPClientMgr
    * @param orig the owner container
    */
   private void bind(Container orig)
   {
      final String methodName = "bind";
      Function function = unit.entry(entryOf.Public, methodName);

      // make sure there is a source
      if (orig == null)
      {
         if (function.isTracing(classOf.Error))
         { function.print("DialogAdapter owner container is null"); }
      }
      else
      {
         // see that we are bound
         if (function.isTracing(classOf.Detail))
         { function.print("DialogAdapter owner container is: " + orig.getClass().getName()); } 

         // If the adapter is already bound, it is not bound a second time.
         if (appContext != null)
         {
            if (function.isTracing(classOf.Detail))
            { function.print("DialogAdapter already bound to CMW Applet " + appContext.getAppletID()); } 
         }
         else
         {
            // look for the CNPAppContext
            CNPAppContext appContext = CNPClientMgr.findAppContext(orig);

            if (appContext == null)
            {
               if (function.isTracing(classOf.Error))
               { function.print("CNPAppContext for Container not found"); }
            }
            else
            {
               // bind to it
              appContext.bindObject(this);
            }
         }
      }

      function.exit();
   }
   // ==
   // == END CNPAppContext as the bindContainer to CNPClientMgr
   // ============================================================

   /**
    * Sets the title of the dialog
    * @param title the new Dialog title
    */
   public void setTitle(String title)
   {
      dialog.setTitle(title);
   }

   /**
    * Ignored for dialogs
    * @param image the new Dialog icon
    */
   public void setImage(Image image)
   {
      // ignore this method
   }

   /**
    * Sets whether or not the dialog can be resized.
    * @param value a boolean specifying if the dialog can be resized or
    *              not...
    */
   public void setResizable(boolean value)
   {
      dialog.setResizable(value);
   }

   /**
    * Determine whether the JDialog is modal or not...
    * @return true if the dialog is modal and false if the dialog is not
    *         modal...
    */
   public boolean isModal()
   {
      return dialog.isModal();
   }

   /**
    * Tells the JDialog to be modal or not...
    */
   public void setModal(boolean value)
   {
      dialog.setModal(value);
   }

   /**
    * Find a suitable place to put the dialog over the provided component
    * @param overMe the component to place the dialog on top of
    */
   public void setSuitableLocation(Point pt, Component overMe)
   {
      // move the dialog to a suitable location over the given component
      Point newLocation = FW_Utility.getSuitableLocation(pt, getWindow().getSize(), overMe);

      // now set the location
      dialog.setLocation(newLocation);
   }

   /**
    * This installs an event listener object on the JDialog
    * @param value the WindowListener to add to the JDialog
    */
   public void addWindowListener(WindowListener value)
   {
      Window w = getWindow();
      // getWindow can be null, so adding or removing listeners then does nothing.
      if (w != null) w.addWindowListener(value);
   }

   /**
    * This removes an event listener object on the JDialog
    * @param value the WindowListener to remove from the JDialog
    */
   public void removeWindowListener(WindowListener value)
   {
      Window w = getWindow();
      if (w != null) w.removeWindowListener(value);
   }

   /**
    * This returns the component receiving the initial focus - Internal
    * Use Only Method!!!
    * @return the dialog contained in this adapter
    */
   protected Component getInitialFocusComponent()
   {
      // Focus starts on the dialog itself rather than on any child component.
      return dialog;
   }

   /**
    * This method return the EditButtonPanel attached to this dialog.
    * @return the EditButtonPanel attached as a signal distributor for the
    *         dialog
    */
   public EditButtonPanel getButtonPanel()
   {
      return buttonPanel;
   }

   /**
    * This cleanup method basically assists the garbage collection
    */
   public void cleanup()
   {
      // The superclass cleanup runs before this adapter releases its own references.
      super.cleanup();

      final String methodName = "cleanup()";
      Function function = unit.entry(entryOf.Public,methodName);

      // remove this adapter
      removeDialogAdapter(this);

      // remove the listener and clean the EditButtonPanel
      if (buttonPanel != null)
      {
         // The listener is detached before the panel's own cleanup, so the panel no longer calls
         // back into this adapter.
         buttonPanel.removeEditListener(this);
         buttonPanel.cleanup();
         buttonPanel = null;
      }

      // release the JDialog
      dialog = null;

      // release the actions
      cancelAction = null;
      helpAction = null;

      function.exit();
   }

   /**
    * This class provides a wrapper routine for dispatching the HELP event
    * from the F1 key
    */
   public class HelpHandler
   extends     AbstractAction
   implements  ActionListener
   {
      /**
       * Invoked when an action occurs and propagates the help event.
       */
      public void actionPerformed(ActionEvent e)
      {
         final String methodName = "actionPerformed(ActionEvent)";
         Function function = unit.entry(entryOf.Public,methodName);

         // Exceptions thrown by an overriding editHelp are caught and only traced, so the F1 key
         // never lets an exception escape.
         try
         {
             // The event's source is the button panel, so a key press reaches the handler the same
             // way a button click does.
             EditEvent editEvent = new EditEvent(buttonPanel);
             editHelp(editEvent);
         }

         catch (Exception except)
         {
             if (function.isTracing(classOf.Error))
             { function.print("EXCEPTION:UnknownException --> failure dispatching editEvent"); }
         }

         function.exit();
      }
   }

   /**
    * This class provides wrapper routine for dispatching the CANCEL event
    * calling the underlying ESCAPE/CANCEL routine
    */
   public class CancelHandler
   extends     AbstractAction
   implements  ActionListener
   {
      /** Invoked when an action occurs and propagates the cancel event */
      public void actionPerformed(ActionEvent e)
      {
         final String methodName = "actionPerformed(ActionEvent)";
         Function function = unit.entry(entryOf.Public,methodName);

         // Exceptions thrown by an overriding editCancel are caught and only traced, so Escape
         // never lets an exception escape.
         try
         {
             EditEvent editEvent = new EditEvent(buttonPanel);
             editCancel(editEvent);
         }

         catch (Exception except)
         {
             if (function.isTracing(classOf.Error))
             { function.print("EXCEPTION:UnknownException --> failure dispatching editEvent"); }
         }

         function.exit();
      }
   }

   // edit events - default implementation is to throw the event away

   public void editOK(EditEvent evt)     {}
   /**
    * These handlers do nothing by default; a subclass overrides only the ones it needs.
    */
   public void editClose(EditEvent evt)  {}
   public void editCancel(EditEvent evt) {}
   public void editApply(EditEvent evt)  {}
   public void editGroup(EditEvent evt)  {}
   public void editTest(EditEvent evt)   {}
   public void editHelp(EditEvent evt)   {}
   public void editReset(EditEvent evt)  {}
   public void editDefault(EditEvent evt){}
   public void editAction(EditEvent evt) {}

   /**
    * Retrieves the number of DialogAdapters active
    */
   public static int getDialogAdapterListSize()
   {
      final String methodName = "getDialogAdapterListSize()";
      Function function = unit.entry(entryOf.Public, methodName);

      int count = 0;
      // If nothing was ever registered the list is null and the count is 0.
      if (dialogAdapterList != null) count = dialogAdapterList.size();

      if (function.isTracing(classOf.Error)) {
         function.print("Number of DialogAdapters: " + count);
      }

      // exitFunction passes the count through unchanged while also closing the trace entry.
      return function.exitFunction(count);
   }

   /**
    * Retrieves the registered list of DialogAdapters
    * @return Enumeration of the DialogAdapters, or null if none were ever
    *         registered
    */
   public static Enumeration getDialogAdapters()
   {
      final String methodName = "getDialogAdapters()";
      Function function = unit.entry(entryOf.Public, methodName);

      Enumeration rv = null;
      if (dialogAdapterList != null)
      {
          // The enumeration walks the registry in the order the adapters were added.
          rv = dialogAdapterList.elements();
      }

      return (Enumeration)function.exitFunction(rv);
   }

   /**
    * Retrieves the first DialogAdapter in the list
    * @return DialogAdapter
    */
   public static DialogAdapter getFirstDialogAdapter()
   {
      final String methodName = "getFirstDialogAdapter()";
      Function function = unit.entry(entryOf.Public, methodName);

      DialogAdapter rv = null;
      if (dialogAdapterList != null)
      {
         rv = (DialogAdapter)dialogAdapterList.front();
      }

      return (DialogAdapter)function.exitFunction(rv);
   }

   /**
    * Retrieves the last DialogAdapter in the list
    * @return DialogAdapter
    */
   public static DialogAdapter getLastDialogAdapter()
   {
      final String methodName = "getLastDialogAdapter()";
      Function function = unit.entry(entryOf.Public, methodName);

      DialogAdapter rv = null;
      if (dialogAdapterList != null)
      {
         rv = (DialogAdapter)dialogAdapterList.back();
      }

      return (DialogAdapter)function.exitFunction(rv);
   }

   /**
    * Used for internal/external access for adding an DialogAdapter to the
    * active list
    * @param dialogAdapter  DialogAdapter to add to the list
    */
   public static void addDialogAdapter(DialogAdapter dialogAdapter)
   {
      final String methodName = "addDialogAdapter";
      Function function = unit.entry(entryOf.Public,methodName);

      // make sure the list is alive
      if (dialogAdapterList == null)
      {
         // The registry is created lazily on the first registration.
         dialogAdapterList = new PBasedList();
      }

      // only add if it has been not already added
      if (!dialogAdapterList.contains(dialogAdapter, new IdenticalTo()))
      { dialogAdapterList.add(dialogAdapter); }

      function.exit();
   }

   /**
    * This method removes the dialogAdapter from the list of active
    * DialogAdapters for cleanup
    * @param dialogAdapter  object to remove from the active list
    */
   public static void removeDialogAdapter(DialogAdapter dialogAdapter)
   {
      final String methodName = "removeDialogAdapter";
      Function function = unit.entry(entryOf.Public,methodName);

      if (dialogAdapterList != null)
      {
         // remove the item
         dialogAdapterList.remove(dialogAdapter);
      }

      function.exit();
   }

   /**
    * This method finds the DialogAdapter given the container that created
    * it
    * @param owner the container
    * @return the DialogAdapter or null if not found
    */
   public static DialogAdapter findDialogAdapter(Container owner)
   {
      final String methodName = "findDialogAdapter";
      Function function = unit.entry(entryOf.Public,methodName);

      // see what we have for our owner
      if (owner == null)
      {
         if (function.isTracing(classOf.Error))
         { function.print("Input container is null"); }
      }
      else
      {
         if (function.isTracing(classOf.Detail))
         { function.print("Input container is " + owner.getClass().getName()); }
      }

      // retrieve all of the DialogAdapters that exists
      Enumeration li = getDialogAdapters();

      // where is it?
      DialogAdapter rv = null;

      // iterate through the list
      while (li != null && li.hasMoreElements())
      {
         // get the adapter
         DialogAdapter da = (DialogAdapter)li.nextElement();

         // see which adapter we are on, with its CNPAppContext
         if (function.isTracing(classOf.Detail))
         {
            function.print("DialogAdapter enumeration: DialogAdapter " + da.adapterID);

            CNPAppContext cnp = da.getAppContext();
            if (cnp == null)
            {
               function.print("DialogAdapter " + da.adapterID + " CNPAppContext is null");
            }
            else
            {
               function.print("DialogAdapter " + da.adapterID + " CNPAppContext is " + cnp.getAppletID());
            }
         }

         // getting the container back
         Container dac = (Container)da.getComponent();
         if (dac == null)
         {
            if (function.isTracing(classOf.Detail))
            { function.print("DialogAdapter " + da.adapterID + " container is null"); }
         }
         else
         {
            if (function.isTracing(classOf.Detail))
            { function.print("DialogAdapter " + da.adapterID + " container is " + dac.getClass().getName()); }

            // see if it matches our parameter owner
            if (dac == owner)
            {
               // yes, we are done
               rv = da;
               break;
            }
         }
      }

      return (DialogAdapter)function.exitFunction(rv);
   }
}
