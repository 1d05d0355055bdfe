/*
 * Lays out nine menu items as a grid of icons at most three columns wide, moves a cursor through
 * it and paints the visible rows with a highlight frame on the current cell. The constructor runs
 * layoutGrid on the full width, and if not every row fits it creates a ScrollBar and lays out
 * again on the narrower width. onKeyPressed moves cursorCol, cursorRow and scrollOffset,
 * recomputes selected from them and updates the display label, and onKeyReleased then acts on
 * selected. onShow repaints the background and title only when dirty, and otherwise leaves it to
 * paintCursor, which draws only while cursorDirty is set.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class GridMenu extends BaseForm
{
    /**
     * Created only when the rows do not all fit; every use below checks it for null.
     */
    private ScrollBar scrollBar;
    private boolean locked;
    /**
     * Item count, matching the nine entries in each parallel array below, which are all indexed by
     * selected.
     */
    private byte total;
    private byte columns;
    private byte rows;
    /**
     * Horizontal spacing; layoutGrid replaces it so that columns + 1 equal gaps share the width
     * left over by the cells.
     */
    private int gap;
    private int topMargin;
    private int cursorCol;
    /**
     * Row of the cursor within the visible window; the absolute row is cursorRow + scrollOffset.
     */
    private int cursorRow;
    private int scrollOffset;
    private int visibleRows;
    private int cellWidth;
    private int cellHeight;
    private String[] labels;
    private short[] keyCodes;
    private int[] iconsA;
    private int[] iconsB;
    /**
     * Always equal to cursorCol + columns * (cursorRow + scrollOffset) after a key press or
     * selectItem.
     */
    private int selected;
    private boolean cursorDirty;
    
    public GridMenu(final AppContext midlet) {
        super(midlet, (short)1001);
        this.scrollBar = null;
        this.locked = false;
        this.total = 9;
        this.gap = 2;
        this.topMargin = 2;
        this.cursorCol = 0;
        this.cursorRow = 0;
        this.scrollOffset = 0;
        this.cellWidth = 42;
        this.cellHeight = 42;
        this.keyCodes = new short[] { 27, 29, 74, 41, 30, 91, 85, 39, 0 };
        this.iconsA = new int[] { FitnessCanvas.makeImageKey(2141, 0, 0), FitnessCanvas.makeImageKey(2147, 0, 0), FitnessCanvas.makeImageKey(2139, 0, 0), FitnessCanvas.makeImageKey(2145, 0, 0), FitnessCanvas.makeImageKey(2143, 0, 0), FitnessCanvas.makeImageKey(2096, 0, 0), FitnessCanvas.makeImageKey(2138, 0, 0), FitnessCanvas.makeImageKey(2144, 0, 0), FitnessCanvas.makeImageKey(2140, 0, 0) };
        this.iconsB = new int[] { FitnessCanvas.makeImageKey(2127, 0, 0), FitnessCanvas.makeImageKey(2126, 0, 0), FitnessCanvas.makeImageKey(2129, 0, 0), FitnessCanvas.makeImageKey(2131, 0, 0), FitnessCanvas.makeImageKey(2130, 0, 0), FitnessCanvas.makeImageKey(2132, 0, 0), FitnessCanvas.makeImageKey(2124, 0, 0), FitnessCanvas.makeImageKey(2137, 0, 0), FitnessCanvas.makeImageKey(2125, 0, 0) };
        this.selected = 0;
        this.cursorDirty = true;
        this.labels = new String[] { midlet.getString((short)80), midlet.getString((short)81), midlet.getString((short)88), midlet.getString((short)82), midlet.getString((short)86), midlet.getString((short)84), midlet.getString((short)85), midlet.getString((short)83), midlet.getString((short)87) };
        this.itemKind = 'i';
        new String(midlet.getString((short)89));
        // Sixteen pixels are held back from the height, the same offset paintCursor adds to every
        // cell's y position.
        this.layoutGrid(this.display.screenWidth, this.display.contentHeight - 16);
        if (this.visibleRows < this.rows) {
            // not all rows fit: reset gaps and make room for a scroll bar
            this.topMargin = 2;
            this.gap = 2;
            this.scrollBar = new ScrollBar(0, this, this.display.contentHeight - 16, 1);
            // layoutGrid reads gap and topMargin before overwriting them, so the reset above makes
            // this pass start from the same spacing as the first.
            this.layoutGrid(this.display.screenWidth - this.scrollBar.width, this.display.contentHeight - 16);
        }
        // With three columns and at least two visible rows, the cursor starts on the middle cell,
        // index 1 + 3 * 1 = 4.
        if (this.visibleRows > 1 && this.columns == 3) {
            this.cursorCol = 1;
            this.cursorRow = 1;
            this.selected = 4;
        }
        if (this.scrollBar != null) {
            this.scrollBar.setEnabled(true);
            // The first argument follows the cursor's starting row, as selectItem also passes the
            // current row.
            this.scrollBar.setRange((this.columns == 3) ? 1 : 0, this.rows - 1);
        }
        this.display.setText(this.labels[this.selected]);
        // When options_sex is 0, only the first item's icon is replaced, and only in the set this
        // screen size uses.
        if (this.display.midlet.options_sex == 0) {
            if (this.display.largeScreen) {
                this.iconsA[0] = FitnessCanvas.makeImageKey(2142, 0, 0);
            }
            else {
                this.iconsB[0] = FitnessCanvas.makeImageKey(2151, 0, 0);
            }
        }
    }
    
    /**
     * Worked example with a 42-pixel cell, gap 2 and width 176: columns = 176 / 44 = 4, capped to
     * 3; rows = 3; gap = (176 - 126) / 4 = 12. With height 192, 3 * 44 + 2 = 134 fits, so
     * visibleRows = 3 and topMargin = (192 - 126) / 4 = 16.
     */
    private void layoutGrid(final int screenWidth, final int screenHeight) {
        final int key = FitnessCanvas.makeImageKey(this.display.largeScreen ? 2097 : 2128, 0, 0);
        this.cellWidth = this.display.getIconWidth(key);
        this.cellHeight = this.display.getIconHeight(key);
        this.columns = (byte)(screenWidth / (this.cellWidth + this.gap));
        if (this.columns > 3) {
            this.columns = 3;
        }
        // Rounds up, so nine items in two columns give 4 rows, then 5 because 8 < 9.
        this.rows = (byte)(this.total / this.columns);
        if (this.columns * this.rows < this.total) {
            ++this.rows;
        }
        this.gap = (screenWidth - this.cellWidth * this.columns) / (this.columns + 1);
        if (this.rows * (this.cellHeight + this.topMargin) + this.topMargin > screenHeight) {
            // Only whole rows with their margins are counted; the remainder is spread as topMargin
            // below.
            this.visibleRows = (screenHeight - this.topMargin) / (this.cellHeight + this.topMargin);
        }
        else {
            this.visibleRows = this.rows;
        }
        this.topMargin = (screenHeight - this.cellHeight * this.visibleRows) / (this.visibleRows + 1);
    }
    
    /**
     * Key 8 sets locked and falls into case 2, which then returns. Once locked, every navigation
     * key returns early, so the selection, label and cursorDirty stay as they were.
     */
    public final void onKeyPressed(final int keyCode, final int gameAction) {
        // Cases follow the MIDP game actions: 2 left, 5 right, 1 up, 6 down, 8 fire.
        switch (gameAction) {
            case 8: {
                this.locked = true;
            }
            case 2: {
                if (this.locked) {
                    return;
                }
                if (this.cursorCol > 0) {
                    --this.cursorCol;
                    break;
                }
                break;
            }
            case 1: {
                if (this.locked) {
                    return;
                }
                // Up acts only above absolute row 0; it moves within the window first and scrolls
                // only from its top row.
                if (this.cursorRow + this.scrollOffset > 0) {
                    if (this.cursorRow > 0) {
                        --this.cursorRow;
                    }
                    else {
                        --this.scrollOffset;
                    }
                    if (this.scrollBar != null) {
                        this.scrollBar.onKey(keyCode, gameAction);
                    }
                    break;
                }
                break;
            }
            case 5: {
                if (this.locked) {
                    return;
                }
                // The selected < 8 test keeps the cursor off cells past the last item; with two
                // columns item 8 sits alone in column 0 of row 4.
                if (this.cursorCol < this.columns - 1 && this.selected < 8) {
                    ++this.cursorCol;
                    break;
                }
                break;
            }
            case 6: {
                if (this.locked) {
                    return;
                }
                if (this.cursorRow + this.scrollOffset < this.rows - 1) {
                    if (this.cursorRow < this.visibleRows - 1) {
                        ++this.cursorRow;
                    }
                    else {
                        ++this.scrollOffset;
                    }
                    // Moving down into a short last row snaps to column 0; with two columns,
                    // selected 7 gives 7 + 2 = 9, so the cursor lands on item 8.
                    if (this.selected + this.columns >= 9) {
                        this.cursorCol = 0;
                    }
                    if (this.scrollBar != null) {
                        this.scrollBar.onKey(keyCode, gameAction);
                    }
                    break;
                }
                break;
            }
        }
        final int index;
        // The label is rewritten only when the computed index differs from selected.
        if ((index = this.cursorCol + this.columns * (this.cursorRow + this.scrollOffset)) != this.selected) {
            this.selected = index;
            this.display.setText(this.labels[this.selected]);
        }
        this.cursorDirty = true;
    }
    
    /**
     * Event 8 acts only after key 8 has locked the menu. Item 8 calls closeGrid and every other item
     * advances with its entry in keyCodes.
     */
    public final void onKeyReleased(final int keyCode, final int gameAction) {
        if (gameAction == Canvas.FIRE) {
            if (!this.locked) {
                return;
            }
            if (this.selected != 8) {
                // Each item's keyCodes entry is passed to advance; item 8's entry is never used
                // because that item calls closeGrid instead.
                super.resources.advance(this.keyCodes[this.selected]);
                return;
            }
            super.resources.closeGrid();
        }
    }
    
    /**
     * Forces onShow to repaint the full background and also lets paintCursor redraw the cells.
     */
    public final void markDirty() {
        this.dirty = true;
        this.cursorDirty = true;
    }
    
    public final void onShow() {
        // When only the cursor changed, the background and title are left as they are and just the
        // cells are redrawn.
        if (!this.dirty) {
            this.paintCursor();
            return;
        }
        this.display.graphics.setColor(this.display.backgroundColor);
        this.display.graphics.fillRect(0, 0, this.display.screenWidth, this.display.contentHeight);
        final int key;
        final int iconWidth = this.display.getIconWidth(key = FitnessCanvas.makeImageKey(2038, 0, 0));
        final int iconHeight = this.display.getIconHeight(key);
        // Tiles the background image, adding one tile per axis to cover the remainder; width 176
        // with 40-pixel tiles draws 176 / 40 + 1 = 5 columns.
        for (int col = 0; col < this.display.screenWidth / iconWidth + 1; ++col) {
            for (int row = 0; row < this.display.contentHeight / iconHeight + 1; ++row) {
                this.display.drawImageAt(key, col * iconWidth, row * iconHeight);
            }
        }
        this.drawTitleBar();
        if (this.scrollBar != null) {
            this.scrollBar.paint(this.display.screenWidth - this.scrollBar.width, 16);
        }
        this.paintCursor();
    }
    
    private void paintCursor() {
        if (!this.cursorDirty) {
            return;
        }
        int frameKey;
        int highlightId;
        if (this.display.largeScreen) {
            frameKey = FitnessCanvas.makeImageKey(2097, 0, 0);
            highlightId = 2100;
        }
        else {
            frameKey = FitnessCanvas.makeImageKey(2128, 0, 0);
            highlightId = 2148;
        }
        final int key = FitnessCanvas.makeImageKey(highlightId, 0, 0);
        // The highlight is drawn first, 3 pixels up and left of the cursor's cell, so the frame
        // and icon drawn later sit on top of it.
        this.display.drawIcon(key, this.gap - 3 + this.cursorCol * (this.cellWidth + this.gap), this.topMargin - 3 + this.cursorRow * (this.cellHeight + this.topMargin) + 16);
        for (int i = 0; i < this.columns; ++i) {
            // Only rows inside the scroll window are drawn, and index < 9 skips the empty cells of
            // a short last row.
            for (int j = this.scrollOffset; j < this.scrollOffset + this.visibleRows; ++j) {
                final int index;
                if ((index = i + this.columns * j) < 9) {
                    final int cellX = this.gap + i * (this.cellWidth + this.gap);
                    // Rows are placed relative to scrollOffset, so the first visible row is drawn
                    // at topMargin + 16.
                    final int cellY = this.topMargin + (j - this.scrollOffset) * (this.cellHeight + this.topMargin) + 16;
                    FitnessCanvas display;
                    int iconKey;
                    if (this.display.largeScreen) {
                        if (i == this.cursorCol && j - this.scrollOffset == this.cursorRow) {
                            // frameKey + 1 is the selected frame. An icon key + 1 is the
                            // unselected variant of that icon.
                            this.display.drawIcon(frameKey + 1, cellX, cellY);
                            display = this.display;
                            iconKey = this.iconsA[index];
                        }
                        else {
                            this.display.drawIcon(frameKey, cellX, cellY);
                            display = this.display;
                            iconKey = this.iconsA[index] + 1;
                        }
                    }
                    else if (i == this.cursorCol && j - this.scrollOffset == this.cursorRow) {
                        this.display.drawIcon(frameKey + 1, cellX, cellY);
                        display = this.display;
                        iconKey = this.iconsB[index];
                    }
                    else {
                        this.display.drawIcon(frameKey, cellX, cellY);
                        display = this.display;
                        iconKey = this.iconsB[index] + 1;
                    }
                    // The icon is inset 3 pixels into its frame on both axes.
                    display.drawIcon(iconKey, cellX + 3, cellY + 3);
                }
            }
        }
    }
    
    /**
     * Same formula as selected, recomputed from the cursor and scroll state.
     */
    public final int getCurrentIndex() {
        return (this.cursorRow + this.scrollOffset) * this.columns + this.cursorCol;
    }
    
    public final void selectItem(final int index, final boolean visible) {
        // Worked example with 3 columns, 3 rows and 2 visible: index 7 gives row 2 and column 1;
        // row 2 is at least 3 - 2, so scrollOffset becomes 1 and cursorRow 1.
        final int row = index / this.columns;
        this.cursorCol = index % this.columns;
        if (row >= this.visibleRows) {
            if (row >= this.rows - this.visibleRows) {
                this.scrollOffset = this.rows - this.visibleRows;
                this.cursorRow = row - this.scrollOffset;
            }
            else {
                // A row below the window but before the last full page is scrolled to the top of
                // the window.
                this.scrollOffset = row;
                this.cursorRow = 0;
            }
        }
        else {
            this.scrollOffset = 0;
            this.cursorRow = row;
        }
        final int newSelected;
        if ((newSelected = this.cursorCol + this.columns * (this.cursorRow + this.scrollOffset)) != this.selected) {
            this.selected = newSelected;
            this.display.setText(this.labels[this.selected]);
        }
        if (this.scrollBar != null) {
            // The scroll bar receives the absolute row, not the row within the window.
            this.scrollBar.setRange(row, this.rows - 1);
        }
        // A jump can change the scroll window, so both the full repaint and the cell layer are
        // requested.
        this.markDirty();
    }
}
