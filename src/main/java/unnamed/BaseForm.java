package unnamed;

import Main.FitnessMidlet;

public abstract class BaseForm {
    public AppContext resources;
    public FitnessCanvas display;
    public int red;
    public int green;
    public int blue;
    public short formId;
    public int[] params;
    public char itemKind;
    public boolean dirty = true;
    public byte layoutMode;
    public int state;
    public String text = "";

    public final void itemActivated(Control item) {
        this.resources.itemActivated(item);
    }

    public BaseForm(AppContext context, short formId) {
        this.formId = formId;
        this.resources = context;
        this.display = this.resources.canvas;
        this.red = 255;
        this.green = 255;
        this.blue = 255;
        this.params = null;
        this.layoutMode = 1;
    }

    public void onKeyPressed(int keyCode, int gameAction) {
    }

    public void onDispose() {
    }

    public void markDirty() {
        this.dirty = true;
    }

    public void onKeyReleased(int keyCode, int gameAction) {
    }

    public final void paintBackground() {
        this.display.graphics.setColor(this.red, this.green, this.blue);
        this.display.graphics.fillRect(0, 0, this.display.screenWidth, this.display.contentHeight);
    }

    public void onShow() {
    }

    public void onLoad() {
    }

    public final void openForm() {
        this.resources.openScreen(this.formId, this.params);
    }

    public final void updateTrainInfo() {
        FitnessMidlet midlet = this.display.midlet;
        CalendarScreen calendar = (CalendarScreen) this;
        calendar.active = false;
        midlet.dump_row_shedule = midlet.tableShedule.rowById(midlet.options_current_shedule);
        WorkoutData.generateSchedule(midlet.options_current_shedule);
        this.text = "";
        boolean canTrain = false;
        if (midlet.dump_row_shedule != null) {
            WorkoutData.fillScheduleDays(midlet.dump_row_shedule[0], true);
            if (midlet.dump_row_shedule[18] == 0) {
                midlet.dump_last_train = -1;
            } else {
                midlet.dump_last_train = FitnessMidlet.subDate(this.display.currentDate, midlet.dump_row_shedule[18]);
                midlet.dump_last_train_complete = midlet.dump_row_shedule[19] == 1;
            }
            if (midlet.dump_row_shedule[1] == 1) {
                int difficulty = midlet.dump_row_shedule[22];
                if (midlet.dump_row_shedule[20] == 0) {
                    int firstMuscle = midlet.dump_row_shedule[3];
                    if (difficulty < 2) {
                        this.resources.showMessage((byte) 10);
                        difficulty++;
                    }
                    int activeDays = midlet.dump_row_shedule[5];
                    WorkoutData.removeCurrentSchedule();
                    midlet.options_current_shedule = midlet.generateShedule(this.resources.getString((short) 126), firstMuscle, difficulty, activeDays);
                    this.updateTrainInfo();
                    return;
                }
                int daysSinceStart = FitnessMidlet.subDate(this.display.currentDate, midlet.dump_row_shedule[23]);
                if ((daysSinceStart >= 14 && difficulty > 0) || (difficulty == 0 && daysSinceStart >= 31)) {
                    this.resources.showMessage((byte) 11);
                }
            }
            if (midlet.tableSheduledDay.rowByTypeAndKey(this.display.currentDate, midlet.options_current_shedule) != null) {
                int[] trainingDay;
                if (midlet.dump_row_shedule[7] > 0
                        && (trainingDay = midlet.tableExerciseDay.rowById(midlet.dump_row_shedule[8 + midlet.dump_row_shedule[6]])) != null) {
                    this.text = "";
                    int lastGroup = -1;
                    for (int exerciseIndex = 0; exerciseIndex < trainingDay[2]; exerciseIndex++) {
                        int[] exercise = midlet.tableExercise.rowByPair(trainingDay[0], exerciseIndex);
                        int group = midlet.tableExerciseInfo.rowById(exercise[1])[2] >>> 8 & 0x3f;
                        // groups 4 and 5 are listed together with group 9
                        if (lastGroup != group && (lastGroup != 9 || (group != 4 && group != 5))) {
                            lastGroup = group;
                            this.text = new StringBuffer().append(this.text).append(FitnessMidlet.getGroupName((byte) group)).toString();
                            this.text = new StringBuffer().append(this.text).append(BitmapFont.toCodes(", ")).toString();
                        }
                    }
                    if (this.text != "") {
                        this.text = this.text.substring(0, this.text.length() - 2);
                    }
                }
            } else {
                canTrain = true;
            }
        } else {
            midlet.dump_last_train = -1;
        }
        calendar.loadEvents();
        if (canTrain) {
            int colorIndex = (int) (calendar.getMarkerColor(this.display.currentDate) >> 32);
            if (colorIndex == 0) {
                this.text = this.resources.getString((short) 128);
            } else if (colorIndex == 1) {
                this.text = this.resources.getString((short) 129);
            }
        }
        this.display.setText(this.text);
    }

    public final boolean initForm(int[] params) {
        this.markDirty();
        this.params = params;
        FitnessMidlet midlet = this.display.midlet;
        switch (this.formId) {
            case 0:
                this.updateTrainInfo();
                break;
            case 1:
                ((ChoiceItem) this.findItem(226)).select(midlet.options_use_metric_system ? (byte) 0 : (byte) 1);
                ((ChoiceItem) this.findItem(208)).select(midlet.options_big_font ? (byte) 1 : (byte) 0);
                ((CheckBox) this.findItem(98)).setChecked(midlet.options_use_circle_scrolling);
                ((CheckBox) this.findItem(100)).setChecked(midlet.options_sound_on);
                ((ChoiceItem) this.findItem(104)).select(midlet.options_use_counter_down ? (byte) 0 : (byte) 1);
                if (!midlet.canPlaySound) {
                    this.removeItem(this.findItem(100));
                }
                break;
            case 2:
                ((TextItem) this.findItem(16)).setFont(this.display.selectFont(true));
                break;
            case 3: {
                midlet.dump_count_aborted_ex = 0;
                midlet.dump_current_exercise = 0;
                midlet.dump_datetime_begin_train = this.display.lastTickMillis;
                midlet.dump_show_warning_130 = true;
                midlet.dump_nowTrain = true;
                midlet.dump_li_now_auto = midlet.dump_row_shedule[1] != 0;
                String durationText = new StringBuffer().append(this.resources.getString((short) 143)).append('d').append(this.resources.getString((short) 144)).toString();
                if (midlet.dump_train_in_shedule) {
                    switch (midlet.dump_row_shedule[3]) {
                        case 0:
                            durationText = new StringBuffer().append(durationText).append(BitmapFont.toCodes(" 5")).toString();
                            break;
                        case 1:
                        case 2:
                            durationText = new StringBuffer().append(durationText).append(BitmapFont.toCodes(" 10")).toString();
                            break;
                        default:
                            break;
                    }
                } else {
                    durationText = new StringBuffer().append(durationText).append(BitmapFont.toCodes(" 10")).toString();
                }
                durationText = new StringBuffer().append(durationText).append(this.resources.getString((short) 145)).toString();
                this.findItem(33).setLabel(durationText);
                ((FrameAnimation) this.findItem(106)).addFrame(FitnessCanvas.makeImageKey(2048, 0, 0));
                this.resources.redraw();
                break;
            }
            case 5: {
                midlet.showContextMenu(1);
                this.resources.menu.addItem(midlet.commands[25]);
                this.resources.menu.addItem(midlet.commands[24]);
                this.resources.menu.addItem(midlet.commands[26]);
                this.resources.menu.addItem(midlet.commands[27]);
                if (this.resources.screenAt(0).formId == 3) {
                    this.resources.dropHistory(1);
                }
                midlet.dump_row_exercise = midlet.tableExercise.rowByPair(midlet.dump_row_exercise_day[0], midlet.dump_current_exercise);
                for (int i = 0; i < midlet.dump_row_exercise.length; i++) {
                    midlet.dump_rowc_exercise[i] = midlet.dump_row_exercise[i];
                }
                midlet.dump_row_exercise_info = midlet.tableExerciseInfo.rowById(midlet.dump_rowc_exercise[1]);
                midlet.dump_current_set = 0;
                midlet.dump_ex_sum_repeats = 0;
                midlet.dump_ex_sum_sets = 0;
                midlet.dump_ex_sum_weight = 0;
                midlet.dump_show_warning_before_ex = true;
                TextBlock exerciseName = (TextBlock) this.findItem(9);
                exerciseName.centered = true;
                exerciseName.setLabel(midlet.db.getRecordName(midlet.dump_row_exercise_info));
                ((FrameAnimation) this.findItem(55)).addFrame(midlet.db.getExerciseNameId(midlet.dump_row_exercise_info[0]));
                this.findItem(197).value = midlet.dump_row_exercise_info[0];
                ((ListMenu) this).setTitle(new StringBuffer().append(this.resources.getString((short) 149)).append(BitmapFont.toCodes(String.valueOf(midlet.dump_row_exercise[6] + 1))).append(this.resources.getString((short) 77)).append(BitmapFont.toCodes(String.valueOf(midlet.dump_row_exercise_day[2]))).toString());
                this.findItem(110).spacing = 1;
                this.findItem(197).spacing = 1;
                break;
            }
            case 7: {
                midlet.showContextMenu(1);
                this.resources.menu.addItem(midlet.commands[25]);
                TextBlock exerciseTitle = (TextBlock) this.findItem(73);
                exerciseTitle.setUnderline(true);
                exerciseTitle.setLabel(new StringBuffer().append(this.resources.getString((short) 150)).append('d').append(midlet.db.getString(midlet.dump_row_exercise_info[1])).toString());
                ((ListMenu) this).setTitle(new StringBuffer().append(this.resources.getString((short) 151)).append(BitmapFont.toCodes(String.valueOf(midlet.dump_current_set + 1))).append(this.resources.getString((short) 77)).append(BitmapFont.toCodes(String.valueOf(midlet.dump_rowc_exercise[2]))).toString());
                String repeatsText;
                if (midlet.dump_row_shedule[1] == 1) {
                    byte group = (byte) ((midlet.dump_row_exercise_info[2] >> 8) & 63);
                    byte side = (byte) (midlet.dump_row_exercise_info[2] & 1);
                    String hint;
                    firstLoad: {
                        if (midlet.dump_row_exercise_info[2] >= 0) {
                            short weightForGroup = midlet.getWeightForGroup(group, side, midlet.dump_row_exercise_info[0]);
                            if (weightForGroup == -1 || midlet.dump_row_exercise[4] == 0) {
                                midlet.dump_row_exercise[4] = FitnessMidlet.calcFirstWeight(group, side, midlet.dump_row_exercise_info[0]);
                                midlet.dump_rowc_exercise[4] = FitnessMidlet.calcFirstWeight(group, side, midlet.dump_row_exercise_info[0]);
                                midlet.dump_muscle_first_load = true;
                                hint = this.resources.getString((short) 153);
                                break firstLoad;
                            }
                        }
                        midlet.dump_muscle_first_load = false;
                        hint = new StringBuffer().append(this.resources.getString((short) 154)).append(BitmapFont.toCodes(new StringBuffer().append(String.valueOf(midlet.dump_rowc_exercise[3] - 3)).append(" - ").append(String.valueOf(midlet.dump_rowc_exercise[3])).toString())).toString();
                    }
                    repeatsText = hint;
                } else {
                    midlet.dump_muscle_first_load = false;
                    repeatsText = BitmapFont.toCodes(new StringBuffer().append("повторения: ").append(String.valueOf(midlet.dump_rowc_exercise[3])).toString());
                }
                Control repeatsItem;
                String repeatsLabel;
                if (((midlet.dump_row_exercise_info[2] >>> 8 & 255) != 3 && midlet.dump_row_exercise_info[2] >= 0) || midlet.dump_row_exercise_info[0] == 81) {
                    repeatsItem = this.findItem(17);
                    repeatsLabel = repeatsText;
                } else {
                    repeatsItem = this.findItem(17);
                    repeatsLabel = this.resources.getString((short) 153);
                }
                repeatsItem.setLabel(repeatsLabel);
                if (midlet.dump_row_exercise_info[2] > 0) {
                    if ((midlet.dump_row_exercise_info[5] & 32768) == 32768) {
                        this.findItem(18).setLabel(new StringBuffer().append(this.resources.getString((short) 155)).append(this.resources.formatValue(midlet.dump_rowc_exercise[4] / 2)).toString());
                    } else {
                        int weight = midlet.dump_rowc_exercise[4];
                        if (midlet.dump_row_exercise_info[0] == 52 && (weight = midlet.options_weight - weight) < 0) {
                            weight = 0;
                        }
                        this.findItem(18).setLabel(new StringBuffer().append(this.resources.getString((short) 156)).append(this.resources.formatValue(weight)).toString());
                    }
                } else {
                    this.removeItem(this.findItem(18));
                }
                TextBlock setDuration = (TextBlock) this.findItem(19);
                setDuration.setLabel(new StringBuffer().append(this.resources.getString((short) 246)).append('d').append(this.resources.getString((short) 157)).append(BitmapFont.toCodes(String.valueOf(midlet.dump_row_exercise_info[4]))).append(this.resources.getString((short) 158)).toString());
                setDuration.centered = true;
                this.resources.screenAt(0).state = -1;
                this.findItem(149).spacing = 1;
                this.findItem(151).spacing = 1;
                this.findItem(232).spacing = 1;
                if (midlet.dump_muscle_first_load) {
                    this.removeItem(this.findItem(232));
                }
                break;
            }
            case 8:
                ((ListMenu) this).setTitle(new StringBuffer().append(this.resources.getString((short) 149)).append(BitmapFont.toCodes(String.valueOf(midlet.dump_row_exercise[6] + 1))).append(this.resources.getString((short) 77)).append(BitmapFont.toCodes(String.valueOf(midlet.dump_row_exercise_day[2]))).toString());
                break;
            case 9: {
                ((TimerWidget) this.findItem(25)).setDuration(midlet.dump_row_exercise_info[4]);
                String quote = "";
                switch (midlet.getRandomInt(14)) {
                    case 0:
                        quote = this.resources.getString((short) 161);
                        break;
                    case 1:
                        quote = this.resources.getString((short) 174);
                        break;
                    case 2:
                        quote = this.resources.getString((short) 171);
                        break;
                    case 3:
                        quote = this.resources.getString((short) 166);
                        break;
                    case 4:
                        quote = this.resources.getString((short) 162);
                        break;
                    case 5:
                        quote = this.resources.getString((short) 164);
                        break;
                    case 6:
                        quote = this.resources.getString((short) 163);
                        break;
                    case 7:
                        quote = this.resources.getString((short) 169);
                        break;
                    case 8:
                        quote = this.resources.getString((short) 165);
                        break;
                    case 9:
                        quote = this.resources.getString((short) 167);
                        break;
                    case 10:
                        quote = this.resources.getString((short) 170);
                        break;
                    case 11:
                        quote = this.resources.getString((short) 172);
                        break;
                    case 12:
                        quote = this.resources.getString((short) 168);
                        break;
                    case 13:
                        quote = this.resources.getString((short) 173);
                        break;
                    default:
                        break;
                }
                ((TextBlock) this.findItem(163)).setLabel(quote);
                this.insertItem(new Control(0, this, 10), 2);
                break;
            }
            case 10:
                ((TimerWidget) this.findItem(27)).setDuration(midlet.dump_row_shedule[21]);
                for (int index = 0; index < midlet.dump_row_exercise_day[2]; index++) {
                    TextItem textItem = new TextItem(0, this, this.display.selectFont(false));
                    if (midlet.dump_fcomplete_ex[index]) {
                        textItem.enabled = false;
                        textItem.setIconMode(2);
                    } else {
                        textItem.setIconMode(1);
                    }
                    if (index == midlet.dump_current_exercise) {
                        textItem.setFont(this.display.selectFont(true));
                        textItem.wrap = true;
                    }
                    int[] exercise = midlet.tableExercise.rowByPair(midlet.dump_row_exercise_day[0], index);
                    textItem.leftAligned = true;
                    textItem.setLabel(new StringBuffer().append(BitmapFont.toCodes(new StringBuffer().append(index + 1).append(". ").toString())).append(midlet.db.getRecordNameById(exercise[1])).toString());
                    this.appendItem(textItem);
                }
                break;
            case 12: {
                String string = new StringBuffer().append(this.resources.getString((short) 146)).append('d').append(this.resources.getString((short) 147)).toString();
                if (midlet.dump_train_in_shedule) {
                    switch (midlet.dump_row_shedule[3]) {
                        case 0:
                            string = new StringBuffer().append(string).append(BitmapFont.toCodes("5")).toString();
                            break;
                        case 1:
                        case 2:
                            string = new StringBuffer().append(string).append(BitmapFont.toCodes("10")).toString();
                            break;
                        default:
                            break;
                    }
                    midlet.dump_row_shedule[6] = (midlet.dump_row_shedule[6] + 1) % midlet.dump_row_shedule[7];
                    if (midlet.dump_row_shedule[20] > 0) {
                        midlet.dump_row_shedule[20] = midlet.dump_row_shedule[20] - 1;
                    }
                } else {
                    string = new StringBuffer().append(string).append(BitmapFont.toCodes("10")).toString();
                }
                string = new StringBuffer().append(string).append(this.resources.getString((short) 148)).toString();
                this.findItem(31).setLabel(string);
                ((FrameAnimation) this.findItem(108)).addFrame(FitnessCanvas.makeImageKey(2048, 0, 0));
                midlet.dump_nowTrain = false;
                break;
            }
            case 13: {
                this.resources.menu.addItem(midlet.commands[9]);
                this.resources.menu.addItem(midlet.commands[5]);
                this.resources.menu.addItem(midlet.commands[11]);
                this.resources.menu.addItem(midlet.commands[7]);
                this.appendItem(new Control(0, this, 5));
                SelectionList listView = new SelectionList(0, this, 3);
                int imageId;
                if (this.display.largeScreen) {
                    listView.addItem(FitnessCanvas.makeImageKey(2135, 0, 0), midlet.commands[33]);
                    listView.addItem(FitnessCanvas.makeImageKey(2133, 0, 0), midlet.commands[32]);
                    imageId = 2134;
                } else {
                    listView.addItem(FitnessCanvas.makeImageKey(2152, 0, 0), midlet.commands[33]);
                    listView.addItem(FitnessCanvas.makeImageKey(2153, 0, 0), midlet.commands[32]);
                    imageId = 2154;
                }
                listView.addItem(FitnessCanvas.makeImageKey(imageId, 0, 0), midlet.commands[1]);
                this.appendItem(listView);
                Control control = new Control(0, this, 10);
                control.decoration = 1;
                this.appendItem(control);
                TextItem programsHeader = new TextItem(0, this);
                programsHeader.setLabel(this.resources.getString((short) 177));
                midlet.tableShedule.filterMode = 0;
                int[] schedule = midlet.tableShedule.firstMatch();
                if (schedule != null) {
                    this.appendItem(programsHeader);
                }
                for (; schedule != null; schedule = midlet.tableShedule.nextMatch()) {
                    Button button2 = new Button(0, this, 'p');
                    button2.iconId = 65;
                    button2.value = schedule[0];
                    button2.spacing = 1;
                    String name = midlet.db.getString(schedule[4]);
                    String label;
                    if (schedule[0] == midlet.options_current_shedule) {
                        button2.font = this.display.selectFont(true);
                        label = new StringBuffer().append(name).append(this.resources.getString((short) 178)).toString();
                    } else {
                        label = name;
                    }
                    button2.setLabel(label);
                    button2.text = name;
                    this.appendItem(button2);
                }
                Button button3 = new Button(0, this, this.itemKind);
                button3.setLabel(this.resources.getString((short) 179));
                button3.text = this.resources.getString((short) 180);
                button3.iconId = 56;
                Button button4 = new Button(0, this, this.itemKind);
                button4.setLabel(this.resources.getString((short) 181));
                button4.text = this.resources.getString((short) 183);
                button4.iconId = 63;
                break;
            }
            case 15:
                if (!midlet.dump_li_now_new) {
                    this.findItem(41).setLabel(midlet.db.getString((midlet.tableShedule.rowById(midlet.dump_li_current_shedule))[4]));
                }
                this.findItem(41).onKey(8, 8);
                this.selectItemById(40, true);
                break;
            case 16: {
                midlet.dump_transferTrainCurDateInWnd16 = -1;
                CalendarScreen calendarScreen = (CalendarScreen) this;
                calendarScreen.minDateKey = this.display.currentDate;
                calendarScreen.maxDateKey = WorkoutData.addMonths(this.display.currentDate, 1);
                midlet.dump_row_shedule = midlet.tableShedule.rowById(midlet.dump_li_current_shedule);
                WorkoutData.generateSchedule(midlet.options_current_shedule);
                calendarScreen.loadEvents();
                this.resources.refreshWindow();
                break;
            }
            case 17:
                if (!midlet.dump_li_now_new) {
                    int[] trainingDay = midlet.tableExerciseDay.rowById(midlet.dump_li_current_training);
                    this.findItem(43).setLabel(midlet.db.getString(trainingDay[1]));
                }
                this.findItem(43).onKey(8, 8);
                this.selectItemById(44, true);
                break;
            case 18: {
                int[] schedule = midlet.tableShedule.rowById(midlet.dump_li_current_shedule);
                midlet.dump_li_now_auto = schedule[1] == 1;
                midlet.dump_li_week = schedule[5];
                this.resources.menu.addItem(midlet.commands[9]);
                this.resources.menu.addItem(midlet.commands[11]);
                if (!midlet.dump_li_now_auto) {
                    this.resources.menu.addItem(midlet.commands[12]);
                    this.resources.menu.addItem(midlet.commands[13]);
                    this.resources.menu.addItem(midlet.commands[6]);
                }
                TextItem label = new TextItem(0, this);
                label.setLabel(this.resources.getString((short) 182));
                this.appendItem(label);
                WeekdayPicker weekdayPicker = new WeekdayPicker(1111, this);
                weekdayPicker.autoSync = midlet.dump_li_now_auto;
                weekdayPicker.setBits((byte) midlet.dump_li_week);
                weekdayPicker.text = this.resources.getString((short) 184);
                this.appendItem(weekdayPicker);
                Button button4 = new Button(1112, this, this.itemKind);
                button4.setLabel(this.resources.getString((short) 67));
                button4.text = this.resources.getString((short) 186);
                button4.value = 1;
                this.appendItem(button4);
                Control separator = new Control(0, this, 10);
                separator.decoration = 1;
                this.appendItem(separator);
                TextItem label2 = new TextItem(0, this);
                label2.setLabel(this.resources.getString((short) 187));
                this.appendItem(label2);
                for (int index = 0; index < schedule[7]; index++) {
                    Button button5 = new Button(0, this, 'p');
                    int[] trainingDay = midlet.tableExerciseDay.rowById(schedule[8 + index]);
                    button5.text = BitmapFont.toCodes("1");
                    button5.setLabel(new StringBuffer().append(BitmapFont.toCodes(String.valueOf(index + 1))).append(BitmapFont.toCodes(".")).append('e').append(midlet.db.getString(trainingDay[1])).toString());
                    button5.iconId = 65;
                    button5.value = trainingDay[0];
                    button5.spacing = 1;
                    this.appendItem(button5);
                }
                Button addButton = new Button(0, this, this.itemKind);
                addButton.setLabel(this.resources.getString((short) 188));
                addButton.text = this.resources.getString((short) 189);
                addButton.iconId = 1;
                addButton.value = 80;
                if (!midlet.dump_li_now_auto && schedule[7] < 10) {
                    this.appendItem(addButton);
                }
                Button scheduleButton = new Button(0, this, this.itemKind);
                scheduleButton.setLabel(this.resources.getString((short) 190));
                scheduleButton.text = this.resources.getString((short) 191);
                scheduleButton.iconId = 1;
                scheduleButton.value = 73;
                this.appendItem(scheduleButton);
                this.onAfterBuild();
                break;
            }
            case 23: {
                boolean readOnly = false;
                boolean alternative = false;
                if (midlet.dump_li_now_new) {
                    this.findItem(69).setLabel(this.resources.getString((short) 226));
                    midlet.dump_row_exercise = null;
                    midlet.dump_row_exercise_info = null;
                    if (params == null) {
                        midlet.dump_form23_discription_string = this.resources.getString((short) 227);
                        midlet.dump_form23_name_string = new StringBuffer().append(this.resources.getString((short) 228)).append(BitmapFont.toCodes(String.valueOf(midlet.tableExerciseInfo.nextId - midlet.db.builtInExerciseCount + 1))).toString();
                        this.findItem(188).setLabel(midlet.dump_form23_name_string);
                    }
                } else {
                    int[] info;
                    if (midlet.dump_adding_ex_in_template) {
                        info = midlet.tableExerciseInfo.rowById(midlet.dump_li_current_exercise_info);
                        midlet.dump_row_exercise = null;
                        midlet.dump_row_exercise_info = info;
                        if (info[0] < midlet.db.builtInExerciseCount) {
                            readOnly = true;
                        }
                    } else if (this.resources.screenAt(1).formId == 24) {
                        alternative = true;
                        info = midlet.tableExerciseInfo.rowById(midlet.dump_li_current_exercise_info);
                        midlet.dump_row_exercise = null;
                        midlet.dump_row_exercise_info = info;
                    } else {
                        int[] exercise = midlet.tableExercise.rowById(midlet.dump_li_current_exercise);
                        info = midlet.tableExerciseInfo.rowById(exercise[1]);
                        midlet.dump_row_exercise = exercise;
                        midlet.dump_row_exercise_info = info;
                        if (info[0] < midlet.db.builtInExerciseCount) {
                            readOnly = true;
                        }
                        ((LengthField) this.findItem(74)).setValue((short) exercise[2]);
                        ((LengthField) this.findItem(76)).setValue((short) exercise[3]);
                        ((LengthField) this.findItem(80)).setValue((short) exercise[4]);
                    }
                    String string = midlet.db.getRecordName(info);
                    if (params == null) {
                        midlet.dump_form23_discription_string = midlet.db.getExerciseDescription(info[0]);
                    }
                    Control description;
                    if (readOnly) {
                        description = this.findItem(69);
                    } else {
                        this.findItem(69).setLabel(this.resources.getString((short) 229));
                        description = this.findItem(188);
                    }
                    description.setLabel(string);
                    ((LengthField) this.findItem(48)).setValue((short) info[4]);
                    if (info[2] < 0) {
                        this.removeItem(this.findItem(80));
                    }
                }
                if (midlet.dump_row_exercise_info != null) {
                    midlet.dump_li_current_exercise_info = midlet.dump_row_exercise_info[0];
                }
                if (midlet.dump_nowTrain) {
                    ((LengthField) this.findItem(74)).setRange((short) (midlet.dump_current_set + 1), (short) 5);
                }
                if (midlet.dump_li_now_auto) {
                    this.findItem(74).setEnabled(false);
                    this.findItem(76).setEnabled(false);
                }
                if (params != null) {
                    ((LengthField) this.findItem(74)).setValue((short) params[0]);
                    ((LengthField) this.findItem(76)).setValue((short) params[1]);
                    ((LengthField) this.findItem(80)).setValue((short) params[2]);
                    ((LengthField) this.findItem(48)).setValue((short) params[3]);
                    if (midlet.dump_form23_name_string != null) {
                        this.findItem(188).setLabel(midlet.dump_form23_name_string);
                    }
                }
                if (alternative) {
                    this.removeItem(this.findItem(74));
                    this.removeItem(this.findItem(76));
                    this.removeItem(this.findItem(80));
                    this.findItem(193).setLabel(this.resources.getString((short) 230));
                } else {
                    this.removeItem(this.findItem(193));
                }
                if (readOnly) {
                    this.removeItem(this.findItem(188));
                    break;
                }
                this.findItem(188).setEnabled(true);
                break;
            }
            case 24:
                if (this.resources.screenAt(0).formId == 40) {
                    this.removeItem(this.itemAt(9));
                    midlet.dump_li_now_changeing_to_alternative = -1;
                    ((ListMenu) this).setTitle(this.resources.getString((short) 112));
                }
                break;
            case 27: {
                ((LengthField) this.findItem(217)).setValue(this.display.midlet.options_weight);
                ((LengthField) this.findItem(219)).setValue(this.display.midlet.options_height);
                ((LengthField) this.findItem(221)).setValue(this.display.midlet.options_age);
                ChoiceItem telo = (ChoiceItem) this.findItem(225);
                telo.select(midlet.options_telo);
                FrameAnimation telo2 = (FrameAnimation) this.findItem(224);
                telo2.addFrame(FitnessCanvas.makeImageKey(2067 + midlet.options_sex, 0, 0));
                telo2.setHighlight(midlet.options_telo);
                telo2.highlightColor = 1153828;
                telo.text = this.resources.formatTelo(midlet.options_telo);
                this.relayout();
                this.markDirty();
                break;
            }
            case 28: {
                TextBlock description = (TextBlock) this.findItem(216);
                description.setEnabled(midlet.dump_li_current_exercise_info >= midlet.db.builtInExerciseCount || midlet.dump_li_now_new);
                if (!description.enabled) {
                    this.removeItem(this.findItem(220));
                }
                description.setLabel(midlet.dump_form23_discription_string);
                break;
            }
            case 29: {
                if (midlet.tableStatMetering.current == null) {
                    break;
                }
                short chest = (short) (midlet.tableStatMetering.current[2] & 0xffff);
                short waist = (short) ((midlet.tableStatMetering.current[3] >> 16) & 0xffff);
                short hips = (short) (midlet.tableStatMetering.current[3] & 0xffff);
                short biceps = (short) ((midlet.tableStatMetering.current[4] >> 16) & 0xffff);
                short thigh = (short) (midlet.tableStatMetering.current[4] & 0xffff);
                short calf = (short) midlet.tableStatMetering.current[5];
                ((LengthField) this.findItem(101)).setValue(chest);
                ((LengthField) this.findItem(103)).setValue(waist);
                ((LengthField) this.findItem(105)).setValue(hips);
                ((LengthField) this.findItem(107)).setValue(biceps);
                ((LengthField) this.findItem(109)).setValue(thigh);
                ((LengthField) this.findItem(111)).setValue(calf);
                break;
            }
            case 30: {
                // dates are packed as day | month << 8 | year << 16, month counted from 0
                if (params == null) {
                    int startDate = midlet.tableStatTrain.rows.size() == 0 ? this.display.currentDate
                            : ((int[]) midlet.tableStatTrain.rows.elementAt(0))[1];
                    int startDay = startDate & 255;
                    int startMonth = ((startDate >> 8) & 255) + 1;
                    int startYear = (startDate >> 16) & 0xffff;
                    ((LengthField) this.findItem(114)).setValue((short) startDay);
                    ((LengthField) this.findItem(116)).setValue((short) startMonth);
                    ((LengthField) this.findItem(117)).setValue((short) startYear);
                    int today = this.display.currentDate;
                    int todayDay = today & 255;
                    int todayMonth = ((today >> 8) & 255) + 1;
                    int todayYear = (today >> 16) & 0xffff;
                    ((LengthField) this.findItem(240)).setValue((short) todayDay);
                    ((LengthField) this.findItem(241)).setValue((short) todayMonth);
                    ((LengthField) this.findItem(242)).setValue((short) todayYear);
                    break;
                }
                int startDate = params[0];
                int startDay = startDate & 255;
                int startMonth = ((startDate >> 8) & 255) + 1;
                int startYear = (startDate >> 16) & 0xffff;
                ((LengthField) this.findItem(114)).setValue((short) startDay);
                ((LengthField) this.findItem(116)).setValue((short) startMonth);
                ((LengthField) this.findItem(117)).setValue((short) startYear);
                int endDate = params[1];
                int endDay = endDate & 255;
                int endMonth = ((endDate >> 8) & 255) + 1;
                int endYear = (endDate >> 16) & 0xffff;
                ((LengthField) this.findItem(240)).setValue((short) endDay);
                ((LengthField) this.findItem(241)).setValue((short) endMonth);
                ((LengthField) this.findItem(242)).setValue((short) endYear);
                break;
            }
            case 33: {
                int endDate = params[1];
                int period = params[2];
                int startTime;
                if (period == 0) {
                    int day = endDate & 255;
                    int month = (endDate >> 8) & 255;
                    int year = (endDate >> 16) & 0xffff;
                    if (--month < 0) {
                        month = 11;
                        year--;
                    }
                    startTime = day | month << 8 | year << 16;
                } else {
                    startTime = endDate;
                }
                int[] groupLoad = new int[16];
                int[] sourceColors = {52275, 13395456, 16724786, 10027008, 6710886, 7650142, 10027161, 26112, 16754208,
                        13311, 16711833, 13421568, 102, 170700, 92007, 12500157};
                int[] targetColors = {16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
                        16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215};
                midlet.tableStatTrain.setRange(startTime, endDate);
                // count the load on every muscle group over the trainings of the period
                int[] train = midlet.tableStatTrain.matchFrom(startTime);
                while (train != null) {
                    midlet.tableStatExercise.setIdFilter(train[0]);
                    int[] statExercise = midlet.tableStatExercise.matchFrom(train[0]);
                    while (statExercise != null) {
                        int flags = midlet.tableExerciseInfo.rowById(statExercise[2])[2];
                        int muscles = (flags >> 16) & 32767;
                        for (int muscle = 0; muscle < 15; muscle++) {
                            if (((muscles >> muscle) & 1) != 0) {
                                if ((flags & 1) == 0) {
                                    groupLoad[muscle] = groupLoad[muscle] + 1;
                                } else {
                                    groupLoad[muscle] = groupLoad[muscle] + 2;
                                }
                            }
                        }
                        if (((flags >>> 8) & 63) == 9) {
                            groupLoad[15]++;
                        }
                        statExercise = midlet.tableStatExercise.nextMatch();
                    }
                    train = midlet.tableStatTrain.nextMatch();
                }
                int divisor = 4;
                if (period != 0) {
                    divisor = 1;
                }
                for (int index = 0; index < 16; index++) {
                    int load = groupLoad[index];
                    groupLoad[index] /= divisor;
                    if (groupLoad[index] == 0 && load != 0) {
                        groupLoad[index] = 1;
                    }
                    switch (groupLoad[index]) {
                        case 0:
                            continue;
                        case 1:
                            targetColors[index] = 16617358;
                            break;
                        case 2:
                            targetColors[index] = 16542314;
                            break;
                        case 3:
                            targetColors[index] = 16667733;
                            break;
                        case 4:
                            targetColors[index] = 16597054;
                            break;
                        case 5:
                            targetColors[index] = 13971247;
                            break;
                        default:
                            targetColors[index] = 13971247;
                            break;
                    }
                }
                midlet.dump_back = 0;
                this.display.ensureFreeMemory(512000);
                FrameAnimation frameAnimation = new FrameAnimation(12321, this);
                frameAnimation.addFrame(FitnessCanvas.makeImageKey(2076 + midlet.options_sex, 0, 0));
                frameAnimation.setIcon(this.display.getRecoloredImage(78 + midlet.options_sex, sourceColors, targetColors));
                this.appendItem(frameAnimation);
                Button iconButton = new Button(12323, this, 'h');
                if (params[2] == 1) {
                    iconButton.setLabel(this.resources.getString((short) 217));
                    iconButton.text = this.resources.getString((short) 218);
                } else {
                    iconButton.setLabel(this.resources.getString((short) 78));
                    iconButton.text = this.resources.getString((short) 220);
                }
                this.appendItem(iconButton);
                break;
            }
            case 34:
                this.findItem(127).setLabel(new StringBuffer().append(this.resources.getString((short) 214)).append(BitmapFont.toCodes(String.valueOf(params[0]))).toString());
                this.findItem(128).setLabel(new StringBuffer().append(this.resources.getString((short) 215)).append(BitmapFont.toCodes(String.valueOf(params[1]))).toString());
                this.findItem(129).setLabel(new StringBuffer().append(this.resources.getString((short) 216)).append(BitmapFont.toCodes(String.valueOf(params[2]))).toString());
                break;
            case 35:
                for (int index = 0; index < params.length; index++) {
                    Button exerciseButton = new Button(10000, this, 'h');
                    exerciseButton.text = BitmapFont.toCodes("1");
                    exerciseButton.setLabel(midlet.db.getString(midlet.tableExerciseInfo.rowById(params[index])[1]));
                    exerciseButton.value = params[index];
                    this.appendItem(exerciseButton);
                }
                this.onAfterBuild();
                break;
            case 39: {
                int weightSum;
                int weightDivisor;
                if (midlet.options_sex == 0) {
                    weightSum = midlet.options_weight * 40
                            + 3 * midlet.options_age * midlet.options_height * midlet.options_height / 10000
                            + 1100 * midlet.options_height * midlet.options_height / 10000;
                    weightDivisor = 100;
                } else {
                    weightSum = midlet.options_weight * 5 + 115 * midlet.options_height * midlet.options_height / 10000;
                    weightDivisor = 10;
                }
                int idealWeight = weightSum / weightDivisor;
                // body mass index multiplied by 10
                int bmi = (midlet.options_weight * 100000) / (midlet.options_height * midlet.options_height);
                String string = new StringBuffer().append(this.resources.getString((short) 205)).append(BitmapFont.toCodes(new StringBuffer().append(String.valueOf(bmi / 10)).append(",").append(String.valueOf(bmi % 10)).toString())).toString();
                Control description;
                short verdictId;
                if (bmi < 185) {
                    description = this.findItem(276);
                    verdictId = 206;
                } else if (bmi < 249) {
                    description = this.findItem(276);
                    verdictId = 207;
                } else if (bmi < 299) {
                    description = this.findItem(276);
                    verdictId = 208;
                } else if (bmi < 349) {
                    description = this.findItem(276);
                    verdictId = 209;
                } else if (bmi < 399) {
                    description = this.findItem(276);
                    verdictId = 210;
                } else {
                    description = this.findItem(276);
                    verdictId = 211;
                }
                description.setLabel(new StringBuffer().append(string).append(this.resources.getString(verdictId)).toString());
                int minWeight = ((185 * midlet.options_height) * midlet.options_height) / 100000;
                int maxWeight = ((249 * midlet.options_height) * midlet.options_height) / 100000;
                String minWeightText = this.resources.formatValue(minWeight);
                String minWeightShort = minWeightText.substring(0, minWeightText.length() - 3);
                if (idealWeight < minWeight) {
                    idealWeight = minWeight;
                } else if (idealWeight > maxWeight) {
                    idealWeight = maxWeight;
                }
                this.findItem(140).setLabel(new StringBuffer().append(this.resources.getString((short) 212)).append(this.resources.formatValue(idealWeight)).append(BitmapFont.toCodes(".")).toString());
                this.findItem(275).setLabel(new StringBuffer().append(this.resources.getString((short) 213)).append(minWeightShort).append(BitmapFont.toCodes("-")).append(this.resources.formatValue(maxWeight)).append(BitmapFont.toCodes(".")).toString());
                break;
            }
            case 41:
                ((CheckBox) this.findItem(21)).setChecked(midlet.options_bolezni[0]);
                ((CheckBox) this.findItem(200)).setChecked(midlet.options_bolezni[2]);
                ((CheckBox) this.findItem(202)).setChecked(midlet.options_bolezni[1]);
                break;
            case 43:
                ((TextBlock) this.findItem(5)).centered = true;
                break;
            case 44:
                if (midlet.options_firstStart && !midlet.dump_disclamer_hrenov) {
                    this.resources.showMessage((byte) 2);
                }
                midlet.dump_disclamer_hrenov = true;
                this.findItem(12).setLabel(midlet.options_userName);
                ((ChoiceItem) this.findItem(146)).select(this.display.midlet.options_use_metric_system ? (byte) 0 : (byte) 1);
                break;
            case 45: {
                for (int index = 303; index <= 315; index += 2) {
                    TextItem leftMuscle = (TextItem) this.findItem(index);
                    leftMuscle.leftAligned = true;
                    leftMuscle.setFont(this.display.selectFont(true));
                    leftMuscle.wrap = true;
                }
                TextBlock backExercise = (TextBlock) this.findItem(59);
                backExercise.setFont(this.display.selectFont(true));
                break;
            }
            case 46:
                ((TextItem) this.findItem(325)).setFont(this.display.selectFont(true));
                break;
            case 47: {
                ChoiceItem teloChoice = (ChoiceItem) this.findItem(234);
                teloChoice.select(this.display.midlet.options_telo);
                FrameAnimation telo3 = (FrameAnimation) this.findItem(233);
                telo3.addFrame(FitnessCanvas.makeImageKey(2067 + midlet.options_sex, 0, 0));
                telo3.setHighlight(this.display.midlet.options_telo);
                telo3.highlightColor = 7347649;
                String string = this.resources.formatTelo(this.display.midlet.options_telo);
                ((TextBlock) this.findItem(282)).setLabel(string);
                teloChoice.text = string;
                this.relayout();
                this.markDirty();
                break;
            }
            case 49:
                ((ChoiceItem) this.findItem(148)).select(this.display.midlet.options_sex == 1 ? (byte) 0 : (byte) 1);
                ((LengthField) this.findItem(150)).setValue(this.display.midlet.options_height);
                ((LengthField) this.findItem(152)).setValue(this.display.midlet.options_weight);
                ((LengthField) this.findItem(154)).setValue(this.display.midlet.options_age);
                break;
            case 52:
                ((CheckBox) this.findItem(157)).setChecked(midlet.options_bolezni[0]);
                ((CheckBox) this.findItem(164)).setChecked(midlet.options_bolezni[1]);
                ((CheckBox) this.findItem(158)).setChecked(midlet.options_bolezni[2]);
                break;
            case 55:
                if (midlet.dump_proshelTestRufie) {
                    this.resources.showForm((short) 70);
                    midlet.dump_proshelTestRufie = false;
                }
                break;
            case 57:
                ((TextItem) this.findItem(327)).setFont(this.display.selectFont(true));
                break;
            case 59:
                ((FrameAnimation) this.findItem(10)).addFrame(FitnessCanvas.makeImageKey(2049, 0, 0));
                break;
            case 60:
                this.findItem(171).setEnabled(false);
                this.findItem(194).setEnabled(false);
                break;
            case 63: {
                this.findItem(269).setLabel(new StringBuffer().append(this.resources.getString((short) 222)).append(BitmapFont.toCodes(FitnessMidlet.instance.getAppProperty("MIDlet-Version"))).toString());
                this.findItem(268).setLabel(this.resources.getString((short) 224));
                ((FrameAnimation) this.findItem(342)).addFrame(FitnessCanvas.makeImageKey(2156, 0, 0));
                TextBlock congratulation = (TextBlock) this.findItem(343);
                congratulation.centered = true;
                congratulation.setLabel(this.resources.getString((short) 225));
                ((TextBlock) this.findItem(5)).centered = true;
                break;
            }
            case 65:
                this.findItem(181).setEnabled(false);
                this.findItem(195).setEnabled(false);
                break;
            case 67:
                this.findItem(201).setEnabled(false);
                this.findItem(203).setEnabled(false);
                break;
            case 69: {
                int score = (4 * (midlet.dump_testParam[0] + midlet.dump_testParam[1] + midlet.dump_testParam[2]) - 200) / 10;
                String string = new StringBuffer().append(this.resources.getString((short) 196)).append(BitmapFont.toCodes(String.valueOf(score))).append(this.resources.getString((short) 197)).toString();
                short verdictId;
                if (score <= 3) {
                    verdictId = 198;
                } else if (score <= 5) {
                    verdictId = 200;
                } else if (score <= 10) {
                    verdictId = 199;
                } else {
                    verdictId = 201;
                }
                String result = new StringBuffer().append(string).append(this.resources.getString(verdictId)).toString();
                this.findItem(186).setLabel(result);
                String advice = score < 11 ? this.resources.getString((short) 202)
                        : new StringBuffer().append(this.resources.getString((short) 203)).append('d').append(this.resources.getString((short) 204)).toString();
                this.findItem(209).setLabel(advice);
                break;
            }
            case 70:
                this.insertItem(new Control(0, this, 8), 4);
                if (midlet.dump_li_now_main_wizzard) {
                    ((ListMenu) this).valueB = 8;
                    ((ListMenu) this).valueA = 6;
                    ((ListMenu) this).updateTitle();
                }
                break;
            case 71: {
                if (midlet.dump_li_now_main_wizzard) {
                    ((ListMenu) this).valueB = 8;
                    ((ListMenu) this).valueA = 7;
                    ((ListMenu) this).updateTitle();
                }
                TextBlock daysPrompt = new TextBlock(0, this, 0, 0);
                daysPrompt.setLabel(this.resources.getString((short) 175));
                this.appendItem(daysPrompt);
                WeekdayPicker picker = new WeekdayPicker(4000, this);
                picker.text = this.resources.getString((short) 176);
                this.appendItem(picker);
                if (params != null) {
                    picker.setBits((byte) params[0]);
                }
                break;
            }
            case 72:
                if (midlet.dump_li_now_main_wizzard) {
                    ((ListMenu) this).valueB = 8;
                    ((ListMenu) this).valueA = 8;
                    ((ListMenu) this).updateTitle();
                }
                break;
            case 73:
                ((LengthField) this.findItem(254)).setValue((short) (midlet.tableShedule.rowById(midlet.dump_li_current_shedule))[21]);
                break;
            case 74:
                this.findItem(36).onKey(0, 8);
                break;
            case 77: {
                this.resources.menu.addItem(midlet.commands[9]);
                midlet.dump_edit_fix_templ = midlet.dump_li_current_training < 12;
                if (midlet.dump_li_now_auto || midlet.dump_edit_fix_templ || midlet.dump_nowTrain) {
                    this.resources.menu.addItem(midlet.commands[21]);
                } else {
                    this.resources.menu.addItem(midlet.commands[12]);
                    this.resources.menu.addItem(midlet.commands[13]);
                    this.resources.menu.addItem(midlet.commands[6]);
                }
                int[] trainingDay = midlet.tableExerciseDay.rowById(midlet.dump_li_current_training);
                this.findItem(72).setLabel(midlet.db.getString(trainingDay[1]));
                for (int index = 0; index < trainingDay[2]; index++) {
                    int[] exercise = midlet.tableExercise.rowByPair(trainingDay[0], index);
                    Button exerciseButton = new Button(0, this, 'p');
                    exerciseButton.text = new StringBuffer().append(this.resources.getString((short) 231)).append(BitmapFont.toCodes(String.valueOf(index + 1))).toString();
                    exerciseButton.value = exercise[0];
                    exerciseButton.spacing = 1;
                    exerciseButton.iconId = 65;
                    int[] info = midlet.tableExerciseInfo.rowById(exercise[1]);
                    exerciseButton.setLabel(midlet.db.getRecordName(info));
                    this.appendItem(exerciseButton);
                }
                if (!midlet.dump_li_now_auto) {
                    this.display.midlet.dump_li_now_changeing_to_alternative = -1;
                    if (trainingDay[0] >= 12 && !midlet.dump_nowTrain) {
                        Button addExercise = new Button(0, this, this.itemKind);
                        addExercise.iconId = 1;
                        addExercise.value = 24;
                        addExercise.setLabel(this.resources.getString((short) 232));
                        addExercise.text = this.resources.getString((short) 234);
                        if (trainingDay[2] < 10) {
                            this.appendItem(addExercise);
                        }
                    }
                }
                this.onAfterBuild();
                break;
            }
            case 80: {
                midlet.tableExerciseDay.filterMode = 0;
                int[] trainingDay = midlet.tableExerciseDay.firstMatch();
                int[] currentSchedule = midlet.tableShedule.firstRowOfType();
                TextItem templatesHeader = new TextItem(0, this);
                templatesHeader.setLabel(this.resources.getString((short) 192));
                this.appendItem(templatesHeader);
                int firstTemplate;
                int lastTemplate;
                // the first twelve days are the built-in templates, six per sex
                if (midlet.options_sex == 1) {
                    firstTemplate = 0;
                    lastTemplate = 6;
                } else {
                    firstTemplate = 6;
                    lastTemplate = 12;
                }
                for (int index = 0; index < 12; index++) {
                    if (index >= firstTemplate && index < lastTemplate) {
                        Button createExercise = new Button(trainingDay[0], this, 'p');
                        if (this.resources.screenAt(0).formId == 0) {
                            createExercise.iconId = 59;
                        } else {
                            createExercise.iconId = 65;
                            createExercise.spacing = 1;
                        }
                        createExercise.value = trainingDay[0];
                        createExercise.text = BitmapFont.toCodes("1");
                        createExercise.setLabel(midlet.db.getString(trainingDay[1]));
                        this.appendItem(createExercise);
                    }
                    trainingDay = midlet.tableExerciseDay.nextMatch();
                }
                TextItem ownDaysHeader = new TextItem(0, this);
                ownDaysHeader.setLabel(this.resources.getString((short) 193));
                this.appendItem(ownDaysHeader);
                boolean showCompletedCreate = false;
                for (; trainingDay != null; trainingDay = midlet.tableExerciseDay.nextMatch()) {
                    if (currentSchedule == null || !WorkoutData.containsDay(currentSchedule, trainingDay[0])) {
                        showCompletedCreate = true;
                        Button dayButton = new Button(trainingDay[0], this, 'p');
                        if (this.resources.screenAt(0).formId == 0) {
                            dayButton.iconId = 59;
                        } else {
                            dayButton.iconId = 65;
                            dayButton.spacing = 1;
                        }
                        dayButton.value = trainingDay[0];
                        dayButton.text = String.valueOf('\u0001');
                        dayButton.setLabel(midlet.db.getString(trainingDay[1]));
                        this.appendItem(dayButton);
                    }
                }
                if (!showCompletedCreate) {
                    this.removeItem(ownDaysHeader);
                }
                this.appendItem(new Control(0, this, 10));
                Button createDay = new Button(0, this, this.itemKind);
                createDay.setLabel(this.resources.getString((short) 194));
                createDay.text = this.resources.getString((short) 195);
                createDay.iconId = 64;
                this.appendItem(createDay);
                this.onAfterBuild();
                break;
            }
            case 81: {
                if (this.resources.screenAt(1).formId == 40) {
                    ((ListMenu) this).setTitle(this.resources.getString((short) 112));
                }
                int itemSpacing = 0;
                if (midlet.dump_li_current_ex_group == 10) {
                    this.resources.menu.addItem(midlet.commands[30]);
                    this.resources.menu.addItem(midlet.commands[29]);
                    this.resources.menu.addItem(midlet.commands[31]);
                    itemSpacing = 1;
                }
                String string = this.resources.getString((short) 233);
                if (midlet.dump_li_current_ex_group == 10) {
                    string = this.resources.getString((short) 236);
                }
                if (midlet.dump_li_now_changeing_to_alternative == -1 || midlet.dump_li_current_ex_type == 0) {
                    this.addExerciseItems((byte) midlet.dump_li_current_ex_group, (byte) 0, string, (byte) itemSpacing);
                }
                if (midlet.dump_li_now_changeing_to_alternative == -1 && midlet.dump_li_current_ex_group == 9) {
                    this.addExerciseItems((byte) 9, (byte) 1, this.resources.getString((short) 237), (byte) itemSpacing);
                    this.addExerciseItems((byte) 4, (byte) 1, "", (byte) itemSpacing);
                    this.addExerciseItems((byte) 5, (byte) 1, "", (byte) itemSpacing);
                } else if (midlet.dump_li_now_changeing_to_alternative == -1 || midlet.dump_li_current_ex_type == 1) {
                    this.addExerciseItems((byte) midlet.dump_li_current_ex_group, (byte) 1, this.resources.getString((short) 237), (byte) itemSpacing);
                }
                if (midlet.dump_li_current_ex_group != 10 && this.resources.screenAt(1).formId == 40) {
                    break;
                }
                Button createExercise = new Button(257, this, this.itemKind);
                createExercise.setLabel(this.resources.getString((short) 239));
                createExercise.text = this.resources.getString((short) 240);
                if (midlet.dump_li_current_ex_group == 10) {
                    this.appendItem(createExercise);
                }
                break;
            }
            case 88:
                ((TextBlock) this.findItem(60)).setFont(this.display.selectFont(true));
                break;
            case 89: {
                TextBlock exerciseName = (TextBlock) this.findItem(167);
                exerciseName.centered = true;
                exerciseName.setLabel(midlet.db.getRecordNameById(params[0]));
                ((FrameAnimation) this.findItem(175)).addFrame(midlet.db.getExerciseNameId(params[0]));
                this.findItem(456).setLabel(midlet.db.getExerciseDescription(params[0]));
                break;
            }
            case 90:
                ((TextItem) this.findItem(324)).setFont(this.display.selectFont(true));
                break;
            default:
                break;
        }
        switch (this.itemKind) {
            case 'w': {
                ListMenu list = (ListMenu) this;
                if (this.formId < 56 || this.formId > 69) {
                    list.items.addElement(new ToggleControl(list.formId, this, list.code));
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    public final void addExerciseItems(byte group, byte type, String title, byte spacing) {
        TextItem header = new TextItem(0, this);
        header.setLabel(title);
        FitnessMidlet midlet = this.display.midlet;
        if (midlet.options_bolezni[0]) {
            midlet.tableExerciseInfo.setByteFilterExclusive(group, type);
        } else {
            midlet.tableExerciseInfo.setByteFilter(group, type);
        }
        int[] exerciseInfo = midlet.tableExerciseInfo.firstMatch();
        if (exerciseInfo != null && title != "") {
            this.appendItem(header);
        }
        for (; exerciseInfo != null; exerciseInfo = midlet.tableExerciseInfo.nextMatch()) {
            Button button = new Button(0, this, 'p');
            if (this.resources.screenAt(1).formId == 40) {
                button.text = this.resources.getString((short) 241);
            } else {
                button.text = this.resources.getString((short) 242);
            }
            if (this.resources.screenAt(1).formId == 40) {
                button.iconId = 50;
            } else if (spacing == 1) {
                button.iconId = 65;
            } else if (midlet.dump_li_now_changeing_to_alternative == -1) {
                button.iconId = 60;
            } else {
                button.iconId = 67;
            }
            button.value = exerciseInfo[0];
            button.spacing = spacing;
            button.setLabel(midlet.db.getRecordName(exerciseInfo));
            this.appendItem(button);
        }
    }

    public final void onFormShown() {
        switch (this.formId) {
            case 7:
                if (this.display.midlet.dump_muscle_first_load && this.display.midlet.dump_show_warning_before_ex) {
                    this.resources.showMessage((byte) 35);
                    this.display.midlet.dump_show_warning_before_ex = false;
                }
                break;
            case 15:
                this.selectItemById(40, true);
                return;
            case 17:
                this.selectItemById(44, true);
                return;
            case 44: {
                this.display.midlet.dump_proshelTestRufie = false;
                this.display.midlet.dump_li_now_main_wizzard = true;
                String welcomeText = "";
                if (this.display.midlet.options_firstStart) {
                    welcomeText = new StringBuffer().append(welcomeText).append(this.resources.getString((short) 243)).append('d').append(this.resources.getString((short) 244)).append('d').toString();
                }
                welcomeText = new StringBuffer().append(welcomeText).append(this.resources.getString((short) 245)).toString();
                this.findItem(235).setLabel(welcomeText);
                if (this.display.midlet.options_firstStart) {
                    ((ToggleControl) ((ListMenu) this).items.lastElement()).leftActive = false;
                } else {
                    this.display.midlet.setSoftKeys((byte) 1);
                }
                this.relayout();
                return;
            }
            case 70:
                this.removeItem((Control) ((ListMenu) this).items.lastElement());
                return;
            default:
                break;
        }
    }

    public final int drawTitleBar() {
        int modeIcon = FitnessCanvas.makeImageKey(2024, this.display.textMode, 0);
        int headerHeight = this.display.getIconHeight(modeIcon);
        this.display.drawImageAt(modeIcon, 0, 0);
        int titleIcon = FitnessCanvas.makeImageKey(this.resources.midlet.options_firstStart && this.display.textMode == 4
                && (this.itemKind == 'w' || this.itemKind == 'm' || this.formId == 59) ? 2123
                : 2041 + this.display.textMode, 0, 0);
        int titleWidth = this.display.getIconWidth(titleIcon);
        this.display.drawIcon(titleIcon, (this.display.screenWidth - titleWidth) / 2, 4);
        return headerHeight;
    }

    public void relayout() {
    }

    public Control findItem(int id) {
        return null;
    }

    public Control itemAt(int index) {
        return null;
    }

    public void selectItemById(int id, boolean enabled) {
    }

    public Control getFocusItem() {
        return null;
    }

    public void selectItem(int index, boolean show) {
    }

    public int getCurrentIndex() {
        return -1;
    }

    public void removeItem(Control item) {
    }

    public void appendItem(Control item) {
    }

    public void insertItem(Control item, int index) {
    }

    public void onAfterBuild() {
    }

    public void onFormShown2() {
    }

    public void addTextBlock(int id, int style, String text, String helpText) {
    }
}
