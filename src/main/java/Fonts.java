import javax.microedition.lcdui.Font;

public final class Fonts {
    public static final Font font;

    static {
        // The font shared by the other classes.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }
}
