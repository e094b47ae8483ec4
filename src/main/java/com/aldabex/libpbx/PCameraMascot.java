package com.aldabex.libpbx;

/**
 * PCameraMascot is a node placeholder for a camera mascot.
 */
public class PCameraMascot extends PNode {
}
