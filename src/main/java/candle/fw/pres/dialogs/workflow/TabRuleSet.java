/*
 * Groups the rule elements for one workflow editor tab with the tab's name, order and background
 * colour, and fills the tab's diagram view with one object per rule. Callers add rules with
 * addRule and attach a view with setView before calling populateTab. populateTab sorts the rules
 * and picks an object class for each from its version check. It then adds those objects and a pair
 * of linked anchor nodes to the view's model, and sets the background. Tab sets sort against each
 * other by tab order.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.IlvSDMView;
import ilog.views.sdm.model.IlvDefaultSDMLink;
import ilog.views.sdm.model.IlvDefaultSDMNode;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;

class TabRuleSet implements Comparable
{
    static Unit unit = null;

    static
    {
        unit = new Unit("TabRuleSet", "candle.fw.pres.dialogs.workflow", "1.3");

        Function f = unit.entry(entryOf.NoTrace, "static initializer");

        f.print("1.3");
        f.exit();
    }


    /**
     * Holds SortedRule wrappers rather than the raw elements, so populateTab can sort them by each
     * rule's own order value.
     */
    Vector            _rules = new Vector();
    String            _tabName;
    Short             _tabOrder;
    Color             _tabColour;
    /**
     * The raw colour text last passed to convertColour, kept even when it could not be converted.
     */
    String            _tabColourString;
    IlvSDMView        _view;
    /**
     * Set once populateTab has filled the current view. setView clears it so a new view gets
     * filled, while repeat calls on the same view add nothing.
     */
    boolean           _populated = false;





    /**
     * Constructor
     *
     * @param tabName
     * @param tabOrder
     * @param colourName  the literal name of a java.awt.Colour or a numeric
     *        RBG triple in the format: 'nnn/nnn/nnn'
     */
    public TabRuleSet( String tabName, Short tabOrder, String colourName )
    {
        _tabName   = tabName;
        _tabOrder  = tabOrder;
        _tabColour = convertColour(colourName);
    }



    public String getTabName()
    {
        return _tabName;
    }



    public Short getTabOrder()
    {
        return _tabOrder;
    }



    public IlvSDMView getView()
    {
        return _view;
    }



    public void setView( IlvSDMView view )
    {
        _view = view;
        _populated = false;
    }



    public Color getTabColour()
    {
        return _tabColour;
    }



    public String getTabColourString()
    {
        return _tabColourString;
    }



    /**
     * Tries the text first as the name of a Color field looked up by reflection, such as "red",
     * then as three slash-separated integers, and otherwise gives white. It also stores the text
     * and the result in this object's fields, so calling it later changes the tab colour. Null
     * text makes the field lookup throw; the tokenizer then gets an empty string with zero tokens,
     * leaving white.
     */
    public Color convertColour( String colourName )
    {
        _tabColourString = colourName;

        _tabColour = Color.white;

        try
        {
            Class         c = Class.forName("java.awt.Color");
            Field         f = c.getDeclaredField(colourName);

            _tabColour = (Color) f.get(null);
        }
        catch (Exception e)
        {
            StringTokenizer st = new StringTokenizer(colourName == null ? "" : colourName,"/");

            // Only exactly three parts are tried: "255/128/0" gives Color(255,128,0), while
            // "255/128" stays white with no message.
            if ( st.countTokens() == 3 )
            {
                // try 'nnn/nnn/nnn'

                try
                {
                    int r = Integer.parseInt(st.nextToken());
                    int g = Integer.parseInt(st.nextToken());
                    int b = Integer.parseInt(st.nextToken());

                    _tabColour = new Color(r,g,b);
                }
                catch (Exception e2)
                {
                    // Reached when a part isn't an integer or a value lies outside 0 to 255. For
                    // "300/0/0" the Color constructor throws, and the colour stays white.
                    System.out.println("can't convert <"+colourName+"> to Color; "+e2.toString());
                }
            }
        }

        return _tabColour;
    }



    public void addRule( PropertyElement pe )
    {
        _rules.add( new SortedRule(pe) );
    }



    /**
     * Orders tab sets by ascending tab order; both orders must be non-null.
     */
    public int compareTo( Object other )
    {
        return _tabOrder.compareTo( ((TabRuleSet)other)._tabOrder );
    }



    /**
     * populate the tab (IlvSDMView) with our rules as 'tab objects' of the
     * appropriate class
     */
    public void populateTab( )
    {
        Function f = unit.entry(entryOf.Public, "populateTab( )");

        // setView must have been called first, since the model comes from _view.
        if ( _populated == false )
        {
            IlvSDMModel  model = _view.getModel();
            String       clsName;

            // Collections.sort is stable, so rules with equal order values keep the order in which
            // addRule received them. Rules without an order default to Short.MAX_VALUE and come
            // after every ordered rule.
            Collections.sort( _rules );

            for( int l=0; l<_rules.size(); l++ )
            {
                SortedRule   r = (SortedRule) _rules.elementAt(l);
                PropertyElement   pe = r.get();

                PropertySet  ps = (PropertySet) pe.getValue();

                // This is where we decide if a rule is 'unknown feature' or not.

                VersionHandler vh = new VersionHandler((String) ps.getProperty("169704"));

                // A rule becomes an UnsupportedFeature object unless its version passes both
                // checks. A missing version is treated as "Unknown", which does not parse, so its
                // version becomes Integer.MAX_VALUE. canEdit then fails unless the editor's own
                // version is that value too.
                if (vh.canEdit() && vh.isSupportedByCMS())
                {
                    clsName = (String) ps.getProperty( "16970" );

                    // A supported rule with no class name still gets a placeholder object instead
                    // of being skipped.
                    if ( clsName == null )
                    {
                        if (f.isTracing(classOf.Error))
                        {
                            f.print("Error: no class name specified for rule <"+pe.getName()+">");
                        }
                        clsName = "UnsupportedFeature";
                    }
                }
                else
                {
                    clsName = "UnsupportedFeature";
                }

                Object tabObj;
                try
                {
                    tabObj = WorkflowPolicyModel.makeNewObjectForClass(clsName, null, pe);
                    model.addObject(tabObj, null, null);
                }
                catch( Exception e )
                {
                    if (f.isTracing(classOf.Error))
                    {
                        f.print("Error: can't add tab object to tab <"+_tabName+"> for class <"+clsName+"> "+e.toString());
                    }
                    // Falls back to the UnsupportedFeature class so the rule still shows on the
                    // tab; if that also fails, the rule is left off and the loop moves on.
                    try
                    {
                        tabObj = WorkflowPolicyModel.makeNewObjectForClass("UnsupportedFeature", null, pe);
                        model.addObject(tabObj, null, null);
                    }
                    catch( Exception e2 )
                    {
                        if (f.isTracing(classOf.Error))
                        {
                            f.print("Error: can't add tab object for class <UnsupportedFeature> "+e2.toString());
                        }
                        // no further action - go on to next class
                    }
                }
            }

            // stick two anchors (invisible nodes that have a 'hot spot') on the tab
            // then add a link from one to the other.
            IlvDefaultSDMNode   node1 = new IlvDefaultSDMNode("");
            node1.setProperty("CSSclass","anchor");
            // Fixed model coordinates: the first anchor at (20,50) is the link's start and the
            // second at (50,90) its end.
            node1.setProperty("x","20");
            node1.setProperty("y","50");
            model.addObject(node1,null,null);
            IlvDefaultSDMNode   node2 = new IlvDefaultSDMNode("");
            node2.setProperty("CSSclass","anchor");
            node2.setProperty("x","50");
            node2.setProperty("y","90");
            model.addObject(node2,null,null);
            IlvDefaultSDMLink   link  = new IlvDefaultSDMLink("connector");
            link.setFrom(node1);
            link.setTo(node2);
            model.addObject(link,null,null);


            // now that all our children have been added, colour the view

            _view.setBackground(_tabColour);

            // Set only after the whole fill completes, so an exception from the model or view
            // calls above leaves the flag false.
            _populated = true;
        }

        f.exit();
    }






    //===========================================================================
    // class SortedRule
    //===========================================================================

    class SortedRule implements Comparable
    {
        PropertyElement   _pe;
        Short             _order;
    
        public SortedRule( PropertyElement pe )
        {
            _pe    = pe;
    
            PropertySet ps  = (PropertySet) pe.getValue();
                   // A rule without an order value gets Short.MAX_VALUE, which sorts it after
                   // every rule that has one.
                   _order = (Short) ps.getProperty("169705", new Short(Short.MAX_VALUE));
        }
    
        public int compareTo( Object other )
        {
            return _order.compareTo( ((SortedRule)other)._order );
        }
    
        public PropertyElement get()
        {
            return _pe;
        }
    }
}
