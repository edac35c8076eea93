/*
 * Opens the video screen from home and checks the first channel: six list rows, four channel
 * buttons, and a five-item gallery with one index view per item. It then loads more pages until
 * the last and switches to the fourth channel, which must hide the channel panel, empty the list
 * and refill the gallery.
 */
package com.altator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TableLayout;
import android.widget.TextView;

import com.altator.item.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideosTest extends AppTest {

	@Test
	public void videosPagesTheFirstChannelAndSwitchesChannel() throws Exception {
		VideoActivity videos = fromHome(R.id.menu_video);
		TableLayout list = videos.findViewById(R.id.list_recent);
		TableLayout channels = videos.findViewById(R.id.menu_category);
		Gallery gallery = videos.findViewById(R.id.gallery);
		waitFor(() -> list.getChildCount() == 6);
		assertEquals(4, channels.getChildCount());
		assertEquals("Special Show", ((Button) channels.getChildAt(3)).getText().toString());
		assertEquals("TransTV", ((TextView) videos.findViewById(R.id.txt_head_recent)).getText().toString());
		assertEquals(5, gallery.getAdapter().getCount());
		assertEquals(5, ((android.view.ViewGroup) videos.findViewById(R.id.foto_index)).getChildCount());
		assertEquals("Tea estate in Puncak", text(list.getChildAt(0), R.id.name));

		// Clicking the sixth row loads more, bringing the list to 16 rows, and clicking row 15
		// brings it to 20.
		list.getChildAt(5).performClick();
		waitFor(() -> list.getChildCount() == 16);
		assertEquals("Batik workshop in Solo", text(list.getChildAt(14), R.id.name));
		list.getChildAt(15).performClick();
		waitFor(() -> list.getChildCount() == 20);
		assertNull("no next row past the last page", list.getChildAt(19).findViewById(R.id.ProgressBar));

		// The gallery is left on its last item, index 4, before the switch to a channel whose
		// gallery holds only two items.
		gallery.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		click(videos, R.id.btn_category);
		assertTrue(shown(videos.findViewById(R.id.scroll_category)));
		channels.getChildAt(3).performClick();
		waitFor(() -> gallery.getAdapter().getCount() == 2);
		assertEquals(View.GONE, videos.findViewById(R.id.scroll_category).getVisibility());
		assertEquals(0, list.getChildCount());
		assertEquals("Independence Day parade", ((VideoItem) gallery.getAdapter().getItem(0)).mStrTitle);
	}
}
