package com.yy.only.base.secondscreen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import com.yy.only.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolPanelTest {

    @Test
    public void thePanelsToolsAreWiredToTheDeviceAndToTheLockScreen() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        final boolean[] unlocked = {false};
        ToolPanel panel = new ToolPanel(activity);
        panel.setListener(new ToolPanel.PanelListener() {
            @Override
            public void onConfirm() {
                unlocked[0] = true;
            }

            @Override
            public void onCollapse() {
            }

            @Override
            public View getContentView() {
                return null;
            }

            @Override
            public void onAdLoaded() {
            }
        });

        // The lock window refreshes the rows when the panel opens.
        panel.refreshLines();
        panel.toolView.lineOne.findViewById(R.id.ringer_btn).performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        panel.findViewById(R.id.btn_confirm).performClick();
        assertTrue(unlocked[0]);
    }
}
