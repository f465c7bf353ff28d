/*
 * Holds the VipCard list and a parallel array of expanded flags, and builds a MemberCardView for
 * each row. Cards come either from a serialized cache file (initCardData or initCardData2) or from
 * server JSON (processJson), which also rewrites that cache. All three loaders reset the flags so
 * that only the last card starts expanded. Tapping a card collapses every other card and toggles
 * the tapped one; an expand animates the row from 160 to 700 pixels.
 */
package com.yh78.membercard;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ListView;

import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.list_pojo.VipCard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberCardListAdapter extends BaseAdapter {

	private List<VipCard> list = new ArrayList<VipCard>();
	private Context mContext;
	ExpandAnimation aniExpand;
	ListView listView;
	private String token;
	/**
	 * Must have the same length as list. getView indexes it by position, so every loader rebuilds
	 * it whenever list is replaced.
	 */
	private boolean[] flag_expand;

	public MemberCardListAdapter(Context context, ListView listView) {
		this.listView = listView;
		mContext = context;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		// Returns the position as an Integer, not the VipCard.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The previous card's template is passed only when that card is collapsed, and
		// MemberCardView then draws a 20-pixel strip of its background at the top. At position 0,
		// or after an expanded card, pre stays null and no strip is drawn.
		String pre = null;
		if (position > 0 && !flag_expand[position - 1]) {
			pre = list.get(position - 1).getTemplate();
		}
		// convertView is ignored, so every call builds a new view. A new CardTemplate starts a
		// fresh image download whenever the card has a URL.
		final MemberCardView memberCardView = new MemberCardView(mContext,
				flag_expand[position], list.get(position), pre);

		if (!flag_expand[position]) {
			// Heights are raw pixels: 160 when collapsed, 700 when expanded.
			memberCardView.setLayoutParams(new ListView.LayoutParams(
					ListView.LayoutParams.FILL_PARENT, 160));
		} else
			memberCardView.setLayoutParams(new ListView.LayoutParams(
					ListView.LayoutParams.FILL_PARENT, 700));

		memberCardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collapses every other row and toggles the tapped one. For example, flags [F,F,T]
				// with a tap on 0 become [T,F,F], and a second tap on 0 gives [F,F,F].
				for (int i = 0; i < flag_expand.length; i++) {
					if (i != position) {
						flag_expand[i] = false;
					} else {
						if (flag_expand[position]) {
							flag_expand[position] = false;
						} else {
							flag_expand[position] = true;
						}
					}
				}

				// A newly expanded row is reset to 160 and animated to 700 over 800 ms. A collapse
				// has no animation and just rebuilds the rows.
				if (flag_expand[position]) {
					memberCardView.setLayoutParams(new ListView.LayoutParams(
							ListView.LayoutParams.FILL_PARENT, 160));

					aniExpand = new ExpandAnimation(memberCardView, 160, 700,
							listView);
					aniExpand.setDuration(800);
					memberCardView.startAnimation(aniExpand);
					// This replaces the listener set in ExpandAnimation's constructor. It pins the
					// row to the top of the list at start and end, then rebuilds all rows so the
					// previous-card strips match the new flags.
					aniExpand.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							listView.setSelectionFromTop(position, 0);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							listView.setSelectionFromTop(position, 0);
							notifyDataSetChanged();
						}
					});
				} else {
					notifyDataSetChanged();
				}
			}
		});
		return memberCardView;
	}

	@SuppressWarnings("unchecked")
	public void initCardData() throws Exception {
		File filesDir = mContext.getFilesDir();
		File dir = new File(filesDir, "huidiancache");

		if (dir.exists()) {
			token = ConfigUtils.getString(mContext, "USER_TOKEN");
			File file = new File(dir, token + "card.dat");
			InputStream in = new FileInputStream(file);
			ObjectInputStream ins = new ObjectInputStream(in);
			list = (ArrayList<VipCard>) ins.readObject();
			ins.close();

			// Every flag is reset and only the last is set. For example, 3 cards give [F,F,T], and
			// an empty list gives an empty array.
			flag_expand = new boolean[list.size()];
			for (int i = 0; i < flag_expand.length; i++) {
				flag_expand[i] = false;
			}
			if (flag_expand.length > 0)
				flag_expand[flag_expand.length - 1] = true;
		}
	}

	@SuppressWarnings("unchecked")
	public void initCardData2() throws Exception {
		token = ConfigUtils.getString(mContext, "USER_TOKEN");
		FileInputStream in = mContext.openFileInput(token + "card.dat");
		ObjectInputStream ins = new ObjectInputStream(in);
		list = (ArrayList<VipCard>) ins.readObject();
		ins.close();

		flag_expand = new boolean[list.size()];
		for (int i = 0; i < flag_expand.length; i++) {
			flag_expand[i] = false;
		}
		if (flag_expand.length > 0)
			flag_expand[flag_expand.length - 1] = true;
	}

	/**
	 * Each array element supplies cardNum and id at its top level; the rest is read from its
	 * nested memberCard object. Absent or null keys leave that VipCard field unset. An element
	 * without memberCard makes getJSONObject throw JSONException.
	 */
	public void processJson(String json) throws Exception {
		JSONArray jsonArray = new JSONArray(json);
		// The list is cleared only after the whole response has parsed as a JSON array, so a
		// non-array response leaves the current cards in place.
		list.clear();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObj = jsonArray.getJSONObject(i);
			VipCard vipCard = new VipCard();

			if (!jsonObj.isNull("cardNum"))
				vipCard.setCardNum(jsonObj.getString("cardNum"));
			if (!jsonObj.isNull("id"))
				vipCard.setCompany_id(jsonObj.getString("id"));

			if (!jsonObj.getJSONObject("memberCard").isNull("description"))
				vipCard.setDescription(jsonObj.getJSONObject("memberCard")
						.getString("description"));
			if (!jsonObj.getJSONObject("memberCard").isNull("enable"))
				vipCard.setEnable(jsonObj.getJSONObject("memberCard")
						.getBoolean("enable"));
			if (!jsonObj.getJSONObject("memberCard").isNull("id"))
				vipCard.setId(jsonObj.getJSONObject("memberCard").getString(
						"id"));
			if (!jsonObj.getJSONObject("memberCard").isNull("imageURL"))
				vipCard.setImageURL(jsonObj.getJSONObject("memberCard")
						.getString("imageURL"));
			if (!jsonObj.getJSONObject("memberCard").isNull("rules"))
				vipCard.setRules(jsonObj.getJSONObject("memberCard").getString(
						"rules"));
			if (!jsonObj.getJSONObject("memberCard").isNull("subtitle"))
				vipCard.setSubtitle(jsonObj.getJSONObject("memberCard")
						.getString("subtitle"));
			if (!jsonObj.getJSONObject("memberCard").isNull("template"))
				vipCard.setTemplate(jsonObj.getJSONObject("memberCard")
						.getString("template"));
			if (!jsonObj.getJSONObject("memberCard").isNull("title"))
				vipCard.setTitle(jsonObj.getJSONObject("memberCard").getString(
						"title"));

			list.add(vipCard);
		}

		flag_expand = new boolean[list.size()];
		for (int i = 0; i < flag_expand.length; i++) {
			flag_expand[i] = false;
		}
		if (flag_expand.length > 0)
			flag_expand[flag_expand.length - 1] = true;

		// the cache file is named after the current user's token
		token = ConfigUtils.getString(mContext, "USER_TOKEN");
		// The write location follows the same storage check the activity uses to choose a loader,
		// so a later load under the same storage state reads this file.
		if (isSdCardEnable()) {
			File filesDir = mContext.getFilesDir();
			File dir = new File(filesDir, "huidiancache");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, token + "card.dat");
			if (!file.exists()) {
				file.createNewFile();
			}
			OutputStream out = new FileOutputStream(file);
			ObjectOutputStream outs = new ObjectOutputStream(out);
			outs.writeObject(list);
			outs.flush();
			outs.close();
		} else {
			OutputStream out = mContext.openFileOutput(token
					+ "card.dat", Context.MODE_PRIVATE);
			ObjectOutputStream outs = new ObjectOutputStream(out);
			outs.writeObject(list);
			outs.flush();
			outs.close();
		}
		// The activity's sync task also calls notifyDataSetChanged after this returns.
		notifyDataSetChanged();
	}

	public boolean isSdCardEnable() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 判断sdcard是否存在
			return true;
		}
		return false;
	}
}
