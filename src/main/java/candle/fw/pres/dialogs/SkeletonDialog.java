package candle.fw.pres.dialogs;

import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.resources.KfwBundle;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * A skeleton dialog that demonstrates the concepts of the Kfw Peregrine Adapter framework.
 */
public class SkeletonDialog extends DialogAdapter
{
	static Unit unit = null;
  
	static
	{
	  unit = new Unit( "SkeletonDialog", "candle.fw.pres.adapters", "1.2" );  
	}
  
	/**
	 * Standard Constructor
	 * 
	 * @param frame The container to which this dialog is dependent
	 * @param target A reference to the model contained by this object
	 */
	public SkeletonDialog(Container frame, PBasedModel target)
    {
  		// The flags passed to the adapter are kept as they stand.
  		super(frame, true, 11, false) ;
		Function method = unit.entry(entryOf.Public,"SkeletonDialog(Container,Object)") ;
  
		this.frame = frame ;
		this.dataModel = target ;
  		setTitle("This is a Sample Dialog") ;
		setResizable( false) ;

 		layoutClientPane() ;
 		// The client panel must be laid out first, because updateClientFromModel calls
 		// panel.setData and fails if the panel could not be loaded.
 		updateClientFromModel( target) ;
 		getWindow().pack() ;
 		Dimension d = dialog.getToolkit().getScreenSize() ;
 		// Centres the packed window on the screen: on a 1024 by 768 screen, a 400 by 300 window is
 		// placed at 312, 234.
 		dialog.setLocation((d.width-getWindow().getSize().width)/2, 
						   (d.height-getWindow().getSize().height)/2) ;		  
		  
		  method.exit() ;
    }

	private void layoutClientPane()
    {
		Function method = unit.entry(entryOf.Public,"layoutClientPane()") ;

		JPanel clientPane = getClientPane() ;
		panel = bundle.getPanel( "panels/skeletonpanel.ser", false) ;
		if (panel!=null && clientPane!=null) 
        {
		  clientPane.add(panel,"Center") ;
        }

		  method.exit() ;
    }

   public void editOK( EditEvent event)
   {
	Function method = unit.entry(entryOf.Public,"editOK(EditEvent)") ;

	// The panel's data is collected into the pool only on OK; Cancel closes without calling
	// getData.
	updateModelFromClient(dataModel) ;
	end() ;		 
	 
	method.exit() ;
   }

   public void editCancel( EditEvent event)
   {
	Function method = unit.entry(entryOf.Public,"editCancel(EditEvent)") ;

	end() ;

	method.exit() ;
   }

   public void editHelp( EditEvent event)
   {
	    Function method = unit.entry(entryOf.Public, "editHelp(EditEvent)") ;
    		
    	HelpManager.loadTopic("kfw.dialog.acknowledge",null) ;
    	
    	//
        // If the adapter has an appropriate custom context AP then get it and run its help method.
        // 
    	EditAdapter ap = (EditAdapter) getEditAdapter(appContext);
    	
    	if (ap != null) {
    		ap.editHelp(event);	
    	}
    	
    	method.exit() ;
   }

/**
 * updateClientFromModel A means of migrating data from a target to the client panel
 * that will represent it on the screen
 * @param target The target model supplying data
 */
	public boolean updateClientFromModel( PBasedModel target)
    {
		Function method = unit.entry(entryOf.Public,"updateClientFromModel" ) ;

		thePool = new PBasedPanelDataPool() ;
		// The pool holds a single fixed value; the target model is not read.
		thePool.setInitialValue( "POOL_REFERENCE_TAG", "The Data") ;
		if (method.isTracing(classOf.Input))
		   method.print( "Date loaded into Panel pool from target model" ) ;
		panel.setData( thePool ) ;

      return method.exitFunction( true) ;
    }

/**
 * updateModelFromClient A means of migrating data from a client panel component
 * to the underlying data model
 * @param target The target model that is to receive the data
 */
	public void updateModelFromClient( PBasedModel target)
    {
		Function method = unit.entry(entryOf.Public,"updateModelFromClient") ;
  
		  panel.getData( ) ;
	  
         method.exit( ) ;
    }

   	public void cleanup()
	{
		Function method = unit.entry(entryOf.Public,"cleanup()") ;

		// The window is hidden and closed before the panel is cleaned up and released; afterwards,
		// panel, pool and bundle are null, so no update method can be called.
		setVisible( false) ;
		close() ;
		panel.cleanup() ;
		panel = null ;
		thePool = null ;
 		bundle = null ;

      super.cleanup( ) ;
		method.exit( ) ;

	}
	
	private Bundle bundle = KfwBundle.getBundle( ) ;
	private PBasedModel dataModel ;  
	private JPanel basePane = null ;
	private CPanel panel = null ;
	private PBasedPanelDataPool thePool = null ;
	private Container frame ;
}
