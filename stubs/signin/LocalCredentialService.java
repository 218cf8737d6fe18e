// Stands in for the platform's credential service and the Google account provider behind it: one local account.
package signin;

import android.content.ComponentName;
import android.credentials.ClearCredentialStateRequest;
import android.credentials.CreateCredentialRequest;
import android.credentials.Credential;
import android.credentials.CredentialOption;
import android.credentials.CredentialProviderInfo;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.credentials.GetCredentialResponse;
import android.credentials.IClearCredentialStateCallback;
import android.credentials.ICreateCredentialCallback;
import android.credentials.ICredentialManager;
import android.credentials.IGetCandidateCredentialsCallback;
import android.credentials.IGetCredentialCallback;
import android.credentials.IPrepareGetCredentialCallback;
import android.credentials.ISetEnabledProvidersCallback;
import android.credentials.RegisterCredentialDescriptionRequest;
import android.credentials.UnregisterCredentialDescriptionRequest;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ICancellationSignal;
import android.os.RemoteException;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

public final class LocalCredentialService extends ICredentialManager.Stub {
    private static final String GOOGLE_ID = "com.google.android.libraries.identity.googleid.";
    // The local account: its Google subject id, email and name.
    public final String subject;
    public final String email;
    public final String name;

    public LocalCredentialService(String subject, String email, String name) {
        this.subject = subject;
        this.email = email;
        this.name = name;
    }

    // Answers a request for a Google ID credential with the account's unsigned ID token.
    @Override
    public ICancellationSignal executeGetCredential(GetCredentialRequest request, IGetCredentialCallback callback, String packageName) throws RemoteException {
        for (CredentialOption option : request.getCredentialOptions()) {
            if (!option.getType().equals(GOOGLE_ID + "TYPE_GOOGLE_ID_TOKEN_CREDENTIAL")) continue;
            Bundle data = new Bundle();
            data.putString(GOOGLE_ID + "BUNDLE_KEY_ID", this.email);
            data.putString(GOOGLE_ID + "BUNDLE_KEY_ID_TOKEN", idToken());
            data.putString(GOOGLE_ID + "BUNDLE_KEY_DISPLAY_NAME", this.name);
            callback.onResponse(new GetCredentialResponse(new Credential(option.getType(), data)));
            // Returns null where the platform service hands back a cancellation signal, so the
            // caller cannot cancel.
            return null;
        }
        callback.onError(GetCredentialException.TYPE_NO_CREDENTIAL, "No Google ID option in the request.");
        return null;
    }

    // Keeps no sign-in state, so there is nothing to forget.
    @Override
    public ICancellationSignal clearCredentialState(ClearCredentialStateRequest request, IClearCredentialStateCallback callback, String packageName) throws RemoteException {
        callback.onSuccess();
        return null;
    }

    private String idToken() {
        try {
            JSONObject claims = new JSONObject().put("iss", "local").put("sub", this.subject).put("email", this.email)
                    .put("name", this.name).put("iat", System.currentTimeMillis() / 1000);
            // The token is unsigned (alg none, empty signature part), unlike real Google ID
            // tokens, which Google signs.
            return encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(claims.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * These all throw, where the platform service implements them.
     */
    @Override public ICancellationSignal executePrepareGetCredential(GetCredentialRequest a, IPrepareGetCredentialCallback b, IGetCredentialCallback c, String d) { throw new UnsupportedOperationException(); }
    @Override public ICancellationSignal executeCreateCredential(CreateCredentialRequest a, ICreateCredentialCallback b, String c) { throw new UnsupportedOperationException(); }
    @Override public ICancellationSignal getCandidateCredentials(GetCredentialRequest a, IGetCandidateCredentialsCallback b, IBinder c, String d) { throw new UnsupportedOperationException(); }
    @Override public void setEnabledProviders(List<String> a, List<String> b, int c, ISetEnabledProvidersCallback d) { throw new UnsupportedOperationException(); }
    @Override public void registerCredentialDescription(RegisterCredentialDescriptionRequest a, String b) { throw new UnsupportedOperationException(); }
    @Override public void unregisterCredentialDescription(UnregisterCredentialDescriptionRequest a, String b) { throw new UnsupportedOperationException(); }
    @Override public boolean isEnabledCredentialProviderService(ComponentName a, String b) { throw new UnsupportedOperationException(); }
    @Override public List<CredentialProviderInfo> getCredentialProviderServices(int a, int b) { throw new UnsupportedOperationException(); }
    @Override public List<CredentialProviderInfo> getCredentialProviderServicesForTesting(int a) { throw new UnsupportedOperationException(); }
    @Override public boolean isServiceEnabled() { throw new UnsupportedOperationException(); }
}
