/*
 * Tests the training flow: calendar markers and schedule messages, a whole training through
 * exercise, rest and summary forms, stopping, skipping and menu commands, a training that passes
 * midnight, and days trained outside the schedule. setUp fills the static fields m, schedule, day
 * and today that the helpers read, so each test calls it first. It builds an automatic schedule
 * and trims the schedule's next day to two chest exercises. Tests press keys, wait for timed forms
 * with waitFor, and check the midlet's dump_ fields and tables.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Calendar;

import Main.FitnessMidlet;
import org.junit.BeforeClass;
import org.junit.Test;

public class TrainingTest {
    /**
     * One bit per weekday. The tests clear today's bit with 1 << (DAY_OF_WEEK - 1), so Sunday, 1
     * in Calendar, is bit 0.
     */
    static final int EVERY_DAY = 0x7F;

    /**
     * m is the midlet from the latest start, schedule the current schedule's row, day the row of
     * its next exercise day, and today the canvas date when setUp ran.
     */
    static FitnessMidlet m;
    static int[] schedule;
    static int[] day;
    static int today;

    @BeforeClass
    public static void home() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("fitness-home").toString());
    }

    /** A new start from the saved data, on the pad. */
    static FitnessMidlet start() {
        FitnessMidlet midlet = Emu.start("file");
        // A save still marked as first start gets the flag cleared and saved, then the method
        // starts again. The second round finds the flag off and returns.
        if (midlet.options_firstStart) {
            midlet.options_firstStart = false;
            midlet.saveRecords();
            return start();
        }
        assertEquals(1000, Emu.form());
        return midlet;
    }

    /**
     * The pad, with no records yet and an automatic schedule as the wizard makes it; its next
     * day keeps two exercises (the first one without a weight estimate, the second one with it)
     * of the given sets, made-up repetitions and weights, and rests of 1 s.
     */
    static void setUp(int weekdays, int sets) {
        m = start();
        // Trainings, their exercises and group weights are cleared, so records and
        // getWeightForGroup see only what this test makes.
        m.tableStatTrain.clearRows();
        m.tableStatExercise.clearRows();
        m.clearWeightForGroups();
        today = m.canvas.currentDate;
        m.options_current_shedule = m.generateShedule("Test", 0, 1, weekdays);
        schedule = m.tableShedule.rowById(m.options_current_shedule);
        // Slot 21 is the rest time. A value of 1 keeps the timed rests short enough for waitFor.
        schedule[21] = 1;
        // Slot 6 indexes the next day among the day ids stored from slot 8 on. Slot 7 is their
        // count, as (dayIndex + 1) % schedule[7] in the tests shows.
        day = m.tableExerciseDay.rowById(schedule[8 + schedule[6]]);
        // The exercise at the last index is removed until day[2], the exercise count, is 2.
        while (day[2] > 2) {
            WorkoutData.removeExerciseDay(exercise(day[2] - 1)[0]);
        }
        // Exercise 0 gets a chest exercise without a weight estimate and exercise 1 one with it.
        // Slot 2 is sets, slot 3 repetitions (11 and 12) and slot 4 the weight 20.
        for (int i = 0; i < 2; i++) {
            int[] exercise = exercise(i);
            exercise[1] = chestExercise(i == 0);
            exercise[2] = sets;
            exercise[3] = 11 + i;
            exercise[4] = 20;
            m.tableExerciseInfo.rowById(exercise[1])[4] = 1;
        }
    }

    static int[] exercise(int index) {
        return m.tableExercise.rowByPair(day[0], index);
    }

    /** A chest exercise whose info[2] is negative (no weight estimate) or not. */
    static int chestExercise(boolean negative) {
        for (Object row : m.tableExerciseInfo.rows) {
            int[] info = (int[]) row;
            // Bits 8 to 13 of info[2] hold the group, 6 being the one picked here. A negative
            // info[2] marks no weight estimate, and only ids below builtInExerciseCount qualify.
            if ((info[2] >> 8 & 63) == 6 && info[2] < 0 == negative && info[0] < m.db.builtInExerciseCount) {
                return info[0];
            }
        }
        // Reached only when no exercise row matches, which fails the test.
        throw new AssertionError();
    }

    /** From the pad: the calendar, FIRE for the cursor, FIRE on today, the warm-up's button. */
    static void startToday() {
        Emu.keys(Emu.FIRE, Emu.FIRE);
        assertEquals(0, Emu.form());
        Emu.keys(Emu.FIRE);
        assertEquals(3, Emu.form());
        assertTrue(m.dump_nowTrain);
        Emu.keys(Emu.FIRE);
        assertEquals(5, Emu.form());
    }

    static void waitFor(int form) {
        // Polls every 100 ms for up to 10 s, then asserts, so a timer that never ends fails
        // showing the form it stopped on.
        long end = System.currentTimeMillis() + 10000;
        while (Emu.form() != form && System.currentTimeMillis() < end) {
            Emu.sleep(100);
        }
        assertEquals(form, Emu.form());
    }

    /** The options menu (right soft key), the command at index, FIRE. */
    static void menu(int index) {
        Emu.keys(Emu.SOFT_RIGHT);
        // index counts DOWN presses from the first command, so menu(0) runs the first one.
        assertTrue(Emu.context().menu.open);
        for (int i = 0; i < index; i++) {
            Emu.keys(Emu.DOWN);
        }
        Emu.keys(Emu.FIRE);
    }

    static int marker(int date) {
        // The high 32 bits of the marker colour are compared as codes. In these tests 3 marks a
        // scheduled day, 1 a missed day and 0 a trained one.
        return (int) (((CalendarScreen) Emu.context().currentWindow).getMarkerColor(date) >> 32);
    }

    /** The training row of the date and its exercise rows as {exercise, weight, sets, repetitions}. */
    static int[][] records(int date) {
        int[] train = m.tableStatTrain.findRowByKey(date);
        assertNotNull(train);
        java.util.List<int[]> rows = new java.util.ArrayList<>();
        rows.add(train);
        for (Object row : m.tableStatExercise.rows) {
            int[] r = (int[]) row;
            // An exercise row points at its training when r[1] equals train[0].
            if (r[1] == train[0]) {
                // r[3] packs weight << 16 | sets << 8 | repetitions. For example, 20 << 16 | 2 <<
                // 8 | 22 reads back as {20, 2, 22}.
                rows.add(new int[] {r[2], r[3] >> 16, r[3] >> 8 & 255, r[3] & 255});
            }
        }
        return rows.toArray(new int[0][]);
    }

    @Test
    public void calendarShowsTodaysGroupsMarkersAndPagesMonths() {
        setUp(EVERY_DAY, 1);
        int yesterday = FitnessMidlet.subDayInDate(today);
        int tomorrow = FitnessMidlet.addDayInDate(today);
        // the schedule began yesterday, and that day was not trained
        schedule[2] = yesterday;
        m.tableSheduledDay.addRowPair(schedule[0], yesterday);
        Emu.keys(Emu.FIRE);
        assertEquals(0, Emu.form());
        // The hint is the group of exercise 0, read from bits 8 to 13 of its info row.
        int group = m.tableExerciseInfo.rowById(exercise(0)[1])[2] >> 8 & 63;
        assertEquals(FitnessMidlet.getGroupName((byte) group), m.canvas.text);
        assertEquals(3, marker(today));
        assertEquals(-1, m.tableStatTrain.findRowByKey(yesterday)[2]);
        // the overview takes the cursor on FIRE
        Emu.keys(Emu.LEFT);
        // LEFT before FIRE does not move the cursor off today.
        assertEquals(today, Emu.context().currentWindow.getCurrentIndex());
        Emu.keys(Emu.FIRE, Emu.LEFT);
        assertEquals(yesterday, Emu.context().currentWindow.getCurrentIndex());
        assertEquals(1, marker(yesterday));
        Emu.keys(Emu.RIGHT, Emu.RIGHT);
        assertEquals(3, marker(tomorrow));
        // six weeks on: another month, its days scheduled too
        Emu.keys(Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.DOWN);
        int shown = Emu.context().currentWindow.getCurrentIndex();
        // Masking off the day byte compares year and month only.
        assertTrue((shown & ~255) > (today & ~255));
        assertEquals(3, marker(shown));
        // a past day starts nothing
        Emu.keys(Emu.BACK, Emu.FIRE, Emu.FIRE, Emu.LEFT, Emu.FIRE);
        assertEquals(0, Emu.form());
        assertFalse(m.dump_nowTrain);
    }

    @Test
    public void automaticScheduleMessagesOnTheCalendar() {
        setUp(EVERY_DAY, 1);
        // made 20 days ago at level 1: time to test again
        schedule[22] = 1;
        schedule[23] = today;
        for (int i = 0; i < 20; i++) {
            schedule[23] = FitnessMidlet.subDayInDate(schedule[23]);
        }
        Emu.keys(Emu.FIRE);
        assertEquals(11, Emu.context().popupWindow.formId);
        assertEquals(Emu.context().getString((short) 98), ((ListMenu) Emu.context().popupWindow).findItem(3330).label);
        Emu.keys(Emu.FIRE, Emu.BACK);
        // all its trainings done: a new schedule one level up, and message 10
        schedule[20] = 0;
        Emu.keys(Emu.FIRE);
        assertEquals(10, Emu.context().popupWindow.formId);
        assertEquals(Emu.context().getString((short) 97), ((ListMenu) Emu.context().popupWindow).findItem(3330).label);
        int[] renewed = m.tableShedule.rowById(m.options_current_shedule);
        assertEquals(2, renewed[22]);
        assertEquals(24, renewed[20]);
        // both survive the exit corner and a new start
        Emu.keys(Emu.FIRE, Emu.BACK, Emu.DOWN, Emu.RIGHT, Emu.FIRE);
        m = start();
        renewed = m.tableShedule.rowById(m.options_current_shedule);
        assertEquals(2, renewed[22]);
        assertEquals(24, renewed[20]);
    }

    @Test
    public void wholeTrainingWithRestsIsRecordedAndKept() {
        setUp(EVERY_DAY, 2);
        int dayIndex = schedule[6];
        // With the countdown option on, the rest between sets counts down, which is mode2 2.
        m.options_use_counter_down = true;
        startToday();
        // the description of the exercise and back
        Emu.keys(Emu.DOWN, Emu.FIRE);
        assertEquals(89, Emu.form());
        assertEquals(exercise(0)[1], Emu.context().currentWindow.params[0]);
        Emu.keys(Emu.BACK);
        assertEquals(5, Emu.form());
        Emu.keys(Emu.UP, Emu.FIRE, Emu.FIRE);
        // the rest between sets counts down and ends by itself
        assertEquals(9, Emu.form());
        assertEquals(2, ((TimerWidget) Emu.context().currentWindow.findItem(25)).mode2);
        // The 1 s rest ends by itself into form 7. dump_current_set, counted from 0, is then on
        // the second set.
        waitFor(7);
        assertEquals(1, m.dump_current_set);
        m.options_use_counter_down = false;
        // Countdown is turned off before the last set, so the rest between exercises that follows
        // counts up (mode2 3).
        Emu.keys(Emu.FIRE);
        // after the last set: the rest between exercises counts up, lists the day, ends by itself
        assertEquals(10, Emu.form());
        assertEquals(3, ((TimerWidget) Emu.context().currentWindow.findItem(27)).mode2);
        assertTrue(m.dump_fcomplete_ex[0]);
        assertEquals(1, m.dump_current_exercise);
        waitFor(5);
        Emu.keys(Emu.FIRE);
        // the second exercise's weight is estimated: message 35, and no skipping its sets
        assertEquals(7, Emu.form());
        assertEquals(35, Emu.context().popupWindow.formId);
        assertNull(Emu.context().currentWindow.findItem(232));
        // The estimate is read once, before any set of exercise 1.
        int estimate = exercise(1)[4];
        Emu.keys(Emu.FIRE, Emu.FIRE);
        assertEquals(9, Emu.form());
        Emu.keys(Emu.FIRE);
        assertEquals(7, Emu.form());
        // a heavier weight stored by the exercise editor counts from this set on
        exercise(1)[4] = estimate + 10;
        Emu.keys(Emu.FIRE);
        assertEquals(12, Emu.form());
        assertFalse(m.dump_nowTrain);
        // Finishing moves slot 6 to the next day, wrapping at slot 7, and leaves 23 trainings in
        // slot 20.
        assertEquals((dayIndex + 1) % schedule[7], schedule[6]);
        assertEquals(23, schedule[20]);
        int[] info = m.tableExerciseInfo.rowById(exercise(1)[1]);
        // One set at the estimate and one at estimate + 10 leave the group weight at estimate + 5,
        // their mean.
        assertEquals(estimate + 5, m.getWeightForGroup((byte) 6, (byte) (info[2] & 1), info[0]));
        // FIRE on the summary returns to the calendar. There today's marker is 0, the hint is
        // string 128 and today's scheduled-day row is gone.
        Emu.keys(Emu.FIRE);
        assertEquals(0, Emu.form());
        assertEquals(0, marker(today));
        assertEquals(Emu.context().getString((short) 128), m.canvas.text);
        assertNull(m.tableSheduledDay.rowByTypeAndKey(today, schedule[0]));
        // the records survive the exit corner and a new start
        Emu.keys(Emu.BACK, Emu.DOWN, Emu.RIGHT, Emu.FIRE);
        m = start();
        int[][] records = records(today);
        // records[0] is the training row: 1 in slot 2 and the schedule's id in slot 3.
        assertEquals(1, records[0][2]);
        assertEquals(schedule[0], records[0][3]);
        assertEquals(3, records.length);
        // Repetitions are totals over the sets: 2 × 11 = 22 here and 2 × 12 = 24 below.
        assertArrayEquals(new int[] {exercise(0)[1], 20, 2, 22}, records[1]);
        assertArrayEquals(new int[] {exercise(1)[1], estimate + 5, 2, 24}, records[2]);
    }

    static void assertArrayEquals(int[] expected, int[] actual) {
        // Comparing the Arrays.toString forms makes a failure print both arrays in full.
        assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(actual));
    }

    @Test
    public void stopHalfWayRecordsTheSetsDone() {
        setUp(EVERY_DAY, 3);
        int dayIndex = schedule[6];
        startToday();
        // Before the first set, form 5 offers four commands, used below as menu(0) to menu(3). On
        // form 7 only the stop command is left.
        assertEquals(4, Emu.context().menu.count);
        Emu.keys(Emu.FIRE, Emu.FIRE, Emu.FIRE);
        assertEquals(7, Emu.form());
        assertEquals(1, Emu.context().menu.count);
        menu(0);
        assertEquals(12, Emu.form());
        assertFalse(m.dump_nowTrain);
        // A stop after one set still counts as a training: the day moves on and exercise 0 is
        // stored with 1 set of 11.
        assertEquals((dayIndex + 1) % schedule[7], schedule[6]);
        int[][] records = records(today);
        assertEquals(2, records.length);
        assertArrayEquals(new int[] {exercise(0)[1], 20, 1, 11}, records[1]);
        Emu.keys(Emu.FIRE);
        assertEquals(0, marker(today));
    }

    @Test
    public void menuSkipsEditsTheDayChangesThePauseAndStartsTheNextExercise() {
        setUp(EVERY_DAY, 1);
        // A 30 s rest lets the pause field show a value other than setUp's 1.
        schedule[21] = 30;
        startToday();
        // Command 2 opens the day editor, form 77, on the day being trained.
        menu(2);
        assertEquals(77, Emu.form());
        assertEquals(day[0], m.dump_li_current_training);
        Emu.keys(Emu.BACK);
        // Command 3 opens form 73, whose field 254 shows schedule[21].
        menu(3);
        assertEquals(73, Emu.form());
        assertEquals(30, ((LengthField) Emu.context().currentWindow.findItem(254)).getValue());
        Emu.keys(Emu.BACK);
        assertEquals(5, Emu.form());
        // Command 1 skips exercise 0. One aborted exercise is counted and exercise 0 is not marked
        // complete.
        menu(1);
        // the first exercise is skipped: the second one at once
        assertEquals(5, Emu.form());
        assertEquals(1, m.dump_current_exercise);
        assertEquals(1, m.dump_count_aborted_ex);
        assertFalse(m.dump_fcomplete_ex[0]);
        Emu.keys(Emu.FIRE);
        assertEquals(35, Emu.context().popupWindow.formId);
        Emu.keys(Emu.FIRE, Emu.FIRE);
        assertEquals(12, Emu.form());
        int[][] records = records(today);
        assertEquals(2, records.length);
        // Only the exercise that was done, exercise 1, is recorded.
        assertEquals(exercise(1)[1], records[1][0]);
    }

    @Test
    public void startExerciseEndsTheRestBetweenExercises() {
        setUp(EVERY_DAY, 1);
        // A 600 s rest keeps form 10 open until the menu command ends it.
        schedule[21] = 600;
        startToday();
        Emu.keys(Emu.FIRE, Emu.FIRE);
        assertEquals(10, Emu.form());
        menu(0);
        assertEquals(5, Emu.form());
        assertEquals(1, m.dump_current_exercise);
    }

    @Test
    public void trainingAtMidnightIsClosedOnItsOwnDay() {
        setUp(EVERY_DAY, 3);
        startToday();
        Emu.keys(Emu.FIRE, Emu.FIRE);
        assertEquals(9, Emu.form());
        int yesterday = FitnessMidlet.subDayInDate(today);
        // the canvas still counts yesterday: its next tick passes midnight
        m.canvas.currentDate = yesterday;
        long end = System.currentTimeMillis() + 5000;
        // Polls every 50 ms for up to 5 s for the popup.
        while (Emu.context().popupWindow == null && System.currentTimeMillis() < end) {
            Emu.sleep(50);
        }
        assertEquals(21, Emu.context().popupWindow.formId);
        // dump_aborted_date keeps yesterday, the day the training began.
        assertEquals(yesterday, m.dump_aborted_date);
        Emu.keys(Emu.FIRE);
        assertEquals(12, Emu.form());
        assertFalse(m.dump_aborted_on_24);
        // The set is stored under yesterday and no training is stored under today.
        int[][] records = records(yesterday);
        assertArrayEquals(new int[] {exercise(0)[1], 20, 1, 11}, records[1]);
        assertNull(m.tableStatTrain.findRowByKey(today));
    }

    @Test
    public void leavingOrStoppingBeforeASetRecordsNothing() {
        setUp(EVERY_DAY, 1);
        int dayIndex = schedule[6];
        // Calendar, cursor, today: the three FIREs open form 3.
        Emu.keys(Emu.FIRE, Emu.FIRE, Emu.FIRE);
        assertEquals(3, Emu.form());
        Emu.keys(Emu.BACK);
        assertEquals(0, Emu.form());
        assertFalse(m.dump_nowTrain);
        Emu.keys(Emu.BACK);
        startToday();
        // BACK from the exercise form also ends the training without a record.
        Emu.keys(Emu.BACK);
        assertEquals(0, Emu.form());
        assertFalse(m.dump_nowTrain);
        Emu.keys(Emu.BACK);
        startToday();
        // menu(0) before any set returns to the calendar. The day index stays, no training is
        // stored, and today is still scheduled.
        menu(0);
        assertEquals(0, Emu.form());
        assertFalse(m.dump_nowTrain);
        assertEquals(dayIndex, schedule[6]);
        assertNull(m.tableStatTrain.findRowByKey(today));
        assertNotNull(m.tableSheduledDay.rowByTypeAndKey(today, schedule[0]));
    }

    @Test
    public void aDayWithoutTrainingOffersOneAndALaterDayIsTrainedEarly() {
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // every day but today
        setUp(EVERY_DAY & ~(1 << weekday - 1), 1);
        int dayIndex = schedule[6];
        int next = FitnessMidlet.addDayInDate(today);
        // FIRE on today's date, which has no training, opens chooser 80.
        Emu.keys(Emu.FIRE, Emu.FIRE, Emu.FIRE);
        assertEquals(80, Emu.form());
        // the first preset day, not one of the schedule, with one set of its first exercise
        m.tableExercise.rowByPair(Emu.context().currentWindow.getFocusItem().value, 0)[2] = 1;
        Emu.keys(Emu.FIRE);
        assertEquals(3, Emu.form());
        assertFalse(m.dump_train_in_shedule);
        Emu.keys(Emu.FIRE, Emu.FIRE);
        // A popup shows only for some preset days, so it is closed when present.
        if (Emu.context().popupWindow != null) {
            Emu.keys(Emu.FIRE);
        }
        Emu.keys(Emu.FIRE);
        assertEquals(10, Emu.form());
        // menu(1) on the rest form ends the training. The day index stays, since this training was
        // not part of the schedule.
        menu(1);
        assertEquals(12, Emu.form());
        assertEquals(dayIndex, schedule[6]);
        assertEquals(2, records(today).length);
        // tomorrow's training done today: the schedule moves on, tomorrow is free
        Emu.keys(Emu.FIRE, Emu.FIRE, Emu.RIGHT, Emu.FIRE);
        assertEquals(3, Emu.form());
        assertTrue(m.dump_train_in_shedule);
        Emu.keys(Emu.FIRE, Emu.FIRE, Emu.FIRE);
        assertEquals(10, Emu.form());
        menu(1);
        assertEquals(12, Emu.form());
        assertEquals((dayIndex + 1) % schedule[7], schedule[6]);
        assertNull(m.tableSheduledDay.rowByTypeAndKey(next, schedule[0]));
        assertNull(m.tableSheduledDay.rowByTypeAndKey(today, schedule[0]));
        // one training a day: the second replaces the first, with its exercises
        int[][] records = records(today);
        assertEquals(2, records.length);
        assertEquals(exercise(0)[1], records[1][0]);
        // Across the whole table only the second training's exercise row is left.
        assertEquals(1, m.tableStatExercise.rows.size());
    }

    @Test
    public void aDayMadeOnTheChooserIsTrainedToday() {
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        setUp(EVERY_DAY & ~(1 << weekday - 1), 1);
        Emu.keys(Emu.FIRE, Emu.FIRE, Emu.FIRE);
        assertEquals(80, Emu.form());
        // The chooser item with icon 64 leads to name form 17.
        SchedulesTest.focus(c -> c.iconId == 64);
        Emu.keys(Emu.FIRE);
        assertEquals(17, Emu.form());
        // The name is confirmed by calling commandAction with okCommand, and FIRE then opens the
        // new day in editor 77.
        m.textBox.setString("Кардио");
        m.commandAction(m.okCommand, m.textBox);
        Emu.flush();
        Emu.keys(Emu.FIRE);
        assertEquals(77, Emu.form());
        int made = m.dump_li_current_training;
        SchedulesTest.focus(c -> c.value == 24);
        Emu.keys(Emu.FIRE);
        SchedulesTest.focus(c -> c.value == 6);
        Emu.keys(Emu.FIRE);
        // info keeps the value of the exercise item chosen, the first one whose icon is 50 or
        // more.
        int info = SchedulesTest.focus(c -> c.iconId >= 50).value;
        Emu.keys(Emu.FIRE, Emu.BACK, Emu.BACK);
        assertEquals(80, Emu.form());
        assertFalse(WorkoutData.containsDay(schedule, made));
        // Choosing the new day and starting it shows the added exercise on form 5.
        SchedulesTest.focus(c -> c.value == made);
        Emu.keys(Emu.FIRE, Emu.FIRE);
        assertEquals(5, Emu.form());
        assertEquals(info, m.dump_row_exercise[1]);
    }
}
