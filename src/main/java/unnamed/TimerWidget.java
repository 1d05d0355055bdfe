/*
 * Shows a two-field clock that tells the time of day, counts down from a duration, or counts up to
 * it. tick advances the count from the screen's tick timestamps, and paint draws it. Once the
 * countdown reaches zero or the count-up reaches the duration, tick notifies the owner form once
 * through itemActivated. After that, paint blinks the digits and plays a sound until stage reaches
 * 3, which needs screen.keyUp to turn true. setDuration starts a new run.
 */
package unnamed;

import Main.FitnessMidlet;

import java.util.Calendar;

public final class TimerWidget extends Control {

    /**
     * True stops tick from counting; setEnabled stores the inverse of its argument here.
     */
    public boolean paused;
    public long lastTime;
    /**
     * Mode 2 counts this down in place, in milliseconds, so it also holds the remaining time; mode
     * 3 compares elapsed against it.
     */
    public long duration;
    public long elapsed;
    public int ticks;
    /**
     * tick skips counting for the first 20 unpaused calls after setDuration, and the time that
     * passes during them is dropped.
     */
    private int frameCount = 0;
    public int lastSecond;
    public int stage;
    public boolean finished = false;
    public byte mode2;

    public TimerWidget(int id, BaseForm form, boolean running, byte timerMode, long seconds) {
        super(id, form);
        // Modes 2 and 3 are swapped to follow the counter-down option, so the option alone decides
        // countdown versus count-up.
        if (timerMode == 3) {
            if (super.screen.midlet.options_use_counter_down) {
                timerMode = 2;
            }
        } else if (timerMode == 2 && !super.screen.midlet.options_use_counter_down) {
            timerMode = 3;
        }
        this.mode2 = timerMode;
        this.lastTime = super.screen.lastTickMillis;
        this.setDuration(seconds);
        this.setEnabled(running);
        super.enabled = false;
        super.height = 33;
        super.width = super.screen.screenWidth;
        elapsed = 0L;
    }

    public final void setEnabled(boolean p) {
        this.paused = !p;
    }

    public final void paint(int x, int y) {
        if (!super.dirty && !super.owner.dirty) {
            return;
        }
        super.screen.drawIcon(FitnessCanvas.makeImageKey(2032, 0, 0), x, y + 11);
        int clockX = (super.width - 70) / 2;
        super.screen.drawIcon(FitnessCanvas.makeImageKey(2029, 0, 0), clockX, y);
        int style = 0;
        BitmapFont font = super.screen.clockFont;
        int hours = 0;
        int minutes = 0;
        // Mode 1 shows the clock, mode 2 counts down, mode 3 counts up.
        switch (this.mode2) {
            case 1:
                Calendar calendar;
                (calendar = FitnessMidlet.calendar).setTime(super.screen.currentDateTime);
                minutes = calendar.get(Calendar.MINUTE);
                hours = calendar.get(Calendar.HOUR_OF_DAY);
                break;
            case 2:
                // The two fields show whole minutes and seconds. A negative remainder is lowered
                // by one second, so -500 ms after expiry reads as -1 s.
                long seconds = this.duration / 1000;
                long newSeconds = seconds;
                if (this.duration < 0) {
                    newSeconds = seconds - 1;
                }
                hours = (int) (newSeconds / 60);
                minutes = (int) (newSeconds % 60);
                // From five seconds left, the digits switch to the alternate font on even seconds,
                // which makes them blink.
                if (hours <= 0 && minutes <= 5 && minutes % 2 == 0) {
                    style = 1;
                    font = super.screen.clockFontAlt;
                } else {
                    font = super.screen.clockFont;
                }
                // After expiry this fires only within the first minute, on seconds 0, -7, ...,
                // -56. Each firing moves stage from 0 to 1 (clearing keyUp), then to 2, then to 3
                // once keyUp is true; the sound stops at stage 3.
                if (hours == 0 && minutes != this.lastSecond && minutes <= 0 && minutes % 7 == 0) {
                    if (this.stage == 0) {
                        this.stage = 1;
                        super.screen.keyUp = false;
                    } else if (this.stage == 1) {
                        this.stage = 2;
                    } else if (this.stage == 2 && super.screen.keyUp) {
                        this.stage = 3;
                    }
                    if (this.stage != 3) {
                        super.screen.midlet.playSound("/res/3.amr");
                    }
                }
                this.lastSecond = minutes;
                // Negative remainders display as 00:00.
                if (newSeconds < 0) {
                    minutes = 0;
                    hours = 0;
                }
                break;
            case 3:
                long elapsedSeconds;
                hours = (int) ((elapsedSeconds = this.elapsed / 1000) / 60);
                minutes = (int) (elapsedSeconds % 60);
                if (this.elapsed >= this.duration && minutes % 2 == 0) {
                    style = 1;
                    font = super.screen.clockFontAlt;
                } else {
                    font = super.screen.clockFont;
                }

                // Once the duration is reached, each new second advances the same stage sequence,
                // and the sound plays on every seventh such second until stage 3.
                if (this.elapsed >= this.duration && minutes != this.lastSecond) {
                    if (this.stage == 0) {
                        this.stage = 1;
                        super.screen.keyUp = false;
                    } else if (this.stage == 1) {
                        this.stage = 2;
                    } else if (this.stage == 2 && super.screen.keyUp) {
                        this.stage = 3;
                    }
                    if (this.stage != 3 && this.ticks % 7 == 0) {
                        super.screen.midlet.playSound("/res/3.amr");
                    }
                    this.ticks++;
                    this.lastSecond = minutes;
                }
                break;

        }

        // Values under 10 get a leading zero.
        String s = BitmapFont.toCodes((hours >= 10) ? String.valueOf(hours) : new StringBuffer().append("0").append(hours).toString());
        font.drawString(s, super.screen.centerX - 23, y + 7);
        s = BitmapFont.toCodes((minutes >= 10) ? String.valueOf(minutes) : new StringBuffer().append("0").append(minutes).toString());

        font.drawString(s, super.screen.centerX + 2, y + 7);
        // The colon is hidden on odd seconds only while the blinking style is on.
        if (minutes % 2 == 0 || style == 0) {
            int colonKey = FitnessCanvas.makeImageKey(2064, style, 0);
            super.screen.drawIcon(colonKey, clockX + 34, y + 12);
        }

        super.dirty = false;
    }

    public final void setDuration(long duration) {
        // The time is given in seconds and stored in milliseconds; the alarm stage, warm-up count,
        // finished flag and elapsed time are cleared for a new run.
        this.duration = duration * 1000;
        this.stage = 0;
        super.dirty = true;
        this.frameCount = 0;
        this.finished = false;
        this.elapsed = 0L;
    }

    public final void tick() {
        if (this.paused) {
            // paused time is not counted when the timer goes on
            this.lastTime = super.screen.lastTickMillis;
            return;
        }
        // Measured before the warm-up check, so warm-up calls still move lastTime forward.
        long elapsedTime = super.screen.lastTickMillis - this.lastTime;
        this.lastTime = super.screen.lastTickMillis;
        if (this.frameCount < 20) {
            ++this.frameCount;
            return;
        }

        switch (this.mode2) {

            case 2:

                this.duration -= elapsedTime;

                // finished makes itemActivated fire once per run; setDuration clears it.
                if (this.duration <= 0 && !this.finished) {
                    super.owner.itemActivated(this);
                    this.finished = true;
                }

                break;
            case 3:

                this.elapsed += elapsedTime;
                if (this.elapsed >= this.duration && !this.finished) {
                    super.owner.itemActivated(this);
                    this.finished = true;
                }

                break;

        }
        // Every unpaused tick marks the widget for repaint, which also keeps the mode 1 clock
        // current.
        super.dirty = true;
    }
}
