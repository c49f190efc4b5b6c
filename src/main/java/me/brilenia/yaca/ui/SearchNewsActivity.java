/*
 * Search screen for shows, and the screen itself receives the request callbacks. It finishes at
 * once unless a user is logged in, because every search sends that user's id. Pressing an editor
 * action with non-empty text shows the inherited progress dialog and sends the search. The reply
 * fills the list adapter, and tapping a row opens that show's details.
 */
package me.brilenia.yaca.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import me.brilenia.utils.CommomUtil;
import me.brilenia.yaca.MankaApplocation;
import me.brilenia.yaca.R;
import me.brilenia.yaca.adp.ShowAdapter;
import me.brilenia.yaca.http.ResponseParser;
import me.brilenia.yaca.http.ShowRequest;
import me.brilenia.yaca.http.URL;
import me.brilenia.yaca.pojo.ShowBean;
import me.brilenia.yaca.ui.show.ShowDetailActivity;

import org.json.JSONObject;

/**
 * 搜索界面
 */
public class SearchNewsActivity extends BaseActivity {
	ShowAdapter showAdapter;
	@ViewInject(R.id.et_content)EditText et_content;
	@ViewInject(R.id.list_results)ListView list_show;
	private ShowRequest showRequest;
	@Override
	public void OnRequestSucced(String requestKey, Object data) {
		progressDialog.cancel();
		if (URL.search_news.equals(requestKey)) {
			JSONObject jsonObject = (JSONObject) data;
			if (jsonObject!=null) {
				Bundle bundle = ResponseParser.paresShows(jsonObject );
				if (200 == bundle.getInt("status")) {
					@SuppressWarnings("unchecked")
					List<ShowBean> beans = (List<ShowBean>) bundle.getSerializable("results");
					// Replaces the adapter's contents, so each search shows only its own results.
					showAdapter.setDataList(beans);
				}
			}else {
				onRequestFailed(requestKey, data);
			}
			
		}
	}



	@Override
	public void onRequestFailed(String requestKey, Object data) {
		progressDialog.cancel();
		if (URL.search_news.equals(requestKey)) {
			CommomUtil.toastShort(this, "搜索失败");
		}

	}



	@Override
	protected void initChild(Bundle savedInstanceState) {
		// Leaves early before any listener is set up, so search() can rely on a non-null user.
		if (MankaApplocation.getInstance().getUserInfo() == null) {
			finish();
			return;
		}
		showRequest = new ShowRequest();
		et_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				final String content = et_content.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					CommomUtil.toastLong(SearchNewsActivity.this, "搜索关键词不能为空");
					// Returning false leaves the editor action unconsumed after the toast.
					return false;
				}else {
					search(content);
					return true;
				}

			}
		});
		showAdapter = new ShowAdapter(this,new ArrayList<ShowBean>());
		list_show.setAdapter(showAdapter);
		list_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShowBean show= showAdapter.getItem(position);
				// Rows whose item is null are ignored; the show's id is passed under the "id" key.
				if (show!=null) {
					Log.e("wxz", "position = "+position);
					Intent intent = new Intent(SearchNewsActivity.this, ShowDetailActivity.class);
					intent.putExtra("id", show.getId());
					startActivity(intent);
				}
				
			}
		});
		
	}

	/**
	 * 搜索秀
	 */
	protected void search(String content) {
		progressDialog.show();
		showRequest.search(this, MankaApplocation.getInstance().getUserInfo().getId(), content,this);
	}



	@Override
	protected String getPageTitle() {
		// This screen supplies no page title.
		return null;
	}



	@Override
	protected int getContentRes() {
		return R.layout.act_search_news;
	}



	@Override
	protected void initUI() {
	}



	@Override
	protected void initListener() {
	}



	
	
}
