/*
 * Looks up a delegate by a binding key, which may be null.
 */
package inject

import binding.BindingKey

interface DelegateProvider {
    fun getDelegate(key: BindingKey?): Any?
}
