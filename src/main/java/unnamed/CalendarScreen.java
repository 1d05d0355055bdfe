/*
 * Shows a month grid of days, lets the user move a cursor between cells with direction keys, and
 * reports the chosen date when the fire key is released. Dates are passed around as packed int
 * keys (year << 16) + (month << 8) + day with a 0-based month, so a later date always has a larger
 * key. MonthView tracks today and the shown month, works out the weekday of day 1 and the number
 * of week rows, and writes the key range of the whole grid into the owner's rangeStart and
 * rangeEnd. loadEvents then refills DayMarkers from the midlet's tables, keeping only keys inside
 * that range. Painting has two levels: dirty makes onShow redraw the header as well, while
 * needsRedraw alone repaints just the grid.
 */
package unnamed;

import Main.FitnessMidlet;

import java.util.Calendar;

/**
 * Relies on display, resources, dirty, formId and itemKind inherited from BaseForm. Moving past
 * the first or last week row flips the shown month and reloads the markers.
 */
public final class CalendarScreen extends BaseForm {
    /**
     * Indexed by the 0-based month. It is static, so each new screen's constructor replaces it.
     */
    public static String[] monthNames;
    /**
     * Grid column 0..6; column 0 holds Calendar weekday 1 (Sunday), so a cell's column is its
     * weekday minus one.
     */
    private byte cursorCol;
    /**
     * Number of week rows drawn; equals the month's week count unless those rows would be taller
     * than visibleRows.
     */
    private byte visibleWeeks;
    /**
     * Row counted from the first visible week, kept in 0..visibleWeeks-1; the row within the month
     * is cursorRow + weekOffset.
     */
    private byte cursorRow;
    /**
     * Index of the month's first week shown at the top of the grid, nonzero only when not all
     * weeks fit.
     */
    private byte weekOffset;
    public DayMarkers dayMarkers;
    public MonthView calendar;
    public BitmapFont titleFont;
    public BitmapFont textFont;
    private byte cellWidth;
    private byte cellHeight;
    private String title;
    public boolean active;
    private boolean needsRedraw;
    /**
     * Pixel height of the grid area below the 50-pixel header, not a count of rows.
     */
    public int visibleRows;
    /**
     * Keys of the first and last grid cells, including neighbour-month days, written by
     * MonthView.recalculate and used by DayMarkers.addMarker as a filter.
     */
    public int rangeStart;
    public int rangeEnd;

    // Date keys are packed as (year << 16) + (month << 8) + day
    public int minDateKey = -1;
    /**
     * The defaults put no real bound on selection; onKeyPressed and selectDate clamp the cursor's
     * key into [minDateKey, maxDateKey].
     */
    public int maxDateKey = Integer.MAX_VALUE;

    /**
     * Set on fire press and consumed on release, so a release without a press here does nothing.
     */
    private boolean pendingFire = false;

    /**
     * Month is 0-based and indexes the table directly, so a value outside 0..11 throws
     * ArrayIndexOutOfBoundsException. February gets 29 days when year - 2000 is a multiple of 4,
     * e.g. 2024 gives 24 % 4 == 0 and 1996 gives -4 % 4 == 0.
     */
    public static final byte daysInMonth(int month, int year) {
        byte[] monthLengths = new byte[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        byte days = monthLengths[month];
        if (month == 1 && (year - 2000) % 4 == 0) {
            days = 29;
        }
        return days;
    }

    public CalendarScreen(short formId, AppContext ctx) {
        super(ctx, formId);
        this.active = true;
        this.cursorCol = 0;
        this.cursorRow = 0;
        this.needsRedraw = true;
        monthNames = new String[]{ctx.getString((short) 43), ctx.getString((short) 66), ctx.getString((short) 62), ctx.getString((short) 56), ctx.getString((short) 57), ctx.getString((short) 46), ctx.getString((short) 51), ctx.getString((short) 48), ctx.getString((short) 44), ctx.getString((short) 45), ctx.getString((short) 47), ctx.getString((short) 52)};
        String[] weekdayNames = new String[]{ctx.getString((short) 50), ctx.getString((short) 49), ctx.getString((short) 58), ctx.getString((short) 53), ctx.getString((short) 57), ctx.getString((short) 46), ctx.getString((short) 51), ctx.getString((short) 61), ctx.getString((short) 60), ctx.getString((short) 63), ctx.getString((short) 64), ctx.getString((short) 65)};
        display.setText("");
        this.itemKind = 99;
        this.textFont = display.selectFont(false);
        this.titleFont = display.digitFont;
        this.title = BitmapFont.normalize(ctx.getString((short) 67));
        this.dayMarkers = new DayMarkers(this);
        this.calendar = new MonthView(this);
        this.calendar.setToToday();
        // Each cell plus a 1-pixel gap takes a seventh of the width, e.g. width 176 gives 176 / 7
        // - 1 = 24.
        this.cellWidth = (byte) (display.screenWidth / 7 - 1);

        // Use as many rows as fit while keeping cells at least 10 pixels high
        int divisor = 6;
        // Tries 6 rows first and drops one row per pass until a cell is at least 10 pixels high.
        // For example, contentHeight 208 gives 158 / 6 - 1 = 25 on the first pass.
        do {
            this.cellHeight = (byte) ((display.contentHeight - 50) / divisor - 1);
            --divisor;
        } while (this.cellHeight < 10);

        // Caps the height at two thirds of the width, e.g. width 24 caps a height of 25 at 16.
        if (cellHeight > cellWidth * 10 / 15) {
            this.cellHeight = (byte) (cellWidth * 10 / 15);
        }

        this.visibleRows = display.contentHeight - 50;
        // With height 16 and at most 6 weeks, 96 pixels fit inside 158, so all weeks show; only a
        // tighter screen scrolls.
        if ((this.cellHeight) * (this.calendar.getWeekCount()) > this.visibleRows) {
            this.visibleWeeks = (byte) (this.visibleRows / this.cellHeight);
        } else {
            this.visibleWeeks = this.calendar.getWeekCount();
        }

        // Day d sits at linear cell index d + firstWeekday - 2. For example, with day 1 on a
        // Wednesday (firstWeekday 4), day 15 is index 17, so row 2 and column 3.
        this.cursorCol = (byte) (this.calendar.getWeekday() - 1);
        this.cursorRow = (byte) ((this.calendar.getDay() - 2 + this.calendar.getFirstWeekday()) / 7);
        // If today's row is below the visible rows, scroll so it becomes the last visible row.
        if (this.cursorRow >= this.visibleWeeks) {
            this.weekOffset = (byte) (this.cursorRow - this.visibleWeeks + 1);
            this.cursorRow = (byte) (this.visibleWeeks - 1);
        }
    }

    /**
     * Moves to the previous month and puts the cursor on its last week row, keeping the column.
     * For example, 6 weeks with 4 visible gives weekOffset 2 and cursorRow 3. Markers are reloaded
     * for the new range.
     */
    private void stepBackMonth() {
        this.calendar.prevMonth();
        if ((this.cellHeight) * (this.calendar.getWeekCount()) > this.visibleRows) {
            this.visibleWeeks = (byte) (this.visibleRows / this.cellHeight);
        } else {
            this.visibleWeeks = this.calendar.getWeekCount();
        }

        this.weekOffset = (byte) (this.calendar.getWeekCount() - this.visibleWeeks);
        this.cursorRow = (byte) (this.visibleWeeks - 1);
        this.loadEvents();
    }

    /**
     * Moves to the next month with the cursor on its first row, keeping the column, then reloads
     * markers.
     */
    private void stepForwardMonth() {
        this.calendar.nextMonth();
        if (this.cellHeight * this.calendar.getWeekCount() > this.visibleRows) {
            this.visibleWeeks = (byte) (this.visibleRows / this.cellHeight);
        } else {
            this.visibleWeeks = this.calendar.getWeekCount();
        }

        this.weekOffset = 0;
        this.cursorRow = 0;
        this.loadEvents();
    }

    /**
     * The direction codes act as follows: 1 moves up a row, 2 left, 5 right, 6 down and 8 arms the
     * fire action. While active is false, only 8 is handled.
     */
    public final void onKeyPressed(int keyCode, int direction) {
        if (this.active || direction == 8) {
            switch (direction) {
                case 1:
                    // Up first moves within the visible rows, then scrolls, and only at the
                    // month's first week switches to the previous month.
                    if (this.cursorRow > 0) {
                        --this.cursorRow;
                    } else if (this.weekOffset > 0) {
                        --this.weekOffset;
                        // Scrolling shifts every cell, so the full onShow path is requested rather
                        // than the grid alone.
                        this.dirty = true;
                    } else {
                        this.stepBackMonth();
                    }

                    this.resources.requestRepaint();
                    break;

                case 2:
                    if (this.cursorCol > 0) {
                        --this.cursorCol;
                    } else if (this.cursorCol == 0) {
                        this.cursorCol = 6;
                        this.onKeyPressed(0, 1);
                    }

                    this.resources.requestRepaint();
                    break;

                case 5:
                    if (this.cursorCol < 6) {
                        ++this.cursorCol;
                    } else if (this.cursorCol == 6) {
                        // Right from column 6 wraps to column 0 and re-enters as a down press.
                        this.cursorCol = 0;
                        this.onKeyPressed(0, 6);
                    }

                    this.resources.requestRepaint();
                    break;

                case 6:
                    // Down mirrors up: move within the rows, then scroll while unseen weeks
                    // remain, then go to the next month.
                    if (this.cursorRow < this.visibleWeeks - 1) {
                        ++this.cursorRow;
                    } else if (this.weekOffset + this.visibleWeeks < this.calendar.getWeekCount()) {
                        ++this.weekOffset;
                        this.dirty = true;
                    } else {
                        this.stepForwardMonth();
                    }

                    this.resources.requestRepaint();
                    break;

                case 8:
                    // The selection is only confirmed when the matching release arrives in
                    // onKeyReleased.
                    this.pendingFire = true;
                    break;
            }

            // A move that lands outside the allowed keys snaps to the nearest bound, which may
            // switch the shown month.
            if (this.computeDateKey() < this.minDateKey) {
                this.selectDate(this.minDateKey);
                this.resources.requestRepaint();
            } else if (this.computeDateKey() > this.maxDateKey) {
                this.selectDate(this.maxDateKey);
                this.resources.requestRepaint();
            }

            // Every handled key leads to at least a grid repaint.
            this.needsRedraw = true;

        }
    }

    /**
     * Only the fire code in the second argument completes a selection, and only after a matching
     * press.
     */
    public final void onKeyReleased(int x, int y) {
        if (y == 8 && pendingFire) {
            resources.chooseDate(this);
            pendingFire = false;
        }
    }

    private void clearEvents() {
        this.dayMarkers.clearMarkers();
        this.needsRedraw = true;
    }

    /**
     * Jumps to the given date key, clamped to the bounds, then asks for a repaint.
     */
    public final void selectItem(int dateKey, boolean visible) {
        this.selectDate(dateKey);
        this.resources.requestRepaint();
    }

    /**
     * The current index is the packed date key under the cursor.
     */
    public final int getCurrentIndex() {
        return this.computeDateKey();
    }

    /**
     * Clamps the key, steps the shown month until it matches the key's month and year, then places
     * the cursor on the day.
     */
    private void selectDate(int dateKey) {
        if (dateKey < this.minDateKey) {
            dateKey = this.minDateKey;
        } else if (dateKey > this.maxDateKey) {
            dateKey = this.maxDateKey;
        }

        int day = dateKey & 255;
        // Masking with -256 clears the day byte, leaving the month and year parts for comparison.
        int monthKey = dateKey & -256;

        while (true) {
            int shownMonthKey;
            // Comparing keys works because the year sits above the month in the packing. Each step
            // runs loadEvents, so a date n months away reloads markers n times.
            while ((shownMonthKey = this.calendar.getMonth() << 8 | this.calendar.getYear() << 16) != monthKey) {
                if (shownMonthKey < monthKey) {
                    this.stepForwardMonth();
                } else {
                    this.stepBackMonth();
                }
            }

            // For example, with firstWeekday 4 and day 15, (15 + 5 + 4) % 7 = 3 and (15 - 2 + 4) /
            // 7 = 2.
            this.cursorCol = (byte) ((day + 5 + this.calendar.getFirstWeekday()) % 7);
            this.cursorRow = (byte) ((day - 2 + this.calendar.getFirstWeekday()) / 7);
            // cursorRow is counted from the month's first row here
            this.weekOffset = 0;
            // Scroll so the target row becomes the last visible row when it lies below the visible
            // weeks.
            if (this.cursorRow >= this.visibleWeeks) {
                this.weekOffset = (byte) (this.cursorRow - this.visibleWeeks + 1);
                this.cursorRow = (byte) (this.visibleWeeks - 1);
            }

            return;
        }
    }

    /**
     * Inverse of the cell placement: day = linear index - firstWeekday + 2, with the index counted
     * from the month's first row.
     */
    public final int computeDateKey() {
        byte day = (byte) (this.cursorCol + this.cursorRow * 7 + this.weekOffset * 7 - this.calendar.getFirstWeekday() + 2);
        byte month = this.calendar.getMonth();
        int year = this.calendar.getYear();
        int adjusted;
        // Cells outside the shown month belong to the previous or next month
        if (day <= 0) {
            // For example, with firstWeekday 4, the Sunday cell of row 0 gives day -2, and a
            // 31-day previous month turns that into 29. For January the month wraps to 11 in the
            // year before.
            adjusted = day + this.calendar.getPrevMonthDays();
            if (--month < 0) {
                month = 11;
                --year;
            }

            day = (byte) adjusted;
        } else if (day > this.calendar.getDaysInMonth()) {
            // For example, in a 31-day month, day 32 becomes day 1 of the following month, with
            // December wrapping to January of the next year.
            adjusted = day - this.calendar.getDaysInMonth();
            if (++month == 12) {
                month = 0;
                ++year;
            }

            day = (byte) adjusted;
        }

        return day + (month << 8) + (year << 16);
    }

    public final void addMarker(int dateKey, int value, int type) {
        this.dayMarkers.addMarker(dateKey, value, type);
    }

    /**
     * Linear search of the markers. Returns the stored value OR'd with the marker type shifted
     * into the upper 32 bits.
     */
    public final long getMarkerColor(int dateKey) {
        byte index = 0;

        while (true) {
            byte current = index;
            if (index >= this.dayMarkers.markerCount) {
                // With no marker, returns type 4 and value 0, the same default type that
                // DayMarkers.findMarkerType uses.
                return 0x4L << 32;
            }

            if (this.dayMarkers.dayKeys[current] == dateKey) {
                return this.dayMarkers.colorValues[current] | (long) this.dayMarkers.markerTypes[current] << 32;
            }

            index = (byte) (current + 1);
        }
    }

    /**
     * Forces both the header and the grid to repaint on the next onShow.
     */
    public final void markDirty() {
        this.dirty = true;
        this.needsRedraw = true;
    }

    public final void onShow() {
        // Without dirty only the grid is considered, and drawGrid itself returns early unless
        // needsRedraw is set.
        if (!this.dirty) {
            this.drawGrid();
        } else {
            display.graphics.setClip(0, 0, display.screenWidth, display.contentHeight);
            display.graphics.setColor(display.backgroundColor);
            display.graphics.fillRect(0, 0, display.screenWidth, display.contentHeight);
            this.drawTitleBar();
            display.drawIcon(FitnessCanvas.makeImageKey(2075, 0, 0), 0, 16);
            this.titleFont.drawCentered(this.title, display.centerX, 23);
            // Header layout: title around y 16..28, month bar at y 28 and 11 high, weekday labels
            // at y 39 and 11 high, grid from y 50; this is the 50 subtracted in the constructor.
            byte headerY = 28;
            int arrowWidth;
            // When active, arrow images flank the month bar and the bar shrinks to fit between
            // them.
            if (this.active) {
                int rightIcon = FitnessCanvas.makeImageKey(2035, 0, 0);
                arrowWidth = display.getIconWidth(rightIcon);
                display.drawImageAt(FitnessCanvas.makeImageKey(2102, 0, 0), 0, headerY);
                display.drawImageAt(rightIcon, display.screenWidth - arrowWidth, headerY);
                this.drawCell(arrowWidth, headerY, display.screenWidth - arrowWidth * 2 - 1, 11, 0);
            } else {
                this.drawCell(0, headerY, display.screenWidth, 11, 0);
            }

            this.textFont.drawString(monthNames[this.calendar.getMonth()], (display.screenWidth - this.textFont.measure(monthNames[this.calendar.getMonth()])) / 2, 26);
            String[] dayLabels = new String[]{this.resources.getString((short) 68), this.resources.getString((short) 73), this.resources.getString((short) 69), this.resources.getString((short) 72), this.resources.getString((short) 70), this.resources.getString((short) 71), this.resources.getString((short) 74)};

            // Each label cell uses the grid cell width, with the label text centred inside it.
            for (int i = 0; i < 7; ++i) {
                this.drawCell(i * (this.cellWidth + 1) + 1, 39, 0, 11, 0);
                this.textFont.drawString(String.valueOf(dayLabels[i]), i * (this.cellWidth + 1) + (this.cellWidth - this.textFont.measure(String.valueOf(dayLabels[i]))) / 2 + 1, 37);
            }

            this.drawGrid();
            this.dirty = false;
        }
    }

    // A width or height of 0 means the size of one grid cell
    private void drawCell(int x, int y, int width, int height, int style) {
        if (width == 0) {
            width = this.cellWidth;
        }

        if (height == 0) {
            height = this.cellHeight;
        }

        display.graphics.setClip(0, 0, display.screenWidth, display.contentHeight);
        int line;
        // Styles 0..4 draw a bevelled cell from three parallel colour tables, styles 10..13 a flat
        // fill, and style 15 a triangle. Any other style draws nothing.
        switch (style) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                int[] fillColors = new int[]{14538730, 13158600, 6864721, 6134243, 10067368};
                int[] lightColors = new int[]{15262706, 14277081, 11206292, 9289983, 13027786};
                int[] shadowColors = new int[]{12236738, 9737364, 5742404, 5146056, 6975096};
                display.graphics.setColor(fillColors[style]);
                display.graphics.fillRect(x, y, width, height);
                display.graphics.setColor(lightColors[style]);
                display.graphics.drawLine(x, y, x + width - 1, y);
                display.graphics.drawLine(x, y, x, y + height - 1);
                display.graphics.setColor(shadowColors[style]);
                // The shadow's right edge sits at x + width, in the 1-pixel gap after the fill.
                display.graphics.drawLine(x + width, y + 1, x + width, y + height - 1);
                display.graphics.drawLine(x + 1, y + height - 1, x + width, y + height - 1);
                return;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            default:
                return;
            case 10:
            case 11:
            case 12:
            case 13:
                int[] plainColors = new int[]{15658734, 14868447, 11197600, 10079999};
                display.graphics.setColor(plainColors[style - 10]);
                display.graphics.fillRect(x, y, width, height);
                return;
            case 15:
                // Triangle filling the upper left half of the cell
                display.graphics.setColor(11197600);

                // Each pixel row shortens linearly. With width 24 and height 16, row 0 spans 24
                // pixels and row 8 spans 12.
                for (line = 0; line < height; ++line) {
                    display.graphics.drawLine(x, y + line, x + width - line * width / height, y + line);
                }
        }
    }

    /**
     * Clears the grid area, then paints every visible cell, its day number, an optional separator,
     * today's frame and finally the cursor frame.
     */
    private void drawGrid() {
        if (this.needsRedraw) {
            this.display.graphics.setClip(0, 50, this.display.screenWidth, this.visibleRows);
            this.display.graphics.setColor(this.display.backgroundColor);
            this.display.graphics.fillRect(0, 50, this.display.screenWidth, this.visibleRows);
            byte lineHeight = this.textFont.lineHeight;
            // Day of the shown month for the cell before the first visible one
            int dayNumber;
            if ((dayNumber = 7 * this.weekOffset - this.calendar.getFirstWeekday() + 1) <= -7) {
                dayNumber += 7;
            }

            // Centres the seven columns. With width 176 and cellWidth 24, 7 * 25 = 175 leaves a
            // left margin of 0.
            int gridLeft = (this.display.screenWidth - 7 * (this.cellWidth + 1)) / 2;

            for (int row = 0; row < this.visibleWeeks; ++row) {
                for (int col = 0; col < 7; ++col) {
                    this.display.graphics.setClip(0, 28, this.display.screenWidth, this.display.contentHeight - 16 + 12);
                    // Incremented before use, so the first visible cell gets 7 * weekOffset -
                    // firstWeekday + 2, the same formula as computeDateKey.
                    ++dayNumber;
                    int shownDay = dayNumber;
                    int cellX = col * (this.cellWidth + 1) + gridLeft;
                    int cellY = 50 + row * (this.cellHeight + 1) + 1;
                    int markerType = this.dayMarkers.getMarkerColor((byte) dayNumber, this.calendar.getMonth(), this.calendar.getYear());
                    // Cells before day 1 or after the last day show the neighbouring month's day
                    // number and take that month's marker, wrapping the year at January and
                    // December.
                    if (dayNumber <= 0) {
                        shownDay = this.calendar.getPrevMonthDays() + dayNumber;
                        if (this.calendar.getMonth() - 1 < 0) {
                            markerType = this.dayMarkers.getMarkerColor((byte) shownDay, 11, this.calendar.getYear() - 1);
                        } else {
                            markerType = this.dayMarkers.getMarkerColor((byte) shownDay, this.calendar.getMonth() - 1, this.calendar.getYear());
                        }
                    } else if (dayNumber > this.calendar.getDaysInMonth()) {
                        shownDay = dayNumber - this.calendar.getDaysInMonth();
                        if (this.calendar.getMonth() + 1 >= 12) {
                            markerType = this.dayMarkers.getMarkerColor((byte) shownDay, 0, this.calendar.getYear() + 1);
                        } else {
                            markerType = this.dayMarkers.getMarkerColor((byte) shownDay, this.calendar.getMonth() + 1, this.calendar.getYear());
                        }
                    }

                    int textWidth = this.textFont.measure(BitmapFont.toCodes(String.valueOf(shownDay)));
                    // Marker type chooses the background. Type 0 uses flat style 12, 2 the
                    // triangle, 3 flat style 13, while 1 and the default 4 use style 10 inside the
                    // month and 11 outside it.
                    switch (markerType) {
                        case 0:
                            this.drawCell(cellX, cellY, 0, 0, 12);
                            break;

                        case 1:
                            if (dayNumber > 0 && dayNumber <= this.calendar.getDaysInMonth()) {
                                this.drawCell(cellX, cellY, 0, 0, 10);
                            } else {
                                this.drawCell(cellX, cellY, 0, 0, 11);
                            }

                            this.display.drawImageAt(FitnessCanvas.makeImageKey(2086, 0, 0), cellX + (this.cellWidth - 6) / 2, cellY + (this.cellHeight - 5) / 2);
                            break;

                        case 2:
                            this.drawCell(cellX, cellY, 0, 0, 15);
                            break;

                        case 3:
                            this.drawCell(cellX, cellY, 0, 0, 13);
                            break;

                        case 4:
                            if (dayNumber > 0 && dayNumber <= this.calendar.getDaysInMonth()) {
                                this.drawCell(cellX, cellY, 0, 0, 10);
                            } else {
                                this.drawCell(cellX, cellY, 0, 0, 11);
                            }
                    }

                    // Type 1 cells show an image instead of the day number.
                    if (markerType != 1) {
                        this.textFont.drawString(BitmapFont.toCodes(String.valueOf(shownDay)), cellX + (this.cellWidth - textWidth) / 2, cellY + (this.cellHeight - lineHeight) / 2);
                    }
                }
            }

            // A separator line is drawn under the last row only when the weeks leave spare height.
            if (this.calendar.getWeekCount() * this.cellHeight + 2 < this.visibleRows) {
                this.display.graphics.setClip(0, 0, this.display.screenWidth, this.display.contentHeight);
                this.display.graphics.setColor(12237516);
                this.display.graphics.drawLine(0, 50 + this.visibleWeeks * (this.cellHeight + 1) + 1, this.display.screenWidth, 50 + this.visibleWeeks * (this.cellHeight + 1) + 1);
            }

            // Highlight today when it is visible
            int todayRow;
            // Today's frame appears only if the shown month is today's month and year and today's
            // week row is scrolled into view.
            if (this.calendar.getMonth() == this.calendar.getTodayMonth() && this.calendar.getYear() == this.calendar.getTodayYear() && (todayRow = (this.calendar.getDay() - 2 + this.calendar.getFirstWeekday()) / 7 - this.weekOffset) >= 0 && todayRow < this.visibleWeeks) {
                this.drawSelection((this.calendar.getTodayWeekday() - 1) * (this.cellWidth + 1) + gridLeft, 50 + todayRow * (this.cellHeight + 1) + 1, 1);
            }

            // Drawn last so the cursor frame sits on top of today's frame when both mark the same
            // cell.
            this.drawSelection(this.cursorCol * (this.cellWidth + 1) + gridLeft, 50 + this.cursorRow * (this.cellHeight + 1) + 1, 0);
            this.needsRedraw = false;
        }
    }

    /**
     * Kind 0 outlines the cursor in black; any other kind uses the second colour.
     */
    private void drawSelection(int x, int y, int kind) {
        this.display.graphics.setClip(0, 0, this.display.screenWidth, this.display.contentHeight);
        if (kind == 0) {
            this.display.graphics.setColor(0, 0, 0);
        } else {
            this.display.graphics.setColor(16621595);
        }

        this.display.graphics.drawRect(x, y, this.cellWidth, this.cellHeight);
    }

    /**
     * Rebuilds markers for the current grid range from the midlet's tables. markDirty makes the
     * next onShow repaint everything, and a formId other than 0 or 16 leaves the markers empty.
     */
    public final void loadEvents() {
        FitnessMidlet midlet = this.display.midlet;
        this.clearEvents();
        this.markDirty();
        switch (formId) {
        case 0:
            midlet.tableStatTrain.setRange(this.rangeStart, this.display.currentDate);
            int[] row = midlet.tableStatTrain.matchFrom(this.rangeStart);
            while (row != null) {
                // Rows whose third value is -1 become type 2 on the current date and type 1
                // otherwise. Any other row becomes type 0. Date key and value come from the second
                // and first values.
                int type = row[2] == -1 ? (row[1] == this.display.currentDate ? 2 : 1) : 0;
                this.addMarker(row[1], row[0], type);
                row = midlet.tableStatTrain.nextMatch();
            }

            // Scheduled rows are added after the statistics rows, so for a shared day addMarker
            // overwrites that marker with type 3 and value 0.
            if (midlet.dump_row_shedule != null) {
                midlet.tableSheduledDay.setRangeSlot(this.rangeStart, this.rangeEnd, midlet.dump_row_shedule[0]);
                row = midlet.tableSheduledDay.firstMatch();
                while (row != null) {
                    this.addMarker(row[2], 0, 3);
                    row = midlet.tableSheduledDay.nextMatch();
                }
            }
            break;
        case 16:
            if (midlet.dump_row_shedule != null) {
                // Form 16 looks only at the current date's statistics row, and only when a
                // schedule row is present.
                midlet.tableStatTrain.setRange(this.display.currentDate, this.display.currentDate);
                if ((row = midlet.tableStatTrain.matchFrom(this.display.currentDate)) != null) {
                    int type = row[2] > 0 ? 0 : 2;
                    this.addMarker(row[1], row[0], type);
                }

                midlet.tableSheduledDay.setRangeSlot(this.rangeStart, this.rangeEnd, midlet.dump_row_shedule[0]);
                row = midlet.tableSheduledDay.firstMatch();
                while (row != null) {
                    this.addMarker(row[2], 0, 3);
                    row = midlet.tableSheduledDay.nextMatch();
                }
            }
            break;
        }
    }

    /**
     * Four parallel arrays of 50 slots, of which the first markerCount are live. A 6-week grid
     * spans at most 42 dates.
     */
    static final class DayMarkers {
        public int[] dayKeys;
        public int[] colors;
        public int[] colorValues;
        public int[] markerTypes;
        public byte markerCount;
        private final CalendarScreen owner;

        DayMarkers(CalendarScreen owner) {
            this.owner = owner;
            this.dayKeys = new int[50];
            this.colors = new int[50];
            this.colorValues = new int[50];
            this.markerTypes = new int[50];
            this.markerCount = 0;
        }

        // Only days inside the owner's visible range are stored
        public final void addMarker(int dateKey, int value, int type) {
            // Keys outside the owner's grid range are ignored; keys are compared as plain ints,
            // which the packing keeps in date order.
            if (dateKey >= this.owner.rangeStart) {
                if (dateKey <= this.owner.rangeEnd) {

                    int slot = -1;

                    // An existing entry for the same day is reused, so a later call overwrites the
                    // earlier value and type.
                    for (int i = 0; i < this.markerCount; ++i) {
                        if (this.dayKeys[i] == dateKey) {
                            slot = i;
                            break;
                        }
                    }

                    if (slot == -1) {
                        slot = this.markerCount++;
                    }

                    this.dayKeys[slot] = dateKey;
                    this.colorValues[slot] = value;
                    this.markerTypes[slot] = type;
                    // Each type from 0 to 4 sets a colour. Other types keep whatever colour the
                    // slot already held.
                    switch (type) {
                        case 0:
                            this.colors[slot] = 16777215;
                            return;
                        default:
                            return;
                        case 1:
                            this.colors[slot] = 255;
                            return;
                        case 2:
                            this.colors[slot] = 16711680;
                            return;
                        case 3:
                            this.colors[slot] = 698715;
                            return;
                        case 4:
                            this.colors[slot] = 13158600;
                    }
                }
            }
        }

        /**
         * markerTypes is not cleared, but lookups only read below markerCount, which resets to 0.
         */
        public final void clearMarkers() {
            for (int i = 0; i < 50; i++) {
                this.dayKeys[i] = 0;
                this.colors[i] = 0;
                this.colorValues[i] = 0;
            }

            this.markerCount = 0;
        }

        /**
         * Returns the marker type for the given day, 0-based month and year, not a colour.
         */
        public final int getMarkerColor(int day, int month, int year) {
            return this.findMarkerType(day + (month << 8) + (year << 16));
        }

        private int findMarkerType(int dateKey) {
            for (int i = 0; i < this.markerCount; i++) {
                if (this.dayKeys[i] == dateKey) {
                    return this.markerTypes[i];
                }
            }

            return 4;
        }
    }

    /**
     * day, month, year and todayWeekday hold today, while the selected fields describe the month
     * being shown. Every change ends in recalculate, which keeps firstWeekday, weekCount and the
     * owner's range consistent.
     */
    static final class MonthView {
        private byte day;
        private byte month;
        private int year;
        private int todayWeekday;
        private byte selectedDay;
        private byte selectedMonth;
        private int selectedYear;
        private byte selectedWeekday;
        private byte firstWeekday;
        private byte daysInMonth;
        private byte weekCount;
        private byte daysInPrevMonth;
        private final CalendarScreen owner;

        MonthView(CalendarScreen owner) {
            this.owner = owner;
            this.day = 0;
            this.month = 0;
            this.year = 0;
            this.todayWeekday = 0;
            this.selectedDay = 0;
            this.selectedMonth = 0;
            this.selectedYear = 0;
            this.selectedWeekday = 0;
            this.firstWeekday = 0;
            this.daysInMonth = 0;
            this.weekCount = 1;
        }

        /**
         * Reads day of month, 0-based month, year and day of week (1 = Sunday) from the shared
         * Calendar, set to the display's current time.
         */
        public final void setToToday() {
            Calendar cal = FitnessMidlet.calendar;
            cal.setTime(this.owner.display.currentDateTime);
            this.day = (byte)cal.get(5);
            this.month = (byte)cal.get(2);
            this.year = cal.get(1);
            this.selectedDay = this.day;
            this.selectedMonth = this.month;
            this.selectedYear = this.year;
            this.selectedWeekday = (byte)cal.get(7);
            this.todayWeekday = this.selectedWeekday;
            this.daysInMonth = CalendarScreen.daysInMonth(this.selectedMonth, this.selectedYear);
            // For January the previous month's length is taken as December of the same year, which
            // has 31 days in any year.
            this.daysInPrevMonth = CalendarScreen.daysInMonth(this.selectedMonth - 1 == -1 ? 11 : this.selectedMonth - 1, this.selectedYear);
            this.recalculate();
        }

        // Updates the grid layout and the owner's range of visible date keys
        private void recalculate() {
            // The weekday of day 1 is the selected weekday minus (day - 1), mod 7. For example, a
            // Wednesday 15th gives 4 - 1 + 1 = 4, and the two checks bring the -4..8 range back
            // into 1..7.
            this.firstWeekday = (byte)(this.selectedWeekday - this.selectedDay % 7 + 1);
            if (this.firstWeekday <= 0) {
                this.firstWeekday = (byte)(this.firstWeekday + 7);
            }

            if (this.firstWeekday > 7) {
                this.firstWeekday = (byte)(this.firstWeekday - 7);
            }

            this.weekCount = 1;

            byte weekStart;
            // start is the day in the Saturday column of each row. With firstWeekday 4 and 31 days
            // it runs 4, 11, 18, 25, 32, giving 5 weeks and ending with weekStart 32.
            for(int start = 8 - this.firstWeekday; (weekStart = (byte)start) < this.daysInMonth; start = weekStart + 7) {
                ++this.weekCount;
            }

            // For example, firstWeekday 4 and a 31-day previous month give 29. With firstWeekday 1
            // it gives one past the previous month's last day, a key that still sorts before day 1
            // of the shown month.
            byte firstShownDay = (byte)(this.daysInPrevMonth - this.firstWeekday + 2);
            byte startMonth = (byte)(this.selectedMonth - 1);
            short startYear = (short)this.selectedYear;
            if (startMonth == -1) {
                startMonth = 11;
                --startYear;
            }

            this.owner.rangeStart = (startYear << 16) + (startMonth << 8) + firstShownDay;
            // For example, weekStart 32 in a 31-day month gives day 1 of the next month. When the
            // month ends on a Saturday it gives 0, a key that still sorts after the shown month's
            // last day.
            byte lastShownDay = (byte)(weekStart - this.daysInMonth);
            byte endMonth = (byte)(this.selectedMonth + 1);
            short endYear = (short)this.selectedYear;
            if (endMonth == 12) {
                endMonth = 0;
                ++endYear;
            }

            this.owner.rangeEnd = (endYear << 16) + (endMonth << 8) + lastShownDay;
        }

        /**
         * Moves to the previous month and anchors it on its last day. That day's weekday is the
         * one before the old month's day 1, with 0 wrapped to 7.
         */
        public final void prevMonth() {
            --this.selectedMonth;
            if (this.selectedMonth == -1) {
                this.selectedMonth = 11;
                --this.selectedYear;
            }

            this.daysInMonth = CalendarScreen.daysInMonth(this.selectedMonth, this.selectedYear);
            this.daysInPrevMonth = CalendarScreen.daysInMonth(this.selectedMonth - 1 == -1 ? 11 : this.selectedMonth - 1, this.selectedYear);
            this.selectedDay = this.daysInMonth;
            this.selectedWeekday = (byte)(this.firstWeekday - 1);
            if (this.selectedWeekday == 0) {
                this.selectedWeekday = 7;
            }

            this.recalculate();
        }

        /**
         * Moves to the next month anchored on day 1.
         */
        public final void nextMonth() {
            this.selectedDay = 1;
            ++this.selectedMonth;
            if (this.selectedMonth > 11) {
                this.selectedMonth = 0;
                ++this.selectedYear;
            }

            // Must run before daysInMonth is replaced, since it needs the old month's length. For
            // example, firstWeekday 4 with 31 days gives 35 % 7 = 0, and recalculate turns 0 - 1 +
            // 1 = 0 into 7 (Saturday).
            this.selectedWeekday = (byte)((this.firstWeekday + this.daysInMonth) % 7);
            this.daysInMonth = CalendarScreen.daysInMonth(this.selectedMonth, this.selectedYear);
            this.daysInPrevMonth = CalendarScreen.daysInMonth(this.selectedMonth - 1 == -1 ? 11 : this.selectedMonth - 1, this.selectedYear);
            this.recalculate();
        }

        public final byte getWeekCount() {
            return this.weekCount;
        }

        public final byte getWeekday() {
            return this.selectedWeekday;
        }

        public final byte getDay() {
            return this.day;
        }

        public final byte getFirstWeekday() {
            return this.firstWeekday;
        }

        public final byte getMonth() {
            return this.selectedMonth;
        }

        public final int getYear() {
            return this.selectedYear;
        }

        public final byte getPrevMonthDays() {
            return this.daysInPrevMonth;
        }

        public final byte getDaysInMonth() {
            return this.daysInMonth;
        }

        public final byte getTodayMonth() {
            return this.month;
        }

        public final int getTodayYear() {
            return this.year;
        }

        public final int getTodayWeekday() {
            return this.todayWeekday;
        }
    }
}
