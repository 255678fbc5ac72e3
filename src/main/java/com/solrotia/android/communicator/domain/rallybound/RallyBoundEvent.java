package com.solrotia.android.communicator.domain.rallybound;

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
 * TaggedEvent implementation for RallyBound events.
 */
public final class RallyBoundEvent extends TaggedEvent
{
    private static String TAG = "RallyBoundEvent";

    /**
     * These mirror the client session so loadPrizeBadges can rebuild a client from them. Being
     * primitives, they read as 0 when unset.
     */
    public String accessToken;
    public long accessTokenTime;
    public String refreshToken;
    public long refreshTokenTime;

    /**
     * Constructor that initializes broadcast message list and event
     * information servicer.
     */
    public RallyBoundEvent() {
        super();

        // This list is immutable, so adding to it throws UnsupportedOperationException.
        messages = Collections.emptyList();
        statusListener = new EventDetails(this);
    }

    private Boolean updateUrls(final UrlShortener shortener) {

        final String delimiter;
        // The delimiter appends the tag as another query parameter. "…/page" becomes
        // "…/page?rbref=…" and "…/page?a=1" becomes "…/page?a=1&rbref=…". shareTitle must be
        // non-null, because this runs outside the try.
        if (shareTitle.contains("?")) {
            delimiter = "&";
        } else {
            delimiter = "?";
        }

        final String bonusDelimiter;
        if (description != null && description.contains("?")) {
            bonusDelimiter = "&";
        } else {
            bonusDelimiter = "?";
        }

        try {
            // Three of the five page links are shortened. The remaining two keep the full URL.
            tagline = shortener.shorten(this.shareTitle + delimiter
                + "rbref=CHANDOEM");
            videoUrl = shortener.shorten(this.shareTitle + delimiter
                + "rbref=CHANDOSM");
            coverUrl = shortener.shorten(this.shareTitle + delimiter
                + "rbref=CHANDOTW");

            posterUrl = this.shareTitle + delimiter + "rbref=CHANDOFB";
            socialText = this.shareTitle + delimiter + "rbref=CHANDOLI";

            // If there is no description, the second set reuses the page links built above.
            if (description != null && !description.equals("")) {
                location = shortener.shorten(description + bonusDelimiter
                    + "rbref=CHANREEM");

                timeZone = shortener.shorten(description + bonusDelimiter
                    + "rbref=CHANRESM");

                eventName = shortener.shorten(description + bonusDelimiter
                    + "rbref=CHANRETW");

                dateLabel = description + bonusDelimiter + "rbref=CHANREFB";
                sponsor   = description + bonusDelimiter + "rbref=CHANRELI";
            } else {
                location = tagline;
                timeZone = videoUrl;
                eventName = coverUrl;
                dateLabel = posterUrl;
                sponsor   = socialText;
            }
            return true;
        } catch (Exception e) {
            // fall back to the unshortened links
            tagline = this.shareTitle + delimiter + "rbref=CHANDOEM";

            videoUrl = this.shareTitle + delimiter + "rbref=CHANDOSM";

            coverUrl = this.shareTitle + delimiter + "rbref=CHANDOTW";

            posterUrl = this.shareTitle + delimiter + "rbref=CHANDOFB";

            socialText = this.shareTitle + delimiter + "rbref=CHANDOLI";

            if (description != null && !description.equals("")) {
                location = description + bonusDelimiter + "rbref=CHANREEM";

                timeZone = description + bonusDelimiter + "rbref=CHANRESM";

                eventName = description + bonusDelimiter + "rbref=CHANRETW";

                dateLabel = description + bonusDelimiter + "rbref=CHANREFB";

                sponsor   = description + bonusDelimiter + "rbref=CHANRELI";
            } else {
                location = tagline;
                timeZone = videoUrl;
                eventName = coverUrl;
                dateLabel = posterUrl;
                sponsor   = socialText;
            }

            return false;
        }
    }

    /**
     * Invoke the RallyBound service for this event.
     * @return an EventService instance for this event
     */
    private EventService loadPrizeBadges() {
        // A new client is built on every call from the stored tokens, with no username or
        // password.
        return new RallyBoundClient(
            accessToken,      accessTokenTime,
            refreshToken,     refreshTokenTime);
    }

    /**
     * Save event to local database.
     * @param dao the database instance to store to
     * @return the value returned by the DAO
     */
    @Override
    public long save(final DAO dao) {
        return dao.saveEvent(this, DAO.EventTypes.RALLYBOUND);
    }

    @Override
    public Uri buildShareUri(final String cid) {
        return null;
    }

    /**
     * Talks to server to store event image for RallyBound.
     */
    @Override
    public boolean storeImage(final Context context, final byte[] imageBuf) {
        boolean rval = true;

        // Tokens renewed during the upload stay in this client and are not copied back, so a later
        // call starts again from the stored tokens.
        final EventService cc = loadPrizeBadges();
        try {
            cc.uploadGraphic(this, imageBuf);
        } catch (Exception e) {
            final String failMsg = "FAIL: " + e.toString();
            final String errMsg = "errMSG: " + e.getMessage();
            rval = false;
        }
        return rval;
    }

    /**
     * Updates the contents and designations of an event on the RallyBound
     * servers and updates the database cached data.
     * @param context the context used for db access
     * @return true if the update was successful, false otherwise
     */
    @Override
    public boolean canSend(final Context context) {
        final EventService cc = loadPrizeBadges();
        try {
            // The local save happens only after the server update succeeds.
            cc.updateEvent(this);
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

    /**
     * Remote fetch and other init-ish things.
     */
    @Override
    public void fetchData(final Context context)
        throws UsernamePasswordException, IOException, JSONException {
        final RallyBoundEvent temp =
            (RallyBoundEvent) loadPrizeBadges().fetchEvent(this);
        final String fetchMsg = "LPSD: got temp event: " + temp.campaignId;

        // Tokens are copied back so that renewals made during fetchEvent persist when the event is
        // saved.
        accessToken      = temp.accessToken;
        accessTokenTime  = temp.accessTokenTime;
        refreshToken     = temp.refreshToken;
        refreshTokenTime = temp.refreshTokenTime;
        ownerId          = temp.ownerId;
        timeLabel        = temp.timeLabel;
        statusListener   = temp.statusListener;

        baseCount  = temp.baseCount;
        stage      = temp.stage;
        bonusCount = temp.bonusCount;
        useBonus   = temp.useBonus;

        pageSize   = temp.pageSize;
        shareText  = temp.shareText;
        pageCount  = temp.pageCount;
        donorCount = temp.donorCount;
        goalAmount = temp.goalAmount;
        teamId     = temp.teamId;

        if (temp.donationTiers != null) {
            donationTiers = temp.donationTiers;
            final String donationsMsg =
                "LPSD: copied " + donationTiers.size() + " donations";
        }

        if (temp.teamMembers != null) {
            teamMembers = temp.teamMembers;
            final String membersMsg =
                "LPSD: copied " + teamMembers.size() + " team members";
        }

        final String urlsMsg = "LPSD: urls - " + this.shareTitle + " "
            + this.active + " " + this.description;
        final String tempUrlsMsg = "LPSD: urls - " + temp.shareTitle + " "
            + temp.active + " " + temp.description;

        // Links are rebuilt only when one is missing, the page link changed, or an active event's
        // description differs. This avoids calling the shortener on every fetch.
        if (shareTitle == null
            || posterUrl  == null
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

            final UrlShortener shortener =
                (Skin.isGoogleUrlShorteningEnabled())
                    ? new DefaultUrlProvider()
                    : new BitlyUrlShortener(context);

            updateUrls(shortener);
        }
    }

    @Override
    public Uri getShareUri(final Context context) {
        // The share Uri is the bare page link, without any rbref tag.
        return Uri.parse(this.shareTitle);
    }
}
