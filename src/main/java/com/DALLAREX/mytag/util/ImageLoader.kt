/*
 * Decodes an image file in two passes: first only its size, then its pixels at a power-of-two
 * sample size chosen from that size. Large photos therefore load small instead of at full
 * resolution.
 */
package com.dallarex.mytag.util

import android.graphics.BitmapFactory
import android.widget.ImageView

object ImageLoader {

    // Longest side, in pixels, that a decoded head image keeps.
    private const val MAX_SIZE = 512

    /**
     * Shows the image file at [path], decoded downsampled, or [placeholderRes] when there is no
     * path or the file cannot be decoded.
     */
    fun load(path: String?, imageView: ImageView, placeholderRes: Int) {
        if (path.isNullOrEmpty()) {
            imageView.setImageResource(placeholderRes)
            return
        }
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        // This bounds-only pass fills outWidth and outHeight without keeping any pixels.
        BitmapFactory.decodeFile(path, options)
        var sampleSize = 1
        // Doubles while halving once more still leaves a side of at least 512. A 4000x3000 photo
        // goes 1 -> 2 -> 4, then stops because 4000/8 = 500, and decodes at 1000x750. Both sides
        // below 1024 leave the size at 1.
        while (options.outWidth / (sampleSize * 2) >= MAX_SIZE || options.outHeight / (sampleSize * 2) >= MAX_SIZE) {
            sampleSize *= 2
        }
        options.inJustDecodeBounds = false
        // The loop only yields powers of two, which is what inSampleSize uses.
        options.inSampleSize = sampleSize
        val bitmap = BitmapFactory.decodeFile(path, options)
        if (bitmap != null) imageView.setImageBitmap(bitmap) else imageView.setImageResource(placeholderRes)
    }
}
