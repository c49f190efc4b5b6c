/*
 * Shows one user's moments by placing a FragMyMomment, given the user id from the "id" extra, into
 * R.id.content. Back presses go to that fragment first.
 */
package me.brilenia.yaca.ui.momment;

import android.os.Bundle;

import me.brilenia.yaca.R;
import me.brilenia.yaca.ui.BaseActivity;
import me.brilenia.yaca.ui.frag.FragMyMomment;

public class PeopelMomentsActivity extends BaseActivity {

	FragMyMomment momentFrag	= null;

	@Override
	public void OnRequestSucced(String requestKey, Object data) {

	}

	@Override
	public void onRequestFailed(String requestKey, Object data) {

	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		// A missing extra gives null, which is passed to the fragment as it is.
		String requestId = getIntent().getStringExtra("id");

		momentFrag = new FragMyMomment();
		momentFrag.setGetUserId(requestId);
		// replace, not add: a list restored after the activity is recreated is taken out first
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, momentFrag).commit();
	}

	@Override
	public void onBackPressed() {
		// When the fragment's onBackPress returns true, the press is consumed and the activity
		// stays open.
		if (momentFrag != null && momentFrag.onBackPress()) {

		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected String getPageTitle() {
		return "个人主页";
	}

	@Override
	protected int getContentRes() {
		return R.layout.act_peopel_moments;
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initUI() {

	}

}
