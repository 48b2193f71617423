/*
 * Fills a list from a Playlist, with one row per item, built from layoutResId and reused through
 * an ItemViewHolder kept as the view's tag. Each row shows title, duration with description, a
 * play marker, the publish date as relative time, and a status from a CacheStore. Replacing the
 * playlist or cache source calls notifyDataSetChanged so rows redraw.
 */
package net.mivorio.dev9576.app166775;

import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

public final class PlaylistAdapter extends BaseAdapter {
    private CacheStore cacheSource;
    /**
     * When true, descriptions pass through Html.fromHtml and are shown as plain text without
     * markup.
     */
    private boolean htmlEnabled;
    private LayoutInflater inflater;
    private Playlist playlist;
    /**
     * Layout inflated for every row; any of the looked-up ids it lacks is null in the holder and
     * that part is skipped.
     */
    private final int layoutResId;

    public PlaylistAdapter(Context context, Playlist playlist, CacheStore viewDatasource, int layoutResId) {
        super();
        inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        cacheSource = viewDatasource;
        this.layoutResId = layoutResId;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    public void setCacheSource(CacheStore cacheSource) {
        this.cacheSource = cacheSource;
        notifyDataSetChanged();
    }

    /**
     * A null playlist gives zero rows.
     */
    public int getCount() {
        return (this.playlist != null) ? this.playlist.size() : 0;
    }

    public Object getItem(int position) {
        return (this.playlist != null) ? this.playlist.getItem(position) : null;
    }

    /**
     * The row position doubles as its id.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * With a single view type any recycled row can be reused for any position.
     */
    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public boolean hasStableIds() {
        return true;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ItemViewHolder holder = null;
        // A new row is inflated without attaching it to parent, and its holder goes into the tag
        // so later calls fetch it instead of searching again.
        if (view == null) {
            view = inflater.inflate(this.layoutResId, parent, false);
            if (view != null) {
                holder = new ItemViewHolder();
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.description = (TextView) view.findViewById(R.id.description);
                holder.playMarker = (ImageView) view.findViewById(R.id.play_marker);
                holder.status = (TextView) view.findViewById(R.id.status);
                holder.date = (TextView) view.findViewById(R.id.date);
                view.setTag(holder);
            }
        } else {
            // Recycled views are expected to carry the holder stored above.
            holder = (ItemViewHolder) view.getTag();
        }
        // Without a holder the view is returned unfilled.
        if (this.playlist != null && holder != null) {
            AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                if (holder.title != null) {
                    holder.title.setText(item.getTitle());
                }
                if (holder.description != null) {
                    String duration = "";
                    String shortDescription = "";
                    if (item.getDuration() > 0) {
                        duration = TimeFormat.formatSeconds(item.getDuration());
                    }
                    if (item.getDescription() != null) {
                        shortDescription = htmlEnabled ? Html.fromHtml(item.getDescription()).toString() : item.getDescription();
                    }

                    // The extra 3 chars of capacity fit the " - " separator; with both parts the
                    // text is duration, " - ", description, with one part only that part, and with
                    // neither it is empty.
                    StringBuilder description = new StringBuilder(3 + duration.length() + shortDescription.length());
                    description.append(duration);
                    if (shortDescription.length() > 0) {
                        if (duration.length() > 0) {
                            description.append(" - ");
                        }
                        description.append(shortDescription);
                    }
                    holder.description.setText(description);
                }
                // Only positions isPlayable accepts show the marker; its icon follows the playlist
                // state: Stopped gives the current-track icon, Paused the paused icon, any other
                // state the playing icon.
                if (holder.playMarker != null) {
                    if (this.playlist.isPlayable(position)) {
                        if (this.playlist.getState() == PlaybackState.Stopped) {
                            holder.playMarker.setImageResource(R.drawable.indicator_current_track);
                        } else if (this.playlist.getState() == PlaybackState.Paused) {
                            holder.playMarker.setImageResource(R.drawable.indicator_paused);
                        } else {
                            holder.playMarker.setImageResource(R.drawable.indicator_playing);
                        }
                        holder.playMarker.setVisibility(View.VISIBLE);
                    } else {
                        holder.playMarker.setVisibility(View.INVISIBLE);
                    }
                }
                // The raw pubDate is set first and replaced by a relative span only when it
                // parses; a null or empty pubDate leaves the raw value.
                if (holder.date != null) {
                    holder.date.setText(item.getPubDate());
                }
                if (holder.date != null && item.getPubDate() != null && item.getPubDate().length() > 0) {
                    Date pubDateParsed = DateParser.parse(item.getPubDate());
                    Date currentDate = new Date();
                    if (pubDateParsed != null) {
                        // The span is measured against now, rounded to minutes, with abbreviated
                        // units.
                        holder.date.setText(DateUtils.getRelativeTimeSpanString(pubDateParsed.getTime(), currentDate.getTime(),
                                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString());
                    } else {
                        holder.date.setText(item.getPubDate());
                    }
                }
                // PAUSED and STOPPED both show "paused at" text when progress is saved, with a
                // percent if the duration is known; without progress PAUSED shows its label and
                // STOPPED shows nothing.
                if (holder.status != null && this.cacheSource != null) {
                    CacheState cacheState = this.cacheSource.getState(item.getUrl());
                    if (cacheState == CacheState.PAUSED) {
                        Context context = holder.status.getContext();
                        int millis = this.cacheSource.getProgress(item.getUrl());
                        if (millis > 0) {
                            int itemDuration = item.getDuration();
                            if (itemDuration > 0) {
                                holder.status.setText(context.getString(R.string.paused_at_x_with_percent,
                                        TimeFormat.formatMillis(millis), TimeFormat.formatPercent(millis / 1000, itemDuration)));
                            } else {
                                holder.status.setText(context.getString(R.string.paused_at_x, TimeFormat.formatMillis(millis)));
                            }
                        } else {
                            holder.status.setText(cacheState.getLabel(context));
                        }
                    } else if (cacheState == CacheState.STOPPED) {
                        Context context = holder.status.getContext();
                        int millis = this.cacheSource.getProgress(item.getUrl());
                        if (millis > 0) {
                            int itemDuration = item.getDuration();
                            if (itemDuration > 0) {
                                holder.status.setText(context.getString(R.string.paused_at_x_with_percent,
                                        TimeFormat.formatMillis(millis), TimeFormat.formatPercent(millis / 1000, itemDuration)));
                            } else {
                                holder.status.setText(context.getString(R.string.paused_at_x, TimeFormat.formatMillis(millis)));
                            }
                        } else {
                            holder.status.setText("");
                        }
                    } else if (cacheState == CacheState.READY ||
                            cacheState == CacheState.ERROR ||
                            cacheState == CacheState.CANCELLED)
                    {
                        // READY, ERROR and CANCELLED show no status text.
                        holder.status.setText("");
                    } else {
                        // Every other state, such as QUEUED or STREAMING, shows its own label.
                        holder.status.setText(cacheState.getLabel(holder.status.getContext()));
                    }
                } else if (holder.status != null) {
                    // Clearing the text here stops a recycled row from keeping another row's
                    // status.
                    holder.status.setText("");
                }
            } else {
                // For a null item only title and description are set; marker, date and status keep
                // what the reused view had.
                if (holder.title != null) {
                    holder.title.setText("Error: item " + position + " is null");
                }
                if (holder.description != null) {
                    holder.description.setText("");
                }
            }
        }
        return view;
    }
}
