/*
 * Routes news items to their detail screens and holds small app-wide helpers. The list-based
 * startNewsDetailActivity overloads all funnel into the private list version, which wraps the list
 * in a NewsItemEntity under "entity", then into the app-id version, which picks the screen, adds
 * the item as "newsItem" and launches through start. start adds FLAG_ACTIVITY_NEW_TASK for
 * contexts that are no Activity and plays the transition only on an Activity. Besides routing, it
 * awards points, reads the comment switches with their defaults, shows the permission dialog and
 * maps consult status codes to tag drawables.
 */
package com.drabetro.cloud.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cytero.librarys.utils.AnimationUtil;
import com.cytero.librarys.utils.DialogUtils;
import com.cytero.librarys.utils.StringUtils;
import com.cytero.librarys.utils.XmlUtils;
import com.drabetro.cloud.activities.DetailNewsAudioActivity;
import com.drabetro.cloud.activities.DetailNewsItemActivity;
import com.drabetro.cloud.activities.DetailPicItemActivity;
import com.drabetro.cloud.activities.LoginActivity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsBackgroundSubscriber;
import com.netease.youliao.newsfeeds.model.NNFNewsInfo;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.H554B8D4B.R;

public class ActivityUtils {

    /** App ids (the CMS module of an item) that have their own detail screen; all others are articles. */
    public static final int APPID_PICTURE = 2;
    public static final int APPID_AUDIO = 5;

    /**
     * Settings keys read by isCanComment, isOpenSysComment and isOpenChangYan below.
     */
    public static final String KEY_CAN_COMMENT = "isCanComment";
    public static final String KEY_OPEN_SYS_COMMENT = "isOpenSysComment";
    public static final String KEY_OPEN_CHANGYAN = "isOpenChangYan";

    /**
     * Copies these eight fields only; any other field of the slide stays at NewItem's default in
     * the result.
     */
    public static NewItem slideNewItemToNewItem(SlideNewItem slide) {
        NewItem item = new NewItem();
        item.setContentid(slide.getContentid());
        item.setTitle(slide.getTitle());
        item.setAppid(slide.getAppid());
        item.setSiteid(slide.getSiteid());
        item.setUrl(slide.getUrl());
        item.setThumb(slide.getThumb());
        item.setInfotype(slide.getInfotype());
        item.setProducer(slide.getProducer());
        return item;
    }

    /**
     * Opens the detail screen for the item's app id: pictures, audio, or the article screen. The
     * bundle (with the "entity" list to page through) goes along, and the item as "newsItem".
     */
    public static void startNewsDetailActivity(Context context, int appId, Intent intent, Bundle bundle,
                                               NewItem item, boolean animate) {
        // Any app id other than 2 or 5 opens the article screen, e.g. an item with app id 1 goes
        // to DetailNewsItemActivity.
        Class<?> screen;
        switch (appId) {
            case APPID_PICTURE:
                screen = DetailPicItemActivity.class;
                break;
            case APPID_AUDIO:
                screen = DetailNewsAudioActivity.class;
                break;
            default:
                screen = DetailNewsItemActivity.class;
                break;
        }
        intent.setClass(context, screen);
        // A null bundle is allowed; the intent then carries "newsItem" plus whatever extras it
        // already held.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Put after the bundle's extras, so this item replaces any "newsItem" the bundle carried.
        intent.putExtra("newsItem", item);
        start(context, intent, animate);
    }

    /** Opens list[position] with the whole list to page through. */
    public static void startNewsDetailActivity(Context context, int position, List<NewItem> list,
                                               List<NNFNewsInfo> nnfNewsInfos) {
        // Starts from a fresh Intent and Bundle; the item at position decides the screen by its
        // app id.
        startNewsDetailActivity(context, new Intent(), new Bundle(), position, list);
    }

    /** Opens one item on its own (a post in a community list); type is the caller's kind of open (0 = plain). */
    public static void startNewsDetailActivity(Context context, Intent intent, Bundle bundle, NewItem item,
                                               int type, int position) {
        // The single item becomes a one-element list opened at index 0, so the detail screen pages
        // through just this post.
        List<NewItem> list = new ArrayList<>();
        list.add(item);
        startNewsDetailActivity(context, intent, bundle, 0, list);
    }

    // The bundle gets the "entity" list to page through, from position.
    private static void startNewsDetailActivity(Context context, Intent intent, Bundle bundle, int position,
                                                List<NewItem> list) {
        // The list is copied into the entity, so later changes to the caller's list don't alter
        // what gets serialized.
        NewsItemEntity entity = new NewsItemEntity();
        entity.setPosition(position);
        entity.setLists(new ArrayList<>(list));
        bundle.putSerializable("entity", entity);
        // position must be a valid index of list, or get throws IndexOutOfBoundsException.
        NewItem item = list.get(position);
        // List opens always play the opening transition.
        startNewsDetailActivity(context, item.getAppid(), intent, bundle, item, true);
    }

    /** Opens a slide (or row) of a list of slides or news items. */
    public static void startNewsDetailActivity(Context context, int position, List<?> items) {
        // Mixed lists work: each SlideNewItem is converted and every other element is cast to
        // NewItem, so an element of any other type throws ClassCastException.
        List<NewItem> list = new ArrayList<>();
        for (Object o : items) {
            list.add(o instanceof SlideNewItem ? slideNewItemToNewItem((SlideNewItem) o) : (NewItem) o);
        }
        // The same position indexes the converted list, since conversion keeps the order.
        startNewsDetailActivity(context, position, list, null);
    }

    /** Earns the signed-in member the points for an action ("SYS_READ", "SYS_LIKE", "SYS_COLLECT"). */
    public static void getIntegarl(Context context, String action) {
        String memberId = AccountUtils.getMemberId(context);
        // Nothing is sent without an action or while nobody is signed in (member id "").
        if (StringUtils.isEmpty(action) || StringUtils.isEmpty(memberId)) {
            return;
        }
        // Both outcomes are ignored, so callers never learn whether the points were earned.
        CTMediaCloudRequest.getInstance().requestIntegral(memberId, action, String.class,
                new CmsBackgroundSubscriber<String>(context) {
                    @Override
                    public void onSuccess(String data) {
                    }

                    @Override
                    public void onFailure(String msg) {
                    }
                });
    }

    /** The theme colour, as a colour value. */
    public static int getThemeColor(Context context) {
        return context.getResources().getColor(R.color.base_theme_color);
    }

    /** Tells the user why a permission is needed; Cancel just closes. */
    public static void showPermDialog(Activity activity, int msgRes, final DialogUtils.OnAlertDialogListener listener) {
        // A positive click is passed on as is, leaving dismissal to the listener; a negative click
        // dismisses the dialog first and then tells the listener.
        DialogUtils.getInstance(activity).createAlertDialog(null, activity.getString(msgRes), null, null,
                new DialogUtils.OnAlertDialogListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog, View view) {
                        listener.onPositiveClick(dialog, view);
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        listener.onNegativeClick(dialog, view);
                    }
                }).show();
    }

    /** Opens sign-in; the screen that asked hears of it by the LoginAccountEntity event with this type. */
    public static void startLoginActivity(Context context, LoginType loginType) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(LoginActivity.EXTRA_LOGIN_TYPE, loginType);
        // Sign-in always opens with the transition, like the detail screens.
        start(context, intent, true);
    }

    // A context that is no Activity starts the screen in a new task, with no transition.
    private static void start(Context context, Intent intent, boolean animate) {
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context outside any
        // task, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (animate && context instanceof Activity) {
            // Tag 0 is the transition every open in this class passes.
            AnimationUtil.setAcitiityAnimation((Activity) context, 0);
        }
    }

    /** The tag of a consult's state: -1 in review, 0 passed on, 1 accepted, 2 sent back, 3 answered. */
    public static int getConsultTwoTagIcon(String status) {
        // A null status is treated as ""; it falls to the default passed tag, as "0" and any
        // unknown code do.
        switch (status == null ? "" : status) {
            case "-1":
                return R.drawable.consult_tag_audit;
            case "1":
                return R.drawable.consult_tag_accepted;
            case "2":
                return R.drawable.consult_tag_back;
            case "3":
                return R.drawable.consult_tag_replied;
            default:
                return R.drawable.consult_tag_passed;
        }
    }

    /** Whether comments may be written at all. */
    public static boolean isCanComment(Context context) {
        // Reads true when the switch was never saved.
        return XmlUtils.getInstance(context).getKeyBooleanValue(KEY_CAN_COMMENT, true);
    }

    /** Whether articles follow their own comment switch (the app's own comment system). */
    public static boolean isOpenSysComment(Context context) {
        // Reads true when the switch was never saved.
        return XmlUtils.getInstance(context).getKeyBooleanValue(KEY_OPEN_SYS_COMMENT, true);
    }

    /** Whether comments go through the Changyan service instead of the app's own. */
    public static boolean isOpenChangYan(Context context) {
        // Reads false when the switch was never saved, so the app's own comments are used by
        // default.
        return XmlUtils.getInstance(context).getKeyBooleanValue(KEY_OPEN_CHANGYAN, false);
    }
}
