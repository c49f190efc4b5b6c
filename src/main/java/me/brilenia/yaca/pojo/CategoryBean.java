/*
 * A category that can serve as a select dialog row, where getMainInfo gives its title; page and
 * the show list are set locally, while id and title have getters only.
 */
package me.brilenia.yaca.pojo;

import java.util.List;

/**
 * 展会分类；page和showBeans为该分类列表的本地分页状态
 */
public class CategoryBean implements ISelectDialogBean {

	private String id;
	private String title;
	private int page;
	private List<ShowBean> showBeans;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public List<ShowBean> getShowBeans() {
		return showBeans;
	}

	public void setShowBeans(List<ShowBean> showBeans) {
		this.showBeans = showBeans;
	}

	@Override
	public String getMainInfo() {
		return title;
	}

}
