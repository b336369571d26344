package com.evdavan.sdk.db;

import android.content.Context;

import com.evdavan.sdk.bean.Account;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * 账号 dao
 */
public final class AccountDao {
    private RuntimeExceptionDao<Account, Long> accountDao;

    public AccountDao(AccountDBHelper helper) {
        accountDao = helper.getRuntimeExceptionDao(Account.class);
    }

    /** The account marked as logged in, or null. */
    public Account queryCurrentLoginAccount() throws SQLException {
        return accountDao.queryBuilder().where().eq("isCurrentLoginAccount", (short) 1).queryForFirst();
    }

    public int updateToken(long userId, String token) throws SQLException {
        return update(userId, "token", token);
    }

    /** Inserts the account, or replaces the row with its user id. */
    public int saveAccount(Account account) throws SQLException {
        return accountDao.createOrUpdate(account).getNumLinesChanged();
    }

    /** Marks the account as the one logged in and every other account as not. */
    public int updateLoginDetails(Account account) throws SQLException {
        UpdateBuilder<Account, Long> others = accountDao.updateBuilder();
        others.updateColumnValue("isCurrentLoginAccount", (short) 0);
        others.where().ne("userId", account.getUserId());
        others.update();
        return update(account.getUserId(), "isCurrentLoginAccount", (short) 1);
    }

    public int deleteAccount(long userId) throws SQLException {
        return accountDao.deleteById(userId);
    }

    /** Every account, latest login first. */
    public List<Account> queryAccountList() throws SQLException {
        return accountDao.queryBuilder().orderBy("lastLoginTime", false).query();
    }

    /** The account logged in most recently, or null. */
    public Account queryLastLoginAccount(Context context) throws SQLException {
        return accountDao.queryBuilder().orderBy("lastLoginTime", false).queryForFirst();
    }

    /** Marks the account as no longer logged in. */
    public int logoutAccount(Account account) throws SQLException {
        return update(account.getUserId(), "isCurrentLoginAccount", (short) 0);
    }

    /** Stores the token the account holds on logout (emptied when it was invalidated). */
    public int updateLogoutState(Account account) throws SQLException {
        return update(account.getUserId(), "token", account.getToken());
    }

    public int updateNickName(long userId, String nickName) throws SQLException {
        return update(userId, "nick", nickName);
    }

    public int updatePhone(Account account) throws SQLException {
        return update(account.getUserId(), "phone", account.getPhone());
    }

    public int updateEmail(Account account) throws SQLException {
        return update(account.getUserId(), "email", account.getEmail());
    }

    private int update(long userId, String column, Object value) throws SQLException {
        UpdateBuilder<Account, Long> ub = accountDao.updateBuilder();
        ub.updateColumnValue(column, value instanceof String || value == null ? new SelectArg(value) : value);
        ub.where().eq("userId", userId);
        return ub.update();
    }
}
