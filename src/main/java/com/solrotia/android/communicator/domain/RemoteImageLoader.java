package com.solrotia.android.communicator.domain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/**
 * onPreExecute runs on the UI thread and shows a cached file if one exists. Otherwise the download
 * runs in the background and is saved as PNG under the files dir.
 */
public final class RemoteImageLoader extends AsyncTask<Object, Integer, Bitmap>
{
	Context context;
	ImageView imageView;
	String localPath;
	String url;
	Bitmap bitmap;
	private ImageLoadListener listener;
	
	public RemoteImageLoader(ImageView imageView, Context context, String url)
	{
		this.imageView = imageView;
		this.context = context;
		this.url = url;
		this.localPath = null;
		this.bitmap = null;
	}
	
	private boolean notifyListener()
	{
		boolean result = false;
		if (listener != null)
		{
			listener.onImageLoaded();
			result = true;
		}
		return result;
	}
	
	private Bitmap downloadBitmap()
	{
		// url is null after a cache hit, so no download happens and the cached bitmap is returned.
		if (url != null)
		{
			try
			{
				bitmap = BitmapFactory.decodeStream(new URL(url).openStream());
				FileOutputStream fos = null;
				try
				{
					fos = new FileOutputStream(localPath);
					bitmap.compress(CompressFormat.PNG, 100, fos);
					// Same density as the cache path, so both scale alike.
					bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
				}
				catch (Exception e)
				{
				}
				finally
				{
					fos.close();
				}
			}
			catch (Exception e)
			{
			}
		}
		return bitmap;
	}
	
	// Fired before download takes place
	@Override public final void onPreExecute()
	{
		if (url != null)
		{
			String[] tokens = url.split("/");
			// The cache name is the last path segment behind a hash of the whole URL:
			// ".../a/logo.png" maps to "<filesDir>/<hash>-logo.png", so URLs ending alike keep
			// their own files.
			localPath = context.getFilesDir() + "/" + Integer.toHexString(url.hashCode()) + "-" + tokens[tokens.length-1];
			File localFile = new File(localPath);
			if (localFile.exists())
			{
				try
				{
					bitmap = BitmapFactory.decodeFile(localPath);
					bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
					imageView.setImageBitmap(bitmap);
					
					// Destroy the remote URL to avoid any repeats and signal that no need to continue
					this.url = null;
					notifyListener();
				}
				catch (Exception e)
				{
				}	
			}
			else
			{
				// INVISIBLE keeps the layout space. onPostExecute always makes the view visible
				// again.
				imageView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override protected final Bitmap doInBackground(Object... param) { return downloadBitmap(); }
	
	@Override protected final void onPostExecute(Bitmap image)
	{
		// The null url after a cache hit keeps the listener from being told twice.
		if (url != null && image != null)
		{
			imageView.setImageBitmap(image);
			notifyListener();
		}
		imageView.setVisibility(View.VISIBLE);
	}
	
	public final void setListener(ImageLoadListener listener)
		{ this.listener = listener; }
}
