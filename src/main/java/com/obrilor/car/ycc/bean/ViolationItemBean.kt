package com.obrilor.car.ycc.bean

/**
 * 违章缴费列表item实体
 */

class ViolationItemBean(var score: String, var price: String, var content: String, var address: String, var time: String)
