package com.obrilor.car.ycc.bean

/**
 * 加油站列表item实体
 */
class GasItemBean(var name: String, var adrr: String, var tel: String, var distance: Int)
