/*
 * Builds ResourceGroup objects from text and images, looking them up in resource bundles when
 * asked, and builds the key strings for those bundles. makeKfwResGroup goes through
 * makeSimpleResGroup, and makeResGroup gets its icon from addIcon.
 */
package candle.fw.pres.adapters.topo.reuse;

import candle.fw.FW_Globals;
import candle.fw.pres.ResMgr;
import candle.fw.pres.ResourceGroup;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;

import java.awt.Image;
import java.util.MissingResourceException;

import javax.swing.ImageIcon;

public final
class RuCnpFactory
{
    private static final String IBMCopyright = FW_Globals.IBMCopyright;

    public static
    final ResourceGroup makeSimpleResGroup(String text)
    {
        return makeSimpleResGroup(text, null);
    }

    public static
    final ResourceGroup makeSimpleResGroup(String text, Image img)
    {
        ResourceGroup rs = new ResourceGroup();

        rs.setText(text);

        // A null image leaves the group without an icon.
        if (img != null) rs.setIcon(new ImageIcon(img));

        return rs;
    }

    /**
     * group with text and image from the Kfw bundles, both under the same key.
     */
    public static
    final ResourceGroup makeKfwResGroup(String key)
    {
        // Text and image are looked up under the same key in the two Kfw bundles.
        return makeSimpleResGroup(
                    KfwBundle.getBundle().getString(key),
                    KfwImageBundle.getBundle().getImage(key));
    }

    public static
    final ResourceGroup makeResGroup(String name, String text, String bundle)
    {
        ResourceGroup grp = new ResourceGroup(name, text);
        // With an empty key, the image is looked up as name + "_ICON" and stored under key "".
        addIcon(grp, name, "", bundle);
        return grp;
    }

    public static
    final void addIcon(ResourceGroup g, String name, String key, String bundle)
    {
        try {
            // The lookup key is name + "_ICON" + key, so name "a.b" with key "_S" gives
            // "a.b_ICON_S", the same string keyImage1("a.b") builds. A missing resource is printed
            // and skipped, leaving the group without that icon.
            Image im = ResMgr.getImage(name+"_"+"ICON"+key, bundle);
            if (im != null)
                g.setIcon(key, new ImageIcon(im));
        }
        catch (MissingResourceException mre) {mre.printStackTrace();}
    }

/*
 * key string builders
 */
    /**
     * joins the two names with a dot.
     */
    public static final String packageRef(String asyName, String pkgName)
    {
        return asyName+'.'+pkgName;
    }
    public static final String keyImage1(String ref){return ref+"_"+"ICON"+"_"+"S";}
    public static final String keyImage2(String ref){return ref+"_"+"ICON"+"_"+"L";}
    /**
     * Text keys have no underscore before TEXT, so keyText1("a.b") gives "a.bTEXT_S".
     */
    public static final String keyText1(String ref){return ref+"TEXT"+"_"+"S";}
    public static final String keyText2(String ref){return ref+"TEXT"+"_"+"L";}

}
