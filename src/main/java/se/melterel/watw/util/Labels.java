package se.melterel.watw.util;

/**
 * Marks the class that hands out the text labels (see Localize).
 */
public interface Labels
{
}
