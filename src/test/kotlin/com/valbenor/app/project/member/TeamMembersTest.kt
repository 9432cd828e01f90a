/*
 * Checks the team list of a JY team member on the "mine" tab. The list must show each member's
 * name with the phone number masked. Asking to leave through the logoutMember dialog must lead to
 * the customer-service chat. The second test checks that the member list row is removed from
 * layout for a membership that is seeded without a team.
 */
package com.valbenor.app.project.member

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.member.MyMemberListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AppState
import testsupport.MemberSteps
import testsupport.ShopSteps
import testsupport.Screens
import testsupport.Session
import testsupport.TestBackend

/** The team of a JY/JT membership, and asking to leave it. */
@RunWith(RobolectricTestRunner::class)
class TeamMembersTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    @Test
    fun aTeamMemberSeesTheTeamWithMaskedPhonesAndAsksToLeave() {
        val phone = "13911000501"
        Session.logIn(phone)
        // The logged-in user and a second person join one JY team, so the list below should have
        // exactly two rows.
        MemberSteps.joinTeam(phone, "JY", "冯一" to phone, "冯二" to "13911000502")
        val main = ShopSteps.mainOnPage(R.id.bottomNav4)
        val memberRow = main.findViewById<View>(R.id.rlMemberList)
        Screens.until { memberRow.isShown }

        Screens.click(memberRow)
        val team = Screens.follow(main) as MyMemberListActivity
        val members = team.findViewById<RecyclerView>(R.id.rvMembers)
        // childCount counts the row views attached to the RecyclerView, so the condition is met
        // once both rows are laid out.
        Screens.until { members.childCount == 2 }
        val rows = MemberSteps.rows(members)
        // Masking keeps the first three and last four digits, so 13911000501 becomes 139****0501.
        assertTrue(rows[0].containsAll(listOf("冯一", "139****0501")))
        assertTrue(rows[1].containsAll(listOf("冯二", "139****0502")))

        Screens.click(team.findViewById<TextView>(R.id.tvLogoutMember))
        // The confirm button of the "logoutMember" dialog is what hands the user to the chat;
        // tapping tvLogoutMember alone does not.
        Screens.click(Screens.dialog(team, "logoutMember").requireView().findViewById(R.id.tv_confirm))
        val chat = Screens.follow(team) as ServiceMessageActivity
        // The chat window's text must include "管家客服".
        assertTrue("管家客服" in Screens.texts(chat.window.decorView))
    }

    @Test
    fun theMemberListRowShowsOnlyForTeamMemberships() {
        val phone = "13911000511"
        Session.logIn(phone)
        // With this seeded order the card row shows, yet the member list row stays removed from
        // layout.
        TestBackend.server.seedPaidOrder(phone, 201)
        val main = ShopSteps.mainOnPage(R.id.bottomNav4)
        Screens.until { main.findViewById<View>(R.id.rlMemberCard).isShown }
        assertEquals(View.GONE, main.findViewById<View>(R.id.rlMemberList).visibility)
    }
}
