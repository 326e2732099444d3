/*
 * Single entry point that loads the native library, sets up the native service and the transfer
 * proxy, and gates requests on a static initialized flag. Until initialProxyAndService succeeds,
 * the request, log and port methods return their not-initialized value or deliver proxyUninitial.
 * releaseProxyAndService and reconnectObrilorService clear that flag, and reconnect sets it again
 * on success.
 */
package com.obrilor.proxy;

public class FsProxyUtil {
	private static FsProxyUtil mInstance;
	/**
	 * Read only when initialProxyAndService calls nativeInit, so changing it later has no effect
	 * until the next initialization.
	 */
	public static int mJniLogLevel = 1;
	private static boolean isLoadLibStatus = false;
	private static boolean isProxyAndObrilorServiceInitialized = false;
	private static String FSP2PLibName = "fsp2psdk";
	
	static {
		// A load failure is only printed. isLoadLibStatus stays false, so initialProxyAndService
		// tries the load again.
		try{
			System.loadLibrary(FSP2PLibName);
			isLoadLibStatus = true;
		}catch(UnsatisfiedLinkError er){
			er.printStackTrace();
		}catch(NoClassDefFoundError er){
			er.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates the one instance lazily on the first call.
	 */
	public static FsProxyUtil getInstance(){
		if(mInstance == null){
			mInstance = new FsProxyUtil();
		}
		
		return mInstance;
	}
	
	private FsProxyUtil(){
		// nothing
	}
	
	/**
	 * 初始化funshion-service和代理
	 * @return result should be 0
	 */
	public int initialProxyAndService(String onlyid, String ifid, String ip, String vip, String version, int cid, String androidid, String macid, boolean isDebug, String product, String dir){
		// After a successful setup, a later call returns 0 and ignores its new arguments.
		if(isProxyAndObrilorServiceInitialized){
			return 0;
		}
		
		int res;
		
		// 类加载时库未加载成功，则再尝试加载一次
		if(!isLoadLibStatus){
			// Returns -2 for UnsatisfiedLinkError, -3 for NoClassDefFoundError and -4 for any
			// other exception, with the flag left false.
			try{
		        System.loadLibrary(FSP2PLibName);
	
				isLoadLibStatus = true;
			}catch(UnsatisfiedLinkError er){
			    er.printStackTrace();
				return -2;
		    }catch(NoClassDefFoundError er){
		        er.printStackTrace();
				return -3;
		    }catch(Exception e){
		        e.printStackTrace();
				return -4;
		    }
		}
		
		// The return value of initializeObrilorService is ignored; only the proxy result decides
		// success. A nonzero result leaves the flag false, so the next call repeats nativeInit and
		// the service setup.
		nativeInit(dir, mJniLogLevel);
		// 初始化函视服务
		initializeObrilorService(onlyid, ifid, ip, vip, cid, androidid, macid, isDebug, product);
		
		res = FsTransferProxy.getInstance().initialProxy(ip, version);
		
		if(res==0){
			isProxyAndObrilorServiceInitialized = true;
		}
		
		return res;
	}
	
	/**
	 * 释放代理生成的所有资源
	 * @return result should be 0
	 */
	public int releaseProxyAndService(){
		// releaseObrilorService runs even without initialization, so its native return value is
		// always what the caller gets.
		if(isProxyAndObrilorServiceInitialized){
			// Because the flag is cleared first, a second release call does not release the proxy
			// again.
			isProxyAndObrilorServiceInitialized = false;
			FsTransferProxy.getInstance().releaseProxy();
		}
		
		return releaseObrilorService();
	}
	
	/**
	 * 重新建立与函视服务的连接
	 * @param ip
	 * @param version
	 * @return 成功时为0，未初始化时为-1
	 */
	public int reconnectObrilorService(String ip, String version){
		if(!isProxyAndObrilorServiceInitialized){
			return -1;
		}
		
		int res;
		
		// If reinitialization fails, the flag stays false. Requests then get the not-initialized
		// replies, and a further reconnect returns -1 until initialProxyAndService runs again.
		isProxyAndObrilorServiceInitialized = false;
		FsTransferProxy.getInstance().releaseProxy();
		resetObrilorServiceIO();
		
		res = FsTransferProxy.getInstance().initialProxy(ip, version);
		if(res==0){
			isProxyAndObrilorServiceInitialized = true;
			return 0;
		}
		
		return res;
	}
	
	/**
	 * 同步请求函视服务
	 * 
	 * @param query
	 *            - 请求体
	 * @return return json string. when failed "status" is not 0
	 */
	public String syncSendRequest(String query) {
		if(isProxyAndObrilorServiceInitialized)
			return FsTransferProxy.getInstance().syncSendRequest(query);
		else
			return FsProxyCommon.proxyUninitial;
	}

	/**
	 * Returns null when not initialized.
	 */
	public FsTasksInfo syncSendQueryRequest(String query){
		if(isProxyAndObrilorServiceInitialized)
			return FsTransferProxy.getInstance().syncSendQueryRequest(query);
		else
			return null;
	}

	/**
	 * 异步发送HTTP请求，实现网络IO和程序主线的异步化，在本程序执行线程中插入发送列表和响应列表，
	 * 在另外的线程中处理发送请求和响应返回的操作
	 * 
	 * @param callBackFun
	 *            - 处理请求成功或失败回调的函数实体
	 * @param query
	 *            - 请求体
	 */
	public void asynSendRequest(FsCallBack callBackFun, String query) {
		// When not initialized, the callback runs at once on the caller's thread with
		// proxyUninitial, not on a response thread.
		if(isProxyAndObrilorServiceInitialized)
			FsTransferProxy.getInstance().asynSendRequest(callBackFun, query);
		else
			callBackFun.asynCallBack(FsProxyCommon.proxyUninitial);
	}
	
	public int setPrintKernelLog(boolean set){
		if(isProxyAndObrilorServiceInitialized){
			return FsTransferProxy.getInstance().setPrintKernelLog(set);
		}
		
		// -2 means not initialized.
		return -2;
	}
	
	public short getObrilorServicePort(){
		if(isProxyAndObrilorServiceInitialized){
			return FsTransferProxy.getInstance().getWebserverPort();
		}
		
		// 0 means not initialized.
		return 0;
	}
	
	/**
	 * These are bound to the native library loaded above. Calling any of them before a successful
	 * load throws UnsatisfiedLinkError.
	 */
	public native int initializeObrilorService(String id, String ver, String uuid, String vip, int cid, String androidid, String macid, boolean isDebug, String product);
	public native short getWebServerPort();
	public native String getWebServerToken();
	public native int releaseObrilorService();
	public native int resetObrilorServiceIO();
	public native void append_data(byte[] data, int len);
	public native String decode_data();
	public native FsTasksInfo decode_query_data();
	public native void clear_data();
	public native void nativeInit(String dir, int log_level);

}
