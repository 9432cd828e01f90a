/*
 * Checks how WXPayEntryActivity reports WeChat pay answers. The test feeds the entry activity an
 * answer with a chosen error code, waits for it to finish, and reads the toast it shows. PayTags
 * records which bus tag was posted each time. Its companion object registers the two tags once
 * through BusUtils' reflective test hook, before the first instance exists. Each test then
 * registers that instance in @Before and unregisters it afterwards.
 */
package com.valbenor.app.project.login

import com.blankj.utilcode.util.BusUtils
import com.tencent.mm.opensdk.modelpay.PayResp
import com.valbenor.app.project.wxapi.WXPayEntryActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AppState
import testsupport.LoginSteps
import testsupport.Screens

/**
 * WeChat's pay answer to wxapi.WXPayEntryActivity: errCode 0 posts pay_success, -1 and -2
 * pay_fail on the app's bus.
 */
@RunWith(RobolectricTestRunner::class)
class WechatPayCallbackTest {

    /** A subscriber of the two pay tags, registered the way BusPlugin registers the app's own. */
    class PayTags {
        /**
         * Tags in the order they were posted, one entry per post.
         */
        val heard = mutableListOf<String>()
        fun paySuccess() { heard += "pay_success" }
        fun payFail() { heard += "pay_fail" }

        companion object {
            /**
             * Runs once, when PayTags is first initialized, which happens when the test instance
             * builds its tags field and so before BusUtils.register is called.
             */
            init {
                val register = BusUtils::class.java.getDeclaredMethod("registerBus4Test", String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType)
                // The hook is not public, so it has to be made accessible before invoke.
                register.isAccessible = true
                // Binds the tag to the named method of PayTags, so posting the tag calls that
                // method on registered instances.
                register.invoke(null, "pay_success", PayTags::class.java.name, "paySuccess", "", "", false, "MAIN", 0)
                register.invoke(null, "pay_fail", PayTags::class.java.name, "payFail", "", "", false, "MAIN", 0)
            }
        }
    }

    /**
     * A new PayTags for each test instance, so heard starts empty in every test.
     */
    private val tags = PayTags()

    @Before
    fun freshInstall() {
        AppState.freshInstall()
        // Registration comes after freshInstall, so the subscriber is attached to the state the
        // test then uses.
        BusUtils.register(tags)
    }

    @After
    fun closeScreens() = Screens.closeAll()

    @After
    fun close() = BusUtils.unregister(tags)

    private fun wechatPayAnswers(errCode: Int): String? {
        val resp = PayResp()
        resp.errCode = errCode
        // The entry activity must finish after handling any answer, whatever the error code.
        assertTrue(LoginSteps.wechatAnswers(WXPayEntryActivity::class.java, resp).isFinishing)
        Screens.settle()
        return Screens.toast()
    }

    @Test
    fun onlyErrCodeZeroPostsPaySuccessAndMinusOneOrTwoPayFail() {
        assertEquals("支付成功！", wechatPayAnswers(0))
        assertEquals("支付失败", wechatPayAnswers(-1))
        assertEquals("支付被取消", wechatPayAnswers(-2))
        // Error codes 0, -1 and -2 produce three posts in order. Only 0 posts pay_success, and
        // both -1 and -2 post pay_fail.
        assertEquals(listOf("pay_success", "pay_fail", "pay_fail"), tags.heard)
    }
}
