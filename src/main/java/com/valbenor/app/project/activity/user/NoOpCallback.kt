/*
 * A callback that does nothing, used where a no-argument function is required.
 */
package com.valbenor.app.project.activity.user

object NoOpCallback : () -> Unit {
    override fun invoke() {}
}
