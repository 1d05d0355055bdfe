package unnamed;

import Main.FitnessMidlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class FitnessCanvas extends Canvas implements Runnable
{
    public FitnessMidlet midlet;

    private BitmapFont smallFont;
    private BitmapFont mediumFont;
    private BitmapFont largeFont;
    private BitmapFont hugeFont;
    public BitmapFont clockFont;
    public BitmapFont clockFontAlt;
    public BitmapFont digitFont;

    public String text;
    public int textMode;
    public BounceScroller textBox;
    public Command leftCommand, rightCommand, backCommand;

    private int screenHeight;
    public int screenWidth;
    public int contentHeight;
    public int centerX;
    public int centerY;

    public Date currentDateTime;
    public long lastTickMillis;
    public int currentDate;
    public int lastDate;
    public int backgroundColor;

    public boolean keyUp;
    
    public LinkedQueue imageCache;

    public boolean largeScreen;
    public volatile boolean busy;
    public Graphics graphics;
    public boolean running;

    public byte startupState;
    private byte paintStage;
    public long stateStartMillis;
    public byte startupFrames;

    // Layout values read from the header of the last loaded image resource
    public byte widthDivisor;
    public byte xOffset;
    public byte heightDivisor;
    public int yOffset;
    public byte insetLeft;
    public byte insetTop;
    public byte insetRight;
    public int imageDataLength;
    public byte formatVersion;

    public BitmapFont selectFont(boolean larger)
    {
        if (this.midlet.options_big_font)
        {
            if (larger)
            {
                return this.hugeFont;
            }
            else
            {
                return this.largeFont;
            }
        }
        else
        {
            if (larger)
            {
                return this.mediumFont;
            }
            else
            {
                return this.smallFont;
            }
        }
    }

    public FitnessCanvas(MIDlet midlet) 
    {
        this.text = "";
        this.currentDateTime = new Date();
        this.backgroundColor = 0xffffff;
        this.imageCache = new LinkedQueue();
        this.largeScreen = false;
        this.busy = false;
        this.startupState = -1;
        this.paintStage = 0;
        this.stateStartMillis = System.currentTimeMillis();
        this.startupFrames = 0;
        
        this.midlet = (FitnessMidlet)midlet;
        this.textBox = new BounceScroller(this.midlet);
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.setFullScreenMode(true);
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.contentHeight = this.screenHeight - 12;
        this.centerX = this.screenWidth / 2;
        this.centerY = this.contentHeight / 2;
        this.textMode = 1;
        this.clockFont = new BitmapFont(this, FitnessCanvas.makeImageKey(2071, 0, 0), "/Images/font_clock.ftw");
        this.clockFontAlt = new BitmapFont(this, makeImageKey(2071, 1, 0), "/Images/font_clock.ftw");
        BitmapFont.setSpacing((byte)1);
        this.digitFont = new BitmapFont(this, makeImageKey(2099, 0, 0), "/Images/99.ftw");
        this.smallFont = new BitmapFont(this, makeImageKey(2113, 0, 0), "/Images/113.ftw");
        this.mediumFont = new BitmapFont(this, makeImageKey(2114, 0, 0), "/Images/114.ftw");
        this.largeFont = new BitmapFont(this, makeImageKey(2115, 0, 0), "/Images/115.ftw");
        this.hugeFont = new BitmapFont(this, makeImageKey(2116, 0, 0), "/Images/116.ftw");
        this.lastTickMillis = System.currentTimeMillis();
        this.currentDate = FitnessMidlet.convertDateTimeToDate(this.lastTickMillis);
        this.currentDateTime.setTime(this.lastTickMillis);
        this.lastDate = this.currentDate;
    }

    private void updateLayout()
    {
        this.contentHeight = (this.screenHeight - 12);
        this.centerY = this.contentHeight / 2;
    }

    public final void clearCommands()
    {
        this.removeCommand(this.rightCommand);
        this.removeCommand(this.leftCommand);
        this.removeCommand(this.backCommand);
    }

    public final void removeCommand(Command c)
    {
        if (this.leftCommand == c)
        {
            this.leftCommand = null;
        }
        if (this.rightCommand == c)
        {
            this.rightCommand = null;
        }
        if (this.backCommand == c)
        {
            this.backCommand = null;
        }
    }

    public final void addCommand(Command c)
    {
        switch (c.getCommandType())
        {
            case Command.SCREEN:
            case Command.OK:
            case Command.ITEM:
                this.rightCommand = c;
                break;
            case Command.BACK:
                this.backCommand = c;
                // a back command is also shown on the left soft key
            default:
                this.leftCommand = c;
                break;
        }
    }

    public final void drawItem(Control item)
    {
        String newText = item.text;
        if (newText.equals(String.valueOf('\u0001')))
        {
            newText = item.label;
        }
        else if (item instanceof LengthField)
        {
            final String suffix;

            if (!this.midlet.options_use_metric_system)
            {
                switch (((LengthField)item).unitMode)
                {
                    case 1:
                    {
                        suffix = FitnessMidlet.window_container.getString((short)11);
                        break;
                    }
                    case 2:
                    {
                        suffix = FitnessMidlet.window_container.getString((short)20);
                        break;
                    }
                    case 3:
                    {
                        suffix = FitnessMidlet.window_container.getString((short)24);
                        break;
                    }
                    default:
                    case 0:
                    {
                        suffix = "";
                        break;
                    }
                }
            }
            else
            {
                switch (((LengthField)item).unitMode)
                {
                    case 1:
                    {
                        suffix = FitnessMidlet.window_container.getString((short)22);
                        break;
                    }
                    case 2:
                    {
                        suffix = FitnessMidlet.window_container.getString((short)23);
                        break;
                    }
                    case 3:
                    {
                        suffix = FitnessMidlet.window_container.getString((short)24);
                        break;
                    }
                    default:
                    case 0:
                    {
                        suffix = "";
                        break;
                    }
                }
            }
            newText = (newText + suffix);
        }
        else
        {
            newText = item.text;
        }
        this.setText(newText);
    }

    public final void setText(String newText)
    {
        if (newText.equals(String.valueOf('\u0000')))
        {
            newText = "";
        }
        if (!this.text.equals(newText))
        {
            this.text = newText;
            final BitmapFont font = this.selectFont(false);
            final int measuredWidth = font.measure(this.text);
            this.textBox.size = measuredWidth;
            this.textBox.available = this.screenWidth;
            if (this.leftCommand != null)
            {
                BounceScroller textBox = this.textBox;
                textBox.available -= 13;
            }
            if (this.rightCommand != null)
            {
                BounceScroller textBox2 = this.textBox;
                textBox2.available -= 13;
            }
            this.textBox.offset = 0;
            this.textBox.start();
        }
    }

    private void drawTextBar()
    {
        this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.graphics.setColor(this.backgroundColor);
        this.graphics.fillRect(0, this.screenHeight - 13, this.screenWidth, 13);
        
        int xOffset = 0;
        int available = this.screenWidth;
        
        if (this.leftCommand != null)
        {
            available -= 13;
            xOffset = 13;
        }
        if (this.rightCommand != null)
        {
            available -= 22;
        }
        
        if (this.textBox.available != available)
        {
            this.textBox.available = available;
            this.textBox.start();
        }
        
        BitmapFont font;
        byte h = (font = this.selectFont(false)).lineHeight;
        if (this.textBox.speed == 0)
        {
            font.drawString(this.text, xOffset + 2, this.screenHeight - (h >> 1) - (this.midlet.options_big_font ? 7 : 6));
        }
        else
        {
            font.drawClipped(this.text, xOffset + 2, this.screenHeight - (h >> 1) - (this.midlet.options_big_font ? 7 : 6), this.textBox.available, this.textBox.offset);
            this.textBox.update();
        }
        this.drawCommands();
        
        this.graphics.setColor(0);
        this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.graphics.drawLine(0, this.screenHeight - 13, this.screenWidth, this.screenHeight - 13);
    }

    private void drawCommands()
    {
        this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        if (this.leftCommand != null)
        {
            this.drawImageAt(FitnessCanvas.makeImageKey(2065, 0, 0), 1, this.screenHeight - 11);
        }
        if (this.rightCommand != null)
        {
            this.drawImageAt(FitnessCanvas.makeImageKey(2066, 0, 0), this.screenWidth - 20, this.screenHeight - 11);
        }
    }

    // Packs image id, palette entry and frame into one cache key
    public static final int makeImageKey(int imageId, int frameIndex, int paletteId)
    {
        return ((short)imageId << 16 | ((byte)paletteId << 8) | (byte)frameIndex);
    }
    
    // Cache key for rendered text images; the low byte 0x42 marks them apart from icons
    private static int makeKey(int textId, int lineIndex)
    {
        return ((short)textId << 16 | ((byte)lineIndex << 8) | 66);
    }
    
    public final Image getCachedImage(int textId, int lineIndex, String text, BitmapFont font)
    {
        Object item = this.imageCache.beginIteration();
        final int cacheKey = makeKey(textId, lineIndex);
        for (; item != null; item = this.imageCache.nextElement())
        {
            final CacheEntry cached = (CacheEntry)item;
            if (cached.key == cacheKey)
            {
                this.imageCache.moveToFront(cached);
                return cached.image;
            }
        }
        this.ensureFreeMemory(10240);
        final CacheEntry entry = new CacheEntry();
        entry.key = cacheKey;
        try
        {
            final int measuredWidth = font.measure(text);
            entry.image = Image.createImage(measuredWidth, font.lineHeight);
            final Graphics graphics;
            (graphics = entry.image.getGraphics()).setColor(0xff, 0xff, 0xff);
            graphics.fillRect(0, 0, measuredWidth, font.lineHeight);
            font.drawText(graphics, text, 0, 0, measuredWidth);
            this.imageCache.enqueue(entry);
        }
        catch (Exception ex3)
        {
        }
        return entry.image;
    }

    private Image getIcon(int imageKey)
    {
        for (Object item = this.imageCache.beginIteration(); item != null; item = this.imageCache.nextElement())
        {
            final CacheEntry cached = (CacheEntry)item;
            if (cached.key == imageKey)
            {
                this.imageCache.moveToFront(cached);
                return cached.image;
            }
        }
        this.ensureFreeMemory(10240);
        final CacheEntry entry = new CacheEntry();
        entry.key = imageKey;
        final int imageId = (imageKey >> 16 & 0xFFFF);
        final int frameIndex = (imageKey & 0xFF);
        final int paletteId = (imageKey >> 8 & 0xFF);
        try
        {
            entry.image = this.createImageFromData(imageId - 2000, frameIndex, paletteId, 0);
            this.imageCache.enqueue(entry);
        }
        catch (Exception ex)
        {
        }
        return entry.image;
    }

    public final void paint(Graphics graphics)
    {
        try
        {
            this.acquireLock();
            if (FitnessMidlet.window_container.currentWindow == null)
            {
                this.releaseLock();
                return;
            }
            if (this.startupFrames < 5)
            {
                ++this.startupFrames;
                if (FitnessMidlet.window_container.popupWindow != null)
                {
                    FitnessMidlet.window_container.popupWindow.markDirty();
                }
                else
                {
                    FitnessMidlet.window_container.currentWindow.markDirty();
                }
            }
            this.releaseMemory();
            this.graphics = graphics;
            this.largeScreen = (this.screenWidth > 150 & this.screenHeight > 150);
            if (this.paintStage < 4)
            {
                graphics.setColor(this.backgroundColor);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                ++this.paintStage;
                if (this.paintStage == 4)
                {
                    this.midlet.playSound("/res/1.mid");
                }
                this.releaseLock();
                return;
            }
            if (this.startupState < 2)
            {
                // splash screens, each shown for five seconds
                int iconId;
                if (this.startupState <= 0)
                {
                    iconId = (this.largeScreen ? 2164 : 2165);
                }
                else
                {
                    iconId = (this.largeScreen ? 2163 : 2155);
                }
                iconId = makeImageKey(iconId, 0, 0);
                final long currentTimeMillis = System.currentTimeMillis();
                if (this.startupState == -1)
                {
                    this.stateStartMillis = currentTimeMillis;
                    this.startupState = 0;
                }
                if (currentTimeMillis - this.stateStartMillis > 5000L)
                {
                    this.stateStartMillis = currentTimeMillis;
                    ++this.startupState;
                }
                final int iconWidth = this.getIconWidth(iconId);
                final int iconHeight = this.getIconHeight(iconId);
                graphics.setColor(this.backgroundColor);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                this.drawImageAt(iconId, (this.screenWidth - iconWidth) / 2, (this.screenHeight - iconHeight) / 2);
                this.releaseLock();
                return;
            }
            this.contentHeight = this.screenHeight - 12;
            this.updateLayout();
            FitnessMidlet.window_container.drawWindows();
            FitnessMidlet.window_container.updateWindows();
            this.drawTextBar();
            this.releaseLock();
        }
        catch (Exception ex)
        {
            this.releaseLock();
            this.midlet.bsod(this, "paint", ex, null);
        }
    }

    private boolean handleSoftKey(int keyCode, boolean press)
    {
        boolean handled = false;
        if (keyCode == -6)
        {
            if (press)
            {
                this.midlet.commandAction(this.leftCommand, this);
            }
            handled = true;
        }
        else if (keyCode == -7)
        {
            if (press)
            {
                this.midlet.commandAction(this.rightCommand, this);
            }
            handled = true;
        }
        else if (keyCode == -8)
        {
            if (press)
            {
                this.midlet.commandAction(this.backCommand, this);
            }
            handled = true;
        }
        return handled;
    }

    public final void keyPressed(int keyCode)
    {
        try
        {
            this.acquireLock();
            if (FitnessMidlet.window_container.currentWindow == null || this.startupState < 2)
            {
                this.releaseLock();
                return;
            }
            if (this.handleSoftKey(keyCode, true))
            {
                this.releaseLock();
                return;
            }
            try
            {
                FitnessMidlet.window_container.keyPressed(keyCode, this.getGameAction(keyCode));
            }
            catch (Exception ignored)
            {
            }
            this.releaseLock();
            return;
        }
        catch (Exception ex)
        {
            this.releaseLock();
            this.midlet.bsod(this, "keyPressed", ex, null);
            return;
        }
    }

    public final void keyReleased(int keyCode)
    {
        try
        {
            this.acquireLock();
            if (FitnessMidlet.window_container.currentWindow == null || this.startupState < 2)
            {
                this.midlet.stopSound();
                this.startupState = 2;
                this.releaseLock();
                return;
            }
            if (this.handleSoftKey(keyCode, false))
            {
                this.releaseLock();
                return;
            }
            try
            {
                FitnessMidlet.window_container.keyReleased(keyCode, this.getGameAction(keyCode));
            }
            catch (Exception ignored)
            {
            }
            this.keyUp = true;
            this.releaseLock();
            return;
        }
        catch (Exception ex)
        {
            this.releaseLock();
            this.midlet.bsod(this, "keyReleased", ex, null);
            return;
        }
    }

    public final void drawIcon(int imageKey, int x, int y)
    {
        this.graphics.drawImage(this.getIcon(imageKey), x, y, 0);
    }

    public final void drawImageAt(int imageKey, int x, int y)
    {
        this.graphics.drawImage(this.getIcon(imageKey), x, y, 0);
    }

    public final void drawIconOn(Graphics graphics, int imageKey, int x, int y)
    {
        graphics.drawImage(this.getIcon(imageKey), x, y, 0);
    }

    public final int getIconHeight(int imageKey)
    {
        return this.getIcon(imageKey).getHeight();
    }

    public final int getIconWidth(int imageKey)
    {
        return this.getIcon(imageKey).getWidth();
    }

    private void updateTime()
    {
        if (FitnessMidlet.window_container.currentWindow != null)
        {
            this.releaseMemory();
            final long previousTime = this.lastTickMillis;
            final int previousDate = this.currentDate;
            this.lastTickMillis = System.currentTimeMillis();
            this.currentDate = FitnessMidlet.convertDateTimeToDate(this.lastTickMillis);
            this.currentDateTime.setTime(this.lastTickMillis);
            if (previousDate != this.currentDate)
            {
                // a training still running at midnight is closed on the previous day
                if (this.midlet.dump_nowTrain)
                {
                    this.lastTickMillis = previousTime;
                    this.currentDate = previousDate;
                    this.currentDateTime.setTime(previousTime);
                    this.midlet.dump_aborted_on_24 = true;
                    this.midlet.dump_aborted_date = previousDate;
                    this.midlet.dump_aborted_time = previousTime;
                    FitnessMidlet.window_container.showWindow((byte)21);
                    this.lastTickMillis = System.currentTimeMillis();
                    this.currentDate = FitnessMidlet.convertDateTimeToDate(this.lastTickMillis);
                    this.currentDateTime.setTime(this.lastTickMillis);
                }
                FitnessMidlet.window_container.currentWindow.relayout();
                FitnessMidlet.window_container.currentWindow.markDirty();
            }
            FitnessMidlet.window_container.updateWindows();
        }
    }

    private static int toUnsigned(byte value)
    {
        if (value < 0)
        {
            return 256 + value;
        }
        return value;
    }
    

    private int readInt(byte[] buffer, int offset)
    {
        return toUnsigned(buffer[offset + 3]) | (toUnsigned(buffer[offset + 2]) << 8) | (toUnsigned(buffer[offset + 1]) << 16) | (toUnsigned(buffer[offset]) << 24);
    }
    

    private static void writeInt(byte[] buffer, int offset, int value, boolean skipFirstByte)
    {
        int index = 0;
        if (!skipFirstByte)
        {
            buffer[offset + (index++)] = (byte)(value >> 24 & 255);
        }
        buffer[offset + (index++)] = (byte)(value >> 16 & 255);
        buffer[offset + (index++)] = (byte)(value >> 8 & 255);
        buffer[offset + index] = (byte)(value & 255);
    }
    

    // Builds an image stream from a resource: header, one selected frame, shared palette data, trailer
    private byte[] readImageData(final int imageId, final int frameIndex, final int paletteId, final int fallbackColorIndex)
    {
        try
        {
            final DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/NewImages/" + imageId));
            final short fileSize = dis.readShort();
            final short totalImageDataSize = dis.readShort();
            final byte frameCount = dis.readByte();
            this.formatVersion = dis.readByte();
            int headerSize = 10;
            if (this.formatVersion >= 2)
            {
                final byte paletteCount = dis.readByte();
                final byte[] paletteData = new byte[paletteCount * 4];
                dis.read(paletteData, 0, paletteData.length);
                this.widthDivisor = paletteData[paletteId * 4 + 0];
                this.xOffset = paletteData[paletteId * 4 + 1];
                this.heightDivisor = paletteData[paletteId * 4 + 2];
                this.yOffset = paletteData[paletteId * 4 + 3];
                if (fallbackColorIndex != 0)
                {
                    this.heightDivisor = 0;
                    this.yOffset = fallbackColorIndex;
                }
                this.insetLeft = dis.readByte();
                this.insetTop = dis.readByte();
                this.insetRight = dis.readByte();
                headerSize = 14 + 4 * paletteCount;
            }
            final short imageWidth = dis.readShort();
            final short imageHeight = dis.readShort();
            final int frameDataSize = (totalImageDataSize - headerSize) / frameCount;
            final int paletteDataSize = fileSize - totalImageDataSize;
            this.imageDataLength = 45 + frameDataSize + paletteDataSize;
            final byte[] imageData = new byte[this.imageDataLength];
            final byte[] headerBytes = {(byte)0x89, 'P', 'N', 'G', 13, 10, 26, 10};
            System.arraycopy(headerBytes, 0, imageData, 0, 8);
            final byte[] trailerBytes = {0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte)0xAE, 0x42, 0x60, (byte)0x82};
            System.arraycopy(trailerBytes, 0, imageData, this.imageDataLength - 12, 12);
            final byte[] headerChunk = {0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, (byte)(imageWidth >> 8), (byte)imageWidth, 0, 0, (byte)(imageHeight >> 8), (byte)imageHeight, 8, 3, 0, 0, 0, 0, 0, 0, 0};
            final int checksum = crc32(headerChunk, 4, 17);
            writeInt(headerChunk, 21, checksum, false);
            System.arraycopy(headerChunk, 0, imageData, 8, 25);
            dis.skipBytes(frameIndex * frameDataSize);
            dis.read(imageData, 33, frameDataSize);
            dis.skipBytes((frameCount - frameIndex - 1) * frameDataSize);
            dis.read(imageData, 33 + frameDataSize, paletteDataSize);
            dis.close();
            return imageData;
        }
        catch (IOException ex)
        {
            this.midlet.bsod(this, "getRedyImageStrim", ex, null);
            return null;
        }
    }
    
    // Stretches an image to totalLength by repeating the middle tile horizontally (direction 0) or vertically
    private Image tileImage(final Image sourceImage, int totalLength, final int direction, final int startOffset, final int tileSize, final int endSize) throws Exception
    {
        final int sourceWidth = sourceImage.getWidth();
        final int sourceHeight = sourceImage.getHeight();
        int w = sourceWidth;
        int h = sourceHeight;
        
        if (direction == 0)
        {
            w = totalLength;
        }
        else
        {
            h = totalLength;
        }

        Image resultImage = null;
        try
        {
            resultImage = Image.createImage(w, h);
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
        final Graphics g = resultImage.getGraphics();
        
        g.drawImage(sourceImage, 0, 0, 0);
        
        if (direction == 0)
        {
            for (int i = startOffset; i < w - endSize; i += tileSize)
            {
                drawClipped(g, sourceImage, startOffset, 0, tileSize, sourceHeight, i, 0, 0);
            }
            drawClipped(g, sourceImage, startOffset + tileSize, 0, endSize, sourceHeight, w - endSize, 0, 0);
        }
        else
        {
            for (int i = startOffset; i < h - endSize; i += tileSize)
            {
                drawClipped(g, sourceImage, 0, startOffset, sourceWidth, tileSize, 0, i, 0);
            }
            drawClipped(g, sourceImage, 0, startOffset + tileSize, sourceWidth, endSize, 0, h - endSize, 0);
        }
        g.setClip(0, 0, this.screenWidth, this.contentHeight);

        return resultImage;
    }

    private static void drawClipped(final Graphics graphics, final Image sourceImage, final int sx, final int sy, final int width, final int height, final int dx, final int dy, final int transform)
    {
        graphics.setClip(dx, dy, width, height);
        graphics.drawImage(sourceImage, dx - sx, dy - sy, transform);
    }

    private Image createImageFromData(final int imageId, final int frameIndex, final int paletteId, final int fallbackColorIndex) throws Exception
    {
        final byte[] imageData = this.readImageData(imageId, frameIndex, paletteId, fallbackColorIndex);
        Image rawImage = null;
        try
        {
            rawImage = Image.createImage(imageData, 0, this.imageDataLength);
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
        Image result;
        Image processedImage;
        switch (this.formatVersion)
        {
            case 2:
            {
                processedImage = this.tileImage(rawImage, (this.widthDivisor != 0) ? (this.screenWidth / this.widthDivisor + this.xOffset) : this.xOffset, 0, this.insetLeft, this.insetTop, this.insetRight);
                break;
            }
            case 3:
            {
                processedImage = this.tileImage(rawImage, (this.heightDivisor != 0) ? (this.contentHeight / this.heightDivisor + this.yOffset) : this.yOffset, 1, this.insetLeft, this.insetTop, this.insetRight);
                break;
            }
            case 4:
            {
                rawImage = this.tileImage(rawImage, (this.widthDivisor != 0) ? (this.screenWidth / this.widthDivisor + this.xOffset) : this.xOffset, 0, this.insetLeft, this.insetTop, this.insetRight);
                processedImage = this.tileImage(rawImage, (this.heightDivisor != 0) ? (this.contentHeight / this.heightDivisor + this.yOffset) : this.yOffset, 1, this.insetLeft, this.insetTop, this.insetRight);
                break;
            }
            case 5:
            {
                if (this.screenWidth > this.contentHeight)
                {
                    processedImage = this.tileImage(rawImage, this.screenWidth + this.xOffset, 1, this.insetLeft, this.insetTop, this.insetRight);
                }
                else
                {
                    processedImage = this.tileImage(rawImage, this.contentHeight + this.yOffset, 1, this.insetLeft, this.insetTop, this.insetRight);
                }
                break;
            }
            default:
            {
                result = rawImage;
                return result;
            }
        }
        result = processedImage;
        return result;
    }
    
    public static int[] crcTable;
    public static boolean crcTableReady = false;

    private static final void initCrcTable()
    {
        FitnessCanvas.crcTable = new int[256];
        for (int i = 0; i < 256; ++i)
        {
            int crc = i;
            for (int bit = 0; bit < 8; ++bit)
            {
                if ((crc & 0x1) != 0x0)
                {
                    crc = (int)(0xEDB88320L ^ crc >>> 1);
                }
                else
                {
                    crc >>>= 1;
                }
            }
            FitnessCanvas.crcTable[i] = crc;
        }
    }

    private static final int crc32(final byte[] data, final int offset, final int length)
    {
        if (!FitnessCanvas.crcTableReady)
        {
            initCrcTable();
            FitnessCanvas.crcTableReady = true;
        }
        int crc;
        final int end;
        int j;
        for (crc = -1, end = offset + length, j = offset; j < end; ++j)
        {
            crc = FitnessCanvas.crcTable[(crc ^ data[j]) & 0xFF] ^ crc >>> 8;
        }
        return ~crc;
    }

    public final Image getRecoloredImage(int imageId, final int[] colorsToReplace, final int[] colorsToUse)
    {
        final byte[] imageData = this.readImageData(imageId, 0, 0, 0);
        final int length = imageData.length;
        int chunkOffset = 0;
        int paletteOffset = 0;
        int paletteLength = 0;
        int trnsOffset = 0;
        int trnsLength = 0;
        long chunkType;
        // walk the chunks up to IEND, remembering where PLTE and tRNS are
        do
        {
            chunkOffset = ((chunkOffset == 0) ? 8 : (chunkOffset + (this.readInt(imageData, chunkOffset) + 12)));
            final int chunkLength = this.readInt(imageData, chunkOffset);
            if ((chunkType = this.readInt(imageData, chunkOffset + 4)) == 1347179589L)
            {
            	paletteOffset = chunkOffset;
            	paletteLength = chunkLength;
            }
            else if (chunkType == 1951551059L)
            {
            	trnsOffset = chunkOffset;
            	trnsLength = chunkLength;
            }
        }
        while (chunkType != 1229278788L);
        int j = 0;
        while (j < paletteLength / 3)
        {
            final int color = this.readInt(imageData, paletteOffset + 8 + j * 3 - 1) & 0xFFFFFF;
            for (int k = 0; k < colorsToReplace.length; ++k)
            {
                if (color == colorsToReplace[k])
                {
                    if (colorsToUse[k] != 16777215)
                    {
                        writeInt(imageData, paletteOffset + 8 + j * 3, colorsToUse[k], true);
                    }
                    else
                    {
                        imageData[trnsOffset + 8 + j] = 0;
                    }
                }
            }
            ++j;
        }
        
        // recompute the checksums of the modified chunks
        writeInt(imageData, trnsOffset + 8 + trnsLength, crc32(imageData, trnsOffset + 4, trnsLength + 4), false);
        writeInt(imageData, paletteOffset + 8 + paletteLength, crc32(imageData, paletteOffset + 4, paletteLength + 4), false);
        
        Image returnValue = null;
        try
        {
        	returnValue = Image.createImage(imageData, 0, length);
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
        return returnValue;
    }

    // Drops cached images until the requested amount of memory is free
    public final void ensureFreeMemory(final int requiredBytes)
    {
        long freeMemory;
        if ((freeMemory = this.midlet.runtime.freeMemory()) < requiredBytes)
        {
            System.gc();
            try
            {
                Thread.sleep(40L);
            }
            catch (InterruptedException ex)
            {
				ex.printStackTrace();
            }
            freeMemory = this.midlet.runtime.freeMemory();
            while (this.imageCache.beginIteration() != null && freeMemory < requiredBytes)
            {
                for (int freedCount = 0; this.imageCache.beginIteration() != null && freedCount < 7; ++freedCount)
                {
                    this.imageCache.removeLast();
                }
                System.gc();
                try
                {
                    Thread.sleep(40L);
                }
                catch (InterruptedException ex2)
                {
    				ex2.printStackTrace();
                }
                freeMemory = this.midlet.runtime.freeMemory();
            }
        }
    }

    public final void releaseMemory()
    {
        this.ensureFreeMemory(204800);
    }

    private void refreshScreen()
    {
        this.releaseLock();
        try
        {
            Thread.sleep(300L);
        }
        catch (InterruptedException ex)
        {
        }
        if (FitnessMidlet.window_container.currentWindow != null)
        {
            FitnessMidlet.window_container.currentWindow.markDirty();
        }
        if (FitnessMidlet.window_container.popupWindow != null)
        {
            FitnessMidlet.window_container.popupWindow.markDirty();
        }
    }

    public final void run()
    {
        try
        {
            this.refreshScreen();
            this.running = true;

            int newScreenHeight;
            while (this.running)
            {
                this.acquireLock();
                this.midlet.TIMER_DIFF_MS = (int)(this.lastTickMillis - this.midlet.LAST_TIMER_MS);
                this.midlet.LAST_TIMER_MS = this.lastTickMillis;
                this.updateTime();

                if ((newScreenHeight = this.getHeight()) > this.screenHeight)
                {
                    this.screenHeight = newScreenHeight;
                    this.contentHeight = this.screenHeight - 12;
                    FitnessMidlet.window_container.currentWindow.markDirty();
                    FitnessMidlet.window_container.currentWindow.relayout();
                }
                this.repaint();
                this.releaseLock();
                try
                {
                    Thread.sleep(150L);
                }
                catch (Exception ex2)
                {
                }
            }
            return;
        }
        catch (Exception ex)
        {
            this.midlet.bsod(this, "run", ex, null);
            this.running = false;
        }
    }

    public final void showNotify()
    {
        try
        {
            this.startupFrames = 0;
            new Thread(this).start();
        }
        catch (Exception ex)
        {
            this.midlet.bsod(this, "showNotify", ex, null);
        }
    }

    public final void hideNotify()
    {
        this.running = false;
        this.startupState = 2;
    }

    public final void sizeChanged(final int newWidth, final int newHeight)
    {
        FitnessMidlet.window_container.currentWindow.markDirty();
        this.screenWidth = newWidth;
        if (newHeight > this.screenHeight)
        {
            this.screenHeight = newHeight;
            this.contentHeight = this.screenHeight - 12;
            FitnessMidlet.window_container.currentWindow.relayout();
        }
    }

    // synchronized: two threads can't both see the lock free and take it
    private synchronized void acquireLock()
    {
        while (this.busy)
        {
            try
            {
                Thread.sleep(1L);
            }
            catch (InterruptedException ex)
            {
            }
        }
        this.busy = true;
    }

    private void releaseLock()
    {
        this.busy = false;
    }

    private static class CacheEntry
    {
        public Image image;
        public int key;
    }
}
