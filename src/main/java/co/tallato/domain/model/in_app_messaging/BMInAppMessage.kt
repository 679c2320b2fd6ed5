package co.tallato.domain.model.in_app_messaging

/**
 * An in-app message as the app shows it in its own dialog.
 */
class BMInAppMessage {
    var dialogTitle: String? = null
    var dialogBody: String? = null
    var imageUrl: String? = null
    var primaryButtonText: String? = null
}
