/*
 * Checks playback history. Playing two videos lists them newest first, and opening a row starts
 * the detail in history mode. Edit mode deletes one row, or all rows, after a confirmation dialog.
 * A second test plays 22 videos to check that the table keeps 20 rows, drops the oldest and never
 * stores a video twice. Row counts come straight from the app's database through
 * SplashScreen.mMainDB.
 */
package com.altator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import com.altator.item.VideoItem;
import com.altator.stream.ExtendVODStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppTest {

	/** Taps the picture of a loaded detail and waits until the player is started. */
	private static void play(VideoDetail detail) throws Exception {
		click(detail, R.id.layout_img_video);
		waitForStart(detail, ExtendVODStream.class);
	}

	private static int rows(String where) {
		// where is appended as given, so it must begin with a space, as in " WHERE id = '1025'";
		// an empty string counts every row.
		Cursor c = SplashScreen.mMainDB.getReadableDatabase().rawQuery("SELECT id FROM History" + where, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void historyListsNewestFirstOpensAndDeletes() throws Exception {
		// Played first, so after the second play it must be listed last.
		VideoDetail first = detailOf("kerinci volcano climb");
		play(first);
		click(first, R.id.menu_live);
		VideoDetail second = detailOf("fishermen of lombok");
		play(second);
		click(second, R.id.menu_history);
		History history = next(second);
		ListView list = history.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Fishermen of Lombok", ((VideoItem) list.getAdapter().getItem(0)).mStrTitle);

		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(history).getNextStartedActivity();
		assertEquals("history", open.getStringExtra("mode"));
		assertEquals("1009", open.getStringExtra("id"));

		History again = launch(History.class);
		click(again, R.id.btn_edit);
		assertTrue(shown(again.findViewById(R.id.menu_delete)));
		click(again, R.id.delete_selected);
		// With newest first, position 1 is the older video, 1025, which is why that id must be
		// gone.
		shadowOf(again.getListView()).performItemClick(1);
		confirm();
		assertEquals(1, again.getListView().getAdapter().getCount());
		assertEquals(0, rows(" WHERE id = '1025'"));

		// Two taps leave edit mode and enter it again before delete all is chosen.
		click(again, R.id.btn_edit);
		click(again, R.id.btn_edit);
		click(again, R.id.delete_all);
		confirm();
		// Delete all is waited for before the table is checked empty.
		waitFor(() -> again.getListView().getAdapter().getCount() == 0);
		assertEquals(0, rows(""));
	}

	@Test
	public void historyKeepsTwentyRowsOnePerVideo() throws Exception {
		// Ids 1001 to 1022 make 22 plays; with 20 rows kept, the two oldest, 1001 and 1002, must
		// be dropped.
		for (int id = 1001; id <= 1022; id++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetail.class).putExtra("mode", "history")
					.putExtra("id", String.valueOf(id)).putExtra("url", "http://api.videoportal.example/video/detail/" + id);
			VideoDetail detail = open(intent);
			Activity loaded = detail;
			waitFor(() -> ((android.view.ViewGroup) loaded.findViewById(R.id.list_related)).getChildCount() > 0);
			play(detail);
			// 1022 is played twice to show that a repeat keeps one row for that video.
			if (id == 1022)
				play(detail);
		}
		assertEquals(20, rows(""));
		assertEquals(1, rows(" WHERE id = '1022'"));
		assertEquals(0, rows(" WHERE id IN ('1001', '1002')"));
	}
}
