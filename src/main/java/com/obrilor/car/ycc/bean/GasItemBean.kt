package com.obrilor.car.ycc.bean

/**
 * 加油站列表item实体
 */
class GasItemBean(var name: String, var address: String, var tel: String, var distance: Int)
