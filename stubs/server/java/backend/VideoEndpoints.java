/*
 * Backend replacement: the training videos (see BackendServer). Seeded from videos.json: the video types, the videos
 * of each type with their parts, and a cover picture per type (stubs/server/data/videos/). It answers the type list
 * with the first videos of each type, a type's videos page by page, a search over the videos' names, introductions
 * and details, and a video with its parts; it serves the covers and the part files the app fetches by their absolute
 * URLs (http://aftersales.example:7002/app/..., routed here by the app's backend setting), and keeps the play and
 * download counts and records the app sends. A video's "count" is its plays: the seeded number plus the plays sent.
 *
 * A part file is built from the data: an ISO media file header (ftyp box) and one media data box (mdat) filled up to
 * the part's "bytes" with a pattern of the part's id. It has the size and the container start of an MP4 but holds
 * no decodable picture; the app only stores and hands it to a player.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class VideoEndpoints {
	static final String FILE = "videos.json";
	/** Store kinds of what the app sends: {videoPartId} and {videoPartId, personId}. */
	static final String PLAY_COUNT = "videoPlayCount";
	static final String PLAY_RECORD = "videoPlayRecord";
	static final String DOWNLOAD_COUNT = "videoDownloadCount";
	static final String DOWNLOAD_RECORD = "videoDownloadRecord";

	static void register(BackendServer server) {
		final Store store = server.store;

		// The types, each with its first videos.
		server.on("video-mobile!getAllVideos.do", call -> {
			int first = store.data(FILE).getIntValue("firstVideos");
			JSONArray list = new JSONArray();
			for (Object t : store.list(FILE, "types")) {
				List<JSONObject> videos = videosOfType(store, ((JSONObject) t).getString("typeId"));
				list.add(typeReply(store, (JSONObject) t, videos.subList(0, Math.min(first, videos.size()))));
			}
			return listReply(list);
		});

		server.on("video-mobile!getAllVideosByTypeId.do", call -> {
			JSONObject type = store.find(FILE, "types", "typeId", call.param("typeId"));
			if (type == null) {
				return BackendServer.fail("视频分类不存在");
			}
			List<JSONObject> page = page(videosOfType(store, type.getString("typeId")), call);
			if (page == null) {
				return BackendServer.fail("分页参数有误");
			}
			JSONArray list = new JSONArray();
			list.add(typeReply(store, type, page));
			return listReply(list);
		});

		// The videos whose name, introduction or detail text contains the criteria (case-insensitive).
		server.on("video-mobile!searchVideoByCriteria.do", call -> {
			String criteria = call.param("searchCriteria").trim().toLowerCase(Locale.ROOT);
			if (criteria.isEmpty()) {
				return BackendServer.fail("请输入搜索内容");
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (Object o : store.list(FILE, "videos")) {
				JSONObject v = (JSONObject) o;
				String text = v.getString("name") + "\n" + v.getString("introduce") + "\n"
						+ v.getString("detail").replaceAll("<[^>]*>", "");
				if (text.toLowerCase(Locale.ROOT).contains(criteria)) {
					found.add(v);
				}
			}
			List<JSONObject> page = page(found, call);
			if (page == null) {
				return BackendServer.fail("分页参数有误");
			}
			JSONObject result = new JSONObject(true);
			result.put("typeName", call.param("searchCriteria").trim());
			result.put("typeId", "");
			result.put("videos", videoReplies(store, page));
			JSONArray list = new JSONArray();
			list.add(result);
			return listReply(list);
		});

		// A video with its parts (no status code: the app reads the video's fields at the top level).
		server.on("video-mobile!getVideoDetailById.do", call -> {
			JSONObject video = store.find(FILE, "videos", "id", call.param("id"));
			if (video == null) {
				return BackendServer.fail("视频不存在");
			}
			JSONObject o = videoReply(store, video);
			JSONArray parts = new JSONArray();
			for (Object p : video.getJSONArray("parts")) {
				JSONObject part = (JSONObject) p;
				JSONObject item = new JSONObject(true);
				item.put("id", part.getString("id"));
				item.put("picUrl", o.getString("picUrl"));
				item.put("videoUrl", store.data(FILE).getString("host") + "/app/video-mobile!outVideoStream.do?id="
						+ part.getString("id"));
				item.put("part", part.getString("part"));
				item.put("fileSize", sizeText(part.getIntValue("bytes")));
				parts.add(item);
			}
			o.put("videoPartList", parts);
			return o;
		});

		// The cover picture of a video (that of its type).
		server.on("video-mobile!outPicStream.do", call -> {
			JSONObject video = store.find(FILE, "videos", "id", call.param("videoId"));
			return video == null ? null
					: store.file(store.find(FILE, "types", "typeId", video.getString("typeId")).getString("picture"));
		});

		server.on("video-mobile!outVideoStream.do", call -> {
			JSONObject part = part(store, call.param("id"));
			return part == null ? null : partFile(part);
		});

		server.on("statistics-mobile!addVideoPlayCount.do", call -> count(store, call, PLAY_COUNT));
		server.on("statistics-mobile!addVideoDownloadCount.do", call -> count(store, call, DOWNLOAD_COUNT));
		server.on("statistics-mobile!addVideoPlayRecord.do", call -> record(store, call, PLAY_RECORD));
		server.on("statistics-mobile!addVideoDownloadRecord.do", call -> record(store, call, DOWNLOAD_RECORD));
	}

	private static JSONObject count(Store store, BackendServer.Call call, String kind) {
		if (part(store, call.param("videoPartId")) == null) {
			return BackendServer.fail("视频不存在");
		}
		JSONObject record = new JSONObject(true);
		record.put("videoPartId", call.param("videoPartId"));
		store.submit(kind, record);
		JSONObject o = BackendServer.ok();
		o.put("state", "1");
		return o;
	}

	private static JSONObject record(Store store, BackendServer.Call call, String kind) {
		if (part(store, call.param("videoPartId")) == null) {
			return BackendServer.fail("视频不存在");
		}
		if (store.accountByPersonId(call.param("personId")) == null) {
			return BackendServer.fail("用户不存在");
		}
		JSONObject record = new JSONObject(true);
		record.put("videoPartId", call.param("videoPartId"));
		record.put("personId", call.param("personId"));
		record.put("time", System.currentTimeMillis());
		store.submit(kind, record);
		return BackendServer.ok();
	}

	private static JSONObject listReply(JSONArray list) {
		JSONObject o = BackendServer.ok();
		o.put("list", list);
		return o;
	}

	private static JSONObject typeReply(Store store, JSONObject type, List<JSONObject> videos) {
		JSONObject o = new JSONObject(true);
		o.put("typeName", type.getString("typeName"));
		o.put("typeId", type.getString("typeId"));
		o.put("videos", videoReplies(store, videos));
		return o;
	}

	private static JSONArray videoReplies(Store store, List<JSONObject> videos) {
		JSONArray a = new JSONArray();
		for (JSONObject v : videos) {
			a.add(videoReply(store, v));
		}
		return a;
	}

	private static JSONObject videoReply(Store store, JSONObject video) {
		int plays = video.getIntValue("playCount");
		for (JSONObject r : store.submitted(PLAY_COUNT)) {
			if (video == videoOfPart(store, r.getString("videoPartId"))) {
				plays++;
			}
		}
		JSONObject o = new JSONObject(true);
		o.put("id", video.getString("id"));
		o.put("picUrl", store.data(FILE).getString("host") + "/app/video-mobile!outPicStream.do?videoId="
				+ video.getString("id"));
		o.put("count", String.valueOf(plays));
		o.put("detail", video.getString("detail"));
		o.put("name", video.getString("name"));
		o.put("introduce", video.getString("introduce"));
		o.put("parts", String.valueOf(video.getJSONArray("parts").size()));
		return o;
	}

	private static List<JSONObject> videosOfType(Store store, String typeId) {
		List<JSONObject> videos = new ArrayList<JSONObject>();
		for (Object o : store.list(FILE, "videos")) {
			if (((JSONObject) o).getString("typeId").equals(typeId)) {
				videos.add((JSONObject) o);
			}
		}
		return videos;
	}

	/** Page pageNum (from 1) of pageSize items; empty past the end; null for a bad page number or size. */
	private static List<JSONObject> page(List<JSONObject> all, BackendServer.Call call) {
		int num, size;
		try {
			num = Integer.parseInt(call.param("pageNum"));
			size = Integer.parseInt(call.param("pageSize"));
		} catch (NumberFormatException e) {
			return null;
		}
		if (num < 1 || size < 1) {
			return null;
		}
		int from = (int) Math.min((long) (num - 1) * size, all.size());
		return all.subList(from, Math.min(from + size, all.size()));
	}

	private static JSONObject videoOfPart(Store store, String partId) {
		for (Object o : store.list(FILE, "videos")) {
			for (Object p : ((JSONObject) o).getJSONArray("parts")) {
				if (((JSONObject) p).getString("id").equals(partId)) {
					return (JSONObject) o;
				}
			}
		}
		return null;
	}

	private static JSONObject part(Store store, String partId) {
		JSONObject video = videoOfPart(store, partId);
		if (video == null) {
			return null;
		}
		for (Object p : video.getJSONArray("parts")) {
			if (((JSONObject) p).getString("id").equals(partId)) {
				return (JSONObject) p;
			}
		}
		return null;
	}

	/** The part's file: ftyp box, then an mdat box that fills the file up to the part's size. */
	static byte[] partFile(JSONObject part) {
		byte[] data = new byte[part.getIntValue("bytes")];
		byte[] ftyp = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p',
				'4', '1' };
		System.arraycopy(ftyp, 0, data, 0, ftyp.length);
		int mdat = data.length - ftyp.length;
		byte[] header = { (byte) (mdat >>> 24), (byte) (mdat >>> 16), (byte) (mdat >>> 8), (byte) mdat, 'm', 'd', 'a',
				't' };
		System.arraycopy(header, 0, data, ftyp.length, header.length);
		byte[] pattern = part.getString("id").getBytes(StandardCharsets.UTF_8);
		for (int i = ftyp.length + header.length; i < data.length; i++) {
			data[i] = pattern[i % pattern.length];
		}
		return data;
	}

	/** The size as the app shows it, e.g. "96.0KB". */
	private static String sizeText(int bytes) {
		return bytes < 1024 * 1024 ? String.format(Locale.ROOT, "%.1fKB", bytes / 1024.0)
				: String.format(Locale.ROOT, "%.1fMB", bytes / 1024.0 / 1024.0);
	}
}
