/*
 * Grid adapter for company tiles. processJson appends Company objects parsed from a JSON array and
 * sets needPrint from the JSON. getView reuses rows through ViewHolder and starts an image
 * download of each company's picture into the row's ImageView.
 */
package dordevia.huidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dordevia.huidian.R;
import dordevia.huidian.common.ImageDownloader;
import dordevia.huidian.domain.Company;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 品牌连锁/商圈市场的商家网格：商家图片和名称
 */
public class PrivilegeCompanyAdapter extends BaseAdapter {

	private List<Company> list = new ArrayList<Company>();
	private LayoutInflater mInflater;
	private Context context;

	public PrivilegeCompanyAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public List<Company> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is stored as the view's tag, so recycled rows skip the findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.privilege_company_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.company_image);
			holder.companyName = (TextView) convertView.findViewById(R.id.company_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Company company = list.get(position);
		holder.companyName.setText(company.getCompanyName());

		// A new ImageDownloader is built for every row bind, set up with setPixels(10) and a 160
		// by 160 thumbnail, and given the possibly recycled ImageView to fill.
		ImageDownloader imageDownloader = new ImageDownloader(context);
		imageDownloader.setPixels(10);
		imageDownloader.setThumbnail(160, 160);
		imageDownloader.download(company.getCompanyImageURL(), holder.img);

		return convertView;
	}

	/**
	 * 解析商家数组并追加到列表，needPrint(是否需打印使用)缺省为false
	 */
	public void processJson(String json) throws JSONException {
		JSONArray jsonArray = new JSONArray(json);
		// Appends to the existing list; a full reload needs the list cleared first through
		// getList().
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObj = jsonArray.getJSONObject(i);
			Company company = new Company(jsonObj);
			// optBoolean gives false when needPrint is absent or cannot be read as a boolean.
			company.setNeedPrint(jsonObj.optBoolean("needPrint", false));
			list.add(company);
		}
		notifyDataSetChanged();
	}

	/**
	 * Static, so it holds no reference to the adapter.
	 */
	static class ViewHolder {
		public ImageView img;
		public TextView companyName;
	}
}
