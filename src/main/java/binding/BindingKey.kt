package binding

/**
 * Key that a delegate is looked up by.
 */
class BindingKey
