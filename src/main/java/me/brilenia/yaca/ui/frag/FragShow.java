/*
 * Fragment that lists shows for one city, with a banner carousel on top and a category picker.
 * When the view is created it reads the cached city, then loads the banner and the categories:
 * first from the DBUtil cache, then from the network. Network replies with status ok are written
 * back to that cache. Parsing the categories rebuilds categoryBeans, selects the first one and
 * requests its shows. Each CategoryBean keeps its own page counter and its loaded shows, so
 * switching back to a category reuses pages already fetched. Every request callback here ends the
 * pull-to-refresh animation.
 */
package me.brilenia.yaca.ui.frag;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.brilenia.scrollbanner.AdBean;
import me.brilenia.utils.CommomUtil;
import me.brilenia.utils.DeviceUtil;
import me.brilenia.utils.ShareUtil;
import me.brilenia.yaca.R;
import me.brilenia.yaca.adp.ShowAdapter;
import me.brilenia.yaca.http.IRequestCallBack;
import me.brilenia.yaca.http.ShowRequest;
import me.brilenia.yaca.http.URL;
import me.brilenia.yaca.pojo.BannerBean;
import me.brilenia.yaca.pojo.CategoryBean;
import me.brilenia.yaca.pojo.ISelectDialogBean;
import me.brilenia.yaca.pojo.ProvinceBean;
import me.brilenia.yaca.pojo.ShowBean;
import me.brilenia.yaca.ui.AddrSelectActivity;
import me.brilenia.yaca.ui.DBUtil;
import me.brilenia.yaca.ui.SearchNewsActivity;
import me.brilenia.yaca.ui.show.DateActivity;
import me.brilenia.yaca.ui.show.ShowDetailActivity;
import me.brilenia.yaca.util.ISelectDialogCallBack;
import me.brilenia.yaca.util.ShowBannerUtil;
import me.brilenia.yaca.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展览
 */
public class FragShow extends BaseFrag implements View.OnClickListener {
	private ShowAdapter showAdapter;
	@ViewInject(R.id.list_show)
	ListView list_show;

	@ViewInject(R.id.btn_select_category)
	View btn_select_category;
	@ViewInject(R.id.tx_select_category)
	TextView tx_select_category;
	@ViewInject(R.id.btn_select_date)
	View btn_select_date;

	/**
	 * Holds CategoryBean instances only, since they are cast back on every read. The picker dialog
	 * and the pull-up handler both read it. It is cleared and refilled only when a non-empty
	 * category array is parsed.
	 */
	private List<ISelectDialogBean> categoryBeans = new ArrayList<ISelectDialogBean>();

	private List<ISelectDialogBean> selectDialogBeans = null;
	@ViewInject(R.id.iv_add)
	View iv_add;
	@ViewInject(R.id.iv_search)
	View iv_search;
	@ViewInject(R.id.ptr_view)
	PullToRefreshScrollView ptr_view;
	@ViewInject(R.id.btn_top_location)
	View btn_top_location;
	@ViewInject(R.id.tx_top_city)
	TextView tx_top_city;
	/**
	 * City filter sent with every show list request. It is "0" when no city is cached.
	 */
	private String cityId;
	private ProgressDialog progressDialog;
	Gson gson=new Gson();
	ShowRequest showRequest;

	public void onLocation(BDLocation location) {

	}

	@Override
	public void onRefresh() {
		// Reloads location-dependent data only while the shared flag is set, then resets the flag,
		// so one flag set causes one reload.
		boolean needFresh = ShareUtil.getBoolean(getActivity(), false,
				"cache_need_refresh_location");
		if (needFresh) {
			onLocationChangeSuccess();
			ShareUtil.saveBoolean(getActivity(), false,
					"cache_need_refresh_location");
		}
	}

	ShowBannerUtil showBannerUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		showRequest=new ShowRequest();
		View content = inflater.inflate(R.layout.frag_show, null);
		ViewUtils.inject(this, content);
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.tip_loading));
		showBannerUtil = new ShowBannerUtil();
		// The banner height is 40% of the screen width; for example, 1080 px wide gives (int)
		// 432.0 = 432 px tall.
		showBannerUtil.init(getActivity(), content, DeviceUtil.widthPixels,
				(int) (DeviceUtil.widthPixels * 0.4));
		btn_select_category.setOnClickListener(this);
		btn_select_date.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		btn_top_location.setOnClickListener(this);
		showAdapter = new ShowAdapter(getActivity(), new ArrayList<ShowBean>());
		list_show.setAdapter(showAdapter);
		list_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ShowBean bean = showAdapter.getItem(position);
				if (bean != null) {
					Log.e("FragShow", "position = " + position);
					Intent intent = new Intent(getActivity(),
							ShowDetailActivity.class);
					intent.putExtra("id", bean.getId());
					startActivity(intent);
				}
			}
		});
		// BOTH enables pull-down (full reload) and pull-up (next page).
		ptr_view.setMode(PullToRefreshBase.Mode.BOTH);
		ptr_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The category reply goes through paresCats, which resets every category to page 1
				// and requests the first one's shows. A cached category reply is parsed before the
				// network call starts.
				requestBanner();
				requestCategory();
				showAdapter.clear();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Requests the next page only for the category whose getMainInfo equals the
				// current label text.
				int size=categoryBeans.size();
				for (int i = 0; i < size; i++) {
					CategoryBean bean=(CategoryBean) categoryBeans.get(i);
					if(tx_select_category.getText().toString().equals(bean.getMainInfo())){
						requestShows(bean);
					}
				}
			}
		});
		// initLocation must run before requestCategory, because parsing the categories triggers
		// requestShows, which sends cityId.
		initLocation();
		requestBanner();
		requestCategory();
		return content;
	}

	private void initLocation() {
		String cache_city = ShareUtil.getString(getActivity(), "", "cache_city");
		String cache_city_id = ShareUtil.getString(getActivity(), "", "cache_city_id");
		// Both cached values must be non-empty. Otherwise the fragment falls back to id "0" with a
		// fixed label.
		if (!TextUtils.isEmpty(cache_city_id) && !TextUtils.isEmpty(cache_city)) {
			cityId=cache_city_id;
			tx_top_city.setText(cache_city);
		} else {
			cityId="0";
			tx_top_city.setText("全国");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_location:
			Intent loca = new Intent(getActivity(), AddrSelectActivity.class);
			// 3317 is matched again in onActivityResult to recognise the address picker's reply.
			startActivityForResult(loca, 3317);
			break;
		case R.id.iv_search:
			Intent search = new Intent(getActivity(), SearchNewsActivity.class);
			startActivity(search);
			break;
		case R.id.btn_select_category:
			Util.setlectDialog(getActivity(), categoryBeans, "选择类型",
					new ISelectDialogCallBack() {
						@Override
						public void onSelected(
								ISelectDialogBean selectDialogBean) {
							CategoryBean bean = (CategoryBean) selectDialogBean;
							// Picking the category already shown does nothing. A different one
							// replaces the list with that category's loaded shows and fetches from
							// the network only when it has none yet, at its stored page.
							if (!tx_select_category.getText().toString()
									.equals(bean.getTitle())) {
								tx_select_category.setText(bean.getTitle());
								showAdapter.clear();
								showAdapter.setDataList(bean.getShowBeans());
								if (showAdapter.getCount() <= 0) {
									requestShows(bean);
								}
							}
						}
					});
			break;
		case R.id.btn_select_date:
			Intent intent = new Intent(getActivity(), DateActivity.class);
			// Passes the shows currently in the adapter as a Serializable extra.
			intent.putExtra("data", (Serializable) showAdapter.getList());
			startActivity(intent);

			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply from the address picker reloads data; a cancelled pick keeps the
		// current city.
		if (requestCode == 3317
				&& resultCode == Activity.RESULT_OK) {
			onLocationChangeSuccess();
		}
	}

	/**
	 * Re-reads the cached city, then reloads the categories, which resets their pages and fetches
	 * the first category's shows with the new cityId. The banner is not reloaded.
	 */
	private void onLocationChangeSuccess() {

		initLocation();
		requestCategory();
	}

	/**
	 * Copies each City into a new list typed for the select dialog; an empty input gives an empty
	 * list.
	 */
	private List<ISelectDialogBean> turnSelects(
			List<ProvinceBean.City> sub) {
		List<ISelectDialogBean> selectDialogBeans = new ArrayList<ISelectDialogBean>();

		for (ProvinceBean.City city : sub) {
			selectDialogBeans.add(city);
		}
		return selectDialogBeans;
	}

	@Override
	public void OnRequestSucced(String requestKey, Object data) {
		// Handles the banner and category replies, which use this fragment as their callback. The
		// refresh animation is ended for every key before the reply is dispatched.
		ptr_view.onRefreshComplete();
		JSONObject jsonObject = (JSONObject) data;
		if (URL.banner.equals(requestKey)) {
			pareBannerJson(jsonObject,false);
		} else if (URL.show_categorys.equals(requestKey)) {
			pareCatJson(jsonObject,false);
		}
	}

	@Override
	public void onRequestFailed(String requestKey, Object data) {
		ptr_view.onRefreshComplete();
	}

	private void requestShows(CategoryBean bean) {
		// The page is sent as text. The callback captures bean, so results go to the category that
		// was requested even if the label has changed meanwhile.
		showRequest.getShowList(getActivity(),bean.getId(), bean.getPage()+"", cityId, new IRequestCallBack() {
			
			@Override
			public void onRequestFailed(String requestKey, Object data) {
				ptr_view.onRefreshComplete();
				CommomUtil.toastShort(getActivity(),
						R.string.tip_load_failed);
			}
			
			@Override
			public void OnRequestSucced(String requestKey, Object data) {
				ptr_view.onRefreshComplete();
				JSONObject jsonObject = (JSONObject) data;
				if (URL.show_list.equals(requestKey)) {
					pareShowJson(jsonObject,bean);
				}

			}
		});
	}

	private void pareShowJson(JSONObject jsonObject,CategoryBean categoryBean) {
		if (jsonObject != null) {
			String status = jsonObject.optString("status");
			JSONArray result = jsonObject.optJSONArray("results");
			// Status is compared ignoring case. A reply that is not ok shows nothing and raises no
			// toast.
			if ("ok".equalsIgnoreCase(status)) {
				paresShows(result,categoryBean);
			}
		}
	}

	protected void paresShows(JSONArray result,CategoryBean categoryBean) {
		// An empty or missing results array shows the "no more" toast and leaves the page number
		// unchanged.
		if (result != null && result.length() > 0) {
			List<ShowBean> beans = new ArrayList<ShowBean>();
			int size = result.length();
			for (int i = 0; i < size; i++) {
				ShowBean showBean = gson.fromJson(result.optJSONObject(i)
						.toString(), ShowBean.class);
				beans.add(showBean);
			}
			// Page 1 marks this category's first load, so the previous category's rows are
			// cleared. Later pages append instead.
			if(categoryBean.getPage()==1){
				showAdapter.clear();
				
			}
			showAdapter.addDataList(beans);
			// Advances the page only after a non-empty load: page 1 loads and becomes 2, so the
			// next pull-up asks for page 2. The beans are also kept on the category for reuse when
			// it is picked again.
			categoryBean.setPage(categoryBean.getPage()+1);
			categoryBean.getShowBeans().addAll(beans);
		} else {
			CommomUtil.toastShort(getActivity(), "没有更多了");
		}
	}

	/**
	 * Each entry is parsed as BannerBean and returned as AdBean. A null or empty array gives an
	 * empty list.
	 */
	protected List<AdBean> paresBanners(JSONArray result) {
		List<AdBean> adBeans = new ArrayList<AdBean>();
		if (result != null && result.length() > 0) {
			int size = result.length();
			for (int i = 0; i < size; i++) {
				AdBean adBean = gson.fromJson(result.optJSONObject(i)
						.toString(), BannerBean.class);
				adBeans.add(adBean);
			}
			return adBeans;
		}
		return adBeans;
	}

	/**
	 * 请求banner
	 */
	private void requestBanner() {
		// Cached JSON is shown immediately, and the network request is always sent afterwards. A
		// cache entry that is not valid JSON is only logged.
		String cache=DBUtil.getCache(getActivity().getApplicationContext(), URL.banner);
		if(!TextUtils.isEmpty(cache)){
			try {
				JSONObject jsonObject=new JSONObject(cache);
				pareBannerJson(jsonObject,true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		showRequest.getBanner(getActivity(), this);
	}

	private void pareBannerJson(JSONObject jsonObject,boolean isCache) {
		if (jsonObject != null) {
			String status = jsonObject.optString("status");
			JSONArray result = jsonObject.optJSONArray("results");
			if ("ok".equalsIgnoreCase(status)) {
				List<AdBean> adbeans = paresBanners(result);
				 // Replaces the carousel data and restarts auto-scroll. With both a cache hit and
				 // a network success, this runs twice.
				 showBannerUtil.onNewData(adbeans);
				 showBannerUtil.startAutoScroll();
				 // Only network replies are stored, so reading the cache never rewrites it.
				 if(!isCache){
					 DBUtil.insertOrUpdate(getActivity().getApplicationContext(), URL.banner, jsonObject.toString());
				 }
			}
		}
	}



	/**
	 * 请求分类
	 */
	private void requestCategory() {
		// Same cache-then-network order as requestBanner. Each ok parse selects the first category
		// and requests its shows, so a cache hit plus a network reply sends two show requests.
		String cache=DBUtil.getCache(getActivity().getApplicationContext(), URL.show_categorys);
		if(!TextUtils.isEmpty(cache)){
			try {
				JSONObject jsonObject=new JSONObject(cache);
				pareCatJson(jsonObject,true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		showRequest.getCategory(getActivity(), this);
	}

	protected  void paresCats(JSONArray result) {
		if (result != null && result.length() > 0) {
			// Clearing happens only for a non-empty array, so an empty reply keeps the previous
			// categories.
			categoryBeans.clear();
			int size = result.length();
			for (int i = 0; i < size; i++) {
				CategoryBean categoryBean = gson.fromJson(result.optJSONObject(i)
						.toString(), CategoryBean.class);
				// Every parse starts each category at page 1 with an empty show list, dropping
				// pages loaded earlier.
				categoryBean.setPage(1);
				categoryBean.setShowBeans(new ArrayList<ShowBean>());
				categoryBeans.add(categoryBean);
				// The first category becomes the selected label and is fetched at once.
				if (i == 0) {
					tx_select_category.setText(categoryBean.getTitle());
					requestShows(categoryBean);
				}
			}
		}
	}

	private void pareCatJson(JSONObject jsonObject,boolean isCache) {
		if (jsonObject != null) {
			String status = jsonObject.optString("status");
			JSONArray result = jsonObject.optJSONArray("results");
			if ("ok".equalsIgnoreCase(status)) {
				paresCats(result);
				if(!isCache){
					 DBUtil.insertOrUpdate(getActivity().getApplicationContext(), URL.show_categorys, jsonObject.toString());
				 }
			}
		}
	}
}
