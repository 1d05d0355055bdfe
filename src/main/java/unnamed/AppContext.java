package unnamed;

import Main.FitnessMidlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * Window manager: builds each form anew when it is shown, keeps the history of the forms that
 * were left, routes keys to the menu, the message window or the form, and dispatches what the
 * controls, commands and messages ask for.
 */
public final class AppContext {
    public FitnessCanvas canvas;
    public FitnessMidlet midlet;
    public Menu menu;
    public BaseForm currentWindow;
    /** The message window: drawn instead of the form and given the keys while it is shown. */
    public BaseForm popupWindow;
    /** Only read by ListMenu when it is set; no form sets it. */
    public BaseForm menuSource;

    /** The forms that were left, oldest first; each keeps its formId, params and focus (state). */
    private final Vector history = new Vector();
    /** Messages that wait until the one shown is closed. */
    private final Vector pendingMessages = new Vector();
    private final BaseForm noScreen;
    private byte messageId;
    private boolean menuKey;
    private long lastTick;

    /** Message ids; the text of MESSAGE_IDS[i] is string 96 + i. */
    private static final byte[] MESSAGE_IDS = {2, 10, 11, 21, 27, 28, 35, 57};

    public AppContext(FitnessCanvas canvas) {
        FitnessMidlet.window_container = this;
        this.canvas = canvas;
        this.midlet = canvas.midlet;
        this.menu = new Menu(this);
        this.noScreen = new BaseForm(this, (short) -1) {
        };
        if (this.midlet.options_firstStart) {
            canvas.textMode = 4;
            this.openScreen((short) 44, null);
        } else {
            this.openScreen((short) 1000, null);
        }
    }

    public String getString(short id) {
        return this.midlet.dis_tipsData.stringAt(id);
    }

    public String getText(short id) {
        return this.getString(id);
    }

    /** An exercise name in /res/basa.myres is a short index into the string table. */
    public static String readString(DataInputStream in) throws IOException {
        return FitnessMidlet.instance.dis_tipsData.stringAt(in.readShort());
    }

    /** Kilograms to pounds, rounded to the nearest pound. */
    public static int toImperial(int kg) {
        return (kg * 2205 + 500) / 1000;
    }

    public static int fromImperial(int lb) {
        return (lb * 1000 + 1102) / 2205;
    }

    /** Centimetres to feet * 100 + inches. */
    public static int toFeetInches(int cm) {
        int inches = (cm * 100 + 127) / 254;
        return inches / 12 * 100 + inches % 12;
    }

    public static int fromFeetInches(int feetInches) {
        return ((feetInches / 100 * 12 + feetInches % 100) * 254 + 50) / 100;
    }

    /** A weight in the user's units, ending in the 3-character unit suffix. */
    public String formatValue(int kg) {
        boolean metric = this.midlet.options_use_metric_system;
        return BitmapFont.toCodes(String.valueOf(metric ? kg : toImperial(kg))) + this.getString(metric ? (short) 22 : (short) 11);
    }

    public String formatTelo(byte bodyType) {
        return this.getString((short) (37 + bodyType));
    }

    private BaseForm top() {
        return this.popupWindow != null ? this.popupWindow : this.currentWindow;
    }

    public void drawWindows() {
        this.top().onShow();
        this.menu.paint(this.canvas.screenWidth - this.menu.width - 2, this.canvas.contentHeight - this.menu.height - 2);
    }

    /** Ticks the shown form once per frame; the canvas calls this from paint and from its loop. */
    public void updateWindows() {
        if (this.lastTick != this.canvas.lastTickMillis) {
            this.lastTick = this.canvas.lastTickMillis;
            this.top().onLoad();
        }
    }

    public void keyPressed(int keyCode, int gameAction) {
        this.menuKey = this.menu.open;
        if (this.menuKey) {
            this.menu.handleKey(gameAction);
        } else {
            this.top().onKeyPressed(keyCode, gameAction);
        }
        this.canvas.repaint();
    }

    public void keyReleased(int keyCode, int gameAction) {
        if (!this.menuKey && !this.menu.open) {
            this.top().onPointerEvent(keyCode, gameAction);
        }
        this.menuKey = false;
        this.canvas.repaint();
    }

    public void requestRepaint() {
        this.canvas.repaint();
    }

    public void redraw() {
        this.refreshAll();
    }

    public void refreshWindow() {
        this.refreshAll();
    }

    public void refreshAll() {
        this.currentWindow.markDirty();
        if (this.popupWindow != null) {
            this.popupWindow.markDirty();
        }
        this.canvas.repaint();
    }

    public void clearFocus() {
        this.midlet.dump_transferTrainCurDateInWnd16 = -1;
    }

    /** History look-up: 0 is the form that opened the current one. */
    public BaseForm screenAt(int depth) {
        int index = this.history.size() - 1 - depth;
        return index >= 0 ? (BaseForm) this.history.elementAt(index) : this.noScreen;
    }

    /** Takes the last count forms off the way back. */
    public void switchTo(int count) {
        this.history.setSize(Math.max(0, this.history.size() - count));
    }

    public boolean canGoBack() {
        return !this.history.isEmpty();
    }

    public void showForm(short formId) {
        this.currentWindow.state = this.currentWindow.getCurrentIndex();
        this.history.addElement(this.currentWindow);
        this.openScreen(formId, null);
    }

    public void advance(short formId) {
        this.showForm(formId);
    }

    /** The grid's last cell: back to the pad. */
    public void tick() {
        this.goBack();
    }

    /** Back to the previous form, or, with nothing left to go back to, the end of the program. */
    public void goBack() {
        if (this.history.isEmpty()) {
            this.midlet.closeApp();
            return;
        }
        BaseForm entry = (BaseForm) this.history.lastElement();
        this.history.removeElementAt(this.history.size() - 1);
        this.openScreen(entry.formId, entry.params);
        if (entry.state != -1 && this.currentWindow.formId == entry.formId) {
            this.currentWindow.setItemVisible(entry.state, true);
        }
    }

    /** Builds the form, fills it from params and shows it, without touching the history. */
    public void openScreen(short formId, int[] params) {
        BaseForm form = this.buildForm(formId);
        if (form == null) {
            return;
        }
        this.currentWindow = form;
        this.menu.open = false;
        this.menu.clearItems();
        this.setSoftKeys();
        form.initForm(params);
        // initForm may itself have opened another form (55 goes on to 70).
        if (this.currentWindow != form) {
            return;
        }
        form.onStart();
        if (form.itemKind == 'w') {
            this.canvas.addCommand(this.midlet.commands[FitnessMidlet.command_next]);
        }
        form.onFormShown();
        form.markDirty();
        this.canvas.repaint();
    }

    /** The soft keys of the message shown, or else of the form: back wherever there is history. */
    private void setSoftKeys() {
        this.midlet.setSoftKeys((byte) 0);
        if (this.popupWindow != null) {
            this.canvas.addCommand(this.midlet.commands[FitnessMidlet.command_message_ok]);
        } else if (this.canGoBack()) {
            this.canvas.addCommand(this.midlet.commands[FitnessMidlet.command_back]);
        }
    }

    public void showMessage(byte id) {
        if (this.popupWindow != null) {
            this.pendingMessages.addElement(new Byte(id));
            return;
        }
        int index = 0;
        while (MESSAGE_IDS[index] != id) {
            index++;
        }
        this.messageId = id;
        this.popupWindow = new ListMenu(this, id, this.getString((short) (96 + index)), (byte) 0, (byte) 0);
        this.setSoftKeys();
        this.popupWindow.markDirty();
        this.canvas.repaint();
    }

    public void showWindow(byte id) {
        this.showMessage(id);
    }

    public void showError(byte id) {
        this.showMessage(id);
    }

    private void closeMessage() {
        this.popupWindow = null;
        if (!this.pendingMessages.isEmpty()) {
            byte next = ((Byte) this.pendingMessages.firstElement()).byteValue();
            this.pendingMessages.removeElementAt(0);
            this.showMessage(next);
            return;
        }
        this.setSoftKeys();
        this.currentWindow.markDirty();
        this.canvas.repaint();
    }

    /** 1000 and 1001 answer the message shown; any other value is a form's "next" action. */
    public void processAction(int actionId) {
        if (actionId == 1000 || actionId == 1001) {
            if (this.popupWindow != null) {
                this.closeMessage();
            }
            return;
        }
        if (this.currentWindow.formId == actionId && this.currentWindow.itemKind == 'w') {
            ListMenu page = (ListMenu) this.currentWindow;
            if (page.code != 0) {
                this.showForm(page.code);
            }
        }
    }

    /** Buttons, choices, weekday pickers and timers report here. */
    public void addItem(Control item) {
        if (item.id == 1000 || item.id == 1001) {
            this.processAction(item.id);
            return;
        }
        BaseForm form = this.currentWindow;
        if (item instanceof Button) {
            Button button = (Button) item;
            if (button.actionType == 2) {
                this.goBack();
            } else if (form.itemKind == 'w' && button.id == form.formId) {
                this.processAction(form.formId);
            } else if (form.itemKind == 'w' && button.iconId == 2) {
                this.goBack();
            } else if (button.value > 1 && button.iconId < 50) {
                // Buttons that lead to another form carry its id as their value.
                this.showForm((short) button.value);
            }
        }
    }

    public void handleCommand(Command c) {
    }

    public void selectScreen(BaseForm form) {
    }

    private BaseForm buildForm(short id) {
        switch (id) {
            case 1000:
                return new SoftKeyMenu(this);
            case 1001:
                return new GridMenu(this);
            case 0:
            case 16:
                return new CalendarScreen(id, this);
            default:
                return null;
        }
    }
}
