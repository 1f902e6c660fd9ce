/*
 * Backend replacement: messages, feedback with pictures, video and an attachment, the replies and scores of
 * feedback, public cases, the hotline rating and competitor info (see BackendServer).
 * Seeds: messages.json, feedback.json, vieinfo.json and the files of msgfiles/ (seed dates are given as days
 * before today). What the app submits goes into the same lists (and Store.submit), the uploaded files are kept
 * in memory and served back by the picture/file endpoints.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MessageEndpoints {
	/** Store kinds of what the app submits. */
	static final String FEEDBACK = "feedback";
	static final String VIEINFO = "vieinfo";
	static final String PHONE_FEEDBACK = "phoneFeedback";

	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final String HOST = "http://aftersales.example:7002";

	private final Store store;
	/** Uploaded files by "<record id>/<stored name>". */
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private int nextId = 1;

	private MessageEndpoints(Store store) {
		this.store = store;
	}

	static void register(BackendServer server) {
		final MessageEndpoints m = new MessageEndpoints(server.store);
		server.on("message-mobile!getRecentMessages.do", m::recentMessages);
		server.on("message-mobile!getMessagesFromDate.do", m::messagesFromDate);
		server.on("message-mobile!getMessageById.do", m::messageById);
		server.on("message-mobile!getMessageFile.do", m::messageFile);

		server.on("feedback-mobile!submitFeedBack.do", call -> m.submit(call, FEEDBACK));
		server.on("feedback-mobile!getFeedBackJsonByPersonId.do", call -> m.feedbackPage(call, false));
		server.on("feedback-mobile!addFeedbackMessage.do", m::addFeedbackMessage);
		server.on("feedback-mobile!submitScore.do", m::submitScore);
		server.on("feedback-mobile!getFeedbackPicByName.do", call -> m.file(call, m.feedbacks(), false));
		server.on("opencase-mobile!getOpencaseJsonByPersonId.do", call -> m.feedbackPage(call, true));
		server.on("opencase-mobile!getOpencasePicByName.do", call -> m.file(call, m.feedbacks(), true));

		server.on("phone-feedback-mobile!submitPhoneFeedBack.do", m::submitPhoneFeedback);

		server.on("vieinfo-mobile!submitVieinfo.do", call -> m.submit(call, VIEINFO));
		server.on("vieinfo-mobile!getVieinfoJsonByPersonId.do", m::vieinfoPage);
		server.on("vieinfo-mobile!getVieinfoPicByName.do", call -> m.file(call, m.vieinfos(), false));
	}

	// ------------------------------------------------------------------ messages

	private JSONArray messages() {
		return store.list("messages.json", "messages");
	}

	private JSONObject recentMessages(BackendServer.Call call) {
		synchronized (store) {
			if (store.accountByPersonId(call.param("personId")) == null) {
				return BackendServer.fail("用户不存在");
			}
			LocalDate since = LocalDate.now().minusDays(store.data("messages.json").getIntValue("recentDays"));
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (Object o : messages()) {
				JSONObject msg = (JSONObject) o;
				if (!day(msg).isBefore(since)) {
					found.add(msg);
				}
			}
			return messageList(found);
		}
	}

	/** One type ("1" system, "2" per series, "3" other), optional start day, series and keywords, newest first, paged. */
	private JSONObject messagesFromDate(BackendServer.Call call) {
		synchronized (store) {
			String type = call.param("type");
			if (!type.equals("1") && !type.equals("2") && !type.equals("3")) {
				return BackendServer.fail("消息类型有误");
			}
			LocalDate from = null;
			if (!call.param("dateFrom").isEmpty()) {
				try {
					from = LocalDate.parse(call.param("dateFrom"));
				} catch (DateTimeParseException e) {
					return BackendServer.fail("日期格式有误");
				}
			}
			String[] words = call.param("keywords").trim().toLowerCase().split("\\s+");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (Object o : messages()) {
				JSONObject msg = (JSONObject) o;
				String text = (msg.getString("msgTitle") + " " + msg.getString("msgContent")).toLowerCase();
				boolean match = type.equals(msg.getString("type")) && (from == null || !day(msg).isBefore(from))
						&& (call.param("seriesId").isEmpty() || call.param("seriesId").equals(msg.getString("seriesId")));
				for (String word : words) {
					match &= text.contains(word);
				}
				if (match) {
					found.add(msg);
				}
			}
			found.sort(Comparator.comparing(MessageEndpoints::date).reversed());
			List<JSONObject> page = page(found, call);
			return page == null ? BackendServer.fail("分页参数有误") : messageList(page);
		}
	}

	private JSONObject messageById(BackendServer.Call call) {
		synchronized (store) {
			JSONObject msg = store.find("messages.json", "messages", "id", call.param("id"));
			if (msg == null) {
				return BackendServer.fail("消息不存在");
			}
			JSONObject o = BackendServer.ok();
			o.putAll(summary(msg));
			String content = msg.getString("msgContent");
			if (msg.containsKey("picture")) {
				content += "<p><img src=\"" + messageFileUrl(msg, msg.getString("picture")) + "\"/></p>";
			}
			o.put("msgContent", content);
			return o;
		}
	}

	/** A picture or the attachment of a message (no token: opened by the WebView and by other apps). */
	private Object messageFile(BackendServer.Call call) {
		synchronized (store) {
			JSONObject msg = store.find("messages.json", "messages", "id", call.param("id"));
			String name = call.param("name");
			if (msg == null || !(name.equals(msg.getString("picture")) || name.equals(msg.getString("attachment")))) {
				return null;
			}
			return store.file("msgfiles/" + name);
		}
	}

	private JSONObject messageList(List<JSONObject> messages) {
		messages.sort(Comparator.comparing(MessageEndpoints::date).reversed());
		JSONArray list = new JSONArray();
		for (JSONObject msg : messages) {
			list.add(summary(msg));
		}
		JSONObject o = BackendServer.ok();
		o.put("messageList", list);
		return o;
	}

	private JSONObject summary(JSONObject msg) {
		JSONObject item = new JSONObject(true);
		item.put("id", msg.getString("id"));
		item.put("msgTitle", msg.getString("msgTitle"));
		item.put("seriesName", seriesName(msg.getString("seriesId")));
		item.put("date", date(msg));
		item.put("attachmentPath", msg.containsKey("attachment") ? messageFileUrl(msg, msg.getString("attachment")) : "");
		return item;
	}

	private static String messageFileUrl(JSONObject msg, String name) {
		return HOST + "/app/message-mobile!getMessageFile.do?id=" + msg.getString("id") + "&name=" + name;
	}

	// ------------------------------------------------------------------ feedback, public cases, competitor info

	private JSONArray feedbacks() {
		return store.list("feedback.json", "feedbacks");
	}

	private JSONArray vieinfos() {
		return store.list("vieinfo.json", "vieinfos");
	}

	/** The person's feedback (or every public case), newest first, paged, with the replies and the hotline. */
	private JSONObject feedbackPage(BackendServer.Call call, boolean openCases) {
		synchronized (store) {
			String personId = call.param("personId");
			if (store.accountByPersonId(personId) == null) {
				return BackendServer.fail("用户不存在");
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (Object o : feedbacks()) {
				JSONObject fb = (JSONObject) o;
				if (openCases ? fb.getBooleanValue("open") : personId.equals(fb.getString("personId"))) {
					found.add(fb);
				}
			}
			found.sort(Comparator.comparing(MessageEndpoints::date).reversed());
			List<JSONObject> page = page(found, call);
			if (page == null) {
				return BackendServer.fail("分页参数有误");
			}
			JSONArray list = new JSONArray();
			for (JSONObject fb : page) {
				list.add(feedbackItem(fb, openCases));
			}
			JSONObject o = BackendServer.ok();
			o.put("phone", store.data("feedback.json").getString("hotline"));
			o.put(openCases ? "opencases" : "feedbacks", list);
			return o;
		}
	}

	private JSONObject feedbackItem(JSONObject fb, boolean openCase) {
		JSONObject item = new JSONObject(true);
		item.put("id", fb.getString("id"));
		item.put("title", fb.getString("title"));
		item.put("content", fb.getString("content"));
		item.put("answerName", fb.getString("answerName"));
		item.put("answerContent", fb.getString("answerContent"));
		item.put("seriesName", seriesName(fb.getString("seriesId")));
		item.put("submitDate", date(fb));
		item.put("score", fb.getString("score"));
		item.put("picNames", fb.getJSONArray("pics"));
		JSONArray messages = new JSONArray();
		for (Object o : fb.getJSONArray("messages")) {
			JSONObject m = (JSONObject) o;
			JSONObject message = new JSONObject(true);
			message.put("messageType", m.getString("messageType"));
			message.put("messageContent", m.getString("messageContent"));
			message.put("messageDate", date(m));
			message.put("messagePicPath", m.getString("pic").isEmpty() ? "" : HOST + (openCase
					? "/service/opencase-mobile!getOpencasePicByName.do" : "/app/feedback-mobile!getFeedbackPicByName.do")
					+ "?id=" + fb.getString("id") + "&picName=" + m.getString("pic"));
			messages.add(message);
		}
		item.put("messages", messages);
		return item;
	}

	private JSONObject vieinfoPage(BackendServer.Call call) {
		synchronized (store) {
			String personId = call.param("personId");
			if (store.accountByPersonId(personId) == null) {
				return BackendServer.fail("用户不存在");
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (Object o : vieinfos()) {
				if (personId.equals(((JSONObject) o).getString("personId"))) {
					found.add((JSONObject) o);
				}
			}
			found.sort(Comparator.comparing(MessageEndpoints::date).reversed());
			List<JSONObject> page = page(found, call);
			if (page == null) {
				return BackendServer.fail("分页参数有误");
			}
			JSONArray list = new JSONArray();
			for (JSONObject vi : page) {
				JSONObject item = new JSONObject(true);
				item.put("id", vi.getString("id"));
				item.put("brand", vi.getString("brand"));
				item.put("topic", vi.getString("topic"));
				item.put("content", vi.getString("content"));
				item.put("submitDate", date(vi));
				item.put("picNames", vi.getJSONArray("pics"));
				item.put("videoPath", vieinfoFileUrl(vi, vi.getString("video")));
				item.put("attachmentPath", vieinfoFileUrl(vi, vi.getString("attachment")));
				list.add(item);
			}
			JSONObject o = BackendServer.ok();
			o.put("phone", store.data("feedback.json").getString("hotline"));
			o.put("vieinfos", list);
			return o;
		}
	}

	private static String vieinfoFileUrl(JSONObject vi, String name) {
		return name.isEmpty() ? "" : HOST + "/app/vieinfo-mobile!getVieinfoPicByName.do?id=" + vi.getString("id") + "&picName=" + name;
	}

	/**
	 * New feedback or competitor info from the multipart form: text fields, pic_file1..n, video, attachment (named by
	 * attFileName). The person must be the session's; the record goes first into its list, its files are kept.
	 */
	private JSONObject submit(BackendServer.Call call, String kind) {
		synchronized (store) {
			boolean feedback = kind.equals(FEEDBACK);
			if (!call.account.getString("personId").equals(call.param("personId"))) {
				return BackendServer.fail("用户信息有误");
			}
			if (call.param("topic").trim().isEmpty() || call.param("content").trim().isEmpty()
					|| (!feedback && call.param("brand").trim().isEmpty())) {
				return BackendServer.fail(feedback ? "主题和内容不能为空" : "品牌、主题和内容不能为空");
			}
			if (feedback && store.find("catalog.json", "series", "id", call.param("seriesId")) == null) {
				return BackendServer.fail("机型系列不存在");
			}
			JSONObject record = new JSONObject(true);
			record.put("id", (feedback ? "FB" : "VI") + String.format("%04d", nextId++));
			record.put("personId", call.param("personId"));
			record.put("date", LocalDateTime.now().format(MINUTE));
			record.put(feedback ? "title" : "topic", call.param("topic"));
			record.put("content", call.param("content"));
			JSONArray pics = new JSONArray();
			String video = "";
			String attachment = "";
			for (Map.Entry<String, BackendServer.Part> e : call.files.entrySet()) {
				String name;
				if (e.getKey().startsWith("pic_file")) {
					name = "pic" + e.getKey().substring("pic_file".length()) + extension(e.getValue().fileName);
					pics.add(name);
				} else if (e.getKey().equals("video")) {
					name = video = "video" + extension(e.getValue().fileName);
				} else if (e.getKey().equals("attachment")) {
					name = attachment = safeName(call.params.containsKey("attFileName") ? call.param("attFileName") : e.getValue().fileName);
				} else {
					continue;
				}
				uploads.put(record.getString("id") + "/" + name, e.getValue().data);
			}
			record.put("pics", pics);
			record.put("video", video);
			record.put("attachment", attachment);
			if (feedback) {
				record.put("seriesId", call.param("seriesId"));
				record.put("barcode", call.param("barcode"));
				record.put("applianceType", call.param("applianceType"));
				record.put("feedbackType", call.param("feedbackType"));
				record.put("open", false);
				record.put("score", "");
				record.put("answerName", "");
				record.put("answerContent", "");
				record.put("messages", new JSONArray());
				feedbacks().add(0, record);
			} else {
				record.put("brand", call.param("brand"));
				vieinfos().add(0, record);
			}
			store.submit(kind, record);
			return BackendServer.ok();
		}
	}

	/** The person's own reply in the thread of their feedback. */
	private JSONObject addFeedbackMessage(BackendServer.Call call) {
		synchronized (store) {
			JSONObject fb = store.find("feedback.json", "feedbacks", "id", call.param("feedbackId"));
			if (fb == null || !fb.getString("personId").equals(call.param("personId"))
					|| !call.account.getString("personId").equals(call.param("personId"))) {
				return BackendServer.fail("反馈不存在");
			}
			if (call.param("content").trim().isEmpty()) {
				return BackendServer.fail("回复内容不能为空");
			}
			JSONObject message = new JSONObject(true);
			message.put("messageType", "1");
			message.put("messageContent", call.param("content"));
			message.put("date", LocalDateTime.now().format(MINUTE));
			message.put("pic", "");
			fb.getJSONArray("messages").add(message);
			return BackendServer.ok();
		}
	}

	/** Praise ("0") or stamp ("1") of the session person's own feedback, once. */
	private JSONObject submitScore(BackendServer.Call call) {
		synchronized (store) {
			JSONObject fb = store.find("feedback.json", "feedbacks", "id", call.param("id"));
			String score = call.param("score");
			if (fb == null || !fb.getString("personId").equals(call.account.getString("personId"))) {
				return BackendServer.fail("反馈不存在");
			}
			if (!score.equals("0") && !score.equals("1")) {
				return BackendServer.fail("评价有误");
			}
			if (!fb.getString("score").isEmpty()) {
				return BackendServer.fail("该反馈已评价");
			}
			fb.put("score", score);
			return BackendServer.ok();
		}
	}

	/** The rating (1..5) of a hotline call with its length in seconds. */
	private JSONObject submitPhoneFeedback(BackendServer.Call call) {
		synchronized (store) {
			int score;
			long seconds;
			try {
				score = Integer.parseInt(call.param("score"));
				seconds = Long.parseLong(call.param("timeLength"));
			} catch (NumberFormatException e) {
				return BackendServer.fail("评分或通话时长有误");
			}
			if (score < 1 || score > 5 || seconds < 0 || call.param("scoreContent").trim().isEmpty()
					|| !call.account.getString("personId").equals(call.param("personId"))) {
				return BackendServer.fail("评分或评价内容有误");
			}
			JSONObject record = new JSONObject(true);
			record.put("personId", call.param("personId"));
			record.put("score", score);
			record.put("scoreContent", call.param("scoreContent"));
			record.put("timeLength", seconds);
			record.put("date", LocalDateTime.now().format(MINUTE));
			store.submit(PHONE_FEEDBACK, record);
			return BackendServer.ok();
		}
	}

	/** A file of a record: one of its pictures (also those of its replies), its video or its attachment. */
	private Object file(BackendServer.Call call, JSONArray records, boolean openOnly) {
		synchronized (store) {
			String name = call.param("picName");
			for (Object o : records) {
				JSONObject r = (JSONObject) o;
				if (!r.getString("id").equals(call.param("id")) || (openOnly && !r.getBooleanValue("open"))) {
					continue;
				}
				boolean known = r.getJSONArray("pics").contains(name) || name.equals(r.getString("video"))
						|| name.equals(r.getString("attachment"));
				for (Object m : r.getJSONArray("messages") == null ? new JSONArray() : r.getJSONArray("messages")) {
					known |= name.equals(((JSONObject) m).getString("pic"));
				}
				if (!known || name.isEmpty()) {
					return null;
				}
				byte[] uploaded = uploads.get(r.getString("id") + "/" + name);
				if (uploaded != null) {
					return uploaded;
				}
				File seed = store.file("msgfiles/" + name);
				return seed.isFile() ? seed : null;
			}
			return null;
		}
	}

	// ------------------------------------------------------------------ helpers

	/** The page pageNum (1-based) of pageSize items, or null for bad paging values. */
	private static List<JSONObject> page(List<JSONObject> all, BackendServer.Call call) {
		int size;
		int num;
		try {
			size = Integer.parseInt(call.param("pageSize"));
			num = Integer.parseInt(call.param("pageNum"));
		} catch (NumberFormatException e) {
			return null;
		}
		if (size < 1 || num < 1) {
			return null;
		}
		int from = Math.min(all.size(), (num - 1) * size);
		return new ArrayList<JSONObject>(all.subList(from, Math.min(all.size(), from + size)));
	}

	/** "yyyy-MM-dd HH:mm": a submitted record's date, or a seed's days before today at its time. */
	private static String date(JSONObject record) {
		if (record.containsKey("date")) {
			return record.getString("date");
		}
		return LocalDate.now().minusDays(record.getIntValue("daysAgo")) + " " + record.getString("time");
	}

	private static LocalDate day(JSONObject record) {
		return LocalDate.parse(date(record).substring(0, 10));
	}

	private String seriesName(String seriesId) {
		JSONObject serie = seriesId == null || seriesId.isEmpty() ? null : store.find("catalog.json", "series", "id", seriesId);
		return serie == null ? "" : serie.getString("name");
	}

	private static String extension(String fileName) {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		return dot < 0 ? "" : safeName(fileName.substring(dot)).toLowerCase();
	}

	private static String safeName(String name) {
		String base = new File(name).getName().replaceAll("[^A-Za-z0-9._-]", "_");
		return base.isEmpty() ? "file" : base;
	}
}
