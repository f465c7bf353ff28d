package dordevia.huidian.activitys.buss;

/**
 * 商家: BusinessMapRouteActivity 中声明了此类型的字段(company), 没有使用其成员
 */
public class Merchant {
}
