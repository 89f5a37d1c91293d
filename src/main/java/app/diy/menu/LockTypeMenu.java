/*
 * Shows a panel of lock type options and puts a lock of the chosen kind on the stage. The current
 * type comes from the stage's plugin element, or is 1 when there is none, and the matching option
 * is marked selected. Each click handler reads the type again at click time and adds a new element
 * only if it differs from the option's type. The free lock option also closes the host and shows a
 * toast whether or not a new element was added.
 */
package app.diy.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.yy.only.base.R;

import app.diy.element.BaseElement;
import app.diy.element.lock.DragLockElement;
import app.diy.element.lock.FreeLockElement;
import app.diy.element.lock.ImagePasswordLockElement;
import app.diy.element.lock.PatternLockElement;
import app.diy.element.lock.TextPasswordElement;
import app.diy.element.lock.TextSlideElement;
import app.install.ToastHelper;
import app.util.ScreenUtils;

public class LockTypeMenu extends LockMenu {
    public LockTypeMenu(LockMenuHost host) {
        super(host);
    }

    @Override
    public void attachElement(BaseElement element, boolean continueEdition) {
        // The panel is rebuilt on each attach, so the selected option reflects the stage at that
        // moment.
        host.showPanel(createMenuView(), getMenuHeight(), 3);
    }


    @Override
    public void detachElement() {
        host.clearPanel();
    }

    public int getMenuHeight() {
        // Fixed 100 dp height, converted to pixels for the panel.
        return ScreenUtils.dpToPx(100.0F);
    }

    public View createMenuView() {
        LayoutInflater inflater = LayoutInflater.from(host.getActivity());
        View layout = inflater.inflate(R.layout.lock_menu_view_layout, null);
        BaseElement plugin = host.getStage().findPluginElement();
        // With no plugin element the type is 1, which matches none of the options' numbers (4, 32,
        // 37, 36, 35, 38), so no option starts selected.
        int type = plugin == null ? 1 : plugin.getElementType();
        // 无密码
        View noPassword = layout.findViewById(R.id.no_password);
        // Only the option whose number equals the plugin's type is marked selected. These flags
        // are set once per inflation and are not updated after a click.
        noPassword.setSelected(type == 4);
        noPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is read again on click rather than reusing the captured value, since an
                // earlier click may have changed the plugin while the panel stayed open.
                BaseElement plugin = host.getStage().findPluginElement();
                int curType = plugin == null ? 1 : plugin.getElementType();
                if (curType != 4) {
                    BaseElement slideElement = new TextSlideElement(host.getActivity());
                    host.getStage().addElement(slideElement);
                }
            }
        });
        // 图案解锁
        View patternLock = layout.findViewById(R.id.pattern_lock);
        patternLock.setSelected(type == 32);
        patternLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseElement plugin = host.getStage().findPluginElement();
                int curType = plugin == null ? 1 : plugin.getElementType();
                if (curType != 32) {
                    // The pattern, image and text options add their lock in its first content
                    // type (picture pattern 64, image lock 74, text lock 144).
                    host.getStage().addElement(new PatternLockElement(host.getActivity(), 64));
                }
            }
        });
        // 图片解锁
        View imageLock = layout.findViewById(R.id.image_lock);
        imageLock.setSelected(type == 37);
        imageLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseElement plugin = host.getStage().findPluginElement();
                int curType = plugin == null ? 1 : plugin.getElementType();
                if (curType != 37) {
                    // Image lock starts in content type 74, matching the note on the pattern
                    // option.
                    host.getStage().addElement(new ImagePasswordLockElement(host.getActivity(), 74));
                }
            }
        });
        // 文字解锁
        View textLock = layout.findViewById(R.id.text_lock);
        textLock.setSelected(type == 36);
        textLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseElement plugin = host.getStage().findPluginElement();
                int curType = plugin == null ? 1 : plugin.getElementType();
                if (curType != 36) {
                    host.getStage().addElement(new TextPasswordElement(host.getActivity(), 144));
                }
            }
        });
        // Free lock option, marked selected when the plugin type is 35.
        View freeLock = layout.findViewById(R.id.free_lock);
        freeLock.setSelected(type == 35);
        freeLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseElement plugin = host.getStage().findPluginElement();
                int curType = plugin == null ? 1 : plugin.getElementType();
                if (curType != 35) {
                    BaseElement freeLock = new FreeLockElement(host.getActivity());
                    host.getStage().addElement(freeLock);
                }
                // Unlike the other options, this one closes the menu host and shows the toast even
                // when free lock was already the type.
                host.close();
                ToastHelper.getInstance().showResToast(host.getActivity(), R.string.free_lock_is_added, Toast.LENGTH_SHORT);
            }
        });

        View dragLock = layout.findViewById(R.id.drag_lock);
        // Drag lock is marked selected for type 38 and is added only when the current type
        // differs.
        dragLock.setSelected(type == 38);
        dragLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseElement plugin = host.getStage().findPluginElement();
                int curType = plugin == null ? 1 : plugin.getElementType();
                if (curType != 38) {
                    BaseElement dragLockElement = new DragLockElement(host.getActivity());
                    host.getStage().addElement(dragLockElement);
                }
            }
        });
        return layout;
    }
}
