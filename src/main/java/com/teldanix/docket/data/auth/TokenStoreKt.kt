package com.teldanix.docket.data.auth

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * One DataStore per process for file "auth"; never open a second.
 */
internal val Context.tokenDataStore: DataStore<Preferences> by preferencesDataStore(name = "auth")
