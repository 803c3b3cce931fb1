/*
 * Supplies the topology viewer with localized text and images by searching chains of resource
 * bundles, and optionally holds a serviceability object. The constructor seeds the text and image
 * bundle lists. Each add method puts its bundle at the front, so the bundle added most recently is
 * consulted first. Keys recognized as qualified IDs bypass the local lists and go to
 * BundleManager: NamedAttributeHelper decides this for text and BundleManager for images. Misses
 * fall through to overridable hooks: text falls back to the key itself, and images fall back to
 * one of two per-instance placeholder icons.
 */
package candle.fw.pres.adapters.topo;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.ibm.ps.reuse.app.util.RuUilSingletons;
import com.ibm.ps.reuse.ras.RuRasUtil;
import com.ibm.ps.reuse.ras.RuSimpleServiceability;
import com.ibm.ps.tv.api.ITvAppSupport;
import com.ibm.ps.uil.ras.IUilServiceability;
import com.ibm.ps.uil.ras.IUilServiceabilitySet;

import java.awt.Image;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import javax.swing.ImageIcon;

public class TopologyAppSupport
   implements ITvAppSupport, IUilServiceabilitySet
{
private static final String IBM_COPYRIGHT = FW_Globals.IBMCopyright;

   public TopologyAppSupport()
   {
      this(false);
   }

   /**
    * Because the add methods insert at the front, text lookups try getBundle() before
    * getPSBundle(). Without enableServiceability, SO_ stays null until setServiceability is
    * called.
    */
   public TopologyAppSupport(boolean enableServiceability)
   {
      if (enableServiceability)
      {
         setServiceability(new RuSimpleServiceability());
      }
      addBundleForNonQualifiedText(TopologyAdapter.getPSBundle());
      addBundleForNonQualifiedText(TopologyAdapter.getBundle());
      addBundleForNonQualifiedImage(TopologyAdapter.getImageBundle());
   }

   /**
    * getNlsText
    * 
    * @param locale
    * @param key
    * @return String
    * @see com.ibm.ps.tv.api.ITvAppSupport#getNlsText(java.util.Locale,
    *      java.lang.String)
    */
   public final String getNlsText(Locale locale, String key)
   {
      // NOTE: the locale parameter is not used
      String result = null;
      // Qualified keys are resolved globally by BundleManager. Unqualified keys search
      // textBundles_ newest first and stop at the first non-empty string.
      if (!NamedAttributeHelper.containsID(key))
      {
         Iterator iter = textBundles_.iterator();
         while (iter.hasNext())
         {
            result = ((Bundle) iter.next()).getString(key);
            if (isResolved(result))
               break;
         }
      }
      else
      {
         result = BundleManager.getString(key);
      }

      // A null and an empty string both count as unresolved, whichever path produced them, so the
      // hook decides the final text.
      if (!isResolved(result))
      {
         result = handleUnresolvedText(key);
      }

      return result;
   }

   /**
    * By default this returns the key unchanged, so a missing entry shows its raw key rather than
    * null.
    */
   protected String handleUnresolvedText(String key)
   {
      return key;
   }

   private final boolean isResolved(String value)
   {
      return value != null && value.length() != 0;
   }

   /**
    * getBackground
    * 
    * @param name
    * @return ImageIcon
    * @see com.ibm.ps.tv.api.ITvAppSupport#getBackground(java.lang.String)
    */
   public final ImageIcon getBackground(String name)
   {
      return loadImage(name, false);
   }

   /**
    * getResourceIcon
    * 
    * @param name
    * @return ImageIcon
    * @see com.ibm.ps.tv.api.ITvAppSupport#getResourceIcon(java.lang.String)
    */
   public final ImageIcon getResourceIcon(String name)
   {
      return loadImage(name, true);
   }

   private final ImageIcon loadImage(String imageKey, boolean isResource)
   {
      Image result = null;

      // A bundle returns the sentinel Bundle.getUnknownImage() for an unknown key, and the check
      // compares it by identity. If every bundle returns the sentinel, result stays null.
      if (!BundleManager.containsID(imageKey))
      {
         Image image = null;
         Iterator iter = imageBundles_.iterator();
         while (iter.hasNext())
         {
            image = ((Bundle) iter.next()).getImage(imageKey);
            if (image != Bundle.getUnknownImage())
            {
               result = image;
               break;
            }
         }
      }
      else
      {
         result = BundleManager.getImage(imageKey);
      }

      // A null result, whether from the bundle search or from BundleManager, goes to the hook
      // rather than being wrapped in an ImageIcon.
      return result == null ? handleUnresolvedImage(imageKey, isResource)
            : new ImageIcon(result);
   }

   /**
    * Traces the miss at detail level and returns a placeholder: the default reuse image for
    * resource icons, or the wrapped unknown image for backgrounds. Every miss gets the same
    * instance.
    */
   protected ImageIcon handleUnresolvedImage(String imageKey, boolean isResource)
   {
      Function func = unit.entry(entryOf.Public, "handleUnresolvedImage");
      if (func.isTracing(classOf.Detail))
      {
         func.print("ofResource=" + isResource + ", imageKey=" + imageKey);
      }
      func.exit();

      return isResource ? missingRes_ : missingBG_;
   }

   // *********************
   // IUilServiceabilitySet
   // *********************
   public final boolean isServiceabilityAvailable()
   {
      return SO_ != null;
   }

   public final boolean isServiceabilityActive()
   {
      // Reports false rather than dereferencing a null SO_ when no serviceability object is set.
      return isServiceabilityAvailable() ? SO_.isServiceabilityActive() : false;
   }

   public final IUilServiceability getServiceability()
   {
      return SO_;
   }

   public final void setServiceability(IUilServiceability so)
   {
      SO_ = so;
   }

   /**
    * Returns this so calls can be chained. A bundle added later takes precedence over earlier ones
    * for unqualified keys.
    */
   public final TopologyAppSupport addBundleForNonQualifiedText(Bundle bundle)
   {
      textBundles_.addFirst(bundle);
      return this;
   }

   public final TopologyAppSupport addBundleForNonQualifiedImage(Bundle bundle)
   {
      imageBundles_.addFirst(bundle);
      return this;
   }

   private final ImageIcon missingRes_ = RuUilSingletons.getDefaultImage();
   private final ImageIcon missingBG_ = new ImageIcon(Bundle.getUnknownImage());

   private IUilServiceability SO_;
   private final LinkedList textBundles_ = new LinkedList();
   private final LinkedList imageBundles_ = new LinkedList();

   private static final Unit unit = new Unit(RuRasUtil
         .classOf(TopologyAppSupport.class), RuRasUtil
         .packageOf(TopologyAppSupport.class), "1.4"); //$NON-NLS-1$
}
