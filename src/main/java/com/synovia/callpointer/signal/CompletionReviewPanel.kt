/*
 * Builds a vertical review form from a draft: a title line, a five-star bar, a comment box, save
 * and later buttons, and a status line. Each user edit reports the current rating and comment
 * through onInput. Save passes them to onSave with a callback whose message is shown in the status
 * line and decides whether save can be pressed again. A draft already marked sent opens with the
 * stars and comment locked and save disabled.
 */
package com.synovia.callpointer.signal

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

class CompletionReviewPanel(
    context: Context,
    draft: CompletionReviewDraft,
    onInput: (Int?, String) -> Unit,
    onSave: (Int?, String, (String) -> Unit) -> Unit,
    onLater: () -> Unit,
    onCommentFocus: () -> Unit = {},
) : LinearLayout(context) {
    val stars = RatingBar(context).apply {
        numStars = 5
        stepSize = 1f
        // A sent review shows its stars read-only.
        setIsIndicator(draft.sent)
        rating = draft.rating?.toFloat() ?: 0f
        contentDescription = "업체 별점"
    }
    // The 120-character limit matches the one CompletionReviewPolicy checks.
    val comment = EditText(context).apply {
        hint = "한줄평 (선택, 120자)"
        setText(draft.comment)
        isEnabled = !draft.sent
        filters = arrayOf(InputFilter.LengthFilter(120))
        maxLines = 2
    }
    val status = TextView(context).apply { text = draft.status }
    val save = Button(context).apply {
        text = "평가 저장"
        isEnabled = !draft.sent
    }
    val later = Button(context).apply { text = "나중에" }

    init {
        orientation = VERTICAL
        addView(
            TextView(context).apply {
                text = "LOGI ${draft.variant} · ${draft.companyName.ifBlank { "업체 확인 필요" }}"
            },
        )
        addView(stars, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(comment)
        // The fromUser check skips changes made in code, so only taps reach onInput.
        stars.setOnRatingBarChangeListener { _, _, fromUser ->
            if (fromUser) onInput(ratingOf(), comment.text.toString())
        }
        comment.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) onCommentFocus() }
        // The text is set before this watcher is attached, so loading the draft does not trigger
        // onInput; every later keystroke does.
        comment.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) =
                onInput(ratingOf(), comment.text.toString())
            override fun afterTextChanged(s: Editable?) = Unit
        })
        addView(
            LinearLayout(context).apply {
                addView(save, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
                addView(later, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            },
        )
        addView(status)
        save.setOnClickListener {
            // Disabled first so repeated taps cannot start a second save while one is pending.
            save.isEnabled = false
            onSave(ratingOf(), comment.text.toString()) { message ->
                post {
                    status.text = message
                    // Stays disabled when the message equals the completion text or starts with
                    // the already-reviewed prefix; any other message re-enables save for a retry.
                    save.isEnabled = message != "평가 전송 완료" && !message.startsWith("이미 평가된 운행")
                }
            }
        }
        later.setOnClickListener {
            // Keeps unsent input before leaving the panel.
            if (!draft.sent) onInput(ratingOf(), comment.text.toString())
            onLater()
        }
    }

    // Whole stars only; 0 stars gives 0, outside 1..5, so null means no rating (3.0 gives 3).
    private fun ratingOf(): Int? = stars.rating.toInt().takeIf { it in 1..5 }
}
