/*
 * Declares an empty public class with no fields or methods.
 */
package com.aldabex.libpbx;

public class PGraphics
{


}
