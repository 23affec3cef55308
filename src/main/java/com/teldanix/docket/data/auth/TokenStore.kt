/*
 * Persists one token string in a Preferences DataStore named auth, and exposes it as a change
 * flow, a one-shot read, a save and a clear.
 */
package com.teldanix.docket.data.auth

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Top-level delegate, so every TokenStore shares one DataStore instance for the auth file.
 */
internal val Context.tokenDataStore: DataStore<Preferences> by preferencesDataStore(name = "auth")

/** 把 token 存在 DataStore(Preferences);对外提供一次性读 + 写 + 变更流。 */
class TokenStore(private val context: Context) {
    private val KEY_TOKEN = stringPreferencesKey("token")

    // Emits null while no token is stored, and emits again after each save or clear.
    val tokenFlow: Flow<String?> = context.tokenDataStore.data.map { it[KEY_TOKEN] }

    /** 一次性读取当前 token */
    suspend fun current(): String? = tokenFlow.first()

    suspend fun save(token: String) {
        context.tokenDataStore.edit { it[KEY_TOKEN] = token }
    }

    suspend fun clear() {
        context.tokenDataStore.edit { it.remove(KEY_TOKEN) }
    }
}
