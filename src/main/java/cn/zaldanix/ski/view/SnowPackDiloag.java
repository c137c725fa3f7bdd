/*
 * Popup anchored to a view that lists snow sites grouped by address. The constructor reads the
 * data once from the R.xml.snow resource through SnowXmlUtils. It then builds the expandable list
 * with SnowPackAdapter and expands every group, so the popup opens with all entries visible.
 * show() displays it through the base popup's preShow and showLikeQuickAction.
 */
package cn.zaldanix.ski.view;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import cn.zaldanix.ski.R;
import cn.zaldanix.ski.model.Snows;
import cn.zaldanix.ski.utils.SnowXmlUtils;
import cn.zaldanix.ski.utils.Ut;

public class SnowPackDiloag extends CustomPopupWindow {

    private final LayoutInflater inflater;
    private final View root;
    private final Context context;

    private ExpandableListView listView;
    private SnowPackAdapter adapter;
    private Snows snows;

    public SnowPackDiloag(View anchor) {
        super(anchor);
        context = anchor.getContext();

        // Parsed once per popup; when no parser is returned, only a log line is written and snows
        // stays null.
        XmlResourceParser parser = context.getResources().getXml(R.xml.snow);
        if (parser != null) {
            snows = SnowXmlUtils.getSnowsFromXml(parser);
        } else {
            Ut.d("不能读取雪场信息");
        }

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        root = inflater.inflate(R.layout.show_diloag, null);
        listView = (ExpandableListView) root.findViewById(R.id.listview);
        // Moving the indicator bounds far off to the left keeps the group expand arrow out of
        // view.
        listView.setIndicatorBounds(-1000, -1000);
        adapter = new SnowPackAdapter(context, snows.getAdresses(), snows.getSnows());
        listView.setAdapter(adapter);
        // Expansion comes after setAdapter because the group count is read from the adapter.
        int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            listView.expandGroup(i);
        }
        setContentView(root);
    }

    /**
     * Calls the base popup's preShow before showLikeQuickAction to display the content set in the
     * constructor.
     */
    public void show() {
        preShow();
        showLikeQuickAction();
    }

}
