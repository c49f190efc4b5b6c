/*
 * The fields have getters only, so they are filled by deserialization or reflection; getDisplayUrl
 * hands the pager the image address after passing it through URL.fixImgUrl.
 */
package me.brilenia.yaca.pojo;

import java.io.Serializable;

import me.brilenia.scrollbanner.AdBean;
import me.brilenia.yaca.http.URL;

/**
 * 首页轮播，type为"1"展会详情(id)，"2"网页(url)，"3"签到；img为图片地址
 */
public class BannerBean implements AdBean, Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String type;
	private String url;
	private String img;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String getDisplayUrl() {
		return URL.fixImgUrl(img);
	}

}
