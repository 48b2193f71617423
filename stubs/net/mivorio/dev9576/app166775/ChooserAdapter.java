package net.mivorio.dev9576.app166775;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stand-in for the list adapter of the share-chooser view copied from ActionBarSherlock: one row (type 0) per
 * share target of the model, in the model's order and without the default target unless it is to be shown, at
 * most maxActivityCount of them, then a "see all" footer (type 1) when more are left.
 */
final class ChooserAdapter extends BaseAdapter {
	private final ActivityChooserModel dataModel;
	private boolean showDefaultActivity;
	private int maxActivityCount = Integer.MAX_VALUE;

	ChooserAdapter(ActivityChooserModel dataModel) {
		this.dataModel = dataModel;
	}

	ActivityChooserModel getDataModel() {
		return dataModel;
	}

	ResolveInfo getDefaultActivity() {
		return dataModel.getDefaultActivity();
	}

	boolean getShowDefaultActivity() {
		return showDefaultActivity;
	}

	void setShowDefaultActivity(boolean show) {
		showDefaultActivity = show;
		notifyDataSetChanged();
	}

	void setMaxActivityCount(int count) {
		maxActivityCount = count;
		notifyDataSetChanged();
	}

	private int targetRows() {
		int count = dataModel.getActivityCount();
		return showDefaultActivity || count == 0 ? count : count - 1;
	}

	private boolean hasFooter() {
		return targetRows() > maxActivityCount;
	}

	@Override
	public int getCount() {
		return hasFooter() ? maxActivityCount + 1 : targetRows();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return hasFooter() && position == maxActivityCount ? 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return getItemViewType(position) == 1 ? null : dataModel.getActivity(showDefaultActivity ? position : position + 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
		}
		ImageView icon = (ImageView) view.findViewById(R.id.abs__icon);
		TextView title = (TextView) view.findViewById(R.id.abs__title);
		if (getItemViewType(position) == 1) {
			icon.setVisibility(View.GONE);
			title.setText(R.string.abs__activity_chooser_view_see_all);
		} else {
			PackageManager pm = parent.getContext().getPackageManager();
			ResolveInfo info = (ResolveInfo) getItem(position);
			icon.setVisibility(View.VISIBLE);
			icon.setImageDrawable(info.loadIcon(pm));
			title.setText(info.loadLabel(pm));
		}
		return view;
	}
}
