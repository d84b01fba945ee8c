/*
 * Holds one state value and replaces it by passing each action and the current state to a reducer
 * function. Store also implements this package's one-argument Reducer, so reduce(action) goes
 * through the dispatcher to reduce2, which updates under a lock and returns the new state.
 */
package vn.wellaren.paybillsdk.ui.base

import vn.wellaren.paybillsdk.ui.base.Reducer as ActionReducer

class Store<State, Actions : Any> private constructor(
        private val reducer: Reducer<Actions, State>,
        private val initialState: State) : ActionReducer<Actions, State> {

    companion object {
        fun <State, Actions : Any> create(
                reducer: Reducer<Actions, State>,
                state: State): Store<State, Actions> {
            return Store(reducer, state)
        }
    }

    interface Reducer<Actions, State> {
        fun reduce(action: Actions, state: State): State
    }

    private val dispatcher: ActionReducer<Actions, State> = object : ActionReducer<Actions, State> {
        override fun reduce(action: Actions): State {
            return reduce2(action)
        }

    }

    /**
     * Volatile so that reading state outside the lock sees the latest write.
     */
    @Volatile
    private var currentState: State? = initialState

    val state: State
        get() {
            return (currentState ?: initialState)
        }

    override fun reduce(action: Actions): State {
        return dispatcher.reduce(action)
    }

    // A null action resets the store to its initial state.
    fun reduce2(action: Actions?): State {
        // The lock makes read, reduce and write one step, so two concurrent actions cannot both
        // reduce from the same old state.
        synchronized(this) {
            currentState = if (action == null)
                initialState
            else
                reducer.reduce(action, state)
        }

        return state
    }

}
