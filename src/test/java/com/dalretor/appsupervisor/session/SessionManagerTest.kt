/*
 * Checks that SessionManager stores, reads back and clears the auth token, and that it reports a
 * missing token as expired. installKeyStore puts the in-memory keystore provider in place before
 * each test, ahead of any SessionManager.
 */
package com.dalretor.appsupervisor.session

import androidx.test.core.app.ApplicationProvider
import keystorestub.AndroidKeyStoreStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {

    @Before
    fun installKeyStore() = AndroidKeyStoreStub.install()

    private fun session() = SessionManager(ApplicationProvider.getApplicationContext())

    @Test
    fun savedTokenIsReadBackThroughEncryptedPreferencesAndIsNotExpired() {
        session().saveAuthToken("abc123")
        // A second instance, so the token has to come from storage and not from the first
        // instance's memory.
        val again = session()
        assertEquals("abc123", again.fetchAuthToken())
        assertFalse(again.isTokenExpired())
    }

    @Test
    fun neverSavedOrClearedTokenCountsAsExpired() {
        val session = session()
        assertTrue(session.isTokenExpired())
        session.saveAuthToken("abc123")
        session.clearAuthToken()
        assertNull(session.fetchAuthToken())
        assertTrue(session.isTokenExpired())
    }
}
