/*
 * Installs keyboard shortcuts on a topology adapter's graphic viewer. Each entry in the UI model's
 * "-22025" list pairs a key-sequence string with an action name. The action name picks a viewer
 * command, and kbdAccelerator turns the sequence into a KeyStroke and executes a command that
 * binds the key to it. Nothing happens outside graphic mode or when no UI model exists. Otherwise
 * TvViewerUtil.applyKeyboardAccelerators runs afterwards, whether or not any entries were
 * configured.
 */
package com.ibm.tivoli.tep.topology;

import candle.fw.FW_Globals;
import candle.fw.model.PropertySet;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.tv.TvViewerUtil;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.ibm.ps.tv.api.ITvViewer;
import com.ibm.ps.tv.api.cmd.ATvCmd;
import com.ibm.ps.tv.api.cmd.TvGraphicFitToWindow;
import com.ibm.ps.tv.api.cmd.TvGraphicKeyboardAccelerator;
import com.ibm.ps.tv.api.cmd.TvGraphicLayer;
import com.ibm.ps.tv.api.cmd.TvGraphicZoomIn;
import com.ibm.ps.tv.api.cmd.TvGraphicZoomOut;
import com.objectspace.jgl.Array;

import javax.swing.KeyStroke;

/**
 * The {@link KeyboardAccelerator}class applies key strokes to the Graphic Viewer.
 */
public class KeyboardAccelerator {

  /**
   * This is the standard copyright.
   */
  public static final String copyright = FW_Globals.IBMCopyright;

  private static final Unit unit = new Unit(KeyboardAccelerator.class, "1.8");
  
  /**
   * Fixed at construction; every call works on this adapter's viewer.
   */
  private final TopologyAdapter adapter_;
  
  public KeyboardAccelerator(TopologyAdapter adapter) {
    super();
    Function fc = unit.entry(entryOf.Public, "KeyboardAccelerator(PropertySet,TopologyAdapter)");
    this.adapter_ = adapter;
    fc.exit();
  }
 
  public void applyKeyboardAccelerators() {
	  
	  Function fc = unit.entry(entryOf.Public, "applyKeyboardAccelerators()");
	  
	  
	    ITvViewer viewer = adapter_.getViewer();
	    PropertySet model = MetaDataFactory.getUIModel(adapter_);
	    
	    if (adapter_.inGraphicMode() && model != null) {
	      
		      Array kbdAccelerators = (Array) model.getProperty("-22025");
		      if (kbdAccelerators != null) {

		        for (int n = 0; n < kbdAccelerators.size(); n++) {
		          
		          // The sequence must use the format KeyStroke.getKeyStroke accepts, such as "ctrl
		          // shift F".
		          String sequence = (String)((PropertySet)kbdAccelerators.at(n)).getProperty("-22026");
		          String action = (String)((PropertySet)kbdAccelerators.at(n)).getProperty("-11000");
		          
		          // Action names are case-sensitive. An unknown name is skipped and logged only
		          // when error tracing is on.
		          if (action.equals("fitToView")) {
		        	  kbdAccelerator(viewer, sequence, new TvGraphicFitToWindow());
		          } else if (action.equals("zoomIn")) {
		        	  kbdAccelerator(viewer, sequence, new TvGraphicZoomIn());
		          } else if (action.equals("zoomOut")) {
		        	  kbdAccelerator(viewer, sequence, new TvGraphicZoomOut());
		          } else if (action.equals("toggleNodeLabels")) {
		        	  kbdAccelerator(viewer, sequence, new TvGraphicLayer(TvGraphicLayer.NODE_LABELS, -1));
		          } else if (action.equals("toggleLinkLabels")) {
		        	  kbdAccelerator(viewer, sequence, new TvGraphicLayer(TvGraphicLayer.LINK_LABELS, -1));
		          } else if (fc.isTracing(classOf.Error)) {
		        	  fc.print("Keyboard Accelerator action not found: "+action);
		          }
		        }
		        // Runs after all configured bindings have been executed, and also in the no-list
		        // branch, so the viewer's accelerator setup still happens.
		        TvViewerUtil.applyKeyboardAccelerators(adapter_.getViewer());
		      } else {
		          TvViewerUtil.applyKeyboardAccelerators(adapter_.getViewer());
		      }
	    }
	    
	    fc.exit();
	  }
  
  private final void kbdAccelerator(ITvViewer viewer, String sequence, ATvCmd itmCmd) {
	  Function fc = unit.entry(entryOf.Public, "kbdAccelerator(ITvViewer, String, ATvCmd)");
	  
	  // getKeyStroke returns null for a string it cannot parse; that entry is then only printed to
	  // the trace and no command is executed.
	  KeyStroke key = KeyStroke.getKeyStroke(sequence);
	  if (key != null) {
		  viewer.executeCmd(new TvGraphicKeyboardAccelerator(key, itmCmd));
	  } else {
		  fc.print("Failed to look up keystroke for key sequence: "+sequence+"\nCmd: "+itmCmd);
	  }
	  
	  fc.exit();
  }
}
