/*
 * FrameAnimation is a Control that cycles through up to five image keys at a fixed delay. It can
 * overlay an Image on the frame, or instead draw a highlight border around one third of the strip.
 * addFrame stores keys and sizes the control from the first frame. tick counts timer down by the
 * midlet's TIMER_DIFF_MS and advances frameIndex, wrapping to 0. paint clears the area and draws
 * the current frame.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class FrameAnimation extends Control 
{
	private int[] frames;
	private int	frameCount = 0,
					frameIndex = 0,
					timer = 15,
					frameDelay = 15,
					highlightIndex = -1;
	private Image icon = null;
	public int		highlightColor = 0xFF0000;
	
	public FrameAnimation(int id, BaseForm form)
	{
		super(id, form);
	
		width = screen.screenWidth;
		height = 10;
		enabled = false;
		
		// At most five frames can be added, since addFrame indexes this fixed array.
		frames = new int[5];
	}
	
	// bogus
	public final boolean setSelected(boolean s) { return false; }
	
	public final void setIcon(Image i) { icon = i; dirty = true; }
	
	public final void addFrame(int img)
	{
		frames[frameCount] = img;
		frameCount++;
		// Size always follows the first frame, whatever size later frames have.
		width = screen.getIconWidth(frames[0]);
		height = screen.getIconHeight(frames[0]);
		
		dirty = true;
	}
	
	public final void setFrameDelay(int msec)
	{
		frameDelay = msec;
		// Changing the delay restarts at the first frame with a full wait.
		timer = msec;
		frameIndex = 0;
	}
	
	public final void tick()
	{
		timer -= screen.midlet.TIMER_DIFF_MS;	
		
		if (timer <= 0)
		{
			// An overshoot below zero is dropped, not carried into the next frame's wait.
			timer = frameDelay;
			frameIndex++;
			
			if (frameIndex >= frameCount)
				frameIndex = 0;
			dirty = true;
		}
	}
	
	public final void paint(int startX, int startY)
	{
		// With no frames there is nothing to index, so painting is skipped.
		if ((!dirty && !super.owner.dirty) || frameCount == 0)
			return;	// dont need to paint
		
		// clear area
		screen.graphics.setColor(screen.backgroundColor);
		screen.graphics.fillRect(startX, startY, width, height);
		
		if (highlightIndex < 0) {
			// draw frame
			screen.drawImageAt(frames[frameIndex], startX, startY);
			if (icon != null) screen.graphics.drawImage(icon, startX, startY, 0);
		} else {
			// The frame is inset by 2 px so the border fits inside the 4 px that setHighlight
			// adds.
			screen.drawImageAt(frames[frameIndex], startX + 2, startY + 2);
			
			// highlight
			drawHighlight(startX, startY);			
		}
		
		dirty = false;
	}
	
	public final void setHighlight(int index) {
		this.highlightIndex = index;
		// This grows the control by 2 px on every side around the first frame's size.
		this.width = screen.getIconWidth(frames[0]) + 4;		
		this.height = screen.getIconHeight(frames[0]) + 4;
		
		dirty = true;
	}
	
	private void drawHighlight(int startX, int startY) {
		screen.graphics.setClip(0, 0, screen.screenWidth, screen.contentHeight);
		screen.graphics.setColor(highlightColor);
		
		// For example, width 64 with highlightIndex 1 gives xx = 1*60/3 + 1 - 1 = 20 and ww = 54/3
		// + 1 = 19. The two rectangles, one a pixel outside the other, form a two-pixel border.
		int xx = highlightIndex * (width - 4) / 3 + highlightIndex - 1;
		int ww = ((width - 6 - 4) / 3) + 1;
		screen.graphics.drawRect(startX + xx + 2, startY - 1 + 2, ww, (height + 1) - 4);
		screen.graphics.drawRect(startX + xx - 1 + 2, startY - 2 + 2, ww + 2, (height + 3) - 4);
	}
}
