/*
 * Shows a list of people in a video player dialog, each row with a nickname, an optional attendee
 * checkbox and a photo loaded from the cache folder. Building or replacing the list through setPic
 * deletes each cached photo file and queues it again with DownloadService, leaving a null slot in
 * bitmapList per entry. getView then shows a default image and starts a SetPicTask, which polls
 * the cache file and retries until it decodes or runs out of attempts. bitmapList, picList and
 * notRe are shared with the tasks and must stay indexed by list position.
 */
package com.BraroVex.FAMImobile.VideoPlayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class VideoPlayerDialogWhoIsInThisPicAdapter extends BaseAdapter
{
    private final String TAG = "VideoPlayerDialogWhoIsInThisPicAdapter";

    private Context context;

    // people list
    private ArrayList<HashMap<String, Object>> list;

    // inflater
    private LayoutInflater myInflater;

    // image views waiting for their picture, by position
    private HashMap<Integer,ImageView> picList;

    /**
     * Positions for which getView asked for a picture; it is created together with picList, so a
     * non-null notRe also means picList exists.
     */
    private HashSet<Integer> notRe;

    // decoded pictures, by position
    private ArrayList<Bitmap> bitmapList;

    // sdcard path
    private final String SDCARD_PATH = BenQUser.CacheDataPath;

    /**
     * Decode options shared by every SetPicTask, set up once in the constructor.
     */
    private BitmapFactory.Options options;

    // maximum number of load attempts per picture
    private int MAX_repet = 200;

    // is Attendees "Y"
    public final String Y = "Y";

    // is Attendees "N"
    public final String N = "N";


    public VideoPlayerDialogWhoIsInThisPicAdapter(Context mcontext,ArrayList<HashMap<String, Object>> notelist)
    {
        context = mcontext;
        myInflater = LayoutInflater.from(mcontext);
        list = notelist;

        options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;

        try
        {
            // Sets inNativeAlloc by reflection when the platform has that field; if it does not,
            // the exception is printed and construction goes on.
            BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(options, true );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        setPic();
    }

    /**
     * set pic array
     */
    private void setPic()
    {
        // On the first call bitmapList is still null and is only created; on later calls the old
        // bitmaps are recycled to free their pixel memory before the slots are dropped.
        if(bitmapList!=null)
        {
            for(Bitmap bmp:bitmapList)
            {
                if(bmp!=null) bmp.recycle();
            }

            bitmapList.clear();

            if(notRe!=null)
            {
                notRe.clear();

                picList.clear();
            }
        }
        else
        {
            bitmapList = new ArrayList<Bitmap>();
        }

        // Adds exactly one slot per entry, even for entries without a picture, so bitmapList
        // positions always match list positions.
        for(int i=0;i<getCount();i++)
        {
            // An empty IDpic means the person has no picture, so nothing is downloaded and the
            // slot stays null.
            if(!"".equals(list.get(i).get("IDpic")))
            {
                File file = new File(SDCARD_PATH + (String) list.get(i).get("IDpic"));

                // drop the cached copy and fetch it again
                if(file.exists()) file.delete();

                downloadPic((String) list.get(i).get("IDpic"));
            }

            bitmapList.add(null);
        }
    }

    /**
     * setList
     */
    public void setList(ArrayList<HashMap<String, Object>> notelist)
    {
        // The adapter keeps the caller's list object itself, so toClear later empties that same
        // list.
        list = notelist;

        setPic();

        this.notifyDataSetChanged();
    }

    /**
     * getCount
     */
    public int getCount()
    {
        return list.size();
    }

    /**
     * getItem
     */
    public HashMap<String, Object> getItem(int position)
    {
        return list.get(position);
    }

    /**
     * getItemId
     */
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * toClear
     */
    public void toClear()
    {
        list.clear();

        for(Bitmap bmp:bitmapList)
        {
            if(bmp!=null) bmp.recycle();
        }

        bitmapList.clear();

        if(notRe!=null)
        {
            notRe.clear();

            picList.clear();
        }
    }

    /**
     * getView
     */
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated on every call, so each call also creates a new ViewTag and
        // ImageView.
        final View view = myInflater.inflate(R.layout.widget_video_player_dialog_who_in_pic_item, null);

        final ViewTag viewTag = new ViewTag((RelativeLayout) view.findViewById(R.id.rl_dialog_who_in_pic_item_bg),
                                            (ImageView) view.findViewById(R.id.img_dialog_who_in_pic_item),
                                            (TextView) view.findViewById(R.id.tv_dialog_who_in_pic_item),
                                            (CheckBox) view.findViewById(R.id.cb_dialog_who_in_pic_item));

        // NickName must be present, or toString throws here.
        viewTag.name.setText(list.get(position).get("NickName").toString());

        // A null IsAttendees hides the background and removes the checkbox; otherwise only the
        // exact value "Y" checks the box.
        if(list.get(position).get("IsAttendees")!=null)
        {
            viewTag.bg.setVisibility(View.VISIBLE);

            if(list.get(position).get("IsAttendees").toString().equals(Y))
            {
                viewTag.box.setChecked(true);
            }
            else
            {
                viewTag.box.setChecked(false);
            }
        }
        else
        {
            viewTag.bg.setVisibility(View.INVISIBLE);

            viewTag.box.setVisibility(View.GONE);
        }

        if(bitmapList.get(position) == null)
        {
            // last item without a picture gets its own image
            if((position==(getCount() - 1))&&list.get(position).get("IDpic").toString().equals(""))
            {
                viewTag.photo.setImageResource(R.drawable.test_11);
            }
            else
            {
                viewTag.photo.setImageResource(R.drawable.gallery_people_user_pic_default);

                if(notRe==null)
                {
                    notRe = new HashSet<Integer>();

                    picList = new HashMap<Integer,ImageView>();
                }

                // For example, if getView runs twice for position 3 before its photo arrives, the
                // second call only replaces the ImageView in picList, and the running task updates
                // that newer view.
                notRe.add(position);

                // start loading only once per position
                // The latest ImageView registered for a position is updated by its load task.
                if(picList.put(position, viewTag.photo)==null)
                {
                    SetPicTask mSetPicTask = new SetPicTask();

                    mSetPicTask.execute(position, 0);
                }
            }
        }
        else
        {
            viewTag.photo.setImageBitmap(bitmapList.get(position));
        }

        // return
        return view;
    }

    /**
     * download pic
     */
    private void downloadPic(String IDuh)
    {
        Log.i(TAG,"--downloadPic--");

        // Queues the photo to be saved as SDCARD_PATH plus its id, then starts the service to
        // process the queue; SetPicTask finds the result only by polling that path.
        DownloadService.addDownloadItem("", IDuh, SDCARD_PATH + IDuh, "0", 2);

        Intent intent = new Intent();

        intent.setClass(context, DownloadService.class);
        context.startService(intent);
    }

    /**
     * SetPicTask
     */
    class SetPicTask extends AsyncTask<Integer,Void,Bitmap>
    {
        private File file;

        private Bitmap bitmap;

        private int number,pos;


        @Override
        protected Bitmap doInBackground(Integer... params)
        {
            bitmap = null;

            if(list.size()!=0)
            {
                // Counts attempts: getView passes 0, so the first task has number 1, and each
                // retry passes its own number on.
                number = params[1]+1;

                pos = params[0];

                try
                {
                    try
                    {
                        Thread.sleep(10);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    // If the list shrank after the task was scheduled, get throws
                    // IndexOutOfBoundsException, which is caught so the task returns null.
                    file = new File(SDCARD_PATH + (String) list.get(params[0]).get("IDpic"));

                    // The file may not exist yet or may still be partly written, in which case the
                    // result is null and onPostExecute retries.
                    if(file.exists()) bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                    return bitmap;
                }
                catch(IndexOutOfBoundsException e)
                {
                    e.printStackTrace();
                }
            }

            return bitmap;
        }


        @Override
        protected void onPostExecute(Bitmap result)
        {
            super.onPostExecute(result);

            // The size check skips results whose slot was removed by setList or toClear while the
            // task ran.
            if(result!=null&&pos<bitmapList.size())
            {
                // Removing and re-adding at pos replaces the slot without shifting other
                // positions.
                bitmapList.remove(pos);
                bitmapList.add(pos, result);

                if(picList.get(pos)!=null)
                {
                    ((ImageView) picList.get(pos)).setImageBitmap(bitmapList.get(pos));
                }
                else
                {
                    // With no ImageView registered, the slot goes back to null so a later getView
                    // starts a new load.
                    bitmapList.set(pos, null);
                }
            }
            else
            {
                // picture not there yet, try again
                if(number!=MAX_repet&&picList!=null&&picList.get(pos)!=null)
                {
                    // Retries stop when number reaches MAX_repet, so a position is tried at most
                    // 200 times, each waiting at least 10 ms, or when picList no longer holds a
                    // view for pos.
                    SetPicTask mSetPicTask = new SetPicTask();

                    mSetPicTask.execute(pos, number);
                }
            }
        }
    }

    /**
     * ViewTag
     */
    class ViewTag
    {
        /**
         * Holds the four child views of one row, looked up once in getView.
         */
        ImageView photo;
        TextView name;
        RelativeLayout bg;
        CheckBox box;

        public ViewTag(RelativeLayout backgroud,ImageView img,TextView tv,CheckBox Check)
        {
            bg = backgroud;
            photo = img;
            name = tv;
            box = Check;
        }
    }
}
