/*
 * Covers sending a sample back from the single-product card and copying the tracking number from
 * the member card. The main test walks the mail-upload screen in order: a faked camera result
 * uploads a photo, ChooseTimeDialog sets the pick-up half day, a second saved address replaces the
 * first, and submit stores all three on the task, whose image the backend then serves. Another
 * test builds the activity through an ActivityController so it can be recreated while the dialog
 * is open.
 */
package com.valbenor.app.project.service

import android.app.Activity
import android.content.ClipboardManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout
import com.github.gzuliyujiang.wheelpicker.widget.OptionWheelLayout
import api.ApiRepository
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.appointment.SingleProductMailUploadPhotoActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import testsupport.AppState
import testsupport.Screens
import testsupport.ServiceSteps
import java.awt.image.BufferedImage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate
import javax.imageio.ImageIO

/**
 * Sending the sample back: a photo taken with the camera and uploaded, the pick-up half day
 * in ChooseTimeDialog, the return address, then the task moves to 3/307 with the photo.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class SendSampleBackTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    @Test
    fun thePhotoTheHalfDayAndTheAddressBookTheCourier() {
        ServiceSteps.buyer("13912000901", 92)
        val home = ServiceSteps.address("卫五", "海淀区", "学院路13号", "110108")
        ServiceSteps.address("蒋六", "东城区", "东单14号", "110101")
        val taskId = ServiceSteps.arrange(ServiceSteps.services().single(), "4", addressId = home)
        val services = ServiceSteps.openServices()

        Screens.click(services.cardWith("预约寄件").findViewById(R.id.tvQuery))
        val sending = Screens.follow(services.main) as SingleProductMailUploadPhotoActivity
        ServiceSteps.settle()
        // The screen opens on the address the task was arranged with, which is the first one
        // saved, not the second one added afterwards.
        assertEquals("北京市北京市海淀区学院路13号", sending.findViewById<TextView>(R.id.tvAddress).text)

        // The camera writes its photo where the app asked, and answers OK.
        Screens.click(sending.findViewById(R.id.rlTakePhoto))
        // Robolectric records the camera intent instead of launching a camera, so the test plays
        // the camera's part itself.
        val camera = shadowOf(sending).nextStartedActivity
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The file is written to the app's external Pictures directory under the output Uri's last
        // path segment. A 64x48 RGB image saved as JPEG is enough for the upload.
        val photo = File(sending.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!)
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo)
        // The result carries no data intent, so the upload can only succeed if the app reads the
        // photo from the output location it chose itself.
        shadowOf(sending).receiveResult(camera, Activity.RESULT_OK, null)
        ServiceSteps.settle()
        assertEquals("图片上传成功", Screens.toast())
        assertEquals(View.VISIBLE, sending.findViewById<View>(R.id.ivPhoto).visibility)

        Screens.click(sending.findViewById(R.id.tvTime))
        val dialog = Screens.dialog(sending, "ChooseTimeDialog").requireView()
        // Child 4 of the date wheel layout is taken as the day wheel, and its last child as the
        // month's last day. In a 30-day month that is day 30, which lastDay below computes
        // independently.
        val dayWheel = (dialog.findViewById<DateWheelLayout>(R.id.wlTimer).getChildAt(4) as ViewGroup)
        Screens.click(dayWheel.getChildAt(dayWheel.childCount - 1))
        // Choosing the afternoon option gives a pick-up window that is stored as 14:00:00 to
        // 18:00:00 on that day, as the asserts after submit check.
        Screens.click(ServiceSteps.withText(dialog.findViewById<OptionWheelLayout>(R.id.wlSX), "下午"))
        Screens.click(dialog.findViewById(R.id.tvOk))
        val lastDay = LocalDate.now().withDayOfMonth(LocalDate.now().lengthOfMonth())
        assertEquals("${lastDay.year} 年${lastDay.monthValue} 月${lastDay.dayOfMonth}下午",
            sending.findViewById<TextView>(R.id.tvTime).text)

        // Picking the second saved address makes it the task's rightsOwner2, replacing the address
        // the screen opened with.
        ServiceSteps.pickAddress(sending, sending.findViewById(R.id.tvChooseAddress), "蒋六")
        Screens.click(sending.findViewById(R.id.tvSubmit))
        ServiceSteps.settle()

        assertEquals("提交成功", Screens.toast())
        assertTrue(sending.isFinishing)
        val held = ServiceSteps.task(taskId)
        assertEquals(3, held.status)
        assertEquals("307", held.substatus)
        assertEquals("$lastDay 14:00:00", held.taskStartTime2)
        assertEquals("$lastDay 18:00:00", held.taskEndTime2)
        assertEquals("蒋六", held.rightsOwner2!!.name)
        // The uploaded photo is fetched from the backend's image URL for this task. A 200 response
        // with a non-empty body shows that the upload reached the task.
        val image = URL(testsupport.TestBackend.server.samplingImage(taskId.toInt())).openConnection() as HttpURLConnection
        assertEquals(200, image.responseCode)
        assertTrue(image.inputStream.readBytes().isNotEmpty())
    }

    @Test
    fun theHalfDayDialogOutlivesARotation() {
        ServiceSteps.buyer("13912000902", 92)
        ServiceSteps.arrange(ServiceSteps.services().single(), "4")
        val services = ServiceSteps.openServices()
        Screens.click(services.cardWith("预约寄件").findViewById(R.id.tvQuery))
        val sending = Screens.track(Robolectric.buildActivity(
            SingleProductMailUploadPhotoActivity::class.java, shadowOf(services.main).nextStartedActivity).setup())
        ServiceSteps.settle()
        Screens.click(sending.get().findViewById(R.id.tvTime))

        // recreate runs a full teardown and rebuild of the activity. The only check is that the
        // dialog can still be found by its tag in the new activity.
        sending.recreate()
        Screens.dialog(sending.get(), "ChooseTimeDialog")
    }

    @Test
    fun theMembersCardCopiesTheNumberOfTheSampleOnItsWay() {
        ServiceSteps.buyer("13912000903", 201)
        val taskId = ServiceSteps.arrange(ServiceSteps.services("HJ").single(), "4", tasktypeCode = "072")
        // The task is first set to 3/"307" through the API, the state a submitted send leaves, and
        // is then advanced on the server to 3/"309". In that state the member card's action
        // becomes copying the number.
        runBlocking { ApiRepository.updateSamplingTask(mapOf("id" to taskId, "status" to "3", "substatus" to "307")) }
        testsupport.TestBackend.server.advanceTask(taskId.toInt(), 3, "309")
        val card = ServiceSteps.openServices().member.requireView()
        assertEquals("复制单号", card.findViewById<TextView>(R.id.tvAction).text)

        Screens.click(card.findViewById(R.id.tvAction))
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)
        // The clipboard must hold the task's expressNo2, not the expressNo1 that the kit card in
        // ServiceDetailsTest copies.
        assertEquals(ServiceSteps.task(taskId).expressNo2, clipboard.primaryClip?.getItemAt(0)?.text)
    }
}
