/*
 * Hosts two tabs, a conversation list and a contact list, as fragments kept by tag inside
 * layout_content. Switching hides the current fragment and then shows the target, or adds it the
 * first time. currentFragmentTag records which tab is visible, and changeBtns recolours the two
 * tab buttons to match. A broadcast receiver, registered in initChild and unregistered in
 * onDestroy, tells the conversation fragment to update its data when the
 * "me.brilenia.updateconversation" action arrives. onResume asks the same fragment to refresh.
 */
package me.brilenia.yaca.ui.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import me.brilenia.yaca.R;
import me.brilenia.yaca.ui.BaseActivity;
import me.brilenia.yaca.ui.frag.ContactlistFragment;
import me.brilenia.yaca.ui.frag.ConversationFrag;

public class ConversationActivity extends BaseActivity {

	private FragmentManager mfragmentManager;
	private View btn_conversation;
	private View btn_contacts;
	/**
	 * Tag of the fragment currently shown; showFragmentByTag hides whatever fragment is stored
	 * under this tag before it shows the next one.
	 */
	private String currentFragmentTag = "";
	private BroadcastReceiver update = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// mfragmentManager stays null until initChild runs, so a broadcast arriving before
			// then is ignored.
			if (mfragmentManager != null)
				if ("me.brilenia.updateconversation".equals(intent
						.getAction())){
					freshConvers();
				}
						
		}
	};

	@Override
	public void OnRequestSucced(String requestKey, Object data) {

	}

	@Override
	public void onRequestFailed(String requestKey, Object data) {

	}

	/**
	 * Maps a load outcome to BaseActivity's loaded or load-failed state.
	 */
	public void load(boolean success) {
		if (success) {
			onLoaded();
		} else {
			onLoadFailed();
		}
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		mfragmentManager = getSupportFragmentManager();
		btn_conversation = findViewById(R.id.btn_conv);
		btn_contacts = findViewById(R.id.btn_contact);
		registerReceiver(update, new IntentFilter(
				"me.brilenia.updateconversation"));
		// The first call uses the same tag for source and target; on a fresh start nothing is
		// stored under "conversions" yet, so fromFragment is null and the fragment is simply
		// added.
		currentFragmentTag = "conversions";
		showFragmentByTag(currentFragmentTag);

		btn_contacts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showFragmentByTag("contacts");
			}
		});

		btn_conversation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showFragmentByTag("conversions");
			}
		});
	}

	/**
	 * Reuses the fragment already stored under toTag or creates one, then hides the current
	 * fragment and shows or adds the target in a single transaction. Finally it records the new
	 * tag and recolours the tab buttons.
	 */
	public void showFragmentByTag(String toTag) {
		// 显示新的 Fragment
		Fragment toFragment = mfragmentManager.findFragmentByTag(toTag);
		if (toFragment == null) {
			toFragment = createFragmentByTag(toTag);
			if (toFragment == null)
				return;
		}

		// 隐藏当前的 Fragment
		Fragment fromFragment = mfragmentManager
				.findFragmentByTag(currentFragmentTag);

		FragmentTransaction transaction = mfragmentManager.beginTransaction();
		// An added fragment only needs show(). A new one must be added with toTag so that later
		// findFragmentByTag calls, including onResume and freshConvers, can find it.
		if (toFragment.isAdded()) { // 先判断是否被add过
			if (fromFragment != null) {
				transaction.hide(fromFragment).show(toFragment).commit();
				// 隐藏当前的fragment，显示下一个
			} else {
				transaction.show(toFragment).commit();
			}
		} else { // 隐藏当前的fragment，add下一个到Activity中
			if (fromFragment != null) {
				transaction.hide(fromFragment)
						.add(R.id.layout_content, toFragment, toTag).commit();
			} else {
				transaction.add(R.id.layout_content, toFragment, toTag)
						.commit();
			}
		}
		currentFragmentTag = toTag;
		changeBtns(toTag);
	}

	/**
	 * "conversions" yields a ConversationFrag; any other tag, including "contacts", yields a
	 * ContactlistFragment.
	 */
	private Fragment createFragmentByTag(String toTag) {
		Fragment toFragment;
		if (toTag.equals("conversions"))
			toFragment = new ConversationFrag();
		else
			toFragment = new ContactlistFragment();
		return toFragment;
	}

	/**
	 * The selected tab's button gets blue_deep and the other gets blue_index_buttom_bg.
	 */
	private void changeBtns(String toTag) {
		if ("conversions".equals(toTag)) {
			btn_conversation.setBackgroundColor(getResources().getColor(
					R.color.blue_deep));
			btn_contacts.setBackgroundColor(getResources().getColor(
					R.color.blue_index_buttom_bg));
		} else {
			btn_contacts.setBackgroundColor(getResources().getColor(
					R.color.blue_deep));
			btn_conversation.setBackgroundColor(getResources().getColor(
					R.color.blue_index_buttom_bg));
		}
	}

	@Override
	protected String getPageTitle() {
		return "私信";
	}

	@Override
	protected int getContentRes() {
		return R.layout.act_conversation;
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initUI() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (update != null)
			unregisterReceiver(update);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The lookup is by tag, so the conversation list refreshes on resume even while the
		// contacts tab is the one showing, provided it has been added.
		Fragment fragment = mfragmentManager.findFragmentByTag("conversions");
		if(fragment instanceof ConversationFrag){
			ConversationFrag conversationFrag = (ConversationFrag) fragment;
			conversationFrag.onRefresh();
		}
	}

	/**
	 * Called from the broadcast receiver; it uses notifyDataChange rather than the onRefresh call
	 * made in onResume.
	 */
	private void freshConvers() {
		Fragment fragment = mfragmentManager.findFragmentByTag("conversions");
		if(fragment instanceof ConversationFrag){
			ConversationFrag conversationFrag = (ConversationFrag) fragment;
			conversationFrag.notifyDataChange();
		}

	}

}
