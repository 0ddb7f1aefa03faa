package com.synovia.callpointer.testing

import com.synovia.callpointer.stubs.backend.BackendStub

/**
 * One backend stand-in per Robolectric sandbox, started before the app's first request so that
 * ApiConfig.BASE_URL, read once per sandbox, points at it.
 */
object TestBackend {
    val stub: BackendStub by lazy { BackendStub().startForApp() }
}
