package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.pres.ResString;
import candle.fw.resources.KfwBundle;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * This class is the  Dialog for selecting a GSO's attribute's BETWEEN range.
 * 
 */

public class BetweenDialog extends JDialog implements ActionListener
{
	

public static final String IBMCopyright = FW_Globals.IBMCopyright;

	

	/**
	 * Trace unit shared by every instance and by the nested NumberDocument, which reaches it as a
	 * static of the enclosing class.
	 */
	static Unit unit = new Unit("BetweenDialog","candle.fw.pres.dialogs","1.2.1.3");
	
	/** Flag to indicate if OK button was pressed*/
	private boolean _ok;
   
	/** Flag to indicate if HELP button was pressed*/
	private boolean _help;
	
	/** Text field for inputting range start*/
	private JTextField start;
	
	/** Text field for inputting range end*/
	private JTextField end;
	
	private  JCheckBox excl; 
	
	private JButton ok;
	
	private JButton cancel;
	
	private JButton help;
	
	/** Storing copy of the Attribute */
	private Attribute attr;
	
	/**
	 * A specialized document class for accepting only decimal  or integer numbers.
	 */

	private static class NumberDocument extends PlainDocument
	{
		// Formatter/parser for the current locale 
		DecimalFormat DECIMAL_FORMAT=new DecimalFormat();
		

		// The decimal separator symbol for the locale.

		char decimalSep =  DECIMAL_FORMAT.getDecimalFormatSymbols().getDecimalSeparator();
		
			
		/**
		 * Inserts the text and reverts the change if the result is not a valid number.
		 */

		public void insertString(int offset, String str, AttributeSet attributes) throws BadLocationException
		{
		
			// Every path through this method reaches function.exit(); a new early return must keep
			// that pairing.
			Function function = unit.entry(entryOf.Public,"insertString(int, String, AttributeSet)");

			// Save the previous value of the data in case we have to roll back the tentative change.
			String oldValue = getText(0, getLength());

			if ( function.isTracing(classOf.Detail) )
			{
				function.print ( "value on entry = " + oldValue );
			}

			// Perform the inserting operation.
			super.insertString(offset,str,attributes);

			// Obtain the new value of the data:
			String newValue = getText(0, getLength());

			// List of regular expressions describing valid data values for the widget.
			String pstrings[]= {"^[-]?$",
					                    
					                     // ^[-]? match an optional minus sign
					                     // [0-9]+ match a positive integer
					                     // ( )? match optional decimal separator
					                     // [0-9]* match zero or more digits following the separator
					                     // $ assert end of string
					                     "^[-]?[0-9]+[" + decimalSep + "]?[0-9]*$",

					                     // 0x alone is ok
					                     "^(0x|0X)$",

					                     // 0x followed by hex digits is ok
					                     "^(0x|0X)([0-9]|[a-f]|[A-F])+$",
					                     "END"};

		
			boolean ok = false;

			// The "END" entry stops the loop, so patterns must go before it; the loop also stops
			// at the first pattern that matches.
			for ( int i=0; ok==false && !pstrings[i].equals("END"); i++ )
			{
				// Patterns are tested against the whole field after the insert. "-" alone passes
				// through the first pattern so a user can start a negative number, and "0x" alone
				// passes so hex can be typed one character at a time; "12.5" passes the second
				// pattern with "." as separator.
				if ( newValue.matches(pstrings[i]) )
				{
					ok = true;

					if ( function.isTracing(classOf.Detail) )
					{
						function.print ( "value <" + newValue + "> matches " + pstrings[i] );
					}
				}
			}

			// A rejected insert restores the whole text, so pasting "12a" into "5" leaves "5" and
			// only beeps.
			if ( !ok )
			{
				Toolkit.getDefaultToolkit().beep();

				// Revert to the old value
				remove(0,getLength());
				// This goes through super so the restored text is not checked again; an old value
				// that no longer matches would otherwise recurse.
				super.insertString(0,oldValue,attributes);
			}

			if ( function.isTracing(classOf.Detail) )
			{
				function.print ( "value on exit = " + getText(0, getLength()) );
			}
		
			function.exit();
		}
	
		
	}//inner class -- NumberDocument

	//	-------------------------------------------------------------------------------------
	// Public methods

	/**
	 * Constructs a <code>BetweenDialog</code> which is used for displaying the Between Range entry dialog.
	 */
	
	BetweenDialog(Frame frame,String betweenDataModel,JComponent editor)
	{
		// Modal: setVisible(true) blocks the caller until dispose() runs in OK or Cancel.
		super(frame,true);
	
		// The trace name does not match this constructor's signature; trace output for it shows
		// "make(CNPAppContext)".
		Function function = unit.entry(entryOf.Public,"make(CNPAppContext)");
		if ( function.isTracing(classOf.Detail) )
		{
			function.print ( "inData = " + betweenDataModel );
		}

		setTitle( ResString.getString("BETWEEN_DLG_TITLE") );
		setResizable (true);
		
		// attr stays null unless the editor is a BetweenTextComponent. Then the fields stay empty,
		// and OK or getText() with text fails in the toNumber calls.
		if(editor instanceof  BetweenTextComponent)
			attr=((BetweenTextComponent)editor).getAttribute();
		
		JPanel pane = new JPanel();
		pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));

		JPanel	startEndPanel = new JPanel(new GridBagLayout());
		
		JLabel l1 = new JLabel(ResString.getString("BETWEEN_DLG_START"));
		JLabel l2 = new JLabel(ResString.getString("BETWEEN_DLG_END"));
		start= new JTextField("", 9);
		end= new JTextField("", 9);
		excl = new JCheckBox( ResString.getString("BETWEEN_DLG_EXCL") );
		excl.setSelected(false);

		// Both fields get the numeric filter before any text is set, so setText below also goes
		// through NumberDocument.insertString.
		start.setDocument(new NumberDocument());
		end.setDocument(new NumberDocument());

		// Process the passed data. It should be a string with three comma separated fields.
		// The first 2 represent the start and end data in a between object.
		// The last is "1" if the between is exclusive
		int j1 = betweenDataModel.indexOf (',');
		// Input is "start,end,flag", e.g. "10,20,1" gives start 10, end 20 and excl checked. With
		// no comma nothing is filled in.
		if ( j1 >= 0 && attr!=null)
		{
			String start_string = betweenDataModel.substring(0,j1);
			String start_formatted=attr.format(start_string, false);
			start.setText(start_formatted);
			int j2 = betweenDataModel.indexOf (',',j1+1);
			if ( j2 >= 0 )
			{
				String end_string = betweenDataModel.substring(j1+1,j2);
				String end_formatted=attr.format(end_string, false);
				end.setText(end_formatted);			
				String exclFlag = betweenDataModel.substring(j2+1);
				// Only an exact "1" checks the box; "0", "true" or an empty flag leave it clear.
				excl.setSelected( exclFlag.equals("1") );
			}
			else
			{
				// With a single comma and no second one, e.g. "10,20", the end copies the start
				// and the box stays clear.
				end.setText(start.getText());
				excl.setSelected(false);
			}
			
		}
		
		Bundle bundle  = KfwBundle.getBundle();
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout( new BoxLayout(buttonPanel, BoxLayout.X_AXIS) );

		ok = new JButton( ResString.getString("OK" ));
		ok.addActionListener(this);

		cancel = new JButton( ResString.getString("CANCEL"));
		cancel.addActionListener(this);
		
		help = new JButton( ResString.getString("HELP"));
		help.setMnemonic(bundle.getMnemonic("KFWv0004"));
		help.addActionListener(this);
		
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(ok);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(cancel);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(help);
		buttonPanel.add(Box.createHorizontalStrut(2));	
		GridBagConstraints c = new GridBagConstraints();
		c.anchor=c.WEST;
		c.fill=GridBagConstraints.NONE;
		c.insets=new Insets(2,2,2,2);
		c.gridy=0;
		c.gridx=0;
		startEndPanel.add(l1,c);
		c.gridx=1;
		startEndPanel.add(l2,c);
		c.fill=GridBagConstraints.HORIZONTAL;
		c.weightx=1;
		c.gridy=1;
		c.gridx=0;
		startEndPanel.add(start,c);
		c.gridx=1;
		startEndPanel.add(end,c);
		
		// need to horizontally glue the startEndPanel
		JPanel	startEndPanelWrapper = new JPanel();
		startEndPanelWrapper.setLayout(new BoxLayout(startEndPanelWrapper,BoxLayout.X_AXIS));
		startEndPanelWrapper.add(startEndPanel);
		startEndPanelWrapper.add(Box.createHorizontalGlue());
		pane.add(startEndPanelWrapper);
		
		
		// need to horizontally glue the inclusive checkbox
		JPanel	inclualivePanelWrapper = new JPanel();
		inclualivePanelWrapper.setLayout(new BoxLayout(inclualivePanelWrapper,BoxLayout.X_AXIS));		
		inclualivePanelWrapper.add(Box.createHorizontalStrut(2));	
		inclualivePanelWrapper.add(excl);
		inclualivePanelWrapper.add(Box.createHorizontalGlue());
		pane.add(inclualivePanelWrapper);
		
		
		pane.add(Box.createVerticalStrut(5));
		pane.add(buttonPanel);

		getContentPane().add(pane, BorderLayout.CENTER);
	
		pack();
		
		//Adding 100 to the  Width
		Dimension d=this.getSize();
		// Widens the packed size by 100 pixels, e.g. 250x120 becomes 350x120, so the fields have
		// room beyond their 9 columns.
		d.setSize(d.getWidth()+100,d.getHeight());
		setSize(d);
		
		// editor must already be showing on screen; getLocationOnScreen needs that.
		int h=editor.getBounds().height;
		Point p=new Point(editor.getLocationOnScreen());

		// Offset the dialog below the row
		p.y+=h;
		setLocation(FW_Utility.getSuitableLocation(p,this.getSize(),null));

		function.exit();
	}
	
	/**
	 * Method used to Display the Dialog
	 *
	 * @param <code>true</code> to display the dialog
	 *        <code>false</code> to hide the dialog.
	 */

	public void showDialog(boolean visible)
	{
		Function function = unit.entry(entryOf.Public,"showDialog(boolean)");
		setVisible(visible);
		function.exit();
	}
	
	/**
	 * This method retrieves the start and end thresholds and sets _ok to true
	 *
	 */
	 
	private void _okPressed()
	{
		Function function = unit.entry(entryOf.Public,"_okPressed()");

		if ( function.isTracing(classOf.Detail) )
		{
			function.print ( "start:  " + start.getText().trim() );
			function.print ( "end:    " + end.getText().trim() );
		}

		// Only blank input is caught here; the fields' filter still allows "-" or "0x", and those
		// fail in toNumber below.
		if ( start.getText().trim().length() == 0 )
		{
			start.getToolkit().beep();
			start.requestFocus();
			function.exitFunction ( "No start text" );
			return;
		}

		if ( end.getText().trim().length() == 0 )
		{
			end.getToolkit().beep();
			end.requestFocus();
			function.exitFunction ( "No end text" );
			return;
		}

		float startNumberFormat;
		
		try
		{
			startNumberFormat=((Number)attr.toNumber(start.getText(),false)).floatValue();
		}
		catch ( Exception e )
		{
			start.getToolkit().beep();
			start.requestFocus();
			function.exitFunction ( "Invalid start text:  " + start.getText() );
			return;
		}
		
		float endNumberFormat;
		try
		{
			endNumberFormat=((Number)attr.toNumber(end.getText(),false)).floatValue();
		}
		catch ( Exception e )
		{
			end.getToolkit().beep();
			end.requestFocus();
			function.exitFunction ( "Invalid end text:  " + end.getText() );
			return;
		}
		
		// Equal values are rejected too, so start must be strictly below end. Both are compared as
		// float, so large values that round to the same float are refused.
		if ( endNumberFormat <= startNumberFormat )
		{
			end.getToolkit().beep();
			end.requestFocus();
			function.exitFunction ( "Start not less than end" );
			return;
		}
		
		// Everything checks out
		_ok = true;
		dispose(); 
		function.exitFunction ( "values ok" );
	}

	/**
	 * This method provides functionality when the help button is pushed. It loads
	 * the help topic for the dialog.
	 */
   
	private void _helpPressed()
	{
		// Traced under the cancel name, so help clicks show up as _cancelPressed in trace output.
		// _help is never set here.
		Function function = unit.entry(entryOf.Public,"_cancelPressed()");
	
		HelpManager.loadTopic("kfw.dialog.range", (String)null);
	
		function.exitFunction("kfw.dialog.range");
	}
	
	/**
	 * This method disposes the dialog
	 *
	 */
	private void _cancelPressed()
	{
		Function function = unit.entry(entryOf.Public,"_cancelPressed()");
		_ok = false; 
		dispose();
		function.exit();
	}
	
	/**
	 * Method to determine if the OK button was pushed.
	 *
	 * @return <code>true</code> if OK button was pushed
	 *         <code>false</code> otherwise
	 */

	public boolean okPressed()
	{
		Function function = unit.entry(entryOf.Public,"okPressed()");
		function.exitFunction( _ok );
		return _ok;
	}

	/**
	 * Method to determine if the HELP button was pushed.
	 *
	 * @return <code>true</code> if HELP button was pushed
	 *         <code>false</code> otherwise
	 */

	public boolean helpPressed()
	{
		// Nothing in this class sets _help, so this returns false.
		return _help;	
	}
	
	/**
	 * Method to retrieve the text contained in from and to fields of the panel
	 * @return <code>String</code> the start, end and exclusive flag, comma separated
	 */

	public  String getText()
	{
  
		Function function = unit.entry(entryOf.Public,"getText()");

		// Build up the resulting data string
		StringBuffer data = new StringBuffer();

		String start_string = start.getText();
		if( start_string.length() == 0 )
		{
			function.exitFunction ( "No start text" );
			// Returns "" on a blank field instead of the comma form, so callers must check for an
			// empty result.
			return start_string;
		}

		String end_string = end.getText();
		if( end_string.length() == 0 )
		{
			function.exitFunction ( "No end text" );
			return end_string;
		}

		// The between value is always produced in US format, without grouping.

		NumberFormat NUMBER_FORMAT = NumberFormat.getNumberInstance(Locale.US);

		NUMBER_FORMAT.setGroupingUsed(false);

		try
		{
			// Re-formatted in US style with no grouping, e.g. "1.234,5" in a German locale could
			// give "1234.5", whatever the UI locale is.
			start_string=NUMBER_FORMAT.format((Number)attr.toNumber(start_string,false));
			end_string=NUMBER_FORMAT.format((Number)attr.toNumber(end_string,false));

			data.append(start_string).append(",").append(end_string).append(",").append(excl.isSelected() ? "1" : "0");

		}
		catch ( Exception e )
		{
		}
		String dataStr = data.toString();
		if ( function.isTracing(classOf.Detail) )
			function.print( dataStr );
		function.exitFunction( dataStr );
		return dataStr;
	}

 
	//	-------------------------------------------------------------------------------------
	// Overrides
	/**
	 * Removes all listeners added
	 */

	public void finalize()
	{
		// Runs only if the object is collected; the listener removal here does not depend on
		// dispose().
		ok.removeActionListener(this);
		cancel.removeActionListener(this);
		help.removeActionListener(this);
	
	}

	/**
	 * This Method handles the button events
	 * when OK button is pressed it Calls _okPressed
	 * When Cancel button is pressed it calls _cancelPressed
	 */

	public void actionPerformed(ActionEvent e)
	{
		Function function = unit.entry(entryOf.Public,"actionPerformed(ActionEvent)");
	
		if( e.getSource() ==  ok)
		{
			_okPressed();
		}
		else if (e.getSource() == help)
		{
			_helpPressed();
		} 
		else  _cancelPressed();
	
		function.exit();
	}

	
}//Class BetweenDialog
