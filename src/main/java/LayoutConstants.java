/**
 * The screen layout for a 240 x 320 display. From the top: the title strip, the board, the
 * header bar, the panel and the footer with the soft key labels.
 */
public final class LayoutConstants {
    public static final int SCREEN_WIDTH = 240;
    public static final int SCREEN_HEIGHT = 320;
    // Height of the title strip above the board.
    public static final int TOP_OFFSET = 20;
    public static final int BOARD_HEIGHT = 130;
    /**
     * 20 + 130 = 150.
     */
    public static final int MIDDLE_Y = TOP_OFFSET + BOARD_HEIGHT;
    public static final int HEADER_HEIGHT = 30;
    /**
     * 150 + 30 = 180, which leaves a panel of 320 - 180 - 20 = 120 pixels.
     */
    public static final int BOTTOM_Y = MIDDLE_Y + HEADER_HEIGHT;
    public static final int FOOTER_HEIGHT = 20;
    public static final int PADDING = 4;
    // Left edge of the middle bar, which is centred on the screen.
    public static final int BAR_X = 4;
    public static final int ARROW_SIZE = 12;
    // Inset of the arrows in the header, which centres them vertically in it.
    public static final int ARROW_MARGIN = 9;
}
