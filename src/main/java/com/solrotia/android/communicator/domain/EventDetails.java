/*
 * Holds header, story and image text for one Event, fixed at construction.
 */
package com.solrotia.android.communicator.domain;

public final class EventDetails
{
	final Event event;
	public String subheader;
	public String imageUrl;
	public String mediaCaption;
	public String header;
	public String story;
	
	public EventDetails(Event event)
	{
		this.event = event;
	}
}
