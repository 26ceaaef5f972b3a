/*
 * Lets the user pick one of four slideshow transitions and saves the pick in the
 * "slideshowSetting" preferences under the key "Transitions". onCreate reads the stored value into
 * animPic and checks the matching box. Each of the four row listeners then redraws all four boxes
 * and sets animPic to its own code. OK writes animPic and commits it, while Cancel writes nothing.
 * Both buttons then open a new GallerySlideshowOptions dialog and cancel this one, so the two
 * dialogs take turns instead of stacking.
 */
package com.BraroVex.FAMImobile.Gallery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;

public class GalleryChooseTransitions extends AlertDialog {
	protected GalleryChooseTransitions(Context context) {
		super(context);
		mContext = context;
	}

	private final String TAG = "GalleryChooseTransitions";
	private Handler h = new Handler();
	// 1 = photobook, 2 = dissolve, 3 = cube, 4 = slide
	private int animPic;
	private Context mContext;
	private Button btnCancel;
	private Button btnOk;
	private ImageView imgPhotobook;
	private ImageView imgDissolve;
	private ImageView imgCube;
	private ImageView imgSlide;
	private TextView tv;
	private RelativeLayout r1;
	private RelativeLayout r2;
	private RelativeLayout r3;
	private RelativeLayout r4;
	private GallerySlideshowOptions GSOdialog;
	private GalleryChooseTransitionsDemo GCTDdialog;
	private int o;
	private SharedPreferences slideshowData;
	private SharedPreferences.Editor editor;

	/**
	 * Discards any row taps because animPic is never written here, so the stored transition stays
	 * as it was when this dialog opened.
	 */
	private View.OnClickListener CancelEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GSOdialog = new GallerySlideshowOptions(mContext);
			GSOdialog.show();
			cancel();
		}
	};

	private View.OnClickListener OkEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// commit writes synchronously, so the value is saved before the options dialog is
			// created on the next line.
			editor.putInt("Transitions", animPic);
			editor.commit();
			GSOdialog = new GallerySlideshowOptions(mContext);
			GSOdialog.show();
			cancel();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_gallery_choosetransitions);

		r1 = (RelativeLayout) findViewById(R.id.rl_item1);
		r2 = (RelativeLayout) findViewById(R.id.rl_item2);
		r3 = (RelativeLayout) findViewById(R.id.rl_item3);
		r4 = (RelativeLayout) findViewById(R.id.rl_item4);
		// The four row listeners are instance fields set during construction, so they are already
		// non-null here even though they are declared below onCreate. The listeners use the image
		// views and the editor looked up in this method, so none of them may run before onCreate
		// finishes.
		r1.setOnClickListener(PhotobookEvent);
		r2.setOnClickListener(DissolveEvent);
		r3.setOnClickListener(CubeEvent);
		r4.setOnClickListener(SlideEvent);

		btnCancel = (Button) findViewById(R.id.gallery_choosetransitions_btn_cancel);
		btnCancel.setOnClickListener(CancelEvent);

		btnOk = (Button) findViewById(R.id.gallery_choosetransitions_btn_ok);
		btnOk.setOnClickListener(OkEvent);

		imgPhotobook = (ImageView) findViewById(R.id.gallery_choosetransitions_iv_photobook);
		imgDissolve = (ImageView) findViewById(R.id.gallery_choosetransitions_iv_dissolve);
		imgCube = (ImageView) findViewById(R.id.gallery_choosetransitions_iv_cube);
		imgSlide = (ImageView) findViewById(R.id.gallery_choosetransitions_iv_slide);
		GCTDdialog = new GalleryChooseTransitionsDemo(mContext);
		// Uses the same preference file and key that OkEvent writes, so reopening this dialog
		// shows the last committed choice.
		slideshowData = mContext.getSharedPreferences("slideshowSetting",
				Context.MODE_PRIVATE);
		editor = slideshowData.edit();
		Log.v(TAG, "Transitions = " + slideshowData.getInt("Transitions", 0));
		// start from the stored choice so OK without a new selection keeps it
		animPic = slideshowData.getInt("Transitions", 0);
		// Values 1 to 4 check their own box. A value of 0 (nothing stored yet) or any other value
		// falls to default, which shows photobook as checked while animPic keeps that value. For
		// example, with nothing stored, pressing OK without a tap writes 0, not 1.
		switch (slideshowData.getInt("Transitions", 0)) {
		case 4:
			imgPhotobook.setBackgroundResource(R.drawable.checkbox_80x80_off_nor);
			imgDissolve.setBackgroundResource(R.drawable.checkbox_80x80_off_nor);
			imgCube.setBackgroundResource(R.drawable.checkbox_80x80_off_nor);
			imgSlide.setBackgroundResource(R.drawable.checkbox_80x80_on_nor);
			break;
		case 3:
			imgPhotobook.setBackgroundResource(R.drawable.checkbox_80x80_off_nor);
			imgDissolve.setBackgroundResource(R.drawable.checkbox_80x80_off_nor);
			imgCube.setBackgroundResource(R.drawable.checkbox_80x80_on_nor);
			imgSlide.setBackgroundResource(R.drawable.checkbox_80x80_off_nor);
			Log.v(TAG, "=");
			break;
		case 2:
			imgPhotobook.setBackgroundResource(R.drawable.checkbox_80x80_off_nor);
			imgDissolve.setBackgroundResource(R.drawable.checkbox_80x80_on_nor);
			imgCube.setBackgroundResource(R.drawable.checkbox_80x80_off_nor);
			imgSlide.setBackgroundResource(R.drawable.checkbox_80x80_off_nor);
			break;
		case 1:
			imgPhotobook.setBackgroundResource(R.drawable.checkbox_80x80_on_nor);
			imgDissolve.setBackgroundResource(R.drawable.checkbox_80x80_off_nor);
			imgCube.setBackgroundResource(R.drawable.checkbox_80x80_off_nor);
			imgSlide.setBackgroundResource(R.drawable.checkbox_80x80_off_nor);
			break;
		default:
			imgPhotobook.setBackgroundResource(R.drawable.checkbox_80x80_on_nor);
			imgDissolve.setBackgroundResource(R.drawable.checkbox_80x80_off_nor);
			imgCube.setBackgroundResource(R.drawable.checkbox_80x80_off_nor);
			imgSlide.setBackgroundResource(R.drawable.checkbox_80x80_off_nor);
			break;
		}
	}

	/**
	 * Each row listener sets all four backgrounds, not just its own, so exactly one box shows as
	 * on whatever was checked before.
	 */
	View.OnClickListener PhotobookEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			imgPhotobook.setBackgroundResource(R.drawable.checkbox_80x80_on_nor);
			imgDissolve.setBackgroundResource(R.drawable.checkbox_80x80_off_nor);
			imgCube.setBackgroundResource(R.drawable.checkbox_80x80_off_nor);
			imgSlide.setBackgroundResource(R.drawable.checkbox_80x80_off_nor);
			// Logs the previous selection, since animPic changes only after this line.
			Log.v(TAG, "PhotobookEvent=animPic" + animPic);
			animPic = 1;
		}
	};

	View.OnClickListener DissolveEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			imgPhotobook
					.setBackgroundResource(R.drawable.checkbox_80x80_off_nor);
			imgDissolve.setBackgroundResource(R.drawable.checkbox_80x80_on_nor);
			imgCube.setBackgroundResource(R.drawable.checkbox_80x80_off_nor);
			imgSlide.setBackgroundResource(R.drawable.checkbox_80x80_off_nor);
			animPic = 2;
		}
	};

	View.OnClickListener CubeEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			imgPhotobook
					.setBackgroundResource(R.drawable.checkbox_80x80_off_nor);
			imgDissolve
					.setBackgroundResource(R.drawable.checkbox_80x80_off_nor);
			imgCube.setBackgroundResource(R.drawable.checkbox_80x80_on_nor);
			imgSlide.setBackgroundResource(R.drawable.checkbox_80x80_off_nor);
			animPic = 3;
		}
	};

	View.OnClickListener SlideEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			imgPhotobook
					.setBackgroundResource(R.drawable.checkbox_80x80_off_nor);
			imgDissolve
					.setBackgroundResource(R.drawable.checkbox_80x80_off_nor);
			imgCube.setBackgroundResource(R.drawable.checkbox_80x80_off_nor);
			imgSlide.setBackgroundResource(R.drawable.checkbox_80x80_on_nor);
			animPic = 4;
		}
	};
}
