/*
 * Uploads a user photo read from a file path. The image is decoded, re-encoded as a JPEG at
 * quality 100, Base64-encoded and sent to the repository inside a UserPhoto. After the call, the
 * whole pass cache is emptied.
 */
package co.tallato.domain.interactor.userphoto

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.userphoto.UserPhoto
import co.tallato.domain.repository.UserPhotoRepository
import co.tallato.sdk.passcache.PassCacheManager

import java.io.ByteArrayOutputStream

class SetUserPhoto(val repository: UserPhotoRepository, handler: ErrorHandler) :
    UseCaseV2<PhotoRequestValues, UserPhotoResponse>(handler) {

    private fun getBase64FromFile(path: String): String {
        // For a missing or undecodable file, decodeFile returns null, and the compress call below
        // then throws.
        val bm = BitmapFactory.decodeFile(path)
        val baos = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos) //bm is the bitmap object
        val jpegBytes = baos.toByteArray()
        // Frees the bitmap's pixel memory once the JPEG bytes are copied out, so bm must not be
        // used after this.
        bm.recycle()
        return Base64.encodeToString(jpegBytes, Base64.DEFAULT)
    }

    override suspend fun execute(requestValues: PhotoRequestValues): Response<UserPhotoResponse> {
        val base64 = getBase64FromFile(requestValues.filePath)
        val userPhoto = UserPhoto(imageData = base64)
        val response = repository.setUserPhoto(userPhoto)
        // Runs whatever the response says, including when the upload failed.
        PassCacheManager.get().evictAll()
        return response
    }

}
