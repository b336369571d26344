package com.tortatix.dfga.sdk.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.TaskInfo;
import com.tortatix.dfga.sdk.common.Constant;
import com.tortatix.dfga.sdk.manager.TaskInfoManager;
import com.tortatix.dfga.sdk.netcheck.module.NetTelnet;
import com.tortatix.dfga.sdk.netcheck.module.listener.NetTelnetListener;
import com.tortatix.dfga.sdk.utils.DeviceUtils;
import com.tortatix.dfga.sdk.utils.IPUtils;
import com.tortatix.dfga.sdk.utils.Logger;
import com.tortatix.dfga.sdk.utils.Md5Utils;
import com.tortatix.dfga.sdk.utils.StringUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 登录失败后执行，并上传事件
 *
 */
public class GameLoginFailTask extends AsyncTask<Void, Void, Event> {

    private final String NET_ERROR_KEY = "NetError";
    private final String URL1 = System.getProperty("dfga.gamelogin.url1", "http://log1.collector.example/rcwarn");
    private final String URL2 = System.getProperty("dfga.gamelogin.url2", "http://log2.collector.example/rcwarn");
    private static final String TAG = "GameLoginFailTask";
    private int mTaskId;
    private String mDomain;
    private String mNec;
    private String mNem;
    private String mCurrentTime;
    private Map<String,String> mHintMap;
    private Context mContext;

    public GameLoginFailTask(Context context, int taskId, String domain, String nec ,String nem){
        if (null != context) {
            mContext = context.getApplicationContext();
        }
        this.mTaskId = taskId;
        mDomain = domain;
        mNec = nec;
        mNem = nem;
        mCurrentTime = String.valueOf(System.currentTimeMillis());
    }

    @Override
    protected Event doInBackground(Void[] voids) {
        TaskInfo taskInfo = TaskInfoManager.getInstance().getTaskInfo(mContext, mTaskId);

        Event event = new Event();
        String appId = String.valueOf(taskInfo.getAid());
        event.setAppId(appId);
        event.setBattery("NULL");
        event.setChannel(String.valueOf(taskInfo.getChannelId()));
        event.setTaskId(String.valueOf(mTaskId));
        event.setTimestamp(mCurrentTime);
        event.setTaskVersion(taskInfo.getTaskVersion());
        event.setSessionId(DeviceUtils.getSessionId(mContext));
        // This uses the same token scheme as GameLoginCorrectTask, but with the "NetError" key.
        String token = Md5Utils.md5(mTaskId + appId + NET_ERROR_KEY + mCurrentTime + Constant.PRIVATE_KEY);
        event.setToken(token);
        event.setType("2");
        event.setEventKey(NET_ERROR_KEY);

        JsonObject object = new JsonObject();

        // The URL embeds only the first comma-separated entry of mDomain, the same entry that
        // telnet() below probes.
        String firstDomain = mDomain;
        if (firstDomain != null && firstDomain.contains(",")) {
            firstDomain = firstDomain.substring(0, firstDomain.indexOf(","));
        }
        String url = "http://" + firstDomain + "/" + appId + "/login";
        object.addProperty("url", url);
        object.addProperty("rcd","NULL");
        object.addProperty("nec", mNec);
        object.addProperty("nem", mNem);
        object.addProperty("nlb","NULL");
        object.addProperty("nlv","NULL");

        InetAddress[] inetAddresses = null;

        try {
            inetAddresses = InetAddress.getAllByName(StringUtils.getHost(url));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        List<String> hostList = null;
        List<String> ipList = null;
        // Both lists are filled in one loop, so entry i of "hoa" and entry i of "ipl" describe the
        // same address.
        if (null != inetAddresses && inetAddresses.length > 0) {
            hostList = new ArrayList<>();
            ipList = new ArrayList<>();
            for (int i = 0; i < inetAddresses.length; i++) {
                InetAddress inetAddress = inetAddresses[i];
                hostList.add(inetAddress.getHostName());
                ipList.add(inetAddress.getHostAddress());
            }
        }
        String hoa = StringUtils.getStringFromList(hostList);
        String ipl = StringUtils.getStringFromList(ipList);
        object.addProperty("hoa", hoa);
        object.addProperty("ipl", ipl);

        List<String> localDNSs = new ArrayList<>();
        // Each local DNS server is added only when non-empty, so "dnl" lists zero, one or two
        // servers.
        if (!TextUtils.isEmpty(StringUtils.getLocalDNS1())) {
        	localDNSs.add(StringUtils.getLocalDNS1());
        }
        if (!TextUtils.isEmpty(StringUtils.getLocalDNS2())) {
        	localDNSs.add(StringUtils.getLocalDNS2());
        }
        String dnl = StringUtils.getStringFromList(localDNSs);
        object.addProperty("dnl",dnl);

        event.setNetw(object.toString());
        // The hint holds whatever the telnet listener has appended by the time telnet() returns.
        String hint = telnet();
        Logger.d("hint = " + hint);
        event.setHint(hint);

        return event;
    }

    @Override
    protected void onPostExecute(Event event) {
        super.onPostExecute(event);
        Logger.e(TAG,"net fail upload:" + "----------"+ " event over");
        List<String> urls = new ArrayList<>();
        urls.add(URL1);
        urls.add(URL2);
        // This runs on the main thread. The event is not saved here; it is handed to
        // UploadNetErrorEventTask with both collector URLs in order.
        new UploadNetErrorEventTask(mContext, urls).execute(event);
    }
    private String telnet(){
        final StringBuilder stringBuilder = new StringBuilder();
        String host = mDomain;
        String domain = "";
        String ip = "";
        String port = "";
        // An empty domain gives an empty hint and no probe.
        if (TextUtils.isEmpty(host)) {
            Logger.e("domain is null!!!");
            return stringBuilder.toString();
        }
        if (host.contains(",")) {
            String[] hosts = host.split(",");
            domain = hosts[0];
        } else {
            domain = host;
        }

        // 仅当配置了端口时才解析出IP
        if (domain.contains(":")) {

            port = domain.substring(domain.lastIndexOf(":") + 1);
            ip = domain.replaceAll("\\s+", "").replace(":" + port, "").replace("[", "").replace("]", "");

        }
        Logger.d("ip = " + ip + ", port = " + port);
        if (IPUtils.isIP(ip) && IPUtils.isPort(port)) {
            NetTelnet netTelnet = NetTelnet.getInstance();
            InetAddress inetAddress = null;
            // If resolution fails, the hint opens with "{" instead of the "gtel" key. execTelnet
            // still runs, with a null address.
            try {
                inetAddress = InetAddress.getByName(ip);
                stringBuilder.append("{\"gtel\":\"");
            } catch (UnknownHostException e) {
                Logger.e(e.getMessage());
                stringBuilder.append("{");
            }
            netTelnet.execTelnet(inetAddress, port, new NetTelnetListener() {
                @Override
                public void onNetTelnetFinished(String s) {
                    // The finish callback closes the string and object opened above. Update lines
                    // appended in between become part of the "gtel" value.
                    stringBuilder.append(s).append("\"}");
                    Logger.e(s);
                    // A failed probe is only logged; the hint text is left as built.
                    if (TextUtils.isEmpty(StringUtils.getValidData(stringBuilder)) || StringUtils.isTelnetTimeOut(StringUtils.getValidData(stringBuilder))
                            || stringBuilder.toString().contains("DNS解析失败,主机地址不可达")) {
                        Logger.d("telnet game server: fail");
                    }
                }

                @Override
                public void onNetTelnetUpdated(String s) {
                    Logger.e(s);
                    stringBuilder.append(s);
                }
            });
        }
        Logger.d("telnet check: " + stringBuilder.toString());
        return stringBuilder.toString();
    }
}
