/*
 * Horizontal forecast strip that shows either daily entries (mode 0) or hourly entries (mode 1)
 * from weather results set on it. Each setter stores its value and calls notifyDataSetChanged. The
 * single adapter checks mode on every count and bind to choose the data source and the fill
 * method. Items are sized to a fraction of the view's current width so that a fixed number fit
 * across: 3 daily items or 5 hourly ones. Hourly display starts at list index 2, which is labeled
 * as now.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.utils.WeatherUtil;

import app.util.TimeUtils;

public class DailyOrHourRecyclerView extends RecyclerView {
    public int mode = 0;
    public WeatherUtil.HourResult hourResult;
    public WeatherUtil.DailyResult dailyResult;

    public DailyOrHourRecyclerView(Context context) {
        super(context);
        initView();
    }

    public DailyOrHourRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WeatherUtil.HourResult getHourResult() {
        return hourResult;
    }

    public final void initView() {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        setAdapter(new ForecastAdapter());
        setNestedScrollingEnabled(false);
    }

    public void setDailyResult(WeatherUtil.DailyResult dailyResult) {
        this.dailyResult = dailyResult;
        getAdapter().notifyDataSetChanged();
    }

    public void setHourResult(WeatherUtil.HourResult hourResult) {
        this.hourResult = hourResult;
        getAdapter().notifyDataSetChanged();
    }

    public void setMode(int mode) {
        // Skips the refresh when the mode is unchanged; any mode other than 0 or 1 makes the item
        // count 0.
        if (mode == this.mode) {
            return;
        }
        this.mode = mode;
        getAdapter().notifyDataSetChanged();
    }

    public class ForecastAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent; updateItemWidth replaces the layout params on each bind.
            return new ItemViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.daily_or_hour_forecast_item, null));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            updateItemWidth(holder.itemView);
            if (mode == 0) {
                fillDailyItem(holder, position);
            } else {
                fillHourItem(holder, position);
            }
        }

        @Override
        public int getItemCount() {
            if (mode == 0) {
                if (dailyResult != null) {
                    // At most three days are shown, even when the result holds more.
                    return Math.min(dailyResult.list.length, 3);
                }
            } else if (mode == 1) {
                if (hourResult != null) {
                    // Entries are read from index 2 on, so two fewer can be shown.
                    return Math.max(0, Math.min(hourResult.list.length - 2, 8));
                }
            }
            return 0;
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public View divider;
        public TextView dateOrTime;
        public TextView temp;
        public ImageView icon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.divider_line);
            dateOrTime = (TextView) itemView.findViewById(R.id.tv_date_or_time);
            temp = (TextView) itemView.findViewById(R.id.tv_temp);
            icon = (ImageView) itemView.findViewById(R.id.iv_weather_icon);
        }
    }

    public final void updateItemWidth(View itemView) {
        // Example: with a width of 900 pixels, daily items get 300 each and hourly items 180 each;
        // integer division drops the remainder, so a width of 1000 gives daily items of 333.
        int count = mode == 0 ? 3 : 5;
        itemView.setLayoutParams(new ViewGroup.LayoutParams(getWidth() / count, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public final void fillDailyItem(ItemViewHolder itemHolder, int i) {
        int position = i;
        WeatherUtil.DailyResult.List.Temp temp = dailyResult.list[position].temp;

        // The int casts truncate, so a min of 12.7 and a max of 20.2 show as "12/20℃".
        itemHolder.temp.setText((int) temp.min + "/" + (int) temp.max + "℃");
        // The first day has no divider, so the line appears only between items.
        itemHolder.divider.setVisibility(position == 0 ? GONE : VISIBLE);
        itemHolder.dateOrTime.setText(TimeUtils.getDayName(getContext(), i,true));
        // Only the first weather entry's icon is used, and a resource id of 0 is treated as no
        // icon.
        int resId = WeatherUtil.getWeatherIconResId(getContext(), dailyResult.list[i].weather[0].icon, false, false);
        if (resId != 0) {
            itemHolder.icon.setImageResource(resId);
        }
    }

    public final void fillHourItem(ItemViewHolder itemHolder, int i) {
        // hourly entries are shown from index 2 on, and index 2 is labeled as now
        i = i+2;
        WeatherUtil.HourResult.List.Main main = hourResult.list[i].main;

        itemHolder.temp.setText((int) main.temp + "℃");
        itemHolder.divider.setVisibility(GONE);
        String time = "";
        String str_date = hourResult.list[i].dt_txt;
        // The two characters before the first colon are taken as the hour, so a dt_txt containing
        // "15:00:00" yields time "15" and label "15:00". With no colon, or fewer than two
        // characters before it, the label and icon are not set.
        int start = str_date.indexOf(":");
        if (start >= 2) {
            time = str_date.substring(start-2, start);
            itemHolder.dateOrTime.setText(time + ":00");
        }
        // Replaces the hour label of the first shown entry.
        if (i == 2){
            itemHolder.dateOrTime.setText(getResources().getString(R.string.now));
        }
        if (!TextUtils.isEmpty(time)) {
            // The hour string is parsed to an int to decide whether the night variant of the icon
            // is requested.
            int resId = WeatherUtil.getWeatherIconResId(getContext(), hourResult.list[i].weather[0].icon, TimeUtils.isNightHour(Integer.valueOf(time)), false);
            if (resId != 0) {
                itemHolder.icon.setImageResource(resId);
            }
        }
    }
}
