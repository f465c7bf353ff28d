/*
 * Binds TakeoutCompany records to recycled rows that show a picture, the name, a summary line and
 * up to five food-type labels. The summary line joins the ordering rule, the delivery fee and the
 * distance. A ViewHolder kept as the row tag avoids repeated view lookups. Each picture ImageView
 * is tagged with its position, so the image callback can find the row that still shows that
 * position through listview.findViewWithTag. showImg is static, so one toggle affects every
 * instance of this adapter.
 */
package dordevia.huidian.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import dordevia.huidian.R;
import dordevia.huidian.common.AsyncImageTask;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.domain.TakeoutCompany;

import java.util.ArrayList;

public class TakeoutCompanyAdapter extends BaseAdapter {
	private static LayoutInflater inflater;
	private AsyncImageTask imageTask;
	private ArrayList<TakeoutCompany> data;
	private Context activity;
	private ListView listview;
	/**
	 * Shared by all instances, and setShowImg writes this static field, so toggling on one adapter
	 * changes how every adapter draws on its next getView.
	 */
	public static boolean showImg = true;

	public TakeoutCompanyAdapter(Context activity,
			ArrayList<TakeoutCompany> data, ListView listview) {
		this.activity = activity;
		this.data = data;
		this.listview = listview;
		TakeoutCompanyAdapter.inflater = LayoutInflater.from(activity);
		imageTask = new AsyncImageTask();
	}

	public boolean isShowImg() {
		return showImg;
	}

	public void setShowImg(boolean showImg) {
		TakeoutCompanyAdapter.showImg = showImg;
	}

	public int getCount() {
		return this.data.size();
	}

	public Object getItem(int position) {
		// Returns the position index itself, not the TakeoutCompany at that index.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		TakeoutCompany takeout = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = View.inflate(activity,
					R.layout.activity_takeout_list_row, null);
			holder.takeoutCompanyPic = (LinearLayout) convertView
					.findViewById(R.id.takeout_company_pic);
			holder.pic = (ImageView) convertView
					.findViewById(R.id.takeout_company_picImage);
			holder.companyName = (TextView) convertView
					.findViewById(R.id.company_name);
			holder.companyInfo = (TextView) convertView
					.findViewById(R.id.company_takeout_info);
			holder.foodType[0] = (TextView) convertView.findViewById(R.id.type1);
			holder.foodType[1] = (TextView) convertView.findViewById(R.id.type2);
			holder.foodType[2] = (TextView) convertView.findViewById(R.id.type3);
			holder.foodType[3] = (TextView) convertView.findViewById(R.id.type4);
			holder.foodType[4] = (TextView) convertView.findViewById(R.id.type5);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row may still show labels from a company with more food types, so all
			// five are hidden first and only the ones needed are shown again below.
			for (int i = 0; i < holder.foodType.length; i++) {
				holder.foodType[i].setVisibility(View.GONE);
			}
		}

		// This tag is what the image callback searches for. If the view has since been reused for
		// another position, the lookup will not match and the late image is dropped.
		holder.pic.setTag(position);
		// 设置文字和图片
		if (data.get(position) != null) {
			takeout = data.get(position);
		}
		if (takeout != null) {
			if (showImg) {
				if (!StringUtil.isNull(takeout.getPicURL())) {
					System.out.println("图片的存储路径是：http://203.0.113.1/images/upload/"
							+ takeout.getPicURL());
					// A non-null return is shown at once. Otherwise hotbg stands in until the
					// callback fires, and the callback only sets an image if the view tagged with
					// that position is still in the list.
					Bitmap bitmap = imageTask.loadImage(position,
							takeout.getPicURL(), new AsyncImageTask.ImageCallback() {
								public void imageLoaded(Bitmap image,
										int position) {
									if (image != null) {
										ImageView mainBg = (ImageView) listview
												.findViewWithTag(position);
										if (mainBg != null) {
											mainBg.setImageBitmap(image);
										}
									}
								}
							});
					if (bitmap != null)
						holder.pic.setImageBitmap(bitmap);
					else {
						holder.pic.setImageResource(R.drawable.hotbg);

					}
				} else {
					// With no picture URL the image is cleared, so a recycled row does not keep
					// the previous company's picture.
					holder.pic.setImageDrawable(null);
				}
				holder.pic.setVisibility(View.VISIBLE);
			} else
				holder.pic.setVisibility(View.GONE);
			holder.companyName.setText(takeout.getName());
			StringBuilder strInfo = new StringBuilder();
			// The rule type is matched as a string. "1.0" shows a minimum order price, "3.0" shows
			// no minimum, and any other value shows "无限制". For "2.0", rule text longer than four
			// characters is cut to its first four, followed by six dots; for example, a
			// six-character text shows four characters plus the dots.
			if (takeout.getRulesType().equals("1.0"))
				strInfo.append(takeout.getRulesPrice() + "元起送");
			else if (takeout.getRulesType().equals("2.0")) {
				if (takeout.getRulesText().length() <= 4)
					strInfo.append(takeout.getRulesText());
				else
					strInfo.append(takeout.getRulesText().substring(0, 4)
							+ "......");
			} else if (takeout.getRulesType().equals("3.0"))
				strInfo.append("起送无限制");
			else
				strInfo.append("无限制");
			//外送费判断
			if (takeout.getTakeoutPrice().equals("0.0"))
				strInfo.append("  ").append("无外送费");
			else if (takeout.getTakeoutPrice().equals(""))
				strInfo.append("  ").append("无外送费");
			else
				strInfo.append("  ").append("外送费").append(takeout.getTakeoutPrice()).append("元");
			//距离判断以及处理:>=1则显示单位为公里；否则则显示为米
			String distance = takeout.getRange();
			// A range that does not parse as a number throws NumberFormatException. For example,
			// "1.2" is shown unchanged as 1.2 公里, while "0.5" becomes 0.5 × 1000 = 500.0 and is
			// shown as 500.0 米.
			if(Double.parseDouble(distance) >= 1)
				strInfo.append("  距离" + distance + "公里");
			else
				strInfo.append("  距离" + Double.parseDouble(distance) * 1000 + "米");
			holder.companyInfo.setText(strInfo);
			
			// The holder has exactly five label views, so the count is capped. A company with
			// seven types shows only the first five.
			int typeNum;
			if (takeout.getFoodTypes().length > 5)
				typeNum = 5;
			else
				typeNum = takeout.getFoodTypes().length;
			for (int i = 0; i < typeNum; i++) {
				holder.foodType[i].setText(takeout.getFoodTypes()[i]);
				holder.foodType[i].setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Caches one row's child views. foodType always holds five slots, matching type1 to type5 in
	 * the layout.
	 */
	class ViewHolder {
		public LinearLayout takeoutCompanyPic;
		public ImageView pic;
		public TextView companyName;
		public TextView companyInfo;
		public TextView foodType[] = new TextView[5];
	}
}
