/*
 * Holds game-wide settings in one lazily created instance: screen size, frame time, memory limit,
 * text fallbacks, flags, and a key code set picked from a fixed table of models. getWidth is the
 * guarded accessor for the width. It throws until a positive width has been stored, so width must
 * be set before any caller reads it.
 */
import javax.microedition.lcdui.Font;

public final class Config {
    private static Config instance;
    public boolean debugEnabled = false;
    public boolean soundEnabled = false;
    public int width = 0;
    public int height = 0;
    public String infoText = null;
    public String extraText = null;
    public int frameTime = 100;
    public long memoryLimit = 10000000;
    public boolean vibrationEnabled = false;
    public boolean pointerEnabled = false;
    public Font font = Fonts.font;
    /**
     * Each row holds nine entries. setMobileModel copies one row into keyCodes.
     */
    private int[][] modelTable = new int[][]{
        {-1, -2, -3, -4, -5, -6, -7, 10, 11},
        {-1, -6, -2, -5, -20, -21, -22, 10, 11},
        {1, 6, 2, 5, 20, 21, 22, 10, 11},
        {15, 16, 17, 18, 24, 22, 21, 10, 11},
        {-1, -2, -3, -4, -5, -21, -22, 10, 11}
    };
    /**
     * A copy of row 0, so copying another row into it leaves the table as it is.
     */
    public int[] keyCodes = modelTable[0].clone();

    private Config() {
    }

    /**
     * Not synchronized; the first caller creates the instance.
     */
    public static Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    /**
     * Valid models are 0 through 4, one per table row. Any other value throws and leaves keyCodes
     * unchanged.
     */
    public final void setMobileModel(int model) {
        if (model < 0 || model >= modelTable.length) {
            throw new IllegalArgumentException("config.setMobileModel():机型设置错误！");
        }
        System.arraycopy(modelTable[model], 0, keyCodes, 0, keyCodes.length);
    }

    public final int getWidth() {
        if (width <= 0) {
            throw new IllegalStateException("Config.getWidth():还没有设置游戏屏幕或者设置参数错误！");
        }
        return width;
    }

    /**
     * Zero is accepted; only negative values throw.
     */
    public final void setFrameTime(int frame) {
        if (frame < 0) {
            throw new IllegalArgumentException("config.setFrameTime():必须大于0");
        }
        frameTime = frame;
    }

    public final String getInfoText() {
        return infoText == null ? " CUSTOMER@SERVICE.EXAMPLE" : infoText;
    }

    /**
     * The argument is in kilobytes: 100 gives 102400.
     */
    public final void setMemoryLimit(int size) {
        memoryLimit = size * 1024;
    }

    public final String getExtraText() {
        return extraText == null ? " " : extraText;
    }
}
