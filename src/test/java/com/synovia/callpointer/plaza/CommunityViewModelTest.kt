package com.synovia.callpointer.plaza

import com.synovia.callpointer.plaza.Plaza.account
import com.synovia.callpointer.plaza.Plaza.community
import com.synovia.callpointer.plaza.Plaza.idle
import com.synovia.callpointer.stubs.backend.BackendStub
import com.synovia.callpointer.testing.TestBackend
import com.synovia.callpointer.ui.plaza.CommunityApi
import com.synovia.callpointer.ui.plaza.CommunityViewModel
import com.synovia.callpointer.ui.plaza.command
import com.synovia.callpointer.ui.plaza.flag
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

    // J25 and J26: write, open, comment, helpful from the other account, edit, delete.
    @Test fun postIsOpenedCommentedMarkedEditedAndDeleted() {
        TestBackend.stub
        val a = community(account())
        val b = community(account())
        val tag = "life${System.nanoTime()}"
        a.post("$tag 제목", "처음 본문")
        a.load(search = tag); idle(a)
        val id = a.state.value.items.single()["id"].asLong
        a.open(id); idle(a)
        a.startDraft(command("comment").apply { addProperty("postId", id); addProperty("body", "첫 댓글") })
        a.submitDraft {}; idle(a)
        assertEquals(listOf("첫 댓글"), a.state.value.comments.map { string(it, "body") })

        b.open(id); idle(b)
        b.action(command("mark", id).apply { addProperty("kind", "HELPFUL"); addProperty("enabled", true) }, id); idle(b)
        assertTrue(flag(b.state.value.detail!!, "helpful"))
        assertEquals("1", string(b.state.value.detail!!, "helpfulCount"))

        a.open(id); idle(a)
        val post = a.state.value.detail!!
        a.startDraft(command("edit_post", id).apply { add("revision", post["revision"]); addProperty("title", "$tag 고침"); addProperty("body", "고친 본문") })
        a.submitDraft {}; idle(a)
        assertNull(a.state.value.error)
        a.open(id); idle(a)
        assertEquals("고친 본문", string(a.state.value.detail!!, "body"))
        a.action(command("delete_post", id).apply { add("revision", a.state.value.detail!!["revision"]) }); idle(a)
        a.load(search = tag); idle(a)
        assertTrue(a.titles().isEmpty())
    }

    // J27: report, block (hides the author's posts) and unblock from the blocks list.
    @Test fun reportBlockAndUnblock() {
        TestBackend.stub
        val a = community(account())
        val b = community(account())
        val tag = "block${System.nanoTime()}"
        a.post("$tag 글", "본문")
        b.load(search = tag); idle(b)
        val id = b.state.value.items.single()["id"].asLong
        b.action(command("report", id).apply { addProperty("targetKind", "POST") }); idle(b)
        assertNull(b.state.value.error)
        assertTrue(TestBackend.stub.community.reports.any { it["id"].asLong == id })
        b.action(command("block", id).apply { addProperty("targetKind", "POST") }); idle(b)
        b.load(search = tag); idle(b)
        assertTrue(b.titles().isEmpty())
        b.blocks(); idle(b)
        val blocked = b.state.value.items.single()
        b.action(command("unblock", blocked["id"].asLong)); idle(b)
        b.load(search = tag); idle(b)
        assertEquals(1, b.titles().size)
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
