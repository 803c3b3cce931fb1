/*
 * Lays out a status bar of JLabel slots and keeps each slot sized to its content. The constructor
 * picks one of three init methods; each fills slots_, registers the labels with StatusBar through
 * addComponent and keeps the returned handle for later setSlotSize calls. updateSlot and the icon
 * listener in Slot resize a slot through that handle, and SlotText passes mouse popup triggers to
 * the single ContextMenuListener.
 */
package candle.fw.pres.adapters.topo.reuse;

import candle.fw.FW_Globals;
import candle.kjr.swing.StatusBar;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * status bar with one to three text slots.
 * popup triggers on a slot go to the context menu listener.
 */
public
class RuStatusLine extends StatusBar
{
    private static final String IBMCopyright = FW_Globals.IBMCopyright;

    /**
     * Ten spaces give the first slot a non-zero width before any text is set.
     */
    private static final String DEF_SLOT_1_TEXT = "          ";

    /**
     * Pixels added to the first slot's height, and to an icon's height when checking whether the
     * bar must grow.
     */
    private static final int pad = 8;


    // slot defs
    public static final byte SLOT_1 = 0;

    public static final byte SLOT_2 = 1;
    public static final byte SLOT_3 = 2;


    /**
     * one slot.
     */
    public RuStatusLine()
    {this((byte) 0);}

    /**
     * SLOT_1, SLOT_2 or SLOT_3 for one, two or three slots.
     */
    public RuStatusLine(byte slots)
    {
        switch (slots)
        {
            case SLOT_1: init1Slot(); break;
            case SLOT_2: init2Slots(); break;
            case SLOT_3: init3Slots(); break;
            // Any other value, e.g. 3, throws before any slot exists.
            default: throw new IllegalArgumentException("Invalid slots specification: "+slots);
        }
        setName("RuStatusLine");
    }

    /**
     * adds the first slot, padded in height.
     */
    private final void addSlot1()
    {
        // slots_ must be filled before this call, because it reads the first entry.
        Slot s = slots_[SLOT_1];
        s.handle_ = addComponent(s.ui_, 0);

        Dimension dim = s.ui_.getPreferredSize();
        // For example, a label with a preferred height of 16 becomes 24; the padded size is stored
        // on the label and as its slot size.
        dim.height += pad;
        s.ui_.setPreferredSize(dim);

        setSlotSize(s.handle_, dim, 1);
    }

    /**
     * just 1 slot.
     */
    private final
    void init1Slot()
    {
        slots_ = new Slot[] {new Slot(DEF_SLOT_1_TEXT)};

        addSlot1();
    }

    /**
     * 2 slots.
     */
    private final
    void init2Slots()
    {
        slots_ = new Slot[] {new Slot(DEF_SLOT_1_TEXT), new Slot()};

        addSlot1();


        Slot s = slots_[SLOT_2];
        // The second slot keeps its unpadded preferred size.
        s.handle_ = addComponent(s.ui_, 1, 0);

        Dimension dim = s.ui_.getPreferredSize();
        setSlotSize(s.handle_, dim, 1);
    }

    /**
     * 3 slots; the third is added before the second.
     */
    private final
    void init3Slots()
    {
        slots_ = new Slot[] {new Slot(DEF_SLOT_1_TEXT), new Slot(), new Slot()};


        addSlot1();


        Slot s = slots_[SLOT_3];
        // Slots 3 and 2 use the same addComponent arguments and unpadded sizes and differ only in
        // call order.
        s.handle_ = addComponent(s.ui_, 1, 0);

        Dimension dim = s.ui_.getPreferredSize();
        setSlotSize(s.handle_, dim, 1);


        s = slots_[SLOT_2];
        s.handle_ = addComponent(s.ui_, 1, 0);

        dim = s.ui_.getPreferredSize();
        setSlotSize(s.handle_, dim, 1);
     }

    /**
     * get slot ui.
     */
    public final
    JLabel getSlot(byte slot)
    {
        // An index past the slots built, e.g. SLOT_3 on a one-slot bar, throws
        // ArrayIndexOutOfBoundsException.
        Slot st = slots_[slot];

        return st.ui_;
    }

    /**
     * sets the text of a slot and resizes it to fit.
     */
    public final
    void updateSlot(byte slot, String resMgrKey)
    {
        JLabel l = getSlot(slot);

        // The text goes through SlotText.setText, so html text gets the <nobr> rewrite and also
        // becomes the tooltip.
        l.setText(resMgrKey);

        // size the slot like a plain label holding the same text
        JLabel measure = new JLabel(resMgrKey);
        measure.setFont(l.getFont());
        // The plain label measures the text as passed, not its rewritten form; the height never
        // falls below the slot label's own, so padding and icon growth are kept.
        Dimension d = measure.getPreferredSize();
        d.height = Math.max(d.height, l.getPreferredSize().height);
        setSlotSize(slots_[slot].handle_, d, 1);

        measure = null;

        // Revalidating makes the bar lay out again with the new slot size.
        l.revalidate();
    }

    public static
    interface ContextMenuListener
    {
        public void slotRequestedContextMenu(MouseEvent e);
    }
    /**
     * Holds a single listener; a later set replaces it and null stops forwarding.
     */
    private ContextMenuListener cml_;

    public
    void setContextMenuListener(ContextMenuListener cml)
    {
        cml_ = cml;
    }

    private final
    void contextMenuRequested(MouseEvent e)
    {
        // With no listener, the popup request is dropped.
        if (cml_ != null) cml_.slotRequestedContextMenu(e);
    }


    /**
     * slot component + its status bar handle.
     */
    private
    class Slot implements PropertyChangeListener
    {
        public JLabel ui_;

        public Object handle_;

        Slot()
        {
            ui_ = new SlotText();

            // Slot is not a component, so getFont() resolves to the enclosing status bar, and the
            // label takes the bar's font when the slot is built.
            ui_.setFont(getFont());

            // The slot listens to its own label so that setting an icon on it can grow the bar.
            ui_.addPropertyChangeListener(this);
        }

        Slot(String txt)
        {
            this();

            ui_.setText(txt);
        }

        public
        void propertyChange(PropertyChangeEvent e)
        {
            String prop = e.getPropertyName();
            if (prop.equals("icon"))
            {
                Icon icon = (Icon)e.getNewValue();

                if (icon != null)
                {
                    // grow the bar if the padded icon is taller than it
                    Dimension d = getPreferredSize();

                    // getPreferredSize above is the bar's. For example, a bar 20 high with a
                    // 16-pixel icon needs 24, spare is -4, and the height rises by 4 to 24; a null
                    // or smaller icon changes nothing, and the bar never shrinks here.
                    int needed = icon.getIconHeight() + pad;
                    int spare = d.height - needed;

                    if (spare < 0)
                    {
                        d.height -= spare;
                        setPreferredSize(d);

                        // The grown bar size is also stored as this slot's size through its
                        // handle.
                        setSlotSize(handle_, d, 1);
                    }
                }
            }
        }
    }

    private Slot[] slots_;

    /**
     * slot label; html text is kept on one line.
     */
    private
    class SlotText extends JLabel implements MouseListener
    {
        SlotText(){addMouseListener(this);}

        SlotText(String txt)
        {
            this();
            setText(txt);
        }

        public void setText(String txt)
        {
            // only for <html> strings: wrap the content in <nobr>
            String etxt = txt.toLowerCase();
            // Searching the lower-cased copy makes the tags case-insensitive while substrings come
            // from the original text, so "<HTML>a b</HTML>x" becomes "<HTML><nobr>a
            // b</nobr></html>"; anything after the closing tag is dropped, and text with no
            // closing tag is still handled.
            int i = etxt.indexOf("<html>");
            if (i >= 0)
            {
                i += "<html>".length();

                StringBuffer buf = new StringBuffer();
                buf.append(txt.substring(0, i));

                buf.append("<nobr>");

                //strip </html> bit
                int j = etxt.indexOf("</html>", i);
                if (j >= 0) buf.append(txt.substring(i, j));

                else buf.append(txt.substring(i));

                buf.append("</nobr>");
                buf.append("</html>");

                txt = buf.toString();
            }

            super.setText(txt);

            // The tooltip gets the rewritten text.
            setToolTipText(txt);

        }

        public void mouseClicked(MouseEvent e){}
        /**
         * Presses go through the same check as releases because Swing reports the popup trigger on
         * press on some platforms and on release on others.
         */
        public final void mousePressed(MouseEvent e){mouseReleased(e);}
        public final
        void mouseReleased(MouseEvent e)
        {
            if (e.isPopupTrigger()) contextMenuRequested(e);
        }
        public void mouseEntered(MouseEvent e){}
        public void mouseExited(MouseEvent e){}
    }
}
