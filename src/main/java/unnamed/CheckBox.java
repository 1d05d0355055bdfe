/*
 * Draws a toggle control: a frame image chosen by selection, a tick image chosen by the checked
 * state, and a label that is centred when it fits and scrolled by a BounceScroller when it does
 * not. Key handling changes the state, invalidate turns the state into image keys and sets dirty,
 * and paint redraws only while this control or its owner is dirty.
 */
package unnamed;

public final class CheckBox extends Control
{

  public CheckBox(int n, BaseForm baseform, boolean flag)
  {
    super(n, baseform);
    // invalidate() must run before width and height are read, because it sets mode.
    // labelScroller.available must be set before setLabel starts the scroller.
    checked = false;
    checked = flag;
    labelFont = super.screen.selectFont(false);
    labelScroller = new BounceScroller(super.screen.midlet);
    labelScroller.margin = 10;
    selectedImage = FitnessCanvas.makeImageKey(2036, super.screen.textMode, 1);
    normalImage = FitnessCanvas.makeImageKey(2051, 0, 1);
    checkedImage = FitnessCanvas.makeImageKey(2046, super.screen.textMode + 1, 0);
    uncheckedImage = FitnessCanvas.makeImageKey(2046, 0, 0);
    invalidate();
    // The extra 8 pixels match paint, which draws the frame image 8 pixels to the right of the
    // tick image.
    width = super.screen.getIconWidth(super.mode) + 8;
    height = super.screen.getIconHeight(super.mode);
    labelScroller.available = width;
    setLabel("checkbox");
  }

  public final void onKey(int keyCode, int gameAction)
  {
    if(!enabled)
      return;
    // Game action 8 flips the checked state and sets clickable; the matching onAction call clears
    // clickable again.
    if(gameAction == 8)
    {
      clickable = true;
      checked = !checked;
      invalidate();
    }
  }

  public final void onAction(int keyCode, int gameAction)
  {
    if(!enabled)
      return;
    if(gameAction == 8)
    {
      clickable = false;
      invalidate();
    }
  }

  public final void setEnabled(boolean flag)
  {
    enabled = flag;
    // A disabled box is also deselected, which resets its label scroll.
    if(!flag)
      setSelected(false);
    invalidate();
  }

  public final void setLabel(String s)
  {
    super.setLabel(s);
    labelScroller.size = labelFont.measure(s);
    labelScroller.start();
  }

  public final void setChecked(boolean flag)
  {
    checked = flag;
    invalidate();
  }

  public final boolean setSelected(boolean flag)
  {
    // Resetting offset and elapsed restarts the label scroll from the beginning whenever selection
    // changes.
    labelScroller.offset = 0;
    labelScroller.elapsed = 0;
    return super.setSelected(flag);
  }

  public final void tick()
  {
    // Only the selected box scrolls its label, and only when the scroller has a nonzero speed.
    if(labelScroller.speed != 0 && selected)
      labelScroller.update();
  }

  public final void invalidate()
  {
    CheckBox checkbox;
    int j;
    // drawValue gets the checked or unchecked tick image, and mode gets the selected or normal
    // frame image.
    if(checked)
      checkbox = this;
    else
      checkbox = this;
    if(checked)
      j = checkbox.checkedImage;
    else
      j = checkbox.uncheckedImage;
    drawValue = j;
    CheckBox checkbox1;
    int k;
    if(!selected)
      checkbox1 = this;
    else
      checkbox1 = this;
    if(!selected)
      k = checkbox1.normalImage;
    else
      k = checkbox1.selectedImage;
    checkbox1.mode = k;
    dirty = true;
  }

  public final void paint(int x, int y)
  {
    // Returns at once unless this box or its owner form is dirty, so an idle box draws nothing.
    if(!dirty && !super.owner.dirty)
      return;
    super.screen.drawImageAt(super.mode, x + 8, y);
    super.screen.drawImageAt(drawValue, x, y);
    int i = labelFont.measure(label);
    byte lineHeight = labelFont.lineHeight;
    // A label that fits is centred. Otherwise it is clipped and scrolled by labelScroller.offset.
    if(labelScroller.speed == 0)
      labelFont.drawString(label, x + (width - i) / 2 + 0, y + (height - lineHeight) / 2);
    else
      labelFont.drawClipped(label, x + 9, y + (height - lineHeight) / 2, width - 12, x + labelScroller.offset);
    dirty = false;
  }

  public BounceScroller labelScroller;
  public BitmapFont labelFont;
  public int selectedImage;
  public int normalImage;
  public int checkedImage;
  public int uncheckedImage;
  private int drawValue;
  public boolean checked;
}
