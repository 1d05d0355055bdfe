/*
 * Menu is a popup list of Commands drawn as a grey box with a title bar and a radio icon per row.
 * open only shows the menu when it has items; it selects the first item and copies its text to the
 * renderer. handleKey moves the selection with wrap-around. On key 8 it closes the menu and passes
 * the chosen Command to the midlet's commandAction. close restores the renderer text from the
 * current window. showSelected casts items to FitnessMidlet.NamedCommand, so added Commands must
 * be of that type.
 */
package unnamed;

import Main.FitnessMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class Menu 
{
	public Vector items = new Vector();
	
	public AppContext screen;
	public FitnessCanvas renderer;
	
	public int width = 120;
	public int height = 96;
	public int selected;
	public int count;	
	public BitmapFont font;
	
	public boolean open;
	
	public Menu(AppContext screen)
	{
		this.screen = screen;
		renderer = this.screen.canvas;
		font = renderer.selectFont(false);
	}

	public final void open()
	{
		font = renderer.selectFont(false);
		screen.refreshAll();
		
		// With no items the menu stays closed.
		if (items.size() > 0)
		{
			open = true;
			selected = 0;
			showSelected();
		}
	}
	
	private void showSelected() {
		if (selected < items.size())
			renderer.setText(((FitnessMidlet.NamedCommand) items.elementAt(selected)).text);
	}
	
	public final void close()
	{
		open = false;	
		// The focus item's text is set first, then replaced by the window's own text when that is
		// not empty.
		renderer.setText(screen.currentWindow.getFocusItem() != null ? screen.currentWindow.getFocusItem().text : "");		
		if (!"".equals(screen.currentWindow.text)) renderer.setText(screen.currentWindow.text);
		if (screen.currentWindow.formId == 16) screen.cancelDayMove();		
		// Marking the window dirty makes it repaint over the area the menu covered.
		screen.currentWindow.markDirty();
	}
	
	public final void toggle()
	{
		if (open)
			close();
		else
			open();
		
	}
	
	public final void handleKey(int gameAction)
	{
		switch (gameAction)
		{
			case 6:
				// Key 6 moves down, wrapping: with count 3, selected 2 becomes 0.
				selected = ((selected < count - 1) ? selected + 1 : 0);
				showSelected();
				break;
			case 1:
				// Key 1 moves up, wrapping: selected 0 becomes count - 1, for example 2 when count
				// is 3.
				selected = ((selected > 0) ? selected : count) - 1;
				showSelected();
				break;
			case 8:
				// The menu is closed before the command runs, and commandAction receives a null
				// Displayable.
				close();
				renderer.midlet.commandAction((Command) items.elementAt(selected), null);
				break;
		}	
	}
	
	public final void clearItems()
	{
		items.removeAllElements();
		count = 0;
	}
	
	public final void addItem(Command command)
	{
		items.addElement(command);
		this.count = items.size();
		// 14 px of title bar plus 16 px per row, matching startY += 14 and i * 16 in paint. For
		// example, 3 items give a height of 62.
		this.height = 14 + count * 16;
	}
	
	public final void paint(int startX, int startY)
	{
		// check if we should be here
		if (!open)
			return;	// nothing to paint
		
		// draw background
		renderer.graphics.setColor(216, 216, 216);
		renderer.graphics.fillRect(startX, startY - 1, width, height);
		renderer.graphics.setColor(0);
		renderer.graphics.drawRect(startX, startY - 1, width, height);
		
		// draw top bar
		renderer.drawImageAt(FitnessCanvas.makeImageKey(2032, 0, 1), startX, startY - 1);
		renderer.digitFont.drawCentered(screen.getString((short) 40), startX + width / 2, startY + 5);
		startY += 14;

		// draw items
		for (int i = 0; i < items.size(); i++)
		{
			// draw radio button
			if (i == selected)
				renderer.drawImageAt(FitnessCanvas.makeImageKey(2000, 1 + renderer.textMode, 2), startX + 5, startY + i * 16);
			else
				renderer.drawImageAt(FitnessCanvas.makeImageKey(2000, 0, 2), startX + 5, startY + i * 16);
			
			// draw label
			String text = ((Command) items.elementAt(i)).getLabel();			
			// Each label is centred horizontally and placed 7 px into its 16 px row.
			font.drawCentered(text, startX + width / 2, startY + i * 16 + 7);
		}
	}
}
