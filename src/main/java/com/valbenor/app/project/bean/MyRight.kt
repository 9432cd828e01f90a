package com.valbenor.app.project.bean

/**
 * @description mine
 */
data class MyRight(val rightsId: String = "",
                   val iconUrl:String = "",
                   val name:String = "",
                   val  subTitle : String = "",
                   val  text: String= "")
