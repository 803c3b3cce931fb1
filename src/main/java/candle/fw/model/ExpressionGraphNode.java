/*
 * Models one node of an expression graph as a property-based model: a constructor picks a node
 * kind (IF, predicate, TRUE, open or close connector, AUX) and stores the node's id, type code,
 * colors, optional target object and three name strings as properties, which the accessor methods
 * read back by the same keys. Ids and link names come from one static counter, linkID, which node
 * construction with ids enabled and every createLink call advance, so nodes and links share a
 * single numbering sequence until resetUniqueCounter sets it back to zero. equals compares kind,
 * id and target, while toString joins the id with the target's predicate text.
 */
package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.resources.KfwBundle;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.resource.Bundle;

import java.awt.Color;

public class ExpressionGraphNode extends PBasedModel 
{
   private static final String IBMCopyright = FW_Globals.IBMCopyright;

   /**
    * Type codes stored under the property that type() reads; the constructor's switch picks node
    * text and background color from them, and any other value gets the text ???.
    */
   public static final   int    IF_NODE                 = 0;

   public static final   int    PREDICATE_NODE          = 1;

   public static final   int    TRUE_NODE                = 2;

   public static final   int    OPEN_CONNECTOR_NODE     = 3;

   public static final   int    CLOSE_CONNECTOR_NODE    = 4;

   public static final   int    AUX_NODE                = 5;

   private static final  Bundle bundle                  = KfwBundle.getBundle();

   private static final  String IF_NODE_TEXT   = bundle.getString("KFWc0082");

   private static final  String TRUE_NODE_TEXT = bundle.getString("KFWc0082a");

   /**
    * Each use reads the value and then increments it, so after a reset the first node built with
    * ids enabled gets the suffix :0, and a link made next is named 1.
    */
   static                int    linkID                  = 0;

   /**
    * Kept as a plain field outside the property set, so it plays no part in id(), equals or
    * toString; it stays null until setIdKey is called.
    */
   private               String idKey                   = null;

   //
   // Predicate nodes must have a reference to a predicate object
   //   (the target), so they cannot be built with this constructor.
   //
   public ExpressionGraphNode(int type)
   {
      // Java requires the delegating call first, so the predicate check only runs after full
      // construction, and a rejected call has already consumed a linkID value.
      this(type, null, false);

      if (type == PREDICATE_NODE)
      {
         throw new IllegalArgumentException("Type cannot be " +
                                            "PREDICATE_NODE for this construction");
      }
   }

   public ExpressionGraphNode(int type, Object target)
   {
      this(type, target, false);
   }

   public ExpressionGraphNode(int type, boolean omitLinkId)
   {
      // With omitLinkId true the id is just the node text, e.g. ( for an open connector, and the
      // counter is left unchanged.
      this(type, null, omitLinkId);

      if (type == PREDICATE_NODE)
      {
         throw new IllegalArgumentException("Type cannot be " +
                                            "PREDICATE_NODE for this construction");
      }
   }

   public ExpressionGraphNode(int     type,
                              Object  target,
                              boolean omitLinkId)
   {
      // These three strings become the name, display name and table name at the end; buff holds
      // the kind's node text, which is both the id prefix and the fallback name.
      String        showAs        = "";
      String        showNameAs    = "";
      String        showTableAs   = "";
      StringBuffer  buff          = new StringBuffer();

      //
      // foreground/background colors should be initialized
      //   to black/white.
      //
      this.putProperty("-3003",
                       Color.black.getRGB());

      // The switch below replaces this white background with green for IF, TRUE and AUX nodes, so
      // the other kinds keep black on white.
      this.putProperty("-3002",
                       Color.white.getRGB());

      switch(type)
      {
         case IF_NODE:
         {
            buff.append(IF_NODE_TEXT);
            // ROOT is set only in this case, so only IF nodes carry that flag.
            this.putProperty("ROOT", true);

            //
            // Background color is green for IF nodes
            //
            this.putProperty("-3002",
                             Color.green.getRGB());
            break;
         }

         case PREDICATE_NODE:
         {
            buff.append("PRED");
            break;
         }

         case TRUE_NODE:
         {
            buff.append(TRUE_NODE_TEXT);
            //
            // Background color is green for TRUE nodes
            //
            this.putProperty("-3002",
                             Color.green.getRGB());
            break;
         }

         case OPEN_CONNECTOR_NODE:
         {
            buff.append("(");
            break;
         }

         case CLOSE_CONNECTOR_NODE:
         {
            buff.append(")");
            break;
         }

         case AUX_NODE:
         {
            buff.append("AUX");
            // 
            // Background color is green for AUX nodes
            //
            this.putProperty("-3002",
                             Color.green.getRGB());
            break;
         }

         default:
         {
            buff.append("???");
         }
      }

      StringBuffer idbuff = new StringBuffer(buff.toString());

      // With ids enabled, linkID at 5 and an open connector, the id becomes (:5 and linkID moves
      // to 6; when ids are omitted the id is plain node text, so several nodes of one kind share
      // the same id.
      if (!omitLinkId)
      {
         idbuff.append(":").append(new Integer(linkID++));
      }

      this.putProperty("-1020", idbuff.toString());
      this.putProperty("-1021", new Integer(type));

      //
      // Keep a reference to the target object and derive the
      //   node names from it.
      //
      if (target != null)
      {
         this.putProperty("-1047", target);

         //
         // Close connector nodes show their own node text
         //   instead of the target.
         //
         if (type() != CLOSE_CONNECTOR_NODE)
         {
            showAs = target.toString();
         }
         else
         {
            //
            // Use the dummy node name
            //
            showAs = buff.toString();   
         }

         if (target instanceof ExpressionPredicate)
         {
            // Table text uses formPredicate(true, false, false, false); display text uses the
            // second argument true, except when long names are disabled and the predicate has an
            // embedded situation, in which case it reuses the table text.
            showTableAs = ((ExpressionPredicate) target).formPredicate(true, false, false, false);
            if (SituationHelper.isSituationLongNameEnabled){
				showNameAs  = ((ExpressionPredicate) target).formPredicate(true, true, false, false);
            }else{
            	if (((ExpressionPredicate) target).hasEmbededSit()){
            		showNameAs = showTableAs;
            	}else{
            		showNameAs  = ((ExpressionPredicate) target).formPredicate(true, true, false, false);
            	}
            }
            // For a predicate target, the display text rather than toString becomes the node name.
            showAs = showNameAs; 
         }
         else
         {
            // Any other target supplies one text for all three names.
            showNameAs = showAs;
            showTableAs = showAs;
         }
      }
      else
      {
         // Without a target every name is the bare node text, e.g. ( for an open connector, with
         // no :N suffix even when the id carries one.
         showAs      = buff.toString();
         showNameAs  = showAs;
         showTableAs = showAs;
      }

      this.setName(showAs);
      this.setDisplayName(showNameAs);
      this.setTableName(showTableAs);
   }

   public void setForeground(Color fg)
   {
      if (fg != null)
      {
         this.putProperty("-3003",
                          fg.getRGB());
      }
      else
      {
         this.putProperty("-3003",
                          Color.white.getRGB());
      }
   }

   public void setBackground(Color bg)
   {
      if (bg != null)
      {
         this.putProperty("-3002",
                          bg.getRGB());
      }
      else
      {
         this.putProperty("-3002",
                          Color.black.getRGB());
      }
   }

   /**
    * Marks an error as white text on red, writing both color properties through the setters above.
    */
   public void setNodeInError()
   {
      setForeground(Color.white);
      setBackground(Color.red);
   }

   public static MutablePBased createLink()
   {
      // The link's id is the next counter value as text, e.g. 7, and both of its names are Link;
      // because it shares linkID with the constructors, creating links leaves gaps in the suffixes
      // of node ids.
      return new PBasedModel(String.valueOf(linkID++),
                             "Link",
                             "Link");
   }

   static void resetUniqueCounter()
   {
      // Ids issued after this start again from 0, so they can repeat ids handed out before the
      // reset.
      linkID = 0;
   }

   public void setIdKey(String key)
   {
      idKey = key;
   }

   public final String idKey()
   {
      return idKey;
   }

   public final int type()
   {
      // Every constructor path stores this property through the main constructor, so it is present
      // on any constructed node.
      return ((Integer) getProperty("-1021")).intValue();
   }

   public final boolean isOpenConnector()
   {
      return (type() == OPEN_CONNECTOR_NODE);
   }

   public final boolean isCloseConnector()
   {
      return (type() == CLOSE_CONNECTOR_NODE);
   }

   public final boolean isPredicateNode()
   {
      return (type() == PREDICATE_NODE);
   }

   public final boolean isIfNode()
   {
      return (type() == IF_NODE);
   }

   public final boolean isTrueNode()
   {
      return (type() == TRUE_NODE);
   }

   public final Object target()
   {
      return getProperty("-1047");
   }

   public final String id()
   {
      return (String) getProperty("-1020");
   }
   
   public final String name()
   {
      return (String) getProperty("-1022");
   }
   
   public final String tableName()
   {
      return (String) getProperty("-16002");
   }
   
   public final String displayName()
   {
      return (String) getProperty("-16009");
      
   }

   public void setName(String name)
   {
      this.putProperty("-1022", name);
   }
   
   public void setNames(String name)
   {
      // Puts one string under all three name properties, matching what the constructor does when
      // there is no predicate target.
      setName(name);
      setDisplayName(name);
      setTableName(name);
   }   
   
   public void setTableName(String s)
   {
      this.putProperty("-16002", s);
   }
   
   public void setDisplayName(String s)
   {
      this.putProperty("-16009", s);
   }
   
   public static PBased createSearchNode(int type)
   {
      // The result holds only the type entry, with no id, names, colors or target, and building it
      // does not advance linkID.
      PropertySet set = new PropertySet();

      set.putProperty("-1021", new Integer(type));

      return set;
   }

   public boolean equals(Object other)
   {
      boolean ans = false;

      if (other == this)
      {
         return true;
      }

      if (other instanceof ExpressionGraphNode)
      {
         ExpressionGraphNode otherEGN = (ExpressionGraphNode) other;

         // Nodes of different kinds are never equal, and two IF nodes or two TRUE nodes are always
         // equal, whatever their ids and targets.
         if (otherEGN.type() == this.type())
         {
            // 
            // If node is an IF node or TRUE node, then no need to
            //   compare ID or TARGET.
            //
            if ((otherEGN.type() == IF_NODE) ||
                (otherEGN.type() == TRUE_NODE))
            {
               return true;
            }

            // Ids are compared by value with equals(), so equal id text matches even when the
            // String instances differ.
            if (this.id().equals(otherEGN.id()))
            {
               // Once the ids match, the targets decide: if both are present they are compared
               // with the target's equals, if both are null the nodes match, and if only one is
               // null ans stays false.
               Object targ_two = otherEGN.target();
               Object targ_one = this.target();

               if ((targ_two != null) &&
                   (targ_one != null))
               {
                  ans = targ_two.equals(targ_one);
               }
               else if ((targ_two == null) &&
                        (targ_one == null))
               {
                  // Both targets are null
                  return true;
               }
            }
         }
      }

      // ans is true here only when the ids matched and both targets were present and equal.
      return ans;
   }

   public String toString()
   {
      // Starts from the id, e.g. (:5, and appends , target > text < only when a target exists and
      // the node is not a close connector, using the same table-form predicate text as the
      // constructor.
      StringBuffer buffer = new StringBuffer((String) getProperty("-1020"));
      Object target       = target();

      if ((target != null) && (type() != CLOSE_CONNECTOR_NODE))
      {
         buffer.append(", target > ");

         if (target instanceof ExpressionPredicate)
         {
             buffer.append(((ExpressionPredicate) target).formPredicate(true, false, false, false));
         }
         else
         {
            buffer.append(target.toString());
         }

         buffer.append(" <");
      }

      return buffer.toString();
   }
}
