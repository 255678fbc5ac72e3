/*
 * Mutable record that Participant keeps as its badges, with public fields and a few accessors.
 */
package com.solrotia.android.communicator.domain;

public final class EventAttribute
{
	public String type;
	public String description;
	public int flag;
	public String name;
	public int badgeId;
	public String altDescription;
	public String iconUrl;
	public int id = -1;
	public boolean selected = false;
	public EventAttribute() {}
	public EventAttribute(EventAttribute copy)
	{
		// A copy gets id -1 and selected false instead of the source's values, while badge, text,
		// icon, type and flag fields carry over.
		this.id = -1;
		this.badgeId = copy.badgeId;
		this.name = copy.name;
		this.description = copy.description;
		this.altDescription = copy.altDescription;
		this.iconUrl = copy.iconUrl;
		this.type = copy.type;
		this.flag = copy.flag;
	}
	
	public final String getIconUrl() { return iconUrl; }
	public final String getType() { return type; }
	public final int getFlag() { return flag; }
	public final int getBadgeId() { return badgeId; }
	public final void setSelected(boolean selected) { this.selected = selected; }
	public final void setFlag(int flag) { this.flag = flag; }
}
