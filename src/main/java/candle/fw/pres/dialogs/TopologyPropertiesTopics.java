/*
 * Builds the topics and tabs of a topology properties dialog and the small Swing editors that bind
 * each control to one stored style value. getStandardTopics creates each topic unless a flag in
 * the product data suppresses it, and each topic adds its tabs in its constructor. Each tab builds
 * its controls in makeComponent. Every editor reads its starting value from the style context
 * before it starts listening, then writes each user change back. Label settings live inside a
 * shared RuAttributes object, so after editing one, the owning panel re-fires the whole object on
 * vp_ under the label key.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.TopologyBasedProduct;
import candle.kjr.resource.BundleManager;
import candle.kjr.swing.ColorValuePane;
import candle.kjr.swing.SwingUtil;
import candle.kjr.swing.TextStyleChangeEvent;
import candle.kjr.swing.TextStyleChangeListener;
import candle.kjr.swing.TextStylePane;

import com.ibm.ps.reuse.data.RuAttributes;
import com.ibm.ps.reuse.data.RuColor;
import com.ibm.ps.reuse.data.RuEnum;
import com.ibm.ps.reuse.data.RuFont;
import com.ibm.tivoli.tep.topology.TopologyConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.ListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicArrowButton;

public class TopologyPropertiesTopics {
    /**
     * Property name that editors working on an RuAttributes object fire after a write. LabelEditor
     * and LayoutEditor listen for it and re-announce the whole attributes object on vp_.
     */
    private static final String PROPERTY_VALUE_CHANGED = "value.changed";

    /**
     * Each of the six topics is added only when its prodData_ flag is false. For example,
     * pd.get(4) returning true leaves ConnTopic out. The list is filled in the order Conn,
     * General, Link, Node, Text, Topology.
     */
    static final TopologyPropertiesPanel.TopicList getStandardTopics(
            TopologyPropertiesPanel.StyleContext styleContext) {
        TopologyPropertiesPanel.TopicList topics = new TopologyPropertiesPanel.TopicList();
        TopologyBasedProduct.PropertiesData pd = styleContext.prodData_;
        if (!pd.get(4))
            topics.add(new ConnTopic(styleContext));
        if (!pd.get(7))
            topics.add(new GeneralTopic(styleContext));
        if (!pd.get(3))
            topics.add(new LinkTopic(styleContext));
        if (!pd.get(2))
            topics.add(new NodeTopic(styleContext));
        if (!pd.get(5))
            topics.add(new TextTopic(styleContext));
        if (!pd.get(0))
            topics.add(new TopologyTopic(styleContext));
        return topics;
    }

    private final static String C = FW_Globals.IBMCopyright;

    // -----------------------------------------------------------------
    public static final class TopologyTopic extends TopologyPropertiesPanel.Topic {
        /**
         * Resource key passed to the Topic superclass as this topic's id.
         */
        public static final String ID = "KFWtvS01"; //$NON-NLS-1$

        /**
         * The topics use makeSortKey with 0 through 5 (General 0, Topology 1, Node 2, Link 3, Conn
         * 4, Text 5), so no two share a key.
         */
        public static final int SORT_KEY = TopologyPropertiesPanel.makeSortKey(1);

        // - - - - - - - - - - - - - - - - - - - - - - - - - - -
        private TopologyTopic(TopologyPropertiesPanel.StyleContext styleContext) {
            super(styleContext, ID, SORT_KEY);
            // Tabs are only registered here. Their Swing content is created later, when the panel
            // calls each tab's makeComponent.
            addTab(new GeneralTab(styleContext));
            addTab(new BackgroundTab(styleContext));
        }

        // - - - - - - - - - - - - - - - - - - - - - - - - - - -
        public static final int TAB_GENERAL = TopologyPropertiesPanel.makeSortKey(0);
        /**
         * Three stacked rows in a titled grouping panel: a checkbox bound to the boolean "locked"
         * and two colour pickers for "c.sel.bg" and "c.sel.fg".
         */
        private class GeneralTab extends TopologyPropertiesPanel.Tab {
            GeneralTab(TopologyPropertiesPanel.StyleContext styleContext) {
                // Title key and tab sort key handed to the Tab superclass.
                super(styleContext, "KFWcp0101", TAB_GENERAL);
            }

            // - - - - - - - - - - - - - - - - - - - - - - - - - -
            protected JComponent makeComponent() {
                TopologyPropertiesPanel.StyleContext sc = getStyleContext();
                // The grouping panel uses BorderLayout, and its centre holds the vertical box that
                // the rows go into.
                JPanel panel = ATopologyPanel.makeGroupingPanel(string("KFWcp0100")); //$NON-NLS-1$

                Box vbox = ATopologyPanel.createVerticalBox();
                panel.add(vbox, BorderLayout.CENTER);
                Box hbox;

                // Passing this as the resolver makes the editor look up its label and tooltip
                // strings through the tab.
                hbox = ATopologyPanel.makeRow(new BooleanEditor(sc, this,
                        "KFWtvS11", "locked")); //$NON-NLS-1$
                vbox.add(hbox);

                // Standard vertical gap so consecutive rows do not touch.
                vbox.add(ATopologyPanel.stdVGap());
                hbox = ATopologyPanel.makeRow(new ColorEditor(sc, this,
                        "KFWtvS12", "c.sel.bg")); //$NON-NLS-1$
                vbox.add(hbox);

                vbox.add(ATopologyPanel.stdVGap());
                hbox = ATopologyPanel.makeRow(new ColorEditor(sc, this,
                        "KFWtvS13", "c.sel.fg")); //$NON-NLS-1$
                vbox.add(hbox);

                return panel;
            }
        }

        // - - - - - - - - - - - - - - - - - - - - - - - - - - -
        public static final int TAB_BACKGROUND = TopologyPropertiesPanel.makeSortKey(1);
        /**
         * Holds a single colour picker bound to "bkg.color".
         */
        private class BackgroundTab extends TopologyPropertiesPanel.Tab {
            BackgroundTab(TopologyPropertiesPanel.StyleContext styleContext) {
                super(styleContext, "KFWy0014", TAB_BACKGROUND);
            }

            // - - - - - - - - - - - - - - - - - - - - - - - - - -
            protected JComponent makeComponent() {
                TopologyPropertiesPanel.StyleContext sc = getStyleContext();
                JPanel panel = ATopologyPanel.makeGroupingPanel(string("KFWcp0100")); //$NON-NLS-1$

                Box vbox = ATopologyPanel.createVerticalBox();
                panel.add(vbox, BorderLayout.CENTER);
                Box hbox;

                hbox = ATopologyPanel.makeRow(new ColorEditor(sc, this,
                       "KFWtvS14", "bkg.color")); //$NON-NLS-1$
                vbox.add(hbox);

                return panel;
            }
        }
    } // TopologyTopic


    // -----------------------------------------------------------------
    public static final class GeneralTopic extends TopologyPropertiesPanel.Topic {
        public static final String ID = "KFWtvS06"; //$NON-NLS-1$

        /**
         * Key 0 is the same value TopologyTopic's GeneralTab uses for its tab; these are separate
         * namespaces (topic keys here, tab keys there).
         */
        public static final int SORT_KEY = TopologyPropertiesPanel.makeSortKey(0);

        // - - - - - - - - - - - - - - - - - - - - - - - - - - -
        private GeneralTopic(TopologyPropertiesPanel.StyleContext styleContext) {
            super(styleContext, ID, SORT_KEY);
            // The two flags work in opposite ways: StatusTab is added unless flag 6 is set, while
            // ScalabilityTab is added only when flag 50 is set. The result can hold both tabs,
            // one, or none.
            if (!getStyleContext().prodData_.get(6))
                addTab(new StatusTab(styleContext));
            if (getStyleContext().prodData_.get(50))
                addTab(new ScalabilityTab(styleContext));
        }

        // - - - - - - - - - - - - - - - - - - - - - - - - - - -
        public static final int TAB_SCALABILITY = TopologyPropertiesPanel.makeSortKey(0);
        /**
         * Tab keys 0 and 1, with scalability on 0, although the constructor adds StatusTab first.
         */
        public static final int TAB_STATUS = TopologyPropertiesPanel.makeSortKey(1);
        /**
         * One checkbox bound to "status.colored.labels". It sits at PAGE_START, so BorderLayout
         * gives it its preferred height instead of stretching it.
         */
        class StatusTab extends TopologyPropertiesPanel.Tab {
            StatusTab(TopologyPropertiesPanel.StyleContext styleContext) {
                super(styleContext, "KFWf050", TAB_STATUS);
            }

            // - - - - - - - - - - - - - - - - - - - - - - - - - -
            protected JComponent makeComponent() {
                TopologyPropertiesPanel.StyleContext sc = getStyleContext();
                JPanel panel = ATopologyPanel.makeGroupingPanel(string("KFWcp0100")); //$NON-NLS-1$

                BooleanEditor editor = new BooleanEditor(sc, this,
                    "KFWtvS15", "status.colored.labels"); //$NON-NLS-1$
                panel.add(editor, BorderLayout.PAGE_START);

                return panel;
            }
        }

        // - - - - - - - - - - - - - - - - - - - - - - - - - - -
        class ScalabilityTab extends TopologyPropertiesPanel.Tab {
            ScalabilityTab(TopologyPropertiesPanel.StyleContext styleContext) {
                super(styleContext, "KFWtvS21", TAB_SCALABILITY);
            }

            // - - - - - - - - - - - - - - - - - - - - - - - - - -
            protected JComponent makeComponent() {
                TopologyPropertiesPanel.StyleContext sc = getStyleContext();
                JPanel panel = ATopologyPanel.makeGroupingPanel(string("KFWtvS22")); //$NON-NLS-1$

                // The choices are value 0, then value -1, then one entry per AUTO_THRESHOLDS
                // element whose value is the threshold itself. With two thresholds the list has
                // four entries.
                Vector modes = new Vector();
                modes.add(new EnumValue(string("KFWtvS22b"), 0));
                modes.add(new EnumValue(string("KFWtvS22a"), -1));

                Integer[] autoThresholds = TopologyConstants.AUTO_THRESHOLDS;
                for (int i = 0; i < autoThresholds.length; ++i) {
                    Integer autoLimit = autoThresholds[i];
                    // The threshold is passed to string() together with the key, so the label can
                    // include the number.
                    modes.add(new EnumValue(string("KFWtvS22c", autoLimit), autoLimit.intValue()));
                }

                // Binds the chosen value to the number "table.autoMode". The anonymous subclass
                // doubles the preferred width, so a 120-pixel combo box asks for 240.
                NumberAsEnumEditor editor = new NumberAsEnumEditor(
                    sc, "table.autoMode", modes, "KFWtvS22") { //$NON-NLS-1$
                        public Dimension getPreferredSize() {
                            Dimension dim = super.getPreferredSize();
                            dim.width *= 2;
                            return dim;
                        }
                };

                // PAGE_START keeps the combo box at its preferred height.
                panel.add(editor, BorderLayout.PAGE_START);

                return panel;
            }
        }
    } // GeneralTopic


    // -----------------------------------------------------------------
    public static final class NodeTopic extends TopologyPropertiesPanel.Topic {
        public static final String ID = "KFWtvS02"; //$NON-NLS-1$

        public static final int SORT_KEY = TopologyPropertiesPanel.makeSortKey(2);

        // - - - - - - - - - - - - - - - - - - - - - - - - - - -
        private NodeTopic(TopologyPropertiesPanel.StyleContext styleContext) {
            super(styleContext, ID, SORT_KEY);
            // A node label has no show/hide checkbox, because the LabelEditor gets null for
            // showDefault.
            addTab(new NodeTab(styleContext));
        }

        // - - - - - - - - - - - - - - - - - - - - - - - - - - -
        public static final int TAB_NODE = TopologyPropertiesPanel.makeSortKey(0);
        private class NodeTab extends TopologyPropertiesPanel.Tab {
            NodeTab(TopologyPropertiesPanel.StyleContext styleContext) {
                super(styleContext, "KFWf006", TAB_NODE); //$NON-NLS-1$
            }

            // - - - - - - - - - - - - - - - - - - - - - - - - - -
            protected JComponent makeComponent() {
                TopologyPropertiesPanel.StyleContext sc = getStyleContext();
                // Font, colour and label-attribute keys for node text. The null showDefault
                // suppresses the show checkbox.
                return new LabelEditor(sc, this, "f.text.node", "c.text.node", //$NON-NLS-1$  //$NON-NLS-2$
                    "label.node", null);
            }
        }
    } // NodeTopic


    // -----------------------------------------------------------------
    public static final class LinkTopic extends TopologyPropertiesPanel.Topic {
        public static final String ID = "KFWtvS03"; //$NON-NLS-1$

        public static final int SORT_KEY = TopologyPropertiesPanel.makeSortKey(3);

        // - - - - - - - - - - - - - - - - - - - - - - - - - - -
        private LinkTopic(TopologyPropertiesPanel.StyleContext styleContext) {
            super(styleContext, ID, SORT_KEY);
            addTab(new LinkTab(styleContext));
        }

        // - - - - - - - - - - - - - - - - - - - - - - - - - - -
        public static final int TAB_LINK = TopologyPropertiesPanel.makeSortKey(0);
        /**
         * Label editor with a show checkbox that defaults to true, stacked above a colour picker
         * for the link line colour "c.line.link".
         */
        class LinkTab extends TopologyPropertiesPanel.Tab {
            LinkTab(TopologyPropertiesPanel.StyleContext styleContext) {
                super(styleContext, "KFWc0079k", TAB_LINK); //$NON-NLS-1$
            }

            // - - - - - - - - - - - - - - - - - - - - - - - - - -
            protected JComponent makeComponent() {
                TopologyPropertiesPanel.StyleContext sc = getStyleContext();
                // The LabelEditor and ColorEditor are stacked in one vertical panel. The colour
                // picker reuses the text key KFWtvS20, which ConnTab also uses.
                JPanel panel = TopologyPropertiesPanel.makeVerticalPanel(
                    new LabelEditor(sc,
                        this, "f.text.link", "c.text.link", //$NON-NLS-1$ //$NON-NLS-2$
                        "label.link", new Boolean(true) // show
                        ),
                    new ColorEditor(sc, this,
                        "KFWtvS20", "c.line.link")); //$NON-NLS-1$
                return panel;
            }
        }
    } // LinkTopic


    // -----------------------------------------------------------------
    public static final class ConnTopic extends TopologyPropertiesPanel.Topic {
        public static final String ID = "KFWtvS04"; //$NON-NLS-1$

        public static final int SORT_KEY = TopologyPropertiesPanel.makeSortKey(4);

        // - - - - - - - - - - - - - - - - - - - - - - - - - - -
        private ConnTopic(TopologyPropertiesPanel.StyleContext styleContext) {
            super(styleContext, ID, SORT_KEY);
            addTab(new ConnTab(styleContext));
        }

        // - - - - - - - - - - - - - - - - - - - - - - - - - - -
        public static final int TAB_CONN = TopologyPropertiesPanel.makeSortKey(0);
        /**
         * Same layout as LinkTab, but the show checkbox defaults to false and the colours are
         * bound to the "conn" keys.
         */
        class ConnTab extends TopologyPropertiesPanel.Tab {
            ConnTab(TopologyPropertiesPanel.StyleContext styleContext) {
                super(styleContext, "TRM001", TAB_CONN); //$NON-NLS-1$
            }

            // - - - - - - - - - - - - - - - - - - - - - - - - - -
            protected JComponent makeComponent() {
                TopologyPropertiesPanel.StyleContext sc = getStyleContext();
                JPanel panel = TopologyPropertiesPanel.makeVerticalPanel(
                    new LabelEditor(sc,
                        this, "f.text.conn", "c.text.conn", //$NON-NLS-1$ //$NON-NLS-2$
                        "label.conn", new Boolean(false) // hide
                        ),
                    new ColorEditor(sc, this,
                        "KFWtvS20", "c.line.conn")); //$NON-NLS-1$
                return panel;
            }
        }
    } // ConnTopic


    // -----------------------------------------------------------------
    public static final class TextTopic extends TopologyPropertiesPanel.Topic {
        public static final String ID = "KFWtvS05"; //$NON-NLS-1$

        public static final int SORT_KEY = TopologyPropertiesPanel.makeSortKey(5);

        // - - - - - - - - - - - - - - - - - - - - - - - - - - -
        private TextTopic(TopologyPropertiesPanel.StyleContext styleContext) {
            super(styleContext, ID, SORT_KEY);
            addTab(new TextTab(styleContext));
        }

        // - - - - - - - - - - - - - - - - - - - - - - - - - - -
        public static final int TAB_TEXT = TopologyPropertiesPanel.makeSortKey(0);
        /**
         * Edits fixed text labels, with no show checkbox because showDefault is null.
         */
        class TextTab extends TopologyPropertiesPanel.Tab {
            TextTab(TopologyPropertiesPanel.StyleContext styleContext) {
                super(styleContext, "KFWcp0134", TAB_TEXT); //$NON-NLS-1$
            }

            // - - - - - - - - - - - - - - - - - - - - - - - - - -
            protected JComponent makeComponent() {
                TopologyPropertiesPanel.StyleContext sc = getStyleContext();
                return new LabelEditor(sc, this, "f.text.fixed", "c.text.fixed", //$NON-NLS-1$ //$NON-NLS-2$
                    "label.text.fixed", null);
            }
        }
    } // TextTopic


    // =================================================================
    //
    //                        Generic editors
    //
    // =================================================================
    private static class BooleanEditor extends JCheckBox implements ItemListener {
        /**
         * Used only when attributes_ is null. In that mode the checkbox state goes straight to
         * vp_.setBoolean.
         */
        private final TopologyPropertiesPanel.StyleContext styleContext_;
        private final String keyBoolean_;
        /**
         * Selects the editor's mode: null means direct storage through vp_, non-null means the
         * value is written into this attributes object under keyBoolean_.
         */
        private final RuAttributes attributes_;
        /**
         * Only meaningful in attribute mode, where it decides how a missing or raw stored value is
         * shown.
         */
        private final boolean defaultValue_;

        // - - - - - - - - - - - - - - - - - - - - - - - - - - -
        BooleanEditor(TopologyPropertiesPanel.StyleContext styleContext,
            TopologyPropertiesPanel.IResolver keys,
            String keySelf, String keyBoolean) {
            // The label comes from keySelf, and the tooltip from the same key with "_S_TEXT"
            // appended.
            super(keys.string(keySelf));
            setToolTipText(keys.string(keySelf + "_S_TEXT")); //$NON-NLS-1$
            styleContext_ = styleContext;
            keyBoolean_ = keyBoolean;
            attributes_ = null;
            defaultValue_ = false;
            // The selection is set before the listener is attached at the next step, so loading
            // the initial value does not write it straight back.
            setSelected(styleContext_.vp_.getBoolean(keyBoolean_));
            addItemListener(this);
        }

        // - - - - - - - - - - - - - - - - - - - - - - - - - - -
        // This constructor is used for parts of the RuAttributes.
        BooleanEditor(TopologyPropertiesPanel.StyleContext styleContext,
            TopologyPropertiesPanel.IResolver keys,
            String keySelf, String keyBoolean,
            RuAttributes attributes, boolean defaultValue) {
            super(keys.string(keySelf));
            setToolTipText(keys.string(keySelf + "_S_TEXT")); //$NON-NLS-1$
            styleContext_ = styleContext;
            keyBoolean_ = keyBoolean;
            attributes_ = attributes;
            defaultValue_ = defaultValue;
            // The stored value is compared as a string against "true" or "false". If defaultValue
            // is false, null, "" and "false" show unchecked, while "true" or any other text shows
            // checked. The comparison is case-sensitive, so "FALSE" also shows checked.
            String rawValue = attributes_.getString(keyBoolean_);
            if (rawValue == null || rawValue.length() <= 0 ||
                rawValue.equals(Boolean.toString(defaultValue_)))
                setSelected(defaultValue);
            else
                setSelected(!defaultValue);
            addItemListener(this);
        }

        // - - - - - - - - - - - - - - - - - - - - - - - - - - -
        public void itemStateChanged(ItemEvent ev) {
            // SELECTED means checked and DESELECTED means unchecked.
            boolean state = ev.getStateChange() == ItemEvent.SELECTED;
            if (attributes_ != null) {
                // Changing a value inside the attributes object raises no event by itself. The key
                // is sent as the new value with null as the old value, because
                // PropertyChangeSupport only skips an event when old and new are equal and
                // non-null.
                attributes_.setBoolean(keyBoolean_, state);
                firePropertyChange(PROPERTY_VALUE_CHANGED, null, keyBoolean_);
            } else
                styleContext_.vp_.setBoolean(keyBoolean_, state);
        }
    } // BooleanEditor

    // =================================================================
    private static class ColorEditor extends ColorValuePane implements PropertyChangeListener {
        /**
         * Key under which the colour is read from and written to vp_. It is also used as the
         * property name given to ColorValuePane.Config.
         */
        private final String keyColor_;
        private final TopologyPropertiesPanel.StyleContext styleContext_;

        // - - - - - - - - - - - - - - - - - - - - - - - - - - -
        ColorEditor(TopologyPropertiesPanel.StyleContext styleContext,
            TopologyPropertiesPanel.IResolver keys,
            String keySelf, String keyColor) {
            // The config carries the current colour from vp_, the label text, the property name
            // (the colour key) and the tooltip text.
            super(new ColorValuePane.Config(styleContext.vp_.getColor(keyColor),
                keys.string(keySelf), keyColor,
                keys.string(keySelf + "_S_TEXT"))); //$NON-NLS-1$
            styleContext_ = styleContext;
            keyColor_ = keyColor;
            // The editor listens to its own bound properties, which also include Swing's standard
            // ones.
            addPropertyChangeListener(this);
        }

        // - - - - - - - - - - - - - - - - - - - - - - - - - - -
        public void propertyChange(PropertyChangeEvent ev) {
            // The name check ignores every property change except the one named after the colour
            // key.
            if (ev.getPropertyName().equals(keyColor_)) {
                // The new value must be a Color. It is wrapped in an RuColor before being stored.
                styleContext_.vp_.setColor(keyColor_,new RuColor((Color)ev.getNewValue()));
            }
        }
    } // ColorEdtor


    // =================================================================
    private static class LabelEditor extends JPanel implements TextStyleChangeListener {
        /**
         * The label attributes are fetched once from vp_ by keyLabel. The show checkbox writes
         * into this same object.
         */
        private final RuAttributes labelAttr_;
        private final TopologyPropertiesPanel.StyleContext styleContext_;
        private final String keyFont_;
        private final String keyColor_;
        private final String keyLabel_;

        // - - - - - - - - - - - - - - - - - - - - - - - - - - -
        LabelEditor(TopologyPropertiesPanel.StyleContext styleContext,
            TopologyPropertiesPanel.IResolver keys,
            String keyFont, String keyColor, String keyLabel, Boolean showDefault) {
            super(new BorderLayout());
            styleContext_ = styleContext;
            keyFont_ = keyFont;
            keyColor_ = keyColor;
            keyLabel_ = keyLabel;
            // Titled border from resource KFWcp0102, which surrounds the show checkbox, the text
            // style pane and the layout editor.
            setBorder(SwingUtil.standardTitledBorder(keys.string("KFWcp0102"))); //$NON-NLS-1$

            labelAttr_ = styleContext_.vp_.getAttributes(keyLabel);

            Box vbox = ATopologyPanel.createVerticalBox();

            // A null showDefault means no checkbox. Otherwise a checkbox in attribute mode edits
            // the "show" entry, using showDefault as its default.
            if (showDefault != null) {
                BooleanEditor showEditor = new BooleanEditor(
                    styleContext, keys,
                    "KFWtvS10a", "show", labelAttr_, showDefault.booleanValue()); //$NON-NLS-1$ //$NON-NLS-2$
                // When the checkbox writes into labelAttr_, the whole attributes object is fired
                // on vp_ under the label key, so listeners there learn that the label changed.
                showEditor.addPropertyChangeListener(PROPERTY_VALUE_CHANGED, new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent ev) {
                        styleContext_.vp_.firePropertyChange(keyLabel_, null, labelAttr_);
                    }
                });
                Box hbox = ATopologyPanel.makeRow(showEditor);
                vbox.add(hbox);
            }

            // Components are added to the editor panel itself.
            JPanel panel = this;
            panel.add(vbox, BorderLayout.CENTER);

            // - - - - - - Text stuff - - - - - - - - - -
            TextStylePane tsp = new TextStylePane(
                styleContext_.vp_.getFont(keyFont_),
                styleContext_.vp_.getColor(keyColor_),
                null,
                true, false, true, true) {
                    // The maximum size is capped at the preferred size, so the row layout does not
                    // stretch the pane.
                    public Dimension getMaximumSize() { return getPreferredSize(); }
            };
            // Font and foreground changes from the pane arrive at fontChanged and fgColorChanged.
            tsp.addTextStyleChangeListener(this);
            vbox.add(ATopologyPanel.makeRow(tsp));

            // - - - - - - - - - - - - - - - - - - - - - - -
            vbox.add(ATopologyPanel.stdVGap());

            // - - - - - - Text style stuff - - - - - - - - - -
            vbox.add(ATopologyPanel.makeRow( new LayoutEditor(styleContext_, keys,   keyLabel)));
            // - - - - - - - - - - - - - - - - - - - - - - -
        }

        /**
         * Capped at preferred size for the same reason as the text pane, so the enclosing vertical
         * layout keeps it compact.
         */
        public Dimension getMaximumSize() { return getPreferredSize(); }

        // - - - - - - - - - - - - - - - - - - - - - - - - - -
        public void fontChanged(TextStyleChangeEvent ev) {
            // Fonts and colours go straight to vp_ under their own keys, unlike label settings,
            // which live inside labelAttr_.
            styleContext_.vp_.setFont(keyFont_, new RuFont(ev.font()));
        }
        public void fgColorChanged(TextStyleChangeEvent ev) {
            styleContext_.vp_.setColor(keyColor_, new RuColor(ev.fgColor()));
        }
        /**
         * Only the foreground colour is stored. Background changes from the pane are ignored.
         */
        public void bgColorChanged(TextStyleChangeEvent ev) {
            // no use for this
        }
    } // LabelEditor


    // =================================================================
    private static class LayoutEditor extends JPanel implements PropertyChangeListener {
        /**
         * Used only to re-fire label changes on vp_ in propertyChange.
         */
        private final TopologyPropertiesPanel.StyleContext styleContext_;
        private final RuAttributes labelAttr_;
        private final String keyLabel_;

        // - - - - - - - - - - - - - - - - - - - - - - - - - - -
        LayoutEditor(TopologyPropertiesPanel.StyleContext styleContext, TopologyPropertiesPanel.IResolver keys, String keyLabel) {
            super(new BorderLayout());
            styleContext_ = styleContext;
            keyLabel_ = keyLabel;
            setBorder(SwingUtil.standardTitledBorder(keys.string("KFWtvS10"))); //$NON-NLS-1$

            // Fetched with the same label key that LabelEditor uses.
            labelAttr_ = styleContext_.vp_.getAttributes(keyLabel_);


            // GridLayout with one row and columns unlimited (0) gives four equal columns here, for
            // wrap, align, width and height, with 4-pixel gaps.
            JPanel panel = new JPanel(new GridLayout(1, 0, 4, 4));
            add(panel, BorderLayout.CENTER);

            // Text Wrap
            Vector wrapModes = new Vector();
            // Wrap choices have the values 0 to 3, in display order.
            wrapModes.add(new EnumValue(keys.string("KFWtvS16a"), 0)); //$NON-NLS-1$
            wrapModes.add(new EnumValue(keys.string("KFWtvS16b"), 1)); //$NON-NLS-1$
            wrapModes.add(new EnumValue(keys.string("KFWtvS16c"), 2)); //$NON-NLS-1$
            wrapModes.add(new EnumValue(keys.string("KFWtvS16d"), 3)); //$NON-NLS-1$
            // Bound directly to the "wrap" RuEnum inside labelAttr_. The label key KFWtvS16 is
            // also the editor's name and tooltip base.
            EnumEditor cbWrap = new EnumEditor(styleContext.adapter_,
                keys, labelAttr_.getEnum("wrap"), wrapModes, "KFWtvS16"); //$NON-NLS-1$
            // Every sub-editor reports to this panel, which then re-announces the attributes
            // object.
            cbWrap.addPropertyChangeListener(PROPERTY_VALUE_CHANGED, this);

            JPanel datum = TopologyPropertiesPanel.makeVerticalPanel(
                new JLabel(keys.string("KFWtvS16")), //$NON-NLS-1$
                cbWrap
                );

            panel.add(datum);

            // Text Align
            Vector alignModes = new Vector();
            // Alignment entries are shown in the order of values 2, 0, 4. findValue matches by
            // value, not by position.
            alignModes.add(new EnumValue(keys.string("KFWcp0124"), 2)); //$NON-NLS-1$
            alignModes.add(new EnumValue(keys.string("KFWz00110"), 0)); //$NON-NLS-1$
            alignModes.add(new EnumValue(keys.string("KFWcp0121"), 4)); //$NON-NLS-1$
            EnumEditor cbAlign = new EnumEditor(styleContext.adapter_,
                keys, labelAttr_.getEnum("align"), alignModes, "KFWtvS17"); //$NON-NLS-1$
            cbAlign.addPropertyChangeListener(PROPERTY_VALUE_CHANGED, this);

            datum = TopologyPropertiesPanel.makeVerticalPanel(
                new JLabel(keys.string("KFWtvS17")), //$NON-NLS-1$
                cbAlign
                );

            panel.add(datum);

            // Text Width
            NumberEditor spWidth = new NumberEditor(
                styleContext.adapter_, keys,
                labelAttr_, "width", "KFWtvS18", //$NON-NLS-1$ //$NON-NLS-2$
                40, 400, 20);
            // Width spinner ranging from 40 to 400 in steps of 20. One click up from 40 gives 60,
            // and the model stops at 400.
            spWidth.addPropertyChangeListener(PROPERTY_VALUE_CHANGED, this);

            datum = TopologyPropertiesPanel.makeVerticalPanel(
                new JLabel(keys.string("KFWtvS18")), //$NON-NLS-1$
                spWidth);

            panel.add(datum);

            // Text Height
            NumberEditor spHeight = new NumberEditor(
                styleContext.adapter_, keys,
                labelAttr_, "height", "KFWtvS19", //$NON-NLS-1$ //$NON-NLS-2$
                40, 400, 20);
            // Height spinner with the same 40 to 400 range and step of 20 as width.
            spHeight.addPropertyChangeListener(PROPERTY_VALUE_CHANGED, this);

            datum = TopologyPropertiesPanel.makeVerticalPanel(
                new JLabel(keys.string("KFWtvS19")), //$NON-NLS-1$
                spHeight);

            panel.add(datum);
        }

        /**
         * Capped at preferred size so the four columns keep their natural width.
         */
        public Dimension getMaximumSize() { return getPreferredSize(); }

        // - - - - - - - - - - - - - - - - - - - - - - - - - -
        public void propertyChange(PropertyChangeEvent evt) {
            // Any wrap, align, width or height change announces the whole attributes object under
            // the label key, with null as the old value.
            styleContext_.vp_.firePropertyChange(keyLabel_, null, labelAttr_);
        }
    }


    // =================================================================
    private abstract static class AEnumEditor extends JComboBox implements ItemListener {
        /**
         * Items must be EnumValue objects, because itemStateChanged and findValue cast them.
         */
        AEnumEditor(TopologyPropertiesPanel.IResolver keys, Vector items, String keySelf) {
            super(items);
            setToolTipText(keys.string(keySelf + "_S_TEXT")); //$NON-NLS-1$
            // The component name is keySelf. It is sent as the new value of
            // PROPERTY_VALUE_CHANGED.
            setName(keySelf);
            setEditable(false);
            // The listener is active before a subclass calls intializeEditor, so that call can
            // already trigger setEnumValue.
            addItemListener(this);
        }

        /**
         * Subclasses must call this only after their own fields are set, because a change of
         * selection runs setEnumValue. A JComboBox built from a Vector starts on the first item,
         * so picking any other item writes the same value back and fires. Picking the first item
         * fires nothing.
         */
        protected void intializeEditor(int value) {
            setSelectedItem(findValue(value));
        }

        protected abstract void setEnumValue(int value);

        /**
         * JComboBox also reports DESELECTED for the old item. Only SELECTED is handled, so each
         * choice is written once.
         */
        public void itemStateChanged(ItemEvent ev) {
            if (ev.getStateChange() == ItemEvent.SELECTED) {
                EnumValue ev2 = (EnumValue)getSelectedItem();
                setEnumValue(ev2.getValue());
                firePropertyChange(PROPERTY_VALUE_CHANGED,null, getName());
            }
        }

        /**
         * Returns the first item whose value matches, scanning in list order. If no value matches,
         * it falls back to the first item. In that case, if the first item is already selected, no
         * event follows and the stored value is left untouched.
         */
        private final Object findValue(int value) {
            ListModel lm = getModel();
            Object result = null;
            for (int i = 0; i < lm.getSize(); ++i) {
                EnumValue ev = (EnumValue) lm.getElementAt(i);
                if (ev.getValue() == value) {
                    result = ev;
                    break;
                }
            }
            if (result == null) // fall-back - just use the first item.
                result = lm.getElementAt(0);
            return result;
        }
    } // AEnumEditor


    // =================================================================
    private static class EnumEditor extends AEnumEditor {
        /**
         * RuEnum taken from the label attributes and changed in place. The owning LayoutEditor
         * then re-fires the attributes.
         */
        private final RuEnum enum_;

        EnumEditor(TopologyAdapter adapter, TopologyPropertiesPanel.IResolver keys, RuEnum ruEnum, Vector items, String keySelf) {
            super(keys,items,keySelf);
            enum_ = ruEnum;
            // Accessible name and description come from BundleManager, keyed by keySelf and
            // keySelf + "_S_TEXT". The visible tooltip comes from the resolver instead.
            adapter.setAccessibilityInfo(this, BundleManager.getString(keySelf), BundleManager.getString(keySelf +
                "_S_TEXT"));
            // Called only after enum_ is assigned, because the selection change may call
            // setEnumValue.
            intializeEditor((int)enum_.getValue());
        }

        protected void setEnumValue(int value) {
            enum_.setValue(value);
        }
    } // EnumEditor


    // =================================================================
    private static class NumberAsEnumEditor extends AEnumEditor {
        private final TopologyPropertiesPanel.StyleContext styleContext_;
        private final String fieldKey_;

        NumberAsEnumEditor(TopologyPropertiesPanel.StyleContext styleContext,
                String fieldKey, Vector items, String keySelf) {
            // There is no resolver argument, so the tooltip strings come from the style context's
            // resolver_.
            super(styleContext.resolver_, items, keySelf);
            styleContext_ = styleContext;
            fieldKey_ = fieldKey;

            styleContext_.adapter_.setAccessibilityInfo(this, BundleManager.getString(keySelf), BundleManager.getString(keySelf + "_S_TEXT"));

            // The stored number is cast to int and matched against the item values.
            intializeEditor((int)styleContext_.vp_.getNumber(fieldKey_));
        }

        protected void setEnumValue(int value) {
            // Writes the chosen value straight to vp_. No attributes object is involved, so no
            // re-fire is needed.
            styleContext_.vp_.setNumber(fieldKey_, value);
        }
    } // NumberAsEnumEditor


    // =================================================================
    private static class NumberEditor extends JSpinner implements ChangeListener {
        private final RuAttributes att_;
        private final String keyNumber_;

        // - - - - - - - - - - - - - - - - - - - - - - - - - - -
        NumberEditor(TopologyAdapter adapter, TopologyPropertiesPanel.IResolver keys, RuAttributes att, String keyNumber, String keySelf, int minimum, int maximum, int stepSize) {
            // SpinnerNumberModel throws IllegalArgumentException unless minimum <= value <=
            // maximum. A stored width of 30 against a minimum of 40 therefore makes construction
            // fail.
            super(new SpinnerNumberModel(att.getNumber(keyNumber),
                minimum,
                maximum,
                stepSize));
            att_ = att;
            keyNumber_ = keyNumber;
            setName(keySelf);
            // The listener is added after the model has its starting value, so creating the
            // spinner writes nothing.
            addChangeListener(this);
            // A SpinnerNumberModel gives JSpinner a JSpinner.NumberEditor, which makes this cast
            // hold. The text field is read-only, so values change only through the arrows, which
            // keeps them within the model's range.
            JFormattedTextField ftf = ((JSpinner.NumberEditor)getEditor()).getTextField();
            ftf.setEditable(false);
            ftf.setToolTipText(keys.string(keySelf + "_S_TEXT")); //$NON-NLS-1$

            setAccessibility(adapter, keySelf);
        }

        // - - - - - - - - - - - - - - - - - - - - - - - - - - -
        private void setAccessibility(TopologyAdapter adapter, String keySelf) {
            // Only direct children that are BasicArrowButton instances get accessibility text.
            // Under a look-and-feel without such buttons, only the text field is labelled.
            JSpinner.NumberEditor ne = (JSpinner.NumberEditor)getEditor();
            Component[] components = getComponents();
            for (int i = 0; i < components.length; ++i) {
                if (components[i] instanceof BasicArrowButton) {
                    setAccessibilityInfoForArrow(adapter, (BasicArrowButton)components[i]);
                }
            }
            adapter.setAccessibilityInfo(ne.getTextField(), BundleManager.getString(keySelf), BundleManager.getString(keySelf +
                "_S_TEXT"));
        }

        // - - - - - - - - - - - - - - - - - - - - - - - - - - -
        public void stateChanged(ChangeEvent ev) {
            // Reads the model's Number as an int, stores it in the attributes object and announces
            // it under the spinner's name.
            int value = ((Number) getValue()).intValue();
            att_.setNumber(keyNumber_, value);
            firePropertyChange(PROPERTY_VALUE_CHANGED,null, getName());
        }
    } // NumberEditor


    // =================================================================
    public static void setAccessibilityInfoForArrow(TopologyAdapter adapter,
            BasicArrowButton ab) {
        // The bundle is looked up on every call. getString throws MissingResourceException if a
        // key is absent.
        ResourceBundle b = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
        switch(ab.getDirection()) {
          // The NORTH arrow is labelled as increase and the SOUTH arrow as decrease. EAST and WEST
          // arrows get no accessibility text.
          case SwingConstants.NORTH:
            adapter.setAccessibilityInfo(ab, b.getString("ACC_INCREASE_SCROLL_BUTTON"),
                                         b.getString("ACC_INCREASE_SCROLL_VALUE"));
            break;
          case SwingConstants.SOUTH:
            adapter.setAccessibilityInfo(ab, b.getString("ACC_DECREASE_SCROLL_BUTTON"),
                                         b.getString("ACC_DECREASE_SCROLL_VALUE"));
            break;
          case SwingConstants.EAST:
            break;
          case SwingConstants.WEST:
            break;
        }
    }

    // =================================================================
    private static class EnumValue {
        /**
         * The numeric value that findValue compares and setEnumValue stores.
         */
        private final int value_;
        private final String text_;

        EnumValue(String text, int value) {
            text_ = text;
            value_ = value;
        }

        /**
         * JComboBox's default renderer shows toString, so the list displays the localized text.
         */
        public String toString() {
            return text_;
        }

        int getValue() { return value_; }
    } // EnumValue
}
