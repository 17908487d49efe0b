/*
 * Shows a location-based news feed: a slide header above a pull-to-refresh list, with the area's
 * weather in a title bar. On start it fills the list from rows cached in the local database. A
 * pull-down then either asks the location SDK for a fix and requests page 1 by coordinates, or
 * requests page 1 by a city name read from preferences. Pull-up requests later pages the same way,
 * and each page-1 response replaces the list and is written back to the database on a background
 * thread. The flags loading, hasNewData and forceRefresh and the counters pageIndex, savedPage and
 * totalPages are shared by every request path.
 */
package com.drabetro.cloud.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.ChangeLocalCityActivity;
import com.drabetro.cloud.adapters.NewsAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.base.ReadedItemUtils;
import com.drabetro.cloud.database.ActionRecorder;
import com.drabetro.cloud.database.DbDao;
import com.drabetro.cloud.database.DbManager;
import com.drabetro.cloud.entities.LocalDealEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuListEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewReadedItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.entities.SlideNewsEntity;
import com.drabetro.cloud.listener.ItemPositionEvent;
import com.drabetro.cloud.utils.ImageLoadUtils;
import com.drabetro.cloud.utils.LogUtils;
import com.drabetro.cloud.views.CardSlideNewsView;
import com.drabetro.cloud.views.ChildViewPager;
import com.drabetro.cloud.views.SlideNewsView;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.cytero.librarys.utils.AppUtil;
import com.cytero.librarys.utils.BgTool;
import com.cytero.librarys.utils.StringUtils;
import com.cytero.librarys.utils.TimerUtils;
import com.cytero.librarys.utils.ToastUtils;
import com.cytero.librarys.utils.XmlUtils;
import com.cytero.librarys.views.refresh.PullToRefreshBases;
import com.cytero.librarys.views.refresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import de.greenrobot.event.EventBus;

import io.dcloud.H554B8D4B.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for clicks, touches, flings, list and slide item clicks, and location
 * updates, so all callbacks share the fields below.
 */
public class LocalFragment extends BaseFragment implements GestureDetector.OnGestureListener, View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, CardSlideNewsView.CardSlideItemClickListener,
        ChildViewPager.SlideClickListener, TencentLocationListener {

    protected Context context;
    protected NewsAdapter adapter;
    protected ListView listView;

    private PullToRefreshListView refreshListView;

    /**
     * True while a network request started here is in flight; each load method returns at once
     * while it is set, so two requests never overlap, and finishRefresh clears it.
     */
    private boolean loading;

    /**
     * Set by reloadData before a programmatic refresh; while set, mainHandler skips its final
     * status update, and finishRefresh clears it.
     */
    private boolean forceRefresh;

    /**
     * True once cached database rows have been shown by mainHandler; the first successful network
     * response clears it. While it is false, a failed request rolls pageIndex back to savedPage.
     */
    private boolean hasNewData;

    private RelativeLayout titleLayout;

    /**
     * Page number the next request will ask for, starting at 1. Each successful response adds one,
     * so after page 1 arrives it is 2 and the next pull-up asks for page 2.
     */
    private int pageIndex = 1;

    /**
     * Last pageIndex seen when the server reported a further page; showLoadFailure restores
     * pageIndex to it.
     */
    private int savedPage = 1;

    /**
     * Page count derived from the server total in updatePaging; pull-up stops once pageIndex - 1
     * (pages already loaded) reaches it.
     */
    private int totalPages;

    protected int listId;

    /**
     * Time of the last successful refresh in seconds (not milliseconds), persisted per menu id; 0
     * means never refreshed.
     */
    private long lastUpdateTime = 0;
    protected String pageSource;

    private Button changeCityButton;
    protected MenuChildEntity menuChild;
    /**
     * String form of the menu id; it keys both the stored refresh time and the cached database
     * rows.
     */
    private String menuId;
    private View headerView = null;
    private SlideNewsEntity slideEntity;

    private int pageSize = 20;

    private TencentLocationRequest locationRequest;
    private TencentLocationManager locationManager;
    private String longitude;
    private String latitude;
    private TextView areaNameText;

    private TextView degreesText;
    private TextView weatherText;
    private LinearLayout contentLayout;
    private ImageView weatherIcon;
    private String city;
    private RelativeLayout listContainer;

    private GestureDetector gestureDetector;
    private ImageView loadImage;
    private TextView loadText;
    private ProgressBar loadProgress;
    private DbDao<NewItem> newsDao;
    private DbDao<SlideNewItem> slideDao;

    /**
     * City name read from preferences under "name" in onResume; when non-empty, requests go by
     * city instead of coordinates.
     */
    private String savedCity;
    private Double longitudeValue;
    private Double latitudeValue;
    private TextView locationCityText;
    private OpenCmsClient listRequest;
    private OpenCmsClient refreshRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_local;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The hosting activity serves as context for the database, preferences and image loading.
        context = currentActivity;
        newsDao = new DbDao<NewItem>(context);
        slideDao = new DbDao<SlideNewItem>(context);
        // The menu entry arrives as the serialized "entity" argument; without it, menuId and
        // listId stay unset.
        menuChild = (MenuChildEntity) getArguments().getSerializable("entity");
        if (menuChild != null) {
            menuId = menuChild.getMenuid() + "";
            listId = menuChild.getListid();
        }
        if (getArguments() != null) {
            pageSource = getArguments().getString("pageSource");
        }
    }

    @Override
    protected void afterViewInit() {
        // Registers for EventBus so onEventMainThread receives read-state events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        // Cached rows are only loaded into an empty adapter, so a view rebuilt around an adapter
        // that still holds data does not append them twice.
        if (adapter.getCount() == 0)
            loadFromDb();
        // The stored value is in seconds, hence the multiplication by 1000 before formatting the
        // label.
        lastUpdateTime = XmlUtils.getInstance(context).getKeyLongValue(menuId, 0L);
        if (refreshListView != null) {
            String label = TimerUtils.formatFreshDateTime(lastUpdateTime * 1000);
            refreshListView.setLastUpdatedLabel(label);
        }
        setPermissionCallback(permissionCallback);
        // If checkPerms returns true, the refresh starts after 500 ms; otherwise the callback
        // below starts it once it reports no missing permissions.
        if (checkPerms(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
            refreshListView.doPullRefreshing(true, 500);
        }
    }

    private PermissionCallback permissionCallback = new PermissionCallback() {

        @Override
        public void noPermission(List<String> noPermissions) {
            // An empty list means every requested permission is now held, so the deferred first
            // refresh can start.
            if (noPermissions.size() == 0)
                refreshListView.doPullRefreshing(true, 500);
        }

    };

    @Override
    @SuppressLint("NewApi")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bton_change:
                Intent intent = new Intent(currentActivity, ChangeLocalCityActivity.class);
                // Coordinates are passed only after a location fix; the menu id is sent in both
                // branches.
                if (longitude != null && latitude != null) {
                    intent.putExtra("longitue", longitude);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("strCatID", menuId);
                    startActivity(intent);
                } else {
                    intent.putExtra("strCatID", menuId);
                    startActivity(intent);
                }

                break;
            case R.id.add_load_image:
                // Resetting the stored time makes a later reloadData treat the feed as never
                // refreshed.
                lastUpdateTime = 0;
                showLoading(context.getString(R.string.pushmsg_center_load_more_ongoing_text),
                        R.drawable.loading);
                // A tap on the status image retries page 1 with the current coordinates.
                loadLocalNews();
            default:

                break;
        }
    }

    @Override
    protected void initView(View view) {
        gestureDetector = new GestureDetector(currentActivity, this);
        titleLayout = (RelativeLayout) findView(R.id.ll_local);
        contentLayout = (LinearLayout) findView(R.id.LL_local);
        weatherIcon = (ImageView) findView(R.id.im_weather);
        areaNameText = (TextView) findView(R.id.areaname);
        degreesText = (TextView) findView(R.id.degrees);
        weatherText = (TextView) findView(R.id.weather);
        changeCityButton = (Button) findView(R.id.bton_change);
        changeCityButton.setOnClickListener(this);
        locationCityText = (TextView) findView(R.id.title_location_city);
        BgTool.setTextBgIconTC(currentActivity, locationCityText, R.string.txicon_location);
        refreshListView = (PullToRefreshListView) findView(R.id.newslistview);
        // Pull-up loading is on and loading on scroll is off, so further pages load only on an
        // explicit pull.
        refreshListView.setPullLoadEnabled(true);
        refreshListView.setScrollLoadEnabled(false);
        listView = refreshListView.getRefreshableView();
        refreshListView.setOnRefreshListener(new RefreshListener());
        // Image loading is paused while the list scrolls or flings, to keep scrolling smooth.
        refreshListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));

        // The header is added before setAdapter, which older platform versions require for header
        // views.
        headerView = createHeaderView();
        bindSlideListener();
        listView.addHeaderView(headerView);
        // List touches go to the gesture detector, whose onFling hides or shows the title bar.
        listView.setOnTouchListener(this);
        adapter = createAdapter();
        // An empty drawable as the selector removes the default row highlight.
        listView.setSelector(new BitmapDrawable());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listContainer = (RelativeLayout) findView(R.id.newslistrela);
        loadImage = (ImageView) findView(R.id.add_load_image);
        loadImage.setOnClickListener(this);
        loadProgress = (ProgressBar) findView(R.id.add_load_progress);
        loadText = (TextView) findView(R.id.add_load_text);
        loadText.setText(getString(R.string.pushmsg_center_load_more_ongoing_text));
        loadImage.setVisibility(View.GONE);
    }

    /**
     * The header may be either slide view type; any other view counts as having no slides.
     */
    protected boolean hasSlideItems() {
        if (headerView instanceof SlideNewsView)
            return ((SlideNewsView) headerView).getSlideCount() != 0;
        if (headerView instanceof CardSlideNewsView)
            return ((CardSlideNewsView) headerView).getSlideCount() != 0;
        else
            return false;
    }

    /**
     * Stops the header's auto-play; called when the tab or fragment pauses.
     */
    protected void pauseSlide() {
        if (headerView != null) {
            if (headerView instanceof SlideNewsView) {
                ((SlideNewsView) headerView).stopAutoPlay();
            } else if (headerView instanceof CardSlideNewsView) {
                ((CardSlideNewsView) headerView).stopAutoPlay();
            }
        }
    }

    /**
     * Restarts the header's auto-play; called when the tab or fragment resumes.
     */
    protected void resumeSlide() {
        if (headerView != null) {
            if (headerView instanceof SlideNewsView) {
                ((SlideNewsView) headerView).startAutoPlay();
            } else if (headerView instanceof CardSlideNewsView) {
                ((CardSlideNewsView) headerView).startAutoPlay();
            }
        }
    }

    /**
     * A null entity is passed through to the view, which mainHandler uses to show an empty header.
     */
    protected void showSlides(SlideNewsEntity slideEntity) {
        if (headerView instanceof SlideNewsView) {
            ((SlideNewsView) headerView).bindData(listView, slideEntity);
        } else if (headerView instanceof CardSlideNewsView)
            ((CardSlideNewsView) headerView).bindData(slideEntity);
    }

    /**
     * Returns the slides the header currently holds; openNewsDetail puts them ahead of the list
     * rows.
     */
    protected SlideNewsEntity getCurrentSlideEntity() {
        if (headerView instanceof SlideNewsView)
            return ((SlideNewsView) headerView).getSlideEntity();
        else if (headerView instanceof CardSlideNewsView)
            return ((CardSlideNewsView) headerView).getSlideEntity();
        else
            return null;
    }

    /**
     * Slide taps reach onSlideClick or onCardSlideItemClick depending on the header type.
     */
    protected void bindSlideListener() {
        if (headerView instanceof SlideNewsView)
            ((SlideNewsView) headerView).setSingleTouchListener(this);
        else if (headerView instanceof CardSlideNewsView)
            ((CardSlideNewsView) headerView).setOnCardSlideNewsViewItemClickListener(this);

    }

    /**
     * Overridable hook; this class uses the plain slide view.
     */
    protected View createHeaderView() {
        return new SlideNewsView(context);
    }

    /**
     * Starts with an empty list; rows arrive from the cache or from the network.
     */
    protected NewsAdapter createAdapter() {
        return new NewsAdapter(context, new ArrayList<NewItem>(), listId, listView);
    }

    /**
     * Registers for updates every 5000 ms with cached fixes allowed; onLocationChanged loads the
     * news and stops updates after the first good fix. The locationRequest field is kept for
     * onLocationChanged.
     */
    private void startLocation() {
        locationManager = TencentLocationManager.getInstance(currentActivity);
        locationRequest = TencentLocationRequest.create();
        locationRequest.setRequestLevel(3);
        locationManager.requestLocationUpdates(
                TencentLocationRequest.create().setAllowCache(true).setInterval(5000).setRequestLevel(3),
                this);
    }

    @Override
    public void reloadData() {
        // Refreshes only if more than 300 seconds have passed or none ever happened; for example,
        // a refresh saved at 1000 and a call at 1301 gives 301, so it reloads.
        if (refreshListView != null && ((System.currentTimeMillis() / 1000 - lastUpdateTime > 300) || lastUpdateTime == 0)) {
            forceRefresh = true;
            refreshListView.doPullRefreshing(true, 50);
        }
    }

    @Override
    public void onSlideClick(int position) {
        openNewsDetail(currentActivity, false, position);
    }

    /**
     * Requests page 1 by coordinates and replaces the list; coordinates are null until a fix has
     * arrived.
     */
    private void loadLocalNews() {
        if (!loading) {
            pageIndex = 1;
            loading = true;
            // Site, slider and content ids are sent as strings, or null when the menu entry or its
            // part is missing.
            String siteId = menuChild == null ? null : menuChild.getSiteid() + "";
            String sliderId = menuChild != null && menuChild.getSlider() != null ? menuChild.getSlider().getId() + ""
                    : null;
            String contentId = menuChild != null && menuChild.getContent() != null ? menuChild.getContent().getId() + ""
                    : null;
            listRequest = CTMediaCloudRequest.getInstance().requestNewsLocalListData(menuId, pageIndex, pageSize, siteId, sliderId, contentId, longitude, latitude, MenuListEntity.class,
                    new CmsSubscriber(currentActivity) {
                        @Override
                        public void onSuccess(Object data) {
                            handleEntity((MenuListEntity) data);
                        }

                        @Override
                        public void onFailure(String error) {
                            finishRefresh(false);
                            showLoadFailure(R.string.dataisfail, R.string.load_fail);
                        }

                        public void handleEntity(MenuListEntity arg2) {
                            finishRefresh(true);
                            // Only this path makes the weather area visible; a city reload leaves
                            // it as it is.
                            contentLayout.setVisibility(View.VISIBLE);
                            // Fresh network data supersedes the cached rows, so cache-based paging
                            // no longer applies.
                            if (hasNewData) {
                                hasNewData = false;
                            }
                            if (arg2 != null) {
                                // The one increment per page: the next pull-up asks for the page
                                // after this one.
                                pageIndex++;
                                refreshData(arg2);
                                updatePaging(arg2);
                                String cityloca = arg2.getLocation().getAreaname();
                                String weathers = arg2.getLocation().getWeather();
                                String degrees = arg2.getLocation().getDegrees();
                                String thumb = arg2.getLocation().getThumb();
                                // The weather icon is loaded only when the response gives a
                                // thumbnail URL; the text fields are always overwritten.
                                if (!StringUtils.isEmpty(thumb)) {
                                    ImageLoadUtils.displayImage(context, thumb, weatherIcon, R.drawable.loading_default_bg_1v1,
                                            ImageOptionsUtils.getListOptions(9));
                                }
                                areaNameText.setText(cityloca);
                                degreesText.setText(degrees);
                                weatherText.setText(weathers);
                            }
                            // Called last; with rows or slides present it hides the status
                            // overlay, otherwise it shows the empty-state image.
                            showLoading(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
                        }
                    });
        }
    }

    /**
     * Requests the page in pageIndex by coordinates and appends it; unlike loadLocalNews it does
     * not reset pageIndex.
     */
    private void loadNextPage() {
        if (!loading) {
            loading = true;
            String siteId = menuChild == null ? null : menuChild.getSiteid() + "";
            String sliderId = menuChild != null && menuChild.getSlider() != null ? menuChild.getSlider().getId() + ""
                    : null;
            String contentId = menuChild != null && menuChild.getContent() != null ? menuChild.getContent().getId() + ""
                    : null;
            refreshRequest = CTMediaCloudRequest.getInstance().requestNewsLocalListData(menuId, pageIndex, pageSize, siteId, sliderId, contentId, longitude, latitude, MenuListEntity.class,
                    new CmsSubscriber(currentActivity) {
                        @Override
                        public void onSuccess(Object data) {
                            handleEntity((MenuListEntity) data);
                        }

                        @Override
                        public void onFailure(String error) {
                            finishRefresh(false);
                            showLoadFailure(R.string.dataisfail, R.string.load_fail);
                        }

                        public void handleEntity(MenuListEntity arg2) {
                            finishRefresh(true);
                            if (hasNewData) {
                                hasNewData = false;
                            }
                            if (arg2 != null) {
                                pageIndex++;
                                appendNews(arg2);
                                updatePaging(arg2);
                            }
                            showLoading(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
                        }
                    });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        ActionRecorder.recordClick(currentActivity, arg1);
        openNewsDetail(currentActivity, true, position);
    }

    /**
     * Builds the list shown in the detail screen from the slides first, then the adapter rows, and
     * converts position into an index into it. With 3 slides, a tap on list position 2 (header at
     * 0) gives 2 - 1 + 3 = 4, the second news row; slide taps keep their slide index. With no
     * slide entity, position 2 becomes 1.
     */
    protected void openNewsDetail(Context context, boolean isClickedListView, int position) {
        // Without a network, only a toast is shown and nothing opens.
        if (AppUtil.isNetworkAvailable(currentActivity)) {
            NewsItemEntity newsItemEntity = new NewsItemEntity();
            List<NewItem> list = new ArrayList<NewItem>();
            List<NewItem> dataList = adapter.getDataList();

            if (getCurrentSlideEntity() != null && getCurrentSlideEntity().getLists() != null) {
                List<NewItem> slideList = new ArrayList<NewItem>();
                for (SlideNewItem slideNewItem : getCurrentSlideEntity().getLists()) {
                    slideList.add(ActivityUtils.slideNewItemToNewItem(slideNewItem));
                }
                // list positions are shifted by the header view, slides come first
                if (isClickedListView) {
                    position = position - 1 + slideList.size();
                }
                list.addAll(slideList);
            } else {
                --position;
            }
            list.addAll(dataList);
            newsItemEntity.setPosition(position);
            newsItemEntity.setLists(list);
            NewItem entity = list.get(position);
            // The root menu id and page source are set on the opened item before it is handed to
            // the detail activity.
            entity.setRootMenuId(menuChild.getParentid());
            int modeID = entity.getAppid();
            Bundle bundle = new Bundle();
            bundle.putSerializable("entity", newsItemEntity);
            entity.setPageSource(pageSource);
            ActivityUtils.startNewsDetailActivity(this.context, modeID, new Intent(), bundle, entity, true);
        } else {
            ToastUtils.show(this.context, this.context.getString(R.string.nonet));
        }
    }

    /**
     * Clears loading and forceRefresh and ends both pull indicators, so both success and failure
     * leave the list ready for the next pull; only success saves the refresh time.
     */
    private void finishRefresh(boolean setTime) {
        loading = false;
        forceRefresh = false;
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
        if (setTime)
            saveRefreshTime();
    }

    /**
     * Only the state text and image are used; the first argument is not read. The rollback applies
     * only when no cached rows are shown.
     */
    private void showLoadFailure(int showTxtID, int StateID) {
        showLoading(context.getString(StateID), R.drawable.loading_cup);
        if (!hasNewData)
            pageIndex = savedPage;
    }

    /**
     * Records paging when another page exists, otherwise tells the list there is nothing more. For
     * a total of 45 with pageSize 20: 45 % 20 = 5, so totalPages = 45 / 20 + 1 = 3; a total of 40
     * gives 2.
     */
    private void updatePaging(MenuListEntity arg2) {
        if (arg2.getList() != null && arg2.getList().isNextpage()) {
            savedPage = pageIndex;
            totalPages = arg2.getList().getTotal()
                    % pageSize == 0 ? arg2.getList().getTotal() / pageSize
                    : arg2.getList().getTotal() / pageSize + 1;
        } else {
            refreshListView.setHasMoreData(false);
        }
    }

    /**
     * Marks already-read items through AppUtil before appending, so read state shows on the new
     * rows.
     */
    private void appendNews(MenuListEntity arg2) {
        if (arg2.getList() != null && arg2.getList().getLists() != null) {
            List<NewItem> mNewItemList = arg2.getList().getLists();
            mNewItemList = AppUtil.setReadedProperty(context, mNewItemList);
            adapter.appendData(mNewItemList);
        }
    }

    /**
     * Replaces the slides and, when the response has a list, the adapter rows; a response without
     * a list leaves the old rows. Both lists are then cached, with null for a missing part.
     */
    private void refreshData(MenuListEntity arg2) {
        slideEntity = arg2.getSlide();
        showSlides(slideEntity);
        if (arg2.getList() != null && arg2.getList().getLists() != null) {
            adapter.clearData();
            List<NewItem> mNewItemList = arg2.getList().getLists();
            adapter.appendData(mNewItemList);
            AppUtil.setReadedProperty(context, mNewItemList);
        }
        saveToDb(arg2.getList() == null ? null : arg2.getList().getLists(), slideEntity == null ? null : slideEntity.getLists());

    }

    /**
     * The label uses milliseconds while the stored value is seconds, matching what afterViewInit
     * and reloadData read.
     */
    private void saveRefreshTime() {
        String label = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        lastUpdateTime = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(context).saveKey(menuId, lastUpdateTime);
        refreshListView.setLastUpdatedLabel(label);
    }

    @Override
    public void onCardSlideItemClick(int position) {
        openNewsDetail(currentActivity, false, position);
    }

    /**
     * Cancels both pending requests, stops location updates, ends pull indicators and clears the
     * stored city, so the next instance starts from coordinates again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        cancelApiRequest(listRequest);
        cancelApiRequest(refreshRequest);
        // a fix that never came leaves the location listener registered
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        loading = false;
        if (refreshListView != null) {
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
        }
        XmlUtils.getInstance(currentActivity).removeKey("name");
    }

    @SuppressLint("HandlerLeak")
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Tracks whether anything was shown from the cache; if nothing was, the loading
            // spinner stays up for the network request.
            boolean isneesGone = false;
            if (msg.obj != null) {
                LocalDealEntity mNewsDealEntity = (LocalDealEntity) msg.obj;
                if (mNewsDealEntity.getSlidesItem() != null) {
                    if (headerView != null) {
                        SlideNewsEntity slideNews = new SlideNewsEntity();
                        slideNews.setLists(mNewsDealEntity.getSlidesItem());
                        showSlides(slideNews);
                        isneesGone = true;
                    }
                } else {
                    if (headerView != null) {
                        showSlides(null);
                    }
                }
                if (mNewsDealEntity.getNewsItem() != null && mNewsDealEntity.getNewsItem().size() > 0) {
                    List<NewItem> mNewItemList = mNewsDealEntity.getNewsItem();
                    mNewItemList = AppUtil.setReadedProperty(context, mNewItemList);
                    adapter.appendData(mNewItemList);
                    // A cached list of a full page (20 or more rows) moves pageIndex forward so a
                    // later pull-up does not ask for the page already shown.
                    if (mNewItemList.size() >= pageSize) {
                        pageIndex++;
                    }
                    // Marks that the visible rows came from the cache.
                    hasNewData = true;
                    isneesGone = true;
                }
                if (isneesGone == false) {
                    showLoading(context.getString(R.string.pushmsg_center_load_more_ongoing_text),
                            R.drawable.loading);
                } else if (!forceRefresh)
                    showLoading(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);

            } else {
                showLoading(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
            }
        }

    };

    /**
     * Writes both lists on a fresh HandlerThread that quits after its single message. Each list's
     * first item, tagged with the menu id, is passed to delete before every item is inserted with
     * that id.
     */
    private void saveToDb(final List<NewItem> newsItem, final List<SlideNewItem> slidesItem) {
        HandlerThread handlerThread = new HandlerThread("save");
        handlerThread.start();
        Handler saveHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (slidesItem != null && slidesItem.size() > 0) {
                    slidesItem.get(0).setMenuID(Integer.parseInt(menuId));
                    DbManager.getInstance(context).delete(slideDao, slidesItem.get(0));
                    for (int i = 0; i < slidesItem.size(); i++) {
                        SlideNewItem slideItem = slidesItem.get(i);
                        slideItem.setMenuID(Integer.valueOf(menuId));
                        DbManager.getInstance(context).insert(slideDao, slideItem);
                    }
                }
                if (newsItem != null && newsItem.size() > 0) {
                    newsItem.get(0).setMenuID(Integer.parseInt(menuId));
                    DbManager.getInstance(context).delete(newsDao, newsItem.get(0));
                    for (int i = 0; i < newsItem.size(); i++) {
                        NewItem newItem = newsItem.get(i);
                        newItem.setMenuID(Integer.valueOf(menuId));
                        // thumbnails are stored as one "$"-separated string
                        if (newItem.getThumbs() != null && newItem.getThumbs().size() > 0) {
                            StringBuffer sb = new StringBuffer();
                            for (int j = 0; j < newItem.getThumbs().size(); j++) {
                                sb.append(newItem.getThumbs().get(j));
                                if (j != newItem.getThumbs().size() - 1) {
                                    sb.append("$");
                                }
                            }
                            newItem.setImages(sb.toString());
                        }
                        DbManager.getInstance(context).insert(newsDao, newItem);
                    }
                }
                handlerThread.quit();
            }
        };
        saveHandler.sendEmptyMessage(1);
    }

    /**
     * Shows the spinner, then on a one-shot HandlerThread queries the slides and news tables for
     * rows with this menu id and posts them to mainHandler for display.
     */
    private void loadFromDb() {
        showLoading(context.getString(R.string.pushmsg_center_load_more_ongoing_text),
                R.drawable.loading);
        HandlerThread handlerThread = new HandlerThread("query");
        handlerThread.start();
        Handler queryHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                List<SlideNewItem> slidesItem = DbManager.getInstance(context).query(slideDao, SlideNewItem.class, "slides",
                        " where menuID=?", new String[]{menuId.trim()});
                List<NewItem> newsItem = DbManager.getInstance(context).query(newsDao, NewItem.class, "news",
                        " where menuID=?", new String[]{menuId.trim()});
                LocalDealEntity mNewsDealEntity = new LocalDealEntity(slidesItem, newsItem);
                mainHandler.obtainMessage(1, mNewsDealEntity).sendToTarget();
                handlerThread.quit();
            }
        };
        queryHandler.sendEmptyMessage(1);
    }

    /**
     * When any row or slide is present the status overlay is hidden whatever the arguments;
     * otherwise R.drawable.loading shows the progress bar and any other resource shows that image
     * with the text.
     */
    private void showLoading(String txt, int resourceID) {
        if (hasContent()) {
            listContainer.setVisibility(View.GONE);
        } else {
            listContainer.setVisibility(View.VISIBLE);
            if (resourceID == R.drawable.loading) {
                loadProgress.setVisibility(View.VISIBLE);
                loadImage.setVisibility(View.GONE);
            } else {
                loadImage.setVisibility(View.VISIBLE);
                loadProgress.setVisibility(View.GONE);
                loadImage.setImageResource(resourceID);
            }
            loadText.setText(txt);
        }

    }

    private boolean hasContent() {
        return adapter != null && (adapter.getCount() > 0 || hasSlideItems());
    }

    /**
     * EventBus delivers this on the main thread; the position indexes the adapter rows only, not
     * the slides. An item whose content id is not yet recorded as read is saved, marked read and
     * redrawn.
     */
    public void onEventMainThread(ItemPositionEvent mPostionEvent) {
        NewItem Item = adapter.getDataList().get(mPostionEvent.position);
        if (!ReadedItemUtils.getInstance().getAllReadStrings(context).contains(Item.getContentid())) {
            ActionRecorder.saveReadedItem(context, new NewReadedItem(Item.getContentid(), 1));
            Item.setIsReaded(1);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same as loadLocalNews but sends savedCity instead of coordinates, and does not load the
     * weather icon.
     */
    public void reloadByCity() {
        if (!loading) {
            pageIndex = 1;
            loading = true;
            String siteId = menuChild == null ? null : menuChild.getSiteid() + "";
            String sliderId = menuChild != null && menuChild.getSlider() != null ? menuChild.getSlider().getId() + ""
                    : null;
            String contentId = menuChild != null && menuChild.getContent() != null ? menuChild.getContent().getId() + ""
                    : null;
            listRequest = CTMediaCloudRequest.getInstance().requestNewsLocalListData(menuId, pageIndex, pageSize, siteId, sliderId, contentId, savedCity, MenuListEntity.class,
                    new CmsSubscriber(currentActivity) {
                        @Override
                        public void onSuccess(Object data) {
                            handleEntity((MenuListEntity) data);
                        }

                        @Override
                        public void onFailure(String error) {
                            finishRefresh(false);
                            showLoadFailure(R.string.dataisfail, R.string.load_fail);
                        }

                        public void handleEntity(MenuListEntity arg2) {
                            finishRefresh(true);
                            if (hasNewData) {
                                hasNewData = false;
                            }
                            if (arg2 != null) {
                                pageIndex++;
                                refreshData(arg2);
                                updatePaging(arg2);
                                String cityloca = arg2.getLocation().getAreaname();
                                String weathers = arg2.getLocation().getWeather();
                                String degrees = arg2.getLocation().getDegrees();
                                areaNameText.setText(cityloca);
                                degreesText.setText(degrees);
                                weatherText.setText(weathers);
                            }
                            showLoading(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
                        }
                    });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Lets the gesture detector see every list touch so onFling can toggle the title bar.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true from onDown lets the detector follow the gesture through to onFling.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    // swiping up hides the title bar, swiping down shows it again
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only a vertical travel of more than 100 pixels counts; a minimum velocity of 0 accepts
        // any nonzero speed. For example, from y 500 to y 350 is 150 upward, which hides a visible
        // title bar.
        if (e1 != null && e2 != null) {
            final int FLING_MIN_DISTANCE = 100, FLING_MIN_VELOCITY = 0;
            if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_MIN_VELOCITY
                    && titleLayout.getVisibility() == View.VISIBLE) {
                titleLayout.setVisibility(View.GONE);
                return true;
            } else if (e2.getY() - e1.getY() > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_MIN_VELOCITY
                    && titleLayout.getVisibility() == View.GONE) {
                titleLayout.setVisibility(View.VISIBLE);
                return true;
            }
        }
        return false;
    }

    private class RefreshListener implements PullToRefreshBases.OnRefreshListener<ListView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
            // With no chosen city the feed waits for a location fix, and onLocationChanged then
            // requests page 1.
            if (TextUtils.isEmpty(savedCity)) {
                startLocation();
            } else {
                reloadByCity();
            }
            titleLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
            // pageIndex above 1 means at least one page or a full cached page has been loaded.
            if (pageIndex > 1) {
                if (hasNewData && savedCity.equals(city)) {
                    loadNextPage();
                } else if (pageIndex - 1 < totalPages) {
                    if (!"".equals(savedCity)) {
                        loadMoreByCity();
                    } else {
                        loadNextPage();
                    }
                } else {
                    // Nothing left to load: ends both indicators and disables further pull-up.
                    loading = false;
                    refreshListView.onPullDownRefreshComplete();
                    refreshListView.onPullUpRefreshComplete();
                    refreshListView.setHasMoreData(false);
                }
            } else {
                // Nothing loaded yet, so a pull-up fetches page 1 by coordinates.
                if (currentActivity != null)
                    loadLocalNews();
            }
        }

    }

    /**
     * Requests the page in pageIndex by savedCity and appends it; unlike the other paths it does
     * not update the status overlay afterwards.
     */
    public void loadMoreByCity() {
        if (!loading) {
            loading = true;
            String siteId = menuChild == null ? null : menuChild.getSiteid() + "";
            String sliderId = menuChild != null && menuChild.getSlider() != null ? menuChild.getSlider().getId() + ""
                    : null;
            String contentId = menuChild != null && menuChild.getContent() != null ? menuChild.getContent().getId() + ""
                    : null;
            refreshRequest = CTMediaCloudRequest.getInstance().requestNewsLocalListData(menuId, pageIndex, pageSize, siteId, sliderId, contentId, savedCity, MenuListEntity.class,
                    new CmsSubscriber(currentActivity) {
                        @Override
                        public void onSuccess(Object data) {
                            handleEntity((MenuListEntity) data);
                        }

                        @Override
                        public void onFailure(String error) {
                            finishRefresh(false);
                            showLoadFailure(R.string.dataisfail, R.string.load_fail);
                        }

                        public void handleEntity(MenuListEntity arg2) {
                            finishRefresh(true);
                            if (hasNewData) {
                                hasNewData = false;
                            }
                            if (arg2 != null) {
                                pageIndex++;
                                appendNews(arg2);
                                updatePaging(arg2);
                            }
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The city chosen on the change-city screen is read from preferences on every resume, so
        // returning from that screen reloads by it.
        savedCity = XmlUtils.getInstance(currentActivity).getKeyStringValue("name", "");
        if (!savedCity.isEmpty()) {
            reloadByCity();
        }
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        // Errors other than network failure are ignored and updates continue.
        if (error == TencentLocation.ERROR_OK) {
            longitudeValue = location.getLongitude();
            latitudeValue = location.getLatitude();
            // Coordinates are kept as strings because the request API takes them in that form.
            longitude = Double.toString(longitudeValue);
            latitude = Double.toString(latitudeValue);
            LogUtils.debug("f_long ", longitude);
            LogUtils.debug("f_lat ", latitude);
            city = location.getCity();
            if (longitude == null || latitude == null) {
                TencentLocationRequest.copy(locationRequest, locationRequest);
            } else {
                // A fix loads page 1 by the new coordinates and shows the status image and
                // progress bar.
                loadLocalNews();
                loadImage.setVisibility(View.VISIBLE);
                loadProgress.setVisibility(View.VISIBLE);
            }
            // Only a successful fix (or onDestroy) stops updates. On a network error a toast is
            // shown and the listener stays registered for the next update.
            locationManager.removeUpdates(this);
        } else if (error == TencentLocation.ERROR_NETWORK) {
            ToastUtils.show(currentActivity, currentActivity.getString(R.string.network_error));
        }

    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {

    }

    @Override
    public void onTabPauseFragment() {
        // Pausing the tab also stops slide auto-play so it does not run off-screen.
        super.onTabPauseFragment();
        pauseSlide();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        pauseSlide();
    }

    @Override
    public void onTabResumeFragment() {
        // Resuming the tab restarts slide auto-play.
        super.onTabResumeFragment();
        resumeSlide();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        resumeSlide();
    }
}
