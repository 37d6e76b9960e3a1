/*
 * A base for a task that describes its work as a flow and runs it on an executor. Subclasses build
 * the flow in initializeFlow through the do methods, each of which appends an instruction. start
 * then ties the flow off, creates the runner and hands this task to the executor. While it runs,
 * the task acts as the runner's provider. Each response vessel it creates adds a child to a
 * reactivation channel whose first child marks the end of the running phase. The final outcome is
 * written to the optional task response.
 */
package com.dalmedex.concurrency.tasking;

import java.util.concurrent.Executor;

public abstract class BasicFlowedTask
	implements Runnable, FlowedTask, FlowedProvider, ResponseVesselProvider
	{
	private Executor asyncExecutor;
	private FlowedFlow flow = new BasicFlowedFlow( );
	private String id;
	private boolean inTask;
	private SimpleFlowedChannel methodDoneChannel;
	/**
	 * Created lazily for each pause and guarded by reactivationSignalLock; it must be null when a
	 * new running phase starts.
	 */
	private ReactivationChannel reactivationChannel;
	/**
	 * Shared with every response vessel, so their signals and this task's channel changes take
	 * turns.
	 */
	private Object reactivationSignalLock = new Object( );
	private FlowedRunner runner;
	/**
	 * Volatile because requestStop may be called from another thread; the runner checks it only
	 * when the flow reaches its end.
	 */
	private volatile boolean stopRequested;
	private ResponseVessel< Object > taskResponse;
	private Throwable unhandledError;

	public BasicFlowedTask( String id )
		{
		super( );
		this.id = id;
		asyncExecutor = DefaultExecutor.getExecutor( );
		}

	public BasicFlowedTask( String id, Executor asyncExecutor )
		{
		super( );
		
		if ( asyncExecutor == null )
			{
			throw new IllegalArgumentException(
				"BasicFlowedTask"
					+ " requires an asynchronous executor to run" );
			}
		
		this.id = id;
		this.asyncExecutor = asyncExecutor;
		}

	public BasicFlowedTask(
		String id,
		ResponseVessel< Object > taskResponse )
		{
		super( );
		this.id = id;
		this.asyncExecutor = DefaultExecutor.getExecutor( );
		this.taskResponse = taskResponse;
		}

	public BasicFlowedTask(
		String id,
		Executor asyncExecutor,
		ResponseVessel< Object > taskResponse )
		{
		super( );
		
		if ( asyncExecutor == null )
			{
			throw new IllegalArgumentException(
				"BasicFlowedTask"
					+ " requires an asynchronous executor to run" );
			}
		
		this.id = id;
		this.asyncExecutor = asyncExecutor;
		this.taskResponse = taskResponse;
		}
	
	@Override
	public boolean alreadyHasResponses( )
		{
		boolean result = true;
		synchronized ( reactivationSignalLock )
			{
			if ( reactivationChannel != null )
				{
				// index 0 holds the method done channel, which is skipped
				int index = reactivationChannel.size( ) - 1;
				while ( result && ( index >= 1 ) )
					{
					result = reactivationChannel.get( index ).getFullySignalled( );
					--index;
					}
				}
			}
		
		return result;
		}
	
	@Override
	public void disposeReactivationChannel( )
		{
		synchronized ( reactivationSignalLock )
			{
			ReactivationChannel tempLatch = reactivationChannel;
			reactivationChannel = null;

			// reset the latch now that it's not connected
			if ( tempLatch != null )
				{
				tempLatch.reset( );
				}
			}
		}

	public void doAsync( FlowedMethods.Plain method )
		{
		flow.add( new AsyncInstruction( method ) );
		}

	public void doAsync( FlowedMethods.Plain method, String id )
		{
		flow.add( new AsyncInstruction( method, id ) );
		}

	public void doAsyncOrDirect( FlowedMethods.Plain method )
		{
		flow.add( new AsyncOrDirectInstruction( method ) );
		}

	public void doAsyncOrDirect( FlowedMethods.Plain method, String id )
		{
		flow.add( new AsyncOrDirectInstruction( method, id ) );
		}

	public void doCatch( )
		{
		flow.add( new CatchInstruction( ) );
		}

	public void doDirect( FlowedMethods.Plain method )
		{
		flow.add( new DirectInstruction( method ) );
		}

	public void doDirect( FlowedMethods.Plain method, String id )
		{
		flow.add( new DirectInstruction( method, id ) );
		}

	public void doDirect( FlowedMethods.UnsafePlain method )
		{
		flow.add( new UnsafeDirectInstruction( method ) );
		}
	
	public void doDirect( FlowedMethods.UnsafePlain method, String id )
		{
		flow.add( new UnsafeDirectInstruction( method, id ) );
		}
	
	public void doDo( )
		{
		flow.add( new StartDoWhileInstruction( ) );
		}
	
	public void doElse( )
		{
		flow.add( new ElseInstruction( ) );
		}
	
	public void doEnd( )
		{
		// The innermost open start decides which end instruction is added, and its recorded
		// middle, if there is one, tells try blocks apart.
		FlowedInstruction startInstruction =
			flow.getPreviousStartInstruction( );
		FlowedInstruction middleInstruction = null;
		if ( startInstruction instanceof FlowedStartScopeInstruction )
			{
			int middleInstructionIndex =
				( (FlowedStartScopeInstruction)
					startInstruction ).getCorrespondingMiddleScopeIndex( );
			// A negative index means the start has no middle, which leaves middleInstruction null.
			if ( middleInstructionIndex >= 0 )
				{
				middleInstruction = flow.get( middleInstructionIndex );
				}
			}
		
		if ( startInstruction == null )
			{
			throw new IllegalStateException(
				"BasicFlowedTask"
					+ "::doEnd has no corresponding starting instruction" );
			}
		else
			{
			if ( !doEndMatchingInstruction(
				startInstruction,
				middleInstruction ) )
				{
				throw new IllegalStateException(
					"BasicFlowedTask"
						+ "::doEnd has no case to support the"
						+ " instruction "
						+ startInstruction.getId( ) );
				}
			}
		}
	
	protected boolean doEndMatchingInstruction(
		FlowedInstruction startInstruction,
		FlowedInstruction middleInstruction )
		{
		// Ifs and whiles are told apart by their start, and try blocks by their middle, catch or
		// finally. Any other start returns false, and doEnd then throws.
		if ( startInstruction instanceof StartIfInstruction
			|| startInstruction instanceof StartIfNotInstruction )
			{
			flow.add( new EndIfInstruction( ) );
			}
		else if ( startInstruction instanceof StartWhileInstruction )
			{
			flow.add( new EndWhileInstruction( ) );
			}
		else if ( middleInstruction instanceof CatchInstruction )
			{
			flow.add( new EndCatchInstruction( ) );
			}
		else if ( middleInstruction instanceof FinallyInstruction )
			{
			flow.add( new EndFinallyInstruction( ) );
			}
		else
			{
			return false;
			}
		
		return true;
		}
	
	public void doHandleError( FlowedMethods.Error errorMethod )
		{
		flow.add( new HandleErrorInstruction( errorMethod ) );
		}
	
	public void doFinally( )
		{
		flow.add( new FinallyInstruction( ) );
		}

	public void doIf( FlowedMethods.Question questionMethod )
		{
		flow.add( new StartIfInstruction( questionMethod ) );
		}

	public void doIfNot( FlowedMethods.Question questionMethod )
		{
		flow.add( new StartIfNotInstruction( questionMethod ) );
		}
	
	public void doTry( )
		{
		flow.add( new TryInstruction( ) );
		}

	public void doWhile( FlowedMethods.Question questionMethod )
		{
		FlowedInstruction startInstruction =
			flow.getPreviousStartInstruction( );
		// A while that comes right after an open do closes that do-while; otherwise it opens a
		// while loop.
		if ( startInstruction instanceof StartDoWhileInstruction )
			{
			flow.add( new EndDoWhileInstruction( questionMethod ) );
			}
		else
			{
			flow.add( new StartWhileInstruction( questionMethod ) );
			}
		}

	protected FlowedChannel fetchReactivationChannel( )
		{
		synchronized ( reactivationSignalLock )
			{
			if ( reactivationChannel == null )
				{
				// A channel may be created only while inTask is set, that is, during run and
				// before the flow reports an outcome.
				if ( !inTask )
					{
					throw new IllegalStateException(
						"BasicFlowedTask"
							+ " should never fetch a reactivation "
							+ "channel when it is not running. "
							+ "Generally speaking, this should be "
							+ "triggered by an instruction." );
					}
				
				// the method done channel is the first child
				// and is signalled when the running phase ends
				methodDoneChannel = new SimpleFlowedChannel( );
				reactivationChannel = new ReactivationChannel(
					this,
					asyncExecutor );
				reactivationChannel.add( methodDoneChannel );
				}
			}

		return reactivationChannel;
		}
	
	@Override
	public void flowAsyncDone( )
		{
		// Makes sure a channel exists, so the done child can be signalled even when no vessel was
		// created.
		fetchReactivationChannel( );
		setInTask( false );
		synchronized ( reactivationSignalLock )
			{
			// The field is cleared under the lock before the done child is signalled, so the next
			// call to run does not find a pending channel.
			reactivationChannel = null;
			methodDoneChannel.signal( );
			}
		}
	
	@Override
	public void flowDone( )
		{
		setInTask( false );
		// A completed flow reports true, a stopped flow reports false, and an unhandled error sets
		// the error.
		if ( taskResponse != null )
			{
			taskResponse.setValue( true );
			}
		}
	
	@Override
	public void flowStopped( )
		{
		setInTask( false );
		if ( taskResponse != null )
			{
			taskResponse.setValue( false );
			}
		}
	
	@Override
	public void flowUnhandledError( Throwable t )
		{
		setInTask( false );
		// Kept so that getUnhandledError can report the error even when no task response was
		// given.
		unhandledError = t;
		if ( taskResponse != null )
			{
			taskResponse.setError( t );
			}
		}

	protected FlowedFlow getFlow( )
		{
		return flow;
		}
	
	@Override
	public String getId( )
		{
		return id;
		}

	protected Object getReactivationSignalLock( )
		{
		return reactivationSignalLock;
		}
	
	@Override
	public Throwable getUnhandledError( )
		{
		return unhandledError;
		}

	@Override
	public boolean hasReactivationChannel( )
		{
		return reactivationChannel != null;
		}

	protected abstract void initializeFlow( );

	@Override
	public boolean isStopRequested( )
		{
		return stopRequested;
		}
	
	@Override
	public < T > ResponseVessel< T > newResponseVessel( )
		{
		// Each vessel gets its own child channel, which is added to the current reactivation
		// channel; that channel is created on first use.
		FlowedChannel channel = new SimpleFlowedChannel( );
		synchronized ( reactivationSignalLock )
			{
			fetchReactivationChannel( ).add( channel );
			}

		return new BasicFlowedResponseVessel< T >(
			channel,
			reactivationSignalLock );
		}

	@Override
	public void requestStop( )
		{
		stopRequested = true;
		}

	@Override
	public void run( )
		{
		// start creates the runner, so calling run before start fails here.
		if ( runner == null )
			{
			throw new IllegalStateException(
				"BasicFlowedTask"
					+ " needs a flow runner" );
			}
		
		// only be ok with setting in task
		// when we're not waiting on anything
		if ( reactivationChannel != null )
			{
			throw new IllegalStateException(
				"BasicFlowedTask"
					+ " should not have a latch prepared "
					+ "when running the next phase" );
			}
		
		// inTask is set before running so that instructions may fetch a reactivation channel; the
		// outcome callbacks clear it.
		setInTask( true );
		runner.run( );
		}

	protected void setInTask( boolean value )
		{
		inTask = value;
		}
	
	@Override
	public void start( )
		{
		// The order matters: the flow must be built and tied off before the runner is made,
		// because the runner refuses an unfinished flow, and the run itself happens on the
		// executor.
		initializeFlow( );
		flow.done( );
		runner = new BasicFlowedRunner( flow, this );
		asyncExecutor.execute( this );
		}
	}
