package ads.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yy.only.base.manager.AdManager;

/**
 * Mixes ads into a content list: one ad after every AD_INTERVAL content items, while ads last.
 * Positions are list positions; view type 0 is content, 1 an ad, 2 a position outside the list.
 */
public class ListAdFactory implements AdFactory {
    public static final int AD_INTERVAL = 6;

    @Override
    public int getItemViewType(int row) {
        return (row + 1) % (AD_INTERVAL + 1) == 0 ? 1 : 0;
    }

    @Override
    public AdAdapter createAdAdapter(Context context) {
        return new AdAdapter(context) {
            @Override
            public View createView(ViewGroup parent) {
                return new FrameLayout(getContext());
            }

            @Override
            public void bindView(View view, AdManager.AdItem item) {
                FrameLayout container = (FrameLayout) view;
                container.removeAllViews();
                View adView = item.getAdView();
                if (adView != null) {
                    if (adView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    container.addView(adView);
                    item.render();
                }
            }
        };
    }

    /**
     * The view type at a position of a list of the given content and ad counts.
     */
    @Override
    public int getAdLayoutId(int position, int contentCount, int adCount) {
        if (position < 0 || position >= getSpanSize(contentCount, adCount)) {
            return 2;
        }
        int block = AD_INTERVAL + 1;
        return (position + 1) % block == 0 && (position + 1) / block <= placedAds(contentCount, adCount) ? 1 : 0;
    }

    /**
     * The length of the mixed list.
     */
    @Override
    public int getSpanSize(int contentCount, int adCount) {
        return contentCount + placedAds(contentCount, adCount);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * The index among the ads of the ad at a position.
     */
    @Override
    public int getAdPosition(int position, int contentCount, int adCount) {
        return position / (AD_INTERVAL + 1);
    }

    /**
     * The index among the content items of the item at a position.
     */
    @Override
    public int getAdSlot(int position, int contentCount, int adCount) {
        return position - Math.min(placedAds(contentCount, adCount), position / (AD_INTERVAL + 1));
    }

    private int placedAds(int contentCount, int adCount) {
        return Math.min(adCount, contentCount / AD_INTERVAL);
    }
}
