/*
 * Feeds an ExpandableListView with one group per AccountModel, showing brand name and recharge
 * amount, and one child per entry in that model's brand VIP list, showing member name and
 * recharge. Both group and child views are recycled through holders stored as view tags. Amounts
 * are formatted with the common_yuan string resource. Ids are plain positions, and setData swaps
 * the whole list and refreshes. getParentViewHolders separately builds a fresh group row for each
 * of the first count models.
 */
package com.cn.pelleria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.entity.AccountModel;

import java.util.ArrayList;
import java.util.List;

public class AccountExpandableListAdapter extends BaseExpandableListAdapter {
	/**
	 * Gets one holder for every group row inflated by getGroupView (recycled rows are not added
	 * again); its size is only printed in onGroupExpanded.
	 */
	List<ParentViewHolder> parentItems = new ArrayList<ParentViewHolder>();
	Context context;
	List<AccountModel> models;
	/**
	 * Collects the rows built by getParentViewHolders; nothing here removes them.
	 */
	List<View> views = new ArrayList<View>();

	public AccountExpandableListAdapter(Context context,
			List<AccountModel> models) {
		this.context = context;
		this.models = models;
	}

	/**
	 * The list replaces the old reference rather than being copied, and it must not be null,
	 * because getGroupCount calls size on it.
	 */
	public void setData(List<AccountModel> models) {
		this.models = models;
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return models.get(groupPosition).getBrandVipList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is just its index within the group, which is why hasStableIds returns
		// false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ChildViewHolder holder = null;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_account_sub_item, parent, false);

			holder.name = (TextView) convertView
					.findViewById(R.id.account_sub_name);
			holder.balance = (TextView) convertView
					.findViewById(R.id.account_sub_balance);

			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		String name = models.get(groupPosition).getBrandVipList()
				.get(childPosition).getMemberName();
		holder.name.setText(name);
		holder.balance.setText(context.getString(R.string.common_yuan, models
				.get(groupPosition).getBrandVipList().get(childPosition)
				.getRecharge()));

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each model's brand VIP list must be non-null, since it is read directly for counts and
		// children.
		return models.get(groupPosition).getBrandVipList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return models.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return models.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ParentViewHolder holder = null;
		// A new row is inflated only when no recycled view is offered; otherwise the holder is
		// taken from the tag set here.
		if (convertView == null) {
			holder = new ParentViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_account_item, null, false);
			holder.name = (TextView) convertView.findViewById(R.id.account_name);
			holder.balance = (TextView) convertView
					.findViewById(R.id.account_balance);
			holder.arrow = (ImageView) convertView
					.findViewById(R.id.account_arrow);
			convertView.setTag(holder);
			parentItems.add(holder);
		} else {
			holder = (ParentViewHolder) convertView.getTag();
		}
		holder.name.setText(models.get(groupPosition).getBrandCNName());
		holder.balance.setText(context.getString(R.string.common_yuan, models
				.get(groupPosition).getRecharge()));
		// The arrow icon is reset on every bind, so a recycled row never keeps the expanded state
		// of another group.
		holder.arrow.setImageResource(isExpanded ? R.drawable.icon_bottom_arrow : R.drawable.icon_right_arrow);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		System.out.println(groupPosition + "CollapsedCollapsedCollapsed");
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		System.out.println(groupPosition + "ExpandedExpandedExpandedExpanded"
				+ "--" + parentItems.size());
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		return super.getChildType(groupPosition, childPosition);
	}

	@Override
	public int getGroupType(int groupPosition) {
		return super.getGroupType(groupPosition);
	}

	/**
	 * Builds count new group rows from models 0 to count-1, so count must not exceed the model
	 * list size. Unlike getGroupView, these rows get no arrow and use the raw recharge value
	 * without the currency format.
	 */
	List<ParentViewHolder> getParentViewHolders(int count) {
		List<ParentViewHolder> holders = new ArrayList<ParentViewHolder>();
		for (int i = 0; i < count; i++) {
			ParentViewHolder holder = new ParentViewHolder();
			View convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_account_item, null, false);
			TextView name = (TextView) convertView.findViewById(R.id.account_name);
			TextView balance = (TextView) convertView
					.findViewById(R.id.account_balance);
			name.setText(models.get(i).getBrandCNName());
			balance.setText(models.get(i).getRecharge());
			holder.name = name;
			holder.balance = balance;
			holders.add(holder);
			views.add(convertView);
		}
		return holders;

	}

	class ParentViewHolder {

		TextView name;
		TextView balance;
		ImageView arrow;
		RelativeLayout parentItem;
	}

	class ChildViewHolder {
		private TextView name;
		private TextView balance;
	}
}
