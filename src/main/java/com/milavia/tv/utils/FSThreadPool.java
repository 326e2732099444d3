/*
 * Exposes one static cached thread pool that creates threads as needed.
 */
package com.milavia.tv.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FSThreadPool {
	
	public static ExecutorService				 mCachedThreadPool	= Executors.newCachedThreadPool();

}
