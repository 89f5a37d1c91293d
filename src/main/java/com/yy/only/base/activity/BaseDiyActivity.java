package com.yy.only.base.activity;

import android.view.View;
import android.widget.FrameLayout;

import app.diy.element.Stage;

/**
 * Base of the two editor screens (DiyActivity for a whole theme, LockDiyActivity for a lock
 * element): what the editors (DiyEditor and its subclasses) need from their host screen. The
 * stage, the container that edit menus are shown in, the main menu bar and the content area.
 */
public abstract class BaseDiyActivity extends BasicActivity {

    public abstract Stage getStage();

    public abstract String getThemeId();

    /**
     * The container the edit menus are shown in.
     */
    public abstract FrameLayout getMenuContainer();

    public void setMenuContainer(FrameLayout container) {
    }

    /**
     * Shows the view in the menu container, height in pixels or WRAP_CONTENT.
     */
    public abstract void showMenuView(View view, int height);

    public abstract void hideMenu();

    /**
     * The panel the edit menus are shown in, or null when the screen has none.
     */
    public FrameLayout getMenuLayout() {
        return null;
    }

    /**
     * The main menu bar the editor puts its toolbar in, or null when the screen has none.
     */
    public FrameLayout getContentLayout() {
        return null;
    }

    /**
     * An editor is done with its menu.
     */
    public void onPanelCleared() {
        hideMenu();
    }
}
