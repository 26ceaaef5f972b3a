/*
 * Callbacks from ObservableScrollView: raw scroll changes, bottom/top/middle after lift-off,
 * threshold crossings, stops and key presses.
 */
package com.BraroVex.FAMImobile.FAMIScroll;

import android.view.KeyEvent;

public interface ScrollViewListener {
    public void onScrollChanged(ObservableScrollView oScrollView, int x, int y, int oldx, int oldy);
    public void onBottom();
    public void onTop();
    public void onScroll();
    public void onNext();
    public void onStop();
    public void onKeyDown(int keyCode,KeyEvent event);
}
