/*
 * Hilt bindings for the covers: the repository behind PortadasRepository and what its constructor
 * takes (a plain Context, the DataBaseManager and the app's Preferences DataStore).
 */
package com.tallevel.noticiasplay.portadas

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.tallevel.noticiasplay.dataStore
import com.tallevel.noticiasplay.database.DataBaseManager
import com.tallevel.noticiasplay.portadas.data.repository.PortadasRepositoryImpl
import com.tallevel.noticiasplay.portadas.domain.repository.PortadasRepository
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class PortadasModule {

    /** One repository for the app, so its refresh times hold across covers. */
    @Binds
    @Singleton
    abstract fun bindPortadasRepository(impl: PortadasRepositoryImpl): PortadasRepository

    companion object {
        @Provides
        fun provideContext(@ApplicationContext context: Context): Context = context

        @Provides
        fun provideDataBaseManager(@ApplicationContext context: Context): DataBaseManager =
            DataBaseManager.getInstance(context)

        @Provides
        fun provideDataStore(@ApplicationContext context: Context): DataStore<Preferences> =
            context.dataStore
    }
}
