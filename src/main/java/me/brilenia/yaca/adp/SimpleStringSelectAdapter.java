/*
 * Shows each ISelectDialogBean as a single line of its getMainInfo text, such as a category title
 * or a city name. The root of the item layout must itself be a TextView, because getView casts the
 * whole row to one.
 */
package me.brilenia.yaca.adp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import me.brilenia.yaca.R;
import me.brilenia.yaca.pojo.ISelectDialogBean;

/**
 * Rows of the select dialog (Util.setlectDialog): one text per bean, its main info.
 */
public class SimpleStringSelectAdapter extends AbstracAdapter<ISelectDialogBean> {

	public SimpleStringSelectAdapter(Context context, List<ISelectDialogBean> beans) {
		super(context, beans);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflate(R.layout.item_simple_string);
		}
		((TextView) convertView).setText(getItem(position).getMainInfo());
		return convertView;
	}
}
