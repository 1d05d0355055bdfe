/*
 * ScrollBar is an 8 px wide vertical indicator. Its thumb sits at position/maxValue of the track,
 * which is the height minus 20. It starts with -1 values until setRange accepts a valid pair, and
 * setRange also enables it. UP and DOWN move position by one through setRange, which rejects
 * values out of range, so the thumb stops at 0 and at maxValue.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class ScrollBar extends Control 
{
	private int position;
	private int maxValue;
	private int trackWidth;
	private int thumbImage;
	private int trackImage;
	
	public ScrollBar(int id, BaseForm form, int _height, int trackColor)
	{
		super(id, form);
		
		label = "scroll";
		maxValue = -1;
		position = -1;
		trackImage = FitnessCanvas.makeImageKey(2047, 0, trackColor);
		thumbImage = FitnessCanvas.makeImageKey(2039, 0, 0);
		
		setWidth(8);
		setHeight(_height);
	}
	
	public final void onKey(int keyCode, int gameAction)
	{
		if (!enabled)
			return;
		
		if (gameAction == Canvas.UP)
			setRange(this.position - 1, maxValue);
		if (gameAction == Canvas.DOWN)
			setRange(this.position + 1, maxValue);	
	}
	
	public final void invalidate() {
		
	}
	
	private void setHeight(int newHeight)
	{
		height = newHeight;
		// 20 px of the height are kept out of the thumb's travel.
		trackWidth = newHeight - 20;
		
		dirty = true;
	}
	
	public final void setRange(int off, int mval)
	{
		// off must lie in 0..mval and mval must be positive. This also keeps the divide in paint
		// away from zero.
		if (mval < off || off < 0 || mval <= 0)
			return;
		
		this.position = off;
		this.maxValue = mval;
		this.enabled = true;
		dirty = true;
	}
	
	public final void setEnabled(boolean enabled)
	{
		if (this.enabled == enabled)
			return;	// already done
		
		super.setEnabled(enabled);
		// Every real change of enabled state sends the thumb back to the top.
		this.position = 0;
	}
	
	public final void paint(int startX, int startY)
	{
		if (!dirty && !super.owner.dirty)
			return;	// dont need to paint
		
		screen.drawIcon(trackImage, startX, startY);
		if (enabled)
		{
			// For example, trackWidth 80, position 3 and maxValue 6 put the thumb at 40.
			int pos = trackWidth * position / maxValue;
			if (pos > trackWidth)
				pos = trackWidth;
			// The thumb is drawn 5 px below the track top plus its scaled offset.
			screen.drawImageAt(thumbImage, startX, startY + pos + 5);
		}
		
		dirty = false;
	}
}
