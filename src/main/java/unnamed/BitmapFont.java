/*
 * Renders text from one glyph strip image: each character is first turned into a one-byte code by
 * toCodes, and the code's low byte indexes the width and x-offset tables read from a resource.
 * Each glyph is drawn by clipping to its width and drawing the whole strip shifted left by its
 * offset, so only that glyph shows. Codes 100 to 127, line feed and space among them, are never
 * drawn and advance a flat 4 pixels; drawText, drawClipped and measure all apply this rule, so
 * measured widths match drawn ones. fromCodes maps codes back through a table built on first use.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {

	private byte[] glyphWidths; // one entry per character
	/**
	 * Left edge of each glyph in the strip: the running sum of the resource widths of all glyphs
	 * before it.
	 */
	private short[] glyphOffsets;
	public byte lineHeight;
	private int imageId; // resource id in image bank
	/**
	 * Code-to-character table shared by all fonts and built on the first codeToChar call; slots it
	 * never fills hold '\0'.
	 */
	private static char[] charTable;
	public static int spacing = 1;
	public FitnessCanvas screen;
	
	/**
	 * Picks a range by the low byte v, then subtracts from the whole char: 0x24..0x3D move down by
	 * 0x1A and 0xA1..0xC1 move down by 0x21, e.g. '$' (0x24) becomes 0x0A. The two ranges are
	 * disjoint, so at most one shift applies.
	 */
	private static final char normalizeChar(final char c) {

		char r = c;
		int v;

		if (((v = c & 0xFF) >= '$') && (v <= '=')) {
			r = (char) (c - '\u001A');
		}

		if ((v >= '\u00A1') && (v < '\u00C2')) {
			r = (char) (c - '\u0021');
		}

		return r;

	}

	public static final String normalize(String s) {

		StringBuffer stringbuffer = new StringBuffer();

		for (int l = 0; l < s.length(); l++) {
			stringbuffer.append(normalizeChar(s.charAt(l)));
		}

		return stringbuffer.toString();
	}

	/**
	 * Builds the inverse of charToCode: digits at 0..9, Latin letters at 10..61, Cyrillic capitals
	 * from 128 and small letters from 161, each Cyrillic run skipping one slot for its yo (0x86
	 * and 0xA7).
	 */
	private static final void initCharTable() {

		charTable = new char[256];

		// 0..9
		for (int i = 0; i < 10; i++)
			charTable[i] = (char) ('0' + i);

		// A..Z, a..z
		for (int i = 0; i < 26; i++) {
			charTable[i + 10] = (char) ('A' + i); // A..Z
			charTable[i + 10 + 26] = (char) ('a' + i); // a..z
		}

		// Russian
		for (int i = 0; i <= 31; i++) {
			// upper case, the slot after the sixth letter is kept for the capital yo
			charTable[i + 128 + (i > 5 ? 1 : 0)] = (char) ('\u0410' + i);
			// lower case, the slot after the sixth letter is kept for the small yo
			charTable[i + 128 + 33 + (i > 5 ? 1 : 0)] = (char) ('\u0430' + i);
		}

		charTable[0x86] = '\u0401';
		charTable[0xA7] = '\u0451';

		// line feed
		charTable[0x64] = '\n';

		// space
		charTable[0x65] = ' ';

		// punctuation, at the codes toCodes gives it
		String punctuation = ".,-:;\"!?\\/()[]`'&";
		// Going through charToCode keeps these slots in step with the encoder; '~' shares 0x4C
		// with '`' but is left out, so that code decodes to '`'.
		for (int i = 0; i < punctuation.length(); i++)
			charTable[charToCode(punctuation.charAt(i))] = punctuation.charAt(i);
	}

	/**
	 * Codes below 0 or from 256 up read as a space instead of indexing past the table.
	 */
	private static final char codeToChar(int code) {

		if (charTable == null)
			initCharTable();

		if ((code < 256) && (code >= 0))
			return charTable[code];

		return ' ';
	}

	public static final String fromCodes(String codes) {

		char[] chars = new char[codes.length()];

		for (int i = 0; i < codes.length(); i++)
			chars[i] = codeToChar(codeAt(codes, i));

		return String.valueOf(chars);
	}

	/**
	 * The result always lies in 0..255, so it stays within the 256-entry glyph tables even for
	 * chars above 0xFF.
	 */
	private static final int codeAt(String s, int charIndex) {

		// past the end of the string reads as code zero
		if (charIndex >= s.length())
			return 0;

		int result;

		// the low byte of the char, read as unsigned
		if ((result = (byte) s.charAt(charIndex)) < 0)
			result += 256;

		return result;
	}

	/**
	 * Encoder used by toCodes. Cyrillic codes add one after the sixth letter to keep the yo slot
	 * free, e.g. U+0416 gives 128 + 6 + 1 = 135. Characters not listed return their own value,
	 * which codeAt later cuts to its low byte.
	 */
	private static final int charToCode(char c) {

		// 0..9
		if ((c >= '0') && (c <= '9'))
			return 0 + (c - '0');

		// A..Z
		if ((c >= 'A') && (c <= 'Z'))
			return 10 + (c - 'A');

		// a..z
		if ((c >= 'a') && (c <= 'z'))
			return 10 + 26 + (c - 'a');

		// Russian (cyrillic):

		// upper case
		if (c >= '\u0410' && c <= '\u042f')
			return 128 + (c - '\u0410') + (c > '\u0415' ? 1 : 0);

		// lower case
		if (c >= '\u0430' && c <= '\u044f')
			return 128 + 33 + (c - '\u0430') + (c > '\u0435' ? 1 : 0);

		// special characters:

		if (c == '\u0401')
			return 0x86;
		if (c == '\u0451')
			return 0xa7;

		switch (c) {

			case '\n':
				return 0x64;

			case ' ':
				return 0x65;

			case '!':
				return 0x44;

			case '?':
				return 0x45;

			case '(':
				return (byte) 0x48;

			case ')':
				return (byte) 0x49;

			case '[':
				return (byte) 0x4a;

			case ']':
				return (byte) 0x4b;

			case '`':
			case '~':
				return (byte) 0x4c;

			case '.':
				return (byte) 0x3e;

			case ',':
				return (byte) 0x3f;

			case '-':
				return (byte) 0x40;

			case ':':
				return (byte) 0x41;

			case ';':
				return (byte) 0x42;

			case '/':
				return (byte) 0x47;

			case '\\':
				return (byte) 0x46;

			case 0x19:
			case '\'':
			case 0x2019:
				return (byte) 0x4d;

			case 0x1D:
			case 0x1C:
			case '"':
				return (byte) 0x43;

			case '&':
				return (byte) 0x4e;
		}

		// any other character passes through unchanged
		return c;
	}

	/**
	 * Takes c as a code, not a character: code 10 decodes to 'A', whose code 10 differs from 65,
	 * so true; an unfilled slot decodes to '\0', whose code is 0, so false.
	 */
	public static final boolean isSupported(char c) {

		char mapped;

		// the code maps to a character whose code differs from its own value
		if (charToCode(mapped = codeToChar(c)) != mapped) {
			return true;
		}

		return false;
	}

	public static final String toCodes(String s) {

		char[] chars = new char[s.length()];

		for (int i = 0; i < s.length(); i++)
			chars[i] = (char) charToCode(s.charAt(i));

		return String.valueOf(chars);
	}

	/**
	 * The resource holds one skipped byte, the line height, then 255 width bytes. If the resource
	 * is absent, the exception is only logged and the tables stay null.
	 */
	public BitmapFont(FitnessCanvas canvas, int imageKey, String widthsFile) {

		this.screen = canvas;
		this.imageId = imageKey;

		try {
			InputStream inputstream = getClass().getResourceAsStream(widthsFile);
			inputstream.read();
			this.lineHeight = (byte) inputstream.read();
			// 256 entries, so any low byte indexes them; the resource gives the first 255
			this.glyphWidths = new byte[256];
			inputstream.read(this.glyphWidths, 0, 255);
			inputstream.close();
			this.glyphOffsets = new short[256];
			this.glyphOffsets[0] = 0;

			// Offsets are built from the resource widths before the space width is overridden, so
			// that override moves no other glyph.
			for (int i = 1; i < 256; i++) {
				this.glyphOffsets[i] = (short) (this.glyphOffsets[i - 1] + this.glyphWidths[i - 1]);
			}

			// fixed width for the space glyph
			this.glyphWidths[0x65] = 4;

		} catch (Exception exception) {
			System.err.println((new StringBuffer("Error: Font(). Exception: ")).append(exception.toString()).toString());
			exception.printStackTrace();
		}
	}

	/**
	 * Draws inside [minx, minx + clipWidth), starting shift pixels right of minx. With minx 10 and
	 * clipWidth 50 (right 60), a 6-wide glyph at x 8 takes the second branch and is clipped to
	 * 10..14; one at x 57 takes the third and is clipped to 57..60. Glyphs wholly outside are
	 * skipped but still advance x.
	 */
	public final void drawClipped(String buffer, int minx, int posy, int clipWidth, int shift) {

		int x = minx + shift;
		int y = posy;

		int right = minx + clipWidth;

		for (int index = 0; index < buffer.length(); index++) {

			int code = codeAt(buffer, index);
			byte glyphWidth = this.glyphWidths[code];
			short glyphOffset = this.glyphOffsets[code];
			byte rawCode = (byte) buffer.charAt(index);

			// The byte is signed, so codes 128..255 are negative and get drawn; only 100..127 skip
			// drawing.
			if (rawCode >= 100) {

				x += 4;

			} else {

				if ((x >= minx) && ((x + glyphWidth) <= right)) {

					this.screen.graphics.setClip(x, y, glyphWidth, this.lineHeight);
					this.screen.drawIcon(this.imageId, x - glyphOffset, y);

				} else if (((x + glyphWidth) > minx) && ((x + glyphWidth) < right)) {

					this.screen.graphics.setClip(minx, y, -minx + x + glyphWidth, this.lineHeight);
					this.screen.drawIcon(this.imageId, x - glyphOffset, y);

				} else if ((x > minx) && (x < right)) {

					this.screen.graphics.setClip(x, y, right - x, this.lineHeight);
					this.screen.drawIcon(this.imageId, x - glyphOffset, y);
				}

				x += glyphWidth + BitmapFont.spacing;
			}
		}

		this.screen.graphics.setClip(0, 0, this.screen.screenWidth, this.screen.contentHeight);
	}

	/**
	 * Example: a 30-pixel string centred at posx 100 starts at 85.
	 */
	public final void drawCentered(String buffer, int posx, int posy) {

		drawString(buffer, posx - (measure(buffer) >> 1), posy - (this.lineHeight >> 1));
	}

	public final void drawString(String buffer, int posx, int posy) {

		drawText(this.screen.graphics, buffer, posx, posy, this.screen.screenWidth);
	}

	/**
	 * A clipRight of 0 turns culling off; otherwise glyphs ending at or left of 0, or starting at
	 * or past clipRight, are skipped but still advance x. The clip is 2 pixels taller than
	 * lineHeight.
	 */
	public final void drawText(Graphics g, String buffer, int posx, int posy, int clipRight) {

		int x = posx;
		int y = posy;

		for (int index = 0; index < buffer.length(); index++) {

			int code = codeAt(buffer, index);
			byte glyphWidth = this.glyphWidths[code];
			short glyphOffset = this.glyphOffsets[code];
			byte rawCode = (byte) buffer.charAt(index);

			if (rawCode >= 100) {

				x += 4;

			} else {
				if ((clipRight == 0) || ((x + glyphWidth) > 0) && (x < clipRight)) {

					g.setClip(x, y, glyphWidth, this.lineHeight + 2);
					this.screen.drawIconOn(g, this.imageId, x - glyphOffset, y);
				}

				x += glyphWidth + BitmapFont.spacing;
			}
		}

		g.setClip(0, 0, this.screen.screenWidth, this.screen.contentHeight);
	}

	/**
	 * With spacing 1, glyph widths 5 and 6 sum to 5+1+6+1 = 13; the trailing correction then takes
	 * off 1 pixel, giving 12.
	 */
	public final int measure(String buffer) {

		int total = 0;

		for (int l = 0; l < buffer.length(); l++) {

			codeAt(buffer, l);
			// As the drawers advance: codes 100..127 (line feed and space among them) a flat 4,
			// every other glyph its width and the spacing.
			total += (byte) buffer.charAt(l) >= 100 ? 4 : this.glyphWidths[codeAt(buffer, l)] + BitmapFont.spacing;
		}

		// remove the last spacing for characters that are
		// not whitespace
		if ((buffer.length() > 0) && ((byte) buffer.charAt(buffer.length() - 1) < 100)) {
			total--;
		}

		return total;
	}

	/**
	 * The spacing is static, so it changes for every font, and widths measured before the call no
	 * longer match text drawn after it.
	 */
	public static void setSpacing(byte spacing) {

		BitmapFont.spacing = spacing;
	}

}
