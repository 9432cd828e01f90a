/*
 * Tests the covered people, rights owners of type 1, on PersonalManagementActivity and its
 * AddPersonalActivity form. The first test adds, edits and deletes a person through the UI,
 * checking after each step both the list rows and what the server holds via rightsOwners(1). The
 * second opens the list as a picker and checks that the ticked person comes back as JSON in the
 * result. The third shows that an invalid phone or ID number is refused and nothing is stored.
 */
package com.valbenor.app.project.account

import android.app.Activity
import android.widget.CheckBox
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import api.ApiRepository
import com.blankj.utilcode.util.GsonUtils
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.user.AddPersonalActivity
import com.valbenor.app.project.activity.user.PersonalManagementActivity
import com.valbenor.app.project.activity.user.UserInfoActivity
import com.valbenor.app.project.bean.request.InsertRightsOwnerRequest
import com.valbenor.app.project.bean.response.RightsOwnerResponse
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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

/** The covered people (rights owners of type 1). */
@RunWith(RobolectricTestRunner::class)
class CoveredPeopleTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    /**
     * The add form and the edit form both save through the same tvSave button.
     */
    private fun save(form: Activity) = Screens.click(form.findViewById(R.id.tvSave))

    @Test
    fun aPersonIsAddedEditedAndDeleted() {
        Session.logIn("13909000601")
        val info = Screens.launch(UserInfoActivity::class.java, UserInfoActivity.newIntent(RuntimeEnvironment.getApplication()))
        Screens.click(info.findViewById(R.id.rlPersonalManagement))
        val people = AccountSteps.follow(info)
        val list = people.get().findViewById<RecyclerView>(R.id.rvPersonal)
        // Settles so the initially empty list has loaded before the add button is used.
        Screens.settle()

        // add
        assertEquals("新增", AccountSteps.text(people.get(), R.id.tvConfirm))
        Screens.click(people.get().findViewById(R.id.tvConfirm))
        val add = AccountSteps.follow(people.get())
        // The name is typed with a space inside it; both the list and the server show it without
        // the space.
        AccountSteps.type(add.get(), R.id.etName, "李 四")
        AccountSteps.type(add.get(), R.id.etPhone, "13909000602")
        AccountSteps.type(add.get(), R.id.etIdCard, "110101199003074477")
        save(add.get())
        Screens.until { add.get().isFinishing }
        assertEquals("保存成功", Screens.toast())
        AccountSteps.backTo(people)
        Screens.until { AccountSteps.shows(list, "李四") }
        // The row masks the phone, keeping only the first three and the last four digits.
        assertTrue(Screens.texts(AccountSteps.row(list, "李四")).contains("139****0602"))
        val held = AccountSteps.rightsOwners(1).single()
        // identificationType is stored as "1" alongside the ID number typed in the form.
        assertEquals(listOf("李四", "13909000602", "1", "110101199003074477"),
            listOf(held.name, held.phone, held.identificationType, held.identificationNo))

        // edit
        Screens.click(AccountSteps.row(list, "李四").findViewById(R.id.tvUpdate))
        val edit = AccountSteps.follow(people.get())
        // The edit form opens with the stored ID number filled in.
        assertEquals("110101199003074477", AccountSteps.text(edit.get(), R.id.etIdCard))
        AccountSteps.type(edit.get(), R.id.etName, "李四光")
        save(edit.get())
        Screens.until { edit.get().isFinishing }
        AccountSteps.backTo(people)
        Screens.until { AccountSteps.shows(list, "李四光") }
        // single() shows the edit changed the existing record rather than adding another.
        assertEquals("李四光", AccountSteps.rightsOwners(1).single().name)

        // delete
        Screens.click(AccountSteps.row(list, "李四光").findViewById(R.id.llDelete))
        // Deleting asks for confirmation in a dialog tagged MakeSureDialogFragment, which has to
        // be confirmed.
        val confirm = Screens.dialog(people.get() as FragmentActivity, "MakeSureDialogFragment")
        Screens.click(confirm.requireView().findViewById(R.id.tv_confirm))
        // Waits until no row's text contains the name, then checks that the server holds no type-1
        // owner.
        Screens.until { AccountSteps.rows(list).none { Screens.texts(it).contains("李四光") } }
        assertTrue(AccountSteps.rightsOwners(1).isEmpty())
    }

    @Test
    fun asAPickerTheTickedPersonGoesBackToTheScreenThatAsked() {
        Session.logIn("13909000611")
        // The person is inserted straight through the API. The returned id is later compared with
        // the id in the picker's result.
        val id = runBlocking {
            ApiRepository.insertRightsOwner(InsertRightsOwnerRequest(type = "1", name = "王五", phone = "13909000612",
                identificationType = "1", identificationNo = "310115198505121238")).getDataOrThrow()
        }
        // as the membership order screen asks for one person
        val picker = Screens.launch(PersonalManagementActivity::class.java,
            PersonalManagementActivity.createIntent(RuntimeEnvironment.getApplication(), "", 1, 1))
        val list = picker.findViewById<RecyclerView>(R.id.rvPersonal)
        Screens.until { AccountSteps.shows(list, "王五") }
        // In picker mode the add button is hidden.
        assertFalse(picker.findViewById<android.view.View>(R.id.tvConfirm).isShown)

        // Ticking the checkbox alone finishes the picker; the next lines check this without any
        // confirm tap.
        Screens.click(AccountSteps.row(list, "王五").findViewById<CheckBox>(R.id.cb))

        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The result carries the person as a JSON string under personals, parsed back with
        // GsonUtils into one RightsOwnerResponse.
        val chosen = GsonUtils.fromJson(shadowOf(picker).resultIntent.getStringExtra("personals"), RightsOwnerResponse::class.java)
        // chosen.id is turned into a string to compare it with the id returned by the insert.
        assertEquals(listOf(id, "王五", "13909000612"), listOf(chosen.id.toString(), chosen.name, chosen.phone))
    }

    @Test
    fun aBadPhoneOrIdNumberIsRefused() {
        Session.logIn("13909000621")
        val add = Screens.launch(AddPersonalActivity::class.java, AddPersonalActivity.createIntent(RuntimeEnvironment.getApplication(), null))
        AccountSteps.type(add, R.id.etName, "赵六")
        AccountSteps.type(add, R.id.etIdCard, "110101199003074477")

        AccountSteps.type(add, R.id.etPhone, "12909000622") // 11 digits, not a mobile number
        save(add)
        assertEquals("请输入合法的手机号码", Screens.toast())

        Thread.sleep(600) // a second tap on the same button within 500 ms is ignored
        AccountSteps.type(add, R.id.etPhone, "13909000622")
        AccountSteps.type(add, R.id.etIdCard, "110101199003074478") // wrong check digit
        save(add)
        assertEquals("请输入合法的身份证号码", Screens.toast())

        Screens.settle()
        // The form stays open, and the server holds nothing after either refused save.
        assertFalse(add.isFinishing)
        assertTrue(AccountSteps.rightsOwners(1).isEmpty())
    }
}
