/*
 * Stand-in for GeTui's PushManager (com.igexin.sdk), a push service that no registry serves. It
 * keeps what the app registers and sends nothing anywhere. Once the app has initialised it and
 * registered its GTIntentService, it hands that service a client id (a fixed id derived from the
 * package name) on the main looper, as the push server would after registration. A payload reaches
 * the service only when a test or the start driver calls deliverPayload. It keeps the alias the
 * app binds to its client (alias()), as the push server would.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.Charset;
import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Context context;
    private Class<? extends GTIntentService> serviceClass;
    private GTIntentService service;
    private boolean pushOn = true;
    private String alias;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Test and start-driver hook (not part of the real SDK): hands the payload to the app's
     * registered GTIntentService as a message from the push server, on the calling thread. Returns
     * false, delivering nothing, before initialisation and registration or while push is turned
     * off.
     */
    public static boolean deliverPayload(String taskId, String messageId, byte[] payload) {
        GTIntentService target = INSTANCE.service();
        if (target == null || !INSTANCE.pushOn) {
            return false;
        }
        target.onReceiveMessageData(INSTANCE.context, new GTTransmitMessage(taskId, messageId, payload));
        return true;
    }

    public void initialize(Context context, Class<? extends Service> userServiceClass) {
        this.context = context.getApplicationContext();
        deliverClientId();
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentServiceClass) {
        this.context = context.getApplicationContext();
        serviceClass = intentServiceClass;
        service = null;
        deliverClientId();
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return this.context != null;
    }

    /**
     * Test and start-driver hook (not part of the real SDK): the alias the push server holds for
     * this client (the app binds its user's id), null when none.
     */
    public static String alias() {
        return INSTANCE.alias;
    }

    public boolean bindAlias(Context context, String alias) {
        if (this.context == null) {
            return false;
        }
        this.alias = alias;
        return true;
    }

    /**
     * Unbinds the alias from this client (the only one here, whatever isSelf says).
     */
    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (this.context == null) {
            return false;
        }
        if (alias.equals(this.alias)) {
            this.alias = null;
        }
        return true;
    }

    /**
     * Returns 0 when the tags are taken, 20004 before initialisation, 20006 without tags.
     */
    public int setTag(Context context, Tag[] tags, String sn) {
        if (this.context == null) {
            return 20004;
        }
        return tags == null || tags.length == 0 ? 20006 : 0;
    }

    public void turnOnPush(Context context) {
        pushOn = true;
    }

    public void turnOffPush(Context context) {
        pushOn = false;
    }

    private void deliverClientId() {
        if (context == null || serviceClass == null) {
            return;
        }
        final String clientId = UUID.nameUUIDFromBytes(("getui:" + context.getPackageName())
                .getBytes(Charset.forName("UTF-8"))).toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GTIntentService target = service();
                if (target != null) {
                    target.onReceiveClientId(context, clientId);
                }
            }
        });
    }

    /**
     * The app's service, created once on first use over the application context.
     */
    private synchronized GTIntentService service() {
        if (service == null && serviceClass != null && context != null) {
            try {
                // Made by reflection and never started, so onCreate and onHandleIntent never run
                // on it, unlike the SDK, which starts this service itself.
                service = serviceClass.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + serviceClass, e);
            }
            service.attach(context);
        }
        return service;
    }
}
