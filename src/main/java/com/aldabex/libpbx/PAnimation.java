package com.aldabex.libpbx;

/**
 * PAnimation.
 *
 */
public class PAnimation {
	/**
	 * Public and never set in this class, so it reads 0 until a caller assigns it.
	 */
	public float m_animationLength ;
	/**
	 * Get the defined animation length.
	 *
	 * @return Animation length.
	 */
	public float GetLength() {
		return m_animationLength;
	}
}
