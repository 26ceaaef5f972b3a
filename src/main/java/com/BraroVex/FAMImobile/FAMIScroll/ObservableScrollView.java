/*
 * Extends ScrollView to forward scroll offsets, key presses and finger lift-offs to one
 * ScrollViewListener. It also raises onNext when the offset moves down across 1536 or 3072 px.
 * getView() must be called once the first child exists. It attaches the touch and key listeners
 * and creates the handler, and only then do lift-offs schedule a check that runs 200 ms later.
 * That check classifies the position as bottom, top or in between. The finish flag is set on each
 * handled lift-off and reset only through setFinish.
 */
package com.BraroVex.FAMImobile.FAMIScroll;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/*
 * 使用该类，在xml中加载控件android:overScrollMode="never"，消除拖动滑动过头的效果
 */
public class ObservableScrollView extends ScrollView {
    private final String TAG = "ObservableScrollView";
    private View view;
    private ScrollViewListener scrollViewListener = null;
    private Handler handler;
    /**
     * The offset from the previous onScrollChanged, used to detect threshold crossings.
     */
    private int myOldY;
    private boolean isScrolling;
    private boolean isFinish = false;
    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ObservableScrollView(Context context) {
        super(context);
    }
    
    /**
     * Returns false so ScrollView still receives the touch and can scroll or fling normally.
     */
    OnTouchListener onTouchListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // The view is non-null only after getView() has run init(), which is also what
                    // creates the handler used below.
                    if(view != null) {
                        if(scrollViewListener != null) {
                            // Message 1 is handled 200 ms later, so the position it reads is the
                            // one at that moment, not at lift-off.
                            handler.sendMessageDelayed(handler.obtainMessage(1), 200);
                            Log.d(TAG, "MotionEvent.ACTION_UP");
                            scrollViewListener.onStop();
                            ObservableScrollView.this.setFinish(true);
                        }
                    }
                    break;
                default:
                    break;
            }
                
            return false;
        }
    };
    
    /**
     * Returns false so the default key handling still runs after the listener is notified.
     */
    OnKeyListener onKeyListener = new OnKeyListener() {
        
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if(scrollViewListener != null) {
                scrollViewListener.onKeyDown(keyCode, event);
            }
            return false;
        }
    };
    
  //实例化监听器
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
    
    //当子控件滑动时，调用onScrollChanged接口函数
    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        
        if(scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
        
        // Fires only on a downward crossing between two consecutive callbacks. For example, 1500
        // to 1540 fires, but 1540 to 1600 and any upward move do not.
        if(((getScrollY() >= 1536) && (myOldY < 1536)) || (((getScrollY() >= 3072) && (myOldY < 3072)))) {
            if(scrollViewListener != null) {
                scrollViewListener.onNext();
                Log.d(TAG, "scrollViewListener.onNext()");
            }
        } 
        // Kept after the test so the next call compares against this offset.
        myOldY = getScrollY();
    }
    
    //获取可滚动内容的总高度
    public int getTotalVerticalScrollRange() {  
        // Exposes the protected computeVerticalScrollRange to callers outside the view.
        return computeVerticalScrollRange();  
    } 
    
    //获取已经滑动的高度
    @Override
    public int computeVerticalScrollOffset() {
        // Overridden only to make the offset readable as a public method.
        return super.computeVerticalScrollOffset();
    }
        
    /**
     * Called only from getView(), after a child has been found.
     */
    private void init() {
        setOnTouchListener(onTouchListener);
        setOnKeyListener(onKeyListener);
        
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                
                
                switch (msg.what) {
                    case 1:                       
                        // Bottom wins when the child's height is no more than offset plus viewport
                        // height. Content that fits fully therefore reports bottom even at offset
                        // 0.
                        if(view.getMeasuredHeight() <= getScrollY() + getHeight()) {    
                            if(scrollViewListener != null) {
                                scrollViewListener.onBottom();
                            }
                        } else if (getScrollY() == 0) {
                            if(scrollViewListener != null) {
                                scrollViewListener.onTop();
                            }
                        } else {
                            if(scrollViewListener != null) {
                                scrollViewListener.onScroll();
                            }
                        }
                        
                        if(isScrolling) {
                            isScrolling = false;
                            
                            if(scrollViewListener != null) {
                                scrollViewListener.onStop();
                                Log.d(TAG, "scrollViewListener.onStop()");
                            }
                            
                            return ;
                        }
                        
                        break;
                    default:
                        break;
                }
            }
        };
    }
        
  //获取第一个子控件，并进行判断处理
    public void getView() {
        // Call after the child is added. With no child, no listeners or handler are set up.
        view = getChildAt(0);
        if(view != null) {
            init();
        }
    }
    
    
    public boolean getFinish() {
        return isFinish;
    }
    
    public void setFinish(boolean isfinish) {
        isFinish = isfinish;
    }
}
