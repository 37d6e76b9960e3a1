/*
 * Supplies one shared fixed pool of eight threads. The pool is created on the first getExecutor
 * call, using the holder-class idiom.
 */
package com.dalmedex.concurrency.tasking;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DefaultExecutor {
	
	private static final int THREADS_IN_POOL = 8;
	
	/**
	 * The JVM initialises this nested class only when it is first touched, which gives lazy,
	 * thread-safe creation.
	 */
	private static class DefaultExecutorHolder { 
		public static Executor executor = Executors.newFixedThreadPool(THREADS_IN_POOL);
	}
	
	public static Executor getExecutor()  { 
		return DefaultExecutorHolder.executor;
	}
}
