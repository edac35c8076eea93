/*
 * Opens the schedule screen from the home menu and checks today's first station: four rows, the
 * date label "Today", alternating row colours and the banner. It then switches to the Trans7 tab
 * and steps one day forward and back. The day helper builds the expected weekday names from the
 * device clock, and title reads the first row's title, which the assertions expect to end with
 * that weekday's name.
 */
package com.altator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.altator.item.JadwalItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends AppTest {

	/**
	 * Shifts today by offset days and formats it, so -1 on a Monday gives "Sunday" with the "EEEE"
	 * pattern.
	 */
	private static String day(int offset, String pattern) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, offset);
		return new SimpleDateFormat(pattern).format(cal.getTime());
	}

	private static String title(JadwalActivity schedule, int row) {
		return ((JadwalItem) schedule.getListAdapter().getItem(row)).getTitle();
	}

	@Test
	public void scheduleShowsTodayOtherStationAndOtherDays() throws Exception {
		JadwalActivity schedule = fromHome(R.id.menu_schedules);
		ListAdapter rows = schedule.getListAdapter();
		TextView date = schedule.findViewById(R.id.date);
		// Each station and day that this test visits is expected to list exactly four rows.
		waitFor(() -> rows.getCount() == 4);
		assertEquals("Today", date.getText().toString());
		assertEquals("06:00", ((JadwalItem) rows.getItem(0)).getTime());
		assertTrue(title(schedule, 0).endsWith(day(0, "EEEE")));
		assertFalse(shown(schedule.findViewById(R.id.txt_no_result)));
		int even = schedule.getColor(R.color.cell_genap), odd = schedule.getColor(R.color.cell_ganjil);
		// Row 0 takes cell_genap and row 1 takes cell_ganjil, which are bound to even and odd
		// here.
		assertEquals(even, ((ColorDrawable) rows.getView(0, null, schedule.getListView()).getBackground()).getColor());
		assertEquals(odd, ((ColorDrawable) rows.getView(1, null, schedule.getListView()).getBackground()).getColor());
		View banner = schedule.findViewById(R.id.layout_banner);
		waitFor(() -> shown(banner));
		// The banner image's URL is expected as the view's tag.
		assertEquals("http://img.videoportal.example/ads/schedule.png", banner.findViewById(R.id.banner_img).getTag());

		// The row count stays four after the tab switch, so the wait also needs the first title to
		// differ from the one saved here.
		String transtvToday = title(schedule, 0);
		click(schedule, R.id.tab_trans7);
		waitFor(() -> rows.getCount() == 4 && !title(schedule, 0).equals(transtvToday));
		assertTrue(title(schedule, 0).endsWith(day(0, "EEEE")));

		click(schedule, R.id.next_jadwal);
		waitFor(() -> rows.getCount() == 4 && title(schedule, 0).endsWith(day(1, "EEEE")));
		assertEquals(day(1, "EEEE, dd-MM-yyyy"), date.getText().toString());
		click(schedule, R.id.prev_jadwal);
		waitFor(() -> rows.getCount() == 4 && title(schedule, 0).endsWith(day(0, "EEEE")));
		click(schedule, R.id.prev_jadwal);
		waitFor(() -> rows.getCount() == 4 && title(schedule, 0).endsWith(day(-1, "EEEE")));
		assertEquals(day(-1, "EEEE, dd-MM-yyyy"), date.getText().toString());

		// After the day steps the screen is on yesterday. Two presses must end on tomorrow, so the
		// press whose dialog is cancelled still moves one day forward.
		click(schedule, R.id.next_jadwal);
		ShadowDialog.getLatestDialog().cancel();
		click(schedule, R.id.next_jadwal);
		waitFor(() -> rows.getCount() == 4 && title(schedule, 0).endsWith(day(1, "EEEE")));
	}
}
