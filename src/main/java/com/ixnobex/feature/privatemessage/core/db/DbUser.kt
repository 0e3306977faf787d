/*
 * Room entity holding one user row per uid; nickname, avatar and verified have defaults, but
 * is_following, sexual and updateTime must be supplied.
 */
package com.ixnobex.feature.privatemessage.core.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "user")
data class DbUser(@PrimaryKey var uid: String,
                  var nickname: String? = null,
                  var avatar: String? = null,
                  var verified: Int = 0,
                  var is_following: Int,
                  var sexual: Int,
                  var updateTime:Long)
