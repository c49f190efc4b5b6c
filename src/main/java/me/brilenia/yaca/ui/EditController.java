/*
 * Drives a chat input bar: it binds views from a supplied root, fills a two-page emoji pager, and
 * switches between the emoji panel and the soft keyboard. The constructor must run injectView
 * before initEmoji and initListener, because both use the fields injectView sets. The send button
 * passes the raw text to OnTxtSendLisener and does not clear the field; clearText is separate. An
 * emoji tap looks up a SmileUtils field by name through reflection and appends its text. The
 * delete cell removes either a whole bracketed emoji token or one character before the cursor.
 * handleBackPressed lets the host activity close the panel.
 */
package me.brilenia.yaca.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import me.brilenia.yaca.R;
import me.brilenia.yaca.util.ExpressionAdapter;
import me.brilenia.yaca.util.ExpressionPagerAdapter;
import me.brilenia.yaca.util.SmileUtils;
import me.brilenia.yaca.widget.ExpandGridView;

public class EditController implements View.OnClickListener {

	private InputMethodManager manager;
	private View more;
	private View iv_emoticons_normal;
	private View iv_emoticons_checked;
	private View buttonSetModeKeyboard;
	private View btnContainer;
	private View emojiIconContainer;
	private View buttonSend;
	private EditText mEditTextContent;
	private Activity context;
	private View edittext_layout;
	private ViewPager expressionViewpager;
	private OnTxtSendLisener onTxtSendLisener;
	private List<String> reslist;

	/**
	 * The order matters: views are bound first, then the pager is filled, then listeners are
	 * attached to the bound views.
	 */
	public EditController(Activity context, View root, OnTxtSendLisener onTxtSendLisener) {
		this.context = context;
		this.onTxtSendLisener = onTxtSendLisener;
		manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		injectView(root);
		initEmoji();
		edittext_layout.requestFocus();
		initListener();

	}

	/**
	 * Focus swaps the bar background between its active and normal drawables. A tap on the text
	 * field closes the emoji panel through hideEmojis.
	 */
	private void initListener() {
		mEditTextContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focusEditText) {

				if (focusEditText) {
					edittext_layout.setBackgroundResource(R.drawable.chat_input_bar_bg_active);
				} else {
					edittext_layout.setBackgroundResource(R.drawable.chat_input_bar_bg_normal);
				}

			}
		});
		mEditTextContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideEmojis();
			}
		});
		iv_emoticons_normal.setOnClickListener(this);
		iv_emoticons_checked.setOnClickListener(this);

		buttonSend.setOnClickListener(this);
	}

	private void initEmoji() {
		// Builds the names ee_1 to ee_35. Page 1 takes indexes 0–19 (ee_1..ee_20) and page 2 takes
		// 20–34 (ee_21..ee_35). Each page also gets a trailing delete cell, so the pages have 21
		// and 16 cells.
		reslist = getExpressionRes(35);
		List<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
	}

	private void injectView(View root) {

		more = root.findViewById(R.id.more);
		iv_emoticons_normal = root.findViewById(R.id.iv_emoticons_normal);
		iv_emoticons_checked = root.findViewById(R.id.iv_emoticons_checked);
		emojiIconContainer = root.findViewById(R.id.ll_face_container);
		btnContainer = root.findViewById(R.id.ll_btn_container);
		edittext_layout = root.findViewById(R.id.edittext_layout);
		buttonSetModeKeyboard = root.findViewById(R.id.btn_set_mode_keyboard);
		mEditTextContent = (EditText) root.findViewById(R.id.et_sendmessage);
		expressionViewpager = (ViewPager) root.findViewById(R.id.vPager);

		buttonSend = root.findViewById(R.id.btn_send);
	}

	/**
	 * Resets both panels and restores the normal emoji icon. It does not bring the keyboard back.
	 */
	public void hideEmojis() {

		more.setVisibility(View.GONE);
		iv_emoticons_normal.setVisibility(View.VISIBLE);
		iv_emoticons_checked.setVisibility(View.INVISIBLE);
		emojiIconContainer.setVisibility(View.GONE);
		btnContainer.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_send:
				String s = mEditTextContent.getText().toString();
				onTxtSendLisener.onSend(s);
				break;
			case R.id.iv_emoticons_normal:
				showEmojis();
				break;
			case R.id.iv_emoticons_checked:
				hideEmojis();
				break;
		}
	}

	/**
	 * Opens the emoji panel, flips the icons to the checked state and then hides the soft keyboard
	 * so the panel is not covered.
	 */
	public void showEmojis() {
		more.setVisibility(View.VISIBLE);
		iv_emoticons_normal.setVisibility(View.INVISIBLE);
		iv_emoticons_checked.setVisibility(View.VISIBLE);
		btnContainer.setVisibility(View.GONE);
		emojiIconContainer.setVisibility(View.VISIBLE);
		hideKeyboard();
	}

	/**
	 * Returns "ee_1" up to "ee_" plus getSum, in order. Zero or a negative count gives an empty
	 * list.
	 */
	public List<String> getExpressionRes(int getSum) {
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= getSum; x++) {
			String filename = "ee_" + x;
			reslist.add(filename);
		}
		return reslist;
	}

	/**
	 * Any i other than 1 or 2 gives a page that holds only the delete cell. subList(0, 20) needs
	 * reslist to have at least 20 entries, or it throws IndexOutOfBoundsException.
	 */
	private View getGridChildView(int i) {
		View view = View.inflate(context, R.layout.chat_expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);

		List<String> list = new ArrayList<String>();
		if (i == 1) {
			list.addAll(reslist.subList(0, 20));
		} else if (i == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(context, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
					if (buttonSetModeKeyboard.getVisibility() != View.VISIBLE) {
						if (filename != "delete_expression") { // 不是删除键，显示表情
							// filename must name a public static String field of SmileUtils. Its
							// value is converted by getSmiledText and appended at the end of the
							// text, wherever the cursor is.
							Class clz = Class.forName(SmileUtils.class.getName());
							Field field = clz.getField(filename);
							mEditTextContent.append(SmileUtils.getSmiledText(context, (String) field.get(null)));
						} else { // 删除文字或者表情
							if (!TextUtils.isEmpty(mEditTextContent.getText())) {

								int selectionStart = mEditTextContent.getSelectionStart();// 获取光标的位置
								// Looks only at the text before the cursor and finds the last "["
								// in it. If the span from that "[" to the cursor is a SmileUtils
								// key, the whole span goes; for example, i=2 and cursor=7 removes
								// five characters. Otherwise only the single character before the
								// cursor is removed.
								if (selectionStart > 0) {
									String tempStr = mEditTextContent.getText().toString().substring(0, selectionStart);
									int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
									if (i != -1) {
										CharSequence cs = tempStr.substring(i, selectionStart);
										if (SmileUtils.containsKey(cs.toString()))
											mEditTextContent.getEditableText().delete(i, selectionStart);
										else
											mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
									} else {
										mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
									}
								}
							}

						}
					}
				} catch (Exception e) {
					// A missing field or any other reflection failure is only printed, so the tap
					// does nothing.
					e.printStackTrace();
				}

			}
		});
		return view;
	}

	public void hideKeyboard() {
		// Skips hiding only when softInputMode equals SOFT_INPUT_STATE_HIDDEN as a whole value. It
		// also does nothing when no view has focus, because a window token is needed.
		if (context.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (context.getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	public void clearText() {
		mEditTextContent.setText("");
	}

	public void setText(String s) {
		mEditTextContent.setText(s);
	}

	/**
	 * Returns true only when the panel was open. It hides the outer container and resets the
	 * icons, but leaves emojiIconContainer and btnContainer as they were.
	 */
	public boolean handleBackPressed() {
		boolean handled = false;
		if (more.getVisibility() == View.VISIBLE) {   //点击返回键表情盒子消失
			more.setVisibility(View.GONE);   //消失
			iv_emoticons_normal.setVisibility(View.VISIBLE);
			iv_emoticons_checked.setVisibility(View.INVISIBLE);
			handled = true;
		}
		return handled;
	}

	public void requestFocus() {

		mEditTextContent.requestFocus();
	}

	/**
	 * The host receives the untrimmed text from the input field, which may be empty.
	 */
	public interface OnTxtSendLisener {
		public void onSend(String txt);
	}

}
