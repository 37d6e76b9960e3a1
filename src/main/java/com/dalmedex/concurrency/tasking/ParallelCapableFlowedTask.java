package com.dalmedex.concurrency.tasking;

import java.util.Stack;
import java.util.concurrent.Executor;

/**
 * <p>A ParallelCapableFlowedTask is basically a BasicFlowedTask with features to help code participate in a doParallel/doEnd
 * block.</p> 
 * <p>Use allocateParallelResponseVessel() to allocate a response vessel from the current parallel context when
 * launching a new parallel child.</p>
 * <p>Use canAllocateParallelResponseVessel to determine if it is ok to perform a new allocation.</p>
 * <p>Use dequeueParallelResponseVessel to take the next response vessel from the current parallel context.</p>
 * <p>Access to the parallel context stack is synchronized on a shared lock.</p>
 */
public abstract class ParallelCapableFlowedTask extends BasicFlowedTask {
	/**
	 * Whether errors in dequeued response vessels are left for manual handling instead of being thrown.
	 * */
	private boolean manualParallelErrors;
	
	/**
	 * The parallel context stack.
	 * */
	private Stack<FlowedParallelContext> parallelContextStack;

	/**
	 * Shared with every StartParallelInstruction and EndParallelInstruction this task creates, so
	 * all access to the context stack uses the same monitor.
	 */
	private Object parallelContextLock;
	
	/**
	 * The parallel context whose response channel has been used since the last reset, or null. Resets
	 * will occur every time run is called.
	 * */
	private FlowedParallelContext activatedParallelContext;
	
	/**
	 * Constructor
	 * @param id The id of this task.
	 * */
	public ParallelCapableFlowedTask(String id) {
		// Every constructor sets up its own stack and lock, so parallel contexts are never shared
		// between task instances.
		super(id);
		
		parallelContextStack = new Stack<FlowedParallelContext>();
		parallelContextLock = new Object();
	}

	/**
	 * Constructor
	 * @param id The id of this task.
	 * @param taskResponse The response vessel of this task.
	 * */
	public ParallelCapableFlowedTask(String id, ResponseVessel<Object> taskResponse) {
		super(id, taskResponse);
		
		parallelContextStack = new Stack<FlowedParallelContext>();
		parallelContextLock = new Object();
	}
	
	/**
	 * Constructor
	 * @param id The id of this task.
	 * @param asyncExecutor The executor to use for asynchronous work.
	 * */
	public ParallelCapableFlowedTask (String id, Executor asyncExecutor) {
		super(id, asyncExecutor);

		parallelContextStack = new Stack<FlowedParallelContext>();
		parallelContextLock = new Object();
	}
	
	/**
	 * Constructor
	 * @param id The id of this task.
	 * @param asyncExecutor The executor to use for asynchronous work.
	 * @param taskResponse The response vessel of this task.
	 * */
	public ParallelCapableFlowedTask(String id, Executor asyncExecutor, ResponseVessel<Object> taskResponse) {
		super(	id, asyncExecutor, taskResponse );
		
		parallelContextStack = new Stack<FlowedParallelContext>();
		parallelContextLock = new Object();
	}
	
	/**
	 * Allocates a parallel response vessel. This should be used when launching a new parallel signal source.
	 * @return A newly allocated response vessel to use for returning data to the task's body.
	 * */
	protected ResponseVessel<Object> allocateParallelResponseVessel() {
		// The lock is held across peek and allocation, so the context cannot be pushed or popped
		// between the two.
		synchronized (parallelContextLock) {
			FlowedParallelContext parallelContext = parallelContextStack.isEmpty() ? null : parallelContextStack.peek();
			if (parallelContext == null) {
				throw new IllegalStateException("ParallelCapableFlowedTask cannot allocate a parallel response vessel outside of a doParallel() / doEnd() block.");
			}
			// Marks that this run used the parallel context, so flowAsyncDone registers the
			// context's parent channel for reactivation.
			activatedParallelContext = parallelContext;
			// The vessel is tied to this task's reactivation signal lock, which is passed to the
			// context along with the request.
			return parallelContext.allocateResponseVessel(getReactivationSignalLock());
		}
	}
	
	/**
	 * Checks with the current parallel context whether another response vessel may be allocated.
	 * @return Whether it is safe to allocate another parallel response vessel.
	 * */
	protected boolean canAllocateParallelResponseVessel() {
		synchronized (parallelContextLock) {
			FlowedParallelContext parallelContext = parallelContextStack.isEmpty() ? null : parallelContextStack.peek();
			if (parallelContext == null) {
				throw new IllegalStateException("ParallelCapableFlowedTask should not check whether it can allocate a parallel response vessel outside of a doParallel() / doEnd() block.");
			}
			return parallelContext.canAllocateResponseVessel();
		}
	}

	/**
	 * <p>Dequeues the next parallel response vessel from the current parallel context.</p> 
	 * @return The dequeued response vessel, or null if the context returned none.
	 * @throws Throwable Any error stored in a received response vessel, if manualParallelErrors has not been explicitly
	 * set to true on this task instance.
	 * */
	protected ResponseVessel<Object> dequeueParallelResponseVessel() throws Throwable {
		// The error check below runs after the lock is released, so a thrown error never leaves
		// the context lock held.
		ResponseVessel<Object> result;
		synchronized (parallelContextLock) {
			FlowedParallelContext parallelContext = parallelContextStack.isEmpty() ? null : parallelContextStack.peek();
			if (parallelContext == null) {
				throw new IllegalStateException("ParallelCapableFlowedTask cannot dequeue a parallel response holder outside of a doParallel() / doEnd() block.");
			}
			// Dequeuing also counts as activation, so the task waits on the parallel channel even
			// when it allocates nothing in this run.
			activatedParallelContext = parallelContext;
			result = parallelContext.dequeueResponseVessel();
		}
		if (result != null) {
			// A null vessel is returned as is. An error is rethrown only when manual handling is
			// off, which is the default.
			if ((!getManualParallelErrors()) && (result.getError() != null)) {
				throw result.getError();
			}
		}
		return result;
	}
	
	@Override
	protected boolean doEndMatchingInstruction(
			FlowedInstruction startInstruction,
			FlowedInstruction middleInstruction) {
		if (startInstruction instanceof StartParallelInstruction) {
			// The end instruction gets the same stack and lock as the start instruction, so it
			// works on the context that the start instruction pushed.
			getFlow().add( new EndParallelInstruction(parallelContextStack, parallelContextLock));
			return true;
		}
		return super.doEndMatchingInstruction(startInstruction, middleInstruction);
	}
	
	/**
	 * <p>Add a doParallel into your flow, call doEnd() later to end it. Use a parallel block if you wish to execute
	 * several operations at the same time.</p>
	 * @param parallelSignalMode Controls whether the system should wait for all signals to reconvene (signalAll),
	 * or just use the first sent signal to reactivate the chain (signalAny).
	 * @param maximumAllocations The maximum number of response vessels that may be allocated.
	 * */
	protected void doParallel(ParallelSignalMode parallelSignalMode, int maximumAllocations) {
		getFlow().add(new StartParallelInstruction(parallelContextStack, maximumAllocations, parallelSignalMode, parallelContextLock));
	}

	/**
	 * <p>Add a doParallel into your flow, call doEnd() later to end it. Use a parallel block if you wish to execute
	 * several operations at the same time. The number of allocations is unlimited.</p>
	 * @param parallelSignalMode Controls whether the system should wait for all signals to reconvene (signalAll),
	 * or just use the first sent signal to reactivate the chain (signalAny).
	 * */
	protected void doParallel(ParallelSignalMode parallelSignalMode) {
		getFlow().add(new StartParallelInstruction(parallelContextStack, StartParallelInstruction.UNLIMITED_HOLDERS, parallelSignalMode, parallelContextLock));
	}
	
	/**
	 * @inheritDoc
	 * */
	@Override
	public void flowAsyncDone() {
		// The parallel channel is added before the base class handles completion, so reactivation
		// also waits on it.
		addChannels();
		super.flowAsyncDone();
	}

	/**
	 * @inheritDoc
	 * */
	@Override
	public boolean alreadyHasResponses() {
		// The parallel channel that addChannels would add counts as well, so a step goes straight on
		// only when the block's gate is signalled too. The lock is the one the vessels signal under.
		synchronized (getReactivationSignalLock()) {
			FlowedChannel channel = getParallelResponseChannel();
			return super.alreadyHasResponses() && (channel == null || channel.getFullySignalled());
		}
	}

	/**
	 * Add the channels that need to be added for reactivation. Protected so it can be overridden
	 * to provide additional capabilities.
	 * */
	protected void addChannels() {
		//Add the parallel response channel to the reactivation channel.
		FlowedChannel channel = getParallelResponseChannel();
		// The channel is null when nothing was allocated or dequeued since the last run, and is
		// then left out.
		if (channel != null) {
			fetchReactivationChannel().add(channel);
		}
	}

	/**
	 * Gets the parallel response channel.
	 * @return The parent channel of the parallel context that a parallel response vessel was last allocated
	 * from or dequeued from since the last run, while its block is still open, otherwise null.
	 * */
	protected FlowedChannel getParallelResponseChannel() {
		// Only the context that this run used is waited on, and only while its block is open: once
		// its end parallel instruction has popped it, nothing is left to wait on.
		synchronized (parallelContextLock) {
			if (parallelContextStack.contains(activatedParallelContext)) {
				return activatedParallelContext.getParentChannel();
			}
		}
		return null;
	}
	
	/**
	 * Gets whether errors in dequeued response vessels are left for manual handling. The default is
	 * false, meaning such errors are thrown by dequeueParallelResponseVessel().
	 * @return Whether errors in dequeued response vessels are left for manual handling.
	 * */
	public boolean getManualParallelErrors() {
		return manualParallelErrors;
	}
	
	/**
	 * Gets whether a parallel response vessel was allocated or dequeued since the last run.
	 * @return Whether the parallel response was activated.
	 * */
	public boolean isParallelResponseActivated() {
		return activatedParallelContext != null;
	}

	/**
	 * @inheritDoc
	 * */
	@Override
	public void run() {
		// Cleared before the body runs, so only allocations or dequeues made during this run cause
		// the parallel channel to be registered.
		activatedParallelContext = null;
		super.run();
	}

	/**
	 * Sets whether errors in dequeued response vessels are left for manual handling. The default is
	 * false, meaning such errors are thrown by dequeueParallelResponseVessel().
	 * @param manualParallelErrors Whether errors in dequeued response vessels are left for manual handling.
	 * */
	public void setManualParallelErrors(boolean manualParallelErrors) {
		this.manualParallelErrors = manualParallelErrors;
	}
	
}
