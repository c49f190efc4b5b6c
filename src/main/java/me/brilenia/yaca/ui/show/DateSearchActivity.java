/*
 * Lists the shows for one date. It reads the "id" and "date" extras, sends a shows-by-date request
 * and fills a ShowAdapter from the reply. A reply with status 200 and a results list is stored
 * through DBUtil before it is displayed. Any other reply, or a failed request, ends in
 * onLoadFailed with a message. Tapping a row opens ShowDetailActivity with that show's id.
 */
package me.brilenia.yaca.ui.show;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import me.brilenia.yaca.R;
import me.brilenia.yaca.adp.ShowAdapter;
import me.brilenia.yaca.http.ResponseParser;
import me.brilenia.yaca.http.ShowRequest;
import me.brilenia.yaca.http.URL;
import me.brilenia.yaca.pojo.ShowBean;
import me.brilenia.yaca.ui.BaseActivity;
import me.brilenia.yaca.ui.DBUtil;

import org.json.JSONObject;

public class DateSearchActivity extends BaseActivity {

	private ShowAdapter showAdapter;
	@ViewInject(R.id.ptr_view)
	ListView pulltoRefressList;
	private ShowRequest showRequest;
	String user_id = null;

	@Override
	public void OnRequestSucced(String requestKey, Object data) {
		// Only replies to the news_by_date request are handled; replies for any other key are
		// ignored.
		if (URL.news_by_date.equals(requestKey)) {
			JSONObject jsonObject = (JSONObject) data;
			pareseWantGo(jsonObject, false);

		}
	}
	/**
	 * Parses the reply into a status and a list of ShowBean. If the status is 200 and the list is
	 * non-null, the adapter is refreshed and the loaded state is shown. A missing list and a
	 * non-200 status each end in the failed state, with different messages. When isCache is true,
	 * the JSON is not written back to storage.
	 */
	private void pareseWantGo(JSONObject jsonObject, boolean isCache) {
		Bundle bundle = ResponseParser.pareseWantGoList(jsonObject);
		if (200 == bundle.getInt("status")) {
			List<ShowBean> datas = (List<ShowBean>) bundle
					.getSerializable("results");
			if (null != datas) {
				if (!isCache) {
					// The cache key is the request URL followed by the user id. A null id is
					// appended as the text "null".
					DBUtil.insertOrUpdate(this, URL.news_by_date+user_id,
							jsonObject.toString());
				}
				showAdapter.setDataList(datas);
				onLoaded();
				
			} else {
				onLoadFailed("没有任何内容");
			}
		} else {
			onLoadFailed("获取想去的活动内容失败");
		}
	}
	@Override
	public void onRequestFailed(String requestKey, Object data) {

		if (URL.news_by_date.equals(requestKey)) {
			onLoadFailed("获取想去的活动内容失败");

		}
	}

	@Override
	protected void initUI() {


	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initChild( Bundle savedInstanceState) {
		// 获取用户ID
		user_id = getIntent().getStringExtra("id"); 

		showAdapter = new ShowAdapter(DateSearchActivity.this,
				new ArrayList<ShowBean>());
		pulltoRefressList.setAdapter(showAdapter);
		showRequest = new ShowRequest();
		// The request starts as soon as the list and adapter are in place. Its result arrives in
		// OnRequestSucced or onRequestFailed on this activity.
		requestShowsByDate(user_id,getIntent().getStringExtra("date"));
		
		pulltoRefressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ShowBean bean = showAdapter.getItem(position);
	 			Intent intent = new Intent(DateSearchActivity.this,ShowDetailActivity.class);
	 			intent.putExtra("id", bean.getId());
	 			startActivity(intent);
			}
		});

	}

	private void requestShowsByDate( String user_id,String date) {
		showRequest.getShowsByDate(this, date, user_id, this);
	}
	
	@Override
	protected String getPageTitle() {
		// Falls back to the default title when the "title" extra is missing or empty.
		String title = getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(title))
			title = "按日期查询";
		return title;
	}

	@Override
	protected int getContentRes() {
		return R.layout.act_me_want_go;
	}

}
