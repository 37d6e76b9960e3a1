/*
 * Joins child channels as an AND gate: it counts as signalled only when every child is, a reset
 * cascades down to the children, and a signal is passed up to the parent.
 */
package com.dalmedex.concurrency.tasking;

public class AndGateFlowedChannel extends BasicFlowedChannel
	{
	@Override
	public boolean getFullySignalled( )
		{
		// Zero children starts the result as false, so an empty gate is never signalled.
		boolean result = size( ) > 0;
		int index = size( ) - 1;
		while ( result && (index >= 0) )
			{
			if ( !get( index ).getFullySignalled( ) )
				{
				result = false;
				}
			else
				{
				--index;
				}
			}
		return result;
		}
	
	@Override
	public void reset( )
		{
		int size = size( );
		for ( int index = 0; index < size; ++index )
			{
			get( index ).reset( );
			}
		}
	
	@Override
	public void signal( )
		{
		if ( getParent( ) != null )
			{
			getParent( ).signal( );
			}
		}
	}
