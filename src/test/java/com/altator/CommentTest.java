/*
 * Exercises the comment screen against the stub server. It covers the sign-in check, rejection of
 * an empty comment, sending a comment and a reply, HTML escaping of reply text, and a failed send.
 * Sign-in is faked by writing the DetikID preferences directly. Each network result is awaited
 * with waitFor, since replies arrive on request threads.
 */
package com.altator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.altator.item.CommentItem;
import com.altator.item.DetikID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CommentTest extends AppTest {

	/**
	 * Reached through search and detail as a user would; the wait is needed because the adapter
	 * stays null until the first comment list has loaded.
	 */
	private CommentActivity comments() throws Exception {
		VideoDetail detail = detailOf("kerinci volcano climb");
		click(detail, R.id.comment);
		CommentActivity comments = next(detail);
		waitFor(() -> comments.getExpandableListAdapter() != null);
		return comments;
	}

	/** Types the text into the write dialog and presses Send. */
	private static void send(String text) {
		// The write dialog is taken as the latest AlertDialog, so it must be the one just opened
		// by write_comment or reply.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_comment)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the click posted to the main looper before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void commentsNeedASignInAndReloadWhenSent() throws Exception {
		CommentActivity comments = comments();
		ExpandableListAdapter list = comments.getExpandableListAdapter();
		assertEquals(1, list.getGroupCount());
		CommentItem first = (CommentItem) list.getGroup(0);
		assertEquals("Rina", first.mStrName);
		assertEquals("2026-12-01 08:15:00", first.mStrDate);
		assertEquals("Budi", ((CommentItem) list.getChild(0, 0)).mStrName);

		click(comments, R.id.write_comment);
		assertTrue(toasted(comments, R.string.ask_login));

		// Writing the same Settings preferences that DetikID uses counts as signed in, since
		// cekDetikID checks only for a username.
		new DetikID(comments.getSharedPreferences("Settings", 0)).saveDetikID("budi", "7f95b733f4210c71482904eb422143f8", "budi@mail.example");
		click(comments, R.id.write_comment);
		// A single space must be rejected as empty, not sent.
		send(" ");
		assertTrue(toasted(comments, R.string.empty_comment));

		click(comments, R.id.write_comment);
		send("Great climb");
		waitFor(() -> toasted(comments, R.string.success_send_comment));
		// The list is expected to reload after a pause and resume; the new comment then sits at
		// group 1, after Rina's.
		leaveAndReturn(comments);
		waitFor(() -> comments.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("Great climb", ((CommentItem) comments.getExpandableListAdapter().getGroup(1)).mStrContent);

		ExpandableListView view = comments.getExpandableListView();
		// The reply button lives in group 0's row view, so that view is built straight from the
		// adapter in order to click it.
		view.getAdapter().getView(0, null, view).findViewById(R.id.reply).performClick();
		send("Me & you: 100% <3");
		waitFor(() -> comments.getExpandableListAdapter().getChildrenCount(0) == 2);
		CommentItem reply = (CommentItem) comments.getExpandableListAdapter().getChild(0, 1);
		assertEquals("budi", reply.mStrName);
		assertEquals("Me & you: 100% <3", reply.mStrContent);
		WebView shown = view.getExpandableListAdapter().getChildView(0, 1, true, null, view).findViewById(R.id.content);
		// The WebView must get the reply HTML-escaped (& as &amp;, < as &lt;), while the adapter
		// keeps the raw text.
		assertTrue(shadowOf(shown).getLastLoadDataWithBaseURL().data.contains("Me &amp; you: 100% &lt;3"));

		// Replaces the saved password; the send with it must toast failure and leave the group
		// count at two.
		new DetikID(comments.getSharedPreferences("Settings", 0)).saveDetikID("budi", "wrong", "budi@mail.example");
		click(comments, R.id.write_comment);
		send("Nice");
		waitFor(() -> toasted(comments, R.string.failed_send_comment));
		assertEquals(2, comments.getExpandableListAdapter().getGroupCount());
	}
}
