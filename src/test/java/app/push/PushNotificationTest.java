package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.yy.only.activity.NewsFeedActivity;
import com.yy.only.base.notification.PushNotificationReceiver;
import com.yy.only.base.notification.UMengPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void aPushedNewsMessageShowsANotificationThatOpensTheNewsFeed() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent message = new Intent();
        message.putExtra("body", "{\"body\":{\"custom\":{\"type\":\"news\",\"content\":"
                + "{\"notification_id\":\"42\",\"title\":\"Rain tomorrow\",\"img_url\":\"http://img.example/1.png\"}}}}");

        UMengPushService service = Robolectric.setupService(UMengPushService.class);
        service.onMessage(app, message);
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = shadowOf(nm).getNotification(42);
        assertEquals("Rain tomorrow", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        new PushNotificationReceiver().onReceive(app, opened);
        assertNull(shadowOf(nm).getNotification(42));
        assertEquals(NewsFeedActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
