package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.functions.AbstractFunctor;
import candle.fw.functions.FunctorEditor;
import candle.fw.functions.FunctorMgr;
import candle.fw.functions.Operator;
import candle.fw.functions.SituationFunctor;
import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResString;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.Functor;
import candle.fw.util.NoCaseString;
import candle.kjr.swing.AssistedTextComponent;
import candle.kjr.swing.EntryAssistDialog;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.AffinityException;
import candle.kjr.util.Latin1DocumentFilter;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.algorithms.Sorting;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.Collator;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;

/**
 * Component to allow selecting a Functor, Operator,
 * and argument for a predicate.
 */
public class PredicateCellComposite extends JComponent {
	public static final String IBMCopyright =
	FW_Globals.IBMCopyright;
	
	/**
	 * <u>Type:</u><p>
	 * The type that identifies Number.<br>
	 * <u>Type:</u><br>
	 * final static private String - used internally<br>
	 *
	 */
	private final static String INTEGER_TYPE = "java.lang.Number";
	
	/**
	 * <u>Type:</u><p>
	 * The type that identifies String.<br>
	 * <u>Type:</u><br>
	 * final static private String - used internally<br>
	 *
	 */
	private final static String STRING_TYPE = "java.lang.String";
	
	/**
	 * <u>Type:</u><p>
	 * The type that identifies Timestamp.<br>
	 * <u>Type:</u><br>
	 * final static private String - used internally<br>
	 *
	 */
	private final static String TIME_TYPE = "java.util.Date";
	
	/**
	 * <u>Type:</u><p>
	 * The type that identifies all types.<br>
	 * <u>Type:</u><br>
	 * final static private String - used internally<br>
	 *
	 */
	private final static String ALL_TYPE = "java.lang.Object";
	
	/**
	 * <u>Type:</u><p>
	 * The type to use in all other case.<br>
	 * <u>Type:</u><br>
	 * final static private String - used internally<br>
	 *
	 */
	private final static String DEFAULT_TYPE = INTEGER_TYPE;
	
	/**
	 * <u>Type:</u><p>
	 * The VALUE functor.<br>
	 * <u>Type:</u><br>
	 * final static private Functor - used internally<br>
	 *
	 */
	private final static Functor VALUE_FUNCTOR =
	FunctorMgr.getManager().getFunctor("VALUE");
	
	/**
	 * <u>Type:</u><p>
	 * Functor to use for Null Type.<br>
	 * <u>Type:</u><br>
	 * final static private Functor - used internally<br>
	 *
	 */
	private final static Functor ISNULL_FUNCTOR =
	FunctorMgr.getManager().getFunctor("ISNULL");
	
	/**
	 * <u>Type:</u><p>
	 * Functor to use for Date Type.<br>
	 * <u>Type:</u><br>
	 * final static private Functor - used internally<br>
	 *
	 */
	private final static Functor DATE_FUNCTOR =
	FunctorMgr.getManager().getFunctor("DATE");
	
	/**
	 * <u>Type:</u><p>
	 * Default performed Functor. This is VALUE.<br>
	 * <u>Type:</u><br>
	 * final static private Functor - used internally<br>
	 *
	 */
	private final static Functor DEFAULT_FUNCTOR = VALUE_FUNCTOR;
	
	/**
	 * <u>Type:</u><p>DATE<br>
	 * <u>Type:</u><br>
	 * final static private Functor - used internally<br>
	 */
	private final static Functor DEFAULT_FUNCTOR_2 =
	FunctorMgr.getManager().getFunctor("DATE");
	
	/**
	 * <u>Type:</u><p>SCAN<br>
	 * <u>Type:</u><br>
	 * final static private Functor - used internally<br>
	 */
	private final static Functor DEFAULT_FUNCTOR_3 =
	FunctorMgr.getManager().getFunctor("SCAN");
	
	/**
	 * <u>Type:</u><p>
	 * Default performed Operator.<br>
	 * <u>Type:</u><br>
	 * final static private Operator - used internally<br>
	 *
	 */
	private final static Operator DEFAULT_OPERATOR =
	Operator.getOperator(0);
	
	/**
	 * <u>Field Description</u>:<p>IN operator<br>
	 * <u>Type:</u><br>
	 * Class argument  - used internally<br>
	 *
	 */
	private final static Operator IN_OPERATOR =
	Operator.getOperator(6);
	
	/**
	 * <u>Type:</u><p>
	 * Font used for popup menus<br>
	 * <u>Type:</u><br>
	 * final static private Font - used internally<br>
	 *
	 */
	private final static Font popupFont =
	new Font("SansSerif", Font.PLAIN, 12);
	
	/**
	 * <u>Type:</u><p>
	 * Font used for operator button<br>
	 * <u>Type:</u><br>
	 * final static private Font - used internally<br>
	 *
	 */
	private final static Font operatorFont =
	new Font("SansSerif", Font.PLAIN, 10);
	
	/**
	 * <u>Field Description</u>:<p>insert notification type<br>
	 * <u>Type:</u><br>
	 * Instance argument - used internally<br>
	 *
	 */
	private final static int INSERT_UPDATE = 0;
	
	/**
	 * <u>Field Description</u>:<p>remove notification type<br>
	 * <u>Type:</u><br>
	 * Instance argument  - used internally<br>
	 *
	 */
	private final static int REMOVE_UPDATE = 1;
	
	/**
	 * <u>Field Description</u>:<p>changed notification type<br>
	 * <u>Type:</u><br>
	 * Instance argument  - used internally<br>
	 *
	 */
	private final static int CHANGED_UPDATE = 2;
	
	/**
	 * <u>Field Description</u>:<p>key typed type<br>
	 * <u>Type:</u><br>
	 * Instance argument  - used internally<br>
	 *
	 */
	private final static int KEY_TYPED = 3;
	
	/**
	 * <u>Field Description</u>:<p>key released type<br>
	 * <u>Type:</u><br>
	 * Instance argument  - used internally<br>
	 *
	 */
	private final static int KEY_RELEASED = 4;
	
	/**
	 * <u>Field Description</u>:<p>key pressed type<br>
	 * <u>Type:</u><br>
	 * Instance argument  - used internally<br>
	 *
	 */
	private final static int KEY_PRESSED = 5;
	
	/**
	 * <u>Field Description</u>:<p>focus gained notification type<br>
	 * <u>Type:</u><br>
	 * Instance argument  - used internally<br>
	 *
	 */
	private final static int FOCUS_GAINED = 6;
	
	/**
	 * <u>Field Description</u>:<p>focus lost notification type<br>
	 * <u>Type:</u><br>
	 * Instance argument  - used internally<br>
	 *
	 */
	private final static int FOCUS_LOST = 7;
	
	/**
	 * <u>Field Description</u>:<p><br>
	 * <u>Type:</u><br>
	 * the size of the operators buttons<br>
	 *
	 */
	private static Dimension FixSize = null;
	
	/**
	 * <u>Field Description</u>:<p><br>
	 * <u>Type:</u><br>
	 * the operator font color<br>
	 *
	 */
	private static Color operatorFontColor = new Color(38, 68, 128);
	
	/**
	 * <u>Field Description</u>NON_EDITABLE_FIELD<p>
	 * Attribute property that makes the editor of the value combo
	 * non-editable.<br>
	 *
	 */
	public static final String NON_EDITABLE_FIELD = "nonEditableField";
	
	
	//
	// Tracing Framework variables
	//
	/**
	 * <u>Field Description</u>:<p>
	 * trace unit for this ADT<br>
	 * <u>Type:</u><br>
	 * trace.Unit<br>
	 *
	 */
	static Unit unit = null;
	
	/*
	 * INITIALIZE CLASS.
	 */
	static {
		unit =
		new Unit("PredicateCellComposite", "candle.fw.pres", "1.63");
	}
	
	/**
	 * <u>Field Description</u>:<p>
	 * private class used for the entries of the attribute assist list<br>
	 *
	 */
	private class helperListItem {
		public String viewName;
		public String attName;
		
		
		// to string returns the text label
		public String toString()  {
			return viewName;
		}
	}
	
	
	
	/**
	 * <u>Field Description</u>:<p>
	 * private class used for the entries in valueCombo's list<br>
	 *
	 */
	private class comboListItem {
		/**
		 * <u>Type:</u><p>
		 * the id of the text (does not equal text if it is an enum)<br>
		 * <u>Type:</u><br>
		 * public String - used internally<br>
		 *
		 */
		public String id;
		/**
		 * <u>Type:</u><p>
		 * the text to display<br>
		 * <u>Type:</u><br>
		 * public String - used internally<br>
		 *
		 */
		public String text;
		
		/**
		 * <u>Field Description</u>:<p>
		 * creates entry with given text<br>
		 * <u>Example Usage</u>:<br>
		 *
		 * @param		rawId the ID of the text (need not equal text)
		 * @param		rawText the text to display
		 */
		public comboListItem(String rawId, String rawText) {
			// Both strings are trimmed and must not be null. The NoCaseString variant does not
			// trim.
			id = rawId.trim();
			text = rawText.trim();
		}
		
		/**
		 * <u>Field Description</u>:<p>
		 * creates entry with given text<br>
		 * <u>Example Usage</u>:<br>
		 *
		 * @param		rawId the ID of the text (need not equal text)
		 * @param		rawText the text to display
		 */
		public comboListItem(NoCaseString rawId, NoCaseString rawText) {
			id = rawId.toString();
			text = rawText.toString();
		}
		
		/**
		 * <u>Field Description</u>:<p>
		 * true if object equals text<br>
		 * <u>Example Usage</u>:<br>
		 *
		 * @param		in Object o - the thing to check
		 * @return		boolean - true if equal
		 */
		public boolean equals (Object o) {
			// Equality is by display text only, and also matches a plain String. hashCode is not
			// overridden to agree with this.
			boolean ret = false;
			
			if (o == this)
				return true;
			else if (o instanceof comboListItem)
				ret = text.equals(((comboListItem) o).text);
			else if (o instanceof String)
				ret = text.equals((String) o);
			
			return ret;
		}
		
		/**
		 * <u>Field Description</u>:<p>
		 * true if object equals ID<br>
		 * <u>Example Usage</u>:<br>
		 *
		 * @param		in Object o - the thing to check
		 * @return		boolean - true if equal
		 */
		public boolean equalsID (Object o) {
			boolean ret = false;
			
			if (o == this)
				return true;
			else if (o instanceof comboListItem)
				ret = id.equals(((comboListItem) o).id);
			else if (o instanceof String)
				ret = id.equals((String) o);
			
			return ret;
		}
		
		/**
		 * <u>Field Description</u>:<p>
		 * overrides toString to return the text.
		 * <u>Example Usage</u>:<br>
		 *
		 * @return		String - the text
		 */
		public String toString() {
			return text;
		}
		
	}
	
	
	/**
	 * <u>Field Description</u>:<p><br>
	 * A JMenuItem for drop down menu on the functor and operator
	 * buttons<br>
	 *
	 */
	private class myMenuItem extends JMenuItem {
		/**
		 * <u>Type:</u><p>
		 * the index of the item in the valid functors or operators array<br>
		 * <u>Type:</u><br>
		 * public int - used internally<br>
		 *
		 */
		public int index;
		
		/**
		 * <u>Type:</u><p>
		 * the text description of the item.<br>
		 * <u>Type:</u><br>
		 * public String - used internally<br>
		 *
		 */
		public String text;
		
		/**
		 * <u>Type:</u><p><br>
		 * the text displayed in front of the description<br>
		 * <u>Type:</u><br>
		 * public String -used internally<br>
		 *
		 */
		public String textIcon;
		
		/**
		 * <u>Type:</u><p>the icon in front of the menu<br>
		 * <u>Type:</u><br>
		 * public ImageIcon - used internally<br>
		 *
		 */
		public ImageIcon icon;
		
		/**
		 * <u>Field Description</u>:<p>Constructor for picture menu<br>
		 * <u>Example Usage</u>:<br>
		 *
		 * @param	idx 	holds the index of the valid functor if applicable.
		 * @param	line1	the description of the functor
		 * @param	icon	the icon displayed for the functor
		 */
		myMenuItem (int idx, String line1, ImageIcon icon) {
			index = idx;
			text = line1;
			this.icon = icon;
			textIcon = null;
			setHorizontalTextPosition(RIGHT);
			_init();
		}
		
		/**
		 * <u>Field Description</u>:<p>Constructor for operator menu<br>
		 * <u>Example Usage</u>:<br>
		 *
		 * @param idx 			holds the index of the valid operator if applicable.
		 * @param	line1		the description of the operator
		 * @param	line2		the text icon displayed for the operator
		 */
		myMenuItem (int idx, String line1, String line2) {
			index = idx;
			text = line1;
			icon = null;
			textIcon = line2;
			_init();
		}
		
		/**
		 * <u>Field Description</u>:<p>initialize menu item<br>
		 * <u>Example Usage</u>:<br>
		 * The init method for the myMenuItem
		 */
		private void _init() {
			setHorizontalAlignment(LEFT);
			setFont(popupFont);
			setMargin(new Insets(0, 0, 0, 0));
			
			//add in the text
			
			if (textIcon != null)
				setText(textIcon + "  " + text);
			else
				setText(text);
			
			
			// now add in the icon
			
			if (icon != null)
				setIcon(icon);
		}
		
		/**
		 * <u>Field Description</u>:<p>
		 * override to string<br>
		 * <u>Example Usage</u>:<br>
		 * Make sure a toString is done correctly
		 *
		 * @return the new string is returned
		 */
		public String toString() {
			String str = null;
			
			if (textIcon != null)
				str = new String(textIcon + " " + text);
			else
				str = new String(text);
			return str;
		}
	}
	
	// Valid functors and operators
	
	private Array validFunctors;
	private Array validOps;
	
	private AbstractFunctor currentFunctor;
	private AbstractFunctor lastFunctor;
	private Operator currentOperator;
	private Operator prevOperator = null;
	
	private JButton functionButt;
	private JButton operatorButt;
	private JTextField valueField;
	private JComboBox valueCombo;
	private JTextComponent customComp;
	private Attribute attr;
	private FunctorEditor.Editor functorEditorEditor;
	
	private Vector actionListeners;
	private Vector focusListeners;
	private Vector documentListeners;
	private Vector keyListeners;
	private Vector componentChangeListeners;
	
	private ExpressionPredicate pred;
	private AssistedTextComponent assistedText;
	private EntryAssistHandler assistHandler;
	
	private DocumentListener docListener;
	
	private funcActionListener f_actionListener;
	private operActionListener o_actionListener;
	private valueActionListener v_actionListener;
	private valueFocusListener v_focusListener;
	private valueKeyListener v_keyListener;
	private valueDocumentListener v_documentListener;
	private int valueIndex;
	
	private initialFocusListener iFocus;
	
	private PredicateCellComposite theComposite;
	private GridBagConstraints constraints;
	
	private boolean ignoreEvents;
	private boolean isAdaptiveSituation;
	private boolean isOverride, isOverrideContext;
	private boolean isSituation;
	private boolean isQuery;
	private boolean isBaseline;
	private boolean isNavFind;
	private boolean isNewColumn;
	private Number type;
	private JComponent focusGainer;
	private Component parentComponent; // for positioning
	private BasicEditTableAdapter context; // for cursor interface
	private int row, col;
	
	private boolean allowDBCS = false; // do not allow double byte characters
	
	/**
	 * Primary Constructor - no args
	 */
	public PredicateCellComposite() {
		this(null, null, false, false, null, -1, -1);
	}
	
	/**
	 * Secondary Constructor
	 *
	 * @param attr	the attribute being edited
	 * @param predicate	the predicate being displayed
	 * @param isSituation true if editor is for a situation
	 * @param isQuery true if editor is for a query
	 */
	public PredicateCellComposite(Attribute attr, ExpressionPredicate predicate,
	boolean isSituation, boolean isQuery) {
		this(null, attr, predicate, isSituation, isQuery, null, -1, -1);
	}
	
	/**
	 * Third Constructor
	 *
	 * @param attr	the attribute being edited
	 * @param predicate	the predicate being displayed
	 * @param isSituation true if editor is for a situation
	 * @param isQuery true if editor is for a query
	 * @param parentComponent current parent component for positioning
	 */
	public PredicateCellComposite(Attribute attr, ExpressionPredicate predicate,
	boolean isSituation, boolean isQuery, Component parentComponent,
	int row, int col) {
		this(null, attr, predicate, isSituation, isQuery, parentComponent, row, col);
	}
	
	/**
	 * Fourth Constructor
	 *
	 * @param attr	the attribute being edited
	 * @param predicate	the predicate being displayed
	 * @param isSituation true if editor is for a situation
	 * @param isQuery true if editor is for a query
	 * @param parentComponent current parent component for positioning
	 */
	public PredicateCellComposite(BasicEditTableAdapter context,
	Attribute attr,
	ExpressionPredicate predicate,
	boolean isSituation, boolean isQuery, Component parentComponent,
	int row, int col) {
		this(context, attr, predicate, isSituation, isQuery, false, parentComponent, row, col, false);
	}
	
	
	/**
	 * Main constructor. All other constructors delegate to this one.
	 *
	 * @param ourContext     our context
	 * @param attr           attribute to apply to this predicate
	 * @param predicate      the predicate that we are creating
	 * @param isSituation    true if this component is to be used as a component in a situations view
	 * @param isQuery        true if this component is to be used as a component in a query view
	 * @param isBaseline     true if this component is to be used as a component in an alter baseline view
	 * @param parentComponent parent component so we can position dialogs
	 * @param row            the row in the current table
	 * @param col            the column in the current table
	 * @param allowDBCS      true if double byte characters are allowed
	 */
	public PredicateCellComposite(BasicEditTableAdapter ourContext, Attribute attr,
	ExpressionPredicate predicate,
	boolean isSituation, boolean isQuery, boolean isBaseline, Component parentComponent,
	int row, int col,
	boolean allowDBCS) {
		Function fcnDesc = unit.entry(entryOf.Public,
		"PredicateCellComposite(BasicEditTableAdapter,Attribute,ExpressionPredicate,boolean,boolean,Component,int,int,boolean)");
		
		currentFunctor = null;
		lastFunctor = null;
		currentOperator = null;
		assistHandler = null;
		
		
		valueField = null;
		valueCombo = null;
		customComp = null;
		valueIndex = 0;
		
		theComposite = this;
		
		ignoreEvents = false;
		
		this.allowDBCS = allowDBCS;
		
		this.parentComponent = parentComponent;
		this.context = ourContext;
		this.isSituation = isSituation;
		this.isQuery = isQuery;
		this.isBaseline = isBaseline;
		this.row = row;
		this.col = col;
		
		// gross check for adptive situation context so that
		// we don't have to call it twice
		
		isAdaptiveSituation = isAdaptiveSituation(ourContext);
		// Property -17046 must hold a Boolean if present, or the cast fails. An absent property
		// means false.
		isOverrideContext =
		ourContext != null && ((Boolean) ourContext.getProperty("-17046",
		Boolean.FALSE)).booleanValue();
		// Override applies only to adaptive situations. When it is set, both buttons are disabled
		// in init.
		isOverride = isAdaptiveSituation && isOverrideContext;
		
		if (attr == null) {
			attr = Attribute.getAttribute("*DUMMY");
			isNavFind = false;
			isNewColumn = false;
		}
		
		else
		{
			isNavFind = (attr.containsProperty("IS_NAVFIND_DIALOG"));
			isNewColumn = ((Boolean) attr.getProperty("newColumn", Boolean.FALSE)).booleanValue();
		}
		
		this.attr = attr;
		
		pred = new ExpressionPredicate();
		
		// A missing predicate is replaced with VALUE = 0 on *DUMMY, so the value, function and
		// operator lookups below never see null.
		if (predicate == null) // means this is fresh, new one so default
		predicate = new ExpressionPredicate("VALUE", "*DUMMY", "EQ", "0", "OR");
		
		// Initialize the values from the supplied predicate
		
		pred.addExpressionPredicate(predicate);
		String typeName;
		
		// calculate the type of this predicate
		typeName = null;
		
		this.type = (Number) attr.getProperty("-16005");
		
		// A missing type defaults to 1, which falls to DEFAULT_TYPE in the switch below.
		if (this.type == null)    this.type = new Long(1L);
		
		// Map the attribute type to the functor type name.
		
		switch (this.type.intValue()) {
			case -1:
				typeName = ALL_TYPE;
				break;
			
			case 2:
				typeName = INTEGER_TYPE;
				break;
			
			case 4:
				typeName = STRING_TYPE;
				break;
			
			case 8:
				typeName = TIME_TYPE;
				break;
			
			default:
				typeName = DEFAULT_TYPE;
				break;
		}
		
		// This sets the buttons. It only represents the last selected function.
		
		if (predicate.function().length() > 0) {
			currentFunctor =
			(AbstractFunctor) ((FunctorMgr.getManager()).getFunctor(predicate.function()));
			lastFunctor = currentFunctor;
		}
		
		// Get the valid functors for this attribute & prune
		// based on editablilty only if this situation
		
		validFunctors = FunctorMgr.getManager().getFunctorsByType(typeName);
		
		// prune based on whether we are a situation and if
		// we need to set it editable
		
		if (!isSituation) {
			// All pruning loops run from the end, so remove(j) does not shift entries that are
			// still to be visited.
			for (int j=validFunctors.size()-1; j >= 0; j--) {
				AbstractFunctor f = (AbstractFunctor) validFunctors.at(j);
				
				if ((f.isColumnFunction()) || (!f.isEditable()))
					validFunctors.remove(j);
			}
		}
		
		// now prune based on all the edit types required
		
		for (int j=validFunctors.size()-1; j >= 0; j--) {
			AbstractFunctor f = (AbstractFunctor) validFunctors.at(j);
			
			if (
			(isQuery && (!f.isSupportedByQueries()))
			||
			(isSituation && (!f.isSupportedBySituations()))
			||
			(isNavFind && (!f.isSupportedByNavFind()))
			||
			(((isAdaptiveSituation) || ((isOverrideContext) && isNewColumn)) &&
			(!f.isSupportedByAdaptiveSituations()))
			||
			(isBaseline && (type.intValue() == 2) &&
			(!f.isSupportedByEstablishBaseline()))
			||
			(isBaseline && (attr.hasAtomize()) &&
			(!f.isSupportedByKeyCondition()))
			)
				validFunctors.remove(j);
		}
		// check the table affinity
		PBased model = null;
		
		if (ourContext != null)
			model = ourContext.getModel();
		
		
		if (model != null) {
			PBasedModel dataModel =
			(PBasedModel) model.getProperty("-1001");
			
			if (dataModel != null) {
				Affinity modelAff = null;
				String affString = (String) dataModel.getProperty("-1032");
				
				if (affString != null)
				{
					try
					{
						modelAff = new Affinity(affString);
					}
					catch (AffinityException ex)
					{}
					
					
					if (modelAff != null)    {
						for (int j=validFunctors.size()-1; j >= 0; j--) {
							AbstractFunctor f = (AbstractFunctor) validFunctors.at(j);
							Affinity funcAff = f.affinity();
							
							// A functor with affinity bits set is kept only if the table affinity
							// is a proper superset of them. An all-clear affinity always passes.
							// If the affinity string cannot be parsed, no functors are pruned.
							if ( (!funcAff.allClear(2))
							&&
							(!funcAff.properSetOf(modelAff, 2)) )
							{
								validFunctors.remove(j);
							}
						}
					}
				}
			}
		}
		
		// if this is not the initial object then set based on the predicate
		
		if (currentFunctor == null) {
			// findcurrentFunctor must be VALUE or the first in the list
			
			for (Enumeration e = validFunctors.elements(); e.hasMoreElements();)
			{
				AbstractFunctor test = (AbstractFunctor) e.nextElement();
				
				if (test.equals(DEFAULT_FUNCTOR)) {
					currentFunctor = test;
					lastFunctor = currentFunctor;
					break;
				}
				
				else if (test.equals(DEFAULT_FUNCTOR_2))
				{
					currentFunctor = test;
					lastFunctor = currentFunctor;
				}
				
				else if (test.equals(DEFAULT_FUNCTOR_3)) {
					currentFunctor = test;
					lastFunctor = currentFunctor;
				}
				
			}
			
			// defensive coding --> this should not happen
			if (currentFunctor == null) {
				// If no default functor is valid, the first functor is used. front() on an empty
				// list is not guarded here.
				currentFunctor = (AbstractFunctor) validFunctors.front();
				lastFunctor = currentFunctor;
			}
		}
		
		//
		// time to call setContext on all the functors and prune out
		// the ones which are not supported in this context.
		// if the supplied Functor is not here then it goes anyway.
		//
		
		
		if (ourContext != null) {
			for (int j=validFunctors.size()-1; j >= 0; j--) {
				AbstractFunctor func = (AbstractFunctor) validFunctors.at(j);
				Hashtable newContext = new Hashtable();
				
				newContext.put("CONTEXT", ourContext);
				newContext.put("ATTRIBUTE_TYPE", attr);
				newContext.put("-10112", new Integer(row));
				newContext.put("-10113", new Integer(col));
				newContext.put("IS_SIT_EDITOR", isSituation ? Boolean.TRUE : Boolean.FALSE);
				newContext.put("IS_QUERY_EDITOR", isQuery ? Boolean.TRUE : Boolean.FALSE);
				newContext.put("IS_NAVFIND_DIALOG", isNavFind ? Boolean.TRUE : Boolean.FALSE);
				
				// Each functor gets its own clone of the context, so a functor changing its table
				// does not affect the others.
				func.setContext(newContext.clone());
				
				// The current functor stays in the list even if it is not supported in this
				// context, but it still receives the context.
				if (func.equals(currentFunctor))
					continue; // we have to keep the default in if matched
				
				if (!func.isSupportedInContext(newContext))
					validFunctors.remove(j);
			}
		}
		// now we have to prune based on being an editable situation or not
		
		if (isSituation) {
			for (int j=validFunctors.size()-1; j >= 0; j--) {
				AbstractFunctor f = (AbstractFunctor) validFunctors.at(j);
				
				if ((!(f instanceof SituationFunctor)) || (!f.isEditable()))
					validFunctors.remove(j);
			}
		}
		
		// Historical contexts allow only VALUE, SUBSTR, SCAN and DATE, matched on property -1022.
		// A functor without that property gets "" and is removed.
		if ((ourContext != null) && (ourContext.isHistorical())) {
			for (int j=validFunctors.size()-1; j >= 0; j--) {
				AbstractFunctor f = (AbstractFunctor) validFunctors.at(j);
				String fo = (String) f.getProperty("-1022", "");
				
				if (fo.equals("VALUE") ||
				fo.equals("SUBSTR") ||
				fo.equals("SCAN") ||
				fo.equals("DATE"))
					continue;
				validFunctors.remove(j);
			}
		}
		
		
		actionListeners = new Vector();
		focusListeners = new Vector();
		documentListeners = new Vector();
		keyListeners = new Vector();
		componentChangeListeners = new Vector();
		
		// Set up the icons and default operator
		
		if ((isSituation) &&
		(type.intValue() == 8))
			if (currentFunctor.equals(VALUE_FUNCTOR)) {
				currentFunctor = (AbstractFunctor) DATE_FUNCTOR;
				lastFunctor = currentFunctor;
			}
		
		// Get current operation
		//
		// The find dialog only supports a single operator.
		
		if (!isNavFind)
		validOps = currentFunctor.getSupportedOperators();
		else    {
			validOps = new Array();
			
			validOps.add(Operator.getOperator(0));
		}
		
		// IN is offered only for a type-4 attribute with the VALUE functor. It is not offered in
		// queries, in atomized baselines, or in an override context on a new column.
		if ((isQuery) ||
		(isBaseline && (attr.hasAtomize())) ||
		(type.intValue() != 4) ||
		(!currentFunctor.equals(VALUE_FUNCTOR)) ||
		((isOverrideContext && isNewColumn))) {
			validOps.remove(IN_OPERATOR);
		}
		
		// With no visual operator, the default is operator 0, if the valid list has it. Otherwise
		// the symbol text is looked up among the valid operators, and the result may be null.
		if (predicate.visualOperator().length() <= 0) {
			for (Enumeration e=validOps.elements(); e.hasMoreElements();) {
				Operator test = (Operator) e.nextElement();
				
				if (test.equals(DEFAULT_OPERATOR)) {
					currentOperator = test;
					break;
				}
			}
		}
		
		else
		currentOperator = getOperator(predicate.visualOperator());
		
		
		// This check is defensive coding & should never happen
		
		if (currentOperator == null)
		currentOperator = (Operator) validOps.front();
		
		// build the Composite
		
		init();
		
		fcnDesc.exit();
	}
	
	/*
	 * Sets the context for this Composite.
	 *
	 */
	public void setContext(BasicEditTableAdapter context)    {
		this.context = context;
	}
	
	/*
	 * Gets the context for this component.
	 *
	 */
	public final BasicEditTableAdapter getContext()    {
		return context;
	}
	
	
	//
	// This initializes the component. It includes the two buttons and
	// the initial component for the value.
	//
	
	protected void init() {
		Function fcnDesc = null;
		
		fcnDesc = unit.entry(entryOf.Public, "init()");
		
		// Blocks forwarding of events to outside listeners while the child components are being
		// built and filled. It is reset at the end of init.
		ignoreEvents = true;
		
		// set up our listeners
		
		iFocus = new initialFocusListener();
		v_focusListener = new valueFocusListener();
		v_actionListener = new valueActionListener();
		v_keyListener = new valueKeyListener();
		v_documentListener = new valueDocumentListener();
		
		setLayout(new GridBagLayout());
		constraints = new GridBagConstraints();
		
		// Set up two buttons for the functor and the
		// operator. Set the tooltip text as well.
		//
		
		functionButt = new JButton();
		functionButt.setIcon(currentFunctor.getSmallIcon());
		functionButt.setToolTipText(currentFunctor.getDescription());
		functionButt.setMargin(new Insets(1, 1, 1, 1));
		functionButt.setOpaque(true);
		// The buttons are enabled unless this is an override, or an override context on a column
		// that is not new.
		functionButt.setEnabled(!isOverride && ((!isOverrideContext) || isNewColumn));
		
		operatorButt = new JButton();
		operatorButt.setText(currentOperator.symbol());
		operatorButt.setFont(operatorFont);
		operatorButt.setForeground(operatorFontColor);
		operatorButt.setOpaque(true);
		operatorButt.setEnabled(!isOverride && ((!isOverrideContext) || isNewColumn));
		operatorButt.setToolTipText(currentOperator.getName());
		operatorButt.setMargin(new Insets(1, 1, 1, 1));
		
		// FixSize is static, so it is computed once from the operators of the first composite
		// built. All later instances reuse it, even if their operator lists are different. For
		// example, if the widest symbol button prefers 22x18, the size becomes 22x18; it never
		// drops below a width of 16.
		if (FixSize == null) {
			// Find the widest operator symbol and size the buttons to it.
			
			Enumeration enum2 = validOps.elements();
			
			FixSize = new Dimension(16, 16);
			
			while (enum2.hasMoreElements()) {
				JButton test = new JButton(((Operator)enum2.nextElement()).symbolText());
				
				test.setMargin(new Insets(1, 1, 1, 1));
				
				Dimension d = test.getPreferredSize();
				
				// Only the width is compared, so the height taken is that of the first button
				// wider than the current size.
				if (d.width > FixSize.width)
					FixSize = new Dimension(d);
			}
		}
		
		functionButt.setMinimumSize(FixSize);
		functionButt.setMaximumSize(FixSize);
		functionButt.setSize(FixSize);
		operatorButt.setMinimumSize(FixSize);
		operatorButt.setMaximumSize(FixSize);
		operatorButt.setSize(FixSize);
		
		// Prepare constraints.
		//
		
		(constraints).gridwidth = 1;
		(constraints).gridheight = 1;
		(constraints).anchor = GridBagConstraints.WEST;
		(constraints).fill = GridBagConstraints.VERTICAL;
		(constraints).weightx = 0.0;
		(constraints).weighty = 0.5;
		(constraints).gridx = 0;
		
		// Add functor button
		
		functionButt.addFocusListener(iFocus);
		add(functionButt, constraints);
		
		// Add operator button
		
		(constraints).gridx = 1;
		
		operatorButt.addFocusListener(iFocus);
		add(operatorButt, constraints);
		
		// Add the component for the value
		
		setValueComponent();
		
		// Add focus listeners on buttons
		
		functionButt.addFocusListener(v_focusListener);
		operatorButt.addFocusListener(v_focusListener);
		
		
		// Event forwarding resumes only after all children and listeners are in place.
		ignoreEvents = false;
		
		fcnDesc.exit();
	}
	
	/**
	 * override getMinimumSize<br>
	 * <u>Example Usage</u>:<br>
	 * Gets four times the preferred width of the functor button
	 * @return  Dimension - the minimum size.
	 */
	public Dimension getMinimumSize()  {
		// Four button widths leave room for the two buttons plus the value component. Before init,
		// the size is 0x0.
		Dimension dim = new Dimension() ;
		
		if ( functionButt != null )
		{
			dim = functionButt.getPreferredSize() ;
			dim.width *= 4 ;
		}
		
		return(dim) ;
	}
	
	
	/**
	 * <u>Field Description</u>:<p>
	 * Replaces the value component with the one that fits the
	 * current functor and attribute<br>
	 * <u>Example Usage</u>:<br>
	 */
	private void setValueComponent() {
		Function fcnDesc = null;
		
		fcnDesc = unit.entry(entryOf.Public, "setValueComponent()");
		
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 2;
		
		String pval = new String("");
		if (currentFunctor != null &&
		currentFunctor instanceof FunctorEditor)
		{
			FunctorEditor.PredicateMapper pm =
			((FunctorEditor) currentFunctor).getPredicateMapper();
			if (pm != null) {
				try {
					if (pm instanceof FunctorEditor.AttributePredicateMapper) {
						pval = ((FunctorEditor.AttributePredicateMapper) pm).
						mapPredicateValueToArgument(currentFunctor, pred.value(), attr);
					}
					else if (pm instanceof FunctorEditor.PredicateOperatorMapper) {
						pval = ((FunctorEditor.PredicateOperatorMapper) pm).
						mapPredicateValueToArgument(currentFunctor, currentOperator, pred.value());
					}
					else {
						pval = pm.mapPredicateValueToArgument(currentFunctor, pred.value());
					}
				}
				catch (Exception e) {
					// If mapping fails, the raw predicate value is wrapped in '>' and '<', unless
					// it is empty or already starts with '>', in which case it is used as is.
					String raw = pred.value();
					if (raw != null &&
					raw.length() > 0 &&
					raw.charAt(0) != '>')
						pval = ">"+raw+"<";
					else if (raw != null)
						pval = raw;
				}
			}
			else
				pval = pred.value();
		}
		else
		pval = pred.value();
		
		// remove existing element if necessary
		removeOldComponent();
		
		functorEditorEditor =
		currentFunctor.getEditor();
		
		if (functorEditorEditor != null)
		{
			PBasedTable columns = BasicEditTableAdapter.getValidAttributes();
			
			if (functorEditorEditor instanceof FunctorEditor.OperatorEditor) {
				customComp =
				((FunctorEditor.OperatorEditor) functorEditorEditor).getEditorComponent(
				currentOperator, attr, columns.getColumns());
			}
			else {
				if (fcnDesc.isTracing(classOf.Detail))
					fcnDesc.print("trying to get Editor component");
				
				customComp =
				functorEditorEditor.getEditorComponent(columns.getColumns());
			}
		}
		else
		customComp = null;
		
		
		if (customComp != null)
		{
			// The stored value is shown only while the functor is unchanged. After a switch to
			// another functor, the old argument would not fit, so the field starts empty.
			if (lastFunctor == currentFunctor)
				customComp.setText(pval);
			else
				customComp.setText("");
			
			if (iFocus != null)
				customComp.addFocusListener(iFocus);
			
			customComp.addFocusListener(v_focusListener);
			customComp.addKeyListener(v_keyListener);
			customComp.getDocument().addDocumentListener(v_documentListener);
			
			add(customComp, constraints);
			
		}
		else
		{
			
			Object attr_enums = attr.getProperty("-16015");
			boolean attr_state_enums = attr.isPseuodoEnumerated();
			boolean sortInternal = false;
			boolean nullSupport = currentFunctor.equals(ISNULL_FUNCTOR);
			
			// Create a combobox with the enums
			if ((!nullSupport) && (attr_enums != null || attr_state_enums))
			{
				PropertySet settings = (PropertySet) attr.getProperty("-16016A");
				
				// Sorts by internal ID when the settings have SORTBYINTERNAL with any non-null
				// value. Otherwise it sorts by display text.
				if (settings != null && (String) settings.getProperty("SORTBYINTERNAL") != null)
					sortInternal = true;
				
				// haven't done this one yet so make the control here
				if (valueCombo == null)
				{
					valueCombo = new JComboBox();
					valueCombo.setLightWeightPopupEnabled(false);
					valueCombo.setEditable(true);
					
					// Any non-null NON_EDITABLE_FIELD property locks the editor text, so only list
					// choices can be made.
					if (attr.getProperty(NON_EDITABLE_FIELD) != null)
						((JTextField) valueCombo.getEditor().getEditorComponent()).setEditable(false);
					
					// 	make the big list of what is needed
					
					Array values = new Array();
					
					if (attr_enums != null)
					{
						Enumeration enm = null;
						String vals = null;
						
						// get the enums
						PropertySet valTable = (PropertySet) attr_enums;
						
						for (enm = valTable.propertyNames(); enm.hasMoreElements(); )
						{
							String internal = (String) enm.nextElement();
							Object ext = valTable.getProperty(internal);
							
							if (ext instanceof Attribute.EnumPair)
								vals = ((Attribute.EnumPair) ext).getTranslated();
							else
								vals = (String) valTable.getProperty(internal);
							
							comboListItem nextItem = new comboListItem(internal, vals);
							
							// Duplicates are detected by display text through
							// comboListItem.equals, so a second ID with the same text is dropped.
							if (!values.contains(nextItem))
								values.add(nextItem);
						}
					}
					
					else
					{
						Vector temp = (Vector) attr.getPseuodoEnumValues();
						Vector tids = (Vector) attr.getPseuodoEnumKeys();
						int max = temp.size();
						
						for (int cnt=0; cnt < max; cnt++)
						{
							
							comboListItem nextItem = new comboListItem((NoCaseString) tids.elementAt(cnt),
							(NoCaseString) temp.elementAt(cnt));
							
							if (!values.contains(nextItem))
								values.add(nextItem);
						}
					}
					
					// Always true here, because this branch is reached only when nullSupport is
					// false.
					if (!nullSupport)
					{
						// sort the big list
						Sorting.sort(values, new EnumLessString(sortInternal));
						
						// add it to the beast
						Enumeration enm = values.elements();
						
						while (enm.hasMoreElements())
							valueCombo.addItem(enm.nextElement());
						
						values.clear();
						enm = null;
						values = null;
						
						// select the proper default
						if (pval.length() > 0)
							findEnum(new comboListItem(pval, pval));
						else
							valueCombo.setSelectedIndex(-1);
					}
					ComboBoxEditor cedit = valueCombo.getEditor();
					if (cedit != null) {
						JTextComponent cfield = (JTextComponent)cedit.getEditorComponent();
						if (cfield != null) {
							if (iFocus != null)
								cfield.addFocusListener(iFocus);
							cfield.addFocusListener(v_focusListener);
							cfield.getDocument().addDocumentListener(v_documentListener);
							cfield.addKeyListener(v_keyListener);
						}
					}
					valueCombo.addActionListener(v_actionListener);
					
					add(valueCombo, constraints);
				}
				
				// A functor change clears the selection, even when the combo was just built with a
				// default selected.
				if (lastFunctor != currentFunctor)
					valueCombo.setSelectedIndex(-1);
			}
			// Not an enum, so use a text field
			else {
				if (valueField == null) {
					valueField = new JTextField();
					if (nullSupport)
						valueField.setText(ResString.getString("TRUE"));
					else {
						// restrict input to Latin-1 unless double byte characters are allowed
						Boolean boo = (Boolean) attr.getProperty("-16050", Boolean.FALSE);
						// Input is limited to Latin-1 unless the attribute property -16050 or
						// allowDBCS allows double-byte characters.
						if ((boo == null || boo.booleanValue() == false) && !allowDBCS) {
							if (fcnDesc.isTracing(classOf.Detail))
								fcnDesc.print("not allowing DBCS characters");
							
							((AbstractDocument) valueField.getDocument()).
							setDocumentFilter(new Latin1DocumentFilter());
						}
						// copy the value to the field
						if (pval.length() > 0) {
							PropertySet settings = new PropertySet();
							
							settings.putProperty("-1021A", "-1027");
							
							String valAdj = attr.format(pval, false, settings);
							
							if (valAdj != null)
								pval = valAdj.toString();
							
							valueField.setText(pval);
						}
					}
					if (iFocus != null)
						valueField.addFocusListener(iFocus);
					
					valueField.addFocusListener(v_focusListener);
					valueField.addKeyListener(v_keyListener);
					valueField.getDocument().addDocumentListener(v_documentListener);
					String validation = (String) getAttribute().getProperty("-16002", " ");
					
					// Enable assisted entry of attribute names.
					//
					if ((customComp == null) &&
					(BasicEditTableAdapter.getValidAttributes() != null) &&
					(!isAdaptiveSituation(context)) && /* no finds in adaptive sit */
					(!nullSupport))
					{
						String basePrompt = ResString.getString("ATTRSELECT");
						
						assistHandler = new EntryAssistHandler(attr);
						assistHandler.setComposite(this);
						assistedText = new AssistedTextComponent(basePrompt,
						valueField,
						assistHandler,
						parentComponent);
						
						assistedText.clearAllTips();
					}
					
					add(valueField, constraints);
				}
				
				// A functor change clears the text, except for ISNULL, whose field holds the fixed
				// TRUE text.
				if ((currentFunctor != lastFunctor) && !nullSupport)    valueField.setText("");
			}
		}
		
		invalidate();
		validate();
		repaint();
		
		fcnDesc.exit();
	}
	
	//
	//  Remove the old component
	//
	
	private void removeOldComponent() {
		// Only one value component exists at a time, so the first non-null one is removed.
		if (valueField != null) {
			try {
				// Remove before re-creating to avoid circular references.
				// These members will be built again when needed.
				//
				assistHandler = null;
				assistedText = null;
				
				// Remove focus listener.
				valueField.removeFocusListener(v_focusListener);
				
				// Remove key listener.
				valueField.removeKeyListener(v_keyListener);
				
				// Remove document listener.
				valueField.getDocument().removeDocumentListener(v_documentListener);
				
				remove(valueField);
			}
			catch (Exception e) {
			}
			valueField = null;
		}
		else if (valueCombo != null) {
			ComboBoxEditor cedit = valueCombo.getEditor();
			if (cedit != null) {
				JTextComponent cfield = (JTextComponent)cedit.getEditorComponent();
				// Remove listeners added.
				if (cfield != null) {
					cfield.removeFocusListener(v_focusListener);
					cfield.removeKeyListener(v_keyListener);
					cfield.getDocument().removeDocumentListener(v_documentListener);
				}
			}
			valueCombo.removeActionListener(v_actionListener);
			// Items are cleared before removal, so a stale combo keeps no entries.
			valueCombo.removeAllItems();
			try {
				remove(valueCombo);
			}
			catch (Exception e) { // don't complain since we cannot help it at this point
			}
			valueCombo = null;
		}
		else if (customComp != null) {
			try {
				customComp.removeFocusListener(v_focusListener);
				customComp.removeKeyListener(v_keyListener);
				customComp.getDocument().removeDocumentListener(v_documentListener);
				
				remove(customComp);
			}
			catch (Exception e) {
			}
			customComp = null;
		}
	}
	
	private boolean isAdaptiveSituation(BasicEditTableAdapter context) {
		if (context == null) return false;
		return ((Boolean) context.getProperty("-17043", Boolean.FALSE)).booleanValue();
	}
	
	/**
	 * <u>Field Description</u>:<p> finalize()<br>
	 * <u>Example Usage</u>:<br>
	 *
	 * @exception   Throwable - passed on from super.finalize()
	 */
//----------------- Finalize routines --------------------------------------
	protected void finalize() throws Throwable {
		// Frees references when the object is finalized. This assumes init ran, because the
		// buttons are dereferenced without null checks.
		ignoreEvents = true;
		
		clearFocusListeners();
		
		validFunctors.clear();
		validFunctors = null;
		validOps.clear();
		validOps = null;
		actionListeners.removeAllElements();
		actionListeners = null;
		focusListeners.removeAllElements();
		focusListeners = null;
		documentListeners.removeAllElements();
		documentListeners = null;
		keyListeners.removeAllElements();
		keyListeners = null;
		componentChangeListeners.removeAllElements();
		componentChangeListeners = null;
		
		currentFunctor = null;
		lastFunctor = null;
		currentOperator = null;
		
		// Remove valueField.
		if (valueField != null) {
			// remove the listeners added.
			valueField.removeKeyListener(v_keyListener);
			valueField.removeFocusListener(v_focusListener);
			valueField.getDocument().removeDocumentListener(v_documentListener);
			remove(valueField);
			valueField = null;
		}
		// Remove valueCombo.
		else if (valueCombo != null) {
			ComboBoxEditor cedit = valueCombo.getEditor();
			if (cedit != null) {
				JTextComponent cfield = (JTextComponent)cedit.getEditorComponent();
				// Remove listeners added.
				if (cfield != null) {
					cfield.removeFocusListener(v_focusListener);
					cfield.removeKeyListener(v_keyListener);
					cfield.getDocument().removeDocumentListener(v_documentListener);
				}
			}
			valueCombo.removeActionListener(v_actionListener);
			remove(valueCombo);
			v_actionListener = null;
			valueCombo.removeAllItems();
			valueCombo = null;
		}
		// Remove customComp.
		else if (customComp != null) {
			customComp.removeKeyListener(v_keyListener);
			customComp.removeFocusListener(v_focusListener);
			customComp.getDocument().removeDocumentListener(v_documentListener);
			remove(customComp);
			customComp = null;
		}
		
		attr = null;
		pred = null;
		assistedText = null;
		
		functionButt.removeActionListener(f_actionListener);
		f_actionListener = null;
		functionButt = null;
		operatorButt.removeActionListener(o_actionListener);
		o_actionListener = null;
		operatorButt = null;
		
		// remove object reference.
		context = null;
		
		super.finalize();
	}
	
// ---------------Event Handlers----------------------------------------
	private void sendActionEvent (ActionEvent ae) {
		// Every forwarder returns early while ignoreEvents is set. That is how init and copy keep
		// setup changes from reaching listeners.
		if (ignoreEvents)
			return;
		
		Enumeration enum2 = actionListeners.elements();
		
		while (enum2.hasMoreElements()) {
			((ActionListener) enum2.nextElement()).actionPerformed(ae);
		}
		
		// Action and document changes also tell the component-change listeners. Focus and key
		// events do not.
		fireComponentChanged();
	}
	
	private void sendFocusEvent (int type, FocusEvent fe) {
		if (ignoreEvents)
			return;
		
		// The focus event is sent again with this composite as its source, so listeners see the
		// composite and not its child.
		FocusEvent sendEvt =
		new FocusEvent(this, fe.getID(), fe.isTemporary());
		Enumeration enum2 = focusListeners.elements();
		
		while (enum2.hasMoreElements()) {
			FocusListener nxt =
			(FocusListener)enum2.nextElement();
			
			switch (type) {
				case FOCUS_GAINED:
					nxt.focusGained(sendEvt);
					break;
				
				case FOCUS_LOST:
					nxt.focusLost(sendEvt);
					break;
			}
		}
		
		enum2 = null;
		sendEvt = null;
	}
	
	private void fireComponentChanged () {
		if (ignoreEvents)
			return;
		
		Enumeration enum2 = componentChangeListeners.elements();
		
		while (enum2.hasMoreElements()) {
			Object obj = enum2.nextElement();
			
			// Entries that are GridCellComposite are also notified, even if they do not implement
			// the interface.
			if (obj instanceof ComponentChangeListener)
				((ComponentChangeListener) obj).componentChanged(this);
			
			else if (obj instanceof GridCellComposite)
				((GridCellComposite) obj).componentChanged(this);
		}
		
		enum2 = null;
	}
	
	private void sendDocumentEvent (int type, DocumentEvent de) {
		if (ignoreEvents)
			return;
		
		Enumeration enum2 = documentListeners.elements();
		
		while (enum2.hasMoreElements()) {
			DocumentListener nxt =
			(DocumentListener)enum2.nextElement();
			
			switch (type) {
				case INSERT_UPDATE:
					nxt.insertUpdate(de);
					break;
				
				case REMOVE_UPDATE:
					nxt.removeUpdate(de);
					break;
				
				case CHANGED_UPDATE:
					nxt.changedUpdate(de);
					break;
			}
		}
		
		enum2 = null;
		
		fireComponentChanged();
	}
	
	private void sendKeyEvent (int type, KeyEvent ke) {
		if (ignoreEvents)
			return;
		
		Enumeration enum2 = keyListeners.elements();
		
		while (enum2.hasMoreElements()) {
			KeyListener nxt =
			(KeyListener)enum2.nextElement();
			
			switch (type) {
				case KEY_TYPED:
					nxt.keyTyped(ke);
					break;
				
				case KEY_PRESSED:
					nxt.keyPressed(ke);
					break;
				
				case KEY_RELEASED:
					nxt.keyReleased(ke);
					break;
			}
		}
		
		enum2 = null;
	}
	
	private void findEnum(comboListItem srchFor) {
		valueIndex = itemIndex(srchFor);
		
		// If no entry has this ID, the raw ID is shown as editor text instead of a selection.
		if (valueIndex < 0)
			setComboText(srchFor.id);
		else
			valueCombo.setSelectedIndex(valueIndex);
	}
	
	/**
	 * Strips one leading and one trailing quote from srchFor.id in place, so the caller's item is
	 * changed. Matching is on the ID, not the display text. Returns -1 when no entry matches,
	 * including when the combo is empty.
	 */
	private int itemIndex(comboListItem srchFor) {
		// remove quotes
		
		if (srchFor.id.startsWith("'"))
			srchFor.id = srchFor.id.substring(1);
		
		if (srchFor.id.endsWith("'"))
			srchFor.id =
			srchFor.id.substring(0, srchFor.id.length()-1);
		
		
		int idx = -1;
		int cnt = valueCombo.getItemCount();
		
		for (int i=0; i < cnt; i++)
		{
			if (srchFor.equalsID((comboListItem) valueCombo.getItemAt(i)))
			{
				idx = i;
				break;
			}
		}
		
		return idx;
	}
	
	/**
	 * Same quote stripping as itemIndex, but it edits srchFor.text and matches on the display text
	 * through comboListItem.equals. Returns -1 when nothing matches.
	 */
	private int textIndex(comboListItem srchFor) {
		// remove quotes
		
		if (srchFor.text.startsWith("'"))
			srchFor.text = srchFor.text.substring(1);
		
		if (srchFor.text.endsWith("'"))
			srchFor.text =
			srchFor.text.substring(0, srchFor.text.length()-1);
		
		
		int idx = -1;
		int cnt = valueCombo.getItemCount();
		
		for (int i=0; i < cnt; i++)
		{
			if (srchFor.equals((comboListItem) valueCombo.getItemAt(i)))
			{
				idx = i;
				break;
			}
		}
		
		return idx;
	}
	
	private String getComboText() {
		Function fcnDesc = null;
		
		fcnDesc = unit.entry(entryOf.Public, "getComboText()");
		
		String rc = "";
		
		if (valueCombo != null)
		{
			ComboBoxEditor edit = valueCombo.getEditor();
			
			if (edit != null)
			{
				if ((JTextComponent) edit.getEditorComponent() != null)
					rc = ((JTextComponent)edit.getEditorComponent()).getText();
				
				// numeric values are returned without grouping in English format
				if ((attr != null) && (rc != null) && (rc.length() > 0) && (attr.getScale() != 0))
				{
					Object attrType = attr.getProperty("-16005");
					
					if (attrType != null)
					{
						long typeID = ((Number) attrType).longValue();
						
						if (typeID == 2L)
						{
							Object unformatted = attr.unFormat(rc);
							
							if (unformatted instanceof Number)
							{
								double value = ((Number) unformatted).doubleValue();
								NumberFormat formatter = NumberFormat.getNumberInstance(Locale.ENGLISH);
								
								formatter.setGroupingUsed(false);
								
								rc = formatter.format(value);
							}
						}
					}
				}
			}
		}
		
		fcnDesc.exitFunction(rc);
		return rc;
	}
	
	private void setComboText(String val) {
		Function fcnDesc = null;
		
		fcnDesc = unit.entry(entryOf.Public, "setComboText(String)");
		
		// numeric values are displayed in the default locale format
		
		if ((attr != null) && (val != null) && (val.length() > 0) && (attr.getScale() != 0))
		{
			Object attrType = attr.getProperty("-16005");
			
			if (attrType != null)
			{
				long typeID = ((Number) attrType).longValue();
				
				if (typeID == 2L)
				{
					// must remove grouping comma if any
					String grouping = "" + (new DecimalFormatSymbols(Locale.US)).getGroupingSeparator();
					Object unformatted = attr.unFormat(val, null, false, grouping);
					
					if (fcnDesc.isTracing(classOf.Detail) && (unformatted != null))
						fcnDesc.print("unformatted is a " + unformatted.getClass().getName());
					
					
					if (unformatted instanceof Number)
					{
						double value = ((Number) unformatted).doubleValue();
						
						val = NumberFormat.getNumberInstance().format(value);
					}
				}
			}
		}
		
		if (valueCombo != null)
		{
			ComboBoxEditor edit = valueCombo.getEditor();
			if (edit != null)
			{
				if ((JTextComponent) edit.getEditorComponent() != null)
					((JTextComponent)edit.getEditorComponent()).setText(val);
			}
		}
		
		fcnDesc.exitFunction(val);
		return;
	}
	
	/**
	 * <u>Field Description</u>:<p>getCurrentFunction<br>
	 * <u>Example Usage</u>:<br>
	 *
	 * @return		Functor
	 */
	protected final AbstractFunctor getCurrentFunction() {
		return currentFunctor;
	}
	
	/**
	 * <u>Field Description</u>:<p>
	 * get current Operator<br>
	 * <u>Example Usage</u>:<br>
	 *
	 * @return		 Operator
	 */
	protected final Operator getCurrentOperator() {
		return currentOperator;
	}
	
	/**
	 * <u>Field Description</u>:<p>
	 * Finds Operator per symbolical text<br>
	 * <u>Example Usage</u>:<br>
	 *
	 * @param		symbolText the symbol text of the operator
	 * @return		Operator - the matching valid operator, or null
	 */
	protected Operator getOperator(String symbolText) {
		Operator result = null;
		
		for (Enumeration e=validOps.elements();
		e.hasMoreElements();) {
			Operator scan = (Operator)e.nextElement();
			
			if (scan.symbolText().equals(symbolText)) {
				result = scan;
				break;
			}
		}
		return result;
	}
	
	/**
	 * <u>Field Description</u>:<p> clearFocusListeners<br>
	 * <u>Example Usage</u>:<br>
	 */
	private void clearFocusListeners() {
		Enumeration enum1=focusListeners.elements();
		FocusListener tmpFocusListener = null;
		
		while (enum1.hasMoreElements()) {
			tmpFocusListener = (FocusListener) enum1.nextElement();
			tmpFocusListener = null;
		}
		
		enum1 = null;
		
		functionButt.removeFocusListener(v_focusListener);
		operatorButt.removeFocusListener(v_focusListener);
	}
	
//---------------------------------------------------------------------------
//--------------------------- Public Methods --------------------------------
//---------------------------------------------------------------------------
	
	/**
	 * <u>Field Description</u>:<p> getAttribute<br>
	 * <u>Example Usage</u>:<br>
	 *
	 * @return		the attribute
	 */
	public final Attribute getAttribute() {
		return attr;
	}
	
	
	/**
	 * <u>Field Description</u>:<p> getValue<br>
	 * <u>Example Usage</u>:<br>
	 *
	 * @return		the value of the value component is returned
	 */
	public Object getValue() {
		Function fcnDesc = null;
		
		fcnDesc = unit.entry(entryOf.Public, "getValue()");
		
		Object o = null;
		
		if (valueField != null)
		{
			PropertySet settings = new PropertySet();
			
			settings.putProperty("-1021A", "-1027");
			String str = valueField.getText();
			
			// Quotes are added, when needed, before unFormat. If unFormat returns null, the quoted
			// string is the value.
			str = FW_Utility.quoteIfNeeded(str, attr.isG11NEnabled());
			
			o = str;
			Object unformatted = attr.unFormat(str, settings);
			
			if (unformatted != null)  o = unformatted;
		}
		
		else if (valueCombo != null)
		{
			// getValue looks up by ID, unlike getExpressionPredicate, which looks up by text. A
			// hit returns the comboListItem itself; a miss returns the raw editor text.
			valueIndex = itemIndex(new comboListItem(getComboText(), getComboText()));
			if (valueIndex < 0)
				o = getComboText();
			
			else
				o = valueCombo.getItemAt(valueIndex);
		}
		
		else if (customComp != null)
		o = customComp.getText();
		
		else
		throw new IllegalStateException("Unknow value component");
		
		fcnDesc.exitFunction(o);
		return o;
	}
	
	
	/**
	 * <u>Field Description</u>:<p> The Method setValue<br>
	 * <u>Example Usage</u>:<br>
	 *
	 * @param  obj      the value to set
	 */
	public void setValue(Object obj) {
		// A null object skips the text field branch and falls through to the combo or custom
		// branches. With only a text field present, this ends in IllegalStateException.
		if ((valueField != null) && (obj != null))
		{
			String value = obj.toString();
			PropertySet settings = new PropertySet();
			
			settings.putProperty("-1021A", "-1027");
			String valAdj = attr.format(value, false, settings);
			
			if (valAdj != null)  value = valAdj.toString();
			
			valueField.setText(value);
		}
		
		else if (valueCombo != null)
		{
			if (obj instanceof comboListItem)
				findEnum((comboListItem) obj);
			
			else
				findEnum(new comboListItem((String) obj, (String) obj));
		}
		
		else if (customComp != null)
		customComp.setText((String)obj);
		
		else
		throw new IllegalStateException("Unknow value component");
	}
	
	/**
	 * <u>Field Description</u>:<p> The Method copy<br>
	 * <u>Example Usage</u>:<br>
	 *
	 * @param	cp the composite to copy
	 */
	public void copy(PredicateCellComposite cp) {
		// Suppresses forwarding while the state of cp is copied in. If an exception is thrown, for
		// example for an unknown value component, ignoreEvents stays true.
		ignoreEvents = true;
		
		// Adaptive flags are copied only when this composite has no context of its own. Then the
		// functors are pruned again, or both buttons are disabled.
		if (context == null)   {
			// figure out what to do with adaptive situations
			
			isAdaptiveSituation = cp.isAdaptiveSituation;
			isOverrideContext = cp.isOverrideContext;
			isOverride = cp.isOverride;
			boolean allEnable = !isOverride && ((!isOverrideContext) || isNewColumn);
			
			if (allEnable)   {
				for (int j=validFunctors.size()-1; j >= 0; j--) {
					AbstractFunctor f = (AbstractFunctor) validFunctors.at(j);
					
					if (((isAdaptiveSituation) || (isOverrideContext && isNewColumn)) &&
					(!f.isSupportedByAdaptiveSituations())) {
						validFunctors.remove(j);
					}
				}
			}
			else   {
				functionButt.setEnabled(false);
				operatorButt.setEnabled(false);
			}
		}
		
		setFunction(cp.getCurrentFunction());
		setOperator(cp.getCurrentOperator());
		setValueComponent();
		
		if (valueField != null)
		{
			if (cp.valueField != null)
				valueField.setText(cp.valueField.getText());
			
			else
				valueField.setText("");
		}
		
		else if (valueCombo != null)
		{
			// The combo is refilled from cp in cp's order. Nothing is re-sorted.
			valueCombo.removeAllItems();
			
			if (cp.valueCombo != null)
			{
				int itmCnt = cp.valueCombo.getItemCount();
				
				for (int i=0; i < itmCnt; i++)
				valueCombo.addItem(cp.valueCombo.getItemAt(i));
				
				valueIndex = itemIndex(new comboListItem(cp.getComboText(), cp.getComboText()));
				
				if (valueIndex < 0)
				setComboText(cp.getComboText());
				
				else
				valueCombo.setSelectedIndex(valueIndex);
			}
		}
		
		else if (customComp != null)
		{
			if (cp.customComp != null)
				customComp.setText(cp.customComp.getText());
			
			else
				customComp.setText("");
		}
		
		else
		throw new IllegalStateException("Unknown value component");
		
		ignoreEvents = false;
		invalidate();
		validate();
		repaint();
	}
	
	/**
	 * <u>Field Description</u>:<p>
	 * Sets the size of this composite
	 * <u>Example Usage</u>:<br>
	 *
	 * @param rect holds the size to use
	 */
	public void fixOpSize(Rectangle rect) {
		setSize(new Dimension(rect.width, rect.height));
	}
	
	/**
	 * <u>Field Description</u>:<p><br>
	 * <u>Example Usage</u>:<br>
	 *
	 * @return		the description of the composite in string format
	 */
	public String toString()  {
		Function fcnDesc = null;
		
		fcnDesc = unit.entry(entryOf.Public, "toString()");
		
		String rc = getExpressionPredicate().formPredicate(false, false, true, true);
		
		fcnDesc.exitFunction(rc);
		return rc;
	}
	
	/**
	 * <u>Field Description</u>:<p> analagous to getValue<br>
	 * <u>Example Usage</u>:<br>
	 *
	 * @return ExpressionPredicate
	 */
	public ExpressionPredicate getExpressionPredicate() {
		Function fcnDesc = null;
		
		fcnDesc = unit.entry(entryOf.Public, "getExpressionPredicate()");
		
		// The predicate is updated in place and returned, so callers share one instance between
		// calls.
		pred.setFunction((String)currentFunctor.getId());
		pred.setOper(currentOperator.symbol());
		pred.setVisualOperator(currentOperator.symbolText());
		
		String formatter = (String)currentFunctor.getProperty("-17509");
		
		if (formatter != null) {
			pred.setFormatter(formatter);
			pred.setSQL("");
		}
		
		if (valueField != null)   {
			String str = valueField.getText();
			
			str = FW_Utility.quoteIfNeeded(str, attr.isG11NEnabled());
			Object o = str;
			PropertySet settings = new PropertySet();
			
			settings.putProperty("-1021A", "-1027");
			
			try   {
				o = attr.unFormat(str, settings);
				
				if (o != null)   {
					if (o instanceof Number) {
						// Numbers are stored in US format, with exactly the attribute's scale and
						// no grouping. For example, with scale 2, 1234.5 becomes "1234.50".
						NumberFormat nfmt = NumberFormat.getInstance(Locale.US);
						
						nfmt.setMaximumFractionDigits(attr.getScale());
						nfmt.setMinimumFractionDigits(attr.getScale());
						nfmt.setGroupingUsed(false);
						str = nfmt.format((Number) o);
					}
					
					else
					str = o.toString();
				}
			}
			catch (NumberFormatException nfe) {
				if (fcnDesc.isTracing(classOf.Error))
					fcnDesc.print("NumberFormatException caught on value: " + str +
					", cell contents will be used.");
			}
			
			pred.setValue(str);
		}
		
		else if (valueCombo != null)  {
			String value = "";
			
			// Must check if enum, also get it right for real
			
			valueIndex = textIndex(new comboListItem(getComboText(), getComboText()));
			
			if (valueIndex < 0)
				value = getComboText();
			
			else   {
				comboListItem item = (comboListItem) valueCombo.getItemAt(valueIndex);
				
				value = new String(item.id);
			}
			
			pred.setValue(value);   // an enum entry always supplies its ID
		}
		
		else if (functorEditorEditor != null) {
			try   {
				String value = functorEditorEditor.toExpressionString(customComp);
				
				pred.setValue(value);
			}
			
			catch (Exception e)   {
				String t = customComp.getText();
				
				// If the editor cannot produce an expression string, the raw text is stored
				// wrapped in '>' and '<'.
				pred.setValue(">"+t+"<");
			}
		}
		
		else
		throw new IllegalStateException("Unknown value component");
		
		currentFunctor.setG11NValue(attr.isG11NEnabled());
		String sqlValue = null;
		
		// This allows a column editor to specify a mapping between the
		// predicate value and the SQL WHERE clause. If it does, place the
		// SQL value in the pred so that anything that uses the pred to
		// construct a SQL predicate uses the SQL value in lieu of the
		// standard construction.
		//
		if (currentFunctor instanceof FunctorEditor) {
			FunctorEditor.PredicateMapper pm =
			((FunctorEditor) currentFunctor).getPredicateMapper();
			
			if (pm != null) {
				try   {
					// Only attributes of type 4 have their value turned back into
					// function-argument form before the SQL mapping, and COUNT is excluded. Any
					// exception in the mapping marks the SQL value by wrapping it in '>' and '<'.
					if ((((Number) attr.getProperty("-16005")).longValue() == 4L) &&
					(!((String)currentFunctor.getId()).equals("COUNT")))
					{
						// convert the predicate value to function format before
						// presenting it to the predicate mapper.
						String value = null;
						
						if (pm instanceof FunctorEditor.AttributePredicateMapper)
							value = ((FunctorEditor.AttributePredicateMapper) pm).
							mapFunctionArgumentToPredicate(currentFunctor, pred.value(), attr);
						
						else if (pm instanceof FunctorEditor.PredicateOperatorMapper)
							value = ((FunctorEditor.PredicateOperatorMapper) pm).
							mapFunctionArgumentToPredicate(currentFunctor, currentOperator, pred.value());
						
						else
							value = pm.mapFunctionArgumentToPredicate(currentFunctor, pred.value());
						
						pred.setValue(value);
					}
					
					sqlValue = pm.mapPredicateToSQL(currentFunctor, pred.tableName(),
					pred.visualOperator(), pred.value());
				}
				
				catch (Exception e)  {
					sqlValue = ">"+pred.value()+"<";
				}
			}
		}
		
		if (sqlValue != null)    {
			if (fcnDesc.isTracing(classOf.Detail))
				fcnDesc.print("SQL = "+sqlValue);
			
			pred.setSQL(sqlValue);
		}
		
		return (ExpressionPredicate)fcnDesc.exitFunction(pred);
	}
	
	/**
	 * <u>Field Description</u>:<p>
	 * Sets the operator and updates the operator button<br>
	 * <u>Example Usage</u>:<br>
	 * set the operator
	 * @param newOp - Operator
	 */
	public void setOperator(Operator newOp) {
		prevOperator = currentOperator;
		currentOperator = newOp;
		operatorButt.setText(currentOperator.symbol());
		operatorButt.setToolTipText(currentOperator.getName());
	}
	
	/**
	 * <u>Field Description</u>:<p>
	 * Sets the functor, its valid operators and updates the functor button<br>
	 * <u>Example Usage</u>:<br>
	 * Sets the functor
	 * @param newFunction the functor to set
	 */
	
	public void setFunction(AbstractFunctor newFunction) {
		lastFunctor = currentFunctor;
		currentFunctor = newFunction;
		
		// Get valid operations
		
		if (!isNavFind)
		validOps = currentFunctor.getSupportedOperators();
		
		else    {
			validOps = new Array();
			
			validOps.add(Operator.getOperator(0));
		}
		
		// Unlike the constructor, this does not check for atomized baselines, so IN stays
		// available there after a functor change.
		if ((isQuery) ||
		(type.intValue() != 4) ||
		(!currentFunctor.equals(VALUE_FUNCTOR)) ||
		((isOverrideContext && isNewColumn)))
		{
			validOps.remove(IN_OPERATOR);
		}
		// set buttons Icon & tooltip
		
		(functionButt).setIcon(currentFunctor.getSmallIcon());
		(functionButt).setToolTipText(currentFunctor.getDescription());
	}
	
	/**
	 * <u>Field Description</u>:<p><br>
	 * Sets the horizontal alignment of the value text field.
	 * @param hAlignment value to set
	 */
	public void setHorizontalAlignment (int hAlignment) {
		if (valueField != null)
			valueField.setHorizontalAlignment(hAlignment);
	}
	
	/**
	 * <u>Field Description</u>:<p><br>
	 * The actionListener to add
	 * @param aListener a listener to register
	 */
// Listener methods
	public void addActionListener (ActionListener aListener) {
		actionListeners.addElement(aListener);
	}
	
	/**
	 * <u>Field Description</u>:<p><br>
	 * The actionListener to remove
	 * @param aListener a listener to remove
	 */
	public void removeActionListener (ActionListener aListener) {
		actionListeners.removeElement(aListener);
	}
	
	/**
	 * <u>Field Description</u>:<p><br>
	 *  The keyListener to add
	 * @param aListener a listener to register
	 */
	public void addKeyListener(KeyListener aListener) {
		keyListeners.addElement(aListener);
	}
	
	/**
	 * <u>Field Description</u>:<p><br>
	 *  The keyListener to remove
	 * @param aListener a listener to remove
	 */
	public void removeKeyListener(KeyListener aListener) {
		keyListeners.removeElement(aListener);
	}
	
	/**
	 * <u>Field Description</u>:<p><br>
	 * The documentListener to add
	 * @param aListener A listener to register
	 */
	public void addDocumentListener (DocumentListener aListener) {
		documentListeners.addElement(aListener);
	}
	
	/**
	 * <u>Field Description</u>:<p><br>
	 * The documentListener to remove
	 * @param aListener the listener to unregister
	 */
	public void removeDocumentListener (DocumentListener aListener) {
		documentListeners.removeElement(aListener);
	}
	
	/**
	 * <u>Field Description</u>:<p><br>
	 * Add Component ChangeListener
	 * @param aListener a listener to register
	 */
	public void addComponentChangeListener (ComponentChangeListener aListener) {
		componentChangeListeners.addElement(aListener);
	}
	
	/**
	 * <u>Field Description</u>:<p><br>
	 * remove the ComponentChangeListener
	 * @param aListener the listener to unregister
	 */
	public void removeComponentChangeListener (ComponentChangeListener aListener) {
		componentChangeListeners.removeElement(aListener);
	}
	
	/**
	 * <u>Field Description</u>:<p><br>
	 * Add the focus listener to focus holders.
	 * @param aListener The listener to add
	 */
	public void addFocusListener (FocusListener aListener) {
		Function fcnDesc = null;
		
		fcnDesc = unit.entry(entryOf.Public, "addFocusListener(L)");
		
		try   {
			// Calls made before focusListeners exists, such as from the JComponent constructor,
			// are ignored.
			if (null != focusListeners)
				focusListeners.addElement(aListener);
		}
		
		catch (Exception e)   {
			// Can do nothing about this at the time. Ignore and go on.
			
			if (fcnDesc.isTracing(classOf.Error))
				fcnDesc.print("Expected EXCEPTION when focuslistener is added the first time: " +
				e.toString());
			
		}
		
		fcnDesc.exit();
	}
	
	/**
	 * <u>Field Description</u>:<p><br>
	 * remove the focus listener from focus holders.
	 * @param aListener the listener to unregister
	 */
	public void removeFocusListener (FocusListener aListener) {
		focusListeners.removeElement(aListener);
	}
	
	/**
	 * <u>Field Description</u>:<p><br>
	 * Sets the name of the object.
	 * @param value the name
	 */
	public void setName(String value) {
		if (valueField != null)
			valueField.setName(value);
		
		else if (valueCombo != null)
		{
			ComboBoxEditor edit = valueCombo.getEditor();
			if (edit != null)
				if ((JTextComponent) edit.getEditorComponent() != null)
					((JTextComponent)edit.getEditorComponent()).setName(value);
		}
		
		else if (customComp != null)
		customComp.setName(value);
		
		else
		throw new IllegalStateException("Unknow value component");
		// The buttons get the same name as the value component, and getName reads it back from the
		// operator button.
		operatorButt.setName(value);
		functionButt.setName(value);
	}
	
	/**
	 * <u>Field Description</u>:<p><br>
	 * returns the name of the object.
	 * @return  the name of the operator button
	 */
	public String getName()  {
		return operatorButt.getName();
	}
	
	/**
	 * <u>Field Description</u>:<p><br>
	 * Request the focus on the proper focus holder.
	 */
	public void requestFocus()  {
		// Later on the event thread, give the focus to the
		// rightful focus owner: the textfield, combobox or specific
		// JTextComponent.
		
		focusGainer = null;
		if (valueField != null)
			focusGainer = (JTextComponent)valueField;
		
		else if (valueCombo != null)
		focusGainer = (JTextComponent)valueCombo.getEditor().getEditorComponent();
		
		else if (customComp != null)
		focusGainer = (JComponent)customComp;
		
		else
		throw new IllegalStateException("Unknow value component");
		
		// Focus is requested later on the event thread, after the current event, such as a popup
		// choice, has finished. The target is captured now, so a later change to focusGainer has
		// no effect on it.
		SwingUtilities.invokeLater(
		new Runnable()  {
			// Copies the field at construction time, so this runnable keeps the component chosen
			// above.
			private JComponent comp = focusGainer;
			
			public void run()  {
				comp.requestFocus();
				comp.repaint();
			}
		});
	}
	
	/**
	 * <u>Type:</u><p>  class funcActionListener <br>
	 * <u>Type:</u><br>
	 * private  - used internally<br>
	 *
	 */
	private class funcActionListener implements ActionListener  {
		/**
		 * <u>Field Description</u>:<p> Shows the popup menu of the valid functors <br>
		 * <u>Example Usage</u>:<br>
		 *
		 * @param ae
		 */
		public void actionPerformed(ActionEvent ae) {
			Function fcnDesc = null;
			
			fcnDesc = unit.entry(entryOf.Public,
			"funcActionListener.actionPerformed(ActionEvent)");
			
			// Prepare popup menues.
			
			int maxi = validFunctors.size();
			JPopupMenu popupFunc = new JPopupMenu();
			
			popupFunc.setLightWeightPopupEnabled(false);
			
			funcMenuActionListener funcListener =
			new funcMenuActionListener();
			
			for (int iii=0; iii < maxi; iii++)
			{
				AbstractFunctor current = (AbstractFunctor) validFunctors.at(iii);
				myMenuItem menuItem;
				
				try
				{
					// If the large icon cannot be loaded, a blank image is used so the entries
					// still line up.
					menuItem =  new myMenuItem(iii, current.getDescription(), current.getLargeIcon());
				}
				
				catch (Exception e)
				{
					menuItem =
					new myMenuItem(iii, current.getDescription(), new ImageIcon(ResImage.getImage("BLANK")));
				}
				
				popupFunc.add(menuItem);
				menuItem.addActionListener(funcListener);
				menuItem = null;
				current = null;
			}
			
			maxi = 0;
			Rectangle demension =  functionButt.getBounds();
			
			Point child = new Point(demension.width, demension.height);
			demension = null;
			Point myLoc = FW_Utility.getSuitableLocation(child,
			popupFunc.getPreferredSize(),
			theComposite);
			
			popupFunc.show(functionButt, myLoc.x, myLoc.y);
			
			popupFunc = null;
			funcListener = null;
			myLoc = null;
			
			fcnDesc.exit();
		}
		
	}
	
	
	/**
	 * <u>Type:</u><p>
	 * class funcMenuActionListener <br>
	 * <u>Type:</u><br>
	 * private  - used internally<br>
	 *
	 */
	private class funcMenuActionListener implements ActionListener {
		/**
		 * <u>Field Description</u>:<p><br>
		 * This method determines which functor was selected<br>
		 * <u>Example Usage</u>:<br>
		 *
		 * @param ae
		 */
		public void actionPerformed(ActionEvent ae) {
			Function fcnDesc = null;
			
			fcnDesc = unit.entry(entryOf.Public,
			"funcMenuActionListener.actionPerformed(ActionEvent)");
			
			myMenuItem source = (myMenuItem)ae.getSource();
			// Same index rule as for operators: the position in validFunctors when the popup was
			// built.
			AbstractFunctor invokedFunc =
			(AbstractFunctor) validFunctors.at(source.index);
			
			// setFunction must run before the operator check, because it replaces validOps with
			// the new functor's operators.
			setFunction(invokedFunc);
			source = null;
			invokedFunc = null;
			
			// After a functor change, the current operator is kept only if the new functor
			// supports it. Otherwise the first supported operator is used.
			Operator operator = getOperator(getCurrentOperator().symbolText());
			
			if (operator == null)
			{
				// we need a valid operator
				operator = (Operator) validOps.front();
				setOperator(operator);
			}
			
			setValueComponent();
			operator = null;
			
			sendActionEvent(ae);
			// Set focus back correct component.
			requestFocus();
			
			fcnDesc.exit();
		}
	}
	
	/**
	 * <u>Type:</u><p>
	 * class operMenuActionListener <br>
	 * <u>Type:</u><br>
	 * private  - used internally<br>
	 *
	 */
	private class operMenuActionListener implements ActionListener {
		/**
		 * <u>Field Description</u>:<P><br>
		 * This method determines which operator was selected<br>
		 * <u>Example Usage</u>:<br>
		 *
		 * @param ae ActionEvent
		 */
		
		public void actionPerformed(ActionEvent ae) {
			Function fcnDesc = null;
			
			fcnDesc = unit.entry(entryOf.Public,
			"operMenuActionListener.actionPerformed(ActionEvent)");
			
			myMenuItem source = (myMenuItem)ae.getSource();
			// The menu index is the position in validOps when the popup was built. It is valid
			// only while validOps has not changed.
			Operator invokedOpr = (Operator)validOps.at(source.index);
			
			setOperator(invokedOpr);
			
			// Rebuild the value component when switching to or from IN.
			if (invokedOpr.equals(IN_OPERATOR) ||
			(!invokedOpr.equals(IN_OPERATOR) &&
			prevOperator.equals(IN_OPERATOR)))
				setValueComponent();
			
			source = null;
			invokedOpr = null;
			
			sendActionEvent(ae);
			
			// Set focus back correct component.
			requestFocus();
			
			fcnDesc.exit();
		}
	}
	
	/**
	 * <u>Type:</u><p>
	 * class operActionListener <br>
	 * <u>Type:</u>a listener for operator button<br>
	 * private  - used internally<br>
	 *
	 */
	private class operActionListener implements ActionListener {
		/**
		 * <u>Field Description</u>:<p> Shows the popup menu of the valid operators<br>
		 * <u>Example Usage</u>:<br>
		 *
		 * @param ae ActionEvent
		 */
		
		public void actionPerformed(ActionEvent ae) {
			Function fcnDesc = null;
			
			fcnDesc = unit.entry(entryOf.Public,
			"operActionListener.actionPerformed(ActionEvent)");
			
			myMenuItem menuItem;
			int maxi = validOps.size();
			Operator current;
			JPopupMenu popupOpr = new JPopupMenu();
			
			popupOpr.setLightWeightPopupEnabled(false);
			
			operMenuActionListener operListener =
			new operMenuActionListener();
			
			for (int iii=0; iii < maxi; iii++)
			{
				current = (Operator)validOps.at(iii);
				menuItem =
				new myMenuItem(iii, ((Operator)validOps.at(iii)).getName(), ((Operator)validOps.at(iii)).symbol());
				
				popupOpr.add(menuItem);
				menuItem.addActionListener(operListener);
				menuItem = null;
				current = null;
			}
			maxi = 0;
			
			Rectangle rect = operatorButt.getBounds();
			Point pnt = new Point(rect.width, rect.height);
			rect = null;
			Point localPnt = FW_Utility.getSuitableLocation(pnt,
			popupOpr.getPreferredSize(),
			theComposite);
			pnt = null;
			
			popupOpr.show(operatorButt, localPnt.x, localPnt.y);
			
			popupOpr = null;
			operListener = null;
			localPnt = null;
			current = null;
			fcnDesc.exit();
		}
	}
	
	/**
	 * <u>Type:</u><p>
	 * class valueActionListener <br>
	 * <u>Type:</u><br>
	 * private  - used internally<br>
	 *
	 */
	private class valueActionListener implements ActionListener  {
		public void actionPerformed(ActionEvent ae) {
			
			if (ignoreEvents)
				return;
			
			Function fcnDesc = null;
			
			fcnDesc = unit.entry(entryOf.Public,
			"valueActionListener.actionPerformed(ActionEvent)");
			
			comboListItem item = new comboListItem(getComboText(), getComboText());
			
			valueIndex = textIndex(item);
			if (valueIndex >= 0)
				valueCombo.setSelectedIndex(valueIndex);
			
			sendActionEvent(ae);
			
			fcnDesc.exit();
		}
	}
	
	/**
	 * <u>Type:</u><p>
	 * class valueFocusListener <br>
	 * <u>Type:</u>used for the value component and the buttons<br>
	 * private  - used internally<br>
	 *
	 */
	private class valueFocusListener implements FocusListener  {
		/**
		 * <u>Field Description</u>:<P><br>
		 * <u>Example Usage</u>:<br>
		 *
		 * @param fe FocusEvent
		 */
		public void focusLost(FocusEvent fe)  {
			sendFocusEvent(FOCUS_LOST, fe);
		}
		
		/**
		 * <u>Field Description</u>:<P> <br>
		 * <u>Example Usage</u>:<br>
		 *
		 * @param fe FocusEvent
		 */
		public void focusGained(FocusEvent fe)  {
			sendFocusEvent(FOCUS_GAINED, fe);
		}
	}
	
	/**
	 * <u>Type:</u><p>
	 * class valueKeyListener <br>
	 * <u>Type:</u>applies to the value component - used internally<br>
	 * private  - used internally<br>
	 *
	 */
	private class valueKeyListener implements KeyListener  {
		public void keyTyped(KeyEvent ke) {
			sendKeyEvent(KEY_TYPED, ke);
		}
		
		public void keyPressed(KeyEvent ke) {
			sendKeyEvent(KEY_PRESSED, ke);
		}
		
		public void keyReleased(KeyEvent ke) {
			sendKeyEvent(KEY_RELEASED, ke);
		}
	}
	
	/**
	 * <u>Type:</u><p>
	 * class valueDocumentListener <br>
	 * <u>Type:</u>applies to the value component - used internally<br>
	 * private  - used internally<br>
	 *
	 */
	private class valueDocumentListener implements DocumentListener  {
		public void insertUpdate(DocumentEvent de) {
			sendDocumentEvent(INSERT_UPDATE, de);
		}
		
		public void removeUpdate(DocumentEvent de) {
			sendDocumentEvent(REMOVE_UPDATE, de);
		}
		
		public void changedUpdate(DocumentEvent de) {
			sendDocumentEvent(CHANGED_UPDATE, de);
		}
	}
	
	
	/**
	 * <u>Type:</u><p> class initialFocusListener <br>
	 * <u>Type:</u><br>
	 * private  - used internally<br>
	 *
	 */
	private class initialFocusListener extends FocusAdapter {
		/**
		 * <u>Field Description</u>:<p> When a button first gains focus we simulate a click on it;
		 * when the value component first gains focus the normal button listeners are installed<br>
		 * <u>Example Usage</u>:<br>
		 *
		 * @param fe The triggering focus event
		 *
		 */
		public void focusGained(FocusEvent fe) {
			// The first focus on either button acts as a click on it. That click may have no
			// action listener yet, because those are added only when the value component first
			// gains focus.
			if ( ( fe.getSource() == functionButt ) || ( fe.getSource() == operatorButt ) )
			( (JButton) fe.getSource() ).doClick();
			else { // must be the value component
				if (valueField != null)
					valueField.removeFocusListener(iFocus);
				
				else if (valueCombo != null)
				{
					ComboBoxEditor edit = valueCombo.getEditor();
					
					if ((edit != null) && ((JTextComponent)edit.getEditorComponent() != null))
						((JTextComponent)edit.getEditorComponent()).removeFocusListener(iFocus);
				}
				
				else if (customComp != null)
				customComp.removeFocusListener(iFocus);
				
				else
				throw new IllegalStateException("Unknown value component");
				
				// Remove this handler and add the normal listeners in
				
				functionButt.removeFocusListener(iFocus);
				operatorButt.removeFocusListener(iFocus);
				
				iFocus = null;
				
				f_actionListener = new funcActionListener();
				functionButt.addActionListener(f_actionListener);
				o_actionListener = new operActionListener();
				operatorButt.addActionListener(o_actionListener);
			}
			
			// Sends focus on to the value component, so focus on a button is passed along to it.
			requestFocus();
		}
	}
	
	
	/**
	 * <u>Field Description</u>:<p>
	 * private class used to handle open window requests for an attribute list<br>
	 *
	 */
	private class EntryAssistHandler implements EntryAssistDialog.DataHandler {
		private Attribute attr;
		private PredicateCellComposite theComposite = null;
		
		/**
		 * <u>Field Description</u>:<p> EntryAssistHandler constructor<br>
		 * <u>Example Usage</u>:<br>
		 *
		 * @param atr  holds the attribute to use.
		 */
		public EntryAssistHandler(Attribute atr) {
			attr = atr;
		}
		
		/**
		 * <u>Field Description</u>:<p> Sets the composite to use<br>
		 * <u>Example Usage</u>:<br>
		 *
		 * @param pred holds the PredicateCellComposite to use.
		 */
		public void setComposite(PredicateCellComposite pred) {
			theComposite = pred;
		}
		
		/**
		 * <u>Field Description</u>:<p>provides the choices to the window<br>
		 * <u>Example Usage</u>:<br>
		 *
		 * @param jta holds the JTextComponent
		 * @return  Vector to be targeted list
		 */
		public Vector getChoices(JTextComponent jta) {
			
			// Collect the valid attributes that match the type of this attribute.
			//
			PBasedTable table = BasicEditTableAdapter.getValidAttributes();
			Vector matches = new Vector();
			Enumeration columns = table.columnElements();
			Number self_type = (Number) attr.getProperty("-16005");
			Number self_len = (Number) attr.getProperty("-16006");
			// UNDEF matches any type. Both type values must be Long for equals to match, because
			// Long.equals rejects other Number types.
			Number UNDEF = new Long(4294967295L);
			Number INTEGER = new Long(2L);
			boolean limitScopeToSameLength = false;
			
			// When the current value is an empty string, only offer
			// attributes of the same length.
			
			if (theComposite != null)
			{
				Object cval = theComposite.getValue();
				
				// An empty current value limits the choices to attributes of the same length. A
				// null length on either side excludes the candidate.
				if ((cval instanceof String) && (((String) cval).length() == 0))
					limitScopeToSameLength = true;
			}
			
			if (columns != null){
				while (columns.hasMoreElements()) {
					Attribute current = (Attribute) columns.nextElement();
					Number type = (Number) current.getProperty("-16005");
					Number len = (Number) current.getProperty("-16006");
					
					
					if (self_type.equals(UNDEF) || self_type.equals(type)) {
						// numeric attributes must have the same internal range
						if (self_type.equals(INTEGER)) {
							// Numeric candidates need exactly the same bounds, -16013 and -16014.
							// A missing bound defaults to the same sentinel on both sides, so two
							// attributes both missing a bound still match.
							Double max1 = (Double)
							attr.getProperty("-16013",
							new Double(Double.MIN_VALUE));
							Double max2 = (Double)
							attr.getProperty("-16014",
							new Double(Double.MAX_VALUE));
							Double test1 = (Double)
							current.getProperty("-16013",
							new Double(Double.MIN_VALUE));
							Double test2 = (Double)
							current.getProperty("-16014",
							new Double(Double.MAX_VALUE));
							
							if ((test1.doubleValue() != max1.doubleValue()) ||
							(test2.doubleValue() != max2.doubleValue()))
								continue;
						}
						
						if (limitScopeToSameLength)   {
							if ((len == null) || (self_len == null) ||
							(!len.equals(self_len)))
								continue;
						}
						
						matches.addElement(current);
					}
				}
			}
			
			// now form the input combo entries; the table name is appended
			// when it differs from ours or when the view name is ambiguous
			
			Vector results = new Vector();
			Enumeration enum2 = matches.elements();
			Attribute invertedAttr = null;
			Attribute nextAttr = null;
			String currentAttName = null;
			String nextView = null;
			String concatenatedView = null;
			StringBuffer buffer = new StringBuffer();
			String curViewDefName = (String) attr.getProperty("-16000");
			boolean nextEqualAtt = false;
			Collator spColl = Collator.getInstance();
			
			spColl.setStrength(Collator.PRIMARY);
			
			if (enum2.hasMoreElements()) {
				invertedAttr = (Attribute) enum2.nextElement();
				concatenatedView = (String) invertedAttr.getProperty("-16009");
				currentAttName = (String) invertedAttr.getProperty("-1022");
				concatenatedView = FW_Utility.removeControlCharacters(concatenatedView);
				nextEqualAtt = false;
			}
			
			// Each entry is built one step late, so it can be compared with the next view name. A
			// view name shared with the next entry gets ".viewDef" added to both.
			while (enum2.hasMoreElements())  {
				nextAttr = (Attribute) enum2.nextElement();
				helperListItem temp = new helperListItem();
				
				temp.attName = (String) invertedAttr.getProperty("-1022");
				
				nextView = FW_Utility.removeControlCharacters((String) nextAttr.getProperty("-16009"));
				
				String viewDefName = (String) invertedAttr.getProperty("-16000");
				
				buffer.append(concatenatedView);
				
				// The collator is set to PRIMARY strength, so case and accent differences do not
				// count when names are compared.
				if (spColl.compare(viewDefName, curViewDefName) != 0)   {
					buffer.append(".");
					buffer.append(viewDefName);
				}
				
				else if (spColl.compare(concatenatedView, nextView) == 0)    {
					buffer.append(".");
					buffer.append(viewDefName);
					nextEqualAtt = true;
				}
				
				else if (nextEqualAtt)    {
					buffer.append(".");
					buffer.append(viewDefName);
					nextEqualAtt = false;
				}
				
				temp.viewName = buffer.toString();
				
				results.addElement(temp);
				
				buffer = new StringBuffer();
				invertedAttr = nextAttr;
				concatenatedView = nextView;
				nextView = null;
				currentAttName = (String) nextAttr.getProperty("-1022");
			}
			
			// Emits the last held entry, which the loop never reaches. With only one match, this
			// is the only entry.
			if (concatenatedView != null)  {
				buffer.append(concatenatedView);
				
				if (nextEqualAtt)    {
					buffer.append(".");
					buffer.append((String) invertedAttr.getProperty("-16000"));
				}
				
				helperListItem temper = new helperListItem();
				
				temper.viewName = buffer.toString();
				temper.attName = currentAttName;
				results.addElement(temper);
			}
			
			enum2 = null;
			invertedAttr = null;
			nextAttr = null;
			currentAttName = null;
			nextView = null;
			concatenatedView = null;
			buffer = null;
			curViewDefName = null;
			spColl = null;
			matches.removeAllElements();
			matches = null;
			table = null;
			
			return results;
		}
		
		/**
		 * <u>Field Description</u>:<p>formats the value for the object<br>
		 * <u>Example Usage</u>:<br>
		 *
		 * @param obj the object to format
		 * @return String, the new format
		 */
		public String formatValue(Object obj) {
			helperListItem myObj = (helperListItem)obj;
			
			String item = myObj.toString();
			StringBuffer str = new StringBuffer();
			
			// The text after the first '.' is taken as the view definition name. Entries without a
			// '.' use our own view definition. For example, "Cpu.Sys" with attribute "Busy"
			// becomes "#'Sys.Busy'".
			int idx = item.indexOf('.');
			
			if (idx >= 0)  {
				str.append("#'").append(item.substring(idx+1));
				str.append(".").append(myObj.attName).append("'");
			}
			
			else  {
				str.append("#'").append((String)attr.getProperty("-16000"));
				str.append(".").append(myObj.attName).append("'");
			}
			
			return str.toString();
		}
		
	}
	
	/**
	 * <u>Type:</u><p> class EnumLessString <br>
	 * class implementing binary predicate checks less than of comboListItem
	 * used for sorting
	 * <u>Type:</u><br>
	 * private  - used internally<br>
	 *
	 */
	private class EnumLessString implements BinaryPredicate {
		boolean internalSort;
		EnumLessString(boolean sortVal) {
			internalSort = sortVal;
		}
		
		/**
		 * This is a strict less-than on ID or text, using String.compareTo, so the order is
		 * case-sensitive. Items of any other type are never less.
		 */
		public boolean execute(Object obj1, Object obj2) {
			if (obj1 instanceof comboListItem &&
			obj2 instanceof comboListItem) {
				comboListItem item1 = (comboListItem) obj1;
				comboListItem item2 = (comboListItem) obj2;
				
				if (internalSort)
					return (item1.id.compareTo(item2.id) < 0);
				
				else
				return (item1.text.compareTo(item2.text) < 0);
			}
			else
			return false;
		}
	}
	
	/** the Component Change Interface */
	public interface ComponentChangeListener  {
		/**
		 * <u>Field Description</u>:<p>
		 * Notice when component change<br>
		 * <u>Example Usage</u>:<br>
		 *
		 * @param pccThe the composite that changed
		 */
		void componentChanged(PredicateCellComposite pccThe);
	}
}
