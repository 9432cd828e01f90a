/*
 * Plays the sampling video tutorials from a single-product card and from a member card, and checks
 * how the guide image is sliced. freshInstall installs a media-info provider that records into
 * played every DataSource the player opens. Each test can then compare played.single() with the
 * URL built by video(). The last test swaps the AsyncTask executor to hold the slicing work back
 * until the screen is destroyed.
 */
package com.valbenor.app.project.service

import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.appointment.SingleProductWatchVideoActivity
import com.valbenor.app.project.activity.appointment.VideoCourseActivity
import com.valbenor.app.project.activity.appointment.VideoCourseDetailActivity
import com.valbenor.app.project.bean.response.ProductVideoResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.util.DataSource
import testsupport.AppState
import testsupport.Screens
import testsupport.ServiceSteps
import testsupport.TestBackend
import xyz.doikki.videoplayer.player.VideoView

/**
 * The sampling video tutorials, from a single product's card (its video and long guide
 * image) and from a member's card (the course list, then the chosen video), played by DKPlayer
 * over Robolectric's media player.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class VideoTutorialTest {

    /**
     * Filled by the media-info provider. Tests read it with single(), which fails unless exactly
     * one video was opened.
     */
    private val played = mutableListOf<DataSource>()

    @Before
    fun freshInstall() {
        AppState.freshInstall()
        // Every video the player opens is a minute long and ready at once; the URLs are kept.
        ShadowMediaPlayer.setMediaInfoProvider { source: DataSource ->
            played += source
            ShadowMediaPlayer.MediaInfo(60_000, 0)
        }
    }

    @After
    fun closeScreens() = Screens.closeAll()

    /**
     * Builds the DataSource for a file under the backend's files/video path, which tests compare
     * with what the player actually opened.
     */
    private fun video(name: String) = DataSource.toDataSource(TestBackend.server.baseUrl() + "files/video/" + name)

    @Test
    fun theSingleProductsTutorialPlaysItsVideoAndShowsTheGuide() {
        ServiceSteps.buyer("13912000801", 92)
        ServiceSteps.arrange(ServiceSteps.services().single(), "4")
        val services = ServiceSteps.openServices()
        assertEquals("视频教程", services.card().findViewById<TextView>(R.id.tvCancle).text)

        Screens.click(services.card().findViewById(R.id.tvCancle))
        val tutorial = Screens.follow(services.main) as SingleProductWatchVideoActivity
        // Slicing runs in the background, so the test waits until at least one slice has been
        // added before checking the video.
        Screens.until { tutorial.findViewById<LinearLayout>(R.id.imageContainer).childCount > 0 }

        val video = tutorial.findViewById<VideoView>(R.id.videoView)
        assertTrue(video.isPlaying)
        assertEquals(video("sampling-92.mp4"), played.single())
        // The guide image (750x2400) is shown in slices of at most about 2000 pixels.
        assertEquals(2, tutorial.findViewById<LinearLayout>(R.id.imageContainer).childCount)
    }

    @Test
    fun theMembersCourseListPlaysTheChosenVideo() {
        ServiceSteps.buyer("13912000802", 201)
        // The member task is arranged with tasktypeCode "072" and moved to 3/"302". In that state
        // the member card's tvSelectTimes reads as the video tutorial.
        val taskId = ServiceSteps.arrange(ServiceSteps.services("HJ").single(), "4", tasktypeCode = "072")
        TestBackend.server.advanceTask(taskId.toInt(), 3, "302")
        val services = ServiceSteps.openServices()
        val card = services.member.requireView()
        assertEquals("视频教程", card.findViewById<TextView>(R.id.tvSelectTimes).text)

        Screens.click(card.findViewById(R.id.tvSelectTimes))
        val courses = Screens.follow(services.main) as VideoCourseActivity
        ServiceSteps.settle()
        val list = courses.findViewById<RecyclerView>(R.id.recyclerView)
        val titles = (0 until list.adapter!!.itemCount).map {
            ServiceSteps.itemAt(list, it).findViewById<TextView>(R.id.tvTitle).text.toString()
        }
        assertEquals(listOf("肠道菌群采样教程", "指尖血采样教程"), titles)

        // Tapping the second course opens its detail screen, which must play the same
        // sampling-92.mp4 URL as the single product.
        Screens.click(ServiceSteps.itemAt(list, 1))
        val course = Screens.follow(courses) as VideoCourseDetailActivity
        ServiceSteps.settle()
        assertTrue(course.findViewById<VideoView>(R.id.videoView).isPlaying)
        assertEquals(video("sampling-92.mp4"), played.single())
    }

    @Test
    fun leavingACourseWhileItsGuideIsCutKeepsNoSlice() {
        val cutting = mutableListOf<Runnable>()
        // Each AsyncTask runnable is held in cutting instead of running, so the slicing can be
        // finished after the activity is gone.
        ShadowPausedAsyncTask.overrideExecutor { cutting += it }
        val base = TestBackend.server.baseUrl()
        // The response is built from JSON, with a video URL and a 750x2400 guide image on the
        // backend, without going through a card.
        val video = Gson().fromJson("""{"fileName": "${base}files/video/sampling-92.mp4",
            "picture": "${base}files/img/guide-92-750x2400.png"}""", ProductVideoResponse::class.java)
        val course = Screens.track(Robolectric.buildActivity(VideoCourseDetailActivity::class.java,
            VideoCourseDetailActivity.createIntent(RuntimeEnvironment.getApplication(), video)).setup())

        course.pause().stop().destroy()
        // Running the held slicing tasks and then idling the main looper delivers their results
        // after destroy, and the container must stay empty.
        cutting.forEach { it.run() }
        shadowOf(Looper.getMainLooper()).idle()
        // Slices cut for the closed screen would be shown in it, never recycled.
        assertEquals(0, course.get().findViewById<LinearLayout>(R.id.imageContainer).childCount)
    }
}
