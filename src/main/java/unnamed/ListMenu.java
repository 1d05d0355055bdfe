/*
 * Shows a vertical list of Control items as a scrollable form, stacking them top to bottom with
 * 2-pixel gaps. relayout gives every item its pixel offset in the list, totals the content height
 * and picks the first selection, and must run after items are added or resized. onShow then paints
 * the rows shifted by scrollPos, the header and, on overflow, a scroll bar. Up and down work in
 * two steps: onKeyPressed records the direction in pendingKey, and onKeyReleased moves the
 * selection or scrolls. The itemKind letter set by each constructor decides the header, the arrows
 * or scroll bar, and the list geometry.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class ListMenu extends BaseForm {
    /**
     * Controls in display order; selectedIndex and each item's index refer to this ordering.
     */
    public Vector items;
    public int selectedIndex;
    public Control selected = null;
    /**
     * Pixel offset of the visible window into the list, kept within 0..maxScroll by setScrollPos.
     */
    public int scrollPos;
    public int viewHeight;
    public int listY;
    /**
     * Height of all items plus the gaps between them, as totalled by relayout; 1 for an empty
     * list.
     */
    public int contentHeight;
    /**
     * contentHeight minus viewHeight, floored at 0, so 0 means the list cannot scroll.
     */
    public int maxScroll;
    /**
     * Holds 1 after an up press, 2 after a down press, and 0 once the release has been handled. A
     * release whose press was not recorded here does nothing. drawHeader also reads it to pick the
     * arrow frame.
     */
    public int pendingKey;
    private String title;
    public ScrollBar scrollBar;
    public short code;
    public int valueA;
    public int valueB;
    public boolean centered = false;

    public final void setTitle(String name) {
        this.title = BitmapFont.normalize(name);
    }

    public ListMenu(AppContext context, short id, String caption) {
        super(context, id);
        this.items = new Vector();
        BitmapFont.normalize(caption);
        // The 'f' kind reserves 20 pixels for the up and down arrow strips, which drawHeader
        // paints only when the list overflows. This kind has no scroll bar.
        this.viewHeight = this.display.contentHeight - 1 - 16 - 20 - 2;
        this.listY = 27;
        this.itemKind = 'f';
    }

    public ListMenu(AppContext context, short id, String caption, String subtitle) {
        super(context, id);
        this.items = new Vector();
        BitmapFont.normalize(caption);
        this.title = BitmapFont.normalize(subtitle);
        // The 's' kind draws a 12-pixel title strip under the top bar, so the list height and the
        // scroll bar both lose 12 pixels. Form 55 starts with one text block.
        this.viewHeight = this.display.contentHeight - 1 - 16 - 12 - 2;
        this.listY = 29;
        this.scrollBar = new ScrollBar(0, this, (short)(this.display.contentHeight - 16 - 12), 1);
        this.itemKind = 's';
        if (id == 55) {
            this.addTextBlock(3331, 0, super.resources.getString((short)75), "");
        }

    }

    /**
     * Menu form with centred rows. Its items are laid out at once by relayout.
     */
    public ListMenu(AppContext context, short id, String caption, byte barType, byte iconOffset) {
        super(context, id);
        this.items = new Vector();
        // This kind has no title strip, so only the 16-pixel top bar and the margins come off the
        // list height.
        this.viewHeight = this.display.contentHeight - 1 - 16 - 2;
        this.listY = 17;
        this.scrollBar = new ScrollBar(0, this, (short)(this.display.contentHeight - 16), 0);
        this.itemKind = 'm';
        this.centered = true;
        this.addTextBlock(3330 + iconOffset, 0, caption, "");
        this.appendItem(new SoftKeyBar(barType, this));
        this.relayout();
    }

    public final void addTextBlock(int id, int style, String text, String helpText) {
        TextBlock block = new TextBlock(id, this, 20, style);
        TextBlock overflow = null;
        if (block.icon != null) {
            // as many lines as fit beside the icon stay in this block, the next line goes into a second block
            int lines = block.icon.height / block.font.lineHeight + 1;
            TextWrapper wrapper;
            (wrapper = new TextWrapper("", block.textWidth2 - 10, block.font)).maxLines = (byte)lines;
            wrapper.wrapText(text, block.textWidth2 - 10, block.font);
            if (wrapper.lines.size() <= lines) {
                block.setLabel(text);
            } else {
                String head = "";

                int line;
                for(line = 0; line < lines; ++line) {
                    head = head + (String)wrapper.lines.elementAt(line) + 'd';
                }

                String rest = (String)wrapper.lines.elementAt(line);
                block.setLabel(head);
                // The first block is made at least as tall as its icon, so the following row
                // starts below it.
                if (block.height < block.icon.height) {
                    block.setHeight(block.icon.height);
                }

                (overflow = new TextBlock(0, this, 20, 0)).setLabel(rest);
                overflow.centered = false;
                block.centered = false;
            }
        } else {
            block.setLabel(text);
        }

        // Both blocks carry the same help text.
        block.text = helpText;
        this.appendItem(block);
        if (overflow != null) {
            overflow.text = helpText;
            this.appendItem(overflow);
            return;
        }

        // Only a block without an icon is centred. The split case has already returned, with both
        // blocks left-aligned.
        if (block.icon == null) {
            block.centered = true;
        }

    }

    /**
     * Builds an 's' form through the subtitle constructor, so it also gets the scroll bar and the
     * form-55 check. It then replaces the title with the values line from updateTitle and switches
     * to kind 'w'.
     */
    public ListMenu(AppContext context, short id, String caption, int valueA, int valueB, short code) {
        this(context, id, caption, "");
        BitmapFont.normalize(caption);
        this.title = BitmapFont.normalize(caption);
        this.code = code;
        this.valueA = valueA;
        this.valueB = valueB;
        this.updateTitle();
        this.itemKind = 'w';
    }

    /**
     * Recreates the scroll bar with the same geometry the constructors use for that kind. 'f' and
     * any other kind leave scrollBar as it is.
     */
    public final void createScrollBar() {
        switch(this.itemKind) {
            case 'm':
                this.scrollBar = new ScrollBar(0, this, this.display.contentHeight - 16, 0);
                return;
            case 's':
                this.scrollBar = new ScrollBar(0, this, this.display.contentHeight - 16 - 12, 1);
                return;
            case 'w':
                this.scrollBar = new ScrollBar(0, this, this.display.contentHeight - 16 - 12, 1);
                return;
            default:
        }
    }

    /**
     * Rebuilds the title from resource strings 76 and 77, with valueA and valueB converted for the
     * bitmap font. Call it again after changing either value.
     */
    public final void updateTitle() {
        this.title = super.resources.getString((short)76) + BitmapFont.toCodes(Integer.toString(this.valueA)) + super.resources.getString((short)77) + BitmapFont.toCodes(Integer.toString(this.valueB));
    }

    /**
     * Item 456 must exist, or the cast call fails. relayout runs again because the new text can
     * change the block height. This resets scroll and selection.
     */
    public final void setItemText(String text) {
        TextBlock block = (TextBlock)this.findItem(456);
        block.setLabel(text);
        this.relayout();
        this.dirty = true;
    }

    /**
     * Paints the top bar and the kind-specific header, and returns the y just below them. 'f' has
     * no title but draws arrow strips above and below the list when it overflows. 'm' draws
     * nothing more. The other kinds draw an icon band with the title centred on it.
     */
    private int drawHeader() {
        int headerIcon = FitnessCanvas.makeImageKey(2075, 0, 0);
        int y = this.drawTitleBar();
        if (this.itemKind == 'f') {
            if (!this.fitsOnScreen()) {
                int topKey = FitnessCanvas.makeImageKey(2032, 0, 0);
                this.display.drawImageAt(topKey, 0, y);
                this.display.drawImageAt(FitnessCanvas.makeImageKey(2104, 0, 0), this.display.screenWidth / 2 - 18, 16);
                this.display.drawImageAt(FitnessCanvas.makeImageKey(2034, 0, 0), this.display.screenWidth / 2 + 10, 16);
                FitnessCanvas canvas = this.display;
                int key;
                int frame;
                // The up arrow uses frame textMode while an up press is pending and 5 + textMode
                // otherwise; the down arrow below does the same for pendingKey 2.
                if (this.pendingKey == 1) {
                    key = 2069;
                    frame = this.display.textMode;
                } else {
                    key = 2069;
                    frame = 5 + this.display.textMode;
                }

                canvas.drawImageAt(FitnessCanvas.makeImageKey(key, frame, 0), (this.display.screenWidth - 20) / 2, 16);
                int bottomKey = FitnessCanvas.makeImageKey(2161, 0, 0);
                this.display.drawImageAt(bottomKey, 0, this.display.contentHeight - 10);
                this.display.drawImageAt(FitnessCanvas.makeImageKey(2105, 0, 0), this.display.screenWidth / 2 - 18, this.display.contentHeight - 10);
                this.display.drawImageAt(FitnessCanvas.makeImageKey(2106, 0, 0), this.display.screenWidth / 2 + 10, this.display.contentHeight - 10);
                FitnessCanvas bottomCanvas = this.display;
                int bottomArrow;
                int bottomFrame;
                if (this.pendingKey == 2) {
                    bottomArrow = 2103;
                    bottomFrame = this.display.textMode;
                } else {
                    bottomArrow = 2103;
                    bottomFrame = 5 + this.display.textMode;
                }

                bottomCanvas.drawImageAt(FitnessCanvas.makeImageKey(bottomArrow, bottomFrame, 0), (this.display.screenWidth - 20) / 2, this.display.contentHeight - 9);
            }

            return y;
        }

        if (this.itemKind != 'm') {
            this.display.drawIcon(headerIcon, 0, 16);
            int iconHeight = this.display.getIconHeight(headerIcon);
            // The title's vertical centre is half the icon height below y + 1.
            this.display.digitFont.drawCentered(this.title, this.display.centerX, y + 1 + (iconHeight >> 1));
            y += iconHeight;
        }

        return y;
    }

    /**
     * Paints the rows first and the header after them, so the header is drawn over the rows
     * wherever the two overlap.
     */
    public final void onShow() {
        if (this.dirty) {
            this.paintBackground();
        }

        int centerX = this.display.centerX;
        if (!this.fitsOnScreen() && this.scrollBar != null) {
            // When a scroll bar is on the right, rows are centred in the width to the left of it.
            centerX -= this.scrollBar.width >> 1;
        }

        this.layoutRows(centerX);
        this.drawHeader();
        if ((this.itemKind == 's' || this.itemKind == 'w' || this.itemKind == 'm') && !this.fitsOnScreen()) {
            this.scrollBar.setRange(this.scrollPos, this.maxScroll);
            this.scrollBar.dirty = true;
            // The bar sits under the top bar, and for kinds other than 'm' also under the 12-pixel
            // title strip.
            this.scrollBar.paint(this.display.screenWidth - this.scrollBar.width, 16 + (this.itemKind == 'm' ? 0 : 12));
        }

        this.dirty = false;
    }

    /**
     * Example: with maxScroll 40, a target of 56 becomes 40 and -16 becomes 0. dirty is set only
     * when the position actually changes.
     */
    private void setScrollPos(int pos) {
        if (pos > this.maxScroll) {
            pos = this.maxScroll;
        } else if (pos < 0) {
            pos = 0;
        }

        if (this.scrollPos != pos) {
            this.scrollPos = pos;
            this.dirty = true;
        }
    }

    /**
     * Moves the highlight to index, shows or hides the context menu according to the item's
     * iconId, and redraws the item. An index of -1 only drops the highlight and leaves
     * selectedIndex as it was.
     */
    private void selectIndex(int index) {
        if (this.selected != null) {
            this.selected.setSelected(false);
        }

        if (index != -1) {
            this.selectedIndex = index;
            this.selected = (Control)this.items.elementAt(this.selectedIndex);
            this.selected.setSelected(true);
            if (this.selected.iconId == 0) {
                this.display.midlet.hideContextMenu();
            } else {
                this.display.midlet.showContextMenu(this.selected.iconId);
            }

            this.display.drawItem(this.selected);
            return;
        }

        this.selected = null;
    }

    /**
     * The selected item is redrawn at once unless the resources menu is open over the form.
     */
    public final void markDirty() {
        this.dirty = true;
        if (this.selected != null && (super.resources.menu == null || !super.resources.menu.open)) {
            this.display.drawItem(this.selected);
        }

    }

    /**
     * Scrolls so the item's bottom meets the bottom of the view, or so its top meets the top when
     * it is as tall as the view or taller. Example: offset 100, height 30 and viewHeight 80 give
     * scroll position 50, before clamping.
     */
    private void scrollToItemEnd(int index) {
        if (!this.fitsOnScreen()) {
            Control item = (Control)this.items.elementAt(index);
            if (item.height >= this.viewHeight) {
                this.setScrollPos(item.index);
            } else {
                this.setScrollPos(item.index + item.height - this.viewHeight);
            }
        }
    }

    /**
     * Puts the item's top at the top of the view. When the list fits there is nothing to scroll.
     */
    private void scrollToItemStart(int index) {
        if (!this.fitsOnScreen()) {
            this.setScrollPos(((Control)this.items.elementAt(index)).index);
        }
    }

    private boolean fitsOnScreen() {
        if (this.contentHeight <= this.viewHeight) {
            return true;
        }
        return false;
    }

    /**
     * Recomputes every item's offset from the current heights, then resets scrolling to the top
     * and reselects. Example: heights 20 and 30 give offsets 0 and 22 and a contentHeight of 52,
     * because the trailing 2-pixel gap is taken off.
     */
    public final void relayout() {
        this.selected = null;
        int total;
        if (this.items.size() > 0) {
            this.contentHeight = 0;
            for(int index = 0; index < this.items.size(); ++index) {
                Control item = (Control)this.items.elementAt(index);
                item.setSelected(false);
                Control next;
                // The row just above a Button or ToggleControl gets pressed cleared and is
                // repainted. A TextItem draws its divider line only while pressed is set.
                if (index < this.items.size() - 1 && ((next = (Control)this.items.elementAt(index + 1)) instanceof Button || next instanceof ToggleControl)) {
                    item.pressed = false;
                    item.dirty = true;
                }

                item.index = this.contentHeight;
                this.contentHeight += item.height + 2;
            }

            total = this.contentHeight - 2;
        } else {
            total = 1;
        }

        this.contentHeight = total;
        // When 'f' content fits with the 20 arrow pixels added back, those pixels go to the list,
        // since the arrows are only drawn on overflow; listY 17 shows they went there already.
        if (this.itemKind == 'f' && this.listY != 17 && this.contentHeight <= this.viewHeight + 20) {
            this.viewHeight += 20;
            this.listY = 17;
        }

        // scrollPos must be 0 before the selection loop below, because itemVisibility measures
        // against it.
        this.scrollPos = 0;
        this.maxScroll = this.contentHeight - this.viewHeight;
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }

        // Selects the first enabled item among the leading fully visible ones. The loop stops at
        // the first item that is not fully visible, so a list whose visible top rows are all
        // disabled starts with no selection.
        for(int index = 0; index < this.items.size() && this.itemVisibility(index) == 2; ++index) {
            if (((Control)this.items.elementAt(index)).enabled) {
                this.selectIndex(index);
                break;
            }
        }

        if (this.items.size() != 0 && this.selected != null) {
            this.display.drawItem(this.selected);
            return;
        }

        // With nothing selected, the display text is cleared.
        this.display.setText("");
    }

    /**
     * Linear search that returns the first item with that id, or null.
     */
    public final Control findItem(int id) {
        for(int index = 0; index < this.items.size(); ++index) {
            if (((Control)this.items.elementAt(index)).id == id) {
                return (Control)this.items.elementAt(index);
            }
        }

        return null;
    }

    public final Control itemAt(int index) {
        return (Control)this.items.elementAt(index);
    }

    private void clearSelection() {
        this.selectedIndex = -1;
        if (this.selected != null) {
            this.selected.setSelected(false);
            this.selected = null;
        }

        this.display.setText("");
    }

    /**
     * An id that is not found is passed on as -1.
     */
    public final void selectItemById(int id, boolean enabled) {
        int found = -1;
        for(int index = 0; index < this.items.size(); ++index) {
            if (((Control)this.items.elementAt(index)).id == id) {
                found = index;
                break;
            }
        }

        this.selectItem(found, enabled);
    }

    /**
     * With show set, selects the nearest enabled item and scrolls it into view, or runs relayout
     * when no item is enabled. With show clear, it only drops the selection if index is the
     * selected one. Example: with enabled flags false, true, false and index 2, the forward scan
     * reaches 3, steps back to 2, then the backward scan stops at 1.
     */
    public final void selectItem(int index, boolean show) {
        if (show && index != -1) {
            // nearest enabled item at or after index, else the nearest one before it
            for(; index < this.items.size() && !((Control)this.items.elementAt(index)).enabled; ++index) {
            }

            if (index == this.items.size()) {
                --index;
            }

            for(; index >= 0 && !((Control)this.items.elementAt(index)).enabled; --index) {
            }

            if (index != -1) {
                this.selectIndex(index);
                this.scrollToItemEnd(index);
                return;
            }

            this.relayout();
            return;
        }

        if (index == this.selectedIndex) {
            this.clearSelection();
        }

    }

    /**
     * Up (1) and down (6) only record pendingKey here; the move happens in onKeyReleased. Digit
     * keys 48..57 and actions 2, 5 and 8 go to the selected item if there is one. A clickable
     * selected item receives every key.
     */
    public final void onKeyPressed(int key, int action) {
        // Kind 't' also forwards up and down to text block 456 before the usual handling.
        if (this.itemKind == 't' && (action == Canvas.UP || action == Canvas.DOWN)) {
            ((TextBlock)this.findItem(456)).onKey(key, action);
        }

        if (this.selected == null || !this.selected.clickable) {
            if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
                if (this.selected == null) {
                    return;
                }
            } else {
                switch(action) {
                    case Canvas.UP:
                        this.pendingKey = 1;
                        return;
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                    case Canvas.FIRE:
                        if (this.selected != null) {
                            break;
                        }
                        return;
                    case Canvas.DOWN:
                        this.pendingKey = 2;
                        return;
                    default:
                        return;
                }
            }
        }

        this.selected.onKey(key, action);
    }

    /**
     * Returns the nearest enabled item before the selection, or -1 when there is none or nothing
     * is selected.
     */
    private int findPrevSelectable() {
        if (this.selectedIndex != -1) {
            for(int index = this.selectedIndex - 1; index >= 0; --index) {
                if (((Control)this.items.elementAt(index)).enabled) {
                    return index;
                }
            }
        }

        return -1;
    }

    /**
     * Returns the nearest enabled item after the selection, or -1 when there is none or nothing is
     * selected.
     */
    private int findNextSelectable() {
        if (this.selectedIndex != -1) {
            for(int index = this.selectedIndex + 1; index < this.items.size(); ++index) {
                if (((Control)this.items.elementAt(index)).enabled) {
                    return index;
                }
            }
        }

        return -1;
    }

    // 0 = out of view, 1 = partly visible, 2 = fully visible
    private int itemVisibility(int index) {
        if (index == -1) {
            return 0;
        } else if (this.fitsOnScreen()) {
            return 2;
        } else {
            Control item = (Control)this.items.elementAt(index);
            // Example: scrollPos 40 with an item at offset 30 and height 20 gives top -10 and
            // bottom 10, so the item is partly visible.
            int top = item.index - this.scrollPos;
            int bottom = top + item.height;
            if (bottom >= 0 && top <= this.viewHeight) {
                return bottom > this.viewHeight || top < 0 ? 1 : 2;
            } else {
                return 0;
            }
        }
    }

    /**
     * Scrolls up by 16 pixels, or by a page less 10 when menuSource uses layoutMode 2. At the top
     * it wraps to the bottom only with circular scrolling. If the selection is no longer fully
     * visible, the last fully visible enabled item is selected instead.
     */
    private void scrollUp() {
        if (this.scrollPos == 0) {
            if (this.display.midlet.options_use_circle_scrolling) {
                this.setScrollPos(this.maxScroll);
                this.clearSelection();
            }
        } else {
            int target;
            if (super.resources.menuSource != null && super.resources.menuSource.layoutMode == 2) {
                target = this.scrollPos - this.viewHeight + 10;
            } else {
                target = this.scrollPos - 16;
            }

            this.setScrollPos(target);
        }

        if (this.itemVisibility(this.selectedIndex) != 2) {
            this.clearSelection();

            for(int index = this.items.size() - 1; index >= 0; --index) {
                if (this.itemVisibility(index) == 2 && ((Control)this.items.elementAt(index)).enabled) {
                    this.selectIndex(index);
                    return;
                }
            }
        }

    }

    /**
     * Mirror of scrollUp: it steps down and, when the selection leaves the view, picks the first
     * fully visible enabled item.
     */
    private void scrollDown() {
        if (this.scrollPos == this.maxScroll) {
            if (this.display.midlet.options_use_circle_scrolling) {
                this.setScrollPos(0);
                this.clearSelection();
            }
        } else {
            int target;
            if (super.resources.menuSource != null && super.resources.menuSource.layoutMode == 2) {
                target = this.scrollPos + this.viewHeight - 10;
            } else {
                target = this.scrollPos + 16;
            }

            this.setScrollPos(target);
        }

        if (this.itemVisibility(this.selectedIndex) != 2) {
            this.clearSelection();

            for(int index = 0; index < this.items.size(); ++index) {
                if (this.itemVisibility(index) == 2 && ((Control)this.items.elementAt(index)).enabled) {
                    this.selectIndex(index);
                    return;
                }
            }
        }

    }

    /**
     * Performs the moves that onKeyPressed only recorded. Up or down acts only when pendingKey
     * holds the same direction, and pendingKey is then reset to 0.
     */
    public final void onKeyReleased(int key, int action) {
        if (this.itemKind == 't' && (action == Canvas.UP || action == Canvas.DOWN)) {
            ((TextBlock)this.findItem(456)).onAction(key, action);
        }

        // In form 47 with nothing selected, left and right go to item 234, which must exist.
        if (this.formId == 47 && this.selected == null && (action == Canvas.LEFT || action == Canvas.RIGHT)) {
            this.findItem(234).onKey(key, action);
        }

        if (this.selected == null || !this.selected.clickable) {
            if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
                if (this.selected == null) {
                    return;
                }
            } else {
                switch(action) {
                    case Canvas.UP:
                        if (this.pendingKey == 1) {
                            int prev = this.findPrevSelectable();
                            // With no enabled item above, a list that fits wraps to the last
                            // enabled item, but only with circular scrolling; an overflowing list
                            // scrolls up a step instead.
                            if (prev == -1) {
                                if (this.fitsOnScreen()) {
                                    if (this.display.midlet.options_use_circle_scrolling) {
                                        this.clearSelection();

                                        for(int index = this.items.size() - 1; index >= 0; --index) {
                                            if (((Control)this.items.elementAt(index)).enabled) {
                                                this.selectIndex(index);
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    this.scrollUp();
                                }
                            } else {
                                // A hidden target scrolls the list a step, and a partly visible
                                // one is scrolled to its start. The target is selected only if
                                // that made it fully visible, so reaching it may take several
                                // presses.
                                switch(this.itemVisibility(prev)) {
                                    case 0:
                                        this.scrollUp();
                                        break;
                                    case 1:
                                        this.scrollToItemStart(prev);
                                        break;
                                    default:
                                        break;
                                }

                                if (this.itemVisibility(prev) == 2) {
                                    this.selectIndex(prev);
                                }
                            }

                            this.pendingKey = 0;
                            return;
                        }

                        return;
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                    case Canvas.FIRE:
                        if (this.selected != null) {
                            break;
                        }
                        return;
                    case Canvas.DOWN:
                        if (this.pendingKey == 2) {
                            int next = this.findNextSelectable();
                            // Same handling downward: it wraps to the first enabled item, and a
                            // partly visible target is scrolled so that its end shows.
                            if (next == -1) {
                                if (this.fitsOnScreen()) {
                                    if (this.display.midlet.options_use_circle_scrolling) {
                                        this.clearSelection();

                                        for(int index = 0; index < this.items.size(); ++index) {
                                            if (((Control)this.items.elementAt(index)).enabled) {
                                                this.selectIndex(index);
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    this.scrollDown();
                                }
                            } else {
                                switch(this.itemVisibility(next)) {
                                    case 0:
                                        this.scrollDown();
                                        break;
                                    case 1:
                                        this.scrollToItemEnd(next);
                                        break;
                                    default:
                                        break;
                                }

                                if (this.itemVisibility(next) == 2) {
                                    this.selectIndex(next);
                                }
                            }

                            this.pendingKey = 0;
                            return;
                        }

                        return;
                    default:
                        return;
                }
            }
        }

        // Clickable items receive every key here. Digits, left, right and fire reach the selected
        // item's onAction whenever something is selected.
        this.selected.onAction(key, action);
    }

    /**
     * Items appended later get no position until relayout runs again.
     */
    public final void appendItem(Control item) {
        this.items.addElement(item);
    }

    public final void insertItem(Control item, int index) {
        this.items.insertElementAt(item, index);
    }

    /**
     * Paints every item that is at least partly visible, centred horizontally on centerX, at its
     * offset minus scrollPos below listY. Centred forms that fit add half the spare height; for
     * example, viewHeight 100 and contentHeight 60 give an offset of 20.
     */
    private void layoutRows(int centerX) {
        int offset = 0;
        if (this.centered && this.fitsOnScreen()) {
            offset = this.viewHeight - this.contentHeight >> 1;
        }

        for(int index = 0; index < this.items.size(); ++index) {
            if (this.itemVisibility(index) != 0) {
                Control item = (Control)this.items.elementAt(index);
                item.paint(centerX - (item.width >> 1), item.index - this.scrollPos + this.listY + offset);
            }
        }

    }

    /**
     * Each load advances every item's animation by one tick.
     */
    public final void onLoad() {
        super.onLoad();

        for(int index = 0; index < this.items.size(); ++index) {
            ((Control)this.items.elementAt(index)).tick();
        }

    }

    /**
     * Adds a button labelled with resource string 78, with help text 79 and action type 2. Its
     * style argument is the form's itemKind.
     */
    public final void onAfterBuild() {
        Button button = new Button(0, this, this.itemKind);
        button.setLabel(super.resources.getString((short)78));
        button.text = super.resources.getString((short)79);
        button.actionType = 2;
        this.appendItem(button);
    }

    public final Control getFocusItem() {
        return this.selected;
    }

    public final int getCurrentIndex() {
        return this.selectedIndex;
    }

    /**
     * Offsets of the remaining items stay stale until relayout runs.
     */
    public final void removeItem(Control item) {
        this.items.removeElement(item);
    }

    /**
     * On hide, the last enabled item becomes the selection, found by selectItem's backward scan.
     */
    public final void onHide() {
        this.selectItem(this.items.size() - 1, true);
    }
}
