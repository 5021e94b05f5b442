/*
 * Drives a card-flash training screen on a MIDP canvas as a two-level state machine. The state
 * field picks setup (0), a timed run (1) or results (2), and step walks the stages inside that
 * state. Each paint() draws the cached layer images (background, board, header, panel, plus the
 * card and characters during a run), then, unless the pause menu is open, advances the current
 * step. In setup that step rebuilds whichever layer its redraw flag marks; in a run it calls
 * updateAnimation. handleKey only changes state, step, cursor and those flags, so every key takes
 * effect on the following paint. All text goes through the game's shared titleFont and textFont,
 * which must be pointed at a target with setGraphics before drawing; release() frees the images
 * and points both fonts back at the screen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Keeps all screen state in fields with no separate model. The image fields act as a cache: each
 * step fills one, and every later paint draws it until a step clears or replaces it.
 */
public final class TrainingScreen {
    /**
     * Screen graphics given at construction. paint draws the layers here, and the answer-stage
     * steps also draw arrows and the entered number straight onto it, so those end up above every
     * layer.
     */
    private Graphics graphics;
    /**
     * Owning midlet. It supplies the two fonts, the soft-key order, the sound flags and music, the
     * sound array freed in release, and navigation to the main menu or exit.
     */
    private GameMidlet game;
    /**
     * Copied from LayoutConstants once at construction; all layer buffers and centring use these
     * copies.
     */
    private int screenWidth;
    private int screenHeight;
    // 0 = mode selection and setup, 1 = training run, 2 = results
    private int state;
    /**
     * Stage inside the current state. paint or updateAnimation usually moves it one stage per
     * paint, and handleKey jumps it to other stages. Each state is entered at step 0.
     */
    private int step;
    /**
     * Supplies the dealt cards and the sum the answer is checked against. Its mode is set from
     * selection when a run starts, and it is reset when it reports itself exhausted and between
     * runs.
     */
    private ScoreTracker tracker;
    /**
     * Shared by several sprite sheets in turn: the header arrows, the preview digits, the
     * settings-panel arrows and the single flashing digit of a run. Because each stage loads its
     * own sheet into it, it is nulled between stages, and code that reads it must run after the
     * loading stage.
     */
    private Sprite digitSprite;
    /**
     * Holds the symbol sheet for the board previews, then the arrow sheet during answer entry.
     */
    private Sprite symbolSprite;
    /**
     * Sound icon for the pause menu, cut into four stacked frames. soundLevel picks the frame.
     */
    private Sprite soundSprite;
    /**
     * Redraw flags are set by handleKey, or by setup step 0, to ask the matching setup step to
     * rebuild its layer. Each step skips the work while its flag is clear and clears the flag
     * after rebuilding.
     */
    private boolean redrawBackground;
    private boolean redrawBoard;
    private boolean redrawHeader;
    private boolean redrawPanel;
    /**
     * Full-screen layer drawn at 0,0 under everything else, including the soft-key footer text.
     */
    private Image backgroundImage;
    /**
     * Board layer drawn at TOP_OFFSET. It holds the mode preview in setup and a plain backdrop
     * during a run.
     */
    private Image boardImage;
    /**
     * Header layer drawn at MIDDLE_Y. It shows the mode name, the round counter, the answer prompt
     * or the verdict.
     */
    private Image headerImage;
    /**
     * Panel layer drawn at BOTTOM_Y. During a run it is drawn only when toggled on, or from the
     * answer stages onward.
     */
    private Image panelImage;
    /**
     * White card while flashing and black card during answer entry. It is drawn only in state 1,
     * centred over the digit cell at cardX, cardY.
     */
    private Image cardImage;
    /**
     * Loaded once per run and drawn centred with its bottom edge on MIDDLE_Y, in state 1 only.
     */
    private Image charactersImage;
    /**
     * Offscreen canvas being built. Each rebuild replaces it, and the finished getImage() is kept
     * in one of the layer fields, so the buffer itself is only scratch space between stages.
     */
    private ImageBuffer buffer;
    /**
     * paint draws nothing while this is false; it starts true.
     */
    private boolean visible;
    /**
     * Counts the paints the card has rested at the centre. It is reset to 0 when a card is dealt
     * and when it leaves.
     */
    private int holdCounter;
    /**
     * Paints the card rests at the centre before sliding out. It is set from speedLevel each time
     * a card is dealt.
     */
    private int holdFrames;
    /**
     * Training mode, 0 to 3, wrapping at both ends. It chooses the header name, the board preview,
     * the screen title and tracker.mode.
     */
    private int selection;
    /**
     * Top-left of the digit cell in board coordinates. TOP_OFFSET is added only when drawing, so
     * these values can be compared with BOARD_HEIGHT directly.
     */
    private int cardX;
    private int cardY;
    /**
     * One scroll position shared by the setup description, the run instructions panel and the help
     * overlay. Opening help resets it to 0.
     */
    private int scrollOffset;
    /**
     * Horizontal distance moved per paint. It is computed so that two moves from screenWidth land
     * the card exactly at the hold position.
     */
    private int cardStep;
    /**
     * Stays -1 until the first flash measures the digit sprite. From then on it is kept for
     * centring the card and the entered number.
     */
    private int digitWidth;
    private int digitHeight;
    /**
     * Height of the middle bar image, measured in setup step 1. Every later header centres its
     * text against it, so that step must run before any other header is built.
     */
    private int barHeight;
    /**
     * The player's entry. It is 100 until the answer stage sets it to 0; the arrow keys then keep
     * it between -9 and 9.
     */
    private int answer;
    /**
     * Zero-based count of finished cards in the current run; the run ends when it reaches
     * roundCount.
     */
    private int roundIndex;
    /**
     * Cards per run, adjusted from 1 to 20 in the settings panel, default 5.
     */
    private int roundCount;
    /**
     * Speed from 1 to 5, default 1. It picks holdFrames and, with roundCount, the results rating.
     */
    private int speedLevel;
    /**
     * Loaded on the first menu open and kept until release.
     */
    private Image tvScreenImage;
    private Image menuBarImage;
    /**
     * Toggled by the -21 key during the flashing steps. It lets the reference panel show while
     * cards are flashing.
     */
    private boolean panelVisible;
    /**
     * Package-visible. While true, paint draws the menu overlay instead of advancing any step, so
     * a run freezes where it is, and handleKey routes every key to the menu.
     */
    boolean menuOpen;
    /**
     * Help page inside the menu. While true, only -22 and the scroll keys act.
     */
    private boolean helpOpen;
    /**
     * Set by the first select on the quit row. A second select exits; -22 cancels it.
     */
    private boolean quitConfirm;
    /**
     * Row index shared by the pause menu (0 to 3) and the setup settings panel (0 rounds, 1
     * speed). Both reset it to 0 on entry.
     */
    private int cursor;
    /**
     * Loaded at construction, its volume is set by setSoundVolume, and release closes it.
     */
    private SoundPlayer projectorSound;
    /**
     * Current sound level. It also indexes the four-frame sound sprite, which gives valid frames 0
     * to 3.
     */
    private int soundLevel;

    /**
     * Sets the defaults: first mode, 5 rounds, speed 1, and an initial digit cell at 105, 43. The
     * sound is loaded here, so game must already be constructed.
     */
    public TrainingScreen(Graphics graphics, GameMidlet game) {
        this.state = 0;
        this.step = 0;
        this.tracker = new ScoreTracker();
        this.digitSprite = null;
        this.symbolSprite = null;
        this.soundSprite = null;
        this.redrawBackground = false;
        this.redrawBoard = false;
        this.redrawHeader = false;
        this.redrawPanel = false;
        this.backgroundImage = null;
        this.boardImage = null;
        this.headerImage = null;
        this.panelImage = null;
        this.cardImage = null;
        this.charactersImage = null;
        this.buffer = null;
        this.visible = true;
        this.selection = 0;
        this.cardX = 105;
        this.cardY = 43;
        this.scrollOffset = 0;
        this.digitWidth = -1;
        this.digitHeight = -1;
        this.answer = 100;
        this.roundIndex = 0;
        this.roundCount = 5;
        this.speedLevel = 1;
        this.tvScreenImage = null;
        this.menuBarImage = null;
        this.panelVisible = false;
        this.menuOpen = false;
        this.helpOpen = false;
        this.quitConfirm = false;
        this.cursor = 0;
        this.graphics = graphics;
        this.game = game;
        this.screenWidth = LayoutConstants.SCREEN_WIDTH;
        this.screenHeight = LayoutConstants.SCREEN_HEIGHT;
        // Initial hold from game.speed, for example speed 2 gives 10 paints. It is replaced as
        // soon as a run deals its first card.
        this.holdFrames = 5 * game.speed;
        this.projectorSound = new SoundPlayer();
        this.projectorSound.load("/sound/projector.wav", 0);
    }

    /**
     * A positive level turns sound on and scales the projector volume; zero or below mutes through
     * game.soundOff.
     */
    public final void setSoundVolume(int level) {
        if (level > 0) {
            this.soundLevel = level;
            // Volume is the level times 20, so level 3 gives 60 and level 5 gives 100.
            this.projectorSound.setVolume(this.soundLevel * 20);
            this.game.soundOff = false;
            return;
        }
        // Muting changes only the flags and level; the projector player's last volume is left as
        // it was.
        this.game.soundOff = true;
        this.soundLevel = 0;
    }

    /**
     * Called once per frame. It draws the layers back to front (background, board, card, digit,
     * header, characters, panel) and then runs one stage of the state machine or draws the menu.
     * Anything a stage paints directly on graphics therefore lands on top of that frame's layers.
     * A null layer is simply skipped, which is how stages hide the board, header or panel.
     */
    public final void paint() {
        if (this.visible) {
            if (this.backgroundImage != null) {
                this.graphics.drawImage(this.backgroundImage, 0, 0, 0);
            }
            if (this.boardImage != null) {
                this.graphics.drawImage(this.boardImage, 0, LayoutConstants.TOP_OFFSET, 0);
            }
            if (this.cardImage != null && this.state == 1) {
                // The card is centred on the digit cell: x = cardX + (digitWidth - cardWidth) / 2.
                // For example, a digit 40 wide on a card 50 wide puts the card 5 pixels left of
                // cardX.
                this.graphics.drawImage(this.cardImage, this.cardX + (this.digitWidth - this.cardImage.getWidth()) / 2,
                        this.cardY + (this.digitHeight - this.cardImage.getHeight()) / 2 + LayoutConstants.TOP_OFFSET, Graphics.TOP | Graphics.LEFT);
            }
            // The flashing digit is shown only in run steps 3 to 5, the deal and slide stages;
            // later stages draw the number with the font instead.
            if (this.digitSprite != null && this.state == 1 && this.step > 2 && this.step < 6) {
                this.digitSprite.setPosition(this.cardX, this.cardY + LayoutConstants.TOP_OFFSET);
                this.digitSprite.paint(this.graphics);
            }
            if (this.headerImage != null) {
                this.graphics.drawImage(this.headerImage, 0, LayoutConstants.MIDDLE_Y, 0);
            }
            if (this.charactersImage != null && this.state == 1) {
                this.graphics.drawImage(this.charactersImage, (this.screenWidth - this.charactersImage.getWidth()) / 2,
                        LayoutConstants.MIDDLE_Y - this.charactersImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            // The panel is always drawn in setup and results. During a run it is drawn only when
            // toggled on, or from step 7 (answer entry) onward.
            if ((this.panelVisible || this.state != 1 || this.step >= 7) && this.panelImage != null) {
                this.graphics.drawImage(this.panelImage, 0, LayoutConstants.BOTTOM_Y, 0);
            }
            // Steps advance only with the menu closed, which is what pauses a run while the menu
            // is up.
            if (!this.menuOpen) {
                switch (this.state) {
                    case 0:
                        switch (this.step) {
                            case 0: {
                                // Setup entry resets to the first mode and top scroll, drops the
                                // old background, and marks header, board and panel for rebuild.
                                // Steps 1 to 3 then each build one layer on successive paints.
                                this.selection = 0;
                                this.scrollOffset = 0;
                                this.backgroundImage = null;
                                this.redrawBoard = true;
                                this.redrawHeader = true;
                                this.redrawPanel = true;
                                // Full-screen background built from the three band images at
                                // TOP_OFFSET, MIDDLE_Y and BOTTOM_Y, with the top bar at 0 and the
                                // footer bar at screenHeight - FOOTER_HEIGHT.
                                this.buffer = new ImageBuffer(this.screenWidth, this.screenHeight);
                                this.buffer.drawResource("/training/practice-bg_01.png", 0, LayoutConstants.TOP_OFFSET);
                                this.buffer.drawResource("/training/practice-bg_02.png", 0, LayoutConstants.MIDDLE_Y);
                                this.buffer.drawResource("/training/practice-bg_03.png", 0, LayoutConstants.BOTTOM_Y);
                                this.buffer.drawResource("/ScreenShot/basic.png", 0, 0);
                                this.buffer.drawResource("/ScreenShot/basic2.png", 0, this.screenHeight - LayoutConstants.FOOTER_HEIGHT);
                                this.game.titleFont.setGraphics(this.buffer.getImage().getGraphics());
                                this.game.titleFont.setText(TextResources.PRACTICE_TITLE);
                                // The title is right-aligned: x = screenWidth - textWidth -
                                // PADDING.
                                this.game.titleFont.drawText(this.screenWidth - this.game.titleFont.getTextWidth() - LayoutConstants.PADDING, 0);
                                this.game.titleFont.flush();
                                this.game.textFont.setGraphics(this.buffer.getImage().getGraphics());
                                String leftLabel;
                                String rightLabel;
                                // The soft-key order decides which side each label takes;
                                // otherwise the same two labels are swapped.
                                if (this.game.softKeysNormal()) {
                                    leftLabel = TextResources.SELECT;
                                    rightLabel = TextResources.BACK;
                                } else {
                                    leftLabel = TextResources.BACK;
                                    rightLabel = TextResources.SELECT;
                                }
                                // Centres the label line in the footer and drops it 2 pixels. For
                                // example, with FOOTER_HEIGHT 20 and a line height of 14 this
                                // gives screenHeight - 20 + 3 + 2 = screenHeight - 15.
                                int labelY = this.screenHeight - LayoutConstants.FOOTER_HEIGHT
                                        + (LayoutConstants.FOOTER_HEIGHT - this.game.textFont.getLineHeight()) / 2 + 2;
                                this.game.textFont.drawString(leftLabel, LayoutConstants.PADDING, labelY);
                                // The right label is set with setText first so getTextWidth can
                                // right-align it; the left label needs no measuring.
                                this.game.textFont.setText(rightLabel);
                                this.game.textFont.drawText(this.screenWidth - this.game.textFont.getTextWidth() - LayoutConstants.PADDING, labelY);
                                this.game.textFont.flush();
                                this.backgroundImage = this.buffer.getImage();
                                // Advances to step 1 on the next paint, so setup builds one layer
                                // per frame rather than all at once.
                                this.step++;
                                break;
                            }
                            case 1:
                                // Mode-choice header: middle bar, a left and a right arrow, and
                                // the selected mode name centred in the bar.
                                if (this.redrawHeader) {
                                    this.buffer = null;
                                    this.headerImage = null;
                                    this.buffer = new ImageBuffer(this.screenWidth, LayoutConstants.HEADER_HEIGHT);
                                    this.buffer.drawResource("/training/practice-bg_02.png", 0, 0);
                                    Image bar = ImageLoader.load("/training/bar-middle.png");
                                    this.buffer.drawImage(bar, LayoutConstants.BAR_X, 0);
                                    // Only the bar height is kept, because headers built later
                                    // centre text against it.
                                    this.barHeight = bar.getHeight();
                                    // digitSprite is borrowed for the arrow sheet only to stamp
                                    // frames 2 and 3 into the buffer, then nulled because step 2
                                    // loads the digit sheet into it.
                                    Image arrows = ImageLoader.load("/training/arrows.png");
                                    this.digitSprite = new Sprite(arrows, LayoutConstants.ARROW_SIZE, LayoutConstants.ARROW_SIZE);
                                    this.digitSprite.setFrame(2);
                                    // The arrows sit at mirrored positions: the left one starts
                                    // BAR_X + ARROW_MARGIN - 4 from the left edge, and the right
                                    // one ends the same distance from the right edge.
                                    this.digitSprite.setPosition(LayoutConstants.BAR_X + LayoutConstants.ARROW_MARGIN - 4, LayoutConstants.ARROW_MARGIN);
                                    this.digitSprite.paint(this.buffer.getImage().getGraphics());
                                    this.digitSprite.setFrame(3);
                                    this.digitSprite.setPosition(this.screenWidth
                                            - (LayoutConstants.BAR_X + LayoutConstants.ARROW_MARGIN + LayoutConstants.ARROW_SIZE) + 4,
                                            LayoutConstants.ARROW_MARGIN);
                                    this.digitSprite.paint(this.buffer.getImage().getGraphics());
                                    this.digitSprite = null;
                                    this.game.titleFont.setGraphics(this.buffer.getImage().getGraphics());
                                    // handleKey keeps selection between 0 and 3, so the default
                                    // case never changes the text.
                                    switch (this.selection) {
                                        case 0:
                                            this.game.titleFont.setText(TextResources.FIRST_MODE_NAME);
                                            break;
                                        case 1:
                                            this.game.titleFont.setText(TextResources.SECOND_MODE_NAME);
                                            break;
                                        case 2:
                                            this.game.titleFont.setText(TextResources.THIRD_MODE_NAME);
                                            break;
                                        case 3:
                                            this.game.titleFont.setText(TextResources.FOURTH_MODE_NAME);
                                            break;
                                        default:
                                            break;
                                    }
                                    // Centred horizontally, and vertically centred in the bar plus
                                    // 2 pixels, matching every other header.
                                    this.game.titleFont.drawText((this.screenWidth - this.game.titleFont.getTextWidth()) / 2,
                                            (this.barHeight - this.game.titleFont.getLineHeight()) / 2 + 2);
                                    this.game.titleFont.flush();
                                    this.headerImage = this.buffer.getImage();
                                    this.redrawHeader = false;
                                }
                                // The step advances whether or not a rebuild happened, so an
                                // unchanged layer costs nothing on later passes.
                                this.step++;
                                break;
                            case 2:
                                // Board preview for the selected mode: horizontal bars, a grid of
                                // cards with digit frames, and symbol frames down the right side.
                                if (this.redrawBoard) {
                                    this.buffer = null;
                                    this.boardImage = null;
                                    this.buffer = new ImageBuffer(this.screenWidth, LayoutConstants.BOARD_HEIGHT);
                                    this.buffer.drawResource("/training/practice-bg_01.png", 0, 0);
                                    Image barS = ImageLoader.load("/training/bar-S.png");
                                    // Cards and bars share one left edge, centred by the width of
                                    // the bar-S image.
                                    int left = (this.screenWidth - barS.getWidth()) / 2;
                                    Image cards;
                                    // Mode 3 uses four rows with the cards2 and S2 sheets; modes 0
                                    // to 2 use three rows with cards1 and S1.
                                    if (this.selection == 3) {
                                        cards = ImageLoader.load("/training/cards2.png");
                                        int gap;
                                        // Spare board height is split into five equal gaps around
                                        // four card rows and clamped at 0. For example,
                                        // BOARD_HEIGHT 120 with cards 24 high gives (120 - 96) / 5
                                        // = 4.
                                        if ((gap = (LayoutConstants.BOARD_HEIGHT - (cards.getHeight() << 2)) / 5) < 0) {
                                            gap = 0;
                                        }
                                        // Each bar runs through its row's mid-height, at y = gap +
                                        // row * (gap + cardHeight) + cardHeight / 2.
                                        for (int row = 0; row < 4; row++) {
                                            this.buffer.drawImage(barS, left,
                                                    gap + row * (gap + cards.getHeight()) + cards.getHeight() / 2);
                                        }
                                        Image digitImage = ImageLoader.load("/training/font1-S2.png");
                                        Image symbolImage = ImageLoader.load("/training/font2-S2.png");
                                        // The digit sheet is cut into a 5-by-3 grid (15 frames)
                                        // and the symbol sheet into one column of five frames.
                                        this.digitSprite = new Sprite(digitImage, digitImage.getWidth() / 5, digitImage.getHeight() / 3);
                                        this.symbolSprite = new Sprite(symbolImage, symbolImage.getWidth(), symbolImage.getHeight() / 5);
                                    } else {
                                        cards = ImageLoader.load("/training/cards1.png");
                                        int gap;
                                        // Three rows and four gaps. For example, BOARD_HEIGHT 120
                                        // with cards 30 high gives a gap of 7, rows at 7, 44 and
                                        // 81, and bars at 22, 59 and 96.
                                        if ((gap = (LayoutConstants.BOARD_HEIGHT - cards.getHeight() * 3) / 4) < 0) {
                                            gap = 0;
                                        }
                                        for (int row = 0; row < 3; row++) {
                                            this.buffer.drawImage(barS, left,
                                                    gap + row * (gap + cards.getHeight()) + cards.getHeight() / 2);
                                        }
                                        Image digitImage = ImageLoader.load("/training/font1-S1.png");
                                        Image symbolImage = ImageLoader.load("/training/font2-S1.png");
                                        this.digitSprite = new Sprite(digitImage, digitImage.getWidth() / 5, digitImage.getHeight() / 3);
                                        this.symbolSprite = new Sprite(symbolImage, symbolImage.getWidth(), symbolImage.getHeight() / 5);
                                    }
                                    // Each mode stamps a fixed pattern of digit frames row by row,
                                    // then its symbol frames. The pattern is the only difference
                                    // between the four cases.
                                    switch (this.selection) {
                                        case 0: {
                                            // Columns are one card width plus 1 pixel apart, and
                                            // offsetX and offsetY centre each digit frame on its
                                            // card.
                                            int columnStep = cards.getWidth() + 1;
                                            int gap = (LayoutConstants.BOARD_HEIGHT - cards.getHeight() * 3) / 4;
                                            int offsetX = (cards.getWidth() - this.digitSprite.getWidth()) / 2;
                                            int offsetY = (cards.getHeight() - this.digitSprite.getHeight()) / 2;
                                            // Row 0 shows frames 1 to 5.
                                            for (int col = 0; col < 5; col++) {
                                                this.buffer.drawImage(cards, left + col * columnStep, gap);
                                                this.digitSprite.setFrame(col + 1);
                                                this.digitSprite.setPosition(left + offsetX + col * columnStep, gap + offsetY);
                                                this.digitSprite.paint(this.buffer.getImage().getGraphics());
                                            }
                                            // Row 1 shows frames 6 to 8 at y = gap + (gap +
                                            // cardHeight).
                                            for (int col = 0; col < 3; col++) {
                                                this.buffer.drawImage(cards, left + col * columnStep, gap + (gap + cards.getHeight()));
                                                this.digitSprite.setFrame(col + 6);
                                                this.digitSprite.setPosition(left + offsetX + col * columnStep,
                                                        gap + offsetY + (gap + cards.getHeight()));
                                                this.digitSprite.paint(this.buffer.getImage().getGraphics());
                                            }
                                            // Row 2 uses (gap + cardHeight) << 1. Addition binds
                                            // before the shift, so this is 2 * (gap + cardHeight).
                                            // The row shows frames 9 to 12 and then frame 0 in the
                                            // fifth column.
                                            for (int col = 0; col < 5; col++) {
                                                this.buffer.drawImage(cards, left + col * columnStep,
                                                        gap + (gap + cards.getHeight() << 1));
                                                if (col != 4) {
                                                    this.digitSprite.setFrame(col + 9);
                                                } else {
                                                    this.digitSprite.setFrame(0);
                                                }
                                                this.digitSprite.setPosition(left + offsetX + col * columnStep,
                                                        gap + offsetY + (gap + cards.getHeight() << 1));
                                                this.digitSprite.paint(this.buffer.getImage().getGraphics());
                                            }
                                            // The right symbol column sits at screenWidth -
                                            // PADDING - symbolWidth with frames 3, 2 and 3 on rows
                                            // 0 to 2. A second column one symbol width further
                                            // left carries frame 0 on row 0 and frame 1 on row 2.
                                            this.symbolSprite.setFrame(3);
                                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - this.symbolSprite.getWidth(),
                                                    gap + offsetY);
                                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                                            this.symbolSprite.setFrame(2);
                                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - this.symbolSprite.getWidth(),
                                                    gap + offsetY + (gap + cards.getHeight()));
                                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                                            this.symbolSprite.setFrame(3);
                                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - this.symbolSprite.getWidth(),
                                                    gap + offsetY + (gap + cards.getHeight() << 1));
                                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                                            this.symbolSprite.setFrame(0);
                                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING
                                                    - (this.symbolSprite.getWidth() << 1), gap + offsetY);
                                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                                            this.symbolSprite.setFrame(1);
                                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING
                                                    - (this.symbolSprite.getWidth() << 1),
                                                    gap + offsetY + (gap + cards.getHeight() << 1));
                                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                                            break;
                                        }
                                        case 1: {
                                            // Mode 1 differs from mode 0 only in its first two
                                            // rows: six cards with frames 1 to 6, then two with
                                            // frames 7 and 8.
                                            int columnStep = cards.getWidth() + 1;
                                            int gap = (LayoutConstants.BOARD_HEIGHT - cards.getHeight() * 3) / 4;
                                            int offsetX = (cards.getWidth() - this.digitSprite.getWidth()) / 2;
                                            int offsetY = (cards.getHeight() - this.digitSprite.getHeight()) / 2;
                                            for (int col = 0; col < 6; col++) {
                                                this.buffer.drawImage(cards, left + col * columnStep, gap);
                                                this.digitSprite.setFrame(col + 1);
                                                this.digitSprite.setPosition(left + offsetX + col * columnStep, gap + offsetY);
                                                this.digitSprite.paint(this.buffer.getImage().getGraphics());
                                            }
                                            for (int col = 0; col < 2; col++) {
                                                this.buffer.drawImage(cards, left + col * columnStep, gap + (gap + cards.getHeight()));
                                                this.digitSprite.setFrame(col + 7);
                                                this.digitSprite.setPosition(left + offsetX + col * columnStep,
                                                        gap + offsetY + (gap + cards.getHeight()));
                                                this.digitSprite.paint(this.buffer.getImage().getGraphics());
                                            }
                                            for (int col = 0; col < 5; col++) {
                                                this.buffer.drawImage(cards, left + col * columnStep,
                                                        gap + (gap + cards.getHeight() << 1));
                                                if (col != 4) {
                                                    this.digitSprite.setFrame(col + 9);
                                                } else {
                                                    this.digitSprite.setFrame(0);
                                                }
                                                this.digitSprite.setPosition(left + offsetX + col * columnStep,
                                                        gap + offsetY + (gap + cards.getHeight() << 1));
                                                this.digitSprite.paint(this.buffer.getImage().getGraphics());
                                            }
                                            this.symbolSprite.setFrame(3);
                                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - this.symbolSprite.getWidth(),
                                                    gap + offsetY);
                                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                                            this.symbolSprite.setFrame(2);
                                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - this.symbolSprite.getWidth(),
                                                    gap + offsetY + (gap + cards.getHeight()));
                                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                                            this.symbolSprite.setFrame(3);
                                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - this.symbolSprite.getWidth(),
                                                    gap + offsetY + (gap + cards.getHeight() << 1));
                                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                                            this.symbolSprite.setFrame(0);
                                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING
                                                    - (this.symbolSprite.getWidth() << 1), gap + offsetY);
                                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                                            this.symbolSprite.setFrame(1);
                                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING
                                                    - (this.symbolSprite.getWidth() << 1),
                                                    gap + offsetY + (gap + cards.getHeight() << 1));
                                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                                            break;
                                        }
                                        case 2: {
                                            // Mode 2: row 0 shows frames 2 to 6, row 1 frames 0,
                                            // 1, 7 and 8, and row 2 frames 9 to 12 with no
                                            // trailing frame 0. The symbols match modes 0 and 1.
                                            int columnStep = cards.getWidth() + 1;
                                            int gap = (LayoutConstants.BOARD_HEIGHT - cards.getHeight() * 3) / 4;
                                            int offsetX = (cards.getWidth() - this.digitSprite.getWidth()) / 2;
                                            int offsetY = (cards.getHeight() - this.digitSprite.getHeight()) / 2;
                                            for (int col = 0; col < 5; col++) {
                                                this.buffer.drawImage(cards, left + col * columnStep, gap);
                                                this.digitSprite.setFrame(col + 2);
                                                this.digitSprite.setPosition(left + offsetX + col * columnStep, gap + offsetY);
                                                this.digitSprite.paint(this.buffer.getImage().getGraphics());
                                            }
                                            for (int col = 0; col < 4; col++) {
                                                this.buffer.drawImage(cards, left + col * columnStep, gap + (gap + cards.getHeight()));
                                                if (col < 2) {
                                                    this.digitSprite.setFrame(col);
                                                } else {
                                                    this.digitSprite.setFrame(col + 5);
                                                }
                                                this.digitSprite.setPosition(left + offsetX + col * columnStep,
                                                        gap + offsetY + (gap + cards.getHeight()));
                                                this.digitSprite.paint(this.buffer.getImage().getGraphics());
                                            }
                                            for (int col = 0; col < 4; col++) {
                                                this.buffer.drawImage(cards, left + col * columnStep,
                                                        gap + (gap + cards.getHeight() << 1));
                                                this.digitSprite.setFrame(col + 9);
                                                this.digitSprite.setPosition(left + offsetX + col * columnStep,
                                                        gap + offsetY + (gap + cards.getHeight() << 1));
                                                this.digitSprite.paint(this.buffer.getImage().getGraphics());
                                            }
                                            this.symbolSprite.setFrame(3);
                                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - this.symbolSprite.getWidth(),
                                                    gap + offsetY);
                                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                                            this.symbolSprite.setFrame(2);
                                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - this.symbolSprite.getWidth(),
                                                    gap + offsetY + (gap + cards.getHeight()));
                                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                                            this.symbolSprite.setFrame(3);
                                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - this.symbolSprite.getWidth(),
                                                    gap + offsetY + (gap + cards.getHeight() << 1));
                                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                                            this.symbolSprite.setFrame(0);
                                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING
                                                    - (this.symbolSprite.getWidth() << 1), gap + offsetY);
                                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                                            this.symbolSprite.setFrame(1);
                                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING
                                                    - (this.symbolSprite.getWidth() << 1),
                                                    gap + offsetY + (gap + cards.getHeight() << 1));
                                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                                            break;
                                        }
                                        case 3: {
                                            int columnStep = cards.getWidth() + 1;
                                            // Mode 3 spaces its four rows with the same five-way
                                            // gap used for its bars.
                                            int gap = (LayoutConstants.BOARD_HEIGHT - (cards.getHeight() << 2)) / 5;
                                            int offsetX = (cards.getWidth() - this.digitSprite.getWidth()) / 2;
                                            int offsetY = (cards.getHeight() - this.digitSprite.getHeight()) / 2;
                                            // Row 0 shows frames 3 and 4, and row 1 frames 1, 2, 5
                                            // and 6.
                                            for (int col = 0; col < 2; col++) {
                                                this.buffer.drawImage(cards, left + col * columnStep, gap);
                                                this.digitSprite.setFrame(col + 3);
                                                this.digitSprite.setPosition(left + offsetX + col * columnStep, gap + offsetY);
                                                this.digitSprite.paint(this.buffer.getImage().getGraphics());
                                            }
                                            for (int col = 0; col < 4; col++) {
                                                this.buffer.drawImage(cards, left + col * columnStep, gap + (gap + cards.getHeight()));
                                                if (col < 2) {
                                                    this.digitSprite.setFrame(col + 1);
                                                } else {
                                                    this.digitSprite.setFrame(col + 3);
                                                }
                                                this.digitSprite.setPosition(left + offsetX + col * columnStep,
                                                        gap + offsetY + (gap + cards.getHeight()));
                                                this.digitSprite.paint(this.buffer.getImage().getGraphics());
                                            }
                                            // Row 2 shows frames 7, 8 and 0.
                                            for (int col = 0; col < 3; col++) {
                                                this.buffer.drawImage(cards, left + col * columnStep,
                                                        gap + (gap + cards.getHeight() << 1));
                                                if (col < 2) {
                                                    this.digitSprite.setFrame(col + 7);
                                                } else {
                                                    this.digitSprite.setFrame(0);
                                                }
                                                this.digitSprite.setPosition(left + offsetX + col * columnStep,
                                                        gap + offsetY + (gap + cards.getHeight() << 1));
                                                this.digitSprite.paint(this.buffer.getImage().getGraphics());
                                            }
                                            // The fourth row sits at gap + 3 * (gap + cardHeight)
                                            // and shows frames 9 to 12.
                                            for (int col = 0; col < 4; col++) {
                                                this.buffer.drawImage(cards, left + col * columnStep,
                                                        gap + (gap + cards.getHeight()) * 3);
                                                this.digitSprite.setFrame(col + 9);
                                                this.digitSprite.setPosition(left + offsetX + col * columnStep,
                                                        gap + offsetY + (gap + cards.getHeight()) * 3);
                                                this.digitSprite.paint(this.buffer.getImage().getGraphics());
                                            }
                                            // The right column takes frames 4, 3, 2 and 4 on rows
                                            // 0 to 3.
                                            this.symbolSprite.setFrame(4);
                                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - this.symbolSprite.getWidth(),
                                                    gap + offsetY);
                                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                                            this.symbolSprite.setFrame(3);
                                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - this.symbolSprite.getWidth(),
                                                    gap + offsetY + (gap + cards.getHeight()));
                                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                                            this.symbolSprite.setFrame(2);
                                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - this.symbolSprite.getWidth(),
                                                    gap + offsetY + (gap + cards.getHeight() << 1));
                                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                                            this.symbolSprite.setFrame(4);
                                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - this.symbolSprite.getWidth(),
                                                    gap + offsetY + (gap + cards.getHeight()) * 3);
                                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                                            // In the second column, frame 0 is painted beside row
                                            // 0 and frame 1 beside row 3.
                                            this.symbolSprite.setFrame(0);
                                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING
                                                    - (this.symbolSprite.getWidth() << 1), gap + offsetY);
                                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                                            this.symbolSprite.setFrame(0);
                                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING
                                                    - (this.symbolSprite.getWidth() << 1),
                                                    gap + offsetY + (gap + cards.getHeight()));
                                            this.symbolSprite.setFrame(1);
                                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING
                                                    - (this.symbolSprite.getWidth() << 1),
                                                    gap + offsetY + (gap + cards.getHeight()) * 3);
                                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    // The finished buffer becomes the board layer and the flag is
                                    // cleared, so later passes through step 2 skip the rebuild.
                                    this.boardImage = this.buffer.getImage();
                                    this.redrawBoard = false;
                                }
                                this.step++;
                                break;
                            case 3:
                                // Scrollable description panel. The buffer spans from BOTTOM_Y
                                // down to the footer.
                                if (this.redrawPanel) {
                                    this.buffer = null;
                                    this.panelImage = null;
                                    this.buffer = new ImageBuffer(this.screenWidth,
                                            this.screenHeight - LayoutConstants.BOTTOM_Y - LayoutConstants.FOOTER_HEIGHT);
                                    this.buffer.drawResource("/training/practice-bg_03.png", 0, 0);
                                    // Drawing the bar at -HEADER_HEIGHT places it as if its top
                                    // sat one header height above the panel, so only the part of
                                    // the image below that height shows here.
                                    this.buffer.drawResource("/training/bar-middle.png", LayoutConstants.BAR_X, -LayoutConstants.HEADER_HEIGHT);
                                    this.game.textFont.setGraphics(this.buffer.getImage().getGraphics());
                                    // The text box is inset by PADDING on every side of the panel.
                                    this.game.textFont.setTextBox(TextResources.PRACTICE_DESCRIPTION, LayoutConstants.PADDING,
                                            LayoutConstants.PADDING, this.screenWidth - (LayoutConstants.PADDING << 1),
                                            this.buffer.getHeight() - (LayoutConstants.PADDING << 1));
                                    // The value drawScrolled returns is stored back, so the next
                                    // redraw and the next scroll key start from the offset the
                                    // font reports.
                                    this.scrollOffset = this.game.textFont.drawScrolled(this.scrollOffset);
                                    this.game.textFont.flush();
                                    this.panelImage = this.buffer.getImage();
                                    this.redrawPanel = false;
                                }
                                this.step++;
                                break;
                            case 4:
                                // Idle stage. The step never advances here; handleKey moves it to
                                // 1, 3 or 5. The static GameMidlet.trainingRunning flag is cleared
                                // on every paint while setup waits.
                                GameMidlet.trainingRunning = false;
                                break;
                            case 5:
                                // Settings background. Its flag is set only by the select key in
                                // step 4, and its footer offers Cancel where the mode screen
                                // offered Back.
                                if (this.redrawBackground) {
                                    this.backgroundImage = null;
                                    this.buffer = null;
                                    this.buffer = new ImageBuffer(this.screenWidth, this.screenHeight);
                                    this.buffer.drawResource("/training/practice-bg_01.png", 0, LayoutConstants.TOP_OFFSET);
                                    this.buffer.drawResource("/training/practice-bg_02.png", 0, LayoutConstants.MIDDLE_Y);
                                    this.buffer.drawResource("/training/practice-bg_03.png", 0, LayoutConstants.BOTTOM_Y);
                                    this.buffer.drawResource("/ScreenShot/basic.png", 0, 0);
                                    this.buffer.drawResource("/ScreenShot/basic2.png", 0, this.screenHeight - LayoutConstants.FOOTER_HEIGHT);
                                    this.game.titleFont.setGraphics(this.buffer.getImage().getGraphics());
                                    switch (this.selection) {
                                        case 0:
                                            this.game.titleFont.setText(TextResources.FIRST_MODE_TITLE);
                                            break;
                                        case 1:
                                            this.game.titleFont.setText(TextResources.SECOND_MODE_TITLE);
                                            break;
                                        case 2:
                                            this.game.titleFont.setText(TextResources.THIRD_MODE_TITLE);
                                            break;
                                        case 3:
                                            this.game.titleFont.setText(TextResources.FOURTH_MODE_TITLE);
                                            break;
                                        default:
                                            break;
                                    }
                                    this.game.titleFont.drawText(this.screenWidth - this.game.titleFont.getTextWidth() - LayoutConstants.PADDING, 0);
                                    this.game.titleFont.flush();
                                    this.game.textFont.setGraphics(this.buffer.getImage().getGraphics());
                                    String leftLabel;
                                    String rightLabel;
                                    if (this.game.softKeysNormal()) {
                                        leftLabel = TextResources.SELECT;
                                        rightLabel = TextResources.CANCEL;
                                    } else {
                                        leftLabel = TextResources.CANCEL;
                                        rightLabel = TextResources.SELECT;
                                    }
                                    int labelY = this.screenHeight - LayoutConstants.FOOTER_HEIGHT
                                            + (LayoutConstants.FOOTER_HEIGHT - this.game.textFont.getLineHeight()) / 2 + 2;
                                    this.game.textFont.drawString(leftLabel, LayoutConstants.PADDING, labelY);
                                    this.game.textFont.setText(rightLabel);
                                    this.game.textFont.drawText(this.screenWidth - this.game.textFont.getTextWidth() - LayoutConstants.PADDING, labelY);
                                    this.game.textFont.flush();
                                    this.backgroundImage = this.buffer.getImage();
                                    this.redrawBackground = false;
                                    // The settings panel opens on the rounds row.
                                    this.cursor = 0;
                                }
                                this.step++;
                                break;
                            case 6: {
                                // Header without arrows. It relies on barHeight from step 1, which
                                // setup always passes through first.
                                if (this.redrawHeader) {
                                    this.buffer = null;
                                    this.headerImage = null;
                                    this.buffer = new ImageBuffer(this.screenWidth, LayoutConstants.HEADER_HEIGHT);
                                    this.buffer.drawResource("/training/practice-bg_02.png", 0, 0);
                                    this.buffer.drawResource("/training/bar-middle.png", LayoutConstants.BAR_X, 0);
                                    this.game.titleFont.setGraphics(this.buffer.getImage().getGraphics());
                                    switch (this.selection) {
                                        case 0:
                                            this.game.titleFont.setText(TextResources.FIRST_MODE_NAME);
                                            break;
                                        case 1:
                                            this.game.titleFont.setText(TextResources.SECOND_MODE_NAME);
                                            break;
                                        case 2:
                                            this.game.titleFont.setText(TextResources.THIRD_MODE_NAME);
                                            break;
                                        case 3:
                                            this.game.titleFont.setText(TextResources.FOURTH_MODE_NAME);
                                            break;
                                        default:
                                            break;
                                    }
                                    this.game.titleFont.drawText((this.screenWidth - this.game.titleFont.getTextWidth()) / 2,
                                            (this.barHeight - this.game.titleFont.getLineHeight()) / 2 + 2);
                                    this.game.titleFont.flush();
                                    this.headerImage = this.buffer.getImage();
                                    this.redrawHeader = false;
                                }
                                // digitSprite is loaded with the arrow sheet so step 7 can stamp
                                // row arrows on each rebuild.
                                Image arrows = ImageLoader.load("/training/arrows.png");
                                this.digitSprite = new Sprite(arrows, LayoutConstants.ARROW_SIZE, LayoutConstants.ARROW_SIZE);
                                this.step++;
                                break;
                            }
                            case 7:
                                // Settings panel: two labelled rows (rounds and speed), with the
                                // number bar and its arrows on the cursor row. The step stays at 7
                                // until select or -22, and every other key only marks the panel
                                // for redraw.
                                if (this.redrawPanel) {
                                    this.panelImage = null;
                                    this.buffer = null;
                                    this.buffer = new ImageBuffer(this.screenWidth,
                                            this.screenHeight - LayoutConstants.BOTTOM_Y - LayoutConstants.FOOTER_HEIGHT);
                                    this.buffer.drawResource("/training/practice-bg_03.png", 0, 0);
                                    this.buffer.drawResource("/training/bar-middle.png", LayoutConstants.BAR_X, -LayoutConstants.HEADER_HEIGHT);
                                    Image numberBar = ImageLoader.load("/training/bar-number.png");
                                    // Centres the number bar in the right half. For example, a
                                    // screen 240 wide with a bar 80 wide gives 120 + 20 = 140.
                                    int barLeft = this.screenWidth / 2 + (this.screenWidth / 2 - numberBar.getWidth()) / 2;
                                    // Splits the panel height into three equal gaps around two
                                    // text rows. For example, a height of 90 with 18-pixel lines
                                    // gives a gap of 18 and rows at 18 and 54.
                                    int gap = (this.buffer.getHeight() - (this.game.textFont.getLineHeight() << 1)) / 3;
                                    // Vertical offset that centres the bar image on a text line,
                                    // plus 5 pixels; the values and arrows share it.
                                    int offset = (this.game.textFont.getLineHeight() - numberBar.getHeight()) / 2 + 5;
                                    this.buffer.drawImage(numberBar, barLeft,
                                            gap + offset + this.cursor * (gap + this.game.textFont.getLineHeight())
                                            + (this.game.textFont.getLineHeight() - numberBar.getHeight()) / 2);
                                    // The arrows sit inside the bar ends, PADDING in from each
                                    // side, on the row the cursor picks.
                                    this.digitSprite.setFrame(2);
                                    this.digitSprite.setPosition(barLeft + LayoutConstants.PADDING,
                                            gap + offset + this.cursor * (gap + this.game.textFont.getLineHeight()));
                                    this.digitSprite.paint(this.buffer.getImage().getGraphics());
                                    this.digitSprite.setFrame(3);
                                    this.digitSprite.setPosition(barLeft + numberBar.getWidth() - LayoutConstants.PADDING - LayoutConstants.ARROW_SIZE,
                                            gap + offset + this.cursor * (gap + this.game.textFont.getLineHeight()));
                                    this.digitSprite.paint(this.buffer.getImage().getGraphics());
                                    this.game.textFont.setGraphics(this.buffer.getImage().getGraphics());
                                    this.game.textFont.drawString(TextResources.ROUNDS_LABEL, LayoutConstants.PADDING, gap);
                                    this.game.textFont.flush();
                                    this.game.textFont.drawString(TextResources.SPEED_LABEL, LayoutConstants.PADDING,
                                            gap + (gap + this.game.textFont.getLineHeight()));
                                    this.game.textFont.flush();
                                    this.game.titleFont.setGraphics(this.buffer.getImage().getGraphics());
                                    // Each value is drawn just right of the left arrow, with 6
                                    // pixels of space.
                                    this.game.titleFont.drawString(String.valueOf(this.roundCount),
                                            barLeft + LayoutConstants.PADDING + LayoutConstants.ARROW_SIZE + 6, gap + offset);
                                    this.game.titleFont.flush();
                                    this.game.titleFont.drawString(String.valueOf(this.speedLevel),
                                            barLeft + LayoutConstants.PADDING + LayoutConstants.ARROW_SIZE + 6,
                                            gap + offset + (gap + this.game.textFont.getLineHeight()));
                                    this.game.titleFont.flush();
                                    this.panelImage = this.buffer.getImage();
                                    this.redrawPanel = false;
                                }
                                break;
                            case 8:
                                // Starts the run. tracker.mode takes the selection as a byte, the
                                // settings panel is dropped so the run builds its own, and state 1
                                // begins at step 0 with no rounds done.
                                this.cursor = 0;
                                this.panelImage = null;
                                this.tracker.mode = (byte) this.selection;
                                this.state = 1;
                                this.step = 0;
                                this.roundIndex = 0;
                                GameMidlet.trainingRunning = true;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        // Each paint in a run delegates one stage to updateAnimation.
                        this.updateAnimation();
                        break;
                    case 2:
                        switch (this.step) {
                            case 0: {
                                // Results build. It relies on a non-null buffer, which run step 13
                                // leaves behind.
                                this.buffer.dispose();
                                // Drops every layer so that only the finished results background
                                // is drawn.
                                this.backgroundImage = null;
                                this.panelImage = null;
                                this.boardImage = null;
                                this.headerImage = null;
                                this.buffer = new ImageBuffer(this.screenWidth, this.screenHeight);
                                this.buffer.drawResource("/training/practice-bg_01.png", 0, LayoutConstants.TOP_OFFSET);
                                this.buffer.drawResource("/training/practice-bg_02.png", 0, LayoutConstants.MIDDLE_Y);
                                this.buffer.drawResource("/training/practice-bg_03.png", 0, LayoutConstants.BOTTOM_Y);
                                this.buffer.drawResource("/ScreenShot/basic.png", 0, 0);
                                this.buffer.drawResource("/ScreenShot/basic2.png", 0, this.screenHeight - LayoutConstants.FOOTER_HEIGHT);
                                this.game.titleFont.setGraphics(this.buffer.getImage().getGraphics());
                                switch (this.selection) {
                                    case 0:
                                        this.game.titleFont.setText(TextResources.FIRST_MODE_TITLE);
                                        break;
                                    case 1:
                                        this.game.titleFont.setText(TextResources.SECOND_MODE_TITLE);
                                        break;
                                    case 2:
                                        this.game.titleFont.setText(TextResources.THIRD_MODE_TITLE);
                                        break;
                                    case 3:
                                        this.game.titleFont.setText(TextResources.FOURTH_MODE_TITLE);
                                        break;
                                    default:
                                        break;
                                }
                                this.game.titleFont.drawText(this.screenWidth - this.game.titleFont.getTextWidth() - LayoutConstants.PADDING, 0);
                                this.game.titleFont.flush();
                                this.game.textFont.setGraphics(this.buffer.getImage().getGraphics());
                                // Characters and the middle bar are baked into this one image
                                // instead of using the separate layers.
                                Image characters = ImageLoader.load("/training/characters.png");
                                this.buffer.drawImage(characters, (this.screenWidth - characters.getWidth()) / 2,
                                        LayoutConstants.MIDDLE_Y - characters.getHeight());
                                Image bar = ImageLoader.load("/training/bar-middle.png");
                                this.buffer.drawImage(bar, LayoutConstants.BAR_X, LayoutConstants.MIDDLE_Y);
                                int height = bar.getHeight();
                                // The verdict repeats the last answer check against
                                // tracker.getSum().
                                if (this.answer == this.tracker.getSum()) {
                                    this.game.titleFont.setText(TextResources.CORRECT);
                                    this.game.titleFont.drawText((this.screenWidth - this.game.titleFont.getTextWidth()) / 2,
                                            LayoutConstants.MIDDLE_Y + (height - this.game.titleFont.getLineHeight()) / 2 + 2);
                                    this.game.titleFont.flush();
                                } else {
                                    this.game.titleFont.setText(TextResources.WRONG);
                                    this.game.titleFont.drawText((this.screenWidth - this.game.titleFont.getTextWidth()) / 2,
                                            LayoutConstants.MIDDLE_Y + (height - this.game.titleFont.getLineHeight()) / 2 + 2);
                                    this.game.titleFont.flush();
                                }
                                int rating;
                                // Rating from the run settings alone, tested from the top. For
                                // example, 20 rounds at speed 5 gives 5; 20 at speed 4 gives 4; 12
                                // at speed 5 gives 3; 8 at speed 5 gives 2; 7 rounds at any speed
                                // gives 1.
                                if (this.roundCount == 20 && this.speedLevel == 5) {
                                    rating = 5;
                                    this.game.textFont.setText(TextResources.RATING_FIVE);
                                } else if (this.roundCount > 15 && this.speedLevel > 3) {
                                    rating = 4;
                                    this.game.textFont.setText(TextResources.RATING_FOUR);
                                } else if (this.roundCount > 11 && this.speedLevel > 2) {
                                    rating = 3;
                                    this.game.textFont.setText(TextResources.RATING_THREE);
                                } else if (this.roundCount > 7 && this.speedLevel > 1) {
                                    rating = 2;
                                    this.game.textFont.setText(TextResources.RATING_TWO);
                                } else {
                                    rating = 1;
                                    this.game.textFont.setText(TextResources.RATING_ONE);
                                }
                                // The panel area is split into quarters, and text is centred on
                                // the first three quarter lines by subtracting half a line height.
                                // For example, with screenHeight 320, BOTTOM_Y 200 and footer 20,
                                // rowHeight is 25 and the lines centre at 225, 250 and 275.
                                int textOffset = -(this.game.textFont.getLineHeight() / 2);
                                int rowHeight = (this.screenHeight - LayoutConstants.BOTTOM_Y - LayoutConstants.FOOTER_HEIGHT) / 4;
                                this.game.textFont.drawText((this.screenWidth - this.game.textFont.getTextWidth()) / 2,
                                        LayoutConstants.BOTTOM_Y + textOffset + rowHeight);
                                this.game.textFont.flush();
                                // Each rating adds a comment on the second line and a hint on the
                                // third, except rating 5, which has only the comment.
                                switch (rating) {
                                    case 2:
                                        this.game.textFont.setText(TextResources.RATING_TWO_COMMENT);
                                        this.game.textFont.drawText((this.screenWidth - this.game.textFont.getTextWidth()) / 2,
                                                LayoutConstants.BOTTOM_Y + textOffset + (rowHeight << 1));
                                        this.game.textFont.flush();
                                        this.game.textFont.setText(TextResources.RATING_TWO_HINT);
                                        this.game.textFont.drawText((this.screenWidth - this.game.textFont.getTextWidth()) / 2,
                                                LayoutConstants.BOTTOM_Y + textOffset + rowHeight * 3);
                                        this.game.textFont.flush();
                                        break;
                                    case 3:
                                        this.game.textFont.setText(TextResources.RATING_THREE_COMMENT);
                                        this.game.textFont.drawText((this.screenWidth - this.game.textFont.getTextWidth()) / 2,
                                                LayoutConstants.BOTTOM_Y + textOffset + (rowHeight << 1));
                                        this.game.textFont.flush();
                                        this.game.textFont.setText(TextResources.RATING_THREE_HINT);
                                        this.game.textFont.drawText((this.screenWidth - this.game.textFont.getTextWidth()) / 2,
                                                LayoutConstants.BOTTOM_Y + textOffset + rowHeight * 3);
                                        this.game.textFont.flush();
                                        break;
                                    case 4:
                                        this.game.textFont.setText(TextResources.RATING_FOUR_COMMENT);
                                        this.game.textFont.drawText((this.screenWidth - this.game.textFont.getTextWidth()) / 2,
                                                LayoutConstants.BOTTOM_Y + textOffset + (rowHeight << 1));
                                        this.game.textFont.flush();
                                        this.game.textFont.setText(TextResources.RATING_FOUR_HINT);
                                        this.game.textFont.drawText((this.screenWidth - this.game.textFont.getTextWidth()) / 2,
                                                LayoutConstants.BOTTOM_Y + textOffset + rowHeight * 3);
                                        this.game.textFont.flush();
                                        break;
                                    case 5:
                                        this.game.textFont.setText(TextResources.RATING_FIVE_COMMENT);
                                        this.game.textFont.drawText((this.screenWidth - this.game.textFont.getTextWidth()) / 2,
                                                LayoutConstants.BOTTOM_Y + textOffset + (rowHeight << 1));
                                        this.game.textFont.flush();
                                        break;
                                    default:
                                        this.game.textFont.setText(TextResources.RATING_ONE_COMMENT);
                                        this.game.textFont.drawText((this.screenWidth - this.game.textFont.getTextWidth()) / 2,
                                                LayoutConstants.BOTTOM_Y + textOffset + (rowHeight << 1));
                                        this.game.textFont.flush();
                                        this.game.textFont.setText(TextResources.RATING_ONE_HINT);
                                        this.game.textFont.drawText((this.screenWidth - this.game.textFont.getTextWidth()) / 2,
                                                LayoutConstants.BOTTOM_Y + textOffset + rowHeight * 3);
                                        this.game.textFont.flush();
                                        break;
                                }
                                String leftLabel;
                                String rightLabel;
                                if (this.game.softKeysNormal()) {
                                    leftLabel = TextResources.RESTART;
                                    rightLabel = TextResources.CANCEL;
                                } else {
                                    leftLabel = TextResources.CANCEL;
                                    rightLabel = TextResources.RESTART;
                                }
                                int labelY = this.screenHeight - LayoutConstants.FOOTER_HEIGHT
                                        + (LayoutConstants.FOOTER_HEIGHT - this.game.textFont.getLineHeight()) / 2 + 2;
                                this.game.textFont.drawString(leftLabel, LayoutConstants.PADDING, labelY);
                                this.game.textFont.setText(rightLabel);
                                this.game.textFont.drawText(this.screenWidth - this.game.textFont.getTextWidth() - LayoutConstants.PADDING, labelY);
                                this.game.textFont.flush();
                                this.backgroundImage = this.buffer.getImage();
                                // Step 1 is idle; handleKey either replays the run or returns to
                                // setup.
                                this.step++;
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
            // Pause menu overlay. It is drawn over the frozen layers every paint while menuOpen is
            // set.
            if (this.menuOpen) {
                try {
                    // The menu images load on first use only; load failures are caught and ignored
                    // here.
                    if (this.tvScreenImage == null) {
                        this.tvScreenImage = Image.createImage("/tvScreen.png");
                    }
                    if (this.menuBarImage == null) {
                        this.menuBarImage = Image.createImage("/training/bar-S.png");
                    }
                    if (this.soundSprite == null) {
                        Image soundImage = Image.createImage("/Option/opt-sound.png");
                        this.soundSprite = new Sprite(soundImage, soundImage.getWidth(), soundImage.getHeight() / 4);
                    }
                } catch (IOException e) {
                }
                this.graphics.setColor(40, 60, 90);
                // Draws horizontal lines two rows apart. Past the footer top, y drops by 1 before
                // each line, so the loop then steps one row at a time and fills the footer solid.
                // For example, with screenHeight 320 and footer 20, rows 0 to 300 are striped and
                // 301 onward are filled.
                for (int y = 0; y <= this.screenHeight; y += 2) {
                    if (y > this.screenHeight - LayoutConstants.FOOTER_HEIGHT) {
                        y--;
                    }
                    this.graphics.drawLine(0, y, this.screenWidth, y);
                }
                // The TV frame is centred horizontally with its top at TOP_OFFSET; the help and
                // menu layouts are relative to it.
                int screenX = (this.screenWidth - this.tvScreenImage.getWidth()) / 2;
                int screenY = LayoutConstants.TOP_OFFSET;
                this.graphics.drawImage(this.tvScreenImage, screenX, screenY, Graphics.TOP | Graphics.LEFT);
                // Help page: a scrolled text box inset by 2 * PADDING at the sides and 4 * PADDING
                // at the top. It returns early so the menu rows are not drawn.
                if (this.helpOpen) {
                    this.game.textFont.setGraphics(this.graphics);
                    this.game.textFont.setTextBox(TextResources.INSTRUCTIONS, screenX + (LayoutConstants.PADDING << 1),
                            screenY + (LayoutConstants.PADDING << 2), this.tvScreenImage.getWidth() - (LayoutConstants.PADDING << 2),
                            this.tvScreenImage.getHeight() - (LayoutConstants.PADDING << 2));
                    this.scrollOffset = this.game.textFont.drawScrolled(this.scrollOffset);
                    this.game.textFont.flush();
                    String leftLabel;
                    String rightLabel;
                    if (this.game.softKeysNormal()) {
                        leftLabel = TextResources.SELECT;
                        rightLabel = TextResources.OK;
                    } else {
                        leftLabel = TextResources.OK;
                        rightLabel = TextResources.SELECT;
                    }
                    int labelY = this.screenHeight - LayoutConstants.FOOTER_HEIGHT
                            + (LayoutConstants.FOOTER_HEIGHT - this.game.textFont.getLineHeight()) / 2 + 2;
                    this.game.textFont.drawString(leftLabel, LayoutConstants.PADDING, labelY);
                    this.game.textFont.setText(rightLabel);
                    this.game.textFont.drawText(this.screenWidth - this.game.textFont.getTextWidth() - LayoutConstants.PADDING, labelY);
                    this.game.textFont.flush();
                    return;
                }
                int gap;
                // Splits the TV height into six gaps around the title and four item rows, clamped
                // at 0. For example, height 150, a 20-pixel title and 16-pixel lines give (150 -
                // 20 - 64) / 6 = 11.
                if ((gap = (this.tvScreenImage.getHeight() - this.game.titleFont.getLineHeight()
                        - (this.game.textFont.getLineHeight() << 2)) / 6) < 0) {
                    gap = 0;
                }
                if (!this.quitConfirm) {
                    // The highlight bar moves by gap + lineHeight per cursor row, starting below
                    // the title. For example, with gap 11 and 16-pixel lines, cursor 2 sits 54
                    // pixels lower than cursor 0.
                    this.graphics.drawImage(this.menuBarImage, (LayoutConstants.SCREEN_WIDTH - this.menuBarImage.getWidth()) / 2,
                            screenY + gap + this.game.titleFont.getLineHeight()
                            + (gap + this.game.textFont.getLineHeight()) * this.cursor
                            + this.game.textFont.getLineHeight() / 2 + 1, Graphics.TOP | Graphics.LEFT);
                    int rowY = screenY + gap;
                    this.game.titleFont.setGraphics(this.graphics);
                    this.game.titleFont.setText(TextResources.MENU_TITLE);
                    this.game.titleFont.drawText((this.game.width - this.game.titleFont.getTextWidth()) / 2, rowY);
                    this.game.titleFont.flush();
                    rowY += this.game.titleFont.getLineHeight() + gap;
                    this.game.textFont.setGraphics(this.graphics);
                    this.game.textFont.setText(TextResources.MENU_HELP);
                    this.game.textFont.drawText((this.game.width - this.game.textFont.getTextWidth()) / 2, rowY);
                    this.game.textFont.flush();
                    rowY += this.game.textFont.getLineHeight() + gap;
                    this.game.textFont.setText(TextResources.MENU_SOUND);
                    // The sound label is offset from the TV frame's left by a third of the space
                    // left after two label widths, plus one line height. The icon is then placed
                    // halfway across the space that remains to its right.
                    int soundTextX = screenX + (this.tvScreenImage.getWidth() - (this.game.textFont.getTextWidth() << 1)) / 3
                            + this.game.textFont.getLineHeight();
                    this.game.textFont.drawText(soundTextX, rowY);
                    int soundIconX = soundTextX + (this.screenWidth - (soundTextX + this.game.textFont.getTextWidth() + screenX)) / 2;
                    this.soundSprite.setPosition(soundIconX, rowY);
                    // The icon frame is soundLevel, so it shows the level set by setSoundVolume or
                    // the toggle.
                    this.soundSprite.setFrame(this.soundLevel);
                    this.soundSprite.paint(this.graphics);
                    this.game.textFont.flush();
                    rowY += this.game.textFont.getLineHeight() + gap;
                    this.game.textFont.setText(TextResources.MENU_MAIN);
                    this.game.textFont.drawText((this.game.width - this.game.textFont.getTextWidth()) / 2, rowY);
                    this.game.textFont.flush();
                    rowY += this.game.textFont.getLineHeight() + gap;
                    this.game.textFont.setText(TextResources.MENU_QUIT);
                    this.game.textFont.drawText((this.game.width - this.game.textFont.getTextWidth()) / 2, rowY);
                    this.game.textFont.flush();
                    String leftLabel;
                    String rightLabel;
                    if (this.game.softKeysNormal()) {
                        leftLabel = TextResources.SELECT;
                        rightLabel = TextResources.BACK;
                    } else {
                        leftLabel = TextResources.BACK;
                        rightLabel = TextResources.SELECT;
                    }
                    int labelY = this.screenHeight - LayoutConstants.FOOTER_HEIGHT
                            + (LayoutConstants.FOOTER_HEIGHT - this.game.textFont.getLineHeight()) / 2 + 2;
                    this.game.textFont.drawString(leftLabel, LayoutConstants.PADDING, labelY);
                    this.game.textFont.setText(rightLabel);
                    this.game.textFont.drawText(this.screenWidth - this.game.textFont.getTextWidth() - LayoutConstants.PADDING, labelY);
                    this.game.textFont.flush();
                    return;
                }
                // Quit confirmation replaces the menu rows with a question and Yes/No labels.
                this.game.textFont.setText(TextResources.QUIT_QUESTION);
                this.game.textFont.drawText((this.game.width - this.game.textFont.getTextWidth()) / 2, this.screenWidth >> 1);
                this.game.textFont.flush();
                String leftLabel;
                String rightLabel;
                if (this.game.softKeysNormal()) {
                    leftLabel = TextResources.YES;
                    rightLabel = TextResources.NO;
                } else {
                    leftLabel = TextResources.NO;
                    rightLabel = TextResources.YES;
                }
                int labelY = this.screenHeight - LayoutConstants.FOOTER_HEIGHT
                        + (LayoutConstants.FOOTER_HEIGHT - this.game.textFont.getLineHeight()) / 2 + 2;
                this.game.textFont.drawString(leftLabel, LayoutConstants.PADDING, labelY);
                this.game.textFont.setText(rightLabel);
                this.game.textFont.drawText(this.screenWidth - this.game.textFont.getTextWidth() - LayoutConstants.PADDING, labelY);
                this.game.textFont.flush();
            }
        }
    }

    /**
     * Runs one stage of a training run per paint. Steps 0 to 2 build the run layers, 3 deals a
     * card, and 5 slides it in, holds it and slides it out before looping to 1 for the next round.
     * Steps 6 to 14 then set up answer entry, take the entry, show the verdict and slide the card
     * away. Step 4 is never entered.
     */
    private void updateAnimation() {
        switch (this.step) {
            case 0: {
                // The board becomes a plain backdrop during flashing; the preview would sit behind
                // the card.
                this.boardImage = null;
                this.panelImage = null;
                this.buffer = null;
                this.buffer = new ImageBuffer(this.screenWidth, LayoutConstants.BOARD_HEIGHT);
                this.buffer.drawResource("/training/practice-bg_01.png", 0, 0);
                this.boardImage = this.buffer.getImage();
                // Characters are loaded only once per run and kept until the player leaves for
                // results.
                if (this.charactersImage == null) {
                    this.charactersImage = ImageLoader.load("/training/characters.png");
                }
                this.digitSprite = null;
                this.symbolSprite = null;
                this.backgroundImage = null;
                this.buffer = null;
                // Every run starts with the reference panel hidden.
                this.panelVisible = false;
                this.buffer = new ImageBuffer(this.screenWidth, this.screenHeight);
                this.buffer.drawResource("/ScreenShot/basic.png", 0, 0);
                this.buffer.drawResource("/training/practice-bg_01.png", 0, LayoutConstants.TOP_OFFSET);
                this.buffer.drawResource("/training/practice-bg_02.png", 0, LayoutConstants.MIDDLE_Y);
                this.buffer.drawResource("/training/practice-bg_03.png", 0, LayoutConstants.BOTTOM_Y);
                this.buffer.drawResource("/ScreenShot/basic2.png", 0, this.screenHeight - LayoutConstants.FOOTER_HEIGHT);
                // The middle bar is baked into the background so the per-round header can be
                // swapped without redrawing it.
                this.buffer.drawResource("/training/bar-middle.png", LayoutConstants.BAR_X, LayoutConstants.MIDDLE_Y);
                this.game.titleFont.setGraphics(this.buffer.getImage().getGraphics());
                switch (this.selection) {
                    case 0:
                        this.game.titleFont.setText(TextResources.FIRST_MODE_TITLE);
                        break;
                    case 1:
                        this.game.titleFont.setText(TextResources.SECOND_MODE_TITLE);
                        break;
                    case 2:
                        this.game.titleFont.setText(TextResources.THIRD_MODE_TITLE);
                        break;
                    case 3:
                        this.game.titleFont.setText(TextResources.FOURTH_MODE_TITLE);
                        break;
                    default:
                        break;
                }
                this.game.titleFont.drawText(this.screenWidth - this.game.titleFont.getTextWidth() - LayoutConstants.PADDING, 0);
                this.game.titleFont.flush();
                this.game.textFont.setGraphics(this.buffer.getImage().getGraphics());
                String leftLabel;
                String rightLabel;
                // Soft labels for a run: Panel and Menu, on the sides the soft-key order picks.
                if (this.game.softKeysNormal()) {
                    leftLabel = TextResources.PANEL;
                    rightLabel = TextResources.MENU;
                } else {
                    leftLabel = TextResources.MENU;
                    rightLabel = TextResources.PANEL;
                }
                int labelY = this.screenHeight - LayoutConstants.FOOTER_HEIGHT
                        + (LayoutConstants.FOOTER_HEIGHT - this.game.textFont.getLineHeight()) / 2 + 2;
                this.game.textFont.drawString(leftLabel, LayoutConstants.PADDING, labelY);
                this.game.textFont.setText(rightLabel);
                this.game.textFont.drawText(this.screenWidth - this.game.textFont.getTextWidth() - LayoutConstants.PADDING, labelY);
                this.game.textFont.flush();
                this.backgroundImage = this.buffer.getImage();
                // The buffer is dropped once its image is kept, so the next stage starts a fresh
                // one.
                this.buffer = null;
                this.step++;
                return;
            }
            case 1:
                // Per-round header shows roundIndex + 1, the separator and roundCount; the third
                // of five rounds shows 3, the separator, then 5.
                this.headerImage = null;
                this.buffer = null;
                this.buffer = new ImageBuffer(this.screenWidth, LayoutConstants.HEADER_HEIGHT);
                this.buffer.drawResource("/training/practice-bg_02.png", 0, 0);
                this.buffer.drawResource("/training/bar-middle.png", LayoutConstants.BAR_X, 0);
                this.game.titleFont.setGraphics(this.buffer.getImage().getGraphics());
                this.game.titleFont.setText((this.roundIndex + 1) + TextResources.ROUND_SEPARATOR + this.roundCount);
                this.game.titleFont.drawText((this.screenWidth - this.game.titleFont.getTextWidth()) / 2,
                        (this.barHeight - this.game.titleFont.getLineHeight()) / 2 + 2);
                this.game.titleFont.flush();
                this.headerImage = this.buffer.getImage();
                // The reference panel is built once per run. When it already exists, step 2 is
                // skipped and the next card is dealt at once.
                if (this.panelImage == null) {
                    this.step++;
                    return;
                }
                this.step = 3;
                return;
            case 2:
                // Reference panel including its own footer. Because it is drawn at BOTTOM_Y and is
                // FOOTER_HEIGHT taller than the panel area, showing it covers the screen footer
                // with the Panel/Pause labels.
                if (this.panelImage == null) {
                    int panelHeight = this.screenHeight - LayoutConstants.BOTTOM_Y - LayoutConstants.FOOTER_HEIGHT;
                    this.buffer = null;
                    this.buffer = new ImageBuffer(this.screenWidth, panelHeight + LayoutConstants.FOOTER_HEIGHT);
                    this.buffer.drawResource("/training/practice-bg_03.png", 0, 0);
                    this.buffer.drawResource("/training/bar-middle.png", LayoutConstants.BAR_X, -LayoutConstants.HEADER_HEIGHT);
                    // The panel always uses the cards2 sheet and the S2 fonts, whatever the mode.
                    Image cards = ImageLoader.load("/training/cards2.png");
                    Image barS = ImageLoader.load("/training/bar-S.png");
                    int left = (this.screenWidth - barS.getWidth()) / 2;
                    // The bars follow the same row maths as the setup preview, but with
                    // panelHeight in place of BOARD_HEIGHT.
                    if (this.selection == 3) {
                        int gap;
                        if ((gap = (panelHeight - (cards.getHeight() << 2)) / 5) < 0) {
                            gap = 0;
                        }
                        for (int row = 0; row < 4; row++) {
                            this.buffer.drawImage(barS, left, gap + row * (gap + cards.getHeight()) + cards.getHeight() / 2);
                        }
                    } else {
                        int gap;
                        if ((gap = (panelHeight - cards.getHeight() * 3) / 4) < 0) {
                            gap = 0;
                        }
                        for (int row = 0; row < 3; row++) {
                            this.buffer.drawImage(barS, left, gap + row * (gap + cards.getHeight()) + cards.getHeight() / 2);
                        }
                    }
                    this.digitSprite = null;
                    Image digitImage = ImageLoader.load("/training/font1-S2.png");
                    this.digitSprite = new Sprite(digitImage, digitImage.getWidth() / 5, digitImage.getHeight() / 3);
                    this.symbolSprite = null;
                    Image symbolImage = ImageLoader.load("/training/font2-S2.png");
                    this.symbolSprite = new Sprite(symbolImage, symbolImage.getWidth(), symbolImage.getHeight() / 5);
                    int columnStep = cards.getWidth() + 1;
                    // The three-row gap for the card grid; mode 3 computes its own four-row gap
                    // below.
                    int gap = (panelHeight - cards.getHeight() * 3) / 4;
                    int offsetX = (cards.getWidth() - this.digitSprite.getWidth()) / 2;
                    int offsetY = (cards.getHeight() - this.digitSprite.getHeight()) / 2;
                    switch (this.selection) {
                        case 0:
                            for (int col = 0; col < 5; col++) {
                                this.buffer.drawImage(cards, left + col * columnStep, gap);
                                this.digitSprite.setFrame(col + 1);
                                this.digitSprite.setPosition(left + offsetX + col * columnStep, gap + offsetY);
                                this.digitSprite.paint(this.buffer.getImage().getGraphics());
                            }
                            for (int col = 0; col < 3; col++) {
                                this.buffer.drawImage(cards, left + col * columnStep, gap + (gap + cards.getHeight()));
                                this.digitSprite.setFrame(col + 6);
                                this.digitSprite.setPosition(left + offsetX + col * columnStep, gap + offsetY + (gap + cards.getHeight()));
                                this.digitSprite.paint(this.buffer.getImage().getGraphics());
                            }
                            for (int col = 0; col < 5; col++) {
                                this.buffer.drawImage(cards, left + col * columnStep, gap + (gap + cards.getHeight() << 1));
                                if (col != 4) {
                                    this.digitSprite.setFrame(col + 9);
                                } else {
                                    this.digitSprite.setFrame(0);
                                }
                                this.digitSprite.setPosition(left + offsetX + col * columnStep, gap + offsetY + (gap + cards.getHeight() << 1));
                                this.digitSprite.paint(this.buffer.getImage().getGraphics());
                            }
                            this.symbolSprite.setFrame(3);
                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - this.symbolSprite.getWidth(), gap + offsetY);
                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                            this.symbolSprite.setFrame(2);
                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - this.symbolSprite.getWidth(),
                                    gap + offsetY + (gap + cards.getHeight()));
                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                            this.symbolSprite.setFrame(3);
                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - this.symbolSprite.getWidth(),
                                    gap + offsetY + (gap + cards.getHeight() << 1));
                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                            this.symbolSprite.setFrame(0);
                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - (this.symbolSprite.getWidth() << 1), gap + offsetY);
                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                            this.symbolSprite.setFrame(1);
                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - (this.symbolSprite.getWidth() << 1),
                                    gap + offsetY + (gap + cards.getHeight() << 1));
                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                            break;
                        case 1:
                            for (int col = 0; col < 6; col++) {
                                this.buffer.drawImage(cards, left + col * columnStep, gap);
                                this.digitSprite.setFrame(col + 1);
                                this.digitSprite.setPosition(left + offsetX + col * columnStep, gap + offsetY);
                                this.digitSprite.paint(this.buffer.getImage().getGraphics());
                            }
                            for (int col = 0; col < 2; col++) {
                                this.buffer.drawImage(cards, left + col * columnStep, gap + (gap + cards.getHeight()));
                                this.digitSprite.setFrame(col + 7);
                                this.digitSprite.setPosition(left + offsetX + col * columnStep, gap + offsetY + (gap + cards.getHeight()));
                                this.digitSprite.paint(this.buffer.getImage().getGraphics());
                            }
                            for (int col = 0; col < 5; col++) {
                                this.buffer.drawImage(cards, left + col * columnStep, gap + (gap + cards.getHeight() << 1));
                                if (col != 4) {
                                    this.digitSprite.setFrame(col + 9);
                                } else {
                                    this.digitSprite.setFrame(0);
                                }
                                this.digitSprite.setPosition(left + offsetX + col * columnStep, gap + offsetY + (gap + cards.getHeight() << 1));
                                this.digitSprite.paint(this.buffer.getImage().getGraphics());
                            }
                            this.symbolSprite.setFrame(3);
                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - this.symbolSprite.getWidth(), gap + offsetY);
                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                            this.symbolSprite.setFrame(2);
                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - this.symbolSprite.getWidth(),
                                    gap + offsetY + (gap + cards.getHeight()));
                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                            this.symbolSprite.setFrame(3);
                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - this.symbolSprite.getWidth(),
                                    gap + offsetY + (gap + cards.getHeight() << 1));
                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                            this.symbolSprite.setFrame(0);
                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - (this.symbolSprite.getWidth() << 1), gap + offsetY);
                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                            this.symbolSprite.setFrame(1);
                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - (this.symbolSprite.getWidth() << 1),
                                    gap + offsetY + (gap + cards.getHeight() << 1));
                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                            break;
                        case 2:
                            for (int col = 0; col < 5; col++) {
                                this.buffer.drawImage(cards, left + col * columnStep, gap);
                                this.digitSprite.setFrame(col + 2);
                                this.digitSprite.setPosition(left + offsetX + col * columnStep, gap + offsetY);
                                this.digitSprite.paint(this.buffer.getImage().getGraphics());
                            }
                            for (int col = 0; col < 4; col++) {
                                this.buffer.drawImage(cards, left + col * columnStep, gap + (gap + cards.getHeight()));
                                if (col < 2) {
                                    this.digitSprite.setFrame(col);
                                } else {
                                    this.digitSprite.setFrame(col + 5);
                                }
                                this.digitSprite.setPosition(left + offsetX + col * columnStep, gap + offsetY + (gap + cards.getHeight()));
                                this.digitSprite.paint(this.buffer.getImage().getGraphics());
                            }
                            for (int col = 0; col < 4; col++) {
                                this.buffer.drawImage(cards, left + col * columnStep, gap + (gap + cards.getHeight() << 1));
                                this.digitSprite.setFrame(col + 9);
                                this.digitSprite.setPosition(left + offsetX + col * columnStep, gap + offsetY + (gap + cards.getHeight() << 1));
                                this.digitSprite.paint(this.buffer.getImage().getGraphics());
                            }
                            this.symbolSprite.setFrame(3);
                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - this.symbolSprite.getWidth(), gap + offsetY);
                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                            this.symbolSprite.setFrame(2);
                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - this.symbolSprite.getWidth(),
                                    gap + offsetY + (gap + cards.getHeight()));
                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                            this.symbolSprite.setFrame(3);
                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - this.symbolSprite.getWidth(),
                                    gap + offsetY + (gap + cards.getHeight() << 1));
                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                            this.symbolSprite.setFrame(0);
                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - (this.symbolSprite.getWidth() << 1), gap + offsetY);
                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                            this.symbolSprite.setFrame(1);
                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - (this.symbolSprite.getWidth() << 1),
                                    gap + offsetY + (gap + cards.getHeight() << 1));
                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                            break;
                        case 3: {
                            // Mode 3 spaces four rows with five gaps across panelHeight, matching
                            // its bars.
                            int rowGap = (panelHeight - (cards.getHeight() << 2)) / 5;
                            for (int col = 0; col < 2; col++) {
                                this.buffer.drawImage(cards, left + col * columnStep, rowGap);
                                this.digitSprite.setFrame(col + 3);
                                this.digitSprite.setPosition(left + offsetX + col * columnStep, rowGap + offsetY);
                                this.digitSprite.paint(this.buffer.getImage().getGraphics());
                            }
                            for (int col = 0; col < 4; col++) {
                                this.buffer.drawImage(cards, left + col * columnStep, rowGap + (rowGap + cards.getHeight()));
                                if (col < 2) {
                                    this.digitSprite.setFrame(col + 1);
                                } else {
                                    this.digitSprite.setFrame(col + 3);
                                }
                                this.digitSprite.setPosition(left + offsetX + col * columnStep, rowGap + offsetY + (rowGap + cards.getHeight()));
                                this.digitSprite.paint(this.buffer.getImage().getGraphics());
                            }
                            for (int col = 0; col < 3; col++) {
                                this.buffer.drawImage(cards, left + col * columnStep, rowGap + (rowGap + cards.getHeight() << 1));
                                if (col < 2) {
                                    this.digitSprite.setFrame(col + 7);
                                } else {
                                    this.digitSprite.setFrame(0);
                                }
                                this.digitSprite.setPosition(left + offsetX + col * columnStep, rowGap + offsetY + (rowGap + cards.getHeight() << 1));
                                this.digitSprite.paint(this.buffer.getImage().getGraphics());
                            }
                            for (int col = 0; col < 4; col++) {
                                this.buffer.drawImage(cards, left + col * columnStep, rowGap + (rowGap + cards.getHeight()) * 3);
                                this.digitSprite.setFrame(col + 9);
                                this.digitSprite.setPosition(left + offsetX + col * columnStep, rowGap + offsetY + (rowGap + cards.getHeight()) * 3);
                                this.digitSprite.paint(this.buffer.getImage().getGraphics());
                            }
                            this.symbolSprite.setFrame(4);
                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - this.symbolSprite.getWidth(), rowGap + offsetY);
                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                            this.symbolSprite.setFrame(3);
                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - this.symbolSprite.getWidth(),
                                    rowGap + offsetY + (rowGap + cards.getHeight()));
                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                            this.symbolSprite.setFrame(2);
                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - this.symbolSprite.getWidth(),
                                    rowGap + offsetY + (rowGap + cards.getHeight() << 1));
                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                            this.symbolSprite.setFrame(4);
                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - this.symbolSprite.getWidth(),
                                    rowGap + offsetY + (rowGap + cards.getHeight()) * 3);
                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                            this.symbolSprite.setFrame(0);
                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - (this.symbolSprite.getWidth() << 1), rowGap + offsetY);
                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                            this.symbolSprite.setFrame(0);
                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - (this.symbolSprite.getWidth() << 1),
                                    rowGap + offsetY + (rowGap + cards.getHeight()));
                            this.symbolSprite.setFrame(1);
                            this.symbolSprite.setPosition(this.screenWidth - LayoutConstants.PADDING - (this.symbolSprite.getWidth() << 1),
                                    rowGap + offsetY + (rowGap + cards.getHeight()) * 3);
                            this.symbolSprite.paint(this.buffer.getImage().getGraphics());
                            break;
                        }
                        default:
                            break;
                    }
                    // The sprites are released after stamping; step 5 reloads the digit sheet it
                    // needs.
                    this.digitSprite = null;
                    this.symbolSprite = null;
                    this.game.textFont.setGraphics(this.buffer.getImage().getGraphics());
                    this.buffer.drawResource("/ScreenShot/basic2.png", 0, panelHeight);
                    String leftLabel;
                    String rightLabel;
                    if (this.game.softKeysNormal()) {
                        leftLabel = TextResources.PANEL;
                        rightLabel = TextResources.PAUSE;
                    } else {
                        leftLabel = TextResources.PAUSE;
                        rightLabel = TextResources.PANEL;
                    }
                    // Label position inside the buffer. The footer strip starts at panelHeight
                    // here, not at screenHeight - FOOTER_HEIGHT.
                    int labelY = panelHeight + (LayoutConstants.FOOTER_HEIGHT - this.game.textFont.getLineHeight()) / 2 + 2;
                    this.game.textFont.drawString(leftLabel, LayoutConstants.PADDING, labelY);
                    this.game.textFont.setText(rightLabel);
                    this.game.textFont.drawText(this.screenWidth - this.game.textFont.getTextWidth() - LayoutConstants.PADDING, labelY);
                    this.game.textFont.flush();
                    this.panelImage = this.buffer.getImage();
                }
                this.step++;
                return;
            case 3:
                // Advances the tracker to its next card. When it reports itself exhausted, it is
                // reset before the card is shown.
                this.tracker.nextCard();
                if (this.tracker.isExhausted()) {
                    this.tracker.reset();
                }
                // Each card starts just off the right edge, at a third of the board height.
                this.cardX = this.screenWidth;
                this.cardY = LayoutConstants.BOARD_HEIGHT / 3;
                this.cardImage = null;
                this.cardImage = ImageLoader.load("/training/card-white.png");
                // Hold time falls by 3 paints per speed level: 15, 12, 9, 6 and 3 for speeds 1 to
                // 5. A speed outside that range keeps the previous value.
                switch (this.speedLevel) {
                    case 1:
                        this.holdFrames = 15;
                        break;
                    case 2:
                        this.holdFrames = 12;
                        break;
                    case 3:
                        this.holdFrames = 9;
                        break;
                    case 4:
                        this.holdFrames = 6;
                        break;
                    case 5:
                        this.holdFrames = 3;
                        break;
                    default:
                        break;
                }
                this.holdCounter = 0;
                this.digitSprite = null;
                // Jumps straight to the slide stage; the digit sprite was nulled so step 5 reloads
                // the S1 digit sheet.
                this.step = 5;
                return;
            case 5:
                // game.delay(10) runs on every paint of the slide and hold, setting the pace of
                // the animation.
                this.game.delay(10);
                if (this.digitSprite == null) {
                    Image digitImage = ImageLoader.load("/training/font1-S1.png");
                    this.digitSprite = new Sprite(digitImage, digitImage.getWidth() / 5, digitImage.getHeight() / 3);
                }
                // The digit size is measured on the first flash and kept for the rest of this
                // screen's life.
                if (this.digitWidth == -1) {
                    this.digitWidth = this.digitSprite.getWidth();
                }
                if (this.digitHeight == -1) {
                    this.digitHeight = this.digitSprite.getHeight();
                }
                // The sprite frame is the card value divided by 4, so for example card 13 shows
                // frame 3.
                this.digitSprite.setFrame(this.tracker.getCard() / 4);
                // For example, with a screen 240 wide and a digit 40 wide: (240 - 100) / 2 = 70.
                // The card then moves from 240 to 170 to 100, which is (240 - 40) / 2, the centred
                // x.
                this.cardStep = (this.screenWidth - (this.screenWidth - this.digitWidth) / 2) / 2;
                // slide in, hold in the centre for holdFrames, then slide out
                if (this.cardX != this.screenWidth - (this.cardStep << 1) && this.cardX > -this.cardImage.getWidth()) {
                    this.cardX -= this.cardStep;
                    return;
                }
                // At the centre, the counter grows once per paint. On the paint where it reaches
                // holdFrames the card moves one step left, which breaks the equality and resumes
                // the slide. At speed 3 the card rests for 9 paints.
                if (this.cardX == this.screenWidth - (this.cardStep << 1)) {
                    if (++this.holdCounter == this.holdFrames) {
                        this.cardX -= this.cardStep;
                        return;
                    }
                    break;
                }
                // Reached only once the card is fully off the left edge. The next round restarts
                // at step 1, or the run moves to the answer stages after the last round.
                this.holdCounter = 0;
                this.step = 1;
                this.roundIndex++;
                if (this.roundIndex == this.roundCount) {
                    this.step = 6;
                    // Clearing the panel here forces the answer stages to build their own panel.
                    this.panelImage = null;
                    this.digitSprite = null;
                    return;
                }
                break;
            case 6: {
                // Answer layout: a new background with Panel/Done labels and a prompt header in
                // place of the round counter.
                this.backgroundImage = null;
                this.buffer = null;
                this.buffer = new ImageBuffer(this.screenWidth, this.screenHeight);
                this.buffer.drawResource("/ScreenShot/basic.png", 0, 0);
                this.buffer.drawResource("/training/practice-bg_01.png", 0, LayoutConstants.TOP_OFFSET);
                this.buffer.drawResource("/training/practice-bg_02.png", 0, LayoutConstants.MIDDLE_Y);
                this.buffer.drawResource("/training/practice-bg_03.png", 0, LayoutConstants.BOTTOM_Y);
                this.buffer.drawResource("/ScreenShot/basic2.png", 0, this.screenHeight - LayoutConstants.FOOTER_HEIGHT);
                this.game.titleFont.setGraphics(this.buffer.getImage().getGraphics());
                switch (this.selection) {
                    case 0:
                        this.game.titleFont.setText(TextResources.FIRST_MODE_TITLE);
                        break;
                    case 1:
                        this.game.titleFont.setText(TextResources.SECOND_MODE_TITLE);
                        break;
                    case 2:
                        this.game.titleFont.setText(TextResources.THIRD_MODE_TITLE);
                        break;
                    case 3:
                        this.game.titleFont.setText(TextResources.FOURTH_MODE_TITLE);
                        break;
                    default:
                        break;
                }
                this.game.titleFont.drawText(this.screenWidth - this.game.titleFont.getTextWidth() - LayoutConstants.PADDING, 0);
                this.game.titleFont.flush();
                this.game.textFont.setGraphics(this.buffer.getImage().getGraphics());
                String leftLabel;
                String rightLabel;
                if (this.game.softKeysNormal()) {
                    leftLabel = TextResources.PANEL;
                    rightLabel = TextResources.DONE;
                } else {
                    leftLabel = TextResources.DONE;
                    rightLabel = TextResources.PANEL;
                }
                int labelY = this.screenHeight - LayoutConstants.FOOTER_HEIGHT
                        + (LayoutConstants.FOOTER_HEIGHT - this.game.textFont.getLineHeight()) / 2 + 2;
                this.game.textFont.drawString(leftLabel, LayoutConstants.PADDING, labelY);
                this.game.textFont.setText(rightLabel);
                this.game.textFont.drawText(this.screenWidth - this.game.textFont.getTextWidth() - LayoutConstants.PADDING, labelY);
                this.game.textFont.flush();
                this.backgroundImage = this.buffer.getImage();
                this.headerImage = null;
                this.buffer = null;
                this.buffer = new ImageBuffer(this.screenWidth, LayoutConstants.HEADER_HEIGHT);
                this.buffer.drawResource("/training/practice-bg_02.png", 0, 0);
                this.buffer.drawResource("/training/bar-middle.png", LayoutConstants.BAR_X, 0);
                this.game.titleFont.setGraphics(this.buffer.getImage().getGraphics());
                this.game.titleFont.setText(TextResources.ANSWER_PROMPT);
                this.game.titleFont.drawText((this.screenWidth - this.game.titleFont.getTextWidth()) / 2,
                        (this.barHeight - this.game.titleFont.getLineHeight()) / 2 + 2);
                this.game.titleFont.flush();
                this.headerImage = this.buffer.getImage();
                this.step++;
                return;
            }
            case 7:
                // Puts the card back at the right edge for the black card's entry and marks board
                // and panel for the answer stages.
                this.cardX = this.screenWidth;
                this.redrawBoard = true;
                this.redrawPanel = true;
                this.cardImage = null;
                this.step++;
                return;
            case 8:
                // The entry starts at 0, replacing the initial 100.
                this.answer = 0;
                this.step++;
                return;
            case 9:
                // Instructions panel. This step is re-entered from the scroll keys on short
                // screens, which first set redrawPanel.
                if (this.redrawPanel) {
                    this.panelImage = null;
                    this.buffer = null;
                    int panelHeight = this.screenHeight - LayoutConstants.BOTTOM_Y - LayoutConstants.FOOTER_HEIGHT;
                    this.buffer = new ImageBuffer(this.screenWidth, panelHeight);
                    this.buffer.drawResource("/training/practice-bg_03.png", 0, 0);
                    this.buffer.drawResource("/training/bar-middle.png", LayoutConstants.BAR_X, -LayoutConstants.HEADER_HEIGHT);
                    this.game.textFont.setGraphics(this.buffer.getImage().getGraphics());
                    this.game.textFont.setTextBox(TextResources.INSTRUCTIONS, LayoutConstants.PADDING, LayoutConstants.PADDING,
                            this.screenWidth - (LayoutConstants.PADDING << 1), panelHeight - (LayoutConstants.PADDING << 1));
                    this.scrollOffset = this.game.textFont.drawScrolled(this.scrollOffset);
                    this.game.textFont.flush();
                    this.panelImage = this.buffer.getImage();
                    this.redrawPanel = false;
                }
                this.step++;
                return;
            case 10:
                // The board is rebuilt as a plain backdrop on each pass, so arrows from earlier
                // paints are not kept in it.
                this.boardImage = null;
                this.buffer = null;
                this.buffer = new ImageBuffer(this.screenWidth, LayoutConstants.BOARD_HEIGHT);
                this.buffer.drawResource("/training/practice-bg_01.png", 0, 0);
                this.boardImage = this.buffer.getImage();
                // cardImage is null after step 7, so the black card loads on the first pass only.
                if (this.cardImage == null) {
                    this.cardImage = ImageLoader.load("/training/card-black.png");
                }
                // Same slide as in step 5. After a key re-entry the card is already at the hold
                // position, so the step passes straight to 11.
                if (this.cardX != this.screenWidth - (this.cardStep << 1) && this.cardX > -this.cardImage.getWidth()) {
                    this.cardX -= this.cardStep;
                    return;
                }
                this.step++;
                return;
            case 11: {
                this.symbolSprite = null;
                Image arrows = ImageLoader.load("/training/arrows.png");
                this.symbolSprite = new Sprite(arrows, LayoutConstants.ARROW_SIZE, LayoutConstants.ARROW_SIZE);
                // Centres each arrow in the space between the card edge and the digit. For
                // example, a card 60 high, a digit 40 high and arrows 8 high give ((60 - 40) / 2 -
                // 8) / 2 = 1.
                int arrowGap = ((this.cardImage.getHeight() - this.digitHeight) / 2 - this.symbolSprite.getHeight()) / 2;
                // Tall screens show up/down arrows (frames 0 and 1) above and below the digit.
                // Shorter ones show left/right arrows (frames 2 and 3) beside the card, PADDING +
                // 4 away and raised 6 pixels. handleKey maps the keys to match.
                if (LayoutConstants.SCREEN_HEIGHT >= 298) {
                    this.symbolSprite.setFrame(0);
                    this.symbolSprite.setPosition((this.screenWidth - this.symbolSprite.getWidth()) / 2,
                            this.cardY - this.symbolSprite.getHeight() - arrowGap + LayoutConstants.TOP_OFFSET);
                    this.symbolSprite.paint(this.graphics);
                    this.symbolSprite.setFrame(1);
                    this.symbolSprite.setPosition((this.screenWidth - this.symbolSprite.getWidth()) / 2,
                            this.cardY + this.digitHeight + arrowGap + LayoutConstants.TOP_OFFSET);
                    this.symbolSprite.paint(this.graphics);
                } else {
                    this.symbolSprite.setFrame(2);
                    this.symbolSprite.setPosition(this.cardX - this.symbolSprite.getWidth() - LayoutConstants.PADDING - 4,
                            this.cardY + (this.cardImage.getHeight() - this.digitHeight) / 2
                            + (this.digitHeight - this.symbolSprite.getHeight()) / 2 - 6);
                    this.symbolSprite.paint(this.graphics);
                    this.symbolSprite.setFrame(3);
                    this.symbolSprite.setPosition(this.cardX + this.digitWidth + LayoutConstants.PADDING + 4,
                            this.cardY + (this.cardImage.getHeight() - this.digitHeight) / 2
                            + (this.digitHeight - this.symbolSprite.getHeight()) / 2 - 6);
                    this.symbolSprite.paint(this.graphics);
                }
                // Keeps the step-10 buffer as the board. The arrows went to the screen graphics,
                // so the buffer still holds only the plain backdrop.
                this.boardImage = this.buffer.getImage();
                this.step++;
                return;
            }
            case 12: {
                // Idle entry stage. The arrows and the number are in no layer, so they are redrawn
                // here every paint; handleKey moves the step.
                int arrowGap = ((this.cardImage.getHeight() - this.digitHeight) / 2 - this.symbolSprite.getHeight()) / 2;
                if (LayoutConstants.SCREEN_HEIGHT >= 298) {
                    this.symbolSprite.setFrame(0);
                    this.symbolSprite.setPosition((this.screenWidth - this.symbolSprite.getWidth()) / 2,
                            this.cardY - this.symbolSprite.getHeight() - arrowGap + LayoutConstants.TOP_OFFSET);
                    this.symbolSprite.paint(this.graphics);
                    this.symbolSprite.setFrame(1);
                    this.symbolSprite.setPosition((this.screenWidth - this.symbolSprite.getWidth()) / 2,
                            this.cardY + this.digitHeight + arrowGap + LayoutConstants.TOP_OFFSET);
                    this.symbolSprite.paint(this.graphics);
                } else {
                    this.symbolSprite.setFrame(2);
                    this.symbolSprite.setPosition(this.cardX - this.symbolSprite.getWidth() - LayoutConstants.PADDING - 4,
                            this.cardY + (this.cardImage.getHeight() - this.digitHeight) / 2
                            + (this.digitHeight - this.symbolSprite.getHeight()) / 2 - 6);
                    this.symbolSprite.paint(this.graphics);
                    this.symbolSprite.setFrame(3);
                    this.symbolSprite.setPosition(this.cardX + this.digitWidth + LayoutConstants.PADDING + 4,
                            this.cardY + (this.cardImage.getHeight() - this.digitHeight) / 2
                            + (this.digitHeight - this.symbolSprite.getHeight()) / 2 - 6);
                    this.symbolSprite.paint(this.graphics);
                }
                this.game.titleFont.setGraphics(this.graphics);
                this.game.titleFont.setText(String.valueOf(this.answer));
                // The number is centred across the screen at the digit cell's top.
                this.game.titleFont.drawText((this.screenWidth - this.game.titleFont.getTextWidth()) / 2,
                        this.cardY + LayoutConstants.TOP_OFFSET);
                this.game.titleFont.flush();
                return;
            }
            case 13: {
                // Locks in the answer and compares it with tracker.getSum().
                this.symbolSprite = null;
                this.game.titleFont.setGraphics(this.graphics);
                this.game.titleFont.setText(String.valueOf(this.answer));
                this.game.titleFont.drawText((this.screenWidth - this.game.titleFont.getTextWidth()) / 2,
                        this.cardY + LayoutConstants.TOP_OFFSET);
                this.game.titleFont.flush();
                this.headerImage = null;
                this.buffer = null;
                this.buffer = new ImageBuffer(this.screenWidth, LayoutConstants.HEADER_HEIGHT);
                this.buffer.drawResource("/training/practice-bg_02.png", 0, 0);
                this.buffer.drawResource("/training/bar-middle.png", LayoutConstants.BAR_X, 0);
                this.game.titleFont.setGraphics(this.buffer.getImage().getGraphics());
                // A correct answer shows the CORRECT header and removes the panel. A wrong one
                // shows WRONG and builds a panel with ANSWER_PREFIX followed by the sum.
                if (this.answer == this.tracker.getSum()) {
                    this.game.titleFont.setText(TextResources.CORRECT);
                    this.game.titleFont.drawText((this.screenWidth - this.game.titleFont.getTextWidth()) / 2,
                            (this.barHeight - this.game.titleFont.getLineHeight()) / 2 + 2);
                    this.game.titleFont.flush();
                    this.headerImage = this.buffer.getImage();
                    this.panelImage = null;
                } else {
                    this.game.titleFont.setText(TextResources.WRONG);
                    this.game.titleFont.drawText((this.screenWidth - this.game.titleFont.getTextWidth()) / 2,
                            (this.barHeight - this.game.titleFont.getLineHeight()) / 2 + 2);
                    this.game.titleFont.flush();
                    this.headerImage = this.buffer.getImage();
                    int panelHeight = this.screenHeight - LayoutConstants.BOTTOM_Y - LayoutConstants.FOOTER_HEIGHT;
                    this.panelImage = null;
                    this.buffer = null;
                    this.buffer = new ImageBuffer(this.screenWidth, panelHeight);
                    this.buffer.drawResource("/training/practice-bg_03.png", 0, 0);
                    this.buffer.drawResource("/training/bar-middle.png", LayoutConstants.BAR_X, -LayoutConstants.HEADER_HEIGHT);
                    this.game.textFont.setGraphics(this.buffer.getImage().getGraphics());
                    this.game.textFont.setText(TextResources.ANSWER_PREFIX + this.tracker.getSum());
                    this.game.textFont.drawText((this.screenWidth - this.game.textFont.getTextWidth()) / 2,
                            (panelHeight - this.game.textFont.getLineHeight()) / 2);
                    this.game.textFont.flush();
                    this.panelImage = this.buffer.getImage();
                }
                // The new background omits the board and header bands, which those layers cover.
                // Its footer offers OK and Cancel.
                this.backgroundImage = null;
                this.buffer = null;
                this.buffer = new ImageBuffer(this.screenWidth, this.screenHeight);
                this.buffer.drawResource("/ScreenShot/basic.png", 0, 0);
                this.buffer.drawResource("/training/practice-bg_03.png", 0, LayoutConstants.BOTTOM_Y);
                this.buffer.drawResource("/training/bar-middle.png", LayoutConstants.BAR_X, LayoutConstants.MIDDLE_Y);
                this.buffer.drawResource("/ScreenShot/basic2.png", 0, this.screenHeight - LayoutConstants.FOOTER_HEIGHT);
                this.game.titleFont.setGraphics(this.buffer.getImage().getGraphics());
                switch (this.selection) {
                    case 0:
                        this.game.titleFont.setText(TextResources.FIRST_MODE_TITLE);
                        break;
                    case 1:
                        this.game.titleFont.setText(TextResources.SECOND_MODE_TITLE);
                        break;
                    case 2:
                        this.game.titleFont.setText(TextResources.THIRD_MODE_TITLE);
                        break;
                    case 3:
                        this.game.titleFont.setText(TextResources.FOURTH_MODE_TITLE);
                        break;
                    default:
                        break;
                }
                this.game.titleFont.drawText(this.screenWidth - this.game.titleFont.getTextWidth() - LayoutConstants.PADDING, 0);
                this.game.titleFont.flush();
                this.game.textFont.setGraphics(this.buffer.getImage().getGraphics());
                String leftLabel;
                String rightLabel;
                if (this.game.softKeysNormal()) {
                    leftLabel = TextResources.OK;
                    rightLabel = TextResources.CANCEL;
                } else {
                    leftLabel = TextResources.CANCEL;
                    rightLabel = TextResources.OK;
                }
                int labelY = this.screenHeight - LayoutConstants.FOOTER_HEIGHT
                        + (LayoutConstants.FOOTER_HEIGHT - this.game.textFont.getLineHeight()) / 2 + 2;
                this.game.textFont.drawString(leftLabel, LayoutConstants.PADDING, labelY);
                this.game.textFont.setText(rightLabel);
                this.game.textFont.drawText(this.screenWidth - this.game.textFont.getTextWidth() - LayoutConstants.PADDING, labelY);
                this.game.textFont.flush();
                this.backgroundImage = this.buffer.getImage();
                this.holdFrames = 20;
                this.holdCounter = 0;
                this.step++;
                return;
            }
            case 14:
                // Final stage: the card and the entered number slide left by cardStep each paint
                // until the card is off screen. The step stays here until select.
                this.digitSprite = null;
                if (this.cardX > -this.cardImage.getWidth()) {
                    this.cardX -= this.cardStep;
                }
                this.game.titleFont.setGraphics(this.graphics);
                this.game.titleFont.setText(String.valueOf(this.answer));
                // The number follows the moving card, using the same centring offsets as the entry
                // stage.
                this.game.titleFont.drawText(this.cardX + (this.cardImage.getWidth() - this.digitWidth) / 2,
                        this.cardY + LayoutConstants.TOP_OFFSET);
                this.game.titleFont.flush();
                break;
            default:
                break;
        }
    }

    /**
     * Key codes are grouped so that each negative code and a digit code do the same action (e.g.
     * KEY_NUM8 with −6, KEY_NUM2 with −1, KEY_NUM5 with −20/−21). The menu and help overlay take
     * all keys before the state machine sees any.
     */
    protected final void handleKey(int key) {
        // Menu list, with help closed. Every key returns here, so the state machine never sees it.
        if (this.menuOpen && !this.helpOpen) {
            switch (key) {
                case -22:
                    // -22 first cancels a pending quit. Otherwise it closes the menu with the
                    // cursor reset for the next open.
                    if (this.quitConfirm) {
                        this.quitConfirm = false;
                        return;
                    }
                    this.cursor = 0;
                    this.menuOpen = false;
                    break;
                case -21:
                case -20:
                case Canvas.KEY_NUM5:
                    // Select acts on the highlighted row: 0 help, 1 sound, 2 main menu, 3 quit.
                    switch (this.cursor) {
                        case 0:
                            this.scrollOffset = 0;
                            this.helpOpen = true;
                            return;
                        case 1:
                            // The toggle sets level 3 when sound comes on and 0 when it goes off,
                            // then hands the level to the game. Turning sound on restarts the
                            // music.
                            this.game.soundOff = !this.game.soundOff;
                            this.soundLevel = this.game.soundOff ? 0 : 3;
                            this.soundSprite.setFrame(this.soundLevel);
                            this.game.setSoundLevel(this.soundLevel);
                            if (!this.game.soundOff) {
                                this.game.playMusic();
                                return;
                            }
                            break;
                        case 2:
                            this.game.showMainMenu();
                            return;
                        case 3:
                            // Quit needs two selects; the first only shows the confirmation.
                            if (this.quitConfirm) {
                                this.game.exitGame();
                                return;
                            }
                            this.quitConfirm = true;
                            break;
                        default:
                            break;
                    }
                    return;
                case -6:
                case Canvas.KEY_NUM8:
                    // Cursor moves are ignored while a quit is pending, and the cursor is clamped
                    // to 0 to 3.
                    if (!this.quitConfirm && ++this.cursor > 3) {
                        this.cursor = 3;
                        return;
                    }
                    break;
                case -1:
                case Canvas.KEY_NUM2:
                    if (!this.quitConfirm && --this.cursor < 0) {
                        this.cursor = 0;
                        return;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        // Help page: -22 returns to the menu list, and the scroll keys move by the font's scroll
        // step. The overlay is redrawn every paint, so no redraw flag is needed.
        if (this.menuOpen && this.helpOpen) {
            switch (key) {
                case -22:
                    this.helpOpen = false;
                    break;
                case -6:
                case Canvas.KEY_NUM8:
                    this.scrollOffset += this.game.textFont.getScrollStep();
                    return;
                case -1:
                case Canvas.KEY_NUM2:
                    this.scrollOffset -= this.game.textFont.getScrollStep();
                    return;
                default:
                    break;
            }
            return;
        }
        stateSwitch: switch (this.state) {
            case 0:
                switch (this.step) {
                    // paint leaves step 3 on the same frame it enters it, so this case only
                    // matters when two keys arrive between paints. Both scroll keys keep the step
                    // at 3 and ask for the panel again.
                    case 3:
                        switch (key) {
                            case -6:
                            case Canvas.KEY_NUM8:
                                this.scrollOffset += this.game.textFont.getScrollStep();
                                this.redrawPanel = true;
                                this.step = 3;
                                break;
                            case -1:
                            case Canvas.KEY_NUM2:
                                this.scrollOffset -= this.game.textFont.getScrollStep();
                                this.redrawPanel = true;
                                this.step = 3;
                                return;
                            default:
                                break;
                        }
                        break stateSwitch;
                    case 4:
                        switch (key) {
                            case -22:
                                this.game.showMainMenu();
                                break;
                            case -21:
                            case -20:
                            case Canvas.KEY_NUM5:
                                // Select moves on to the settings steps with all four layers
                                // marked, so steps 5 to 7 rebuild the full screen.
                                this.redrawBackground = true;
                                this.redrawBoard = true;
                                this.redrawHeader = true;
                                this.redrawPanel = true;
                                this.step++;
                                break;
                            case -6:
                            case Canvas.KEY_NUM8:
                                this.scrollOffset += this.game.textFont.getScrollStep();
                                this.redrawPanel = true;
                                this.step = 3;
                                break;
                            case -5:
                            case Canvas.KEY_NUM6:
                                // Changing mode jumps back to step 1 so the header and board are
                                // rebuilt. The panel flag stays clear, so step 3 passes straight
                                // through and step 4 resumes waiting.
                                this.selection++;
                                this.redrawBoard = true;
                                this.redrawHeader = true;
                                this.step = 1;
                                break;
                            case -2:
                            case Canvas.KEY_NUM4:
                                this.selection--;
                                this.redrawBoard = true;
                                this.redrawHeader = true;
                                this.step = 1;
                                break;
                            case -1:
                            case Canvas.KEY_NUM2:
                                this.scrollOffset -= this.game.textFont.getScrollStep();
                                this.redrawPanel = true;
                                this.step = 3;
                                break;
                            default:
                                break;
                        }
                        // Wraps the mode in both directions: past 3 back to 0, and below 0 to 3.
                        if (this.selection < 0) {
                            this.selection = 3;
                        }
                        if (this.selection > 3) {
                            this.selection = 0;
                            break stateSwitch;
                        }
                        break;
                    case 7:
                        switch (key) {
                            case -22:
                                // -22 restarts setup from step 0, which rebuilds everything and
                                // resets the mode to the first.
                                this.step = 0;
                                break;
                            case -21:
                            case -20:
                            case Canvas.KEY_NUM5:
                                this.step++;
                                break;
                            case -6:
                            case Canvas.KEY_NUM8:
                                if (++this.cursor > 1) {
                                    this.cursor = 1;
                                }
                                break;
                            case -5:
                            case Canvas.KEY_NUM6:
                                switch (this.cursor) {
                                    case 0:
                                        // Rounds are clamped to 1 to 20 and speed to 1 to 5; the
                                        // cursor row decides which one changes.
                                        if (++this.roundCount > 20) {
                                            this.roundCount = 20;
                                        }
                                        break;
                                    case 1:
                                        if (++this.speedLevel > 5) {
                                            this.speedLevel = 5;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case -2:
                            case Canvas.KEY_NUM4:
                                switch (this.cursor) {
                                    case 0:
                                        if (--this.roundCount < 1) {
                                            this.roundCount = 1;
                                        }
                                        break;
                                    case 1:
                                        if (--this.speedLevel < 1) {
                                            this.speedLevel = 1;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case -1:
                            case Canvas.KEY_NUM2:
                                if (--this.cursor < 0) {
                                    this.cursor = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        // Every key in the settings step marks the panel, even one that changed
                        // nothing.
                        this.redrawPanel = true;
                        break;
                    default:
                        break;
                }
                return;
            case 1:
                stepSwitch: switch (this.step) {
                    // Keys during flashing. Step 5 is the stage that lasts across paints; steps 1
                    // and 3 move on within one paint. -22 pauses through the menu and -21 toggles
                    // the reference panel.
                    case 1:
                    case 3:
                    case 5:
                        switch (key) {
                            case -22:
                                this.menuOpen = true;
                                this.cursor = 0;
                                break;
                            case -21:
                                if (this.panelVisible) {
                                    this.panelVisible = false;
                                    break stepSwitch;
                                }
                                this.panelVisible = true;
                                break stepSwitch;
                            default:
                                break;
                        }
                        break stateSwitch;
                    // Answer entry. Tall screens use up/down to change the answer and redraw
                    // through step 11. Shorter screens use left/right for the answer (through step
                    // 10) and up/down to scroll the instructions (through step 9). Both paths end
                    // back at step 12.
                    case 12:
                        switch (key) {
                            case -22:
                                this.menuOpen = true;
                                this.cursor = 0;
                                break;
                            case -21:
                            case -20:
                            case Canvas.KEY_NUM5:
                                this.step++;
                                break stateSwitch;
                            case -6:
                            case Canvas.KEY_NUM8:
                                if (LayoutConstants.SCREEN_HEIGHT < 298) {
                                    this.scrollOffset += this.game.textFont.getScrollStep();
                                    this.step = 9;
                                    this.redrawPanel = true;
                                    break;
                                }
                                // Down lowers the answer and up raises it, clamped to -9 to 9.
                                if (--this.answer < -9) {
                                    this.answer = -9;
                                }
                                this.step = 11;
                                break;
                            case -5:
                            case Canvas.KEY_NUM6:
                                if (LayoutConstants.SCREEN_HEIGHT < 298) {
                                    if (++this.answer > 9) {
                                        this.answer = 9;
                                    }
                                    this.step = 10;
                                    this.redrawBoard = true;
                                    break;
                                }
                                break stateSwitch;
                            case -2:
                            case Canvas.KEY_NUM4:
                                if (LayoutConstants.SCREEN_HEIGHT < 298) {
                                    if (--this.answer < -9) {
                                        this.answer = -9;
                                    }
                                    this.step = 10;
                                    this.redrawBoard = true;
                                    break;
                                }
                                break stateSwitch;
                            case -1:
                            case Canvas.KEY_NUM2:
                                if (LayoutConstants.SCREEN_HEIGHT < 298) {
                                    this.scrollOffset -= this.game.textFont.getScrollStep();
                                    this.step = 9;
                                    this.redrawPanel = true;
                                    break;
                                }
                                if (++this.answer > 9) {
                                    this.answer = 9;
                                }
                                this.step = 11;
                                break;
                            case Canvas.KEY_STAR:
                                // Star flips the sign of a non-zero answer below 100; 0 stays 0.
                                if (this.answer < 100 && this.answer != 0) {
                                    this.answer = -this.answer;
                                }
                                this.step = 11;
                                break;
                            default:
                                break stateSwitch;
                        }
                        break;
                    case 14:
                        // Select after the verdict frees the run images and opens the results,
                        // starting at step 0.
                        switch (key) {
                            case -21:
                            case -20:
                            case Canvas.KEY_NUM5:
                                this.digitSprite = null;
                                this.charactersImage = null;
                                this.cardImage = null;
                                this.state = 2;
                                this.step = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 2:
                switch (this.step) {
                    case 1:
                        switch (key) {
                            // -22 replays a run with the same mode and settings: roundIndex and
                            // the tracker are reset and the run restarts at step 0.
                            case -22:
                                this.step = 0;
                                this.state = 1;
                                this.roundIndex = 0;
                                this.tracker.reset();
                                break;
                            case -21:
                            case -20:
                            // Select returns to setup step 0, which resets the mode to the first
                            // and rebuilds every layer.
                            case Canvas.KEY_NUM5:
                                this.digitSprite = null;
                                this.step = 0;
                                this.state = 0;
                                this.tracker.reset();
                                return;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Drops every cached image and sprite and closes both sound players, including game.sounds[2].
     * Both fonts are pointed back at the screen graphics so later drawing does not go into a
     * dropped buffer.
     */
    public final void release() {
        this.digitSprite = null;
        this.symbolSprite = null;
        this.soundSprite = null;
        this.backgroundImage = null;
        this.boardImage = null;
        this.headerImage = null;
        this.panelImage = null;
        this.cardImage = null;
        this.charactersImage = null;
        this.buffer = null;
        if (this.projectorSound != null) {
            this.projectorSound.close();
            this.projectorSound = null;
        }
        if (this.game.sounds[2] != null) {
            this.game.sounds[2].close();
            this.game.sounds[2] = null;
        }
        this.tvScreenImage = null;
        this.menuBarImage = null;
        // Requests garbage collection once all references are dropped; the JVM may ignore the
        // request.
        System.gc();
        this.game.titleFont.setGraphics(this.graphics);
        this.game.textFont.setGraphics(this.graphics);
    }
}
