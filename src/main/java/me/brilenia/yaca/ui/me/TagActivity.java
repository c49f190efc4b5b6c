package me.brilenia.yaca.ui.me;

import android.os.Bundle;

import me.brilenia.yaca.ui.BaseActivity;

/**
 * A BaseActivity subclass with every hook empty: a null title, layout resource id 0, and request
 * callbacks that ignore their results, so it adds no behaviour of its own.
 */
public class TagActivity extends BaseActivity {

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
		return null;
	}

	@Override
	protected int getContentRes() {
		return 0;
	}

	@Override
	protected void initListener() {
		
	}

	@Override
	protected void initUI() {
		
	}
}
