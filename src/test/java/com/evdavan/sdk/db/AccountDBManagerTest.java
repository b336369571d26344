/*
 * Exercises the account database through its public calls on a Robolectric application: saving
 * accounts with a current-login mark, listing them, updating single fields, marking a token bad,
 * logging out and deleting. Each test first nulls the manager's static instance, so getInstance
 * opens the database anew instead of reusing the previous test's.
 */
package com.evdavan.sdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.manager.ComponentHub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountDBManagerTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The manager is a process-wide singleton holding the previous test's database.
        Field field = AccountDBManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Builds an unsaved account with only the id, token and last login time set; the current-login
     * mark is not set here.
     */
    private static Account account(long userId, String token, String lastLoginTime) {
        Account account = new Account();
        account.setUserId(userId);
        account.setToken(token);
        account.setLastLoginTime(lastLoginTime);
        return account;
    }

    /**
     * Linear search by user id that returns null when the id is absent, so a missing row shows up
     * as a NullPointerException in the caller's assertion.
     */
    private static Account find(List<Account> accounts, long userId) {
        for (Account account : accounts) {
            if (account.getUserId() == userId) {
                return account;
            }
        }
        return null;
    }

    @Test
    public void savesListsMarksCurrentUpdatesAndLogsOut() {
        AccountDBManager db = AccountDBManager.getInstance(context);
        Account first = account(11, "t11", "2026-01-01 10:00");
        first.setIsCurrentLoginAccount((short) 1);
        assertTrue(db.updateAccount(first));
        assertEquals(11, db.getCurrentLoginAccount().getUserId());

        // A second login becomes the current account; the first is no longer current. The second,
        // with no stored row of its own, keeps its own last login time.
        Account second = account(22, "t22", "2026-02-02 10:00");
        second.setIsCurrentLoginAccount((short) 1);
        assertTrue(db.updateAccount(second));
        Account current = db.getCurrentLoginAccount();
        assertEquals(22, current.getUserId());
        assertEquals("2026-02-02 10:00", current.getLastLoginTime());
        List<Account> accounts = db.getAccountList();
        assertEquals(2, accounts.size());
        // Only one account stays current: saving 22 with the mark cleared it on 11, so the list
        // holds both rows with 11 unmarked.
        assertFalse(find(accounts, 11).isCurrentLoginAccount());

        assertTrue(db.updateNickName(22, "nick22"));
        second.setPhone("13812345678");
        assertTrue(db.updatePhone(second));
        second.setEmail("a@b.com");
        assertTrue(db.updateEmail(second));
        // setTokenError on account 11 empties its stored token, as the check on the reloaded list
        // below shows.
        assertTrue(db.setTokenError(first));
        accounts = db.getAccountList();
        Account stored = find(accounts, 22);
        assertEquals("nick22", stored.getNick());
        assertEquals("13812345678", stored.getPhone());
        assertEquals("a@b.com", stored.getEmail());
        assertEquals("", find(accounts, 11).getToken());
        // Updating a user id that has no row, here 99, returns false instead of creating one.
        assertFalse(db.updateNickName(99, "nobody"));

        // Logout clears the current mark, remembers the user and keeps the (emptied) token.
        stored.setToken("");
        assertTrue(db.setAccountLogout(stored));
        assertNull(db.getCurrentLoginAccount());
        // After logout the component hub remembers 22 as the last user, and getLastLoginAccount
        // reads that row back.
        assertEquals(22, ComponentHub.getInstance().getLastUserId(context));
        Account last = db.getLastLoginAccount();
        assertEquals(22, last.getUserId());
        assertEquals("", last.getToken());

        // Deleting 11 leaves only the row for 22.
        assertTrue(db.deleteAccount(11));
        assertEquals(1, db.getAccountList().size());
    }

    @Test
    public void logoutOfUnknownAccountChangesNothing() {
        AccountDBManager db = AccountDBManager.getInstance(context);
        // Logging out an account that was never saved returns false, leaves the remembered last
        // user at 0 and gives no last login account.
        assertFalse(db.setAccountLogout(account(5, "t", null)));
        assertEquals(0, ComponentHub.getInstance().getLastUserId(context));
        assertNull(db.getLastLoginAccount());
    }
}
