package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.projection.IlvProjection;

import java.awt.image.ColorModel;
import java.awt.image.ImageFilter;

/**
 * Projects a raster map (longitude and latitude spread evenly over the source image, within its
 * source range) into the projection: the image made has the dimension set, each pixel the source
 * pixel of the longitude and latitude its projected point goes back to (none: transparent). The
 * projected extent is the source range's, its height at most maxScale times its width.
 */
public class ProjectionFilter extends ImageFilter {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private final IlvProjection projection;
	private int width = 300, height = 300, srcWidth, srcHeight;
	private int[] src;
	private double maxScale = 4.0;
	private double south = -Math.PI / 2, north = Math.PI / 2, west = -Math.PI, east = Math.PI;
	private double unitsPerPixel = 1;
	private IlvCoordinate xyCenter;

	public ProjectionFilter(IlvProjection projection) {
		this.projection = projection;
	}

	public IlvProjection getProjection() {
		return projection;
	}

	public void setImageDimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setMaxScale(double scale) {
		maxScale = scale;
	}

	/** The source image's latitudes and longitudes (radians; the longitudes in either order). */
	public void setSourceRange(double southLat, double northLat, double lon1, double lon2) {
		south = southLat;
		north = northLat;
		west = Math.min(lon1, lon2);
		east = Math.max(lon1, lon2);
	}

	/** Projected units in one pixel of the image made. */
	public double getUnitsPerPixel() {
		return unitsPerPixel;
	}

	/** The projected point at the centre of the image made (null before it is made). */
	public IlvCoordinate getXYCenter() {
		return xyCenter;
	}

	public void setDimensions(int w, int h) {
		srcWidth = w;
		srcHeight = h;
		// The buffer holds the whole source image in default RGB, while the consumer is told the
		// output dimension.
		src = new int[w * h];
		consumer.setDimensions(width, height);
	}

	public void setColorModel(ColorModel model) {
		// The output is always default RGB, whatever the source model, because the source pixels
		// are stored as getRGB values.
		consumer.setColorModel(ColorModel.getRGBdefault());
	}

	public void setHints(int hints) {
		// All output pixels are sent at once from imageComplete, hence these hints.
		consumer.setHints(TOPDOWNLEFTRIGHT | COMPLETESCANLINES | SINGLEPASS | SINGLEFRAME);
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scan) {
		for (int r = 0; r < h; r++)
			for (int c = 0; c < w; c++)
				src[(y + r) * srcWidth + x + c] = model.getRGB(pixels[off + r * scan + c] & 0xff);
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scan) {
		for (int r = 0; r < h; r++)
			for (int c = 0; c < w; c++)
				src[(y + r) * srcWidth + x + c] = model.getRGB(pixels[off + r * scan + c]);
	}

	public void imageComplete(int status) {
		// On error or abort no pixels are sent, but the status is still passed on.
		if (status != IMAGEERROR && status != IMAGEABORTED && src != null)
			consumer.setPixels(0, 0, width, height, ColorModel.getRGBdefault(), project(), 0, width);
		consumer.imageComplete(status);
	}

	private int[] project() {
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		// The extent comes from a 21 by 21 grid over the source range. Points the projection
		// rejects are skipped.
		for (int i = 0; i <= 20; i++)
			for (int j = 0; j <= 20; j++) {
				IlvCoordinate p = new IlvCoordinate(west + (east - west) * i / 20, south + (north - south) * j / 20);
				try {
					projection.forward(p);
				} catch (Exception outside) {
					continue;
				}
				minX = Math.min(minX, p.x);
				maxX = Math.max(maxX, p.x);
				minY = Math.min(minY, p.y);
				maxY = Math.max(maxY, p.y);
			}
		// The height is capped at maxScale times the width. For example, an extent 10 wide and 60
		// high with maxScale 4 uses a height of 40.
		double h = Math.min(maxY - minY, maxScale * (maxX - minX));
		xyCenter = new IlvCoordinate((minX + maxX) / 2, (minY + maxY) / 2);
		// The larger ratio is taken so the whole extent fits. For example, 600 by 300 units in a
		// 300 by 300 image gives max(2, 1), which is 2 units per pixel.
		unitsPerPixel = Math.max((maxX - minX) / width, h / height);
		int[] out = new int[width * height];
		for (int py = 0; py < height; py++)
			for (int px = 0; px < width; px++) {
				// Projected y grows upward and pixel rows grow downward, hence the minus.
				IlvCoordinate p = new IlvCoordinate(xyCenter.x + (px - width / 2.0) * unitsPerPixel,
					xyCenter.y - (py - height / 2.0) * unitsPerPixel);
				try {
					projection.inverse(p);
				} catch (Exception outside) {
					continue;
				}
				// sx counts from the west edge and sy from the north edge. Pixels that map to no
				// source stay 0, which is transparent in default RGB.
				int sx = (int) ((p.x - west) / (east - west) * srcWidth), sy = (int) ((north - p.y) / (north - south) * srcHeight);
				if (sx >= 0 && sx < srcWidth && sy >= 0 && sy < srcHeight)
					out[py * width + px] = src[sy * srcWidth + sx];
			}
		return out;
	}
}
