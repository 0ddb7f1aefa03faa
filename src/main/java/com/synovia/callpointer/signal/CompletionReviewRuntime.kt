/*
 * Keeps one encrypted review draft per account and completed trip in private SharedPreferences,
 * then submits it through the company API. `observe` creates or refreshes a draft from a finished
 * session and its matching saved trip, `input` stores the rating and comment, and `save` either
 * finds an existing review for the trip or creates one. `save` then records the outcome on the
 * draft. Keys combine the hashed current token with the hashed session key, so each account sees
 * only its own drafts. The companion `Mutex` serializes `observe`, `input` and `save` across all
 * instances.
 */
package com.synovia.callpointer.signal

import android.content.Context
import android.content.SharedPreferences
import com.synovia.callpointer.core.auth.TokenCipher
import com.synovia.callpointer.core.auth.TokenStorage
import com.synovia.callpointer.core.network.RetrofitProvider
import com.synovia.callpointer.data.remote.company.ReviewRequest
import com.synovia.callpointer.data.remote.company.SavedLogiTrip
import com.synovia.callpointer.domain.trip.TripOverlayMode
import com.google.gson.Gson
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class CompletionReviewRuntime(context: Context){
    private val app = context.applicationContext; private val tokens = TokenStorage(app)
    private val store = app.getSharedPreferences("completion_review_drafts_v1", Context.MODE_PRIVATE)
    private val cipher = TokenCipher(); private val gson = Gson()
    /**
     * `list` finds an account's drafts by this "owner:" prefix.
     */
    private fun storageKey(owner:String,key:String)="$owner:"+AssignmentCandidateParser.hash(key)
    private suspend fun owner():String?=tokens.peekToken()?.let(AssignmentCandidateParser::hash)
    /**
     * Missing, undecryptable or unparsable entries all read as null, which callers treat as no
     * draft.
     */
    private fun read(owner:String,key:String)=store.getString(storageKey(owner,key),null)?.let{runCatching{gson.fromJson(cipher.decrypt(it),CompletionReviewDraft::class.java)}.getOrNull()}
    /**
     * `commit` writes synchronously, and a failed write throws instead of being silently lost.
     */
    private fun put(d:CompletionReviewDraft){ if(!store.edit().putString(storageKey(d.owner,d.key),cipher.encrypt(gson.toJson(d))).commit()) throw IllegalStateException("Check failed.") }
    suspend fun observe(session:LogiSession,trip:SavedLogiTrip?):Unit = lock.withLock{
        if(session.isTest||session.completedAt==null||session.mode!=TripOverlayMode.COMPLETED)return
        val o=owner()?:return
        // A trip must match the order and the variant, with a null variant counting as "D1". A
        // null trip still yields a draft, just without company or trip ids.
        if(trip!=null&&(trip.sourceCallId!=session.order||(trip.variant?:"D1")!=session.variant||trip.isTest))return
        val saved=read(o,session.key)
        val current=saved?:CompletionReviewDraft(o,session.key,session.variant,session.company,session.completedAt!!)
        // A blank company keeps the stored name, and an unchanged draft is not rewritten.
        val next=current.copy(
            companyName=session.company.ifBlank{current.companyName},
            companyId=trip?.companyId?:current.companyId,
            tripId=trip?.takeIf{!it.isTest}?.id?:current.tripId
        ); if(saved!=next)put(next)
    }
    /**
     * Sent drafts are dropped and the newest completions come first; the final check throws if the
     * account changed during the scan.
     */
    suspend fun list()=owner()?.let{o->store.all.filterKeys{it.startsWith("$o:")}.values.mapNotNull{runCatching{gson.fromJson(cipher.decrypt(it as String),CompletionReviewDraft::class.java)}.getOrNull()}.filter{it.owner==o&&!it.sent}.sortedByDescending{it.completedAt}.also{check(owner()==o)}}.orEmpty()
    suspend fun load(key:String)=owner()?.let{o->read(o,key).also{check(owner()==o)}}
    suspend fun input(key:String,rating:Int?,comment:String)=lock.withLock{
        val o=owner()?:error("로그인 확인 필요");val c=read(o,key)?:error("평가 대상 없음")
        // The rating may be null or 1 to 5, the comment at most 120 characters, and sent drafts
        // cannot be edited.
        check(!(c.sent||rating!=null&&rating!in 1..5||comment.length>120))
        put(c.copy(rating=rating,comment=comment,status="입력 보관됨 · 아직 전송하지 않음"))
    }
    suspend fun save(key:String):String=lock.withLock{
        val token=tokens.peekToken()?:return@withLock "로그인 확인 필요";val o=AssignmentCandidateParser.hash(token);val c=read(o,key)?:return@withLock "평가 대상 없음"
        if(c.sent)return@withLock "평가 전송 완료";if(!CompletionReviewPolicy.eligible(c))return@withLock "업체 확인·운행 저장·별점 선택 후 전송 가능 · 입력 보관됨"
        val result=try{
            // the account must not change while the request is in flight
            check(tokens.peekToken()==token)
            val api=RetrofitProvider.companyApi
            val review=api.mine("Bearer $token",c.companyId!!).myReviews.firstOrNull{it.tripId==c.tripId}
            // A matching rating and comment count as sent; any other existing review marks the
            // trip as already reviewed.
            if(review!=null){if(review.rating==c.rating&&review.shortReview==c.comment)"평가 전송 완료" else "이미 평가된 운행 · 기사광장에서 기존 평가 확인"}
            else{
                check(tokens.peekToken()==token)
                api.create("Bearer $token",ReviewRequest(c.tripId!!,c.rating!!,c.comment)).let{
                    // The response must echo the same trip id, otherwise the request counts as
                    // failed.
                    if(it.success&&it.review?.tripId==c.tripId)"평가 전송 완료" else throw IllegalStateException("Check failed.")
                }
            }
        }catch(e:Exception){"평가 전송 실패 · 입력 보관됨, 재시도 가능"}
        // Any failure, including a token change, leaves `sent` false so the draft can be retried.
        check(owner()==o);put(c.copy(sent=result=="평가 전송 완료"||result.startsWith("이미 평가된 운행"),status=result));result
    };companion object{private val lock=Mutex()}
}
