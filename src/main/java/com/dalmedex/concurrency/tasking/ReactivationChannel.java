package com.dalmedex.concurrency.tasking;

import java.util.concurrent.Executor;

/**
 * <p>A channel that waits on all of its added channels and, once all of them have been signalled,
 * resets itself and executes the given Runnable through the given Executor.</p>
 * <p>It only triggers once; afterwards it is dead and no new channels can be added to it.</p>
 * */
public class ReactivationChannel extends AndGateFlowedChannel {
	
	/**
	 * The state of a ReactivationChannel.
	 * */
	public enum ReactivationTriggerState {
		/**
		 * Waiting for all added channels to be signalled.
		 * */
		waiting,
		/**
		 * Triggered; the channel is being reset.
		 * */
		tripped,
		/**
		 * Trigger is used up; further signals do not run the Runnable again.
		 * */
		dead,
	}
	
	/**
	 * Executor used to launch the runnable.
	 * */
	private Executor executor;
	
	/**
	 * Runnable to execute
	 * */
	private Runnable runnable;
	
	/**
	 * The current state of the channel.
	 * */
	private ReactivationTriggerState reactivationChannelState;
	
	/**
	 * Constructor
	 * @param runnable The Runnable block to execute.
	 * @param executor The Executor used to launch the Runnable.
	 * */
	public ReactivationChannel(Runnable runnable, Executor executor) {
		// The state is set first, so the object is in the waiting state before any argument check
		// runs.
		this.reactivationChannelState = ReactivationTriggerState.waiting;
		if (runnable == null) {
			throw new IllegalArgumentException("ReactivationChannel requires a Runnable to launch when signalled.");
		}
		if (executor == null) {
			throw new IllegalArgumentException("ReactivationChannel requires an Executor to launch its Runnable when signalled.");
		}
		this.executor = executor;
		this.runnable = runnable;
	}


	
	/**
	 * Adds a channel. Throws an error if the channel is no longer waiting, because it means someone may be adding a channel to 
	 * a channel that was already used up. 
	 * */
	@Override
	public void add(FlowedChannel channel) {
		// Adding is only allowed while waiting. After tripping, the channel has already been reset
		// and the Runnable launched.
		if (reactivationChannelState != ReactivationTriggerState.waiting) {
			throw new IllegalStateException("ReactivationChannel is already used up. You cannot add new channels to it; create a new one instead.");
		}
		super.add(channel);
	}

	/**
	 * Runs the code to launch the return if appropriate.
	 * */
	@Override
	public void signal() {
		// The base class records the signal first, so getFullySignalled reflects it.
		super.signal();
		if (getFullySignalled() && (reactivationChannelState == ReactivationTriggerState.waiting)) {
			// The state leaves waiting before reset, so signals raised during reset cannot trip
			// the channel a second time.
			reactivationChannelState = ReactivationTriggerState.tripped;
			reset();
			// Dead is set before execute, so a signal from the Runnable, even one running inline,
			// does not launch it again.
			reactivationChannelState = ReactivationTriggerState.dead;
			executor.execute(runnable);
		}
	}
}
