package cn.zaldanix.ski.utils;

import cn.zaldanix.ski.common.DataConstant;
import cn.zaldanix.ski.model.Track;
import cn.zaldanix.ski.model.TrackPoint;

import com.csvreader.CsvWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class CSVUtil {
	/**
	 * Writes a fixed two-row file and returns its path, or null when the write failed with an
	 * IOException.
	 */
	public static String getCSVFile() {
		String name = DateTools.formatDate2(new Date());
		File localFile = new File(Ut.getSDCardPath() + "/" + DataConstant.App.Directory);
		if (!localFile.exists()) {
			localFile.mkdirs();
		}
		// The name has one-second resolution, so two calls in the same second get the same path
		// and FileWriter overwrites the earlier file.
		name = localFile + "/" + name;
		try {
			CsvWriter csvWriter = new CsvWriter(new FileWriter(name),
					',');
			// 写表头
			csvWriter.write("aa");
			csvWriter.write("bb");
			csvWriter.write("cc");
			// 写内容
			csvWriter.endRecord();
			csvWriter.write("1");
			csvWriter.write("2");
			csvWriter.write("3");
			csvWriter.close();
			System.out.println(csvWriter.toString());
		} catch (IOException e) {
			e.printStackTrace();
			name = null;
		}
		return name;
	}
	
	/**
	 * Writes one row per point (time, lat, lon, alt, speed) with no header row. Returns the path,
	 * or null if writing failed.
	 */
	public static String exportCSVFile(Track tk) {
		// 以"yyyyMMddHHmmss"格式的当前日期时间作为文件名
		String name = DateTools.formatDate2(new Date());
		// 保存在SD卡的数据目录下
		File localFile = new File(Ut.getSDCardPath() + "/" + DataConstant.App.Directory);
		if (!localFile.exists()) {
			localFile.mkdirs();
		}
		name = localFile + "/" + name;
		// An empty point list still creates an empty file.
		List<TrackPoint> points = tk.getPoints();
		try {
			CsvWriter csvWriter = new CsvWriter(new FileWriter(name),
					',');
			for (int i = 0; i < points.size(); i++) {
				// The timestamp is divided by 1000 with integer division, so 12999 becomes 12.
				TrackPoint p = points.get(i);
				// 写内容，时间以秒为单位
				csvWriter.write(p.getTimestamp() / 1000L + "");
				csvWriter.write(p.getLat() + "");
				csvWriter.write(p.getLon() + "");
				csvWriter.write(p.getAlt() + "");
				csvWriter.write(p.getSpeed() + "");
				csvWriter.endRecord();
			}
			csvWriter.close();
			System.out.println(csvWriter.toString());
		} catch (IOException e) {
			e.printStackTrace();
			name = null;
		}
		return name;
	}
}
