package com.synovia.callpointer.plaza

import com.synovia.callpointer.plaza.Plaza.account
import com.synovia.callpointer.plaza.Plaza.idle
import com.synovia.callpointer.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CompanyReviewTest {
    // An invalid form never reaches the server; a second review of one trip is refused as a conflict.
    @Test fun invalidOrRepeatedReviewIsRefused() {
        val driver = account()
        val name = "콜센터${System.nanoTime() % 100000}"
        Plaza.complete(driver, name, "031-777-${System.nanoTime() % 9000 + 1000}")
        val model = Plaza.company(driver)
        model.query(name); model.search(); idle(model)
        model.open(model.state.value.companies.single()); idle(model)
        val trip = model.state.value.trips.single()
        model.edit(trip.id); model.rating(5); model.opinion("줄\n바꿈"); model.save(); idle(model)
        assertTrue(TestBackend.stub.companies.reviews.none { it.tripId == trip.id })
        model.opinion("좋음"); model.save(); idle(model)
        model.edit(trip.id); model.rating(3); model.opinion("다시"); model.save(); idle(model)
        assertEquals("운행 상태 또는 리뷰가 변경되었습니다. 새로고침 후 확인해주세요.", model.state.value.notice)
        assertEquals(1, TestBackend.stub.companies.reviews.count { it.tripId == trip.id })
    }
}
