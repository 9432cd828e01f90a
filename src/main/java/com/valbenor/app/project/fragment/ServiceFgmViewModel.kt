/*
 * Declares a view model with no members of its own beyond BaseViewModel.
 */
package com.valbenor.app.project.fragment

import com.valbenor.base.net.BaseViewModel

class ServiceFgmViewModel : BaseViewModel() {
}
