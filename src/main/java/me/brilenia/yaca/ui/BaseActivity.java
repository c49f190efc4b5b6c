/*
 * Common base for the app's screens. It inflates the subclass layout, injects the annotated view
 * fields, registers the activity with AppManager, sets the title and a default back action,
 * creates the progress dialog, and then calls initChild, initUI and initListener in that order. It
 * also reports resume and pause to the analytics agent, and its load-state helpers switch between
 * loading, failed and content views in the layout.
 */
package me.brilenia.yaca.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import me.brilenia.utils.AppManager;
import me.brilenia.yaca.R;
import me.brilenia.yaca.http.IRequestCallBack;

public abstract class BaseActivity extends FragmentActivity implements IRequestCallBack {

	protected ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentRes());
		// Injection must follow setContentView and come before initChild, because subclasses use
		// their annotated fields in initChild.
		ViewUtils.inject(this);
		AppManager.getInstance().addActivity(this);
		TextView tx_title = (TextView) findViewById(R.id.tx_base_title);
		if (tx_title != null) {
			tx_title.setText(getPageTitle());
		}
		View btnBack = findViewById(R.id.layout_base_back);
		if (btnBack != null) {
			// This default only finishes the activity; a subclass can replace it in initChild,
			// which runs later.
			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
		// Created before initChild so subclasses can use it from their first request; it is not
		// shown here.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.tip_loading));
		initChild(savedInstanceState);
		initUI();
		initListener();

	}

	protected abstract String getPageTitle();

	protected abstract int getContentRes();

	protected abstract void initChild(Bundle savedInstanceState);

	protected abstract void initUI();

	protected abstract void initListener();

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * These helpers require view_loading, view_load_fail and layout_base_content in the layout,
	 * since findViewById would return null and the calls would throw.
	 */
	protected void onLoading() {
		findViewById(R.id.view_loading).setVisibility(View.VISIBLE);
		findViewById(R.id.view_load_fail).setVisibility(View.GONE);
		findViewById(R.id.layout_base_content).setVisibility(View.INVISIBLE);
	}

	protected void onLoaded() {
		findViewById(R.id.view_loading).setVisibility(View.GONE);
		findViewById(R.id.view_load_fail).setVisibility(View.GONE);
		findViewById(R.id.layout_base_content).setVisibility(View.VISIBLE);

	}

	protected void onLoadFailed() {
		((TextView) findViewById(R.id.tx_request_failed_tips)).setText("");
		findViewById(R.id.view_loading).setVisibility(View.GONE);
		findViewById(R.id.view_load_fail).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_base_content).setVisibility(View.INVISIBLE);

	}

	protected void onLoadFailed(String tips) {
		((TextView) findViewById(R.id.tx_request_failed_tips)).setText(tips);
		findViewById(R.id.view_loading).setVisibility(View.GONE);
		findViewById(R.id.view_load_fail).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_base_content).setVisibility(View.INVISIBLE);
	}

	protected void onLoadFailed(Spanned message) {
		((TextView) findViewById(R.id.tx_request_failed_tips)).setText(message);
		findViewById(R.id.view_loading).setVisibility(View.GONE);
		findViewById(R.id.view_load_fail).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_base_content).setVisibility(View.INVISIBLE);
	}

	/**
	 * Attaches the reload listener and tag to the failure view itself, so a tap anywhere on it
	 * retries, then shows it with empty tips.
	 */
	protected void onLoadFailed(View.OnClickListener reload, Object tag) {
		findViewById(R.id.view_load_fail).setOnClickListener(reload);
		findViewById(R.id.view_load_fail).setTag(tag);
		onLoadFailed();
	}

}
