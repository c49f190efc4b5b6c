/*
 * Lists users near the logged-in user, with distances shown. initChild builds an empty adapter and
 * requests nearby users. Each successful response is appended to the adapter, and the
 * progressDialog inherited from BaseActivity is shown before each request and cancelled in both
 * callbacks.
 */
package me.brilenia.yaca.ui.me;

import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import me.brilenia.utils.CommomUtil;
import me.brilenia.yaca.MankaApplocation;
import me.brilenia.yaca.R;
import me.brilenia.yaca.adp.FindFriendAdapter;
import me.brilenia.yaca.http.FriendRequest;
import me.brilenia.yaca.http.ResponseParser;
import me.brilenia.yaca.pojo.UserDetail;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.ui.BaseActivity;

import org.json.JSONObject;

/** 附近的人
 */
public class MeFindNearByActivity extends BaseActivity {
    @ViewInject(R.id.list) PullToRefreshListView list;
    private FindFriendAdapter findFriendAdapter;
    private FriendRequest friendRequest;
    private String userId;
    @Override
    public void OnRequestSucced(String requestKey, Object data) {
        // No request key is checked here; every response is treated as a nearby-users list.
        progressDialog.cancel();
        Bundle bundle= ResponseParser.paresUserDetailList((JSONObject)data);
        if (200==bundle.getInt("status")){
            List<UserDetail> userDetails=(List<UserDetail>)bundle.getSerializable("results");
            if (userDetails!=null){
                // addDataList appends, so each repeated request adds rows after the existing ones.
                findFriendAdapter.addDataList(userDetails);
            }else{
                // A status of 200 with no results list is reported as a load failure.
                CommomUtil.toastLong(this,R.string.tip_load_failed);
            }
        }else{
            CommomUtil.toastLong(this,bundle.getString("message"));
        }
    }

    @Override
    public void onRequestFailed(String requestKey, Object data) {
        progressDialog.cancel();
        CommomUtil.toastLong(this, R.string.tip_load_failed);
    }

    @Override
    protected void initChild(Bundle savedInstanceState) {
        friendRequest=new FriendRequest();
        UserInfo info= MankaApplocation.getInstance().getUserInfo();
        // Without a user the page finishes, because the nearby request needs the user's id.
        if (info ==null){
            this.finish();
        }else{
            userId=info.getId();
            // Pull gestures are disabled; the refresh listener still routes any refresh to
            // requestNearby.
            list.setMode(PullToRefreshBase.Mode.DISABLED);
            list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    requestNearby();
                }
            });
            list.setRefreshing();
            findFriendAdapter=new FindFriendAdapter(this,new ArrayList<UserDetail>(),userId);
            // Turns on the adapter's distance display, which the plain find screen leaves off.
            findFriendAdapter.setShowDistance(true);
            list.setAdapter(findFriendAdapter);
            requestNearby();
        }
    }

    /**
     * Shows the dialog and issues the nearby search; the result arrives in OnRequestSucced or
     * onRequestFailed above.
     */
    private void requestNearby() {
        progressDialog.show();
        friendRequest.search_near_user(this,userId,this);
    }

    @Override
    protected String getPageTitle() {
        return "找附近";
    }

    @Override
    protected int getContentRes() {
        return R.layout.act_me_find_nearby;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initUI() {

    }
}
