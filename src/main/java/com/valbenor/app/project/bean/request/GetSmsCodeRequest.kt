/*
 * Carries only the phone number for an SMS code request.
 */
package com.valbenor.app.project.bean.request

data class GetSmsCodeRequest(val phone: String)
