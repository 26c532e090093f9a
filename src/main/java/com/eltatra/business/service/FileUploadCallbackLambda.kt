/*
 * Wraps an upload response in a no-argument action that hands the callback the uploaded file's url
 * on success, or null on failure.
 */
package com.eltatra.business.service

import com.cytavel.networking.http.core.HiResponse
import com.eltatra.business.repo.model.entity.FileUploadResult

internal class FileUploadCallbackLambda(
    private val response: HiResponse<FileUploadResult>,
    private val callback: (String?) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (response.isSuccess()) {
            callback(response.data.url)
        } else {
            callback(null)
        }
    }
}
