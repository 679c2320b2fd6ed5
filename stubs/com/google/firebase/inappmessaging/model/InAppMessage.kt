// Stand-in for firebase-inappmessaging (not served): the message model that the app reads.
package com.google.firebase.inappmessaging.model

abstract class InAppMessage

class ModalMessage(val title: Text, val body: Text?, val imageData: ImageData?, val action: Action?) : InAppMessage()

class CardMessage(val title: Text, val body: Text?, val landscapeImageData: ImageData?, val primaryAction: Action) : InAppMessage()

class Text(val text: String?)

class ImageData(val imageUrl: String)

class Action(val button: Button?)

class Button(val text: Text?)
