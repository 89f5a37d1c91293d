/*
 * Builds a settings list whose rows open help, lock settings, rating, feedback and about screens.
 * setup fills the shared items list, attaches the adapter and installs a click handler; the
 * adapter reads the same list to draw each row's title and, on the settings row, a red dot. Clicks
 * are dispatched on each item's type rather than its position, and the position is then forwarded
 * to an optional listener. setup has to run before the list is shown, because the adapter is
 * attached only there.
 */
package com.yy.only.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yy.only.base.R;
import com.yy.only.base.accessibility.AutoFixActivity;
import com.yy.only.base.config.ConfigManager;

import app.theme.PreferenceHelper;
import app.util.AppNavigator;
import app.util.Logger;
import app.util.SecureQuestionHelper;

import java.util.ArrayList;

public class SettingMenu extends ListView {
    public class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            MenuItem item = items.get(position);
            // Returns the resolved title text for the row, not the MenuItem object.
            return getContext().getString(item.getTitleResId());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, matching the two values getItemViewType can return: a type-5 item
            // maps to 1 and every other item maps to 0.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            MenuItem item = items.get(position);
            if (item.getType() == 5) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView;
            // Reuses the recycled row when one is offered, so the title and red dot below are
            // always rewritten for the current item.
            if (convertView != null) {
                itemView = convertView;
            } else {
                // Inflated with a null parent, so the root layout parameters declared in the
                // layout file are not applied.
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.setting_menu_item,
                        null);
            }
            TextView title = (TextView) itemView.findViewById(R.id.setting_menu_item_title);
            MenuItem item = items.get(position);
            title.setText(getContext().getString(item.getTitleResId()));
            View redDot = itemView.findViewById(R.id.setting_menu_item_red_dot);
            // Reset first because a recycled row may still show the dot from another item; only
            // the settings row (type 1) can turn it on again.
            redDot.setVisibility(INVISIBLE);
            if (item.getType() == 1) {
                boolean pwd = SecureQuestionHelper.isQuestionSet();
                boolean disSystemAllSet = AutoFixActivity.hasRunAutoFix();
                Logger.log("pwd->" + pwd + ", disSystemAllSet->" + disSystemAllSet);
                // The dot stays visible until both steps are done; for example, a question that is
                // set while auto fix has not run still gives VISIBLE.
                if (!pwd || !disSystemAllSet) {
                    redDot.setVisibility(View.VISIBLE);
                } else {
                    redDot.setVisibility(View.GONE);
                }
            }
            return itemView;
        }

    }

    /**
     * Type selects both the click action and whether the red dot is checked; titleResId is a
     * string resource resolved at draw time.
     */
    public class MenuItem {
        public int type;
        public int titleResId;

        public MenuItem(int type, int titleResId) {
            this.type = type;
            this.titleResId = titleResId;
        }

        public int getType() {
            return type;
        }

        public int getTitleResId() {
            return titleResId;
        }
    }

    /**
     * Called after the built-in action for a click, with the clicked row's position.
     */
    public interface OnMenuItemSelectedListener {
        void onItemSelected(int position);
    }

    public Activity activity;
    public ArrayList<MenuItem> items = new ArrayList<>();
    public OnMenuItemSelectedListener listener;
    public MenuAdapter adapter;

    public SettingMenu(Context context) {
        super(context);
    }

    public SettingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Items are appended on each call, so this is meant to run once per view.
     */
    public void setup(final Activity activity, OnMenuItemSelectedListener listener) {
        // With the examine switch on, help and settings are left out and rate becomes position 0,
        // which is why the click handler switches on type rather than position.
        if (!ConfigManager.getInstance().getExamineSwitch()) {
            items.add(new MenuItem(0, R.string.help));
            items.add(new MenuItem(1, R.string.settings));
        }
        items.add(new MenuItem(2, R.string.rate_app));
        items.add(new MenuItem(3, R.string.feed_back));
        items.add(new MenuItem(4, R.string.about));

        this.activity = activity;
        this.listener = listener;
        setDivider(new ColorDrawable(Color.rgb(238, 238, 238)));
        setDividerHeight(1);
        setAdapter(adapter = new MenuAdapter());
        // A transparent selector drawable, so pressed rows show no highlight.
        setSelector(new ColorDrawable(0));
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                MenuItem item = items.get(position);
                switch (item.getType()) {
                case 1: {
                    MobclickAgent.onEvent(getContext(), "info_setting");
                    Intent setting = new Intent(SettingMenu.this.activity, LockSettingActivity.class);
                    SettingMenu.this.activity.startActivity(setting);
                    break;
                }
                case 0: {
                    MobclickAgent.onEvent(getContext(), "info_help");
                    Intent setting = new Intent(SettingMenu.this.activity, HelpActivity.class);
                    SettingMenu.this.activity.startActivity(setting);
                    break;
                }
                case 2: {
                    // Rating opens a dialog instead of an activity and logs no analytics event.
                    AppNavigator.showScoreDialog(getContext());
                    break;
                }
                case 3: {
                    MobclickAgent.onEvent(getContext(), "info_report");
                    Intent feedback = new Intent(SettingMenu.this.activity, FeedbackActivity.class);
                    SettingMenu.this.activity.startActivity(feedback);
                    break;
                }
                case 4: {
                    MobclickAgent.onEvent(getContext(), "info_about");
                    Intent about = new Intent(SettingMenu.this.activity, AboutActivity.class);
                    SettingMenu.this.activity.startActivity(about);
                    break;
                }
                default:
                    break;
                }
                // The listener runs for every row, including types that fall through to default.
                if (SettingMenu.this.listener != null) {
                    SettingMenu.this.listener.onItemSelected(position);
                }
            }
        });
    }
}
