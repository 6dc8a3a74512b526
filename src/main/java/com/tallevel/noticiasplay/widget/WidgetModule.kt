/*
 * Supplies WidgetRepository to Hilt by building WidgetRepositoryImpl with the injected
 * DataBaseManager.
 */
package com.tallevel.noticiasplay.widget

import com.tallevel.noticiasplay.database.DataBaseManager
import com.tallevel.noticiasplay.widget.data.WidgetRepositoryImpl
import com.tallevel.noticiasplay.widget.domain.WidgetRepository

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Installed in SingletonComponent, so the binding can be injected anywhere in the app.
 */
@Module
@InstallIn(SingletonComponent::class)
class WidgetModule {

    /**
     * With no scope annotation, every injection point gets its own WidgetRepositoryImpl over the
     * DataBaseManager Hilt supplies.
     */
    @Provides
    fun provideWidgetRepository(dataBaseManager: DataBaseManager): WidgetRepository =
        WidgetRepositoryImpl(dataBaseManager)
}
