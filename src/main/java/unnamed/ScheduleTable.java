/*
 * Holds int[] rows in a Vector. Slot 0 of each row is an id taken from nextId, and the other slots
 * depend on which add method built the row. Some adders append in call order; others insert so
 * that column 1 stays ascending, which the binary search in searchIndex needs. A scan starts with
 * firstMatch or matchFrom and continues with nextMatch, which returns rows passing the filter
 * chosen by the last set method; current tracks the latest added row.
 */
package unnamed;

import java.util.Vector;

public final class ScheduleTable {

    /**
     * The row most recently appended or inserted, or after resetNextId the last row; null when the
     * table is empty.
     */
    public int[] current;
    /**
     * Index just past the row nextMatch last returned; removeCurrentAndNext depends on this.
     */
    public int cursorIndex;
    public int rangeLow;
    public int rangeHigh;
    public int matchKey;
    public int matchValue;
    public int matchId;
    public int matchSlot;
    /**
     * resetNextId sets this to one more than the last row's id, so a removed last row's id is
     * handed out again.
     */
    public int nextId;
    /**
     * Selects the test in accepts: 1, 3, 5, 7 or 8; any other value, including the initial 0,
     * accepts every row.
     */
    public int filterMode;
    public Vector rows;
    /**
     * When true, nextMatch stops at the first rejected row instead of skipping past it.
     */
    public boolean singleMatch;

    public ScheduleTable() {
        singleMatch = false;
        this.nextId = 0;
        this.rows = new Vector();
        return;
    }

    public final void clearRows() {
        this.rows.removeAllElements();
        this.current = null;
        return;
    }

    private int appendRow(int[] row) {
        // Appending does not keep column 1 ordered, and binary searches over column 1 assume
        // ascending keys.
        row[0] = this.nextId;
        this.rows.addElement(row);
        this.current = row;
        int assigned = this.nextId;
        this.nextId++;
        return assigned;
    }

    /**
     * Moves back from position index over rows whose column holds the same value, giving the first
     * row of that run. index must be in range when the table is not empty.
     */
    private int firstIndexOf(int index, int column) {
        if (this.rows.size() > 0) {
            int target = ((int[]) this.rows.elementAt(index))[column];
            while ((index > 0) && (((int[]) this.rows.elementAt(index - 1))[column] == target)) {
                index--;
            }
        }
        return index;
    }

    /**
     * Mirror of firstIndexOf, walking forward to the last row of the run; keys 3,5,5,5,7 from
     * index 1 give 3.
     */
    private int lastIndexOf(int index, int column) {
        if (this.rows.size() > 0) {
            int target = ((int[]) this.rows.elementAt(index))[column];
            while ((index < this.rows.size() - 1) && (((int[]) this.rows.elementAt(index + 1))[column] == target)) {
                index++;
            }
        }
        return index;
    }

    /**
     * Binary search on a column assumed ascending. A target at or below the first key gives 0 (as
     * does an empty table), and one at or above the last key gives the last index. Otherwise it
     * returns an equal key's index or the first larger key; for example, keys 1,3,5,7 with target
     * 4 trace mid 1, 2, 1 and return 2.
     */
    private int searchIndex(int target, int column) {
        if (this.rows.size() == 0) {
            return 0;
        }
        int lo = 0;
        int hi = this.rows.size() - 1;
        if (((int[]) this.rows.elementAt(0))[column] >= target) {
            return 0;
        }
        if (((int[]) this.rows.elementAt(this.rows.size() - 1))[column] <= target) {
            return this.rows.size() - 1;
        }
        while (lo < hi) {
            // Parsed as (lo + hi) >> 1, since + binds tighter than >>.
            int mid = lo + hi >> 1;
            int val = ((int[]) this.rows.elementAt(mid))[column];
            if (val == target) {
                return mid;
            }
            if (val > target) {
                if (hi == mid) {
                    hi = mid - 1;
                } else {
                    hi = mid;
                }
            } else if (lo == mid) {
                lo = mid + 1;
            } else {
                lo = mid;
            }
        }
        return lo;
    }

    /**
     * Places the row so the given column stays ascending, gives it the next id, makes it current
     * and returns that id.
     */
    private int insertRow(int[] row, int column) {
        row[0] = this.nextId;
        if (this.rows.size() > 0) {
            // With no equal key, searchIndex gives the first larger key, whose place the row takes
            // (or the last row, when every key is smaller). Inserting after the end of an equal
            // run keeps equal keys in the order they were added.
            int idx = searchIndex(row[column], column);
            if (((int[]) this.rows.elementAt(idx))[column] <= row[column]) {
                idx = lastIndexOf(idx, column) + 1;
            }
            this.rows.insertElementAt(row, idx);
        } else {
            this.rows.addElement(row);
        }
        this.current = row;
        int assigned = this.nextId;
        this.nextId++;
        return assigned;
    }

    /**
     * Removes only the first row with this id, then recomputes current and nextId from the last
     * row even when nothing matched.
     */
    public final void removeRowById(int id) {
        for (int i = 0; i < this.rows.size(); i++) {
            if (((int[]) this.rows.elementAt(i))[0] == id) {
                this.rows.removeElementAt(i);
                break;
            }
        }
        resetNextId();
    }

    /**
     * Precondition: the last nextMatch returned a row, so cursorIndex - 1 is that row. After
     * removal the following row shifts into cursorIndex - 1, and matching resumes there.
     */
    public final int[] removeCurrentAndNext() {
        cursorIndex--;
        this.rows.removeElementAt(cursorIndex);
        return nextMatch();
    }

    public final void resetNextId() {
        // An empty table restarts ids at 0.
        if (this.rows.size() == 0) {
            this.current = null;
            this.nextId = 0;
        } else {
            this.current = (int[]) this.rows.elementAt(this.rows.size() - 1);
            this.nextId = this.current[0] + 1;
        }
    }

    /**
     * Starts a scan over the whole table that skips rejected rows.
     */
    public final int[] firstMatch() {
        this.cursorIndex = 0;
        this.singleMatch = false;
        return nextMatch();
    }

    /**
     * Starts at the first row of the run whose column-1 key equals key, or where searchIndex lands
     * when none does. Rows are returned only while they keep passing the filter, so this assumes
     * column 1 is sorted.
     */
    public final int[] matchFrom(int key) {
        this.cursorIndex = searchIndex(key, 1);
        this.cursorIndex = firstIndexOf(this.cursorIndex, 1);
        this.singleMatch = true;
        return nextMatch();
    }

    public final int[] nextMatch() {
        // Returns null at the end of the table or, in singleMatch mode, at the first rejected row,
        // leaving cursorIndex on that row.
        while (this.cursorIndex < this.rows.size()) {
            int[] row = (int[]) this.rows.elementAt(this.cursorIndex);
            boolean passesFilter = accepts(row);

            if (passesFilter) {
                this.cursorIndex++;
                return row;
            }
            if (this.singleMatch) break;
            this.cursorIndex++;
        }
        return null;
    }

    /**
     * Linear scan over all rows; null when no row has this id.
     */
    public final int[] rowById(int id) {
        for (int i = 0; i < this.rows.size(); i++) {
            if (((int[]) this.rows.elementAt(i))[0] == id) {
                return (int[]) this.rows.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Replaces a row whose column-1 key equals timestamp, then inserts the new row in timestamp
     * order and returns its id. It also updates row cardioId of the midlet's tableShedule if that
     * row's slot 18 is not later than timestamp: slot 18 becomes timestamp, and slot 19 becomes 1
     * for a positive durationSec, otherwise 0.
     */
    public final int addTimedRow(int timestamp, int durationSec, int distance, int cardioId) {
        int assigned;
        // searchIndex returns a nearest index when the timestamp is absent, so the equality test
        // decides whether anything is removed.
        if (this.rows.size() > 0 && ((int[]) this.rows.elementAt(assigned = searchIndex(timestamp, 1)))[1] == timestamp) {
            this.rows.removeElementAt(assigned);
        }
        int[] row;
        if ((row = WorkoutData.instance.midlet.tableShedule.rowById(cardioId)) != null && row[18] <= timestamp) {
            row[18] = timestamp;
            row[19] = durationSec > 0 ? 1 : 0;
        }
        int[] newRow = new int[4];
        newRow[1] = timestamp;
        newRow[2] = durationSec;
        newRow[3] = distance;
        assigned = this.insertRow(newRow, 1);
        return assigned;
    }

    /**
     * Appends a row whose slot 2 packs c from bit 16, a in bits 8-15 and b in the low byte; for
     * example a=3, b=4, c=1 give 0x10304. a and b must be non-negative, since a negative byte is
     * sign-extended over the higher bits. Slot 4 starts at 60.
     */
    public final int addPackedRow(int nameId, byte a, byte b, short c, int d, int e) {
        int[] newRow = new int[6];
        newRow[1] = nameId;
        newRow[2] = c << 16 | a << 8 | b;
        newRow[3] = d;
        newRow[4] = 60;
        newRow[5] = e;
        int assigned = this.appendRow(newRow);
        return assigned;
    }

    /**
     * Replaces any row with the same type, then inserts in type order. Slots 2 to 4 each pack two
     * values, high half then low 16 bits: duration with r1, r2 with r3, and r4 with r5. For
     * example, duration 30 and r1 5 give 1966085, and each low value must lie in 0..65535.
     */
    public final int addLongRow(int duration, int r1, int r2, int r3, int r4, int r5, int r6, int type) {
        int assigned;
        if (this.rows.size() > 0 && ((int[]) this.rows.elementAt(assigned = searchIndex(type, 1)))[1] == type) {
            this.rows.removeElementAt(assigned);
        }
        int[] newRow = new int[6];
        newRow[1] = type;
        newRow[2] = duration << 16 | r1;
        newRow[3] = r2 << 16 | r3;
        newRow[4] = r4 << 16 | r5;
        newRow[5] = r6;
        assigned = this.insertRow(newRow, 1);
        return assigned;
    }

    /**
     * Inserts in code order without replacing equal codes; slot 3 packs h1 from bit 16, h2 in bits
     * 8-15 and h3 in the low byte, so 1, 2, 3 give 0x10203.
     */
    public final int addCodedRow(int code, int h1, int h2, int h3, int flag) {
        int[] newRow = new int[4];
        newRow[1] = code;
        newRow[2] = flag;
        newRow[3] = h1 << 16 | h2 << 8 | h3;
        int assigned = this.insertRow(newRow, 1);
        return assigned;
    }

    public final int addKeyRow(int key, int value) {
        int[] newRow = new int[3];
        newRow[1] = key;
        newRow[2] = value;
        int assigned = this.appendRow(newRow);
        return assigned;
    }

    /**
     * Appended in call order; rowByPair finds these rows by their dayId and position slots.
     */
    public final int addSixFieldRow(int exerciseId, int sets, int repeats, int weight, int dayId, int position) {
        int[] newRow = new int[7];
        newRow[1] = exerciseId;
        newRow[2] = sets;
        newRow[3] = repeats;
        newRow[4] = weight;
        newRow[5] = dayId;
        newRow[6] = position;
        int assigned = this.appendRow(newRow);
        return assigned;
    }

    /**
     * Expects rows of at least 7 slots, like those addSixFieldRow builds; returns the first match
     * or null.
     */
    public final int[] rowByPair(int dayId, int position) {
        for (int i = 0; i < this.rows.size(); i++) {
            int[] row;
            if ((row = (int[]) this.rows.elementAt(i))[5] == dayId && row[6] == position) {
                return row;
            }
        }
        return null;
    }

    /**
     * key is compared with slot 2 and type with slot 1, the reverse of the argument order; returns
     * the first match or null.
     */
    public final int[] rowByTypeAndKey(int key, int type) {
        for (int i = 0; i < this.rows.size(); i++) {
            int[] row;
            if ((row = (int[]) this.rows.elementAt(i))[1] == type && row[2] == key) {
                return row;
            }
        }
        return null;
    }

    /**
     * Returns the first row in Vector order whose column 1 equals 1, or null.
     */
    public final int[] firstRowOfType() {
        for (int i = 0; i < this.rows.size(); i++) {
            int[] row;
            if ((row = (int[]) this.rows.elementAt(i))[1] == 1) {
                return row;
            }
        }
        return null;
    }

    /**
     * Uses the binary search on column 1, so it needs that column sorted; null when there is no
     * exact match.
     */
    public final int[] findRowByKey(int id) {
        int idx = indexOfRow(id, 1);
        if ((this.rows.size() > 0) && (idx != -1)) {
            return (int[]) this.rows.elementAt(idx);
        }
        return null;
    }

    /**
     * Removes only the first match; nextId and current are left unchanged.
     */
    public final void removeRowByTypeAndKey(int key, int type) {
        for (int i = 0; i < this.rows.size(); i++) {
            int[] row;
            if (((row = (int[]) this.rows.elementAt(i))[1] == type) && (row[2] == key)) {
                this.rows.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * Turns searchIndex's nearest index into an exact hit or -1; the size check stops an empty
     * table from reading row 0.
     */
    private int indexOfRow(int key, int column) {
        int idx = searchIndex(key, column);
        if ((this.rows.size() > 0) && (((int[]) this.rows.elementAt(idx))[column] == key)) {
            return idx;
        }
        return -1;
    }

    public final int addRowPair(int scheduleId, int date) {
        int[] newRow = new int[3];
        newRow[1] = scheduleId;
        newRow[2] = date;
        int assigned = this.appendRow(newRow);
        return assigned;
    }

    /**
     * Appends a 24-slot row. Slots 18 and 19 start at 0; they are the slots addTimedRow updates on
     * a tableShedule row. Slot 21 starts at 180.
     */
    public final int addScheduledRow(int type, int startDate, int firstMuscle, int nameId, int activeDays, int[] dayIds, int cardioProgramId, int dayCount, int time) {
        int[] newRow = new int[24];
        newRow[1] = type;
        newRow[2] = startDate;
        newRow[3] = firstMuscle;
        newRow[4] = nameId;
        newRow[5] = activeDays;
        newRow[6] = cardioProgramId;
        newRow[7] = dayCount;
        // Slots 8..17 hold up to 10 exercise-day ids, so dayCount must not exceed 10. Unused
        // slots are set to -1.
        for (int i = 0; i < dayCount; i++) {
            newRow[8 + i] = dayIds[i];
        }

        for (int i = dayCount; i < 10; i++) {
            newRow[8 + i] = -1;
        }

        newRow[18] = 0;
        newRow[19] = 0;
        newRow[20] = time;
        newRow[21] = 180;
        newRow[22] = 0;
        newRow[23] = 0;
        int assigned = this.appendRow(newRow);
        // newRow[0] already holds the assigned id here, because appendRow writes it into the
        // array.
        WorkoutData.updateStatus(newRow[0]);
        return assigned;
    }

    /**
     * Mode 3 matches rows whose slot 2 has value in the low byte and key in bits 8-15, the layout
     * addPackedRow writes. A negative value never matches, since the low byte is read as 0 to 255.
     */
    public final void setByteFilter(byte key, byte value) {
        this.matchKey = key;
        this.matchValue = value;
        this.filterMode = 3;
    }

    /**
     * Same as mode 3, but mode 8 also rejects rows whose slot 5 has its lowest bit set.
     */
    public final void setByteFilterExclusive(byte key, byte value) {
        this.matchKey = key;
        this.matchValue = value;
        this.filterMode = 8;
    }

    /**
     * Mode 1 accepts rows whose column 1 lies in low..high, both ends included.
     */
    public final void setRange(int low, int high) {
        this.rangeLow = low;
        this.rangeHigh = high;
        this.filterMode = 1;
    }

    /**
     * Mode 5 accepts rows whose column 1 equals id.
     */
    public final void setIdFilter(int id) {
        this.matchId = id;
        this.filterMode = 5;
    }

    /**
     * Mode 7 needs column 1 equal to slot and column 2 within low..high inclusive.
     */
    public final void setRangeSlot(int low, int high, int slot) {
        this.rangeLow = low;
        this.rangeHigh = high;
        this.matchSlot = slot;
        this.filterMode = 7;
    }

    /**
     * A filter stays in force until another set method runs; firstMatch and matchFrom do not reset
     * it, so a later scan reuses the last filter.
     */
    private boolean accepts(int[] row) {
        switch (this.filterMode) {
            case 1: {
                return ((this.rangeLow <= row[1]) && (row[1] <= this.rangeHigh));
            }
            case 3: {
                if ((row[2] & 0xFF) != this.matchValue) {
                    return false;
                }
                return ((row[2] >> 8 & 0xFF) == this.matchKey);
            }
            case 5: {
                return (row[1] == this.matchId);
            }
            case 7: {
                return ((this.matchSlot == row[1]) && (this.rangeLow <= row[2]) && (row[2] <= this.rangeHigh));
            }
            case 8: {
                if ((row[2] & 0xFF) != this.matchValue) {
                    return false;
                }
                return ((row[2] >> 8 & 0xFF) == this.matchKey && (row[5] & 1) != 1);
            }
        }
        return true;
    }

}
