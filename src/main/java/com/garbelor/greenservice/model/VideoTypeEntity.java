/*
 * Parses a video category response into three levels: the type, its VideoDetailEntity videos, and
 * each video's VideoPartEntity parts. Each level's parse returns null for a null input and
 * otherwise copies only the keys present. VideoPartEntity also carries progress and download
 * fields that parsing leaves untouched. makeVideoFileName builds a cache file path from a part's
 * videoName and part.
 */
package com.garbelor.greenservice.model;

import android.content.Context;

import com.garbelor.greenservice.utils.StorageState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * video type entity
 */
public class VideoTypeEntity extends BaseEntity {

	private static final long serialVersionUID = 490472138337484883L;

	// 状态码
	public String statusCode = "";

	// 提示信息
	public String msg = "";

	// 类型名称
	public String typeName = "";

	// 类型id
	public String typeId = "";

	// 视频列表
	public List<VideoDetailEntity> entities;

	public static class VideoDetailEntity extends BaseEntity {

		private static final long serialVersionUID = 17l;

		// 视频系列id
		public String id = "";
		
		public String detail = "";

		// 视频图片url
		public String picUrl = "";

		public String count = "";

		// 视频名称
		public String name = "";

		// 视频简介
		public String introduce = "";

		public String parts = "";

		public List<VideoPartEntity> partEntities;

		/**
		 * Returns null for a null input. Otherwise it copies id, picUrl, count, detail, name,
		 * introduce and parts as strings, then builds the part list.
		 */
		public static VideoDetailEntity parse(JSONObject json) throws JSONException {
			if (json == null) {
				return null;
			}
			VideoDetailEntity en = new VideoDetailEntity();
			if (json.has("id")) {
				en.id = json.getString("id");
			}

			if (json.has("picUrl")) {
				en.picUrl = json.getString("picUrl");
			}

			if (json.has("count")) {
				en.count = json.getString("count");
			}
			
			if (json.has("detail")) {
				en.detail = json.getString("detail");
			}

			if (json.has("name")) {
				en.name = json.getString("name");
			}

			if (json.has("introduce")) {
				en.introduce = json.getString("introduce");
			}

			if (json.has("parts")) {
				en.parts = json.getString("parts");
			}
			if (json.has("videoPartList")) {
				JSONArray array = json.getJSONArray("videoPartList");
				// An empty videoPartList leaves partEntities null, so here null also means zero
				// parts.
				if (array != null && array.length() > 0) {
					en.partEntities = new ArrayList<VideoPartEntity>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject vpJson = array.getJSONObject(i);
						en.partEntities.add(VideoPartEntity.parse(vpJson));
					}
				}
			}
			return en;
		}

		public static class VideoPartEntity extends BaseEntity {

			private static final long serialVersionUID = 18l;

			public String id = "";

			// 视频图片url
			public String picUrl = "";

			// 视频url
			public String videoUrl = "";

			public String part = "";

			// 视频名称
			public String videoName = "";

			// 文件大小
			public String fileSize = "";

			// 是否已下载
			public String downloadState = "";

			public int progress;

			public int notificationId;

			public String doWhatClick;

			/**
			 * Copies only id, picUrl, videoUrl, part and fileSize. videoName, downloadState,
			 * progress, notificationId and doWhatClick keep their defaults of "", "", 0, 0 and
			 * null.
			 */
			public static VideoPartEntity parse(JSONObject json) throws JSONException {
				if (json == null) {
					return null;
				}

				VideoPartEntity en = new VideoPartEntity();
				if (json.has("id")) {
					en.id = json.getString("id");
				}

				if (json.has("picUrl")) {
					en.picUrl = json.getString("picUrl");
				}

				if (json.has("videoUrl")) {
					en.videoUrl = json.getString("videoUrl");
				}
				if (json.has("part")) {
					en.part = json.getString("part");
				}
				if (json.has("fileSize")) {
					en.fileSize = json.getString("fileSize");
				}
				return en;
			}

			/**
			 * Joins the storage root from StorageState.resolveStorePath, a fixed cache
			 * subdirectory, then videoName, an underscore, part and an .mp4 suffix. For example,
			 * videoName "Intro" with part "2" ends in /Intro_2.mp4. Two parts with equal videoName
			 * and part values map to the same file.
			 */
			public static String makeVideoFileName(VideoPartEntity videoPartEntity, Context ctx) {
				StringBuilder builder = new StringBuilder();

				builder.append(StorageState.resolveStorePath(ctx));
				builder.append("/hct/gree/repair_service/cache/video");
				builder.append("/");
				builder.append(videoPartEntity.videoName);
				builder.append("_");
				builder.append(videoPartEntity.part);
				builder.append(".mp4");

				return builder.toString();
			}
		}
	}

	/**
	 * parse:
	 * 
	 * @param obj 输入参数
	 * @return 返回结果
	 * @throws JSONException JSONException
	 */
	public static VideoTypeEntity parse(JSONObject obj) throws JSONException {
		if (obj == null) {
			return null;
		}
		// parse never reads statusCode or msg, so both stay empty strings on the result.
		VideoTypeEntity en = new VideoTypeEntity();

		if (obj.has("typeName")) {
			en.typeName = obj.getString("typeName");
		}

		if (obj.has("typeId")) {
			en.typeId = obj.getString("typeId");
		}
		
		// entities is null when "videos" is absent but an empty list when the array is empty.
		// partEntities differs: it stays null for an empty videoPartList.
		if (obj.has("videos")) {
			en.entities = new ArrayList<VideoDetailEntity>();
			JSONArray array = obj.getJSONArray("videos");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					// Each element must be a JSON object. getJSONObject throws JSONException
					// otherwise, and that fails the whole type.
					JSONObject vJson = array.getJSONObject(i);
					en.entities.add(VideoDetailEntity.parse(vJson));
				}
			}
		}

		return en;
	}
}
