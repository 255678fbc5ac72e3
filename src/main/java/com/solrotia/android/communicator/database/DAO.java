/*
 * Persists fundraising events and their related rows in SQLite through a shared DatabaseHelper,
 * and reads them back. saveEvent writes an event in one transaction: the event row first, then its
 * messages, the shared badge list, team members with per-event badge links, and donations.
 * getEvent rebuilds the same object graph by reading those tables, keyed by the event's _id, team
 * id and platform event id. getAllEvents combines the list query with getEvent. Separate cursor
 * queries and bulk JSON inserts serve the team search and events overview tables.
 */
package com.solrotia.android.communicator.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.solrotia.android.communicator.domain.CwsAO;
import com.solrotia.android.communicator.domain.Donation;
import com.solrotia.android.communicator.domain.Event;
import com.solrotia.android.communicator.domain.EventAttribute;
import com.solrotia.android.communicator.domain.Message;
import com.solrotia.android.communicator.domain.Participant;
import com.solrotia.android.communicator.domain.TaggedEvent;
import com.solrotia.android.communicator.domain.blackbaud.FafEvent;
import com.solrotia.android.communicator.domain.blackbaud.JanrainFafEvent;
import com.solrotia.android.communicator.domain.convio.ConvioEvent;
import com.solrotia.android.communicator.domain.rallybound.RallyBoundEvent;
import com.solrotia.android.communicator.util.AnalyticsHelper;
import com.solrotia.android.communicator.util.AnalyticsHelper.TrackActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * This class provides methods to insert, modify, delete, and query event data within the SQLite
 * database.
 */
public final class DAO {
    /**
     * Every method asks this helper for a readable or writable database, so all queries and writes
     * go through the one SQLiteOpenHelper built in the constructor.
     */
    public DatabaseHelper dbHelper;

    /**
     * The platform an event belongs to; stored in the eventType column.
     */
    public enum EventTypes {
        /**
         * saveEvent stores the constant's name with toString and getEvent turns it back with
         * valueOf, so renaming a constant stops stored rows of that type from loading.
         */
        FAF, FAF_JANRAIN, CONVIO, RALLYBOUND
    }

    public DAO(Context context) {
        // The helper is built from the given Context; no database is opened until a method asks
        // for one.
        this.dbHelper = new DatabaseHelper(context);
    }

    /**
     * Saves the given event together with its messages, badges, team members and donations.
     * 
     * @param event
     *  The event to save. Note that this event's id <b>should</b> be available in the
     *  Event.rowId field.
     * @param eventType
     *  The type of the event to be saved.
     * @return
     *  The id of the saved event, or -1 in the case of error
     */
    public final long saveEvent(Event event, EventTypes eventType) {
        // Assigned only inside the try block; every failure path returns -1 from the catch before
        // this is read.
        long rowId;

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // Every write below shares this transaction, so an exception at any step discards the
        // event row and all its child rows together.
        db.beginTransaction();
        try {
            ContentValues eventValues = new ContentValues();

            // Put id if it exists (don't do this for inserts)
            if (event.rowId != -1) {
                // With an _id present, the REPLACE below overwrites the stored row for that id;
                // with -1, no _id is sent and SQLite picks a new one.
                eventValues.put("_id", event.rowId);
            }
            // Always update type to match what's stored in the db
            eventValues.put("eventType", eventType.toString());

            // campaignId is also the key that links team members to their badges in
            // User_Badge_Event_Map further down.
            eventValues.put("platformEventId", event.campaignId);
            eventValues.put("platformUserIdentifier", event.ownerId);
            eventValues.put("platformUsername", event.username);

            // Every save writes the constant 3 into the version column.
            eventValues.put("version", 3);
            // Platform-specific fields
            switch (eventType) {
                // Each case casts the event to the subclass that matches eventType; a mismatched
                // pair throws ClassCastException, which the catch turns into a rollback and a -1
                // return.
                case FAF:
                    eventValues.put("platformAccountId", ((FafEvent)event).accountId);
                    eventValues.put("platformPassword", ((FafEvent)event).password);
                    eventValues.put("boundlessTeamEventType", ((FafEvent)event).boundlessTeamEventType);
                    break;
                case FAF_JANRAIN:
                    eventValues.put("platformAccountId", ((JanrainFafEvent)event).accountId);
                    eventValues.put("platformPassword", ((JanrainFafEvent)event).password);

                    eventValues.put("platformProviderName", ((JanrainFafEvent)event).providerName);
                    eventValues.put("platformIdentifierField", ((JanrainFafEvent)event).identifierField);
                    eventValues.put("boundlessTeamEventType", ((JanrainFafEvent)event).boundlessTeamEventType);
                    break;
                case CONVIO:
                    eventValues.put("platformAccountId", ((ConvioEvent)event).consId);
                    eventValues.put("platformPassword", ((ConvioEvent)event).password);
                    eventValues.put("platformDonationFormId", ((ConvioEvent)event).donationFormId);
                    break;
                // RallyBound sets no platformAccountId, so after the REPLACE that column holds its
                // default value rather than any earlier value.
                case RALLYBOUND:
                    eventValues.put("platformPassword", ((RallyBoundEvent)event).password);
                    eventValues.put("oauthAccessToken", ((RallyBoundEvent)event).accessToken);
                    eventValues.put("oauthAccessTokenTimestamp", ((RallyBoundEvent)event).accessTokenTime);
                    eventValues.put("oauthRefreshToken", ((RallyBoundEvent)event).refreshToken);
                    eventValues.put("oauthRefreshTokenTimestamp", ((RallyBoundEvent)event).refreshTokenTime);
                    break;

            }

            eventValues.put("name", event.eventName);

            eventValues.put("dateString", event.customDateText);
            // REPLACE deletes the old row and inserts a fresh one, so an omitted column does not
            // keep its previous value; a null startDate leaves date at the column default.
            if (event.startDate != null) eventValues.put("date", event.startDate.getTime());

            eventValues.put("participantName", event.participantName);
            eventValues.put("personalMonetaryGoal", event.personalGoal);
            eventValues.put("personalAmountRaised", event.personalAmountRaised);
            eventValues.put("infoUrl", event.infoUrl);
            eventValues.put("personalPageUrl", event.personalPageUrl);
            eventValues.put("personalPageUrl_s_em", event.personalPageEmailUrl);
            eventValues.put("personalPageUrl_s_sms", event.personalPageSmsUrl);
            eventValues.put("personalPageUrl_s_tw", event.personalPageTwitterUrl);
            eventValues.put("personalPageUrl_fb", event.personalPageFacebookUrl);
            eventValues.put("personalPageUrl_linkedin", event.personalPageLinkedinUrl);

            // ContentValues stores a Boolean as the integer 1 or 0, which is why getEvent turns
            // these columns back into booleans with != 0.
            eventValues.put("teamMember", event.isTeamMember);
            eventValues.put("teamId", event.teamId);
            // The teamName and teamPageUrl columns hold each other's values; getEvent reads them
            // back the same way.
            eventValues.put("teamName", event.teamPageUrl);
            eventValues.put("teamGoal", event.teamGoal);
            eventValues.put("TeamAmountRaised", event.teamAmountRaised);
            eventValues.put("teamPageUrl", event.teamName);
            eventValues.put("teamPageUrl_s_em", event.teamPageEmailUrl);
            eventValues.put("teamPageUrl_s_sms", event.teamPageSmsUrl);
            eventValues.put("teamPageUrl_s_tw", event.teamPageTwitterUrl);
            eventValues.put("teamPageUrl_fb", event.teamPageFacebookUrl);
            eventValues.put("teamPageUrl_linkedin", event.teamPageLinkedinUrl);

            // personalPage must be non-null, or the save is rolled back and returns -1.
            eventValues.put("ppHeader", event.personalPage.header);
            eventValues.put("ppSubheader", event.personalPage.subheader);
            eventValues.put("ppImageUrl", event.personalPage.imageUrl);
            eventValues.put("ppMediaCaption", event.personalPage.mediaCaption);
            eventValues.put("ppStory", event.personalPage.story);

            eventValues.put("remoteFbIconUrl", event.facebookPostImage);
            eventValues.put("remoteLiIconUrl", event.linkedinPostImage);
            eventValues.put("remoteIconUrl", event.hdpiIconUrl);
            eventValues.put("disabled", event.isDisabled);
            eventValues.put("teamNumberOfPeopleGoal", event.teamPeopleGoal);
            eventValues.put("teamNumberOfPeopleActual", event.teamPeopleCount);
            eventValues.put("pendingDonationAmount", event.pendingDonationAmount);
            eventValues.put("includePendingInDisplay", event.includePendingInDisplay);
            // Like date, give_by_date is only written when set; getEvent reads a NULL here as 0,
            // which gives a Date at the epoch.
            if (event.giveByDate != null) eventValues.put("give_by_date", event.giveByDate.getTime());

            eventValues.put("platform", event.platform);
            eventValues.put("chorus_event_id", event.eventId);
            eventValues.put("chorus_participant_id", event.copilotId);
            // The three refresh timestamps are stored as epoch milliseconds and only when
            // non-null.
            if (event.messagesRefreshedAt != null) {
                eventValues.put("messages_refreshed_at", event.messagesRefreshedAt.getTime());
            }
            if (event.graphicsRefreshedAt != null) {
                eventValues.put("graphics_refreshed_at", event.graphicsRefreshedAt.getTime());
            }
            if (event.datesRefreshedAt != null) {
                eventValues.put("dates_refreshed_at", event.datesRefreshedAt.getTime());
            }
            
            // fields for Facebook Copilot
            eventValues.put("fbcopilot_en", event.copilotEnabled);
            eventValues.put("fbcopilot_en_for_participant", event.copilotActive);
            eventValues.put("fbcopilot_stop_asking", event.copilotStopAsking);
            if (event.copilotLastAskDate != null) {
                eventValues.put("fbcopilot_last_ask_date", event.copilotLastAskDate.getTime());
            }
            eventValues.put("fbcopilot_token", event.copilotToken);

            eventValues.put("teamLevel1Leader", event.isLevel1TeamLeader);

            // REPLACE deletes any row with the same _id and inserts this one. With no _id put,
            // SQLite assigns a fresh id, which is then written back to event.rowId as an
            // int.
            rowId = db.replaceOrThrow("Events", null, eventValues);
            // Make sure event object has correct id set in it
            event.rowId = (int)rowId;

            // Insert messages
            String eventRowId = String.valueOf(event.rowId);
            // Every message row of this event is deleted and then written again from
            // event.messages, so a message missing from the list is gone after the save. A
            // message's id is reused when it is not -1.
            db.delete("Messages", "eventId=?", 
                    new String[] { eventRowId });
            // This loop has no null check, unlike badges, team members and donations, so
            // event.messages must be non-null or the save rolls back.
            for (Message msg : event.messages) {
                ContentValues msgValues = new ContentValues();
                if (msg.id != -1) {
                    msgValues.put("_id", msg.id);
                }
                msgValues.put("eventId", event.rowId);
                // channel, purpose and trigger are stored as strings and read back by getEvent
                // with each enum's fromString; all three must be non-null here.
                msgValues.put("channel", msg.channel.toString());
                msgValues.put("subject", msg.subject);
                msgValues.put("bodyTemplate", msg.template);
                msgValues.put("bodyParsed", msg.body);
                msgValues.put("purpose", msg.purpose.toString());
                msgValues.put("trigger", msg.trigger.toString());
                // With comment omitted, the new row gets the column default, as REPLACE never
                // keeps old values.
                if (msg.comment != null) {
                    msgValues.put("comment", msg.comment);
                }
                msgValues.put("enabled", msg.enabled);
                msgValues.put("msg_order", msg.order);
                // fired is stored only for messages that have a fireDate; unset rows come back
                // from getEvent as a Date of 0.
                if (msg.fireDate != null) {
                    msgValues.put("fired", msg.fireDate.getTime());
                }

                db.replaceOrThrow(
                        "Messages", null, msgValues);
            }
            
            // Badges are only written for team members with a non-null list; otherwise the shared
            // Badges table is left as it is.
            if (event.isTeamMember && event.badges != null) {
                // Badges has no event column: it holds the one badge list all events share, one row
                // per cwsBadgeId (UNIQUE), so each badge replaces its row and other events keep theirs.
                for (EventAttribute badge : event.badges) {
                    ContentValues badgesValues = new ContentValues();
                    if (badge.id != -1) {
                        badgesValues.put("_id", badge.id);
                    }
                    badgesValues.put("alt_description", badge.altDescription);
                    badgesValues.put("cwsBadgeId", badge.badgeId);
                    badgesValues.put("description", badge.description);
                    badgesValues.put("iconUrl", badge.iconUrl);
                    badgesValues.put("name", badge.name);
                    badgesValues.put("type", badge.type);
                    badgesValues.put("flag", badge.flag);

                    db.replaceOrThrow("Badges", null, badgesValues);
                }
            }

            // Insert team members
            String[] teamIdArgs = { String.valueOf(event.teamId) };
            // This delete runs before the isTeamMember check. Saving an event whose isTeamMember flag is false
            // still removes the stored members of its team id.
            db.delete("User_Team_Data", "platformTeamId=?", teamIdArgs);
            // A null teamMembers list on a team member event leaves its team with no member rows,
            // because the delete above has already run.
            if (event.isTeamMember && event.teamMembers != null) { 
                for (Participant p : event.teamMembers) {

                    ContentValues teamValues = new ContentValues();
                    // A member's id is reused when it is not -1, keeping its _id stable across
                    // saves.
                    if (p.id != -1) {
                        teamValues.put("_id", p.id);
                    }

                    teamValues.put("platformUserIdentifier", p.supporterId);
                    teamValues.put("platformTeamId", event.teamId);
                    teamValues.put("firstName", p.firstName);
                    teamValues.put("lastName", p.lastName);
                    teamValues.put("phone", p.phone);
                    teamValues.put("email", p.email);

                    teamValues.put("personalGoal", p.personalGoal);
                    teamValues.put("amountRaised", p.amount);
                    teamValues.put("isTeamCaptain", p.captain);

                    teamValues.put("pendingDonationAmount", p.pendingDonationAmount);
                    teamValues.put("boundlessStudentId", p.studentId);
                    teamValues.put("teamName", p.teamName);

                    // Each member is written before that member's badge links so the links for the
                    // same supporterId follow it inside the same transaction.
                    db.replaceOrThrow(
                            "User_Team_Data", null, teamValues);

                    String supporterId = p.supporterId;
                    // The map table stores the campaign id, not the event row id; the delete below
                    // matches on it as a string.
                    String platformEventId = String.valueOf(event.campaignId);
                    
                    // The member's badge links for this platform event are cleared even when
                    // p.badges is null, so a null list removes them.
                    db.delete("User_Badge_Event_Map", "platformUserIdentifier=? AND platformEventId=?", 
                            new String[] {supporterId, platformEventId});
                    
                    // Each badge link holds only the cwsBadgeId and a per-member flag; getEvent
                    // joins it back to the full badge from the shared Badges list.
                    if (p.badges != null) {
                        for (EventAttribute badge : p.badges) {
                            ContentValues badgeValues = new ContentValues();
                            
                            badgeValues.put("platformEventId", event.campaignId);
                            badgeValues.put("platformUserIdentifier", p.supporterId);
                            badgeValues.put("cwsBadgeId", badge.badgeId);
                            badgeValues.put("flag", badge.flag);
        
                            db.replaceOrThrow("User_Badge_Event_Map", null, badgeValues);
                        }
                    }
                }
            }
            
            // A null donations list writes nothing; rows are replaced by _id when a donation's id
            // is not -1.
            if (event.donations != null) {
                for (Donation don : event.donations) {
                    ContentValues donValues = new ContentValues();
                    if (don.id != -1) {
                        donValues.put("_id", don.id);
                    }
                    // event.rowId was just set from the REPLACE result, so donations of a newly
                    // inserted event point to its new id.
                    donValues.put("eventId", event.rowId);
                    donValues.put("paymentId", don.paymentId);
                    donValues.put("donorName", don.donorName);
                    donValues.put("donorCompany", don.donorCompany);
                    donValues.put("donorCity", don.donorCity);
                    donValues.put("donorState", don.donorState);
                    donValues.put("donorZip", don.donorZip);
                    donValues.put("donorCountry", don.donorCountry);
                    donValues.put("donorEmail", don.donorEmail);
                    donValues.put("donorPhone", don.donorPhone);
                    donValues.put("amount", don.amount);
                    donValues.put("paymentDate", don.paymentDate);
                    donValues.put("sourceCode", don.sourceCode);
                    donValues.put("sourceCodeId", don.sourceCodeId);
                    donValues.put("teamName", don.teamName);
                    
                    db.replaceOrThrow("Donations", null, donValues);
                }
            }
            
            // Only reached when every write above succeeded; without this call endTransaction
            // rolls everything back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // The -1 return replaces the exception, so callers only see the failure through the
            // return value; the finally block still runs first.
            return -1;
        } finally {
            // endTransaction commits or rolls back depending on whether setTransactionSuccessful
            // was called, and only then is the database closed.
            db.endTransaction();
            db.close();
        }

        // The id that SQLite assigned or reused for the event row, widened back to long.
        return rowId;
    }

    /**
     * Returns a cursor over all saved events, logging an analytics event for each one
     * if requested.
     * 
     * @param analyticsEnabled 
     *  Whether to log an analytics event for every listed event
     * @return
     *  All saved events
     */
    public final Cursor queryEventsForList(Boolean analyticsEnabled) {
        // Rows come sorted by username, then by date, then by name, so events of one account are
        // grouped together in the list.
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor eventsCursor = db.rawQuery(
                "SELECT _id,platformEventId,platformUserIdentifier,name,date,dateString,"
                        + "platformUsername,remoteIconUrl,disabled"
                        + " FROM Events"
                        + " ORDER BY platformUsername, date, name", null);

        // When logging runs it walks the whole cursor, leaving it past the last row; a caller must
        // move it back to the first row before reading. With false the cursor stays before the
        // first row.
        if (analyticsEnabled && eventsCursor.moveToFirst()) {
            int eventIdIdx = eventsCursor.getColumnIndex("platformEventId");
            int supporterIdIdx = eventsCursor.getColumnIndex("platformUserIdentifier");
            do {
                HashMap<String, String> params = new HashMap<String, String>();
                // Both ids are read as integers and sent as decimal strings, one analytics call
                // per listed event.
                params.put("eventId", Integer.toString(eventsCursor.getInt(eventIdIdx)));
                params.put("supporterId", Integer.toString(eventsCursor.getInt(supporterIdIdx)));
                AnalyticsHelper.logEvent(TrackActivity.EventsList, null, params);
            } while(eventsCursor.moveToNext());
        }

        // The cursor stays open and belongs to the caller, which must close it.
        return eventsCursor;
    }

    /**
     * Returns the teams whose school name, location or team leader contain the search string.
     * 
     * @param searchString
     *  The text to search for, or null for all teams
     * @return
     *  All teams that matched the query
     */
    public final Cursor queryTeamSearch(String searchString) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        // The always-true clause lets the optional search condition be appended with a leading
        // AND.
        String where = " WHERE 1 = 1 ";
        String[] whereArgs = null;
        if (searchString != null) {
            String searchTermLower = searchString.toLowerCase(Locale.US);
            // The term is lower-cased and wrapped in %, so a search for "Oak" becomes "%oak%" and
            // matches any lower-cased column containing it; % and _ typed by the user still act as
            // LIKE wildcards.
            String pattern = "%" + searchTermLower + "%";

            where += " AND ( LOWER(schoolName) LIKE ?"
                    + " OR LOWER(cityStateZip) LIKE ?"
                    + " OR LOWER(teamLeader) LIKE ?"
                    + " ) ";
            // The same pattern is bound to all three placeholders, one for each searched column.
            whereArgs = new String[] { pattern, pattern, pattern };
        }

        // With a null searchString, whereArgs stays null and the query returns every team sorted
        // by school name.
        return db.rawQuery(
                "SELECT _id,eventLabel,eventId,teamId,schoolName,cityStateZip,teamLeader"
                        + " FROM Aha_Jump_Team_Search"
                        + where
                        + " ORDER BY schoolName"
                , whereArgs);
    }

    /**
     * Returns the event overviews whose name contains the search string and whose date lies
     * in the given range. Empty or null arguments are ignored.
     * 
     * @return
     *  All events that matched the query
     */
    public final Cursor queryEventsOverview(String searchString, String eventDateFrom, String eventDateTo) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        // As in queryTeamSearch, the always-true clause lets each optional filter be appended with
        // AND.
        String where = " WHERE 1 = 1 ";
        List<String> whereArgs = new ArrayList<String>();
        // Null and empty strings both skip a filter, so calling with all three empty returns every
        // overview row.
        if (searchString != null && !searchString.equals("") ) {
            String searchTermLower = searchString.toLowerCase(Locale.US);

            where += "AND LOWER(eventName) LIKE ? ";
            // The search term is lower-cased and wrapped in %, matching names that contain it
            // anywhere.
            whereArgs.add("%" + searchTermLower + "%");
        }
        
        // The date bounds are bound as the given strings and compared with inclusive >= and <=.
        if (eventDateFrom != null && !eventDateFrom.equals("") ) {
            where += "AND eventDate >= ? ";
            whereArgs.add(eventDateFrom);
        }
        if (eventDateTo != null && !eventDateTo.equals("") ) {
            where += "AND eventDate <= ? ";
            whereArgs.add(eventDateTo);
        }

        String query = "SELECT _id,eventName,eventDate,eventDateString,remoteIconUrl"
                        + " FROM Events_Overview_All_Valid"
                        + where
                        + " ORDER BY eventDate, eventName";

        // Arguments are added in the same order as their placeholders; with only eventDateTo set,
        // the clause is "1 = 1 AND eventDate <= ?" and the array holds just that value.
        return db.rawQuery(query, whereArgs.toArray(new String[whereArgs.size()]));
    }

    /**
     * Return a single event by ID.
     * @param rowId
     *  The db primary key
     * @return
     *  The object that corresponds to the event specified by rowId
     */
    public final Event getEvent(int rowId) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        // The code below reads this result by position, so a column added or moved here shifts
        // every index after it; for example index 36 is teamId, 49 to 52 are the OAuth fields and
        // 64 and 65 are the last two columns.
        final String SELECT_EVENT_VALUES = "SELECT " 
                + "_id,eventType,platformEventId,platformUserIdentifier,platformAccountId,"
                + "platformUsername,platformPassword,version,name,date,infoUrl,"
                + "personalMonetaryGoal,personalAmountRaised,personalPageUrl,"
                + "personalPageUrl_s_em,personalPageUrl_s_sms,personalPageUrl_s_tw,teamMember,"
                + "teamPageUrl,teamPageUrl_s_em,teamPageUrl_s_sms,teamPageUrl_s_tw,"
                + "dateString,participantName,personalPageUrl_fb,teamPageUrl_fb,"
                + "platformProviderName,platformIdentifierField,platformDonationFormId,"
                + "personalPageUrl_linkedin,teamPageUrl_linkedin,"
                + "ppHeader,ppSubheader,ppImageUrl,ppMediaCaption,ppStory,"
                + "teamId,TeamAmountRaised,teamGoal,teamName,"
                // images
                + "remoteFbIconUrl,remoteLiIconUrl,remoteIconUrl,"
                // disabled flag
                + "disabled,"
                + "teamNumberOfPeopleGoal,teamNumberOfPeopleActual,pendingDonationAmount,"
                + "includePendingInDisplay,give_by_date,"
                + "oauthAccessToken,oauthAccessTokenTimestamp,oauthRefreshToken,oauthRefreshTokenTimestamp,"
                + "platform,chorus_event_id,chorus_participant_id,"
                + "messages_refreshed_at,graphics_refreshed_at,dates_refreshed_at,"
                // fields for Facebook Copilot
                + "fbcopilot_en,fbcopilot_en_for_participant,fbcopilot_stop_asking,"
                + "fbcopilot_last_ask_date,fbcopilot_token,"
                + "boundlessTeamEventType,teamLevel1Leader"
                + " FROM Events"
                + " WHERE _id = "
                + rowId
                + " LIMIT 1";
        // rowId is an int concatenated into the SQL, so no argument binding is needed.
        Cursor cursor = db.rawQuery(SELECT_EVENT_VALUES, null);

        // The code expects a row with this id; every read below assumes the cursor is on it.
        cursor.moveToFirst();
        
        // Get the type
        String typeString = cursor.getString(1);
        // valueOf throws IllegalArgumentException for a stored string that matches no constant.
        EventTypes type = EventTypes.valueOf(typeString);
        
        // Create an event based on the type
        TaggedEvent event = null;
        // The switch creates the subclass and fills the platform-specific fields; the four cases
        // cover every EventTypes constant, so event is set before the common fields below.
        switch (type) {
        case FAF:
            FafEvent fafEvent = new FafEvent();
            event = fafEvent;
            fafEvent.accountId = cursor.getInt(4);
            fafEvent.password = cursor.getString(6);
            
            // FAF sets teamId here; the common code below sets it again from the same column.
            fafEvent.teamId = cursor.getInt(36);
            
            // Index 64 is boundlessTeamEventType, the second-to-last column in the select list.
            fafEvent.boundlessTeamEventType = cursor.getString(64);
            break;
        case FAF_JANRAIN:
            JanrainFafEvent janrainFafEvent = new JanrainFafEvent();
            event = janrainFafEvent;
            
            janrainFafEvent.accountId = cursor.getInt(4);
            janrainFafEvent.password = cursor.getString(6);
            
            // Indexes 26 and 27 are platformProviderName and platformIdentifierField.
            janrainFafEvent.providerName = cursor.getString(26);
            janrainFafEvent.identifierField = cursor.getString(27);

            janrainFafEvent.boundlessTeamEventType = cursor.getString(64);
            break;
        case CONVIO:
            ConvioEvent convioEvent = new ConvioEvent();
            event = convioEvent;
            
            // Convio keeps its constituent id in the same platformAccountId column (index 4) that
            // the FAF types use for accountId.
            convioEvent.consId = cursor.getInt(4);
            convioEvent.password = cursor.getString(6);
            
            // Index 28 is platformDonationFormId.
            convioEvent.donationFormId = cursor.getInt(28);
            break;
        case RALLYBOUND:
            RallyBoundEvent rallyboundEvent = new RallyBoundEvent();
            event = rallyboundEvent;
            
            rallyboundEvent.password = cursor.getString(6);

            // Indexes 49 to 52 are the access token, its timestamp, the refresh token and its
            // timestamp, in that order.
            rallyboundEvent.accessToken = cursor.getString(49);
            rallyboundEvent.accessTokenTime = cursor.getLong(50);
            rallyboundEvent.refreshToken = cursor.getString(51);
            rallyboundEvent.refreshTokenTime = cursor.getLong(52);
            break;
        }
        
        // rowId comes from the argument rather than from column 0; the WHERE clause makes them the
        // same.
        event.rowId = rowId;
        event.campaignId = cursor.getInt(2); 
        event.ownerId = cursor.getInt(3); 
        event.username = cursor.getString(5);

        event.eventName = cursor.getString(8);
        // A NULL date column reads as 0, so an event saved without a startDate comes back with a
        // Date at the epoch, not null.
        event.startDate = new Date(cursor.getLong(9));
        
        event.personalGoal = cursor.getInt(11);
        event.personalAmountRaised = cursor.getInt(12);
        event.infoUrl = cursor.getString(10);
        event.personalPageUrl = cursor.getString(13);
        event.personalPageEmailUrl = cursor.getString(14);
        event.personalPageSmsUrl = cursor.getString(15);
        event.personalPageTwitterUrl = cursor.getString(16);
        event.isTeamMember = (cursor.getInt(17) != 0);
        // Index 18 is the teamPageUrl column, which holds the team name because saveEvent stores
        // the two swapped.
        event.teamName = cursor.getString(18);
        event.teamPageEmailUrl = cursor.getString(19);
        event.teamPageSmsUrl = cursor.getString(20);
        event.teamPageTwitterUrl = cursor.getString(21);
        event.customDateText = cursor.getString(22);
        
        event.participantName = cursor.getString(23);
        event.personalPageFacebookUrl = cursor.getString(24);
        event.teamPageFacebookUrl = cursor.getString(25);
        event.personalPageLinkedinUrl = cursor.getString(29);
        event.teamPageLinkedinUrl = cursor.getString(30);
        event.personalPage.header = cursor.getString(31);
        event.personalPage.subheader = cursor.getString(32);
        event.personalPage.imageUrl = cursor.getString(33);
        event.personalPage.mediaCaption = cursor.getString(34);
        event.personalPage.story = cursor.getString(35);
        
        // teamId is read for every type because the team member query below filters on it.
        event.teamId = cursor.getInt(36);
        event.teamAmountRaised = cursor.getInt(37);
        event.teamGoal = cursor.getInt(38);
        // Index 39 is the teamName column, which holds the team page URL for the same reason.
        event.teamPageUrl = cursor.getString(39);
        
        // images
        event.facebookPostImage = cursor.getString(40);
        event.linkedinPostImage = cursor.getString(41);
        event.hdpiIconUrl = cursor.getString(42);
        
        // disabled
        event.isDisabled = (cursor.getInt(43) != 0);
        event.teamPeopleGoal = cursor.getInt(44);
        event.teamPeopleCount = cursor.getInt(45);
        
        // pendingDonationAmount
        event.pendingDonationAmount = cursor.getInt(46);
        // Like the other flags, includePendingInDisplay is stored as 1 or 0.
        event.includePendingInDisplay = (cursor.getInt(47) != 0);
        
        // giveByDate
        event.giveByDate = new Date(cursor.getLong(48));

        // Indexes 53 to 58 hold the platform, the two remote ids and the three refresh timestamps;
        // NULL timestamps come back as Date(0).
        event.platform = cursor.getString(53);
        event.eventId = cursor.getInt(54);
        event.copilotId = cursor.getInt(55);
        event.messagesRefreshedAt = new Date(cursor.getLong(56));
        event.graphicsRefreshedAt = new Date(cursor.getLong(57));
        event.datesRefreshedAt = new Date(cursor.getLong(58));
        
        // fields for Facebook Copilot
        event.copilotEnabled = cursor.getInt(59) != 0;
        event.copilotActive = cursor.getInt(60) != 0;
        event.copilotStopAsking = cursor.getInt(61) != 0;
        // copilotLastAskDate is only saved when set, so an unset value also returns as Date(0).
        event.copilotLastAskDate = new Date(cursor.getLong(62));
        event.copilotToken = cursor.getString(63);
        
        // Index 65 is teamLevel1Leader, the last column of the select list.
        event.isLevel1TeamLeader = cursor.getInt(65) != 0;
        
        // The event cursor is closed before the child queries open their own cursors on the same
        // database.
        cursor.close();
        
        // Load messages
        Cursor msgCursor = db.rawQuery("SELECT _id,"
                + "channel,subject," 
                + "bodyTemplate,bodyParsed," 
                + "purpose,trigger,"
                + "comment,enabled," 
                + "msg_order,fired"
                + " FROM Messages"
                + " WHERE eventId = " + rowId, null);

            // Messages are always loaded, whatever the event type; the list is sized to the row
            // count and is empty when there are none.
            List<Message> messages = new ArrayList<Message>(msgCursor.getCount());
            while (msgCursor.moveToNext()) {
                // The three enum fields are rebuilt from the strings saveEvent stored with
                // toString.
                Message msg = new Message(Message.Channel.fromString(msgCursor.getString(1)), 
                        Message.Purpose.fromString(msgCursor.getString(5)),
                        Message.Trigger.fromString(msgCursor.getString(6)));
                msg.id = msgCursor.getInt(0);
                msg.subject = msgCursor.getString(2);
                msg.template = msgCursor.getString(3);
                msg.body = msgCursor.getString(4);
                msg.comment = msgCursor.getString(7);
                msg.enabled = msgCursor.getInt(8) != 0;
                msg.order = msgCursor.getInt(9);
                // Messages that never fired read 0 here, so fireDate is a Date at the epoch rather
                // than null.
                msg.fireDate = new Date(msgCursor.getLong(10));
                messages.add(msg);
            }
            msgCursor.close();
        event.messages = messages;
        
        // Badges and team members are only loaded for team members, matching the condition
        // saveEvent uses when writing them.
        if (event.isTeamMember) {
            // Load badges
            Cursor badgeCursor = db.rawQuery("SELECT _id,"
                + "alt_description,cwsBadgeId," 
                + "description,iconUrl," 
                + "name,type,"
                + "flag"
                + " FROM Badges", null);
    
        List<EventAttribute> badges = new ArrayList<EventAttribute>(badgeCursor.getCount());
        while (badgeCursor.moveToNext()) {
            EventAttribute badge = new EventAttribute();
            badge.id = badgeCursor.getInt(0);
            badge.altDescription = badgeCursor.getString(1);
            badge.badgeId = badgeCursor.getInt(2);
            badge.description = badgeCursor.getString(3);
            badge.iconUrl = badgeCursor.getString(4);
            badge.name = badgeCursor.getString(5);
            badge.type = badgeCursor.getString(6);
            badge.flag = badgeCursor.getInt(7);
            
            badges.add(badge);
        }
        badgeCursor.close();
        // event.badges must be set before the member loop, because findBadge below looks each
        // member's badge up in this list.
        event.badges = badges;
        
            // Load team members
            Cursor teamsCursor = db.rawQuery("SELECT _id,amountRaised"
                    + ",email,firstName,"
                    + "isTeamCaptain,lastName,"
                    + "personalGoal,phone,"
                    + "platformUserIdentifier,pendingDonationAmount,"
                    + "boundlessStudentId,teamName" 
                    + " FROM User_Team_Data"
                    + " WHERE platformTeamId = " + event.teamId, null);
    
            List<Participant> teamMembers = new ArrayList<Participant>(teamsCursor.getCount());
        while (teamsCursor.moveToNext()) {
                Participant member = new Participant();
                // Each member keeps a reference back to the event it was loaded for.
                member.event = event;
                member.id = teamsCursor.getInt(0);
                member.amount = teamsCursor.getString(1);
                member.email = teamsCursor.getString(2);          // email
                member.firstName = teamsCursor.getString(3);
                member.captain = teamsCursor.getInt(4) != 0;
                member.lastName = teamsCursor.getString(5);
                member.personalGoal = teamsCursor.getString(6); // Personal Goal to display
                member.phone = teamsCursor.getString(7);
                member.supporterId = teamsCursor.getString(8); // Supporter ID
                member.pendingDonationAmount = teamsCursor.getString(9);
                // boundlessStudentId is read as an integer, while amount, goal and pending amount
                // stay strings.
                member.studentId = teamsCursor.getInt(10);
                member.teamName = teamsCursor.getString(11);
            
                // Get m2m badges for this user
                Cursor badgeMapCursor = db.rawQuery("SELECT _id,"
                        + "cwsBadgeId," 
                        + "flag" 
                        + " FROM User_Badge_Event_Map" 
                        + " WHERE platformEventId = ?" 
                        + " and platformUserIdentifier = ?",
                        new String[] { String.valueOf(event.campaignId), member.supporterId });
                
                // badgeIds and userBadges are filled in the same loop, so their entries line up by
                // position.
                member.badgeIds = new ArrayList<Integer>(badgeMapCursor.getCount());
                List<EventAttribute> userBadges = new ArrayList<EventAttribute>(badgeMapCursor.getCount());
                while (badgeMapCursor.moveToNext()) {
                    
                    // Column 1 is cwsBadgeId, the key shared with the global Badges table.
                    int cwsBadgeId = badgeMapCursor.getInt(1);
                    member.badgeIds.add(cwsBadgeId);
                    
                    // Match cwsBadgeId against global list of badges defined for this event
                    EventAttribute globalBadge = event.findBadge(cwsBadgeId);
                    
                    // Clone so setting the flag does not change the global badge
                    EventAttribute badge = new EventAttribute(globalBadge);
                    // Set flag to whatever's in badge_event_user map
                    badge.flag = badgeMapCursor.getInt(2);
                    
                    userBadges.add(badge);
                }
                badgeMapCursor.close();
                // The member gets its own badge copies, each with the flag taken from the map row.
                member.badges = userBadges;
                
                // done, add to list
                teamMembers.add(member);
            }
            teamsCursor.close();
            // Only assigned for team members; for other events teamMembers keeps whatever value
            // the new object holds.
            event.teamMembers = teamMembers;
        }
        
        // Get donations for this event
        // Donations are loaded for every event, whatever its teamMember flag.
        Cursor donCursor = db.rawQuery("SELECT _id,"
                + "paymentId,donorName,"
                + "donorCompany,donorCity," 
                + "donorState,donorZip," 
                + "donorCountry,donorEmail,"
                + "donorPhone,amount," 
                + "paymentDate,sourceCode,"
                + "sourceCodeId,teamName"
                + " FROM Donations"
                + " WHERE eventId = " + rowId, null);

        // Donation rows are matched on eventId, the event's row id that saveEvent wrote into each
        // donation.
        List<Donation> donations = new ArrayList<Donation>(donCursor.getCount());
        while (donCursor.moveToNext()) {
            Donation don = new Donation();
            don.id = donCursor.getInt(0);
            don.paymentId = donCursor.getInt(1);
            don.donorName = donCursor.getString(2);
            don.donorCompany = donCursor.getString(3);
            don.donorCity = donCursor.getString(4);
            don.donorState = donCursor.getString(5);
            don.donorZip = donCursor.getString(6);
            don.donorCountry = donCursor.getString(7);
            don.donorEmail = donCursor.getString(8);
            don.donorPhone = donCursor.getString(9);
            don.amount = donCursor.getInt(10);
            // paymentDate is read back as the raw long it was saved as, not converted to a Date.
            don.paymentDate = donCursor.getLong(11);
            don.sourceCode = donCursor.getString(12);
            don.sourceCodeId = donCursor.getInt(13);
            don.teamName = donCursor.getString(14);
            donations.add(don);
        }
        donCursor.close();
        event.donations = donations;

        // The database is closed only after all child cursors are closed.
        db.close();

        return event;
    }

    /**
     * Builds every stored event by listing their ids and then calling getEvent once for each, so N
     * events cost one list query plus N full loads.
     */
    public final List<Event> getAllEvents() {
        List<Event> events = new ArrayList<Event>();
        // Passing false skips analytics and leaves the cursor before its first row, so moveToNext
        // starts at row one.
        Cursor cursor = queryEventsForList(false);
        while (cursor.moveToNext()) {
            int eventId = cursor.getInt(cursor.getColumnIndex("_id"));
            // Each getEvent call runs its own queries for messages, badges, members and donations
            // of that event.
            Event event = getEvent(eventId);
            events.add(event);
        }
        // The list cursor is closed here because queryEventsForList hands ownership to its caller.
        cursor.close();
        return events;
    }

    /**
     * Inserts the teams from a team search response into the team search table.
     * @param strResponse
     *  The JSON response holding the teams in its "data" array
     * @param columnName
     *  The event label stored with every team
     * @throws JSONException
     */
    public final void insertTeamSearchData(String strResponse, String eventLabel) throws JSONException {
        // The response is parsed before the database is opened, so malformed JSON throws without
        // touching the table.
        JSONArray results = new JSONObject(strResponse).getJSONArray("data");
        String name;
        String city;
        String state;
        String zip;
        String leaderFirstName;
        String leaderLastName;

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // All rows of the response are inserted in one transaction, so an error on any row leaves
        // none of them in the table.
        db.beginTransaction();
        try {
            String sqlInsert = "INSERT INTO Aha_Jump_Team_Search" 
                    + " (eventId,eventLabel," 
                    + "teamId,schoolName"
                    + ",cityStateZip,"
                    + "teamLeader" 
                    + ") values (?,?,?,?,?,?)";

            // The statement is compiled once and rebound for each team, rather than building SQL
            // per row.
            SQLiteStatement insertStmt = db.compileStatement(sqlInsert);

            for (int i=0; i<results.length(); i++) {
                JSONObject result = results.getJSONObject(i);

                // URLDecoder turns percent escapes and "+" into characters, so "Oak+Hill" becomes
                // "Oak Hill"; the name is the only field not trimmed.
                name = URLDecoder.decode(result.getString("name"));
                city = URLDecoder.decode(result.getString("address_city")).trim();
                state = URLDecoder.decode(result.getString("address_state")).trim();
                zip = URLDecoder.decode(result.getString("address_zip")).trim();
                leaderFirstName = URLDecoder.decode(result.getString("leader_first_name")).trim();
                leaderLastName = URLDecoder.decode(result.getString("leader_last_name")).trim();
                
                // getInt and getString throw JSONException for a missing key, which ends the
                // transaction without committing.
                insertStmt.bindLong(1, result.getInt("event_id"));
                insertStmt.bindString(2, eventLabel);
                insertStmt.bindLong(3, result.getInt("teamid"));
                insertStmt.bindString(4, name);
                // The three parts are joined into one display string; city "Springfield", state
                // "IL" and zip "62701" become "Springfield, IL 62701".
                insertStmt.bindString(5, city + ", " + state + " " + zip);
                // The leader column stores a ready-made label, such as "Team Leader: Jo Doe" for
                // first name Jo and last name Doe.
                insertStmt.bindString(6, "Team Leader: " + leaderFirstName + " " + leaderLastName);
                insertStmt.executeInsert();
            }
            insertStmt.close();

            // Commit transaction 
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; any exception
            // from the loop rolls back every row inserted so far.
            db.endTransaction();
        }                
    }

    /**
     * Inserts the given event overviews into the events overview table.
     * @param results
     *  The event overviews as JSON objects
     * @throws JSONException
     */
    public final void insertEventsOverview(JSONArray results) throws JSONException {
        // Reused for each element of the array; each one must be a JSON object or getJSONObject
        // throws.
        JSONObject result;
        
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // As with team search data, every overview row is written in one transaction.
        db.beginTransaction();
        try {

            String sqlInsert = "INSERT into Events_Overview_All_Valid"
                    + " (_id" 
                    + ","
                         + "eventName"
                    + ","
                         + "eventDate"
                    + ","
                         + "eventDateString"
                    + ","
                         + "remoteIconUrl"
                         + ") values (?,?,?,?,?)";

            // One compiled statement serves all rows; the five placeholders are rebound on each
            // pass.
            SQLiteStatement insertStatement = db.compileStatement(sqlInsert);

            for (int i=0; i<results.length(); i++) {
                result = results.getJSONObject(i);
                
                // The platform's event_id becomes the row's _id, so two overviews with the same
                // event_id break the insert and roll back the whole batch.
                insertStatement.bindLong(1, result.getInt("event_id"));
                insertStatement.bindString(2, result.getString("name"));
                // The date is bound as text; queryEventsOverview compares eventDate against the
                // string bounds it is given.
                insertStatement.bindString(3, result.getString("date"));
                
                String dateString = result.getString("date_string"); 
                // org.json returns the text "null" for a JSON null, so this check stores a real
                // SQL NULL instead of that word.
                if (dateString.equals("null")) {
                    insertStatement.bindNull(4);
                } else {
                    insertStatement.bindString(4, dateString);
                }

                // A null result from getEventGraphic is stored as SQL NULL rather than as text.
                String iconUrl = CwsAO.getEventGraphic(result, "hdpi_default_event_icon");
                if (iconUrl == null) {
                    insertStatement.bindNull(5);
                } else {
                    insertStatement.bindString(5, iconUrl);
                }

                // Each execution inserts one row; a conflict or other SQLite error throws out of
                // the loop.
                insertStatement.executeInsert();
            }
            // The statement is closed before committing, once every row has been written.
            insertStatement.close();

            // Commit transaction 
            db.setTransactionSuccessful();
        } finally {
            // The transaction ends here whether or not the loop finished; only a loop that
            // completed commits its rows.
            db.endTransaction();
        }
    }
}
