/*
 * Builds and migrates the app's local SQLite database, which holds events with their accounts,
 * page links and team totals, plus message templates, team members, badges, donations and team
 * search results. Android's SQLiteOpenHelper calls onCreate when no database file exists and
 * onUpgrade when the stored version is below DATABASE_VERSION. onCreate lays down the current
 * tables in one pass. onUpgrade enters a switch at the stored version and falls through each later
 * case, so an old database replays the schema changes in order. A SQLException in a step drops the
 * tables and reruns onCreate, giving up the device's local rows to reach the current schema, so a
 * schema change needs both a new column in onCreate and a new case in the switch.
 */
package com.solrotia.android.communicator.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * File name handed to SQLiteOpenHelper; the database lives under this name in the app's
	 * private database directory, so a different name would open a new file and start again
	 * through onCreate.
	 */
	private static final String DATABASE_NAME = "application.db";
	/**
	 * Schema version stored in the database file. When a device holds a lower number,
	 * SQLiteOpenHelper passes it to onUpgrade as oldVersion; for example a device at 26 runs cases
	 * 26, 27 and 28. Raising this to 30 needs a new case 29 in the switch and the matching columns
	 * in onCreate, since entering at 29 lands on default and changes nothing.
	 */
	private static final int DATABASE_VERSION = 29;

    /**
     * Only records the name and version; SQLiteOpenHelper opens the file, and runs onCreate or
     * onUpgrade, on the first getReadableDatabase or getWritableDatabase call. The null factory
     * means the default cursor class is used.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called once, when the database file does not exist yet. Its CREATE TABLE statements have no
     * IF NOT EXISTS, so the failure path in onUpgrade drops every table before calling this again.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        // One row per event the user takes part in, keyed by the local _id that Messages and
        // Donations point at through eventId. The UNIQUE pair means a second row with, say,
        // eventType 'FAF' and platformEventId 42 conflicts with the first instead of being added,
        // while the same platformEventId under another eventType is allowed. Money goals and
        // totals are INTEGER columns, and case 8 fills date as epoch milliseconds.
        db.execSQL("CREATE TABLE Events ("
                + "_id INTEGER PRIMARY KEY,"
				+ "eventType TEXT," // e.g. FAF
				+ "platformEventId INTEGER,"
				+ "platformUserIdentifier TEXT," // e.g. contactId
				+ "platformAccountId TEXT," // e.g. accountId
				+ "platformUsername TEXT," // e.g. username
				+ "platformPassword TEXT," // e.g. password
				+ "platformProviderName TEXT,"
				+ "platformIdentifierField TEXT,"
				+ "platformDonationFormId INTEGER,"
                + "version INTEGER,"
                + "name TEXT,"
                + "date INTEGER,"
                + "dateString TEXT,"
                + "infoUrl TEXT,"
				+ "participantName TEXT,"
				+ "personalMonetaryGoal INTEGER,"
				+ "personalAmountRaised INTEGER,"
				+ "personalPageUrl TEXT,"
				+ "personalPageUrl_s_em TEXT," 	// email
				+ "personalPageUrl_s_tw TEXT," 	//twitter
				+ "personalPageUrl_s_sms TEXT," //sms
				+ "personalPageUrl_fb TEXT," 	// facebook
				+ "personalPageUrl_linkedin TEXT,"
				+ "teamMember INTEGER,"
				+ "teamId INTEGER,"
				+ "teamName TEXT,"
				+ "teamGoal INTEGER,"
				+ "TeamAmountRaised INTEGER,"
				+ "teamPageUrl TEXT,"
				+ "teamPageUrl_s_em TEXT,"
				+ "teamPageUrl_s_tw TEXT,"
				+ "teamPageUrl_s_sms TEXT,"
				+ "teamPageUrl_fb TEXT,"
				+ "teamPageUrl_linkedin TEXT,"
				+ "ppHeader TEXT,"
				+ "ppSubheader TEXT,"
				+ "ppImageUrl TEXT,"
				+ "ppMediaCaption TEXT,"
				+ "ppStory TEXT,"
				+ "remoteFbIconUrl TEXT,"
				+ "remoteLiIconUrl TEXT,"
				+ "remoteIconUrl TEXT,"
				+ "disabled INTEGER,"
				+ "teamNumberOfPeopleGoal INTEGER,"
				+ "teamNumberOfPeopleActual INTEGER,"
				+ "pendingDonationAmount INTEGER,"
				+ "includePendingInDisplay INTEGER,"
				+ "give_by_date INTEGER,"
				+ "oauthAccessToken TEXT,"
				+ "oauthAccessTokenTimestamp INTEGER,"
				+ "oauthRefreshToken TEXT,"
				+ "oauthRefreshTokenTimestamp INTEGER,"
				+ "platform TEXT,"
				+ "chorus_event_id INTEGER,"
				+ "chorus_participant_id INTEGER,"
				+ "messages_refreshed_at INTEGER,"
				+ "graphics_refreshed_at INTEGER,"
				+ "dates_refreshed_at INTEGER,"
				+ "fbcopilot_en INTEGER," // Facebook CoPilot
				+ "fbcopilot_en_for_participant INTEGER,"
				+ "fbcopilot_stop_asking INTEGER,"
				+ "fbcopilot_last_ask_date INTEGER,"
				+ "fbcopilot_token TEXT," 
				+ "boundlessTeamEventType TEXT,"
				+ "teamLevel1Leader INTEGER," // DB VERSION 29
				+ " UNIQUE(eventType, platformEventId) "
                + ");");
        
        // Message templates per event and channel. trigger is NOT NULL with default 'none', so a
        // row inserted without a trigger still takes part in the four-column UNIQUE key; two rows
        // for the same eventId, purpose and channel can coexist only when their trigger values
        // differ, for example 'none' and any other value.
        db.execSQL("CREATE TABLE Messages ("
        		+ "_id INTEGER PRIMARY KEY,"
				+ "eventId INTEGER NOT NULL REFERENCES Events(_id),"
        		+ "channel TEXT NOT NULL,"
        		+ "purpose TEXT NOT NULL,"
        		+ "trigger TEXT NOT NULL DEFAULT 'none',"
        		+ "subject TEXT,"
        		+ "bodyTemplate TEXT,"
        		+ "bodyParsed TEXT,"
        		+ "comment TEXT,"
        		+ "enabled INTEGER,"
				+ "msg_order INTEGER,"
				+ "fired INTEGER,"
				+ " UNIQUE(eventId, purpose, channel, trigger) "
                + ");");
        
        // Summary list with one row per event name and date; eventDate is TEXT here, unlike the
        // INTEGER date in Events, and nothing in the schema links these rows to Events.
        db.execSQL("CREATE TABLE Events_Overview_All_Valid ("
        		+ "_id INTEGER PRIMARY KEY,"
        		+ "eventName TEXT NOT NULL,"
        		+ "eventDate TEXT,"
                + "eventDateString TEXT,"
                + "remoteIconUrl TEXT"
        		+ ");");
        
        // Team search results. Every column is NOT NULL, so a result missing any field cannot be
        // stored, and with no UNIQUE key the same team can be inserted more than once.
        db.execSQL("CREATE TABLE Aha_Jump_Team_Search ("
        		+ "_id INTEGER PRIMARY KEY," 
        		+ "eventLabel TEXT NOT NULL," 
        		+ "teamId INTEGER NOT NULL," 
        		+ "eventId INTEGER NOT NULL," 
        		+ "schoolName TEXT NOT NULL," 
        		+ "cityStateZip TEXT NOT NULL," 
        		+ "teamLeader TEXT NOT NULL" 
        		+ ");");
        
        // Team member rows. They join Events through the text platformUserIdentifier rather than a
        // foreign key on _id, and storing the same user and team id twice conflicts instead of
        // adding a second row.
        db.execSQL("CREATE TABLE User_Team_Data ("
        		+ "_id INTEGER PRIMARY KEY,"
        		+ "platformUserIdentifier TEXT NOT NULL,"     // refers to the user identified by platformUserIdentifier in the Events table
        		+ "platformTeamId INTEGER NOT NULL,"
        		+ "firstName TEXT,"
        		+ "lastName TEXT,"
        		+ "phone TEXT,"
        		+ "email TEXT,"
        		+ "personalGoal INTEGER,"
        		+ "amountRaised INTEGER,"
        		+ "isTeamCaptain INTEGER," // supposed to be a single bit flag, i.e. True/False
        		+ "pendingDonationAmount INTEGER,"
        		+ "boundlessStudentId INTEGER,"
        		+ "teamName TEXT," //DB VERSION 29
        		+ " UNIQUE(platformUserIdentifier, platformTeamId) " // note: a user on several teams gets one record per team
        		+ ");");
        
        // Badge catalogue; UNIQUE(cwsBadgeId) keeps one row per badge id, and every descriptive
        // column is NOT NULL, so a badge missing its description or icon cannot be inserted.
        db.execSQL("CREATE TABLE Badges ("
        		+ "_id INTEGER PRIMARY KEY,"
        		+ "cwsBadgeId INTEGER NOT NULL,"
        		+ "name TEXT NOT NULL,"
        		+ "description TEXT NOT NULL,"
        		+ "alt_description TEXT NOT NULL,"
        		+ "iconUrl TEXT NOT NULL,"
        		+ "type INTEGER NOT NULL,"
        		+ "flag INTEGER NOT NULL,"
        		+ " UNIQUE(cwsBadgeId) "
        		+ ");");
        
        // Records which badge a user holds for which event; the three-column key allows a given
        // badge once per user and event, while the same badge can repeat for that user across
        // events.
        db.execSQL("CREATE TABLE User_Badge_Event_Map ("
        		+ "_id INTEGER PRIMARY KEY,"
        		+ "platformUserIdentifier TEXT NOT NULL,"
        		+ "platformEventId INTEGER NOT NULL,"
        		+ "cwsBadgeId INTEGER NOT NULL,"
        		+ "flag INTEGER NOT NULL,"
        		+ " UNIQUE(platformEventId, platformUserIdentifier, cwsBadgeId) " 
        		+ ");");
        
        // Donations per event, tied to Events._id. UNIQUE(eventId, paymentId) lets the same
        // paymentId appear under two different events but only once under each, so loading an
        // event's payments again conflicts on repeats instead of doubling them.
        db.execSQL("CREATE TABLE Donations ("
        		+ "_id INTEGER PRIMARY KEY,"
				+ "eventId INTEGER NOT NULL REFERENCES Events(_id),"
				+ "paymentId INTEGER NOT NULL,"
				+ "donorName TEXT,"
				+ "donorCompany TEXT,"
				+ "donorCity TEXT,"
				+ "donorState TEXT,"
				+ "donorZip TEXT,"
				+ "donorCountry TEXT,"
				+ "donorEmail TEXT,"
				+ "donorPhone TEXT,"
				+ "amount INTEGER,"
				+ "paymentDate INTEGER,"
				+ "sourceCode TEXT,"
				+ "sourceCodeId INTEGER,"
				+ "teamName TEXT,"
				+ " UNIQUE(eventId, paymentId) "
        		+ ");");
    }

    /**
     * Entered with the version stored in the file; newVersion is not read, and the last step is
     * case 28 whatever it says. There are no break statements: the case matching oldVersion runs,
     * then each later case in turn, so cases must stay in ascending order. Example: oldVersion 20
     * runs cases 20 through 28 and then default returns. A failing step leaves through its catch,
     * so the steps after it never run.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each case falls through so every later upgrade step runs too.
        // If a step fails, all tables are dropped and created anew.
        switch (oldVersion) {
        // Earliest entry point: it builds FAF_Users, which FAF_Events refers to from case 7 and
        // which case 8 reads usernames and passwords from.
        case 2:
        	try {
        		// IF EXISTS makes the drop harmless when the table is absent, so the CREATE that
        		// follows never meets an existing FAF_Users; any rows it held are discarded.
        		db.execSQL("DROP TABLE IF EXISTS FAF_Users");
        		db.execSQL("CREATE TABLE FAF_Users (_id INTEGER PRIMARY KEY,username TEXT NOT NULL,password TEXT NOT NULL);");
        	}
        	catch (SQLException e) {
        		// Reached when any statement in this step throws. Each drop uses IF EXISTS because
        		// which tables exist depends on how far the database got, and the list covers both
        		// the current tables and the FAF_* tables that exist before case 8.
        		db.execSQL("DROP TABLE IF EXISTS Messages");
        		db.execSQL("DROP TABLE IF EXISTS Events");
        		db.execSQL("DROP TABLE IF EXISTS Events_Overview_All_Valid");
        		db.execSQL("DROP TABLE IF EXISTS Aha_Jump_Team_Search");
        		db.execSQL("DROP TABLE IF EXISTS User_Team_Data");
        		db.execSQL("DROP TABLE IF EXISTS Badges");
        		db.execSQL("DROP TABLE IF EXISTS User_Badge_Event_Map");
        		db.execSQL("DROP TABLE IF EXISTS Donations");
        		db.execSQL("DROP TABLE IF EXISTS FAF_Users");
        		db.execSQL("DROP TABLE IF EXISTS FAF_Events");
        		db.execSQL("DROP TABLE IF EXISTS FAF_Events_old");
        		db.execSQL("DROP TABLE IF EXISTS FAF_Messages");
        		// With everything dropped, onCreate's plain CREATE TABLE statements cannot collide
        		// with leftovers, and the result is an empty database at the current schema.
        		onCreate(db);
        		// Leaving here stops the fall-through; otherwise the next cases would run steps
        		// written for an old layout against tables that already have the current one.
        		return;
        	}
        // Adds a column to FAF_Events; the rebuild in case 7 does not carry personalPageUrlShort
        // over, so its values last only until then.
        case 3:
        	try {
        		db.execSQL("ALTER TABLE FAF_Events ADD personalPageUrlShort TEXT");
        	}
        	catch (SQLException e) {
        		db.execSQL("DROP TABLE IF EXISTS Messages");
        		db.execSQL("DROP TABLE IF EXISTS Events");
        		db.execSQL("DROP TABLE IF EXISTS Events_Overview_All_Valid");
        		db.execSQL("DROP TABLE IF EXISTS Aha_Jump_Team_Search");
        		db.execSQL("DROP TABLE IF EXISTS User_Team_Data");
        		db.execSQL("DROP TABLE IF EXISTS Badges");
        		db.execSQL("DROP TABLE IF EXISTS User_Badge_Event_Map");
        		db.execSQL("DROP TABLE IF EXISTS Donations");
        		db.execSQL("DROP TABLE IF EXISTS FAF_Users");
        		db.execSQL("DROP TABLE IF EXISTS FAF_Events");
        		db.execSQL("DROP TABLE IF EXISTS FAF_Events_old");
        		db.execSQL("DROP TABLE IF EXISTS FAF_Messages");
        		onCreate(db);
        		return;
	        }
        case 4:
        	try {
        		// SQLite accepts a NOT NULL column in ALTER TABLE ADD only when it has a non-null
        		// default; existing rows receive -1 here.
        		db.execSQL("ALTER TABLE FAF_Events ADD contactId INTEGER NOT NULL DEFAULT -1");
        	}
        	catch (SQLException e) {
        		db.execSQL("DROP TABLE IF EXISTS Messages");
        		db.execSQL("DROP TABLE IF EXISTS Events");
        		db.execSQL("DROP TABLE IF EXISTS Events_Overview_All_Valid");
        		db.execSQL("DROP TABLE IF EXISTS Aha_Jump_Team_Search");
        		db.execSQL("DROP TABLE IF EXISTS User_Team_Data");
        		db.execSQL("DROP TABLE IF EXISTS Badges");
        		db.execSQL("DROP TABLE IF EXISTS User_Badge_Event_Map");
        		db.execSQL("DROP TABLE IF EXISTS Donations");
        		db.execSQL("DROP TABLE IF EXISTS FAF_Users");
        		db.execSQL("DROP TABLE IF EXISTS FAF_Events");
        		db.execSQL("DROP TABLE IF EXISTS FAF_Events_old");
        		db.execSQL("DROP TABLE IF EXISTS FAF_Messages");
        		onCreate(db);
        		return;
	        }
        case 5:
        	try {
        		// teamPageUrlShort, like personalPageUrlShort, is left out of the case 7 rebuild.
        		// The reset below needs FAF_Events to have a teamId column already, or it throws
        		// and the catch resets the database.
        		db.execSQL("ALTER TABLE FAF_Events ADD teamPageUrlShort TEXT");
        		// reset every stored teamId
        		db.execSQL("UPDATE FAF_Events SET teamId = -1");
        	}
        	catch (SQLException e) {
        		db.execSQL("DROP TABLE IF EXISTS Messages");
        		db.execSQL("DROP TABLE IF EXISTS Events");
        		db.execSQL("DROP TABLE IF EXISTS Events_Overview_All_Valid");
        		db.execSQL("DROP TABLE IF EXISTS Aha_Jump_Team_Search");
        		db.execSQL("DROP TABLE IF EXISTS User_Team_Data");
        		db.execSQL("DROP TABLE IF EXISTS Badges");
        		db.execSQL("DROP TABLE IF EXISTS User_Badge_Event_Map");
        		db.execSQL("DROP TABLE IF EXISTS Donations");
        		db.execSQL("DROP TABLE IF EXISTS FAF_Users");
        		db.execSQL("DROP TABLE IF EXISTS FAF_Events");
        		db.execSQL("DROP TABLE IF EXISTS FAF_Events_old");
        		db.execSQL("DROP TABLE IF EXISTS FAF_Messages");
        		onCreate(db);
        		return;
        	}
        case 6:
			try {
				// Plain CREATE TABLE: if Events_Overview_All_Valid already exists the statement
				// throws and the catch resets the database. The table starts with three columns;
				// case 9 adds eventDateString and case 19 adds remoteIconUrl, matching onCreate.
				db.execSQL("CREATE TABLE Events_Overview_All_Valid (_id INTEGER PRIMARY KEY,eventName TEXT NOT NULL,eventDate TEXT);");
			}
			catch (SQLException e) {
				db.execSQL("DROP TABLE IF EXISTS Messages");
				db.execSQL("DROP TABLE IF EXISTS Events");
				db.execSQL("DROP TABLE IF EXISTS Events_Overview_All_Valid");
				db.execSQL("DROP TABLE IF EXISTS Aha_Jump_Team_Search");
				db.execSQL("DROP TABLE IF EXISTS User_Team_Data");
				db.execSQL("DROP TABLE IF EXISTS Badges");
				db.execSQL("DROP TABLE IF EXISTS User_Badge_Event_Map");
				db.execSQL("DROP TABLE IF EXISTS Donations");
				db.execSQL("DROP TABLE IF EXISTS FAF_Users");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events_old");
				db.execSQL("DROP TABLE IF EXISTS FAF_Messages");
				onCreate(db);
				return;
	        }
        case 7:
			// Make a new FAF_Events table with the new structure and
			// import the old records into it
			try {
				// Rename, create, copy and drop is how this step changes the layout, and the order
				// matters: renaming frees the FAF_Events name while keeping the rows, the copy
				// needs both tables, and the drop must come last.
				db.execSQL("ALTER TABLE FAF_Events RENAME TO FAF_Events_old;");
				// New layout for FAF_Events. The copy below lists only columns that existed
				// before, so the short-URL columns disappear and the _s_em, _s_tw and _s_sms link
				// columns start NULL. userId refers to FAF_Users from case 2. REPLACE rewrites
				// every occurrence, so a value containing 'msource=abc' arrives as
				// 'old_msource=abc'.
				db.execSQL("CREATE TABLE FAF_Events (_id INTEGER PRIMARY KEY,userId INTEGER NOT NULL REFERENCES FAF_Users(_id),contactId INTEGER NOT NULL,accountId INTEGER NOT NULL,chorusName TEXT,chorusDate TEXT,url TEXT,goal REAL,raisedToDate REAL,participantName TEXT,companyName TEXT,email TEXT,personalPageUrl TEXT,personalPageUrl_s_em TEXT,personalPageUrl_s_tw TEXT,personalPageUrl_s_sms TEXT,teamPageUrl TEXT,teamPageUrl_s_em TEXT,teamPageUrl_s_tw TEXT,teamPageUrl_s_sms TEXT,personalGoal REAL,personalRaised REAL,personalRaisedToDate REAL,registrationFee REAL,pendingDonationAmount REAL,teamId INTEGER,teamName TEXT,teamGoal REAL,teamRaised REAL,teamRaisedToDate REAL,teamTotalRegistrationFee REAL,teamNumberOfPeopleGoal INTEGER,teamNumberOfPeopleActual INTEGER);");
				// The copied page URLs get their 'msource' renamed to 'old_msource'
				db.execSQL("INSERT INTO FAF_Events(_id,userId,contactId,accountId,chorusName,chorusDate,url,goal,raisedToDate,participantName,companyName,email,personalPageUrl,teamPageUrl,personalGoal,personalRaised,personalRaisedToDate,registrationFee,pendingDonationAmount,teamId,teamName,teamGoal,teamRaised,teamRaisedToDate,teamTotalRegistrationFee,teamNumberOfPeopleGoal,teamNumberOfPeopleActual) SELECT _id,userId,contactId,accountId,chorusName,chorusDate,url,goal,raisedToDate,participantName,companyName,email,REPLACE(personalPageUrl, 'msource', 'old_msource'),REPLACE(teamPageUrl, 'msource', 'old_msource'),personalGoal,personalRaised,personalRaisedToDate,registrationFee,pendingDonationAmount,teamId,teamName,teamGoal,teamRaised,teamRaisedToDate,teamTotalRegistrationFee,teamNumberOfPeopleGoal,teamNumberOfPeopleActual FROM FAF_Events_old;");
				// Dropped only after the copy succeeds; if the INSERT throws, control goes to the
				// catch and this line is skipped.
				db.execSQL("DROP TABLE FAF_Events_old;");
			}
			catch (SQLException e) {
				db.execSQL("DROP TABLE IF EXISTS Messages");
				db.execSQL("DROP TABLE IF EXISTS Events");
				db.execSQL("DROP TABLE IF EXISTS Events_Overview_All_Valid");
				db.execSQL("DROP TABLE IF EXISTS Aha_Jump_Team_Search");
				db.execSQL("DROP TABLE IF EXISTS User_Team_Data");
				db.execSQL("DROP TABLE IF EXISTS Badges");
				db.execSQL("DROP TABLE IF EXISTS User_Badge_Event_Map");
				db.execSQL("DROP TABLE IF EXISTS Donations");
				db.execSQL("DROP TABLE IF EXISTS FAF_Users");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events_old");
				db.execSQL("DROP TABLE IF EXISTS FAF_Messages");
				onCreate(db);
				return;
	        }
        // From here the data lives in the generic Events table, which every later step extends.
        case 8:
			// Move the FAF data into the generic Events table
        	try {
				// Events starts here with its base columns and the UNIQUE(eventType,
				// platformEventId) key; ALTER statements in cases 9 to 28 add the rest of
				// onCreate's columns.
				db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY,eventType TEXT,platformEventId INTEGER,platformUserIdentifier TEXT,platformAccountId TEXT,platformUsername TEXT,platformPassword TEXT,version INTEGER,name TEXT,date INTEGER,infoUrl TEXT,personalMonetaryGoal INTEGER,personalAmountRaised INTEGER,personalPageUrl TEXT,personalPageUrl_s_em TEXT,personalPageUrl_s_tw TEXT,personalPageUrl_s_sms TEXT,personalPageUrl_fb TEXT,teamMember INTEGER,teamPageUrl TEXT,teamPageUrl_s_em TEXT,teamPageUrl_s_tw TEXT,teamPageUrl_s_sms TEXT,teamPageUrl_fb TEXT, UNIQUE(eventType, platformEventId) );");
				// Messages in its first form: channel and purpose may be NULL and the key has
				// three columns. Case 26 rebuilds it with trigger and the NOT NULL rules.
				db.execSQL("CREATE TABLE Messages (_id INTEGER PRIMARY KEY,eventId INTEGER NOT NULL REFERENCES Events(_id),channel TEXT,purpose TEXT,subject TEXT,bodyTemplate TEXT,bodyParsed TEXT, UNIQUE(eventId, purpose, channel) );");
				// The WHERE is an inner join, so only FAF_Events rows whose userId matches a
				// FAF_Users row are copied. eventType is the literal 'FAF', platformEventId takes
				// the old FAF_Events._id, version is 1, and Events._id gets fresh values.
				// strftime('%s', ...) turns the date text into epoch seconds and * 1000 makes
				// milliseconds, so a date parsing to 1,000,000 seconds is stored as 1,000,000,000;
				// text that does not parse gives NULL, and NULL * 1000 stays NULL.
				db.execSQL("INSERT INTO Events(eventType,platformEventId,platformUserIdentifier,platformAccountId,platformUsername,platformPassword,version,name,date,infoUrl) SELECT 'FAF',FAF_Events._id,contactId,accountId,username,password,1,chorusName,strftime('%s', chorusDate) * 1000,url FROM FAF_Events,FAF_Users WHERE FAF_Events.userId = FAF_Users._id");
				// The FAF tables go once their rows are in Events; FAF_Messages is dropped without
				// a copy, so the new Messages table starts empty.
				db.execSQL("DROP TABLE IF EXISTS FAF_Events");
				db.execSQL("DROP TABLE IF EXISTS FAF_Users");
				db.execSQL("DROP TABLE IF EXISTS FAF_Messages");
			}
			catch (SQLException e) {
				// A failure in this step can come after Events or Messages was created but before
				// the FAF tables were dropped; the drop list covers both sets, so onCreate starts
				// from nothing.
				db.execSQL("DROP TABLE IF EXISTS Messages");
				db.execSQL("DROP TABLE IF EXISTS Events");
				db.execSQL("DROP TABLE IF EXISTS Events_Overview_All_Valid");
				db.execSQL("DROP TABLE IF EXISTS Aha_Jump_Team_Search");
				db.execSQL("DROP TABLE IF EXISTS User_Team_Data");
				db.execSQL("DROP TABLE IF EXISTS Badges");
				db.execSQL("DROP TABLE IF EXISTS User_Badge_Event_Map");
				db.execSQL("DROP TABLE IF EXISTS Donations");
				db.execSQL("DROP TABLE IF EXISTS FAF_Users");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events_old");
				db.execSQL("DROP TABLE IF EXISTS FAF_Messages");
				onCreate(db);
				return;
			}
        case 9:
        	try {
				// dateString goes on Events and eventDateString on the overview table in one step;
				// if the second ALTER throws after the first succeeded, the catch still resets the
				// whole database.
				db.execSQL("ALTER TABLE Events ADD dateString TEXT");
				db.execSQL("ALTER TABLE Events_Overview_All_Valid ADD eventDateString TEXT");
        	}
        	catch (SQLException e) {
				db.execSQL("DROP TABLE IF EXISTS Messages");
				db.execSQL("DROP TABLE IF EXISTS Events");
				db.execSQL("DROP TABLE IF EXISTS Events_Overview_All_Valid");
				db.execSQL("DROP TABLE IF EXISTS Aha_Jump_Team_Search");
				db.execSQL("DROP TABLE IF EXISTS User_Team_Data");
				db.execSQL("DROP TABLE IF EXISTS Badges");
				db.execSQL("DROP TABLE IF EXISTS User_Badge_Event_Map");
				db.execSQL("DROP TABLE IF EXISTS Donations");
				db.execSQL("DROP TABLE IF EXISTS FAF_Users");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events_old");
				db.execSQL("DROP TABLE IF EXISTS FAF_Messages");
				onCreate(db);
				return;
	        }
        case 10:
        	try {
				// participantName joins Events; existing rows read NULL in it, as with every
				// column added without a default.
				db.execSQL("ALTER TABLE Events ADD participantName TEXT");
        	}
        	catch (SQLException e) {
				db.execSQL("DROP TABLE IF EXISTS Messages");
				db.execSQL("DROP TABLE IF EXISTS Events");
				db.execSQL("DROP TABLE IF EXISTS Events_Overview_All_Valid");
				db.execSQL("DROP TABLE IF EXISTS Aha_Jump_Team_Search");
				db.execSQL("DROP TABLE IF EXISTS User_Team_Data");
				db.execSQL("DROP TABLE IF EXISTS Badges");
				db.execSQL("DROP TABLE IF EXISTS User_Badge_Event_Map");
				db.execSQL("DROP TABLE IF EXISTS Donations");
				db.execSQL("DROP TABLE IF EXISTS FAF_Users");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events_old");
				db.execSQL("DROP TABLE IF EXISTS FAF_Messages");
				onCreate(db);
				return;
	        }
        case 11:
			try {
				// Both columns are nullable TEXT, so the ALTER needs no default and existing rows
				// read NULL.
				db.execSQL("ALTER TABLE Events ADD platformProviderName TEXT");
				db.execSQL("ALTER TABLE Events ADD platformIdentifierField TEXT");
			}
			catch (SQLException e) {
				db.execSQL("DROP TABLE IF EXISTS Messages");
				db.execSQL("DROP TABLE IF EXISTS Events");
				db.execSQL("DROP TABLE IF EXISTS Events_Overview_All_Valid");
				db.execSQL("DROP TABLE IF EXISTS Aha_Jump_Team_Search");
				db.execSQL("DROP TABLE IF EXISTS User_Team_Data");
				db.execSQL("DROP TABLE IF EXISTS Badges");
				db.execSQL("DROP TABLE IF EXISTS User_Badge_Event_Map");
				db.execSQL("DROP TABLE IF EXISTS Donations");
				db.execSQL("DROP TABLE IF EXISTS FAF_Users");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events_old");
				db.execSQL("DROP TABLE IF EXISTS FAF_Messages");
				onCreate(db);
				return;
			}
        case 12:
			// add the new table for the aha jump team search
			try {
				// Same definition as in onCreate; a database that already has this table throws
				// here and is reset.
				db.execSQL("CREATE TABLE Aha_Jump_Team_Search ("
						+ "_id INTEGER PRIMARY KEY," 
						+ "eventLabel TEXT NOT NULL," 
						+ "teamId INTEGER NOT NULL," 
						+ "eventId INTEGER NOT NULL," 
						+ "schoolName TEXT NOT NULL," 
						+ "cityStateZip TEXT NOT NULL," 
						+ "teamLeader TEXT NOT NULL" 
						+ ");");
			}
			catch (SQLException e) {
				db.execSQL("DROP TABLE IF EXISTS Messages");
				db.execSQL("DROP TABLE IF EXISTS Events");
				db.execSQL("DROP TABLE IF EXISTS Events_Overview_All_Valid");
				db.execSQL("DROP TABLE IF EXISTS Aha_Jump_Team_Search");
				db.execSQL("DROP TABLE IF EXISTS User_Team_Data");
				db.execSQL("DROP TABLE IF EXISTS Badges");
				db.execSQL("DROP TABLE IF EXISTS User_Badge_Event_Map");
				db.execSQL("DROP TABLE IF EXISTS Donations");
				db.execSQL("DROP TABLE IF EXISTS FAF_Users");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events_old");
				db.execSQL("DROP TABLE IF EXISTS FAF_Messages");
				onCreate(db);
				return;
			}
        case 13:
			try {
				// The donation form id is an INTEGER column that stays NULL for events stored
				// before this step.
				db.execSQL("ALTER TABLE Events ADD platformDonationFormId INTEGER");
			}
			catch (SQLException e) {
				db.execSQL("DROP TABLE IF EXISTS Messages");
				db.execSQL("DROP TABLE IF EXISTS Events");
				db.execSQL("DROP TABLE IF EXISTS Events_Overview_All_Valid");
				db.execSQL("DROP TABLE IF EXISTS Aha_Jump_Team_Search");
				db.execSQL("DROP TABLE IF EXISTS User_Team_Data");
				db.execSQL("DROP TABLE IF EXISTS Badges");
				db.execSQL("DROP TABLE IF EXISTS User_Badge_Event_Map");
				db.execSQL("DROP TABLE IF EXISTS Donations");
				db.execSQL("DROP TABLE IF EXISTS FAF_Users");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events_old");
				db.execSQL("DROP TABLE IF EXISTS FAF_Messages");
				onCreate(db);
				return;
			}
        case 14:
        	// Update for linkedin support
        	try {
				// The two LinkedIn link columns sit beside the email, twitter, sms and facebook
				// link columns that case 8 created.
				db.execSQL("ALTER TABLE Events ADD personalPageUrl_linkedin TEXT");
				db.execSQL("ALTER TABLE Events ADD teamPageUrl_linkedin TEXT");
			}
			catch (SQLException e) {
				db.execSQL("DROP TABLE IF EXISTS Messages");
				db.execSQL("DROP TABLE IF EXISTS Events");
				db.execSQL("DROP TABLE IF EXISTS Events_Overview_All_Valid");
				db.execSQL("DROP TABLE IF EXISTS Aha_Jump_Team_Search");
				db.execSQL("DROP TABLE IF EXISTS User_Team_Data");
				db.execSQL("DROP TABLE IF EXISTS Badges");
				db.execSQL("DROP TABLE IF EXISTS User_Badge_Event_Map");
				db.execSQL("DROP TABLE IF EXISTS Donations");
				db.execSQL("DROP TABLE IF EXISTS FAF_Users");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events_old");
				db.execSQL("DROP TABLE IF EXISTS FAF_Messages");
				onCreate(db);
				return;
			}
        case 15:
        	try {
				// Five page text columns are added by five statements because SQLite's ALTER TABLE
				// adds a single column per statement.
				db.execSQL("ALTER TABLE Events ADD ppHeader TEXT");
				db.execSQL("ALTER TABLE Events ADD ppSubheader TEXT");
				db.execSQL("ALTER TABLE Events ADD ppImageUrl TEXT");
				db.execSQL("ALTER TABLE Events ADD ppMediaCaption TEXT");
				db.execSQL("ALTER TABLE Events ADD ppStory TEXT");
			}
			catch (SQLException e) {
				db.execSQL("DROP TABLE IF EXISTS Messages");
				db.execSQL("DROP TABLE IF EXISTS Events");
				db.execSQL("DROP TABLE IF EXISTS Events_Overview_All_Valid");
				db.execSQL("DROP TABLE IF EXISTS Aha_Jump_Team_Search");
				db.execSQL("DROP TABLE IF EXISTS User_Team_Data");
				db.execSQL("DROP TABLE IF EXISTS Badges");
				db.execSQL("DROP TABLE IF EXISTS User_Badge_Event_Map");
				db.execSQL("DROP TABLE IF EXISTS Donations");
				db.execSQL("DROP TABLE IF EXISTS FAF_Users");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events_old");
				db.execSQL("DROP TABLE IF EXISTS FAF_Messages");
				onCreate(db);
				return;
			}
        case 16:
        	// Update for the team id
        	try {
				// teamId returns as an Events column; the FAF_Events teamId values reset in case 5
				// do not carry over, since case 8 copied no team fields.
				db.execSQL("ALTER TABLE Events ADD teamId INTEGER");
			}
			catch (SQLException e) {
				db.execSQL("DROP TABLE IF EXISTS Messages");
				db.execSQL("DROP TABLE IF EXISTS Events");
				db.execSQL("DROP TABLE IF EXISTS Events_Overview_All_Valid");
				db.execSQL("DROP TABLE IF EXISTS Aha_Jump_Team_Search");
				db.execSQL("DROP TABLE IF EXISTS User_Team_Data");
				db.execSQL("DROP TABLE IF EXISTS Badges");
				db.execSQL("DROP TABLE IF EXISTS User_Badge_Event_Map");
				db.execSQL("DROP TABLE IF EXISTS Donations");
				db.execSQL("DROP TABLE IF EXISTS FAF_Users");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events_old");
				db.execSQL("DROP TABLE IF EXISTS FAF_Messages");
				onCreate(db);
				return;
			}
        case 17:
        	// Update for the team name, team goal and amount raised, plus the team and badge tables
        	try {
				// TeamAmountRaised is spelled with a capital T; SQLite column names ignore case,
				// so queries match it either way.
				db.execSQL("ALTER TABLE Events ADD teamName TEXT");
				db.execSQL("ALTER TABLE Events ADD teamGoal INTEGER");
				db.execSQL("ALTER TABLE Events ADD TeamAmountRaised INTEGER");
				// User_Team_Data begins without pendingDonationAmount, boundlessStudentId and
				// teamName, which cases 23, 27 and 28 add.
				db.execSQL("CREATE TABLE User_Team_Data ("
		        		+ "_id INTEGER PRIMARY KEY,"
		        		+ "platformUserIdentifier TEXT NOT NULL,"     // refers to the user identified by platformUserIdentifier in the Events table
		        		+ "platformTeamId INTEGER NOT NULL,"
		        		+ "firstName TEXT,"
		        		+ "lastName TEXT,"
		        		+ "phone TEXT,"
		        		+ "email TEXT,"
		        		+ "personalGoal INTEGER,"
		        		+ "amountRaised INTEGER,"
		        		+ "isTeamCaptain INTEGER," // supposed to be a single bit flag, i.e. True/False
		        		+ " UNIQUE(platformUserIdentifier, platformTeamId) " // note: a user on several teams gets one record per team
		        		+ ");");
				// Badges begins without flag; case 20 adds it.
				db.execSQL("CREATE TABLE Badges ("
		        		+ "_id INTEGER PRIMARY KEY,"
		        		+ "cwsBadgeId INTEGER NOT NULL,"
		        		+ "name TEXT NOT NULL,"
		        		+ "description TEXT NOT NULL,"
		        		+ "alt_description TEXT NOT NULL,"
		        		+ "iconUrl TEXT NOT NULL,"
		        		+ "type INTEGER NOT NULL,"
		        		+ " UNIQUE(cwsBadgeId) "
		        		+ ");");
				// User_Badge_Event_Map begins without flag; case 21 adds it.
				db.execSQL("CREATE TABLE User_Badge_Event_Map ("
		        		+ "_id INTEGER PRIMARY KEY,"
		        		+ "platformUserIdentifier TEXT NOT NULL,"
		        		+ "platformEventId INTEGER NOT NULL,"
		        		+ "cwsBadgeId INTEGER NOT NULL,"
		        		+ " UNIQUE(platformEventId, platformUserIdentifier, cwsBadgeId) " 
		        		+ ");");
			}
			catch (SQLException e) {
				db.execSQL("DROP TABLE IF EXISTS Messages");
				db.execSQL("DROP TABLE IF EXISTS Events");
				db.execSQL("DROP TABLE IF EXISTS Events_Overview_All_Valid");
				db.execSQL("DROP TABLE IF EXISTS Aha_Jump_Team_Search");
				db.execSQL("DROP TABLE IF EXISTS User_Team_Data");
				db.execSQL("DROP TABLE IF EXISTS Badges");
				db.execSQL("DROP TABLE IF EXISTS User_Badge_Event_Map");
				db.execSQL("DROP TABLE IF EXISTS Donations");
				db.execSQL("DROP TABLE IF EXISTS FAF_Users");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events_old");
				db.execSQL("DROP TABLE IF EXISTS FAF_Messages");
				onCreate(db);
				return;
			}
        case 18:
        	try {
				// Donations is created here with the same definition as in onCreate, so no later
				// step touches it.
				db.execSQL("CREATE TABLE Donations ("
		        		+ "_id INTEGER PRIMARY KEY,"
						+ "eventId INTEGER NOT NULL REFERENCES Events(_id),"
						+ "paymentId INTEGER NOT NULL,"
						+ "donorName TEXT,"
						+ "donorCompany TEXT,"
						+ "donorCity TEXT,"
						+ "donorState TEXT,"
						+ "donorZip TEXT,"
						+ "donorCountry TEXT,"
						+ "donorEmail TEXT,"
						+ "donorPhone TEXT,"
						+ "amount INTEGER,"
						+ "paymentDate INTEGER,"
						+ "sourceCode TEXT,"
						+ "sourceCodeId INTEGER,"
						+ "teamName TEXT,"
						+ " UNIQUE(eventId, paymentId) "
		        		+ ");");
        	}
        	catch (SQLException e) {
				db.execSQL("DROP TABLE IF EXISTS Messages");
				db.execSQL("DROP TABLE IF EXISTS Events");
				db.execSQL("DROP TABLE IF EXISTS Events_Overview_All_Valid");
				db.execSQL("DROP TABLE IF EXISTS Aha_Jump_Team_Search");
				db.execSQL("DROP TABLE IF EXISTS User_Team_Data");
				db.execSQL("DROP TABLE IF EXISTS Badges");
				db.execSQL("DROP TABLE IF EXISTS User_Badge_Event_Map");
				db.execSQL("DROP TABLE IF EXISTS Donations");
				db.execSQL("DROP TABLE IF EXISTS FAF_Users");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events_old");
				db.execSQL("DROP TABLE IF EXISTS FAF_Messages");
				onCreate(db);
				return;
	        }
        case 19:
        	try {
				// The icon URLs go on Events and on the overview table together, giving the
				// overview table its last column.
				db.execSQL("ALTER TABLE Events ADD remoteFbIconUrl TEXT");
				db.execSQL("ALTER TABLE Events ADD remoteLiIconUrl TEXT");
				db.execSQL("ALTER TABLE Events ADD remoteIconUrl TEXT");
				db.execSQL("ALTER TABLE Events_Overview_All_Valid ADD remoteIconUrl TEXT");
        	}
        	catch (SQLException e) {
				db.execSQL("DROP TABLE IF EXISTS Messages");
				db.execSQL("DROP TABLE IF EXISTS Events");
				db.execSQL("DROP TABLE IF EXISTS Events_Overview_All_Valid");
				db.execSQL("DROP TABLE IF EXISTS Aha_Jump_Team_Search");
				db.execSQL("DROP TABLE IF EXISTS User_Team_Data");
				db.execSQL("DROP TABLE IF EXISTS Badges");
				db.execSQL("DROP TABLE IF EXISTS User_Badge_Event_Map");
				db.execSQL("DROP TABLE IF EXISTS Donations");
				db.execSQL("DROP TABLE IF EXISTS FAF_Users");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events_old");
				db.execSQL("DROP TABLE IF EXISTS FAF_Messages");
				onCreate(db);
				return;
	        }
        case 20:
        	try {
				// One step covers two tables: Events gains disabled and Badges, created in case
				// 17, gains flag.
				db.execSQL("ALTER TABLE Events ADD disabled INTEGER");
				db.execSQL("ALTER TABLE Badges ADD flag INTEGER");
	        }
	        catch (SQLException e) {
				db.execSQL("DROP TABLE IF EXISTS Messages");
				db.execSQL("DROP TABLE IF EXISTS Events");
				db.execSQL("DROP TABLE IF EXISTS Events_Overview_All_Valid");
				db.execSQL("DROP TABLE IF EXISTS Aha_Jump_Team_Search");
				db.execSQL("DROP TABLE IF EXISTS User_Team_Data");
				db.execSQL("DROP TABLE IF EXISTS Badges");
				db.execSQL("DROP TABLE IF EXISTS User_Badge_Event_Map");
				db.execSQL("DROP TABLE IF EXISTS Donations");
				db.execSQL("DROP TABLE IF EXISTS FAF_Users");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events_old");
				db.execSQL("DROP TABLE IF EXISTS FAF_Messages");
				onCreate(db);
				return;
	        }
        case 21:
        	try {
				// flag on User_Badge_Event_Map stays NULL for existing rows.
				db.execSQL("ALTER TABLE User_Badge_Event_Map ADD flag INTEGER");
	        }
	        catch (SQLException e) {
				db.execSQL("DROP TABLE IF EXISTS Messages");
				db.execSQL("DROP TABLE IF EXISTS Events");
				db.execSQL("DROP TABLE IF EXISTS Events_Overview_All_Valid");
				db.execSQL("DROP TABLE IF EXISTS Aha_Jump_Team_Search");
				db.execSQL("DROP TABLE IF EXISTS User_Team_Data");
				db.execSQL("DROP TABLE IF EXISTS Badges");
				db.execSQL("DROP TABLE IF EXISTS User_Badge_Event_Map");
				db.execSQL("DROP TABLE IF EXISTS Donations");
				db.execSQL("DROP TABLE IF EXISTS FAF_Users");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events_old");
				db.execSQL("DROP TABLE IF EXISTS FAF_Messages");
				onCreate(db);
				return;
	        }
        case 22:
        	try {
				// The team head-count goal and actual count join the money totals added in case
				// 17.
				db.execSQL("ALTER TABLE Events ADD teamNumberOfPeopleGoal INTEGER");
				db.execSQL("ALTER TABLE Events ADD teamNumberOfPeopleActual INTEGER");
	        }
	        catch (SQLException e) {
				db.execSQL("DROP TABLE IF EXISTS Messages");
				db.execSQL("DROP TABLE IF EXISTS Events");
				db.execSQL("DROP TABLE IF EXISTS Events_Overview_All_Valid");
				db.execSQL("DROP TABLE IF EXISTS Aha_Jump_Team_Search");
				db.execSQL("DROP TABLE IF EXISTS User_Team_Data");
				db.execSQL("DROP TABLE IF EXISTS Badges");
				db.execSQL("DROP TABLE IF EXISTS User_Badge_Event_Map");
				db.execSQL("DROP TABLE IF EXISTS Donations");
				db.execSQL("DROP TABLE IF EXISTS FAF_Users");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events_old");
				db.execSQL("DROP TABLE IF EXISTS FAF_Messages");
				onCreate(db);
				return;
	        }
        case 23:
        	try {
				// The pending amount goes on Events here and on User_Team_Data two statements
				// below, so both levels can carry it.
				db.execSQL("ALTER TABLE Events ADD pendingDonationAmount INTEGER");
				db.execSQL("ALTER TABLE Events ADD includePendingInDisplay INTEGER");
				db.execSQL("ALTER TABLE User_Team_Data ADD pendingDonationAmount INTEGER");
	        }
	        catch (SQLException e) {
				db.execSQL("DROP TABLE IF EXISTS Messages");
				db.execSQL("DROP TABLE IF EXISTS Events");
				db.execSQL("DROP TABLE IF EXISTS Events_Overview_All_Valid");
				db.execSQL("DROP TABLE IF EXISTS Aha_Jump_Team_Search");
				db.execSQL("DROP TABLE IF EXISTS User_Team_Data");
				db.execSQL("DROP TABLE IF EXISTS Badges");
				db.execSQL("DROP TABLE IF EXISTS User_Badge_Event_Map");
				db.execSQL("DROP TABLE IF EXISTS Donations");
				db.execSQL("DROP TABLE IF EXISTS FAF_Users");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events_old");
				db.execSQL("DROP TABLE IF EXISTS FAF_Messages");
				onCreate(db);
				return;
	        }
        case 24:
        	try {
				// give_by_date is INTEGER, like date and the other date columns in Events.
				db.execSQL("ALTER TABLE Events ADD give_by_date INTEGER");
	        }
	        catch (SQLException e) {
				db.execSQL("DROP TABLE IF EXISTS Messages");
				db.execSQL("DROP TABLE IF EXISTS Events");
				db.execSQL("DROP TABLE IF EXISTS Events_Overview_All_Valid");
				db.execSQL("DROP TABLE IF EXISTS Aha_Jump_Team_Search");
				db.execSQL("DROP TABLE IF EXISTS User_Team_Data");
				db.execSQL("DROP TABLE IF EXISTS Badges");
				db.execSQL("DROP TABLE IF EXISTS User_Badge_Event_Map");
				db.execSQL("DROP TABLE IF EXISTS Donations");
				db.execSQL("DROP TABLE IF EXISTS FAF_Users");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events_old");
				db.execSQL("DROP TABLE IF EXISTS FAF_Messages");
				onCreate(db);
				return;
	        }
        case 25:
        	try {
				// Access and refresh tokens each get a paired INTEGER timestamp column.
				db.execSQL("ALTER TABLE Events ADD oauthAccessToken TEXT");
				db.execSQL("ALTER TABLE Events ADD oauthAccessTokenTimestamp INTEGER");
				db.execSQL("ALTER TABLE Events ADD oauthRefreshToken TEXT");
				db.execSQL("ALTER TABLE Events ADD oauthRefreshTokenTimestamp INTEGER");
	        }
	        catch (SQLException e) {
				db.execSQL("DROP TABLE IF EXISTS Messages");
				db.execSQL("DROP TABLE IF EXISTS Events");
				db.execSQL("DROP TABLE IF EXISTS Events_Overview_All_Valid");
				db.execSQL("DROP TABLE IF EXISTS Aha_Jump_Team_Search");
				db.execSQL("DROP TABLE IF EXISTS User_Team_Data");
				db.execSQL("DROP TABLE IF EXISTS Badges");
				db.execSQL("DROP TABLE IF EXISTS User_Badge_Event_Map");
				db.execSQL("DROP TABLE IF EXISTS Donations");
				db.execSQL("DROP TABLE IF EXISTS FAF_Users");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events_old");
				db.execSQL("DROP TABLE IF EXISTS FAF_Messages");
				onCreate(db);
				return;
	        }
        // The largest step: it rebuilds Messages, then adds eleven Events columns.
        case 26:
        	try {
        		
        		// rebuild the Messages table with the trigger column
        		db.execSQL("ALTER TABLE Messages RENAME TO Messages_old;");
        		
				// The rename above must come first so this table can take the Messages name, while
				// the old rows stay readable as Messages_old for the copy.
				db.execSQL("CREATE TABLE Messages ("
		        		+ "_id INTEGER PRIMARY KEY,"
		        		+ "eventId INTEGER NOT NULL REFERENCES Events(_id),"
		        		+ "channel TEXT NOT NULL,"
		        		+ "purpose TEXT NOT NULL,"
		        		+ "trigger TEXT NOT NULL DEFAULT 'none',"
		        		+ "subject TEXT,"
		        		+ "bodyTemplate TEXT,"
		        		+ "bodyParsed TEXT,"
		        		+ "comment TEXT,"
		        		+ "enabled INTEGER,"
						+ "msg_order INTEGER,"
						+ "fired INTEGER,"
						+ " UNIQUE(eventId, purpose, channel, trigger) "
		                + ");");
				
				// Only the seven old columns are copied, keeping _id so existing ids do not
				// change. trigger takes its default 'none'; comment, enabled, msg_order and fired
				// start NULL. Old rows were unique on eventId, purpose and channel, so adding
				// trigger 'none' keeps them unique, but an old row with a NULL channel or purpose
				// breaks the new NOT NULL rule, throws, and resets the database.
				db.execSQL("INSERT INTO Messages(_id,eventId,channel,purpose,subject,bodyTemplate,bodyParsed) " +
						"SELECT _id,eventId,channel,purpose,subject,bodyTemplate,bodyParsed FROM Messages_old;");
        		
				// Dropped only after the copy; an exception before this sends control to the catch
				// instead.
				db.execSQL("DROP TABLE Messages_old;");
				
				// add the new multi-platform columns to the Events table
				db.execSQL("ALTER TABLE Events ADD platform TEXT");
				// The chorus ids and the three refreshed_at columns are INTEGER and stay NULL for
				// existing events.
				db.execSQL("ALTER TABLE Events ADD chorus_event_id INTEGER");
				db.execSQL("ALTER TABLE Events ADD chorus_participant_id INTEGER");
				db.execSQL("ALTER TABLE Events ADD messages_refreshed_at INTEGER");
				db.execSQL("ALTER TABLE Events ADD graphics_refreshed_at INTEGER");
				db.execSQL("ALTER TABLE Events ADD dates_refreshed_at INTEGER");
				
				// add the facebook copilot columns
				db.execSQL("ALTER TABLE Events ADD fbcopilot_en INTEGER"); // Facebook CoPilot
				db.execSQL("ALTER TABLE Events ADD fbcopilot_en_for_participant INTEGER");
				db.execSQL("ALTER TABLE Events ADD fbcopilot_stop_asking INTEGER");
				db.execSQL("ALTER TABLE Events ADD fbcopilot_last_ask_date INTEGER");
				db.execSQL("ALTER TABLE Events ADD fbcopilot_token TEXT");
				
        	}
	        catch (SQLException e) {
				db.execSQL("DROP TABLE IF EXISTS Messages");
				db.execSQL("DROP TABLE IF EXISTS Events");
				db.execSQL("DROP TABLE IF EXISTS Events_Overview_All_Valid");
				db.execSQL("DROP TABLE IF EXISTS Aha_Jump_Team_Search");
				db.execSQL("DROP TABLE IF EXISTS User_Team_Data");
				db.execSQL("DROP TABLE IF EXISTS Badges");
				db.execSQL("DROP TABLE IF EXISTS User_Badge_Event_Map");
				db.execSQL("DROP TABLE IF EXISTS Donations");
				db.execSQL("DROP TABLE IF EXISTS FAF_Users");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events_old");
				db.execSQL("DROP TABLE IF EXISTS FAF_Messages");
				onCreate(db);
				return;
	        }
        case 27:
        	// add boundless columns
        	try {
				// boundlessStudentId lands on User_Team_Data and boundlessTeamEventType on Events;
				// both stay NULL for existing rows.
				db.execSQL("ALTER TABLE User_Team_Data ADD boundlessStudentId INTEGER");
				db.execSQL("ALTER TABLE Events ADD boundlessTeamEventType TEXT");
        	}
	        catch (SQLException e) {
				db.execSQL("DROP TABLE IF EXISTS Messages");
				db.execSQL("DROP TABLE IF EXISTS Events");
				db.execSQL("DROP TABLE IF EXISTS Events_Overview_All_Valid");
				db.execSQL("DROP TABLE IF EXISTS Aha_Jump_Team_Search");
				db.execSQL("DROP TABLE IF EXISTS User_Team_Data");
				db.execSQL("DROP TABLE IF EXISTS Badges");
				db.execSQL("DROP TABLE IF EXISTS User_Badge_Event_Map");
				db.execSQL("DROP TABLE IF EXISTS Donations");
				db.execSQL("DROP TABLE IF EXISTS FAF_Users");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events_old");
				db.execSQL("DROP TABLE IF EXISTS FAF_Messages");
				onCreate(db);
				return;
	        }
			
        // Final step, matching DATABASE_VERSION 29: a database stored at 28 runs only this case,
        // and its two columns are the ones onCreate labels DB VERSION 29.
        case 28:
        	try {
        		// add the level 1 team leader column
        		db.execSQL("ALTER TABLE Events ADD teamLevel1Leader INTEGER");
        		// add the team name to User_Team_Data
        		db.execSQL("ALTER TABLE User_Team_Data ADD teamName TEXT");
        	}
	        catch (SQLException e) {
				// onCreate after these drops builds Events with teamLevel1Leader and
				// User_Team_Data with teamName, so this step's columns exist even when its ALTER
				// statements failed.
				db.execSQL("DROP TABLE IF EXISTS Messages");
				db.execSQL("DROP TABLE IF EXISTS Events");
				db.execSQL("DROP TABLE IF EXISTS Events_Overview_All_Valid");
				db.execSQL("DROP TABLE IF EXISTS Aha_Jump_Team_Search");
				db.execSQL("DROP TABLE IF EXISTS User_Team_Data");
				db.execSQL("DROP TABLE IF EXISTS Badges");
				db.execSQL("DROP TABLE IF EXISTS User_Badge_Event_Map");
				db.execSQL("DROP TABLE IF EXISTS Donations");
				db.execSQL("DROP TABLE IF EXISTS FAF_Users");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events");
				db.execSQL("DROP TABLE IF EXISTS FAF_Events_old");
				db.execSQL("DROP TABLE IF EXISTS FAF_Messages");
				onCreate(db);
				return;
	        }
        // Reached after case 28 completes, or at once when oldVersion matches no case; no
        // statement runs here.
        default:
			return;
        }
    }
}
