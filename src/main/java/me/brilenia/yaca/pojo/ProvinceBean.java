/*
 * A province with its cities in sub. City implements ISelectDialogBean with its name as the main
 * info, so a province's cities can be listed directly in the select dialog.
 */
package me.brilenia.yaca.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 省份及其下属城市
 */
public class ProvinceBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private List<City> sub;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<City> getSub() {
		return sub;
	}

	/**
	 * 城市，名为"全省"的条目代表整个省
	 */
	public static class City implements ISelectDialogBean, Serializable {

		private static final long serialVersionUID = 1L;
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		@Override
		public String getMainInfo() {
			return name;
		}
	}

}
