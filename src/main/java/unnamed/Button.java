/*
 * Button is a Control that shows one of four image frames, chosen by its enabled, selected and
 * pressed state, and draws its label on top. When the label fits it is centred, or left-aligned
 * for mirrored buttons; otherwise a BounceScroller scrolls it. The constructor picks the frames
 * from the type character, then setWidth and setLabel give the animator the free space and the
 * text width. A press needs onKey with type 8 (the value of Canvas.FIRE) to arm the button, then
 * onAction to fire owner.itemActivated. paint redraws only when this button or its owner is dirty.
 */
package unnamed;

public final class Button extends Control 
{
	private int pressedFrame, hoverFrame, idleFrame, restFrame;
	public BounceScroller animator;
	public boolean mirrored;
	public byte actionType;
	
	public Button(int id, BaseForm form, char type)
	{
		super(id, form);
		font = screen.selectFont(false);
		mode = FitnessCanvas.makeImageKey(2000, 0, 0);

		// 'a' and 'b' build the same four keys. Hover and pressed frames add screen.textMode so
		// the highlight follows the text mode.
		if (type == 'a') {
			idleFrame = FitnessCanvas.makeImageKey(2000, 0, 1);
			hoverFrame = FitnessCanvas.makeImageKey(2000, 1 + screen.textMode, 1);
			restFrame = FitnessCanvas.makeImageKey(2000, 0, 1);
			pressedFrame = FitnessCanvas.makeImageKey(2000, 6 + screen.textMode, 1);
		}
		else if (type == 'b') {
			idleFrame = FitnessCanvas.makeImageKey(2000, 0, 1);
			hoverFrame = FitnessCanvas.makeImageKey(2000, 1 + screen.textMode, 1);
			restFrame = FitnessCanvas.makeImageKey(2000, 0, 1);
			pressedFrame = FitnessCanvas.makeImageKey(2000, 6 + screen.textMode, 1);
		}
		else if (type == 'p') {
			// mirrored makes paint left-align the label at posX + 3 instead of centring it.
			mirrored = true;
			idleFrame = FitnessCanvas.makeImageKey(2098, 0, 0);
			restFrame = FitnessCanvas.makeImageKey(2098, 0, 0);
			hoverFrame = FitnessCanvas.makeImageKey(2036, screen.textMode, 0);
			pressedFrame = FitnessCanvas.makeImageKey(2036, screen.textMode, 0);
		}		
		else {
			idleFrame = FitnessCanvas.makeImageKey(2000, 0, 0);
			hoverFrame = FitnessCanvas.makeImageKey(2000, 1 + screen.textMode, 0);
			restFrame = FitnessCanvas.makeImageKey(2000, 0, 0);
			pressedFrame = FitnessCanvas.makeImageKey(2000, 6 + screen.textMode, 0);
		}	
		
		iconId = 0;
		
		value = 0;
		// The button takes its size from the rest frame image.
		mode = restFrame;
		width = screen.getIconWidth(mode);
		height = screen.getIconHeight(mode);
		
		// initialize animator
		animator = new BounceScroller(screen.midlet);
		// setWidth and setLabel both write into animator, so they must run after it is created.
		setWidth(width);
		setLabel("");		
		animator.margin = 0;
	}
	
	public final void onKey(int action, int type)
	{	
		if (!enabled)
			return;		// check if we should go here
		
		// Arming only sets clickable. If the button is selected, invalidate then shows the pressed
		// frame.
		if (type == 8) {
			clickable = true;
			invalidate();
		}
	}
	
	public final void onAction(int keyCode, int type)
	{
		if (!enabled)
			return;		// check if we should go here
			
		// onAction does nothing unless onKey armed the button. clickable is cleared first, so a
		// second action with no new key press is ignored.
		if (type == 8 && clickable)
		{
			clickable = false;
			invalidate();
			owner.itemActivated(this);
		}
	}
	
	public final void setLabel(String text) 
	{
		super.setLabel(text);
		// size is the label's pixel width, and start() compares it with available to decide
		// whether to scroll.
		animator.size = font.measure(text);
		animator.start();
	}
	
	public final void setWidth(int newWidth)
	{
		width = newWidth;
		// 6 px are reserved, 3 on each side, matching posX + 3 and width - 6 in paint.
		animator.available = newWidth - 6;
		animator.start();
	}

	public final void invalidate()
	{
		// A disabled button wins over every other state. Losing selection also drops any armed
		// press.
		if (!enabled)
			mode = idleFrame;
		else if (!selected)
		{
			mode = restFrame;
			clickable = false;
		}
		else
		{
			mode = (clickable) ? pressedFrame : hoverFrame;
		}
			
		dirty = true;
	}
	
	public final void tick()
	{
		// Only a selected, scrolling label advances, and dirty is set only when update reports a
		// change.
		if (animator.speed == 0 || !selected)
			return;
		
		if (animator.update())
			dirty = true;
	}
	
	public final boolean setSelected(boolean selected)
	{
		// Each selection change restarts the scroll from the beginning.
		animator.offset = 0;
		animator.elapsed = 0;
		animator.direction = 0;
		
		return super.setSelected(selected);
	}
	
	public final void paint(int posX, int posY)
	{		
		if (!dirty && !super.owner.dirty)
			return;	// don't need to paint
			
		// get values
		screen.drawIcon(mode, posX, posY);		
		byte fontSize = font.lineHeight;

		// draw label
		if (animator.speed == 0)
		{
			if (mirrored)
				font.drawString(label, posX + 3, posY + (height - fontSize) / 2);
			else
				font.drawString(label, posX + (width - textWidth) / 2, posY + (height - fontSize) / 2);
		}
		else
			font.drawClipped(label, posX + 3, posY + (height - fontSize) / 2, width - 6, animator.offset);
		dirty = false;
	}
}
