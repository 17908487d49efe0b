/*
 * Shows one news menu's feed as a pull-to-refresh list whose header holds a slide carousel and a
 * message-board strip, filled first from the local database and then from the network. After the
 * views exist, afterViewInit reads cached slides and news on an IO thread and shows them on the
 * main thread. refreshIfStale may then start a pull refresh that leads to loadNewsFirstPage, and
 * reaching the list end leads to loadNewsNextPage. A first-page result replaces the rows and
 * slides and is written back to the database on a short-lived background thread, while later pages
 * are appended after duplicates are dropped. Taps on rows or slides open either the
 * recommended-article screen or the general detail screen, and the per-menu refresh time, in
 * seconds, is kept in XmlUtils under the menu id.
 */
package com.drabetro.cloud.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drabetro.cloud.activities.DetailNNFNewsItemActivity;
import com.drabetro.cloud.activities.LinkActivity;
import com.drabetro.cloud.activities.MessageBoardActivity;
import com.drabetro.cloud.adapters.NewsAdapter;
import com.drabetro.cloud.api.NewsApi;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.ReadedItemUtils;
import com.drabetro.cloud.base.TemplateManager;
import com.drabetro.cloud.entities.LocalDealEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuListEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewReadedItem;
import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.entities.SlideNewsEntity;
import com.drabetro.cloud.database.ActionRecorder;
import com.drabetro.cloud.database.DbDao;
import com.drabetro.cloud.database.DbManager;
import com.drabetro.cloud.listener.ItemPositionEvent;
import com.drabetro.cloud.views.CardSlideNewsView;
import com.drabetro.cloud.views.ChildViewPager;
import com.drabetro.cloud.views.LoadingView;
import com.drabetro.cloud.views.MessageBoardView;
import com.drabetro.cloud.views.SlideNewsView;
import com.drabetro.listvideoplayer.VideoPlayerManager;
import com.cytero.librarys.utils.AnimationUtil;
import com.cytero.librarys.utils.AppUtil;
import com.cytero.librarys.utils.TimerUtils;
import com.cytero.librarys.utils.ToastUtils;
import com.cytero.librarys.utils.XmlUtils;
import com.cytero.librarys.views.refresh.PullToRefreshBases;
import com.cytero.librarys.views.refresh.PullToRefreshListView;
import com.netease.youliao.newsfeeds.model.NNFNewsInfo;
import com.netease.youliao.newsfeeds.report.NNFTracker;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import io.dcloud.H554B8D4B.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * Listens for row taps, taps from either carousel kind and retry taps on the loading view;
 * subclasses can swap the carousel and adapter through createSlideView and createListAdapter, and
 * every slide helper below branches on the concrete header type.
 */
public class NewsItemFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, CardSlideNewsView.CardSlideItemClickListener,
        ChildViewPager.SlideClickListener, LoadingView.FailedClickListener {
    protected PullToRefreshListView refreshListView;
    protected NewsAdapter listAdapter;
    protected ListView listView;
    protected LoadingView loadingView;
    protected Context context;
    protected MenuChildEntity menuEntity;
    protected String menuId;
    protected int listId;
    /**
     * Page number the next network request asks for; loadNewsFirstPage resets it to 1, and it
     * advances only after a page reports more data or when the cache already held a full page.
     */
    protected int pageNo = 1;
    protected int pageSize = 20;
    /**
     * Seconds since the epoch of the last successful load, with 0 meaning never; refreshIfStale
     * compares it with the current time, and it is multiplied by 1000 when formatted as a label.
     */
    protected long lastRefreshTime = 0;
    protected DbDao<NewItem> newsDao;
    protected DbDao<SlideNewItem> slideDao;
    /**
     * The carousel view returned by createSlideView; its concrete type decides which SlideNewsView
     * or CardSlideNewsView method each slide helper calls.
     */
    protected View headerView = null;
    protected String pageSource;

    /**
     * Feed-SDK records for list rows and slides; click tracking indexes them with the same
     * position as the adapter list or the slide list, and openNewsDetail passes them on with the
     * slide records first.
     */
    protected List<NNFNewsInfo> nnfNewsList = new ArrayList<>();
    protected List<NNFNewsInfo> nnfSlideNewsList = new ArrayList<>();

    private MessageBoardView messageBoardView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_newsitem;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        context = currentActivity;
        newsDao = new DbDao<>(context);
        slideDao = new DbDao<>(context);
        // The menu entity supplies both the string key used for the database queries and the
        // refresh time, and the list id handed to the adapter.
        menuEntity = (MenuChildEntity) getArguments().getSerializable("entity");
        if (menuEntity != null) {
            menuId = String.valueOf(menuEntity.getMenuid());
            listId = menuEntity.getListid();
        }
        pageSource = getArguments().getString("pageSource");
    }

    @Override
    protected void afterViewInit() {
        EventBus.getDefault().register(this);
        // Restores this menu's last refresh time in seconds so the label and the staleness check
        // survive restarts; 0 when nothing was saved.
        lastRefreshTime = XmlUtils.getInstance(context).getKeyLongValue(menuId, 0L);
        if (refreshListView != null) {
            String lable = TimerUtils.formatFreshDateTime(lastRefreshTime * 1000);
            refreshListView.setLastUpdatedLabel(lable);
        }

        // The database query runs on an IO thread and emits only when nothing is on screen yet; an
        // exception thrown by the query is delivered to onError, which falls back to reloadData.
        Observable.create(new Observable.OnSubscribe<LocalDealEntity>() {

            @Override
            public void call(Subscriber<? super LocalDealEntity> sub) {
                if (!hasCachedData()) {
                    sub.onNext(loadLocalData());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
            // Because the later subscribeOn targets the main thread, this spinner start runs
            // there, before the IO work begins.
            @Override
            public void call() {
                if (!hasCachedData()) {
                    loadingView.startLoading();
                }
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<LocalDealEntity>() {
            @Override
            public void onNext(LocalDealEntity localDealEntity) {
                // Results are observed on the main thread, so the adapter and header can be
                // touched here.
                loadingView.stopLoading();
                showLocalData(localDealEntity);
            }

            @Override
            public void onCompleted() {
                loadingView.stopLoading();
            }

            @Override
            public void onError(Throwable e) {
                loadingView.stopLoading();
                reloadData();
            }
        });
    }

    /**
     * 本地数据
     */

    protected LocalDealEntity loadLocalData() {
        // Slides and news are read from their own tables filtered by this menu's id, and both
        // results travel together in one LocalDealEntity to showLocalData.
        List<SlideNewItem> slidesItem = DbManager.getInstance(context)
                .query(slideDao, SlideNewItem.class, "slides", " where menuID=?",
                        new String[]{menuId.trim()});
        List<NewItem> newsItem = DbManager.getInstance(context)
                .query(newsDao, NewItem.class, "news", " where menuID=?",
                        new String[]{menuId.trim()});

        return new LocalDealEntity(slidesItem, newsItem);
    }

    private void showLocalData(LocalDealEntity localDealEntity) {
        // A missing entity, both lists null, or either list empty counts as no usable cache and
        // forces an immediate pull refresh instead of showing anything; for example, 5 cached news
        // with 0 cached slides still takes this branch.
        if (localDealEntity == null || ((localDealEntity.getSlidesItem() == null &&
                localDealEntity.getNewsItem() == null) ||
                (localDealEntity.getSlidesItem() != null && localDealEntity.getSlidesItem().size() <= 0) ||
                (localDealEntity.getNewsItem() != null && localDealEntity.getNewsItem().size() <= 0))) {
            refreshIfStale(true);
            return;
        }


        if (localDealEntity.getSlidesItem() != null) {
            if (headerView != null) {
                SlideNewsEntity slidesEntity = new SlideNewsEntity();
                slidesEntity.setLists(localDealEntity.getSlidesItem());
                if (slidesEntity.getLists() != null && slidesEntity.getLists().size() > 0) {
                    // The qtime is read back from the first slide, because refreshNews stamps the
                    // block's qtime onto every slide before saving.
                    slidesEntity.setQtime(slidesEntity.getLists().get(0).getQtime());
                }
                bindSlides(slidesEntity);
            }
        } else if (headerView != null) {
            bindSlides(null);
        }

        if (localDealEntity.getNewsItem() != null && localDealEntity.getNewsItem().size() > 0) {
            List<NewItem> mNewItemList = localDealEntity.getNewsItem();
            mNewItemList = AppUtil.setReadedProperty(context, mNewItemList);
            listAdapter.appendData(mNewItemList);
            // A full cached page means more may follow: with pageSize 20 and 20 cached rows,
            // pageNo becomes 2 and a pull-up asks for page 2; 19 rows leave it at 1.
            if (mNewItemList.size() >= pageSize) {
                pageNo++;
            }
        }

        // After the cache is shown, the network is asked only if the saved time is stale.
        reloadData();
    }

    @Override
    public void onClick(View v) {
        // The first two header buttons open fixed pages in LinkActivity with a localized title;
        // the third starts MessageBoardActivity.
        switch (v.getId()) {
            case R.id.tv_leave_message://我要留言
                openWebPage("http://messages.news.example/threads/post", currentActivity.getString(R.string.leave_message));
                break;
            case R.id.tv_query:
                openWebPage("http://search.news.example/search/", currentActivity.getString(R.string.query));
                break;
            case R.id.paltform_ask_question: // 智媒问答
                Intent intent = new Intent(currentActivity, MessageBoardActivity.class);
                currentActivity.startActivity(intent);
                AnimationUtil.setAcitiityAnimation(currentActivity, 0);
                break;
            default:
                break;
        }
    }

    private void openWebPage(String url, String name) {
        Intent intent = new Intent(currentActivity, LinkActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", name);
        currentActivity.startActivity(intent);
        AnimationUtil.setAcitiityAnimation(currentActivity, 0);
    }

    @Override
    protected void initView(View view) {
        loadingView = findView(R.id.news_fragment_loadingview);
        loadingView.setFailedClickListener(this);
        // listview
        refreshListView = findView(R.id.newslistview);
        // Pulling down refreshes, and reaching the end loads more instead of a pull-up gesture
        // doing so.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        listView = refreshListView.getRefreshableView();
        refreshListView.setOnRefreshListener(new RefreshListener());
        // Pauses image loading during scrolls and flings so scrolling is not slowed by decoding.
        refreshListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));

        // The carousel and message board share one vertical layout registered as a single header,
        // so getHeaderViewsCount is the offset between list positions and adapter indexes.
        headerView = createSlideView();
        bindSlideListener();
        LinearLayout headLayout = new LinearLayout(currentActivity);
        headLayout.setOrientation(LinearLayout.VERTICAL);
        headLayout.addView(headerView);
        messageBoardView = new MessageBoardView(currentActivity);
        messageBoardView.setOnClickListener(this);
        headLayout.addView(messageBoardView);

        // Added before setAdapter, which older ListView versions require for header views.
        listView.addHeaderView(headLayout);
        listAdapter = createListAdapter();
        // An empty drawable hides the default row highlight.
        listView.setSelector(new BitmapDrawable());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        listView.setVerticalScrollBarEnabled(false);
    }

    @Override
    public void reloadData() {
        super.reloadData();
        // Called from the cache path, the Rx error path and onRetry; a network load starts only
        // through refreshIfStale.
        refreshIfStale(false);
    }

    // 超过5分钟未刷新、从未刷新或要求立即刷新时触发下拉刷新
    private void refreshIfStale(boolean refreshImmediately) {
        // Example: a last refresh at 1000 s with the clock at 1250 s gives 250, not over 300, so
        // nothing happens unless the time was never saved or the refresh is forced; at 1400 s the
        // gap of 400 starts the pull refresh.
        if (listView != null && ((System.currentTimeMillis() / 1000) - lastRefreshTime > 300
                || lastRefreshTime == 0 || refreshImmediately)) {
            refreshListView.doPullRefreshing(true, 50);
        }
    }

    @Override
    public void onCardSlideItemClick(int currentItem) {
    }

    @Override
    public void onRetry() {
        // Zeroing the time makes refreshIfStale fire regardless of the five-minute window.
        lastRefreshTime = 0;
        loadingView.startLoading();
        reloadData();
    }

    /**
     * 加载首页
     */
    protected void loadNewsFirstPage() {
        // The loading flag guards against overlapping requests; finishRefresh clears it in both
        // callbacks.
        if (loadingView.isLoading()) {
            return;
        }
        // A first-page load restarts paging, even after pull-ups advanced pageNo.
        pageNo = 1;
        loadingView.setIsLoading(true);
        NewsApi.getInstance().loadNewsList(currentActivity, menuEntity, pageNo, pageSize, new NewsApi.NewsCallback() {
            @Override
            public void onSuccess(MenuListEntity entity) {
                // The refresh time is saved before the result is examined, so even a null body
                // resets the staleness window.
                finishRefresh(true);
                if (entity != null) {
                    refreshNews(entity);
                    handleNextPage(entity);
                } else {
                    loadingView.showNoData();
                }
            }

            @Override
            public void onFailure(String errStr) {
                finishRefresh(false);
                // A failure keeps the current rows when any exist; otherwise it shows the failed
                // view, whose retry listener is this fragment's onRetry.
                showLoadState(true);
            }
        });
    }

    /**
     * 加载下一页
     */
    protected void loadNewsNextPage() {
        if (loadingView.isLoading()) {
            return;
        }
        // pageNo is not advanced here; handleNextPage moves it only after a successful page
        // reports more data.
        loadingView.setIsLoading(true);
        NewsApi.getInstance().loadNewsList(currentActivity, menuEntity, pageNo, pageSize, new NewsApi.NewsCallback() {
            @Override
            public void onSuccess(MenuListEntity entity) {
                finishRefresh(true);
                if (entity != null) {
                    appendNews(entity);
                    handleNextPage(entity);
                }
            }

            @Override
            public void onFailure(String errStr) {
                // A failed next page keeps the rows and the page number, so the next pull-up asks
                // for the same page again.
                finishRefresh(false);
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActionRecorder.recordClick(currentActivity, view);
        // The tap position counts the header layout; subtracting it gives the adapter index for
        // the recommendation check, while openNewsDetail gets the raw position and does its own
        // arithmetic.
        int newPosition = position - listView.getHeaderViewsCount();
        if (isRecommendedArticle(true, newPosition)) {
            openDetail(true, newPosition);
        } else {
            openNewsDetail(currentActivity, true, position);
        }
    }

    //是否是智推文章
    protected boolean isRecommendedArticle(boolean isClickedListView, int position) {
        // Only menus of type "youliao" can hold recommended articles; all other menus return false
        // and open the regular detail screen.
        if ("youliao".equals(menuEntity.getType())) {
            if (nnfNewsList != null && nnfSlideNewsList != null &&
                    nnfNewsList.size() > 0 && nnfSlideNewsList.size() > 0) {
                // Click tracking runs only when both SDK lists have entries, and reads the SDK
                // record at the same index as the tapped row or slide.
                NNFTracker.getInstance().trackNewsClick(isClickedListView ?
                        nnfNewsList.get(position) : nnfSlideNewsList.get(position));
            }
            String infoType = isClickedListView ? listAdapter.getItem(position).getInfotype() :
                    getCurrentSlideEntity().getLists().get(position).getInfotype();
            String producer = isClickedListView ? listAdapter.getItem(position).getProducer() :
                    getCurrentSlideEntity().getLists().get(position).getProducer();
            // A recommended article needs both infotype "article" and producer "recommendation".
            return ("article".equals(infoType)
                    && "recommendation".equals(producer));
        }
        return false;
    }

    //智推文章
    protected void openDetail(boolean isClickedListView, int position) {
        Bundle bundle = new Bundle();
        NNFNewsInfo nnfNewsInfo;
        // The tapped row, or the slide converted to a NewItem, is sent twice: as the SDK record
        // built by NewsApi and as the item itself.
        if (isClickedListView) {
            nnfNewsInfo = NewsApi.getInstance().toNNFNewsInfo(listAdapter.getDataList().get(position));
        } else {
            nnfNewsInfo = NewsApi.getInstance().toNNFNewsInfo(ActivityUtils.slideNewItemToNewItem(
                    getCurrentSlideEntity().getLists().get(position)));
        }
        bundle.putSerializable("nnfNewsInfo", nnfNewsInfo);
        bundle.putSerializable("newsItem", isClickedListView ? listAdapter.getItem(position)
                : ActivityUtils.slideNewItemToNewItem(getCurrentSlideEntity().getLists().get(position)));
        Intent intent = new Intent(currentActivity, DetailNNFNewsItemActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        // Template 4 gets transition style 6; every other template gets style 0.
        if (TemplateManager.getTemplates(currentActivity) == 4) {
            AnimationUtil.setAcitiityAnimation(currentActivity, 6);
        } else {
            AnimationUtil.setAcitiityAnimation(currentActivity, 0);
        }
    }



    /**
     * Builds one combined list, slides first and then list rows, and opens the detail screen at
     * the tapped item's index in it; without a network connection only a toast is shown.
     */
    protected void openNewsDetail(Context context, boolean isClickedListView, int position) {
        if (AppUtil.isNetworkAvailable(currentActivity)) {
            List<NewItem> list = new ArrayList<>();
            List<NewItem> dataList = listAdapter.getDataList();
            if (getCurrentSlideEntity() != null && getCurrentSlideEntity().getLists() != null) {
                List<NewItem> slideList = new ArrayList<>();
                for (SlideNewItem slideNewItem : getCurrentSlideEntity().getLists()) {
                    slideList.add(ActivityUtils.slideNewItemToNewItem(slideNewItem));
                }
                if (isClickedListView) {
                    // Worked example: one header view and 3 slides; a tap on list position 1, the
                    // first row, becomes 1 - 1 + 3 = 3, the first row after the three slides. A
                    // slide tap already holds a slide index and keeps it.
                    position = position - listView.getHeaderViewsCount() + slideList.size();
                }
                list.addAll(slideList);
            } else {
                // Without slide data the combined list is just the rows, so only the header offset
                // is removed.
                position -= listView.getHeaderViewsCount();
            }
            list.addAll(dataList);

            // The chosen item carries its parent menu id and page source into the detail screen.
            list.get(position).setRootMenuId(menuEntity.getParentid());
            list.get(position).setPageSource(pageSource);
            List<NNFNewsInfo> nnfNewsInfoList = new ArrayList<>();
            // The SDK records are concatenated in the same slides-then-rows order as the item
            // list.
            if (nnfSlideNewsList != null) {
                nnfNewsInfoList.addAll(0, nnfSlideNewsList);
            }
            if (nnfNewsList != null) {
                nnfNewsInfoList.addAll(nnfNewsList);
            }
            ActivityUtils.startNewsDetailActivity(this.context, position, list, nnfNewsInfoList);
        } else {
            ToastUtils.show(this.context, this.context.getString(R.string.nonet));
        }
    }

    /**
     * Ends both refresh animations and clears the loading flag; only a successful load stores a
     * new refresh time.
     */
    protected void finishRefresh(boolean set) {
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
        loadingView.setIsLoading(false);
        if (set) {
            saveRefreshTime();
        }
    }

    /**
     * Used after a first page or a failed first page; with rows or slides on screen it only hides
     * the loading view, otherwise it shows the failed or no-data state.
     */
    private void showLoadState(boolean error) {
        if (hasCachedData()) {
            loadingView.stopLoading();
        } else if (error) {
            loadingView.loadFailed();
        } else {
            loadingView.showNoData();
        }
    }

    protected void handleNextPage(MenuListEntity entity) {
        // Only a first page decides between content and the no-data view; later pages leave the
        // loading view alone.
        if (pageNo == 1) {
            showLoadState(false);
        }
        // With more data, pageNo moves on, for example from 1 to 2 after the first page; otherwise
        // scroll loading is told there is nothing more.
        if (entity.getList() != null && entity.getList().isNextpage()) {
            pageNo++;
        } else {
            refreshListView.setHasMoreData(false);
        }
    }

    protected void appendNews(MenuListEntity mMenuListEntity) {
        // Appends a later page: its SDK records are added to nnfNewsList, and rows already shown
        // are dropped before read flags are set and the rest appended.
        if (mMenuListEntity.getList() != null) {
            if (mMenuListEntity.getList().getNnfList() != null) {
                nnfNewsList.addAll(mMenuListEntity.getList().getNnfList());
            }
            if (mMenuListEntity.getList().getLists() != null) {
                List<NewItem> mNewItemList = mMenuListEntity.getList().getLists();
                removeDuplicates(mNewItemList);
                mNewItemList = AppUtil.setReadedProperty(context, mNewItemList);
                listAdapter.appendData(mNewItemList);
            }
        }
    }

    protected void refreshNews(MenuListEntity mMenuListEntity) {
        // Replaces the shown data with a first page: when a slide block is present the SDK slide
        // list is rebuilt, list rows and SDK list records replace the old ones, and the result is
        // saved as this menu's cache.
        SlideNewsEntity slideNewsEntity = mMenuListEntity.getSlide();
        List<SlideNewItem> slidesItem = null;
        if (slideNewsEntity != null) {
            nnfSlideNewsList.clear();
            if (slideNewsEntity.getNnfSlideList() != null) {
                nnfSlideNewsList.addAll(slideNewsEntity.getNnfSlideList());
            }
            if (slideNewsEntity.getLists() != null) {
                slidesItem = slideNewsEntity.getLists();
                // Walks backwards so that removing a null slide does not skip the one after it.
                for (int i = slidesItem.size() - 1; i >= 0; i--) {
                    if (slidesItem.get(i) == null) {
                        slidesItem.remove(i);
                    }
                }
                bindSlides(slideNewsEntity);
            } else {
                bindSlides(null);
            }
        } else {
            bindSlides(null);
        }

        if (mMenuListEntity.getList() != null) {
            nnfNewsList.clear();
            if (mMenuListEntity.getList().getNnfList() != null) {
                nnfNewsList.addAll(mMenuListEntity.getList().getNnfList());
            }
            if (mMenuListEntity.getList().getLists() != null) {
                listAdapter.clearData();
                // Read flags are set on a copy, so the list later passed to saveToDb is the
                // server's own list.
                List<NewItem> mNewItemList = new ArrayList<>();
                mNewItemList.addAll(mMenuListEntity.getList().getLists());
                mNewItemList = AppUtil.setReadedProperty(context, mNewItemList);
                listAdapter.appendData(mNewItemList);
            } else {
                listAdapter.clearData();
            }
        } else {
            listAdapter.clearData();
        }

        // Every slide gets the block's qtime so the value survives in the database, where
        // showLocalData reads it from the first slide.
        if (mMenuListEntity.getSlide() != null && slidesItem != null) {
            for (int i = 0; i < slidesItem.size(); i++) {
                SlideNewItem newItem = slidesItem.get(i);
                newItem.setQtime(slideNewsEntity.getQtime());
                slidesItem.set(i, newItem);
            }
        }

        // A missing list or slide block is passed as null, which makes saveToDb clear that table
        // for this menu.
        saveToDb(mMenuListEntity.getList() != null ? mMenuListEntity.getList().getLists() : null, slidesItem);
    }

    /**
     * Checks each new item against every shown row with equals and removes matches in place; going
     * backwards keeps the unvisited indexes valid. Example: shown rows A and B with new rows A and
     * C leave only C.
     */
    private void removeDuplicates(List<NewItem> mNewItemList) {
        List<NewItem> list = listAdapter.getDataList();
        for (int i = mNewItemList.size() - 1; i >= 0; i--) {
            for (int j = list.size() - 1; j >= 0; j--) {
                if (list.get(j).equals(mNewItemList.get(i))) {
                    mNewItemList.remove(i);
                    break;
                }
            }
        }
    }


    /**
     * A pull-down reloads the first page while the fragment is attached to an activity. Reaching
     * the end loads the next page only once a page has advanced pageNo past 1; otherwise it
     * retries the first page.
     */
    private class RefreshListener implements PullToRefreshBases.OnRefreshListener<ListView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
            if (getActivity() == null) {
                return;
            }
            loadNewsFirstPage();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
            if (pageNo > 1) {
                loadNewsNextPage();
            } else {
                if (getActivity() == null) {
                    return;
                }
                loadNewsFirstPage();
            }
        }
    }

    /**
     * Stores the time in seconds, matching what afterViewInit reads and refreshIfStale compares.
     */
    private void saveRefreshTime() {
        String lable = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        lastRefreshTime = System.currentTimeMillis() / 1000;

        XmlUtils.getInstance(context).saveKey(menuId, lastRefreshTime);
        refreshListView.setLastUpdatedLabel(lable);
    }

    @Override
    public void onSlideClick(int position) {
        // Slide positions are already slide indexes, so they go straight to both checks without a
        // header offset.
        if (isRecommendedArticle(false, position)) {
            openDetail(false, position);
        } else {
            openNewsDetail(currentActivity, false, position);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in afterViewInit; the pending API request is cancelled and
        // both refresh animations are stopped.
        EventBus.getDefault().unregister(this);
        NewsApi.getInstance().cancel();
        if (refreshListView != null) {
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
        }
    }

    // 在后台线程中把轮播图和新闻列表写入数据库
    private void saveToDb(final List<NewItem> newsItem, final List<SlideNewItem> slidesItem) {
        // A one-off HandlerThread runs the writes; its handler receives a single message and quits
        // the thread when done, so each save uses a fresh thread.
        final HandlerThread handlerThread = new HandlerThread("save");
        handlerThread.start();
        final Handler handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (slidesItem != null && slidesItem.size() > 0) {
                    // The first slide, tagged with this menu id, is passed to delete before the
                    // new slides are inserted one by one with the same id.
                    slidesItem.get(0).setMenuID(Integer.parseInt(menuId));
                    DbManager.getInstance(context).delete(slideDao, slidesItem.get(0));
                    for (int i = 0; i < slidesItem.size(); i++) {
                        SlideNewItem slideItem = slidesItem.get(i);
                        slideItem.setMenuID(Integer.valueOf(menuId));
                        DbManager.getInstance(context).insert(slideDao, slideItem);
                    }
                } else {
                    // no slide block, or an empty one: the cached slides go
                    DbManager.getInstance(context).deleteWhere(slideDao, SlideNewItem.class, "menuID=?",
                            new String[]{menuId.trim()});
                }

                if (newsItem != null) {
                    if (newsItem.size() > 0) {
                        newsItem.get(0).setMenuID(Integer.parseInt(menuId));
                        DbManager.getInstance(context).delete(newsDao, newsItem.get(0));
                        for (int i = 0; i < newsItem.size(); i++) {
                            NewItem newItem = newsItem.get(i);
                            newItem.setMenuID(Integer.valueOf(menuId));
                            // Thumbnail URLs are joined with "$" into the images column, so three
                            // thumbs a, b and c give "a$b$c", and a single thumb is stored with no
                            // separator.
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
                    } else {
                        // An empty list removes all cached news for this menu, so the next cold
                        // start finds no cache and forces a refresh.
                        DbManager.getInstance(context).deleteWhere(newsDao, NewItem.class, "menuID=?",
                                new String[]{menuId.trim()});
                    }
                } else {
                    DbManager.getInstance(context).deleteWhere(newsDao, NewItem.class, "menuID=?",
                            new String[]{menuId.trim()});
                }
                // Quitting ends the looper so the thread does not linger after this one message.
                handlerThread.quit();
            }
        };
        handler.sendEmptyMessage(1);
    }

    /**
     * True once rows or slides are on screen; it gates the cache load and chooses between hiding
     * the loading view and showing the failed or no-data state.
     */
    private boolean hasCachedData() {
        return listAdapter != null && (listAdapter.getCount() > 0 || hasSlides());
    }


    /**
     * EventBus delivers this on the main thread because of the method name. The event position
     * indexes the adapter list directly, with no header offset, and an item already in the read
     * set is left unchanged.
     */
    public void onEventMainThread(ItemPositionEvent event) {
        NewItem item = listAdapter.getDataList().get(event.position);
        if (!ReadedItemUtils.getInstance().getAllReadStrings(context)
                .contains(item.getContentid())) {
            ActionRecorder.saveReadedItem(context, new NewReadedItem(item.getContentid(), 1));
            item.setIsReaded(1);
            listAdapter.notifyDataSetChanged();
        }
    }

    //fragment可见
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Carousel auto-play runs only while the fragment or its tab is visible.
        resumeSlide();
    }

    //tab可见
    @Override
    public void onTabResumeFragment() {
        super.onTabResumeFragment();
        resumeSlide();
    }

    //tab不可见
    @Override
    public void onTabPauseFragment() {
        super.onTabPauseFragment();
        // Leaving the tab or the fragment also pauses list video playback.
        VideoPlayerManager.getInstance().pausePlayback();
        pauseSlide();
    }

    //fragment不可见
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        VideoPlayerManager.getInstance().pausePlayback();
        pauseSlide();
    }

    protected boolean hasSlides() {
        // Counts a non-zero slide count in either carousel kind; any other header type counts as
        // having no slides.
        if (headerView instanceof SlideNewsView) {
            return ((SlideNewsView) headerView).getSlideCount() != 0;
        } else if (headerView instanceof CardSlideNewsView) {
            return ((CardSlideNewsView) headerView).getSlideCount() != 0;
        }
        return false;
    }

    //暂停轮播
    protected void pauseSlide() {
        if (headerView != null) {
            if (headerView instanceof SlideNewsView) {
                ((SlideNewsView) headerView).stopAutoPlay();
            } else if (headerView instanceof CardSlideNewsView) {
                ((CardSlideNewsView) headerView).stopAutoPlay();
            }
        }
    }

    //恢复轮播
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
     * The message board uses the first slide as its background, or none when the block is missing
     * or empty; the carousel then receives the same entity, null included.
     */
    protected void bindSlides(SlideNewsEntity slideNewsEntity) {
        if (slideNewsEntity != null && slideNewsEntity.getLists() != null && slideNewsEntity.getLists().size() > 0) {
            messageBoardView.setBackgroundImage(slideNewsEntity.getLists().get(0));
        } else {
            messageBoardView.setBackgroundImage(null);
        }
        if (headerView instanceof SlideNewsView) {
            ((SlideNewsView) headerView).bindData(listView, slideNewsEntity);
        } else if (headerView instanceof CardSlideNewsView) {
            ((CardSlideNewsView) headerView).bindData(slideNewsEntity);
        }
    }

    /**
     * Returns the entity the carousel currently holds, or null for other header types; the click
     * paths index its lists by slide position.
     */
    protected SlideNewsEntity getCurrentSlideEntity() {
        if (headerView instanceof SlideNewsView) {
            return ((SlideNewsView) headerView).getSlideEntity();
        } else if (headerView instanceof CardSlideNewsView) {
            return ((CardSlideNewsView) headerView).getSlideEntity();
        }
        return null;
    }

    protected void bindSlideListener() {
        if (headerView instanceof SlideNewsView) {
            ((SlideNewsView) headerView).setSingleTouchListener(this);
        } else if (headerView instanceof CardSlideNewsView) {
            ((CardSlideNewsView) headerView).setOnCardSlideNewsViewItemClickListener(this);
        }
    }

    /**
     * Default carousel; a subclass returning CardSlideNewsView switches every slide helper above
     * to that branch.
     */
    protected View createSlideView() {
        return new SlideNewsView(context);
    }

    /**
     * Starts with an empty list; rows arrive through appendData.
     */
    protected NewsAdapter createListAdapter() {
        return new NewsAdapter(context, new ArrayList<NewItem>(), listId, listView);
    }

}
