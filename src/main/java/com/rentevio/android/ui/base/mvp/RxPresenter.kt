/*
 * Base presenter that subscribes observables on the io scheduler and delivers their results on the
 * Android main thread. On detach it disposes every Disposable that was registered with
 * addCompositeDisposable. DoObserver returns its Disposable to the caller, which must register it
 * for detachView to cancel it.
 */
package com.rentevio.android.ui.base.mvp

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

open class RxPresenter<V : ILoadView> : BasePresenter<V>() {
    private val disposables = mutableListOf<Disposable>()
    override fun detachView() {
        super.detachView()
        dispose()
    }

    /**
     * Delegates to the three-argument overload, passing a null loading message.
     */
    fun <T> DoObserver(observable: Observable<T>, disposableObserver: DisposableObserver<in T>) = DoObserver(observable, null, disposableObserver)

    /** The same, called on the observable: dataSource.x().DoObserver(observer), or infix. */
    @JvmName("doObserverOn")
    infix fun <T> Observable<T>.DoObserver(disposableObserver: DisposableObserver<in T>) = DoObserver(this, null, disposableObserver)

    /**
     *  统一处理subscribeOn和observeOn，doOnSubscribe和doOnTerminate
     */
    fun <T> DoObserver(observable: Observable<T>, loadingMessage: String?, disposableObserver: DisposableObserver<in T>): Disposable {
        val disposable = observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
            }
            .doOnTerminate {
            }
            .subscribeWith(disposableObserver)
        return disposable
    }

    fun addCompositeDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun dispose() {
        disposables.forEach {
            // Inside run, dispose() resolves to the Disposable itself. Entries that are already
            // disposed are skipped, and a failure is only printed, so one bad entry does not stop
            // the rest.
            it?.run {
                try {
                    if (!it.isDisposed) {
                        dispose()
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Passes the inherited view as the ILoadView whose defaultError receives any error that is not
     * a DataNullException.
     */
    inner abstract class RxObserver<T> : RxDisposableObserver<T>(view)
}
