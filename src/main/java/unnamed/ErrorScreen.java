/*
 * Shows a single full-screen report of a failure and then ends the application. showError stores
 * the failing object, its name, the throwable and a message, and sets hasError. paint draws these
 * on fixed rows once a throwable is stored, and any key press calls notifyDestroyed on the midlet
 * instance.
 */
package unnamed;

import Main.FitnessMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class ErrorScreen extends Canvas {

    /**
     * Created when the class loads; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static final ErrorScreen INSTANCE = new ErrorScreen();
    private Object obj;
    private Throwable err;
    private String objName;
    private String errMsg;
    private static final Font font;
    private static final int lineHeight;
    public boolean hasError;

    static {
        // One shared font height spaces every row, so row n sits at n times lineHeight.
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = ErrorScreen.font.getHeight();
    }

    private ErrorScreen() {
        super();
        this.setFullScreenMode(true);
        this.hasError = false;
        return;
    }

    public final void paint(Graphics g) {
        // Nothing is drawn until a non-null throwable is stored; obj must then be non-null,
        // because its class is printed.
        if (this.err == null) {
            return;
        }
        g.setFont(ErrorScreen.font);
        int w = this.getWidth();
        int h = this.getHeight();
        // White text on blue. Rows 2 and 5 are left blank.
        g.setColor(255);
        g.fillRect(0, 0, w, h);
        g.setColor(16777215);
        g.drawString(String.valueOf(this.obj.getClass()), 2, ErrorScreen.lineHeight * 0, Graphics.TOP | Graphics.LEFT);
        g.drawString(String.valueOf(this.objName), 2, ErrorScreen.lineHeight * 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(String.valueOf(this.err), 2, ErrorScreen.lineHeight * 3, Graphics.TOP | Graphics.LEFT);
        g.drawString(String.valueOf(this.errMsg), 2, ErrorScreen.lineHeight * 4, Graphics.TOP | Graphics.LEFT);
        g.drawString("Press any key", 2, ErrorScreen.lineHeight * 6, Graphics.TOP | Graphics.LEFT);
    }

    public final void showError(Object err_obj, String err_objName, Throwable err_err, String err_errMsg) {
        this.obj = err_obj;
        this.objName = err_objName;
        this.err = err_err;
        // The caller's message, or else the throwable's own.
        this.errMsg = err_errMsg;
        if (this.errMsg == null && this.err != null) {
            this.errMsg = this.err.getMessage();
        }
        this.hasError = true;
    }

    /**
     * Every key, whatever its code, ends the application.
     */
    public final void keyPressed(int keyCode) {
        ((MIDlet) FitnessMidlet.instance).notifyDestroyed();
    }

    public static ErrorScreen getInstance() {
        return ErrorScreen.INSTANCE;
    }

}
