/*
 * Routes the click, long-click, list-item and popup-dismiss events of an ActivityChooserView back
 * into that view. A click on the default button launches the adapter's default activity. The
 * overflow button opens the popup in launch mode, and a long click on the default button opens it
 * in default-selection mode. The selectingDefaultActivity flag set by those two actions decides
 * what a later list-item click does. Events from any other view throw IllegalArgumentException.
 */
package net.mivorio.dev9576.app166775;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

/**
 * OnClickListener for handling UI events for the chooser.
 */
final class ChooserClickListener implements View.OnClickListener, View.OnLongClickListener,
    AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
  final ActivityChooserView chooser;

  private ChooserClickListener(final ActivityChooserView chooser) {
    this.chooser = chooser;
  }

  /**
   * The marker byte is ignored; this only delegates to the private constructor.
   */
  ChooserClickListener(final ActivityChooserView chooser, final byte marker) {
    this(chooser);
  }

  @Override
  public final void onClick(final View view) {
    if (view == chooser.defaultActivityButton) {
      chooser.dismissPopup();
      final ResolveInfo resolveInfo = chooser.adapter.getDefaultActivity();
      // The default ResolveInfo is mapped back to its model index, so the launch goes through the
      // same chooseActivity path as a list-item click.
      final Intent launchIntent = chooser.adapter.getDataModel().chooseActivity(
          chooser.adapter.getDataModel().getActivityIndex(resolveInfo));
      if (launchIntent != null) {
        chooser.context.startActivity(launchIntent);
      }
    } else if (view == chooser.expandActivityOverflowButton) {
      // The overflow button opens the list of activities.
      chooser.selectingDefaultActivity = false;
      // Clearing the flag makes later item clicks launch activities rather than set the default.
      chooser.showPopup(chooser.initialActivityCount);
    } else {
      throw new IllegalArgumentException();
    }
  }

  @Override
  public final void onDismiss() {
    if (chooser.onDismissListener != null) {
      chooser.onDismissListener.onDismiss();
    }
    // Tells the provider that the chooser's sub-UI is no longer visible.
    if (chooser.provider != null) {
      chooser.provider.subUiVisibilityChanged(false);
    }
  }

  @Override
  public final void onItemClick(final AdapterView<?> adapterView,
      final View view, final int itemIndex, final long id) {
    // View type 1 is the footer and 0 is an activity row; any other type throws.
    switch (((ChooserAdapter) adapterView.getAdapter()).getItemViewType(itemIndex)) {
      // Passing Integer.MAX_VALUE as the count reopens the popup with every activity listed.
      case 1:
        // Footer item: show all activities.
        chooser.showPopup(Integer.MAX_VALUE);
        break;


      case 0:
        // Activity item.
        chooser.dismissPopup();
        if (chooser.selectingDefaultActivity) {
          // Index 0 is skipped, so picking the first row in selection mode only closes the popup.
          if (itemIndex > 0) {
            chooser.adapter.getDataModel().setDefaultActivity(itemIndex);
          }
        } else {
          // If the default target is not shown in the
          // list, the first
          // item in the model is default action => adjust
          // index
          final int i =
              chooser.adapter.getShowDefaultActivity() ? itemIndex : itemIndex + 1;
          // With the default hidden, clicking row 0 resolves to model index 1.
          final Intent launchIntent =
              chooser.adapter.getDataModel().chooseActivity(i);
          if (launchIntent != null) {
            chooser.context.startActivity(launchIntent);
          }
        }
        break;


      default:
        throw new IllegalArgumentException();
    }
  }

  @Override
  public final boolean onLongClick(final View view) {
    if (view == chooser.defaultActivityButton) {
      // The popup opens only if the adapter has items, but the long click is consumed (returns
      // true) either way.
      if (chooser.adapter.getCount() > 0) {
        chooser.selectingDefaultActivity = true;
        chooser.showPopup(chooser.initialActivityCount);
      }
    } else {
      throw new IllegalArgumentException();
    }
    return true;
  }
}
