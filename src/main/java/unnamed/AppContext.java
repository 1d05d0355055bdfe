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
    /** The training goal chosen on wizard page 70. */
    private int goal;

    /** The pulse pages 60, 65 and 67: each one's count field and next button. */
    private static final short[] PULSE_PAGES = {171, 194, 181, 195, 201, 203};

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
            this.top().onKeyReleased(keyCode, gameAction);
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

    public void cancelDayMove() {
        this.midlet.dump_transferTrainCurDateInWnd16 = -1;
    }

    /** History look-up: 0 is the form that opened the current one. */
    public BaseForm screenAt(int depth) {
        int index = this.history.size() - 1 - depth;
        return index >= 0 ? (BaseForm) this.history.elementAt(index) : this.noScreen;
    }

    /** Takes the last count forms off the way back. */
    public void dropHistory(int count) {
        this.history.setSize(Math.max(0, this.history.size() - count));
    }

    public boolean canGoBack() {
        return !this.history.isEmpty();
    }

    public void showForm(short formId) {
        this.showForm(formId, null);
    }

    /** Opens the form over the current one, which is kept on the way back with its focus. */
    private void showForm(short formId, int[] params) {
        BaseForm opener = this.currentWindow;
        opener.state = opener.getCurrentIndex();
        this.history.addElement(opener);
        this.openScreen(formId, params);
        if (this.currentWindow == opener) {
            // no such form: the opener is shown anew, as it was
            this.goBack();
        }
    }

    /** A grid cell; cell 85 takes the set-up wizard again from its first page. */
    public void advance(short formId) {
        this.showForm(formId == 85 ? (short) 44 : formId);
    }

    /** The grid's last cell: back to the pad. */
    public void closeGrid() {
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
            this.currentWindow.selectItem(entry.state, true);
        }
    }

    /** Builds the form, fills it from params and shows it, without touching the history. */
    public void openScreen(short formId, int[] params) {
        // what the form left holds is kept first: the next one is built in the units just chosen
        if (this.currentWindow != null) {
            this.keep(this.currentWindow);
        }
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
        form.relayout();
        form.onFormShown();
        if (form.itemKind == 'w' && (formId < 56 || formId > 69)) {
            this.canvas.addCommand(this.midlet.commands[FitnessMidlet.command_next]);
        }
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
        this.messageClosed(this.messageId);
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

    /** What a message leaves to do once it is closed. */
    private void messageClosed(byte id) {
        switch (id) {
            case 21: // the training that ran past midnight ends on its own day
                this.keepExercise();
                this.endTraining(this.midlet.dump_aborted_date, this.midlet.dump_aborted_time);
                break;
            case 57: // too few measurements: the chart is left
                if (this.currentWindow instanceof ElevationChart) {
                    this.goBack();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 1000 and 1001 answer the message shown; the id of the form shown is its "next" action: a
     * wizard page goes on to the page its code names, or finishes on the last page; any other
     * form is left for the one before it.
     */
    public void processAction(int actionId) {
        if (actionId == 1000 || actionId == 1001) {
            if (this.popupWindow != null) {
                this.closeMessage();
            }
            return;
        }
        if (this.currentWindow.formId != actionId) {
            return;
        }
        if (this.currentWindow.itemKind != 'w') {
            this.goBack();
        } else if (((ListMenu) this.currentWindow).code != 0) {
            this.showForm(((ListMenu) this.currentWindow).code);
        } else {
            this.finishWizard();
        }
    }

    /**
     * The wizard's last page: an automatic schedule from the goal of page 70, a difficulty from
     * the fitness test and the weekdays of page 71 becomes the current one.
     */
    private void finishWizard() {
        FitnessMidlet m = this.midlet;
        if (!m.haveRmsSize(FitnessMidlet.RMS_ADD_ONE_AUTO_SHEDULE)) {
            return;
        }
        int[] pulse = m.dump_testParam;
        int score = pulse == null ? 11 : (4 * (pulse[0] + pulse[1] + pulse[2]) - 200) / 10;
        m.options_current_shedule = m.generateShedule(this.getString((short) 126), this.goal, score <= 5 ? 2 : score <= 10 ? 1 : 0, m.dump_li_week);
        boolean firstStart = m.options_firstStart;
        m.options_firstStart = false;
        m.dump_li_now_main_wizzard = false;
        this.history.removeAllElements();
        this.openScreen((short) 1000, null);
        if (firstStart) {
            this.showForm((short) 63);
        } else {
            this.showForm((short) 13); // the schedules list, where it was asked for
        }
    }

    /** Stores what the user entered on a form that is being left. */
    private void keep(BaseForm form) {
        FitnessMidlet m = this.midlet;
        switch (form.formId) {
            case 1:
                m.options_use_metric_system = choice(form, 226) == 0;
                m.options_big_font = choice(form, 208) == 1;
                m.options_use_circle_scrolling = ((CheckBox) form.findItem(98)).checked;
                if (form.findItem(100) != null) {
                    m.options_sound_on = ((CheckBox) form.findItem(100)).checked;
                }
                m.options_use_counter_down = choice(form, 104) == 0;
                break;
            case 27:
                m.options_weight = value(form, 217);
                m.options_height = value(form, 219);
                m.options_age = value(form, 221);
                m.options_telo = choice(form, 225);
                break;
            case 29:
                this.keepMeasurements(form);
                break;
            case 41:
                m.options_bolezni[0] = ((CheckBox) form.findItem(21)).checked;
                m.options_bolezni[1] = ((CheckBox) form.findItem(202)).checked;
                m.options_bolezni[2] = ((CheckBox) form.findItem(200)).checked;
                break;
            case 44:
                m.options_userName = form.findItem(12).label;
                m.options_use_metric_system = choice(form, 146) == 0;
                break;
            case 47:
                m.options_telo = choice(form, 234);
                break;
            case 49:
                m.options_sex = choice(form, 148) == 0 ? (byte) 1 : (byte) 0;
                m.options_height = value(form, 150);
                m.options_weight = value(form, 152);
                m.options_age = value(form, 154);
                break;
            case 52:
                m.options_bolezni[0] = ((CheckBox) form.findItem(157)).checked;
                m.options_bolezni[1] = ((CheckBox) form.findItem(164)).checked;
                m.options_bolezni[2] = ((CheckBox) form.findItem(158)).checked;
                break;
            case 60:
            case 65:
            case 67:
                if (m.dump_testParam == null) {
                    m.dump_testParam = new int[3];
                }
                m.dump_testParam[pulseIndex(form)] = value(form, PULSE_PAGES[2 * pulseIndex(form)]);
                break;
            case 3:
            case 5:
                // Going on keeps the form on the way back, and the training's own moves keep
                // the calendar under it; anything else is the back key: the training stops here.
                if (this.screenAt(0) != form && this.screenAt(0).formId != 0) {
                    m.dump_nowTrain = false;
                }
                break;
            case 71:
                m.dump_li_week = ((WeekdayPicker) form.findItem(4000)).getBits();
                form.params = new int[] {m.dump_li_week};
                break;
            case 15:
            case 17:
                m.dump_li_now_new = false;
                break;
            case 23:
                this.keepExerciseEditor(form);
                break;
            case 28:
                m.dump_form23_discription_string = form.findItem(216).label;
                if (!m.dump_li_now_new && m.dump_row_exercise_info[0] >= m.db.builtInExerciseCount) {
                    m.dump_row_exercise_info[3] = this.storeName(m.dump_row_exercise_info[3], m.dump_form23_discription_string);
                }
                break;
            case 73:
                m.tableShedule.rowById(m.dump_li_current_shedule)[21] = value(form, 254);
                break;
            case 74:
                this.keepPressure(form);
                break;
            default:
                break;
        }
    }

    private static int pulseIndex(BaseForm form) {
        return form.formId == 60 ? 0 : form.formId == 65 ? 1 : 2;
    }

    private static byte choice(BaseForm form, int id) {
        return ((ChoiceItem) form.findItem(id)).selectedIndex;
    }

    private static short value(BaseForm form, int id) {
        return ((LengthField) form.findItem(id)).getValue();
    }

    /** Buttons, choices, weekday pickers and timers report here. */
    public void itemActivated(Control item) {
        BaseForm form = this.currentWindow;
        if (item.id == 1000 || item.id == 1001 || (item.id == form.formId && item instanceof Button)) {
            this.processAction(item.id);
        } else if (item.id == 225 || item.id == 234) {
            // the body type: the picture's highlight and the text follow the choice
            byte bodyType = ((ChoiceItem) item).selectedIndex;
            ((FrameAnimation) form.findItem(item.id - 1)).setHighlight(bodyType);
            item.text = this.formatTelo(bodyType);
            if (item.id == 234) {
                form.findItem(282).setLabel(item.text);
                form.relayout();
                form.selectItemById(234, true);
            }
            this.canvas.setText(item.text);
        } else if (item instanceof TimerWidget && form.formId >= 60 && form.formId <= 67) {
            // a pulse page: its count and its next button open when the timer has run
            int page = 2 * pulseIndex(form);
            form.findItem(PULSE_PAGES[page]).setEnabled(true);
            form.findItem(PULSE_PAGES[page + 1]).setEnabled(true);
            form.selectItemById(PULSE_PAGES[page], true);
        } else if (!this.scheduleItem(item) && !this.trainingItem(item) && !this.statisticsItem(item) && item instanceof Button) {
            Button button = (Button) item;
            if (button.id >= 7000 && button.id < 7003) {
                this.goal = button.id - 7000;
            }
            if (form.formId == 69) {
                this.midlet.dump_proshelTestRufie = true;
            }
            if (button.actionType == 2 || (form.itemKind == 'w' && button.iconId == 2)) {
                this.goBack();
            } else if (button.value > 1 && button.iconId < 50) {
                // Buttons that lead to another form carry its id as their value.
                this.showForm((short) button.value);
            }
        }
    }

    /** Menu and soft-key commands that the midlet does not handle itself. */
    public void handleCommand(Command c) {
        int command = 0;
        while (this.midlet.commands[command] != c) {
            command++;
        }
        if (!this.scheduleCommand(command) && !this.trainingCommand(command)) {
            this.statisticsCommand(command);
        }
    }

    /** A date chosen on a calendar: 0 is the training calendar, 16 a schedule's calendar. */
    public void chooseDate(BaseForm form) {
        if (form.formId == 0) {
            this.trainingDate(form.getCurrentIndex());
        } else {
            this.scheduleDate(form.getCurrentIndex());
        }
    }

    // ---- Schedules, training days and exercises ----

    /** Form 18 lists the schedule's days from this item on. */
    private static final int FIRST_DAY_ITEM = 5;

    /** The commands of the schedule calendar 16, in menu order. */
    private static final int[] CALENDAR_COMMANDS = {15, 19, 14, 16};

    private boolean scheduleCommand(int command) {
        FitnessMidlet m = this.midlet;
        BaseForm form = this.currentWindow;
        int index = form.getCurrentIndex();
        Control focus = form.getFocusItem();
        // list rows (schedules, days, exercises) are Buttons with iconId 65
        Button row = focus instanceof Button && focus.iconId == 65 ? (Button) focus : null;
        boolean up = command == FitnessMidlet.command_move_up;
        boolean move = up || command == FitnessMidlet.command_move_down;
        switch (form.formId) {
            case 13:
                if (command == FitnessMidlet.command_add_manual && m.haveRmsSize(FitnessMidlet.RMS_ADD_ONE_SHEDULE)) {
                    m.dump_li_now_new = true;
                    this.showForm((short) 15);
                } else if (command == FitnessMidlet.command_add_auto && m.haveRmsSize(FitnessMidlet.RMS_ADD_ONE_AUTO_SHEDULE)) {
                    this.showForm((short) 70);
                } else if (row == null) {
                    return true;
                } else if (command == FitnessMidlet.command_edit) {
                    this.scheduleItem(row);
                } else if (command == FitnessMidlet.command_make_active) {
                    if (m.options_current_shedule != row.value) {
                        m.options_current_shedule = row.value;
                        // its days before today go, not counted as missed; the others stay as they are
                        WorkoutData.fillScheduleDays(row.value, false);
                        WorkoutData.generateSchedule(row.value);
                    }
                    this.reopen(index);
                } else if (command == FitnessMidlet.command_rename) {
                    m.dump_li_current_shedule = row.value;
                    m.dump_li_now_new = false;
                    this.showForm((short) 15);
                } else if (command == FitnessMidlet.command_delete) {
                    this.deleteSchedule(row.value);
                    this.reopen(index);
                }
                return true;
            case 16:
                this.calendarCommand(command, form.getCurrentIndex());
                return true;
            case 18: {
                int[] schedule = m.tableShedule.rowById(m.dump_li_current_shedule);
                int place = index - FIRST_DAY_ITEM;
                if (command == FitnessMidlet.command_rename) {
                    m.dump_li_now_new = false;
                    if (row == null) {
                        this.showForm((short) 15);
                    } else if (row.value >= 12) { // the preset days keep their names
                        m.dump_li_current_training = row.value;
                        this.showForm((short) 17);
                    }
                } else if (row == null) {
                    return true;
                } else if (command == FitnessMidlet.command_edit) {
                    this.scheduleItem(row);
                } else if (move && m.db.swapScheduleItem(schedule[0], place, up)) {
                    this.reopen(up ? index - 1 : index + 1);
                } else if (command == FitnessMidlet.command_remove) {
                    m.db.removeFromSchedule(place, schedule[0]);
                    if (schedule[6] >= schedule[7]) {
                        schedule[6] = 0; // the next training day stays one of the schedule's days
                    }
                    this.reopen(index);
                }
                return true;
            }
            case 77:
                if (row == null) {
                    return true;
                } else if (command == FitnessMidlet.command_edit) {
                    this.scheduleItem(row);
                } else if (command == FitnessMidlet.command_change_to_alternate) {
                    int info = m.tableExerciseInfo.rowById(m.tableExercise.rowById(row.value)[1])[2];
                    m.dump_li_current_exercise = row.value;
                    m.dump_li_current_ex_group = info >> 8 & 63;
                    m.dump_li_current_ex_type = info & 255;
                    m.dump_li_now_changeing_to_alternative = row.value;
                    this.showForm((short) 81);
                } else if (move && m.db.moveExercise(row.value, m.dump_li_current_training, up)) {
                    this.reopen(up ? index - 1 : index + 1);
                } else if (command == FitnessMidlet.command_remove) {
                    WorkoutData.removeExerciseDay(row.value);
                    this.reopen(index);
                }
                return true;
            case 81:
                if (command == FitnessMidlet.command_user_add) {
                    this.newUserExercise();
                } else if (row != null && command == FitnessMidlet.command_user_edit) {
                    m.dump_li_current_exercise_info = row.value;
                    m.dump_li_now_new = false;
                    m.dump_adding_ex_in_template = false;
                    this.showForm((short) 23);
                } else if (row != null && command == FitnessMidlet.command_user_del) {
                    this.deleteUserExercise(row.value);
                    this.reopen(index);
                }
                return true;
            default:
                return false;
        }
    }

    private boolean scheduleItem(Control item) {
        FitnessMidlet m = this.midlet;
        BaseForm form = this.currentWindow;
        boolean row = item instanceof Button && item.iconId == 65;
        switch (form.formId) {
            case 13:
                if (row) {
                    m.dump_li_current_shedule = item.value;
                    this.showForm((short) 18);
                }
                return row;
            case 15: {
                if (item.id != 40) {
                    return false;
                }
                String name = form.findItem(41).label;
                if (m.dump_li_now_new) {
                    m.dump_li_current_shedule = m.tableShedule.addScheduledRow(0, this.canvas.currentDate, 0, m.db.addString(name), 0, new int[10], 0, 0, 0);
                    this.openScreen((short) 18, null); // in the place of 15: back leads to the list
                } else {
                    int[] schedule = m.tableShedule.rowById(m.dump_li_current_shedule);
                    schedule[4] = this.storeName(schedule[4], name);
                    this.goBack();
                }
                return true;
            }
            case 17: {
                if (item.id != 44) {
                    return false;
                }
                String name = form.findItem(43).label;
                if (m.dump_li_now_new) {
                    m.dump_li_current_training = m.tableExerciseDay.addKeyRow(m.db.addString(name), 0);
                    if (this.screenAt(1).formId == 18) { // from the training calendar it joins no schedule
                        this.addDay(m.dump_li_current_training);
                        this.dropHistory(1); // past 80: back from the new day leads to the schedule
                    }
                    this.openScreen((short) 77, null);
                } else {
                    int[] day = m.tableExerciseDay.rowById(m.dump_li_current_training);
                    day[1] = this.storeName(day[1], name);
                    this.goBack();
                }
                return true;
            }
            case 18:
                if (item.id == 1111) {
                    int[] schedule = m.tableShedule.rowById(m.dump_li_current_shedule);
                    schedule[5] = ((WeekdayPicker) item).getBits();
                    WorkoutData.resetSchedule(schedule[0]);
                } else if (item.id == 1112) {
                    WorkoutData.generateSchedule(m.dump_li_current_shedule);
                    this.showForm((short) 16);
                    for (int i = 0; i < CALENDAR_COMMANDS.length; i++) {
                        this.menu.addItem(m.commands[CALENDAR_COMMANDS[i]]);
                    }
                    m.showContextMenu(1);
                } else if (row) {
                    m.dump_li_current_training = item.value;
                    this.showForm((short) 77);
                } else {
                    return false;
                }
                return true;
            case 80: // a new day, or a day row of the schedule editor (the calendar's rows, iconId 59, start a training)
                if (item.iconId == 64) {
                    if (m.haveRmsSize(FitnessMidlet.RMS_ADD_ONE_TEMPLE)) {
                        m.dump_li_now_new = true;
                        m.dump_li_now_auto = false; // a day of the user's own: its editor adds exercises
                        this.showForm((short) 17);
                    }
                } else if (row) {
                    this.addDay(item.value);
                    this.goBack();
                } else {
                    return false;
                }
                return true;
            case 77:
                if (row) {
                    m.dump_li_current_exercise = item.value;
                    m.dump_li_now_new = false;
                    m.dump_adding_ex_in_template = false;
                    this.showForm((short) 23);
                }
                return row;
            case 24: // a muscle group: its value is the group, not a form
                if (item instanceof Button) {
                    m.dump_li_current_ex_group = item.value;
                    this.showForm((short) 81);
                    return true;
                }
                return false;
            case 81:
                if (item.id == 257) {
                    this.newUserExercise();
                } else if (item.iconId < 50) {
                    return false;
                } else if (this.screenAt(1).formId == 40) {
                    this.showForm((short) 89, new int[] {item.value});
                } else if (m.dump_li_now_changeing_to_alternative != -1) {
                    this.putInDay(item.value);
                    this.goBack();
                } else if (m.haveRmsSize(FitnessMidlet.RMS_ADD_ONE_EX_TO_EXDAY)) {
                    // added at once; 23 then sets its sets, repetitions and weight, and leads back to the day
                    m.dump_li_current_exercise = this.putInDay(item.value)[0];
                    m.dump_li_now_new = false;
                    m.dump_adding_ex_in_template = false;
                    this.dropHistory(1);
                    this.openScreen((short) 23, null);
                }
                return true;
            case 23:
            case 28:
                // 193 (user exercise view) and 220 (description) keep what was entered, as leaving does
                if (item.id == 193 || item.id == 220) {
                    this.goBack();
                    return true;
                }
                return false;
            case 35:
                if (item.id == 10000) {
                    this.showForm((short) 89, new int[] {item.value});
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * A date chosen on the schedule calendar: with a transfer pending (command 15) the training
     * day moves there, when that date is free and, for an automatic schedule, has no training day
     * beside it; otherwise the calendar's commands open.
     */
    private void scheduleDate(int date) {
        FitnessMidlet m = this.midlet;
        int from = m.dump_transferTrainCurDateInWnd16;
        int schedule = m.dump_row_shedule[0];
        if (from == -1) {
            this.menu.open();
        } else if (m.tableSheduledDay.rowByTypeAndKey(date, schedule) != null
                || (m.dump_row_shedule[1] == 1 && WorkoutData.hasAdjacentDay(from, date, schedule))) {
            this.canvas.setText(this.getString((short) 621));
        } else {
            m.db.setScheduledDayDate(from, date);
            m.dump_transferTrainCurDateInWnd16 = -1;
            this.canvas.setText("");
            ((CalendarScreen) this.currentWindow).loadEvents();
        }
    }

    /** Commands of calendar 16 on the date under the cursor; closing the menu already dropped a pending transfer (19). */
    private void calendarCommand(int command, int date) {
        FitnessMidlet m = this.midlet;
        int schedule = m.dump_row_shedule[0];
        boolean scheduled = m.tableSheduledDay.rowByTypeAndKey(date, schedule) != null;
        if (command == FitnessMidlet.command_transfer_day && scheduled) {
            m.dump_transferTrainCurDateInWnd16 = date;
            this.canvas.setText(this.getString((short) 620));
        } else if (command == FitnessMidlet.command_delete_day && scheduled) {
            m.tableSheduledDay.removeRowByTypeAndKey(date, schedule);
        } else if (command == FitnessMidlet.command_add_training_day && !scheduled
                && !(m.dump_row_shedule[1] == 1 && WorkoutData.hasAdjacentDay(-1, date, schedule))
                && m.haveRmsSize(FitnessMidlet.RMS_ADD_ONE_SHEDULE_DAY)) {
            m.tableSheduledDay.addRowPair(schedule, date);
        }
        ((CalendarScreen) this.currentWindow).loadEvents();
    }

    /** Builds the shown list again from the changed data, with the focus on the item at index (or the last). */
    private void reopen(int index) {
        this.openScreen(this.currentWindow.formId, this.currentWindow.params);
        ListMenu list = (ListMenu) this.currentWindow;
        list.selectItem(Math.min(index, list.items.size() - 1), true);
    }

    /** A name into the string pool at index (-1: none). The pool keeps no empty text; -1 reads as "". */
    private int storeName(int index, String name) {
        if (index != -1 && name.length() > 0) {
            this.midlet.db.setString(index, name);
            return index;
        }
        this.midlet.db.clearString(index);
        return this.midlet.db.addString(name);
    }

    /** Appends a training day to the schedule being edited (forms 18 and 80 offer it below 10 days). */
    private void addDay(int dayId) {
        int[] schedule = this.midlet.tableShedule.rowById(this.midlet.dump_li_current_shedule);
        schedule[8 + schedule[7]++] = dayId;
    }

    /** An automatic schedule goes with its generated days; a manual one leaves its days to reuse. */
    private void deleteSchedule(int id) {
        FitnessMidlet m = this.midlet;
        int[] schedule = m.tableShedule.rowById(id);
        m.db.clearString(schedule[4]);
        if (schedule[1] == 1) {
            WorkoutData.removeCurrentSchedule();
        } else {
            m.tableShedule.removeRowById(id);
            WorkoutData.clearScheduledDays(id);
        }
        if (m.options_current_shedule == id) {
            m.options_current_shedule = -1;
        }
    }

    /** Form 23 for a new user exercise, which goes into the day (or replaces the exercise changed) when 23 is left. */
    private void newUserExercise() {
        FitnessMidlet m = this.midlet;
        if (m.haveRmsSize(FitnessMidlet.RMS_ADD_ONE_EX_INFO + FitnessMidlet.RMS_ADD_ONE_EX_TO_EXDAY)) {
            m.dump_li_now_new = true;
            if (m.dump_li_now_changeing_to_alternative == -1) {
                this.dropHistory(1); // past 24: back from 23 leads to the day
            }
            this.openScreen((short) 23, null);
            // the values new exercise and catalogue rows start with (addExerciseDay, addPackedRow)
            ((LengthField) this.currentWindow.findItem(74)).setValue((short) 3);
            ((LengthField) this.currentWindow.findItem(76)).setValue((short) 12);
            ((LengthField) this.currentWindow.findItem(48)).setValue((short) 60);
        }
    }

    /** A user exercise leaves the days that hold it, its training records and the catalogue. */
    private void deleteUserExercise(int infoId) {
        FitnessMidlet m = this.midlet;
        for (int i = m.tableExercise.rows.size() - 1; i >= 0; i--) {
            int[] exercise = (int[]) m.tableExercise.rows.elementAt(i);
            if (exercise[1] == infoId) {
                WorkoutData.removeExerciseDay(exercise[0]);
            }
        }
        for (int i = m.tableStatExercise.rows.size() - 1; i >= 0; i--) {
            if (((int[]) m.tableStatExercise.rows.elementAt(i))[2] == infoId) {
                m.tableStatExercise.rows.removeElementAt(i);
            }
        }
        int[] info = m.tableExerciseInfo.rowById(infoId);
        m.db.clearString(info[1]);
        m.db.clearString(info[3]);
        m.tableExerciseInfo.removeRowById(infoId);
    }

    /** The exercise chosen on 81 replaces the one being changed (command 21), or joins the day being edited. */
    private int[] putInDay(int infoId) {
        FitnessMidlet m = this.midlet;
        if (m.dump_li_now_changeing_to_alternative == -1) {
            return m.tableExercise.rowById(WorkoutData.addExerciseDay(m.dump_li_current_training, infoId));
        }
        m.dump_li_now_changeing_to_alternative = -1;
        int[] exercise = m.tableExercise.rowById(m.dump_li_current_exercise);
        exercise[1] = infoId;
        return exercise;
    }

    /**
     * Form 23 left: the values go into the exercise row and its catalogue row. A new user
     * exercise is made only when 23 is left for good, not for its description (28), and until
     * then its values ride in params.
     */
    private void keepExerciseEditor(BaseForm form) {
        FitnessMidlet m = this.midlet;
        Control nameField = form.findItem(188);
        if (nameField != null) {
            m.dump_form23_name_string = nameField.label;
        }
        if (m.dump_li_now_new) {
            form.params = new int[] {value(form, 74), value(form, 76), value(form, 80), value(form, 48)};
            if (!this.history.isEmpty() && this.history.lastElement() == form) {
                return;
            }
            int id = m.tableExerciseInfo.addPackedRow(m.db.addString(nameField.label), (byte) 10, (byte) 0, (short) 0, m.db.addString(m.dump_form23_discription_string), 0);
            m.tableExerciseInfo.current[4] = form.params[3];
            keepValues(form, this.putInDay(id));
            m.dump_li_now_new = false;
            return;
        }
        if (m.dump_row_exercise != null) {
            keepValues(form, m.dump_row_exercise);
        }
        int[] info = m.dump_row_exercise_info;
        info[4] = value(form, 48);
        if (nameField != null && info[0] >= m.db.builtInExerciseCount) {
            info[1] = this.storeName(info[1], nameField.label);
        }
    }

    private static void keepValues(BaseForm form, int[] exercise) {
        exercise[2] = value(form, 74);
        exercise[3] = value(form, 76);
        if (form.findItem(80) != null) {
            exercise[4] = value(form, 80);
        }
    }

    // ---- The training run and its records ----

    /** The exercises done in the running training: {exercise, weight, sets, repetitions} each. */
    private final Vector trainingRecords = new Vector();

    /** The menu of forms 5 and 7 (10 gets 23 and 25 when it is opened). */
    private boolean trainingCommand(int command) {
        FitnessMidlet m = this.midlet;
        switch (command) {
            case FitnessMidlet.command_start_ex: // form 10: the next exercise at once
                this.goBack();
                break;
            case FitnessMidlet.command_skip_ex:
                this.endExercise(false);
                break;
            case FitnessMidlet.command_stop_train:
                this.keepExercise();
                this.endTraining(this.canvas.currentDate, this.canvas.lastTickMillis);
                break;
            case FitnessMidlet.command_edit_training: // the day's exercises in the day editor
                m.dump_li_current_shedule = m.dump_row_shedule[0];
                m.dump_li_current_training = m.dump_row_exercise_day[0];
                this.showForm((short) 77);
                break;
            case FitnessMidlet.command_change_pause:
                m.dump_li_current_shedule = m.dump_row_shedule[0];
                this.showForm((short) 73);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * The training's moves: 3 -> 5 -> 7 (set) -> 9 (rest) -> 7 ... -> 10 (rest) -> 5 (next
     * exercise) ... -> 12. Form 5 stays on the way back under 7, 9 and 10, so the next exercise
     * is reached by going back to it.
     */
    private boolean trainingItem(Control item) {
        FitnessMidlet m = this.midlet;
        switch (this.currentWindow.formId) {
            case 5:
                if (item.id != 197) {
                    return false;
                }
                // the description of the exercise: its id is the button's value
                this.showForm((short) 89, new int[] {item.value});
                return true;
            case 7:
                if (item.id == 151) { // edit the exercise during the training
                    m.dump_li_current_exercise = m.dump_row_exercise[0];
                    m.dump_li_current_training = m.dump_row_exercise_day[0];
                    m.dump_li_now_new = false;
                    m.dump_adding_ex_in_template = false;
                    this.showForm((short) 23);
                } else if (item.id == 232) { // skip the remaining sets
                    this.endExercise(true);
                } else {
                    this.setDone();
                }
                return true;
            case 9: // the rest between sets ended by its timer or its button
                this.openScreen((short) 7, null);
                return true;
            case 10: // the rest between exercises ended: the next exercise
                this.goBack();
                return true;
            case 12: // the cool-down: back to the calendar
                this.goBack();
                return true;
            case 80: // opened from the calendar: a training of the user's choice for today
                if (item.iconId != 59) {
                    return false;
                }
                this.startTraining(m.tableExerciseDay.rowById(item.value), false);
                return true;
            default:
                return false;
        }
    }

    /**
     * FIRE on the calendar, once it takes the cursor: today's scheduled training starts; on a
     * later scheduled day the schedule's next training starts today (markTodayTrained moves that
     * day here when it is done); today without one, form 80 offers a training for today.
     */
    private void trainingDate(int date) {
        FitnessMidlet m = this.midlet;
        int[] schedule = m.dump_row_shedule;
        CalendarScreen calendar = (CalendarScreen) this.currentWindow;
        // updateTrainInfo leaves the calendar an overview that takes only FIRE: FIRE lets the
        // cursor move and the months page
        if (!calendar.active) {
            calendar.active = true;
            calendar.markDirty();
            return;
        }
        if (schedule == null || date < this.canvas.currentDate) {
            return;
        }
        if (m.tableSheduledDay.rowByTypeAndKey(date, schedule[0]) != null) {
            this.startTraining(m.tableExerciseDay.rowById(schedule[8 + schedule[6]]), true);
        } else if (date == this.canvas.currentDate) {
            this.showForm((short) 80);
        }
    }

    private void startTraining(int[] day, boolean inSchedule) {
        FitnessMidlet m = this.midlet;
        if (day == null || day[2] == 0) {
            return;
        }
        m.dump_row_exercise_day = day;
        m.dump_train_in_shedule = inSchedule;
        m.dump_fcomplete_ex = new boolean[day[2]];
        this.trainingRecords.removeAllElements();
        if (this.currentWindow.formId == 80) {
            this.openScreen((short) 3, null);
        } else {
            this.showForm((short) 3);
        }
    }

    /** Form 7's "set done": the rest 9 follows, or after the last set the exercise ends. */
    private void setDone() {
        FitnessMidlet m = this.midlet;
        // a change made on form 23 during the training counts from this set on
        for (int i = 0; i < m.dump_rowc_exercise.length; i++) {
            m.dump_rowc_exercise[i] = m.dump_row_exercise[i];
        }
        m.dump_current_set++;
        m.dump_ex_sum_sets++;
        m.dump_ex_sum_repeats += m.dump_rowc_exercise[3];
        m.dump_ex_sum_weight += m.dump_rowc_exercise[4];
        if (m.dump_current_set < m.dump_rowc_exercise[2]) {
            this.openScreen((short) 9, null);
        } else {
            this.endExercise(true);
        }
    }

    /**
     * Keeps the sets done of the current exercise as its record; an automatic schedule also
     * stores the weight for the exercise's muscle group.
     */
    private void keepExercise() {
        FitnessMidlet m = this.midlet;
        int sets = m.dump_ex_sum_sets;
        if (sets == 0) {
            return;
        }
        int[] info = m.dump_row_exercise_info;
        int weight = m.dump_ex_sum_weight / sets;
        // weight per set, sets, repetitions of all sets (at most 5 * 50, kept unsigned)
        this.trainingRecords.addElement(new int[] {info[0], weight, sets, m.dump_ex_sum_repeats & 0xFF});
        m.dump_fcomplete_ex[m.dump_current_exercise] = true;
        if (m.dump_li_now_auto && info[2] >= 0) {
            m.setWeightForGroup((byte) (info[2] >> 8 & 63), (byte) (info[2] & 1), info[0], (short) weight);
        }
        m.dump_ex_sum_sets = 0;
    }

    /** The exercise ends (done, or skipped with no set): the next one, or the end of the training. */
    private void endExercise(boolean rest) {
        FitnessMidlet m = this.midlet;
        if (m.dump_ex_sum_sets == 0) {
            m.dump_count_aborted_ex++;
        }
        this.keepExercise();
        if (m.dump_current_exercise + 1 >= m.dump_row_exercise_day[2]) {
            this.endTraining(this.canvas.currentDate, this.canvas.lastTickMillis);
            return;
        }
        m.dump_current_exercise++;
        if (!rest) {
            this.openScreen((short) 5, null);
            return;
        }
        // from form 7: the rest 10 lists the day with the next exercise in big letters
        this.openScreen((short) 10, null);
        m.showContextMenu(1);
        this.menu.addItem(m.commands[FitnessMidlet.command_start_ex]);
        this.menu.addItem(m.commands[FitnessMidlet.command_stop_train]);
    }

    /**
     * Writes the training done until end on date: its tableStatTrain row (date, minutes,
     * schedule) and one tableStatExercise row per exercise; the day is then no longer a scheduled
     * one, and the cool-down 12 advances the schedule. With nothing done the training just ends.
     */
    private void endTraining(int date, long end) {
        FitnessMidlet m = this.midlet;
        m.dump_aborted_on_24 = false;
        while (this.canGoBack() && this.screenAt(0).formId != 0) {
            this.dropHistory(1);
        }
        if (this.trainingRecords.isEmpty()) {
            m.dump_nowTrain = false;
            this.goBack();
            return;
        }
        int schedule = m.dump_row_shedule[0];
        // one training per day: a second one replaces the first with its exercises
        m.db.removeStatTrain(m.tableStatTrain.findRowByKey(date));
        int minutes = (int) ((end - m.dump_datetime_begin_train) / 60000);
        int trainId = m.tableStatTrain.addTimedRow(date, Math.min(Math.max(minutes, 1), 127), schedule, schedule);
        for (int i = 0; i < this.trainingRecords.size(); i++) {
            int[] record = (int[]) this.trainingRecords.elementAt(i);
            m.tableStatExercise.addCodedRow(trainId, record[1], record[2], record[3], record[0]);
        }
        if (m.dump_train_in_shedule) {
            if (date == this.canvas.currentDate && m.tableSheduledDay.rowByTypeAndKey(date, schedule) == null) {
                m.db.markTodayTrained();
            }
            m.tableSheduledDay.removeRowByTypeAndKey(date, schedule);
        }
        this.openScreen((short) 12, null);
    }

    // ---- Measurements, chart and statistics ----

    /** Highest value of each body measurement 101..111, in centimetres (0 = not measured). */
    private static final short[] MEASUREMENT_MAX = {200, 200, 200, 80, 120, 80};

    /** Command 20 on the muscle-load map: the other period (0 = the month up to the end date, 1 = the end date). */
    private boolean statisticsCommand(int command) {
        if (command != FitnessMidlet.command_period_next || this.currentWindow.formId != 33) {
            return false;
        }
        int[] params = this.currentWindow.params;
        this.showLoadMap(new int[] {params[0], params[1], 1 - params[2]}, false);
        return true;
    }

    /**
     * The period's buttons of form 30 (load map 33, summary 34, exercise list 35), the load map's
     * button 12323 and a measurement chosen on form 91 for the chart.
     */
    private boolean statisticsItem(Control item) {
        BaseForm form = this.currentWindow;
        if (form.formId == 30 && item instanceof Button) {
            // packed as day | month << 8 | year << 16 with the month from 0, as initForm unpacks them
            int start = value(form, 114) | (value(form, 116) - 1) << 8 | value(form, 117) << 16;
            int end = value(form, 240) | (value(form, 241) - 1) << 8 | value(form, 242) << 16;
            form.params = new int[] {start, end};
            if (item.value == 33) {
                this.showLoadMap(new int[] {start, end, 0}, true);
                return true;
            }
            int[] counts = new int[3];
            Vector exercises = this.periodRecords(start, end, counts);
            if (item.value == 34) {
                this.showForm((short) 34, counts);
            } else {
                int[] ids = new int[exercises.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = ((Integer) exercises.elementAt(i)).intValue();
                }
                this.showForm((short) 35, ids);
            }
            return true;
        }
        if (item.id == 12323) {
            // the month view's button says "back", the end date's view "for a month"
            if (form.params[2] == 0) {
                this.goBack();
            } else {
                this.showLoadMap(new int[] {form.params[0], form.params[1], 0}, false);
            }
            return true;
        }
        if (form.formId == 91 && item instanceof Button) {
            this.showChart(item.id);
            return true;
        }
        return false;
    }

    /** The load map 33, over form 30 or in place of the other period's map; its button carries the menu with command 20. */
    private void showLoadMap(int[] params, boolean over) {
        if (over) {
            this.showForm((short) 33, params);
        } else {
            this.openScreen((short) 33, params);
        }
        this.currentWindow.findItem(12323).iconId = 1;
        this.menu.addItem(this.midlet.commands[FitnessMidlet.command_period_next]);
        this.midlet.showContextMenu(1);
    }

    /**
     * Counts the trainings done from start to end (missed days are rows with duration -1), their
     * exercise rows and the sets in them, and gives the ids of the exercises done.
     */
    private Vector periodRecords(int start, int end, int[] counts) {
        FitnessMidlet m = this.midlet;
        Vector exercises = new Vector();
        m.tableStatTrain.setRange(start, end);
        for (int[] train = m.tableStatTrain.matchFrom(start); train != null; train = m.tableStatTrain.nextMatch()) {
            if (train[2] == -1) {
                continue;
            }
            counts[0]++;
            m.tableStatExercise.setIdFilter(train[0]);
            for (int[] done = m.tableStatExercise.matchFrom(train[0]); done != null; done = m.tableStatExercise.nextMatch()) {
                // exercise row: training id, exercise id, weight << 16 | sets << 8 | repetitions
                counts[1]++;
                counts[2] += (done[3] >> 8) & 255;
                Integer exercise = new Integer(done[2]);
                if (!exercises.contains(exercise)) {
                    exercises.addElement(exercise);
                }
            }
        }
        return exercises;
    }

    /** Measurement index (0..5) of a row of tableStatMetering, unpacked as initForm 29 does. */
    private static int measurement(int[] row, int index) {
        int packed = row[2 + (index + 1) / 2];
        return index == 5 ? row[5] : index % 2 == 0 ? packed & 0xffff : packed >>> 16;
    }

    private String measurementName(int index) {
        return this.getString((short) (700 + index)) + this.getString(this.midlet.options_use_metric_system ? (short) 23 : (short) 20);
    }

    /**
     * Form 29 left: its values become a row dated today when they differ from the latest row as
     * shown (an unchanged field keeps its centimetres, which feet and inches would round).
     */
    private void keepMeasurements(BaseForm form) {
        FitnessMidlet m = this.midlet;
        int[] values = new int[6];
        boolean changed = false;
        for (int i = 0; i < 6; i++) {
            int kept = m.tableStatMetering.current == null ? 0 : measurement(m.tableStatMetering.current, i);
            int entered = value(form, 101 + 2 * i);
            boolean same = m.options_use_metric_system ? entered == kept : toFeetInches(entered) == toFeetInches(kept);
            values[i] = same ? kept : entered;
            changed |= !same;
        }
        // 20 bytes: one tableStatMetering row as WorkoutData.write stores it
        if (changed && m.haveRmsSize(20)) {
            m.tableStatMetering.addLongRow(0, values[0], values[1], values[2], values[3], values[4], values[5], this.canvas.currentDate);
        }
    }

    /** The chart of measurement fieldId (101..111) over the dates it was taken on, in the user's units. */
    private void showChart(int fieldId) {
        int index = (fieldId - 101) / 2;
        ScheduleTable table = this.midlet.tableStatMetering;
        int[] dates = new int[table.rows.size()];
        int[] values = new int[dates.length];
        int count = 0;
        // the chart draws at most 100 points: the latest 100 measurements
        for (int i = Math.max(0, dates.length - 100); i < dates.length; i++) {
            int[] row = (int[]) table.rows.elementAt(i);
            int value = measurement(row, index);
            if (value > 0) {
                dates[count] = row[1];
                values[count++] = this.midlet.options_use_metric_system ? value : toFeetInches(value);
            }
        }
        this.showForm((short) 92, null);
        ElevationChart chart = (ElevationChart) this.currentWindow;
        chart.unitSystem = 2;
        chart.setLabel(this.measurementName(index));
        // with fewer than two dates it shows message 57, whose closing leaves the chart
        chart.setData(dates, values, count);
    }

    /** Form 74 left: the blood pressure typed as two numbers ("120 80") goes to options_davlenie. */
    private void keepPressure(BaseForm form) {
        String text = BitmapFont.fromCodes(form.findItem(36).label);
        short[] pressure = this.midlet.options_davlenie;
        pressure[0] = 0;
        pressure[1] = 0;
        int index = 0;
        for (int i = 0; i < text.length() && index < 2; i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                if (pressure[index] < 1000) {
                    pressure[index] = (short) (pressure[index] * 10 + c - '0');
                }
            } else if (pressure[index] > 0) {
                index++;
            }
        }
    }

    /** The status-bar hint that shows the control's label. */
    private static final int HINT_LABEL = -1;

    private BaseForm buildForm(short id) {
        ListMenu f;
        switch (id) {
            case 1000:
                return new SoftKeyMenu(this);
            case 1001:
                return new GridMenu(this);
            case 0:
            case 16:
                return new CalendarScreen(id, this);
            case 1: // settings
                f = listForm(id);
                putChoice(f, 226, 502, 500, 2); // 0 metric, 1 imperial
                putChoice(f, 208, 505, 503, 2); // 0 normal, 1 big font
                put(f, new CheckBox(98, f, false), 506, 507);
                put(f, new CheckBox(100, f, false), 508, 509);
                putChoice(f, 104, 512, 510, 2); // 0 count down, 1 count up
                putButton(f, 1, 0, 513, 514); // save
                return f;
            case 2: // text page of unknown purpose: its big header shows the page title
                f = listForm(id);
                put(f, new TextItem(16, f), 400 + id, 0);
                return f;
            case 3: // warm-up
                f = listForm(id);
                putBlock(f, 33, 0, false);
                f.appendItem(new FrameAnimation(106, f));
                putButton(f, 0, 5, 515, 516);
                return f;
            case 5: // exercise intro
                f = listForm(id);
                putBlock(f, 9, 0, true);
                f.appendItem(new FrameAnimation(55, f));
                // iconId 1: the focused button keeps the menu soft key of the training's menu
                putButton(f, 110, 7, 519, 520).iconId = 1; // start the set
                putButton(f, 197, 0, 517, 518).iconId = 1; // description: initForm sets value = exercise id, opens 89
                return f;
            case 7: // one set
                f = listForm(id);
                putBlock(f, 73, 0, false);
                putBlock(f, 17, 0, true); // repetitions (str153 can take several lines)
                putBlock(f, 18, 0, true); // weight
                putBlock(f, 19, 0, true);
                putButton(f, 149, 9, 521, 522).iconId = 1; // set done -> rest 9 (10 or 5 after the last set)
                putButton(f, 151, 23, 523, 524).iconId = 1; // edit the exercise during the training
                putButton(f, 232, 10, 525, 526).iconId = 1; // skip the remaining sets
                return f;
            case 8: // "Exercise N of M" title only, no controls known
            case 13: // built by initForm
            case 18:
            case 33:
            case 35:
            case 80:
            case 81:
                return listForm(id);
            case 9: // rest between sets
                f = listForm(id);
                f.appendItem(new TimerWidget(25, f, true, (byte) 2, 60));
                putBlock(f, 163, 0, true);
                // initForm inserts a spacer at position 2, before this button
                putButton(f, 0, 7, 527, 528);
                return f;
            case 10: // rest between exercises; initForm appends the day's exercises
                f = listForm(id);
                f.appendItem(new TimerWidget(27, f, true, (byte) 2, 180));
                putButton(f, 0, 5, 529, 528);
                put(f, new TextItem(0, f), 530, 0);
                return f;
            case 12: // cool-down
                f = listForm(id);
                putBlock(f, 31, 0, false);
                f.appendItem(new FrameAnimation(108, f));
                putButton(f, 0, 0, 531, 532); // value 0 = the calendar form
                return f;
            case 15: // schedule name
                f = listForm(id);
                put(f, new TextFieldItem(41, f), 0, 533);
                putButton(f, 40, 0, 513, 534);
                return f;
            case 17: // training-day name
                f = listForm(id);
                put(f, new TextFieldItem(43, f), 0, 535);
                putButton(f, 44, 0, 513, 534);
                return f;
            case 23: // exercise parameters / custom exercise
                f = listForm(id);
                putBlock(f, 69, 0, false);
                put(f, new TextFieldItem(188, f), 0, 536);
                putField(f, 74, 0, 1, 10, 537, HINT_LABEL);
                putField(f, 76, 0, 1, 50, 539, HINT_LABEL);
                putField(f, 80, 1, 0, 300, 541, 543);
                putField(f, 48, 3, 10, 600, 544, 545).step = 5;
                putButton(f, 0, 28, 517, 518);
                putButton(f, 193, 0, 0, HINT_LABEL); // library-view action, label str230 from initForm
                putButton(f, 23, 0, 513, 547); // save
                return f;
            case 24: { // muscle groups; position 9 must be group 10 (the catalogue removes it)
                f = listForm(id);
                put(f, new TextItem(0, f), 548, 0);
                byte[] groups = {0, 1, 2, 3, 6, 7, 8, 9, 10}; // 9 stands for all leg groups
                for (int i = 0; i < groups.length; i++) {
                    Button row = new Button(0, f, 'p');
                    row.value = groups[i];
                    row.setLabel(groups[i] == FitnessMidlet.GROUP_user ? getString((short) 549) : FitnessMidlet.getGroupName(groups[i]));
                    row.text = String.valueOf('\u0001');
                    f.appendItem(row);
                }
                return f;
            }
            case 27: // body parameters
                f = listForm(id);
                putField(f, 217, 1, 30, 250, 541, 550);
                putField(f, 219, 2, 100, 250, 551, 552);
                putField(f, 221, 0, 10, 100, 553, 554);
                f.appendItem(new FrameAnimation(224, f));
                putChoice(f, 225, 0, 37, 3); // hint = formatTelo, set by initForm
                putButton(f, 27, 0, 513, 514);
                return f;
            case 28: // exercise description
                f = listForm(id);
                putBlock(f, 216, 0, false);
                putButton(f, 220, 0, 513, 555);
                return f;
            case 29: // body girths in cm, feet and inches in imperial units (0 = not measured)
                f = listForm(id);
                for (int i = 0; i < 6; i++) {
                    putField(f, 101 + 2 * i, 2, 0, MEASUREMENT_MAX[i], 0, HINT_LABEL).setLabel(measurementName(i));
                }
                putButton(f, 29, 0, 513, 514);
                return f;
            case 91: // charts: one button per measurement of form 29, with its id
                f = listForm(id);
                for (int i = 0; i < 6; i++) {
                    putButton(f, 101 + 2 * i, 0, 0, 706).setLabel(measurementName(i));
                }
                return f;
            case 92: // the chart of a measurement; form 91 gives it its data
                return new ElevationChart(id, this, getString((short) 41));
            case 30: // statistics period
                f = listForm(id);
                put(f, new TextItem(0, f), 563, 0);
                putField(f, 114, 0, 1, 31, 565, HINT_LABEL);
                putField(f, 116, 0, 1, 12, 566, HINT_LABEL);
                putField(f, 117, 0, 2000, 2099, 567, HINT_LABEL);
                put(f, new TextItem(0, f), 564, 0);
                putField(f, 240, 0, 1, 31, 565, HINT_LABEL);
                putField(f, 241, 0, 1, 12, 566, HINT_LABEL);
                putField(f, 242, 0, 2000, 2099, 567, HINT_LABEL);
                putButton(f, 0, 33, 568, HINT_LABEL);
                putButton(f, 0, 34, 569, HINT_LABEL);
                putButton(f, 0, 35, 435, 707); // the period's exercises
                return f;
            case 34: // statistics summary
                f = listForm(id);
                f.appendItem(new TextItem(127, f));
                f.appendItem(new TextItem(128, f));
                f.appendItem(new TextItem(129, f));
                return f;
            case 39: // body mass index
                f = listForm(id);
                putBlock(f, 276, 0, false);
                putBlock(f, 140, 0, false);
                putBlock(f, 275, 0, false);
                return f;
            case 40: // exercise catalogue root
                f = listForm(id);
                putBlock(f, 0, 570, true);
                putButton(f, 0, 24, 548, 571);
                return f;
            case 41: // health restrictions
                f = listForm(id);
                putBlock(f, 0, 575, false);
                put(f, new CheckBox(21, f, false), 572, 576); // options_bolezni[0]
                put(f, new CheckBox(202, f, false), 573, 576); // [1]
                put(f, new CheckBox(200, f, false), 574, 576); // [2]
                putButton(f, 41, 0, 513, 514);
                return f;
            case 43:
                f = listForm(id);
                putBlock(f, 5, 577, true);
                return f;
            case 44: // wizard 1: name, units, welcome text (label set by onFormShown)
                f = wizardForm(id, 1, 49);
                put(f, new TextItem(0, f), 578, 0);
                put(f, new TextFieldItem(12, f), 0, 579);
                putChoice(f, 146, 502, 500, 2);
                putBlock(f, 235, 0, false);
                return f;
            case 45: // short help: seven big headers (TextItem 303..315), each with a line of text
                f = listForm(id);
                putBlock(f, 59, 602, false);
                for (int i = 0; i < 7; i++) {
                    put(f, new TextItem(303 + 2 * i, f), 603 + 2 * i, 0);
                    putBlock(f, 0, 604 + 2 * i, false);
                }
                return f;
            case 46:
                f = listForm(id);
                put(f, new TextItem(325, f), 400 + id, 0);
                return f;
            case 47: // wizard 3: body type
                f = wizardForm(id, 3, 52);
                f.appendItem(new FrameAnimation(233, f));
                putChoice(f, 234, 0, 37, 3);
                putBlock(f, 282, 0, false);
                return f;
            case 49: // wizard 2: sex, height, weight, age
                f = wizardForm(id, 2, 47);
                putChoice(f, 148, 580, 581, 2); // 0 male, 1 female
                putField(f, 150, 2, 100, 250, 551, 552);
                putField(f, 152, 1, 30, 250, 541, 550);
                putField(f, 154, 0, 10, 100, 553, 554);
                return f;
            case 52: // wizard 4: health restrictions
                f = wizardForm(id, 4, 55);
                putBlock(f, 0, 575, false);
                put(f, new CheckBox(157, f, false), 572, 576); // options_bolezni[0]
                put(f, new CheckBox(164, f, false), 573, 576); // [1]
                put(f, new CheckBox(158, f, false), 574, 576); // [2]
                return f;
            case 55: // wizard 5: Ruffier test intro, TextBlock 3331 comes from the constructor
                return wizardForm(id, 5, 57);
            case 57: // test: preparation
                f = wizardForm(id, 5, 59);
                put(f, new TextItem(327, f), 584, 0);
                putBlock(f, 0, 585, false);
                putButton(f, 0, 59, 18, 19);
                return f;
            case 59: // test: how to count the pulse
                f = wizardForm(id, 5, 60);
                f.appendItem(new FrameAnimation(10, f));
                putBlock(f, 0, 586, false);
                putButton(f, 0, 60, 18, 19);
                return f;
            // Pulse pages: the count field and the next button are disabled by initForm; the
            // lead enables them when the timer (id form + 1000) reports. Durations follow the
            // Ruffier test: 60 = 15 s count at rest; 65 = 45 s of squats + 15 s count;
            // 67 = the last 15 s of the first recovery minute.
            case 60:
                return pulsePage(id, 65, 587, 1060, 15, 171, 194);
            case 65:
                return pulsePage(id, 67, 588, 1065, 60, 181, 195);
            case 67:
                return pulsePage(id, 69, 589, 1067, 45, 201, 203);
            case 63: // about / version
                f = listForm(id);
                f.appendItem(new FrameAnimation(342, f));
                putBlock(f, 343, 0, true);
                f.appendItem(new TextItem(269, f));
                f.appendItem(new TextItem(268, f));
                putBlock(f, 5, 577, true);
                putButton(f, 63, 0, 10, HINT_LABEL); // OK: leave the page
                return f;
            case 69: // test result, then back to 55 (which goes on to 70)
                f = wizardForm(id, 5, 55);
                putBlock(f, 186, 0, false);
                putBlock(f, 209, 0, false);
                putButton(f, 0, 55, 18, 19);
                return f;
            case 70: // wizard 6: training goal; onFormShown removes the toggle, the goal buttons go on
                f = wizardForm(id, 6, 71);
                putBlock(f, 0, 593, false);
                for (int i = 0; i < 3; i++) {
                    putButton(f, 7000 + i, 71, 594 + i, HINT_LABEL); // goal = id - 7000
                }
                // initForm inserts a spacer at position 4, before this note
                putBlock(f, 0, 597, false);
                return f;
            case 71: // wizard 7: built by initForm
                return wizardForm(id, 7, 72);
            case 72: // wizard 8: finish
                f = wizardForm(id, 8, 0);
                putBlock(f, 0, 598, true);
                return f;
            case 73: // schedule pause between exercises
                f = listForm(id);
                putField(f, 254, 3, 10, 600, 599, 600).step = 5;
                putButton(f, 73, 0, 513, 514);
                return f;
            case 74: { // blood pressure: initForm presses item 36, which opens the text entry at once
                f = listForm(id);
                TextBlock pressure = new TextBlock(36, f, 0, 0);
                short[] kept = midlet.options_davlenie;
                pressure.setLabel(kept[0] == 0 ? "" : BitmapFont.toCodes(kept[0] + " " + kept[1]));
                pressure.setEnabled(true);
                put(f, pressure, 0, 708);
                putButton(f, 74, 0, 513, 514);
                return f;
            }
            case 77: // training-day editor; initForm appends the rest
                f = listForm(id);
                f.appendItem(new TextItem(72, f));
                return f;
            case 88:
                f = listForm(id);
                putBlock(f, 60, 400 + id, false);
                return f;
            case 89: // exercise description with picture
                f = listForm(id);
                f.itemKind = 't';
                putBlock(f, 167, 0, true);
                f.appendItem(new FrameAnimation(175, f));
                putBlock(f, 456, 0, false);
                return f;
            case 90:
                f = listForm(id);
                put(f, new TextItem(324, f), 400 + id, 0);
                return f;
            default:
                return null;
        }
    }

    private ListMenu listForm(short id) {
        String caption = getString((short) (400 + id));
        return new ListMenu(this, id, caption, caption);
    }

    /** Wizard page "step step of 8"; code = the next form (rightOption.value of the toggle). */
    private ListMenu wizardForm(short id, int step, int code) {
        return new ListMenu(this, id, getString((short) (400 + id)), step, 8, (short) code);
    }

    private ListMenu pulsePage(short id, int next, int textId, int timerId, int seconds, int fieldId, int buttonId) {
        ListMenu f = wizardForm(id, 5, next);
        putBlock(f, 0, textId, false);
        f.appendItem(new TimerWidget(timerId, f, true, (byte) 2, seconds));
        putField(f, fieldId, 0, 5, 60, 590, 591); // beats counted in 15 s, as the index formula uses
        putButton(f, buttonId, next, 18, 19);
        return f;
    }

    /** Sets label and hint (0 = leave as is, HINT_LABEL = show the label) and appends control. */
    private Control put(ListMenu f, Control control, int labelId, int hintId) {
        if (labelId > 0) {
            control.setLabel(getString((short) labelId));
        }
        if (hintId == HINT_LABEL) {
            control.text = String.valueOf('\u0001');
        } else if (hintId > 0) {
            control.text = getString((short) hintId);
        }
        f.appendItem(control);
        return control;
    }

    private Button putButton(ListMenu f, int id, int value, int labelId, int hintId) {
        Button button = new Button(id, f, f.itemKind);
        button.value = value;
        put(f, button, labelId, hintId);
        return button;
    }

    /** unitMode and range are set before initForm's setValue (setRange converts by unitMode). */
    private LengthField putField(ListMenu f, int id, int unitMode, int min, int max, int labelId, int hintId) {
        LengthField field = new LengthField(id, f);
        field.unitMode = (byte) unitMode;
        field.setRange((short) min, (short) max);
        put(f, field, labelId, hintId);
        return field;
    }

    private TextBlock putBlock(ListMenu f, int id, int labelId, boolean centered) {
        TextBlock block = new TextBlock(id, f, 0, 0);
        block.centered = centered;
        if (labelId == 0) {
            block.setLabel(""); // initForm / onFormShown write the text
        }
        put(f, block, labelId, 0);
        return block;
    }

    /** count choices with consecutive string ids from firstId; the first one becomes the label. */
    private ChoiceItem putChoice(ListMenu f, int id, int hintId, int firstId, int count) {
        ChoiceItem choice = new ChoiceItem(id, f);
        for (int i = 0; i < count; i++) {
            choice.addItem(getString((short) (firstId + i)));
        }
        put(f, choice, 0, hintId);
        return choice;
    }
}
