/*
 * Contract for an event backend. It exposes the account's usernames and login style, lists,
 * fetches and updates events, and uploads a JPEG photo. Each data call can fail on credentials,
 * I/O or JSON parsing.
 */
package com.solrotia.android.communicator.domain;

import com.solrotia.android.communicator.util.UsernamePasswordException;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public interface EventService
{
	public String getHashedUsername();
	public String getUsername();
	public Boolean usesPasswordLogin();
	public List<Event> listEvents() throws UsernamePasswordException, IOException, JSONException;
	public Event fetchEvent(Event ev) throws UsernamePasswordException, IOException, JSONException;
	public void updatePersonalPage(Event ev) throws UsernamePasswordException, IOException, JSONException;
	public void uploadPhoto(Event event, byte[] jpegImage) throws UsernamePasswordException, IOException, JSONException;
}
