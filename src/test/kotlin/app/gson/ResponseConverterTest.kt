/*
 * Runs the app's ApiService, as ServiceFactory builds it, against a JDK HttpServer on loopback and
 * checks how the response converter turns the {code, msg, data} envelope into data or an
 * exception. Each test stores a body in answer and then calls getUserInfo synchronously. The
 * handler records the token header of the latest call in tokenSeen and replies 200 with that body.
 */
package app.gson

import android.app.Application
import api.ApiService
import app.ui.UserTokenStore
import com.sun.net.httpserver.HttpServer
import network.ServiceFactory
import org.json.JSONException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * The wire rules every screen rests on: the envelope {code, msg, data} read by the app's own
 * converter, and the log-in token sent by ServiceFactory. A loopback peer answers each call
 * with the body the test sets.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResponseConverterTest {

    private lateinit var server: HttpServer
    private var answer = ""
    private var tokenSeen: String? = null
    private lateinit var service: ApiService

    @Before
    fun start() {
        // Port 0 lets the system pick a free port, which is read back from server.address; a
        // backlog of 0 takes the system default.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            tokenSeen = exchange.requestHeaders.getFirst(ServiceFactory.TOKEN_HEADER)
            val bytes = answer.toByteArray()
            // A length of -1 tells HttpExchange there is no body, so an empty answer reaches the
            // client as a 200 with nothing in it.
            exchange.sendResponseHeaders(200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        val setting = ServiceFactory.BaseUrlType.BASE.setting
        val before = System.getProperty(setting)
        // The base URL is set only around the create call; the earlier value is put back, or the
        // property cleared, so the loopback URL does not reach other tests.
        System.setProperty(setting, "http://${server.address.hostString}:${server.address.port}/")
        service = ServiceFactory.create(ApiService::class.java, ServiceFactory.BaseUrlType.BASE)
        if (before == null) System.clearProperty(setting) else System.setProperty(setting, before)
    }

    @After
    fun stop() = server.stop(0)

    /**
     * Any Exception is accepted here, so the caller's check on the message or class decides which
     * failure happened.
     */
    private fun failure(body: String): Throwable {
        answer = body
        return assertThrows(Exception::class.java) { service.getUserInfo().execute() }
    }

    @Test
    fun successReturnsTheDataAndSendsTheStoredToken() {
        UserTokenStore.setUserToken("tok-1")
        answer = """{"code":200,"msg":"ok","data":{"phone":"13800000000","nickname":"Li"}}"""
        val body = service.getUserInfo().execute().body()!!
        assertEquals("13800000000", body.getDataOrThrow().phone)
        assertEquals("tok-1", tokenSeen)
    }

    @Test
    fun refusalsFailWithTheServersWordsOrTheCodesOwn() {
        // Code 305 gives the fixed expired-login text whatever msg says; 500 gives msg, or data
        // when msg is empty; a string code with an empty data object gives the generic text.
        assertEquals("登录过期了，请重新登录", failure("""{"code":305,"msg":"token invalid"}""").message)
        assertEquals("验证码错误", failure("""{"code":500,"msg":"验证码错误"}""").message)
        assertEquals("no such order", failure("""{"code":500,"msg":"","data":"no such order"}""").message)
        assertEquals("数据异常", failure("""{"code":"200","data":{}}""").message)
    }

    @Test
    fun bodiesThatCannotBeReadFail() {
        assertEquals("数据返回response为空", failure("").message)
        assertEquals("Json解析错误", failure("""{"code":200,"data":"not a user"}""").message)
        assertEquals(JSONException::class.java, failure("<html>busy</html>").javaClass)
    }
}
