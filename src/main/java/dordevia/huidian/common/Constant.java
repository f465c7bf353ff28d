package dordevia.huidian.common;

import java.io.File;

import dordevia.huidian.R;

/**
 * @Description: 常量
 */
public class Constant {

	/**
	 * 当前显示的是ActivityGroup的首页
	 */
	public static boolean ACTIVITY_GROUP_HOME = false;

	/**
	 * 周边搜索距离（米），默认5公里
	 */
	public static int NEARBY_DISTINCE = 5000;

	/*
	 * 列表数据的缓存文件，位于应用的files目录，由MyApplication.onCreate设置
	 */
	/** 全部商讯 */
	public static File ALL_SERIALIZATION_FILE;
	/** 优惠券 */
	public static File GOOD_SERIALIZATION_FILE;
	/** 信用卡折扣 */
	public static File CARD_SERIALIZATION_FILE;
	/** 团购 */
	public static File GROUP_SERIALIZATION_FILE;
	/** 特色 */
	public static File SPECIAL_SERIALIZATION_FILE;
	/** 我的收藏 */
	public static File FAVORITE_SERIALIZATION_FILE;

	/**
	 * 分类图标，下标为GoodsType.getIconIndex()
	 */
	public static int[] typesImgIds = {
			R.drawable.type0, R.drawable.type1, R.drawable.type2, R.drawable.type3, R.drawable.type4, R.drawable.type5, R.drawable.type6, R.drawable.type7,
			R.drawable.type8, R.drawable.type9, R.drawable.type10, R.drawable.type11, R.drawable.type12, R.drawable.type13, R.drawable.type14, R.drawable.type15,
			R.drawable.type16, R.drawable.type17, R.drawable.type18, R.drawable.type19, R.drawable.type20, R.drawable.type21, R.drawable.type22, R.drawable.type23,
			R.drawable.type24, R.drawable.type25, R.drawable.type26, R.drawable.type27, R.drawable.type28, R.drawable.type29, R.drawable.type30, R.drawable.type31,
			R.drawable.type32, R.drawable.type33, R.drawable.type34, R.drawable.type35, R.drawable.type36, R.drawable.type37
	};
}
