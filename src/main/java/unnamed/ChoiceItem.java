/*
 * Lets the user step through a list of string labels with game actions 2 and 5 (LEFT and RIGHT in
 * MIDP's Canvas), showing the current one between two arrow images. onKey moves selectedIndex,
 * copies that item into the label, records lastAction and notifies the owning form. invalidate
 * picks the frame image from the enabled and selected flags, and paint redraws only when this
 * control or its owner is dirty.
 */
package unnamed;

import java.util.Vector;

public final class ChoiceItem extends Control {

    public int lastAction;
    public byte selectedIndex;
    private Vector items;
    public boolean wrap;
    private int selectedImage, normalImage;
    public BitmapFont itemFont;

    public ChoiceItem(int id_, BaseForm form) {
        super(id_, form);
        lastAction = 0;
        wrap = false;
        this.itemFont = this.screen.selectFont(false);
        this.items = new Vector();
        this.selectedIndex = 0;
        this.selectedImage = FitnessCanvas.makeImageKey(2036, this.screen.textMode, 2);
        this.normalImage = FitnessCanvas.makeImageKey(2051, 0, 2);
        this.mode = this.normalImage;
        // The 18 extra pixels make room for the arrows, drawn at x and at x + width - 11, with the
        // centre image at x + 9.
        this.width = this.screen.getIconWidth(this.mode) + 18;
        this.height = this.screen.getIconHeight(this.mode);
        return;
    }

    public final void addItem(String label) {
        this.items.addElement(label);
        // Only the first item added sets the label; later items show only after select or a key
        // moves to them.
        if (this.items.size() == 1) {
            setLabel(label);
        }
    }

    public final void select(byte index) {
        // An out-of-range index is ignored, leaving the selection and label unchanged.
        if (index >= 0 && index < this.items.size()) {
            this.selectedIndex = index;
            setLabel((String) this.items.elementAt(this.selectedIndex));
        }
    }

    public final void onKey(int keyCode, int gameAction) {
        switch (gameAction) {

            case 2:
                // At the first item, LEFT does nothing unless wrap is set, in which case it goes
                // to the last item; with 3 items, index 0 becomes 2.
                if (this.selectedIndex <= 0 && !this.wrap) {
                    break;
                }
                this.selectedIndex--;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = (byte) (this.items.size() - 1);
                }
                setLabel((String) this.items.elementAt(this.selectedIndex));
                break;
            // Fire (8) changes nothing but still records lastAction and notifies the owner below.
            case 8:
                break;
            case 5:
                if (this.selectedIndex >= this.items.size() - 1 && !this.wrap) {
                    break;
                }
                this.selectedIndex++;
                if (this.selectedIndex >= this.items.size()) {
                    this.selectedIndex = 0;
                }
                setLabel((String) this.items.elementAt(this.selectedIndex));
                break;
            // Any other action returns before the owner is notified.
            default:
                return;
        }
        this.lastAction = gameAction;
        super.owner.itemActivated(this);
    }

    public final void onAction(int a, int action) {
        if ((action == 2) || (action == 5)) {
            this.lastAction = 0;
            invalidate();
        }
    }

    public final void invalidate() {
        if (!this.enabled) {
            this.mode = this.normalImage;
        } else {
            if (!this.selected) {
                this.mode = this.normalImage;
                // Losing selection also clears the recorded action.
                this.lastAction = 0;
            } else {
                this.mode = this.selectedImage;
            }
        }
        this.dirty = true;
    }

    public final void paint(int x, int y) {
        if (this.dirty || super.owner.dirty) {
            this.dirty = false;
            // Each arrow uses variant 1 only while selected and when there is an item in its
            // direction, so neither lights up at the matching end of the list.
            this.screen.drawImageAt(FitnessCanvas.makeImageKey(2101, (this.selectedIndex > 0) && (this.selected) ? 1 : 0, 0), x, y);
            this.screen.drawImageAt(FitnessCanvas.makeImageKey(2059, (this.selectedIndex < this.items.size() - 1) && (this.selected) ? 1 : 0, 0), x + this.width - 11, y);
            this.screen.drawImageAt(this.mode, x + 9, y);
            int lh = this.itemFont.lineHeight;
            this.itemFont.drawString(this.label, x + (this.width - this.textWidth) / 2, y + (this.height - lh) / 2);
        }
    }
}
