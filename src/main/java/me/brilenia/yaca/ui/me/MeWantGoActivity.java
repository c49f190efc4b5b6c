/*
 * Lists the shows a user wants to go to and opens ShowDetailActivity for a tapped row. The list is
 * fetched with MeRequest.go_list for the user id passed in the "id" extra. pareseWantGo parses a
 * successful response, stores it through DBUtil under a key built from the request URL and the
 * user id, and hands it to the shared ShowAdapter.
 */
package me.brilenia.yaca.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import me.brilenia.yaca.R;
import me.brilenia.yaca.adp.ShowAdapter;
import me.brilenia.yaca.http.MeRequest;
import me.brilenia.yaca.http.ResponseParser;
import me.brilenia.yaca.http.URL;
import me.brilenia.yaca.pojo.ShowBean;
import me.brilenia.yaca.ui.BaseActivity;
import me.brilenia.yaca.ui.DBUtil;
import me.brilenia.yaca.ui.show.ShowDetailActivity;

import org.json.JSONObject;

public class MeWantGoActivity extends BaseActivity {

    private ShowAdapter showAdapter;

    @ViewInject(R.id.ptr_view)
    ListView pulltoRefressList;

    private MeRequest meRequest;

    /**
     * Taken from the intent in initChild and null if the extra is missing; it is both the request
     * parameter and part of the cache key.
     */
    String user_id = null;

    @Override
    public void OnRequestSucced(String requestKey, Object data) {
        // Responses for any other request key are ignored.
        if (URL.app_news_go_list.equals(requestKey)) {
            JSONObject jsonObject = (JSONObject) data;
            pareseWantGo(jsonObject, false);
        }

    }

    /**
     * 解析 想去的活动 返回的json
     *
     * @param jsonObject json
     * @param iscache    是否是缓存的数据
     */
    private void pareseWantGo(JSONObject jsonObject, boolean iscache) {
        // The iscache flag only decides whether the raw JSON is written to DBUtil; data that came
        // from the cache is not written a second time.
        Bundle bundle = ResponseParser.pareseWantGoList(jsonObject);
        if (200 == bundle.getInt("status")) {
            List<ShowBean> beans = (List<ShowBean>) bundle.getSerializable("results");
            // A 200 status with no results list is shown as an empty-content message rather than a
            // request failure.
            if (beans != null) {
                if (!iscache) {
                    DBUtil.insertOrUpdate(this,
                            URL.app_news_go_list + user_id, jsonObject
                                    .toString());
                }
                showAdapter.setDataList(beans);
                onLoaded();
            } else {
                onLoadFailed("没有任何内容");
            }
        } else {
            onLoadFailed("获取想去的活动内容失败");
        }
    }

    @Override
    public void onRequestFailed(String requestKey, Object data) {
        if (URL.app_news_go_list.equals(requestKey)) {
            onLoadFailed("获取想去的活动内容失败");
        }
    }

    @Override
    protected void initChild(Bundle savedInstanceState) {
        this.user_id = getIntent().getStringExtra("id");
        // Starts with an empty list so the ListView has an adapter before the first response;
        // setDataList replaces the contents later.
        showAdapter = new ShowAdapter(this, new ArrayList<ShowBean>());
        pulltoRefressList.setAdapter(showAdapter);
        meRequest = new MeRequest();
        requestWantGo(user_id);
        pulltoRefressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to the adapter item because no header views are added
                // to this list here.
                ShowBean showBean = showAdapter.getItem(position);
                Intent intent = new Intent(MeWantGoActivity.this, ShowDetailActivity.class);
                intent.putExtra("id", showBean.getId());
                startActivity(intent);
            }
        });
    }

    private void requestWantGo(String user_id) {
        meRequest.go_list(this, user_id, this);

    }

    @Override
    protected String getPageTitle() {
        // Falls back to the fixed default title when the caller passes a missing or empty "title"
        // extra.
        String t = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(t))
            t = "足迹";
        return t;
    }

    @Override
    protected int getContentRes() {
        return R.layout.act_me_want_go;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initUI() {

    }
}
