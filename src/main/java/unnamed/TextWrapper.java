/*
 * Breaks a string into lines that fit a pixel width under a BitmapFont and stores them in lines. A
 * character whose low byte is 101 is a place where a line may wrap, and one with 100 forces a new
 * line. A word wider than the limit is cut into pieces, and a positive maxLines stops wrapping
 * early. Each call stamps wrapId from a shared counter that cycles below 4095, so callers can tell
 * wraps apart.
 */
package unnamed;

import java.util.Vector;

public final class TextWrapper {

    private static short generation = 0;
    public Vector lines;
    public short wrapId;
    public byte maxLines;

    public TextWrapper(String s, int maxWidth_px, BitmapFont font) {
        this();
        wrapText(s, maxWidth_px, font);
        return;
    }

    public TextWrapper() {
        this.wrapId = 0;
        this.maxLines = 0;
        this.lines = new Vector();
        return;
    }

    public final void wrapText(String s, int maxWidth_px, BitmapFont font) {
        TextWrapper.generation++;
        if (TextWrapper.generation >= 4095) {
            TextWrapper.generation = 0;
        }
        this.wrapId = TextWrapper.generation;
        this.lines.removeAllElements();
        if (s.length() == 0) {
            return;
        }
        int pos = 0;
        int lineStart = 0;
        int lastBreak = -1;
        // Trailing break characters are removed and one soft break is appended, so the last word
        // is measured at a break like the others.
        while (s.length() > 0 && ((byte) s.charAt(s.length() - 1) == 101 || s.charAt(s.length() - 1) == 'd')) {
            s = s.substring(0, s.length() - 1);
        }
        s = new StringBuffer().append(s).append('e').toString();
        while (pos < s.length()) {
            if ((byte) s.charAt(pos) == 101 || (byte) s.charAt(pos) == 100) {
                // At each break, the text since lineStart is measured. If it is too wide, the line
                // ends at the previous break and the scan resumes just after it.
                if (font.measure(s.substring(lineStart, pos)) > maxWidth_px) {
                    if (lineStart != lastBreak + 1) {
                        this.lines.addElement(s.substring(lineStart, lastBreak));
                        pos = lastBreak + 1;
                        if (this.maxLines > 0 && this.maxLines == this.lines.size()) {
                            lineStart = lastBreak + 1;
                            break;
                        }
                    } else {
                        // No earlier break on this line means a single word is too wide, so it is
                        // cut into pieces that each fit.
                        String word = s.substring(lineStart, pos);
                        int pieceStart = 0;
                        for (int end = 0; end < word.length(); ++end) {
                            if (font.measure(word.substring(pieceStart, end)) <= maxWidth_px) continue;
                            this.lines.addElement(word.substring(pieceStart, end - 1));
                            pieceStart = end - 1;
                        }
                        lastBreak += pieceStart;
                        if (this.maxLines > 0 && this.maxLines == this.lines.size()) {
                            lineStart = lastBreak + 1;
                            break;
                        }
                    }
                    lineStart = lastBreak + 1;
                } else {
                    lastBreak = pos;
                }
            }
            if ((byte) s.charAt(pos) != 100) {
                ++pos;
                continue;
            }
            this.lines.addElement(s.substring(lineStart, pos));
            lastBreak = pos;
            lineStart = ++pos;
        }
        // The rest of the string from lineStart becomes the last line, so a maxLines stop leaves
        // maxLines lines plus this remainder.
        this.lines.addElement(s.substring(lineStart, s.length()));
        return;
    }

}
