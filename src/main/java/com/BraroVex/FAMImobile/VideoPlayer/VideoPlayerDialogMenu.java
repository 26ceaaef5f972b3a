/*
 * A context menu dialog whose labels come from string resources. setType fills the list for a
 * video (0) or an image (1) and leaves out editing actions in view-only mode. It creates the
 * adapter on its first call. onCreate attaches that adapter and the listener given to
 * setItemClick, so both setters must run before the dialog is first shown.
 */
package com.BraroVex.FAMImobile.VideoPlayer;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.util.ArrayList;

/*
 * 選單Dialog
 */
public class VideoPlayerDialogMenu extends AlertDialog{
	/************* constant *************/
	private final String TAG = "VideoPlayerDialogMenu";//查log tag
	
	/**
	 * Labels are resolved once in the constructor; setType never adds ROTATE_LEFT or ROTATE_RIGHT
	 * to the list.
	 */
	public final String ROTATE_LEFT;
	public final String ROTATE_RIGHT;
	public final String WHO_IN_PIC;
	public final String SHARE;
	public final String SAVE_TO;
	public final String INFO;
	public final String SET_AD_ID_PHOTO;
	public final String DELETE;
	public final String CANCEL;
	
	/************* variable *************/
	Context context;
	ListView listview;
	ArrayList<String> list;
	ArrayAdapter<String> adapter;
	/**
	 * Attached only in onCreate, so a listener set after the dialog is created does not reach the
	 * list view.
	 */
	AdapterView.OnItemClickListener  itemClick;
	/** 0:單一影片 1:單一圖片 */
	int type = -1;

	public VideoPlayerDialogMenu(Context c)
	{		
		super(c);
		this.context = c;
		ROTATE_LEFT = context.getResources().getString(R.string.menu_rotate_left);
		ROTATE_RIGHT = context.getResources().getString(R.string.menu_rotate_right);
		WHO_IN_PIC = context.getResources().getString(R.string.menu_rotate_set_attendees);
		SHARE = context.getResources().getString(R.string.menu_rotate_share);
		SAVE_TO = context.getResources().getString(R.string.menu_rotate_save_to);
		INFO = context.getResources().getString(R.string.menu_rotate_info);
		SET_AD_ID_PHOTO = context.getResources().getString(R.string.menu_rotate_set_id_photo);
		DELETE = context.getResources().getString(R.string.menu_rotate_delete);
		CANCEL = context.getResources().getString(R.string.menu_rotate_cancel);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_video_player_dialog_menu);
		
		listview = (ListView) findViewById(R.id.dialog_listview);
		// adapter is still null here unless setType ran beforehand.
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(itemClick);
	}
	/**
	 * 用來確保呼叫端沒有呼叫方法時就有初始化
	 * @param itemClick menu被選到的事件
	 *                   v 元件
	 *                   position  位子
	 *                   id  id
	 * */
	public void setItemClick(AdapterView.OnItemClickListener itemClick)
	{
		this.itemClick = itemClick;
	}

	/**
	 * 用來確保呼叫端沒有呼叫方法時就有初始化
	 * @param type 傳入的選單類別
	 *                  0:影片選單
	 *                  1:圖片選單
	 * */
	public void setType(int type)
	{
		// Calling again with the same type does nothing, so a change in view-only mode between
		// such calls leaves the list as it was.
		if (this.type != type) {

			if ( list == null )
				list = new ArrayList<String>();
			else
				list.clear();

			// Example: an image outside view-only mode gives seven entries (WHO_IN_PIC, SHARE,
			// SAVE_TO, INFO, SET_AD_ID_PHOTO, DELETE, CANCEL), and in view-only mode three
			// (SAVE_TO, INFO, CANCEL). A video gives four or two.
			switch (type) {
			case 0: // video
				if (!BenQUser.getViewOnlyMode())
					list.add(WHO_IN_PIC);
				list.add(SAVE_TO);
				if (!BenQUser.getViewOnlyMode())
					list.add(DELETE);
				list.add(CANCEL);
				break;
			case 1: // image
				if (!BenQUser.getViewOnlyMode()) {
					list.add(WHO_IN_PIC);
					list.add(SHARE);
				}
				list.add(SAVE_TO);
				list.add(INFO);
				if (!BenQUser.getViewOnlyMode())
					list.add(SET_AD_ID_PHOTO);
				if (!BenQUser.getViewOnlyMode())
					list.add(DELETE);
				list.add(CANCEL);
				break;
			// Any other type leaves the list empty but is still stored in this.type.
			default:
				break;
			}

			// The adapter wraps this same list object, so clearing and refilling it and then
			// calling notifyDataSetChanged updates the menu.
			if ( adapter == null ){
				adapter = new ArrayAdapter<String>(this.context, R.layout.widget_video_player_dialog_menu_item, R.id.tv_dialog_menu_item, list);
			}else{
				adapter.notifyDataSetChanged();
			}
			this.type = type;
		}
	}
}
