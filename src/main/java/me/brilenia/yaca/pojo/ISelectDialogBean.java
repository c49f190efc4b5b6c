package me.brilenia.yaca.pojo;

/**
 * 选择对话框的条目接口，只有一个getMainInfo()
 */
public interface ISelectDialogBean {

	/**
	 * 条目主信息
	 */
	public String getMainInfo();

}
