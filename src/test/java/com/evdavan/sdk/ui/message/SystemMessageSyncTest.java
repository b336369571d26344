/*
 * Checks that opening the account home pulls the current account's system messages from the stub
 * server into the local ChatDBManager store. It uses the helpers of AccountSdkTestBase: initGame,
 * savedAccount, post and await.
 */
package com.evdavan.sdk.ui.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evdavan.sdk.AccountSdkTestBase;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.db.ChatDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemMessageSyncTest extends AccountSdkTestBase {

    /**
     * Sums the stored messages over all of the account's system sessions, counting a null list as
     * zero.
     */
    private static int storedMessages(Activity game, Account account) {
        int count = 0;
        for (SystemSession session : ChatDBManager.getInstance(game).getSystemSessionList(account)) {
            List<?> messages = ChatDBManager.getInstance(game).getSystemMessages(account, session);
            count += messages == null ? 0 : messages.size();
        }
        return count;
    }

    @Test
    public void accountHomeSyncsTheAccountsSystemMessagesIntoTheStore() throws Exception {
        final Activity game = initGame();
        final Account account = savedAccount(game, "reader");
        post("/message/system", "type=3&userId=" + account.getUserId() + "&title=Notice&content=Welcome");
        // Addressed to another user id, so this message must not land in the reader's store, which
        // keeps the expected count at 1.
        post("/message/system", "type=3&userId=1&title=Other&content=not yours");

        EvdavanPlatform.getInstance().startAccountHome(game);
        await(() -> storedMessages(game, account) == 1);
        // The stored session's id matches the type 3 that was posted.
        assertEquals(3, ChatDBManager.getInstance(game).getSystemSessionList(account).get(0).getSessionId());

        // With no userId, the message goes to everyone, so the second sync should raise the count
        // to 2.
        post("/message/system", "type=3&title=All&content=for everyone");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // ClickUtil drops quick repeats
        EvdavanPlatform.getInstance().startAccountHome(game);
        await(() -> storedMessages(game, account) == 2);
    }
}
