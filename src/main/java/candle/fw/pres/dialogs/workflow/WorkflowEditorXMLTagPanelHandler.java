/*
 * Drives a workflow-editor dialog panel in which the user builds an XML path tag for a chosen
 * activity, either by typing it or by picking parts from combo boxes and check boxes.
 * afterPanelBuilt caches the named controls and wires listeners. Each option change calls
 * _buildTag, which assembles a path string, and typed keys call _redrawGraphic, which checks that
 * string one character at a time, normalises it, draws a label per element and sets _tagOK.
 * completePanelInitialization must run before setData, because setData can reach _redrawGraphic,
 * which writes status text to the dialog. getData then stores "&activity:tag" in the pool or
 * throws IllegalStateException, and cleanup detaches the listeners.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class WorkflowEditorXMLTagPanelHandler extends CPanelBaseHandler
  implements KfwIds
{
  /**
   * Action command strings given to the OK and Cancel buttons in completePanelInitialization,
   * where the dialog is registered as their action listener.
   */
  public static String OKPRESSED   = "OK";
  public static String CANCELPRESSED  = "Cancel";

  /**
   * Path separator: _redrawGraphic adds it when the text does not start with it, and counts runs
   * of it to tell a child step "/" from a descendant step "//".
   */
  public static final char TAGDELIM = '/';
  /**
   * Fixed tag bodies that _retrieveTag returns in place of a path when the request-status or
   * raw-XML radio button is chosen.
   */
  public static final String REQSTATUS = "_STATUS";
  public static final String RAWXML = "_XML";

  /**
   * Quote that must open and close an attribute filter value, both when _buildTag writes one and
   * when _redrawGraphic parses one.
   */
  private static final char ATTRVALUEQUOTE = '\"';

  private static Bundle _bundle = KfwBundle.getBundle();
  private static ResourceBundle _msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
  private WorkflowEditorXMLTagDialog _theDialog;
  private PBasedPanelDataPool _thePool;
  private boolean _isEditable;
  /**
   * True only after the last _redrawGraphic found the text a complete valid path; it controls the
   * OK button and _retrieveTag in element-substitution mode.
   */
  private boolean _tagOK = false;
  /**
   * Kept in a field so cleanup can remove this same instance from the three text fields.
   */
  private FocusAdapter _rebuildOnLostFocus;
  private static Unit unit = null;
  /**
   * Stays null when the dialog is not editable or before completePanelInitialization, hence the
   * null checks wherever it is used.
   */
  private JButton _OKButton;
  private JButton _cancelButton;
  private JComboBox _activityListComboBox;
  private JRadioButton _elementSubstitutionRB;
  private JRadioButton _requestStatusRB;
  private JRadioButton _rawXMLRB;
  private JPanel       _elementSubstitutionPanel;
  private JCheckBox _allElementsCB;
  private JPanel _allElementsPanel;
  private JComboBox _childDescComboBox1;
  private JComboBox _offspringComboBox;
  private JComboBox _childDescComboBox2;
  private JComboBox _parentComboBox;
  private JTextField _tagText;
  private JPanel _graphicDisplayPanel;
  private JCheckBox _attrValueCB;
  private JPanel _attrValuePanel;
  private JTextField _attrValueText;
  private JCheckBox _attrFilterCB;
  private JPanel _attrFilterPanel;
  private JTextField _attrFilterName;
  private JCheckBox _attrFilterValueCB;
  private JPanel _attrFilterValuePanel;
  private JTextField _attrFilterValue;

  static
  {
    unit = new Unit("WorkflowEditorXMLTagPanelHandler", "candle.fw.pres.dialogs.workflow",
                    "1.2");
  }

  /**
   * Caches the named controls, sets the combo models and starts the option panels disabled, then
   * attaches the listeners; the models are filled before any listener exists.
   */
  public void afterPanelBuilt()
  {
    Function f = unit.entry(entryOf.Public, "afterPanelBuilt()");

    super.afterPanelBuilt();

    _activityListComboBox = (JComboBox)tPanel.getComponent("ActivityListComboBox");
    _elementSubstitutionRB = (JRadioButton)tPanel.getComponent("ElementSubstitutionRB");
    _requestStatusRB = (JRadioButton)tPanel.getComponent("RequestStatusRB");
    _rawXMLRB = (JRadioButton)tPanel.getComponent("RawXMLRB");
    _elementSubstitutionPanel = (JPanel)tPanel.getComponent("ElementSubstitutionPanel");
    _allElementsCB = (JCheckBox)tPanel.getComponent("AllElementsCB");
    _allElementsPanel = (JPanel)tPanel.getComponent("AllElementsPanel");
    _childDescComboBox1 = (JComboBox)tPanel.getComponent("ChildDescComboBox1");
    _offspringComboBox = (JComboBox)tPanel.getComponent("OffspringComboBox");
    _childDescComboBox2 = (JComboBox)tPanel.getComponent("ChildDescComboBox2");
    _parentComboBox = (JComboBox)tPanel.getComponent("ParentComboBox");
    _tagText = (JTextField)tPanel.getComponent("TagText");;
    _graphicDisplayPanel = (JPanel)tPanel.getComponent("GraphicDisplayPanel");
    _attrValueCB = (JCheckBox)tPanel.getComponent("AttrValueCB");
    _attrValuePanel = (JPanel)tPanel.getComponent("AttrValuePanel");
    _attrValueText = (JTextField)tPanel.getComponent("AttrValueText");;
    _attrFilterCB = (JCheckBox)tPanel.getComponent("AttrFilterCB");
    _attrFilterPanel = (JPanel)tPanel.getComponent("AttrFilterPanel");
    _attrFilterName = (JTextField)tPanel.getComponent("AttrFilterName");;
    _attrFilterValueCB = (JCheckBox)tPanel.getComponent("AttrFilterValueCB");
    _attrFilterValuePanel = (JPanel)tPanel.getComponent("AttrFilterValuePanel");
    _attrFilterValue = (JTextField)tPanel.getComponent("AttrFilterValue");;

    // Widens the tag field to 500 pixels while keeping its own preferred height.
    _tagText.setPreferredSize(new Dimension(500, _tagText.getPreferredSize().height));
    // Each option panel starts disabled; the item listener enables it only while its check box is
    // selected.
    _enablePanel(_attrValuePanel, false);
    _enablePanel(_allElementsPanel, false);
    _enablePanel(_attrFilterPanel, false);

    // Editable, so the user can type an element name; a typed entry reaches _buildTag as a plain
    // object rather than an XMLSyntaxHelper and is used through toString().trim().
    _offspringComboBox.setEditable(true);
    _parentComboBox.setEditable(true);

    Vector v;
    
    v = new Vector();
    // Each XMLSyntaxHelper pairs a bundle caption with a syntax string; _buildTag appends syntax()
    // whenever a helper item is selected.
    v.add(new XMLSyntaxHelper(_bundle.getString("KFWwfmsg01m"), "/"));
    v.add(new XMLSyntaxHelper(_bundle.getString("KFWwfmsg01n"), "//"));
    _childDescComboBox1.setModel(new DefaultComboBoxModel(v));

    v = new Vector();
    v.add(new XMLSyntaxHelper(_bundle.getString("KFWwfmsg01o"), "/"));
    v.add(new XMLSyntaxHelper(_bundle.getString("KFWwfmsg01p"), "//"));
    _childDescComboBox2.setModel(new DefaultComboBoxModel(v));

    v = new Vector();
    v.add(new XMLSyntaxHelper(_bundle.getString("KFWwfmsg01q"), null));
    _offspringComboBox.setModel(new DefaultComboBoxModel(v));

    v = new Vector();
    v.add(new XMLSyntaxHelper(_bundle.getString("KFWwfmsg01r"), "*"));
    v.add(new XMLSyntaxHelper(_bundle.getString("KFWwfmsg01s"), null));
    v.add(new XMLSyntaxHelper(_bundle.getString("KFWwfmsg01z"), null));
    _parentComboBox.setModel(new DefaultComboBoxModel(v));

    // One listener serves all eight sources: it syncs the panel owned by the changed check box,
    // then always rebuilds the tag, so a combo-box selection change simply falls through to
    // _buildTag.
    ItemListener ail = new ItemListener()
    {
      public void itemStateChanged(ItemEvent ie)
      {
        if (ie.getSource() == _attrValueCB)
        {
          _enablePanel(_attrValuePanel, ((JCheckBox) ie.getSource()).isSelected());
        }
        else if (ie.getSource() == _allElementsCB)
        {
          _enablePanel(_allElementsPanel, ((JCheckBox) ie.getSource()).isSelected());
        }
        else if (ie.getSource() == _attrFilterCB)
        {
          // _enablePanel switches on everything in the filter panel, so the filter-value part is
          // switched off again when its box is unchecked or no filter name is typed yet. An empty
          // name also disables the value check box, because _buildTag never writes a value without
          // a name.
          boolean enabled = ((JCheckBox) ie.getSource()).isSelected();

          _enablePanel(_attrFilterPanel, enabled);
          if (enabled)
          {
            String fNm = _attrFilterName.getText().trim();
            if (!_attrFilterValueCB.isSelected() || fNm.length() == 0)
            {
              _enablePanel(_attrFilterValuePanel, false);
              if (fNm.length() == 0)
              {
                _attrFilterValueCB.setEnabled(false);
              }
            }
          }
        }
        else if (ie.getSource() == _attrFilterValueCB)
        {
          _enablePanel(_attrFilterValuePanel, ((JCheckBox) ie.getSource()).isSelected());
        }
        _buildTag();
      }
    };

    _childDescComboBox1.addItemListener(ail);
    _childDescComboBox2.addItemListener(ail);
    _offspringComboBox.addItemListener(ail);
    _parentComboBox.addItemListener(ail);
    _allElementsCB.addItemListener(ail);
    _attrValueCB.addItemListener(ail);
    _attrFilterCB.addItemListener(ail);
    _attrFilterValueCB.addItemListener(ail);

    // Shared by the three mode radio buttons; only element substitution uses the option panels, so
    // choosing another mode disables them all and enables OK at once.
    ActionListener aitml = new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        boolean elementSub = (evt.getSource() == _elementSubstitutionRB);

        _enablePanel(_elementSubstitutionPanel, elementSub);
        if (elementSub)
        {
          // Enabling the substitution panel turns on every nested control, so each option panel
          // whose check box is unticked is switched back off, following the same rules as the item
          // listener.
          if (!_attrValueCB.isSelected())
          {
            _enablePanel(_attrValuePanel, false);
          }
          if (!_allElementsCB.isSelected())
          {
            _enablePanel(_allElementsPanel, false);
          }
          if (!_attrFilterCB.isSelected())
          {
            _enablePanel(_attrFilterPanel, false);
          }
          else
          {
            String fNm = _attrFilterName.getText().trim();
            if (!_attrFilterValueCB.isSelected() || fNm.length() == 0)
            {
              _enablePanel(_attrFilterValuePanel, false);
              if (fNm.length() == 0)
              {
                _attrFilterValueCB.setEnabled(false);
              }
            }
          }
        }
        if (_OKButton != null)
        {
          // OK needs a valid tag only in element-substitution mode; the fixed _STATUS and _XML
          // bodies are always accepted.
          _OKButton.setEnabled(!elementSub || _tagOK);
        }
        if (elementSub && !_tagOK)
        {
          _tagText.requestFocus();
        }
      }
    };

    _elementSubstitutionRB.addActionListener(aitml);
    _requestStatusRB.addActionListener(aitml);
    _rawXMLRB.addActionListener(aitml);

    // setSelected fires no action event, so aitml does not run for this initial selection.
    _elementSubstitutionRB.setSelected(true);

    KeyListener kl = new KeyAdapter()
    {
      public void keyTyped(KeyEvent evt)
      {
        
      }
      // Reparses the text after each key that has a character, skipping Enter and keys such as
      // arrows or Shift whose key char is CHAR_UNDEFINED, so the tag is checked while the user
      // types.
      public void keyReleased(KeyEvent evt)
      {
        if (evt.getKeyChar() != KeyEvent.CHAR_UNDEFINED &&
            evt.getKeyChar() != '\n')
        {
          _redrawGraphic();
        }
      }
    };

    _tagText.addKeyListener(kl);

    _rebuildOnLostFocus = new FocusAdapter()
    {
      // Temporary losses, such as focus moving to another window, are ignored, so the tag is
      // rebuilt only when the user really leaves the field.
      public void focusLost(FocusEvent evt)
      {
        if (!evt.isTemporary())
        {
          _buildTag();
        }
      }
    };

    _attrValueText.addFocusListener(_rebuildOnLostFocus);
    _attrFilterName.addFocusListener(_rebuildOnLostFocus);
    _attrFilterValue.addFocusListener(_rebuildOnLostFocus);

    KeyListener kl2 = new KeyAdapter()
    {
      public void keyReleased(KeyEvent evt)
      {
        // Typing a filter name enables the value check box only while the name is non-blank, and
        // the value panel only while that box is also ticked.
        if (evt.getSource() == _attrFilterName)
        {
          _attrFilterValueCB.setEnabled(_attrFilterName.getText().trim().length() > 0);
          _enablePanel(_attrFilterValuePanel,
                       _attrFilterValueCB.isEnabled() && _attrFilterValueCB.isSelected());
        }
        // Enter commits a text field at once instead of waiting for focus loss.
        if (evt.getKeyChar() == '\n')
        {
          _buildTag();
        }
      }
    };
    _attrValueText.addKeyListener(kl2);
    _attrFilterName.addKeyListener(kl2);
    _attrFilterValue.addKeyListener(kl2);

    f.exit();
  }

  /**
   * Fills the activity list from the pool's initial value "ActivityList" and builds the first tag;
   * data of any other type is ignored. Because _buildTag can reach _redrawGraphic, which writes to
   * the dialog status, completePanelInitialization must already have run.
   */
  public void setData(Object data)
  {
    Function f = unit.entry(entryOf.Public, "setData");
    if (data instanceof PBasedPanelDataPool)
    {
      _thePool = (PBasedPanelDataPool)data;
      Vector thisList = (Vector) _thePool.getInitialValue("ActivityList");
      _activityListComboBox.setModel(new DefaultComboBoxModel(thisList));

      _buildTag();
    }
    f.exit();
  }

  /**
   * Stores the composed tag under "Tag"; if _retrieveTag throws, the exception passes to the
   * caller and the pool keeps its previous value.
   */
  public void getData()
    throws IllegalStateException
  {
    Function f = unit.entry(entryOf.Public, "getData");

    _thePool.setCurrentValue("Tag", _retrieveTag());
    f.exit();
  }

  /**
   * Composes '&' + activity name + ':' + tag body. For example, activity "Approve" with the
   * request-status button chosen gives "&Approve:_STATUS", and with element substitution and a
   * validated "/order/item" it gives "&Approve:/order/item". With no activity selected, or an
   * unvalidated path, it moves focus to the offending control and throws IllegalStateException.
   */
  private String _retrieveTag()
    throws IllegalStateException
  {
    String ret = null;
    Function f = unit.entry(entryOf.Public, "_retrieveTag");

    if(_activityListComboBox.getSelectedIndex() < 0)
    {
      String	msg = _bundle.getString("WORKFLOW_INVALID_ACTIVITY_NAME");
      _theDialog.setStatus(msg);
      _activityListComboBox.requestFocus();
      throw new IllegalStateException(msg);
    }

    if (_elementSubstitutionRB.isSelected())
    {
      if (_tagOK)
      {
        ret = _tagText.getText();
      }
      else
      {
        String	msg = _bundle.getString("WORKFLOW_INVALID_TAG");
        _tagText.requestFocus();
        throw new IllegalStateException(msg);
      }
    }
    else if (_requestStatusRB.isSelected())
    {
      ret = REQSTATUS;
    }
    else
    {
      ret = RAWXML;
    }

    // The selected activity is cast to DataProvider, so the list supplied through setData must
    // hold such items; the result is the value handed back by the trace exit call.
    ret = (String)f.exitFunction('&' + 
                                 ((DataProvider)_activityListComboBox.getSelectedItem()).activityName() +
                                 ':' +
                                 ret);

    return ret;
  }

  /**
   * Recursive: nested panels are processed first, then every component, the nested panel included,
   * gets the same enabled flag, so a whole subtree is switched together.
   */
  private void _enablePanel(JPanel panel, boolean enabled)
  {
    Component[] comps = panel.getComponents();

    for (int i = 0; i < comps.length; i++)
    {
      if (comps[i] instanceof JPanel)
      {
        _enablePanel((JPanel)comps[i], enabled);
      }
      comps[i].setEnabled(enabled);
    }
  }

  private void _buildTag()
  {
    Object selObj;
    StringBuffer retStr;

    Function f = unit.entry(entryOf.Public, "_buildTag");
    retStr = new StringBuffer("/");

    if ((selObj = _parentComboBox.getSelectedItem()) != null)
    {
      String sStr;
      if (selObj instanceof XMLSyntaxHelper)
      {
        sStr = ((XMLSyntaxHelper)selObj).syntax();
      }
      else
      {
        sStr = selObj.toString().trim();
      }
      retStr.append(sStr);
    }
    if ((selObj = _childDescComboBox2.getSelectedItem()) != null)
    {
      String sStr;
      if (selObj instanceof XMLSyntaxHelper)
      {
        sStr = ((XMLSyntaxHelper)selObj).syntax();
      }
      else
      {
        sStr = selObj.toString().trim();
      }
      retStr.append(sStr);
    }
    if ((selObj = _offspringComboBox.getSelectedItem()) != null)
    {
      String sStr;
      if (selObj instanceof XMLSyntaxHelper)
      {
        sStr = ((XMLSyntaxHelper)selObj).syntax();
      }
      else
      {
        sStr = selObj.toString().trim();
      }
      retStr.append(sStr);
    }

    if (_attrFilterCB.isSelected())
    {
      String fNm = _attrFilterName.getText().trim();
      // A filter is written only with a non-blank name; a value is added only when its box is
      // ticked and the value is non-blank, wrapped in ATTRVALUEQUOTE.
      if (fNm.length() > 0)
      {
        retStr.append("[ ").append(fNm);
        if (_attrFilterValueCB.isSelected() &&
            _attrFilterValue.getText().trim().length() > 0)
        {
          retStr.append('=').append(ATTRVALUEQUOTE).append(_attrFilterValue.getText().trim()).append(ATTRVALUEQUOTE);
        }
        retStr.append(" ]");
      }
    }

    // The all-elements step reuses the separator chosen in the first child/descendant combo and
    // appends '*'.
    if (_allElementsCB.isSelected() &&
        (selObj = _childDescComboBox1.getSelectedItem()) != null)
    {
      String sStr;
      if (selObj instanceof XMLSyntaxHelper)
      {
        sStr = ((XMLSyntaxHelper)selObj).syntax();
      }
      else
      {
        sStr = selObj.toString().trim();
      }
      retStr.append(sStr).append('*');
    }

    if (_attrValueCB.isSelected())
    {
      String attVal = _attrValueText.getText().trim();
      if (attVal.length() > 0)
      {
        retStr.append("/@").append(attVal);
      }
    }
    if (!_tagText.getText().equals(retStr.toString()))
    {
      _tagText.setText(retStr.toString());
      _redrawGraphic();
    }

    f.exit();
  }

  /**
   * Parses the tag text as a state machine and rebuilds three things together: a normalised copy
   * of the text in newTagText, a diagonal cascade of labels in _graphicDisplayPanel, and the caret
   * position newCurPos, shifted for each character dropped or inserted before it. The first
   * invalid character ends the walk: it is wrapped as " -->" + ch + "<-- ", the rest of the text
   * is copied unchanged, the marked span is selected and a status message names the error.
   */
  private void _redrawGraphic()
  {
    Function f = unit.entry(entryOf.Public, "_redrawGraphic");
    // A default status is shown first and is replaced by an error message or the valid-tag message
    // when the walk reaches one.
    _theDialog.setStatus(_bundle.getString("KFWwfmsg00c"));

    char CH;
    String OT = new String(" -->");
    String CT = new String("<-- ");
    JLabel nextButton;
    JLabel currLabel = null;
    StringBuffer newTagText = new StringBuffer();
    int numTagSeps = 0;
    int TagNmLen = 0;
    boolean inBrackets = false;
    boolean inAttrKey = false;
    int AKLen = 0;
    boolean afterAttrKey = false;
    boolean inAttrValue = false;
    boolean awaitingQuote = false;
    int	AVLen = 0;
    int attrFiltersInBrackets = 0;
    int curPos;
    int newCurPos;
    int selEnd = 0;
    StringBuffer TNms = new StringBuffer();
    String loTagStr;
    String tempStr;
    String lblStr;
    boolean vald;
    boolean validTag = false;
    boolean vIndNm = false;
    int i;

    // Old labels are removed and the dialog repacked before new ones are added; it is repacked
    // again at the end to fit the new labels.
    _graphicDisplayPanel.removeAll();
    _theDialog.repack();

    GridBagConstraints gbc = new GridBagConstraints();

    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridx = 0;
    gbc.gridy = 0;

    curPos = _tagText.getCaretPosition();

    tempStr = _tagText.getText();

    // A missing leading '/' is supplied and the caret moved right by one so it stays on the same
    // character; for example "a b" with caret 3 becomes "/a b" with caret 4.
    if (tempStr.length() == 0 ||
        tempStr.charAt(0) != TAGDELIM)
    {
      tempStr = TAGDELIM + tempStr;
      curPos++;
    }

    // Lower-casing once lets the letter checks test a single alphabet, while CH keeps the user's
    // case for output.
    loTagStr = tempStr.toLowerCase();
    newCurPos = curPos;
    // Cleared here and set again only if the walk ends on a complete tag.
    _tagOK = false;

    // Walk the tag one character at a time, adding a label per element and
    // stopping at the first invalid character, which gets marked in the text.
    for (i=0; i< tempStr.length(); i++)
    {
      vald = true;
      CH = tempStr.charAt(i);

      if (inBrackets)
      {
        if (CH == ']')
        {
          if (inAttrValue)
          {
            vald = false;
            _theDialog.setStatus("Incomplete attribute filter value");
          }
          else if (attrFiltersInBrackets == 0)
          {
            vald = false;
            _theDialog.setStatus("No attribute filters specified within brackets");
          }
          else
          {
            inBrackets = false;
            currLabel.setText(currLabel.getText() + '>');
          }
        }
        else
        {
	  // A run of spaces inside brackets collapses to one, and each dropped space pulls the caret
	  // back if it lay before it.
	  if (CH == ' ' &&
	      tempStr.charAt(i-1) == ' ')
	  {
	    if (i < curPos)
	    {
	      newCurPos--;
	    }
	    continue;
	  }
          char loCH = loTagStr.charAt(i);
          // Bracket grammar: a key of letters, digits or ':', optional spaces, then optionally '='
          // and a quoted value, after which another key may follow. ']' closes the brackets and
          // adds '>' to the label only outside a value and after at least one key character.
          if (inAttrKey)
          {
            if (CH == ' ')
            {
              if (AKLen > 0)
              {
                inAttrKey = false;
                afterAttrKey = true;
              }
            }
            else if (CH == ':' ||
                "abcdefghijklmnopqrstuvwxyz".indexOf(loCH) >= 0 ||
                "0123456789".indexOf(CH) >= 0)
            {
              AKLen++;
              attrFiltersInBrackets = 1;
            }
            else if (CH == '=')
            {
              if (AKLen > 0)
              {
                inAttrKey = false;
                afterAttrKey = false;
                inAttrValue = true;
                awaitingQuote = true;
                AVLen = 0;
                AKLen = 0;
              }
              else
              {
                vald = false;
                _theDialog.setStatus("No attribute key specified");
              }
            }
            else
            {
              vald = false;
              _theDialog.setStatus("Attribute key character must be alphanumeric or \':\'");
            }
          }
          else if (afterAttrKey)
          {
            if (CH == '=')
            {
              afterAttrKey = false;
              inAttrValue = true;
              awaitingQuote = true;
              AVLen = 0;
            }
            else if (CH == ':' ||
                "abcdefghijklmnopqrstuvwxyz".indexOf(loCH) >= 0 ||
                "0123456789".indexOf(CH) >= 0)
            {
              inAttrKey = true;
              AKLen = 1;
              AVLen = 0;
              awaitingQuote = false;
              inAttrValue = false;
              afterAttrKey = false;
            }
            else if (CH != ' ')
            {
              vald = false;
              _theDialog.setStatus("Attribute key character must be alphanumeric or \':\'");
            }
          }
          else if (inAttrValue)
          {
            // Spaces may come before the opening quote; any other character there is invalid.
            if (awaitingQuote)
            {
              if (CH == ATTRVALUEQUOTE)
              {
                awaitingQuote = false;
              }
              else if (CH != ' ')
              {
                vald = false;
                _theDialog.setStatus("Attribute value must be enclosed in quotes: \'" + ATTRVALUEQUOTE + '\'');
              }
            }
            else if (CH == ATTRVALUEQUOTE)
            {
              // A closing quote returns to key state with AKLen 0, so a following ']' is accepted,
              // but an '=' straight after it is rejected as a missing key.
              inAttrKey = true;
              AKLen = 0;
              AVLen = 0;
              awaitingQuote = false;
              inAttrValue = false;
              afterAttrKey = false;
            }
            else
            {
              AVLen++;
            }
          }
          if (vald)
          {
            currLabel.setText(currLabel.getText() + CH);
          }
        }
        if (!vald)
        {
          // newCurPos becomes the start of the marked span and selEnd its end, so the later caret
          // move selects " -->ch<-- "; i is advanced past the bad character before the rest is
          // copied.
          newCurPos = newTagText.length();
          newTagText.append(OT).append(CH).append(CT);
	  selEnd = newTagText.length();
          i++;
          if (i < tempStr.length())
          {
            newTagText.append(tempStr.substring(i));
          }
          currLabel = new JLabel(_msgBundle.getString("WF_MSG_XMLTAGDLG_ERR4_TEXT"));
          _graphicDisplayPanel.add(currLabel, gbc);
          break;
        }
        newTagText.append(CH);
      }
      else if (vIndNm)
      {
        char loCH = loTagStr.charAt(i);
        if (CH == ':' ||
            "abcdefghijklmnopqrstuvwxyz".indexOf(loCH) >= 0 ||
            "0123456789".indexOf(CH) >= 0)
        {
          TagNmLen++;
          currLabel.setText(currLabel.getText() + CH);
          newTagText.append(CH);
        }
        else
        {
          TagNmLen = 0;
          vald = false;
          _theDialog.setStatus("Attribute name character must be alphanumeric or \':\'");
          newCurPos = newTagText.length();
          newTagText.append(OT).append(CH).append(CT);
	  selEnd = newTagText.length();
          i++;
          if (i < tempStr.length())
          {
            newTagText.append(tempStr.substring(i));
          }
          currLabel = new JLabel(_msgBundle.getString("WF_MSG_XMLTAGDLG_ERR4_TEXT"));
          _graphicDisplayPanel.add(currLabel, gbc);
          break;
        }
      }
      else
      {

        // Outside brackets numTagSeps counts consecutive '/'. The first turns any pending element
        // name into a "<name>" label, the second adds a "<...>" label for a descendant step, and
        // further '/' and all spaces are dropped. For example "/a b" with caret 4 becomes "/ab"
        // with caret 3.
        if (CH == TAGDELIM)
        {
          numTagSeps++;
	  validTag = false;
	}
        else
        {
          numTagSeps = 0;
        }

        if (numTagSeps == 1)
        {
          newTagText.append(CH);
          if (TNms.length() > 0)
          {
            nextButton = new JLabel("<" + TNms.toString() + ">");
	    currLabel = nextButton;
            _graphicDisplayPanel.add(nextButton, gbc);
            gbc.gridx++;
            gbc.gridy++;
            TNms.setLength(0);
	  }
        }
        else if (numTagSeps == 2)
        {
          newTagText.append(CH);
          nextButton = new JLabel("<...>");
	  currLabel = nextButton;
          _graphicDisplayPanel.add(nextButton, gbc);
          gbc.gridx++;
          gbc.gridy++;
        }
        else if (numTagSeps > 2 || CH == ' ')
        {
          if (i < curPos)
          {
            newCurPos--;
          }
        }
        else
        {
          // validTag is true from the '[' that opened a filter; once the brackets have closed, a
          // further name character starts a new step, so the missing '/' is inserted and counted,
          // moving the caret right when the insertion lies at or before it.
          if (validTag)
          {
            numTagSeps++;
	    validTag = false;
            newTagText.append(TAGDELIM);
            if (i <= curPos)
            {
	      newCurPos++;
            }
	  }

          char loCH = loTagStr.charAt(i);
          // Letters and '_' may appear anywhere in a name; digits and '[' only after at least one
          // name character; '*' and '@' only at the start of a step, and '@' only once some label
          // exists.
          if ("abcdefghijklmnopqrstuvwxyz".indexOf(loCH) >= 0 ||
              '_' == CH)
          {
          }
          else
          {
            if (TNms.length() > 0)
            {
              if ("0123456789".indexOf(CH) >= 0)
              {
              }
              else if (CH == '[')
              {
                inBrackets = true;
                inAttrKey = true;
                AKLen = 0;
                afterAttrKey = false;
                inAttrValue = false;
                AVLen = 0;
                awaitingQuote = false;
		attrFiltersInBrackets = 0;
              }
              else
              {
                vald = false;
                _theDialog.setStatus(_msgBundle.getString("WF_MSG_XMLTAGDLG_ERR1_TEXT"));
              }
            }
            else if ('*' == CH)
            {
            }
            else if (CH == '@' &&
                     currLabel != null)
            {
              vIndNm = true;
            }
            else
            {
              vald = false;
              _theDialog.setStatus(_msgBundle.getString("WF_MSG_XMLTAGDLG_ERR2_TEXT"));
            }
          }
          // A step starting with '*' may not continue with more name characters, so "*" alone is
          // valid but "*x" is not; '[' after '*' is allowed.
          if (vald && TNms.length() > 0 && 
	      TNms.charAt(0) == '*' && !inBrackets)
          {
            vald = false;
            _theDialog.setStatus(_msgBundle.getString("WF_MSG_XMLTAGDLG_ERR3_TEXT"));
          }
          if (!vald)
          {
            newCurPos = newTagText.length();
            newTagText.append(OT).append(CH).append(CT);
	    selEnd = newTagText.length();
            i++;
            if (i < tempStr.length())
            {
              newTagText.append(tempStr.substring(i));
            }
            currLabel = new JLabel(_msgBundle.getString("WF_MSG_XMLTAGDLG_ERR4_TEXT"));
            _graphicDisplayPanel.add(currLabel, gbc);
	    TNms.setLength(0);
            break;
          }
	  newTagText.append(CH);
          // On '[' the pending name becomes an open label "<name " that the bracket states extend
          // and ']' closes with '>'.
          if (inBrackets)
          {
            currLabel = new JLabel("<" + TNms.toString() + " ");
            _graphicDisplayPanel.add(currLabel, gbc);
            gbc.gridx++;
            gbc.gridy++;
            TNms.setLength(0);
            validTag = true;
          }
          else if (vIndNm)
          {
            lblStr = currLabel.getText().substring(0, currLabel.getText().length()-1);
            if (lblStr.charAt(lblStr.length() - 1) != ' ')
            {
              lblStr = lblStr + ' ';
            }
            currLabel.setText(lblStr);
          }
          else
          {
            TNms.append(CH);
          }
        }
      }
    }
    // The tag is complete if it ends with a pending element name, right after a closed filter, or
    // with a non-empty attribute name; a break on an invalid character leaves all three false.
    // Each case appends the bundle text KFWwfmsg01y in its own label form.
    if (TNms.length() > 0 || 
	(validTag && !inBrackets) ||
	(vIndNm && TagNmLen > 0))
    {
      String tagText;
      if (TNms.length() > 0)
      {
        tagText = "<" + TNms.toString() + "> " + 
	    _bundle.getString("KFWwfmsg01y");
        nextButton = new JLabel(tagText);
        _graphicDisplayPanel.add(nextButton, gbc);
      }
      else if (validTag)
      {
        currLabel.setText(currLabel.getText() + ' ' + _bundle.getString("KFWwfmsg01y"));
      }
      else
      {
        currLabel.setText(currLabel.getText() + "=\"" + _bundle.getString("KFWwfmsg01y") + "\" >");
      }
      _theDialog.setStatus(_msgBundle.getString("WF_MSG_XMLTAGDLG_VALIDTAG_TEXT"));
      _tagOK = true;
      if (_OKButton != null)
      {
        _OKButton.setEnabled(true);
      }
    }
    else
    {
      if (_OKButton != null)
      {
        _OKButton.setEnabled(false);
      }
    }
    // Writing the normalised text back here is what reformats the field while typing; the caret is
    // then placed at the adjusted position.
    _tagText.setText(newTagText.toString());
    _tagText.setCaretPosition(newCurPos);

    // selEnd is set only on an error, so moving the caret selects the marked span and focus
    // returns to the field for correction.
    if (selEnd > 0)
    {
      _tagText.moveCaretPosition(selEnd);
      _tagText.requestFocus();
    }

    _theDialog.repack();
    f.exit();
  }

  /**
   * Removes the shared focus adapter and the dialog's button listeners; _cancelButton is used
   * without a null check, so completePanelInitialization must have run first.
   */
  public void cleanup()
  {
    Function f = unit.entry(entryOf.Public, "cleanup()");

    _attrValueText.removeFocusListener(_rebuildOnLostFocus);
    _attrFilterName.removeFocusListener(_rebuildOnLostFocus);
    _attrFilterValue.removeFocusListener(_rebuildOnLostFocus);

    super.cleanup();
    _thePool = null;
    if (_OKButton != null) {
      _OKButton.removeActionListener(_theDialog);
    }
    _cancelButton.removeActionListener(_theDialog);
    _theDialog = null;

    f.exit();
  }

  /**
   * Takes the owning dialog and wires it as the action listener of its buttons. A non-editable
   * dialog gets no OK reference, so OK stays unwired; when editable, OK starts disabled until
   * _redrawGraphic accepts a tag or another mode is chosen.
   */
  public void completePanelInitialization(WorkflowEditorXMLTagDialog theDlg, boolean isEditable)
  {
    _theDialog = theDlg;
    _isEditable = isEditable;

    _cancelButton = _theDialog.getCancelButton();
    _cancelButton.setActionCommand(CANCELPRESSED);
    _cancelButton.addActionListener(_theDialog);

    if(_isEditable)
    {
      _OKButton = _theDialog.getOKButton();
      _OKButton.setActionCommand(OKPRESSED);
      _OKButton.addActionListener(_theDialog);
      _OKButton.setEnabled(false);
    }
  }

  /**
   * Focus starts on the activity list, which _retrieveTag requires to have a selection.
   */
  public Component getInitialFocusComponent()
  {
    return _activityListComboBox;
  }
}
