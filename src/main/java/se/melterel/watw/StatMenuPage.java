package se.melterel.watw;

import com.aldabex.libpbx.PDL;

import javax.microedition.lcdui.Graphics;

import se.melterel.watw.util.DistanceDB;

/**
 * Shows the stored distance and speed as scrollable text, converted to the selected units.
 */
public class StatMenuPage extends MenuPage
{
   public static final int BUTTON_COUNT = 4;

   protected int           m_selectedButton = 0;

   protected static final int MAX_ON_SCREEN = 7;
   private int                  startPos     = 0;
   
   private int endPos = 0;
   private int indexPos = 0;
   private int nbrElements;
   
   private PDL multiLineText = null;
   
   private int textRow = 0;
   private boolean readText = true;
   // ------------------------------------------------------------------------
   // Function : StatMenuPage
   // Purpose : Simply initialize all data needed by the Statistics menu
   // Arguments : engine - the current game instance
   // ------------------------------------------------------------------------
   public StatMenuPage(WATWEngine engine)
   {
      super(engine);

      m_bShowCommandBar = true;
      m_bShowTopBar = true;
   }

   // ------------------------------------------------------------------------
   // Function : Init
   // Purpose : Initialize this menu
   // Arguments : None
   // Return : returns true if successfully, otherwise false
   // ------------------------------------------------------------------------
   public boolean Init()
   {
      if (!super.Init())
         return(false);
      else
         return(true);
   }

   // ------------------------------------------------------------------------
   // Function : DataUpdated
   // Purpose : Tells this menu that a data object has been changed
   // Arguments : None
   // ------------------------------------------------------------------------
   public void DataUpdated()
   {
   }

   // ------------------------------------------------------------------------
   // Function : LoadResources
   // Purpose : This function is called by the menu system manger when all
   // menus are to load their graphics data
   // Arguments : None
   // Return : Returns true if successfully, otherwise false
   // ------------------------------------------------------------------------
   public boolean LoadResources()
   {
      // Scrolling restarts at the top whenever resources are reloaded.
      startPos = 0;
      l_commandBar.LoadResources();
      l_topBar.LoadResources();
      return(true);
   }

   // ------------------------------------------------------------------------
   // Function : Render
   // Purpose : Draw the menu screen
   // Arguments : gc - the graphics context
   // ------------------------------------------------------------------------
   public void Render(Graphics gc)
   {
      super.Render(gc);

      //   Draw statistics
      int offsetBtn = (int)(176*(1-m_currentShowFactor));
      int offsetText = (int)(80*(1-m_currentShowFactor));

      int b_w, b_h;
      int b_x, b_y;
      b_w = 159;
      b_h = 25;
      b_x = 6 + 0 + gc.getClipX();
      b_y = 52 + 5 + gc.getClipY();

      // The text box starts 27 pixels above b_y and is drawn from line startPos.
      drawTextBox(gc, b_x - offsetBtn, b_y - 27, 165, 162, startPos, multiLineText);
   }

   /**
    * Returns BUTTONMODE_Selected when the given row is selected and BUTTONMODE_Unselected
    * otherwise, the same mode value the other pages pass to DrawButton.
    */
   private int buttonMode(int button)
   {
      return(m_selectedButton == button ? BUTTONMODE_Selected : BUTTONMODE_Unselected);
   }

   // ------------------------------------------------------------------------
   // Function : OnShow
   // Purpose : Called by the menu systme manager when this menu is entered
   // ------------------------------------------------------------------------
   public void OnShow()
   {
      super.OnShow();
      //   Set name of this page
      m_pageName = WATWEngine.localize.getLabel(8);

      // readText is set back on every entry to the page.
      readText = true;

      //   Set commands on command bar
      {
         // The left command is blank because this page has nothing to select.
         l_commandBar.SetLeftCommand("");
         l_commandBar.SetRightCommand(WATWEngine.localize.getLabel(11));
      }
      //    Set text to be shown on top bar
      l_topBar.SetText(m_pageName, false);
      //    Activate Manager's fading feature
      if (IsCommandBarVisible())
         l_commandBar.SetShowFactor(1.0f, true);
      else
         l_commandBar.SetShowFactor(0.0f, true);
      if (IsTopBarVisible())
         l_topBar.SetShowFactor(1.0f, true);
      else
         l_topBar.SetShowFactor(0.0f, true);

      // Speed in the selected unit, cut to at most 5 characters; for example 12.3456789 becomes
      // "12.34".
      double d_velocity = DistanceDB.velocity * DistanceDB.getSelectedSpeedFactor();
      String s_velocity = new StringBuffer().append(d_velocity).toString();
      if(s_velocity.length()>5)
         s_velocity = s_velocity.substring(0, 5);
      else
         s_velocity = s_velocity.substring(0, s_velocity.length());
      // Values under 0.001, including negative ones, are shown as "0.000".
      if(d_velocity < 0.001)
         s_velocity = "0.000";

      double d_distance = DistanceDB.distance * DistanceDB.getSelectedDistFactor();
      String s_distance = (new Double(d_distance)).toString();

      // Above 100 the distance is shown as a whole number cut toward zero, e.g. 1234.7 gives
      // "1234". Otherwise strings longer than 5 characters are cut to 4, e.g. 3.14159 gives
      // "3.14"; strings of exactly 5 characters are kept.
      if(d_distance > 100)
         s_distance = new StringBuffer().append( (int)d_distance ).toString();
      else
      {
         if(s_distance.length()>5)
            s_distance = s_distance.substring(0, 4);
         else
            s_distance = s_distance.substring(0, s_distance.length());

         // Double gives "5.0E-4" below 0.001, which the cut above would leave as "5.0E".
         if(d_distance > 0 && d_distance < 0.001)
            s_distance = "0.000";
         if(d_distance < 0.00001)
            s_velocity = "0.000";
      }
      
      // Layout: two blank lines, distance label, value with unit, blank line, speed label, value
      // with unit.
      StringBuffer strBuff = new StringBuffer();
      strBuff.append("\n");
      strBuff.append("\n");
      strBuff.append( new StringBuffer( String.valueOf(WATWEngine.localize.getLabel(38)) ).append(" ").toString() );
      strBuff.append("\n");
      strBuff.append(s_distance);
      strBuff.append(new StringBuffer(" ").append(DistanceDB.getDistUnitAsString()).toString());
      strBuff.append("\n");
      strBuff.append("\n");
      strBuff.append( new StringBuffer( String.valueOf(WATWEngine.localize.getLabel(39)) ).append(" ").toString() );
      strBuff.append("\n");
      strBuff.append(s_velocity);
      strBuff.append(new StringBuffer(" ").append(DistanceDB.getSpeedUnitAsString()).toString());
      
      // The text is wrapped to 144 pixels wide.
      multiLineText = CreateMultilineText(strBuff.toString(), 144, l_smallFont);
      textRow = 0;
      startPos = 0;
      nbrElements = multiLineText.GetLength();
      // Visible lines in a 124-pixel area. endPos at or below 0 means the text fits and down never
      // scrolls.
      final int nbrLines = 124 / (l_smallWFont.GetHeight()); 
      endPos = nbrElements - nbrLines + 1;
   }

   // ------------------------------------------------------------------------
   // Function : OnSystemKeyRepeated
   // Purpose : Called when a key has been pressed
   // Arguments : key - pressed key
   // ------------------------------------------------------------------------
   public void OnSystemKeyRepeated(int key)
   {
      // Cursor up, means scroll up
      if (key == KEY_UP)
      {
         if (l_menuMoveSound != null)
            l_menuMoveSound.Play();
         if(startPos >0)
            startPos--;
      }
      // Cursor down, means scroll down
      if (key == KEY_DOWN)
      {
         if (l_menuMoveSound != null)
            l_menuMoveSound.Play();
         if(startPos < endPos)
            startPos++;
      }
   }

   // ------------------------------------------------------------------------
   // Function : OnSystemKeyPressed
   // Purpose : Called when a key has been pressed
   // Arguments : key - pressed key
   // ------------------------------------------------------------------------
   public void OnSystemKeyPressed(int key)
   {
      super.OnSystemKeyPressed(key);
      // Cursor up, means scroll up
      if (key == KEY_UP)
      {
         if (l_menuMoveSound != null)
            l_menuMoveSound.Play();
         if(startPos >0)
            startPos--;
      }
      // Cursor down, means scroll down
      if (key == KEY_DOWN)
      {
         if (l_menuMoveSound != null)
            l_menuMoveSound.Play();
         if(startPos < endPos)
            startPos++;
      }
      // Any of these three keys returns to the previous page.
      if (key == KEY_BACK || key == KEY_ACTIVATE || key == KEY_SOFT_RIGHT)
      {
         MenuPage p = m_returnMenu;
         m_engine.ChangePage(p);
      }
   }

}
