/*
 * Shows the page titled 申请与通知 with the act_add_req_list layout. Every other BaseActivity hook
 * here, including both request callbacks, is empty, so the screen supplies only its title and
 * content layout.
 */
package me.brilenia.yaca.ui.me;

import android.os.Bundle;

import me.brilenia.yaca.R;
import me.brilenia.yaca.ui.BaseActivity;

/** 申请与通知列表
 */
public class AddReqsListActivity extends BaseActivity {
    @Override
    public void OnRequestSucced(String requestKey, Object data) {

    }

    @Override
    public void onRequestFailed(String requestKey, Object data) {

    }

    @Override
    protected void initChild(Bundle savedInstanceState) {

    }

    @Override
    protected String getPageTitle() {
        return "申请与通知";
    }

    @Override
    protected int getContentRes() {
        return R.layout.act_add_req_list;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initUI() {

    }
}
