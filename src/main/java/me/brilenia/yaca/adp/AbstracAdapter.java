/*
 * Generic BaseAdapter over one list: item ids are the positions, and subclasses supply getView.
 * Every change goes through clear, setDataList or addDataList, and each of them calls
 * notifyDataSetChanged.
 */
package me.brilenia.yaca.adp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base list adapter. It keeps the list given to the constructor (subclasses may add to it there);
 * setDataList and addDataList copy the given rows into it, so the caller's list is never shared.
 */
public abstract class AbstracAdapter<T> extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> datas;

	public AbstracAdapter(Context context, List<T> datas) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.datas = datas;
	}

	protected View inflate(int layoutRes) {
		// With a null root, the row layout's own layout_ size attributes are dropped.
		return inflater.inflate(layoutRes, null);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the rows; null (a response without results) leaves the list empty.
	 */
	public void setDataList(List<T> list) {
		// The list passed in must not be this adapter's own list from getList, because clearing it
		// first would leave nothing to copy.
		datas.clear();
		addDataList(list);
	}

	public void addDataList(List<T> list) {
		if (list != null) {
			datas.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		datas.clear();
		notifyDataSetChanged();
	}

	public List<T> getList() {
		// Returns the live backing list; changes made through it show only after
		// notifyDataSetChanged.
		return datas;
	}
}
