/*
 * Runs one chat conversation: it shows a session's messages, polls the server for new ones, and
 * sends text and image messages while keeping ChatDBManager in step. onInitData reads the
 * arguments and onInitView wires the views, and onInitRequest then starts a 3-second timer. Each
 * tick posts to handler, which builds a NetworkRequest: its executor may first fetch the session,
 * then fetches messages, and SessionLoadCallback stores them and merges them into historyMessages.
 * reloadMessages rebuilds the shown list from historyMessages plus the sent messages kept in the
 * database. Sends go through createMessage, sendText or uploadImage, and SendMessageCallback,
 * whose updateSendState sets the sending flag that pauses polling.
 */
package com.evdavan.sdk.ui.message;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.PhotoItem;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.cache.CacheManager;
import com.evdavan.sdk.db.ChatDBManager;
import com.evdavan.sdk.manager.ComponentHub;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.net.ImageLoader;
import com.evdavan.sdk.net.NetworkManager;
import com.evdavan.sdk.net.NetworkRequest;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.theme.ImagePreviewFragment;
import com.evdavan.sdk.ui.theme.PhotoPicker;
import com.evdavan.sdk.ui.view.ChatListView;
import com.evdavan.sdk.ui.view.EditTextWithClearButton;
import com.evdavan.sdk.ui.view.ResizeLayout;
import com.evdavan.sdk.util.LogUtil;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Implements OnResizeListener so size changes of the base layout, such as the soft keyboard
 * opening, reach onResize, which passes them to handler to resize the list.
 */
public class MessageDetailFragment extends BaseFragment implements ResizeLayout.OnResizeListener{
    
    private static final String TAG = MessageDetailFragment.class.getSimpleName();

    /**
     * The ViewId fields are filled by ViewInjector.inject in onInitView, matched by resource name,
     * and stay null until then.
     */
    @ViewId(name="lib_no_content_layout", type="id")
    private View emptyView;

    @ViewId(name="lib_message_listview", type="id")
    private ChatListView listView;

    @ViewId(name="lib_message_send", type="id")
    Button sendButton;

    /**
     * Its selected state doubles as the open flag of the image panel; it is only visible while the
     * reply box is empty.
     */
    @ViewId(name="lib_image_message_send", type="id")
    TextView imageSendButton;

    @ViewId(name="lib_reply_edit", type="id")
    EditTextWithClearButton replyEdit;

    @ViewId(name="lib_image_content", type="id")
    private LinearLayout imagePanel;

    @ViewId(name="take_picture", type="id")
    private TextView takePictureButton;

    @ViewId(name="select_album", type="id")
    private TextView selectAlbumButton;

    /**
     * 历史记录回话列表数据
     */
    List<Message> historyMessages = new ArrayList<Message>();
    /**
     * 会话数据
     */
    List<Message> messages = new ArrayList<Message>();
    /**
     * 记录是否还有消息
     */
    boolean hasMore = true;

    MessageListAdapter adapter;

    /**
     * Used only while session is null: polling uses it to fetch the session, and sends use it to
     * address the user directly.
     */
    String toUserId;
    private String toUserName;
    /**
     * Written on the AsyncTask worker thread by updateLastMessageId, and saved in onDestroy only
     * when it is above 0.
     */
    private long lastMessageId;

    /**
     * 某个会话信息
     */
    Session session;


    /**
     * 来源：0 表示传入了会话，否则传入的是目标用户
     */
    int comeFrom= 0;

    /**
     * 用户进入页面，初始不显示加载更多，显示正在加载
     */
    private boolean initialLoad = true;

    /**
     * Set by the adapter's onScroll and read when a poll result arrives, to decide whether the
     * list follows new messages to the bottom.
     */
    private boolean atBottom = false;

    /**
     * Used only for the poll timer; onDestroy stops it with shutdownNow.
     */
    private ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(2);

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            comeFrom = getArguments().getInt("comeFrom");
            if(comeFrom == 0) {
                session = getArguments().getParcelable("session");
            } else {
                toUserId = getArguments().getString("toUserId");
                toUserName = getArguments().getString("toUserName");
            }
        }
        setIsSameLayoutBetweenLandAndPort(false);

        // The adapter is also registered as the list's scroll listener, so this override sees
        // every scroll. Example: firstVisible 10, visible 8, total 19 gives 18 >= 18, so atBottom
        // is true; being one row short still counts as the bottom.
        adapter = new MessageListAdapter(mContext, messages) {
            @Override
            public void onScroll(AbsListView view,
                    int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                //若第一个可见的位置+可见的数量大于等于总数量-1时，用户滑到底部
                atBottom = (firstVisibleItem + visibleItemCount >= totalItemCount-1);
            }
        };

        // selectedPhotos keeps the list returned by getPhotos() here, and onActivityResult checks
        // its size.
        mPhotoSelector = new PhotoPicker(mContext);
        selectedPhotos = mPhotoSelector.getPhotos();
    }

    @Override
    protected void onInitTitle(boolean hasTitleBar) {
        // Passes true whatever the caller asked for, so this screen always has a title bar.
        super.onInitTitle(true);
        mTitleLayout.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTitleLayout.setRightTextViewDrawable(getResDrawableId("lib_button_chatmessage_selector"));

        updateTitle();
    }

    /**
     * A session of type 2 is titled with its subject and any other type with the peer's name. With
     * no session, toUserName is used, and if that is empty too the title is left unchanged. It is
     * called again from onResume and updateSendState, so the title appears once a session arrives.
     */
    private void updateTitle() {
        if (null != session) {
            if (session.getSessionType() == 2) {
                mTitleLayout.setTitle(session.getSubject());
            } else {
                mTitleLayout.setTitle(session.getToUserName());
            }
        } else if(!TextUtils.isEmpty(toUserName)){
            mTitleLayout.setTitle(toUserName);
        }
    }

    @Override
    protected View onInitView(View view) {

        // Registered before the content view exists; the handler it feeds reads listView, which
        // injection sets below.
        mFragmentBaseView.setOnResizeListener(this);

        // Inflated with no parent; inject must run before any annotated field is used.
        View rootView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_message_list"), null);
        ViewInjector.inject(this, rootView);

        replyEdit.setHint(getResString("lib_reply_subject"));
        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera picker starts only when permission is granted; a refusal does
                // nothing.
                ResourceHelper.requestCameraPermission(mContext, new ResourceHelper.PermissionListener() {
                    @Override
                    public void onPermissionResult(boolean granted) {
                        if(granted)
                            mPhotoSelector.handleSource(PhotoPicker.SourceCodes.CAMERA_SOURCE);
                    }
                });
            }
        });
        selectAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhotoSelector.handleSource(PhotoPicker.SourceCodes.ALBUM_SOURCE);
            }
        });

        // Pull-to-refresh is off; only the more() callback, which loads older messages, is used.
        listView.setRefreshEnable(false);

        // The adapter reports resend, delete and image clicks here.
        adapter.setOnMessageActionListener(new MessageListAdapter.OnMessageActionListener() {
            @Override
            public void onResend(final Message message) {
                // Resend acts only on failed messages (state 1), and only with a network and an
                // account; otherwise it silently does nothing. Type 0 is resent as text and type 2
                // as an image.
                if(message != null && message.getState() == 1) {
                    if(NetworkUtil.getInstance(mContext).isNetworkAvailable()) {
                        Account account = mCorePlatform.getCurrentAccount(mContext);
                        if(account != null) {
                            if(message.getType() == 0) {
                                sendText(account, message);
                            } else if (message.getType() == 2) {
                                uploadImage(account, message);
                            }
                        }
                    }
                }
            }
            @Override
            public void onDelete(final Message message) {
                // Only failed messages can be deleted. After confirmation the message leaves both
                // the list and the database, and finishLoading(false, 0) refreshes hasMore and the
                // empty view without moving the selection.
                if(message != null && message.getState() == 1) {
                    showConfirmDialog(getResString("MessageDetailFragment_1"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messages.remove(message);
                            ChatDBManager.getInstance(mContext).deleteMessage(mCorePlatform.getCurrentAccount(mContext), message);
                            finishLoading(false, 0);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
            @Override
            public void onImageClick(Message message) {
                if (message != null) {
                    Bundle args = new Bundle();
                    args.putParcelable("imageMessage", message);
                    switchFragment(ImagePreviewFragment.class, args);
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnScrollListener(adapter);
        listView.setTipsText(getResString("lib_evdavan_refresh_tips"));
        listView.setHasMore(hasMore);
        // Selecting position messages.size() places the list at its end.
        listView.setSelection(messages.size());

        listView.setOnRefreshListener(new ChatListView.RefreshListener() {
            @Override public void onRefresh() {}
            //加载更早的消息
            @Override
            public void more() {
                // A cursor of 0 is used when nothing is loaded yet.
                long id = !historyMessages.isEmpty() ? historyMessages.get(0).getMessageId() : 0L;
                List<Message> moreMessages = ChatDBManager.getInstance(mContext).getMessagesBefore(mCorePlatform.getCurrentAccount(mContext), session, id);
                if(moreMessages != null && !moreMessages.isEmpty()) {
                    // The index keeps the view at the join between old and new rows. Example: 20
                    // older messages are prepended, so size is 19, and finishLoading(false, 19)
                    // selects the newest row of that page. With a single message size is 0, and
                    // finishLoading skips setSelection.
                    int size = moreMessages.size() - 1;
                    historyMessages.addAll(0, moreMessages);
                    reloadMessages(true, false, size);
                } else if(hasMore) {
                    hasMore = false;
                    ToastUtil.show(mContext, getResString("MessageDetailFragment_no_more_message"));
                    finishLoading(false, 0);
                }
            }
        });

        listView.setScrollListener(new ChatListView.ScrollListener() {
            @Override public void goTop() {}
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Account account = mCorePlatform.getCurrentAccount(mContext);

                // The text is trimmed before checks: empty text and text over 1000 characters each
                // get a toast. With no account nothing happens and the text stays in the box.
                String text = replyEdit.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.show(mContext, getResString("MessageDetailFragment_2"));
                } else if(text.length() > 1000) {
                    ToastUtil.show(mContext, getResString("MessageDetailFragment_length_limit"));
                } else if(account != null){
                    // Clearing the box fires the TextWatcher, which swaps the send button back to
                    // the image button.
                    replyEdit.setText("");
                    Message message = createMessage(account);
                    message.setContent(text);
                    sendText(mCorePlatform.getCurrentAccount(mContext), message);
                }
            }
        });

        imageSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleImagePanel();
            }
        });

        // Checks the untrimmed length, so text made only of spaces still shows the send button;
        // pressing it then gets the empty-text toast.
        replyEdit.addTextChangedListener(new TextWatcher() {
            // 编辑框的内容发生改变之前的回调方法
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // 编辑框的内容正在发生改变时的回调方法 >>用户正在输入
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // 编辑框的内容改变以后,用户没有继续输入 的时候 的回调方法
            public void afterTextChanged(Editable s) {
                if(s.length() > 0) {
                    imageSendButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    imageSendButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }
        });

        // Drafts exist only per session, so entering with a target user restores nothing. setText
        // here also fires the TextWatcher, so a restored draft shows the send button.
        if (session != null) {
            ComponentHub.getInstance().ensureDraftStore();
            String draft = ComponentHub.draftStore.getDraft(mContext, session.getSessionId());
            if (!TextUtils.isEmpty(draft)) {
                replyEdit.setText(draft);
            }
        }

        updateEmptyView();

        return rootView;
    }

    /**
     * 配置屏幕是否发生过改变，例如横竖屏交换时，使各个任务失效
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Drops every pending message and runnable on handler: queued resize messages, poll
        // runnables already posted, and the delayed goBack from handleLoadError.
        super.onConfigurationChanged(newConfig);
        handler.removeCallbacks(null);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open image panel. The next one saves the trimmed
        // text as the session's draft (even when empty, overwriting an older one) and leaves.
        if (imageSendButton.isSelected()) {
            toggleImagePanel();
        } else {
            String text = replyEdit.getText().toString().trim();
            if (session != null) {
                ComponentHub.getInstance().ensureDraftStore();
                ComponentHub.draftStore.saveDraft(mContext, session.getSessionId(), text);
            }
            goBack();
        }
    }

    @Override
    protected void onInitRequest() {
        super.onInitRequest();
        // The pool thread only posts to handler, so the sending check, reading fields and building
        // the request all run on the handler's thread rather than on the pool.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override public void run() {
                handler.post(new Runnable() {
                    @Override public void run() {
                        // Skips the tick while a send is in flight (state 2); updateSendState
                        // clears the flag when the send ends.
                        if (!sending) {
                            //加载留言列表
                            final Account account = mCorePlatform.getCurrentAccount(mContext);
                            if(account != null) {
                                NetworkRequest.Builder builder = new NetworkRequest.Builder();

                                if(initialLoad) {
                                    builder.setUrl(getResString("MessageDetailFragment_3"));
                                }

                                final NetworkRequest request = builder.setListener(new SessionLoadCallback(account))
                                        .setExecutor(new NetworkManager.NetworkAction() {
                                            @Override
                                            public ApiResult onExecuteEvdavanNetworkInterface() {
                                                ApiClient client = new ApiClient(mContext);
                                                ApiResult apiResult = null;
                                                //不是从会话进入时，需要先获取会话
                                                if(comeFrom != 0) {
                                                    apiResult = client.getSessionWithUser(account, toUserId);
                                                    //若联网失败
                                                    if (apiResult.getCode() != 0) {
                                                        return apiResult;
                                                    }
                                                    session = (Session)apiResult.getData();
                                                }
                                                //判断当前会话是否存在数据库，如果不存在，向服务器获取最近300条数据，否则，获取最近50条数据
                                                if(!ChatDBManager.getInstance(mContext).deleteSessionMessages(account, session)){
                                                    // 初次加载此会话，需要加载到更多数据
                                                    apiResult = client.getSessionMessages(account, session.getSessionId(), 300);
                                                } else {
                                                    //该消息会话数据库中已存，只需向服务器更新即可
                                                    apiResult = client.getSessionMessages(account, session.getSessionId(), 50);
                                                }
                                                return apiResult;
                                            }
                                        }).build();
                                NetworkManager.getInstance().execute(mContext, request, false);
                            }

                            if(initialLoad) {
                                initialLoad = false;
                            }
                        }
                    }
                });
            }
        }, 10, 3000, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // lastMessageId stays 0 until a fetched page holds a message from another user, so nothing
        // is saved without one.
        if (session != null && lastMessageId > 0) {
            ComponentHub.getInstance().ensureDraftStore();
            ComponentHub.draftStore.saveLastMessageId(mContext, session.getSessionId(), lastMessageId);
        }

        // Stops the timer and drops runnables already posted to handler, so no new poll starts
        // after destruction.
        scheduler.shutdownNow();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
    }

    /**
     * Requires a non-null account. The new message has state -1, and its id is the negated current
     * time, e.g. a clock of 5000 ms gives -5000. The negative id is what SendMessageCallback uses
     * to detect a local copy to delete.
     */
    final Message createMessage(Account account) {
        Message message = new Message();
        if (session != null) {
            message.setSessionId(session.getSessionId());
        }
        // 临时的负数 id，发送成功后替换为服务端返回的 id
        message.setMessageId(-System.currentTimeMillis());
        message.setNickName(account.getNick());
        message.setUserId(account.getUserId());
        message.setAvatar(account.getAvatar());
        message.setState(-1);
        message.setTime(System.currentTimeMillis());
        return message;
    }

    private void uploadImage(final Account account, final Message message) {
        // Progress restarts at 0 for resends. Each callback step stores the percentage on the
        // message and redraws the whole list.
        message.setProgress(0);
        final NetworkRequest request = new NetworkRequest.Builder().setListener(new SendMessageCallback(message)).setExecutor(new NetworkManager.NetworkAction() {
            @Override
            public ApiResult onExecuteEvdavanNetworkInterface() {
                ApiClient client = new ApiClient(mContext);
                client.setProgressCallback(new ImageLoader.ResultCallback() {

                    @Override
                    public void onResult(int integer) {
                        LogUtil.debug(TAG, "progress:" + integer);
                        message.setProgress(integer);
                        adapter.notifyDataSetChanged();
                    }
                });
                // Without a session the message object is sent to the user; with one, only its
                // content (the image reference) goes to the session.
                if(session == null)
                    return client.sendImageToUser(account, toUserId, message.getContent(), message);
                return client.sendImageToSession(account, session.getSessionId(), message.getContent());
            }
        }).build();
        NetworkManager.getInstance().execute(mContext, request, true);
    }

    /**
     * 重载消息列表，可选是否scroll到某一个位置
     */
    final void reloadMessages(boolean isChanged, boolean isChangeScroll, int index) {
        Account account = mCorePlatform.getCurrentAccount(mContext);
        if(account != null) {
            if(session != null) {
                messages.clear();
                messages.addAll(historyMessages);
                List<Message> moreMessages = ChatDBManager.getInstance(mContext).getRecentSentMessages(account, session);
                if(moreMessages != null) {
                    messages.addAll(moreMessages);
                }
                adapter.notifyDataSetChanged();
                if (isChanged) {
                    finishLoading(isChangeScroll, index);
                }
            }
        }
    }

    /**
     * 完成加载：scrollBottom 为 true 时滚动到最后一条，否则定位到指定位置
     */
    private void finishLoading(boolean scrollBottom, int id) {
        listView.setHasMore(hasMore);
        if (scrollBottom) {
            listView.onRefreshComplete();
            listView.setSelection(messages.size());
        } else {
            listView.onGetMoreComplete();
            if(id != 0) {
                listView.setSelection(id);
            }
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        // INVISIBLE rather than GONE keeps the view's space in the layout.
        if(messages==null || messages.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResize(int w, int h, int oldw, int oldh) {
        // 当宽不变，高度变化时
        if (w == oldw) {
            android.os.Message msg = new android.os.Message();
            if (h < oldh) {
                msg.what = 0;// 消失
                msg.arg1 = oldh - h;
            } else {
                msg.what = 1;// 拉回来
                msg.arg1 = 0;
            }
            handler.sendMessage(msg);
        }
        // 当高度不变，宽度变化时
        if (h == oldh) {
            android.os.Message msg = new android.os.Message();
            if (w < oldw) {
                msg.what = 0;
                msg.arg1 = oldw - w;
            } else {
                msg.what = 1;
                msg.arg1 = 0;
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Heights are computed from the display's full pixel height, not from the list's current
     * height. For what 0 with arg1 720 on a 1920-pixel display, the list becomes 1200 high and
     * jumps to its last row; what 1 restores the full display height.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            switch (msg.what) {
                case 0: {
                    int offset = msg.arg1;
                    params.height = mContext.getResources().getDisplayMetrics().heightPixels - offset;
                    listView.setLayoutParams(params);
                    listView.setSelection(messages.size());// 设置光标显示在最后一行
                    break;
                }
                case 1: {
                    int offset = msg.arg1;
                    params.height = mContext.getResources().getDisplayMetrics().heightPixels - offset;
                    listView.setLayoutParams(params);
                    break;
                }
            }
        }
    };

    /**
     * 发送留言
     */
    final void sendText(Account account, Message message) {
        NetworkRequest request = new NetworkRequest.Builder().setListener(new SendMessageCallback(message)).setExecutor(new NetworkManager.NetworkAction() {
            @Override
            public ApiResult onExecuteEvdavanNetworkInterface() {
                ApiClient client = new ApiClient(mContext);
                if(session == null)
                    return client.sendTextToUser(account, toUserId, message.getContent());
                return client.sendTextToSession(account, session.getSessionId(), message.getContent());
            }
        }).build();
        NetworkManager.getInstance().execute(mContext, request, true);
    }

    /**
     * Opening the panel also hides the soft keyboard; closing it only hides the panel.
     */
    final void toggleImagePanel() {
        imageSendButton.setSelected(!imageSendButton.isSelected());
        updateImagePanel();
    }

    private void updateImagePanel() {
        if(imageSendButton.isSelected()) {
            hiddenInputKeyboard();
            imagePanel.setVisibility(View.VISIBLE);
        } else {
            imagePanel.setVisibility(View.GONE);
        }
    }

    private ArrayList<PhotoItem> selectedPhotos;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPhotoSelector.onActivityResult(requestCode, data);
        toggleImagePanel();

        if(selectedPhotos.size() != 0) {
            PhotoItem photoItem = mPhotoSelector.getPhotos().get(selectedPhotos.size()-1);
            String imagePath = photoItem.getPath();
            Message message = createMessage(mCorePlatform.getCurrentAccount(mContext));
            message.setType(2);

            Bundle args = new Bundle();
            args.putString("BITMAP_PATH", imagePath);
            args.putParcelable("imageMessage", message);
            switchFragment(ImagePreviewFragment.class, args);
        }
    }


    /**
     * ImagePreviewFragment 处理完图片后返回此处，并发送给服务端
     */
    @Override
    protected void onFragmentResult(Bundle bundle) {
        super.onFragmentResult(bundle);
        if(bundle != null) {
            Message message = bundle.getParcelable("imageMessage");
            if(message != null) {
                uploadImage(mCorePlatform.getCurrentAccount(mContext), message);
            }
        }
    }

    /**
     * One instance serves one send and mutates the Message it was built with. Start maps to state
     * 2, success to 0, and every failure path to 1, all through updateSendState.
     */
    private final class SendMessageCallback extends NetworkManager.EmptyListener {

        private Message message;

        private SendMessageCallback(Message message) {
            this.message = message;
        }

        @Override
        public void onSuccess(ApiResult apiResult) {
            super.onSuccess(apiResult);    // 0: 发送成功
            ToastUtil.show(mContext, getResString("MessageDetailFragment_4"));
            // For images the cache key is built from the temporary id before that id is replaced
            // below. It is passed to cacheMessageImage later, and the local file named by the
            // content is deleted.
            String deleteKey = null;
            if(message.getType() == 2) {
                /**
                 * 通过cache，获得唯一的key
                 */
                CacheManager cacheUtil = CacheManager.getInstance(mContext);
                deleteKey = cacheUtil.getCache(CacheManager.CacheType.IMAGE).getKey("image", message.getMessageId() + "true");
                ImageLoader.getInstance(mContext);
                ImageLoader.deleteFile(message.getContent());
            }
            // 可能发送的时候，数据库中没有session记录，所以也需要把返回的session信息保存到数据库
            Message tempMessage;
            // With no session yet, or when the server returns a Session, that session is adopted
            // and its last message carries the server's values; otherwise the data is the sent
            // Message itself.
            if(session == null || apiResult.getData() instanceof Session) {
                session = (Session)apiResult.getData();
                tempMessage = session.getLastMessage();
            } else {
                tempMessage = (Message)apiResult.getData();
            }
            if(tempMessage != null) {
                //去除在数据库中的重复数据
                if(message.getMessageId() < 0) {
                    ChatDBManager.getInstance(mContext).deleteMessage(mCorePlatform.getCurrentAccount(mContext), message);
                }
                message.setMessageId(tempMessage.getMessageId());
                message.setSessionId(session.getSessionId());
                message.setContent(tempMessage.getContent());
                message.setTime(tempMessage.getTime());
                message.setType(tempMessage.getType());
            }
            //用服务端返回的消息信息更新图片缓存
            if(message.getType() == 2) {
                ImageLoader.getInstance(mContext).cacheMessageImage(deleteKey, message);
            }
            //更新状态
            updateSendState(0, message);
        }

        @Override
        public void onNetworkError() {
            super.onNetworkError();    // 1、重试发送：网络连接超时
            updateSendState(1, message);
        }

        @Override
        public void onNoNetwork() {
            super.onNoNetwork();    // 1、重试发送：没有连接到网络
            updateSendState(1, message);
        }

        @Override
        public void onStart() {
            super.onStart();    // 2: 发送中
            updateSendState(2, message);
        }

        @Override
        public void onStopLoading() {
            super.onStopLoading();    // 1、重试发送：加载被停止
            updateSendState(1, message);
        }

        @Override
        public void onFail(ApiResult apiResult) {
            super.onFail(apiResult);   // 1、重试发送：其他失败
            updateSendState(1, message);
        }
    }

    /**
     * States: -1 new, 2 sending, 1 failed, 0 sent. With a session, the session is saved on every
     * state, the message is stored on 0 or 1, and on 0 it also becomes the session's last message.
     * Example text send: onStart(2) appends it and sets sending; success(0) stores it and clears
     * sending. Without a session nothing is written to the database.
     */
    private void updateSendState(int state, Message message) {
        message.setState(state);
        if(session != null) {
            // 保存会话记录
            ChatDBManager.getInstance(mContext).saveSession(mCorePlatform.getCurrentAccount(mContext), session);
            // 保存留言记录
            if(state == 0 || state == 1) {
                ChatDBManager.getInstance(mContext).addMessage(mCorePlatform.getCurrentAccount(mContext), message);
            }
            if(state == 0) {
                // 发送成功后更新会话的最后一条留言
                session.setLastMessage(message);
                ChatDBManager.getInstance(mContext).saveMessage(mCorePlatform.getCurrentAccount(mContext), session, message);
            }
        }
        // Appends only when contains reports the message absent, so a message moving through
        // several states keeps one list entry.
        if(!messages.contains(message)) {
            messages.add(message);
        }
        if(session != null) {
            adapter.setSession(session);
            adapter.setHasNewMessage(session.isHasNewMessage());
        }
        // Setting the adapter again redraws the list from scratch before it scrolls to the last
        // row.
        listView.setAdapter(adapter);
        listView.setSelection(messages.size());
        updateEmptyView();
        updateTitle();
        if(state == 2) {
            sending = true;
        } else {
            sending = false;
        }
    }

    /**
     * Read by the poll runnable; true only between a send's start and its outcome.
     */
    private boolean sending = false;

    /**
     * 会话留言加载回调：保存获取到的留言并刷新列表
     */
    private final class SessionLoadCallback extends NetworkManager.EmptyListener {
        private Account account;

        private SessionLoadCallback(Account account){
            this.account = account;
        }

        @Override
        public void onSuccess(final ApiResult result) {
            super.onSuccess(result);
            ChatDBManager.getInstance(mContext).saveSession(account, session);

            // The database writes and the lastMessageId update run on the worker thread, and the
            // list merge runs on the main thread in onPostExecute.
            AsyncTask<Void, Void, List<Message>> task = new AsyncTask<Void, Void, List<Message>>() {
                    @Override
                    protected List<Message> doInBackground(Void... params) {
                        updateLastMessageId(account, result);
                        List<Message> resultMessages = (List<Message>)result.getData();
                        return resultMessages;
                    }

                    @Override
                    protected void onPostExecute(List<Message> result) {
                        super.onPostExecute(result);
                        List<Message> modifiedMessages = new ArrayList<Message>();
                        // Messages already in historyMessages are dropped, so it gains no
                        // duplicates, and the sent texts, shown before any poll, enter it here.
                        if (result != null) {
                            for (Message msg : result) {
                                if (!historyMessages.contains(msg)) {
                                    modifiedMessages.add(msg);
                                }
                            }
                        }
                        historyMessages.addAll(modifiedMessages);

                        // Scrolls to new messages only when the user was already at the bottom.
                        // Otherwise reloadMessages redraws with isChanged false, which skips
                        // finishLoading, so the position is kept.
                        if (atBottom) {
                            reloadMessages(true, true, 0);
                        } else {
                            reloadMessages(false, true, 0);
                        }

                        // When the session reports new messages, its stored session record is
                        // deleted from the database.
                        if (session.isHasNewMessage()) {
                            ChatDBManager.getInstance(mContext).deleteSession(mCorePlatform.getCurrentAccount(mContext), session);
                        }

                        //remove read message
                        if(session.isHasNewMessage())
                            ChatDBManager.getInstance(mContext).deleteSession(mCorePlatform.getCurrentAccount(mContext), session);
                    }
                };

            task.execute();
        }

        @Override
        public void onNetworkError() {
            super.onNetworkError();
            handleLoadError();
        }

        @Override
        public void onNoNetwork() {
            super.onNoNetwork();
            handleLoadError();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onStopLoading() {
            super.onStopLoading();
            handleLoadError();
        }

        @Override
        public void onFail(ApiResult result) {
            // Code 11101 only ends loading and scrolls to the bottom, as a finished load would;
            // every other failure goes to handleLoadError.
            if(result.getCode() == 11101){
                finishLoading(true, 0);
            } else {
                handleLoadError();
            }
        }

        @Override
        public boolean isShowError(ApiResult result) {
            if(result.getCode() == 11101){
                return super.isShowError(result);
            }
            return true;
        }

        /**
         * 处理加载错误
         */
        private void handleLoadError(){
            if(session == null){
                //异常OR服务端数据错误
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        goBack();
                    }
                }, 500);
            } else {
                finishLoading(true, 0);
            }
        }

        /**
         * The local list hides the messages field, which stays untouched. All fetched messages are
         * stored, then the list is scanned from its end for the last one whose user id differs
         * from the account's. Example: [5 other, 7 own, 9 own] gives 5. An empty list changes
         * nothing, but a list of only own messages sets lastMessageId to 0.
         */
        private synchronized void updateLastMessageId(Account account, ApiResult result) {
            List<Message> messages = (List<Message>)result.getData();
            if (messages == null || messages.isEmpty())
                return;

            ChatDBManager.getInstance(mContext).addMessages(account, messages);

            long id = 0L;
            for (int i = messages.size() - 1; i >= 0; i--) {
                Message msg = messages.get(i);
                if (msg.getUserId() != account.getUserId()) {
                    id = msg.getMessageId();
                    break;
                }
            }
            lastMessageId = id;
        }
    }
}
