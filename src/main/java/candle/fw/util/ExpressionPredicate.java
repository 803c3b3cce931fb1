package candle.fw.util;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.functions.Operator;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.resources.KfwBundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * This class provides capability for storage and retrieval of expression predicates.
 * An expression predicate may be simple (a single expression clause) or complex
 * (multiple simple or complex clauses joined by a logical connector).
 * The simplest form of an expression predicate is a predicate.
 * A full SQL predicate can be formed using predicate methods.
 */
public class ExpressionPredicate implements Serializable
{
    private final static String IBMCopyright = FW_Globals.IBMCopyright;
    static Unit unit = null;    // Unit tracing
    static
    {
        unit = new Unit("ExpressionPredicate", "candle.fw.util", "1.19");
    }

    /**
     * Texts shown for embedded situation values that start with 'Y' or 'N'.
     */
    private final static String TRUE_STR = KfwBundle.getBundle().getString("TRUE_TEXT");
    private final static String FALSE_STR = KfwBundle.getBundle().getString("FALSE_TEXT");

    private String _id, _predicate, _connector, _function,
            _attribute,
            _captionName, _tableName,
            _operator,
            _value,
            _displayValue,
            _topID, // usually the same as _id
            _operatorV, _formatter, _SQL, _convertedValue;
    private boolean _complex;
    private Array _complexPreds; // list of this type.
    private boolean _quick;
    private boolean _embededSit = false;
    private boolean _isCorrelated = false;
    private boolean _isEnum = false;
    private Array _group;
    private Long _attributeType;

    /**
     * Indexes passed to getOperator() pair each name with its operator. GT and GE come at 2 and 3,
     * ahead of LT and LE at 4 and 5.
     */
    private static Operator EQ, NE, LT, LE, GT, GE, IN;
    static
    {
        EQ = Operator.getOperator(0);
        NE = Operator.getOperator(1);
        LT = Operator.getOperator(4);
        LE = Operator.getOperator(5);
        GT = Operator.getOperator(2);
        GE = Operator.getOperator(3);
        IN = Operator.getOperator(6);
    }

    private static final long serialVersionUID = 262144;

    /**
     * Constructs a predicate from a single predicate clause
     */
    public ExpressionPredicate(String id, String predicate, String connector) throws IllegalArgumentException
    {
        this();
        if (predicate == null || connector == null)
            throw new NullPointerException("Null Expression Predicate");
        _id = new String(id);
        _predicate = new String(predicate);
        setConnector(connector);
    }

    /**
     * Constructs a predicate from a single complex predicate clause
     */
    public ExpressionPredicate(String function, String attribute, String oper, String value, String connector) throws NullPointerException, IllegalArgumentException
    {
        this();
        if (function == null || attribute == null || oper == null || value == null)
            throw new NullPointerException("Null Complex Expression Predicate Parameter");
        // The connector is checked before the remaining fields are set, so a bad connector throws
        // IllegalArgumentException before any other field is stored.
        setConnector(connector);
        // An attribute starting with '#' gives an id without the '#' and without surrounding
        // quotes, for example "#'T.C'" gives "T.C". An empty attribute throws
        // StringIndexOutOfBoundsException here.
        if (attribute.charAt(0) == '#')
        {
            _id = new String(attribute.substring(1).trim());
            _id = removeQuotes(_id);
        }
        else
            _id = new String(attribute.trim());
        _function = new String(function).trim();
        _attribute = new String(attribute).trim();
        // The table name starts as the full attribute text, including any '#'.
        _tableName = new String(attribute).trim();
        _operator = new String(oper).trim();
        _operatorV = new String(oper).trim();
        _value = new String(value).trim();
        _topID = new String(_id);

        _complex = true;
        // Only the exact function "SIT" marks an embedded situation. Caption lookup is skipped for
        // those.
        _embededSit = _function.equals("SIT");
        _isCorrelated = false;
        if (!_embededSit)
            ExpressionHelper.setCaptionNameFromTableName(this); // look up displayName from component tables
        // This must run after _operator is set. It turns either a symbol or its text form into the
        // symbol plus its visual text.
        operFixup();
    }

    /**
     * Default constructor
     */
    public ExpressionPredicate()
    {
        // Every string field except _attribute and _displayValue starts as a non-null empty
        // string. A default-built object is empty and has predicateCount() zero.
        _id = "";
        _predicate = "";
        _connector = "";
        _function = "";
        _operator = "";
        _operatorV = "";
        _value = "";
        _captionName = "";
        _tableName = "";
        _topID = "";
        _formatter = new String("{0}({1}) {2} {3}");
        _SQL = "";
        _convertedValue = "";
        _complexPreds = new Array();
        _complex = false;
        _embededSit = false;
        _isCorrelated = false;
    }

    /**
     * Constructor that provide a deep copy of an ExpressionPredicate
     */
    public ExpressionPredicate(ExpressionPredicate exprPred)
    {
        // Copying goes through the five-argument constructor, so the source must have a non-null
        // function, attribute, operator and value. Its sub-terms, clause text, id and display
        // value are not copied; _topID is restored afterwards.
        this(exprPred.function(), exprPred.attribute(), exprPred.oper(), exprPred.rawValue(), exprPred.connector());
        _captionName = new String(exprPred._captionName);
        _tableName = new String(exprPred._tableName);
        _topID = new String(exprPred._topID);
        _operatorV = new String(exprPred._operatorV);
        _formatter = new String(exprPred._formatter);
        _SQL = new String(exprPred._SQL);
        _convertedValue = new String(exprPred._convertedValue);
        _embededSit = exprPred._embededSit;
        _isCorrelated = exprPred._isCorrelated;
    }

    /**
     * This clears the fields so that later use after finalization fails fast.
     */
    public void finalize() throws Throwable
    {
        _id = null;
        _predicate = null;
        _connector = null;
        _function = null;
        _operator = null;
        _operatorV = null;
        _value = null;
        _displayValue = null;
        _captionName = null;
        _tableName = null;
        _topID = null;
        _formatter = null;
        _SQL = null;
        _convertedValue = null;
        _complexPreds.clear();
        _complexPreds = null;
    }

    /**
     * Compares two expression predicates for equality
     */
    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        
        if (obj instanceof ExpressionPredicate)
        {
            ExpressionPredicate predB = (ExpressionPredicate) obj;
            // Equality compares the function, attribute, operator and the value with surrounding
            // quotes removed. The connector and sub-terms are not compared. hashCode() is not
            // overridden, so equal objects may hash differently.
            if (_function.equals(predB._function)
                    && _attribute.equals(predB._attribute)
                    && _operator.equals(predB._operator)
                    && removeQuotes(_value).equals(removeQuotes(predB._value)))
                return true;
            else
                return false;
        }
        else
            return false;
    }

    /**
     * Removes single quotes or double quotes surrounding a string
     * 
     * @param String inString
     */
    private String removeQuotes(String inString)
    {
        String outString = inString;
        if (outString.length() > 0)
        {
            char first = outString.charAt(0);
            char last = outString.charAt(outString.length() - 1);
            // The first and last characters are removed when each is either quote, even if they
            // differ; for example "'abc\"" gives "abc". A single quote character on its own
            // becomes the empty string.
            if ((first == '\'' || first == '"')
                    && (last == '\'' || last == '"'))
                outString = outString.substring(1, outString.length() - 1);
        }
        return outString;
    }

    /**
     * Adds an object of type ExpressionPredicate to the complexPreds list
     * Throws IllegalArgumentException if the connector is bad, null pointer if
     * the ExpressionPredicate is null
     */
    public void addExpressionPredicate(ExpressionPredicate p) throws IllegalArgumentException, NullPointerException
    {
        if (p == null)
            throw new NullPointerException("Null ExpressionPredicate");

        // The first predicate added to an empty holder (no value and no sub-terms) is copied into
        // this object instead of being listed, so it becomes term 0. The later ones are appended
        // to _complexPreds and share this object's _topID.
        if (predicateCount() == 0)
        {
            _complex = p._complex;
            _id = new String(p._id);
            _connector = new String(p._connector);
            _function = new String(p._function);
            _attribute = (p._attribute == null) ? null : new String(p._attribute);
            _operator = new String(p._operator);
            _operatorV = new String(p._operatorV);
            _value = new String(p._value);
            _captionName = new String(p._captionName);
            _tableName = new String(p._tableName);
            _topID = new String(p._topID);
            _formatter = new String(p._formatter);
            _SQL = new String(p._SQL);
            _convertedValue = new String(p._convertedValue);
            _embededSit = p._embededSit;
            _isCorrelated = p._isCorrelated;
            _complexPreds = new Array();
            // The sub-terms of the first predicate are deep-copied through the copy constructor,
            // so later changes to p's list do not reach this object.
            Enumeration enumeration = p._complexPreds.elements();
            while (enumeration.hasMoreElements())
                _complexPreds.add(new ExpressionPredicate((ExpressionPredicate) enumeration.nextElement()));
        }
        else
        {
            // Later terms take this object's _topID so that captionName() can tell whether their
            // table prefix matches the top term's and strip it.
            p._topID = new String(_topID);
            if (p._operatorV == null)
                p._operatorV = new String(p._operator);
            _complexPreds.add(p);
        }
    }

    /**
     * Adds an object of type ExpressionPredicate to the complexPreds list
     * Throws IllegalArgumentException if the connector is bad, null pointer if
     * the ExpressionPredicate is null
     */
    public void addExpressionPredicate(ExpressionPredicate p, String connector) throws IllegalArgumentException, NullPointerException
    {
        addExpressionPredicate(p);
        setConnector(connector);
    }

    /**
     * Sets the connector to the specified parameter. Just clears the connector
     * if for some reason the connector parameter is null. Throws
     * IllegalArgumentException if the connector is not exactly one of "AND",
     * "OR", empty
     */
    public void setConnector(String connector)
    {
        if (connector != null)
        {
            // Matching is exact and case-sensitive: "and" throws an exception.
            if (connector.equals("AND") || connector.equals("OR") || connector.length() == 0)
                _connector = new String(connector);
            else
                throw new IllegalArgumentException();
        }
        else if (connector == null)
            _connector = "";
    }

    /** 
     * Returns the attribute id (without #)
     *
     * @see #attribute
     * @return Value of the attribute id
     */
    public String id()
    {
        return _id;
    }

    /** 
     * Returns the aggregate function
     *
     * @see #attribute
     * @return the function for this predicate (may be an empty string)
     */
    public String function()
    {
        return _function;
    }

    /** 
     * Returns the attribute for this predicate, prefixed with "#" if not an embedded SIT
     * 
     * @see #id
     * @return the attribute for this predicate
     */
    public String attribute()
    {
        return _attribute;
    }

    /**
     * Returns the table name for this predicate, e.g. TABLESPACE.TABLESPACE_NAME
     *
     * @see #captionName
     * @return the table name for this predicate
     */
    public String tableName()
    {
        return _tableName;
    }

    /**
     * Returns the comparison operator for this predicate
     *
     * @see #visualOperator
     * @return String
     */
    public String oper()
    {
        return _operator;
    }

    /** 
     * Returns the visual form of the comparison operator,
     * e.g. "less than" for "<".
     *
     * @see #oper
     * @return String
     */
    public String visualOperator()
    {
        return _operatorV;
    }

    /**
     * Returns the raw value of the predicate, i.e. as entered
     * either in a predicate clause or during prompting
     * from a query.  See convertedValue for the translated version.
     *
     * @see #convertedValue
     * @return String
     */
    public String rawValue()
    {
        return _value;
    }

    /**
     * Returns the display value of this predicate
     *
     * @return Value of the display value
     */
    public String getDisplayValue()
    {
        return _displayValue;
    }

    /**
     * Returns the connecting operator between this term and the next
     * in a complex predicate expression.
     *
     * @see #setConnector
     * @return Value of the connector
     */
    public String connector()
    {
        return _connector;
    }

    /**
     * Returns the format which can be applied to a message to
     * generate a select statement.
     *
     * @see #formSQL
     * @return String
     */
    public String formatter()
    {
        return _formatter;
    }

    /**
     * Returns the SQL string used in this expression
     *
     * @see #formSQL
     * @return String
     */
    public String SQL()
    {
        return _SQL;
    }

    /**
     * Returns the converted value for this predicate, i.e.,
     * the translated form of the raw value, used in place of it
     * when forming SQL.
     *
     * @see #rawValue
     * @see #setConvertedValue
     * @return String
     */
    public String convertedValue()
    {
        return _convertedValue;
    }

    /**
     * Returns a list of the complex predicates which are joined
     * by the connector in a complex predicate expression.  The
     * list can contain both simple and complex predicates.
     *
     * @return List - elements are ExpressionPredicate
     */
    public Array complexPredList()
    {
        return _complexPreds;
    }

    /**
     * Returns true if this predicate is a multi-term (complex) predicate.
     *
     * @return boolean
     */
    public final boolean isComplex()
    {
        return _complex;
    }

    /**
     * Returns true if this predicate is empty.
     *
     * @return boolean
     */
    public final boolean isEmpty()
    {
        return _value.trim().length() == 0;
    }

    /**
     * Returns true if this predicate contains an embedded
     * situation (the function is SIT).
     *
     * @return boolean
     */
    public final boolean hasEmbededSit()
    {
        return _embededSit;
    }

    /**
     * Returns true if this predicate is correlated.
     *
     * @return boolean
     */
    public final boolean isCorrelated()
    {
        return _isCorrelated;
    }

    /**
     * Sets the aggregate function for this predicate.
     *
     * @see #function
     * @param String f the function
     */
    public void setFunction(String f)
    {
        _function = f;
    }

    /**
     * Sets the operator for this predicate, e.g. "=="
     *
     * @param s the operator for this predicate clause
     */
    public void setOper(String s)
    {
        _operator = s;
    }

    /**
     * Sets the visual operator string for this predicate, e.g. equal
     *
     * @param s the English form of the predicate operator
     */
    public void setVisualOperator(String s)
    {
        _operatorV = s;
    }

    /**
     * Sets the format which can be applied to a message to
     * generate a select statement.
     *
     * @see #formSQL
     * @param String format
     */
    public void setFormatter(String format)
    {
        _formatter = format;
    }

    /**
     * Sets the attribute
     *
     * @see #id
     * @param String the attribute name
     */
    public void setAttribute(String attr)
    {
        _attribute = attr;
    }

    /**
     * Sets whether this predicate is correlated
     *
     * @see #isCorrelated
     * @param boolean whether it is correlated
     */
    public void setIsCorrelated(boolean ic)
    {
        _isCorrelated = ic;
    }

    /**
     * Sets the SQL for this predicate (overriding the one
     * computed through formatter and value).
     *
     * @see #formSQL
     * @see #formatter
     */
    public void setSQL(String sql)
    {
        Function func = unit.entry(entryOf.Public, "setSQL(String)");
        _SQL = sql;
        func.exitFunction(_SQL, true);
    }

    /**
     * Sets the converted value for this predicate. A leading "##" is
     * changed to "#'".
     *
     * @see #convertedValue
     * @param String convertedValue
     */
    public void setConvertedValue(String convertedValue)
    {
        // A null argument throws NullPointerException.
        if (convertedValue.length() == 0)
            _convertedValue = "";
        else
        {
            StringBuffer valBuff = new StringBuffer(convertedValue);
            // This reads the second character without checking the length, so a one-character
            // value starting with '#' throws StringIndexOutOfBoundsException.
            if (valBuff.charAt(0) == '#' && valBuff.charAt(1) == '#')
                valBuff.setCharAt(1, '\'');
            _convertedValue = valBuff.toString();
        }
    }

    /**
     * Sets the display value for this predicate
     *
     * @see #formPredicate
     * @param String displayValue
     */
    public void setDisplayValue(String displayValue)
    {
        if (displayValue != null)
            _displayValue = new String(displayValue);
        else
            _displayValue = rawValue();
    }

    /**
     * Sets the table name and the captionName for this predicate
     *
     * @see #setCaptionName
     * @param tableName table name for the field of interest
     */
    public void setTableName(String tableName)
    {
        _tableName = new String(tableName);
        // The caption is looked up again from the new table name, except for embedded situations.
        if (!hasEmbededSit())
            ExpressionHelper.setCaptionNameFromTableName(this); // look up displayName from component tables
    }

    /**
     * Sets the display Name for this predicate
     *
     * @see #captionName
     * @param name caption name for the field
     */
    public void setCaptionName(String name)
    {
        _captionName = FW_Utility.removeControlCharacters(name);
    }

    /**
     * Sets the English form of the operator from the operator
     * if only the symbol supplied, otherwise sets the symbol
     * from the English form if only the English form is set.
     */
    private void operFixup()
    {
        // Symbols are checked before texts. An operator that matches neither keeps the raw string
        // in both _operator and _operatorV.
        if (_operator.equals(EQ.symbol()))
            _operatorV = EQ.symbolText();
        else if (_operator.equals(NE.symbol()))
            _operatorV = NE.symbolText();
        else if (_operator.equals(LT.symbol()))
            _operatorV = LT.symbolText();
        else if (_operator.equals(LE.symbol()))
            _operatorV = LE.symbolText();
        else if (_operator.equals(GT.symbol()))
            _operatorV = GT.symbolText();
        else if (_operator.equals(GE.symbol()))
            _operatorV = GE.symbolText();
        else if (_operator.equals(IN.symbol()))
            _operatorV = IN.symbolText();
        else if (_operator.equals(EQ.symbolText()))
        {
            _operatorV = EQ.symbolText();
            _operator = EQ.symbol();
        }
        else if (_operator.equals(NE.symbolText()))
        {
            _operatorV = NE.symbolText();
            _operator = NE.symbol();
        }
        else if (_operator.equals(LT.symbolText()))
        {
            _operatorV = LT.symbolText();
            _operator = LT.symbol();
        }
        else if (_operator.equals(LE.symbolText()))
        {
            _operatorV = LE.symbolText();
            _operator = LE.symbol();
        }
        else if (_operator.equals(GT.symbolText()))
        {
            _operatorV = GT.symbolText();
            _operator = GT.symbol();
        }
        else if (_operator.equals(GE.symbolText()))
        {
            _operatorV = GE.symbolText();
            _operator = GE.symbol();
        }
        else if (_operator.equals(IN.symbolText()))
        {
            _operatorV = IN.symbolText();
            _operator = IN.symbol();
        }
    }

    /**
     * Returns the final connecting operator from this predicate to another
     * predicate.  This is either this predicate's connector or, if this is
     * a complex predicate, the connector of the last term in this predicate's
     * list of terms.
     *
     * @see #formPredicate
     * @see #predicate
     * @return String
     */
    public String finalConnector()
    {
        // With a single term the connector belongs to this object; otherwise the last sub-term's
        // connector is returned. With a value and no sub-terms (count 1) this object's connector
        // is used, but with no value and no sub-terms back() is called on an empty list.
        if (predicateCount() == 1)
            return _connector;
        return ((ExpressionPredicate) _complexPreds.back()).connector();
    }

    /**
     * Sets the final connecting operator from this predicate to another
     * predicate.  If this is a complex predicate, this sets the final
     * connecting operator from the last term in this predicate's list of terms
     * to another predicate.
     *
     * @see #formPredicate
     * @see #predicate
     * @param connector String
     */
    public void setFinalConnector(String connector)
    {
        // This recurses into the last sub-term, so the connector is set on the deepest last term
        // of a nested complex predicate.
        if (predicateCount() == 1)
            _connector = new String(connector);
        else
            ((ExpressionPredicate) _complexPreds.back()).setFinalConnector(new String(connector));
    }

    /**
     * Returns the predicate clause this predicate was built from, or
     * the formed predicate if there is none.
     * 
     * @return String
     */
    public String predicate()
    {
        // The stored clause text wins when present; otherwise a plain untranslated form is built.
        if (_predicate.length() > 0)
            return _predicate;
        return formPredicate(false, false, false, false);
    }

    /**
     * Sets the value for this predicate (overriding any previous complex
     * predicates used).
     *
     * @see #value
     * @param String value
     */
    public void setValue(String value)
    {
        // Setting the value drops all sub-terms, so a complex predicate goes back to a single
        // term.
        _complexPreds.clear();
        if (value != null)
            _value = new String(value);
        else
            _value = "";
    }

    /**
     * Gets the display name for this predicate
     *
     * @see #captionName(boolean) 
     * @return caption name for the field of interest
     */
    public String captionName()
    {
        return captionName(false); 
    }

    /**
     * Gets the caption name for this predicate, stripping prefixed
     * table names if not told to do otherwise.
     *
     * @see #captionName() 
     * @param full if true, do not strip any prefixes; if false, do
     		strip prefixed table names where appropriate
     * @return caption name for the field of interest
     */
    public String captionName(boolean full)
    {
        // The caption falls back to the table name and then to the attribute, whichever is first
        // non-empty.
        String captionName = new String(_captionName);

		if (captionName.length() == 0)
		    captionName = new String(_tableName);                
        
		if (captionName.length() == 0)
		    captionName = new String(_attribute);
		            
        String lhsTableName = new String(_id);
        String rhsTableName = new String(_topID);

        /* Strip out prefixed table names */
        if (!hasEmbededSit() )
        {
            int i = lhsTableName.indexOf(".");
            if (i >= 0)
                lhsTableName = lhsTableName.substring(0, i);
            i = rhsTableName.indexOf(".");
            if (i >= 0)
                rhsTableName = rhsTableName.substring(0, i);
		    
            // The table prefix is stripped from the caption only when this term's table (the part
            // of _id before the first '.') equals the top term's table. When the part after the
            // '.' is the literal "null", the part before it is kept instead.
            if (!full && lhsTableName.equals(rhsTableName))
            {
                // Strip off table name specified in caption/tag of attribute
                i = captionName.indexOf(".");
                if (i >= 0)
                {
                    String thisCaptionName = captionName.substring(i + 1);
                    if (!thisCaptionName.equals("null"))
                        captionName = thisCaptionName;
                    else
                        captionName = captionName.substring(0, i);
                }
            }
        } /* End of stripping out prefixed table names */
        
        return captionName;
    }

    /**
     * Gets the value for this predicate (including multiple predicates)
     *
     * @return value for the field of interest
     */
    public String value()
    {
        StringBuffer val = new StringBuffer(_value);
        if (predicateCount() > 1)
        {
            Enumeration enumeration = _complexPreds.elements();
            // Each connector is the one stored on the term before it: first this object's
            // _connector, then each sub-term's. The opening parenthesis comes only after the first
            // connector. For example, value "5" with sub-term "x > 3" gives "5 AND ( x > 3)".
            String connector = _connector;
            boolean firstTime = true;
            while (enumeration.hasMoreElements())
            {
                ExpressionPredicate p = (ExpressionPredicate) enumeration.nextElement();
                val.append(" ").append(connector);
                if (firstTime)
                {
                    val.append(" (");
                    firstTime = false;
                }
                val.append(" ").append(p.formPredicate(true,false,false,true));
                connector = p._connector;
            }
            val.append(")");
        }
        return val.toString();
    }

    /**
     * Returns the number of complex predicates in this predicate,
     * plus one if this predicate itself has a value.
     *
     * @return the number of predicates in this predicate
     */
    public int predicateCount()
    {
        // The count is the number of sub-terms plus one when this object has a non-blank value. A
        // holder with only sub-terms and a blank value counts just the sub-terms, and
        // getPredicate(0) still returns this object.
        int count = _complexPreds.size();
        if (!isEmpty())
            count++;
        return count;
    }

    /**
     * Returns the ith predicate of this predicate, where 0 is this predicate
     * itself.
     *
     * @param int i the index of the desired predicate
     * @return ExpressionPredicate which is at the ith position of this predicate
     */
    public ExpressionPredicate getPredicate(int i) throws IndexOutOfBoundsException
    {
        ExpressionPredicate returnPred = this;
        if (i < 0 || i >= predicateCount())
        {
            int max = predicateCount() - 1;
            throw new IndexOutOfBoundsException("getPredicate index(" + i + " out of range (0 - " + max + ")");
        }
        // Index 0 is this object; index i maps to sub-term i-1.
        if (i > 0)
            returnPred = (ExpressionPredicate) _complexPreds.at(i - 1);
        return returnPred;
    }

    /**
     * Returns a String representation of this predicate.
     * It is the value returned by formPredicate filtered through valueTranslate
     *
     * @see #formPredicate
     */
    public String toString()
    {
        String returnStr = formPredicate(false, false, false, false);
        return returnStr;
    }

    /**
     *   Forms a predicate using the function and/or translation of default values
     *   @param showFunction True to show the function on the predicate formed
     *   @param translateValues  True will translate values if possible
     *   @param lopInitial       True will omit the attribute name of leftmost operand
     *   @param visOperator      Visual operator flag, passed on to nested predicates
     *   @return the predicate
     */
    public String formPredicate(boolean showFunction, boolean translateValues, boolean lopInitial, boolean visOperator)
    {
        return formPredicate(showFunction, translateValues, lopInitial, visOperator, false);
    }

    /**
     *   Forms a predicate using the function and/or translation of default values
     *   @param showFunction True to show the function on the predicate formed
     *   @param translateValues  True will translate values if possible
     *   @param lopInitial       True will omit the attribute name of leftmost operand
     *   @param visOperator      Visual operator flag, passed on to nested predicates
     *   @param prefixSplat      True will prefix leftmost operand with a splat
     *   @return the predicate
     */
    public String formPredicate(boolean showFunction, boolean translateValues, boolean lopInitial, boolean visOperator, boolean prefixSplat)
    {
        return formPredicate(showFunction, translateValues, lopInitial, visOperator, prefixSplat, false);
    }

    /**
     *   Forms a predicate using the function and/or translation of default values
     *   @param showFunction True to show the function on the predicate formed
     *   @param translateValues  True will translate values if possible
     *   @param lopInitial       True will omit the attribute name of leftmost operand
     *   @param visOperator      Visual operator flag, passed on to nested predicates
     *   @param prefixSplat      True will prefix leftmost operand with a splat
	 *   @param replaceColumnname   true will use the ATT table's caption as the columnname
     *   @return the predicate
     */
    public String formPredicate(boolean showFunction, boolean translateValues, boolean lopInitial,
            boolean visOperator, boolean prefixSplat, boolean replaceColumnname)
    {
        return formPredicate(showFunction, translateValues, lopInitial, visOperator, prefixSplat, replaceColumnname, false);
    }

    /**
     * Forms a predicate using the function and/or translation of default values
     * @param showFunction True to show the function on the predicate formed
     * @param translateValues  True will translate values if possible
     * @param lopInitial       True will omit the attribute name of leftmost operand
     * @param visOperator      Visual operator flag, passed on to nested predicates
     * @param prefixSplat      True will prefix leftmost operand with a splat
     * @param replaceColumnname   true will use the ATT table's caption as the columnname
     * @param useDisplayValue	   true will use the display value for the predicate
     * @return the predicate
     */
    public String formPredicate(boolean showFunction, boolean translateValues, boolean lopInitial,
            boolean visOperator, boolean prefixSplat, boolean replaceColumnname, boolean useDisplayValue)
    {
        Function func = unit.entry(entryOf.Public, "formPredicate(boolean,boolean,boolean,boolean,boolean,boolean)");
        if (func.isTracing(classOf.Detail))
        {
            func.print("showFunction = " + Boolean.toString(showFunction));
            func.print("translate = " + Boolean.toString(translateValues));
            func.print("lopInitial = " + Boolean.toString(lopInitial));
            func.print("visOper = " + Boolean.toString(visOperator));
            func.print("prependSplat = " + Boolean.toString(prefixSplat));
            func.print("useATT_Caption = " + Boolean.toString(replaceColumnname));
        }

		/* Replace tag with caption name... */
		String att_Caption = null;
		// The caption property of the attribute is used as the column name. Any lookup failure is
		// ignored and the table name is used instead.
		if (replaceColumnname && _attribute != null && _attribute.length() > 0)
		{
			try {
				Attribute att = null;
				if (_attribute.startsWith("#"))
					att = Attribute.getAttribute(_attribute.substring(1));
				else
					att = Attribute.getAttribute(_attribute);
				if (att != null)
				{
					Object tmp = att.getProperty("-16009");
					if (tmp instanceof String)
						att_Caption = FW_Utility.removeControlCharacters(((String)tmp).trim());
				}
			}
			catch (Exception caperr)
			// Ignore any exceptions
			{}
		}
        
        StringBuffer newPred = new StringBuffer();
        boolean parenth = false;

        // A non-complex predicate is printed from its clause text only. The function, operator and
        // value fields are not used for it.
        if (!isComplex())
            newPred.append(_predicate);
        else
        {
            // A complex predicate with a blank value produces an empty string, even if it holds
            // sub-terms.
            if (!isEmpty())
            {
                if (predicateCount() > 1)
                {
                    newPred.append("(");
                    parenth = true;
                }
                String lhv, rhv;
                if (translateValues)
                {
                    if (prefixSplat)
                        lhv = captionName(true);
                    else
                        lhv = captionName(false);
                    rhv = useDisplayValue==true ? getDisplayValue() : rawValue();
                }
                else
                {
					/* If want to use replaced caption name and it's found, use that */
					if (replaceColumnname && att_Caption != null && att_Caption.length() > 0)
						lhv = att_Caption;
					else /* use the original name */
                    	lhv = tableName();				
					
                    // When values are not translated, a non-blank converted value takes precedence
                    // over the display or raw value, just as in _formSQL().
                    if (convertedValue().trim().length() > 0)
                        rhv = convertedValue();
                    else
                        rhv = useDisplayValue==true ? getDisplayValue() : rawValue();
                }
                // getDisplayValue() may be null until setDisplayValue() is called, so the raw
                // value is used instead.
                if (rhv == null)
                    rhv = rawValue();
                
				if (hasEmbededSit())
                {
                    // The situation prefix is removed from the left-hand name before the value is
                    // checked.
                    if (lhv.startsWith(Attribute.SIT_ATTRIBUTE_PREFIX))
                        lhv = lhv.substring(Attribute.SIT_ATTRIBUTE_PREFIX.length());
                    // Only the first character of the value is tested, so a value starting with
                    // 'Y' becomes TRUE_STR and one starting with 'N' becomes FALSE_STR; any other
                    // value is kept as it is. An empty value throws
                    // StringIndexOutOfBoundsException here.
                    if (rhv.charAt(0) == 'Y')
                        rhv = TRUE_STR;
                    else if (rhv.charAt(0) == 'N')
                        rhv = FALSE_STR;
                }
                else
                    rhv = ExpressionHelper.tryToConvertValueToEnumeration(tableName(), rhv.trim());

                // With showFunction, the VALUE function is printed only when prefixSplat is set.
                // In that form the function is followed by a space, for example "*VALUE attr ==
                // 5"; the other form uses parentheses, for example "AVG(attr) > 5".
                if (showFunction && (!_function.equals("VALUE") || prefixSplat))
                {
                    if (prefixSplat)
                        newPred.append("*");
                    newPred.append(_function);
                    if (!prefixSplat)
                        newPred.append("(");
                    else
                        newPred.append(" ");
                }
                if (!lopInitial)
                    newPred.append(lhv);
                // This must stay in step with the opening test above. A closing ") " is written
                // only where "(" was written; every other case needs a single space before the
                // operator.
                if (showFunction && !_function.equals("VALUE") && !prefixSplat)
                    newPred.append(") ");
                else
                    newPred.append(" ");

                newPred.append(_operator).append(" ");
                if (translateValues)
                    newPred.append(rhv);
                else
                    newPred.append(valueTranslate(rhv));

                if (predicateCount() > 1)
                {
                    Enumeration enumeration = _complexPreds.elements();
                    // This uses the same chaining as value(): the connector written before each
                    // sub-term is the previous term's _connector, and only the whole sub-term list
                    // is put in parentheses.
                    String terms = _connector;
                    boolean firstTime = true;
                    while (enumeration.hasMoreElements())
                    {
                        ExpressionPredicate p = (ExpressionPredicate) enumeration.nextElement();
                        newPred.append(" ").append(terms).append(" ");
                        if (firstTime)
                        {
                            newPred.append("(");
                            firstTime = false;
                        }
                        // Nested terms are always formed with lopInitial false, so only the
                        // leftmost operand of the top term can be left out.
                        newPred.append(p.formPredicate(showFunction, translateValues, false, visOperator, prefixSplat));
                        terms = p._connector;
                        // With prefixSplat the connector before the next sub-term gets a "*", for
                        // example "*AND".
                        if (prefixSplat)
                            terms = new StringBuffer().append("*").append(terms).toString();
                    }
                    newPred.append(")");
                }
                if (parenth)
                    newPred.append(")");
            }
        }
        // Trimming removes the trailing space left by valueTranslate() and any leading blank left
        // when lopInitial drops the left operand.
        String tmp = newPred.toString().trim();
        String retValue = new String(tmp);        
        func.exitFunction(retValue);
        return retValue;
    }

    /**
     *   Converts a value from VALUE format to table format.
     *   @param value the VALUE specification
     *   @return the value in table format
     */
    public String valueTranslate(String value)
    {
        // Embedded situation values are returned without translation.
        if (hasEmbededSit())
            return value;
        StringBuffer outputvalue = new StringBuffer();
        // Splitting on single spaces joins runs of spaces into one and always leaves a trailing
        // space after the last token.
        StringTokenizer st = new StringTokenizer(value, " ");
        while (st.hasMoreTokens())
        {
            String token = st.nextToken();
            // A "#" token is treated as an attribute reference. The '#' is removed, and if a quote
            // follows, every single quote in the token is turned into a space and trimmed, so
            // "#'T.C'" becomes "T.C" before conversion to a table name. A bare "#" is copied
            // unchanged.
            if (token.startsWith("#") && token.length() > 1)
            {
                String workToken = new String(token.substring(1));
                if (workToken.startsWith("'"))
                    workToken = workToken.replace('\'', ' ').trim();
                outputvalue.append(ExpressionHelper.convertToTableName(workToken));
            }
            else
                outputvalue.append(token);
            outputvalue.append(" ");
        }
        return outputvalue.toString();
    }

    /** Replace the attribute name in this predicate with a new one.
     * Update the id, topID, attribute, and captionName to reflect the new attribute.
     *
     * @param attribute Attribute to replace.
     */
    public void replaceAttribute(Attribute attribute)
    {
        StringBuffer property = new StringBuffer();
        property.append((String) attribute.getProperty("-16002")).append(".");
        property.append((String) attribute.getProperty("-16003"));
        _id = new String(property.toString());
        _topID = new String(property.toString());
        _attribute = new String("#" + property.toString());
        property.setLength(0);
        property.append((String) attribute.getProperty("-16000")).append(".");
        property.append((String) attribute.getProperty("-16009"));
        this.setCaptionName(property.toString());
        property.setLength(0);
        // The table name is written in the quoted form "#'table.column'", which valueTranslate()
        // also accepts.
        property.append("#'").append((String) attribute.getProperty("-16002")).append(".");
        property.append((String) attribute.getProperty("-16003")).append("'");
        this.setTableName(property.toString());
		
		/* Replace #tableName.columnname in the SQL, if available */
		if (_SQL != null)
		{
			// The SQL text from the first '#' up to the next space is replaced with the new
			// attribute. If no space follows the tag, _SQL is left unchanged.
			int chk = _SQL.indexOf("#");
			/* an SQL is available if the original tag can be found */
			if (chk >= 0)
			{
				String tmpStr = _SQL.substring(chk);
				chk = tmpStr.indexOf(" ");
				if (chk >= 0)
				{
					StringBuffer sb = new StringBuffer(_SQL.substring(0, _SQL.indexOf("#")));
					sb.append(_attribute);
					sb.append(_SQL.substring(_SQL.indexOf("#") + chk));
					setSQL(sb.toString());
				}
			}
		}
    }

    /**
     *   Returns a full predicate possibly formed with an alternate SQL.
     *   @return the SQL to be used as a where clause in a select statement
     */
    public String formSQL()
    {
        // A blank value gives empty SQL, even when sub-terms are present.
        if (isEmpty())
            return "";
        StringBuffer SQLStatement = new StringBuffer(_formSQL());

        if (predicateCount() > 1)
        {
            Enumeration enumeration = _complexPreds.elements();
            // Sub-term SQL is joined with the same previous-term connector chaining as value(),
            // but without parentheses.
            String tempConnector = _connector;
            while (enumeration.hasMoreElements())
            {
                ExpressionPredicate tmp = (ExpressionPredicate) enumeration.nextElement();
                SQLStatement.append(" ").append(tempConnector).append(" ").append(tmp._formSQL());
                tempConnector = tmp._connector;
            }
        }
        return SQLStatement.toString();
    }

    /** Forms an individual SQL predicate, used by formSQL.
     * @return SQL string for this predicate.
     */
    private String _formSQL()
    {
        Function func = unit.entry(entryOf.Public, "_formSQL()");
        String returnStatement;
        // A non-empty _SQL set through setSQL() replaces the formatted clause completely.
        if (_SQL.length() > 0)
        {
            if (func.isTracing(classOf.Detail))
                func.print("alternate SQL provided");
            returnStatement = _SQL;
        }
        else
        {
            // The arguments fill the default formatter "{0}({1}) {2} {3}" as function, table name,
            // operator and value, for example "AVG(T.C) > 5".
            String values[] = new String[4];
            values[0] = _function;
            values[1] = tableName();
            values[2] = _operator;
            if (_convertedValue.length() > 0)
                values[3] = _convertedValue;
            else
                values[3] = _value;
            if (func.isTracing(classOf.Detail))
            {
                func.print("values[0] = " + values[0]);
                func.print("values[1] = " + values[1]);
                func.print("values[2] = " + values[2]);
                func.print("values[3] = " + values[3]);
            }

            returnStatement = FixMessageFormat.format(_formatter, values);
        }
        func.exitFunction(returnStatement);
        return returnStatement;
    }

    /** Sets expression predicate quick flag.
     * 
     * @param quick Boolean, true if quick requested.
     */
    public void setQuick(boolean quick)
    {
        _quick = quick;
    }

    /** Gets expression predicate quick flag.
     * 
     * @return Boolean, true if quick requested.
     */
    public boolean isQuick()
    {
        return _quick;
    }

    /**
     * Returns the isEnum flag
     * 
     * @return boolean
     */
    public boolean isEnum()
    {
        return _isEnum;
    }

    /**
     * Sets the isEnum flag
     * 
     * @param	enabled
     */
    public void setIsEnum(boolean enabled)
    {
        _isEnum = enabled;
    }

    /**
     * Returns the group
     * 
     * @return Group
     */
    public Array get_group()
    {
        return _group;
    }

    /**
     * Sets the group
     * 
     * @param	group
     */
    public void set_group(Array group)
    {
        this._group = group;
    }

    /**
     * Returns the attributeType
     * 
     * @return Long
     */
    public Long getAttributeType()
    {
        return _attributeType;
    }

    /**
     * Sets the attributeType
     * 
     * @param	attributeType
     */
    public void setAttributeType(Long attributeType)
    {
        this._attributeType = attributeType;
    }
}
