/*
 * Shows the signed-in user's points total and two lists of point records, earned and spent, on a
 * two-page ViewPager whose tabs are the btn_in and btn_out views. initChild fetches the "get" list
 * at start, and changeBtns fetches the "use" list when its page is selected while outAdapter is
 * still null, so each list is loaded and then kept in inAdapter or outAdapter. OnRequestSucced
 * routes each response to a page by its requestExtra value and fills a ListView that getList
 * creates once and reuses for both the pager and the adapter. Without a stored UserInfo the
 * activity closes at once.
 */
package me.brilenia.yaca.ui.me;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import me.brilenia.utils.L;
import me.brilenia.yaca.MankaApplocation;
import me.brilenia.yaca.R;
import me.brilenia.yaca.adp.AbstracAdapter;
import me.brilenia.yaca.http.MeRequest;
import me.brilenia.yaca.http.ResponseParser;
import me.brilenia.yaca.pojo.PointsBean;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.ui.BaseActivity;

import org.json.JSONObject;

public class MeMyPointsActivity extends BaseActivity {
    /**
     * Handles both point requests. Either one refreshes the total label; then a "get" response
     * fills page 0 and any other value fills page 1. A null list leaves that page's adapter null,
     * so changeBtns will request it again the next time that tab is chosen.
     */
    @Override
    public void OnRequestSucced(String requestKey, Object data) {
        JSONObject jsonObject = (JSONObject) data;
        Bundle bundle = ResponseParser.paresMyPoints(jsonObject);
        // A status other than 200 shows the failure state and leaves the current lists and total
        // untouched.
        if (200 == bundle.getInt("status")) {
            String total = bundle.getString("total");
            tx_my_score.setText(total);
            if ("get".equals(jsonObject.optString("requestExtra"))) {
                List<PointsBean> in = (List<PointsBean>) bundle.getSerializable("in");
                if (in != null) {
                    L.e("in.size = " + in.size());
                    inAdapter = new PointAdapter(this, in);
                    // getList returns the same ListView the pager shows, so setting the adapter
                    // works whether or not the page has been instantiated yet.
                    getList(0).setAdapter(inAdapter);
                }
            } else {
                List<PointsBean> out = (List<PointsBean>) bundle.getSerializable("out");
                if (out != null) {
                    L.e("out.size = " + out.size());
                    outAdapter = new PointAdapter(this, out);
                    getList(1).setAdapter(outAdapter);
                }
            }
            onLoaded();
        } else {
            onLoadFailed("请求失败");
        }
    }

    @Override
    public void onRequestFailed(String requestKey, Object data) {
        onLoadFailed("请求失败");
    }

    @ViewInject(R.id.tx_my_score)
    TextView tx_my_score;

    @ViewInject(R.id.btn_in)
    View btn_in;

    @ViewInject(R.id.btn_out)
    View btn_out;

    @ViewInject(R.id.tx_in)
    TextView tx_in;

    @ViewInject(R.id.tx_out)
    TextView tx_out;

    @ViewInject(R.id.line_in)
    View line_in;

    @ViewInject(R.id.line_out)
    View line_out;

    /**
     * Set in initChild and used by changeBtns for its id; the listeners that call changeBtns are
     * only attached when it is non-null.
     */
    UserInfo userInfo;

    @ViewInject(R.id.point_pager)
    ViewPager point_pager;

    /**
     * Null until a successful response arrives; changeBtns treats null as the signal to request
     * this list.
     */
    private PointAdapter inAdapter;

    private PointAdapter outAdapter;

    /**
     * 显示的 listview
     */
    ListView list_in, list_out;

    @Override
    protected void initChild(Bundle savedInstanceState) {
        userInfo = MankaApplocation.getInstance().getUserInfo();
        // With no signed-in user, nothing below is wired up and the screen closes.
        if (userInfo == null) {
            finish();
        } else {
            // Only the earned list is fetched at start; the spent list waits until its tab is
            // first shown.
            new MeRequest().myPoints(this, userInfo.getId(), "get", this);
            point_pager.setAdapter(new MyPagerAdapter());
            point_pager.setCurrentItem(0);
            // Swiping runs changeBtns, so it updates tab colours and underlines the same way a tap
            // does, including the lazy fetch.
            point_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    changeBtns(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            btn_in.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeBtns(0);
                    point_pager.setCurrentItem(0);
                }
            });
            btn_out.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeBtns(1);
                    point_pager.setCurrentItem(1);
                }
            });
        }
    }

    /**
     * @param pos 切换tab
     */
    protected void changeBtns(int pos) {
        // Position 0 is the earned ("get") tab and any other position is the spent ("use") tab;
        // the active label turns blue_text and the other gray_tx1.
        if (pos == 0) {
            tx_in.setTextColor(getResources().getColor(R.color.blue_text));
            tx_out.setTextColor(getResources().getColor(R.color.gray_tx1));
            if (inAdapter == null)
                new MeRequest().myPoints(this, userInfo.getId(), "get", this);
        } else {
            tx_in.setTextColor(getResources().getColor(R.color.gray_tx1));
            tx_out.setTextColor(getResources().getColor(R.color.blue_text));
            if (outAdapter == null)
                new MeRequest().myPoints(this, userInfo.getId(), "use", this);
        }
        // Only the active tab's underline is visible; INVISIBLE keeps the other underline's space,
        // so the layout does not shift.
        line_in.setVisibility(pos == 0 ? View.VISIBLE : View.INVISIBLE);
        line_out.setVisibility(pos != 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected String getPageTitle() {
        return "我的积分";
    }

    @Override
    protected int getContentRes() {
        return R.layout.act_me_my_points;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initUI() {

    }

    /**
     * Inflates each page's ListView on first use and returns the same instance afterwards, so
     * position 0 is always list_in and any other position is list_out.
     */
    private ListView getList(int position) {
        ListView v;
        if (position == 0) {
            if (list_in == null) {
                list_in = (ListView) LayoutInflater.from(MeMyPointsActivity.this).inflate(R.layout.list_points, null);
            }
            v = list_in;
        } else {
            if (list_out == null) {
                list_out = (ListView) LayoutInflater.from(MeMyPointsActivity.this).inflate(R.layout.list_points, null);
            }
            v = list_out;
        }
        return v;
    }

    /**
     * Exactly two pages, whose views are the cached ListViews. A page object is the view itself,
     * which is why isViewFromObject uses an identity test.
     */
    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Removing a page only detaches its ListView. getList keeps the view along with its
         * adapter, so adding it back restores the rows without a new request.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(getList(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = getList(position);
            ((ViewPager) container).addView(v);
            return v;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

    }

    /**
     * Binds one PointsBean per row: content goes in the title, time in the date and point in
     * tx_extra.
     */
    class PointAdapter extends AbstracAdapter<PointsBean> {

        public PointAdapter(Context context, List<PointsBean> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows skip inflation; every field is rewritten below, so no stale text
            // remains.
            if (convertView == null) {
                convertView = inflate(R.layout.item_my_points);
            }
            PointsBean bean = getItem(position);
            ((TextView) convertView.findViewById(R.id.tx_title)).setText(bean.getContent());
            ((TextView) convertView.findViewById(R.id.tx_date)).setText(bean.getTime());
            ((TextView) convertView.findViewById(R.id.tx_extra)).setText(bean.getPoint());
            return convertView;
        }

    }
}
