/*
 * Builds the binary resources the app reads, from tab-separated and line-based text files under
 * res-src, and writes them into src/main/resources. main runs the steps in a fixed order.
 * strings.txt, then the command labels and hints, then the exercise names all go into one string
 * map before writeStrings writes it out, so every id is placed before the table is written.
 * exercises.txt then feeds the exercise records, the presets and the number of exercise pictures.
 * All text passes through code(), which turns characters into bitmap-font codes and fails on any
 * the font cannot draw. Pictures and font strips share the container() layout of PNG chunks, every
 * file is assembled in the big-endian Bytes builder, and check() stops the run with
 * IllegalStateException on the first broken rule.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Builds every resource the MIDlet reads from the text files in res-src/ and writes them to
 * src/main/resources (res/, Images/, NewImages/). Run from the repository root:
 *
 *     java res-src/GenRes.java
 *
 * All numbers are big-endian.
 */
public class GenRes {
    /**
     * Both paths resolve against the working directory, so the run only finds its inputs from the
     * repository root.
     */
    static final Path SRC = Path.of("res-src"), OUT = Path.of("src/main/resources");
    static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/"; // Debian package fonts-dejavu-core

    /**
     * The index in this array is the group code written into exercise flags and programme slot
     * bytes; for example "abs" is 3 and "back" is 8, the values writeExercises checks for ids 52,
     * 65 and 81.
     */
    static final String[] GROUPS = {"triceps", "forearm", "delta", "abs", "legs_up", "legs_down", "chest", "biceps", "back", "legs"};
    /**
     * Muscle i sets bit i of an exercise's 16-bit value; the 15 names use bits 0 to 14, which
     * leaves 0x8000 free for the noweight flag.
     */
    static final String[] MUSCLES = {"triceps", "forearms", "shoulders", "abs", "quads", "calves", "chest", "biceps", "lats",
            "traps", "lowerback", "glutes", "hamstrings", "obliques", "adductors"};
    /**
     * Entry 0 is empty, so any real type has an index of at least 1, and check(type > 0) rejects
     * both an unknown type and an empty column.
     */
    static final String[] COMMAND_TYPES = {"", "SCREEN", "BACK", "CANCEL", "OK", "HELP", "STOP", "EXIT", "ITEM"};
    /**
     * Command i takes label id 247 + 2i and hint id 248 + 2i, so the 34 commands occupy ids 247 to
     * 314; exercise i takes 900 + i, which is 900 to 1026 for 127 exercises.
     */
    static final int COMMAND_IDS = 247, EXERCISE_NAME_IDS = 900; // string ids: 247+2i / 248+2i, 900+id
    /**
     * Preset record r must begin at this byte of the ft.bin data. A record takes 3 + 2k bytes for
     * k exercises, so the step from 0 to 21 means that record 0 lists 9 exercises.
     */
    static final int[] PRESET_OFFSETS = {0, 21, 40, 61, 80, 101, 122, 145, 164}; // WorkoutData.PRESET_OFFSETS
    static final int[] THEME = {0x89CE61, 0xF24E45, 0xF2B128, 0x6082E0, 0x7A5AE4}; // textMode colours (TextBlock)

    public static void main(String[] args) throws Exception {
        // Headless mode lets the AWT font rendering in writeFonts run without a display.
        System.setProperty("java.awt.headless", "true");
        for (String dir : new String[] {"res", "Images", "NewImages"}) Files.createDirectories(OUT.resolve(dir));
        // Ids 1000 to 1127 cover every exercise picture writeImages can write for up to 127
        // exercises, so pictures of exercises that were dropped from exercises.txt do not linger.
        for (int id = 0; id < 128; id++) Files.deleteIfExists(OUT.resolve("NewImages/" + (1000 + id))); // old exercise pictures
        TreeMap<Integer, String> strings = new TreeMap<>();
        // Each row is an id and a text; put aborts on a duplicate id or on a character the font
        // lacks.
        for (String[] f : table("strings.txt", 2)) put(strings, Integer.parseInt(f[0]), unquote(f[1]));
        // Command strings go into the same map, so this call has to come before writeStrings, and
        // it fails if strings.txt already uses an id in 247..314.
        writeCommands(strings);
        List<String[]> exercises = table("exercises.txt", 6);
        // Column 5 is the exercise name, stored under 900 + i, which is the id the basa.myres
        // record for exercise i carries.
        for (int i = 0; i < exercises.size(); i++) put(strings, EXERCISE_NAME_IDS + i, exercises.get(i)[5]);
        writeStrings(strings);
        writeExercises(exercises);
        writePresets(exercises);
        writeProgrammes();
        writeFonts();
        writeImages(exercises.size());
        writeSounds();
        System.out.println("resources written to " + OUT);
    }

    // ---------------------------------------------------------------- text: bitmap-font codes (BitmapFont.charToCode)

    /** Code c of the bitmap font draws character GLYPHS[c] ('\0' = no glyph). */
    static final char[] GLYPHS = new char[255];
    static {
        // The position in this string is the code: digits take 0x00 to 0x09, capitals 0x0A to
        // 0x23, small letters 0x24 to 0x3D, and the punctuation fills the codes up to '&' at 0x4E.
        String low = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz.,-:;\"!?\\/()[]`'&"; // 0x00-0x4E
        for (int i = 0; i < low.length(); i++) GLYPHS[i] = low.charAt(i);
        // For i of 5 or less a letter sits at 0x80 + i; above 5 it moves up one, so Cyrillic E
        // lands on 0x85, the next letter on 0x87, and YA on 0xA0. Slot 0x86 stays free for YO, and
        // the small letters do the same with 0xA7 free.
        for (int i = 0; i < 32; i++) { // Cyrillic A-YA at 0x80-0xA0 and a-ya at 0xA1-0xC1, with YO after YE
            GLYPHS[0x80 + i + (i > 5 ? 1 : 0)] = (char) (0x0410 + i);
            GLYPHS[0xA1 + i + (i > 5 ? 1 : 0)] = (char) (0x0430 + i);
        }
        // These two lines fill the two gaps left by the loop.
        GLYPHS[0x86] = '\u0401';
        GLYPHS[0xA7] = '\u0451';
    }

    /**
     * Line feed and space get codes that have no glyph and are returned before the search. '~'
     * shares code 0x4C with '`'. The search returns the lowest matching code, and the c != 0 test
     * keeps the empty '\0' slots from matching a NUL character, which throws instead.
     */
    static int code(char c) {
        if (c == '\n') return 0x64;
        if (c == ' ') return 0x65;
        if (c == '~') return 0x4C;
        for (int i = 0; i < GLYPHS.length; i++) if (GLYPHS[i] == c && c != 0) return i;
        throw new IllegalArgumentException("character '" + c + "' (U+" + Integer.toHexString(c) + ") is not in the bitmap font");
    }

    static byte[] codes(String text) {
        byte[] b = new byte[text.length()];
        // One byte per character, so a string's byte length equals its character count. Codes of
        // 0x80 and above are stored as their low 8 bits.
        for (int i = 0; i < b.length; i++) b[i] = (byte) code(text.charAt(i));
        return b;
    }

    // ---------------------------------------------------------------- string table /res/tips.*

    static void writeStrings(TreeMap<Integer, String> strings) throws IOException {
        // The table runs from id 0 to the highest id. An id with no text becomes an empty entry:
        // with only ids 0 and 2, count is 3 and offsets 1 and 2 are equal.
        int count = strings.lastKey() + 1;
        Bytes data = new Bytes(), offsets = new Bytes();
        // tips.offset holds the count and then each id's start in the data; the last string ends
        // at the data length, which is the prefix of tips.myres.
        offsets.s16(count);
        for (int id = 0; id < count; id++) {
            offsets.s16(data.size());
            data.raw(codes(strings.getOrDefault(id, "")));
        }
        check(data.size() <= 32767, "string data is " + data.size() + " bytes, offsets are signed shorts");
        write("res/tips.offset", offsets);
        write("res/tips.myres", prefixed(data));
    }

    static void put(TreeMap<Integer, String> strings, int id, String text) {
        // Ids from strings.txt, commands and exercise names share this map, so an id reused across
        // those sources also aborts here.
        check(id >= 0 && !strings.containsKey(id), "string id " + id + " is used twice");
        // The result is discarded; the call is made only so that it throws.
        codes(text); // fail early on a character the font cannot draw
        strings.put(id, text);
    }

    // ---------------------------------------------------------------- commands /res/commands.*

    static void writeCommands(TreeMap<Integer, String> strings) throws IOException {
        List<String[]> rows = table("commands.txt", 4);
        // The table must hold exactly 34 rows, and the id column must equal the row index, so the
        // order of the rows is the order of the commands.
        check(rows.size() == 34, "commands.txt must list 34 commands");
        Bytes offsets = new Bytes(), data = new Bytes();
        offsets.s16(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            String[] r = rows.get(i);
            check(Integer.parseInt(r[0]) == i, "commands.txt: command " + i + " out of order");
            int type = List.of(COMMAND_TYPES).indexOf(r[1]);
            check(type > 0, "commands.txt: unknown type " + r[1]);
            // A hint may not be exactly "1" or "0"; other texts pass.
            check(!r[3].equals("1") && !r[3].equals("0"), "commands.txt: hint \"1\"/\"0\" has a special meaning");
            put(strings, COMMAND_IDS + 2 * i, r[2]);
            put(strings, COMMAND_IDS + 2 * i + 1, r[3]);
            offsets.s16(data.size());
            // Each record is 6 bytes (label id, hint id, type, zero byte), so the offsets run 0,
            // 6, 12 and so on.
            data.s16(COMMAND_IDS + 2 * i).s16(COMMAND_IDS + 2 * i + 1).s8(type).s8(0);
        }
        write("res/commands.offset", offsets);
        write("res/commands.myres", prefixed(data));
    }

    // ---------------------------------------------------------------- exercises /res/basa.myres, /res/desc.*

    static void writeExercises(List<String[]> exercises) throws IOException {
        int n = exercises.size();
        // The count is written as one byte and must stay within 127. Ids 52, 65 and 81 must exist,
        // which needs at least 82 rows.
        check(n >= 82 && n <= 127, "need 82..127 exercises (ids 52, 65 and 81 are used by the code)");
        check(group(exercises.get(52)) == 8 && !iso(exercises.get(52)), "exercise 52 must be back/base");
        check(group(exercises.get(65)) == 3 && !iso(exercises.get(65)) && !exercises.get(65)[4].contains("unsafe"),
                "exercise 65 must be abs/base and not unsafe");
        check(group(exercises.get(81)) == 3 && iso(exercises.get(81)), "exercise 81 must be abs/iso");
        Bytes basa = new Bytes().s8(n);
        for (int id = 0; id < n; id++) {
            String[] e = exercises.get(id);
            // flags carries the group in its low bits, 0x80 for iso and 0x40 for unsafe. value
            // carries the muscle bits and 0x8000 for noweight. high carries 0x80 for dumbbell,
            // with 0x40 marking a minus level and the low 6 bits its size: "level-3" gives 0x43,
            // and "level+70" keeps 70 & 63 = 6.
            int value = 0, high = 0, flags = group(e) | (iso(e) ? 0x80 : 0);
            // An empty muscle column splits into one empty name, which is not in MUSCLES and fails
            // the check.
            for (String m : e[3].split(",")) {
                int bit = List.of(MUSCLES).indexOf(m);
                check(bit >= 0, "exercises.txt: unknown muscle " + m);
                value |= 1 << bit;
            }
            // A column of "-" means no flags; each word goes through the same chain, so flags add
            // up.
            for (String f : e[4].split(",")) {
                if (f.equals("noweight")) value |= 0x8000;
                else if (f.equals("unsafe")) flags |= 0x40;
                else if (f.equals("dumbbell")) high |= 0x80;
                else if (f.startsWith("level+")) high |= Integer.parseInt(f.substring(6)) & 63;
                else if (f.startsWith("level-")) high |= 0x40 | (Integer.parseInt(f.substring(6)) & 63);
                else check(f.equals("-"), "exercises.txt: unknown flag " + f);
            }
            // record: name (string id, read by AppContext.readString), flags, value, high
            basa.s16(EXERCISE_NAME_IDS + id).s8(flags).s16(value).s8(high);
        }
        // basa.myres is 1 + 6n bytes and, unlike the other data files, has no length prefix.
        write("res/basa.myres", basa);

        // descriptions: "[key]" followed by lines
        TreeMap<String, String> desc = new TreeMap<>();
        // A "[key]" line starts an empty entry, and each following line is added with '\n'
        // between. Lines before the first header are ignored, and a repeated header starts its
        // entry over. lines() has already removed blank lines, so a description cannot hold an
        // empty line.
        String key = null;
        for (String line : lines("descriptions.txt")) {
            if (line.startsWith("[")) desc.put(key = line.substring(1, line.indexOf(']')), "");
            else if (key != null) desc.put(key, desc.get(key).isEmpty() ? line : desc.get(key) + "\n" + line);
        }
        Bytes offsets = new Bytes().s16(n), data = new Bytes();
        for (String[] e : exercises) {
            // Keys are matched against column 0 of exercises.txt. Removing each one leaves only
            // unmatched descriptions for the check below, and a key used twice in exercises.txt
            // finds nothing the second time and aborts.
            String text = desc.remove(e[0]);
            check(text != null, "descriptions.txt: no description for " + e[0]);
            offsets.s16(data.size());
            // The offset points at a 2-byte character count, which is followed by the codes.
            data.s16(text.length()).raw(codes(text));
        }
        check(desc.isEmpty(), "descriptions.txt: unknown exercises " + desc.keySet());
        check(data.size() <= 65535, "descriptions too long");
        write("res/desc.offset", offsets);
        write("res/desc.myres", prefixed(data));
    }

    static int group(String[] exercise) {
        int g = List.of(GROUPS).indexOf(exercise[1]);
        check(g >= 0, "unknown muscle group " + exercise[1]);
        return g;
    }

    static boolean iso(String[] exercise) {
        check(exercise[2].equals("base") || exercise[2].equals("iso"), "type must be base or iso: " + exercise[2]);
        return exercise[2].equals("iso");
    }

    // ---------------------------------------------------------------- /res/ft.bin and /res/at.bin

    static void writePresets(List<String[]> exercises) throws IOException {
        List<String> keys = new ArrayList<>();
        for (String[] e : exercises) keys.add(e[0]);
        // A record line reads "first SETSxREPS key key...", and the keys are exercise keys from
        // column 0.
        List<String> records = lines("presets.txt");
        check(records.size() == PRESET_OFFSETS.length, "presets.txt must have " + PRESET_OFFSETS.length + " records");
        Bytes data = new Bytes();
        for (int r = 0; r < records.size(); r++) {
            check(data.size() == PRESET_OFFSETS[r], "presets.txt: record " + r + " starts at byte " + data.size()
                    + ", the code reads it at " + PRESET_OFFSETS[r] + " (wrong exercise count before it)");
            String[] w = records.get(r).split("\\s+");
            String[] sr = w[1].split("x");
            int sets = Integer.parseInt(sr[0]), reps = Integer.parseInt(sr[1]);
            // Sets get 3 bits and reps 5 bits of one byte: 3x12 gives 3 << 5 | 12 = 108.
            check(sets <= 7 && reps <= 31, "presets.txt: sets 0-7, reps 0-31");
            // The header is the first number as s16, then the exercise count (the words after the
            // first two). The pairs that follow hold the exercise's row index and the packed sets
            // and reps.
            data.s16(Integer.parseInt(w[0])).s8(w.length - 2);
            for (int k = 2; k < w.length; k++) {
                check(keys.contains(w[k]), "presets.txt: unknown exercise " + w[k]);
                data.s8(keys.indexOf(w[k])).s8(sets << 5 | reps);
            }
        }
        write("res/ft.bin", prefixed(data));
    }

    static void writeProgrammes() throws IOException {
        Bytes data = new Bytes();
        int countAt = -1, days = 0;
        // Lines are "block OFFSET" or "day A B slot...". A day line stores A as s16, then the
        // number of slots, then B, then one byte per slot.
        for (String line : lines("programmes.txt")) {
            String[] w = line.split("\\s+");
            if (w[0].equals("block")) {
                // Each block must start at the byte offset its line names, so the offsets in the
                // text file have to track the sizes of the earlier blocks.
                check(data.size() == Integer.parseInt(w[1]), "programmes.txt: block " + w[1] + " would start at " + data.size());
                countAt = data.size();
                // Placeholder for the block's day count; countAt remembers its position so that
                // each day line can raise it in place.
                data.s8(days = 0);
            } else {
                check(w[0].equals("day") && countAt >= 0, "programmes.txt: expected block or day: " + line);
                // Writing into data.data directly is valid because countAt is below the builder's
                // size.
                data.data[countAt] = (byte) ++days;
                data.s16(Integer.parseInt(w[1])).s8(w.length - 3).s8(Integer.parseInt(w[2]));
                for (int k = 3; k < w.length; k++) {
                    String g = w[k].replace("/i", "");
                    check(List.of(GROUPS).contains(g), "programmes.txt: unknown group " + g);
                    // A "/i" suffix sets bit 0x80 on the group index, so "chest/i" gives 6 | 0x80
                    // = 0x86.
                    data.s8(List.of(GROUPS).indexOf(g) | (w[k].endsWith("/i") ? 0x80 : 0));
                }
                // Checked after the day is written, but a failure still stops the run before
                // at.bin is written.
                check(days <= 10 && w.length - 3 <= 10, "programmes.txt: at most 10 days and 10 slots");
            }
        }
        write("res/at.bin", prefixed(data));
    }

    // ---------------------------------------------------------------- images /NewImages/<n>

    static void writeImages(int exerciseCount) throws IOException {
        // The first column is either a comma list of file numbers or "exercises", which means
        // files 1000 to 1000 + count - 1. The image is built once and the same bytes go to every
        // file listed.
        for (String[] r : table("images.txt", 7)) {
            List<Integer> files = new ArrayList<>();
            if (r[0].equals("exercises")) for (int i = 0; i < exerciseCount; i++) files.add(1000 + i);
            else for (String f : r[0].split(",")) files.add(Integer.parseInt(f));
            int w = Integer.parseInt(r[1]), h = Integer.parseInt(r[2]), frames = Integer.parseInt(r[3]);
            // The style "muscles" makes the overlay and ignores frames and stretch; every other
            // style makes a box.
            byte[] image = r[5].equals("muscles") ? muscleOverlay(w, h) : box(w, h, frames, r[4], r[5]);
            for (int f : files) Files.write(OUT.resolve("NewImages/" + f), image);
        }
    }

    /** A box: palette index 0 = fill, 1 = border. */
    static byte[] box(int w, int h, int frames, String stretch, String style) {
        byte[] pixels = new byte[w * h];
        // Every style except "plain" gets a 1 px border of index 1 around a fill of index 0.
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                pixels[y * w + x] = (byte) (!style.equals("plain") && (x == 0 || y == 0 || x == w - 1 || y == h - 1) ? 1 : 0);
        int[][] palettes = new int[frames][], alphas = new int[frames][];
        for (int f = 0; f < frames; f++) {
            // "theme" cycles the five THEME colours over the frames. "sel0" colours only frame 0,
            // with theme 3. Any other style leaves frame 0 grey and cycles from frame 1, so frame
            // 6 takes theme 0. A value of -1 means grey.
            int theme = style.equals("theme") ? f % 5 : style.equals("sel0") ? (f == 0 ? 3 : -1) : f > 0 ? (f - 1) % 5 : -1;
            int ink = theme < 0 ? 0x8C8C8C : THEME[theme];
            // strength is the ink's percentage in the fill when it is mixed with white: for
            // "theme" it is 35 for frames 0 to 4 and 15 after; for other styles it is 60 from
            // frame 6 and 35 before.
            int strength = style.equals("theme") ? (f < 5 ? 35 : 15) : (f > 5 ? 60 : 35); // pressed / idle variants
            // Grey frames use fixed colours; coloured frames fill with the ink mixed into white
            // and border with the ink itself.
            palettes[f] = new int[] {theme < 0 ? 0xE6E6E6 : mix(ink, 0xFFFFFF, strength), ink};
            alphas[f] = new int[] {255, 255};
        }
        int version = 0;
        int[][] layouts = {};
        // "-" gives format 0 with no layouts. A value starting "h:" gives format 2, with each
        // "div/off" stored as {div, off, 0, 0}. Any other two-character prefix gives format 3 with
        // {0, 0, div, off}.
        if (!stretch.equals("-")) {
            version = stretch.startsWith("h:") ? 2 : 3;
            String[] entries = stretch.substring(2).split(",");
            layouts = new int[entries.length][];
            for (int j = 0; j < entries.length; j++) {
                int div = Integer.parseInt(entries[j].split("/")[0]), off = Integer.parseInt(entries[j].split("/")[1]);
                layouts[j] = version == 2 ? new int[] {div, off, 0, 0} : new int[] {0, 0, div, off};
            }
            check((version == 2 ? w : h) == 3, "a stretched picture is 3 px long on its axis");
        }
        return container(w, h, pixels, palettes, alphas, version, layouts);
    }

    /** Body-map overlay for getRecoloredImage: muscle i is painted with MUSCLE_COLOURS[i] (index i+1). */
    static final int[] MUSCLE_COLOURS = {0x00CC33, 0xCC6600, 0xFF3332, 0x990000, 0x666666, 0x74BB5E, 0x990099, 0x006600,
            0xFFA620, 0x0033FF, 0xFF0099, 0xCCCC00, 0x000066, 0x029ACC, 0x016767, 0xBEBCBD};

    static byte[] muscleOverlay(int w, int h) {
        byte[] pixels = new byte[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                // Each axis is cut into four bands. The first 2 px of each band (x % (w / 4) < 2)
                // become gaps. w and h must be at least 4, or w / 4 is zero and the modulo throws
                // ArithmeticException.
                int cx = x * 4 / w, cy = y * 4 / h; // 4 x 4 cells, one per muscle, 2 px transparent gaps
                boolean gap = x % (w / 4) < 2 || y % (h / 4) < 2;
                // Cell index cy * 4 + cx runs from 0 to 15 and is stored plus 1: with w = 40, x =
                // 12 and y in the first band, the pixel gets index 2, which is MUSCLE_COLOURS[1].
                pixels[y * w + x] = (byte) (gap ? 0 : 1 + Math.min(cy * 4 + cx, 15));
            }
        int[] palette = new int[17], alpha = new int[17];
        // alpha[0] keeps its array default of 0, which makes the background transparent.
        palette[0] = 0xFFFFFF; // transparent background (white is no muscle colour)
        for (int i = 0; i < 16; i++) {
            palette[i + 1] = MUSCLE_COLOURS[i];
            alpha[i + 1] = 255;
        }
        return container(w, h, pixels, new int[][] {palette}, new int[][] {alpha}, 0, new int[][] {});
    }

    /**
     * Image container: s16 fileSize, s16 end of frames, s8 frame count, s8 format, [format >= 2:
     * s8 layout count, 4 x s8 per layout, s8 tile start, s8 tile length, s8 end length], s16 width, s16 height, then
     * the frames (PLTE + tRNS chunks, one colour variant each) and the shared IDAT chunk. The code puts the PNG
     * signature, an IHDR (width, height, 8-bit indexed colour) and IEND around the selected frame.
     */
    static byte[] container(int w, int h, byte[] pixels, int[][] palettes, int[][] alphas, int version, int[][] layouts) {
        Bytes frames = new Bytes();
        // Each palette becomes one PLTE and tRNS pair, and the frames differ only in colour while
        // all of them share the single IDAT built below.
        for (int f = 0; f < palettes.length; f++) {
            Bytes plte = new Bytes(), trns = new Bytes();
            for (int rgb : palettes[f]) plte.s8(rgb >> 16).s8(rgb >> 8).s8(rgb);
            for (int a : alphas[f]) trns.s8(a);
            frames.raw(chunk("PLTE", plte.bytes())).raw(chunk("tRNS", trns.bytes()));
        }
        Bytes raw = new Bytes();
        // Each PNG scanline is a filter byte of 0 followed by w palette indices, so raw holds h *
        // (w + 1) bytes.
        for (int y = 0; y < h; y++) raw.s8(0).raw(java.util.Arrays.copyOfRange(pixels, y * w, y * w + w)); // filter 0
        ByteArrayOutputStream zlib = new ByteArrayOutputStream();
        // DeflaterOutputStream writes the zlib wrapper that IDAT data needs. Closing it in
        // try-with-resources finishes the stream before toByteArray reads it.
        try (DeflaterOutputStream z = new DeflaterOutputStream(zlib, new Deflater(9))) {
            z.write(raw.bytes());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        Bytes header = new Bytes();
        if (version >= 2) {
            header.s8(layouts.length);
            for (int[] l : layouts) for (int v : l) header.s8(v);
            header.s8(1).s8(1).s8(1); // a 3 px source: cap 1, tile 1, cap 1
        }
        header.s16(w).s16(h);
        byte[] shared = chunk("IDAT", zlib.toByteArray());
        // The 6 bytes are size, framesEnd, frame count and format. framesEnd is where the IDAT
        // chunk starts. For a 3 x 3 box in format 0 with one two-colour frame: header 4, PLTE 12 +
        // 6 = 18, tRNS 12 + 2 = 14, so framesEnd = 6 + 4 + 32 = 42.
        int framesEnd = 6 + header.size() + frames.size();
        int size = framesEnd + shared.length;
        check(size <= 32767, "picture too big for the s16 file size: " + size);
        return new Bytes().s16(size).s16(framesEnd).s8(palettes.length).s8(version).raw(header.bytes())
                .raw(frames.bytes()).raw(shared).bytes();
    }

    /**
     * A PNG chunk is the data length, the 4-byte type, the data, and a CRC-32 over the type and
     * data together; the int cast keeps the CRC's low 32 bits.
     */
    static byte[] chunk(String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        return new Bytes().s32(data.length).raw(type.getBytes(StandardCharsets.US_ASCII)).raw(data).s32((int) crc.getValue()).bytes();
    }

    /**
     * Each channel is the weighted average of the two colours, truncated: mixing 0x89CE61 with
     * white at 35 gives red (137 * 35 + 255 * 65) / 100 = 213, and the whole colour becomes
     * 0xD5EDC7.
     */
    static int mix(int rgb, int with, int percent) {
        int r = 0;
        for (int s = 0; s <= 16; s += 8)
            r |= (((rgb >> s & 255) * percent + (with >> s & 255) * (100 - percent)) / 100) << s;
        return r;
    }

    // ---------------------------------------------------------------- fonts /Images/<name>.ftw + strip

    static void writeFonts() throws Exception {
        // The row fields are: .ftw name, strip file, font file under DEJAVU, point size, line
        // height, baseline, "digits" option, and comma-separated hex colours.
        for (String[] r : table("fonts.txt", 8)) {
            Font font = Font.createFont(Font.TRUETYPE_FONT, new File(DEJAVU + r[2])).deriveFont(Float.parseFloat(r[3]));
            int lineHeight = Integer.parseInt(r[4]), baseline = Integer.parseInt(r[5]), pad = 8;
            boolean digitsOnly = r[6].equals("digits");
            // Each glyph is drawn alone at (pad, pad + baseline). Its cell is its advance minus the 1 px
            // spacing the code adds after every glyph, widened where the ink sticks out.
            List<BufferedImage> images = new ArrayList<>();
            List<Integer> lefts = new ArrayList<>();
            byte[] widths = new byte[255];
            int stripWidth = 0, stripHeight = lineHeight;
            // Each code with a glyph is drawn on its own 64 x 64 image; with "digits" only codes 0
            // to 9 are kept, and all others keep width 0.
            for (int c = 0; c < 255; c++) {
                char ch = GLYPHS[c];
                if (ch == 0 || (digitsOnly && c > 9)) continue;
                BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = img.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
                g.setFont(font);
                g.setColor(Color.BLACK);
                g.drawString(String.valueOf(ch), pad, pad + baseline);
                // The cell starts from the advance: with an advance of 7, right is pad + 6, so the
                // width is 6. Ink at x = pad + 7 moves right to pad + 8 and widens the cell to 8.
                int left = pad, right = pad + Math.max(1, g.getFontMetrics().charWidth(ch) - 1);
                for (int y = 0; y < 64; y++)
                    for (int x = 0; x < 64; x++)
                        if (img.getRGB(x, y) >>> 24 != 0) {
                            // The strip copies rows from y = pad down, so ink above pad would be
                            // lost.
                            check(y >= pad, "font " + r[0] + ": '" + ch + "' is cut at the top, lower the baseline");
                            left = Math.min(left, x);
                            right = Math.max(right, x + 1);
                            // The strip is as tall as the lowest ink row of any glyph, and never
                            // less than lineHeight.
                            stripHeight = Math.max(stripHeight, y - pad + 1);
                        }
                // Every drawn glyph gets a width of at least 1, so a zero width below marks
                // exactly the codes that were skipped.
                widths[c] = (byte) (right - left);
                stripWidth += right - left;
                images.add(img);
                lefts.add(left);
            }
            check(stripWidth < 32768, "font strip too wide");
            byte[] pixels = new byte[stripWidth * stripHeight]; // glyphs side by side in code order
            int x0 = 0, glyph = 0;
            for (int c = 0; c < 255; c++) {
                // Skipping the zero-width codes walks the same codes in the same order as the
                // first loop, which keeps glyph in step with images and lefts.
                if (widths[c] == 0) continue;
                BufferedImage img = images.get(glyph);
                int left = lefts.get(glyph++);
                // Any alpha at all counts as ink, since antialiasing is off, and each glyph is
                // copied from its own left edge.
                for (int y = 0; y < stripHeight; y++)
                    for (int x = 0; x < widths[c]; x++)
                        pixels[y * stripWidth + x0 + x] = (byte) (img.getRGB(left + x, pad + y) >>> 24 != 0 ? 1 : 0);
                x0 += widths[c];
            }
            // One frame per colour, for example "FFFFFF": both palette entries hold the ink, and
            // tRNS makes index 0 transparent.
            String[] colours = r[7].split(",");
            int[][] palettes = new int[colours.length][], alphas = new int[colours.length][];
            for (int f = 0; f < colours.length; f++) {
                int ink = Integer.parseInt(colours[f], 16);
                palettes[f] = new int[] {ink, ink};
                alphas[f] = new int[] {0, 255}; // index 0 transparent background, 1 ink
            }
            // The strip goes to NewImages under the name in column 1, and the widths go to Images
            // under the name in column 0.
            Files.write(OUT.resolve("NewImages/" + r[1]), container(stripWidth, stripHeight, pixels, palettes, alphas, 0, new int[][] {}));
            // .ftw: 1 unused byte, line height, widths of codes 0..254 (space 0x65 and line feed stay 0)
            write("Images/" + r[0] + ".ftw", new Bytes().s8(0).s8(lineHeight).raw(widths));
        }
    }

    // ---------------------------------------------------------------- sounds /res/1.mid, 2.mid, 3.amr

    static void writeSounds() throws IOException {
        write("res/1.mid", midi(60, 64, 67, 72)); // splash jingle
        write("res/2.mid", midi(67, 62));         // question
        Bytes amr = new Bytes().raw("#!AMR\n".getBytes(StandardCharsets.US_ASCII)); // AMR-NB storage format
        for (int i = 0; i < 50; i++) amr.s8(0x7C); // 50 NO_DATA frames = 1 s of silence
        write("res/3.amr", amr);
    }

    /** Standard MIDI file, format 0, 96 ticks per beat, one eighth note per pitch. */
    static Bytes midi(int... notes) {
        Bytes track = new Bytes();
        // Each note is a note-on at delta 0 with velocity 0x50, then a note-off 0x30 = 48 ticks
        // later, half of the 96-tick beat; the next note starts at delta 0.
        for (int n : notes) track.s8(0).s8(0x90).s8(n).s8(0x50).s8(0x30).s8(0x80).s8(n).s8(0x40);
        // The end-of-track meta event is needed to close the MTrk chunk.
        track.s8(0).s8(0xFF).s8(0x2F).s8(0);
        // The header chunk has length 6, format 0, one track, and 96 ticks per beat.
        return new Bytes().raw("MThd".getBytes(StandardCharsets.US_ASCII)).s32(6).s16(0).s16(1).s16(96)
                .raw("MTrk".getBytes(StandardCharsets.US_ASCII)).s32(track.size()).raw(track.bytes());
    }

    // ---------------------------------------------------------------- helpers

    /** Non-comment, non-blank lines of a res-src file. */
    static List<String> lines(String file) throws IOException {
        List<String> out = new ArrayList<>();
        for (String line : Files.readAllLines(SRC.resolve(file), StandardCharsets.UTF_8)) {
            // Removing '\r' lets files with CRLF line ends parse the same. Only a '#' in the first
            // column makes a comment, and trailing spaces are kept.
            line = line.replace("\r", "");
            if (!line.isBlank() && !line.startsWith("#")) out.add(line);
        }
        return out;
    }

    /** Tab-separated rows with at least the given number of fields. */
    static List<String[]> table(String file, int fields) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : lines(file)) {
            // With the limit set to fields, the last field keeps any further tabs, and a row with
            // fewer fields fails the check below.
            String[] f = line.split("\t", fields);
            check(f.length == fields, file + ": expected " + fields + " tab-separated fields: " + line);
            rows.add(f);
        }
        return rows;
    }

    /** "\n" = line break; surrounding double quotes keep leading/trailing spaces. */
    static String unquote(String s) {
        // Quotes are stripped only when they stand at both ends. The literal two characters
        // backslash and n then become a line feed, which code() turns into 0x64.
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) s = s.substring(1, s.length() - 1);
        return s.replace("\\n", "\n");
    }

    static Bytes prefixed(Bytes data) {
        // The length is written as 16 bits, so lengths from 32768 to 65535 keep only their low 16
        // bits.
        check(data.size() <= 65535, "data too long for the u16 length prefix");
        return new Bytes().s16(data.size()).raw(data.bytes());
    }

    static void write(String name, Bytes b) throws IOException {
        Files.write(OUT.resolve(name), b.bytes());
    }

    static void check(boolean ok, String message) {
        if (!ok) throw new IllegalStateException(message);
    }

    /** Big-endian byte builder. */
    static class Bytes {
        /**
         * The buffer starts at 256 bytes and doubles when it is full; n counts the bytes written.
         */
        byte[] data = new byte[256];
        int n;

        Bytes s8(int v) {
            if (n == data.length) data = java.util.Arrays.copyOf(data, n * 2);
            // Only the low 8 bits of v are kept, so callers can pass colour channels or negative
            // values without masking.
            data[n++] = (byte) v;
            return this;
        }

        /**
         * High byte first; s32 builds on it the same way, so every number comes out big-endian.
         */
        Bytes s16(int v) { return s8(v >> 8).s8(v); }

        Bytes s32(int v) { return s16(v >> 16).s16(v); }

        Bytes raw(byte[] b) {
            for (byte x : b) s8(x);
            return this;
        }

        int size() { return n; }

        /**
         * The copy is cut to the n bytes written, leaving out the unused tail of the buffer.
         */
        byte[] bytes() { return java.util.Arrays.copyOf(data, n); }
    }
}
