/*
 * Signs a user in with Google through Credential Manager, then requests authorization for the
 * email scope to obtain an access token, and combines the ID token's profile fields with that
 * token into a Parcelable record. getLastSignedIn quietly tries accounts that have already
 * authorized the app and returns null on any failure. signIn shows the Sign in with Google flow,
 * lets failures propagate and stores the result through CierreApp. Both paths follow the same
 * order: fetch the credential, parse it as a GoogleIdTokenCredential, then call authorize. signOut
 * clears the Credential Manager state.
 */
package com.tallevel.grdroid.cierre

import android.app.Activity
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import android.util.Log
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.common.Scopes
import com.google.android.gms.common.api.Scope
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

object CredentialsManagerHelper {

    const val TAG = "CredentialsManagerHelper"

    /**
     * Carries profile fields and the access token between components; only profileId and email are
     * non-null.
     */
    data class GoogleUserData(
        val profileId: String,
        val email: String,
        val displayName: String?,
        val firstName: String?,
        val lastName: String?,
        val pictureUrl: Uri?,
        val accessToken: String?
    ): Parcelable {
        /**
         * Reads the fields in exactly the order writeToParcel writes them; a null profileId or
         * email read back becomes "" so those fields stay non-null.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable(Uri::class.java.classLoader),
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(profileId)
            parcel.writeString(email)
            parcel.writeString(displayName)
            parcel.writeString(firstName)
            parcel.writeString(lastName)
            // The picture Uri is written as a nested Parcelable, which matches the constructor's
            // readParcelable call using Uri's class loader.
            parcel.writeParcelable(pictureUrl, flags)
            parcel.writeString(accessToken)
        }

        override fun describeContents(): Int = 0

        /**
         * Named CREATOR because Android's Parcelable mechanism looks up a static field with that
         * name.
         */
        companion object CREATOR : Parcelable.Creator<GoogleUserData> {
            override fun createFromParcel(parcel: Parcel): GoogleUserData {
                return GoogleUserData(parcel)
            }

            override fun newArray(size: Int): Array<GoogleUserData?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Reads the "sub" claim from the ID token's payload; returns "" on failure
    private fun extractProfileId(idToken: String): String = try {
        // An ID token is a JWT whose dot-separated second segment is the payload; a token with no
        // dot throws an index error, which is caught below and yields "".
        val decodedPayload = Base64.decode(idToken.split(".")[1], Base64.URL_SAFE or Base64.NO_PADDING).decodeToString()
        JSONObject(decodedPayload).getString("sub").also {
            Log.d(TAG, "extractProfileId() returns profileId:${it}")
        }
    } catch (ex: Exception) {
        Log.e(TAG, "extractProfileId() ${ex.message}")
        ""
    }

    /**
     * Produces a fresh value for each request: a random UUID with its four dashes removed, 36
     * characters down to 32 hex characters.
     */
    private fun generateNonce(): String {
        val uuid = UUID.randomUUID().toString()
        return uuid.replace("-", "")
    }

    suspend fun getLastSignedIn(activity: Activity): GoogleUserData? {
        try {
            // Restricts the choice to accounts that have already authorized the app and enables
            // auto-select, so a returning user may get a credential without picking an account.
            val getGoogleIdOption = GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(true)
                .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .setAutoSelectEnabled(true)
                .setNonce(generateNonce())
                .build()

            val request = GetCredentialRequest.Builder()
                .addCredentialOption(getGoogleIdOption)
                .build()

            val credentialManager = CredentialManager.create(activity)
            // Suspends until a credential is returned; when no account matches, this throws, and
            // the exception is caught below.
            val result = credentialManager.getCredential(activity, request)

            val credential = result.credential
            val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)

            // A failed authorization throws here too, so it also ends in null rather than in a
            // record without a token.
            val authorizationResult = authorize(activity)
            val accessToken = authorizationResult.accessToken

            return GoogleUserData(
                profileId = extractProfileId(googleIdTokenCredential.idToken),
                email = googleIdTokenCredential.id,
                displayName = googleIdTokenCredential.displayName,
                firstName = googleIdTokenCredential.givenName,
                lastName = googleIdTokenCredential.familyName,
                pictureUrl = googleIdTokenCredential.profilePictureUri,
                accessToken = accessToken
            )
        } catch (e: NoCredentialException) {
            // Both catch blocks below only log, so every failure other than the caller's
            // cancellation, including having no saved account, returns null.
            Log.e(TAG, "getLastSignedIn() NoCredentialException: ${e.message}")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "getLastSignedIn() Exception: ${e.message}")
        }

        return null
    }

    /**
     * Unlike getLastSignedIn, exceptions from getCredential, createFrom or authorize reach the
     * caller, and nothing is saved in that case.
     */
    @Throws(GetCredentialException::class)
    suspend fun signIn(activity: Activity, isRegistration: Boolean): GoogleUserData {
        // Uses the Sign in with Google option, which does not filter by prior authorization, so
        // any Google account can be chosen.
        val signInWithGoogleOption = GetSignInWithGoogleOption.Builder("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
            .setNonce(generateNonce())
            .build()

        val request = GetCredentialRequest.Builder()
            .addCredentialOption(signInWithGoogleOption)
            .build()

        val credentialManager = CredentialManager.create(activity)
        val result = credentialManager.getCredential(activity, request)

            val credential = result.credential
            val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)

            val authorizationResult = authorize(activity)
            val accessToken = authorizationResult.accessToken

            val googleUserData = GoogleUserData(
                profileId = extractProfileId(googleIdTokenCredential.idToken),
                email = googleIdTokenCredential.id,
                displayName = googleIdTokenCredential.displayName,
                firstName = googleIdTokenCredential.givenName,
                lastName = googleIdTokenCredential.familyName,
                pictureUrl = googleIdTokenCredential.profilePictureUri,
                accessToken = accessToken
            )
            // Runs only after both the credential and the authorization succeeded; isRegistration
            // is passed as the flag 1 or 0.
            CierreApp.saveUserDataSwG(activity, googleUserData, if(isRegistration) 1 else 0)
            return googleUserData
    }

    suspend fun signOut(activity: Activity) {
        val credentialManager = CredentialManager.create(activity)
        // Clears the stored credential state so that the next sign-in starts from a fresh state.
        credentialManager.clearCredentialState(ClearCredentialStateRequest())
    }

    /**
     * Wraps the Task callbacks in a coroutine: a success resumes with the result and a failure
     * resumes with the exception, so callers see an ordinary throw. Only the email scope is
     * requested.
     */
    private suspend fun authorize(activity: Activity): AuthorizationResult = suspendCoroutine { continuation ->
        val authorizationRequest = AuthorizationRequest.builder()
            .setRequestedScopes(listOf(Scope(Scopes.EMAIL)))
            .build()


        val task = Identity.getAuthorizationClient(activity).authorize(authorizationRequest)
        task.addOnSuccessListener { authorizationResult ->
            continuation.resume(authorizationResult)
        }.addOnFailureListener { e ->
            continuation.resumeWithException(e)
        }
    }
}
