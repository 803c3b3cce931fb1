/*
 * Builds the overlay adornments drawn on topology connections, nodes and links, adding to the
 * default sets any adornments described in the UI model of the adapter that initializeCodePlugin
 * found. Each configured adornment holds an ordered list of candidate images, each guarded by a
 * list of criteria. At render time getIcon shows the first image whose criteria all match the
 * node's resource or the link's element. Criteria are built from property sets: a type string
 * picks integer, string or boolean reading, and an operator string picks a comparator.
 * initializeCodePlugin must run before the get methods; otherwise adapter_ is null and only the
 * default sets, or an empty connection set, come back.
 */
package com.ibm.tivoli.tep.topology;

import candle.fw.FW_Globals;
import candle.fw.model.PropertySet;
import candle.fw.pres.Adapter;
import candle.fw.pres.Workplace;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.reuse.RuCnpDataFactory;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.ibm.ps.tv.api.ATvMetaDataBasedInstance;
import com.ibm.ps.tv.api.ITvRenderInfo;
import com.ibm.ps.tv.api.ITvTopologyRendererPlugin;
import com.ibm.ps.tv.api.TvAdornmentLayoutFactory;
import com.ibm.ps.tv.api.TvAdornmentSet;
import com.ibm.ps.tv.plugins.topo.AZoomBasedIcon;
import com.ibm.tivoli.tep.itmtopo.impl.TopologyPlugin;
import com.objectspace.jgl.Array;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * This class overrides default methods and returns customized collection of
 * adornments to be displayed over our reusable default node and link
 * rendering.
 */
public class GraphicViewPlugin implements ITvTopologyRendererPlugin {

  /**
   * Stays null until initializeCodePlugin finds a matching adapter; while null, addAdornments adds
   * nothing.
   */
  private TopologyAdapter adapter_;

  public static final String copyright = FW_Globals.IBMCopyright;

  private static final Unit unit = new Unit(TopologyPlugin.class, "1.10");

  /**
   * These three lists are rebuilt on every call to their getter, so each holds only the most
   * recent result.
   */
  private java.util.List cvLinkSets;

  private java.util.List cvNodeSets;

  private java.util.List cvConnSets;

  private static final String INTEGER = "integer";

  private static final String BOOLEAN = "boolean";

  private static final String STRING = "string";

  /**
   * Unlike the node and link getters, starts from a new, empty set with a regional layout rather
   * than from factory defaults.
   */
  public final java.util.List getConnectionAdornmentSets() {
    Function fc = unit.entry(entryOf.Public, "getConnectionAdornmentSets()");
    // Collection of TvAdornmentSet

    // create connection AdornmentSet collection
    cvConnSets = new ArrayList();
    TvAdornmentSet objConnSet = new TvAdornmentSet(
        TvAdornmentLayoutFactory.getRegionalLayout());

    // Check to see if the user has specified any additional adornments to
    // display.
    addAdornments(objConnSet, "-22088");

    cvConnSets.add(objConnSet);
    return (java.util.List) fc.exitFunction(cvConnSets);
  }

  /**
   * Starts from the factory's default node sets and adds model adornments to the first set only;
   * the "NODE" key also makes those adornments test the node's resource rather than its element.
   */
  public final java.util.List getNodeAdornmentSets() {
    Function fc = unit.entry(entryOf.Public, "getNodeAdornmentSets()");

    // Create node AdornmentSet collection
    cvNodeSets = RuCnpDataFactory.getNodeAdornmentSets(true, true);

    // only one node adornment set
    // Check to see if the user has specified any additional adornments to
    // display.
    addAdornments((TvAdornmentSet) cvNodeSets.get(0), "NODE");

    return (java.util.List) fc.exitFunction(cvNodeSets);
  }

  /**
   * Same pattern as the node getter, but the added adornments test the link's element.
   */
  public final java.util.List getLinkAdornmentSets() {
    Function fc = unit.entry(entryOf.Public, "getLinkAdornmentSets()");

    // Create link AdornmentSet collection
    cvLinkSets = RuCnpDataFactory.getLinkAdornmentSets();

    // only one link adornment set
    // Check to see if the user has specified any additional adornments to
    // display.
    addAdornments((TvAdornmentSet) cvLinkSets.get(0), "-22089");

    return (java.util.List) fc.exitFunction(cvLinkSets);
  }

  
  /**
   * Walks adapter, UI model, the "-22015" property set, and the array under key, returning
   * silently if any of them is null. Each array entry becomes one Adornment placed in the set at
   * its configured location.
   */
  private void addAdornments(TvAdornmentSet set, String key) {

    if (adapter_ != null) {

      PropertySet model = MetaDataFactory.getUIModel(adapter_);

      if (model != null) {
        PropertySet adornmentsPropertySet = (PropertySet) model
            .getProperty("-22015");

        if (adornmentsPropertySet != null) {
          Array adornmentSets = (Array) adornmentsPropertySet.getProperty(key);

          if (adornmentSets != null) {

            for (int n = 0; n < adornmentSets.size(); n++) {
              PropertySet adornmentSet = (PropertySet) adornmentSets.at(n);
              // Length and scale have defaults, but location has none, so every entry must supply
              // it. Example: an entry with only a location gives an Adornment of length 10 at
              // scale 0.7.
              int length = ((Integer) adornmentSet.getProperty("-22016", new Integer(10))).intValue();
              int location = ((Integer) adornmentSet.getProperty("-22017")).intValue();
              float scale = ((Double) adornmentSet.getProperty("-22019", new Double(0.7))).floatValue();
              
              // Only the "NODE" key yields true, so connection and link adornments test the
              // element.
              Adornment adornment = new Adornment(length, location, scale, key.equals("NODE"));

              Array imageSets = (Array) adornmentSet.getProperty("-22018");

              // Images are added in array order, which is their priority, because getIcon returns
              // the first one that matches.
              for (int i = 0; i < imageSets.size(); i++) {
                PropertySet imageSet = (PropertySet) imageSets.at(i);
                adornment.addImage(imageSet);
              }
              set.addAdornment(adornment, adornment.getLocation());
            }
          }
        }
      }
    }
  }

  /**
   * Zoom-based icon whose picture is chosen per rendered item by getIcon, from images tested in
   * insertion order.
   */
  final class Adornment extends AZoomBasedIcon {
    private java.util.ArrayList images = new java.util.ArrayList();

    Integer loc;
    
    boolean isNode = true;

    Adornment(int length, int location, float scale, boolean isNode) {
      super((short) length, scale);
      loc = new Integer(location);
      this.isNode = isNode;
    }

    
    /**
     * An image matches only when all of its criteria match, so an image with no criteria matches
     * any instance. Returns null when no image matches or when any exception is thrown, so the
     * item is drawn without this adornment.
     */
    protected ImageIcon getIcon(ITvRenderInfo renderInfo) {
      ImageIcon icon = null;

      try {
        ATvMetaDataBasedInstance instance = null;
        if (isNode) {
          instance = (ATvMetaDataBasedInstance)renderInfo.getDEI().getRes();
        } else {
          instance = (ATvMetaDataBasedInstance)renderInfo.getDEI().getElement();
        }
        for (int i = 0; i < images.size(); i++) {
          AdornmentImage image = (AdornmentImage) images.get(i);
          boolean isMatchedImage = true;

          ArrayList criteria = image.getCriteria();
          for (int j = 0; j < criteria.size(); j++) {
            // After the first failed criterion, the rest are skipped, though the loop still runs.
            // Example: results true, false, true give false.
            if (isMatchedImage) {
              isMatchedImage = ((Criterion) criteria.get(j)).compare(instance);
            }
          }

          // A new ImageIcon is built on each call and on each match.
          if (isMatchedImage) { return new ImageIcon(image.getImage()); }
        }

        return icon;
      } catch (ArrayIndexOutOfBoundsException e) {
        e.printStackTrace();
        return icon;
      } catch (Exception e) {
        return icon;
      }
    }

    public void addImage(PropertySet imageSet) {
      this.images.add(new AdornmentImage(imageSet));
    }
    
    public final Integer getLocation() {
      return loc;
    }
  }

  /**
   * One candidate image plus the criteria that must all hold for it to be shown.
   */
  class AdornmentImage {
    private ArrayList criteria = new ArrayList();

    private Image image;

    public AdornmentImage(PropertySet imageSet) {
      // With no file name, image stays null.
      String fileName = (String)imageSet.getProperty("-3000");
      if (fileName != null) {
        image = BundleManager.getImage(fileName);
        // If the general bundle gives back its unknown-image placeholder, the lookup is retried in
        // the product's own image bundle.
        if (image.equals(Bundle.getUnknownImage())) {
          image = com.ibm.tivoli.tep.itmtopo.impl.Product.MY_IMG_BUNDLE.getImage(fileName);
        }
      }

      Array criteriaSets = (Array) imageSet.getProperty("-22020");
      addCriteria(criteriaSets);
    }

    public Image getImage() {
      return image;
    }

    /**
     * The type is matched without regard to case. Entries with any other type are dropped, so an
     * image whose criteria are all unrecognised matches every instance.
     */
    private void addCriteria(Array criteriaSets) {
      for (int i = 0; i < criteriaSets.size(); i++) {
        PropertySet criterionSet = (PropertySet) criteriaSets.at(i);

        String type = (String) criterionSet.getProperty("-22023");
        Object value = criterionSet.getProperty("-22024");
        String operator = (String) criterionSet.getProperty("-22022");
        String targetID = (String) criterionSet.getProperty("-22021"); //$NON-NLS-1$
        if (type.toLowerCase().equals(STRING)) {
          addCriteriaValue(value, operator, targetID, Criterion.STRING_TYPE);
        } else if (type.toLowerCase().equals(INTEGER)) {
          addCriteriaValue(value, operator, targetID, Criterion.INTEGER_TYPE);
        } else if (type.toLowerCase().equals(BOOLEAN)) {
          addCriteriaValue(value, operator, targetID, Criterion.BOOLEAN_TYPE);
        }

      }
    }

    /**
     * Operators are matched exactly and are case-sensitive, and unrecognised operators add no
     * criterion. The comparator is the only thing that differs between the branches.
     */
    private void addCriteriaValue(Object value, String operator,
        String propertyKeyID, int operandType) {
      if (operator.equals(">")) {
        criteria.add(new Criterion(new GreaterThanComparator(), value,
            propertyKeyID, operandType));
      } else if (operator.equals("<")) {
        criteria.add(new Criterion(new LessThanComparator(), value,
            propertyKeyID, operandType));
      } else if (operator.equals("=")) {
        criteria.add(new Criterion(new EqualsComparator(), value, propertyKeyID,
            operandType));
      } else if (operator.equals("!=")) {
        criteria.add(new Criterion(new NotEqualsComparator(), value,
            propertyKeyID, operandType));
      } else if (operator.equals(">=")) {
        criteria.add(new Criterion(new GreaterThanOrEqualComparator(), value,
            propertyKeyID, operandType));
      } else if (operator.equals("<=")) {
        criteria.add(new Criterion(new LessThanOrEqualComparator(), value,
            propertyKeyID, operandType));
      } else if (operator.equals("AND")) {
        criteria.add(new Criterion(new AndComparator(), value, propertyKeyID,
            operandType));
      }
    }

    public ArrayList getCriteria() {
      return criteria;
    }
  }

  /**
   * One test of a single property of the instance against a configured value.
   */
  class Criterion {

    private static final int INTEGER_TYPE = 0;

    private static final int STRING_TYPE = 1;

    private static final int BOOLEAN_TYPE = 2;

    private Comparator comparator;

    private String key;

    private Object value;

    private int type;

    public Criterion(Comparator comparator, Object value, String key, int type) {
      this.comparator = comparator;
      this.value = value;
      this.key = key;
      this.type = type;
    }

    public String getKey() {
      return key;
    }

    public int getType() {
      return type;
    }

    public Object getValue() {
      return value;
    }

    /**
     * Reads the property named by key in the form type asks for, then compares it, instance first
     * and configured value second. Any exception, including a ClassCastException when the
     * configured value does not fit the declared type, gives false.
     */
    public boolean compare(ATvMetaDataBasedInstance instance) {
      try {
        // First Get the value from the instance that this criterion
        // is testing against.
        switch (type) {
        case INTEGER_TYPE:
          // The number is narrowed to int before it is compared.
          int instanceValue = (int)instance.getNumber(key);
          
          return comparator.compare(instanceValue, ((Integer) value).intValue());
        case STRING_TYPE:
          return comparator.compare(instance.getString(key), (String) value);

        case BOOLEAN_TYPE:
          return comparator.compare(instance.getBoolean(key), ((Boolean) value).booleanValue());
        default:
          return false;
        }
      } catch (Exception e) {
        return false;
      }
    }

  }

  /**
   * In every subclass, value1 is the instance's value and value2 the configured one, so ">" means
   * "instance greater than configured".
   */
  abstract class Comparator {
    public abstract boolean compare(int value1, int value2);

    public abstract boolean compare(String value1, String value2);

    public abstract boolean compare(boolean value1, boolean value2);
  }

  class GreaterThanComparator extends Comparator {

    /**
     * The string comparison is lexicographic by String.compareTo, so "10" is less than "9".
     */
    public boolean compare(String value1, String value2) {
      if (value1.compareTo(value2) > 0) { return true; }
      return false;
    }

    public boolean compare(int value1, int value2) {
      return (value1 > value2);
    }

    /**
     * The ordering comparators always give false for booleans, so boolean criteria can only
     * succeed with "=" or "!=".
     */
    public boolean compare(boolean value1, boolean value2) {
      return false;
    }
  }

  class LessThanComparator extends Comparator {

    public boolean compare(String value1, String value2) {
      if (value1.compareTo(value2) < 0) { return true; }
      return false;
    }

    public boolean compare(int value1, int value2) {
      return (value1 < value2);
    }

    public boolean compare(boolean value1, boolean value2) {
      return false;
    }
  }

  class EqualsComparator extends Comparator {

    public boolean compare(String value1, String value2) {
      if (value1.equals(value2)) { return true; }
      return false;
    }

    public boolean compare(int value1, int value2) {
      return (value1 == value2);
    }

    public boolean compare(boolean value1, boolean value2) {
      return (value1 == value2);
    }
  }

  class NotEqualsComparator extends Comparator {

    public boolean compare(String value1, String value2) {
      if (!value1.equals(value2)) { return true; }
      return false;
    }

    public boolean compare(int value1, int value2) {
      return (value1 != value2);
    }

    public boolean compare(boolean value1, boolean value2) {
      return (value1 != value2);
    }
  }

  class LessThanOrEqualComparator extends Comparator {

    public boolean compare(String value1, String value2) {
      if (value1.compareTo(value2) <= 0) { return true; }
      return false;
    }

    public boolean compare(int value1, int value2) {
      return (value1 <= value2);
    }

    public boolean compare(boolean value1, boolean value2) {
      return false;
    }
  }

  class GreaterThanOrEqualComparator extends Comparator {

    public boolean compare(String value1, String value2) {
      if (value1.compareTo(value2) >= 0) { return true; }
      return false;
    }

    public boolean compare(int value1, int value2) {
      return (value1 >= value2);
    }

    public boolean compare(boolean value1, boolean value2) {
      return false;
    }
  }

  /**
   * Bit-mask test: the result is true when every bit set in the configured value is also set in
   * the instance value. Strings and booleans always give false.
   */
  class AndComparator extends Comparator {

    public boolean compare(String value1, String value2) {
      return false;
    }

    public boolean compare(int value1, int value2) {

      // Example: instance 13 (1101) with configured 5 (0101) gives 13 & 5 = 5, so true; with
      // configured 2, 13 & 2 = 0, so false.
      if ((value1 & value2) == (value2)) { return true; }
      return false;
    }

    public boolean compare(boolean value1, boolean value2) {
      return false;
    }
  }


  /**
   * Picks the first adapter in the current workspace's context group whose unique ID equals
   * strUniqueID. A null or empty ID, or no match, leaves adapter_ as it was. The matching adapter
   * must be a TopologyAdapter, or the cast throws.
   */
  public void initializeCodePlugin(String strUniqueID) {
    Function fc = unit.entry(entryOf.Public, "initializeCodePlugin(String)");
    
    if ((strUniqueID != null) && (strUniqueID.length() > 0)) {
      Enumeration mapsEnm = Workplace.getWorkplace().getNavigator().getCurrentWorkspace().getContextGroup().findAllAdapters();

      while (mapsEnm.hasMoreElements()) {
        Adapter adapter = (Adapter) mapsEnm.nextElement();
        if (adapter.getUniqueID().equals(strUniqueID)) {
          adapter_ = (TopologyAdapter) adapter;
          break;
        } 
      } 
    } 
    
    fc.exit();
  }
}
