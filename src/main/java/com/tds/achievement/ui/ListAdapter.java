/*
 * Turns a list of ListItemWrapper rows into views built in code. setData swaps the list and the
 * counts and redraws everything. getItemViewType hands each row's type to onCreateViewHolder,
 * which makes only an empty LinearLayout oriented and sized for it. onBindViewHolder clears that
 * layout and fills it again on every bind. Group rows go through bindGroup, which cuts the
 * achievements into lines of cells made by cell, and every label shares the styling in text.
 */
package com.tds.achievement.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import com.tds.achievement.R;
import com.tds.achievement.TapAchievementBean;
import com.tds.common.utils.UIUtils;
import com.tds.common.widgets.image.RoundNetImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tds.androidx.recyclerview.widget.RecyclerView;

/**
 * The sheet's rows, built in code like PopView: the header with the counts, each group as a grid
 * of UIManager's SPAN_SIZE columns, and the divider before the not-reached group. In landscape the
 * list runs sideways, so a group's lines are columns of SPAN_SIZE cells.
 */
class ListAdapter extends RecyclerView.Adapter<ListAdapter.Holder> {

    /**
     * Text colour for the header, the divider label and reached achievements' titles.
     */
    private static final int TEXT_DARK = Color.parseColor("#222222");
    /**
     * Used for secondary lines and for the titles of achievements not yet reached.
     */
    private static final int TEXT_GREY = Color.parseColor("#888888");
    /**
     * Fixed for the adapter's life; it decides every row's orientation and size in
     * onCreateViewHolder and bindGroup.
     */
    private final boolean isLandscape;
    private List<ListItemWrapper> data = new ArrayList<>();
    /**
     * Read only when a header row binds, so it must come in through setData together with the
     * rows.
     */
    private Pair<String, String> counts;

    ListAdapter(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }

    /**
     * counts holds the reached count and the catalog size that the header shows.
     */
    void setData(List<ListItemWrapper> data, Pair<String, String> counts) {
        this.data = data;
        this.counts = counts;
        // Every row is rebuilt on bind anyway, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).type;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        // Only group rows turn horizontal in landscape, so their lines sit side by side; the
        // header and divider always stack their children.
        row.setOrientation(viewType == ListItemWrapper.TYPE_GROUP && isLandscape
                ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        // In landscape each row is a column as tall as the list, and in portrait a full-width row.
        row.setLayoutParams(isLandscape
                ? new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT)
                : new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        LinearLayout row = (LinearLayout) holder.itemView;
        Activity activity = (Activity) row.getContext();
        // Holders are recycled across types, so the old children go before this row's views are
        // added.
        row.removeAllViews();
        ListItemWrapper item = data.get(position);
        // getValidSize's result is used as pixels here and throughout, for padding, sizes and
        // text.
        int dp10 = UIAdapter.getValidSize(activity, 10);
        if (isLandscape && item.type != ListItemWrapper.TYPE_GROUP) {
            // Header and divider rows wrap their content in landscape; the minimum keeps them from
            // narrowing to their text.
            row.setMinimumWidth(UIAdapter.getValidSize(activity, 120));
        }
        if (item.type == ListItemWrapper.TYPE_HEAD) {
            row.setPadding(dp10, dp10, dp10, 0);
            TextView title = text(activity, UIUtils.getLocalizedString(activity, R.string.achievement_page_title), 18, TEXT_DARK);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            row.addView(title);
            row.addView(text(activity, String.format(UIUtils.getLocalizedString(activity, R.string.achievement_page_count),
                    counts.first, counts.second), 14, TEXT_GREY));
            ProgressBar progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            // Max is the total and progress the reached count: 3 of 10 fills the bar to 30%.
            progress.setMax(item.totalCount);
            progress.setProgress(item.reachedCount);
            row.addView(progress);
            // The reached label heads the reached group, so it shows only when something is
            // reached.
            if (item.hasReached) {
                row.addView(text(activity, UIUtils.getLocalizedString(activity, R.string.achievement_reached), 15, TEXT_DARK));
            }
        } else if (item.type == ListItemWrapper.TYPE_NOT_REACH_DIVIDER) {
            row.setPadding(dp10, dp10, dp10, 0);
            View line = new View(activity);
            line.setBackgroundColor(Color.parseColor("#E0E0E0"));
            // Math.max keeps the divider at least 1 pixel tall even if the scaled size rounds to
            // 0.
            row.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, UIAdapter.getValidSize(activity, 1))));
            row.addView(text(activity, UIUtils.getLocalizedString(activity, R.string.achievement_not_reached), 15, TEXT_DARK));
        } else {
            // Any type other than head or divider binds as a group.
            bindGroup(activity, row, item.achievements);
        }
    }

    private void bindGroup(Activity activity, LinearLayout row, List<TapAchievementBean> achievements) {
        // Read on each bind, so a change to SPAN_SIZE applies to rows bound after it.
        int span = UIManager.getInstance().SPAN_SIZE;
        LinearLayout line = null;
        for (int i = 0; i < achievements.size(); i++) {
            // A new line starts at each multiple of span: with span 3 and 7 achievements, lines
            // start at 0, 3 and 6 and hold 3, 3 and 1 cells.
            if (i % span == 0) {
                line = new LinearLayout(activity);
                line.setOrientation(isLandscape ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
                row.addView(line, isLandscape
                        ? new LinearLayout.LayoutParams(UIAdapter.getValidSize(activity, 160), ViewGroup.LayoutParams.MATCH_PARENT)
                        : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // cellParams gives each cell weight 1, so the cells share the line equally.
            line.addView(cell(activity, achievements.get(i)), cellParams());
        }
        // fills the last line so that its cells keep the width of the others
        for (int i = achievements.size() % span; i > 0 && i < span; i++) {
            // With 7 achievements and span 3 the remainder 1 adds 2 Spaces. A remainder of 0 adds
            // none, and an empty list skips both loops, so a null line is never used.
            line.addView(new Space(activity), cellParams());
        }
    }

    private LinearLayout.LayoutParams cellParams() {
        // The weight runs along the line: height in landscape columns, width in portrait rows.
        return isLandscape ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1)
                : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    }

    /**
     * Icon, title, description, and the share of players once reached or the steps so far. A hidden
     * achievement shows neither its name nor its description until it is reached.
     */
    private View cell(Activity activity, TapAchievementBean achievement) {
        boolean reached = achievement.isFullReached();
        // Reaching an achievement overrides hiding, so a reached hidden achievement shows in full.
        boolean hidden = !reached && !achievement.isVisible();
        LinearLayout cell = new LinearLayout(activity);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        int dp8 = UIAdapter.getValidSize(activity, 8);
        cell.setPadding(dp8, dp8, dp8, dp8);

        int iconSize = UIAdapter.getValidSize(activity, 48);
        RoundNetImageView icon = new RoundNetImageView(activity, iconSize / 4);
        icon.setDefaultImageResId(R.drawable.ic_achievement_pop_logo);
        // A hidden achievement never passes its own icon URL.
        icon.setImageUrl(hidden ? "" : achievement.getAchieveIcon());
        // Achievements not yet reached are dimmed to 40% opacity.
        icon.setAlpha(reached ? 1f : 0.4f);
        cell.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

        int color = reached ? TEXT_DARK : TEXT_GREY;
        TextView title = text(activity, hidden ? UIUtils.getLocalizedString(activity, R.string.achievement_hidden)
                : achievement.getTitle(), 14, color);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        cell.addView(title);
        if (!hidden) {
            cell.addView(text(activity, achievement.getSubTitle(), 12, TEXT_GREY));
        }
        if (reached) {
            // Locale.US fixes the decimal point whatever the device locale: a rate of 12.345 shows
            // as "12.3".
            cell.addView(text(activity, String.format(UIUtils.getLocalizedString(activity, R.string.achievement_rate),
                    String.format(Locale.US, "%.1f", achievement.getStats().getRate())), 11, TEXT_GREY));
        } else if (achievement.getStep() > 1) {
            // Only multi-step achievements show progress, such as "2/5"; an unreached one-step
            // achievement shows no extra line.
            cell.addView(text(activity, achievement.getReachedStep() + "/" + achievement.getStep(), 11, TEXT_GREY));
        }
        return cell;
    }

    private TextView text(Activity activity, String text, int sizeDp, int color) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        // COMPLEX_UNIT_PX takes the scaled size as pixels, so text scales like the rest of the
        // layout.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIAdapter.getValidSize(activity, sizeDp));
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setEllipsize(TextUtils.TruncateAt.END);
        // Long titles and descriptions stop at two lines and end in an ellipsis.
        view.setMaxLines(2);
        return view;
    }

    /**
     * Keeps no view references; onBindViewHolder reaches everything through itemView.
     */
    static class Holder extends RecyclerView.ViewHolder {

        Holder(View itemView) {
            super(itemView);
        }
    }
}
