/*
 * Shows a scrollable detail text for the entry picked on the city, landmark or distance menu,
 * chosen by active_section. OnShow finds the selected DistanceDB.Info through that menu's
 * selected_button_index. It builds the text (description and distance, or country, currency,
 * languages, GMT and population for cities), wraps it to 144 pixels and sets the scroll range.
 * Render slides the flag bar, scroll bar and text box in as the show factor rises, and the key
 * handlers move startPos between 0 and endPos or leave the page.
 */
package se.melterel.watw;

import com.aldabex.libpbx.PDL;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import se.melterel.watw.util.DistanceDB;

public class InfoMenuPage extends MenuPage
{
	public static final int BUTTON_COUNT = 4;
	protected int m_selectedButton = 0;
	protected static final int MAX_ON_SCREEN = 7;

	/**
	 * First visible row of the wrapped text, kept within 0..endPos by the key handlers.
	 */
	private int startPos =0;
	private int endPos =0;

	private Vector			cityDB;
	private Vector			distanceDB;
	private Vector			landmarkDB;
  
	/**
	 * Row count of the wrapped text, which drives the scroll bar.
	 */
	private int             nbrElements     = 0;
	private PDL 			multiLineText	= null;
	private int 			textRow			= 0;
	private boolean       	readText        = true;
	private DistanceDB.Info info;

	public InfoMenuPage(WATWEngine engine)
	{
		super(engine);
		
		m_bShowCommandBar = true;
		m_bShowTopBar = true;	
	}

	public boolean Init() {
	    if( !super.Init() ) {
	        return false;
	    }
	    return true;
	}
	public void DataUpdated() { }
	
	public boolean LoadResources() {
		cityDB       = m_engine.distanceDB.getCityListRef();
		distanceDB   = m_engine.distanceDB.getDistanceListRef();
		landmarkDB   = m_engine.distanceDB.getLandmarkListRef();
        startPos     = 0;

		l_commandBar.LoadResources();
		l_topBar.LoadResources();
		
		return true;
	}
	
	/**
	 * Slides the parts in by the show factor. At factor 0.5 with the clip at 0, the flag bar
	 * starts at x -83; offsetX then grows to 128, putting the scroll bar at 289 and the text box
	 * at -123. At factor 1 all offsets are 0.
	 */
	public void Render(Graphics graphics)
	{
		super.Render( graphics );

		int offsetX = (int)(176.0f*(1.0f-m_currentShowFactor));
		int offsetX2 = (int)(80*(1.0f-m_currentShowFactor));
		int buttonW = 154;
		int buttonH = 25;
		int buttonX = 5+graphics.getClipX();
		int buttonY = 67+graphics.getClipY();

		drawFlagBar(graphics, buttonX-offsetX,31,166,34,info.name, info.eta, info.imageCode, info.percent, Graphics.LEFT | Graphics.VCENTER);
		offsetX += offsetX2;
		drawScrollBar(graphics, buttonX+offsetX+buttonW+2, buttonY, 10, 124, MAX_ON_SCREEN, nbrElements, startPos);

		// Both branches draw the same box; any other section draws no text.
		if((active_section == WATWEngine.MENUPAGE_LandmarkMenu) || (active_section == WATWEngine.MENUPAGE_DistanceMenu))
		  drawTextBox(graphics, buttonX-offsetX, buttonY, buttonW, 124, startPos, multiLineText);
		else if(active_section == WATWEngine.MENUPAGE_CityMenu)
		  drawTextBox(graphics, buttonX-offsetX, buttonY, buttonW, 124, startPos, multiLineText);

		int cX = graphics.getClipX();
		int cY = graphics.getClipY();
		int cH = graphics.getClipHeight();
		int cW = graphics.getClipWidth();

		graphics.setClip(5,57, 154, 133);
		graphics.setClip(cX, cY, cW, cH);
	}
	
	private int buttonMode(int button)
	{
		return m_selectedButton==button ? BUTTONMODE_Selected : BUTTONMODE_Unselected;
	}
	
	public void OnShow(){
		super.OnShow();
		// Update needed texts
		m_pageName = WATWEngine.localize.getLabel(5);
		readText = true;
		// Only cities get a left command, which opens the globe page.
		if( active_section == WATWEngine.MENUPAGE_CityMenu  )
		  {
		    l_commandBar.SetLeftCommand(WATWEngine.localize.getLabel(50));
		    l_commandBar.SetRightCommand(WATWEngine.localize.getLabel(11));
		  }
		else {
		  l_commandBar.SetLeftCommand("");
		  l_commandBar.SetRightCommand(WATWEngine.localize.getLabel(11));
		}
		l_topBar.SetText(m_pageName, true);

		// Invisible bars - if false, not visible
		if( IsCommandBarVisible() ) {
			l_commandBar.SetShowFactor(1.0f,true);
		} else {
			l_commandBar.SetShowFactor(0.0f,true);
		}
		if( IsTopBarVisible() ) {
			l_topBar.SetShowFactor(1.0f,true);
		} else {
			l_topBar.SetShowFactor(0.0f,true);
		}

		// The list is chosen by active_section and the index comes from that menu page's
		// selected_button_index, so both must refer to the same list.
		Vector vector = null;

		switch(active_section) {
		case WATWEngine.MENUPAGE_CityMenu:
		  vector = cityDB;
		  break;
		case WATWEngine.MENUPAGE_LandmarkMenu:
		  vector = landmarkDB;
		  break;
		case WATWEngine.MENUPAGE_DistanceMenu:
		  vector = distanceDB;
		  break;
		}
		MenuPage page = m_engine.GetMenuPage(active_section);
		int index = 0;
		if (page instanceof CityMenuPage){
		  index = ((CityMenuPage)page).selected_button_index;
		  info = (DistanceDB.Info)vector.elementAt(index);
		}
		else if (page instanceof LandmarkMenuPage){
		  index = ((LandmarkMenuPage)page).selected_button_index;
		  info = (DistanceDB.Info)vector.elementAt(index);
		}
		else if (page instanceof DistanceMenuPage){
		  index = ((DistanceMenuPage)page).selected_button_index;
		  info = (DistanceDB.Info)vector.elementAt(index);
		}

		//MULTILINETEXT
		StringBuffer strBuff = new StringBuffer();

		if((active_section == WATWEngine.MENUPAGE_LandmarkMenu) || (active_section == WATWEngine.MENUPAGE_DistanceMenu)) {
		    // Scales the distance to the chosen unit. Values above 10 are shown truncated to whole
		    // units, and smaller ones as the first five characters of Double.toString, so 12.7
		    // gives 12 and 3.14159 gives 3.141.
		    double length = info.distance;
		    length *= DistanceDB.getSelectedDistFactor();

		    strBuff.append(info.descr);
		    strBuff.append("\n\n");
		    strBuff.append(WATWEngine.localize.getLabel(76)+ " ");
		    String s_length = new Double(length).toString();
 
		    if(length > 10) {
		      strBuff.append((int)length);
		    }
		    else {
		      if(s_length.length() > 5)
			s_length = s_length.substring(0, 5);
		      else
			s_length = s_length.substring(0, s_length.length());

		      strBuff.append(s_length);
		    }
		    strBuff.append(" " + DistanceDB.getDistUnitAsString());

		    strBuff.append("\n\n");
		}
		else if(active_section == WATWEngine.MENUPAGE_CityMenu) {
		  // The city text is built only when country is set. Capitals 1 and 0 get a header before
		  // the country line; capital 2 gets its own header and the country, then a fixed label in
		  // place of the country line. Each later field is a localized header, an indented value
		  // and a blank line.
		  DistanceDB.City city = (DistanceDB.City)info;
		  if(city.country != null){
		    if(city.capital == 1) {
		      strBuff.append(WATWEngine.localize.getLabel(52));
		      strBuff.append("\n");
		    }
		    else if(city.capital == 2){
		      strBuff.append(WATWEngine.localize.getLabel(77));
		      strBuff.append("\n");
		      strBuff.append(" "+city.country);
		      strBuff.append("\n");
		    }
		    if(city.capital == 0) {
		      strBuff.append(WATWEngine.localize.getLabel(51));
		      strBuff.append("\n");
		    }
		    if(city.capital != 2)
		      strBuff.append(" " + city.country);
		    else strBuff.append(" " + WATWEngine.localize.getLabel(319));

		    strBuff.append("\n"); 
		    strBuff.append("\n"); 

		    strBuff.append(WATWEngine.localize.getLabel(55));
		    strBuff.append("\n");
		    strBuff.append(" " + city.currency);
		    strBuff.append("\n"); 
		    strBuff.append("\n"); 

		    strBuff.append(WATWEngine.localize.getLabel(54));
		    strBuff.append("\n");
		    strBuff.append(" " + city.languages);
		    strBuff.append("\n");
		    strBuff.append("\n"); 

		    strBuff.append(WATWEngine.localize.getLabel(53));
		    strBuff.append("\n");
		    strBuff.append(" " + city.GMT);
		    strBuff.append("\n");
		    strBuff.append("\n"); 

		    strBuff.append(WATWEngine.localize.getLabel(49));
		    strBuff.append("\n");
		    strBuff.append(" " + city.population);
		    strBuff.append("\n");
		    strBuff.append("\n"); 
		  }

		  city.printCity();
		}

		// Wraps the text to 144 pixels and restarts the view at the top.
		multiLineText=CreateMultilineText( strBuff.toString(), 144, l_smallWFont);

		textRow=0;
		startPos=0;
		nbrElements = multiLineText.GetLength();
		// Rows that fit in the 124 px box less drawTextBox's 5 px insets. endPos is the largest
		// startPos. With 20 rows and a 12 px font, 9 rows fit and endPos is 11. For short texts it
		// is 0 or less, so scrolling down never moves.
		int nbrLines=(124 - 10) / l_smallWFont.GetHeight();
		endPos=nbrElements-nbrLines;  

	}

	/**
	 * Holding a key scrolls one row per repeat; the move sound plays even when startPos is already
	 * at a limit.
	 */
	public void OnSystemKeyRepeated(int key)
	{
		if(key==KEY_UP) {
	        if (l_menuMoveSound != null)
	    			l_menuMoveSound.Play();
			if(startPos > 0)
				startPos--;
		}
		 
		if(key==KEY_DOWN) {
	        if (l_menuMoveSound != null)
	    			l_menuMoveSound.Play();
			if(startPos < endPos)
				startPos++;
		}
	}

	public void OnSystemKeyPressed( int key )
	{
		super.OnSystemKeyPressed(key);

		// Scroll
		if(key==KEY_UP) {
	        if (l_menuMoveSound != null)
	    			l_menuMoveSound.Play();
			if(startPos > 0)
				startPos--;
		}
		 
		if(key==KEY_DOWN) {
	        if (l_menuMoveSound != null)
	    			l_menuMoveSound.Play();
			if(startPos < endPos)
				startPos++;
		}
		
	 	// Back.
	    if(key == KEY_BACK){
			MenuPage menuPage = m_returnMenu;			
			m_engine.ChangePage( menuPage );
		}
		if(key == KEY_SOFT_RIGHT)
		{
			MenuPage menuPage = m_returnMenu;
			menuPage.SetReturnMenu(this);
			m_engine.ChangePage( menuPage );
		}
		  // Left soft key or fire opens the globe page for cities
		  if((key == KEY_SOFT_LEFT) || (key == KEY_ACTIVATE)) {
		  if(active_section == WATWEngine.MENUPAGE_CityMenu ) {
		  MenuPage menuPage = m_engine.GetMenuPage(WATWEngine.MENUPAGE_GlobeMenu);
		  menuPage.SetReturnMenu(this);
		  m_engine.ChangePage( menuPage );
		  }
		  }  
	}
}
