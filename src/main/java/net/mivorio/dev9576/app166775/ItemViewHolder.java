/*
 * Holds one list row's child views so a recycled row skips findViewById.
 */
package net.mivorio.dev9576.app166775;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder {
    TextView title;
    TextView description;
    ImageView playMarker;
    TextView status;
    TextView date;
}
