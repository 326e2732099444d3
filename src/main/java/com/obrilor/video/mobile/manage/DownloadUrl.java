package com.obrilor.video.mobile.manage;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * url组装类
 *
 */
public class DownloadUrl implements Serializable {

	/**
	 * Changing this id breaks reading instances serialized earlier.
	 */
	private static final long serialVersionUID = 8138615163473763551L;
	
	/** 视频类型（0:影片或电视剧 2:直播 101:视频 )*/
	public static final String VT_MEDIA = "0";
	public static final String VT_LIVE = "2";
	public static final String VT_VIDEO = "101";
	
	/** 以下为URL输入参数 */
	public final String PARAMS_FHASH = "fhash";
	public final String PARAMS_VT = "vt";
	public final String PARAMS_H = "h";
	public final String PARAMS_M = "m";
	public final String PARAMS_TS = "ts";
	public final String PARAMS_MN = "mn";			// 名称
	public final String PARAMS_FN = "fn";
	public final String PARAMS_SZ = "sz";
	public final String PARAMS_TD = "td";
	public final String PARAMS_IDX = "idx";
	public final String PARAMS_JV = "jv";
	public final String PARAMS_JM = "jm";
	/**
	 * Private while the other keys are public; mediaUrl stores jm under this key, not under
	 * PARAMS_JM.
	 */
	private final String PARAMS_TORRENT = "torrent"; // torrent信息
	
	/**
	 * encode returns an empty string while this is null or empty, however many params are set.
	 */
	String hashid;
	private HashMap<String, Object> params = new HashMap<String, Object>();

	public DownloadUrl() {
		// Every instance starts with auto=4 and crt=0; put with the same key overwrites them.
		params.put("auto", 4);   // 标识添加的下载任务是否自动开始
		params.put("crt", 0);    // 指定任务的下载类型
	}
	
	public void setHashid(String hashid) {
		this.hashid = hashid;
	}
	
	public void put(String key, Object value) {
		// A later put of an existing key replaces the earlier value, so calling two builders on
		// one instance leaves leftovers such as fhash mixed with vt=0.
		this.params.put(key, value);
	}

	/**
	 * 媒体下载
	 * @param h     hashid
	 * @param m     视频码率
	 * @param ts    更新时间
	 * @param sz    文件大小
	 * @param td    time_duration
	 * @param jm    torrent信息
	 * @param mn    媒体的名称
	 * @return
	 */
	public DownloadUrl mediaUrl(String h, String m, long ts, long sz, long td, String jm, String mn) {
		setHashid(h);
		put(PARAMS_VT, VT_MEDIA);
		put(PARAMS_M, m);
		put(PARAMS_TS, ts);
		put(PARAMS_SZ, sz);
		put(PARAMS_TD, td);
		put(PARAMS_TORRENT, jm);
		put(PARAMS_MN, mn);
		return this;
	}
	
	/**
	 * 点播下载
	 * @param h
	 * @param fhash    视频hash值
	 * @param ts
	 * @param sz
	 * @param td    时长
	 * @param mn
	 * @return
	 */
	public DownloadUrl videoUrl(String h, String fhash, long ts, long sz, long td, String mn) {
		setHashid(h);
		put(PARAMS_VT, VT_VIDEO);
		put(PARAMS_FHASH, fhash);
		put(PARAMS_TS, ts);
		put(PARAMS_SZ, sz);
		put(PARAMS_TD, td);
		put(PARAMS_MN, mn);
		return this;
	}
	
	/**
	 * 直播下载
	 * @param h    直播房间hash
	 * @param ts
	 * @param sz
	 * @param td
	 * @param mn    视频名称
	 * @return
	 */
	public DownloadUrl liveUrl(String h, long ts, long sz, long td, String mn) {
		setHashid(h);
		put(PARAMS_VT, VT_LIVE);
		put(PARAMS_TS, ts);
		put(PARAMS_SZ, sz);
		put(PARAMS_TD, td);
		put(PARAMS_MN, mn);
		return this;
	}
	
	/**
	 * 生成URL
	 * @return
	 */
	public String encode() {
		if (TextUtils.isEmpty(hashid)) {
			return "";
		}
		
		StringBuffer url = new StringBuffer("fsp://");
		url.append(hashid);
		
		for(String key : params.keySet()) {
			url.append("|").append(key).append("=").append(params.get(key));
		}
		
		return url.toString();
	}
}
