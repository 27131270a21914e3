/*
 * Gathers every Koin module this code loads: one module wrapping each definition object, the
 * persistence module, and the auth modules added last.
 */
package com.welvorio.welvorio

import com.welvorio.welvorio.persistence.di.persistenceModule
import com.welvorio.welvorio.ui.auth.authModules
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Builds new Module objects on each call. List order does not set construction order, because each
 * singleton resolves its dependencies when it is first requested.
 */
private fun createDefinitions(): List<Module> = listOf(
    module(moduleDeclaration = CoreSingletonDefinition),
    module(moduleDeclaration = LocationRepositoryDefinition),
    module(moduleDeclaration = AccountRepositoryDefinition),
    module(moduleDeclaration = ContextProviderDefinition),
    module(moduleDeclaration = PreferenceStoreDefinition),
    module(moduleDeclaration = SessionManagerDefinition),
    module(moduleDeclaration = ContextHelperDefinition),
    persistenceModule,
    module(moduleDeclaration = AnalyticsDefinition),
    module(moduleDeclaration = SessionHandlerDefinition),
    module(moduleDeclaration = RxLocationDefinition),
    module(moduleDeclaration = ProfileControllerDefinition),
    module(moduleDeclaration = StatusServiceDefinition),
    module(moduleDeclaration = LocationServiceDefinition),
    module(moduleDeclaration = ReaderServiceDefinition)
)

/**
 * Appends authModules after the core list, so callers get every module in one list.
 */
fun getAllDefinitions(): List<Module> = createDefinitions() + authModules
