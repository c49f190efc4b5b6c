/*
 * Shows a screen whose content comes from the act_hot_moments layout and finds a fragment in it by
 * tag, so that back presses go to that fragment first.
 */
package me.brilenia.yaca.ui.momment;

import android.os.Bundle;

import me.brilenia.yaca.R;
import me.brilenia.yaca.ui.BaseActivity;
import me.brilenia.yaca.ui.frag.FragHotMomment;

public class HotMomentsActivity extends BaseActivity {

	FragHotMomment hotFrag = null;

	@Override
	public void OnRequestSucced(String requestKey, Object data) {
	}

	@Override
	public void onRequestFailed(String requestKey, Object data) {
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {

		// The cast assumes the view tagged "fragment" is a FragHotMomment; if the layout holds no
		// such tag, hotFrag stays null.
		hotFrag = (FragHotMomment) getSupportFragmentManager()
				.findFragmentByTag("fragment");

	}

	@Override
	public void onBackPressed() {
		// A false return from onBackPress means the fragment did not use the press, so the normal
		// back behaviour runs.
		if (hotFrag == null || !hotFrag.onBackPress()) {
			super.onBackPressed();
		}
	}

	@Override
	protected String getPageTitle() {
		return "广场";
	}

	@Override
	protected int getContentRes() {
		return R.layout.act_hot_moments;
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initUI() {

	}

}
