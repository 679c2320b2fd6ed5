// Stand-in for the hCaptcha SDK's listener interfaces (com.hcaptcha.sdk.tasks, not served).
package com.hcaptcha.sdk.tasks

import com.hcaptcha.sdk.HCaptchaException

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(exception: HCaptchaException)
}

fun interface OnOpenListener {
    fun onOpen()
}
