package candle.kjr.util;

import candle.kjr.JR_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.GraphicsEnvironment;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.FileInputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

/**
 * Plays sound files (wav, au, aiff) named by a file path or a class-path resource, or by their name
 * in the client's sounds folder (SOUNDS). Where the machine has no sound output the manager's
 * sound is the system beep, and there is no manager where there is no screen either. While muted
 * (the View menu's Turn Sound OFF) no sound is played.
 */
public class SoundManager {

	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	static Unit unit = new Unit("SoundManager", "candle.kjr.util", "1.0");

	private static SoundManager manager;

	private static boolean checked;

	private static boolean muted;

	/** No sound output here: a sound is the system beep. */
	private boolean beep;

	/** The class-path folder of the client's sounds, whose files are named relative to it. */
	static final String SOUNDS = "candle/fw/resources/sounds/";

	private Clip playing;

	/** The single manager, or null when no sound can be played here. */
	public static synchronized SoundManager getManager() {
		// The probe runs once, until shutdown clears checked. Opening and closing a clip tests for
		// sound output without playing anything.
		if (!checked) {
			checked = true;
			try {
				AudioSystem.getClip().close();
				manager = new SoundManager();
			} catch (Exception | LinkageError e) {
				// no sound output: the manager beeps, where there is a screen
				manager = GraphicsEnvironment.isHeadless() ? null : new SoundManager();
				if (manager != null)
					manager.beep = true;
			}
			if (manager != null)
				SingletonManager.add(manager);
		}
		return manager;
	}

	public static boolean isMuted() {
		return muted;
	}

	/** Mutes (or unmutes) the sounds played from now on. */
	public static void setMuted(boolean mute) {
		muted = mute;
	}

	/**
	 * Plays a sound, stopping the one playing; with inBackground the caller does not wait for it
	 * to be read. Without a manager, or one without sound output, the system beeps; muted, nothing sounds.
	 */
	public static void playSound(String name, boolean inBackground) {
		// getManager runs before the null and mute checks, so the first call probes for sound
		// output even when nothing is played.
		final SoundManager m = getManager();
		if (name == null || muted)
			return;
		if (m == null || m.beep) {
			java.awt.Toolkit.getDefaultToolkit().beep();
			return;
		}
		Runnable play = () -> m.play(name);
		if (inBackground)
			new Thread(play, "SoundManager").start();
		else
			play.run();
	}

	/** Stops the sound playing and drops the manager. */
	public static synchronized void shutdown() {
		if (manager != null) {
			manager.stop();
			SingletonManager.remove(manager);
		}
		// checked is cleared so the next getManager probes again and makes a new manager.
		manager = null;
		checked = false;
	}

	private void play(String name) {
		Function f = unit.entry(entryOf.Private, "play(String)");
		try {
			File file = new File(name);
			ClassLoader loader = SoundManager.class.getClassLoader();
			// Sounds are looked up in this order: a file on disk, then name on the class path,
			// then name below SOUNDS. For example "ding.wav" last becomes
			// "candle/fw/resources/sounds/ding.wav".
			InputStream in = file.isFile() ? new FileInputStream(file) : loader.getResource(name) != null
				? loader.getResourceAsStream(name) : loader.getResourceAsStream(SOUNDS + name);
			if (in == null)
				throw new IllegalArgumentException("no sound " + name);
			// getAudioInputStream needs mark and reset to detect the format, and the buffering
			// provides them.
			AudioInputStream audio = AudioSystem.getAudioInputStream(new BufferedInputStream(in));
			Clip clip = AudioSystem.getClip();
			clip.open(audio);
			// Closing on STOP frees the line both when the clip ends and when stop() cuts it off.
			clip.addLineListener(e -> {
				if (e.getType() == LineEvent.Type.STOP)
					clip.close();
			});
			synchronized (this) {
				// Stopping the old clip and recording the new one under the lock keeps playing set
				// to the latest clip when plays overlap.
				stop();
				playing = clip;
			}
			clip.start();
		} catch (Exception e) {
			if (f.isTracing(classOf.Error))
				f.print("Sound " + name + " not played: " + e);
		}
		f.exit();
	}

	private synchronized void stop() {
		if (playing != null)
			playing.stop();
		playing = null;
	}
}
