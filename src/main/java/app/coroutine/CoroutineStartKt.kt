@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.jvm.internal.probeCoroutineResumed

import kotlinx.coroutines.DispatchException
import kotlinx.coroutines.TimeoutCancellationException

import jobs.CompletedExceptionally
import jobs.JobStates

import scopes.ScopeCoroutine
import scopes.ThreadContext

/**
 * Runs [block] on this scope without dispatching. Returns [COROUTINE_SUSPENDED] while the block
 * or the scope's children are still running, otherwise the final value; a failure is rethrown.
 */
public fun <T, R> ScopeCoroutine<T>.runUndispatched(receiver: R, block: suspend R.() -> T): Any? {
   // Exceptions thrown synchronously by the block are wrapped, so they take the same completion
   // path as a returned value.
   val result: Any? = try {
      block.startCoroutineUninterceptedOrReturn(receiver, this)
   } catch (e: Throwable) {
      CompletedExceptionally(e)
   }

   // Suspended: the block completes this scope later through its continuation, so there is nothing
   // more to do here.
   if (result === COROUTINE_SUSPENDED) {
      return COROUTINE_SUSPENDED
   } else {
      // If children are still active, the result is recorded and COMPLETING_WAITING_CHILDREN comes
      // back. The final value then arrives when they finish.
      val state: Any? = this.makeCompletingOnce(result)
      if (state === JobStates.COMPLETING_WAITING_CHILDREN) {
         return COROUTINE_SUSPENDED
      } else {
         this.afterCompletionUndispatched()
         // The final state, not result, decides the outcome, since it can differ from what the
         // block returned.
         if (state is CompletedExceptionally) throw state.cause
         return JobStates.unboxState(state)
      }
   }
}

/**
 * Like [runUndispatched], but a timeout of this very scope does not propagate: the block's own
 * result is returned instead (or its own failure rethrown).
 */
public fun <T, R> ScopeCoroutine<T>.runUndispatchedCatchingTimeout(receiver: R, block: suspend R.() -> T): Any? {
   val result: Any? = try {
      block.startCoroutineUninterceptedOrReturn(receiver, this)
   } catch (e: Throwable) {
      CompletedExceptionally(e)
   }

   if (result === COROUTINE_SUSPENDED) {
      return COROUTINE_SUSPENDED
   } else {
      val state: Any? = this.makeCompletingOnce(result)
      if (state === JobStates.COMPLETING_WAITING_CHILDREN) {
         return COROUTINE_SUSPENDED
      } else {
         this.afterCompletionUndispatched()
         if (state is CompletedExceptionally) {
            val cause: Throwable = state.cause
            // Only a timeout raised for this very scope is swallowed. Any other failure, including
            // a timeout of another coroutine, propagates.
            if (cause !is TimeoutCancellationException || cause.coroutine !== this) {
               throw cause
            }
            // The block's own outcome is used here: its own failure is rethrown, otherwise its raw
            // result is returned.
            if (result is CompletedExceptionally) {
               throw result.cause
            }
            return result
         } else {
            return JobStates.unboxState(state)
         }
      }
   }
}

/**
 * Starts [block] immediately in the current thread, with the thread context of [completion],
 * and resumes [completion] with its result unless it suspended.
 */
public fun <R, T> startUndispatched(block: suspend R.() -> T, receiver: R, completion: Continuation<T>) {
   val intercepted: Continuation<T> = probeCoroutineCreated(completion)

   val result: Any? = try {
      val context = intercepted.context
      // Installs the completion's thread context for the synchronous part. The finally block
      // restores it even if the block throws.
      val oldValue: Any? = ThreadContext.updateThreadContext(context, null)

      try {
         probeCoroutineResumed(intercepted)
         block.startCoroutineUninterceptedOrReturn(receiver, intercepted)
      } finally {
         ThreadContext.restoreThreadContext(context, oldValue)
      }
   } catch (e: Throwable) {
      // A DispatchException is unwrapped so that completion receives the underlying failure.
      val cause: Throwable = if (e is DispatchException) e.cause else e
      intercepted.resumeWith(Result.failure(cause))
      // Returning here keeps completion from being resumed a second time below.
      return
   }

   // On suspension, the block resumes completion itself later.
   if (result !== COROUTINE_SUSPENDED) {
      @Suppress("UNCHECKED_CAST")
      intercepted.resumeWith(Result.success(result as T))
   }
}
