/*
 * Wraps RxJava Completable, Single and Observable streams so that a modal progress dialog stays on
 * screen while a subscription is active. Each public transformer builds a using() chain. Its
 * supplier creates the dialog through show(), and its factory passes the dialog to the matching
 * private process overload. That overload relays the upstream events into a new emitter and lets a
 * dialog cancel end the stream. The disposer then dismisses the dialog. The only shared state is
 * the Activity given at construction, which is the context for every dialog and the source of the
 * default message string.
 */
package vn.wellaren.core.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

import vn.wellaren.core.R;
import vn.wellaren.core.util.RxUtils;

/**
 * Shows a progress dialog for the lifetime of a Completable, Single or Observable subscription.
 */
public class ProgressService {
    /**
     * Kept for the object's lifetime; every dialog this class creates is attached to this
     * Activity, so dialogs must be shown while it is alive.
     */
    private final Activity activity;

    public ProgressService(Activity activity) {
        this.activity = activity;
    }

    /**
     * Cancelling the dialog completes the Completable normally rather than failing it. The
     * terminal event also disposes the inner subscription registered below.
     */
    private Completable process(final Completable completable, final ProgressDialog dialog) {
        return Completable.create(new CompletableOnSubscribe() {
            public void subscribe(final CompletableEmitter completableEmitter) {
                // If downstream has already disposed, nothing is wired: no cancel listener is set
                // and the wrapped Completable is never subscribed, so its work never starts.
                if (completableEmitter.isDisposed()) {
                    return;
                }
                // The listener runs only when the dialog is cancelled, by a back press on a
                // cancelable dialog or by a cancel() call, not when the disposer dismisses it.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialogInterface) {
                        // Completing the emitter disposes the disposable set just below, so
                        // cancelling also stops the upstream work instead of leaving it running
                        // unseen.
                        completableEmitter.onComplete();
                    }
                });
                // Setting the upstream subscription on the emitter links the two ways: disposing
                // downstream disposes upstream, and either terminal event disposes it too.
                completableEmitter.setDisposable(completable.subscribe(new Action() {
                    public void run() {
                        completableEmitter.onComplete();
                    }
                }, new Consumer<Throwable>() {
                    public void accept(Throwable th) {
                        completableEmitter.onError(th);
                    }
                }));
            }
        });
    }

    /**
     * Unlike the Completable variant, cancelling fails with CancellationException, because a
     * Single has no value to emit on cancel. The inner subscription is disposed either way.
     */
    private <T> Single<T> process(final Single<T> single, final ProgressDialog progressDialog) {
        return Single.create(new SingleOnSubscribe<T>() {
            public void subscribe(final SingleEmitter<T> singleEmitter) {
                if (singleEmitter.isDisposed()) {
                    return;
                }
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialogInterface) {
                        // An onError handler downstream receives a CancellationException, which
                        // lets it tell a user cancel apart from a real failure of the wrapped
                        // Single.
                        singleEmitter.onError(new CancellationException());
                    }
                });
                // Only the first of onSuccess, onError or the cancel error takes effect on the
                // emitter, because a Single terminates once.
                singleEmitter.setDisposable(single.subscribe(new Consumer<T>() {
                    public void accept(T t) {
                        singleEmitter.onSuccess(t);
                    }
                }, new Consumer<Throwable>() {
                    public void accept(Throwable th) {
                        singleEmitter.onError(th);
                    }
                }));
            }
        });
    }

    /**
     * Like the Completable variant, cancelling completes the Observable normally (it may end with
     * no item); the inner subscription is disposed either way.
     */
    private <T> Observable<T> process(final Observable<T> observable, final ProgressDialog dialog) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            public void subscribe(final ObservableEmitter<T> emitter) {
                if (emitter.isDisposed()) {
                    return;
                }
                // Items already relayed before a cancel stay delivered; the cancel only cuts the
                // stream short with a normal completion.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialogInterface) {
                        emitter.onComplete();
                    }
                });
                // The three-callback subscribe relays items, errors and completion one to one, so
                // apart from the cancel path the output matches the source exactly.
                emitter.setDisposable(observable.subscribe(new Consumer<T>() {
                    public void accept(T t) {
                        emitter.onNext(t);
                    }
                }, new Consumer<Throwable>() {
                    public void accept(Throwable th) {
                        emitter.onError(th);
                    }
                }, new Action() {
                    public void run() {
                        emitter.onComplete();
                    }
                }));
            }
        });
    }

    /**
     * Runs inside using() on the subscribing thread. A dialog needs a Looper thread, normally the
     * main thread.
     */
    private ProgressDialog show() {
        // The title is an empty string and the message comes from the msv_loading string resource;
        // this is the only show variant the transformers call.
        return ProgressDialog.show(activity, "", activity.getString(R.string.msv_loading));
    }

    private ProgressDialog show(int messageRes) {
        return ProgressDialog.show(activity, "", activity.getString(messageRes));
    }

    private ProgressDialog show(CharSequence message) {
        return ProgressDialog.show(activity, "", message);
    }

    /**
     * Unlike the other variants, this one lets the caller set the title as well as the message.
     */
    private ProgressDialog show(CharSequence title, CharSequence message) {
        return ProgressDialog.show(activity, title, message);
    }

    /**
     * using() ties the dialog to the subscription: it is created on subscribe and dismissed on
     * completion, error or dispose.
     */
    public CompletableTransformer applyCompletableLoading() {
        return new CompletableTransformer() {
            @Override
            public CompletableSource apply(final Completable completable) {
                // The supplier runs once per subscription, so subscribing to the same transformed
                // Completable twice shows two separate dialogs, each dismissed by its own chain.
                return Completable.using(new Callable<ProgressDialog>() {
                    public ProgressDialog call() {
                        return show();
                    }
                }, new Function<ProgressDialog, CompletableSource>() {
                    public CompletableSource apply(ProgressDialog progressDialog) {
                        return process(completable, progressDialog);
                    }
                }, new Consumer<ProgressDialog>() {
                    // using() is eager by default, so the dialog is dismissed before downstream
                    // receives the terminal event.
                    public void accept(ProgressDialog progressDialog) {
                        progressDialog.dismiss();
                    }
                }).compose(RxUtils.completableTransformer());
            }
        };
    }

    /**
     * Same lifecycle as applyCompletableLoading, but a cancel surfaces as an error.
     */
    public <T> SingleTransformer<T, T> applySingleLoading() {
        return new SingleTransformer<T, T>() {
            @Override
            public SingleSource<T> apply(final Single<T> single) {
                // The dialog is created when a subscriber arrives, not when the transformer is
                // applied, so assembling the chain without subscribing shows nothing.
                return Single.using(new Callable<ProgressDialog>() {
                    public ProgressDialog call() {
                        return show();
                    }
                }, new Function<ProgressDialog, SingleSource<? extends T>>() {
                    // The factory must return a SingleSource of a subtype of T to match the
                    // signature of Single.using; process returns exactly Single<T>, which fits.
                    public SingleSource<? extends T> apply(ProgressDialog progressDialog) {
                        return process(single, progressDialog);
                    }
                }, new Consumer<ProgressDialog>() {
                    public void accept(ProgressDialog progressDialog) {
                        // Dismissal runs on success, on error including the cancel error, and on
                        // dispose, so the dialog never outlives the subscription.
                        progressDialog.dismiss();
                    }
                }).compose(RxUtils.singleTransformer());
            }
        };
    }

    /**
     * Same lifecycle as applyCompletableLoading: the dialog lasts until the Observable ends.
     */
    public <T> ObservableTransformer<T, T> applyObservableLoading() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(final Observable<T> observable) {
                // One dialog covers the whole Observable, from subscribe to completion, however
                // many items are emitted in between.
                return Observable.using(new Callable<ProgressDialog>() {
                    public ProgressDialog call() {
                        return show();
                    }
                }, new Function<ProgressDialog, ObservableSource<? extends T>>() {
                    public ObservableSource<? extends T> apply(ProgressDialog progressDialog) {
                        return process(observable, progressDialog);
                    }
                }, new Consumer<ProgressDialog>() {
                    public void accept(ProgressDialog progressDialog) {
                        // Runs after a cancel too, because the cancel completes the emitter and
                        // using() then disposes its resource.
                        progressDialog.dismiss();
                    }
                }).compose(RxUtils.<T>observableTransformer());
            }
        };
    }
}
