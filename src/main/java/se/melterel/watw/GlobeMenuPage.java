/*
 * Shows the selected city on a 3D globe. The constructor loads an M3G world and swaps in its earth
 * textures and background. OnShow pulls the city chosen on the city menu and turns its degrees and
 * minutes into float latitude and longitude, and Update turns the arrow and camera nodes to that
 * spot. Render first applies key-driven panning and zoom, then draws the world and reveals the
 * name, latitude and longitude lines one character per frame. The key handlers only set the
 * h_state, v_state and z_state flags, and LoadResources must run before OnShow because OnShow
 * reads cityDB.
 */
package se.melterel.watw;

import com.aldabex.libpbx.PSystem;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.World;

import se.melterel.watw.util.DistanceDB;

public class GlobeMenuPage extends MenuPage {

    private DistanceDB.City     city;
    private Display             pDisplay;
    private Displayable         pDisplayable;
    private WATWEngine          p_engine;
    private Graphics3D          myGraphics3D;
    /**
     * Stays null if loading fails, and Render then draws an error string instead of the scene.
     */
    private World               myWorld = null;
    private Node                oEarth, oArrow, oCamera, oMainCam;
  
    // Button states
    private static final int STATE_NONE     = 0;
    private static final int STATE_LEFT     = 1;
    private static final int STATE_RIGHT    = 2;
    private static final int STATE_UP       = 3;
    private static final int STATE_DOWN     = 4;
    private static final int STATE_ZOOM_IN  = 5;
    private static final int STATE_ZOOM_OUT = 6;
  
    // Latitudes max values
    private static final int V_MAX             =  70;
    private static final int V_MIN             = -70;
  
    // Zoom factor limits
    private static final float ZOOM_MIN_VAL = -0.1f;
    private static final float ZOOM_MAX_VAL =  0.0f;
  
    /**
     * Held-key flags set by the key handlers and consumed each frame by Render; STATE_NONE means
     * no motion on that axis.
     */
    private int h_state = STATE_NONE;
    private int v_state = STATE_NONE;
    private int z_state = STATE_NONE;
    /**
     * Per-frame panning steps in degrees; they grow while a key is held, so movement accelerates.
     */
    private int h_counter = 2;
    private int v_counter = 2;
    private int viewport_x;
    private int viewport_y;
    private int viewport_width;
    private int viewport_height;

    private float rotVec[]   = new float[3];
    private float rotToVec[] = new float[3];

    /**
     * True only between OnShow and the next Update, so the arrow is placed once per showing while
     * the camera is re-aimed every frame.
     */
    private boolean relocDot     = true;
    private boolean showOnEarth  = true;

    private float latitudeEarth;
    private float longitudeEarth;
    private float latitude;                  // from City data
    private float longitude;
    private float camAngle    = 0.0f;
    /**
     * zoomFactor is the accumulated zoom distance that Render keeps between about 0.02 and 3.5.
     * zoomVar is the per-frame camera Z step, so if Update runs once per Render the camera's total
     * shift equals minus the change in zoomFactor.
     */
    private float zoomFactor  = 0.0f;
    private float zoomVar = 0.0f;

    /**
     * Hemisphere flags set by setLocation; they choose the sign of each rotation in Update.
     */
    private boolean north;
    private boolean east ;

    private Vector          cityDB;
  
    // Prepare info strings
    private String textName;
    private String textLat;
    private String textLong;
  
    /**
     * How many characters of each info line are shown; Render advances them to reveal the text and
     * OnShow resets them to 0.
     */
    private int currCharNameIndex = 0;
    private int currCharLatIndex  = 0;
    private int currCharLongIndex = 0;
  
    public GlobeMenuPage(WATWEngine engine) {
        super(engine);
        p_engine                = engine;
        m_bShowCommandBar   =   true;
        m_bShowTopBar       =   true;

        latitude    = 0.0f;
        longitude   = 0.0f;
      
        // Allocate 3D variables
        System.gc();
        try {
            myWorld = null;
            // Loader returns every root object in the file, and the last World among them is kept.
            // If none is found, myWorld stays null, the find call below throws, and the catch
            // leaves the page without a scene.
            Object3D[] levelRaw = Loader.load("/Earth-001.m3g");
            for(int i=0;i<levelRaw.length;i++){
                if(levelRaw[i] instanceof World){
                    myWorld=(World)levelRaw[i];
                }
            }

            // Nodes are looked up by the user IDs stored in the world file.
            oEarth   = (Node)myWorld.find(10201000);
            oArrow   = (Node)myWorld.find(10202000);
            oCamera  = (Node)myWorld.find(10100000);
            oMainCam = (Node)myWorld.find(10101000);

            Image2D bigImageA, bigImageB;
            bigImageA = (Image2D)Loader.load("/EarthB-001.png")[0];
            bigImageB = (Image2D)Loader.load("/EarthA-001.png")[0];

            // Change image
            if(bigImageA!=null){
                Texture2D tTex=(Texture2D)myWorld.find(77777777);
                tTex.setImage(bigImageA);
                tTex=(Texture2D)myWorld.find(88888888);
                tTex.setImage(bigImageB);
            }

            // Adjust background
            Background bg = myWorld.getBackground();
            Image2D bgImage = (Image2D)Loader.load("/background.png")[0];
            if(bgImage!=null){
                bg.setImage(bgImage);
                myWorld.setBackground(bg);
            }

        }
        catch(Exception e){e.printStackTrace();}
    }

    public void DataUpdated() {
    }

    /**
     * Takes a reference to the engine's city list, which OnShow indexes with the city menu's
     * selection.
     */
    public boolean LoadResources() {
        l_commandBar.LoadResources();
        l_topBar.LoadResources();

        cityDB       = m_engine.distanceDB.getCityListRef();
        return true;
    }

    public boolean Init() {
        if( !super.Init() ) {
            return false;
        }
        return true;
    }
  
    /**
     * Turns the arrow and camera to the current latitude and longitude, which Render may have
     * changed by panning since the last frame.
     */
    public void Update() {
        m_timeSinceShown += PSystem.l_tDeltaFrameTime;

        // Latitude and longitude
        longitudeEarth=longitude;
        latitudeEarth=latitude;

        showOnEarth = false;

        // Show arrow - If north or east are TRUE/FALSE
        if (north && east) {
            if(relocDot){  //Set location of dot
                oArrow.setOrientation(0, 1, 1, 1);
                oArrow.preRotate(-latitude, 1f, 0, 0);          //first rotate around the X axis
                oArrow.preRotate(longitude, 0, 1f, 0);       //then rotate around the Y axis
            }

            // Rotate relative coord
            oCamera.setOrientation(0, 1, 1, 1);
            oCamera.preRotate(-latitudeEarth, 1f, 0, 0);    //rotate around the X axis
            oCamera.preRotate(longitudeEarth, 0, 1f, 0); //rotate around the Y axis
        } 
        else if (north && !east) {
            if(relocDot){  //Set location of dot
                oArrow.setOrientation(0, 1, 1, 1);
                oArrow.preRotate(-latitude, 1f, 0, 0);          //first rotate around the X axis
                oArrow.preRotate(-longitude, 0, 1f, 0);       //then rotate around the Y axis
            }

            // Rotate relative coord
            oCamera.setOrientation(0, 1, 1, 1);
            oCamera.preRotate(-latitudeEarth, 1f, 0, 0);    //rotate around the X axis
            oCamera.preRotate(-longitudeEarth, 0, 1f, 0); //rotate around the Y axis
        }
        else if (!north && east) {
            if(relocDot){  //Set location of dot
                oArrow.setOrientation(0, 1, 1, 1);
                oArrow.preRotate(latitude, 1f, 0, 0);       //first rotate around the X axis
                oArrow.preRotate(longitude, 0, 1f, 0);       //then rotate around the Y axis
            }
      
            // Rotate relative coord
            oCamera.setOrientation(0, 1, 1, 1);
            oCamera.preRotate(latitudeEarth, 1f, 0, 0);     //rotate around the X axis
            oCamera.preRotate(longitudeEarth, 0, 1f, 0); //rotate around the Y axis
        }
        else if (!north && !east) {
            if(relocDot){  //Set location of dot
                oArrow.setOrientation(0, 1, 1, 1);
                oArrow.preRotate(latitude, 1f, 0, 0);       //first rotate around the X axis
                oArrow.preRotate(-longitude, 0, 1f, 0);       //then rotate around the Y axis
            }
      
            // Rotate relative coord
            oCamera.setOrientation(0, 1, 1, 1);
            oCamera.preRotate(latitudeEarth, 1f, 0, 0);     //rotate around the X axis
            oCamera.preRotate(-longitudeEarth, 0, 1f, 0); //rotate around the Y axis          
        }
        
        // Zoom factor
        oMainCam.translate(0.0f, 0.0f, zoomVar);

        // Relocate dot only once (when showing the page)
        relocDot = false;

    }

    /**
     * Applies held-key motion before drawing; changes to latitude and longitude reach the scene at
     * the next Update.
     */
    public void Render(Graphics graphics) {
        super.Render(graphics);
        int cX,cY,cH,cW;
        int coordOff = 150;

        // Read latitude and longitude keys
        if(v_state == STATE_UP){
            if(latitude + v_counter < V_MAX){
                latitude += v_counter;
                if(latitude > (V_MAX - 5)) v_counter = 0;
                else if(v_counter<4){ v_counter++; }
            }
        }
        if(v_state == STATE_DOWN){
            if(latitude - v_counter > V_MIN){
                latitude -= v_counter;
                if(latitude < (V_MIN + 5)) v_counter = 0;
                if(v_counter<4){ v_counter++; }
            }
        }
        // Longitude has no bound; its step grows to 5 per frame, and releasing the key resets it
        // to 0.
        if(h_state == STATE_LEFT){   
            longitude += h_counter;
            if(h_counter<5){ h_counter++; }
        }
        if(h_state == STATE_RIGHT){   
            longitude -= h_counter;
            if(h_counter<5){ h_counter++; }
        }
        // Zoom 
        if(z_state == STATE_ZOOM_IN){
            if(zoomFactor < 3.5f){                  
                zoomVar -= 0.01f;
                zoomFactor -= zoomVar;
            }
            else{
                z_state = STATE_NONE;
                zoomVar = 0;
            }
        }
        else if(z_state == STATE_ZOOM_OUT){
            if(zoomFactor > 0.02f){                    
                zoomVar += 0.01f;
                zoomFactor -= zoomVar;
            }
            else{
                z_state = STATE_NONE;
                zoomVar = 0;
            }
        }
        else if (z_state == STATE_NONE) zoomVar = 0;

        // Render
        cX = graphics.getClipX();
        cY = graphics.getClipY();
        cH = graphics.getClipHeight();
        cW = graphics.getClipWidth();
        graphics.setClip(cX, cY, cW, cH);
        // Graphics3D is a singleton; bindTarget and releaseTarget must pair around render, and the
        // viewport is set to the current clip rectangle.
        myGraphics3D = Graphics3D.getInstance();
        graphics.setColor(0xffffff);
        if (myGraphics3D != null && myWorld != null) {
            myGraphics3D.bindTarget(graphics);
            myGraphics3D.setViewport(cX, cY, cW, cH);
            myGraphics3D.render(myWorld);
            myGraphics3D.releaseTarget();
        } else{
            graphics.setColor(0x000000);
            graphics.drawString("Error:", 0, 0, 0);
        }

        // Beginning Text chars
        l_smallWFont.DrawSubstring(graphics, textName, 0, currCharNameIndex, 10, coordOff, Graphics.BASELINE | Graphics.LEFT);

        try {
            if(currCharNameIndex < textName.length()) {

                // A space is passed over together with the next character, so the reveal never
                // pauses on a blank unless the space is the last character.
                if(textName.charAt(currCharNameIndex) ==' ' && currCharNameIndex < (textName.length()-1))
                    currCharNameIndex += 1;
                currCharNameIndex += 1;
            }
            else{
                // Each following line sits one font height plus 2 pixels lower than the line
                // above.
                l_smallWFont.DrawSubstring(graphics, textLat, 0, currCharLatIndex, 10, coordOff + l_smallFont.GetHeight() + 2, Graphics.BASELINE | Graphics.LEFT);

                if(currCharLatIndex < textLat.length()) {

                    if(textLat.charAt(currCharLatIndex) ==' ' && currCharLatIndex < (textLat.length()-1))
                        currCharLatIndex += 1;
                    currCharLatIndex += 1;
                }
                else{
                    l_smallWFont.DrawSubstring(graphics, textLong, 0, currCharLongIndex, 10, coordOff + 2* l_smallFont.GetHeight() + 4, Graphics.BASELINE | Graphics.LEFT);

                    if(currCharLongIndex < textLong.length()) {

                        if(textLong.charAt(currCharLongIndex) ==' ' && currCharLongIndex < (textLong.length()-1))
                            currCharLongIndex += 1;
                        currCharLongIndex += 1;
                    }
                }
            }
        }
        catch(StringIndexOutOfBoundsException e){ e.printStackTrace(); }

    }

    /**
     * Sets up the page for the city chosen on the city menu, so that page's selected_button_index
     * must be a valid index into cityDB.
     */
    public void OnShow(){
        super.OnShow();

        // Show from start position
        latitudeEarth   = 0.0f;
        longitudeEarth  = 0.0f;
        showOnEarth     = true;

        // Get data
        CityMenuPage page=(CityMenuPage)m_engine.GetMenuPage(WATWEngine.MENUPAGE_CityMenu);
        int index=page.selected_button_index;
        city=(DistanceDB.City)cityDB.elementAt(index);
        setLocation(city.latH, city.latM, city.north, city.longH, city.longM, city.east);

        // Commandbar
        m_pageName=WATWEngine.localize.getLabel(5);
        // Only a right command is shown; it returns to m_returnMenu through OnSystemKeyPressed.
        l_commandBar.SetRightCommand(WATWEngine.localize.getLabel(11));
        l_commandBar.SetLeftCommand("");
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
    
        // Relocate dot
        relocDot = true;

        // Set info text
        setTexts();
        currCharNameIndex=0;
        currCharLatIndex=0;
        currCharLongIndex=0;
    }
  
  
  
    /**
     * Builds the three lines shown by Render: the name, then latitude and longitude as degrees and
     * minutes with localized unit labels and the city's hemisphere. An exception is printed, and
     * any line not yet built keeps its old value.
     */
    private void setTexts() {
        try {
            StringBuffer strBuff = new StringBuffer();
            strBuff.append(city.name);
            textName = strBuff.toString();
          

            strBuff.delete(0, strBuff.length());
            city.printCity();
            strBuff.append(WATWEngine.localize.getLabel(59) + " " + city.latH + WATWEngine.localize.getLabel(65));
            strBuff.append(" ");
            strBuff.append(city.latM + WATWEngine.localize.getLabel(66) + " " + city.getNorth());
            textLat = strBuff.toString();
          
            strBuff.delete(0, strBuff.length());
            strBuff.append(WATWEngine.localize.getLabel(60));
            strBuff.append(" " + city.longH + WATWEngine.localize.getLabel(65) + " " + city.longM + WATWEngine.localize.getLabel(66) + " " + city.getEast());
            textLong = strBuff.toString();
        
        }
        catch(Exception e){ e.printStackTrace(); }
    }
  
  
    /**
     * Turns degrees and minutes into fractional degrees, so 59 and 20 give 59.333. A hemisphere
     * flag of 1 means north or east, and any other value means the opposite.
     */
    public void setLocation(int latH, int latM, int north, int longH, int longM, int east) {
        latitude = latH + (latM / 60.0f);
        longitude = longH + (longM / 60.0f);
        if (north==1) this.north=true;
        else this.north=false;

        if (east==1) this.east=true;
        else this.east=false;

    }

    /**
     * Both KEY_BACK and KEY_SOFT_RIGHT return to the previous page.
     */
    public void OnSystemKeyPressed( int key ) {
        super.OnSystemKeyPressed(key);

        // States are paired with keys so that left lowers longitude and right raises it.
        if(key == KEY_UP)     v_state = STATE_UP;
        if(key == KEY_DOWN)     v_state = STATE_DOWN;
        if(key == KEY_LEFT)     h_state = STATE_RIGHT;
        if(key == KEY_RIGHT)     h_state = STATE_LEFT;

        // Back
        if(key == KEY_BACK) {
            m_engine.ChangePage( m_returnMenu );
        }
        if(key == KEY_SOFT_RIGHT) {
            m_engine.ChangePage( m_returnMenu );
        }
        // Zoom in / out with keys '1' and '3'
        if(key == KEY_1) z_state = STATE_ZOOM_IN;  
        else if(key == KEY_3) z_state = STATE_ZOOM_OUT;  
    }

    /**
     * Repeat events re-assert the held panning states without calling the superclass or handling
     * the back and zoom keys.
     */
    public void OnSystemKeyRepeated( int key ) {
        if(key == KEY_UP)     v_state = STATE_UP;
        if(key == KEY_DOWN)     v_state = STATE_DOWN;
        if(key == KEY_LEFT)     h_state = STATE_RIGHT;
        if(key == KEY_RIGHT)     h_state = STATE_LEFT;
    }

    /**
     * Releasing a key stops its axis; only the longitude step restarts from 0.
     */
    public void OnSystemKeyReleased( int key ) {
        if(key == KEY_UP)      { v_state = STATE_NONE; }
        if(key == KEY_DOWN)      { v_state = STATE_NONE; }
        if(key == KEY_LEFT)      { h_state = STATE_NONE; h_counter = 0; }
        if(key == KEY_RIGHT)      { h_state = STATE_NONE; h_counter = 0; }

        // Zoom in / out
        if(key == KEY_1) z_state = STATE_NONE;  
        else if(key == KEY_3) z_state = STATE_NONE;  
    }

}
