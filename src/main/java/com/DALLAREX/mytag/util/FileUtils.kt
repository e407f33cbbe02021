/*
 * Resolves a URI to a file path by its scheme, so callers that work on paths can take picked URIs.
 */
package com.dallarex.mytag.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object FileUtils {

    /**
     * The file path behind [uri]: the path itself for file:// URIs, the MediaStore DATA column for
     * content:// URIs, or null when none is known.
     */
    fun getPathFromUri(context: Context, uri: Uri): String? {
        return when (uri.scheme) {
            ContentResolver.SCHEME_FILE -> uri.path
            ContentResolver.SCHEME_CONTENT -> {
                val projection = arrayOf(MediaStore.Images.Media.DATA)
                // query may return null, which gives null; use closes the cursor, and only the
                // first row is read.
                context.contentResolver.query(uri, projection, null, null, null)?.use {
                    // getColumnIndexOrThrow throws when the provider has no DATA column; a null
                    // value in the column gives null.
                    if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) else null
                }
            }
            else -> null
        }
    }
}
