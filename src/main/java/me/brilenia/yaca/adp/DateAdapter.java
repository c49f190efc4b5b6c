/*
 * Builds a six-week month grid for a ListView, where each of six rows is one week of seven day
 * cells. The cells come from a 42-date list built in the constructor. That list starts at the
 * beginning of the week holding day 1 of the current month shifted by the given offset. getView
 * sizes the cells from the screen width, greys days outside the month, marks today in red, and
 * calls checkShow to mark days covered by a ShowBean's date range. Tapping a marked cell opens
 * ShowDetailActivity for that bean; tapping any other cell shows a toast.
 */
package me.brilenia.yaca.adp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.brilenia.utils.CommomUtil;
import me.brilenia.utils.DateUtil;
import me.brilenia.utils.L;
import me.brilenia.yaca.R;
import me.brilenia.yaca.pojo.ShowBean;
import me.brilenia.yaca.ui.show.ShowDetailActivity;

public class DateAdapter extends BaseAdapter implements View.OnClickListener {
	private List<Date> mList;
	private LayoutInflater inflater;
	private Context mContext;
	private List<ShowBean> showBeans;
	private DisplayMetrics display;
	/**
	 * Width and height of one day cell in pixels.
	 */
	private int itemWidth;
	private ListView mListView;
	/**
	 * Zero-based Calendar month of the displayed month, matching the zero-based Date.getMonth() it
	 * is compared with.
	 */
	private int currentMonth;

	public DateAdapter(Context context, int month, ListView listview,
			List<ShowBean> showBeans) {
		this.showBeans = showBeans;
		mContext = context;
		mListView = listview;
		inflater = LayoutInflater.from(mContext);
		display = mContext.getResources().getDisplayMetrics();
		// The integer division happens before Math.round, so nothing is rounded. For example, 1080
		// px gives 154, and the 2 px left over go to the two middle cells in getView.
		itemWidth = Math.round(display.widthPixels / 7);

		color_light_gray = mContext.getResources().getColor(
				R.color.gray_tx1_alfa);
		Calendar calendar = Calendar.getInstance();

		// month is an offset from today's month, for example -1 for the previous one; Calendar.add
		// carries over into the year.
		calendar.add(Calendar.MONTH, month);
		currentMonth = calendar.get(Calendar.MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		int dateOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

		// Steps back to the start of the week that holds day 1. For example, with Sunday as the
		// first day (1) and day 1 on a Wednesday (4), this adds -3; with Monday as the first day
		// (2) and day 1 on a Sunday (1), it adds -6.
		calendar
				.add(Calendar.DAY_OF_MONTH,
						-((dateOfWeek - calendar.getFirstDayOfWeek() + 7) % 7));

		mList = new ArrayList<Date>();

		// 42 dates fill 6 rows of 7, matching getCount.
		for (int i = 0; i < 42; i++) {
			mList.add(calendar.getTime());

			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	@Override
	public int getCount() {
		// Always six week rows, whatever the month's length.
		return 6;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Field initializers run before the constructor body, so this default is replaced by the
	 * resource color set in the constructor.
	 */
	private int color_light_gray = Color.GRAY;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call instead of reusing convertView. Grey text, the red
		// today background and the changed id therefore never carry over to another week.
		View view = inflater.inflate(R.layout.date_item_day, null);
		final int[] itemIds = { R.id.FrameLayout1, R.id.FrameLayout2,
				R.id.FrameLayout3, R.id.FrameLayout4, R.id.FrameLayout5,
				R.id.FrameLayout6, R.id.FrameLayout7 };
		final int[] textIds = { R.id.textView1, R.id.textView2, R.id.textView3,
				R.id.textView4, R.id.textView5, R.id.textView6, R.id.textView7 };

		final int[] textIds_extra = { R.id.textView1_extra,
				R.id.textView2_extra, R.id.textView3_extra,
				R.id.textView4_extra, R.id.textView5_extra,
				R.id.textView6_extra, R.id.textView7_extra };

		Log.i("tag", " itemWidth*7:" + itemWidth * 7);

		for (int i = 0, length = textIds.length; i < length; i++) {
			TextView textView = (TextView) view.findViewById(textIds[i]);
			View itemView = view.findViewById(itemIds[i]);

			itemView.setBackgroundResource(R.drawable.list_selector_s);
			// Cells 3 and 4, the middle pair, are widened; all others are square.
			if ((i != 3) && (i != 4)) {
				itemView.setLayoutParams(new LinearLayout.LayoutParams(
						itemWidth, itemWidth));
			} else {
				// the two middle cells share the leftover width
				int add_width = (display.widthPixels - itemWidth * 7) / 2;
				itemView.setLayoutParams(new LinearLayout.LayoutParams(
						itemWidth + add_width, itemWidth));
			}

			// Row index times seven plus the column; for example, row 2, column 3 reads date 17.
			Date date = mList.get(position * 7 + i);

			textView.setText(date.getDate() + "");

			if (currentMonth != date.getMonth()) {
				textView.setTextColor(color_light_gray);
			}
			// Every cell gets the click listener, but only cells that checkShow tagged with a bean
			// open details.
			itemView.setOnClickListener(this);
			boolean isShow = checkShow(date, itemView, textIds_extra[i]);
			if (isShow) {
				view.findViewById(textIds_extra[i]).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(textIds_extra[i]).setVisibility(View.GONE);
			}
			Date currentDate = new Date();
			// Requiring currentMonth keeps today unmarked when it appears as a leading or trailing
			// day of a neighbouring month's grid.
			if ((currentMonth == date.getMonth())
					&& (date.getMonth() == currentDate.getMonth())
					&& (date.getYear() == currentDate.getYear())
					&& (date.getDate() == currentDate.getDate())) {
				itemView.setBackgroundColor(Color.RED);
				textView.setText("今天");
				textView.setTextColor(Color.WHITE);
				itemView.setId(255);
			}

		}

		// The row height equals the cell width.
		view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemWidth));
		return view;
	}

	/**
	 * Returns true and tags the cell with the first bean whose inclusive start-to-end range covers
	 * the date. A null or empty bean list returns false.
	 */
	private boolean checkShow(Date date, View item_view, int extraId) {
		if ((this.showBeans == null) || (this.showBeans.size() <= 0)) {
			return false;
		}

		int size = this.showBeans.size();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		String dateStr = format.format(date);

		for (int i = 0; i < size; i++) {
			ShowBean item = this.showBeans.get(i);

			L.d(item.getStart_day() + " - " + item.getEnd_day() + "  "
					+ DateUtil.format(date, "yyyy-MM-dd"));
			// Fixed-width yyyy-MM-dd strings sort like dates, so plain string comparison works;
			// for example, "2020-03-05" lies between "2020-03-01" and "2020-03-10".
			if ((item.getStart_day().compareTo(dateStr) <= 0)
					&& (item.getEnd_day().compareTo(dateStr) >= 0)) {
				item_view.setTag(item);
				item_view.setOnClickListener(this);
				return true;
			}

		}

		return false;
	}

	@Override
	public void onClick(View v) {
		// Cells with no tag were not matched by checkShow.
		ShowBean bean = (ShowBean) v.getTag();
		if (bean != null) {

			Intent intent = new Intent(mContext, ShowDetailActivity.class);
			intent.putExtra("id", bean.getId());
			mContext.startActivity(intent);
		} else {
			CommomUtil.toastShort(mContext, "没有找到任何展汇信息");
		}
	}

}
