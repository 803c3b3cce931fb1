/*
 * Fills three Swing lists with managed system lists fetched in pages on a background thread, and
 * reports progress while doing so. populatePanel builds a PopulateThread and calls init on the
 * caller's thread, which marks the pane busy and detaches selection listeners, then starts it. run
 * requests pages from ManagedSystemListHelper and hands each page to a caller-supplied static
 * method found by getPopulateAvailableListsMethod. It then posts model refreshes and a (current,
 * max) Pair under "-2110" to the event thread. ProgressListener and handleProgress turn that
 * property into a progress bar, and end stops the paging loop between pages.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertyElement;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.swing.OrderedModel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Pair;

import java.awt.Component;
import java.lang.reflect.Method;

import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

public class AvailableMSListsPanelHelper
{
   private static final String IBMCopyright = FW_Globals.IBMCopyright;

   /**
    * Trace unit shared by every method and nested class here; each public method opens a Function
    * from it and closes it with exit or exitFunction.
    */
   private static Unit unit = null;

   static
   {
      unit = new Unit( "AvailableMSListsPanelHelper", "candle.fw.pres.dialogs", "1.4" );
   }

   static public final String prototypeValue  = "0123456789WWWWWWWWWWWWWWWWWWgjbf";

   // Keys of the request parms that are passed to the populatePanel() method.
   static public final String LIST_REQ_TYPE   = "LIST_REQ_TYPE";
   static public final String LIST_REQ_MATCH  = "LIST_REQ_MATCH";
   static public final String EXCLUDE_OBJ_ID  = "EXCLUDE_OBJ_ID";
   static public final String EXCLUDE_OBJ_TYPE = "EXCLUDE_OBJ_TYPE";

   /**
    * Keys for the remaining request parms: the model that receives progress updates, the fallback
    * component for the busy cursor, and a property element copied into every page result.
    */
   static public final String PROGRESS_UPD_MDL    = "PROGRESS_UPD_MDL";
   static public final String BASE_PANE           = "BASE_PANE";
   static public final String POPULATE_DATA       = "POPULATE_DATA";

   /**
    * Page size for every request; it also sets how far the progress count advances per page.
    */
   static public final int NODE_LIST_PAGESIZE  = 500;

   /**
    * Resolved once, when the class loads, and shown with every progress bar that has a known
    * maximum.
    */
   static private final String progressText = KfwBundle.getBundle().getString( "RETRIEVING_AVAIL_LISTS" );

   // Starts a background thread that retrieves the available managed system lists
   // page by page. Loading each page into the list models is delegated to the
   // given populateAvailableLists() method.
   static public PopulateThread populatePanel( PBased reqParms, JList assignedList, JList availMSlist, JList availMSLlist, Method populateAvailableLists )
   {
      // init must run before start so the list models, busy component and detached listeners are
      // in place before run touches them; it runs on the caller's thread.
      Function function = unit.entry( entryOf.Public, "populatePanel(PBased,JList,JList,JList,Method)" );

      PopulateThread thread = new PopulateThread( reqParms, assignedList, availMSlist, availMSLlist, populateAvailableLists );

      thread.init();
      thread.start();

      return (PopulateThread) function.exitFunction( (Object) thread );
   }


   /**
    * Owns one retrieval pass: init captures the list models and detaches the listeners, run does
    * the paging, and end asks it to stop.
    */
   static public class PopulateThread extends Thread
   {
      /**
       * Volatile because end is called from another thread and run reads it before each extra page
       * and again before restoring the UI.
       */
      volatile boolean      populate = true;

      PBased                reqParms;
      Method                populateAvailableLists;
      PBasedModel           model;
      Component             comp;
      JList                 assignedList;
      JList                 availMSlist;
      JList                 availMSLlist;
      OrderedModel          assignedNodes;
      OrderedModel          availableNodes;
      OrderedModel          availableNodeLists;

      /**
       * Taken from the assigned list only, then removed from and later added back to all three
       * lists, so all three end up sharing this one set.
       */
      ListSelectionListener[]  listeners;


      public PopulateThread( PBased reqParms, JList assignedList, JList availMSlist, JList availMSLlist, Method populateAvailableLists )
      {
         this.reqParms     = reqParms;
         this.assignedList = assignedList;
         this.availMSlist  = availMSlist;
         this.availMSLlist = availMSLlist;
         this.populateAvailableLists = populateAvailableLists;
      }


      public void init()
      {
         Function function = unit.entry( entryOf.Public, "init()" );

         this.model = (PBasedModel) reqParms.getProperty( PROGRESS_UPD_MDL );
         // If the progress model is itself a WindowAdapter, its component gets the busy state;
         // otherwise the BASE_PANE parm supplies it.
         comp  = (model instanceof WindowAdapter ? (Component) ((WindowAdapter) model).getComponent() : (Component) reqParms.getProperty( BASE_PANE ) );

         setBusy( true, comp );

         // Get the models associated with the UI controls
         this.assignedNodes = (OrderedModel) assignedList.getModel();
         this.availableNodes = (OrderedModel) availMSlist.getModel();
         this.availableNodeLists = (OrderedModel) availMSLlist.getModel();

         listeners = assignedList.getListSelectionListeners();

         // Listeners stay detached while pages arrive so that model refreshes do not trigger
         // selection handling on half-filled lists.
         for ( int i = 0; i < listeners.length; i++ )
         {
            assignedList.removeListSelectionListener( listeners[i] );
            availMSlist.removeListSelectionListener( listeners[i] );
            availMSLlist.removeListSelectionListener( listeners[i] );
         }

         function.exit();
      }


      public void run()
      {
         Function function = unit.entry( entryOf.Public, "run()" );

         // currCnt stays -1 unless paging applies, and -1 tells updateUIControls to leave the
         // progress property alone.
         int currCnt = -1;
         int maxCnt  = -1;
         boolean paged = false;

         String nextToken = "";
         String reqType = "";
         String matchText = "";
         boolean listMatch = false;

         PBased basedResult = null;
         Object excludeId = null;
         Pair   excludeType = null;

         // Get any data that we want to store in the model
         PropertyElement conDescrPel = reqParms.getPropertyElement( AvailableMSListsPanelHelper.POPULATE_DATA );

         // Get the request properties
         reqType     = (String) reqParms.getProperty( AvailableMSListsPanelHelper.LIST_REQ_TYPE );
         // A missing request type falls back to "-16600" for the first request.
         if ( reqType == null )
         {
            reqType = "-16600";
         }

         matchText  = (String) reqParms.getProperty( "-1032" );
         // LIST_REQ_MATCH defaults to FALSE when absent, so a missing key never causes a null
         // unboxing.
         listMatch  = ((Boolean) reqParms.getProperty( AvailableMSListsPanelHelper.LIST_REQ_MATCH, Boolean.FALSE )).booleanValue();
         excludeId   = reqParms.getProperty( AvailableMSListsPanelHelper.EXCLUDE_OBJ_ID );
         excludeType = (Pair) reqParms.getProperty( AvailableMSListsPanelHelper.EXCLUDE_OBJ_TYPE );

         // Send the first request to retrieve the available lists
         basedResult = ManagedSystemListHelper.GetManagedSystemLists( reqType, matchText, listMatch, excludeId, excludeType, AvailableMSListsPanelHelper.NODE_LIST_PAGESIZE, nextToken );

         // Process the first request
         // First, collect data from the request for use in a progress indicator
         if ( basedResult != null )
         {
            // This request type is not paged
            if ( !reqType.equals( "-16604" ) )
            {
               // Set the progress bar and next token
               maxCnt = ((Integer) basedResult.getProperty( "-2110", new Integer( -1 ) )).intValue();

               // Paging starts only when the total exceeds one page. Example: maxCnt 1200 gives
               // paged true and currCnt 500; the loop then yields 1000, and then 1500 clamped to
               // 1200.
               if ( maxCnt > AvailableMSListsPanelHelper.NODE_LIST_PAGESIZE )
               {
                  paged = true;
                  currCnt = AvailableMSListsPanelHelper.NODE_LIST_PAGESIZE;
               }

               // Set next token for the next retrieval iteration
               nextToken = (String) basedResult.getProperty( "-2111", "" );
            }

            // The same POPULATE_DATA element is put into each page's result, so the populate
            // method sees it on the first page and on every later one.
            if ( conDescrPel != null )
            {
               ((MutablePBased) basedResult).putPropertyElement( conDescrPel );
            }

            // Import the results
            try
            {
               // Invoked with a null target, so the populate method must be static. The last
               // argument is false here and true for later pages, and exceptions are only traced,
               // so a failed page does not stop paging.
               populateAvailableLists.invoke( null, new Object[] { availableNodes, availableNodeLists, basedResult, assignedNodes, new Boolean( false ) } );
            }
            catch ( Exception e )
            {
               if ( function.isTracing( classOf.Error ) )
               {
                  function.print( "Exception caught trying to invoke populateAvailableLists: " + e );
                  function.print( e, true );
               }
            }

            // Refresh the controls and set the progress indicator
            updateUIControls( true, model, currCnt, maxCnt, assignedNodes, availableNodes, availableNodeLists );              
         }
         else
         {
            if ( function.isTracing( classOf.Detail ) )
            {
               function.print( "Warning: First request result was null, aborting retrieval..." );
            }
            // An empty token keeps the while loop from running, so a null first result ends
            // retrieval with the lists untouched.
            nextToken = "";
         }

         // Iterate through additional pages of data, if any.
         while ( populate && nextToken.length() > 0 )
         {
            // Every page after the first is requested with type "-16601" and the token returned by
            // the previous page.
            basedResult = ManagedSystemListHelper.GetManagedSystemLists( "-16601", matchText, listMatch, excludeId, excludeType,
                   AvailableMSListsPanelHelper.NODE_LIST_PAGESIZE, nextToken );

            if ( basedResult != null )
            {
               // Get the token for the next retrieval iteration
               nextToken = (String) basedResult.getProperty( "-2111", "" );

               // Advance the progress count
               currCnt += AvailableMSListsPanelHelper.NODE_LIST_PAGESIZE;

               // Clamping keeps the count from passing the total on the last, partial page.
               if ( currCnt > maxCnt )
               {
                  currCnt = maxCnt;
               }

               if ( conDescrPel != null )
               {
                  ((MutablePBased) basedResult).putPropertyElement( conDescrPel );
               }

               // Import the results
               try
               {
                  populateAvailableLists.invoke( null, new Object[] { availableNodes, availableNodeLists, basedResult, assignedNodes, new Boolean( true ) } );
               }
               catch ( Exception e )
               {
                  if ( function.isTracing( classOf.Error ) )
                  {
                     function.print( "Exception caught invoking populateAvailableLists: " + e );
                     function.print( e, true );
                  }
               }

               // firstTime false here, so only the available-nodes model is flagged changed for
               // later pages.
               updateUIControls( false, model, currCnt, maxCnt, assignedNodes, availableNodes, availableNodeLists );              
            }
            else
            {
               if ( function.isTracing( classOf.Detail ) )
               {
                  function.print( "Warning: Request result was null in while loop, aborting retrieval..." );
               }
               nextToken = "";
               break;
            }
         }

         // Unless stopped, restore the listeners, clear the busy state and
         // reset the progress indicator after a short delay if paging was used.
         if ( populate )
         {
            // Reattaching and clearing busy are queued on the event thread after the refreshes
            // posted by updateUIControls, so they run once those refreshes have been applied.
            SwingUtilities.invokeLater(
              new Runnable()
              {
                  public void run()
                  {
                     // Now turn the listeners back on
                     for ( int i = 0; i < listeners.length; i++ )
                     {
                        assignedList.addListSelectionListener( listeners[i] );
                        availMSlist.addListSelectionListener( listeners[i] );
                        availMSLlist.addListSelectionListener( listeners[i] );
                     }

                     setBusy( false, comp );
                   }
              }
            );

            // Only a paged run set a progress value; the reset waits one second so the final count
            // stays visible before it is cleared.
            if ( paged )
            {
               Thread resetThread = new Thread()
               {
                  public void run()
                  {
                     try
                     {
                        Thread.currentThread();
                        Thread.sleep( 1000 );
                     }
                     catch  ( Exception err )
                     {
                        // Swallow the error
                     }

                     SwingUtilities.invokeLater(
                        new Runnable()
                        {
                           public void run()
                           {
                              // A current count of -1 makes handleProgress remove the progress bar
                              // when a ProgressListener watches this model.
                              model.putProperty( "-2110", new Pair( new Integer( -1 ), new Integer( -1 ) ) );
                           }
                        }
                     );
                  }
               };

               resetThread.start();
            }
         }

         function.exit();
      }


      /**
       * All model notification is deferred to the event thread, and the parameters are final so
       * the Runnable can capture them.
       */
      private void updateUIControls( final boolean firstTime, final PBasedModel model, final int currCnt, final int maxCnt, final OrderedModel assignedNodes, final OrderedModel availableNodes, final OrderedModel availableNodeLists )
      {
         SwingUtilities.invokeLater( new Runnable()
         {
            public void run()
            {
               // Notify the list models of their changes
               if ( firstTime )
               {
                  availableNodeLists.setChanged();
                  assignedNodes.setChanged();
               }
               availableNodes.setChanged();

               // No progress is published when paging was not detected, which leaves any progress
               // bar as it was.
               if ( currCnt != -1 )
               {
                  model.putProperty( "-2110", new Pair( new Integer( currCnt ), new Integer( maxCnt ) ) );
               }
            }
         });
      }

      
      /**
       * Only clears the flag; a request already under way finishes, and the loop exits before the
       * next page.
       */
      public void end()
      {
         Function function = unit.entry( entryOf.Public, "end()" );

         populate = false;

         if ( function.isTracing( classOf.Detail ) )
         {
            function.print( "Stopping populate thread..." );
         }

         function.exit();
      }
   }


   /**
    * Adapter that sends every add, change and remove event on a model to handleProgress for one
    * dialog.
    */
   static public class ProgressListener implements PBasedModel.Listener
   {
      WindowAdapter dialog;

      public ProgressListener( WindowAdapter dialog )
      {
         this.dialog = dialog;
      }

      public void propertyAdded( PBasedEvent evt )
      {
         handleProgress( evt );
      }

      public void propertyChanged( PBasedEvent evt )
      {
         handleProgress( evt );
      }

      public void propertyRemoved( PBasedEvent evt )
      {
         handleProgress( evt );
      }

      private void handleProgress( PBasedEvent evt )
      {
         Function function = unit.entry( entryOf.Public, "handleProgress(PBasedEvent)" );

         AvailableMSListsPanelHelper.handleProgress( evt, this.dialog );

         function.exit();
      }
   }

   /**
    * Generic method that handles progress bar setting in a dialog window.
    * @param evt the PBasedEvent whose source is a PBasedModel (watched for the "-2110" property)
    * @param adapter the dialog window to set the progress bar on
    */
   public static void handleProgress( PBasedEvent evt, WindowAdapter adapter )
   {
      Function function = unit.entry( entryOf.Public, "handleProgress(PBasedEvent,WindowAdapter)" );

      // The event names the changed property under "-15030"; only "-2110" is acted on, and its
      // value is read back from the source model.
      String propName = (String)evt.getProperty( "-15030" );
      PBasedModel source  = (PBasedModel)evt.getSource();
      
      if( propName.equals( "-2110" ) )
      {
         Pair pair = (Pair)source.getProperty( "-2110" );
         
         // The property may have been removed, so ensure that a value exists.
         if( pair != null )
         {
            int currCnt = ((Integer)pair.first).intValue();
            int maxCnt = ((Integer)pair.second).intValue();
            
            // A current count of -1 removes the bar; a maximum of -1 shows the count with the
            // one-argument setProgressBar and no text; otherwise the bar shows current of max with
            // progressText.
            if ( currCnt != -1 )
            {
               if ( maxCnt != -1 )
               {
                  adapter.setProgressBar( currCnt, maxCnt, AvailableMSListsPanelHelper.progressText );
               }
               else
               {
                  adapter.setProgressBar( currCnt );
               }
            }
            else
            {
               adapter.removeProgressBar();
            }
         }
      }

      function.exit();
   }


   /**
    * Returns null and traces when the handler has no matching method, and populatePanel receives
    * that null as is.
    */
   public static Method getPopulateAvailableListsMethod( CPanelBaseHandler handler )
   {
      Function function = unit.entry( entryOf.Public, "getPopulateAvailableListsMethod(CPanelBaseHandler)" );

      Object  returnValue = null;
      Method  populateAvailableLists = null;

      try
      {
         // getMethod finds only public methods, and the signature must match exactly, including
         // the primitive boolean last parameter that run fills with a Boolean.
         populateAvailableLists = handler.getClass().getMethod( "populateAvailableLists", new Class[] { OrderedModel.class, OrderedModel.class, PBased.class, OrderedModel.class, boolean.class } );
      }
      catch ( NoSuchMethodException exception )
      {
         populateAvailableLists = null;

         if ( function.isTracing( classOf.Error ) )
         {
            function.print( "Exception caught trying to locate populateAvailableLists method: " + exception );
         }
      }

      returnValue = (Object) populateAvailableLists;

      return (Method) function.exitFunction( returnValue );
   }


   /**
    * Deferred to the event thread because init runs on the caller's thread and the restore runs
    * after the background loop.
    */
   private static void setBusy( final boolean busy, final Component comp )
   {
      // Update the busy state on the EDT
      SwingUtilities.invokeLater( new Runnable()
      {
         public void run()
         {
            UIFeedbackMgr.setForegroundBusy( comp, busy, true, false );
         }
      });
   }

}
