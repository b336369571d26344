package com.tortatix.dfga.sdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.ServerResult;
import com.tortatix.dfga.sdk.common.Constant;
import com.tortatix.dfga.sdk.db.DBManager;
import com.tortatix.dfga.sdk.manager.PreferencesTools;
import com.tortatix.dfga.sdk.manager.UploadStrategyManager;
import com.tortatix.dfga.sdk.net.NetService;
import com.tortatix.dfga.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * As an IntentService, this handles intents one at a time on a worker thread, so the blocking
 * uploads below are allowed.
 */
public class UploadEventService extends IntentService {

    private static final String TAG = "Dfga_Service";
	public static final String ACTION_MONITOR_LOG_UPLOAD = "MonitorLogUploadEventAction";
    public static final String ACTION_CLIENT_LOG_UPLOAD = "ClientLogUploadEventAction";
    public static final String ACTION_CLIENT_AND_MONITOR_LOG_UPLOAD = "ClientAndMonitorLogUploadEventAction";
	  
    public UploadEventService() {
        super("uploadService");
    }

    public UploadEventService(String name) {
        super(name);
        Logger.d(TAG,"service create: " + name);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "upload service onCreate");
        // repeatAlarm is called every time the service is created, not once per process.
        UploadStrategyManager.getInstance().repeatAlarm(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        Logger.e("upload service: " + action);
        // A null or unknown action does nothing. All three upload actions currently run the same
        // combined upload.
        if (!TextUtils.isEmpty(action)) {
            switch (action) {
                case UploadEventService.ACTION_CLIENT_AND_MONITOR_LOG_UPLOAD:
                case UploadEventService.ACTION_CLIENT_LOG_UPLOAD:
                case UploadEventService.ACTION_MONITOR_LOG_UPLOAD:
                    // The exception is caught so one failed pass does not end the worker. Events
                    // are deleted only after a successful upload, so unsent rows stay stored.
                    try {
                        uploadClientAndMonitorEvents();
                    } catch (Exception e) {
                    	e.printStackTrace();
                        Logger.e(TAG, "DfgaSDK uploadClientAndMonitorEvents error: " + e.getMessage());
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG,"upload completed. Service onDestroy");
    }

    /**
     * 上传客户端日志和监控日志
     */
	private void uploadClientAndMonitorEvents() {
		int updatePiece = PreferencesTools.getClientLogUpdatePiece(UploadEventService.this);
		// The stored batch size is used only within 1..500. Anything else, including an unset 0,
		// falls back to 50.
		if (updatePiece <= 0 || updatePiece > Constant.UploadSize.DB_EVENT_UPDATE_SIZE_MAX) {
		    updatePiece = Constant.UploadSize.DB_EVENT_UPDATE_SIZE_DEFAULT;
		}
		long size = DBManager.getInstance(UploadEventService.this).getEventSize();
		// The pass count is fixed from the row count at start. For example, 120 events with a
		// piece size of 50 gives 3 passes.
		long times = computeTimes(size, updatePiece);
		// Each pass fetches the current top rows again. Progress depends on successful uploads
		// deleting their rows, so a failed upload makes the next pass fetch the same rows.
		for(long i = times; i > 0; i--) {
		    uploadPieceAnyEvents(updatePiece);
		}
	}
	
	/**
	 * Dfga上传日志策略 ：客户端和监控都上传
	 */
    private void uploadPieceAnyEvents(int updatePiece) {
        List<Event> events = DBManager.getInstance(UploadEventService.this).getTopEvents((long) updatePiece);

        if (null == events || 0 == events.size()) {
            Logger.d(TAG, "event is empty");
        } else {
            DeviceInfo deviceInfo = DBManager.getInstance(UploadEventService.this).getFirstDevice();
            boolean isClientLogStop = PreferencesTools.isClientLogUploadStopped(UploadEventService.this);
            boolean isMonitorLogStop = PreferencesTools.isMonitorLogUploadStopped(UploadEventService.this);
            Logger.d(TAG, "isClientLogStop = " + isClientLogStop + "   isMonitorLogStop = " + isMonitorLogStop);
            // Without a stored device record nothing is uploaded, and the events stay in the
            // database.
            if (null != deviceInfo && events.size() > 0) {
                List<Event> rcList = getRcList(events);
                List<Event> netWorkList = getNetWorkList(events);
                List<Event> loginList = getLoginCheckList(events);
                List<Event> updateList = getUpdateCheckList(events);

                // A stop flag skips the upload but deletes nothing, so those events remain stored.
                if(null != rcList && rcList.size() > 0 && !isClientLogStop) {
                    for (Event eventt :
                            rcList) {
                        Logger.d("rc event taskId: %s, appId: %s, channelId: %s", String.valueOf(eventt.getTaskId()), String.valueOf(eventt.getAppId()), String.valueOf(eventt.getChannel()));
                    }
                    uploadRcEvents(deviceInfo, rcList);
                }
                if(null != netWorkList && netWorkList.size() > 0 && !isMonitorLogStop) {
                    for (Event eventt :
                            netWorkList) {
                        Logger.d("net event taskId: %s, appId: %s, channelId: %s", String.valueOf(eventt.getTaskId()), String.valueOf(eventt.getAppId()), String.valueOf(eventt.getChannel()));
                    }
                    uploadEventNetRequestSuccess(deviceInfo, netWorkList);
                }
                // Login-check events (type "3") and update-check events (type "4") are sent
                // together in one request.
                List<Event> checkList = new ArrayList<>();
                if (null != loginList && loginList.size() > 0) {
                    checkList.addAll(loginList);
                }
                if (null != updateList && updateList.size() > 0) {
                    checkList.addAll(updateList);
                }

                if (checkList.size() > 0) uploadNetCheckCorrectEvents(deviceInfo, checkList);
            }
        }
    }

    private void uploadEventNetRequestSuccess(DeviceInfo deviceInfo, List<Event> events) {
        ServerResult result = NetService.uploadNetRequestSuccessEventSync(UploadEventService.this, deviceInfo, events);
        // The type argument only selects the log label in checkOrReUpload.
        checkOrReUpload(result, events, "2");
    }

    private void uploadNetCheckCorrectEvents(DeviceInfo deviceInfo, List<Event> events) {
        ServerResult result = NetService.uploadNetCheckCorrectEventsSync(UploadEventService.this , deviceInfo, events);
        checkOrReUpload(result, events, "2");
    }

    private void uploadRcEvents(DeviceInfo deviceInfo, List<Event> events) {
        Logger.d(TAG, "uploadRcEvents events size: " +  events.size());
        ServerResult result = NetService.uploadEventsSync(UploadEventService.this, deviceInfo, events);
        checkOrReUpload(result, events, "1");
    }

    private List<Event> getLoginCheckList(List<Event> events) {
        List<Event> loginEvents = new ArrayList<>();
        for (Event event :
                events) {
            if (TextUtils.equals(event.getType(), "3")) loginEvents.add(event);
        }
        return loginEvents;
    }

    private List<Event> getUpdateCheckList(List<Event> events) {
        List<Event> updateEvents = new ArrayList<>();
        for (Event ev :
                events) {
            if (TextUtils.equals(ev.getType(), "4")) updateEvents.add(ev);
        }
        return updateEvents;
    }

    private List<Event> getRcList(List<Event> events){
        List<Event> rcEvents = new ArrayList<>();
        for (Event evey :
                events) {
            // An empty type, or type "1" with any key except "NetCorrect", counts as an rc event.
            // Events with other types fall in no list, so they are neither uploaded nor deleted
            // here.
            if (TextUtils.isEmpty(evey.getType())) rcEvents.add(evey);
            if (TextUtils.equals(evey.getType(), "1") && !TextUtils.equals(evey.getEventKey(), "NetCorrect")) rcEvents.add(evey);
        }
        return rcEvents;
    }
    private List<Event> getNetWorkList (List<Event> events){
        List<Event> netWorkEvent = new ArrayList<>();
        for (Event event :
                events) {
            // Type "2", plus type "1" with the "NetCorrect" key, form the network list. This keeps
            // the two lists disjoint.
            if (TextUtils.equals(event.getType(), "2")) netWorkEvent.add(event);
            if (TextUtils.equals(event.getType(), "1") && TextUtils.equals(event.getEventKey(), "NetCorrect")) netWorkEvent.add(event);
        }
        return netWorkEvent;
    }
    private List<Event> getGameLoginList (List<Event> events) {
        List<Event> gameLoginEvents = new ArrayList<>();
        for (Event event :
                events) {
            if (TextUtils.equals(event.getType(), "2")) gameLoginEvents.add(event);
            if (TextUtils.equals(event.getType(), "1") && TextUtils.equals(event.getEventKey(), "NetCorrect")) gameLoginEvents.add(event);
        }
        return gameLoginEvents;
    }

    /**
     * Dfga根据type检查上传状态并进行重新上传
     * @param result 上传结果
     * @param events 重新上传的事件
     * @param type 事件类型 1:rc, 2:net
     */
    private void checkOrReUpload(ServerResult result, List<Event> events, String type) {
        String eventAny = TextUtils.equals(type, "1") ? "rc event" : "net event";
        // A null result or a non-zero result code counts as failure, and the events are kept.
        if (null == result || result.getResult() != 0){
            Logger.e(TAG, "reUpload  upload " + eventAny + " failed");
            /**
             * no thing to do if reupload failed;
             * wait for next upload;
             */
        } else {
            Logger.d(TAG, "reUpload  upload " + eventAny + " succeed");
            //删除已经上传的数据，如果删除失败重新删除一次
            if (!DBManager.getInstance(UploadEventService.this).deleteUploadedEvents(events)) {
                DBManager.getInstance(UploadEventService.this).deleteUploadedEvents(events);
            }
        }
    }

    /**
     * This is ceiling division with a minimum of 1. Size 0 gives 1, 100/50 gives 2, and 101/50
     * gives 3. updatePiece must be non-zero; the caller keeps it in 1..500.
     */
    private long computeTimes(long size, int updatePiece) {
        long times = size / updatePiece;
        if (size % updatePiece != 0) {
            times += 1;
        }
        if(0 == times) {
            times += 1;
        }
        Logger.d(TAG, "upload event times = " + times);
        return times;
    }

}
