import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An off-screen image of a fixed size. Images are drawn into it by their top-left corner.
 */
public final class ImageBuffer {
    private Image image;

    public ImageBuffer(int width, int height) {
        this.image = Image.createImage(width, height);
    }

    /**
     * The resource must be readable, because drawing a null image throws NullPointerException.
     */
    public void drawResource(String path, int x, int y) {
        this.drawImage(ImageLoader.load(path), x, y);
    }

    public void drawImage(Image source, int x, int y) {
        this.image.getGraphics().drawImage(source, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public Image getImage() {
        return this.image;
    }

    public int getHeight() {
        return this.image.getHeight();
    }

    // Drops the image, so its memory can be freed.
    public void dispose() {
        // After this, getImage() returns null and the other methods throw NullPointerException.
        this.image = null;
    }
}
