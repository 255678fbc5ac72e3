package com.solrotia.android.communicator.domain;

/**
 * Event subtype that carries its own log tag text.
 */
public abstract class TaggedEvent extends Event
{
	public String logTag;
}
