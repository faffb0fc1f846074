/*
 * Adapter for an expandable list. Group rows show column1 and column3 of a map, and child rows
 * show item_title and item_value. children runs parallel to groups: children.get(g) holds the rows
 * shown under group g, so both lists must have the same length. Group and child views are recycled
 * through separate holder types stored in each view's tag.
 */
package util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.braviria.siclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 可展开列表：父行显示column1、column3，子行显示标题/值
 */
public class QuickPayExpandableListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, String>> groups;
	private ArrayList<List<HashMap<String, String>>> children;
	private boolean hasSeqNo = false;

	class GroupHolder {
		TextView column1;
		TextView column3;
	}

	class ChildHolder {
		TextView itemTitle;
		TextView itemValue;
	}

	public QuickPayExpandableListAdapter(ArrayList<HashMap<String, String>> groups,
			ArrayList<List<HashMap<String, String>>> children, Context context, boolean hasSeqNo) {
		this.groups = groups;
		this.children = children;
		this.mInflater = LayoutInflater.from(context);
		this.hasSeqNo = hasSeqNo;
	}

	public int getGroupCount() {
		return groups.size();
	}

	public int getChildrenCount(int groupPosition) {
		// Throws if children has fewer entries than groups, so every group needs its own child
		// list, even an empty one.
		return children.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat from 0 in each group; hasStableIds returns false, so the list does not
		// rely on them.
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Returning false means child rows are not selectable.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = mInflater.inflate(R.layout.yaodian_item, null);
			holder.column1 = (TextView) convertView.findViewById(R.id.column1);
			holder.column3 = (TextView) convertView.findViewById(R.id.column3);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		String column1 = groups.get(groupPosition).get("column1");
		// With hasSeqNo the group label is numbered from 1, e.g. group 0 shows 1. followed by
		// column1.
		holder.column1.setText(hasSeqNo ? (groupPosition + 1) + "." + column1 : column1);
		holder.column3.setText(groups.get(groupPosition).get("column3"));
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildHolder holder;
		// Child rows use the grqyitem layout with a ChildHolder, separate from the group layout
		// and its GroupHolder.
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = mInflater.inflate(R.layout.grqyitem, null);
			holder.itemTitle = (TextView) convertView.findViewById(R.id.item_title);
			holder.itemValue = (TextView) convertView.findViewById(R.id.item_value);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		holder.itemTitle.setText(children.get(groupPosition).get(childPosition).get("item_title"));
		holder.itemValue.setText(children.get(groupPosition).get(childPosition).get("item_value"));
		return convertView;
	}
}
