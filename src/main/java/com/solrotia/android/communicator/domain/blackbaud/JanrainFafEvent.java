/*
 * An event whose remote access authenticates with a provider name and an identifier field instead
 * of a password. The inherited fetch, photo upload and personal page update all obtain their
 * service through createAccessObject, which this class overrides to build FafAO from those two
 * values. save stores the event under a separate DAO event type, so it can be told apart from
 * plain FAF events. Both overrides are final, so further subclasses cannot change them.
 */
package com.solrotia.android.communicator.domain.blackbaud;

import android.content.Context;

import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.domain.EventDetails;
import com.solrotia.android.communicator.domain.EventService;

import java.util.Collections;

public final class JanrainFafEvent extends FafEvent {
    /**
     * The implicit FafEvent() call has already set messages and created personalPage.
     */
    public JanrainFafEvent() {
        this.messages = Collections.emptyList();
    }

    /**
     * Java runs the implicit FafEvent() first, so messages and personalPage are set twice. The
     * final values are the ones assigned here.
     */
    public JanrainFafEvent(
    		int accountId,
            final int campaignId,
            final int memberId,
            final String eventUrl,
            final String username,
            final String providerName,
            final String identifierField) {
        this.accountId = accountId;
        this.campaignId = campaignId;
        this.ownerId = memberId;
        this.infoUrl = eventUrl + "&msource=CHANDOSE";
        this.username = username;
        // The provider name and identifier field are kept in place of the password that the base class's access
        // object uses.
        this.providerName = providerName;
        this.identifierField = identifierField;
        this.messages = Collections.emptyList();
        this.personalPage = new EventDetails(this);
    }

    /**
     * Mirrors the matching FafEvent constructor field by field. Because it calls no super
     * constructor with arguments, each field is assigned here.
     */
    public JanrainFafEvent(
            int campaignId,
            int ownerId,
            String personalPageUrl,
            int teamId,
            String teamName,
            int teamGoal,
            int teamAmountRaised,
            String teamPageUrl,
            int personalGoal,
            int personalAmountRaised,
            int pendingDonationAmount,
            Boolean includePendingInDisplay,
            String participantName,
            int teamPeopleGoal,
            int teamPeopleCount) {
        this.campaignId = campaignId;
        this.ownerId = ownerId;
        this.personalPageUrl = personalPageUrl;
        // As in the base class, a teamId of 0 means the participant is not on a team.
        this.isTeamMember = teamId != 0;
        this.teamId = teamId;
        this.teamName = teamName;
        this.teamGoal = teamGoal;
        this.teamAmountRaised = teamAmountRaised;
        this.teamPageUrl = teamPageUrl;
        this.personalGoal = personalGoal;
        this.personalAmountRaised = personalAmountRaised;
        this.pendingDonationAmount = pendingDonationAmount;
        this.includePendingInDisplay = includePendingInDisplay;
        this.participantName = participantName;
        this.personalPage = new EventDetails(this);
        this.teamPeopleGoal = teamPeopleGoal;
        this.teamPeopleCount = teamPeopleCount;
    }

    /**
     * Both fields are read by createAccessObject; if they are null, the access object is built
     * with nulls.
     */
    public String providerName;
    public String identifierField;

    @Override
    public final long save(DAO dao) {
        return dao.saveEvent(this, DAO.EventTypes.FAF_JANRAIN);
    }

    @Override
	public final EventService createAccessObject(final Context context) {
		return new FafAO(context, username, providerName, identifierField);
	}
}
