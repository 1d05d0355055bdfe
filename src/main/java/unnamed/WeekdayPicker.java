/*
 * Shows seven day cells that the user toggles, with the days next to a chosen day blocked. states
 * holds 0 for off, 1 for on and 2 for blocked. With autoSync set, normalizeStates recomputes the
 * blocks after each change. onKey moves the cursor past blocked cells, and setBits and getBits
 * convert to and from a 7-bit mask.
 */
package unnamed;

public final class WeekdayPicker extends Control {

    public boolean autoSync;
    private byte cursorDay;
    private byte[] states;
    public BitmapFont font2;
    private short cellWidth, cellHeight;

    public WeekdayPicker(int id_, BaseForm form) {
        super(id_, form);
        this.cursorDay = 0;
        this.autoSync = true;
        // Cells split the screen width evenly and width drops the remainder; a 176-pixel screen
        // gives 25-pixel cells, width 175 and height 16.
        this.cellWidth = (short) (this.screen.screenWidth / 7);
        this.width = this.cellWidth * 7;
        this.cellHeight = (short) (this.cellWidth * 2 / 3);
        this.height = this.cellHeight;
        this.font2 = this.screen.selectFont(false);
        // This resource string must hold at least 14 characters, two per day, since paint takes
        // substrings of it.
        this.label = form.resources.getString((short) 9);
        this.states = new byte[] {0, 0, 0, 0, 0, 0, 0};
        this.mode = 0;
        return;
    }

    public final void onKey(int keyCode, int gameAction) {
        switch (gameAction) {

            // Moving left wraps from day 0 to day 6; landing on a blocked cell makes the method
            // call itself to step again.
            case 2: {
                --this.cursorDay;
                if (this.cursorDay < 0) {
                    this.cursorDay = 6;
                }
                // skip days blocked by a neighbouring selection
                if (this.states[this.cursorDay] != 2) break;
                this.onKey(keyCode, gameAction);
                break;
            }
            case 8: {
                // value records the cursor day. setState turns an off day on and an on day off but
                // ignores a blocked day; with autoSync set, a blocked day also does not notify the
                // owner.
                this.value = this.cursorDay;
                this.setState(this.cursorDay, this.states[this.cursorDay] == 0);
                if ((this.autoSync) && (this.states[this.cursorDay] == 2)) break;
                super.owner.itemActivated(this);
                break;
            }
            case 5: {
                // Moving right wraps from day 6 to day 0 and skips blocked cells the same way.
                ++this.cursorDay;
                if (this.cursorDay > 6) {
                    this.cursorDay = 0;
                }
                if (this.states[this.cursorDay] != 2) break;
                this.onKey(keyCode, gameAction);
                break;
            }
            default:
                break;

        }
        // Every key, handled or not, marks the control for repaint.
        this.dirty = true;
    }

    public final void setBits(byte bits) {
        // Bit i sets day i; 0b0000101 turns on days 0 and 2 and, with autoSync, blocks days 6, 1
        // and 3.
        for (int i = 0; i < 7; ++i) {
            this.states[i] = (byte) (bits >> i & 1);
        }
        if (this.autoSync) {
            this.normalizeStates();
        }
    }

    public final byte getBits() {
        byte result = 0;
        for (int i = 0; i < 7; ++i) {
            // Only days in state 1 set their bit; off and blocked days both read as 0.
            result |= (byte) (this.states[i] == 1 ? 1 : 0) << i;
        }
        return result;
    }

    private void setState(int index, boolean on) {
        // Out-of-range indexes and blocked days are ignored, so a blocked day is freed only by
        // turning off its neighbour.
        if (index < 0 || index > 6) {
            return;
        }
        if (this.states[index] == 2) {
            return;
        }
        this.states[index] = (byte) (on ? 1 : 0);
        if (this.autoSync) {
            this.normalizeStates();
        }
        this.dirty = true;
    }

    // marks the neighbours of every selected day as blocked (state 2)
    private void normalizeStates() {
        // Old blocks are cleared first so that turning a day off frees its neighbours; days 0 and
        // 6 count as neighbours, so the week wraps around.
        for (int i = 0; i < 7; ++i) {
            if (this.states[i] == 2) {
                this.states[i] = 0;
            }
        }
        for (int i = 0; i < 7; ++i) {
            if (this.states[i] == 1) {
                this.states[i == 0 ? 6 : i - 1] = 2;
                this.states[i == 6 ? 0 : i + 1] = 2;
            }
        }
    }

    public final void paint(int x, int y) {
        // Clears the area and draws each cell in style 2 for on days or style 0 otherwise; blocked
        // days get an image in place of their two letters.
        if (!(this.dirty || super.owner.dirty)) return;
        this.screen.graphics.setColor(this.screen.backgroundColor);
        this.screen.graphics.fillRect(x, y, this.width, this.height);
        int ww = this.cellWidth / 2;
        int wh = this.cellHeight / 2;
        for (byte i = 0; i < 7; i = (byte) (i + 1)) {
            String txt = this.label.substring(i * 2, i * 2 + 2);
            // Half the text width, used to centre the letters in the cell.
            int tw = this.font2.measure(txt) / 2;
            switch (this.states[i]) {
                case 1: {
                    this.drawCell(x + i * this.cellWidth, y, 2);
                    this.font2.drawString(txt, x + i * this.cellWidth + ww - tw, y + wh - 6);
                    break;
                }
                case 2: {
                    this.drawCell(x + i * this.cellWidth, y, 0);
                    this.screen.drawImageAt(FitnessCanvas.makeImageKey(2086, 0, 0), x + i * this.cellWidth + ww - 3, y + wh - 3);
                    break;
                }
                default: {
                    this.drawCell(x + i * this.cellWidth, y, 0);
                    this.font2.drawString(txt, x + i * this.cellWidth + ww - tw, y + wh - 6);
                }
            }
        }
        // The red cursor frame is drawn only while the control is selected.
        if (super.selected) {
            this.screen.graphics.setColor(255, 0, 0);
            this.screen.graphics.drawRect(x + this.cursorDay * this.cellWidth, y, this.cellWidth - 2, this.cellHeight - 1);
        }
        this.dirty = false;
    }

    /**
     * Fills the cell with faceColors[style], one pixel narrower than cellWidth, which leaves a gap
     * between neighbouring cells; style must be 0 to 4.
     */
    private void drawCell(int x, int y, int style) {
        int[] faceColors = new int[] {14538730, 13158600, 6864721, 6134243, 10067368};
        int[] lightColors = new int[] {15262706, 14277081, 11206292, 9289983, 13027786};
        int[] darkColors = new int[] {12236738, 9737364, 5742404, 5146056, 6975096};
        this.screen.graphics.setColor(faceColors[style]);
        this.screen.graphics.fillRect(x, y, this.cellWidth - 1, this.cellHeight);
    }

}
