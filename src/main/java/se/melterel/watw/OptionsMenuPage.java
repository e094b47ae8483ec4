/*
 * Options screen with six rows: change home, language, sort order, speed unit, distance unit and
 * reset. Render draws one button per row and highlights m_selectedButton, or shows a please-wait
 * animation while a re-sort is pending. OnShow loads the stored sort into both sortSelected and
 * oldSort. The sort row changes only sortSelected, and the unit rows change DistanceDB's static
 * units at once. Leaving the page compares the two sort values and re-sorts only if they differ,
 * then always saves settings before returning to m_returnMenu.
 */
package se.melterel.watw;

import javax.microedition.lcdui.Graphics;

import se.melterel.watw.util.DistanceDB;

public class OptionsMenuPage extends MenuPage
{
   /**
    * Used as the highest selectable index rather than a count, so the cursor wraps over rows 0 to
    * 5, six rows in all.
    */
   public static final int                      BUTTON_COUNT         = 5;
   
   /**
    * Stored separately from the inherited m_engine and used for localized labels. Key handling
    * goes through m_engine instead.
    */
   private WATWEngine engine;

   /**
    * Row index from 0 to BUTTON_COUNT. Render compares it against each row to choose
    * BUTTONMODE_Selected.
    */
   protected int                                m_selectedButton = 0;
   /**
    * sortSelected is the pending sort the user toggles, and oldSort is the value read on entry. A
    * difference between them on exit is what triggers the re-sort.
    */
   private int sortSelected;
   private int oldSort;
   /**
    * Counts renders between frame steps of the please-wait sprite.
    */
   private int timer=0;
   /**
    * Set while a re-sort is running. It hides the buttons in Render and is cleared again by
    * OnShow.
    */
   private boolean showUpdating = false;

   // ------------------------------------------------------------------------
   // Function : OptionsMenuPage
   // Purpose : Simply initialize all data needed by the Options menu
   // Arguments : engine - the current game instance
   // ------------------------------------------------------------------------
   public OptionsMenuPage(WATWEngine engine)
   {
      super(engine);

      // The base page shows both bars only when these flags are set, and OnShow reads them back
      // through IsCommandBarVisible and IsTopBarVisible.
      m_bShowCommandBar = true;
      m_bShowTopBar = true;
      this.engine = engine;
   }

   // ------------------------------------------------------------------------
   // Function : Init
   // Purpose : Initialize this menu
   // Arguments : None
   // Return : returns true if successfully, otherwise false
   // ------------------------------------------------------------------------
   public boolean Init()
   {
      // Returns exactly what the base Init returns. The page adds no setup of its own.
      if (!super.Init())
         return(false);
      else
         return(true);
   }

   // ------------------------------------------------------------------------
   // Function : DataUpdated
   // Purpose : Tells the option menu that a data object has been changed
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
      // Only the shared bars load resources here. The buttons and sprite are drawn with resources
      // the base page provides.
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
      int w = 0, h = 0;
      String label = null;
      // Slide-in offsets: at a show factor of 1 both are 0, and at 0.5 offsetBtn is 88 and
      // offsetText 40. Because offsetText is added before each later row, row 1 then sits 128 px
      // left and row 2 sits 168 px left, so rows arrive one after another.
      int offsetBtn = (int)(176*(1-m_currentShowFactor));
      int offsetText = (int)(80*(1-m_currentShowFactor));

      int b_w, b_h;
      int b_x, b_y;
      w = 159;
      h = 19;
      b_w = w;
      b_h = h;
      // Positions are relative to the clip origin, so the page follows wherever the canvas clip is
      // placed.
      b_x = 6 + 3 + gc.getClipX();
      b_y = 50 - 1 + gc.getClipY();
      

      // While updating, only the sprite is drawn, centred on (88, 110), and no button can be seen
      // or selected.
      if(showUpdating)
      {  
         pleaseWaitSprite.setPosition(88-pleaseWaitSprite.getWidth()/2, 110 - pleaseWaitSprite.getHeight()/2);
         pleaseWaitSprite.paint(gc);
         // The post-increment compares the old value, so the frame advances when timer was 11,
         // once every 12 renders, and then restarts at 0.
         if(timer++>10)
         {
            pleaseWaitSprite.nextFrame();
            timer=0;
         }
      }
      else
      {
      // Each row is 22 px below the previous one: 19 px of button height plus a 3 px gap.
      DrawButton(gc, b_x-offsetBtn, b_y, b_w, b_h, engine.localize.getLabel(37), Graphics.HCENTER | Graphics.VCENTER,m_selectedButton==0 ? BUTTONMODE_Selected : BUTTONMODE_Unselected);
      offsetBtn+=offsetText;
      DrawButton(gc, b_x-offsetBtn, b_y+22, b_w, b_h, engine.localize.getLabel(47), Graphics.HCENTER | Graphics.VCENTER,m_selectedButton==1 ? BUTTONMODE_Selected : BUTTONMODE_Unselected);
      offsetBtn+=offsetText;
      
      // The label shows the pending sortSelected, not the stored sort. If the value matches
      // neither constant, no button is drawn for row 2.
      switch(sortSelected)
      {
         case DistanceDB.SORT_DISTANCE:
            DrawButton(gc, b_x-offsetBtn, b_y+44, b_w, b_h, engine.localize.getLabel(74), Graphics.HCENTER | Graphics.VCENTER,m_selectedButton==2 ? BUTTONMODE_Selected : BUTTONMODE_Unselected);
         break;
         case DistanceDB.SORT_AZ:
            DrawButton(gc, b_x-offsetBtn, b_y+44, b_w, b_h, engine.localize.getLabel(73), Graphics.HCENTER | Graphics.VCENTER,m_selectedButton==2 ? BUTTONMODE_Selected : BUTTONMODE_Unselected);
         break;
      }
      
      offsetBtn+=offsetText;
      
      // Only units 0 and 1 have labels. The button text is label 39 followed by a space and the
      // unit's label, 41 or 42.
      switch(DistanceDB.getSpeedUnit())
      {
         case 0:
            label = new StringBuffer(String.valueOf(engine.localize.getLabel(39))).append(" ").append(engine.localize.getLabel(41)).toString();
            DrawButton(gc, b_x-offsetBtn, b_y+66, b_w, b_h, label, Graphics.HCENTER | Graphics.VCENTER,m_selectedButton==3 ? BUTTONMODE_Selected : BUTTONMODE_Unselected);
            break;
         case 1:
            label = new StringBuffer(String.valueOf(engine.localize.getLabel(39))).append(" ").append(engine.localize.getLabel(42)).toString();
            DrawButton(gc,b_x-offsetBtn, b_y+66, b_w, b_h, label, Graphics.HCENTER | Graphics.VCENTER,m_selectedButton==3 ? BUTTONMODE_Selected : BUTTONMODE_Unselected);
            break;
      }
      
      offsetBtn+=offsetText;

      // The same pattern applies to distance: label 75 plus label 43 or 45. Any other unit value
      // leaves row 4 undrawn.
      switch(DistanceDB.getDistUnit())
      {
         case 0:
            label = new StringBuffer(String.valueOf(engine.localize.getLabel(75))).append(" ").append(engine.localize.getLabel(43)).toString();
            DrawButton(gc,b_x-offsetBtn, b_y+88, b_w, b_h, label, Graphics.HCENTER | Graphics.VCENTER,m_selectedButton==4 ? BUTTONMODE_Selected : BUTTONMODE_Unselected);
            break;
         case 1:
            label = new StringBuffer(String.valueOf(engine.localize.getLabel(75))).append(" ").append(engine.localize.getLabel(45)).toString();
            DrawButton(gc,b_x-offsetBtn, b_y+88, b_w, b_h, label, Graphics.HCENTER | Graphics.VCENTER,m_selectedButton==4 ? BUTTONMODE_Selected : BUTTONMODE_Unselected);
            break;
      }

      offsetBtn+=offsetText;
      
      // Row 5 opens the reset page. Its index equals BUTTON_COUNT, which is why the cursor wraps
      // at that value.
      DrawButton(gc, b_x-offsetBtn, b_y+110, b_w, b_h, engine.localize.getLabel(9), Graphics.HCENTER | Graphics.VCENTER,m_selectedButton==5 ? BUTTONMODE_Selected : BUTTONMODE_Unselected);
      }
   }

   // ------------------------------------------------------------------------
   // Function : OnShow
   // Purpose : Called by the menu systme manager when this menu is entered
   // ------------------------------------------------------------------------
   public void OnShow()
   {
      super.OnShow();
      // Both start equal, so leaving without touching the sort row skips the costly re-sort.
      sortSelected = oldSort = m_engine.distanceDB.getDesiredSort();
      showUpdating = false;
      
      // The page title is also passed to the top bar a few lines below.
      m_pageName = engine.localize.getLabel(7);
      // Now set buttons on the menu bar
      l_commandBar.SetLeftCommand(engine.localize.getLabel(13));
      // Left and right soft keys take localized labels 13 and 11. Back clears them while a re-sort
      // runs.
      l_commandBar.SetRightCommand(engine.localize.getLabel(11));
      // And set the text to be shown
      l_topBar.SetText(m_pageName, false);
      // Activate manager's fade value
      if (IsCommandBarVisible())
         l_commandBar.SetShowFactor(1.0f, true);
      else
         l_commandBar.SetShowFactor(0.0f, true);
      if (IsTopBarVisible())
         l_topBar.SetShowFactor(1.0f, true);
      else
         l_topBar.SetShowFactor(0.0f, true);
   }


   // ------------------------------------------------------------------------
   // Function : OnSystemKeyRepeated
   // Purpose : Called when a key has been pressed
   // Arguments : key - pressed key
   // ------------------------------------------------------------------------
   public void OnSystemKeyRepeated(int key)
   {
      // Cursor up, means selection up
      if (key == KEY_UP)
      {
         if (l_menuMoveSound != null)
            l_menuMoveSound.Play();
         // Up from row 0 wraps to the last row, BUTTON_COUNT. This duplicates the pressed handler
         // so that held keys keep moving the cursor.
         if (m_selectedButton > 0)
            m_selectedButton--;
         else
            m_selectedButton = BUTTON_COUNT;
      }
      // Cursor down, means selection down
      if (key == KEY_DOWN)
      {
         if (l_menuMoveSound != null)
            l_menuMoveSound.Play();
         if (m_selectedButton < BUTTON_COUNT)
            m_selectedButton++;
         else
            m_selectedButton = 0;
      }
   }

   // ------------------------------------------------------------------------
   // Function : OnSystemKeyPressed
   // Purpose : Called when a key has been pressed
   // Arguments : key - pressed key
   // ------------------------------------------------------------------------
   public void OnSystemKeyPressed(int key)
   {
      // The base class handles the key first, and the page-specific actions follow.
      super.OnSystemKeyPressed(key);
      if (key == KEY_UP)
      {
         if (l_menuMoveSound != null)
            l_menuMoveSound.Play();
         if (m_selectedButton > 0)
            m_selectedButton--;
         else
            m_selectedButton = BUTTON_COUNT;
      }
      if (key == KEY_DOWN)
      {
         if (l_menuMoveSound != null)
            l_menuMoveSound.Play();
         if (m_selectedButton < BUTTON_COUNT)
            m_selectedButton++;
         else
            m_selectedButton = 0;
      }
      if (key == KEY_SOFT_RIGHT || key == KEY_BACK)
      {
         // The re-sort runs only when the sort actually changed, since comparing against oldSort
         // avoids needless work.
         if(sortSelected != oldSort)
         {
            showUpdating = true;
            // The soft keys are blanked while the sort runs and the please-wait animation shows.
            l_commandBar.SetRightCommand("");
            l_commandBar.SetLeftCommand("");
            switch(sortSelected)
            {
               case DistanceDB.SORT_DISTANCE:
                  m_engine.distanceDB.setDesiredSort(DistanceDB.SORT_DISTANCE);
                  break;
               case DistanceDB.SORT_AZ:
                  m_engine.distanceDB.setDesiredSort(DistanceDB.SORT_AZ);
                  break;
            }
            // The desired sort must be set before sortCities runs. resetPages follows, so other
            // pages rebuild from the new order.
            m_engine.distanceDB.sortCities(0);
            m_engine.resetPages();
         }

         // Settings are saved on every exit, which keeps the unit changes from rows 3 and 4 even
         // when the sort is unchanged.
         m_engine.distanceDB.saveSettingsToRMS(m_engine.distanceDB.getCurrentSettings());
         // The caller's return menu is pointed at this page before switching back to it.
         MenuPage p = m_returnMenu;
         p.SetReturnMenu(this);
         m_engine.ChangePage(p);
      }
      if (key == KEY_ACTIVATE || key == KEY_SOFT_LEFT)
      {
         MenuPage p = null;
         // Rows 0, 1 and 5 open sub-pages that return here. Rows 2 to 4 change values in place.
         switch (m_selectedButton)
         {
            case 0:
               p = m_engine.GetMenuPage(WATWEngine.MENUPAGE_ChangeHomeMenu);
               p.SetReturnMenu(this);
               m_engine.ChangePage(p);
               break;
             case 1:
               p = m_engine.GetMenuPage(WATWEngine.MENUPAGE_LanguageMenu);
               p.SetReturnMenu(this);
               m_engine.ChangePage(p);
               break;
             case 2:
               // This flips between the two sort constants only. It is not saved until the page is
               // left.
               if(sortSelected == DistanceDB.SORT_AZ)
                  sortSelected = DistanceDB.SORT_DISTANCE;
               else if(sortSelected == DistanceDB.SORT_DISTANCE)
                  sortSelected = DistanceDB.SORT_AZ;                  
               break;
             case 3:
                // Unit changes are static, so they apply at once and Render shows the new unit on
                // the next frame.
                DistanceDB.nextSpeedUnit();
                break;
             case 4:
                DistanceDB.nextDistUnit();
                break;             
             case 5:
                p = m_engine.GetMenuPage(WATWEngine.MENUPAGE_ResetMenu);
                p.SetReturnMenu(this);
                m_engine.ChangePage(p);
                break;
         }

      }
   }
}
