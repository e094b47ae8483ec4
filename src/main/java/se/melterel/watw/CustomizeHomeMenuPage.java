/*
 * Edits one custom city as a name plus a latitude and longitude entered digit by digit, and stores
 * it through DistanceDB. OnShow loads the stored city into per-digit arrays and their snapshot
 * copies. In SELECT state the key handlers move between three rows (name, latitude, longitude); in
 * EDIT state they step the digit or hemisphere chosen by counterIndex, and Render draws the rows
 * and a cursor from that same state. The name is typed in a separate LCDUI NameForm that writes
 * cityName back and returns the screen to the page. The right soft key rebuilds numbers from the
 * digits, saves the city when it differs from the snapshot, and leaves the page.
 */
package se.melterel.watw;

import com.aldabex.libpbx.PDL;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import se.melterel.watw.util.DistanceDB;

/**
 * This page shows customize home menu.
 *
 */
public class CustomizeHomeMenuPage extends MenuPage {

	/**
	 * Render draws BUTTON_COUNT - 1 rows, so 3 rows for the value 4.
	 */
	public static final int BUTTON_COUNT = 4;

	/**
	 * Position of the edited element within the selected coordinate row: latitude uses 0 to 4 (two
	 * degree digits, two minute digits, hemisphere), longitude uses 0 to 5 (three degree digits,
	 * two minute digits, hemisphere).
	 */
	private int counterIndex = 0;

	private String cityName;
	private TextField textField;
	private Form form;
	private int selectedCharIndex = 0;

	/**
	 * state is SELECT while up/down move between rows and EDIT while they change the element under
	 * counterIndex; currRect is the row index, kept in 0..2 by the key handlers.
	 */
	private int state = SELECT;
	private int currRect = RECT_NAME;
	private static final int SELECT = 0;
	private static final int EDIT = 1;
	private static final int RECT_NAME = 0;
	private static final int RECT_LAT = 1;
	private static final int RECT_LONG = 2;
	/**
	 * Coordinates are held as one decimal digit per cell, most significant first; sum() turns them
	 * into numbers, e.g. longDeg {1,2,3} is 123 degrees.
	 */
	private int[] latDeg = new int[2];
	private int[] latMin = new int[2];
	private int[] longDeg = new int[3];
	private int[] longMin = new int[2];

	/**
	 * These are snapshots taken in OnShow. changesMade compares against them and KEY_BACK restores
	 * from them.
	 */
	private int[] old_latDeg = new int[2];
	private int[] old_latMin = new int[2];
	private int[] old_longDeg = new int[3];
	private int[] old_longMin = new int[2];

	/**
	 * Upper bounds on the summed value passed to incCounter; a degree total equal to its maximum
	 * makes doKeyUp clear the minutes.
	 */
	private static final int LAT_DEG_MIN = 0;
	private static final int LAT_DEG_MAX = 90;
	private static final int LAT_MIN_MAX = 60;

	private static final int LONG_DEG_MAX = 180;
	private static final int LONG_MIN_MAX = 60;

	/**
	 * The hemisphere is kept as the displayed label text; saving compares it with labels 61 and 63
	 * to pick the sign.
	 */
	private String latHemisphere = WATWEngine.localize.getLabel(61);
	private String longHemisphere = WATWEngine.localize.getLabel(63);
	private String old_latHemisphere = "";
	private String old_longHemisphere = "";

	private Form fmName;
	private TextField tfName;
	private Display display;
	private Displayable displayable;
	private DistanceDB.City city;
	private boolean returnFromName = false;

	/**
	 * While true, Render shows only the animated please-wait sprite; timer counts renders between
	 * its frames.
	 */
	private boolean showUpdating = false;
	private int timer = 0;

	private Graphics gfx;

	public CustomizeHomeMenuPage(WATWEngine engine) {
		super(engine);
		m_bShowCommandBar = true;
		m_bShowTopBar = true;
		// The Displayable that is current at construction is kept so NameForm can put it back on
		// screen when it closes.
		display = engine.GetApplication().GetDisplay();
		displayable = display.getCurrent();
	}

	public boolean Init() {
		if (!super.Init())
			return false;

		return true;
	}

	public void DataUpdated() {
	}

	public boolean LoadResources() {
		l_commandBar.LoadResources();
		l_topBar.LoadResources();

		return true;
	}

	/**
	 * Returns the localized header for a row, wrapped to 144 pixels; an index outside 0..2 gives
	 * an empty text.
	 */
	private PDL getRectHeaderText(int index) {
		StringBuffer strBuff = new StringBuffer();

		switch (index) {
		case RECT_NAME:
			strBuff.append(WATWEngine.localize.getLabel(68));
			break;
		case RECT_LAT:
			strBuff.append(WATWEngine.localize.getLabel(59));
			break;
		case RECT_LONG:
			strBuff.append(WATWEngine.localize.getLabel(60));
			break;
		}

		return CreateMultilineText(strBuff.toString(), 144, l_smallFont);
	}

	/**
	 * Builds a row's value line: the name, or the digits joined without separators, followed by
	 * labels 65 and 66 as unit marks and the hemisphere label; e.g. latDeg {5,9} and latMin {2,0}
	 * give 59, label 65, a space, 20, label 66, a space, hemisphere.
	 */
	private String getRectBodyText(int index) {
		StringBuffer strBuff = new StringBuffer();

		switch (index) {
		case RECT_NAME:
			strBuff.append(cityName);
			break;
		case RECT_LAT:
			for (int i = 0; i < latDeg.length; i++) {
				strBuff.append(latDeg[i]);
			}
			strBuff.append(WATWEngine.localize.getLabel(65));
			strBuff.append(" ");
			for (int i = 0; i < latMin.length; i++) {
				strBuff.append(latMin[i]);
			}
			strBuff.append(WATWEngine.localize.getLabel(66));
			strBuff.append(" ");
			strBuff.append(this.latHemisphere);
			break;
		case RECT_LONG:
			for (int i = 0; i < longDeg.length; i++) {
				strBuff.append(longDeg[i]);
			}
			strBuff.append(WATWEngine.localize.getLabel(65));
			strBuff.append(" ");
			for (int i = 0; i < longMin.length; i++) {
				strBuff.append(longMin[i]);
			}
			strBuff.append(WATWEngine.localize.getLabel(66));
			strBuff.append(" ");
			strBuff.append(this.longHemisphere);
			break;
		}

		return strBuff.toString();
	}

	/**
	 * Draws two 7x3 bars, one just above y and one a medium-font height higher, marking the digit
	 * between them.
	 */
	private void drawCursor(Graphics graphics, int x, int y) {
		DrawAlphaRect(graphics, x, y-2, 7, 3, COLOR_LIGHT_RED);
		DrawAlphaRect(graphics, x, y-2-l_mediumWFont.GetHeight(), 7, 3, COLOR_LIGHT_RED);
	}

	public void Render(Graphics graphics) {
		super.Render(graphics);
		gfx = graphics;

		// Slide-in offset: 176 px when the show factor is 0, falling to 0 when it is 1; e.g.
		// factor 0.5 gives 88.
		int offsetX = (int)(176 * (1 - m_currentShowFactor));

		int offsetX2 = (int)(80 * (1 - m_currentShowFactor)); // Extra slide-in offset per row.

		int rectW = 165;
		int rectX = 5 + graphics.getClipX();
		int rectY = 30 + graphics.getClipY();

		int b_textOffX = 60;
		int b_textOffY = 45;

		int rectOffY = 56;

		if (!showUpdating) {
			int boxColor = DARK_GRAY;
			int b_textColor = 0xAAAAAA;
			int h_textColor = COLOR_WHITE;

			// currRect stays in 0..2, so this equals currRect.
			int selectedRect = currRect % 3;

			int [] stringWidth = new int[3];
			for (int i = 0; i < BUTTON_COUNT - 1; i++) {
				if (selectedRect == i) {
					boxColor = LIGHT_GRAY;
					b_textColor = COLOR_WHITE;
					h_textColor = 0xbb00;
				} else {
					boxColor = DARK_GRAY;
					b_textColor = 0xAAAAAA;
					h_textColor = 0x7700;
				}
				drawTextBox(graphics, rectX - offsetX, rectY, rectW, 50, 0, getRectHeaderText(i), boxColor, h_textColor);

				stringWidth[i] = l_mediumWFont.StringWidth(getRectBodyText(i));
				// Anchored at its right end, x plus the text width, so the text starts at rectX +
				// b_textOffX - offsetX, the origin the cursor position is measured from.
				l_mediumWFont.DrawString(graphics, getRectBodyText(i), rectX + b_textOffX - offsetX + stringWidth[i] , rectY + b_textOffY, Graphics.BOTTOM | Graphics.RIGHT);
				rectY += rectOffY;

				// Each following row starts further off-screen, so the rows arrive staggered; e.g.
				// with factor 0.5 the rows are offset by 88, 168 and 248 px.
				offsetX += (offsetX2*2);
			}

			int w = 0;
			int cursorOffX = 0;
			if (state == EDIT) {
				if (currRect == RECT_NAME) {
					// Entering EDIT on the name row only opens NameForm, so the page drops back to
					// SELECT on the next frame.
					this.state = SELECT;
				}
				// offsetX was increased once per row, so it is zero only when the show factor is
				// fully 1; no cursor is drawn while the rows slide in.
				if (offsetX == 0) {
					switch (selectedRect) {

					case RECT_LAT:
						// Don't change the switch statement
						switch(this.counterIndex) {

						case 0:
							// counterIndex is mapped to a fixed character count of the value text;
							// the pixel width of that prefix puts the cursor over the chosen digit
							// or the hemisphere.
							w = this.l_mediumWFont.SubstringWidth(getRectBodyText(RECT_LAT), 0, 0);
							break;
						case 1:
							w = this.l_mediumWFont.SubstringWidth(getRectBodyText(RECT_LAT), 0, 1);
							break;
						case 2:
							w = this.l_mediumWFont.SubstringWidth(getRectBodyText(RECT_LAT), 0, 4);
							break;
						case 3:
							w = this.l_mediumWFont.SubstringWidth(getRectBodyText(RECT_LAT), 0, 5);
							break;
						case 4:
							w = this.l_mediumWFont.SubstringWidth(getRectBodyText(RECT_LAT), 0, 9);
							break;
						}
						// rectY was advanced past all three rows, so the latitude row (index 1) is
						// two row steps back.
						drawCursor(graphics, 1+rectX+b_textOffX+w, rectY-(2*rectOffY)+b_textOffY-1);
						break;
					case RECT_LONG:
						// Don't change the switch statement
						switch(this.counterIndex) {

						case 0:
							w = this.l_mediumWFont.SubstringWidth(getRectBodyText(RECT_LONG), 0, 0);
							break;
						case 1:
							w = this.l_mediumWFont.SubstringWidth(getRectBodyText(RECT_LONG), 0, 1);
							break;
						case 2:
							w = this.l_mediumWFont.SubstringWidth(getRectBodyText(RECT_LONG), 0, 2);
							break;
						case 3:
							w = this.l_mediumWFont.SubstringWidth(getRectBodyText(RECT_LONG), 0, 5);
							break;
						case 4:
							w = this.l_mediumWFont.SubstringWidth(getRectBodyText(RECT_LONG), 0, 6);
							break;
						case 5:
							w = this.l_mediumWFont.SubstringWidth(getRectBodyText(RECT_LONG), 0, 10);
							break;
						}
						// The longitude row (index 2) is one row step back from the final rectY.
						drawCursor(graphics, 1+rectX+b_textOffX+w, rectY-rectOffY+b_textOffY-1);
						break;
					}
				}
			}
		} else {
			// Centres the sprite at (88, 110); timer is checked before its increment, so the frame
			// advances once every 12 renders.
			pleaseWaitSprite.setPosition(88 - pleaseWaitSprite.getWidth()/2, 110 - pleaseWaitSprite.getHeight()/2);
			if (timer++ > 10) {
				pleaseWaitSprite.nextFrame();
				timer = 0;
			}
			pleaseWaitSprite.paint(graphics);
		}

		int cX = graphics.getClipX();
		int cY = graphics.getClipY();
		int cH = graphics.getClipHeight();
		int cW = graphics.getClipWidth();
		graphics.setClip(5, 57, 165, 133);

		graphics.setClip(cX,cY,cW,cH);
	}

	/**
	 * LCDUI form for typing the city name. Done stores the text into the owning page's cityName
	 * only if it differs from what the field held when created; Done and Cancel both put the
	 * page's saved Displayable back on screen.
	 */
	protected static class NameForm extends Form implements CommandListener {
		private Command cmdDone, cmdCancel;

		private TextField tfName;
		private String strEmpty;
		final CustomizeHomeMenuPage owner;
		public NameForm(CustomizeHomeMenuPage page, String name) {
			super(name);

			owner = page;

			strEmpty = "";

			go();
		}

		public void go() {
			cmdDone = new Command(WATWEngine.localize.getLabel(67),
					Command.OK, 1);
			cmdCancel = new Command(WATWEngine.localize.getLabel(17), Command.CANCEL, 1);
			// The field holds up to 30 characters and starts from strEmpty, not from the current
			// cityName.
			tfName = new TextField(WATWEngine.localize.getLabel(68), strEmpty, 30,
					TextField.INITIAL_CAPS_WORD);

			append(tfName);

			// strEmpty now holds the field's starting contents, the reference that commandAction
			// compares against.
			strEmpty = tfName.getString();

			addCommand(cmdDone);
			addCommand(cmdCancel);

			setCommandListener(this);
		}

		public void commandAction(Command c, Displayable d) {
			if (c == cmdDone && tfName.getString().compareTo(strEmpty)!= 0) {
				owner.cityName = tfName.getString();
			}
			owner.display.setCurrent(owner.displayable);
		}
	} // END OF NameForm

	/**
	 * Switches the display to a new NameForm; the page regains the screen when the form's command
	 * listener restores the saved Displayable.
	 */
	private void showNameForm(Graphics g) {
		fmName = new NameForm(this, WATWEngine.localize.getLabel(58));
		display.setCurrent(fmName);
	}

	public void OnShow() {
		super.OnShow();

		m_pageName = WATWEngine.localize.getLabel(58);

		l_commandBar.SetRightCommand(WATWEngine.localize.getLabel(11));
		l_commandBar.SetLeftCommand(WATWEngine.localize.getLabel(951));

		// Clears the please-wait display left from an earlier save.
		showUpdating = false;

		l_topBar.SetText(m_pageName, false);

		if (IsCommandBarVisible()) {
			l_commandBar.SetShowFactor(1.0f, true);
		} else {
			l_commandBar.SetShowFactor(0.0f, true);
		}

		if (IsTopBarVisible()) {
			l_topBar.SetShowFactor(1.0f, true);
		} else {
			l_topBar.SetShowFactor(0.0f, true);
		}

		// Initialize counters from the stored custom city
		if (DistanceDB.customCity != null) {
			cityName = DistanceDB.customCity.name;

			// split returns ones, tens and hundreds in cells 0, 1, 2, so they are stored reversed;
			// e.g. latH 59 splits to {9,5,0} and gives latDeg {5,9}, and longH 123 gives longDeg
			// {1,2,3}. Each value also goes into the snapshot.
			old_latDeg[0] = latDeg[0] = split(DistanceDB.customCity.latH)[1];
			old_latDeg[1] = latDeg[1] = split(DistanceDB.customCity.latH)[0];

			old_latMin[0] = latMin[0] = split(DistanceDB.customCity.latM)[1];
			old_latMin[1] = latMin[1] = split(DistanceDB.customCity.latM)[0];

			old_longDeg[0] = longDeg[0] = split(DistanceDB.customCity.longH)[2];
			old_longDeg[1] = longDeg[1] = split(DistanceDB.customCity.longH)[1];
			old_longDeg[2] = longDeg[2] = split(DistanceDB.customCity.longH)[0];

			old_longMin[0] = longMin[0] = split(DistanceDB.customCity.longM)[1];
			old_longMin[1] = longMin[1] = split(DistanceDB.customCity.longM)[0];

			// north == 1 selects label 61 and anything else label 62; east == 1 selects 63,
			// otherwise 64. The same labels decide the sign when saving.
			if (DistanceDB.customCity.north == 1) {
				old_latHemisphere = latHemisphere = WATWEngine.localize.getLabel(61);
			} else {
				old_latHemisphere = latHemisphere = WATWEngine.localize.getLabel(62);
			}

			if (DistanceDB.customCity.east == 1) {
				old_longHemisphere = longHemisphere = WATWEngine.localize.getLabel(63);
			} else {
				old_longHemisphere = longHemisphere = WATWEngine.localize.getLabel(64);
			}
		} else {
			// With no stored city the name is empty, so saving waits until a name is entered; the
			// digit arrays keep whatever they held.
			cityName = "";
			// The hemisphere labels follow the current language.
			latHemisphere = WATWEngine.localize.getLabel(61);
			longHemisphere = WATWEngine.localize.getLabel(63);
		}

		this.state = SELECT;
	}

	/**
	 * In SELECT, moves one row up, clamped at 0. In EDIT on a coordinate row, increments the digit
	 * under counterIndex through incCounter with the row's limit, or toggles the hemisphere; on
	 * the name row it leaves EDIT and moves up.
	 */
	private void doKeyUp() {
		switch (state) {
		case SELECT:
			currRect--;
			if (currRect < 0) {
				currRect = 0;
			}
			break;
		case EDIT:
			switch (currRect) {
			case RECT_NAME:
				state = SELECT;
				currRect--;
				if (currRect < 0) {
					currRect = 0;
				}
				break;
			case RECT_LAT:
				switch (this.counterIndex) {
				case 0:
					// incCounter may return a new array, so the result is assigned back. E.g.
					// latDeg {8,0} becomes {9,0} = 90; {8,5} would give 95 > 90, so the tens digit
					// wraps to 0.
					latDeg = incCounter(latDeg, 0, LAT_DEG_MAX);
					// At the maximum degree value the minutes must be zero.
					if (sum(latDeg) == LAT_DEG_MAX) {
						latMin[0] = 0;
						latMin[1] = 0;
					}
					break;
				case 1:
					latDeg = incCounter(latDeg, 1, LAT_DEG_MAX);
					break;
				case 2:
					// Minutes only change below the maximum degree value.
					if (sum(latDeg) < LAT_DEG_MAX)
						latMin = incCounter(latMin, 0, 59);
					break;
				case 3:
					if (sum(latDeg) < LAT_DEG_MAX)
						latMin = incCounter(latMin, 1, LAT_MIN_MAX);
					break;
				case 4:
					// Toggles between labels 61 and 62; any value other than 61 becomes 61.
					if (this.latHemisphere.compareTo(WATWEngine.localize.getLabel(61)) != 0) {
						this.latHemisphere = WATWEngine.localize.getLabel(61);
					} else {
						this.latHemisphere = WATWEngine.localize.getLabel(62);
					}
					break;
				}
				break;
			case RECT_LONG:
				switch (this.counterIndex) {
				case 0:
					longDeg = incCounter(longDeg, 0, LONG_DEG_MAX);
					// E.g. longDeg {0,8,0} stepped at index 0 becomes {1,8,0} = 180, so the
					// minutes are cleared.
					if (sum(longDeg) == LONG_DEG_MAX) {
						longMin[0] = 0;
						longMin[1] = 0;
					}
					break;
				case 1:
					longDeg = incCounter(longDeg, 1, LONG_DEG_MAX);
					// The tens digit can also reach the maximum, e.g. {1,7,0} to {1,8,0}.
					if (sum(longDeg) == LONG_DEG_MAX) {
						longMin[0] = 0;
						longMin[1] = 0;
					}
					break;
				case 2:
					longDeg = incCounter(longDeg,2, LONG_DEG_MAX);
					break;
				case 3:
					if (sum(longDeg) < LONG_DEG_MAX)
						longMin = incCounter(longMin, 0, 59);
					break;
				case 4:
					if (sum(longDeg) < LONG_DEG_MAX)
						longMin = incCounter(longMin, 1, 59);
					break;
				case 5:
					if (this.longHemisphere.compareTo(WATWEngine.localize.getLabel(63)) != 0) {
						this.longHemisphere = WATWEngine.localize.getLabel(63);
					} else {
						this.longHemisphere = WATWEngine.localize.getLabel(64);
					}
					break;
				}
				break;
			}
			break;
		}
	}

	/**
	 * Counterpart of doKeyUp: SELECT moves down, clamped at row 2; EDIT decrements the digit under
	 * counterIndex, or toggles the hemisphere the same way up does.
	 */
	private void doKeyDown() {
		switch (state) {
		case SELECT:
			currRect++;
			if (currRect > 2) { //Number of rows we have.
				currRect = 2;
			}
			break;
		case EDIT:
			switch (currRect) {
			case RECT_NAME:
				state = SELECT;
				currRect++;
				l_commandBar.SetLeftCommand(WATWEngine.localize.getLabel(951));
				if (currRect > 2) {
					currRect = 2;
				}
				break;
			case RECT_LAT:
				if (counterIndex == 0) {
					// decCounter stops at 0 and does not wrap; lowering a digit cannot push a
					// total over its limit, so no minute reset is needed.
					latDeg = decCounter(latDeg, 0);
				} else if (counterIndex == 1) {
					latDeg = decCounter(latDeg, 1);
				} else if (counterIndex == 2) {
					latMin = decCounter(latMin, 0);
				} else if (counterIndex == 3) {
					latMin = decCounter(latMin, 1);
				} else if (counterIndex == 4) {
					if (this.latHemisphere.compareTo(WATWEngine.localize.getLabel(61)) != 0) {
						this.latHemisphere = WATWEngine.localize.getLabel(61);
					} else {
						this.latHemisphere = WATWEngine.localize.getLabel(62);
					}
				}
				break;
			case RECT_LONG:
				if (counterIndex == 0) {
					longDeg = decCounter(longDeg, 0);
				} else if (counterIndex == 1) {
					longDeg = decCounter(longDeg, 1);
				} else if ( counterIndex == 2) {
					longDeg = decCounter(longDeg,2);
				} else if (counterIndex == 3) {
					longMin = decCounter(longMin, 0);
				} else if (counterIndex == 4) {
					longMin = decCounter(longMin, 1);
				} else if (counterIndex == 5) {
					if (this.longHemisphere.compareTo(WATWEngine.localize.getLabel(63)) != 0) {
						this.longHemisphere = WATWEngine.localize.getLabel(63);
					} else {
						this.longHemisphere = WATWEngine.localize.getLabel(64);
					}
				}
				break;
			}
			break;
		}
	}

	/**
	 * Returns true when there is no stored city; otherwise true only if the name, any digit or
	 * either hemisphere label differs from the snapshot taken in OnShow.
	 */
	private boolean changesMade() {
		if (DistanceDB.customCity != null) {
			if (DistanceDB.customCity == null ||
					cityName.compareTo(DistanceDB.customCity.name) != 0 ||
					old_latDeg[0] != latDeg[0] ||
					old_latDeg[1] != latDeg[1] ||
					old_latMin[0] != latMin[0] ||
					old_latMin[1] != latMin[1] ||
					old_longDeg[0] != longDeg[0] ||
					old_longDeg[1] != longDeg[1] ||
					old_longDeg[2] != longDeg[2] ||
					old_longMin[0] != longMin[0] ||
					old_longMin[1] != longMin[1] ||
					old_latHemisphere.compareTo(latHemisphere) != 0 ||
					old_longHemisphere.compareTo(longHemisphere) != 0) {
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Held up/down keys repeat the row move or digit step, without the base-class key handling.
	 */
	public void OnSystemKeyRepeated(int key) {
		if (key == KEY_UP) {
			doKeyUp();
		}

		if (key == KEY_DOWN) {
			doKeyDown();
		}
	}

	public void OnSystemKeyReleased(int key) {
		super.OnSystemKeyReleased(key);
	}

	public void OnSystemKeyPressed(int key) {
		super.OnSystemKeyPressed(key);
		if (key == KEY_UP) {
			doKeyUp();
		}

		if (key == KEY_DOWN) {
			doKeyDown();
		}

		// Restore the original coordinates and leave the page.
		if (key == KEY_BACK) {
			// Only the digit arrays are copied back here; the name and hemispheres are set again
			// by OnShow on the next visit.
			MenuPage menuPage = m_returnMenu;
			latDeg[0] = old_latDeg[0];
			latDeg[1] = old_latDeg[1];
			latMin[0] = old_latMin[0];
			latMin[1] = old_latMin[1];
			longDeg[0] = old_longDeg[0];
			longDeg[1] = old_longDeg[1];
			longDeg[2] = old_longDeg[2];
			longMin[0] = old_longMin[0];
			longMin[1] = old_longMin[1];
			m_engine.ChangePage(menuPage);
		}

		// Save the custom city if it changed, or leave edit mode.
		if (key == KEY_SOFT_RIGHT) {
			// If nothing is saved, this goes to the change-home page. A save goes to m_returnMenu
			// instead.
			MenuPage menuPage = m_engine.m_menuPages[WATWEngine.MENUPAGE_ChangeHomeMenu];

			// Saving happens only from SELECT, with a non-empty name and a change; in EDIT this
			// key just returns to SELECT.
			if (state == SELECT) {
				if (this.cityName!= null && this.cityName.compareTo("") != 0 && changesMade()) {
					menuPage = m_returnMenu;
					l_commandBar.SetRightCommand("");
					l_commandBar.SetLeftCommand("");

					int latSign = 0;
					int longSign = 0;
					// Latitude is positive only for label 61 and longitude only for label 63; any
					// other label gives -1.
					if (this.latHemisphere.compareTo(WATWEngine.localize.getLabel(61)) != 0) {
						latSign = -1;
					} else {
						latSign = 1;
					}
					if (this.longHemisphere.compareTo(WATWEngine.localize.getLabel(63)) != 0) {
						longSign = -1;
					} else {
						longSign = 1;
					}

					// The digits are summed into whole degrees and minutes; seconds are passed as
					// 0.
					double dlatitude = DistanceDB.coordToDouble(latSign, sum(latDeg), sum(latMin), 0);
					double dlongitude = DistanceDB.coordToDouble(longSign, sum(longDeg), sum(longMin),0);

					m_engine.distanceDB.setCustomCity(this.cityName, sum(latDeg), sum(latMin), latSign, sum(longDeg), sum(longMin), longSign, dlatitude, dlongitude);
					// If the custom city is the home city, the home is reset to it and settings
					// are written to RMS while Render shows the please-wait sprite; otherwise only
					// its distances are recalculated.
					if (m_engine.distanceDB.customIsHome()) {
						showUpdating = true;
						m_engine.distanceDB.setHome(DistanceDB.customCity);
						m_engine.distanceDB.saveSettingsToRMS(m_engine.distanceDB.getCurrentSettings());
					} else {
						DistanceDB.customCity.reCalcDist();
					}
				}

				m_engine.ChangePage(menuPage);
			} else { //We're in edit mode.
				state = SELECT;
			}
			if (state == SELECT) {
				this.l_commandBar.SetLeftCommand(WATWEngine.localize.getLabel(951));
			} else if (state == EDIT) {
				this.l_commandBar.SetLeftCommand(WATWEngine.localize.getLabel(951));
			}		}

		// Moves the edit position right, capped at the row's last element (4 for latitude, 5 for
		// longitude); this runs in SELECT too, and entering EDIT resets it to 0.
		if (key == KEY_RIGHT) {
			switch (currRect) {
			case RECT_LAT:
				if (counterIndex < 4) {
					counterIndex++;
				} else {
					counterIndex = 4;
				}
				break;
			case RECT_LONG:
				if (counterIndex < 5) {
					counterIndex++;
				} else {
					counterIndex = 5;
				}
				break;
			}
		}

		// Left moves the edit position back toward 0, only while in EDIT.
		if (key == KEY_LEFT) {
			switch (state) {
			case EDIT:
				if (counterIndex > 0) {
					counterIndex--;
				} else {
					counterIndex = 0;
				}
				break;
			case 2:
				if (counterIndex > 0) {
					counterIndex--;
				} else {
					counterIndex = 0;
				}
				break;
			}
		}

		// Activate and the left soft key toggle between SELECT and EDIT. Entering EDIT on the name
		// row opens NameForm instead; on a coordinate row it starts at the first digit and
		// relabels the left command.
		if (key == KEY_ACTIVATE ||
				key == KEY_SOFT_LEFT) {
			if (state == EDIT) {
				state = SELECT;
			} else if (state == SELECT) {
				state = EDIT;
			}
			if (state == EDIT) {

				if (currRect == RECT_NAME) {
					showNameForm(gfx);
					leftPressed = false;
				} else {
					this.l_commandBar.SetLeftCommand(WATWEngine.localize.getLabel(67));
					counterIndex = 0;
				}
			} else {
				this.l_commandBar.SetLeftCommand(WATWEngine.localize.getLabel(951));
			}
		}
	}

	// Combines the digit array into a number.
	private static int sum(int[] nums) {
		// Reads the digits most significant first: e.g. {1,8,0} gives 0*1 + 8*10 + 1*100 = 180.
		int j = 1;
		int sum = 0;
		for (int i=nums.length-1; i >= 0; i--) {
			sum += (nums[i])*j;
			j *= 10;
		}
		return sum;
	}

	/**
	 * Splits a value of 0..999 into ones, tens and hundreds at cells 0, 1, 2; e.g. 123 gives
	 * {3,2,1}. Any higher digits are dropped.
	 */
	private static int[] split(int toSplit) {
		int[] nums;
		nums = new int[3];
		nums[0] = toSplit%10;
		nums[1] = (toSplit/10)%10;
		nums[2] = (toSplit/10/10)%10;
		return nums;
	}

	// Decrement the counter.
	private static int[] decCounter(int[] nums, int index) {
		// Changes nums in place and returns the same array; a digit at 0 stays 0.
		if (nums[index] > 0) {
			nums[index] -= 1;
		}
		return nums;
	}

	// Increment the digit at index; it wraps to 0 when it
	// passes 9 or the total would exceed maxTot.
	private static int[] incCounter(int nums[], int index, int maxTot) {
		int[] tmp;
		int sumTot;
		int sum;
		// The step is tried on a copy, so the caller's array is only touched by a wrap; e.g. {5,9}
		// at index 0 with max 59 tries {6,9} = 69, then sets nums[0] to 0, giving {0,9}.
		if (nums[index] < 9) {
			tmp = new int[nums.length];
			for (int i = 0; i < nums.length; i++) {
				tmp[i] = nums[i];
			}
			sum = nums[index];
			sum++;
			tmp[index] = sum;
			sumTot = sum(tmp);
			if (sumTot <= maxTot) {
				return tmp;
			} else {
				nums[index] = 0;
				return nums;
			}
		} else {
			nums[index] = 0;
			return nums;
		}
	}

}
