package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_i18n;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.RequestFactory;
import candle.fw.model.UserManager;
import candle.fw.pres.CNPClientMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.resources.KfwTimeFormatsBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;

public class AckEventNotesUtility implements KfwIds
{
	static
	{
		unit = new Unit("AckEventNotesUtility", "candle.fw.pres.dialogs", "1.13"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static final String IBMCopyright = FW_Globals.IBMCopyright;
	public static final String CLASSNAME = AckEventNotesUtility.class.getName();
	static Unit unit;
	/**
	 * Sizes are in bytes: DEFAULT_ATTACH_SIZE is 10,000,000 and DEFAULT_CHUNK_SIZE is 1,000,000,
	 * so a full attachment takes 10 chunks.
	 */
	public static final int MAX_TEXT_SIZE = 3200;
	public static final int DEFAULT_ATTACH_SIZE = 10000000;
	public static final int DEFAULT_CHUNK_SIZE = 1000000;
	public static final String ACTION_ACK = "ACK"; //$NON-NLS-1$
	public static final String ACTION_QUICKACK = "QUICKACK"; //$NON-NLS-1$
	public static final String ACTION_REMOVEACK = "REMOVEACK"; //$NON-NLS-1$
	public static final String ACTION_EVENTNOTES = "EVENTNOTES"; //$NON-NLS-1$
	public static final String ACTION_CLOSE = "CLOSE"; //$NON-NLS-1$
	public static final String ACTION_QUICKCLOSE = "QUICKCLOSE"; //$NON-NLS-1$
	/**
	 * Used for the generation of hyperlinks.
	 */
	public static final String HL_FRONT_REL =
		"<a TEP_TARGET=external TEP_LOCATION=relative href="; //$NON-NLS-1$
	public static final String HL_FRONT_ABS = "<a TEP_TARGET=external href="; //$NON-NLS-1$
	public static final String HL_BACK = "</a>"; //$NON-NLS-1$
	public static final String DOUBLE_QUOTE = "\""; //$NON-NLS-1$
	public static final String HYPHEN = "-"; //$NON-NLS-1$
	public static final String REL_ATTACH_PATH = "candle/fw/resources/attachments/"; //$NON-NLS-1$

	//Tags used to wrap note text as an html document
	public static final String BEGIN_FORMAT_TAG1 =
		"<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8' /><style type=\"text/CSS\"> <!-- BODY { font-family: "; //$NON-NLS-1$
	public static final String BEGIN_FORMAT_TAG2 = "; font-size: "; //$NON-NLS-1$
	public static final String BEGIN_FORMAT_TAG3 = "pt; font-style: normal; } --> </style></head><body>"; //$NON-NLS-1$
	public static final String END_FORMAT_TAG1 = "</body></html>"; //$NON-NLS-1$
	public static final String BEGIN_TAG = "<html>"; //$NON-NLS-1$
	public static final String END_TAG = "</html>"; //$NON-NLS-1$
	public static final String RULE_TAG = "<br><br>"; //$NON-NLS-1$

	public static final int INDEX_NEVER = 0;
	public static final int INDEX_ONE_HR = 1;
	public static final int INDEX_TWO_HRS = 2;
	public static final int INDEX_EIGHT_HRS = 3;
	public static final int INDEX_TWENTYFOUR_HRS = 4;
	public static final int INDEX_CUSTOM = 5;

	public static final int VALUE_NEVER = 0;
	public static final int VALUE_ONE_HR = 60;
	public static final int VALUE_TWO_HRS = 120;
	public static final int VALUE_EIGHT_HRS = 480;
	public static final int VALUE_TWENTYFOUR_HRS = 1440;
	public static final int VALUE_CUSTOM = -1;

	//expiration values in minutes, indexed by the INDEX_ constants
	public static final int[] EXP_ARRAY =
		{
			VALUE_NEVER, 
			VALUE_ONE_HR, 
			VALUE_TWO_HRS, 
			VALUE_EIGHT_HRS, 
			VALUE_TWENTYFOUR_HRS, 
			VALUE_CUSTOM };

	public static int COUNTER = 0;
	private static final String RASgetAckExpireList = "getAckExpireList()"; //$NON-NLS-1$
	private static final String RASgetNoteHeader = "getNoteHeader()"; //$NON-NLS-1$
	private static final String RASgenerateHyperlink = "generateHyperlink(String,String,boolean)"; //$NON-NLS-1$
	private static final String RASgenerateRelativeUrl = "generateRelativeUrl(String,String)"; //$NON-NLS-1$
	private static final String RASgenerateAbsoluteUrlFromRel = "generateAbsoluteUrl(String)"; //$NON-NLS-1$
	private static final String RASformatForDialog = "formatForDialog(Font,String)"; //$NON-NLS-1$
	private static final String RASprepareText2 = "prepareText(String)"; //$NON-NLS-1$
	private static final String RASremoveEndTag2 = "removeEndTag(String)"; //$NON-NLS-1$
	private static final String RASgetCurrentUser = "getCurrentUser()"; //$NON-NLS-1$
	private static final String RASgetModelFromServer = "getModelFromServer(PBasedModel)"; //$NON-NLS-1$
	private static final String RASgetFileSize = "getFileSize(File)"; //$NON-NLS-1$



	/** prevents instantiation */
	private AckEventNotesUtility()
	{}


	/**
	 * Returns a DefaultComboBoxModel for use in the AckEventPanel for the acknowledge expiration time
	 * 
	 * @return DefaultComboBoxModel 
	 */
	public static DefaultComboBoxModel getAckExpireList()
	{
		Throwable thrown = null;
		Function function = unit.entry(entryOf.Public, RASgetAckExpireList);

		DefaultComboBoxModel expList = new DefaultComboBoxModel();
		Bundle b = KfwBundle.getBundle();

		// The insertion positions must match the INDEX_ constants so that a selected combo index
		// can be mapped through EXP_ARRAY to minutes.
		expList.insertElementAt(b.getString("KFWz003017"), AckEventNotesUtility.INDEX_NEVER); //$NON-NLS-1$
		expList.insertElementAt(b.getString("KFWz003000g"), AckEventNotesUtility.INDEX_ONE_HR); //$NON-NLS-1$
		expList.insertElementAt(b.getString("KFWz003013"), AckEventNotesUtility.INDEX_TWO_HRS); //$NON-NLS-1$
		expList.insertElementAt(b.getString("KFWz003014"), AckEventNotesUtility.INDEX_EIGHT_HRS); //$NON-NLS-1$
		expList.insertElementAt(b.getString("KFWz003015"), AckEventNotesUtility.INDEX_TWENTYFOUR_HRS); //$NON-NLS-1$
		expList.insertElementAt(b.getString("KFWz003000aw"), AckEventNotesUtility.INDEX_CUSTOM); //$NON-NLS-1$

		return (DefaultComboBoxModel) function.exitFunction(expList);
	}


	/**
	 * Returns the header that is used to distinguish the User and Date information.
	 * 
	 * @return  String 
	 */
	public static String getNoteHeader()
	{
		Throwable thrown = null;
		Function function = unit.entry(entryOf.Public, RASgetNoteHeader);

		StringBuffer hdr = new StringBuffer(""); //$NON-NLS-1$
		String dateStr = new String();
		String format = new String();

		format = KfwTimeFormatsBundle.getBundle().getString("KFW011"); //$NON-NLS-1$
		SimpleDateFormat df = new SimpleDateFormat(format);
		Date today = new Date();

		dateStr = df.format(today);
		String userName = AckEventNotesUtility.getCurrentUser();

		// The date and user id are appended with no separator, so any space between them must come
		// from the KFW011 format pattern.
		hdr.append("<b>").append(dateStr).append(userName).append(":</b><br>"); //$NON-NLS-1$ //$NON-NLS-2$

		return (String) function.exitFunction(hdr.toString());
	}


	/**
	 * Uses the given String as the URL and generates an html hyperlink element from it.
	 * 
	 * @param  String url
	 * @param  String showStr - The String that is displayed to the user
	 * @return String
	 */
	public static String generateHyperlink(String url, String showStr, boolean relative)
	{
		Throwable thrown = null;
		Function function = unit.entry(entryOf.Public, RASgenerateHyperlink);

		StringBuffer link;
		//this block inserts the relative bit into the hyperlink
		Object[] msgInserts = null;

		if (relative)
		{
			link = new StringBuffer(HL_FRONT_REL);
		}
		else
		{
			link = new StringBuffer(HL_FRONT_ABS);
		}
		link.append(DOUBLE_QUOTE);
		// Characters that would break the URL are written as %<hex>
		int len = url.length();

		// Only space, '%', '#', '?' and ';' are escaped, as '%' plus Integer.toHexString of the
		// char with no zero padding; a space becomes %20 and ';' becomes %3b. Every other
		// character, including a double quote or '>', is copied as is into the quoted href value.
		for (int i = 0; i < len; i++)
		{
			char c = url.charAt(i);

			if (c == ' ' || c == '%' || c == '#' || c == '?' || c == ';')
			{
				link.append('%');
				link.append(Integer.toHexString(c));
			}
			else
			{
				link.append(c);
			}
		}
		link.append(DOUBLE_QUOTE).append(">").append(showStr).append(HL_BACK); //$NON-NLS-1$

		return (String) function.exitFunction(link.toString());
	}


	/**
	 * Generates a URL to the attachment that is relative to the current host.
	 * This is used when attaching a file to a note, to create the URL that will
	 * be used to access the file.
	 * 
	 * @param   String sitName
	 * @param   String unconvertedName
	 * @return  String 
	 */
	public static String generateRelativeUrl(String sitName, String unconvertedName)
	{
		Throwable thrown = null;
		Function function = unit.entry(entryOf.Public, RASgenerateRelativeUrl);

		StringBuffer url = new StringBuffer(""); //$NON-NLS-1$
		StringBuffer addr = new StringBuffer(""); //$NON-NLS-1$

		try
		{
			byte[] rawAddr = InetAddress.getLocalHost().getAddress();

			for (int i = 0; i < rawAddr.length; i++)
			{
				addr = addr.append(Integer.toHexString(new Byte(rawAddr[i]).intValue()));
			}
		}
		catch (Exception ex)
		{}
		final String convertedName = FW_i18n.convertUsingDefFileEncoding(unconvertedName);

		// The result has the form REL_ATTACH_PATH + sitName + "-" + addr + "-" + time + "-" + counter
		// + "-" + name, e.g. "candle/fw/resources/attachments/MySit-ffffffc0ffffffa80a-1700000000000-3-report.txt".
		// The time in milliseconds keeps names of different runs apart, and the post-increment of
		// COUNTER those made within one JVM run; COUNTER restarts at 0 on each start and is not
		// synchronized.
		url =
			url
				.append(REL_ATTACH_PATH)
				.append(sitName)
				.append(HYPHEN)
				.append(addr)
				.append(HYPHEN)
				.append(System.currentTimeMillis())
				.append(HYPHEN)
				.append(new Integer(COUNTER++).toString())
				.append(HYPHEN)
				.append(convertedName);

		if (function.isTracing(classOf.Detail))
			function.print("Generated URL: " + url); //$NON-NLS-1$

		return (String) function.exitFunction(url.toString());
	}


	/**
	 * Makes an absolute URL from a relative one by prefixing the resource base URL.
	 * 
	 * @param  String The path to make absolute
	 * @return String
	 */
	public static String generateAbsoluteUrlFromRel(String path)
	{
		Throwable thrown = null;
		Function function = unit.entry(entryOf.Public, RASgenerateAbsoluteUrlFromRel);

		StringBuffer url = new StringBuffer(""); //$NON-NLS-1$

		try
		{
			// On MalformedURLException the partial result is returned, which can be an empty
			// string or one without the path.
			url = url.append(CNPClientMgr.getResourceBaseURL(true).toString());
			url = url.append(path);
		}
		catch (MalformedURLException mue)
		{
			if (function.isTracing(classOf.Error))
				function.print("Exception creating absolute URL: " + mue);
		}

		if (function.isTracing(classOf.Detail))
		{
			function.print("Generated URL: " + url);
		}

		return (String) function.exitFunction(url.toString());
	}


	/**
	 * Strips off the tags that are used when the text is written to RKD and updates
	 * the font to the appropriate one.
	 * 
	 * @param  Font The font to set the text to
	 * @param  String The text to format for the dialog
	 * @return String The formatted String
	 */
	public static String formatForDialog(Font font, String inText)
	{
		Throwable thrown = null;
		Function function = unit.entry(entryOf.Public, RASformatForDialog);

		if (function.isTracing(classOf.Detail))
			function.print("inText = " + inText);

		StringBuffer outText = new StringBuffer(""); //$NON-NLS-1$

		if (inText != null)
		{
			outText = new StringBuffer(inText);

			// Only text that starts with <html> is reformatted; any other text is returned
			// unchanged, and null input gives an empty string. The font is read only on this path,
			// so a null font fails only for html input.
			if (outText.toString().startsWith(BEGIN_TAG))
			{
				final String family = font.getFamily();
				final int size = font.getSize();

				// The leading <html> is stripped and replaced by the full styled head, then any
				// trailing </html> is removed before END_FORMAT_TAG1 closes body and html. For
				// "<html>hi</html>" with a 12-point font named Dialog, the result is the style
				// header with "Dialog" and "12", followed by "hi</body></html>".
				StringBuffer help = new StringBuffer(outText.substring(BEGIN_TAG.length()));

				outText =
					new StringBuffer(BEGIN_FORMAT_TAG1)
						.append(family)
						.append(BEGIN_FORMAT_TAG2)
						.append(size)
						.append(BEGIN_FORMAT_TAG3);

				if (function.isTracing(classOf.Detail))
				{
					function.print(outText.toString());
				}

				outText =
					removeEndTag(outText.append(help)).append(END_FORMAT_TAG1);
			}
		}

		if (function.isTracing(classOf.Detail))
			function.print("outText = " + outText.toString()); //$NON-NLS-1$

		return (String) function.exitFunction(outText.toString());
	}


	/**
	 * StringBuffer variant of prepareText(String).
	 * 
	 * @param The StringBuffer to format
	 * @return StringBuffer in an html document format
	 */
	public static StringBuffer prepareText(StringBuffer text)
	{
		String preparedText = prepareText(text.toString());
		return new StringBuffer(preparedText);
	}

	/**
	 * Adds the <html> and </html> tags
	 * 
	 * @param The String to format
	 * @return String in an HTML document format
	 */
	public static String prepareText(String text)
	{
		Throwable thrown = null;
		Function function = unit.entry(entryOf.Public, RASprepareText2);

		StringBuffer preparedText = new StringBuffer(text);

		//Prepares the text as an html document
		if (!preparedText.toString().startsWith(BEGIN_TAG))
		{
			preparedText.insert(0, BEGIN_TAG);
		}

		// The "<br><br>" rule is appended only when the closing tag is missing, so text that
		// already ends with </html> gets neither tag. Calling this twice adds nothing the second
		// time.
		if (!preparedText.toString().endsWith(END_TAG))
		{
			preparedText.append(RULE_TAG).append(END_TAG);
		}

		return (String) function.exitFunction(preparedText.toString());
	}


	public static StringBuffer removeEndTag(StringBuffer text)
	{
		String help = removeEndTag(text.toString());
		return new StringBuffer(help);
	}

	/**
	 * Takes the </html> tag off the end of a file formatted as an html document.
	 * 
	 * @param  The String to remove the tag from
	 * @return String
	 */
	public static String removeEndTag(String text)
	{
		Throwable thrown = null;
		Function function = unit.entry(entryOf.Public, RASremoveEndTag2);
		String help = text;

		if (help.endsWith(END_TAG))
		{
			// indexOf finds the first </html>, not the last, so text containing an earlier </html>
			// is cut at that point.
			help = help.substring(0, help.indexOf(END_TAG));
		}

		return (String) function.exitFunction(help);
	}


	/**
	 * Returns the name of the current user
	 * 
	 * @return String
	 */
	public static String getCurrentUser()
	{
		Throwable thrown = null;
		Function function = unit.entry(entryOf.Public, RASgetCurrentUser);

		String currentUser = new String();
		currentUser = UserManager.getCurrentUser().getUserId();

		return (String) function.exitFunction(currentUser);
	}


	/**
	 * Fetches the note and ack information for the given event from the server
	 * and stores it in the given model.
	 * 
	 * @param PBasedModel 
	 * @return  PBasedModel the updated model, or null if the result could not be read
	 */
	public static PBasedModel getModelFromServer(PBasedModel model)
	{
		Throwable thrown = null;
		Function function = unit.entry(entryOf.Public, RASgetModelFromServer);

		PBasedRequest rqst = null;
		PBasedModel eventModel = new PBasedModel();

		try
		{
			// Query the acknowledgement result of this event
			rqst =
				RequestFactory
					.makeRequest(
						"EVENTRESULTI", //$NON-NLS-1$
						0,
						"ACKRESULT", //$NON-NLS-1$
						(String) model.getProperty("-2003", "")); //$NON-NLS-1$ //$NON-NLS-2$
			rqst.putConstraint("ISITSTSH.SITNAME", model.getProperty("ISITSTSH.SITNAME", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			rqst.putConstraint("ISITSTSH.GBLTMSTMP", model.getProperty("ISITSTSH.GBLTMSTMP", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			rqst.putConstraint("ISITSTSH.LCLTMSTMP", model.getProperty("ISITSTSH.LCLTMSTMP", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			rqst
				.putConstraint(
					"ISITSTSH.ORIGINNODE", //$NON-NLS-1$
					model.getProperty("ISITSTSH.ORIGINNODE", "")); //$NON-NLS-1$ //$NON-NLS-2$
			rqst.putConstraint("ISITSTSH.ATOMIZE", model.getProperty("ISITSTSH.ATOMIZE", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			rqst.putConstraint("ISITSTSH.NODE", model.getProperty("ISITSTSH.NODE", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			rqst.putConstraint("ISITSTSH.DELTASTAT", model.getProperty("ISITSTSH.DELTASTAT", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			rqst.putConstraint("ISITSTSH.TYPE", model.getProperty("ISITSTSH.TYPE", new Integer(0))); //$NON-NLS-1$ //$NON-NLS-2$
			rqst.execute();
		}
		catch (Exception ex)
		{
			if (function.isTracing(classOf.Error))
			{
				function.print("Exception from Ack info request: " + ex); //$NON-NLS-1$
				function.print("The rqst: " + rqst); //$NON-NLS-1$
			}
		}

		// If makeRequest threw, rqst is still null here and result is left null. If only execute
		// failed, the result may be null; the second try maps that to a null return.
		PBased result = rqst == null ? null : (PBased) rqst.getResult();
		// The given model is updated in place and returned; eventModel is not a copy, so the
		// caller's model changes even when the method later returns null.
		eventModel = model;

		try
		{
			String eventid =
				(String) result.getProperty("-16564", ""); //$NON-NLS-1$ //$NON-NLS-2$
			String gmtime =
				(String) result.getProperty("-16561", ""); //$NON-NLS-1$ //$NON-NLS-2$
			String lcltime =
				(String) result.getProperty("-16563", ""); //$NON-NLS-1$ //$NON-NLS-2$
			String eventOwner =
				(String) result.getProperty("-16554", ""); //$NON-NLS-1$ //$NON-NLS-2$
			String ack = (String) result.getProperty("-16550", ""); //$NON-NLS-1$ //$NON-NLS-2$
			String note =
				(String) result.getProperty("-16507", ""); //$NON-NLS-1$ //$NON-NLS-2$

			// An empty server timestamp falls back to the value already held in the model, and to
			// sixteen zeros if the model has none.
			if (gmtime.equals(""))
			{
				gmtime = (String) model.getProperty("ISITSTSH.GBLTMSTMP", "0000000000000000"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			if (lcltime.equals(""))
			{
				lcltime = (String) model.getProperty("ISITSTSH.LCLTMSTMP", "0000000000000000"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			if (function.isTracing(classOf.Detail))
			{
				function.print("Acknowledgement data retrieved: "); //$NON-NLS-1$
				function.print("--> Event UUID ==>      " + eventid); //$NON-NLS-1$
				function.print("--> Event time ==>      " + gmtime); //$NON-NLS-1$
				function.print("--> Event local time ==>" + lcltime); //$NON-NLS-1$
				function.print("--> Event owner ==>     " + eventOwner); //$NON-NLS-1$
				function.print("--> Ack text ==>        " + ack); //$NON-NLS-1$
			}

			//update the model with the new data
			eventModel.putProperty("-16564", eventid); //$NON-NLS-1$
			eventModel.putProperty("-16561", gmtime); //$NON-NLS-1$
			eventModel.putProperty("-16563", lcltime); //$NON-NLS-1$
			eventModel.putProperty("-16554", eventOwner); //$NON-NLS-1$
			eventModel.putProperty("-16550", ack); //$NON-NLS-1$
			eventModel.putProperty("-16507", note); //$NON-NLS-1$
		}
		catch (NullPointerException npe)
		{
			if (function.isTracing(classOf.Error))
			{
				function.print(
					RASgetModelFromServer
						+ ":  Exception, result from request was null."); //$NON-NLS-1$
				function.print("==> " + npe); //$NON-NLS-1$
			}

			eventModel = null;
		}
		catch (Exception ex)
		{
			if (function.isTracing(classOf.Error))
			{
				function.print(RASgetModelFromServer + ":  Exception."); //$NON-NLS-1$
				function.print("==> " + ex); //$NON-NLS-1$
			}

			eventModel = null;
		}

		return (PBasedModel) function.exitFunction(eventModel);
	}


	/**
	 * Utility function that returns the size of a File available for input
	 * of data (as an int).
	 * 
	 * @param   File
	 * @return  int
	 */
	public static int getFileSize(File file)
	{
		Throwable thrown = null;
		Function function = unit.entry(entryOf.Public, RASgetFileSize);

		int fileSize = 0;

		// available() returns an int estimate of the readable bytes, which for a plain file is
		// usually its length. An IO failure, such as a missing file, returns 0.
		try (FileInputStream inputstream = new FileInputStream(file))
		{
			fileSize = inputstream.available();
		}
		catch (IOException io)
		{
			io.printStackTrace();
		}

		// exit() and then exitFunction() are both called on the same Function.
		function.exit();

		return function.exitFunction(fileSize);
	}
}
