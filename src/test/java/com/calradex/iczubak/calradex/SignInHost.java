/*
 * Test helper that registers a local credential service with Robolectric's service manager, so
 * sign-in finds one fixed account.
 */
package com.calradex.iczubak.calradex;

import android.content.Context;
import android.credentials.ICredentialManager;

import org.robolectric.shadows.ShadowServiceManager;

import signin.LocalCredentialService;

/**
 * Puts the local sign-in service where the platform's credential service stands. Call it before
 * MainActivity is created: a context caches its CredentialManager on first use.
 */
public final class SignInHost {
    /**
     * Binds the service under CREDENTIAL_SERVICE with the ICredentialManager interface; the id,
     * email and name passed here are the account it offers.
     */
    public static void install() {
        ShadowServiceManager.addBinderService(Context.CREDENTIAL_SERVICE, ICredentialManager.class,
                new LocalCredentialService("100000000000000000001", "rater@example.com", "Local Rater"));
    }
}
