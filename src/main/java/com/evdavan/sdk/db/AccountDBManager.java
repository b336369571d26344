/*
 * Keeps one process-wide manager for the account table and wraps AccountDao calls. Each public
 * method first runs openDatabase, then one or more DAO calls, and turns SQLException into a logged
 * false or null result. openDatabase refreshes the shared database and accountDao fields that
 * every later step reads, so it must run before any DAO use. Writes that touch several rows
 * (updateAccount, saveAccountList, setAccountLogout) run inside a SQLite transaction on that
 * shared database and end it in finally. Logout also records the user id through ComponentHub, and
 * getLastLoginAccount reads that id back.
 */
package com.evdavan.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.manager.ComponentHub;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;

/**
 * 账号数据库管理类
 *
 */
public final class AccountDBManager {

    /**
     * Created lazily under the class lock in getInstance and kept for the life of the process.
     */
    private static AccountDBManager instance;

    /**
     * Replaced with the application context on every getInstance call; openDatabase uses it to
     * build the helper.
     */
    private Context context;
    /**
     * Set only on the first openDatabase call; later calls dereference it.
     */
    private WeakReference<AccountDBHelper> helperRef;
    /**
     * Overwritten on every openDatabase call; the transaction methods begin and end on this
     * object.
     */
    private SQLiteDatabase database;

    /**
     * Rebuilt around the current helper on each openDatabase call.
     */
    private AccountDao accountDao;

    /**
     * 取得实例
     *
     * @return
     */
    public synchronized static AccountDBManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountDBManager();
        }

        // The singleton stores the application context rather than whatever component context the
        // caller passed in.
        instance.context = context.getApplicationContext();

        return instance;
    }

    /**
     * 打开数据库
     *
     * @throws SQLException
     */
    private synchronized void openDatabase() throws SQLException {

        // 如果以前保存 reference ，则得到保存的helper
        AccountDBHelper helper = null;

        // Only the first call builds a helper; after that, helper stays null here and the weak
        // reference is read below.
        if (helperRef == null) {
            helper = new AccountDBHelper(context);

            helperRef = new WeakReference<>(helper);
        }

        if (helper == null) {
            helper = helperRef.get();
        }

        // getWritableDatabase returns the helper's open database, creating the file and running
        // onCreate on first use.
        if (helper != null) {
            database = helper.getWritableDatabase();

            accountDao = new AccountDao(helper);
        }
    }

    // 以下是账号部分

    /**
     * 取得保存的登录账号对象
     *
     * @return
     */
    public synchronized Account getCurrentLoginAccount() {

        Account account = null;

        try {
            openDatabase();

            // Returns null both when no row matches and when the query fails.
            account = accountDao.queryCurrentLoginAccount();

        } catch (SQLException e) {
            Log.e("AccountDBManager", "error when getCurrentLoginAccount : " + e.getMessage());
        }

        return account;
    }

    /**
     * 将账号的token置空
     *
     * @param account
     * @return
     */
    public boolean setTokenError(Account account) {

        boolean result = false;

        try {
            openDatabase();

            // True only when at least one row for that user id was updated.
            result = accountDao.updateToken(account.getUserId(), "") > 0;
        } catch (SQLException e) {
            Log.e("AccountDBManager", "error when setTokenError : " + e.getMessage());
        }

        return result;
    }

    /**
     * 更新账号信息
     *
     * @param account
     * @return
     */
    public boolean updateAccount(Account account) {

        boolean result = false;

        // A null account returns false without opening the database.
        if (account != null) {
            try {
                openDatabase();

                // The preserved time comes from the stored row for this account's user id.
                Account previous = null;
                List<Account> stored = accountDao.queryAccountList();
                if (stored != null) {
                    for (Account acc : stored) {
                        // The first stored row whose user id equals the incoming one is taken as
                        // the previous record.
                        if (acc.getUserId() == account.getUserId()) {
                            previous = acc;
                            break;
                        }
                    }
                }

                // When no stored row matches, the incoming lastLoginTime is saved unchanged.
                if (previous != null && previous.getLastLoginTime() != null) {

                    // 如果以前已经有lastLoginTime，则取以前的值
                    account.setLastLoginTime(previous.getLastLoginTime());
                }

                // The delete below runs inside this transaction, so it is undone when the
                // save is rolled back.
                database.beginTransaction();

                // 先删除老的账号信息
                deleteAccount(account.getUserId());

                // deleteAccount above calls openDatabase again, which reassigns database and
                // accountDao from the cached helper, so this save runs in the transaction begun
                // above.
                result = accountDao.saveAccount(account) > 0;

                // updateLoginDetails runs only after a successful save, and its return value does
                // not affect the commit.
                if (result) {
                    accountDao.updateLoginDetails(account);

                    database.setTransactionSuccessful();
                }

            } catch (SQLException e) {
                Log.e("AccountDBManager", "error when updateAccount : " + e.getMessage());
                // Any SQL failure reports false; the transaction then rolls back because
                // setTransactionSuccessful was not reached.
                result = false;
            } finally {
                // 结束事务
                if (database != null) {
                    // endTransaction commits when setTransactionSuccessful was called and
                    // otherwise rolls back.
                    database.endTransaction();
                }
            }
        }

        return result;
    }

    /**
     * 将用户列表保存至数据库
     *
     * @param accounts
     * @return
     */
    public boolean saveAccountList(List<Account> accounts) {
        boolean result = false;

        // A null or empty list returns false without touching the database.
        if (accounts != null && !accounts.isEmpty()) {
            try {
                openDatabase();

                database.beginTransaction();

                // 保存账号列表
                for (Account account : accounts) {
                    boolean flag = accountDao.saveAccount(account) > 0;

                    // result becomes true once any single save writes a row; for saves returning
                    // 1, 0 and 0, the list counts as saved.
                    result = result || flag;
                }

                // The whole batch commits when at least one save wrote a row and is rolled back
                // when none did.
                if (result) {
                    database.setTransactionSuccessful();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                // 结束事务
                if (database != null) {
                    database.endTransaction();
                }
            }
        }

        return result;
    }

    /**
     * 删除某个账号
     *
     * @param userId
     * @return
     */
    public boolean deleteAccount(long userId) {
        boolean result = false;

        try {
            openDatabase();

            // No transaction is opened here; when updateAccount calls this, the delete joins the
            // caller's transaction.
            result = accountDao.deleteAccount(userId) > 0;
        } catch (SQLException e) {
            Log.e("AccountDBManager", "error when deleteAccount : " + e.getMessage());
        }

        return result;
    }

    /**
     * 取得所有账号列表
     *
     * @return
     */
    public synchronized List<Account> getAccountList() {

        List<Account> accounts = null;

        try {
            openDatabase();

            accounts = accountDao.queryAccountList();

        } catch (SQLException e) {
            Log.e("AccountDBManager", "error when getAccountList : " + e.getMessage());
        }

        return accounts;
    }

    /**
     * 取得上次登录的account
     *
     * @return
     */
    public Account getLastLoginAccount() {
        Account account = null;

        try {
            openDatabase();

            // 取得上次最后登录的userId
            long lastUserId = ComponentHub.getInstance().getLastUserId(context);

            // A stored last user id of 0 makes the DAO choose the last login account itself.
            if (lastUserId == 0) {
                // 如果上次登录的用户id为0，则从数据库查询最后登录的用户
                account = accountDao.queryLastLoginAccount(context);
            } else {
                List<Account> accounts = accountDao.queryAccountList();

                // An empty or missing list returns null at once; a non-zero id that matches no
                // stored row also ends with null.
                if (accounts == null || accounts.isEmpty()) {
                    return null;
                } else {
                    for (Account acc : accounts) {
                        if (acc.getUserId() == lastUserId) {
                            account = acc;
                            break;
                        }
                    }
                }
            }

        } catch (SQLException e) {
            Log.e("AccountDBManager", "error when getLastLoginAccount : " + e.getMessage());
        }

        return account;
    }

    /**
     * 设置账号登出
     *
     * @param account
     * @return
     */
    public boolean setAccountLogout(Account account) {

        boolean result = false;

        if (account != null) {
            try {
                openDatabase();

                database.beginTransaction();

                // logoutAccount must change a row before updateLogoutState is tried, and result
                // stays true only when both report changed rows.
                result = accountDao.logoutAccount(account) > 0;

                if (result) {
                    result = accountDao.updateLogoutState(account) > 0;

                    if (result) {
                        // The last user id is recorded through ComponentHub only after both
                        // updates succeed, and this happens before the commit below.
                        ComponentHub.getInstance().saveLastUserId(context, account.getUserId());
                    }
                }

                // This commits only when result is true, so a logoutAccount change is rolled back
                // when updateLogoutState updated nothing.
                if (result) {
                    database.setTransactionSuccessful();
                }
            } catch (SQLException e) {
                Log.e("AccountDBManager", "error when setAccountLogout : " + e.getMessage());
                result = false;
            } finally {
                // 结束事务
                if (database != null) {
                    database.endTransaction();
                }
            }
        }

        return result;
    }

    /**
     * 更新用户昵称
     *
     * @param userId
     * @param nickName
     * @return
     */
    public boolean updateNickName(long userId, String nickName) {

        boolean result = false;

        try {
            openDatabase();

            // True only when a row for this user id had its nickname updated; SQL errors are
            // logged and give false.
            result = accountDao.updateNickName(userId, nickName) > 0;
        } catch (SQLException e) {
            Log.e("AccountDBManager", "error when updateNickName : " + e.getMessage());
        }

        return result;
    }

    /**
     * 更新用户手机号
     *
     * @param account
     * @return
     */
    public boolean updatePhone(Account account) {

        boolean result = false;

        try {
            openDatabase();

            // True when the DAO reports at least one updated row; SQL errors are logged and give
            // false.
            result = accountDao.updatePhone(account) > 0;
        } catch (SQLException e) {
            Log.e("AccountDBManager", "error when updatePhone : " + e.getMessage());
        }

        return result;
    }

    /**
     * 更新邮箱
     *
     * @param account
     * @return
     */
    public boolean updateEmail(Account account) {

        boolean result = false;

        try {
            openDatabase();

            // True when the DAO reports at least one updated row; SQL errors are logged and give
            // false.
            result = accountDao.updateEmail(account) > 0;
        } catch (SQLException e) {
            Log.e("AccountDBManager", "error when updateEmail : " + e.getMessage());
        }

        return result;
    }

}
