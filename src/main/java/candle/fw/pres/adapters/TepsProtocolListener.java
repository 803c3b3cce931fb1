/*
 * Serves browser page requests by turning the requested URL into a TEPS request and returning the
 * outcome as one HTML page. onOpen hands the URL to getContent, which reads comma-separated
 * properties after the first '&' and, past a '?', '&'-separated constraints, then looks up request
 * type, object type, object id and response property. When any of the first three is empty, or the
 * request throws, the page shows a failure message, a diagnosis and both parsed lists with escaped
 * entries. Each page starts with a stylesheet link built on BrowserAdapter.RELATIVE_URL_BASE and
 * goes through BrowserAdapter.processText before it is returned.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.RequestFactory;
import candle.fw.resources.KfwBundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.webrenderer.swing.event.ProtocolEvent;
import com.webrenderer.swing.event.ProtocolListener;

import java.util.StringTokenizer;

/**
 * A protocol listener that builds its pages from TEPS requests.
 */
public class TepsProtocolListener implements ProtocolListener
{
  public static final String IBMCopyright = FW_Globals.IBMCopyright;

  static Unit unit = null;

  static
  {
    unit = new Unit("TepsProtocolListener", "candle.fw.pres.adapters", "1.2");
  }

  static final String TEPS_REQUEST_TYPE = "request_type";
  static final String TEPS_OBJECT_TYPE = "object_type";
  static final String TEPS_OBJECT_ID = "object_id";
  static final String TEPS_RESPONSE_PROPERTY = "response_property";
  static final String HTML_TAG = "<html>";
  static final String HTML_END_TAG = "</html>";
  static final String PARA_TAG = "<p>";
  static final String BEGIN_TAGS1 = "<html><head><link rel=\"stylesheet\" href=\"";
  static final String BEGIN_TAGS2 = "classes/candle/fw/resources/help/tivoli.css\" type=\"text/css\"></head>";
  /**
   * Filled once by the static block below from bundle strings; failure pages join them in the
   * order MSG, DIA, diagnosis text, DTL, then the two lists.
   */
  static String REQ_FAIL_MSG = null;
  static String REQ_FAIL_DIA = null;
  static String REQ_FAIL_DTL = null;

  static
  {
    StringBuffer sb = new StringBuffer();
    sb.append("<h1>");
    sb.append(KfwBundle.getBundle().getString("KFWq0010a"));
    sb.append("</h1><p>");
    sb.append(KfwBundle.getBundle().getString("KFWq0010b"));
    sb.append("</p>");
    REQ_FAIL_MSG = sb.toString();

    sb = new StringBuffer();
    sb.append("<h2>");
    sb.append(KfwBundle.getBundle().getString("KFWq0010c"));
    sb.append("</h2><ul><li>");
    REQ_FAIL_DIA = sb.toString();

    sb = new StringBuffer();
    sb.append("</li></ul><h2>");
    sb.append(KfwBundle.getBundle().getString("KFWq0010e"));
    sb.append("</h2>");
    REQ_FAIL_DTL = sb.toString();
  }

  static final String LI_TAG = "<li>";
  static final String LI_END_TAG = "</li>";
  static final String UL_TAG = "<ul>";
  static final String UL_END_TAG = "</ul>";
  static final String REQ_FAIL_END = "</html>";
	
  /**
   * The framework calls this method when it needs to get the page from the protocol
   * 
   * @param event
   *            - Object which describes the event. Use the getURL() method to return
   *            the URL of the page requested.
   */

  public void onOpen(ProtocolEvent event)
  {
    Function function = null;

    function = unit.entry(entryOf.Public, "onOpen( ProtocolEvent )");

    // The status sent is REQUEST_OK even when the request fails, because failures are reported
    // inside the page body; getBytes() encodes with the platform default charset.
    String url = event.getURL();
    // Now load the data into the browser
    event.onStartRequest("text/html");
    event.onDataAvailable(getContent(url).getBytes());
    event.onStopRequest(ProtocolEvent.REQUEST_OK);

    function.exit();
  }

  private String getContent(String url)
  {
    // The request properties follow the first '&' in the URL
    String teLode = url.substring(url.indexOf('&') + 1); // Look for a
    // separator
    String parms = "";
    int pos = teLode.indexOf('?');
    if (pos >= 0)
    {
      parms = teLode.substring(pos + 1);
      teLode = teLode.substring(0, pos);
    }

    // countTokens is read before any nextToken, so both arrays match the token count. Names are
    // lowercased to match the lowercase lookup constants; values keep their case, and a token
    // without '=' gets an empty value.
    StringTokenizer st = new StringTokenizer(teLode, ",");
    String[] tePropName = new String[st.countTokens()];
    String[] tePropValue = new String[st.countTokens()];
    int index = 0;
    String token;
    int j;
    while (st.hasMoreElements())
    {
      token = st.nextToken();
      j = token.indexOf('=');
      if (j < 0)
      {
        tePropName[index] = token.toLowerCase();
        tePropValue[index] = ""; // Null value
      }
      else
      {
        tePropName[index] = token.substring(0, j).toLowerCase();
        tePropValue[index] = token.substring(j + 1); // Equals value
      }
      index++;
    }

    // Parse the parms
    st = new StringTokenizer(parms, "&");
    String[] parmName = new String[st.countTokens()];
    String[] parmValue = new String[st.countTokens()];
    index = 0;
    while (st.hasMoreElements())
    {
      token = st.nextToken();
      j = token.indexOf('=');
      if (j < 0)
      {
        parmName[index] = token; // Preserve the case
        parmValue[index] = "";
      }
      else
      {
        parmName[index] = token.substring(0, j); // Preserve the case
        parmValue[index] = token.substring(j + 1);
      }
      index++;
    }

    // Now make the call
    StringBuffer retCont = new StringBuffer(BEGIN_TAGS1);
    retCont.append(BrowserAdapter.RELATIVE_URL_BASE);
    retCont.append(BEGIN_TAGS2);
    // getRequestParm returns "" for an absent name, so the length checks below never see null.
    String reqType = getRequestParm(TEPS_REQUEST_TYPE, tePropName, tePropValue);
    String objType = getRequestParm(TEPS_OBJECT_TYPE, tePropName, tePropValue);
    String objID = getRequestParm(TEPS_OBJECT_ID, tePropName, tePropValue);
    String respProp = getRequestParm(TEPS_RESPONSE_PROPERTY, tePropName, tePropValue);

    // Don't do anything if information is missing
    if (reqType.length() == 0 || objType.length() == 0 || objID.length() == 0)
    {
      retCont.append(REQ_FAIL_MSG);
      retCont.append(REQ_FAIL_DIA);
      retCont.append(KfwBundle.getBundle().getString("KFWq0010d"));
      retCont.append(REQ_FAIL_DTL);
      retCont.append(buildListHTML(tePropName, tePropValue));
      retCont.append(buildListHTML(parmName, parmValue));
      retCont.append(HTML_END_TAG);
      return (BrowserAdapter.processText(retCont.toString()));
    }

    // Nominal case
    PBasedRequest request = null;
    try
    {
      request = RequestFactory.makeRequest(reqType, 0, objType, objID);
      // Constraints are added in URL order and must all be set before execute runs the request.
      for (int i = 0; i < parmName.length; i++)
        request.putConstraint(parmName[i], parmValue[i]);
      request.execute();
      Object result = request.getResult();
      if (result != null)
      {
        // With a response property the result is cast to PBased and the property to String; a
        // failing cast is caught below and shown as a failure page.
        if (respProp.length() > 0)
        {
          String text = (String) ((PBased) result).getProperty(respProp);
          if (null != text)
          {
        	// A leading "<html>" is dropped, ignoring case, because the page has already opened
        	// one; "<HTML><b>x</b>" becomes "<b>x</b>".
        	if (text.regionMatches(true, 0, HTML_TAG, 0,
          		  HTML_TAG.length() ) )
        	{
              text = text.substring(HTML_TAG.length());
        	}
        	  
            retCont.append(PARA_TAG);
            retCont.append(text);
          }
          else
          {
            retCont.append(HTML_END_TAG);
          }
        }
        else
        {
          String text = result.toString();
          if ((text.regionMatches(true, 0, HTML_TAG, 0, HTML_TAG.length())))
          {
            text = text.substring(HTML_TAG.length());
          }
          retCont.append(PARA_TAG);
          retCont.append(text);
        }
      }
      else
      {
        // A null result leaves a page holding only the stylesheet header.
        retCont.append(HTML_END_TAG);
      }
    }
    catch (Exception e)
    {
      retCont.append(REQ_FAIL_MSG);
      retCont.append(REQ_FAIL_DIA);
      // The exception text is escaped so characters such as '<' in the message cannot alter the
      // page markup.
      retCont.append(escapeHTML(e.toString()));
      retCont.append(REQ_FAIL_DTL);
      retCont.append(buildListHTML(tePropName, tePropValue));
      retCont.append(buildListHTML(parmName, parmValue));
      retCont.append(HTML_END_TAG);
    }

    return (BrowserAdapter.processText(retCont.toString()));
  }

  // Returns the value of the named parameter, or "" if it is absent
  private String getRequestParm(String parmName, String[] parms,
      String[] parmValues)
  {
    String retValue = "";
    for (int i = 0; i < parms.length; i++)
      if (parmName.equals(parms[i]))
      {
        retValue = parmValues[i];
        break;
      }
    return (retValue);
  }

  /**
   * Names and values are paired by index, so both arrays must have the same length; empty arrays
   * give "<ul></ul>".
   */
  private String buildListHTML(String[] parmName, String[] parms)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(UL_TAG);
    for (int i = 0; i < parmName.length; i++)
    {
      sb.append(LI_TAG);
      sb.append(escapeHTML(parmName[i]));
      sb.append(":");
      sb.append(escapeHTML(parms[i]));
      sb.append(LI_END_TAG);
    }
    sb.append(UL_END_TAG);
    return (sb.toString());
  }

  private static String escapeHTML(String text)
  {
    // Null becomes an empty string; otherwise the five HTML-special characters are replaced by
    // entities, so "a<b" becomes "a&lt;b".
    if (text == null)
      return "";
    StringBuffer sb = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      switch (c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
