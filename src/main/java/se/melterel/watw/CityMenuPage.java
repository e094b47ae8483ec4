package se.melterel.watw;

import com.aldabex.libpbx.PDL;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import se.melterel.watw.util.DistanceDB;

/**
 * The city selection page.
 */
public class CityMenuPage extends MenuPage {

    /** Number of cities shown on screen */
    protected final static int MAX_ON_SCREEN = 5;

    /** Currently selected button  */
    protected int m_selectedButton = 0;
    /**
     * startPos and endPos are the inclusive list indices of the first and last visible rows, and
     * indexPos is the absolute index of the selection. Every move keeps indexPos == startPos +
     * m_selectedButton, and endPos - startPos + 1 equal to the visible row count.
     */
    private int startPos = 0;
    private int endPos = 0;
    private int indexPos = 0;
    /** City list */
    private Vector vector;
    private int nbrCities;
    private float tempShowFactor = 1.0f;
    /**
     * Mirrors indexPos after every key handler. OnSystemKeyPressed reads it to pick the city to
     * open.
     */
    public int selected_button_index = 0;
    /**
     * helpStartPos is the first wrapped help line shown. Scrolling down stops at helpEndPos.
     */
    private int helpStartPos = 0;
    private int helpEndPos = 0;
    /** Flag indicating if the help should be displayed or not */
    private boolean showHelp = false;
    public boolean resetHelp = true;
    private PDL multiLineText;
    private int nbrElements;
    private String lastChar = ".";
    /**
     * -1 matches no key, so the first keypad press always yields the key's first letter.
     */
    private int lastKeyPressed = -1;
    private int keyCounter = 0;
    /**
     * KEY_OFFSET to KEY_OFFSET + 7 are the keypad keys 2 to 9.
     */
    private final static int KEY_OFFSET = KEY_2;
    private static final int MAX_REPEAT_TIME = 100;
    private boolean dontResetMe = false;
    private int helpTimer = 0;
    /** Help state. Used to determine if the help text should be displayed or not. The state changes each time the page is shown */
    private int STATE_HELP = 0;
    /** Menu state. Used to determine if the help text should be displayed or not. The state changes each time the page is shown */
    private int STATE_MENU = 1;
    /**
     * Incremented on every OnShow, so only the first show after resetHelp can be in STATE_HELP.
     */
    private int state = STATE_HELP;
    private int arrowTimer = 0;
    private int arrowCounter = 0;
    private int repeatCounter = 0;

    /**
     * Constructor
     * 
     * @param engine the parent engine
     */
    public CityMenuPage(WATWEngine engine) {
        super(engine);
        m_bShowCommandBar = true;
        m_bShowTopBar = true;

    }

    /**
     * Initiate the page
     * @see se.melterel.watw.MenuPage#Init()
     */
    public boolean Init() {
        if (!super.Init())
            return false;
        return true;
    }

    public void DataUpdated() {
    }

    public boolean LoadResources() {
        vector = m_engine.distanceDB.getCityListRef();
        l_commandBar.LoadResources();
        l_topBar.LoadResources();
        return true;
    }

    /**
     * Draws the city list and the help screen
     * 
     * @see se.melterel.watw.MenuPage#Render(javax.microedition.lcdui.Graphics)
     */
    public synchronized void Render(Graphics g) {
        super.Render(g);
        // Slide-in offset: 176 px at show factor 0, 0 at factor 1. For example, factor 0.5 gives
        // 88 for the heading, and offsetX2 adds 40 more per row.
        int offsetX = (int) ((176) * (1.0f - m_currentShowFactor));
        int offsetX2 = (int) ((80) * (1.0f - m_currentShowFactor));
        int buttonW = 154;
        int buttonH = 25;
        int buttonX = 5 + g.getClipX();
        int buttonY = 57 + g.getClipY();
        boolean arrows = true;

        if (!showHelp) {
            // Advances 25 per frame. The heading arrows stay hidden while the timer is below 400
            // for the first three cycles, and after three cycles they stay visible.
            arrowTimer += 25;

            if (arrowTimer < 400 && arrowCounter < 3)
                arrows = false;
            else if (arrowTimer > 800) {
                arrowTimer = 0;
                arrowCounter++;
            }
        }
        drawHeadingMenu(g, buttonX - offsetX, 30, 166, 25, buttonX + 77 - offsetX, WATWEngine.localize.getLabel(15), arrows);
        // Each later row is shifted a further offsetX2, so lower rows arrive later in the slide.
        offsetX += offsetX2;
        DistanceDB.City itr = null;
        int j = 0;
        int cX = g.getClipX();
        int cY = g.getClipY();
        int cH = g.getClipHeight();
        int cW = g.getClipWidth();
        // Drawing is limited to the list area; the caller's clip is saved above and restored at
        // the end.
        g.setClip(5, 57, 166, 133);

        if (!showHelp) {
            // Draw the scroll bar
            drawScrollBar(g, buttonX + offsetX + 154 + 2, buttonY, 10, 133, MAX_ON_SCREEN, nbrCities, startPos);
            // Loop through the cities
            for (int i = startPos; i <= endPos; i++) {
                itr = (DistanceDB.City) vector.elementAt(i);
                // Row pitch is 27 px: a 25 px button plus a 2 px gap.
                MenuPage.drawFlagProgressButton(g, buttonX - offsetX, buttonY + 27 * j,
                        buttonW, buttonH, itr.name, itr.eta, itr.imageCode, itr.percent,
                        Graphics.LEFT | Graphics.VCENTER, (m_selectedButton == j) ? BUTTONMODE_Selected : BUTTONMODE_Unselected);
                offsetX += offsetX2;
                j++;
            }
        } else {
            // Keeps the help scroll position within the wrapped line count.
            if (helpStartPos > nbrElements)
                helpStartPos = nbrElements;
            boolean upperArrow = true;
            boolean lowerArrow = true;
            if (helpStartPos == helpEndPos)
                lowerArrow = false;
            if (helpStartPos == 0)
                upperArrow = false;
            // Both arrows are hidden for the first 8 frames of each cycle. If both directions can
            // scroll, the timer is held at 401 so they stay lit. Otherwise it wraps so the single
            // arrow keeps blinking.
            helpTimer += 25;
            /* Blink the scroll arrows */
            if (helpTimer < 200) {
                upperArrow = false;
                lowerArrow = false;
            } else if (helpTimer > 400) {
                if (lowerArrow && upperArrow)
                    helpTimer = 401;
                else
                    // keep blinking
                    helpTimer = 0;
            }
            MenuPage.DrawHelpRect(g, buttonX - offsetX, 61, 166, 128, helpStartPos, multiLineText, upperArrow, lowerArrow);
        }

        g.setClip(cX, cY, cW, cH);
    }

    /**
     * Sets up the help/city selection according to a series of rules.
     * 
     * @see se.melterel.watw.MenuPage#OnShow()
     */
    public void OnShow() {
        // The next block resets animation and subtext state on every show, whether or not the list
        // position is kept.
        super.OnShow();

        /** Reset the counter of heading arrow blinks */
        arrowCounter = 0;
        /** Reset the timer used to blink the help page arrows */
        helpTimer = 0;

        /** Reset the subtext cycling */
        subIndex = 0;
        subIndexEnd = 100;

        // Reset repeat counter
        repeatCounter = 0;
        /* Check if the help should be displayed or not */
        if (resetHelp)
            state = STATE_HELP;
        /* Only show the help page if it is enabled and the page is in the help state */
        if ((DistanceDB.showCityHelp != 1) || state != STATE_HELP) {
            showHelp = false;
        } else
            showHelp = true;
        /* Reset the flag */
        resetHelp = false;
        /* Increase the state */
        state++;
        m_pageName = WATWEngine.localize.getLabel(5);
        // While help is shown the soft keys carry the help labels; they are swapped back when help
        // is left.
        if (showHelp) {
            l_commandBar.SetLeftCommand(WATWEngine.localize.getLabel(27));
            l_commandBar.SetRightCommand(WATWEngine.localize.getLabel(26));
        } else {
            l_commandBar.SetLeftCommand(WATWEngine.localize.getLabel(13));
            l_commandBar.SetRightCommand(WATWEngine.localize.getLabel(11));
        }
        l_topBar.SetText(m_pageName, true);

        if (IsCommandBarVisible())
            l_commandBar.SetShowFactor(1.0f, true);
        else
            l_commandBar.SetShowFactor(0.0f, true);
        if (IsTopBarVisible())
            l_topBar.SetShowFactor(1.0f, true);
        else
            l_topBar.SetShowFactor(0.0f, true);

        // The window is rebuilt only when reset is set; otherwise the previous selection is kept.
        // For example, 3 cities give endPos 2 and 12 cities give endPos 4.
        nbrCities = vector.size();
        if (reset) {
            startPos = 0;
            indexPos = 0;
            m_selectedButton = 0;
            selected_button_index = 0;
            reset = false;
            endPos = (MAX_ON_SCREEN > nbrCities) ? (nbrCities - 1) : (MAX_ON_SCREEN - 1);
        }
        // Clears multi-tap state so a letter key starts from its first letter after the page is
        // shown again.
        dontResetMe = false;
        lastKeyPressed = -1;
        keyCounter = 0;
        if (showHelp) {
            helpStartPos = 0;
            // For example, a font height of 12 gives 9 lines. 30 wrapped lines then give
            // helpEndPos = 30 - 9 + 1 = 22.
            int nbrLines = 114 / l_smallWFont.GetHeight();
            StringBuffer strBuff = new StringBuffer();
            strBuff.append(WATWEngine.localize.getLabel(71));
            strBuff.append("\n");
            strBuff.append("\n");
            strBuff.append(WATWEngine.localize.getLabel(70));
            multiLineText = CreateMultilineText(strBuff.toString(), 132, l_smallFont);
            nbrElements = multiLineText.GetLength();
            helpEndPos = nbrElements - nbrLines + 1;
        }
    }
    /**
     * If the UP of DOWN key was repeated, the counter should be reset
     * @param key if it was UP or DOWN
     */
    public void OnSystemKeyReleased(int key) {
        // Ends a hold, so the next hold starts again at single steps.
        repeatCounter = 0;
    }

    /**
     * DOWN or UP buttons were repeated. Go to that part of the list
     * @param key The button that was repeated (UP or DOWN)
     */
    public synchronized void OnSystemKeyRepeated(int key) {
        // Input is ignored while the page is still animating in.
        if (!IsFullyShown())
            return;
        /* Increase the repeat counter to keep track of how long the keys were held down */
        repeatCounter++;
        /** The UP button was repeated */
        if (key == KEY_UP) {
            /** Make it possible to cycle a subtext */
            if (indexPos > 0) {
                // The subtext restarts when the selection can move; at the top of the list the
                // move sound plays instead.
                subIndex = 0;
                subIndexEnd = 100;
            } else if (l_menuMoveSound != null)
                l_menuMoveSound.Play();
            if (showHelp) {
                if (helpStartPos > 0)
                    helpStartPos--;
            } else {
                // After more than 20 repeats of a held key, each repeat moves three rows. Help
                // scrolling stays at one line.
                if (repeatCounter > 20) {
                    /* Go three steps up in the list */
                    stepUp(3, m_engine.distanceDB.getCityListRef());

                } else {
                    if (indexPos <= startPos) {
                        // Go one step up in the list
                        if (indexPos > 0) {
                            indexPos--;
                            startPos--;
                            endPos--;
                        }
                    } else {
                        // up one step
                        indexPos--;
                        m_selectedButton--;
                    }
                }
            }
        }
        /** The DOWN button was repeated */
        if (key == KEY_DOWN) {
            /** Make it possible to cycle a subtext */
            if (indexPos < (nbrCities - 1)) {
                subIndex = 0;
                subIndexEnd = 100;
            } else if (l_menuMoveSound != null)
                l_menuMoveSound.Play();

            if (showHelp) {
                if (helpStartPos < helpEndPos)
                    helpStartPos++;
            } else {
                if (repeatCounter > 20) {

                    stepDown(3, m_engine.distanceDB.getCityListRef());

                } else {
                    // At the bottom visible row the window scrolls, and it stops at the last city.
                    if (indexPos >= endPos) {
                        if (indexPos < (nbrCities - 1)) {
                            indexPos++;
                            startPos++;
                            endPos++;
                        }
                    } else {
                        indexPos++;
                        m_selectedButton++;
                    }
                }
            }
        }
        selected_button_index = indexPos;
    }

    /**
     * Handle user input
     *   
     * @see se.melterel.watw.MenuPage#OnSystemKeyPressed(int)
     */
    public synchronized void OnSystemKeyPressed(int key) {
        // Same guard as for repeats, so keys pressed during the slide-in are dropped.
        if (!IsFullyShown())
            return;
        super.OnSystemKeyPressed(key);
        if (key == KEY_UP) {
            /** Make it possible to cycle a subtext */
            if (indexPos > 0) {
                subIndex = 0;
                subIndexEnd = 100;
            } else if (l_menuMoveSound != null)
                l_menuMoveSound.Play();
            if (showHelp) {
                if (helpStartPos > 0)
                    helpStartPos--;
            } else {
                if (indexPos <= startPos) {
                    // Go one step up in the list
                    if (indexPos > 0) {
                        indexPos--;
                        startPos--;
                        endPos--;
                    }
                } else {
                    // up one step
                    indexPos--;
                    m_selectedButton--;
                }
            }
        }

        if (key == KEY_DOWN) {
            // down
            subIndex = 0;
            subIndexEnd = 100;
            if (l_menuMoveSound != null)
                l_menuMoveSound.Play();

            if (showHelp) {
                if (helpStartPos < helpEndPos)
                    helpStartPos++;
            } else {
                if (indexPos >= endPos) {
                    if (indexPos < (nbrCities - 1)) {
                        indexPos++;
                        startPos++;
                        endPos++;
                    }
                } else {
                    indexPos++;
                    m_selectedButton++;
                }
            }
        }

        // Back and forward are ignored while help is shown, so help can only be left with the soft
        // keys.
        if (key == KEY_LEFT) {
            // back
            if (showHelp)
                return;
            MenuPage menuPage = m_engine.GetMenuPage(WATWEngine.MENUPAGE_DistanceMenu);
            m_engine.ChangePage(menuPage);
            active_section = WATWEngine.MENUPAGE_DistanceMenu;
        }
        if (key == KEY_RIGHT) {
            // forward
            if (showHelp)
                return;
            MenuPage menuPage = m_engine.GetMenuPage(WATWEngine.MENUPAGE_LandmarkMenu);
            menuPage.SetReturnMenu(this);
            m_engine.ChangePage(menuPage);
            active_section = WATWEngine.MENUPAGE_LandmarkMenu;
        }

        if (key == KEY_SOFT_LEFT || key == KEY_ACTIVATE) {
            // open up page
            MenuPage menuPage;
            if (showHelp) {
                // Dismissing help clears the setting and stores it to RMS, so help is not shown
                // again until showCityHelp returns to 1.
                DistanceDB.showCityHelp = 0;
                m_engine.distanceDB.saveSettingsToRMS(m_engine.distanceDB.getCurrentSettings());
                menuPage = this;
            } else {
                // The list must not be empty here; elementAt throws otherwise.
                DistanceDB.City c = (DistanceDB.City) m_engine.distanceDB.getCityListRef().elementAt(selected_button_index);
                /* Check if the city page or the city showing Custom Destination should be shown */
                if (c == DistanceDB.customCity)
                    menuPage = m_engine.GetMenuPage(WATWEngine.MENUPAGE_GlobeMenu);
                else
                    menuPage = m_engine.GetMenuPage(WATWEngine.MENUPAGE_InfoMenu);
                menuPage.SetReturnMenu(this);
                // Set whenever another page is opened from the list.
                dontResetMe = true;
            }
            m_engine.ChangePage(menuPage);
            // Help is considered left in both branches, so the list labels are restored.
            showHelp = false;
            l_commandBar.SetLeftCommand(WATWEngine.localize.getLabel(13));
            l_commandBar.SetRightCommand(WATWEngine.localize.getLabel(11));
        }

        /** Exit (soft 2)*/
        if ((key == KEY_SOFT_RIGHT) || (key == KEY_BACK)) {
            MenuPage menuPage;
            if (showHelp) {
                // Leaving help with this key keeps help enabled for the next time and stores that
                // choice.
                DistanceDB.showCityHelp = 1;
                m_engine.distanceDB.saveSettingsToRMS(m_engine.distanceDB.getCurrentSettings());
                /** Show the city selection page if Soft2 or RIGHT was pressed */
                if ((key == KEY_SOFT_RIGHT) || (key == KEY_RIGHT))
                    menuPage = this;
                else
                    menuPage = m_returnMenu;
            } else {
                dontResetMe = true;
                menuPage = m_engine.GetMenuPage(WATWEngine.MENUPAGE_MainMenu);
            }
            showHelp = false;
            m_engine.ChangePage(menuPage);
        }

        /** Jump to the first city starting with the letter of the pressed key */
        if ((key == KEY_2 || key == KEY_3 || key == KEY_4 ||
                key == KEY_5 || key == KEY_6 || key == KEY_7 ||
                key == KEY_8 || key == KEY_9) && m_engine.distanceDB.isAlphaSorted()) {
            // Only used when the list is alphabetical, because the search stops at the first
            // match.
            String letter = getSelectedLetter(key);
            jumpTo(letter, m_engine.distanceDB.getCityListRef(), key);
        }

        selected_button_index = indexPos;
    }

    /**
     * Returns the first letter that is shown when a key is pressed
     * @param key The pressed key on the keypad
     * @return The first letter of the selected city element
     */
    private String getSelectedLetter(int key) {
        return findString(key);
    }

    /**
     * Decide what char to return, depending on the keypressed.
     * Keys 2 to 9 return different elements, each element gets higher each time the key is repeated.
     * When the end of the list is reached, start over again.
     * @param key The pressed key
     */
    private String findString(int key) {
        String str = "";

        switch (key) {
        case KEY_OFFSET:
            str = "A";
            // Pressing the same key again advances to the next letter on that key and wraps back
            // to the first.
            if (lastKeyPressed == key) {
                if (lastChar == "A")
                    str = "B";
                else if (lastChar == "B")
                    str = "C";
                else if (lastChar == "C")
                    str = "A";
            }
            break;
        case (KEY_OFFSET + 1):
            str = "D";
            if (lastKeyPressed == key) {
                if (lastChar == "D")
                    str = "E";
                else if (lastChar == "E")
                    str = "F";
                else if (lastChar == "F")
                    str = "D";
            }
            break;
        case (KEY_OFFSET + 2):
            str = "G";
            if (lastKeyPressed == key) {
                if (lastChar == "G")
                    str = "H";
                else if (lastChar == "H")
                    str = "I";
                else if (lastChar == "I")
                    str = "G";
            }
            break;
        case (KEY_OFFSET + 3):
            str = "J";
            if (lastKeyPressed == key) {
                if (lastChar == "J")
                    str = "K";
                else if (lastChar == "K")
                    str = "L";
                else if (lastChar == "L")
                    str = "J";
            }
            break;
        case (KEY_OFFSET + 4):
            str = "M";
            if (lastKeyPressed == key) {
                if (lastChar == "M")
                    str = "N";
                else if (lastChar == "N")
                    str = "O";
                else if (lastChar == "O")
                    str = "M";
            }
            break;
        case (KEY_OFFSET + 5):
            str = "P";
            if (lastKeyPressed == key) {
                if (lastChar == "P")
                    str = "Q";
                else if (lastChar == "Q")
                    str = "R";
                else if (lastChar == "R")
                    str = "S";
                else if (lastChar == "S")
                    str = "P";
            }
            break;
        case (KEY_OFFSET + 6):
            str = "T";
            if (lastKeyPressed == key) {
                if (lastChar == "T")
                    str = "U";
                else if (lastChar == "U")
                    str = "V";
                else if (lastChar == "V")
                    str = "T";
            }
            break;
        case (KEY_OFFSET + 7):
            str = "W";
            if (lastKeyPressed == key) {
                if (lastChar == "W")
                    str = "X";
                else if (lastChar == "X")
                    str = "Y";
                else if (lastChar == "Y")
                    str = "Z";
                else if (lastChar == "Z")
                    str = "W";
            }
            break;
        }
        // Save the last controlled char
        lastChar = str;
        return str;
    }

    /**
     * Jumps to the selected city, indicated by the letter
     * @param s The initial letter
     * @param vector The city list
     * @param key The key that was pressed
     */
    private void jumpTo(String s, Vector vector, int key) {
        vector = m_engine.distanceDB.getCityListRef();
        boolean found = false;
        // The window is saved so it can be restored when no city starts with the letter.
        int saved[] = { startPos, indexPos, m_selectedButton, endPos };
        startPos = 0;
        indexPos = 0;
        m_selectedButton = 0;
        endPos = (MAX_ON_SCREEN > nbrCities) ? (nbrCities - 1) : (MAX_ON_SCREEN - 1);

        while (!found) {
            // Tests the selected city while walking down one step at a time from the top.
            DistanceDB.City c = (DistanceDB.City) vector.elementAt(indexPos);
            if (c.name.substring(0, 1).compareTo(s) == 0) {
                found = true;
                break;
            } else {
                if (indexPos >= endPos) {
                    if (indexPos < (nbrCities - 1)) {
                        indexPos++;
                        startPos++;
                        endPos++;
                    }
                } else {
                    indexPos++;
                    m_selectedButton++;
                }
            }
            // Not found once the last city was tested, go back to original values
            if (c == vector.lastElement()) {
                startPos = saved[0];
                indexPos = saved[1];
                m_selectedButton = saved[2];
                endPos = saved[3];
                found = true;
            }
        }

        // Recorded here so that the next press of the same key cycles to its next letter.
        lastKeyPressed = key;
    }

    /**
     * Steps a specified amount of steps up in the city list.
     * @param steps The number of steps up
     * @param vector The list that is used
     */
    private void stepUp(int steps, Vector vector) {
        // Each step uses the single-step rule and stops at the first city.
        for (int i = 0; i < steps; i++) {
            subIndex = 0;
            subIndexEnd = 100;
            if (indexPos <= startPos) {
                // Go one step up in the list
                if (indexPos > 0) {
                    indexPos--;
                    startPos--;
                    endPos--;
                }
            } else {
                // up one step
                indexPos--;
                m_selectedButton--;
            }
        }
    }

    /**
     * Steps a specified amount of steps down in the city list.
     * @param steps The number of steps down
     * @param vector The list that is used
     */
    private void stepDown(int steps, Vector vector) {
        // Each step uses the single-step rule and stops at the last city.
        for (int i = 0; i < steps; i++) {
            subIndex = 0;
            subIndexEnd = 100;
            if (indexPos >= endPos) {
                if (indexPos < (nbrCities - 1)) {
                    indexPos++;
                    startPos++;
                    endPos++;
                }
            } else {
                indexPos++;
                m_selectedButton++;
            }
        }
    }
}
