/*
 * Inflates one member-card layout and fills it from a VipCard: text fields, a downloaded image,
 * and a background picked by the card's template number. The constructor runs findView, then
 * initData, then initEvent; initData uses the widgets that findView looks up, so that order must
 * stay. Background insets are scaled from MemberCardListActivity.screenWidth, so that value must
 * be set before any card is built. Callers take the finished view from getView.
 */
package com.yh78.membercard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dordevia.huidian.R;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.ImageDownloader;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.list_pojo.VipCard;

public class CardTemplate {

	private Context context;
	private View view;
	private VipCard vipCard;

	private TextView company_name;
	private TextView tel;
	private TextView description;
	private TextView rules;
	private TextView holder;
	private TextView cardNumber;
	private ImageView image;
	private ImageView image_halfAlpha;
	private LinearLayout layout_image_background;
	private ImageDownloader imageDownloader;

	public CardTemplate(Context context, VipCard vipCard) {
		this.vipCard = vipCard;
		this.context = context;
		findView();
		initData();
		initEvent();
	}

	private void initData() {
		// The layout is sized for a 320-pixel-wide screen. For example, screenWidth 480 gives
		// scale 1.5, so the insets of -6 and -5 become (int)-9.0 = -9 and (int)-7.5 = -7, since
		// the cast truncates toward zero.
		double scale = MemberCardListActivity.screenWidth / 320d;

		company_name.setText(vipCard.getTitle());
		tel.setText(vipCard.getSubtitle());
		// The holder line shows the value stored under "USER_ID" in ConfigUtils, not a field of
		// the card.
		holder.setText(ConfigUtils.getString(context, "USER_ID"));
		cardNumber.setText(vipCard.getCardNum());
		description.setText(vipCard.getDescription());
		rules.setText(vipCard.getRules());

		// An image is fetched only when StringUtil.isNull reports a URL. Otherwise the ImageView
		// keeps whatever the layout gives it.
		if (!StringUtil.isNull(vipCard.getImageURL())) {
			imageDownloader = new ImageDownloader(context);
			imageDownloader.download(vipCard.getImageURL(), image);
		}
		// ImageView.setAlpha(int) takes 0 to 255, so 100 is about 39% opaque.
		image_halfAlpha.setAlpha(100);
		Drawable drawable = this.getDrawableByTemplate(vipCard.getTemplate());
		if (drawable != null) {
			// Wrapping the drawable in a LayerDrawable allows negative insets, which draw the
			// background past the view's bounds by the scaled 6 pixels on each side and 5 pixels
			// top and bottom.
			LayerDrawable layerDrawable = new LayerDrawable(
					new Drawable[] { drawable });
			layerDrawable.setLayerInset(0, (int) (-6d * scale),
					(int) (-5d * scale), (int) (-6d * scale), (int) (-5d * scale));
			layout_image_background.setBackgroundDrawable(layerDrawable);
		}
	}

	private void findView() {
		// The layout is inflated with a null parent, so the root's XML layout params are dropped.
		// MemberCardView supplies its own params when it adds this view.
		view = LayoutInflater.from(context).inflate(R.layout.card_template,
				null);
		company_name = (TextView) view.findViewById(R.id.text_vipcard_name);
		tel = (TextView) view.findViewById(R.id.text_vipcard_tel);
		description = (TextView) view
				.findViewById(R.id.text_vipcard_description);
		rules = (TextView) view.findViewById(R.id.text_vipcard_rules);
		holder = (TextView) view.findViewById(R.id.text_vipcard_holder);
		cardNumber = (TextView) view.findViewById(R.id.text_vipcard_cardNumber);
		image = (ImageView) view.findViewById(R.id.image_card_detail);

		image_halfAlpha = (ImageView) view
				.findViewById(R.id.image_vipcard_halfAlpha);

		layout_image_background = (LinearLayout) view
				.findViewById(R.id.layout_image_background);
	}

	private void initEvent() {
	}

	/**
	 * Returns the single view built in the constructor, the same instance on every call.
	 */
	public View getView() {
		return view;
	}

	/**
	 * Parses the template as an int. Null or empty maps to -1 and returns null, and so does any
	 * number outside 0 to 8. Values 0 to 8 map to mc_card_bg_0 through mc_card_bg_8. A non-numeric
	 * string makes Integer.parseInt throw NumberFormatException.
	 */
	private Drawable getDrawableByTemplate(String template) {
		Drawable drawable = null;
		switch (StringUtil.isNull(template) ? -1 : Integer.parseInt(template)) {
		case 0:
			drawable = context.getResources().getDrawable(
					R.drawable.mc_card_bg_0);
			break;
		case 1:
			drawable = context.getResources().getDrawable(
					R.drawable.mc_card_bg_1);
			break;
		case 2:
			drawable = context.getResources().getDrawable(
					R.drawable.mc_card_bg_2);
			break;
		case 3:
			drawable = context.getResources().getDrawable(
					R.drawable.mc_card_bg_3);
			break;
		case 4:
			drawable = context.getResources().getDrawable(
					R.drawable.mc_card_bg_4);
			break;
		case 5:
			drawable = context.getResources().getDrawable(
					R.drawable.mc_card_bg_5);
			break;
		case 6:
			drawable = context.getResources().getDrawable(
					R.drawable.mc_card_bg_6);
			break;
		case 7:
			drawable = context.getResources().getDrawable(
					R.drawable.mc_card_bg_7);
			break;
		case 8:
			drawable = context.getResources().getDrawable(
					R.drawable.mc_card_bg_8);
			break;
		default:
			break;
		}
		return drawable;
	}
}
