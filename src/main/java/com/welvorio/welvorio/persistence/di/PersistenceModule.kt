/*
 * Koin bindings for local storage. One AppDatabase is built from the application context and the
 * configured database name. Both DAOs are taken from that same instance, all as singletons created
 * on first request.
 */
package com.welvorio.welvorio.persistence.di

import com.welvorio.welvorio.AppConfig
import com.welvorio.welvorio.persistence.AppDatabase
import com.welvorio.welvorio.persistence.buildDatabase
import com.welvorio.welvorio.persistence.dao.BookDao
import com.welvorio.welvorio.persistence.dao.UserDao
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val persistenceModule = module {
    single<AppDatabase> { buildDatabase(this.androidApplication(), get<AppConfig>().databaseName) }

    single<UserDao> { get<AppDatabase>().userDao() }

    single<BookDao> { get<AppDatabase>().bookDao() }
}
