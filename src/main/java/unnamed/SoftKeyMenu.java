/*
 * Runs a menu on a 3 by 3 grid of which six cells are used: 01, 10, 11, 12, 21 and 22. Direction
 * actions move the cursor through moveCursor, which clamps it, steers it off unused cells, counts
 * each landing and shows that cell's text. Releasing action 8 opens the form bound to the cell.
 * onShow repaints a tiled background only when dirty, while the keypad layer is redrawn separately
 * whenever dirty2 is set, so a cursor move avoids a full repaint.
 */
package unnamed;

public final class SoftKeyMenu extends BaseForm
{

  public SoftKeyMenu(AppContext appcontext)
  {
    super(appcontext, (short)1000);
    row = 1;
    column = 1;
    dirty2 = true;
    layoutMode = 2;
    // moveCursor counts the starting cell
    moveCursor(0, 0);
  }

  /**
   * Cell 22 has no counter, so landings on it are not recorded.
   */
  private void countSelection()
  {
    // the cursor position is encoded as row * 10 + column
    int i = row * 10 + column;
    switch(i)
    {
    default:
      break;

    case 1: // '\001'
      leftCount++;
      break;

    case 10: // '\n'
      downCount++;
      break;

    case 21: // '\025'
      rightCount++;
      break;

    case 11: // '\013'
      okCount++;
      break;

    case 12: // '\f'
      cancelCount++;
      break;
    }
  }

  private void moveCursor(int j, int k)
  {
    row += j;
    column += k;
    // Rows and columns are first clamped to 0..3; the checks below then move every unused cell to
    // a used one.
    if(row < 0)
      row = 0;
    if(column < 0)
      column = 0;
    if(row > 3)
      row = 3;
    if(column > 3)
      column = 3;
    // An unused corner is left in the direction of the move: a column step of -1 sends (0,0) down
    // to (1,0), and any other move sends it across to (0,1), so a row step of -1 from (1,0) lands
    // on (0,1).
    if(row == 0 && column == 0)
      if(k == -1)
        row = 1;
      else
        column = 1;
    if(row == 0 && column == 2)
      if(k == 1)
        row = 1;
      else
        column = 1;
    // Overshooting the grid on either axis snaps to cell 22, for example a row step of +1 from
    // (2,1).
    if(row == 3 || column == 3)
    {
      row = 2;
      column = 2;
    }
    // From (2,1) a column step of -1 goes to (1,0); a row step of +1 from (1,0) goes to (2,1).
    if(row == 2 && column == 0)
      if(k == -1)
        row = 1;
      else
        column = 1;
    // Counting happens after the cursor is settled, so a move blocked at an edge counts the same
    // cell again.
    countSelection();
    int l = row * 10 + column;
    switch(l)
    {
    default:
      break;

    case 1: // '\001'
      display.setText(super.resources.getText((short)90));
      break;

    case 21: // '\025'
      display.setText(super.resources.getText((short)93));
      break;

    case 22: // '\026'
      display.setText(super.resources.getText((short)94));
      break;

    case 10: // '\n'
      display.setText(super.resources.getText((short)95));
      break;

    case 11: // '\013'
      display.setText(super.resources.getText((short)91));
      break;

    case 12: // '\f'
      display.setText(super.resources.getText((short)92));
      break;
    }
    // Only the keypad layer is flagged; the tiled background is not repainted for a cursor move.
    dirty2 = true;
  }

  private void selectCurrent()
  {
    int i = row * 10 + column;
    switch(i)
    {
    default:
      break;

    case 1: // '\001'
      // Each cell sets display.textMode before opening its form; cell 22 goes back instead, and
      // cell 11 does nothing unless haveRmsSize(181) returns true.
      display.textMode = 0;
      super.resources.showForm((short)1001);
      break;

    case 21: // '\025'
      display.textMode = 4;
      super.resources.showForm((short)13);
      break;

    case 22: // '\026'
      super.resources.goBack();
      break;

    case 10: // '\n'
      display.textMode = 3;
      super.resources.showForm((short)40);
      break;

    case 11: // '\013'
      if(display.midlet.haveRmsSize(181))
      {
        display.textMode = 1;
        super.resources.showForm((short)0);
      }
      break;

    case 12: // '\f'
      display.textMode = 2;
      super.resources.showForm((short)1);
      break;
    }
  }

  public final void onKeyPressed(int i, int j)
  {
    // Actions 2 and 5 change the row and actions 1 and 6 change the column, by one cell per press.
    switch(j)
    {
    default:
      break;

    case 2: // '\002'
      moveCursor(-1, 0);
      break;

    case 5: // '\005'
      moveCursor(1, 0);
      break;

    case 1: // '\001'
      moveCursor(0, -1);
      break;

    case 6: // '\006'
      moveCursor(0, 1);
      break;
    }
  }

  public final void onKeyReleased(int i, int j)
  {
    switch(j)
    {
    default:
      break;

    case 8: // '\b'
      selectCurrent();
      break;
    }
  }

  public final void markDirty()
  {
    dirty = true;
    dirty2 = true;
  }

  public final void onShow()
  {
    // Without dirty, only the keypad layer is offered for redraw, and that layer itself returns
    // unless dirty2 is set.
    if(!dirty)
    {
      if(display.largeScreen)
        drawRightKeys();
      else
        drawLeftKeys();
      return;
    }
    paintBackground();
    int tileKey = FitnessCanvas.makeImageKey(2038, 0, 0);
    int iconWidth = display.getIconWidth(tileKey);
    int iconHeight = display.getIconHeight(tileKey);
    // The +1 covers a partial last tile: a 176-pixel width with 24-pixel tiles gives 7 + 1 = 8
    // columns, reaching 192 pixels.
    int tileColumns = display.screenWidth / iconWidth + 1;
    int tileRows = display.contentHeight / iconHeight + 1;
    for(int tileX = 0; tileX < tileColumns; tileX++)
    {
      for(int tileY = 0; tileY < tileRows; tileY++)
        display.drawImageAt(tileKey, tileX * iconWidth, tileY * iconHeight);

    }

    int i2 = FitnessCanvas.makeImageKey(2084, 0, 0);
    display.drawIcon(i2, 0, 26);
    i2 = FitnessCanvas.makeImageKey(2023, 0, 0);
    display.drawIcon(i2, display.screenWidth - 4, 26);
    i2 = FitnessCanvas.makeImageKey(2083, 0, 0);
    display.drawImageAt(i2, 28, 0);
    i2 = FitnessCanvas.makeImageKey(2083, 0, 0);
    display.drawImageAt(i2, 28, display.contentHeight - 4);
    // The corner images drawn below are placed using the size of image 2022.
    iconWidth = display.getIconWidth(FitnessCanvas.makeImageKey(2022, 0, 0));
    iconHeight = display.getIconHeight(FitnessCanvas.makeImageKey(2022, 0, 0));
    i2 = FitnessCanvas.makeImageKey(2022, 0, 0);
    display.drawImageAt(i2, 0, 0);
    i2 = FitnessCanvas.makeImageKey(2082, 0, 0);
    display.drawImageAt(i2, display.screenWidth - iconWidth, 0);
    i2 = FitnessCanvas.makeImageKey(2081, 0, 0);
    display.drawImageAt(i2, 0, display.contentHeight - iconHeight);
    // The keypad is drawn last so that it sits above the tiles and corner images.
    if(display.largeScreen)
      drawRightKeys();
    else
      drawLeftKeys();
    dirty = false;
  }

  private void drawRightKeys()
  {
    // Returns without drawing unless dirty2 is set; the base pad and corner icon are drawn first,
    // then the highlight for the current cell on top.
    if(!dirty2)
      return;
    int i = FitnessCanvas.makeImageKey(2117, 0, 0);
    display.drawIcon(i, display.centerX - 66, display.centerY - 66);
    i = FitnessCanvas.makeImageKey(2021, 0, 0);
    display.drawIcon(i, display.screenWidth - 27, display.contentHeight - 27);
    int j = row * 10 + column;
    switch(j)
    {
    default:
      break;

    case 1: // '\001'
      i = FitnessCanvas.makeImageKey(2118, 0, 0);
      display.drawIcon(i, display.centerX - 60, display.centerY - 23);
      break;

    case 21: // '\025'
      i = FitnessCanvas.makeImageKey(2121, 0, 0);
      display.drawIcon(i, display.centerX + 26, display.centerY - 23);
      break;

    case 22: // '\026'
      i = FitnessCanvas.makeImageKey(2020, 0, 0);
      display.drawIcon(i, display.screenWidth - 20, display.contentHeight - 21);
      break;

    case 10: // '\n'
      i = FitnessCanvas.makeImageKey(2119, 0, 0);
      display.drawIcon(i, display.centerX - 22, display.centerY - 58);
      break;

    case 11: // '\013'
      i = FitnessCanvas.makeImageKey(2122, 0, 0);
      display.drawIcon(i, display.centerX - 24, display.centerY - 24);
      break;

    case 12: // '\f'
      i = FitnessCanvas.makeImageKey(2120, 0, 0);
      display.drawIcon(i, display.centerX - 23, display.centerY + 24);
      break;
    }
    dirty2 = false;
  }

  private void drawLeftKeys()
  {
    // Uses the same layout as drawRightKeys with smaller offsets around the screen centre, and is
    // chosen when display.largeScreen is false.
    if(!dirty2)
      return;
    int i = FitnessCanvas.makeImageKey(2014, 0, 0);
    display.drawIcon(i, display.centerX - 42, display.centerY - 42);
    i = FitnessCanvas.makeImageKey(2021, 0, 0);
    display.drawIcon(i, display.screenWidth - 27, display.contentHeight - 27);
    int j = row * 10 + column;
    switch(j)
    {
    default:
      break;

    case 1: // '\001'
      i = FitnessCanvas.makeImageKey(2017, 0, 0);
      display.drawIcon(i, display.centerX - 36, display.centerY - 13);
      break;

    case 21: // '\025'
      i = FitnessCanvas.makeImageKey(2019, 0, 0);
      display.drawIcon(i, display.centerX + 16, display.centerY - 13);
      break;

    case 22: // '\026'
      i = FitnessCanvas.makeImageKey(2020, 0, 0);
      display.drawIcon(i, display.screenWidth - 20, display.contentHeight - 21);
      break;

    case 10: // '\n'
      i = FitnessCanvas.makeImageKey(2018, 0, 0);
      display.drawIcon(i, display.centerX - 13, display.centerY - 36);
      break;

    case 11: // '\013'
      i = FitnessCanvas.makeImageKey(2015, 0, 0);
      display.drawIcon(i, display.centerX - 15, display.centerY - 15);
      break;

    case 12: // '\f'
      i = FitnessCanvas.makeImageKey(2016, 0, 0);
      display.drawIcon(i, display.centerX - 13, display.centerY + 17);
      break;
    }
    dirty2 = false;
  }

  /**
   * Count how often the cursor has landed on cells 01, 10, 11, 21 and 12, in the order declared.
   */
  public int leftCount;
  public int downCount;
  public int okCount;
  public int rightCount;
  public int cancelCount;
  public int row;
  public int column;
  /**
   * Set when the keypad layer needs redrawing; drawRightKeys and drawLeftKeys clear it.
   */
  public boolean dirty2;
}
