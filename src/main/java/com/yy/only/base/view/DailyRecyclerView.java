/*
 * Vertical list of up to five daily forecasts, rebound whenever setDailyResult is called. Each row
 * shows the day name for its position, the min and max temperatures truncated to whole degrees,
 * and the icon of the first weather entry. The count checks both the result and its list for null,
 * so the list stays empty until data arrives.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.utils.WeatherUtil;

import app.util.TimeUtils;

public class DailyRecyclerView extends RecyclerView {
    public WeatherUtil.DailyResult dailyResult;

    public DailyRecyclerView(Context context) {
        super(context);
        initView();
    }

    public DailyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public final void initView() {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        setAdapter(new DayAdapter());
        setNestedScrollingEnabled(false);
    }

    public void setDailyResult(WeatherUtil.DailyResult dailyResult) {
        this.dailyResult = dailyResult;
        getAdapter().notifyDataSetChanged();
    }


    public class DayAdapter extends RecyclerView.Adapter<DayViewHolder> {

        @Override
        public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DayViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.daily_forecast_item, null));
        }

        @Override
        public void onBindViewHolder(DayViewHolder holder, int position) {
            // The holder keeps no view references, so the four child views are looked up again on
            // every bind.
            TextView dateText = (TextView) holder.itemView.findViewById(R.id.tv_date);
            TextView minText = (TextView) holder.itemView.findViewById(R.id.tv_temp_min);
            TextView maxText = (TextView) holder.itemView.findViewById(R.id.tv_temp_max);
            ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.iv_weather_icon);

            // Casting to int truncates, so 20.9 shows as "20℃".
            maxText.setText((int) dailyResult.list[position].temp.max + "℃");
            minText.setText((int) dailyResult.list[position].temp.min + "℃");
            dateText.setText(TimeUtils.getDayName(getContext(), position,true));
            // Only the first weather entry's icon is used; a resource id of 0 leaves the image as
            // it was.
            int resId = WeatherUtil.getWeatherIconResId(getContext(), dailyResult.list[position].weather[0].icon, false, false);
            if (resId != 0) {
                imageView.setImageResource(resId);
            }
        }

        @Override
        public int getItemCount() {
            if (dailyResult != null) {
                if (dailyResult.list != null) {
                    // At most five rows are shown, even when the list has more entries.
                    return Math.min(dailyResult.list.length, 5);
                }
            }
            return 0;
        }
    }

    /**
     * Holds only the item view; DayAdapter finds the child views on each bind.
     */
    public class DayViewHolder extends RecyclerView.ViewHolder {

        public DayViewHolder(View itemView) {
            super(itemView);
        }
    }
}
