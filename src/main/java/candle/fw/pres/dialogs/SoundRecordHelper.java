package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PropertySet;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Sequence;

import java.util.Enumeration;

/**
 * The sound records of situations: "-1022" situation, "-1032" affinity and "-17003" state (each
 * "*" for all), "-10601" the sound file, "-10602" enabled, "-10603" protected from the global
 * options.
 */
public class SoundRecordHelper
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("SoundRecordHelper", "candle.fw.pres.dialogs", "1.0");

	/** A sound file name: a .wav file of the sounds folder or, after "user/", of its user folder. */
	public static boolean validateFileName(String name)
	{
		// The (?i) flag makes both the "user/" prefix and the ".wav" ending case-insensitive. The
		// name needs at least one character and no path separator, so "User/Alarm.WAV" passes
		// while "a/b.wav" and ".wav" fail.
		return name != null && name.matches("(?i)(user/)?[^/\\\\:*?\"<>|]+\\.wav");
	}

	/** The record for exactly the situation, affinity and state, or null. */
	public static PropertySet getSoundRecordMatchingCriteria(Sequence records, String situation, String affinity, String state)
	{
		// A null sequence yields null. When records repeat the same criteria, the first in
		// sequence order wins.
		for (Enumeration e = records == null ? null : records.elements(); e != null && e.hasMoreElements();)
		{
			PropertySet r = (PropertySet)e.nextElement();
			if (same(r, "-1022", situation) && same(r, "-1032", affinity) && same(r, "-17003", state))
				return r;
		}
		return null;
	}

	/**
	 * The record of the situation's records that sounds for the state: of those for the state or
	 * all states, the most specific -- its situation before its affinity before its state.
	 */
	public static PropertySet getBestFitSoundRecord(Sequence records, String state)
	{
		Function f = unit.entry(entryOf.Public, "getBestFitSoundRecord(Sequence,String)");
		PropertySet best = null;
		int bestScore = -1;
		for (Enumeration e = records == null ? null : records.elements(); e != null && e.hasMoreElements();)
		{
			PropertySet r = (PropertySet)e.nextElement();
			if (!same(r, "-17003", state) && !same(r, "-17003", "*"))
				continue;
			// Situation weighs 4, affinity 2 and state 1. A record naming only the situation
			// scores 4 and beats one naming affinity and state, which scores 3; an all-"*" record
			// scores 0.
			int score = (same(r, "-1022", "*") ? 0 : 4) + (same(r, "-1032", "*") ? 0 : 2) + (same(r, "-17003", "*") ? 0 : 1);
			// Strictly greater keeps the first of tied records, and the start of -1 lets an
			// all-"*" record win.
			if (score > bestScore)
			{
				best = r;
				bestScore = score;
			}
		}
		return (PropertySet)f.exitFunction(best);
	}

	private static boolean same(PropertySet r, String key, String value)
	{
		Object v = r.getProperty(key);
		return v == null ? value == null : v.equals(value);
	}
}
