package binding

/**
 * Delegate that a DelegateProvider gives out.
 */
class BindingDelegate
