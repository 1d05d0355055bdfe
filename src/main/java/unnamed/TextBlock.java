/*
 * TextBlock is a Control for wrapped text with an optional icon: a static image (hasIcon) or, for
 * id 73, a two-frame animation. The usable text width, textWidth2, is the width minus the icon
 * width, and minus 8 more for a static icon. TextWrapper wraps the text to textWidth2 - 10.
 * setLabel rewraps the text and sets the height from the number of lines. paint draws cached line
 * images and, when enabled, an edit rectangle. FIRE passes this block to the midlet's setTextBox.
 */
package unnamed;

import Main.FitnessMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class TextBlock extends Control 
{
	private int lineLimit;
	public TextWrapper wrapper;
	public boolean centered = false;
	public FrameAnimation icon = null;
	public boolean hasIcon = false;
	public int textWidth2 = 0;
	
	public TextBlock(int id, BaseForm form, int initialHeight, int iconIndex)
	{
		super(id, form);
		
		int imgKey = -1;
		// The id 73 animation changes frame every second. It leaves hasIcon false, so it is drawn
		// to the right of the text.
		if (id == 73) {
			icon = new FrameAnimation(0, form);
			icon.addFrame(FitnessCanvas.makeImageKey(2050, 0, 0));
			icon.addFrame(FitnessCanvas.makeImageKey(2050, 1, 0));
			icon.setFrameDelay(1000);
		} else if (id == 3331) {
			imgKey = FitnessCanvas.makeImageKey(2112, 0, 0);
		} else if (iconIndex != 0) {
			imgKey = FitnessCanvas.makeImageKey(2000 + iconIndex, 0, 0);
		}
		if (imgKey != -1) {
			hasIcon = true;
			icon = new FrameAnimation(0, form);
			icon.addFrame(imgKey);
		}
		
	   // setWidth must follow the icon setup so the icon width is subtracted. For example, width
	   // 230 with a 16 px static icon gives textWidth2 = 206 and a wrap width of 196.
	   setWidth(screen.screenWidth - 10);
		
		// adjust height
		if (initialHeight < 10) initialHeight = 10;
		// Here height is in pixels.
		height = initialHeight;
		
		// set other variables
		enabled = false;
		label = "Some text";
		
		// lineLimit is how many whole lines fit in the height; paint draws no more than that.
		lineLimit = initialHeight / (font.lineHeight + 0);
		
		// wrap text
		wrapper = new TextWrapper(label, textWidth2 - 10, font);
		
		// set other attributes		
		delay = 200;
		// Disabled, setEnabled returns before it would call setLabel.
		setEnabled(false);
	}

	public final void setUnderline(boolean on) {
		// The pressed flag is reused as the header underline that paint draws.
		pressed = on;
	}
	
	public final void setFont(BitmapFont f) {
		font = f;
		// Rewrapping with the new font refits the line breaks and the height.
		setLabel(label);
	}
	
	public final void setLabel(String newLabel)
	{
		label = newLabel;
		removeUnsupportedChars();
		
		if (wrapper != null)
			wrapper.wrapText(label, textWidth2 - 10, font);
		dirty = true;
		
		// fit to text
		setHeight(wrapper.lines.size() * (font.lineHeight + 0));
	}
	
	public final void onKey(int keyCode, int gameAction)
	{
		if (gameAction == Canvas.FIRE)
			screen.midlet.setTextBox(this);
	}
	
	public final void setHeight(int newHeight)
	{
		// With lineHeight 12, one line gives 12, which id 73 raises to 36 so its animation fits.
		// Every block is at least 10 px tall.
		if (id == 73) {
			int minHeight = 3 * font.lineHeight;
			if (newHeight < minHeight) newHeight = minHeight;
		}
		if (newHeight < 10) newHeight = 10; 
		height = newHeight;
		lineLimit = newHeight / (font.lineHeight + 0) + 0;
		dirty = true;
	}
	
	public final void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// Enabling reloads the label so the wrap and height are refreshed.
		if (!enabled) return;
		
		// set label to reload text
		setLabel(label);
	}
	
	public final void setWidth(int newWidth) {
		textWidth2 = newWidth;
		if (icon != null)
			textWidth2 -= icon.width;
		if (hasIcon)
			textWidth2 -= 8;
		
		super.setWidth(newWidth);
	}
	
	public final void paint(int startX, int startY)
	{
		try
		{
		// Blocks with an icon always repaint so the animation frames show.
		if (!dirty && !super.owner.dirty && icon == null)
			return;
		
		// clear area
		screen.graphics.setColor(screen.backgroundColor);
		screen.graphics.fillRect(startX, startY, width, height); 
		
		// a static icon sits left of the text, the animation right of it
		int iconX, textX;
		if (hasIcon) {
			iconX = startX + 2;
			// For example, width 230 and textWidth2 206 put the text at startX + 30 and the static
			// icon at startX + 2. Without hasIcon, the icon sits just right of the text.
			textX = 6 + startX + width - textWidth2;
		} else {
			iconX = startX + textWidth2;
			textX = startX;
		}
		
		// icon
		if (icon != null) {
			icon.dirty = true;
			icon.paint(iconX, startY);
		}
		
		// get values
		Vector arr = wrapper.lines;
		byte fontSize = font.lineHeight;	
		int offsetY = startY;
		
		// draw lines
		for (int i = 0; i < arr.size() && i < lineLimit; i++)
		{
			// check if line would even be visible
			if (offsetY + fontSize > 0 && offsetY < screen.contentHeight)
			{
				String text = (String) arr.elementAt(i);
				if (text.equals("")) { offsetY += fontSize; continue; }
				// Rendered line images are cached by wrapId and line index.
				Image img = screen.getCachedImage(wrapper.wrapId, i, text, font);
				
				int textWidth = font.measure(text);
				if (centered) {
					// Centring is within textWidth2, not the full width.
					screen.graphics.drawImage(img, textX + 2 + ((textWidth2 - textWidth) / 2), offsetY, 0);
				} else
					screen.graphics.drawImage(img, textX + 2, offsetY, 0);
			}
				
			offsetY += fontSize;
		}
		
		// draw bar for header
		if (pressed)
		{
			screen.graphics.setColor(0xEBEBEB);
			screen.graphics.drawLine(0, startY + height, screen.screenWidth, startY + height);
		}
				
		// draw rectangle when in editor mode
		if (enabled)
		{			
			// When selected, both rectangles use the textMode colour; otherwise only the black
			// outer one is drawn.
			if (selected)
			{
				switch (screen.textMode) {
				case 0: screen.graphics.setColor(137, 206, 97); break;
				case 1: screen.graphics.setColor(242, 78, 69); break;
				case 2: screen.graphics.setColor(242, 177, 40); break;
				case 3: screen.graphics.setColor(96, 130, 224); break;
				case 4: screen.graphics.setColor(122, 90, 228); break;
				default: screen.graphics.setColor(0, 0, 0); break;
				}
			
				screen.graphics.drawRect(startX + 1, startY + 1, textWidth2 - 3, height - 3);
			}
			else 
				screen.graphics.setColor(0, 0, 0);
			screen.graphics.drawRect(startX, startY, textWidth2 - 1, height - 1);
		}
		
		dirty = false;
		}
		catch (Exception e) {
			// Any paint failure is reported through bsod instead of propagating.
			FitnessMidlet.instance.bsod(this, "paint", e, null);
		}
	}
	
	public final void tick() {
		// Only the icon animates; the text itself has no tick work.
		if (icon != null)
			icon.tick();
	}
}
