package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.pres.Adapter;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResourceGroup;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.JR_Utility;
import candle.kjr.resource.BundleManager;
import candle.kjr.swing.AugmentedImageIcon;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;
import candle.kjr.util.Typed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * candle.fw.pres.adapters.TreeCellRendererAdapter.java
 *
 *
 * Tree cell renderer based on a JLabel that can display an additional
 * "focused" border when a tree cell is given focus.
 **/
public class TreeCellRendererAdapter extends JLabel implements TreeCellRenderer {

    /***************************************************************************
    This object is used to separate the trace information into a logical unit
    (all the data related to the class) and for a state (generally entry, exit,
    error, or audit).
    ***************************************************************************/
    static Unit unit = new Unit("TreeCellRendererAdapter",
        "candle.fw.pres.adapters", "1.22");
    
    /** stores the row in the tree which currently has focus **/
    private int focusedRow = -1;

    /**
     * Set on each render when the row being rendered equals focusedRow; paint draws the dashed
     * border only when this is true and the node is neither selected nor active.
     */
    private boolean focusedNodeBeingRendered; 
    
    /**
     * One-pixel dashed line (2 on, 2 off) used only for the focus border, so focus can be told
     * apart from the solid selection border.
     */
    static final Stroke focusedNodeStroke = 
            new BasicStroke(1.0f,        // line width
                    BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_MITER,
                    1.0f,
                    new float[] {2f},    // dash pattern
                    0.0f);

    /**
     * These flags are written by getTreeCellRendererComponent and read by paint, so they describe
     * whichever row was configured most recently; the same label instance is reused for every row.
     */
    protected boolean selectedNodeBeingRendered;
    /**holds flag to indicate wheather Active nodes are being rendered **/
    protected boolean activeNodeBeingRendered;
    /**holds flag to indicate wheather available nodes are being rendered **/
    private boolean availNodeBeingRendered;
    
    /**
     * Shared instance used only as a source of the look-and-feel selection and non-selection
     * colors, so these cells match standard tree colors.
     */
    protected static DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();
  
    /*The active TreePath**/
    private TreePath activePath;

    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    /* support decoration of shared nodes with glyphs */
    private boolean augmentSharedNodes;
    
    Adapter componentAdapter;
    /**
     *  Default constructor
     */
    public TreeCellRendererAdapter() {}
    
    /**
     * The adapter is needed to resolve multi-token node text as an expression; without it the text
     * is shown unresolved.
     */
    public TreeCellRendererAdapter(Adapter componentAdapter) {
        this.componentAdapter  = componentAdapter;
    }
    
    /**
     * @param componentAdapter The componentAdapter to set.
     */
    public void setComponentAdapter(Adapter componentAdapter) {
        this.componentAdapter = componentAdapter;
    }
        
    /**
     * Return the Component to be used to render a tree node.
     * Text and icon are taken from the node's object type or model if present;
     * the icon otherwise defaults to the tree leaf/open/closed images and
     * the text otherwise defaults to the resource 'KFWf001'.
     *
     * @param tree The JTree which contains the nodes
     * @param value The object value in the node
     * @param sel Indicates whether the node is selected
     * @param expanded Indicates whether the node is expanded
     * @param leaf Indicates whether the node is a leaf
     * @param row Indicates the row in the tree the node occupies
     * @param hasFocus Indicates whether the node has the selection focus
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

    	// NoTrace entry; every return must go through exitFunction so the entry and exit stay
    	// paired.
    	Function function = unit.entry(entryOf.NoTrace,
                "getTreeCellRendererComponent(JTree,Object,boolean,boolean.boolean,int,boolean)");

        String nodeText=null;
        Icon nodeIcon=null;
        // Font and placeholder text are reset first because the label is reused, so a node with no
        // resolvable text never keeps the previous row's text.
        this.setFont(tree.getFont());
        this.setText(KfwBundle.getBundle().getString("KFWf001"));
        
        if (value instanceof PBased) {
            PBased pBased = (PBased) value;
            
            // A missing availability property counts as available; false greys the text and
            // disables the label further down.
            availNodeBeingRendered = ((Boolean)pBased.getProperty("-1034", Boolean.TRUE)).booleanValue();
            
            boolean match = false;
            // The active row is found by comparing row numbers, so a collapsed or absent active
            // path (row -1) never matches a real row.
            if (activePath!=null && tree.getRowForPath(activePath) == row)
                    match = true;
            
            if (match) {
                    this.setBackground(defaultRenderer.getBackgroundSelectionColor());
                    this.setForeground(defaultRenderer.getTextSelectionColor());
                    activeNodeBeingRendered = true;
            } else {
                    this.setBackground(defaultRenderer.getBackgroundNonSelectionColor());
                    if(availNodeBeingRendered)
                            this.setForeground(defaultRenderer.getTextNonSelectionColor());
                    else
                            this.setForeground(Colors.treeInactiveText());

                    activeNodeBeingRendered = false;
            }

            // Abstract model is preferred over concrete model
            
            nodeIcon = (Icon) pBased.getProperty("-3007");
            
            // Text from the object type is tried before the node's own property; only when neither
            // gives text does it stay null and the placeholder remains.
            if ( (pBased instanceof Typed) &&
                 (ObjectTypeMgr.getObjectType((Typed)pBased) != null) ) {
                nodeText = (String) ObjectTypeMgr.getProperty(
                                (Typed)pBased, "-1022");
                if (nodeText == null)
                   nodeText = (String) pBased.getProperty("-1022");
                // if entry exists get the resource name
                if (nodeText != null)
                {
                    String type = (String)pBased.getProperty("-1021","");
                    // ROOT and SYSTEMS names are resolved as "kfw:" named attributes; if the
                    // result still contains "kfw:", the first 4 characters, the prefix, are
                    // dropped. For example "kfw:ABC" becomes "ABC".
                    if (type.length() > 0 && (type.equals("ROOT") || type.equals("SYSTEMS")))
                    {
                		nodeText = NamedAttributeHelper.resolveText("kfw:" + nodeText);
                    	int index = nodeText.indexOf("kfw:");
                        if (index != -1)
                        {                    	
                            nodeText = nodeText.substring(4);
                            
                            if (function.isTracing(classOf.Detail)) 
                                function.print("Name <"+nodeText+"> could not be resolved from bundle.");
                        }
                    }
                    else
                    {
                    	// read the name from the resource bundle 
                        String name = BundleManager.getString(nodeText);
                        // A bundle value is used only when it is non-empty and differs from the
                        // key; returning the key itself means not found.
                        if( name != null && !name.equals(nodeText) && name.length() > 0 ) {
                           	nodeText = name;
                    	}
                        else {
                            // not found in the bundle, use named attribute resolution
                            nodeText = NamedAttributeHelper.resolveText(nodeText);
                            if (function.isTracing(classOf.Detail)) 
                            function.print("**** Resolved text ="+nodeText);
						}
                	}
                }

                // Get expression fragments
                if( nodeText != null && componentAdapter != null )
                {
                    // Text splitting into more than one token on these operator characters is
                    // handed to the adapter for expression resolution; "A+B" gives 2 tokens, while
                    // "AB" gives 1 and is left alone.
                    StringTokenizer tokenizer = new StringTokenizer(nodeText,"&%$+-:",false);
                    if (function.isTracing(classOf.Detail)) 
                    function.print("**** Stringtokenizer = "+tokenizer);
                    int numTokens = tokenizer.countTokens();
                    if (function.isTracing(classOf.Detail)) 
                    function.print("**** Number of Tokens ="+numTokens);
                    if( numTokens > 1 )
                    {
                        // See if we need to treat this as an arithmetic expression
                        if( JR_Utility.isArithmeticExpression( nodeText ))
                        {
                            // Surround name with single quotes to hide the arithmetic ops
                            StringBuffer newName = new StringBuffer("'");
                            // Quoting keeps an arithmetic-looking name from being evaluated as
                            // arithmetic by resolveExpression.
                            newName.append(nodeText);
                            newName.append("'");
                            nodeText = newName.toString();
                            if (function.isTracing(classOf.Detail)) 
                            function.print("**** Name ="+nodeText);
                        }
                        // try to resolve the expression
                        nodeText = componentAdapter.resolveExpression(nodeText);
                    }
                }
            
                if( nodeIcon == null ) {
                    // The object-type image is used only if it is an Image; any other value leaves
                    // the icon null so the default is chosen later.
                    Object image = ObjectTypeMgr.getProperty( (Typed)pBased, "-3000" );
                    if( (image instanceof Image) && image != null ) {
                        nodeIcon = new ImageIcon( (Image)image); 
                    }
                }
            }
            else {                                              // else, use concrete model
            
                // Concrete model: the name comes first, then the resource group fills only what is
                // still missing.
                nodeText = NamedAttributeHelper.getNAME(pBased);
                ResourceGroup resgrp = (ResourceGroup) pBased.getProperty("-1031");
                if(resgrp != null) {
                    if( nodeText == null )
                        nodeText = resgrp.getText();
                    if( nodeIcon == null )
                        nodeIcon =  resgrp.getIcon();
                }
                else if( nodeIcon == null ) {
                    // A string image name is loaded only when there is no resource group; load
                    // failures are traced and the default icon is used instead.
                    String s = (String)pBased.getProperty( "-3000" );
                    if( s != null ) {
                        try {
                            Image image = ResImage.getImage(s);
                            if( image != null )
                                nodeIcon = new ImageIcon(image);
                        } catch (Exception e ) {
                            if (function.isTracing(classOf.Detail)) {
                                function.print("EXCEPTION: Unable to create icon image: "+s);
                                function.print("EXCEPTION: "+e.toString());
                            }
                        }
                    }
                }
            }
        } else {
            // Non-PBased values get only the default icon and the placeholder text and skip all
            // later steps, which cast value to PBased.
            this.setIcon(assignDefaultIcon(leaf, expanded));
            return (Component)function.exitFunction(this);
        }

        if ( nodeIcon == null ) {

           nodeIcon = assignDefaultIcon(leaf, expanded);
              
       }
       // More and dummy placeholder nodes are never decorated as shared.
       if (augmentSharedNodes && 
                  !TreeAdapter.isMoreNode((PBased) value) && 
                  !TreeAdapter.isDummyNode((PBased) value)) {
           
           // decorate shared nodes (so link cursors can be used)
           nodeIcon = decorateIfSharedNode(nodeIcon, (PBased) value, tree);
           
       }
       // Empty or null text leaves the placeholder text set at the start.
       if( nodeText != null && nodeText.length() > 0 ) {
           // text marked as html, leave as is
           if (nodeText.toLowerCase().startsWith("<html>") || 
                   nodeText.toLowerCase().endsWith("</html>")) {
               setText(nodeText);
           }
           else { // wrap in html, escaping '<' so the text is not read as markup
                // Wrapping in html turns on JLabel's html rendering; escaping '<' keeps node text
                // from being read as tags.
                setText("<html>"+nodeText.replace("<", "&lt;")+"</html>");
           }
       }
       setIcon(nodeIcon);
       
        // use shared facility to determine correct disabled icon
        Icon dis = UIManager.getLookAndFeel().getDisabledIcon(tree, nodeIcon);
        // The disabled icon is derived from the final, possibly decorated, icon so a disabled row
        // looks the same apart from greying.
        setDisabledIcon(dis);
        
        // only disable if not "available" ...
        setEnabled(availNodeBeingRendered);
        
        selectedNodeBeingRendered = sel;

        if (row == focusedRow)
            focusedNodeBeingRendered = true;
        else
            focusedNodeBeingRendered = false;
        
        // The tooltip is only ever set, never cleared, so a row without a TOOLTIP keeps whatever
        // tooltip the reused label last had.
        String aToolTip = (String)((PBased) value).getProperty("TOOLTIP");
        if(aToolTip != null)
            this.setToolTipText(aToolTip);

        return (Component)function.exitFunction(this);
    }

    /**
     * We override the paint method to customize how focused nodes are 
     * highlighted
     * 
     * @param g The graphics used to render the cell
     */
    public void paint(Graphics g) {
        // The original color and stroke are saved so they can be put back before super.paint draws
        // the text and icon.
        Graphics2D g2d = (Graphics2D)g;
        Color c = g.getColor();
        Stroke s = g2d.getStroke();
        
        if (activeNodeBeingRendered)
            g.setColor(defaultRenderer.getBackgroundSelectionColor());
        else
            g.setColor(defaultRenderer.getBackgroundNonSelectionColor());
        int margin = 0;

        Icon icon = this.getIcon();

        //first color all but the text
        
        if(icon != null && this.getText()!=null) {
             // The fill begins just left of the text: for a 16-pixel icon with a 4-pixel gap,
             // margin is 19, so the icon area is not painted over.
             margin = icon.getIconWidth() + this.getIconTextGap() - 1;
             g.fillRect(margin, 2, getWidth() - margin - 2, getHeight() - 2 - 1);
        } else {
             g.fillRect(margin, 0, getWidth() - 1, getHeight() - 1);
        }
        
        // A border is drawn for the selected, active or focused row; the dashed stroke is used
        // only for focus alone, otherwise it stays solid.
        if (selectedNodeBeingRendered || activeNodeBeingRendered || focusedNodeBeingRendered) {
            g.setColor(defaultRenderer.getTextNonSelectionColor());
            
            if ((!selectedNodeBeingRendered) && (!activeNodeBeingRendered) && 
            		focusedNodeBeingRendered)
            	g2d.setStroke(focusedNodeStroke);                
            
            g.drawRect(margin - 1, 0 + 1, 
                    getWidth() - margin - 2 + 1, getHeight()- 2);
        }
        
        g.setColor(c);
        g2d.setStroke(s);
        
        // Called last so the label's icon and text are drawn on top of the background and border.
        super.paint(g);
    }

    /**
     * Returns the preferred size of this component, widened by 3 pixels. 
     */
    public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();
        if( dim != null ) {
            // The extra 3 pixels leave room for the border that paint draws around the text.
            dim = new Dimension(dim.width +3,dim.height);
        }
        return dim;
    }

    /**
     * Sets the active TreePath
     * @param tPath the active TreePath
     */
    public void setActivePath(TreePath tPath)
    {
        activePath = tPath;
    }
    
    /**
     * Sets the row that currently has focus, and forces a repaint if the row
     * has changed
     *
     * @param tree The tree for the cell being rendered
     * @param row  The row that is in focus
     */
    public void setFocusedRow(JTree tree, int row) {
        // Repaints only when the row changes; the whole tree is repainted because both the old and
        // the new focused rows need redrawing.
        if(focusedRow != row)  {
            focusedRow = row;
            // be sure to repaint any old selection or new selection
            tree.repaint();
        }
    }

        /***********************************************************************
        Turn on (or off) augmentation of shared nodes.
        *
        * @param   aflag
        *
        * @return  none
        ***********************************************************************/
        public void enableSharedNodeAugmentation(boolean aflag) {
            augmentSharedNodes = aflag;
        }    
    
        //method adds a small image decoration (link icon) on shared node icons  
        // so they display correctly when drag is active
        private Icon decorateIfSharedNode(Icon anIcon,PBased pBased, JTree tree) {
            // Any failure, such as a model that is not a TreeModelAdapter or an icon that is not
            // an ImageIcon, leaves the icon unchanged.
            Icon rslt = anIcon;
            boolean isShared = false;
    
            try {
                // check whether the node has more than one parent in the tree ...
                if (((TreeModelAdapter)tree.getModel()).getTree().parentNodeCount(pBased, 
                    true /* excludeDisplayOnly */) > 1)
                    isShared = true;
                else { // check the parent count recorded on the node
                    // Used when the tree itself shows at most one parent; a count above 1 recorded
                    // on the node still marks it shared.
                    Integer shareCount = (Integer)pBased.getProperty("-1059");
                    if (shareCount != null && shareCount.intValue() > 1)
                        isShared = true;
                }
                if (isShared) {
                    AugmentedImageIcon newIcon = 
                        new AugmentedImageIcon(((ImageIcon)anIcon).getImage());
                    // Places the link glyph within the base icon; these offsets are passed to
                    // createGlyph as they stand.
                    int hpos = 4;
                    int vpos = 9;
                    String imageName = "KFWe055";
                    Image linkImg = KfwImageBundle.getBundle().getImage(imageName);      
                    ImageIcon topLeftIcon = AugmentedImageIcon.createGlyph(linkImg,hpos, vpos);
                    newIcon.setGlyph(topLeftIcon);
                    rslt = newIcon;
                }
            } catch (Exception e) {}

            return rslt;
        } 
        
        private Icon assignDefaultIcon(boolean leaf, boolean expanded) {
            ImageIcon nodeIcon = null;
            
            // Leaf takes precedence over expanded; only non-leaf nodes choose between the open and
            // closed images.
            if ( leaf )
                nodeIcon = new ImageIcon(ResImage.getImage("TREELEAF") );
            else if ( expanded )
                nodeIcon = new ImageIcon(ResImage.getImage("TREEOPEN") );
            else 
                nodeIcon = new ImageIcon(ResImage.getImage("TREECLOSED") );
            return (Icon) nodeIcon;
        }
    
}
