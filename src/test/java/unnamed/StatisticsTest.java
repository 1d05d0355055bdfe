/*
 * Tests the statistics forms: measurement rows, the elevation chart of one measure, period
 * statistics with their counts and muscle-load map, and the cell holding options_davlenie. Each
 * test first calls fresh, which clears the three stat tables, saves and starts again from the file
 * store. Rows are then added straight into the tables, and the forms are reached by key presses.
 * Private fields of screens are read by reflection through get. Persistence is checked by leaving
 * through the pad's exit corner and starting once more.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.lcdui.Image;

import Main.FitnessMidlet;
import org.junit.BeforeClass;
import org.junit.Test;

public class StatisticsTest {

    @BeforeClass
    public static void home() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("fitness-home").toString());
    }

    /** Starts on the pad with no records and no blood pressure, as a user who finished the wizard. */
    static FitnessMidlet fresh() {
        // The first start may still be on the wizard. The settings changed here are saved, and the
        // second start reads them back, so each test begins on form 1000.
        FitnessMidlet midlet = Emu.start("file");
        midlet.options_firstStart = false;
        midlet.options_use_metric_system = true;
        midlet.options_davlenie = new short[2];
        midlet.tableStatMetering.clearRows();
        midlet.tableStatTrain.clearRows();
        midlet.tableStatExercise.clearRows();
        midlet.saveRecords();
        midlet = Emu.start("file");
        assertEquals(1000, Emu.form());
        return midlet;
    }

    /** From the pad to a grid cell (keys from the centre cell). */
    static void grid(int... moves) {
        // Moves are taken from the centre cell, where the cursor is expected to start. grid() with
        // no moves therefore opens the centre cell's form 30.
        Emu.keys(Emu.LEFT, Emu.FIRE);
        assertEquals(1001, Emu.form());
        Emu.keys(moves);
        Emu.keys(Emu.FIRE);
    }

    /** Types a number into the focused field, a few frames after it got the focus (as a user would). */
    static void digits(int number) {
        Emu.sleep(300);
        // Each decimal digit is sent as a key event for that character, so 97 is sent as '9' then
        // '7'.
        for (char c : String.valueOf(number).toCharArray()) {
            Emu.keys(c);
        }
    }

    static short field(int id) {
        // Throws ClassCastException if the item with this id on the current window is not a
        // LengthField.
        return ((LengthField) Emu.context().currentWindow.findItem(id)).getValue();
    }

    static Object get(Object object, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, not its superclasses, so name
        // must be declared there. setAccessible lets the private field be read.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    static int today(FitnessMidlet midlet) {
        // The date is a packed int. Its year sits above bit 16, which is why today >> 16 gives the
        // year in the empty-period test.
        return midlet.canvas.currentDate;
    }

    /** Pixels of the load map's overlay in one of the load colours of initForm 33. */
    static int loadedPixels() throws Exception {
        // Item 12321 is the load map on form 33. Its private icon field holds the overlay image
        // counted here.
        Image overlay = (Image) get(Emu.context().currentWindow.findItem(12321), "icon");
        int[] pixels = new int[overlay.getWidth() * overlay.getHeight()];
        overlay.getRGB(pixels, 0, overlay.getWidth(), 0, 0, overlay.getWidth(), overlay.getHeight());
        int count = 0;
        for (int pixel : pixels) {
            for (int load : new int[] {16617358, 16542314, 16667733, 16597054, 13971247}) {
                // A pixel counts only when its RGB equals one of the five listed values and its
                // alpha byte is non-zero, so transparent pixels of a matching colour are not
                // counted.
                if ((pixel & 0xFFFFFF) == load && (pixel >>> 24) != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void measurementsAreSavedAsADatedRowAndShownAgain() {
        FitnessMidlet midlet = fresh();
        int yesterday = FitnessMidlet.subDayInDate(today(midlet));
        // The form is expected to open filled from this row dated yesterday: 95 in field 101 and
        // 38 in field 111.
        midlet.tableStatMetering.addLongRow(0, 95, 80, 100, 35, 55, 38, yesterday);
        grid(Emu.UP);
        assertEquals(29, Emu.form());
        assertEquals(95, field(101));
        assertEquals(38, field(111));
        // 97 goes into the focused first field and 78 into the next field. Five more DOWNs move
        // the focus onto item 29, and its FIRE stores the form and returns to the grid.
        digits(97);
        Emu.keys(Emu.DOWN);
        digits(78);
        Emu.keys(Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.DOWN);
        assertEquals(29, Emu.context().currentWindow.getFocusItem().id);
        Emu.keys(Emu.FIRE);
        assertEquals(1001, Emu.form());
        // The change is dated today, so a second row is added and yesterday's row stays.
        assertEquals(2, midlet.tableStatMetering.rows.size());
        Emu.keys(Emu.FIRE);
        assertEquals(97, field(101));
        assertEquals(78, field(103));
        // Field 105 was not typed in, so its 100 is carried over from yesterday's row.
        assertEquals(100, field(105));
        // exit from the pad's corner saves; the next start loads both dates
        Emu.keys(Emu.BACK, Emu.BACK, Emu.DOWN, Emu.RIGHT, Emu.FIRE);
        midlet = Emu.start("file");
        assertEquals(2, midlet.tableStatMetering.rows.size());
        // current is today's row. Slot 1 holds the date, and measures are packed two to an int: 97
        // in the low 16 bits of slot 2 and 78 in the high 16 bits of slot 3.
        int[] latest = midlet.tableStatMetering.current;
        assertEquals(today(midlet), latest[1]);
        assertEquals(97, latest[2] & 0xFFFF);
        assertEquals(78, latest[3] >>> 16);
        // rows stays in date order, so yesterday's row is still at index 0.
        assertEquals(yesterday, ((int[]) midlet.tableStatMetering.rows.elementAt(0))[1]);
    }

    @Test
    public void leavingMeasurementsUnchangedAddsNoRow() {
        FitnessMidlet midlet = fresh();
        grid(Emu.UP);
        Emu.keys(Emu.BACK);
        assertEquals(0, midlet.tableStatMetering.rows.size());
        midlet.tableStatMetering.addLongRow(0, 95, 80, 100, 35, 55, 38, FitnessMidlet.subDayInDate(today(midlet)));
        // An unchanged form adds no row even when the last row is from an earlier day.
        Emu.keys(Emu.FIRE, Emu.BACK);
        assertEquals(1, midlet.tableStatMetering.rows.size());
        // in feet and inches too; a change there keeps the other fields' centimetres
        midlet.options_use_metric_system = false;
        Emu.keys(Emu.FIRE, Emu.BACK);
        assertEquals(1, midlet.tableStatMetering.rows.size());
        Emu.keys(Emu.FIRE);
        // The 32 typed in imperial units is stored as 97 in slot 2, while slot 3 keeps the 80 it
        // had before.
        digits(32);
        Emu.keys(Emu.BACK);
        assertEquals(2, midlet.tableStatMetering.rows.size());
        assertEquals(97, midlet.tableStatMetering.current[2] & 0xFFFF);
        assertEquals(80, midlet.tableStatMetering.current[3] >>> 16);
        // with no room left a change shows message 28 and is not stored
        midlet.avaliable_space = 0;
        Emu.keys(Emu.FIRE);
        digits(40);
        Emu.keys(Emu.BACK);
        assertEquals(28, Emu.context().popupWindow.formId);
        assertEquals(2, midlet.tableStatMetering.rows.size());
        // current still holds the last stored row, not the refused change.
        assertEquals(97, midlet.tableStatMetering.current[2] & 0xFFFF);
    }

    @Test
    public void chartPlotsASeriesInTheUsersUnitsAndRefusesASinglePoint() throws Exception {
        FitnessMidlet midlet = fresh();
        int yesterday = FitnessMidlet.subDayInDate(today(midlet));
        // A 0 counts as not measured. The second measure therefore has one value, 80, over both
        // rows.
        midlet.tableStatMetering.addLongRow(0, 95, 0, 100, 35, 55, 38, FitnessMidlet.subDayInDate(yesterday));
        midlet.tableStatMetering.addLongRow(0, 97, 80, 99, 36, 55, 38, yesterday);
        // RIGHT from the centre opens the list of measures, form 91. FIRE on its first entry opens
        // chart 92.
        grid(Emu.RIGHT);
        assertEquals(91, Emu.form());
        Emu.keys(Emu.FIRE);
        assertEquals(92, Emu.form());
        assertNull(Emu.context().popupWindow);
        ElevationChart chart = (ElevationChart) Emu.context().currentWindow;
        // Only rows with a value for this measure become points, here 95 and then 97.
        assertEquals(2, get(chart, "pointCount"));
        assertArrayEquals(new int[] {95, 97}, (int[]) get(chart, "values"));
        // The wait gives the chart time to paint. dirty is false once it has been drawn.
        Emu.sleep(400);
        assertFalse("the chart was drawn", chart.dirty);
        Emu.keys(Emu.BACK);
        assertEquals(91, Emu.form());
        // the waist was measured once: message 57, and its OK leaves the chart
        Emu.keys(Emu.DOWN, Emu.FIRE);
        assertEquals(57, Emu.context().popupWindow.formId);
        Emu.keys(Emu.FIRE);
        assertNull(Emu.context().popupWindow);
        assertEquals(91, Emu.form());
        // imperial units: feet * 100 + inches
        midlet.options_use_metric_system = false;
        Emu.keys(Emu.UP, Emu.FIRE);
        // The conversion is worked per point: 95 cm is about 37.4 in, or 3 ft 1 in, giving 301. 97
        // cm is about 38.2 in, or 3 ft 2 in, giving 302.
        assertArrayEquals(new int[] {301, 302}, (int[]) get(Emu.context().currentWindow, "values"));
    }

    @Test
    public void chartSpansTheTurnOfTheYearWhateverOrderTheRowsCameIn() throws Exception {
        FitnessMidlet midlet = fresh();
        // Dates pack as year << 16 | month << 8 | day with months counted from 0, so 10 is
        // November and January's month byte is 0.
        int november28 = 2025 << 16 | 10 << 8 | 28;
        int january5 = 2026 << 16 | 5;
        // the later date first: the table keeps its rows in date order all the same
        midlet.tableStatMetering.addLongRow(0, 96, 0, 0, 0, 0, 0, january5);
        midlet.tableStatMetering.addLongRow(0, 95, 0, 0, 0, 0, 0, november28);
        grid(Emu.RIGHT);
        Emu.keys(Emu.FIRE);
        assertNull(Emu.context().popupWindow);
        ElevationChart chart = (ElevationChart) Emu.context().currentWindow;
        // The values come out in date order although the rows were added the other way round.
        assertArrayEquals(new int[] {95, 96}, (int[]) get(chart, "values"));
        // 2 days of November, 31 of December and 5 of January
        assertEquals(38, get(chart, "maxDistance"));
    }

    /** Two trainings in the last month and a missed day before them. */
    static int[] trainings(FitnessMidlet midlet) {
        // addTimedRow returns the new training's key, and the exercise rows added after it point
        // to that key.
        int yesterday = FitnessMidlet.subDayInDate(today(midlet));
        // The missed day has -1 where the trained days have 40 and 30, and it has no exercise
        // rows.
        midlet.tableStatTrain.addTimedRow(FitnessMidlet.subDayInDate(yesterday), -1, 0, -1);
        int first = midlet.tableStatTrain.addTimedRow(yesterday, 40, 0, -1);
        midlet.tableStatExercise.addCodedRow(first, 50, 3, 10, 0);
        midlet.tableStatExercise.addCodedRow(first, 20, 4, 12, 4);
        int second = midlet.tableStatTrain.addTimedRow(today(midlet), 30, 0, -1);
        midlet.tableStatExercise.addCodedRow(second, 55, 3, 8, 0);
        // The range runs from the missed day to today. This is the period form 30 shows when it
        // opens.
        return new int[] {FitnessMidlet.subDayInDate(yesterday), today(midlet)};
    }

    @Test
    public void statisticsOfAPeriodCountItsTrainingsAndLoadTheMuscles() throws Exception {
        FitnessMidlet midlet = fresh();
        int[] period = trainings(midlet);
        grid();
        assertEquals(30, Emu.form());
        // Seven DOWNs reach the entry that opens form 34. Its params {2, 3, 10} count the two
        // trained days (the missed day is not counted), the three exercise rows, and 3 + 4 + 3 =
        // 10 from their third values.
        Emu.keys(Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.FIRE);
        assertEquals(34, Emu.form());
        assertArrayEquals(new int[] {2, 3, 10}, Emu.context().currentWindow.params);
        Emu.keys(Emu.BACK);
        assertEquals(30, Emu.form());
        assertArrayEquals(period, Emu.context().currentWindow.params);
        // One entry below opens form 35, whose params are {0, 4} for these rows.
        Emu.keys(Emu.DOWN, Emu.FIRE);
        assertEquals(35, Emu.form());
        assertArrayEquals(new int[] {0, 4}, Emu.context().currentWindow.params);
        Emu.keys(Emu.BACK, Emu.UP, Emu.UP, Emu.FIRE);
        assertEquals(33, Emu.form());
        // A params[2] of 0 is the whole period, and the overlay must show some load colour.
        assertEquals(0, Emu.context().currentWindow.params[2]);
        assertTrue(loadedPixels() > 0);
        // period_next from the menu: today's load alone; the button goes back to the month
        Emu.keys(Emu.SOFT_RIGHT, Emu.FIRE);
        assertArrayEquals(new int[] {period[0], period[1], 1}, Emu.context().currentWindow.params);
        assertTrue(loadedPixels() > 0);
        // The first FIRE returns to the whole period. The second FIRE leaves form 33 for form 30.
        Emu.keys(Emu.FIRE);
        assertEquals(0, Emu.context().currentWindow.params[2]);
        Emu.keys(Emu.FIRE);
        assertEquals(30, Emu.form());
    }

    @Test
    public void anEmptyPeriodHasNoTrainingsAndNoLoad() throws Exception {
        FitnessMidlet midlet = fresh();
        trainings(midlet);
        grid();
        // the end of the period a year before the trainings
        Emu.keys(Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.DOWN);
        // Five DOWNs put the focus on the year of the period's end, and the year before today's is
        // typed there.
        int year = today(midlet) >> 16;
        digits(year - 1);
        // Five plus these two DOWNs reach the same entry that seven DOWNs reached in the previous
        // test.
        Emu.keys(Emu.DOWN, Emu.DOWN, Emu.FIRE);
        assertEquals(34, Emu.form());
        // With no trainings in the period, the counts on form 34 are all zero and form 35 gets
        // empty params.
        assertArrayEquals(new int[] {0, 0, 0}, Emu.context().currentWindow.params);
        Emu.keys(Emu.BACK, Emu.DOWN, Emu.FIRE);
        assertEquals(0, Emu.context().currentWindow.params.length);
        Emu.keys(Emu.BACK, Emu.UP, Emu.UP, Emu.FIRE);
        assertEquals(33, Emu.form());
        assertEquals(0, loadedPixels());
    }

    @Test
    public void gridCell2KeepsTheBloodPressure() {
        FitnessMidlet midlet = fresh();
        // UP then RIGHT from the centre opens form 74.
        grid(Emu.UP, Emu.RIGHT);
        assertEquals(74, Emu.form());
        // item 36 is pressed when the form opens: the text entry is on screen at once
        assertNotNull(midlet.textBox);
        // The entry is confirmed by calling commandAction with okCommand directly.
        midlet.textBox.setString("125 82");
        midlet.commandAction(midlet.okCommand, midlet.textBox);
        Emu.flush();
        Emu.keys(Emu.BACK);
        // The text "125 82" ends up as the two shorts of options_davlenie, split at the space.
        assertArrayEquals(new short[] {125, 82}, midlet.options_davlenie);
        Emu.keys(Emu.BACK, Emu.DOWN, Emu.RIGHT, Emu.FIRE);
        midlet = Emu.start("file");
        assertArrayEquals(new short[] {125, 82}, midlet.options_davlenie);
        grid(Emu.UP, Emu.RIGHT);
        // After a new start, the text box is filled again from the stored pair, joined by one
        // space.
        assertEquals("125 82", midlet.textBox.getString());
        midlet.commandAction(midlet.okCommand, midlet.textBox);
        Emu.flush();
    }
}
