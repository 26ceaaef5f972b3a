/*
 * Runs a slideshow settings dialog: the user picks whether the story is shown and can open a
 * transition chooser. Saved settings are read from the "slideshowSetting" preferences when the
 * dialog is built. Start writes them back and opens a GalleryChooseTransitionsShowPic for the
 * picture list. setpiclist or sethttppiclist, which fill static fields shared by every instance,
 * must be called before Start is pressed, along with setpicnumber. The static type flag picks
 * which list Start uses, and whichever setter ran last wins.
 */
package com.BraroVex.FAMImobile.Gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;

import java.util.List;

public class GallerySlideshowOptions extends AlertDialog
{
	private static final int S3 = 1;
	private final int HTTP;
	private TextView tvTransitions ;
	private TextView tvTransitionsItem ;
	private TextView tvShowstroy;
	private Button btnTransitionsSet;
	private TextView tvTitle ;
	private Button btnCancel ;
	private Button btnStart ;
	private RadioButton rbtnOn ;
	private RadioButton rbtnOff ;
	private Context mContext;
	private int k;
	/**
	 * Story choice: 1 means on, 5 means off; these are the values written under "showstory".
	 */
	private int openStory;
	private int getstoryonoff;
	private int transitionsitem;
	private GalleryChooseTransitions GCTdialog;
	private DisplayMetrics dm;
	private String TAG = "GallerySlideshowOptions";
	private GalleryChooseTransitionsShowPic showpicdialog;
	/**
	 * Static, so a list set through one instance is seen by any other until Start clears it.
	 */
	public static List<String> getList;
	public int NowPage;
	public static List<String> getHttpList;
	public static int type;
	
	/*--------------- for storing the slideshowpreferences SharedPreferences------------- */
	private SharedPreferences slideshowData;
	private SharedPreferences.Editor editor; 
	/**
	 * The transition saved by Start, always kept between 1 and 4 by setView.
	 */
	private int safetransitions;
	

	private View.OnClickListener CancelEvent = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			cancel();	
		}
	};
	/**
	 * commit writes synchronously before the viewer opens, so the viewer can read the new values
	 * from the same preferences.
	 */
	private View.OnClickListener StartEvent = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			editor.putInt("Transitions", safetransitions);
			editor.putInt("showstory", openStory);
			editor.commit();
			showpicdialog = new GalleryChooseTransitionsShowPic(mContext);
			Log.i("getList", "getList="+getList);			
			// type starts at 0 and is changed only by the two list setters.
			if( type == 0 && getHttpList != null)
			{
				showpicdialog.sethttppiclist(getHttpList);
				showpicdialog.setPageNumber(NowPage);
				showpicdialog.show();
				getHttpList = null;
			}
			else if( type == 1 && getList != null)
			{
				showpicdialog.setpiclist(getList);			
				showpicdialog.setPageNumber(NowPage);
				showpicdialog.show();
				// The list is cleared after showing so a later Start does not replay it. With no
				// list of the last type set, Start only saves and closes.
				getList = null;
			}
			// Runs in every branch, so the dialog closes even when no list was shown.
			cancel();
		}		
	};
	private View.OnClickListener OnEvent = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			rbtnOn.setChecked(true);
			rbtnOff.setChecked(false);
			openStory = 1;
		}		
	};
	private View.OnClickListener OffEvent = new View.OnClickListener() 
	{		
		@Override
		public void onClick(View v) 
		{
			rbtnOn.setChecked(false);
			rbtnOff.setChecked(true);
			openStory = 5;
		}		
	};
	/**
	 * Closes without touching the preferences; only Start saves the story choice.
	 */
	private View.OnClickListener SetEvent = new View.OnClickListener() 
	{	
		@Override
		public void onClick(View v) 
		{	
			GCTdialog = new GalleryChooseTransitions(mContext);
			GCTdialog.show();
			cancel();
		}	
	};

	public GallerySlideshowOptions(Context context)
	{
		super(context);
		HTTP = 0;
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_gallery_slideshowoptions);
		tvTransitions = (TextView)findViewById(R.id.gallery_slideshowoptions_tv_transitions);
		tvTransitionsItem = (TextView)findViewById(R.id.gallery_slideshowoptions_tv_transitions_item);
		tvShowstroy = (TextView)findViewById(R.id.gallery_slideshowoptions_tv_showstory);
		btnTransitionsSet = (Button)findViewById(R.id.gallery_slideshowoptions_btn_set);
		tvTitle = (TextView)findViewById(R.id.gallery_slideshowoptions_tv_title);
		btnCancel = (Button)findViewById(R.id.gallery_slideshowoptions_btn_cancel);
		btnStart = (Button)findViewById(R.id.gallery_slideshowoptions_btn_start);
		rbtnOn = (RadioButton)findViewById(R.id.gallery_slideshowoptions_rbtn_on);
		rbtnOff = (RadioButton)findViewById(R.id.gallery_slideshowoptions_rbtn_off);
		btnCancel.setOnClickListener(CancelEvent);
		btnStart.setOnClickListener(StartEvent);
		btnTransitionsSet.setOnClickListener(SetEvent);
		rbtnOn.setOnClickListener(OnEvent);
		rbtnOff.setOnClickListener(OffEvent);
		// Taps outside do not close the dialog; only Cancel, Start or Set do.
		setCanceledOnTouchOutside(false);
		dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.v("dm.heightPixels", "="+dm.heightPixels);
		Log.v("dm.widthPixels", "="+dm.widthPixels);
		setView();
	}
	private void setView() 
	{
		
		slideshowData = mContext.getSharedPreferences("slideshowSetting", Context.MODE_PRIVATE);
		editor = slideshowData.edit(); 
		// transitionsitem is never assigned, so a missing key reads as 0 and lands in default. Any
		// value outside 1 to 4 also falls back to 1.
		switch(slideshowData.getInt( "Transitions", transitionsitem))
		{
		case 1:
			tvTransitionsItem.setText(mContext.getResources().getString(R.string.string_tvPhotobook));
			safetransitions = 1;
			break;
		case 2:
			tvTransitionsItem.setText(mContext.getResources().getString(R.string.string_tvDissolve));
			safetransitions = 2;
			break;
		case 3:
			tvTransitionsItem.setText(mContext.getResources().getString(R.string.string_tvCube));
			safetransitions = 3;
			break;
		case 4:
			tvTransitionsItem.setText(mContext.getResources().getString(R.string.string_tvSlide));
			safetransitions = 4;
			break;
		default :
			tvTransitionsItem.setText(mContext.getResources().getString(R.string.string_tvPhotobook));
			safetransitions = 1;
			break;
		}
		// getstoryonoff is also 0, so a missing key or any value other than 1 or 5 turns the story
		// on.
		if(slideshowData.getInt( "showstory", getstoryonoff) == 1)
		{
			rbtnOn.setChecked(true);
			rbtnOff.setChecked(false);
			openStory = 1;
		}
		else if(slideshowData.getInt( "showstory", getstoryonoff) == 5)
		{
			rbtnOn.setChecked(false);
			rbtnOff.setChecked(true);
			openStory = 5;
		}
		else 
		{
			rbtnOn.setChecked(true);
			rbtnOff.setChecked(false);
			openStory = 1;
		}
	}

	/**
	 * Selects the local list path (type 1) for Start.
	 */
	public void setpiclist(List<String> list) 
	{
		GallerySlideshowOptions.type = 1;
		GallerySlideshowOptions.getList = list;
		Log.v(TAG, "setpiclist=" + list);
	}
	/**
	 * Selects the HTTP list path (type 0) for Start.
	 */
	public void sethttppiclist(List<String> httplist) 
	{
		GallerySlideshowOptions.type = 0;
		GallerySlideshowOptions.getHttpList = httplist;
		Log.v(TAG, "sethttppiclist=" + httplist);
	}

	
	/**
	 * Per-instance page number handed to the viewer when Start is pressed.
	 */
	public void setpicnumber(int number) 
	{
		NowPage = number;
		Log.v(TAG, "setpicnumber=" + number);
	}
}
