import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws white text in one system font on the graphics last set. A text box word-wraps its text
 * to the box width and draws it scrolled and clipped to the box.
 */
public final class GameFont {
    private final Font font;
    /**
     * Must be set before any drawing call.
     */
    private Graphics graphics;
    private String text;
    private String boxText;
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    /**
     * The clip that drawScrolled() replaced. flush() puts it back while clipped is true.
     */
    private boolean clipped;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;

    /**
     * Text starts empty, so getTextWidth() and drawText() work before setText().
     */
    public GameFont(Font font) {
        this.font = font;
        this.text = "";
    }

    public void setGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextWidth() {
        return this.font.stringWidth(this.text);
    }

    public void drawText(int x, int y) {
        this.drawString(this.text, x, y);
    }

    public void drawString(String s, int x, int y) {
        // Font and colour are set on every call and stay set on the graphics afterwards.
        this.graphics.setFont(this.font);
        this.graphics.setColor(0xFFFFFF);
        this.graphics.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public int getLineHeight() {
        return this.font.getHeight();
    }

    // One scroll step is one line.
    public int getScrollStep() {
        return this.font.getHeight();
    }

    public void setTextBox(String text, int x, int y, int width, int height) {
        this.boxText = text;
        this.boxX = x;
        this.boxY = y;
        this.boxWidth = width;
        this.boxHeight = height;
    }

    /**
     * Draws the box text from `offset` pixels down, clipped to the box. The offset is first kept
     * between 0 and the height by which the text overflows the box, and the one used is returned.
     */
    public int drawScrolled(int offset) {
        Vector lines = this.wrap();
        int lineHeight = this.font.getHeight();
        // How far the text overflows: 5 lines of 16 pixels in a 60-pixel box give 20. It is
        // negative when the text fits.
        int overflow = lines.size() * lineHeight - this.boxHeight;
        if (offset > overflow) {
            offset = overflow;
        }
        // Checked after the upper bound, so a negative overflow leaves the offset at 0.
        if (offset < 0) {
            offset = 0;
        }
        // Saved before clipRect() narrows the clip to the box. flush() must run before the next
        // call, or the box clip is saved in its place.
        this.clipX = this.graphics.getClipX();
        this.clipY = this.graphics.getClipY();
        this.clipWidth = this.graphics.getClipWidth();
        this.clipHeight = this.graphics.getClipHeight();
        this.clipped = true;
        this.graphics.clipRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
        for (int i = 0; i < lines.size(); i++) {
            this.drawString((String) lines.elementAt(i), this.boxX, this.boxY - offset + i * lineHeight);
        }
        return offset;
    }

    // Ends what was drawn since the last flush, restoring the clip a text box set.
    public void flush() {
        if (this.clipped) {
            this.graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
            this.clipped = false;
        }
    }

    // Breaks the box text into lines at spaces, each as long as fits the box width.
    private Vector wrap() {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        while (start < this.boxText.length()) {
            int end = this.boxText.indexOf(' ', start);
            if (end < 0) {
                end = this.boxText.length();
            }
            String word = this.boxText.substring(start, end);
            // The first word of a line is always taken, so a word wider than the box gets a line
            // of its own.
            if (line.length() > 0 && this.font.stringWidth(line + " " + word) > this.boxWidth) {
                lines.addElement(line);
                line = word;
            } else {
                line = line.length() > 0 ? line + " " + word : word;
            }
            start = end + 1;
        }
        // The last line is always added, so empty text gives one empty line.
        lines.addElement(line);
        return lines;
    }
}
