/*
 * Binds UserInfo rows into the given layout, which must contain header, avatar, name and signature
 * views. The rows are expected in index-letter order: a row's letter is shown when it differs from
 * the previous row's, and the section methods rebuild the letter list from the rows on every call.
 * Rows are recycled through convertView.
 */
package me.brilenia.yaca.adp;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.brilenia.yaca.R;
import me.brilenia.yaca.http.URL;
import me.brilenia.yaca.pojo.AddFriendRequest;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.util.Util;
import me.brilenia.yaca.widget.Sidebar;

/**
 * Friend and request rows, sorted by their index letter (getHeader). The letter is shown above the
 * first row of each group, and the sections are those letters in list order, so the Sidebar set on
 * the same ListView can jump to them (it finds this adapter through the ListView, so the sidebar
 * passed in is not kept).
 */
public class ContactAdapter extends ArrayAdapter<UserInfo> implements SectionIndexer {
	private int res;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public ContactAdapter(Context context, int resource, List<UserInfo> objects, Sidebar sidebar) {
		super(context, resource, objects);
		this.res = resource;
		inflater = LayoutInflater.from(context);
		options = Util.getRoundDisplayImageOptions();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(res, parent, false);
		}
		TextView header = (TextView) convertView.findViewById(R.id.header);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView signature = (TextView) convertView.findViewById(R.id.signature);

		UserInfo user = getItem(position);
		String letter = user.getHeader();
		// Both branches set the visibility because a recycled row keeps the state of the row it
		// last showed. Example: letters A, A, B show a header on rows 0 and 2 only.
		if (position == 0 || !letter.equals(getItem(position - 1).getHeader())) {
			header.setVisibility(View.VISIBLE);
			header.setText(letter);
		} else {
			header.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(URL.fixImgUrl(user.getHead()), avatar, options);
		// The row without a name is the placeholder that opens the request list.
		name.setText(TextUtils.isEmpty(user.getNickname()) ? "申请与通知" : user.getNickname());
		// Requests show the message sent with them; friends show their about text.
		if (user instanceof AddFriendRequest) {
			signature.setText(((AddFriendRequest) user).getMessage());
		} else {
			signature.setText(user.getAbout());
		}
		return convertView;
	}

	@Override
	public Object[] getSections() {
		// Letters in the order first seen; for example, A, A, B, D gives [A, B, D].
		List<String> sections = new ArrayList<String>();
		for (int i = 0; i < getCount(); i++) {
			String letter = getItem(i).getHeader();
			if (!sections.contains(letter)) {
				sections.add(letter);
			}
		}
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		Object[] sections = getSections();
		for (int i = 0; i < getCount(); i++) {
			// Finds the first row with that letter; with A, A, B, D, section 1 gives position 2.
			// Returns 0 when no row has it.
			if (getItem(i).getHeader().equals(sections[section])) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// With A, A, B, D, position 3 gives section 2.
		return Arrays.asList(getSections()).indexOf(getItem(position).getHeader());
	}
}
