/*
 * Exercises the client SDK's value types directly under Robolectric: card tokenisation through
 * CardVaultClient against StandInServer's vault, CreditCard field checks, RetryPolicy's attempt
 * count and delay, the FetchPolicy presets and CacheConfig defaults, and QueryResponse's error
 * flag. Asynchronous vault results are collected by tokenize, which idles the main looper until
 * the callback has run.
 */
package com.belnorex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.belnorex.graphql.core.GraphQLError;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import schema.PaymentQueryData;
import standin.StandInServer;

/** The storefront SDK's own types: the card vault session, retry and fetch policies, cards and results. */
@RunWith(RobolectricTestRunner.class)
public class SdkTypesTest {

    /**
     * One shared failure, built from a NetworkException with the message offline. The retry test
     * feeds it in repeatedly, and the last test reads the message back.
     */
    private static final QueryResult<PaymentQueryData> FAILURE = new QueryResult.QueryFailure(new ApiException.NetworkException("offline", null));

    private static TokenResult tokenize(CreditCard card, String vaultUrl) throws InterruptedException {
        TokenResult[] got = new TokenResult[1];
        // The callback is posted through a main-looper Handler, so it runs only while the loop
        // below idles that looper.
        new CardVaultClient().createSession(card, vaultUrl).subscribe(new Handler(Looper.getMainLooper()), result -> {
            got[0] = result;
            return Unit.INSTANCE;
        });
        // Waits at most 200 rounds of 25 ms, about five seconds. On timeout the method returns
        // null.
        for (int n = 0; n < 200 && got[0] == null; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return got[0];
    }

    @Test
    public void aCardIsTokenisedByTheVault() throws Exception {
        StandInServer.startOnce();
        TokenResult result = tokenize(new CreditCard("4242 4242 4242 4242", "Ada", "Byron", "12", "2030", "123"), "http://localhost:8089/vault");
        // The cast itself checks the outcome: a TokenFailure would throw ClassCastException and
        // fail the test.
        assertTrue(((TokenResult.TokenSuccess) result).getToken().startsWith("session-"));
    }

    @Test
    public void aRefusedCardOrAMalformedVaultUrlFails() throws Exception {
        StandInServer.startOnce();
        // The first card is refused by the vault with HTTP 422. A vault URL that cannot be parsed
        // fails as a ValidationException instead.
        TokenResult refused = tokenize(new CreditCard("12", "Ada", "Byron", "13", "2030", "123"), "http://localhost:8089/vault");
        assertTrue(((TokenResult.TokenFailure) refused).getException().getMessage().startsWith("HTTP(422)"));
        TokenResult malformed = tokenize(new CreditCard("4242424242424242", "Ada", "Byron", "12", "2030", "123"), "not a url");
        assertTrue(((TokenResult.TokenFailure) malformed).getException() instanceof ApiException.ValidationException);
    }

    @Test
    public void creditCardRejectsBlankFields() {
        try {
            new CreditCard("4242424242424242", "Ada", "  ", "12", "2030", "123");
            fail();
        } catch (IllegalArgumentException e) {
            // Whitespace alone counts as empty, and the exception message names the field.
            assertEquals("lastName can't be empty", e.getMessage());
        }
    }

    @Test
    public void retryAttemptsAreSharedAcrossQueriesAndCapped() {
        // The delay is given as 2 seconds, which nextDelayMillis reports as 2000.
        RetryPolicy.RetryPolicyBuilder<PaymentQueryData> builder = new RetryPolicy.RetryPolicyBuilder<>(2, TimeUnit.SECONDS);
        builder.setMaxAttempts(2);
        RetryPolicy<PaymentQueryData> policy = builder.build();
        QueryResult<PaymentQueryData> success = new QueryResult.QuerySuccess<>(new QueryResponse<>(new PaymentQueryData(), Collections.emptyList()));
        // A success gets no retry and uses up no attempt, because both failures after it are still
        // retried.
        assertFalse(policy.shouldRetry(success));
        assertTrue(policy.shouldRetry(FAILURE));
        assertTrue(policy.shouldRetry(FAILURE));
        // The third failure is refused because the policy keeps one attempt count across every
        // result it is asked about, capped at maxAttempts 2.
        assertFalse("a second query finds the attempts used", policy.shouldRetry(FAILURE));
        assertEquals(2000, policy.nextDelayMillis());
        // The factory's default policy refuses a retry even for the first failure.
        assertFalse(RetryPolicy.factory.<PaymentQueryData>createDefault().shouldRetry(FAILURE));
    }

    @Test
    public void fetchPolicyPresetsAndCacheConfigs() {
        assertEquals(FetchPolicy.FetchStrategy.CACHE_ONLY, FetchPolicy.FetchPolicies.cacheOnly.getStrategy());
        assertEquals(FetchPolicy.FetchStrategy.NETWORK_ONLY, FetchPolicy.FetchPolicies.networkOnly.getStrategy());
        assertEquals(FetchPolicy.FetchStrategy.CACHE_FIRST, FetchPolicy.FetchPolicies.cacheFirst.getStrategy());
        assertEquals(0, FetchPolicy.FetchPolicies.networkFirst.getMaxAgeMillis());
        CacheConfig.DiskCache disk = new CacheConfig.DiskCache(new File("cache"), 10L);
        // Both a DiskCache and NoCache return the very same networkFirst instance, which is
        // checked by identity.
        assertSame(FetchPolicy.FetchPolicies.networkFirst, disk.getPolicy());
        assertSame(FetchPolicy.FetchPolicies.networkFirst, CacheConfig.NoCache.INSTANCE.getPolicy());
    }

    @Test
    public void queryResponseHasErrorsOnlyWithErrors() {
        PaymentQueryData data = new PaymentQueryData();
        QueryResponse<PaymentQueryData> failed = new QueryResponse<>(data, Arrays.asList(new GraphQLError("Throttled")));
        // getHasErrors is true as soon as the error list is non-empty, and the data is still
        // returned unchanged.
        assertTrue(failed.getHasErrors());
        assertSame(data, failed.getData());
        assertFalse(new QueryResponse<>(data, Collections.emptyList()).getHasErrors());
        assertEquals("offline", ((QueryResult.QueryFailure) FAILURE).getError().getMessage());
    }
}
