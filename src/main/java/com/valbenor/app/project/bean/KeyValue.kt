/*
 * Key/value pair; toggling check changes the data-class equals and hashCode.
 */
package com.valbenor.app.project.bean

import java.io.Serializable

data class KeyValue(val key: String,
                    val value: String,
                    val any: Any? = null,   // 选填的任意内容
                    var check:Boolean = false):Serializable //是否被选中
