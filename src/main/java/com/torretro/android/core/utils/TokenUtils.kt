/*
 * Builds the bearer token string for the app. SSO users get a token from a silent refresh by
 * msalAuthenticationManager or from encrypted storage; it is fetched on a coroutine while the
 * caller blocks on a latch. All other users get a freshly signed HS256 JWT carrying issuer,
 * audience, subscription type, device id and email claims. A cached token field is shared by the
 * getters and setters. A wait/notify pair lets one thread clear the cache and block until another
 * thread supplies a new value through setCachedTokenWithNotify.
 */
package com.torretro.android.core.utils

import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.managers.TokenEncryptionManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.service.edge.ServerInfoDataManager
import io.jsonwebtoken.Claims
import io.jsonwebtoken.Jws
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import io.jsonwebtoken.io.Decoders
import io.jsonwebtoken.security.Keys
import java.util.Date
import java.util.UUID
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class TokenUtils(val lexiApplication: LexiApplication) : KoinComponent {

    /**
     * An empty string means no token is cached; getToken falls back to this value when building
     * the JWT fails.
     */
    private var cachedToken: String = ""
    private val issuer: String = "YOUR_TOKEN_ISSUER_ID"
    private val audience: Array<String> = arrayOf("YOUR_TOKEN_AUDIENCE_ID")
    /**
     * 3600000 ms = 60 × 60 × 1000, which is added to the current time for the exp claim.
     */
    private val expirationDuration: Long = 3600000 //One hour

    private val GOOGLE_IAP_CUSTOMER: String = "G"
    private val LEXI_CUSTOMER: String = "L"
    private val AUDIENCE_KEY: String = "aud"
    private val SUBSCRIPTION_TYPE_KEY: String = "subscriptionType"
    private val DEVICE_ID_KEY: String = "deviceId"
    private val EMAIL_KEY: String = "email"
    private val TRANSACTION_ID_KEY: String= "transactionId"

    private val TAG = TokenUtils::class.java.name

    companion object : SingletonHolder<TokenUtils, LexiApplication>(::TokenUtils)

    /**
     * Resolved lazily through Koin on first access.
     */
    private val sharedPrefs: SharedPreferencesManager by inject()

    fun setCachedToken(token:String) {
        cachedToken = token
    }

    fun getCachedToken(): String {
        return cachedToken
    }

    /**
     * The field is written before the monitor is taken, and notify wakes only one thread parked in
     * resetCachedTokenWithWait.
     */
    fun setCachedTokenWithNotify(token: String) {
        cachedToken = token
        synchronized(this) {
            (this as java.lang.Object).notify()
        }
    }

    /**
     * Blocks the caller until a non-blank token is set; the loop re-checks after every wakeup, so
     * a notify that arrives with a blank token keeps it waiting.
     */
    @Throws(InterruptedException::class)
    private fun resetCachedTokenWithWait() {
        cachedToken = ""
        synchronized(this) {
            while (cachedToken.isBlank()) {
                (this as java.lang.Object).wait()
            }
        }
    }

    internal fun fetchSsoToken(): String? {
        var ssoToken: String?= null
        val accessTokenExpiration = sharedPrefs.getMsalSilentCallData()?.accessTokenExpiration
        // The isExpired() result is compared with true, so a null result goes to the stored-token
        // branch instead of a silent refresh.
        if (accessTokenExpiration.isExpired() == true) {
            // A null result leaves ssoToken null, which getToken turns into "".
            var result = lexiApplication.msalAuthenticationManager.getAccessTokenSilently()
            if (result != null) {
                ssoToken = result.accessToken
            }
        }
        else {
            ssoToken = TokenEncryptionManager.retrieveToken(lexiApplication)
        }
        return ssoToken
    }


    fun getToken(): String {
        if (sharedPrefs.isSsoUser) {
            var token: String? = ""
            // A latch with count one lets the calling thread block until the coroutine has stored
            // the fetched token.
            val latch = CountDownLatch(1)
            GlobalScope.launch {
                token = async { fetchSsoToken() }.await()
                latch.countDown()
            }
            try {
                // If this wait is interrupted, token may still be "" and that empty value is
                // returned.
                latch.await()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            return token ?: ""
        }
        else {
            // Ends as "G", "L" or "GL"; for example, an IAP user who is also a Lexi customer gets
            // "GL".
            val subscriptionValue = StringBuilder("")
            lexiApplication.accountManager

            if (sharedPrefs.isIAPCustomer()) {
                subscriptionValue.append(GOOGLE_IAP_CUSTOMER)
            }
            if (ServerInfoDataManager.getInstance(lexiApplication).isLexiCustomer())
            {
                subscriptionValue.append(LEXI_CUSTOMER)
            }

            // If neither flag is set, the value becomes "L".
            if (subscriptionValue.length == 0) {
                subscriptionValue.append(LEXI_CUSTOMER) //Set default
            }

            try {
                val algorithm: SignatureAlgorithm = SignatureAlgorithm.HS256
                // The key is the base64url-decoded couchBaseGatewaySigningKey; a decode or
                // key-size failure is caught by the handler below.
                val signingKey = Keys.hmacShaKeyFor(Decoders.BASE64URL.decode(lexiApplication.couchBaseGatewaySigningKey))

                val jwtBuilder = Jwts.builder()
                    .setIssuer(issuer)
                    .claim(AUDIENCE_KEY, audience)
                    .setId(UUID.randomUUID().toString())
                    .setIssuedAt(Date(System.currentTimeMillis()))
                    .setExpiration(Date(System.currentTimeMillis() + expirationDuration))
                    .claim(SUBSCRIPTION_TYPE_KEY, subscriptionValue.toString()) //G=Google L=Lexi
                    .claim(DEVICE_ID_KEY, sharedPrefs.getDeviceIdKeychain())
                    .signWith(signingKey, algorithm)
                // The builder is mutated in place, so these claims still reach compact() even
                // though they are added after signWith; only IAP users also carry the purchase
                // token as transactionId.
                if (sharedPrefs.isIAPCustomer()) {
                    jwtBuilder.claim(EMAIL_KEY, sharedPrefs.email)
                    jwtBuilder.claim(TRANSACTION_ID_KEY, sharedPrefs.iapPurchaseToken)
                }
                else {
                    jwtBuilder.claim(EMAIL_KEY, sharedPrefs.email)
                }
                var token: String = jwtBuilder.compact()
                return token
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Reached only when building or signing throws; returns whatever is cached, possibly
            // "".
            return cachedToken
        }
    }

    private fun isValidToken(): Boolean {
        // A blank token or an expired token counts as invalid.
        return cachedToken.isNotBlank() && !tokenExpired(cachedToken)
    }

    private fun tokenExpired(token:String) : Boolean {
        val signingKey = Keys.hmacShaKeyFor(Decoders.BASE64URL.decode(lexiApplication.couchBaseGatewaySigningKey))

        try {
            val jws: Jws<Claims> = Jwts.parser()
                .setSigningKey(signingKey)
                .build()
                .parseClaimsJws(token)
            // The token counts as expired only when exp is strictly before now.
            return jws.body.expiration < Date(System.currentTimeMillis())
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
        // Any parse or signature failure is reported as expired.
        return true
    }
}
