/*
 * Reset page that alternates between a scrollable help text and a confirm screen with cancel and
 * reset rows. Each OnShow picks the mode from the parity of viewHelp and builds multiLineText plus
 * its scroll bounds. Keys either scroll the help or move the row cursor, depending on showHelp.
 * Confirming the reset clears DistanceDB, flags the city and change-home pages to show help again,
 * and returns to the options page.
 */
package se.melterel.watw;

import com.aldabex.libpbx.PDL;

import javax.microedition.lcdui.Graphics;

import se.melterel.watw.util.DistanceDB;

public class ResetMenuPage extends MenuPage
{
   /**
    * Highest row index: 0 is cancel and 1 is reset, and the cursor wraps between them.
    */
   public static final int BUTTON_COUNT = 1;

   /**
    * First visible help line and the largest start line allowed. OnShow computes the bound and the
    * scroll keys clamp against it.
    */
   private int             helpStartPos = 0;
   private int helpEndPos = 0;
   /**
    * Chooses help mode or confirm mode. OnShow sets it from viewHelp, and the key handlers clear
    * it.
    */
   private boolean showHelp = true;
   private int nbrElements;
   /**
    * Wrapped text built in OnShow. Its length sets nbrElements and the scroll bound.
    */
   private PDL multiLineText;
   protected static final int MAX_ON_SCREEN = 6;
   
   /**
    * Grows by 25 each render. It keeps the arrows off below 200, and above 400 it restarts at 0
    * unless both arrows are on, in which case it is held at 401.
    */
   private int helpTimer = 0;

   /**
    * Parity counter: OnShow shows help when viewHelp % 2 is 0 and then increments it, so
    * successive entries alternate between help and confirm.
    */
   private int viewHelp = 0;
   
   /**
    * Set after reset is chosen, to draw the please-wait sprite in place of the confirm screen.
    */
   private boolean showUpdating = false;
   private int timer = 0;

   protected int m_selectedButton = 0;

   // ------------------------------------------------------------------------
   // Function : ResetMenuPage
   // Purpose : Simply initialize all data needed by the reset menu
   // Arguments : engine - the current game instance
   // ------------------------------------------------------------------------
   public ResetMenuPage(WATWEngine engine)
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
      // Draw all graphics
      int offsetBtn = (int)(176*(1-m_currentShowFactor));
      // At a show factor of 0.5, offsetBtn is 88 and offsetText 40, so each later row starts 40 px
      // further left and slides in after the one above.
      int offsetText = (int)(80*(1-m_currentShowFactor));

      int b_w, b_h;
      int b_x, b_y;
      b_w = 159;
      b_h = 19;
      b_x = 6 + 3 + gc.getClipX();
      // Coordinates are offset by the clip origin, as on the options page.
      b_y = 51 - 1 + gc.getClipY();

      if(showHelp)
      {
         // Clamps the start line to the number of text lines before drawing.
         if(helpStartPos > nbrElements)
            helpStartPos = nbrElements;
         boolean upArrow = true;
         boolean downArrow = true;
         if(helpStartPos == helpEndPos)
            downArrow = false;
         if(helpStartPos == 0)
            upArrow = false;
       
          upArrow = downArrow = false;
         
         helpTimer+= 25;

         
         if(helpTimer<200)
         {
            upArrow = downArrow = false;
         }
         else if(helpTimer>400)
         {
            if(downArrow && upArrow)
               helpTimer = 401;
            else
            	helpTimer = 0;
         }
       
         
         // The help box is 160 px tall at a fixed y of 30 and slides horizontally with offsetBtn.
         DrawHelpRect(gc, b_x - offsetBtn, 30, b_w , 160, helpStartPos,multiLineText, upArrow, downArrow );
      }
      else if(showUpdating)
      {
         pleaseWaitSprite.setPosition(88-pleaseWaitSprite.getWidth()/2, 110 - pleaseWaitSprite.getHeight()/2);
         pleaseWaitSprite.paint(gc);

         // Post-increment: the sprite advances when the old timer value is 11, once every 12
         // renders.
         if(timer++>10)
         {
            pleaseWaitSprite.nextFrame();
            timer=0;
   
         }

      }
      else
      {
         // The prompt is centred on half the clip width and sits above the two buttons, which
         // start 44 px below b_y.
         l_smallWFont.DrawString(gc, WATWEngine.localize.getLabel(57), gc.getClipWidth()/2-offsetBtn, b_y+19, Graphics.HCENTER | Graphics.VCENTER);
      offsetBtn+=offsetText;
      DrawButton(gc, b_x - offsetBtn, b_y + 44, b_w, b_h, WATWEngine.localize.getLabel(26), Graphics.HCENTER | Graphics.VCENTER,
            m_selectedButton == 0 ? BUTTONMODE_Selected : BUTTONMODE_Unselected);
      offsetBtn+=offsetText;
      DrawButton(gc, b_x - offsetBtn, b_y + 66, b_w, b_h, WATWEngine.localize.getLabel(27), Graphics.HCENTER | Graphics.VCENTER,
            m_selectedButton == 1 ? BUTTONMODE_Selected : BUTTONMODE_Unselected);
      offsetBtn += offsetText;
      }
   }

   // ------------------------------------------------------------------------
   // Function : OnShow
   // Purpose : Called by the menu systme manager when this menu is entered
   // ------------------------------------------------------------------------
   public void OnShow()
   {
      super.OnShow();
      // Trace: first entry 0 gives help and stores 1, and the next entry 1 gives confirm and
      // stores 2. Taking the modulo first keeps the counter at 0 to 2.
      viewHelp = viewHelp % 2;
      
      if(viewHelp == 0)
         showHelp = true;
      else
         showHelp = false;
      
      viewHelp++;

      
      showUpdating = false;
      // The cursor starts on cancel, so an immediate confirm does not reset.
      m_selectedButton = 0;
      if(showHelp)
      {
         // In help mode the left key takes label 952. On the confirm screen it takes label 13, the
         // same as the options page.
         l_commandBar.SetLeftCommand(WATWEngine.localize.getLabel(952));
         l_commandBar.SetRightCommand(WATWEngine.localize.getLabel(11));
      }
      else
      {
         l_commandBar.SetLeftCommand(WATWEngine.localize.getLabel(13));
         l_commandBar.SetRightCommand(WATWEngine.localize.getLabel(11));
      }
      m_pageName = WATWEngine.localize.getLabel(9);
      l_topBar.SetText(m_pageName, false);
      if (IsCommandBarVisible())
         l_commandBar.SetShowFactor(1.0f, true);
      else
         l_commandBar.SetShowFactor(0.0f, true);
      if (IsTopBarVisible())
         l_topBar.SetShowFactor(1.0f, true);
      else
         l_topBar.SetShowFactor(0.0f, true);
      
      if(showHelp)
      {
         helpStartPos = 0;
         // Visible lines equal 114 px divided by the font height. With a 12 px font that gives 9
         // lines.
         final int nbrLines = 114 / (l_smallWFont.GetHeight()); 
         StringBuffer strBuff = new StringBuffer();
         strBuff.append(WATWEngine.localize.getLabel(72));
         multiLineText = CreateMultilineText(strBuff.toString(), 132, l_smallFont);
         nbrElements = multiLineText.GetLength();
         // With 20 wrapped lines and 9 visible, the bound is 12. Text shorter than the box gives 0
         // or less, so down never scrolls.
         helpEndPos = nbrElements - nbrLines + 1;
      }
      else
      {
         // The confirm branch rebuilds the text and bounds as well, so the scroll fields always
         // match the current screen.
         helpStartPos = 0;
         final int nbrLines = 114 / (l_smallWFont.GetHeight()); 
         StringBuffer strBuff = new StringBuffer();
         strBuff.append(WATWEngine.localize.getLabel(57));
         multiLineText = CreateMultilineText(strBuff.toString(), 132, l_smallFont);
         nbrElements = multiLineText.GetLength();
         helpEndPos = nbrElements - nbrLines + 1;
      }
   }

   // ------------------------------------------------------------------------
   // Function : OnSystemKeyRepeated
   // Purpose : Called when a key has been pressed
   // ------------------------------------------------------------------------
   public void OnSystemKeyRepeated(int key)
   {
      if (key == KEY_UP)
      {
         if (l_menuMoveSound != null)
            l_menuMoveSound.Play();
         if(showHelp)
         {
            if(helpStartPos >0)
               helpStartPos--;
         }
         else
         {
            if (m_selectedButton > 0)
               m_selectedButton--;
            else
               m_selectedButton = BUTTON_COUNT;
         }
      }
      if (key == KEY_DOWN)
      {
         // Down plays the move sound only on the confirm screen. In help mode it scrolls silently
         // up to helpEndPos.
         if(showHelp)
         {
            if(helpStartPos < helpEndPos)
               helpStartPos++;
         }
         else
         {
            if (l_menuMoveSound != null)
               l_menuMoveSound.Play();
            if (m_selectedButton < BUTTON_COUNT)
               m_selectedButton++;
            else
               m_selectedButton = 0;
         }
      }
   }

   // ------------------------------------------------------------------------
   // Function : OnSystemKeyPressed
   // Purpose : Called when a key has been pressed
   // Arguments : key - pressed key
   // ------------------------------------------------------------------------
   public void OnSystemKeyPressed(int key)
   {
      // The base handler runs before this page's own keys.
      super.OnSystemKeyPressed(key);

      if (key == KEY_UP)
      {
         if (l_menuMoveSound != null)
            l_menuMoveSound.Play();
         if(showHelp)
         {
            if(helpStartPos >0)
               helpStartPos--;
         }
         else
         {
            if (m_selectedButton > 0)
               m_selectedButton--;
            else
               m_selectedButton = BUTTON_COUNT;
         }
      }
      if (key == KEY_DOWN)
      {
         if(showHelp)
         {
            if(helpStartPos < helpEndPos)
               helpStartPos++;
         }
         else
         {
            if (l_menuMoveSound != null)
               l_menuMoveSound.Play();
            if (m_selectedButton < BUTTON_COUNT)
               m_selectedButton++;
            else
               m_selectedButton = 0;
         }
      }
      // In help mode this marks the reset help as seen, saves settings and returns. On the confirm
      // screen it goes to the options page without resetting.
      if (key == KEY_SOFT_RIGHT || key == KEY_BACK)
      {
         if(showHelp)
         {
            // The extra increment makes viewHelp even, so the next entry shows help again instead
            // of the confirm screen.
            showHelp = false;
            viewHelp++;
            // The flag is stored through saveSettingsToRMS before leaving.
            DistanceDB.showResetHelp = 1;
            m_engine.distanceDB.saveSettingsToRMS(m_engine.distanceDB.getCurrentSettings());
            MenuPage p = m_returnMenu;
            m_engine.ChangePage(p);
         }
         else
         {
            MenuPage p = m_engine.GetMenuPage(WATWEngine.MENUPAGE_OptionsMenu);
            m_engine.ChangePage(p);
         }
         // The default labels are restored after every exit, overwriting the blank labels set
         // while a reset runs.
         l_commandBar.SetLeftCommand(WATWEngine.localize.getLabel(13));
         l_commandBar.SetRightCommand(WATWEngine.localize.getLabel(11));
      }

      if (key == KEY_ACTIVATE || key == KEY_SOFT_LEFT)
      {
         MenuPage p = null;
         if(showHelp)
         {
            // viewHelp is already odd from OnShow, so switching to this page again lands on the
            // confirm screen.
            showHelp = false;
            DistanceDB.showResetHelp = 1;
            m_engine.distanceDB.saveSettingsToRMS(m_engine.distanceDB.getCurrentSettings());
            p = this;
            m_engine.ChangePage(p);
         }
         else
         {
            switch (m_selectedButton)
            {
               case 0: // cancel
                  p = m_engine.GetMenuPage(WATWEngine.MENUPAGE_OptionsMenu);
                  m_engine.ChangePage(p);
                  break;
               case 1: // reset
                  // The soft keys are blanked and the please-wait sprite is enabled before the
                  // reset work runs.
                  showUpdating = true;
                  l_commandBar.SetLeftCommand("");
                  l_commandBar.SetRightCommand("");
                  // The distance data is cleared before the other pages are flagged, and the page
                  // then returns to options.
                  m_engine.distanceDB.reset();
                  // The casts require the city and change-home slots to hold a CityMenuPage and a
                  // ChangeHomeMenuPage; any other type throws ClassCastException. Their help flags are set so that
                  // both show their help again after the reset.
                  CityMenuPage ci_page = (CityMenuPage)m_engine.GetMenuPage(WATWEngine.MENUPAGE_CityMenu);
                  ci_page.resetHelp = true;
                  ChangeHomeMenuPage ch_page = (ChangeHomeMenuPage)m_engine.GetMenuPage(WATWEngine.MENUPAGE_ChangeHomeMenu);
                  ch_page.resetHelp = true;
                  p = m_engine.GetMenuPage(WATWEngine.MENUPAGE_OptionsMenu);
                  m_engine.ChangePage(p);
                  break;
            }

         }
         l_commandBar.SetLeftCommand(WATWEngine.localize.getLabel(13));
         l_commandBar.SetRightCommand(WATWEngine.localize.getLabel(11));
      }
   }
  
  
   
    
}
