/*
 * Empty open ViewModel that other view models can extend.
 */
package com.valbenor.base.net

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel()
