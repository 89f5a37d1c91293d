/*
 * Edits a sticky image element with a panel whose contents depend on the element's kind: masked
 * photos get border color, border width and opacity controls, mono images get a tint color and
 * opacity, and any other image gets opacity only. Attaching stores the element, starts its edition
 * flow and shows the panel sized by getPanelHeight; detaching finishes the flow and clears the
 * panel. Every control writes straight to the element as it changes.
 */
package app.diy.menu;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.view.ColorSelectorBar;

import app.diy.element.BaseElement;
import app.diy.element.StickyImageElement;
import app.util.ScreenUtils;
import wallpaper.support.WallpaperColors;

public class StickyEditionMenu extends LockMenu {
	public StickyImageElement edition;

	public StickyEditionMenu(LockMenuHost host) {
		super(host);
	}

	/**
	 * Masked is checked first, so an element that is both masked and mono gets the photo menu;
	 * getPanelHeight uses the same order, which keeps height and content matched.
	 */
	public View createMenuView() {
		if (edition.isMasked()) {
			return createPhotoMenuView();
		} else if (edition.isMono()) {
			return createMonoMenuView();
		} else {
			return createDefaultMenuView();
		}
	}

	@Override
	public void attachElement(BaseElement element, boolean openAttachmentMenu) {
		edition = (StickyImageElement) element;
		if (edition != null) {
			edition.startEditionFlow();
		}
		// The view and height are chosen from the element just stored, so the assignment above
		// must come first.
		host.showPanel(createMenuView(), getPanelHeight(), 1);
	}

	@Override
	public void detachElement() {
		// The field is left set after detaching, so the panel's listeners still point at this
		// element.
		if (edition != null) {
			edition.finishEditionFlow();
		}
		host.clearPanel();
	}

	public final View createMonoMenuView() {
		View container = View.inflate(host.getActivity(), R.layout.sticky_edition_menu_view_mono_layout, null);
		final ColorSelectorBar colorSelectorBar = (ColorSelectorBar) container.findViewById(R.id.color_selector_bar);
		colorSelectorBar.setColors(WallpaperColors.primaryColors);
		colorSelectorBar.selectColor(edition.getColorShader());
		colorSelectorBar.setOnColorSelectedListener(new ColorSelectorBar.OnColorSelectedListener() {
			@Override
			public void onColorSelected(int color) {
				edition.setColorShader(color);
				// The bar selects the tapped color directly rather than reading it back from the
				// element.
				colorSelectorBar.selectColor(color);
			}
		});
		TextView opacityText = (TextView) container.findViewById(R.id.opacity_seeker_text);
		opacityText.setText(host.getActivity().getResources().getString(R.string.transparency));
		SeekBar opacitySeeker = (SeekBar) container.findViewById(R.id.opacity_seeker);
		// The current opacity is loaded before the listener is attached, so this initial
		// setProgress does not write it back to the element.
		opacitySeeker.setProgress(edition.getOpacity());
		opacitySeeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Fires on every change, while dragging and from code alike, so the element
				// updates live.
				edition.setOpacity(progress);
			}
		});
		return container;
	}

	public final View createPhotoMenuView() {
		View container = View.inflate(host.getActivity(), R.layout.sticky_edition_menu_view_photo_layout, null);
		final ColorSelectorBar colorSelectorBar = (ColorSelectorBar) container.findViewById(R.id.color_selector_bar);
		colorSelectorBar.setColors(WallpaperColors.primaryColors);
		colorSelectorBar.selectColor(edition.getBorderColor());
		colorSelectorBar.setOnColorSelectedListener(new ColorSelectorBar.OnColorSelectedListener() {
			@Override
			public void onColorSelected(int color) {
				edition.setBorderColor(color);
				colorSelectorBar.selectColor(color);
			}
		});
		TextView opacityText = (TextView) container.findViewById(R.id.opacity_seeker_text);
		opacityText.setText(host.getActivity().getResources().getString(R.string.transparency));
		SeekBar opacitySeeker = (SeekBar) container.findViewById(R.id.opacity_seeker);
		opacitySeeker.setProgress(edition.getOpacity());
		opacitySeeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				edition.setOpacity(progress);
			}
		});

		TextView borderText = (TextView) container.findViewById(R.id.border_seeker_text);
		borderText.setText(host.getActivity().getResources().getString(R.string.border_size));
		SeekBar borderSeeker = (SeekBar) container.findViewById(R.id.border_seeker);
		// Seeker progress 0..100 maps to a border width of 0..15
		borderSeeker.setProgress((int) (edition.getBorderWidth() * 100f / 15f));
		borderSeeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Example: progress 40 gives 40 * 15 / 100 = 6.0. Reading back truncates, so a
				// width of 7.0 shows as progress 46, which maps back to 6.9.
				edition.setBorderWidth((float) progress * 15f / 100f);
			}
		});
		return container;
	}

	public final View createDefaultMenuView() {
		// The default layout holds only the opacity seeker and its label.
		View container = View.inflate(host.getActivity(), R.layout.sticky_edition_menu_view_layout, null);
		TextView opacityText = (TextView) container.findViewById(R.id.opacity_seeker_text);
		opacityText.setText(host.getActivity().getResources().getString(R.string.transparency));
		SeekBar opacitySeeker = (SeekBar) container.findViewById(R.id.opacity_seeker);
		opacitySeeker.setProgress(edition.getOpacity());
		opacitySeeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				edition.setOpacity(progress);
			}
		});
		return container;
	}

	/**
	 * Masked and mono panels both take 150dp and the opacity-only panel 75dp; edition must be set
	 * before this is called.
	 */
	public int getPanelHeight() {
		if (edition.isMasked()) {
			return ScreenUtils.dpToPx(150f);
		} else if (edition.isMono()) {
			return ScreenUtils.dpToPx(150f);
		} else {
			return ScreenUtils.dpToPx(75f);
		}
	}

}
