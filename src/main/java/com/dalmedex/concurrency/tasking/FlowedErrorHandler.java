/*
 * Handler that runners keep on a stack through pushHandler and popHandler.
 */
package com.dalmedex.concurrency.tasking;

public interface FlowedErrorHandler { 

	void handleError(FlowedRunner runner, Throwable error);

}
