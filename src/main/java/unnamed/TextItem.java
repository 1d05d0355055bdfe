/*
 * Draws one non-selectable label row, optionally led by an on or off icon. A label wider than the
 * row is scrolled through a BounceScroller. Label, width and icon-mode changes update the
 * scroller's measures and restart it. tick advances the scroller while it has speed, and paint
 * redraws only when this item or its owning form is dirty.
 */
package unnamed;

public final class TextItem extends Control {
    private BounceScroller textScroller;
    private BitmapFont textFont;
    public boolean leftAligned = false;
    public boolean highlighted = true;
    private int iconMode = 0;
    public int iconOn;
    public int iconOff;
    public boolean wrap = false;

    public TextItem(int id, BaseForm form) {
        this(id, form, form.display.selectFont(false));
    }

    public TextItem(int id, BaseForm form, BitmapFont font) {
        super(id, form);
        this.textFont = font;
        this.iconOn = FitnessCanvas.makeImageKey(2111, 0, 0);
        this.iconOff = FitnessCanvas.makeImageKey(2110, 0, 0);
        this.height = font.lineHeight;
        this.textScroller = new BounceScroller(this.screen.midlet);
        this.setWidth(this.screen.screenWidth - 10);
        // Disabled rows are skipped by ListMenu's selection. pressed starts true, so paint draws
        // the divider line under the row.
        this.enabled = false;
        this.pressed = true;
    }

    /**
     * Mode 0 shows no icon, 1 the on icon, and any other positive value the off icon. The
     * scroller's width is the screen width less 10 without an icon and less 16 with one.
     */
    public final void setIconMode(int mode) {
        this.iconMode = mode;
        if (this.iconMode == 0) {
            this.textScroller.available = this.screen.screenWidth - 10;
        } else {
            this.textScroller.available = this.screen.screenWidth - 16;
        }

        this.textScroller.start();
        this.dirty = true;
    }

    public final void setLabel(String text) {
        super.setLabel(text);
        // The measured text width feeds both the scroller and the centring in paint.
        this.textScroller.size = this.textFont.measure(text);
        this.textWidth = this.textScroller.size;
        this.textScroller.start();
    }

    public final void setFont(BitmapFont font) {
        this.textFont = font;
        this.setLabel(this.label);
    }

    /**
     * Refuses selection by always returning false.
     */
    public final boolean setSelected(boolean selected) {
        return false;
    }

    public final void setWidth(int width) {
        this.width = width;
        // the icon takes 12 pixels of the row
        if (this.iconMode > 0) {
            this.width -= 12;
        }

        this.textScroller.available = this.width;
        this.textScroller.start();
        this.dirty = true;
    }

    public final void tick() {
        if (this.textScroller.speed != 0) {
            this.textScroller.update();
            this.dirty = true;
        }
    }

    public final void paint(int x, int y) {
        // Skipped unless this row or its form is dirty.
        if (this.dirty || super.owner.dirty) {
            this.screen.graphics.setClip(0, 0, this.screen.screenWidth, this.screen.contentHeight);
            int iconHeight = this.screen.getIconHeight(this.iconOn);
            byte lineHeight = this.textFont.lineHeight;
            if (this.iconMode > 0) {
                FitnessCanvas canvas;
                int icon;
                if (this.iconMode == 1) {
                    canvas = this.screen;
                    icon = this.iconOn;
                } else {
                    canvas = this.screen;
                    icon = this.iconOff;
                }

                // Example: line height 12 and icon height 8 put the icon 3 pixels below y. The
                // text then starts 12 pixels to the right of the icon.
                canvas.drawIcon(icon, x, y + (lineHeight - iconHeight >> 1) + 1);
                x += 12;
            }

            if (this.highlighted) {
                this.screen.graphics.setColor(255, 255, 255);
            } else {
                this.screen.graphics.setColor(this.screen.backgroundColor);
            }

            // The background fill covers the row before the text is drawn, and is white when the
            // row is highlighted.
            this.screen.graphics.fillRect(x, y, this.width + 1, this.height);
            lineHeight = this.textFont.lineHeight;
            int textY = y + (this.height - lineHeight >> 1);
            if (this.textScroller.speed == 0) {
                if (this.leftAligned) {
                    this.textFont.drawString(this.label, x, textY);
                } else {
                    // Example: width 100 and text width 60 start the text 20 pixels in.
                    this.textFont.drawString(this.label, x + (this.width - this.textWidth) / 2, textY);
                }
            } else if (this.leftAligned && !this.wrap) {
                this.textFont.drawString(this.label, x, textY);
            } else {
                // While scrolling, the label is drawn clipped to the row width and shifted by the
                // scroller offset, unless it is left-aligned without wrap.
                this.textFont.drawClipped(this.label, x, textY, this.width, this.textScroller.offset);
            }

            if (this.pressed) {
                this.screen.graphics.setColor(15461355);
                this.screen.graphics.drawLine(0, y + this.height, this.screen.screenWidth, y + this.height);
            }

            this.dirty = false;
        }
    }
}
