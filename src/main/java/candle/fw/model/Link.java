/*
 * Models a link from a source to a target as a property set. Its SYMBOL_ASSIGNS group holds
 * expression strings that decide whether the link is enabled, whether its context is available and
 * whether the target opens in a new window. Its PROPERTY_ASSIGNS list holds name/expression pairs
 * for target properties. getEditorPanel builds an editor panel and stores its data pool in a
 * field, which saveEditorPanelData then reads back, so a save must follow a get on the same
 * instance. saveSourceContext records the pool's contexts into SOURCE_CONTEXT and builds the
 * context expression that contextIsAvailable later evaluates. pushLinkContext or
 * pushLinkSourceContext opens a frame in a PropertyContextPool, and popLinkContext closes it.
 */
package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.model.ExpressionPeer;
import candle.kjr.model.FilterPeer;
import candle.kjr.model.LinkPeer;
import candle.kjr.model.WorkplacePeer;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.PanelDataPool;
import candle.kjr.resource.Bundle;
import candle.kjr.resources.KjrBundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.predicates.LessCollator;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Link is itself a PropertySet, so its groups (SYMBOL_ASSIGNS, PROPERTY_ASSIGNS, SOURCE_CONTEXT)
 * are named properties copied by super.copy, while the source and target ids are separate fields
 * copied by copy.
 */
public class Link extends PropertySet implements LinkPeer
{

    /**
     * Used to trace function entry and exit for this class.
     */
    static Unit unit = new Unit("Link", "candle.fw.model", "1.17");

    // ObjectTypeMgr class and its getProperty method, resolved reflectively in the static initializer
    public static Class classObjectTypeMgr = null;

    /**
     * Stays null when the class or the method cannot be resolved, and saveSourceContext tests both
     * fields before each call. It is invoked with a null target, which reflection accepts only for
     * a static method.
     */
    public static Method methodGetProperty = null;

    // Cached parameter classes for the reflective lookup
    static Class typedClass;

    /**
     * Filled by the ternaries in the static block, so classForName runs at most once per name.
     */
    static Class stringClass;

    private static final String IBMCopyright = FW_Globals.IBMCopyright;

    /**
     * Resolves the getProperty(Typed, String) method by name when the class loads. A failed lookup
     * is caught as an Exception, and both fields stay null if forName fails.
     */
    static
    {
        try
        {
            classObjectTypeMgr = Class.forName("candle.fw.pres.ObjectTypeMgr");
            if (classObjectTypeMgr != null)
            {
                Class parmTypes[] = new Class[2];

                // classForName rethrows a missing class as NoClassDefFoundError, which is an
                // Error, so the catch below does not intercept it.
                parmTypes[0] = (typedClass != null) ? typedClass : (typedClass = classForName("candle.kjr.util.Typed"));

                parmTypes[1] = (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String"));

                methodGetProperty = classObjectTypeMgr.getMethod("getProperty", parmTypes);
            }
        }

        catch (java.lang.Exception catchEx)
        {
            // The trace scope is opened only on failure and is exited straight after the message
            // is printed.
            Function f = unit.entry(entryOf.Public, "Link - STATIC block");
            f.print("EXCEPTION: Dynamic class load attempt has failed: " + catchEx.toString());
            f.exit();
        }
    }

    /**
     * Key in SYMBOL_ASSIGNS whose expression isEnabled evaluates first.
     */
    public final static String ENABLED_SYMBOL = "linkIsEnabled";

    /**
     * Key in SYMBOL_ASSIGNS for the context expression that saveSourceContext writes and
     * contextIsAvailable reads.
     */
    public final static String CONTEXT_SYMBOL = "contextIsAvailable";

    /**
     * Key in SYMBOL_ASSIGNS read by openTargetInNewWindow.
     */
    public final static String OPENTARGET_SYMBOL = "openTargetInNewWindow";

    /**
     * TRUE and FALSE are stored as expression text and are only turned into booleans when the pool
     * evaluates them.
     */
    public final static String TRUE = "true";

    public final static String FALSE = "false";

    /**
     * Copied by reference in copy, even for a deep copy.
     */
    private Object sourceId;

    /**
     * getSelectionMode casts this to PBased and setSelectionMode casts it to MutablePBased.
     * toDebugString lists its elements only when it is a PBasedArray.
     */
    private Object targetId;

    /**
     * Set by each getEditorPanel call on a Typed node and read by saveEditorPanelData. Being
     * transient, it does not survive serialization.
     */
    private transient PBasedPanelDataPool pool;

    /**
     * Only cleared and released by cleanup.
     */
    private transient PBasedTree tree;

    private transient PBasedModel symbolGroup;

    private transient PBasedModel propertyGroup;

    /**
     * Fallback selection mode, used when there is no targetId to hold the SELECTION_MODE property.
     */
    private transient Object targetSelectionMode;

    /**
     * Set to null by cleanup.
     */
    private transient LessCollator ignoreCase = new LessCollator(FW_Utility.makeIgnoreCaseCollator());

    private static final long serialVersionUID = 262144L;

    //! <Link> Construct an empty Link.
    /*!
     * Creates the SYMBOL_ASSIGNS group with the link enabled and the
     * target opened in the same window.
     */
    public Link()
    {
        // Key -1021 gets the group's class name and -1021A the type kfw.LinkSymbolsGroup, the same
        // layout that pushLinkSourceContext builds.
        PropertySet symbolAssigns = new PropertySet();
        symbolAssigns.putProperty("-1021", symbolAssigns.getClass().getName());
        symbolAssigns.putProperty("-1021A", "kfw.LinkSymbolsGroup");
        // Enabled defaults to the expression "true" and new window to "false". No context
        // expression is set, so contextIsAvailable falls back to "true" until saveSourceContext
        // writes one.
        symbolAssigns.putProperty(ENABLED_SYMBOL, TRUE);
        symbolAssigns.putProperty(OPENTARGET_SYMBOL, FALSE);
        this.putProperty("SYMBOL_ASSIGNS", symbolAssigns);
    }

    //! <Link> Construct the Link as a copy of <other>.
    /*!
     * @param other
     *     Link object to be copied.
     *
     * @param deep
     *     Indicates whether object is to be a shallow copy or
     *     deep-copy of <other>.
     */
    public Link(Link other, boolean deep)
    {
        // The default constructor body does not run here, so this link gets SYMBOL_ASSIGNS only
        // through super.copy from other.
        copy(other, deep);
    }

    //! <Link> Make a shallow copy of this Link object.
    /*!
     * Use the <link>cloneShallow</link> method to get a shallow copy of this Link object.
     *
     * @return the copy, or null if it could not be made.
     */
    public Object clone()
        throws java.lang.CloneNotSupportedException
    {
        // Starts as null and is returned as null if cloneShallow throws, because the exception is
        // swallowed.
        java.lang.Object l = null;

        try
        {
            l = this.cloneShallow();
        }

        catch (java.lang.Exception e)
        {
            // Do nothing.
        }

        return l;
    }

    //! <Link> Make a shallow copy of this Link object.
    /*!
     * @return the copy, or null if it could not be made.
     */
    public Object cloneShallow()
        throws java.lang.CloneNotSupportedException
    {
        // Returned as null if construction throws.
        Link l = null;

        try
        {
            // copy rejects only a null argument, which this cannot be, so any failure comes from
            // the super.copy call.
            l = new Link(this, false);
        }

        catch (java.lang.Exception ex)
        {
            // Do nothing.
        }

        return l;
    }

    //! <Link> Make a deep copy of this Link object.
    /*!
     * @return the copy, or null if it could not be made.
     */
    public Object cloneDeep()
        throws java.lang.CloneNotSupportedException
    {
        Link l = null;

        try
        {
            l = new Link(this, true);
        }

        catch (java.lang.Exception ex)
        {
            // Do nothing.
        }

        return l;
    }

    //! <Link> Copy the contents of <link> into this link.
    /*!
     * @param link
     *    Link object to be copied.
     *
     * @param deep
     *    Indicates whether a deep copy is made.
     */
    public void copy(Link link, boolean deep)
    {
        Object invoked = null;

        // Indicate entrance to method.
        Function f = unit.entry(entryOf.Restricted, "copy(Link,boolean)");

        // The check comes before super.copy, so a null argument changes nothing on this link.
        if (link == null)
        {
            throw new java.lang.NullPointerException();
        }

        // Copy the base property set.
        super.copy(link, deep);

        // Transient editing state (pool, tree, groups, selection mode) is not copied. The copy
        // starts without it.
        this.sourceId = link.sourceId;

        this.targetId = link.targetId;

        // Indicate exit from method.
        f.exit();
    }

    /**
     * Links have no id of their own, which is why equals falls back to identity.
     */
    public Object getId()
    {
        return null;
    }

    public void setId(int val)
    {
        // No operation.
    }

    public Object getSourceId()
    {
        return sourceId;
    }

    public void setSourceId(Object sourceId)
    {
        this.sourceId = sourceId;
    }

    public Object getTargetId()
    {
        return targetId;
    }

    public void setTargetId(Object targetId)
    {
        this.targetId = targetId;
    }

    /**
     * The name and description are null here, and toString passes them through
     * NamedAttributeHelper.resolveText.
     */
    public String getName()
    {
        return null;
    }

    public void setName(String name)
    {
        // No operation.
    }

    public String getDescription()
    {
        return null;
    }

    public void setDescription(String desc)
    {
        // No operation.
    }

    /**
     * The filter methods report no filters and reject additions.
     */
    public int getFilterCount()
    {
        return 0;
    }

    public Vector getFilters()
    {
        return null;
    }

    public void setFilters(Vector filters)
    {
        // No operation.
    }

    public boolean addFilter(FilterPeer filter)
    {
        return false;
    }

    public FilterPeer getFilter(int index)
    {
        return null;
    }

    //!  <Link>		
    /*!
     * Return a display name.
     *
     * @return Link name, followed by the description if there is one.
     */
    public String toString()
    {
        java.lang.String s = null;

        java.lang.String rawName = this.getName();
        java.lang.String rawDesc = this.getDescription();

        java.lang.String name = NamedAttributeHelper.resolveText(rawName);
        java.lang.String desc = NamedAttributeHelper.resolveText(rawDesc);

        // The separator is added only for a non-empty description. For example, name "Load" with
        // description "busy" gives "Load  --  busy", while an empty description gives just "Load".
        if (desc != null && desc.length() > 0)
        {
            s = name + "  --  " + desc;
        }
        else
        {
            s = name;
        }

        return s;
    }

    //!  <Link>		
    /*!
     * General purpose method to obtain string representation of the object for diagnostics
     *
     * @return String version of object.
     */
    public String toDebugString()
    {
        java.lang.String s = null;
        // A header with the display name, then the base property dump, then each group that is
        // present.
        java.lang.StringBuffer sb = new java.lang.StringBuffer("****************** LINK - " + this.toString() + ":\n");

        sb.append(super.toString());

        // Each PROPERTY_ASSIGNS element is followed by a newline. SOURCE_CONTEXT elements below
        // are concatenated with no separator.
        PBasedList assigns = (PBasedList) this.getProperty("PROPERTY_ASSIGNS");
        if (assigns != null)
        {
            sb.append("\n---> ").append("PROPERTY_ASSIGNS").append(":").append(assigns.getProperties().toString());
            for (Enumeration e = assigns.elements(); e.hasMoreElements();)
            {
                Object o = e.nextElement();
                sb.append(o.toString()).append("\n");
            }
        }

        assigns = (PBasedList) this.getProperty("SOURCE_CONTEXT");
        if (assigns != null)
        {
            sb.append("\n---> ").append("SOURCE_CONTEXT").append(":").append(assigns.getProperties().toString());
            for (Enumeration e = assigns.elements(); e.hasMoreElements();)
            {
                Object o = e.nextElement();
                sb.append(o.toString());
            }
        }

        Object targetID = this.getTargetId();

        // Target details are listed only when the target id is a PBasedArray. Other target types
        // are left out.
        if (targetID instanceof PBasedArray)
        {
            PBasedArray target = (PBasedArray) targetID;

            sb.append("\nTARGET_ID: ").append(target.toString());
            for (Enumeration e = target.elements(); e.hasMoreElements();)
            {
                Object o = e.nextElement();
                sb.append(o.toString());
            }
        }

        s = sb.toString();

        return s;
    }

    /**
     * These accessors report no assignments, because the real symbol and property assignments live
     * in the SYMBOL_ASSIGNS and PROPERTY_ASSIGNS properties.
     */
    public int getSymbolAssignsCount()
    {
        return 0;
    }

    public Enumeration getSymbolAssigns()
    {
        return null;
    }

    public void setSymbolAssigns(Enumeration assigns)
    {
        // No operation.
    }

    public int getTargetPropertyAssignsCount()
    {
        return 0;
    }

    public Enumeration getTargetPropertyAssigns()
    {
        return null;
    }

    public void setTargetPropertyAssigns(Enumeration assigns)
    {
        // No operation.
    }

    /**
     * Returns null when nodeData is not Typed. Otherwise the node type selects an expression
     * editor or an instruction panel.
     */
    public CPanel getEditorPanel(Object nodeData, Hashtable panelData)
    {
        CPanel p = null;
        Bundle bundle = KjrBundle.getBundle();

        if (nodeData instanceof Typed)
        {
            Hashtable params = new Hashtable();
            // A fresh pool replaces the previous one on each call, so a later saveEditorPanelData
            // reads the values of the most recently built panel.
            pool = new PBasedPanelDataPool();
            String nodeType = ((Typed) nodeData).getType();
            if (nodeType.equals("kfw.LinkSymbol"))
            {
                params.put("workplace", panelData.get("workplace"));
                params.put("link", panelData.get("link"));
                p = bundle.getPanel("panels/ExpressionBuilderPanel.ser", params, false);
                PropertySet symbolAssigns = (PropertySet) this.getProperty("SYMBOL_ASSIGNS");
                if (symbolAssigns != null)
                {
                    // The node's -1020 property is the key into SYMBOL_ASSIGNS. A missing entry
                    // gives an empty expression, so the editor opens blank.
                    String symbolName = (String) ((PBased) nodeData).getProperty("-1020");
                    String symbolDef = (String) symbolAssigns.getProperty(symbolName);
                    if (symbolDef == null)
                    {
                        symbolDef = "";
                    }
                    // The workplace from panelData builds the expression. The pool gets both the
                    // expression object and the first element of its external-text pair.
                    ExpressionPeer expr = ((WorkplacePeer) params.get("workplace")).makeExpression(this);
                    expr.setFromInternalString(symbolDef);
                    pool.setInitialValue("expression", expr);
                    pool.setInitialValue("expressionText", expr.toExternalString().first);
                    // The pool is attached only when SYMBOL_ASSIGNS exists. Otherwise the panel is
                    // returned without these initial values.
                    p.setData(pool);
                }
            }
            else if (nodeType.equals("kfw.LinkTargetProperty") || nodeType.equals("kfw.PropDesc"))
            {
                params.put("workplace", panelData.get("workplace"));
                params.put("link", panelData.get("link"));
                p = bundle.getPanel("panels/ExpressionBuilderPanel.ser", params, false);
                String text = null;
                Object propName = ((PBased) nodeData).getProperty("-1020");
                PBasedList assigns = (PBasedList) this.getProperty("PROPERTY_ASSIGNS");
                if (assigns != null)
                {
                    // A linear search compares each pair's key with the node's -1020 value as
                    // strings, and the first match wins. Its text is resolved before it fills the
                    // editor.
                    for (PBasedContainer.Iterator e = assigns.begin(); e.hasMoreElements();)
                    {
                        Pair pair = (Pair) e.nextElement();
                        if (((String) pair.first).equals(propName.toString()))
                        {
                            text = (String) pair.second;
                            text = NamedAttributeHelper.resolveText(text);
                            break;
                        }
                    }
                }
                // No matching pair, or no PROPERTY_ASSIGNS list at all, gives an empty expression.
                // Unlike the symbol branch, the pool is attached in every case.
                if (text == null)
                {
                    text = "";
                }

                ExpressionPeer expr = ((WorkplacePeer) params.get("workplace")).makeExpression(this);
                expr.setFromInternalString(text);
                pool.setInitialValue("expression", expr);
                pool.setInitialValue("expressionText", expr.toExternalString().first);
                p.setData(pool);
            }
            else
            {
                // Group and other node types get an instruction panel. Only the infoId changes,
                // with the overview text as the fallback for unknown types.
                if (nodeType.equals("kfw.LinkSymbolsGroup"))
                {
                    params.put("infoId", "kfw.slide.linkcontextsymbols");
                }
                else if (nodeType.equals("kfw.LinkPropertiesGroup"))
                {
                    params.put("infoId", "kfw.slide.linkcontextproperties");
                }
                else
                {
                    params.put("infoId", "kfw.slide.linkcontextoverview");
                }
                params.put("workplace", panelData.get("workplace"));
                p = bundle.getPanel("panels/InstructionPanel.ser", params, false);
            }
        }

        return p;
    }

    /**
     * Reads the values from the pool field, so it must follow getEditorPanel for the same node. A
     * non-Typed node changes nothing.
     */
    public void saveEditorPanelData(CPanel panel, Object nodeData)
    {
        if (nodeData instanceof Typed)
        {
            String nodeType = ((Typed) nodeData).getType();
            if (nodeType.equals("kfw.LinkSymbol"))
            {
                // The return value is discarded, and the value saved below comes from the pool
                // field.
                panel.getData();
                PropertySet symbolAssigns = (PropertySet) this.getProperty("SYMBOL_ASSIGNS");
                if (symbolAssigns != null)
                {
                    // A null expression text leaves the existing symbol untouched. An empty string
                    // is stored as given.
                    String symbolDef = (String) pool.getCurrentValue("expressionText");
                    if (symbolDef != null)
                    {
                        String symbolName = (String) ((PBased) nodeData).getProperty("-1020");
                        symbolAssigns.putProperty(symbolName, symbolDef);
                    }
                }
            }
            else if (nodeType.equals("kfw.LinkTargetProperty") || nodeType.equals("kfw.PropDesc"))
            {
                panel.getData();
                PBasedList assigns = (PBasedList) this.getProperty("PROPERTY_ASSIGNS");
                // The list is created on the first save, so a link without property assignments
                // gets one only when needed.
                if (assigns == null)
                {
                    assigns = new PBasedList();
                    this.putProperty("PROPERTY_ASSIGNS", assigns);
                }
                Object propName = ((PBased) nodeData).getProperty("-1020");
                Pair pr = null;
                boolean foundEntry = false;
                // The loop stops at the first pair whose key equals propName. It uses equals on
                // the key object rather than the string comparison in getEditorPanel. pr is
                // meaningful only when foundEntry is true.
                for (Enumeration e = assigns.elements(); e.hasMoreElements() && foundEntry == false;)
                {
                    pr = (Pair) e.nextElement();
                    if (pr.first.equals(propName))
                    {
                        foundEntry = true;
                    }
                }

                String contextType = (String) pool.getCurrentValue("expressionText");
                // Non-blank text replaces the matching pair or appends a new one. Blank or null
                // text removes an existing pair, so clearing the editor deletes the assignment.
                // The stored text is resolved but not trimmed, so " x " is kept with its spaces.
                if (contextType != null && contextType.trim().length() > 0)
                {
                    contextType = NamedAttributeHelper.resolveText(contextType);
                    if (foundEntry == true)
                    {
                        assigns.replace(pr, new Pair(propName, contextType));
                    }
                    else
                    {
                        assigns.add(new Pair(propName, contextType));
                    }
                }
                else if (foundEntry == true)
                {
                    assigns.remove(pr);
                }
            }
        }
    }

    public PanelDataPool makePanelDataPool()
    {
        // Returns a new pool and does not touch the pool field that the editor methods share.
        return new PBasedPanelDataPool();
    }

    /**
     * Order of precedence: the target's SELECTION_MODE property (RELATIVE if absent), then the
     * cached mode, then RELATIVE.
     */
    public Object getSelectionMode()
    {
        Object selectionMode = "RELATIVE";
        if (targetId != null)
        {
            selectionMode = ((PBased) targetId).getProperty("SELECTION_MODE", "RELATIVE");
        }
        else if (targetSelectionMode != null)
        {
            selectionMode = targetSelectionMode;
        }
        return selectionMode;
    }

    /**
     * A null mode becomes RELATIVE. The mode is cached and also written onto the target, if there
     * is one, so getSelectionMode reads it back from there.
     */
    public void setSelectionMode(Object mode)
    {
        if (mode == null)
        {
            mode = "RELATIVE";
        }
        if (mode != null)
        {
            targetSelectionMode = mode;
            if (targetId != null)
            {
                ((MutablePBased) targetId).putProperty("SELECTION_MODE", mode);
            }
        }
    }

    /**
     * RELATIVE when the global app context flag is on, ABSOLUTE otherwise.
     */
    public void setDefaultSelectionMode()
    {
        String mode;
        if (CNPGlobalAppContext.isCandleModeEnabled())
        {
            mode = "RELATIVE";
        }
        else
        {
            mode = "ABSOLUTE";
        }
        this.setSelectionMode(mode);
    }

    public void activate()
    {
        // No operation.
    }

    //!  <Link>		
    /*!
     * Evaluates the enabled symbol and, if it is true, the context symbol.
     *
     * @param scenarioData
     *     Pool used to evaluate the symbols.
     *
     * @return false if either evaluation fails or is false.
     */
    public boolean isEnabled(PropertyContextPool scenarioData)
    {
        // Two stages: the enabled expression, then, only if it is true, the context check. Any
        // exception, such as a missing group, a null expression or a non-Boolean result, yields
        // false.
        boolean b = false;

        try
        {
            String isEnabled = (String) ((PBased) this.getProperty("SYMBOL_ASSIGNS")).getProperty(Link.ENABLED_SYMBOL);
            b = ((Boolean) scenarioData.evaluate(isEnabled)).booleanValue();

            if (b)
            {
                b = contextIsAvailable(scenarioData);
            }
        }

        catch (java.lang.Exception catchEx)
        {
            b = false;
        }

        return b;
    }

    //!  <Link>		
    /*!
     * Evaluates the context expression, taken from the current adapter
     * if it defines one, otherwise from the link's context symbol.
     *
     * @param scenarioData
     *     Pool used to evaluate the expression.
     */
    public boolean contextIsAvailable(PropertyContextPool scenarioData)
    {

        Object isEnabled = null;

        // Get the table property from context.
        Enumeration contextList = scenarioData.findContext("kfw.CurrentAdapter");

        // Only the first kfw.CurrentAdapter context is consulted. Its property under the key
        // shown, when not null, takes the place of the link's own context expression.
        if (contextList.hasMoreElements())
        {
            PBased tableOcurrence = ((PropertyContextPool.PropertyContext) contextList.nextElement()).getProperties();
            isEnabled = tableOcurrence.getProperty("SR1-23739307");
        }

        if (isEnabled == null)
        {
            // Falls back to the link's context symbol, or to the text "true" when none is set. A
            // link without SYMBOL_ASSIGNS throws here, outside the try below.
            isEnabled = ((PBased) this.getProperty("SYMBOL_ASSIGNS")).getProperty(Link.CONTEXT_SYMBOL, "true");
        }

        boolean b;

        try
        {
            // A value that is not a String fails the cast, and the catch turns that into false, as
            // it does for any failed evaluation.
            b = ((Boolean) scenarioData.evaluate((String) isEnabled)).booleanValue();
        }

        catch (java.lang.Exception catchEx)
        {
            b = false;
        }

        return b;
    }

    public boolean openTargetInNewWindow(PropertyContextPool scenarioData)
    {
        // Evaluated like the enabled symbol. The constructor's default "false" means a new link
        // opens its target in the same window, and any failure also gives false.
        boolean b = false;

        try
        {
            String isEnabled = (String) ((PBased) this.getProperty("SYMBOL_ASSIGNS")).getProperty(Link.OPENTARGET_SYMBOL);
            b = ((Boolean) scenarioData.evaluate(isEnabled)).booleanValue();
        }

        catch (java.lang.Exception catchEx)
        {
            b = false;
        }

        return b;
    }

    public void saveSourceContext(PropertyContextPool pool)
    {
        // Indicate entrance to method.
        Object o = null;
        // Records selected contexts of the pool into SOURCE_CONTEXT and builds the matching
        // context expression from them.
        Function f = unit.entry(entryOf.Public, "saveSourceContext(PropertyContextPool)");

        PBasedList context = new PBasedList();
        StringBuffer linkActive = new StringBuffer();
        // Contexts are recorded until the first beginFrame marker and again from
        // kfw.EndNavigatorContext onward. For pool order A, beginFrame, B, EndNavigatorContext, C,
        // the records are A, EndNavigatorContext and C at positions 0, 1 and 2. The beginFrame
        // marker and B are skipped.
        boolean foundEntry = true;
        boolean foundExit = false;
        int contextEntryPos = 0;

        for (Enumeration e = pool.elements(); e.hasMoreElements();)
        {
            PropertyContextPool.PropertyContext ctx = (PropertyContextPool.PropertyContext) e.nextElement();
            PBased contextEntry = ctx.getProperties();
            String contextName = ctx.getName();
            if (contextName.equals("kfw.PropertyContextPool.beginFrame"))
            {
                foundEntry = false;
            }
            if (contextName.equals("kfw.EndNavigatorContext"))
            {
                foundExit = true;
            }
            // contextEntry must be Typed, as the casts below require.
            if (foundEntry == true || foundExit == true)
            {
                // Each record holds the entry's id, name and type plus every attribute named in
                // its -1045A array that has a non-null value.
                PropertySet contextRecord = new PropertySet(4);
                Object idProp = null;

                try
                {
                    // The reflective reads are skipped when the static lookup failed. A failure is
                    // printed, and that property is simply left out of the record.
                    if (classObjectTypeMgr != null && methodGetProperty != null)
                    {
                        Object params[] = new Object[2];
                        params[0] = (Typed) contextEntry;
                        params[1] = "-1020";
                        idProp = methodGetProperty.invoke(null, params);
                    }
                }

                catch (java.lang.Exception catchEx)
                {
                    f.print("EXCEPTION: Failed to get id property: " + catchEx.toString());
                }

                String nameProp = null;
                Object nameObj = null;

                try
                {
                    if (classObjectTypeMgr != null && methodGetProperty != null)
                    {
                        Object params[] = new Object[2];
                        params[0] = (Typed) contextEntry;
                        params[1] = "-1022";
                        nameObj = methodGetProperty.invoke(null, params);
                    }
                }

                catch (java.lang.Exception catchEx)
                {
                    f.print("EXCEPTION: Failed to get name property: " + catchEx.toString());
                }

                if (nameObj != null)
                {
                    nameProp = nameObj.toString();
                }

                String typeProp = ((Typed) contextEntry).getType();

                if (idProp != null)
                {
                    contextRecord.putProperty("-1020", idProp);
                }
                if (nameProp != null)
                {
                    contextRecord.putProperty("-1022", nameProp);
                }
                if (typeProp != null)
                {
                    contextRecord.putProperty("-1021A", typeProp);
                }

                Array attributes = (Array) contextEntry.getProperty("-1045A");
                if (attributes != null)
                {
                    for (Enumeration attr = attributes.elements(); attr.hasMoreElements();)
                    {
                        String attrName = (String) attr.nextElement();
                        Object attrValue = contextEntry.getProperty(attrName);
                        if (attrValue != null)
                        {
                            contextRecord.putProperty(attrName, attrValue);
                        }
                    }
                }

                // The record's index in the list equals contextEntryPos, which the expression
                // terms below refer to.
                context.add(contextRecord);

                // A current object adds one equality term per attribute plus a type term. For type
                // T, attribute a and position 2, the first term is "$T:a$ ==
                // $kfw.LinkSymbolsGroup:PBASED.SOURCE_CONTEXT.2.a$". Terms are joined by " &&\n".
                if (contextName.equals("kfw.CurrentObject"))
                {
                    if (attributes != null)
                    {
                        for (Enumeration attr = attributes.elements(); attr.hasMoreElements();)
                        {
                            String attrName = (String) attr.nextElement();
                            if (linkActive.length() > 0)
                            {
                                linkActive.append(" &&\n");
                            }
                            linkActive.append("$").append(typeProp).append(":").append(attrName).append("$ == $kfw.LinkSymbolsGroup:PBASED.SOURCE_CONTEXT.").append(contextEntryPos).append(".").append(attrName).append("$");
                        }
                    }
                    if (linkActive.length() > 0)
                    {
                        linkActive.append(" &&\n");
                    }
                    linkActive.append("$").append(typeProp).append(":-1021A$ == $kfw.LinkSymbolsGroup:PBASED.SOURCE_CONTEXT.").append(contextEntryPos).append(".-1021A$");
                }

                // An adapter context contributes only its type term.
                if (contextName.equals("kfw.CurrentAdapter"))
                {
                    if (linkActive.length() > 0)
                    {
                        linkActive.append(" &&\n");
                    }
                    linkActive.append("$").append(typeProp).append(":-1021A$ == $kfw.LinkSymbolsGroup:PBASED.SOURCE_CONTEXT.").append(contextEntryPos).append(".-1021A$");
                }

                if (contextName.equals("kfw.CurrentContext"))
                {
                    if (linkActive.length() > 0)
                    {
                        linkActive.append(" &&\n");
                    }
                    // The navigator flag starts as FALSE. A null result from the reflective call
                    // is also treated as false.
                    Boolean navigator = Boolean.FALSE;
                    try
                    {
                        if (classObjectTypeMgr != null && methodGetProperty != null)
                        {
                            Object params[] = new Object[2];
                            params[0] = (Typed) contextEntry;
                            params[1] = "-5000";
                            navigator = (Boolean) methodGetProperty.invoke(null, params);
                        }
                    }
                    catch (java.lang.Exception catchEx)
                    {
                        f.print("EXCEPTION: Failed to get navigator property: " + catchEx.toString());
                    }
                    // When the flag is true, the term is the context's own -5000 property.
                    // Otherwise it is an id equality against the saved record.
                    if (navigator != null && navigator.booleanValue())
                    {
                        linkActive.append("$").append(typeProp).append(":-5000$");
                    }
                    else
                    {
                        linkActive.append("$").append(typeProp).append(":-1020$ == $kfw.LinkSymbolsGroup:PBASED.SOURCE_CONTEXT.").append(contextEntryPos).append(".-1020$");
                    }
                }
            }
            // The position advances only for recorded contexts, so an index used in an expression
            // matches its record in SOURCE_CONTEXT.
            if (foundEntry == true || foundExit == true)
            {
                contextEntryPos++;
            }
        }
        // Without any terms, the context expression becomes the literal "true".
        if (linkActive.length() == 0)
        {
            linkActive.append("true");
        }
        ((MutablePBased) this.getProperty("SYMBOL_ASSIGNS")).putProperty(Link.CONTEXT_SYMBOL, linkActive.toString());
        // Replaces any earlier SOURCE_CONTEXT. The line above overwrites the context symbol and
        // needs SYMBOL_ASSIGNS to exist.
        this.putProperty("SOURCE_CONTEXT", context);
        f.exit();
    }

    //!  <Link>		
    /*!
     * Begins a new frame in the pool and adds the link's symbol and
     * property assignments as child contexts.
     *
     * @param scenarioData
     *     Pool that receives the link context.
     *
     * @param evalSymbols
     *     Whether string symbol values are evaluated before being added.
     */
    public void pushLinkContext(PropertyContextPool scenarioData, boolean evalSymbols)
    {
        // Enter function scope.
        Object o = null;
        // Every call opens a frame that the caller must close with popLinkContext, even when the
        // link has no groups.
        Function f = unit.entry(entryOf.Public, "pushLinkContext(PropertyContextPool,boolean)");
        // The frame is opened before any child context, so the children added below belong to it.
        scenarioData.beginFrame();
        PropertySet symbols = null;
        try
        {
            // The group is deep-cloned so that evaluated values replace expressions only in the
            // copy, never in the link itself. If cloning fails, no SYMBOL_ASSIGNS child is added.
            symbols = (PropertySet) ((PropertySet) this.getProperty("SYMBOL_ASSIGNS")).cloneDeep();
        }
        catch (java.lang.CloneNotSupportedException ce)
        {
            symbols = null;
        }

        if (symbols != null)
        {
            if (evalSymbols)
            {
                for (Enumeration e = symbols.propertyElements(); e.hasMoreElements();)
                {
                    PropertyElement p = (PropertyElement) e.nextElement();
                    Object obj = p.getValue();
                    if (obj instanceof java.lang.String)
                    {
                        String value = (String) obj;
                        // Any occurrence of MKTIME is replaced with TIMEFORMAT before evaluation.
                        if (value != null && value.indexOf("MKTIME") >= 0)
                        {
                            value = value.replaceAll("MKTIME", "TIMEFORMAT");

                            if (f.isTracing(classOf.Detail))
                            {
                                f.print("reset text to:  " + value);
                            }
                        }
                        // If evaluation fails, obj becomes null and the original string stays in
                        // the clone. Non-string values are kept as they are.
                        try
                        {
                            obj = scenarioData.evaluate(value);
                        }
                        catch (java.lang.Exception exp)
                        {
                            obj = null;
                        }
                    }
                    if (obj != null)
                    {
                        p.setValue(obj);
                    }
                }
            }

            PBasedList context = (PBasedList) this.getProperty("SOURCE_CONTEXT");
            if (context != null)
            {
                // Puts the saved records inside the same group that the context expression's
                // SOURCE_CONTEXT terms name.
                symbols.putProperty("SOURCE_CONTEXT", context);
            }

            scenarioData.addChildContext("SYMBOL_ASSIGNS", symbols);
        }

        PBasedList propertyAssigns = (PBasedList) this.getProperty("PROPERTY_ASSIGNS");
        if (propertyAssigns != null)
        {
            // The list is added by reference, not cloned.
            scenarioData.addChildContext("PROPERTY_ASSIGNS", propertyAssigns);
        }

        // The bookmark is pushed last, after both children are in the frame.
        scenarioData.pushBookmark("kfw.CurrentSelection");

        // Exit function scope
        f.exit();
    }

    //!  <Link>		
    /*!
     * Begins a new frame in the pool holding only the saved source context.
     *
     * @param scenarioData
     *     Pool that receives the source context.
     */
    public void pushLinkSourceContext(PropertyContextPool scenarioData)
    {

        // A lighter frame: the group has only the type keys and the saved source context, with no
        // symbol expressions.
        scenarioData.beginFrame();

        PropertySet symbols = new PropertySet();
        symbols.putProperty("-1021", symbols.getClass().getName());
        symbols.putProperty("-1021A", "kfw.LinkSymbolsGroup");

        PBasedList context = (PBasedList) this.getProperty("SOURCE_CONTEXT");
        if (context != null)
        {
            symbols.putProperty("SOURCE_CONTEXT", context);
        }

        scenarioData.addChildContext("SYMBOL_ASSIGNS", symbols);
        scenarioData.pushBookmark("kfw.CurrentSelection");
    }

    //!  <Link>		
    /*!
     * Removes the frame pushed by the push methods.
     *
     * @param scenarioData
     *     Pool to pop the frame from.
     */
    public void popLinkContext(PropertyContextPool scenarioData)
    {
        // Pops one frame, so it pairs with exactly one pushLinkContext or pushLinkSourceContext
        // call.
        scenarioData.popFrame();
    }

    //!  <Link>		
    /*!
     * Object equality for this class is determined by the objectId. 
     * @param obj
     * @return boolean
     */
    public boolean equals(Object obj)
    {
        // Only another Link can be equal. With getId returning null, that reduces to identity.
        boolean b = false;

        if (obj != null && obj instanceof Link)
        {
            Link l = (Link) obj;
            // getId always returns null here, so two distinct Links never compare equal, but a
            // link always equals itself.
            if (this == l || (this.getId() != null && this.getId().equals(l.getId())))
            {
                b = true;
            }
        }

        return b;
    }

    //!  <Link>		
    /*!
     * Releases the transient editing state of this link.
     */
    public void cleanup()
    {
        // Enter function scope.
        Object o = null;
        // The tree is cleared before its reference is dropped. The other transient fields are
        // simply nulled, so a later editor call rebuilds the pool.
        Function f = unit.entry(entryOf.Public, "cleanup()");

        if (tree != null)
        {
            tree.clear();
            tree = null;
        }

        pool = null;

        symbolGroup = null;

        propertyGroup = null;

        targetSelectionMode = null;
        ignoreCase = null;

        // Exit function scope
        f.exit();
    }

    /**
     * Wraps ClassNotFoundException as the cause of a NoClassDefFoundError, so a missing class
     * surfaces as an Error.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

} // Link

// EOF
