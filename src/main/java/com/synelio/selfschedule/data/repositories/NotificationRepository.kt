/*
 * Moves notification data between the remote API and the local database. Preference reads and
 * saves go straight to RestClient.API_SERVICE, while metadata reads, read-marking and deletion go
 * to NotificationDao. loadNotificationsToDb fetches notifications since a timestamp, stores them
 * and then writes the reply's timestamp into a new NotificationsMetadata. loadNotificationsFromDb
 * exposes the stored list as LiveData for observers.
 */
package com.synelio.selfschedule.data.repositories

import androidx.lifecycle.LiveData
import com.synelio.selfschedule.data.models.local.Notification
import com.synelio.selfschedule.data.models.local.NotificationPreferences
import com.synelio.selfschedule.data.models.local.NotificationsMetadata
import com.synelio.selfschedule.data.models.remote.ResponseNotificationPreferences
import com.synelio.selfschedule.data.models.remote.ResponseNotifications
import com.synelio.selfschedule.data.sources.local.dao.NotificationDao
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.data.sources.remote.config.RestClient
import com.synelio.selfschedule.tools.toInt
import kotlinx.coroutines.Deferred

class NotificationRepository
constructor (private val notificationDao: NotificationDao) {

    /** retrieve */
    fun getNotificationsMetadataAsync(): Deferred<NotificationsMetadata?> {
        return notificationDao.getNotificationsMetadataAsync()
    }

    fun getNotificationPrefsAsync(loginToken: String): Deferred<Resource<NotificationPreferences>> {
        return RestClient.API_SERVICE.getNotificationPrefsAsync(loginToken)
    }


    /** save */
    fun saveNotificationPrefsAsync(loginToken: String, currentPreferences: NotificationPreferences)
            : Deferred<Resource<ResponseNotificationPreferences>> {
        // Each preference flag is converted with toInt and passed by position, so this argument
        // order must match the ten preference parameters of postNotificationPrefsAsync.
        return RestClient.API_SERVICE.postNotificationPrefsAsync(loginToken,
                currentPreferences.dailyEmailSummary.toInt(),
                currentPreferences.cannotContactPatient.toInt(),
                currentPreferences.declinedAtScheduling.toInt(),
                currentPreferences.declinedAtAssessment.toInt(),
                currentPreferences.declinedDuringOnboarding.toInt(),
                currentPreferences.assessmentComplete.toInt(),
                currentPreferences.preparingOrder.toInt(),
                currentPreferences.onboardingIssue.toInt(),
                currentPreferences.firstOrderSent.toInt(),
                currentPreferences.milestoneNotifications.toInt())
    }

    fun readAllNotificationsAsync(): Deferred<Unit?> {
        return notificationDao.readAllNotificationsAsync()
    }

    /** delete */
    fun deleteNotificationsAsync(): Deferred<Unit?> {
        return notificationDao.deleteAllDataAsync()
    }


    /** private methods */
    private fun saveNotifications(notifications: List<Notification>?) {
        // A null list is skipped without calling the DAO, but an empty list still reaches
        // insertNotification.
        notifications?.let {
            notificationDao.insertNotification(notifications)
        }
    }

    private fun saveTimestamp(timeStamp: Long) {
        // Only lastNotificationsUpdate is set on this new object, so its other fields keep their
        // defaults when written.
        val notificationsMetadata = NotificationsMetadata()
        notificationsMetadata.lastNotificationsUpdate = timeStamp
        notificationDao.updateNotificationsMetadata(notificationsMetadata)
    }

    /** public methods */
    fun loadNotificationsFromDb(): LiveData<List<Notification>> {
        return notificationDao.loadNotificationsLiveData()
    }

    // Suspends until the API reply arrives and returns it unchanged, so callers also see Error and
    // other states. Only a Success is written to the database.
    suspend fun loadNotificationsToDb(loginToken: String, timeStamp: Long = 0): Resource<ResponseNotifications> {
        val response: Resource<ResponseNotifications> = RestClient.API_SERVICE
                .getNotificationsAsync(loginToken, timeStamp).await()
        when (response) {
            is Resource.Success -> {
                response.data.notifications?.forEach {
                    it.loadPayloadData()

                    // With timeStamp 0 (the default), every fetched notification is marked seen
                    // before saving. With any other value, such as 1700, seen keeps whatever the
                    // reply set.
                    if (timeStamp == 0L) {
                        it.seen = true
                    }
                }
                saveNotifications(response.data.notifications)
                // The reply's timestamp is stored, not the requested one, and it is stored even
                // when notifications is null.
                saveTimestamp(response.data.timestamp)
            }
            else -> {}
        }
        return response
    }

}
