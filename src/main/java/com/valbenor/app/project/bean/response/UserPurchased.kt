package com.valbenor.app.project.bean.response

import java.io.Serializable

/**
 * 用户购买包数据
 */
data class UserPurchased (
        val catalogCode:String?,
        val catalogName:String?,
        val deptId:Int?,
        val deptName:String?,
        val groupName:String?,
        val handsel:String?,
        val id:Int?,
        val indexPicUrl:String?,
        val integral:Int?,
        val introduction:String?,
        val price:String?,
        val productName:String?,
        val productNo:String?,
        val rights:List<Right>?,
        val salePrice:String?,
        val singlePrice:String?,
        val upgradeService:String?
): Serializable{
}
