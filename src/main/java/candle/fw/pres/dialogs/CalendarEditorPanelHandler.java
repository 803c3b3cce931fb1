/*
 * Hosts an embedded browser that runs a scheduling widget and moves one calendar's type and JSON
 * text between a PBasedModel and that widget. afterPanelBuilt creates the BrowserAdapter, puts its
 * component in the panel named BROWSER_PANEL and reads the browser locale once. setData builds an
 * HTML page from static fragments with locale, type and JSON inserted, then loads it. getData runs
 * the page's getJsonString() script and writes the result back under the same model key. Calls
 * must come in that order, because setData needs the adapter and getData needs the model that
 * setData stored.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBasedModel;
import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class CalendarEditorPanelHandler extends CPanelBaseHandler implements KfwIds
{
   private static final Bundle bundle = KfwBundle.getBundle();
   /**
    * The page is assembled as HTML1 + locale + HTML2 + type + HTML3 + JSON + HTML4 [+ tracing
    * query] + HTML5. Each inserted value goes in unchanged between single quotes of a JavaScript
    * string literal.
    */
   private static final StringBuffer HTML1 = new StringBuffer();
   private static final StringBuffer HTML2 = new StringBuffer();
   private static final StringBuffer HTML3 = new StringBuffer();
   private static final StringBuffer HTML4 = new StringBuffer();
   private static final StringBuffer HTML5 = new StringBuffer();
   
   /**
    * Static, so every instance shares it; only the first afterPanelBuilt fills it, and later
    * handlers reuse that value.
    */
   private static String localeStr = null;
   /**
    * Appended straight after "scheduler.html" at the end of HTML4, so it becomes the iframe's
    * query string.
    */
   private static final String enableTracing = "?tracing=true";
   
   static
   {
      HTML1.append("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
      HTML1.append("<link rel=\"stylesheet\" href=\"./scheduler.css\" type=\"text/css\" /></head>");
      HTML1.append("<script type=\"text/javascript\">var locale='");       // example: fr
      HTML2.append("';var type='");                                        // example: HOURLY
      HTML3.append("';var initJsonStr='");                                 // example: {"min":["0","1"...
      // The page-level getJsonString() forwards to the widget inside the iframe named schedwidget;
      // getData calls this function by name.
      HTML4.append("';function getJsonString() { return window.frames['schedwidget'].widget.getJsonString(); }</script>");
      HTML4.append("<body marginheight=\"0\" marginwidth=\"0\">");
      HTML4.append("<div id=\"msgDiv\"><img src=\"./st48_processing_anim.gif\" />");
      HTML4.append(bundle.getString("KFWz003030ab"));
      // The src attribute is left open here; HTML5 supplies the closing quote, which leaves room
      // for the optional tracing query.
      HTML4.append("</div><iframe name=\"schedwidget\" src=\"scheduler.html");
      HTML5.append("\" frameborder=\"0\" ></iframe></body></html>");
   }

   static Unit unit = null;

   static
   {
      unit = new Unit("CalendarEditorPanelHandler", "candle.fw.pres", "1.4");
   }

   private CPanel panel = null;
   private PBasedModel dataPool = null;
   private JPanel browserPanel = null;
   private BrowserAdapter browserAdapter = null;
   /**
    * Keeps the adapter's listeners from being registered a second time when setData runs again on
    * the same handler.
    */
   private boolean registeredListeners = false;
   

   @Override
   public void afterPanelBuilt()
   {
      final Function function = unit.entry(entryOf.Public, "afterPanelBuilt()");
      super.afterPanelBuilt();
      panel = tPanel();
      browserPanel = (JPanel)panel.getComponent("BROWSER_PANEL");
         
      // Create new browser adapter and add its UI component to browserPanel
      browserAdapter = new BrowserAdapter();
      Component c = (Component)browserAdapter.getComponent();
      c.setName("RULE_WIDGET");
      
      // Set the layout
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.EAST;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.insets = new Insets(6,6,0,6);
      // REMAINDER width and height, weight 1.0 and fill BOTH let the browser take all free space;
      // insets leave 6 pixels on top, left and right and none at the bottom.
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.gridheight = GridBagConstraints.REMAINDER;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.ipadx = 0;
      gbc.ipady = 0;
      ((GridBagLayout)browserPanel.getLayout()).setConstraints(c, gbc);
      browserPanel.add(c);
      
      // Only the first handler asks the browser for the preference.
      if ( localeStr == null )
      {
         // Get the locale string
         localeStr = browserAdapter.getCurrentBrowserInstance().getStringPrefProperty("general.useragent.locale");
      }
      
      // Turn off context menu
      browserAdapter.disableContextMenu();
      
      // Component listeners are registered in setData()
      function.exit();
   }

   @Override
   public void setData(Object oData)
   {
      final Function function = unit.entry(entryOf.Public, "setData(Object)");
      // Needs afterPanelBuilt to have run first, since browserAdapter is used below; oData must be
      // a PBasedModel.
      dataPool = (PBasedModel)oData;
      
      // A missing property falls back to "", so the script gets an empty literal, e.g. var
      // type=''.
      String type = (String)dataPool.getProperty(CalendarActionHelper.CALENDAR_TYPE_KEY, "");
      String initJsonStr = (String)dataPool.getProperty(CalendarActionHelper.CALENDAR_JSONSTR_KEY, "");
         
      // With locale "fr" and type "HOURLY", the script begins var locale='fr';var
      // type='HOURLY';var initJsonStr=' and then the JSON follows.
      StringBuffer sb = new StringBuffer();
      sb.append(HTML1);
      sb.append(localeStr);
      sb.append(HTML2);
      sb.append(type);
      sb.append(HTML3);
      sb.append(initJsonStr);
      sb.append(HTML4);
      // When detail tracing is on, the iframe src becomes scheduler.html?tracing=true.
      if (function.isTracing(classOf.Detail))
      {
         sb.append(enableTracing);
      }
      sb.append(HTML5);

      if (function.isTracing(classOf.Detail))
      {
         function.print("HTML for scheduling widget: \n" + sb.toString());
      }

      // load the panel
      browserAdapter.getCurrentBrowserInstance().loadHTML(sb.toString(), BrowserAdapter.RELATIVE_URL_BASE);

      if ( !registeredListeners )
      {
         // Register component listeners after browser load
         browserAdapter.registerComponentListeners();
         registeredListeners = true;
      }

      function.exit();
   }

   @Override
   public void getData()
   {
      final Function function = unit.entry(entryOf.Public, "getData()");
      
      // Runs the getJsonString() function defined in HTML4; the result is stored under the key
      // setData read, so reopening the editor starts from the last edit.
      String jsonStr = browserAdapter.getCurrentBrowserInstance().executeScriptWithReturn("getJsonString()");
      
      if (function.isTracing(classOf.Detail))
      {
         function.print("JSON String from RuleWidget: " + jsonStr);
      }
      dataPool.putProperty(CalendarActionHelper.CALENDAR_JSONSTR_KEY, jsonStr);
      
      function.exit();
   }

   @Override
   public void cleanup()
   {
      // The null check lets cleanup run before afterPanelBuilt or more than once without failing.
      if (browserAdapter != null)
      {
         // Deregister component listeners
         browserAdapter.deregisterComponentListeners();
         
         // Cleanup the browser adapter
         browserAdapter.cleanup();
         browserAdapter = null;
      }
      
      browserPanel = null;
      panel = null;
   }

}
