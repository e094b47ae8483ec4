package se.melterel.watw;

import com.aldabex.libpbx.PFont;

import javax.microedition.lcdui.Graphics;

/**
 * Class used to manage the bottom bar.
 */
class CommandBar
{
    /** Y offset to display the box at */
    protected int m_offsetY = 32;

    /** Text to put to the left of the bar */
    protected String m_leftCommand = "";

    /** Text to put to the right of the bar */
    protected String m_rightCommand = "";

    /** The current visibility of this item */
    protected float m_currentShowFactor = 0.0f;

    /** The desired visibility of this item */
    protected float m_desiredShowFactor = 1.0f;

    public boolean LoadResources()
    {
        return true;
    }

    /**
     * Sets the desired visibility of this window
     * @param f The new visibility, 0.0 to 1.0
     * @param bAnimate Animate to the new visibility factor
     */
    public void SetShowFactor(float f, boolean bAnimate)
    {
        // When animating, only the target changes and Animate moves the current value toward it.
        if (bAnimate)
            m_desiredShowFactor = f;
        else
        {
            m_currentShowFactor = f;
            m_desiredShowFactor = f;
        }
    }

    /**
     * Sets the text to present in the left part of the bottom bar
     * @param command
     */
    public void SetLeftCommand(String command)
    {
        m_leftCommand = command;
    }

    /**
     * Sets the text to present in the right part of the bottom bar
     * 
     * @param command
     */
    public void SetRightCommand(String command)
    {
        m_rightCommand = command;
    }

    /**
     * Animate the bar
     */
    public void Animate()
    {
        // Eases 25% of the remaining gap per call. From 0 toward 1 this gives 0.25, 0.4375, 0.578.
        m_currentShowFactor += (m_desiredShowFactor - m_currentShowFactor) * 0.25f;
        // Slide distance is 16.5 px times the factor, truncated, so it ranges from 0 to 16 px.
        m_offsetY = (int) (33.0f / 2.0f * m_currentShowFactor);
    }

    /**
     * Draw the bar
     * 
     * @param g
     * @param font
     * @param mediumFont
     * @param bigFont
     * @param leftPressed
     * @param rightPressed
     */
    public synchronized void Render(Graphics g, PFont font, PFont mediumFont, PFont bigFont, boolean leftPressed,
            boolean rightPressed)
    {
        bigFont = font;
        // The box rises with the text, from below the screen to y 196 when m_offsetY is 16.
        MenuPage.DrawAlphaRect(g, 0, WATWEngine.SCREEN_HEIGHT - m_offsetY * 3 / 2, WATWEngine.SCREEN_WIDTH, 24, MenuPage.DARK_GRAY);

        int lx = 5;
        int ly = 8;
        int rx = 5;
        int ry = 8;
        // A pressed command is shifted 2 px inward and 1 px down as press feedback.
        if (leftPressed)
        {
            lx = 7;
            ly = 9;
        }
        if (rightPressed)
        {
            rx = 7;
            ry = 9;
        }

        // The bar's text rises m_offsetY px above the bottom of the clip as the bar shows.
        int commandBarY = g.getClipY() + g.getClipHeight() - m_offsetY;

        if (leftPressed)
            bigFont.SetOverrideColor(MenuPage.COLOR_WHITE);
        else
            bigFont.SetOverrideColor(MenuPage.LIGHT_GRAY);
        bigFont.DrawString(g, m_leftCommand, g.getClipX() + lx, commandBarY + ly, Graphics.BASELINE | Graphics.LEFT);

        if (rightPressed)
            bigFont.SetOverrideColor(MenuPage.COLOR_WHITE);
        else
            bigFont.SetOverrideColor(MenuPage.LIGHT_GRAY);
        bigFont.DrawString(g, m_rightCommand, g.getClipX() + g.getClipWidth() - rx, commandBarY + ry, Graphics.BASELINE | Graphics.RIGHT);
    }
}
