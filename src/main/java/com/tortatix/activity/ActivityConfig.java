/*
 * Holds the settings for the web activity SDK: callers chain Builder setters, then build copies
 * each builder field into a new ActivityConfig whose public fields the rest of the SDK reads
 * directly. Numeric settings use -1 as the unset value, and the setters clamp anything below -1 to
 * it. Parcelable support writes and reads only the debug flag, so a config rebuilt from a Parcel
 * has its other fields at their Java defaults (zero or null), not -1.
 */
package com.tortatix.activity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tortatix.activity.dfga.IDfgaInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link android.os.Parcelable} 实现
 * <p>
 * classes:{@link ActivityConfig.Builder}
 */
public class ActivityConfig implements Parcelable {

    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates, leaving every
     * slot null.
     */
    public static final Parcelable.Creator<ActivityConfig> CREATOR = new Parcelable.Creator<ActivityConfig>() {
        @Override
        public ActivityConfig createFromParcel(Parcel source) {
            return new ActivityConfig(source);
        }

        @Override
        public ActivityConfig[] newArray(int size) {
            return new ActivityConfig[size];
        }
    };
    /**
     * js to native 的监听
     */
    public ActivitySDK.OnJsActionListener mOnJsActionListener;
    public boolean mDebug;
    public int mWidth;
    public int mHeight;
    public int mX;
    public int mY;
    public int mBgColor;
    public int mBgImage;
    public int mErrorImage; // 网络加载错误时的图片
    public ActivitySDK.OnWebCloseListener mOnWebCloseListener;
    public IDfgaInterface mDfgaInterface; // 数据统计接口
    public String[] mWebSecurityDomains; // 安全域名列表
    public Map<String, String> mSignatureInfo; // 签名信息列表

    /**
     * Reads a single byte and treats any nonzero value as true; this must mirror writeToParcel,
     * since that byte is the only value written.
     */
    protected ActivityConfig(Parcel in) {
        this.mDebug = in.readByte() != 0;
    }

    /**
     * Copies references rather than contents: the built config shares the builder's signature map
     * and domains array, so addSignInfo calls made on the same builder after build also change the
     * map of configs already built from it.
     */
    private ActivityConfig(Builder builder) {
        this.mOnJsActionListener = builder.mOnJsActionListener;
        this.mDebug = builder.mDebug;
        this.mWidth = builder.width;
        this.mHeight = builder.height;
        this.mX = builder.x;
        this.mY = builder.y;
        this.mBgColor = builder.bgColor;
        this.mBgImage = builder.bgImage;
        this.mErrorImage = builder.errorImage;
        this.mOnWebCloseListener = builder.onWebCloseListener;
        this.mDfgaInterface = builder.dfgaInterface;
        this.mWebSecurityDomains = builder.webSecurityDomains;
        this.mSignatureInfo = builder.signatureInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.mDebug ? (byte) 1 : (byte) 0);
    }

    public static class Builder {

        private ActivitySDK.OnJsActionListener mOnJsActionListener; // js方法监听
        private boolean mDebug = false;
        /**
         * -1 marks each numeric setting as unset; the clamping setters never store anything lower.
         */
        private int width = -1;
        private int height = -1;
        private int x = -1;
        private int y = -1;
        private int bgColor = -1;
        private int bgImage = -1;
        private int errorImage = -1;
        private ActivitySDK.OnWebCloseListener onWebCloseListener; // web关闭监听
        private IDfgaInterface dfgaInterface = null; // 外部app接入的统计
        private String[] webSecurityDomains = null; // 安全域名列表
        /**
         * Starts empty rather than null and is never reassigned, so a built config always has a
         * non-null map.
         */
        private Map<String, String> signatureInfo = new HashMap<>(); // 签名信息列表

        /**
         * 添加签名信息，key为空或已存在时忽略
         * @param key 签名信息的key
         * @param value 对应value值
         * @return Builder
         */
        public Builder addSignInfo(String key, String value) {
            // Null or empty keys are dropped, and the first value stored for a key wins:
            // addSignInfo("k", "1") then addSignInfo("k", "2") leaves "1". Null values are still
            // stored.
            if (!TextUtils.isEmpty(key) && !signatureInfo.containsKey(key)) {
                signatureInfo.put(key, value);
            }

            return this;
        }

        public ActivityConfig build() {
            return new ActivityConfig(this);
        }

        /**
         * 设置背景色
         * @param bgColor
         * @return Builder
         */
        public Builder setBackgroundColor(int bgColor) {
            this.bgColor = bgColor < -1 ? -1 : bgColor;
            return this;
        }

        /**
         * 设置背景图
         * @param bgImage 本地图片
         * @return Builder
         */
        public Builder setBackgroundImage(int bgImage) {
            this.bgImage = bgImage < -1 ? -1 : bgImage;
            return this;
        }

        /**
         * Debug状态
         * @param debug
         * @return Builder
         */
        public Builder setDebug(boolean debug) {
            mDebug = debug;
            return this;
        }

        /**
         * Dfga实现
         * @param dfgaInterface
         * @return Builder
         */
        public Builder setDfgaImpl(IDfgaInterface dfgaInterface) {
            this.dfgaInterface = dfgaInterface;
            return this;
        }

        /**
         * 设置webview加载失败的页面
         * @param errorImage
         * @return Builder
         */
        public Builder setErrorImage(int errorImage) {
            this.errorImage = errorImage < -1 ? -1 : errorImage;
            return this;
        }

        /**
         * js 回调监听
         * @param onJsActionListener
         * @return Builder
         */
        public Builder setOnJsActionListener(ActivitySDK.OnJsActionListener onJsActionListener) {
            mOnJsActionListener = onJsActionListener;
            return this;
        }

        /**
         * web关闭监听
         * @param onWebCloseListener
         * @return Builder
         */
        public Builder setOnWebCloseListener(ActivitySDK.OnWebCloseListener onWebCloseListener) {
            this.onWebCloseListener = onWebCloseListener;
            return this;
        }

        /**
         * 设置dialog的位置
         * @param x
         * @param y
         * @return Builder
         */
        public Builder setPosition(int x, int y) {
            this.x = x < -1 ? -1 : x;
            this.y = y < -1 ? -1 : y;
            return this;
        }

        /**
         * 设置dialog的大小
         * @param width
         * @param height
         * @return Builder
         */
        public Builder setSize(int width, int height) {
            // Example: setSize(-5, 300) stores width -1 and height 300; -1 itself and every value
            // from 0 up pass unchanged.
            this.width = width < -1 ? -1 : width;
            this.height = height < -1 ? -1 : height;
            return this;
        }

        /**
         * 设置安全域名
         *
         * @param securityDomains
         * @return Builder
         */
        public Builder setWebSecurityDomains(String[] securityDomains) {
            // Stored as given, null included; the array is not copied, so later changes the caller
            // makes to its elements reach the config.
            webSecurityDomains = securityDomains;
            return this;
        }
    }
}
