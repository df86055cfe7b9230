/*
 * Caches images loaded through the applet, along with cropped and alpha-scaled copies made from
 * them, all in one map. Keys are the path alone or the path, a tab and the crop or alpha, and
 * clear() drops every entry, derived ones included.
 */
package telroro.hr;

import java.util.HashMap;
import java.util.Map;

import processing.core.PImage;

import telroro.cgf.CGFRectangle;

public class HRImageManager {
	private Map<String, PImage> imageMap = new HashMap<String, PImage>();

	private HRPApplet pa;

	public HRImageManager(HRPApplet papplet) {
		pa = papplet;

	}

	public PImage imageByPath(String path) {
		PImage result = imageMap.get(path);
		if (result == null) {
			// The path is appended directly to getImageDir(); a null result is not cached, so a
			// failing path is tried again on each call.
			result = pa.loadImage(pa.getImageDir() + path);
			if (result != null)
				imageMap.put(path, result);
		}
		return result;
	}

	public PImage imageByPathRect(String path, CGFRectangle rect) {
		// Depends on the rectangle's string form to tell crops of one image apart.
		String key = path + "\t" + rect;
		PImage result = imageMap.get(key);
		if (result == null) {
			PImage image = imageByPath(path);
			// Like the image itself, a cut-out of an image that fails to load is null.
			if (image == null)
				return null;

			result = image.get(rect.x, rect.y, rect.width, rect.height);
			imageMap.put(key, result);
		}
		return result;
	}

	public PImage imageByPathAlpha(String path, int alpha) {
		String key = path + "\t" + alpha;
		PImage result = imageMap.get(key);
		if (result == null) {
			PImage image = imageByPath(path);
			if (image == null)
				return null;
			result = image.get();
			result.loadPixels();
			for (int i = 0; i < result.pixels.length; i++) {
				float r = pa.red(result.pixels[i]);
				float g = pa.green(result.pixels[i]);
				float b = pa.blue(result.pixels[i]);
				float a = pa.alpha(result.pixels[i]);
				// Scales each pixel's own alpha by alpha/255 and leaves the colour channels alone:
				// alpha 128 on an opaque pixel (255) gives about 128.
				result.pixels[i] = pa.color(r, g, b, alpha / 255f * a);
			}
			result.updatePixels();
			imageMap.put(key, result);
		}
		return result;
	}

	public void clear() {
		imageMap.clear();

	}
}
