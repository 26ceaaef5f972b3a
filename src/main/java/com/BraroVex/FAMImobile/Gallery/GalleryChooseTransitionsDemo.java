/*
 * Previews slideshow transitions on a ViewFlipper holding three demo images. onCreate inflates the
 * layout, loads six animations into a fixed array and adds the images. Each of the four public
 * ...Anim methods then plays one transition by applying flipper animations and moving to the next
 * or previous image. Those methods read flipper and animations, so they may be called only after
 * the dialog has been shown and onCreate has run.
 */
package com.BraroVex.FAMImobile.Gallery;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.BraroVex.FAMImobile.R;

public class GalleryChooseTransitionsDemo extends AlertDialog {

	private ViewFlipper flipper;

	/**
	 * Fixed pivot values handed to Rotate3d in rightMoveHandle; they do not follow the flipper's
	 * actual size.
	 */
	private int mCenterX = 160;
	private int mCenterY = 000;
	/**
	 * Index 0 is the rotate, 2 and 3 are right-in and right-out, and 4 and 5 are alpha in and out.
	 * The ...Anim methods pick from these by index, so reordering the loads changes which
	 * transition each one plays.
	 */
	private Animation[] animations = new Animation[6];

	public GalleryChooseTransitionsDemo(Context context) {
		super(context);
		mContext = context;
	}
	
	public Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.include_gallery_choosetransitions_demo);

		animations[0] = AnimationUtils.loadAnimation(mContext,
				R.anim.my_rotate);
		animations[1] = AnimationUtils.loadAnimation(mContext,
				R.anim.left_out);
		animations[2] = AnimationUtils.loadAnimation(mContext,
				R.anim.right_in);
		animations[3] = AnimationUtils.loadAnimation(mContext,
				R.anim.right_out);
		animations[4] = AnimationUtils.loadAnimation(mContext,
				R.anim.photobar_alpha_in);
		animations[5] = AnimationUtils.loadAnimation(mContext,
				R.anim.photobar_alpha_out);
		flipper = (ViewFlipper) findViewById(R.id.viewFlippertestetes);
		flipper.addView(addImageById(R.drawable.benq_demo));
		flipper.addView(addImageById(R.drawable.benq_demo1));
		flipper.addView(addImageById(R.drawable.benq_demo2));
	
	
	}
	public void PhotobookAnim() {
		flipper.setAnimation(animations[0]);
		flipper.startAnimation(animations[0]);
		// showNext wraps around, so with three images repeated calls go 0, 1, 2, 0.
		flipper.showNext();
		flipper.removeView(flipper);
	}
	public void DissolveAnim() {
		flipper.setInAnimation(animations[4]);
		flipper.setOutAnimation(animations[5]);
		flipper.startAnimation(animations[4]);
		flipper.showNext();
		flipper.clearAnimation();
		flipper.removeView(flipper);
		Log.v("DissolveAnim", "DissolveAnim");
	}
	
	public void CubeAnim() {
		rightMoveHandle();
	}
	public void SlideAnim() {
		flipper.setInAnimation(animations[2]);
		flipper.setOutAnimation(animations[3]);
		flipper.startAnimation(animations[2]);
		flipper.showNext();
		flipper.clearAnimation();
		flipper.removeView(flipper);
		Log.v("SlideAnim", "SlideAnim");
	}
	public void rightMoveHandle() {
		Rotate3d leftAnimation = new Rotate3d(0.0f, 90.0f, 0.0f, 0.0f, mCenterX,
				mCenterY);
		Rotate3d rightAnimation = new Rotate3d(-90.0f, 0.0f, 0.0f, 0.0f,
				mCenterX, mCenterY);

		// rightAnimation runs 3000 ms per pass and repeats 5000 times after the first pass.
		// Fill-after keeps its end state once it stops.
		leftAnimation.setFillAfter(true);
		leftAnimation.setDuration(2000);
		rightAnimation.setFillAfter(true);
		rightAnimation.setDuration(3000);
		rightAnimation.setRepeatCount(5000);
		leftAnimation.setRepeatCount(5000);

		flipper.startAnimation(rightAnimation);
		flipper.showPrevious();
		Log.v("CubeAnim", "CubeAnim");
		System.gc();
	}
	
	public View addImageById(int id) {
		ImageView iv = new ImageView(mContext);
		iv.setImageResource(id);
		return iv;
	}
}
