package unnamed;

import Main.FitnessMidlet;

import java.util.Calendar;

/**
 * Holds today (day, month, year, todayWeekday) apart from the shown month (the selected fields)
 * and the grid layout derived from the shown month.
 */
public final class CalendarScreen$MonthView {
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

   public CalendarScreen$MonthView(CalendarScreen owner) {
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

   public final void setToToday() {
      Calendar cal = FitnessMidlet.calendar;
      cal.setTime(this.owner.display.currentDateTime);
      // Calendar fields: 5 is the day of the month, 2 the 0-based month, 1 the year and 7 the
      // weekday (1 = Sunday).
      this.day = (byte)cal.get(5);
      this.month = (byte)cal.get(2);
      this.year = cal.get(1);
      this.selectedDay = this.day;
      this.selectedMonth = this.month;
      this.selectedYear = this.year;
      this.selectedWeekday = (byte)cal.get(7);
      this.todayWeekday = this.selectedWeekday;
      this.daysInMonth = CalendarScreen.daysInMonth(this.selectedMonth, this.selectedYear);
      this.daysInPrevMonth = CalendarScreen.daysInMonth(this.selectedMonth - 1 == -1 ? 11 : this.selectedMonth - 1, this.selectedYear);
      this.recalculate();
   }

   // Updates the grid layout and the owner's range of visible date keys
   private void recalculate() {
      this.firstWeekday = (byte)(this.selectedWeekday - this.selectedDay % 7 + 1);
      if (this.firstWeekday <= 0) {
         this.firstWeekday = (byte)(this.firstWeekday + 7);
      }

      if (this.firstWeekday > 7) {
         this.firstWeekday = (byte)(this.firstWeekday - 7);
      }

      this.weekCount = 1;

      byte weekStart;
      // The first row ends on day 8 - firstWeekday, and each row after it adds 7. E.g.
      // firstWeekday 5 with 31 days ends rows on 3, 10, 17, 24 and 31, which is 5 weeks.
      for(int start = 8 - this.firstWeekday; (weekStart = (byte)start) < this.daysInMonth; start = weekStart + 7) {
         ++this.weekCount;
      }

      // First cell from the previous month. E.g. a 30-day month before it with firstWeekday 5
      // gives 27. With firstWeekday 1 this lies past that month's end.
      byte firstShownDay = (byte)(this.daysInPrevMonth - this.firstWeekday + 2);
      byte startMonth = (byte)(this.selectedMonth - 1);
      short startYear = (short)this.selectedYear;
      if (startMonth == -1) {
         startMonth = 11;
         --startYear;
      }

      this.owner.rangeStart = (startYear << 16) + (startMonth << 8) + firstShownDay;
      // weekStart is now the last day in the last row, so this many cells belong to the next
      // month.
      byte lastShownDay = (byte)(weekStart - this.daysInMonth);
      byte endMonth = (byte)(this.selectedMonth + 1);
      short endYear = (short)this.selectedYear;
      if (endMonth == 12) {
         endMonth = 0;
         ++endYear;
      }

      this.owner.rangeEnd = (endYear << 16) + (endMonth << 8) + lastShownDay;
   }

   public final void prevMonth() {
      --this.selectedMonth;
      if (this.selectedMonth == -1) {
         this.selectedMonth = 11;
         --this.selectedYear;
      }

      this.daysInMonth = CalendarScreen.daysInMonth(this.selectedMonth, this.selectedYear);
      this.daysInPrevMonth = CalendarScreen.daysInMonth(this.selectedMonth - 1 == -1 ? 11 : this.selectedMonth - 1, this.selectedYear);
      // The previous month is entered on its last day, whose weekday is the one before the old day
      // 1.
      this.selectedDay = this.daysInMonth;
      this.selectedWeekday = (byte)(this.firstWeekday - 1);
      if (this.selectedWeekday == 0) {
         this.selectedWeekday = 7;
      }

      this.recalculate();
   }

   public final void nextMonth() {
      this.selectedDay = 1;
      ++this.selectedMonth;
      if (this.selectedMonth > 11) {
         this.selectedMonth = 0;
         ++this.selectedYear;
      }

      // Uses the old month's length, so it must come before daysInMonth is updated. E.g. 5 + 31 =
      // 36 % 7 = 1. A result of 0 stands for 7, and recalculate still yields 1..7.
      this.selectedWeekday = (byte)((this.firstWeekday + this.daysInMonth) % 7);
      this.daysInMonth = CalendarScreen.daysInMonth(this.selectedMonth, this.selectedYear);
      this.daysInPrevMonth = CalendarScreen.daysInMonth(this.selectedMonth - 1 == -1 ? 11 : this.selectedMonth - 1, this.selectedYear);
      this.recalculate();
   }

   public static byte getWeekCount(CalendarScreen$MonthView calendar) {
      return calendar.weekCount;
   }

   public static byte getWeekday(CalendarScreen$MonthView calendar) {
      return calendar.selectedWeekday;
   }

   public static byte getDay(CalendarScreen$MonthView calendar) {
      return calendar.day;
   }

   public static byte getFirstWeekday(CalendarScreen$MonthView calendar) {
      return calendar.firstWeekday;
   }

   public static byte getMonth(CalendarScreen$MonthView calendar) {
      return calendar.selectedMonth;
   }

   public static int getYear(CalendarScreen$MonthView calendar) {
      return calendar.selectedYear;
   }

   public static byte getPrevMonthDays(CalendarScreen$MonthView calendar) {
      return calendar.daysInPrevMonth;
   }

   public static byte getDaysInMonth(CalendarScreen$MonthView calendar) {
      return calendar.daysInMonth;
   }

   public static byte getTodayMonth(CalendarScreen$MonthView calendar) {
      return calendar.month;
   }

   public static int getTodayYear(CalendarScreen$MonthView calendar) {
      return calendar.year;
   }

   public static int getTodayWeekday(CalendarScreen$MonthView calendar) {
      return calendar.todayWeekday;
   }
}
