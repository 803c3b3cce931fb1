package candle.fw.functions;

import candle.fw.model.Attribute;
import candle.fw.util.Functor;

import com.objectspace.jgl.Sequence;

import javax.swing.text.JTextComponent;

/**
 * A functor whose arguments the user edits in a predicate: its mapper turns the predicate value
 * into the function argument and back, and into the SQL of the predicate; its editor gives the
 * component that edits the argument.
 */
public interface FunctorEditor extends Functor {
	public PredicateMapper getPredicateMapper();

	public interface Editor {
		public String toExpressionString(JTextComponent component);

		public JTextComponent getEditorComponent(Sequence arguments);
	}

	/** An editor whose component depends on the operator and attribute of the predicate. */
	public interface OperatorEditor extends Editor {
		/**
		 * This overload adds to the inherited getEditorComponent(Sequence) rather than replacing
		 * it, so implementers must supply both.
		 */
		public JTextComponent getEditorComponent(Operator operator, Attribute attribute, Sequence arguments);
	}

	public interface PredicateMapper {
		public String mapPredicateValueToArgument(AbstractFunctor functor, String value);

		public String mapFunctionArgumentToPredicate(AbstractFunctor functor, String argument);

		public String mapPredicateToSQL(AbstractFunctor functor, String attribute, String operator, String value);
	}

	/** A mapper that formats the values by the attribute of the predicate. */
	public interface AttributePredicateMapper extends PredicateMapper {
		/**
		 * These overloads add to the two-argument forms from PredicateMapper rather than replacing
		 * them, so implementers must supply both forms of each mapping.
		 */
		public String mapPredicateValueToArgument(AbstractFunctor functor, String value, Attribute attribute);

		public String mapFunctionArgumentToPredicate(AbstractFunctor functor, String argument, Attribute attribute);
	}

	/** A mapper whose mapping depends on the operator of the predicate. */
	public interface PredicateOperatorMapper extends PredicateMapper {
		/**
		 * As with the attribute mapper, the inherited forms without an operator still have to be
		 * implemented.
		 */
		public String mapPredicateValueToArgument(AbstractFunctor functor, Operator operator, String value);

		public String mapFunctionArgumentToPredicate(AbstractFunctor functor, Operator operator, String argument);
	}
}
