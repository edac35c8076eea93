/*
 * Reads a paged JSON list reply: getTotalPage and getTotalItem read counts from "metadata", and
 * parse turns each "result" element into a VideoItem. The constructor parses the bytes once with
 * the platform default charset, so the three readers can be called in any order and more than
 * once. Each field is copied only when its key is present and not null; otherwise the VideoItem
 * default stays.
 */
package com.altator.model;

import com.altator.item.VideoItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoParser {
	private final String METADATA = "metadata";
	private final String TOTAL_PAGE = "total_page";
	private final String TOTAL = "total";
	private final String RESULT = "result";

	private final String KANAL = "kanal";
	private final String CATEGORY_ID = "categories_id";
	private final String PROGRAM = "program";
	private final String PROGRAM_NAME = "programs_name";

	private final String VIDEO_ID = "videos_id";
	private final String VIDEO_TITLE = "videos_title";
	private final String VIDEO_URL = "videos_url";
	private final String VIDEO_BANNER = "videos_banner";
	private final String VIDEO_HITS = "videos_hits";
	private final String VIDEO_SYNOPSIS = "videos_synopsis";

	private JSONObject mJSONResult;

	public VideoParser(byte[] data) throws Exception {
		mJSONResult = new JSONObject(new String(data));
	}

	/**
	 * Returns 0 when "metadata" or "total_page" is missing or null; a value that getInt cannot
	 * convert throws.
	 */
	public int getTotalPage() throws Exception {
		int total = 0;
		if (!mJSONResult.isNull(METADATA)) {
			JSONObject meta = mJSONResult.getJSONObject(METADATA);
			if (!meta.isNull(TOTAL_PAGE))
				total = meta.getInt(TOTAL_PAGE);
		}
		return total;
	}

	/**
	 * Same defaults as getTotalPage, but read from "total".
	 */
	public int getTotalItem() throws Exception {
		int total = 0;
		if (!mJSONResult.isNull(METADATA)) {
			JSONObject meta = mJSONResult.getJSONObject(METADATA);
			if (!meta.isNull(TOTAL))
				total = meta.getInt(TOTAL);
		}
		return total;
	}

	public ArrayList<VideoItem> parse() throws Exception {
		ArrayList<VideoItem> item = new ArrayList<VideoItem>();
		if (!mJSONResult.isNull(RESULT)) {
			JSONArray jArray = mJSONResult.getJSONArray(RESULT);
			int size = jArray.length();
			// Builds one VideoItem per element, kept in array order; a missing or null result
			// gives an empty list.
			for (int i = 0; i < size; i++) {

				VideoItem data = new VideoItem();
				JSONObject temp = jArray.getJSONObject(i);
				if (!temp.isNull(KANAL)) {
					// The category id is written only while mStrIDComment still equals the empty
					// string.
					if (data.mStrIDComment.equals("")) {
						JSONObject kanal = temp.getJSONObject(KANAL);
						if (!kanal.isNull(CATEGORY_ID))
							data.mStrIDComment = kanal.getString(CATEGORY_ID);
					}
				}
				if (!temp.isNull(PROGRAM)) {
					JSONObject program = temp.getJSONObject(PROGRAM);
					if (!program.isNull(PROGRAM_NAME))
						data.mStrProgram = program.getString(PROGRAM_NAME);
				}
				if (!temp.isNull(VIDEO_ID))
					data.mStrID = temp.getString(VIDEO_ID);
				if (!temp.isNull(VIDEO_TITLE))
					data.mStrTitle = temp.getString(VIDEO_TITLE);
				if (!temp.isNull(VIDEO_URL))
					data.mStrUrl = temp.getString(VIDEO_URL);
				if (!temp.isNull(VIDEO_BANNER)) {
					data.mStrImg = temp.getString(VIDEO_BANNER);
					// Banner paths gain "/wh/480/320" before every "/static/", the same rewrite as
					// in VideoDetailParser.
					data.mStrImg = data.mStrImg.replace("/static/",
							"/wh/480/320/static/");
				}
				if (!temp.isNull(VIDEO_HITS))
					data.mIntHits = temp.getInt(VIDEO_HITS);
				if (!temp.isNull(VIDEO_SYNOPSIS))
					data.mStrSynopsis = temp.getString(VIDEO_SYNOPSIS);
				item.add(data);
			}
			return item;
		}
		return item;
	}
}
