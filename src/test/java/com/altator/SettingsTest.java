/*
 * Exercises the settings screen, which the home menu opens. One test covers the quality choice and
 * its saved value, the FAQ and about popups, and emptying the picture cache. The other signs in
 * with an empty form, a wrong password and a right one, then signs out, checking the toasts and
 * what the Settings preferences keep. signIn fills and submits the login dialog, and popupText
 * reads the text of the most recent popup.
 */
package com.altator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altator.util.Utils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

	/** Opens the sign-in dialog, types the fields and presses Sign in. */
	private static void signIn(Settings settings, String user, String password) {
		click(settings, R.id.login);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_id)).setText(user);
		((EditText) dialog.findViewById(R.id.et_pass)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that the click posted to the main looper, so the caller's toast and
		// preference checks see its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String popupText() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return ((TextView) popup.getContentView().findViewById(R.id.txt_dialog)).getText().toString();
	}

	@Test
	public void qualityPopupsAndCache() throws Exception {
		Settings settings = fromHome(R.id.menu_setting);
		TextView quality = settings.findViewById(R.id.txt_quality);
		assertEquals("Low", quality.getText().toString());
		click(settings, R.id.setting_quality);
		assertTrue(shown(settings.findViewById(R.id.setting_tab_quality)));
		click(settings, R.id.quality_high);
		assertEquals("High", quality.getText().toString());
		// The choice is stored under "Quality" in the "Settings" preferences as Settings.HIGH.
		assertEquals(Settings.HIGH, settings.getSharedPreferences("Settings", 0).getInt("Quality", 0));

		click(settings, R.id.faq);
		assertTrue(popupText().startsWith("Frequently asked questions"));
		click(settings, R.id.about);
		assertTrue(popupText().contains("Version"));

		File cached = new File(new File(settings.getCacheDir(), Const.CacheDir), "picture");
		// createNewFile throws if the folder is missing, so the Const.CacheDir folder must already
		// exist once Settings is open.
		assertTrue(cached.createNewFile());
		click(settings, R.id.empty_cache);
		waitFor(() -> !cached.exists());
	}

	@Test
	public void signInSavesTheAccountAndSignOutForgetsIt() throws Exception {
		Settings settings = fromHome(R.id.menu_setting);
		TextView login = settings.findViewById(R.id.txt_login);
		SharedPreferences prefs = settings.getSharedPreferences("Settings", 0);
		assertEquals("Sign in", login.getText().toString());
		// Empty fields must give the insert_user_pass toast.
		signIn(settings, "", "");
		assertTrue(toasted(settings, R.string.insert_user_pass));

		signIn(settings, "budi", "wrong");
		// The wrong password must give the same text that Utils.getErrorStatus maps code 101 to,
		// and no id may be saved.
		waitFor(() -> "Your Detik ID unregistered in service".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(prefs.contains(Const.DetikId));

		signIn(settings, "budi", "rahasia123");
		waitFor(() -> "Succesfully login".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Sign out", login.getText().toString());
		assertEquals("budi", prefs.getString(Const.DetikId, null));
		// The password is kept as its md5 digest, not as typed, and the email must come from the
		// sign-in reply.
		assertEquals(Utils.md5("rahasia123"), prefs.getString(Const.DetikPassword, null));
		assertEquals("budi@mail.example", prefs.getString(Const.DetikEmail, null));

		// Pressing the same login view while signed in signs out and removes the saved id.
		click(settings, R.id.login);
		assertEquals("Sign in", login.getText().toString());
		assertNull(prefs.getString(Const.DetikId, null));
	}
}
