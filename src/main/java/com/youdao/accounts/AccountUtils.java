package com.youdao.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Static helper methods for working with the account.
 *
 */
public class AccountUtils {

    /**
     * Same value as AccountConstants.ACCOUNT_TYPE; keep the two in step.
     */
    public static final String ACCOUNT_TYPE = "com.youdao.account";

    /**
     * Same value as AccountConstants.CONTENT_AUTHORITY; keep the two in step.
     */
    public static final String CONTENT_AUTHORITY = "com.youdao.sync";

    private static final String PREF_SETUP_COMPLETE = "setup_complete";
    /**
     * In seconds, as addPeriodicSync expects: 60 * 60 = 3600 s, one hour.
     */
    private static final long SYNC_FREQUENCY = 60 * 60;
    /**
     * Create an entry for this application in the system account list, if it isn't already there.
     *
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static void createSyncAccount(Context context) {
        // True only when this call created the account, since addAccountExplicitly returns false
        // for an existing one.
        boolean newAccount = false;
        boolean setupComplete = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                PREF_SETUP_COMPLETE, false);
        // Get an instance of the Android account manager
        Account account = AccountAuthenticatorService.getAccount(ACCOUNT_TYPE);
        AccountManager accountManager =
                (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // Create the account type and default account
        if (accountManager.addAccountExplicitly(account, null, null)) {
            // If the account has been added successfully, we enable syncing
            ContentResolver.setIsSyncable(account, CONTENT_AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, CONTENT_AUTHORITY, true);
            // Recommend a schedule for automatic synchronization. The system may modify this based
            // on other scheduled syncs and network utilization.
            ContentResolver.addPeriodicSync(
                    account,
                    CONTENT_AUTHORITY,
                    new Bundle(),
                    SYNC_FREQUENCY);
            // This turns on the device-wide auto-sync switch, not just the one for this account.
            ContentResolver.setMasterSyncAutomatically(true);
            newAccount = true;
        }
        // Schedule an initial sync if we detect problems with either our account or our local
        // data has been deleted. (Note that it's possible to clear app data WITHOUT affecting
        // the account list, so wee need to check both.)
        if (newAccount || !setupComplete) {
            // The flag is set only after the sync is requested, so later calls skip the refresh
            // until app data is cleared or the account is recreated.
            triggerRefresh();
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean(PREF_SETUP_COMPLETE, true).commit();
        }
    }

    /**
     * Trigger an immediate sync of data.
     *
     */
    public static void triggerRefresh() {
        Bundle b = new Bundle();
        // Disable sync backoff and ignore sync preferences. In other words...perform sync NOW!
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        // The account is rebuilt from its type and synced on the same authority registered in
        // createSyncAccount.
        Account account = AccountAuthenticatorService.getAccount(AccountUtils.ACCOUNT_TYPE);
        ContentResolver.requestSync(
                account,
                AccountUtils.CONTENT_AUTHORITY,
                b);
    }
}
