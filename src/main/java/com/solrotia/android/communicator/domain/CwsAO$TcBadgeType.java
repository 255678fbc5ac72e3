package com.solrotia.android.communicator.domain;

/**
 * toString gives the badge id sent to the server; earnBadges parses it with Integer.valueOf, so
 * every id must stay a unique integer string.
 */
public enum CwsAO$TcBadgeType {
	MIA         	("0"), 
	GOODSTART   	("1"),
	CLOSER      	("2"),
	AUTHOR      	("3"),
	PHOTOG      	("4"),
	DIRECTOR    	("5"),
	GOAL        	("6"), 
	OVERACHIEVER	("7"),
	HATTRICK    	("8"),
	WEEKENDWARRIOR	("9"),
	PUNCHTHECLOCK	("10"),
	JACKPOT 		("11"),
	SHOWMAN    		("12"),
	OPERATOR		("13"),
	SOCIALITE		("14"),
	FAIRESTOFTHEMALL ("15"),
	TEAMPLAYER		("16"),
	JETSETTER		("17"),
	COMMANDER		("18"),
	TALLY			("19"),
	FIRSTDONATION	("20"),
	FIRSTONLINEDONATION ("21"),
	THRESHOLD		("22"),
	GIVEBYDATE		("23"),
	THRESHOLD2		("24"),
	THRESHOLD3		("25"),
	THRESHOLD4		("26"),
	THRESHOLD5		("27");
	
	private String text;
	CwsAO$TcBadgeType(String text) {
		this.text = text;
	}
	
	@Override
	public final String toString() {
		return text;
	}
}
