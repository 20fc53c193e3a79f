/*
 * Builds a failed Result<Unit>; without @JvmStatic, Java callers reach it through
 * Results.INSTANCE.
 */
package support

object Results {
    fun failure(error: Throwable): Result<Unit> = Result.failure(error)
}
