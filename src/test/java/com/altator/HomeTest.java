/*
 * Checks the Home screen: the portrait and landscape title images, and the ad banner loaded from
 * the stub with its picture and link. Each bottom menu item must start its screen and finish Home.
 * The search box must toast on an empty keyword and pass the typed one on. Back must tear down the
 * shared image loader. Channel thumbnails must start the live player, with the quality read from
 * the Settings preferences.
 */
package com.altator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.VideoView;

import com.altator.stream.ExtendVideoViewStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

	@Test
	public void homeShowsChannelsBannerAndMenu() throws Exception {
		MainActivity home = launch(MainActivity.class);
		ImageView title = home.findViewById(R.id.imageTitle);
		assertEquals(R.drawable.title_livestreaming_port, shadowOf(title.getDrawable()).getCreatedFromResId());
		TableLayout ads = home.findViewById(R.id.layout_ads);
		View banner = ads.findViewById(R.id.layout_banner);
		// Awaited because the banner only becomes visible after the ad request returns on another
		// thread.
		waitFor(() -> shown(banner));
		ImageView adImage = banner.findViewById(R.id.banner_img);
		assertEquals("http://img.videoportal.example/ads/home.png", adImage.getTag());
		// A 48-pixel-wide bitmap shows the real ad picture replaced ImageLoader's default icon,
		// which needs the tag to match the url.
		waitFor(() -> adImage.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) adImage.getDrawable()).getBitmap().getWidth() == 48);
		banner.performClick();
		// The banner opens its link as the data uri of the started intent.
		assertEquals("http://www.videoportal.example/promo/home", shadowOf(home).getNextStartedActivity().getDataString());

		int[] menu = { R.id.menu_video, R.id.menu_schedules, R.id.menu_history, R.id.menu_setting };
		Class<?>[] screens = { VideoActivity.class, JadwalActivity.class, History.class, Settings.class };
		for (int i = 0; i < menu.length; i++) {
			// A fresh Home for each item, since every menu click must finish the Home it came
			// from.
			MainActivity again = launch(MainActivity.class);
			click(again, menu[i]);
			assertEquals(screens[i].getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
			assertTrue(again.isFinishing());
		}
	}

	/**
	 * The "land" qualifier makes Robolectric pick landscape resources, which must give the wide
	 * title image.
	 */
	@Test
	@Config(qualifiers = "land")
	public void landscapeHomeUsesTheWideTitle() {
		MainActivity home = launch(MainActivity.class);
		ImageView title = home.findViewById(R.id.imageTitle);
		assertEquals(R.drawable.title_livestreaming_land, shadowOf(title.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void searchBoxOpensSearchOrAsksForAKeyword() throws Exception {
		MainActivity home = launch(MainActivity.class);
		View box = home.findViewById(R.id.layout_search);
		assertFalse(shown(box));
		click(home, R.id.btn_search);
		assertTrue(shown(box));
		EditText keyword = home.findViewById(R.id.txt_keyword);
		// An empty keyword must only toast: the next started intent checked below must be the
		// search for "bromo".
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(toasted(home, R.string.empty_search));
		keyword.setText("bromo");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent search = shadowOf(home).getNextStartedActivity();
		assertEquals(VideoSearch.class.getName(), search.getComponent().getClassName());
		// The keyword travels under the extra key "Keyword", with a capital K.
		assertEquals("bromo", search.getStringExtra("Keyword"));
	}

	@Test
	public void backTearsTheImageLoaderDown() {
		MainActivity home = launch(MainActivity.class);
		assertTrue(SplashScreen.imageLoader != null);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back on Home must null the static SplashScreen.imageLoader, the same field AppTest
		// resets before each test.
		assertNull(SplashScreen.imageLoader);
		assertTrue(home.isFinishing());
	}

	@Test
	public void channelThumbnailPlaysItsLiveStream() throws Exception {
		MainActivity home = launch(MainActivity.class);
		click(home, R.id.thumbnail_trans7);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals("trans7", intent.getStringExtra("CHANNEL_TAG"));
		ExtendVideoViewStream live = open(intent);
		VideoView video = live.findViewById(R.id.video);
		waitFor(() -> shadowOf(video).getVideoURIString() != null);
		// With no Quality saved, the stream url asks for quality=low.
		assertEquals("http://stream.videoportal.example/live/trans7.m3u8?quality=low", shadowOf(video).getVideoURIString());
		assertEquals(View.GONE, live.findViewById(R.id.progress_video).getVisibility());

		// Saving Settings.HIGH under "Quality" must switch the next live stream to quality=high.
		home.getSharedPreferences("Settings", 0).edit().putInt("Quality", Settings.HIGH).commit();
		click(home, R.id.thumbnail_transtv);
		ExtendVideoViewStream transtv = next(home);
		VideoView high = transtv.findViewById(R.id.video);
		waitFor(() -> shadowOf(high).getVideoURIString() != null);
		assertEquals("http://stream.videoportal.example/live/transtv.m3u8?quality=high", shadowOf(high).getVideoURIString());
	}
}
