/*
 * Shows a team's members as a ranked, searchable list with each member's fundraising total,
 * progress bar and badge images. From it the user can email the team, open badge details, and
 * record offline donations or participants. onCreate reads the extra keys, wires the controls and
 * the adapter, then starts a BadgeLoadTask. While event or its teamMembers is null, updateTeamList
 * and displayEventData do nothing. displayEventData fills the header, shows controls according to
 * Skin settings, then calls updateTeamList, which sorts, ranks and filters members into the
 * adapter, whose getView lays out each row's badges once their images load.
 */
package com.solrotia.android.communicator.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrotia.android.communicator.ColorRes;
import com.solrotia.android.communicator.IdResources;
import com.solrotia.android.communicator.LayoutIds;
import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.domain.Event;
import com.solrotia.android.communicator.domain.EventAttribute;
import com.solrotia.android.communicator.domain.ImageLoadListener;
import com.solrotia.android.communicator.domain.Message;
import com.solrotia.android.communicator.domain.Participant;
import com.solrotia.android.communicator.domain.RemoteImageLoader;
import com.solrotia.android.communicator.domain.blackbaud.FafEvent;
import com.solrotia.android.communicator.util.AnalyticsHelper;
import com.solrotia.android.communicator.util.AnalyticsHelper.TrackActivity;
import com.solrotia.android.communicator.util.SegmentedGroup;
import com.solrotia.android.communicator.util.Skin;
import com.solrotia.android.communicator.util.Skin.EmailTeamMode;
import com.solrotia.android.communicator.util.Skin.EmailTeamVisibility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class TeamChallengeActivity extends ListActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Shared by every row's badge views. It starts at 1, so 0 is never handed out as an ID.
	 */
	private static final AtomicInteger viewIdCounter = new AtomicInteger(1);

    /**
     * Returns the current counter value and advances it with a compare-and-set retry loop, so
     * concurrent callers never get the same value. After 0x00FFFFFF is returned the counter wraps
     * to 1, keeping every ID in 1..0x00FFFFFF. getView gives each badge view such an ID so
     * RelativeLayout rules can refer to it.
     */
    public static int nextViewId() {
        for (;;) {
            final int result = viewIdCounter.get();

            // Keep generated IDs within 24 bits.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            // If another thread changed the counter since get(), the set fails and the loop reads
            // it again.
            if (viewIdCounter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

	
	// UI elements
	TextView teamNameHeader;
	ImageView eventIcon;
	Button awardButton;
	ImageButton infoButton;
	
	private EditText searchText;
	private FrameLayout searchFrame;
	private SegmentedGroup segmentedGroup;
	private TextView emailTeamButton;
	private TextView addOfflineStudentButton;
	
	// Adapter state
	ArrayAdapter<Participant> adapter;
	/**
	 * Read from the launching intent. When true, displayEventData shows a toast once the team is
	 * displayed.
	 */
	boolean autoLoad;
	
	// Progress state
	ProgressDialog progressDialog;
	
	// Navigation state
	int eventId;
	/**
	 * Intent-extra keys loaded from string resources in onCreate. studentIdExtra and positionExtra
	 * are also read by OfflineDonationClickListener, and positionExtra and totalCollectedExtra by
	 * onActivityResult.
	 */
	String studentIdExtra;
	private String teamIdExtra;
	private String eventIdExtra;
	private String totalCollectedExtra;
	String positionExtra;
	private String teamTypeExtra;
	
	// Team data shown by this activity
	Event event;
	
	// When set, members without a visible badge are left out of the list
	private boolean badgeFilterOn;

	/**
	 * Maps 0 to "To" and 1 to "Bcc", the labels of the two recipient segments. Any other value
	 * gives an empty string.
	 */
	private static String recipientLabel(int recipientsFlag) {
		String result = "";
		switch(recipientsFlag) {
		case 0: result = "To"; break;
		case 1:	result = "Bcc"; break;
		default: result = ""; break;
		}
		return result;
	}

	/**
	 * Launches the email client with the team's email addresses
	 * to send a team message.
	 * 
	 * @param recipientsFlag: CURRENT or PAST participants in the campaign
	 */
	private void sendTeamEmail(Skin.EmailTeamRecipients recipientsFlag) {
		if (recipientsFlag == Skin.EmailTeamRecipients.CURRENT) {
			/*
			 * Gather up all current participants and launch the emailer.
			 */
			List<String> emailList = new ArrayList<String>();
			for (Participant p : event.teamMembers) {
				if (p.email != null && !p.email.equals("null")) {
					emailList.add(p.email);
				}
			}
			launchEmailIntent(emailList.toArray(new String[emailList.size()]));
		} else {
			// PAST recipients are not gathered here. That case is handed to PastTeammemberEmailsTask.
			new PastTeammemberEmailsTask(this).execute();
		}		
	}

	/**
	 * Launches the mail client with addresses in either To or Bcc depending
	 * on what email mode is configured.
	 * 
	 * @param emails the team's email addresses
	 */
	void launchEmailIntent(String[] emails) {
		final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		// Holds the user's own address, or an empty string when it is null. In Bcc mode this fills
		// the To field so the team addresses go only into Bcc.
		final String[] emailFields = { (event.findSelf().email != null ? event.findSelf().email : "") };

		// A mode that matches none of the three branches adds no address extras, and the chooser
		// opens with no recipients.
		if (Skin.getEmailTeamMode() == Skin.EmailTeamMode.BCC) {
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, emailFields);
			intent.putExtra(android.content.Intent.EXTRA_BCC, emails);
		} else if (Skin.getEmailTeamMode() == Skin.EmailTeamMode.TO) {
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, emails);
		} else if (Skin.getEmailTeamMode() == Skin.EmailTeamMode.UI) {
			// segmentedGroup exists only when onCreate set up UI mode. The expression reduces to
			// checking tca_seg_1, so To is used whenever the second segment is not checked.
			boolean bcc = (segmentedGroup.getCheckedRadioButtonId() != IdResources.tca_seg_0 &&
				segmentedGroup.getCheckedRadioButtonId() == IdResources.tca_seg_1);
			if (!bcc) {
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, emails);				
			} else {
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, emailFields);
				intent.putExtra(android.content.Intent.EXTRA_BCC, emails);				
			}
		}

		// Analytics are logged only after startActivity returns. If it throws
		// ActivityNotFoundException, the catch shows a toast and nothing is logged.
		try {
			startActivity(Intent.createChooser(intent, getString(ResourceIds.da_email_chooser_header)));
			AnalyticsHelper.logScreen("email");
			final HashMap<String, String> param = new HashMap<String, String>();
			param.put("prefix", "rally");
			param.put("suffix", "email");
			AnalyticsHelper.logEvent(TrackActivity.Message, event, param);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(TeamChallengeActivity.this, getString(ResourceIds.da_no_email_error),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Decides whether a badge is shown for the given participant.
	 * For the AHA_JUMP partner the captain's own badges are hidden, except
	 * the one with key "128". The badge with key "0" is only shown when the
	 * rank badge is enabled.
	 * 
	 * @param attr
	 * @param p
	 * @return true if badge meets all criteria for being visible
	 */
	final boolean isBadgeVisible(EventAttribute attr, Participant p) {
		// This is a boxed result of a primitive expression, so it is never null. The partner rule
		// applies only when p is the very object findSelf returns (a reference comparison) and
		// that member is captain.
		Boolean hideBadge = Skin.getPartnerCode().equals("AHA_JUMP") && attr != null && p != null &&
				p == event.findSelf() && event.findSelf().captain && !attr.type.equals("128");
		
		// A null attr is never visible. Type "0" also needs the rank badge enabled, and every
		// other type passes that second check. With rank badges disabled, type "0" gives false
		// while type "7" gives true unless hidden above.
		return !hideBadge.booleanValue() && attr != null &&
				(Skin.isRankBadgeEnabled() && attr.type.equals("0") || !attr.type.equals("0"));
	}

	
	/**
	 * Converts density-independent pixels to pixels, adding 0.5 before truncating. At density 1.5,
	 * 5dp gives 7.5+0.5 = 8.0, so 8 px, and 10dp gives 15.5, so 15 px.
	 */
	final int dpToPx(int dp) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * Rebuilds the adapter from event.teamMembers. It sorts the list in place in Participant's
	 * natural order, so the event's own list is reordered. It then gives each member who is not
	 * skipped a rank and adds those who match the search text. It runs from displayEventData and
	 * on every change to the search text.
	 */
	final void updateTeamList() {
		if (event != null && event.teamMembers != null) {
			Collections.sort(event.teamMembers);
			adapter.clear();
			int currentPosition = 1;
			String lastTeamName = "";
			
			for (Participant p : event.teamMembers) {
				// The owner's row (supporterId equal to ownerId) is never skipped here. Other
				// members pass only when the badge display mode allows it.
				if (!p.supporterId.equals(Integer.toString(event.ownerId))) {
					// other members are hidden in personal mode, and in team mode unless self is captain
					if (Skin.getBadgeDisplayMode() == Skin.TeamChallengeBadgeDisplayMode.PERSONAL ||
							(Skin.getBadgeDisplayMode() == Skin.TeamChallengeBadgeDisplayMode.TEAM && !event.findSelf().captain)) {
						continue; // next team member
					}
				} 
				
				// In the locked all-teams view, rank numbering restarts at 1 whenever teamName
				// changes. Sort keys A, A, B give ranks 1, 2, 1. Otherwise numbering runs on.
				boolean teamChanged = (Skin.isAllTeamsEnabled() && event.isLevel1TeamLeader &&
						(!TextUtils.equals(p.teamName, lastTeamName)));
				currentPosition = (teamChanged) ? 1 : currentPosition;
				lastTeamName = p.teamName;
				// Rank is assigned before the search and badge checks, so a search hides rows
				// without renumbering them. A query that matches only the third member shows one
				// row ranked 3.
				p.rank = currentPosition++;
				// With badgeFilterOn false every matching member is added. Only with badgeFilterOn true
				// must a member have at least one visible badge.
				boolean badgeVisible = !badgeFilterOn;
				
				// An empty query matches every name, since every string contains the empty string.
				// Otherwise the full name must contain the query, compared in lower case under
				// Locale.US.
				if ((searchText.getText() == null) || (searchText.getText().equals("")) ||
						(p.getFullName().toLowerCase(Locale.US).
								contains(searchText.getText().toString().toLowerCase(Locale.US)))) {
					Iterator<EventAttribute> i = p.badges.iterator();
					while (i.hasNext()) {
						EventAttribute attr = i.next();
						if (isBadgeVisible(attr,p)) {
							badgeVisible = true;
						}
					}
					if (badgeVisible) {
						adapter.add(p);
					}
				}
			}
			
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Cancels the shared dialog only if it exists and is showing, so calling it before
	 * openLoadingIndicator does nothing.
	 */
	final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	/**
	 * Creates one ProgressDialog on first use and reuses it for later messages.
	 * setCancelable(false) keeps the back key from closing it, so dismissProgress has to be
	 * called.
	 */
	void openLoadingIndicator(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	/**
	 * Fills the header and controls once the team has been loaded, then
	 * rebuilds the list.
	 */
	void displayEventData() {
		if (event != null && event.teamMembers != null) {
			teamNameHeader.setText(String.format(getString(ResourceIds.tca_team_name_header), event.teamName));
			// The event icon is loaded into eventIcon in the background.
			new RemoteImageLoader(eventIcon, this, event.getIconUrl(this)).execute();
			// In this file the award button, controls and footer are only ever made visible, never
			// hidden again, so a later call cannot take them away.
			if (Skin.isAwardButtonEnabled() && event.findSelf().captain) {
				awardButton.setVisibility(View.VISIBLE);
				awardButton.setText(Skin.getAwardButtonTitle());
				awardButton.setOnClickListener(this);
			}
			infoButton.setOnClickListener(this);
			// && binds tighter than ||, so ALL shows the controls to everyone, while CAPTAIN shows
			// them only when the user is captain.
			if (Skin.getEmailTeamVisibility() == EmailTeamVisibility.ALL
					|| Skin.getEmailTeamVisibility() == EmailTeamVisibility.CAPTAIN && event.findSelf().captain) {
				findViewById(IdResources.tca_controls).setVisibility(View.VISIBLE);
			}
			dismissProgress();
			if (autoLoad) {
				Toast.makeText(this, getString(ResourceIds.tca_return_to_dash), Toast.LENGTH_LONG).show();
			}
			((RadioButton) findViewById(IdResources.tca_seg_0)).setText(recipientLabel(0));
			((RadioButton) findViewById(IdResources.tca_seg_1)).setText(recipientLabel(1));
			// Row taps open the offline-donation editor only for a captain with boundless sync.
			// Otherwise the list has no item click listener at all.
			if (Skin.isBoundlessSyncEnabled() && event.findSelf().captain) {
				getListView().setOnItemClickListener(new OfflineDonationClickListener(this));
				findViewById(IdResources.tca_footer).setVisibility(View.VISIBLE);
			}
			updateTeamList();
		}
	}
	
	/**
	 * Request code 1 comes from OfflineDonationClickListener, and 2 from the add-offline-student
	 * button in onClick. Other codes are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent bnData) {
		switch (requestCode) {
		case (1): {	// edit offline donation (BN)
			if (resultCode == Activity.RESULT_OK) {
				// For the owner's row, totalCollected must be a decimal string, because new
				// BigDecimal throws on null or non-numeric text.
				final String totalCollected = bnData.getStringExtra(totalCollectedExtra);
				// A missing position yields -1, and then the result is dropped.
				int position = bnData.getIntExtra(positionExtra, -1);
				if (position >= 0) {
					// The owner's row updates the event total; other rows update the member's amount.
					Participant item = adapter.getItem(position);
					if (item.supporterId.equals(Integer.toString(event.ownerId))) {
						// Stored in hundredths: "12.34" moves to 1234. intValue truncates any
						// extra decimals, so "12.345" becomes 1234.5 and then 1234.
						event.personalAmountRaised = new BigDecimal(totalCollected)
								 .movePointRight(2).intValue();
					} else {
						// Other members keep the returned amount as the raw string.
						item.amount = totalCollected;
					}
					adapter.notifyDataSetChanged();
				}
			}
			break;
		}
		case (2): { //add offline participant (BN)
			if (resultCode == Activity.RESULT_OK) {
				// A new participant changes the team, so a fresh BadgeLoadTask with its refreshing
				// flag set is started instead of editing the list locally.
				BadgeLoadTask badgeLoadTask = new BadgeLoadTask(this);
				badgeLoadTask.refreshing = true;
				badgeLoadTask.execute();
			}
			break;
		}
		}
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		boolean bcc = (checkedId != IdResources.tca_seg_0 && checkedId == IdResources.tca_seg_1);
		if (!bcc) {
		} else {
		}
	}
	
	/**
	 * The extra keys and views are read before the adapter is built, and the BadgeLoadTask starts
	 * last, after the adapter is attached to the list.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.screen_teamchallenge);
		
		final Resources resources = getResources();
		final Bundle extras = getIntent().getExtras();
		// Without extras, eventId stays 0 and autoLoad stays false.
		if (extras != null) {
			eventId = extras.getInt(resources
					.getString(ResourceIds._EXTRA_EVENT_ID));
			autoLoad = extras.getBoolean(resources.getString(ResourceIds._EXTRA_TC_AUTOLOAD));
		}
		
		studentIdExtra = resources
				.getString(ResourceIds._EXTRA_BN_STUDENT_ID);
		totalCollectedExtra = resources
				.getString(ResourceIds._EXTRA_BN_TOTAL_COLLECTED);
		teamTypeExtra = resources.getString(ResourceIds._EXTRA_BN_TEAM_TYPE);
		positionExtra = resources.getString(ResourceIds._EXTRA_TCA_POSITION);
		teamIdExtra = resources
				.getString(ResourceIds._EXTRA_TEAM_ID);
		eventIdExtra = resources
				.getString(ResourceIds._EXTRA_EVENT_ID);
		
		// UI elements
		eventIcon = (ImageView) findViewById(IdResources.da_event_icon);
		teamNameHeader = (TextView) findViewById(IdResources.tca_header_teamname);
		awardButton = ((Button) findViewById(IdResources.tca_award_button));
		infoButton = (ImageButton) findViewById(IdResources.tca_info_btn);
		((ImageButton) findViewById(IdResources.tca_search_button)).setOnClickListener(this);
		
		searchFrame = (FrameLayout) findViewById (IdResources.tca_search_frame);
		searchText = (EditText) findViewById(IdResources.tca_search_text);
		// Each text change rebuilds the list, so filtering is live. When onClick clears the text,
		// the full list comes back through this same path.
		searchText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				updateTeamList();
			}
		});
		
		// With visibility NONE, the email button gets no listener and segmentedGroup stays null.
		// launchEmailIntent reads segmentedGroup only in UI mode, which is set up in this block.
		if (Skin.getEmailTeamVisibility() != EmailTeamVisibility.NONE) {
			emailTeamButton = (TextView) findViewById(IdResources.tca_email_team);
			emailTeamButton.setText(Skin.getEmailTeamTitle());
			emailTeamButton.setOnClickListener(this);
			if (Skin.getEmailTeamMode() == EmailTeamMode.UI) {
				segmentedGroup = (SegmentedGroup) findViewById(IdResources.tca_seg);
				segmentedGroup.setOnCheckedChangeListener(this);
				// The first segment (To) starts checked, so UI mode puts team addresses in To
				// until the user switches.
				segmentedGroup.check(IdResources.tca_seg_0);
				segmentedGroup.setVisibility(View.VISIBLE);
				// Adds a 10dp right margin. The cast assumes the group's parent is a LinearLayout.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) segmentedGroup.getLayoutParams();
				lp.setMargins(0,0,dpToPx(10),0);
				segmentedGroup.setLayoutParams(lp);
			}
		}
		
		if (Skin.isBoundlessSyncEnabled()) {
			addOfflineStudentButton = (TextView) findViewById(IdResources.tca_add_offline_student);
			addOfflineStudentButton.setOnClickListener(this);
		}
		
		// With false, every member that passes the search is kept, whether or not any badge is
		// visible.
		badgeFilterOn = false;
		
		// getView reads event without a null check. That works because the adapter stays empty
		// until updateTeamList runs with a loaded event.
		adapter = new ArrayAdapter<Participant>(this, LayoutIds.tca_teammember_row) {
			@Override
			public View getView(final int position, View convertView,
					final ViewGroup parent) {
				
				// Rows are recycled, so everything set below, badge views included, is reset for
				// the member now shown.
				if (convertView == null) {
					final LayoutInflater inflater = ((ListActivity) getContext()).getLayoutInflater();
					convertView = inflater.inflate(LayoutIds.tca_teammember_row, null);
				}
				
				final Participant p = adapter.getItem(position);
				// ownerId is an int and supporterId a String, so the id is turned into text before
				// comparing.
				final boolean self = p.supporterId.equals(Integer.toString(event.ownerId));
				
				// Handle nested separator logic
				boolean showSeparator = false;
				boolean showDivider = false;
				TextView separator = (TextView) convertView.findViewById(IdResources.tca_list_item_separator);
				View divider = convertView.findViewById(IdResources.tca_teammember_row_divider);
				// In the locked all-teams view, a header showing teamName appears on the first row
				// and wherever teamName differs from the row above. Elsewhere no headers appear.
				if (Skin.isAllTeamsEnabled() && event.isLevel1TeamLeader) {
					if (position == 0) { 
						showSeparator = true;
						showDivider = false;
					} else {
						Participant prev = adapter.getItem(position - 1);
						if (!p.teamName.equals(prev.teamName)) {
							showSeparator = true;
							showDivider = false; // hide the divider at a section break
						} else {
							showSeparator = false;
							showDivider = true;
						}
					}
				} else {	
					if (position == 0) {
						showSeparator = false;
						showDivider = false;
					} else {
						showSeparator = false;
						showDivider = true;
					}
				}
				if (showSeparator) {
					separator.setText(p.teamName);
					separator.setVisibility(View.VISIBLE);
				} else { 
					separator.setVisibility(View.GONE);
				}
				
				// showDivider true makes the divider visible. The divider therefore shows between
				// rows of the same section and never above a header or the first row.
				if (showDivider) {
					divider.setVisibility(View.VISIBLE);
				} else {
					divider.setVisibility(View.GONE);
				}
				
				// Background color
				convertView.setBackgroundColor(getResources().getColor(self ?
								ColorRes.TCA_self_row_background :
								ColorRes.TCA_row_background));
				
				// Rank
				((TextView) convertView
						.findViewById(IdResources.tca_teammember_row_rank))
						.setText(Integer.toString(p.rank));
				
				// Name
				final TextView name = (TextView) convertView
						.findViewById(IdResources.tca_teammember_row_name);
				// The self row shows a fixed label. Its total is getPersonalTotalRaised() / 100 in integer
				// division, so 1299 shows "$12".
				if (self) {
					name.setText(getString(ResourceIds.tca_self_row_label));
				} else {
					name.setText(p.firstName + " " + p.lastName);
				}
				
				// Donation total, or nothing when totals are hidden
				((TextView) convertView
						.findViewById(IdResources.tca_teammember_row_fundraise_total))
						.setText(Skin.isTeamChallengeTotalsHidden() ? "" : "$" + 
								(self ? Integer.valueOf(event.getPersonalTotalRaised() / 100) : p.getTotal()));
				
				// Donation progress bar
				ProgressBar progressBar = ((ProgressBar) convertView
						.findViewById(IdResources.tca_teammember_row_progress_bar));
				// The bar's maximum is the total of the first member of teamMembers after
				// updateTeamList sorted it. Each bar therefore shows a member's total relative to
				// that first member's total.
				progressBar.setMax(event.teamMembers.get(0).getTotal().intValue());
				progressBar.setProgress(p.getTotal().intValue());
				
				// Badge display
				final RelativeLayout badgeContainer = (RelativeLayout) convertView
						.findViewById(IdResources.tca_teammember_row_badge_container);
				
				// Clears badge views left from the member this recycled row showed before.
				badgeContainer.removeAllViews();

				// Count the badges shown for this member
				int visibleBadgeCount = 0;
				Iterator<EventAttribute> attributes = p.badges.iterator();
				while (attributes.hasNext()) {
					EventAttribute attr = attributes.next();
					if (isBadgeVisible(attr,p)) {
						visibleBadgeCount++;
					}
				}
				// This count is stored on badgeContainer and counts down as badge images arrive. The
				// same tag key holds an EventAttribute on each badge view.
				badgeContainer.setTag(IdResources.tca_tag_badge_id, Integer.valueOf(visibleBadgeCount));
				
				for (final EventAttribute attr : p.badges) {
					
					if (isBadgeVisible(attr,p)) {
						
						// Badges start invisible and appear only in the pre-draw pass below, after
						// every badge of the row has loaded. Until the count reaches zero they
						// stay hidden.
						final ImageView badgeView = new ImageView(getApplicationContext());
						badgeView.setVisibility(View.INVISIBLE);
						// A unique ID lets later badges be placed RIGHT_OF or BELOW this one.
						badgeView.setId(nextViewId());
						
						// addView converts these plain params into RelativeLayout.LayoutParams,
						// which the layout pass later casts to.
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						badgeView.setLayoutParams(params);
						badgeView.setPadding(dpToPx(5), 0, dpToPx(5), 0);
						badgeContainer.addView(badgeView);
						
						// These two tags let onClick recover the badge and the member. The click
						// goes to the activity, whose final else branch treats the view as a
						// badge.
						badgeView.setTag(IdResources.tca_tag_badge_id, attr);
						badgeView.setTag(IdResources.tca_tag_teammember_id, p);
						badgeView.setOnClickListener((TeamChallengeActivity) getContext());
						
						final RemoteImageLoader imgLoader = new RemoteImageLoader(badgeView, getContext(), attr.iconUrl);
						
						imgLoader.setListener(new ImageLoadListener() {
							@Override
							public void onImageLoaded() {
								// A load started for the row's previous member finds its badge
								// removed and counts nothing.
								if (badgeView.getParent() != badgeContainer) {
									return;
								}
								// Once every badge image has loaded, lay the badges out in rows
								int pendingBadges = ((Integer) badgeContainer.getTag(IdResources.tca_tag_badge_id)).intValue();
								pendingBadges--;
								badgeContainer.setTag(IdResources.tca_tag_badge_id, Integer.valueOf(pendingBadges));
								if (pendingBadges == 0) {
									// Layout waits for the next pre-draw, when the badge views
									// have measured widths. The listener removes itself, so it
									// runs once.
									ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
										@Override
										public boolean onPreDraw() {
											badgeContainer.getViewTreeObserver().removeOnPreDrawListener(this);
											
											int pageWidth = badgeContainer.getWidth();
											int leftPadding = badgeContainer.getPaddingLeft();
											int rightPadding = badgeContainer.getPaddingRight();
											// The usable width inside the container's padding.
											int maxWidth = pageWidth - rightPadding - leftPadding;
											int countInRow = 0;
											int currentRowWidth = 0;
											View lastView = null;
											for(int i=0;i<badgeContainer.getChildCount();i++){
												View thisView = badgeContainer.getChildAt(i);
												int viewWidth = thisView.getWidth();
												RelativeLayout.LayoutParams lp = 
														(RelativeLayout.LayoutParams)thisView.getLayoutParams();
												// This badge's width is added before the fit test,
												// so a badge joins the current row only while the
												// sum stays strictly below maxWidth.
												currentRowWidth += viewWidth;
												int id = 0;
												// The first badge is pinned top-left.
												if(i==0){
													lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
													lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
												}else if(currentRowWidth < maxWidth){
													id = lastView.getId();
													lp.addRule(RelativeLayout.RIGHT_OF, id);
													lp.addRule(RelativeLayout.ALIGN_BOTTOM,id);
												}else{
													// A wrapped badge goes below the previous badge,
													// which ends the row above, and the new row's width
													// starts at this badge alone.
													currentRowWidth = viewWidth;
													lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
													id = lastView.getId();
													lp.addRule(RelativeLayout.BELOW, id);
													countInRow++;
													// every other wrapped row is indented by half a badge
													if((countInRow+1)%2==0){
													    currentRowWidth += viewWidth/2;
													    thisView.setPadding(thisView.getPaddingLeft()+viewWidth/2, thisView.getPaddingTop(), thisView.getPaddingRight(), thisView.getPaddingBottom());
													}
												}
												thisView.setLayoutParams(lp);
												thisView.setVisibility(View.VISIBLE);
												lastView = thisView;
											}

											return true;
										}
									};
									badgeContainer.getViewTreeObserver().addOnPreDrawListener(preDrawListener );
								}

							}
						});
						
						imgLoader.execute();
						
					} //if
				} //for
				
				// A row without badges gets 40dp below the bar instead of 5dp.
				progressBar.setPadding(0, 0, 0, ((visibleBadgeCount == 0) ? dpToPx(40) : dpToPx(5)));
				
				return convertView;
			}
		};
		setListAdapter(adapter);
		
		// Loads the team in the background. The list stays empty until event is set and displayed.
		new BadgeLoadTask(this).execute();
	}

	protected void onResume() {
		super.onResume();
		AnalyticsHelper.logScreen("team-challenge");
	}

	/**
	 * Handles clicks on the screen's buttons and on badge images.
	 */
	public void onClick(View v) {
		if (v.getId() == IdResources.tca_award_button) {
			AnalyticsHelper.logEvent(TrackActivity.TeamChallengeAwards, event);
			Intent eventIntent = new Intent(this, TeamLeaderActivity.class);
			eventIntent.putExtra(
					getResources().getString(ResourceIds._EXTRA_EVENT_ID),
					eventId);
			startActivity(eventIntent);
		} else if (v.getId() == IdResources.tca_search_button) {
			// Toggles the search frame. Hiding it clears the text, which rebuilds the full list
			// through the TextWatcher.
			int searchVisible = (searchFrame.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			searchFrame.setVisibility(searchVisible);
			if (searchVisible == View.GONE) {
				searchText.setText("");
			}
	    } else if (v.getId() == IdResources.tca_email_team) {
	    	AnalyticsHelper.logEvent(TrackActivity.TeamChallengeEmail, event);
	    	// CURRENT and PAST send directly. Any other setting asks the user, where item 0 means
	    	// current members and any other item means past ones.
	    	if (Skin.getEmailTeamRecipients() == Skin.EmailTeamRecipients.CURRENT) {
	    		sendTeamEmail(Skin.EmailTeamRecipients.CURRENT);
	    	} else if (Skin.getEmailTeamRecipients() == Skin.EmailTeamRecipients.PAST) {
   				sendTeamEmail(Skin.EmailTeamRecipients.PAST);	    		
	    	} else {
		    	String sendOptions[] = new String[] {
		    		getString(ResourceIds.tca_recipients_current),
		    		getString(ResourceIds.tca_recipients_past)
		    	};
		    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	builder.setTitle(ResourceIds.tca_recipients_header);
		    	builder.setItems(sendOptions, new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
		    			if (which == 0) {
		    				sendTeamEmail(Skin.EmailTeamRecipients.CURRENT);
		    			} else {
		    				sendTeamEmail(Skin.EmailTeamRecipients.PAST);
		    			}
					}
				});
		    	AlertDialog dialog = builder.create();
		    	dialog.show();    		
	    	}
	    } else if (v.getId() == IdResources.tca_info_btn) {
	    	// show badge list
	    	AnalyticsHelper.logEvent(TrackActivity.TeamChallengeAllBadges, event);
	    	Intent eventIntent = new Intent(this, WebViewActivity.class);
	    	// badgeIds.toString() becomes a literal argument of the script call, so its text
	    	// must be valid JavaScript.
	    	String scripts[] = new String[] {"js/badge-list.js", "Communicator.BadgeListView.start('"+Skin.getPartnerCode()+"',"+event.findSelf().badgeIds.toString()+ ");"};
	    	eventIntent.putExtra(getResources().getString(ResourceIds._EXTRA_WV_TITLE), "All Badges");
	    	eventIntent.putExtra(getResources().getString(ResourceIds._EXTRA_WV_SCRIPTS), scripts);
	    	eventIntent.putExtra(getResources().getString(ResourceIds._EXTRA_WV_VERT_SCROLL), true);
	    	eventIntent.putExtra(getResources().getString(ResourceIds._EXTRA_WV_SCREEN_NAME), "badges");
	    	startActivity(eventIntent);
	    } else if (v.getId() == IdResources.tca_add_offline_student) {
	    	Intent i = new Intent(TeamChallengeActivity.this, BnAddOfflineParticipantActivity.class);
			i.putExtra(eventIdExtra, event.campaignId);
			i.putExtra(teamIdExtra, event.teamId);
			// The cast requires event to be a FafEvent whenever this button is wired, which is
			// when boundless sync is enabled.
			i.putExtra(teamTypeExtra, ((FafEvent) event).boundlessTeamEventType);
			startActivityForResult(i, 2);
	    } else {
	    	// Any view not matched above is treated as a badge view built in getView. It must be
	    	// an ImageView holding a BitmapDrawable and carry both the badge and the team-member
	    	// tags.
	    	HashMap<String, String> param = new HashMap<String, String>();
			param.put("suffix", Integer.toString(((EventAttribute)v.getTag(IdResources.tca_tag_badge_id)).badgeId));
	    	AnalyticsHelper.logEvent(TrackActivity.TeamChallengeAnyBadge, event, param);
	    	
	    	// Any badge opens BadgeInfoActivity
	    	final EventAttribute attr = (EventAttribute) v.getTag(IdResources.tca_tag_badge_id);
	    	final Bitmap bitmap = ((BitmapDrawable) ((ImageView) v)
					.getDrawable()).getBitmap();
	    	final Participant teammember = (Participant) v.getTag(IdResources.tca_tag_teammember_id);
	  		final Resources resources = getResources();
	  		final String EXTRA_BADGE_TITLE = resources.getString(ResourceIds._EXTRA_BADGE_TITLE);
	  		final String EXTRA_BADGE_DESCRIPTION = resources.getString(ResourceIds._EXTRA_BADGE_DESCRIPTION);
	  		final String EXTRA_BADGE_BITMAP = resources.getString(ResourceIds._EXTRA_BADGE_BITMAP);
	  		final String EXTRA_BADGE_MSG_EMAIL_SUBJECT = resources.getString(ResourceIds._EXTRA_BADGE_MSG_EMAIL_SUBJECT);
	  		final String EXTRA_BADGE_MSG_EMAIL_BODY = resources.getString(ResourceIds._EXTRA_BADGE_MSG_EMAIL_BODY);
	  		final String EXTRA_BADGE_MSG_SMS = resources.getString(ResourceIds._EXTRA_BADGE_MSG_SMS);
	  		final String EXTRA_BADGE_EVENT_ID = resources.getString(ResourceIds._EXTRA_BADGE_EVENT_ID);
	  		final String EXTRA_BADGE_SUPPORTER_ID = resources.getString(ResourceIds._EXTRA_BADGE_EVENT_SUPPORTER_ID);

	  		final String EXTRA_BADGE_MIA_P = resources.getString(ResourceIds._EXTRA_BADGE_MIA_P);
	  		final String EXTRA_TEAMMEMBER_IS_SELF = resources.getString(ResourceIds._EXTRA_TEAMMEMBER_IS_SELF);
	  		final String EXTRA_TEAMMEMBER_FIRST_NAME = resources.getString(ResourceIds._EXTRA_TEAMMEMBER_FIRST_NAME);
	  		final String EXTRA_TEAMMEMBER_PHONE = resources.getString(ResourceIds._EXTRA_TEAMMEMBER_PHONE);
	  		final String EXTRA_TEAMMEMBER_EMAIL = resources.getString(ResourceIds._EXTRA_TEAMMEMBER_EMAIL);
	  		
	  		Intent i = new Intent(TeamChallengeActivity.this, BadgeInfoActivity.class);
			// Badge ID 0 sets the MIA_P flag and picks ENCOURAGE messages. Every other ID picks
			// CONGRATULATE.
			i.putExtra(EXTRA_BADGE_MIA_P, (attr.badgeId == 0));
			i.putExtra(EXTRA_BADGE_TITLE, attr.name);
			i.putExtra(EXTRA_BADGE_DESCRIPTION, attr.description);
			i.putExtra(EXTRA_BADGE_BITMAP, bitmap);
			i.putExtra(EXTRA_TEAMMEMBER_IS_SELF, teammember.supporterId.equals(String.valueOf(event.ownerId)));
			i.putExtra(EXTRA_TEAMMEMBER_FIRST_NAME, teammember.firstName);
			// A missing phone or email, or the literal text "null", is sent as an empty string.
			i.putExtra(EXTRA_TEAMMEMBER_PHONE, (teammember.phone == null || teammember.phone.equals("null") ? "" : teammember.phone));
			i.putExtra(EXTRA_TEAMMEMBER_EMAIL, (teammember.email == null || teammember.email.equals("null") ? "" : teammember.email));

			final Message.Purpose purpose = (attr.badgeId == 0 ? Message.Purpose.ENCOURAGE : Message.Purpose.CONGRATULATE);
			// findMessage must return a message for both channels and the chosen purpose. The
			// <BADGE> placeholder in the subject, body and SMS text is replaced with the badge
			// name.
			final Message emailMsg = event.findMessage(Message.Channel.EMAIL, purpose, Message.Trigger.NONE);
			i.putExtra(EXTRA_BADGE_MSG_EMAIL_SUBJECT, emailMsg.subject.replace("<BADGE>", attr.name));
			i.putExtra(EXTRA_BADGE_MSG_EMAIL_BODY, emailMsg.body.replace("<BADGE>", attr.name));
			final Message smsMsg = event.findMessage(Message.Channel.SMS, purpose, Message.Trigger.NONE);
			i.putExtra(EXTRA_BADGE_MSG_SMS, smsMsg.body.replace("<BADGE>", attr.name));
			i.putExtra(EXTRA_BADGE_EVENT_ID, event.campaignId);
			i.putExtra(EXTRA_BADGE_SUPPORTER_ID, event.ownerId);
			startActivity(i);
	    }
	}

}
