package candle.kjr.util;

import candle.kjr.JR_Globals;

import com.objectspace.jgl.BinaryPredicate;

import java.awt.Color;
import java.awt.Image;
import java.util.BitSet;

import javax.swing.ImageIcon;

/**
 * A severity state (Critical, Warning...): its id and shown name, colours, severity level, the
 * images that show it, and the support flags telling where it may be used. The flag sets have
 * bit 1 for situations, 2 for thresholds, 3 for event console (TEC) events and 4 for
 * user-defined states.
 */
public class Threshold {

	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	/**
	 * Each flag set holds just its one bit; bit 0 is never used.
	 */
	public static final BitSet SITUATIONS_SET = flag(1);

	public static final BitSet THRESHOLDS_SET = flag(2);

	public static final BitSet TEC_EVENTS_SET = flag(3);

	public static final BitSet USER_DEFINED_SET = flag(4);

	/** Orders thresholds by severity level, greatest first. */
	public static class ThresholdSeverityGreaterPredicate implements BinaryPredicate {
		public boolean execute(Object first, Object second) {
			// Strictly greater, so two states of equal severity give false both ways. Arguments
			// that are not Threshold objects throw ClassCastException.
			return ((Threshold) first).severity > ((Threshold) second).severity;
		}
	}

	private final String id;

	private final String name;

	private final Color background;

	private final Color foreground;

	private final int severity;

	private final Image image;

	private final Image filterImage;

	private final Image eventImage;

	private final BitSet support;

	private final Image toolbarImage;

	/**
	 * A state with its images: image shows it in tables and trees, filterImage on filter buttons
	 * (toolbarImage, when given, is a toolbar-sized copy used instead), eventImage for events.
	 */
	public Threshold(String id, String name, Color background, Color foreground, int severity, Image image, Image filterImage,
			Image eventImage, BitSet support, Image toolbarImage) {
		this.id = id;
		this.name = name;
		this.background = background;
		this.foreground = foreground;
		this.severity = severity;
		this.image = image;
		this.filterImage = filterImage;
		this.eventImage = eventImage;
		// A null support becomes an empty set, so getSuportFlag never returns null.
		this.support = support != null ? support : new BitSet();
		this.toolbarImage = toolbarImage;
	}

	public Threshold(String id, String name, Color background, int severity, Image image, Image filterImage, Image eventImage,
			BitSet support) {
		// Foreground is black and there is no toolbar image.
		this(id, name, background, Color.black, severity, image, filterImage, eventImage, support, null);
	}

	/** A state without images or support flags, named and identified by name. */
	public Threshold(String name, Color background, Color foreground, int severity, Image image) {
		// The name doubles as the id; the support set is empty.
		this(name, name, background, foreground, severity, image, null, null, null, null);
	}

	public Threshold(String name, Color background, int severity) {
		this(name, background, Color.black, severity, null);
	}

	private static BitSet flag(int bit) {
		BitSet b = new BitSet();
		b.set(bit);
		return b;
	}

	public String id() {
		return id;
	}

	public String name() {
		return name;
	}

	public Color backgroundColor() {
		return background;
	}

	public Color foregroundColor() {
		return foreground;
	}

	/**
	 * Boxes the level anew on each call.
	 */
	public Integer severityLevel() {
		return Integer.valueOf(severity);
	}

	public Image image() {
		return image;
	}

	public Image eventImage() {
		return eventImage;
	}

	public boolean hasFilterImage() {
		// True exactly when filterImage() returns an icon.
		return filterImage != null || toolbarImage != null;
	}

	/** The icon of the state's filter button, or null when it has none. */
	public ImageIcon filterImage() {
		// The toolbar-sized image wins over the plain filter image.
		Image i = toolbarImage != null ? toolbarImage : filterImage;
		// A new icon is built on each call.
		return i == null ? null : new ImageIcon(i);
	}

	public BitSet getSuportFlag() {
		return support;
	}

	/**
	 * The colour combo shows a state by its id, name and background colour.
	 */
	public String getIdForColorCombo() {
		return id;
	}

	public String getNameForColorCombo() {
		return name;
	}

	public Color getColorForColorCombo() {
		return background;
	}

	/**
	 * The name, so lists and combos that show objects by their string show the state's name.
	 */
	public String toString() {
		return name;
	}
}
