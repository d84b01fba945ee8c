/*
 * Base for presenters that run work on coroutine scopes and report failures to an ErrorView. The
 * main and IO scopes share one SupervisorJob, so a failing child does not cancel its siblings, and
 * cancel stops both scopes together. handleError turns any Throwable into a WellarenException
 * shown on the main thread.
 */
package vn.wellaren.paycodesdk.base

import java.net.ConnectException
import java.net.UnknownHostException

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

import vn.wellaren.paycodesdk.WellarenPaycodeSDK
import vn.wellaren.core.util.Ln
import vn.wellaren.paycodesdk.data.exception.NetworkUnavailableException
import vn.wellaren.paycodesdk.data.exception.WellarenException
import vn.wellaren.paycodesdk.data.service.ImageService
import vn.wellaren.paycodesdk.data.service.PaycodeDataSource

abstract class BasePresenter<V : ErrorView>(val view: V) {

  val mainDispatcher: MainCoroutineDispatcher = Dispatchers.Main
  private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
  /**
   * Once cancelled this job stays cancelled, so coroutines started in either scope afterwards are
   * cancelled at once; a presenter is not reusable after cancel.
   */
  internal val job: CompletableJob = SupervisorJob()
  private val mainScope = CoroutineScope(mainDispatcher + job)
  protected val ioScope = CoroutineScope(ioDispatcher + job)

  /**
   * Read at construction, so presenters must be created after WellarenPaycodeSDK.initialize.
   */
  private val imageService: ImageService = WellarenPaycodeSDK.getInstance().imageService
  /**
   * Reading value builds the Retrofit client and the repository on first use, on whichever thread
   * constructs the presenter.
   */
  val dataService: PaycodeDataSource = WellarenPaycodeSDK.getInstance().paycodeRepository.value

  /**
   * Logs the error, then reports it on the main dispatcher. Unknown host and refused connections
   * become NetworkUnavailableException. Any other non-Wellaren error becomes a generic
   * WellarenException.
   */
  suspend fun handleError(error: Throwable) {
    Ln.w(error)
    // Switching to the main dispatcher lets callers run this from the IO scope while the view is
    // touched only on the main thread.
    withContext(mainDispatcher) {
      when (error) {
        is UnknownHostException, is ConnectException -> {
          view.showError(NetworkUnavailableException())
        }
        is WellarenException -> {
          view.showError(error)
        }
        else -> {
          view.showError(WellarenException())
        }
      }
    }
  }

  fun cancel() {
    job.cancel()
  }

}
