package com.solrotia.android.communicator.activity;

import com.solrotia.android.communicator.domain.Message;

import java.util.Comparator;

/**
 * Sorts messages by ascending order. Equal values compare as 0, so they keep their order.
 */
final class MessageTimeComparator implements Comparator {
	private final CopilotConfigActivity activityHolder;
        
	public MessageTimeComparator(CopilotConfigActivity copilotConfigActivity) {
		activityHolder = copilotConfigActivity;
	}
	

	@Override
	public final int compare(Object first, Object second) {
		Message m1 = (Message) first;
		Message m2 = (Message) second;
		
		return m1.order.compareTo(m2.order);
	}
}
