/*
 * Switches a ViewFlipper between a month calendar (child 0) and a day detail view (child 1).
 * Tapping a calendar day stores that day's time in mDateTime and opens the detail view, which
 * titles itself with the formatted date and loads that day's content. onKeyDown returns to the
 * calendar positioned at the same date. setTitlecontrol must be called before init, since every
 * page switch uses the title control, and refresh and toClear act only on the page currently
 * shown.
 */
package com.BraroVex.FAMImobile.Gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.BraroVex.FAMImobile.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GalleryCalendarIncludeView extends LinearLayout {
	
	private Context mContext;
	private ViewFlipper 		vfSwitcher;	//切換視窗
	private String TAG 									= "GalleryCalendarIncludeView";
	private GalleryCalendar gc 							= null;
	private GalleryCalendarContent gcc 					= null;
	/**
	 * Seconds since the epoch as a decimal string, set by the calendar click.
	 */
	private String mDateTime 							= "";
	private DateFormat formatter 						= new SimpleDateFormat("yyyy/MM/dd");  
	private int  currentPage 							= 0; //0為calendar_main,1為calendar_detail
	
	private final static int calendar_main 				= 0;
	private final static int calendar_detail 			= 1;
	private FamilyBoardGallery.TitleControl title = null;	
	
	public GalleryCalendarIncludeView(Context context) {
		super(context);
		mContext = context;
	}
	
	public GalleryCalendarIncludeView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public void init(){
		vfSwitcher = (ViewFlipper)findViewById(R.id.vf_gallery_calendar_Flipper);	//切換視窗的ID
		setChildView(0);   //0為顯示在月曆頁面
	}
	
	/**
	 * A viewNum other than 0 or 1 only turns the loading indicator on.
	 */
	public void setChildView(int viewNum){
		title.showLoading(true);
		switch ( viewNum ){
		
			case calendar_main:
				vfSwitcher.setDisplayedChild(calendar_main);
				Log.d(TAG,"GalleryCalendarIncludeView  show View : calendar_main");
				title.isFristPage(true);
				gc = (GalleryCalendar)findViewById(R.id.widget_gallery_calendar_main);	
				gc.init(title);
				// 月曆結構初使化
				gc.initCalendar();		
				// 月曆事件監聽
				gc.setOnCalendarItemClickListener(mCalendarItemClickListener);
				currentPage = calendar_main;
				break;
			case calendar_detail:
				vfSwitcher.setDisplayedChild(calendar_detail);			
				Log.d(TAG,"GalleryCalendarIncludeView  show View : calendar_detail");
				title.isFristPage(false);
				title.setTitle(getContentDate(),"0");
				gcc = (GalleryCalendarContent)findViewById(R.id.widget_gallery_calendar_detail);	
				gcc.setDateTime(mDateTime);
				gcc.init(title);
				currentPage = calendar_detail;
				break;
		}
	}
	public void refresh(){
		if(currentPage == calendar_main){
			gc.refresh();			
		}
		else if(currentPage == calendar_detail){
			gcc.refresh();
		}
	}
	//取得內容的日期
	public String getContentDate(){
		// mDateTime is in seconds, so it is scaled to milliseconds. For example, 86400 gives
		// 86,400,000 ms, one day after the epoch, formatted as yyyy/MM/dd in the default time
		// zone. A non-numeric value throws NumberFormatException.
		Calendar content = Calendar.getInstance();
		content.setTimeInMillis(Long.parseLong(mDateTime)*1000);
		return formatter.format(content.getTime());
	}
	
	private GalleryCalendar.OnCalendarItemClickListener mCalendarItemClickListener = new GalleryCalendar.OnCalendarItemClickListener() {

		@Override
		public void onClick(int position,String time) {	
			mDateTime = time;
			Log.d(TAG,"GalleryCalendar onItemClick : "+position );	
			setChildView(calendar_detail);			
			
		}
	};
	
	public void toClear(){
		if(currentPage == calendar_main){
			if(gc!=null)			
				gc.toClear();
		}
		else if(currentPage == calendar_detail){
			if(gcc!=null)			
				gcc.toClear();
		}
	}
	
	public void setTitlecontrol(FamilyBoardGallery.TitleControl ti){
		title = ti;
	}
	
	/**
	 * Returns true when the calendar page is already shown and leaves everything as it is. From
	 * the detail page it flips back, re-initialises the calendar at the date in mDateTime and
	 * returns false.
	 */
	public boolean onKeyDown(){  //0為月曆頁面 1為明細頁面
		boolean keyDown = true;
		if(currentPage == 0)
			;
		else{
			keyDown = false;
			if(currentPage == 1){
				title.showLoading(true);
				vfSwitcher.setDisplayedChild(0);
				Log.d(TAG,"show View : calendar_main");
				title.isFristPage(true);
				gc = (GalleryCalendar)findViewById(R.id.widget_gallery_calendar_main);	
				gc.init(title);
				gc.initCalendar(Long.valueOf(mDateTime)*1000);
				gc.setOnCalendarItemClickListener(mCalendarItemClickListener);
				currentPage = calendar_main;
			}
		}
		return keyDown;
	}
}
