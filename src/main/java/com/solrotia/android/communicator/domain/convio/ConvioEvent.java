package com.solrotia.android.communicator.domain.convio;

import android.content.Context;
import android.net.Uri;

import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.domain.Event.EventRefreshStatus;
import com.solrotia.android.communicator.domain.EventDetails;
import com.solrotia.android.communicator.domain.EventService;
import com.solrotia.android.communicator.domain.TaggedEvent;
import com.solrotia.android.communicator.util.BitlyUrlShortener;
import com.solrotia.android.communicator.util.DefaultUrlProvider;
import com.solrotia.android.communicator.util.Skin;
import com.solrotia.android.communicator.util.UrlShortener;
import com.solrotia.android.communicator.util.UsernamePasswordException;

import java.io.IOException;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TaggedEvent implementation for Convio TeamRaiser events. logTag holds the password.
 */
public final class ConvioEvent extends TaggedEvent
{
    /**
     * The Convio constituent id (cons_id) of the user.
     */
    public int proxyId;
    public int donationFormId;

    public ConvioEvent() {
        super();
        messages = Collections.emptyList();
        statusListener = new EventDetails(this);
    }

    /**
     * Builds the tracked share links, tagged as the share URL is (s_src/s_subsrc), with the
     * channel codes of the other platforms. Falls back to the unshortened links.
     */
    private Boolean updateUrls(final UrlShortener shortener) {
        final String tag = (shareTitle.contains("?") ? "&" : "?") + "s_src=EXAMPLEAPP&s_subsrc=";
        final String bonusTag = (description != null && description.contains("?") ? "&" : "?")
            + "s_src=EXAMPLEAPP&s_subsrc=";

        posterUrl = shareTitle + tag + "CHANDOFB";
        socialText = shareTitle + tag + "CHANDOLI";
        try {
            tagline = shortener.shorten(shareTitle + tag + "CHANDOEM");
            videoUrl = shortener.shorten(shareTitle + tag + "CHANDOSM");
            coverUrl = shortener.shorten(shareTitle + tag + "CHANDOTW");

            // If there is no team page, the recruit links reuse the page links built above.
            if (description != null && !description.equals("")) {
                location = shortener.shorten(description + bonusTag + "CHANREEM");
                timeZone = shortener.shorten(description + bonusTag + "CHANRESM");
                eventName = shortener.shorten(description + bonusTag + "CHANRETW");
                dateLabel = description + bonusTag + "CHANREFB";
                sponsor = description + bonusTag + "CHANRELI";
            } else {
                location = tagline;
                timeZone = videoUrl;
                eventName = coverUrl;
                dateLabel = posterUrl;
                sponsor = socialText;
            }
            return true;
        } catch (Exception e) {
            tagline = shareTitle + tag + "CHANDOEM";
            videoUrl = shareTitle + tag + "CHANDOSM";
            coverUrl = shareTitle + tag + "CHANDOTW";
            location = description + bonusTag + "CHANREEM";
            timeZone = description + bonusTag + "CHANRESM";
            eventName = description + bonusTag + "CHANRETW";
            dateLabel = description + bonusTag + "CHANREFB";
            sponsor = description + bonusTag + "CHANRELI";
            return false;
        }
    }

    private EventService createAccessObject(final Context context) {
        return new ConvioEventService(context, subtitle, logTag);
    }

    @Override
    public long save(final DAO dao) {
        return dao.saveEvent(this, DAO.EventTypes.CONVIO);
    }

    @Override
    public Uri buildShareUri(final String amount) {
        return null;
    }

    @Override
    public Uri getShareUri(final Context context) {
        // Donations are made on the personal page.
        return Uri.parse(this.shareTitle);
    }

    @Override
    public boolean storeImage(final Context context, final byte[] imageBuf) {
        try {
            createAccessObject(context).uploadGraphic(this, imageBuf);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Updates the personal page on the Convio servers, then the local copy.
     */
    @Override
    public boolean canSend(final Context context) {
        try {
            createAccessObject(context).updateEvent(this);
        } catch (Exception e) {
            return false;
        }

        save(new DAO(context));
        return true;
    }

    @Override
    public boolean canSendSms(final Context context) {
        return refresh(context) == EventRefreshStatus.SUCCESS;
    }

    @Override
    public void applyJson(final JSONObject json) {}

    @Override
    public void fetchData(final Context context)
        throws UsernamePasswordException, IOException, JSONException {
        // fetchEvent answers with a fresh event when the teamraiser is found.
        final ConvioEvent temp = (ConvioEvent) createAccessObject(context).fetchEvent(this);

        proxyId        = temp.proxyId;
        ownerId        = temp.ownerId;
        shareUrl       = temp.shareUrl;
        isPublic       = temp.isPublic;
        timeLabel      = temp.timeLabel;
        statusListener = temp.statusListener;

        baseCount  = temp.baseCount;
        stage      = temp.stage;

        pageSize   = temp.pageSize;
        shareText  = temp.shareText;
        pageCount  = temp.pageCount;
        donorCount = temp.donorCount;
        goalAmount = temp.goalAmount;
        teamId     = temp.teamId;

        if (temp.donationTiers != null) {
            donationTiers = temp.donationTiers;
        }
        if (temp.teamMembers != null) {
            teamMembers = temp.teamMembers;
        }

        // Links are rebuilt only when one is missing, the page link changed, or an active event's
        // team page differs.
        if (shareTitle == null
            || posterUrl == null
            || posterUrl.equals("")
            || socialText == null
            || socialText.equals("")
            || !shareTitle.equals(temp.shareTitle)
            || (temp.active
                    && (description == null
                        || !description.equals(temp.description)))) {
            this.shareTitle = temp.shareTitle;
            this.active = temp.active;
            this.description = temp.description;

            updateUrls(Skin.isGoogleUrlShorteningEnabled()
                    ? new DefaultUrlProvider()
                    : new BitlyUrlShortener(context));
        }
    }
}
