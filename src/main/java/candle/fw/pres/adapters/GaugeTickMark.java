package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PropertySet;
import candle.fw.util.StateAsPBasedHandler;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.Font;
import java.io.Serializable;
import java.util.Vector;

/**
 * Holds the display settings of one gauge tick mark and can round-trip them through a property set
 * under the keys NAME, TYPE, COLOR, LABEL_COLOR, LABEL_FONT, SELECTED_ATTR, TICK_VALUES,
 * SHOW_LABEL and CHANGED.
 */
public class GaugeTickMark
  implements Serializable, StateAsPBasedHandler
{
  static Unit unit = new Unit("GaugeTickMark", "candle.fw.pres.adapters", "1.4");
  private static final String IBMCopyright = FW_Globals.IBMCopyright;


  /**
   * @fieldname name
   * @fieldtype String
   * @fielddesc Tick mark name
   */
  private String name;

  /**
   * @fieldname type
   * @fieldtype String
   * @fielddesc Tick mark type
   */
  private String type;

  /**
   * @fieldname color
   * @fieldtype String
   * @fielddesc Color of elemental objects in string representation
   */
  private String color;

  /**
   * @fieldname showLabel
   * @fieldtype boolean
   * @fielddesc Whether tick mark labels are displayed
   */
  private boolean showLabel;

  /**
   * @fieldname labelColor
   * @fieldtype String
   * @fielddesc Color of the tick mark label
   */
  private String labelColor;

  /**
   * @fieldname labelFont
   * @fieldtype Font
   * @fielddesc Font of the tick mark label
   */
  private Font labelFont;

  /**
   * @fieldname tickValueVec
   * @fieldtype Vector
   * @fielddesc Vector of tick mark values
   */
  private Vector tickValueVec;

  /**
   * @fieldname selectedAttr
   * @fieldtype String
   * @fielddesc Name of the attribute to which this tick mark is associated.  If null, no attribute
   * @fielddesc has been selected.
   */
  private String selectedAttr;

  /**
   * @fieldname changed
   * @fieldtype boolean
   * @fielddesc Boolean toggle indicating that this tick mark info has been updated.
   */
  private boolean changed;

  /**
   * Fixed so that serialized instances stay readable when the class changes compatibly; changing
   * it makes older serialized forms fail to load.
   */
  final static long serialVersionUID = -7481097780361815775L;

  /**
   * Leaves every field at its default: null references and false booleans.
   */
  public GaugeTickMark()
  {
    Function f =
      unit.entry(entryOf.Public, "GaugeTickMark()");

    f.exit();
  }

  public GaugeTickMark(String name, String type, String color, boolean showLabel,
                       String labelColor, Font labelFont, Vector tickVec,
                       String ta, boolean changed)
  {
    Function f = unit.entry(entryOf.Public, "GaugeTickMark()");

    this.name = name;
    this.type = type;
    this.color = color;
    this.showLabel = showLabel;
    this.labelColor = labelColor;
    this.labelFont = labelFont;
    // The caller's Vector is kept by reference; later changes to it through either reference are
    // seen by both.
    this.tickValueVec = tickVec;
    this.selectedAttr = ta;
    this.changed = changed;

    f.exit();
  }

  /**
   * Equality covers every field. hashCode is not overridden in this class, so equal instances can
   * hash differently in hash-based collections.
   */
  public boolean equals(Object obj)
  {
    GaugeTickMark compObj = null;

    if (obj instanceof GaugeTickMark)
    {compObj = (GaugeTickMark) obj;}

    if (compObj != null)
    {
      String thisName, thisType, thisColor, thisLabelColor;
      String compName, compType, compColor, compLabelColor;

      thisName = thisType = compName = compType = null;
      thisColor = thisLabelColor = compColor = compLabelColor = null;

      // Name, type and the two color strings are trimmed before comparison, so " red" and "red"
      // match; a null field matches only another null.
      if (this.name   != null){thisName   = this.name.trim();}
      if (this.type   != null){thisType   = this.type.trim();}
      if (this.color  != null){thisColor  = this.color.trim();}
      if (this.labelColor != null){thisLabelColor = this.labelColor.trim();}

      if (compObj.getName() != null) {compName = compObj.getName().trim();}
      if (compObj.getType() != null) {compType = compObj.getType().trim();}
      if (compObj.getColor() != null){compColor = compObj.getColor().trim();}
      if (compObj.getLabelColor() != null) {compLabelColor = compObj.getLabelColor().trim();}

      if (thisName != null && compName != null)
      {if (!thisName.equals(compName)){return false;}}
      else if ((thisName == null && compName != null) ||
                (thisName != null && compName == null))
      {return false;}

      if (thisType != null && compType != null)
      {if (!thisType.equals(compType)){return false;}}
      else if ((thisType == null && compType != null) ||
               (thisType != null && compType == null))
        {return false;}

      if (thisColor != null && compColor != null)
      {if (!thisColor.equals(compColor)){return false;}}
      else if ((thisColor == null && compColor != null) ||
                (thisColor != null && compColor == null))
        {return false;}

      if (showLabel != (compObj.getShowLabel())){return false;}

      if (thisLabelColor != null && compLabelColor != null)
      {if (!thisLabelColor.equals(compLabelColor)){return false;}}
      else if ((thisLabelColor == null && compLabelColor != null) ||
               (thisLabelColor != null && compLabelColor == null))
      {return false;}

      // Fonts are compared by reference, not with Font.equals, so two equal but distinct Font
      // instances make the tick marks unequal.
      if (labelFont != (compObj.getLabelFont())){return false;}

      // A null vector matches only a null vector; otherwise Vector.equals compares the elements in
      // order.
      if (tickValueVec == null ? compObj.getTickMarkValues() != null
                               : !tickValueVec.equals(compObj.getTickMarkValues())){return false;}

      // As with name, type and colors, a null selected attribute matches only another null; the
      // selected attribute is not trimmed before comparison.
      if (selectedAttr != null && compObj.getSelectedAttribute() != null)
      {if (!selectedAttr.equals(compObj.getSelectedAttribute())){return false;}}
      else if (selectedAttr != null || compObj.getSelectedAttribute() != null) {return false;}

      // The changed flag takes part in equality, so setting it alone makes an otherwise identical
      // tick mark unequal.
      if (changed != (compObj.isChanged())){return false;}


    }
    else{return false;}

    return true;
  }

  /**
   * Function  : getName
   * @methodtype get
   * @methoddesc Returns tickmark name.
   */
  public String getName(){return name;}

  /**
   * Function  : getType
   * @methodtype get
   * @methoddesc Returns tick mark type.
   */
  public String getType(){return type;}

  /**
   * Function  : getColor
   * @methodtype get
   * @methoddesc Returns tick mark color, in string representation.
   */
  public String getColor(){return color;}

  /**
   * Function  : getShowLabel
   * @methodtype get
   * @methoddesc Returns the boolean indicating whether tick mark labels are to
   * @methoddesc be displayed.
   */
  public boolean getShowLabel(){return showLabel;}

  /**
   * Function  : getLabelColor
   * @methodtype get
   * @methoddesc Returns tick mark label color, in string representation.
   */
  public String getLabelColor(){return labelColor;}

  /**
   * Function  : getLabelFont
   * @methodtype get
   * @methoddesc Returns tick mark label font.
   */
  public Font getLabelFont(){return labelFont;}

  /**
   * Function  : getTickMarkValues
   * @methodtype get
   * @methoddesc Returns the Vector containing tick mark values
   */
  public Vector getTickMarkValues(){return tickValueVec;}


  /**
   * Function  : getSelectedAttribute
   * @methodtype get
   * @methoddesc Returns the String indicating the attribute to which the tick mark is associated.
   * @methoddesc If the attribute is null, no association has been made.
   */
  public String getSelectedAttribute(){return selectedAttr;}

  /**
   * Function  : isChanged
   * @methodtype get
   * @methoddesc Returns a boolean that is true if the tick mark values have changed.
   */
  public boolean isChanged(){return changed;}

  /**
   * Function  : setName
   * @methodtype set
   * @methoddesc Sets the name of the tick mark.
   */
  public void setName(String name){this.name = name;}

  /**
   * Function  : setType
   * @methodtype set
   * @methoddesc Sets the tick mark type.
   */
  public void setType(String type){this.type = type;}

  /**
   * Function  : setColor
   * @methodtype set
   * @methoddesc Sets the tick mark color, in string representation.
   */
  public void setColor(String color){this.color = color;}

  /**
   * Function  : setShowLabel
   * @methodtype set
   * @methoddesc Sets the tick mark label display boolean.
   */
  public void setShowLabel(boolean showLabel){this.showLabel = showLabel;}

  /**
   * Function  : setLabelColor
   * @methodtype set
   * @methoddesc Sets the tick mark label color, in string representation.
   */
  public void setLabelColor(String color){this.labelColor = color;}

  /**
   * Function  : setLabelFont
   * @methodtype set
   * @methoddesc Sets the tick mark label font.
   */
  public void setLabelFont(Font f){this.labelFont = f;}

  /**
   * Function  : setTickMarkValues
   * @methodtype set
   * @methoddesc Sets the value of the Vector of tick mark values.
   */
  public void setTickMarkValues(Vector vec){this.tickValueVec = vec;}

  /**
   * Function  : setSelectedAttribute
   * @methodtype set
   * @methoddesc Sets the attribute to which the tick mark is associated.
   */
  public void setSelectedAttribute(String attr){this.selectedAttr = attr;}

  /**
   * Function  : setChanged
   * @methodtype set
   * @methoddesc Sets the changed flag.
   */
  public void setChanged(boolean flag){this.changed = flag;}


  /**
   * Function  : exportPersistedStateAsPBased
   * @methoddesc Returns the tick mark state as a property set.
   */
  public MutablePBased exportPersistedStateAsPBased()
  {
    // Null fields are left out of the property set rather than stored as null;
    // restoreStateFromPBased treats a missing key as "keep the current value".
    PropertySet stateDescriptor = new PropertySet();

    if (name != null)
    {stateDescriptor.putProperty("NAME", name);}

    if (type != null)
    {stateDescriptor.putProperty("TYPE", type);}

    if (color != null)
    {stateDescriptor.putProperty("COLOR", color);}

    if (labelColor != null)
    {stateDescriptor.putProperty("LABEL_COLOR", labelColor);}

    if (labelFont != null)
    {stateDescriptor.putProperty("LABEL_FONT", labelFont);}

    if (selectedAttr != null)
    {stateDescriptor.putProperty("SELECTED_ATTR", selectedAttr);}

    if (tickValueVec != null)
    {stateDescriptor.putProperty("TICK_VALUES", tickValueVec);}

    // The two booleans are always written, so a restore from this export always sets them.
    stateDescriptor.putProperty("SHOW_LABEL", new Boolean(showLabel));
    stateDescriptor.putProperty("CHANGED", new Boolean(changed));

    return stateDescriptor;
  }

  /**
   * Function   : restoreStateFromPBased
   * @methoddesc Restores the tick mark state from the properties that are present.
   */
  public void restoreStateFromPBased(MutablePBased stateDescriptor) throws Exception
  {
    // Only keys that are present overwrite fields; absent keys leave the current values, including
    // nulls, unchanged. Restoring cannot clear a field back to null.
    Object prop;

    // A property of the wrong type throws ClassCastException, which leaves earlier fields already
    // restored and later ones untouched.
    if ((prop = stateDescriptor.getProperty("NAME")) != null)
    {name = (String) prop;}

    if ((prop = stateDescriptor.getProperty("TYPE")) != null)
    {type = (String) prop;}

    if ((prop = stateDescriptor.getProperty("COLOR")) != null)
    {color = (String) prop;}

    if ((prop = stateDescriptor.getProperty("LABEL_COLOR")) != null)
    {labelColor = (String) prop;}

    if ((prop = stateDescriptor.getProperty("SELECTED_ATTR")) != null)
    {selectedAttr = (String) prop;}

    if ((prop = stateDescriptor.getProperty("LABEL_FONT")) != null)
    {labelFont = (Font) prop;}

    // The stored Vector is assigned as is, so this object and the property set refer to the same
    // Vector.
    if ((prop = stateDescriptor.getProperty("TICK_VALUES")) != null)
    {tickValueVec = (Vector) prop;}

    if ((prop = stateDescriptor.getProperty("SHOW_LABEL")) != null)
    {showLabel = ((Boolean) prop).booleanValue();}

    if ((prop = stateDescriptor.getProperty("CHANGED")) != null)
    {changed = ((Boolean) prop).booleanValue();}
  }
}
