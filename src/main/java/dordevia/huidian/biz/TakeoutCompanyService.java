/*
 * Fetches takeout data from the server at baseUrl with GET requests and turns the JSON replies
 * into domain objects. Each public method builds its URL from baseUrl and opens an
 * HttpURLConnection. Only on HTTP 200 does it hand the response stream to a private parser, which
 * reads the stream fully through StreamTool and walks it with org.json; any other status yields
 * null. baseUrl is static shared state and must be set before any call. Network, URL and JSON
 * errors are not caught and reach the caller as Exception.
 */
package dordevia.huidian.biz;

import android.util.Log;

import dordevia.huidian.common.StreamTool;
import dordevia.huidian.domain.DishEntity;
import dordevia.huidian.domain.TakeoutCompany;
import dordevia.huidian.domain.TakeoutFoodType;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TakeoutCompanyService
{
	/** 服务器地址：字符串资源url，由外卖首页设置 */
	public static String baseUrl;

	/**
	 * Expects the keys cityId, lat, lng, price and typeList in param. Values are appended with
	 * their toString form and no URL encoding, so a missing key becomes the text "null" in the
	 * query.
	 */
	public static List<TakeoutCompany> getJSONCompanyList(HashMap<String, Object>param) throws Exception 
	{ 
		List<TakeoutCompany> companyList = null;
		
		StringBuilder path = new StringBuilder(baseUrl + "takeoutJson!nearByCompany.action?");
		path.append("cityId=")
		.append(param.get("cityId"))
		.append("&lat=")
		.append(param.get("lat"))
		.append("&lng=")
		.append(param.get("lng"))
		.append("&price=").append(param.get("price"));
		
		// A types parameter is added, possibly several times, for each type whose name is also a
		// key in param. For example, with typeList names "A" and "B" and param holding "B" mapped
		// to 7, the query gains "&types=7".
		ArrayList<TakeoutFoodType> typeList = (ArrayList<TakeoutFoodType>)param.get("typeList");
		
		if(typeList != null)
		{
			for(int i=0;i<typeList.size();i++)
			{
				if(param.containsKey(typeList.get(i).getName()))
				{
					path.append("&types=").append(param.get(typeList.get(i).getName()));
				}
			}
		}
		
		// Turns off HTTP keep-alive for the whole process, so each request opens a fresh
		// connection.
		System.setProperty("http.keepAlive","false");
		URL url = null;
		HttpURLConnection conn = null;
		InputStream json = null;
		
		url =new URL(path.toString());			
		conn =(HttpURLConnection)url.openConnection(); 
		// 60-second connect timeout; getJSONTypeList and getTakeoutDetail use 6 seconds.
		conn.setConnectTimeout(60000); 
		conn.setRequestMethod("GET"); 
		
		// Reading the response code sends the request. A non-200 status is logged and the method
		// returns null.
		if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) 
		{ 
			json = conn.getInputStream(); 
			if(json != null && !json.equals("")) 
			{ 
				companyList = parseJSON(json); 
			}
		}
		else
		{
			Log.d("TakeoutCompanyService.getJSONCompanyList()", "conn.getResponseCode() = "+conn.getResponseCode());	
		}
		return companyList;
	}
	
	
	/**
	 * Fetches the full list of food types from the allType endpoint, with no query parameters.
	 */
	public static List<TakeoutFoodType> getJSONTypeList() throws Exception 
	{
		List<TakeoutFoodType> foodList = null;
	
		String path = baseUrl + "takeoutJson!allType.action";		
		URL url = null;
		HttpURLConnection conn = null; 
		InputStream jsonFoodType = null;
		url = new URL(path); 

		conn = (HttpURLConnection) url.openConnection(); 
		conn.setConnectTimeout(6000); 
		conn.setRequestMethod("GET"); 
		// The first getResponseCode call performs the request; HttpURLConnection keeps the code,
		// so the check below reads the same status.
		Log.d("TakeoutCompanyService.getJSONTypeList()", "conn.getResponseCode() = "+conn.getResponseCode());
		if (conn.getResponseCode()==HttpURLConnection.HTTP_OK) 
		{
			jsonFoodType = conn.getInputStream(); 
			if (jsonFoodType!=null && !jsonFoodType.equals("")) 
			{ 
				foodList = parseFoodType(jsonFoodType); 
			}
		}
		else
		{
			Log.d("TakeoutCompanyService.getJSONTypeList()", "conn.getResponseCode() = "+conn.getResponseCode());	
		}
		return foodList;
	}
	
	/**
	 * Requests the menus endpoint with id appended unencoded, using a 60-second timeout. Any
	 * status other than 200 is logged and returns null.
	 */
	public static List<String> getdishMenu(String id)throws Exception 
	{
		List<String> dishList= null;
		List<DishEntity> dishEntityList = new ArrayList<DishEntity>();
		
		
	    String path = baseUrl + "takeoutJson!menus.action?companyId=";	
		URL url = null;
		HttpURLConnection conn = null; 
		InputStream jsonCompany = null;

		url = new URL(path+id); 

		conn = (HttpURLConnection) url.openConnection(); 
		conn.setConnectTimeout(60000); 
		conn.setRequestMethod("GET"); 
		if (conn.getResponseCode()==HttpURLConnection.HTTP_OK) 
		{
			jsonCompany = conn.getInputStream(); 
			if (jsonCompany!=null && !jsonCompany.equals("")) 
			{ 
				dishList = parseCompanydishMenu(jsonCompany); 
			}
		}
		else
		{
			Log.d("TakeoutCompanyService.getTakeoutDetail()", "conn.getResponseCode() = "+conn.getResponseCode());	
		}
		return dishList;
	}
	
	/**
	 * Uses the same menus URL as getdishMenu but parses the reply as one full company. A non-200
	 * status returns null without logging.
	 */
	public static TakeoutCompany getTakeoutDetail(String id)throws Exception 
	{
		TakeoutCompany company = null;
		
	    String path = baseUrl + "takeoutJson!menus.action?companyId=";	
		URL url = null;
		HttpURLConnection conn = null; 
		InputStream jsonCompany = null;

		url = new URL(path+id); 

		conn = (HttpURLConnection) url.openConnection(); 
		conn.setConnectTimeout(6000); 
		conn.setRequestMethod("GET"); 
		if (conn.getResponseCode()==HttpURLConnection.HTTP_OK) 
		{
			jsonCompany = conn.getInputStream(); 
			if (jsonCompany!=null && !jsonCompany.equals("")) 
			{ 
				company = parseCompany(jsonCompany); 
			}
		}
		return company;
	}
		
	
    /**
     * The body must be a JSON array of company objects. It is decoded with the platform default
     * charset, and a missing field in any element throws JSONException, which aborts the whole
     * list.
     */
    private static List<TakeoutCompany> parseJSON(InputStream jsonStream) throws Exception{
        List<TakeoutCompany> list = new ArrayList<TakeoutCompany>();
        byte[] data = StreamTool.readStream(jsonStream); // 将输入流转换成字节数组
        String json = new String(data);
        JSONArray jsonArray = new JSONArray(json); // 获取JSON列表
		for (int i = 0; i < jsonArray.length(); i++) 
		{ 
			JSONObject jsonObject =jsonArray.getJSONObject(i); 
			JSONObject _id = jsonObject.getJSONObject("_id"); 
	
			String id =_id.getString("$oid");
			String name =jsonObject.getString("name"); 
			// The stored name is turned into a full address under baseUrl's images path.
			String imageURL = baseUrl + "images/"+jsonObject.getString("imageURL"); 
			JSONArray types =jsonObject.getJSONArray("types"); 
			String[] typesArray = null; 
			if(types!=null) 
			{
				typesArray = new String[types.length()]; 
				for(int k = 0; k < types.length(); k++){  
				
				// Each type keeps only the text before its first "-": "Noodles-3" becomes
				// "Noodles".
				typesArray[k] = types.getString(k).split("-")[0]; 
				}
			} 
			double gpsLong =jsonObject.getDouble("gpsLong");
			
			double gpsLat =jsonObject.getDouble("gpsLat"); 
			// rulesType is read twice. As a double it is formatted by String.valueOf, so 1 becomes
			// "1.0"; the getString read below keeps the raw text in rulesText.
			String rulesType = String.valueOf(jsonObject.getDouble("rulesType"));
			String rulesPrice = String.valueOf(jsonObject.getDouble("rulesPrice"));
			String rulesText = jsonObject.getString("rulesType");
			
			String takeoutPrice =jsonObject.getString("takeoutPrice"); 
			String timeType = jsonObject.getString("timeType");
			String takeoutTime =jsonObject.getString("times"); 
			String range = jsonObject.getString("range");
			String subType = jsonObject.getString("subType");
			// Argument order here follows the list-view constructor of TakeoutCompany, which
			// differs from the detail constructor used in parseCompany.
			TakeoutCompany company = new TakeoutCompany(id, name, typesArray, imageURL, gpsLong, gpsLat, takeoutPrice, rulesType, rulesPrice, rulesText, takeoutTime, range, subType); 
			list.add(company); 
		}
        return list;		
    }
    
    
    private static List<TakeoutFoodType> parseFoodType(InputStream stream) throws Exception
    {
    	List<TakeoutFoodType> typeList = new ArrayList<TakeoutFoodType>();
    	byte[] data = StreamTool.readStream(stream); // 将输入流转换成字节数组
        String json = new String(data);
        
        JSONArray jsonArray = new JSONArray(json);
		for (int i = 0; i < jsonArray.length(); i++) 
		{ 
			JSONObject jsonObject =jsonArray.getJSONObject(i); 
			JSONObject _id = jsonObject.getJSONObject("_id"); 
	
			String id =_id.getString("$oid");
			// The name is cut at its first "-" and the same cut name fills two constructor
			// positions.
			String type =jsonObject.getString("name").split("-")[0]; 
			String orderNum =jsonObject.getString("orderNum"); 
			TakeoutFoodType foodType = new TakeoutFoodType(id, type, orderNum, type);
			typeList.add(foodType); 
		}
        
		return typeList;
    }
    private static List<String> parseCompanydishMenu(InputStream stream) throws Exception
    {
    	List<String> dishMenuList = new ArrayList<String>();
    	byte[] data = StreamTool.readStream(stream); // 将输入流转换成字节数组
        String json = new String(data);
        
        // Each element needs _id.$oid, name and orderNum, or JSONException propagates out of
        // getdishMenu.
        JSONArray jsonArray = new JSONArray(json);
		for (int i = 0; i < jsonArray.length(); i++) 
		{ 
			JSONObject jsonObject =jsonArray.getJSONObject(i); 
			JSONObject _id = jsonObject.getJSONObject("_id"); 
	
			String id =_id.getString("$oid");
			String name =jsonObject.getString("name").split("-")[0]; 
			String orderNum =jsonObject.getString("orderNum"); 
		}
        
		return dishMenuList;
    }
	

	private static TakeoutCompany parseCompany(InputStream jsonStream) throws Exception
	{
	 byte[] data = StreamTool.readStream(jsonStream); // 将输入流转换成字节数组
     String json = new String(data);
     // The body is a single company object. Each getString, getDouble, getInt or getJSONArray
     // below throws if its field is absent, so every one of these fields is required.
     JSONObject jsonObject = new JSONObject(json); 
     
     JSONObject companyIdJSONObject = jsonObject.getJSONObject("_id");
     String id =companyIdJSONObject.getString("$oid");
     
     String addr = jsonObject.getString("address"); 
     // The value is discarded, but the read still makes a missing createTime fail the parse.
     jsonObject.getString("createTime"); 
     
     double gpsLong =jsonObject.getDouble("gpsLong");
     double gpsLat =jsonObject.getDouble("gpsLat"); 
     
     // Unlike parseJSON, the image name is kept as sent, without the baseUrl prefix, and types
     // below are not cut at "-".
     String picURL = jsonObject.getString("imageURL"); 
     String intro = jsonObject.getString("intro");
     String name =jsonObject.getString("name"); 
     
     String range = jsonObject.getString("range");
     String restId =jsonObject.getString("restId"); 
     
     String rulesPrice = jsonObject.getString("rulesPrice");
     String rulesType = jsonObject.getString("rulesType");
     
     String takeoutPrice =jsonObject.getString("takeoutPrice"); 
     String timeType = jsonObject.getString("timeType");
     String takeoutTime =jsonObject.getString("times");
     
  
     JSONArray foodTypes =jsonObject.getJSONArray("types");
     String[] types = null; 
		if(foodTypes!=null) 
		{
			types = new String[foodTypes.length()]; 
			for(int k = 0; k < foodTypes.length(); k++){  
				types[k] = foodTypes.getString(k); 
			}
		}
		
		JSONArray companyTels =jsonObject.getJSONArray("tels"); 
		
	    int cityId = jsonObject.getInt("cityId"); 
	    
	    JSONArray subType = jsonObject.getJSONArray("subType"); 
	    String[] subTypes = null; 
	    if(subType!=null) 
	    {
	    	subTypes = new String[subType.length()]; 
	    	for(int k = 0; k < subType.length(); k++){  
	    		subTypes[k] = subType.getString(k); 
			}
	    } 
	    
	    String telsArray[] = null;
	    if(companyTels!=null)
	    {
	    	telsArray = new String[companyTels.length()];
	    	for(int j = 0; j < companyTels.length(); j++)
	    	{  
	    		telsArray[j] = companyTels.getString(j);				
	    	}
	    }
	    List<DishEntity[]> menus = new ArrayList<DishEntity[]>(); // 所有菜单列表
        // isNull is true for both an absent and a JSON-null dishMenu; in either case menus stays
        // an empty list.
        if (!jsonObject.isNull("dishMenu")) {
            JSONArray dishTypes = jsonObject.getJSONArray("dishMenu");
            if (dishTypes != null || !dishTypes.equals("")) {
					for (int t = 0; t < dishTypes.length(); t++) {
						JSONObject dishes = dishTypes.getJSONObject(t); 
						String dishtypename = dishes.getString("key");
                        // The "key" field gives the menu type stamped on each dish, while the dish
                        // array itself is read under whichever name keys() yields first.
                        final String dishTypeName = dishes.keys().next();
                        JSONArray dishesArray = dishes.getJSONArray(dishTypeName); // 该类别下的菜式的列表
                		DishEntity[] dishEntityArray = new DishEntity[dishesArray.length()];

                		for (int d = 0; d < dishesArray.length(); d++) {
                			JSONObject dish = dishesArray.getJSONObject(d);
                			String imageURL = dish.getString("imageURL");
                			String menuId = dish.getString("menuId");
                			String dishName = dish.getString("name");
                			Double dishPrice = dish.getDouble("price");
                			String menuType = dishtypename;

                            // Only name, price and menu type go into the entity. imageURL and
                            // menuId are read but not stored, so they are still required, and a
                            // non-numeric price throws.
                            dishEntityArray[d] = new DishEntity(dishName, dishPrice, menuType);    
                        }
                        
                		// One array per category is added to menus, in the order the server lists
                		// them.
                		menus.add(dishEntityArray);
					}
					
            }

        }
        String rulesText = "";

        // The detail constructor also takes cityId, subTypes, phone numbers, address, intro and
        // menus. rulesText is passed empty here.
        return new TakeoutCompany(id, name, types, picURL,cityId,subTypes, gpsLong, gpsLat,telsArray,addr, intro, menus,takeoutPrice,rulesType,rulesPrice,rulesText,timeType ,takeoutTime,range);
	}
}
