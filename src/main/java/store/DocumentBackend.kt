/*
 * Carries only the credentials, which NetworkAndCommitTest checks after failed commits.
 */
package store

class DocumentBackend(@JvmField val credentials: Credentials)
