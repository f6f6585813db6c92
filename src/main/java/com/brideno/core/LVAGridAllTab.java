package com.brideno.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

/**
 * Video catalogue: lists tabNdata with LVAGridAllArrayAdapter, and each row button does what its
 * label says. Open shows the chapters of a goToAnotherView row, read from the raw file that the
 * row's filename names, until Back.
 */
public class LVAGridAllTab extends Fragment implements View.OnClickListener {

	/** properties_tabN of the tab on screen; LVAGridAllArrayAdapter reads it. */
	static Map<String, String> viewProperties = new HashMap<String, String>();
	private int position;
	private LVAVideo[] videos;
	private ListView listView;
	private Button backButton;
	/** The goToAnotherView row whose chapters are on screen, null while the catalogue is. */
	private LVAVideo chaptersOpen;

	/** Redraws the list on screen when a download lands, so the user stays where they are. */
	private final Runnable redrawListOnScreen = new Runnable() {
		@Override
		public void run() {
			if (isAdded()) {
				if (chaptersOpen == null) {
					showCatalogue();
				} else {
					showChapters(chaptersOpen);
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewProperties = LVATabUtilities.readPropertiesFile(getActivity(), "properties_tab" + position);

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		backButton = new Button(getActivity());
		backButton.setText("Back");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCatalogue();
			}
		});
		layout.addView(backButton);
		listView = new ListView(getActivity());
		layout.addView(listView);

		showCatalogue();
		return layout;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	void showCatalogue() {
		chaptersOpen = null;
		backButton.setVisibility(View.GONE);
		listView.setOnItemClickListener(null);
		videos = LVATabUtilities.readVideoVariables(getActivity(), "tab" + position + "data");
		int[] screenSize = LVATabUtilities.getScreenSize(getActivity());
		listView.setAdapter(new LVAGridAllArrayAdapter(getActivity(), videos, screenSize[0], screenSize[1], viewProperties, position, 0) {
			@Override
			public View getView(int row, View convertView, ViewGroup parent) {
				View rowView = super.getView(row, convertView, parent);
				rowView.findViewById(R.id.leftButton).setOnClickListener(LVAGridAllTab.this);
				rowView.findViewById(R.id.rightButton).setOnClickListener(LVAGridAllTab.this);
				return rowView;
			}
		});
	}

	/** A row button: its tag starts with the row's position, its label names the action. */
	@Override
	public void onClick(View button) {
		final LVAVideo video = videos[Integer.parseInt(((String) button.getTag()).split("\\|")[0])];
		String label = ((Button) button).getText().toString();
		if (label.equals("Play")) {
			LVATabUtilities.playVideo(getActivity(), video);
		} else if (label.equals("Preview")) {
			LVATabUtilities.previewVideo(getActivity(), video);
		} else if (label.equals("Details")) {
			LVATabUtilities.showDetails(getActivity(), video);
		} else if (label.equals("Download")) {
			LVATabUtilities.downloadVideo(getActivity(), video, redrawListOnScreen);
		} else if (label.equals("Delete")) {
			LVATabUtilities.deleteVideo(getActivity(), video);
			showCatalogue();
		} else if (label.equals("Purchase")) {
			if (LVATabUtilities.purchaseVideo(getActivity(), video)) {
				showCatalogue();
			}
		} else if (label.equals("Open")) {
			showChapters(video);
		}
	}

	/** Tapping a chapter row does the action its icon is tagged with ("position|action"). */
	void showChapters(final LVAVideo item) {
		chaptersOpen = item;
		backButton.setVisibility(View.VISIBLE);
		final LVAVideo[] chapters = LVATabUtilities.readVideoVariables(getActivity(), item.getFilename());
		int[] screenSize = LVATabUtilities.getScreenSize(getActivity());
		listView.setAdapter(new LVAGridChaptersArrayAdapter(getActivity(), chapters, screenSize[0], screenSize[1], viewProperties,
				chapters[0].getPurchased()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int rowPosition, long id) {
				View icon = row.findViewById(R.id.downloadSymbol);
				if (icon.getVisibility() != View.VISIBLE) {
					return;
				}
				String[] tag = ((String) icon.getTag()).split("\\|");
				LVAVideo chapter = chapters[Integer.parseInt(tag[0])];
				if (tag[1].equals("play")) {
					LVATabUtilities.streamVideo(getActivity(), chapter);
				} else if (tag[1].equals("playfromfile")) {
					LVATabUtilities.playVideoFromFile(getActivity(), chapter);
				} else if (tag[1].equals("download")) {
					LVATabUtilities.downloadVideo(getActivity(), chapter, redrawListOnScreen);
				} else if (LVATabUtilities.purchaseVideo(getActivity(), chapter)) {
					showChapters(item);
				}
			}
		});
	}
}
