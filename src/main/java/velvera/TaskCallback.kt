/*
 * Adapter whose single target field serves three roles. The one-argument constructor sets it to a
 * G0_2 host, which the getters read; onComplete casts it to m_2; and accept replaces it with a
 * Disposable. Each getter casts target to G0_2 and returns one of its fields, some after passing
 * that field to G0_2.g or G0_2.c. If target holds another type, the cast fails.
 */
package velvera

import android.content.Context
import U8.m_2
import c0.l_2
import g0.a_2
import jp.co.fenrovex.bsd.ad.sdk.core.printer.g
import app.measurement.A0_2
import app.measurement.G0_2
import app.measurement.X_2
import app.measurement.i0_2
import app.measurement.j1_2
import app.measurement.x3_2
import x0.i_2

class TaskCallback : x0.d_2<Any?>, j1_2, io.reactivex.functions.Consumer<Any?> {

    private var target: Any? = null

    override fun b(): g {
        val h: G0_2 = target as G0_2
        return h.p
    }

    override fun d(): X_2 {
        val h: G0_2 = target as G0_2
        G0_2.g(h.s)
        return h.s
    }

    fun f(): x3_2 {
        val h: G0_2 = target as G0_2
        G0_2.c(h.v)
        return h.v
    }

    override fun e(): A0_2 {
        val h: G0_2 = target as G0_2
        G0_2.g(h.t)
        return h.t
    }

    fun g() {
        val h: G0_2 = target as G0_2
        G0_2.g(h.t)
        h.t.g()
    }

    fun c(): i0_2 {
        val h: G0_2 = target as G0_2
        G0_2.c(h.r)
        return h.r
    }

    /**
     * An exception resumes the continuation with failure; otherwise task.l() decides between
     * calling continuation.l(null) and resuming with task.j().
     */
    override fun onComplete(task: i_2<Any?>) {
        val exception: Exception? = task.i()
        val continuation = target as m_2<Any?>
        if (exception == null) {
            if (task.l()) {
                continuation.l(null)
            } else {
                continuation.resumeWith(Result.success(task.j()))
            }
        } else {
            continuation.resumeWith(Result.failure(exception))
        }
    }

    override fun accept(obj: Any?) {
        // Replaces the target. A non-null value that is not a Disposable throws ClassCastException.
        target = obj as io.reactivex.disposables.Disposable?
    }

    /**
     * Leaves target null, so every getter fails until a target is set.
     */
    constructor()

    constructor(host: G0_2) {
        l_2.h(host)
        target = host
    }

    override fun zzb(): a_2 {
        val h: G0_2 = target as G0_2
        return h.x
    }

    override fun zza(): Context {
        return (target as G0_2).a
    }
}
