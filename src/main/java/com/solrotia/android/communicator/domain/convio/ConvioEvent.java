/*
 * Backs the Convio variant of an event. fetchData pulls a fresh copy through ConvioEventService,
 * copies its fields onto this instance, and rebuilds the share links only when the page links have
 * changed. storeImage and updatePersonalPage push changes out through the same service, which is
 * built anew for each call from the event's username and password. save stores the event in the
 * local database under the Convio type, and updatePersonalPage saves only after the remote update
 * succeeds.
 */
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
 * TaggedEvent implementation for Convio TeamRaiser events.
 */
public final class ConvioEvent extends TaggedEvent
{
    /**
     * The Convio constituent id (cons_id) of the user.
     */
    public int consId;
    public int donationFormId;

    public ConvioEvent() {
        super();
        // Collections.emptyList is immutable, so adding a message throws until messages is
        // replaced with another list.
        messages = Collections.emptyList();
        // The page details object is given this event when it is created.
        personalPage = new EventDetails(this);
    }

    /**
     * Builds the tracked share links, tagged as the share URL is (s_src/s_subsrc), with the
     * channel codes of the other platforms. Falls back to the unshortened links.
     */
    private Boolean updateUrls(final UrlShortener shortener) {
        // The tag starts with & when the URL already has a query and with ? otherwise. For
        // example, "page?px=1" becomes "page?px=1&s_src=EXAMPLEAPP&s_subsrc=" followed by the
        // channel code.
        final String tag = (personalPageUrl.contains("?") ? "&" : "?") + "s_src=EXAMPLEAPP&s_subsrc=";
        // The team tag is chosen the same way, and it falls back to ? when there is no team URL.
        final String bonusTag = (teamPageUrl != null && teamPageUrl.contains("?") ? "&" : "?")
            + "s_src=EXAMPLEAPP&s_subsrc=";

        // The Facebook and LinkedIn links are tagged but never shortened, on either path.
        personalPageFacebookUrl = personalPageUrl + tag + "CHANDOFB";
        personalPageLinkedinUrl = personalPageUrl + tag + "CHANDOLI";
        // Each shortener call can fail on its own. The first exception jumps to the catch, which
        // rewrites the shortened links as long tagged ones.
        try {
            personalPageEmailUrl = shortener.shorten(personalPageUrl + tag + "CHANDOEM");
            personalPageSmsUrl = shortener.shorten(personalPageUrl + tag + "CHANDOSM");
            personalPageTwitterUrl = shortener.shorten(personalPageUrl + tag + "CHANDOTW");

            // If there is no team page, the recruit links reuse the page links built above.
            if (teamPageUrl != null && !teamPageUrl.equals("")) {
                teamPageEmailUrl = shortener.shorten(teamPageUrl + bonusTag + "CHANREEM");
                teamPageSmsUrl = shortener.shorten(teamPageUrl + bonusTag + "CHANRESM");
                teamPageTwitterUrl = shortener.shorten(teamPageUrl + bonusTag + "CHANRETW");
                teamPageFacebookUrl = teamPageUrl + bonusTag + "CHANREFB";
                teamPageLinkedinUrl = teamPageUrl + bonusTag + "CHANRELI";
            } else {
                teamPageEmailUrl = personalPageEmailUrl;
                teamPageSmsUrl = personalPageSmsUrl;
                teamPageTwitterUrl = personalPageTwitterUrl;
                teamPageFacebookUrl = personalPageFacebookUrl;
                teamPageLinkedinUrl = personalPageLinkedinUrl;
            }
            // true means every shortening call succeeded. fetchData does not use this result.
            return true;
        } catch (Exception e) {
            // These are the same tagged links as in the try block, only unshortened.
            personalPageEmailUrl = personalPageUrl + tag + "CHANDOEM";
            personalPageSmsUrl = personalPageUrl + tag + "CHANDOSM";
            personalPageTwitterUrl = personalPageUrl + tag + "CHANDOTW";
            teamPageEmailUrl = teamPageUrl + bonusTag + "CHANREEM";
            teamPageSmsUrl = teamPageUrl + bonusTag + "CHANRESM";
            teamPageTwitterUrl = teamPageUrl + bonusTag + "CHANRETW";
            teamPageFacebookUrl = teamPageUrl + bonusTag + "CHANREFB";
            teamPageLinkedinUrl = teamPageUrl + bonusTag + "CHANRELI";
            return false;
        }
    }

    private EventService createAccessObject(final Context context) {
        // A new service is built for every call from the credentials stored on the event.
        return new ConvioEventService(context, username, password);
    }

    @Override
    public long save(final DAO dao) {
        return dao.saveEvent(this, DAO.EventTypes.CONVIO);
    }

    @Override
    public Uri buildDonationUri(final String amount) {
        // This method gives no URI for a specific amount, so getDonationUri is this class's only
        // donation link.
        return null;
    }

    @Override
    public Uri getDonationUri(final Context context) {
        // Donations are made on the personal page.
        return Uri.parse(this.personalPageUrl);
    }

    @Override
    public boolean storeImage(final Context context, final byte[] imageBuf) {
        // Any failure of the upload becomes false, and its cause is not kept.
        try {
            createAccessObject(context).uploadPhoto(this, imageBuf);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Updates the personal page on the Convio servers, then the local copy.
     */
    @Override
    public boolean updatePersonalPage(final Context context) {
        try {
            createAccessObject(context).updatePersonalPage(this);
        } catch (Exception e) {
            return false;
        }

        // The local save runs only after the server has accepted the change. Its returned row id
        // is not checked, so true reports only the remote update.
        save(new DAO(context));
        return true;
    }

    @Override
    public boolean tryRefresh(final Context context) {
        // Every refresh status other than SUCCESS reads as false.
        return refresh(context) == EventRefreshStatus.SUCCESS;
    }

    /**
     * The body is empty, so JSON passed here changes nothing on this event.
     */
    @Override
    public void applyJson(final JSONObject json) {}

    @Override
    public void fetchData(final Context context)
        throws UsernamePasswordException, IOException, JSONException {
        // fetchEvent answers with a fresh event when the teamraiser is found.
        final ConvioEvent temp = (ConvioEvent) createAccessObject(context).fetchEvent(this);

        // The plain fields are taken over exactly as fetched. The page links and team membership
        // are held back so they can be compared in the block below.
        consId        = temp.consId;
        ownerId        = temp.ownerId;
        infoUrl       = temp.infoUrl;
        isDisabled       = temp.isDisabled;
        participantName      = temp.participantName;
        personalPage = temp.personalPage;

        personalAmountRaised  = temp.personalAmountRaised;
        personalGoal      = temp.personalGoal;

        teamId   = temp.teamId;
        teamName  = temp.teamName;
        teamGoal  = temp.teamGoal;
        teamAmountRaised = temp.teamAmountRaised;
        teamPeopleGoal = temp.teamPeopleGoal;
        teamPeopleCount     = temp.teamPeopleCount;

        // A fetch that returns no donations or no team members keeps the lists already held
        // instead of clearing them.
        if (temp.donations != null) {
            donations = temp.donations;
        }
        if (temp.teamMembers != null) {
            teamMembers = temp.teamMembers;
        }

        // Links are rebuilt only when one is missing, the page link changed, or a team member's
        // team page differs.
        if (personalPageUrl == null
            || personalPageFacebookUrl == null
            || personalPageFacebookUrl.equals("")
            || personalPageLinkedinUrl == null
            || personalPageLinkedinUrl.equals("")
            || !personalPageUrl.equals(temp.personalPageUrl)
            || (temp.isTeamMember
                    && (teamPageUrl == null
                        || !teamPageUrl.equals(temp.teamPageUrl)))) {
            // These three fields are copied only here, after the comparison above has used their
            // old values.
            this.personalPageUrl = temp.personalPageUrl;
            this.isTeamMember = temp.isTeamMember;
            this.teamPageUrl = temp.teamPageUrl;

            // The shortener is chosen by the skin setting. updateUrls reads the personalPageUrl
            // and teamPageUrl just set, so this call must come after those assignments.
            updateUrls(Skin.isGoogleUrlShorteningEnabled()
                    ? new DefaultUrlProvider()
                    : new BitlyUrlShortener(context));
        }
    }
}
