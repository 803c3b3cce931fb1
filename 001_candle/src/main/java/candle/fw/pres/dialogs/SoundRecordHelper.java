package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Sequence;

import java.util.Enumeration;

/**
 * Finds sound records: property sets of a situation ("-1022"), an affinity ("-1032") and a state
 * ("-17003"), each "*" for all, with the sound file "-10601", enabled "-10602" and protected
 * "-10603".
 */
public class SoundRecordHelper
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private static final String ALL = "*";

	/** The record made for exactly this situation, affinity and state, or null. */
	public static PropertySet getSoundRecordMatchingCriteria(Sequence records, String sitName, String affinity, String severity)
	{
		for (Enumeration e = records == null ? null : records.elements(); e != null && e.hasMoreElements();) {
			PropertySet r = (PropertySet) e.nextElement();
			if (same(r, "-1022", sitName) && same(r, "-1032", affinity) && same(r, "-17003", severity))
				return r;
		}
		return null;
	}

	/**
	 * The record that fits the state best: of the records for the state or for all states, the
	 * one naming a situation before one for all situations, then one naming an affinity, then
	 * one naming the state; null when none fits.
	 */
	public static PropertySet getBestFitSoundRecord(Sequence records, String severity)
	{
		PropertySet best = null;
		int bestScore = -1;
		for (Enumeration e = records == null ? null : records.elements(); e != null && e.hasMoreElements();) {
			PropertySet r = (PropertySet) e.nextElement();
			if (!same(r, "-17003", severity) && !same(r, "-17003", ALL))
				continue;
			int score = (same(r, "-1022", ALL) ? 0 : 4) + (same(r, "-1032", ALL) ? 0 : 2) + (same(r, "-17003", ALL) ? 0 : 1);
			if (score > bestScore) {
				best = r;
				bestScore = score;
			}
		}
		return best;
	}

	/** True for the name of a sound file that can be played: a wav, au or aiff file. */
	public static boolean validateFileName(String name)
	{
		return name != null && name.trim().toLowerCase().matches("(.*/)?[^/]+\\.(wav|au|aif|aiff)");
	}

	private static boolean same(PropertySet r, String key, String value)
	{
		Object v = r.getProperty(key);
		return v == null ? value == null : v.equals(value);
	}
}
