package com.aldabex.libpbx;

import javax.microedition.m3g.Camera;

/**
 * PCamera encapsulates the camera object, its view and orientation.
 */
public class PCamera extends PNode {
	public Camera m_camera;

	public float m_fov;
	public float m_nearZ;
	public float m_farZ;

	/**
	 * Default camera constructor.
	 */
	public PCamera() {
		PSystem theSystem = PSystem.GetInstance();

		m_fov = 45.0f;
		m_nearZ = 0.1f;
		m_farZ = 1000.0f;

		this.m_camera = new Camera();

		// The casts avoid integer division; a 240x320 screen gives an aspect of 0.75. The ratio is
		// fixed here and is not refreshed if the screen size changes later.
		m_camera.setPerspective( m_fov, (float) theSystem.GetScreenWidth()/(float)theSystem.GetScreenHeight(), m_nearZ, m_farZ );
	}

	/**
	 * Set the transformation of the camera to the engine.
	 */
	public void UpdateTransform() {
		// Changes to m_transform reach the camera only through this call.
		m_camera.setTransform( m_transform );
	}
}
