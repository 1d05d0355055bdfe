/*
 * Drives the fitness MIDlet inside MicroEmulator with key presses to check the schedule list, the
 * schedule editor, the calendar, the day editor, the exercise catalogue and user exercises. Each
 * test asserts on form ids and on rows of the MIDlet's tables, and often again after a restart
 * that saves and reloads. freshPad puts back a record store file captured once from an empty
 * start, so every test begins on the pad (form 1000) with the same data. stopSaving has to run
 * before any file write or new start, because Emu.start ends the shown MIDlet with a save that
 * would overwrite the store. Test data is often put straight into the tables (manualSchedule, day)
 * before the keys reach it, and focus, row, link and menu move through lists and menus by pressing
 * DOWN until a match.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Predicate;

import Main.FitnessMidlet;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Config;

public class SchedulesTest {
    private static FitnessMidlet m;
    /**
     * Bytes of 1.rs after the first empty start; null until freshPad first runs, then kept for
     * every later test in the class because it is static.
     */
    private static byte[] cleanStore;

    /**
     * Runs once before any test of the class, so all of them share this temporary user.home.
     */
    @BeforeClass
    public static void home() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("fitness-home").toString());
    }

    /** The pad over an empty record store, saved once and put back before each test (fewer starts). */
    private static void freshPad() throws IOException {
        // The store the tests read and write is the file 1.rs in this suite-null directory under
        // the config path.
        File suite = new File(Config.getConfigPath(), "suite-null");
        if (cleanStore == null) {
            // Saving is switched off before the files are deleted, so the end-of-run save in
            // Emu.start cannot write the old data back.
            stopSaving();
            for (File store : suite.exists() ? suite.listFiles() : new File[0]) {
                store.delete();
            }
            m = Emu.start("file");
            m.options_firstStart = false;
            m.saveRecords();
            cleanStore = Files.readAllBytes(new File(suite, "1.rs").toPath());
        }
        // Same order as above: no save from the old MIDlet, then the clean bytes go back before
        // the new start reads them.
        stopSaving();
        Files.write(new File(suite, "1.rs").toPath(), cleanStore);
        m = Emu.start("file");
        assertEquals(1000, Emu.form());
    }

    /** The shown MIDlet saves no more: Emu.start ends it with a save. */
    private static void stopSaving() {
        // Before the first start there is no context, so nothing is switched off.
        if (Emu.context() != null) {
            Emu.context().midlet.dump_rms_fail = true;
        }
    }

    /** Back to the pad, out through its exit corner (which saves) and a new start. */
    private static void restart() {
        // At most ten BACK presses; the loop stops as soon as the pad is shown.
        for (int i = 0; i < 10 && Emu.form() != 1000; i++) {
            Emu.keys(Emu.BACK);
        }
        // DOWN then RIGHT reaches the pad's exit corner, and FIRE leaves through it with a save,
        // so the new start reads what the test did.
        Emu.keys(Emu.DOWN, Emu.RIGHT, Emu.FIRE);
        m = Emu.start("file");
        assertEquals(1000, Emu.form());
    }

    private static ListMenu list() {
        return (ListMenu) Emu.context().currentWindow;
    }

    /** Moves the focus down (the list wraps round) to the first item that matches. */
    static Control focus(Predicate<Control> match) {
        // The list wraps round, so an item that is not there is passed over again and again until
        // the 60-step bound throws.
        for (int i = 0; i < 60; i++) {
            Control c = list().selected;
            if (c != null && match.test(c)) {
                return c;
            }
            Emu.keys(Emu.DOWN);
        }
        throw new AssertionError("no such item on form " + Emu.form());
    }

    /** A control by id. */
    private static Control focus(int id) {
        return focus(c -> c.id == id);
    }

    /** A list row (iconId 50 and up) by its value (-1: any). */
    private static Control row(int value) {
        return focus(c -> c instanceof Button && c.iconId >= 50 && (value == -1 || c.value == value));
    }

    /** A button that leads to a form or a group: value = that id. */
    private static Control link(int value) {
        // Links have id 0 and an icon below 50, which keeps them apart from list rows (50 and up).
        return focus(c -> c instanceof Button && c.id == 0 && c.iconId < 50 && c.value == value);
    }

    /**
     * The focus call that builds the argument has already moved the focus; FIRE acts on whatever
     * is focused.
     */
    private static void fire(Control focused) {
        Emu.keys(Emu.FIRE);
    }

    /** The options menu (right soft key), down to the command, then FIRE. */
    private static void menu(int command) {
        Emu.keys(Emu.SOFT_RIGHT);
        Menu menu = Emu.context().menu;
        // The menu must be open and must hold the command object, or the test fails here rather
        // than pressing DOWN without end.
        assertTrue("menu on form " + Emu.form(), menu.open && menu.items.contains(m.commands[command]));
        // The selected item is compared by identity with the command object, and at most eight
        // DOWN presses are made.
        for (int i = 0; i < 8 && menu.items.elementAt(menu.selected) != m.commands[command]; i++) {
            Emu.keys(Emu.DOWN);
        }
        Emu.keys(Emu.FIRE);
    }

    /** What the phone's TextBox does on OK. */
    private static void type(String text) {
        m.textBox.setString(text);
        m.commandAction(m.okCommand, m.textBox);
        // flush lets the work queued by the OK command run before the next key or assertion.
        Emu.flush();
    }

    private static String codes(String s) {
        return BitmapFont.toCodes(s);
    }

    private static int manualSchedule(String name, int weekdays) {
        // weekdays is a bit mask with bit 1 << weekday and Sunday as 0, so 42 = 2 | 8 | 32 selects
        // Monday, Wednesday and Friday; 0 selects none. generateSchedule then builds the
        // schedule's dated training days.
        int id = m.tableShedule.addScheduledRow(0, m.canvas.currentDate, 0, m.db.addString(codes(name)), weekdays, new int[10], 0, 0, 0);
        WorkoutData.generateSchedule(id);
        return id;
    }

    /** A user training day in the schedule. */
    private static int day(int schedule, String name) {
        int id = m.tableExerciseDay.addKeyRow(m.db.addString(codes(name)), 0);
        int[] row = m.tableShedule.rowById(schedule);
        // row[7] counts the days and the day ids start at row[8], so with a count of 0 the id goes
        // to row[8] and the count becomes 1.
        row[8 + row[7]++] = id;
        return id;
    }

    /** From the pad to the editor of the schedule's first day. */
    private static void openDay(int schedule, int day) {
        // RIGHT and FIRE on the pad open the schedule list (form 13); the schedule row opens its
        // editor and the day row the day editor (77).
        Emu.keys(Emu.RIGHT, Emu.FIRE);
        fire(row(schedule));
        fire(row(day));
        assertEquals(77, Emu.form());
    }

    private static int[] exerciseAt(int day, int place) {
        // The exercise at this place (0 for the first) in the day.
        return m.tableExercise.rowByPair(day, place);
    }

    @Test
    public void scheduleListMakesActiveRenamesAndDeletes() throws IOException {
        freshPad();
        int first = manualSchedule("Первая", 42);
        int second = manualSchedule("Вторая", 42);
        m.options_current_shedule = first;
        Emu.keys(Emu.RIGHT, Emu.FIRE);
        assertEquals(13, Emu.form());
        row(second);
        menu(FitnessMidlet.command_make_active);
        assertEquals(second, m.options_current_shedule);
        // The active schedule's row shows its name followed by string 178.
        assertEquals(codes("Вторая") + Emu.context().getString((short) 178), row(second).label);
        menu(FitnessMidlet.command_rename);
        assertEquals(15, Emu.form());
        // Rename goes through form 15; FIRE there returns to the list with the new name.
        type("Сила");
        Emu.keys(Emu.FIRE);
        assertEquals(13, Emu.form());
        row(first);
        menu(FitnessMidlet.command_delete);
        // After the delete the first schedule's row is gone, and the restart below checks that one
        // schedule, its new name and its active state were saved.
        assertNull(m.tableShedule.rowById(first));
        restart();
        assertEquals(1, m.tableShedule.rows.size());
        assertEquals(codes("Сила"), m.db.getString(m.tableShedule.rowById(second)[4]));
        assertEquals(second, m.options_current_shedule);
    }

    /** a manual schedule through its name, an automatic one through the wizard pages. */
    @Test
    public void newManualAndAutomaticSchedules() throws IOException {
        freshPad();
        // On the schedule list the first FIRE-able item starts a new manual schedule, which asks
        // for its name on form 15.
        Emu.keys(Emu.RIGHT, Emu.FIRE, Emu.FIRE);
        assertEquals(15, Emu.form());
        type("Утро\nA"); // a line feed becomes a space, a capital A stays
        Emu.keys(Emu.FIRE);
        assertEquals(18, Emu.form());
        int[] manual = m.tableShedule.rowById(m.dump_li_current_shedule);
        // Index 1 is 0 for a manual schedule and 1 for the automatic one made below.
        assertEquals(0, manual[1]);
        assertEquals(codes("Утро A"), m.db.getString(manual[4]));
        Emu.keys(Emu.BACK);
        assertEquals(13, Emu.form());
        Emu.keys(Emu.RIGHT, Emu.FIRE);
        assertEquals(70, Emu.form());
        // Item 7002 on page 70 leads to the day picker (71); the RIGHT, FIRE pairs then pick
        // Monday and Wednesday, as the mask 2 | 8 below shows, and SOFT_RIGHT moves on.
        fire(focus(7002));
        assertEquals(71, Emu.form());
        Emu.keys(Emu.RIGHT, Emu.FIRE, Emu.RIGHT, Emu.FIRE, Emu.SOFT_RIGHT);
        assertEquals(72, Emu.form());
        Emu.keys(Emu.SOFT_RIGHT);
        assertEquals(13, Emu.form());
        int[] auto = m.tableShedule.rowById(m.options_current_shedule);
        assertEquals(1, auto[1]);
        assertEquals(2, auto[3]);
        assertEquals(2 | 8, auto[5]);
        assertEquals(2, m.tableShedule.rows.size());
        assertTrue(m.tableSheduledDay.rows.size() > 0);
    }

    /** weekdays, a preset and a new day, reorder, remove, the pause. */
    @Test
    public void scheduleEditorDaysWeekdaysAndPause() throws IOException {
        freshPad();
        // A schedule with no weekdays and no days, so each change below can be seen on its own.
        int id = manualSchedule("Неделя", 0);
        int[] schedule = m.tableShedule.rowById(id);
        Emu.keys(Emu.RIGHT, Emu.FIRE);
        fire(row(id));
        assertEquals(18, Emu.form());
        // Control 1111 holds the weekdays; RIGHT then FIRE switches Monday (mask 2) on, and a
        // dated day appears on the next Monday.
        focus(1111);
        Emu.keys(Emu.RIGHT, Emu.FIRE);
        assertEquals(2, schedule[5]);
        assertNotNull(m.tableSheduledDay.rowByTypeAndKey(nextWeekday(1), id));
        fire(link(80));
        assertEquals(80, Emu.form());
        // The preset day's id depends on options_sex: 0 when it is 1, otherwise 6.
        int preset = m.options_sex == 1 ? 0 : 6;
        fire(row(preset));
        assertEquals(18, Emu.form());
        fire(link(80));
        // The item with icon 64 on form 80 makes a new day, named on form 17 before its editor
        // (77) opens.
        fire(focus(c -> c.iconId == 64));
        assertEquals(17, Emu.form());
        type("Ноги");
        Emu.keys(Emu.FIRE);
        assertEquals(77, Emu.form());
        int legs = m.dump_li_current_training;
        assertEquals(codes("Ноги"), m.db.getString(m.tableExerciseDay.rowById(legs)[1]));
        Emu.keys(Emu.BACK);
        assertEquals(18, Emu.form());
        // Two days now: the preset and the new one; moving the new one up swaps them in row[8] and
        // row[9].
        assertEquals(2, schedule[7]);
        row(legs);
        menu(FitnessMidlet.command_move_up);
        assertEquals(legs, schedule[8]);
        assertEquals(preset, schedule[9]);
        row(preset);
        menu(FitnessMidlet.command_remove);
        assertEquals(1, schedule[7]);
        fire(link(73));
        assertEquals(73, Emu.form());
        // Control 254 on form 73 takes the pause; 90 typed there is stored in schedule[21] once
        // control 73 is fired.
        focus(254);
        StatisticsTest.digits(90);
        fire(focus(73));
        assertEquals(18, Emu.form());
        assertEquals(90, schedule[21]);
        restart();
        // The row is fetched again because the restart loads new table rows.
        schedule = m.tableShedule.rowById(id);
        assertEquals(1, schedule[7]);
        assertEquals(legs, schedule[8]);
        assertEquals(90, schedule[21]);
        assertEquals(2, schedule[5]);
    }

    /** The next date on the weekday (0 = Sunday), today excluded. */
    private static int nextWeekday(int weekday) {
        // The search starts the day after today, so a Monday today yields the Monday a week later;
        // weekday 1 is tested as mask 1 << 1 = 2.
        int date = FitnessMidlet.addDayInDate(m.canvas.currentDate);
        while (!FitnessMidlet.getDayInWeek2(1 << weekday, date)) {
            date = FitnessMidlet.addDayInDate(date);
        }
        return date;
    }

    private static void openCalendar(int id) {
        Emu.keys(Emu.RIGHT, Emu.FIRE);
        fire(row(id));
        // Item 1112 in the schedule editor opens the calendar (form 16).
        fire(focus(1112));
        assertEquals(16, Emu.form());
    }

    /** Moves the calendar's cursor to the date, one day at a time. */
    private static void cursorTo(int date) {
        // The calendar index is compared with date values, so one RIGHT or LEFT moves one day; the
        // loop stops after 70 presses and the assertion then fails if the date was not reached.
        for (int i = 0; i < 70 && Emu.context().currentWindow.getCurrentIndex() != date; i++) {
            Emu.keys(Emu.context().currentWindow.getCurrentIndex() < date ? Emu.RIGHT : Emu.LEFT);
        }
        assertEquals(date, Emu.context().currentWindow.getCurrentIndex());
    }

    /** a training day moves to another date; days are deleted and added. */
    @Test
    public void calendarMovesDeletesAndAddsTrainingDays() throws IOException {
        freshPad();
        int id = manualSchedule("Календарь", 2);
        int days = m.tableSheduledDay.rows.size();
        openCalendar(id);
        assertEquals(days, m.tableSheduledDay.rows.size()); // generated again, nothing twice
        int monday = nextWeekday(1);
        int tuesday = FitnessMidlet.addDayInDate(monday);
        cursorTo(monday);
        // While a transfer is pending dump_transferTrainCurDateInWnd16 holds the source date;
        // RIGHT and FIRE on Tuesday finish it and set it back to -1.
        menu(FitnessMidlet.command_transfer_day);
        assertEquals(monday, m.dump_transferTrainCurDateInWnd16);
        Emu.keys(Emu.RIGHT, Emu.FIRE);
        assertNull(m.tableSheduledDay.rowByTypeAndKey(monday, id));
        assertNotNull(m.tableSheduledDay.rowByTypeAndKey(tuesday, id));
        assertEquals(-1, m.dump_transferTrainCurDateInWnd16);
        // The cursor is still on Tuesday, so that day is deleted.
        menu(FitnessMidlet.command_delete_day);
        assertNull(m.tableSheduledDay.rowByTypeAndKey(tuesday, id));
        cursorTo(monday);
        menu(FitnessMidlet.command_add_training_day);
        assertNotNull(m.tableSheduledDay.rowByTypeAndKey(monday, id));
        restart();
        assertNotNull(m.tableSheduledDay.rowByTypeAndKey(monday, id));
        assertNull(m.tableSheduledDay.rowByTypeAndKey(tuesday, id));
    }

    /** Making a schedule active again keeps the edits of its calendar. */
    @Test
    public void makingActiveKeepsTheCalendarsEdits() throws IOException {
        freshPad();
        // Both schedules train on Monday only (mask 2).
        int id = manualSchedule("Своя", 2);
        int other = manualSchedule("Другая", 2);
        m.options_current_shedule = id;
        openCalendar(id);
        int monday = nextWeekday(1);
        cursorTo(monday);
        menu(FitnessMidlet.command_transfer_day);
        // The transfer from Monday to Tuesday is done, then two BACK presses leave the calendar
        // and the editor for the schedule list (13).
        Emu.keys(Emu.RIGHT, Emu.FIRE, Emu.BACK, Emu.BACK);
        assertEquals(13, Emu.form());
        row(other);
        menu(FitnessMidlet.command_make_active);
        row(id);
        menu(FitnessMidlet.command_make_active);
        assertEquals(id, m.options_current_shedule);
        assertNull(m.tableSheduledDay.rowByTypeAndKey(monday, id));
        assertNotNull(m.tableSheduledDay.rowByTypeAndKey(FitnessMidlet.addDayInDate(monday), id));
    }

    /** A transfer stays pending on a date that has a training day, and is dropped by cancel. */
    @Test
    public void transferToATakenDateIsRefused() throws IOException {
        freshPad();
        // Monday and Tuesday (2 | 4) both have training days, so Tuesday is taken when Monday is
        // moved onto it.
        int id = manualSchedule("Пн Вт", 2 | 4);
        openCalendar(id);
        int monday = nextWeekday(1);
        cursorTo(monday);
        menu(FitnessMidlet.command_transfer_day);
        Emu.keys(Emu.RIGHT, Emu.FIRE);
        // Monday still holds its day and the source date is still pending, so the move was
        // refused, not carried out.
        assertNotNull(m.tableSheduledDay.rowByTypeAndKey(monday, id));
        assertEquals(monday, m.dump_transferTrainCurDateInWnd16);
        menu(FitnessMidlet.command_cancel_trasfer);
        assertEquals(-1, m.dump_transferTrainCurDateInWnd16);
        Emu.keys(Emu.RIGHT, Emu.FIRE);
        assertTrue(Emu.context().menu.open); // with no transfer, FIRE offers the commands
    }

    /** exercises added through 24 and 81, moved, changed to an alternative, removed. */
    @Test
    public void dayEditorAddsMovesChangesAndRemovesExercises() throws IOException {
        freshPad();
        int id = manualSchedule("Руки", 0);
        int day = day(id, "Бицепс");
        openDay(id, day);
        // Groups 6 and 7 in turn: link 24 lists groups, the group's link lists its exercises (81),
        // FIRE on the first row adds it and opens its values (23), and BACK returns to the day
        // (77).
        for (int group = 6; group <= 7; group++) {
            fire(link(24));
            assertEquals(24, Emu.form());
            fire(link(group));
            assertEquals(81, Emu.form());
            row(-1);
            Emu.keys(Emu.FIRE);
            assertEquals(23, Emu.form());
            Emu.keys(Emu.BACK);
            assertEquals(77, Emu.form());
        }
        int[] chest = exerciseAt(day, 0);
        int[] biceps = exerciseAt(day, 1);
        assertEquals(2, m.tableExerciseDay.rowById(day)[2]);
        // Bits 8 to 13 of the info row's third value hold the group, here 7 for the exercise added
        // second.
        assertEquals(7, m.tableExerciseInfo.rowById(biceps[1])[2] >> 8 & 63);
        assertEquals(3, biceps[2]);
        row(biceps[0]);
        menu(FitnessMidlet.command_move_up);
        // Index 6 is the exercise's place in the day; moving up swaps places 1 and 0.
        assertEquals(0, biceps[6]);
        assertEquals(1, chest[6]);
        row(chest[0]);
        menu(FitnessMidlet.command_remove);
        assertEquals(1, m.tableExerciseDay.rowById(day)[2]);
        // After the removal the count in the day row drops to 1 and the remaining exercise keeps
        // place 0.
        assertEquals(0, biceps[6]);
    }

    /** a preset day's exercise changes only to an alternative of its group and type. */
    @Test
    public void presetDayChangesOnlyToAlternatives() throws IOException {
        freshPad();
        int id = manualSchedule("Шаблон", 0);
        int[] schedule = m.tableShedule.rowById(id);
        // The preset id is put straight into the schedule as its only day.
        schedule[8] = m.options_sex == 1 ? 0 : 6;
        schedule[7] = 1;
        openDay(id, schedule[8]);
        for (Object item : list().items) {
            // No link with value 24 and icon 1 is offered, so exercises cannot be added to a
            // preset day.
            assertFalse(((Control) item).value == 24 && ((Control) item).iconId == 1);
        }
        assertFalse(Emu.context().menu.items.contains(m.commands[FitnessMidlet.command_remove]));
        int[] exercise = m.tableExercise.rowById(row(-1).value);
        int before = exercise[1];
        menu(FitnessMidlet.command_change_to_alternate);
        assertEquals(81, Emu.form());
        Control other = row(-1);
        // DOWN is pressed until a row other than the current exercise is focused.
        while (other.value == before) {
            Emu.keys(Emu.DOWN);
            other = list().selected;
        }
        assertEquals(67, other.iconId);
        Emu.keys(Emu.FIRE);
        assertEquals(77, Emu.form());
        assertEquals(other.value, exercise[1]);
        // The low 14 bits (0x3fff) take in the group bits 8 to 13 and the low byte, so the
        // alternative must match in both.
        int kind = m.tableExerciseInfo.rowById(before)[2] & 0x3fff;
        assertEquals(kind, m.tableExerciseInfo.rowById(exercise[1])[2] & 0x3fff);
    }

    /** sets and weight of a day's exercise; a user exercise made, edited and deleted. */
    @Test
    public void exerciseValuesAndUserExercises() throws IOException {
        freshPad();
        int id = manualSchedule("Своя", 0);
        int day = day(id, "День");
        // The exercise is put into the day directly at place 0, before the editor is opened.
        int[] exercise = m.tableExercise.rowById(WorkoutData.addExerciseDay(day, 0));
        openDay(id, day);
        fire(row(exercise[0]));
        assertEquals(23, Emu.form());
        // Field 74 takes the value stored at index 2 and field 80 the one at index 4.
        focus(74);
        StatisticsTest.digits(5);
        focus(80);
        StatisticsTest.digits(40);
        fire(focus(23));
        assertEquals(77, Emu.form());
        assertEquals(5, exercise[2]);
        assertEquals(40, exercise[4]);
        fire(link(24));
        // Link 10 is the user exercises' group; 257 there makes a new user exercise on form 23.
        fire(link(10));
        fire(focus(257));
        assertEquals(23, Emu.form());
        fire(focus(188));
        type("Планка");
        // Link 28 opens the description form; field 216 takes the text and 220 returns to form 23,
        // keeping only the last text typed.
        fire(link(28));
        assertEquals(28, Emu.form());
        fire(focus(216));
        // a text of spaces alone is taken like any other
        type("   ");
        fire(focus(216));
        type("Zottman: держать спину ровно");
        fire(focus(220));
        assertEquals(23, Emu.form());
        assertEquals(codes("Планка"), list().findItem(188).label);
        fire(focus(23));
        assertEquals(77, Emu.form());
        int[] added = exerciseAt(day, 1);
        int user = added[1];
        assertEquals(12, added[3]);
        assertEquals(60, m.tableExerciseInfo.rowById(user)[4]);
        // User exercises get ids from builtInExerciseCount upward, after the built-in ones.
        assertTrue(user >= m.db.builtInExerciseCount);
        assertEquals(codes("Планка"), m.db.getRecordNameById(user));
        assertEquals(codes("Zottman: держать спину ровно"), m.db.getExerciseDescription(user));
        fire(link(24));
        fire(link(10));
        row(user);
        menu(FitnessMidlet.command_user_edit);
        assertEquals(23, Emu.form());
        fire(focus(188));
        type("Планка боком");
        fire(focus(23));
        assertEquals(81, Emu.form());
        assertEquals(codes("Планка боком"), row(user).label);
        restart();
        assertEquals(codes("Планка боком"), m.db.getRecordNameById(user));
        assertEquals(codes("Zottman: держать спину ровно"), m.db.getExerciseDescription(user));
        assertEquals(40, m.tableExercise.rowByPair(day, 0)[4]);
        // A statistics row that refers to the user exercise, so the delete below must remove it
        // too.
        m.tableStatExercise.addCodedRow(0, 0, 0, 0, user);
        openDay(id, day);
        fire(link(24));
        fire(link(10));
        row(user);
        menu(FitnessMidlet.command_user_del);
        assertNull(m.tableExerciseInfo.rowById(user));
        // The delete also takes the exercise out of the day, leaving the one at place 0.
        assertEquals(1, m.tableExerciseDay.rowById(day)[2]);
        assertEquals(0, m.tableStatExercise.rows.size());
    }

    /** pad up, a muscle group, an exercise, its description; 35 opens 89 too. */
    @Test
    public void catalogueLeadsToTheDescription() throws IOException {
        freshPad();
        // UP and FIRE on the pad open the catalogue (40).
        Emu.keys(Emu.UP, Emu.FIRE);
        assertEquals(40, Emu.form());
        fire(link(24));
        assertEquals(24, Emu.form());
        for (Object item : list().items) {
            // The catalogue's group list has no link to group 10, the user exercises.
            assertFalse(((Control) item).value == 10);
        }
        fire(link(8));
        assertEquals(81, Emu.form());
        Control exercise = row(-1);
        assertEquals(50, exercise.iconId);
        Emu.keys(Emu.FIRE);
        assertEquals(89, Emu.form());
        // Form 89 is a text list ('t') whose item 456 shows the description.
        assertEquals('t', list().itemKind);
        assertEquals(m.db.getExerciseDescription(exercise.value), list().findItem(456).label);
        Emu.keys(Emu.BACK, Emu.BACK, Emu.BACK);
        assertEquals(40, Emu.form());
        // Form 35 is opened directly with two values; its item with id 10000 and value 5 leads to
        // the description of record 5.
        Emu.context().openScreen((short) 35, new int[] {3, 5});
        fire(focus(c -> c.id == 10000 && c.value == 5));
        assertEquals(89, Emu.form());
        assertEquals(m.db.getRecordNameById(5), list().findItem(167).label);
        Emu.keys(Emu.BACK);
        assertEquals(35, Emu.form());
    }

    /** An empty name is stored as no string and shows as nothing; the next start reads it. */
    @Test
    public void emptyNamesAreHarmless() throws IOException {
        freshPad();
        Emu.keys(Emu.RIGHT, Emu.FIRE, Emu.FIRE);
        type("");
        Emu.keys(Emu.FIRE);
        assertEquals(18, Emu.form());
        int id = m.dump_li_current_shedule;
        // -1 in index 4 marks a name with no string.
        assertEquals(-1, m.tableShedule.rowById(id)[4]);
        Emu.keys(Emu.BACK);
        assertEquals("", row(id).label);
        menu(FitnessMidlet.command_rename);
        type("Имя");
        Emu.keys(Emu.FIRE);
        int name = m.tableShedule.rowById(id)[4];
        assertEquals(codes("Имя"), m.db.getString(name));
        row(id);
        menu(FitnessMidlet.command_rename);
        type("");
        Emu.keys(Emu.FIRE);
        assertEquals(-1, m.tableShedule.rowById(id)[4]);
        // Renaming to empty frees the old string's slot, which then holds null.
        assertNull(m.db.strings.elementAt(name));
        restart();
        assertEquals(-1, m.tableShedule.rowById(id)[4]);
    }

    /** With no room nothing is made: message 28 instead of the name form. */
    @Test
    public void fullStoreRefusesNewSchedulesAndDays() throws IOException {
        freshPad();
        int id = manualSchedule("Полная", 0);
        Emu.keys(Emu.RIGHT, Emu.FIRE);
        // No room left: the new-schedule item and the new-day item each show popup 28 and stay on
        // their forms.
        m.avaliable_space = 0;
        Emu.keys(Emu.FIRE);
        assertEquals(13, Emu.form());
        assertEquals(28, Emu.context().popupWindow.formId);
        // FIRE closes the popup before the editor is opened.
        Emu.keys(Emu.FIRE);
        fire(row(id));
        fire(link(80));
        fire(focus(c -> c.iconId == 64));
        assertEquals(80, Emu.form());
        assertEquals(28, Emu.context().popupWindow.formId);
        assertEquals(1, m.tableShedule.rows.size());
        // the room counted for a schedule, a user exercise and a measurement is what a save writes
        int counted = m.db.getDataSize();
        int written = written();
        int name = m.tableShedule.rowById(id)[4];
        // One row each of a schedule, a user exercise and a measurement is added after the sizes
        // are taken.
        m.tableShedule.addScheduledRow(0, m.canvas.currentDate, 0, name, 0, new int[10], 0, 0, 0);
        m.tableExerciseInfo.addPackedRow(name, (byte) 10, (byte) 0, (short) 0, -1, 0);
        m.tableStatMetering.addLongRow(0, 95, 80, 100, 35, 55, 38, m.canvas.currentDate);
        assertEquals(written() - written, m.db.getDataSize() - counted);
    }

    private static int written() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The size of the whole database as db.write serialises it.
        m.db.write(new DataOutputStream(out));
        return out.size();
    }

    /** Removing the schedule's next training day keeps that index inside the days left. */
    @Test
    public void removingTheNextTrainingDayKeepsItsIndexValid() throws IOException {
        freshPad();
        int id = manualSchedule("Два дня", 0);
        int a = day(id, "А");
        int b = day(id, "Б");
        int[] schedule = m.tableShedule.rowById(id);
        // Index 6 is the schedule's next training day; 1 points at day b, the second.
        schedule[6] = 1;
        Emu.keys(Emu.RIGHT, Emu.FIRE);
        fire(row(id));
        row(b);
        menu(FitnessMidlet.command_remove);
        assertEquals(1, schedule[7]);
        assertEquals(a, schedule[8]);
        // With one day left, the next-day index is set back to 0.
        assertEquals(0, schedule[6]);
    }

    /** A deleted current schedule leaves no current one, so a new schedule with its id is not made current. */
    @Test
    public void deletingTheCurrentScheduleClearsIt() throws IOException {
        freshPad();
        int id = manualSchedule("Текущая", 2);
        m.options_current_shedule = id;
        Emu.keys(Emu.RIGHT, Emu.FIRE);
        row(id);
        menu(FitnessMidlet.command_delete);
        // -1 means no current schedule, and the schedule's dated days are removed with it.
        assertEquals(-1, m.options_current_shedule);
        assertEquals(0, m.tableSheduledDay.rows.size());
    }
}
