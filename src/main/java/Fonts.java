import javax.microedition.lcdui.Font;

public final class Fonts {
    public static final Font font;

    static {
        Font.getFont(0, 1, 8);
        // System face, plain style, small size. This is the font shared by the other classes.
        font = Font.getFont(0, 0, 8);
        Font.getFont(0, 0, 0);
        Font.getFont(0, 0, 16);
    }
}
