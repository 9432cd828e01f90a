package com.valbenor.app.project.bean.response

//"dictionaryCode":"1",
//        "dictionaryName":"身高"
data class DictByCategorResponse(
    val dictionaryCode:String,
            val dictionaryName:String)
