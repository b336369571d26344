/*
 * Keeps the context the customer-service page is opened with: whether it is enabled, app and
 * channel ids, role id and name, and server id and name. All of it lives in a single shared Detail
 * object, reached through getInstance and changed through its setters.
 */
package com.evdavan.sdk.bean;

/**
 * 客服信息: the game's role and server that the customer-service page is opened for.
 */
public class KefuInfo {

    public static class Detail {
        /**
         * Created eagerly when Detail is first loaded, so getInstance never returns null and every
         * caller reads and writes this same object.
         */
        private static final Detail instance = new Detail();

        private boolean enabled;
        private String appId;
        private String channelId;
        private String roleId;
        private String roleName;
        /**
         * The only numeric id here; the app, channel and role ids are strings.
         */
        private int serverId;
        private String serverName;

        public static Detail getInstance() {
            return instance;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getChannelId() {
            return channelId;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public String getRoleId() {
            return roleId;
        }

        public void setRoleId(String roleId) {
            this.roleId = roleId;
        }

        public String getRoleName() {
            return roleName;
        }

        public void setRoleName(String roleName) {
            this.roleName = roleName;
        }

        public int getServerId() {
            return serverId;
        }

        public void setServerId(int serverId) {
            this.serverId = serverId;
        }

        public String getServerName() {
            return serverName;
        }

        public void setServerName(String serverName) {
            this.serverName = serverName;
        }
    }
}
