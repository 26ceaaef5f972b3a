/*
 * Shows the family board messenger screen, where a button opens the app menu dialog and voice
 * recognition results become search text for that dialog. Each button press dismisses and drops
 * any menu dialog already held, then creates and shows a new one, so menuDialog always refers to
 * the latest menu. onActivityResult handles only results tagged with the voice request code: their
 * candidates go to the current menu dialog, or an error toast appears when nothing was recognized.
 */
package com.BraroVex.FAMImobile.Message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.BraroVex.FAMImobile.FAMImobileMenu;
import com.BraroVex.FAMImobile.R;

import java.util.ArrayList;

public class FamiMessage extends Activity {
	private Button btnShowMenu;
	private FAMImobileMenu menuDialog = null;
	FamiMessageContent mFamiMessageContent;
	/**
	 * Results that carry this code are the only ones onActivityResult handles.
	 */
	private final int VOICE_RECOGNITION_REQUEST_CODE_SEARCH = 0x1009;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_family_board_messenger);
        
      //顯示Menu
		btnShowMenu = (Button)findViewById(R.id.btn_show_menu);
		btnShowMenu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The old dialog is dismissed before the reference is replaced, so two menus never
				// stay on screen together.
				if (menuDialog != null) {
					if (menuDialog.isShowing()) {
						menuDialog.dismiss();
					}
					menuDialog = null;
				}

				menuDialog = new FAMImobileMenu(FamiMessage.this);
				menuDialog.show();
			}
		});
        
       
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case VOICE_RECOGNITION_REQUEST_CODE_SEARCH: // 語音
			if (requestCode == VOICE_RECOGNITION_REQUEST_CODE_SEARCH
					&& resultCode == RESULT_OK) {
				// Candidates are joined with no separator, e.g. ["call mom", "call mum"] becomes
				// "call momcall mum".
				String strRet = "";
				ArrayList<String> matches = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

				// join all recognized candidates into one search text
				for (int i = 0; i < matches.size(); i++) {
					strRet += matches.get(i);
				}

				if (strRet.length() > 0) {
					// With no menu dialog open, the recognized text is dropped without any
					// message.
					if(menuDialog != null){
						menuDialog.setSearchText(strRet);
					}
				} else {
					Toast.makeText(this, getResources().getString(R.string.Can_not_recognize), Toast.LENGTH_LONG).show();
				}
			}
			break;
		default:
			break;
		}
		// The superclass is called for every request code, including the voice result handled
		// above.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
