/*
 * Gives screens the signed-in account by reading the saved copy from the local database through
 * AccountDBTask.
 */
package com.ixvofen.orun.api;

import com.ixvofen.orun.model.AccountModel;
import com.ixvofen.orun.support.database.dbtask.AccountDBTask;

public class UserApi {

    /**
     * The signed-in user's account as last saved in the database, or null when none is saved.
     */
    public static AccountModel getAccountInfo() {
        return AccountDBTask.loadAccount();
    }
}
