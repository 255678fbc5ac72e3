/*
 * Expands or collapses a row's detail area when the row is clicked, keeping at most one row
 * expanded by collapsing the previous one. It records the expanded view and its tagged position in
 * the adapter, so getView can expand the row again after recycling. The remote image starts
 * loading on expand.
 */
package com.solrotia.android.communicator.activity;

import android.view.View;
import android.widget.ImageView;

import com.solrotia.android.communicator.R;
import com.solrotia.android.communicator.domain.RemoteImageLoader;
import com.solrotia.android.communicator.util.AnalyticsHelper;
import com.solrotia.android.communicator.util.AnalyticsHelper.TrackActivity;

final class ItemExpandClickListener implements View.OnClickListener {
	final CopilotListAdapter listAdapter;
	
	ItemExpandClickListener(CopilotListAdapter adapter){
		this.listAdapter = adapter;
	}

	@Override
	public final void onClick(View clickedView) {
		
		
		// Clicking the expanded row again collapses it and clears both fields, so getView stops
		// re-expanding it.
		if (this.listAdapter.lastExpandedView == clickedView ){
			
			clickedView.findViewById(R.id.cp_list_item_detail)
			.setVisibility(View.GONE);

			this.listAdapter.lastExpandedView = null;
			this.listAdapter.expandedPosition = null;
			
		} else {

            AnalyticsHelper.logEvent(TrackActivity.FbcopilotExpand, this.listAdapter.activityHolder.event);
			
			// Only the previous view is collapsed here; its row may have scrolled away, but
			// getView hides the detail of any row that is not at expandedPosition.
			if ( this.listAdapter.lastExpandedView != null ){
				this.listAdapter.lastExpandedView.findViewById(R.id.cp_list_item_detail)
					.setVisibility(View.GONE);
			}
			
			clickedView.findViewById(R.id.cp_list_item_detail)
			.setVisibility(View.VISIBLE);
			this.listAdapter.lastExpandedView = clickedView;
			// The tag was set to the position by getView.
			this.listAdapter.expandedPosition = (Integer) clickedView.getTag();


			ImageView image = (ImageView) clickedView
					.findViewById(R.id.cp_list_item_post_image);
			
			// The image is loaded only while still GONE, so it is not fetched again.
			if (image.getVisibility() == View.GONE ){
				new RemoteImageLoader(image, this.listAdapter.getContext(), this.listAdapter.activityHolder.event.facebookImageUrl(this.listAdapter.getContext())).execute();
			}

			
			
		}
		
	}
}
