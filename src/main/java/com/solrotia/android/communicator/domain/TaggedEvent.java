package com.solrotia.android.communicator.domain;

/**
 * Event subtype that carries the platform password.
 */
public abstract class TaggedEvent extends Event
{
	public String password;
}
