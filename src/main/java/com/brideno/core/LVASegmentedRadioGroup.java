package com.brideno.core;

import android.content.Context;
import android.widget.RadioGroup;

/**
 * A RadioGroup drawn as a segmented control: first, middle and last segments get their own
 * drawables, each telling checked from unchecked.
 */
public class LVASegmentedRadioGroup extends RadioGroup {

	public LVASegmentedRadioGroup(Context context) {
		super(context);
	}

	public void changeButtonsImages() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			if (i == 0) {
				getChildAt(i).setBackgroundResource(R.drawable.segment_radio_left);
			} else if (i == count - 1) {
				getChildAt(i).setBackgroundResource(R.drawable.segment_radio_right);
			} else {
				getChildAt(i).setBackgroundResource(R.drawable.segment_radio_middle);
			}
		}
	}
}
