/*
 * A page titled as the user's own home page that shows the act_momment_my_index layout. Its
 * request callbacks and setup hooks are empty. onClick opens MommentAddActivity when the clicked
 * view is iv_edit and ignores every other view.
 */
package me.brilenia.yaca.ui.momment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.view.annotation.ViewInject;

import me.brilenia.yaca.R;
import me.brilenia.yaca.ui.BaseActivity;

public class MommentMyIndexActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.iv_more)
	ImageView	iv_more;
	@ViewInject(R.id.iv_edit)
	ImageView	iv_edit;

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
		return "我的主页";
	}

	@Override
	protected int getContentRes() {
		return R.layout.act_momment_my_index;
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initUI() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_edit:
			Intent add = new Intent(this, MommentAddActivity.class);
			startActivity(add);
			break;

		default:
			break;
		}

	}

}
