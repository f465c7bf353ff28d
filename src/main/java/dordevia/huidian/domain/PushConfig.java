package dordevia.huidian.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push settings for one device; the int switches and hours keep their field defaults unless set.
 */
public class PushConfig implements Serializable {
	private static final long serialVersionUID = 4020494152628004430L;
	private String deviceToken ="";// 设备标示
	private int news =1;// 消息推送开关
	private int msg =1;//短信接收开关
	private int update =1;// 版本更新开关
	private int startHour =0;// 接受消息开始时间
	private int endHour =0;// 接受消息结束时间
	/**
	 * Neither constructor sets this, so it is always 1 unless changed elsewhere, and toString
	 * always includes it.
	 */
	private int deviceType =1;// 设备类型（Android或者iOS）
	
	
	public PushConfig(String deviceToken, int news, int msg, int update, int startHour, int endHour) {
		this.deviceToken = deviceToken;
		this.news = news;
		this.msg = msg;
		this.update = update;
		this.startHour = startHour;
		this.endHour = endHour;
	}
	
	/**
	 * Absent or null keys keep their defaults: news, msg and update stay 1, startHour and endHour
	 * stay 0, deviceToken stays "". deviceType is not read from JSON.
	 */
	public PushConfig(JSONObject jsonObj) throws JSONException {
		if(!jsonObj.isNull("deviceToken")) {
			deviceToken = jsonObj.getString("deviceToken");
		}
		if(!jsonObj.isNull("news")) {
			news = jsonObj.getInt("news");
		}
		if(!jsonObj.isNull("msg")) {
			msg = jsonObj.getInt("msg");
		}
		if(!jsonObj.isNull("update")) {
			update = jsonObj.getInt("update");
		}
		if(!jsonObj.isNull("startHour")) {
			startHour = jsonObj.getInt("startHour");
		}
		if(!jsonObj.isNull("endHour")) {
			endHour = jsonObj.getInt("endHour");
		}
	}
	/**
	 * @return the deviceToken
	 */
	public String getDeviceToken() {
		return deviceToken;
	}
	/**
	 * @param deviceToken the deviceToken to set
	 */
	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
	
	/**
	 * @return the news
	 */
	public int getNews() {
		return news;
	}
	/**
	 * @param news the news to set
	 */
	public void setNews(int news) {
		this.news = news;
	}
	/**
	 * @return the msg
	 */
	public int getMsg() {
		return msg;
	}
	/**
	 * @param msg the msg to set
	 */
	public void setMsg(int msg) {
		this.msg = msg;
	}
	/**
	 * @return the update
	 */
	public int getUpdate() {
		return update;
	}
	/**
	 * @param update the update to set
	 */
	public void setUpdate(int update) {
		this.update = update;
	}
	/**
	 * @return the startHour
	 */
	public int getStartHour() {
		return startHour;
	}
	/**
	 * @param startHour the startHour to set
	 */
	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}
	/**
	 * @return the endHour
	 */
	public int getEndHour() {
		return endHour;
	}
	/**
	 * @param endHour the endHour to set
	 */
	public void setEndHour(int endHour) {
		this.endHour = endHour;
	}
	
	
	@Override
	public String toString() {
		return "{" +
				"deviceToken:"+ "\"" + deviceToken + "\", "+
				"news:"+ "\"" + news + "\", "+
				"msg:"+ "\"" + msg + "\", "+
				"update:"+ "\"" + update + "\", "+
				"startHour:"+ "\"" + startHour + "\", "+
				"endHour:"+ "\"" + endHour + "\", "+
				"deviceType:" + "\"" + deviceType + "\"" +
				"}";
				
	}
	
	

}
