package app.ui.settings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yy.only.base.R;

import app.util.ScreenUtils;

import java.util.List;

/**
 * Shows a list of security questions in a drop-down popup and highlights the one whose text
 * matches the anchor's current text. show builds the popup and list on its first call and only
 * refreshes the adapter on later calls. show must therefore run before showAsDropDown, dismiss or
 * either listener setter, since those use popup and listView without a null check. The adapter
 * reads the shared items list and selectedQuestion each time it renders a row.
 */
public class SecureQuestionPopup {
    public Context context;
    public String selectedQuestion;
    public List<String> items;
    public PopupWindow popup;
    public ListView listView;

    public SecureQuestionPopup(Context context) {
        this.context = context;
    }

    public void dismiss() {
        popup.dismiss();
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popup.setOnDismissListener(listener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void show(List<String> items) {
        // A null list is ignored, and any earlier list and popup are left as they were.
        if (items == null) {
            return;
        }
        this.items = items;
        if (popup == null) {
            popup = new PopupWindow(context);
            // The popup is 28dp narrower than the screen.
            popup.setWidth(ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(28.0f));
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            View popupView = LayoutInflater.from(context).inflate(R.layout.layout_secure_quetion, null);

            listView = (ListView) popupView.findViewById(R.id.lv_list);
            listView.setAdapter(adapter);
            popup.setContentView(popupView);
            popup.setOutsideTouchable(false);
            // Focusable, and touches outside the popup do not reach other windows.
            popup.setFocusable(true);
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            // Later calls reuse the existing popup and only rebind the new items.
            adapter.notifyDataSetChanged();
        }
    }

    public void showAsDropDown(View anchor) {
        // The anchor must be a TextView; its trimmed text becomes the question to highlight.
        selectedQuestion = ((TextView) anchor).getText().toString().trim();
        if (TextUtils.isEmpty(selectedQuestion)) {
            // Empty anchor text falls back to the fixed default question label, so that entry is
            // highlighted instead.
            selectedQuestion = "自定义问题";
        }
        // Redraws the rows so the highlight matches the new selectedQuestion before the popup
        // appears.
        adapter.notifyDataSetChanged();
        // Shifts the popup 2dp upward so it slightly overlaps the anchor.
        popup.showAsDropDown(anchor, 0, -ScreenUtils.dpToPx(2.0f));
    }

    /**
     * Created together with the object, but getCount dereferences items, which stays null until
     * show receives a list.
     */
    public BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycles row views, keeping the label lookup in a ViewHolder tag so findViewById
            // runs only once per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_list_secure_option, null);
                holder.label = (TextView) convertView.findViewById(R.id.tv_list_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String label = getItem(position);
            holder.label.setText(label);

            // Exact string match against selectedQuestion, so the anchor text must equal an item
            // to be highlighted.
            if (label.equals(selectedQuestion)) {
                holder.label.setTextColor(Color.parseColor("#5582f5"));
            } else {
                holder.label.setTextColor(Color.parseColor("#383838"));
            }

            return convertView;
        }

        public class ViewHolder {
            public TextView label;
        }
    };
}
