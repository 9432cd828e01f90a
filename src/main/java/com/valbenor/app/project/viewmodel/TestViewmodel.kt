package com.valbenor.app.project.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/**
 * 示例
 */
class TestViewmodel(application: Application) : AndroidViewModel(application) {
}
