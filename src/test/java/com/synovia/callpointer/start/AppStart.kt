package com.synovia.callpointer.start

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.synovia.callpointer.MainActivity
import com.synovia.callpointer.testing.TestBackend
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README), not a test: `mvn -B -o test -Dtest=AppStart`. Starts the backend
 * stand-in, launches the real CallPointerApplication and MainActivity under Robolectric, prints the
 * texts on the screen and writes a screenshot to `callpointer.screenshot` (target/start-screen.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AppStart {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        println("backend stand-in on ${TestBackend.stub.baseUrl}")
        ActivityScenario.launch(MainActivity::class.java).use {
            val anyNode = SemanticsMatcher("any node") { true }
            // The first screen is up once the session check's loader has given way to some text.
            rule.waitUntil(15_000) {
                rule.onAllNodes(anyNode, useUnmergedTree = true).fetchSemanticsNodes()
                    .any { node -> node.config.getOrNull(SemanticsProperties.Text) != null }
            }
            println("texts on the screen:")
            rule.onAllNodes(anyNode, useUnmergedTree = true).fetchSemanticsNodes().forEach { node ->
                val texts = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                    node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
                texts.filter { text -> text.isNotBlank() }.forEach { text -> println("  $text") }
            }
            val file = File(System.getProperty("callpointer.screenshot") ?: "target/start-screen.png")
            file.absoluteFile.parentFile.mkdirs()
            it.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                file.outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
            }
            println("screenshot: ${file.absolutePath}")
        }
    }
}
