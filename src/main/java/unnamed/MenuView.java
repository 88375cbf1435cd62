package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the menu screens and responds to key presses
 */
public class MenuView {
    /**
     * Milliseconds held on up or down since the last step; it is shared by both directions and
     * both menu kinds.
     */
    private int scrollTimer;

    private GameManager gameState;
    private GameCanvas input;
    /**
     * Only its canContinue flag is read here; sound playback goes through
     * gameState.soundPlayer.
     */
    private World world;
    private String[] softKeyLabels;
    private int[] softKeyActions;
    private int[] softKeyArgs;

    /**
     * Index into the per-screen arrays, so it must stay below GUI_PAGES.
     */
    private int screenId;
    private int menuType;
    /**
     * Items and actions are parallel on cursor menus: actions holds one {action, arg} pair per
     * item, so index i in one matches index i in the other.
     */
    private Vector items;
    private Vector actions;

    /**
     * The selected menu item of each screen
     */
    private int[] selectedIndices;

    /** The vertical scroll position of each screen */
    private int[] scrollOffsets;

    /**
     * Number of screens that keep their own selection and scroll state
     */
    private final int GUI_PAGES = 17; // screen ids 0-16
    private int[] itemDepths;

    public boolean inputLocked = false;

    private Image background;

    public static String smsText;
    public static String smsNumber;
    public static String footerText;
    public static String   label1 ;
    public static String   label2 ;
    public static String   label3 ;
    public static String   value1 ;
    public static String   value2 ;
    public static String   value3 ;
    public static String friendText;
    public static String smsPrefix;
    public static String smsSuffix;
    /**
     * Action and argument stored by deferAction and run on the next update, not while the key is
     * being handled.
     */
    private int pendingAction;
    private int pendingArg; // deferred function to run

    private int state = 0;

    /**
     * Both bar colours are the same green, so the thumb only shows against the background image.
     */
    private static int highlightColor = 0x0000FF00;
    private static int fillColor = 0x0000FF00;

    private int gap; // padding between item and scroll bar
    private int itemWidth; // allowed item width
    private int marginY;

    private int textAnchor;

    public int scrollBarWidth;
    public int scrollBarX;
    public int scrollBarY; // used for scrollbar positioning
    public int trackHeight;
    public int scrollThumbY;
    public int scrollThumbHeight;
    private int itemX; // horizontal center of items
    private int visibleHeight;
    private int contentHeight;
    private int maxItemWidth; // width of widest item
    private int contentWidth; // width allowed for items
    private final static int MENU_ANIM_SPEED = 250;
    private final static int ITEM_SCROLL_SPEED = 50;
    private int marginX;

    private final static int STATE_MENU = 0;
    private final static int STATE_RUN_FUNCTION = 1;

    public MenuView(GameManager engine, GameCanvas input, World world) {
	// Save reference to other game objects
	this.gameState = engine;
	this.input = input;
	this.world = world;

	// Allocate memory for menu data
	items = null;
	actions = null;
	itemDepths = new int[GUI_PAGES];
	selectedIndices = new int[GUI_PAGES];
	scrollOffsets = new int[GUI_PAGES];
	for (int i = 0; i < GUI_PAGES; i++) {
	    this.itemDepths[i] = 0;
	    this.selectedIndices[i] = 0;
	    this.scrollOffsets[i] = 0;
	}
	softKeyLabels = new String[] { "", "" };
	softKeyActions = new int[] { -1, -1 };
	softKeyArgs = new int[] { -1, -1 };
	items = new Vector();
	actions = new Vector();

	// Set top level menu layout constants
	marginY = 2;
	marginX = 2;
	scrollBarWidth = 5;
	gap = 2;
	// 176 by 208 is the fixed screen size used here and in paint; with both margins at 2 the
	// content is 172 wide.
	contentWidth = 176 - marginX * 2;
	// The bottom font line is left for the soft key labels drawn at y 207.
	visibleHeight = 208 - GameConfig.smallFont.getHeight() - marginY;
	// With marginX 2, contentWidth 172 and width 5 the bar starts at x 169, flush with the right
	// content edge.
	scrollBarX = marginX + contentWidth - scrollBarWidth;
	scrollBarY = marginY;
	trackHeight = visibleHeight;
	textAnchor = Graphics.HCENTER | Graphics.TOP;
    }

    public void loadBackground() {
	// Only the sound flag gates this; the music flag is not checked.
	if (gameState.soundEnabled) {
	gameState.soundPlayer.load(0);
	gameState.soundPlayer.play(0, -1);
	}

	try {
	    SpriteData spriteData = PngUtil.loadSpriteSheet("/splash.bin", 0);
	    background = PngUtil.createPngImage(
		    PngUtil.loadPalette("/splash.bin", 1), spriteData.pixels,
		    spriteData.paletteIndex, PngUtil.DIM);
	} catch (Exception e) {
	    Log.logDebug("Error loading GUI bg: " + e);
	}
    }

    public void releaseBackground() {
	background = null;
	if (gameState.soundEnabled) {
	gameState.soundPlayer.release(0);
	}
    }

    /**
     * Rebuilds the items, actions and soft keys for the given screen id and lays them out; the
     * selection and scroll for that id are kept unless a case resets them.
     */
    public void showScreen(int screenId) {
	this.screenId = screenId;
	resetMenu();

	switch (this.screenId) {
	// Main menu
	case 0:
	    menuType = 0; // Cursor menu
	    // With no game to continue the first item opens screen 16 through action 3 instead of
	    // going straight to screen 6.
	    if (world.canContinue) {
		this.addItemWithActions(
			new TextItem(TextWrapper.wrapText(Strings.strings[23], GameConfig.menuFont,
				itemWidth), GameConfig.menuFont, 0x00FF00), 0, 6);
	    } else {
		this.addItemWithActions(
			new TextItem(TextWrapper.wrapText(Strings.strings[23], GameConfig.menuFont,
				itemWidth), GameConfig.menuFont, 0x00FF00), 3, 0);
	    }
	    this.addItemWithActions(
		    new TextItem(TextWrapper.wrapText(Strings.strings[2], GameConfig.menuFont,
			    itemWidth), GameConfig.menuFont, 0x00FF00), 0, 1);
	    this.addItemWithActions(
		    new TextItem(TextWrapper.wrapText(Strings.strings[20], GameConfig.menuFont,
			    itemWidth), GameConfig.menuFont, 0x00FF00), 0, 5);
	    this.addItemWithActions(
		    new TextItem(TextWrapper.wrapText(Strings.strings[3], GameConfig.menuFont,
			    itemWidth), GameConfig.menuFont, 0x00FF00), 0, 2);
	    this.addItemWithActions(
		    new TextItem(TextWrapper.wrapText(Strings.strings[4], GameConfig.menuFont,
			    itemWidth), GameConfig.menuFont, 0x00FF00), 0, 3);

	    // These are reference comparisons with ""; only a literal "" or null is treated as empty,
	    // not an equal string built at run time.
	    if (((friendText != "") && (friendText != null))) {
			if (((GameManager.blank != "") && (GameManager.blank != null))) {
				this.addItemWithActions(new TextItem(TextWrapper.wrapText(Strings.strings[35], GameConfig.menuFont,
						itemWidth), GameConfig.menuFont, 0x00FF00), 0, 12);
			} else {
				this.addItemWithActions(new TextItem(TextWrapper.wrapText(Strings.strings[35], GameConfig.menuFont,
						itemWidth), GameConfig.menuFont, 0x00FF00), 0, 10);
			}
		}

	    this.addItemWithActions(
		    new TextItem(TextWrapper.wrapText(Strings.strings[5], GameConfig.menuFont,
			    itemWidth), GameConfig.menuFont, 0x00FF00), 0, 4);

	    // Soft keys
	    this.setSoftKey(0, Strings.strings[7], 1, -1);
	    this.setSoftKey(1, Strings.strings[5], 0, 4);
	    break;

	// Options menu
	case 1:
	    // Formatting constants
	    menuType = 0;

	    // Build the music and sound item texts with their on/off state
	    String musicStr;
	    String soundStr;

		// The label takes its on/off text from the current flag, so actions 5 and 6 rebuild this
		// screen after toggling.
		musicStr = Strings.strings[14] + ": ";
		musicStr += (gameState.musicEnabled ? Strings.strings[16]
			: Strings.strings[17]);
	    this.addItemWithAction(
		    new TextItem(TextWrapper.wrapText(musicStr, GameConfig.menuFont, itemWidth),
			    GameConfig.menuFont, 0x00FF00), 5);

		soundStr = Strings.strings[15] + ": ";
		soundStr += (gameState.soundEnabled ? Strings.strings[16]
			: Strings.strings[17]);
	    this.addItemWithAction(
		    new TextItem(TextWrapper.wrapText(soundStr, GameConfig.menuFont, itemWidth),
			    GameConfig.menuFont, 0x00FF00), 6);

	    // Soft keys
	    this.setSoftKey(0, Strings.strings[13], 1, -1);
	    this.setSoftKey(1, Strings.strings[12], 0, 0);
	    break;

	case 2:
	    // Formatting constants
	    menuType = 1;

	    this.addItem(new TextItem(TextWrapper.wrapText(Strings.strings[18],
		    GameConfig.menuFont, itemWidth), GameConfig.menuFont, 0x00FF00));

	    // Soft keys
	    this.setSoftKey(1, Strings.strings[12], 0, 0);
	    break;

	case 3:
	    // Formatting constants
	    menuType = 1;

	    this.addItem(new TextItem(TextWrapper.wrapText(Strings.strings[11], GameConfig.menuFont,
		    itemWidth), GameConfig.menuFont, 0x00FF00));

	    // Soft keys
	    this.setSoftKey(1, Strings.strings[12], 0, 0);
	    break;

	// Quit confirmation
	case 4:
	    // Formatting constants
	    menuType = 1;

	    this.addItem(new TextItem(TextWrapper.wrapText(Strings.strings[6], GameConfig.menuFont,
		    itemWidth), GameConfig.menuFont, 0x00FF00));

	    // Soft keys
	    this.setSoftKey(0, Strings.strings[8], 2, -1);
	    this.setSoftKey(1, Strings.strings[9], 0, 0);
	    break;

	// High Scores
	case 5:
	    // Formatting constants
	    menuType = 1;

	    this.addItem(new TextItem(TextWrapper.wrapText(Strings.strings[20],
		    GameConfig.menuFont, itemWidth), GameConfig.menuFont, 0x00FF00));
	    this.addItem(new Spacer(8, 8));
	    // Scores are listed from the start and stop at the first non-positive entry, so later
	    // scores are never shown.
	    for (int i = 0; i < 10; i++) {
		if (gameState.highScores[i] > 0) {
		    String scoreText = (i + 1) + ". " + gameState.highScoreDates[i] + " "
			    + gameState.highScores[i];

		    this.addItem(new TextItem(TextWrapper.wrapText(scoreText, GameConfig.menuFont,
			    itemWidth), GameConfig.menuFont, 0x00FF00));
		} else {
		    // Setting i to 10 ends the loop early.
		    i = 10;
		}
	    }

	    // Soft keys
	    this.setSoftKey(1, Strings.strings[12], 0, 0);
	    break;

	case 6:
	    // Entering this screen always resets the selection to the first item.
	    selectedIndices[6] = 0;
	    scrollOffsets[6] = 0;
	    // Formatting constants
	    menuType = 0;

	    this.addItemWithAction(
		    new TextItem(TextWrapper.wrapText(Strings.strings[1],
			    GameConfig.menuFont, itemWidth), GameConfig.menuFont, 0x00FF00), 4);

	    this.addItemWithActions(
		    new TextItem(TextWrapper.wrapText(Strings.strings[0], GameConfig.menuFont,
			    itemWidth), GameConfig.menuFont, 0x00FF00), 3, 0);

	    // Add soft keys
	    this.setSoftKey(0, Strings.strings[7], 1, -1);
	    this.setSoftKey(1, Strings.strings[12], 0, 0);
	    break;

	case 7:
	    menuType = 1;
	    String smsmessage = Strings.strings[24];
	    // The branch decides between a message with name and score and the send prompt, which
	    // alone gets the left soft key that sends through action 7.
	    if ((GameManager.blank != "") && (GameManager.blank != null)) {
		this.setSoftKey(1, Strings.strings[31], 0, 0);
		smsmessage += " " + Strings.strings[26] + " " + smsText
			+ " " + Strings.strings[27] + " " + smsNumber;
	    } else {
		smsmessage += " " + Strings.strings[25];
		this.setSoftKey(0, Strings.strings[30], 7, -1);
		this.setSoftKey(1, Strings.strings[31], 0, 0);
	    }

	    smsmessage += "\n" + footerText;

	    // The extra block is added only when at least one label is non-blank after trimming; each
	    // label line is then added on its own.
	    if (((label1 != null) && !(label1.trim().equals(""))) || ((label2 != null) && !(label2.trim().equals("")))
		    || ((label3 != null) && !(label3.trim().equals("")))) {
		smsmessage += "\n" + Strings.strings[28] + " " + smsNumber + "\n";

		if (label1 != null && (!label1.trim().equals(""))) {
		    smsmessage += "\n" + label1 + " : " + value1;
		}
		if (label2 != null && (!label2.trim().equals(""))) {
		    smsmessage += "\n" + label2 + " : " + value2;
		}
		if (label3 != null && (!label3.trim().equals(""))) {
		    smsmessage += "\n" + label3 + " : " + value3;
		}
	    }

	    // Wrapped to the full content width, not itemWidth, because text pages may reach the
	    // scroll bar area.
	    addItem(new TextItem(
		    TextWrapper.wrapText(smsmessage, GameConfig.menuFont,
			    contentWidth), GameConfig.menuFont, 0x00FF00));
	    break;

	case 8:
	    menuType = 1;
	    String message = Strings.strings[29] + " " + Strings.strings[26] + " "
		    + smsText + " " + Strings.strings[27] + " " + smsNumber;
	    addItem(new TextItem(
		    TextWrapper.wrapText(message, GameConfig.menuFont, contentWidth),
		    GameConfig.menuFont, 0x00FF00));
	    this.setSoftKey(1, Strings.strings[31], 0, 0);
	    break;

	case 9:
	    menuType = 1;
	    addItem(new TextItem(TextWrapper.wrapText(Strings.strings[32],
		    GameConfig.menuFont, contentWidth), GameConfig.menuFont, 0x00FF00));
	    this.setSoftKey(1, Strings.strings[31], 0, 0);
	    break;

	case 10:
	    inputLocked = false;
	    menuType = 1;
	    addItem(new TextItem(TextWrapper.wrapText(Strings.strings[36],
		    GameConfig.menuFont, contentWidth), GameConfig.menuFont, 0x00FF00));
	    this.setSoftKey(0, Strings.strings[33], 9, -1);
	    this.setSoftKey(1, Strings.strings[12], 0, 0);
	    break;

	case 11:
	    // Formatting constants
	    menuType = 1;
		this.addItem(new TextItem(TextWrapper.wrapText(
			Strings.strings[40] + "\n"
				+ Strings.strings[38],
			GameConfig.menuFont, contentWidth), GameConfig.menuFont, 0x00FF00));
		this.addItem(new TextItem(
				TextWrapper.wrapText(friendText, GameConfig.menuFont, contentWidth, true),
				GameConfig.menuFont, 0x00FF00));

	    // Soft keys
	    this.setSoftKey(1, Strings.strings[12], 0, 0);
	    break;

	case 12:
	    // Formatting constants
		menuType = 1;
		this.addItem(new TextItem(TextWrapper.wrapText(Strings.strings[39],
				GameConfig.menuFont, contentWidth), GameConfig.menuFont, 0x00FF00));
		this.addItem(new TextItem(
				TextWrapper.wrapText(friendText, GameConfig.menuFont, contentWidth, true),
			    GameConfig.menuFont, 0x00FF00));

	    // Soft keys
	    this.setSoftKey(1, Strings.strings[12], 0, 0);
	    break;

	case 13:
	    // Formatting constants
	    menuType = 1;

	    this.addItem(new TextItem(TextWrapper.wrapText(Strings.strings[42], GameConfig.menuFont,
		    itemWidth), GameConfig.menuFont, 0x00FF00));

	    // Soft keys
	    this.setSoftKey(0, Strings.strings[8], 0, 0);
	    this.setSoftKey(1, Strings.strings[9], 2, -1);
	    break;

	case 14:
	    // Formatting constants
	    menuType = 1;

	    this.addItem(new TextItem(TextWrapper.wrapText(Strings.strings[44], GameConfig.menuFont,
		    itemWidth), GameConfig.menuFont, 0x00FF00));

	    // Soft keys
	    this.setSoftKey(0, Strings.strings[8], 10, -1);
	    this.setSoftKey(1, Strings.strings[9], 0, 0);
	    break;

	case 15:
	    // Formatting constants
	    menuType = 1;
	    this.addItem(new TextItem(TextWrapper.wrapText(Strings.strings[40],
		    GameConfig.menuFont, contentWidth), GameConfig.menuFont, 0x00FF00));

	    // Soft keys
	    this.setSoftKey(0, Strings.strings[33], 0, 0);
	    break;

	case 16:
	    // These reset screen 6's state, not this screen's, so returning to screen 6 starts at its
	    // first item.
	    selectedIndices[6] = 0;
	    scrollOffsets[6] = 0;
	    // Formatting constants
	    menuType = 0;

	    this.addItemWithAction(new TextItem(
	    		TextWrapper.wrapText(Strings.strings[45], GameConfig.menuFont, itemWidth),
		    GameConfig.menuFont, 0x00FF00), 12);
	    this.addItemWithActions(new TextItem(
	    		TextWrapper.wrapText(Strings.strings[46], GameConfig.menuFont, itemWidth),
		    GameConfig.menuFont, 0x00FF00), 13, 0);

	    // Soft keys
	    this.setSoftKey(0, Strings.strings[7], 1, -1);
	    this.setSoftKey(1, Strings.strings[12], 0, 0);
	    break;
	default:
	    break;
	}
	layoutItems();

    }

    public void update(long delta) {

	// Actions never run from inside key handling: a soft key only defers them, and they run on the
	// next update before the menu state returns.
	switch (state) {
	case STATE_MENU:
	    // A fresh up/down press moves at once
	    if (input.wasPressed(16) || input.wasPressed(8)) {
		scrollTimer = MENU_ANIM_SPEED;
	    }

	    switch (menuType) {
	    // Cursor menus
	    case 0:
		// Change item selection for menu
		if (items.size() > 0) {
		    // Move selection up
		    if (input.isHeld(8) || input.wasPressed(8)) {
			scrollTimer += delta;
			if (scrollTimer >= MENU_ANIM_SPEED) {
			    scrollTimer = 0;
			    markItemNormal(selectedIndices[screenId]);

			    // If the page isn't scrolling, just move
			    // through item list
			    if (contentHeight <= visibleHeight) {
				if (selectedIndices[screenId] > 0) {
				    selectedIndices[screenId]--;
				} else {
				    selectedIndices[screenId] = items.size() - 1;
				}
			    } else {
				// If not the first item, try scrolling the
				// background
				if (selectedIndices[screenId] > 0) {
				    selectedIndices[screenId]--;

				    // Get the y-pos of the selected item
				    int y = 0;
				    for (int i = 0; i < selectedIndices[screenId]; i++) {
					y += ((Widget) items.elementAt(i)).getHeight();
				    }

				    // If the item wouldn't be on screen, scroll
				    // so that one font line above it stays visible
				    if (scrollOffsets[screenId] > (y - GameConfig.menuFont.getHeight())) {
					scrollOffsets[screenId] = y - GameConfig.menuFont.getHeight();
					if (scrollOffsets[screenId] < 0) {
					    scrollOffsets[screenId] = 0;
					}
				    }
				}

				// Wrap around to bottom
				else {
				    selectedIndices[screenId] = items.size() - 1;
				    // Wrapping to the last item shows the end of the list; this is capped to
				    // contentHeight - visibleHeight, the furthest offset.
				    scrollOffsets[screenId] = contentHeight + GameConfig.menuFont.getHeight()
					    - visibleHeight;

				    // Don't scroll past end of menu
				    if (scrollOffsets[screenId] > contentHeight - visibleHeight) {
					scrollOffsets[screenId] = contentHeight - visibleHeight;
				    }
				}
			    }
			    markItemSelected(selectedIndices[screenId]);
			    updateScroll();
			}
		    }

		    // Move selection down
		    if (input.isHeld(16) || input.wasPressed(16)) {
			scrollTimer += delta;
			if (scrollTimer >= MENU_ANIM_SPEED) {
			    scrollTimer = 0;
			    markItemNormal(selectedIndices[screenId]);

			    // If the page isn't scrolling, just move
			    // through item list
			    if (contentHeight <= visibleHeight) {
				if (selectedIndices[screenId] < (items.size() - 1)) {
				    selectedIndices[screenId]++;
				} else {
				    selectedIndices[screenId] = 0;
				}
			    }
			    // Proceed
			    else {
				// Try scrolling background if not at end
				if (selectedIndices[screenId] < (items.size() - 1)) {
				    selectedIndices[screenId]++;

				    // Get the y-pos of the item below the
				    // selected item and...
				    int y = 0;
				    // Sums heights up to and including the new selection, giving its bottom edge.
				    for (int i = 0; i < selectedIndices[screenId] + 1; i++) {
					y += ((Widget) items.elementAt(i)).getHeight();
				    }

				    // check if space below the next item would
				    // be visible on screen; if not, scroll
				    // background a bit more
				    if ((scrollOffsets[screenId] + visibleHeight) < (y + GameConfig.menuFont.getHeight())) {
					scrollOffsets[screenId] = (y + GameConfig.menuFont.getHeight())
						- visibleHeight;

					// Don't scroll past end of menu
					if (scrollOffsets[screenId] > contentHeight - visibleHeight) {
					    scrollOffsets[screenId] = contentHeight - visibleHeight;
					}
				    }
				}

				// Wrap around to top
				else {
				    selectedIndices[screenId] = 0;
				    scrollOffsets[screenId] = 0;
				}
			    }
			    markItemSelected(selectedIndices[screenId]);
			    updateScroll();
			}
		    }
		}
		break;

	    // Scroll-with-page menus
	    case 1:
		if (items.size() > 0) {
		    // Only allow scrolling if allowable
		    if (contentHeight > visibleHeight) {
			// Scroll up
			if (input.isHeld(8) || input.wasPressed(8)) {
			    scrollTimer += delta;
			    // Text pages scroll 6 px every 50 ms held, much faster than the 250 ms cursor
			    // step.
			    if (scrollTimer >= ITEM_SCROLL_SPEED) {
				scrollTimer = 0;
				if (scrollOffsets[screenId] > 0) {
				    scrollOffsets[screenId] -= 6;
				    if (scrollOffsets[screenId] < 0) {
					scrollOffsets[screenId] = 0;
				    }
				}
				updateScroll();
			    }
			}

			// Scroll down
			if (input.isHeld(16) || input.wasPressed(16)) {
			    scrollTimer += delta;
			    if (scrollTimer >= ITEM_SCROLL_SPEED) {
				scrollTimer = 0;
				// The lower limit is contentHeight - 1 - visibleHeight, one pixel short of the
				// cursor menu limit.
				if (scrollOffsets[screenId] < (contentHeight - 1 - visibleHeight)) {
				    scrollOffsets[screenId] += 6;
				    if (scrollOffsets[screenId] > (contentHeight - 1 - visibleHeight)) {
					scrollOffsets[screenId] = contentHeight - 1 - visibleHeight;
				    }
				}
				updateScroll();
			    }
			}
		    }
		}
		break;

	    default:
		break;
	    }

	    // Perform soft key actions for pad buttons and command keys
	    if (input.wasPressed(1) || input.wasPressed(4)) {
		runSoftKey(0);
	    }
	    if (input.wasPressed(2) || input.wasPressed(4194304)) {
		runSoftKey(1);
	    }
	    break;

	case STATE_RUN_FUNCTION:
	    performAction(pendingAction, pendingArg);
	    state = STATE_MENU;
	    break;

	default:
	    break;
	}
    }

    public void paint(Graphics g) {
	// Reset clip
	g.setClip(0, 0, 176, 208);
	g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

	switch (state) {
	// Draw menu
	case STATE_MENU:
	    // Clip items so they don't overlap title and menu bar
	    g.setClip(marginX, marginY, itemWidth, visibleHeight);

	    // Draw menu items
	    int y = 0;
	    // Position items in center of area
	    int topPadding = 0;

	    // Center menu vertically if all items fit on screen
	    if (contentHeight < visibleHeight) {
		// Example: 100 px of content in a 180 px view gives 40 px of top padding.
		topPadding = (visibleHeight - contentHeight) / 2;
	    }
	    for (int i = 0; i < items.size(); i++) {
		Widget widget = (Widget) items.elementAt(i);

		// Only items that overlap the visible band are drawn; y still grows for every item so
		// later items keep their place.
		if (widget.overlapsRange(marginY + topPadding + (y - scrollOffsets[screenId]), marginY, visibleHeight)) {
		    widget.draw(g, itemX, marginY + topPadding + (y - scrollOffsets[screenId]), textAnchor);
		}
		y += widget.getHeight();
	    }

	    // Reset clip in preparation for scrollbars
	    g.setClip(0, 0, 176, 208);

	    // Draw scroll bars
	    if (contentHeight > visibleHeight) {
		g.setColor(highlightColor);
		g.drawRect(scrollBarX,scrollBarY, scrollBarWidth, trackHeight - 1);
		g.setColor(fillColor);
		g.fillRect(scrollBarX + 2, scrollBarY +2+ scrollThumbY, scrollBarWidth - 3, scrollThumbHeight);
	    }

	    // Draw soft keys
	    g.setFont(GameConfig.menuFont);
	    g.setColor(0x00FF00);
	    // Reference test against "", matching the empty label set by resetMenu.
	    if (softKeyLabels[0] != "") {
		
		g.drawString(softKeyLabels[0], marginX, 207, Graphics.BOTTOM | Graphics.LEFT);
	    }
	    if (softKeyLabels[1] != "") {
		g.drawString(softKeyLabels[1], marginX + contentWidth, 207, Graphics.BOTTOM | Graphics.RIGHT);
	    }
	    break;

	case STATE_RUN_FUNCTION:
	    // Draw function text
	    g.setColor(0x00FF00);
	    // Shown for the single frame between deferAction and the action running.
	    g.drawString(Strings.strings[10], marginX + (contentWidth >> 1), marginY + (visibleHeight - g.getFont().getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);

	    break;
	default:
	    break;
	}
    }

    /** Defers action to STATE_RUN_FUNCTION state */
    public void deferAction(int function, int param) {
	this.pendingAction = function;
	this.pendingArg = param;
	state = STATE_RUN_FUNCTION;
    }

    /**
     * Run the chosen action
     */
    private void performAction(int action, int arg) {
	// Action 0 shows screen arg, and action 1 runs the selected item's stored pair.
	switch (action) {
	case 0:
	    showScreen(arg);
	    break;

	// Run the action of the selected item
	case 1:
	    // Expects a cursor menu with an action entry for the selection; text pages store no
	    // actions.
	    int[] params = (int[]) this.actions.elementAt(selectedIndices[screenId]);
	    this.performAction(params[0], params[1]);
	    break;

	case 2:
	    gameState.quit();
	    break;

	case 3:
	    this.showScreen(16);
	    break;

	case 4:
	    gameState.showMenu();
	    break;
	case 5:
	    gameState.musicEnabled = !gameState.musicEnabled;
	    showScreen(1);
	    break;
	case 6:
	    gameState.soundEnabled = !gameState.soundEnabled;
	    if (gameState.soundEnabled) {
		gameState.soundPlayer.load(0);
		gameState.soundPlayer.play(0, -1);
	    } else {
		gameState.soundPlayer.release(0);
	    }
	    showScreen(1);
	    break;
	case 7:
		if (SmsSender.sendSms(smsText, smsNumber)) {
		    this.showScreen(9);
		} else {
		    this.showScreen(8);
		}
		break;

	case 8:
		if (((GameManager.blank != "") && (GameManager.blank != null))) {
		    this.showScreen(12);
		} else {
		    if (SmsSender.sendSms(friendText, gameState.friendNumber)) {
			this.showScreen(0);
		    } else {
			this.showScreen(11);
		    }
		}
		break;
	case 9:

	    // Replaces this canvas on the display with a text entry form; control returns through that
	    // form.
	    TextInputForm form = new TextInputForm(gameState, Strings.strings[35],Strings.strings[37], "", 13, true);
	    Display.getDisplay(input.getMidlet()).setCurrent(form);

	    break;
	case 10:
	    inputLocked = true;
	    TextInputForm form1 = new TextInputForm(gameState, Strings.strings[43],Strings.strings[37], "", 13, true);
	    Display.getDisplay(input.getMidlet()).setCurrent(form1);
	    break;
	case 11:
	    String buildMessage = smsPrefix + " " + gameState.gameWorld.score + " " + smsSuffix;
	    if (SmsSender.sendSms(buildMessage, gameState.friendNumber)) {
		this.showScreen(0);
	    } else {
		this.showScreen(15);
	    }
	    break;
	case 12:
	    gameState.withSound = true;
	    gameState.resumeGame();
	    break;
	case 13:
	    gameState.withSound = false;
	    gameState.resumeGame();
	    break;
	default:
	    break;
	}
    }

    private void setSoftKey(int key, String label, int action, int arg) {
	softKeyLabels[key] = label;
	softKeyActions[key] = action;
	softKeyArgs[key] = arg;
    }

    private void runSoftKey(int key) {
	// A soft key with an empty label does nothing, so resetMenu's "" disables both keys.
	if (softKeyLabels[key] != "") {
	    this.deferAction(this.softKeyActions[key], this.softKeyArgs[key]);
	}
    }

    /** Update the scrollbar thumb sizes and positions for the menu */
    private void updateScroll() {
	// If the content exceeds the viewport, scale thumb and
	// position appropriately
	if (contentHeight > visibleHeight) {
	    // Thumb position and size scale by (trackHeight - 3) / contentHeight; example: track 180,
	    // content 354, offset 100 give y 50 and height 90.
	    scrollThumbY = (scrollOffsets[screenId] * (trackHeight - 3)) / contentHeight;
	    scrollThumbHeight = (visibleHeight * (trackHeight - 3)) / contentHeight;
	}

	// Otherwise just adjust to fill track
	else {
	    scrollThumbY = 0;
	    scrollThumbHeight = trackHeight - 3;
	}
    }

    private void markItemSelected(int selection) {
	// Every cursor item must be a TextLabel or this cast throws.
	TextLabel label = (TextLabel) items.elementAt(selection);
	// The selected item is drawn red.
	label.setColor(0xFF0000);
    }

    private void markItemNormal(int selection) {
	TextLabel label = (TextLabel) items.elementAt(selection);
	label.setColor(0x00FF00);
    }

    private void resetMenu() {
	// Assumes a scroll bar until layoutItems measures the content.
	itemWidth = contentWidth - scrollBarWidth - gap;

	scrollBarX = marginX + contentWidth - scrollBarWidth;

	itemX = marginX + (itemWidth >> 1);
	// Clears the lists in place and sets menuType to -1, so items added before a case sets
	// menuType still get action entries.
	items.setSize(0);
	actions.setSize(0);
	this.setSoftKey(0, "", -1, -1);
	this.setSoftKey(1, "", -1, -1);
	menuType = -1;
    }

    /** Set vertical layout of items when page first loads */
    private void layoutItems() {
	contentHeight = 0;
	maxItemWidth = 0;

	// Calculate total content height and largest width
	for (int i = 0; i < items.size(); i++) {
	    Widget widget = (Widget) items.elementAt(i);
	    contentHeight += widget.getHeight();
	    if (widget.getWidth() > maxItemWidth) {
		maxItemWidth = widget.getWidth();
	    }
	}

	// Distinguish when there will be a scroll bar, for item width
	if (contentHeight <= visibleHeight) {
	    itemWidth = contentWidth;
	} else {
	    itemWidth = contentWidth - scrollBarWidth - gap;
	}
	itemX = marginX + (itemWidth >> 1);

	// Scroll page to show current item
	if (menuType == 0) {
	    // Mark current item in red
	    if (items.size() > 0) {
		markItemSelected(selectedIndices[screenId]);
	    }

	    // Only recompute the scroll position if the stored one is negative
	    if (scrollOffsets[screenId] < 0) {
		if (contentHeight > visibleHeight) {
		    // Get focused item y-pos
		    int y = 0;
		    for (int i = 0; i < selectedIndices[screenId]; i++) {
			y += ((Widget) items.elementAt(i)).getHeight();
		    }

		    // Scroll so that one font line above the item is visible
		    scrollOffsets[screenId] = y - GameConfig.menuFont.getHeight();
		    if (scrollOffsets[screenId] < 0) {
			scrollOffsets[screenId] = 0;
		    }

		    // Don't scroll past end of menu
		    if (scrollOffsets[screenId] > (contentHeight - visibleHeight)) {
			scrollOffsets[screenId] = contentHeight - visibleHeight;
		    }
		} else {
		    // Page isn't scrolling, so no reason to scroll to
		    // top
		    scrollOffsets[screenId] = 0;
		}
	    }
	}

	// Text pages always start at the top
	if (menuType == 1) {
	    scrollOffsets[screenId] = 0;
	}

	// Recalculate scrollbar thumb
	updateScroll();
    }

    /**
     * Add an item to current page; on cursor menus it gets an empty
     * action entry
     */
    private void addItem(Widget w) {
	// Cursor menus need an action entry per item to keep the two lists aligned.
	if (menuType != 1) {
	    this.addItemWithActions(w, -1, -1);
	} else {
	    items.addElement(w);
	}
    }

    private void addItemWithAction(Widget widget, int action) {
	this.addItemWithActions(widget, action, -1);
    }

    private void addItemWithActions(Widget widget, int action, int page) {
	if (menuType != 1) {
	    // Allocate the action list if needed
	    if (actions == null) {
		actions = new Vector();
	    }

	    // Store the action and its argument
	    int[] params = { action, page };
	    actions.addElement(params);
	}
	// Add item
	items.addElement(widget);
    }
}
