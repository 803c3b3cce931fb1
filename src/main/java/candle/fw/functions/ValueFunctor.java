/*
 * Provides the value comparison function, with special handling for the IN_OP operator.
 * isSupportedInContext narrows the inherited support check for one attribute column type. For
 * IN_OP, the Mapper strips the list's parentheses when converting to argument form and adds them
 * when converting to predicate form, and the Editor builds a list component for the attribute. For
 * any other operator, both pass the text through and no editor component is created. SQL rendering
 * is inherited unchanged.
 */
package candle.fw.functions;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.PropertySet;
import candle.kjr.trace.Function;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Sequence;

import java.lang.reflect.Constructor;
import java.util.Hashtable;

import javax.swing.text.JTextComponent;

public class ValueFunctor extends AbstractSituationFunctor implements FunctorEditor {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
	private static final Operator IN_OP = Operator.getOperator(6);
	static final long serialVersionUID = 0x40000;
	
	public boolean isSupportedInContext(Object oCtx) {
		// Resolve base supported in context issues
		boolean supported = super.isSupportedInContext(oCtx);
		// Only a Hashtable context that carries an Attribute under ATTRIBUTE_TYPE is examined
		// further; any other context keeps the inherited answer.
		if (supported && (oCtx != null) && (oCtx instanceof Hashtable)) {

			Object attr = ((Hashtable) oCtx).get("ATTRIBUTE_TYPE");

			if ((attr != null) && (attr instanceof Attribute)) {
				Attribute model = (Attribute) attr;
				// The attribute may have no column type property.
				Number colType = (Number) model.getProperty("-16005");
				// Column type 8 is only supported when its property set defines a TYPE
				if (colType != null && colType.longValue() == 8) {
					PropertySet _ps = (PropertySet) model.getProperty("-16016A");
					
					// An attribute of this column type with no property set stays supported; only
					// a set that lacks TYPE disables it.
					if (_ps != null) {
						String type = (String) _ps.getProperty("TYPE");
						if (type == null) {
							supported = false;
						}
					}
				}
			}
		}

		return supported;
	}

	public static class Editor implements FunctorEditor.OperatorEditor {
		private FunctorEditor.PredicateMapper mapper = null;
		private static Class attributeClass;

		/**
		 * The two-argument mapping passes a null operator, so the pane text is returned unchanged
		 * and untrimmed.
		 */
		public String toExpressionString(JTextComponent pane) {
			String predStr;
			this.mapper = new Mapper();

			if (this.mapper != null) {
				predStr = this.mapper.mapFunctionArgumentToPredicate( null, pane.getText());
			} else {
				predStr = pane.getText();
			}

			return predStr;
		}

		public void finalize() {
			mapper = null;
		}

		@Override
		public JTextComponent getEditorComponent(Sequence inputs) {
			// With a null operator the IN_OP branch is never taken, so no component is built.
			return getEditorComponent(null, null, inputs);
		}

		@Override
		public JTextComponent getEditorComponent(Operator theOperator, Attribute att, Sequence inputs) {
			Function fn = AbstractSituationFunctor.unit.entry(entryOf.Public,"getEditorComponent( Sequence )");

			JTextComponent jtc = null;
			try {
				if (theOperator != null) {
					if (theOperator.equals(IN_OP)) {
						Class c = Class.forName("candle.fw.pres.dialogs.ValueListTextComponent");
						// The Attribute class is looked up once and cached in a static field
						// through classForName, which lets the lookup sit inside this expression
						// without a checked exception.
						Constructor constr = c.getConstructor(new Class[] { attributeClass == null ? (attributeClass = classForName("candle.fw.model.Attribute")) : attributeClass });
						jtc = (JTextComponent) constr.newInstance(new Object[] {att});
					}
				}

			} catch (Exception e) {
				if (fn.isTracing(classOf.Error)) {
					fn.print("EXCEPTION: Unable to create ValueListTextComponent : " + e.toString());
				}
			}
			return ((JTextComponent) fn.exitFunction(jtc));
		}
	}


	public static class Mapper extends AbstractFunctor.Mapper implements FunctorEditor.PredicateOperatorMapper {
		private static final String DEFAULT_FORMATTER = "{1} {2} {3}";

		public String mapPredicateValueToArgument(AbstractFunctor basefn, String predVal) {
			return mapPredicateValueToArgument(basefn, null, predVal);
		}

		public String mapPredicateValueToArgument(AbstractFunctor basefn, Operator theOperator, String predVal) {
			// With IN_OP, " (a,b) " is trimmed and then stripped to "a,b". Only one outer pair is
			// removed and inner spaces stay, so "( a,b )" gives " a,b ".
			String outstr = (new String(predVal.trim()));
			
			// strip the surrounding parentheses of an IN list
			if (theOperator != null && theOperator.equals(IN_OP)) {
				int len = outstr.length();
				if ((len > 0) && (outstr.startsWith("(")) && (outstr.endsWith(")"))) {
					outstr = outstr.substring(1, len - 1);
				}
			}
			return outstr;
		}

		public String mapFunctionArgumentToPredicate( AbstractFunctor basefn, String fnArg) {
			return (mapFunctionArgumentToPredicate( basefn, null, fnArg));
		}

		public String mapFunctionArgumentToPredicate( AbstractFunctor basefn, Operator theOperator, String fnArg) {
			Function fn = AbstractSituationFunctor.unit.entry(entryOf.Public, "mapFunctionArgumentToPredicate(AbstractFunctor,OPerator,String)");

			StringBuffer outStr = new StringBuffer();
			String tabOut = fnArg.trim();
			
			// Parentheses are added only where missing: "a,b" becomes "( a,b )" while "(a,b)" is
			// kept. An empty argument or any other operator returns fnArg untrimmed.
			if (theOperator != null && theOperator.equals(IN_OP) && tabOut.length() > 0) {
				if (!tabOut.startsWith("(")) 
					outStr.append("( ");

				outStr.append(tabOut);

				if (!tabOut.endsWith(")")) 
					outStr.append(" )");
			} else {
				outStr.append(fnArg);
			}

			return (String) fn.exitFunction(outStr.toString());
		}
		
		@Override
		public String mapPredicateToSQL(AbstractFunctor baseFn,	String predVal, String op, String argval) {
			return super.mapPredicateToSQL(baseFn, predVal, op, argval);
		}
	}
	
	/**
	 * Rethrows ClassNotFoundException as an unchecked NoClassDefFoundError, with the original
	 * exception as its cause.
	 */
	static Class classForName(String className) {
        try {
           return Class.forName(className);
        } catch (ClassNotFoundException exception) {
           throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(exception);
        }
     }
}
