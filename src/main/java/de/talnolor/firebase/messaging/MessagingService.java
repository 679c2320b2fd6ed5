/*
 * Keeps the device awake while Firebase Cloud Messaging pushes and token refreshes are handled,
 * using two lazily created partial wake locks that are shared across calls. An incoming message
 * acquires the message lock and hands its data map to a new PushMessageHandler. The inner listener
 * releases that lock when processing reports success or error. A new token acquires the token
 * lock, passes the token to the registration handler, then releases the lock in the same call.
 */
package de.talnolor.firebase.messaging;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.talnolor.app.LocaleUtils;
import de.talnolor.notification.messaging.PushMessageHandler;
import de.talnolor.notification.messaging.PushMessageProcessingListener;
import de.talnolor.notification.registration.PushRegistrationHandler;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MessagingService extends FirebaseMessagingService {

    /**
     * 60 000 ms cap on each acquire, so the CPU is let go even if no release call ever comes.
     */
    private static final long WAKELOCK_TIMEOUT = TimeUnit.SECONDS.toMillis(60);

    private WakeLock messageWakeLock;
    private WakeLock tokenWakeLock;

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        acquireMessageWakeLock();
        handlePushMessage(remoteMessage.getData());
    }

    /**
     * The lock is created on first use and then reused. It is released by
     * PushMessageHandlerListener or expires after WAKELOCK_TIMEOUT.
     */
    private void acquireMessageWakeLock() {
        if (messageWakeLock == null) {
            messageWakeLock = getNewWakeLock();
        }
        messageWakeLock.acquire(WAKELOCK_TIMEOUT);
    }

    private void acquireTokenWakeLock() {
        if (tokenWakeLock == null) {
            tokenWakeLock = getNewWakeLock();
        }
        tokenWakeLock.acquire(WAKELOCK_TIMEOUT);
    }

    private WakeLock getNewWakeLock() {
        final PowerManager powerManager = (PowerManager) getApplicationContext()
                .getSystemService(Context.POWER_SERVICE);

        return powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, MessagingService.class.getName());
    }

    private void handlePushMessage(final Map<String, String> parameters) {
        // getBaseContext() here is the context that attachBaseContext wrapped with
        // LocaleUtils.setupLocale, so handlers see that locale setup.
        final PushMessageHandler pushMessageHandler = new PushMessageHandler(getBaseContext(), new PushMessageHandlerListener());
        pushMessageHandler.onMessage(parameters);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping before super stores the locale-adjusted context as this service's base context.
        super.attachBaseContext(LocaleUtils.setupLocale(base));
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // The lock covers only the synchronous setRegistrationId call and is released right after
        // it returns.
        acquireTokenWakeLock();
        PushRegistrationHandler.getInstance().setRegistrationId(getBaseContext(), token);
        tokenWakeLock.release();
    }

    private class PushMessageHandlerListener implements PushMessageProcessingListener {

        @Override
        public void onSuccess() {
            // A timed lock may already have expired, and releasing an unheld WakeLock throws,
            // hence the isHeld check; onError does the same.
            if (messageWakeLock.isHeld()) {
                messageWakeLock.release();
            }
        }

        @Override
        public void onError() {
            if (messageWakeLock.isHeld()) {
                messageWakeLock.release();
            }
        }
    }
}
