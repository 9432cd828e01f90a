/*
 * Checks MessageDetailActivity, which is opened by id for a message taken from the backend's list.
 * The tests cover the title, content and day of a message, the unread count dropping to zero once
 * the message is opened, a message with an empty send time, and a message that belongs to another
 * user, which the server refuses. systemMessages and unreadSystemMessages call the API directly
 * with runBlocking to read the backend's side.
 */
package com.valbenor.app.project.misc

import android.widget.TextView
import api.ApiRepository
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.message.MessageDetailActivity
import com.valbenor.app.project.bean.request.GetMessageRequest
import com.valbenor.app.project.bean.response.MessageItem
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.AppState
import testsupport.MiscSteps
import testsupport.Screens
import testsupport.Session
import testsupport.TestBackend

/**
 * A message's detail. The message centre that lists the messages is not in the tree, so the
 * message is taken from the list the backend answers (getusermsgs) and its id opens the detail.
 */
@RunWith(RobolectricTestRunner::class)
class MessageDetailTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    private fun systemMessages(): List<MessageItem> = runBlocking {
        // Both !! and getDataOrThrow fail the test on a missing list rather than returning an
        // empty one.
        ApiRepository.getMessageList(GetMessageRequest(2)).getDataOrThrow().data!!
    }

    private fun unreadSystemMessages(): Int = runBlocking {
        // The system unread count must be present; a null fails here.
        ApiRepository.getUnreadMessage().getDataOrThrow().sysNum!!
    }

    private fun open(id: String): MessageDetailActivity =
        Screens.launch(MessageDetailActivity::class.java,
            MessageDetailActivity.createIntent(RuntimeEnvironment.getApplication(), id))

    @Test
    fun theDetailShowsTitleContentAndDayAndTheMessageIsThenRead() {
        Session.logIn("13914000101")
        val welcome = systemMessages().single()
        // Exactly one unread system message exists before the detail opens, so the later 0 shows
        // that opening it marked it read.
        assertEquals(1, unreadSystemMessages())

        val detail = open(welcome.id.toString())
        val title = detail.findViewById<TextView>(R.id.tv_message_detail_title)
        // The assertions run only after the title text has been filled in.
        Screens.until { title.text.isNotEmpty() }

        assertEquals("消息详情", detail.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("欢迎加入", title.text.toString())
        assertEquals("您已注册成功，可在商城选购检测服务与会籍。",
            detail.findViewById<TextView>(R.id.tv_message_detail_content).text.toString())
        // The date shown is the first ten characters of sendTime, so any time of day after them is
        // dropped.
        assertEquals(welcome.sendTime.substring(0, 10),
            detail.findViewById<TextView>(R.id.tv_message_detail_date).text.toString())
        assertEquals(0, unreadSystemMessages())
    }

    @Test
    fun aMessageWithoutASendTimeStillShowsItsTitleAndContent() {
        Session.logIn("13914000104")
        val welcome = systemMessages().single()
        // The send time is emptied on the server, leaving nothing for the ten-character day, and
        // the date text must then stay empty while the title still shows.
        TestBackend.server.setMessageTime(welcome.id!!, "")

        val detail = open(welcome.id.toString())
        val title = detail.findViewById<TextView>(R.id.tv_message_detail_title)
        Screens.until { title.text.isNotEmpty() }

        assertEquals("欢迎加入", title.text.toString())
        assertEquals("", detail.findViewById<TextView>(R.id.tv_message_detail_date).text.toString())
    }

    @Test
    fun aMessageOfAnotherUserShowsTheServersRefusal() {
        Session.logIn("13914000102")
        val other = systemMessages().single()
        // The id comes from the first user's list but is opened while logged in as a different
        // user.
        Session.logIn("13914000103")

        val detail = open(other.id.toString())
        Screens.until { Screens.toast() != null }

        assertEquals("消息不存在", Screens.toast())
        // After the refusal toast the title stays empty, so nothing of the other user's message is
        // shown.
        assertEquals("", detail.findViewById<TextView>(R.id.tv_message_detail_title).text.toString())
    }
}
