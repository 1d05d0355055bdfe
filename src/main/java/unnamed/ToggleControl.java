/*
 * Joins two Buttons into one item. Their labels and texts are resource strings chosen by the
 * owner's ListMenu values, so the owner must be a ListMenu. Selection prefers the right button.
 * LEFT and RIGHT game actions move focus between the buttons and show the chosen text, and FIRE is
 * passed on to the focused button. When leftActive is false, only the right button is painted,
 * centred.
 */
package unnamed;

public final class ToggleControl extends Control {

	public boolean leftActive;
	public Button rightOption;
	public Button leftOption;

	public ToggleControl(int id, BaseForm owner, short stringId) {
		super(id, owner);

		this.leftActive = true;

		this.leftOption = new Button(0, owner, 'a');

		if (((ListMenu) owner).valueA == 1) {
			this.leftOption.setLabel(owner.resources.getString((short) 12));
			this.leftOption.text = owner.resources.getString((short) 13);
		} else {
			this.leftOption.setLabel(owner.resources.getString((short) 14));
			this.leftOption.text = owner.resources.getString((short) 15);
		}

		this.leftOption.iconId = 2;
		this.rightOption = new Button(id, owner, 'b');

		if (((ListMenu) owner).valueA == ((ListMenu) owner).valueB) {
			this.rightOption.setLabel(owner.resources.getString((short) 17));
			this.rightOption.text = owner.resources.getString((short) 16);
		} else {
			this.rightOption.setLabel(owner.resources.getString((short) 18));
			this.rightOption.text = owner.resources.getString((short) 19);
		}

		this.rightOption.iconId = 51;
		this.rightOption.value = stringId;
		this.width = this.screen.screenWidth - 10;
		this.height = 14;
	}

	/**
	 * The vertical offsets are (height - button height) >> 1, because subtraction binds tighter
	 * than the shift; with height 14 and a 10-pixel button that gives 2. Both buttons are marked
	 * dirty so they repaint whenever this control does.
	 */
	public final void paint(int x, int y) {
		if (!this.dirty && !this.owner.dirty)
			return;
		this.dirty = false;
		this.leftOption.dirty = true;
		this.rightOption.dirty = true;
		if (this.leftActive) {
			this.leftOption.paint(x + 5, y + (this.height - this.leftOption.height >> 1));
			this.rightOption.paint((x + this.width - 5) - this.rightOption.width, y + (this.height - this.rightOption.height >> 1));
		} else {
			this.rightOption.paint(x + (this.width - this.rightOption.width >> 1), y + (this.height - this.rightOption.height >> 1));
		}
	}

	/**
	 * Selecting focuses the right button if it is enabled, else the left, and copies that button's
	 * text; deselecting clears both buttons.
	 */
	public final boolean setSelected(boolean selected) {
		if (!this.enabled && selected)
			return false;

		this.selected = selected;

		if (!selected) {
			this.leftOption.setSelected(false);
			this.rightOption.setSelected(false);
		} else if (this.rightOption.enabled) {
			this.rightOption.setSelected(true);
			this.text = this.rightOption.text;
		} else {
			this.leftOption.setSelected(true);
			this.text = this.leftOption.text;
		}
		this.invalidate();

		return true;
	}

	public final void onKey(int keyCode, int gameAction) {
		switch (gameAction) {
			case 0x0002: 
				// The left button can take focus only while leftActive, which matches paint, since
				// paint hides it otherwise.
				if (this.leftOption.enabled && this.leftActive) {
					this.leftOption.setSelected(true);
					this.text = this.leftOption.text;
					this.screen.setText(this.text);
					this.rightOption.setSelected(false);
				}

				break;

			case 0x0005: 
				if (this.rightOption.enabled) {
					this.leftOption.setSelected(false);
					this.rightOption.setSelected(true);
					this.text = this.rightOption.text;
					this.screen.setText(this.text);
				}

				break;

			// FIRE goes to whichever button is selected; here it is passed on without the
			// clickable check that onAction applies.
			case 0x0008: 
				if (this.leftOption.selected)
					this.leftOption.onKey(keyCode, gameAction);
				else if (this.rightOption.selected)
					this.rightOption.onKey(keyCode, gameAction);
				break;
		}
		this.dirty = true;
	}

	public final void onAction(int keyCode, int gameAction) {
		switch (gameAction) {
			case 0x0002: 
				break;

			case 0x0005: 
				break;

			case 0x0008: 
				if (this.leftOption.selected && this.leftOption.clickable)
					this.leftOption.onAction(keyCode, gameAction);
				else if (this.rightOption.selected && this.rightOption.clickable)
					this.rightOption.onAction(keyCode, gameAction);
				break;
		}
		this.dirty = true;
	}
}
