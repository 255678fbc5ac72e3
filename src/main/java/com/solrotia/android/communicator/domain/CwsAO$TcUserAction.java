package com.solrotia.android.communicator.domain;

/**
 * toString gives the server's action name, not the constant name.
 */
public enum CwsAO$TcUserAction {
	BOGUS_TEST_ACTION ("bogusTestAction"),
	DOWNLOADED_MOBILE ("downloadedMobile"),
	EDITED_PERSONAL_STORY ("editedPersonalStory"),
	UPLOADED_PHOTO ("uploadedPhoto");
	
	private String text;
	CwsAO$TcUserAction(String text) {
		this.text = text;
	}
	
	@Override
	public final String toString() {
		return text;
	}
}
