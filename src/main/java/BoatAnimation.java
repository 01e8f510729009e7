/*
 * Animates one boat with its rider. reset places it at the horizontal screen center, move advances
 * it each step, and draw picks sprite frames from a counter that draw itself advances. The state
 * field chooses between racing, win and fail sprites. setState with any nonzero state sets speed
 * to 0, so later move calls leave offsetX unchanged and shift posX only by the negated drift.
 * reset needs the screen width already set in Config, since getWidth throws otherwise.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoatAnimation {
    /**
     * Picks the boat and rider image files and sets the speed that reset gives.
     */
    private int boatIndex;
    public int speed;
    public int offsetX;
    public int posX;
    public Image image;
    private int frame;
    public int state;

    public BoatAnimation(int index) {
        speed = 5;
        boatIndex = index;
    }

    public final void reset() {
        // Higher indices make faster boats: index 0 moves 6 per step and index 2 moves 8.
        speed = boatIndex + 6;
        offsetX = 0;
        image = null;
        posX = Config.getInstance().getWidth() >> 1;
        state = 0;
    }

    public final void move(int drift) {
        offsetX += speed;
        // posX is relative to the drift, so a boat moving exactly at the drift speed stays put on
        // screen; e.g. speed 7 with drift 5 shifts it 2 to the right.
        posX += speed - drift;
    }

    public final void draw(Graphics graphics, int posY) {
        int x = posX;
        // The counter takes the values 1 to 100 and then 0, so frame % 6 goes from 4 at frame 100
        // straight to 0.
        frame++;
        if (frame > 100) {
            frame = 0;
        }
        switch (state) {
            case 0:
                image = ImageCache.loadImage(ButtonOverlay.cache, "/boat" + boatIndex + ".png");
                // The boat image stacks two frames vertically and alternates every draw.
                ImageDraw.drawRegion(graphics, image, 0, frame % 2 == 0 ? 0 : image.getHeight() >> 1, image.getWidth(), image.getHeight() / 2, 0, x, posY, Graphics.TOP | Graphics.HCENTER);
                // The rider is anchored by its bottom edge 18 px below the boat's top, so the two
                // sprites overlap.
                image = ImageCache.loadImage(ButtonOverlay.cache, "/man" + boatIndex + ".png");
                // The rider image is a horizontal strip of six frames.
                ImageDraw.drawRegion(graphics, image, (image.getWidth() / 6) * (frame % 6), 0, image.getWidth() / 6, image.getHeight(), 0, x, 18 + posY, Graphics.BOTTOM | Graphics.HCENTER);
                return;
            case 1:
                image = ImageCache.loadImage(ButtonOverlay.cache, "/boat" + boatIndex + ".png");
                ImageDraw.drawRegion(graphics, image, 0, frame % 2 == 0 ? 0 : image.getHeight() >> 1, image.getWidth(), image.getHeight() / 2, 0, x, posY, Graphics.TOP | Graphics.HCENTER);
                // Winning swaps the rider for a three-frame strip anchored 8 px below the boat's
                // top.
                image = ImageCache.loadImage(ButtonOverlay.cache, "/win0.png");
                ImageDraw.drawRegion(graphics, image, (image.getWidth() / 3) * (frame % 3), 0, image.getWidth() / 3, image.getHeight(), 0, x, 8 + posY, Graphics.BOTTOM | Graphics.HCENTER);
                return;
            case 2:
                // Failing draws a four-frame vertical strip in place of the boat, with a
                // three-frame strip above it anchored 10 px lower.
                image = ImageCache.loadImage(ButtonOverlay.cache, "/fail1.png");
                ImageDraw.drawRegion(graphics, image, 0, (image.getHeight() / 4) * (frame % 4), image.getWidth(), image.getHeight() / 4, 0, x, posY, Graphics.TOP | Graphics.HCENTER);
                image = ImageCache.loadImage(ButtonOverlay.cache, "/fail0.png");
                ImageDraw.drawRegion(graphics, image, (image.getWidth() / 3) * (frame % 3), 0, image.getWidth() / 3, image.getHeight(), 0, x, 10 + posY, Graphics.BOTTOM | Graphics.HCENTER);
                return;
            default:
                return;
        }
    }

    public final void setState(int newState) {
        state = newState;
        if (newState != 0) {
            speed = 0;
        }
    }
}
