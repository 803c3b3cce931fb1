/*
 * Parses situation formula text by recursive descent into a tree of Terms, then answers everything
 * from that tree: canonical text, a disjunctive logic array, an IF-to-TRUE graph and queries over
 * the predicates. Parsing is lazy: the constructor only stores the text, and predicates(),
 * formula() and formLogicArray() compile whenever no tree is held. Compiling resets the correlated
 * flag and the UNTIL fields, so what they hold depends on when the last compile ran. A failed
 * compile leaves root null and its message in parserError, so later calls parse again and
 * formula() falls back to the stored text. setFormula(PBasedGraph) turns a graph back into text in
 * disjunctive form and recompiles it.
 */
package candle.fw.util;

import candle.fw.FW_Globals;
import candle.fw.functions.FunctorMgr;
import candle.fw.functions.Operator;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionGraphNode;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.SituationHelper;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A situation formula: "*IF" predicates joined by "*AND" and "*OR" (AND binding first,
 * parentheses grouping), optionally "*UNTIL ( *SIT name *OR *TTL time )". A predicate is
 * "*FUNCTION Group.Attribute *OP value" (its predicate names the attribute #'Group.Attribute'; a value with blanks
 * is quoted in the text, not in the predicate), or
 * "*SIT name *EQ *TRUE" for an embedded situation;
 * "*HNODE" after a predicate makes the formula correlated. Compiling turns the text into
 * predicates ({@link ExpressionPredicate}) whose logic array is the OR of AND lists.
 */
public class SituationFormula extends AbstractFormula {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("SituationFormula", "candle.fw.util", "1.1");

	/**
	 * Operator words as written after '*'. The first six line up by index with SYMBOLS, which
	 * text() uses to turn a symbol back into a word; IN has no symbol.
	 */
	private static final String[] OPERATORS = { "EQ", "NE", "GT", "GE", "LT", "LE", "IN" };
	private static final String[] SYMBOLS = { "==", "!=", ">", ">=", "<", "<=" };

	/** A parsed term: a predicate, or the AND or OR of terms. */
	private static final class Term {
		/**
		 * PRED, AND or OR. An AND or OR term built by the parser holds at least two parts; a PRED
		 * term holds none.
		 */
		final String kind;
		final Vector parts = new Vector();
		/**
		 * Set only for PRED terms. text keeps the predicate as the formula writes it, quotes
		 * included, so it can be parsed again.
		 */
		ExpressionPredicate predicate;
		String text;

		Term(String kind) {
			this.kind = kind;
		}
	}

	/**
	 * The formula as last set. The tree, the UNTIL fields and the correlated flag are derived from
	 * it on each compile.
	 */
	private String text;
	/**
	 * Null until a compile succeeds. Every query compiles when it is null, so a formula that fails
	 * is parsed again on each call.
	 */
	private Term root;
	private boolean correlated;
	private boolean hasUntil;
	private String untilSit = "";
	private String untilTtl = "";
	/**
	 * Empty after a successful compile.
	 */
	private String parserError = "";
	/**
	 * Token list and cursor shared by the parsing methods; they are meaningful only during
	 * compileFormula.
	 */
	private Vector tokens;
	private int at;

	public SituationFormula() {
		this("", "");
	}

	public SituationFormula(String name, String formulaText) {
		formulaName = name;
		// A null text is stored as "", which fails to compile with "Formula ends too early".
		text = formulaText == null ? "" : formulaText;
	}

	//=========================== parsing ====================================

	public boolean compileFormula() {
		Function f = unit.entry(entryOf.Public, "compileFormula()");
		// State is reset first, so a failed compile keeps no predicates or UNTIL data from an
		// earlier text.
		root = null;
		correlated = hasUntil = false;
		untilSit = untilTtl = parserError = "";
		try {
			tokens = tokenize(text);
			at = 0;
			// *IF is optional, so "*VALUE A.B *GT 5" and "*IF *VALUE A.B *GT 5" give the same
			// tree.
			if ("*IF".equals(peek()))
				at++;
			root = orTerm();
			if ("*UNTIL".equals(peek())) {
				at++;
				until();
			}
			// Leftover tokens, such as an unmatched ")", are an error rather than being ignored.
			if (peek() != null)
				throw new IllegalArgumentException("Unexpected " + peek());
		} catch (RuntimeException e) {
			root = null;
			// Parse errors raised here are IllegalArgumentExceptions with a message; an exception
			// without a message falls back to its toString.
			parserError = e.getMessage() == null ? e.toString() : e.getMessage();
			if (f.isTracing(classOf.Error))
				f.print("Formula " + formulaName + " not compiled: " + parserError + " in " + text);
		}
		return f.exitFunction(root != null);
	}

	public boolean checkFormula() {
		// Replaces the tree and all derived state, just as compileFormula does.
		return compileFormula();
	}

	public String lastParserError() {
		return parserError;
	}

	/**
	 * Splits on whitespace, and each "(" or ")" is a token of its own. A quote jumps to its
	 * closing quote, so "'C drive (x)'" stays one token with its quotes; a quote with no partner
	 * throws.
	 */
	private static Vector tokenize(String s) {
		Vector list = new Vector();
		int i = 0;
		while (i < s.length()) {
			char ch = s.charAt(i);
			if (Character.isWhitespace(ch)) {
				i++;
			} else if (ch == '(' || ch == ')') {
				list.addElement(String.valueOf(ch));
				i++;
			} else {
				int start = i;
				// A "(" or ")" after the first character ends the word, so "*IN(1,2)" gives "*IN",
				// "(", "1,2" and ")".
				while (i < s.length() && !Character.isWhitespace(s.charAt(i)) && s.charAt(i) != ')' && (s.charAt(i) != '(' || i == start)) {
					if (s.charAt(i) == '\'') {
						int end = s.indexOf('\'', i + 1);
						if (end < 0)
							throw new IllegalArgumentException("Unbalanced quote");
						// i lands on the closing quote, and the i++ below steps past it.
						i = end;
					}
					i++;
				}
				list.addElement(s.substring(start, i));
			}
		}
		return list;
	}

	private String peek() {
		return at < tokens.size() ? (String) tokens.elementAt(at) : null;
	}

	private String next() {
		String t = peek();
		// Any rule that needs one more token reports a truncated formula this way.
		if (t == null)
			throw new IllegalArgumentException("Formula ends too early");
		at++;
		return t;
	}

	/**
	 * Lowest precedence: "A *AND B *OR C" parses as OR[AND[A,B], C]. A lone AND term is returned
	 * unwrapped, so OR terms always have two or more parts.
	 */
	private Term orTerm() {
		Term first = andTerm();
		if (!"*OR".equals(peek()))
			return first;
		Term or = new Term("OR");
		or.parts.addElement(first);
		while ("*OR".equals(peek())) {
			at++;
			or.parts.addElement(andTerm());
		}
		return or;
	}

	/**
	 * Binds tighter than *OR. A lone primary is returned unwrapped.
	 */
	private Term andTerm() {
		Term first = primary();
		if (!"*AND".equals(peek()))
			return first;
		Term and = new Term("AND");
		and.parts.addElement(first);
		while ("*AND".equals(peek())) {
			at++;
			and.parts.addElement(primary());
		}
		return and;
	}

	/**
	 * A parenthesized group or one predicate. Without an operator only *SIT is accepted, and it
	 * defaults to *EQ *TRUE, so "*SIT Busy" and "*SIT Busy *EQ *TRUE" give the same predicate.
	 */
	private Term primary() {
		if ("(".equals(peek())) {
			at++;
			Term t = orTerm();
			if (!")".equals(next()))
				throw new IllegalArgumentException("Missing )");
			return t;
		}
		String function = next();
		if (!function.startsWith("*") || function.length() < 2)
			throw new IllegalArgumentException("Function expected at " + function);
		String attribute = next();
		String op = "EQ", value = "*TRUE", predicateValue = null;
		if (peek() != null && isOperator(peek())) {
			// Drops the leading '*', so "*GE" becomes "GE".
			op = next().substring(1);
			value = next();
			// A quoted value that contains a blank goes to the predicate without its quotes: 'C
			// drive' becomes C drive. Term.text keeps the quotes.
			if (value.length() > 2 && value.startsWith("'") && value.endsWith("'") && value.indexOf(' ') > 0)
				predicateValue = value.substring(1, value.length() - 1); // quoted for its blanks only (see text)
			// A list is rebuilt from its tokens joined without blanks: "( 1,2 )" gives "(1,2)". If
			// no ")" follows, next() throws at the end of the text.
			if (value.equals("(")) {
				StringBuffer list = new StringBuffer("(");
				while (!")".equals(peek()))
					list.append(next());
				value = list.append(next()).toString();
			}
		} else if (!function.equals("*SIT")) {
			throw new IllegalArgumentException("Operator expected after " + attribute);
		}
		Term t = new Term("PRED");
		t.text = function + " " + attribute + " *" + op + " " + value;
		// A bare attribute is wrapped, so "Disk.Free" becomes "#'Disk.Free'"; one that already
		// starts with "#" is kept as written. The function is passed without its '*'.
		t.predicate = new ExpressionPredicate(function.substring(1), attribute.startsWith("#") ? attribute : "#'" + attribute + "'", op, predicateValue != null ? predicateValue : value, "");
		// *HNODE marks both this predicate and the whole formula as correlated.
		if ("*HNODE".equals(peek())) {
			at++;
			correlated = true;
			t.predicate.setIsCorrelated(true);
			t.text += " *HNODE";
		}
		return t;
	}

	/**
	 * Only the starred words count as operators; symbols such as ">=" are not accepted in the
	 * text.
	 */
	private static boolean isOperator(String token) {
		for (int i = 0; i < OPERATORS.length; i++)
			if (token.equals("*" + OPERATORS[i]))
				return true;
		return false;
	}

	/**
	 * Takes *SIT name and *TTL time in any order, optionally inside parentheses, and ignores *OR
	 * between them; if one is repeated, the last wins. Without parentheses a ")" stops the loop,
	 * and compileFormula then rejects it.
	 */
	private void until() {
		boolean paren = "(".equals(peek());
		if (paren)
			at++;
		hasUntil = true;
		while (peek() != null && !")".equals(peek())) {
			String t = next();
			if (t.equals("*SIT"))
				untilSit = next();
			else if (t.equals("*TTL"))
				untilTtl = next();
			else if (!t.equals("*OR"))
				throw new IllegalArgumentException("Unexpected " + t + " in *UNTIL");
		}
		if (paren && !")".equals(next()))
			throw new IllegalArgumentException("Missing ) after *UNTIL");
	}

	//=========================== text =======================================

	public String formula() {
		return formula(false);
	}

	/** The formula text; for the GUI the predicates are shown with their captions. */
	public String formula(boolean forTheGUI) {
		// The text is rebuilt from the tree: "*IF ( A *OR B ) *AND C" comes back the same, while
		// extra parentheses and spacing are dropped and *IF is always written. A formula that
		// doesn't compile is returned as stored.
		if (root == null && !compileFormula())
			return text;
		StringBuffer buf = new StringBuffer("*IF ");
		append(buf, root, forTheGUI, false);
		if (hasUntil) {
			buf.append(" *UNTIL ( ");
			if (untilSit.length() > 0)
				buf.append("*SIT ").append(untilSit).append(untilTtl.length() > 0 ? " *OR " : " ");
			if (untilTtl.length() > 0)
				buf.append("*TTL ").append(untilTtl).append(" ");
			buf.append(")");
		}
		return buf.toString();
	}

	/**
	 * Parentheses are written only around an OR inside an AND, where precedence needs them.
	 * Same-kind nesting, and an AND inside an OR, are written flat.
	 */
	private static void append(StringBuffer buf, Term t, boolean gui, boolean nested) {
		if (t.kind.equals("PRED")) {
			// The GUI form comes from the predicate itself; the plain form is the stored
			// Term.text.
			buf.append(gui ? t.predicate.formPredicate(true, true, false, false, true) : t.text);
			return;
		}
		boolean paren = nested;
		if (paren)
			buf.append("( ");
		for (int i = 0; i < t.parts.size(); i++) {
			if (i > 0)
				buf.append(" *").append(t.kind).append(" ");
			Term part = (Term) t.parts.elementAt(i);
			append(buf, part, gui, t.kind.equals("AND") && part.kind.equals("OR"));
		}
		if (paren)
			buf.append(" )");
	}

	public void setFormula(String formulaString) {
		text = formulaString == null ? "" : formulaString;
		// Compiling right away keeps lastParserError in step with the new text.
		compileFormula();
	}

	public int getPctFull() {
		// Length of the canonical text as a percentage of MAX_PDT_WIDTH, using integer division
		// and capped at 100. A text half that width gives 50.
		return Math.min(100, formula().length() * 100 / MAX_PDT_WIDTH);
	}

	//=========================== logic array and graph ======================

	/** The formula as the OR of AND lists of predicate nodes. */
	public Array formLogicArray() {
		Array result = new Array();
		// A formula that doesn't compile gives an empty array.
		if (root == null && !compileFormula())
			return result;
		Vector lists = dnf(root);
		for (int i = 0; i < lists.size(); i++) {
			Vector preds = (Vector) lists.elementAt(i);
			Array and = new Array();
			for (int j = 0; j < preds.size(); j++)
				and.add(new ExpressionGraphNode(ExpressionGraphNode.PREDICATE_NODE, preds.elementAt(j)));
			result.add(and);
		}
		return result;
	}

	/**
	 * Distributes AND over OR. For (A *OR B) *AND C, start with one empty list; multiplying by
	 * [[A],[B]] gives [[A],[B]], then by [[C]] gives [[A,C],[B,C]]. The count of lists is the
	 * product of the parts' counts, so (A *OR B) *AND (C *OR D) gives four.
	 */
	private static Vector dnf(Term t) {
		Vector result = new Vector();
		if (t.kind.equals("PRED")) {
			result.addElement(new Vector(Collections.singletonList(t.predicate)));
		} else if (t.kind.equals("OR")) {
			for (int i = 0; i < t.parts.size(); i++)
				result.addAll(dnf((Term) t.parts.elementAt(i)));
		} else {
			// One empty list is the identity of the product.
			result.addElement(new Vector());
			for (int i = 0; i < t.parts.size(); i++) {
				Vector product = new Vector();
				Vector part = dnf((Term) t.parts.elementAt(i));
				for (int a = 0; a < result.size(); a++)
					for (int b = 0; b < part.size(); b++) {
						Vector and = new Vector((Vector) result.elementAt(a));
						and.addAll((Vector) part.elementAt(b));
						product.addElement(and);
					}
				result = product;
			}
		}
		return result;
	}

	/** The graph of the logic array: IF, then one chain of predicate nodes per AND list, then TRUE. */
	public PBasedGraph formGraphFromLogicArray(Array logicArray) {
		// Each AND list gets fresh nodes, so a predicate that sits in two lists appears as two
		// nodes. An empty logic array leaves IF and TRUE unconnected.
		PBasedGraph graph = new PBasedGraph();
		ExpressionGraphNode ifNode = new ExpressionGraphNode(ExpressionGraphNode.IF_NODE);
		ExpressionGraphNode trueNode = new ExpressionGraphNode(ExpressionGraphNode.TRUE_NODE);
		graph.addNode(ifNode);
		graph.addNode(trueNode);
		for (Enumeration e = logicArray.elements(); e.hasMoreElements();) {
			Object from = ifNode;
			for (Enumeration n = ((Array) e.nextElement()).elements(); n.hasMoreElements();) {
				// A new node over the same predicate target, so the graph doesn't share the
				// array's node objects.
				Object node = new ExpressionGraphNode(ExpressionGraphNode.PREDICATE_NODE, ((ExpressionGraphNode) n.nextElement()).target());
				graph.addNode(node);
				graph.addEdge(from, node, null);
				from = node;
			}
			graph.addEdge(from, trueNode, null);
		}
		return graph;
	}

	public PBasedGraph formulaGraph() {
		return formGraphFromLogicArray(formLogicArray());
	}

	/** Takes the formula from a graph made by {@link #formGraphFromLogicArray}: each path from IF to TRUE is an AND list. */
	public void setFormula(PBasedGraph formulaGraph) {
		// Paths A to C and B to C give "*IF ( A *AND C ) *OR ( B *AND C )", so the original
		// grouping is not kept. The text carries no *UNTIL or *HNODE, so compiling it clears the
		// UNTIL fields and the correlated flag. A graph with no predicates gives "*IF ", which
		// fails to compile.
		StringBuffer buf = new StringBuffer("*IF ");
		Enumeration roots = formulaGraph.rootNodes();
		Vector paths = new Vector();
		while (roots.hasMoreElements())
			collect(formulaGraph, roots.nextElement(), "", paths);
		for (int i = 0; i < paths.size(); i++)
			buf.append(i > 0 ? " *OR " : "").append(paths.size() > 1 ? "( " + paths.elementAt(i) + " )" : paths.elementAt(i));
		setFormula(buf.toString());
	}

	/**
	 * Depth-first over the child nodes, adding each predicate to the path. A path is recorded at a
	 * node with no children, so IF and TRUE add nothing, and a node reached by several routes is
	 * visited once per route.
	 */
	private static void collect(PBasedGraph graph, Object node, String path, Vector paths) {
		ExpressionGraphNode n = (ExpressionGraphNode) node;
		if (n.isPredicateNode())
			path += (path.length() > 0 ? " *AND " : "") + text((ExpressionPredicate) n.target());
		Enumeration children = graph.childNodes(node);
		if ((children == null || !children.hasMoreElements()) && path.length() > 0)
			paths.addElement(path);
		while (children != null && children.hasMoreElements())
			collect(graph, children.nextElement(), path, paths);
	}

	/** The predicate in the formula's syntax: "*FUNCTION attribute *OP value"; a value with blanks (a DATE's) is quoted to stay one token, unless quoted already or a list. */
	private static String text(ExpressionPredicate p) {
		String op = p.visualOperator();
		if (!isOperator("*" + op))
			op = OPERATORS[Math.max(0, java.util.Arrays.asList(SYMBOLS).indexOf(p.oper()))];
		String value = p.value().trim();
		// A value with an inner blank is quoted, so C drive becomes 'C drive'. Lists, which may
		// hold blanks, and values already quoted are left alone.
		if (value.indexOf(' ') > 0 && value.indexOf('(') < 0 && !(value.startsWith("'") && value.endsWith("'")))
			value = "'" + value + "'";
		return "*" + p.function() + " " + p.attribute() + " *" + op + " " + value;
	}

	/** The end node comes from the formula text here; a threshold group is not kept. */
	public void setEndNode(Threshold overLHSGroup) {
	}

	//=========================== predicates =================================

	private Vector predicates() {
		// Compiles on demand and lists the PRED terms depth-first in formula order, repeats
		// included. The list is empty when the formula doesn't compile. Several getters call this
		// only for that compile.
		Vector list = new Vector();
		if (root == null)
			compileFormula();
		if (root != null)
			gather(root, list);
		return list;
	}

	private static void gather(Term t, Vector list) {
		if (t.kind.equals("PRED"))
			list.addElement(t.predicate);
		for (int i = 0; i < t.parts.size(); i++)
			gather((Term) t.parts.elementAt(i), list);
	}

	private static String name(ExpressionPredicate p) {
		String id = p.id();
		// Strips one pair of enclosing single quotes from the id, so 'X.Y' becomes X.Y.
		return id.length() > 1 && id.startsWith("'") && id.endsWith("'") ? id.substring(1, id.length() - 1) : id;
	}

	public int uniquePredicateCount() {
		// Duplicates are judged by ExpressionPredicate.equals, through Vector.contains.
		Vector list = predicates(), unique = new Vector();
		for (int i = 0; i < list.size(); i++)
			if (!unique.contains(list.elementAt(i)))
				unique.addElement(list.elementAt(i));
		return unique.size();
	}

	/** The names of the attributes tested, once each, embedded situations left out. */
	public Array getAttributeNames() {
		Array names = new Array();
		Vector list = predicates();
		for (int i = 0; i < list.size(); i++) {
			ExpressionPredicate p = (ExpressionPredicate) list.elementAt(i);
			if (!p.hasEmbededSit() && !names.contains(name(p)))
				names.add(name(p));
		}
		return names;
	}

	/** No attribute is tested by more than one predicate. */
	public boolean isAttributeExpressionUnique() {
		// Unlike getAttributeNames, this counts embedded situations too, so two predicates on the
		// same situation also make it false.
		Vector list = predicates(), seen = new Vector();
		for (int i = 0; i < list.size(); i++) {
			String n = name((ExpressionPredicate) list.elementAt(i));
			if (seen.contains(n))
				return false;
			seen.addElement(n);
		}
		return true;
	}

	public boolean hasNumericAttribute() {
		Array names = getAttributeNames();
		for (int i = 0; i < names.size(); i++) {
			Attribute a = ExpressionHelper.getAttribute((String) names.at(i));
			// True when any attribute found by name supports Number; names with no attribute are
			// skipped.
			if (a != null && a.isSupportedType(new String[] { "java.lang.Number" }))
				return true;
		}
		return false;
	}

	public Array getPredicateGroupNames() {
		return getPredicateGroupNames(true);
	}

	/** The attribute groups (tables) tested, in formula order or sorted. */
	public Array getPredicateGroupNames(boolean sort) {
		Vector groups = new Vector();
		Array names = getAttributeNames();
		for (int i = 0; i < names.size(); i++) {
			String n = (String) names.at(i);
			// The group is the part before the first dot, with a leading '#' removed: "#Disk.Free"
			// gives "Disk". A name with no dot counts as a whole.
			String group = n.indexOf('.') > 0 ? n.substring(0, n.indexOf('.')) : n;
			if (group.startsWith("#"))
				group = group.substring(1);
			if (!groups.contains(group))
				groups.addElement(group);
		}
		if (sort)
			Collections.sort(groups);
		Array result = new Array();
		for (int i = 0; i < groups.size(); i++)
			result.add(groups.elementAt(i));
		return result;
	}

	/** The functors of the functions the predicates use. */
	public Array getFunctors() {
		Array result = new Array();
		Vector list = predicates();
		for (int i = 0; i < list.size(); i++) {
			// The lookup uses the function name without its '*'. Unknown functions are skipped.
			Object functor = FunctorMgr.getManager().getFunctor(((ExpressionPredicate) list.elementAt(i)).function());
			if (functor != null && !result.contains(functor))
				result.add(functor);
		}
		return result;
	}

	/** The operators the predicates use. */
	public Array getOperators() {
		Array result = new Array();
		Vector list = predicates();
		for (int i = 0; i < list.size(); i++) {
			Operator op = Operator.getOperator(((ExpressionPredicate) list.elementAt(i)).visualOperator());
			if (op != null && !result.contains(op))
				result.add(op);
		}
		return result;
	}

	/** The affinity of the attributes tested, or an empty one. */
	public Affinity getAffinity() {
		Affinity result = new Affinity();
		Array names = getAttributeNames();
		for (int i = 0; i < names.size(); i++) {
			Attribute a = ExpressionHelper.getAttribute((String) names.at(i));
			// A value that Affinity can't parse is traced and skipped, so it doesn't fail the
			// whole result. The other values are ORed together.
			Object aff = a == null ? null : a.getProperty("-16004");
			try {
				if (aff != null)
					result.or(new Affinity(aff.toString()));
			} catch (Exception e) {
				Function f = unit.entry(entryOf.Private, "getAffinity()");
				if (f.isTracing(classOf.Error))
					f.print("Bad affinity " + aff + " of " + names.at(i));
				f.exit();
			}
		}
		return result;
	}

	/** The node a formula pins its distribution to; formulas here pin none. */
	public String getDistributionConstraint() {
		return null;
	}

	//=========================== situations, missing ========================

	public boolean hasSituation() {
		Vector list = predicates();
		for (int i = 0; i < list.size(); i++)
			if (((ExpressionPredicate) list.elementAt(i)).hasEmbededSit())
				return true;
		return false;
	}

	/** A situation counts as pure when it embeds none. */
	public boolean hasPure() {
		return !hasSituation();
	}

	public boolean isCorrelated() {
		// Called for the compile it may trigger, which is what sets correlated.
		predicates();
		return correlated;
	}

	/** The embedded situations, the UNTIL situation last. */
	public Array getEmbeddedSitNames() {
		Array names = new Array();
		Vector list = predicates();
		for (int i = 0; i < list.size(); i++) {
			ExpressionPredicate p = (ExpressionPredicate) list.elementAt(i);
			if (p.hasEmbededSit() && !names.contains(name(p)))
				names.add(name(p));
		}
		// The UNTIL situation comes after the embedded ones and is left out if it is already
		// listed.
		if (untilSit.length() > 0 && !names.contains(untilSit))
			names.add(untilSit);
		return names;
	}

	/** Embedded situations are resolved when the names are read; nothing is kept to update. */
	public void updateEmbeddedSitNames(Array predicateArray) {
	}

	/** The embedded situations and, in turn, those they embed, each once. */
	public Array gatherEmbeds(String cat) {
		Array all = new Array();
		Array todo = getEmbeddedSitNames();
		for (int i = 0; i < todo.size(); i++) {
			String sit = (String) todo.at(i);
			if (all.contains(sit))
				continue;
			all.add(sit);
			PBasedModel def = SituationHelper.GetSituationDefinition(sit);
			if (def != null) {
				// A fresh SituationFormula parses the definition's text, so this formula's state
				// is untouched.
				Array more = new SituationFormula(sit, (String) def.getProperty("-17007a", "")).getEmbeddedSitNames();
				for (int j = 0; j < more.size(); j++)
					todo.add(more.at(j));
			}
		}
		return all;
	}

	public boolean hasMissing() {
		return getMissingAttribute() != null;
	}

	/** The attribute of the *MISSING predicate, or null. */
	public Attribute getMissingAttribute() {
		Vector list = predicates();
		for (int i = 0; i < list.size(); i++) {
			ExpressionPredicate p = (ExpressionPredicate) list.elementAt(i);
			// Only the first *MISSING predicate counts.
			if (p.function().equals("MISSING"))
				return ExpressionHelper.getAttribute(name(p));
		}
		return null;
	}

	//=========================== until ======================================

	public boolean hasUNTIL() {
		// The compile this may trigger is what sets hasUntil.
		predicates();
		return hasUntil;
	}

	public void setHasUNTIL(boolean newHasUNTIL) {
		// The setters change only the fields, and formula() then writes them. Any later compile,
		// as after setFormula or cleanup or while the formula doesn't compile, resets them from
		// the text.
		hasUntil = newHasUNTIL;
	}

	public String untilSIT() {
		predicates();
		return untilSit;
	}

	public void setUntilSIT(String sit) {
		untilSit = sit == null ? "" : sit.trim();
	}

	public String untilTTL() {
		predicates();
		return untilTtl;
	}

	public void setUntilTTL(String ttl) {
		untilTtl = ttl == null ? "" : ttl.trim();
	}

	public void cleanup() {
		// The next query parses the stored text again, so UNTIL values set only through the
		// setters are lost.
		root = null;
		tokens = null;
	}
}
