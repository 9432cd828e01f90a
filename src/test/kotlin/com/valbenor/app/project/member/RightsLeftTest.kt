/*
 * Checks how a right's dialog reports the uses left. The member tab shows a count for a buyer who
 * owns the right. The tiles of the family screen show the right's text with the owner state
 * removed.
 */
package com.valbenor.app.project.member

import org.junit.After
import testsupport.ServiceSteps
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valbenor.app.project.MainActivity
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.member.FamilyMemberActivity
import com.valbenor.app.project.activity.member.MemberServiceActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testsupport.AppState
import testsupport.MemberSteps
import testsupport.Screens
import testsupport.Session

/** How many uses of a membership right are left. */
@RunWith(RobolectricTestRunner::class)
class RightsLeftTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    @Test
    fun aRightOnTheMemberTabShowsHowManyUsesAreLeft() {
        val phone = "13911000401"
        // The user is set up as a buyer before MainActivity launches, so the service tab opens on
        // the owned rights.
        ServiceSteps.buyer(phone, 202)
        val main = Screens.launch(MainActivity::class.java)
        Screens.click(main.findViewById(R.id.rlService))
        Screens.settle()
        // The safe call covers the time before serviceStatusLayout is in the view tree, when
        // findViewById returns null.
        Screens.until { main.findViewById<View>(R.id.serviceStatusLayout)?.isShown == true }
        val rights = main.findViewById<RecyclerView>(R.id.rvMoreRights)
        assertEquals(listOf("上门采样", "到店面诊", "专属管家"), MemberSteps.rows(rights).map { it[0] })

        Screens.click(MemberSteps.row(rights, "上门采样"))
        // getLatestDialog is null until a dialog has been shown, so the condition stays false
        // until the dialog's owner state is visible.
        Screens.until { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvOwnerState)?.isShown == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("上门采样", dialog.findViewById<TextView>(R.id.tvRightName).text.toString())
        // The dialog must name the right and state that two uses are left.
        assertEquals("您已拥有该权益，剩余2次", dialog.findViewById<TextView>(R.id.tvOwnerState).text.toString())
    }

    @Test
    fun aTileOfTheFamilyScreenShowsItsRightWithoutUsesLeft() {
        Session.logIn("13911000411")
        // Here MemberServiceActivity is launched directly, without going through MainActivity.
        val service = Screens.launch(MemberServiceActivity::class.java)
        Screens.click(MemberSteps.identity(service, "JY"))
        val family = Screens.follow(service) as FamilyMemberActivity
        val tiles = family.findViewById<RecyclerView>(R.id.familyRightsRecycler)
        Screens.until { MemberSteps.rows(tiles).size == 2 }

        Screens.click(MemberSteps.row(tiles, "团队健康报告"))
        // requireView throws if the dialog fragment tagged "ShowRightOwnerDialog" has no view yet.
        val dialog = Screens.dialog(family, "ShowRightOwnerDialog").requireView()
        assertEquals("每年1份", dialog.findViewById<TextView>(R.id.tvRightSubTitle).text.toString())
        assertEquals("团队整体健康分析", dialog.findViewById<TextView>(R.id.tvRightText).text.toString())
        // Unlike the member tab's dialog, a family tile shows no owner state at all.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tvOwnerState).visibility)
    }
}
