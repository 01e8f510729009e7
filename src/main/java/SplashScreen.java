/*
 * Runs the start screens. First a game logo asks whether to enable sound; then a three-stage logo
 * animation ends by clearing the image cache and handing control to a new GameScene. All timing
 * comes from onPaint, since update is empty: each paint advances ticks by one, so stage lengths
 * count frames, not time. Soft key presses arrive in onKeyReleased as bit masks that match the
 * left and right regions registered by enterState.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends PausableScreen {
    /**
     * 0 shows the sound prompt and 1 plays the logo animation.
     */
    private byte state;
    private int stage;
    private int ticks;
    /**
     * The three images drawn side by side during the animation, reloaded on every paint.
     */
    private Image[] logoImages;

    public SplashScreen() {
        logoImages = new Image[3];
        enterState((byte) 0);
    }

    /**
     * Restarts the stage and tick counts and rebuilds the touch panel with both soft key regions,
     * since the panel is shared between screens.
     */
    private void enterState(byte newState) {
        state = newState;
        stage = 0;
        ticks = 0;
        resetTouchKey();
        addLeftKeyRegion();
        addRightKeyRegion();
        bindTouchKey();
    }

    private void drawLogoStage(Graphics graphics) {
        ImageDraw.drawImage(graphics, ImageCache.getImage("/bbx/bg.png"), 0, 0, 0);
        switch (stage) {
            case 0:
                logoImages[0] = ImageCache.getImage("/bbx/logo2.png");
                logoImages[1] = ImageCache.getImage("/bbx/logo0.png");
                logoImages[2] = ImageCache.getImage("/bbx/logo1.png");
                ticks++;
                // After 10 paints the stage ends, and the same image is shown in all three places
                // for that frame.
                if (ticks == 10) {
                    stage++;
                    ticks = 0;
                    logoImages[0] = ImageCache.getImage("/bbx/logo50.png");
                    logoImages[1] = ImageCache.getImage("/bbx/logo50.png");
                    logoImages[2] = ImageCache.getImage("/bbx/logo50.png");
                    break;
                }
                break;
            case 1:
                // ticks % 2 + 1 alternates between 1 and 2 from paint to paint, and the middle
                // slot uses the opposite phase; e.g. at tick 3 the slots load logo52, logo51 and
                // logo52. The left slot settles after tick 15 and the middle one after tick 20.
                logoImages[0] = ImageCache.getImage(ticks > 15 ? "/bbx/logo4.png" : "/bbx/logo5" + ((ticks % 2) + 1) + ".png");
                logoImages[1] = ImageCache.getImage(ticks > 20 ? "/bbx/logo2.png" : "/bbx/logo5" + (((ticks + 1) % 2) + 1) + ".png");
                logoImages[2] = ImageCache.getImage("/bbx/logo5" + (ticks % 2 + 1) + ".png");
                ticks++;
                if (ticks == 25) {
                    stage++;
                    ticks = 0;
                    break;
                }
                break;
            case 2:
                logoImages[0] = ImageCache.getImage("/bbx/logo4.png");
                logoImages[1] = ImageCache.getImage("/bbx/logo2.png");
                logoImages[2] = ImageCache.getImage("/bbx/logo3.png");
                ticks++;
                if (ticks == 10) {
                    // The cache is cleared and the slots are nulled before switching scenes. The
                    // return skips the drawing below, which would otherwise receive the null
                    // slots.
                    ImageCache.clearCache();
                    logoImages[0] = null;
                    logoImages[1] = null;
                    logoImages[2] = null;
                    MainCanvas.setEngine(new GameScene());
                    return;
                }
                break;
        }
        // Three images 71 px apart around the center.
        ImageDraw.drawImage(graphics, logoImages[0], (screenWidth >> 1) - 71, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        ImageDraw.drawImage(graphics, logoImages[1], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        ImageDraw.drawImage(graphics, logoImages[2], (screenWidth >> 1) + 71, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
    }

    private void drawGameLogo(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        ImageDraw.drawImage(graphics, ImageCache.getImage("/bbx/gamelogo.png"), screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        // The sound prompt appears only after 10 paints, and the counter then stops.
        if (ticks < 10) {
            ticks++;
        } else {
            ImageDraw.drawImage(graphics, ImageCache.getImage("/bbx/soundask.png"), 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    @Override
    public final void update() {
    }

    @Override
    public final void onKeyReleased(int keyCode) {
        switch (state) {
            case 0:
                // The left key turns sound on and plays the opening music once, while the right
                // key leaves sound off. Both go on to the logo animation, and other keys are
                // ignored.
                if (PausableScreen.hasFlag(keyCode, 32768)) {
                    // soundOn gates all audio played through playSound.
                    soundOn = true;
                    playSound("/bbx/sound1.mid", 1);
                    enterState((byte) 1);
                    return;
                } else if (PausableScreen.hasFlag(keyCode, 65536)) {
                    soundOn = false;
                    enterState((byte) 1);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public final void onPaint(Graphics graphics) {
        switch (state) {
            case 0:
                drawGameLogo(graphics);
                return;
            case 1:
                drawLogoStage(graphics);
                return;
            default:
                return;
        }
    }

    @Override
    public final boolean isModal() {
        return false;
    }

    @Override
    public final boolean onKeyPressed(int keyCode) {
        return true;
    }
}
