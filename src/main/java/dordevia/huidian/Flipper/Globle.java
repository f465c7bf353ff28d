/*
 * Holds shared constants: server action paths, a history file name and size limit, the message
 * codes for a handler's what field, and Intent extra keys.
 */
package dordevia.huidian.Flipper;

public class Globle{
	public static final String FIND_VIPCARD_BY_ID="jsonMemberCard!findMemberCardById.action";
	public static final String GET_VIP_CARD="jsonMemberCard!tryOrder.action";
	public static final String VIP_CARD="jsonMemberCard!searchMemberCards.action";
	public static final String EQUAL_VIP_CARD="jsonMemberCard!findMyCards.action";
	public static final int REMERBER_SIZE=20;
	public static final int SEARCH_R=1000;
	public static final String REMERBER_HISTERY_NAME="input.histery";
	
	public static final String INDEX_JUMP="index_jump";
	public static final String CURRENT_CLASS_NAME="currentClassName";
	/**
	 * The what code that ChangeViewUtil sets on every message it sends to DesktopActivity.handler.
	 */
	public static final int JUMP_TO_VIEW=1;
	public static final int JUMP_TO_ACTIVITY=2;
	public static final int INVITE_FRIENDS=3;
	public static final int DESTROY_ACTIVITY_PRODUCT=4;
	public static final int SMS_TO_FRIENDS=5;
	public static final int TO_TEL=6;
	public static final int JUMP_TO_BROWER=7;
	public static final int DESTROY_ACTIVITY_ROUTE=8;
	public static final int SYSTEM_EXIT=9;
	
	/**
	 * Extra keys; ChangeViewUtil stores class names under BACK_FIRST_CLASS and TARGET_CLASS_NAME.
	 * The key strings differ from the constant names.
	 */
	public static final String BACK_FIRST_CLASS="backOneClass";
	public static final String BACK_SECOND_CLASS="backTwoClass";
	public static final String TARGET_CLASS_NAME="targetClassName";
	public static final String FLAG_ISDESTROY="isDestroy";
}
