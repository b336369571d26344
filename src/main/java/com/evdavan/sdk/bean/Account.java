/*
 * Maps one account to an ORMLite table keyed by userId and also implements Serializable. Nested
 * objects (identification, bind info, game list) are each stored as a serialized blob in a single
 * column. newAccount makes a shallow copy, except that the game list becomes a new list holding
 * the same games. Some flags are coded indirectly: isCurrentLoginAccount is true only for the
 * value 1, and setHasPwd stores the negation of its argument.
 */
package com.evdavan.sdk.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 账号: one row of the account database and the account the server returns.
 */
@DatabaseTable(tableName = "Account")
public class Account implements Serializable {

    /**
     * userId is the table's id column, so each stored row has a distinct userId.
     */
    @DatabaseField(id = true)
    private long userId;
    @DatabaseField
    private String userName;
    @DatabaseField
    private String nick;
    @DatabaseField
    private String token;
    @DatabaseField
    private short platform;
    @DatabaseField
    private String email;
    @DatabaseField
    private String phone;
    @DatabaseField
    private String avatar;
    /**
     * Defaults to "0", so an account that was never given a score holds a string rather than null.
     */
    @DatabaseField
    private String secureScore = "0";
    @DatabaseField
    private int sex;
    @DatabaseField
    private boolean oversea;
    @DatabaseField
    private boolean tempAccount;
    @DatabaseField
    private boolean gmAccount;
    /**
     * Defaults to true, so a newly built account counts as active until it is set otherwise.
     */
    @DatabaseField
    private boolean activeState = true;
    @DatabaseField
    private boolean setPwd;
    @DatabaseField
    private boolean setThirdCellphone;
    /**
     * A short flag rather than a boolean. isCurrentLoginAccount() reads only the value 1 as
     * current; 0 or any other value reads as not current.
     */
    @DatabaseField
    private short isCurrentLoginAccount;
    @DatabaseField
    private String lastLoginTime;
    @DatabaseField
    private String userIdentification;
    /**
     * With the SERIALIZABLE data type, ORMLite writes the whole object into one column, so its
     * class must stay Serializable for rows to save and load.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private UserIdentification identification;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private BindInfo bindInfo;
    /**
     * Declared as ArrayList rather than List because ORMLite's SERIALIZABLE type needs a field
     * type that implements Serializable.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<Game> userGames;

    /**
     * Has no database annotation, so it is not stored in the table, but it is not transient, so
     * Java serialization still carries it.
     */
    private boolean newLogin;
    /**
     * transient keeps it out of Java serialization, and with no annotation it stays out of the
     * table, so it lives only in memory; newAccount still copies it.
     */
    private transient boolean createNew;

    public Account() {
    }

    /**
     * A copy of the given account, or null for null.
     */
    public static Account newAccount(Account source) {
        // A null source gives null back, so callers can copy an account that may be absent without
        // checking first.
        if (source == null) {
            return null;
        }
        Account account = new Account();
        account.userId = source.userId;
        account.userName = source.userName;
        account.nick = source.nick;
        account.token = source.token;
        account.platform = source.platform;
        account.email = source.email;
        account.phone = source.phone;
        account.avatar = source.avatar;
        account.secureScore = source.secureScore;
        account.sex = source.sex;
        account.oversea = source.oversea;
        account.tempAccount = source.tempAccount;
        account.gmAccount = source.gmAccount;
        account.activeState = source.activeState;
        account.setPwd = source.setPwd;
        account.setThirdCellphone = source.setThirdCellphone;
        account.isCurrentLoginAccount = source.isCurrentLoginAccount;
        account.lastLoginTime = source.lastLoginTime;
        account.userIdentification = source.userIdentification;
        // identification and bindInfo are shared with the source, so changing them through the
        // copy also changes the original.
        account.identification = source.identification;
        account.bindInfo = source.bindInfo;
        // The list is new, so adding or removing games on the copy leaves the source's list alone,
        // but the Game objects themselves are shared.
        account.userGames = source.userGames == null ? null : new ArrayList<Game>(source.userGames);
        account.newLogin = source.newLogin;
        account.createNew = source.createNew;
        return account;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public short getPlatform() {
        return platform;
    }

    public void setPlatform(short platform) {
        this.platform = platform;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSecureScore() {
        return secureScore;
    }

    public void setSecureScore(String secureScore) {
        this.secureScore = secureScore;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public boolean isOversea() {
        return oversea;
    }

    public boolean isTempAccount() {
        return tempAccount;
    }

    public boolean isGMAccount() {
        return gmAccount;
    }

    public boolean getActiveState() {
        return activeState;
    }

    public void setActiveState(boolean activeState) {
        this.activeState = activeState;
    }

    public boolean isSetPwd() {
        return setPwd;
    }

    /** setPwd means the account has to set a password, so one that has a password no longer has to. */
    public void setHasPwd(boolean hasPwd) {
        // For example, setHasPwd(true) makes isSetPwd() return false.
        this.setPwd = !hasPwd;
    }

    public boolean isSetThirdCellphone() {
        return setThirdCellphone;
    }

    public void setSetThirdCellphone(boolean setThirdCellphone) {
        this.setThirdCellphone = setThirdCellphone;
    }

    public boolean isCurrentLoginAccount() {
        return isCurrentLoginAccount == 1;
    }

    public void setIsCurrentLoginAccount(short isCurrentLoginAccount) {
        this.isCurrentLoginAccount = isCurrentLoginAccount;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setUserIdentification(String userIdentification) {
        this.userIdentification = userIdentification;
    }

    public UserIdentification getIdentification() {
        return identification;
    }

    public void setIdentification(UserIdentification identification) {
        this.identification = identification;
    }

    public BindInfo getBindInfo() {
        return bindInfo;
    }

    /**
     * Returns the stored list itself, which is null when no list was set or loaded.
     */
    public List<Game> getUserGames() {
        return userGames;
    }

    public boolean isNewLogin() {
        return newLogin;
    }

    public void setNewLogin(boolean newLogin) {
        this.newLogin = newLogin;
    }

    public boolean isCreateNew() {
        return createNew;
    }

    public void setIsCreateNew(boolean createNew) {
        this.createNew = createNew;
    }

    /**
     * 第三方绑定信息
     */
    public static class BindInfo implements Serializable {
        /**
         * This class has no setter for the flag, so it keeps the false default unless the object
         * is filled from stored or parsed data.
         */
        private boolean bound;

        public boolean isBound() {
            return bound;
        }
    }
}
