/*
 * Builds a two-tab settings panel for a chart legend and keeps its widgets in step with a
 * property-based state object taken from the edit definition. init creates the widgets and the
 * legend label tab. updateComponentFromState loads stored values, or built-in defaults, into those
 * widgets. The listener callbacks write each user change straight back to the state under fixed
 * property keys, skipping the write when the stored value already matches. syncCheckBoxes runs
 * after every checkbox action and after loading, to enable or disable the controls that depend on
 * others. init must run before updateComponentFromState or any listener, since those dereference
 * the widgets and state assigned there.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.pres.adapters.JCChartAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;
import candle.kjr.util.FixMessageFormat;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
* Settings panel for the chart legend: visibility, border, position,
* label trimming and legend font, plus a tab for the legend labels.
*/
public class ChartLegendPanel extends TabbedSettingsPanel implements ActionListener, ItemListener, ChartConstants {

   /**
    * Shared trace unit, created once in the static block; every traced method opens a Function
    * from it with entry and closes it with exit.
    */
   static Unit unit = null;
   private final static String IBMCopyright = FW_Globals.IBMCopyright;

   static {
      unit = new Unit("ChartLegendPanel", "candle.fw.pres.dialogs", "1.13");
   }// end static block

   /**
   * ChartLegendPanel Constructor
   */
   public ChartLegendPanel() {
      // The constructor builds nothing; all widgets are created later in init, so the panel is
      // empty until init runs.
      Function function = ChartLegendPanel.unit.entry(entryOf.Public, "ChartLegendPanel()");
      function.exit();
   }

   /**
   * init - Initialize this panel. Creates and registers the supporting widgets needed to perform
   * the necessary user interaction.
   *
   * @param editDef  The edit definition holding the legend state
   * @param model    The model passed on to the legend label panel
   *
   * @throws NullPointerException if the editDef parameter is null
   */
   public void init(MutablePBased editDef, PBasedModel model) {
      // The trace entry label names only one parameter, although this overload takes two.
      Function function = ChartLegendPanel.unit.entry(entryOf.Public, "init(MutablePBased)");
      if (editDef == null) {
         if (function.isTracing(classOf.Error)) {
            function.print("Exception: state is null.");
         }
         // The null check comes before any field is assigned, so a failed call leaves the panel's
         // fields as they were.
         throw new NullPointerException();
      }
      this.editDef = editDef;
      this.model = model;
      // The legend state lives as a nested model under property "-1029" of the edit definition. It
      // may be null; updateComponentFromState then falls back to defaults, and itemStateChanged
      // ignores combo changes.
      this.state = (PBasedModel) this.editDef.getProperty("-1029");
      title = new String(bundle.getString("KFWcp0226"));

      // Initialize accessibility fields
      getAccessibleContext().setAccessibleName(bundle.getString("KFWcp0226"));
      // The accessible description comes from a separate message bundle loaded through the
      // standard ResourceBundle lookup, not from the panel's own bundle field.
      String tmpAccessibility = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle").getString("ACC_USE_ARROW_AND_SPACEBAR");
      getAccessibleContext().setAccessibleDescription(tmpAccessibility);

      // Create layout manager
      GridBagConstraints gbc;
      GridBagLayout gbl = new GridBagLayout();

      // Tabs sit under the content, so the options tab and the label tab are chosen from the
      // bottom edge.
      setTabPlacement(SwingConstants.BOTTOM);

      // This is outer-most panel in whole tabbed pane
      outerPane = new JPanel(new BorderLayout());
      outerPane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

      legendPane = new JPanel();
      legendPane.setLayout(new BoxLayout(legendPane, BoxLayout.Y_AXIS));
      // Placing legendPane in the NORTH slot keeps the stacked option groups at their preferred
      // height instead of stretching them to fill the tab.
      outerPane.add(legendPane, BorderLayout.NORTH);

      // Contains check boxes, position and trim style combo boxes
      optionsPane = new JPanel(new GridBagLayout());
      optionsPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("KFWcp0100"), TitledBorder.LEFT,
            TitledBorder.DEFAULT_POSITION, borderTitleFont, Colors.borderTextForeground()));
      optionsPane.getAccessibleContext().setAccessibleName(bundle.getString("KFWcp0100"));

      gbc = new GridBagConstraints();

      JPanel boxPanel = new JPanel();
      boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.X_AXIS));

      chkShowLegend = new JCheckBox(title);
      chkShowLegend.setName("ChartLegendPanel.chkShowLegend");
      String tmpString = bundle.getString("KFWcp0227");
      // The legend title is the single format argument, substituted into the tooltip and
      // description text of both the legend and border check boxes.
      Object[] params = new Object[] { title };
      chkShowLegend.getAccessibleContext().setAccessibleName(title);
      chkShowLegend.getAccessibleContext().setAccessibleDescription(FixMessageFormat.format(tmpString, params));
      chkShowLegend.setToolTipText(FixMessageFormat.format(tmpString, params));
      // Check boxes report through actionPerformed, while combo boxes use itemStateChanged. The
      // component name set just above is the key that actionPerformed matches on.
      chkShowLegend.addActionListener(this);
      chkShowBorder = new JCheckBox(bundle.getString("KFWcp0229"));
      chkShowBorder.setName("ChartLegendPanel.chkShowBorder");
      chkShowBorder.getAccessibleContext().setAccessibleName(bundle.getString("KFWcp0229"));
      tmpString = bundle.getString("KFWcp0228");
      chkShowBorder.getAccessibleContext().setAccessibleDescription(FixMessageFormat.format(tmpString, params));
      chkShowBorder.setToolTipText(FixMessageFormat.format(tmpString, params));
      chkShowBorder.addActionListener(this);

      boxPanel.add(chkShowLegend);
      boxPanel.add(Box.createHorizontalStrut(4));
      boxPanel.add(chkShowBorder);
      // Trailing glue absorbs the extra width, so both check boxes stay packed on the left.
      boxPanel.add(Box.createHorizontalGlue());

      lblPosition = new JLabel(bundle.getString("KFWcp0230"));
      lblPosition.setName("ChartLegendPanel.lblPosition");

      cboxPosition = new JComboBox();
      cboxPosition.getAccessibleContext().setAccessibleName(bundle.getString("KFWcp0231"));
      cboxPosition.getAccessibleContext().setAccessibleDescription(bundle.getString("KFWcp0231"));
      lblPosition.setLabelFor(cboxPosition);
      Dimension temp = new Dimension();
      cboxPosition.getSize(temp);
      cboxPosition.setName("ChartLegendPanel.cboxPosition");
      cboxPosition.setEditable(false);
      cboxPosition.setToolTipText(bundle.getString("KFWcp0231"));

      // The position combo lists the entries of positions in order, so its selected index is what
      // is stored as the position property and restored through setSelectedIndex.
      for (int i = 0; i < positions.length; i++) {
         cboxPosition.addItem(positions[i]);
      }

      cboxPosition.addItemListener(this);
      chkUseSplitPane = new JCheckBox(bundle.getString("KFWcp0263"));

      chkUseSplitPane.setName("ChartLegendPanel.chkUseSplitPane");
      chkUseSplitPane.getAccessibleContext().setAccessibleName(bundle.getString("KFWcp0263"));
      chkUseSplitPane.getAccessibleContext().setAccessibleDescription(bundle.getString("KFWcp0266"));
      chkUseSplitPane.setToolTipText(bundle.getString("KFWcp0266"));
      chkUseSplitPane.addActionListener(this);

      chkTrimLegendLabels = new JCheckBox(bundle.getString("KFWcp0264"));

      chkTrimLegendLabels.setName("ChartLegendPanel.chkTrimLegendLabels");
      chkTrimLegendLabels.getAccessibleContext().setAccessibleName(bundle.getString("KFWcp0264"));
      chkTrimLegendLabels.getAccessibleContext().setAccessibleDescription(bundle.getString("KFWcp0267"));
      chkTrimLegendLabels.setToolTipText(bundle.getString("KFWcp0267"));
      chkTrimLegendLabels.addActionListener(this);

      cboxTrimStyle = new JComboBox();
      cboxTrimStyle.getAccessibleContext().setAccessibleName(bundle.getString("KFWcp0265"));
      cboxTrimStyle.getAccessibleContext().setAccessibleDescription(bundle.getString("KFWcp0268"));
      cboxTrimStyle.setName("ChartLegendPanel.cboxTrimStyle");
      cboxTrimStyle.setEditable(false);
      cboxTrimStyle.setToolTipText(bundle.getString("KFWcp0268"));

      // As with position, the trim style is stored as the combo index into truncationModeList, not
      // as the displayed text.
      for (int i = 0; i < truncationModeList.length; i++) {
         cboxTrimStyle.addItem(truncationModeList[i]);
      }

      cboxTrimStyle.addItemListener(this);

      lblTruncateMode = new JLabel(bundle.getString("KFWcp0265"));
      lblTruncateMode.setName("ChartLegendPanel.lblTruncateMode");
      lblTruncateMode.setLabelFor(cboxTrimStyle);

      // A gridy of -1 is GridBagConstraints.RELATIVE. With gridx fixed at 0, each add places the
      // component one row below the previous one, giving a single column of seven rows without
      // counting rows by hand.
      gbc.gridy = -1;
      gbc.gridx = 0;
      gbc.weightx = 1;
      gbc.weighty = 0;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.insets = new Insets(4, 4, 4, 4);
      // Only the insets change between adds; fill, anchor and weightx carry over, so every row
      // stretches to the full width of the options group.
      optionsPane.add(boxPanel, gbc);
      gbc.insets = new Insets(0, 4, 2, 4);
      optionsPane.add(lblPosition, gbc);
      optionsPane.add(cboxPosition, gbc);
      gbc.insets = new Insets(4, 2, 2, 4);
      optionsPane.add(chkUseSplitPane, gbc);
      gbc.insets = new Insets(2, 2, 2, 2);
      optionsPane.add(chkTrimLegendLabels, gbc);
      gbc.insets = new Insets(0, 4, 2, 4);
      optionsPane.add(lblTruncateMode, gbc);
      optionsPane.add(cboxTrimStyle, gbc);

      legendPane.add(optionsPane);

      // Contains Legend Display Format Combo Boxes
      legendFontPane = new JPanel(new GridBagLayout());

      GridBagConstraints c = new GridBagConstraints();
      legendFontPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("KFWcp0134"), TitledBorder.LEFT,
            TitledBorder.DEFAULT_POSITION, borderTitleFont, Colors.borderTextForeground()));
      legendFontPane.getAccessibleContext().setAccessibleName(bundle.getString("KFWcp0134"));

      lblFont = new JLabel(bundle.getString("KFWcp0104"));
      lblFont.setName("ChartLegendPanel.lblFont");
      cboxFont = new JComboBox();
      lblFont.setLabelFor(cboxFont);
      cboxFont.setName("ChartLegendPanel.cboxFont");
      cboxFont.setEditable(false);
      cboxFont.getAccessibleContext().setAccessibleName(bundle.getString("KFWcp0104"));
      cboxFont.getAccessibleContext().setAccessibleDescription(bundle.getString("KFWcp0140"));
      cboxFont.setToolTipText(bundle.getString("KFWcp0140"));
      for (int i = 0; i < fontNameList.length; i++) {
         cboxFont.addItem(fontNameList[i]);
      }
      cboxFont.addItemListener(this);

      lblFontSize = new JLabel(bundle.getString("KFWcp0105"));
      lblFontSize.setName("ChartLegendPanel.lblFontSize");
      cboxFontSize = new JComboBox();
      lblFontSize.setLabelFor(cboxFontSize);
      cboxFontSize.getAccessibleContext().setAccessibleName(bundle.getString("KFWcp0105"));
      cboxFontSize.setName("ChartLegendPanel.cboxFontSize");
      cboxFontSize.setEditable(false);
      cboxFontSize.setToolTipText(bundle.getString("KFWcp0141"));
      cboxFontSize.getAccessibleContext().setAccessibleDescription(bundle.getString("KFWcp0141"));

      // Font sizes 8 through 24 inclusive give 17 Integer entries. A stored size outside this
      // range matches no item, so setSelectedItem leaves the previous selection.
      for (int i = 8; i <= 24; i++) {
         cboxFontSize.addItem(new Integer(i));
      }

      cboxFontSize.addItemListener(this);

      lblFontStyle = new JLabel(bundle.getString("KFWcp0106"));
      lblFontStyle.setName("ChartLegendPanel.lblFontStyle");
      cboxFontStyle = new JComboBox();
      lblFontStyle.setLabelFor(cboxFontStyle);
      cboxFontStyle.getAccessibleContext().setAccessibleName(bundle.getString("KFWcp0106"));
      cboxFontStyle.setName("ChartLegendPanel.cboxFontStyle");
      cboxFontStyle.setEditable(false);
      cboxFontStyle.setToolTipText(bundle.getString("KFWcp0142"));
      cboxFontStyle.getAccessibleContext().setAccessibleDescription(bundle.getString("KFWcp0142"));

      // Only the display string (first) of each font style pair is shown. doFontStyle maps the
      // chosen string back to its array index.
      for (int i = 0; i < fontStyleList.length; i++) {
         cboxFontStyle.addItem(fontStyleList[i].first);
      }

      cboxFontStyle.addItemListener(this);

      // The font group is a 3-column grid: row 0 holds the three labels, and row 1 holds the font,
      // size and style combos under their labels.
      c.gridy = 0;
      c.gridx = 0;
      c.weightx = 1.0;
      c.weighty = 0.0;
      c.gridwidth = 1;
      c.gridheight = 1;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.NORTHWEST;
      c.insets = new Insets(0, 4, 4, 4);
      c.insets = new Insets(0, 4, 2, 4);
      legendFontPane.add(lblFont, c);
      c.gridx++;
      legendFontPane.add(lblFontSize, c);
      c.gridx++;
      legendFontPane.add(lblFontStyle, c);
      c.gridy++;
      c.gridx = 0;
      legendFontPane.add(cboxFont, c);
      c.gridx++;
      // The size combo gets 25 extra pixels of internal width (ipadx 0 becomes 25 when starting
      // from defaults). ipadx is then restored so the style combo is not padded too.
      int iWidthTmp = c.ipadx;
      c.ipadx = iWidthTmp + 25;
      legendFontPane.add(cboxFontSize, c);
      c.ipadx = iWidthTmp;
      c.gridx++;
      legendFontPane.add(cboxFontStyle, c);

      legendPane.add(Box.createVerticalStrut(4));
      legendPane.add(legendFontPane);

      // The first tab title joins the legend title and a second bundle string with " - ". For
      // title T and text O it reads "T - O".
      addTab(new StringBuffer(title).append(" - ").append(bundle.getString("KFWcp0101")).toString(), outerPane);

      // The label tab must be created after editDef and model are assigned above, because
      // createLegendLabelPanel passes both on.
      legendLabel = createLegendLabelPanel();

      // Add each tab's component to the main tabbed pane
      addTab(legendLabel.getTitle(), legendLabel.getComponent());

      function.exit();
   }

   /**
    * Convenience overload. The label panel then receives a null model.
    */
   public void init(MutablePBased state) {
      this.init(state, null);
   }

   /**
    * Left empty because each widget listener already writes its change into the state as it
    * happens, so there is nothing left to copy.
    */
   @Override
   public void updateStateFromComponent() {
   }

   public ChartLegendLabelPanel getLegendLabelPanel() {
      return legendLabel;
   }

   /**
   * Updates the user interface component with attribute values stored in
   * <code>PState</code>. If <code>PState</code> doesn't contain a given property
   * then a built-in default value is used.
   */
   @Override
   public void updateComponentFromState() {
      Function function = ChartLegendPanel.unit.entry(entryOf.Public, "updateComponentFromState()");
      // Defaults are set first so that a null state, or a missing key, still leaves valid values
      // to load into the widgets.
      showLegend = true;
      showBorder = false;
      position = 0;

      fontName = new String("SansSerif");
      fontStyle = 0;
      fontSize = 10;

      useSplitPane = false;
      trimLegendLabels = false;
      trimStyle = 0;

      if (state != null) {
         // Each read supplies the same default as above, so a missing property yields the same
         // value as having no state at all.
         showLegend = ((Boolean) state.getProperty("-4214", new Boolean(true))).booleanValue();
         showBorder = ((Boolean) state.getProperty("-4215", new Boolean(false))).booleanValue();
         position = ((Integer) state.getProperty("-4216", new Integer(0))).intValue();

         fontName = (String) state.getProperty("-4217", new String("SansSerif"));
         fontStyle = ((Integer) state.getProperty("-4219", new Integer(0))).intValue();
         fontSize = ((Integer) state.getProperty("-4218", new Integer(10))).intValue();

         useSplitPane = ((Boolean) state.getProperty("-4623", Boolean.FALSE)).booleanValue();
         trimLegendLabels = ((Boolean) state.getProperty("-4621", Boolean.FALSE)).booleanValue();
         trimStyle = ((Integer) state.getProperty("-4622", Integer.valueOf(0))).intValue();
      }

      chkShowLegend.setSelected(showLegend);
      chkShowBorder.setSelected(showBorder);
      // position must be a valid index into the position combo (0 to positions.length - 1); a
      // value outside that range makes setSelectedIndex throw IllegalArgumentException.
      cboxPosition.setSelectedIndex(position);

      cboxFont.setSelectedItem(fontName);
      // fontStyle is used directly as an index, so a stored style outside 0 to
      // fontStyleList.length - 1 throws ArrayIndexOutOfBoundsException here.
      cboxFontStyle.setSelectedItem(fontStyleList[fontStyle].first);
      // Combo selection changes fire itemStateChanged, which routes back into the do* methods.
      // Because those compare against the stored value, restoring a stored value does not rewrite
      // it.
      cboxFontSize.setSelectedItem(new Integer(fontSize));

      chkUseSplitPane.setSelected(useSplitPane);
      chkTrimLegendLabels.setSelected(trimLegendLabels);
      cboxTrimStyle.setSelectedIndex(trimStyle);

      // Sync check boxes
      syncCheckBoxes();

      function.exit();
   }

   /**
   * Implements ActionListener
   */
   public void actionPerformed(ActionEvent e) {
      // Get the name of the current source of the action
      String name = ((Component) e.getSource()).getName();

      // Dispatch is by component name, so the names set in init must stay identical to these
      // literals or the action is silently dropped.
      if (name.equals("ChartLegendPanel.chkShowLegend")) {
         doShowLegend(e);
      } else if (name.equals("ChartLegendPanel.chkShowBorder")) {
         doShowBorder(e);
      } else if (name.equals("ChartLegendPanel.chkUseSplitPane")) {
         doSplitPanel(e);
      } else if (name.equals("ChartLegendPanel.chkTrimLegendLabels")) {
         doTrimLegendLabels(e);
      }

      // The sync runs after every check box action, even one that did not change the state, so the
      // dependent enabled flags always follow the current selections.
      syncCheckBoxes();
   }

   public void syncCheckBoxes() {
      Function function = ChartLegendPanel.unit.entry(entryOf.Public, "syncCheckBoxes()");

      // While the legend is shown, trimming and split pane exclude each other: a selected trim box
      // disables the split pane box, and a selected split pane box disables the trim box and trim
      // style.
      if (chkShowLegend.isSelected()) {
         // Enable all Legend stuff
         chkShowBorder.setEnabled(true);
         chkUseSplitPane.setEnabled(true);
         cboxPosition.setEnabled(true);
         chkTrimLegendLabels.setEnabled(true);

         // Both branches below write the same widgets, and the split pane block runs second, so
         // its settings for chkTrimLegendLabels and cboxTrimStyle are the ones that remain.
         if (chkTrimLegendLabels.isSelected() == true) {
            chkUseSplitPane.setEnabled(false);

            cboxTrimStyle.setEnabled(true);
         } else {

            chkUseSplitPane.setEnabled(true);
            cboxTrimStyle.setEnabled(false);
         }

         if (chkUseSplitPane.isSelected() == true) {
            chkTrimLegendLabels.setEnabled(false);
            cboxTrimStyle.setEnabled(false);
         } else {

            chkTrimLegendLabels.setEnabled(true);
            cboxTrimStyle.setEnabled(true);
         }

      } else {
         // Deselect and disable stuff
         chkShowBorder.setEnabled(false);
         // Hiding the legend also clears the border box on screen. setSelected does not fire an
         // ActionEvent, so doShowBorder is not called by this line.
         chkShowBorder.setSelected(false);

         chkUseSplitPane.setEnabled(false);

         cboxPosition.setEnabled(false);
         chkTrimLegendLabels.setEnabled(false);
         cboxTrimStyle.setEnabled(false);
      }
      function.exit();
   }

   /**
   * Implements ItemListener
   */
   public void itemStateChanged(ItemEvent e) {
      // Get the name of the current source of the item event
      String name = ((Component) e.getSource()).getName();

      // With no state there is nothing to write the selection to.
      if (this.state == null) {
         return;
      }

      // This local int shadows the state field for the rest of the method; the field's null check
      // has to happen before this line.
      int state = e.getStateChange();

      // A combo selection change fires both DESELECTED and SELECTED events; handling only SELECTED
      // writes each change once, for the newly chosen item.
      if (name.equals("ChartLegendPanel.cboxPosition") && state == ItemEvent.SELECTED) {
         doLegendPosition(e);
      } else if (name.equals("ChartLegendPanel.cboxFont") && state == ItemEvent.SELECTED) {
         doFont(e);
      } else if (name.equals("ChartLegendPanel.cboxFontSize") && state == ItemEvent.SELECTED) {
         doFontSize(e);
      } else if (name.equals("ChartLegendPanel.cboxFontStyle") && state == ItemEvent.SELECTED) {
         doFontStyle(e);
      } else if (name.equals("ChartLegendPanel.cboxTrimStyle") && state == ItemEvent.SELECTED) {
         doTrimStyle(e);
      }
   }

   /**
   * doShowLegend - put selected option into PState
   *
   * Records the check box value into the state if it differs from the stored one.
   *
   * @param e The event that triggered the action
   */
   public void doShowLegend(ActionEvent e) {
      // Uses a local copy of the check box value rather than assigning the showLegend field.
      boolean showLegend = chkShowLegend.isSelected();

      // Save new value in PState
      Object tmp = state.getProperty("-4214");

      // Writes when the key is absent or holds a different Boolean. For example, stored true and
      // box cleared gives false != true, so false is stored. The boolean is autoboxed by
      // putProperty.
      if (tmp == null || (tmp instanceof Boolean && showLegend != ((Boolean) tmp).booleanValue())) {
         state.putProperty("-4214", showLegend);
      }
   }

   public void doShowBorder(ActionEvent e) {
      showBorder = chkShowBorder.isSelected();

      // Save new value in PState
      Object tmp = state.getProperty("-4215");

      // Same absent-or-different rule as the legend flag, applied to the border property "-4215".
      if (tmp == null || (tmp instanceof Boolean && showBorder != ((Boolean) tmp).booleanValue())) {

         state.putProperty("-4215", showBorder);
      }
   }

   public void doSplitPanel(ActionEvent e) {
      useSplitPane = chkUseSplitPane.isSelected();

      // Save new value in PState
      Object tmp = state.getProperty("-4623");

      // Same absent-or-different rule, applied to the split pane property "-4623".
      if (tmp == null || (tmp instanceof Boolean && useSplitPane != ((Boolean) tmp).booleanValue())) {

         state.putProperty("-4623", useSplitPane);
      }
   }

   public void doTrimLegendLabels(ActionEvent e) {
      trimLegendLabels = chkTrimLegendLabels.isSelected();

      // Save new value in PState
      Object tmp = state.getProperty("-4621");

      // Same absent-or-different rule, applied to the trim labels property "-4621".
      if (tmp == null || (tmp instanceof Boolean && trimLegendLabels != ((Boolean) tmp).booleanValue())) {

         state.putProperty("-4621", trimLegendLabels);
      }
   }

   public void doTrimStyle(ItemEvent e) {
      // The index into truncationModeList is what is stored, matching how updateComponentFromState
      // restores it with setSelectedIndex.
      trimStyle = cboxTrimStyle.getSelectedIndex();

      // Save new value in PState
      Object tmp = state.getProperty("-4622");

      if (tmp == null || (tmp instanceof Integer && trimStyle != ((Integer) tmp).intValue())) {

         state.putProperty("-4622", trimStyle);
      }
   }

   /**
   * doLegendPosition - put selected option into PState
   *
   * Records the selected position into the state if it differs from the stored one.
   *
   * @param event The event that triggered the action
   */
   public void doLegendPosition(ItemEvent event) {
      // The combo index is stored directly. Selecting the third entry stores 2, which is later
      // passed back to setSelectedIndex.
      position = cboxPosition.getSelectedIndex();

      // Save new value in PState
      Object tmp = state.getProperty("-4216");

      if (tmp == null || (tmp instanceof Integer && position != ((Integer) tmp).intValue())) {
         state.putProperty("-4216", position);
      }
   }

   public void doFont(ItemEvent e) {
      fontName = (String) cboxFont.getSelectedItem();

      // Save new value in PState
      Object tmp = state.getProperty("-4217");

      // Unlike the Boolean and position handlers, this write requires a String already stored
      // under "-4217" that differs from the selection; an absent key is left absent.
      if (tmp instanceof String && (!(((String) tmp).equals(fontName)))) {
         state.putProperty("-4217", fontName);
      }
   }

   public void doFontSize(ItemEvent e) {
      fontSize = ((Integer) cboxFontSize.getSelectedItem()).intValue();

      // Save new value in PState
      Object tmp = state.getProperty("-4218");

      // Writes only when an Integer is already stored under "-4218" and differs. Choosing 12 over
      // a stored 10 stores 12.
      if (tmp instanceof Integer && (fontSize != ((Integer) tmp).intValue())) {

         state.putProperty("-4218", fontSize);
      }
   }

   public void doFontStyle(ItemEvent e) {
      String tmpstyle = (String) cboxFontStyle.getSelectedItem();

      // Linear search from the display string back to its index. If no entry matches, fontStyle
      // keeps its previous value.
      for (int i = 0; i < fontStyleList.length; i++) {
         if (tmpstyle.equals(fontStyleList[i].first)) {
            fontStyle = i;
            break;
         }
      }

      // Save new value in PState
      Object tmp = state.getProperty("-4219");

      // Like font and size, this writes only over an existing Integer that differs from the new
      // index.
      if (tmp instanceof Integer && fontStyle != ((Integer) tmp).intValue()) {
         state.putProperty("-4219", fontStyle);
      }
   }

   public ChartLegendLabelPanel createLegendLabelPanel() {
      ChartLegendLabelPanel labelPanel = new ChartLegendLabelPanel();

      // The label panel shares this panel's edit definition and model, so it reads and writes the
      // same state. Its state is loaded right away, so the tab shows stored values on first
      // display.
      labelPanel.init(editDef, bundle.getString("KFWcp0116"), model);

      labelPanel.updateComponentFromState();

      return labelPanel;
   }

   /**
    * The parameter named state is only an enable flag. Every child of the font group, labels
    * included, is switched together, and nothing happens before init has built the group.
    */
   public void setTextStyleControls(boolean state) {
      if (legendFontPane != null) {
         Component[] panelComponents = legendFontPane.getComponents();
         for (int i = 0; i < panelComponents.length; i++) {
            panelComponents[i].setEnabled(state);
         }
      }
   }

   /**
   * cleanup - release all resources allotted to this object Free up memory space
   */
   @Override
   public void cleanup() {
      // After cleanup the widgets, bundle and label panel are null, so init,
      // updateComponentFromState and the listeners can no longer be used on this instance.
      Function function = ChartLegendPanel.unit.entry(entryOf.Public, "cleanup");
      legendPane = null;
      optionsPane = null;
      legendFontPane = null;
      positionPane = null;
      fontPane = null;
      sizePane = null;
      stylePane = null;
      tabPane = null;
      outerPane = null;
      chkShowLegend = null;
      chkShowBorder = null;
      lblPosition = null;
      cboxPosition = null;
      lblFont = null;
      lblFontSize = null;
      lblFontStyle = null;
      cboxFont = null;
      cboxFontSize = null;
      cboxFontStyle = null;
      chart = null;
      fontName = null;
      legendLabel = null;
      currentTab = null;
      bundle = null;
      chkUseSplitPane = null;
      chkTrimLegendLabels = null;
      cboxTrimStyle = null;
      lblTruncateMode = null;

      // The subclass references are dropped first, then the superclass releases its own resources.
      super.cleanup();
      function.exit();
   }

   /**
    * Model handed through to the legend label panel; it may be null when the single-argument init
    * is used.
    */
   private PBasedModel model;
   private JPanel legendPane;
   private JPanel optionsPane;
   private JPanel legendFontPane;
   private JPanel positionPane;
   private JPanel fontPane;
   private JPanel sizePane;
   private JPanel stylePane;
   private JTabbedPane tabPane;
   private JPanel outerPane;
   private JCheckBox chkShowLegend;
   private JCheckBox chkShowBorder;
   private JLabel lblPosition;
   private JComboBox cboxPosition;
   private JLabel lblFont;
   private JLabel lblFontSize;
   private JLabel lblFontStyle;
   private JComboBox cboxFont;
   private JComboBox cboxFontSize;
   private JComboBox cboxFontStyle;
   private JCheckBox chkUseSplitPane;
   private JCheckBox chkTrimLegendLabels;
   private JComboBox cboxTrimStyle;
   private JLabel lblTruncateMode;
   /**
    * Cached copies of the legend settings. updateComponentFromState sets them all, and the do*
    * handlers update the one they handle, except showLegend, which doShowLegend keeps in a local.
    */
   private boolean useSplitPane;
   private boolean trimLegendLabels;
   private int trimStyle;

   private JCChartAdapter chart;
   private boolean showLegend;
   private boolean showBorder;
   /**
    * Index into the position combo, kept in the same form as stored in property "-4216".
    */
   private int position;
   private String fontName;
   /**
    * Index into fontStyleList, not a java.awt.Font style constant.
    */
   private int fontStyle;
   private int fontSize;
   private ChartLegendLabelPanel legendLabel;
   private Component currentTab;
   /**
    * Bundle supplying the KFWcp label and tooltip strings. It is read during init and
    * createLegendLabelPanel, so it must stay non-null until both have run.
    */
   private Bundle bundle = KfwBundle.getBundle();
   /**
    * Font used for the titled borders of the options and font groups.
    */
   private Font borderTitleFont = new Font("SansSerif", Font.PLAIN, 12);
}
