/*
 * Keeps a tree of channels in which each channel holds an ordered child list and one parent link.
 * The public add, remove and setParent methods update both sides of a link. The internal methods
 * change only one side, so the public calls can pair them. Signalling, reset and the
 * fully-signalled test are left to subclasses.
 */
package com.dalmedex.concurrency.tasking;

import java.util.ArrayList;
import java.util.List;

public abstract class BasicFlowedChannel implements FlowedChannel
	{
	private List< FlowedChannel > children = new ArrayList< FlowedChannel >( );
	private FlowedChannel parent;

	@Override
	public void add( FlowedChannel channel )
		{
		if ( channel == null )
			{
			throw new IllegalArgumentException(
				"BasicFlowedChannel must be given a channel to add" );
			}
		
		internalAdd( channel );
		channel.internalSetParent( this );
		}
	
	@Override
	public FlowedChannel get( int index )
		{
		return children.get( index );
		}
	
	@Override
	public FlowedChannel getParent( )
		{
		return parent;
		}
	
	@Override
	public abstract boolean getFullySignalled( );
	
	@Override
	public void internalAdd( FlowedChannel channel )
		{
		children.add( channel );
		}
	
	@Override
	public void internalRemove( FlowedChannel channel )
		{
		children.remove( channel );
		}
	
	@Override
	public void internalSetParent( FlowedChannel channel )
		{
		parent = channel;
		}
	
	@Override
	public void remove( FlowedChannel channel )
		{
		// Removes the channel from this list and then clears its parent link; given null, the list
		// removal does nothing and the second call throws a NullPointerException.
		internalRemove( channel );
		channel.internalSetParent( null );
		}

	@Override
	public abstract void reset( );
	
	@Override
	public void setParent( FlowedChannel channel )
		{
		// The channel leaves the old parent's child list before it joins the new one.
		if ( parent != null )
			{
			parent.internalRemove( this );
			}
		
		internalSetParent( channel );
		
		if ( channel != null )
			{
			channel.internalAdd( this );
			}
		}
	
	@Override
	public abstract void signal( );
	
	@Override
	public int size( )
		{
		return children.size( );
		}
	}
