/*
 * Drives the midlet through the Emu helper with key presses and checks the form shown after each
 * step. It covers the first-start wizard on an empty store, the hints and forms behind the pad's
 * cells, the grid cells, the message shown when no space is left, and saving through the exit
 * cell. Most tests start from startOnPad, which writes a save with the first-start flag off and
 * then starts again from it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import Main.FitnessMidlet;
import org.junit.BeforeClass;
import org.junit.Test;

public class StartAndNavigationTest {

    @BeforeClass
    public static void home() throws Exception {
        // Runs once for the class, so every file save and reload in these tests uses a new
        // temporary home directory.
        System.setProperty("user.home", Files.createTempDirectory("fitness-home").toString());
    }

    /** A fresh record store starts the first-start wizard, with the disclaimer over it. */
    @Test
    public void firstStartShowsWizard() {
        FitnessMidlet midlet = Emu.start("memory");
        assertEquals(44, Emu.form());
        assertNotNull(Emu.context().popupWindow);
        // FIRE closes only the popup: the page stays 44 and options_firstStart is still set.
        Emu.keys(Emu.FIRE);
        assertNull(Emu.context().popupWindow);
        assertEquals(44, Emu.form());
        assertTrue(midlet.options_firstStart);
    }

    /** Starts on the pad: a fresh save without the first-start flag, then a new start from it. */
    static FitnessMidlet startOnPad() {
        // The emulator is stopped before its record file is deleted, so the next start reads no
        // earlier save and shows the wizard. Clearing the flag and saving means only the second
        // start lands on the pad, form 1000.
        Emu.stop();
        new File(System.getProperty("user.home"), ".microemulator/suite-null/1.rs").delete();
        FitnessMidlet midlet = Emu.start("file");
        midlet.options_firstStart = false;
        midlet.saveRecords();
        midlet = Emu.start("file");
        assertEquals(1000, Emu.form());
        return midlet;
    }

    @Test
    public void padCellsShowHintsAndOpenTheirForms() {
        FitnessMidlet midlet = startOnPad();
        AppContext ctx = Emu.context();
        // Each row is {key pressed before the check, form its FIRE opens, text id of the hint}. A
        // key of 0 means no key is pressed and the cell under the cursor is checked.
        int[][] cells = {{Emu.LEFT, 1001, 90}, {Emu.UP, 40, 95}, {Emu.DOWN, 1, 92}, {Emu.RIGHT, 13, 93}, {0, 0, 91}};
        for (int[] cell : cells) {
            if (cell[0] != 0) {
                Emu.keys(cell[0]);
            }
            // The hint on the canvas is checked before FIRE, against the string stored under that
            // text id.
            assertEquals(ctx.getText((short) cell[2]), midlet.canvas.text);
            Emu.keys(Emu.FIRE);
            assertEquals(cell[1], Emu.form());
            // BACK from every opened form must return to the pad, or the next row starts from the
            // wrong form.
            Emu.keys(Emu.BACK);
            assertEquals(1000, Emu.form());
        }
    }

    @Test
    public void gridCellsOpenTheirFormsAndLastCellGoesBack() {
        FitnessMidlet midlet = startOnPad();
        Emu.keys(Emu.LEFT, Emu.FIRE);
        assertEquals(1001, Emu.form());
        // the cursor starts on the centre cell (statistics period 30)
        Emu.keys(Emu.FIRE);
        assertEquals(30, Emu.form());
        Emu.keys(Emu.SOFT_LEFT);
        assertEquals(1001, Emu.form());
        // BACK returns to the grid, and the cursor is expected to stay on the centre cell so that
        // UP and LEFT are taken from there.
        Emu.keys(Emu.UP, Emu.LEFT, Emu.FIRE);
        assertEquals(27, Emu.form());
        // cell 6 takes the set-up wizard again: page 44 with the back soft key, which leaves it
        Emu.keys(Emu.BACK, Emu.DOWN, Emu.DOWN, Emu.FIRE);
        assertEquals(44, Emu.form());
        // The canvas holds the midlet's back command on this page, so the left soft key leaves the
        // wizard for the grid.
        assertEquals(midlet.commands[FitnessMidlet.command_back], midlet.canvas.backCommand);
        Emu.keys(Emu.SOFT_LEFT);
        assertEquals(1001, Emu.form());
        // Two RIGHTs from cell 6 reach the last cell, and its FIRE goes back to the pad.
        Emu.keys(Emu.RIGHT, Emu.RIGHT, Emu.FIRE);
        assertEquals(1000, Emu.form());
    }

    @Test
    public void tooLittleRoomShowsMessage28AndThePadStays() {
        FitnessMidlet midlet = startOnPad();
        // Setting avaliable_space to 0 makes FIRE raise popup 28 and stay on the pad. A second
        // FIRE closes the popup.
        midlet.avaliable_space = 0;
        Emu.keys(Emu.FIRE);
        assertEquals(1000, Emu.form());
        assertEquals(28, Emu.context().popupWindow.formId);
        Emu.keys(Emu.FIRE);
        assertNull(Emu.context().popupWindow);
    }

    @Test
    public void exitCornerSavesAndTheNextStartLoads() {
        FitnessMidlet midlet = startOnPad();
        // The weight is set straight on the midlet, so only the save made by the exit cell can
        // bring it back on the next start.
        midlet.options_weight = 81;
        Emu.keys(Emu.DOWN, Emu.RIGHT, Emu.FIRE);
        midlet = Emu.start("file");
        assertEquals(81, midlet.options_weight);
        assertEquals(1000, Emu.form());
    }
}
