/*
 * Shows a list of files and folders as a grid and reports checkbox changes to a caller-set
 * listener. Each row is a map read by the keys "SDPaths", "SDPathName" and "SDCount". getView
 * picks one of four looks from the path suffix: picture, video, no dot (folder with a count) or
 * other. Checked flags are kept in checkBoxState, which only setCheck changes. setOnUploadListener
 * must run before any checkbox can be toggled.
 */
package GarleVan;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class SignInUploadGridAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<HashMap<String, Object>> maps;
	private OnItemUploadListener mOnItemUploadListener;
	private LayoutInflater mLayoutInflater;
	private ViewHolder mViewHolder;
	private SoftReference<Bitmap> bitmapCache = null;
	private Bitmap mBitmap = null;
	private boolean[] checkBoxState;
	private String TAG = "FamilyBoardUploadGridAdapter";

	public SignInUploadGridAdapter(Context context, ArrayList<HashMap<String, Object>> maplist) {

		mContext = context;
		maps = maplist;
		mLayoutInflater = LayoutInflater.from(mContext);
		// Sized once from the list's size here, so it holds one flag for each row present at
		// construction.
		checkBoxState = new boolean[maps.size()];
	}

	@Override
	public int getCount() {

		return maps.size();
	}

	@Override
	public Object getItem(int position) {

		return maps.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int uploadItem = position;
		// A fresh view and holder are built on every call, and the passed convertView is not
		// reused.
		convertView = mLayoutInflater.inflate(R.layout.widget_gallery_uploadfb_item, null);
		mViewHolder = new ViewHolder();
		mViewHolder.uploadImg = (ImageView) convertView.findViewById(R.id.upload_content_view);
		mViewHolder.uploadStateImg = (ImageView) convertView.findViewById(R.id.upload_state_view);
		mViewHolder.uploadCheck = (CheckBox) convertView.findViewById(R.id.upload_check);
		mViewHolder.upload_item_name = (TextView) convertView.findViewById(R.id.upload_item_name);
		mViewHolder.upload_item_name.setVisibility(View.GONE);
		Resources res = mContext.getResources();

		Drawable localDrawable = res.getDrawable(R.drawable.player_play);
		Drawable drawableDir = res.getDrawable(R.drawable.cd_folder);
		String mMediaPath = (String) maps.get(position).get("SDPaths");
		// Only these four exact suffixes take the picture branch, so a name ending in ".Jpg" falls
		// through to the final else.
		if (mMediaPath.endsWith(".jpg") || mMediaPath.endsWith(".JPG") || mMediaPath.endsWith(".png") || mMediaPath.endsWith(".PNG")) {
			
			mViewHolder.uploadImg.setImageBitmap(imageCache(position)); // Use imageCache method to avoid OOM
			mViewHolder.uploadStateImg.setVisibility(View.GONE);
			// Pictures make the image and checkbox non-clickable and non-focusable so these
			// children don't take touch or focus themselves.
			mViewHolder.uploadImg.setClickable(false);
			mViewHolder.uploadImg.setFocusable(false);
			mViewHolder.uploadCheck.setClickable(false);
			mViewHolder.uploadCheck.setFocusable(false);
		} else if (mMediaPath.endsWith(".mp4") || mMediaPath.endsWith(".3gp")) {
			mBitmap = ThumbnailUtils.createVideoThumbnail(mMediaPath, 2);
			mViewHolder.uploadImg.setImageBitmap(mBitmap);
			mViewHolder.uploadStateImg.setImageDrawable(localDrawable);
		} else if (mMediaPath.indexOf(".") < 0) {
			mViewHolder.uploadImg.setImageDrawable(drawableDir);
			mViewHolder.uploadStateImg.setVisibility(View.GONE);
			mViewHolder.uploadCheck.setVisibility(View.GONE);
			mViewHolder.upload_item_name.setVisibility(View.VISIBLE);
			mViewHolder.upload_item_name.setText(maps.get(position).get("SDPathName").toString() + " ( " + maps.get(position).get("SDCount") + " ) ");
		} else {
			mViewHolder.uploadImg.setImageDrawable(drawableDir);
			mViewHolder.uploadStateImg.setVisibility(View.GONE);
			mViewHolder.uploadCheck.setVisibility(View.GONE);
			mViewHolder.upload_item_name.setVisibility(View.VISIBLE);
			mViewHolder.upload_item_name.setText(maps.get(position).get("SDPathName").toString());
		}
		// Restored before the listener below is attached, so setting the saved state does not fire
		// onCheckedChanged.
		mViewHolder.uploadCheck.setChecked(checkBoxState[position]);

		File file = new File(mMediaPath);
		final String filetype;

		// A name with a dot after its first character is lowercased before lookup. For example,
		// "IMG.JPG" becomes "img.jpg", extension "jpg", type "image/jpeg". The result is null when
		// MimeTypeMap knows no type for the extension.
		if (file.getName().indexOf(".") > 0)
			filetype = getMimeType(file.getName().toLowerCase()); // Get the file type
		else
			filetype = getMimeType(file.getName());

		// Set CheckBox listener
		mViewHolder.uploadCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean bol) {
				// Both branches send the count change first and then the path, position and type.
				// The only difference is the final flag. checkBoxState is not updated here.
				if (button.isChecked() == true) {
					Log.d(TAG, maps.get(uploadItem).get("SDPaths").toString());
					Log.d(TAG, filetype);
					mOnItemUploadListener.ItemUploadCount(button.isChecked());
					mOnItemUploadListener.ItemUploadList(maps.get(uploadItem).get("SDPaths").toString(), uploadItem, filetype,
							true);

				} else {
					mOnItemUploadListener.ItemUploadCount(button.isChecked());
					mOnItemUploadListener.ItemUploadList(maps.get(uploadItem).get("SDPaths").toString(), uploadItem, filetype,
							false);
				}
			}
		});

		return convertView;
	}

	class ViewHolder { // Define element in the gridview
		ImageView uploadImg;
		ImageView uploadStateImg;
		CheckBox uploadCheck;
		TextView upload_item_name;
	}

	/**
	 * Resolves a type through the platform MimeTypeMap singleton from the extension parsed as if
	 * the name were a URL.
	 */
	public String getMimeType(String file) {
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(file);
		if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
		}
		return type;
	}

	/* Method for upload result listener */
	public interface OnItemUploadListener {
		void ItemUploadCount(boolean count);

		void ItemUploadList(String path, int position, String type, boolean upload);
	}

	public void setOnUploadListener(OnItemUploadListener listener) {
		mOnItemUploadListener = listener;
	}

	/**
	 * Decodes a downsampled bitmap for the item and passes it through a soft reference.
	 */
	public Bitmap imageCache(int position) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPurgeable = true;
		// inJustDecodeBounds is cleared again before decoding, so only one full decode runs and no
		// bounds-only pass happens.
		options.inJustDecodeBounds = false;
		// Each dimension is divided by 4. For example, a 4000x3000 photo decodes to 1000x750,
		// which is one sixteenth of the pixels.
		options.inSampleSize = 4; // Decode at a quarter of the original size
		mBitmap = BitmapFactory.decodeFile((String) maps.get(position).get("SDPaths"), options);

		bitmapCache = new SoftReference<Bitmap>(mBitmap);

		// The map is local and read straight back, so the returned bitmap is the one just decoded,
		// also held in mBitmap.
		HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
		imageCache.put("cache", bitmapCache);

		SoftReference<Bitmap> use_cache = imageCache.get("cache");
		return mBitmap = use_cache.get();
	}

	// Mark only the given position as checked
	public void setCheck(int position) {
		// Leaves exactly one flag true. Views only show the change when getView runs again for
		// each position.
		checkBoxState[position] = true;
		for (int i = 0; i < getCount(); i++) {
			if (i != position)
				checkBoxState[i] = false;
		}
	}
}
