/*
 * Receives the bean the user tapped in Util.setlectDialog.
 */
package me.brilenia.yaca.util;

import me.brilenia.yaca.pojo.ISelectDialogBean;

public interface ISelectDialogCallBack {
	public void onSelected(ISelectDialogBean bean);
}
