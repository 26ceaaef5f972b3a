/*
 * Shows a dialog for picking slideshow background music from three items named by string
 * resources, a file stored under the "SDMusic" preference, or a further chooser dialog. On
 * creation, setView reads the "slideshowSetting" preferences and works out which row to mark from
 * the stored "other" value and the static y. It then wires touch, focus and click listeners onto
 * five row layouts. Row clicks update y and the check marks; OK saves y and the matching value
 * back to the preferences. Both OK and Cancel stop the player and open GallerySlideshowOptions,
 * while the fifth row hands off to GalleryChooseMusic instead.
 */
package com.BraroVex.FAMImobile.Gallery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;

/**
 * Class to display Music Selection's Menu to the user.
 */
public class GalleryChooseMusicSet extends AlertDialog {

    /**
     * Log tag for the verbose traces of y and the stored preference values.
     */
    private static final String TAG = "GalleryChooseMusicSet";

    /**
     * Labels of the five rows; each one is recolored as its row is touched or focused, and tv4
     * also shows the file name of the stored SDMusic path.
     */
    private TextView tv1, tv2, tv3, tv4, tv5;

    /**
     * Slideshow options dialog, created anew each time OK or Cancel leaves this dialog.
     */
    private GallerySlideshowOptions GSOdialog;

    /**
     * Preferences file "slideshowSetting", opened in setView; read for "SDMusic" and "other",
     * written for "other" and "musicname".
     */
    private SharedPreferences slideshowData;

    /**
     * Editor taken from slideshowData once in setView; OkEvent writes through it and commits.
     */
    private SharedPreferences.Editor editor;

    /**
     * Keeps the context because setView needs it for preferences and string resources, and the
     * click handlers pass it on to the dialogs they open.
     */
    protected GalleryChooseMusicSet(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Follow-up chooser opened by the fifth row.
     */
    private GalleryChooseMusic gcmDialog;

    /**
     * Created with no data source; every handler that leaves this dialog calls stop then reset,
     * which returns the player to its idle state.
     */
    private MediaPlayer mp = new MediaPlayer();

    /**
     * Static, so the choice outlives this dialog and is read again by the next instance's setView;
     * it starts at 0, and after setView it always holds a value from 1 to 4.
     */
    public static int y;// selected music item (1-4)

    /**
     * Row layouts that carry the click, touch and focus listeners; r5 opens the further chooser.
     */
    private RelativeLayout r1, r2, r3, r4, r5;

    /**
     * Image button in the fifth row; its click goes to Item4Event, selecting the SD file row, not
     * to the chooser that r5 opens.
     */
    private ImageButton img_others;

    /**
     * Check-mark buttons of rows one to four; exactly one shows popup_list_check after setView and
     * after each click on rows one to four.
     */
    private Button img_choose_music_item1, img_choose_music_item2,
            img_choose_music_item3, img_choose_music_item4;

    private Button btnOk, btnCancel;

    /**
     * Opaque white label color while a row is pressed or focused.
     */
    private int textWhite = 0xFFFFFFFF;

    /**
     * Opaque ARGB label color for rows at rest.
     */
    private int textCustom = 0xFF474130;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before the findViewById calls, and the labels must be found
        // before setView, whose listeners and tv4 update use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_galley_choose_music_item);
        tv1 = (TextView) findViewById(R.id.tv_choose_music_item1);
        tv2 = (TextView) findViewById(R.id.tv_choose_music_item2);
        tv3 = (TextView) findViewById(R.id.tv_choose_music_item3);
        tv4 = (TextView) findViewById(R.id.tv_choose_music_item4);
        tv5 = (TextView) findViewById(R.id.tv_choose_music_item5);
        setView();
    }

    /**
     * Looks up the remaining views, loads preferences, decides which of the four rows is checked
     * and attaches every listener; it runs once from onCreate.
     */
    private void setView() {
        img_choose_music_item1 = (Button) findViewById(R.id.img_choose_music_item1);
        img_choose_music_item2 = (Button) findViewById(R.id.img_choose_music_item2);
        img_choose_music_item3 = (Button) findViewById(R.id.img_choose_music_item3);
        img_choose_music_item4 = (Button) findViewById(R.id.img_choose_music_item4);

        img_others = (ImageButton) findViewById(R.id.img_choose_music_item5);
        btnOk = (Button) findViewById(R.id.Btn_choose_music_ok);
        btnCancel = (Button) findViewById(R.id.Btn_choose_music_Cancel);

        btnCancel.setOnClickListener(CancelEvent);
        btnOk.setOnClickListener(OkEvent);

        // Mode 0 opens the preferences file with private access.
        slideshowData = mContext.getSharedPreferences("slideshowSetting", 0);
        editor = slideshowData.edit();

        // Shows only the file name: a stored path "/music/a.mp3" splits into "", "music" and
        // "a.mp3", and the last piece becomes the fourth row's label.
        if (slideshowData.getString("SDMusic", "") != "") {
            String str[] = slideshowData.getString("SDMusic", "").split("/");
            tv4.setText(str[str.length - 1]);
        }

        Log.v(TAG, "slideshowData.getString(\"other\",\"\")"+"="+slideshowData.getString("other","") );

        img_others.setOnClickListener(Item4Event);

        // Clears all four marks first; the branch further down then checks one.
        img_choose_music_item1
                .setBackgroundResource(R.drawable.popup_list_uncheck);

        img_choose_music_item2
                .setBackgroundResource(R.drawable.popup_list_uncheck);

        img_choose_music_item3
                .setBackgroundResource(R.drawable.popup_list_uncheck);

        img_choose_music_item4
                .setBackgroundResource(R.drawable.popup_list_uncheck);

        r1 = (RelativeLayout) findViewById(R.id.rl_choose_music_item1);
        r2 = (RelativeLayout) findViewById(R.id.rl_choose_music_item2);
        r3 = (RelativeLayout) findViewById(R.id.rl_choose_music_item3);
        r4 = (RelativeLayout) findViewById(R.id.rl_choose_music_item4);
        r5 = (RelativeLayout) findViewById(R.id.rl_choose_music_item5);

        // Splitting an empty value gives a single empty element, so the last index is 0 and the
        // file name compared below is an empty string.
        String str[] = slideshowData.getString("SDMusic", "").split("/");
        Log.v(TAG, "str[str.length-1]="+str[str.length-1] );
        Log.v(TAG, "y="+y );

        // When the previous choice was the SD file, the stored "other" value is only mapped if it
        // equals the current file name; otherwise row 4 stays selected.
        if(y==4){
            if(str[str.length-1].equals(slideshowData.getString("other", "")) ||str[str.length-1]==slideshowData.getString("other", "")){

                    // Maps "other" back to a row by comparing it with the three item strings; an
                    // empty value selects row 4, and any other value leaves y unchanged.
                    if(slideshowData.getString("other", "").equals(mContext.getResources().getString(R.string.string_muiscitem1)) || slideshowData.getString("other", "")==mContext.getResources().getString(R.string.string_muiscitem1)){
                        y=1;
                    }else if(slideshowData.getString("other", "").equals(mContext.getResources().getString(R.string.string_muiscitem2)) || slideshowData.getString("other", "")==mContext.getResources().getString(R.string.string_muiscitem2)){
                        y=2;
                    }else if(slideshowData.getString("other", "").equals(mContext.getResources().getString(R.string.string_muiscitem3)) || slideshowData.getString("other", "")==mContext.getResources().getString(R.string.string_muiscitem3)){
                        y=3;
                    }else if(slideshowData.getString("other", "").equals("") || slideshowData.getString("other", "")=="" || slideshowData.getString("other", "").equals(null)|| slideshowData.getString("other", "")==null){
                        y=4;
                    }

            }else{
                y=4;
            }
        }else{
            // For any earlier choice other than 4, "other" is mapped the same way without the
            // file-name check; if it holds a full path that differs from the three item strings,
            // such as the one OkEvent saves for row 4, no branch matches and y keeps its old
            // value.
            if(slideshowData.getString("other", "").equals(mContext.getResources().getString(R.string.string_muiscitem1)) || slideshowData.getString("other", "")==mContext.getResources().getString(R.string.string_muiscitem1)){
                y=1;
            }else if(slideshowData.getString("other", "").equals(mContext.getResources().getString(R.string.string_muiscitem2)) || slideshowData.getString("other", "")==mContext.getResources().getString(R.string.string_muiscitem2)){
                y=2;
            }else if(slideshowData.getString("other", "").equals(mContext.getResources().getString(R.string.string_muiscitem3)) || slideshowData.getString("other", "")==mContext.getResources().getString(R.string.string_muiscitem3)){
                y=3;
            }else if(slideshowData.getString("other", "").equals("") || slideshowData.getString("other", "")=="" || slideshowData.getString("other", "").equals(null)|| slideshowData.getString("other", "")==null){
                y=4;
            }
        }
        Log.v(TAG, "y="+y );

        // Draws the mark for y; any value outside 1 to 4, such as the initial 0 left untouched by
        // the mapping above, falls to the last branch, which checks row 4 and stores 4 in y.
        if (y == 1) {
            img_choose_music_item1.setBackgroundResource(R.drawable.popup_list_check);
            img_choose_music_item2.setBackgroundResource(R.drawable.popup_list_uncheck);
            img_choose_music_item3.setBackgroundResource(R.drawable.popup_list_uncheck);
            img_choose_music_item4.setBackgroundResource(R.drawable.popup_list_uncheck);
        } else if (y == 2) {
            img_choose_music_item1.setBackgroundResource(R.drawable.popup_list_uncheck);
            img_choose_music_item2.setBackgroundResource(R.drawable.popup_list_check);
            img_choose_music_item3.setBackgroundResource(R.drawable.popup_list_uncheck);
            img_choose_music_item4.setBackgroundResource(R.drawable.popup_list_uncheck);
        } else if (y == 3) {
            img_choose_music_item1.setBackgroundResource(R.drawable.popup_list_uncheck);
            img_choose_music_item2.setBackgroundResource(R.drawable.popup_list_uncheck);
            img_choose_music_item3.setBackgroundResource(R.drawable.popup_list_check);
            img_choose_music_item4.setBackgroundResource(R.drawable.popup_list_uncheck);
        } else if (y == 4) {
            img_choose_music_item1.setBackgroundResource(R.drawable.popup_list_uncheck);
            img_choose_music_item2.setBackgroundResource(R.drawable.popup_list_uncheck);
            img_choose_music_item3.setBackgroundResource(R.drawable.popup_list_uncheck);
            img_choose_music_item4.setBackgroundResource(R.drawable.popup_list_check);
        } else {
            img_choose_music_item1.setBackgroundResource(R.drawable.popup_list_uncheck);
            img_choose_music_item2.setBackgroundResource(R.drawable.popup_list_uncheck);
            img_choose_music_item3.setBackgroundResource(R.drawable.popup_list_uncheck);
            img_choose_music_item4.setBackgroundResource(R.drawable.popup_list_check);
            y = 4;
        }

        // Returning false leaves the event unconsumed so the row's click listener still fires; the
        // label turns white on press and goes back to textCustom on any later action such as move,
        // up or cancel.
        r1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tv1.setTextColor(textWhite);
                        break;
                    default:
                        tv1.setTextColor(textCustom);
                        break;
                }
                return false;
            }
        });

        // Gives the same highlight when the row gains keyboard or D-pad focus, and removes it when
        // focus leaves.
        r1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tv1.setTextColor(textWhite);
                } else {
                    tv1.setTextColor(textCustom);
                }
            }
        });

        // Rows two to five repeat the same press and focus coloring, each with its own label.
        r2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tv2.setTextColor(textWhite);
                        break;
                    default:
                        tv2.setTextColor(textCustom);
                        break;
                }
                return false;
            }
        });

        r2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tv2.setTextColor(textWhite);
                } else {
                    tv2.setTextColor(textCustom);
                }
            }
        });

        r3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tv3.setTextColor(textWhite);
                        break;
                    default:
                        tv3.setTextColor(textCustom);
                        break;
                }
                return false;
            }
        });

        r3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tv3.setTextColor(textWhite);
                } else {
                    tv3.setTextColor(textCustom);
                }
            }
        });

        r4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tv4.setTextColor(textWhite);
                        break;
                    default:
                        tv4.setTextColor(textCustom);
                        break;
                }
                return false;
            }
        });

        r4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tv4.setTextColor(textWhite);
                } else {
                    tv4.setTextColor(textCustom);
                }
            }
        });

        r5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tv5.setTextColor(textWhite);
                        break;
                    default:
                        tv5.setTextColor(textCustom);
                        break;
                }
                return false;
            }
        });

        r5.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tv5.setTextColor(textWhite);
                } else {
                    tv5.setTextColor(textCustom);
                }
            }
        });

        // Rows one to four select an item in place; row five leaves for GalleryChooseMusic.
        r1.setOnClickListener(Item1Event);

        r2.setOnClickListener(Item2Event);

        r3.setOnClickListener(Item3Event);

        r4.setOnClickListener(Item4Event);

        r5.setOnClickListener(Item5Event);
    }

    /**
     * Set by the constructor before onCreate runs, so it is ready for setView and the handlers.
     */
    private Context mContext;

    /**
     * The Event for Cancel Button, goto the GallerySlideshowOptions page
     */
    private View.OnClickListener CancelEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GSOdialog = new GallerySlideshowOptions(mContext);
            GSOdialog.show();
            dismiss();
            mp.stop();
            mp.reset();
        }
    };

    /**
     * The Event for Ok Button, goto the GallerySlideshowOptions page, and
     * update the parameter
     */
    private View.OnClickListener OkEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (y == 1) {
                editor.putString("other", mContext.getResources().getString(R.string.string_muiscitem1));
            } else if (y == 2) {
                editor.putString("other", mContext.getResources().getString(R.string.string_muiscitem2));
            } else if (y == 3) {
                editor.putString("other", mContext.getResources().getString(R.string.string_muiscitem3));
            } else if (y == 4) {
                editor.putString("other", slideshowData.getString("SDMusic", ""));
            }
            editor.putInt("musicname", y);
            // commit writes synchronously, so the values are stored before this dialog closes and
            // the options dialog is shown.
            editor.commit();
            dismiss();
            mp.stop();
            mp.reset();

            GSOdialog = new GallerySlideshowOptions(mContext);
            GSOdialog.show();
        }
    };

    /**
     * Marks row one and tries to start looping playback; no data source is set anywhere in this
     * class, so an IllegalStateException from start or setLooping is printed and the selection
     * still stands.
     */
    private View.OnClickListener Item1Event = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            y = 1;

            img_choose_music_item1.setBackgroundResource(R.drawable.popup_list_check);
            img_choose_music_item2.setBackgroundResource(R.drawable.popup_list_uncheck);
            img_choose_music_item3.setBackgroundResource(R.drawable.popup_list_uncheck);
            img_choose_music_item4.setBackgroundResource(R.drawable.popup_list_uncheck);

            if (null != mp) {
                mp.stop();
            }
            if (null == mp) {
                mp.reset();
            }
            try {
                mp.start();

                mp.setLooping(true);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }
    };

    private View.OnClickListener Item2Event = new View.OnClickListener() {

        // Same as row one, except reset runs before start on every click, returning the player to
        // idle first.
        @Override
        public void onClick(View v) {
            y = 2;
            img_choose_music_item1.setBackgroundResource(R.drawable.popup_list_uncheck);
            img_choose_music_item2.setBackgroundResource(R.drawable.popup_list_check);
            img_choose_music_item3.setBackgroundResource(R.drawable.popup_list_uncheck);
            img_choose_music_item4.setBackgroundResource(R.drawable.popup_list_uncheck);

            if (null != mp) {
                mp.stop();
            }

            try {
                mp.reset();
                mp.start();

                mp.setLooping(true);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener Item3Event = new View.OnClickListener() {

        // Same stop, reset and start sequence as row two, for the third item.
        @Override
        public void onClick(View v) {
            y = 3;
            img_choose_music_item1.setBackgroundResource(R.drawable.popup_list_uncheck);
            img_choose_music_item2.setBackgroundResource(R.drawable.popup_list_uncheck);
            img_choose_music_item3.setBackgroundResource(R.drawable.popup_list_check);
            img_choose_music_item4.setBackgroundResource(R.drawable.popup_list_uncheck);

            if (null != mp) {
                mp.stop();
            }

            try {
                mp.reset();
                mp.start();
                mp.setLooping(true);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener Item4Event = new View.OnClickListener() {

        // Selecting the SD file only stops and resets the player; nothing is played for this row.
        @Override
        public void onClick(View v) {
            y = 4;
            img_choose_music_item1.setBackgroundResource(R.drawable.popup_list_uncheck);
            img_choose_music_item2.setBackgroundResource(R.drawable.popup_list_uncheck);
            img_choose_music_item3.setBackgroundResource(R.drawable.popup_list_uncheck);
            img_choose_music_item4.setBackgroundResource(R.drawable.popup_list_check);

            mp.stop();
            mp.reset();
        }
    };

    private View.OnClickListener Item5Event = new View.OnClickListener() {

        // Leaves y and the marks unchanged and saves nothing; the chooser is shown before this
        // dialog is dismissed, and System.gc only requests a collection.
        @Override
        public void onClick(View v) {
            gcmDialog = new GalleryChooseMusic(mContext);
            gcmDialog.show();
            mp.stop();
            mp.reset();
            System.gc();

            dismiss();
        }
    };


    /**
     * Only delegates, so cancelling from outside the OK and Cancel buttons opens no options dialog
     * and does not stop mp here.
     */
    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Logs the panel feature id and returns the default result.
     */
    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        Log.v(TAG, "featureId=" + featureId);

        return super.onPreparePanel(featureId, view, menu);
    }
}
