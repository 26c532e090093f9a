package com.eltatra.business.map.banner

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.cytavel.magiccube.widget.banner.Banner

/**
 * Fills a banner with one image per entry: a decimal string is a drawable resource id, anything
 * else a URL loaded with Glide.
 */
object BannerLoader {

    fun loadImages(banner: Banner?, context: Context, images: ArrayList<String>) {
        banner?.setImages(images.map { src ->
            ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                val resId = src.toIntOrNull()
                if (resId != null) setImageResource(resId) else Glide.with(context).load(src).into(this)
            }
        })
    }
}
