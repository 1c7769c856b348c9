/*
 * Singleton function object that returns the reflected Kotlin type of nullable String.
 */
package com.melvotor.tencent.wechat

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object NullableStringTypeProvider1 : () -> KType { override fun invoke(): KType = typeOf<String?>() }
