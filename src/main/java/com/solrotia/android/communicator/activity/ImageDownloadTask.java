/*
 * Downloads and decodes an image with a fresh DefaultHttpClient on each run, then shows it in the
 * activity's final image view. The response status code is never checked, so success depends only
 * on whether the body decodes. Unlike the gallery path, it shows no progress dialog and does not
 * keep the previous bitmap.
 */
package com.solrotia.android.communicator.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import com.solrotia.android.communicator.ResourceIds;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

/**
 * Downloads an image over HTTP/1.1 and shows it in the image switcher. Any exception, or a body
 * that is not an image, shows a toast instead.
 */
final class ImageDownloadTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Written in doInBackground and read in onPostExecute only when the result is true.
     */
    Bitmap bitmap;
    final PersonalPageActivity activity;
    
    ImageDownloadTask(final PersonalPageActivity activity) {
        super();
        this.activity = activity;
    }
    
    protected Boolean doInBackground(String... imageUris) {
        try {
            // Only the first argument is used; a missing argument throws inside the try and so
            // becomes false.
            String uri = imageUris[0];
            HttpGet httpRequest;
            httpRequest = new HttpGet(uri);
            HttpParams httpParameters = new BasicHttpParams();
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1); 
            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpResponse response = httpClient.execute(httpRequest);
            HttpEntity entity = response.getEntity();
            // Buffers the whole body in memory, so decodeStream reads from an in-memory copy
            // instead of the live connection.
            BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(entity);
            InputStream imageStream = bufferedEntity.getContent();
            bitmap = BitmapFactory.decodeStream(imageStream);
            // A body that is not an image (such as an error page) decodes to null.
            return bitmap != null;
        } catch (Exception e) {
            // Any exception, including an invalid URI rejected by HttpGet, ends as the failure
            // toast.
            return false;
        }
    }

    protected void onPostExecute(Boolean result) {
        if (result) {
            activity.finalImageView.setImageBitmap(bitmap);
            // showNext is called only from child 0, so a second load while the image is shown does
            // not switch away from it.
            if (activity.imageSwitcher.getDisplayedChild() == 0) {
                activity.imageSwitcher.showNext();
            }
        } else {
            Toast.makeText(activity, ResourceIds.ppa_unable_to_load_image,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
