/*
 * Builds a Snows catalogue from a pull parser walking nested place, snow and skiroute elements.
 * Start tags create objects and attach them to the current place's snow list or the current snow's
 * route list. End tags close those lists. Parsing stops at END_DOCUMENT or at an XML or IO error,
 * and the lists collected so far are stored either way.
 */
package cn.zaldanix.ski.utils;

import cn.zaldanix.ski.model.Snows;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SnowXmlUtils {
	/**
	 * Starts from the parser's current event, so the caller must have set its input first. Each
	 * loop pass handles one event and then advances with next.
	 */
	public static Snows getSnowsFromXml(XmlPullParser parser) {
		Snows snows = new Snows();
		List<Snows.Adress> addresses = new ArrayList<Snows.Adress>();
		List<List<Snows.Snow>> listSnow = new ArrayList<List<Snows.Snow>>();
		List<Snows.Snow> listSnows = null;
		List<Snows.Skiroute> listSkiroute = null;
		Snows.Adress adress = null;
		Snows.Snow snow = null;
		try {
			// 判断事件是否为文档结束事件
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				// 判断当前事件是否为开始标签事件
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					String tagname = parser.getName(); // 获取解析器当前指向的元素的名称
					// Tags are matched by suffix, so a prefixed name ending in place, snow or
					// skiroute still matches.
					if (tagname.endsWith("snows")) {
						snows.setVersion(Integer.parseInt(parser
								.getAttributeValue(null, "version")));
					} else if (tagname.endsWith("place")) {
						listSnows = new ArrayList<Snows.Snow>();
						adress = new Snows.Adress();
						adress.id = Long.parseLong(parser.getAttributeValue(
								null, "id"));
						adress.name = parser.getAttributeValue(null, "address");
						// addresses gains an entry at each place start and listSnow gains one at
						// each place end, so their indexes pair up for every completed place.
						addresses.add(adress);
					} else if (tagname.endsWith("snow")) {
						snow = new Snows.Snow();
						// Missing or non-numeric attributes throw a NumberFormatException, which
						// is not caught here and leaves the method.
						snow.id = Long.parseLong(parser.getAttributeValue(null,
								"id"));
						snow.name = parser.getAttributeValue(null, "name");
						snow.leftLat = Double.parseDouble(parser
								.getAttributeValue(null, "leftlat"));
						snow.leftLon = Double.parseDouble(parser
								.getAttributeValue(null, "leftlon"));
						snow.rightLat = Double.parseDouble(parser
								.getAttributeValue(null, "rightlat"));
						snow.rightLon = Double.parseDouble(parser
								.getAttributeValue(null, "rightlon"));
						snow.shortName = parser.getAttributeValue(null,
								"short_name");
						// A snow must sit inside a place, because adress is null before the first
						// place start tag.
						snow.locationCode = adress.id;
						listSnows.add(snow);
						// Each snow gets a fresh route list, so a snow with no skiroute children
						// ends up with an empty list.
						listSkiroute = new ArrayList<Snows.Skiroute>();
					} else if (tagname.endsWith("skiroute")) {
						Snows.Skiroute skiroute = new Snows.Skiroute();
						skiroute.level = Long.parseLong(parser
								.getAttributeValue(null, "level"));
						skiroute.code = Long.parseLong(parser
								.getAttributeValue(null, "code"));
						skiroute.name = parser.getAttributeValue(null, "name");
						// A skiroute must follow a snow start tag, because listSkiroute is null
						// until then.
						listSkiroute.add(skiroute);
					}
				} else if (parser.getEventType() == XmlPullParser.END_TAG) {
					String tagname = parser.getName(); // 获取解析器当前指向的元素的名称
					if (tagname.endsWith("place")) {
						listSnow.add(listSnows);
					} else if (tagname.endsWith("snow")) {
						// The route list is attached at the snow's end tag, after all of its
						// skiroute children were added.
						snow.skiroutes = listSkiroute;
					}
				}
				parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Also reached after a caught parse error, so a truncated document yields the places
		// finished so far.
		snows.setAdresses(addresses);
		snows.setSnows(listSnow);

		return snows;
	}

}
