package com.synovia.callpointer.db

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.synovia.callpointer.core.network.RetrofitProvider
import com.synovia.callpointer.core.preferences.AppPreferences
import com.synovia.callpointer.data.local.CallPointerDatabase
import com.synovia.callpointer.data.repository.PlacesRepositoryImpl
import com.synovia.callpointer.data.repository.PlacesSyncRepositoryImpl
import com.synovia.callpointer.domain.model.PlaceType
import com.synovia.callpointer.testing.TestBackend
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlacesSyncTest {
    @Test fun syncStoresActivePlacesAndFailedAnswerKeepsThem() = runBlocking {
        val backend = TestBackend.stub
        val app = ApplicationProvider.getApplicationContext<Application>()
        val dao = CallPointerDatabase.getInstance(app).placeDao()
        val preferences = AppPreferences(app)
        val sync = PlacesSyncRepositoryImpl(RetrofitProvider.placesApi, dao, preferences)

        val result = sync.syncAllActivePlaces()

        val activeIds = backend.places.places.filter { it.get("isActive")?.asBoolean == true }.map { it.get("id").asLong }
        val stored = PlacesRepositoryImpl(dao).observeActivePlaces().first()
        assertEquals(activeIds.toSet(), stored.map { it.id }.toSet())
        assertEquals(activeIds.size, result.storedTotal)
        assertEquals(PlaceType.entries.toSet(), stored.map { it.type }.toSet())
        val custom = stored.first { it.type == PlaceType.CUSTOM }
        assertEquals("쉼터", custom.customTypeName)
        assertTrue(stored.all { it.isActive })
        assertNotNull(preferences.lastPlacesSyncAtMillis.first())

        backend.places.failure = "점검 중"
        try {
            val error = runCatching { sync.syncAllActivePlaces() }.exceptionOrNull()
            assertEquals("점검 중", (error as IllegalStateException).message)
        } finally {
            backend.places.failure = null
        }
        assertEquals(stored, PlacesRepositoryImpl(dao).observeActivePlaces().first())
    }
}
