/*
 * A one-line text field that draws its label, clipped, over a frame image chosen by selection
 * state. When the second onKey argument is 8, it hands itself to the midlet's setTextBox for
 * editing.
 */
package unnamed;

public final class TextFieldItem extends Control {

    public int selectedImage, normalImage;
    /**
     * Runs after super() returns, so it relies on screen being set by then.
     */
    public BitmapFont textFont = this.screen.selectFont(false);

    public TextFieldItem(int id_, BaseForm form) {
        super(id_, form);
        this.setLabel("");
        this.selectedImage = FitnessCanvas.makeImageKey(2036, this.screen.textMode, 0);
        this.normalImage = FitnessCanvas.makeImageKey(2098, 0, 0);
        this.mode = this.normalImage;
        this.width = this.screen.getIconWidth(this.mode);
        this.height = this.screen.getIconHeight(this.mode);
        // The text area is 10 pixels narrower than the frame, the same width paint passes to
        // drawClipped.
        this.textWidth = this.width - 10;
        this.delay = 20;
        return;
    }

    public final void onKey(int keyOrId, int keyCode) {
        if (keyCode == 8) {
            screen.midlet.setTextBox(this);
        }
    }

    public final void setLabel(String lbl) {
        // Line feeds (code 0x64) become spaces (0x65) because the label is drawn as one clipped line.
        super.setLabel(lbl.replace((char) 0x64, (char) 0x65));
        this.removeUnsupportedChars();
    }

    public final void invalidate() {
        this.mode = (!this.selected) ? this.normalImage : this.selectedImage;
        this.dirty = true;
    }

    public final void paint(int x, int y) {
        // Skips drawing unless this control or its owner is dirty.
        if ((!this.dirty) && (!super.owner.dirty)) {
            return;
        }
        this.screen.drawImageAt(this.mode, x, y);
        int lh = this.textFont.lineHeight;
        this.textFont.drawClipped(this.label, x, y + (this.height - lh) / 2, this.width - 10, 5);
        this.dirty = false;
    }

}
