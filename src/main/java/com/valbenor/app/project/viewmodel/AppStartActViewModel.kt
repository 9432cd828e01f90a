/*
 * An empty view model that only inherits what BaseViewModel provides.
 */
package com.valbenor.app.project.viewmodel

import com.valbenor.base.net.BaseViewModel

class AppStartActViewModel : BaseViewModel() {

}
