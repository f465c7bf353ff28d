/*
 * Turns the server's flat arrays of id, name and pid records into two-level trees and publishes
 * them in the shared Cache. Each parser walks the array once, putting records whose pid is "0" in
 * the group list and the rest into the child list keyed by their pid. It then walks the groups
 * again so that each group has a list. Cache.put runs only after the collections are complete, so
 * readers never get a half-filled list from Cache.
 */
package dordevia.huidian.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dordevia.huidian.domain.Cbd;
import dordevia.huidian.domain.City;
import dordevia.huidian.domain.GoodsType;

/**
 * @Description: 基础数据（商圈、分类、城市）的解析。
 *               服务器返回数组[{id, name, pid}]，一级节点的pid为"0"，二级节点的pid为所属一级节点的id。
 *               解析为一级列表和以一级id为key的二级列表（每个一级节点都有，可能为空）；
 *               商圈和分类的二级列表不为空时，最前面加一项"全部"（id为"-1"，pid为一级id）。
 */
public class JsonProcesser {

	/**
	 * 解析商圈，存入Cache的CACHE_CBD_GROUP_LIST和CACHE_CBD_CHILD_MAP
	 */
	public static void processCbdJson(String json) throws JSONException {
		List<Cbd> groups = new ArrayList<Cbd>();
		Map<String, List<Cbd>> childs = new HashMap<String, List<Cbd>>();
		processCbdJson(json, groups, childs);
		Cache.put("CACHE_CBD_GROUP_LIST", groups);
		Cache.put("CACHE_CBD_CHILD_MAP", childs);
	}

	/**
	 * 解析商圈，先清空groups和childs再填入
	 */
	public static void processCbdJson(String json, List<Cbd> groups, Map<String, List<Cbd>> childs) throws JSONException {
		JSONArray array = toArray(json);
		// The collections are cleared only after the text parses as an array, so malformed JSON
		// leaves them untouched. A bad record later in the loop still leaves them partly filled.
		groups.clear();
		childs.clear();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			Cbd cbd = new Cbd(obj.getString("id"), obj.getString("name"), obj.getString("pid"));
			if ("0".equals(cbd.getPid())) {
				groups.add(cbd);
			} else {
				// A child whose pid matches no group still gets a list under that pid, though no
				// group refers to it.
				childList(childs, cbd.getPid()).add(cbd);
			}
		}
		for (Cbd group : groups) {
			// childList also creates an empty list for a group with no children, so childs has a
			// key for every group.
			List<Cbd> list = childList(childs, group.getId());
			if (!list.isEmpty()) {
				// For example, group A with children B and C ends up with the list [全部, B, C]. A
				// group with no children keeps an empty list and gets no 全部 entry.
				list.add(0, new Cbd("-1", "全部", group.getId()));
			}
		}
	}

	/**
	 * 解析分类，存入Cache的CACHE_GOODSTYPE_GROUP_LIST和CACHE_GOODSTYPE_CHILD_MAP
	 */
	public static void processGoodsTypeJson(String json) throws JSONException {
		List<GoodsType> groups = new ArrayList<GoodsType>();
		Map<String, List<GoodsType>> childs = new HashMap<String, List<GoodsType>>();
		processGoodsTypeJson(json, groups, childs);
		Cache.put("CACHE_GOODSTYPE_GROUP_LIST", groups);
		Cache.put("CACHE_GOODSTYPE_CHILD_MAP", childs);
	}

	/**
	 * 解析分类，先清空groups和childs再填入。图标下标为该项在数组中的位置，"全部"用所属一级分类的图标
	 */
	public static void processGoodsTypeJson(String json, List<GoodsType> groups, Map<String, List<GoodsType>> childs)
			throws JSONException {
		JSONArray array = toArray(json);
		groups.clear();
		childs.clear();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			// The icon index is the record's position in the whole array, counting groups and
			// children alike. For example, the fourth record gets index 3 and so the icon
			// Constant.typesImgIds[3].
			GoodsType type = new GoodsType(obj.getString("id"), obj.getString("name"), obj.getString("pid"), i);
			if ("0".equals(type.getPid())) {
				groups.add(type);
			} else {
				childList(childs, type.getPid()).add(type);
			}
		}
		for (GoodsType group : groups) {
			List<GoodsType> list = childList(childs, group.getId());
			if (!list.isEmpty()) {
				// The 全部 entry reuses its group's icon index, so it shows the group's icon.
				list.add(0, new GoodsType("-1", "全部", group.getId(), group.getIconIndex()));
			}
		}
	}

	/**
	 * 解析城市（一级为省份），存入Cache的CACHE_CITY_GROUP_LIST和CACHE_CITY_CHILD_MAP
	 */
	public static void processCityJson(String json) throws JSONException {
		// Unlike the other two parsers, this one fills new collections directly. It keeps pid
		// outside the City object and adds no 全部 entry.
		JSONArray array = toArray(json);
		List<City> groups = new ArrayList<City>();
		Map<String, List<City>> childs = new HashMap<String, List<City>>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			City city = new City(obj.getString("id"), obj.getString("name"));
			String pid = obj.getString("pid");
			if ("0".equals(pid)) {
				groups.add(city);
			} else {
				childList(childs, pid).add(city);
			}
		}
		for (City group : groups) {
			// Called only for its side effect of creating an empty list for each province without
			// cities.
			childList(childs, group.getId());
		}
		Cache.put("CACHE_CITY_GROUP_LIST", groups);
		Cache.put("CACHE_CITY_CHILD_MAP", childs);
	}

	private static JSONArray toArray(String json) throws JSONException {
		// A null response is reported as a JSONException, so callers handle it the same way as
		// malformed JSON.
		if (json == null) {
			throw new JSONException("没有数据");
		}
		return new JSONArray(json);
	}

	/**
	 * 取得key对应的二级列表，没有时新建
	 */
	private static <T> List<T> childList(Map<String, List<T>> childs, String key) {
		List<T> list = childs.get(key);
		if (list == null) {
			list = new ArrayList<T>();
			childs.put(key, list);
		}
		return list;
	}
}
