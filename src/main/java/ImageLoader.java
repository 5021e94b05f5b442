import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads images from the application's resources.
 */
public final class ImageLoader {
    /**
     * Returns the image at the resource path, or null when it cannot be read.
     */
    public static Image load(String path) {
        try {
            // Only read errors give null. Other failures still throw.
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }
}
