/*
 * Builds the FrameLayout for one list row: a white background, an optional 20-pixel strip at the
 * top showing the previous card's template background, and the card's CardTemplate view at a
 * width-scaled height. A static helper rescales a BitmapDrawable to given dimensions.
 */
package com.yh78.membercard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import dordevia.huidian.R;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.list_pojo.VipCard;

public class MemberCardView extends FrameLayout {

	private View previousCardView;
	private CardTemplate cardTemplate;

	public MemberCardView(Context context, final boolean expand, VipCard vipCard,
			String previouseTemplate) {
		super(context);

		// Same scale as in CardTemplate: screenWidth divided by a 320-pixel base.
		double scale = MemberCardListActivity.screenWidth / 320d;
		this.setBackgroundColor(Color.WHITE);
		// A null return, for a null, empty or out-of-range template, means no strip is added and
		// previousCardView stays null.
		Drawable previousDrawable = getDrawableByTemplate(previouseTemplate);
		if (previousDrawable != null) {
			LayerDrawable previousLayerDrawable = new LayerDrawable(
					new Drawable[] { previousDrawable });
			previousLayerDrawable.setLayerInset(0, (int) (-6d * scale),
					(int) (-5d * scale), (int) (-6d * scale), (int) (-5d * scale));
			previousCardView = new View(context);
			FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 20);
			layout.gravity = Gravity.TOP;
			previousCardView.setBackgroundDrawable(previousLayerDrawable);
			this.addView(previousCardView, layout);
		}
		// For example, screenWidth 480 gives 382 * 1.5 = 573 pixels. That fits inside a 700-pixel
		// expanded row, while a 160-pixel collapsed row shows only the top of it.
		int height = (int) (382d * scale);
		cardTemplate = new CardTemplate(context, vipCard);
		View view = cardTemplate.getView();
		this.addView(view, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height));
	}

	private Drawable getDrawableByTemplate(String template) {
		Drawable drawable = null;
		switch (StringUtil.isNull(template) ? -1 : Integer.parseInt(template)) {
		case 0:
			drawable = getResources().getDrawable(R.drawable.mc_card_bg_0);
			break;
		case 1:
			drawable = getResources().getDrawable(R.drawable.mc_card_bg_1);
			break;
		case 2:
			drawable = getResources().getDrawable(R.drawable.mc_card_bg_2);
			break;
		case 3:
			drawable = getResources().getDrawable(R.drawable.mc_card_bg_3);
			break;
		case 4:
			drawable = getResources().getDrawable(R.drawable.mc_card_bg_4);
			break;
		case 5:
			drawable = getResources().getDrawable(R.drawable.mc_card_bg_5);
			break;
		case 6:
			drawable = getResources().getDrawable(R.drawable.mc_card_bg_6);
			break;
		case 7:
			drawable = getResources().getDrawable(R.drawable.mc_card_bg_7);
			break;
		case 8:
			drawable = getResources().getDrawable(R.drawable.mc_card_bg_8);
			break;
		default:
			break;
		}
		return drawable;
	}

	/**
	 * Scales each axis on its own, so the aspect ratio can change. For example, a 200x100 bitmap
	 * resized to 100x100 uses factors 0.5 and 1.0. Passing true to createBitmap applies filtering.
	 */
	public static BitmapDrawable resize(float newWidth, float newHeight,
			BitmapDrawable bdImage) {
		// 得到图片的宽，高
		Bitmap bitmapOrig = bdImage.getBitmap();
		int width = bitmapOrig.getWidth();
		int height = bitmapOrig.getHeight();
		// 计算缩放比例
		float scaleWidth = newWidth / width;
		float scaleHeight = newHeight / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrig, 0, 0, width,
				height, matrix, true);
		return new BitmapDrawable(resizedBitmap);
	}

	/**
	 * Returns null when no previous-card strip was added.
	 */
	public View getPreviousBackground() {
		return previousCardView;
	}
}
