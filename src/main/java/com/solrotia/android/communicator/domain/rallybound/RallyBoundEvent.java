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
     * These mirror the client session so createAccessObject can rebuild a client from them. Being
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
        personalPage = new EventDetails(this);
    }

    private Boolean updateUrls(final UrlShortener shortener) {

        final String delimiter;
        // The delimiter appends the tag as another query parameter. "…/page" becomes
        // "…/page?rbref=…" and "…/page?a=1" becomes "…/page?a=1&rbref=…". personalPageUrl must be
        // non-null, because this runs outside the try.
        if (personalPageUrl.contains("?")) {
            delimiter = "&";
        } else {
            delimiter = "?";
        }

        final String bonusDelimiter;
        if (teamPageUrl != null && teamPageUrl.contains("?")) {
            bonusDelimiter = "&";
        } else {
            bonusDelimiter = "?";
        }

        try {
            // Three of the five page links are shortened. The remaining two keep the full URL.
            personalPageEmailUrl = shortener.shorten(this.personalPageUrl + delimiter
                + "rbref=CHANDOEM");
            personalPageSmsUrl = shortener.shorten(this.personalPageUrl + delimiter
                + "rbref=CHANDOSM");
            personalPageTwitterUrl = shortener.shorten(this.personalPageUrl + delimiter
                + "rbref=CHANDOTW");

            personalPageFacebookUrl = this.personalPageUrl + delimiter + "rbref=CHANDOFB";
            personalPageLinkedinUrl = this.personalPageUrl + delimiter + "rbref=CHANDOLI";

            // If there is no team page, the second set reuses the page links built above.
            if (teamPageUrl != null && !teamPageUrl.equals("")) {
                teamPageEmailUrl = shortener.shorten(teamPageUrl + bonusDelimiter
                    + "rbref=CHANREEM");

                teamPageSmsUrl = shortener.shorten(teamPageUrl + bonusDelimiter
                    + "rbref=CHANRESM");

                teamPageTwitterUrl = shortener.shorten(teamPageUrl + bonusDelimiter
                    + "rbref=CHANRETW");

                teamPageFacebookUrl = teamPageUrl + bonusDelimiter + "rbref=CHANREFB";
                teamPageLinkedinUrl   = teamPageUrl + bonusDelimiter + "rbref=CHANRELI";
            } else {
                teamPageEmailUrl = personalPageEmailUrl;
                teamPageSmsUrl = personalPageSmsUrl;
                teamPageTwitterUrl = personalPageTwitterUrl;
                teamPageFacebookUrl = personalPageFacebookUrl;
                teamPageLinkedinUrl   = personalPageLinkedinUrl;
            }
            return true;
        } catch (Exception e) {
            // fall back to the unshortened links
            personalPageEmailUrl = this.personalPageUrl + delimiter + "rbref=CHANDOEM";

            personalPageSmsUrl = this.personalPageUrl + delimiter + "rbref=CHANDOSM";

            personalPageTwitterUrl = this.personalPageUrl + delimiter + "rbref=CHANDOTW";

            personalPageFacebookUrl = this.personalPageUrl + delimiter + "rbref=CHANDOFB";

            personalPageLinkedinUrl = this.personalPageUrl + delimiter + "rbref=CHANDOLI";

            if (teamPageUrl != null && !teamPageUrl.equals("")) {
                teamPageEmailUrl = teamPageUrl + bonusDelimiter + "rbref=CHANREEM";

                teamPageSmsUrl = teamPageUrl + bonusDelimiter + "rbref=CHANRESM";

                teamPageTwitterUrl = teamPageUrl + bonusDelimiter + "rbref=CHANRETW";

                teamPageFacebookUrl = teamPageUrl + bonusDelimiter + "rbref=CHANREFB";

                teamPageLinkedinUrl   = teamPageUrl + bonusDelimiter + "rbref=CHANRELI";
            } else {
                teamPageEmailUrl = personalPageEmailUrl;
                teamPageSmsUrl = personalPageSmsUrl;
                teamPageTwitterUrl = personalPageTwitterUrl;
                teamPageFacebookUrl = personalPageFacebookUrl;
                teamPageLinkedinUrl   = personalPageLinkedinUrl;
            }

            return false;
        }
    }

    /**
     * Invoke the RallyBound service for this event.
     * @return an EventService instance for this event
     */
    private EventService createAccessObject() {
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
    public Uri buildDonationUri(final String amount) {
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
        final EventService eventService = createAccessObject();
        try {
            eventService.uploadPhoto(this, imageBuf);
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
    public boolean updatePersonalPage(final Context context) {
        final EventService eventService = createAccessObject();
        try {
            // The local save happens only after the server update succeeds.
            eventService.updatePersonalPage(this);
        } catch (Exception e) {
            return false;
        }

        save(new DAO(context));
        return true;
    }

    @Override
    public boolean tryRefresh(final Context context) {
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
            (RallyBoundEvent) createAccessObject().fetchEvent(this);
        final String fetchMsg = "LPSD: got temp event: " + temp.campaignId;

        // Tokens are copied back so that renewals made during fetchEvent persist when the event is
        // saved.
        accessToken      = temp.accessToken;
        accessTokenTime  = temp.accessTokenTime;
        refreshToken     = temp.refreshToken;
        refreshTokenTime = temp.refreshTokenTime;
        ownerId          = temp.ownerId;
        participantName        = temp.participantName;
        personalPage   = temp.personalPage;

        personalAmountRaised  = temp.personalAmountRaised;
        personalGoal      = temp.personalGoal;
        pendingDonationAmount = temp.pendingDonationAmount;
        includePendingInDisplay   = temp.includePendingInDisplay;

        teamId   = temp.teamId;
        teamName  = temp.teamName;
        teamGoal  = temp.teamGoal;
        teamAmountRaised = temp.teamAmountRaised;
        teamPeopleGoal = temp.teamPeopleGoal;
        teamPeopleCount     = temp.teamPeopleCount;

        if (temp.donations != null) {
            donations = temp.donations;
            final String donationsMsg =
                "LPSD: copied " + donations.size() + " donations";
        }

        if (temp.teamMembers != null) {
            teamMembers = temp.teamMembers;
            final String membersMsg =
                "LPSD: copied " + teamMembers.size() + " team members";
        }

        final String urlsMsg = "LPSD: urls - " + this.personalPageUrl + " "
            + this.isTeamMember + " " + this.teamPageUrl;
        final String tempUrlsMsg = "LPSD: urls - " + temp.personalPageUrl + " "
            + temp.isTeamMember + " " + temp.teamPageUrl;

        // Links are rebuilt only when one is missing, the page link changed, or a team member's
        // team page URL differs. This avoids calling the shortener on every fetch.
        if (personalPageUrl == null
            || personalPageFacebookUrl  == null
            || personalPageFacebookUrl.equals("")
            || personalPageLinkedinUrl == null
            || personalPageLinkedinUrl.equals("")
            || !personalPageUrl.equals(temp.personalPageUrl)
            || (temp.isTeamMember
                    && (teamPageUrl == null
                        || !teamPageUrl.equals(temp.teamPageUrl)))) {
            this.personalPageUrl = temp.personalPageUrl;
            this.isTeamMember = temp.isTeamMember;
            this.teamPageUrl = temp.teamPageUrl;

            final UrlShortener shortener =
                (Skin.isGoogleUrlShorteningEnabled())
                    ? new DefaultUrlProvider()
                    : new BitlyUrlShortener(context);

            updateUrls(shortener);
        }
    }

    @Override
    public Uri getDonationUri(final Context context) {
        // The share Uri is the bare page link, without any rbref tag.
        return Uri.parse(this.personalPageUrl);
    }
}
