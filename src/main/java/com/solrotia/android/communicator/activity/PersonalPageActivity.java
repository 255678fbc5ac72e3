package com.solrotia.android.communicator.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.solrotia.android.communicator.IdResources;
import com.solrotia.android.communicator.LayoutIds;
import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.domain.Event;
import com.solrotia.android.communicator.util.AnalyticsHelper;

/**
 * Shows an event's personal page and lets the user edit its text and image. Behaviour depends on
 * state: back and cancel only leave editing when not in PREVIEW. Buttons stay disabled and content
 * hidden until enableControls is called.
 */
public class PersonalPageActivity extends Activity implements OnClickListener {
	Resources resources;
	private String eventIdKey, resultKey, takePhotoValue, chooseExistingValue;
	int eventId;
	Event event;	
	Uri imageUri;
	Bitmap previousBitmap;

	ProgressDialog progressDialog;

	View cameraButton, editButton, previewButton, actionBarSaveCancel;
	private View saveButton, cancelButton;
	Animation fadeIn;
	
	public enum ActivityState {
		PREVIEW, TEXT_EDIT, PHOTO_EDIT
	}
	
	PersonalPageActivity.ActivityState state = ActivityState.PREVIEW;
	
	private ViewSwitcher headerSwitcher, subheaderSwitcher, mediaCaptionSwitcher, storySwitcher;
	ViewSwitcher imageSwitcher;
	
	EditText headerEdit, subheaderEdit, mediaCaptionEdit, storyEdit;

	View mainContent;
	
	TextView pageHeader;
	private TextView headerText, subheaderText, mediaCaptionText, storyText;
	
	ImageView finalImageView;
	
	/**
	 * Converts an EXIF orientation value into a rotation in degrees.
	 */
	static int getImageRotation(int orientation) {
		// Maps EXIF orientation 6 to 90, 3 to 180 and 8 to 270. Every other value gives 0,
		// including the mirrored values 2, 4, 5 and 7.
		return orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
	}
	
	/**
	 * Copies the event's text values into the edit text controls.
	 */
	final void fillEditFields() {
		headerEdit.setText(event.personalPage.header);
		subheaderEdit.setText(event.personalPage.subheader);
		mediaCaptionEdit.setText(event.personalPage.mediaCaption);
		storyEdit.setText(event.personalPage.story);
	}
	
	/**
	 * Creates the progress dialog with the given message, or updates the message of the existing one.
	 */
	static void setProgressMessage(PersonalPageActivity activity, String message) {
		// The first call creates the dialog and later calls only change its message. It is not
		// cancelable, and this method does not show it.
		if (activity.progressDialog == null) {
			ProgressDialog dialog = new ProgressDialog(activity);
			dialog.setMessage(message);
			dialog.setIndeterminate(false);
			dialog.setCancelable(false);
			activity.progressDialog = dialog;
		} else {
			activity.progressDialog.setMessage(message);
		}
	}
	
	/**
	 * Called when the user finishes editing their text media/caption.
	 * 
	 * @param save true if the user clicked the save button, false if the user clicked the cancel button.
	 */
	private void handleEditResult(Boolean save) {
		// When saving text, StorySaveTask runs only if something changed; otherwise a toast
		// appears and editing ends. Cancelling with changes asks for confirmation first.
		if (state == ActivityState.TEXT_EDIT) {
			if (save) {
				if (hasTextChanges()) {
					// text has changed so save it
					new StorySaveTask(this).execute();
				} else {
					Toast.makeText(PersonalPageActivity.this, ResourceIds.ppa_save_not_necessary, Toast.LENGTH_SHORT).show();
					exitTextEdit();
				}
			} else {
				// they cancelled, check if there are changes
				if (hasTextChanges()) {				
					Builder confirmDialogBuilder = new AlertDialog.Builder(PersonalPageActivity.this)
						.setTitle(ResourceIds.ppa_cancel_edit_title)
						.setMessage(ResourceIds.ppa_cancel_edit_body)
						.setPositiveButton(ResourceIds.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								exitTextEdit();
								// Reloads the edit fields from the event so the discarded edits do
								// not reappear next time.
								fillEditFields();
							}
						})
						.setNegativeButton(ResourceIds.Cancel, null);
					
					confirmDialogBuilder.create().show();
				} else {
					exitTextEdit();
				}
			}

		} else if (state == ActivityState.PHOTO_EDIT) {
			if (save) {
				// save the new image
				new PhotoSaveTask(this).execute(imageUri);
			} else {
				// we need to decide if the change was cancelled or all pictures have been removed
				if (previousBitmap != null) {
					finalImageView.setImageBitmap(previousBitmap);
				} else {
					imageSwitcher.showPrevious();
				}

				// they clicked cancel
				actionBarSaveCancel.setVisibility(View.GONE);
				state = ActivityState.PREVIEW;
			}
		}
	}
	
	/**
	 * Fills the page with the preview text data.
	 */
	final void bindPreviewText() {
		// A null header or story becomes empty text. An empty subheader or caption hides its whole
		// switcher instead, and a non-empty one shows it again. Text is rendered as HTML.
		if (event.personalPage != null && event.personalPage.header != null) {
			headerText.setText(Html.fromHtml(event.personalPage.header));
		} else {
			headerText.setText("");
		}
		
		if (event.personalPage.subheader == null || event.personalPage.subheader.equals("")) {
			subheaderSwitcher.setVisibility(View.GONE);
		} else {
			subheaderText.setText(Html.fromHtml(event.personalPage.subheader));
			subheaderSwitcher.setVisibility(View.VISIBLE);
		}
		
		if (event.personalPage.mediaCaption == null || event.personalPage.mediaCaption.equals("")) {
			mediaCaptionSwitcher.setVisibility(View.GONE);
		} else {
			mediaCaptionText.setText(Html.fromHtml(event.personalPage.mediaCaption));
			mediaCaptionSwitcher.setVisibility(View.VISIBLE);
		}
		
		if (event.personalPage != null && event.personalPage.story != null) {
			storyText.setText(Html.fromHtml(event.personalPage.story));
		} else {
			storyText.setText("");
		}
	}
	
	/**
	 * Shows the loaded event data on the page and starts loading its image.
	 */
	static void showLoadedPage(PersonalPageActivity activity) {
		// The header, preview text and edit fields are filled from the event before the image
		// download starts.
		activity.pageHeader.setText(activity.event.participantName
				+ activity.getString(ResourceIds.ppa_so_and_sos_personal_donation_page_suffix));
		activity.bindPreviewText();
		activity.fillEditFields();
		new ImageDownloadTask(activity).execute(activity.event.personalPage.imageUrl);
	}
	
	/**
	 * Exits the TEXT_EDIT state.
	 * 
	 */
	final void exitTextEdit() {
		// The guard matters because each showNext toggles a two-child switcher. Running this
		// outside TEXT_EDIT would flip the views back to their edit children.
		if (state == ActivityState.TEXT_EDIT) {
			state = ActivityState.PREVIEW;
			
			actionBarSaveCancel.setVisibility(View.GONE);
			headerSwitcher.showNext();
			subheaderSwitcher.showNext();
			mediaCaptionSwitcher.showNext();
			storySwitcher.showNext();
			// hides again an empty subheader or caption shown for editing
			bindPreviewText();

			// hide the keyboard
			InputMethodManager imm = (InputMethodManager)getSystemService(
				      INPUT_METHOD_SERVICE);
				// Any view in this window works here; the cancel button's token is only used to
				// find the window.
				imm.hideSoftInputFromWindow(cancelButton.getWindowToken(), 0);
		}
	}
	
	/**
	 * Enables the page buttons and shows the main content.
	 */
	static void enableControls(PersonalPageActivity activity) {
		activity.cameraButton.setEnabled(true);
		activity.editButton.setEnabled(true);
		activity.previewButton.setEnabled(true);
		activity.mainContent.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Compares the text values in the event with the text values currently in the edit text controls.
	 * 
	 * @return true if edit text has changed from the event
	 */
	private Boolean hasTextChanges() {
		// A null event field shows as an empty edit box (fillEditFields), so it matches empty text.
		if (headerEdit.getText().toString().equals(event.personalPage.header == null ? "" : event.personalPage.header) &&
				subheaderEdit.getText().toString().equals(event.personalPage.subheader == null ? "" : event.personalPage.subheader) &&
				mediaCaptionEdit.getText().toString().equals(event.personalPage.mediaCaption == null ? "" : event.personalPage.mediaCaption) &&
				storyEdit.getText().toString().equals(event.personalPage.story == null ? "" : event.personalPage.story)) {
			return false;
		}

		return true;
	}
	
	private void launchPhotoPicker() {
		Intent intent = new Intent();
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// Request code 1 marks a gallery pick in onActivityResult. Code 0 is the new/existing
		// chooser.
		startActivityForResult(
                Intent.createChooser(intent, getString(ResourceIds.ppa_choose_existing_image_header)),
                1
        );
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so backing out of the picker changes nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				// we came back from the new/existing activity
				String choice = data.getExtras().getString(resultKey);
				if (choice.equals(chooseExistingValue)) {
					launchPhotoPicker();
				} else if (choice.equals(takePhotoValue)) {
					Toast.makeText(PersonalPageActivity.this, "NEED TO IMPLEMENT TAKING PHOTO W/ CAMERA", Toast.LENGTH_SHORT).show();
				}
	    	} else if (requestCode == 1) {
	        	// the user picked from the gallery
	        	new GalleryImageTask(this).execute(data.getData());
	        }
		}
	}
	
	/**
	 * Occurs when the user presses back. Checks to see if they are currently editing.
	 */
	@Override
	public void onBackPressed() {
	    // Back during an edit acts like the cancel button. With unsaved text changes, that means
	    // the confirmation dialog.
	    if (state == ActivityState.PREVIEW) {
	    	// not editing, they will exit
	    	super.onBackPressed();
	    } else {
	    	// they are currently in edit, treat this as if they clicked the cancel button
	    	handleEditResult(false);
	    }
	}

	@Override
	public void onClick(View clicked) {
		int clickedId = clicked.getId();
		
		if (clickedId == IdResources.pp_edit_btn) { // edit btn
			// Edit is accepted only from PREVIEW, so a second tap cannot flip the switchers back
			// mid-edit.
			if (state == ActivityState.PREVIEW) { // only allow edit button in preview state
				state = ActivityState.TEXT_EDIT;
				actionBarSaveCancel.startAnimation(fadeIn);
				actionBarSaveCancel.setVisibility(View.VISIBLE);
				// an empty subheader or caption is hidden in preview; its field must show to be edited
				subheaderSwitcher.setVisibility(View.VISIBLE);
				mediaCaptionSwitcher.setVisibility(View.VISIBLE);
				headerSwitcher.showNext();
				subheaderSwitcher.showNext();
				mediaCaptionSwitcher.showNext();
				storySwitcher.showNext();
			}
		} else if (clickedId == IdResources.pp_camera_btn) { // camera btn
			startActivityForResult(new Intent(this, NewExistingPhotoChooserActivity.class), 0);
		} else if (clickedId == IdResources.pp_preview_btn) { // preview btn
			// The event's personalPageUrl is parsed as a URI and opened with ACTION_VIEW.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(event.personalPageUrl)));

		} else if (clickedId == IdResources.pp_actionbar_save_btn) { // save btn
						handleEditResult(true);
					} else if (clickedId == IdResources.pp_actionbar_cancel_btn) { // cancel btn
						handleEditResult(false);
					}
				}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		resources = this.getResources();
		eventIdKey = resources.getString(ResourceIds._EXTRA_EVENT_ID);
		resultKey = resources.getString(ResourceIds._EXTRA_NEPCA_RESULT);
		takePhotoValue = resources.getString(ResourceIds.nepca_take_photo);
		chooseExistingValue = resources.getString(ResourceIds.nepca_choose_existing);
		
		setContentView(LayoutIds.screen_personalpage);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras, or without this key, eventId stays 0.
			eventId = extras.getInt(eventIdKey);
		}
		
		cameraButton = findViewById(IdResources.pp_camera_btn);
		cameraButton.setOnClickListener(this);
		
		editButton = findViewById(IdResources.pp_edit_btn);
		editButton.setOnClickListener(this);
		
		saveButton = findViewById(IdResources.pp_actionbar_save_btn);
		saveButton.setOnClickListener(this);
		
		cancelButton = findViewById(IdResources.pp_actionbar_cancel_btn);
		cancelButton.setOnClickListener(this);
		
		previewButton = findViewById(IdResources.pp_preview_btn);
		previewButton.setOnClickListener(this);
		
		actionBarSaveCancel = findViewById(IdResources.actionbarsavecancel);

		fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		
		headerSwitcher = (ViewSwitcher)findViewById(IdResources.pp_switch1);
		subheaderSwitcher = (ViewSwitcher)findViewById(IdResources.pp_switch2);
		mediaCaptionSwitcher = (ViewSwitcher)findViewById(IdResources.pp_switch3);
		storySwitcher = (ViewSwitcher)findViewById(IdResources.pp_switch4);
		imageSwitcher = (ViewSwitcher)findViewById(IdResources.pp_image_switcher);
		
		mainContent = findViewById(IdResources.pp_main_content);
				
		pageHeader = (TextView)findViewById(IdResources.pp_page_header);
		headerText = (TextView)findViewById(IdResources.pp_header_text);
		subheaderText = (TextView)findViewById(IdResources.pp_subheader_text);
		finalImageView = (ImageView)findViewById(IdResources.pp_final_image_view);
		mediaCaptionText = (TextView)findViewById(IdResources.pp_mediacaption_text);
		storyText = (TextView)findViewById(IdResources.pp_story_text);
		
		headerEdit = (EditText)findViewById(IdResources.pp_header_edit);
		subheaderEdit = (EditText)findViewById(IdResources.pp_subheader_edit);
		mediaCaptionEdit = (EditText)findViewById(IdResources.pp_mediacaption_edit);
		storyEdit = (EditText)findViewById(IdResources.pp_story_edit);
		
		// Controls stay disabled until enableControls, so nothing reads event before it has been
		// loaded.
		cameraButton.setEnabled(false);
		editButton.setEnabled(false);
		previewButton.setEnabled(false);
		mainContent.setVisibility(View.INVISIBLE);

		// Loading starts only after every view has been looked up.
		new PersonalPageLoadTask(this).execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsHelper.logScreen("personal-page");
	}
}
