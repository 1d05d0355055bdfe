/*
 * SoftKeyBar is a bar of one or two Buttons, ids 1000 and 1001, whose labels come from resource
 * strings chosen by type. Types 1 and 2 add a secondary button. Key types 2 and 5 then move
 * selection between the two buttons and copy the selected one's text to the bar. Type 8 in onKey
 * and in onAction goes to whichever button is selected. paint forces both buttons dirty so they
 * redraw with the bar.
 */
package unnamed;

public final class SoftKeyBar extends Control
{
	public Button primary, secondary;

	public SoftKeyBar(byte type, BaseForm form)
	{
		super(0, form);

		primary = new Button(1000, form, 'a');		
		String text1 = form.resources.getString((short) 10);
		
		switch (type)
		{
			case 2:	text1 = form.resources.getString((short) 25);		break;
			// Type 3 changes both the label and the primary button's text, and has no secondary
			// button.
			case 3:
				text1 = form.resources.getString((short) 26); 
				primary.text = form.resources.getString((short) 27);	
				break;
		}
				
		primary.setLabel(text1);	
		
		if (type == 1 || type == 2)
		{
			secondary = new Button(1001, form, 'a');
			secondary.setLabel(form.resources.getString((short) 28));
		}
		else
			secondary = null;

		// The bar is as tall as the primary button.
		this.height = primary.height;
	}

	public final void onKey(int keyCode, int type)
	{
		dirty = true;

		if (secondary != null)
		{
			if (type == 2)
			{
				primary.setSelected(true);
				this.text = primary.text;
				secondary.setSelected(false);
			}
			else if (type == 5)
			{
				primary.setSelected(false);
				secondary.setSelected(true);
				this.text = secondary.text;
			}
			else if (type == 8)
				(secondary.selected ? secondary : primary).onKey(0, type);
		}
		else if (type == 8)
			primary.onKey(0, type);
	}

	public final void onAction(int keyCode, int type)
	{
		dirty = true;
		
		if (type == 8)
			(secondary == null ? primary : (secondary.selected ? secondary : primary)).onAction(0, type);
	}
	
	public final boolean setSelected(boolean selected)
	{
		if (selected)
		{
			primary.setSelected(true);
			this.text = primary.text;
		}
		else
		{
			primary.setSelected(false);
			if (secondary != null)
				secondary.setSelected(false);
		}
		
		// Always reports success.
		return true;
	}

	public final void paint(int posX, int posY)
	{
		primary.dirty = true;
		
		if (secondary == null)
			primary.paint(screen.centerX - (primary.width >> 1), posY);
		else
		{
			secondary.dirty = true;			
			// Two buttons sit on either side of centerX with a 10 px gap.
			primary.paint(screen.centerX - primary.width - 5, posY);
			secondary.paint(screen.centerX + 5, posY);
		}
	}
}
