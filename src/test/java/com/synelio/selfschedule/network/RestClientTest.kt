/*
 * Tests how the rest client turns real HTTP exchanges with a local test backend into Resource
 * values: a success, a server error and a failed connection. setUp points the client at a freshly
 * started backend. Setting baseUrl drops the cached service, so each test builds a service against
 * its own server.
 */
package com.synelio.selfschedule.network

import com.synelio.selfschedule.backend.Backend
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.data.sources.remote.config.RestClient
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RestClientTest {
    private val backend = Backend()

    @Before
    fun setUp() {
        RestClient.baseUrl = backend.start()
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    @Test
    fun successfulCallGivesTheBody() = runBlocking {
        backend.seedAccount("ann@example.com", "Secret123")

        val result = RestClient.API_SERVICE.postLoginAsync("ann@example.com", "Secret123").await()

        assertEquals("ann@example.com", (result as Resource.Success).data.user?.email)
    }

    @Test
    fun serverErrorGivesItsCodesAndFieldMessage() = runBlocking {
        val token = backend.seedAccount("ann@example.com", "Secret123")

        // The phone argument is not a valid number, so the backend rejects the profile update.
        val result = RestClient.API_SERVICE.postProfileAsync(token, "Ann", "Lee", "12345", "", "", "").await()

        result as Resource.Error
        // The HTTP status lands in errorCode, while the server code, the message and the per-field
        // messages come from the error JSON.
        assertEquals(422, result.errorCode)
        assertEquals(42201, result.serverErrorCode)
        assertEquals("Please correct your profile", result.error)
        assertEquals("Enter a valid phone number", result.extras?.getMergedErrorMessage())
    }

    @Test
    fun failedConnectionGivesTheException() = runBlocking {
        // With the server gone, the call fails before any response arrives, so the error holds the
        // exception and there is no HTTP code.
        backend.shutdown()

        val result = RestClient.API_SERVICE.postLoginAsync("ann@example.com", "Secret123").await()

        result as Resource.Error
        assertNotNull(result.error)
        assertNull(result.errorCode)
    }
}
