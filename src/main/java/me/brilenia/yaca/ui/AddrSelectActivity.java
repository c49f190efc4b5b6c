/*
 * Lets the user pick a city, either by tapping through a province list and then that province's
 * city list, or by taking the city matched from a device location fix. The choice is saved through
 * ShareUtil and returned as the activity result. Startup fetches the province data and shows it,
 * and only then starts the location request, so the location callback has the list to match
 * against. One ListView serves both levels by swapping adapters: the current adapter's type
 * decides what a tap does, and the back label's text decides what back does. Both ways of choosing
 * write the same two saved keys and the same four result extras.
 */
package me.brilenia.yaca.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import me.brilenia.utils.ShareUtil;
import me.brilenia.yaca.MankaApplocation;
import me.brilenia.yaca.R;
import me.brilenia.yaca.adp.AbstracAdapter;
import me.brilenia.yaca.http.CommonRequest;
import me.brilenia.yaca.http.IRequestCallBack;
import me.brilenia.yaca.http.ResponseParser;
import me.brilenia.yaca.http.URL;
import me.brilenia.yaca.pojo.CacheLocation;
import me.brilenia.yaca.pojo.ProvinceBean;

import org.json.JSONObject;

public class AddrSelectActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.tx_location)
	TextView tx_location;
	@ViewInject(R.id.tx_base_back)
	TextView tx_base_back;
	@ViewInject(R.id.tx_base_title)
	TextView tx_base_title;
	@ViewInject(R.id.tx_base_right)
	TextView tx_base_right;
	@ViewInject(R.id.layout_base_back)
	View layout_base_back;

	/**
	 * Built only once the province response parses, so it stays null until then and onBackPressed
	 * restores whatever it holds.
	 */
	private SelectProAdapter proAdapter;
	/**
	 * Created once, empty, and then cleared and refilled for each province tapped, so the same
	 * instance can be put back on the list.
	 */
	private SelectCityAdapter cityAdapter;
	@ViewInject(R.id.list_addrs)
	ListView list_addrs;
	@ViewInject(R.id.layout_location)
	View layout_location;
	@ViewInject(R.id.btn_use_lbs)
	View btn_use_lbs;
	/**
	 * The province last tapped; it supplies the pro_name and pro_id extras and stands in for the
	 * "全省" city entry.
	 */
	private ProvinceBean selectPro;
	/**
	 * The four lbs_ fields are filled together, and only when a location fix matches an entry in
	 * the list; the use-location button reads them.
	 */
	private String lbs_city;
	private String lbs_city_id;
	private String lbs_pro;
	private String lbs_pro_id;
	/**
	 * Stays null until a successful parse; the location callback skips matching while it is null.
	 */
	private List<ProvinceBean> provinces;
	/**
	 * Kept so onDestroy can unregister a listener that is still waiting for a usable fix.
	 */
	private BDLocationListener lbsListener;

	@Override
	protected void initListener() {

	}

	@Override
	protected void initUI() {
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {

		// Replaces the finish-only listener BaseActivity set on the same view, because initChild
		// runs after that setup; taps then go through the two-level back logic.
		layout_base_back.setOnClickListener(this);

		btn_use_lbs.setOnClickListener(this);
		cityAdapter = new SelectCityAdapter(this, new ArrayList<ProvinceBean.City>());
		list_addrs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter type is the only record of which level is showing, so a tap on a
				// province drills down and a tap on a city finishes.
				if (list_addrs.getAdapter() instanceof SelectProAdapter) {
					selectPro = proAdapter.getItem(position);
					// Changing the label away from "返回" is what tells onBackPressed that the city
					// level is showing.
					tx_base_back.setText("选择省");
					tx_base_title.setText("选择地区");
					cityAdapter.clear();
					cityAdapter.addDataList(selectPro.getSub());
					list_addrs.setAdapter(cityAdapter);
					layout_location.setVisibility(View.GONE);
				} else if (list_addrs.getAdapter() instanceof SelectCityAdapter) {
					ProvinceBean.City city = cityAdapter.getItem(position);
					String cityName = city.getName();
					// The "全省" entry stands for the whole province, so its name is replaced by the
					// province's name while its own id is kept; picking it under a province named
					// Hebei returns city_name Hebei.
					if (cityName.equals("全省")) {
						cityName = selectPro.getName();
					}
					// Saved under the same keys as the use-location branch in onClick, so later
					// reads of cache_city and cache_city_id do not depend on how the city was
					// chosen.
					ShareUtil.saveString(AddrSelectActivity.this, city.getId(), "cache_city_id");
					ShareUtil.saveString(AddrSelectActivity.this, cityName, "cache_city");
					Intent intent = new Intent();
					intent.putExtra("city_id", city.getId());
					intent.putExtra("city_name", cityName);
					intent.putExtra("pro_name", selectPro.getName());
					intent.putExtra("pro_id", selectPro.getId());
					setResult(RESULT_OK, intent);
					finish();
				}

			}
		});

		requestProvince();

	}

	private void requestProvince() {
		// The endpoint constant serves as both the address and the request key; the anonymous
		// callback ignores the key.
		new CommonRequest().get(this, URL.get_citys,
				URL.get_citys, "", new IRequestCallBack() {

			@Override
			public void onRequestFailed(String requestKey, Object data) {

				// Shows the base failure view with this message; the province list is not built.
				onLoadFailed("获取区域信息失败");
			}

			@Override
			public void OnRequestSucced(String requestKey, Object data) {
				progressDialog.cancel();
				JSONObject jsonObject = (JSONObject) data;
				pareseShowProvinceJson(jsonObject);
			}
		});

	}

	/**
	 * Proceeds only when the parsed status is 200. Only then is the raw response stored under the
	 * endpoint constant, the list shown and location started; any other status leaves the screen
	 * as it is.
	 */
	private void pareseShowProvinceJson(JSONObject jsonObject) {
		Bundle bundle = ResponseParser.paresCitys(jsonObject);
		if (200 == bundle.getInt("status")) {
			DBUtil.insertOrUpdate(this, URL.get_citys, jsonObject.toString());
			provinces = (List<ProvinceBean>) bundle.getSerializable("results");
			if (provinces != null) {
				proAdapter = new SelectProAdapter(this, provinces);
				list_addrs.setAdapter(proAdapter);
				onLoaded();
				requestLBS();
			}
		}
	}

	private void requestLBS() {
		MankaApplocation.getInstance().startLocation(lbsListener = new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					int flag = location.getLocType();
					// Only these four fix types are accepted. Any other type leaves the listener
					// registered, so the client can keep calling back.
					if (BDLocation.TypeGpsLocation == flag || BDLocation.TypeNetWorkLocation == flag || BDLocation.TypeCacheLocation == flag
							|| BDLocation.TypeOffLineLocation == flag) {
						// Stops the client and unregisters once a fix is accepted, so each request
						// applies at most one usable fix.
						MankaApplocation.getInstance().getmLocationClient().stop();
						MankaApplocation.getInstance().getmLocationClient().unRegisterLocationListener(this);
						// The fix is stored and then read back as a CacheLocation, whose province
						// and city strings are matched below.
						CacheLocation.saveLocation(location, AddrSelectActivity.this);
						CacheLocation cacheLocation = CacheLocation.getCacheLocation(AddrSelectActivity.this);
						if (provinces != null) {
							for (int i = 0, size = provinces.size(); i < size; i++) {
								ProvinceBean provinceItem = provinces.get(i);
								// Prefix match: a list name of "Hebei" matches a reported province
								// of "Hebei Province", but not the other way round.
								if (!cacheLocation.getProvince().startsWith(provinceItem.getName())) {
									continue;
								}

								if (provinceItem.getSub() != null) {
									for (int j = 0, cSize = provinceItem.getSub().size(); j < cSize; j++) {
										// The same prefix rule applies to cities. The first match
										// wins, and the return ends the search; if nothing
										// matches, the button stays hidden.
										if (cacheLocation.getCity().startsWith(provinceItem.getSub().get(j).getName())) {
											ProvinceBean.City itemCity = provinceItem.getSub().get(j);
											tx_location.setText(itemCity.getName());
											lbs_pro = provinceItem.getName();
											lbs_pro_id = provinceItem.getId();
											lbs_city = itemCity.getName();
											lbs_city_id = itemCity.getId();
											// The button is shown only after all four lbs_ fields
											// are set, so a click on it sends filled values.
											btn_use_lbs.setVisibility(View.VISIBLE);
											return;
										}
									}
								}
							}
						}
					}
				}
			}
		});

	}

	@Override
	protected String getPageTitle() {
		return "选择省份";
	}

	@Override
	protected int getContentRes() {
		return R.layout.act_select_addr;
	}

	/**
	 * Empty implementations of the callback BaseActivity requires; the requests here pass their
	 * own anonymous callbacks instead.
	 */
	@Override
	public void OnRequestSucced(String requestKey, Object data) {

	}

	@Override
	public void onRequestFailed(String requestKey, Object data) {

	}

	/**
	 * A listener still waiting for a usable fix is unregistered (there is none before the
	 * provinces load), so the client does not keep the closed screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (lbsListener != null) {
			MankaApplocation.getInstance().getmLocationClient().unRegisterLocationListener(lbsListener);
		}
	}

	@Override
	public void onBackPressed() {
		// A label of "返回" means the province level is showing, so back leaves the screen.
		// Otherwise it restores the province adapter, title, label and location row, which undoes
		// a drill-down.
		if ("返回".equals(tx_base_back.getText())) {
			super.onBackPressed();
		} else {
			list_addrs.setAdapter(proAdapter);
			tx_base_back.setText("返回");
			tx_base_title.setText("选择省份");
			layout_location.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_base_back:
			// The header back view uses the same two-level logic as the hardware back key.
			onBackPressed();
			break;
		case R.id.btn_use_lbs:
			ShareUtil.saveString(this, lbs_city_id, "cache_city_id");
			ShareUtil.saveString(this, lbs_city, "cache_city");
			Intent intent = new Intent();
			intent.putExtra("city_id", lbs_city_id);
			intent.putExtra("city_name", lbs_city);
			intent.putExtra("pro_name", lbs_pro);
			intent.putExtra("pro_id", lbs_pro_id);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Both adapters inflate the same row layout and differ only in the item type whose name they
	 * show.
	 */
	class SelectProAdapter extends AbstracAdapter<ProvinceBean> {

		public SelectProAdapter(Context ctx, List<ProvinceBean> data) {
			super(ctx, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflate(R.layout.item_addr);
			}
			TextView addr = (TextView) convertView.findViewById(R.id.tx_addr);
			addr.setText(getItem(position).getName());
			return convertView;
		}

	}

	class SelectCityAdapter extends AbstracAdapter<ProvinceBean.City> {

		public SelectCityAdapter(Context ctx, List<ProvinceBean.City> data) {
			super(ctx, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflate(R.layout.item_addr);
			}
			TextView addr = (TextView) convertView.findViewById(R.id.tx_addr);
			addr.setText(getItem(position).getName());
			return convertView;
		}

	}
}
