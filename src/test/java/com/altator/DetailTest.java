/*
 * Covers the video detail screen. Opened from the Videos gallery, it fills in title, programme,
 * hits, picture tag, synopsis and 24 related rows. Its buttons start a share chooser, the comment
 * screen and the player, and playing writes one History row. An adult video waits for a popup to
 * be confirmed, and an empty stream link is reported with a toast. An unreachable or unreadable
 * detail url gets its own toast.
 */
package com.altator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.altator.stream.ExtendVODStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailTest extends AppTest {

	@Test
	public void detailFromVideosPlaysSharesCommentsAndGoesBack() throws Exception {
		VideoActivity videos = fromHome(R.id.menu_video);
		Gallery gallery = videos.findViewById(R.id.gallery);
		// Five is the stub feed's item count; waiting for it makes sure the gallery is filled
		// before position 0 is clicked.
		waitFor(() -> gallery.getAdapter().getCount() == 5);
		gallery.performItemClick(null, 0, 0);
		VideoDetail detail = next(videos);
		// The detail is paused and resumed before its content is checked, so the assertions hold
		// for a screen the user has come back to.
		leaveAndReturn(detail);
		TableLayout related = detail.findViewById(R.id.list_related);
		waitFor(() -> related.getChildCount() == 24);
		View page = detail.findViewById(R.id.layout_main);
		assertEquals("Kerinci volcano climb", text(page, R.id.name));
		assertEquals("Bioskop TransTV", text(page, R.id.program));
		assertTrue(text(page, R.id.hits).endsWith(" views"));
		// The picture's url is kept in the view tag, the value ImageLoader compares before setting
		// a bitmap.
		assertEquals("http://img.videoportal.example/wh/480/320/static/1025.jpg", detail.findViewById(R.id.video_image).getTag());
		WebView synopsis = detail.findViewById(R.id.synopsis);
		// The synopsis is loaded into the WebView with loadData, so it is read back through the
		// shadow's last loadData call.
		assertTrue(shadowOf(synopsis).getLastLoadData().data.contains("Kerinci volcano climb, as shown on Bioskop TransTV."));
		assertEquals("Flood relief in Jakarta", text(related.getChildAt(0), R.id.name));

		click(detail, R.id.btn_share);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the video's web page, not its stream link.
		assertEquals("http://www.videoportal.example/video/1025", share.getStringExtra(Intent.EXTRA_TEXT));

		click(detail, R.id.comment);
		Intent comments = shadowOf(detail).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("1025", comments.getStringExtra("id"));

		click(detail, R.id.layout_img_video);
		// The player is started from a request thread, so the test waits for it instead of reading
		// the started intent at once.
		Intent play = waitForStart(detail, ExtendVODStream.class);
		assertEquals("http://stream.videoportal.example/vod/1025_400.m3u8", play.getStringExtra("url"));
		// Pressing play must add exactly one History row, holding the played video's id.
		Cursor row = SplashScreen.mMainDB.getReadableDatabase().rawQuery("SELECT id, title FROM History", null);
		assertTrue(row.moveToFirst());
		assertEquals("1025", row.getString(0));
		assertEquals(1, row.getCount());
		row.close();

		ExtendVODStream player = open(play);
		VideoView video = player.findViewById(R.id.video);
		assertEquals("http://stream.videoportal.example/vod/1025_400.m3u8", shadowOf(video).getVideoURIString());
		// The progress indicator must be gone once the player has its URI.
		assertEquals(View.GONE, player.findViewById(R.id.progress_video).getVisibility());

		related.getChildAt(0).performClick();
		Intent other = shadowOf(detail).getNextStartedActivity();
		assertEquals("1001", other.getStringExtra("id"));
		assertEquals("video", other.getStringExtra("mode"));

		// Back must start VideoActivity for the channel, carrying id "1" and name "TransTV".
		detail.onBackPressed();
		Intent back = shadowOf(detail).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("1", back.getStringExtra("id"));
		assertEquals("TransTV", back.getStringExtra("name"));
	}

	@Test
	public void adultVideoAsksFirstAndMissingLinkIsSaid() throws Exception {
		VideoDetail adult = detailOf("haunted");
		click(adult, R.id.layout_img_video);
		PopupWindow warning = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(warning.isShowing());
		View popup = warning.getContentView();
		assertTrue(((TextView) popup.findViewById(R.id.txt_dialog)).getText().toString().contains("adult"));
		// Nothing is started while the adult warning is showing; only OK starts the player.
		assertEquals(null, shadowOf(adult).getNextStartedActivity());
		((Button) popup.findViewById(R.id.ok)).performClick();
		assertEquals("http://stream.videoportal.example/vod/1034_400.m3u8", waitForStart(adult, ExtendVODStream.class).getStringExtra("url"));

		click(adult, R.id.menu_live);
		VideoDetail noLink = detailOf("news desk");
		click(noLink, R.id.layout_img_video);
		assertTrue(toasted(noLink, R.string.video_link_empty));
	}

	@Test
	public void unreachableOrUnreadableDetailIsSaid() throws Exception {
		// The host is unreachable, so this request fails to connect and must toast not_connected.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetail.class)
				.putExtra("mode", "history").putExtra("id", "9").putExtra("url", "http://nowhere.example/video/detail/9");
		VideoDetail unreachable = open(intent);
		waitFor(() -> toasted(unreachable, R.string.not_connected));
		// putExtra replaces the url with a stub path whose reply cannot be parsed, which must
		// toast parse_error instead.
		VideoDetail unreadable = open(intent.putExtra("url", "http://api.videoportal.example/video/none"));
		waitFor(() -> toasted(unreadable, R.string.parse_error));
	}
}
