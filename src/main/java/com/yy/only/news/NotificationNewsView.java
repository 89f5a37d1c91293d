/*
 * Builds a one-item news view and sends it as a notification. load() runs the chain:
 * loadChannelInfo() checks that the app's NewsManager can start the SDK, then loads the channel
 * list and picks a channel. loadNews() fetches that channel's list and picks one item, and
 * loadSucceed() fills this view and hands a model to NNewsNotificationManager. Each step runs from
 * the previous SDK callback, so nothing shows if any request fails. The title, source and tag
 * fields are reassigned each time a layout is inflated.
 */
package com.yy.only.news;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.youliao.newsfeeds.core.NNewsFeedsSDK;
import com.netease.youliao.newsfeeds.model.NNFChannelInfo;
import com.netease.youliao.newsfeeds.model.NNFChannels;
import com.netease.youliao.newsfeeds.model.NNFNews;
import com.netease.youliao.newsfeeds.model.NNFNewsInfo;
import com.netease.youliao.newsfeeds.model.NNFThumbnailInfo;
import com.netease.youliao.newsfeeds.model.NNFVideoCell;
import com.netease.youliao.newsfeeds.remote.response.NNFHttpRequestListener;
import com.netease.youliao.newsfeeds.ui.base.utils.ResourcesUtil;
import com.netease.youliao.newsfeeds.ui.utils.LayoutParamsHelper;
import com.netease.youliao.newsfeeds.ui.utils.NosGlideUtil;
import com.netease.youliao.newsfeeds.ui.utils.StringUtil;
import com.only.main.R;
import com.yy.only.base.BaseApplication;
import com.yy.only.base.manager.NewsManager;
import com.yy.only.base.notification.NNewsModel;
import com.yy.only.base.notification.PushModel;

import java.util.Arrays;
import java.util.List;

public class NotificationNewsView extends FrameLayout {

	/**
	 * These constants are compared with NNFNewsInfo.imgType: 0 means no picture, 1 a single
	 * picture and 3 three pictures.
	 */
	private static final int TYPE_NONE = 0;

	private static final int TYPE_ONE = 1;

	/**
	 * loadNews skips items with this image type, and setupToView has no case for it.
	 */
	private static final int TYPE_LARGER = 2;

	private static final int TYPE_TRI = 3;

	/**
	 * These four fields point into whichever layout setupCommonView last ran against; they are
	 * replaced on every inflate.
	 */
	protected TextView mTvTitle;

	protected TextView mTvSource;

	protected TextView mTvTopTag;

	protected TextView mTvAdTag;

	public NotificationNewsView(Context context) {
		super(context);
		// The view takes the full parent width and wraps its content height.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * This runs only from loadNews' success callback, after an item has passed the type and ad
	 * filter.
	 */
	final void loadSucceed(NNFNewsInfo info) {
		setupToView(info);
		NNewsModel model = new NNewsModel(this);
		model.title = info.title;
		String url = null;
		// The image URL comes from the first thumbnail, or else the first video's cover; if both
		// are missing or empty, no image URL is set on the model.
		if (info.thumbnails != null && info.thumbnails.length > 0) {
			url = info.thumbnails[0].url;
		} else if (info.videos != null && info.videos.length > 0) {
			url = info.videos[0].cover;
		}
		if (!TextUtils.isEmpty(url)) {
			model.setImgUrl(url);
		}
		// The model (title plus optional image) and the raw info both go to the notification
		// manager.
		addToLockScreen(model, info);
	}

	private void setupToView(NNFNewsInfo info) {
		// inflate() attaches each layout to this view, so old children must be removed first or
		// layouts would stack on repeated loads.
		removeAllViews();
		// Any image type other than 0, 1 or 3 falls to default and leaves the view empty.
		switch (info.imgType) {
		case TYPE_NONE:
			setupNonePicView(info);
			break;
		case TYPE_ONE:
			// A single-picture item whose infoType is "video" gets the video layout, with cover
			// and duration, instead of the picture layout.
			if ("video".equals(info.infoType)) {
				setupVideoView(info);
			} else {
				setupOnePicView(info);
			}
			break;
		case TYPE_TRI:
			setupTriPicView(info);
			break;
		default:
			break;
		}
	}

	private void setupOnePicView(NNFNewsInfo info) {
		inflate(getContext(), R.layout.nnf_item_news_info_pic_one_s, this);
		setupCommonView(info);
		ImageView imgPic = (ImageView) findViewById(R.id.img_pic);
		TextView tvPhotosetNum = (TextView) findViewById(R.id.tv_photoset_num);
		LayoutParamsHelper.resetParams3_2((RelativeLayout) findViewById(R.id.rl_img_pic));
		// INVISIBLE keeps the count's space in the layout; the count is only shown for "picset"
		// items.
		tvPhotosetNum.setVisibility(View.INVISIBLE);
		if ("picset".equals(info.infoType)) {
			tvPhotosetNum.setVisibility(View.VISIBLE);
			tvPhotosetNum.setText(String.format(ResourcesUtil.getString(getContext(), R.string.photoset_num_text), info.num));
		} else {
			tvPhotosetNum.setVisibility(View.INVISIBLE);
		}
		NNFThumbnailInfo[] thumbnails = info.thumbnails;
		// The loading placeholder is shown when there is no thumbnail or the first URL is empty.
		if (null != thumbnails && thumbnails.length > 0) {
			String url = thumbnails[0].url;
			if (!TextUtils.isEmpty(url)) {
				NosGlideUtil.setImageViewTarget(getContext(), imgPic, url, thumbnails[0].width, thumbnails[0].height);
			} else {
				imgPic.setImageResource(R.drawable.nnf_ic_thumbnail_loading);
			}
		} else {
			imgPic.setImageResource(R.drawable.nnf_ic_thumbnail_loading);
		}

	}

	private void setupTriPicView(NNFNewsInfo info) {
		inflate(getContext(), R.layout.nnf_item_news_info_pic_tri_s, this);
		setupCommonView(info);
		final ImageView[] imgPics = new ImageView[3];
		imgPics[0] = (ImageView) findViewById(R.id.img_pic_0);
		imgPics[1] = (ImageView) findViewById(R.id.img_pic_1);
		imgPics[2] = (ImageView) findViewById(R.id.img_pic_2);
		TextView tvPhotosetNum = (TextView) findViewById(R.id.tv_photoset_num);
		tvPhotosetNum.setVisibility(View.INVISIBLE);
		if ("picset".equals(info.infoType)) {
			tvPhotosetNum.setVisibility(View.VISIBLE);
			tvPhotosetNum.setText(String.format(ResourcesUtil.getString(getContext(), R.string.photoset_num_text), info.num));
		} else {
			tvPhotosetNum.setVisibility(View.INVISIBLE);
		}
		NNFThumbnailInfo[] thumbnails = info.thumbnails;
		if (null != thumbnails) {
			// At most three slots are filled, and any slot left over gets the placeholder. With 2
			// thumbnails, slots 0 and 1 load and slot 2 gets the placeholder; with 5, only the
			// first three load. A null array leaves all three untouched.
			int showImgNum = Math.min(thumbnails.length, 3);
			for (int i = 0; i < showImgNum; i++) {
				String url = thumbnails[i].url;
				if (!TextUtils.isEmpty(url)) {
					NosGlideUtil.setImageViewTarget(getContext(), imgPics[i], url, thumbnails[i].width, thumbnails[i].height);
				} else {
					imgPics[i].setImageResource(R.drawable.nnf_ic_thumbnail_loading);
				}

			}
			for (int i = showImgNum; i < 3; i++) {
				imgPics[i].setImageResource(R.drawable.nnf_ic_thumbnail_loading);
			}

		}
	}

	private void setupNonePicView(NNFNewsInfo info) {
		inflate(getContext(), R.layout.nnf_item_news_info_pic_none, this);
		setupCommonView(info);
	}

	private void setupVideoView(NNFNewsInfo info) {
		inflate(getContext(), R.layout.nnf_item_news_info_video_s, this);
		setupCommonView(info);
		ImageView imgCover = (ImageView) findViewById(R.id.img_cover);
		ViewGroup rlVideoContainer = (ViewGroup) findViewById(R.id.rl_video_container);
		TextView tvDuration = (TextView) findViewById(R.id.tv_video_duration);
		LayoutParamsHelper.resetParams3_2(rlVideoContainer);
		if (info != null) {
			NNFVideoCell[] videos = info.videos;
			if (videos != null && videos.length != 0) {
				NNFVideoCell video = videos[0];

				String mp4Url = video.mp4HdUrl;
				if (TextUtils.isEmpty(mp4Url)) {
				}
				// The cover is taken from largeCover, then cover, then the empty string, so
				// setCoverTarget is never given null.
				String cover = video.largeCover;
				if (TextUtils.isEmpty(cover)) {
					cover = video.cover;
				}
				if (cover == null) {
					cover = "";
				}
				NosGlideUtil.setCoverTarget(getContext(), imgCover, cover);
				// The duration text is formatted by StringUtil.getVideoDuration from the first
				// video's duration.
				tvDuration.setText(StringUtil.getVideoDuration(video.duration));
			}
		}
	}

	/**
	 * This looks up views in the layout just inflated, so it must run after inflate(); every setup
	 * method calls it right after inflating.
	 */
	private void setupCommonView(NNFNewsInfo info) {
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvSource = (TextView) findViewById(R.id.tv_source);
		mTvTopTag = (TextView) findViewById(R.id.tv_top_tag);
		mTvAdTag = (TextView) findViewById(R.id.tv_ad_tag);
		if (info != null) {
			mTvTitle.setText(info.title);
			mTvSource.setText(info.source);

			// A readStatus of 1 colours both title and source with the read colour; any other
			// value uses the normal title and source colours.
			if (info.readStatus == 1) {
				mTvTitle.setTextColor(ResourcesUtil.getColor(getContext(), R.color.nnf_news_list_read));
				mTvSource.setTextColor(ResourcesUtil.getColor(getContext(), R.color.nnf_news_list_read));
			} else {
				mTvTitle.setTextColor(ResourcesUtil.getColor(getContext(), R.color.nnf_news_list_title));
				mTvSource.setTextColor(ResourcesUtil.getColor(getContext(), R.color.nnf_news_list_source));
			}

			// The top and ad tags are always hidden here; ads are already filtered out in
			// loadNews.
			mTvTopTag.setVisibility(View.GONE);
			mTvAdTag.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化SDK并加载新闻
	 */
	public void load() {
		loadChannelInfo();
	}

	/**
	 * 加载频道信息
	 */
	private void loadChannelInfo() {
		// Loading stops silently if there is no manager or init() returns false, for example when
		// YouliaoNewsManager finds no appid or secret in the config.
		NewsManager newsManager = BaseApplication.getInstance().getNewsManager();
		if (newsManager == null)
			return;
		if (!newsManager.init(getContext())) {
			return;
		}

		// The request is asynchronous; the listener continues the chain into loadNews.
		NNewsFeedsSDK.getInstance().loadChannelList(new NNFHttpRequestListener<NNFChannels>() {
			@Override
			public void onHttpSuccessResponse(NNFChannels nnfChannels) {
				try {
					// A null channels array makes Arrays.asList throw NullPointerException, which
					// the catch below only prints.
					List<NNFChannelInfo> nnfChannelInfos = Arrays.asList(nnfChannels.channels);
					if (!nnfChannelInfos.isEmpty()) {
						NNFChannelInfo selectedChannel = null;
						for (NNFChannelInfo channelInfo : nnfChannelInfos) {
							// The first channel of the recommend type is preferred; if there is
							// none, the first channel in the list is used.
							if (channelInfo.channelType == NNFChannelInfo.CHANNEL_TYPE_RECOMMEND) {
								selectedChannel = channelInfo;
								break;
							}
						}
						if (selectedChannel == null) {
							selectedChannel = nnfChannelInfos.get(0);
						}
						loadNews(selectedChannel);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onHttpErrorResponse(int statusCode, String errorMessage) {
			}
		});

	}

	/**
	 * 加载新闻列表
	 * 
	 * @param channel
	 */
	final void loadNews(NNFChannelInfo channel) {
		NNewsFeedsSDK.getInstance().loadNewsList(channel, new NNFHttpRequestListener<NNFNews>() {
			@Override
			public void onHttpSuccessResponse(NNFNews nnfNews) {
				// The first item that is neither image type 2 nor an "ad" is chosen; if every item
				// is filtered out, no notification is sent.
				if (nnfNews.infos.length > 0) {
					NNFNewsInfo news = null;
					for (NNFNewsInfo info : nnfNews.infos) {
						if (info.imgType != TYPE_LARGER && !"ad".equals(info.infoType)) {
							news = info;
							break;
						}
					}
					if (news != null) {
						loadSucceed(news);
					}
				}
			}

			@Override
			public void onHttpErrorResponse(int statusCode, String errorMessage) {
			}
		});
	}

	/**
	 * Forwards to the NNewsNotificationManager singleton, passing both the display model and the
	 * original news info.
	 */
	public void addToLockScreen(PushModel model, NNFNewsInfo info) {
		NNewsNotificationManager.getInstance().sendNotification(model, info);
	}
}
