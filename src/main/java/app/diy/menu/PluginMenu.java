/*
 * Shows a bar of three plugin buttons (slide unlock, time, hollow text) and opens or creates the
 * matching element on the stage. The bar is built on first display and kept in pluginBar for later
 * attaches. A click goes through selectPlugin to handlePlugin. handlePlugin opens the editor for
 * an element of that type if the stage already has one, and otherwise creates the element and
 * passes it to its editor.
 */
package app.diy.menu;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.diy.element.plugin.GeneralPluginElement;
import com.yy.only.base.diy.element.plugin.HollowTextElement;

import app.diy.element.BaseElement;
import app.diy.element.Stage;
import app.diy.element.lock.TextSlideElement;
import app.util.DiyLauncher;
import app.util.ScreenUtils;

public class PluginMenu extends LockMenu {
    public LinearLayout pluginBar;

    public PluginMenu(LockMenuHost host) {
        super(host);
    }

    @Override
    public void attachElement(BaseElement element, boolean continueEdition) {
        host.showPanel(getPluginView(), getMenuHeight(), 4);
    }

    public View getPluginView() {
        // Built lazily and reused; detachElement only clears the panel, so the same bar view is
        // shown again on the next attach.
        if (pluginBar == null) {
            createPluginBar();
        }
        return pluginBar;
    }

    @Override
    public void detachElement() {
        host.clearPanel();
    }

    public final View addPluginItem(int image, int text, View.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(host.getActivity());
        View view = inflater.inflate(R.layout.item_tab_plugin_layout, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_of_plugin);
        TextView textView = (TextView) view.findViewById(R.id.text_of_plugin);
        imageView.setImageResource(image);
        textView.setText(text);
        view.setClickable(true);
        view.setFocusable(true);
        view.setOnClickListener(listener);
        // -1 is MATCH_PARENT on both sides. With weight 1 each item takes an equal share of the
        // horizontal bar, a third each for the three items added.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        params.gravity = Gravity.CENTER;
        params.weight = 1;
        // Needs pluginBar to exist already, which holds because createPluginBar creates the bar
        // before adding any item.
        pluginBar.addView(view, params);
        return view;
    }

    public final void handlePlugin(int elementType) {
        Stage stage = host.getStage();
        Activity activity = host.getActivity();
        // Returns without doing anything when the host has no stage or activity.
        if (stage == null || activity == null) {
            return;
        }
        BaseElement element = stage.findElementByType(elementType);
        // An existing element of the type is edited instead of a second one being added.
        if (element != null) {
            host.openEditor(element, false);
            return;
        }
        switch (elementType) {
            // 时间
            case 133:
                // Before the time plugin is added, any elements of types 128 and 129 are taken off
                // the stage.
                stage.removeElement(stage.findElementByType(128));
                stage.removeElement(stage.findElementByType(129));
                GeneralPluginElement dateElement = new GeneralPluginElement(activity);
                stage.addElement(dateElement);
                host.openEditor(dateElement, true);
                break;
            // 滑动解锁
            case 4:
                TextSlideElement textSlideElement = new TextSlideElement(activity);
                stage.addElement(textSlideElement);
                // Slide unlock goes to the text editor and hollow text to the hollow text
                // editor. The time plugin opens in place.
                DiyLauncher.editTextElement(host.getActivity(), textSlideElement);
                break;
            // 镂空文字
            case 131:
                HollowTextElement hollowTextElement = new HollowTextElement(activity);
                stage.addElement(hollowTextElement);
                DiyLauncher.editClockWidgetElement(host.getActivity(), hollowTextElement);
                break;
        }
    }

    public final void createPluginBar() {
        // 创建插件栏
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        params.gravity = Gravity.CENTER;

        // The bar is a horizontal LinearLayout that fills its parent and uses the tab content
        // background color.
        pluginBar = new LinearLayout(host.getActivity());
        pluginBar.setOrientation(LinearLayout.HORIZONTAL);
        pluginBar.setLayoutParams(params);
        pluginBar.setGravity(Gravity.CENTER);
        pluginBar.setBackgroundColor(host.getActivity().getResources()
                .getColor(R.color.tab_menu_content_background));

        addPluginItem(R.drawable.plug_slide_unlock, R.string.slide_to_unlock, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPlugin(PluginMenu.this, 4);
            }
        });
        addPluginItem(R.drawable.plug_time, R.string.plugin_of_time, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPlugin(PluginMenu.this, 133);
            }
        });

        addPluginItem(R.drawable.plug_text, R.string.plugin_hollow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPlugin(PluginMenu.this, 131);
            }
        });
    }

    /**
     * Static entry point used by the click listeners; it forwards straight to handlePlugin.
     */
    public static void selectPlugin(PluginMenu pluginMenu, int elementType) {
        pluginMenu.handlePlugin(elementType);
    }

    public int getMenuHeight() {
        return ScreenUtils.dpToPx(100.0F);
    }

}
