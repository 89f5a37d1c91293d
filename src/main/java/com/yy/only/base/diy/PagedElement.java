/*
 * Builds a view tree of the given size: a ViewPager whose pages are element containers, under a
 * hidden container that holds the theme's lock element. Every element placed is also kept in
 * children, and lookup by type and the stage, screen-on and destroy calls walk that list. The
 * swipe check on page 0 starts the unlock. The lock callbacks (state, shake, dismiss, refresh,
 * failures) are passed on to the lock element, and do nothing when there is none.
 */
package com.yy.only.base.diy;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yy.only.base.diy.element.plugin.GeneralPluginElement;
import com.yy.only.base.diy.element.plugin.WeatherAndNewsElement;

import java.util.ArrayList;

import app.diy.element.BaseElement;
import app.diy.element.NotificationArea;
import app.diy.element.Stage;
import app.diy.element.lock.LockElement;
import app.diy.element.lock.PageSelectedListener;
import app.diy.element.lock.PasswordListener;
import app.diy.element.lock.TextSlideElement;

/**
 * The lock screen's paged layout, the one lock element of a lock-screen stage. Page 0 holds the
 * notification list, the clock plugin and the slide text; page 1 the weather and news. Swiping
 * page 0 up by a quarter of its height unlocks: it shows the unlock page (the theme's lock
 * element, over the pages) when there is one, else reports an empty password to the listener.
 */
public class PagedElement extends LockElement {
    /**
     * Every element placed on a page, the lock element included, plus the weather and news
     * element, in the order they were added.
     */
    private final ArrayList<BaseElement> children = new ArrayList<BaseElement>();
    private final LockElement lockElement;
    private final WeatherAndNewsElement weatherAndNews;
    private final ViewPager pager;
    private final FrameLayout unlockPage;
    private PageSelectedListener pageSelectedListener;
    /**
     * Y of the last down touch on page 0, in that page's coordinates; read when the matching up
     * touch comes.
     */
    private float downY;

    public PagedElement(Context context, TextSlideElement textElement, GeneralPluginElement pluginElement,
                        LockElement lockElement, WeatherAndNewsElement weatherAndNews, int width, int height) {
        // The stage sees the theme's lock type, or 35 (free slide) when the lock screen has no
        // lock element.
        super(context, lockElement != null ? lockElement.getElementType() : 35);
        this.lockElement = lockElement;
        this.weatherAndNews = weatherAndNews;
        setRemovable(false);

        // The swipe is watched as the touches pass down, since the notification list over the page
        // takes them itself.
        final ElementViewContainer mainPage = new ElementViewContainer(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // Only the down and up points count. With a page 1600 px high the threshold is
                    // 400 px, so a down at 1200 and an up at 790 (410 px) unlocks, while an up at
                    // 810 does not.
                    downY = event.getY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && downY - event.getY() >= getHeight() / 4f) {
                    requestUnlock();
                }
                // Returning true even when no child took the down keeps the later moves and the up
                // coming to this page; otherwise the up that unlocks would never arrive.
                super.dispatchTouchEvent(event);
                return true;
            }
        };
        // Order sets the z-order: the notification list at the bottom and the slide text on top.
        addChild(mainPage, new NotificationArea(context));
        addChild(mainPage, pluginElement);
        addChild(mainPage, textElement);

        final ArrayList<View> pages = new ArrayList<View>();
        pages.add(mainPage);
        // Without weather and news the pager has one page, so the page 1 callbacks below never
        // fire.
        if (weatherAndNews != null) {
            children.add(weatherAndNews);
            pages.add(weatherAndNews.getElementView());
        }
        pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pages.get(position);
                // A page view can still sit in an old parent when the pager re-creates it, and
                // adding a view that has a parent throws.
                if (page.getParent() != null) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the weather page is told it was selected; the outside listener hears every
                // page.
                if (position == 1 && PagedElement.this.weatherAndNews != null) {
                    PagedElement.this.weatherAndNews.onPageSelected();
                }
                if (pageSelectedListener != null) {
                    pageSelectedListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The weather page also hears when a scroll has settled on it.
                if (state == ViewPager.SCROLL_STATE_IDLE && pager.getCurrentItem() == 1
                        && PagedElement.this.weatherAndNews != null) {
                    PagedElement.this.weatherAndNews.onPageStateIdle();
                }
            }
        });

        unlockPage = new ElementViewContainer(context);
        // Stays hidden until an unlock is asked for; it is added to the root after the pager, so
        // it draws over the pages and gets touches first.
        unlockPage.setVisibility(View.GONE);
        if (lockElement != null) {
            addChild((ElementViewContainer) unlockPage, lockElement);
        }

        FrameLayout root = new FrameLayout(context);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(unlockPage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        setContentView(root);
    }

    /**
     * Null elements are skipped, so any optional part may be left out. A view with no params gets
     * WRAP_CONTENT, and the container converts plain params to its own when it measures.
     */
    private void addChild(ElementViewContainer page, BaseElement element) {
        if (element == null) {
            return;
        }
        children.add(element);
        ViewGroup.LayoutParams lp = element.getElementView().getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        page.addView(element.getElementView(), lp);
    }

    /**
     * With no lock element, the password is reported straight to the listener and nothing is
     * shown.
     */
    private void requestUnlock() {
        if (lockElement != null) {
            showUnlockPage();
        } else if (listener != null) {
            listener.onPasswordEntered("");
        }
    }

    /**
     * The lock element is refreshed before it appears.
     */
    public void showUnlockPage() {
        if (lockElement != null) {
            lockElement.refresh();
            unlockPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The next show starts on page 0 with the unlock page hidden; the jump has no animation.
     */
    public void onHide() {
        unlockPage.setVisibility(View.GONE);
        pager.setCurrentItem(0, false);
    }

    public void setCurrentPage(int index) {
        pager.setCurrentItem(index);
    }

    public void setOnPageSelectedListener(PageSelectedListener listener) {
        pageSelectedListener = listener;
    }

    /**
     * After repeated wrong entries the lock element shows its failure hint and starts over.
     */
    public void onMultipleFailures() {
        if (lockElement != null) {
            lockElement.showConfirmFailed();
            lockElement.resetInput();
        }
    }

    /**
     * Returns the first match in the order of children, or null when no element has that type.
     */
    public BaseElement getElementByType(int type) {
        for (BaseElement element : children) {
            if (element.getElementType() == type) {
                return element;
            }
        }
        return null;
    }

    /**
     * The lock element reports to the same listener, so entries made on the unlock page reach it.
     */
    @Override
    public void setListener(PasswordListener listener) {
        super.setListener(listener);
        if (lockElement != null) {
            lockElement.setListener(listener);
        }
    }

    @Override
    public void onActivate(int newState, int oldState) {
        if (lockElement != null) {
            lockElement.setState(newState);
        }
    }

    /**
     * Swiping is on only when there is a lock element and it allows it.
     */
    @Override
    public boolean isSwipeEnabled() {
        return lockElement != null && lockElement.isSwipeEnabled();
    }

    @Override
    public void playShakeAnimation() {
        if (lockElement != null) {
            lockElement.playShakeAnimation();
        }
    }

    @Override
    public void onDismiss() {
        if (lockElement != null) {
            lockElement.onDismiss();
        }
    }

    @Override
    public void refresh() {
        if (lockElement != null) {
            lockElement.refresh();
        }
    }

    /**
     * Elements that already have a stage are skipped, so none is attached twice.
     */
    @Override
    public void onAttachStage(Stage stage) {
        for (BaseElement element : children) {
            if (element.getStage() == null) {
                element.attachStage(stage);
            }
        }
    }

    /**
     * Only elements that are attached get detached.
     */
    @Override
    public void onDetachStage(Stage stage) {
        for (BaseElement element : children) {
            if (element.getStage() != null) {
                element.detachStage();
            }
        }
    }

    @Override
    public void screenOn() {
        for (BaseElement element : children) {
            element.screenOn();
        }
    }

    /**
     * Destroy goes to every child, the lock element included.
     */
    @Override
    public void onDestroy() {
        for (BaseElement element : children) {
            element.onDestroy();
        }
    }
}
