/*
 * Builds the data that sets up a topology viewer: status lists made from threshold definitions,
 * metadata with changed defaults, extra resource fields, and adornment sets that draw node and
 * link status. getStatusList turns each selected Threshold into a TvStatus, and
 * getOnOfflineStatusList reuses that output and picks two of its statuses. listOfMetaData starts
 * from the library's standard list and swaps in the app, res and viewer metadata built by the
 * private builders. The app metadata names the nested TepTopologyPlugin as the default topology
 * plugin, and that plugin gets its node and link adornment sets from the static builders here on
 * first request.
 */
package candle.fw.pres.adapters.topo.reuse;

import candle.fw.FW_Globals;
import candle.fw.pres.ThresholdMap;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.kjr.util.Threshold;

import com.ibm.ps.reuse.data.RuColor;
import com.ibm.ps.reuse.data.RuFont;
import com.ibm.ps.reuse.data.RuMetaData;
import com.ibm.ps.reuse.text.RuEncode;
import com.ibm.ps.tv.api.ITvAdornmentRegionalLayout;
import com.ibm.ps.tv.api.ITvAppPropertyFields;
import com.ibm.ps.tv.api.ITvViewerPropertyFields;
import com.ibm.ps.tv.api.TvAdornmentLayoutFactory;
import com.ibm.ps.tv.api.TvAdornmentSet;
import com.ibm.ps.tv.api.TvFactory;
import com.ibm.ps.tv.api.TvListOfMetaData;
import com.ibm.ps.tv.api.TvStatus;
import com.ibm.ps.tv.api.TvStatusList;
import com.ibm.ps.tv.api.TvTSSFactory;
import com.ibm.ps.tv.plugins.topo.ResTypeNodeIcon;
import com.ibm.ps.tv.plugins.topo.TivoliNodeIcon;
import com.ibm.ps.tv.plugins.topo.TivoliStatusIcon;
import com.ibm.ps.tv.plugins.topo.TivoliTopologyRendererPlugin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ImageIcon;

public
class RuCnpDataFactory implements ITvAppPropertyFields, ITvViewerPropertyFields
{
    private static final String IBMCopyright = FW_Globals.IBMCopyright;

    /**
     * Point sizes for the plain node, connection and link label fonts defined below
     * getViewerPropertiesMetaData.
     */
    private static final int DEF_SIZE_NODE_TEXT = 10;
    private static final int DEF_SIZE_CONN_TEXT = 8;
    private static final int DEF_SIZE_LINK_TEXT = 8;


/*----------------------
         Status
 *----------------------*/

    /**
     * get default status list (all known thresholds).
     * with non-monitored included.
     */
    public static
    final TvStatusList getStatusList(RuMetaData md)
    {return getStatusList(md, Threshold.THRESHOLDS_SET, true);}

    /**
     * like above but you choose the thresholds to show
     * and with or without 'non-monitored, 0'.
     */
    public static
    final TvStatusList getStatusList(RuMetaData md, BitSet thresMap, boolean nonMon)
    {
        TvStatusList sl = new TvStatusList();

        // add 'non-monitored' (0) to a copy, leaving the given set alone
        BitSet thresholds;
        // When nonMon is false, thresMap is passed on unchanged, so the result holds exactly what
        // it selects.
        if (nonMon)
        {
            thresholds = new BitSet();
            thresholds.or(thresMap);
            thresholds.set(0);
        }
        else thresholds = thresMap;

        // Each element the enumeration yields becomes one TvStatus, added to the list in the
        // enumeration's order.
        Enumeration elements = ThresholdMap.thresholdElements(thresholds);

        while (elements.hasMoreElements())
        {
            final Threshold t = (Threshold)elements.nextElement();
            final long severity = t.severityLevel().longValue();
            // The unmonitored case depends on the threshold's severity value, not on the bit set
            // above.
            final boolean unmonitored = severity == 0;

            final String name = t.name();
            Color bkgColor = t.backgroundColor();
            Color txtColor = t.foregroundColor();
            Image image = t.image();
            ImageIcon icon = t.filterImage();

            // non-monitored gets a fixed green and its own images
            if (unmonitored)
            {
                // RGB 0, 152, 56. The toolbar icon is derived from the same bundle image that
                // becomes the full image, so the two cached images match.
                Color bkgColor2 = new Color(0x00, 0x98, 0x38);
                Image image2 = KfwImageBundle.getBundle().getImage("KFWtvI02");
                ImageIcon icon2 = new ImageIcon(ThresholdMap.imageForToolBar(image2));

                bkgColor = bkgColor2;
                image = image2;
                icon = icon2;
            }

            // A threshold with no foreground colour gets black text; the background and images are
            // passed on as they are, possibly null.
            if (txtColor == null)
            {
                txtColor = Color.black;
            }

            TvStatus s = new TvStatus(md, severity,
                                new RuColor(bkgColor),
                                new RuColor(txtColor),
                                name, name);

            // The sort key is the severity encoded as a string by RuEncode.
            s.setSort(RuEncode.asString(severity));

            // Image slot 1 holds the filter (toolbar) icon and slot 2 the full image; a null
            // source leaves that slot unset.
            if (icon != null) s.setCachedImage1(icon);
            if (image != null) s.setCachedImage2(new ImageIcon(image));

            // show all statuses except non-monitored (sev=0)
            s.getStatusAttributes().setShow(!unmonitored);

            sl.add(s);
        }

        return sl;
    }

    /**
     * make a special status list for modelling on/offline.
     * based on 0, 90.
     */
    public static
    final TvStatusList getOnOfflineStatusList(RuMetaData md)
    {
        // Builds the full list, including the non-monitored entry, then moves two of its TvStatus
        // objects into the new list; those objects are renamed in place and the source list is
        // dropped.
        TvStatusList ssl = getStatusList(md);
        TvStatusList sl = new TvStatusList();

        // on:
        TvStatus s = ssl.findStatus(0L);
        // This severity-0 entry keeps the show=false that getStatusList gave it.
        sl.add(s);

        // better on/off names:
        String name = KfwBundle.getBundle().getString("KFWf048");
        s.setFullNLSKey(name);
        s.setShortNLSKey(name);

        // These are the same two images the non-monitored entry already got in getStatusList.
        Image icon = KfwImageBundle.getBundle().getImage("KFWtvI02");
        s.setCachedImage1(new ImageIcon(ThresholdMap.imageForToolBar(icon)));
        s.setCachedImage2(new ImageIcon(icon));

        // off:
        s = ssl.findStatus(90L);
        // The severity-90 entry keeps its threshold's colours and images; only its names change.
        sl.add(s);
        name = KfwBundle.getBundle().getString("KFWf049");
        s.setFullNLSKey(name);
        s.setShortNLSKey(name);

        return sl;
    }


/*----------------------
         App, Viewer
 *----------------------*/


    /**
     * viewer properties metadata with our own defaults.
     */
    private static
    final RuMetaData getViewerPropertiesMetaData()
    {
        // Only default values and one constraint change, so each key looked up below must exist in
        // the library defaults and its cast must match the field's type, or a ClassCastException
        // follows.
        RuMetaData md = TvFactory.makeViewerPropertiesMetaData();

        ((RuMetaData.BOOL)md.getFieldDefinition("layout.autoLabel")).setDefaultValue(true);

        // no status-coloured labels by default
        ((RuMetaData.BOOL)md.getFieldDefinition("status.colored.labels")).setDefaultValue(false);

        // replace the default fonts
        RuMetaData.FONT fd;

        // Each text font default is one of the shared RuFont constants below; for example,
        // connection labels get Serif plain at size 8.
        fd = (RuMetaData.FONT)md.getFieldDefinition("f.text.conn");
        fd.setDefaultValue(DEF_FONT_CONN_TEXT);

        fd = (RuMetaData.FONT)md.getFieldDefinition("f.text.fixed");
        fd.setDefaultValue(DEF_FONT_FIXED_TEXT);

        fd = (RuMetaData.FONT)md.getFieldDefinition("f.text.free");
        fd.setDefaultValue(DEF_FONT_FREE_TEXT);

        fd = (RuMetaData.FONT)md.getFieldDefinition("f.text.link");
        fd.setDefaultValue(DEF_FONT_LINK_TEXT);

        fd = (RuMetaData.FONT)md.getFieldDefinition("f.text.node");
        fd.setDefaultValue(DEF_FONT_NODE_TEXT);


        // selection colours
        RuMetaData.COLOR cd;

        // Selected items get a background of RGB 170, 170, 255 with black text.
        cd = (RuMetaData.COLOR)md.getFieldDefinition("c.sel.bg");
        cd.setDefaultValue(new RuColor(170,170,255));

        cd = (RuMetaData.COLOR)md.getFieldDefinition("c.sel.fg");
        cd.setDefaultValue(new RuColor(Color.black));


        // background
        cd = (RuMetaData.COLOR)md.getFieldDefinition("bkg.color");
        cd.setDefaultValue(new RuColor(Color.white));


        // relax the name constraints, keeping its max length and default
        RuMetaData.STRING sd = (RuMetaData.STRING)md.getFieldDefinition("name");
        // updateConstraints takes all three values, so the two that stay must be read from the
        // field first.
        sd.updateConstraints(0, sd.getMaxLength(), sd.getDefaultString());

        return md;
    }

    /**
     * Static initialisers run when the class loads, before any method can run, so declaring these
     * after their use is fine; the same instances become defaults in every viewer metadata built.
     */
    private static final RuFont DEF_FONT_CONN_TEXT = new RuFont("Serif", Font.PLAIN, DEF_SIZE_CONN_TEXT);
    private static final RuFont DEF_FONT_LINK_TEXT = new RuFont("Dialog", Font.PLAIN, DEF_SIZE_LINK_TEXT);
    private static final RuFont DEF_FONT_NODE_TEXT =  new RuFont("Serif", Font.PLAIN, DEF_SIZE_NODE_TEXT);

    /**
     * Fixed text is Serif bold 18 and free text Serif plain 12; these don't use the size
     * constants.
     */
    private static final RuFont DEF_FONT_FIXED_TEXT = new RuFont("Serif", Font.BOLD, 18);

    private static final RuFont DEF_FONT_FREE_TEXT =  new RuFont("Serif", Font.PLAIN, 12);


    /**
     * Enables two overview options by default and makes the nested plugin the default topology
     * renderer; its string uses the binary class name, e.g.
     * class=candle.fw.pres.adapters.topo.reuse.RuCnpDataFactory$TepTopologyPlugin; so renaming or
     * moving that class changes it.
     */
    private static final RuMetaData getAppPropertiesMetaData()
    {
        RuMetaData amd = TvFactory.makeAppPropertiesMetaData();

        ((RuMetaData.BOOL)amd.getFieldDefinition("overview.selection")).setDefaultValue(true);

        ((RuMetaData.BOOL)amd.getFieldDefinition("overview.bgColor")).setDefaultValue(true);

        // our topology renderer plugin
        ((RuMetaData.PLUGIN)amd.getFieldDefinition("plugin.topology"))
                .setDefaultString("class=" + TepTopologyPlugin.class.getName() +";");

        return amd;
    }


    /**
     * Passed to every TivoliStatusIcon built here, for both node and link adornments.
     */
    public static
    final short DIM_STATUS = 12;
    private static
    final RuMetaData getResMetaData()
    {
        // The library's resource metadata gains five STRING fields and one OBJ field, added in
        // this order.
        RuMetaData md = TvFactory.makeResMetaData();

        md.add(standardAffinityField());
        md.add(standardIPAddressField());
        md.add(standardHostNameField());

        md.add(standardProductCodeField());
        md.add(standardProductDataField());

        md.add(standardManagedSystemField());

        return md;
    }

/*----------------------
|       Assemble
 *----------------------*/

    /**
     *  the standard list of metadata, with app, res and viewer
     *  metadata replaced by ours.
     */
    public static
    final TvListOfMetaData listOfMetaData()
    {
        // The three replacements come before TvTSSFactory.updateMetaData, so that call is applied
        // to the versions built here.
        TvListOfMetaData lomd = TvFactory.makeListOfStandardMetaData();

        lomd.replaceMetaData("app",     getAppPropertiesMetaData());
        lomd.replaceMetaData("res",     getResMetaData());
        lomd.replaceMetaData("viewer",  getViewerPropertiesMetaData());

        TvTSSFactory.updateMetaData(lomd);

        return lomd;
    }

/*----------------------------------------------------------
Other resource fields
 *----------------------------------------------------------*/

    private static final RuMetaData.AField standardAffinityField()
    {
        // Each builder returns a new field on every call, so each metadata list gets its own field
        // objects. The STRING fields share the arguments 1, "-?-" and false and differ only in key
        // and third argument: 64 here, 256 for IP address, host name and managed system, 32 for
        // product code.
        RuMetaData.AField fd = new RuMetaData.STRING("-1032", 1, 64, "-?-", false);
        return fd;
    }
     /**
       * build IP address field
       */
    private static final RuMetaData.AField standardIPAddressField()
    {
        return new RuMetaData.STRING("-1070", 1, 256, "-?-", false);
    }

     /**
       * build host name field
       */
    private static final RuMetaData.AField standardHostNameField()
    {
        return new RuMetaData.STRING("-1071", 1, 256, "-?-", false);
    }

     /**
       * build product code field
       */
    private static final RuMetaData.AField standardProductCodeField()
    {
        return new RuMetaData.STRING("-1077", 1, 32, "-?-", false);
    }

     /**
       * build product data field
       */
    private static final RuMetaData.AField standardProductDataField()
    {
        // Product data is an OBJ field that carries only its key.
        return new RuMetaData.OBJ("-1012");
    }

     /**
       * build managed system name field
       */
    private static final RuMetaData.AField standardManagedSystemField()
    {
        return new RuMetaData.STRING("-1073", 1, 256, "-?-", false);
    }


/*----------------------------------------------
|       adornments
 *----------------------------------------------*/
    /**
     * get a list of adornments (for resources) for
     * showing status (and maybe resource icon?).
     */
    public static
    final List getNodeAdornmentSets(boolean colored)
    {return getNodeAdornmentSets(colored, false);}

    /**
     * get a list of adornments (for resources) for showing
     * status (and maybe resource icon?);
     * use filter state if useFilter.
     */
    public static
    final List getNodeAdornmentSets(boolean colored, boolean useFilter)
    {
        // resource-based adornments in regional locations
        List ads = new ArrayList();

        // CENTER = icon, NW = status
        final TvAdornmentSet as = new TvAdornmentSet(TvAdornmentLayoutFactory.getRegionalLayout());
        // Colored sets hold a centre node icon that follows the status show state when useFilter
        // is set, plus a status icon at NW; otherwise they hold only a resource-type icon in the
        // centre and useFilter has no effect.
        if (colored)
        {
            as.addAdornment(new TivoliNodeIcon((short)-7).setHonorStatusShowState(useFilter),
                            ITvAdornmentRegionalLayout.CENTER);
            as.addAdornment(new TivoliStatusIcon(DIM_STATUS), ITvAdornmentRegionalLayout.NW);
        }
        else {as.addAdornment(new ResTypeNodeIcon((short)-7), ITvAdornmentRegionalLayout.CENTER);}
        // The returned list always holds exactly one set.
        ads.add(as);

        return ads;
    }

    /**
     * get a list of adornments (for physical links)
     * for status colouring.
     */
    public static
    final List getLinkAdornmentSets()
    {
        List ads = new ArrayList();

        // CENTER = status icon
        final TvAdornmentSet as = new TvAdornmentSet(TvAdornmentLayoutFactory.getRegionalLayout());
        // Links get only a status icon, in the centre, and the list again holds one set.
        as.addAdornment(new TivoliStatusIcon(DIM_STATUS), ITvAdornmentRegionalLayout.CENTER);
        ads.add(as);

        return ads;
    }




/*----------------------------------------------
|       plugin
 *----------------------------------------------*/
    /**
     * topology renderer plugin; builds its adornment sets on first use.
     */
    public static
    class TepTopologyPlugin extends TivoliTopologyRendererPlugin
    {
        /**
         * Both start null and are filled on the first call of their getter; each later call on
         * this instance returns the same list.
         */
        private List  linkSets_;
        private List nodeSets_;

        /**
         * Always asks for colored sets without filter state, the same as
         * getNodeAdornmentSets(true, false).
         */
        public
        List  getNodeAdornmentSets()
        {if (nodeSets_ == null) nodeSets_ = RuCnpDataFactory.getNodeAdornmentSets(true); return nodeSets_;}

        public
        List  getLinkAdornmentSets()
        {if (linkSets_ == null) linkSets_ = RuCnpDataFactory.getLinkAdornmentSets(); return linkSets_;}
    }
}
