package com.solrotia.android.communicator.domain.blackbaud;

import android.content.Context;

import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.domain.EventDetails;
import com.solrotia.android.communicator.domain.EventService;

import java.util.Collections;

public final class JanrainFafEvent extends FafEvent {
    /**
     * The implicit FafEvent() call has already set messages and created statusListener.
     */
    public JanrainFafEvent() {
        this.messages = Collections.emptyList();
    }

    public JanrainFafEvent(
    		int teamId2,
            final int campaignId,
            final int memberId,
            final String title,
            final String subtitle,
            final String key,
            final String secret) {
        this.teamId2 = teamId2;
        this.campaignId = campaignId;
        this.ownerId = memberId;
        this.shareUrl = title + "&msource=CHANDOSE";
        this.subtitle = subtitle;
        // The key and secret are kept in place of the logTag (password) that the base class's access
        // object uses.
        this.fafKey = key;
        this.fafSecret = secret;
        this.messages = Collections.emptyList();
        this.statusListener = new EventDetails(this);
    }

    public JanrainFafEvent(
            int campaignId,
            int ownerId,
            String title,
            int pageSize,
            String memo,
            int pageCount,
            int donorCount,
            String invalidMessage,
            int maxStage,
            int baseGoal,
            int bonusGoal,
            Boolean showBonus,
            String amount,
            int stage,
            int limitId) {
        this.campaignId = campaignId;
        this.ownerId = ownerId;
        this.shareTitle = title;
        this.active = pageSize != 0;
        this.pageSize = pageSize;
        this.shareText = memo;
        this.pageCount = pageCount;
        this.donorCount = donorCount;
        this.description = invalidMessage;
        this.stage = maxStage;
        this.baseCount = baseGoal;
        this.bonusCount = bonusGoal;
        this.useBonus = showBonus;
        this.timeLabel = amount;
        this.statusListener = new EventDetails(this);
        this.goalAmount = stage;
        this.teamId = limitId;
    }

    public String fafKey;
    public String fafSecret;

    @Override
    public final long save(DAO dao) {
        // This event is stored under its own type so it can be told apart from a plain FafEvent
        // when it is saved.
        return dao.saveEvent(this, DAO.EventTypes.FAF_JANRAIN);
    }

    @Override
	public final EventService createAccessObject(final Context context) {
		// Authenticates with the key and secret pair instead of the single access token.
		return new FafAO(context, subtitle, fafKey, fafSecret);
	}
}
