/*
 * Copies each emitted setting's loaded flag and mode onto the service, then asks the service to
 * reapply its presentation with them.
 */
package com.synovia.callpointer.signal

import kotlinx.coroutines.flow.FlowCollector

class OverlayPresentationCollector(
    private val service: FloatingOverlayService,
) : FlowCollector<OverlayPresentationSetting> {
    override suspend fun emit(setting: OverlayPresentationSetting) {
        service.presentationLoaded = setting.loaded
        service.presentationMode = setting.mode
        service.applyPresentation()
    }
}
