/*
 * Turns a JSON reply into one VideoDetailItem, reading only the first element of the "result"
 * array: its adult flag, one stream URL chosen by bitrate and transport, the site URL and a list
 * of related videos. The constructor decodes the bytes with the platform default charset and
 * parses them once, throwing on malformed JSON. parser then only reads the stored root, so it can
 * be called again with other quality or type values. Missing or null keys leave the item's
 * defaults in place.
 */
package com.altator.model;

import com.altator.Settings;
import com.altator.item.VideoDetailItem;
import com.altator.item.VideoItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoDetailParser {
	private final String RESULT = "result";
	private final String VIDEO_STREAM = "videos_file_stream";
	private final String HLS = "hls_url";
	private final String RTSP = "rtsp_url";
	private final String VIDEO_OTHER = "videos_other";

	private final String KANAL = "kanal";
	private final String CATEGORY_ID = "categories_id";
	private final String PROGRAM = "program";
	private final String PROGRAM_NAME = "programs_name";
	private final String SITE_URL = "site_url";

	private final String VIDEO_ID = "videos_id";
	private final String VIDEO_TITLE = "videos_title";
	private final String VIDEO_URL = "videos_url";
	private final String VIDEO_BANNER = "videos_banner";
	private final String VIDEO_HITS = "videos_hits";
	private final String VIDEO_SYNOPSIS = "videos_synopsis";

	private final String IS_ADULT = "is_adult";
	private final String BITRATE = "bitrate";

	private JSONObject mJSONResult;

	public VideoDetailParser(byte[] data) throws Exception {
		mJSONResult = new JSONObject(new String(data));
	}

	/**
	 * Settings.HIGH keeps the highest bitrate, Settings.LOW the lowest non-zero one, any other value
	 * the first non-zero entry. For bitrates 500, 1200, 300: HIGH gives 1200, LOW 300, 0 gives 500.
	 */
	public VideoDetailItem parser(int quality, String type) throws Exception {
		VideoDetailItem item = new VideoDetailItem();
		// A missing or null "result", or an empty array, returns the item untouched.
		if (!mJSONResult.isNull(RESULT)) {
			JSONArray array = mJSONResult.getJSONArray(RESULT);
			int count = array.length();
			if (count >= 1) {
				JSONObject object = array.getJSONObject(0);

				if (!object.isNull(IS_ADULT))
					try {
						// Only the exact string "on" sets the flag; a value that getString cannot
						// read is ignored, leaving the default.
						item.mBoolAdult = object.getString(IS_ADULT).equals(
								"on");
					} catch (Exception e) {
					}

				if (!object.isNull(VIDEO_STREAM)) {
					JSONArray temp = object.getJSONArray(VIDEO_STREAM);
					JSONObject video = null;
					// curr_bitrate is not reset per entry, so an entry without a bitrate reuses
					// the previous entry's value.
					int bitrate = 0, curr_bitrate = 0;
					int x = temp.length();
					for (int i = 0; i < x; i++) {
						JSONObject curr = temp.getJSONObject(i);
						if (!curr.isNull(BITRATE))
							curr_bitrate = curr.getInt(BITRATE);

						// While bitrate is still 0, every entry is taken. So for LOW with bitrates
						// 0 and 800, the first entry is picked and then replaced by 800.
						if ((bitrate == 0)
								|| (quality == Settings.HIGH && curr_bitrate > bitrate)
								|| (quality == Settings.LOW && curr_bitrate < bitrate && curr_bitrate != 0)) {
							bitrate = curr_bitrate;
							video = curr;
						}
					}
					if (video != null) {
						// type must be non-null. "hls" uses hls_url when present; any other type,
						// or a missing hls_url, falls back to rtsp_url, and with neither the URL
						// stays unset.
						if (type.equals("hls") && !video.isNull(HLS))
							item.mStrVideoUrl = video.getString(HLS);
						else if (!video.isNull(RTSP))
							item.mStrVideoUrl = video.getString(RTSP);
					}
				}

				if (!object.isNull(SITE_URL))
					item.mStrWebUrl = object.getString(SITE_URL);

				if (!object.isNull(VIDEO_OTHER)) {
					// array is reused for the related list because the result array is no longer
					// needed.
					array = object.getJSONArray(VIDEO_OTHER);
					int y = array.length();
					for (int j = 0; j < y; j++) {
						VideoItem data = new VideoItem();
						JSONObject temp = array.getJSONObject(j);
						if (!temp.isNull(KANAL)) {
							// The category id is written only while mStrIDComment still equals the
							// empty string.
							if (data.mStrIDComment.equals("")) {
								JSONObject kanal = temp.getJSONObject(KANAL);
								if (!kanal.isNull(CATEGORY_ID))
									data.mStrIDComment = kanal
											.getString(CATEGORY_ID);
							}
						}
						if (!temp.isNull(PROGRAM)) {
							JSONObject program = temp.getJSONObject(PROGRAM);
							if (!program.isNull(PROGRAM_NAME))
								data.mStrProgram = program
										.getString(PROGRAM_NAME);
						}
						if (!temp.isNull(VIDEO_ID))
							data.mStrID = temp.getString(VIDEO_ID);
						if (!temp.isNull(VIDEO_TITLE))
							data.mStrTitle = temp.getString(VIDEO_TITLE);
						if (!temp.isNull(VIDEO_URL))
							data.mStrUrl = temp.getString(VIDEO_URL);
						if (!temp.isNull(VIDEO_BANNER)) {
							data.mStrImg = temp.getString(VIDEO_BANNER);
							// Every "/static/" in the banner path becomes "/wh/480/320/static/",
							// so "a/static/b.jpg" turns into "a/wh/480/320/static/b.jpg".
							data.mStrImg = data.mStrImg.replace("/static/",
									"/wh/480/320/static/");
						}
						if (!temp.isNull(VIDEO_HITS))
							data.mIntHits = temp.getInt(VIDEO_HITS);
						if (!temp.isNull(VIDEO_SYNOPSIS))
							data.mStrSynopsis = temp.getString(VIDEO_SYNOPSIS);
						item.mVideoRelated.add(data);
					}
					return item;
				}
			}
		}
		return item;
	}
}
