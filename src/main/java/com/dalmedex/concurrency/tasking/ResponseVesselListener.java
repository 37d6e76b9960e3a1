package com.dalmedex.concurrency.tasking;

/**
 * <p>Listener that acts on a response vessel.</p>
 * */
public interface ResponseVesselListener<T> {

	/**
	 * Invoked with the response vessel.
	 * @param responseVessel The vessel to act on.
	 * */
	public void doAction(ResponseVessel<T> responseVessel);
	
}
