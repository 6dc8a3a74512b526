/*
 * Hilt binding for the sections menu: MenuRepositoryImpl behind MenuRepository. The DataStore it
 * takes comes from PortadasModule.
 */
package com.tallevel.noticiasplay.menu

import com.tallevel.noticiasplay.menu.data.MenuRepositoryImpl
import com.tallevel.noticiasplay.menu.domain.MenuRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
abstract class MenuModule {

    @Binds
    abstract fun bindMenuRepository(impl: MenuRepositoryImpl): MenuRepository
}
