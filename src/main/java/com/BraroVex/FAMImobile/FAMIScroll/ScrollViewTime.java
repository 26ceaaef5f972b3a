/*
 * Builds a two-column time picker from two ObservableScrollViews, each holding 36 rows: three
 * copies of 12 labels. The left column shows hours 1 to 12 and the right shows minutes 00 to 55 in
 * steps of 5. On each scroll change while a column's Scroller reports finished, the column finds
 * the row under the offset. If that row is near either end, it jumps 12 rows into the middle copy
 * so scrolling seems endless; otherwise it snaps to the row. It then highlights the row in green,
 * turns it into an hour or minute and passes both current values to the ScrollViewValueListener.
 * myHour and myMinute are shared, so each report carries the latest value of the other column too.
 */
package com.BraroVex.FAMImobile.FAMIScroll;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;

public class ScrollViewTime extends LinearLayout{
	private final String TAG = "BenqScrollView";
	private View contentview;
	private ObservableScrollView myScrollViewLeft;
	private ObservableScrollView myScrollViewRight;
	private LinearLayout myLayout;
	private LinearLayout myLayoutLeft;
	private LinearLayout myLayoutRight;
	private TextView[] myTextViewLeft;
	private TextView[] myTextViewRight;
	private Scroller myScrollerLeft;
	private Scroller myScrollerRight;
	private int[] findValueMiddle;
	private int[] findValueLeft;
	private int[] findValueRight;
	Context mContext;
	private int myHour;
	private int myMinute;
	/**
	 * Row marker for the hour after any wrap, used to derive myHour.
	 */
	private int tempLeftY;
	private int tempRightY;
	private int tempMiddleY;
	private int tempMinute;
	
	private int oldRightY;
	private boolean firstScrollChanged = true;
	/**
	 * Rows per copy. The arrays are fixed at 36, so these sizes must stay consistent with them.
	 */
	private int myHourSize = 12;
	private int myMinuteSize = 12;
	private int myClock = 0;
	
	private ScrollViewValueListener scrollViewValueListener = null;
	
	public ScrollViewTime(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		contentview = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.scrollview_time_layout,  this);
		
		myScrollViewLeft = (ObservableScrollView) findViewById(R.id.scrollViewLeft1);
		myScrollViewRight = (ObservableScrollView) findViewById(R.id.scrollViewRight1);
		myLayoutLeft = (LinearLayout) findViewById(R.id.linear_container_left1);
		myLayoutRight = (LinearLayout) findViewById(R.id.linear_container_right1);
		// 36 = 3 copies of 12, so there is a full copy above and below the middle one.
		myTextViewLeft = new TextView[36];
		myTextViewRight = new TextView[36];
		findValueLeft = new int[3];
		findValueRight = new int[3];
		
		myScrollViewLeft.setScrollViewListener(myScrollViewListenerLeft);
		// The scroll view's child is the container inflated from XML, so getView() can run before
		// the rows are added below.
		myScrollViewLeft.getView();
		myScrollerLeft = new Scroller(mContext);
		
		myScrollViewRight.setScrollViewListener(myScrollViewListenerRight);
		myScrollViewRight.getView();
		myScrollerRight = new Scroller(mContext);
		
		for(int i = 0; i <= myHourSize * 3 - 1; i++) {
			myTextViewLeft[i] = new TextView(mContext);
			myTextViewLeft[i].setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// i % 12 + 1 repeats 1 to 12: i = 0 gives 1, i = 11 gives 12, and i = 12 gives 1
			// again.
			myTextViewLeft[i].setText(""+ (i % 12 + 1));
			myTextViewLeft[i].setId(i);
			myTextViewLeft[i].setTextSize(64);
			myLayoutLeft.addView(myTextViewLeft[i]);
		}
		
		for(int i = 0; i <= myMinuteSize * 3 - 1; i++){
			myTextViewRight[i] = new TextView(mContext);
			myTextViewRight[i].setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// i = 13 gives 5, which is padded to "05".
			tempMinute = (i % 12) * 5;
			if(tempMinute >=10)
				myTextViewRight[i].setText(tempMinute + "");
			else
				myTextViewRight[i].setText("0" + tempMinute);
			// Offset by 36 so the ids do not clash with the left rows' ids 0 to 35.
			myTextViewRight[i].setId(i + 36);
			myTextViewRight[i].setTextSize(64);
			myLayoutRight.addView(myTextViewRight[i]);
		}
			
	}

	/**
	 * Registered on the left scroll view in the constructor.
	 */
	public ScrollViewListener myScrollViewListenerLeft = new ScrollViewListener() {
		
		@Override
		public void onScrollChanged(ObservableScrollView oScrollView, int x,
				int y, int oldx, int oldy) {
			// Reacts only while myScrollerLeft reports no animation in progress.
			if(myScrollerLeft.isFinished()) {  //如果Scroller结束滑动了
				findPosition(myLayoutLeft, oScrollView.getScrollY(), findValueLeft);
				//判断如果顶部的View与底部的View相交一半时，顶部View上移，即底部View下移动一个View；或者顶部View下移一个View，底部View上移动一个View
				if(findValueLeft[0] > (myHourSize * 3 - myHourSize/2)) {
					tempLeftY = findValueLeft[0] - myHourSize;
					findPosition(myLayoutLeft, myLayoutLeft.getChildAt(tempLeftY - 2).getBottom(), findValueLeft);
					Log.d(TAG, "findPosition>29,findValueLeft[0]="+findValueLeft[0]+",findValueLeft[1]="+findValueLeft[1]);
					myScrollViewLeft.scrollTo(oScrollView.getScrollX(), myLayoutLeft.getChildAt(tempLeftY - 2).getBottom());
				} else if(findValueLeft[0] < myHourSize/2){
					tempLeftY = findValueLeft[0] + myHourSize; 
					findPosition(myLayoutLeft, myLayoutLeft.getChildAt(tempLeftY - 2).getBottom(), findValueLeft);
					myScrollViewLeft.scrollTo(oScrollView.getScrollX(), myLayoutLeft.getChildAt(tempLeftY - 2).getBottom());
				} else {
					tempLeftY = findValueLeft[0];
					// Snaps to findValueLeft[1], the bottom of child marker - 2.
					oScrollView.scrollTo(oScrollView.getScrollX(), findValueLeft[1]);
				}
				for(int i = 0; i <= (myHourSize*3 -1); i++){
					if(i != findValueLeft[0])
						myLayoutLeft.getChildAt(i).setBackgroundColor(Color.WHITE);  //其他都设置为白色
					else
						myLayoutLeft.getChildAt(findValueLeft[0]).setBackgroundColor(Color.GREEN);
				}
				//弹出时间处理代码
				myHour = tempLeftY - myHourSize + 1; 
				// The hour is marker - 12 + 1, wrapped into 1 to 12. Marker 20 gives 9, marker 25
				// gives 14 and then 2, and marker 11 gives 0 and then 12.
				if(myHour > 12)
					myHour = myHour - 12;
				if(myHour < 1)
					myHour = myHour + 12;
				// Sends the latest minute along with the new hour.
				if(scrollViewValueListener != null)
					scrollViewValueListener.onTime(myHour, myMinute, myClock);
			}
		}
		
		@Override
		public void onNext() {
		}
		
		@Override
		public void onBottom() {
			
		}
		
		@Override
		public void onTop() {
			
		}
		
		@Override
		public void onScroll() {
			
		}
		
		@Override
		public void onStop() {
			
		}

		@Override
		public void onKeyDown(int keyCode, KeyEvent event) {
			Log.d(TAG, " myScrollViewListenerLeft onKeyDown");
			
		}
		
		
	};
	
	public ScrollViewListener myScrollViewListenerRight = new ScrollViewListener() {

		@Override
		public void onScrollChanged(ObservableScrollView oScrollView, int x,
				int y, int oldx, int oldy) {
			if(myScrollerRight.isFinished()) {
				oldRightY = findValueRight[0];
				findPosition(myLayoutRight, oScrollView.getScrollY(), findValueRight);
				
				//判断如果顶部的View与底部的View相交一半时，顶部View上移，即底部View下移动一个View；或者顶部View下移一个View，底部View上移动一个View
				if(findValueRight[0] > (myMinuteSize * 3 - myMinuteSize/2)) {
					tempRightY = findValueRight[0] - myMinuteSize;
					findPosition(myLayoutRight, myLayoutRight.getChildAt(tempRightY - 2).getBottom(), findValueRight);
					myScrollViewRight.scrollTo(oScrollView.getScrollX(), myLayoutRight.getChildAt(tempRightY - 2).getBottom());

				} else if(findValueRight[0] < myMinuteSize/2) {
					tempRightY = findValueRight[0] + myMinuteSize;
					findPosition(myLayoutRight, myLayoutRight.getChildAt(tempRightY - 2).getBottom(), findValueRight);
					myScrollViewRight.scrollTo(oScrollView.getScrollX(), myLayoutRight.getChildAt(tempRightY - 2).getBottom());
				} else {
					tempRightY = findValueRight[0];
					oScrollView.scrollTo(oScrollView.getScrollX(), findValueRight[1]);
				}
				
				for(int i = 0; i <= (myMinuteSize * 3 -1); i++) {
					if(i != findValueRight[0])
						myLayoutRight.getChildAt(i).setBackgroundColor(Color.WHITE);//设置为白色
					else 
						myLayoutRight.getChildAt(findValueRight[0]).setBackgroundColor(Color.GREEN);
				}
				
				//弹出时间处理代码
				myMinute = (tempRightY - myMinuteSize) * 5;
				// The minute is (marker - 12) * 5, wrapped into 0 to 55. Marker 20 gives 40,
				// marker 25 gives 65 and then 5, and marker 11 gives -5 and then 55.
				if(myMinute > 55)
					myMinute = myMinute - 60;
				if(myMinute < 0)
					myMinute = myMinute + 60;
				if(scrollViewValueListener != null)
					scrollViewValueListener.onTime(myHour, myMinute, myClock);
				
				// Rows 11 and 23 are the last rows of the first and second copies.
				Log.d(TAG, "line=" + myLayoutRight.getChildAt(11).getBottom() + "," + myLayoutRight.getChildAt(23).getBottom());
			
			} 

		}

		@Override
		public void onBottom() {
			
		}

		@Override
		public void onTop() {
			
		}

		@Override
		public void onScroll() {
			
		}

		@Override
		public void onNext() {
			Log.d(TAG, " myScrollViewListenerRightonNext()");
			
		}

		@Override
		public void onStop() {
			
		}

		@Override
		public void onKeyDown(int keyCode, KeyEvent event) {
			Log.d(TAG, " myScrollViewListenerRight onKeyDown");
			
		}
		
		
		
	};
	
	// Locates the child row at scroll offset y; findValue gets the row marker and its top/bottom bounds
	private void findPosition(LinearLayout myLayout, int y, int[] findValue) {
		// Marker 0 means no match. An offset inside the first row gives 1 and leaves the bounds as
		// they were. Otherwise the marker is i + 2 for the i with bottom(i) <= y < bottom(i + 1).
		// With 100 px rows, y = 250 gives i = 1, marker 3 and bounds 200 and 300. An offset in
		// [bottom(0), bottom(1)) matches neither test and stays 0.
		findValue[0] = 0;
		if(y >= 0 && y < myLayout.getChildAt(0).getBottom()) {
			findValue[0] = 1;
		} else {
			// Stops before the last child because bottom(i + 1) is read. Offsets past the
			// second-to-last row's bottom therefore give 0.
			for(int i = 1; i < myLayout.getChildCount() - 1; i++) {
				if(y >= myLayout.getChildAt(i).getBottom() && y < myLayout.getChildAt(i + 1).getBottom()) {
					findValue[0] = i + 2;
					findValue[1] = myLayout.getChildAt(i).getBottom();
					findValue[2] = myLayout.getChildAt(i + 1).getBottom();
					return;
				}
			}
		}
	}
	
	public void setScrollViewValueListener(ScrollViewValueListener scrollView) {
		this.scrollViewValueListener = scrollView;
	}
}
