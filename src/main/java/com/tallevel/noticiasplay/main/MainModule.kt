/*
 * Supplies MainRepository to Hilt by building MainRepositoryImpl with the app's internal files
 * directory and the injected DataBaseManager.
 */
package com.tallevel.noticiasplay.main

import android.content.Context

import com.tallevel.noticiasplay.database.DataBaseManager
import com.tallevel.noticiasplay.main.domain.MainRepository
import com.tallevel.noticiasplay.main.repository.MainRepositoryImpl

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
class MainModule {

    /**
     * This provider has no scope, so each injection gets a new repository.
     */
    @Provides
    fun provideMainRepository(
        @ApplicationContext context: Context,
        dataBaseManager: DataBaseManager
    ): MainRepository = MainRepositoryImpl(
        filesDir = context.filesDir,
        dataBaseManager
    )
}
