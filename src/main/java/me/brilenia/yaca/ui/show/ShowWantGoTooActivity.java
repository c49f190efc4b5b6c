/*
 * Supplies a fixed page title and the act_show_want_too layout to BaseActivity through the
 * overridden getters, while the request callbacks, listener setup and UI init hooks have empty
 * bodies.
 */
package me.brilenia.yaca.ui.show;

import android.os.Bundle;

import me.brilenia.yaca.R;
import me.brilenia.yaca.ui.BaseActivity;

/**
 * 也想去
 */
public class ShowWantGoTooActivity extends BaseActivity {

	@Override
	public void OnRequestSucced(String requestKey, Object data) {
		
	}

	@Override
	public void onRequestFailed(String requestKey, Object data) {
		
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		
	}

	@Override
	protected String getPageTitle() {
		return "也想去";
	}

	@Override
	protected int getContentRes() {
		return R.layout.act_show_want_too;
	}

	@Override
	protected void initListener() {
		
	}

	@Override
	protected void initUI() {
		
	}

}
