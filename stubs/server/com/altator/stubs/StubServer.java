/*
 * Replacement for the servers the app calls, which can't be had here: one HTTP server on
 * 127.0.0.1:80 that serves every host from stubs/data.json (or the file the system property
 * stubs.data names). stubs/hosts points the host names at this machine.
 *
 * Working replacement: the video portal (channels, recent, special and search videos with paging,
 * video detail, live URLs), the schedule, and the comments, which keeps in memory the comments that
 * an account of the data posts.
 * Plain stand-ins: the sign-in, the ad server and the picture host.
 */
package com.altator.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {
	private static final String API = "http://api.videoportal.example";
	private static final String PICTURES = "http://img.videoportal.example";
	private static final String STREAMS = "stream.videoportal.example";

	private final JSONObject data;
	private final JSONArray comments;

	private StubServer(JSONObject data) throws Exception {
		this.data = data;
		this.comments = data.getJSONArray("comments");
	}

	/** Starts the server unless one already listens on port 80 (sandboxes share one JVM). */
	public static synchronized void ensureRunning() throws Exception {
		try (Socket probe = new Socket("127.0.0.1", 80)) {
			return;
		} catch (IOException notListening) {
			// start it below
		}
		String file = System.getProperty("stubs.data", "stubs/data.json");
		StubServer stub = new StubServer(new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		server.createContext("/", stub::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	private void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
		String path = ex.getRequestURI().getRawPath();
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		if ("POST".equals(ex.getRequestMethod()))
			q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		try {
			byte[] body;
			String type = "application/json";
			if (host.startsWith("img.")) {
				body = picture(path);
				type = "image/png";
			} else if (host.startsWith("ads-server.")) {
				body = ad(path.replaceFirst("^/ads/apimobileapps/mytrans/android/", "")).getBytes(StandardCharsets.UTF_8);
				type = "text/xml";
			} else if (host.startsWith("comment.")) {
				body = commentList(q.get("idnews")).getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/detikid/detikid.php")) {
				body = signIn(q.get("username"), q.get("password")).getBytes(StandardCharsets.UTF_8);
				type = "text/xml";
			} else if (path.equals("/videostream/insert_comment.php")) {
				body = insertComment(q).getBytes(StandardCharsets.UTF_8);
				type = "text/xml";
			} else if (path.equals("/videostream/schedule.php")) {
				body = schedule(q.get("tv"), q.get("date")).getBytes(StandardCharsets.UTF_8);
			} else {
				String json = api(path, q);
				if (json == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
					return;
				}
				body = json.getBytes(StandardCharsets.UTF_8);
			}
			send(ex, 200, type, body);
		} catch (Exception e) {
			send(ex, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw == null)
			return map;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private String api(String path, Map<String, String> q) throws Exception {
		if (path.equals("/category")) {
			JSONArray result = new JSONArray();
			for (JSONObject c : objects(data.getJSONArray("channels"))) {
				result.put(new JSONObject().put("categories_id", c.getString("id")).put("categories_name", c.getString("name")));
			}
			return new JSONObject().put("result", result).toString();
		}
		if (path.equals("/live")) {
			JSONObject live = new JSONObject();
			for (String station : new String[] { "transtv", "trans7" }) {
				JSONArray urls = new JSONArray(), given = data.getJSONObject("live").getJSONArray(station);
				for (int i = 0; i < given.length(); i++)
					urls.put(new JSONObject().put("url", given.getString(i)));
				live.put(station, urls);
			}
			return live.toString();
		}
		List<JSONObject> found = new ArrayList<>();
		if (path.equals("/video/recently")) {
			for (JSONObject v : videos())
				if (v.getString("channel").equals(q.get("kanal")))
					found.add(v);
		} else if (path.equals("/video/special")) {
			for (JSONObject v : videos())
				if (v.getBoolean("special"))
					found.add(v);
		} else if (path.equals("/video/search")) {
			String word = q.getOrDefault("q", "").toLowerCase(Locale.ROOT);
			for (JSONObject v : videos())
				if ((v.getString("title") + "\n" + v.getString("program") + "\n" + v.getString("synopsis")).toLowerCase(Locale.ROOT).contains(word))
					found.add(v);
		} else if (path.startsWith("/video/detail/")) {
			return detail(path.substring("/video/detail/".length()));
		} else {
			return null;
		}
		found.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
		int limit = Integer.parseInt(q.getOrDefault("limit", "10"));
		int page = Integer.parseInt(q.getOrDefault("page", "1"));
		JSONArray result = new JSONArray();
		for (int i = (page - 1) * limit; i >= 0 && i < found.size() && i < page * limit; i++)
			result.put(item(found.get(i)));
		JSONObject meta = new JSONObject().put("total", found.size()).put("total_page", (found.size() + limit - 1) / limit)
				.put("page", page).put("limit", limit);
		return new JSONObject().put("metadata", meta).put("result", result).toString();
	}

	private List<JSONObject> videos() throws Exception {
		return objects(data.getJSONArray("videos"));
	}

	private static List<JSONObject> objects(JSONArray array) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++)
			list.add(array.getJSONObject(i));
		return list;
	}

	private static JSONObject item(JSONObject v) throws Exception {
		return new JSONObject().put("videos_id", v.getString("id")).put("videos_title", v.getString("title"))
				.put("videos_url", API + "/video/detail/" + v.getString("id"))
				.put("videos_banner", PICTURES + "/static/" + v.getString("id") + ".jpg")
				.put("videos_hits", v.getInt("hits")).put("videos_synopsis", v.getString("synopsis"))
				.put("program", new JSONObject().put("programs_name", v.getString("program")))
				.put("kanal", new JSONObject().put("categories_id", v.getString("channel")));
	}

	private String detail(String id) throws Exception {
		JSONArray result = new JSONArray();
		for (JSONObject v : videos()) {
			if (!v.getString("id").equals(id))
				continue;
			JSONObject d = item(v);
			d.put("is_adult", v.getBoolean("adult") ? "on" : "off");
			d.put("site_url", "http://www.videoportal.example/video/" + id);
			JSONArray streams = new JSONArray();
			JSONArray bitrates = v.getJSONArray("bitrates");
			for (int i = 0; i < bitrates.length(); i++) {
				int bitrate = bitrates.getInt(i);
				streams.put(new JSONObject().put("bitrate", bitrate)
						.put("hls_url", "http://" + STREAMS + "/vod/" + id + "_" + bitrate + ".m3u8")
						.put("rtsp_url", "rtsp://" + STREAMS + "/vod/" + id + "_" + bitrate));
			}
			d.put("videos_file_stream", streams);
			JSONArray other = new JSONArray();
			for (JSONObject o : videos())
				if (!o.getString("id").equals(id) && o.getString("channel").equals(v.getString("channel")))
					other.put(item(o));
			d.put("videos_other", other);
			result.put(d);
		}
		return new JSONObject().put("result", result).toString();
	}

	private String schedule(String station, String date) throws Exception {
		LocalDate day = LocalDate.parse(date);
		JSONArray rows = new JSONArray();
		JSONObject week = data.getJSONObject("schedule").optJSONObject(station);
		JSONArray programmes = week == null ? new JSONArray() : week.getJSONArray(day.getDayOfWeek().name().toLowerCase(Locale.ROOT));
		for (int i = 0; i < programmes.length(); i++) {
			JSONArray p = programmes.getJSONArray(i);
			rows.put(new JSONObject().put("start_time", p.getString(0)).put("programs_name", p.getString(1)));
		}
		return new JSONObject().put("schedules_date", date).put("schedules_station", station).put("schedules_data", rows).toString();
	}

	private synchronized String commentList(String video) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject c : objects(comments)) {
			if (!c.getString("video").equals(video) || !c.getString("parent").isEmpty())
				continue;
			JSONArray replies = new JSONArray();
			for (JSONObject r : objects(comments))
				if (r.getString("parent").equals(c.getString("id")))
					replies.put(comment(r));
			list.put(comment(c).put("childs", new JSONObject().put("data", replies)));
		}
		return new JSONObject().put("data", list).toString();
	}

	private static JSONObject comment(JSONObject c) throws Exception {
		return new JSONObject().put("id", c.getString("id")).put("content", c.getString("content")).put("date", c.getString("date"))
				.put("from", new JSONObject().put("name", c.getString("user")).put("profile_image", ""));
	}

	private synchronized String insertComment(Map<String, String> form) throws Exception {
		String user = form.getOrDefault("user", ""), content = form.getOrDefault("content", "");
		if (user.isEmpty() || content.isEmpty())
			return rec("<insert_data>0</insert_data><error_message>user and content are required</error_message>");
		if (!signIn(user, form.get("password")).contains(">100<"))
			return rec("<insert_data>0</insert_data><error_message>unknown account</error_message>");
		comments.put(new JSONObject().put("id", String.valueOf(comments.length() + 1)).put("video", form.getOrDefault("news_id", ""))
				.put("parent", form.getOrDefault("parent_id", "")).put("user", user).put("content", content)
				.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "+07"));
		return rec("<insert_data>1</insert_data>");
	}

	private String signIn(String username, String passwordMd5) throws Exception {
		for (JSONObject a : objects(data.getJSONArray("accounts"))) {
			if (a.getString("username").equals(username) && a.getString("password_md5").equals(passwordMd5))
				return rec("<error_message>100</error_message><email>" + xml(a.getString("email")) + "</email>");
		}
		return rec("<error_message>101</error_message>");
	}

	private String ad(String zone) throws Exception {
		JSONObject ad = data.getJSONObject("ads").optJSONObject(zone);
		if (ad == null)
			ad = new JSONObject().put("image", "").put("text", "").put("url", "");
		return "<?xml version=\"1.0\"?><ads><image>" + xml(ad.getString("image")) + "</image><text>" + xml(ad.getString("text"))
				+ "</text><url>" + xml(ad.getString("url")) + "</url></ads>";
	}

	private static String rec(String fields) {
		return "<?xml version=\"1.0\"?><result><rec>" + fields + "</rec></result>";
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A small picture of one colour, taken from the path, so that pictures tell apart. */
	private static byte[] picture(String path) throws IOException {
		BufferedImage img = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(path.hashCode() | 0x404040).getRGB();
		for (int y = 0; y < 32; y++)
			for (int x = 0; x < 48; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
