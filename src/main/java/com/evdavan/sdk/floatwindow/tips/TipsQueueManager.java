/*
 * Buffers pending tip messages and hands them out one at a time, lowest order value first. update
 * loads display timings and a user id from a TipsConfig and enqueues its tips, letting a newer tip
 * replace a queued one of the same type. nextTip sorts the queue and pops the first tip that has
 * neither been shown recently nor dismissed. recordMessages fills recentKeys, a bounded history of
 * type-plus-id keys that update and nextTip both check to skip repeats. The collections have no
 * locking, and getInstance, update, nextTip and recordMessages throw IllegalStateException unless
 * called on the main looper thread.
 */
package com.evdavan.sdk.floatwindow.tips;

import android.content.Context;
import android.os.Looper;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.MessageBean;
import com.evdavan.sdk.bean.TipsConfig;
import com.evdavan.sdk.manager.ComponentHub;
import com.evdavan.sdk.util.LogUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class TipsQueueManager {
    
    /**
     * Holds at most 20 keys, oldest first; each key is the type and id joined with no separator,
     * e.g. type 3 and id 42 give "342".
     */
    private LinkedList<String> recentKeys = new LinkedList<String>();  //最近展示过的系统消息key
    /**
     * Keyed by tip type, not id; update adds the type of each enqueued tip and nextTip removes the
     * type of each tip it pops.
     */
    private Map<Integer, MessageBean> tipsById = new HashMap<Integer, MessageBean>();
    private LinkedList<MessageBean> queue = new LinkedList<MessageBean>();
    
    private long userId;
    
    /**
     * One minute (60000 ms) until update receives a config, which converts its seconds to
     * milliseconds, e.g. 30 becomes 30000.
     */
    private int showDuration = defaultShowMillis;
    private int hideDuration = defaultHideMillis;
    
    private final static int defaultShowMillis = (int) TimeUnit.MINUTES.toMillis(1);
    private final static int defaultHideMillis = (int) TimeUnit.MINUTES.toMillis(1);
    
    private static TipsQueueManager instance;
    
    /**
     * Because every caller is held to the main thread, this unsynchronized lazy creation still
     * yields a single instance.
     */
    public static TipsQueueManager getInstance() {
        checkMainThread();
        
        if (instance == null) {
            instance = new TipsQueueManager();
        }
        return instance;
    }

    public final void update(Context context, TipsConfig actTips) {
        checkMainThread();
        
        log("");
        if (actTips != null) {
            showDuration = (int) TimeUnit.SECONDS.toMillis(actTips.getShowSeconds());
            hideDuration = (int) TimeUnit.SECONDS.toMillis(actTips.getHideSeconds());
            userId = actTips.getUserId();
            
            //save userId
            ComponentHub.getInstance().getUserStore().saveUserId(context, userId);
            
            List<MessageBean> tips = actTips.getTips();
            
            if (tips != null && !tips.isEmpty()) {
                for (MessageBean tipsBean : tips) {
                    
                    //类型 11 和 6 以外的条目开启自动登录
                    if (tipsBean.getType() != 11 && tipsBean.getType() != 6) {
                        // This runs before the recent-key check below, so even a tip that is then
                        // skipped still turns auto-login on.
                        CorePlatform.getInstance().setAutoLogin(context, true);
                    }
                    
                    if (recentKeys.contains(tipsBean.getType() + "" + tipsBean.getId())) { continue; }
                    
                    //移出已经存在的同类型Tips
                    if (tipsById.containsKey(tipsBean.getType())) {
                        // Removes only the first queued tip of the same type, so a newer tip
                        // replaces the older one instead of queuing beside it.
                        Iterator<MessageBean> iter = queue.iterator();
                        while (iter.hasNext()) {
                            MessageBean bean = iter.next();
                            if (bean.getType() == tipsBean.getType()) {
                                iter.remove();
                                break;
                            }
                        }
                    }
                    
                    tipsById.put(tipsBean.getType(), tipsBean);
                    queue.add(tipsBean);
                }
            }
        }
        
        log("");
    }

    public final MessageBean nextTip() {
        checkMainThread();
        
        log("");
        
        if (queue.isEmpty()) { return null; }
        
        // Sorts ascending by getOrder on every call, e.g. orders 3, 1, 2 put the order-1 tip
        // first; Collections.sort is stable, so equal orders keep insertion order.
        Collections.sort(queue, new Comparator<MessageBean>() {
            @Override
            public int compare(MessageBean lhs, MessageBean rhs) {
                return lhs.getOrder() - rhs.getOrder();
            }
        });
        
        //排序后取出第一条
        MessageBean tips = queue.pollFirst();
        tipsById.remove(tips.getType());
        
        //跳过最近展示过的条目
        if (recentKeys.contains(tips.getType() + "" + tips.getId())) { return nextTip(); }
        
        // Skipped tips are dropped and the method recurses, popping until it finds a tip to show
        // or the queue empties and null comes back.
        if (tips.isDismissed()) { return nextTip(); }
        
        log("");
        return tips;
    }
    
    /**
     * 获取用户ID
     */
    public long getUserId(Context context) {
        // Falls back to the id that update persisted when the in-memory id is zero or negative,
        // such as before update has run in this instance.
        return userId > 0 ? userId : ComponentHub.getInstance().getUserStore().loadUserId(context);
    }
    
    /**
     * 记录，最近展示过的系统消息。
     */
    public final void recordMessages(List<SystemMessage> messages) {
        checkMainThread();
        
        for (SystemMessage sm : messages) {
            
            int type = sm.getType();
            int id = (int) sm.getId();
            
            // Evicts the oldest key before adding once 20 are held, so the list never grows past
            // 20 entries.
            if (recentKeys.size() >= 20) {
                recentKeys.pollFirst();
            }
            recentKeys.add(type + "" + id);
        }
    }
    
    private static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("only can be invoked in Main Thread!");
        }
    }
    
    private void log(String prefix) {
        LogUtil.debug("TipsQueueManager", prefix + "" + queue.toString());
    }
    
    public int getShowDuration() {
        return showDuration;
    }
}
