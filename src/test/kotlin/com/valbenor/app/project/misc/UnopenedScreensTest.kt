/*
 * Opens screens directly by intent under Robolectric and checks each on its own: the splash
 * screen's timed start of MainActivity, the empty test page, the relation picker dialog, and the
 * album pick on the sample-photo screen. Time is moved forward by idling the main looper instead
 * of waiting. Started activities are read from Robolectric shadows and results are fed back
 * through them, so no real navigation or album app is involved.
 */
package com.valbenor.app.project.misc

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valbenor.app.project.MainActivity
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.FlashActivity
import com.valbenor.app.project.activity.TestActivity
import com.valbenor.app.project.activity.UploadSamplePhotoActivity
import com.valbenor.app.project.view.ChooseRelationDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AppState
import testsupport.Screens
import java.io.File
import java.time.Duration

/** The screens no other screen opens, each opened by its own intent. */
@RunWith(RobolectricTestRunner::class)
class UnopenedScreensTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    @Test
    fun theSplashOpensMainAfterTwoSeconds() {
        val flash = Screens.launch(FlashActivity::class.java)
        // Idles the main looper for 1900 ms, just under two seconds, so the delayed start must not
        // have happened yet; peekNextStartedActivity leaves the queue untouched for the check
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(shadowOf(flash).peekNextStartedActivity())

        // Another 100 ms brings the total to exactly 2000 ms, the point by which MainActivity has
        // to be started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        // nextStartedActivity, unlike peekNextStartedActivity, removes the intent from the
        // shadow's queue.
        assertEquals(MainActivity::class.java.name, shadowOf(flash).nextStartedActivity.component!!.className)
        assertTrue(flash.isFinishing)
    }

    @Test
    fun theTestScreenShowsItsEmptyPage() {
        val screen = Screens.launch(TestActivity::class.java)
        val content = screen.findViewById<ViewGroup>(android.R.id.content)
        // The cast fails if the content's first child is not a LinearLayout; the page must then be
        // vertical and have no children.
        val page = content.getChildAt(0) as LinearLayout
        assertEquals(LinearLayout.VERTICAL, page.orientation)
        assertEquals(0, page.childCount)
        assertNull(shadowOf(screen).nextStartedActivity)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun theRelationDialogOffersSevenRelationsAndPassesTheShownOne() {
        val screen = Screens.launch(TestActivity::class.java)
        var chosen: String? = null
        // onConfirm stores the passed value in chosen, which stays null if confirming never calls
        // back.
        ChooseRelationDialogFragment().apply { onConfirm = { chosen = it } }.show(screen.supportFragmentManager, "relation")
        val dialog = Screens.dialog(screen, "relation").requireView()

        val relations = Screens.texts(dialog.findViewById(R.id.optionWheelLayout))
        // distinct() counts duplicate labels once, so seven different texts are required, not just
        // seven rows.
        assertEquals(7, relations.distinct().size)
        Screens.click(dialog.findViewById(R.id.tvConfirm))
        // Confirming without turning the wheel must pass the first option, the one shown.
        assertEquals(relations[0], chosen)
    }

    @Test
    fun theSamplePhotoScreenShowsThePhotoPickedFromTheAlbum() {
        val screen = Screens.launch(UploadSamplePhotoActivity::class.java)
        assertEquals("上传照片", screen.findViewById<TextView>(R.id.titleText).text.toString())

        Screens.click(screen.findViewById(R.id.uploadButton))
        // The upload button's intent is read from the shadow, not launched; it has to be
        // ACTION_PICK on the external images URI.
        val pick = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_PICK, pick.action)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.data)

        val photo = File(screen.cacheDir, "sample.png")
        // Writes a real 40×30 PNG into the cache so the result below points at a readable file;
        // width and height differ, so the width check of 40 would catch a rotated image, which
        // would be 30 wide.
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Delivers the pick result as if the album had answered with the file's Uri, which runs
        // the screen's result handling.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        // The nullable cast turns a missing drawable into null for assertNotNull instead of
        // failing with a cast error.
        val shown = screen.findViewById<ImageView>(R.id.photoImage).drawable as BitmapDrawable?
        assertNotNull(shown)
        assertEquals(40, shown!!.bitmap.width)
    }
}
