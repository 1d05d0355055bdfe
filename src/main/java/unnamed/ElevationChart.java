/*
 * Draws a line chart of measurements against packed calendar dates. setData checks and copies the
 * dates and values, and precomputes each point's day offset from the first date and the value
 * extremes. onShow then redraws the title, the label, the date range and the chart whenever the
 * form is dirty. Dates are ints that pack the day, a zero-based month and the year, and static
 * helpers turn them into day or month counts for placing things on the axes. startAnimation
 * switches to a mode that paints a TextItem over the chart, moves the chart down and pins the
 * value axis at zero; onLoad then ticks that item.
 */
package unnamed;

public final class ElevationChart extends BaseForm {

    public boolean active = false;
    /**
     * Number of stored points. It stays 0 until setData accepts data, and while it is 1 or less
     * drawChart only clears its area.
     */
    private int pointCount = 0;
    /**
     * Day offset of the last point from the first; it is the divisor that maps day offsets onto
     * the chart width.
     */
    private int maxDistance;
    private int maxValue;
    /**
     * Lowest value. drawChart sets it to 0 while the animation is active, and it stays 0 until
     * setData recomputes it.
     */
    private int minValue;
    public String label;
    /**
     * Twelve month names, indexed by the zero-based month byte of a packed date.
     */
    private String[] monthLabels;
    /**
     * Packed dates, values and day offsets from the first date, held as parallel arrays of length
     * pointCount that setData fills.
     */
    private int[] times;
    private int[] values;
    private int[] distances;
    public String title;
    /**
     * drawChart uses the two-part value label format only when this is 2 and the metric option is
     * off.
     */
    public int unitSystem;
    public TextItem animation;
    public BitmapFont font;

    public ElevationChart(short titleId, AppContext resources, String title) {
        super(resources, titleId);
        this.unitSystem = 0;
        this.itemKind = 'g';

        this.title = BitmapFont.normalize(title);
        this.font = super.display.digitFont;
        this.monthLabels = new String[]{resources.getString((short) 50), resources.getString((short) 49), resources.getString((short) 58), resources.getString((short) 53), resources.getString((short) 57), resources.getString((short) 46), resources.getString((short) 51), resources.getString((short) 61), resources.getString((short) 60), resources.getString((short) 63), resources.getString((short) 64), resources.getString((short) 65)};
    }

    // Dates are packed as day | month << 8 | year << 16, with a zero-based month.
    private static String formatCode(int value, int style) {
        int day = value & 255;
        // The month byte is zero-based, so 1 is added for display.
        int month = ((value >> 8) & 255) + 1;
        int year = (value >> 16) & 65535;
        String text;
        // For a packed value with day 5 and month byte 2, styles 0 and 2 give "5.3." followed by
        // the year, style 1 gives "5", and any other style gives an empty string.
        switch (style) {
            case 0:
                text = new StringBuffer().append(String.valueOf(day)).append(".").append(String.valueOf(month)).append(".").append(String.valueOf(year)).toString();
                break;
            case 1:
                text = String.valueOf(day);
                break;
            case 2:
                text = new StringBuffer().append(String.valueOf(day)).append(".").append(String.valueOf(month)).append(".").append(String.valueOf(year)).toString();
                break;
            default:
                text = "";
                break;
        }
        String copy = text;
        return copy;
    }

    public final void setLabel(String value) {
        this.title = BitmapFont.normalize(value);
        // The raw value is kept for measuring and drawing under the title, while title gets the
        // normalized form; markDirty makes the next onShow redraw.
        this.label = value;
        this.markDirty();
        this.text = super.resources.getString((short) 41);
        this.display.setText(this.text);
    }

    public final void startAnimation() {
        // Must run before anything reads animation, because onShow and onLoad touch it only while
        // active is true.
        this.active = true;
        this.animation = new TextItem(0, this);
        this.animation.setLabel(super.resources.getString((short) 42));
    }

    // Number of month boundaries between two packed dates.
    private static int stepsBetween(int value, int end) {
        int month = (value >> 8) & 255;
        int year = (value >> 16) & 65535;
        int endMonth = (end >> 8) & 255;
        int endYear = (end >> 16) & 65535;
        int step = 0;
        // Steps the start month forward, wrapping the year, until it equals the end month. From
        // month 10 to month 1 of the next year it visits 11, 0 and 1 and returns 3. The end must
        // not lie in an earlier month than the start.
        while (month != endMonth || year != endYear) {
            month++;
            if (month >= 12) {
                month = 0;
                year++;
            }
            step++;
        }
        return step;
    }

    // Number of days between two packed dates, or 0 if the end lies before the start.
    private static int distanceBetween(int value, int end) {
        // Packed dates order like plain ints (year, then month, then day), so this comparison
        // detects an end that lies before the start.
        if (end < value) {
            return 0;
        }
        int day = value & 255;
        int startMonth = (value >> 8) & 255;
        int startYear = (value >> 16) & 65535;
        int endDay = end & 255;
        int endMonth = (end >> 8) & 255;
        int endYear = (end >> 16) & 65535;
        int days;
        // Across months, the days left in the start month plus endDay are counted first, then the
        // loop adds each full month in between. From day 20 of a 31-day month 0 to day 5 of month
        // 2 this gives 31 - 20 + 5 = 16, plus the length of month 1.
        if (startMonth != endMonth || startYear != endYear) {
            days = CalendarScreen.daysInMonth(startMonth, startYear) - day + endDay;
            int yearsCount = startYear;
            for (int monthsEnd = startMonth + 1; monthsEnd < endMonth || yearsCount != endYear; monthsEnd++) {
                if (monthsEnd == 12) {
                    monthsEnd = 0;
                    yearsCount++;
                    // January of the end year is the end month itself: it holds only endDay
                    if (endMonth == 0 && yearsCount == endYear) {
                        break;
                    }
                }
                days += CalendarScreen.daysInMonth(monthsEnd, yearsCount);
            }
            return days;
        }
        // Same month and year, so the result is a plain day difference.
        days = endDay - day;
        return days;
    }

    /**
     * Stores the packed dates in this.times and the measurements in this.values.
     */
    public final void setData(int[] dates, int[] measurements, int count) {
        // Fewer than two points, or a zero day span, shows error 57 and leaves the previous data
        // in place. The span check also keeps maxDistance and drawChart's totalDays nonzero.
        if (count < 2) {
            super.resources.showError((byte) 57);
            return;
        }
        if (distanceBetween(dates[0], dates[count - 1]) == 0) {
            super.resources.showError((byte) 57);
            return;
        }
        // Only accepted data changes the count, so it always matches the stored arrays.
        this.pointCount = count;
        this.times = new int[this.pointCount];
        this.distances = new int[this.pointCount];
        this.values = new int[this.pointCount];
        this.distances[0] = 0;
        // Offsets are measured from the first date, so the dates are expected in ascending order;
        // distanceBetween gives an earlier date offset 0.
        for (int i = 1; i < this.pointCount; i++) {
            this.distances[i] = distanceBetween(dates[0], dates[i]);
        }
        this.maxDistance = this.distances[this.pointCount - 1];
        // The extremes start from the first measurement, so they stay correct even when all values
        // are negative.
        this.maxValue = measurements[0];
        this.minValue = measurements[0];
        for (int i2 = 0; i2 < this.pointCount; i2++) {
            this.values[i2] = measurements[i2];
            this.times[i2] = dates[i2];
            if (measurements[i2] > this.maxValue) {
                this.maxValue = measurements[i2];
            }
            if (measurements[i2] < this.minValue) {
                this.minValue = measurements[i2];
            }
        }
        this.dirty = true;
    }

    public final void onShow() {
        // The animation is painted before the dirty check, so it still updates on frames where the
        // chart is not redrawn.
        if (this.active) {
            this.animation.paint(5, 50);
        }
        if (!this.dirty) {
            return;
        }

        this.display.graphics.setColor(this.display.backgroundColor);

        this.display.graphics.fillRect(0, 0, this.display.screenWidth, this.display.contentHeight);
        int y = this.drawTitleBar();
        int h = FitnessCanvas.makeImageKey(2075, 0, 0);
        this.display.drawIcon(h, 0, 16);
        int d = y + (this.display.getIconHeight(h) >> 1) + 1;
        this.title = BitmapFont.normalize(this.title);
        this.font.drawCentered(this.title, this.display.centerX, d);

        // Both layouts end the chart at contentHeight. The active one starts 10 pixels lower, at
        // 58, below the animation painted at y 50.
        if (!this.active) {
            this.drawChart(0, 48, this.display.screenWidth, (this.display.contentHeight - 16) - 12 - 20);
        } else {
            this.drawChart(0, 58, this.display.screenWidth, (this.display.contentHeight - 16) - 12 - 30);
        }

        int textWidth = this.font.measure(this.label);
        this.font.drawString(this.label, this.display.centerX - (textWidth / 2), 30);
        // Needs data stored by setData: the first and last packed dates are shown as a range under
        // the label at y 40.
        String str = BitmapFont.toCodes(new StringBuffer().append(formatCode(this.times[0], 0)).append("  ").append(formatCode(this.times[this.pointCount - 1], 0)).toString());
        textWidth = this.font.measure(str);

        this.font.drawString(str, this.display.centerX - (textWidth / 2), 40);
        // Painted again last, so the freshly drawn chart does not cover it.
        if (this.active) {
            this.animation.paint(5, 50);
        }
        this.dirty = false;
    }

    // Adds a number of days to a packed date.
    private static int advance(int value, int amount) {
        int day = value & 255;
        int month = (value >> 8) & 255;
        int year = (value >> 16) & 65535;
        byte days = CalendarScreen.daysInMonth(month, year);
        // When the sum runs past the current month, the days left in it are subtracted and whole
        // months are skipped until the rest fits. Day 30 of a 31-day month plus 3 leaves 3 - 1 =
        // 2, which gives day 2 of the next month.
        if (day + amount > days) {
            amount -= days - day;
            month++;
            if (month == 12) {
                month = 0;
                year++;
            }
            byte days2 = CalendarScreen.daysInMonth(month, year);
            byte days3 = days2;
            int month2 = month;
            int year2 = year;
            while (amount > days3) {
                amount = amount - days3;
                month2++;
                if (month2 == 12) {
                    month2 = 0;
                    year2++;
                }
                days3 = CalendarScreen.daysInMonth(month2, year2);
                month = month2;
                year = year2;
            }
        } else {
            // Within the same month the new day is simply day + amount.
            amount += day;
        }
        value = amount | (month << 8) | (year << 16);
        int copy = value;
        return copy;
    }

    public final void onLoad() {
        // Only while active, advances the animation and marks it dirty so that onShow's paint
        // redraws it.
        if (this.active) {

            this.animation.tick();
            this.animation.dirty = true;
        }
    }

    private void drawChart(int x, int y, int width, int height) {
        this.display.graphics.setClip(x, y, width, height);
        this.display.graphics.setColor(this.display.backgroundColor);
        this.display.graphics.fillRect(x, y, width, height);
        if (this.pointCount <= 1) {
            return;
        }
        // Vertical padding is 5% of the value range, with a floor of 2, so values 100 to 180 give
        // 4. In the active mode the padding is 1 and the axis starts at 0.
        int padding = ((this.maxValue - this.minValue) * 5) / 100;
        if (padding < 2) {
            padding = 2;
        }
        if (this.active) {
            padding = 1;
            this.minValue = 0;
        }
        int valRange = (this.maxValue - this.minValue) + padding;
        // Number of 10-pixel grid cells across and down. The grid lines, the label slots and the
        // 20-pixel axis margins all use this 10-pixel pitch.
        int cellW = width / 10;
        int cellH = height / 10;
        // Never 0 here, because drawChart only gets this far after setData has accepted a nonzero
        // span.
        int totalDays = distanceBetween(this.times[0], this.times[this.pointCount - 1]);
        int lastLabelValue = 0;
        this.display.graphics.setColor(15461355);
        for (int i = 1; i < cellW; i++) {
            this.display.graphics.drawLine(x + (i * 10), y, x + (i * 10), y + height);
        }
        for (int i2 = 1; i2 < cellH; i2++) {
            this.display.graphics.drawLine(x, y + (i2 * 10), x + width, y + (i2 * 10));
        }
        int i3;
        int day;
        int labelX;
        int valStep;
        String s;
        int labelW;
        // With many days, day-of-month labels go on every other grid column from 2, each date
        // spread over cellW - 4 slots; with few days, each day gets its own label. Width 240 gives
        // cellW 24, so 3 days (6 < 22) are labelled at 20 + 10 * day * 20 / 3: 20, 86, 153 and
        // 220.
        if ((totalDays * 2) >= (cellW - 2)) {
            for (i3 = 2; i3 < cellW - 2; i3++) {
                if (i3 % 2 == 0) {
                    valStep = advance(this.times[0], ((totalDays * ((i3 - 2) + 1)) / (cellW - 4)));
                    s = BitmapFont.toCodes(String.valueOf((valStep & 255)));
                    this.font.drawString(s, x + (i3 * 10), ((y + height) - 20) + 3);
                }
            }
        } else {
            for (day = 0; day <= totalDays; day++) {
                labelX = 20 + (((10 * day) * (cellW - 4)) / totalDays);
                valStep = advance(this.times[0], day);
                s = BitmapFont.toCodes(String.valueOf((valStep & 255)));
                this.font.drawString(s, x + labelX, ((y + height) - 20) + 3);
            }
        }

        // Value labels are drawn only outside the active mode. They are right-aligned against x +
        // 20 on even rows and step down from maxValue plus half the padding.
        if (!this.active) {
            for (i3 = 2; i3 < cellH - 2; i3++) {
                // When the range has fewer units than rows, integer steps repeat, so the second
                // branch skips a value equal to the last one drawn.
                if (valRange >= cellH - 2) {
                    if (i3 % 2 != 0) {
                        continue;
                    }
                    valStep = (this.maxValue + (padding / 2)) - ((valRange * (i3 - 2)) / (cellH - 4));
                    // The two-part form writes the hundreds and the remainder with ' and " marks,
                    // so 512 becomes 5'12".
                    s = (this.display.midlet.options_use_metric_system || this.unitSystem != 2) ? String.valueOf(valStep) : new StringBuffer().append(String.valueOf((valStep / 100))).append('\'').append(String.valueOf((valStep % 100))).append('\"').toString();
                } else {
                    valStep = (this.maxValue + (padding / 2)) - ((valRange * (i3 - 2)) / (cellH - 4));
                    if (valStep == lastLabelValue || i3 % 2 != 0) {
                        continue;
                    }
                    lastLabelValue = valStep;
                    s = (this.display.midlet.options_use_metric_system || this.unitSystem != 2) ? String.valueOf(valStep) : new StringBuffer().append(String.valueOf((valStep / 100))).append("'").append(String.valueOf((valStep % 100))).append('\"').toString();
                }
                s = BitmapFont.toCodes(s);
                labelW = this.font.measure(s);
                this.font.drawString(s, x + 20 - labelW, (y + (i3 * 10)));
            }
        }

        this.display.graphics.setColor(0, 0, 0);

        // The axes are the vertical line at x + 20 and the baseline 20 pixels above the bottom,
        // the same margins the point mapping uses.
        this.display.graphics.drawLine(x + 20, y, x + 20, y + height);
        this.display.graphics.drawLine(x, (y + height) - 20, x + width, (y + height) - 20);
        short[] pointXs = new short[100];
        short[] pointYs = new short[100];
        for (i3 = 0; i3 < this.pointCount; i3++) {
            // x comes from the day offset scaled over width - 40. y rises from the baseline by the
            // value above minValue, plus half the padding, scaled over height - 40. With width 240
            // and maxDistance 30, offset 15 lands at x + 20 + 15 * 200 / 30 = x + 120.
            if (this.maxDistance == 0) {
                this.maxDistance = 1;
            }
            int valX = x + 20 + ((this.distances[i3] * (width - 40)) / this.maxDistance);
            int curveH = (this.maxValue - this.minValue) + padding;
            if (curveH == 0) {
                curveH = 3;
            }
            int valY = (y + height - 20) - ((((this.values[i3] - this.minValue) + (padding / 2)) * (height - 40)) / curveH);
            pointXs[i3] = (short) valX;
            pointYs[i3] = (short) valY;
        }
        // Gray guide lines link each point after the first to the value axis and to the baseline.
        for (i3 = 1; i3 < this.pointCount; i3++) {
            this.display.graphics.setColor(170, 170, 170);
            this.display.graphics.setStrokeStyle(1);
            this.display.graphics.drawLine(x + 20, pointYs[i3], pointXs[i3], pointYs[i3]);
            this.display.graphics.drawLine(pointXs[i3], (y + height) - 20, pointXs[i3], pointYs[i3]);
        }
        for (i3 = 1; i3 < this.pointCount; i3++) {
            this.display.graphics.setColor(255, 0, 0);
            this.display.graphics.setStrokeStyle(0);
            // The red line is drawn twice, one pixel apart, to make it two pixels thick.
            this.display.graphics.drawLine(pointXs[i3 - 1], pointYs[i3 - 1], pointXs[i3], pointYs[i3]);
            this.display.graphics.drawLine(pointXs[i3 - 1], pointYs[i3 - 1] + 1, pointXs[i3], pointYs[i3] + 1);
        }
        // The start month's name goes at the left edge; each later month gets a blue tick and its
        // name at the day offset of its boundary.
        int monthsBetween = stepsBetween(this.times[0], this.times[this.pointCount - 1]);
        int year = this.times[0];
        year = (year >> 16) & 65535;
        int monthIdx = this.times[0];
        monthIdx = (monthIdx >> 8) & 255;
        this.display.selectFont(false).drawString(this.monthLabels[monthIdx], 0, ((y + height) - 20) + 3);

        for (i3 = 0; i3 < monthsBetween; i3++) {
            monthIdx++;
            if (monthIdx == 12) {
                monthIdx = 0;
                year++;
            }
            labelX = this.times[0];
            // A day field of 0 makes the offset count up to the last day of the previous month, so
            // the tick sits on the month boundary.
            labelX = distanceBetween(labelX, (year << 16) | (monthIdx << 8));
            this.display.graphics.setColor(0, 0, 255);
            this.display.graphics.drawRect(x + 20 + ((labelX * (width - 40)) / this.maxDistance), ((y + height) - 20) - 7, 1, 14);
            this.display.selectFont(false).drawString(this.monthLabels[monthIdx], 3 + x + 20 + ((labelX * (width - 40)) / this.maxDistance), ((y + height - 20) - this.font.lineHeight));
        }
    }
}
