/*
 * Draws a horizontal row of icon cells, one per command, spread evenly across the screen. The MIDP
 * game actions LEFT (2) and RIGHT (5) move the highlight, which stops at either end, and show that
 * item's text on the canvas; FIRE (8) passes the selected command to the midlet's commandAction.
 */
package unnamed;

import Main.FitnessMidlet;

public final class SelectionList extends Control {

	/**
	 * Image key of the highlight frame; its size sets frameWidth, frameHeight and the control's
	 * height.
	 */
	public int selector;
	public int[] itemIds;
	public int selectedIndex;
	public FitnessMidlet.NamedCommand[] items;

	public int itemCount;

	public int itemGap;
	public int itemWidth;
	public int startOffset;
	public int frameWidth;
	public int frameHeight;
	public int frameId;

	/**
	 * The itemCount argument is a capacity: the arrays are fixed at that size, while the field
	 * itemCount starts at 0 and counts the items added.
	 */
	public SelectionList(int id, BaseForm form, int itemCount) {
		super(id, form);
		this.selectedIndex = 0;
		this.itemCount = 0;
		this.width = this.screen.screenWidth;

		this.itemWidth = 0;

		this.itemIds = new int[itemCount];
		this.items = new FitnessMidlet.NamedCommand[itemCount];

		if (this.screen.largeScreen) {
			this.frameId = FitnessCanvas.makeImageKey(2097, 0, 0);
			selector = FitnessCanvas.makeImageKey(2100, 0, 0);
		} else {
			this.frameId = FitnessCanvas.makeImageKey(2128, 0, 0);
			selector = FitnessCanvas.makeImageKey(2148, 0, 0);
		}

		this.frameWidth = this.screen.getIconWidth(this.selector);
		this.frameHeight = this.screen.getIconHeight(this.selector);

		this.height = this.frameHeight;
	}

	/**
	 * Gap and start offset are worked out again on each add. Example: a 243-pixel screen with
	 * 40-pixel frames and 3 items gives gap (243-120)/4 = 30 and startOffset (243-120-120)/2 = 1,
	 * which takes half of what integer division left over.
	 */
	public final void addItem(int iconKey, FitnessMidlet.NamedCommand command) {
		if (this.itemCount == 0)
			this.text = command.text;
		this.itemIds[this.itemCount] = iconKey;
		this.items[this.itemCount] = command;
		this.itemCount++;
		this.screen.getIconHeight(iconKey);
		this.itemWidth = this.screen.getIconWidth(this.frameId);
		// spread the items evenly across the screen
		this.itemGap = (this.screen.screenWidth - this.itemWidth * this.itemCount) / (this.itemCount + 1);
		this.startOffset = (this.screen.screenWidth - this.itemWidth * this.itemCount - this.itemGap * (this.itemCount + 1)) / 2;
	}

	public final void invalidate() {
		this.dirty = true;
	}

	public final void onKey(int keyCode, int gameAction) {
		switch (gameAction) {
			case 0x0002: 
				if (this.selectedIndex > 0)
					this.selectedIndex--;
				this.dirty = true;
				break;
			case 0x0005: 
				if (this.selectedIndex < this.itemCount - 1)
					this.selectedIndex++;
				this.dirty = true;
				break;
		}
		// Needs at least one item. The canvas text changes only when the control is dirty, and
		// LEFT or RIGHT set that flag even when the index is already at an end.
		this.text = this.items[this.selectedIndex].text;
		if (this.dirty)
			this.screen.setText(this.items[this.selectedIndex].text);
	}

	public final void onAction(int keyCode, int gameAction) {
		switch (gameAction) {
			case 0x0008: 
				this.screen.midlet.commandAction(this.items[this.selectedIndex], null);
				break;
		}
	}

	/**
	 * The white fill covers the selector-sized area from 3 pixels up and left, erasing an old
	 * highlight before the frame and, when selected, the selector are drawn.
	 */
	private void drawCell(int pos, int horizontalMidpoint, boolean selected) {
		this.screen.graphics.setColor(255, 255, 255);
		this.screen.graphics.fillRect(pos - 3, horizontalMidpoint - 3, this.frameWidth, this.frameHeight);
		this.screen.drawIcon(this.frameId, pos, horizontalMidpoint);
		if (selected)
			this.screen.drawIcon(this.selector, pos - 3, horizontalMidpoint - 3);
	}

	public final void paint(int x, int y) {
		if (!this.dirty && !this.owner.dirty) {
			return;
		}
		this.dirty = false;
		int left = x + this.itemGap + this.startOffset;
		for (int l = 0; l < this.itemCount; l++) {
			// The highlight shows only while the control itself is selected.
			boolean selected = l == this.selectedIndex && this.selected;
			this.drawCell(left, y, selected);
			this.screen.drawIcon(this.itemIds[l], left + 4, y + 4);
			left += this.itemGap + this.itemWidth;
		}

	}

}
