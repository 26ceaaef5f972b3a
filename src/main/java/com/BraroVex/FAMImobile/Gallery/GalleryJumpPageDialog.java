package com.BraroVex.FAMImobile.Gallery;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.common.CenterToast;

/**
 * Jump Page Dialog Class. 
 * View a dialog for GalleryJumpPage button
 */
public class GalleryJumpPageDialog extends Dialog {
	/**
	 * Dialog for entering a page number. The close button both applies the entry and dismisses the
	 * dialog.
	 */
	private EditText input;
	private Button cancel;
	private TextView total;
	private SetPage set;
	/**
	 * Jump Page Dialog Class Constructor.
	 * 
	 * @param context
	 *            the context(activity)
	 */
	public GalleryJumpPageDialog(Context context) {
		super(context);
		this.context = context;
	}

	private Context context;
	/**
	 * Blank input only dismisses. A number from 1 to total calls setPage; for example, with total
	 * "12", "5" gives setPage(5). A value such as 0 or 13 goes to CenterToast instead. Both texts
	 * must be plain integers, or Integer.valueOf throws NumberFormatException.
	 */
	private View.OnClickListener cancelClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!input.getText().toString().trim().equals("")) {
				if (Integer.valueOf(input.getText().toString().trim()) > 0
						&& Integer.valueOf(input.getText().toString().trim()) <= Integer
								.valueOf(total.getText().toString())) {
					// setSetPage must have been called first, or this throws a
					// NullPointerException.
					set.setPage(Integer.valueOf(input.getText().toString()
							.trim()));
				} else {
					CenterToast.makeText(
							GalleryJumpPageDialog.this.context,
							GalleryJumpPageDialog.this.context.getResources()
									.getString(
											R.string.jump_dialog_no_this_page))
							;
				}
			}
			dismiss();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflate the layout for this dialog
		setContentView(R.layout.widget_gallery_albums_jump_page_dialog);
		// The transparent window background leaves only the layout's own drawing visible.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		cancel = (Button) findViewById(R.id.close_btn);
		input = (EditText) findViewById(R.id.startpage);
		total = (TextView) findViewById(R.id.total_page);
		cancel.setOnClickListener(cancelClick);
	}
	/**
	 * You can call this Method to Initial the Dialog.
	 * set the current page and the total page
	 * 
	 * @param nowPage
	 *            when show the GalleryJumpPage Dialog,current the page photo
	 * @param totalPage
	 *            when show the GalleryJumpPage Dialog,the total page photos
	 */
	public void init(String nowPage, String totalPage) {
		// Call this after show(), because the views are looked up in onCreate. selectAll lets
		// typing replace the current page.
		input.setText(nowPage);
		total.setText(totalPage);
		input.selectAll();
	}
	/**
	 * The user can call this Method to define the SetPage after GalleryJumpPage
	 * 
	 * @param set
	 *            the SetPage interface object
	 */
	public void setSetPage(SetPage set) {
		this.set = set;
	}
	/**
	 * This is an interface that can call Method setPage
	 * Use to setting the page when use GalleryJumpPage
	 * 
	 */
	public interface SetPage {
		
		/**
		 * The user can define the Method on the code
		 * This Method is called when the GalleryJumpPage Listener access. 
		 */
		public void setPage(int page);
	}

}
