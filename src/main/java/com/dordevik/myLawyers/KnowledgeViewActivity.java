/*
 * Shows one knowledge article and lets the user step to its neighbours, toggle a favorite and
 * share it. The incoming NavigateItem gives the first article; updateNavigate sets the neighbour
 * links, draws what is already known and then fetches the full article, which is drawn again when
 * it arrives. Next and previous taps ask KnowledgeListFragment's static NavigateHandler for a new
 * NavigateItem, so that handler is expected to have been set by a row tap before this activity
 * opens. The favorite label is refreshed from the server each time updateView runs while a user is
 * logged in.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevik.activity.MyTitlebar;
import com.dordevik.db.LawSpecDbHelper;
import com.dordevik.helper.AdHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.NavigateItem;
import com.dordevik.helper.RemoteFileHelper;
import com.dordevik.helper.SessionHelper;
import com.dordevik.helper.ShareHelper;
import com.dordevik.model.FavoriteResult;
import com.dordevik.model.ImageAd;
import com.dordevik.model.Knowledge;
import com.dordevik.model.LawSpec;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;

public class KnowledgeViewActivity extends Activity implements View.OnClickListener {
	private ImageView ivAd;

	private MyTitlebar titlebar;

	private TextView txtTitle;
	private TextView txtContent;
	private TextView txtLawSpec;

	private TextView txtMarkCount;
	private TextView txtAuthor;
	private TextView txtTime;
	private TextView txtNaviPrev;
	private TextView txtNaviNext;

	private LinearLayout llProgress;
	private LinearLayout llFavorite;
	private LinearLayout llShare;

	private TextView txtFavorite;

	private ImageView ivLawSpecIcon;

	/**
	 * The article being shown; replaced by navigation and by the detail response, and its identity
	 * is what updateItem compares to drop stale responses.
	 */
	private Knowledge knowledge = null;
	private NavigateItem navigateItem = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 取消activity标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置屏幕显示方向
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 设置屏幕布局
		setContentView(R.layout.activity_knowledge_view);
		initView();
	}

	void initView() {
		titlebar = (MyTitlebar) findViewById(R.id.titlebar);

		ivAd = (ImageView) findViewById(R.id.ivAd);

		ivAd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AdHelper.onClick(ivAd);
			}
		});

		// 数据
		navigateItem = (NavigateItem) AppHelper.getModel(this);
		// The model passed by AppHelper.startActivity is a NavigateItem wrapping the article.
		knowledge = (Knowledge) navigateItem.item;

		// ui
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtContent = (TextView) findViewById(R.id.txtContent);

		txtLawSpec = (TextView) findViewById(R.id.txtLawSpec);

		txtMarkCount = (TextView) findViewById(R.id.txtMarkCount);
		txtTime = (TextView) findViewById(R.id.txtTime);

		txtNaviPrev = (TextView) findViewById(R.id.txtNaviPrev);
		txtNaviNext = (TextView) findViewById(R.id.txtNaviNext);

		txtAuthor = (TextView) findViewById(R.id.txtAuthor);

		ivLawSpecIcon = (ImageView) findViewById(R.id.ivLawSpecIcon);

		llProgress = (LinearLayout) findViewById(R.id.llProgress);

		// 收藏
		llFavorite = (LinearLayout) findViewById(R.id.llFavorite);
		llShare = (LinearLayout) findViewById(R.id.llShare);
		txtFavorite = (TextView) findViewById(R.id.txtFavorite);

		// 设置滚动
		txtContent.setMovementMethod(ScrollingMovementMethod.getInstance());

		// 事件
		txtNaviNext.setOnClickListener(this);
		txtNaviPrev.setOnClickListener(this);

		// 收藏

		llFavorite.setOnClickListener(this);

		// 分享
		llShare.setOnClickListener(this);

		// Without a navigation bar both links are hidden, though their text is still set in
		// updateNavigate.
		if (!navigateItem.hasNaviBar) {
			txtNaviNext.setVisibility(View.GONE);
			txtNaviPrev.setVisibility(View.GONE);
		}

		// 广告
		AdHelper.updateImageAd(ImageAd.EAdType.App知识正文头部, ivAd, R.drawable.kb_view_banner);

		updateNavigate();
	}

	void updateNavigate() {
		// The content stays hidden behind the progress view until the detail response arrives.
		llProgress.setVisibility(View.VISIBLE);
		txtContent.setVisibility(View.GONE);
		// Each link shows the neighbour's Title and is made unclickable when there is no
		// neighbour.
		if (navigateItem.hasPrev) {
			txtNaviPrev.setText(String.format("下一篇: %s",
					((Knowledge) navigateItem.prevItem).Title));
			txtNaviPrev.setClickable(true);
		} else {
			txtNaviPrev.setText("下一篇: <无>");
			txtNaviPrev.setClickable(false);
		}
		if (navigateItem.hasNext) {
			txtNaviNext.setText(String.format("上一篇: %s",
					((Knowledge) navigateItem.nextItem).Title));
			txtNaviNext.setClickable(true);
		} else {
			txtNaviNext.setText("上一篇: <无>");
			txtNaviNext.setClickable(false);
		}
		// The list data is drawn at once; updateItem then replaces it with the full article.
		updateView();
		updateItem();
	}

	void updateItem() {
		// If the user has moved to another article before the response arrives, knowledge no
		// longer matches and the response is ignored.
		final Knowledge requested = knowledge;
		String url = String.format("/V1/Knowledge/Detail/%d", knowledge.ID);
		JsonHelper.load(url, new TypeToken<JsonResult<Knowledge>>() {
		}.getType(), new JsonHandler<Knowledge>() {

			@Override
			public void onSuccess() {
				if (knowledge != requested)
					return;
				knowledge = (Knowledge) JsonResult.Data;
				llProgress.setVisibility(View.GONE);
				txtContent.setVisibility(View.VISIBLE);

				// Paragraph tags become line breaks, for example "<p>a</p><p>b</p>" becomes
				// "a\nb\n"; knowledge.Content itself keeps the tags.
				String content = knowledge.Content.replace("<p>", "").replace(
						"</p>", "\n");

				// Resets the scroll so a newly opened article starts at its top.
				txtContent.scrollTo(0, 0);
				txtContent.setText(content);
				// This redraw also sends the favorite query again, so each article queries it once
				// from updateNavigate and once here.
				updateView();
			}
		});
	}

	void updateView() {
		txtTitle.setText(knowledge.Title);

		txtMarkCount.setText(String.valueOf(knowledge.FavoriteCount));
		txtAuthor.setText(knowledge.UnityUserName);
		txtTime.setText(new SimpleDateFormat("yyyy-M-d")
				.format(knowledge.Time));

		if (knowledge.KnowledgeType == Knowledge.EKnowledgeType.时评) {
			ivLawSpecIcon.setVisibility(View.INVISIBLE);
			txtLawSpec.setVisibility(View.INVISIBLE);
		} else {
			ivLawSpecIcon.setVisibility(View.VISIBLE);
			txtLawSpec.setVisibility(View.VISIBLE);
			// Reset to the default icon and no name before the remote load, so the previous
			// article's are not shown.
			ivLawSpecIcon.setImageResource(R.drawable.base_feature_big1);
			txtLawSpec.setText("");
			if (LawSpecDbHelper.contains(knowledge.TopLawSpecID)) {
				final LawSpec lawSpec = LawSpecDbHelper
						.get(knowledge.TopLawSpecID);
				txtLawSpec.setText(lawSpec.Name);
				// 读取法务专长图标
				RemoteFileHelper.loadImage(lawSpec.Icon,
						new RemoteFileHelper.IImageDownloadListener() {

							@Override
							public Bitmap PrepareImage(Bitmap bmp) {
								return bmp;
							}

							@Override
							public void Done(Bitmap bmp, String fileName) {
								ivLawSpecIcon.setImageBitmap(bmp);
							}
						});
			}
		}

		// 收藏
		if (SessionHelper.isLogin()) {
			String url = String
					.format("/V1/Knowledge/GetHasFavorite?knowledgeID=%d&unityUserID=%s",
							knowledge.ID, SessionHelper.ActiveUser.ID);
			JsonHelper.load(url, new TypeToken<JsonResult<Boolean>>() {
			}.getType(), new JsonHandler<Boolean>() {

				@Override
				public void onSuccess() {
					updateFavorite((Boolean) JsonResult.Data);
				}
			});
		}
	}

	void updateFavorite(boolean hasFavorite) {
		if (hasFavorite) {
			txtFavorite.setText("取消收藏");
		} else {
			txtFavorite.setText("收藏");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtNaviNext:

			// This moves dataIndex in the list fragment, and the returned item becomes the shown
			// article before it is reloaded.
			navigateItem = KnowledgeListFragment.NavigateHandler.onNext();
			knowledge = (Knowledge) navigateItem.item;
			updateNavigate();

			break;

		case R.id.txtNaviPrev:

			navigateItem = KnowledgeListFragment.NavigateHandler.onPrev();
			knowledge = (Knowledge) navigateItem.item;
			updateNavigate();
			break;

		case R.id.llFavorite:
			// 收藏
			SessionHelper.login(new Runnable() {

				@Override
				public void run() {
					String url = String.format(
							"/V1/Knowledge/Favorite/%d", knowledge.ID);
					JsonHelper.load(url,
							new TypeToken<JsonResult<FavoriteResult>>() {
							}.getType(),
							new JsonHandler<FavoriteResult>() {

								@Override
								public void onSuccess() {
									// The new count is drawn by updateView, which also sends the
									// favorite query again.
									knowledge.FavoriteCount = ((FavoriteResult) JsonResult.Data).Count;
									updateView();
									if (((FavoriteResult) JsonResult.Data).Result)
										AppHelper.showInfo("已收藏此知识");
									else
										AppHelper.showInfo("已取消收藏此知识");
									updateFavorite(((FavoriteResult) JsonResult.Data).Result);
								}
							});
				}
			});
			break;
		case R.id.llShare:
			// The shared text is the article's Content as stored, including any paragraph tags,
			// and the link is built from its ID.
			String title = getString(R.string.app_name) + ": "
					+ knowledge.Title;
			String text = knowledge.Content;
			String url = String.format(
					"http://www.lawyers.example/Knowledges/knowledge_%d.html",
					knowledge.ID);

			// share
			ShareHelper.show(this, title, text, url);
			break;
		default:
			break;
		}
	}
}
