/*
 * A date-picker dialog handler: it registers a producer so the panel's "Calendar" components are
 * built as calendar popup combos, then wires listeners onto the combo's text editor so key input
 * is swallowed and the shown text is put back when focus leaves. setData loads the pool's initial
 * "DATE_SELECTED" string into the calendar, getData writes the chosen date back formatted with the
 * clock format, and cleanup detaches the listeners and drops references. beforePanelBuilt must run
 * before the panel is built, and afterPanelBuilt before setData or getData, since both use
 * selectTime.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.adapters.JCCalendarPopupAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.resources.KfwTimeFormatsBundle;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelComponentProducer;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.panel.CPanelTreeNode;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.Color;
import java.awt.Event;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ComboBoxEditor;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

   /**
    * DatePanelHandler<BR>
    *
    * This is the java.util.Date version of the calendar panel handler.
    */
   public class DatePanelHandler extends CPanelBaseHandler implements KfwIds, DocumentListener, FocusListener 
   {
	   private static Unit unit = null;   // for trace
	   private static final String IBMCopyright = FW_Globals.IBMCopyright;
	   /**
	    * Static and so shared by every instance; each constructor reloads it from key "KFW0092".
	    * Both the JCCalendar display format and the getData formatter read it, so the saved string
	    * uses the pattern the user saw.
	    */
	   private static String clockFormat = null;

	   // ------------ Local variables ------------//

	   private CPanel                  cPanel                    = null;
	   private Bundle                  bundle;
	   private JPanel                  dateBasePane;
	   private JCCalendar              selectTime;
	   private PBasedPanelDataPool     thePool;
	   /**
	    * Full editor text as of the last insertion; insertUpdate records it and focusLost writes
	    * it back.
	    */
	   private String 				   selectTimeCalendarText    = "";
	   private ComboBoxEditor          selectTimeComboEditor     = null;
	   private JTextField 			   comboTextField 			 = null;

	   // ------------ Constructor(s) ------------- //
	   
	   static
	   {
		   unit = new Unit("DatePanelHandler", "candle.fw.pres.dialogs", "1.8");
	   }

	   private static final Bundle timeBundle = KfwTimeFormatsBundle.getBundle();
	   
	   /**
	    * Construct DatePanelHandler.
	    */
	   public DatePanelHandler() 
	   {
		   Function tf = null;
		   tf = unit.entry( entryOf.Public, "DatePanelHandler");
		   bundle = KfwBundle.getBundle();

		   clockFormat = timeBundle.getString("KFW0092");
		   
		   tf.exit();
	   }

	   public void beforePanelBuilt(CPanelDialog aDialog)
	   {
		   Function tf = null;
		   tf = unit.entry( entryOf.Public, "beforePanelBuilt(CPanelDialog)");
		   
		   super.beforePanelBuilt(aDialog);
		   
		   // Registering before the build lets the panel's "Calendar" nodes become JCCalendar
		   // instances, which the cast of "DATE_DATE" in afterPanelBuilt relies on.
		   aDialog.add( new CalendarProducer(), "Calendar" );
		   
		   tf.exit();
	   }

	   /**
	    * Called during initialization of the dialog, after the panel has been loaded and built.
	    */
	   public void afterPanelBuilt() 
	   {
		   Function tf = null;
		   tf = unit.entry( entryOf.Public, "afterPanelBuilt");
		   
		   super.afterPanelBuilt();
		   
		   cPanel = tPanel();
		   dateBasePane = (JPanel) cPanel.getComponent("DATE_BASE_PANE");

		   selectTime = (JCCalendar) cPanel.getComponent("DATE_DATE");  
		   selectTimeComboEditor = selectTime.getEditor();
		   // Assumes the combo editor's component is a JTextField; the document and focus
		   // listeners attach to that field.
		   comboTextField = (JTextField)selectTimeComboEditor.getEditorComponent();
		   comboTextField.getDocument().addDocumentListener(this);
		   comboTextField.addFocusListener(this);
		   
		   // consume all key input in the editor except Escape
		   comboTextField.addKeyListener( new KeyListener() {
			   public void keyPressed(KeyEvent ke) {
				   if ( ke.getKeyChar() != KeyEvent.VK_ESCAPE )
					   ke.consume();
			   }
			   public void keyReleased(KeyEvent ke) {
				   // Release and typed events are consumed too, so no typed character reaches the
				   // field; dates change only through the popup.
				   ke.consume();
			   }
			   public void keyTyped(KeyEvent ke) {
				   ke.consume();
			   }
		   });

		   comboTextField.setEnabled(true);		   
		   tf.exit();
	   }
	   
	   public void focusLost(FocusEvent arg0) 
	   {
		   // Null check covers calls after cleanup. Restoring the text recorded by insertUpdate
		   // undoes any removal left in the field.
		   if (selectTimeComboEditor != null ) {
			   ((JTextField) selectTimeComboEditor.getEditorComponent()).setText(selectTimeCalendarText);
		   }
	   }
	
	   public void insertUpdate(DocumentEvent arg0) 
	   {
		   Document doc = arg0.getDocument();
		   try {
			   // Takes the whole document, not just the inserted piece, so after the field's text
			   // becomes "a date string" the stored value is that whole string.
			   selectTimeCalendarText = doc.getText(0, doc.getLength());
		   } catch (Exception e) {
			   selectTimeCalendarText = "";
		   }
	   }

	   public void removeUpdate(DocumentEvent arg0) 
	   {
		   // Moving focus to the base pane takes it from the editor, so focusLost puts the last
		   // recorded text back.
		   dateBasePane.requestFocus();
	   }
	   
	   public void focusGained(FocusEvent arg0) 
	   {
		   // no-op
	   }

	   public void changedUpdate(DocumentEvent arg0) 
	   {
		   // no-op
	   }
		   
       public void handleEvent( Event event )
       {
    	   // no-op
       }

	   /**
	    * The dialog asks this handler to perform all of the base level initializations
	    * by calling <code> setData </code>.
	    */
	   public void setData(Object data) 
	   {
		   Function tf = null;
		   tf = unit.entry( entryOf.Public, "setData(Object)");
		   // Non-pool data is ignored entirely, including the super call.
		   if (data instanceof PBasedPanelDataPool ) 
		   {
			   thePool = (PBasedPanelDataPool) data;
			   super.setData(data);
			   String selTime = (String) thePool.getInitialValue("DATE_SELECTED");
			   try 
			   {
				   // A null or one-character value leaves the calendar at its default; a string
				   // that fails to parse is skipped silently by the catch below.
				   if ( selTime != null && selTime.length() > 1 ) 
				   {
					   // Parsed with FW_Utility.dFormatShort, whereas getData writes with
					   // clockFormat.
					   selectTime.setValue(FW_Utility.dFormatShort.parse(selTime));	   
				   }
			   } 
			   catch (Exception e) 
			   {
				   // ignore
			   }
		   }
		   tf.exit();
	   }

	   /**
	    * To save the state of the dialog, it calls the <code> getData </code> routine to give the dialog handler
	    * a chance to save the data.
	    */
	   public void getData() 
	   {
		   Function tf = null;
		   tf = unit.entry( entryOf.Public, "getData");
		   super.getData();
		   // thePool is set only by setData given a pool, so that call must come first.
		   Date date = selectTime.getValue();
		   String dateString =  new SimpleDateFormat(clockFormat).format(date);
		   thePool.setCurrentValue( "DATE_SELECTED" ,dateString);
		   tf.exit();
	   }
   
	   public void cleanup() 
	   {
		   Function tf = null;
		   tf = unit.entry( entryOf.Public, "cleanup()");
		   super.cleanup();
		   // Each step checks for null, so a second cleanup call skips what is already cleared.
		   if (dateBasePane != null )
		   {
			   dateBasePane.removeAll();
			   dateBasePane = null;
		   }
	
		   if ( cPanel != null )
		   {
			   cPanel.cleanup();
			   cPanel = null;
		   }

		   if ( comboTextField != null )
		   {
			   comboTextField.removeFocusListener(this);
			   comboTextField.getDocument().removeDocumentListener(this);
		   }
		   comboTextField = null;
		   selectTimeComboEditor = null;
		   selectTime =  null;
		   bundle = null;
		   thePool = null;
		   tf.exit();
	   }

	/**
	 * Its name matches the key used in beforePanelBuilt; build ignores node, readOnly and panel
	 * and returns a fresh JCCalendar on every call.
	 */
	private class CalendarProducer extends CPanelComponentProducer
	{
		public CalendarProducer()
		{
			name = "Calendar";
		}

		public JComponent build( CPanelTreeNode node, CPanelDialog dialog,
								 boolean readOnly, CPanel panel )
		{  
			return new JCCalendar();   	
		}
	}

	/**
	 * Reads the static clockFormat at construction, so a handler constructor must already have
	 * run; at least one has, since the producer is added by a handler instance.
	 */
	private class JCCalendar extends JCCalendarPopupAdapter
	{
		public JCCalendar()
		{
			setFormat(clockFormat);
			setBackground( Color.white );
		}
	}
}
