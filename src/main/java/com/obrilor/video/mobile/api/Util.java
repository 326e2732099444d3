/*
 * Static helpers that check free storage under a directory, clean up identifier strings, test
 * whether a path exists, and build FSNativeRequest objects for the native transfer layer. Each
 * request builder creates a new FSNativeRequest, sets one REQCMD_ command constant and the
 * matching parameter object, and returns it without sending it. The single-item overloads wrap
 * their argument in a one-element list and delegate to the list form. The methods share no state,
 * so they can be called in any order.
 */
package com.obrilor.video.mobile.api;

import android.os.StatFs;
import android.text.TextUtils;

import com.milavia.tv.entity.Task;
import com.milavia.tv.entity.TaskManage;
import com.obrilor.video.mobile.api.FSNativeRequest.RequestConfig;
import com.obrilor.video.mobile.api.FSNativeRequest.RequestParamConfig;
import com.obrilor.video.mobile.api.FSNativeRequest.RequestParamManage;
import com.obrilor.video.mobile.api.FSNativeRequest.RequestParamMessage;
import com.obrilor.video.mobile.api.FSNativeRequest.RequestParamQuery;
import com.obrilor.video.mobile.api.FSNativeRequest.RequestParamTask;
import com.obrilor.video.mobile.api.FSNativeRequest.RequestQuery;
import com.obrilor.video.mobile.api.FSNativeRequest.RequestTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

	/**
	 * 
	 * @param dir
	 * @param range 存储空间大小
	 * @return true:sdcard空间够用
	 */
	public static boolean isSpaceAvailable(String dir, long range) {
		// Compares bytes as a double, and the test is strict, so free space exactly equal to range
		// returns false. When the size lookup fails it reports 0, so any non-negative range then
		// gives false.
		double size = getSdcardStorage(dir);
		
		if ( size > range)
			return true;
		else
			return false;
	}

	/**
	 * 
	 * @param dir
	 * @return 目录所在磁盘动剩余空间大小
	 */
	public static double getSdcardStorage(String dir) {
		double avaiable = 0;
		try {
			// Free bytes are block size times available blocks: 4096-byte blocks with 1000
			// available gives 4,096,000. The block size is cast to double before multiplying, so
			// the product is computed in floating point. Any exception, such as a path StatFs
			// rejects, yields 0 instead of propagating.
			StatFs stat = new StatFs(dir);
			long blocksize = stat.getBlockSize();
			long blocks = stat.getAvailableBlocks();
			avaiable = (double) blocksize * blocks;
		} catch (Exception e) {
			avaiable = 0;
		}
		return avaiable;
	}

	/**
	 * 
	 * @param macAddress
	 * @return 去掉macAddress中的 ：
	 */
	public static String toHexString(String macAddress) {
		if (TextUtils.isEmpty(macAddress)) {
			return "";
		}

		// replaceAll takes a regex, so the colon is escaped. For example, AA:BB:CC becomes AABBCC,
		// while other separators such as dashes are kept.
		return macAddress.replaceAll("\\:", "");
	}

	/**
	 * 字符过滤 只保留中文、小写字母、数字和点
	 * 
	 * @param chars
	 * @return
	 */
	public static String regexReplace(String chars) {
		if (null == chars) {
			return "";
		}

		// 字符过滤 只保留中文、小写字母、数字和点
		String regEx = "[\\u4e00-\\u9fa5a-z0-9.]";
		Pattern p;
		StringBuffer sb = new StringBuffer();
		try {
			// Every single-character match is appended in order, so Ab-1.c yields b1.c: upper-case
			// letters, dashes and other symbols are dropped. If compiling or matching throws, the
			// input is returned unfiltered.
			p = Pattern.compile(regEx);
			Matcher m = p.matcher(chars);
			while (m.find()) {
				sb.append(m.group(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return chars;
		}

		return sb.toString();
	}

	/**
	 * 判断路径是否存在
	 * 
	 * @param fullPath
	 * @return
	 */
	public static boolean isPathExist(String fullPath) {
		// fullPath must be non-null, because the File constructor throws NullPointerException on
		// null. A directory counts as existing just as a file does.
		File file = new File(fullPath);
		return file.exists();
	}

    public static FSNativeRequest createAddRequest(List<Task> list){
        List<RequestTask> requestTasks = new ArrayList<RequestTask>();
        RequestTask rTask = null;
        // One RequestTask is built per Task, in list order, and an empty list yields a request
        // with an empty task list. Checksum, store type and task size are fixed values rather than
        // taken from the Task.
        for (Task task : list) {
            rTask = new RequestTask();
            rTask.setTask_id(task.getTaskID());
            rTask.setTask_type(task.getTaskType());
            rTask.setAvailable_memory(task.getAvailableMemory());
            rTask.setChecksum(""); // 校验和
            rTask.setFile_name(task.getFileName());
            rTask.setUrl(task.getUrl());
            rTask.setMedia_store_type(1);
            rTask.setTask_size(0);
            rTask.setMedia_save_path(task.getMediaSavePath());
            requestTasks.add(rTask);
        }
        return wrapeAddRequest(requestTasks);
	}

	/**
	 * Shared by createAddRequest and by any caller that already holds RequestTask objects.
	 */
	public static FSNativeRequest wrapeAddRequest(List<RequestTask> requestTasks) {
		FSNativeRequest request = new FSNativeRequest();
		request.setCmd(FSNativeRequest.REQCMD_ADDTASK);
		request.setParam(new RequestParamTask(requestTasks));
		return request;
	}

    public static FSNativeRequest createQueryRequest(int query_type,String file_hash,String file_type){
    	List<RequestQuery> querys = new ArrayList<RequestQuery>();
    	// A single hash and type become a one-element query list, so both overloads produce the
    	// same request shape.
    	querys.add(new RequestQuery(file_hash, file_type));
    	return createQueryRequest(query_type, querys);
    }
    
    public static FSNativeRequest createQueryRequest(int query_type,List<RequestQuery> querys){
    	FSNativeRequest request = new FSNativeRequest();
    	request.setCmd(FSNativeRequest.REQCMD_QUERYTASK);
    	request.setParam(new RequestParamQuery(query_type,querys));
    	return request;
    }

    /**
     * 暂停/停止 下载,查看文件完整性,删除任务等
     * @param manages
     * @return
     */
    public static FSNativeRequest createManageRequest(List<TaskManage> manages){
        FSNativeRequest request = new FSNativeRequest();
        request.setCmd(FSNativeRequest.REQCMD_MANAGETASK);
        request.setParam(new RequestParamManage(manages));
        return request;
    }

    /**
     * 设置配置,包网URL，ip地址，状态等
     * @param keyid
     * @param value
     * @return
     */
    public static FSNativeRequest createConfigRequest(int keyid,String value){
    	List<RequestConfig> configs = new ArrayList<RequestConfig>();
    	configs.add(new RequestConfig(keyid, value));
    	return createConfigRequest(configs);
    }
    
    public static FSNativeRequest createConfigRequest(List<RequestConfig> configs){
        FSNativeRequest request = new FSNativeRequest();
        request.setCmd(FSNativeRequest.REQCMD_SETGOBALPARAM);
        request.setParam(new RequestParamConfig(configs));
        return request;
		
    }

    /**
     * 发送信令包
     * @param par
     * @return
     */
    public static FSNativeRequest createMessageRequest(String par){
        FSNativeRequest request = new FSNativeRequest();
        request.setCmd(FSNativeRequest.REQCMD_REPORTSTH);
        request.setParam(new RequestParamMessage(par));
        return request;
    }

    public static String createUrl(){
        return null;
    }
    
    public static long getAvailableMemorySize(){
    	return -1L;
    }

}
