/*
 * Contract for storing linked accounts and reading them back, either as full objects or as their
 * integer ids. Every method takes a Context.
 */
package com.elrinix.pco.content.organization;

import android.content.Context;

import com.elrinix.pco.models.organization.LinkedAccount;

import java.util.List;

public interface LinkedAccountsDataHelper {

    void savedLinkedAccounts(List<LinkedAccount> linkedAccounts, Context applicableContext);

    List<LinkedAccount> getLinkedAccounts(Context applicableContext);

    List<Integer> getLinkedAccountIds(Context applicableContext);
}
