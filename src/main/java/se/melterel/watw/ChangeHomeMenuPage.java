/*
 * Lets the user pick a home city from a scrollable list of cities, optionally preceded by a help
 * screen. OnShow prepares the city list from the engine's distance database: it sorts it
 * alphabetically, then puts a customize entry and, when it is named, the custom city at the top.
 * LoadResources is the only place that fetches that list, so it must run before the list is used.
 * Render draws the help text, the visible window of city buttons with a scrollbar, or a
 * please-wait animation while a choice is applied. Key handlers move a window of MAX_ON_SCREEN
 * rows over the list and jump to cities by keypad letter. On leaving they remove the added
 * entries, reinsert the custom city by distance and re-sort before changing page.
 */
package se.melterel.watw;

import com.aldabex.libpbx.PDL;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import se.melterel.watw.util.DistanceDB;

public class ChangeHomeMenuPage extends MenuPage{

	public static final int     BUTTON_COUNT = 5;
	/**
	 * Row of the highlighted button within the visible window; every move keeps it equal to
	 * indexPos minus startPos.
	 */
	protected int               m_selectedButton = 0;
	/**
	 * Public copy of indexPos, refreshed at the end of each key press and repeat.
	 */
	public int					selected_button_index = 0;
	protected static final int 	MAX_ON_SCREEN = 6;
	/**
	 * startPos and endPos are the inclusive first and last list indexes on screen; with at least
	 * MAX_ON_SCREEN entries they span exactly MAX_ON_SCREEN rows, otherwise endPos is the last
	 * index.
	 */
	private int					startPos = 0;
	private int					endPos = 0;
	/**
	 * Absolute index of the selected entry in vector.
	 */
	private int					indexPos = 0;
	private Vector              vector; 
	private int					nbrCities;
	/**
	 * While set, Render draws only the please-wait sprite; OnShow clears it.
	 */
	private boolean				showUpdating = false;	
	private static boolean		firstTime = false;
	private int                 oldSort;	
	private int                 lastKeyPressed = 0;
	/**
	 * Letter produced by the last keypad press; findString compares it by reference, which works
	 * because it is only ever assigned string literals.
	 */
	private String              lastChar = ".";
	private int					STATE_HELP = 0;
	private int					STATE_MENU = 1;
	/**
	 * OnShow increments state on each show, and help can appear only while it is still STATE_HELP.
	 */
	private int					state = STATE_HELP;
	
	/**
	 * helpStartPos is the first help line shown, helpEndPos the largest allowed start line, and
	 * helpTimer drives the blinking of the scroll arrows.
	 */
	private int					helpStartPos = 0;
	private int					helpEndPos = 0;
	private	int					helpTimer = 0;
	public boolean  			resetHelp = true;
	private boolean             showHelp = true;
	
	private PDL                 multiLineText;
	private int                 nbrElements;
	
	private int                 timer     = 0;
	/**
	 * Repeat events since the last key release; beyond 20 the list moves three rows per repeat.
	 */
	private int 				repeatCounter = 0;
	
	public ChangeHomeMenuPage(WATWEngine p_engine){
		super(p_engine);
		
		m_bShowCommandBar = true;
		m_bShowTopBar = true;
	}
	
    public boolean Init(){
    	if (!super.Init()) return false;
    
    	return true;
    }
	
	public void DataUpdated()
    {

    }
	
    /**
     * Also sets the first visible window, e.g. 4 cities give endPos 3 and 20 cities give
     * MAX_ON_SCREEN-1, which is 5.
     */
    public boolean LoadResources()
    {
		vector = m_engine.distanceDB.getCityListRef();
		nbrCities = vector.size();
		
		startPos = 0;
		endPos = MAX_ON_SCREEN > nbrCities ? nbrCities-1:MAX_ON_SCREEN-1;
	
		l_commandBar.LoadResources();
		l_topBar.LoadResources();
		  
		return true;
    }
    
    /**
     * Static, so the flag is shared by every instance of this page.
     */
    public static void setFirstTime(boolean b){
    	firstTime = b;
    }
    
    public boolean getFirstTime(){
    	return firstTime;
    }
    
    public void Render(Graphics g)
    {
    	super.Render(g);
    	
    	// The slide offsets shrink to zero as m_currentShowFactor reaches 1: at 0.5, offsetX is 88
    	// and offsetX2 is 40, so the first row is drawn 88 pixels left and each later row 40
    	// pixels further, giving a staggered slide-in.
    	int offsetX = (int)(176*(1.0f-m_currentShowFactor));
    	int offsetX2 = (int)(80*(1.0f-m_currentShowFactor));
    	
    	int h = 25,
    	    w = 154;
    	
    	DistanceDB.City itr;
    	int i,
    		j;
    	
    	// The caller's clip is saved here and restored at the end, because the list narrows it to
    	// the button area.
    	int cX = g.getClipX(),
    		cY = g.getClipY(),
    		cH = g.getClipHeight(),
    		cW = g.getClipWidth();
    	
    	int SPACE = 5;
    	
    	int bx, by;
		bx = SPACE+g.getClipX();
		by = 30+g.getClipY();
		
		if(!showUpdating){//show the list
			if(!showHelp){
						
	    		// The scrollbar sits just right of the buttons and slides in from the opposite
	    		// side.
	    		int scrlX1 = bx+offsetX+w+2, // x
	    		    scrlY1 = by, //y
	    		    scrlW  = 10, // w 
	    		    scrlH  = 160, //h
	    		    maxVisible = MAX_ON_SCREEN,
	    		    size = nbrCities,
	    		    scrollPos = startPos;
	    		
	    		drawScrollBar(g, scrlX1, scrlY1, scrlW, scrlH, maxVisible, size, scrollPos);
	
	    		itr = null;
	    		
	    		j = 0;
	    		
				g.setClip(5, 30, w, 160);
				
				// The left command label follows the selection: one label for the customize entry,
				// another for a city.
				if(vector.elementAt(indexPos) == DistanceDB.customizeHomeCity){
					l_commandBar.SetLeftCommand(m_engine.localize.getLabel(951));
				}
				else{
					l_commandBar.SetLeftCommand(m_engine.localize.getLabel(13));
				}
							
	    		// Only the window startPos..endPos is drawn; j counts rows from 0 so it can be
	    		// compared with m_selectedButton to highlight one button.
	    		for(i=startPos; i<=endPos; i++) {
	    			itr = (DistanceDB.City)vector.elementAt(i);
	    				    			
	    			drawFlagButton(g, bx-offsetX, by+(h+2)*j, w, h, itr.name, itr.imageCode, Graphics.LEFT | Graphics.VCENTER, m_selectedButton == j?BUTTONMODE_Selected:BUTTONMODE_Unselected);
	    				    				    			
	     			offsetX += offsetX2;
	     			
	     			j++;
	    		}
			}
			else{//show the help text
            	boolean up = true,
            			down = true;
				
				// Keeps the start line within the text; it is then compared with helpEndPos and 0
				// to decide which arrows may show.
				if(helpStartPos > nbrElements){
					helpStartPos = nbrElements;
				}
				
				if(helpStartPos == helpEndPos){
					down = false;
				}
				
				if(helpStartPos == 0){
					up = false;
				}
				
				// helpTimer grows by 25 per frame: arrows are hidden below 200 and shown from 200
				// to 400. Past 400 the timer restarts at 0, so a lone arrow blinks, or is pinned
				// at 401, so both arrows stay lit.
				helpTimer += 25;
				
				if(helpTimer < 200){
					up = false;
					down = false;
				}
				else if(helpTimer > 400){
					
					if(down && up){
						helpTimer = 401;
					}
					else{
						helpTimer = 0;
					}
				}
				
				DrawHelpRect(g, bx-offsetX, 30, 166, 160, helpStartPos, multiLineText, up, down);
			}
		}
		else{
			pleaseWaitSprite.setPosition(88-pleaseWaitSprite.getWidth()/2, 110-pleaseWaitSprite.getHeight()/2);
			pleaseWaitSprite.paint(g);
		    	
			// The post-increment compares the old value, so the animation advances one frame every
			// 12 renders.
			if(timer++ > 10){
				pleaseWaitSprite.nextFrame();
				timer = 0;
			}
		}
    	
    	g.setClip(cX, cY, cW, cH);
    }
    
    public void OnShow()
    {
    	super.OnShow();
    	m_pageName = m_engine.localize.getLabel(6);
    	
    	// Setting resetHelp from outside makes the next show start again at STATE_HELP; later
    	// shows skip help until the next reset.
    	if(resetHelp){
    		state = STATE_HELP;
    	}
    	    
    	if(DistanceDB.showChangeHomeHelp == 1 && state == STATE_HELP){
    		showHelp = true;
    	}
    	else{
    		showHelp = false;
    	}
    	
    	state++;    	
    	resetHelp = false;
    	
    	if(showHelp){
    		l_commandBar.SetLeftCommand(m_engine.localize.getLabel(27));
    		l_commandBar.SetRightCommand(m_engine.localize.getLabel(26));
    	}
    	else{
        	l_commandBar.SetLeftCommand(m_engine.localize.getLabel(13));
    		l_commandBar.SetRightCommand(m_engine.localize.getLabel(11));
    	}
    	
    	l_topBar.SetText(m_pageName, false);
    	
    	if(IsCommandBarVisible())
    		l_commandBar.SetShowFactor(1, true);
    	else
    		l_commandBar.SetShowFactor(0, true);
    	
    	if(IsTopBarVisible())
    		l_topBar.SetShowFactor(1, true);
    	else
    		l_topBar.SetShowFactor(0, true);
    	
    	showUpdating = false;
    	
		// Sort the cities alphabetically, then restore the previous mode
    	oldSort = m_engine.distanceDB.getDesiredSort();
    	m_engine.distanceDB.setDesiredSort(DistanceDB.SORT_AZ);
    	m_engine.distanceDB.sortCities(0);
    	// Only the desired mode is restored, not the order; the sortCities calls made on leaving
    	// re-sort in this restored mode.
    	m_engine.distanceDB.setDesiredSort(oldSort);
    	
    	if(showHelp){
        	helpStartPos = 0;
        	// p is the number of lines that fit in 114 pixels; 20 lines of height 12 give p = 9
        	// and helpEndPos = 12.
        	int p = 114/l_smallWFont.GetHeight();

        	StringBuffer strBuff = new StringBuffer();

        	strBuff.append(m_engine.localize.getLabel(69));
        	strBuff.append("\n");
    		strBuff.append("\n");
    		strBuff.append(m_engine.localize.getLabel(70));
        	
            multiLineText = CreateMultilineText(strBuff.toString(), 160, l_smallFont);
        	nbrElements = multiLineText.GetLength();
        	helpEndPos = nbrElements-p+1;
    	}
    	else{
    		startPos = 0;
    		indexPos = 0;
    		m_selectedButton = 0;
    		
    		try{
   				// The custom city is removed before reinsertion so repeated shows never hold it
   				// twice; a NullPointerException in this block is ignored.
   				vector.removeElement(DistanceDB.customCity);

    			// It is inserted only with a non-empty name; the customize entry is inserted
    			// afterwards at 0, so the list reads customize entry, custom city, then the
    			// alphabetical cities.
    			if (DistanceDB.customCity != null && DistanceDB.customCity.name != null && DistanceDB.customCity.name.compareTo("")!=0)
    				vector.insertElementAt(DistanceDB.customCity,0);
    		}
    		catch(NullPointerException npe){
    		}
    		
    		// The label is set again on every show.
    		DistanceDB.customizeHomeCity.name = m_engine.localize.getLabel(58);
    		vector.insertElementAt(DistanceDB.customizeHomeCity,0);
    		
    		// Recounted because up to two entries were just added.
    		nbrCities = vector.size();
    		endPos = MAX_ON_SCREEN > nbrCities ? nbrCities-1:MAX_ON_SCREEN-1;
    	}
    }
    
	/**
	 * Ends the acceleration of held keys.
	 */
	public void OnSystemKeyReleased(int key){
		repeatCounter = 0;
	}

	/**
	 * Handles held arrow keys with the same single-row moves as OnSystemKeyPressed, but after more
	 * than 20 repeats each event moves three rows.
	 */
	public void OnSystemKeyRepeated(int key)
	{		
		repeatCounter++;
		
        if (key == KEY_UP) // Arrow up
        {	
        	if(showHelp){
        		if(helpStartPos > 0){
        			helpStartPos--;
            	}
        	}
        	else{
     	        if (repeatCounter > 20)
     	        {
      	        	stepUp(3, m_engine.distanceDB.getCityListRef());
     	        }
            	else{
            		// At the top of the window, the window scrolls up with the selection, and
            		// nothing changes at index 0; otherwise only the highlight moves.
            		if(indexPos <= startPos){
            			if(indexPos > 0){
            				indexPos--;
            				startPos--;
            				endPos--;
            			}
            		}
            		else{
    					indexPos--;
    					m_selectedButton--;
            		}
            	}
        	}
        }
        
        if (key == KEY_DOWN){//down
		
           if (MenuPage.l_menuMoveSound != null) MenuPage.l_menuMoveSound.Play();
 			
			if(showHelp){
            	if(helpStartPos < helpEndPos){
            		helpStartPos++;
            	}
			}
			else{
		        if (repeatCounter > 20)
		        {
		        	stepDown(3, m_engine.distanceDB.getCityListRef());
		       	}
				else{
					// At the bottom of the window, the window scrolls down with the selection and
					// stops at nbrCities-1; otherwise only the highlight moves.
					if(indexPos >= endPos){
						if(indexPos < nbrCities-1){
							indexPos++;
							startPos++;
							endPos++;
						}
					}
					else{
	    				indexPos++;
	    				m_selectedButton++;
					}
				}
        	}
        }
        
        selected_button_index = indexPos;
	}
	
	
    public void OnSystemKeyPressed(int key) {
    	super.OnSystemKeyPressed(key);
    	
    	if (key == KEY_UP){//up
		
			if (MenuPage.l_menuMoveSound != null) MenuPage.l_menuMoveSound.Play();  	
			
			if(showHelp){
            	if(helpStartPos > 0){
            		helpStartPos--;
            	}
			}
			else{
				if(indexPos <= startPos){
					if(indexPos > 0){
						indexPos--;
						startPos--;
						endPos--;
					}
				}
				else{
					indexPos--;
					m_selectedButton--;
				}
        	}
        }
        
        if (key == KEY_DOWN){//down
		
           if (MenuPage.l_menuMoveSound != null) MenuPage.l_menuMoveSound.Play();  
 			
			if(showHelp){
            	if(helpStartPos < helpEndPos){
            		helpStartPos++;
            	}
 			
			}
			else{
		   		if(indexPos >= endPos){
	
					if(indexPos < nbrCities-1){
						indexPos++;
						startPos++;
						endPos++;
					}
				}
				else{
	    			indexPos++;
	    			m_selectedButton++;
				}
        	}
        }
        
        if(key == KEY_BACK){//back
            	
        	// Leaving back to the language page ends the application when the language page was never shown.
        	if(m_returnMenu == m_engine.m_menuPages[WATWEngine.MENUPAGE_LanguageMenu]){
        		// When the language page has already been shown, this branch leaves the page as it
        		// is.
        		if(!LangMenuPage.hasBeenShown){
		            System.gc();
		            m_engine.GetApplication().notifyDestroyed();
		        }
            }
        	else{        		
        		// The please-wait sprite is drawn until the next OnShow clears this flag.
        		showUpdating = true;
        		
        		// Undoes OnShow's additions: the customize entry goes, and the custom city returns
        		// in distance order; a NullPointerException here is swallowed so leaving still
        		// continues.
        		vector.removeElement(DistanceDB.customizeHomeCity);	    		
        		
        		try{
        			vector.removeElement(DistanceDB.customCity);
     				DistanceDB.insertSorted(m_engine.distanceDB.getCityListRef(),DistanceDB.customCity,DistanceDB.SORT_DISTANCE);
             	}
             	catch(NullPointerException npe){}
    
        		// Re-sorts in the mode that OnShow restored.
        		m_engine.distanceDB.sortCities(0);
    			
				l_commandBar.SetRightCommand("");
				l_commandBar.SetLeftCommand("");
				
        		m_engine.ChangePage(m_returnMenu);
        		showHelp = false;
        	}
    	}
        
       // In help mode, help stays on for later visits (showChangeHomeHelp = 1), the settings are
       // saved and this page is shown again; otherwise the page is left as with back.
       if(key == KEY_SOFT_RIGHT){
        	MenuPage mp;
        	
        	if(showHelp){
        		
    			DistanceDB.showChangeHomeHelp = 1;
    			
    			m_engine.distanceDB.saveSettingsToRMS(m_engine.distanceDB.getCurrentSettings());
        		
        		mp = this;
        	}
        	else{
				// If the language page was never shown, the application ends; otherwise the
				// cleanup below still runs and mp is set to m_returnMenu.
				if(m_returnMenu == m_engine.m_menuPages[WATWEngine.MENUPAGE_LanguageMenu]){
        			mp = m_returnMenu;
        			
        			if(!LangMenuPage.hasBeenShown){
    		            System.gc();
    		            m_engine.GetApplication().notifyDestroyed();
        			}
        		}
				
        		showUpdating = true;
        		
        		vector.removeElement(DistanceDB.customizeHomeCity);	    		
        		
        		try{
        			vector.removeElement(DistanceDB.customCity);
     				DistanceDB.insertSorted(m_engine.distanceDB.getCityListRef(),DistanceDB.customCity,DistanceDB.SORT_DISTANCE);
             	}
             	catch(NullPointerException npe){}
    
        		m_engine.distanceDB.sortCities(0);
        		
				l_commandBar.SetRightCommand("");
				l_commandBar.SetLeftCommand("");
				
        		mp = m_returnMenu;
        	}
        	
        	m_engine.ChangePage(mp);
        	showHelp = false;
	    	m_engine.returnFromError(WATWEngine.ERROR_RS_EMPTY);
        }
        
        // Keys 2 to 9 jump by first letter only when the database reports an alphabetical sort.
        if(key == KEY_2 || key == KEY_3 || key == KEY_4 || key == KEY_5 || key == KEY_6 || key == KEY_7 || key == KEY_8 || key == KEY_9){
        	if(m_engine.distanceDB.isAlphaSorted()){
        		String str = getSelectedLetter(key);
        		jumpTo(str, m_engine.distanceDB.getCityListRef(), key);
        	}
        }
           
        // In help mode, storing 0 turns help off for later visits, since OnShow shows help only
        // when the value is 1.
        if(key == KEY_SOFT_LEFT || key == KEY_ACTIVATE){
        	MenuPage mp;    		        	
        	
        	if(showHelp){
        		DistanceDB.showChangeHomeHelp = 0;
        		
    			m_engine.distanceDB.saveSettingsToRMS(m_engine.distanceDB.getCurrentSettings());
        		
        		mp = this;       		
        	}
        	else{
        		// The entry under the highlight, which may be the customize entry or the custom
        		// city.
        		DistanceDB.City c = (DistanceDB.City)vector.elementAt(indexPos);
        		
        		// Picking the customize entry opens the customize-home page, which returns here.
        		if(c == DistanceDB.customizeHomeCity){    			
        			vector.removeElement(DistanceDB.customizeHomeCity);
    				try{
    					vector.removeElement(DistanceDB.customCity);
    					DistanceDB.insertSorted(m_engine.distanceDB.getCityListRef(),DistanceDB.customCity,DistanceDB.SORT_DISTANCE);
                	}
                	catch(NullPointerException npe){}
    				
        			// The added entries are removed before leaving, since OnShow adds them again
        			// on each show.
        			mp = m_engine.GetMenuPage(WATWEngine.MENUPAGE_CustomizeHomeMenu);
        			mp.SetReturnMenu(this);
        		}   	
        		else{
        			showUpdating = true;
        			
        			l_commandBar.SetRightCommand("");
    				l_commandBar.SetLeftCommand("");
    				
        			vector.removeElement(DistanceDB.customizeHomeCity);
    				try{
    					vector.removeElement(DistanceDB.customCity);
    					DistanceDB.insertSorted(m_engine.distanceDB.getCityListRef(),DistanceDB.customCity,DistanceDB.SORT_DISTANCE);
                	}
                	catch(NullPointerException npe){}
        			             		
					// The chosen city becomes home only after the list is restored; then the
					// settings are saved and the engine's pages are reset.
					m_engine.distanceDB.setHome(c);
						
					m_engine.distanceDB.saveSettingsToRMS(m_engine.distanceDB.getCurrentSettings());
        			
        			m_engine.resetPages();
        			
        			// After setting a home city the page goes to the main page with a return to this
        			// page, unless it was opened from the options page.
        			if(m_returnMenu != m_engine.GetMenuPage(WATWEngine.MENUPAGE_OptionsMenu)){
        				mp = m_engine.GetMenuPage(WATWEngine.MENUPAGE_MainMenu);
        				mp.m_returnMenu = this;
        			}
        			else{
        				mp = m_engine.GetMenuPage(WATWEngine.MENUPAGE_OptionsMenu);
        			}	
        		}	
        	}

        	m_engine.ChangePage(mp);
        	showHelp = false;
        	m_engine.returnFromError(WATWEngine.ERROR_RS_EMPTY);
        }
        
        selected_button_index = indexPos;
    }
    
    private String getSelectedLetter(int key){
    	return findString(key);
    }
    
    /**
     * Maps a keypad key to letters as on a phone: repeating the same key cycles through its
     * letters and wraps, e.g. KEY_2 gives A, B, C, then A again; keys 7 and 9 cycle four letters.
     * The first press, or a press of a different key, gives the key's first letter.
     */
    private String findString(int key){
    	
    	String str = "";
    	
    	switch(key){
    		case KEY_2:
    			str = "A";
    			if(lastKeyPressed == key){
    				if(lastChar == "A"){
        				str = "B";
    				}
        			else if(lastChar  == "B"){
        				str = "C";
        			}
        			else if(lastChar  == "C"){
        				str = "A";
        			}
    			}					
    		break;
    		case KEY_3:
    			str = "D";
    			if(lastKeyPressed == key){
    				if(lastChar == "D"){
        				str = "E";
    				}
        			else if(lastChar == "E"){
        				str = "F";
        			}
        			else if(lastChar == "F"){
        				str = "D";
        			}
    			}
    		break;
    		case KEY_4:
    			str = "G";
    			if(lastKeyPressed == key){
    				if(lastChar == "G"){
        				str = "H";
    				}
        			else if(lastChar == "H"){
        				str = "I";
        			}
        			else if(lastChar == "I"){
        				str = "G";
        			}
    			}
    		break;
    		case KEY_5:
    			str = "J";
    			if(lastKeyPressed == key){
    				if(lastChar == "J"){
        				str = "K";
    				}
        			else if(lastChar == "K"){
        				str = "L";
        			}
        			else if(lastChar == "L"){
        				str = "J";
        			}
    			}
    		break;
    		case KEY_6:
    			str = "M";
    			if(lastKeyPressed == key){
    				if(lastChar == "M"){
        				str = "N";
    				}
        			else if(lastChar == "N"){
        				str = "O";
        			}
        			else if(lastChar == "O"){
        				str = "M";
        			}
    			}
    		break;
    		case KEY_7:
    			str = "P";
    			if(lastKeyPressed == key){
    				if(lastChar == "P"){
        				str = "Q";
    				}
        			else if(lastChar == "Q"){
        				str = "R";
        			}
        			else if(lastChar == "R"){
        				str = "S";
        			}
        			else if(lastChar == "S"){
        				str = "P";
        			}
    			}
    		break;
    		case KEY_8:
    			str = "T";
    			if(lastKeyPressed == key){
    				if(lastChar == "T"){
        				str = "U";
    				}
        			else if(lastChar == "U"){
        				str = "V";
        			}
        			else if(lastChar == "V"){
        				str = "T";
        			}
    			}
    		break;
    		case KEY_9:
    			str = "W";
    			if(lastKeyPressed == key){
    				if(lastChar == "W"){
        				str = "X";
    				}
        			else if(lastChar == "X"){
        				str = "Y";
        			}
        			else if(lastChar == "Y"){
        				str = "Z";
        			}
        			else if(lastChar == "Z"){
        				str = "W";
        			}
    			}
    		break;
    		default:
    		break;
    	}
    	
		lastChar = str;
    		
    	return str;
    }
    
    /**
     * Searches from the top of the list for the first entry whose name starts with s, stepping as
     * a down press does so that startPos, endPos and m_selectedButton stay consistent. The v
     * argument is replaced by the engine's city list.
     */
    private void jumpTo(String s, Vector v, int key){
    	
    	v = m_engine.distanceDB.getCityListRef();

    	// Holds startPos, indexPos, m_selectedButton and endPos so a failed search can put them
    	// back.
    	int saved[] = new int [4];
    	saved[0] = startPos;
    	saved[1] = indexPos;
    	saved[2] = m_selectedButton;
    	saved[3] = endPos;
    	    	
    	startPos = 0;
		indexPos = 0;
		m_selectedButton = 0;
		endPos = MAX_ON_SCREEN > nbrCities ? nbrCities-1:MAX_ON_SCREEN-1;
		
		boolean found = false;
		DistanceDB.City c;
		
		while(!found){
			c = (DistanceDB.City)v.elementAt(indexPos);
			
			// The customize entry is not a city, so its label never matches.
			if(c != DistanceDB.customizeHomeCity && c.name.substring(0, 1).compareTo(s) == 0){
				found = true;
				break;
			}
	        
	        if(indexPos >= endPos){
				if(indexPos < nbrCities-1){
					indexPos++;	
					startPos++;
					endPos++;
				}
			}
			else{
	    		indexPos++;
	    		m_selectedButton++;
			}
			if(c == v.lastElement()){// no match found: restore the previous position
				startPos = saved[0];
				indexPos = saved[1];
				m_selectedButton = saved[2];
				endPos = saved[3];
				found = true;
			}
		}
		    	
		// Recorded even when nothing matched, so pressing the same key again still moves to its
		// next letter.
		lastKeyPressed = key;
    }
    
    /**
     * Moves up by steps rows with the single-row rule and stops at index 0; subIndex and
     * subIndexEnd are reset to 0 and 100 on each step.
     */
    private void stepUp(int steps, Vector v){
    	for (int i = 0; i < steps; i++) {
    		subIndex = 0;
    		subIndexEnd = 100;
    		if(indexPos <= startPos){
    			if(indexPos > 0){
    				indexPos--;
    				startPos--;
    				endPos--;
    			}
    		}
    		else{
    			indexPos--;
				m_selectedButton--;
    		}
    	}
    }
    
    /**
     * Moves down by steps rows with the single-row rule and stops at nbrCities-1; subIndex and
     * subIndexEnd are reset on each step.
     */
    private void stepDown(int steps, Vector v){
    	for (int i = 0; i < steps; i++) {
    		subIndex = 0;
    		subIndexEnd = 100;
    		if(indexPos >= endPos){
    			if(indexPos < nbrCities-1){
    				indexPos++;
    				startPos++;
    				endPos++;
    			}
    		}
    		else{
    			indexPos++;
				m_selectedButton++;
    		}
    	}
    }
}
