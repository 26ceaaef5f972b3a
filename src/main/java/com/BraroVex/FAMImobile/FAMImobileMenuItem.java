/*
 * A custom menu button built from XML attributes: a normal image, a pressed image and a label. The
 * two-argument constructor reads the attributes and calls init, which inflates the layout and
 * attaches the touch handler. A press swaps in the pressed image, white text and a press
 * background. Release restores the normal look and notifies the registered
 * ItemCheckedChangedListener.
 */
package com.BraroVex.FAMImobile;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FAMImobileMenuItem extends RelativeLayout {
	private String TAG = "FAMImobileMenuItem";
	private Context mContext;
	private Button tb_menu_item = null;
	private ImageView iv_menu_image = null;
	private TextView tv_menu_text = null;

	private Drawable drawable_menu_item = null;
	private Drawable drawable_menu_item_focus = null;
	private String menu_text = "";

	private View contentview = null;
	/**
	 * Opaque ARGB colors: a dark blue-grey label normally and white while pressed.
	 */
	private final int textColorNormal = 0xff2b2f4b;
	private final int textColorFocus = 0xffffffff;

	private ItemCheckedChangedListener itemCheckedlistener = null;

	public FAMImobileMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		// Attribute indices 0, 1 and 2 are read as normal drawable, pressed drawable and label
		// text.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FAMImobileMenuItem);
		drawable_menu_item = a.getDrawable(0);
		drawable_menu_item_focus = a.getDrawable(1);
		menu_text = (String) a.getText(2);
		a.recycle();
		init(mContext);
	}

	/**
	 * This constructor neither reads attributes nor calls init, so no child views or touch handler
	 * are set up through it.
	 */
	public FAMImobileMenuItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(Context context) {
		// The null checks let init run again without inflating twice. Listeners, image and text
		// are still reapplied each time.
		if (contentview == null) {
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentview = li.inflate(R.layout.widget_fami_mobile_menu_item, this, true);
		}
		if (tb_menu_item == null) {
			tb_menu_item = (Button) contentview.findViewById(R.id.tb_menu_toggle);
		}

		tb_menu_item.setOnTouchListener(touchListener);
		// The empty click listener makes the button clickable, so it takes the down event and then
		// receives the up or cancel that follows.
		tb_menu_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});

		if (iv_menu_image == null) {
			iv_menu_image = (ImageView) contentview.findViewById(R.id.iv_menu_image);
		}
		iv_menu_image.setImageDrawable(drawable_menu_item);
		if (tv_menu_text == null) {
			tv_menu_text = (TextView) contentview.findViewById(R.id.tv_menu_text);
		}
		tv_menu_text.setText(menu_text);
	}

	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				iv_menu_image.setImageDrawable(drawable_menu_item_focus);
				tv_menu_text.setTextColor(textColorFocus);
				tb_menu_item.setBackgroundResource(R.drawable.press);
				break;
			// Up fires the notification wherever the finger is lifted, even outside the button.
			// Cancel only restores the look.
			case MotionEvent.ACTION_UP:

				iv_menu_image.setImageDrawable(drawable_menu_item);
				tv_menu_text.setTextColor(textColorNormal);
				tb_menu_item.setBackgroundColor(Color.TRANSPARENT);
				if (itemCheckedlistener != null) {
					itemCheckedlistener.notifyChanged(FAMImobileMenuItem.this);
				}
				break;
			case MotionEvent.ACTION_CANCEL:

				iv_menu_image.setImageDrawable(drawable_menu_item);
				tv_menu_text.setTextColor(textColorNormal);
				tb_menu_item.setBackgroundColor(Color.TRANSPARENT);
				break;
			default:
				break;
			}
			// Returning false lets the button carry on with its own touch handling after this
			// visual update.
			return false;
		}
	};

	public void setOnItemCheckedListener(ItemCheckedChangedListener listener) {
		itemCheckedlistener = listener;
	}

	/* Method for item checked listener */
	public interface ItemCheckedChangedListener {
		void notifyChanged(FAMImobileMenuItem item);
	}
}
