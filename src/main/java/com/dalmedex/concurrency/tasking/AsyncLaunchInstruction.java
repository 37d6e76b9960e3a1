/*
 * An async instruction that, when run, gets a fresh done vessel from the provider, lets the
 * subclass launch the work, and then returns signal so that the runner pauses until responses
 * arrive.
 */
package com.dalmedex.concurrency.tasking;

public abstract class AsyncLaunchInstruction extends AsyncInstruction
	{
	private ResponseVessel< Boolean > doneVessel;
	private ResponseVesselProvider responseVesselProvider;

	public AsyncLaunchInstruction(
		FlowedMethods.Plain method,
		ResponseVesselProvider responseVesselProvider )
		{
		super( method );
		this.responseVesselProvider = responseVesselProvider;
		}

	public AsyncLaunchInstruction(
		FlowedMethods.Plain method,
		ResponseVesselProvider responseVesselProvider,
		String id )
		{
		super( method, id );
		this.responseVesselProvider = responseVesselProvider;
		}

	/**
	 * Runs the method and reports the outcome through the done vessel: on success the vessel gets
	 * true, and on any throwable the runner is first put into its raised error state and then the
	 * vessel gets the error.
	 */
	protected void executeMethodFromLaunch( FlowedRunner runner )
		{
		try
			{
			executeMethod( );
			getDoneVessel( ).setValue( true );
			}
		catch ( Throwable t )
			{
			runner.signalError( t );
			getDoneVessel( ).setError( t );
			}
		}

	protected ResponseVessel< Boolean > getDoneVessel( )
		{
		return doneVessel;
		}

	protected abstract void launch( FlowedRunner runner );

	@Override
	public final FlowedInstructionRunResult run( FlowedRunner runner )
		{
		// The vessel is created before launch so that the launched work can already report to it.
		doneVessel = responseVesselProvider.newResponseVessel( );
		launch( runner );
		return getDefaultRunResult( );
		}
	}
