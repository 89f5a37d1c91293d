/*
 * Robolectric tests checking that a pushed message becomes a system notification and that opening
 * it leads to the right screen. One test hands a JSON message straight to
 * UMengPushService.onMessage. The other sends the push library's implicit broadcast and lets the
 * app's registered receiver respond. Both then read the posted notification from the shadow
 * NotificationManager and inspect the intent saved in its content PendingIntent.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.yy.only.activity.NewsFeedActivity;
import com.yy.only.base.activity.MyActivity;
import com.yy.only.base.notification.PushNotificationReceiver;
import com.yy.only.base.notification.UMengPushService;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void aPushedNewsMessageShowsANotificationThatOpensTheNewsFeed() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent message = new Intent();
        // The notification id 42 and the text come from the inner content object. Its "title"
        // value appears as the notification's text, not its title.
        message.putExtra("body", "{\"body\":{\"custom\":{\"type\":\"news\",\"content\":"
                + "{\"notification_id\":\"42\",\"title\":\"Rain tomorrow\",\"img_url\":\"http://img.example/1.png\"}}}}");

        UMengPushService service = Robolectric.setupService(UMengPushService.class);
        service.onMessage(app, message);
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = shadowOf(nm).getNotification(42);
        assertEquals("Rain tomorrow", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        // The receiver is called directly with the saved intent, as the system would call it on a
        // tap. It must cancel notification 42 and start NewsFeedActivity.
        new PushNotificationReceiver().onReceive(app, opened);
        assertNull(shadowOf(nm).getNotification(42));
        assertEquals(NewsFeedActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aJPushMessageShowsANotificationWithItsIconThatOpensTheMainScreen() throws Exception {
        // The icon URL points at the content server, and this class has no class-level setup, so
        // the server is started here.
        ContentServer.start();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // As JPush sends it: an implicit broadcast with the app's package as its category.
        Intent message = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "{\"title\":\"New themes\",\"content\":\"The autumn set is out\",\"iconUrl\":\""
                + ContentServer.LOCK_HOST + "/files/catalogs/nature.png\"}");

        app.sendBroadcast(message);
        // The notification is posted under the content string's hashCode, so the test works out
        // the same id to find it.
        int id = "The autumn set is out".hashCode();
        // Polls for up to 500 rounds of 20 ms, running the main looper each time, while the
        // notification and its icon are prepared.
        for (int i = 0; i < 500 && shadowOf(nm).getNotification(id) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Notification shown = shadowOf(nm).getNotification(id);
        assertEquals("New themes", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A non-null large icon shows that the icon at the content server URL was fetched before
        // the notification was posted.
        assertNotNull(shown.getLargeIcon());
        assertEquals(MyActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
