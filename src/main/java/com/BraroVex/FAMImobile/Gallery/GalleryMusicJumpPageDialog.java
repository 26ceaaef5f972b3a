/*
 * Lets the user type a track number from 1 to the total shown, then stores the zero-based index in
 * GalleryChooseMusic.nowNumber and hands it to a SetMusicPage callback when the button is pressed.
 * init fills the fields found in onCreate, so it must run after show. setSetMusicPage must be
 * called before the button is pressed.
 */
package com.BraroVex.FAMImobile.Gallery;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;

public class GalleryMusicJumpPageDialog extends Dialog {
	private EditText input;
	private Button cancel;
	private TextView total;
	private SetMusicPage set;
	/**
	 * Last accepted one-based number; it keeps its value when later input is rejected.
	 */
	public int number;
	public GalleryMusicJumpPageDialog(Context context) {
		super(context);
		this.context = context;
	}

	private Context context;
	/**
	 * A valid entry such as 5 with a total of 12 sets nowNumber to 4. Empty input, 0 or a number
	 * above the total leaves nowNumber unchanged, yet the callback still runs with that old value.
	 * Non-numeric text makes Integer.valueOf throw NumberFormatException.
	 */
	private View.OnClickListener cancelClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!input.getText().toString().trim().equals("")){
				if (Integer.valueOf(input.getText().toString().trim()) > 0
						&& Integer.valueOf(input.getText().toString().trim()) <= Integer
								.valueOf(total.getText().toString())){
					number = Integer.valueOf(input.getText().toString().trim());
					GalleryChooseMusic.nowNumber = number-1;
					Log.v("GalleryMusicJumpPageDialog", "="+GalleryChooseMusic.nowNumber);
				}
			}
			set.setMusicPage(GalleryChooseMusic.nowNumber);
			dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflate the layout for this dialog
		setContentView(R.layout.widget_gallery_albums_jump_page_dialog);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		cancel = (Button) findViewById(R.id.close_btn);
		input = (EditText) findViewById(R.id.startpage);
		total = (TextView) findViewById(R.id.total_page);
		cancel.setOnClickListener(cancelClick);
	}

	public void init(String nowPage, String totalPage){
		input.setText(nowPage);
		total.setText(totalPage);
		input.selectAll();
	}
	
	public void setSetMusicPage(SetMusicPage set){
		this.set = set;
	}
	
	public interface SetMusicPage{
		public void setMusicPage(int page);
	}
	
}
