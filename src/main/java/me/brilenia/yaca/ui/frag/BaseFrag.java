/*
 * Gives subclass fragments one progress dialog that is created on the first showProgress and
 * reused; closeProgress does nothing before that. Subclasses must supply onRefresh and the request
 * callbacks.
 */
package me.brilenia.yaca.ui.frag;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

import me.brilenia.yaca.http.IRequestCallBack;

public abstract class BaseFrag extends Fragment implements IRequestCallBack{
	private ProgressDialog progressDialog;

	protected void showProgress() {
		if(progressDialog == null){
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.show();
	}

	protected void closeProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	public abstract void onRefresh();

}
