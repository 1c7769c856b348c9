/*
 * Singleton function object that returns the reflected Kotlin type of String.
 */
package com.melvotor.tencent.wechat

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object StringTypeProvider35 : () -> KType { override fun invoke(): KType = typeOf<String>() }
