/*
 * A ListView whose hidden header grows as the user drags down at the top of the list. Released
 * beyond a set height, the header stays open with a progress bar and onRefresh is called; it stays
 * open until stopRefresh closes it. The header's layout height is the only pull state besides the
 * two busy flags. A footer, shown when load-more is enabled, calls onLoadMore on click and stays
 * busy until stopLoadMore.
 */
package com.BraroVex.FAMImobile.customListView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;

/**
 * A ListView that refreshes when pulled down past its header, and loads more from its footer.
 */
public class XListView extends ListView {

	/** Told when the list is pulled to refresh and when more is asked for. */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * Finger travel is divided by this, so a 108-pixel drag opens the header by 60 pixels.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	private final View mHeaderContent;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	private final View mHeaderArrow;
	private final View mHeaderProgressBar;
	private final View mFooterView;
	private final TextView mFooterHint;
	private final View mFooterProgressBar;
	/**
	 * Threshold for a refresh: 60dp in pixels, for example 90 at density 1.5.
	 */
	private final int mRefreshHeight;
	/**
	 * -1 means no drag is under way, so the next move starts from its own position.
	 */
	private float mLastY = -1;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	private boolean mEnablePullLoad;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = header.findViewById(R.id.xlistview_header_progressbar);
		mRefreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		setHeaderHeight(0);
		addHeaderView(header, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgressBar = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		mFooterProgressBar.setVisibility(View.GONE);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			// Cleared before setHeaderHeight so the arrow comes back and the progress bar hides.
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
			mFooterProgressBar.setVisibility(View.GONE);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1)
				mLastY = ev.getRawY();
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header's current height, not a stored offset, tells how far the pull has gone.
			int visible = mHeaderContent.getLayoutParams().height;
			// Applies only at the top of the list with no refresh running, and only while the
			// header is open or the finger moves down; dragging back up shrinks an open header.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0 && (visible > 0 || deltaY > 0)) {
				setHeaderHeight(visible + (int) (deltaY / OFFSET_RADIO));
				mHeaderHint.setText(mHeaderContent.getLayoutParams().height > mRefreshHeight
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				// Consumed without calling super, so the list itself does not scroll while the
				// header moves.
				return true;
			}
			break;
		// Up, cancel and any other action end the drag: past the threshold the header snaps to
		// mRefreshHeight and refreshes, otherwise it closes.
		default:
			mLastY = -1;
			if (!mPullRefreshing && getFirstVisiblePosition() == 0) {
				if (mHeaderContent.getLayoutParams().height > mRefreshHeight) {
					// Set before setHeaderHeight, which reads it to show the progress bar and the
					// loading hint.
					mPullRefreshing = true;
					setHeaderHeight(mRefreshHeight);
					if (mListViewListener != null)
						mListViewListener.onRefresh();
				} else
					setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Never negative, so pulling back up past zero keeps the header closed.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
		mHeaderArrow.setVisibility(mPullRefreshing ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgressBar.setVisibility(mPullRefreshing ? View.VISIBLE : View.INVISIBLE);
		if (mPullRefreshing)
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
	}

	private void startLoadMore() {
		// Ignores clicks while load-more is disabled or while a load is already running.
		if (!mEnablePullLoad || mPullLoading)
			return;
		mPullLoading = true;
		mFooterHint.setText(R.string.xlistview_footer_hint_ready);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		if (mListViewListener != null)
			mListViewListener.onLoadMore();
	}
}
