/*
 * Builds a preview image with descriptive properties copied from a PBased object, either from a
 * snapshot of a component or from a shared placeholder. Both constructors go through
 * setTNProperties, which copies name, description, modifier and timestamp, records whether an
 * image was given, then either uses the one lazily built static default image or shrinks the
 * snapshot until its JPG encoding fits a byte limit. getCaption and getFlyoverText render the
 * copied values, and the flyover HTML is cached. Custom serialization writes the image as JPG
 * after the default fields and reads it back in the same order.
 */
package candle.fw.pres;

import candle.fw.FW_Utility;
import candle.fw.model.PBased;
import candle.fw.model.PropertySet;
import candle.fw.model.SerializablePBased;
import candle.fw.resources.KfwBundle;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class ThumbNail extends PropertySet implements SerializablePBased
{

    static Unit unit = null;

    static
    {
        unit = new Unit("ThumbNail", "candle.fw.pres", "1.5");
    }
    
    private static final long serialVersionUID = 262144L;

    /**
     * Only the width seeds getScaledImage; the height is always derived as 3/4 of the width, so
     * 248 gives 186.
     */
    public static Dimension DEFAULT_SIZE = new Dimension(248, 186);

    /**
     * Upper bound, in bytes, on the encoded JPG that getScaledImage will accept.
     */
    private static int MAX_IMAGE_SIZE = 15872;

    /**
     * Shared by every default instance and never copied, so drawing on it changes all of them.
     */
    private static BufferedImage defaultThumb = null;

    private static Bundle bundle = KfwBundle.getBundle();

    /**
     * Transient because writeObject and readObject handle it by hand as JPG data.
     */
    private transient BufferedImage thumbnail = null;

    /**
     * Transient and not rebuilt by readObject; getCaption reads its flag.
     */
    private transient PBased switchProps = null;
    
    /**
     * Transient cache, rebuilt on the first getFlyoverText call after deserialization.
     */
    private transient String flyoverText = null;

    public ThumbNail(JComponent jc, PBased switchedTo)
    {
        Function function = unit.entry(entryOf.Public, "ThumbNail(JComponent,PBased)");
        // We're about to take a snapshot of this JComponent
        BufferedImage bi = null;

        // The snapshot uses the component's current size. A zero width or height makes
        // BufferedImage throw IllegalArgumentException, so jc must already be laid out.
        bi = new BufferedImage(jc.getWidth(), jc.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = bi.createGraphics();
        jc.paintAll(g);
        g.dispose();

        setTNProperties(switchedTo, bi);
        function.exit();
    }

    public ThumbNail(PBased switchedTo)
    {
        Function function = unit.entry(entryOf.Public, "ThumbNail(PBased)");
        setTNProperties(switchedTo, null);
        function.exit();
    }

    public BufferedImage getThumbNailImage()
    {
        Object result;
        Function function = unit.entry(entryOf.Public, "getThumbNailImage()");
        result = thumbnail;
        return (BufferedImage) function.exitFunction(result);
    }

    public PBased getSwitchingProperties()
    {
        Object result;
        Function function = unit.entry(entryOf.Public, "getSwitchingProperties()");
        result = switchProps;
        return (PBased) function.exitFunction(result);
    }

    public void setSwitchingProperties(PBased pb)
    {
        Function function = unit.entry(entryOf.Public, "setSwitchingProperties(PBased)");
        switchProps = pb;
        function.exit();
    }

    /**
     * Prefixes a check mark and space when the switching properties' "-10101" flag is true, and
     * two spaces otherwise, so captions keep the same indent. The name comes from this object's
     * "-1022" value.
     */
    public String getCaption()
    {
        Object result;
        Function function = unit.entry(entryOf.Public, "getCaption()");
        StringBuffer sb = new StringBuffer();
        String ckMark = null;
       
        ckMark = ((Boolean) switchProps.getProperty("-10101", Boolean.FALSE)).booleanValue() ? "\u2713 " : "  ";
   
        sb.append(ckMark).append( (String) getProperty("-1022"));
        result = sb.toString();
        return (String) function.exitFunction(result);
    }
    
    public String getFlyoverText()
    {
        Object result;
        Function function = unit.entry(entryOf.Public, "getFlyoverText()");
        
        // Built only once per instance, so property changes made after the first call are not
        // shown.
        if (flyoverText == null)
        {
            StringBuffer sb = new StringBuffer();
            Long lastModified = (Long) getProperty("-1040");
            // setTNProperties stores Long 0 when the source had no value, and any value of 0 or
            // less leaves the date cell empty.
            String formattedModifiedDate = (lastModified.longValue() > 0) ? FW_Utility.dFormat.format(new Date(lastModified.longValue())) : "";
            
            sb.append("<html><table>");
            
            sb.append("<tr><td valign=top><b>"); 
                sb.append(bundle.getString("GROUP_NAME_TEXT"));
            sb.append("</b></td><td width=250>");
                sb.append(getProperty("-1022"));
            sb.append("</td></tr>");

            sb.append("<tr><td valign=top><b>"); 
                sb.append(bundle.getString("GROUP_DESCRIPTION_TEXT"));
            sb.append("</b></td><td width=250>");
                sb.append(getProperty("-1023"));
            sb.append("</td></tr>");

            sb.append("<tr><td valign=top><b>"); 
                sb.append(bundle.getString("GROUP_LAST_MODIFIED_BY"));
            sb.append("</b></td><td width=250>");
                sb.append(getProperty("-1041"));
            sb.append("</td></tr>");

            sb.append("<tr><td valign=top><b>"); 
                sb.append(bundle.getString("GROUP_LAST_MODIFIED_ON"));
            sb.append("</b></td><td width=250>");
                sb.append(formattedModifiedDate);
            sb.append("</td></tr>");            
                        
            sb.append("</table></html>");
            
            flyoverText = sb.toString();
        }
        result = flyoverText;
        return (String) function.exitFunction(result);
    }

    public boolean isDefaultThumb()
    {
        Function function = unit.entry(entryOf.Public, "isDefaultThumb()");
        // Reads the flag setTNProperties stored as true when no image was supplied.
        return function.exitFunction(((Boolean) getProperty("-3006",
                                              Boolean.FALSE)).booleanValue());
    }

    private void setTNProperties(PBased switchProps, BufferedImage bi)
    {
        Function function = unit.entry(entryOf.Private, "setTNProperties(PBased,BufferedImage)");
        putProperty("-1020", switchProps.getProperty("-1020", ""));
        putProperty("-1022", NamedAttributeHelper.getNAME(switchProps, ""));
        // The last-modified-by value falls back to the source's "-12000" value, then to "".
        putProperty("-1041", switchProps.getProperty("-1041", switchProps.getProperty("-12000", "")));
        putProperty("-1023",NamedAttributeHelper.getDESCRIPTION(switchProps, ""));
        putProperty("-1040", switchProps.getProperty("-1040", Long.valueOf(0)));
        // These properties must be stored before the isDefaultThumb call on the last line, which
        // reads "-3006".
        putProperty("-3006", bi == null);
        this.switchProps = switchProps;
        thumbnail = isDefaultThumb() ? getDefaultThumb() : getScaledImage(bi);
        function.exit();
    }

    private BufferedImage getDefaultThumb()
    {
        Object result;
        Function function = unit.entry(entryOf.Public, "getDefaultThumb()");
        // Drawn once into an RGB buffer at the icon's own size and reused afterwards.
        if (defaultThumb == null)
        {
            ImageIcon icon = new ImageIcon(ResImage.getImage("WORKSPACE_GALLERY_THUMB_IMAGE"));
            defaultThumb = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(),
                                             BufferedImage.TYPE_INT_RGB);
            Graphics g = defaultThumb.createGraphics();
            g.drawImage(icon.getImage(), 0, 0, null);
            g.dispose();
        }
        result = defaultThumb;
        return (BufferedImage) function.exitFunction(result);
    }

    private BufferedImage getScaledImage(BufferedImage orig)
    {
        Object result;
        Function function = unit.entry(entryOf.Public, "getScaledImage(BufferedImage)");

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BufferedImage newImage = null;
        
        int width = DEFAULT_SIZE.width;
        boolean saved = false;
        int height = 0;

        try
        {
            // Shrink until the JPG encoding fits under MAX_IMAGE_SIZE bytes
            while (saved == false)
            {
                // The first try is 248 by 186. After each rejection the width drops by 12: 236 by
                // 177, then 224 by 168, and so on.
                height = (3 * width) / 4;
                newImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = newImage.createGraphics();
    
                g.drawImage(orig.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
    
                g.dispose();
                ImageIO.write(newImage, "JPG", bos);

                // The width is decremented even after a success, but newImage keeps the accepted
                // image. reset() makes the next attempt measure only its own bytes.
                saved = (bos.size() < MAX_IMAGE_SIZE);
                width -= 12;
                bos.reset();
            }
        } catch (Exception e)
        {
            // After an exception the method returns whatever newImage was last allocated, which
            // may be blank or still over the limit, or null if the failure came before the first
            // allocation.
            if (function.isTracing(classOf.Error))
            {
                function.print("EXCEPTION: In getScaledImage: " + 
                                 e.toString());
                function.print("ThumbNail ID: " +
                                 getProperty("-1020", "unknown"));
            }
        }

        result = newImage;
        return (BufferedImage) function.exitFunction(result);
    }

    private void writeObject(ObjectOutputStream oos) throws IOException
    {
        Function function = unit.entry(entryOf.Public, "writeObject(ObjectOutputStream)");
        // Default fields come first and the JPG only for non-default thumbnails; readObject relies
        // on this same order and condition.
        oos.defaultWriteObject();
        if (!isDefaultThumb()) ImageIO.write(thumbnail, "JPG", oos);
        function.exit();
    }

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
    {
        Function function = unit.entry(entryOf.Public, "readObject(ObjectInputStream)");
        ois.defaultReadObject();
        // The default flag is restored with the default fields, so default thumbnails take the
        // shared image and read no image bytes.
        thumbnail = isDefaultThumb() ? getDefaultThumb() : ImageIO.read(ois);
        function.exit();
    }

}
