/*
 * Gives subclasses a Handler on the main looper, created on first use, that passes plain messages
 * to onMessage, plus postBlockDelayed for running a block after a delay keyed by a what code.
 */
package app.attr

import android.os.Handler
import android.os.Looper
import android.os.Message

abstract class MainHandlerHost {

    companion object {

        private fun runBlock(block: () -> Unit) {
            block.invoke()
        }

        private fun createHandler(host: MainHandlerHost): Handler {
            return Handler(Looper.getMainLooper()) { handleMessage(host, it) }
        }

        private fun handleMessage(host: MainHandlerHost, it: Message): Boolean {
            // Errors thrown while handling a message are ignored
            try {
                host.onMessage(it)
            } catch (e: Throwable) {}
            return true
        }

    }

    private val mainHandler = lazy { createHandler(this) }
    protected val handler get() = mainHandler.value

    protected open fun onMessage(msg: Message) {}

    protected fun postBlockDelayed(what: Int, delay: Long, block: () -> Unit) {
        // Removing earlier messages with the same what first leaves at most one pending block per
        // code, so a repeat call restarts its delay.
        handler.removeMessages(what)

        val action = Runnable {
            runBlock(block)
        }

        val message = Message.obtain(handler, action).apply {
            this.what = what
        }
        handler.sendMessageDelayed(message, delay)

    }

}
