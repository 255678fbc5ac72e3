package com.solrotia.android.communicator.domain;

public final class EventAttribute
{
	public String key;
	public String value;
	public int type;
	public String label;
	public int code;
	public String description;
	public String name;
	public int id = -1;
	public boolean selected = false;
	public EventAttribute() {}
	/**
	 * The copy gets id -1, and selected is not copied, so it starts false.
	 */
	public EventAttribute(EventAttribute copy)
	{
		this.id = -1;
		this.code = copy.code;
		this.label = copy.label;
		this.value = copy.value;
		this.description = copy.description;
		this.name = copy.name;
		this.key = copy.key;
		this.type = copy.type;
	}
	
	public final String getName() { return name; }
	public final String getKey() { return key; }
	public final int getType() { return type; }
	public final int getCode() { return code; }
	public final void setSelected(boolean selected) { this.selected = selected; }
	public final void setType(int type) { this.type = type; }
}
