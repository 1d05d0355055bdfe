/*
 * Base form item that other controls extend: it holds size, selection, text and icon state plus
 * references to its owner form, the canvas and a font. The setters mark the item dirty, so paint
 * code can tell it must be redrawn.
 */
package unnamed;

/**
 *
 * Basic Form item
 *
 */
public class Control {

	// fields
	public int id;
	public int index;
	public int value;
	public byte spacing;
	public boolean clickable;
	public short delay;

	public int width;
	public int height;

	public byte decoration;

	public byte iconId;
	public boolean selected;
	public boolean enabled;
	public boolean dirty;

	public int mode;
	public String label;
	public String text;
	public int textWidth;

	public boolean pressed;

	// references
	public BaseForm owner;
	public FitnessCanvas screen;
	public BitmapFont font;

	public Control(int id, BaseForm owner) {

		this.dirty = true;
		this.decoration = 0;
		this.spacing = 0;
		this.delay = 10;
		this.pressed = false;

		this.id = id;
		this.owner = owner;
		this.screen = owner.display;
		this.font = this.screen.selectFont(false);

		this.mode = 0;
		this.selected = false;
		this.enabled = true;
		this.clickable = false;

		this.text = new String("");
		this.iconId = 0;
		this.value = 0;
		this.label = "Control";

	}

	/**
	 * Makes a fixed-height, disabled item; setSelected refuses disabled items, so focus cannot
	 * land on it.
	 */
	public Control(int id, BaseForm owner, int height) {
		
		this(id, owner);
		this.height = height;
		enabled = false;
	}

	public void onKey(int keyCode, int gameAction) {

	}

	public void onAction(int keyCode, int gameAction) {

	}

	/**
	 * Returns false, changing nothing, only when asked to select a disabled item; deselecting
	 * always succeeds.
	 */
	public boolean setSelected(boolean selected) {
		
		if (!enabled && selected) {
			return false;
		}
		this.selected = selected;
		invalidate();
		return true;
	}

	/**
	 * Caches the label's pixel width, measured by the font as codes.
	 */
	public void setLabel(String label) {

		this.label = label;
		this.textWidth = this.font.measure(label);
		dirty = true;
	}
	
	/**
	 * Disabling also drops the selection, so no disabled item stays highlighted.
	 */
	public void setEnabled(boolean enabled) {

		this.enabled = enabled;
		if (!enabled) {
			setSelected(false);
		} else {
			invalidate();
		}
	}

	public void invalidate() {

		dirty = true;
	}

	/**
	 * Decoration 1 draws grey lines across the screen one pixel above and below the vertical
	 * centre; decoration 2 draws a blue line a fifth of the screen wide, centred on centerX, e.g.
	 * 48 pixels on a 240-wide screen.
	 */
	public void paint(int x, int y) {

		// l is the vertical centre, y plus half the height.
		int l = y + (this.height >> 1);

		if (this.decoration == 1) {

			this.screen.graphics.setColor(146, 146, 146);
			this.screen.graphics.drawLine(0, l - 1, this.screen.screenWidth, l - 1);
			this.screen.graphics.drawLine(0, l + 1, this.screen.screenWidth, l + 1);

		} else if (this.decoration == 2) {

			this.screen.graphics.setColor(0xd, 0x4e, 0xa1);
			int i1 = this.screen.screenWidth / 5;
			this.screen.graphics.drawLine(this.screen.centerX - (i1 >> 1), l, this.screen.centerX + (i1 >> 1), l);
		}
	}

	public void setWidth(int width) {

		this.width = width;
		dirty = true;
	}

	public void tick() {

	}

	/**
	 * Deletes each label character that BitmapFont.isSupported rejects as a code; after a deletion
	 * l is not advanced, because the next character has moved into slot l.
	 */
	public final void removeUnsupportedChars() {

		int l = 0;
		while (l < label.length()) {
			if (!BitmapFont.isSupported(label.charAt(l))) {
				String s = "";
				String s1 = "";
				if (l > 0) {
					s = label.substring(0, l);
				}
				if (l < label.length() - 1) {
					s1 = label.substring(l + 1, label.length());
				}
				label = s + s1;
				continue;
			}
			l++;
		}

	}

}
