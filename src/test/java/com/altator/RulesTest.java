/*
 * Checks the parsing and helper rules with small JSON inputs written inside each test: which
 * stream URL the detail parser picks for a quality, which live URL it keeps per station, paging
 * totals and banner URLs, comment replies and their dates, the schedule's required field, and how
 * Utils and DateController map error codes, hash passwords and step days. Each test builds its own
 * parser from bytes or a string, so the tests share no state and need no network.
 */
package com.altator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.altator.item.CommentItem;
import com.altator.model.CommentParser;
import com.altator.model.JSONParserJadwal;
import com.altator.model.LiveParser;
import com.altator.model.VideoDetailParser;
import com.altator.model.VideoParser;
import com.altator.util.DateController;
import com.altator.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the jobs rest on, part by part. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void detailPicksTheBitrateOfTheQuality() throws Exception {
		// Three streams with the highest, 1200, in the middle and the last one, 300, without an
		// hls_url, so HIGH cannot be met by taking the first or last entry.
		byte[] json = ("{\"result\":[{\"videos_file_stream\":["
				+ "{\"bitrate\":500,\"hls_url\":\"h500\",\"rtsp_url\":\"r500\"},"
				+ "{\"bitrate\":1200,\"hls_url\":\"h1200\",\"rtsp_url\":\"r1200\"},"
				+ "{\"bitrate\":300,\"rtsp_url\":\"r300\"}]}]}").getBytes();
		// HIGH expects the 1200 entry's hls_url. LOW expects the 300 entry, which has no hls_url,
		// so the parser must fall back to its rtsp_url even though hls was asked. A third value,
		// 0, expects the 500 entry.
		assertEquals("h1200", new VideoDetailParser(json).parser(Settings.HIGH, "hls").mStrVideoUrl);
		assertEquals("r300", new VideoDetailParser(json).parser(Settings.LOW, "hls").mStrVideoUrl);
		assertEquals("h500", new VideoDetailParser(json).parser(0, "hls").mStrVideoUrl);
	}

	@Test
	public void liveTakesTheLastUrlOfTheFirstTwo() throws Exception {
		LiveParser parser = new LiveParser(("{\"transtv\":[{\"url\":\"a\"},{\"url\":\"b\"},{\"url\":\"c\"}],"
				+ "\"trans7\":[{\"url\":\"d\"},{\"name\":\"e\"}]}").getBytes());
		// transtv lists a, b and c and expects b, so the third entry is never used; trans7's
		// second entry has no url and d is kept.
		assertEquals("b", parser.parseTransTV());
		assertEquals("d", parser.parseTrans7());
		// An object with no station key gives the empty string rather than null or an exception.
		assertEquals("", new LiveParser("{}".getBytes()).parseTrans7());
	}

	@Test
	public void videoPagingTotalsDefaultToZero() throws Exception {
		VideoParser parser = new VideoParser("{\"metadata\":{\"total\":25,\"total_page\":3},\"result\":[]}".getBytes());
		assertEquals(3, parser.getTotalPage());
		assertEquals(25, parser.getTotalItem());
		// This input has no metadata, so the totals must default to 0 while parse still reads the
		// result.
		VideoParser bare = new VideoParser("{\"result\":[{\"videos_banner\":\"http://x/static/a.jpg\"}]}".getBytes());
		assertEquals(0, bare.getTotalPage());
		assertEquals("http://x/wh/480/320/static/a.jpg", bare.parse().get(0).mStrImg);
	}

	@Test
	public void commentsReadRepliesAndCutTheZone() throws Exception {
		// The first comment has one reply under childs.data, and the reply's date ends in a "+07"
		// zone; the second comment has no childs at all.
		ArrayList<CommentItem> list = new CommentParser(("{\"data\":[{\"id\":\"1\",\"date\":\"2026-01-02 10:00:00\","
				+ "\"childs\":{\"data\":[{\"id\":\"2\",\"date\":\"2026-01-03 11:00:00+07\",\"from\":{\"name\":\"Ana\"}}]}},"
				+ "{\"id\":\"3\"}]}").getBytes()).parse();
		assertEquals("2026-01-02 10:00:00", list.get(0).mStrDate);
		// The reply's "2026-01-03 11:00:00+07" must come back as "2026-01-03 11:00:00", while a
		// date with no zone, as above, stays as given.
		assertEquals("2026-01-03 11:00:00", list.get(0).mListReply.get(0).mStrDate);
		assertEquals("Ana", list.get(0).mListReply.get(0).mStrName);
		// A comment without childs gets an empty reply list, not null.
		assertEquals(0, list.get(1).mListReply.size());
	}

	@Test
	public void scheduleNeedsItsDataButMayBeEmpty() throws Exception {
		try {
			new JSONParserJadwal("{\"schedules_date\":\"2026-12-16\"}");
			// The AssertionError is not a JSONException, so it escapes the catch and fails the
			// test if the constructor accepts input without schedules_data.
			throw new AssertionError("no schedules_data was accepted");
		} catch (JSONException expected) {
		}
		assertEquals(0, new JSONParserJadwal("{\"schedules_data\":[]}").getJadwal().getListItem().size());
	}

	@Test
	public void errorStatusForKnownUnknownAndNonNumericCodes() {
		assertArrayEquals(new String[] { "101", "Your Detik ID unregistered in service" }, Utils.getErrorStatus("101"));
		// A numeric code with no known message gives "0" and an empty text, while a non-numeric
		// code gives "-1" and the connection message.
		assertArrayEquals(new String[] { "0", "" }, Utils.getErrorStatus("200"));
		assertArrayEquals(new String[] { "-1", "Error connection to server!\nTry again later" }, Utils.getErrorStatus("abc"));
	}

	@Test
	public void md5KeepsLeadingZeros() {
		// The expected digest starts with two zero digits, so a hex conversion that drops leading
		// zeros, per byte or for the whole number, yields a shorter string and fails.
		assertEquals("00bebab9f9316b689657d0d00c0d546c", Utils.md5("pass354"));
	}

	@Test
	public void daysStepAcrossMonthEnds() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		DateController dates = new DateController();
		// The next day after 2026-01-31 crosses into February, and the day before 2024-03-01 lands
		// on the leap day 2024-02-29.
		assertEquals("2026-02-01", dates.dateToString(dates.getNextDay(f.parse("2026-01-31"))));
		assertEquals("2024-02-29", dates.dateToString(dates.getPrevDay(f.parse("2024-03-01"))));
		// The display form is the weekday name, a comma, then day-month-year.
		assertEquals("Sunday, 01-03-2026", dates.dateToDisplayString(f.parse("2026-03-01")));
		assertTrue(dates.isNow(dates.getNowDay()));
	}
}
