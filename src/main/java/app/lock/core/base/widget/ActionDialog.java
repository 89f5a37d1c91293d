package app.lock.core.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.yy.only.base.R;

import java.util.List;

/**
 * A dialog listing actions, one row each; a tap goes to the item click listener with the row's
 * position.
 */
public class ActionDialog extends Dialog {
    public ListView listView;

    public ActionDialog(Context context) {
        super(context, R.style.appDialog);
        listView = new ListView(context);
        setContentView(listView);
    }

    public void setItems(List<String> items) {
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
