/*
 * Steps an offset for content of length size shown in available space. start() sets speed -2 when
 * the content plus margin overflows; otherwise it sets speed 0 and a centred offset. update() is
 * called per timer tick and adds TIMER_DIFF_MS to elapsed until 1000 ms have built up. After that
 * it steps offset by speed on every call and returns true.
 */
package unnamed;

import Main.FitnessMidlet;

public final class BounceScroller {

    public FitnessMidlet midlet;
    public int elapsed;
    public int size;
    public int available;
    public short offset;
    public byte speed;
    public byte direction;
    public byte margin;

    public BounceScroller(FitnessMidlet midlet_) {
        this.elapsed = 0;
        this.offset = 0;
        this.speed = 2;
        this.direction = 0;
        this.margin = 2;
        this.midlet = midlet_;
        return;
    }

    public final boolean update() {
        if (this.elapsed < 1000) {
            this.elapsed += this.midlet.TIMER_DIFF_MS;
            return false;
        }
        this.offset += this.speed;
        // At the end limit, the first hit sets direction 1 and pauses, and the next step snaps
        // offset back to 0 and pauses again. For example, size 100, available 60 and margin 2 give
        // a limit of -42, reached after 21 steps.
        if (this.offset <= -(this.size - this.available + this.margin)) {
            if (this.direction == 1) {
                this.offset = 0;
                this.direction = 0;
            } else {
                this.direction = 1;
            }
            this.elapsed = 0;
        }
        return true;
    }

    public final void start() {
        if (this.available - this.margin < this.size) {
            this.speed = -2;
            this.offset = 0;
            this.elapsed = 0;
        } else {
            this.speed = 0;
            // For example, size 40, available 60 and margin 2 give offset 9.
            this.offset = (short) ((this.available - this.size - this.margin) / 2);
        }
    }

}
