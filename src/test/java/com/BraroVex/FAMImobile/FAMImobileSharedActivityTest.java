/*
 * Drives the share screen end to end: `share()` sends an image into it the way another app would.
 * Each test then picks an album, confirms, runs the queued services and checks the stub server's
 * S3 folder, file list and notifications. Sharing while signed in opens the album grid directly.
 * Sharing while signed out finishes the share screen and forwards the share through sign-in, after
 * which the album grid is shown again. A content address with no MediaStore row leaves the upload
 * queue empty.
 */
package com.BraroVex.FAMImobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.BraroVex.FAMImobile.Gallery.GalleryApp;
import com.BraroVex.FAMImobile.SignInActivity.SignInActivity;
import com.BraroVex.FAMImobile.Gallery.GalleryWait;
import com.BraroVex.FAMImobile.api.ResultController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import host.AppRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import com.BraroVex.FAMImobile.api.service.UploadService;

@RunWith(AppRunner.class)
public class FAMImobileSharedActivityTest {

	@Before
	public void fresh() throws Exception {
		// Each test starts from a blank app and stub server state, so uploads and sign-ins from
		// one test do not carry into the next.
		App.fresh();
	}

	/** Another app shares the file at that address into this one. */
	static Activity share(Uri address) {
		// `setClass` pins the intent to the share screen, and the JPEG type with `EXTRA_STREAM`
		// gives it the shape of a send from another app.
		Intent intent = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), FAMImobileSharedActivity.class)
				.setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, address);
		return App.start(intent);
	}

	@Test
	public void aSharedPhotoIsUploadedIntoTheChosenAlbumWhichThenShowsItAsCover() throws Exception {
		App.signIn("alice@example.com", "alice123");
		Activity share = share(Uri.fromFile(GalleryApp.photo("Summer trip.jpg")));
		GridView albums = (GridView) share.findViewById(R.id.gallery_gridView);
		// The grid is expected to hold a single album here; the key checked below shows that
		// choosing it files the upload under `/!Gallery/`.
		Wait.until("the albums", () -> albums.getChildCount() == 1);
		albums.performItemClick(albums.getChildAt(0), 0, 0);
		share.findViewById(R.id.cb_share_action_bar_ok).performClick();
		// Confirming closes the share screen at once; the upload itself happens only when
		// `runServices` runs the queued service.
		assertTrue(share.isFinishing());
		App.runServices();

		// The S3 key is the signed-in login, the board id 12 and the album path, followed by the
		// shared file's own name.
		String key = "alice@example.com/familyboard/12/!Gallery/Summer trip.jpg";
		assertTrue(new File(System.getProperty("stubs.data"), "s3/famiboard/" + key).isFile());
		List<Object> listed = new ArrayList<Object>();
		// The board's listing of `/!Gallery/` is collected path by path, so the assertion proves
		// the share added exactly one file.
		new ResultController(share, "").getFBFileList("12", "/!Gallery/", "1", "-1",
				(code, result) -> ((List<?>) result.get("result")).forEach(file -> listed.add(((Map<?, ?>) file).get("Path"))));
		assertEquals(Arrays.asList(key), listed);
		// The first stub notification carries the uploaded key, so a share also notifies the
		// board.
		assertEquals(key, host.Servers.state().getJSONArray("notifications").getJSONObject(0).getJSONArray("Files").getString(0));

		Activity again = share(Uri.fromFile(GalleryApp.photo("Winter.jpg")));
		GridView albums2 = (GridView) again.findViewById(R.id.gallery_gridView);
		Wait.until("the albums", () -> albums2.getChildCount() == 1);
		ImageView cover = (ImageView) albums2.getChildAt(0).findViewById(R.id.img_share_item_folder_pic);
		// The cover stays on `picture_default` until services fetch a picture of the photo
		// uploaded above, so each poll runs them again.
		GalleryWait.until("the album's cover", () -> {
			App.runServices();
			return shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.picture_default;
		});
	}

	@Test
	public void sharingBeforeSigningInGoesToSignInFirst() throws Exception {
		GalleryApp.photo("Early.jpg");
		GalleryApp.photo("Late.jpg");
		// Two photos are created so that ordering by `_id` descending picks the newest MediaStore
		// row rather than the only one; its display name is reused below.
		Cursor last = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { "_id", "_display_name" }, null, null, "_id DESC");
		last.moveToFirst();
		// Nobody is signed in here, which is why the share screen finishes straight away.
		Activity share = share(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, last.getLong(0)));
		assertTrue(share.isFinishing());
		Intent toSignIn = shadowOf(share).getNextStartedActivity();
		// The forwarded intent keeps `ACTION_FAMI_SHARED`; after signing in, `App.next` yields a
		// screen with the album grid again, so the share resumes.
		assertEquals(FAMImobileSharedActivity.ACTION_FAMI_SHARED, toSignIn.getAction());

		SignInActivity signIn = (SignInActivity) App.start(toSignIn);
		Wait.until("the sign-in screen", () -> signIn.findViewById(R.id.btn_account_ok) != null);
		App.typeAndSignIn(signIn, "alice@example.com", "alice123", false);
		Activity again = App.next(signIn);
		GridView albums = (GridView) again.findViewById(R.id.gallery_gridView);
		Wait.until("the albums", () -> albums.getChildCount() == 1);
		albums.performItemClick(albums.getChildAt(0), 0, 0);
		again.findViewById(R.id.cb_share_action_bar_ok).performClick();
		App.runServices();

		// The cursor still sits on the newest row, so column 1 is the display name the upload is
		// filed under.
		assertTrue(new File(System.getProperty("stubs.data"), "s3/famiboard/alice@example.com/familyboard/12/!Gallery/" + last.getString(1)).isFile());
	}

	@Test
	public void sharingAPictureThatIsNoLongerOnTheDeviceUploadsNothing() throws Exception {
		App.signIn("alice@example.com", "alice123");
		// 999999 is an id with no MediaStore row in this fresh environment, so the content address
		// resolves to nothing.
		Activity share = share(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999999));
		GridView albums = (GridView) share.findViewById(R.id.gallery_gridView);
		Wait.until("the albums", () -> albums.getChildCount() == 1);
		albums.performItemClick(albums.getChildAt(0), 0, 0);
		share.findViewById(R.id.cb_share_action_bar_ok).performClick();
		assertTrue(share.isFinishing());
		// The screen still closes on confirm, but nothing has been queued for upload.
		assertEquals(0, UploadService.getUploadListSize());
	}
}
