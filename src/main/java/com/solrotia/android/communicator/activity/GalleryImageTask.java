/*
 * Loads an image the user picked from the gallery, rotates it by its EXIF orientation, and puts
 * the activity into photo-edit mode showing it, keeping the bitmap shown before in previousBitmap.
 * The bitmap and uri fields carry the result from the worker thread to onPostExecute. The progress
 * dialog opened in onPreExecute is cancelled in onPostExecute whether or not loading worked.
 */
package com.solrotia.android.communicator.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.solrotia.android.communicator.ResourceIds;

import java.io.IOException;
import java.io.InputStream;

final class GalleryImageTask extends AsyncTask<Uri, Void, Boolean> {
    /**
     * Written in doInBackground and read in onPostExecute only when the result is true.
     */
    Bitmap bitmap;
    Uri uri;
    final PersonalPageActivity activity;
    
    GalleryImageTask(final PersonalPageActivity activity) {
        super();
        this.activity = activity;
    }
    
    protected void onPreExecute() {
        PersonalPageActivity.setProgressMessage(activity,
                activity.getString(ResourceIds.ppa_progress_dialog_image_preview));
        activity.progressDialog.show();
    }

    protected Boolean doInBackground(Uri... uris) {
        uri = uris[0];

        // A null URI counts as failure, so the user gets the "unable to retrieve" toast.
        if (uri == null)
            return false;
        try {
            // Any decode or resolver exception fails the whole task, before EXIF is tried.
            bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
        } catch (Exception e) {
            return false;
        }
        
        // EXIF is read through the content resolver, since a gallery's content URI has no file
        // path. If there is no path or the read fails, the image is kept unrotated and still
        // counts as success.
        if (uri.getPath() != null) {
            try {
                // Assemble matrix for image transform
                InputStream exifStream = activity.getContentResolver().openInputStream(uri);
                ExifInterface exif = new ExifInterface(exifStream);
                exifStream.close();
                // An image with no orientation tag reads as ORIENTATION_NORMAL.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                int rotation = PersonalPageActivity.getImageRotation(orientation);
    
                Matrix matrix = new Matrix();
                // The test is on the EXIF value, not the rotation, so only 0 (undefined) skips the
                // copy; ORIENTATION_NORMAL, which is 1, still goes through createBitmap with
                // whatever rotation getImageRotation returns.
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
        
        return true;
    }

    protected void onPostExecute(Boolean success) {
        if (success) {
            activity.state = PersonalPageActivity.ActivityState.PHOTO_EDIT;
            activity.imageUri = uri;
            // The cast requires finalImageView to hold a BitmapDrawable; the old bitmap is saved
            // before the view is given the new one.
            activity.previousBitmap = ((BitmapDrawable) activity.finalImageView.getDrawable()).getBitmap();
            activity.finalImageView.setImageBitmap(bitmap);
            // showNext is called only from child 0, so picking again while the image child is
            // shown does not switch away from it.
            if (activity.imageSwitcher.getDisplayedChild() == 0) {
                activity.imageSwitcher.showNext();
            }
            activity.actionBarSaveCancel.startAnimation(activity.fadeIn);
            activity.actionBarSaveCancel.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(
                    activity,
                    ResourceIds.ppa_unable_to_retrieve_gallery_image,
                    Toast.LENGTH_LONG).show();
        }
        
        // Runs on both outcomes, closing the dialog onPreExecute opened.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.cancel();
        }
    }
}
