/*
 * FutureFactory.create calls shutdown once with the new future's completer and drops the label.
 */
package futures

/**
 * Takes the completer of a new future and returns a label for it.
 */
interface FutureResolver {
    fun shutdown(callback: FutureCompleter?): Any
}
