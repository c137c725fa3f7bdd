/*
 * Feeds an ExpandableListView with a two-level list: each address is a group, and the snow entries
 * at the same index in the nested list are its children. The two lists are matched purely by
 * position, so snows must hold one inner list per address. Group and child rows reuse recycled
 * views through a holder kept in each view's tag, and rows show only the name field.
 */
package cn.zaldanix.ski.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.zaldanix.ski.R;
import cn.zaldanix.ski.model.Snows;

import java.util.List;

public class SnowPackAdapter extends BaseExpandableListAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Snows.Adress> adresses;
    /**
     * Children per group, indexed by group position; inner list i belongs to adresses.get(i).
     */
    private List<List<Snows.Snow>> snows;

    public SnowPackAdapter(Context context, List<Snows.Adress> address, List<List<Snows.Snow>> snows) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.adresses = address;
        this.snows = snows;
    }

    class GroupHoler {
        TextView name;
    }

    class ChildHoler {
        TextView name;
    }

    @Override
    public int getGroupCount() {
        // A null address list yields zero groups.
        return adresses != null ? adresses.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Only snows is null-checked here. A non-null snows with fewer inner lists than there are
        // groups throws for the missing positions.
        return snows != null ? snows.get(groupPosition).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return adresses != null ? adresses.get(groupPosition) : "";
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return snows != null ? snows.get(groupPosition).get(childPosition) : "";
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids come from each Snow's id field, while group ids are plain positions. Because
        // hasStableIds returns false, the list does not rely on either id across data changes.
        return snows != null ? snows.get(groupPosition).get(childPosition).id : 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHoler groupHoler;
        // Inflates a row and attaches a new holder only when nothing is recycled. A recycled row
        // reuses the holder in its tag, which avoids repeating findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.snow_group, null);
            groupHoler = new GroupHoler();
            groupHoler.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(groupHoler);
        } else {
            groupHoler = (GroupHoler) convertView.getTag();
        }
        groupHoler.name.setText(adresses.get(groupPosition).name);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHoler childHoler;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.snow_child, null);
            childHoler = new ChildHoler();
            childHoler.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(childHoler);
        } else {
            childHoler = (ChildHoler) convertView.getTag();
        }
        // Child rows show the Snow's name, looked up first by group position and then by child
        // position.
        childHoler.name.setText(snows.get(groupPosition).get(childPosition).name);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
