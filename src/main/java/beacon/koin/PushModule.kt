/*
 * Sets up push notifications: a parser, the system NotificationManager, channel creation, a
 * poster, a presenter, the chat and conversation displayers, and the push subscription. All are
 * singles, so the whole SDK shares one of each. The channel creator and the presenter are chosen
 * once, by the device's API level, when each is first resolved.
 */
package beacon.koin

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import app.notifications.NoReplyNotificationPresenter
import app.notifications.NotificationPresenter
import app.notifications.ReplyNotificationPresenter
import app.push.ConversationNotifier
import app.push.NoOpChannelCreator
import app.push.NotificationChannelCreator
import app.push.NotificationChannelsCreator
import app.push.NotificationParser
import app.push.NotificationPoster
import app.push.fcm.FCMPushSubscriptionDelegate
import notification.ChatNotificationDisplayer
import notification.ChatReplyNotifier
import notification.ConversationNotificationDisplayer
import notification.ConversationReplyNotifier
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Push notifications: parsing, channels (API 26+), the presenter (inline replies from API 24),
 * the chat and conversation displayers and the push subscription.
 */
internal val pushModule = module {
    single { NotificationParser() }
    // getSystemService returns a nullable value. If it is null, this cast throws when the manager
    // is first resolved.
    single { androidContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager }
    single<NotificationChannelsCreator> {
        // VERSION_CODES.O is API 26. Older devices get a creator that does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) NotificationChannelCreator(get(), get()) else NoOpChannelCreator()
    }
    single { NotificationPoster(get(), get()) }
    single<NotificationPresenter> {
        // VERSION_CODES.N is API 24. Below that, the presenter without inline reply is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ReplyNotificationPresenter(androidContext(), get(), get(), get())
        } else {
            NoReplyNotificationPresenter(androidContext(), get(), get(), get())
        }
    }
    // The bind registers the same singleton under ChatReplyNotifier too, so both types resolve to
    // one displayer instance.
    single { ChatNotificationDisplayer(androidContext(), get(), get(), get(), get()) } bind ChatReplyNotifier::class
    // Likewise, ConversationReplyNotifier resolves to this same displayer.
    single { ConversationNotificationDisplayer(androidContext(), get(), get(), get()) } bind ConversationReplyNotifier::class
    // Anything asking for ConversationNotifier gets the FCM subscription delegate.
    single<ConversationNotifier> { FCMPushSubscriptionDelegate(get(), get()) }
}
