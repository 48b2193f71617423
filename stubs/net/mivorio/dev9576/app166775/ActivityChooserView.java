package net.mivorio.dev9576.app166775;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;

/**
 * Stand-in for the share-chooser view copied from ActionBarSherlock: a button with the default share target's icon
 * that starts it (a long press picks another default), and a share button that opens the targets in a popup list.
 * ChooserClickListener handles the taps.
 */
class ActivityChooserView extends LinearLayout {
	final ImageView defaultActivityButton;
	final ImageView expandActivityOverflowButton;
	final ChooserAdapter adapter;
	final Context context;
	boolean selectingDefaultActivity;
	/** Rows the popup shows before its "see all" footer. */
	int initialActivityCount = 4;
	PopupWindow.OnDismissListener onDismissListener;
	ActionProvider provider;
	private final ChooserClickListener callbacks = new ChooserClickListener(this, (byte) 0);
	private IcsListPopupWindow popup;

	ActivityChooserView(Context context, ActivityChooserModel model) {
		super(context);
		this.context = context;
		adapter = new ChooserAdapter(model);
		defaultActivityButton = new ImageView(context);
		defaultActivityButton.setOnClickListener(callbacks);
		defaultActivityButton.setOnLongClickListener(callbacks);
		addView(defaultActivityButton);
		expandActivityOverflowButton = new ImageView(context);
		expandActivityOverflowButton.setImageResource(R.drawable.abs__ic_menu_share_holo_light);
		expandActivityOverflowButton.setOnClickListener(callbacks);
		addView(expandActivityOverflowButton);
		model.registerObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				showDefaultActivity();
			}
		});
		showDefaultActivity();
	}

	private void showDefaultActivity() {
		ResolveInfo info = adapter.getDefaultActivity();
		defaultActivityButton.setVisibility(info != null ? VISIBLE : GONE);
		if (info != null) defaultActivityButton.setImageDrawable(info.loadIcon(context.getPackageManager()));
		adapter.notifyDataSetChanged();
	}

	/** Opens the list with at most maxActivityCount targets; the default target is listed when picking a new one. */
	void showPopup(int maxActivityCount) {
		adapter.setShowDefaultActivity(selectingDefaultActivity || defaultActivityButton.getVisibility() != VISIBLE);
		adapter.setMaxActivityCount(maxActivityCount);
		if (popup == null) {
			popup = new IcsListPopupWindow(context);
			popup.setAdapter(adapter);
			popup.setAnchorView(this);
			popup.setModal(true);
			popup.setOnItemClickListener(callbacks);
			popup.setOnDismissListener(callbacks);
		}
		if (!popup.isShowing()) {
			popup.show();
			if (provider != null) provider.subUiVisibilityChanged(true);
		}
	}

	void dismissPopup() {
		if (popup != null && popup.isShowing()) popup.dismiss();
	}
}
