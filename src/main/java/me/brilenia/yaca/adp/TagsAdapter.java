/*
 * Grid adapter over tag strings. Tags also present in the selected list show a grey placeholder.
 * The others show their text on yellow when isHot, blue otherwise.
 */
package me.brilenia.yaca.adp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.brilenia.yaca.R;

public class TagsAdapter extends AbstracAdapter<String> {
    /**
     * Selected tags, starting empty; getTags returns this same list object.
     */
    private List<String> tags;
    private boolean isHot;

    public TagsAdapter(Context context, List<String> objects, boolean isHot) {
        super(context, objects);
        this.isHot = isHot;
        tags = new ArrayList<String>();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate(R.layout.item_grid_tag);
        }
        String tag = getItem(position);
        // Matching uses String.equals, so case and spacing must match exactly.
        if (tags.contains(tag)) {
            ((TextView) convertView.findViewById(R.id.tx_tag)).setText("已选标签");
            convertView.setBackgroundResource(R.drawable.shap_gray);
        } else {
            ((TextView) convertView.findViewById(R.id.tx_tag)).setText(tag);
            if (isHot) {
                convertView.setBackgroundResource(R.drawable.shap_yellow);
            } else {
                convertView.setBackgroundResource(R.drawable.shap_blue);
            }
        }

        return convertView;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * Keeps the caller's list by reference and redraws the grid at once.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }
}
