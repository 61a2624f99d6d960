/*
 * Checks a stored user against the API and reports one of three outcomes. Disabled or unidentified
 * datastore state short-circuits to NotIdentified without a network call. A successful response
 * also records whether the customer is missing in the datastore.
 */
package home.usecase

import api.remote.ApiClient
import com.melvinia.beacon.internal.domain.model.CustomerStatus
import logging.AppLogger
import datastore.BeaconDatastore

internal class IdentifyCustomerUseCase(
    private val datastore: BeaconDatastore,
    private val apiClient: ApiClient
) {
    suspend fun identify(): IdentifyResult {
        val isBeaconEnabled = datastore.isEnabled()
        if (isBeaconEnabled.not()) return IdentifyResult.NotIdentified

        val isIdentified = datastore.isIdentified()
        if (isIdentified.not()) return IdentifyResult.NotIdentified

        val user = datastore.getUser()

        // Only RuntimeException is caught; the return inside the catch leaves identify immediately
        // with IdentifyFailed, and other throwables propagate.
        val customerStatus: CustomerStatus = try {
            apiClient.identifyCustomer(user)
        } catch (e: RuntimeException) {
            AppLogger.error(e, "Error updating Identify Customer")
            return IdentifyResult.IdentifyFailed
        }

        // customerExists may itself throw, so it gets the same logging and IdentifyFailed handling
        // as the API call.
        try {
            val resolvedCustomerExists = customerStatus.customerExists()
            // Stored as the negation: a customer that does not exist sets missing to true and
            // yields NotIdentified.
            datastore.setCustomerMissing(resolvedCustomerExists.not())

            return if (resolvedCustomerExists) {
                IdentifyResult.Identified
            } else {
                IdentifyResult.NotIdentified
            }
        } catch (e: RuntimeException) {
            AppLogger.error(e, "Error updating Identify Customer")
            return IdentifyResult.IdentifyFailed
        }
    }

    sealed class IdentifyResult {
        object Identified : IdentifyResult()
        object NotIdentified : IdentifyResult()
        object IdentifyFailed : IdentifyResult()
    }
}
