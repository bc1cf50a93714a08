import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Static cache holding key/image pairs in one Vector, plus a one-entry memo of the last lookup.
 */
public final class ImageCache {

	private static Vector entries = new Vector();

	private Image image = null;

	private static byte lastId;
	private static ImageCache lastEntry = null;
	static {
		lastId = -1;
	}

	/**
	 * -1 means the key is unknown; -2 means the lookup or height read threw.
	 */
	public static short getImageHeight(byte imageKey) {
		try {
	
			ImageCache entry = findEntry(imageKey);
			if (entry == null)
				return -1;


					return ((short) entry.image.getHeight());

		} catch (Exception e) {
			return -2;
		}
	}


	// Loads an image resource under a key; the next lookup searches the entries again.
	public static Image loadImage(byte imageKey, String path) throws IOException {
		ImageCache entry = new ImageCache();
		entry.image = Image.createImage(path);
		// Key is stored as its decimal string and parsed back on lookup; with duplicate keys the
		// first added wins.
		entries.addElement(String.valueOf(imageKey));
		entries.addElement(entry);
		// Clears the memo, which may hold a null result for this key from an earlier miss.
		lastId = -1;
		lastEntry = null;
		return entry.image;
	}

	private static ImageCache findEntry(byte id) {
		try {
			if (lastId == id)
				return lastEntry;

			// entries holds id/entry pairs: even index is the id, odd index the entry
			ImageCache entry = null;
			for (int i = 0; i < (entries.size() / 2); i++) 
				if (Byte.parseByte(entries.elementAt(i << 1).toString()) == id) {
					entry = (ImageCache) entries.elementAt((i << 1) + 1);
					i = entries.size() / 2;
				}

			lastId = id;
			lastEntry = entry;
			return entry;
		} catch (Exception e) {
		}
		return null;
	}
}
