package testsupport

import backend.BackendServer
import network.ServiceFactory

/**
 * The backend stand-in (stubs/server) for the tests: started once, in-process, on a free loopback
 * port, with both base-URL settings pointed at it. Touch [server] before the first use of
 * api.ApiRepository, which reads the settings when it is created.
 */
object TestBackend {

    /**
     * Port 0 lets the system pick a free port. The settings are set only when this lazy value is
     * first touched, so touch it before ApiRepository exists.
     */
    val server: BackendServer by lazy {
        BackendServer.start(0).also {
            System.setProperty(ServiceFactory.BaseUrlType.BASE.setting, it.baseUrl())
            System.setProperty(ServiceFactory.BaseUrlType.BAIDUOCR.setting, it.ocrUrl())
        }
    }
}
