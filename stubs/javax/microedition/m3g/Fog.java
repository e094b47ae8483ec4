/*
 * Stand-in for the JSR-184 (M3G) API, which no registry serves: a plain scene graph that keeps
 * what the program sets and finds, and draws no 3D. It is not the real renderer.
 */
package javax.microedition.m3g;

public class Fog extends Object3D
{
}
