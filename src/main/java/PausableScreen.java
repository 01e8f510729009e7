/*
 * Base for screens. The audio player, sound flag, pause flag and touch panel are static and shared
 * by all screens, while each screen takes its size from Config when constructed. Touch setup runs
 * resetTouchKey, then addTouchRegion calls, then bindTouchKey, which installs the panel on the
 * game canvas. setShown switches between the pause layout and the subclass's own regions from
 * buildTouchRegions.
 */
import javax.microedition.lcdui.Graphics;

public abstract class PausableScreen {
    public static AudioPlayer audio = new AudioPlayer();
    public static boolean soundOn = false;
    public static TouchPanel touchKey = null;
    public static boolean paused = false;
    /**
     * Requires the Config width to be set already, because getWidth throws otherwise.
     */
    public int screenWidth = Config.getInstance().getWidth();
    public int screenHeight = Config.getInstance().height;

    public PausableScreen() {
        if (PHTMidlet.getGameCanvas().hasPointerEvents()) {
            touchKey = new TouchPanel();
        }
    }

    /**
     * Needs touchKey to exist; resetTouchKey creates one.
     */
    public static void addTouchRegion(int keyMask, int x, int y, int width, int height) {
        touchKey.addRegion(keyMask, x, y, width, height);
    }

    public static void playSound(String fileName, int loopCount) {
        if (soundOn) {
            try {
                audio.play(fileName, loopCount);
            } catch (Exception ex) {
                // Audio failures are printed and swallowed so the caller continues.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Tests one bit of a mask: hasFlag(32768 | 65536, 32768) is true.
     */
    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) != 0;
    }

    public static void resetTouchKey() {
        if (touchKey != null) {
            touchKey.clear();
        }
        touchKey = new TouchPanel();
    }

    public static void bindTouchKey() {
        if (touchKey == null) {
            new NullPointerException("setTouchkey(): tkey 不可为空");
        }
        PHTMidlet.getGameCanvas().touchPanel = touchKey;
    }

    public void update() {
    }

    public void onKeyReleased(int keyCode) {
    }

    public void onPaint(Graphics graphics) {
    }

    /**
     * Hiding pauses audio and sets paused. Showing resumes audio only when not paused, and this
     * method never clears paused.
     */
    public final void setShown(boolean shown) {
        if (shown) {
            if (!paused) {
                audio.resume();
            }
        } else {
            audio.pause();
            paused = true;
        }
        if (paused) {
            resetTouchKey();
            // While paused, a single region with mask 16384 covers the whole screen.
            addTouchRegion(16384, 0, 0, screenWidth, screenHeight);
            bindTouchKey();
        } else {
            buildTouchRegions();
        }
    }

    public final void drawPauseOverlay(Graphics graphics) {
        if (paused) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(0xFF0000);
            graphics.setFont(Fonts.font);
            graphics.drawString(
                PHTMidlet.getGameCanvas().hasPointerEvents() ? "点击继续" : "任意键继续",
                Config.getInstance().getWidth() >> 1,
                Config.getInstance().height >> 1,
                Graphics.TOP | Graphics.HCENTER
            );
        }
    }

    public boolean isModal() {
        return false;
    }

    public abstract boolean onKeyPressed(int keyCode);

    public void buildTouchRegions() {
    }

    public final boolean isPaused() {
        return false;
    }

    public final void addLeftKeyRegion() {
        // A 47 by 19 region in the bottom-left corner reports 32768; the right-hand one mirrors it
        // with 65536.
        addTouchRegion(32768, 0, screenHeight - 19, 47, 19);
    }

    public final void addRightKeyRegion() {
        addTouchRegion(65536, screenWidth - 47, screenHeight - 19, 47, 19);
    }
}
