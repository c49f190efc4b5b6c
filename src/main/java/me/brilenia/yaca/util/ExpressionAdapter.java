/*
 * Fills the cells of a smiley grid from a list of drawable names. Each cell inflates
 * chat_row_expression when it is not recycled, then gets its image set for the item at that
 * position.
 */
package me.brilenia.yaca.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

import me.brilenia.yaca.R;

/**
 * Cells of a smiley page. Items are drawable names ("ee_1"...); the last one, "delete_expression",
 * has no drawable of its own and shows the platform's delete icon.
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

	/**
	 * The text view id is only handed to ArrayAdapter; getView inflates its own layout and never
	 * uses it.
	 */
	public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView is inflated. The image is reset on every call, so a recycled
		// cell never keeps the picture it showed before.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.chat_row_expression, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
		String filename = getItem(position);
		if ("delete_expression".equals(filename)) {
			imageView.setImageResource(android.R.drawable.ic_input_delete);
		} else {
			// The name is looked up as a drawable in the app's package at run time, so an item
			// "ee_3" maps to R.drawable.ee_3 with no table.
			imageView.setImageResource(getContext().getResources().getIdentifier(filename, "drawable",
					getContext().getPackageName()));
		}
		return convertView;
	}
}
