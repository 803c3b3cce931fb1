/*
 * Shows a modal Swing dialog built from an argument array of message, optional title and optional
 * choices. A Component message with no choices gets an OK/Cancel confirm dialog, and the chosen
 * option is returned as an Integer. Any other message gets an input dialog, which returns the
 * typed or selected value.
 */
package candle.fw.functions;

import candle.fw.util.Functor;
import candle.kjr.resource.Bundle;
import candle.kjr.resources.KjrBundle;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * The <code>InputFunctor</code> class represents an Evaluator for
 * 	the 'input' function.
 *
 */
public class InputFunctor extends AbstractFunctor
{ 
	/**
	 * Default constructor
	 *
	 */
	public InputFunctor ()
	{
	}
	
	public static class Evaluator implements Functor.Evaluator
	{
		public Evaluator ()
		{
			// The bundle supplies the default dialog title used when no title argument is given.
			bundle = KjrBundle.getBundle();
		}
		
		Bundle bundle;
		
		public Object execute (Object params)
		{
			Object[] args = null;
			
			Object result = null;
			
			if( (params != null) && params.getClass().isArray() )
			{
				args = (Object[]) params;
				
				int len = args.length;

				if (len < 1)
					throw new IllegalArgumentException();

				Object message = args[0];
				
				/* Title
				 */
				String title = bundle.getString("KJRg001");

				// A null title argument keeps the bundle default.
				if ((len >= 2) && (args[1] != null))
					title = args[1].toString();
					
				/* PossibleValues
				 */
				Object[] possibleValues = null;
					
				if (len >= 3)
				{
					// An array of choices is accepted only as the last argument; for example, four
					// arguments with an array in third place throw.
					if ((args[2] != null) && args[2].getClass().isArray())
					{
						if (len != 3)
							throw new IllegalArgumentException();
						possibleValues = (Object[]) args[2];
					}
					else
					if (args[2] != null)
					{
						// Otherwise the trailing arguments become the choices; five arguments give
						// three choices, copied from args[2] to args[4].
						possibleValues = new Object[len - 2];
						System.arraycopy(args, 2, possibleValues, 0, possibleValues.length);
					}
				}
				
				/* Display dialog
				 */
				if ((message instanceof Component) && (possibleValues == null))
				{
					int resultOption = 
						JOptionPane.showConfirmDialog(null,
																					message,
																					title,
																					JOptionPane.OK_CANCEL_OPTION,
																					JOptionPane.PLAIN_MESSAGE);
																					
					// Wraps the JOptionPane option constant that identifies the button pressed.
					result = new Integer(resultOption);
				}
				else
				{
					// With null possibleValues the dialog shows a text field; with choices it
					// shows a selection. Cancelling returns null.
					result = 
						JOptionPane.showInputDialog(null,
																					message,
																					title,
																					JOptionPane.PLAIN_MESSAGE,
																					null,
																					possibleValues,
																					null);
																					
				}
			}
			else throw new IllegalArgumentException();
			
			return result;
		}
	}
}
