package com.valbenor.app.project.bean.response

//appid	string
// 商家应用ID
//
//partnerid	string
// 商家号码
//
//prepayid	string
// 支付ID
//
//package	string
// 商品包信息
//
//noncestr	string
// 随机数
//
//timestamp	string
// 时间戳（秒）
//
//sign	string
// 签名
data class CreateOrderResponse (
   val appid:String?,
   val noncestr:String?,
   val orderNo:String?,
   val package1:String?,
   val partnerid:String?,
   val prepayid:String?,
   val sign:String?,
   val timestamp:String?,
   val body: String?,
   )
