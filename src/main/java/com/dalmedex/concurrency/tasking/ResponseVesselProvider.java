package com.dalmedex.concurrency.tasking;

/**
 * <p>Provides response vessels.</p>
 * */
public interface ResponseVesselProvider {
	/**
	 * Creates a new empty response vessel to hold a return value for an asynchronous
	 * operation.
	 * */
	public <T> ResponseVessel<T> newResponseVessel();
}
