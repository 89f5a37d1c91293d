/*
 * Drives ToolPanel under Robolectric against the device settings it changes: the ringer mode
 * through AudioManager, screen brightness through Settings.System, and the camera torch through
 * FlashTorchSurface. Each panel is built on a plain activity; refreshLines is called by hand, as
 * the lock window does when the panel opens, and the confirm button reports back through the
 * PanelListener.
 */
package com.yy.only.base.secondscreen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.View;

import com.yy.only.base.R;
import com.yy.only.base.secondscreen.tools.FlashTorchSurface;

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
        // Starting from normal, one tap on the ringer button is expected to move the mode to
        // vibrate.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // A one-element array lets the anonymous listener record the call, since a captured local
        // must be effectively final.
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
        // Confirm is expected to reach onConfirm on the listener set above.
        panel.findViewById(R.id.btn_confirm).performClick();
        assertTrue(unlocked[0]);
    }

    @Test
    public void theBrightnessSliderLeavesAutoModeAndSetsTheSystemBrightness() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ContentResolver settings = activity.getContentResolver();
        // Auto mode is set before the panel is built, so its brightness line shows the auto icon
        // selected from construction.
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        ToolPanel panel = new ToolPanel(activity);
        ToolLineThree line = panel.toolView.lineThree;
        assertTrue(line.brightnessAutoIcon.isSelected());

        // Moving the slider to 40 writes 40 as the system brightness and switches to manual mode,
        // which also clears the auto icon.
        line.brightnessSeekBar.setProgress(40);
        assertEquals(40, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertFalse(line.brightnessAutoIcon.isSelected());
    }

    @Test
    public void openingThePanelAtFullBrightnessKeepsAutoMode() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ContentResolver settings = activity.getContentResolver();
        // At brightness 255 in auto mode, refreshing the rows must leave auto mode on and put the
        // slider at 255, unlike a slider move by the user.
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 255);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        ToolPanel panel = new ToolPanel(activity);

        // The lock window refreshes the rows when the panel opens.
        panel.refreshLines();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertTrue(panel.toolView.lineThree.brightnessAutoIcon.isSelected());
        assertEquals(255, panel.toolView.lineThree.brightnessSeekBar.getProgress());
    }

    @Test
    public void theFlashlightButtonTurnsTheCameraTorchOnOnceItsSurfaceExistsAndOffAgain() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ToolPanel panel = new ToolPanel(activity);
        // The panel is set as content so the torch's surface is part of an attached view.
        activity.setContentView(panel);
        FlashTorchSurface torch = panel.toolView.lineTwo.torchSurface;
        View button = panel.toolView.lineTwo.findViewById(R.id.tool_flashlight);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The host creates the preview surface.
        for (SurfaceHolder.Callback callback : shadowOf(torch).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(torch.getHolder());
        }
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch.camera.getParameters().getFlashMode());

        // A second tap releases the camera, leaving the field null, and clears the button's
        // activated state.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(torch.camera);
        assertFalse(button.isActivated());
    }
}
