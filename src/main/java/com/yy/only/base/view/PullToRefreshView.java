/*
 * A LinearLayout that wraps one scrollable child (adapter view, RecyclerView, ScrollView or
 * NestedScrollView) with a pull-down header and a pull-up footer. The header is added at
 * construction with a negative top margin equal to its height, so it sits just above the visible
 * area; the footer is appended in onFinishInflate. onInterceptTouchEvent claims a vertical drag
 * once isAtEdge finds the child at its top or bottom edge and records pullDirection. onTouchEvent
 * then shifts the header's top margin, and with it every child below. On release it either starts
 * a refresh (state 4) and calls the listener, or snaps back; callers end a refresh with
 * resetHeader.
 */
package com.yy.only.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yy.only.base.R;

public class PullToRefreshView extends LinearLayout
{
	/**
	 * When true, onInterceptTouchEvent never claims a gesture and onTouchEvent consumes events
	 * without moving anything.
	 */
	public boolean touchLocked = false;

	/**
	 * Filled by findScrollViews or addView. isAtEdge checks them in the order adapter view,
	 * recycler, scroll view, nested scroll view, and the first one found at an edge decides.
	 */
	public RecyclerView recyclerView;
	public AdapterView<?> adapterView;
	public ScrollView scrollView;
	public NestedScrollView nestedScrollView;

	// header views
	public View headerView;
	/**
	 * Measured header height in pixels. The header's resting top margin is minus this value.
	 */
	public int headerHeight;
	public TextView headerText;
	public LoadingView loadingView;
	/**
	 * Set by hideHeader; from then on, header pulls are consumed by onTouchEvent without moving
	 * the header.
	 */
	public boolean headerHidden = false;

	// footer views
	public View footerView;
	public TextView footerText;
	public boolean footerHidden = false;

	public LayoutInflater inflater;
	public RotateAnimation rotateUp;
	public RotateAnimation rotateDown;

	/**
	 * A footer pull is complete once the header margin reaches -(headerHeight + footerHeight),
	 * which pushes the content up by the full footer height.
	 */
	public int footerHeight;

	/**
	 * Raw screen Y of the last touch. It is set on down in onInterceptTouchEvent and after each
	 * handled move in onTouchEvent.
	 */
	public int lastTouchY;
	// 2 = pulling, 3 = ready to release, 4 = refreshing
	public int headerState;
	public int footerState;
	// 1 = pulling the header, 0 = pulling the footer
	public int pullDirection;
	public HeaderRefreshListener headerListener;

	public FooterPullListener footerListener;

	/**
	 * Both constructors build the animations, the inflater and the header. The footer is only
	 * added in onFinishInflate, so a view created in code has no footer until initFooter is
	 * called.
	 */
	public PullToRefreshView(Context context)
	{
		super(context);
		initAnimations();
	}

	public PullToRefreshView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initAnimations();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		return super.dispatchTouchEvent(event);
	}

	// The last child is the footer, so it is skipped.
	public final void findScrollViews()
	{
		int childCount = getChildCount();
		// If several children share a type, the later one wins, since each match overwrites the
		// field.
		for (int i = 0; i < childCount - 1; i++)
		{
			View child = getChildAt(i);

			if (child instanceof AdapterView<?>)
			{
				adapterView = (AdapterView<?>) child;
			}

			if (child instanceof ScrollView)
			{
				scrollView = (ScrollView) child;
			}

			if (child instanceof NestedScrollView)
			{
				nestedScrollView = (NestedScrollView) child;
			}

			if (child instanceof RecyclerView)
			{
				recyclerView = (RecyclerView) child;
			}


		}
	}

	/**
	 * initHeader adds the header with LinearLayout.LayoutParams, so this cast holds. The margin is
	 * 0 when the header is fully shown and -headerHeight when it is hidden.
	 */
	public final int getHeaderTopMargin()
	{
		return ((LinearLayout.LayoutParams) headerView.getLayoutParams()).topMargin;
	}

	public void hideFooter()
	{
		this.footerHidden = true;
		footerView.setVisibility(View.GONE);
	}

	public void hideHeader()
	{
		this.headerHidden = true;
		headerView.setVisibility(View.GONE);
	}

	public final void initAnimations()
	{
		// Two 250 ms half turns about the view's centre, one to -180 degrees and one back to 0;
		// fillAfter keeps the end angle after each finishes.
		rotateUp = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUp.setInterpolator(new LinearInterpolator());
		rotateUp.setDuration(250);
		rotateUp.setFillAfter(true);

		rotateDown = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDown.setInterpolator(new LinearInterpolator());
		rotateDown.setDuration(250);
		rotateDown.setFillAfter(true);

		// The inflater has to exist before initHeader, which runs next and uses it.
		inflater = LayoutInflater.from(getContext());
		initHeader();
	}

	public final void initFooter()
	{
		footerView = inflater.inflate(R.layout.refresh_footer, this, false);
		footerText = (TextView) footerView.findViewById(R.id.pull_to_load_text);
		// Measured by hand because no layout pass has run yet, and the height is needed for the
		// fixed layout params and the footer threshold.
		measureView(footerView);
		footerHeight = footerView.getMeasuredHeight();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, footerHeight);
		addView(footerView, params);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params)
	{
		// Catches a RecyclerView added in code after inflation, which findScrollViews never sees.
		if (child instanceof RecyclerView)
		{
			recyclerView = (RecyclerView) child;
		}
		super.addView(child, index, params);
	}

	public void startFooterRefresh()
	{
		footerState = 4;
		// This margin keeps the whole footer in view while loading. State 4 stops isAtEdge from
		// starting another pull until resetHeader runs.
		setHeaderTopMargin(-(headerHeight + footerHeight));
		footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);
		footerText.setVisibility(VISIBLE);
		if (footerListener != null)
			footerListener.onFooterRefresh(this);
	}

	public final void initHeader()
	{
		headerView = inflater.inflate(R.layout.refresh_header, this, false);
		headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		loadingView = (LoadingView) headerView.findViewById(R.id.pull_to_refresh_header_loadingview);
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// Added during construction, so the header becomes child 0, ahead of any XML children.
		params.topMargin = -headerHeight;
		addView(headerView, params);
	}

	public final int moveHeader(int distance)
	{
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerView.getLayoutParams();
		// Example with headerHeight 100: a margin of -100 and a 50 px move give -100 + 15 = -85.
		// The int cast below truncates toward zero.
		float newTopMargin = layoutParams.topMargin + distance * 0.3f;

		// The header follows the finger at a reduced rate to improve the feel
		// of the pull.

		// Pulling down while in footer mode: stop once the header is back at
		// its hidden position.
		if (distance > 0 && pullDirection == 0 && Math.abs(layoutParams.topMargin) <= headerHeight)
			return layoutParams.topMargin;

		// Pushing up while in header mode: stop once the header is fully hidden.
		if (distance < 0 && pullDirection == 1 && Math.abs(layoutParams.topMargin) >= headerHeight)
			return layoutParams.topMargin;

		layoutParams.topMargin = (int) newTopMargin;
		headerView.setLayoutParams(layoutParams);
		invalidate();

		return layoutParams.topMargin;
	}

	public final void moveFooter(int distance)
	{
		// Pushing the margin below -headerHeight lifts the whole column and reveals the footer.
		// With headerHeight 100 and footerHeight 60, the state becomes 3 at -160 or beyond and 2
		// above it.
		int newTopMargin = moveHeader(distance);
		if (Math.abs(newTopMargin) >= headerHeight + footerHeight && footerState != 3)
		{
			footerState = 3;
		}
		else if (Math.abs(newTopMargin) < headerHeight + footerHeight)
		{
			footerState = 2;
		}

		// The listener is told on every move, not only when the state changes.
		if (footerListener != null)
			footerListener.onFooterPull(this);
	}

	public final void measureView(View view)
	{
		// Views inflated with attachToRoot false already carry params; this fallback covers views
		// that have none.
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null)
		{
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive fixed height is measured exactly. Wrap or match heights get an unspecified
		// spec, so the view reports its natural height.
		if (lpHeight > 0)
		{
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		}
		else
		{
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		}
		view.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public void onFinishInflate()
	{
		super.onFinishInflate();

		// The footer has to be added before findScrollViews, whose loop skips the last child on
		// the assumption that it is the footer.
		initFooter();
		findScrollViews();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// If we don't have a scrollable child, then skip.
		if (adapterView == null && scrollView == null && nestedScrollView == null && recyclerView == null)
			return super.onInterceptTouchEvent(ev);

		int eventY = (int) ev.getRawY();
		boolean intercepted = false;
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Only the down position is stored here. Moves measure from it until the gesture is
			// claimed; after that, onTouchEvent updates lastTouchY on each move.
			lastTouchY = eventY;
			break;
		case MotionEvent.ACTION_MOVE:
			int distance = eventY - lastTouchY;
			// isAtEdge also sets pullDirection as a side effect, and onTouchEvent relies on that
			// value.
			if (isAtEdge(distance) && (!touchLocked) && Math.abs(distance) >= 10)
			{
				intercepted = true;
			}
			break;
		default:
		{
			break;
		}
		}
		return intercepted;
	}

	public final boolean isAtEdge(int distance)
	{
		// No new pull starts while a header or footer refresh is running.
		if (headerState == 4 || footerState == 4)
		{
			return false;
		}

		// If the adapter view is at the top and the user is pulling down,
		// allow the pull
		// to refresh header to be displayed.
		if (adapterView != null)
		{

			if (distance > 0)
			{
				View child = adapterView.getChildAt(0);
				if (child == null)
				{
					return false;
				}
				if (adapterView.getFirstVisiblePosition() == 0 && child.getTop() == 0)
				{
					pullDirection = 1;
					return true;
				}

				// A first item within 15 px of the top padding still counts as at the top. For
				// example, padding 8 and top 20 differ by 12, which passes.
				int top = child.getTop();
				int padding = adapterView.getPaddingTop();
				if (adapterView.getFirstVisiblePosition() == 0 && Math.abs(top - padding) <= 15)
				{
					pullDirection = 1;
					return true;
				}
			}
			else if (distance < 0)
			{
				// Bottom edge: the last attached child ends within this view's height, and it is
				// the adapter's last item.
				View child = adapterView.getChildAt(adapterView.getChildCount() - 1);
				if (child == null)
				{
					return false;
				}
				final int bottom = child.getBottom();
				final int viewHeight = getHeight();

				if (bottom <= viewHeight && adapterView.getLastVisiblePosition() == adapterView.getCount() - 1)
				{
					pullDirection = 0;
					return true;
				}
			}
		}

		if (recyclerView != null)
		{

			if (distance > 0)
			{
				View child = recyclerView.getChildAt(0);
				if (child == null)
				{
					return false;
				}
				// Any manager other than a GridLayoutManager is cast to LinearLayoutManager, so
				// the recycler needs a LinearLayoutManager or a subclass of it.
				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				int firstVisibleItemPosition = 0;
				if (layoutManager instanceof GridLayoutManager)
				{
					firstVisibleItemPosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
				}
				else
				{
					firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
				}
				if (firstVisibleItemPosition == 0 && child.getTop() == 0)
				{
					pullDirection = 1;
					return true;
				}

				int top = child.getTop();
				int padding = recyclerView.getPaddingTop();
				if (firstVisibleItemPosition == 0 && Math.abs(top - padding) <= 15)
				{
					pullDirection = 1;
					return true;
				}
			}
			else if (distance < 0)
			{
				View child = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
				if (child == null)
				{
					return false;
				}
				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				int lastVisibleItemPosition = 0;
				if (layoutManager instanceof GridLayoutManager)
				{
					lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
				}
				else
				{
					lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
				}
				final int bottom = child.getBottom();
				final int viewHeight = getHeight();

				// Compares with the adapter's item count, so the recycler needs an adapter set.
				if (bottom <= viewHeight && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1)
				{
					pullDirection = 0;
					return true;
				}
			}
		}

		if (scrollView != null)
		{
			View child = scrollView.getChildAt(0);

			// At the top when scrollY is 0. At the bottom when the content height is at most this
			// view's height plus scrollY; for example, content 1500, height 1000 and scrollY 500
			// counts as the bottom.
			if (distance > 0 && scrollView.getScrollY() == 0)
			{
				pullDirection = 1;
				return true;
			}
			else if (distance < 0 && (child.getMeasuredHeight() <= getHeight() + scrollView.getScrollY()))
			{
				pullDirection = 0;
				return true;
			}
		}

		if (nestedScrollView != null)
		{
			View child = nestedScrollView.getChildAt(0);

			// Same edge test as the ScrollView branch.
			if (distance > 0 && nestedScrollView.getScrollY() == 0)
			{
				pullDirection = 1;
				return true;
			}
			else if (distance < 0 && (child.getMeasuredHeight() <= getHeight() + nestedScrollView.getScrollY()))
			{
				pullDirection = 0;
				return true;
			}
		}

		return false;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// If we don't have a scrollable child, then skip.
		if (adapterView == null && scrollView == null && nestedScrollView == null && recyclerView == null)
			return super.onTouchEvent(event);

		if (touchLocked)
			return true;

		int eventY = (int) event.getRawY();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_MOVE:
			{
				int distanceY = eventY - lastTouchY;
				if (pullDirection == 1)
				{
					// The early return consumes the move without updating lastTouchY.
					if (headerHidden)
						return true;
					pullHeader(distanceY);
				}

				else if (pullDirection == 0)
				{
					if (footerHidden)
						return true;
					moveFooter(distanceY);
				}

				// Updating after each move makes the next distance incremental, so moveHeader adds
				// 0.3 of each step.
				lastTouchY = eventY;
				return super.onTouchEvent(event);
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			{
				// On release, the margin decides. A header refresh starts at 0 or above; a footer
				// refresh starts at or past -(headerHeight + footerHeight). Anything short of that
				// snaps back to -headerHeight.
				int topMargin = getHeaderTopMargin();
				if (pullDirection == 1)
				{
					if (headerHidden)
						return true;

					if (topMargin >= 0)
					{
						startHeaderRefresh();
					}
					else
					{
						setHeaderTopMargin(-headerHeight);
					}
				}
				else if (pullDirection == 0)
				{
					if (footerHidden)
						return true;

					if (Math.abs(topMargin) >= headerHeight + footerHeight)
					{
						startFooterRefresh();
					}
					else
					{
						setHeaderTopMargin(-headerHeight);
					}
				}
				return super.onTouchEvent(event);
			}

			default:
				return super.onTouchEvent(event);
		}
	}

	public final void pullHeader(int distance)
	{
		int newTopMargin = moveHeader(distance);
		// The != 3 check sets the release label only once, when the margin crosses 0. At exactly
		// -headerHeight neither branch runs, so the state is left as it was.
		if (newTopMargin >= 0 && headerState != 3)
		{
			headerText.setText(R.string.pull_to_refresh_release_label);
			headerState = 3;
		}
		else if (newTopMargin < 0 && newTopMargin > -headerHeight)
		{
			headerText.setText(R.string.pull_to_refresh_pull_label);
			headerState = 2;
		}

		if (headerListener != null)
		{
			headerListener.onHeaderPrepareRefresh(this);
		}
	}

	/**
	 * Ends a header or footer refresh. Both leave state 4, so isAtEdge allows pulls again.
	 */
	public void resetHeader()
	{
		// Restores the resting margin and the pull label, and hides the spinner that
		// startHeaderRefresh showed.
		setHeaderTopMargin(-headerHeight);
		headerText.setText(R.string.pull_to_refresh_pull_label);
		loadingView.setVisibility(View.GONE);
		headerState = 2;
		footerState = 2;
	}

	public void setHeaderBackground(int color)
	{
		headerView.setBackgroundColor(color);
	}

	public void setHeaderListener(HeaderRefreshListener listener)
	{
		this.headerListener = listener;
	}

	public void setHeaderTextColor(int color)
	{
		headerText.setTextColor(color);
	}

	public void setHeaderTextVisibility(int visibility)
	{
		headerText.setVisibility(visibility);
	}

	public final void setHeaderTopMargin(int topMargin)
	{
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerView.getLayoutParams();
		layoutParams.topMargin = topMargin;
		headerView.setLayoutParams(layoutParams);
		invalidate();
	}

	/**
	 * Reports only header refreshes; while a footer refresh runs this still returns false.
	 */
	public boolean isRefreshing()
	{
		return headerState == 4;
	}

	public void startHeaderRefresh()
	{
		headerState = 4;
		// Margin 0 holds the header fully in view while the refresh runs.
		setHeaderTopMargin(0);
		headerText.setText(R.string.pull_to_refresh_refreshing_label);
		loadingView.setVisibility(View.VISIBLE);

		if (headerListener != null)
		{
			headerListener.onHeaderRefresh(this);
		}
	}

	/**
	 * onFooterPull fires on every footer move; onFooterRefresh fires when a footer refresh starts.
	 */
	public interface FooterPullListener
	{
		void onFooterPull(PullToRefreshView view);

		void onFooterRefresh(PullToRefreshView view);
	}

	/**
	 * onHeaderPrepareRefresh fires on every header move; onHeaderRefresh fires when a header
	 * refresh starts.
	 */
	public interface HeaderRefreshListener
	{
		void onHeaderPrepareRefresh(PullToRefreshView view);

		void onHeaderRefresh(PullToRefreshView view);
	}
}
