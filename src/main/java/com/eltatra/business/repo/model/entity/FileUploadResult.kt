/*
 * Upload answer holding the URL of the stored file.
 */
package com.eltatra.business.repo.model.entity

class FileUploadResult {
    var url: String? = null
}
