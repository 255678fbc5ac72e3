package com.solrotia.android.communicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import com.solrotia.android.communicator.activity.LauncherActivity;
import com.solrotia.android.communicator.activity.NewExistingPhotoChooserActivity;
import com.solrotia.android.communicator.activity.PersonalPageActivity;
import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.domain.Event;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StandInServer;

/** alice's personal page on the platform (stubs/server-data.json): its text and its photo, edited and saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // MediaStore's picture decoder here takes the picture sizes given to ShadowBitmapFactory
public class PersonalPageTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StandInServer.start();
		StandInServer.reset();
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// Starting the launcher once before each test stores the app info, as a first run does,
		// before any screen is opened.
		Robolectric.buildActivity(LauncherActivity.class).setup();
	}

	private static PersonalPageActivity open(int row) {
		// Opens the page screen for the given stored event row through TeamTest's shared helper.
		return TeamTest.open(PersonalPageActivity.class, row);
	}

	private static String text(Activity a, int id) {
		return DashboardTest.text(a, id);
	}

	/** Whether the badge service holds this badge for alice's walk. */
	private static boolean earned(int badge) throws Exception {
		// The commas on both sides keep badge 3 from matching 13 or 31. This relies on the earned
		// text wrapping every id in commas.
		return DashboardTest.earned().contains("," + badge + ",");
	}

	private static JSONObject page() throws Exception {
		// Scans the dump's registrations for event 4001 and user 1001. It throws AssertionError
		// when none is found, so a missing record fails the test instead of yielding null.
		JSONArray regs = new JSONObject(StandInServer.dump()).getJSONArray("registrations");
		for (int i = 0; i < regs.length(); i++)
			if (regs.getJSONObject(i).getInt("event") == 4001 && regs.getJSONObject(i).getInt("user") == 1001) return regs.getJSONObject(i);
		throw new AssertionError();
	}

	@Test
	public void pageTextIsEditedSavedToThePlatformAndEarnsTheAuthorBadge() throws Exception {
		int row = TeamTest.signedIn(context);
		PersonalPageActivity page = open(row);
		assertEquals("Walking for healthy hearts", text(page, R.id.pp_header_text));
		assertEquals("Join me on April 18", text(page, R.id.pp_subheader_text));
		assertEquals("Me at last year's walk", text(page, R.id.pp_mediacaption_text));
		assertEquals("My father's heart surgery saved his life. I walk so others get the same chance.", text(page, R.id.pp_story_text));

		// Only the header and story are changed in edit mode, so the saved caption must be the one
		// the page already had.
		page.findViewById(R.id.pp_edit_btn).performClick();
		((EditText) page.findViewById(R.id.pp_header_edit)).setText("Walking again");
		((EditText) page.findViewById(R.id.pp_story_edit)).setText("Second year for healthy hearts.");
		page.findViewById(R.id.pp_actionbar_save_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Walking again", text(page, R.id.pp_header_text));
		assertEquals("Second year for healthy hearts.", page().getString("story"));
		assertEquals("Walking again", page().getString("header1"));
		assertEquals("Me at last year's walk", page().getString("caption"));
		// Saving changed text earns the AUTHOR badge, id 3.
		assertEquals(true, earned(3)); // AUTHOR

		// the text the platform keeps comes back with the next refresh
		assertEquals(Event.EventRefreshStatus.SUCCESS,
				new DAO(context).getEvent(row).refresh(context));
		// Reopening the page after the refresh must show the story saved above.
		assertEquals("Second year for healthy hearts.", text(open(row), R.id.pp_story_text));
	}

	/** Saving unchanged text sends nothing; cancelling a change, once confirmed, puts the page's text back. */
	@Test
	public void unchangedTextIsNotSentAndACancelledEditIsUndone() throws Exception {
		int row = TeamTest.signedIn(context);
		PersonalPageActivity page = open(row);
		page.findViewById(R.id.pp_edit_btn).performClick();
		// Saving with nothing changed only shows a toast, and nothing is uploaded.
		page.findViewById(R.id.pp_actionbar_save_btn).performClick();
		assertEquals(context.getString(R.string.ppa_save_not_necessary), ShadowToast.getTextOfLatestToast());

		page.findViewById(R.id.pp_edit_btn).performClick();
		((EditText) page.findViewById(R.id.pp_header_edit)).setText("Never mind");
		page.findViewById(R.id.pp_actionbar_cancel_btn).performClick();
		// Cancelling with a change asks for confirmation, and the positive button discards the
		// edit.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The edit field goes back to the stored header. The server still holds that header, and
		// badge 3 was not earned.
		assertEquals("Walking for healthy hearts", text(page, R.id.pp_header_edit));
		assertEquals("Walking for healthy hearts", page().getString("header1"));
		assertEquals(false, earned(3));
	}

	/** A page without a subheader: its field opens for editing, and the subheader saved then shows. */
	@Test
	public void anEmptySubheaderCanBeEditedAndShowsOnceSaved() throws Exception {
		int row = TeamTest.signedIn(context);
		DAO dao = new DAO(context);
		Event walk = dao.getEvent(row);
		// Blanking the subheader and saving makes the stored page one that has no subheader.
		walk.personalPage.subheader = "";
		walk.save(dao);
		PersonalPageActivity page = open(row);
		View subheader = page.findViewById(R.id.pp_switch2);
		// In view mode an empty subheader's switcher is hidden.
		assertEquals(View.GONE, subheader.getVisibility());

		page.findViewById(R.id.pp_edit_btn).performClick();
		// Edit mode shows the switcher so the subheader can be filled in.
		assertEquals(View.VISIBLE, subheader.getVisibility());
		((EditText) page.findViewById(R.id.pp_subheader_edit)).setText("Join me in April");
		page.findViewById(R.id.pp_actionbar_save_btn).performClick();
		ShadowLooper.idleMainLooper();
		// After a non-empty subheader is saved, the switcher stays visible in view mode.
		assertEquals(View.VISIBLE, subheader.getVisibility());
		assertEquals("Join me in April", text(page, R.id.pp_subheader_text));
	}

	@Test
	public void anExistingPhotoIsRotatedScaledUploadedAndShown() throws Exception {
		// a camera picture, 1200 x 800, taken with the phone turned (EXIF orientation 6: rotate 90 degrees)
		File picture = File.createTempFile("walk", ".jpg");
		// The test runs on the JVM, so ImageIO writes a real JPEG file and ExifInterface then sets
		// its orientation tag.
		ImageIO.write(new BufferedImage(1200, 800, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		ExifInterface exif = new ExifInterface(picture.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		exif.saveAttributes();
		// In LEGACY graphics mode, BitmapFactory reports the sizes hinted here for this Uri
		// instead of reading the pixels.
		ShadowBitmapFactory.provideWidthAndHeightHints(Uri.fromFile(picture), 1200, 800); // the host's image decoder

		int row = TeamTest.signedIn(context);
		PersonalPageActivity page = open(row);
		// The page already shows a photo before any change is made.
		assertNotNull(((ImageView) page.findViewById(R.id.pp_final_image_view)).getDrawable());

		// camera button: new or existing picture?
		page.findViewById(R.id.pp_camera_btn).performClick();
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(NewExistingPhotoChooserActivity.class.getName(), chooser.getComponent().getClassName());
		// The chooser is built as its own activity, and the result it sets after the
		// existing-picture tap is handed back to the page as onActivityResult would.
		NewExistingPhotoChooserActivity nepca = Robolectric.buildActivity(NewExistingPhotoChooserActivity.class, chooser).setup().get();
		nepca.findViewById(R.id.nepca_existing_btn).performClick();
		shadowOf(page).receiveResult(chooser, shadowOf(nepca).getResultCode(), shadowOf(nepca).getResultIntent());

		// the gallery
		Intent gallery = shadowOf(page).getNextStartedActivity();
		// The page starts a chooser that wraps a GET_CONTENT intent, and the inner intent is read
		// from EXTRA_INTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// The gallery's answer is simulated with the picture file's Uri.
		shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ShadowLooper.idleMainLooper();
		Bitmap preview = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.pp_final_image_view)).getDrawable()).getBitmap();
		// Orientation 6 turns the 1200 x 800 picture, so the preview is 800 wide and 1200 high.
		assertEquals(800, preview.getWidth());
		assertEquals(1200, preview.getHeight());

		page.findViewById(R.id.pp_actionbar_save_btn).performClick();
		ShadowLooper.idleMainLooper();
		// Uploading the photo earns the PHOTOG badge, id 4, and sets the registration's image
		// path.
		assertEquals(true, earned(4)); // PHOTOG
		assertEquals("/photos/4001-1001-1.jpg", page().getString("image"));

		// the page, opened again, shows the uploaded photo: longest side scaled to 600, turned upright
		Bitmap shown = ((BitmapDrawable) ((ImageView) open(row).findViewById(R.id.pp_final_image_view)).getDrawable()).getBitmap();
		// The longest side is scaled to 600: the 1200 side becomes 600 and the 800 side becomes
		// 800 * 600 / 1200 = 400, giving 400 wide once upright.
		assertEquals(400, shown.getWidth());
		assertEquals(600, shown.getHeight());
	}

	/** The gallery hands back a content address, not a file path: the photo saved is still turned upright. */
	@Test
	public void aGalleryPhotoByContentAddressIsSavedUpright() throws Exception {
		File picture = File.createTempFile("walk", ".jpg");
		ImageIO.write(new BufferedImage(1200, 800, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		ExifInterface exif = new ExifInterface(picture.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		exif.saveAttributes();
		// The file's bytes are served by the content resolver for a content Uri, so the page can
		// only reach the picture as a stream, not as a path. The size hints are given for that
		// Uri.
		byte[] bytes = Files.readAllBytes(picture.toPath());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(context.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(bytes));
		ShadowBitmapFactory.provideWidthAndHeightHints(photo, 1200, 800);

		int row = TeamTest.signedIn(context);
		PersonalPageActivity page = open(row);
		page.findViewById(R.id.pp_camera_btn).performClick();
		Intent chooser = shadowOf(page).getNextStartedActivity();
		NewExistingPhotoChooserActivity nepca = Robolectric.buildActivity(NewExistingPhotoChooserActivity.class, chooser).setup().get();
		nepca.findViewById(R.id.nepca_existing_btn).performClick();
		shadowOf(page).receiveResult(chooser, shadowOf(nepca).getResultCode(), shadowOf(nepca).getResultIntent());
		// The gallery result goes straight back with the content Uri, without checking the gallery
		// intent as the previous test does.
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
		ShadowLooper.idleMainLooper();
		// the preview is upright too
		assertEquals(800, ((BitmapDrawable) ((ImageView) page.findViewById(R.id.pp_final_image_view)).getDrawable()).getBitmap().getWidth());
		page.findViewById(R.id.pp_actionbar_save_btn).performClick();
		ShadowLooper.idleMainLooper();

		Bitmap shown = ((BitmapDrawable) ((ImageView) open(row).findViewById(R.id.pp_final_image_view)).getDrawable()).getBitmap();
		// The same 400 x 600 as from a file path, so rotation also works when the picture is read
		// as a stream.
		assertEquals(400, shown.getWidth());
		assertEquals(600, shown.getHeight());
	}
}
