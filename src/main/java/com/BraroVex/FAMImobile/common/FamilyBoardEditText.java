/*
 * Wraps an inflated EditText and a counter TextView in a RelativeLayout, set up from XML
 * attributes or setters, and caps the input by its GBK byte length. Each edit runs through the
 * text watcher. beforeTextChanged records whether the old text was already over LIMIT, and
 * afterTextChanged strips forbidden characters, trims overflow and updates the counter. It then
 * calls chageAlpha, which enables or dims the controls registered through the public chageAlpha
 * overloads and tells the OnTextChangedListener. Focus, click and editor-action listeners switch
 * backgrounds, show the counter and keyboard, and forward events to the optional OnFB listeners,
 * while `full`, shared by the watcher and dispatchKeyEventPreIme, holds the last text seen so Back
 * can re-trim it.
 */
package com.BraroVex.FAMImobile.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;

import java.io.UnsupportedEncodingException;

public class FamilyBoardEditText extends RelativeLayout {

	private final String TAG = "FamilyBoardEditText";
	private final String GBK = "GBK";

	private Context context;
	private View contentview;
	private TextView tv;
	private EditText et;
	private Button[] btnArray;
	private TextView[] tvArray;
	private ImageButton[] imgBtnArray;

	private String text = null;
	private String hint = null;
	/**
	 * Maximum GBK byte length, 0 when the attribute is absent; a negative value skips trimming in
	 * the watcher and on Back.
	 */
	private int LIMIT;
	private boolean showLimit = true;

	private boolean singleLine = false;
	/**
	 * When true, the watcher removes every character listed in illegalStrs as soon as it appears.
	 */
	private boolean noEntryStr = true;

	/**
	 * Set at the start of each afterTextChanged call, before that call deletes anything; nested
	 * watcher calls caused by those deletions overwrite it.
	 */
	private String full;

	private int gravity;
	private int inputType;

	private int bgNormal = R.drawable.setting_textfield_bg_normal;
	private int bgFocus = R.drawable.setting_textfield_bg_focused;
	private int bgTyping = R.drawable.setting_textfield_bg_typing;

	public FamilyBoardEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		if (contentview == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentview = inflater.inflate(
					R.layout.widget_family_board_edittext, this, true);
		}
		et = (EditText) contentview.findViewById(R.id.et_familyboar_edittext);
		tv = (TextView) contentview.findViewById(R.id.tv_familyboar_edittext);
		// Listeners are attached before init runs, so the setText inside init already passes
		// through the watcher and sets full.
		et.setOnFocusChangeListener(etFoucs);
		et.addTextChangedListener(etTextWatcher);
		et.setOnClickListener(click);
		TypedArray arr = context.obtainStyledAttributes(attrs,
				R.styleable.FamilyBoardEditText);
		// Attributes are read by position in the FamilyBoardEditText styleable array, so these
		// indexes must follow its order; inputType falls back to the EditText's current type.
		text = arr.getString(0);
		hint = arr.getString(1);
		LIMIT = arr.getInt(2, 0);
		showLimit = arr.getBoolean(3, true);
		singleLine = arr.getBoolean(4, false);
		gravity = arr.getInt(5, Gravity.LEFT | Gravity.CENTER_VERTICAL);
		inputType = arr.getInt(6, et.getInputType());

		arr.recycle();
		init();

	}

	/**
	 * Reapplies every stored field to the inner EditText, and the text becomes the attribute text
	 * or empty, replacing anything already typed.
	 */
	public void init() {
		et.setBackgroundResource(bgNormal);
		if (showLimit) {
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
		if (text != null) {
			et.setText(text);
		} else {
			et.setText("");
		}
		if (hint != null) {
			et.setHint(hint);

		}
		if (LIMIT >= 0) {
			tv.setText(String.valueOf(LIMIT));
		} else {
			tv.setText("");
		}

		et.setSingleLine(singleLine);
		et.setGravity(gravity);
		et.setInputType(inputType);
	}

	public void setClick(OnClickListener click) {
		et.setOnClickListener(click);
	}

	public void addTextChangedListener(TextWatcher etTextWatcher) {
		et.addTextChangedListener(etTextWatcher);
	}

	@Override
	public void setGravity(int gravity) {
		et.setGravity(gravity);
	}

	@Override
	public int getGravity() {
		return et.getGravity();
	}

	public void setInputType(int inputType) {
		this.inputType = inputType;
		et.setInputType(inputType);
	}

	public int getInputType() {
		return et.getInputType();
	}

	public void setSelection(int index) {
		et.setSelection(index);
	}

	public int getSelectionEnd() {
		return et.getSelectionEnd();
	}

	public int getSelectionStart() {
		return et.getSelectionStart();
	}

	/**
	 * Only the counter shows the new limit; the existing text is not re-measured until the next
	 * edit.
	 */
	public void setLimit(int limit) {
		this.LIMIT = limit;
		tv.setText(String.valueOf(limit));
	}

	public int getLimit() {
		return LIMIT;
	}

	@Override
	public void setEnabled(boolean enabled) {
		et.setEnabled(enabled);
	}

	@Override
	public boolean isEnabled() {
		return et.isEnabled();
	}

	/**
	 * Changes visibility only; unlike setShowLimit it leaves showLimit as is, so focus changes and
	 * the watcher keep following the old flag.
	 */
	public void setLimitVisibility(boolean show) {
		if (show) {
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	public boolean getLimitVisibility() {
		return tv.getVisibility() == View.VISIBLE ? true : false;
	}

	public void setSingleLine(boolean singleLine) {
		this.singleLine = singleLine;
		et.setSingleLine(singleLine);
	}

	public boolean getSingleLine() {
		return singleLine;
	}

	public void setShowLimit(boolean isShow) {
		this.showLimit = isShow;
		if (isShow) {
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	public boolean getShowLimit() {
		return showLimit;
	}

	public void setHint(String hint) {
		et.setHint(hint);
	}

	public CharSequence getHint() {
		return et.getHint();
	}

	/**
	 * Goes through the text watcher like any edit, so the text may lose forbidden characters or be
	 * trimmed to LIMIT.
	 */
	public void setText(String text) {
		et.setText(text);
	}

	public String getText() {
		return et.getText().toString();
	}

	private OnFBFocusChangeListener mOnFBFocusChangeListener;
	private OnFBEditorActionListener mOnFBEditorActionListener;
	private OnTextChangedListener mTextChangedListener;

	/**
	 * True when the text before an edit was already over LIMIT, which makes afterTextChanged leave
	 * that edit untouched.
	 */
	private boolean limitMax = false;

	private TextWatcher etTextWatcher = new TextWatcher() {

		// characters that are removed from the input as soon as they are typed
		private final String[] illegalStrs = { "\\", "/", ":", "*", "?", "\"",
				"<", ">", "|", "!", };

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Only when focused, so text set from code on an unfocused field keeps its normal
			// background.
			if (et.isFocused()) {
				et.setBackgroundResource(bgTyping);
				et.setTextColor(Color.BLACK);
				et.setCursorVisible(true);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			try {
				// GBK counts ASCII as one byte and Chinese characters as two, so "ab中" measures 4.
				if (s.toString().getBytes(GBK).length > LIMIT) {
					limitMax = true;
				} else {
					limitMax = false;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		public void afterTextChanged(Editable s) {

			full = et.getText().toString();
			if (noEntryStr) {
				// Only the first occurrence of the first forbidden character found is deleted
				// before returning; the delete fires this watcher again, so any further forbidden
				// characters are removed by the nested calls.
				for (int i = 0; i < illegalStrs.length; i++) {
					if (full.contains(illegalStrs[i])) {
						int ind = full.indexOf(illegalStrs[i]);
						s.delete(ind, ind + 1);
						CenterToast.makeText(
								context,
								String.format(
										context.getResources().getString(
												R.string.edittext_input_error),
										illegalStrs[i]));
						return;
					}
				}
			}

			if (showLimit) {
				try {
					if (limitMax) {
						// text was already over the limit before this change
					} else {
						int posA = Selection.getSelectionStart(s);
						int posB = Selection.getSelectionEnd(s);
						int selLen = posA - posB;

						// Empty text shows the full LIMIT on the counter and dims the registered
						// controls.
						if (s.toString().getBytes(GBK).length == 0) {
							tv.setText(String.valueOf(LIMIT));
							chageAlpha(0x66);
						} else if (LIMIT >= 0 && s.toString().getBytes(GBK).length > LIMIT) {
							// trim characters before the cursor until the GBK byte length fits
							int index = et.getSelectionStart();
							// Example: LIMIT 3 and "ab中" (4 bytes) with the cursor at 3, so
							// deleting index 2 leaves "ab" at 2 bytes; when index reaches 0 it
							// wraps to the end, so the loop keeps shrinking the text.
							while (s.toString().getBytes(GBK).length > LIMIT) {
								if (index <= 0) {
									index = s.length();
								}
								s.delete(index - 1, index);
								index--;
							}
							tv.setText(String.valueOf(LIMIT
									- full.getBytes(GBK).length));
							chageAlpha(s.length() == 0 ? 0x66 : 0xff);

						} else {
							// With LIMIT 10 and "ab中", the counter shows 6.
							tv.setText(String.valueOf(LIMIT
									- s.toString().getBytes(GBK).length));
							chageAlpha(0xff);
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				// Without a limit, the controls simply follow whether the text is empty.
				if (s.length() != 0) {
					chageAlpha(0xff);
				} else {
					chageAlpha(0x66);
				}
			}
		};
	};

	/**
	 * The counter is visible only while the field has focus when showLimit is on, and the
	 * forwarded callback receives this layout rather than the EditText.
	 */
	private OnFocusChangeListener etFoucs = new OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				et.setBackgroundResource(bgTyping);
				et.setTextColor(Color.BLACK);
				if (showLimit) {
					tv.setVisibility(View.VISIBLE);
				}
			} else {
				et.setBackgroundResource(bgNormal);
				et.setTextColor(Color.BLACK);
				if (showLimit) {
					tv.setVisibility(View.GONE);
				}
			}

			if (mOnFBFocusChangeListener != null)
				mOnFBFocusChangeListener.onFocusChange(
						FamilyBoardEditText.this, hasFocus);
		};
	};

	private OnClickListener click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			setClickNew();
		}
	};

	/**
	 * Installed by setClickNew; returning true consumes the action, so the EditText does no
	 * default handling after the keyboard is hidden and the action forwarded.
	 */
	private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			if (mOnFBEditorActionListener != null)
				mOnFBEditorActionListener.onEditorAction(
						FamilyBoardEditText.this, actionId, event);

			return true;
		}
	};

	public void setnoEntryStr(boolean noEntryStr) {
		this.noEntryStr = noEntryStr;
	}

	public void setCursorVisible(boolean visible) {
		et.setCursorVisible(visible);
	}

	/**
	 * Registers the buttons that the private chageAlpha(int) updates later and sets them at once:
	 * 0x66 alpha (about 40%) and disabled when the text is empty, otherwise 0xff and enabled. Each
	 * call replaces the previous Button set.
	 */
	public void chageAlpha(Button... btns) {
		this.btnArray = btns;
		if (btnArray != null) {
			if (et.getText().toString().equals("")) {
				for (Button b : btnArray) {
					b.getBackground().setAlpha(0x66);
					b.setEnabled(false);
					b.setFocusable(false);
				}
				return;
			}
			for (Button b : btnArray) {
				b.getBackground().setAlpha(0xff);
				b.setEnabled(true);
				b.setFocusable(true);
			}
		}
	}

	/**
	 * Same rule as the Button overload, applied to the background of each TextView.
	 */
	public void chageAlpha(TextView... tvs) {
		this.tvArray = tvs;
		if (tvArray != null) {
			if (et.getText().toString().equals("")) {
				for (TextView t : tvArray) {
					t.getBackground().setAlpha(0x66);
					t.setEnabled(false);
					t.setFocusable(false);
				}
				return;
			}
			for (TextView t : tvArray) {
				t.getBackground().setAlpha(0xff);
				t.setEnabled(true);
				t.setFocusable(true);
			}
		}
	}

	/**
	 * Same rule as the Button overload, but both the image alpha and the background alpha change.
	 */
	public void chageAlpha(ImageButton... btns) {
		this.imgBtnArray = btns;
		if (imgBtnArray != null) {
			if (et.getText().toString().equals("")) {
				for (ImageButton b : imgBtnArray) {
					b.setAlpha(0x66);
					b.getBackground().setAlpha(0x66);
					b.setEnabled(false);
					b.setFocusable(false);
				}
				return;
			}
			for (ImageButton b : imgBtnArray) {
				b.setAlpha(0xff);
				b.getBackground().setAlpha(0xff);
				b.setEnabled(true);
				b.setFocusable(true);
			}
		}
	}

	/**
	 * Only 0xff enables the controls, and the watcher passes 0x66 for empty text; all three
	 * registered sets are updated before OnTextChangedListener receives the same flag.
	 */
	private void chageAlpha(int alpha) {
		boolean enable = false;
		if (alpha == 0xff) {
			enable = true;
		}
		if (btnArray != null) {
			for (Button b : btnArray) {
				b.getBackground().setAlpha(alpha);
				b.setEnabled(enable);
				b.setFocusable(enable);
				b.setClickable(enable);
			}
		}
		if (tvArray != null) {
			for (TextView t : tvArray) {
				t.getBackground().setAlpha(alpha);
				t.setEnabled(enable);
				t.setFocusable(enable);
				t.setClickable(enable);
			}
		}

		if (imgBtnArray != null) {
			for (ImageButton b : imgBtnArray) {
				b.setAlpha(alpha);
				b.getBackground().setAlpha(alpha);
				b.setEnabled(enable);
				b.setFocusable(enable);
				b.setClickable(enable);
			}
		}

		if (mTextChangedListener != null) {
			mTextChangedListener.OnTextChanged(FamilyBoardEditText.this, enable);
		}
	}

	/**
	 * Acts only if the EditText already has focus: it moves the cursor to the end, shows the
	 * counter and keyboard, and installs editorListener.
	 */
	public void setClickNew() {
		if (et.isFocused()) {
			et.setTextColor(Color.BLACK);
			et.setCursorVisible(true);
			et.setSelection(et.getText().toString().length());
			if (showLimit) {
				tv.setVisibility(View.VISIBLE);
			}
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(et, 0);
			et.setOnEditorActionListener(editorListener);
		}
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {

		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// On Back while the input method is active and LIMIT is not negative, the last text seen
		// by the watcher is cut from
		// its end until it fits LIMIT. The cursor is then put at the end. Returning super keeps
		// the normal Back handling.
		if (showLimit && LIMIT >= 0 && imm.isActive()
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Example: LIMIT 3 and full "ab中" drop one character to "ab", so the counter shows 1;
			// the setText below runs the watcher again, and the down and up events of Back each
			// repeat this.
			try {
				while (full.getBytes(GBK).length > LIMIT) {
					full = full.substring(0, full.length() - 1);
				}
				tv.setText(String.valueOf(LIMIT - full.getBytes(GBK).length));
				et.setText(full);
				et.setSelection(et.getText().toString().length());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return super.dispatchKeyEventPreIme(event);
	}

	public void setOnFBEditorActionListener(
			OnFBEditorActionListener mEditorListener) {
		this.mOnFBEditorActionListener = mEditorListener;
	}

	public static interface OnFBEditorActionListener {
		public boolean onEditorAction(FamilyBoardEditText v, int actionId,
				KeyEvent event);
	}

	public void setOnFBFocusChangeListener(
			OnFBFocusChangeListener mFocusChangeListene) {
		this.mOnFBFocusChangeListener = mFocusChangeListene;
	}

	public static interface OnFBFocusChangeListener {
		public void onFocusChange(FamilyBoardEditText v, boolean hasFocus);
	}

	public void setLimitTextSize(float size) {
		tv.setTextSize(size);
	}

	public void setOnTextChangedListener(
			OnTextChangedListener mTextChangedListener) {
		this.mTextChangedListener = mTextChangedListener;
	}

	public static interface OnTextChangedListener {
		public void OnTextChanged(FamilyBoardEditText v, boolean Enabled);
	}

	public EditText getEditText() {
		return this.et;
	}

	/**
	 * Runs init again, so the text and counter are reset to their attribute values as well.
	 */
	public void setBackgroundResource(int bgNormal, int bgFocus, int bgTyping) {
		this.bgNormal = bgNormal;
		this.bgFocus = bgFocus;
		this.bgTyping = bgTyping;
		init();
	}
}
