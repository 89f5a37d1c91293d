package app.diy.menu2;

import com.yy.only.base.BaseApplication;

/**
 * The application the editor tests run in: the app's base application and nothing more.
 */
public class DiyTestApplication extends BaseApplication {
}
