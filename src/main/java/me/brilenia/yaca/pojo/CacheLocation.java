/*
 * Caches the last device location from the Baidu location SDK in shared preferences and rebuilds
 * it as a serializable value object. saveLocation writes eight fields under keys prefixed lbs_,
 * and getCacheLocation reads the same keys back through the setters, so a key renamed in one
 * method must be renamed in the other. Coordinates are stored and returned as strings.
 */
package me.brilenia.yaca.pojo;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;

import java.io.Serializable;

import me.brilenia.utils.L;
import me.brilenia.utils.ShareUtil;

/**
 * 缓存用户定位信息
 */
public class CacheLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fullAddr;
	private String province;
	private String city;
	private String district;
	private String street;
	private String streedNum;
	/**
	 * Latitude and longitude are held as text, produced from the SDK's numeric values by string
	 * concatenation.
	 */
	private String lati;
	private String longti;

	/**
	 * A null location is ignored, so the previously cached values stay in place. Each field is
	 * saved separately and overwrites any earlier value under the same key.
	 */
	public static void saveLocation(BDLocation loc, Context context) {
		if (loc != null) {
			L.e("--保存位置--");
			L.e(loc.getAddrStr());
			ShareUtil.saveString(context, loc.getCity(), "lbs_city");
			ShareUtil.saveString(context, loc.getDistrict(), "lbs_district");
			ShareUtil.saveString(context, loc.getAddrStr(), "lbs_addr");
			// Appending an empty string turns each double into its decimal text, so callers must
			// parse it back to get a number.
			ShareUtil.saveString(context, loc.getLatitude() + "", "lbs_lati");
			ShareUtil.saveString(context, loc.getLongitude() + "", "lbs_longti");

			ShareUtil.saveString(context, loc.getStreet(), "lbs_street");
			ShareUtil.saveString(context, loc.getStreetNumber(),
					"lbs_street_num");
			ShareUtil.saveString(context, loc.getProvince(), "lbs_province");
		}

	}

	/**
	 * Returns null when the stored lbs_addr value is empty. That key alone decides the result, so
	 * a location saved with coordinates but no address string is treated as absent, and none of
	 * the other keys are read.
	 */
	public static CacheLocation getCacheLocation(Context context) {
		String fullAddr = ShareUtil.getString(context, "", "lbs_addr");
		if (TextUtils.isEmpty(fullAddr)) {
			return null;
		}
		CacheLocation loc = new CacheLocation();
		loc.setCity(ShareUtil.getString(context, "", "lbs_city"));
		loc.setDistrict(ShareUtil.getString(context, "", "lbs_district"));
		loc.setFullAddr(ShareUtil.getString(context, "", "lbs_addr"));
		loc.setLati(ShareUtil.getString(context, "", "lbs_lati"));
		loc.setLongti(ShareUtil.getString(context, "", "lbs_longti"));
		loc.setProvince(ShareUtil.getString(context, "", "lbs_province"));
		loc.setStreedNum(ShareUtil.getString(context, "", "lbs_street_num"));
		loc.setStreet(ShareUtil.getString(context, "", "lbs_street"));
		return loc;
	}

	public String getFullAddr() {
		return fullAddr;
	}

	public void setFullAddr(String fullAddr) {
		this.fullAddr = fullAddr;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreedNum() {
		return streedNum;
	}

	public void setStreedNum(String streedNum) {
		this.streedNum = streedNum;
	}

	public String getLati() {
		return lati;
	}

	public void setLati(String lati) {
		this.lati = lati;
	}

	public String getLongti() {
		return longti;
	}

	public void setLongti(String longti) {
		this.longti = longti;
	}

}
