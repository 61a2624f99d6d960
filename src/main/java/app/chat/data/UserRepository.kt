/*
 * Maps API users to database rows and stores them through UserDao, and reads rows back by numeric
 * id; insertUser returns the DAO's result.
 */
package app.chat.data

import com.melvinia.beacon.internal.data.local.db.UserDB
import com.melvinia.beacon.internal.data.local.db.UserDao
import com.melvinia.beacon.internal.data.remote.chat.UserApi

internal class UserRepository(
    private val userDao: UserDao,
    private val mapper: ChatMapper
) {

    suspend fun getUserById(id: Long): UserDB? {
        return userDao.loadUserById(id)
    }

    suspend fun insertUser(user: UserApi): Long {
        return userDao.insert(mapper.toUserDB(user))
    }
}
