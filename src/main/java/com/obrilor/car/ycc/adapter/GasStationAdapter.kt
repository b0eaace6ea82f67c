/*
 * Binds gas station entries to list rows. The row count comes from the supplied list, with null
 * counting as empty, not from the ArrayAdapter's own storage. getView inflates a row only when no
 * recycled view is offered, and caches the row's child views in a ViewHolder kept in the view's
 * tag. Each row shows a fixed icon, the name, address and phone, and a distance in km.
 */
package com.obrilor.car.ycc.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.obrilor.car.ycc.R
import com.obrilor.car.ycc.bean.GasItemBean

/**
 * 加油站列表适配器
 */
class GasStationAdapter(context: Context, resource: Int, data: ArrayList<GasItemBean>?) : ArrayAdapter<Any>(context, resource) {
    private val mContext: Context
    private val res: Int
    private val data: ArrayList<GasItemBean>?

    class ViewHolder(itemView: View) {
        val listItemImage: ImageView = itemView.findViewById(R.id.list_item_image) //列表图片
        val gasStationName: TextView = itemView.findViewById(R.id.gas_station_name) //加油站名称
        val gasStationAddress: TextView = itemView.findViewById(R.id.gas_station_address)//加油站地址
        val gasStationTel: TextView = itemView.findViewById(R.id.gas_station_tel)//加油站电话
        val gasStationMile: TextView = itemView.findViewById(R.id.gas_station_mile)//加油站距离
    }

    init {
        this.data = data
        mContext = context
        res = resource
    }

    override fun getCount(): Int {
        return data?.size ?: 0
    }


    override fun getItem(position: Int): String {
        return data!![position].toString()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: ViewHolder

        // A null convertView means there is no recycled row, so the layout is inflated and given a
        // new holder; a recycled row reuses the holder from its tag.
        if (convertView == null) {

            convertView = View.inflate(mContext, res, null)
            holder = ViewHolder(convertView)
            convertView.tag = holder
        } else {

            holder = convertView.tag as ViewHolder
        }

        holder.listItemImage.setImageResource(R.mipmap.petrol_station)
        holder.gasStationName.text = data?.get(position)?.name
        holder.gasStationAddress.text = data?.get(position)?.address
        val tel = data?.get(position)?.tel
        // A phone stored as the literal text "null" is shown as blank.
        if (tel == null || tel == "null") {
            holder.gasStationTel.text = ""
        } else {
            holder.gasStationTel.text = tel
        }
        // Integer division drops everything below whole hundreds, and the result is then divided
        // by 10 as a float, so 2350 becomes 23 and then 2.3km.
        val integer = data?.get(position)?.distance?.div(100)
        val f = integer!!.toFloat() / 10
        holder.gasStationMile.text = "${f}km"

        return convertView!!
    }
}
