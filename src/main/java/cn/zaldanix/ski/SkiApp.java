/*
 * Application class that keeps a static reference to itself and, on start-up, checks on a
 * background thread whether a newer resort XML exists. The local version is the higher of the
 * bundled resource's version and the downloaded file's version (-1 when there is no file). That
 * version is sent to the server, and the file the server points to is downloaded when the server's
 * version is higher. ShowSnowActivity later reads that downloaded file in preference to the
 * bundled one.
 */
package cn.zaldanix.ski;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.zaldanix.ski.common.DataConstant;
import cn.zaldanix.ski.http.HttpUtils;
import cn.zaldanix.ski.http.Response;
import cn.zaldanix.ski.model.Snows;
import cn.zaldanix.ski.utils.DeviceInfoUtil;
import cn.zaldanix.ski.utils.JsonUtils;
import cn.zaldanix.ski.utils.SnowXmlUtils;
import cn.zaldanix.ski.utils.Ut;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SkiApp extends Application {

	private String TAG = getClass().getSimpleName();
	/**
	 * Set in onCreate; getInstance and getPackageInfo depend on it being assigned.
	 */
	private static SkiApp globalContext = null;
	@Override
	public void onCreate() {
		super.onCreate();
		new Thread(new Runnable() {
			@Override
			public void run() {
				updateSnows();
			}
		}).start();
		globalContext = this;
	}

	public static SkiApp getInstance() {
		return globalContext;
	}

	/**
	 * Never returns null: when the package lookup fails, an empty PackageInfo is returned instead.
	 */
	public static PackageInfo getPackageInfo() {
		PackageInfo pi = null;
		try {
			pi = globalContext.getPackageManager().getPackageInfo(globalContext.getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		if (pi == null) {
			pi = new PackageInfo();
		}
		return pi;
	}

	/**
	 * Example: bundled version 3 and local file version 5 send data_version 5; a server version of
	 * 6 starts a download, while 5 or lower only logs that there is nothing new.
	 */
	private void updateSnows() {
		int snowCurrentLocalVersion = getLocalXml();

		XmlPullParser parserPullParser = getResources().getXml(R.xml.snow);
		Snows snows = SnowXmlUtils.getSnowsFromXml(parserPullParser);
		int snowCurrentVersion = snows.getVersion();
		if(snowCurrentVersion<snowCurrentLocalVersion){
			snowCurrentVersion = snowCurrentLocalVersion;
		}
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("id_device", DeviceInfoUtil.getDeviceID(getApplicationContext()));
		mapParams.put("data_version", String.valueOf(snowCurrentVersion));
		mapParams.put("file_type", "xml");
		Response response = HttpUtils.httpGet(DataConstant.Url.UPDATE_SNOW, mapParams);
		if (response.isSuccess()) {
			String json = response.getData();
			Ut.dd(TAG, json);
			boolean result = JsonUtils.isSuccess(json);
			if (!result) {
				String[] errorInfo = JsonUtils.getError(json);
				Ut.dd(TAG, errorInfo[0]);
				Ut.dd(TAG, errorInfo[1]);
			} else {
				Object[] snowsVersion = JsonUtils.getUpdateSnow(json);
				// A null first element means there is no version in the response, so nothing is
				// downloaded.
				if (snowsVersion[0] == null)
					return;
				if ((Integer) snowsVersion[0] > snowCurrentVersion) {
					String url = (String) snowsVersion[1];
					Response r = HttpUtils.httpDownFile(url, DataConstant.App.APP_DIRECTORY_DATA, DataConstant.App.SNOW_FILE_NAME);
					if (r.isSuccess()) {
						// An empty data string from a download that otherwise succeeded is treated
						// as a failed download.
						if ("".equals(r.getData())) {
							Ut.dd(TAG, "下载雪场信息出错");
						} else {
							Ut.dd(TAG, "雪场信息更新成功");
						}
					}
				} else {
					Ut.dd(TAG, "无最新雪场信息");
				}
			}

		}

	}

	private int getLocalXml() {
		// -1 stands for no usable local file, so the bundled version wins the comparison in
		// updateSnows.
		int snowCurrentVersion = -1;
		File snowFile = new File(DataConstant.App.SNOW_PATH);
		if (snowFile.isFile()) {
			// try-with-resources closes the reader whether parsing succeeds or throws.
			try (InputStreamReader snowReader = new InputStreamReader(new FileInputStream(snowFile))) {
				XmlPullParser parserPullParser = XmlPullParserFactory.newInstance().newPullParser();
				parserPullParser.setInput(snowReader);

				Snows snow = SnowXmlUtils.getSnowsFromXml(parserPullParser);
				snowCurrentVersion = snow.getVersion();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return snowCurrentVersion;

	}
}
