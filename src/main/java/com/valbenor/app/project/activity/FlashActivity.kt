/*
 * Splash screen that shows its layout, waits two seconds, then opens MainActivity and finishes
 * itself.
 */
package com.valbenor.app.project.activity

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.valbenor.app.project.MainActivity
import com.valbenor.app.project.R
import com.valbenor.base.BaseAct
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FlashActivity : BaseAct() {

    override fun getLayoutId(): Int {
        return R.layout.activity_flash;
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Launched in lifecycleScope, so destroying the activity during the delay cancels the
        // switch.
        lifecycleScope.launch {
            delay(2000)
            startActivity(MainActivity.createIntent(this@FlashActivity))
            finish()
        }
    }

    override fun initViews() {

    }

    override fun initListener() {

    }
}
