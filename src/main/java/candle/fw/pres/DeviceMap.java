package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.kjr.trace.Unit;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

/**
 * Maps saved ("world") coordinates to the screen and back. The world is WORLD units wide and high
 * whatever the screen, so a saved layout keeps its proportions on another display.
 */
public class DeviceMap {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("DeviceMap", "candle.fw.pres", "1.0");

	private static final int WORLD = 1000;

	public static double scaleToDev_x, scaleToDev_y, scaleToWorld_x, scaleToWorld_y;

	static {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// The factors are read from the screen size once, when the class loads. For example, a
		// 1920-pixel-wide screen gives scaleToDev_x = 1.92, so world x 500 maps to pixel 960.
		scaleToDev_x = screen.width / (double) WORLD;
		scaleToDev_y = screen.height / (double) WORLD;
		scaleToWorld_x = WORLD / (double) screen.width;
		scaleToWorld_y = WORLD / (double) screen.height;
	}

	public static int scale(int value, double factor) {
		// The result is rounded to the nearest unit, so mapping to the device and back can differ
		// from the start value by one.
		return (int) Math.round(value * factor);
	}

	public static Point worldToDevice(Point p) {
		return new Point(scale(p.x, scaleToDev_x), scale(p.y, scaleToDev_y));
	}

	public static Dimension worldToDevice(Dimension d) {
		return new Dimension(scale(d.width, scaleToDev_x), scale(d.height, scaleToDev_y));
	}

	public static Point deviceToWorld(Point p) {
		return new Point(scale(p.x, scaleToWorld_x), scale(p.y, scaleToWorld_y));
	}

	public static Dimension deviceToWorld(Dimension d) {
		return new Dimension(scale(d.width, scaleToWorld_x), scale(d.height, scaleToWorld_y));
	}
}
