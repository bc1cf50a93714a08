/*
 * Loads a bitmap font from a resource and draws strings with it into images. load reads a glyph
 * count, then a char and a byte width per glyph, then a length-prefixed image strip, and cuts the
 * strip left to right into one image per glyph; it must run before getInstance returns anything
 * but null. renderText lays glyphs out on a 360-pixel-wide canvas, reuses its last layout when the
 * text repeats, and makes white pixels transparent. measureWidth sums glyph widths for layout code
 * that wraps text.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GlyphFont {
	private int glyphHeight;
	private char[] glyphChars;
	private byte[] glyphWidths;
	private Image[] glyphImages;
	/**
	 * Single shared font, replaced by each load call and null until load has run.
	 */
	private static GlyphFont instance = null;
	private int cursorY = 0;

	/**
	 * Text behind lastImage; renderText lays out again only when its argument differs from this.
	 */
	private String lastText;
	private Image lastImage = null;
	private short charIndex = 0;
	private int widthSum = 0;

	public static void load(String path) {
		try {
			instance = new GlyphFont();
			DataInputStream in = new DataInputStream(instance.getClass()
					.getResourceAsStream(path));
			int count = in.readInt();

			instance.glyphChars = new char[count];
			instance.glyphImages = new Image[count];
			instance.glyphWidths = new byte[count];

			for (int i = 0; i < count; i++) {
				instance.glyphChars[i] = in.readChar();
				instance.glyphWidths[i] = in.readByte();
			}
			int imageSize = in.readInt();
			byte[] imageBytes = new byte[imageSize];
			in.readFully(imageBytes, 0, imageSize);
			in.close();
			Image image;

			if ((image = Image.createImage(imageBytes, 0, imageSize)) != null) {
				instance.glyphHeight = image.getHeight();
				// Left edge of the current glyph in the strip: with widths 5 and 7, the second
				// glyph is copied from x = 5.
				int x = 0;
				for (int i = 0; i < count; i++) {
					instance.glyphImages[i] = Image.createImage(
							instance.glyphWidths[i], instance.glyphHeight);
					Graphics g = instance.glyphImages[i].getGraphics();
					g.setClip(0, 0, instance.glyphWidths[i],
							instance.glyphHeight);
					g.drawImage(image, -x, 0, Graphics.LEFT | Graphics.TOP);
					x += instance.glyphWidths[i];
				}
			}
		} catch (Throwable t) {
			// Passes the original failure on unchanged, whether it is an I/O error or a malformed
			// resource.
			throw GlyphFont.<RuntimeException>rethrow(t);
		}
	}

	// Rethrows the original exception unchanged without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}

	public static GlyphFont getInstance() {
		return instance;
	}

	public final Image renderText(String text, int color, short pxHeight) {
		short maxPixelWidth = 360;
		// A repeat of the previous text skips layout and reuses lastImage; on the first call
		// lastText is null, so equals is false and layout runs.
		if (!text.equals(lastText)) {
			int len = text.length();
			cursorY = 0;
			int[] id = new int[len];
			for (int i = 0; i < len; i++) {
				char ch = text.charAt(i);
				id[i] = indexOf(ch);
			}
			Image image = Image.createImage(maxPixelWidth, pxHeight);
			int maxWidth = image.getWidth();
			Graphics g = image.getGraphics();
			int x = 0;
			for (int i = 0; i < id.length; i++) {
				int index = id[i];
				if (index != -1) {
					g.setClip(x, cursorY, glyphWidths[index], glyphHeight);
					g.drawImage(glyphImages[index], x, cursorY, 0);
					g.setClip(0, 0, maxWidth, pxHeight);
					x += glyphWidths[index];
				} else if (text.charAt(i) == '~') {
					x = 0;
					cursorY += glyphHeight;
				}
			}
			lastText = text;
			// The copy is immutable, so the getRGB pass below reads a fixed snapshot of the drawn
			// text.
			lastImage = Image.createImage(image);
		}
		// Make the white background transparent.
		int defaultColor = 0xffffff;
		Image img = lastImage;
		int w = img.getWidth();
		int h = img.getHeight();
		int[] imgRgbData = new int[w * h];
		img.getRGB(imgRgbData, 0, w, 0, 0, w, h);

		for (int i = 0; i < imgRgbData.length; i++) {
			int alpha = 0xff;
			int rgb = imgRgbData[i];
			rgb = rgb & 0xffffff; // clear upper byte which is alpha

			// Only pure white becomes transparent; every other pixel is forced fully opaque.
			if (defaultColor == rgb) {
				alpha = 0x00; // background, so make it full transparent
			}
			imgRgbData[i] = alpha << 24 | rgb;
		}
		lastImage = Image.createRGBImage(imgRgbData, w, h, true);
		return lastImage;

	}

	/**
	 * Linear search returning the first matching position, or -1 when the character has no glyph.
	 */
	private int indexOf(char ch) {
		int found = 0;
		int i = 0;
		while (found == 0 && i < glyphChars.length) {
			if (glyphChars[i] == ch) {
				found = 1;
			} else {
				i++;
			}
		}
		if (found == 0)
			i = -1;
		return i;
	}

	public final int getGlyphHeight() {
		return glyphHeight;
	}

	/**
	 * Characters with no glyph, '~' among them, add zero width; the counters are fields reset at
	 * the start of each call.
	 */
	public final int measureWidth(String text) {
		widthSum = 0;
		charIndex = 0;
		while (charIndex < text.length()) {
			int index = indexOf(text.charAt(charIndex));
			widthSum += (index != -1) ? glyphWidths[index] : 0;
			charIndex++;
		}
		return widthSum;
	}
}
