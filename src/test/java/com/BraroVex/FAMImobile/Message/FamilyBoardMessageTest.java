package com.BraroVex.FAMImobile.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.text.SimpleDateFormat;
import java.util.Date;

import host.AppRunner;

@RunWith(AppRunner.class)
public class FamilyBoardMessageTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
	}

	private static String text(View cell, int id) {
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	@Test
	public void theBoardShowsEachMemoWithItsMakerAndDateAndThePicturesThumbnailFromS3() throws Exception {
		long day = 1700000000L;
		MemoBoard.memo("201", "Buy milk", null, "102", day);
		MemoBoard.memo("202", "At the beach", "beach.jpg", "101", day + 86400);
		MemoBoard.memo("203", "", "hill.jpg", "102", day + 2 * 86400);

		GridView grid = MemoBoard.grid(MemoBoard.open("alice@example.com", "alice123"), 3);

		View picture = grid.getChildAt(1), note = grid.getChildAt(2);
		assertEquals("At the beach", text(picture, R.id.message_show_content_txt));
		assertEquals("Alice", text(picture, R.id.user_share_info_name));
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date((day + 86400) * 1000)), text(picture, R.id.user_share_info_date));
		assertEquals(0xffE07A1F, ((ColorDrawable) picture.findViewById(R.id.id_color).getBackground()).getColor());
		assertEquals("Buy milk", text(note, R.id.message_show_txt));
		assertEquals(View.GONE, note.findViewById(R.id.contentViewLayout).getVisibility());
		assertEquals("Bob", text(note, R.id.user_share_info_name));

		App.runServices();
		for (int i = 0; i < 2; i++) {
			ImageView thumbnail = (ImageView) grid.getChildAt(i).findViewById(R.id.content_view);
			MemoBoard.until("the thumbnail of memo " + i, () -> thumbnail.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 184);
		}
		assertTrue(MemoBoard.s3("alice@example.com/familyboard-thumbnail/12/_Memo/1700086400000/beach.jpg/184-96.jpg").isFile());
	}
}
