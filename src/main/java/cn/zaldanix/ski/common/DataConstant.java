/*
 * Holds fixed names, storage paths, request keys and server endpoints as constants grouped in
 * nested interfaces. The App paths are built from Ut.getSDCardPath() when App is first
 * initialized, so they reflect the card path at that moment. Every Url endpoint is DOMAIN plus
 * "skiing/" plus a route name.
 */
package cn.zaldanix.ski.common;

import cn.zaldanix.ski.utils.Ut;

public class DataConstant {
	public interface App {
		String AppName = "LvyeSki";
		/**
		 * Relative directory "LvyeSki/data/", shared by the path constants below.
		 */
		String Directory = AppName + "/data/";
		String DB_WRITED_POINTS = "writedpoint.db";
		boolean UmengLog =true; 
		String SNOW_FILE_NAME = "snow.xml";
		String DB_WRITED_POINTS_PATH = Ut.getSDCardPath() + "/" + Directory
				+ DB_WRITED_POINTS;
		String DB_PATH = Ut.getSDCardPath() + "/" + Directory;
		String SNOW_PATH = Ut.getSDCardPath() + "/" + Directory
				+ SNOW_FILE_NAME;
		/**
		 * Resolves to the same directory string as DB_PATH, built separately.
		 */
		String APP_DIRECTORY_DATA = Ut.getSDCardPath()+"/"+AppName+"/"+"data/";
	}
	public interface Response{
		String DATA= "data";
	}
	/**
	 * Field names used as keys when a record is reported.
	 */
	public interface UploadRecord{
		String USERNAME = "username";
		String OCCURTIME = "occurtime";
		String SKIFIELD = "skifield";
		String SKIFIELD_CODE = "skifield_code";
		String DISTANCE = "distance";
		String DROP_SPAN = "drop_span";
		String TIMESPAN = "timespan";
		String AVERAGE_SPEED = "average_speed";
		String MAX_SPEED = "max_speed";
		String ID_DEVICE = "id_device";
	}

	public interface Url {
		/**
		 * Read once from the system property "ski.server"; runs and tests point it at their own
		 * server.
		 */
		String DOMAIN = System.getProperty("ski.server", "http://203.0.113.10:9898/");
		// update snow config
		String UPDATE_SNOW = DOMAIN + "skiing/" + "update_skifield/";
		/**
		 * Routes are appended directly to DOMAIN, so DOMAIN must end with "/".
		 */
		String UPLOAD_DATA = DOMAIN + "skiing/" + "upload_track_file/";
		String UPLOADRECORD = DOMAIN + "skiing/" + "report/";
		String NEARBY_SKIFIELDS = DOMAIN + "skiing/" + "nearby_skifields/";
		String UPDATE_THRESHOLD = DOMAIN + "skiing/" + "update_threshold";
		String GRAPH_FEED_BACK = DOMAIN + "skiing/" + "graph_feedback/";
		String LEADER_BOARD = DOMAIN + "skiing/" + "leader_board_with_page/";
		

	}
}
