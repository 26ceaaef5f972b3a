/*
 * A list adapter that shows a nickname, a path and a photo decoded from a cached file for each
 * entry. On construction and on each setList it deletes every entry's cached photo file, queues a
 * fresh download of it with DownloadService and starts that service. getView shows a default image
 * and starts one SetPicTask chain per position, which decodes the cached file in the background
 * and reschedules itself until the file appears or the attempt cap is hit. A generation counter,
 * read by every task when it is created, makes results of tasks started before the latest reload
 * be dropped.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class VideoPlayerDialogSetAsIDPhotoAdapter extends BaseAdapter {

	private final String TAG = "VideoPlayerDialogSetAsIDPhotoAdapter";
	
	private LayoutInflater myInflater;
	private ArrayList<HashMap<String, Object>> list = null;
	private Context context;
	private BitmapFactory.Options options = new BitmapFactory.Options();
	
	public final String SDCARD_PATH = BenQUser.CacheDataPath;
	
	private ArrayList<Bitmap> bitmapList;
	private HashMap<Integer, ImageView> picList;
	private int MAX_repet = 200;
	private HashSet<Integer> notRe; 
	
	private int last;
	
	private int generation;
	
	public VideoPlayerDialogSetAsIDPhotoAdapter(Context c, ArrayList<HashMap<String, Object>> ary){
		myInflater = LayoutInflater.from(c);
		list = ary;
		context = c;
		
		options.inPurgeable = true; // 让Bitmap内存不在java内分配，允许内存可以被回收
		options.inJustDecodeBounds = false; // 完整解析图片并返回bitmap
		// 设置比例来压缩大小
		options.inSampleSize = 1;	//	1为原始大小
		
		// The field is looked up by reflection, so if it is absent the exception is only printed
		// and the other options stay as set above.
		try{
			Class<?> cl = BitmapFactory.Options.class;
			Field inDensity = cl
					.getField("inNativeAlloc");
			
			inDensity.setBoolean(options, true);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		getPhoto();
	}
	
	/**取得图片*/
	private void getPhoto(){
		// Tasks copy this value when created, so bumping it makes all earlier tasks ignore their
		// results in onPostExecute.
		generation++;

		if (bitmapList!=null) {
			for(Bitmap bmp:bitmapList)
				if (bmp!=null) 
					bmp.recycle();
			bitmapList.clear();
			picList.clear();			
		}else {
			bitmapList=new ArrayList<Bitmap>();
			picList=new HashMap<Integer, ImageView>();
		}
		
		for (int i=0; i < getCount(); i++) {
			// The stale file is deleted first so a task cannot decode the old photo before the new
			// download replaces it.
			File tmpFile = new File(SDCARD_PATH + (String) list.get(i).get("IDpic"));
			if(tmpFile.exists()) tmpFile.delete();
			
			downloadPic(i);
			// A null slot per position keeps bitmapList indexed like list; getView treats null as
			// not yet loaded.
			bitmapList.add(null);
		}
		//开启下载
		Intent intent = new Intent();
		intent.setClass(context, DownloadService.class);
		context.startService(intent);
	}
	
	/**更新adapter list*/
	public void setList(ArrayList<HashMap<String, Object>> ary){
		list = ary;
		getPhoto();
		this.notifyDataSetChanged();
	}
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**记录最后一个可见项的位置*/
	public void itemTo(int first,int count){
		// For example first=3 and count=5 give last=7.
		last = first+count-1;
	}
	
	/**清空adapter内存*/
	public void toClear(){
		// Clearing picList also ends pending retry chains, since a task only reschedules while an
		// ImageView is registered for its position.
		list.clear();
		for(Bitmap bmp:bitmapList)
			if (bmp!=null) {
				bmp.recycle();
			}
		bitmapList.clear();
		picList.clear();
		if (notRe!=null) {
			notRe.clear();			
		}
	}
	
	class ViewTag{
		ImageView photo;
		TextView name;
		TextView path;
		
		public ViewTag(ImageView p, TextView n, TextView pa){
			photo = p;
			name = n;
			path = pa;
		}
	}
	
	/**将图片塞进ImageView，尚未载入时先显示默认图并启动载入*/
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewTag viewTag;

		if (convertView == null) {
			convertView = myInflater.inflate(
					R.layout.widget_video_player_dialog_idphoto_item, null);

			viewTag = new ViewTag(
					(ImageView) convertView.findViewById(R.id.img_id_photo), 
					(TextView) convertView.findViewById(R.id.tv_id_photo_name), 
					(TextView) convertView.findViewById(R.id.tv_id_photo_path)
					);
			// 往converView里塞xml裡的物件
			convertView.setTag(viewTag);
			// #关键
			// 跟convertView有關的物件塞進ViewTag
			// 再鑲嵌進convertView

		} else {
			// 從convertView拿出ViewTag
			viewTag = (ViewTag) convertView.getTag();
		}

		viewTag.name.setText((String)list.get(position).get("NickName"));
		viewTag.path.setText((String)list.get(position).get("IDpic"));
		// The position tag lets onPostExecute skip an ImageView that was recycled for another row.
		viewTag.photo.setTag(position);
		if (bitmapList.get(position) == null) {
			
			if (notRe == null) 
				notRe = new HashSet<Integer>();
			notRe.add(position);
			
			// put returns the previous ImageView, so a task starts only for the first registration
			// of a position; later calls just retarget the existing chain.
			if (picList.put(position, viewTag.photo) == null) {
				
				SetPicTask mSetPicTask = new SetPicTask();
				mSetPicTask.execute(position,0);
			}
			
			viewTag.photo.setImageResource(R.drawable.gallery_people_user_pic_default);
		}else 
			viewTag.photo.setImageBitmap(bitmapList.get(position));
		return convertView;
	}
	
	/**下载图片*/	
	private void downloadPic(int pos){
		Log.i(TAG, "--downloadPic--");
		// The target path matches the one SetPicTask reads.
		DownloadService.addDownloadItem("",
				(String)list.get(pos).get("IDpic"),
				SDCARD_PATH + (String) list.get(pos).get("IDpic"), "0", 2);
	}

	
		
	class SetPicTask extends AsyncTask<Integer, Void, Bitmap>{

		private int number;
		private final int gen = generation;
		private int pos;
		private File f;
		
		@Override
		protected Bitmap doInBackground(Integer... location) {
			Bitmap bi = null;
			if (list.size()==0) {
				return null;
			}
				
			// The first task is run with 0, so number is 1; each retry passes number on, and the
			// chain stops once number reaches MAX_repet, after 200 attempts.
			number=location[1]+1;
			pos = location[0];
			
			try {
				try {
		            // This short sleep spaces out the repeated attempts.
		            Thread.sleep(10);
		         } catch (InterruptedException e) {
		            e.printStackTrace();   
		         }
				
				f = new File(SDCARD_PATH + (String) list.get(location[0]).get("IDpic"));
				if (f.exists()) 
					bi = BitmapFactory.decodeFile(f.getAbsolutePath(), options);

			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			
			return bi;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// For example a task made at generation 1 finishing after setList raised it to 2
			// returns here.
			if (gen != generation) return;
			if (result != null) {
				if(bitmapList.size()>pos)
				{
					bitmapList.remove(pos);
					bitmapList.add(pos, result);
					ImageView iv = picList.get(pos);
					if(iv!=null)
					{
						if(Integer.valueOf(pos).equals(iv.getTag()))
							iv.setImageBitmap(bitmapList.get(pos));
					}
					else
						bitmapList.set(pos, null);
				}
			}else {
				// 图片尚未下载完成，重试直到达到上限
				if (number!=MAX_repet&&picList!=null&&picList.get(pos)!=null) {
					SetPicTask mSetPicTask = new SetPicTask();
					mSetPicTask.execute(pos,number);
				} else if (picList!=null)
					picList.remove(pos);
			}
		}
		
	}
}
