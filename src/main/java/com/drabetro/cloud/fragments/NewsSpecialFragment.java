/*
 * Shows a special-topic page as a pull-to-refresh list whose header holds a top area (single
 * image, slide carousel or video player), a description and a tag grid, followed by each tag's
 * heading row and its news rows. afterViewInit first fills the list from the local database on a
 * background thread (loadLocalData, then dbHandler), then starts a pull refresh that requests the
 * topic from the CMS (requestSpecialData, then bindSpecialData). The network path redraws the same
 * views and writes the result back to the database on another background thread. Both paths fill
 * the shared newsItems, tagNames, tagPositions, slideList, specialType and share fields, and both
 * pass the share fields to the host activity through SpecialInfoListener. Row and slide clicks
 * open the detail screen over one joined list, and video, full-screen and lifecycle events are
 * routed to the single TvExoplayerView.
 */
package com.drabetro.cloud.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.adapters.NewsListAdapter;
import com.drabetro.cloud.adapters.TagGridAdapter;
import com.drabetro.cloud.stats.StatsTracker;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.base.ReadedItemUtils;
import com.drabetro.cloud.database.ActionRecorder;
import com.drabetro.cloud.database.DbDao;
import com.drabetro.cloud.database.DbManager;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewReadedItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.entities.SpecialEntity;
import com.drabetro.cloud.entities.SpecialItemListEntity;
import com.drabetro.cloud.entities.SpecialLocalDealEntity;
import com.drabetro.cloud.entities.SpecialNewsEntity;
import com.drabetro.cloud.entities.SpecialSlideEntity;
import com.drabetro.cloud.utils.LogUtils;
import com.drabetro.cloud.utils.ScreenUtils;
import com.drabetro.cloud.views.ChildViewPager;
import com.drabetro.cloud.views.SpecialTopView;
import com.drabetro.cloud.views.TvExoplayerView;
import com.drabetro.common.EBVideoPlayStatusEntity;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.drabetro.share.onekey.ShareSDKUtils;
import com.cytero.librarys.utils.AppUtil;
import com.cytero.librarys.utils.StringUtils;
import com.cytero.librarys.utils.TimerUtils;
import com.cytero.librarys.utils.ToastUtils;
import com.cytero.librarys.utils.XmlUtils;
import com.cytero.librarys.views.refresh.PullToRefreshBases;
import com.cytero.librarys.views.refresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;
import io.dcloud.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：专题栏目界面
 */
public class NewsSpecialFragment extends BaseFragment implements AdapterView.OnItemClickListener, ChildViewPager.SlideClickListener
{

    /**
     * The inner list of refreshListView; its header view shifts row positions by
     * getHeaderViewsCount, which openNewsDetail and TagClickListener take into account.
     */
    private ListView listView;
    private PullToRefreshListView refreshListView;
    /**
     * addLoadImage, addLoadProgress and addLoadText make up the empty-state placeholder inside
     * listContainer; showPlaceholder shows either the spinner or the image, and the image also
     * acts as a retry button.
     */
    private ImageView addLoadImage;
    private ProgressBar addLoadProgress;
    private TextView addLoadText;
    private RelativeLayout bigImageContainer, listContainer, topContainer;
    /**
     * startTime is set when network data is bound and is used on destroy to report stay time;
     * lastRefreshTime is in seconds, stored under specialId, and is multiplied by 1000 before it
     * is formatted as a label.
     */
    private long startTime, lastRefreshTime;
    private ImageView topImage;
    private TvExoplayerView videoPlayer;
    /**
     * Starts empty, so the first type-3 network result always differs and creates a player; a
     * later network result with the same stream keeps the running player.
     */
    private String streamUrl = "";
    /**
     * Set when the fragment pauses; onFragmentResume restarts the player only when it was playing
     * at that moment. It starts as true.
     */
    private boolean wasPlaying = true;
    private NewsListAdapter newsAdapter;

    /**
     * The flat list given to newsAdapter: for each tag, one NewItem holding only the tag as its
     * title, then that tag's news items.
     */
    private List<NewItem> newsItems;
    /**
     * tagNames holds every tag in list order; with eight or more tags, visibleTags is a subList
     * view of the copy allTags (its first seven) plus a "more" entry.
     */
    private List<String> tagNames, visibleTags, allTags;
    /**
     * Maps each tag grid index to the index of that tag's heading row in newsItems;
     * TagClickListener uses it to jump the list.
     */
    private List<Integer> tagPositions;
    /**
     * Slides of a type-2 top area; when non-empty, openNewsDetail places them ahead of the list
     * items in the detail list.
     */
    private List<SpecialSlideEntity> slideList;

    /**
     * Taken from the data: 1 shows the tag grid and fills it, 2 hides the grid; any other value
     * leaves the grid's visibility as it was.
     */
    private int specialType;
    private TagGridAdapter tagAdapter;
    private GridView gridView;
    private LinearLayout tagLayout;
    /**
     * Holds the host activity only when it implements SpecialInfoListener; otherwise it stays
     * null.
     */
    private SpecialInfoListener infoListener;
    private TextView descView;
    private float screenWidth;
    private SpecialTopView topView;
    /**
     * True from the start of a pull refresh until finishRefresh; while it is true, an empty cache
     * does not replace the spinner with the "no data" placeholder.
     */
    private boolean refreshing;
    // news数据库
    private DbDao<SpecialNewsEntity> newsDao;
    /**
     * Raw news rows from the last network result, each stamped with specialId and its tag, which
     * saveSpecialToDb writes to the cache.
     */
    private List<SpecialNewsEntity> newsList;
    // slide数据库
    private DbDao<SpecialSlideEntity> slideDao;
    // special database
    private DbDao<SpecialEntity> specialDao;
 
    /**
     * Top area of the last network result; when it is non-null, onDestroy reports the stay time.
     */
    private SpecialItemListEntity.Toparea topArea;
    private int catId;
    /**
     * The list item that opened this page, passed as the "entity" argument; it supplies the topic
     * id, the site id, the root menu id and the page source.
     */
    private NewItem entryItem;
    private String specialId,siteId;
    private String link, desc, imgUrl, title, contentId;
    /**
     * Handle of the latest CMS request, which releaseResources cancels.
     */
    private OpenCmsClient cmsClient;
    private Context context;
  
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_special;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The entry item's content id becomes the topic id, which serves as the database key and
        // the preference key for the last refresh time.
        entryItem = (NewItem) getArguments().getSerializable("entity");
        catId = currentActivity.getIntent().getIntExtra("id_catList", 0);
        context = currentActivity;

        if(entryItem != null) {
            specialId = entryItem.getContentid();
            siteId = entryItem.getSiteid();
        }

        tagPositions = new ArrayList<Integer>();
        slideDao = new DbDao<>(context);
        newsDao = new DbDao<>(context);
        specialDao = new DbDao<SpecialEntity>(context);
        // Topic info and full-screen changes reach the host only when it implements the interface.
        if(currentActivity instanceof SpecialInfoListener) {
            infoListener = (SpecialInfoListener) currentActivity;
        }
        // Screen width, used to give the single top image a 3:1 width-to-height ratio.
        screenWidth = ScreenUtils.getScreenWidth(currentActivity);
    }

    /**
     * Marks a refresh as running and then starts the animated pull; the pull-refresh listener
     * registered in initView then requests the topic. It does the same as reloadData.
     */
    public void startRefresh(){
        if(refreshListView != null){
            refreshing = true;
            refreshListView.doPullRefreshing(true,50L);
        }
    }
    @Override
    protected void initView(View view) {
        // listContainer wraps the placeholder views; bigImageContainer and the list forward
        // touches to this fragment.
        bigImageContainer = (RelativeLayout) findView(R.id.news_content_BigImageView);
        listContainer = (RelativeLayout) findView(R.id.speciallistrela);
        bigImageContainer.setOnTouchListener(this);

        addLoadImage = (ImageView) findView(R.id.add_load_image);
        addLoadImage.setOnClickListener(this);
        addLoadProgress = (ProgressBar) findView(R.id.add_load_progress);
        addLoadText = (TextView) findView(R.id.add_load_text);
        addLoadText.setText(getString(R.string.pushmsg_center_load_more_ongoing_text));

        // The header is inflated without a parent and holds the single top image, the container
        // for the carousel or player, the description and the tag grid.
        View header = LayoutInflater.from(context).inflate(R.layout.special_listview_header, null);
        topContainer = (RelativeLayout) header.findViewById(R.id.special_pic_top);
        topImage = (ImageView) header.findViewById(R.id.top_imageview);
        adjustTopImage();
        descView = (TextView) header.findViewById(R.id.news_abstract_tv);
        tagLayout = (LinearLayout) header.findViewById(R.id.news_categoryll);
        gridView = (GridView) header.findViewById(R.id.news_classify_gv);
        // An empty BitmapDrawable as the selector, so pressed grid cells draw no highlight.
        gridView.setSelector(new BitmapDrawable());
        tagAdapter = new TagGridAdapter(context, new ArrayList<String>());
        gridView.setAdapter(tagAdapter);
        gridView.setOnItemClickListener(new TagClickListener());

        // Created once and reused; both data paths re-add it to topContainer whenever the top type
        // is 2.
        topView = new SpecialTopView(context);
        topView.setSingleTouchListener(this);

        refreshListView = (PullToRefreshListView) findView(R.id.speciallistview);
        // Only pull-down refresh is enabled, since there is no paging.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(false);
        listView = refreshListView.getRefreshableView();
        refreshListView.setOnRefreshListener(new RefreshListener());
        // Pauses image loading while the list scrolls or flings.
        refreshListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
        listView.setOnTouchListener(this);
        listView.setSelector(new BitmapDrawable());
        listView.setOnItemClickListener(this);
        // The header is added before the adapter and is not selectable, so it takes list position
        // 0.
        listView.addHeaderView(header, null, false);
        // The adapter starts empty; afterViewInit reads the cache only while its count is zero.
        newsAdapter = new NewsListAdapter(context, new ArrayList<>(), new ArrayList<>(), listView);
        listView.setAdapter(newsAdapter);
    }

    @Override
    protected void afterViewInit() {
        // Unregistering first keeps a repeated afterViewInit from registering twice; updateState
        // is then registered for EBVideoPlayStatusEntity events.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this,"updateState",EBVideoPlayStatusEntity.class);
        // The cache is read only when nothing is shown yet, so returning to a filled list skips
        // the database.
        if(newsAdapter.getCount() == 0) loadLocalData();
        lastRefreshTime = XmlUtils.getInstance(context).getKeyLongValue(specialId, 0L);

        if(refreshListView != null){
            // The stored seconds are turned into milliseconds for the label; it is 0 when this
            // topic was never refreshed.
            String text = TimerUtils.formatFreshDateTime(lastRefreshTime * 1000L);
            refreshListView.setLastUpdatedLabel(text);
        }
        reloadData();
    }

    /**
     * When any player reports that it started playing, this fragment's player pauses; events whose
     * owner is this class's name, which is what this fragment's players carry, are ignored.
     */
    public void updateState(EBVideoPlayStatusEntity entity){
        if(entity == null)return;
        if(entity.isPlaying){
            if(NewsSpecialFragment.class.getName().equals(entity.owner))return;
            if(videoPlayer != null){
                videoPlayer.pausePlayback();
            }
        }
    }

    @Override
    public void reloadData() {
        if(refreshListView != null){
            refreshing = true;
            refreshListView.doPullRefreshing(true,50L);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.add_load_image:
                lastRefreshTime = 0;
                showPlaceholder(context.getString(R.string.pushmsg_center_load_more_ongoing_text),
                        R.drawable.loading);
                reloadData();
                break;
            case R.id.viewzoom:
                setFullScreen(!isFullScreen());
                break;
            case R.id.iv_videoback:
                // In full screen, the back button only returns to portrait; otherwise it closes
                // the activity.
                if (!leaveFullScreen()) {
                    currentActivity.finish();
                }
                break;
            case R.id.video_share:
                // Shares the fields last set by either the cache path or the network path.
                ShareSDKUtils.showShare(currentActivity, false, null, desc, link, imgUrl, title);
                break;
        }
    }

    // The player's full screen: the screen turned to landscape.
    private boolean isFullScreen() {
        return currentActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    /**
     * Requests the orientation first, then switches the player's layout, then tells the host;
     * setFullScreen(true) gives landscape, enterLandscape and onFullScreen(true).
     */
    private void setFullScreen(boolean full) {
        currentActivity.setRequestedOrientation(full ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (full) {
            videoPlayer.enterLandscape();
        } else {
            videoPlayer.exitLandscape();
        }
        if (infoListener != null) {
            infoListener.onFullScreen(full);
        }
    }

    /** The back key and the player's back button leave full screen first; false when not in it. */
    public boolean leaveFullScreen() {
        if (isFullScreen()) {
            setFullScreen(false);
            return true;
        }
        return false;
    }

    @Override
    public void onSlideClick(int position) {
        openNewsDetail(false, position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Marks the row read and records the click before opening the detail screen.
        markItemRead(parent, position);
        ActionRecorder.recordClick(currentActivity, view);
        openNewsDetail(true, position);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Restarts through the player's network check, like onFragmentResume; it does nothing when
     * there is no player.
     */
    public void resumeVideo(){
        if(videoPlayer == null)return;
        videoPlayer.checkNetworkBeforePlay();
    }

    public void pauseVideo(){
        if(videoPlayer == null)return;
        videoPlayer.pausePlayback();
    }

    /**
     * Finishes the player, cancels the pending CMS request and ends the refresh animation;
     * onDestroy calls it, and the host can call it too.
     */
    public void releaseResources(){
        if(videoPlayer != null){
            videoPlayer.finishPlayback();
        }
        cancelApiRequest(cmsClient);
        if(refreshListView != null)
         refreshListView.onPullDownRefreshComplete();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
        EventBus.getDefault().unregister(this);
        // The stay time is reported only when network data was bound, measured from the startTime
        // set in bindSpecialData.
        if(topArea != null)
            StatsTracker.getInstance().trackStayTime(currentActivity, entryItem.getAppid(), topArea.getContentid() +""
                    , entryItem.getTitle(), System.currentTimeMillis() - startTime, entryItem.getSiteid(),entryItem.getPageSource(),"","0");
    }

    /**
     * Height is the screen width over three; for example, 1080 px gives a 360 px tall image across
     * the full width.
     */
    private void adjustTopImage() {
        RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) topImage.getLayoutParams();
        topParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        topParams.height = (int) screenWidth / 3;
        topImage.setLayoutParams(topParams);
    }

    /**
     * The grid has four columns, so the rows are size divided by four, rounded up, and the height
     * is rows times DIMEN_73PX; 8 cells give 2 rows, 9 give 3, and 0 gives height 0.
     */
    private void adjustGridHeight(int size) {
        int count = 0;
        if(size % 4 == 0) {
            count = size / 4;
        } else {
            count = size / 4 + 1;
        }
        LinearLayout.LayoutParams gridParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
        gridParams.height = Float.valueOf(count * getResources().getDimension(R.dimen.DIMEN_73PX)).intValue();
        gridView.setLayoutParams(gridParams);
    }

    private void requestSpecialData() {
        // On success the refresh ends and the time is saved before binding; on failure the refresh
        // ends without saving the time, and a toast and the error placeholder appear.
        cmsClient = CTMediaCloudRequest.getInstance().requestSpecialListData(specialId,siteId, SpecialItemListEntity.class,new CmsSubscriber<SpecialItemListEntity>(context) {
            @Override
            public void onSuccess(SpecialItemListEntity entity) {
                finishRefresh(true);
                if(entity!=null){
                    bindSpecialData(entity);
                    ActivityUtils.getIntegarl(currentActivity, "SYS_READ");
                }
                // showPlaceholder hides the placeholder when newsItems has rows, so this shows "no
                // data" only when the result produced no rows.
                showPlaceholder(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);

            }

            @Override
            public void onFailure(String msg) {
                LogUtils.log("onFailure", msg);
                finishRefresh(false);
                showLoadError(R.string.load_fail, R.string.load_fail);
            }
        });
    }

    /**
     * Always clears refreshing; only a successful request saves a new refresh time and label.
     */
    private void finishRefresh(boolean isSetTime) {
        refreshListView.onPullDownRefreshComplete();
        refreshing = false;
        if (isSetTime)
        {
            saveRefreshTime();
          }
    }

    private void showLoadError(int showTxtID, int StateID) {
        ToastUtils.show(context, context.getString(showTxtID));
        showPlaceholder(context.getString(StateID), R.drawable.comment_nodata);
    }

    /**
     * The container is visible only while newsItems is null or empty; R.drawable.loading selects
     * the spinner, and any other resource is shown in the image view instead.
     */
    private void showPlaceholder(String txt, int resourceID) {
        if (newsItems == null || newsItems.size() <= 0) {
            listContainer.setVisibility(View.VISIBLE);
            if(resourceID == R.drawable.loading){
                addLoadProgress.setVisibility(View.VISIBLE);
                addLoadImage.setVisibility(View.GONE);
            }else{
                addLoadImage.setVisibility(View.VISIBLE);
                addLoadProgress.setVisibility(View.GONE);
                addLoadImage.setImageResource(resourceID);
            }
            addLoadText.setText(txt);
        } else {
            listContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The label uses milliseconds while the stored value is in seconds, matching the
     * multiplication by 1000 in afterViewInit.
     */
    private void saveRefreshTime() {
        String text = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        lastRefreshTime = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(context).saveKey(specialId, lastRefreshTime);
        refreshListView.setLastUpdatedLabel(text);
    }

    
    /**
     * Binds a network result: a null top area leaves every view unchanged. Top type 1 shows one
     * image, 2 the carousel and 3 the video player. Any exception silently stops the remaining
     * steps, so nothing after it is bound or saved.
     */
    private void bindSpecialData(SpecialItemListEntity entity) {
        topArea = entity.getToparea();
        if(topArea == null)return;
        try {
            startTime = System.currentTimeMillis();
            int type = topArea.getToptype();
            if(type == 1) {
                topImage.setVisibility(View.VISIBLE);
                topContainer.setVisibility(View.GONE);
                topImage.setImageResource(R.drawable.loading_single_default_bg);
                AppImageUtils.setNewsItemImage(context, topArea.getThumb(), topImage, ImageOptionsUtils.getListOptions(3),R.drawable.loadfail_single_default_bg);
            } else if(type == 2) {
                topContainer.removeAllViews();
                topContainer.addView(topView);
                slideList = topArea.getThumbs();
                topContainer.setVisibility(View.VISIBLE);
                topImage.setVisibility(View.GONE);
                // qtime is scaled by 1000 for the carousel; for example, 3.5 gives 3500.
                topView.setSlides(slideList, (long) (entity.getQtime() * 1000f));
            } else if(type == 3) {
                // The player is rebuilt only when the stream changes; the old one is finished
                // first, so only one player is attached.
                if(!streamUrl.equals(topArea.getStream())) {
                    streamUrl = topArea.getStream();
                    topContainer.removeAllViews();
                    if(videoPlayer != null) {
                        videoPlayer.finishPlayback();
                    }
                    videoPlayer = new TvExoplayerView(context);
                    videoPlayer.setOwner(NewsSpecialFragment.class.getName());
                    videoPlayer.setClickListener(this);
                    videoPlayer.playUrl(streamUrl, topArea.getTitle());
                    topContainer.addView(videoPlayer);
                    topContainer.setVisibility(View.VISIBLE);
                    videoPlayer.play();
                    // The new player starts in its portrait layout.
                    videoPlayer.exitLandscape();
                }
            }
            if(entity.getDesc() != null && entity.getDesc().length() > 0) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(entity.getDesc());
            }

            // Also sets specialType, tagNames, tagPositions and newsList, so it must run before
            // the tag grid is filled and before the cache is saved.
            newsItems = buildNewsItems(entity);
            if(specialType == 1) {
                int size = tagNames.size();
                // Eight or more tags show the first seven plus "more", which is 8 cells in 2 rows;
                // with 10 tags, tapping "more" expands the grid to 10 cells in 3 rows.
                if(size >= 8) {
                    allTags = new ArrayList<>();
                    allTags.addAll(tagNames);
                    visibleTags = allTags.subList(0, 7);
                    visibleTags.add(getResources().getString(R.string.more));
                    adjustGridHeight(visibleTags.size());
                    tagAdapter.setList(visibleTags);
                } else {
                    adjustGridHeight(size);
                    tagAdapter.setList(tagNames);
                }
            }
            link = entity.getLink();
            desc = entity.getDesc();
            imgUrl = entity.getThumb();
            title = entity.getTitle();
            contentId = entity.getContentid();

            // The cached form of the header; the tags are stored as one comma-joined string, which
            // the cache path splits back.
            SpecialEntity topEntity = new SpecialEntity();
            topEntity.setType(specialType);
            topEntity.setContentid(specialId);
            topEntity.setDesc(entity.getDesc());
            topEntity.setThemecolor(entity.getThemecolor());
            topEntity.setToptype(type);
            topEntity.setThumb(topArea.getThumb());
            topEntity.setTitle(entity.getTitle());
            topEntity.setTags(joinTags(tagNames));
            topEntity.setImgurl(entity.getThumb());
            topEntity.setLink(entity.getLink());
            topEntity.setStream(topArea.getStream());

            // Read flags are applied from the stored read records before the items reach the
            // adapter.
            newsItems = AppUtil.setReadedProperty(context, newsItems);
            newsAdapter.setData(context, newsItems, tagNames, specialType);

            infoListener.onSpecialInfo(contentId, link, desc, imgUrl, title);
            // save database
            saveSpecialToDb(buildSlides(entity.getQtime()), topEntity);

        } catch(Exception e) {
            return;
        }
    }

    /**
     * Joins with commas and no trailing comma, so ["A","B"] gives "A,B"; a null list gives an
     * empty string.
     */
    private String joinTags(List<String> tags) {
        StringBuffer tag = new StringBuffer();
        if(tags == null) return tag.toString();
        for(int i = 0; i < tags.size(); i++) {
            tag.append(tags.get(i));
            if(i != tags.size() - 1) tag.append(",");
        }
        return tag.toString();
    }

    /**
     * The inverse of joinTags; a null string gives an empty list.
     */
    private List<String> splitTags(String tagString) {
        List<String> list = new ArrayList<>();
        if(tagString != null) {
            String[] strs = tagString.split(",");
            for(int i = 0; i < strs.length; i++) {
                list.add(strs[i]);
            }
        }
        return list;
    }

    /**
     * Stamps each slide in slideList itself with the topic id and qtime, so the cache can be
     * queried per topic and the carousel timing restored; with no slides, the result is empty.
     */
    private List<SpecialSlideEntity> buildSlides(float qtime) {
        List<SpecialSlideEntity> newSlideList = new ArrayList<>();
        if(slideList == null) return newSlideList;
        for(int i = 0; i < slideList.size(); i++) {
            SpecialSlideEntity entity = slideList.get(i);
            entity.setSpecialid(specialId);
            entity.setQtime(qtime);
            newSlideList.add(entity);
        }
        return newSlideList;
    }

    /**
     * Each tag group adds a heading NewItem, then its items. The heading index is newsList.size()
     * + tagNames.size() - 1, which counts earlier items plus earlier headings: tags A with 2 items
     * and then B give A at 0 and B at 2 + 2 - 1 = 3.
     */
    private List<NewItem> buildNewsItems(SpecialItemListEntity entity) {
        newsList = new ArrayList<>();
        tagNames = new ArrayList<>();
        List<NewItem> newsItemList = new ArrayList<>();
        specialType = entity.getType();
        if(specialType == 1) {
            tagLayout.setVisibility(View.VISIBLE);
        } else if(specialType == 2) {
            tagLayout.setVisibility(View.GONE);
        }
        tagPositions.clear();
        List<SpecialItemListEntity.TagListEntity> specialList = entity.getList();
        for(int i = 0; i < specialList.size(); i++) {
            SpecialItemListEntity.TagListEntity tagListEntity = specialList.get(i);
            List<SpecialNewsEntity> tagNewsList = tagListEntity.getLists();
            NewItem newItem = new NewItem();
            String tag = specialList.get(i).getTag();
            tagNames.add(tag);
            tagPositions.add(newsList.size() + tagNames.size() - 1);
            newItem.setTitle(tag);
            newsItemList.add(newItem);
            for(int j = 0; j < tagNewsList.size(); j++) {
                newsItemList.add(toNewItem(tagNewsList.get(j)));
                SpecialNewsEntity sne = tagNewsList.get(j);
                sne.setSpecialid(specialId);
                sne.setTag(tag);
                newsList.add(sne);
            }
        }
        return newsItemList;
    }

    /**
     * Copies the fields the adapter and detail screen use from a cached or network news row;
     * slideToNewItem copies fewer fields.
     */
    private NewItem toNewItem(SpecialNewsEntity snEntity) {
        NewItem newItem = new NewItem();
        newItem.setContentid(snEntity.getContentid());
        newItem.setTitle(snEntity.getTitle());
        newItem.setAppid(snEntity.getAppid());
        newItem.setComments(snEntity.getComments());
        newItem.setSummary(snEntity.getSummary());
        newItem.setCreated(snEntity.getCreated());
        newItem.setThumb(snEntity.getThumb());
        newItem.setUrl(snEntity.getUrl());
        newItem.setPv(snEntity.getPv());
        newItem.setThumbs(snEntity.getThumbs());
        newItem.setTimepoint(snEntity.getTimepoint());
        newItem.setType(snEntity.getType());
        newItem.setImages(snEntity.getImages());
        newItem.setSiteid(snEntity.getSiteid());
        newItem.setPalytime(snEntity.getPalytime());
        return newItem;
    }

    private NewItem slideToNewItem(SpecialSlideEntity slideEntity) {
        NewItem newItem = new NewItem();
        newItem.setContentid(slideEntity.getContentid());
        newItem.setTitle(slideEntity.getTitle());
        newItem.setAppid(slideEntity.getAppid());
        newItem.setCreated(slideEntity.getCreated());
        newItem.setThumb(slideEntity.getThumb());
        newItem.setUrl(slideEntity.getUrl());
        newItem.setPv(slideEntity.getPv());
        newItem.setType(slideEntity.getType());
        return newItem;
    }

    /**
     * The adapter here wraps the header, so it resolves the raw list position; an item already in
     * the read set is left as it is.
     */
    private void markItemRead(AdapterView<?> parent, int position) {
        NewItem item = (NewItem) parent.getAdapter().getItem(position);
        if (!ReadedItemUtils.getInstance().getAllReadStrings(context).contains(item.getContentid())){
            item.setIsReaded(1);// 标记为已读
            ActionRecorder.saveReadedItem(context, new NewReadedItem(item.getContentid(), 1));
        }
    }

    /**
     * Builds the detail list as slides followed by newsItems. With 1 header and 3 slides, tapping
     * list row 2 gives 2 - 1 + 3 = 4, which is newsItems[1]; with no slides, the same tap gives 1.
     */
    private void openNewsDetail(boolean isClickedListView, int position) {
        if (AppUtil.isNetworkAvailable(context))
        {
            NewsItemEntity newsItemEntity = new NewsItemEntity();
            List<NewItem> list = new ArrayList<>();
            if(slideList != null && slideList.size() > 0) {
                List<NewItem> slideItemList = new ArrayList<>();
                for(SpecialSlideEntity slideNewItem : slideList) {
                    slideItemList.add(slideToNewItem(slideNewItem));
                }
                if(isClickedListView) {
                    position = position - listView.getHeaderViewsCount() + slideList.size();
                }
                list.addAll(slideItemList);
            } else {
                position = position - listView.getHeaderViewsCount();
            }
            list.addAll(newsItems);
            newsItemEntity.setPosition(position);
            newsItemEntity.setLists(list);
            NewItem entity = list.get(position);
            entity.setRootMenuId(entryItem.getRootMenuId());
            // The page source is the item title alone when the entry has none; otherwise it is the
            // entry's source, a slash, and the title.
            entity.setPageSource(StringUtils.isEmpty(entryItem.getPageSource())?entity.getTitle():entryItem.getPageSource() + "/" + entity.getTitle());
            int modeID = entity.getAppid();
            Bundle bundle = new Bundle();
            bundle.putSerializable("entity", newsItemEntity);
            ActivityUtils.startNewsDetailActivity(context, modeID, new Intent(), bundle, entity, true);
        } else {
            // Without a network connection, only a toast is shown.
            ToastUtils.show(context, context.getString(R.string.nonet));
        }
    }

    private void saveSpecialToDb(final List<SpecialSlideEntity> slidesItem, final SpecialEntity topEntity) {
        // Runs the save on a one-shot HandlerThread that handles a single message and then quits.
        // The topic row is deleted and reinserted, and the slides and news rows go through the
        // same delete-then-insert steps.
        HandlerThread thread = new HandlerThread("save");
        thread.start();
        new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // special db
                if(topEntity != null) {
                    DbManager.getInstance(context).delete(specialDao, topEntity);
                    DbManager.getInstance(context).insert(specialDao, topEntity);
                }
                // save slide
                if(slidesItem != null && slidesItem.size() > 0) {
                    // The first slide, stamped with the topic id, is passed to delete before every
                    // fresh slide is inserted; the news block below does the same.
                    slidesItem.get(0).setSpecialid(specialId);
                    DbManager.getInstance(context).delete(slideDao, slidesItem.get(0));
                    for(int i = 0; i < slidesItem.size(); i++) {
                        SpecialSlideEntity slideItem = slidesItem.get(i);
                        DbManager.getInstance(context).insert(slideDao, slideItem);
                    }
                }
                // save news
                if(newsList != null && newsList.size() > 0) {
                    newsList.get(0).setSpecialid(specialId);
                    DbManager.getInstance(context).delete(newsDao, newsList.get(0));
                    for(int i = 0; i < newsList.size(); i++) {
                        SpecialNewsEntity newItem = newsList.get(i);
                        if(newItem.getThumbs() != null && newItem.getThumbs().size() > 0) {
                            // Thumb URLs are joined with "$" into the images field, so
                            // ["a.jpg","b.jpg"] becomes "a.jpg$b.jpg".
                            StringBuffer sb = new StringBuffer();
                            for(int j = 0; j < newItem.getThumbs().size(); j++) {
                                sb.append(newItem.getThumbs().get(j));
                                if(j != newItem.getThumbs().size() - 1) sb.append("$");
                            }
                            newItem.setImages(sb.toString());
                        }
                        DbManager.getInstance(context).insert(newsDao, newItem);
                    }
                }
                thread.quit();
            }
        }.sendEmptyMessage(1);
    }

    /**
     * Created on the thread that builds the fragment, it receives the cache bundle from
     * loadLocalData and binds it the way bindSpecialData binds network data, using the first
     * cached topic row for the header.
     */
    private Handler dbHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // an answer that comes after onDestroy released the player starts nothing
            if(!isAdded()) return;
            if(msg.obj == null) {
                showPlaceholder(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
                return;
            }
            try {
                SpecialLocalDealEntity entity = (SpecialLocalDealEntity) msg.obj;
                String tags = null;
                // top item
                List<SpecialEntity> topItemList = entity.getTopItem();
                SpecialEntity topEntity = null;
                if(topItemList != null) topEntity = topItemList.get(0);
                if(topEntity != null) {
                    tags = topEntity.getTags();
                    int type = topEntity.getToptype();
                    specialType = topEntity.getType();
                    if(specialType == 1) {
                        tagLayout.setVisibility(View.VISIBLE);
                    } else if(specialType == 2) {
                        tagLayout.setVisibility(View.GONE);
                    }
                    if(type == 1) {
                        topContainer.setVisibility(View.GONE);
                        topImage.setVisibility(View.VISIBLE);
                        topImage.setImageResource(R.drawable.loading_single_default_bg);
                        AppImageUtils.setNewsItemImage(context, topEntity.getThumb(), topImage, ImageOptionsUtils.getListOptions(2),R.drawable.loadfail_single_default_bg);
                    } else if(type == 2) {
                        topContainer.removeAllViews();
                        topContainer.addView(topView);
                        topImage.setVisibility(View.GONE);
                        topContainer.setVisibility(View.VISIBLE);
                        slideList = entity.getSlidesItem();
                        if(slideList != null && slideList.get(0) != null) {
                            // The stored qtime is in seconds, scaled by 1000 as on the
                            // network path.
                            topView.setSlides(slideList, (long) (slideList.get(0).getQtime() * 1000f));
                        }
                    } else if(type == 3) {
                        topImage.setVisibility(View.GONE);
                        topContainer.setVisibility(View.VISIBLE);
                        topContainer.removeAllViews();
                        if(videoPlayer != null) {
                            videoPlayer.finishPlayback();
                        }
                        // Unlike the network path, the cache path always rebuilds the player, even
                        // for the same stream.
                        streamUrl = topEntity.getStream();
                        videoPlayer = new TvExoplayerView(context);
                        videoPlayer.playUrl(streamUrl, topEntity.getTitle());
                        videoPlayer.setOwner(NewsSpecialFragment.class.getName());
                        videoPlayer.setClickListener(NewsSpecialFragment.this);
                        topContainer.addView(videoPlayer, new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                        videoPlayer.play();
                        videoPlayer.exitLandscape();
                    }
                    if(topEntity.getDesc() != null && topEntity.getDesc().length() > 0) {
                        descView.setVisibility(View.VISIBLE);
                        descView.setText(topEntity.getDesc());
                    }
                    link = topEntity.getLink();
                    desc = topEntity.getDesc();
                    imgUrl = topEntity.getImgurl();
                    title = topEntity.getTitle();
                    contentId = topEntity.getContentid();
                }
                // news item
                if(entity.getNewsItem() != null) {
                    if(tagNames != null) tagNames.clear();
                    // The cached tags decide which groups appear and in what order; cached news
                    // rows whose tag is not among them are not shown.
                    tagNames = splitTags(tags);
                    rebuildNewsItems(entity.getNewsItem());
                    if(specialType == 1) {
                        int size = tagNames.size();
                        if(size >= 8) {
                            allTags = new ArrayList<>();
                            allTags.addAll(tagNames);
                            visibleTags = allTags.subList(0, 7);
                            visibleTags.add(getResources().getString(R.string.more));
                            adjustGridHeight(visibleTags.size());
                            tagAdapter.setList(visibleTags);
                        } else {
                            adjustGridHeight(size);
                            tagAdapter.setList(tagNames);
                        }
                    }
                    newsItems = AppUtil.setReadedProperty(context, newsItems);
                    newsAdapter.setData(context, newsItems, tagNames, specialType);
                    infoListener.onSpecialInfo(contentId, link, desc, imgUrl, title);
                    // With rows present, this call hides the placeholder; with none, it keeps the
                    // spinner showing.
                    showPlaceholder(context.getString(R.string.pushmsg_center_load_more_ongoing_text),
                            R.drawable.loading);
                } else {
                    // An empty cache shows "no data" only when no network refresh is running;
                    // otherwise the spinner stays until the request answers.
                    if(!refreshing)showPlaceholder(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
                }
            } catch(Exception e) {
                return;
            }
        }
    };

    /**
     * Shows the spinner, then runs three queries for the trimmed topic id on a one-shot background
     * thread and hands the bundled results to dbHandler for all view work.
     */
    private void loadLocalData() {
        showPlaceholder(context.getString(R.string.pushmsg_center_load_more_ongoing_text),
               R.drawable.loading);
        HandlerThread thread = new HandlerThread("query");
        thread.start();
        new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                List<SpecialEntity> topItem = DbManager.getInstance(context).query(specialDao,
                        SpecialEntity.class, "specialtype",
                        " where contentid=?", new String[] {
                            specialId.trim()
                        }
                );
                List<SpecialSlideEntity> slidesItem = DbManager.getInstance(context)
                        .query(slideDao, SpecialSlideEntity.class,
                                "specialslides", " where specialid=?", new String[] {
                                    specialId.trim()
                                }
                        );

                List<SpecialNewsEntity> newsItem = DbManager.getInstance(context)
                        .query(newsDao, SpecialNewsEntity.class, "specials",
                                " where specialid=?", new String[] {
                                    specialId.trim()
                                }
                        );
                SpecialLocalDealEntity entity = new SpecialLocalDealEntity(newsItem, slidesItem,topItem);
                dbHandler.obtainMessage(1, entity).sendToTarget();
                thread.quit();
            }
        }.sendEmptyMessage(1);
    }

    /**
     * Reuses newsItems and rebuilds it tag by tag, each heading followed by the rows carrying that
     * tag. For example, tags A and B with rows a1(A), b1(B), a2(A) give A, a1, a2, B, b1, with tag
     * positions 0 and 3.
     */
    private void rebuildNewsItems(List<SpecialNewsEntity> specialNewsItemList) {
        try {
            if(newsItems == null) {
                newsItems = new ArrayList<>();
            } else {
                newsItems.clear();
            }
            tagPositions.clear();
            for(int i = 0; i < tagNames.size(); i++) {
                NewItem item = new NewItem();
                String tag = tagNames.get(i);
                item.setTitle(tag);
                newsItems.add(item);
                for(int j = 0; j < specialNewsItemList.size(); j++) {
                    if(tag.equals(specialNewsItemList.get(j).getTag())) {
                        newsItems.add(toNewItem(specialNewsItemList.get(j)));
                    }
                }
                tagPositions.add(findTagPosition(newsItems, tag));
            }
        } catch(Exception e) {
            return;
        }
    }

    /**
     * Returns the first index whose title equals the tag, or 0 when there is none or either
     * argument is null.
     */
    private int findTagPosition(List<NewItem> newsItemList, String tag) {
        if(newsItemList == null || tag == null) return 0;
        for(int i = 0; i < newsItemList.size(); i++) {
            if(tag.equals(newsItemList.get(i).getTitle())) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onTabPauseFragment() {
        super.onTabPauseFragment();
        if(topView != null)
        topView.stopScroll();
    }

    @Override
    public void onTabResumeFragment() {
        super.onTabResumeFragment();
        if(topView != null)
        topView.startScroll();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if(topView != null)
        topView.stopScroll();
        if(videoPlayer != null) {
            wasPlaying = videoPlayer.isPlaying();
            videoPlayer.pausePlayback();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if(topView != null)
        topView.startScroll();
        if(videoPlayer != null){
            if(wasPlaying){
                videoPlayer.checkNetworkBeforePlay();
            }
        }
    }

    /**
     * While visibleTags is non-null, its last cell is "more": tapping it shows all tags and
     * empties visibleTags, so later taps jump instead. Other taps select the heading row plus one
     * for the list header; a tag at index 3 selects list position 4.
     */
    private class TagClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                if(visibleTags != null && position == visibleTags.size() - 1) {
                    adjustGridHeight(tagNames.size());
                    tagAdapter.setList(tagNames);
                    visibleTags.clear();
                } else {
                    listView.setSelection(tagPositions.get(position) + 1);
                }
            } catch(Exception e1) {
                return;
            }
        }
    }

    /**
     * Pull-down requests the topic from the CMS; pull-up does nothing, since it is disabled in
     * initView.
     */
    private class RefreshListener implements PullToRefreshBases.OnRefreshListener<ListView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
           requestSpecialData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {

        }
    }

    public interface SpecialInfoListener {
        /**
         * Receives the share fields after each cache or network bind.
         */
        void onSpecialInfo(String contentId, String link, String desc, String imgUrl, String title);

        /** The player entered (true) or left full screen: the host hides or shows its own bars. */
        void onFullScreen(boolean full);
    }

}
