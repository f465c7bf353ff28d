/*
 * Holds VipCard entries and shows each one's title, description and company address in a row from
 * vipcard_list_item. processJson parses a JSON array, appends the cards to the current list and
 * refreshes the view. Repeated calls therefore add to the list rather than replace it. setList
 * swaps in a whole new list without refreshing.
 */
package dordevia.huidian.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dordevia.huidian.R;
import dordevia.huidian.list_pojo.VipCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipCardAdapter extends BaseAdapter {
	/**
	 * Starts empty so getCount is zero until data is parsed or set.
	 */
	private List<VipCard> list = new ArrayList<VipCard>();

	public List<VipCard> getList() {
		return list;
	}

	public void setList(List<VipCard> list) {
		// Only replaces the reference. The caller has to call notifyDataSetChanged for the view to
		// show the new list.
		this.list = list;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public VipCard getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is ignored.
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.vipcard_list_item, null);
		VipCard data = getItem(position);
		TextView title = (TextView) v.findViewById(R.id.text_vipcard_item_top);
		TextView description = (TextView) v
				.findViewById(R.id.text_vipcard_item_center);
		TextView company_address = (TextView) v
				.findViewById(R.id.text_vipcard_item_buttom);
		title.setText(data.getTitle());
		description.setText(data.getDescription());
		// The bottom line shows the company address taken from the nested company object.
		company_address.setText(data.getCompany_address());

		return v;
	}

	/**
	 * 在这个方法里解析JSON的内容,完成后通过notifyDataSetChanged()更新界面中显示的内容
	 * 
	 * @param json
	 *            要解析的json
	 * @return 解析到的条目数
	 * @throws JSONException
	 *             JSON格式错误时抛出
	 */
	public int processJson(String json) throws JSONException {
		JSONArray jsonArray = new JSONArray(json);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObj = jsonArray.getJSONObject(i);
			VipCard vipCard = new VipCard();
			// isNull is true both for a missing key and for a JSON null, so an absent field leaves
			// the VipCard setter uncalled and the field at its default.
			if (!jsonObj.isNull("cardNumLength")) {
				vipCard.setCardNumLength(jsonObj.getString("cardNumLength"));
			}
			if (!jsonObj.isNull("description")) {
				vipCard.setDescription(jsonObj.getString("description"));
			}
			// Each element must have a "company" object. Otherwise getJSONObject throws
			// JSONException, and any cards added before that element stay in the list without
			// notifyDataSetChanged being called.
			if (!jsonObj.getJSONObject("company").isNull("address")) {
				vipCard.setCompany_address(jsonObj.getJSONObject("company")
						.getString("address"));
			}
			if (!jsonObj.getJSONObject("company").isNull("id")) {
				vipCard.setCompany_id(jsonObj.getJSONObject("company").getString("id"));
			}
			if (!jsonObj.isNull("id")) {
				vipCard.setId(jsonObj.getString("id"));
			}
			if (!jsonObj.isNull("imageURL")) {
				vipCard.setImageURL(jsonObj.getString("imageURL"));
			}
			if (!jsonObj.isNull("rules")) {
				vipCard.setRules(jsonObj.getString("rules"));
			}
			if (!jsonObj.isNull("subtitle")) {
				vipCard.setSubtitle(jsonObj.getString("subtitle"));
			}
			if (!jsonObj.isNull("template")) {
				vipCard.setTemplate(jsonObj.getString("template"));
			}
			if (!jsonObj.isNull("title")) {
				vipCard.setTitle(jsonObj.getString("title"));
			}
			this.list.add(vipCard);
		}
		notifyDataSetChanged();
		// Returns the number of elements in this array, not the list size. If the list held 3
		// cards and the JSON had 2, this returns 2 while the list now holds 5.
		return jsonArray.length();
	}

}
