/*
 * Parses server JSON replies into app values: a success flag, an error pair, a ski field, three
 * ranking tables, a top value and update info. Most payloads sit under the
 * DataConstant.Response.DATA key. Each method catches JSONException, prints it and returns
 * whatever it had built so far. Callers can therefore receive partly filled results rather than an
 * exception.
 */
package cn.zaldanix.ski.utils;

import cn.zaldanix.ski.common.DataConstant;
import cn.zaldanix.ski.model.Snows;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * Keys of the top-level reply object, read by isSuccess and getError.
	 */
	private static final String SUCCESS = "success";
	private static final String ERROR = "error";
	private static final String MSG = "message";

	private static final String CODE = "code";

	/**
	 * 判断是否成功
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isSuccess(String str) {
		// Null or empty input counts as failure without attempting a parse.
		if (str == null || "".equals(str)) {
			return false;
		}
		boolean flag = false;
		try {
			JSONObject jo = new JSONObject(str);
			// A missing or non-boolean success field throws JSONException, so flag stays false and
			// the method returns false.
			flag = jo.getBoolean(SUCCESS);
			if (flag) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 获取错误信息
	 * 
	 * @param str
	 * @return
	 */
	public static String[] getError(String str) {
		if (str == null || "".equals(str)) {
			return null;
		}
		String[] array = null;
		try {
			JSONObject jo = new JSONObject(str);
			// The array is allocated only after the text parses, so malformed JSON returns null. A
			// missing error field leaves both slots null, and a missing message field leaves only
			// the second slot null.
			array = new String[2];
			array[0] = jo.getString(ERROR);
			array[1] = jo.getString(MSG);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * 获取滑雪场
	 * 
	 * @param jsonString
	 * @return
	 */
	public static Snows.Snow getSnows(String jsonString) {
		if (jsonString == null || "".equals(jsonString)) {
			return null;
		}
		Snows.Snow snow = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			jsonObject = jsonObject.getJSONObject(DataConstant.Response.DATA);
			// The Snow is created before its fields are read, so a missing field key returns a
			// partly filled Snow. A missing data object returns null.
			snow = new Snows.Snow();
			snow.id = jsonObject.getLong("skifield_id");
			snow.name = jsonObject.getString("skifield_name");
			snow.shortName = jsonObject.getString("skifield_short_name");
			snow.locationCode = jsonObject.getLong("location_code");
			snow.locationName = jsonObject.getString("location_name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return snow;
	}

	/**
	 * 获取排名信息列表
	 * 
	 * @param jsonString
	 * @param rankby
	 * @return
	 */
	public static Object[] getOrderData(String jsonString, int rankby) {
		if (jsonString == null || "".equals(jsonString)) {
			return null;
		}
		// obj[0] holds up to three row lists in the fixed order max speed, average speed, total
		// distance. obj[1] holds one map (top, rank, data) for each section whose myrank has a
		// non-null top. Without rank_max_speed, both lists stay empty.
		Object[] obj = new Object[2];
		List<List<Map<String, String>>> dataList = new ArrayList<List<Map<String, String>>>();
		List<Map<String, Object>> top = new ArrayList<Map<String, Object>>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			jsonObject = jsonObject.getJSONObject(DataConstant.Response.DATA);

			if (!jsonObject.isNull("rank_max_speed")) {
				// rank is set only in the section chosen by rankby (0, 1 or 2), and only when that
				// section's myrank has a top; otherwise it stays 0.
				long rank = 0;
				// 最大速度
				JSONObject json_max_speed = jsonObject
						.getJSONObject("rank_max_speed");
				JSONObject myrank = json_max_speed.getJSONObject("myrank");
				JSONArray top10 = json_max_speed.getJSONArray("top10");
				if (!myrank.isNull("top")) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("top", myrank.getDouble("top"));
					map.put("rank", myrank.getLong("rank"));
					// data keeps the raw server value; only the table rows below are converted and
					// formatted.
					map.put("data", myrank.getDouble("max_speed"));
					// Sections without a top add nothing, so positions in top do not show which
					// section an entry came from.
					top.add(map);
					if (rankby == 0) {
						rank = myrank.getLong("rank");
					}
				}
				List<Map<String, String>> orderList = new ArrayList<Map<String, String>>();
				for (int i = 0; i < top10.length(); i++) {
					JSONObject jo = top10.getJSONObject(i);
					Map<String, String> ob = new HashMap<String, String>();
					if (rankby == 0) {
						// This offsets the chosen section's rows to the caller's page of ten. Rank
						// 23 gives (22)/10*10 = 20, so the rows read 21 to 30. Rank 0 gives -1/10
						// = 0 in integer division, so the rows read 1 to 10.
						ob.put("order",
								(i + 1
										+ (int) (rank - 1) / 10 * 10)
										+ "");
					} else {
						ob.put("order", (i + 1) + "");
					}
					ob.put("name", jo.getString("username"));
					DecimalFormat df = new DecimalFormat("#0.00");
					// Metres per second times 3.6 gives km/h, shown with two decimals: 10.5
					// becomes "37.80 km/h".
					ob.put("speed",
							df.format(jo.getDouble("max_speed") * 3.6) + " km/h");
					ob.put("time", jo.getString("occurtime"));
					orderList.add(ob);
				}
				dataList.add(orderList);
				// 平均速度
				JSONObject json_average_speed = jsonObject
						.getJSONObject("rank_average_speed");
				myrank = json_average_speed.getJSONObject("myrank");
				if (!myrank.isNull("top")) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("top", myrank.getDouble("top"));
					map.put("rank", myrank.getLong("rank"));
					map.put("data", myrank.getDouble("average_speed"));
					top.add(map);
					if (rankby == 1) {
						rank = myrank.getLong("rank");
					}
				}
				top10 = json_average_speed.getJSONArray("top10");
				orderList = new ArrayList<Map<String, String>>();
				for (int i = 0; i < top10.length(); i++) {
					JSONObject jo = top10.getJSONObject(i);
					Map<String, String> ob = new HashMap<String, String>();
					if (rankby == 1) {
						ob.put("order",
								(i + 1
										+ (int) (rank - 1) / 10 * 10)
										+ "");
					} else {
						ob.put("order", (i + 1) + "");
					}
					ob.put("name", jo.getString("username"));
					DecimalFormat df = new DecimalFormat("#0.00");
					ob.put(
							"speed",
							df.format(jo.getDouble("average_speed") * 3.6)
									+ " km/h");
					ob.put("time", jo.getString("occurtime"));
					orderList.add(ob);
				}
				dataList.add(orderList);
				// 总里程
				JSONObject json_total_distance = jsonObject
						.getJSONObject("rank_total_distance");
				myrank = json_total_distance.getJSONObject("myrank");
				top10 = json_total_distance.getJSONArray("top10");
				if (!myrank.isNull("top")) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("top", myrank.getDouble("top"));
					map.put("rank", myrank.getLong("rank"));
					map.put("data", myrank.getDouble("total_distance"));
					top.add(map);
					if (rankby == 2) {
						rank = myrank.getLong("rank");
					}
				}

				orderList = new ArrayList<Map<String, String>>();
				for (int i = 0; i < top10.length(); i++) {
					JSONObject jo = top10.getJSONObject(i);
					Map<String, String> ob = new HashMap<String, String>();
					if (rankby == 2) {
						ob.put("order",
								(i + 1
										+ (int) (rank - 1) / 10 * 10)
										+ "");
					} else {
						ob.put("order", (i + 1) + "");
					}
					ob.put("name", jo.getString("username"));
					DecimalFormat df = new DecimalFormat("#0.00");
					// The speed key holds the distance in this section, as metres with two
					// decimals. A null total_distance or occurtime becomes an empty string instead
					// of throwing.
					ob.put(
							"speed",
							jo.isNull("total_distance") ? "" : df
									.format(jo.getDouble("total_distance"))
									+ " m");
					ob.put("time",
							jo.isNull("occurtime") ? "" : jo
									.getString("occurtime"));
					orderList.add(ob);
				}
				dataList.add(orderList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Also reached after a JSONException, so the result holds only the sections and rows
		// parsed before the failure.
		obj[0] = dataList;
		obj[1] = top;
		return obj;
	}

	/**
	 * 获取记录排名
	 * 
	 * @param jsonString
	 * @return
	 */
	public static double getUploadRecord_Rank(String jsonString) {
		double result = 0;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			jsonObject = jsonObject.getJSONObject(DataConstant.Response.DATA);
			// Returns 0 when data or top is missing, so a real 0 cannot be told apart from a parse
			// failure.
			result = jsonObject.getDouble("top");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取滑雪场版本号和下载地址
	 * 
	 * @param jsonString
	 * @return
	 */
	public static Object[] getUpdateSnow(String jsonString) {
		// obj[0] is the Integer data_version, and obj[1] is the raw xml_url value from get, not
		// coerced to String. Any entry not reached before a JSONException stays null.
		Object[] obj = new Object[2];
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			jsonObject = jsonObject.getJSONObject(DataConstant.Response.DATA);
			obj[0] = jsonObject.getInt("data_version");
			obj[1] = jsonObject.get("xml_url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

}
