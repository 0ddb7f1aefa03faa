package com.synovia.callpointer.plaza

import com.synovia.callpointer.plaza.Plaza.account
import com.synovia.callpointer.plaza.Plaza.community
import com.synovia.callpointer.plaza.Plaza.idle
import com.synovia.callpointer.stubs.backend.BackendStub
import com.synovia.callpointer.testing.TestBackend
import com.synovia.callpointer.ui.plaza.CommunityApi
import com.synovia.callpointer.ui.plaza.CommunityViewModel
import com.synovia.callpointer.ui.plaza.command
import com.synovia.callpointer.ui.plaza.string
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CommunityViewModelTest {
    private fun CommunityViewModel.post(title: String, body: String, type: String = "FREE") = Plaza.post(this, title, body, type)

    private fun CommunityViewModel.titles() = state.value.items.map { string(it, "title") }

    // J24: feed, type tabs, search, and the "my posts" list.
    @Test fun feedListsPostsByViewTypeAndSearch() {
        TestBackend.stub
        val a = community(account())
        val tag = "feed${System.nanoTime()}"
        a.post("$tag 자유", "본문")
        a.post("$tag 일지", "오늘 운행", "JOURNAL")
        val b = community(account())
        b.load(search = tag); idle(b)
        assertEquals(listOf("$tag 일지", "$tag 자유"), b.titles())
        b.load("feed", tag, "JOURNAL"); idle(b)
        assertEquals(listOf("$tag 일지"), b.titles())
        b.load("mine", tag); idle(b)
        assertTrue(b.titles().isEmpty())
        a.load("mine", tag); idle(a)
        assertEquals(2, a.titles().size)
    }

    // J26: a send that fails (stand-in down) stays pending on the device and is sent once on retry.
    @Test fun draftSurvivesFailedSendAndIsSentOnceOnRetry() {
        val first = BackendStub().start()
        val port = first.port
        val account = account(first)
        val drafts = Files.createTempDirectory("drafts").toFile()
        val api = Plaza.retrofit(first.baseUrl).create(CommunityApi::class.java)
        val model = community(account, drafts, api)
        model.startDraft(command("post").apply { addProperty("title", "보관"); addProperty("body", "끊겨도 남는 글") })
        first.stop()
        var done = 0
        model.submitDraft { done++ }; idle(model)
        assertNotNull(model.state.value.error)
        assertTrue(model.hasPending())
        // A new model over the same drafts (an app restart) still holds the unconfirmed send.
        val restarted = community(account, drafts, api)
        assertTrue(restarted.hasPending())
        val second = BackendStub(port).start()
        second.community.accounts[account.token] = account.id
        try {
            restarted.retryPending { done++ }; idle(restarted)
            assertNull(restarted.state.value.error)
            assertEquals(1, done)
            assertFalse(restarted.hasPending())
            assertEquals(listOf("끊겨도 남는 글"), second.community.posts.map { it.body })
        } finally {
            second.stop()
        }
    }

    // A mark tapped while a feed load runs is dropped whole: nothing stays pending, so the next tap goes through.
    @Test fun actionWhileBusyLeavesNothingPending() {
        val reader = account()
        community(account()).post("표시 글", "본문")
        val post = TestBackend.stub.community.posts.last()
        val model = community(reader)
        fun bookmark() = command("mark", post.id).apply { addProperty("kind", "BOOKMARK"); addProperty("enabled", true) }
        model.load(); model.action(bookmark(), post.id); idle(model)
        assertFalse(model.hasPending())
        model.action(bookmark(), post.id); idle(model)
        assertNull(model.state.value.error)
        assertTrue(reader.id in post.bookmarks)
    }

    // An empty body is refused by the server; the refusal is final, so nothing stays pending.
    @Test fun emptyBodyIsRefused() {
        TestBackend.stub
        val model = community(account())
        val before = TestBackend.stub.community.posts.size
        model.post("빈 글", "  ")
        assertNotNull(model.state.value.error)
        assertFalse(model.hasPending())
        assertEquals(before, TestBackend.stub.community.posts.size)
    }
}
