package com.solrotia.android.communicator.domain;

/**
 * Field holder tied to the Event given at construction; that reference never changes.
 */
public final class EventDetails
{
	final Event event;
	public String url;
	public String date;
	public String platform;
	public String name;
	public String shareText;
	
	public EventDetails(Event event)
	{
		this.event = event;
	}
}
