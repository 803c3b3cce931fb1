package candle.fw.pres.adapters.topo.tv;

import candle.fw.FW_Globals;

import com.ibm.ps.tv.api.ATvMetaDataBasedInstance;
import com.ibm.ps.tv.api.ATvMetaDataInstanceList;
import com.ibm.ps.tv.api.TvViewerContentList;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A list of TV tags.
 */
public class TvTagList
extends ArrayList
{
   /**
    * Holds tag strings; elements are cast to String when read back.
    */
   private static final String C = FW_Globals.IBMCopyright;

   /////////////////////////////////////////////////////////////////
   //////////////////////////////////////////////// Public Methods //

   /**
    * Collapse an existing list into a TV tag list. <P>
    * @param      list  Elements to collapse.
    */
   public final void collapseTo(ATvMetaDataInstanceList list) {
      // A null list leaves this list unchanged; tags are added after the ones already here, and
      // duplicates are kept.
      if (list != null) {
         Iterator dtor = list.iterator();
         while (dtor.hasNext()) {
            ATvMetaDataBasedInstance instance = (ATvMetaDataBasedInstance)dtor.next();
            add(instance.getTag());
         }
      }
   }
   /* END: collapseTo(...) */

   /////////////////////////////////////////////////////////////////

   /**
    * Expand from our tag list into instances of ATvMetaDataBasedInstance and insert them into the
    * given list.  Note:  Instances in the tag list that have no counterpart in the
    * ATvMetaDataInstanceList are silently ignored.
    * <br><b> It is not cleared; the expanded list is appended to the existing list.
    * <p>
    * @param      list  List to expand into.
    */
   public final void expandFrom(ATvMetaDataInstanceList model, TvViewerContentList list) {
      // Each element must be a String or the cast throws ClassCastException; tags the model can't
      // find are skipped.
      for (String tag : (Iterable<String>) this) {
         ATvMetaDataBasedInstance i = (ATvMetaDataBasedInstance)model.find(tag);
         if (i != null) {
            list.addInstance(i);
         }
      }
   }
   /* END: expandFrom(...) */

   /////////////////////////////////////////////////////////////////

   /**
    * Expand the tag at the given index into a new content list.
    */
   public final TvViewerContentList expandAt(int i, ATvMetaDataInstanceList model) {
      TvViewerContentList list = new TvViewerContentList();
      // An out-of-range index throws from get(i); a tag the model can't find gives an empty list,
      // not null.
      ATvMetaDataBasedInstance instance = (ATvMetaDataBasedInstance)model.find((String)get(i));
      if (instance != null) {
         list.addInstance(instance);
      }

      return list;
   }
   /* END: expandAt(...) */
   //////////////////////////////////////////////// Public | Methods //
   /////////////////////////////////////////////////////////////////
}
