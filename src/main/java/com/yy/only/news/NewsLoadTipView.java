/*
 * Drives the footer under the news list, which shows a loading area, a tap-to-retry panel or
 * nothing, depending on a Status set from outside. init inflates the layout, finds the three child
 * views, wires the retry panel to reload the parent list, and starts in LOADING_FIRST. Every
 * change goes through setStatus, which stores the value and then has statusChanged apply
 * visibility and container height, so the field and the views stay in step.
 */
package com.yy.only.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.only.main.R;
import app.util.ScreenUtils;

public class NewsLoadTipView extends FrameLayout {

	/**
	 * LOADING_FIRST shows a tall loading area, LOADING_MORE a short strip, LOAD_FAILED a tall area
	 * with the retry panel, and LOAD_DONE hides the whole container.
	 */
	public enum Status {
		LOADING_FIRST, LOADING_MORE, LOAD_FAILED, LOAD_DONE
	}

	private Status mStatus;
	private View mLoadingContainer, mLoadingFailedContainer, mLoadingView;

	public NewsLoadTipView(Context context) {
		super(context);
		init();
	}

	public NewsLoadTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The layout is attached to this view, so the findViewById calls below can find its
		// children.
		inflate(getContext(), R.layout.item_bottom_loading, this);
		mLoadingContainer = findViewById(R.id.loading_container);
		mLoadingFailedContainer = findViewById(R.id.loading_failed_container);
		mLoadingView = findViewById(R.id.loading_view);
		mLoadingFailedContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Switches back to the first-load look and has the news list holding this footer
				// load again.
				setStatus(Status.LOADING_FIRST);
				((NewsRecyclerView) getParent()).refresh();

			}
		});
		// Applying the first status here gives the children a defined visibility and height before
		// any load runs.
		setStatus(Status.LOADING_FIRST);

	}

	public void setStatus(Status status) {
		mStatus = status;
		statusChanged();
	}

	/**
	 * LOAD_DONE only hides the outer container and leaves the children as they were. The next
	 * loading or failed status sets all three again.
	 */
	private void statusChanged() {
		switch (mStatus) {

		case LOADING_FIRST:
		case LOADING_MORE:
			mLoadingContainer.setVisibility(VISIBLE);
			mLoadingFailedContainer.setVisibility(GONE);
			mLoadingView.setVisibility(VISIBLE);
			// If the container has no params yet, new MATCH_PARENT by WRAP_CONTENT params are
			// made, and only their height is overridden below.
			ViewGroup.LayoutParams layoutParams = mLoadingContainer.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			// First load and failure both use ScreenUtils.dpToPx(200) so they fill an empty list. Load-more uses
			// the short ScreenUtils.dpToPx(30) strip under existing items.
			if (mStatus == Status.LOADING_FIRST) {
				layoutParams.height = ScreenUtils.dpToPx(200);
			} else {
				layoutParams.height = ScreenUtils.dpToPx(30);
			}
			mLoadingContainer.setLayoutParams(layoutParams);
			break;
		case LOAD_FAILED:
			// The height is set before the container is shown, so the retry panel appears at full
			// size.
			ViewGroup.LayoutParams layoutParams1 = mLoadingContainer.getLayoutParams();
			if (layoutParams1 == null) {
				layoutParams1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(200));
			} else {
				layoutParams1.height = ScreenUtils.dpToPx(200);
			}
			mLoadingContainer.setLayoutParams(layoutParams1);
			mLoadingContainer.setVisibility(VISIBLE);
			mLoadingFailedContainer.setVisibility(VISIBLE);
			mLoadingView.setVisibility(GONE);
			break;
		case LOAD_DONE:
			mLoadingContainer.setVisibility(GONE);
			break;
		}
	}
}
