/*
 * Shows a month calendar as an eight-page horizontal pager. Page 4 is the current month, and every
 * other page is that many months before or after it. Each page gets its own DateAdapter built from
 * the month offset and the "data" list from the intent. When the page changes, the top label and
 * the previous/next month captions are recomputed from today plus the offset, and the two buttons
 * step the pager one page at a time. The pager is only built 100 ms after setup, so mViewPager
 * stays null until then.
 */
package me.brilenia.yaca.ui.show;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import me.brilenia.yaca.R;
import me.brilenia.yaca.adp.DateAdapter;
import me.brilenia.yaca.pojo.ShowBean;
import me.brilenia.yaca.ui.BaseActivity;

public class DateActivity extends BaseActivity {
	private int itemWidth;
	private ViewPager mViewPager;
	private TextView mTopdate;
	/**
	 * Page count of the pager. Because the start page is itemCount / 2 = 4, the pages cover month
	 * offsets -4 through +3 from the current month.
	 */
	private int itemCount = 8;
	private List<ShowBean> showBeans;
	private TextView btn_next;
	private TextView btn_pre;

	@Override
	protected void initUI() {

	}
	/**
	 * Date.getMonth is zero-based, so adding 1 gives a month from 1 to 12. The neighbours wrap
	 * around the year: a January calendar shows 12 and 2, and a December calendar shows 11 and 1.
	 */
	private void initPreAndNext(Calendar Cld) {
		int mymonth = Cld.getTime().getMonth();
		mymonth += 1;

		Log.e("wxz", "" + mymonth);

		int pre = mymonth - 1;
		if(1 == mymonth){pre = 12;}
		
		int next = mymonth + 1;
		if(12 == mymonth){next = 1;}
		
		btn_next.setText(next+"月 ＞");
		btn_pre.setText("＜ "+pre+"月");
		
	}

	@Override
	protected void initListener() {

	}
	/**
	 * Gives the seven weekday header cells equal widths of screen width / 7 and a fixed height of
	 * 35 dp scaled by density. The header IDs are taken in array order.
	 */
	private void initWeekTitle() {
		int[] IDS = new int[] { R.id.linearLayout1, R.id.linearLayout2,
				R.id.linearLayout3, R.id.textView4, R.id.linearLayout5,
				R.id.linearLayout6, R.id.linearLayout7 };
		DisplayMetrics metric = getResources().getDisplayMetrics();
		itemWidth = metric.widthPixels / 7;

		for (int i = 0; i < 7; i++) {
			View itemTitle = findViewById(IDS[i]);

			// The two middle cells absorb the pixels lost to integer division. At a width of 720,
			// itemWidth is 102 and 714 px are used; left = 6 / 2 - 1 = 2, so cells 3 and 4 become
			// 104 px wide. At 1080 the remainder is 2, so left is 0.
			if (i == 3 || i == 4) {
				int left = (metric.widthPixels - itemWidth * 7) / 2 - 1;
				itemTitle.setLayoutParams(new LinearLayout.LayoutParams(itemWidth + left,
						(int) (35 * metric.density)));
			} else {
				itemTitle.setLayoutParams(new LinearLayout.LayoutParams(itemWidth,
						(int) (35 * metric.density)));

			}
		}

	}
	@Override
	protected void initChild(Bundle savedInstanceState) {
		// Unchecked cast of the serialized extra. Whatever it holds, null included, is handed
		// unchanged to every page's DateAdapter.
		showBeans = (List<ShowBean>) getIntent().getSerializableExtra("data");

		mTopdate = (TextView) findViewById(R.id.top_date);

		btn_next = (TextView) findViewById(R.id.btn_next_month);
		btn_pre = (TextView) findViewById(R.id.btn_pre_month);
		
		Calendar Cld = Calendar.getInstance();
		String monthStr = monthFormat(Cld);
		// The label and button captions for the current month are set here. The pager listener is
		// attached only after the pager is moved to its start page, so it does not produce this
		// first label.
		initPreAndNext(Cld);

		mTopdate.setText(monthStr);

		// The pager is created after a 100 ms delay. Until then the month buttons find mViewPager
		// null and do nothing.
		mTopdate.postDelayed(new Runnable() {

			@Override
			public void run() {
				initViewPager();
			}
		}, 100);

		
		
		initWeekTitle();
		
		//添加下一个月的点击事件
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Moves one page forward. The null check covers clicks made before initViewPager
				// has run.
				if(null != mViewPager && mViewPager.getCurrentItem() < itemCount  && mViewPager.getCurrentItem() >=0){
					mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
				}				
				
			}
		});
		
		//添加上一个月的点击事件
		btn_pre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Moves one page back. The lower bound of 1 keeps the target page from going below
				// 0.
				if(null != mViewPager && mViewPager.getCurrentItem() <=itemCount  && mViewPager.getCurrentItem() >=1){
					mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1);
				}				
			}
		});
		
	}

	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.ViewPager1);
		mViewPager.setAdapter(new ImageAdapter());
		// 设置默认当前页是8/2=4
		mViewPager.setCurrentItem(itemCount / 2);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Calendar nowMonth = Calendar.getInstance();
				// Turns the page index into a month offset from today. For example, position 6
				// gives +2 and position 0 gives -4; Calendar.add rolls the year over as needed.
				int monthNum = position - itemCount / 2;
				nowMonth.add(Calendar.MONTH, monthNum);
				String monthStr = monthFormat(nowMonth);
				
				initPreAndNext(nowMonth);
				
				mTopdate.setText(monthStr);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	/**
	 * Formats the month as "yyyy-MM", splits it on "-" and drops a leading zero from the month, so
	 * "03" becomes "3". The result is the year, 年, the month number, then 月.
	 */
	private String monthFormat(Calendar nowMonth) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
		String[] strings = format.format(nowMonth.getTime()).split("-");
		char[] chars = strings[1].toCharArray();
		if (String.valueOf(chars[0]).equals("0")) {
			strings[1] = String.valueOf(chars[1]);
		}
		return strings[0] + "年" + strings[1] + "月";
	}

	/**
	 * Builds each page on demand. Every page inflates a fresh date_list layout whose ListView is
	 * backed by a new DateAdapter for that page's month offset.
	 */
	private class ImageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return itemCount;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(DateActivity.this).inflate(
					R.layout.date_list, null);
			ListView listView = (ListView) view.findViewById(R.id.listView1);
			// 把ListView的对象传进去，在ID中绑定第一次进来的ListView，页数往前和往后的数据在页数中绑定
			int monthNum = position - itemCount / 2;
			ListAdapter adapter = new DateAdapter(DateActivity.this, monthNum,
					listView, showBeans);
			listView.setAdapter(adapter);
			// The position is stored as the view's tag so that destroyItem can find the page
			// again. findViewWithTag compares tags with equals, so the boxed Integer matches.
			view.setTag(position);
			container.addView(view);
			return view;
		}
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {

			// The page is removed by looking up its tag rather than by using the object returned
			// from instantiateItem.
			container.removeView(container.findViewWithTag(position));
		}

	}

	@Override
	protected String getPageTitle() {
		return "按日期查询";
	}

	@Override
	protected int getContentRes() {
		return R.layout.act_date;
	}

	@Override
	public void OnRequestSucced(String requestKey, Object data) {

	}
	@Override
	public void onRequestFailed(String requestKey, Object data) {

	}
}
