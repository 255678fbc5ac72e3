/*
 * Callback that RemoteImageLoader calls after it puts a loaded bitmap on its view.
 */
package com.solrotia.android.communicator.domain;

public interface ImageLoadListener
{
	public void onImageLoaded();
}
