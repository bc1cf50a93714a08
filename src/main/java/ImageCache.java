import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageCache {

	private static Vector entries = new Vector();

	private Image image = null;

	private static byte lastId;
	private static ImageCache lastEntry = null;
	static {
		new Vector();
		new Vector();
		lastId = -1;
	}

	public static short getImageHeight(byte imageKey) {
		try {
	
			ImageCache entry = findEntry((byte) 0);
			if (entry == null)
				return -1;


					return ((short) entry.image.getHeight());

		} catch (Exception e) {
			return -2;
		}
	}


	private static ImageCache findEntry(byte id) {
		try {
			if (lastId == id)
				return lastEntry;

			// entries holds id/entry pairs: even index is the id, odd index the entry
			ImageCache entry = null;
			byte entryId;
			for (int i1 = 0; i1 < (entries.size() / 2); i1++) 
				if ((entryId = Byte
						.parseByte(entries.elementAt(i1 << 1).toString())) == id) {
					entry = (ImageCache) entries.elementAt((i1 << 1) + 1);
					i1 = entries.size() / 2;
				}

			lastId = id;
			lastEntry = entry;
			return entry;
		} catch (Exception e) {
		}
		return null;
	}
}
