/*
 * Switches the camera flash into torch mode through the legacy Camera API, using this view's
 * surface as the preview target. turnOnTorch defers by setting torchPending while no surface
 * exists, and surfaceCreated replays the request. surfaceDestroyed and turnOffTorch stop the
 * preview and release the camera.
 */
package com.yy.only.base.secondscreen.tools;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class FlashTorchSurface extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Null until surfaceCreated and again after surfaceDestroyed; turnOnTorch and turnOffTorch
	 * treat it as the signal that the surface is ready.
	 */
	public SurfaceHolder holder = null;
	public Camera camera = null;
	public boolean torchPending = false;

	public FlashTorchSurface(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initHolder();
	}

	public FlashTorchSurface(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initHolder();
	}

	public FlashTorchSurface(final Context context) {
		super(context);
		initHolder();
	}

	@SuppressWarnings("deprecation")
	public final void initHolder() {
		// This local shadows the field, so the field stays null here and only surfaceCreated sets
		// it.
		final SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		// Older platform versions need push-buffer surfaces for a camera preview; newer ones
		// ignore this setting.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public boolean turnOnTorch() {
		// No surface yet: the torch is switched on once the surface has been created
		if (holder == null) {
			torchPending = true;
			return true;
		}

		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
		} catch (final Exception e) {
			if (camera != null) {
				camera.release();
				camera = null;
			}
			return false;
		}

		try {
			camera.startPreview();
			final Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
		} catch (final RuntimeException e) {
			e.printStackTrace();
			turnOffTorch();
			return false;
		}
		return true;
	}

	public void turnOffTorch() {
		torchPending = false;
		if ((holder != null) && (camera != null)) {
			try {
				final Camera.Parameters parameters = camera.getParameters();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
				camera.stopPreview();
			} finally {
				camera.release();
				camera = null;
			}
		}
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		this.holder = holder;
		if (torchPending) {
			torchPending = false;
			turnOnTorch();
		}
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		this.holder = null;
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
