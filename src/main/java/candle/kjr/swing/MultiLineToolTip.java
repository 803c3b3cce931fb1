/*
 * Shows tool tip text as HTML in a read-only JEditorPane inside a JPanel, and computes the tip's
 * size itself instead of relying on the pane's layout. setTipText collapses whitespace, stores the
 * result of JR_Utility.detectDBCSChar and passes the text to formatText. formatText estimates a
 * line count by splitting at <p> and <br> tags and asking getMetricsForText how many wrapped lines
 * each segment needs, while the widest pixel width is tracked in the size field. That Dimension is
 * applied with setSize and returned by getPreferredSize, and the text is wrapped in html and font
 * tags before it reaches the pane.
 */
package candle.kjr.swing;

import candle.kjr.JR_Globals;
import candle.kjr.JR_Utility;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.text.BreakIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.EditorKit;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * A JToolTip component that supports multi-line tool tips. The implementation
 * is a JEditorPane(with HTML Content type) inside a JPanel which uses a BorderLayout 
 *
 * <p>
 * See {@link candle.kjr.trace} for more details on tracing.
 */
public class MultiLineToolTip extends JToolTip {
	// Trace unit for this class.
	static Unit unit = new Unit("MultiLineToolTip", "candle.kjr.swing",
			"1.22.2.5");

	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	/**
	 * Stays true only when the java.version property is missing or contains "1.5"; together with
	 * hasDBCSChar it makes getMetricsForText use a word BreakIterator instead of a line one.
	 */
	private static boolean java15 = true;
	/**
	 * Static, so it holds the result from the latest setTipText call on any instance.
	 */
	private static boolean hasDBCSChar = false;
	static {
		String thisJavaVersion = System.getProperty("java.version");
		if (thisJavaVersion != null && thisJavaVersion.indexOf("1.5") == -1)
			java15 = false;
	}

	static Pattern IllegalCharPattern;

	static {
		// Matches runs of newlines, tabs, carriage returns and spaces; setTipText replaces each
		// run with one space, so "a\n\n  b" becomes "a b" and only HTML tags can still break
		// lines.
		IllegalCharPattern = Pattern.compile("[\n\t\r ]+");
	}

	JEditorPane tipComponent;

	JPanel tipPanel;

	/**
	 * Size estimate written by formatText and getMetricsForText; getPreferredSize returns this
	 * same object.
	 */
	Dimension size;

	/**
	 * Limit used by getMetricsForText; it is raised to the length of any longer unbroken word and
	 * stays raised for later texts.
	 */
	int lineLength = 64;

	/**
	 * 
	 * @param lineLength can be used to set the maximum length of a line in the tool tip. This is used to
	 * determine the length of the tool tip itself, but is not necessarily the length of every line in the text.
	 */
	public MultiLineToolTip(int lineLength) {
		this();
		this.lineLength = lineLength;

	}

	public MultiLineToolTip() {
		super();

		tipPanel = new JPanel();
		tipPanel.setLayout(new BorderLayout());

		tipComponent = new JEditorPane();
		tipComponent.setBorder(new EmptyBorder(2, 3, 2, 3));
		tipComponent.setContentType("text/html");
		tipComponent.setEditable(false);

		// Used when the pane's kit is not an HTMLEditorKit; one point is added below, so this
		// fallback gives a 14 point font.
		int ptSize = 13;
		EditorKit kit = tipComponent.getEditorKit();
		if (kit instanceof HTMLEditorKit) {
			StyleSheet sss = ((HTMLEditorKit) kit).getStyleSheet();
			// Takes the point size the style sheet gives relative HTML size -1, the same size the
			// font tag added in formatText asks for.
			ptSize = (int)sss.getPointSize("-1");
			 
		}
		Font font = new Font("SansSerif", Font.PLAIN, ptSize + 1);
		tipComponent.setFont(font);

		LookAndFeel.installColors(tipPanel, "ToolTip.background",
				"ToolTip.foreground");
		LookAndFeel.installColors(tipComponent, "ToolTip.background",
				"ToolTip.foreground");

		setLayout(new BorderLayout());
		tipPanel.add(tipComponent, BorderLayout.CENTER);
		add(tipPanel, BorderLayout.CENTER);

		// Preferred size of the empty pane; formatText overwrites its width and height for each
		// text.
		size = tipComponent.getPreferredSize();

		LookAndFeel.installColors(this, "ToolTip.background",
				"ToolTip.foreground");
		LookAndFeel.installBorder(this, "ToolTip.border");

	}

	public void setTipText(String tipText) {
		Unit unit2;
		Function func = unit.entry(entryOf.NoTrace, "setTipText(String)");
		unit2 = null;
		// A null tip text leaves the pane's previous text and size unchanged.
		if (tipText != null) {
			Matcher matcher = IllegalCharPattern.matcher(tipText);
			tipText = matcher.replaceAll(" ");
		}

		String text = null;

		if (tipText != null) {
			// Must run before formatText, because getMetricsForText reads hasDBCSChar to choose
			// its break iterator.
			hasDBCSChar = JR_Utility.detectDBCSChar(tipText);
			text = formatText(tipText);	
			tipComponent.setText(text);
		}

		func.exit();
	}

	public String formatText(String textToBeFormatted) {
		Unit unit2;
		Function func = unit.entry(entryOf.NoTrace,
				"formatText(textToBeFormatted)");
		unit2 = null;
		if (func.isTracing(classOf.Detail))
			func.print("Text to be formatted: " + textToBeFormatted);

		String origional_computed_TipText = null;
		int totalLineCount = 0;
		Font useThisFont = tipComponent.getFont();
		FontMetrics metrics = tipComponent.getFontMetrics(useThisFont);
		origional_computed_TipText = new String(textToBeFormatted);
		String searchString = origional_computed_TipText;
		StringBuffer result = new StringBuffer();
		int start = 0, startTag, endTag = 0;
		int length = searchString.length();
		// Reset so the getMetricsForText calls below can raise it to the widest segment in pixels.
		size.width = 0;

		// Count the lines of the text, splitting it at <p> and <br> tags.
		for (int searchFrom = 0; searchFrom < length; searchFrom = endTag + 1) {
			if ((startTag = searchString.indexOf('<', searchFrom)) < 0) {
				result.append(searchString.substring(start));
				totalLineCount += getMetricsForText(result.toString(), metrics);
				break;
			}
			if ((endTag = searchString.indexOf('>', startTag + 1)) < 0) {
				result.append(searchString.substring(start));
				totalLineCount += getMetricsForText(result.toString(), metrics);
				break;
			} else {
				// result collects the text between tags and tags are never counted: "a<br>b"
				// counts "a" at the br tag and "b" once no '<' remains, two lines if each fits.
				if (start < startTag) {
					result.append(searchString.substring(start, startTag));
				}
				start = endTag + 1;
				String tag;
				// A self-closing form such as <br/> drops the slash so it matches too; closing
				// tags such as </p> give "/p" and match neither case.
				if (searchString.charAt(endTag - 1) == '/') {
					tag = searchString.substring(startTag + 1, endTag - 1)
							.trim();
				} else {
					tag = searchString.substring(startTag + 1, endTag).trim();
				}
				if (tag.equals("p")) {
					totalLineCount += getMetricsForText(result.toString(),
							metrics);
					// A paragraph adds one extra line for the gap after it.
					totalLineCount++;
					result.setLength(0);
				} else if (tag.equals("br")) {
					totalLineCount += getMetricsForText(result.toString(),
							metrics);
					result.setLength(0);
				} else if (endTag == searchString.length() - 1) {
					totalLineCount += getMetricsForText(result.toString(),
							metrics);
				}
			}
		}
		
		result = null;

		if (func.isTracing(classOf.Detail))
			func.print("Total lineCount: " + totalLineCount);

		String textWithHTML_Added = origional_computed_TipText;
		// Text that starts with <html> and contains "<font" anywhere is left as is; other html
		// text gets a font wrapper inside its html tags; plain text is wrapped in html, body and
		// font tags.
		if (textWithHTML_Added.length() >= 6
				&& textWithHTML_Added.substring(0, 6).compareToIgnoreCase(
						"<html>") == 0) {
			if (textWithHTML_Added.toLowerCase().indexOf("<font") != -1) {
			} else {
				// This strips the first 6 characters, and the last 7 when the text ends with
				// the 7-character "</html>".
				textWithHTML_Added = "<html>"
						+ "<FONT FACE=\"SansSerif\" SIZE=\"-1\">"
						+ textWithHTML_Added
								.substring(6, textWithHTML_Added.toLowerCase().endsWith("</html>")
										? textWithHTML_Added.length() - 7
										: textWithHTML_Added.length())
						+ "</font></html>";
			}
		} else {
			textWithHTML_Added = "<html><body>"
					+ "<FONT FACE=\"SansSerif\" SIZE=\"-1\">"
					+ textWithHTML_Added + "</font></body></html>";
		}

		Insets tipInsets = tipComponent.getInsets();
		Insets toolTipInsets = this.getInsets();
		int width = tipInsets.left + tipInsets.right + toolTipInsets.left
				+ toolTipInsets.right;
		int tipHeightInsets = tipInsets.top + tipInsets.bottom
				+ toolTipInsets.top + toolTipInsets.bottom;
		// Tips of more than three lines get 2.5 extra pixels per line, truncated: five lines add
		// 12.
		if (totalLineCount > 3)
			tipHeightInsets += (int) (totalLineCount * 2.5);
		// Height is the font's line height times the counted lines plus the vertical insets of
		// pane and tool tip; the width adds the horizontal insets to the widest line.
		size.height = metrics.getHeight() * totalLineCount + tipHeightInsets;
		size.width += width;
		// The tool tip, the panel and the pane are all given the same estimate.
		setSize(size);
		tipPanel.setSize(size);

		tipComponent.setSize(size);

		if (func.isTracing(classOf.Detail))
			func.print("Formatted text: " + textWithHTML_Added);

		func.exitFunction(textWithHTML_Added);
		return textWithHTML_Added;
	}

	public JComponent getTipComponent() {
		return this.tipComponent;
	}

	/**
	 * Returns the size field itself, so the value reflects the most recent formatText call.
	 */
	public Dimension getPreferredSize() {
		return this.size;
	}

	/**
	 * Returns the lines rawText needs: zero for null or empty text, otherwise one plus one per
	 * overflow. Also raises size.width to the widest pixel width seen.
	 */
	private int getMetricsForText(String rawText, FontMetrics metrics) {
		Unit unit2;
		Function func = unit
				.entry(entryOf.Private,
						"getMetricsForText(String,Dimension,FontMetrics)");
		unit2 = null;
		int suggestedNumberOfLines = 0;
		if (rawText == null || rawText.length() == 0) {
			return func.exitFunction(suggestedNumberOfLines);
		}

		suggestedNumberOfLines++;

		if (func.isTracing(classOf.Detail)) {
			 
				func.print("   rawText: " + rawText);

		}

		// Change pseudo "word delimiters" (like ":" ";" "," etc.)
		// to "_",
		// since java line breaker would break thoe words!
		// For example, change location_name:fullname:vsip[18][1]; = >
		// location_name_fullname_vsip[18][1]_

		String modText = rawText.replaceAll("[:|;|,|-]", "_");

		if (func.isTracing(classOf.Detail)) {
			 
				func.print("   modText: " + modText);

		}

		int start = 0;
		int end = -1;

		BreakIterator bi;
		if (java15 && hasDBCSChar)
			bi = BreakIterator.getWordInstance();
		else
			bi = BreakIterator.getLineInstance();

		bi.setText(modText);
		start = bi.first();
		StringBuffer word = new StringBuffer(64);
		end = bi.next();
		while (end != BreakIterator.DONE) {
			String nextWord = modText.substring(start, end);
			if (func.isTracing(classOf.Detail)) {
				 
					func.print("   'Word' found: " + nextWord);

			}
			// To restart, end is set to 0, so start becomes 0 at the loop bottom and bi.next()
			// rescans from the first boundary. The word now equals lineLength and cannot trigger a
			// restart again; only a longer word can.
			if (nextWord.length() > lineLength) {
				// Widen the line to fit this word and start over.
				lineLength = nextWord.length();
				bi.setText(modText);
				start = bi.first();
				end = 0;
				suggestedNumberOfLines = 1;
				word = new StringBuffer(lineLength);
				if (func.isTracing(classOf.Detail)) {
					
						func.print("   ...'Word' exceeds line size, increasing size and restarting.");

				}
				size.width = SwingUtilities.computeStringWidth(metrics,
						nextWord);

			} else {
				word.append(nextWord);
				String s1 = word.toString();
				int width = SwingUtilities.computeStringWidth(metrics, s1);
				// A line overflows once its pixel width passes four times lineLength, 256 pixels
				// for the default 64; the current word then begins the new line.
				if (width > 4 * lineLength) {
					s1 = nextWord;
					width = SwingUtilities.computeStringWidth(metrics, s1);
					word = new StringBuffer(nextWord);

					// An overflow on the first word adds no line, because that line was already
					// counted.
					if (start > 0)
						suggestedNumberOfLines++;
					if (func.isTracing(classOf.Detail)) {
						
							func.print("   ...line Overflow, new line started.");

					}
				}

				if (size.width < width) {
					size.width = width;
				}
			}

			start = end;
			end = bi.next();

		}
		word = null;

		if (func.isTracing(classOf.Detail)) {
			 
				func.print("   ...line count: " + suggestedNumberOfLines);

		}

		return func.exitFunction(suggestedNumberOfLines);
	}

}
