package com.altator;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.altator.stubs.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the stub server and clears the app's static state, which outlives one test's app.
 */
public abstract class AppTest {

	@Before
	public void startServerAndResetApp() throws Exception {
		StubServer.ensureRunning();
		if (SplashScreen.imageLoader != null)
			SplashScreen.imageLoader.stopThread();
		SplashScreen.imageLoader = null;
		SplashScreen.mMainDB = null;
		SplashScreen.mListChannel = null;
		SplashScreen.mListRecently = null;
	}

	/** Ends the activities this test started, so that none of them lays out after it. */
	@After
	public void destroyActivities() {
		for (ActivityController<?> controller : started) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException alreadyEnded) {
				// finished or paused by the app itself
			}
		}
		started.clear();
	}

	private final List<ActivityController<?>> started = new ArrayList<>();

	/** Runs the main looper until the condition holds, while the request threads work. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("condition not met in time");
	}

	/** Waits for the activity of this class that this one starts from another thread. */
	protected static Intent waitForStart(Activity from, Class<? extends Activity> cls) throws InterruptedException {
		waitFor(() -> {
			Intent top = shadowOf(from).peekNextStartedActivity();
			return top != null && cls.getName().equals(top.getComponent().getClassName());
		});
		return shadowOf(from).getNextStartedActivity();
	}

	/** Starts the activity that the app itself asked for with this intent. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		started.add(controller);
		return controller.setup().get();
	}

	protected <T extends Activity> T launch(Class<T> cls) {
		ActivityController<T> controller = Robolectric.buildActivity(cls);
		started.add(controller);
		return controller.setup().get();
	}

	/** Pauses and resumes the screen, as when the user leaves it briefly and comes back. */
	protected void leaveAndReturn(Activity a) {
		for (ActivityController<?> controller : started)
			if (controller.get() == a)
				controller.pause().resume();
	}

	/** Follows the next activity that this one started. */
	protected <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity was started", intent != null);
		return open(intent);
	}

	protected static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	protected static boolean toasted(Activity a, int stringId) {
		return a.getString(stringId).equals(ShadowToast.getTextOfLatestToast());
	}

	/** Opens a screen through Home's bottom menu. */
	protected <T extends Activity> T fromHome(int menuId) throws Exception {
		MainActivity home = launch(MainActivity.class);
		click(home, menuId);
		return next(home);
	}

	/** Home's search box, as a user types a keyword and presses search. */
	protected VideoSearch search(String keyword) throws Exception {
		MainActivity home = launch(MainActivity.class);
		click(home, R.id.btn_search);
		EditText box = home.findViewById(R.id.txt_keyword);
		box.setText(keyword);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return next(home);
	}

	/** Searches for the keyword and opens the first result's detail once it has loaded. */
	protected VideoDetail detailOf(String keyword) throws Exception {
		VideoSearch search = search(keyword);
		TableLayout rows = search.findViewById(R.id.list_recent);
		waitFor(() -> rows.getChildCount() > 0);
		rows.getChildAt(0).performClick();
		VideoDetail detail = next(search);
		TableLayout related = detail.findViewById(R.id.list_related);
		waitFor(() -> related.getChildCount() > 0);
		return detail;
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	protected static boolean shown(View v) {
		return v != null && v.getVisibility() == View.VISIBLE;
	}
}
