/*
 * Holds one result or error for a waiting flow. When either one is set, the vessel signals its
 * channel while holding a shared lock. Setting it again throws once a non-null value or error is
 * stored.
 */
package com.dalmedex.concurrency.tasking;

public class BasicFlowedResponseVessel< T >
	implements ResponseVessel< T >
	{
	private FlowedChannel channel;
	private Throwable error;
	/**
	 * This lock is held while signalling; the task passes in the same lock that it uses around its
	 * reactivation channel.
	 */
	private Object signalLock;
	private T value;

	public BasicFlowedResponseVessel( FlowedChannel channel, Object signalLock )
		{
		super( );
		
		if ( channel == null )
			{
			throw new IllegalArgumentException(
				"BasicFlowedResponseVessel<T> requires a channel "
				+ "to signal when it receives a value or error" );
			}
		
		if ( signalLock == null )
			{
			throw new IllegalArgumentException(
				"BasicFlowedResponseVessel<T> requires a signal lock "
				+ "to lock when it receives a value or error" );
			}
		
		this.channel = channel;
		this.signalLock = signalLock;
		}
	
	private void preventReuse( )
		{
		// Only non-null contents count as used, so a null value or error can be followed by
		// another set.
		if ( ( error != null )
			|| ( value != null ) )
			{
			throw new IllegalStateException(
				"BasicFlowedResponseVessel<T> cannot be reused; create another one" );
			}
		}
	
	protected FlowedChannel getChannel( )
		{
		return channel;
		}
	
	@Override
	public Throwable getError( )
		{
		return error;
		}
	
	@Override
	public T getValue( )
		{
		return value;
		}
	
	protected void internalSignal( )
		{
		channel.signal( );
		}
	
	@Override
	public void setError( Throwable error )
		{
		preventReuse( );
		
		this.error = error;
		
		signal( );
		}
	
	@Override
	public void setValue( T value )
		{
		preventReuse( );
		
		this.value = value;
		
		signal( );
		}
	
	protected void signal( )
		{
		synchronized ( signalLock )
			{
			internalSignal( );
			}
		}
	}
