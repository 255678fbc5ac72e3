/*
 * Lists a team's members whose badges belong to the chosen segment (flag 0 or 1) and to the skin's
 * visible badge types, and lets the user select badges and move them to the other flag. onCreate
 * wires the views, shows a progress dialog, builds the row adapter and starts
 * TeamLeaderLoadEventTask with the event id from the intent. refreshList rebuilds the adapter from
 * the event field, filtered by the segment and the search text. Each row places its badge icons
 * only after all of them have loaded. selectedBadges and selectMode are shared by the click
 * handler, the row binding and markSelected, which hands the changed badges to
 * TeamLeaderStoreBadgesTask.
 */
package com.solrotia.android.communicator.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrotia.android.communicator.DrawableResources;
import com.solrotia.android.communicator.IdResources;
import com.solrotia.android.communicator.LayoutIds;
import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.domain.EventAttribute;
import com.solrotia.android.communicator.domain.Event;
import com.solrotia.android.communicator.domain.ImageLoadListener;
import com.solrotia.android.communicator.domain.Participant;
import com.solrotia.android.communicator.domain.RemoteImageLoader;
import com.solrotia.android.communicator.util.AnalyticsHelper;
import com.solrotia.android.communicator.util.AnalyticsHelper.TrackActivity;
import com.solrotia.android.communicator.util.SegmentedGroup;
import com.solrotia.android.communicator.util.Skin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One onClick serves the toolbar buttons and every badge icon. Badge icons carry generated ids, so
 * they fall through to the final else branch.
 */
public class TeamLeaderActivity extends ListActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private SegmentedGroup segmentedGroup;

	private ImageButton selectButton;
	private ImageButton searchButton;
	private FrameLayout searchFrame;
	private EditText searchText;
	private LinearLayout toolbar;
	private ImageButton allButton;
	private ImageButton noneButton;
	private Button markButton;

	ProgressDialog progressDialog;
	Event event;

	/**
	 * Holds the badges picked in select mode. It is emptied on every toggle of the mode and by the
	 * None button, and membership relies on EventAttribute equality.
	 */
	List<EventAttribute> selectedBadges;
	Boolean selectMode = false;

	ArrayAdapter<Participant> adapter;

	private static final AtomicInteger viewIdCounter = new AtomicInteger(1);
	/**
	 * Returns the counter's current value and advances it in a compare-and-set retry loop. When it
	 * passes 0x00FFFFFF it wraps to 1, so an id is never 0. For example, a counter at 0x00FFFFFF
	 * returns that value and stores 1.
	 */
	public static int generateViewId() {
		for (;;) {
			final int result = viewIdCounter.get();
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
			if (viewIdCounter.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsHelper.logScreen("team-leader");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.screen_teamleader);
		selectedBadges = new ArrayList<>();

		segmentedGroup = (SegmentedGroup) findViewById(IdResources.tl_seg);
		segmentedGroup.setOnCheckedChangeListener(this);
		// check fires onCheckedChanged, so refreshList runs here. While event is still null it
		// does nothing, which matters because selectButton and the other fields are not assigned
		// yet.
		segmentedGroup.check(IdResources.tl_seg_0);

		selectButton = (ImageButton) findViewById(IdResources.tl_select_button);
		selectButton.setOnClickListener(this);

		searchButton = (ImageButton) findViewById(IdResources.tl_search_button);
		searchButton.setOnClickListener(this);

		searchFrame = (FrameLayout) findViewById(IdResources.tl_search_frame);

		searchText = (EditText) findViewById(IdResources.tl_search_text);
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke rebuilds the filtered list.
				TeamLeaderActivity.this.refreshList();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		toolbar = (LinearLayout) findViewById(IdResources.tl_toolbar);

		allButton = (ImageButton) findViewById(IdResources.tl_all_button);
		allButton.setOnClickListener(this);
		noneButton = (ImageButton) findViewById(IdResources.tl_none_button);
		noneButton.setOnClickListener(this);
		markButton = (Button) findViewById(IdResources.tl_mark_button);
		// updateMarkButton replaces this label as soon as select mode is entered.
		markButton.setText("Mark");
		markButton.setOnClickListener(this);

		showProgressDialog(getString(ResourceIds.tl_progress_loading_dialog));

		adapter = new ArrayAdapter<Participant>(this, LayoutIds.tl_list_item) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row still holds the previous participant's badges, which
				// removeAllViews clears below.
				if (convertView == null) {
					convertView = ((ListActivity) getContext()).getLayoutInflater().inflate(LayoutIds.tl_list_item, null);
				}

				Participant participant = adapter.getItem(position);

				TextView nameView = (TextView) convertView.findViewById(IdResources.tl_row_name);
				nameView
						.setText(participant.getFirstName() + " " + participant.getLastName());

				final RelativeLayout container = (RelativeLayout) convertView
						.findViewById(IdResources.tl_row_badge_container);
				container.removeAllViews();

				// The number of icons still to load is stored on the container. Each load callback
				// decrements it, and the row layout runs when it reaches zero. A row with no
				// selectable badge never triggers a layout.
				int pendingBadges = 0;
				for (EventAttribute badge : participant.getBadges()) {
					if (isSelectable(badge)) {
						pendingBadges++;
					}
				}
				container.setTag(IdResources.tca_tag_badge_id, pendingBadges);

				for (EventAttribute badge : participant.getBadges()) {
					if (isSelectable(badge)) {
						final ImageView badgeView = new ImageView(getApplicationContext());
						badgeView.setVisibility(View.INVISIBLE);
						// The id must be unique and nonzero so that later siblings can anchor
						// RIGHT_OF or BELOW to it.
						badgeView.setId(generateViewId());

						// RelativeLayout converts these into its own LayoutParams during addView,
						// and the cast in onPreDraw depends on that.
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						badgeView.setLayoutParams(params);
						// Converts 5dp to pixels, rounding to nearest. At density 2.0 this gives
						// 10.5, truncated to 10.
						int margin = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
						badgeView.setPadding(margin, 0, margin, 0);
						container.addView(badgeView);

						badgeView.setTag(IdResources.tl_tag_badge_id, badge);
						badgeView.setOnClickListener((TeamLeaderActivity) getContext());

						// Rebinding keeps the select-mode state, dimming unselected badges to 0.3.
						float alpha = selectMode && !selectedBadges.contains(badge) ? 0.3f : 1.0f;
						setViewAlpha(badgeView, alpha);

						RemoteImageLoader loader = new RemoteImageLoader(badgeView, getContext(), badge.getIconUrl());
						loader.setListener(new ImageLoadListener() {
							@Override
							public void onImageLoaded() {
								// A load started for the row's previous participant finds its badge
								// removed and counts nothing.
								if (badgeView.getParent() != container) {
									return;
								}
								// The last icon to load brings the count to zero. That schedules
								// the arrangement for the next pre-draw, when child widths are
								// measured.
								Integer remainingImages = (Integer) container.getTag(IdResources.tca_tag_badge_id);
								container.setTag(IdResources.tca_tag_badge_id, --remainingImages);

								if (remainingImages == 0) {
									container.getViewTreeObserver().addOnPreDrawListener(
											new ViewTreeObserver.OnPreDrawListener() {
												@Override
												public boolean onPreDraw() {
													// Removing the listener makes the arrangement run
													// once per batch.
													container.getViewTreeObserver().removeOnPreDrawListener(this);

													// loop through children and arrange them in rows
													int containerWidth = ((ViewGroup) container.getParent()).getWidth()
															- container.getPaddingRight()
															- container.getPaddingLeft();

													int wrappedRows = 0;
													int runningWidth = 0;
													int lastId = 0;
													for (int i = 0; i < container.getChildCount(); i++) {
														View child = container.getChildAt(i);
														int imageWidth = child.getWidth();

														RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) child
																.getLayoutParams();

														// With a width of 300 and icons of 100 each: icon 0
														// goes top-left (running 100) and icon 1 goes right
														// of it (200). Icon 2 reaches 300, not less than
														// 300, so it wraps to row 2. That row is indented by
														// 50 and running becomes 150, so icon 3 sits at 250.
														// Icon 4 reaches 350 and wraps to row 3 without an
														// indent.
														runningWidth += imageWidth;
														if (i == 0) {
															// RelativeLayout takes TRUE here as a flag. An
															// anchor of 0 would mean no anchor, which is why
															// generated ids start at 1.
															lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
															lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
														}
														else if (runningWidth < containerWidth) {
															lp.addRule(RelativeLayout.RIGHT_OF, lastId);
															lp.addRule(RelativeLayout.ALIGN_BOTTOM, lastId);
														}
														else {
															lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
															// BELOW anchors to the previous child, the last icon
															// of the row above, while ALIGN_PARENT_LEFT starts
															// the new row at the left edge.
															lp.addRule(RelativeLayout.BELOW, lastId);
															wrappedRows++;

															// Every other row has one extra offset, center it
															if ( (wrappedRows + 1) % 2 == 0) {
																runningWidth = imageWidth + (imageWidth / 2);
																child.setPadding(child.getPaddingLeft() + imageWidth / 2,
																		child.getPaddingTop(),
																		child.getPaddingRight(),
																		child.getPaddingBottom());
															}
															else {
																runningWidth = imageWidth;
															}
														}
														child.setLayoutParams(lp);
														lastId = child.getId();
													}

													// Returning true lets this frame draw with the new
													// rules.
													return true;
												}
											});
								}
							}
						});
						loader.execute();
					}
				}
				return convertView;
			}
		};
		setListAdapter(adapter);

		// getInt yields 0 if the extra is absent. The boxed id is passed to the load task.
		Integer eventId = getIntent().getExtras().getInt(getResources().getString(ResourceIds._EXTRA_EVENT_ID));
		new TeamLeaderLoadEventTask(this).execute(eventId);
	}

	void showProgressDialog(String message) {
		// A single dialog is created lazily and reused, with only its message changed per call.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(false);
			// Not cancelable, so the user cannot dismiss it while loading.
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	/**
	 * A badge qualifies only if it is non-null, its flag equals the current segment (0 or 1) and
	 * its type is among the skin's team-leader visible types.
	 */
	private boolean isSelectable(EventAttribute attribute) {
		return attribute != null
				&& attribute.getFlag() == getSelectedSegment()
				&& Skin.getTeamLeaderVisibleBadgeTypes().contains(attribute.getType());
	}

	final void markSelected() {
		for (EventAttribute badge : selectedBadges) {
			badge.setSelected(true);
			// Flips the flag to the other segment: 1 - 0 = 1 and 1 - 1 = 0.
			badge.setFlag(1 - getSelectedSegment());
		}

		new TeamLeaderStoreBadgesTask(this).execute();
	}

	private String badgeLabel(int type) {
		// Produces the flag's skin label followed by its count, such as the label plus " (3)".
		return Skin.getFlagLabel(type) + " (" + countBadges(type) + ")";
	}

	/**
	 * Both directions clear the selection. Entering the mode disables segment switching, so a
	 * selection stays within one segment, and dims every visible badge to 0.3.
	 */
	final void toggleSelectMode() {
		selectMode = !selectMode;
		selectedBadges.clear();

		if (selectMode) {
			selectButton.setImageResource(DrawableResources.ic_action_cancel);
			toolbar.setVisibility(View.VISIBLE);
			segmentedGroup.setEnabled(false);
			updateMarkButton();
		} else {
			selectButton.setImageResource(DrawableResources.ic_action_select);
			toolbar.setVisibility(View.GONE);
			segmentedGroup.setEnabled(true);
		}
		setBadgesAlpha(selectMode ? 0.3f : 1f);
	}

	/**
	 * Touches only the rows currently on screen. Rows bound later take their alpha in getView.
	 */
	private void setBadgesAlpha(float alpha) {
		ListView listView = getListView();
		for (int i = 0; i < listView.getChildCount(); i++) {
			View row = listView.getChildAt(i);
			RelativeLayout container = (RelativeLayout) row.findViewById(IdResources.tl_row_badge_container);
			for (int j = 0; j < container.getChildCount(); j++) {
				View view = container.getChildAt(j);
				setViewAlpha(view, alpha);
			}
		}
	}

	private void updateMarkButton() {
		String label = "Tap to Select";
		// The button stays disabled until at least one badge is selected.
		markButton.setEnabled(false);

		if (selectedBadges.size() > 0) {
			// With 2 badges selected in segment 0, this reads "Mark 2 " followed by the label of
			// flag 1.
			label = "Mark " + selectedBadges.size() + " " + Skin.getFlagLabel((1 - getSelectedSegment()));
			markButton.setEnabled(true);
		}
		markButton.setText(label);
	}

	private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Confirming marks the selection. Cancelling leaves select mode, which also clears the
			// selection.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				markSelected();
			} else {
				toggleSelectMode();
			}
		}
	};


	final void refreshList() {
		if (event != null && event.getTeamMembers() != null) {

			// Shows the select button only when the current segment has badges, then refreshes
			// both segment labels with their counts.
			selectButton.setVisibility(countBadges( getSelectedSegment()) > 0 ? View.VISIBLE : View.GONE);

			((RadioButton) findViewById(IdResources.tl_seg_0))
					.setText(badgeLabel(0));
			((RadioButton) findViewById(IdResources.tl_seg_1))
					.setText(badgeLabel(1));

			adapter.clear();
			for (Participant p : event.getTeamMembers()) {
				// Tokens are split on single spaces. A two-word query such as "jo sm" matches when
				// the first name contains "jo" and the last name contains "sm". An empty query
				// matches everyone, since every name contains "".
				String[] tokens = searchText.getText().toString().split(" ");

				if (searchText.getText() == null ||
						searchText.getText().equals("") ||
						p.getFullName().toLowerCase(Locale.US).contains(searchText.getText().toString().toLowerCase(Locale.US)) ||
						(tokens.length == 2 &&
								p.getFirstName().toLowerCase(Locale.US).contains(tokens[0].toLowerCase(Locale.US)) &&
								p.getLastName().toLowerCase(Locale.US).contains(tokens[1].toLowerCase(Locale.US)))) {

					// A participant is listed only if at least one badge passes isSelectable.
					boolean hasSelectableBadge = false;
					for (EventAttribute badge : p.getBadges()) {
						hasSelectableBadge = hasSelectableBadge || isSelectable(badge);
					}
					if (hasSelectableBadge) {
						adapter.add(p);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sums each member's count of visible-type badges with the given flag. It needs event to be
	 * non-null.
	 */
	private int countBadges(int type) {
		int count = 0;
		for (Participant p : event.getTeamMembers()) {
			count += p.countBadges(Skin.getTeamLeaderVisibleBadgeTypes(), type);
		}
		return count;
	}

	private int getSelectedSegment() {
		// Any other checked id, including none, falls back to segment 0.
		return segmentedGroup.getCheckedRadioButtonId() == IdResources.tl_seg_0 ? 0 : (segmentedGroup
				.getCheckedRadioButtonId() == IdResources.tl_seg_1 ? 1 : 0);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		refreshList();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == IdResources.tl_select_button) {
			// Logs cancel or select according to the mode before it is toggled.
			AnalyticsHelper.logEvent(selectMode ? TrackActivity.TeamLeaderCancel : TrackActivity.TeamLeaderSelect, event);
			toggleSelectMode();
		}
		else if (id == IdResources.tl_search_button) {
			int visibility = searchFrame.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
			searchFrame.setVisibility(visibility);
			// Hiding the search frame clears the text, which fires onTextChanged and restores the
			// unfiltered list.
			if (visibility == View.GONE) {
				searchText.setText("");
			}
		}
		else if (id == IdResources.tl_all_button) {
			AnalyticsHelper.logEvent(TrackActivity.TeamLeaderAll, event);
			// Selects every selectable badge across all team members, including those hidden by
			// the search filter.
			selectedBadges.clear();
			for (Participant p : event.getTeamMembers()) {
				for (EventAttribute badge : p.getBadges()) {
					if (isSelectable(badge)) {
						selectedBadges.add(badge);
					}
				}
			}
			updateMarkButton();
			setBadgesAlpha(1f);
		}
		else if (id == IdResources.tl_none_button) {
			AnalyticsHelper.logEvent(TrackActivity.TeamLeaderNone, event);
			selectedBadges.clear();
			updateMarkButton();
			setBadgesAlpha(0.3f);
		}
		else if (id == IdResources.tl_mark_button) {
			AnalyticsHelper.logEvent(TrackActivity.TeamLeaderMark, event);
			if (selectMode) {
				// Moving badges from segment 1 back to flag 0 asks for confirmation first, while
				// segment 0 marks at once. Outside select mode the button does nothing.
				if (getSelectedSegment() == 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder
							.setTitle("Confirm Change")
							.setMessage(
									"Are you sure you want to revert the selected items to the " + Skin.getFlagLabel(0)
											+ " state?")
							.setPositiveButton(ResourceIds.OK, confirmListener)
							.setNegativeButton(ResourceIds.Cancel, confirmListener)
							.create().show();
				} else {
					markSelected();
				}
			}
		}
		else {
			// Tapping a badge outside select mode first enters it, which clears the selection and
			// dims all badges. Then this badge is toggled in or out.
			if (!selectMode) {
				toggleSelectMode();
			}

			EventAttribute badge = (EventAttribute) view.getTag(IdResources.tl_tag_badge_id);
			if (!selectedBadges.contains(badge)) {
				setViewAlpha(view, 1f);
				selectedBadges.add(badge);
			} else {
				setViewAlpha(view, 0.3f);
				selectedBadges.remove(badge);
			}
			updateMarkButton();
		}
	}

	static void setViewAlpha(View view, float alpha) {
		// A zero-duration AlphaAnimation with fillAfter holds the view at the given alpha until
		// the next call replaces the animation.
		AlphaAnimation anim = new AlphaAnimation(alpha, alpha);
		anim.setDuration(0);
		anim.setFillAfter(true);
		view.startAnimation(anim);
	}

}
