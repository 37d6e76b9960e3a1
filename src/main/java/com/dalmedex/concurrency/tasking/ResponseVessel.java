package com.dalmedex.concurrency.tasking;

/**
 * Holds either a value or an error from an asynchronous operation. ParallelCapableFlowedTask
 * rethrows getError() on dequeue unless manual handling is on.
 */
public interface ResponseVessel<T> {

	/**
	 * @return The returned value. 
	 * */
	public T getValue();
	/**
	 * @return An error that occurred during the flow of execution, if any was detected.
	 * */
	public Throwable getError();
	
	/**
	 * Sets the value.
	 * @param value The new value to set.
	 * */
	public void setValue(T value);
	/**
	 * Sets the error.
	 * @param error The new error to set.
	 * */
	public void setError(Throwable error);
	
}
