/*
 * Drives the controls of a time-comparison panel: a plus/minus selector, a numeric increment
 * field, a time-unit selector and a comparand list. afterPanelBuilt must run first; it looks the
 * controls up by name, sizes the increment field and fills both selectors with TimeUnitItem
 * entries. setData picks selections from the pool's initial values and builds the comparand list
 * from an attribute list. getData writes the sign, unit and comparand back as current values and
 * throws IllegalStateException when the increment is not an integer. The comparand is stored as
 * #'…' with the localized current-time caption mapped to *TIME, and setData strips that form
 * again.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.awt.Dimension;
import java.util.Enumeration;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MKTimePanelHandler extends CPanelBaseHandler implements KfwIds
{

    private static final String IBMCopyright = FW_Globals.IBMCopyright;

    static { unit = new Unit ("MKTimePanelHandler", "candle.fw.pres.dialogs", "1.5"); }
    static private Unit unit;

    private CPanel cPanel = null;
    private Bundle bundle = KfwBundle.getBundle();

    private JPanel mkTimeBasePane;
    private JComboBox plusOrMinus;
    private JTextField unitIncrement;
    private JComboBox unitType;
    private JComboBox comparand;
    private String dfltCaption;
    private PBasedPanelDataPool thePool;
    /**
     * Localized caption that stands for the *TIME comparand; setData shows it in place of *TIME
     * and getData maps it back.
     */
    private String currentTimeString = bundle.getString( "MK_CURRENT_TIME" );

    @Override
    public void afterPanelBuilt()
    {
      super.afterPanelBuilt();
        cPanel = this.tPanel();
        mkTimeBasePane = (JPanel) cPanel.getComponent("MKTIME_BASE_PANE");
        plusOrMinus =(JComboBox) cPanel.getComponent("MKTIME_PLUS_OR_MINUS");
        unitIncrement = (JTextField) cPanel.getComponent("MKTIME_UNIT_INCREMENT");
        unitType = (JComboBox) cPanel.getComponent("MKTIME_UNIT_TYPE");
        comparand = (JComboBox) cPanel.getComponent("MKTIME_COMPARAND");
        // The increment field is sized to a label holding "9999" plus 5 pixels, and preferred,
        // minimum and maximum are all set so layouts keep it at about four digits.
        JLabel dummy = new JLabel("9999");
        Dimension dsize = dummy.getPreferredSize();
        Dimension sz = unitIncrement.getPreferredSize();
        sz = new Dimension(dsize.width + 5, sz.height);
        unitIncrement.setPreferredSize(sz);
        unitIncrement.setMinimumSize(sz);
        unitIncrement.setMaximumSize(sz);
        // populate controls with smart defaults
        TimeUnitItem tui = new TimeUnitItem('+'," + ");
        plusOrMinus.addItem(tui);
        tui = new TimeUnitItem('-'," - ");
        plusOrMinus.addItem(tui);
        // Unit items are added in the order D, H, M, S, so index 1 is hours, the default chosen in
        // setData.
        TimeUnitItem ti = new TimeUnitItem('D',bundle.getString("KFWj133"));
            unitType.addItem(ti);
            ti = new TimeUnitItem('H',bundle.getString("KFWj135"));
            unitType.addItem(ti);
            ti = new TimeUnitItem('M',bundle.getString("KFWj137"));
            unitType.addItem(ti);
            ti = new TimeUnitItem('S',bundle.getString("KFWj139"));
            unitType.addItem(ti);
    }

    @Override
    public void setData(final Object od)
    {
        // Data that is not a PBasedPanelDataPool is ignored entirely, including the superclass
        // call, and thePool stays as it was.
        if ( od instanceof PBasedPanelDataPool )
         {
            thePool = (PBasedPanelDataPool) od;
            super.setData(od);
            // set selection of plusOrMinus
            String opType = (String)
              thePool.getInitialValue("MKTIME_PLUS_OR_MINUS");
            // Only the exact string "-" selects minus; every other value selects plus.
            if ( opType.equals("-") )
            {
              plusOrMinus.setSelectedIndex(1);
            }
            else
            {
              // otherwise ''+''
              plusOrMinus.setSelectedIndex(0);
            }
            // set selection of unitType
            String ut = (String)
                thePool.getInitialValue("MKTIME_UNIT_TYPE");
            // Hours stays selected unless the stored unit matches an item, so an unknown code
            // leaves the default.
            unitType.setSelectedIndex(1); // hours, by default
            if ( ut != null )
            {
              int tc = unitType.getItemCount();
              for (int i=0; i<tc; i++)
              {
                // The match uses TimeUnitItem.equals against a String, which compares only the
                // first character: a stored "S" or "Seconds" both select index 3.
                if ( unitType.getItemAt(i).equals(ut) )
                {
                  unitType.setSelectedIndex(i);
                  break;
                }
              }
            }

            // populate ''comparand'' list
            Array list = (Array) thePool.getInitialValue("MKTIME_ATTRIBUTE_LIST");

            // The id of the attribute being edited, when present, is used below to leave that
            // attribute out of the comparand choices.
            Attribute currentTime = (Attribute)
                thePool.getInitialValue("MKTIME_CURRENT_ATTRIBUTE");
            String currentAttrId = null;
            if ( currentTime != null )
            {
                currentAttrId = (String)
                    currentTime.getProperty( "-1020" );
            }
            // initial comparand string
            String cmp = (String)
                thePool.getInitialValue("MKTIME_COMPARAND");
            // A null or empty comparand becomes a single space so the charAt(0) test below always
            // has a character to read.
            if ( cmp == null || cmp.length()==0 )
            {
              cmp = " ";
            }

            //Add current time here
            if ( cmp.equals("*TIME") )
            {
               cmp = currentTimeString;
            }
            if (cmp.charAt(0) == '#')
            {
              cmp = cmp.substring(1);
            }
            if (cmp.startsWith("'"))
            {
              cmp = cmp.substring(1);
            }
            if (cmp.endsWith("'"))
            {
              cmp = cmp.substring(0,cmp.length()-1);
            }
            if ( cmp.equals("*TIME") )
            {
               cmp = currentTimeString;
            }

            // List entries are either plain strings or Attribute objects shown as owner.name;
            // without a list the comparand control is disabled.
            if ( list != null )
            {
              Enumeration content = list.elements();
              StringBuffer dispVal = new StringBuffer();
              int i = 0;
              // foundIndex starts at 0, so the first entry is selected when nothing matches the
              // stored comparand.
              int foundIndex = 0;
              while ( content.hasMoreElements() )
              {
                String attribTxt;
                Object elem = content.nextElement();
                if ( elem instanceof String )
                {
                  // plain string entries are shown as they are
                  attribTxt = (String) elem;
                  dispVal.append(attribTxt);
                }
                else
                {
                  String attribName;
                  String attribOwner;
                  Attribute attrib = (Attribute) elem;
                  String attrIdString = (String)
                    attrib.getProperty( "-1020" );
                  // The skip happens before anything is appended and before i is incremented, so
                  // the buffer stays empty and i keeps matching the index of items actually added.
                  if (currentAttrId != null && currentAttrId.equals(attrIdString))
                  {
                    // skip the current attribute itself
                    continue;
                  }
                  attribOwner =  (String)
                  attrib.getProperty( "-16000" );
                  attribName = (String)
                  attrib.getProperty( "-1022" );
                  dispVal.append(attribOwner);
                  dispVal.append(".");
                  dispVal.append(attribName);
                }
                // The comparison uses the text before control characters are removed, and because
                // the loop never breaks, the last matching entry wins.
                if (cmp.equals(dispVal.toString()))
                {
                  foundIndex = i;
                }
                comparand.addItem(FW_Utility.removeControlCharacters(dispVal.toString()));
                // The buffer is reset per entry so each displayed item holds only its own text.
                dispVal.setLength(0);
                i++;
              }
              // When every entry was skipped the control is disabled, and getData then leaves the
              // stored comparand untouched.
              if ( comparand.getItemCount() > 0 )
              {
                comparand.setSelectedIndex(foundIndex);
              }
              else
              {
                comparand.setEnabled(false);
              }
            }
            else
            {
              comparand.setEnabled(false);
            }
         }
    }

    @Override
    public void getData()
    {
        // The superclass stores its values first; the assignments below then set the sign, unit
        // and comparand current values in the pool.
        super.getData();  // puts value and saves defaults, if any

        // update the current values of the pool instance
        TimeUnitItem s;
        // process plusOrMinus control
        s = (TimeUnitItem)
        plusOrMinus.getSelectedItem();
        // typeStr yields the one-character code, so the pool receives "+" or "-", matching what
        // setData expects.
        thePool.setCurrentValue("MKTIME_PLUS_OR_MINUS",
            new String(s.typeStr()));
        // process unitIncrement control; must be int
        try {
            // The increment is only checked here, with the parsed value discarded: "12" passes,
            // while "12a" or an empty field throws IllegalStateException, which the dialog's OK
            // handler treats as input to correct.
            Integer.valueOf(unitIncrement.getText());
        } catch (NumberFormatException nfe) {
            throw new IllegalStateException();
        }
        // process unit type
        s = (TimeUnitItem)
        unitType.getSelectedItem();
        thePool.setCurrentValue("MKTIME_UNIT_TYPE",
             new String(s.typeStr()));
        // process comparand
        if ( comparand.getItemCount() > 0 )
        {
          String c = (String) comparand.getSelectedItem();
          if ( c != null )
          {
            // The caption is mapped back to *TIME so the stored value does not depend on the
            // display language.
            if(c.equals(currentTimeString))
              c = "*TIME";
            // The value is wrapped as #'value', e.g. ORDERS.DELAY becomes #'ORDERS.DELAY', which
            // setData unwraps again.
            StringBuffer sb = new StringBuffer("#'");
            sb.append(c).append("'");
            thePool.setCurrentValue("MKTIME_COMPARAND", sb.toString());
          }
        }
    }

    /**
     * Pairs a one-character code with its display caption; the combo boxes show toString, and
     * equality works on the code against another item or against the first character of a String.
     */
    class TimeUnitItem
    {
      private char ch;
      private String cs;
      TimeUnitItem(char ch, String cs)
      {
        this.ch = ch;
        this.cs = new String(cs);
      }
      public String typeStr()
      {
        StringBuffer sb = new StringBuffer();
        sb.append(ch);
        return sb.toString();
      }
      @Override
      public String toString()
      {
        return cs;
      }
      @Override
      public boolean equals(Object o)
      {
        if (o==this)
        {
          return true;
        }
        if ( o instanceof TimeUnitItem )
        {
          return (ch == ((TimeUnitItem) o).ch);
        }
        if ( o instanceof String )
        {
          return (ch == ((String) o).charAt(0));
        }
        return false;
      }
    }

    @Override
    public void cleanup() {

        // The panel is cleaned up after the superclass, and control and pool references are
        // cleared so the handler keeps nothing alive.
        Function f = unit.entry(entryOf.Public, "cleanup()") ;
        super.cleanup() ;

        if (cPanel != null)
        {
            cPanel.cleanup();
            cPanel =null;
        }
        bundle =null;
        plusOrMinus = null;
        unitIncrement = null;
        unitType = null;
        comparand = null;
        thePool =null;
        f.exit() ;
    }

}
