/*
 * Animates a view's turn about the vertical axis from one angle to another: each frame builds a
 * matrix from a Camera, then moves the pivot to a given centre.
 */
package com.BraroVex.FAMImobile.Gallery;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view round its vertical axis, from one angle to another, about a centre point: the faces
 * of the cube transition.
 */
public class Rotate3d extends Animation {
	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mLeft;
	private final float mTop;
	private final float mCenterX;
	private final float mCenterY;
	private Camera mCamera;

	public Rotate3d(float fromDegrees, float toDegrees, float left, float top, float centerX, float centerY) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mLeft = left;
		mTop = top;
		mCenterX = centerX;
		mCenterY = centerY;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The Camera is made here, so applyTransformation depends on initialize having run first.
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear between the two angles: from 0 to 90 at interpolatedTime 0.5 gives 45.
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.translate(mLeft, mTop, 0);
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// Moving the centre to the origin before the camera matrix and back after makes the turn
		// pivot on (mCenterX, mCenterY).
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
