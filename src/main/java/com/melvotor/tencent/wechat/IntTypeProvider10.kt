/*
 * Singleton function object that returns the reflected Kotlin type of Int.
 */
package com.melvotor.tencent.wechat

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object IntTypeProvider10 : () -> KType { override fun invoke(): KType = typeOf<Int>() }
