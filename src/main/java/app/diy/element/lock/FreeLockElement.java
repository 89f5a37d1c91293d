/*
 * Lock element whose whole content is a FreeSlideView filling the element; completing a slide
 * reports an empty password to the listener. onStateChanged switches visibility and passes a
 * follow-up state to setState. Saving and restoring keep only geometry and base state.
 */
package app.diy.element.lock;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.yy.only.base.R;
import com.yy.only.base.diy.element.lock.FreeSlideView;
import com.yy.only.diy.model.FreeLockElementModel;
import com.yy.only.diy.model.Model;

import app.diy.element.Stage;
import app.diy.element.ViewModelBinder;
import app.install.ToastHelper;
import app.util.BitmapCache2;
import app.util.BitmapLoader;

import java.util.Set;

public class FreeLockElement extends LockElement {

	public FreeSlideView slideView;

	public FreeLockElement(Context context) {
		super(context, 35);
		slideView = new FreeSlideView(context);
		slideView.setOnSlideCompleteListener(new FreeSlideView.OnSlideCompleteListener() {
			@Override
			public void onSlideComplete() {
				// Without a listener, a completed slide has no effect.
				if (listener != null) {
					listener.onPasswordEntered("");
				}
			}
		});
		// The slide view fills the element in both directions.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		slideView.setLayoutParams(lp);
		setContentView(slideView);
	}

	@Override
	public void onDismiss() {
	}

	/**
	 * 0 hides the element. 1 and 2 show it and pass 2 or 0 on to setState. Any other state is
	 * ignored.
	 */
	@Override
	public void onStateChanged(int state) {
		switch (state) {
			case 0:
				getElementView().setVisibility(View.INVISIBLE);
				break;
			case 1:
				getElementView().setVisibility(View.VISIBLE);
				setState(2);
				break;
			case 2:
				getElementView().setVisibility(View.VISIBLE);
				setState(0);
				break;
		}
	}

	@Override
	public void onUse() {
		// Using the element makes it visible, whatever state hid it before.
		getElementView().setVisibility(View.VISIBLE);
	}

	@Override
	public void refresh() {
	}

	@Override
	public void restrictInBounds(Rect validBounds) {
	}

	@Override
	public void showSetHint() {
		// Confirms a newly set password with a short toast.
		ToastHelper.getInstance().showResToast(getContext(), R.string.setting_password_success, Toast.LENGTH_SHORT);
	}

	@Override
	public void restore(Model model, BitmapLoader bl, Stage stage) {
		FreeLockElementModel m0 = (FreeLockElementModel) model;
		// Only geometry, relative to the stage size, plus base state is restored for this lock.
		ViewModelBinder.restoreViewFromModel(getElementView(), m0, stage.getWidth(), stage.getHeight());
		baseRestore(model);
	}

	@Override
	public Model save(BitmapCache2 bitmapCache, Set<Integer> typefaceIds) {
		FreeLockElementModel m = new FreeLockElementModel();
		ViewModelBinder.saveViewToModel(getElementView(), m, getStage().getWidth(), getStage().getHeight());
		baseSave(m);
		return m;
	}
}
