/*
 * Saves a picked photo to the event. It loads the bitmap from the URI, scales it so the longer
 * side is at most Skin.getMaxEmailTeamLength(), rotates it by EXIF, compresses it to JPEG and
 * hands the bytes to event.storeImage. A successful store also logs analytics and awards the
 * PHOTOG badge. onPostExecute then starts a PersonalPageRefreshTask, hides the save/cancel bar and
 * returns to PREVIEW. The progress dialog opened in onPreExecute is cancelled on both outcomes.
 */
package com.solrotia.android.communicator.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.domain.CwsAO;
import com.solrotia.android.communicator.domain.Event;
import com.solrotia.android.communicator.util.AnalyticsHelper;
import com.solrotia.android.communicator.util.Skin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class PhotoSaveTask extends AsyncTask<Uri, Void, Boolean> {
    Event event;
    final PersonalPageActivity activity;
    
    PhotoSaveTask(final PersonalPageActivity activity) {
        super();
        this.activity = activity;
    }
    
    protected void onPreExecute() {
        // Captured on the main thread; storeImage uses this reference, while the analytics and
        // badge calls read activity.event again.
        event = activity.event;
        PersonalPageActivity.setProgressMessage(activity,
                activity.getString(ResourceIds.ppa_photo_progress_dialog_save));
        activity.progressDialog.show();
    }
    
    protected Boolean doInBackground(Uri... uris) {
        boolean success = false;
        
        Uri uri = uris[0];

        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(
                    activity.getContentResolver(), uri);
        } catch (Exception e) {
            // A bitmap that cannot be loaded fails at once, with no scaling or storing.
            return false;
        }

        // Adjust image size down if necessary
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        
        double largestDimension;
        // On a tie, such as a square image, height is used; both sides are equal then.
        if (bitmapWidth > bitmapHeight) {
            largestDimension = bitmapWidth;
        } else {
            largestDimension = bitmapHeight;
        }

        // Scaling keeps the aspect ratio. For example, with a limit of 1000, a 3000x2000 image
        // gives width 3000/3000*1000 = 1000 and height 2000/3000*1000 = 666.67, which truncates to
        // 666. An image already within the limit is left unscaled.
        if (largestDimension > Skin.getMaxEmailTeamLength()) {
            bitmapWidth = (int) ((bitmapWidth / largestDimension) * Skin.getMaxEmailTeamLength());
            bitmapHeight = (int) ((bitmapHeight / largestDimension) * Skin.getMaxEmailTeamLength());
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, true);
        }

        // Rotation comes after scaling, so the rotated copy is made from the smaller bitmap; a
        // 90-degree turn swaps the scaled width and height.
        if (uri.getPath() != null) {
            try {
                // Assemble matrix for image transform. EXIF is read through the content resolver,
                // since a gallery's content URI has no file path.
                InputStream exifStream = activity.getContentResolver().openInputStream(uri);
                ExifInterface exif = new ExifInterface(exifStream);
                exifStream.close();
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                int rotation = PersonalPageActivity.getImageRotation(orientation);

                Matrix matrix = new Matrix();
                // Only an EXIF value of 0 skips the copy; ORIENTATION_NORMAL (1) still goes
                // through createBitmap with the rotation from getImageRotation.
                if (orientation != 0.0F) {
                    matrix.preRotate(rotation);
                    // Apply the transform
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), matrix, true);
                }
            } catch (IOException e) {
                /* Ignore */
            }
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The image is always stored as JPEG at quality 100, whatever format the source was.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        // storeImage's result alone decides success; the analytics and badge calls below cannot
        // change it.
        if (event.storeImage(activity.getApplicationContext(), byteArrayOutputStream.toByteArray())) {
            success = true;
        }
        
        // Log photo event and award badge
        if (success) {
            // Analytics and badge errors are swallowed, so a stored photo still reports success.
            try {
                AnalyticsHelper.logEvent(AnalyticsHelper.TrackActivity.PersonalPagePhoto, activity.event);
                (new CwsAO(activity.getApplicationContext())).awardBadge(
                        activity.event,
                        CwsAO.TcBadgeType.PHOTOG.toString());
            } catch (Exception e) {
                // Swallow
            }
        }
        
        return success;
    }

    protected void onPostExecute(Boolean success) {
        if (success) {
            (new PersonalPageRefreshTask(activity)).execute();
            // Hides the save/cancel bar that GalleryImageTask made visible.
            activity.actionBarSaveCancel.setVisibility(View.GONE);
            activity.state = PersonalPageActivity.ActivityState.PREVIEW;
        } else {
            Toast.makeText(
                    activity,
                    ResourceIds.ppa_unable_to_save_photo,
                    Toast.LENGTH_LONG).show();
        }
        
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.cancel();
        }
    }
}
