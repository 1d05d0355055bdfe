/*
 * Checks the settings, profile, health and BMI screens and the first-start wizard through key
 * presses in MicroEmulator. The settings tests begin on the pad through
 * StartAndNavigationTest.startOnPad; the wizard tests begin with Emu.start("memory"), whose first
 * FIRE leads into the wizard pages. focus and nextPage move the focus by DOWN presses,
 * StatisticsTest.digits types numbers, and the results are read back from the MIDlet's option
 * fields and schedule table.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import Main.FitnessMidlet;
import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsWizardTest {

    /**
     * Runs once before any test of the class, so all of them share this temporary user.home.
     */
    @BeforeClass
    public static void home() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("fitness-home").toString());
    }

    /** Moves the focus down to the control with this id. */
    static void focus(int id) {
        // At most 20 DOWN presses; a null focus item counts as no match, and the assertion fails
        // if the id was not reached.
        for (int i = 0; i < 20 && (Emu.context().currentWindow.getFocusItem() == null || Emu.context().currentWindow.getFocusItem().id != id); i++) {
            Emu.keys(Emu.DOWN);
        }
        assertEquals(id, Emu.context().currentWindow.getFocusItem().id);
    }

    /** The wizard page's right toggle button: the next page. */
    static void nextPage() {
        // The wizard page's toggle is the first ToggleControl reached going down; FIRE then turns
        // the page.
        for (int i = 0; i < 20 && !(Emu.context().currentWindow.getFocusItem() instanceof ToggleControl); i++) {
            Emu.keys(Emu.DOWN);
        }
        Emu.keys(Emu.FIRE);
    }

    static String text(int id) {
        // Labels hold font codes, so they are turned back into text before they are compared.
        return BitmapFont.fromCodes(Emu.context().currentWindow.findItem(id).label);
    }

    @Test
    public void settingsAreKeptAndTakeEffect() {
        FitnessMidlet midlet = StartAndNavigationTest.startOnPad();
        Emu.keys(Emu.DOWN, Emu.FIRE);
        assertEquals(1, Emu.form());
        // Controls 226 and 104 are changed with RIGHT and 98 with FIRE; BACK then saves all three
        // as false.
        focus(226);
        Emu.keys(Emu.RIGHT);
        focus(98);
        Emu.keys(Emu.FIRE);
        focus(104);
        Emu.keys(Emu.RIGHT);
        Emu.keys(Emu.BACK);
        assertFalse(midlet.options_use_metric_system);
        assertFalse(midlet.options_use_circle_scrolling);
        assertFalse(midlet.options_use_counter_down);
        // the profile's weight is now shown in pounds
        Emu.keys(Emu.LEFT, Emu.FIRE, Emu.UP, Emu.LEFT, Emu.FIRE);
        assertEquals(27, Emu.form());
        focus(217);
        // The focused weight field's text ends with string 11.
        assertTrue(midlet.canvas.text.endsWith(Emu.context().getString((short) 11)));
        // Two BACK presses reach the pad, DOWN and RIGHT its exit corner, and FIRE saves, so the
        // new start reads the settings from the file.
        Emu.keys(Emu.BACK, Emu.BACK, Emu.DOWN, Emu.RIGHT, Emu.FIRE);
        midlet = Emu.start("file");
        assertFalse(midlet.options_use_metric_system);
        assertFalse(midlet.options_use_counter_down);
    }

    @Test
    public void profileAndBodyTypeAreKept() {
        FitnessMidlet midlet = StartAndNavigationTest.startOnPad();
        Emu.keys(Emu.LEFT, Emu.FIRE, Emu.UP, Emu.LEFT, Emu.FIRE);
        focus(217);
        StatisticsTest.digits(95);
        focus(219);
        StatisticsTest.digits(182);
        focus(225);
        Emu.keys(Emu.RIGHT);
        // RIGHT on control 225 moves the body type to 2, shown as formatTelo(2).
        assertEquals(Emu.context().formatTelo((byte) 2), midlet.canvas.text);
        Emu.keys(Emu.BACK);
        assertEquals(95, midlet.options_weight);
        assertEquals(182, midlet.options_height);
        assertEquals(2, midlet.options_telo);
    }

    @Test
    public void healthRestrictionsAreKeptAndCutWeights() {
        FitnessMidlet midlet = StartAndNavigationTest.startOnPad();
        Emu.keys(Emu.LEFT, Emu.FIRE, Emu.LEFT, Emu.FIRE);
        assertEquals(41, Emu.form());
        focus(200);
        Emu.keys(Emu.FIRE);
        Emu.keys(Emu.BACK);
        assertTrue(midlet.options_bolezni[2]);
        assertFalse(midlet.options_bolezni[0]);
        // With restriction 2 switched on, a weight of 50 set for group 6 is read back as 40.
        midlet.setWeightForGroup((byte) 6, (byte) 0, 1, (short) 50);
        assertEquals(40, midlet.getWeightForGroup((byte) 6, (byte) 0, 1));
    }

    @Test
    public void bmiShowsIndexAndWeightsFromTheProfile() {
        FitnessMidlet midlet = StartAndNavigationTest.startOnPad();
        midlet.options_weight = 80;
        midlet.options_height = 180;
        Emu.keys(Emu.LEFT, Emu.FIRE, Emu.DOWN, Emu.FIRE);
        assertEquals(39, Emu.form());
        // 80 / (1.80 * 1.80) = 24.69, shown as 24,6: one decimal, cut rather than rounded, with a
        // comma.
        assertTrue(text(276), text(276).contains("24,6"));
        assertTrue(text(275), text(275).contains("59-80"));
    }

    @Test
    public void wizardEndsOnThePadWithAnAutomaticSchedule() {
        FitnessMidlet midlet = Emu.start("memory");
        Emu.keys(Emu.FIRE);
        // Control 12 asks for the name in the text box, and the OK command stores it as
        // options_userName.
        focus(12);
        Emu.keys(Emu.FIRE);
        midlet.textBox.setString("Анна");
        midlet.commandAction(midlet.okCommand, midlet.textBox);
        nextPage();
        assertEquals(49, Emu.form());
        Emu.keys(Emu.RIGHT);
        focus(154);
        StatisticsTest.digits(5); // below the age range: raised to its least value
        nextPage();
        assertEquals(47, Emu.form());
        Emu.keys(Emu.SOFT_RIGHT); // the next command goes forward as the toggle does
        assertEquals(52, Emu.form());
        nextPage();
        assertEquals(55, Emu.form());
        midlet.dump_proshelTestRufie = true; // the test is taken in its own test below
        Emu.keys(Emu.BACK);
        nextPage();
        assertEquals(70, Emu.form());
        focus(7001);
        Emu.keys(Emu.FIRE);
        assertEquals(71, Emu.form());
        focus(4000);
        // day 2 next to a chosen day 1 is blocked, so the cursor skips it to day 4
        Emu.keys(Emu.RIGHT, Emu.FIRE, Emu.RIGHT, Emu.RIGHT, Emu.FIRE);
        nextPage();
        nextPage();
        assertEquals(63, Emu.form());
        assertEquals("Анна", BitmapFont.fromCodes(midlet.options_userName));
        assertEquals(0, midlet.options_sex);
        // The 5 typed for the age is raised to 10.
        assertEquals(10, midlet.options_age);
        assertFalse(midlet.options_firstStart);
        int[] schedule = midlet.tableShedule.rowById(midlet.options_current_shedule);
        assertEquals(1, schedule[1]);
        // Mask 0x12 = 2 | 16 is Monday and Thursday, the days picked on page 71.
        assertEquals(0x12, schedule[5]);
        focus(63);
        // Control 63 on the last page leaves the wizard for the pad.
        Emu.keys(Emu.FIRE);
        assertEquals(1000, Emu.form());
    }

    @Test
    public void imperialUnitsChosenOn44TakeFeetAndPoundsOn49() {
        FitnessMidlet midlet = Emu.start("memory");
        Emu.keys(Emu.FIRE);
        // RIGHT on control 146 picks imperial units.
        focus(146);
        Emu.keys(Emu.RIGHT);
        nextPage();
        assertEquals(49, Emu.form());
        focus(150);
        StatisticsTest.digits(56); // 5'6"
        focus(152);
        StatisticsTest.digits(200);
        nextPage();
        // 5'6" = 66 inches * 2.54 = 167.64 cm, stored as 168; 200 lb * 0.4536 = 90.7 kg, stored as
        // 91.
        assertEquals(168, midlet.options_height);
        assertEquals(91, midlet.options_weight);
    }

    @Test
    public void fitnessTestScoresThePulsesAndGoesOnTo70() {
        FitnessMidlet midlet = Emu.start("memory");
        Emu.keys(Emu.FIRE);
        // Five page turns with the default answers reach the fitness test page (57).
        for (int page = 0; page < 5; page++) {
            nextPage();
        }
        assertEquals(57, Emu.form());
        Emu.keys(Emu.FIRE);
        assertEquals(59, Emu.form());
        Emu.keys(Emu.FIRE);
        int[] pulses = {15, 25, 18};
        int[] pages = {60, 65, 67};
        for (int i = 0; i < 3; i++) {
            assertEquals(pages[i], Emu.form());
            Control count = Emu.context().currentWindow.findItem(SettingsWizardTest.countId(i));
            assertFalse(count.enabled);
            Emu.context().itemActivated(Emu.context().currentWindow.findItem(1000 + pages[i])); // the timer has run
            assertTrue(count.enabled);
            StatisticsTest.digits(pulses[i]);
            // After the pulse is typed, DOWN and FIRE go on to the next page.
            Emu.keys(Emu.DOWN, Emu.FIRE);
        }
        assertEquals(69, Emu.form());
        // 15 + 25 + 18 = 58.
        assertEquals(58, midlet.dump_testParam[0] + midlet.dump_testParam[1] + midlet.dump_testParam[2]);
        assertTrue(text(186), text(186).contains("3")); // (4 * 58 - 200) / 10
        Emu.keys(Emu.DOWN, Emu.FIRE);
        assertEquals(70, Emu.form());
        // The screen at index 0 is form 55, the wizard page that leads to the test.
        assertEquals(55, Emu.context().screenAt(0).formId);
    }

    static int countId(int page) {
        // The count fields of pages 60, 65 and 67, in that order.
        return new int[] {171, 181, 201}[page];
    }
}
