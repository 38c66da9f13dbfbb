/*
 * Lists knowledge articles in a paged, searchable list whose server query depends on the list
 * type, keyword, knowledge type and speciality ID. MyListViewHelper asks getListViewItems for each
 * page and getListViewRowView for each row; row pictures come from the local speciality table and
 * remote files. Tapping a row logs in, opens KnowledgeViewActivity and publishes a navigation
 * handler in a static field so that activity can step through this fragment's loaded items by
 * dataIndex. Deleting a row, where allowed, asks the server first and removes the row only on
 * success; 知识堂 data events trigger a refresh.
 */
package com.dordevik.myLawyers;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevik.activity.MyFragmentPager;
import com.dordevik.activity.MyListView;
import com.dordevik.activity.MyListViewHelper;
import com.dordevik.activity.MySearchBar;
import com.dordevik.db.LawSpecDbHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.DataUpdateHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.ImageHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.NavigateItem;
import com.dordevik.helper.NavigateItemHandler;
import com.dordevik.helper.NavigateItemHelper;
import com.dordevik.helper.PostDataHelper;
import com.dordevik.helper.RemoteFileHelper;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.Knowledge;
import com.dordevik.model.LawSpec;
import com.dordevik.model.NullResult;
import com.dordevik.model.PList;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Suppressed because the fragment keeps a constructor with arguments; that constructor also
 * saves type in the fragment's arguments, so a fragment rebuilt by the system reads it back.
 */
@SuppressLint("ValidFragment")
public class KnowledgeListFragment extends Fragment implements
		MyListViewHelper.ListViewHolder, MyListViewHelper.OnItemDeleteListener, MyFragmentPager.FragmentFragment {

	/**
	 * Static, so the detail activity can step through the list it was opened from (set on a row tap).
	 */
	public static NavigateItemHandler NavigateHandler = null;
	/**
	 * Per-fragment handler, copied into the static NavigateHandler only when a row of this
	 * fragment is tapped, so the detail activity follows the list last tapped.
	 */
	private NavigateItemHandler navigateHandler;

	/**
	 * The ordinal of each constant is posted as "type" in getListViewItems, so reordering or
	 * inserting constants changes the values the server receives.
	 */
	public enum EType 
	{
		默认, 
		客户_我关注的知识堂, 
		律师_我发布的知识堂, 
		律师_被关注的知识堂,
		全部_指定律师,
		法务专长;
	};

	private DataUpdateHelper dataUpdateHelper;
	private MyListViewHelper<Knowledge> listViewHelper;
	private MySearchBar searchBar;
	private EType type = EType.默认;

	/**
	 * Position of the item shown in the detail activity; set on a row tap and moved by one by
	 * onNext and onPrev.
	 */
	private int dataIndex = 0;
	
	/**
	 * keyword, knowledgeType and lawSpecID are posted with every page request whatever the type;
	 * lawSpecID stays 0 until searchByLawSpec sets it.
	 */
	private String keyword = "";
	private Knowledge.EKnowledgeType knowledgeType = Knowledge.EKnowledgeType.实务;
	private int lawSpecID;

	public KnowledgeListFragment() {
	}

	public KnowledgeListFragment(EType type) {
		this.type = type;
		Bundle args = new Bundle();
		args.putSerializable("type", type);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment built without arguments keeps 默认.
		if (getArguments() != null)
			type = (EType) getArguments().getSerializable("type");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_knowledge_list, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView calls getView(), which is only set after onCreateView has returned.
		initView();
	}

	void initView() {
		searchBar = (MySearchBar) getView().findViewById(R.id.searchBar);
		final MyListView listView = (MyListView) getView().findViewById(R.id.listView);
		if (type == EType.律师_我发布的知识堂) 
		{
			listView.setAllowDelete(true);
		}
		listViewHelper = new MyListViewHelper<Knowledge>(this,
				listView);	
		listViewHelper.setOnItemClickListener(new MyListViewHelper.OnItemClickListener() {
			
			@Override
			public void onItemClick(int listViewID, Object rowItem, int rowIndex,
					View view) {
				// The Runnable reads dataIndex when it runs, after any login, not the rowIndex
				// captured here.
				dataIndex = rowIndex;
				NavigateHandler = navigateHandler;
				SessionHelper.login(new Runnable() {
					
					@Override
					public void run() {
						List<Knowledge> items = listViewHelper.getDataItems();
						AppHelper.startActivity(getActivity(),
								KnowledgeViewActivity.class, NavigateItemHelper.getItem(items, dataIndex));
					}
				});
					
			}
		});
		
		listViewHelper.setOnItemDeleteListener(this);
		
		listViewHelper.setOnQueryItemDeleteListener(new MyListView.OnQueryItemDeleteListener() {
			
			@Override
			public boolean onQueryItemDelete(int listViewId, Object rowItem) {
				Knowledge kb = (Knowledge) rowItem;
				// Returning false refuses the delete, so items in status 已通过 cannot be deleted
				// from the list.
				return kb.Status != Knowledge.EKnowledgeStatus.已通过;
			}
		});
		
		// 知识堂
		navigateHandler = new NavigateItemHandler() {
			
			@Override
			public NavigateItem onNext() {
				// The index moves before the lookup: from row 3, onNext reads row 4 and a
				// following onPrev reads row 3 again.
				dataIndex++;
				return NavigateItemHelper.getItem(listViewHelper.getDataItems(), dataIndex);
			}
			
			@Override
			public NavigateItem onPrev() {
				dataIndex--;
				return NavigateItemHelper.getItem(listViewHelper.getDataItems(), dataIndex);
			}
		};
		
		// Typed lists load at once; a 默认 list shows nothing and hides its search bar until
		// search() or searchByLawSpec() starts a refresh.
		if (type != EType.默认) 
		{
			updateView();
		}
		else 
		{
			searchBar.setVisibility(View.GONE);
		}
		
		// Created after listViewHelper exists, because its callback refreshes the list; it is
		// unbound in onDestroy and forwarded onStart.
		dataUpdateHelper = new DataUpdateHelper(this, new DataUpdateHelper.OnDataUpdate() {
			
			@Override
			public void onUpdate(EDataEvent dataEvent) {
				listViewHelper.startRefresh();
			}
		});
		dataUpdateHelper.bind(EDataEvent.知识堂);
	}

	public void search(String keyword) 
	{
		// Searching switches to 默认, so later pages post the 默认 ordinal and this keyword, while
		// knowledgeType and lawSpecID keep their last values.
		this.type = EType.默认;
		this.keyword = keyword;
		listViewHelper.startRefresh();
	}
	
	public void searchByLawSpec(Knowledge.EKnowledgeType knowledgeType,int lawSpecID) 
	{
		// The keyword is left as it was and is still posted with the speciality filter.
		this.type = EType.法务专长;
		this.knowledgeType=knowledgeType;
		this.lawSpecID = lawSpecID;
		listViewHelper.startRefresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null when the view was never created, since initView is the only place it is set.
		if (dataUpdateHelper != null)
			dataUpdateHelper.unbind(this);
	}

	void updateView() {
		// Each call installs a new handler and starts a refresh, whether it comes from initView or
		// from the first onPageSelected.
		searchBar.setOnSearchHandler(new MySearchBar.SearchHandler() {

			@Override
			public void onSearch(String keyword) {
				KnowledgeListFragment.this.keyword = keyword;						
				listViewHelper.startRefresh();
			}

			@Override
			public void onSearchCancel() {
				listViewHelper.startRefresh();
			}

		});
		listViewHelper.startRefresh();
	}

	@Override
	public void onPageSelected(MyFragmentPager fragmentPager, boolean first) {
		if (first)
			updateView();
	}

	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	static class Holder 
	{
		TextView txtStatus;
		
		TextView txtTitle;
		ImageView ivLawSpecImage;

		TextView txtMarkCount;
		TextView txtTime;

		ImageView ivLawSpecIcon;
		TextView txtLawSpec;
	}

	@Override
	public View getListViewRowView(int listViewID, Object rowItem,
			int rowIndex, View view) {
			try {

				final Holder hold;
				if (view == null) {
					hold = new Holder();
					view = View.inflate(getActivity(),
							R.layout.activity_knowledge_item, null);

					hold.txtStatus=(TextView) view.findViewById(R.id.txtStatus);
					hold.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
					hold.txtMarkCount = (TextView) view
							.findViewById(R.id.txtMarkCount);
					hold.txtTime = (TextView) view.findViewById(R.id.txtTime);

					hold.ivLawSpecImage = (ImageView) view
							.findViewById(R.id.ivLawSpecImage);
					hold.ivLawSpecIcon = (ImageView) view
							.findViewById(R.id.ivLawSpecIcon);
					hold.txtLawSpec = (TextView) view
							.findViewById(R.id.txtLawSpec);

					view.setTag(hold);
				} else {
					hold = (Holder) view.getTag();
				}

				final Knowledge knowledge = (Knowledge) rowItem;
				
				// The status text is shown only in the 律师_我发布的知识堂 list; other lists hide it.
				if (type == EType.律师_我发布的知识堂) 
				{
						hold.txtStatus.setVisibility(View.VISIBLE);
						hold.txtStatus.setText(knowledge.Status.toString());
				}
				else 
				{
					hold.txtStatus.setVisibility(View.GONE);
				}

				hold.txtTitle.setText(knowledge.Title);
				hold.txtMarkCount.setText(String.valueOf(knowledge.FavoriteCount));
				// Month and day have no leading zeros.
				hold.txtTime.setText(new SimpleDateFormat("yyyy-M-d")
						.format(knowledge.Time));


				// A speciality ID not in the local database gets the default picture. A late picture
				// for a recycled row's earlier item is ignored.
				hold.ivLawSpecImage.setTag(knowledge);
				hold.ivLawSpecIcon.setTag(knowledge);
				// The large picture uses the speciality's Image; the small icon below uses its
				// Icon.
				if (LawSpecDbHelper.contains(knowledge.TopLawSpecID)) 
				{
					LawSpec lawSpec = LawSpecDbHelper.get(knowledge.TopLawSpecID);	

					RemoteFileHelper.loadImage(lawSpec.Image,
							hold.ivLawSpecImage,
							new RemoteFileHelper.IImageDownloadListener() {

								@Override
								public Bitmap PrepareImage(Bitmap bmp) {
									return bmp;
								}
								@Override
								public void Done(Bitmap bmp, String fileName) {
									if (hold.ivLawSpecImage.getTag() == knowledge)
										hold.ivLawSpecImage
												.setImageBitmap(bmp);
								}
							});
				} 
				else 
				{
					hold.ivLawSpecImage.setImageBitmap(ImageHelper
							.getResource(R.drawable.kb_item_image));
				}
				
				// A 时评 article hides both the speciality icon and name.
				if(knowledge.KnowledgeType==Knowledge.EKnowledgeType.时评)
				{
					hold.ivLawSpecIcon.setVisibility(View.GONE);
					hold.txtLawSpec.setVisibility(View.GONE);	
				}
				else
				{
					hold.ivLawSpecIcon.setVisibility(View.VISIBLE);
					hold.txtLawSpec.setVisibility(View.VISIBLE);	
				
					// When the speciality is unknown the icon is reset and the name is cleared,
					// so a recycled row keeps neither.
					hold.txtLawSpec.setText("");
					if (LawSpecDbHelper
							.contains(knowledge.TopLawSpecID)) {

						final LawSpec lawSpec = LawSpecDbHelper
								.get(knowledge.TopLawSpecID);
						hold.txtLawSpec.setText(lawSpec.Name);
						// 读取法务专长图标
						RemoteFileHelper.loadImage(lawSpec.Icon,
								new RemoteFileHelper.IImageDownloadListener() {

									@Override
									public Bitmap PrepareImage(Bitmap bmp) {
										return bmp;
									}

									@Override
									public void Done(Bitmap bmp, String fileName) {
										if (hold.ivLawSpecIcon.getTag() == knowledge)
											hold.ivLawSpecIcon
													.setImageBitmap(bmp);

									}
								});
					
					} 
					else 
					{
						hold.ivLawSpecIcon.setImageBitmap(ImageHelper
								.getResource(R.drawable.base_feature_big1));
					}
				}
				
			} catch (Exception ex) {
				// The error is reported and the row view is still returned.
				AppHelper.handleError(ex.toString());
			}
		return view;
	}

	@Override
	public void getListViewItems(int listViewID, int pageIndex,
			final MyListViewHelper.DataCallback callback) 
	{
		// Pages are requested by pageIndex from MyListViewHelper; both enums are sent as their
		// ordinals.
		String url = "/V2/Knowledge/List";
		
		PostDataHelper postDataHelper = PostDataHelper.create()
				.add("keyword", keyword)
				.add("knowledgeType", knowledgeType.ordinal())
				.add("pageIndex", pageIndex)
				.add("type", type.ordinal())
				.add("lawSpecID", lawSpecID);
			
		
		JsonHelper.post(url, postDataHelper.get(),
				new TypeToken<JsonResult<PList<Knowledge>>>() {
				}.getType(),
				new JsonHandler<PList<Knowledge>>() {

					@Override
					public void onSuccess() {
						// The whole parsed result, which includes the page list, is handed back to
						// the list helper.
						callback.setData(JsonResult);
					}

				});
	}

	@Override
	public void onItemDelete(int listViewId, final Object rowItem, int rowIndex, View view) 
	{
		Knowledge kb=(Knowledge) rowItem;
		// The row leaves the list only after the server reports success; a failed request leaves
		// it in place.
		String url= String.format("/V1/Knowledge/Delete?id=%d",kb.ID);
		JsonHelper.load(url,new TypeToken<JsonResult<NullResult>>(){}.getType(),new JsonHandler<NullResult>() {

			@Override
			public void onSuccess() {
				listViewHelper.remove(rowItem);
			}
			
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Null until initView has run.
		if (dataUpdateHelper != null)
			dataUpdateHelper.onStart();
	}
}
