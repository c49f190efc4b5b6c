/*
 * Static helpers for image loading options, hashing, a list-selection dialog, login checks and
 * comma-separated tag conversion. Both DisplayImageOptions builders cache in memory and on disk.
 * They differ in placeholder drawable, and the round variant draws through CircleDisplayer.
 * getDefaultAvatar fills a Gravatar URL with encryptStringMD5 of the user id. setlectDialog hands
 * the tapped ISelectDialogBean to an ISelectDialogCallBack, and turnTagToList and turnListToString
 * convert between a tag list and a comma-joined string.
 */
package me.brilenia.yaca.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import me.brilenia.utils.CommomUtil;
import me.brilenia.utils.DeviceUtil;
import me.brilenia.utils.ShareUtil;
import me.brilenia.yaca.R;
import me.brilenia.yaca.adp.SimpleStringSelectAdapter;
import me.brilenia.yaca.pojo.ISelectDialogBean;
import me.brilenia.yaca.ui.LoginActivity;
import me.brilenia.yaca.widget.CircleDisplayer;

public class Util
{
	public static DisplayImageOptions getRoundDisplayImageOptions()
	{
		DisplayImageOptions option = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.gray_round)
				.showImageOnFail(R.drawable.gray_round)
				.showImageOnLoading(R.drawable.gray_round)
				.displayer(new CircleDisplayer()).cacheInMemory(true)
				.cacheOnDisk(true).build();
		return option;
	}

	public static String getDefaultAvatar(String userId)
	{
		// default avatar image from Gravatar
		String url = "https://secure.gravatar.com/avatar/userMD5?s=200&d=monsterid&r=g";
		try
		{
			// If hashing throws, the exception is printed and the URL keeps the literal userMD5
			// text; a null userId fails inside encryptStringMD5 and lands here.
			url = url.replace("userMD5", encryptStringMD5(userId));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return url;
	}

	public static String encryptStringMD5(String str) throws Exception
	{
		// Create MD5 Hash  
		MessageDigest digest = MessageDigest.getInstance("MD5");
		byte[] arrByte = digest.digest(str.getBytes("UTF-8"));

		// Create Hex String  
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < arrByte.length; i++)
		{
			// Masking with 0xFF maps a negative byte into 0 to 255, and a single digit such as
			// 0x0A gives "a", which is padded to "0a", so the 16 digest bytes always give 32
			// characters.
			String temp = Integer.toHexString(0xFF & arrByte[i]);
			if (temp.length() == 1)
			{
				temp = "0" + temp;
			}

			md5StrBuff.append(temp);
		}

		// Uppercased, so "0a" comes out as "0A".
		return md5StrBuff.toString().toUpperCase();
	}

	public static DisplayImageOptions getCacheImageOptions()
	{
		DisplayImageOptions option = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_loading)
				.showImageOnFail(R.drawable.ic_loading)
				.showImageOnLoading(R.drawable.ic_loading).cacheInMemory(true)
				.cacheOnDisk(true).build();
		return option;
	}

	public static void setlectDialog(Context context,
			final List<ISelectDialogBean> beans, String title,
			final ISelectDialogCallBack callBack)
	{
		// Shows the title over a list of beans in a custom_dialog, sizing the window before
		// show().
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_select_type, null);
		TextView typeTxt = (TextView) view.findViewById(R.id.typeTxt);
		typeTxt.setText(title);
		dialog.setContentView(view);
		ListView typeListView = (ListView) view
				.findViewById(R.id.typeListView);
		final SimpleStringSelectAdapter adapter = new SimpleStringSelectAdapter(
				context, beans);
		typeListView.setAdapter(adapter);
		AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id)
			{
				// Closes the dialog first, then passes the adapter item at the tapped position to
				// the callback.
				dialog.cancel();
				callBack.onSelected(adapter.getItem(position));
			}
		};
		typeListView.setOnItemClickListener(clickListener);
		// Width is set on the window attributes before show(), e.g. a 1080-pixel screen gives 864.
		dialog.getWindow().getAttributes().width = (int) (DeviceUtil.widthPixels * 0.8);
		dialog.show();
	}

	public static boolean checkLogin(Context activity,boolean needJump){
		// Reads the boolean stored under CacheKey.is_login and returns it either way; only when it
		// is false and needJump is true does it toast tip_need_login and start LoginActivity.
		boolean isLogin = ShareUtil.getBoolean(activity, false, CacheKey.is_login);
		if(!isLogin&&needJump){
			CommomUtil.toastLong(activity, R.string.tip_need_login);
			Intent it = new Intent(activity,LoginActivity.class);
			activity.startActivity(it);
		}
		return isLogin;
	}

	public static List<String> turnTagToList(String tag){
		List<String> data  = new ArrayList<String>();
		// Empty pieces are skipped, so ",a,,b" gives [a, b]; tag must not be null or split throws.
		String[] tags = tag.split(",");
		for(String str:tags){
			if(TextUtils.isEmpty(str))
				continue;
			data.add(str);
		}
		return data;
	}

	public static String turnListToString(List<String> tags){
		String tag = "";		
		if(tags == null || tags.size() == 0) return tag;
		for(int i=0;i<tags.size();i++){
			// Each tag gets a leading comma, so [a, b] gives ",a,b" and a null or empty list gives
			// "". turnTagToList drops that leading empty piece and gives back [a, b].
			tag += ","+tags.get(i);
		}
		return tag;
	}
}
