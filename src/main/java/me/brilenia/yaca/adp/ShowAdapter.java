/*
 * Binds ShowBean items to show rows, each with a cached cover image, time, city, "want to go"
 * count, title and content. Row views are kept in a Holder in the view tag. The three button views
 * carry the row position, which onClick reads back to fetch the item.
 */
package me.brilenia.yaca.adp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import me.brilenia.yaca.R;
import me.brilenia.yaca.pojo.ShowBean;
import me.brilenia.yaca.util.Util;

public class ShowAdapter extends AbstracAdapter<ShowBean> implements View.OnClickListener {

	DisplayImageOptions displayImageOptions;


	public ShowAdapter(Context context, List<ShowBean> objects) {
		super(context, objects);
		// Caching image options, built once for all rows.
		displayImageOptions = Util.getCacheImageOptions();

	}


	/**
	 * A null list is ignored, so datas keeps its old list. The setter does not notify, so the
	 * caller refreshes the view.
	 */
	public void setList(List<ShowBean> list) {
		if (list!=null) {
			this.datas = list;
		}
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_show, null);

			holder = new Holder();

			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);

			holder.iv_tag = (ImageView) convertView.findViewById(R.id.iv_tag);
			holder.tx_location = (TextView) convertView.findViewById(R.id.tx_location);
			holder.tx_like = (TextView) convertView.findViewById(R.id.tx_like);
			holder.tx_date = (TextView) convertView.findViewById(R.id.tx_date);
			holder.tx_title = (TextView) convertView.findViewById(R.id.tx_title);
			holder.tx_intro = (TextView)convertView.findViewById(R.id.tx_intro);

			holder.btn_location = convertView.findViewById(R.id.btn_location);
			holder.btn_like = convertView.findViewById(R.id.btn_like);
			holder.btn_date = convertView.findViewById(R.id.btn_clock);
			convertView.setTag(holder);
		}
		holder = (Holder) convertView.getTag();

		// Positions are rewritten on every bind because recycled rows move to other items.
		holder.btn_date.setTag(position);
		holder.btn_like.setTag(position);
		holder.btn_location.setTag(position);


		ShowBean item=getItem(position);

		ImageLoader.getInstance().displayImage(item.getImg(), holder.iv_head, displayImageOptions);

		holder.tx_date.setText(item.getTime());

		holder.tx_location.setText(item.getCity());
		// The go count is followed by the "want to go" label.
		holder.tx_like.setText(item.getGo()+"想去");
		holder.tx_title.setText(item.getTitle());
		holder.tx_intro.setText(item.getContent());
		return convertView;
	}

	@Override
	public void onClick(View view) {
		// Reads back the position that getView stored in the tag.
		final int index  = (Integer) view.getTag();
		ShowBean item=getItem(index);

		switch (view.getId()) {

		}

	}




	class Holder {
		ImageView iv_head;
		ImageView iv_tag;
		TextView tx_location;
		TextView tx_like;
		TextView tx_date;
		TextView tx_title;
		TextView tx_intro;


		View btn_location;
		View btn_like;
		View btn_date;
	}
}
