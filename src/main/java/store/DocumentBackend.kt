package store

import serialize.RemoteCodec

class DocumentBackend(@JvmField val credentials: Credentials) {
    @JvmField val codec = RemoteCodec
}
