/*
 * Keeps the workout data in eight in-memory row tables plus a shared string pool, and converts it
 * to and from a binary stream. loadBase fills the built-in exercises and twelve preset days from
 * bundled resources and marks the pool size at that point as the base. write then saves only the
 * later strings, the sort column of built-ins and the remaining tables, and readData reads them
 * back in the same order; it must run after loadBase on the same object. Rows are int arrays whose
 * columns hold ids, string-pool indexes, packed dates and counts, and write and readData carry ten
 * schedule slots from column 8, with the count in column 7. Static helpers reach the data through
 * instance and edit day positions, schedule slots and scheduled dates, partly in the midlet's own
 * tables.
 */
package unnamed;

import Main.FitnessMidlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class WorkoutData {
    /**
     * Returned by getString for index -1 and by getExerciseDescription when reading fails.
     */
    public static final String EMPTY_STRING = "";
    /** Offsets of the twelve preset programs inside /res/ft.bin. */
    public static final int[] PRESET_OFFSETS = {0, 21, 40, 61, 80, 101, 122, 145, 164, 61, 80, 101};
    /**
     * Set by the constructor; every static method below reads tables and midlet through it, so a
     * WorkoutData must be built before any of them is called.
     */
    public static WorkoutData instance;
    public FitnessMidlet midlet;
    /**
     * Eight tables indexed 0 to 7; write and readData visit them in the order 0, 1, 2, 4, 3, 5, 7,
     * 6.
     */
    public ScheduleTable[] tables;
    /**
     * Rows store indexes into this pool rather than strings; -1 means no string, and cleared slots
     * hold null so later indexes do not shift.
     */
    public Vector strings;
    /**
     * Rows 0 to this count minus one of tables[0] come from basa.myres; exercise ids below it are
     * treated as built-in by getExerciseDescription and getExerciseNameId.
     */
    public int builtInExerciseCount;
    /**
     * Pool size right after loadBase; strings below it are rebuilt from resources, so write and
     * readData handle only those from this index on.
     */
    public int baseStringCount;
    /**
     * One offset per built-in exercise into desc.myres, held as signed shorts and widened to
     * unsigned when used.
     */
    public short[] descOffsets;
    /**
     * Shared reader, rewound before every description lookup because each lookup skips forward
     * from the start.
     */
    public DataReader descReader;

    /**
     * Builds eight empty tables and the description index; no exercises or presets exist until
     * loadBase runs.
     */
    public WorkoutData(FitnessMidlet midlet) {
        instance = this;
        this.midlet = midlet;
        this.tables = new ScheduleTable[8];
        this.strings = new Vector();
        for (short i = 0; i < 8; i = (short) (i + 1)) {
            this.tables[i] = new ScheduleTable();
        }
        this.descOffsets = midlet.readOffsets("/res/desc.offset");
        this.descReader = new DataReader("/res/desc.myres");
        // The description reader gets the midlet's dis_tipsOffset and dis_tipsData attached, the
        // same pair loadPresetDay attaches to its ft.bin reader.
        this.descReader.attachTables(midlet.dis_tipsOffset, midlet.dis_tipsData);
    }

    /**
     * No range check: index must be 0 to 7.
     */
    public final ScheduleTable getTable(int index) {
        return this.tables[index];
    }

    /**
     * Bytes write spends on tables 5, 7 and 6: per row 11 (short, int, byte, int), 10 (three
     * shorts, int) and 20 (short, four ints, short), plus a 2-byte count for each. For example, 3
     * rows in table 5 and none elsewhere give 33 + 2 + 2 + 2 = 39.
     */
    public final int sizeOfTrainingTables() {
        int size = (this.tables[5].rows.size() * 11) + 2 + (this.tables[7].rows.size() * 10) + 2 + (this.tables[6].rows.size() * 20) + 2;
        return size;
    }

    /**
     * Adds the table sections of write at their byte sizes: 5 per day row of table 2, 7 per table
     * 4 row and 11 per table 3 row, with 1-byte counts for tables 1 and 2 and 2-byte counts
     * elsewhere.
     */
    public final int getDataSize() {
        // User exercises take 16 bytes in write() and schedules 39; built-in exercises are counted
        // at 9, more than their 2.
        int size = (this.builtInExerciseCount * 9) + ((this.tables[0].rows.size() - this.builtInExerciseCount) * 16) + 2 + (this.tables[1].rows.size() * 39) + 1 + (this.tables[2].rows.size() * 5) + 1 + (this.tables[4].rows.size() * 7) + 2 + (this.tables[3].rows.size() * 11) + 2 + sizeOfTrainingTables();
        return size;
    }

    public final void write(DataOutputStream dataOutputStream) throws IOException {
        // The full pool size is written first, but only entries from baseStringCount on follow;
        // readData uses the size to know how many to read. Example: base 50 and size 53 write 53,
        // then three entries.
        dataOutputStream.writeShort((short) this.strings.size());
        for (int i = this.baseStringCount; i < this.strings.size(); i++) {
            if (this.strings.elementAt(i) == null) {
                // A cleared slot is written as a lone 0 flag, so its index stays reserved when
                // read back.
                dataOutputStream.writeByte(0);
            } else {
                dataOutputStream.writeByte(1);
                dataOutputStream.writeUTF((String) this.strings.elementAt(i));
            }
        }
        ScheduleTable table = this.tables[0];
        // built-in exercises only store their sort value
        for (int i = 0; i < this.builtInExerciseCount; i++) {
            dataOutputStream.writeShort((short) ((int[]) table.rows.elementAt(i))[4]);
        }
        // Built-ins need no count of their own because the reader takes it from
        // builtInExerciseCount, set by loadBase.
        dataOutputStream.writeShort((short) (table.rows.size() - this.builtInExerciseCount));
        for (int i = this.builtInExerciseCount; i < this.tables[0].rows.size(); i++) {
            int[] row = (int[]) table.rows.elementAt(i);
            dataOutputStream.writeShort((short) row[0]);
            dataOutputStream.writeShort((short) row[1]);
            dataOutputStream.writeInt(row[2]);
            dataOutputStream.writeShort((short) row[3]);
            dataOutputStream.writeShort((short) row[4]);
            dataOutputStream.writeInt(row[5]);
        }
        ScheduleTable table2 = this.tables[1];
        // The count is one byte and readData reads it signed, looping only while it is positive,
        // so up to 127 rows round-trip; the day table below is written the same way.
        dataOutputStream.writeByte((byte) table2.rows.size());
        for (int i = 0; i < table2.rows.size(); i++) {
            int[] row = (int[]) table2.rows.elementAt(i);
            dataOutputStream.writeByte((byte) row[0]);
            // several small fields packed into one int
            dataOutputStream.writeInt(row[1] << 31 | row[3] << 28 | row[5] << 20 | row[6] << 16 | row[7] << 12 | row[20] << 4 | row[22] << 1 | row[19]);
            dataOutputStream.writeShort((short) row[2]);
            dataOutputStream.writeShort((short) row[4]);
            // Columns 8 to 17 are the ten slots; all ten are saved whatever column 7 holds.
            for (int j = 0; j < 10; j++) {
                dataOutputStream.writeShort((short) row[8 + j]);
            }
            dataOutputStream.writeInt(row[18]);
            dataOutputStream.writeShort((short) row[21]);
            dataOutputStream.writeInt(row[23]);
        }
        ScheduleTable table3 = this.tables[2];
        dataOutputStream.writeByte((byte) table3.rows.size());
        for (int i = 0; i < table3.rows.size(); i++) {
            int[] row = (int[]) table3.rows.elementAt(i);
            dataOutputStream.writeShort((short) row[0]);
            dataOutputStream.writeShort((short) row[1]);
            dataOutputStream.writeByte((byte) row[2]);
        }
        ScheduleTable table4 = this.tables[4];
        dataOutputStream.writeShort((short) table4.rows.size());
        for (int i = 0; i < table4.rows.size(); i++) {
            int[] row = (int[]) table4.rows.elementAt(i);
            dataOutputStream.writeShort((short) row[0]);
            dataOutputStream.writeByte((byte) row[1]);
            dataOutputStream.writeInt(row[2]);
        }
        ScheduleTable table5 = this.tables[3];
        dataOutputStream.writeShort((short) table5.rows.size());
        for (int i = 0; i < table5.rows.size(); i++) {
            int[] row = (int[]) table5.rows.elementAt(i);
            dataOutputStream.writeShort((short) row[0]);
            dataOutputStream.writeShort((short) row[1]);
            dataOutputStream.writeByte((byte) row[2]);
            dataOutputStream.writeByte((byte) row[3]);
            dataOutputStream.writeShort((short) row[4]);
            dataOutputStream.writeShort((short) row[5]);
            dataOutputStream.writeByte((byte) row[6]);
        }
        ScheduleTable table6 = this.tables[5];
        dataOutputStream.writeShort((short) table6.rows.size());
        for (int i = 0; i < table6.rows.size(); i++) {
            int[] row = (int[]) table6.rows.elementAt(i);
            dataOutputStream.writeShort((short) row[0]);
            dataOutputStream.writeInt(row[1]);
            dataOutputStream.writeByte((byte) row[2]);
            dataOutputStream.writeInt(row[3]);
        }
        ScheduleTable table7 = this.tables[7];
        dataOutputStream.writeShort((short) table7.rows.size());
        for (int i = 0; i < table7.rows.size(); i++) {
            int[] row = (int[]) table7.rows.elementAt(i);
            dataOutputStream.writeShort((short) row[0]);
            dataOutputStream.writeShort((short) row[1]);
            dataOutputStream.writeShort((short) row[2]);
            dataOutputStream.writeInt(row[3]);
        }
        ScheduleTable table8 = this.tables[6];
        dataOutputStream.writeShort((short) table8.rows.size());
        for (int i = 0; i < table8.rows.size(); i++) {
            int[] row = (int[]) table8.rows.elementAt(i);
            dataOutputStream.writeShort((short) row[0]);
            dataOutputStream.writeInt(row[1]);
            dataOutputStream.writeInt(row[2]);
            dataOutputStream.writeInt(row[3]);
            dataOutputStream.writeInt(row[4]);
            dataOutputStream.writeShort((short) row[5]);
        }
    }

    /**
     * Rebuilds preset day m (0 to 11) in tables[2] and its exercise links in tables[3] from
     * /res/ft.bin. Each exercise takes two bytes: an id looked up in tableExerciseInfo, and a
     * packed byte whose top 3 bits and low 5 bits become the link's second and third values. For
     * example, 0x6C gives 3 and 12, the defaults addExerciseDay uses. The starting weight comes
     * from calcFirstWeight with bits 8 to 13 and bit 0 of the info row's column 2.
     */
    public final void loadPresetDay(int m) {
        // The user's setting is saved here and put back at the end, so only the preset build sees
        // the forced value set below.
        byte sex = this.midlet.options_sex;
        ScheduleTable dayTable = this.tables[2];
        ScheduleTable table = this.tables[3];
        int[] day = dayTable.rowById(m);
        // A preset day with no row gets a new one. Otherwise its old exercise rows are dropped
        // first so a reload does not duplicate them.
        if (day == null) {
            dayTable.addKeyRow(0, 0);
            day = dayTable.current;
        } else {
            removeDaysOf(m);
        }
        // the first six presets are loaded with the male setting
        this.midlet.options_sex = (byte) ((m < 6) ? 1 : 0);
        DataReader dataReader = new DataReader("/res/ft.bin");
        dataReader.attachTables(this.midlet.dis_tipsOffset, this.midlet.dis_tipsData);
        // Entries 9 to 11 of PRESET_OFFSETS equal entries 3 to 5, so presets 9 to 11 read the same
        // data as 3 to 5 but are built with the setting 0 instead of 1.
        dataReader.skip(PRESET_OFFSETS[m]);
        // addString returns -1 for an empty name, which getString shows as the empty string; each
        // reload appends a new pool entry.
        day[1] = addString(dataReader.readString());
        day[2] = dataReader.readByte();
        // Column 2 of the day row holds the number of exercise rows. addExerciseDay later uses it
        // as the next position.
        for (int i = 0; i < day[2]; i++) {
            byte exerciseId = dataReader.readByte();
            int[] info = this.midlet.tableExerciseInfo.rowById(exerciseId);
            byte weightClass = (byte) ((info[2] >>> 8) & 0x3f);
            byte weightFlag = (byte) (info[2] & 1);
            byte packed = dataReader.readByte();
            // m becomes the link's day id (the column removeDaysOf matches) and i its position, so
            // positions run from 0 to count minus one.
            table.addSixFieldRow(exerciseId, (packed & 0xff) >>> 5, packed & 0x1f, FitnessMidlet.calcFirstWeight(weightClass, weightFlag, info[0]), m, i);
        }
        this.midlet.options_sex = sex;
    }

    /**
     * Must run before readData: it sets builtInExerciseCount and baseStringCount, which readData
     * relies on to know where the saved data starts.
     */
    public final void loadBase() throws IOException {
        this.tables[0].clearRows();
        DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/res/basa.myres"));
        byte count = in.readByte();
        this.builtInExerciseCount = count;
        ScheduleTable table = this.tables[0];
        for (byte i = 0; i < count; i = (byte) (i + 1)) {
            String name = AppContext.readString(in);
            byte flags = in.readByte();
            short value = in.readShort();
            byte high = in.readByte();
            // Each record is a name, a flags byte, a short value and a high byte. Bit 7 of flags
            // becomes the separate negative field, bits 0 to 5 the class, and bit 6 joins the high
            // byte in the last value. Example: flags 0xC5 with high 2 give class 5, negative 1 and
            // last value 1 | 2 << 8 = 513.
            int negative = flags < 0 ? 1 : 0;
            table.addPackedRow(addString(name), (byte) (flags & 0x3f), (byte) negative, value, -1, (flags & 0x40) >> 6 | high << 8);
        }
        in.close();
        this.tables[2].clearRows();
        this.tables[3].clearRows();
        // Tables 2 and 3 are emptied first, so every preset day is rebuilt from scratch.
        for (int m = 0; m < 12; m++) {
            this.loadPresetDay(m);
        }
        // Everything added so far, the built-in and preset names, counts as base and is not
        // written by write.
        this.baseStringCount = this.strings.size();
    }

    /**
     * Reads write's layout back in the same table order. It expects to run once, right after
     * loadBase: strings are appended after baseStringCount, and user exercises are appended after
     * the built-in rows of tables[0], which is not cleared, while tables 1 to 7 are.
     */
    public final void readData(DataInputStream dataInputStream) throws IOException {
        short count = dataInputStream.readShort();
        // Runs count minus baseStringCount times, matching the entries write emitted; a 0 flag
        // adds null to keep later indexes aligned.
        for (int i = this.baseStringCount; i < count; i++) {
            if (dataInputStream.readByte() == 1) {
                this.strings.addElement(dataInputStream.readUTF());
            } else {
                this.strings.addElement(null);
            }
        }
        for (int i = 1; i < this.tables.length; i++) {
            this.tables[i].clearRows();
        }
        ScheduleTable table = this.tables[0];
        // Only the sort column of each built-in row is restored; the rest stays as loaded from
        // basa.myres.
        for (int i = 0; i < this.builtInExerciseCount; i++) {
            ((int[]) table.rows.elementAt(i))[4] = dataInputStream.readShort();
        }
        for (int n = dataInputStream.readShort(); n > 0; n--) {
            int[] row = new int[6];
            row[0] = dataInputStream.readShort();
            row[1] = dataInputStream.readShort();
            row[2] = dataInputStream.readInt();
            row[3] = dataInputStream.readShort();
            row[4] = dataInputStream.readShort();
            row[5] = dataInputStream.readInt();
            table.rows.addElement(row);
        }
        table.resetNextId();
        ScheduleTable table2 = this.tables[1];
        // readByte is signed, and the n > 0 loop stops at once for a negative count.
        for (int n = dataInputStream.readByte(); n > 0; n--) {
            int[] row = new int[24];
            row[0] = dataInputStream.readByte();
            // Unpacked with the same bit positions write uses; each field reads back only as many
            // low bits as its slot holds.
            final int packed = dataInputStream.readInt();
            row[1] = packed >>> 31;
            row[2] = dataInputStream.readShort();
            row[3] = (packed >>> 28) & 3;
            row[4] = dataInputStream.readShort();
            row[5] = (packed >>> 20) & 0xff;
            row[6] = (packed >>> 16) & 0xf;
            row[7] = (packed >>> 12) & 0xf;
            for (int j = 0; j < 10; j++) {
                row[8 + j] = dataInputStream.readShort();
            }
            row[18] = dataInputStream.readInt();
            row[19] = packed & 1;
            row[20] = packed >>> 4 & 0xff;
            row[21] = dataInputStream.readShort();
            row[22] = packed >>> 1 & 3;
            row[23] = dataInputStream.readInt();
            table2.rows.addElement(row);
        }
        table2.resetNextId();
        ScheduleTable table3 = this.tables[2];
        for (int n = dataInputStream.readByte(); n > 0; n--) {
            int[] row = new int[3];
            row[0] = dataInputStream.readShort();
            row[1] = dataInputStream.readShort();
            row[2] = dataInputStream.readByte();
            table3.rows.addElement(row);
        }
        table3.resetNextId();
        ScheduleTable table4 = this.tables[4];
        for (int n = dataInputStream.readShort(); n > 0; n--) {
            int[] row = new int[3];
            row[0] = dataInputStream.readShort();
            row[1] = dataInputStream.readByte();
            row[2] = dataInputStream.readInt();
            table4.rows.addElement(row);
        }
        table4.resetNextId();
        ScheduleTable table5 = this.tables[3];
        for (int n = dataInputStream.readShort(); n > 0; n--) {
            int[] row = new int[7];
            row[0] = dataInputStream.readShort();
            row[1] = dataInputStream.readShort();
            row[2] = dataInputStream.readByte();
            row[3] = dataInputStream.readByte();
            row[4] = dataInputStream.readShort();
            row[5] = dataInputStream.readShort();
            row[6] = dataInputStream.readByte();
            table5.rows.addElement(row);
        }
        table5.resetNextId();
        ScheduleTable table6 = this.tables[5];
        for (int n = dataInputStream.readShort(); n > 0; n--) {
            int[] row = new int[4];
            row[0] = dataInputStream.readShort();
            row[1] = dataInputStream.readInt();
            row[2] = dataInputStream.readByte();
            row[3] = dataInputStream.readInt();
            table6.rows.addElement(row);
        }
        table6.resetNextId();
        ScheduleTable table7 = this.tables[7];
        for (int n = dataInputStream.readShort(); n > 0; n--) {
            int[] row = new int[4];
            row[0] = dataInputStream.readShort();
            row[1] = dataInputStream.readShort();
            row[2] = dataInputStream.readShort();
            row[3] = dataInputStream.readInt();
            table7.rows.addElement(row);
        }
        table7.resetNextId();
        ScheduleTable table8 = this.tables[6];
        for (int n = dataInputStream.readShort(); n > 0; n--) {
            int[] row = new int[6];
            row[0] = dataInputStream.readShort();
            row[1] = dataInputStream.readInt();
            row[2] = dataInputStream.readInt();
            row[3] = dataInputStream.readInt();
            row[4] = dataInputStream.readInt();
            row[5] = dataInputStream.readShort();
            table8.rows.addElement(row);
        }
        table8.resetNextId();
    }

    /**
     * For ids below builtInExerciseCount, the text is read from desc.myres as a short length and
     * then that many chars at the stored offset. Other exercises use the pool string at column 3
     * of their tables[0] row.
     */
    public final String getExerciseDescription(int exerciseId) {
        if (exerciseId < this.builtInExerciseCount) {
            try {
                this.descReader.rewind();
                int offset = this.descOffsets[exerciseId];
                // offsets are stored as unsigned shorts
                if (offset < 0) {
                    // Example: a stored -2 becomes 65534.
                    offset += 65536;
                }
                this.descReader.skip(offset);
                short length = this.descReader.readShort();
                return String.valueOf(this.descReader.readChars(length));
            } catch (Exception ee) {
                // Any read failure is reported through bsod, and the empty string is returned
                // instead of the exception propagating.
                this.midlet.bsod(this, "getExcerciseDescription", ee, String.valueOf(exerciseId));
                return EMPTY_STRING;
            }
        }
        return getString(this.tables[0].rowById(exerciseId)[3]);
    }

    /**
     * Each built-in id gets its own image key built from 3000 plus the id; every user exercise
     * shares the key built from 2162.
     */
    public final int getExerciseNameId(int exerciseId) {
        if (exerciseId < this.builtInExerciseCount) {
            return FitnessCanvas.makeImageKey(3000 + exerciseId, 0, 0);
        }
        return FitnessCanvas.makeImageKey(2162, 0, 0);
    }

    public final String getRecordName(int[] record) {
        return getString(record[1]);
    }

    /**
     * Returns null, not the empty string, when tables[0] has no such row; a row whose name index
     * is -1 yields the empty string.
     */
    public final String getRecordNameById(int recordId) {
        final int[] record = this.tables[0].rowById(recordId);
        if (record == null) {
            return null;
        }
        return getString(record[1]);
    }

    /**
     * Empty or null input is not stored and gives -1; any other string is appended even if equal
     * to an existing entry, and its index is returned.
     */
    public final int addString(String item) {
        if (item == null || item.length() == 0) {
            return -1;
        }
        this.strings.addElement(item);
        return this.strings.size() - 1;
    }

    /**
     * No -1 check: index must be an existing slot.
     */
    public final void setString(int index, String value) {
        this.strings.setElementAt(value, index);
    }

    /**
     * Cleared slots return null, not the empty string.
     */
    public final String getString(int index) {
        if (index == -1) {
            return EMPTY_STRING;
        }
        return (String) this.strings.elementAt(index);
    }

    /**
     * The slot is set to null instead of removed, so indexes held by other rows stay valid; -1 is
     * ignored.
     */
    public final void clearString(int n) {
        if (n != -1) {
            this.strings.setElementAt(null, n);
        }
    }

    /**
     * Column 6 is the exercise's position within its day, and column 2 of the day row is the day's
     * count. up moves it toward 0 by swapping with the neighbouring row. Returns false at either
     * end.
     */
    public final boolean moveExercise(int exerciseId, int dayId, boolean up) {
        int[] exercise = this.midlet.tableExercise.rowById(exerciseId);
        int[] exerciseDay = this.midlet.tableExerciseDay.rowById(dayId);
        int position = exercise[6];
        int count = exerciseDay[2];
        if (up) {
            if (position == 0) {
                return false;
            }
            // Example: count 4, position 2 moving up; the row at position 1 becomes 2 and this row
            // becomes 1.
            this.midlet.tableExercise.rowByPair(dayId, position - 1)[6] = position;
            exercise[6] = position - 1;
        } else {
            if (position == count - 1) {
                return false;
            }
            this.midlet.tableExercise.rowByPair(dayId, position + 1)[6] = position;
            exercise[6] = position + 1;
        }
        return true;
    }

    /**
     * up moves the entry toward slot 0. Column 7 is the count, and entries start at column 8.
     * Returns false at either end.
     */
    public final boolean swapScheduleItem(int scheduleId, int column, boolean up) {
        // Example: slots [A, B, C] with count 3 and column 2 moving up: swapped is B, slot 1
        // becomes C, slot 2 becomes B, giving [A, C, B].
        final int[] table = this.midlet.tableShedule.rowById(scheduleId);
        int count = table[7];
        int swapped;
        if (up) {
            if (column == 0) {
                return false;
            }
            swapped = table[8 + column - 1];
            table[8 + column - 1] = table[8 + column];
        } else {
            if (column == count - 1) {
                return false;
            }
            swapped = table[8 + column + 1];
            table[8 + column + 1] = table[8 + column];
        }
        table[8 + column] = swapped;
        return true;
    }

    /**
     * Finds the scheduled day of the current schedule (column 0 of dump_row_shedule) dated from
     * and moves it to date; the schedule status is refreshed even if no such day exists.
     */
    public final void setScheduledDayDate(int from, int date) {
        final int[] day = this.midlet.tableSheduledDay.rowByTypeAndKey(from, this.midlet.dump_row_shedule[0]);
        if (day != null) {
            day[2] = date;
        }
        updateStatus(this.midlet.dump_row_shedule[0]);
    }

    /**
     * Moves the current schedule's earliest scheduled day after today to today. Example: today 10
     * with days on 12 and 15; the 12 becomes 10 and the 15 stays. If no later day exists nothing
     * moves, but updateStatus still runs.
     */
    public final void markTodayTrained() {
        int[] dumpRow = this.midlet.dump_row_shedule;
        this.midlet.tableSheduledDay.filterMode = 0;
        int[] firstMatch = this.midlet.tableSheduledDay.firstMatch();
        int lowestDate = Integer.MAX_VALUE;
        int[] candidate = null;
        while (firstMatch != null) {
            // The strict > keeps today's own entry from being picked; lowestDate starts at
            // Integer.MAX_VALUE, so the first later day always passes the last test.
            if (firstMatch[1] == dumpRow[0] && firstMatch[2] > this.midlet.canvas.currentDate && lowestDate > firstMatch[2]) {
                lowestDate = firstMatch[2];
                candidate = firstMatch;
            }
            firstMatch = this.midlet.tableSheduledDay.nextMatch();
        }
        if (candidate != null) {
            candidate[2] = this.midlet.canvas.currentDate;
        }
        updateStatus(dumpRow[0]);
    }

    /**
     * Appends a link with the values 3 and 12 and weight 0 at the end of the day. The
     * post-increment gives it the old count as its position and then raises the count; for
     * example, count 4 gives position 4 and count 5. Throws if dayId has no row in tables[2].
     */
    public static final int addExerciseDay(int dayId, int exerciseId) {
        final int[] day = instance.tables[2].rowById(dayId);
        return instance.tables[3].addSixFieldRow(exerciseId, 3, 12, 0, dayId, day[2]++);
    }

    /**
     * Removes every tables[3] row whose column 5 is dayId. The index does not advance after a
     * removal because the Vector shifts the next row into it. The day's count in tables[2] is left
     * unchanged.
     */
    public static final void removeDaysOf(int dayId) {
        final ScheduleTable table = instance.tables[3];
        int i = 0;
        while (i < table.rows.size()) {
            if (((int[]) table.rows.elementAt(i))[5] == dayId) {
                table.rows.removeElementAt(i);
                continue;
            }
            i++;
        }
    }

    /**
     * Removes one link and closes the gap: later links of the same day move up one position and
     * the count drops, keeping positions 0 to count minus one. Example: count 5; removing position
     * 1 turns 2, 3, 4 into 1, 2, 3 and leaves count 4.
     */
    public static final void removeExerciseDay(int linkExerciseId) {
        final int[] row = instance.tables[3].rowById(linkExerciseId);
        if (row != null) {
            final int[] table = instance.tables[2].rowById(row[5]);
            if (table != null) {
                // Uses the count before it is decremented, so the last position is included.
                for (int i = row[6] + 1; i < table[2]; i++) {
                    instance.tables[3].rowByPair(table[0], i)[6]--;
                }
                if (table[2] > 0) {
                    table[2]--;
                }
            }
            instance.tables[3].removeRowById(linkExerciseId);
        }
    }

    /**
     * Checks only the first schedule[7] slots from column 8.
     */
    public static final boolean containsDay(int[] schedule, int dayId) {
        for (int i = 0; i < schedule[7]; i++) {
            if (schedule[8 + i] == dayId) {
                return true;
            }
        }
        return false;
    }

    public final void removeFromSchedule(int index, int scheduleId) {
        removeDayAt(index, this.tables[1].rowById(scheduleId));
    }

    /**
     * Shifts later slots left and lowers the count; the old last slot keeps a copy that now lies
     * past the count. Example: [A, B, C] at index 0 becomes [B, C] with count 2. A null schedule
     * or index -1 changes nothing.
     */
    private static void removeDayAt(int index, int[] schedule) {
        if (schedule != null && index != -1) {
            for (int i = index; i < schedule[7] - 1; i++) {
                schedule[8 + i] = schedule[9 + i];
            }
            schedule[7]--;
        }
    }

    /**
     * Removes every occurrence of the id from every schedule in tables[1], then the tables[3] rows
     * whose column 5 is that id, then its tables[4] row.
     */
    public final void removeExercise(int exerciseId) {
        final ScheduleTable table = this.tables[1];
        for (int i = 0; i < table.rows.size(); i++) {
            final int[] routine = (int[]) table.rows.elementAt(i);
            for (int j = 0; j < routine[7]; j++) {
                if (routine[8 + j] == exerciseId) {
                    removeDayAt(j, routine);
                    // j steps back because removeDayAt moved the next slot into j, and that slot
                    // must be checked too, as in [X, X, Y].
                    j--;
                }
            }
        }
        removeDaysOf(exerciseId);
        this.tables[4].removeRowById(exerciseId);
    }

    /**
     * Acts on the row firstRowOfType returns from tables[1]. It removes each of that schedule's
     * day rows from tableExerciseDay together with their links, then the schedule row and all its
     * scheduled days. Slots whose day row is missing are skipped.
     */
    public static final void removeCurrentSchedule() {
        final ScheduleTable table = instance.tables[1];
        final FitnessMidlet midlet = instance.midlet;
        final int[] schedule = table.firstRowOfType();
        if (schedule != null) {
            for (int i = 0; i < schedule[7]; i++) {
                final int[] exerciseDay = midlet.tableExerciseDay.rowById(schedule[8 + i]);
                if (exerciseDay != null) {
                    removeDaysOf(exerciseDay[0]);
                    midlet.tableExerciseDay.removeRowById(schedule[8 + i]);
                }
            }
            table.removeRowById(schedule[0]);
            clearScheduledDays(schedule[0]);
        }
    }

    /**
     * Takes every scheduled day of the schedule, from its column 2 date through the day before
     * today, out of tableSheduledDay. With flag set, each one becomes a tableStatTrain row with
     * the same date and -1 and 0 as its other values.
     */
    public static final void fillScheduleDays(int scheduleIndex, boolean flag) {
        final FitnessMidlet midlet = instance.midlet;
        final int[] schedule = midlet.tableShedule.rowById(scheduleIndex);
        if (schedule != null) {
            // currentDate - 1 sorts below today even on the first day of a month, because the
            // packed form orders by year, then month, then day, and day 0 of a month sorts after
            // the whole previous month.
            midlet.tableSheduledDay.setRangeSlot(schedule[2], midlet.canvas.currentDate - 1, scheduleIndex);
            int[] match = midlet.tableSheduledDay.firstMatch();
            while (match != null) {
                if (flag) {
                    midlet.tableStatTrain.addTimedRow(match[2], -1, 0, scheduleIndex);
                }
                // removeCurrentAndNext returns the following match, so no row is skipped.
                match = midlet.tableSheduledDay.removeCurrentAndNext();
            }
        }
    }

    /**
     * Removes every tableSheduledDay row whose column 1 is the schedule id.
     */
    public static final void clearScheduledDays(int scheduleIndex) {
        final FitnessMidlet midlet = instance.midlet;
        midlet.tableSheduledDay.filterMode = 0;
        int[] match = midlet.tableSheduledDay.firstMatch();
        while (match != null) {
            if (match[1] == scheduleIndex) {
                match = midlet.tableSheduledDay.removeCurrentAndNext();
            } else {
                match = midlet.tableSheduledDay.nextMatch();
            }
        }
    }

    /** Adds months to a date packed as year << 16 | month << 8 | day. */
    public static final int addMonths(int date, int m) {
        // Months run 0 to 11 and a single wrap into the next year is handled. The result's day is
        // whatever daysInMonth gives for the target month and year, not the input day. Example:
        // month 11 plus 2 is 13, so month 1 of the next year.
        int year = date >> 16;
        int month = date >> 8 & 0xff;
        int unused = 0;
        if ((month += m) > 11) {
            month -= 12;
            year++;
        }
        return year << 16 | month << 8 | CalendarScreen.daysInMonth(month, year);
    }

    public static final void resetSchedule(int scheduleIndex) {
        // Clearing first makes generateSchedule start from today, since it otherwise continues
        // after the latest day already scheduled.
        clearScheduledDays(scheduleIndex);
        generateSchedule(scheduleIndex);
    }

    /**
     * Adds to tableSheduledDay, for this schedule, each date from the start point through endDate
     * whose weekday matches column 5 and that is not already present.
     */
    public static final void generateSchedule(int scheduleIndex) {
        final FitnessMidlet midlet = instance.midlet;
        final int[] schedule = midlet.tableShedule.rowById(scheduleIndex);
        if (schedule != null) {
            // Two months ahead, with the day set by addMonths from daysInMonth for that month.
            final int endDate = addMonths(midlet.canvas.currentDate, 2);
            int date = midlet.canvas.currentDate;
            midlet.tableSheduledDay.filterMode = 0;
            int[] day = midlet.tableSheduledDay.firstMatch();
            // Starts from the latest date already scheduled for this schedule when it is after
            // today, so repeated calls extend the schedule rather than restart it.
            while (day != null) {
                if (day[1] == scheduleIndex && day[2] > date) {
                    date = day[2];
                }
                day = midlet.tableSheduledDay.nextMatch();
            }
            int previous = 0;
            boolean flag;
            // If tableStatTrain already has a row keyed by the start date, the loop begins by
            // advancing, so that date is never added; otherwise the start date itself is checked.
            if (midlet.tableStatTrain.findRowByKey(date) != null) {
                previous = date;
                flag = false;
            } else {
                flag = true;
            }
            // The loop alternates between two steps: checking and possibly adding the current
            // date (a weekday of the schedule not yet scheduled), then advancing one day from it.
            // It stops only once the date passes endDate.
            while (true) {
                if (flag) {
                    if (date > endDate) {
                        return;
                    }
                    // The existence check keeps the start date, often one already scheduled, from
                    // being added twice.
                    if (FitnessMidlet.getDayInWeek2(schedule[5], date) && midlet.tableSheduledDay.rowByTypeAndKey(date, scheduleIndex) == null) {
                        midlet.tableSheduledDay.addRowPair(scheduleIndex, date);
                    }
                    previous = date;
                    flag = false;
                } else {
                    date = FitnessMidlet.addDayInDate(previous);
                    flag = true;
                }
            }
        }
    }

    /**
     * Sets schedule columns 18 and 19 from the last row of tableStatTrain, whatever schedule that
     * row names: 18 takes its column 1, and 19 is 1 when its column 2 is positive. With no rows,
     * both are 0.
     */
    public static final void updateStatus(int scheduleIndex) {
        final FitnessMidlet midlet = instance.midlet;
        final int[] schedule = midlet.tableShedule.rowById(scheduleIndex);
        if (schedule != null) {
            int size;
            if ((size = midlet.tableStatTrain.rows.size()) > 0) {
                final int[] last = (int[]) midlet.tableStatTrain.rows.elementAt(size - 1);
                schedule[18] = last[1];
                schedule[19] = last[2] > 0 ? 1 : 0;
                return;
            }
            schedule[18] = 0;
            schedule[19] = 0;
        }
    }

    public static final boolean hasAdjacentDay(int from, int date, int scheduleIndex) {
        // True when the schedule has a day on the date just before or just after date.
        final FitnessMidlet midlet = instance.midlet;
        int previousDay = FitnessMidlet.subDayInDate(date);
        // The from date is excluded, so a moved day never counts as its own neighbour.
        if (from != previousDay && midlet.tableSheduledDay.rowByTypeAndKey(previousDay, scheduleIndex) != null) {
            return true;
        }
        int nextDay = FitnessMidlet.addDayInDate(date);
        if (from != nextDay && midlet.tableSheduledDay.rowByTypeAndKey(nextDay, scheduleIndex) != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the name (column 4, through midlet.db) of the first schedule whose slots hold
     * dayIndex, or null if none does.
     */
    public static final String getSchedulePlanName(int dayIndex) {
        final FitnessMidlet midlet = instance.midlet;
        midlet.tableShedule.filterMode = 0;
        int[] match = midlet.tableShedule.firstMatch();
        while (match != null) {
            for (int i = 0; i < match[7]; i++) {
                if (match[8 + i] == dayIndex) {
                    return midlet.db.getString(match[4]);
                }
            }
            match = midlet.tableShedule.nextMatch();
        }
        return null;
    }

    /**
     * Finds the first tableExercise row whose column 1 is exerciseId and returns the name of the
     * day its column 5 points to; null if none matches.
     */
    public final String getExerciseNameForDay(int exerciseId) {
        for (int i = 0; i < this.midlet.tableExercise.rows.size(); i++) {
            final int[] row = (int[]) this.midlet.tableExercise.rows.elementAt(i);
            if (row[1] == exerciseId) {
                return getString(this.midlet.tableExerciseDay.rowById(row[5])[1]);
            }
        }
        return null;
    }

    /**
     * Searches only user exercises for an exact match and returns the row's index within
     * tables[0], not its id; -1 if none matches.
     */
    public final int findExerciseByName(String name) {
        final ScheduleTable table = this.tables[0];
        for (int i = this.builtInExerciseCount; i < table.rows.size(); i++) {
            if (getString(((int[]) table.rows.elementAt(i))[1]).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the column 0 id of the first day whose name matches exactly, or -1.
     */
    public static final int findExerciseDayByName(String name) {
        final FitnessMidlet midlet = instance.midlet;
        midlet.tableExerciseDay.filterMode = 0;
        int[] match = midlet.tableExerciseDay.firstMatch();
        while (match != null) {
            if (midlet.db.getString(match[1]).equals(name)) {
                return match[0];
            }
            match = midlet.tableExerciseDay.nextMatch();
        }
        return -1;
    }

    /**
     * Returns the column 0 id of the first schedule whose column 4 name matches exactly, or -1.
     */
    public static final int findScheduleByName(String name) {
        final FitnessMidlet midlet = instance.midlet;
        midlet.tableShedule.filterMode = 0;
        int[] match = midlet.tableShedule.firstMatch();
        while (match != null) {
            if (midlet.db.getString(match[4]).equals(name)) {
                return match[0];
            }
            match = midlet.tableShedule.nextMatch();
        }
        return -1;
    }

    /**
     * A missing key gives null, which removeStatTrain ignores.
     */
    public final void removeTrainingByIndex(int index) {
        removeStatTrain(this.tables[5].findRowByKey(index));
    }

    /**
     * Removes the row from tableStatTrain by its id. When its column 2 is positive, it also
     * removes every tables[7] row matched by setIdFilter and matchFrom for that id and returns
     * true. Returns false if stat is null, or if column 2 is 0 or less even though the row was
     * removed.
     */
    public final boolean removeStatTrain(int[] stat) {
        if (stat != null) {
            this.midlet.tableStatTrain.removeRowById(stat[0]);
            if (stat[2] > 0) {
                final ScheduleTable set = this.tables[7];
                set.setIdFilter(stat[0]);
                int[] row = set.matchFrom(stat[0]);
                while (row != null) {
                    row = set.removeCurrentAndNext();
                }
                return true;
            }
        }
        return false;
    }
}
