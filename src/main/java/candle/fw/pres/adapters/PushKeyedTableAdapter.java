package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.pres.Adapter;
import candle.fw.pres.Context;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.PushKeyedContext;
import candle.fw.pres.SitEventContext;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

/**
* PushKeyedTableAdapter is a KeyedTableAdapter that works with a
* PushKeyedContext. AdapterInputEvents originating from the Workspace GUI
* to its component and Contexts are defined here.
**/
public class PushKeyedTableAdapter extends KeyedTableAdapter 
{
   /**
    * Assigned once in the static block at the end of the class, which runs before any instance
    * exists, so every entry() call below finds it set.
    */
   static Unit unit = null;
   private static final String IBMCopyright;
  // Reference to the bundle for resource fetching
  private Bundle bundle = KfwBundle.getBundle();
  /**
   * Only declared here; nothing in this class reads or writes it.
   */
  private boolean resetrequestneeded;

  /**
  *  updateComponentFromModel
  **/
  @Override
  public void updateComponentFromModel() 
  {
    Function trace = unit.entry(entryOf.Public, "updateComponentFromModel()");
    // Delegates to the overload with a null argument, so both entry points share one update path.
    updateComponentFromModel( null );
    trace.exit();
  }


  /**
  * Perform class-specific initialization after the adapter is constructed.
  * This does not perform component initialization, nor does it regulate
  * when the adapter is initialized. Sub-classes will often perform
  * class-specific initialization during this call. 
  *
  * @param input The properties used to initialize the adapter
  * @return This adapter
  **/
  @Override
  public Object initialize(MutablePBased input)
    throws InvalidObjException
  {
    Function trace = unit.entry(entryOf.Public, "initialize(MutablePBased)");
    // A null input skips the superclass initialization entirely, yet this adapter is still
    // returned as if initialized.
    if( input != null )
    {
      super.initialize( input );
    }

    return trace.exitFunction( this );
  }

  /**
  * Called when the adapter is dropped onto a workspace. Application
  * specific code to perform when a adapter is dropped on the
  * workspace. Override to implement different actions. 
  * @return True if content properties were changed and a selected 
  *    property change event should be fired
  **/
  @Override
  public boolean justDroppedOnWorkspace( Adapter outerAdapter) 
  {
    // Always reports true, so callers always treat the drop as having changed content properties,
    // without running the superclass handling.
    Function trace = unit.entry(entryOf.Public, "justDroppedOnWorkspace()");
    // do not invoke superclass
    trace.exit();
    return true;
  }


  /**
  * Set this adapter's context
  **/
  @Override
  public void setContext( Context ctx0 ) 
  {
    Function trace = unit.entry(entryOf.Public, "setContext");
    // Three outcomes are possible: null is ignored, a context that is not a PushKeyedContext is
    // rejected, and a valid one is stored only when the request is authorized.
    if( ctx0 == null )
    {
      if( trace.isTracing(classOf.Detail) )
      {
        trace.print("PushKeyedTableAdapter " + adapterID + 
         " input Context is null. Context not set");
      }
    }
    else if( !(ctx0 instanceof PushKeyedContext) )
    {
      if( trace.isTracing(classOf.Error) )
      {
        trace.print("PushKeyedTableAdapter " + adapterID + 
        " Invalid input Context: " + ctx0.getClass().getName() +
        ". Context not set");
      }
    }
    else
    {
      // local sequence - set local context attribute then 
      // call super
      if( !this.requestIsAuthorized() )
      {
        if( trace.isTracing(classOf.Detail) )
        {
          trace.print("PushKeyedTableAdapter " + adapterID + 
          " Request execution not authorized. Skipping");
        }
      }
      else
      {
        // store the local variant then call super for ctx attribute
        pushKeyedContext = (PushKeyedContext) ctx0;
        // The local field is assigned before the superclass is called, so pushKeyedContext and the
        // inherited context stay in step whenever this branch runs.
        super.setContext( ctx0 );
      }
    }
    trace.exit();
  }

  /**
   * Determine if the specified adapter is pattern matched with 
   * the context.
   * @param switchAdapter - the specified adapter to be tested
   * @return true if pattern matched with the context
   **/
  @Override
  public boolean isCompatibleWithContext(Adapter switchAdapter) 
  {
    Function trace = unit.entry(entryOf.Public, "isCompatibleWithContext(Adapter)");
    boolean compat = super.isCompatibleWithContext(switchAdapter);
    if(compat)
    {
      Context ctxtS = switchAdapter.getContext();
      // A compatible result from the superclass is narrowed further: the other adapter must
      // already hold a PushKeyedContext, and a null context counts as a mismatch.
      if(ctxtS==null || !(ctxtS instanceof PushKeyedContext))
      {
        return trace.exitFunction(
          compat = false);
      }
    }
    return trace.exitFunction( compat );
  }
  
  
  // rules method
  @Override
  public boolean requestIsAuthorized( )
  {
    Function trace = unit.entry(entryOf.Public, "requestIsAuthorized()");
    // Fixed at true, so the not-authorized branches here and in setContext and resetModelRequest
    // are never taken with this class as written.
    boolean status = true;
    if( trace.isTracing(classOf.Detail) )
    {
      if( status )
      {
        trace.print("PushKeyedTableAdapter " + adapterID + " Request is authorized");
      }
      else
      {
        trace.print("PushKeyedTableAdapter " + adapterID + " Request is not authorized");
      }
    }
    return trace.exitFunction( status );
  }

  /**
  * Create private model request for getting display content
  */
  @Override
  public PBasedRequest createModelRequest()
  {
    Function trace = unit.entry(entryOf.Public, "createModelRequest()");
    // Always returns null, so resetModelRequest in this class logs "Request not created" and skips
    // the restore unless a subclass overrides this method.
    PBasedRequest oRqst = null;
    if( trace.isTracing(classOf.Detail) )
    {
      trace.print("This method not implemented for " + this.getClass().getName());
    }
    return (PBasedRequest)trace.exitFunction(oRqst);
  }

  /**
  * Create a PushKeyedContext
  **/
  @Override
  public void createContext() 
  {
    Function trace = unit.entry(entryOf.Public, "createContext()");
    ContextGroup ctxGroup = null;
    // With no context yet, the group comes from the workspace; with a context, its own group is
    // used.
    if( this.ctx == null )
    {
      Workspace workspace = getWorkspace();
      if( workspace == null )
      {
        if( trace.isTracing(classOf.Detail) )
        {
          trace.print("PushKeyedTableAdapter " + adapterID + " Workspace not defined ");
        }
      }
      else
      {
        ctxGroup = workspace.getContextGroup();
      }
    }
    else
    {
      ctxGroup = this.ctx.getContextGroup();
      // reuse the current context if it is already a PushKeyedContext
      if( ctx instanceof PushKeyedContext )
      {
        if( trace.isTracing(classOf.Detail) )
        {
          trace.print("PushKeyedTableAdapter " + adapterID + 
            " reusing current context: " + ctx.getClass().getName());
        }
        pushKeyedContext = (PushKeyedContext)ctx;
      }
    }
    
    // Also non-null when a previous setContext stored one, and that stored context is then reused
    // even if ctx now holds a different type.
    if( pushKeyedContext == null )
    {
      if( trace.isTracing(classOf.Detail) )
      {
        trace.print("PushKeyedTableAdapter " + adapterID + " creating new PushKeyedContext");
      }
      // Without a group a new context cannot be built, so the method returns without setting any
      // context.
      if( ctxGroup == null )
      {
        if( trace.isTracing(classOf.Detail) )
        {
          trace.print("PushKeyedTableAdapter " + adapterID + " ContextGroup not defined. Exiting");
        }
        trace.exit();
        return;
      }
      pushKeyedContext = new PushKeyedContext(ctxGroup, this);
      // Goes through setContext so the type and authorization checks also apply to the newly made
      // context.
      this.setContext(pushKeyedContext);
    }
    else
    {
      this.setContext(pushKeyedContext);
    }
    trace.exit();
  }


  /**
  * Create a model request, set it in the context and restore the model
  * into this adapter.
  **/
  @Override
  public void resetModelRequest() 
  {
    Function trace = unit.entry(entryOf.Public, "resetModelRequest()");
    if( !this.requestIsAuthorized() )
    {
      if( trace.isTracing(classOf.Detail) )
      {
        trace.print("PushKeyedTableAdapter " + adapterID + 
        " Request execution not authorized. Skipping");
      }
    }
    else
    {
      try
      {
        rqst = this.createModelRequest();
        if( rqst == null )
        {
          if( trace.isTracing(classOf.Error) )
          {
            trace.print("PushKeyedTableAdapter " + adapterID + 
            " Request not created");
            trace.print("PushKeyedTableAdapter " + adapterID + 
           " Skipping model restore");
          }
        }
        else
        {
          // pattern match sequence being set in context
          deactivate();
          pushKeyedContext.setModelRequest(rqst);
          // Restores starting from index 0.
          pushKeyedContext.restoreModel(0);
          activate();
        }
      }
      catch( Exception e )
      {
        if( trace.isTracing(classOf.Error) )
        {
          trace.print("EXCEPTION: " + e.toString());
        }
      }
    }
    trace.exit();
  }

  /**
  * Template method to provide control over Context construction. 
  * Defaults to using the constructor associated with the specified
  * ContextGroup. Public so other classes can construct Context
  * appropriate to this adapter
  **/
  @Override
  public Context makeContext(ContextGroup ctxgrp) 
  {
    Function trace = unit.entry(entryOf.Public, "makeContext");
    // Make a new Context with the specified group.
    if( trace.isTracing(classOf.Detail) )
    {
      trace.print("PushKeyedTableAdapter " + adapterID + " making new PushKeyedContext");
    }
    // Reusing ctx as-is ignores the ctxgrp argument, so an existing PushKeyedContext keeps its own
    // group.
    if( this.ctx instanceof PushKeyedContext )
    {
      // reuse PushKeyedContext if possible
      ctx = (PushKeyedContext)this.ctx;
      if( trace.isTracing(classOf.Detail) )
      {
        trace.print("PushKeyedContext was reused");
      }
    }
    else
    {
      ctx = new PushKeyedContext( ctxgrp );
      if( trace.isTracing(classOf.Detail) )
      {
        trace.print("PushKeyedContext made using constructor to associate with a specified ContextGroup");
      }
    }
    // Associate the Context with this ApplicationContext
    if( this.appContext != null )
    {
      String winName = appContext.getWindowName();
      if( trace.isTracing(classOf.Detail) )
      {
        trace.print("Binding Context "+ctx.instanceID+
          " to CNP Window "+winName);
      }
      appContext.bindObject(ctx);
    }
    else
    {
      if( trace.isTracing(classOf.Error) )
      {  
        trace.print("Warning: Adapter has null CNPAppContext. " +
          "Context CNP Window binding not done");
      }
    }
    // setContext may refuse the context, for example when the request is not authorized, so the
    // pushKeyedContext check below can still find null.
    setContext(ctx);
    if( pushKeyedContext == null )
    {
      if( trace.isTracing(classOf.Error) )
      {
        trace.print("Error: New PushKeyedContext not set in PushKeyedTableAdapter "
          + adapterID);
      }
    }
    else
    {
      // Binds only once pushKeyedContext is set, so an adapter is never bound to a context it did
      // not accept.
      pushKeyedContext.bindAdapter(this);
    }
    return (Context)trace.exitFunction(ctx);
  }

  /**
  * Set this adapter's model and attach this to the model
  * @param model The principal model for this adapter
  **/
  @Override
  public void setModel(PBasedModel model) 
  {
    Function trace = unit.entry(entryOf.Public, "setModel(PBasedModel)");
    if( model == null )
    {
      if( trace.isTracing(classOf.Detail) )
      {
        trace.print("Model for Adapter " + adapterID + " is null");
      }
    }
    else
    {
      super.setModel(model);
    }
    trace.exit();
  }


/**
  * Get this adapter's model. Override so we can handle cache Context
  * @return the model - as appropriate for used Context
  **/
  @Override
  public PBasedModel getModel() 
  {
    Function trace = unit.entry(entryOf.Public, "getModel()");
    Context ctx = getContext();
    PBasedModel myModel = model;

    if( ctx == null )
    {
      if( trace.isTracing(classOf.Detail) )
      {
        trace.print("PushKeyedTableAdapter " + adapterID + 
        " Context is null" );
      }
    }
    else
    {
      if( trace.isTracing(classOf.Detail) )
      {
        trace.print("PushKeyedTableAdapter " + adapterID + 
        " Context " + 
        ctx.instanceID + " is " + ctx.getClass().getName());
      }
      // A SitEventContext replaces the adapter's own model with the context's cache model; any
      // other context leaves the field model in use.
      if( ctx instanceof SitEventContext )
      {
        myModel = ((SitEventContext)ctx).getCacheModel();
      }
    }
    return (PBasedModel)trace.exitFunction(myModel);
  }

  /**
  * Notify this object that it is no longer used. Let go of
  * bound system resources.
  **/
  @Override
  public void cleanup() 
  {
    Function trace = unit.entry(entryOf.Public, "cleanup()");
    super.cleanup(); 
    // Drops the bundle reference after the superclass has released its resources.
    bundle = null;
    trace.exit();
  }

      
  /**
  * Dump contents of attribute currencies to stdout. 
  */
  @Override
  public void dumpCurrencies() 
  {
    Function trace = unit.entry(entryOf.Public, "dumpCurrencies()");
    trace.exit();
  }


  ////////
  // instance attributes
  ////////

  private PushKeyedContext pushKeyedContext = null;
  private PBasedRequest rqst = null;
  private int maxRows = 100;

  static
  {
    unit = new Unit("PushKeyedTableAdapter", "candle.fw.pres.adapters", "1.4");
    IBMCopyright = FW_Globals.IBMCopyright;
  }
}
