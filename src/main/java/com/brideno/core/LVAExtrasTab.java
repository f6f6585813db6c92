/*
 * A row tap stores the highlighted row index statically in LVAExtrasViewArrayAdapter. The action
 * methods then act on videos at that index. showVideos rereads the data file and rebuilds the
 * adapter, so it can run only after onCreateView has made the list. Actions that change purchase
 * or download state call it so the rows show the new state.
 */
package com.brideno.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Extras: lists tabNdata with LVAExtrasViewArrayAdapter. Tapping a row highlights it, and the
 * buttons of its overlay call the members below for the highlighted video.
 */
public class LVAExtrasTab extends Fragment {

	/**
	 * Selects tabNdata. It must be set before the view is created, otherwise tab0data is read.
	 */
	private int position;
	private LVAVideo[] videos;
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
				// The highlight lives in the adapter class rather than in this tab.
				// notifyDataSetChanged redraws the rows so the overlay follows the tapped row.
				LVAExtrasViewArrayAdapter.setHighlightedItem(row);
				((ArrayAdapter<?>) parent.getAdapter()).notifyDataSetChanged();
			}
		});
		showVideos();
		return listView;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	void showVideos() {
		// Reassigned on every rebuild, so the adapter's static reference is always the tab that
		// built the list most recently.
		LVAExtrasViewArrayAdapter.extrasTab = this;
		// New LVAVideo objects are needed because each one reads its purchased flag only when
		// constructed.
		videos = LVATabUtilities.readVideoVariables(getActivity(), "tab" + position + "data");
		int[] screenSize = LVATabUtilities.getScreenSize(getActivity());
		listView.setAdapter(new LVAExtrasViewArrayAdapter(getActivity(), videos, screenSize[0], screenSize[1]));
	}

	private LVAVideo highlightedVideo() {
		return videos[LVAExtrasViewArrayAdapter.getHighlightedItem()];
	}

	public void purchaseVideo() {
		// The list is rebuilt only on a confirmed purchase. A refusal has already been reported by
		// purchaseVideo.
		if (LVATabUtilities.purchaseVideo(getActivity(), highlightedVideo())) {
			showVideos();
		}
	}

	public void streamVideo() {
		LVATabUtilities.streamVideo(getActivity(), highlightedVideo());
	}

	public void startDownload() {
		LVATabUtilities.downloadVideo(getActivity(), highlightedVideo(), new Runnable() {
			@Override
			public void run() {
				// The callback runs later on the UI thread, by which time this tab may be detached
				// and getActivity would return null.
				if (isAdded()) {
					showVideos();
				}
			}
		});
	}

	public void playVideoFromFile() {
		LVATabUtilities.playVideoFromFile(getActivity(), highlightedVideo());
	}

	public void deleteVideo() {
		LVATabUtilities.deleteVideo(getActivity(), highlightedVideo());
		// The list is rebuilt so the row reflects that the downloaded file is gone.
		showVideos();
	}

	public void shareVideo() {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, highlightedVideo().getDisplayName());
		// The text joins the display name and the low-definition stream address with " - ".
		share.putExtra(Intent.EXTRA_TEXT, highlightedVideo().getDisplayName() + " - " + highlightedVideo().getStreamLD());
		startActivity(Intent.createChooser(share, "Share " + highlightedVideo().getDisplayName()));
	}
}
