/*
 * Draws five rows of an adapter's numbers centred on the current item, and turns by one item per
 * item height of vertical drag. Every change goes through setCurrentItem, which wraps or clamps
 * the index and tells the listeners. onDraw and onMeasure use the item height derived from the
 * text size.
 */
package com.BraroVex.FAMImobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.BraroVex.FAMImobile.widget.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of numbers: the current item sits in the middle, dragging turns the wheel.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private NumericWheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int itemHeight;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
		// Twice the 20sp text size, for example 40 pixels at density 1.
		itemHeight = (int) (paint.getTextSize() * 2);
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** Out-of-range indexes wrap round on a cyclic wheel and stop at the ends of another. */
	public void setCurrentItem(int index, boolean animated) {
		if (adapter == null || adapter.getItemsCount() == 0)
			return;
		int count = adapter.getItemsCount();
		// The wrap works for negatives too: with 12 items, -1 gives ((-1 % 12) + 12) % 12 = 11.
		if (cyclic)
			index = ((index % count) + count) % count;
		else
			index = Math.max(0, Math.min(index, count - 1));
		// No notice when the index is unchanged, so setting the starting item 0 calls no listener.
		if (index == currentItem)
			return;
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners)
			listener.onChanged(this, old, currentItem);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for five item heights, reduced by resolveSize if the parent allows less.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null)
			return;
		int count = adapter.getItemsCount();
		int middle = getHeight() / 2;
		// Offsets -2 to 2 around the current item.
		for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
			int index = currentItem + offset;
			if (cyclic)
				index = ((index % count) + count) % count;
			else if (index < 0 || index >= count)
				continue;
			paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
			// Adding a third of the text size to the row centre lowers the baseline so the digits
			// sit roughly centred on their row.
			canvas.drawText(adapter.getItemText(index), getWidth() / 2, middle + offset * itemHeight + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Truncates toward zero; dragging up gives positive steps and moves to later items.
			int steps = (int) ((lastY - event.getY()) / itemHeight);
			if (steps != 0) {
				// Only whole steps are taken off, so the rest carries over: with an item height of
				// 40, a 95-pixel upward drag moves two items and leaves 15.
				lastY -= steps * itemHeight;
				setCurrentItem(currentItem + steps);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
