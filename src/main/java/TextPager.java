/**
 * Splits text into pages of '~'-separated lines for GlyphFont, whose widths it uses, so
 * GlyphFont.load must have run first. The constructor normalizes whitespace; countPages walks the
 * words once to size the page arrays, then buildPages walks them again with the same wrapping rule
 * to fill them. A line wraps when its summed width exceeds 360 minus pad, and a page ends when
 * stacked glyph heights exceed 640 minus offsetY minus offsetX.
 */
public final class TextPager {
	short offsetX = 0;
	private short offsetY = 0;
	short lineSpacing = 0;
	private short pad = 0;
	short lineCount = 0;
	short pageCount = 1;
	String[] pageTexts;
	short pageLineCounts[];

	public TextPager(String text, short leftOffset, short topOffset,
			short rightOffset, short bottomOffset) {
		if (text != null) {
			offsetX = leftOffset;
			// With offsetX 20 the page height budget is 640 - 96 - 20 = 524 pixels.
			offsetY = 96;
			pad = 36;
			lineSpacing = 36;
			lineCount = 1;
			// The trailing space lets the loop find the last word, since each word is cut up to
			// and including its space.
			String normalized = TextPager.normalizeWhitespace(text + " ");
			countPages(normalized);
			buildPages(normalized);
		}
	}

	private void countPages(String text) {
		short lineWidth = 0;
		short lastWordEnd = 0;
		int height = 0;
		short spaceIndex;
		// Once the next space search returns -1, lastWordEnd <= searchFrom fails and the loop
		// ends.
		for (short searchFrom = 0; text.indexOf(" ", searchFrom) != -1
				&& lastWordEnd <= searchFrom; searchFrom = (short) text.indexOf(" ", spaceIndex + 1)) {
			spaceIndex = (short) text.indexOf(" ", searchFrom);
			String word = text.substring(lastWordEnd, spaceIndex + 1);
			lastWordEnd = (short) (spaceIndex + 1);
			lineWidth += GlyphFont.getInstance().measureWidth(word);
			// With pad 36 the limit is 324: a line at 320 plus a 10-pixel word gives 330, so a new
			// line starts with width 10.
			if (lineWidth > 360 - pad) {
				lineWidth = (short) GlyphFont.getInstance().measureWidth(word);
				height += GlyphFont.getInstance().getGlyphHeight();
				if (height > (640 - offsetY - offsetX)) {
					height = 0;
					pageCount++;
				}
			}
		}
		pageTexts = new String[pageCount];
		pageLineCounts = new short[pageCount];
	}

	private void buildPages(String text) {
		short lineWidth = 0;
		short lastWordEnd = 0;
		String pageBuffer = "";
		int height = 0;
		short pageLines = 0;
		short currentPage = 0;
		short spaceIndex;
		for (short searchFrom = 0; text.indexOf(" ", searchFrom) != -1
				&& lastWordEnd <= searchFrom; searchFrom = (short) text.indexOf(" ", spaceIndex + 1)) {
			spaceIndex = (short) text.indexOf(" ", searchFrom);
			String word;
			word = text.substring(lastWordEnd, spaceIndex + 1);
			lastWordEnd = (short) (spaceIndex + 1);
			lineWidth += GlyphFont.getInstance().measureWidth(word);
			if (lineWidth > 360 - pad) {
				lineWidth = (short) GlyphFont.getInstance().measureWidth(word);
				// '~' marks a line break for the glyph renderer
				pageBuffer = pageBuffer + "~" + word;
				pageLines++;
				// Page full: the buffer, ending with the overflowing word, is stored and the next
				// page starts empty with lineWidth 0.
				if (height
						+ GlyphFont.getInstance().getGlyphHeight() > (640 - offsetY - offsetX)) {
					pageTexts[currentPage] = pageBuffer;
					pageLineCounts[currentPage] = pageLines;
					height = 0;
					pageLines = 0;
					lineWidth = 0;
					pageBuffer = "";
					currentPage++;
				} else {
					height += GlyphFont.getInstance().getGlyphHeight();
					pageTexts[currentPage] = pageBuffer;
				}
			} else {
				pageBuffer = pageBuffer + word;
				pageTexts[currentPage] = pageBuffer;
			}
		}
		// Stores the last, possibly partial page; afterwards currentPage equals the number of
		// pages filled.
		pageTexts[currentPage++] = pageBuffer;
		pageLineCounts[currentPage - 1] = pageLines;
	}

	/**
	 * Turns newlines and tabs into spaces, drops leading spaces and collapses runs: "\n a\t\tb "
	 * becomes "a b ".
	 */
	private static String normalizeWhitespace(String input) {
		StringBuffer sb = new StringBuffer(
				input.replace('\n', ' ').replace('\t', ' '));
		String normalized = sb.toString();
		sb = new StringBuffer();
		for (int idx = 0; idx < normalized.length(); idx++) {
			if (normalized.charAt(idx) == ' '
					&& (sb.length() <= 0 || sb.charAt(sb.length() - 1) == ' '))
				continue;

			sb.append(normalized.charAt(idx));
		}
		return sb.toString();
	}
}
