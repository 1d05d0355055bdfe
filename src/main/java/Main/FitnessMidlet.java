/*
 * Runs a workout-planner MIDlet. The constructor loads resource tables for tips and commands,
 * sizes the record store, builds the canvas and data tables, and then restores saved options and
 * workout data. State is saved as one byte stream, options first and then the WorkoutData
 * contents. That stream is split over up to five RMS records, and the first record starts with a
 * 24-byte header holding a version marker, the chained record ids and the payload length;
 * saveRecords and loadRecords must agree on this layout, and saveOptions and loadOptions on field
 * order. Dates are packed ints (year << 16 | zero-based month << 8 | day) that the static helpers
 * step, compare and convert through one shared Calendar. Schedule generation fills exercise-day
 * and exercise rows from binary preset files and random picks over the exercise-info table, and
 * calcFirstWeight derives starting weights from stored measurements or the user's height and sex.
 */
package Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.AppContext;
import unnamed.BitmapFont;
import unnamed.CalendarScreen;
import unnamed.Control;
import unnamed.DataReader;
import unnamed.ErrorScreen;
import unnamed.FitnessCanvas;
import unnamed.ScheduleTable;
import unnamed.WorkoutData;

/**
 * Acts as its own RecordFilter, so loadRecords can enumerate only the header record, and as the
 * command listener for both the canvas soft keys and the text-entry box.
 */
public class FitnessMidlet extends MIDlet implements CommandListener, RecordFilter {

    /**
     * checkSound, which the constructor calls first, resets this to true; playSound itself
     * consults options_sound_on instead.
     */
    public boolean canPlaySound = true;
    /**
     * Resource paths passed to playSound; only SND_TIMEUP is opened as AMR, the other two as MIDI.
     */
    public final static String SND_SPLASH = "/res/1.mid";
    public final static String SND_QUESTION = "/res/2.mid";
    public final static String SND_TIMEUP = "/res/3.amr";
    /**
     * Holds the last created player, so the next playSound or stopSound can close it before
     * another sound starts.
     */
    private Player player;

    /**
     * Shared by every static date helper and created in the constructor, so those helpers work
     * only after the MIDlet is constructed; each helper overwrites its time, so no caller can rely
     * on it keeping a value between calls.
     */
    public static Calendar calendar;
    public FitnessCanvas canvas;
    public static AppContext window_container;
    public WorkoutData db;

    /**
     * Largest chunk saveRecords puts in one RMS record; the header record plus four chained
     * records hold at most five of these, which is why avaliable_space is capped at 5 * 4900 - 24.
     */
    public static final int MAX_RMS_RECORD_SIZE = 4900;

    public static final int RMS_COMPLETE_ONE_TRAINE = 181;
    public static final int RMS_ADD_ONE_TEMPLE = 119;
    public static final int RMS_ADD_ONE_SHEDULE_DAY = 7;
    public static final int RMS_ADD_ONE_SHEDULE = 402;
    public static final int RMS_ADD_ONE_EX_INFO = 229;
    public static final int RMS_ADD_ONE_EX_TO_EXDAY = 30;

    public static final int RMS_ADD_ONE_AUTO_SHEDULE = 638;

    /**
     * Written into the first four bytes of the header record; matches accepts only records that
     * start with it, so a store lacking it is treated as empty and deleted by loadRecords.
     */
    public static final int RMS_VERSION = -70628353;
    private final ErrorScreen errorHandler = ErrorScreen.getInstance();

    public int TIMER_DIFF_MS = 0;
    public long LAST_TIMER_MS = System.currentTimeMillis();

    public ScheduleTable tableShedule;
    public ScheduleTable tableExercise;
    public ScheduleTable tableExerciseDay;
    public ScheduleTable tableExerciseInfo;
    public ScheduleTable tableSheduledDay;

    public ScheduleTable tableStatTrain;
    public ScheduleTable tableStatMetering;
    public ScheduleTable tableStatExercise;

    /**
     * Bytes the saved payload may occupy, computed once in the constructor; haveRmsSize checks
     * growth against it, and a value below one record size turns saving off.
     */
    public int avaliable_space;
    public TextBox textBox;
    public boolean set_soft_key = false;
    public Runtime runtime = Runtime.getRuntime();

    /**
     * The options_ fields from here down, except options_name, are persisted by saveOptions in a
     * fixed order; their initializers are the values kept when no saved record exists.
     */
    public int options_current_shedule = -1;
    public boolean options_sound_on = true;
    public boolean options_use_metric_system = true;
    public boolean options_use_circle_scrolling = true;
    public boolean options_use_counter_down = true;
    /**
     * Set to today in the constructor, replaced by the saved value in loadRecords, and set to
     * canvas.lastDate right before each save.
     */
    public int options_hack_day;
    /**
     * After loading, a stored value later than the current date sets dump_rms_crack; then it is
     * replaced by today.
     */
    public int options_last_run_date = 0;

    public boolean options_big_font = true;

    public String options_name = "";
    public short options_weight = 70;
    public short options_height = 170;
    public short options_age = 30;
    public byte options_telo = 1;
    public byte options_sex = 1;

    public String options_userName = "";
    public boolean options_isTren = true;
    public long options_lastDate = 0l;
    /**
     * Three flags with effects in this class: index 0 makes exercise picks take the first match of
     * an exclusive filter, index 1 cuts leg-group weights to 80%, and index 2 cuts every group
     * weight to 80%.
     */
    public boolean[] options_bolezni = new boolean[3];
    public short[] options_davlenie = new short[2];

    public boolean options_firstStart = true;
    /**
     * Last measured weight per slot, paired by index with the measurement dates below; the slot is
     * group + 10 * type (0 to 19), or 20 for exercise 81 and 21 for exercise 52. A weight of -1
     * with a date of 0 means nothing has been measured.
     */
    public short[] options_weigts_for_group = new short[12 * 2];
    public int[] options_date_for_metering_weights = new int[12 * 2];

    public short options_pause_between_set = 20;
    public short options_pause_between_exercise = 40;

    /**
     * Exercise type; it is the multiplier of 10 in the weight slot and the low bit tested in
     * exercise-info type values.
     */
    public static final byte TYPE_base_exercise = 0;
    public static final byte TYPE_isolable_exercise = 1;

    /**
     * Muscle group codes 0 to 9; getGroupName maps them to UI text, and calcFirstWeight chooses
     * starting loads by them.
     */
    public static final byte GROUP_triangularis = 0;

    public static final byte GROUP_forearm = 1;

    public static final byte GROUP_delta = 2;

    public static final byte GROUP_press = 3;

    public static final byte GROUP_legs_up = 4;

    public static final byte GROUP_legs_down = 5;

    public static final byte GROUP_chest = 6;

    public static final byte GROUP_biceps = 7;

    public static final byte GROUP_back = 8;

    public static final byte GROUP_legs = 9;

    //любая группа которую добавляет пользователь
    public static final byte GROUP_user = 10;



    public static final byte TARGET_MAX_WEIGHT = 0;
    public static final byte TARGET_MIN_WEIGHT = 1;
    public static final byte TARGET_NONE = 2;
    public static final byte TARGET_NEW_TRAINING = 3;

    public Random randomizer;

    /**
     * Byte offsets into /res/at.bin: for plan kind 1, OFFSET_1_2 when exactly two days are active
     * and OFFSET_1_3 otherwise; for plan kind 2, OFFSET_2_MAX when fromWhere is 0 and OFFSET_2_MIN
     * otherwise.
     */
    public static final int OFFSET_1_2 = 0;
    public static final int OFFSET_1_3 = 25;
    public static final int OFFSET_2_MAX = 57;
    public static final int OFFSET_2_MIN = 94;

    public boolean dump_aborted_on_24 = false;
    public int dump_aborted_date;
    public long dump_aborted_time;

    /**
     * Set when the store cannot hold even one record; saveRecords then returns without writing.
     */
    public boolean dump_rms_fail = false;
    public boolean dump_show_warning_130 = false;
    public short dump_ex_sum_weight;
    public byte dump_ex_sum_sets;
    public byte dump_ex_sum_repeats;
    public byte dump_count_aborted_ex;
    public byte dump_current_set;
    public byte dump_current_exercise;
    public boolean dump_muscle_first_load;
    public short dump_pause_between_exercise;
    public long dump_datetime_begin_train;
    public boolean dump_train_in_shedule;
    public int dump_last_train;

    public boolean dump_last_train_complete;
    public boolean dump_li_now_main_wizzard = false;
    public int[] dump_row_shedule;
    public int[] dump_row_exercise_day;
    public int[] dump_rowc_exercise = new int[7];
    public int[] dump_row_exercise_info;
    public int[] dump_row_exercise;
    public boolean dump_nowTrain = false;
    public int dump_transferTrainCurDateInWnd16 = -1;
    public boolean[] dump_fcomplete_ex;
    public boolean dump_edit_fix_templ = false;
    public String dump_form23_discription_string;
    public String dump_form23_name_string;
    public boolean dump_adding_ex_in_template = false;
    public int dump_adding_ex_count_prevs = 0;
    public boolean dump_rms_crack = false;
    public boolean dump_show_warning_before_ex = true;
    public int[] dump_testParam;
    public boolean dump_proshelTestRufie = false;
    public byte dump_back;
    public int dump_li_week;
    public int dump_li_current_shedule;
    public int dump_li_current_training;
    public int dump_li_current_training_num;
    public int dump_li_current_exercise;
    public int dump_li_current_exercise_info;
    public int dump_li_current_ex_group;
    public int dump_li_current_ex_type;
    public boolean dump_li_now_new;
    public boolean dump_li_now_auto;
    public String dump_li_message;
    public int dump_li_now_changeing_to_alternative;
    public boolean dump_disclamer_hrenov = false;




    /**
     * Indexes into commands, whose order comes from /res/commands.myres; commandAction identifies
     * a command by comparing it with these entries.
     */
    public static final int command_InputMode = 0;
    public static final int command_back = 1;
    public static final int command_menu = 2;
    public static final int command_message_cancel = 3;
    public static final int command_message_ok = 4;
    public static final int command_make_active = 5;
    public static final int command_remove = 6;
    public static final int command_delete = 7;
    public static final int command_add = 8;
    public static final int command_edit = 9;
    public static final int command_edit_in_calendar = 10;
    public static final int command_rename = 11;
    public static final int command_move_up = 12;
    public static final int command_move_down = 13;
    public static final int command_delete_day = 14;
    public static final int command_transfer_day = 15;
    public static final int command_add_training_day = 16;
    public static final int command_prev = 17;
    public static final int command_next = 18;
    public static final int command_cancel_trasfer = 19;
    public static final int command_period_next = 20;
    public static final int command_change_to_alternate = 21;
    public static final int command_restore_to_default = 22;
    public static final int command_start_ex = 23;
    public static final int command_skip_ex = 24;
    public static final int command_stop_train = 25;
    public static final int command_edit_training = 26;
    public static final int command_change_pause = 27;
    public static final int command_calendar = 28;
    public static final int command_user_edit = 29;
    public static final int command_user_add = 30;
    public static final int command_user_del = 31;
    public static final int command_add_auto = 32;
    public static final int command_add_manual = 33;






    public Control editedForm;
    public static FitnessMidlet instance;
    /**
     * Filled in the constructor from resource records; entry 0 is always relabelled OK.
     */
    public NamedCommand[] commands;

    //tips
    public short[] dis_tipsOffset = null;
    /**
     * Offsets and reader for /res/tips.myres; the same pair is attached to the command reader and
     * to the preset readers in fillSheduleDays.
     */
    public DataReader dis_tipsData = null;
    /**
     * Created anew by each setTextBox; commandAction recognises the text box's confirmation by
     * identity with it.
     */
    public Command okCommand;

    public final static byte[] days_in_month = new byte[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31}; //Leap year default = false

    /**
     * calendar and instance are set before anything that calls the static date helpers or
     * calcFirstWeight, and the tables are fetched before loadRecords fills them. Each failure goes
     * to bsod, which replaces the display with the error screen but does not stop construction.
     */
    public FitnessMidlet() {
        try {
            checkSound();
            try {
                dis_tipsOffset = readOffsets("/res/tips.offset");
                dis_tipsData = new DataReader("/res/tips.myres");
                dis_tipsData.attachTables(dis_tipsOffset, dis_tipsData);

            } catch (Exception e) {
                bsod(this, "<init>", e, "@ tips loading");
            }

            try {
                short[] commandOffsets = readOffsets("/res/commands.offset");
                int length = commandOffsets.length;
                DataReader commandData = new DataReader("/res/commands.myres");
                // The command reader gets the tips tables, the same pair attached to the preset
                // readers.
                commandData.attachTables(dis_tipsOffset, dis_tipsData);
                commands = new NamedCommand[length];

                for (int i = 0; i < length; i++) {
                    String label = commandData.readString();
                    String hint = commandData.readString();
                    final byte commandType = commandData.readByte();
                    // The second byte of each command record is read only to stay aligned with the
                    // next record.
                    commandData.readByte();
                    if (i == 0) {
                        label = "OK";
                        hint = "OK";
                    }
                    // The hint is kept in the command's text field.
                    commands[i] = new NamedCommand(label, commandType, 1, hint);
                }
            } catch (Exception e) {
                bsod(this, "<init>", e, "@ commands loading");
            }
            calendar = Calendar.getInstance();
            // Static handle through which calcFirstWeight and other static callers reach the
            // options and tables.
            FitnessMidlet.instance = this;

            canvas = new FitnessCanvas(this);

            // Marks every measured slot empty before saved options can overwrite them.
            clearWeightForGroups();
            options_hack_day = canvas.currentDate;

            // If opening the store throws, this stays 0, which later turns saving off.
            avaliable_space = 0;
            try {
                // Measured on the same store name that saveRecords and loadRecords use; the
                // store's own size is added back because saving deletes the store first. Example:
                // 100000 free and 2000 used gives 101950, which is above 24500, so it becomes 4900
                // * 5 - 24 = 24476, the payload that five records carry after the 24-byte header.
                RecordStore bd = RecordStore.openRecordStore("1", true);
                avaliable_space = bd.getSizeAvailable();
                avaliable_space += bd.getSize();
                avaliable_space -= 50;
                final int recordSize = MAX_RMS_RECORD_SIZE;
                if (avaliable_space > 24500) {
                    avaliable_space = recordSize * 5;
                    avaliable_space -= 24;
                }

                if (avaliable_space < 0) {
                    avaliable_space = 0;
                }
                bd.closeRecordStore();
            } catch (RecordStoreException ex) {
            }

            db = new WorkoutData(this);
            initTables();

            try {
                loadRecords();
            } catch (IOException e) {
                bsod(this, "<init>", e, "@ DB loading");
            }

            window_container = new AppContext(canvas);

            randomizer = new Random();

            // A store too small for one record turns saving off and shows message 27.
            if (avaliable_space < MAX_RMS_RECORD_SIZE) {
                dump_rms_fail = true;
                window_container.showMessage((byte) 27);
            }
            // When the first window is form 44, text 29 becomes the stored user name and the label
            // of that form's item 12.
            if (window_container.currentWindow.formId == 44) {
                options_userName = window_container.getText((short) 29);
                window_container.currentWindow.findItem(12).setLabel(options_userName);
            }
            if (options_last_run_date > canvas.currentDate) {
                dump_rms_crack = true;
            }
            options_last_run_date = canvas.currentDate;
        } catch (Exception e) {

            bsod(this, "<init>", e, null);
        }
    }

    /**
     * Covers slots 0 to 21, the slots that getWeightForGroup and setWeightForGroup can address.
     */
    public final void clearWeightForGroups() {
        for (int i = 0; i < 22; i++) {
            options_date_for_metering_weights[i] = 0;
            options_weigts_for_group[i] = -1;
        }
    }

    /**
     * Applies the 14-day freshness rule.
     */
    public final short getWeightForGroup(byte groupForWeight, byte type, int exType) {
        return getWeightForGroup(groupForWeight, type, exType, true);
    }

    /**
     * Slot choice is the same as in setWeightForGroup, so a weight stored there is found here.
     */
    public final short getWeightForGroup(byte groupForWeight, byte type, int exType, boolean canSearchInOtherField) {
        short result;
        int curRefEx = 0;
        if (exType == 81) {
            curRefEx = 10 * 2;
        } else if (exType == 52) {
            curRefEx = 21;
        } else {
            curRefEx = groupForWeight + 10 * type;
        }

        // With canSearchInOtherField true, a weight counts only if it was measured fewer than 14
        // days before today, as subDate counts; with false, any stored date other than 0 counts. A
        // never-measured slot has date 0, so subDate returns a large count and -1 is the result.
        if ((subDate(canvas.currentDate, options_date_for_metering_weights[curRefEx]) < 14 && canSearchInOtherField) ||
                (options_date_for_metering_weights[curRefEx] != 0 && !canSearchInOtherField)) {
            // Example of the cut: a stored 50 becomes 50 * 4 / 5 = 40.
            if (options_bolezni[2]) {
                result = (short) (options_weigts_for_group[curRefEx] * 4 / 5);
            } else if (options_bolezni[1] &&
                    (groupForWeight == GROUP_legs ||
                    groupForWeight == GROUP_legs_up ||
                    groupForWeight == GROUP_legs_down)) {
                result = (short) (options_weigts_for_group[curRefEx] * 4 / 5);
            } else {
                result = options_weigts_for_group[curRefEx];
            }
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Writes 192 bytes plus the encoded user name (the writeUTF length prefix is inside the 192).
     * loadOptions reads the same fields in the same order, so a field added here must be added
     * there at the same position.
     */
    public void saveOptions(DataOutputStream dos) {
        try {
            dos.writeInt(options_current_shedule);
            dos.writeBoolean(options_sound_on);
            dos.writeBoolean(options_use_metric_system);
            dos.writeBoolean(options_use_circle_scrolling);
            dos.writeBoolean(options_big_font);
            dos.writeBoolean(options_use_counter_down);

            dos.writeShort(options_weight);
            dos.writeShort(options_height);
            dos.writeShort(options_age);
            dos.writeByte(options_telo);
            dos.writeByte(options_sex);

            dos.writeUTF(options_userName);
            dos.writeBoolean(options_isTren);
            dos.writeLong(options_lastDate);

            for (int i = 0; i < options_bolezni.length; i++) {
                dos.writeBoolean(options_bolezni[i]);
            }
            for (int i = 0; i < options_davlenie.length; i++) {
                dos.writeShort(options_davlenie[i]);
            }

            dos.writeBoolean(options_firstStart);
            for (int i = 0; i < options_weigts_for_group.length; i++) {
                dos.writeShort(options_weigts_for_group[i]);
            }
            for (int i = 0; i < options_date_for_metering_weights.length; i++) {
                dos.writeInt(options_date_for_metering_weights[i]);
            }

            dos.writeShort(options_pause_between_set);
            dos.writeShort(options_pause_between_exercise);

            dos.writeInt(options_hack_day);
            dos.writeInt(options_last_run_date);
        } catch (IOException ex) {
            bsod(this, "saveOptions", ex, null);
            return;
        }
    }

    /**
     * Array lengths come from the arrays as allocated here, so they must equal the lengths at save
     * time. After a read failure, the fields read so far hold new values and the rest keep their
     * previous ones.
     */
    public void loadOptions(DataInputStream dis) {
        try {
            options_current_shedule = dis.readInt();
            options_sound_on = dis.readBoolean();
            options_use_metric_system = dis.readBoolean();
            options_use_circle_scrolling = dis.readBoolean();
            options_big_font = dis.readBoolean();
            options_use_counter_down = dis.readBoolean();

            options_weight = dis.readShort();
            options_height = dis.readShort();
            options_age = dis.readShort();
            options_telo = dis.readByte();
            options_sex = dis.readByte();


            options_userName = dis.readUTF();
            options_isTren = dis.readBoolean();
            options_lastDate = dis.readLong();

            for (int i = 0; i < options_bolezni.length; i++) {
                options_bolezni[i] = dis.readBoolean();
            }
            for (int i = 0; i < options_davlenie.length; i++) {
                options_davlenie[i] = dis.readShort();
            }

            options_firstStart = dis.readBoolean();
            for (int i = 0; i < options_weigts_for_group.length; i++) {
                options_weigts_for_group[i] = dis.readShort();
            }

            for (int i = 0; i < options_date_for_metering_weights.length; i++) {
                options_date_for_metering_weights[i] = dis.readInt();
            }
            options_pause_between_set = dis.readShort();
            options_pause_between_exercise = dis.readShort();
            options_hack_day = dis.readInt();
            options_last_run_date = dis.readInt();
        } catch (IOException ex) {
            bsod(this, "loadOptions", ex, null);
            return;
        }
    }

    /**
     * Stores the weight with today's date, so getWeightForGroup treats it as fresh for 14 days.
     * Example: group 6 with type 1 uses slot 16.
     */
    public final void setWeightForGroup(byte groupForWeight, byte type, int exType, short setWeight) {
        int curRefEx = 0;

        if (exType == 81)
        {
            curRefEx = 10 * 2;
        } else if (exType == 52)
        {
            curRefEx = 21;
        } else {
            curRefEx = groupForWeight + 10 * type;
        }
        options_weigts_for_group[curRefEx] = setWeight;
        options_date_for_metering_weights[curRefEx] = canvas.currentDate;
    }

    /**
     * Caches WorkoutData tables by number; loadRecords and the generators use these fields, so
     * this runs before them.
     */
    public void initTables() {

        tableShedule = db.getTable(1);
        tableExercise = db.getTable(3);
        tableExerciseDay = db.getTable(2);
        tableExerciseInfo = db.getTable(0);

        tableStatTrain = db.getTable(5);
        tableStatMetering = db.getTable(6);
        tableStatExercise = db.getTable(7);


        tableSheduledDay = db.getTable(4);
    }

    /**
     * Switches the display to a system text box seeded from the form's label in BitmapFont codes,
     * with form.delay as its maximum size. The edit ends in commandAction when okCommand arrives,
     * which converts the text back and restores the canvas.
     */
    public void setTextBox(Control form) {
        textBox = new TextBox("Title", BitmapFont.fromCodes(form.label), form.delay, TextField.ANY);
        Display.getDisplay(this).setCurrent(textBox);
        textBox.setCommandListener(this);

        okCommand = new Command("OK", Command.OK, 1);

        textBox.addCommand(okCommand);

        editedForm = form;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == null) {
            return;
        }
        // Every command other than Menu first closes an open menu.
        if (c != commands[command_menu]) {
            window_container.menu.close();
        }
        if (c == okCommand && textBox != null) {
            Display.getDisplay(this).setCurrent(canvas);
            window_container.currentWindow.markDirty();
            canvas.repaint();
            // The label is written back before relayout so the layout measures the new text.
            editedForm.setLabel(BitmapFont.toCodes(textBox.getString()));
            textBox = null;
            editedForm = null;
            // Relayout can move items, so the focus index is taken before it and selected again
            // after it.
            int focusIndex = window_container.currentWindow.getCurrentIndex();
            window_container.currentWindow.relayout();
            window_container.currentWindow.selectItem(focusIndex, true);
            if (window_container.currentWindow.formId == 45) {
                window_container.currentWindow.markDirty();
            }
        } else if (c == commands[command_back] || c == commands[command_prev]) {
            // When the container cannot go back, the command is dropped.
            if (window_container.canGoBack()) {
                window_container.goBack();
                return;
            }
        } else if (c == commands[command_next]) {
            // Next runs the current form's own action id.
            window_container.processAction(window_container.currentWindow.formId);
        } else if (c == commands[command_menu]) {
            window_container.menu.open();
            return;
        } else if (c == commands[command_message_ok]) {
            // Message confirm and cancel reach the container as actions 1000 and 1001.
            window_container.processAction(1000);
            return;
        } else if (c == commands[command_message_cancel]) {
            window_container.processAction(1001);
            return;
        } else {
            window_container.handleCommand(c);
        }
    }

    /**
     * Big-endian, the byte order DataOutputStream.writeInt uses, so header fields patched here
     * overlay the placeholder ints exactly. Example: -1 becomes FF FF FF FF.
     */
    public static void writeIntAt(byte[] data, int offset, int value) {
        data[offset + 0] = (byte) ((value >>> 24) & 0xFF);
        data[offset + 1] = (byte) ((value >>> 16) & 0xFF);
        data[offset + 2] = (byte) ((value >>> 8) & 0xFF);
        data[offset + 3] = (byte) (value & 0xFF);
    }

    /**
     * Each byte is masked after shifting because Java bytes are signed; without the masks, a byte
     * such as 0x80 would sign-extend over the higher bytes.
     */
    public static int readIntAt(byte[] data, int offset) {
        return ((data[offset + 0] << 24) & 0xFF000000) | ((data[offset + 1] << 16) & 0x00FF0000)
                | ((data[offset + 2] << 8) & 0x0000FF00) | (data[offset + 3] & 0x000000FF);
    }

    /**
     * True only when the current data size plus size stays strictly below avaliable_space;
     * otherwise it shows message 28 and returns false.
     */
    public boolean haveRmsSize(int size) {
        if (db.getDataSize() + size < avaliable_space) {
            return true;
        }
        window_container.showMessage((byte) 28);
        return false;
    }

    public final void saveRecords() {
        if (dump_rms_fail) return;
        final int recordSize = MAX_RMS_RECORD_SIZE;
        byte[] data = null;
        // The day stored with this save is canvas.lastDate, not today.
        options_hack_day = canvas.lastDate;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(stream);


            // Reserves the 24-byte header (marker, four chained record ids, payload length) so
            // that the payload starts at byte 24; the header is patched in the byte array
            // afterwards.
            for (int i = 0; i < 6; i++) {
                dos.writeInt(0);
            }
            saveOptions(dos);
            db.write(dos);
            data = stream.toByteArray();

            writeIntAt(data, 0, RMS_VERSION);
            // -1 marks an unused chain slot; loadRecords stops at the first -1.
            writeIntAt(data, 4, -1);
            writeIntAt(data, 8, -1);
            writeIntAt(data, 12, -1);
            writeIntAt(data, 16, -1);
            writeIntAt(data, 20, 0);

            dos.close();
            stream.close();
        } catch (Exception e) {
            bsod(this, "save", e, null);
        }

        try {
            // Removes the old store so the new image is the only set of records; a store that does
            // not exist throws, and that is ignored.
            RecordStore.deleteRecordStore("1");
        } catch (Exception e) {
        }

        try {

            RecordStore bd = RecordStore.openRecordStore("1", true);

            // data beyond the first record goes to extra records whose ids are kept in the header
            if (data.length > recordSize) {
                // Bytes 0 to 4899 stay for the header record; the rest is cut into chunks of at
                // most 4900, and each chunk's record id goes into the next header slot at 4, 8, 12
                // and 16. Example: 12000 bytes give chunks 4900..9799 and 9800..11999 (2200
                // bytes), ids fill slots 4 and 8, slots 12 and 16 stay -1, and the length field
                // becomes 11976.
                int written = recordSize;
                for (int headerOffset = 4; data.length - written > 0; headerOffset += 4) {
                    int chunkSize = data.length - written;
                    if (chunkSize > recordSize) {
                        chunkSize = recordSize;
                    }
                    int recordId = bd.addRecord(data, written, chunkSize);
                    writeIntAt(data, headerOffset, recordId);
                    written += chunkSize;
                }
                writeIntAt(data, 20, written - 24);
                // The header record is added last because its chain ids are known only after the
                // chunks are stored.
                bd.addRecord(data, 0, recordSize);
            } else {
                // The length excludes the 24 header bytes.
                writeIntAt(data, 20, data.length - 24);
                bd.addRecord(data, 0, data.length);
            }

            bd.closeRecordStore();
        } catch (RecordStoreException ex) {
            bsod(this, "save", ex, null);
        }
    }

    /**
     * Records shorter than four bytes are refused before readIntAt reads them; the rest pass only
     * when they start with RMS_VERSION, which singles out the header record.
     */
    public boolean matches(byte[] recordData) {
        if (recordData.length < 4) {
            return false;
        }
        return (readIntAt(recordData, 0) != RMS_VERSION) ? false : true;

    }

    public final void loadRecords() throws IOException {
        // The base tables are loaded before any saved data is read.
        this.db.loadBase();

        try {
            RecordStore bd = RecordStore.openRecordStore("1", true);
            RecordEnumeration re = bd.enumerateRecords(this, null, false);
            byte[] data = null;
            int[] chain = new int[4];
            // Only the first matching record is used; when none matches, the store is deleted and
            // the defaults stay.
            if (re.hasNextElement()) {

                data = re.nextRecord();
                for (int i = 0; i < chain.length; i++) {
                    chain[i] = readIntAt(data, 4 + i * 4);
                }
                // The buffer is sized from the stored payload length. The header record's bytes
                // after offset 24 are copied first, then each chained record in slot order until a
                // -1. For the 12000-byte save that is 4876 + 4900 + 2200 = 11976 bytes.
                byte[] nodeData = new byte[readIntAt(data, 20)];
                int offset = 0;
                for (int i = 0; i < data.length - (4 + 4 * 4 + 4); i++, offset++) {
                    nodeData[offset] = data[4 + 4 * 4 + 4 + i];
                }
                for (int i = 0; i < chain.length && (chain[i] != -1); i++) {
                    byte[] temp = bd.getRecord(chain[i]);

                    for (int j = 0; j < temp.length; j++) {
                        nodeData[offset + j] = temp[j];
                    }
                    offset += temp.length;
                }

                ByteArrayInputStream stream = new ByteArrayInputStream(nodeData);
                DataInputStream dis = new DataInputStream(stream);
                // Options are read before the table data, mirroring the save order.
                loadOptions(dis);
                this.db.readData(dis);

                dis.close();
                stream.close();
                bd.closeRecordStore();

            } else {
                //Если не получилось прочитать запись то попробуем её стереть и начать сначала
                bd.closeRecordStore();
                try {
                    RecordStore.deleteRecordStore("1");
                } catch (Exception e) {
                }
            }
        } catch (RecordStoreException ex) {
            bsod(this, "load", ex, null);
        }
    }

    public void startApp() {
        // Once an error has been reported, the error screen stays current instead of the canvas.
        if (errorHandler.hasError) {
            return;
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        try {
            prepareToExit();
        } catch (Exception e) {
            bsod(this, "destroyApp ", e, null);
        }
    }

    /**
     * Both destroyApp and closeApp save through here before the MIDlet ends.
     */
    public void prepareToExit() {

        saveRecords();
        runtime.gc();
    }

    public void closeApp() {
        try {
            prepareToExit();
            notifyDestroyed();
        } catch (Exception e) {
            bsod(this, "closeApp", e, null);
        }
    }

    /**
     * Counts set bits among the low eight; the byte is sign-extended to int, but only the bits
     * 0x01 to 0x80 are tested. Example: 0x15 gives 3.
     */
    public static final byte getCountDays(final byte days) {
        byte count = 0;

        int i = 0x01;
        while (i <= 0x80) {

            if ((days & i) == i) {
                count++;
            }
            i = i << 1;
        }

        return count;
    }

    /**
     * dayIndex is 1-based: 1 gives 0x01 and 7 gives 0x40, matching the seven-flag overload, where
     * Monday is 0x01.
     */
    public static final byte getDaysFlag(final int dayIndex) {
        return (byte) (1 << dayIndex - 1);
    }

    public static final byte getDaysFlag(final boolean monday, final boolean tuesday, final boolean wednesday, final boolean thursday, final boolean friday, final boolean saturday, final boolean sunday) {
        byte position = 0;
        if (monday) {
            position |= 0x01;
        }
        if (tuesday) {
            position |= 0x02;
        }
        if (wednesday) {
            position |= 0x04;
        }
        if (thursday) {
            position |= 0x08;
        }
        if (friday) {
            position |= 0x10;
        }
        if (saturday) {
            position |= 0x20;
        }
        if (sunday) {
            position |= 0x40;
        }
        return position;
    }

    /**
     * dayIndex here is 0-based: index n tests bit n.
     */
    public final static boolean getDayInWeek(final int days, final int dayIndex) {
        return ((1 << dayIndex) & days) != 0;
    }

    public final static int addDayToWeek(final int days, final int dayIndex) {
        return days | 1 << dayIndex;
    }

    public final static int invertDayInWeek(final int days, final int dayIndex) {
        return days ^ 1 << dayIndex;
    }

    /**
     * Packs year << 16 | month << 8 | day with the zero-based Calendar month, so packed dates
     * compare in calendar order as plain ints, which subDate relies on.
     */
    public final static int convertDateTimeToDate(final Date date) {
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) << 16 | calendar.get(Calendar.MONTH) << 8 | calendar.get(Calendar.DATE);
    }

    public final static int convertDateTimeToDate(final long dateMS) {
        calendar.setTime(new Date(dateMS));
        return calendar.get(Calendar.YEAR) << 16 | calendar.get(Calendar.MONTH) << 8 | calendar.get(Calendar.DATE);

    }

    /**
     * Seconds since midnight: 1:02:03 gives 3723.
     */
    public final static int convertDateTimeToDayTime(final long dateMS) {
        calendar.setTime(new Date(dateMS));
        return calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
    }

    /**
     * Only year, month and day are set, so hour, minute and second keep whatever the shared
     * calendar last held; the byte casts take the month and day fields out of the packed value.
     */
    public final static long convertDateToDateTime(final int date) {
        calendar.set(Calendar.YEAR, date >> 16);
        calendar.set(Calendar.MONTH, (byte) (date >> 8));
        calendar.set(Calendar.DATE, (byte) date);
        return calendar.getTime().getTime();
    }

    /**
     * Uses its own Calendar; DAY_OF_WEEK - 1 makes Sunday index 0 and Monday index 1 for
     * getDayInWeek.
     */
    public final static boolean getDayInWeek2(final int days, final int date) {

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, date >> 16);
        cal.set(Calendar.MONTH, (byte) (date >> 8));
        cal.set(Calendar.DATE, (byte) date);
        return getDayInWeek(days, cal.get(Calendar.DAY_OF_WEEK) - 1);
    }

    /**
     * Rolls past the month's end using CalendarScreen.daysInMonth; month 11 wraps to day 1 of
     * month 0 of the next year.
     */
    public final static int addDayInDate(final int date) {
        final int day = date & 0xFF;
        final int month = (date >> 8) & 0xFF;
        final int year = date >> 16;

        final int new_day = day + 1;
        if (new_day > CalendarScreen.daysInMonth(month, year)) {
            int new_month = month + 1;
            int new_year = year;
            if (new_month > 11) {
                new_month = 0;
                new_year = year + 1;
            }
            return new_year << 16 | new_month << 8 | 1;
        }
        return year << 16 | month << 8 | new_day;
    }

    /**
     * Day 1 steps back to the last day of the previous month, and month 0 steps back to month 11
     * of the previous year.
     */
    public final static int subDayInDate(final int date) {
        final int day = date & 0xFF;
        final int month = (date >> 8) & 0xFF;
        final int year = date >> 16;
        int new_day = day - 1;
        int new_month = month;
        int new_year = year;
        if (new_day == 0) {
            new_month = month - 1;
            if (new_month < 0) {
                new_month = 11;
                new_year = year - 1;
            }
            new_day = CalendarScreen.daysInMonth(new_month, new_year);
        }
        return new_year << 16 | new_month << 8 | new_day;

    }

    /**
     * Days from dataB to dateA, or 0 when dateA is not later. Across months it sums whole months
     * starting at B's month, then subtracts dayB and adds dayA: from month 0 day 30 to month 1 day
     * 2 of one year that is 31 - 30 + 2 = 3. When the years differ, the months run from B's month
     * to December of B's year, through the whole years between, then from January up to A's month
     * in A's year.
     */
    public final static int subDate(final int dateA, final int dataB) {
        if (dateA <= dataB) {
            return 0;
        }
        final int dayA = dateA & 0xFF;
        final int monthA = (dateA >> 8) & 0xFF;
        final int yearA = dateA >> 16;
        final int dayB = dataB & 0xFF;
        final int monthB = (dataB >> 8) & 0xFF;
        final int yearB = dataB >> 16;
        if (monthA == monthB && yearA == yearB) {
            return dayA - dayB;
        } else {
            int sumDays = 0;
            // Example: from month 11 day 30 of one year to month 0 day 2 of the next, the first
            // loop adds 31, the second runs zero times, and the result is 31 - 30 + 2 = 3.
            if (yearB < yearA) {
                for (int i = monthB; i <= Calendar.DECEMBER; i++) {
                    sumDays += getCountDaysInMonth(i, yearB);
                }
                // the whole years between, then January up to A's month
                for (int i = 0; i < monthA + 12 * (yearA - yearB - 1); i++) {
                    sumDays += getCountDaysInMonth(i % 12, yearB + 1 + i / 12);
                }

            } else {
                for (int i = monthB; i < monthA; i++) {
                    sumDays += getCountDaysInMonth(i, yearB);
                }
            }
            sumDays -= dayB;
            sumDays += dayA;
            return sumDays;
        }
    }

    /**
     * Every year divisible by 4 gives February 29 days; months are 0-based indexes into
     * days_in_month.
     */
    public final static byte getCountDaysInMonth(int month, int year) {
        if (month == Calendar.FEBRUARY && year % 4 == 0) {
            return 29;
        }
        return days_in_month[month];
    }

    /**
     * Removes the right-hand command and every canvas command, then adds Back only for windows 1
     * and 3.
     */
    public final void setSoftKeys(byte win_id) {
        hideContextMenu();
        canvas.clearCommands();
        set_soft_key = true;
        switch (win_id) {
            case 1:
            case 3:

                canvas.addCommand(commands[command_back]);
                break;
        }
    }

    /**
     * Adds a command without clearing any first; hideContextMenu or setSoftKeys removes it.
     */
    public void showContextMenu(int id) {
        switch (id) {
            case 65: // list rows of the forms with an options menu (13, 18, 77, 81)
            case 1:
                canvas.addCommand(commands[command_menu]);
                break;
            case 2:
                canvas.addCommand(commands[command_calendar]);
                break;

        }
    }

    public void hideContextMenu() {
        canvas.removeCommand(canvas.rightCommand);
    }

    /**
     * Resource format: a short count, then that many shorts. On an IOException it reports through
     * bsod and returns null.
     */
    public short[] readOffsets(final String resourcePath) {
        try {

            InputStream in = getClass().getResourceAsStream(resourcePath);
            DataInputStream stream = new DataInputStream(in);

            final short length = stream.readShort();
            short[] ofsets = new short[length];
            for (int i = 0; i < length; i++) {
                ofsets[i] = stream.readShort();
            }
            
            stream.close();
            return ofsets;
        } catch (IOException e) {
            bsod(this, "readOffsets", e, resourcePath);
        }
        return null;
    }

    /**
     * The three leg groups share text 34; GROUP_user and unknown codes give an empty string.
     */
    public static final String getGroupName(final byte muscle_group) {
        switch (muscle_group) {
            case FitnessMidlet.GROUP_triangularis:
                return window_container.getText((short) 30);
            case FitnessMidlet.GROUP_forearm:
                return window_container.getText((short) 31);
            case FitnessMidlet.GROUP_delta:
                return window_container.getText((short) 32);
            case FitnessMidlet.GROUP_press:
                return window_container.getText((short) 33);
            case FitnessMidlet.GROUP_legs_up:
                return window_container.getText((short) 34);
            case FitnessMidlet.GROUP_legs_down:
                return window_container.getText((short) 34);
            case FitnessMidlet.GROUP_chest:
                return window_container.getText((short) 35);
            case FitnessMidlet.GROUP_biceps:
                return window_container.getText((short) 36);
            case FitnessMidlet.GROUP_back:
                return window_container.getText((short) (21));
            case FitnessMidlet.GROUP_legs:
                return window_container.getText((short) 34);
        }
        return "";
    }

    /**
     * A value from 0 to bound - 1 for a positive argument; 0 as the argument throws
     * ArithmeticException.
     */
    public final int getRandomInt(final int bound) {
        int result = randomizer.nextInt();
        if (result < 0) {
            result = -result;
        }
        result = result % bound;
        return result;
    }

    /**
     * Picks an exercise id from tableExerciseInfo for the group and type. With options_bolezni[0],
     * an exclusive filter is set and the first match is returned. Otherwise a random count from 0
     * to 109 is drawn and the loop walks that many matches; a count of 3 returns the third match.
     * A count of 0, or no match at all, returns 65.
     */
    public final int getRandomExercise(final byte group, final byte type) {
        int stepsLeft;
        if (options_bolezni[0]) {
            tableExerciseInfo.setByteFilterExclusive(group, type);
            stepsLeft = 1;
        } else {
            stepsLeft = getRandomInt(114 - 4);
            tableExerciseInfo.setByteFilter(group, type);
        }
        int[] rowEx = tableExerciseInfo.firstMatch();
        if (rowEx == null) {
            return 65;
        }
        while (stepsLeft > 0) {
            // Ids at or above builtInExerciseCount are never returned; reaching one, or running
            // off the end, restarts from the first match.
            if (rowEx == null || rowEx[0] >= db.builtInExerciseCount) {
                rowEx = tableExerciseInfo.firstMatch();
            }
            try {
                stepsLeft--;
                if (stepsLeft == 0) {
                    return rowEx[0];
                }
            } catch (Exception e) {
                return 65;
            }
            rowEx = tableExerciseInfo.nextMatch();
        }
        return 65;

    }

    /**
     * Writes into tableShedule.current: slot 7 gets the number of exercise days and slots 8 onward
     * their ids. where 0 copies one fixed day from /res/ft.bin; other values read several days
     * from /res/at.bin and draw each exercise at random. The repeat count is 12 or 15 when
     * options_sex is 1 and 20 or 25 otherwise, the larger one for fromWhere 1; any other fromWhere
     * leaves 0.
     */
    public final void fillSheduleDays(final int where, final int fromWhere, final int countDays) {
        int countRepeats = 0;
        int[] shedule = tableShedule.current;
        if (options_sex == 1) {
            if (fromWhere == 1) {
                countRepeats = 15;
            } else if (fromWhere == 0) {
                countRepeats = 12;
            }
        } else {
            if (fromWhere == 1) {
                countRepeats = 25;
            } else if (fromWhere == 0) {
                countRepeats = 20;
            }
        }

        DataReader f = null;
        int offset = 0;
        switch (where) {
            case 0:
                // For where 0, PRESET_OFFSETS entry 0 or 6 selects the preset by options_sex.
                offset = (options_sex == 1) ? WorkoutData.PRESET_OFFSETS[0] : WorkoutData.PRESET_OFFSETS[6];
                break;
            case 1:
                offset = (byte) ((countDays == 2) ? OFFSET_1_2 : OFFSET_1_3);
                break;
            case 2:
                offset = (byte) ((fromWhere == 0) ? OFFSET_2_MAX : OFFSET_2_MIN);
                break;
        }
        if (where == 0) {
            shedule[7] = 1;
            f = new DataReader("/res/ft.bin");
            f.attachTables(dis_tipsOffset, dis_tipsData);
            f.skip(offset);

            int dayNameId = db.addString(f.readString());
            final byte exCount = f.readByte();
            int exDayIndex = tableExerciseDay.addKeyRow(dayNameId, exCount);
            shedule[8] = exDayIndex;

            for (byte k = 0; k < exCount; k++) {
                final byte exId = f.readByte();
                // The second byte of each preset exercise is skipped to stay aligned.
                f.readByte();
                tableExercise.addSixFieldRow(exId, 3, countRepeats, 0, exDayIndex, k);
            }

        } else {
            f = new DataReader("/res/at.bin");
            f.attachTables(dis_tipsOffset, dis_tipsData);
            f.skip(offset);
            shedule[7] = f.readByte();
            boolean drop_last_ex;
            int exId_prev = -1;
            for (byte i = 0; i < (byte) shedule[7]; i++) {
                String dayName = f.readString();
                final byte exCount = f.readByte();
                final byte dropFlag = f.readByte();

                // A day flagged to drop its last exercise drops it only when the random int is
                // even, about half the time, and the day's stored count shrinks by one.
                drop_last_ex = (dropFlag == 1);
                if (drop_last_ex) {
                    if (randomizer.nextInt() % 2 != 0) {
                        drop_last_ex = false;
                    }
                }


                int exDayIndex = tableExerciseDay.addKeyRow(db.addString(dayName), exCount + ((drop_last_ex) ? -1 : 0));
                shedule[8 + i] = exDayIndex;
                for (byte k = 0; k < exCount; k++) {
                    final byte exType = f.readByte();
                    // The dropped exercise's type byte is still read, so the next day's data lines
                    // up.
                    if (drop_last_ex && k >= exCount - 1) {
                    } else {
                        // Type byte: the low six bits give the group, and a negative byte (top bit
                        // set) means type 1.
                        int exId = getRandomExercise((byte) (exType & 63), (exType < 0) ? (byte) 1 : (byte) 0);

                        // Up to five redraws avoid repeating the previous exercise; exId_prev
                        // carries across days, so a day's first exercise also tries to differ from
                        // the previous day's last.
                        int redraws = 5;
                        while (redraws > 0 && exId == exId_prev) {
                            exId = getRandomExercise((byte) (exType & 63), (exType < 0) ? (byte) 1 : (byte) 0);
                            redraws--;
                        }
                        exId_prev = exId;
                        tableExercise.addSixFieldRow(exId, 3, countRepeats, 0, exDayIndex, k);
                    }
                }
            }
        }
        // Then each day goes through checkRepeatsInExDay, which replaces only exercises equal to a
        // circular neighbour.
        for (int i = 0; i < tableShedule.current[7]; i++) {
            checkRepeatsInExDay(tableShedule.current[8 + i]);
        }

    }

    /**
     * Removes the current schedule and adds a row with the name and day mask. fillSheduleDays then
     * fills it, with dificult as the source kind and what_muscle_first as the second selector.
     * Next, dificult and today go into slots 22 and 23 of tableShedule.current, and the new id is
     * passed to WorkoutData.resetSchedule.
     */
    public final int generateShedule(final String name, final int what_muscle_first, int dificult, int active_days) {
        WorkoutData.removeCurrentSchedule();
        final byte countDays = getCountDays((byte) active_days);
        int[] dummy = new int[10];
        int id = tableShedule.addScheduledRow(1, canvas.currentDate, what_muscle_first, db.addString(name), active_days, dummy, 0, 0, 24);
        fillSheduleDays(dificult, what_muscle_first, countDays);
        tableShedule.current[22] = dificult;
        tableShedule.current[23] = canvas.currentDate;
        WorkoutData.resetSchedule(id);
        return id;
    }

    /**
     * A weight stored for the slot at any date wins, with the 80% cuts of getWeightForGroup.
     * Otherwise exercise 81 is scored as an isolated biceps exercise, the press group returns 0,
     * and the result comes from a height-based base weight scaled by the percentages below.
     */
    public static final short calcFirstWeight(byte muscle_group, byte muscle_type, int line_id_ex) {
        short lastWeight = instance.getWeightForGroup(muscle_group, muscle_type, line_id_ex, false);
        if (lastWeight != -1) {
            return lastWeight;
        }

        //меняем текущую группу на другую для циклятора в таблице данных
        if (line_id_ex == 81)
        {
            muscle_group = FitnessMidlet.GROUP_biceps;
            muscle_type = FitnessMidlet.TYPE_isolable_exercise;
        } else if (muscle_group == FitnessMidlet.GROUP_press) {
            //при тренировки пресса не нужно учитывать вес
            return 0;
        }

        int start_muscle_weight = 0;
        int adjustPercent = 0;
        int overload = 0;

        // Start and overload are chosen by options_sex, type and group; groups not listed keep
        // overload 0, which yields a base of 0.
        if (instance.options_sex == 1) {
            if (muscle_type == 0) {
                switch (muscle_group) {
                    case GROUP_triangularis:
                    case GROUP_delta:
                    case GROUP_biceps:
                        start_muscle_weight = 100;
                        overload = 25;
                        break;
                    case GROUP_chest:
                    case GROUP_back:
                    case GROUP_legs:
                        start_muscle_weight = 100;
                        overload = 50;
                        break;
                }
            } else {
                switch (muscle_group) {
                    case GROUP_triangularis:
                    case GROUP_delta:
                    case GROUP_biceps:
                        start_muscle_weight = 105;
                        overload = 25;
                        break;
                    case GROUP_legs_up:
                    case GROUP_legs_down:
                    case GROUP_chest:
                    case GROUP_back:
                    case GROUP_legs:
                        start_muscle_weight = 100;
                        overload = 35;
                        break;
                }
            }
        } else {
            start_muscle_weight = 110;
            if (muscle_type == 0) {
                switch (muscle_group) {
                    case GROUP_triangularis:
                    case GROUP_delta:
                    case GROUP_biceps:
                        overload = 15;
                        break;
                    case GROUP_chest:
                    case GROUP_back:
                    case GROUP_legs:
                        overload = 30;
                        break;
                }
            } else {
                switch (muscle_group) {
                    case GROUP_triangularis:
                    case GROUP_delta:
                    case GROUP_biceps:
                        overload = 15;
                        break;
                    case GROUP_legs_up:
                    case GROUP_legs_down:
                    case GROUP_chest:
                    case GROUP_back:
                    case GROUP_legs:
                        overload = 20;
                        break;
                }

            }
        }
        // adjustPercent is a percentage applied to the base weight: chest -40, back +10,
        // legs +80, for base exercises only.
        if (muscle_type == 0) {
            switch (muscle_group) {
                case GROUP_triangularis:
                case GROUP_forearm:
                case GROUP_delta:
                    break;
                case GROUP_chest:
                    adjustPercent = -40;
                    break;
                case GROUP_back:
                    adjustPercent = +10;
                    break;
                case GROUP_legs:
                    adjustPercent = +80;
                    break;
            }
        }


        // An options_telo other than 1 lowers the percentage by 10.
        if (instance.options_telo != 1) {
            adjustPercent -= 10;
        }

        // Example: height 170, start 100 and overload 50 give (70 * 50 + 50) / 100 = 35; the + 50
        // rounds to the nearest unit.
        int baseWeight = (((instance.options_height - start_muscle_weight) * //начальный вес
                overload + 50) / 100 ); //округление

        // Bits 8 and up of exercise-info column 5 hold a level: with bit 64 set it subtracts (low
        // six bits) * 5 percent, otherwise it adds that much, so level 66 subtracts 10.
        int levelEx = instance.tableExerciseInfo.rowById(line_id_ex)[5] >>> 8;
        if ((levelEx & 64) == 64) {
            adjustPercent -= (levelEx & 63) * 5;
        } else {
            adjustPercent += (levelEx & 63) * 5;
        }
        // Clamping at -99 keeps the multiplier 100 + adjustPercent at 1 or more.
        if (adjustPercent < -99) {
            adjustPercent = -99;
        }
        // Example: base 40 with adjustPercent -40 gives 40 * 60 / 100 = 24.
        return (short) (baseWeight * (100 + adjustPercent) / 100);
    }

    /**
     * Rerolls every exercise of the first schedule row of its type.
     */
    public final void changeAutoTrainEx() {
        changeTrainEx(tableShedule.firstRowOfType());
    }

    /**
     * Forces a new pick for every exercise on every day of the given schedule; null does nothing.
     */
    public final void changeTrainEx(final int[] shedule) {
        if (shedule != null) {
            for (int i = 0; i < shedule[7]; i++) {
                final int[] edayRow = tableExerciseDay.rowById(shedule[8 + i]);
                final int[][] infos = getExInfos(edayRow);
                for (int k = 0; k < edayRow[2]; k++) {
                    setRandomExercise(infos, k, true);
                }
            }
        }
    }

    /**
     * Rerolls each exercise row, keeping the group (bits 8 to 13) and type (low byte) of its
     * current exercise.
     */
    public final void checkAllEx() {
        int[] row;
        for (int i = 0; i < tableExercise.rows.size(); i++) {
            row = (int[]) tableExercise.rows.elementAt(i);
            final int typeEx = tableExerciseInfo.rowById(row[1])[2];
            final byte group = (byte) (typeEx >> 8 & 63);
            final byte type = (byte) (typeEx & 255);
            row[1] = getRandomExercise(group, type);

        }
    }

    /**
     * Replaces only exercises that equal a neighbour within the day.
     */
    public final void checkRepeatsInExDay(final int exDayId) {
        final int[] eday = tableExerciseDay.rowById(exDayId);
        final int[][] infos = getExInfos(eday);
        for (int k = 0; k < eday[2]; k++) {
            setRandomExercise(infos, k, false);

        }

    }

    /**
     * Exercise rows are looked up by the day's id (eday[0]) and position, and eday[2] is the
     * count; setRandomExercise changes picks by writing element 1 of these rows.
     */
    public final int[][] getExInfos(final int[] eday) {
        int[][] infos = new int[eday[2]][];
        for (int k = 0; k < eday[2]; k++) {
            infos[k] = tableExercise.rowByPair(eday[0], k);
        }
        return infos;
    }

    /**
     * Neighbours are circular, so index 0's previous entry is the last one. Without forceChange,
     * an exercise equal to neither neighbour is kept. Otherwise it walks matches of the same group
     * and type, skipping a random 0 to 109 of them and wrapping at the end or at user-added ids.
     * It takes the first candidate differing from both neighbours; after five rejected candidates
     * it keeps the old id.
     */
    public final void setRandomExercise(final int[][] infos, final int index, boolean forceChange) {
        int skipCount = randomizer.nextInt();
        if (skipCount < 0) {
            skipCount = -skipCount;
        }
        skipCount = skipCount % 110;
        final int[] exInfo = tableExerciseInfo.rowById(infos[index][1]);
        final byte group = (byte) (exInfo[2] >>> 8 & 63);
        final byte type = (byte) (exInfo[2] & 1);
        int prevIndex = index - 1;
        int nextIndex = index + 1;
        if (prevIndex < 0) {
            prevIndex = infos.length - 1;
        }
        if (nextIndex >= infos.length) {
            nextIndex = 0;
        }
        // without forced change only an exercise that repeats a neighbour is replaced
        if (!forceChange && infos[prevIndex][1] != infos[index][1] && infos[nextIndex][1] != infos[index][1]) {
            return;
        }

        // With options_bolezni[0] the pick comes from getRandomExercise, which ignores the
        // neighbours.
        if (options_bolezni[0]) {
            infos[index][1] = getRandomExercise(group, type);
            return;
        }
        tableExerciseInfo.setByteFilter(group, type);
        int[] rowEx = tableExerciseInfo.firstMatch();
        int triesLeft = 5;

        while (triesLeft > 0) {
            if (rowEx == null || rowEx[0] >= db.builtInExerciseCount) {
                rowEx = tableExerciseInfo.firstMatch();
            }
            // When skipCount starts at 0, the first match is checked at once.
            if (skipCount > 0) {
                skipCount--;
            }
            if (skipCount == 0) {
                if (infos[prevIndex][1] != rowEx[0] && infos[nextIndex][1] != rowEx[0]) {
                    infos[index][1] = rowEx[0];
                    return;
                } else {
                    triesLeft--;
                }
            }
            rowEx = tableExerciseInfo.nextMatch();
        }
    }

    /**
     * Does nothing when sound is off. The previous player is closed first, so only one plays at a
     * time. Errors from loading or starting are dropped, and the sound is skipped.
     */
    public void playSound(String name) {
        if (!options_sound_on) {
            return;
        }
        try {
            if (player != null) {
                player.close();
            }
            InputStream stream = getClass().getResourceAsStream(name);
            this.player = Manager.createPlayer(stream, (name.equals(SND_TIMEUP)) ? "audio/amr" : "audio/midi");
            // MicroEmulator answers a type it cannot play (AMR) with no player instead of an error
            if (player != null) {
                player.start();
            }
            stream.close();
        } catch (IOException ex) {
        } catch (MediaException ex) {
        }
    }

    public void checkSound() {
        canPlaySound = true;
    }

    /**
     * Closes the current player only while sound is on.
     */
    public void stopSound() {
        if (!options_sound_on) {
            return;
        }
        if (player != null) {
            player.close();
        }
    }

    /**
     * Logs the error, fills the error screen and makes it current; it returns normally, so code
     * after a bsod call still runs.
     */
    public void bsod(final Object caller, final String method, final Throwable error, final String data) {
        System.out.println("bsod" + " " + error.toString());
        error.printStackTrace();
        errorHandler.showError(caller, method, error, data);
        Display.getDisplay(this).setCurrent(errorHandler);
    }

    /** A Command that also carries its hint text (read by Menu and SelectionList). */
    public static class NamedCommand extends Command {
        public String text;

        public NamedCommand(String label, int commandType, int priority, String text) {
            super(label, commandType, priority);
            this.text = text;
        }
    }
}
