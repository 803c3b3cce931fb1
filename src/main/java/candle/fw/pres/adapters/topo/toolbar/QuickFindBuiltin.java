/*
 * Supplies the built-in quick-find implementations: one matches element names and two match a
 * keyed resource field. Each turns the search text into find criteria for the TvAnyFind step of
 * the sequences inherited from QuickFindImplementation. contributeAll replaces a configuration's
 * list with all three, name first, so the name search becomes the default pick in
 * QuickFind.contributeToToolbar.
 */
package candle.fw.pres.adapters.topo.toolbar;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.topo.reuse.RuCnpFactory;

import com.ibm.ps.reuse.text.RuWildCard;
import com.ibm.ps.tv.api.ITvDisplayableElementInfo;
import com.ibm.ps.tv.api.TvRes;
import com.ibm.ps.tv.api.cmd.ITvFindCriteria;
import com.ibm.ps.tv.api.cmd.TvNameFindCriteria;

public class QuickFindBuiltin
{
   private static final String C = FW_Globals.IBMCopyright;

   public static final void contributeAll(QuickFind.ConfigData config)
   {
      QuickFindImplementation.List qfis = config.qfiList_;

      // Clearing first drops the default name entry added by ConfigData, so it is not listed
      // twice.
      qfis.clear();

      qfis.add(new Name());
      qfis.add(new IPAddress());
      qfis.add(new HostName());

   }

   public static class Name extends QuickFindImplementation
   {
      public Name()
      {
         super("-1022", RuCnpFactory.makeKfwResGroup("-1022"));
      }

      // --------------------------------------- //
      // only these methods in the quick find    //
      // are specialized by the implementer.     //
      // --------------------------------------- //

      protected final ITvFindCriteria getFindCriteria(String desiredName)
      {
         // Visibility flags are applied through an overridable hook, so subclasses can change them
         // without rewriting the criteria creation.
         TvNameFindCriteria fName = new TvNameFindCriteria(desiredName);
         setDesiredFindVisibilities(fName);
         return fName;
      }

      /**
       * Override this to change which visibilities are searched.
       */
      protected void setDesiredFindVisibilities(TvNameFindCriteria fName)
      {
         fName.findThisVisibility(true, true, false, false);
      }
   }

   public static class IPAddress extends QuickFindImplementation
   {
      public IPAddress()
      {
         super("-1070", RuCnpFactory.makeKfwResGroup("-1070"));
      }

      protected ITvFindCriteria getFindCriteria(String desiredText)
      {
         // The implementation's tag is also the resource field key that is matched.
         return new ResFind("-1070", desiredText);
      }

   }

   public static class HostName extends QuickFindImplementation
   {
      public HostName()
      {
         super("-1071", RuCnpFactory.makeKfwResGroup("-1071"));
      }

      protected ITvFindCriteria getFindCriteria(String desiredText)
      {
         return new ResFind("-1071", desiredText);
      }
   }

   public static abstract class ABaseFind implements ITvFindCriteria
   {
      private final RuWildCard wc_ = new RuWildCard();

      protected ABaseFind(String desiredText)
      {
         // The pattern is set once, so each criteria object serves exactly one search text.
         wc_.setPattern(desiredText);
      }

      public final boolean meetsCriteria(String value)
      {
         return wc_.doesStringMatchPattern(value, true);
      }
   }

   public static class ResFind extends ABaseFind
   {
      private final String fieldKey_;

      public ResFind(String fKey, String strValue)
      {
         super(strValue);
         fieldKey_ = fKey;
      }

      /**
       * Elements without a resource set, or whose resources lack the field, never match; otherwise
       * the field's string is tested against the wildcard pattern.
       */
      public final boolean meetsCriteria(ITvDisplayableElementInfo info)
      {
         boolean rc = false;
         TvRes res = info.getRes();

         if (res != null)
         {
            if (res.containsKey(fieldKey_))
            {
               rc = meetsCriteria(res.getString(fieldKey_));
            }
         }

         return rc;
      }
   }

}
