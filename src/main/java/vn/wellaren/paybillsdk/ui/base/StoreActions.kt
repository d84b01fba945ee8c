/*
 * Turns a stream of actions into a stream of states by reducing each one. BackHandler actions are
 * first rendered against the state before reduction, and are dropped when onBackPressed returns
 * false.
 */
package vn.wellaren.paybillsdk.ui.base

import io.reactivex.Observable

fun <State, Actions : Any> Store<State, Actions>.dispatchAction(
    source: Observable<Actions>,
    renderer: StateRenderer<State>?
): Observable<State> {
    return source.flatMap { action ->
        if (action is BackHandler) {
            renderer?.render(action, state)
            if (!action.onBackPressed()) {
                return@flatMap Observable.empty<State>()
            }
        }
        return@flatMap Observable.just<State>(reduce(action))
    }
}
