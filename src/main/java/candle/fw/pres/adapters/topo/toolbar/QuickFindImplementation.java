/*
 * Base for one quick-find strategy: subclasses supply only the find criteria, and the base builds
 * the command sequences that QuickFind.doFind runs, one for empty text and one for a search. Both
 * sequences end in commands that call back into the QuickFind stored in the command data,
 * reporting match or no match. Each instance is tagged by name so a List can look it up again. It
 * also caches the toolbar icon that QuickFind builds for it.
 */
package candle.fw.pres.adapters.topo.toolbar;

import candle.fw.FW_Globals;
import candle.fw.pres.ResourceGroup;

import com.ibm.ps.reuse.coll.RuTagged;
import com.ibm.ps.reuse.coll.RuTaggedList;
import com.ibm.ps.reuse.gen.IRuHouseKeeping;
import com.ibm.ps.tv.api.cmd.ITvFindCriteria;
import com.ibm.ps.tv.api.cmd.TvAllExit;
import com.ibm.ps.tv.api.cmd.TvAllNop;
import com.ibm.ps.tv.api.cmd.TvAnyDeselectAll;
import com.ibm.ps.tv.api.cmd.TvAnyFind;
import com.ibm.ps.tv.api.cmd.TvAnySelectVCL;
import com.ibm.ps.tv.api.cmd.TvCmdData;
import com.ibm.ps.tv.api.cmd.TvCmdSequence;
import com.ibm.ps.tv.api.cmd.TvCmdUtil;
import com.ibm.ps.tv.api.cmd.TvGraphicFitToWindow;
import com.ibm.ps.tv.api.cmd.TvGraphicZoomToSelected;

import javax.swing.ImageIcon;

public abstract class QuickFindImplementation extends RuTagged implements IRuHouseKeeping
{
   private static final String C = FW_Globals.IBMCopyright;

   public static final String UI_CONTEXT_KEY = QuickFindImplementation.class.getName();

   private final ResourceGroup rg_;

   /**
    * Toolbar icon built by QuickFind from the base image plus the dropdown marker; null until
    * QuickFind sets it.
    */
   private ImageIcon currentImage_;

   protected QuickFindImplementation(String name, ResourceGroup rg)
   {
      // The name becomes the tag used by List.findQFI.
      super(name);
      rg_ = rg;

      // Guarantees an _L text, falling back to the group's default text.
      if (rg.getText("_L") == null)
      {
         rg.setText("_L", rg.getText());
      }
   }

   public final ResourceGroup getResourceGroup()
   {
      return rg_;
   }

   public final ImageIcon getBaseImage()
   {
      return (ImageIcon) getResourceGroup().getIcon();
   }

   public final ImageIcon getCurrentImage()
   {
      return currentImage_;
   }

   public final void setCurrentImage(ImageIcon i)
   {
      currentImage_ = i;
   }

   public final boolean hasCurrentImage()
   {
      return currentImage_ != null;
   }

   protected abstract ITvFindCriteria getFindCriteria(String searchText);

   /**
    * This is called when the user has not entered a search string.
    */
   protected TvCmdSequence implementationWhenNoTextEntered()
   {
      // Clears the selection, fits the whole graphic in the window and restores the field's match
      // state.
      TvCmdSequence cseq = new TvCmdSequence("graphic");

      cseq.add(new TvAnyDeselectAll())
         .add(new TvGraphicFitToWindow())
         .add(new ResetEntryField());

      return cseq;
   }

   protected TvCmdSequence implementationWhenSomeTextEntered(String searchText)
   {
      // Criteria are built fresh from the already wildcarded text for each search.
      ITvFindCriteria theFindCriteria = getFindCriteria(searchText);

      TvCmdSequence cseq = new TvCmdSequence("graphic");

      // The exit check comes right after the find so an empty result switches the field to
      // no-match. ResetEntryField comes last to record the hits and restore the colors.
      cseq.add(new TvAnyDeselectAll())
         .add(new TvAnyFind(theFindCriteria, null, null))
         .add(new ExitIfEmptyVCL())
         .add(new TvAnySelectVCL())
         .add(new TvGraphicZoomToSelected())
         .add(new ResetEntryField());

      return cseq;
   }

   protected class ExitIfEmptyVCL extends TvAllExit
   {
      protected boolean performExit(TvCmdData cData)
      {
         // Zero selected entries in the content list means no match, and the field is switched to
         // its no-match look before true is returned.
         boolean rc = TvCmdUtil.getVCL(cData).totalSelectedCount(false) == 0;
         if (rc)
         {
            QuickFind.extractQuickFind(cData).postProcessingWhenNoMatch();
         }
         return rc;
      }
   }

   protected static class ResetEntryField extends TvAllNop
   {
      public void graphicImpl(TvCmdData cData)
      {
         // Passes the command data along so QuickFind can read the found content list into its hit
         // list.
         QuickFind.extractQuickFind(cData).postProcessingWhenMatch(cData);
      }
   }

   public void objectHouseKeeping()
   {
   }

   public static class List extends RuTaggedList
   {
      public List()
      {
         super(QuickFindImplementation.class);
      }

      public final QuickFindImplementation findQFI(String name)
      {
         // Returns whatever the list finds for the tag; QuickFind.restoredFromCache treats null as
         // no such implementation.
         return (QuickFindImplementation) find(name);
      }
   }
}
