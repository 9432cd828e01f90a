/*
 * Checks avatar and nickname changes on UserInfoActivity against the test backend. choosePhoto
 * opens the photo choice dialog and returns the intent the app started for the album or the
 * camera. The test answers that intent with receiveResult. waitForTheUploadedAvatar then follows
 * the upload in three stages: the server user's headUrl, the locally held user in UserManager, and
 * the drawable on screen. Nickname changes go through ModifyNickNameActivity and are read back
 * from the server.
 */
package com.valbenor.app.project.account

import com.valbenor.app.project.fragment.MineFragment
import org.junit.After
import testsupport.ShopSteps
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import api.ApiRepository
import app.integration.UserManager
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.user.ModifyNickNameActivity
import com.valbenor.app.project.activity.user.UserInfoActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.AccountSteps
import testsupport.AppState
import testsupport.Screens
import testsupport.Session
import testsupport.TestBackend

/** The avatar (photo from the album or the camera, uploaded) and the nickname. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    /**
     * Reads the user as the server holds it, blocking the test thread until the call returns.
     */
    private fun serverUser() = runBlocking { ApiRepository.getUserInfo().getDataOrThrow() }

    private fun choosePhoto(info: FragmentActivity, choice: Int): Intent {
        Screens.click(info.findViewById(R.id.rlHeader))
        val dialog = Screens.dialog(info, "ChooseDialogFragment")
        Screens.click(dialog.requireView().findViewById(choice))
        // The choice starts another activity; nextStartedActivity takes that intent so the test
        // can answer it.
        return shadowOf(info).nextStartedActivity
    }

    private fun waitForTheUploadedAvatar(info: Activity): String {
        // An uploaded avatar is recognised by a URL that starts with the test server's files/up/
        // path.
        val uploads = TestBackend.server.baseUrl() + "files/up/"
        // Each stage has up to 10000 to pass, in order: the server stores a new URL, the local
        // user picks up that same URL, and the image view gets a drawable.
        Screens.until(10000) { serverUser().headUrl?.startsWith(uploads) == true }
        val headUrl = serverUser().headUrl!!
        Screens.until(10000) { UserManager.getUserInfo()?.headUrl == headUrl }
        Screens.until(10000) { info.findViewById<ImageView>(R.id.ivHeader).drawable != null }
        return headUrl
    }

    @Test
    fun anAlbumPhotoBecomesTheAvatarAndANewNicknameIsSaved() {
        Session.logIn("13909000201")
        val main = AccountSteps.minePage()
        Screens.click(ShopSteps.fragment(main, MineFragment::class.java).findViewById(R.id.llUserInfo))
        val info = AccountSteps.follow(main)
        Screens.settle()

        val album = choosePhoto(info.get() as FragmentActivity, R.id.tvOpenAlbum)
        assertEquals(Intent.ACTION_PICK, album.action)
        // The written file's URI is returned as the album's pick.
        val photo = AccountSteps.photo(info.get().cacheDir, "album.png")
        shadowOf(info.get()).receiveResult(album, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        waitForTheUploadedAvatar(info.get())
        assertEquals("图片上传成功", Screens.toast())

        Screens.click(info.get().findViewById(R.id.rlNickname))
        val nickname = AccountSteps.follow(info.get())
        // The nickname is typed with spaces around and inside it; both the screen and the server
        // show it with no spaces at all.
        AccountSteps.type(nickname.get(), R.id.etNickname, " 小 明 ")
        Screens.click(nickname.get().findViewById(R.id.tvRight))
        Screens.until { nickname.get().isFinishing }
        AccountSteps.backTo(info)
        Screens.until { AccountSteps.text(info.get(), R.id.tvNickname) == "小明" }
        assertEquals("小明", serverUser().nickname)
    }

    @Test
    fun aCameraPhotoBecomesTheAvatar() {
        Session.logIn("13909000202")
        val info = AccountSteps.start(UserInfoActivity::class.java, UserInfoActivity.newIntent(RuntimeEnvironment.getApplication()))
        Screens.settle()

        val camera = choosePhoto(info.get(), R.id.tvTakePhoto)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The camera intent carries the output URI where the app expects the photo.
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // the camera writes its photo where the app asked
        AccountSteps.photo(info.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, output.lastPathSegment!!)
        // The camera result has no data intent, so the app must read the photo from the output
        // location it chose.
        shadowOf(info.get()).receiveResult(camera, Activity.RESULT_OK, null)

        waitForTheUploadedAvatar(info.get())
    }

    @Test
    fun aRotationWhileThePhotoChoiceIsOpenKeepsTheProfile() {
        Session.logIn("13909000204")
        val info = AccountSteps.start(UserInfoActivity::class.java, UserInfoActivity.newIntent(RuntimeEnvironment.getApplication()))
        Screens.settle()
        Screens.click(info.get().findViewById(R.id.rlHeader))
        Screens.dialog(info.get(), "ChooseDialogFragment")

        // recreate() simulates the rotation; the dialog tag must still be found afterwards,
        // restored with the activity.
        info.recreate()
        Screens.dialog(info.get(), "ChooseDialogFragment")
        assertFalse(info.get().isFinishing)
    }

    @Test
    fun anEmptyNicknameIsRefused() {
        Session.logIn("13909000203")
        val nickname = Screens.launch(ModifyNickNameActivity::class.java,
            ModifyNickNameActivity.createIntent(RuntimeEnvironment.getApplication()))

        // Spaces alone count as empty, so the save is refused with a toast asking for a nickname.
        AccountSteps.type(nickname, R.id.etNickname, "   ")
        Screens.click(nickname.findViewById(R.id.tvRight))
        Screens.settle()

        assertEquals("请输入昵称", Screens.toast())
        assertFalse(nickname.isFinishing)
        // The server still holds the default nickname, which ends in the phone number's last four
        // digits.
        assertEquals("用户0203", serverUser().nickname)
    }
}
