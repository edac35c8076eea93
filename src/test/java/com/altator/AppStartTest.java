/*
 * Checks the splash screen's timing and exit. It must start Home only after about two seconds and
 * finish itself. Back pressed before then must finish it with nothing started later.
 */
package com.altator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTest {

	@Test
	public void splashOpensHomeAfterTwoSeconds() throws Exception {
		SplashScreen splash = launch(SplashScreen.class);
		assertEquals(R.drawable.splacescreen_portarait, shadowOf(((android.widget.ImageView) splash.findViewById(R.id.splash_bg)).getDrawable()).getCreatedFromResId());
		// The 1900 ms and 200 ms steps bracket the delay: nothing is started at 1900 ms, and by
		// 2100 ms the start has happened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(null, shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(splash.isFinishing());
		MainActivity home = next(splash);
		// The first child of the content frame must be Home's main layout, which shows the right
		// layout was inflated.
		assertEquals(R.id.layout_main, ((android.view.ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0).getId());
		assertNotNull(home.findViewById(R.id.thumbnail_transtv));
	}

	@Test
	public void backOnSplashQuits() {
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
		SplashScreen splash = controller.get();
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(splash.isFinishing());
		// The splash is destroyed first, then three seconds pass, past the splash delay; its
		// pending start must still not fire.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(null, started);
	}
}
