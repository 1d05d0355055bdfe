/*
 * Edits a length shown either as a plain number or, with imperial units and unitMode 2, as feet
 * and inches packed into one int. setRange and setValue convert incoming values into the shown
 * unit and getValue converts them back, so unitMode must be set before these calls. Digit keys
 * type a value within a 3000 ms window. Direction actions step the value once on release or every
 * 300 ms while held. tick drives both timers through the shared holdTimer.
 */
package unnamed;

public final class LengthField extends Control
{

  public LengthField(int n, BaseForm baseform)
  {
    // labelScroller and labelFont must exist before setWidth and setLabel below, because both feed the
    // scroller.
    super(n, baseform);
    labelScroller = new BounceScroller(super.screen.midlet);
    labelScroller.margin = 38;
    selectedImage = FitnessCanvas.makeImageKey(2036, super.screen.textMode, 3);
    normalImage = FitnessCanvas.makeImageKey(2051, 0, 3);
    labelFont = super.screen.selectFont(false);
    super.mode = normalImage;
    height = super.screen.getIconHeight(super.mode);
    setWidth(118);
    setLabel("");
  }

  private void increment()
  {
    LengthField lengthfield;
    int j;
    // Adds step while the sum stays below maxValue and the field is clickable; otherwise the value
    // is set to maxValue.
    if(value3 + step < maxValue && clickable)
    {
      lengthfield = this;
      j = lengthfield.value3 + step;
    } else
    {
      lengthfield = this;
      j = maxValue;
    }
    lengthfield.value3 = j;
    // feet and inches are kept as feet * 100 + inches
    if(!super.screen.midlet.options_use_metric_system && unitMode == 2)
    {
      // Example: 511 plus one gives 512, whose inch part 12 rolls over to 600, that is 6 feet 0
      // inches.
      int feet = value3 / 100;
      int inches = value3 - feet * 100;
      if(inches >= 12)
        value3 = (value3 / 100 + 1) * 100 + 0;
    }
    dirty = true;
    released = 1;
  }

  private void decrement()
  {
    LengthField lengthfield;
    int j;
    // Subtracts step while the result stays above minValue and the field is clickable; otherwise
    // the value is set to minValue.
    if(value3 - step > minValue && clickable)
    {
      lengthfield = this;
      j = lengthfield.value3 - step;
    } else
    {
      lengthfield = this;
      j = minValue;
    }
    lengthfield.value3 = j;
    if(!super.screen.midlet.options_use_metric_system && unitMode == 2)
    {
      // Adding 1 exposes a borrow from the feet: 600 minus one gives 599, and (599 + 1) / 100 is 6
      // with 0 inches, so the value becomes 511, that is 5 feet 11 inches.
      int feet = (value3 + 1) / 100;
      int inches = value3 + 1 - feet * 100;
      if(inches == 0)
        value3 = (feet - 1) * 100 + 11;
    }
    dirty = true;
    released = 1;
  }

  public final void onKey(int n, int d)
  {
    if(!enabled)
      return;
    // Keys 48 to 57 are the characters '0' to '9', so n - 48 is the digit typed.
    if(n >= 48 && n < 58)
    {
      editing = true;
      // A digit typed after the 3000 ms window has closed starts a new number instead of appending
      // to the old one.
      if(holdTimer <= 0)
        value3 = 0;
      int i;
      if(!super.screen.midlet.options_use_metric_system && unitMode == 2)
      {
        // In feet and inches the first digit sets the feet and later digits build the inches,
        // capped at 11: 5 gives 500, then 1 gives 501, then 1 gives 511, and a further 3 would
        // make 113 and stays at 511.
        if(holdTimer <= 0)
        {
          i = (n - 48) * 100;
        } else
        {
          int j = value3 / 100;
          int k = value3 % 100;
          k = k * 10 + n - 48;
          if(k > 11)
            k = 11;
          i = j * 100 + k;
        }
      } else
      {
        // Plain numbers append in decimal, so 12 then 3 gives 123, which is then held at maxValue.
        i = value3 * 10 + n - 48;
      }
      value3 = i;
      if(value3 > maxValue)
        value3 = maxValue;
      holdTimer = 3000;
      dirty = true;
      return;
    }
    switch(d)
    {
    default:
      break;

    // Direction actions only record the direction and zero the timer; the step itself happens in
    // tick while the key is held, or in onAction on release.
    case 6: // '\006'
      pendingDirection = 2;
      holdTimer = 0;
      released = 0;
      break;

    case 1: // '\001'
      pendingDirection = 1;
      holdTimer = 0;
      released = 0;
      break;

    case 8: // '\b'
      // Action 8 toggles clickable; leaving the clickable state lifts a value below minValue to
      // minValue and ends editing.
      clickable = !clickable;
      if(!clickable)
      {
        if(value3 < minValue)
          value3 = minValue;
        editing = false;
      }
      // Setting holdTimer to 1 lets the following tick close an open typing window, as invalidate
      // and getValue also do.
      holdTimer = 1;
      tick();
      break;
    }
    invalidate();
  }

  public final void tick()
  {
    // While no direction is held, holdTimer counts down the typing window; when it runs out, a
    // value below minValue is raised to minValue.
    if(holdTimer > 0 && pendingDirection == 0)
    {
      holdTimer -= super.screen.midlet.TIMER_DIFF_MS;
      if(holdTimer <= 0)
      {
        if(value3 < minValue)
          value3 = minValue;
        editing = false;
        dirty = true;
      }
    }
    // While a direction is held, the same field counts up instead, and each 300 ms of holding
    // gives one step before it restarts from zero.
    if(pendingDirection == 1 || pendingDirection == 2)
    {
      holdTimer += super.screen.midlet.TIMER_DIFF_MS;
      if(holdTimer >= 300)
      {
        if(pendingDirection == 1)
          increment();
        else
          decrement();
        holdTimer = 0;
      }
    }
  }

  public final void onAction(int n, int d)
  {
    if(n == -8)
    {
      // feet and inches: the last inch digit goes, then the feet
      if(!super.screen.midlet.options_use_metric_system && unitMode == 2)
        value3 = value3 % 100 > 0 ? value3 - value3 % 100 + value3 % 100 / 10 : 0;
      else
        value3 = value3 / 10;
      dirty = true;
    }
    switch(d)
    {
    default:
      break;

    case 6: // '\006'
      // released stays 0 only if tick has not stepped during the hold, so a short press still
      // gives exactly one step and a long hold gets no extra step on release.
      if(released == 0 && pendingDirection == 2)
        decrement();
      break;

    case 1: // '\001'
      if(released == 0 && pendingDirection == 1)
        increment();
      break;
    }
    pendingDirection = 0;
  }

  public final void invalidate()
  {
    if(!super.selected)
    {
      super.mode = normalImage;
      clickable = false;
      editing = false;
    } else
    {
      super.mode = selectedImage;
    }
    holdTimer = 1;
    tick();
    dirty = true;
  }

  public final void setLabel(String s)
  {
    super.setLabel(s);
    labelScroller.size = labelFont.measure(s);
    labelScroller.start();
  }

  public final void setWidth(int n)
  {
    super.setWidth(n);
    labelScroller.available = n;
    labelScroller.start();
  }

  public final void setValue(short word0)
  {
    short word1 = word0;
    // Only imperial display changes the incoming value, chosen by unitMode; other modes keep it as
    // given, and in all cases it is then clamped into the range.
    if(!super.screen.midlet.options_use_metric_system)
    {
      int i;
      switch(unitMode)
      {
      case 2: // '\002'
        i = AppContext.toFeetInches(word0);
        word1 = (short)i;
        break;

      case 1: // '\001'
        i = AppContext.toImperial(word0);
        word1 = (short)i;
        break;
      }
    }
    LengthField lengthfield;
    short word2;
    if(word1 < minValue)
    {
      lengthfield = this;
      word2 = minValue;
    } else
    if(word1 > maxValue)
    {
      lengthfield = this;
      word2 = maxValue;
    } else
    {
      lengthfield = this;
      word2 = word1;
    }
    lengthfield.value3 = word2;
    dirty = true;
  }

  public final short getValue()
  {
    // Closing the typing window first means a half-typed value is raised to minValue before it is
    // read.
    holdTimer = 1;
    tick();
    if(super.screen.midlet.options_use_metric_system || unitMode == 0 || unitMode == 3)
      return (short)value3;
    switch(unitMode)
    {
    case 2: // '\002'
      return (short)AppContext.fromFeetInches(value3);

    case 1: // '\001'
      return (short)AppContext.fromImperial(value3);

    default:
      return 0;
    }
  }

  public final void setRange(short word0, short word1)
  {
    LengthField lengthfield;
    short word2;
    // Bounds are converted into the shown unit with the same unitMode cases as setValue, so
    // increment, decrement and onKey compare in one unit; in imperial display an unknown unitMode
    // keeps both old bounds.
    if(super.screen.midlet.options_use_metric_system || unitMode == 0 || unitMode == 3)
    {
      minValue = word0;
      lengthfield = this;
      word2 = word1;
    } else
    {
      switch(unitMode)
      {
      case 1: // '\001'
        minValue = (short)AppContext.toImperial(word0);
        lengthfield = this;
        word2 = (short)AppContext.toImperial(word1);
        break;

      case 2: // '\002'
        minValue = (short)AppContext.toFeetInches(word0);
        lengthfield = this;
        word2 = (short)AppContext.toFeetInches(word1);
        break;

      default:
        lengthfield = this;
        word2 = maxValue;
        break;
      }
    }
    lengthfield.maxValue = word2;
    if(minValue < 0)
      minValue = 0;
  }

  public final void paint(int x, int y)
  {
    if(!dirty && !super.owner.dirty)
      return;
    super.screen.graphics.setColor(255, 255, 255);
    super.screen.graphics.fillRect(x, y, width, height);
    byte byte0 = ((byte) (labelFont.lineHeight));
    int i = labelFont.measure(label);
    int j = super.screen.getIconWidth(super.mode);
    if(labelScroller.speed == 0)
      labelFont.drawString(label, x, y + (height - byte0) / 2);
    else
      labelFont.drawClipped(label, x, y + (height - byte0) / 2, width - (j + 4), labelScroller.offset);
    String s = String.valueOf(value3);
    if(!super.screen.midlet.options_use_metric_system && unitMode != 0)
      switch(unitMode)
      {
      case 2: // '\002'
        // Example: 511 is drawn as 5'11".
        s = (new StringBuffer()).append(String.valueOf(value3 / 100)).append('\'').append(String.valueOf(value3 % 100)).append("\"").toString();
        break;

      case 1: // '\001'
        s = String.valueOf(value3);
        break;
      }
    if(enabled)
    {
      // The value box and the button image sit at the right edge, the button in the last 8 pixels;
      // the box is filled while the field is clickable or being edited.
      super.screen.drawImageAt(super.mode, (x + width) - (j + 8), y);
      int k;
      if(!clickable)
        k = 0;
      else
        k = 1;
      int l = FitnessCanvas.makeImageKey(2052, k, 0);
      if(clickable || editing)
      {
        super.screen.graphics.setColor(super.screen.backgroundColor);
        super.screen.graphics.fillRect((x + width) - (j + 8) + 2, y + 2, j - 4, height - 4);
      }
      super.screen.drawImageAt(l, (x + width) - 8, y);
    }
    s = BitmapFont.toCodes(s);
    i = labelFont.measure(s);
    labelFont.drawString(s, (x + width) - (j + 4), y + (height - byte0) / 2 + 1);
    if(showUnit)
    {
      super.screen.graphics.setColor(15461355);
      super.screen.graphics.drawLine(0, y + 14, super.screen.screenWidth, y + 14);
    }
    dirty = false;
  }

  private int value3;
  private short maxValue = 100;
  private short minValue;
  public BounceScroller labelScroller;
  public boolean showUnit = true;
  public byte unitMode;
  public short step = 1;
  public BitmapFont labelFont;
  public int selectedImage;
  public int normalImage;
  public int holdTimer;
  public byte pendingDirection;
  public byte released;
  public boolean editing;
}
