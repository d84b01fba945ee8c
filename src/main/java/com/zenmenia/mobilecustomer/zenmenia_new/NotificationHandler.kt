package com.zenmenia.mobilecustomer.zenmenia_new

import unnamed.NotificationSoundPlayer

object NotificationHandler {
    /** Stops the ringing of an incoming call once the app has taken the call intent. */
    fun stopDelayedNotification() {
        NotificationSoundPlayer.stopNotificationSound()
    }
}
