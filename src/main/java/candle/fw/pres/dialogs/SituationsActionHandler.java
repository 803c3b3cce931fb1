package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.SituationHelper;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.EventFlyoverRow;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.cev.CommonEventUtil;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Component;
import java.awt.Container;
import java.util.Hashtable;

/**
 * Context action to see the detailed information for a situation, or to modify 
 * the definition of one or more situations.
 */
public class SituationsActionHandler extends ActionHandlerAdapter
{
   public static final String IBMCopyright = FW_Globals.IBMCopyright;
   public static final String CLASSNAME = SituationsActionHandler.class.getName();
   static Unit unit = null;
   
   static {
      unit = new Unit(CLASSNAME, "candle.fw.pres.dialogs", "1.10");
   }


   /**
    * Verifies current state of the action.  Only a single selection can be enabled.
    * 
    * @param properties
    * @param selectedObjects
    * @param condition
    * @param numSelected
    * @return boolean
    */
   public boolean isEnabled(Hashtable properties, Object []  selectedObjects, Object [] condition, int numSelected)
   {
      boolean state = false ;         // Start with false.
      
      // Zero or several selected objects always give false.
      if (selectedObjects.length == 1)
         state = isEnabled(properties, selectedObjects[0], condition) ;
      
      return state ;
   }


   /**
    * Verifies the action for a single target object.
    * 
    * @param properties
    * @param target
    * @param condition
    * @return true if the action is enabled for the target
    */
   public boolean isEnabled(Hashtable properties, Object target, Object [] condition)
   {
      Function method = unit.entry(entryOf.Public,"isEnabled(Hashtable,Object,Object[])");
      
      boolean state = false ;
      
      // While any SituationPropertiesDialog is open the action stays disabled, so only one can be
      // open at a time.
      if (SituationPropertiesDialog.instanceCount() == 0)
      {
         String relation = (String)condition[0] ;
         PBased base = null ;
   
         // Tree nodes from the properties dialog are always rejected.
         if( target instanceof SituationPropertiesDialog.SelectedTreeNode )
            return method.exitFunction( state ) ;      //---->
         
         if (target instanceof PBased)
         {
            // When the row carries an associated object under "-13029", that object is tested
            // rather than the row.
            Object property = ((PBased)target).getProperty("-13029") ;
            if (property != null && property instanceof PBased)
               base = (PBased)property ;                 // Use the associated object.  
            else if( CommonEventUtil.isCommonEventRow( target )  )
            {
               // create a bogus PBased based on EventFlyover data...
               PBasedTable.Row row = (PBasedTable.Row)target ;
               PBasedModel mdl = new PBasedModel( ) ;
               // With long names on, SHORTNAME is the situation name and NAME the full name; if
               // NAME is missing it defaults to the short name.
               if(SituationHelper.isSituationLongNameEnabled)
               {
                 String sitName     = (String)row.getProperty("SHORTNAME","") ;
                 String fullSitName = (String)row.getProperty("NAME",sitName) ;
                 mdl.putProperty( "ISITSTSH.SITNAME", sitName) ;
                 mdl.putProperty( "ISITSTSH.FULLNAME", fullSitName) ;     		
                 mdl.putProperty( "-1022", fullSitName) ;               // The name kept internally.
               } 
               else
               {
                 mdl.putProperty( "ISITSTSH.SITNAME", row.getProperty("NAME","")) ;
                 mdl.putProperty( "-1022", row.getProperty("NAME","")) ;
               }
               mdl.putProperty( "ISITSTSH.NODE" , 
                      row.getProperty("COMMONEVENT_ITMNODE","")) ;
               mdl.putProperty( "ISITSTSH.ORIGINNODE" ,row.getProperty("SOURCE","")) ;
               mdl.putProperty( "ISITSTSH.ATOMIZE",   row.getProperty("DISPLAYITEM","")) ;
               mdl.putProperty( "ISITSTSH.DELTASTAT", row.getProperty("STATUS","")) ;
               mdl.putProperty( "ISITSTSH.TYPE",      row.getProperty("EVENTTYPE","")) ;
               mdl.putProperty( "ISITSTSH.GBLTMSTMP", row.getProperty("TIMECREATED","")) ;
               mdl.putProperty( "ISITSTSH.LCLTMSTMP", row.getProperty("TIMEMODIFIED","")) ;
		       boolean permitted = true ;         // Assume the best       
               // Permission to modify any situation decides the "-1036" flag that the "ONE" check
               // tests below.
               if(!UserManager.getCurrentUser().isPermitted("KFW/SITUATION/*/MODIFY"))
		            permitted = false;
		         if( mdl != null )
		            mdl.putProperty( "-1036", permitted) ;
               base = mdl ;                              // The new bogus PBased thingee
            }
            else if (target instanceof PBasedTable.Row)
            {
               //
               // Create a bogus PBased based on this row data...
               //
               PBasedTable.Row row = (PBasedTable.Row)target ;
               PBasedModel mdl = new PBasedModel( ) ;
               mdl.putProperty( "ISITSTSH.SITNAME", row.getProperty("KFWTSIT.EA_SITNAME","")) ;
               if(SituationHelper.isSituationLongNameEnabled)
                 mdl.putProperty( "ISITSTSH.FULLNAME", row.getProperty("KFWTSIT.EA_FULLNAME","")) ;
               mdl.putProperty( "ISITSTSH.NODE" , 
                      row.getProperty("KFWTSIT.EA_NODE","")) ;
               mdl.putProperty( "ISITSTSH.ORIGINNODE" ,row.getProperty("KFWTSIT.EA_ORIGINNODE","")) ;
               mdl.putProperty( "ISITSTSH.ATOMIZE",   row.getProperty("KFWTSIT.EA_ATOMIZE","")) ;
               mdl.putProperty( "ISITSTSH.DELTASTAT", row.getProperty("KFWTSIT.EA_DELTASTAT","")) ;
               mdl.putProperty( "ISITSTSH.TYPE",      row.getProperty("KFWTSIT.EA_TYPE","")) ;
               mdl.putProperty( "ISITSTSH.GBLTMSTMP", row.getProperty("KFWTSIT.EA_GBLTMSTMP","")) ;
               mdl.putProperty( "ISITSTSH.LCLTMSTMP", row.getProperty("KFWTSIT.EA_LCLTMSTMP","")) ;
               boolean permitted = UserManager.getCurrentUser().isPermitted(
                                              "KFW/SITUATION/*/MODIFY");
               mdl.putProperty( "-1036", permitted ) ;  
               //
               // continue with processing using the bogus pbased object
               //
               base = mdl ;
            }
            else base = (PBased)target ;
         }
         // If base is still null, the result stays false.
         if (base != null)
         {
            //
            // Do a different test according to the conditional argument.
            //
            if (relation.equals("MANY"))//Selected more than one or some row selected.
            {
               //
               // Enabled by the "-1037" flag, but never for a closed event.
               //
               Boolean val = (Boolean)base.getProperty("-1037") ;
               state = (val != null && val.booleanValue()) ;
               // A delta status in the properties is preferred; the row's own status is used only
               // when it is missing there.
               String deltstat = (String) properties.get("-16506") ;
              	if( deltstat == null )
                 {
                 	if( CommonEventUtil.isCommonEventRow( target ) )
                 		deltstat = (String)(((PBasedTable.Row)target).getProperty( "STATUS" ));
                 	else if( target instanceof PBasedTable.Row )
                     deltstat = (String)(((PBasedTable.Row)target).getProperty( "KFWTSIT.EA_DELTASTAT" ));
                 }
                 // Status "D" always disables the action, even when "-1037" is set.
                 if( deltstat != null && deltstat.equals("D") )
               	 	  state = false;	// Do not allow property to come up for closed event
            }
            else if (relation.equals("ONE"))    //Selected only one !!!
            {
               
               //
               // This is a single-select case.  Enabled only when the modify flag is set.
               //
                        
               Boolean val = (Boolean)base.getProperty("-1036") ;

               // The "ONE" case depends only on "-1036"; any other condition value leaves the
               // result false.
               if(val != null && val.booleanValue())
               {
                 state = true;
               }    
 
            }
         }
      }

      if (method.isTracing(classOf.Detail))
	  {
	     method.print("Enabled for edit ==>"+condition[0]+"\n   The result ==>"+state);
	  }

      return method.exitFunction(state);
   }


   /**
    * Opens the situation properties dialog for the target object.
    * 
    * @param properties
    * @param targetObject
    * @param selectedObjects
    */
   public void execute(Hashtable properties, Object targetObject, Object [] selectedObjects)
   {
      Function method = unit.entry(entryOf.Public,"execute()");

      MutablePBased base = null ; // This is what we hand to the dialog.

      //
      // If the object action associated with this command executes from a flyover or a table row
      // then the dialog runs in standalone mode.
      //
      boolean flyoverIndicator = false ;
      // Both flyover rows and table rows run the dialog in standalone mode.
      if (targetObject instanceof EventFlyoverRow || targetObject instanceof PBasedTable.Row )
      {
         flyoverIndicator = true ;
      }

      if (targetObject instanceof PBased)
      {
           Object property = ((PBased) targetObject).getProperty("-13029");
           // The associated object is cast to MutablePBased; one that is PBased but not mutable
           // fails here.
           if (property != null && property instanceof PBased)
               base = (MutablePBased)property; 
           else if (targetObject instanceof PBasedTable.Row)
           {
               //
               // Create a bogus PBased based on this row data...
               //
               PBasedTable.Row row = (PBasedTable.Row) targetObject;
               boolean permitted = UserManager.getCurrentUser().isPermitted("KFW/SITUATION/*/MODIFY");

               //now set the situationName depending on whether long names are enabled
               String situationName;
               if (CommonEventUtil.isCommonEventRow(row))
               {
                  // Common event rows use NAME for long names and SHORTNAME otherwise; other rows
                  // always use KFWTSIT.EA_SITNAME.
                  situationName = (SituationHelper.isSituationLongNameEnabled) ? 
                                  (String) row.getProperty("NAME", "") :
                                  (String) row.getProperty("SHORTNAME", "");
               }
               else
                  situationName = (String) row.getProperty("KFWTSIT.EA_SITNAME", "");
               
               base = new PBasedModel();
               base.putProperty("-1021A", "SITUATION");

               base.putProperty("-1036", permitted);
               base.putProperty("NAV_CTX_UNKNOWN", true);
               base.putProperty("-1021", "SITUATION");
               base.putProperty("-1022", situationName);

               if (SituationHelper.isSituationLongNameEnabled)
               {
                  // The inner test is always true inside this branch, so common event rows always
                  // store SHORTNAME under "-1020".
                  if (CommonEventUtil.isCommonEventRow(row))
                    base.putProperty("-1020", SituationHelper.isSituationLongNameEnabled ?
                                                               (String) row.getProperty("SHORTNAME", "") :
                                                               (String) row.getProperty("NAME", ""));
                  else
                    base.putProperty("-1020", (String) row.getProperty("KFWTSIT.EA_SITNAME", ""));
               }
            }
           else
           {
               // A target that is not PBased leaves base null, and the dialog receives null.
               base = (MutablePBased)targetObject; // Deal with a normal pointer.
           }
      }

       //
       // Stop the automatic refresh of the context group while the dialog runs and
       // restart it when finished.
       //
       Workspace workspace = (Workspace) properties.get("WORKSPACE") ;
       Component parentFrame = (Component) workspace.getParentContainer().getComponent() ;
       ContextGroup contextGroup = null ;

       contextGroup = workspace.getContextGroup();
       if (contextGroup != null)
       {
           // Auto refresh is paused while the dialog runs so the context cannot change underneath
           // it.
           contextGroup.pauseAutoRefresh();
       }

       workspace.enableRefreshOptions(false);

      if (method.isTracing(classOf.Detail))
      {
         if (base == null)
            method.print("ObjectAction Target is null") ;
         else
            method.print("ObjectAction Target is "+base.getClass().getName()) ;
      }

      SituationPropertiesDialog dialog = SituationPropertiesDialog.make((Container) parentFrame, (PBasedModel) base,  workspace);
      dialog.init() ;
      dialog.setStandAlone(flyoverIndicator) ;      // If it's a flyover then use standalone mode
      dialog.run() ;

      // Refresh options come back only after run returns, and auto refresh resumes only if the
      // workspace still has it active.
      workspace.enableRefreshOptions(true);
      if (workspace.isAutoRefreshActive())
      {
         if (contextGroup != null)
         {
            contextGroup.resumeAutoRefresh();
         }
      }

      method.exit();
   }



}
