package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import Main.FitnessMidlet;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Starts the real MIDlet in MicroEmulator in this JVM (headless) and drives it with keys. */
final class Emu {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, BACK = -8;

    private static final NoUiDisplayComponent SCREEN = new NoUiDisplayComponent();
    private static final EmulatorContext CONTEXT = new EmulatorContext() {
        private final InputMethod inputMethod = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fontManager = new J2SEFontManager();
        public DisplayComponent getDisplayComponent() { return SCREEN; }
        public InputMethod getDeviceInputMethod() { return inputMethod; }
        public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
        public FontManager getDeviceFontManager() { return fontManager; }
        public InputStream getResourceAsStream(String name) { return FitnessMidlet.class.getResourceAsStream(name); }
        public boolean platformRequest(String url) { return false; }
    };

    private Emu() { }

    /** Starts the MIDlet (replacing a running one) and waits past the splash screens. */
    static FitnessMidlet start(String rms) {
        if (MIDletBridge.getCurrentMIDlet() instanceof FitnessMidlet) {
            // ended here, while the record store it saves to is still the one it was started with
            FitnessMidlet previous = (FitnessMidlet) MIDletBridge.getCurrentMIDlet();
            // its canvas loops and queued paints end before the next MIDlet takes the shared window
            // manager; a loop started by showNotify sets running again after its first 300 ms
            for (int i = 0; i < 2; i++) {
                previous.canvas.running = false;
                sleep(400);
            }
            flush();
            previous.destroyApp(true);
            MIDletBridge.setCurrentMIDlet(null);
        }
        if (MIDletBridge.getCurrentMIDlet() != null) {
            ErrorScreen.getInstance().hasError = false;
        }
        Common common = new Common(CONTEXT);
        List<String> params = new ArrayList<>(Arrays.asList("--rms", rms, "--appclassloader", "system", "Main.FitnessMidlet"));
        common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        common.initMIDlet(true);
        FitnessMidlet midlet = (FitnessMidlet) MIDletBridge.getCurrentMIDlet();
        if (ErrorScreen.getInstance().hasError) {
            throw new AssertionError("the MIDlet shows its error screen");
        }
        long end = System.currentTimeMillis() + 10000;
        while (midlet.canvas.startupState < 2 && System.currentTimeMillis() < end) {
            sleep(300);
            // the first release after the four blank frames ends the splash screens
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(FIRE);
            flush();
        }
        return midlet;
    }

    static void flush() {
        for (int i = 0; i < 2; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(latch::countDown);
            try {
                latch.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Presses and releases keys, one after another. */
    static void keys(int... codes) {
        for (int code : codes) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
            flush();
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
            flush();
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static AppContext context() {
        return FitnessMidlet.window_container;
    }

    static int form() {
        return context().currentWindow.formId;
    }
}
