/*
 * Runs a search through the shared helper and checks the result count in the header and the extra
 * row that loads the next page. It then searches again from the keyboard, where a blank keyword
 * must only show a toast.
 */
package com.altator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTest {

	@Test
	public void searchCountsPagesAndSearchesAgain() throws Exception {
		VideoSearch search = search("SHOWN on");
		TableLayout rows = search.findViewById(R.id.list_recent);
		TextView result = search.findViewById(R.id.search_result);
		// Eleven rows for 40 results: ten results plus the row at index 10, whose click brings the
		// list to 21.
		waitFor(() -> rows.getChildCount() == 11);
		assertEquals("SHOWN on (40 Results)", result.getText().toString());
		rows.getChildAt(10).performClick();
		leaveAndReturn(search);
		waitFor(() -> rows.getChildCount() == 21);

		EditText box = search.findViewById(R.id.txt_keyword);
		box.setText("  ");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(toasted(search, R.string.empty_search));
		box.setText("trans7 report");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A second search with 8 results shows exactly 8 rows, with no extra row, and replaces the
		// earlier 21.
		waitFor(() -> rows.getChildCount() == 8);
		assertEquals("trans7 report (8 Results)", result.getText().toString());
		assertEquals("Night market in Medan (Trans7 report)", text(rows.getChildAt(0), R.id.name));
	}
}
