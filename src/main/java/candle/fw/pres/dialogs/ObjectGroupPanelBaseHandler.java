/*
 * Two setters pass the given string through Interpreter.getValue and store the String result in
 * the inherited objectType or propertyName field.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.kjr.trace.Unit;
import candle.kjr.util.Interpreter;

/**
 * Base object group handler from which all object group handlers should inherit.
 */
public class ObjectGroupPanelBaseHandler extends AssignmentPanelBaseHandler
{
 private static final String IBMCopyright = FW_Globals.IBMCopyright;
 private static Unit unit = new Unit( "ObjectGroupPanelBaseHandler", "candle.fw.pres.dialogs", "1.0" );

 public void setObjectType( String value )
   {
    // A non-String result from the interpreter fails the cast with a ClassCastException.
    objectType = (String )Interpreter.getValue( value, null );
   }

 public void setPropertyName( String value )
   {
    propertyName = (String )Interpreter.getValue( value, null );
   }
}
